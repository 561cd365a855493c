/*
 * Rebuilds three columns of INVENTARIOPRODUTO as VARCHAR(36) while keeping their values, and
 * finishes by restoring its primary key. The constructor opens one connection and runs the three
 * steps in order on a shared Statement. Each step sends its SQL as one batch and prints and
 * swallows its own errors, so a failing step does not stop the next.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesInventarioProdutoPostgre {

	/**
	 * Nothing is thrown to the caller. The connection and statement are closed by
	 * try-with-resources.
	 */
	public AjustesInventarioProdutoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement()) {
				this.ajuste01(stmt);
				this.ajuste02(stmt);
				this.ajuste03(stmt);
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
			// The value is copied to a helper column, the old column is dropped, a VARCHAR(36)
			// column with the same name is added, the value is copied back and the helper is
			// dropped.
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste03(Statement stmt) {
		try {
			// Dropping IDINVENTARIOPRODUTO removes its primary key, so PK_INVENTARIOPRODUTO is
			// re-added at the end. That step fails on duplicate or null ids.
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDINVENTARIOPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDINVENTARIOPRODUTO2 = IDINVENTARIOPRODUTO ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDINVENTARIOPRODUTO ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDINVENTARIOPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDINVENTARIOPRODUTO = IDINVENTARIOPRODUTO2 ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDINVENTARIOPRODUTO2 ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD CONSTRAINT PK_INVENTARIOPRODUTO PRIMARY KEY (IDINVENTARIOPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
