package com.zenbetra.thread;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.zenbetra.Fixtures;

import org.junit.jupiter.api.Test;

class BuildsFilesThreadTest {

	@Test
	void appTimerTaskBuildsEachPendingUser() throws Exception {
		Fixtures.reset();
		// Runs one timer pass directly on the test thread, without scheduling.
		AppBuildsFilesThread.getInstance().new AppBuildsFilesTimer().run();
		// This path writes PROVIDER_ID 0 into the APK, unlike the crontab's 59.
		Fixtures.assertBuilt("", "app", "0");
		assertEquals(0, Fixtures.count("SELECT COUNT(*) FROM c_user WHERE isBuild = 0"));
	}

	@Test
	void gameTimerTaskBuildsEachPendingOnlineGame() throws Exception {
		Fixtures.reset();
		GameBuildsFilesThread.getInstance().new GameBuildsFilesTimer().run();
		Fixtures.assertBuilt("/game", "game", "59");
		// Only game 1 is checked, since game 2 is offline.
		assertEquals(0, Fixtures.count("SELECT COUNT(*) FROM c_build_game WHERE isBuild = 0 AND gameId = 1"));
	}
}
