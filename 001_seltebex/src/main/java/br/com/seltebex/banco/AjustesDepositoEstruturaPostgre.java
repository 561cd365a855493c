/*
 * Reworks the PostgreSQL table DEPOSITOESTRUTURA as soon as an instance is constructed. It opens
 * one JDBC connection through ConexaoUtil, creates one Statement and passes it through seven steps
 * in a fixed order. Each step queues SQL with addBatch and sends it with executeBatch. Each step
 * also catches and prints its own exception, so a failing step does not stop the later ones. Steps
 * 02 to 06 each rebuild one column as VARCHAR(36) by copying it through a temporary column
 * suffixed 2. The self-referencing foreign key is dropped before those key columns are rebuilt and
 * restored at the end.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesDepositoEstruturaPostgre {

	public AjustesDepositoEstruturaPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {

		// Try-with-resources closes the connection and the statement after the steps end. A
		// failure to open them is only printed, so no Exception leaves the constructor.
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {

			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement();) {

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
		}

		catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces the self-referencing foreign key on ESTRUTURAPAI with the same reference under the
	 * name FK_DEPEST_DEPESTPAI. That is the name ajuste05 drops and ajuste07 adds again.
	 */
	private void ajuste01(Statement stmt) {

		try {

			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP CONSTRAINT FK_DEPOSITOESTRUTURA_DEPOSITOESTRUTURAPAI ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA "
					+ "ADD CONSTRAINT FK_DEPEST_DEPESTPAI FOREIGN KEY (ESTRUTURAPAI) REFERENCES DEPOSITOESTRUTURA(IDDEPOSITOESTRUTURA) ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ajuste02(Statement stmt) {
		try {

			// The steps copy the column out, drop it, re-add it and copy it back. The column ends
			// as VARCHAR(36) at the end of the table and keeps its values. A value longer than 36
			// characters makes the first UPDATE fail, and the exception is printed.
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDCLIENTE2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste03(Statement stmt) {
		try {

			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDUSUARIOCRIADOR2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste04(Statement stmt) {
		try {

			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDUSUARIOATUALIZADOR2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste05(Statement stmt) {
		try {

			// The foreign key ties ESTRUTURAPAI to IDDEPOSITOESTRUTURA, so it is removed before
			// either column is dropped, here or in ajuste06. ajuste07 restores it once both
			// columns are rebuilt.
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP CONSTRAINT FK_DEPEST_DEPESTPAI ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN ESTRUTURAPAI2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET ESTRUTURAPAI2 = ESTRUTURAPAI ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN ESTRUTURAPAI ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN ESTRUTURAPAI VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET ESTRUTURAPAI = ESTRUTURAPAI2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN ESTRUTURAPAI2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ajuste06(Statement stmt) {
		try {

			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDDEPOSITOESTRUTURA2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDDEPOSITOESTRUTURA2 = IDDEPOSITOESTRUTURA ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDDEPOSITOESTRUTURA ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDDEPOSITOESTRUTURA VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDDEPOSITOESTRUTURA = IDDEPOSITOESTRUTURA2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDDEPOSITOESTRUTURA2 ");
			// Dropping the old IDDEPOSITOESTRUTURA also removed its primary key, so the key is
			// declared again on the new column. This fails if the copied ids hold a null or a
			// repeated value.
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD CONSTRAINT PK_DEPOSITOESTRUTURA PRIMARY KEY (IDDEPOSITOESTRUTURA) ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void ajuste07(Statement stmt) {

		try {

			// This runs only after ajuste05 and ajuste06 have rebuilt both columns it links. Every
			// ESTRUTURAPAI value must match an existing IDDEPOSITOESTRUTURA or be null.
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD CONSTRAINT FK_DEPEST_DEPESTPAI FOREIGN KEY (ESTRUTURAPAI) REFERENCES DEPOSITOESTRUTURA(IDDEPOSITOESTRUTURA) ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// This sits in a separate try, so a failure to add the foreign key above still lets the
		// unique rule on NOME and IDDEPOSITO be added. Repeated pairs of those values make this
		// statement fail.
		try {

			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD CONSTRAINT AK_DEPOSITOESTRUTURA_01 UNIQUE (NOME, IDDEPOSITO) ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
