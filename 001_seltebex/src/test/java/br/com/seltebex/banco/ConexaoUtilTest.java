package br.com.seltebex.banco;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class ConexaoUtilTest {

	@Test
	void versaoNoLimiteDeixaDeForaAConstraintQueEleLibera() throws Exception {
		// AjustesConfiguracaoPostgre so cria AK_CONFIGURACAO_02 acima de 1.241.
		BancoTeste.criarTabelasAntigas(1.241);
		new ConexaoUtil().processarAtualizacaoBanco(BancoTeste.USUARIO, BancoTeste.SENHA, BancoTeste.URL, "POSTGRESQL");
		assertEquals(List.of("ak_configuracao_01", "fk_logcampo_log", "pk_configuracao", "pk_log", "pk_logcampo"), BancoTeste.constraints());
	}
}
