/*
 * The constructor lays out the settings panel above the Connect button and makes Tab follow the
 * UI's own order, and opening the window loads the saved settings into the form. connect checks
 * and saves the form on the Swing thread, then logs in on a worker thread and goes back to the
 * Swing thread to open the room and hide itself. The room receives this frame as its LoginCallBack
 * and calls backToLogin to bring it back. Login goes to the local server on the loopback address
 * when one is used, otherwise to the settings' IP.
 */
package client;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * The launcher: the game's settings form and a Connect button, which checks and saves the form,
 * logs in to the server and opens the room. It shows again when the room closes.
 */
public class MainClient extends JFrame implements LoginCallBack {
	private final GameModule module;
	private final UI ui;
	private final Room_SettingFile roomSetting = new Room_SettingFile();
	final JButton connectButton = new JButton(I18n.t("client.connect"));

	public MainClient(GameModule module) {
		super(module.getGameName());
		this.module = module;
		this.ui = module.createUI();
		getContentPane().add(ui.getUIPanel(), BorderLayout.CENTER);
		getContentPane().add(connectButton, BorderLayout.SOUTH);
		// The UI's list also includes connectButton, and focus cycles through exactly this list.
		List<Component> order = Arrays.asList(ui.getTabOrder(connectButton));
		setFocusTraversalPolicy(new FocusTraversalPolicy() {
			private Component step(Component c, int by) {
				int i = order.indexOf(c);
				// A component not in the list counts as index 0; floorMod wraps both ways, so with
				// 4 entries stepping back from 0 gives 3 and forward from 3 gives 0.
				return order.get(Math.floorMod((i < 0 ? 0 : i) + by, order.size()));
			}

			public Component getComponentAfter(Container root, Component c) {
				return step(c, 1);
			}

			public Component getComponentBefore(Container root, Component c) {
				return step(c, -1);
			}

			public Component getFirstComponent(Container root) {
				return order.get(0);
			}

			public Component getLastComponent(Container root) {
				return order.get(order.size() - 1);
			}

			public Component getDefaultComponent(Container root) {
				return order.get(0);
			}
		});
		connectButton.addActionListener(e -> connect());
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowOpened(WindowEvent e) {
				try {
					roomSetting.readSettingFile();
					// Read settings are written back at once; a failure is only logged, and
					// afterInitSettings still runs so the form is usable.
					roomSetting.writeSettingFile();
					ui.getSetting().getInitSetting();
				} catch (IOException | IllegalArgumentException ex) {
					Message.printError("READ SETTING ERROR: %s", ex.toString());
				}
				ui.afterInitSettings();
			}
		});
		pack();
		setLocationRelativeTo(null);
	}

	public static void start(GameModule module) {
		SwingUtilities.invokeLater(() -> new MainClient(module).setVisible(true));
	}

	/** Checks the form, saves it, then logs in and opens the room on a worker thread. */
	void connect() {
		// An empty message means every field passed.
		String message = ui.checkAllDone(roomSetting);
		if (!message.isEmpty()) {
			JOptionPane.showMessageDialog(this, message, getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		SettingFile setting = ui.getSetting();
		try {
			setting.setInitSetting();
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, e.toString(), getTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		// Prevents a second login while this one runs; both outcomes re-enable it.
		connectButton.setEnabled(false);
		new Thread(() -> {
			LocalServer local = setting.localServer ? new LocalServer(module.getGameName()) : null;
			try {
				Server server = login(setting, local);
				// The worker thread touches Swing only through invokeLater.
				SwingUtilities.invokeLater(() -> {
					module.createRoom(server, setting, roomSetting, this, local).setVisible(true);
					setVisible(false);
					connectButton.setEnabled(true);
				});
			} catch (Warning w) {
				// Stopped on failure so the started server process does not outlive the attempt.
				if (local != null)
					local.stop();
				SwingUtilities.invokeLater(() -> {
					JOptionPane.showMessageDialog(this, failureText(w), getTitle(), JOptionPane.ERROR_MESSAGE);
					connectButton.setEnabled(true);
				});
			}
		}).start();
	}

	static String failureText(Warning w) {
		// Connection failures get a general line before the detail.
		if (w.getType() == Warning.Type.SERVER_CONNECT_ERROR)
			return I18n.t("client.connect.error") + "\n" + w.getMessage();
		return w.getMessage();
	}

	/** Starts the local server when there is one, then connects to it or to the setting's IP. */
	static Server login(SettingFile setting, LocalServer local) throws Warning {
		if (local == null)
			return login(setting.ip, setting);
		local.start();
		return login(LocalServer.IP, setting);
	}

	/** Connects and logs in; a refused log-in closes the connection. */
	static Server login(String ip, SettingFile setting) throws Warning {
		Server server = new Server(ip, Server.PORT);
		// The log-in data is "account,password" and the answer arrives in the same packet.
		Packet p = new Packet(Action.Login, setting.account + "," + setting.password);
		try {
			server.send(p);
			server.recv(p);
		} catch (Warning w) {
			// The connection is closed before the same warning is rethrown, so a failed login
			// leaves nothing open.
			server.close();
			throw w;
		}
		// Only the exact answer "0" accepts the log-in.
		if (!p.getData().equals("0")) {
			server.close();
			throw new Warning(Warning.Type.LOGIN_ERROR, I18n.t("client.login.refused"));
		}
		return server;
	}

	@Override
	public void backToLogin() {
		// Rooms may call this from any thread, so showing is passed to the Swing thread.
		SwingUtilities.invokeLater(() -> setVisible(true));
	}
}
