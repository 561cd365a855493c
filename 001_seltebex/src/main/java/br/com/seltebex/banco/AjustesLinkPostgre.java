/*
 * Rebuilds the client, user and id columns of LINK as VARCHAR(36) with their values kept. It then
 * restores the primary key on IDLINK and adds a unique key on NOME and IDCLIENTE. The constructor
 * runs five steps in order on one shared Statement, each sent as one batch. Each step prints and
 * swallows its own errors, so later steps still run after one fails.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesLinkPostgre {

	/**
	 * No exception reaches the caller. Autocommit is on, so each batch takes effect without an
	 * explicit commit.
	 */
	public AjustesLinkPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement()) {
				this.ajuste01(stmt);
				this.ajuste02(stmt);
				this.ajuste03(stmt);
				this.ajuste04(stmt);
				this.ajuste05(stmt);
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
			// The same copy, drop, re-add and copy-back sequence is used in ajuste01 to ajuste04.
			// Any constraint on the dropped column goes with it, and values over 36 characters
			// make the copy back fail.
			stmt.addBatch("ALTER TABLE LINK ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE LINK SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE LINK DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE LINK ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE LINK SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE LINK DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE LINK ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE LINK SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE LINK DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE LINK ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE LINK SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE LINK DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE LINK ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE LINK SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE LINK DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE LINK ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE LINK SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE LINK DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste04(Statement stmt) {
		try {
			// The primary key disappears with the old IDLINK, so PK_LINK is added after the values
			// are copied back.
			stmt.addBatch("ALTER TABLE LINK ADD COLUMN IDLINK2 VARCHAR(36) ");
			stmt.addBatch("UPDATE LINK SET IDLINK2 = IDLINK ");
			stmt.addBatch("ALTER TABLE LINK DROP COLUMN IDLINK ");
			stmt.addBatch("ALTER TABLE LINK ADD COLUMN IDLINK VARCHAR(36) ");
			stmt.addBatch("UPDATE LINK SET IDLINK = IDLINK2 ");
			stmt.addBatch("ALTER TABLE LINK DROP COLUMN IDLINK2 ");
			stmt.addBatch("ALTER TABLE LINK ADD CONSTRAINT PK_LINK PRIMARY KEY (IDLINK) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste05(Statement stmt) {
		try {
			// This runs after ajuste01 because it needs the rebuilt IDCLIENTE. It fails if any
			// NOME and IDCLIENTE pair repeats, while nulls in PostgreSQL never clash.
			stmt.addBatch("ALTER TABLE LINK ADD CONSTRAINT AK_LINK_01 UNIQUE (NOME, IDCLIENTE) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
