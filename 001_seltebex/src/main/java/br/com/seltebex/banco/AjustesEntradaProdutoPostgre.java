/*
 * Rebuilds the product-entry key and audit columns in PostgreSQL as VARCHAR(36) and restores the
 * three foreign keys from SAIDAPRODUTOENTRADA, ENDERECOENTRADAPRODUTO and MENSAGEMSISTEMA that
 * point at ENTRADAPRODUTO. The constructor opens one JDBC connection and runs ten adjustments in
 * order on a shared Statement. Each adjustment batches its SQL and catches its own errors, so a
 * failing step is printed and later steps still run. Adjustments 01 to 03 give the constraints
 * short names, 06 to 08 drop them and rebuild the referencing columns, 09 rebuilds the referenced
 * key, and 10 adds the constraints back.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesEntradaProdutoPostgre {

	/**
	 * versaoBanco only decides whether ajuste10 restores the MENSAGEMSISTEMA constraint; it is
	 * unboxed there outside any try, so null ends up in the constructor's inner catch before that
	 * constraint is considered.
	 */
	public AjustesEntradaProdutoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo, Double versaoBanco) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement()) {
				// The short constraint names set in ajuste01 to ajuste03 are exactly the names
				// that ajuste06 to ajuste08 drop and ajuste10 recreates, so these calls must keep
				// this order.
				ajuste01(stmt);
				ajuste02(stmt);
				ajuste03(stmt);
				ajuste04(stmt);
				ajuste05(stmt);
				ajuste06(stmt);
				ajuste07(stmt);
				ajuste08(stmt);
				ajuste09(stmt);
				ajuste10(stmt, versaoBanco);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste01(Statement stmt) {
		try {
			// Drop and re-add go in one batch, so the constraint is briefly absent between the two
			// statements.
			stmt.addBatch("ALTER TABLE SAIDAPRODUTOENTRADA "
					+ "DROP CONSTRAINT FK_SAIDAPRODUTOENTRADA_ENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTOENTRADA "
					+ "ADD CONSTRAINT FK_SAIPRODENT_ENTPROD "
					+ "FOREIGN KEY (IDENTRADAPRODUTO) "
					+ "REFERENCES ENTRADAPRODUTO(IDENTRADAPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO "
					+ "DROP CONSTRAINT FK_ENDERECOENTRADAPRODUTO_ENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO "
					+ "ADD CONSTRAINT FK_ENDENTPROD_ENTPROD "
					+ "FOREIGN KEY (IDENTRADAPRODUTO) "
					+ "REFERENCES ENTRADAPRODUTO(IDENTRADAPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA "
					+ "DROP CONSTRAINT FK_MENSAGEMSISTEMA_ENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA "
					+ "ADD CONSTRAINT FK_MENSIS_ENTPROD "
					+ "FOREIGN KEY (IDENTRADAPRODUTO) "
					+ "REFERENCES ENTRADAPRODUTO(IDENTRADAPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste04(Statement stmt) {
		try {
			// Same copy-out, drop, re-add, copy-back sequence as the other rebuilds; the column
			// ends up as VARCHAR(36) with the same values and without any earlier NOT NULL or
			// default.
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste05(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste06(Statement stmt) {
		try {
			// The constraint is dropped before its column is rebuilt, and it also has to be gone
			// before ajuste09 drops the ENTRADAPRODUTO column it references.
			stmt.addBatch("ALTER TABLE SAIDAPRODUTOENTRADA DROP CONSTRAINT FK_SAIPRODENT_ENTPROD ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTOENTRADA ADD COLUMN IDENTRADAPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE SAIDAPRODUTOENTRADA SET IDENTRADAPRODUTO2 = IDENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTOENTRADA DROP COLUMN IDENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTOENTRADA ADD COLUMN IDENTRADAPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE SAIDAPRODUTOENTRADA SET IDENTRADAPRODUTO = IDENTRADAPRODUTO2 ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTOENTRADA DROP COLUMN IDENTRADAPRODUTO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste07(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP CONSTRAINT FK_ENDENTPROD_ENTPROD ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDENTRADAPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDENTRADAPRODUTO2 = IDENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDENTRADAPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDENTRADAPRODUTO = IDENTRADAPRODUTO2 ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDENTRADAPRODUTO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste08(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP CONSTRAINT FK_MENSIS_ENTPROD ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDENTRADAPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDENTRADAPRODUTO2 = IDENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDENTRADAPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDENTRADAPRODUTO = IDENTRADAPRODUTO2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDENTRADAPRODUTO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste09(Statement stmt) {
		try {
			// This can only succeed after ajuste06 to ajuste08 have removed every foreign key
			// shown that points at ENTRADAPRODUTO.IDENTRADAPRODUTO, because PostgreSQL blocks
			// dropping a referenced column.
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDENTRADAPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDENTRADAPRODUTO2 = IDENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDENTRADAPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDENTRADAPRODUTO = IDENTRADAPRODUTO2 ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDENTRADAPRODUTO2 ");
			// The rebuilt column has lost its key, and the foreign keys in ajuste10 need this
			// primary key as their target.
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO "
					+ "ADD CONSTRAINT PK_ENTRADAPRODUTO "
					+ "PRIMARY KEY (IDENTRADAPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each constraint has its own try, so a failure on one still lets the next be attempted.
	 */
	private void ajuste10(Statement stmt, Double versaoBanco) {
		try {
			stmt.addBatch("ALTER TABLE SAIDAPRODUTOENTRADA "
					+ "ADD CONSTRAINT FK_SAIPRODENT_ENTPROD "
					+ "FOREIGN KEY (IDENTRADAPRODUTO) "
					+ "REFERENCES ENTRADAPRODUTO(IDENTRADAPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO "
					+ "ADD CONSTRAINT FK_ENDENTPROD_ENTPROD "
					+ "FOREIGN KEY (IDENTRADAPRODUTO) "
					+ "REFERENCES ENTRADAPRODUTO(IDENTRADAPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The comparison is strict: a versaoBanco of 1.468 skips this block, while 1.469 adds
		// FK_MENSIS_ENTPROD.
		if (versaoBanco > 1.468) {
			try {
				stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA "
						+ "ADD CONSTRAINT FK_MENSIS_ENTPROD "
						+ "FOREIGN KEY (IDENTRADAPRODUTO) "
						+ "REFERENCES ENTRADAPRODUTO(IDENTRADAPRODUTO) ");
				// If this constraint is skipped, MENSAGEMSISTEMA keeps the rebuilt
				// IDENTRADAPRODUTO column from ajuste08 with no foreign key on it.
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
