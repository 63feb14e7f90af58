package client;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The contest window: its status in row 0 and the join button in row 4 of a GridBagLayout; a
 * game adds its own rows. The game waits in waitJoin until the join button is pressed.
 */
public abstract class Contest extends JDialog {
	private final JTextArea status = new JTextArea(6, 40);
	private final JButton join = new JButton(I18n.t("client.contest.join"));
	private boolean joined = false;

	public Contest(Room owner, Room_SettingFile roomSetting) {
		super(owner, I18n.t("client.contest.title"));
		getContentPane().setLayout(new GridBagLayout());
		status.setEditable(false);
		status.setText(I18n.t("client.contest.wait"));
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 1;
		c.weighty = 1;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(5, 5, 5, 5);
		getContentPane().add(new JScrollPane(status), c);
		GridBagConstraints j = new GridBagConstraints();
		j.gridx = 0;
		j.gridy = 4;
		getContentPane().add(join, j);
		join.addActionListener(e -> {
			join.setEnabled(false);
			enableComponent(false);
			synchronized (this) {
				joined = true;
				notifyAll();
			}
		});
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setSize(520, 360);
	}

	/** Turns the game's own controls on or off; off while the contest runs. */
	protected abstract void enableComponent(boolean state);

	/** Blocks until the join button is pressed. */
	public synchronized void waitJoin() throws InterruptedException {
		while (!joined)
			wait();
	}

	public void setStatus(String text) {
		SwingUtilities.invokeLater(() -> status.setText(text));
	}
}
