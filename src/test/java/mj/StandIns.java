package mj;

import java.awt.Window;
import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import client.Packet;
import client.Room_SettingFile;
import client.Server;
import standin.GameServer;

/**
 * Test helper: the stand-in server in this JVM, the AI stand-in, settings for a console game and
 * the message of the next dialog.
 */
public final class StandIns {
	static final String BASEDIR = System.getProperty("project.basedir", new File("").getAbsolutePath());
	static final String AI = BASEDIR + "/stubs/search-ai";
	private static boolean started;

	public static synchronized void startServer() throws Exception {
		if (started)
			return;
		Thread t = new Thread(() -> {
			try {
				GameServer.main(new String[] { "--local" });
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", GameServer.PORT)) {
				started = true;
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
		throw new IllegalStateException("stand-in server did not start");
	}

	/** Console settings: open a room of Players 1, two games, Absolute timer, the AI over SOCKET. */
	static MJ_SettingFile setting(String account) {
		MJ_SettingFile s = new MJ_SettingFile();
		s.account = account;
		s.password = "pw";
		s.roomType = MJ_SettingFile.ROOMTYPE.GENERAL;
		s.startMode = MJ_SettingFile.STARTMODE.OPEN;
		s.midBoard = MJ_SettingFile.MIDBOARD.NO;
		s.connectMode = MJ_SettingFile.CONNECTMODE.SOCKET;
		s.repeatTime = 2;
		s.continueDealer = MJ_SettingFile.CONTINUEDEALER.NO;
		s.fairMode = MJ_SettingFile.FAIRMODE.NO;
		s.botMode = MJ_SettingFile.BOTMODE.END;
		s.wallUpdateRate = MJ_SettingFile.WALLUPDATERATE.GAME;
		s.wallSeed = "7";
		s.setScore = "1000/500";
		s.seat = MJ_SettingFile.SEAT.RANDOM;
		s.timerMode = MJ_SettingFile.TIMERMODE.ABSOLUTE;
		s.timeLimit = 240;
		s.Players = "1";
		s.ip = "127.0.0.1";
		s.boardPath = "";
		s.searchPath = AI;
		s.arg = "";
		return s;
	}

	static Server login(String account) throws Exception {
		startServer();
		Server server = new Server("127.0.0.1", GameServer.PORT);
		Packet p = new Packet((short) 1, account + ",pw");
		server.send(p);
		server.recv(p);
		return server;
	}

	/** A console game of these settings, started. */
	static MJ_Game game(MJ_SettingFile s, Room_SettingFile roomSetting, boolean isPlay, Integer roomId)
			throws Exception {
		MJ_Game game = new MJ_Game(login(s.account), s, null, roomSetting, true, isPlay, roomId);
		game.start();
		return game;
	}

	/**
	 * The client started as a user starts it, "java ... mj.GameInfo args", in a program folder of
	 * its own (named after the account) that holds these settings; input is its standard input.
	 */
	static Process client(MJ_SettingFile s, String input, String... args) throws Exception {
		startServer();
		File dir = new File(s.account);
		new File(dir, "Setting").mkdirs();
		s.fileName = new File(dir, "Setting/MJ.config").getPath();
		s.writeSettingFile();
		List<String> command = new ArrayList<>(List.of("java", "-cp", System.getProperty("java.class.path"), "mj.GameInfo"));
		command.addAll(List.of(args));
		Process p = new ProcessBuilder(command).directory(dir).redirectOutput(new File(dir, "out.txt")).start();
		p.getOutputStream().write(input.getBytes());
		p.getOutputStream().close();
		return p;
	}

	/** The record folder of the newest series that account played. */
	static File recordDir(String account) {
		File newest = null;
		File[] dirs = new File("Board/MJ").listFiles((d, n) -> n.contains(account));
		for (File f : dirs == null ? new File[0] : dirs)
			if (newest == null || f.getName().compareTo(newest.getName()) > 0)
				newest = f;
		return newest;
	}

	/** Waits for the next option-pane dialog, closes it and returns its message. */
	static String nextDialogMessage() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
					String message = String.valueOf(((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage());
					w.dispose();
					return message;
				}
			Thread.sleep(50);
		}
		throw new AssertionError("no dialog");
	}
}
