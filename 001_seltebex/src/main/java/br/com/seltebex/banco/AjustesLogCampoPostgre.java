/*
 * Rebuilds LOGCAMPO.IDLOGCAMPO as VARCHAR(36) with its values kept and restores the primary key.
 * This happens in a single batch run on a fresh connection with autocommit on, and errors are only
 * printed.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesLogCampoPostgre {

	public AjustesLogCampoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement()) {
				this.ajuste01(stmt);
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
			// The primary key is dropped along with the old column, so PK_LOGCAMPO comes last. It
			// fails on duplicate or null ids.
			stmt.addBatch("ALTER TABLE LOGCAMPO ADD COLUMN IDLOGCAMPO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE LOGCAMPO SET IDLOGCAMPO2 = IDLOGCAMPO ");
			stmt.addBatch("ALTER TABLE LOGCAMPO DROP COLUMN IDLOGCAMPO ");
			stmt.addBatch("ALTER TABLE LOGCAMPO ADD COLUMN IDLOGCAMPO VARCHAR(36) ");
			stmt.addBatch("UPDATE LOGCAMPO SET IDLOGCAMPO = IDLOGCAMPO2 ");
			stmt.addBatch("ALTER TABLE LOGCAMPO DROP COLUMN IDLOGCAMPO2 ");
			stmt.addBatch("ALTER TABLE LOGCAMPO ADD CONSTRAINT PK_LOGCAMPO PRIMARY KEY (IDLOGCAMPO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
