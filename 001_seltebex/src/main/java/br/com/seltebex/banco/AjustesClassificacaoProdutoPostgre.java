/*
 * Rebuilds the product-classification id columns and their foreign keys on a PostgreSQL database
 * through a fixed sequence of DDL batches. The constructor opens one connection and one Statement,
 * then runs the adjustment steps in order. Each step queues statements with addBatch and runs them
 * with executeBatch on that shared Statement. Steps 01 to 07 replace foreign keys with
 * shorter-named ones; 08 to 18 recreate id columns as VARCHAR(36) through a temporary twin column,
 * dropping any key on them first; 19 restores the primary key and the foreign keys, the INVENTARIO
 * ones only above version thresholds. Each step catches and prints its own SQL failures, so one
 * failed step does not stop the later ones.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Has no fields and no other entry point; all work happens while the constructor runs, so creating
 * an instance is what applies the adjustments.
 */
public class AjustesClassificacaoProdutoPostgre {
	
	/**
	 * The credentials, URL and database type go straight to ConexaoUtil to open a new JDBC
	 * connection, while versaoBanco is read only by ajuste19. No Exception reaches the caller:
	 * failures are printed and the constructor returns normally.
	 */
	public AjustesClassificacaoProdutoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo, Double versaoBanco) {
		try (Connection conn = new  ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)){
			// No commit is issued anywhere in the class, so the batches' changes are kept only
			// because auto-commit is on.
			conn.setAutoCommit(true);			
			// One Statement serves every step in turn, so the steps run strictly one after
			// another.
			try(Statement stmt = conn.createStatement();){
				// The key renames come first so that ajuste11 to ajuste17 can drop the keys under
				// their new names.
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
				// The keys have to be gone before ajuste18 drops IDCLASSIFICACAOPRODUTO, because
				// PostgreSQL refuses without CASCADE to drop a column that a foreign key depends
				// on.
				this.ajuste11(stmt);
				this.ajuste12(stmt);
				this.ajuste13(stmt);
				this.ajuste14(stmt);
				this.ajuste15(stmt);
				this.ajuste16(stmt);
				this.ajuste17(stmt);
				this.ajuste18(stmt);
				// Runs last because the keys it adds need the columns rebuilt by the earlier
				// steps. A null versaoBanco fails its unboxing comparison, which lands in the
				// catch below after the primary key and PRODUTO keys have already been tried.
				this.ajuste19(stmt, versaoBanco);
			}catch(Exception e) {e.printStackTrace();}	
		}catch(RuntimeException re) {
			re.printStackTrace();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Swaps the self-reference key on the parent column for one named FK_CLASSPROD_CLASSPROD. If
	 * the old constraint is absent, executeBatch throws and the exception is only printed.
	 */
	private void ajuste01(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP CONSTRAINT FK_CLASSIFICACAOPRODUTO_CLASSIFICACAOPRODUTO ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD CONSTRAINT FK_CLASSPROD_CLASSPROD FOREIGN KEY (IDCLASSIFICACAOPRODUTOPAI) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Same drop and re-add as ajuste01, for the PRODUTO group column; ajuste03 and ajuste04 repeat
	 * it for the subgroup and class columns.
	 */
	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PRODUTO_CLASSIFICACAOPRODUTO_GRUPO ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD CONSTRAINT FK_PRODUTO_CLASSPROD_GRUPO FOREIGN KEY (IDCLASSIFICACAOPRODUTOGRUPO) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PRODUTO_CLASSIFICACAOPRODUTO_SUBGRUPO ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD CONSTRAINT FK_PRODUTO_CLASSPROD_SUBGRUPO FOREIGN KEY (IDCLASSIFICACAOPRODUTOSUBGRUPO) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PRODUTO_CLASSIFICACAOPRODUTO_CLASSE ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD CONSTRAINT FK_PRODUTO_CLASSPROD_CLASSE FOREIGN KEY (IDCLASSIFICACAOPRODUTOCLASSE) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Same pattern on INVENTARIO. These new names are the ones ajuste15 to ajuste17 drop and
	 * ajuste19 re-adds only when versaoBanco is above its thresholds.
	 */
	private void ajuste05(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIO DROP CONSTRAINT FK_INVENTARIO_CLASSIFICACAOPRODUTO_GRUPO ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD CONSTRAINT FK_INV_CLASSPROD_GRP FOREIGN KEY (IDCLASSIFICACAOPRODUTOGRUPO) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private void ajuste06(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIO DROP CONSTRAINT FK_INVENTARIO_CLASSIFICACAOPRODUTO_SUBGRUPO ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD CONSTRAINT FK_INV_CLASSPROD_SUBGRP FOREIGN KEY (IDCLASSIFICACAOPRODUTOSUBGRUPO) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private void ajuste07(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIO DROP CONSTRAINT FK_INVENTARIO_CLASSIFICACAOPRODUTO_CLASSE ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD CONSTRAINT FK_INV_CLASSPROD_CLASS FOREIGN KEY (IDCLASSIFICACAOPRODUTOCLASSE) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}		
	}
	
	/**
	 * Rebuilds IDCLIENTE as VARCHAR(36): copy into a twin column, drop the original, add it back
	 * with the new type, copy back, then drop the twin. The order matters, since dropping before
	 * the first copy would lose every value. The recreated column has no default, NOT NULL or
	 * other constraint from the old one, and a value longer than 36 characters makes the copy into
	 * the twin fail.
	 */
	private void ajuste08(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDCLIENTE2 = IDCLIENTE ");		
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDCLIENTE = IDCLIENTE2 ");			
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Same rebuild as ajuste08, applied to IDUSUARIOCRIADOR.
	 */
	private void ajuste09(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");		
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");			
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Same rebuild again, for IDUSUARIOATUALIZADOR.
	 */
	private void ajuste10(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");		
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");			
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * The self-reference key is dropped first because it depends both on the parent column rebuilt
	 * here and on IDCLASSIFICACAOPRODUTO, which ajuste18 rebuilds.
	 */
	private void ajuste11(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP CONSTRAINT FK_CLASSPROD_CLASSPROD ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTOPAI2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDCLASSIFICACAOPRODUTOPAI2 = IDCLASSIFICACAOPRODUTOPAI ");		
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTOPAI ");
			
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTOPAI VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDCLASSIFICACAOPRODUTOPAI = IDCLASSIFICACAOPRODUTOPAI2 ");			
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTOPAI2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Each PRODUTO and INVENTARIO step from here to ajuste17 drops its key before the rebuild. The
	 * keys come back only in ajuste19.
	 */
	private void ajuste12(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PRODUTO_CLASSPROD_GRUPO ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTOGRUPO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCLASSIFICACAOPRODUTOGRUPO2 = IDCLASSIFICACAOPRODUTOGRUPO ");		
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTOGRUPO ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTOGRUPO VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCLASSIFICACAOPRODUTOGRUPO = IDCLASSIFICACAOPRODUTOGRUPO2 ");			
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTOGRUPO2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private void ajuste13(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PRODUTO_CLASSPROD_SUBGRUPO ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTOSUBGRUPO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCLASSIFICACAOPRODUTOSUBGRUPO2 = IDCLASSIFICACAOPRODUTOSUBGRUPO ");		
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTOSUBGRUPO ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTOSUBGRUPO VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCLASSIFICACAOPRODUTOSUBGRUPO = IDCLASSIFICACAOPRODUTOSUBGRUPO2 ");			
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTOSUBGRUPO2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private void ajuste14(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PRODUTO_CLASSPROD_CLASSE ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTOCLASSE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCLASSIFICACAOPRODUTOCLASSE2 = IDCLASSIFICACAOPRODUTOCLASSE ");		
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTOCLASSE ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTOCLASSE VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCLASSIFICACAOPRODUTOCLASSE = IDCLASSIFICACAOPRODUTOCLASSE2 ");			
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTOCLASSE2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * INVENTARIO gets the same rebuild as PRODUTO for the group, subgroup and class columns, after
	 * dropping the keys named in ajuste05 to ajuste07.
	 */
	private void ajuste15(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIO DROP CONSTRAINT FK_INV_CLASSPROD_GRP ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDCLASSIFICACAOPRODUTOGRUPO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDCLASSIFICACAOPRODUTOGRUPO2 = IDCLASSIFICACAOPRODUTOGRUPO ");		
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDCLASSIFICACAOPRODUTOGRUPO ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDCLASSIFICACAOPRODUTOGRUPO VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDCLASSIFICACAOPRODUTOGRUPO = IDCLASSIFICACAOPRODUTOGRUPO2 ");			
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDCLASSIFICACAOPRODUTOGRUPO2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private void ajuste16(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIO DROP CONSTRAINT FK_INV_CLASSPROD_SUBGRP ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDCLASSIFICACAOPRODUTOSUBGRUPO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDCLASSIFICACAOPRODUTOSUBGRUPO2 = IDCLASSIFICACAOPRODUTOSUBGRUPO ");		
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDCLASSIFICACAOPRODUTOSUBGRUPO ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDCLASSIFICACAOPRODUTOSUBGRUPO VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDCLASSIFICACAOPRODUTOSUBGRUPO = IDCLASSIFICACAOPRODUTOSUBGRUPO2 ");			
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDCLASSIFICACAOPRODUTOSUBGRUPO2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	private void ajuste17(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIO DROP CONSTRAINT FK_INV_CLASSPROD_CLASS ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDCLASSIFICACAOPRODUTOCLASSE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDCLASSIFICACAOPRODUTOCLASSE2 = IDCLASSIFICACAOPRODUTOCLASSE ");		
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDCLASSIFICACAOPRODUTOCLASSE ");
			stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDCLASSIFICACAOPRODUTOCLASSE VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIO SET IDCLASSIFICACAOPRODUTOCLASSE = IDCLASSIFICACAOPRODUTOCLASSE2 ");			
			stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDCLASSIFICACAOPRODUTOCLASSE2 ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
	}
	
	/**
	 * Rebuilds the referenced id column itself. Dropping it also removes the primary key on it,
	 * which is why ajuste19 adds PK_CLASSIFICACAOPRODUTO back before any foreign key.
	 */
	private void ajuste18(Statement stmt) {
		try {		
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDCLASSIFICACAOPRODUTO2 = IDCLASSIFICACAOPRODUTO ");		
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTO ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDCLASSIFICACAOPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDCLASSIFICACAOPRODUTO = IDCLASSIFICACAOPRODUTO2 ");			
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDCLASSIFICACAOPRODUTO2 ");
			stmt.executeBatch();	
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each constraint has its own try, so one failure, such as existing rows whose ids break the
	 * key, does not skip the rest.
	 */
	private void ajuste19(Statement stmt, Double versaoBanco){
		try {	
			// Added first because PostgreSQL needs a primary key or unique constraint on the
			// referenced column before any foreign key can point at it.
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD CONSTRAINT PK_CLASSIFICACAOPRODUTO PRIMARY KEY (IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
		
		try {
			// Restores the parent-to-child self-reference dropped in ajuste11. It fails if any row
			// holds a parent id that matches no IDCLASSIFICACAOPRODUTO.
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD CONSTRAINT FK_CLASSPROD_CLASSPROD FOREIGN KEY (IDCLASSIFICACAOPRODUTOPAI) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
		
		try {	
			// Lowercase produto names the same table as PRODUTO, since PostgreSQL folds unquoted
			// identifiers to lower case.
			stmt.addBatch("ALTER TABLE produto ADD CONSTRAINT FK_PRODUTO_CLASSPROD_GRUPO FOREIGN KEY (IDCLASSIFICACAOPRODUTOGRUPO) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();	
		}catch(Exception e) {
			e.printStackTrace();
		}
		try{
			stmt.addBatch("ALTER TABLE produto ADD CONSTRAINT FK_PRODUTO_CLASSPROD_SUBGRUPO FOREIGN KEY (IDCLASSIFICACAOPRODUTOSUBGRUPO) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");		
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}
		try{
			stmt.addBatch("ALTER TABLE produto ADD CONSTRAINT FK_PRODUTO_CLASSPROD_CLASSE FOREIGN KEY (IDCLASSIFICACAOPRODUTOCLASSE) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
			stmt.executeBatch();
		}catch(Exception e) {e.printStackTrace();}

		// Strict comparisons on a Double: with versaoBanco 1.368 the group and subgroup keys are
		// added but not the class key, and exactly 1.365 adds none of the three.
		if (versaoBanco > 1.365) {
			try {	
				stmt.addBatch("ALTER TABLE INVENTARIO ADD CONSTRAINT FK_INV_CLASSPROD_GRP FOREIGN KEY (IDCLASSIFICACAOPRODUTOGRUPO) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
				stmt.executeBatch();
			}catch(Exception e) {e.printStackTrace();}
		}
		
		if (versaoBanco > 1.367) {
			try {
				stmt.addBatch("ALTER TABLE INVENTARIO ADD CONSTRAINT FK_INV_CLASSPROD_SUBGRP FOREIGN KEY (IDCLASSIFICACAOPRODUTOSUBGRUPO) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
				stmt.executeBatch();
			}catch(Exception e) {e.printStackTrace();}
		}
		
		// Only versions above 1.369 get the class key back, so at 1.369 itself INVENTARIO is left
		// without it.
		if (versaoBanco > 1.369) {
			try {
				stmt.addBatch("ALTER TABLE INVENTARIO ADD CONSTRAINT FK_INV_CLASSPROD_CLASS FOREIGN KEY (IDCLASSIFICACAOPRODUTOCLASSE) REFERENCES CLASSIFICACAOPRODUTO(IDCLASSIFICACAOPRODUTO) ");
				stmt.executeBatch();
			}catch(Exception e) {e.printStackTrace();}
		}
	}
	
}
