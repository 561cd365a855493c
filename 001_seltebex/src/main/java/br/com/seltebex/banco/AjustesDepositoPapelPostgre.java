/*
 * Rebuilds columns of the PostgreSQL table DEPOSITOPAPEL as VARCHAR(36) when an instance is
 * constructed. It uses one JDBC connection from ConexaoUtil and one Statement shared by six steps
 * run in order. Steps 01 to 05 each move one column through a temporary copy suffixed 2, dropping
 * the original and re-adding it with the new type. Step 05 then restores the primary key, and step
 * 06 adds a unique rule over rebuilt columns. Each step catches and prints its own failure, so the
 * later steps still run.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesDepositoPapelPostgre {

	public AjustesDepositoPapelPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {

		// The connection and statement close when the steps finish. Errors raised while opening
		// them are only printed.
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

			// If any value is longer than 36 characters, the copy into IDCLIENTE2 fails and
			// executeBatch throws. The exception is printed and ajuste02 still runs.
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDCLIENTE2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste02(Statement stmt) {
		try {

			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDUSUARIOCRIADOR2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ajuste03(Statement stmt) {
		try {

			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDUSUARIOATUALIZADOR2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste04(Statement stmt) {
		try {

			// IDPAPEL gets the same rebuild. ajuste06 needs that rebuild finished first, because
			// its unique rule names this column.
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDPAPEL2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDPAPEL2 = IDPAPEL ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDPAPEL ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDPAPEL VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDPAPEL = IDPAPEL2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDPAPEL2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ajuste05(Statement stmt) {
		try {
			
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDDEPOSITOPAPEL2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDDEPOSITOPAPEL2 = IDDEPOSITOPAPEL ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDDEPOSITOPAPEL ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDDEPOSITOPAPEL VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDDEPOSITOPAPEL = IDDEPOSITOPAPEL2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDDEPOSITOPAPEL2 ");
			// Dropping the old key column also dropped its primary key, so the key is declared
			// again here. Null or repeated ids in the copy make this statement fail.
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD CONSTRAINT PK_DEPOSITOPAPEL PRIMARY KEY (IDDEPOSITOPAPEL) ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ajuste06(Statement stmt) {
		try {
			
			// This runs last because dropping a column removes the constraints that use it. If it
			// ran before ajuste01, ajuste04 or ajuste05, the rule would be lost again. Repeated
			// triples make it fail.
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD CONSTRAINT AK_DEPOSITOPAPEL_01 UNIQUE (IDDEPOSITOPAPEL, IDPAPEL, IDCLIENTE) ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
