/*
 * Converts the key and identifier columns of CONFIGURACAO in a PostgreSQL database to VARCHAR(36),
 * restores its primary key and adds unique constraints. One of those constraints is added only
 * when the database version is above 1.241. The constructor opens a connection and runs six steps
 * in order on one shared Statement. Each step batches its SQL, executes it and prints its own
 * failure, so later steps still run. The version value is read only by the last step.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesConfiguracaoPostgre {

    public AjustesConfiguracaoPostgre(String usuarioBd,
            String senhaBd,
            String urlBd,
            String bdTipo,
            Double versaoBanco) {

        try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd,
                senhaBd,
                urlBd,
                bdTipo)) {
            // With autocommit on, the steps' changes are committed without any explicit commit
            // call.
            conexao.setAutoCommit(true);

            try (Statement stmt = conexao.createStatement()) {

                this.ajuste01(stmt);
                this.ajuste02(stmt);
                this.ajuste03(stmt);
                this.ajuste04(stmt);
                this.ajuste05(stmt);
                // ajuste06 must follow the rebuilds of IDCLIENTE and CHAVEACESSO, because dropping
                // a column also drops the unique constraints on it.
                this.ajuste06(stmt, versaoBanco);

            } catch (Exception e) {
                // A null versaoBanco throws NullPointerException on unboxing inside ajuste06,
                // outside its try blocks, and is printed here. This happens only after
                // AK_CONFIGURACAO_01 has been attempted, and no step follows.
                e.printStackTrace();
            }

        } catch (RuntimeException re) {
            re.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds CHAVEACESSO as VARCHAR(36) through the temporary column CHAVEACESSO2. Copying both
     * ways keeps the values while the column is dropped and re-created without its old
     * constraints.
     */
    private void ajuste01(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN CHAVEACESSO2 VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET CHAVEACESSO2 = CHAVEACESSO ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN CHAVEACESSO ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN CHAVEACESSO VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET CHAVEACESSO = CHAVEACESSO2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN CHAVEACESSO2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ajuste02(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET IDCLIENTE2 = IDCLIENTE ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN IDCLIENTE ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN IDCLIENTE VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET IDCLIENTE = IDCLIENTE2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN IDCLIENTE2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ajuste03(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN IDUSUARIOCRIADOR2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ajuste04(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN IDUSUARIOATUALIZADOR2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dropping IDCONFIGURACAO removes the primary key with it, so the batch ends by re-adding
     * PK_CONFIGURACAO. That step fails if the ids hold nulls or duplicates.
     */
    private void ajuste05(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN IDCONFIGURACAO2 VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET IDCONFIGURACAO2 = IDCONFIGURACAO ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN IDCONFIGURACAO ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD COLUMN IDCONFIGURACAO VARCHAR(36) ");
            stmt.addBatch("UPDATE CONFIGURACAO SET IDCONFIGURACAO = IDCONFIGURACAO2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO DROP COLUMN IDCONFIGURACAO2 ");
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD CONSTRAINT PK_CONFIGURACAO PRIMARY KEY (IDCONFIGURACAO) ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constraint has its own try. A failure on one, such as two rows sharing IDCLIENTE, still
     * lets the version check and the other constraint go ahead.
     */
    private void ajuste06(Statement stmt, Double versaoBanco) {
        try {
            stmt.addBatch("ALTER TABLE CONFIGURACAO ADD CONSTRAINT AK_CONFIGURACAO_01 UNIQUE (IDCLIENTE) ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();

        }

        // The comparison is strict: a version of 1.242 adds AK_CONFIGURACAO_02, while 1.241 or
        // anything lower skips it.
        if (versaoBanco > 1.241) {
            try {
                stmt.addBatch("ALTER TABLE CONFIGURACAO ADD CONSTRAINT AK_CONFIGURACAO_02 UNIQUE (CHAVEACESSO) ");

                stmt.executeBatch();

            } catch (Exception e) {
                e.printStackTrace();

            }
        }
    }
}
