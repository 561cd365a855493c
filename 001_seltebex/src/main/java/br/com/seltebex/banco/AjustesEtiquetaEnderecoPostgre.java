/*
 * Converts three identifier columns of ETIQUETAENDERECO to VARCHAR(36) through one PostgreSQL JDBC
 * connection that the constructor opens. A single Statement is handed to ajuste01, ajuste02 and
 * ajuste03 in that order, and each queues and runs its own batch of SQL. The last step also puts
 * the primary key back on the recreated id column. Errors are printed and the remaining steps
 * continue.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesEtiquetaEnderecoPostgre {
    public AjustesEtiquetaEnderecoPostgre(String usuarioBd,String senhaBd,String urlBd,String bdTipo) {
        // ConexaoUtil supplies the connection from the given user, password, URL and database
        // type, and the connection is closed when the try block exits.
        try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd,senhaBd,urlBd,bdTipo)) {
            conexao.setAutoCommit(true);
            // One Statement serves all three steps, so they run one after another and never
            // overlap.
            try (Statement stmt = conexao.createStatement()){
                ajuste01(stmt);
                ajuste02(stmt);
                ajuste03(stmt);
            }catch (java.lang.Exception e){
            	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
            }
        }catch (java.lang.RuntimeException re ){
        	// Exceptions from getting or closing the connection are only printed, so a caller
        	// cannot detect that the adjustment failed.
        	re.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }catch (java.lang.Exception e ){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }        
    }
    /**
     * Moves IDUSUARIOCRIADOR into a temporary column IDUSUARIOCRIADOR2, drops the original, adds
     * it back as VARCHAR(36), copies the values back and drops the temporary column. Copying first
     * is what keeps the data across the drop.
     */
    private void ajuste01(Statement stmt){
        try {
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE ETIQUETAENDERECO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO DROP COLUMN IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE ETIQUETAENDERECO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO DROP COLUMN IDUSUARIOCRIADOR2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	// Printed only, so ajuste02 still runs.
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }            
    }
    /**
     * Same retyping sequence for IDUSUARIOATUALIZADOR.
     */
    private void ajuste02(Statement stmt){
        try{
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE ETIQUETAENDERECO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO DROP COLUMN IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE ETIQUETAENDERECO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }           
    }
    /**
     * Retypes the key column IDETIQUETAENDERECO the same way and then declares it the primary key
     * again.
     */
    private void ajuste03(Statement stmt){
        try{
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO ADD COLUMN IDETIQUETAENDERECO2 VARCHAR(36) ");
            stmt.addBatch("UPDATE ETIQUETAENDERECO SET IDETIQUETAENDERECO2 = IDETIQUETAENDERECO ");
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO DROP COLUMN IDETIQUETAENDERECO ");
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO ADD COLUMN IDETIQUETAENDERECO VARCHAR(36) ");
            stmt.addBatch("UPDATE ETIQUETAENDERECO SET IDETIQUETAENDERECO = IDETIQUETAENDERECO2 ");
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO DROP COLUMN IDETIQUETAENDERECO2 ");
            // Dropping the old column also drops constraints that involve it in PostgreSQL, so the
            // key has to be declared again here. This statement fails if the copied values contain
            // nulls or duplicates.
            stmt.addBatch("ALTER TABLE ETIQUETAENDERECO ADD CONSTRAINT PK_ETIQUETAENDERECO PRIMARY KEY (IDETIQUETAENDERECO) ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }            
    }
}
