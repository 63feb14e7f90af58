package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;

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

		protected Packet askMove(String action) {
			return null;
		}

		protected void sendMove(String step, int step_time, int total_spent_time, int time, boolean isLast) {
			clocks.add(time);
		}

		protected void sendInitBoard(String b, String[] s, Integer[] st, Integer[] tst, int[] t) {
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
		MJ_Game game = new MJ_Game(StandIns.login(s.account), s, null, new Room_SettingFile(), true, false, null);
		game.connect = connect;
		game.analysisAction(new Packet((short) 22, "A,0,B,0,C,0," + s.account + ",0,E,E,1,1,0,7"));
		game.analysisAction(new Packet((short) 23, String.join(" ", Collections.nCopies(65, "000")) + ",0,0"));
		game.analysisAction(new Packet((short) 24, ""));
		return game;
	}

	@Test
	void plyShareRefillsTheClockAfterEnoughShortMoves() throws Exception {
		MJ_SettingFile s = StandIns.setting("clock" + System.nanoTime() % 100000);
		s.timeLimit = 1;
		s.onePlyTime = 2;
		s.plyShare = 2;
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
}
