/*
 * Drives a human player's turns through the browser board served by MJ_Board. Game events from the
 * SearchConnect side are forwarded to the board, and the board's replies are turned into Packets.
 * Each command is also rewritten as a slash command, appended to commandLogSB and echoed to the
 * room, or to the CLI when room is null; getInteractiveLog returns that text. The receive loops
 * poll board.recv with a short timeout and check a stop flag after each expiry to decide whether
 * to give up and return null. gameStart must run before sendMove so that playerNum is set, and
 * setisFinish must run before askMove can time out.
 */
package mj;

import client.Message;
import client.Packet;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import org.apache.commons.lang3.exception.ExceptionUtils;

class Human extends SearchConnect {

	/**
	 * Replaced by resetBoard after stopCurrentBoard has stopped the old one.
	 */
	private MJ_Board board;
	private MJ_Room room;

	/**
	 * Every logged command, one per line, in the order it was sent or received.
	 */
	private StringBuilder commandLogSB;
	private String color;
	private int playerNum;

	private boolean[] playerIsHuman = new boolean[4];
	private boolean isLocal;
	/**
	 * Shared flag read only when askMove's receive times out; it stays null until setisFinish is
	 * called.
	 */
	private BooleanHolder isFinish = null;

	/**
	 * Volatile so that a change made by stopCurrentBoard is seen by the polling loop in askMove.
	 */
	private volatile boolean boardResetting = false;

	/**
	 * Timeout for each board.recv poll; after each expiry the loops check their stop flags before
	 * polling again.
	 */
	private final int TIMEOUT = 50;

	Human(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode,
			Room_SettingFile.BoardDisconnectAutoRestart restart, MJ_Room room, MJ_Game game,
			boolean isLocal, boolean isCLI, boolean isPlay,
			boolean needCloseWeb) throws Warning {
		board = new MJ_Board(type, startMode, restart, room, game, isCLI, isPlay, needCloseWeb);
		this.room = room;
		commandLogSB = new StringBuilder();
		Message.printInfo(">> Wait for Board connecting");
		// Block until the board notifies that a client has connected. The board starts while the
		// lock is held, so a board that connects at once is not missed.
		synchronized (board) {
			board.start();
			try {
				board.wait();
			} catch (Exception e) {
			}
		}
		Message.printInfo(">> Board connected");
		this.isLocal = isLocal;
		this.color = "unknown";
	}

	@Override
	protected Packet askMove(String action) throws Warning {
		// Loops only when a remote player's abort is refused; the ask is then sent again.
		while (true) {
			String data = String.format("ask %s", Action.get(action));
			board.send(data);
			commandLogSB.append(String.format("%s%n", data));
			if (room != null) {
				room.setConnectInfo(String.format("[Client Send: %s]", data));
				room.setInteractiveLog(String.format("%s%n", data));
			} else {
				Message.printCLI(String.format("[Client Send: %s]", data));
			}
			String result = "";
			// A timeout leaves result empty, so polling goes on unless boardResetting or isFinish
			// says to stop.
			do {
				try {
					result = board.recv(TIMEOUT);
					commandLogSB.append(String.format("%s%n", result));
					if (room != null) {
						room.setConnectInfo(String.format("[Client Recv: %s]",
								result));
						room.setInteractiveLog(String.format("%s%n", result));
					} else {
						Message.printCLI(String.format("[Client Recv: %s]",
								result));
					}
				} catch (Warning w) {
					switch (w.getType()) {
					case WEBSERVER_RECV_TIMEOUT:
						if (boardResetting) {
							return null;
						}
						if (isFinish.getValue()) {
							return null;
						}
						break;
					// Any other warning type is printed and ends the ask with null.
					default:
						Message.printError(ExceptionUtils.getStackTrace(w));
						return null;
					}
				}
			} while (result.equals(""));
			Packet p = new Packet();
			// Any reply that contains "abort" anywhere is taken as an abort request.
			if (!result.contains("abort")) {
				p.setAction(MJ_Action.Ask);
				p.setData(result);
				return p;
			} else {
				if (isLocal) {
					p.setAction(MJ_Action.Abort);
					return p;
				} else {
					sendCommandResult("abort", 0);
				}
			}
		}
	}

