/*
 * Drives the console client against the test server. The first test feeds menu choices through a
 * replaced System.in, then checks the printed console and the saved MJ.config. The second waits
 * until the room list shows the other account's room, takes the host's room id, runs a separate
 * client process in play mode with it, and checks the guest's output and the host game's finish
 * summary.
 */
package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import client.ConsoleClient;
import client.Packet;
import client.Room_SettingFile;

class ConsoleTest {

	/**
	 * In a contest room the settings menu still offers the account and the room type; Start shows
	 * the contest menu, whose Join plays the contest; afterwards the saved settings are back.
	 */
	@Test
	void aContestRoomsMenusAndTheSavedSettingsAfterJoining() throws Exception {
		StandIns.startServer();
		String account = "carol" + System.nanoTime() % 100000;
		MJ_SettingFile s = StandIns.setting("nobody");
		s.roomType = MJ_SettingFile.ROOMTYPE.CONTEST;
		s.repeatTime = 3;
		s.writeSettingFile();
		// The real streams are saved and put back in finally, so a failing menu run cannot leave
		// later tests reading from or printing into the buffers.
		InputStream in = System.in;
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Settings: Account; Start: Connect Mode Stdio, Join; Show Settings; Settings: Room Type General.
		System.setIn(new ByteArrayInputStream(("2\n1\n" + account + "\n0\n1\n1\n2\n0\n3\n0\n3\n2\n3\n1\n0\n0\n0\n").getBytes()));
		// Autoflush makes every println reach the buffer before it is read.
		System.setOut(new PrintStream(printed, true));
		try {
			new ConsoleClient(GameInfo.MODULE).menu();
		} finally {
			System.setIn(in);
			System.setOut(out);
		}
		String console = printed.toString();
		assertTrue(console.contains("Room Type [Contest]"), console);
		assertTrue(console.contains("Finish: 0W / 2D / 0L"), console);
		// Searching only from the first Finish line checks that Repeat Time: 3 is printed after
		// the contest finishes, not only before it.
		assertTrue(console.substring(console.indexOf("Finish:")).contains("Repeat Time: 3"), console);
		// The path is relative to the working directory, which ProgramPath uses as the program
		// folder.
		List<String> saved = Files.readAllLines(Path.of("Setting/MJ.config"));
		assertTrue(saved.containsAll(List.of("Account=" + account, "ConnectMode=STDIO", "RepeatTime=3", "RoomType=GENERAL")),
				saved.toString());
	}

	/** Play mode enters the room asked for, though another room is listed before it. */
	@Test
	void playModeEntersTheRoomAskedFor() throws Exception {
		// The suffix keeps this run's account names apart from earlier ones on the shared server.
		long id = System.nanoTime() % 100000;
		MJ_SettingFile other = StandIns.setting("other" + id);
		other.Players = "2";
		MJ_Game otherGame = StandIns.game(other, new Room_SettingFile(), false, null);
		MJ_SettingFile host = StandIns.setting("host" + id);
		host.Players = "2";
		host.repeatTime = 1;
		MJ_Game hostGame = StandIns.game(host, new Room_SettingFile(), false, null);

		String roomId = null;
		// Polls every 100 ms until one listing shows a row with the other account; the host's room
		// id is then the first comma-separated field of the row that holds the host's account.
		while (roomId == null) {
			Thread.sleep(100);
			Packet p = new Packet((short) 3, "MJ,x");
			client.Server server = StandIns.login("lister" + id);
			server.send(p);
			server.recv(p);
			server.close();
			List<String> rows = List.of(p.getData().split("\n"));
			if (rows.stream().anyMatch(r -> r.contains(other.account)))
				for (String row : rows)
					if (row.contains(host.account))
						roomId = row.split(",")[0];
		}
		MJ_SettingFile guest = StandIns.setting("guest" + id);
		Process play = StandIns.client(guest, "", "play", roomId);
		// waitFor returns false if the process is still running after 60 seconds, which fails the
		// assertion.
		assertTrue(play.waitFor(60, TimeUnit.SECONDS));
		hostGame.join(30000);
		// The other room's game is closed so it does not outlast the test.
		otherGame.close(null);
		// The guest's console output is read from out.txt in a folder named after its account.
		assertTrue(Files.readString(Path.of(guest.account, "out.txt")).contains("Finish: 0W / 1D / 0L"));
		assertEquals("0W / 1D / 0L", hostGame.getFinishInfo());
	}
}
