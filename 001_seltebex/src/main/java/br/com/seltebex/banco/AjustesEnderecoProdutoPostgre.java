/*
 * Rebuilds the product-address key and audit columns in PostgreSQL as VARCHAR(36) and restores the
 * link between ENDERECOENTRADAPRODUTO and ENDERECOPRODUTO. The constructor opens one JDBC
 * connection and runs seven adjustments in a fixed order on a single Statement. Each adjustment
 * queues SQL with addBatch and then calls executeBatch. Failures are printed and swallowed, so a
 * failed adjustment does not stop the ones after it. The order matters: the foreign key is dropped
 * before the referenced column is rebuilt, and it is added back only once the primary key exists
 * again.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesEnderecoProdutoPostgre {

	/**
	 * All work happens in the constructor, so building the object applies the changes; errors from
	 * opening the connection or running statements are printed and not rethrown, leaving the
	 * caller no signal of failure.
	 */
	public AjustesEnderecoProdutoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			// Autocommit is on and nothing here opens a transaction, so an adjustment that
			// finished stays applied even when a later one fails.
			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement()) {
				// Order matters: ajuste05 drops the constraint that ajuste01 creates, ajuste06
				// rebuilds the referenced key, and ajuste07 adds the constraint back last.
				ajuste01(stmt);
				ajuste02(stmt);
				ajuste03(stmt);
				ajuste04(stmt);
				ajuste05(stmt);
				ajuste06(stmt);
				ajuste07(stmt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the long-named foreign key with FK_ENDENTPROD_ENDPROD, the name that ajuste05 later
	 * drops and ajuste07 recreates.
	 */
	private void ajuste01(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO "
					+ "DROP CONSTRAINT FK_ENDERECOENTRADAPRODUTO_ENDERECOPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO "
					+ "ADD CONSTRAINT FK_ENDENTPROD_ENDPROD "
					+ "FOREIGN KEY (IDENDERECOPRODUTO) "
					+ "REFERENCES ENDERECOPRODUTO(IDENDERECOPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste02(Statement stmt) {
		try {
			// Rebuilds a column as VARCHAR(36) while keeping its data: copy to a temporary column,
			// drop the original, re-add it, copy back and drop the temporary one; the re-added
			// column has no NOT NULL or default from the old one.
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste05(Statement stmt) {
		try {
			// The foreign key has to go first because PostgreSQL refuses to drop
			// ENDERECOPRODUTO.IDENDERECOPRODUTO in ajuste06 while another table's constraint
			// references it.
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP CONSTRAINT FK_ENDENTPROD_ENDPROD ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDENDERECOPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDENDERECOPRODUTO2 = IDENDERECOPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDENDERECOPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDENDERECOPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDENDERECOPRODUTO = IDENDERECOPRODUTO2 ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDENDERECOPRODUTO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste06(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDENDERECOPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDENDERECOPRODUTO2 = IDENDERECOPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDENDERECOPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDENDERECOPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDENDERECOPRODUTO = IDENDERECOPRODUTO2 ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDENDERECOPRODUTO2 ");
			// Dropping the old column removed any key on it, so the primary key is added again;
			// ajuste07's foreign key needs it as a unique target.
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO "
					+ "ADD CONSTRAINT PK_ENDERECOPRODUTO "
					+ "PRIMARY KEY (IDENDERECOPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste07(Statement stmt) {
		try {
			// Runs only after ajuste05 and ajuste06, once both sides of the link are VARCHAR(36)
			// and the referenced column is a primary key again.
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO "
					+ "ADD CONSTRAINT FK_ENDENTPROD_ENDPROD "
					+ "FOREIGN KEY (IDENDERECOPRODUTO) "
					+ "REFERENCES ENDERECOPRODUTO(IDENDERECOPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
