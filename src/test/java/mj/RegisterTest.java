package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import client.I18n;

class RegisterTest {

	/**
	 * Depth-first search through nested containers for a button with exactly this text; returns
	 * null when there is none.
	 */
	private static JButton button(Container c, String text) {
		for (Component child : c.getComponents()) {
			if (child instanceof JButton && text.equals(((JButton) child).getText()))
				return (JButton) child;
			if (child instanceof Container) {
				JButton found = button((Container) child, text);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	/**
	 * Tab order positions 0, 1 and 3 are the account, password and IP fields.
	 */
	private static String register(MJ_UI ui, String account, String ip) throws Exception {
		Component[] f = ui.getTabOrder(new JButton());
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) f[0]).setText(account);
			((JTextField) f[1]).setText("pw");
			((JTextField) f[3]).setText(ip);
		});
		JButton register = button(ui.getUIPanel(), I18n.t("mj.register"));
		// The click is queued with invokeLater, not invokeAndWait, so this thread stays free to
		// find and close the dialog the click opens.
		SwingUtilities.invokeLater(register::doClick);
		String message = StandIns.nextDialogMessage();
		// Waits until the button is enabled again so the next registration does not start while
		// this one is still finishing.
		while (!register.isEnabled())
			Thread.sleep(20);
		return message;
	}

	@Test
	void registerTellsEachOutcome() throws Exception {
		StandIns.startServer();
		MJ_UI[] ui = new MJ_UI[1];
		SwingUtilities.invokeAndWait(() -> ui[0] = new MJ_UI());
		String account = "reg" + System.nanoTime() % 100000;
		assertEquals(I18n.t("mj.register.success"), register(ui[0], account, "127.0.0.1"));
		assertEquals(I18n.t("mj.register.account.exists"), register(ui[0], account, "127.0.0.1"));
		// An account with a comma is refused.
		assertEquals(I18n.t("mj.register.invalid.account"), register(ui[0], "a,b", "127.0.0.1"));
		// The .invalid top-level domain never resolves, so the connection fails.
		assertEquals(I18n.t("mj.register.connect.error"), register(ui[0], account, "nohost.invalid"));
	}
}
