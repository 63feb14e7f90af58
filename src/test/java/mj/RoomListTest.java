/*
 * Checks that a room-list row, whether in raw codes or converted for display by changeShowType,
 * sets the same game settings through setEnterRoomInfo. It then runs a two-player series across
 * two clients: a host started as a separate process that opens a room, and a console guest that
 * finds it by polling the room list and picks it at the stdin room prompt. Afterwards both results
 * and record folders are compared.
 */
package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import client.Room_SettingFile;

class RoomListTest {

	/**
	 * These fields are compared, so both row forms must fill every one of them the same way.
	 */
	private static List<Object> roomSettings(MJ_SettingFile s) {
		return Arrays.asList(s.midBoard, s.repeatTime, s.timeLimit, s.onePlyTime, s.plyShare, s.continueDealer,
				s.fairMode, s.botMode, s.wallUpdateRate, s.setScore, s.Players);
	}

	@Test
	void aShownRowEntersWithTheSameSettingsAsItsCodes() {
		String[] codes = "9,Waiting,host,1,1,3,30,5,1,1,0,1,2,77,1000/500,2,1".split(",");
		// changeShowType turns numeric codes into names, for example a 1 at index 3 into "YES", at
		// index 4 into "CUSTOM", at index 11 into "ONESTEP", and a 2 at index 12 into "FIXED".
		String[] shown = new MJ_GetRoomList(null, "x").changeShowType(codes);
		assertEquals(List.of("9", "Waiting", "host", "YES", "CUSTOM", "3", "30", "5", "1", "YES", "NO", "ONESTEP",
				"FIXED", "77", "1000/500", "2", "1"), List.of(shown));
		MJ_SettingFile fromShown = StandIns.setting("x");
		// The boolean tells setEnterRoomInfo whether the row is in shown form or in codes.
		new MJ_Game(null, fromShown, null, null, true, false, null).setEnterRoomInfo(List.of(shown), true);
		MJ_SettingFile fromCodes = StandIns.setting("x");
		new MJ_Game(null, fromCodes, null, null, true, false, null).setEnterRoomInfo(List.of(codes), false);
		assertEquals(roomSettings(fromCodes), roomSettings(fromShown));
		assertEquals(Arrays.asList(MJ_SettingFile.MIDBOARD.CUSTOM, 3, 30, 5, 1, MJ_SettingFile.CONTINUEDEALER.YES,
				MJ_SettingFile.FAIRMODE.NO, MJ_SettingFile.BOTMODE.ONESTEP, MJ_SettingFile.WALLUPDATERATE.FIXED,
				"1000/500", "2"), roomSettings(fromShown));
	}

	/**
	 * A, a console client in a program folder of its own, opens a room of two players; B picks
	 * it at the console's room prompt, which asks again after a word and an index out of range.
	 * Both play the series and keep its records.
	 */
	@Test
	void twoClientsPlayASeriesInOneRoom() throws Exception {
		long id = System.nanoTime() % 100000;
		MJ_SettingFile a = StandIns.setting("hostA" + id);
		a.Players = "2";
		a.timerMode = MJ_SettingFile.TIMERMODE.ONESTEP;
		a.timeLimit = 0;
		a.onePlyTime = 30;
		a.plyShare = 1;
		a.continueDealer = MJ_SettingFile.CONTINUEDEALER.YES;
		a.wallUpdateRate = MJ_SettingFile.WALLUPDATERATE.FIXED;
		// The host runs as its own process in a folder named after its account, with "1" on its
		// standard input and "cli" as its argument.
		Process host = StandIns.client(a, "1\n", "cli");

		MJ_SettingFile b = StandIns.setting("guestB" + id);
		b.startMode = MJ_SettingFile.STARTMODE.ENTER;
		b.connectMode = MJ_SettingFile.CONNECTMODE.STDIO;
		List<String> rows;
		// Polls the room list until some row names the host's account, meaning its room is open.
		do {
			Thread.sleep(100);
			rows = new MJ_GetRoomList(StandIns.login(b.account), b.account).get("MJ", b.account);
		} while (rows.stream().noneMatch(r -> r.contains(a.account)));
		// The index is 1-based, as the room prompt counts rows.
		int index = 1;
		while (!rows.get(index - 1).contains(a.account))
			index++;
		InputStream in = System.in;
		// The prompt first gets a word and then rows.size()+1, one past the last row, and must ask
		// again after each before taking the real index.
		System.setIn(new ByteArrayInputStream(("word\n" + (rows.size() + 1) + "\n" + index + "\n").getBytes()));
		MJ_Game guestGame;
		try {
			guestGame = StandIns.game(b, new Room_SettingFile(), false, null);
			guestGame.join(90000);
		} finally {
			System.setIn(in);
		}
		assertTrue(host.waitFor(30, TimeUnit.SECONDS));
		// The guest takes the room's wall update rate and repeat count, here 2 from the host's
		// settings.
		assertEquals(MJ_SettingFile.WALLUPDATERATE.FIXED, b.wallUpdateRate);
		assertEquals(2, b.repeatTime);
		assertEquals("0W / 2D / 0L", guestGame.getFinishInfo());
		assertTrue(Files.readString(Path.of(a.account, "out.txt")).contains("Finish: 0W / 2D / 0L"));
		// The host writes its records relative to its own folder, and the guest relative to the
		// test's working directory.
		File[] hostRecords = new File(a.account, "Board/MJ").listFiles();
		// Both name the same players; the folder's time may differ by a second.
		String guestRecords = StandIns.recordDir(b.account).getName();
		assertEquals(guestRecords.substring(0, guestRecords.length() - 20),
				hostRecords[0].getName().substring(0, hostRecords[0].getName().length() - 20));
		assertTrue(new File(hostRecords[0], "Game_0W2D0L.info").isFile());
	}
}
