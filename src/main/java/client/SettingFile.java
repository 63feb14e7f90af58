package client;

import java.io.File;
import java.io.IOException;
import java.util.List;

import io.bretty.console.view.AbstractView;

/**
 * A game's settings, kept in a file under the Setting folder of the program folder.
 */
public abstract class SettingFile {
	public enum ROOMTYPE {
		GENERAL, CONTEST
	}

	public enum STARTMODE {
		OPEN, ENTER
	}

	public String fileDir = settingDir();
	public String fileName;
	public String gametype;
	public String account;
	public String password;
	public ROOMTYPE roomType;
	public STARTMODE startMode;
	public boolean localServer;
	public int repeatTime;
	public String ip;
	public String searchPath;
	public String arg;

	static String settingDir() {
		File dir = new File(ProgramPath.getProgramPath(), "Setting");
		dir.mkdirs();
		return dir.getPath();
	}

	public abstract void readSettingFile() throws IOException;

	public abstract void writeSettingFile() throws IOException;

	/** Reads the file and shows it in the form. */
	public abstract void getInitSetting() throws IOException;

	/** Takes the form's values and writes the file. */
	public abstract void setInitSetting() throws IOException;

	public abstract void show();

	public abstract List<AbstractView> getMenuItems(Room_SettingFile roomSetting);

	public abstract List<AbstractView> getContestMenuItems(Room_SettingFile roomSetting);
}
