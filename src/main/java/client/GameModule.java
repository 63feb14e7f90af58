package client;

/**
 * What a game hands the framework: its name and the classes the launcher and the console create.
 */
public interface GameModule {
	String getGameName();

	UI createUI();

	/** The settings for the console, without a form. */
	SettingFile createSetting();

	Room createRoom(Server server, SettingFile setting, Room_SettingFile roomSetting, LoginCallBack login,
			LocalServer localServer);

	/** A game on the console, with no room window. */
	Game createGame(Server server, SettingFile setting, Room_SettingFile roomSetting, boolean isPlay,
			Integer roomId);
}
