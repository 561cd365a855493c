/*
 * Converts the key columns of DERIVACAOCOMPONENTE and PRODUTO to VARCHAR(36) through a JDBC
 * connection from ConexaoUtil, keeping their values, then restores the primary and foreign keys.
 * The constructor runs ten steps in a fixed order, all on one shared Statement with auto-commit
 * on. The order matters: foreign keys are renamed (ajuste01, ajuste02) and then dropped (ajuste06
 * to ajuste08) before the columns they use or reference are rebuilt. The primary key comes back in
 * ajuste09 and the foreign keys in ajuste10. Every failure is printed rather than thrown, so the
 * constructor returns normally even when steps fail.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesDerivacaoComponentePostgre {

	/**
	 * The try-with-resources closes the statement and then the connection even after an error.
	 * Because each step catches its own exceptions, the outer catches only see failures from
	 * opening the connection, setting auto-commit, or creating or closing the statement.
	 */
	public AjustesDerivacaoComponentePostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			// Auto-commit is set so each step's changes are committed without a final commit call;
			// nothing in this class rolls back.
			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement()) {
				this.ajuste01(stmt);
				this.ajuste02(stmt);
				this.ajuste03(stmt);
				this.ajuste04(stmt);
				this.ajuste05(stmt);
				this.ajuste06(stmt);
				this.ajuste07(stmt);
				this.ajuste08(stmt);
				this.ajuste09(stmt);
				this.ajuste10(stmt);
			} catch (Exception e) {
				e.printStackTrace();
			};
		} catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the self-referencing parent foreign key with the shorter name
	 * FK_DERIVCOMP_DERIVCOMP, the name ajuste07 later drops and ajuste10 recreates.
	 */
	private void ajuste01(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP CONSTRAINT FK_DERIVACAOCOMPONENTE_DERIVACAOCOMPONENTE ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD CONSTRAINT FK_DERIVCOMP_DERIVCOMP FOREIGN KEY (IDDERIVACAOCOMPONENTEPAI) REFERENCES DERIVACAOCOMPONENTE(IDDERIVACAOCOMPONENTE) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Renames PRODUTO's component foreign key to FK_PROD_DERCOMP_COMP, the name ajuste08 drops and
	 * ajuste10 recreates.
	 */
	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PRODUTO_DERIVACAOCOMPONENTE_COMPONENTE ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD CONSTRAINT FK_PROD_DERCOMP_COMP FOREIGN KEY (IDCOMPONENTE) REFERENCES DERIVACAOCOMPONENTE(IDDERIVACAOCOMPONENTE) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Rebuilds a column as VARCHAR(36) in six steps: copy each row's IDCLIENTE into IDCLIENTE2,
	 * drop IDCLIENTE, add it back empty, copy the value back, then drop the temporary column. A
	 * row holding a 36-character identifier ends with the same value. A value longer than 36
	 * characters makes the first UPDATE fail. The re-added column is a plain nullable column with
	 * no default.
	 */
	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Same six-statement rebuild as ajuste03, applied to IDUSUARIOCRIADOR.
	 */
	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Same rebuild applied to IDUSUARIOATUALIZADOR.
	 */
	private void ajuste05(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	private void ajuste06(Statement stmt) {
		try {
			// The foreign key is dropped first because the column it uses is dropped below;
			// ajuste10 recreates it under the same name.
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PRODUTO_DERIVACAOCOMPONENTE ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDDERIVACAOCOMPONENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDDERIVACAOCOMPONENTE2 = IDDERIVACAOCOMPONENTE ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDDERIVACAOCOMPONENTE ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDDERIVACAOCOMPONENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDDERIVACAOCOMPONENTE = IDDERIVACAOCOMPONENTE2 ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDDERIVACAOCOMPONENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	private void ajuste07(Statement stmt) {
		try {
			// The parent foreign key must go before its own column is dropped here, and before
			// ajuste09 drops the column it references.
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP CONSTRAINT FK_DERIVCOMP_DERIVCOMP ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDDERIVACAOCOMPONENTEPAI2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDDERIVACAOCOMPONENTEPAI2 = IDDERIVACAOCOMPONENTEPAI ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDDERIVACAOCOMPONENTEPAI ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDDERIVACAOCOMPONENTEPAI VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDDERIVACAOCOMPONENTEPAI = IDDERIVACAOCOMPONENTEPAI2 ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDDERIVACAOCOMPONENTEPAI2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	private void ajuste08(Statement stmt) {
		try {
			// Dropped for the same reason as in ajuste07: IDCOMPONENTE is rebuilt here and the
			// referenced key column is rebuilt in ajuste09.
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PROD_DERCOMP_COMP ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCOMPONENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCOMPONENTE2 = IDCOMPONENTE ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCOMPONENTE ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCOMPONENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCOMPONENTE = IDCOMPONENTE2 ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCOMPONENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Must run after ajuste06 to ajuste08, because PostgreSQL refuses to drop a column that other
	 * constraints depend on unless CASCADE is given. Dropping the column also removes its primary
	 * key, so the final statement adds it back as PK_DERIVACAOCOMPONENTE.
	 */
	private void ajuste09(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDDERIVACAOCOMPONENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDDERIVACAOCOMPONENTE2 = IDDERIVACAOCOMPONENTE ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDDERIVACAOCOMPONENTE ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDDERIVACAOCOMPONENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDDERIVACAOCOMPONENTE = IDDERIVACAOCOMPONENTE2 ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDDERIVACAOCOMPONENTE2 ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD CONSTRAINT PK_DERIVACAOCOMPONENTE PRIMARY KEY (IDDERIVACAOCOMPONENTE) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Each constraint has its own try, so one failure does not stop the other two. All three
	 * reference the primary key restored in ajuste09. Each one fails if that key is missing, or if
	 * any non-null value in the column has no matching IDDERIVACAOCOMPONENTE.
	 */
	private void ajuste10(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO ADD CONSTRAINT FK_PRODUTO_DERIVACAOCOMPONENTE FOREIGN KEY (IDDERIVACAOCOMPONENTE) REFERENCES DERIVACAOCOMPONENTE(IDDERIVACAOCOMPONENTE) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
		try {
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD CONSTRAINT FK_DERIVCOMP_DERIVCOMP FOREIGN KEY (IDDERIVACAOCOMPONENTEPAI) REFERENCES DERIVACAOCOMPONENTE(IDDERIVACAOCOMPONENTE) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
		try {
			stmt.addBatch("ALTER TABLE PRODUTO ADD CONSTRAINT FK_PROD_DERCOMP_COMP FOREIGN KEY (IDCOMPONENTE) REFERENCES DERIVACAOCOMPONENTE(IDDERIVACAOCOMPONENTE) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

}
