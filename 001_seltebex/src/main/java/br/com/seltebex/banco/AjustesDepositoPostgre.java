/*
 * Retypes a fixed set of columns that hold DEPOSITO identifiers as VARCHAR(36), both in DEPOSITO
 * and in the tables that point to it, then puts back the keys and constraints that the retyping
 * removes. All the work happens in the constructor, which opens one auto-committing connection and
 * passes a single Statement through a fixed sequence of steps, each building a JDBC batch and
 * running it. The order matters: foreign keys into DEPOSITO are dropped first, the child columns
 * are rebuilt, DEPOSITO's own key column is rebuilt last, and only then are the foreign, primary
 * and unique keys added again, some only above a given schema version. Each step prints and
 * swallows its own SQL errors, so a failing statement does not stop later steps.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Holds no state: constructing an instance performs the whole adjustment, and every other member
 * is private.
 */
public class AjustesDepositoPostgre {

	/**
	 * Nothing is returned or thrown, and failures surface only as printed stack traces, so a
	 * caller cannot tell a full run from a partial one. The first four arguments are only
	 * forwarded to ConexaoUtil, and versaoBanco is read only by the last step.
	 */
	public AjustesDepositoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo, Double versaoBanco) {

		// try-with-resources closes the connection when the steps end or fail. An error while
		// opening or closing it lands in the outer catches.
		try(Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			// With auto-commit on, each step's changes are committed as they run, so a later
			// failure does not roll back earlier steps.
			conexao.setAutoCommit(true);
			
			// This one Statement is shared by every step, each adding its SQL and running it with
			// executeBatch.
			try(Statement stmt = conexao.createStatement()){
			
				// The two short-named foreign keys created by the first two steps are the names
				// ajuste18 and ajuste19 later drop, so these steps must come first.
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
				this.ajuste11(stmt);
				this.ajuste12(stmt);
				this.ajuste13(stmt);
				this.ajuste14(stmt);
				this.ajuste15(stmt);
				this.ajuste16(stmt);
				this.ajuste17(stmt);
				this.ajuste18(stmt);
				this.ajuste19(stmt);
				// ajuste20 drops DEPOSITO.IDDEPOSITO itself, so it must follow the steps that drop
				// every foreign key referencing that column; PostgreSQL refuses to drop a
				// referenced column without CASCADE.
				this.ajuste20(stmt);
				// All keys are recreated last, once every column involved has its new type.
				this.ajuste21(stmt, versaoBanco);
	
			}catch (Exception e) {
				// Reached when creating the Statement fails or an exception escapes a step, such
				// as a null versaoBanco being unboxed in ajuste21; the remaining steps are
				// skipped.
				e.printStackTrace();
			}
		}catch (RuntimeException re) {
			re.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	
	/**
	 * Renames the foreign key from MOVIMENTOENTRADA.IDDEPOSITOORIGEM to DEPOSITO by dropping it
	 * and adding it again as FK_MOVIENT_DEP_ORI.
	 */
	private void ajuste01(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP CONSTRAINT FK_MOVIMENTOENTRADA_DEPOSITO_ORIGEM ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD CONSTRAINT FK_MOVIENT_DEP_ORI FOREIGN KEY (IDDEPOSITOORIGEM) REFERENCES DEPOSITO(IDDEPOSITO) ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rename for IDDEPOSITOTRANSPORTE, giving FK_MOVIENT_DEP_TRANSP.
	 */
	private void ajuste02(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP CONSTRAINT FK_MOVIMENTOENTRADA_DEPOSITO_TRANSPORTE ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD CONSTRAINT FK_MOVIENT_DEP_TRANSP FOREIGN KEY (IDDEPOSITOTRANSPORTE) REFERENCES DEPOSITO(IDDEPOSITO) ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds DEPOSITO.IDUSUARIOCRIADOR as VARCHAR(36) by passing the values through a temporary
	 * IDUSUARIOCRIADOR2: add the temporary column, copy, drop the original, re-add it, copy back,
	 * drop the temporary column. For example, a row holding 'abc' ends with IDUSUARIOCRIADOR =
	 * 'abc'. A value longer than 36 characters makes the first UPDATE fail before the original
	 * column is dropped.
	 */
	private void ajuste03(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
		stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDUSUARIOCRIADOR ");
		// The re-added column goes to the end of the column list and carries no default, NOT NULL
		// or index from the original.
		stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
		stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDUSUARIOCRIADOR2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rebuild for IDUSUARIOATUALIZADOR.
	 */
	private void ajuste04(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
		stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDUSUARIOATUALIZADOR ");
		stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
		stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rebuild for IDCLIENTE. In PostgreSQL, dropping it also drops the unique keys that
	 * include it; ajuste21 adds AK_DEPOSITO_01, 02 and 03 back.
	 */
	private void ajuste05(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITO SET IDCLIENTE2 = IDCLIENTE ");
		stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDCLIENTE ");
		stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDCLIENTE VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITO SET IDCLIENTE = IDCLIENTE2 ");
		stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDCLIENTE2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same rebuild for DEPOSITOESTRUTURA.IDDEPOSITO, preceded by dropping its foreign key into
	 * DEPOSITO, which ajuste21 recreates. The steps through ajuste17 repeat this pattern for other
	 * child tables.
	 */
	private void ajuste06(Statement stmt) {
		try {
		// Dropping this key by name releases the reference to DEPOSITO.IDDEPOSITO that would
		// otherwise block ajuste20.
		stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP CONSTRAINT FK_DEPOSITOESTRUTURA_DEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITOESTRUTURA SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for DEPOSITOENDERECO.
	 */
	private void ajuste07(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP CONSTRAINT FK_DEPOSITOENDERECO_DEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITOENDERECO SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE DEPOSITOENDERECO DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for MOVIMENTOENTRADA.IDDEPOSITO. The table's other two references to DEPOSITO
	 * are rebuilt in ajuste18 and ajuste19.
	 */
	private void ajuste08(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP CONSTRAINT FK_MOVIMENTOENTRADA_DEPOSITO ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE MOVIMENTOENTRADA SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE MOVIMENTOENTRADA SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for MOVIMENTOSAIDA.
	 */
	private void ajuste09(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA DROP CONSTRAINT FK_MOVIMENTOSAIDA_DEPOSITO ");
		stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE MOVIMENTOSAIDA SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE MOVIMENTOSAIDA SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for INVENTARIO.
	 */
	private void ajuste10(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE INVENTARIO DROP CONSTRAINT FK_INVENTARIO_DEPOSITO ");
		stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE INVENTARIO SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE INVENTARIO ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE INVENTARIO SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE INVENTARIO DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same pattern for SOLICITACAOPRODUTO.
	 */
	private void ajuste11(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO DROP CONSTRAINT FK_SOLICITACAOPRODUTO_DEPOSITO ");
		stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE SOLICITACAOPRODUTO SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE SOLICITACAOPRODUTO SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for ENDERECOPRODUTO.
	 */
	private void ajuste12(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP CONSTRAINT FK_ENDERECOPRODUTO_DEPOSITO ");
		stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE ENDERECOPRODUTO SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE ENDERECOPRODUTO DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs for any versaoBanco, although ajuste21 adds this key back only when versaoBanco exceeds
	 * 1.379.
	 */
	private void ajuste13(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP CONSTRAINT FK_INVENTARIOPRODUTO_DEPOSITO ");
		stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE INVENTARIOPRODUTO SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for DEPOSITOPAPEL.
	 */
	private void ajuste14(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP CONSTRAINT FK_DEPOSITOPAPEL_DEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITOPAPEL SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE DEPOSITOPAPEL DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for DEPOSITOUSUARIO.
	 */
	private void ajuste15(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP CONSTRAINT FK_DEPOSITOUSUARIO_DEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITOUSUARIO SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for MENSAGEMSISTEMA.
	 */
	private void ajuste16(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP CONSTRAINT FK_MENSAGEMSISTEMA_DEPOSITO ");
		stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE MENSAGEMSISTEMA SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same pattern for ESTOQUEDEPOSITO.
	 */
	private void ajuste17(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP CONSTRAINT FK_ESTOQUEDEPOSITO_DEPOSITO ");
		stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDDEPOSITO2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds IDDEPOSITOORIGEM, dropping the key under the short name ajuste01 gave it. ajuste21
	 * adds it back only when versaoBanco exceeds 1.076.
	 */
	private void ajuste18(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP CONSTRAINT FK_MOVIENT_DEP_ORI ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD COLUMN IDDEPOSITOORIGEM2 VARCHAR(36) ");
		stmt.addBatch("UPDATE MOVIMENTOENTRADA SET IDDEPOSITOORIGEM2 = IDDEPOSITOORIGEM ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP COLUMN IDDEPOSITOORIGEM ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD COLUMN IDDEPOSITOORIGEM VARCHAR(36) ");
		stmt.addBatch("UPDATE MOVIMENTOENTRADA SET IDDEPOSITOORIGEM = IDDEPOSITOORIGEM2 ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP COLUMN IDDEPOSITOORIGEM2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same for IDDEPOSITOTRANSPORTE. ajuste21 adds its key back only when versaoBanco exceeds
	 * 1.414.
	 */
	private void ajuste19(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP CONSTRAINT FK_MOVIENT_DEP_TRANSP ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD COLUMN IDDEPOSITOTRANSPORTE2 VARCHAR(36) ");
		stmt.addBatch("UPDATE MOVIMENTOENTRADA SET IDDEPOSITOTRANSPORTE2 = IDDEPOSITOTRANSPORTE ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP COLUMN IDDEPOSITOTRANSPORTE ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD COLUMN IDDEPOSITOTRANSPORTE VARCHAR(36) ");
		stmt.addBatch("UPDATE MOVIMENTOENTRADA SET IDDEPOSITOTRANSPORTE = IDDEPOSITOTRANSPORTE2 ");
		stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP COLUMN IDDEPOSITOTRANSPORTE2 ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilds DEPOSITO's own key column, after every foreign key pointing at it has been dropped.
	 */
	private void ajuste20(Statement stmt) {
		try {
		stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDDEPOSITO2 VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITO SET IDDEPOSITO2 = IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDDEPOSITO ");
		stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDDEPOSITO VARCHAR(36) ");
		stmt.addBatch("UPDATE DEPOSITO SET IDDEPOSITO = IDDEPOSITO2 ");
		stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDDEPOSITO2 ");
		// In PostgreSQL, dropping IDDEPOSITO also dropped its primary key, so PK_DEPOSITO is
		// declared again. The foreign keys added in ajuste21 need it, since a referenced column
		// must carry a primary or unique key. Duplicate or null IDDEPOSITO values make this
		// statement fail.
		stmt.addBatch("ALTER TABLE DEPOSITO ADD CONSTRAINT PK_DEPOSITO PRIMARY KEY (IDDEPOSITO) ");
		stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Each key gets its own try and batch, so one that cannot be created, for instance because it
	 * already exists, does not block the rest. Checks on versaoBanco are strict: with 1.3, the
	 * 1.076, 1.214 and 1.237 checks pass, but the 1.379 and 1.414 checks fail, so the
	 * INVENTARIOPRODUTO and transport keys are skipped. A value of exactly 1.379 also skips its
	 * key.
	 */
	private void ajuste21(Statement stmt, Double versaoBanco) {
		
		try {
			stmt.addBatch("ALTER TABLE DEPOSITOESTRUTURA ADD CONSTRAINT FK_DEPOSITOESTRUTURA_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE DEPOSITOENDERECO ADD CONSTRAINT FK_DEPOSITOENDERECO_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD CONSTRAINT FK_MOVIMENTOENTRADA_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA ADD CONSTRAINT FK_MOVIMENTOSAIDA_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE INVENTARIO ADD CONSTRAINT FK_INVENTARIO_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE SOLICITACAOPRODUTO ADD CONSTRAINT FK_SOLICITACAOPRODUTO_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE ENDERECOPRODUTO ADD CONSTRAINT FK_ENDERECOPRODUTO_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// A null versaoBanco throws NullPointerException when unboxed here, outside any try. The
		// seven keys above are already added, every key below is skipped, and the constructor
		// prints the exception.
		if(versaoBanco>1.379) {
			try {
				stmt.addBatch("ALTER TABLE INVENTARIOPRODUTO ADD CONSTRAINT FK_INVENTARIOPRODUTO_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
				stmt.executeBatch();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			stmt.addBatch("ALTER TABLE DEPOSITOPAPEL ADD CONSTRAINT FK_DEPOSITOPAPEL_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE DEPOSITOUSUARIO ADD CONSTRAINT FK_DEPOSITOUSUARIO_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE MENSAGEMSISTEMA ADD CONSTRAINT FK_MENSAGEMSISTEMA_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD CONSTRAINT FK_ESTOQUEDEPOSITO_DEPOSITO FOREIGN KEY (IDDEPOSITO) REFERENCES DEPOSITO(IDDEPOSITO) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Lowest threshold of the five checks.
		if(versaoBanco>1.076) {
			try {
				stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD CONSTRAINT FK_MOVIENT_DEP_ORI FOREIGN KEY (IDDEPOSITOORIGEM) REFERENCES DEPOSITO(IDDEPOSITO) ");
				stmt.executeBatch();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Highest threshold of the five checks.
		if(versaoBanco>1.414) {
			try {
				stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD CONSTRAINT FK_MOVIENT_DEP_TRANSP FOREIGN KEY (IDDEPOSITOTRANSPORTE) REFERENCES DEPOSITO(IDDEPOSITO) ");
				stmt.executeBatch();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Attempted for any version; duplicate (NOME, VIRTUAL, IDCLIENTE) rows make it fail, and
		// the error is only printed.
		try {
			stmt.addBatch("ALTER TABLE DEPOSITO ADD CONSTRAINT AK_DEPOSITO_01 UNIQUE (NOME, VIRTUAL, IDCLIENTE) ");
			stmt.executeBatch();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// CODIGO must be unique within each IDCLIENTE, only when versaoBanco exceeds 1.214.
		if(versaoBanco>1.214) {
			try {
				stmt.addBatch("ALTER TABLE DEPOSITO ADD CONSTRAINT AK_DEPOSITO_02 UNIQUE (CODIGO, IDCLIENTE) ");
				stmt.executeBatch();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		// The same rule for SIGLA, only when versaoBanco exceeds 1.237.
		if(versaoBanco>1.237) {
			try {
				stmt.addBatch("ALTER TABLE DEPOSITO ADD CONSTRAINT AK_DEPOSITO_03 UNIQUE (SIGLA, IDCLIENTE) ");
				stmt.executeBatch();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
