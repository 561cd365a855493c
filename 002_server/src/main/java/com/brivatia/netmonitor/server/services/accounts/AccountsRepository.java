/*
 * Reads and replaces two credential tables, ACCOUNTS and SSH_ACCOUNTS, turning rows into transfer
 * objects and back. Each read opens its own connection and walks the whole table into a list. It
 * closes the result set, statement and connection in finally, and on a SQL failure it logs and
 * returns the rows gathered so far. Each save wipes the table before inserting the given list, so
 * the list is the full new content rather than a set of changes. SSH passwords pass through
 * Encode128 on the way in and Decode128 on the way out.
 */
package com.brivatia.netmonitor.server.services.accounts;

import com.brivatia.netmonitor.server.QueryManager;
import com.brivatia.netmonitor.server.SafeResultSet;
import com.brivatia.netmonitor.server.db.DbConnection;
import com.brivatia.netmonitor.shared.to.AccountsTO;
import com.brivatia.netmonitor.shared.to.SSHAccountTO;
import com.brivatia.netmonitor.shared.util.Encoding128;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.transaction.annotation.Transactional;

public class AccountsRepository {
	private static final String SELECT_ACCOUNTS_SQL = "SELECT * FROM ACCOUNTS";
	private static final String DELETE_ALL_ACCOUNTS_SQL = "DELETE FROM ACCOUNTS";

	/**
	 * Maps HOST_ADDRESS, USER_LOGIN and USER_PASSWORD of each row directly; passwords come back
	 * exactly as stored, with no decoding, unlike the SSH table.
	 */
	public List<AccountsTO> getAccounts() {
		Connection con = null;
		SafeResultSet rs = null;
		Statement stmt = null;
		List<AccountsTO> accountsTOList = new ArrayList<AccountsTO>();
		try {
			con = DbConnection.getConnection();
			stmt = con.createStatement();
			rs = new SafeResultSet(stmt.executeQuery(SELECT_ACCOUNTS_SQL));

			while (rs.next()) {
				AccountsTO accountsTO = new AccountsTO();
				accountsTO.setComputerName(rs.getString("HOST_ADDRESS"));
				accountsTO.setUser(rs.getString("USER_LOGIN"));
				accountsTO.setPassword(rs.getString("USER_PASSWORD"));
				accountsTOList.add(accountsTO);
			}
		} catch (EmptyResultDataAccessException | SQLException e) {
			e.printStackTrace();
		} finally {
			QueryManager.closeResultSet(rs);
			QueryManager.closeStatement(stmt);
			QueryManager.closeConnection(con);
		}
		return accountsTOList;
	}

	/**
	 * Clears ACCOUNTS and lets any SQLException reach saveAccounts, which then answers false
	 * before any insert runs.
	 */
	private void deleteAllAccounts() throws SQLException {
		Connection con = null;
		PreparedStatement pstmt = null;
		try {
			con = DbConnection.getConnection();
			pstmt = con.prepareStatement(DELETE_ALL_ACCOUNTS_SQL);
			pstmt.execute();
		} finally {
			QueryManager.closeStatement(pstmt);
			QueryManager.closeConnection(con);
		}
	}

	/**
	 * The delete runs first so the list becomes the whole table; an empty list just empties it and
	 * returns true. A delete failure returns false, while an insert failure is not caught here and
	 * leaves the method as IllegalStateException.
	 */
	@Transactional
	public boolean saveAccounts(List<AccountsTO> accountsTOS) {
		try {
			deleteAllAccounts();
			accountsTOS.forEach(it -> {
				Connection con = null;
				SafeResultSet rs = null;
				PreparedStatement stmt = null;
				try {
					con = DbConnection.getConnection();
					stmt = con.prepareStatement("INSERT INTO ACCOUNTS (HOST_ADDRESS, USER_LOGIN, USER_PASSWORD) VALUES (?, ?, ?)");
					stmt.setString(1, it.getComputerName());
					stmt.setString(2, it.getUser());
					stmt.setString(3, it.getPassword());
					stmt.execute();
					stmt.close();
				} catch (SQLException e) {
					// the service answers nothing, so the failure goes to the client as an exception
					throw new IllegalStateException(e);
				} finally {
					QueryManager.closeResultSet(rs);
					QueryManager.closeStatement(stmt);
					QueryManager.closeConnection(con);
				}
			});
			return true;
		} catch (EmptyResultDataAccessException ignored) {
			return false;
		} catch (SQLException ignored) {
		}
		return false;
	}

	private static final String SELECT_SSH_ACCOUNTS_SQL = "SELECT * FROM SSH_ACCOUNTS";
	private static final String DELETE_ALL_SSH_ACCOUNTS_SQL = "DELETE FROM SSH_ACCOUNTS";

