/*
 * Rebuilds the LOG user and id columns and the LOGCAMPO reference to LOG as VARCHAR(36), keeping
 * their values. It then restores PK_LOG and the FK_LOGCAMPO_LOG foreign key. The constructor runs
 * four steps in order on one Statement, each as one batch. Each step prints and swallows its own
 * errors.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesLogPostgre {

	public AjustesLogPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement()) {
				// ajuste02 must precede ajuste03: it drops FK_LOGCAMPO_LOG, and PostgreSQL refuses
				// to drop a referenced LOG.IDLOG without CASCADE.
				this.ajuste01(stmt);
				this.ajuste02(stmt);
				this.ajuste03(stmt);
				this.ajuste04(stmt);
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
			stmt.addBatch("ALTER TABLE LOG ADD COLUMN IDUSUARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE LOG SET IDUSUARIO2 = IDUSUARIO ");
			stmt.addBatch("ALTER TABLE LOG DROP COLUMN IDUSUARIO ");
			stmt.addBatch("ALTER TABLE LOG ADD COLUMN IDUSUARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE LOG SET IDUSUARIO = IDUSUARIO2 ");
			stmt.addBatch("ALTER TABLE LOG DROP COLUMN IDUSUARIO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste02(Statement stmt) {
		try {
			// The foreign key is dropped first so that ajuste03 can rebuild LOG.IDLOG.
			stmt.addBatch("ALTER TABLE LOGCAMPO DROP CONSTRAINT FK_LOGCAMPO_LOG ");
			stmt.addBatch("ALTER TABLE LOGCAMPO ADD COLUMN IDLOG2 VARCHAR(36) ");
			stmt.addBatch("UPDATE LOGCAMPO SET IDLOG2 = IDLOG ");
			stmt.addBatch("ALTER TABLE LOGCAMPO DROP COLUMN IDLOG ");
			stmt.addBatch("ALTER TABLE LOGCAMPO ADD COLUMN IDLOG VARCHAR(36) ");
			stmt.addBatch("UPDATE LOGCAMPO SET IDLOG = IDLOG2 ");
			stmt.addBatch("ALTER TABLE LOGCAMPO DROP COLUMN IDLOG2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste03(Statement stmt) {
		try {
			// PK_LOG is re-added after the copy back because dropping IDLOG removed the old key.
			stmt.addBatch("ALTER TABLE LOG ADD COLUMN IDLOG2 VARCHAR(36) ");
			stmt.addBatch("UPDATE LOG SET IDLOG2 = IDLOG ");
			stmt.addBatch("ALTER TABLE LOG DROP COLUMN IDLOG ");
			stmt.addBatch("ALTER TABLE LOG ADD COLUMN IDLOG VARCHAR(36) ");
			stmt.addBatch("UPDATE LOG SET IDLOG = IDLOG2 ");
			stmt.addBatch("ALTER TABLE LOG DROP COLUMN IDLOG2 ");
			stmt.addBatch("ALTER TABLE LOG ADD CONSTRAINT PK_LOG PRIMARY KEY (IDLOG) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste04(Statement stmt) {
		try {
			// This needs PK_LOG from ajuste03. It fails if any LOGCAMPO.IDLOG lacks a matching LOG
			// row.
			stmt.addBatch("ALTER TABLE LOGCAMPO ADD CONSTRAINT FK_LOGCAMPO_LOG FOREIGN KEY (IDLOG) REFERENCES LOG(IDLOG) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
