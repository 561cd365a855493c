/*
 * Converts the IDREGISTRORECEPCAO columns of REGISTRORECEPCAO and of the tables that reference it,
 * plus REGISTRORECEPCAO.IDCLIENTE, to VARCHAR(36) while keeping their values, and then rebuilds
 * the foreign keys between them. All work happens inside the constructor. It opens one connection
 * and one Statement and passes that Statement through the numbered steps in a fixed order. Steps
 * 1–12 re-create foreign keys under shorter names, 13–29 drop each foreign key and rebuild the
 * referencing column, 30–31 rebuild two more columns, and 32 rebuilds the referenced column and
 * its primary key. Step 33 re-adds foreign keys gated by versaoBanco, and step 34 rebuilds
 * IDCLIENTE.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

/**
 * Has no fields and no method callable from outside; constructing an instance is the whole
 * operation, and the instance is of no further use afterwards.
 */
public class AjustesRegistroRecepcaoPostgre {

	/**
	 * Runs the whole migration synchronously and never throws an Exception: every one is printed
	 * to standard error, so a caller cannot tell success from failure. usuarioBd, senhaBd, urlBd
	 * and bdTipo are only passed on to ConexaoUtil, and versaoBanco only reaches ajuste33.
	 */
	public AjustesRegistroRecepcaoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo, Double versaoBanco) {

		// try-with-resources closes the Statement and then this connection when the steps finish
		// or fail.
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo);) {
			// With auto-commit on, statements become permanent as they complete, and nothing here
			// calls commit or rollback. Changes made by earlier steps therefore remain when a
			// later step fails.
			conexao.setAutoCommit(true);
			// One Statement is shared by all steps: each step queues commands with addBatch and
			// sends them with executeBatch. A normal return from executeBatch empties the batch,
			// so the next step starts with an empty batch.
			try (Statement stmt = conexao.createStatement();) {

					// The order matters. The foreign keys must be gone (ajuste13–ajuste29) before
					// ajuste32 drops the column they reference, and the primary key that ajuste32
					// restores must exist before ajuste33 adds foreign keys pointing at it.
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
					ajuste19(stmt);
					ajuste20(stmt);
					ajuste21(stmt);
					ajuste22(stmt);
					ajuste23(stmt);
					ajuste24(stmt);
					ajuste25(stmt);
					ajuste26(stmt);
					ajuste27(stmt);
					ajuste28(stmt);
					ajuste29(stmt);
					ajuste30(stmt);
					ajuste31(stmt);
					ajuste32(stmt);
					// A null versaoBanco fails unboxing at ajuste33's first comparison, which is
					// outside its try blocks. That exception lands in the catch below, so ajuste34
					// is skipped.
					ajuste33(stmt, versaoBanco);
					// Runs last and touches no foreign key; it rebuilds IDCLIENTE with the same
					// column swap used for the IDREGISTRORECEPCAO columns.
					ajuste34(stmt);

			} catch (Exception e) {
				// Reached when createStatement fails or an unchecked exception escapes a step; the
				// remaining steps then do not run.
				e.printStackTrace();
			}
		} catch (RuntimeException re) {
			// Covers failures to open, configure or close the connection. Both catches only print,
			// so the two branches behave the same.
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Drops the CLASSIFICACAOPRODUTO foreign key to REGISTRORECEPCAO and adds it back as
	 * FK_CLASSIFPROD_REGREC; ajuste02–ajuste12 do the same for eleven other tables. Both commands
	 * travel in one executeBatch call. Nothing in this class re-creates the old long name, so on a
	 * rerun the drop fails and only a stack trace is printed.
	 */
	private void ajuste01(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP CONSTRAINT FK_CLASSIFICACAOPRODUTO_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD CONSTRAINT FK_CLASSIFPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			// Any failure, including a BatchUpdateException, is only printed, and the constructor
			// moves on to the next step.
			e.printStackTrace();
		}
	}
	
	/**
	 * Re-creates the TCE_OBJETODESPESA key as FK_TCE_OBJDESP_REGREC, the name ajuste19 drops and
	 * ajuste33 re-adds when versaoBanco is above 1.164.
	 */
	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE TCE_OBJETODESPESA DROP CONSTRAINT FK_TCE_OBJETODESPESA_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE TCE_OBJETODESPESA ADD CONSTRAINT FK_TCE_OBJDESP_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * New name FK_DERIVCOMP_REGREC for DERIVACAOCOMPONENTE; ajuste20 drops it again, and ajuste33
	 * restores it above version 1.17.
	 */
	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP CONSTRAINT FK_DERIVACAOCOMPONENTE_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD CONSTRAINT FK_DERIVCOMP_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * OCORRENCIAPRODUTO gets FK_OCORPROD_REGREC, which ajuste21 drops and ajuste33 re-adds above
	 * 1.173.
	 */
	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE OCORRENCIAPRODUTO DROP CONSTRAINT FK_OCORRENCIAPRODUTO_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE OCORRENCIAPRODUTO ADD CONSTRAINT FK_OCORPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * CENTROCUSTO gets FK_CENTCUST_REGREC, which ajuste22 drops and ajuste33 re-adds above 1.179.
	 */
	private void ajuste05(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE CENTROCUSTO DROP CONSTRAINT FK_CENTROCUSTO_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE CENTROCUSTO ADD CONSTRAINT FK_CENTCUST_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * TIPOMOVIMENTACAO gets FK_TPMOVI_REGREC, which ajuste23 drops and ajuste33 re-adds above
	 * 1.185.
	 */
	private void ajuste06(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE TIPOMOVIMENTACAO DROP CONSTRAINT FK_TIPOMOVIMENTACAO_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE TIPOMOVIMENTACAO ADD CONSTRAINT FK_TPMOVI_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * PRODUTOOCORRENCIA gets FK_PRODOCOR_REGREC, which ajuste24 drops and ajuste33 re-adds above
	 * 1.218.
	 */
	private void ajuste07(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA DROP CONSTRAINT FK_PRODUTOOCORRENCIA_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA ADD CONSTRAINT FK_PRODOCOR_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * MULTIPLICADORPRODUTO gets FK_MULTPROD_REGREC, which ajuste25 drops and ajuste33 re-adds
	 * above 1.22.
	 */
	private void ajuste08(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO DROP CONSTRAINT FK_MULTIPLICADORPRODUTO_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD CONSTRAINT FK_MULTPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * MOVIMENTOENTRADA gets FK_MOVIENTA_REGREC, which ajuste26 drops and ajuste33 re-adds above
	 * 1.222.
	 */
	private void ajuste09(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP CONSTRAINT FK_MOVIMENTOENTRADA_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD CONSTRAINT FK_MOVIENTA_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * ENTRADAPRODUTO gets FK_ENTPROD_REGREC, which ajuste27 drops and ajuste33 re-adds above
	 * 1.224.
	 */
	private void ajuste10(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP CONSTRAINT FK_ENTRADAPRODUTO_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD CONSTRAINT FK_ENTPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * MOVIMENTOSAIDA gets FK_MOVISAI_REGREC, which ajuste28 drops and ajuste33 re-adds above
	 * 1.226.
	 */
	private void ajuste11(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA DROP CONSTRAINT FK_MOVIMENTOSAIDA_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA ADD CONSTRAINT FK_MOVISAI_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * SAIDAPRODUTO gets FK_SAIPROD_REGREC, the last of the renamed keys; ajuste29 drops it, and
	 * ajuste33 re-adds it above 1.228.
	 */
	private void ajuste12(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO DROP CONSTRAINT FK_SAIDAPRODUTO_REGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO ADD CONSTRAINT FK_SAIPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes UNIDADE.IDREGISTRORECEPCAO to VARCHAR(36) while keeping its values;
	 * ajuste14–ajuste31 repeat this swap on other tables. The dropped foreign key keeps its long
	 * name and comes back in ajuste33 only when versaoBanco is above 1.153.
	 */
	private void ajuste13(Statement stmt) {
		try {
			// Dropped by name so that no UNIDADE foreign key still depends on
			// REGISTRORECEPCAO.IDREGISTRORECEPCAO when ajuste32 drops that column.
			stmt.addBatch("ALTER TABLE UNIDADE DROP CONSTRAINT FK_UNIDADE_REGISTRORECEPCAO ");
			
			// Temporary holder for the values while the original column is dropped and re-added.
			stmt.addBatch("ALTER TABLE UNIDADE ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			// Each value is converted to the column's text type on assignment; a value longer than
			// 36 characters makes this UPDATE raise an error.
			stmt.addBatch("UPDATE UNIDADE SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			// Dropping the column also discards any index or constraint still defined on it.
			stmt.addBatch("ALTER TABLE UNIDADE DROP COLUMN IDREGISTRORECEPCAO ");
			// Re-added with the new type: it starts null in every row and now sits at the end of
			// the table's column order.
			stmt.addBatch("ALTER TABLE UNIDADE ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			// Copies the saved values back; for example, a row whose old value was 42 now holds
			// the string '42'.
			stmt.addBatch("UPDATE UNIDADE SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			// Removing the helper leaves a single IDREGISTRORECEPCAO column of type VARCHAR(36)
			// holding the same values.
			stmt.addBatch("ALTER TABLE UNIDADE DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same swap for PESSOA; its long-named foreign key returns in ajuste33 only above version
	 * 1.188.
	 */
	private void ajuste14(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PESSOA DROP CONSTRAINT FK_PESSOA_REGISTRORECEPCAO ");
			
			stmt.addBatch("ALTER TABLE PESSOA ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PESSOA SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE PESSOA DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE PESSOA ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE PESSOA SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE PESSOA DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same swap for FORNECEDOR; its foreign key returns in ajuste33 only above 1.194.
	 */
	private void ajuste15(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE FORNECEDOR DROP CONSTRAINT FK_FORNECEDOR_REGISTRORECEPCAO ");
			
			stmt.addBatch("ALTER TABLE FORNECEDOR ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE FORNECEDOR SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE FORNECEDOR DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE FORNECEDOR ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE FORNECEDOR SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE FORNECEDOR DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same swap for PRODUTO; its foreign key returns only above 1.2, so a database at exactly 1.2
	 * does not get it back.
	 */
	private void ajuste16(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTO DROP CONSTRAINT FK_PRODUTO_REGISTRORECEPCAO ");
			
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE PRODUTO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE PRODUTO DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same swap for DEPOSITO; its foreign key returns in ajuste33 only above 1.216.
	 */
	private void ajuste17(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DEPOSITO DROP CONSTRAINT FK_DEPOSITO_REGISTRORECEPCAO ");
			
			stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE DEPOSITO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE DEPOSITO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE DEPOSITO DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops the key that ajuste01 named FK_CLASSIFPROD_REGREC, so this step must run after
	 * ajuste01; the column swap then follows as in ajuste13.
	 */
	private void ajuste18(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP CONSTRAINT FK_CLASSIFPROD_REGREC ");
			
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE CLASSIFICACAOPRODUTO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO DROP COLUMN IDREGISTRORECEPCAO2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_TCE_OBJDESP_REGREC from ajuste02 and swaps the TCE_OBJETODESPESA column.
	 */
	private void ajuste19(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE TCE_OBJETODESPESA DROP CONSTRAINT FK_TCE_OBJDESP_REGREC ");
			
			stmt.addBatch("ALTER TABLE TCE_OBJETODESPESA ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE TCE_OBJETODESPESA SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE TCE_OBJETODESPESA DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE TCE_OBJETODESPESA ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE TCE_OBJETODESPESA SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE TCE_OBJETODESPESA DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_DERIVCOMP_REGREC from ajuste03 and swaps the DERIVACAOCOMPONENTE column.
	 */
	private void ajuste20(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP CONSTRAINT FK_DERIVCOMP_REGREC ");
			
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE DERIVACAOCOMPONENTE SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_OCORPROD_REGREC from ajuste04 and swaps the OCORRENCIAPRODUTO column.
	 */
	private void ajuste21(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE OCORRENCIAPRODUTO DROP CONSTRAINT FK_OCORPROD_REGREC ");
			
			stmt.addBatch("ALTER TABLE OCORRENCIAPRODUTO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE OCORRENCIAPRODUTO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE OCORRENCIAPRODUTO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE OCORRENCIAPRODUTO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE OCORRENCIAPRODUTO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE OCORRENCIAPRODUTO DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_CENTCUST_REGREC from ajuste05 and swaps the CENTROCUSTO column.
	 */
	private void ajuste22(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE CENTROCUSTO DROP CONSTRAINT FK_CENTCUST_REGREC ");
			
			stmt.addBatch("ALTER TABLE CENTROCUSTO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE CENTROCUSTO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE CENTROCUSTO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTO DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_TPMOVI_REGREC from ajuste06 and swaps the TIPOMOVIMENTACAO column.
	 */
	private void ajuste23(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE TIPOMOVIMENTACAO DROP CONSTRAINT FK_TPMOVI_REGREC ");
			
			stmt.addBatch("ALTER TABLE TIPOMOVIMENTACAO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE TIPOMOVIMENTACAO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE TIPOMOVIMENTACAO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE TIPOMOVIMENTACAO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE TIPOMOVIMENTACAO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE TIPOMOVIMENTACAO DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_PRODOCOR_REGREC from ajuste07 and swaps the PRODUTOOCORRENCIA column.
	 */
	private void ajuste24(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA DROP CONSTRAINT FK_PRODOCOR_REGREC ");
			
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOOCORRENCIA SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOOCORRENCIA SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_MULTPROD_REGREC from ajuste08 and swaps the MULTIPLICADORPRODUTO column.
	 */
	private void ajuste25(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO DROP CONSTRAINT FK_MULTPROD_REGREC ");
			
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MULTIPLICADORPRODUTO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE MULTIPLICADORPRODUTO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_MOVIENTA_REGREC from ajuste09 and swaps the MOVIMENTOENTRADA column.
	 */
	private void ajuste26(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP CONSTRAINT FK_MOVIENTA_REGREC ");
			
			stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MOVIMENTOENTRADA SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE MOVIMENTOENTRADA SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_ENTPROD_REGREC from ajuste10 and swaps the ENTRADAPRODUTO column.
	 */
	private void ajuste27(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP CONSTRAINT FK_ENTPROD_REGREC ");
			
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE ENTRADAPRODUTO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE ENTRADAPRODUTO DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_MOVISAI_REGREC from ajuste11 and swaps the MOVIMENTOSAIDA column.
	 */
	private void ajuste28(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA DROP CONSTRAINT FK_MOVISAI_REGREC ");
			
			stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE MOVIMENTOSAIDA SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE MOVIMENTOSAIDA SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Drops FK_SAIPROD_REGREC from ajuste12 and swaps the SAIDAPRODUTO column. This is the last
	 * step that drops a foreign key before ajuste32.
	 */
	private void ajuste29(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO DROP CONSTRAINT FK_SAIPROD_REGREC ");
			
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE SAIDAPRODUTO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE SAIDAPRODUTO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE SAIDAPRODUTO DROP COLUMN IDREGISTRORECEPCAO2 ");
			
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Column swap for SOLICITACAO with no constraint dropped first; ajuste33 adds
	 * FK_SOLICITACAO_REGREC for it whatever the version.
	 */
	private void ajuste30(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE SOLICITACAO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE SOLICITACAO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE SOLICITACAO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE SOLICITACAO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE SOLICITACAO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE SOLICITACAO DROP COLUMN IDREGISTRORECEPCAO2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Column swap for PRODUTOSOLICITACAO with no constraint dropped first; ajuste33 adds
	 * FK_PRODSOL_REGREC for it whatever the version.
	 */
	private void ajuste31(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOSOLICITACAO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE PRODUTOSOLICITACAO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO DROP COLUMN IDREGISTRORECEPCAO2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Swaps the referenced column itself. Dropping REGISTRORECEPCAO.IDREGISTRORECEPCAO also
	 * removes its primary key. PostgreSQL refuses that drop without CASCADE while another table's
	 * foreign key still depends on the column, which is why this step comes after the constraint
	 * drops.
	 */
	private void ajuste32(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE REGISTRORECEPCAO ADD COLUMN IDREGISTRORECEPCAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE REGISTRORECEPCAO SET IDREGISTRORECEPCAO2 = IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE REGISTRORECEPCAO DROP COLUMN IDREGISTRORECEPCAO ");
			stmt.addBatch("ALTER TABLE REGISTRORECEPCAO ADD COLUMN IDREGISTRORECEPCAO VARCHAR(36) ");
			stmt.addBatch("UPDATE REGISTRORECEPCAO SET IDREGISTRORECEPCAO = IDREGISTRORECEPCAO2 ");
			stmt.addBatch("ALTER TABLE REGISTRORECEPCAO DROP COLUMN IDREGISTRORECEPCAO2 ");

			// Restores the primary key on the new column. The foreign keys in ajuste33 need it,
			// because a referenced column must carry a primary key or unique constraint. Duplicate
			// or null ids make this command fail.
			stmt.addBatch("ALTER TABLE REGISTRORECEPCAO ADD CONSTRAINT PK_REGISTRORECEPCAO PRIMARY KEY (IDREGISTRORECEPCAO) ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// Recria as chaves estrangeiras para REGISTRORECEPCAO conforme a versão do banco
	private void ajuste33(Statement stmt, Double versaoBanco) {
		// Each block adds one foreign key only when versaoBanco is strictly above its threshold.
		// Each block has its own try, so one failed ADD CONSTRAINT does not stop the others. The
		// blocks are not in threshold order. With 1.2, the UNIDADE, PESSOA, FORNECEDOR,
		// CLASSIFICACAOPRODUTO, TCE_OBJETODESPESA, DERIVACAOCOMPONENTE, OCORRENCIAPRODUTO,
		// CENTROCUSTO and TIPOMOVIMENTACAO keys are added, and the other gated ones are skipped.
		if(versaoBanco > 1.153) {
			try {
				stmt.addBatch("ALTER TABLE UNIDADE ADD CONSTRAINT FK_UNIDADE_REGISTRORECEPCAO FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(versaoBanco > 1.188) {
			try {
				stmt.addBatch("ALTER TABLE PESSOA ADD CONSTRAINT FK_PESSOA_REGISTRORECEPCAO FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(versaoBanco > 1.194) {
			try {
				stmt.addBatch("ALTER TABLE FORNECEDOR ADD CONSTRAINT FK_FORNECEDOR_REGISTRORECEPCAO FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// Strict comparison: a version of exactly 1.2 does not get the PRODUTO key.
		if(versaoBanco > 1.2) {
			try {
				stmt.addBatch("ALTER TABLE PRODUTO ADD CONSTRAINT FK_PRODUTO_REGISTRORECEPCAO FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(versaoBanco > 1.216) {
			try {
				stmt.addBatch("ALTER TABLE DEPOSITO ADD CONSTRAINT FK_DEPOSITO_REGISTRORECEPCAO FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		// From here on the keys use the short names chosen in ajuste01–ajuste12.
		if(versaoBanco > 1.158) {
			try {
				stmt.addBatch("ALTER TABLE CLASSIFICACAOPRODUTO ADD CONSTRAINT FK_CLASSIFPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(versaoBanco > 1.164) {
			try {
				stmt.addBatch("ALTER TABLE TCE_OBJETODESPESA ADD CONSTRAINT FK_TCE_OBJDESP_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(versaoBanco > 1.17) {
			try {
				stmt.addBatch("ALTER TABLE DERIVACAOCOMPONENTE ADD CONSTRAINT FK_DERIVCOMP_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(versaoBanco > 1.173) {
			try {
				stmt.addBatch("ALTER TABLE OCORRENCIAPRODUTO ADD CONSTRAINT FK_OCORPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(versaoBanco > 1.179) {
			try {
				stmt.addBatch("ALTER TABLE CENTROCUSTO ADD CONSTRAINT FK_CENTCUST_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(versaoBanco > 1.185) {
			try {
				stmt.addBatch("ALTER TABLE TIPOMOVIMENTACAO ADD CONSTRAINT FK_TPMOVI_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(versaoBanco > 1.218) {
			try {
				stmt.addBatch("ALTER TABLE PRODUTOOCORRENCIA ADD CONSTRAINT FK_PRODOCOR_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(versaoBanco > 1.22) {
			try {
				stmt.addBatch("ALTER TABLE MULTIPLICADORPRODUTO ADD CONSTRAINT FK_MULTPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(versaoBanco > 1.222) {
			try {
				stmt.addBatch("ALTER TABLE MOVIMENTOENTRADA ADD CONSTRAINT FK_MOVIENTA_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(versaoBanco > 1.224) {
			try {
				stmt.addBatch("ALTER TABLE ENTRADAPRODUTO ADD CONSTRAINT FK_ENTPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(versaoBanco > 1.226) {
			try {
				stmt.addBatch("ALTER TABLE MOVIMENTOSAIDA ADD CONSTRAINT FK_MOVISAI_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if(versaoBanco > 1.228) {
			try {
				stmt.addBatch("ALTER TABLE SAIDAPRODUTO ADD CONSTRAINT FK_SAIPROD_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
				stmt.executeBatch();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// No version check: the SOLICITACAO and PRODUTOSOLICITACAO keys are attempted on every
		// run. A failure, such as the constraint already existing on a rerun, is only printed.
		try {
			stmt.addBatch("ALTER TABLE SOLICITACAO ADD CONSTRAINT FK_SOLICITACAO_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			stmt.addBatch("ALTER TABLE PRODUTOSOLICITACAO ADD CONSTRAINT FK_PRODSOL_REGREC FOREIGN KEY (IDREGISTRORECEPCAO) REFERENCES REGISTRORECEPCAO(IDREGISTRORECEPCAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Applies the column swap to REGISTRORECEPCAO.IDCLIENTE, making it VARCHAR(36) with its values
	 * kept. No constraint on IDCLIENTE is dropped or re-added here, and any index or constraint on
	 * it disappears with the column drop.
	 */
	private void ajuste34(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE REGISTRORECEPCAO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE REGISTRORECEPCAO SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE REGISTRORECEPCAO DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE REGISTRORECEPCAO ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE REGISTRORECEPCAO SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE REGISTRORECEPCAO DROP COLUMN IDCLIENTE2 ");

			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
