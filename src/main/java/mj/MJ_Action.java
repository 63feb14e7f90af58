/*
 * Adds mahjong action codes 22 to 33 to the shared Action codes, plus a table of their display
 * names.
 */
package mj;

import client.Action;

public class MJ_Action extends Action {
	public static final short InitialSetting = 22;
	public static final short InitialBoard = 23;
	public static final short GameStart = 24;
	public static final short Move = 25;
	public static final short Ask = 26;
	public static final short GameResult = 27;
	public static final short GetBoardEndingRecord = 28;
	public static final short GameFinish = 29;
	public static final short Resign = 30;
	public static final short DrawOffer = 31;
	public static final short Abort = 32;
	public static final short Undo = 33;

	/**
	 * Indexed by code minus 20; for example, Ask (26) is at index 6. Indices 0 and 1 are blank.
	 */
	public static final String[] MJ_ActionName = { "", "",
			"InitialSetting", "InitialBoard", "GameStart", "Move",
			"Ask", "GameResult", "GetBoardEndingRecord", "GameFinish",
			"Resign", "DrawOffer", "Abort", "Undo" };

}