	@Override
	protected void sendMove(String step, int step_time, int total_spent_time,
			int time, boolean isLast) throws Warning {

		// The board gets the raw step; the code below builds only the logged form.
		board.sendMove(step, step_time, total_spent_time, time);
		String[] stepParts = step.split(" ");
		// One-based seat number, taken from the step's first token through Position.
		int playerID = Position.indexOf(stepParts[0]) + 1;

		String action = stepParts[1];
		// Text after the second space; for "<seat> HD 35" arg is "35". With only two tokens the
		// inner indexOf returns -1, so arg becomes the whole step.
		String arg = step.substring(step.indexOf(' ', step.indexOf(' ', 0) + 1)
				+ 1, step.length());
		String move = "";
		// Step codes map to slash commands: the gong codes HG, UG and G prefix arg with 0, 1 and
		// 4, and MD and HD append 0 and 1. Unmatched codes pass through unchanged.
		if (action.equals("SM") || action.equals("H")) {
			action = "/hu";
		} else if (action.equals("HG")) {
			action = "/gong";
			arg = String.format("0 %s", arg);
			// Another player's concealed gong does not reveal its tile
			if (playerID != this.playerNum) {
				arg = "0";
			}
		} else if (action.equals("UG")) {
			action = "/gong";
			arg = String.format("1 %s", arg);
		} else if (action.equals("G")) {
			action = "/gong";
			arg = String.format("4 %s", arg);
		} else if (action.equals("P")) {
			action = "/pong";
		} else if (action.equals("ER") || action.equals("EM")
				|| action.equals("EL")) {
			action = "/eat";
		} else if (action.equals("MD")) {
			action = "/throw";
			arg = String.format("%s 0", arg);
		} else if (action.equals("HD")) {
			action = "/throw";
			arg = String.format("%s 1", arg);
		}

		// "M" is left unchanged by the chain above. It is logged only for this player, as "/mo
		// <arg>" with no player number.
		if (action.equals("M")) {
			if (playerID != this.playerNum) {
				return;
			}
			action = "/mo";
			move = String.format("%s %s", action, arg);
		} else {
			move = String.format("%s %d %s", action, playerID, arg);
		}
		commandLogSB.append(String.format("%s%n", move));
		if (this.room != null) {
			room.setConnectInfo(String.format("[Client Send: %s]", move));
			room.setInteractiveLog(String.format("%s%n", move));
		} else {
			Message.printCLI(String.format("[Client Send: %s]", move));
		}
	}

	@Override
	protected void sendGameResult(String result) throws Warning {
		board.sendResult(result);
	}

	@Override
	protected void sendUpdateRoomPlayerInfo(String action, String info)
			throws Warning {
		board.sendUpdateRoomPlayerInfo(action, info);
	}

	/**
	 * Sends "drawOffer" and polls for the answer; a timeout while semaphore is false returns null.
	 * The packet data is the reply's second space-separated token, so a reply without a space
	 * throws ArrayIndexOutOfBoundsException.
	 */
	Packet askDrawOffer(BooleanHolder semaphore) throws Warning {
		board.send("drawOffer");
		String result = "";
		do {
			try {
				result = board.recv(TIMEOUT);
			} catch (Warning w) {
				switch (w.getType()) {
				case WEBSERVER_RECV_TIMEOUT:
					if (!semaphore.getValue()) {
						return null;
					}
					break;
				default:
					w.printStackTrace();
					return null;
				}
			}
		} while (result.equals(""));
		return new Packet(MJ_Action.DrawOffer, result.split(" ")[1]);
	}

	/**
	 * A single blocking recv with no timeout. A local "undo 3 4" yields an Undo packet with data
	 * "3,4", taken from character 5 onward. A remote undo is refused with "undo 0". Both that case
	 * and any other reply return a Packet with no action set.
	 */
	Packet askUndo() throws Warning {

		Packet p = new Packet();
		String result = board.recv();
		if (result.contains("undo")) {
			if (isLocal) {
				p.setAction(MJ_Action.Undo);
				p.setData(String.join(",", result.substring(5).split(" ")));
				return p;
			} else {
				sendCommandResult("undo", 0);
			}
		}
		return p;
	}

	/**
	 * Polls like askDrawOffer but sends nothing first, and the returned Packet carries only the
	 * second reply token and no action.
	 */
	Packet listenDrawOfferStep(BooleanHolder semaphore) throws Warning {
		String result = "";
		do {
			try {
				result = board.recv(TIMEOUT);
			} catch (Warning w) {
				switch (w.getType()) {
				case WEBSERVER_RECV_TIMEOUT:
					if (!semaphore.getValue()) {
						return null;
					}
					break;
				default:
					w.printStackTrace();
					return null;
				}
			}
		} while (result.equals(""));
		Packet p = new Packet();
		p.setData(result.split(" ")[1]);
		return p;
	}

	/**
	 * Sends the type and the number as one line, for example "abort 0".
	 */
	void sendCommandResult(String type, int result) throws Warning {
		board.send(String.format("%s %d", type, result));
	}

	void sendFirstNum(char color, String firstNum) throws Warning {
		board.send(String.format("game_start %c %s", color, firstNum));
	}

