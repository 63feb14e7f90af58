package client;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * The game's settings form, shown by the launcher.
 */
public interface UI {
	JPanel getUIPanel();

	/** "" when the form can be used, else the message to show. */
	String checkAllDone(Room_SettingFile roomSetting);

	SettingFile getSetting();

	Component[] getTabOrder(JButton connectButton);

	void afterInitSettings();
}
