/*
 * Builds the room window from three read-only log areas, a row of buttons and the subclass's
 * panel, and ties the game's lifetime to the window. windowOpened creates the game through getGame
 * and starts it. windowClosing runs closeRoom, which closes the game, the server connection and
 * any local server, disposes the window and returns to the launcher. The log, clear and title
 * methods queue their changes on the Swing event thread with invokeLater, so callers on other
 * threads may use them.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URI;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The room window: the search's output with the client's lines, its error output and the
 * interactive log on the left, the game's panel on the right, and buttons for the board, the
 * statistics and the history. The game starts when the window opens and ends when it closes.
 */
public abstract class Room extends JFrame {
	protected Server server;
	protected SettingFile setting;
	protected Room_SettingFile roomSetting;
	/**
	 * Null until the window opens, so the board button and closeRoom check for null before using
	 * it.
	 */
	protected Game game;
	/**
	 * login and localServer may be null; closeRoom then skips returning to the launcher or
	 * stopping the local server.
	 */
	private final LoginCallBack login;
	private final LocalServer localServer;
	private final JTextArea connectInfo = textArea();
	private final JTextArea errorInfo = textArea();
	private final JTextArea interactiveLog = textArea();

	public Room(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login,
			LocalServer localServer) {
		this.server = server;
		this.setting = setting;
		this.roomSetting = roomSetting;
		this.login = login;
		this.localServer = localServer;
		setTitle(setting.gametype);

		JPanel logs = new JPanel(new GridLayout(3, 1));
		logs.add(titled(connectInfo, I18n.t("client.room.connect.info")));
		logs.add(titled(errorInfo, I18n.t("client.room.error.info")));
		logs.add(titled(interactiveLog, I18n.t("client.room.interactive.log")));

		JButton board = new JButton(I18n.t("client.room.board"));
		// openBoard runs on a new thread so the Swing event thread is not blocked while it works;
		// a Warning from it is shown as an error dialog.
		board.addActionListener(e -> new Thread(() -> {
			try {
				if (game != null)
					game.openBoard(false);
			} catch (Warning w) {
				showWarning(w);
			}
		}).start());
		JButton statistics = new JButton(I18n.t("client.room.statistics"));
		statistics.addActionListener(e -> openStatistics());
		JButton history = new JButton(I18n.t("client.room.history"));
		history.addActionListener(e -> openInBrowser(getHistoryHTML().toURI()));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(board);
		buttons.add(statistics);
		buttons.add(history);

		getContentPane().add(buttons, BorderLayout.NORTH);
		getContentPane().add(logs, BorderLayout.CENTER);
		getContentPane().add(getPanel(), BorderLayout.EAST);
		setSize(1100, 760);
		// The window does not close by itself; windowClosing calls closeRoom, so the game,
		// connection and local server are shut before dispose.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				// Creating the game here, not in the constructor, means getGame runs only after
				// the subclass's constructor has finished and the window is on screen.
				game = getGame(server, setting, roomSetting);
				game.start();
			}

			@Override
			public void windowClosing(WindowEvent e) {
				closeRoom();
			}
		});
	}

	private static JTextArea textArea() {
		JTextArea area = new JTextArea();
		area.setEditable(false);
		return area;
	}

	private static JScrollPane titled(JTextArea area, String title) {
		JScrollPane pane = new JScrollPane(area);
		pane.setBorder(BorderFactory.createTitledBorder(title));
		return pane;
	}

	/**
	 * Appends on the event thread and moves the caret to the end, so the scroll pane follows the
	 * newest text.
	 */
	private static void append(JTextArea area, String text) {
		SwingUtilities.invokeLater(() -> {
			area.append(text);
			area.setCaretPosition(area.getDocument().getLength());
		});
	}

	/** Ends the game, stops the local server and shows the launcher again. */
	public void closeRoom() {
		if (game != null)
			game.close(null);
		server.close();
		if (localServer != null)
			localServer.stop();
		dispose();
		if (login != null)
			login.backToLogin();
	}

	/**
	 * Connect and error lines each get the platform line separator; setInteractiveLog appends its
	 * text unchanged, so its callers supply their own line breaks.
	 */
	public void setConnectInfo(String line) {
		append(connectInfo, line + System.lineSeparator());
	}

	public void setErrorInfo(String line) {
		append(errorInfo, line + System.lineSeparator());
	}

	public void setInteractiveLog(String text) {
		append(interactiveLog, text);
	}

	public void clearInteractiveLog() {
		SwingUtilities.invokeLater(() -> interactiveLog.setText(""));
	}

	/** Clears the search's output and error output. */
	public void cleanDebugText() {
		SwingUtilities.invokeLater(() -> {
			connectInfo.setText("");
			errorInfo.setText("");
		});
	}

	public void changeTitle(String text) {
		// The game type always stays ahead of the given text in the title.
		SwingUtilities.invokeLater(() -> setTitle(setting.gametype + " - " + text));
	}

	void showWarning(Warning w) {
		SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(this, w.getMessage(), w.getType().name(),
				JOptionPane.ERROR_MESSAGE));
	}

	private void openStatistics() {
		// Opens in the game type's folder under Board in the program folder; the filter matches by
		// the info extension alone, and Game_*.info is only its description. The chosen path goes
		// to the subclass's record list window.
		JFileChooser chooser = new JFileChooser(new File(ProgramPath.getProgramPath(), "Board" + File.separator + setting.gametype));
		chooser.setFileFilter(new FileNameExtensionFilter("Game_*.info", "info"));
		if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
			getGameRecordList(chooser.getSelectedFile().getPath()).setVisible(true);
	}

	/** Opens the page in the desktop's browser. */
	static void openInBrowser(URI page) {
		try {
			// Uses the desktop browse action when the platform supports it, else runs xdg-open;
			// any failure is written to the log through Message.printError and does not reach the
			// caller.
			if (Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.BROWSE))
				Desktop.getDesktop().browse(page);
			else
				new ProcessBuilder("xdg-open", page.toString()).start();
		} catch (Exception e) {
			Message.printError("OPEN BROWSER ERROR: %s", e.toString());
		}
	}

	/** The game's information panel on the right. */
	protected abstract JPanel getPanel();

	protected abstract Game getGame(Server server, SettingFile setting, Room_SettingFile roomSetting);

	protected abstract GameRecordList getGameRecordList(String path);

	protected abstract File getHistoryHTML();
}
