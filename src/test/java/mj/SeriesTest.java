package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.api.Test;

import client.Room_SettingFile;
import client.Warning;

class SeriesTest {

	@ParameterizedTest
	@EnumSource(value = MJ_SettingFile.CONNECTMODE.class, names = { "SOCKET", "STDIO" })
	void aSeriesPlaysToItsEndAndLeavesItsRecords(MJ_SettingFile.CONNECTMODE mode) throws Exception {
		String account = mode.name().toLowerCase() + System.nanoTime() % 100000;
		MJ_SettingFile s = StandIns.setting(account);
		s.connectMode = mode;
		MJ_Game game = StandIns.game(s, new Room_SettingFile(), false, null);
		game.join(60000);
		// join returned because the series ended, not because the 60-second wait ran out.
		assertFalse(game.isAlive());
		assertEquals("0W / 2D / 0L", game.getFinishInfo());
		List<String> files = Arrays.asList(StandIns.recordDir(account).list());
		assertTrue(files.contains("Game_0W2D0L.info"), files.toString());
		// The first game's record and the second game's command log must both be present, and no
		// temp file may be left behind.
		assertTrue(files.stream().anyMatch(f -> f.matches("1 Draw Draw\\(\\d+\\)\\.txt")), files.toString());
		assertTrue(files.stream().anyMatch(f -> f.matches("2 Draw Draw\\(\\d+\\)\\.txt\\.command")), files.toString());
		assertTrue(files.stream().noneMatch(f -> f.contains("temp")), files.toString());
	}

	@Test
	void anAiThatClaimsHuWinsEveryGame() throws Exception {
		String account = "hu" + System.nanoTime() % 100000;
		MJ_SettingFile s = StandIns.setting(account);
		s.arg = "hu";
		MJ_Game game = StandIns.game(s, new Room_SettingFile(), false, null);
		game.join(60000);
		assertEquals("2W / 0D / 0L", game.getFinishInfo());
		// The first game's record name starts with its number and the winner's account.
		assertTrue(Arrays.stream(StandIns.recordDir(account).list()).anyMatch(f -> f.startsWith("1 " + account + "_wins")));
	}

	@Test
	void anAnswerInAWrongFormatEndsTheGameWithItsMessage() throws Exception {
		// The script answers the throw question with a bare "/throw", leaving out the tile, and
		// passes on every other ask.
		Path ai = Files.writeString(Path.of("wrong-ai.sh"), "#!/bin/sh\nwhile read l; do case \"$l\" in\n"
				+ "/ready*) echo /ready;; '/ask throw') echo /throw;; /ask*) echo /pass;; /exit*) exit 0;; esac; done\n");
		// The script is started directly as a program, so it needs execute permission.
		ai.toFile().setExecutable(true);
		MJ_SettingFile s = StandIns.setting("wrong" + System.nanoTime() % 100000);
		s.connectMode = MJ_SettingFile.CONNECTMODE.STDIO;
		s.searchPath = new File("wrong-ai.sh").getAbsolutePath();
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			MJ_Game game = StandIns.game(s, new Room_SettingFile(), false, null);
			game.join(30000);
			assertFalse(game.isAlive());
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("ERROR: THE FORMAT OF RECV DATA IS ILLEGAL"), printed.toString());
	}

	@ParameterizedTest
	@EnumSource(value = MJ_SettingFile.CONNECTMODE.class, names = { "SOCKET", "STDIO" })
	void aGongAnswerWithoutItsKindIsAFormatError(MJ_SettingFile.CONNECTMODE mode) throws Exception {
		// Answers every question with a bare /gong; given 127.0.0.1 and a port it talks over them.
		Path ai = Files.writeString(Path.of("gong-ai.sh"), "#!/bin/bash\n[ -n \"$2\" ] && exec 0<>/dev/tcp/$1/$2 1>&0\n"
				+ "while read l; do case \"$l\" in /ask*) echo /gong;; /exit*) exit 0;; esac; done\n");
		ai.toFile().setExecutable(true);
		String path = ai.toAbsolutePath().toString();
		// The socket form connects to an AI that gets the host and port as its first two
		// arguments, while STDIO talks over its standard streams.
		SearchConnect connect = mode == MJ_SettingFile.CONNECTMODE.SOCKET ? new SOCKET(path, "", null) : new STDIO(path, "", null);
		Warning w = assertThrows(Warning.class, () -> connect.askMove("G"));
		assertEquals(Warning.Type.SEARCH_FORMAT_ERROR, w.getType());
		// Sends the closing message so the script sees /exit and ends.
		connect.stopSearch("0,0,0,0");
	}

	@Test
	void anAiThatExitsBeforeConnectingIsAConnectError() {
		// /bin/true exits at once without connecting. The preemptive 20-second timeout makes a
		// hanging constructor fail the test instead of blocking the run.
		Warning w = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> assertThrows(Warning.class, () -> new SOCKET("/bin/true", "", null)));
		assertEquals(Warning.Type.SEARCH_CONNECT_ERROR, w.getType());
	}

	@Test
	void theInteractiveLogReplacesAnEarlierOne() throws Exception {
		// The earlier log is longer than the new one, so an append or a partial overwrite would
		// leave text behind.
		Path log = Files.writeString(Path.of("1 temp.command"), "a longer log of an earlier game\n");
		SearchConnect connect = new GameRulesTest.RecordingConnect() {
			protected String getInteractiveLog() {
				return "/pass\n";
			}
		};
		connect.setDir(log.toString());
		connect.writeInteractiveLog();
		// The file holds only the new log.
		assertEquals("/pass\n", Files.readString(log));
	}
}
