/*
 * Converts the identifier columns of CONFIGURACAOMENSAGEMVALIDADE in a PostgreSQL database to
 * VARCHAR(36) and gives its primary key the name PK_CONFIGMENVAL. The constructor opens a
 * connection with the given credentials, creates one Statement and runs five steps on it in order.
 * Each step batches its SQL, executes it and prints its own failure, so later steps still run.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesConfiguracaoMensagemValidadePostgre {

    public AjustesConfiguracaoMensagemValidadePostgre(String usuarioBd,
            String senhaBd,
            String urlBd,
            String bdTipo) {

        try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd,
                senhaBd,
                urlBd,
                bdTipo)) {
            conexao.setAutoCommit(true);

            try (Statement stmt = conexao.createStatement()) {

                // ajuste01 renames the key, but ajuste05 later drops the id column and
                // PK_CONFIGMENVAL with it, then re-adds the key under that same name. The final
                // key therefore depends on ajuste05 completing.
                this.ajuste01(stmt);
                this.ajuste02(stmt);
                this.ajuste03(stmt);
                this.ajuste04(stmt);
                this.ajuste05(stmt);

            } catch (Exception e) {
                // Only errors that escape the steps land here, such as one thrown while creating
                // the Statement.
                e.printStackTrace();
            }

        } catch (RuntimeException re) {
            re.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swaps the key under its old name for PK_CONFIGMENVAL. If the old name is already gone, as on
     * a repeated run, the drop fails and the exception is printed. ajuste05 still adds
     * PK_CONFIGMENVAL afterwards.
     */
    private void ajuste01(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE DROP CONSTRAINT PK_CONFIGURACAOMENSAGEMVALIDADE ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD CONSTRAINT PK_CONFIGMENVAL PRIMARY KEY (IDCONFIGURACAOMENSAGEMVALIDADE) ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds IDCLIENTE as VARCHAR(36): copy to IDCLIENTE2, drop, re-add with the new type, copy
     * back, then drop the copy. The re-added column goes last in the table and loses any
     * constraint or index it had. ajuste03 and ajuste04 repeat this for the two user columns.
     */
    private void ajuste02(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAOMENSAGEMVALIDADE SET IDCLIENTE2 = IDCLIENTE ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE DROP COLUMN IDCLIENTE ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD COLUMN IDCLIENTE VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAOMENSAGEMVALIDADE SET IDCLIENTE = IDCLIENTE2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE DROP COLUMN IDCLIENTE2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ajuste03(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAOMENSAGEMVALIDADE SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE DROP COLUMN IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAOMENSAGEMVALIDADE SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE DROP COLUMN IDUSUARIOCRIADOR2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ajuste04(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAOMENSAGEMVALIDADE SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE DROP COLUMN IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAOMENSAGEMVALIDADE SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE DROP COLUMN IDUSUARIOATUALIZADOR2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id column is rebuilt the same way, and dropping it removes PK_CONFIGMENVAL. The last
     * statement therefore adds the key back, and it fails if the copied ids include nulls or
     * duplicates.
     */
    private void ajuste05(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD COLUMN IDCONFIGURACAOMENSAGEMVALIDADE2 VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAOMENSAGEMVALIDADE SET IDCONFIGURACAOMENSAGEMVALIDADE2 = IDCONFIGURACAOMENSAGEMVALIDADE ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE DROP COLUMN IDCONFIGURACAOMENSAGEMVALIDADE ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD COLUMN IDCONFIGURACAOMENSAGEMVALIDADE VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAOMENSAGEMVALIDADE SET IDCONFIGURACAOMENSAGEMVALIDADE = IDCONFIGURACAOMENSAGEMVALIDADE2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE DROP COLUMN IDCONFIGURACAOMENSAGEMVALIDADE2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAOMENSAGEMVALIDADE ADD CONSTRAINT PK_CONFIGMENVAL PRIMARY KEY (IDCONFIGURACAOMENSAGEMVALIDADE) ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
