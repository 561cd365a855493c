/*
 * Converts four FECHAMENTO identifier columns to VARCHAR(36) in PostgreSQL and then makes the
 * combination of month, year and client unique. The constructor opens one JDBC connection and
 * creates one Statement. It then runs ajuste01 through ajuste05 in order on that Statement, and
 * each step executes its own batch. A step that throws prints the error and the following steps
 * still run, so a failed step can leave its column unconverted while later steps go ahead.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesFechamentoPostgre {
    public AjustesFechamentoPostgre(String usuarioBd,String senhaBd,String urlBd,String bdTipo) {
        // ConexaoUtil opens the connection from the caller's credentials, URL and database type.
        // Try-with-resources closes it on every path.
        try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd,senhaBd,urlBd,bdTipo)) {
            conexao.setAutoCommit(true);
            // Every step reuses this Statement, and each one runs executeBatch before returning,
            // so batches from different steps are not mixed.
            try (Statement stmt = conexao.createStatement()){
                ajuste01(stmt);
                ajuste02(stmt);
                ajuste03(stmt);
                ajuste04(stmt);
                ajuste05(stmt);
            }catch (java.lang.Exception e){
            	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
            }
        }catch (java.lang.RuntimeException re ){
        	// Problems opening or closing the connection are printed and swallowed, and the
        	// constructor returns normally.
        	re.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }catch (java.lang.Exception e ){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }        
    }

    /**
     * Converts IDCLIENTE by copying it into IDCLIENTE2, dropping it, adding it back as VARCHAR(36)
     * and copying it back. For example, a row with IDCLIENTE = 7 ends up with the value 7 stored
     * as text in the new column.
     */
    private void ajuste01(Statement stmt){
        try {
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
            stmt.addBatch("UPDATE FECHAMENTO SET IDCLIENTE2 = IDCLIENTE ");
            stmt.addBatch("ALTER TABLE FECHAMENTO DROP COLUMN IDCLIENTE ");
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD COLUMN IDCLIENTE VARCHAR(36) ");
            stmt.addBatch("UPDATE FECHAMENTO SET IDCLIENTE = IDCLIENTE2 ");
            stmt.addBatch("ALTER TABLE FECHAMENTO DROP COLUMN IDCLIENTE2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	// Printed only, so ajuste02 still runs on the same Statement.
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }
    }
    /**
     * Same copy, drop, re-add and copy-back sequence for IDUSUARIOCRIADOR.
     */
    private void ajuste02(Statement stmt){
        try {
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE FECHAMENTO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE FECHAMENTO DROP COLUMN IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE FECHAMENTO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
            stmt.addBatch("ALTER TABLE FECHAMENTO DROP COLUMN IDUSUARIOCRIADOR2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }            
    }
    /**
     * Same sequence for IDUSUARIOATUALIZADOR.
     */
    private void ajuste03(Statement stmt){
        try{
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE FECHAMENTO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE FECHAMENTO DROP COLUMN IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE FECHAMENTO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
            stmt.addBatch("ALTER TABLE FECHAMENTO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }           
    }
    /**
     * Same sequence for the key column IDFECHAMENTO, with the primary key declared again
     * afterwards.
     */
    private void ajuste04(Statement stmt){
        try{
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD COLUMN IDFECHAMENTO2 VARCHAR(36) ");
            stmt.addBatch("UPDATE FECHAMENTO SET IDFECHAMENTO2 = IDFECHAMENTO ");
            stmt.addBatch("ALTER TABLE FECHAMENTO DROP COLUMN IDFECHAMENTO ");
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD COLUMN IDFECHAMENTO VARCHAR(36) ");
            stmt.addBatch("UPDATE FECHAMENTO SET IDFECHAMENTO = IDFECHAMENTO2 ");
            stmt.addBatch("ALTER TABLE FECHAMENTO DROP COLUMN IDFECHAMENTO2 ");
            // The old column's primary key is lost when the column is dropped. This statement adds
            // it back once the values have been copied in, and it fails on null or repeated ids.
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD CONSTRAINT PK_FECHAMENTO PRIMARY KEY (IDFECHAMENTO) ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }            
    }
    /**
     * Must run after ajuste01, because recreating IDCLIENTE removes any constraint that included
     * it. It fails if two rows share the same MES, ANO and IDCLIENTE values.
     */
    private void ajuste05(Statement stmt){
        try{
            stmt.addBatch("ALTER TABLE FECHAMENTO ADD CONSTRAINT AK_PK_FECHAMENTO_01 UNIQUE (MES, ANO, IDCLIENTE) ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }            
    }

}
