/*
 * Runs ConexaoUtil.processarAtualizacaoBanco on the POSTGRESQL path against the BancoTeste
 * database and checks the schema it leaves behind: which constraints exist for a given stored
 * version, and that duplicate monthly quota rows are refused.
 */
package br.com.seltebex.banco;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.sql.SQLException;
import java.util.List;

import org.junit.jupiter.api.Test;

class ConexaoUtilTest {

	@Test
	void versaoNoLimiteDeixaDeForaAConstraintQueEleLibera() throws Exception {
		// AjustesConfiguracaoPostgre so cria AK_CONFIGURACAO_02 acima de 1.241.
		BancoTeste.criarTabelasAntigas(1.241);
		new ConexaoUtil().processarAtualizacaoBanco(BancoTeste.USUARIO, BancoTeste.SENHA, BancoTeste.URL, "POSTGRESQL");
		// Names come back as PostgreSQL stores them, lower case and sorted by
		// BancoTeste.constraints.
		assertEquals(List.of("ak_configuracao_01", "fk_logcampo_log", "pk_configuracao", "pk_log", "pk_logcampo"), BancoTeste.constraints());
	}

	@Test
	void cotaMensalNaoSeRepeteNoMesmoMesEAno() throws Exception {
		BancoTeste.executar("DROP TABLE IF EXISTS COTAFINANCEIRAMENSAL, COTAFINANCEIRA CASCADE",
				"CREATE TABLE COTAFINANCEIRA (IDCOTAFINANCEIRA INTEGER CONSTRAINT PK_COTAFINANCEIRA PRIMARY KEY)",
				"CREATE TABLE COTAFINANCEIRAMENSAL (IDCOTAFINANCEIRAMENSAL INTEGER CONSTRAINT PK_COTAFINANCEIRAMENSAL PRIMARY KEY, "
						+ "IDCOTAFINANCEIRA INTEGER CONSTRAINT FK_COTAFINANCEIRAMENSAL_COTAFINANCEIRA REFERENCES COTAFINANCEIRA, MES INTEGER, ANO INTEGER)",
				"INSERT INTO COTAFINANCEIRA VALUES (1)", "INSERT INTO COTAFINANCEIRAMENSAL VALUES (1, 1, 3, 2024)");
		new ConexaoUtil().processarAtualizacaoBanco(BancoTeste.USUARIO, BancoTeste.SENHA, BancoTeste.URL, "POSTGRESQL");
		// The ids go in as quoted literals, which PostgreSQL casts to whatever type the column has
		// after the update, so the insert can only fail on the repeated (1, 3, 2024) values.
		SQLException e = assertThrows(SQLException.class, () -> BancoTeste.executar("INSERT INTO COTAFINANCEIRAMENSAL (IDCOTAFINANCEIRAMENSAL, IDCOTAFINANCEIRA, MES, ANO) VALUES ('2', '1', 3, 2024)"));
		// 23505 is the standard SQLSTATE for a unique violation, so the assertion tells a
		// duplicate-key refusal apart from a type or syntax error.
		assertEquals("23505", e.getSQLState());
	}
}