	/**
	 * Fills SQL NULL columns with defaults: empty strings for text, port 22 and timeout 1000. Port
	 * and timeout are tested through getString because getInt reports NULL as 0, which could not
	 * be told apart from a stored zero.
	 */
	public List<SSHAccountTO> getSSHAccounts() {
		Connection con = null;
		SafeResultSet rs = null;
		Statement stmt = null;
		List<SSHAccountTO> sshAccountTOList = new ArrayList<>();
		try {
			con = DbConnection.getConnection();
			stmt = con.createStatement();
			rs = new SafeResultSet(stmt.executeQuery(SELECT_SSH_ACCOUNTS_SQL));

			while (rs.next()) {
				SSHAccountTO sshAccountTO = new SSHAccountTO();
				sshAccountTO.setAccountName(rs.getString("SSH_ACCOUNT_NAME") == null ? "" : rs.getString("SSH_ACCOUNT_NAME"));
				sshAccountTO.setPort(rs.getString("SSH_PORT") == null ? 22 : rs.getInt("SSH_PORT"));
				sshAccountTO.setTimeOut(rs.getString("SSH_TIMEOUT") == null ? 1000 : rs.getInt("SSH_TIMEOUT"));
				sshAccountTO.setUsername(rs.getString("SSH_LOGIN") == null ? "" : rs.getString("SSH_LOGIN"));
				// Both password columns are stored in Encode128 form and decoded here; an absent
				// one becomes an empty string without decoding.
				sshAccountTO.setPassword(rs.getString("SSH_PASSWORD") == null ? "" : Encoding128.Decode128(rs.getString("SSH_PASSWORD")));
				sshAccountTO.setAdminLogin(rs.getString("SSH_ADMIN_LOGIN") == null ? "" : rs.getString("SSH_ADMIN_LOGIN"));
				sshAccountTO.setAdminPassword(rs.getString("SSH_ADMIN_PASSWORD") == null ? "" : Encoding128.Decode128(rs.getString("SSH_ADMIN_PASSWORD")));
				sshAccountTO.setPrivKeyFile(rs.getString("SSH_PRIVATE_KEY") == null ? "" : rs.getString("SSH_PRIVATE_KEY"));
				sshAccountTOList.add(sshAccountTO);
			}
		} catch (EmptyResultDataAccessException | SQLException e) {
			e.printStackTrace();
		} finally {
			QueryManager.closeResultSet(rs);
			QueryManager.closeStatement(stmt);
			QueryManager.closeConnection(con);
		}
		return sshAccountTOList;
	}

	public boolean saveSSHAccounts(List<SSHAccountTO> list) {
		Connection con = null;
		Statement stmt = null;
		PreparedStatement insertStmt = null;
		try {
			con = DbConnection.getConnection();
			// one transaction: a failed insert leaves the stored accounts as they were
			con.setAutoCommit(false);
			stmt = con.createStatement();
			stmt.execute(DELETE_ALL_SSH_ACCOUNTS_SQL);

			String sql = "INSERT INTO SSH_ACCOUNTS (SSH_ACCOUNT_NAME, SSH_PORT, SSH_TIMEOUT, SSH_LOGIN, SSH_PASSWORD, SSH_ADMIN_LOGIN, SSH_ADMIN_PASSWORD, SSH_PRIVATE_KEY) VALUES (?, ?, ?, ?, ?, ?, ?, ?)";
			insertStmt = con.prepareStatement(sql);
			for (SSHAccountTO it : list) {
				insertStmt.setString(1, it.getAccountName());
				// Port and timeout are bound with setObject rather than setInt; a column stored as
				// NULL is read back by getSSHAccounts as 22 or 1000.
				insertStmt.setObject(2, it.getPort());
				insertStmt.setObject(3, it.getTimeOut());
				insertStmt.setString(4, it.getUsername());
				insertStmt.setString(5, Encoding128.Encode128(it.getPassword()));
				insertStmt.setString(6, it.getAdminLogin());
				insertStmt.setString(7, Encoding128.Encode128(it.getAdminPassword()));
				insertStmt.setString(8, it.getPrivKeyFile());
				// an insert that yields a result set is treated as a failure
				if (insertStmt.execute()) {
					return false;
				}
			}
			// Only reaching this commit leads to true; an empty list commits a cleared table.
			con.commit();

		} catch (EmptyResultDataAccessException | SQLException ignored) {
			return false;
		} finally {
			QueryManager.closeStatement(insertStmt);
			QueryManager.closeStatement(stmt);
			// The rollback always runs: after a commit it has nothing to undo, and after an early
			// false or an exception it discards the delete and any inserts. Auto-commit is
			// restored before the connection is passed to closeConnection.
			if (con != null) {
				try {
					con.rollback();
					con.setAutoCommit(true);
				} catch (SQLException ignored) {
				}
			}
			QueryManager.closeConnection(con);
		}
		return true;
	}
}
