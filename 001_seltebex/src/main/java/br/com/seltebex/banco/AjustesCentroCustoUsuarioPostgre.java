/*
 * Rebuilds six columns of the CENTROCUSTOUSUARIO table as VARCHAR(36) while keeping the stored
 * values, using a connection obtained from ConexaoUtil. The constructor does all the work: it
 * opens the connection and a single Statement, then calls six private steps in sequence with that
 * same Statement. Each step adds its SQL to the Statement's batch and executes it, which empties
 * the batch before the next step adds its own. Steps five and six add the primary key and the
 * unique key once the columns they cover have been recreated.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesCentroCustoUsuarioPostgre
{
	/**
	 * Constructing the object is the whole operation; the connection and Statement are closed by
	 * try-with-resources once the six steps return.
	 */
	public AjustesCentroCustoUsuarioPostgre( String usuarioBd, String senhaBd, String urlBd, String bdTipo )
	{
		try( Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc( usuarioBd, senhaBd, urlBd, bdTipo ) )
		{
			// Auto-commit makes each batched statement take effect on its own, and no explicit
			// commit is issued anywhere.
			conexao.setAutoCommit( true );

			// The inner catch covers creating the Statement and the step calls, while the outer
			// catches cover opening or closing the connection.
			try( Statement stmt = conexao.createStatement() )
			{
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
		// Uses a temporary IDCLIENTE2 column: copy the values over, drop IDCLIENTE, add it back as
		// VARCHAR(36), copy the values back, then drop the temporary column.
		try
		{
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDCLIENTE2 ");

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
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDUSUARIOCRIADOR2 ");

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
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDUSUARIOATUALIZADOR2 ");

			stmt.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 IDUSUARIO
	*/
	private void ajuste04(Statement stmt)
	{
		try
		{
			// Same six-statement swap as the other steps, applied to IDUSUARIO, which the unique
			// key in ajuste06 also covers.
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDUSUARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDUSUARIO2 = IDUSUARIO ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDUSUARIO ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDUSUARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDUSUARIO = IDUSUARIO2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDUSUARIO2 ");

			stmt.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 IDCENTROCUSTOUSUARIO
	*/
	private void ajuste05(Statement stmt)
	{
		try
		{
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDCENTROCUSTOUSUARIO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDCENTROCUSTOUSUARIO2 = IDCENTROCUSTOUSUARIO ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDCENTROCUSTOUSUARIO ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD COLUMN IDCENTROCUSTOUSUARIO VARCHAR(36) ");
			stmt.addBatch("UPDATE CENTROCUSTOUSUARIO SET IDCENTROCUSTOUSUARIO = IDCENTROCUSTOUSUARIO2 ");
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO DROP COLUMN IDCENTROCUSTOUSUARIO2 ");

			// Declared on the recreated IDCENTROCUSTOUSUARIO column, after its values have been
			// copied back.
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD CONSTRAINT PK_CENTROCUSTOUSUARIO PRIMARY KEY (IDCENTROCUSTOUSUARIO) ");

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
			// Relies on ajuste01 and ajuste04 having already recreated IDCLIENTE and IDUSUARIO, so
			// the key is built on the final columns.
			stmt.addBatch("ALTER TABLE CENTROCUSTOUSUARIO ADD CONSTRAINT AK_CENTROCUSTOUSUARIO_01 UNIQUE (IDCENTROCUSTO, IDUSUARIO, IDCLIENTE) ");

			stmt.executeBatch();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
}
