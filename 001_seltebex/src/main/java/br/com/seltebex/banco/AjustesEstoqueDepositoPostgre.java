/*
 * Converts four identifier columns of ESTOQUEDEPOSITO to VARCHAR(36) in a PostgreSQL database,
 * with all the work done inside the constructor. It opens one JDBC connection, creates one
 * Statement, and passes that Statement to ajuste01 through ajuste04 in that order. Each step
 * queues its SQL as a batch and runs it. A failing step only prints its exception, and the next
 * step still runs.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesEstoqueDepositoPostgre {
    public AjustesEstoqueDepositoPostgre(String usuarioBd,String senhaBd,String urlBd,String bdTipo) {
        // The connection comes from ConexaoUtil using the four arguments as given, and
        // try-with-resources closes it when the constructor ends.
        try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd,senhaBd,urlBd,bdTipo)) {
            // With auto-commit on, nothing here calls commit, so the statements' results are not
            // kept waiting on a later commit.
            conexao.setAutoCommit(true);
            // This one Statement is shared by every ajuste method, so each method runs its own
            // executeBatch before the next method queues new SQL.
            try (Statement stmt = conexao.createStatement()){
                ajuste01(stmt);
                ajuste02(stmt);
                ajuste03(stmt);
                ajuste04(stmt);
            }catch (java.lang.Exception e){
            	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
            }
        }catch (java.lang.RuntimeException re ){
        	// Failures in opening or closing the connection end up here or in the next catch, and
        	// the constructor still returns normally.
        	re.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }catch (java.lang.Exception e ){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }        
    }

    /**
     * Retypes IDCLIENTE without losing its data. The values are copied into IDCLIENTE2, the
     * original column is dropped and added again as VARCHAR(36), and then the values are copied
     * back. For example, a row holding 'abc' in IDCLIENTE holds 'abc' again at the end, and the
     * temporary column is gone. The recreated column sits at the end of the table.
     */
    private void ajuste01(Statement stmt){
        try {
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
            stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDCLIENTE2 = IDCLIENTE ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDCLIENTE ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDCLIENTE VARCHAR(36) ");
            stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDCLIENTE = IDCLIENTE2 ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDCLIENTE2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	// The exception is only printed, so the constructor carries on with the next
        	// adjustment.
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }
    }
    /**
     * Same copy, drop, re-add and copy-back sequence as ajuste01, applied to IDUSUARIOCRIADOR.
     */
    private void ajuste02(Statement stmt){
        try {
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDUSUARIOCRIADOR2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }            
    }
    /**
     * Same sequence, applied to IDUSUARIOATUALIZADOR.
     */
    private void ajuste03(Statement stmt){
        try{
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }           
    }
    /**
     * Same sequence for the table's key column, followed by a primary key declaration on the new
     * column.
     */
    private void ajuste04(Statement stmt){
        try{
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDESTOQUEDEPOSITO2 VARCHAR(36) ");
            stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDESTOQUEDEPOSITO2 = IDESTOQUEDEPOSITO ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDESTOQUEDEPOSITO ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD COLUMN IDESTOQUEDEPOSITO VARCHAR(36) ");
            stmt.addBatch("UPDATE ESTOQUEDEPOSITO SET IDESTOQUEDEPOSITO = IDESTOQUEDEPOSITO2 ");
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO DROP COLUMN IDESTOQUEDEPOSITO2 ");
            // PostgreSQL drops constraints that involve a dropped column, so the key is declared
            // again. It must come after the copy-back UPDATE, because until then the new column is
            // null in every row. It fails if any IDESTOQUEDEPOSITO value is null or repeated.
            stmt.addBatch("ALTER TABLE ESTOQUEDEPOSITO ADD CONSTRAINT PK_ESTOQUEDEPOSITO PRIMARY KEY (IDESTOQUEDEPOSITO) ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }            
    }
    
}