	@Override
	protected void sendInitBoard(String InitBoard, String[] steps,
			Integer[] step_time, Integer[] total_spent_time, int[] player_times)
			throws Warning {

		// The board gets the full init string, while the log keeps only this player's hand.
		board.sendInitBoard(InitBoard, step_time, total_spent_time, player_times);

		// The first comma field is split on spaces and "000" entries are dropped, so "000 12 000
		// 34,..." is logged as "/initCard 12 34".
		String[] initHandTiles = InitBoard.split(",")[0].split(" ");
		StringBuilder handTilesSB = new StringBuilder();
		for (String Tile : initHandTiles) {
			if (!Tile.equals("000")) {
				handTilesSB.append(" ").append(Tile);
			}
		}

		String data = String.format("/initCard%s", handTilesSB.toString());
		commandLogSB.append(String.format("%s%n", data));
		if (this.room != null) {
			room.setConnectInfo(String.format("[Client Send: %s]", data));
			room.setInteractiveLog(String.format("%s%n", data));
		} else {
			Message.printCLI(String.format("[Client Send: %s]", data));
		}
	}

	@Override
	protected void gameStart(int playerNum) throws Warning {
		this.playerNum = playerNum;
	}

	@Override
	protected void stopSearch(String result) {
		// Marks the inherited search as finished before shutting down the board's web server.
		finish = true;
		board.stopWebServer();
	}

	void restartBoard() throws Warning {
		board.restartBoard();
	}

	void sendPlayerName(String[] player_name) throws Warning {
		board.sendPlayerName(player_name);
	}

	void setPlayerisHuman(int order, boolean isHuman) {
		playerIsHuman[order] = isHuman;
	}

	void setisFinish(BooleanHolder isFinish) {
		this.isFinish = isFinish;
	}

	/**
	 * Uses the last four comma fields, so a result with fewer than four fields throws
	 * ArrayIndexOutOfBoundsException.
	 */
	void recordResult(String result) {
		String[] tempString = result.split(",");
		String data = String.format("/exit %s %s %s %s",
				tempString[tempString.length - 4],
				tempString[tempString.length - 3],
				tempString[tempString.length - 2],
				tempString[tempString.length - 1]);
		commandLogSB.append(String.format("%s%n", data));
		if (this.room != null) {
			room.setConnectInfo(String.format("[Client Send: %s]", data));
			room.setInteractiveLog(String.format("%s%n", data));
		} else {
			Message.printCLI(String.format("[Client Send: %s]", data));
		}
	}

	@Override
	protected void sendGameInfo(SettingFile setting, int playerID,
			String tableWind, String roundWind, int open, int dealer,
			int dealerCount, int player1Score, int player2Score,
			int player3Score, int player4Score) throws Warning {
		// The board gets the raw wind strings, while the log shows them through Wind.get.
		board.sendGameInfo(tableWind, roundWind, open, dealer, dealerCount,
				player1Score, player2Score, player3Score, player4Score);

		String data = "/ready";
		commandLogSB.append(String.format("%s%n", data));
		if (this.room != null) {
			room.setConnectInfo(String.format("[Client Send: %s]", data));
			room.setInteractiveLog(String.format("%s%n", data));
		} else {
			Message.printCLI(String.format("[Client Send: %s]", data));
		}

		// "/ready" is logged a second time as a receive, though nothing is read from the board.
		commandLogSB.append(String.format("%s%n", data));
		if (this.room != null) {
			room.setConnectInfo(String.format("[Client Recv: %s]", data));
			room.setInteractiveLog(String.format("%s%n", data));
		} else {
			Message.printCLI(String.format("[Client Recv: %s]", data));
		}

		data = String.format("/start MJ %s %s", playerID, "Human");
		commandLogSB.append(String.format("%s%n", data));
		if (this.room != null) {
			room.setConnectInfo(String.format("[Client Send: %s]", data));
			room.setInteractiveLog(String.format("%s%n", data));
		} else {
			Message.printCLI(String.format("[Client Send: %s]", data));
		}

		data = String.format("/initGame %s %s %d %d %d",
				Wind.get(tableWind), Wind.get(roundWind), open, dealer,
				dealerCount);
		commandLogSB.append(String.format("%s%n", data));
		if (this.room != null) {
			room.setConnectInfo(String.format("[Client Send: %s]", data));
			room.setInteractiveLog(String.format("%s%n", data));
		} else {
			Message.printCLI(String.format("[Client Send: %s]", data));
		}
	}

	void stopCurrentBoard() {
		// Set before stopping, so that a pending askMove returns null at its next timeout instead
		// of waiting. resetBoard clears the flag once the new board is in place.
		boardResetting = true;
		if (this.board != null) {
			this.board.stopWebServer();
		}
	}

	void resetBoard(MJ_Board new_board) {
		this.board = new_board;
		boardResetting = false;
	}

	@Override
	protected String getInteractiveLog() {
		return this.commandLogSB.toString();
	}
}
