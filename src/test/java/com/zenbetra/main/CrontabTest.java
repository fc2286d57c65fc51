package com.zenbetra.main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.zenbetra.Fixtures;

import java.io.File;

import org.junit.jupiter.api.Test;

class CrontabTest {

	@Test
	void appCrontabMainBuildsEachPendingUser() throws Exception {
		Fixtures.reset();
		AppCrontab.main(new String[0]);
		Fixtures.assertBuilt("", "app", "59");
		assertEquals(0, Fixtures.count("SELECT COUNT(*) FROM c_user WHERE isBuild = 0"));
	}

	@Test
	void gameCrontabMainBuildsOnlineGamesOnly() throws Exception {
		Fixtures.reset();
		GameCrontab.main(new String[0]);
		Fixtures.assertBuilt("/game", "game", "59");
		// A sum of 2 means only alice's row for offline game 2 is left pending.
		assertEquals(2, Fixtures.count("SELECT SUM(gameId) FROM c_build_game WHERE isBuild = 0"), "offline game 2 pending");
	}

	@Test
	void keysMissingFromManifestAndProviderFileAreAddedOnTheirOwnLines() throws Exception {
		Fixtures.reset();
		// Replaces the fixtures with a provider file holding only PROVIDER_ID and a manifest
		// holding only SOCKET_PORT. The output must still match the full set.
		Fixtures.makeFiles("apps", "app", "PROVIDER_ID 1\n", "SOCKET_PORT");
		AppCrontab.main(new String[0]);
		Fixtures.assertBuilt("", "app", "59");
	}

	@Test
	void applistLinesOfOtherFieldCountsAreSkipped() throws Exception {
		AppCrontab crontab = new AppCrontab();
		assertEquals(1, crontab.listFile.size());
		assertEquals("app.apk", crontab.listFile.get(0).getApkFile());
	}

	@Test
	void userNameLeavingTheUploadFolderStaysPending() throws Exception {
		Fixtures.reset();
		// Marks alice and bob as built, so user 3 is the only one pending. A sum of 3 means it
		// stayed pending.
		Fixtures.sql("UPDATE c_user SET isBuild = 1", "INSERT INTO c_user (id, username, refCode) VALUES (3, '../evil', 'RE')");
		AppCrontab.main(new String[0]);
		assertEquals(3, Fixtures.count("SELECT SUM(id) FROM c_user WHERE isBuild = 0"));
		assertFalse(new File("www/upload/evil").exists());
	}
}
