package client;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * One series of games in a room, on its own thread: open, enter or join (contest) a room, start
 * the search and the board, then hand every packet of the server to analysisAction until all
 * rounds are played.
 */
public abstract class Game extends Thread {
	/** Seconds between two games. */
	private static final int COUNTDOWN = 2;

	protected Server server;
	protected SettingFile Setting;
	protected Room room;
	protected Room_SettingFile roomSetting;
	protected boolean isCLI;
	protected boolean isPlay;
	protected BoardWebSocketServer board;
	protected ProcessRecord processRecord;
	protected int Rounds = 0;
	protected volatile boolean isFinishAGame = false;
	protected volatile boolean isFinishRounds = false;

	private final Integer specific_roomID;
	private volatile boolean closed = false;
	private Contest contest;
	private long countDownEnd;

	public Game(Server server, SettingFile setting, Room room, Room_SettingFile roomSetting, boolean isCLI,
			boolean isPlay, Integer specific_roomID) {
		this.server = server;
		this.Setting = setting;
		this.room = room;
		this.roomSetting = roomSetting;
		this.isCLI = isCLI;
		this.isPlay = isPlay;
		this.specific_roomID = specific_roomID;
	}

	@Override
	public void run() {
		try {
			String roomId = enterRoom();
			if (roomId == null) {
				close(null);
				return;
			}
			startSearch();
			startBoard(false, false);
			ProcessServerCommand(roomId);
			Packet p = new Packet();
			while (!isFinishRounds) {
				RecvData(p);
				analysisAction(p);
			}
			closeGame();
			stopSearch();
			if (board != null)
				board.stopWebServer();
			showFinish();
		} catch (Warning w) {
			if (!closed)
				ErrorOccur(w);
		} catch (RuntimeException e) {
			e.printStackTrace(Message.errorStream);
			if (!closed)
				ErrorOccur(new Warning(Warning.Type.SERVER_RECV_ERROR, e.toString()));
		}
	}

	/** Opens, enters or joins a room as the settings say; its id, or null when none was chosen. */
	private String enterRoom() throws Warning {
		Packet p;
		if (Setting.roomType == SettingFile.ROOMTYPE.CONTEST) {
			if (!isCLI) {
				contest = getContestDialog(room, roomSetting);
				SwingUtilities.invokeLater(() -> {
					contest.setLocationRelativeTo(room);
					contest.setVisible(true);
				});
				try {
					contest.waitJoin();
				} catch (InterruptedException e) {
					return null;
				}
			}
			p = request(new Packet(Action.ContestJoin, Setting.gametype + "," + Setting.account + "," + getPlayerKind()),
					Warning.Type.CONTEST_ERROR);
			List<String> row = Arrays.asList(p.getData().split(",", -1));
			setEnterRoomInfo(row, false);
			return row.get(0);
		}
		if (Setting.startMode == SettingFile.STARTMODE.OPEN) {
			p = request(new Packet(Action.OpenRoom, genOpenRoomInfo() + "," + getInitBoard()),
					Warning.Type.ROOM_OPEN_ERROR);
			return p.getData();
		}
		List<String> row = chooseRoomList(isCLI, isPlay, specific_roomID);
		if (row == null || closed)
			return null;
		setEnterRoomInfo(row, true);
		request(new Packet(Action.EnterRoom,
				String.join(",", row.get(0), Setting.account, getEnterRoomParameter(), String.valueOf(getPlayerKind()))),
				Warning.Type.ROOM_ENTER_ERROR);
		return row.get(0);
	}

	/** Sends p and reads the answer "0,<data>"; any other answer fails with its reason. */
	private Packet request(Packet p, Warning.Type failure) throws Warning {
		SendData(p);
		RecvData(p);
		String[] answer = p.getData().split(",", 2);
		if (!answer[0].equals("0"))
			throw new Warning(failure, answer.length > 1 ? answer[1] : p.getData());
		p.setData(answer.length > 1 ? answer[1] : "");
		return p;
	}

	private String actionName(short code) {
		String[] names = getActionName();
		if (code >= 20 && code - 20 < names.length && !names[code - 20].isEmpty())
			return names[code - 20];
		if (code >= 0 && code < Action.ActionName.length)
			return Action.ActionName[code];
		return String.valueOf(code);
	}

