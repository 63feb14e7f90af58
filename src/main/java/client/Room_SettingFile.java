/*
 * Holds five room options as enums, each with its default set on its field, and stores them as a
 * properties file named Room.config in the Setting folder. readSettingFile lays any keys found in
 * the file over the current values, and writeSettingFile writes all five by their enum names.
 */
package client;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Properties;

/**
 * The room options, kept in Setting/Room.config. A missing file or key takes its default.
 */
public class Room_SettingFile {
	public enum BoardOpenType {
		CLOSE, BROWSER, REMOTE
	}

	public enum BoardDisconnectAutoRestart {
		NO, YES
	}

	public enum CleanLastDebug {
		NO, YES
	}

	public enum FinishGameCloseHTML {
		NO, YES
	}

	public enum TimeCountDown {
		NO, YES
	}

	public BoardOpenType boardOpenType = BoardOpenType.CLOSE;
	public BoardDisconnectAutoRestart boardDisconnectAutoRestart = BoardDisconnectAutoRestart.NO;
	public CleanLastDebug cleanLastDebug = CleanLastDebug.NO;
	public FinishGameCloseHTML finishGameCloseHTML = FinishGameCloseHTML.NO;
	public TimeCountDown timeCountDown = TimeCountDown.YES;

	/**
	 * settingDir creates the Setting folder when it is missing, so the file can be written on
	 * first use.
	 */
	private final String fileName = new File(SettingFile.settingDir(), "Room.config").getPath();

	public void readSettingFile() throws IOException {
		Properties p = new Properties();
		if (new File(fileName).exists()) {
			try (FileReader r = new FileReader(fileName)) {
				p.load(r);
			}
		}
		// A missing key keeps the field's current value, because that value's name is the default;
		// text that is not exactly a constant name, such as close for CLOSE, makes valueOf throw
		// IllegalArgumentException.
		boardOpenType = BoardOpenType.valueOf(p.getProperty("BoardOpenType", boardOpenType.name()));
		boardDisconnectAutoRestart = BoardDisconnectAutoRestart
				.valueOf(p.getProperty("BoardDisconnectAutoRestart", boardDisconnectAutoRestart.name()));
		cleanLastDebug = CleanLastDebug.valueOf(p.getProperty("CleanLastDebug", cleanLastDebug.name()));
		finishGameCloseHTML = FinishGameCloseHTML
				.valueOf(p.getProperty("FinishGameCloseHTML", finishGameCloseHTML.name()));
		timeCountDown = TimeCountDown.valueOf(p.getProperty("TimeCountDown", timeCountDown.name()));
	}

	public void writeSettingFile() throws IOException {
		Properties p = new Properties();
		p.setProperty("BoardOpenType", boardOpenType.name());
		p.setProperty("BoardDisconnectAutoRestart", boardDisconnectAutoRestart.name());
		p.setProperty("CleanLastDebug", cleanLastDebug.name());
		p.setProperty("FinishGameCloseHTML", finishGameCloseHTML.name());
		p.setProperty("TimeCountDown", timeCountDown.name());
		// FileWriter replaces the whole file, and Properties.store writes the comment line and a
		// timestamp comment ahead of the keys.
		try (FileWriter w = new FileWriter(fileName)) {
			p.store(w, "ROOM SETTING");
		}
	}
}
