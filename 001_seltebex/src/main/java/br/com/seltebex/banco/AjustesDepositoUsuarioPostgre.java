/*
 * Rebuilds columns of the PostgreSQL table DEPOSITOUSUARIO as VARCHAR(36) when an instance is
 * constructed. It uses one JDBC connection from ConexaoUtil and one Statement passed through six
 * steps in order. Steps 01 to 05 each copy one column into a temporary column suffixed 2, drop it,
 * re-add it with the new type and copy the values back. Step 05 then restores the primary key, and
 * step 06 adds a unique rule. Every step prints and swallows its own exception, so one failure
 * does not block the steps after it.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesDepositoUsuarioPostgre {

	public AjustesDepositoUsuarioPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {

		// Try-with-resources closes the connection and statement after the last step. A failure to
		// open them is printed, not thrown.
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {

			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement();) {

				ajuste01(stmt);

				ajuste02(stmt);

				ajuste03(stmt);

				ajuste04(stmt);

				ajuste05(stmt);

				ajuste06(stmt);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ajuste01(Statement stmt) {
		try {

			// The column ends as VARCHAR(36), placed last in the table, and keeps its old values.
			// A value over 36 characters makes the first UPDATE fail, which skips this step.
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDCLIENTE2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste02(Statement stmt) {
		try {

			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDUSUARIOCRIADOR2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}

	private void ajuste03(Statement stmt) {
		try {

			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDUSUARIOATUALIZADOR2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}

	private void ajuste04(Statement stmt) {
		try {

			// IDUSUARIO gets the same rebuild. It has to happen before ajuste06, because the
			// unique rule added there names this column.
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDUSUARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDUSUARIO2 = IDUSUARIO ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDUSUARIO ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDUSUARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDUSUARIO = IDUSUARIO2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDUSUARIO2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste05(Statement stmt) {
		try {
			
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDDEPOSITOUSUARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDDEPOSITOUSUARIO2 = IDDEPOSITOUSUARIO ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDDEPOSITOUSUARIO ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDDEPOSITOUSUARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDDEPOSITOUSUARIO = IDDEPOSITOUSUARIO2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDDEPOSITOUSUARIO2 ");
			// Dropping the old IDDEPOSITOUSUARIO also removed its primary key, so the key is
			// declared again on the new column. A null or repeated id in the copied data makes
			// this fail.
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD CONSTRAINT PK_DEPOSITOUSUARIO PRIMARY KEY (IDDEPOSITOUSUARIO) ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}			
	}

	private void ajuste06(Statement stmt) {
		try {
			
			// This comes after the rebuilds because dropping a column removes any constraint that
			// uses it. The statement fails if two rows share the same IDDEPOSITO, IDUSUARIO and
			// IDCLIENTE.
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD CONSTRAINT AK_DEPOSITOUSUARIO_01 UNIQUE (IDDEPOSITO, IDUSUARIO, IDCLIENTE) ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}	
}
