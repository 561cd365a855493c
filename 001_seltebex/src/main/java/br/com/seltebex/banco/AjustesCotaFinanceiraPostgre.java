/*
 * Rebuilds the key and reference columns of COTAFINANCEIRA and COTAFINANCEIRAMENSAL on PostgreSQL
 * as VARCHAR(36), and renames the foreign key between them. All the work runs inside the
 * constructor: it opens a JDBC connection, creates one Statement and passes it through seven steps
 * in a fixed order. Each step queues SQL with addBatch and sends it with executeBatch. Each step
 * catches and prints its own exceptions, so a failing step does not stop the later ones.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesCotaFinanceiraPostgre {

	/**
	 * Creating an instance performs the migration; nothing is returned or thrown. Connection and
	 * statement are closed by try-with-resources, and connection failures are only printed.
	 */
	public AjustesCotaFinanceiraPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
		try(Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			// Each executed command is committed on its own; there is no surrounding transaction
			// to roll back if a later step fails.
			conexao.setAutoCommit(true);
			try (
					Statement stmt = conexao.createStatement();
			){	
				// Order matters: ajuste05 drops the foreign key before ajuste06 drops and
				// re-creates the referenced IDCOTAFINANCEIRA column, and ajuste07 restores the key
				// only after both sides are VARCHAR(36) and the primary key exists.
				ajuste01(stmt);
				ajuste02(stmt);
				ajuste03(stmt);
				ajuste04(stmt);
				ajuste05(stmt);
				ajuste06(stmt);
				ajuste07(stmt);
			}catch (Exception e) {
				e.printStackTrace();
			}

		}catch (RuntimeException re) {
			re.printStackTrace();
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ajuste01(Statement stmt) {
		// Replaces the foreign key with one under the shorter name FK_COTAFINMEN_COTAFIN, which
		// ajuste05 and ajuste07 later drop and re-add by that name.
		try {
			stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP CONSTRAINT FK_COTAFINANCEIRAMENSAL_COTAFINANCEIRA ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD CONSTRAINT FK_COTAFINMEN_COTAFIN FOREIGN KEY (IDCOTAFINANCEIRA) REFERENCES COTAFINANCEIRA(IDCOTAFINANCEIRA) ");
			stmt.executeBatch();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void ajuste02(Statement stmt) {
		// The six commands retype a column by moving it through a temporary copy: add IDCLIENTE2,
		// copy values, drop IDCLIENTE, re-add it as VARCHAR(36), copy back, drop the copy. The
		// column ends up last in the table, and PostgreSQL drops any index or constraint on the
		// original column with it. ajuste03 and ajuste04 repeat the same pattern for the creator
		// and updater columns.
		try {
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		} catch (Exception e1) {
			e1.printStackTrace();
		}	
	}
	
	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void ajuste05(Statement stmt) {
		try {
			// The foreign key must go first, because it holds the column that is being dropped and
			// also blocks ajuste06 from dropping the referenced column.
			stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP CONSTRAINT FK_COTAFINMEN_COTAFIN ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD COLUMN IDCOTAFINANCEIRA2 VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRAMENSAL SET IDCOTAFINANCEIRA2 = IDCOTAFINANCEIRA ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP COLUMN IDCOTAFINANCEIRA ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD COLUMN IDCOTAFINANCEIRA VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRAMENSAL SET IDCOTAFINANCEIRA = IDCOTAFINANCEIRA2 ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP COLUMN IDCOTAFINANCEIRA2 ");
			stmt.executeBatch();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void ajuste06(Statement stmt) {
		try {
			// Same copy-and-recreate pattern, but applied to the table's own key column; dropping
			// it removes the existing primary key as well.
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDCOTAFINANCEIRA2 VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDCOTAFINANCEIRA2 = IDCOTAFINANCEIRA ");
			
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDCOTAFINANCEIRA ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDCOTAFINANCEIRA VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDCOTAFINANCEIRA = IDCOTAFINANCEIRA2 ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDCOTAFINANCEIRA2 ");
			// Restores the primary key on the new column; ajuste07 needs it, because a foreign key
			// must reference a unique or primary key.
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD CONSTRAINT PK_COTAFINANCEIRA PRIMARY KEY (IDCOTAFINANCEIRA) ");
			stmt.executeBatch();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	private void ajuste07(Statement stmt) {
		try {
			// Re-creates the foreign key removed in ajuste05, now between the two rebuilt
			// VARCHAR(36) columns.
			stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD CONSTRAINT FK_COTAFINMEN_COTAFIN FOREIGN KEY (IDCOTAFINANCEIRA) REFERENCES COTAFINANCEIRA(IDCOTAFINANCEIRA) ");
			stmt.executeBatch();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}
	
	
}
