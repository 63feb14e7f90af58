/*
 * Tests the board page that a game serves over a WebSocket, with PageClient acting as the page.
 * Each game test redirects System.out into a buffer, starts a console game, and reads the board's
 * port from the printed "port=" line. It then connects the page and waits on the game thread. The
 * page's abort, undo, plain moves or early close decide the series result and record files
 * asserted afterwards. The last test drives MJ_Board directly: a receive with no page times out,
 * and after the page connects, a receive returns what it sent.
 */
package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.URI;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.junit.jupiter.api.Test;

import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

class HumanBoardTest {

	/**
	 * Plays in place of the board page: asks the abort once and then an undo, then throws or
	 * passes. A page that leaves closes itself at the first move it is shown.
	 */
	static class PageClient extends WebSocketClient {
		/**
		 * Filled on the client's own thread in onMessage and read by the test thread after the
		 * game ends, so it uses a concurrent queue.
		 */
		final Queue<String> received = new ConcurrentLinkedQueue<>();
		/**
		 * Flips on the first ask, so only that one is answered with abort and every later ask gets
		 * a move.
		 */
		boolean aborted = false;
		boolean leaves = false;

		PageClient(int port) throws Exception {
			super(new URI("ws://127.0.0.1:" + port));
		}

		public void onMessage(String line) {
			received.add(line);
			// This is checked before the ask branches, so a leaving page closes on the first move
			// line; asks that arrive before it are still answered.
			if (leaves && line.startsWith("move ")) {
				close();
			} else if (line.startsWith("ask ") && !aborted) {
				aborted = true;
				send("abort");
			} else if (line.startsWith("ask ")) {
				// An "ask throw" gets a throw, and any other ask, such as a chance to claim, gets
				// a pass.
				send(line.equals("ask throw") ? "/throw 000" : "/pass");
			} else if (line.startsWith("abort ")) {
				// Each abort line the page receives is followed by an undo request.
				send("undo 1 2");
			} else if (line.startsWith("undo ")) {
				send("ok");
			}
		}

		public void onOpen(ServerHandshake handshake) {
		}

		public void onClose(int code, String reason, boolean remote) {
		}

		public void onError(Exception ex) {
		}
	}

	/**
	 * Polls the captured output every 50 ms, up to 300 times (about 15 seconds), and returns the
	 * first number after "port=". The board prints this line once it is serving.
	 */
	private static int printedPort(ByteArrayOutputStream printed) throws InterruptedException {
		Pattern port = Pattern.compile("port=(\\d+)");
		for (int i = 0; i < 300; i++) {
			Matcher m = port.matcher(printed.toString());
			if (m.find())
				return Integer.parseInt(m.group(1));
			Thread.sleep(50);
		}
		throw new AssertionError("no board address printed");
	}

	@Test
	void aPersonPlaysOnTheBoardAndAbortsAGameOnALocalServer() throws Exception {
		// A time-based suffix keeps accounts, and so record folders, apart between runs and tests.
		String account = "human" + System.nanoTime() % 100000;
		MJ_SettingFile s = StandIns.setting(account);
		s.connectMode = MJ_SettingFile.CONNECTMODE.HUMAN;
		s.localServer = true;
		Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush is on so the port line reaches the buffer as soon as it is printed, while
		// printedPort is polling.
		System.setOut(new PrintStream(printed, true));
		PageClient page;
		try {
			MJ_Game game = StandIns.game(s, roomSetting, false, null);
			page = new PageClient(printedPort(printed));
			page.connectBlocking();
			// The game thread ends after its series. With the first game aborted, one draw is left
			// to count.
			game.join(90000);
			assertEquals("0W / 1D / 0L", game.getFinishInfo());
		} finally {
			// Restored in finally, so a failing assertion or timeout does not leave later tests
			// printing into the buffer.
			System.setOut(out);
		}
		assertTrue(page.received.contains("abort 1"), page.received.toString());
		assertTrue(page.received.contains("undo 0"), page.received.toString());
		assertTrue(page.received.stream().anyMatch(l -> l.startsWith("initboard ")));
		assertTrue(page.received.stream().anyMatch(l -> l.startsWith("result Draw")));
		List<String> files = Arrays.asList(StandIns.recordDir(account).list());
		assertTrue(files.contains("1_1 Abort Abort.txt"), files.toString());
		// The aborted first game and the drawn second one each leave a record named after their
		// outcome.
		assertTrue(files.stream().anyMatch(f -> f.matches("2 Draw Draw\\(\\d+\\)\\.txt")), files.toString());
	}

	@Test
	void aGameGoesOnToItsEndWhenItsBoardPageCloses() throws Exception {
		String account = "leave" + System.nanoTime() % 100000;
		Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.boardOpenType = Room_SettingFile.BoardOpenType.REMOTE;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MJ_Game game = StandIns.game(StandIns.setting(account), roomSetting, false, null);
			PageClient page = new PageClient(printedPort(printed));
			page.leaves = true;
			page.connectBlocking();
			game.join(60000);
			// Both games are still played, with none counted as lost, after the page is gone.
			assertEquals("0W / 2D / 0L", game.getFinishInfo());
		} finally {
			System.setOut(out);
		}
		assertTrue(Arrays.asList(StandIns.recordDir(account).list()).contains("Game_0W2D0L.info"));
	}

	@Test
	void recvWaitsOnlyItsTimeout() throws Exception {
		MJ_Board board = new MJ_Board(Room_SettingFile.BoardOpenType.CLOSE, SettingFile.STARTMODE.OPEN,
				Room_SettingFile.BoardDisconnectAutoRestart.NO, null, null, true, false, false);
		board.start();
		// With no page connected, recv gives up after 100 ms with a timeout warning instead of
		// blocking.
		Warning w = assertThrows(Warning.class, () -> board.recv(100));
		assertEquals(Warning.Type.WEBSERVER_RECV_TIMEOUT, w.getType());
		PageClient page = new PageClient(board.getDistributionPort());
		page.connectBlocking();
		page.send("/pass");
		// A line the page sends comes back unchanged from recv.
		assertEquals("/pass", board.recv(5000));
		board.stopWebServer();
	}
}
