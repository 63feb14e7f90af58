/*
 * Runs the WebSocket server that the browser board connects to. It formats game state as text
 * lines such as initboard, players, move, setboard and result, and passes them to the inherited
 * send. Step codes are turned into slash commands by mapping logic that sendMove and toMoveFormat
 * both apply. When the connection closes, the board can reopen itself through the game if
 * auto-restart is enabled.
 */
package mj;

import client.BoardWebSocketServer;
import client.Message;
import client.ProgramPath;
import client.Room_SettingFile;
import client.SettingFile;
import client.Warning;

import java.io.File;

class MJ_Board extends BoardWebSocketServer {

	private SettingFile.STARTMODE startMode;
	private Room_SettingFile.BoardDisconnectAutoRestart restart;
	private MJ_Room room;
	private MJ_Game game;
	/**
	 * Number of time fields appended by the first sendInitBoard; sendPlayerName resets it to the
	 * number of names.
	 */
	private int Players = 4;
	/**
	 * A seat letter's index plus one gives the player number: E is 1 and N is 4. A letter not in
	 * the string gives 0.
	 */
	private String position = "ESWN";

	MJ_Board(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode,
			Room_SettingFile.BoardDisconnectAutoRestart restart, MJ_Room room, MJ_Game game,
			boolean isCLI, boolean isPlay, boolean needCloseWeb) throws Warning {
		super(type, startMode, room, game, "MJ", isCLI, isPlay, needCloseWeb);
		this.startMode = startMode;
		this.restart = restart;
		this.room = room;
		this.game = game;
	}

	/**
	 * Layout is board,n,step1,...,stepn. Each step is rewritten as "<move> <step_time>
	 * <total_spent_time>", then Players times are added. Both time arrays need at least n entries.
	 */
	public void sendInitBoard(String data, Integer[] step_time,
			Integer[] total_spent_time, int[] times) throws Warning {
		String[] temp = data.split(",");
		StringBuilder sb = new StringBuilder();
		sb.append("initboard").append(' ');
		sb.append(temp[0]).append(',');
		int step_num = Integer.parseInt(temp[1]);
		sb.append(step_num);
		for (int i = 0; i < step_num; i++) {
			sb.append(',').append(toMoveFormat(temp[2 + i])).append(' ');
			sb.append(step_time[i]).append(' ').append(total_spent_time[i]);
		}
		for (int i = 0; i < Players; i++) {
			sb.append(',').append(times[i]);
		}
		send(sb.toString());
	}

	/**
	 * Takes the steps as an array and appends only times[0] and times[1].
	 */
	public void sendInitBoard(String InitBoard, String[] steps,
			Integer[] step_time, Integer[] total_spent_time, int[] times)
			throws Warning {
		StringBuilder sb = new StringBuilder();
		sb.append("initboard").append(' ');
		sb.append(InitBoard).append(',');
		int step_num = steps.length;
		sb.append(step_num);
		for (int i = 0; i < step_num; i++) {
			sb.append(',').append(toMoveFormat(steps[i])).append(' ');
			sb.append(step_time[i]).append(' ').append(total_spent_time[i]);
		}
		sb.append(',').append(times[0]);
		sb.append(',').append(times[1]);
		send(sb.toString());
	}

	void sendPlayerName(String[] player_name) throws Warning {
		// Later calls to the first sendInitBoard send one time per name.
		Players = player_name.length;
		String strtemp = "players";
		for (int i = 0; i < player_name.length; i++) {
			strtemp = strtemp + String.format(" %s", player_name[i]);
		}
		send(strtemp);
	}

	void sendMove(String step, int step_time, int total_spent_time, int time)
			throws Warning {
		StringBuilder sb = new StringBuilder();
		// Unlike Human, this sends every player's draws and the tiles of every concealed gong,
		// with the step and time figures after the move, for example "move /throw 2 35 1 5 60
		// 300".
		int playerID = position.indexOf(step.split(" ")[0]) + 1;
		String action = step.split(" ")[1];
		String arg = step.substring(step.indexOf(' ', step.indexOf(' ', 0) + 1)
				+ 1, step.length());
		String move = "";
		sb.append("move").append(' ');
		if (action.equals("SM") || action.equals("H")) {
			action = "/hu";
		} else if (action.equals("HG")) {
			action = "/gong";
			arg = String.format("0 %s", arg);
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
		} else if (action.equals("M")) {
			action = "/mo";
		}
		move = String.format("%s %d %s", action, playerID, arg);
		sb.append(move).append(' ').append(step_time).append(' ');
		sb.append(total_spent_time).append(' ').append(time);
		send(sb.toString());
	}

	/**
	 * Returns only the mapped move, such as "/hu 3 <arg>". The "move " prefix built in sb is not
	 * part of the result.
	 */
	String toMoveFormat(String step) {
		StringBuilder sb = new StringBuilder();
		int playerID = position.indexOf(step.split(" ")[0]) + 1;
		String action = step.split(" ")[1];
		String arg = step.substring(step.indexOf(' ', step.indexOf(' ', 0) + 1)
				+ 1, step.length());
		String move = "";
		sb.append("move").append(' ');
		if (action.equals("SM") || action.equals("H")) {
			action = "/hu";
		} else if (action.equals("HG")) {
			action = "/gong";
			arg = String.format("0 %s", arg);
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
		} else if (action.equals("M")) {
			action = "/mo";
		}
		move = String.format("%s %d %s", action, playerID, arg);
		return move;
	}

	void restartBoard() throws Warning {
		send("reset_board");
	}

	void sendResult(String result) throws Warning {
		send(String.format("result %s", result));
	}

	void sendUpdateRoomPlayerInfo(String action, String info) throws Warning {
		send(String.format("%s %s", action, info));
	}

	@Override
	protected String getHtmlFileName() {
		// Builds the local path to enter.html for this game and puts the distribution port in its
		// query string.
		return String.format("%s%sWebServer%s%s%senter.html?port=%d",
				ProgramPath.getProgramPath(),
				File.separator,
				File.separator,
				GameInfo.getGameName(),
				File.separator,
				getDistributionPort());
	}

	@Override
	protected void boardCloseErrorListener() {
		// Only when auto-restart is YES; a failure to reopen is printed to the error stream and is
		// not rethrown.
		if (restart == Room_SettingFile.BoardDisconnectAutoRestart.YES) {
			try {
				game.openBoard(true);
			} catch (Warning e) {
				Message.printError("Auto Restart ERROR");
				e.printStackTrace(Message.errorStream);
			}
		}
	}

	void sendGameInfo(String tableWind, String roundWind, int open,
			int dealer, int dealerCount, int player1Score,
			int player2Score, int player3Score, int player4Score)
			throws Warning {
		// Sends the round state as one "setboard" line, with the four scores in player order.
		send(String.format("setboard %s %s %d %d %d %d %d %d %d",
				tableWind, roundWind, open, dealer, dealerCount,
				player1Score, player2Score, player3Score, player4Score));
	}
}
