/*
 * Converts the user and id columns of COTAFINANCEIRAMENSAL in a PostgreSQL database to
 * VARCHAR(36), restores its primary key and adds a unique constraint over IDCOTAFINANCEIRA, MES
 * and ANO. The constructor opens a connection, creates one Statement and runs four steps on it in
 * order. Each step queues its SQL, runs it with executeBatch and prints its own failure, so a
 * failed step does not stop the next.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesCotaFinanceiraMensalPostgre {

    public AjustesCotaFinanceiraMensalPostgre(String usuarioBd,
            String senhaBd,
            String urlBd,
            String bdTipo) {

        try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd,
                senhaBd,
                urlBd,
                bdTipo)) {
            // With autocommit on, each step's changes are committed without any explicit commit
            // call.
            conexao.setAutoCommit(true);

            try (Statement stmt = conexao.createStatement()) {

                // ajuste04's constraint is on IDCOTAFINANCEIRA, so ConexaoUtil runs this class after
                // AjustesCotaFinanceiraPostgre, whose rebuild of that column would drop it.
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
     * Copying through IDUSUARIOCRIADOR2 keeps the values while the column is dropped and re-added
     * as VARCHAR(36). The re-added column ends up last in the table, and ajuste02 does the same
     * for IDUSUARIOATUALIZADOR.
     */
    private void ajuste01(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE COTAFINANCEIRAMENSAL SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP COLUMN IDUSUARIOCRIADOR ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE COTAFINANCEIRAMENSAL SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP COLUMN IDUSUARIOCRIADOR2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void ajuste02(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
            stmt.addBatch("UPDATE COTAFINANCEIRAMENSAL SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP COLUMN IDUSUARIOATUALIZADOR ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
            stmt.addBatch("UPDATE COTAFINANCEIRAMENSAL SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP COLUMN IDUSUARIOATUALIZADOR2 ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilding the id column drops PK_COTAFINANCEIRAMENSAL along with it, so the same batch
     * re-adds the key. This fails if any id is null or repeated.
     */
    private void ajuste03(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD COLUMN IDCOTAFINANCEIRAMENSAL2 VARCHAR(36) ");
            stmt.addBatch("UPDATE COTAFINANCEIRAMENSAL SET IDCOTAFINANCEIRAMENSAL2 = IDCOTAFINANCEIRAMENSAL ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP COLUMN IDCOTAFINANCEIRAMENSAL ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD COLUMN IDCOTAFINANCEIRAMENSAL VARCHAR(36) ");
            stmt.addBatch("UPDATE COTAFINANCEIRAMENSAL SET IDCOTAFINANCEIRAMENSAL = IDCOTAFINANCEIRAMENSAL2 ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL DROP COLUMN IDCOTAFINANCEIRAMENSAL2 ");
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD CONSTRAINT PK_COTAFINANCEIRAMENSAL PRIMARY KEY (IDCOTAFINANCEIRAMENSAL) ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * None of this constraint's columns is rebuilt here, so on a repeated run the constraint
     * already exists and the add fails. The add also fails when two rows share IDCOTAFINANCEIRA,
     * MES and ANO. In both cases the error is only printed.
     */
    private void ajuste04(Statement stmt) {
        try {
            stmt.addBatch("ALTER TABLE COTAFINANCEIRAMENSAL ADD CONSTRAINT AK_COTAFINANCEIRAMENSAL_01 UNIQUE (IDCOTAFINANCEIRA, MES, ANO) ");

            stmt.executeBatch();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
