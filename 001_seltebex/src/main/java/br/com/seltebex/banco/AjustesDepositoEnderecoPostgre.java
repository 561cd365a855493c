/*
 * Rebuilds the key, parent and reference columns of DEPOSITOENDERECO and ENDERECOPRODUTO on
 * PostgreSQL as VARCHAR(36), and renames their foreign keys. The constructor opens a JDBC
 * connection and one Statement, then runs nine steps in order. Steps 01–02 rename the two foreign
 * keys, steps 03–08 drop what blocks each column and then rebuild it through a temporary copy, and
 * step 09 re-adds the constraints. Each step catches and prints its own exceptions, so later steps
 * still run after a failure.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesDepositoEnderecoPostgre {

	/**
	 * The migration runs entirely during construction; versaoBanco is used only in ajuste09, to
	 * decide whether to add the unique constraint.
	 */
	public AjustesDepositoEnderecoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo,Double versaoBanco) {
		try(Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (
					Statement stmt = conexao.createStatement();
			){	
				// Both foreign keys point at DEPOSITOENDERECO.IDDEPOSITOENDERECO. ajuste06 and
				// ajuste07 must drop them before ajuste08 can drop and re-create that column, and
				// ajuste09 adds them back afterwards.
				ajuste01(stmt);
				ajuste02(stmt);
				ajuste03(stmt);
				ajuste04(stmt);
				ajuste05(stmt);
				ajuste06(stmt);
				ajuste07(stmt);
				ajuste08(stmt);
				// Exceptions from ajuste09 that escape its own try blocks, such as unboxing a null
				// versaoBanco, are caught by the catch below and printed.
				ajuste09(stmt,versaoBanco);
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
			// Self-reference from a row to its parent row, re-added under the shorter name that
			// ajuste06 and ajuste09 use.
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP CONSTRAINT FK_DEPOSITOENDERECO_DEPOSITOENDERECOPAI ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD CONSTRAINT FK_DEPEND_DEPENDPAI FOREIGN KEY (IDDEPOSITOENDERECOPAI) REFERENCES DEPOSITOENDERECO(IDDEPOSITOENDERECO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ajuste02(Statement stmt) {
		try {
			// Replaces the reference from ENDERECOPRODUTO with FK_ENDPROD_DEPEND, which ajuste07
			// and ajuste09 drop and re-add by that name.
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP CONSTRAINT FK_ENDERECOPRODUTO_DEPOSITOENDERECO ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD CONSTRAINT FK_ENDPROD_DEPEND FOREIGN KEY (IDDEPOSITOENDERECO) REFERENCES DEPOSITOENDERECO(IDDEPOSITOENDERECO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ajuste03(Statement stmt) {
		try {
			// Retypes the column through a temporary copy (add the copy, copy values, drop, re-add
			// as VARCHAR(36), copy back, drop the copy). PostgreSQL also drops any index or
			// constraint on the dropped column, which ajuste09 relies on re-creating for
			// IDCLIENTE.
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	private void ajuste05(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ajuste06(Statement stmt) {
		try {
			// The parent foreign key is dropped first, because it holds the column rebuilt below
			// and references the key column ajuste08 rebuilds.
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP CONSTRAINT FK_DEPEND_DEPENDPAI ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDDEPOSITOENDERECOPAI2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDDEPOSITOENDERECOPAI2 = IDDEPOSITOENDERECOPAI ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDDEPOSITOENDERECOPAI ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDDEPOSITOENDERECOPAI VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDDEPOSITOENDERECOPAI = IDDEPOSITOENDERECOPAI2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDDEPOSITOENDERECOPAI2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ajuste07(Statement stmt) {
		try {
			// Drops this foreign key because ajuste08 cannot drop the referenced DEPOSITOENDERECO
			// key column while the key still points at it.
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP CONSTRAINT FK_ENDPROD_DEPEND ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDDEPOSITOENDERECO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDDEPOSITOENDERECO2 = IDDEPOSITOENDERECO ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDDEPOSITOENDERECO ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDDEPOSITOENDERECO VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDDEPOSITOENDERECO = IDDEPOSITOENDERECO2 ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDDEPOSITOENDERECO2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ajuste08(Statement stmt) {
		try {
			// Dropping IDDEPOSITOENDERECO also removes the table's old primary key, so the key is
			// added again after the rebuild.
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDDEPOSITOENDERECO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDDEPOSITOENDERECO2 = IDDEPOSITOENDERECO ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDDEPOSITOENDERECO ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDDEPOSITOENDERECO VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDDEPOSITOENDERECO = IDDEPOSITOENDERECO2 ");
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDDEPOSITOENDERECO2 ");
			// Restores the primary key that both foreign keys re-added in ajuste09 depend on.
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD CONSTRAINT PK_DEPOSITOENDERECO PRIMARY KEY (IDDEPOSITOENDERECO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void ajuste09(Statement stmt,Double versaoBanco) {
		try {
			// Each constraint is sent in its own batch and try block, so the product reference is
			// still attempted if the parent reference fails.
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD CONSTRAINT FK_DEPEND_DEPENDPAI FOREIGN KEY (IDDEPOSITOENDERECOPAI) REFERENCES DEPOSITOENDERECO(IDDEPOSITOENDERECO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			// Re-created after the parent key and both columns are back as VARCHAR(36).
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD CONSTRAINT FK_ENDPROD_DEPEND FOREIGN KEY (IDDEPOSITOENDERECO) REFERENCES DEPOSITOENDERECO(IDDEPOSITOENDERECO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Unboxes versaoBanco. For example, 1.05 passes the check and adds the constraint, while
		// 1.049 or 1.04 skip it.
		if(versaoBanco > 1.049) {
			try {
				// The (CODIGOBARRAS, IDCLIENTE) pair must be unique across rows; the ALTER fails
				// and is printed if existing rows already repeat a pair.
				stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD CONSTRAINT AK_DEPOSITOENDERECO_02 UNIQUE (CODIGOBARRAS, IDCLIENTE) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
		
}
