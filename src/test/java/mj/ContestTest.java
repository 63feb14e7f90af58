/*
 * Plays a contest room on stdio and checks that the contest's own series replaces the local
 * settings: the finish summary is two draws, repeatTime and timeLimit become 2 and 240 though they
 * were set to 5 and 9, and a record file named after that result is written.
 */
package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import client.Room_SettingFile;

class ContestTest {

	@Test
	void aJoinedContestPlaysItsOwnSeries() throws Exception {
		String account = "contest" + System.nanoTime() % 100000;
		MJ_SettingFile s = StandIns.setting(account);
		s.roomType = MJ_SettingFile.ROOMTYPE.CONTEST;
		s.repeatTime = 5;
		s.timeLimit = 9;
		s.connectMode = MJ_SettingFile.CONNECTMODE.STDIO;
		MJ_Game game = StandIns.game(s, new Room_SettingFile(), false, null);
		game.join(60000);
		assertEquals("0W / 2D / 0L", game.getFinishInfo());
		assertEquals(2, s.repeatTime);
		assertEquals(240, s.timeLimit);
		assertTrue(Arrays.asList(StandIns.recordDir(account).list()).contains("Game_0W2D0L.info"));
	}
}
