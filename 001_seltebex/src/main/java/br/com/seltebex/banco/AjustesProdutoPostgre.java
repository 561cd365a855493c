/*
 * Converts the product key and the columns that point to it in PostgreSQL tables to VARCHAR(36),
 * then restores the primary key, foreign keys and unique constraints around them. The constructor
 * does all the work. It opens one JDBC connection, shares one Statement across the ajusteNN steps
 * and calls them in a fixed order. First foreign keys on the child tables are dropped and their
 * columns rebuilt, then PRODUTO.IDPRODUTO is rebuilt and made the primary key, and finally
 * ajuste19 re-creates the constraints. Each step catches and prints its own errors, so one failing
 * step does not stop the ones after it.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesProdutoPostgre {

	/**
	 * Runs the whole migration at construction time and returns nothing; results show only as
	 * printed stack traces. versaoBanco reaches only ajuste19, where it decides which constraints
	 * are created.
	 */
	public AjustesProdutoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo, Double versaoBanco) {
		
		// try-with-resources closes the connection even when a step throws, and connection
		// failures land in the outer catches below.
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo) ) {
			// With auto-commit on and no rollback anywhere, changes made by earlier steps stay in
			// place when a later step fails.
			conexao.setAutoCommit(true);
			// One Statement is reused by every step. Each step fills its batch and runs
			// executeBatch itself, so the steps share no other state.
			try (Statement stmt = conexao.createStatement();) {
				// The order is required: ajuste01 renames the MULTIPLICADORPRODUTO foreign key to
				// FK_MULTPROD_PRODUTO, which is the name ajuste15 later drops. ajuste05 to
				// ajuste15 drop the references to PRODUTO before ajuste18 drops and re-adds
				// PRODUTO.IDPRODUTO.
				ajuste01(stmt);
				ajuste02(stmt);
				ajuste03(stmt);
				ajuste04(stmt);
				ajuste05(stmt);
				ajuste06(stmt);
				ajuste07(stmt);
				ajuste08(stmt);
				ajuste09(stmt);
				ajuste10(stmt);
				ajuste11(stmt);
				ajuste12(stmt);
				ajuste13(stmt);
				ajuste14(stmt);
				ajuste15(stmt);
				ajuste16(stmt);
				ajuste17(stmt);
				ajuste18(stmt);
				// Must come last, because the foreign keys it adds need the PK_PRODUTO primary key
				// that ajuste18 creates on PRODUTO.IDPRODUTO.
				ajuste19(stmt, versaoBanco);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replaces the foreign key from MULTIPLICADORPRODUTO to PRODUTO with the same rule under the
	 * shorter name FK_MULTPROD_PRODUTO. If the old constraint is absent, the DROP fails and the
	 * step only prints the error.
	 */
	private void ajuste01(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO DROP CONSTRAINT FK_MULTIPLICADORPRODUTO_PRODUTO ");
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD CONSTRAINT FK_MULTPROD_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * The six-statement pattern used in this step and later ones rebuilds a column as VARCHAR(36)
	 * while keeping its data. The value is copied to a temporary column, the original is dropped
	 * and re-added with the new type, and the value is copied back. A value longer than 36
	 * characters makes the copy fail.
	 */
	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCLIENTE ");
			// The re-added column is declared with no NOT NULL or default and is placed at the end
			// of the table's columns. Those settings from the old column are not carried over.
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rebuild as ajuste02, applied to PRODUTO.IDUSUARIOCRIADOR.
	 */
	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rebuild as ajuste02, applied to PRODUTO.IDUSUARIOATUALIZADOR.
	 */
	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the column that references PRODUTO in a child table. The foreign key is dropped
	 * first so the column can be dropped and PRODUTO.IDPRODUTO can be rebuilt later. ajuste19
	 * re-creates the key under the same name.
	 */
	private void ajuste05(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA DROP CONSTRAINT FK_PRODUTOOCORRENCIA_PRODUTO ");
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOOCORRENCIA SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOOCORRENCIA SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same drop-foreign-key-and-rebuild pattern as ajuste05, for ENTRADAPRODUTO. The same holds
	 * for SAIDAPRODUTO and SOLICITACAOPRODUTO in the next two steps.
	 */
	private void ajuste06(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP CONSTRAINT FK_ENTRADAPRODUTO_PRODUTO ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void ajuste07(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO DROP CONSTRAINT FK_SAIDAPRODUTO_PRODUTO ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE SAIDAPRODUTO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE SAIDAPRODUTO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void ajuste08(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO DROP CONSTRAINT FK_SOLICITACAOPRODUTO_PRODUTO ");
			stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE SOLICITACAOPRODUTO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE SOLICITACAOPRODUTO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same drop-foreign-key-and-rebuild pattern as ajuste05, for ENDERECOPRODUTO and, in the
	 * following step, INVENTARIOPRODUTO.
	 */
	private void ajuste09(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP CONSTRAINT FK_ENDERECOPRODUTO_PRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void ajuste10(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP CONSTRAINT FK_INVENTARIOPRODUTO_PRODUTO ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void ajuste11(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTOANEXO DROP CONSTRAINT FK_PRODUTOANEXO_PRODUTO ");
			stmt.addBatch("ALTER TABLE PRODUTOANEXO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOANEXO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE PRODUTOANEXO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE PRODUTOANEXO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOANEXO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE PRODUTOANEXO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for MENSAGEMSISTEMA. The matching foreign key in ajuste19 is re-created only
	 * when versaoBanco is above 1.466.
	 */
	private void ajuste12(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP CONSTRAINT FK_MENSAGEMSISTEMA_PRODUTO ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void ajuste13(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP CONSTRAINT FK_ESTOQUEDEPOSITO_PRODUTO ");
			stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	private void ajuste14(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP CONSTRAINT FK_COTAFINANCEIRA_PRODUTO ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE COTAFINANCEIRA SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the foreign key under the name that ajuste01 gave it, so this step depends on ajuste01
	 * having succeeded first.
	 */
	private void ajuste15(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO DROP CONSTRAINT FK_MULTPROD_PRODUTO ");
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MULTIPLICADORPRODUTO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE MULTIPLICADORPRODUTO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds the column without dropping any constraint first. ajuste19 later adds
	 * FK_PRODSOL_PROD for this table.
	 */
	private void ajuste16(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOSOLICITACAO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOSOLICITACAO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rebuild without a constraint drop. No constraint for REGISTROTRANSMISSAO is added
	 * afterwards.
	 */
	private void ajuste17(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE REGISTROTRANSMISSAO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE REGISTROTRANSMISSAO SET IDPRODUTO2 = IDPRODUTO ");
			stmt.addBatch("ALTER TABLE REGISTROTRANSMISSAO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE REGISTROTRANSMISSAO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE REGISTROTRANSMISSAO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE REGISTROTRANSMISSAO DROP COLUMN IDPRODUTO2 ");
			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Rebuilds PRODUTO.IDPRODUTO itself. It must run after ajuste05 to ajuste15 have dropped the
	 * foreign keys that point at this column.
	 */
	private void ajuste18(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDPRODUTO2 = IDPRODUTO ");
			// In PostgreSQL, dropping the column also removes any single-column constraint on it
			// within PRODUTO, which is why the primary key is added again below.
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDPRODUTO ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDPRODUTO = IDPRODUTO2 ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDPRODUTO2 ");			
			// Adding the primary key succeeds only if every IDPRODUTO copied back is non-null and
			// unique.
			stmt.addBatch("ALTER TABLE PRODUTO ADD CONSTRAINT PK_PRODUTO PRIMARY KEY (IDPRODUTO) ");

			stmt.executeBatch();		
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Re-creates the foreign keys dropped earlier and adds unique constraints. Each statement has
	 * its own try, so a failed or already-existing constraint does not block the rest. versaoBanco
	 * gates three of them with strict comparisons. For example, 1.21 passes 1.202 but fails both
	 * 1.21 and 1.466, so only AK_PRODUTO_01 of the gated three is attempted.
	 */
	private void ajuste19(Statement stmt, Double versaoBanco) {
		try {
			// A new foreign key fails if any child row holds an IDPRODUTO missing from PRODUTO.
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA ADD CONSTRAINT FK_PRODUTOOCORRENCIA_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD CONSTRAINT FK_ENTRADAPRODUTO_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO ADD CONSTRAINT FK_SAIDAPRODUTO_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO ADD CONSTRAINT FK_SOLICITACAOPRODUTO_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD CONSTRAINT FK_ENDERECOPRODUTO_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD CONSTRAINT FK_INVENTARIOPRODUTO_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE PRODUTOANEXO ADD CONSTRAINT FK_PRODUTOANEXO_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// A null versaoBanco throws NullPointerException on unboxing here, outside any try. The
		// exception leaves this method, reaches the constructor's inner catch and skips every
		// statement below.
		if (versaoBanco > 1.466) {
			try {
				stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD CONSTRAINT FK_MENSAGEMSISTEMA_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
				stmt.executeBatch();					
			} catch (Exception e){
				e.printStackTrace();
			}
		}
		
		try {
			stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD CONSTRAINT FK_ESTOQUEDEPOSITO_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE COTAFINANCEIRA ADD CONSTRAINT FK_COTAFINANCEIRA_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD CONSTRAINT FK_MULTPROD_PRODUTO FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO ADD CONSTRAINT FK_PRODSOL_PROD FOREIGN KEY (IDPRODUTO) REFERENCES PRODUTO(IDPRODUTO) ");
			stmt.executeBatch();					
		} catch (Exception e){
			e.printStackTrace();
		}		
		
		// Only above 1.202 does PRODUTO get a uniqueness rule on the CODIGO and IDCLIENTE pair.
		// Existing duplicate pairs would make it fail.
		if (versaoBanco > 1.202) {
			try {			
				stmt.addBatch("ALTER TABLE PRODUTO ADD CONSTRAINT AK_PRODUTO_01 UNIQUE (CODIGO, IDCLIENTE) ");
				stmt.executeBatch();	
			} catch (Exception e){
				e.printStackTrace();
			}
		} 
		
		// Not version-gated: any duplicate (QUANTIDADE, DESCRICAO, IDPRODUTO) rows make this
		// constraint fail, and the error is only printed.
		try {			
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD CONSTRAINT AK_MULTIPLICADORPRODUTO_01 UNIQUE (QUANTIDADE, DESCRICAO, IDPRODUTO) ");
			stmt.executeBatch();	
		} catch (Exception e){
			e.printStackTrace();
		}
		
		// Strictly greater, so a versaoBanco of exactly 1.21 skips this constraint.
		if (versaoBanco > 1.21) {
			try {
				stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD CONSTRAINT AK_MULTIPLICADORPRODUTO_02 UNIQUE (CODIGO, IDPRODUTO) ");
				stmt.executeBatch();	
			} catch (Exception e){
				e.printStackTrace();
			}
		} 
		
		// Unique per product, deposit and client in ESTOQUEDEPOSITO. The attempt is made whatever
		// the version.
		try {
			stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD CONSTRAINT AK_ESTOQUEDEPOSITO_01 UNIQUE (IDPRODUTO, IDDEPOSITO, IDCLIENTE) ");								
			stmt.executeBatch();	
		} catch (Exception e){
			e.printStackTrace();
		}
			
		// Unique per deposit, deposit address, product and client in ENDERECOPRODUTO. This is the
		// last step of the migration.
		try {
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD CONSTRAINT AK_ENDERECOPRODUTO_01 UNIQUE (IDDEPOSITO, IDDEPOSITOENDERECO, IDPRODUTO, IDCLIENTE) ");								
			stmt.executeBatch();	
		} catch (Exception e){
			e.printStackTrace();
		}
	
	}
}
