package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * <P>Classe utilitaria de acesso ao banco de dados.
 * 
 * <P>Abre as conexoes JDBC usadas pelas classes Ajustes*Postgre e executa os ajustes do banco antes
 * da troca do back-end.
 */
public class ConexaoUtil {

	/**
	 * <P>Abre uma nova conexao JDBC.
	 * 
	 * @param usuario	- usuario do banco.
	 * @param senha	- senha do banco.
	 * @param url	- url JDBC, ex.: jdbc:postgresql://localhost:5432/almoxarifado.
	 * @param tipo	- "POSTGRESQL" ou "ORACLE".
	 * @return Connection
	 * @throws SQLException quando o banco nao pode ser acessado.
	 * @throws ClassNotFoundException quando o driver do tipo nao esta no classpath.
	 */
	public Connection pegarNovaConexaoJdbc(String usuario, String senha, String url, String tipo) throws SQLException, ClassNotFoundException {
		if ("ORACLE".equals(tipo)) {
			Class.forName("oracle.jdbc.OracleDriver");
		} else {
			Class.forName("org.postgresql.Driver");
		}
		return DriverManager.getConnection(url, usuario, senha);
	}

	/**
	 * <P>Ajusta o banco para a nova versao do back-end.
	 * 
	 * <P>Primeiro abre uma conexao, o que lanca a excecao quando o banco nao pode ser acessado, e le a
	 * versao do banco (maior VERSAO da tabela VERSAOBANCO; null quando nao pode ser lida). No
	 * POSTGRESQL executa depois cada classe Ajustes*Postgre uma vez. A ordem atende as constraints
	 * unicas que juntam colunas refeitas por mais de uma classe: AjustesCotaFinanceiraPostgre antes
	 * de AjustesCotaFinanceiraMensalPostgre; AjustesDepositoPostgre antes de
	 * AjustesDepositoEstruturaPostgre e AjustesDepositoUsuarioPostgre; AjustesDepositoPostgre,
	 * AjustesDepositoEnderecoPostgre, AjustesEnderecoProdutoPostgre e AjustesEstoqueDepositoPostgre
	 * antes de AjustesProdutoPostgre.
	 * 
	 * @param usuario	- usuario do banco.
	 * @param senha	- senha do banco.
	 * @param url	- url JDBC.
	 * @param tipo	- "POSTGRESQL" ou "ORACLE".
	 * @throws Exception quando o banco nao pode ser acessado.
	 */
	public void processarAtualizacaoBanco(String usuario, String senha, String url, String tipo) throws Exception {
		Double versaoBanco = null;
		try (Connection conexao = pegarNovaConexaoJdbc(usuario, senha, url, tipo); Statement stmt = conexao.createStatement()) {
			try (ResultSet rs = stmt.executeQuery("SELECT MAX(VERSAO) FROM VERSAOBANCO")) {
				if (rs.next()) {
					double versao = rs.getDouble(1);
					if (!rs.wasNull()) versaoBanco = versao;
				}
			} catch (SQLException e) {
				// Sem a tabela VERSAOBANCO a versao fica null.
			}
		}

		if ("POSTGRESQL".equals(tipo)) {
			new AjustesCentroCustoPapelPostgre(usuario, senha, url, tipo);
			new AjustesCentroCustoUsuarioPostgre(usuario, senha, url, tipo);
			new AjustesClassificacaoProdutoPostgre(usuario, senha, url, tipo, versaoBanco);
			new AjustesCompartilhamentoTabelaPostgre(usuario, senha, url, tipo);
			new AjustesConfiguracaoMensagemValidadePostgre(usuario, senha, url, tipo);
			new AjustesConfiguracaoPostgre(usuario, senha, url, tipo, versaoBanco);
			new AjustesCotaFinanceiraPostgre(usuario, senha, url, tipo);
			new AjustesCotaFinanceiraMensalPostgre(usuario, senha, url, tipo);
			new AjustesDepositoPostgre(usuario, senha, url, tipo, versaoBanco);
			new AjustesDepositoEnderecoPostgre(usuario, senha, url, tipo, versaoBanco);
			new AjustesDepositoEstruturaPostgre(usuario, senha, url, tipo);
			new AjustesDepositoPapelPostgre(usuario, senha, url, tipo);
			new AjustesDepositoUsuarioPostgre(usuario, senha, url, tipo);
			new AjustesDerivacaoComponentePostgre(usuario, senha, url, tipo);
			new AjustesDocumentacaoPostgre(usuario, senha, url, tipo);
			new AjustesEnderecoEntradaProdutoPostgre(usuario, senha, url, tipo);
			new AjustesEnderecoProdutoPostgre(usuario, senha, url, tipo);
			new AjustesEntradaProdutoPostgre(usuario, senha, url, tipo, versaoBanco);
			new AjustesEstoqueDepositoPostgre(usuario, senha, url, tipo);
			new AjustesEtiquetaEnderecoPostgre(usuario, senha, url, tipo);
			new AjustesFavoritoPostgre(usuario, senha, url, tipo);
			new AjustesFechamentoPostgre(usuario, senha, url, tipo);
			new AjustesInventarioPostgre(usuario, senha, url, tipo);
			new AjustesInventarioProdutoPostgre(usuario, senha, url, tipo);
			new AjustesLinkPostgre(usuario, senha, url, tipo);
			new AjustesLogCampoPostgre(usuario, senha, url, tipo);
			new AjustesLogPostgre(usuario, senha, url, tipo);
			new AjustesMensagemLidaPostgre(usuario, senha, url, tipo);
			new AjustesMensagemRecebePostgre(usuario, senha, url, tipo);
			new AjustesMensagemSistemaPostgre(usuario, senha, url, tipo);
			new AjustesProdutoPostgre(usuario, senha, url, tipo, versaoBanco);
			new AjustesRegistroRecepcaoPostgre(usuario, senha, url, tipo, versaoBanco);
		}
	}
}
