package client;

import java.io.IOException;

import io.bretty.console.view.AbstractView;
import io.bretty.console.view.MenuView;
import io.bretty.console.view.ViewConfig;

/**
 * The console: a main menu to start a game, change and show the settings, or quit; and play
 * mode, which enters one room with the saved settings.
 */
public class ConsoleClient {
	private final GameModule module;
	private final SettingFile setting;
	private final Room_SettingFile roomSetting = new Room_SettingFile();

	public ConsoleClient(GameModule module) throws IOException {
		this.module = module;
		setting = module.createSetting();
		setting.readSettingFile();
		roomSetting.readSettingFile();
	}

	public void menu() {
		ViewConfig config = new ViewConfig.Builder().setActionSuccessfulMessage("=== Successful ===").build();
		MenuView main = new MenuView("*** " + module.getGameName() + " ***", "", config);
		main.addMenuItem(new DynActionView("*** Start ***", "Start", config) {
			@Override
			public void action() {
				if (setting.roomType != SettingFile.ROOMTYPE.CONTEST) {
					play(false, null);
					return;
				}
				// A contest: what is set just before joining it, then Join.
				MenuView contest = new MenuView("*** Contest ***", "Start", config);
				for (AbstractView item : setting.getContestMenuItems(roomSetting))
					contest.addMenuItem(item);
				contest.addMenuItem(new DynActionView("*** Join ***", "Join", config) {
					@Override
					public void action() {
						play(false, null);
					}
				});
				contest.display();
			}
		});
		main.addMenuItem(new DynActionView("", "Settings", config) {
			@Override
			public void action() {
				// Built anew each time, since which entries it has depends on the values.
				MenuView settings = new MenuView("*** Settings ***", "Settings", config);
				for (AbstractView item : setting.getMenuItems(roomSetting))
					settings.addMenuItem(item);
				settings.display();
			}
		});
		main.addMenuItem(new DynActionView("*** Settings ***", "Show Settings", config) {
			@Override
			public void action() {
				setting.show();
			}
		});
		main.addMenuItem(new DynActionView("", "Quit", config) {
			@Override
			public void action() {
				System.exit(0);
			}
		});
		main.display();
	}

	/** Logs in and plays one series on this thread; play mode enters the room roomId. */
	public void play(boolean isPlay, Integer roomId) {
		if (isPlay)
			setting.startMode = SettingFile.STARTMODE.ENTER;
		LocalServer local = setting.localServer ? new LocalServer(module.getGameName()) : null;
		try {
			Server server = MainClient.login(setting, local);
			Game game = module.createGame(server, setting, roomSetting, isPlay, roomId);
			game.start();
			game.join();
			server.close();
		} catch (Warning w) {
			Message.printCLI("ERROR: %s", MainClient.failureText(w));
		} catch (InterruptedException e) {
		} finally {
			if (local != null)
				local.stop();
			// Entering a room copied its options into the settings; the saved ones come back.
			try {
				setting.readSettingFile();
			} catch (IOException e) {
				Message.printError("READ SETTING FILE ERROR: %s", e.getMessage());
			}
		}
	}
}
