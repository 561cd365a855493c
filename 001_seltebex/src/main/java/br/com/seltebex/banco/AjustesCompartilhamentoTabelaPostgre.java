/*
 * Converts three identifier columns of COMPARTILHAMENTOTABELA in a PostgreSQL database to
 * VARCHAR(36), then adds a primary key and two unique constraints. All the work happens in the
 * constructor. It opens a connection, creates one Statement and passes it to four steps in a fixed
 * order. Each step queues SQL on that Statement, runs it with executeBatch and prints its own
 * failure, so the following steps still run.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesCompartilhamentoTabelaPostgre {

    public AjustesCompartilhamentoTabelaPostgre(String usuarioBd,
            String senhaBd,
            String urlBd,
            String bdTipo) {

        // Try-with-resources closes the statement, then the connection. Errors from opening, from
        // setAutoCommit or from closing are printed by the outer catches and never reach the
        // caller.
        try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd,
                senhaBd,
                urlBd,
                bdTipo)) {
            conexao.setAutoCommit(true);

            try (Statement stmt = conexao.createStatement()) {

                // The constraint step must come last. Dropping a column in PostgreSQL also drops
                // the constraints that include it, so a rebuild run after ajuste04 would remove
                // the keys it added.
                this.ajuste01(stmt);
                this.ajuste02(stmt);
                this.ajuste03(stmt);
                this.ajuste04(stmt);

            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (RuntimeException re) {
            re.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds IDCOMPARTILHAMENTOTABELA as VARCHAR(36). It copies the values to a temporary
     * column, drops and re-adds the original with the new type, then copies them back. The rebuilt
     * column has no constraints until ajuste04 adds them.
     */
    private void ajuste01(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA ADD COLUMN IDCOMPARTILHAMENTOTABELA2 VARCHAR(36) ");
            stmt.addBatch("UPDATE COMPARTILHAMENTOTABELA SET IDCOMPARTILHAMENTOTABELA2 = IDCOMPARTILHAMENTOTABELA ");
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA DROP COLUMN IDCOMPARTILHAMENTOTABELA ");
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA ADD COLUMN IDCOMPARTILHAMENTOTABELA VARCHAR(36) ");
            stmt.addBatch("UPDATE COMPARTILHAMENTOTABELA SET IDCOMPARTILHAMENTOTABELA = IDCOMPARTILHAMENTOTABELA2 ");
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA DROP COLUMN IDCOMPARTILHAMENTOTABELA2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ajuste02(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA ADD COLUMN IDCLIENTEPAITABELA2 VARCHAR(36) ");
            stmt.addBatch("UPDATE COMPARTILHAMENTOTABELA SET IDCLIENTEPAITABELA2 = IDCLIENTEPAITABELA ");
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA DROP COLUMN IDCLIENTEPAITABELA ");
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA ADD COLUMN IDCLIENTEPAITABELA VARCHAR(36) ");
            stmt.addBatch("UPDATE COMPARTILHAMENTOTABELA SET IDCLIENTEPAITABELA = IDCLIENTEPAITABELA2 ");
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA DROP COLUMN IDCLIENTEPAITABELA2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ajuste03(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA ADD COLUMN IDCLIENTEUSUARIO2 VARCHAR(36) ");
            stmt.addBatch("UPDATE COMPARTILHAMENTOTABELA SET IDCLIENTEUSUARIO2 = IDCLIENTEUSUARIO ");
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA DROP COLUMN IDCLIENTEUSUARIO ");
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA ADD COLUMN IDCLIENTEUSUARIO VARCHAR(36) ");
            // PostgreSQL folds unquoted identifiers to lower case, so this names the same column
            // as IDCLIENTEUSUARIO.
            stmt.addBatch("UPDATE COMPARTILHAMENTOTABELA SET idclienteusuario = IDCLIENTEUSUARIO2 ");
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA DROP COLUMN IDCLIENTEUSUARIO2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each constraint has its own batch and try, so a failure skips only that constraint. For
     * example, two rows with the same IDCLIENTEUSUARIO and TABELA but different IDCLIENTEPAITABELA
     * make AK_COMPARTILHAMENTOTABELA_01 fail, while the primary key and
     * AK_COMPARTILHAMENTOTABELA_02 are still added.
     */
    private void ajuste04(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA ADD CONSTRAINT PK_COMPARTILHAMENTOTABELA PRIMARY KEY (IDCOMPARTILHAMENTOTABELA) ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA ADD CONSTRAINT AK_COMPARTILHAMENTOTABELA_01 UNIQUE (IDCLIENTEUSUARIO, TABELA) ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            stmt.addBatch("ALTER TABLE COMPARTILHAMENTOTABELA ADD CONSTRAINT AK_COMPARTILHAMENTOTABELA_02 UNIQUE (IDCLIENTEPAITABELA, IDCLIENTEUSUARIO, TABELA) ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
