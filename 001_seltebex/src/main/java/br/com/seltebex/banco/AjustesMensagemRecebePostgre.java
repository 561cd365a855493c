/*
 * Rebuilds four MENSAGEMRECEBE columns as VARCHAR(36) when the class is constructed, using one new
 * auto-commit JDBC connection and a single shared Statement. ajuste01 to ajuste03 convert
 * IDCLIENTE, IDPAPEL and IDUSUARIO, and ajuste04 converts IDMENSAGEMRECEBE last and then declares
 * it the primary key again. Every conversion copies the values to a temporary column ending in 2,
 * drops and re-adds the original, copies the values back and drops the temporary column. A failure
 * inside one adjustment is printed, and the following adjustments still run.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

@SuppressWarnings({"SqlResolve", "unused"})
public class AjustesMensagemRecebePostgre {

	public AjustesMensagemRecebePostgre(
			String usuarioBd,
			String senhaBd,
			String urlBd,
			String bdTipo
	) {
		// Failures when opening the connection, setting auto-commit or closing are printed and
		// swallowed, so a caller cannot tell whether any change was applied.
		try (final Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (final Statement stmt = conexao.createStatement()) {
				ajuste01(stmt);
				ajuste02(stmt);
				ajuste03(stmt);
				ajuste04(stmt);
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
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste02(final Statement stmt) {
		try {
			// IDPAPEL has no constraint touched here, unlike IDMENSAGEMRECEBE in ajuste04, so the
			// six-step rebuild is enough.
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDPAPEL2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDPAPEL2 = IDPAPEL ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDPAPEL ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDPAPEL VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDPAPEL = IDPAPEL2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDPAPEL2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings({"SpellCheckingInspection", "ConstantConditions"})
	private void ajuste03(final Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDUSUARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDUSUARIO2 = IDUSUARIO ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDUSUARIO ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDUSUARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDUSUARIO = IDUSUARIO2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDUSUARIO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("ConstantConditions")
	private void ajuste04(final Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDMENSAGEMRECEBE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDMENSAGEMRECEBE2 = IDMENSAGEMRECEBE ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDMENSAGEMRECEBE ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD COLUMN IDMENSAGEMRECEBE VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMRECEBE SET IDMENSAGEMRECEBE = IDMENSAGEMRECEBE2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE DROP COLUMN IDMENSAGEMRECEBE2 ");
			// The old primary key disappears with the dropped IDMENSAGEMRECEBE column, so
			// PK_MENSAGEMRECEBE is added again; it fails on duplicate or null identifiers.
			stmt.addBatch("ALTER TABLE MENSAGEMRECEBE ADD CONSTRAINT PK_MENSAGEMRECEBE PRIMARY KEY (IDMENSAGEMRECEBE) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
