/*
 * Converts three MENSAGEMLIDA columns to VARCHAR(36) when the class is constructed, over one new
 * JDBC connection with auto-commit on. Each column is rebuilt the same way: copy it into a
 * temporary column, drop the original, add it back with the new type, copy the data back and drop
 * the temporary column. The three adjustments share one Statement and run in order, and each
 * prints its own failure so the next one still runs.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

@SuppressWarnings({"SqlResolve", "unused"})
public class AjustesMensagemLidaPostgre {

	public AjustesMensagemLidaPostgre(
			String usuarioBd,
			String senhaBd,
			String urlBd,
			String bdTipo
	) {
		// The connection and Statement are closed by try-with-resources, and any failure to open,
		// configure or close them is only printed, so the constructor never throws.
		try (final Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (final Statement stmt = conexao.createStatement()) {
				ajuste01(stmt);
				ajuste02(stmt);
				ajuste03(stmt);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
	private void ajuste01(final Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMLIDA SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMLIDA SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
	private void ajuste02(final Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD COLUMN IDUSUARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMLIDA SET IDUSUARIO2 = IDUSUARIO ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP COLUMN IDUSUARIO ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD COLUMN IDUSUARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMLIDA SET IDUSUARIO = IDUSUARIO2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP COLUMN IDUSUARIO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void ajuste03(final Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD COLUMN IDMENSAGEMLIDA2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMLIDA SET IDMENSAGEMLIDA2 = IDMENSAGEMLIDA ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP COLUMN IDMENSAGEMLIDA ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD COLUMN IDMENSAGEMLIDA VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMLIDA SET IDMENSAGEMLIDA = IDMENSAGEMLIDA2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP COLUMN IDMENSAGEMLIDA2 ");
			// Dropping IDMENSAGEMLIDA also removes the primary key built on it, so the key is
			// declared again on the new column; this fails if the copied values hold duplicates or
			// nulls.
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD CONSTRAINT PK_MENSAGEMLIDA PRIMARY KEY (IDMENSAGEMLIDA) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
