/*
 * Changes the MENSAGEMSISTEMA identifier, and the two columns in MENSAGEMRECEBE and MENSAGEMLIDA
 * that reference it, to VARCHAR(36), all run from the constructor over one auto-commit JDBC
 * connection. The seven adjustments depend on the order in which they are called. ajuste01 and
 * ajuste02 re-create the foreign keys under the names FK_MENRCB_MENSIS and FK_MENLIDA_MENSIS, and
 * ajuste04 and ajuste05 then drop them by those names before rebuilding the referencing columns.
 * With no foreign key left pointing at it, ajuste06 can rebuild MENSAGEMSISTEMA.IDMENSAGEMSISTEMA
 * and restore its primary key, and ajuste07 puts both foreign keys back. Each step prints its own
 * failure and lets the later steps run.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

@SuppressWarnings({"SqlResolve", "unused"})
public class AjustesMensagemSistemaPostgre {

	public AjustesMensagemSistemaPostgre(
			String usuarioBd,
			String senhaBd,
			String urlBd,
			String bdTipo
	) {
		// Errors when opening or closing the connection are printed and not rethrown, so the
		// constructor returns normally even when nothing changed.
		try (final Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (final Statement stmt = conexao.createStatement()) {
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
		} catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
	private void ajuste01(final Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP CONSTRAINT FK_MENSAGEMRECEBE_MENSAGEMSISTEMA ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD CONSTRAINT FK_MENRCB_MENSIS FOREIGN KEY (IDMENSAGEMSISTEMA) REFERENCES MENSAGEMSISTEMA(IDMENSAGEMSISTEMA) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
	private void ajuste02(final Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP CONSTRAINT FK_MENSAGEMLIDA_MENSAGEMSISTEMA ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD CONSTRAINT FK_MENLIDA_MENSIS FOREIGN KEY (IDMENSAGEMSISTEMA) REFERENCES MENSAGEMSISTEMA(IDMENSAGEMSISTEMA) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
	private void ajuste03(final Statement stmt) {
		try {
			// IDCLIENTE is rebuilt through IDCLIENTE2 with the same six statements used for the
			// other columns.
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
	private void ajuste04(final Statement stmt) {
		try {
			// The foreign key must go before the batch drops IDMENSAGEMSISTEMA, and removing it
			// also frees MENSAGEMSISTEMA for ajuste06; it is not re-added here because the
			// referenced column has yet to change.
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP CONSTRAINT FK_MENRCB_MENSIS ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDMENSAGEMSISTEMA2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDMENSAGEMSISTEMA2 = IDMENSAGEMSISTEMA ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDMENSAGEMSISTEMA ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDMENSAGEMSISTEMA VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDMENSAGEMSISTEMA = IDMENSAGEMSISTEMA2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDMENSAGEMSISTEMA2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void ajuste05(final Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP CONSTRAINT FK_MENLIDA_MENSIS ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD COLUMN IDMENSAGEMSISTEMA2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMLIDA SET IDMENSAGEMSISTEMA2 = IDMENSAGEMSISTEMA ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP COLUMN IDMENSAGEMSISTEMA ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD COLUMN IDMENSAGEMSISTEMA VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMLIDA SET IDMENSAGEMSISTEMA = IDMENSAGEMSISTEMA2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA DROP COLUMN IDMENSAGEMSISTEMA2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void ajuste06(final Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDMENSAGEMSISTEMA2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDMENSAGEMSISTEMA2 = IDMENSAGEMSISTEMA ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDMENSAGEMSISTEMA ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDMENSAGEMSISTEMA VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDMENSAGEMSISTEMA = IDMENSAGEMSISTEMA2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDMENSAGEMSISTEMA2 ");
			// Dropping IDMENSAGEMSISTEMA removed the old primary key, which is needed again before
			// ajuste07, since a foreign key can only reference a primary key or unique column.
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD CONSTRAINT PK_MENSAGEMSISTEMA PRIMARY KEY (IDMENSAGEMSISTEMA) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void ajuste07(final Statement stmt) {
		try {
			// Each foreign key has its own try block so that one failing, for example when a row
			// points to an identifier missing from MENSAGEMSISTEMA, does not stop the other from
			// being added.
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD CONSTRAINT FK_MENRCB_MENSIS FOREIGN KEY (IDMENSAGEMSISTEMA) REFERENCES MENSAGEMSISTEMA(IDMENSAGEMSISTEMA) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMLIDA ADD CONSTRAINT FK_MENLIDA_MENSIS FOREIGN KEY (IDMENSAGEMSISTEMA) REFERENCES MENSAGEMSISTEMA(IDMENSAGEMSISTEMA) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
