/*
 * Rebuilds the key and reference columns of INVENTARIO, INVENTARIOPRODUTO and INVENTARIOINTEGRANTE
 * in PostgreSQL as VARCHAR(36), keeping their values, then restores the primary key, the foreign
 * keys and a unique key. The constructor opens one connection and runs nine steps in a fixed order
 * on one shared Statement, and each step sends its SQL as one batch. Each step prints and swallows
 * its own errors, so a failed step does not stop the later ones.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesInventarioPostgre {

	/**
	 * All work runs inside the constructor, and no exception reaches the caller, so a failure
	 * shows only as a printed stack trace.
	 */
	public AjustesInventarioPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			// Autocommit is on, so each executed batch takes effect without an explicit commit
			// call.
			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement()) {
				// Order matters: 01 and 02 rename the foreign keys to the names that 06 and 07
				// drop, 06 and 07 must come before 08, and 09 needs the primary key that 08 adds.
				this.ajuste01(stmt);
				this.ajuste02(stmt);
				this.ajuste03(stmt);
				this.ajuste04(stmt);
				this.ajuste05(stmt);
				this.ajuste06(stmt);
				this.ajuste07(stmt);
				this.ajuste08(stmt);
				this.ajuste09(stmt);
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
			// Keeps the same reference but renames it FK_INVPROD_INV, the name that ajuste06
			// drops.
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP CONSTRAINT FK_INVENTARIOPRODUTO_INVENTARIO ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD CONSTRAINT FK_INVPROD_INV FOREIGN KEY (IDINVENTARIO) REFERENCES INVENTARIO(IDINVENTARIO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIOINTEGRANTE DROP CONSTRAINT FK_INVENTARIOINTEGRANTE_INVENTARIO ");
			stmt.addBatch("ALTER TABLE INVENTARIOINTEGRANTE ADD CONSTRAINT FK_INVINTEGRA_INV FOREIGN KEY (IDINVENTARIO) REFERENCES INVENTARIO(IDINVENTARIO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste03(Statement stmt) {
		try {
			// Values are parked in IDCLIENTE2, and the old column is dropped together with any
			// constraint on it. A new VARCHAR(36) IDCLIENTE is added and filled back, then the
			// helper column is removed. A value longer than 36 characters makes the UPDATE fail.
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste05(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste06(Statement stmt) {
		try {
			// Removing this foreign key lets ajuste08 drop INVENTARIO.IDINVENTARIO, because
			// PostgreSQL refuses to drop a referenced column without CASCADE.
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP CONSTRAINT FK_INVPROD_INV ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDINVENTARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDINVENTARIO2 = IDINVENTARIO ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDINVENTARIO ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDINVENTARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDINVENTARIO = IDINVENTARIO2 ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDINVENTARIO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste07(Statement stmt) {
		try {
			// Same reason as ajuste06: ajuste08 needs this reference gone.
			stmt.addBatch("ALTER TABLE INVENTARIOINTEGRANTE DROP CONSTRAINT FK_INVINTEGRA_INV ");
			stmt.addBatch("ALTER TABLE INVENTARIOINTEGRANTE ADD COLUMN IDINVENTARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOINTEGRANTE SET IDINVENTARIO2 = IDINVENTARIO ");
			stmt.addBatch("ALTER TABLE INVENTARIOINTEGRANTE DROP COLUMN IDINVENTARIO ");
			stmt.addBatch("ALTER TABLE INVENTARIOINTEGRANTE ADD COLUMN IDINVENTARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOINTEGRANTE SET IDINVENTARIO = IDINVENTARIO2 ");
			stmt.addBatch("ALTER TABLE INVENTARIOINTEGRANTE DROP COLUMN IDINVENTARIO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste08(Statement stmt) {
		try {
			// Dropping IDINVENTARIO also removes the old primary key, so PK_INVENTARIO is added
			// last. It fails on duplicate or null ids.
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDINVENTARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDINVENTARIO2 = IDINVENTARIO ");
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDINVENTARIO ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDINVENTARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDINVENTARIO = IDINVENTARIO2 ");
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDINVENTARIO2 ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD CONSTRAINT PK_INVENTARIO PRIMARY KEY (IDINVENTARIO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void ajuste09(Statement stmt) {
		try {
			// Each constraint has its own try and executeBatch, so a failure in one does not
			// prevent the next one from being tried. A foreign key is accepted only if every child
			// IDINVENTARIO matches a row in INVENTARIO.
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD CONSTRAINT FK_INVPROD_INV FOREIGN KEY (IDINVENTARIO) REFERENCES INVENTARIO(IDINVENTARIO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			stmt.addBatch("ALTER TABLE INVENTARIOINTEGRANTE ADD CONSTRAINT FK_INVINTEGRA_INV FOREIGN KEY (IDINVENTARIO) REFERENCES INVENTARIO(IDINVENTARIO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// This fails if two rows share a NUMERO and IDCLIENTE pair. In PostgreSQL, rows with a
			// null in either column do not clash.
			stmt.addBatch("ALTER TABLE INVENTARIO ADD CONSTRAINT AK_INVENTARIO_01 UNIQUE (NUMERO, IDCLIENTE) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