	protected void SendData(Packet p) throws Warning {
		server.send(p);
		Message.printInfo("Send %s: %s", actionName(p.getAction()), p.getData());
	}

	protected void RecvData(Packet p) throws Warning {
		server.recv(p);
		Message.printInfo("Recv %s: %s", actionName(p.getAction()), p.getData());
	}

	/** Tells the user what went wrong and ends the game. */
	protected void ErrorOccur(Warning w) {
		Message.printError(w.toString());
		if (room != null && !isCLI)
			room.showWarning(w);
		else
			Message.printCLI("ERROR: %s", w.getMessage());
		close(w);
	}

	/** Ends the game: stops the search and the board and leaves the server. */
	public void close(Warning w) {
		if (closed)
			return;
		closed = true;
		isFinishRounds = true;
		if (w != null)
			Message.printError("CLOSE GAME: %s", w.toString());
		stopSearch();
		closeGame();
		if (board != null)
			board.stopWebServer();
		server.close();
		if (contest != null)
			contest.dispose();
		if (Thread.currentThread() != this)
			interrupt();
	}

	private void showFinish() {
		String info = getFinishInfo();
		if (room != null && !isCLI) {
			room.setConnectInfo(String.format("Finish: %s%n%s", info, getSearchInfo()));
			room.changeTitle("Finish " + info);
		} else {
			Message.printCLI("Finish: %s", info);
		}
		if (contest != null) {
			contest.setStatus("Finish: " + info);
			SwingUtilities.invokeLater(() -> contest.enableComponent(true));
		}
	}

	/** Starts the countdown to the next game: a small window in the room, a line on the console. */
	protected void showCountDownDialog() {
		countDownEnd = System.currentTimeMillis() + COUNTDOWN * 1000L;
		if (room == null || isCLI) {
			Message.printCLI("Next game in %d seconds", COUNTDOWN);
			return;
		}
		SwingUtilities.invokeLater(() -> {
			JDialog dialog = new JDialog(room, I18n.t("client.countdown.title"));
			JLabel label = new JLabel("", SwingConstants.CENTER);
			dialog.add(label, BorderLayout.CENTER);
			dialog.setSize(260, 100);
			dialog.setLocationRelativeTo(room);
			javax.swing.Timer timer = new javax.swing.Timer(200, null);
			timer.addActionListener(e -> {
				long left = countDownEnd - System.currentTimeMillis();
				if (left <= 0) {
					timer.stop();
					dialog.dispose();
				} else {
					label.setText(String.format(I18n.t("client.countdown.text"), (left + 999) / 1000));
				}
			});
			timer.setInitialDelay(0);
			timer.start();
			dialog.setVisible(true);
		});
	}

	/** Waits until the countdown has run out. */
	protected void waitTimer() {
		long left;
		while ((left = countDownEnd - System.currentTimeMillis()) > 0) {
			try {
				Thread.sleep(left);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Reopens the board mid-game. */
	public void openBoard(boolean auto) throws Warning {
		startBoard(true, auto);
	}

	protected abstract void analysisAction(Packet p) throws Warning;

	protected abstract void startSearch() throws Warning;

	protected abstract void startBoard(boolean isMid, boolean auto) throws Warning;

	/** The room's options, as the open-room packet carries them. */
	protected abstract String genOpenRoomInfo();

	protected abstract String getInitBoard() throws Warning;

	protected abstract String getEnterRoomParameter();

	protected abstract void setEnterRoomInfo(List<String> roomInfo, boolean isTransform);

	protected abstract int getPlayerKind();

	protected abstract void closeGame();

	protected abstract void stopSearch();

	/** Names of the game's packet codes; index i names code 20 + i. */
	protected abstract String[] getActionName();

	protected abstract List<String> chooseRoomList(boolean isCLI, boolean isPlay, Integer specific_roomID)
			throws Warning;

	protected abstract Contest getContestDialog(Room room, Room_SettingFile roomSetting);

	protected abstract String getFinishInfo();

	protected abstract String getSearchInfo();

	protected abstract void ProcessServerCommand(String roomId);
}
