/*
 * Gives the tests a PostgreSQL database to work on: connection settings read from the environment,
 * a setup that rebuilds LOG, LOGCAMPO, CONFIGURACAO and VERSAOBANCO with integer ids, and catalog
 * queries whose results the tests compare with fixed lists. Every helper opens its own connection
 * and closes it before returning, so each call sees what earlier calls left in the database.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/**
 * Banco de teste criado por postgres.sh; ALMOX_BD_URL, ALMOX_BD_USUARIO e ALMOX_BD_SENHA mudam os
 * valores padrao.
 */
public class BancoTeste {

	/**
	 * The tests pass these three values both to BancoTeste's own helpers and to ConexaoUtil and
	 * ConsoleControlador, so one environment change points the whole suite at another server.
	 */
	public static final String URL = System.getenv().getOrDefault("ALMOX_BD_URL", "jdbc:postgresql://localhost:5432/almoxarifado");
	public static final String USUARIO = System.getenv().getOrDefault("ALMOX_BD_USUARIO", "almox");
	public static final String SENHA = System.getenv().getOrDefault("ALMOX_BD_SENHA", "almox");

	/** Recria tabelas antigas (ids inteiros) de LOG, LOGCAMPO e CONFIGURACAO e a versao do banco. */
	public static void criarTabelasAntigas(double versao) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, USUARIO, SENHA); Statement s = c.createStatement()) {
			// One DROP with CASCADE removes the four tables and whatever depends on them, such as
			// FK_LOGCAMPO_LOG, so the setup can run again on a database that an earlier test
			// already updated.
			s.execute("DROP TABLE IF EXISTS LOGCAMPO, LOG, CONFIGURACAO, VERSAOBANCO CASCADE");
			s.execute("CREATE TABLE LOG (IDLOG INTEGER CONSTRAINT PK_LOG PRIMARY KEY, IDUSUARIO INTEGER, DESCRICAO VARCHAR(50))");
			s.execute("CREATE TABLE LOGCAMPO (IDLOGCAMPO INTEGER CONSTRAINT PK_LOGCAMPO PRIMARY KEY, "
					+ "IDLOG INTEGER CONSTRAINT FK_LOGCAMPO_LOG REFERENCES LOG (IDLOG), CAMPO VARCHAR(50))");
			s.execute("CREATE TABLE CONFIGURACAO (IDCONFIGURACAO INTEGER CONSTRAINT PK_CONFIGURACAO PRIMARY KEY, "
					+ "CHAVEACESSO INTEGER, IDCLIENTE INTEGER, IDUSUARIOCRIADOR INTEGER, IDUSUARIOATUALIZADOR INTEGER)");
			// NUMERIC(6,3) keeps three decimals, so a version such as 1.241 is stored as given and
			// ConexaoUtil's MAX(VERSAO) reads it back as 1.241.
			s.execute("CREATE TABLE VERSAOBANCO (VERSAO NUMERIC(6,3))");
			s.execute("INSERT INTO LOG VALUES (1, 10, 'a'), (2, 11, 'b')");
			s.execute("INSERT INTO LOGCAMPO VALUES (1, 1, 'x'), (2, 2, 'y')");
			s.execute("INSERT INTO CONFIGURACAO VALUES (1, 5, 7, 1, 1)");
			try (PreparedStatement p = c.prepareStatement("INSERT INTO VERSAOBANCO VALUES (?)")) {
				p.setDouble(1, versao);
				p.execute();
			}
		}
	}

	/** Colunas de id das tres tabelas com seu tipo, ex.: "log.idlog varchar(36)". */
	public static List<String> colunasId() throws Exception {
		// Unquoted names fold to lower case in PostgreSQL, hence the lower-case filter; COALESCE
		// turns the missing length of non-character types into 0, so an integer id reads as
		// "log.idlog int4(0)" and a converted one as "log.idlog varchar(36)".
		return consultar("SELECT table_name || '.' || column_name || ' ' || udt_name || '(' || COALESCE(character_maximum_length, 0) || ')' "
				+ "FROM information_schema.columns WHERE table_name IN ('log', 'logcampo', 'configuracao') "
				+ "AND column_name LIKE 'id%' ORDER BY 1");
	}

	/** Nomes das constraints das tres tabelas, em ordem. */
	public static List<String> constraints() throws Exception {
		// The regclass casts need all three tables to exist; ORDER BY 1 sorts the names so a test
		// can compare them with a fixed list.
		return consultar("SELECT conname FROM pg_constraint WHERE conrelid IN ('log'::regclass, 'logcampo'::regclass, 'configuracao'::regclass) ORDER BY 1");
	}

	public static void executar(String... sqls) throws Exception {
		try (Connection c = DriverManager.getConnection(URL, USUARIO, SENHA); Statement s = c.createStatement()) {
			// Runs the statements in order on one connection; the first failure stops the rest and
			// its SQLException reaches the caller, which the unique-constraint test depends on.
			for (String sql : sqls) s.execute(sql);
		}
	}

	private static List<String> consultar(String sql) throws Exception {
		List<String> retorno = new ArrayList<>();
		// Collects the first column of every row as text, in the order the query returns them.
		try (Connection c = DriverManager.getConnection(URL, USUARIO, SENHA); Statement s = c.createStatement(); ResultSet rs = s.executeQuery(sql)) {
			while (rs.next()) retorno.add(rs.getString(1));
		}
		return retorno;
	}
}
