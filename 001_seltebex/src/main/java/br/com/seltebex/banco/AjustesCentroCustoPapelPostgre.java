/*
 * Rebuilds six columns of the CENTROCUSTOPAPEL table as VARCHAR(36) on a database reached through
 * ConexaoUtil, keeping each row's values. All the work runs in the constructor, which opens one
 * connection and one Statement and passes that Statement through six private steps in a fixed
 * order. Each step queues its SQL on the shared Statement and runs it with executeBatch before the
 * next step queues anything. The last two steps add a primary key and a unique key over columns
 * rebuilt by the earlier steps.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesCentroCustoPapelPostgre
{
	/**
	 * Creating an instance applies the changes; the object keeps no state afterwards, and both the
	 * connection and the Statement are closed when the try blocks end.
	 */
	public AjustesCentroCustoPapelPostgre( String usuarioBd, String senhaBd, String urlBd, String bdTipo )
	{
		try( Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc( usuarioBd, senhaBd, urlBd, bdTipo ) )
		{
			// With auto-commit on, each statement is committed as it runs, so no commit call
			// follows the batches.
			conexao.setAutoCommit( true );

			try( Statement stmt = conexao.createStatement() )
			{
				// Each step catches and prints its own exceptions, so a failing step does not stop
				// the ones after it.
				this.ajuste01(stmt);
				this.ajuste02(stmt);
				this.ajuste03(stmt);
				this.ajuste04(stmt);
				this.ajuste05(stmt);
				this.ajuste06(stmt);
			}
			catch ( Exception e )
			{
				e.printStackTrace();
			}
		}
		catch ( RuntimeException re )
		{
				re.printStackTrace();
		}
		catch ( Exception e )
		{
			e.printStackTrace();
		}
	}
	
	/*
	 IDCLIENTE
	*/
	private void ajuste01(Statement stmt)
	{
		// Copies IDCLIENTE into a temporary IDCLIENTE2 column, drops the original, re-adds
		// IDCLIENTE as VARCHAR(36) and copies the values back; a row holding some value ends with
		// that value in the new column.
		try
		{
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDCLIENTE2 ");

			stmt.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 IDUSUARIOCRIADOR
	*/
	private void ajuste02(Statement stmt)
	{
		try
		{
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDUSUARIOCRIADOR2 ");

			stmt.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 IDUSUARIOATUALIZADOR
	*/
	private void ajuste03(Statement stmt)
	{
		try
		{
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDUSUARIOATUALIZADOR2 ");

			stmt.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 IDPAPEL
	*/
	private void ajuste04(Statement stmt)
	{
		try
		{
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDPAPEL2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDPAPEL2 = IDPAPEL ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDPAPEL ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDPAPEL VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDPAPEL = IDPAPEL2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDPAPEL2 ");

			stmt.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 IDCENTROCUSTOPAPEL
	*/
	private void ajuste05(Statement stmt)
	{
		try
		{
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDCENTROCUSTOPAPEL2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDCENTROCUSTOPAPEL2 = IDCENTROCUSTOPAPEL ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDCENTROCUSTOPAPEL ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD COLUMN IDCENTROCUSTOPAPEL VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOPAPEL SET IDCENTROCUSTOPAPEL = IDCENTROCUSTOPAPEL2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL DROP COLUMN IDCENTROCUSTOPAPEL2 ");

			// The key is added only after the copy back, on the recreated IDCENTROCUSTOPAPEL
			// column.
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD CONSTRAINT PK_CENTROCUSTOPAPEL PRIMARY KEY (IDCENTROCUSTOPAPEL) ");

			stmt.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 AK_
	*/
	private void ajuste06(Statement stmt)
	{
		try
		{
			// Runs last because IDPAPEL and IDCLIENTE are dropped and recreated by ajuste04 and
			// ajuste01, and adding the key earlier would tie it to columns that are later removed.
			stmt.addBatch("ALTER TABLE CENTROCUSTOPAPEL ADD CONSTRAINT AK_CENTROCUSTOPAPEL_01 UNIQUE (IDCENTROCUSTO, IDPAPEL, IDCLIENTE) ");

			stmt.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
