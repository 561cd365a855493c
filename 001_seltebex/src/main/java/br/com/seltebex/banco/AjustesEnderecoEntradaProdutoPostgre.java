/*
 * Converts four identifier columns of ENDERECOENTRADAPRODUTO to VARCHAR(36), keeping each row's
 * values, by running four independent steps in order on one shared Statement with auto-commit on.
 * Each step rebuilds one column through a temporary copy. The last step also restores the primary
 * key that dropping the column removes. No foreign key is dropped or recreated in this class. A
 * failing step is printed and the next one still runs.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesEnderecoEntradaProdutoPostgre {

	public AjustesEnderecoEntradaProdutoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
		try (Connection conexao = new ConexaoUtil().pegarNovaConexaoJdbc(usuarioBd, senhaBd, urlBd, bdTipo)) {
			conexao.setAutoCommit(true);
			try (Statement stmt = conexao.createStatement()) {
				this.ajuste01(stmt);
				this.ajuste02(stmt);
				this.ajuste03(stmt);
				this.ajuste04(stmt);
			} catch (Exception e) {
				e.printStackTrace();
			};
		} catch (RuntimeException re) {
			re.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Copies IDCLIENTE into IDCLIENTE2, drops and re-adds IDCLIENTE as VARCHAR(36), copies the
	 * values back, and drops the temporary column. A value over 36 characters makes the first
	 * UPDATE fail, and the executeBatch error is caught below. The re-added column is a plain
	 * nullable column with no default.
	 */
	private void ajuste01(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDCLIENTE2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDCLIENTE2 = IDCLIENTE ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDCLIENTE ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDCLIENTE VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDCLIENTE = IDCLIENTE2 ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDCLIENTE2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Same rebuild applied to IDUSUARIOCRIADOR.
	 */
	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDUSUARIOCRIADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDUSUARIOCRIADOR2 = IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDUSUARIOCRIADOR ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDUSUARIOCRIADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDUSUARIOCRIADOR = IDUSUARIOCRIADOR2 ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDUSUARIOCRIADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Same rebuild applied to IDUSUARIOATUALIZADOR.
	 */
	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDUSUARIOATUALIZADOR2 = IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDUSUARIOATUALIZADOR VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDUSUARIOATUALIZADOR = IDUSUARIOATUALIZADOR2 ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDUSUARIOATUALIZADOR2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Rebuilds the key column last. Dropping IDENDERECOENTRADAPRODUTO removes its primary key, so
	 * the final statement recreates PK_ENDERECOENTRADAPRODUTO. That statement fails if the copied
	 * values contain duplicates or nulls.
	 */
	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDENDERECOENTRADAPRODUTO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDENDERECOENTRADAPRODUTO2 = IDENDERECOENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDENDERECOENTRADAPRODUTO ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD COLUMN IDENDERECOENTRADAPRODUTO VARCHAR(36) ");
			stmt.addBatch("UPDATE ENDERECOENTRADAPRODUTO SET IDENDERECOENTRADAPRODUTO = IDENDERECOENTRADAPRODUTO2 ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO DROP COLUMN IDENDERECOENTRADAPRODUTO2 ");
			stmt.addBatch("ALTER TABLE ENDERECOENTRADAPRODUTO ADD CONSTRAINT PK_ENDERECOENTRADAPRODUTO PRIMARY KEY (IDENDERECOENTRADAPRODUTO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

}
