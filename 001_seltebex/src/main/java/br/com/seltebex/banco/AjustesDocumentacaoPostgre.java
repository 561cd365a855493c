/*
 * Converts DOCUMENTACAO's identifier and parent-identifier columns to VARCHAR(36), keeping their
 * values, by running four steps in order on one auto-commit Statement. The self-referencing
 * foreign key is first renamed, then dropped, so both columns can be rebuilt. The primary key and
 * then the foreign key are then restored. Errors are printed, not thrown.
 */
package br.com.seltebex.banco;

import java.sql.Connection;
import java.sql.Statement;

public class AjustesDocumentacaoPostgre {

	public AjustesDocumentacaoPostgre(String usuarioBd, String senhaBd, String urlBd, String bdTipo) {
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
	 * Renames the parent foreign key to FK_DOC_DOC_PAI, the name ajuste02 drops and ajuste04
	 * recreates.
	 */
	private void ajuste01(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DOCUMENTACAO DROP CONSTRAINT FK_DOCUMENTACAO_DOCUMENTACAO_PAI ");
			stmt.addBatch("ALTER TABLE DOCUMENTACAO ADD CONSTRAINT FK_DOC_DOC_PAI FOREIGN KEY (IDDOCUMENTACAOPAI) REFERENCES DOCUMENTACAO(IDDOCUMENTACAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Drops the foreign key before rebuilding IDDOCUMENTACAOPAI. It uses the same
	 * add-copy-drop-re-add-copy-drop sequence that leaves each row's value unchanged.
	 */
	private void ajuste02(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DOCUMENTACAO DROP CONSTRAINT FK_DOC_DOC_PAI ");
			stmt.addBatch("ALTER TABLE DOCUMENTACAO ADD COLUMN IDDOCUMENTACAOPAI2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DOCUMENTACAO SET IDDOCUMENTACAOPAI2 = IDDOCUMENTACAOPAI ");
			stmt.addBatch("ALTER TABLE DOCUMENTACAO DROP COLUMN IDDOCUMENTACAOPAI ");
			stmt.addBatch("ALTER TABLE DOCUMENTACAO ADD COLUMN IDDOCUMENTACAOPAI VARCHAR(36) ");
			stmt.addBatch("UPDATE DOCUMENTACAO SET IDDOCUMENTACAOPAI = IDDOCUMENTACAOPAI2 ");
			stmt.addBatch("ALTER TABLE DOCUMENTACAO DROP COLUMN IDDOCUMENTACAOPAI2 ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Dropping IDDOCUMENTACAO also drops its primary key, so the key is added back once the values
	 * are copied back.
	 */
	private void ajuste03(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DOCUMENTACAO ADD COLUMN IDDOCUMENTACAO2 VARCHAR(36) ");
			stmt.addBatch("UPDATE DOCUMENTACAO SET IDDOCUMENTACAO2 = IDDOCUMENTACAO ");
			stmt.addBatch("ALTER TABLE DOCUMENTACAO DROP COLUMN IDDOCUMENTACAO ");
			stmt.addBatch("ALTER TABLE DOCUMENTACAO ADD COLUMN IDDOCUMENTACAO VARCHAR(36) ");
			stmt.addBatch("UPDATE DOCUMENTACAO SET IDDOCUMENTACAO = IDDOCUMENTACAO2 ");
			stmt.addBatch("ALTER TABLE DOCUMENTACAO DROP COLUMN IDDOCUMENTACAO2 ");
			stmt.addBatch("ALTER TABLE DOCUMENTACAO ADD CONSTRAINT PK_DOCUMENTACAO PRIMARY KEY (IDDOCUMENTACAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

	/**
	 * Runs last because it needs the primary key from ajuste03, and every non-null parent value
	 * must match an existing IDDOCUMENTACAO.
	 */
	private void ajuste04(Statement stmt) {
		try {
			stmt.addBatch("ALTER TABLE DOCUMENTACAO ADD CONSTRAINT FK_DOC_DOC_PAI FOREIGN KEY (IDDOCUMENTACAOPAI) REFERENCES DOCUMENTACAO(IDDOCUMENTACAO) ");
			stmt.executeBatch();
		} catch (Exception e) {
			e.printStackTrace();
		};
	}

}
