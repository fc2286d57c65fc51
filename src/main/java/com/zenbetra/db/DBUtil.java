package com.zenbetra.db;

import com.zenbetra.model.User;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Provides all method for access database in the server
 */
public final class DBUtil {

	/**
	 * Marks the user's game as built: sets isBuild to 1 on the c_build_game row matched by both
	 * user id and game id.
	 */
	public static void updateBuildGame(User user, Connection conn) throws SQLException {
		String sql = "UPDATE `c_build_game` SET `isBuild` = 1 WHERE `userId` =? AND `gameId` = ?";
		PreparedStatement pstm = conn.prepareStatement(sql);
		pstm.setInt(1, user.getId());
		pstm.setInt(2, user.getGameid());
		pstm.executeUpdate();
	}
	
	/**
	 * Sets the same flag on the user's own c_user row, matched by id alone.
	 */
	public static void updateBuildApps(User user, Connection conn) throws SQLException {
		String sql = "UPDATE `c_user` SET `isBuild` = 1 WHERE `id` = ?;";
		PreparedStatement pstm = conn.prepareStatement(sql);
		pstm.setInt(1, user.getId());
		pstm.executeUpdate();
	}
}
