/*
 * Builds game records cut short after two moves, writes each to mid-board.txt, and loads it as a
 * custom mid-game board through MJ_Game. The test then checks either the initial board string that
 * results or the Warning that refuses the file. The closing line and the number of time lines are
 * what each case varies.
 */
package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import client.Warning;

class MidBoardTest {
	/**
	 * The wall is 65 tokens, "100" through "164", joined with spaces in the record and with commas
	 * in the expected board.
	 */
	private static final List<String> WALL = new ArrayList<>();
	static {
		for (int i = 0; i < 65; i++)
			WALL.add(String.valueOf(100 + i));
	}

	/** A record cut after two moves; closing is its line after the moves. */
	private static String record(String closing, int times) {
		// The leading byte-order mark is part of the record text. The header lines give players,
		// time, wind and score, then the wall and the two moves "E HD 164" and "S M 201".
		StringBuilder sb = new StringBuilder("\uFEFF* 3:05pm Dec 18, 2026\n* A vs B vs C vs D\n* time 240 0 0\n"
				+ "* WIND S E 5 1\n* Score 0 0 0 0\n* SQRWALL " + String.join(" ", WALL) + "\n"
				+ "* 1. E HD 164\n* 2. S M 201\n" + closing + "\n");
		// Writes "i. 1000*(i+1)" lines. For example, times 3 gives "0. 1000", "1. 2000" and "2.
		// 3000", which become ",3,1000,2000,3000" in the board string.
		for (int i = 0; i < times; i++)
			sb.append(i).append(". ").append(1000 * (i + 1)).append('\n');
		return sb.append("# 1 #\n").toString();
	}

	private static String initBoard(String content) throws Exception {
		Path file = Files.writeString(Path.of("mid-board.txt"), content);
		MJ_SettingFile s = StandIns.setting("mid");
		s.midBoard = MJ_SettingFile.MIDBOARD.CUSTOM;
		s.boardPath = file.toAbsolutePath().toString();
		// MJ_Game reads the record named by boardPath when midBoard is CUSTOM, and getInitBoard
		// gives the parsed board.
		return new MJ_Game(null, s, null, null, true, false, null).getInitBoard();
	}

	@Test
	void anUnfinishedRecordBecomesTheBoardToPlayOn() throws Exception {
		// The expected string has the wind fields, the wall, the count 2 with both moves, and then
		// the count 3 with the three times.
		assertEquals("S,E,5,1," + String.join(",", WALL) + ",2,E HD 164,S M 201,3,1000,2000,3000",
				initBoard(record("* Comment 0 0", 3)));
	}

	@Test
	void badRecordsAreRefusedWithTheirReason() {
		Warning empty = assertThrows(Warning.class, () -> initBoard(""));
		assertEquals(Warning.Type.BOARD_FILE_EMPTY, empty.getType());
		// A record with a Result line is refused even though its moves and times match the
		// accepted case.
		Warning finished = assertThrows(Warning.class, () -> initBoard(record("* Result Draw", 3)));
		assertEquals("THIS GAME HAD BEEN FINISHED", finished.getMessage());
		// Two time lines for two moves are refused, while three are accepted above.
		Warning times = assertThrows(Warning.class, () -> initBoard(record("* Comment 0 0", 2)));
		assertEquals("NUMBER OF STEPS AND TIMES ARE ILLEGAL", times.getMessage());
	}
}
