package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import client.Packet;
import client.Room_SettingFile;
import client.SettingFile;

/**
 * MJ_Game's clock and result rules, fed with crafted server packets.
 */
class GameRulesTest {

	/** Keeps the clock each move is sent with. */
	static class RecordingConnect extends SearchConnect {
		final List<Integer> clocks = new ArrayList<>();
		int[] initClocks;

		protected Packet askMove(String action) {
			return null;
		}

		protected void sendMove(String step, int step_time, int total_spent_time, int time, boolean isLast) {
			clocks.add(time);
		}

		protected void sendInitBoard(String b, String[] s, Integer[] st, Integer[] tst, int[] t) {
			initClocks = t;
		}

		protected void sendGameInfo(SettingFile setting, int playerID, String tableWind, String roundWind, int open,
				int dealer, int dealerCount, int p1, int p2, int p3, int p4) {
		}

		protected void gameStart(int playerNum) {
		}

		protected void sendGameResult(String result) {
		}

		protected void stopSearch(String result) {
		}

		protected String getInteractiveLog() {
			return "";
		}

		protected void sendUpdateRoomPlayerInfo(String action, String info) {
		}
	}

	private static MJ_Game startedGame(MJ_SettingFile s, RecordingConnect connect) throws Exception {
		return startedGame(s, connect, "0,0");
	}

	/** A game on a wall of masked tiles, with the moves and times that follow it on the board. */
	private static MJ_Game startedGame(MJ_SettingFile s, RecordingConnect connect, String stepsAndTimes) throws Exception {
		MJ_Game game = new MJ_Game(StandIns.login(s.account), s, null, new Room_SettingFile(), true, false, null);
		game.connect = connect;
		game.analysisAction(new Packet((short) 22, "A,0,B,0,C,0," + s.account + ",0,E,E,1,1,0,7"));
		game.analysisAction(new Packet((short) 23, String.join(" ", Collections.nCopies(65, "000")) + "," + stepsAndTimes));
		game.analysisAction(new Packet((short) 24, ""));
		return game;
	}

	/** One second, one ply of two seconds, refilled after two short moves: a clock of 3000 ms. */
	private static MJ_SettingFile plyShareSetting(String account) {
		MJ_SettingFile s = StandIns.setting(account + System.nanoTime() % 100000);
		s.timeLimit = 1;
		s.onePlyTime = 2;
		s.plyShare = 2;
		return s;
	}

	@Test
	void plyShareRefillsTheClockAfterEnoughShortMoves() throws Exception {
		MJ_SettingFile s = plyShareSetting("clock");
		RecordingConnect connect = new RecordingConnect();
		MJ_Game game = startedGame(s, connect);
		// 3000 ms to start; 1500 spent leaves 1500, under one ply: the first of two counted moves.
		game.analysisAction(new Packet((short) 25, "N MD 111,1,1,0,1500,0"));
		// 1000 more leaves 500, the second counted move: the clock is refilled to one ply.
		game.analysisAction(new Packet((short) 25, "N MD 112,2,2,1500,2500,0"));
		// Another seat's move leaves our clock alone and spends its own.
		game.analysisAction(new Packet((short) 25, "E MD 113,3,3,2500,2700,0"));
		assertEquals(List.of(1500, 2000, 2800), connect.clocks);
	}

	@Test
	void aMidGameBoardReplaysThePlyShareClock() throws Exception {
		RecordingConnect connect = new RecordingConnect();
		// North spends 1500 and 1000 (the second short move refills one ply), then 500.
		startedGame(plyShareSetting("midclock"), connect, "3,N MD 111,N MD 112,N MD 113,4,0,1500,2500,3000");
		assertEquals(1500, connect.initClocks[3]);
	}

	@Test
	void resultsCountAsWinDrawOrLoseForOurSeat() throws Exception {
		MJ_SettingFile s = StandIns.setting("result" + System.nanoTime() % 100000);
		MJ_Game game = startedGame(s, new RecordingConnect());
		game.analysisAction(new Packet((short) 27, "1,Self_Drawn,4,1,0,0,0,4500"));
		game.analysisAction(new Packet((short) 27, "2,Win,4,1,1,1500,0,0,3000"));
		game.analysisAction(new Packet((short) 27, "3,Win,2,3,1,1500,-1500,1500,3000"));
		game.analysisAction(new Packet((short) 27, "4,Draw,1500,-1500,1500,3000"));
		game.analysisAction(new Packet((short) 27, "5,Abort,1500,-1500,1500,3000"));
		game.analysisAction(new Packet((short) 27, "6,Self_Drawn,2,1,0,0,0,0"));
		game.analysisAction(new Packet((short) 29, ""));
		assertEquals("1W / 2D / 2L", game.getFinishInfo());
	}

	@Test
	void anAbortedGameKeepsTheSeriesSummary() throws Exception {
		String account = "aborted" + System.nanoTime() % 100000;
		MJ_Game game = startedGame(StandIns.setting(account), new RecordingConnect());
		String record = "* 3:05pm Dec 18, 2026\n* A vs B vs C vs " + account + "\n* time 240 0 0\n* WIND E E 1 0\n* Score 0 0 0 0";
		game.analysisAction(new Packet((short) 27, "1,Draw,1000,1000,1000,1000"));
		game.analysisAction(new Packet((short) 28, record));
		game.analysisAction(new Packet((short) 27, "2,Abort,1000,1000,1000,1000"));
		game.analysisAction(new Packet((short) 28, record));
		assertEquals(2, Files.readAllLines(new File(StandIns.recordDir(account), "Game_0W1D0L.info").toPath()).size());
	}
}
