/*
 * Converts three FAVORITO identifier columns to VARCHAR(36) in PostgreSQL, then adds a uniqueness
 * rule on user and link. The constructor opens one connection and one Statement and calls ajuste01
 * to ajuste04 in sequence with that Statement. Each step queues its SQL as a batch and executes
 * it, catching and printing its own errors. The order matters, because the unique constraint names
 * IDUSUARIO, which ajuste02 drops and recreates.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesFavoritoPostgre {
    public AjustesFavoritoPostgre(String usuarioBd,String senhaBd,String urlBd,String bdTipo) {
        // The connection is built by ConexaoUtil from the four arguments and closed automatically
        // by try-with-resources.
        try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd,senhaBd,urlBd,bdTipo)) {
            conexao.setAutoCommit(true);
            // The shared Statement carries every step's batch, and each step empties its batch by
            // executing it before the next step starts.
            try (Statement stmt = conexao.createStatement()){
                ajuste01(stmt);
                ajuste02(stmt);
                ajuste03(stmt);
                ajuste04(stmt);
            }catch (java.lang.Exception e){
            	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
            }
        }catch (java.lang.RuntimeException re ){
        	// Only printed, so construction completes even when no SQL ran.
        	re.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }catch (java.lang.Exception e ){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }        
    }

    /**
     * Keeps the IDCLIENTE data through a temporary IDCLIENTE2 while the column is dropped and
     * re-added as VARCHAR(36). Each row ends with its original value in the new column.
     */
    private void ajuste01(Statement stmt){
        try {
            stmt.addBatch("ALTER TABLE FAVORITO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
            stmt.addBatch("UPDATE FAVORITO SET IDCLIENTE2 = IDCLIENTE ");
            stmt.addBatch("ALTER TABLE FAVORITO DROP COLUMN IDCLIENTE ");
            stmt.addBatch("ALTER TABLE FAVORITO ADD COLUMN IDCLIENTE VARCHAR(36) ");
            stmt.addBatch("UPDATE FAVORITO SET IDCLIENTE = IDCLIENTE2 ");
            stmt.addBatch("ALTER TABLE FAVORITO DROP COLUMN IDCLIENTE2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }
    }
    /**
     * Same sequence for IDUSUARIO.
     */
    private void ajuste02(Statement stmt){
        try {
            stmt.addBatch("ALTER TABLE FAVORITO ADD COLUMN IDUSUARIO2 VARCHAR(36) ");
            stmt.addBatch("UPDATE FAVORITO SET IDUSUARIO2 = IDUSUARIO ");
            stmt.addBatch("ALTER TABLE FAVORITO DROP COLUMN IDUSUARIO ");
            stmt.addBatch("ALTER TABLE FAVORITO ADD COLUMN IDUSUARIO VARCHAR(36) ");
            stmt.addBatch("UPDATE FAVORITO SET IDUSUARIO = IDUSUARIO2 ");
            stmt.addBatch("ALTER TABLE FAVORITO DROP COLUMN IDUSUARIO2 ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }            
    }
    /**
     * Same sequence for IDFAVORITO, ending with the primary key declared on the recreated column.
     */
    private void ajuste03(Statement stmt){
        try{
            stmt.addBatch("ALTER TABLE FAVORITO ADD COLUMN IDFAVORITO2 VARCHAR(36) ");
            stmt.addBatch("UPDATE FAVORITO SET IDFAVORITO2 = IDFAVORITO ");
            stmt.addBatch("ALTER TABLE FAVORITO DROP COLUMN IDFAVORITO ");
            stmt.addBatch("ALTER TABLE FAVORITO ADD COLUMN IDFAVORITO VARCHAR(36) ");
            stmt.addBatch("UPDATE FAVORITO SET IDFAVORITO = IDFAVORITO2 ");
            stmt.addBatch("ALTER TABLE FAVORITO DROP COLUMN IDFAVORITO2 ");
            // Runs after the copy-back, so the key column is filled when the constraint is
            // checked. Any null or repeated IDFAVORITO makes it fail.
            stmt.addBatch("ALTER TABLE FAVORITO ADD CONSTRAINT PK_FAVORITO PRIMARY KEY (IDFAVORITO) ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }           
    }
    /**
     * Must follow ajuste02, because PostgreSQL removes a constraint that involves a column when
     * that column is dropped. It fails if two rows share the same IDUSUARIO and LINK pair.
     */
    private void ajuste04(Statement stmt){
        try{
            stmt.addBatch("ALTER TABLE FAVORITO ADD CONSTRAINT AK_FAVORITO_01 UNIQUE (IDUSUARIO, LINK) ");
            stmt.executeBatch();
        }catch(java.lang.Exception e){
        	e.printStackTrace(); //TODO tratar as exceÃ§Ãµes
        }            
    }

}
