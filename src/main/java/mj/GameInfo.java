package mj;

import client.ConsoleClient;
import client.Game;
import client.GameModule;
import client.LocalServer;
import client.LoginCallBack;
import client.MainClient;
import client.Room;
import client.Room_SettingFile;
import client.Server;
import client.SettingFile;
import client.UI;

/**
 * The start of the Mahjong client. No argument opens the launcher window, "cli" the console
 * menu, and "play <roomId>" enters that room on the console with the saved settings.
 */
public class GameInfo {

	/** The Mahjong classes the framework creates. */
	static final GameModule MODULE = new GameModule() {
		@Override
		public String getGameName() {
			return GameInfo.getGameName();
		}

		@Override
		public UI createUI() {
			return new MJ_UI();
		}

		@Override
		public SettingFile createSetting() {
			return new MJ_SettingFile();
		}

		@Override
		public Room createRoom(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login,
				LocalServer localServer) {
			return new MJ_Room(server, setting, roomSetting, login, localServer);
		}

		@Override
		public Game createGame(Server server, SettingFile setting, Room_SettingFile roomSetting, boolean isPlay,
				Integer roomId) {
			return new MJ_Game(server, (MJ_SettingFile) setting, null, roomSetting, true, isPlay, roomId);
		}
	};

	public static String getGameName() {
		return "MJ";
	}

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			MainClient.start(MODULE);
		} else if (args[0].equals("cli")) {
			new ConsoleClient(MODULE).menu();
			System.exit(0);
		} else if (args[0].equals("play") && args.length == 2 && args[1].matches("\\d{1,9}")) {
			new ConsoleClient(MODULE).play(true, Integer.valueOf(args[1]));
			System.exit(0);
		} else {
			System.err.println("usage: java -jar mj.jar [cli | play <roomId>]");
			System.exit(2);
		}
	}
}
