/*
 * Lists the server's rooms for one game type and account and hands back the row the user enters.
 * getChooseRowInfo runs on the Swing event thread through invokeAndWait: it loads rows with
 * refresh, shows the dialog unless loading failed, then disposes of it and returns chosen. enter
 * sets chosen only for a selected row that getRoomList.checkLegal accepts. A Warning raised while
 * loading is stored in failure and rethrown by getChooseRowInfo.
 */
package client;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

/**
 * The rooms that can be entered, in a modal dialog: refresh, enter the chosen room, or cancel.
 */
public class RoomList extends JDialog {
	private final String gametype;
	private final String account;
	private final GetRoomList getRoomList;
	private final DefaultTableModel model;
	private final JTable table;
	private List<String> chosen;
	private Warning failure;

	public RoomList(Room owner, String gametype, GetRoomList getRoomList) {
		super(owner, I18n.t("client.roomlist.title"));
		this.gametype = gametype;
		this.account = owner.setting.account;
		this.getRoomList = getRoomList;
		// Cells are read-only, so the values passed to checkLegal are exactly what changeShowType
		// produced.
		model = new DefaultTableModel(getRoomList.getColumnNames(), 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		table = new JTable(model);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		add(new JScrollPane(table), BorderLayout.CENTER);

		JButton refresh = new JButton(I18n.t("client.roomlist.refresh"));
		JButton enter = new JButton(I18n.t("client.roomlist.enter"));
		JButton cancel = new JButton(I18n.t("client.roomlist.cancel"));
		refresh.addActionListener(e -> refresh());
		enter.addActionListener(e -> enter());
		cancel.addActionListener(e -> setVisible(false));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(refresh);
		buttons.add(enter);
		buttons.add(cancel);
		add(buttons, BorderLayout.SOUTH);
		setSize(1000, 300);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
	}

	private void refresh() {
		try {
			// Clearing first makes a refresh replace the rows instead of adding to them. The split
			// limit of -1 keeps trailing empty fields, so a row "a,b," still yields three values.
			model.setRowCount(0);
			for (String row : getRoomList.get(gametype, account))
				model.addRow(getRoomList.changeShowType(row.split(",", -1)));
		} catch (Warning w) {
			failure = w;
			setVisible(false);
		}
	}

	private void enter() {
		int row = table.getSelectedRow();
		// With no row selected the button does nothing and the dialog stays open.
		if (row < 0)
			return;
		List<String> values = new ArrayList<>();
		for (int c = 0; c < model.getColumnCount(); c++)
			values.add((String) model.getValueAt(row, c));
		Pair<Boolean, String> legal = getRoomList.checkLegal(values);
		// A rejected row shows checkLegal's message and keeps the dialog open, leaving chosen
		// unchanged.
		if (!legal.a) {
			JOptionPane.showMessageDialog(this, legal.b, getTitle(), JOptionPane.WARNING_MESSAGE);
			return;
		}
		chosen = values;
		setVisible(false);
	}

	/** Shows the dialog until a room is entered (its shown row) or it is cancelled (null). */
	public List<String> getChooseRowInfo() throws Warning {
		try {
			SwingUtilities.invokeAndWait(() -> {
				refresh();
				if (failure == null)
					setVisible(true);
				dispose();
			});
		} catch (Exception e) {
			// Any exception from invokeAndWait, such as an interrupt or a runtime error thrown
			// inside refresh, is wrapped as ROOM_ENTER_ERROR.
			throw new Warning(Warning.Type.ROOM_ENTER_ERROR, e.toString());
		}
		if (failure != null)
			throw failure;
		// Null when no row was accepted.
		return chosen;
	}
}
