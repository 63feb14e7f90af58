package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;
import org.junit.jupiter.api.Test;

import client.Room_SettingFile;

class SeriesTest {

	@ParameterizedTest
	@EnumSource(value = MJ_SettingFile.CONNECTMODE.class, names = { "SOCKET", "STDIO" })
	void aSeriesPlaysToItsEndAndLeavesItsRecords(MJ_SettingFile.CONNECTMODE mode) throws Exception {
		String account = mode.name().toLowerCase() + System.nanoTime() % 100000;
		MJ_SettingFile s = StandIns.setting(account);
		s.connectMode = mode;
		MJ_Game game = StandIns.game(s, new Room_SettingFile(), false, null);
		game.join(60000);
		assertFalse(game.isAlive());
		assertEquals("0W / 2D / 0L", game.getFinishInfo());
		List<String> files = Arrays.asList(StandIns.recordDir(account).list());
		assertTrue(files.contains("Game_0W2D0L.info"), files.toString());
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
		assertTrue(Arrays.stream(StandIns.recordDir(account).list()).anyMatch(f -> f.startsWith("1 " + account + "_wins")));
	}

	@Test
	void anAnswerInAWrongFormatEndsTheGameWithItsMessage() throws Exception {
		Path ai = Files.writeString(Path.of("wrong-ai.sh"), "#!/bin/sh\nwhile read l; do case \"$l\" in\n"
				+ "/ready*) echo /ready;; '/ask throw') echo /throw;; /ask*) echo /pass;; /exit*) exit 0;; esac; done\n");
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
}
