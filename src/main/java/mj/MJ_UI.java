/*
 * Builds and runs a Swing panel of game-room settings: account and password, AI program and
 * arguments, room type, start mode, connection mode, server address, and a hidden "advanced"
 * section with timing, board, seat, score and wall options. Each multiple choice is held by a
 * group of radio buttons that are never added to the panel, while a visible SegmentedButton stands
 * in for them; listeners copy the choice both ways, and the radios' action handlers enable or
 * disable the dependent fields. The constructor ends by handing every input control to an
 * MJ_SettingFile, and afterInitSettings later copies the radios' state back onto the segments.
 * checkAllDone validates the inputs before a connection, and the Register button sends a request
 * to the server on a background thread.
 */
package mj;

import client.FieldValidator;
import client.HintTextField;
import client.I18n;
import client.Packet;
import client.ProgramPath;
import client.Room_SettingFile;
import client.SegmentedButton;
import client.Server;
import client.SettingFile;
import client.UI;
import client.Warning;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Optional;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import net.miginfocom.swing.MigLayout;

public class MJ_UI implements UI {
    /**
     * These groups hold the radio buttons that the shown code never adds to the panel. The
     * settings object and the enable/disable handlers read the radios, and the SegmentedButton
     * fields only mirror them.
     */
    private final ButtonGroup RoomType_Gp = new ButtonGroup();
	private final ButtonGroup StartMode_Gp= new ButtonGroup();
	private final ButtonGroup MidBoard_Gp= new ButtonGroup();
	private final ButtonGroup ContinueDealer_Gp= new ButtonGroup();
	private final ButtonGroup FairMode_Gp= new ButtonGroup();
	private final ButtonGroup WallUpdateRate_Gp= new ButtonGroup();
	private final ButtonGroup BotMode_Gp= new ButtonGroup();
	private final ButtonGroup ConnectMode_Gp= new ButtonGroup();
	private final ButtonGroup BoardMode_Gp= new ButtonGroup();
	/**
	 * Read with getPassword as a char array, both for registration and for the empty check in
	 * checkAllDone.
	 */
	private JPasswordField Password_TextField;
	private JTextField RepeatTime_TextField;
	private JTextField TimeLimit_TextField;
	private JTextField OnePlyTime_TextField;
	private JTextField PlyShare_TextField;
	private JTextField IP_TextField;
	private JTextField BoardPath_TextField;
	private JTextField AIPath_TextField;
	private JTextField Account_TextField;
	private JTextField WallSeed_TextField;
	private JTextField Score_TextField;
	/**
	 * Root panel returned by getUIPanel. The basic rows go in directly, and the advanced panel
	 * goes in as its last row.
	 */
	private JPanel MJ_Panel;
    private JRadioButton RoomType_General;
    private JRadioButton RoomType_Contest;
    private JRadioButton StartMode_Open;
    private JRadioButton StartMode_Enter;
    private JRadioButton MidBoard_Yes;
    private JRadioButton MidBoard_No;
    private JRadioButton MidBoard_Custom;
	private JRadioButton ConnectMode_Socket;
	private JRadioButton ConnectMode_Stdio;
	private JRadioButton ConnectMode_Human;
	private JRadioButton ContinueDealer_No;
	private JRadioButton ContinueDealer_Yes;
	private JRadioButton FairMode_No;
	private JRadioButton FairMode_Yes;
	private JRadioButton BotMode_End;
	private JRadioButton BotMode_OneStep;
	private JRadioButton WallUpdateRate_Game;
	private JRadioButton WallUpdateRate_Circle;
	private JRadioButton WallUpdateRate_Fixed;
	private JCheckBox LocalServer_CheckBox;
	/**
	 * Visible counterparts of the radio groups. Every segment except connectModeSeg also takes
	 * part in copyLock in afterInitSettings.
	 */
	private SegmentedButton roomTypeSeg;
	private SegmentedButton startModeSeg;
	private SegmentedButton connectModeSeg;
	private SegmentedButton midBoardSeg;
	private SegmentedButton continueDealerSeg;
	private SegmentedButton fairModeSeg;
	private SegmentedButton botModeSeg;
	private SegmentedButton wallUpdateRateSeg;
	/**
	 * One chooser is shared by the AI path and board path buttons, so each handler resets its
	 * filters before showing it. The constructor also binds Alt+Left on it to go to the parent
	 * folder.
	 */
	private JFileChooser fileChooser=new JFileChooser();
	/**
	 * Built at the end of the constructor from every input control and returned by getSetting.
	 */
	private SettingFile setting;
	/**
	 * The item order set below matters: the enable handlers test getSelectedIndex()==5, which is
	 * "Custom".
	 */
	private JComboBox<String> TimerMode_ComboBox;
	private JComboBox<String> Players_ComboBox;
	private JComboBox<String> Seat_ComboBox;
	private JTextField AIArg_TextField;
	/**
	 * Create the panel.
	 */
	public MJ_UI(){
		// The constructor adds every control in order and wires the listeners. The handlers at its
		// end are attached after all the fields they touch exist.
		MJ_Panel=new JPanel();
		MJ_Panel.setSize(new Dimension(920, 550));
		// Nine columns and seven 40-pixel rows. The advanced toggle uses row 6, and the advanced
		// panel is placed in row 7, beyond the listed row sizes.
		MJ_Panel.setLayout(new MigLayout("","[110.00][80.00,grow][80.00][80.00][30,grow][110.00][80][80.00][80.00]","[40.00][40.00][40.00][40.00][40.00][40.00][40.00]"));
		
		JLabel Account = new JLabel(I18n.t("mj.account"));
		MJ_Panel.add(Account, "cell 0 0,alignx right");
		Account.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		
		Account_TextField = new JTextField();
		MJ_Panel.add(Account_TextField, "cell 1 0 2 1,grow");
		Account_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Account_TextField.setColumns(10);
		
		JLabel AIPath = new JLabel(I18n.t("mj.ai.path"));
		AIPath.setHorizontalAlignment(SwingConstants.RIGHT);
		AIPath.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		MJ_Panel.add(AIPath, "cell 5 0,alignx right,growy");
		AIPath_TextField=new JTextField();
		AIPath_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		AIPath_TextField.setColumns(10);
		MJ_Panel.add(AIPath_TextField, "cell 6 0 2 1,grow");
		
		JButton AIPath_button = new JButton(I18n.t("mj.choose"));
		MJ_Panel.add(AIPath_button, "cell 8 0,grow");
		AIPath_button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));
		AIPath_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// The chooser opens in the folder of the current AI path if that path names an
				// existing file. Otherwise it opens the "Search" folder under the program path.
				File f = new File(AIPath_TextField.getText());
				if(f.isFile()) fileChooser.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
				else fileChooser.setCurrentDirectory(new File(String.format("%s%sSearch", ProgramPath.getProgramPath(), File.separator)));
				// The board path button adds a TXT filter to this same chooser. Resetting here
				// keeps that filter from hiding program files.
				fileChooser.resetChoosableFileFilters();
				int selectValue=fileChooser.showDialog(MJ_Panel, I18n.t("mj.choose"));
				// Cancel or an error leaves the text field unchanged.
				if(selectValue==JFileChooser.APPROVE_OPTION)
				{
					File fl=fileChooser.getSelectedFile();
					AIPath_TextField.setText(fl.getAbsolutePath());
				}
			}
		});
		
		JLabel Password = new JLabel(I18n.t("mj.password"));
		Password.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		MJ_Panel.add(Password, "cell 0 1,alignx right,growy");
		
		Password_TextField = new JPasswordField();
		Password_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Password_TextField.setColumns(10);
		MJ_Panel.add(Password_TextField, "cell 1 1 2 1,grow");
		
		JButton Register_Button = new JButton(I18n.t("mj.register"));
		Register_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));
		MJ_Panel.add(Register_Button, "cell 3 1,grow");
		Register_Button.addActionListener(new ActionListener() {
			// Accepts 1 to 32 letters, digits, underscores or hyphens. For example, "bot_01"
			// passes, while "a b" fails on the space and a 33-character name fails on length.
			private boolean isValidAccount(String account) {
				return account.matches("[A-Za-z0-9_\\-]{1,32}");
			}
			@Override
			public void actionPerformed(ActionEvent e) {
				// The account and IP are trimmed, but the password is sent exactly as typed.
				String account = Account_TextField.getText().trim();
				String password = new String(Password_TextField.getPassword());
				String ip = IP_TextField.getText().trim();
				// All three values are checked before any thread or socket is created, so a
				// missing field costs no network round trip.
				if (account.isEmpty() || password.isEmpty() || ip.isEmpty()) {
					JOptionPane.showMessageDialog(MJ_Panel, I18n.t("mj.register.fill.all"), I18n.t("mj.register.title"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				if (!isValidAccount(account)) {
					JOptionPane.showMessageDialog(MJ_Panel, I18n.t("mj.register.invalid.account"), I18n.t("mj.register.title"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				// Disabled so a second request cannot start while one is running. It is re-enabled
				// on the event thread once the reply or a Warning has been handled.
				Register_Button.setEnabled(false);
				// The network exchange runs off the event dispatch thread so the window stays
				// responsive while it waits for the server.
				new Thread(() -> {
					Server server = null;
					String msg;
					int msgType;
					try {
						// Connects to the address typed in the IP field on the fixed Server.PORT.
						server = new Server(ip, Server.PORT);
						Packet p = new Packet();
						// The request carries code 20 and a body of account and password joined by
						// a comma. The same Packet object is reused to receive the reply.
						p.setAll((short)20, account + "," + password);
						server.send(p);
						server.recv(p);
						// The connection is closed before the reply is read. Setting server to
						// null keeps the catch block from closing it a second time.
						server.close();
						server = null;

						String resultText = p.getData();
						// Maps the reply text to a result: "0" gives 0 (success), "1" gives 1
						// (account exists), and "3" gives 2 (rate limit). Any other text,
						// including "2" or an empty reply, stays -1 and ends in the "invalid"
						// message.
						int resultCode = -1;
						switch (resultText) {
							case "0":
								resultCode = 0;
								break;
							case "1":
								resultCode = 1;
								break;
							case "3":
								resultCode = 2;
								break;
						}
						
						switch (resultCode) {
							case 0:
								msg = I18n.t("mj.register.success");
								msgType = JOptionPane.INFORMATION_MESSAGE;
								break;
							case 1:
								msg = I18n.t("mj.register.account.exists");
								msgType = JOptionPane.ERROR_MESSAGE;
								break;
							case 2:
								msg = I18n.t("mj.register.rate.limit");
								msgType = JOptionPane.WARNING_MESSAGE;
								break;
							default:
								msg = I18n.t("mj.register.invalid");
								msgType = JOptionPane.ERROR_MESSAGE;
								break;
						}
					} catch (Warning ex) {
						// server is non-null only if the constructor succeeded and close was not
						// yet reached, so the connection is closed at most once.
						if (server != null) server.close();
						msg = I18n.t("mj.register.connect.error");
						msgType = JOptionPane.ERROR_MESSAGE;
					}
					// msg and msgType are assigned on several paths, so they are not effectively
					// final. These copies let the lambda capture them.
					final String finalMsg = msg;
					final int finalType = msgType;
					// Swing components may only be touched on the event thread, so both the dialog
					// and the button re-enable are queued there.
					SwingUtilities.invokeLater(() -> {
						JOptionPane.showMessageDialog(MJ_Panel, finalMsg, I18n.t("mj.register.title"), finalType);
						Register_Button.setEnabled(true);
					});
				}).start();
			}
		});

		JLabel AIArg = new JLabel(I18n.t("mj.ai.arg"));
		AIArg.setHorizontalAlignment(SwingConstants.RIGHT);
		AIArg.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		MJ_Panel.add(AIArg, "cell 5 1,alignx right,growy");
		AIArg_TextField=new HintTextField("( Empty )");
		AIArg_TextField.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		AIArg_TextField.setColumns(10);
		MJ_Panel.add(AIArg_TextField, "cell 6 1 3 1,grow");

		
		JLabel RoomType = new JLabel(I18n.t("mj.room.type"));
		RoomType.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		MJ_Panel.add(RoomType, "cell 0 2,alignx right,growy");

		// General is the default room type, matching segment index 0 below.
		RoomType_General = new JRadioButton();
		RoomType_General.setSelected(true);
		RoomType_Gp.add(RoomType_General);
		RoomType_Contest = new JRadioButton();
		RoomType_Gp.add(RoomType_Contest);

		// Index 0 is the normal room type and index 1 is the contest type. The radio handlers key
		// off this order.
		roomTypeSeg = new SegmentedButton(new String[]{I18n.t("mj.room.type.normal"), I18n.t("mj.room.type.contest")});
		roomTypeSeg.setSelectedIndex(0);
		MJ_Panel.add(roomTypeSeg, "cell 1 2 2 1,growx,growy");
		// Copies the segment index into the hidden radio group. doClick raises the ActionEvent that
		// runs the enable/disable handlers attached to the radios further down.
		roomTypeSeg.addChangeListener(e -> {
			if (roomTypeSeg.getSelectedIndex() == 0) RoomType_General.doClick(0);
			else RoomType_Contest.doClick(0);
		});
		// Reverse link: when a radio's action fires, the segment moves to that radio's index.
		RoomType_General.addActionListener(ev -> roomTypeSeg.setSelectedIndex(0));
		RoomType_Contest.addActionListener(ev -> roomTypeSeg.setSelectedIndex(1));
		
		JLabel RepeatTime = new JLabel(I18n.t("mj.repeat.time"));
		RepeatTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		MJ_Panel.add(RepeatTime, "cell 5 2,alignx right,growy");
		
		RepeatTime_TextField = new JTextField();
		RepeatTime_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		RepeatTime_TextField.setColumns(10);
		MJ_Panel.add(RepeatTime_TextField, "cell 6 2 2 1,grow");
		
		JLabel StartMode = new JLabel(I18n.t("mj.start.mode"));
		StartMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		MJ_Panel.add(StartMode, "cell 0 3,alignx right,growy");

		StartMode_Open = new JRadioButton();
		StartMode_Open.setSelected(true);
		StartMode_Gp.add(StartMode_Open);
		StartMode_Enter = new JRadioButton();
		StartMode_Gp.add(StartMode_Enter);

		startModeSeg = new SegmentedButton(new String[]{I18n.t("mj.start.mode.open"), I18n.t("mj.start.mode.join")});
		startModeSeg.setSelectedIndex(0);
		MJ_Panel.add(startModeSeg, "cell 1 3 2 1,growx,growy");
		// Start mode uses doClick as well, so changing the segment runs the StartMode_Open or
		// StartMode_Enter handler attached later.
		startModeSeg.addChangeListener(e -> {
			if (startModeSeg.getSelectedIndex() == 0) StartMode_Open.doClick(0);
			else StartMode_Enter.doClick(0);
		});
		StartMode_Open.addActionListener(ev -> startModeSeg.setSelectedIndex(0));
		StartMode_Enter.addActionListener(ev -> startModeSeg.setSelectedIndex(1));
		
		LocalServer_CheckBox = new JCheckBox(I18n.t("mj.local.server"));
		LocalServer_CheckBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		MJ_Panel.add(LocalServer_CheckBox, "cell 3 3,alignx left,growy");
		LocalServer_CheckBox.addActionListener(new ActionListener() {
		
			public void actionPerformed(ActionEvent e) {
				// Selecting a local server disables the IP field, moves the mid-board choice from
				// "yes" to "no", and locks both the mid-board and room-type segments.
				if(LocalServer_CheckBox.isSelected())
				{
					IP_TextField.setEnabled(false);
					if (MidBoard_Yes.isSelected()) {
						// Both the radio and its segment are set, because setSelected on a radio
						// does not fire its action listeners.
						MidBoard_No.setSelected(true);
						midBoardSeg.setSelectedIndex(1);
					}
					midBoardSeg.setEnabled(false);
					roomTypeSeg.setEnabled(false);
				}
				else
				{
					// Mid-board is re-enabled only when the start mode is open (StartMode_Open),
					// which matches the StartMode handlers below.
					if (StartMode_Open.isSelected()) midBoardSeg.setEnabled(true);
					IP_TextField.setEnabled(true);
					roomTypeSeg.setEnabled(true);
				}
			}
		});
		
		JLabel ConnectMode = new JLabel(I18n.t("mj.connect.mode"));
		ConnectMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		MJ_Panel.add(ConnectMode, "cell 0 4,alignx right,growy");

		ConnectMode_Socket = new JRadioButton();
		ConnectMode_Gp.add(ConnectMode_Socket);
		ConnectMode_Stdio = new JRadioButton();
		ConnectMode_Gp.add(ConnectMode_Stdio);
		ConnectMode_Human = new JRadioButton();
		ConnectMode_Gp.add(ConnectMode_Human);

		// Index 2 is the manual (no AI program) mode. The first two labels are literal strings and
		// are not looked up by key.
		connectModeSeg = new SegmentedButton(new String[]{"SOCKET", "STDIO", I18n.t("mj.connect.mode.manual")});
		connectModeSeg.setSelectedIndex(0);
		ConnectMode_Socket.setSelected(true);
		MJ_Panel.add(connectModeSeg, "cell 1 4 3 1,growx,growy");
		// Unlike room type, this uses setSelected rather than doClick, so the ConnectMode radio
		// handlers do not run from here. This listener therefore enables or disables the AI path,
		// button and argument fields itself.
		connectModeSeg.addChangeListener(e -> {
			boolean isHuman = (connectModeSeg.getSelectedIndex() == 2);
			switch (connectModeSeg.getSelectedIndex()) {
				case 0: ConnectMode_Socket.setSelected(true); break;
				case 1: ConnectMode_Stdio.setSelected(true); break;
				case 2: ConnectMode_Human.setSelected(true); break;
			}
			AIPath_TextField.setEnabled(!isHuman);
			AIPath_button.setEnabled(!isHuman);
			AIArg_TextField.setEnabled(!isHuman);
		});
		ConnectMode_Socket.addActionListener(ev -> connectModeSeg.setSelectedIndex(0));
		ConnectMode_Stdio.addActionListener(ev -> connectModeSeg.setSelectedIndex(1));
		ConnectMode_Human.addActionListener(ev -> connectModeSeg.setSelectedIndex(2));
		
		JLabel IP = new JLabel(I18n.t("mj.server.ip"));
		IP.setHorizontalAlignment(SwingConstants.RIGHT);
		IP.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		MJ_Panel.add(IP, "cell 0 5,alignx right,growy");
		
		IP_TextField=new JTextField();
		IP_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		IP_TextField.setColumns(10);
		MJ_Panel.add(IP_TextField, "cell 1 5 2 1,grow");

		// 進階設定面板
		JPanel advancedPanel = new JPanel();
		// Uses the same column and row sizes as the main panel, so the advanced labels and fields
		// line up with the basic ones.
		advancedPanel.setLayout(new MigLayout("", "[110.00][80.00,grow][80.00][80.00][30,grow][110.00][80][80.00][80.00]", "[40.00][40.00][40.00][40.00][40.00][40.00][40.00]"));
		
		JButton advancedToggle = new JButton(I18n.t("mj.advanced.settings.expand"));
		advancedToggle.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));
		MJ_Panel.add(advancedToggle, "cell 0 6 9 1,growx");
		// Flips the advanced panel's visibility and the button text. It then relays out and
		// repacks the enclosing window so the window grows or shrinks to fit.
		advancedToggle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				boolean visible = !advancedPanel.isVisible();
				advancedPanel.setVisible(visible);
				advancedToggle.setText(visible ? I18n.t("mj.advanced.settings.collapse") : I18n.t("mj.advanced.settings.expand"));
				MJ_Panel.revalidate();
				MJ_Panel.repaint();
				// 重新調整所在視窗大小
				Window w = SwingUtilities.getWindowAncestor(MJ_Panel);
				// There is no window ancestor until the panel has been placed in a window, hence
				// the null check.
				if (w != null) w.pack();
			}
		});

		// === 進階設定元件 ===
		
		JLabel TimerMode = new JLabel(I18n.t("mj.timer.mode"));
		TimerMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(TimerMode, "cell 0 0,alignx right,growy");
		
		// Items are added before the listener, so the initial "None" selection does not run it,
		// and the time fields keep their empty starting text.
		TimerMode_ComboBox = new JComboBox<String>();
		TimerMode_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(TimerMode_ComboBox, "cell 1 0 2 1,grow");
		TimerMode_ComboBox.addItem("None");
		TimerMode_ComboBox.addItem("Absolute");
		TimerMode_ComboBox.addItem("OneStep");
		TimerMode_ComboBox.addItem("Byoymi");
		TimerMode_ComboBox.addItem("Candian");
		TimerMode_ComboBox.addItem("Custom");
		// Each preset writes fixed values into the three time fields and locks them. For example,
		// "Byoymi" sets 900, 5 and 1, and "Absolute" sets 240, 0 and 0. "Custom" only unlocks the
		// fields and keeps whatever values they hold.
		TimerMode_ComboBox.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent event) {
				// A selection change raises a DESELECTED event for the old item as well. Only the
				// SELECTED one is acted on, so the preset is applied once per change.
				if (event.getStateChange()==ItemEvent.SELECTED) {
					String item=(String)event.getItem();
					// The fields used here are created further down the constructor. This is fine
					// because the listener runs only on later user selections.
					switch(item)
					{
						case "None":
							TimeLimit_TextField.setText("0");
							OnePlyTime_TextField.setText("0");
							PlyShare_TextField.setText("0");
							TimeLimit_TextField.setEnabled(false);
							OnePlyTime_TextField.setEnabled(false);
							PlyShare_TextField.setEnabled(false);
							break;
						case "OneStep":
							TimeLimit_TextField.setText("0");
							OnePlyTime_TextField.setText("30");
							PlyShare_TextField.setText("1");
							TimeLimit_TextField.setEnabled(false);
							OnePlyTime_TextField.setEnabled(false);
							PlyShare_TextField.setEnabled(false);
							break;
						case "Absolute":
							TimeLimit_TextField.setText("240");
							OnePlyTime_TextField.setText("0");
							PlyShare_TextField.setText("0");
							TimeLimit_TextField.setEnabled(false);
							OnePlyTime_TextField.setEnabled(false);
							PlyShare_TextField.setEnabled(false);
							break;
						case "Byoymi":
							TimeLimit_TextField.setText("900");
							OnePlyTime_TextField.setText("5");
							PlyShare_TextField.setText("1");
							TimeLimit_TextField.setEnabled(false);
							OnePlyTime_TextField.setEnabled(false);
							PlyShare_TextField.setEnabled(false);
							break;
						case "Candian":
							TimeLimit_TextField.setText("900");
							OnePlyTime_TextField.setText("30");
							PlyShare_TextField.setText("3");
							TimeLimit_TextField.setEnabled(false);
							OnePlyTime_TextField.setEnabled(false);
							PlyShare_TextField.setEnabled(false);
							break;
						case "Custom":
							TimeLimit_TextField.setEnabled(true);
							OnePlyTime_TextField.setEnabled(true);
							PlyShare_TextField.setEnabled(true);
							break;
					}
				}
			}
	    });
		
		JLabel TimeLimit = new JLabel(I18n.t("mj.time.limit"));
		TimeLimit.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(TimeLimit, "cell 5 0,alignx right,growy");
		
		TimeLimit_TextField = new JTextField();
		TimeLimit_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		TimeLimit_TextField.setEnabled(false);
		TimeLimit_TextField.setColumns(10);
		// flowy stacks anything else placed in this cell vertically. The "(sec)" label goes in its
		// own cell 8.
		advancedPanel.add(TimeLimit_TextField, "flowy,cell 6 0 2 1,grow");
		
		JLabel sec = new JLabel("(sec)");
		sec.setHorizontalAlignment(SwingConstants.LEFT);
		sec.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(sec, "cell 8 0,grow");
		
		JLabel MidBoard = new JLabel(I18n.t("mj.mid.board"));
		MidBoard.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(MidBoard, "cell 0 1,alignx right,growy");

		MidBoard_Yes = new JRadioButton();
		MidBoard_Gp.add(MidBoard_Yes);
		MidBoard_No = new JRadioButton();
		MidBoard_No.setSelected(true);
		MidBoard_Gp.add(MidBoard_No);
		MidBoard_Custom = new JRadioButton();
		MidBoard_Gp.add(MidBoard_Custom);

		// Index 0 is "yes", 1 is "no" and 2 is "select file". "no" is the default, matching
		// MidBoard_No being selected.
		midBoardSeg = new SegmentedButton(new String[]{I18n.t("room.yes"), I18n.t("room.no"), I18n.t("launcher.select.file")});
		midBoardSeg.setSelectedIndex(1);
		advancedPanel.add(midBoardSeg, "cell 1 1 3 1,growx,growy");
		// doClick runs the MidBoard radio handlers, which set the board path, player count and
		// wall seed fields.
		midBoardSeg.addChangeListener(e -> {
			switch (midBoardSeg.getSelectedIndex()) {
				case 0: MidBoard_Yes.doClick(0); break;
				case 1: MidBoard_No.doClick(0); break;
				case 2: MidBoard_Custom.doClick(0); break;
			}
		});
		MidBoard_Yes.addActionListener(ev -> midBoardSeg.setSelectedIndex(0));
		MidBoard_No.addActionListener(ev -> midBoardSeg.setSelectedIndex(1));
		MidBoard_Custom.addActionListener(ev -> midBoardSeg.setSelectedIndex(2));
		
		JLabel OnePlyTime = new JLabel(I18n.t("mj.one.ply.time"));
		OnePlyTime.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(OnePlyTime, "cell 5 1,alignx right,growy");
		
		OnePlyTime_TextField = new JTextField();
		OnePlyTime_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		OnePlyTime_TextField.setColumns(10);
		advancedPanel.add(OnePlyTime_TextField, "cell 6 1 2 1,grow");
		
		JLabel ContinueDealer = new JLabel(I18n.t("mj.continue.dealer"));
		ContinueDealer.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(ContinueDealer, "cell 0 2,alignx right,growy");

		ContinueDealer_No = new JRadioButton();
		ContinueDealer_No.setSelected(true);
		ContinueDealer_Gp.add(ContinueDealer_No);
		ContinueDealer_Yes = new JRadioButton();
		ContinueDealer_Gp.add(ContinueDealer_Yes);

		continueDealerSeg = new SegmentedButton(new String[]{I18n.t("room.no"), I18n.t("room.yes")});
		continueDealerSeg.setSelectedIndex(0);
		advancedPanel.add(continueDealerSeg, "cell 1 2 2 1,growx,growy");
		// Continue-dealer, fair mode, bot mode and wall update rate use setSelected only. No other
		// field depends on them, so they need no action handlers.
		continueDealerSeg.addChangeListener(e -> {
			if (continueDealerSeg.getSelectedIndex() == 0) ContinueDealer_No.setSelected(true);
			else ContinueDealer_Yes.setSelected(true);
		});
		ContinueDealer_No.addActionListener(ev -> continueDealerSeg.setSelectedIndex(0));
		ContinueDealer_Yes.addActionListener(ev -> continueDealerSeg.setSelectedIndex(1));
		
		JLabel PlyShare = new JLabel(I18n.t("mj.ply.share"));
		PlyShare.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(PlyShare, "cell 5 2,alignx right,growy");
		
		PlyShare_TextField = new JTextField();
		PlyShare_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		PlyShare_TextField.setColumns(10);
		advancedPanel.add(PlyShare_TextField, "cell 6 2 2 1,grow");
		
		JLabel FairMode = new JLabel(I18n.t("mj.fair.mode"));
		FairMode.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(FairMode, "cell 0 3,alignx right,growy");

		FairMode_No = new JRadioButton();
		FairMode_No.setSelected(true);
		FairMode_Gp.add(FairMode_No);
		FairMode_Yes = new JRadioButton();
		FairMode_Gp.add(FairMode_Yes);

		fairModeSeg = new SegmentedButton(new String[]{I18n.t("room.no"), I18n.t("room.yes")});
		fairModeSeg.setSelectedIndex(0);
		advancedPanel.add(fairModeSeg, "cell 1 3 2 1,growx,growy");
		fairModeSeg.addChangeListener(e -> {
			if (fairModeSeg.getSelectedIndex() == 0) FairMode_No.setSelected(true);
			else FairMode_Yes.setSelected(true);
		});
		FairMode_No.addActionListener(ev -> fairModeSeg.setSelectedIndex(0));
		FairMode_Yes.addActionListener(ev -> fairModeSeg.setSelectedIndex(1));
		
		JLabel Players = new JLabel(I18n.t("mj.players"));
		Players.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(Players, "cell 5 3,alignx right,growy");
		
		// Offers 1, 2 or 4 players. Only the "no" mid-board choice in open mode leaves this
		// enabled.
		Players_ComboBox = new JComboBox<String>();
		Players_ComboBox.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(Players_ComboBox, "cell 6 3 2 1,grow");
		Players_ComboBox.addItem("1");
		Players_ComboBox.addItem("2");
		Players_ComboBox.addItem("4");

		JLabel BotMode = new JLabel(I18n.t("mj.bot.mode"));
		BotMode.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		advancedPanel.add(BotMode, "cell 0 4,alignx right,growy");

		BotMode_End = new JRadioButton();
		BotMode_End.setSelected(true);
		BotMode_Gp.add(BotMode_End);
		BotMode_OneStep = new JRadioButton();
		BotMode_Gp.add(BotMode_OneStep);

		botModeSeg = new SegmentedButton(new String[]{I18n.t("mj.bot.mode.to.end"), I18n.t("mj.bot.mode.one.step")});
		botModeSeg.setSelectedIndex(0);
		advancedPanel.add(botModeSeg, "cell 1 4 2 1,growx,growy");
		botModeSeg.addChangeListener(e -> {
			if (botModeSeg.getSelectedIndex() == 0) BotMode_End.setSelected(true);
			else BotMode_OneStep.setSelected(true);
		});
		BotMode_End.addActionListener(ev -> botModeSeg.setSelectedIndex(0));
		BotMode_OneStep.addActionListener(ev -> botModeSeg.setSelectedIndex(1));
		
		JLabel WallSeed = new JLabel(I18n.t("mj.wall.seed"));
		WallSeed.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(WallSeed, "cell 5 4,alignx right,growy");

		WallSeed_TextField = new HintTextField("( Empty )");
		WallSeed_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		WallSeed_TextField.setColumns(10);
		advancedPanel.add(WallSeed_TextField, "cell 6 4 2 1,grow");
		
		JLabel Seat = new JLabel(I18n.t("mj.seat"));
		Seat.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		advancedPanel.add(Seat, "cell 0 5,alignx right,aligny center");
		
		// Index 0 is random, and indexes 1 to 4 are east, south, west and north in that order.
		Seat_ComboBox=new JComboBox<String>();
		Seat_ComboBox.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		advancedPanel.add(Seat_ComboBox, "cell 1 5,grow");
		Seat_ComboBox.addItem(I18n.t("mj.seat.random"));
		Seat_ComboBox.addItem(I18n.t("mj.seat.east"));
		Seat_ComboBox.addItem(I18n.t("mj.seat.south"));
		Seat_ComboBox.addItem(I18n.t("mj.seat.west"));
		Seat_ComboBox.addItem(I18n.t("mj.seat.north"));

		JLabel WallUpdateRate = new JLabel(I18n.t("mj.wall.update.rate"));
		WallUpdateRate.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(WallUpdateRate, "cell 5 5,alignx right,growy");

		WallUpdateRate_Game = new JRadioButton();
		WallUpdateRate_Game.setSelected(true);
		WallUpdateRate_Gp.add(WallUpdateRate_Game);
		WallUpdateRate_Circle = new JRadioButton();
		WallUpdateRate_Gp.add(WallUpdateRate_Circle);
		WallUpdateRate_Fixed = new JRadioButton();
		WallUpdateRate_Gp.add(WallUpdateRate_Fixed);

		// Index 0 is per game, 1 is per round and 2 is fixed. These follow the Game, Circle and
		// Fixed radios.
		wallUpdateRateSeg = new SegmentedButton(new String[]{I18n.t("mj.wall.update.rate.per.game"), I18n.t("mj.wall.update.rate.per.round"), I18n.t("mj.wall.update.rate.fixed")});
		wallUpdateRateSeg.setSelectedIndex(0);
		advancedPanel.add(wallUpdateRateSeg, "cell 6 5 3 1,growx,growy");
		wallUpdateRateSeg.addChangeListener(e -> {
			switch (wallUpdateRateSeg.getSelectedIndex()) {
				case 0: WallUpdateRate_Game.setSelected(true); break;
				case 1: WallUpdateRate_Circle.setSelected(true); break;
				case 2: WallUpdateRate_Fixed.setSelected(true); break;
			}
		});
		WallUpdateRate_Game.addActionListener(ev -> wallUpdateRateSeg.setSelectedIndex(0));
		WallUpdateRate_Circle.addActionListener(ev -> wallUpdateRateSeg.setSelectedIndex(1));
		WallUpdateRate_Fixed.addActionListener(ev -> wallUpdateRateSeg.setSelectedIndex(2));
		
		JLabel Score = new JLabel(I18n.t("mj.score"));
		Score.setFont(new Font("微軟正黑體", Font.PLAIN, 17));
		advancedPanel.add(Score, "flowx,cell 0 6,alignx right,growy");
		
		Score_TextField = new JTextField();
		Score_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		Score_TextField.setColumns(10);
		advancedPanel.add(Score_TextField, "cell 1 6 2 1,grow");
		
		JLabel BoardPath = new JLabel(I18n.t("mj.board.path"));
		BoardPath.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 17));
		advancedPanel.add(BoardPath, "cell 5 6,alignx right,growy");
		
		BoardPath_TextField = new JTextField();
		BoardPath_TextField.setFont(new Font("Microsoft JhengHei", Font.PLAIN,17));
		BoardPath_TextField.setColumns(10);
		advancedPanel.add(BoardPath_TextField, "cell 6 6 2 1,grow");
		
		JButton BoardPath_Button = new JButton(I18n.t("mj.choose"));
		BoardPath_Button.setFont(new Font("Microsoft JhengHei", Font.PLAIN, 15));
		advancedPanel.add(BoardPath_Button, "cell 8 6,grow");
		BoardPath_Button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// If the current board path names an existing file, the chooser opens in its
				// folder. Otherwise it opens the program folder.
				File f = new File(BoardPath_TextField.getText());
				if (f.isFile()) fileChooser.setCurrentDirectory(f.getAbsoluteFile().getParentFile());
				else fileChooser.setCurrentDirectory(new File(ProgramPath.getProgramPath()));
				fileChooser.resetChoosableFileFilters();// 清除所有可選檔案過濾器
				FileNameExtensionFilter txt = new FileNameExtensionFilter("TXT FILES", "txt");
				fileChooser.addChoosableFileFilter(txt);// 新增TXT檔過濾器，以供使用者選擇
				fileChooser.setFileFilter(txt);// 啟用TXT檔過濾器
				int selectValue=fileChooser.showDialog(MJ_Panel, I18n.t("mj.choose"));
				if(selectValue==JFileChooser.APPROVE_OPTION)
				{
					File fl=fileChooser.getSelectedFile();
					BoardPath_TextField.setText(fl.getAbsolutePath());
				}
			}
		});
		
		// 初始隱藏進階設定
		advancedPanel.setVisible(false);
		// Added already hidden, so the window first packs to the basic rows only.
		MJ_Panel.add(advancedPanel, "cell 0 7 9 1,growx");

		// === 事件連動邏輯 ===

		RoomType_General.addActionListener(new ActionListener() {
			// Contest mode disables nearly everything, so returning to general rebuilds the whole
			// enable state from the current start mode, mid-board, timer and connect choices.
			public void actionPerformed(ActionEvent e) {
				startModeSeg.setEnabled(true);
				LocalServer_CheckBox.setEnabled(true);
				Seat_ComboBox.setEnabled(true);
				if(StartMode_Open.isSelected()) {
					midBoardSeg.setEnabled(true);
					IP_TextField.setEnabled(true);
					TimerMode_ComboBox.setEnabled(true);
					// The three time fields are unlocked only for the "Custom" timer item, index
					// 5. Otherwise they keep the lock set by the preset.
					if(TimerMode_ComboBox.getSelectedIndex()==5) {
						TimeLimit_TextField.setEnabled(true);
						OnePlyTime_TextField.setEnabled(true);
						PlyShare_TextField.setEnabled(true);
					}
					RepeatTime_TextField.setEnabled(true);
					// Players and wall seed are editable only with mid-board "no". For example,
					// with "select file" both stay locked and the board path unlocks instead.
					if(MidBoard_Yes.isSelected()) {
						Players_ComboBox.setEnabled(false);
						WallSeed_TextField.setEnabled(false);
					}
					else if(MidBoard_No.isSelected()) {
						Players_ComboBox.setEnabled(true);
						WallSeed_TextField.setEnabled(true);
					}
					else if(MidBoard_Custom.isSelected()) {
						Players_ComboBox.setEnabled(false);
						WallSeed_TextField.setEnabled(false);
					}

					if(MidBoard_Custom.isSelected())
					{
						BoardPath_TextField.setEnabled(true);
						BoardPath_Button.setEnabled(true);
					}
					else
					{
						BoardPath_TextField.setEnabled(false);
						BoardPath_Button.setEnabled(false);
					}
					continueDealerSeg.setEnabled(true);
					fairModeSeg.setEnabled(true);
					botModeSeg.setEnabled(true);
					wallUpdateRateSeg.setEnabled(true);
					WallSeed_TextField.setEnabled(MidBoard_No.isSelected());
					Score_TextField.setEnabled(true);
				}	
				else if(StartMode_Enter.isSelected())
				{
					// Joining a room locks every room-creation setting, since the joined room's
					// own settings apply.
					midBoardSeg.setEnabled(false);
					Players_ComboBox.setEnabled(false);
					TimerMode_ComboBox.setEnabled(false);
					TimeLimit_TextField.setEnabled(false);
					OnePlyTime_TextField.setEnabled(false);
					PlyShare_TextField.setEnabled(false);
					RepeatTime_TextField.setEnabled(false);
					BoardPath_TextField.setEnabled(false);
					BoardPath_Button.setEnabled(false);
					continueDealerSeg.setEnabled(false);
					fairModeSeg.setEnabled(false);
					botModeSeg.setEnabled(false);
					wallUpdateRateSeg.setEnabled(false);
					WallSeed_TextField.setEnabled(false);
					Score_TextField.setEnabled(false);
				}
				// The AI fields follow the connect mode whatever the start mode, so manual mode
				// keeps them locked.
				AIPath_TextField.setEnabled(!ConnectMode_Human.isSelected());
				AIPath_button.setEnabled(!ConnectMode_Human.isSelected());
				AIArg_TextField.setEnabled(!ConnectMode_Human.isSelected());
			}
		});

		RoomType_Contest.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Contest mode locks the start mode, local server, seat and all room-creation
				// settings.
				startModeSeg.setEnabled(false);
				// setSelected does not run the checkbox's action handler, so the IP field is
				// re-enabled directly a few lines below instead of through that handler.
				LocalServer_CheckBox.setSelected(false);
				LocalServer_CheckBox.setEnabled(false);
				midBoardSeg.setEnabled(false);
				Players_ComboBox.setEnabled(false);
				IP_TextField.setEnabled(true);
				TimerMode_ComboBox.setEnabled(false);
				TimeLimit_TextField.setEnabled(false);
				OnePlyTime_TextField.setEnabled(false);
				PlyShare_TextField.setEnabled(false);
				RepeatTime_TextField.setEnabled(false);
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);
				AIPath_TextField.setEnabled(!ConnectMode_Human.isSelected());
				AIPath_button.setEnabled(!ConnectMode_Human.isSelected());
				AIArg_TextField.setEnabled(!ConnectMode_Human.isSelected());
				continueDealerSeg.setEnabled(false);
				fairModeSeg.setEnabled(false);
				botModeSeg.setEnabled(false);
				wallUpdateRateSeg.setEnabled(false);
				WallSeed_TextField.setEnabled(false);
				Score_TextField.setEnabled(false);
				Seat_ComboBox.setEnabled(false);
			}
		});

		StartMode_Open.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Unlocks the room-creation settings. The board path, players and wall seed follow
				// the current mid-board radio.
				midBoardSeg.setEnabled(true);
				RepeatTime_TextField.setEnabled(true);
				TimerMode_ComboBox.setEnabled(true);
				// Same "Custom" index test as in the general room type handler.
				if(TimerMode_ComboBox.getSelectedIndex()==5) {
					TimeLimit_TextField.setEnabled(true);
					OnePlyTime_TextField.setEnabled(true);
					PlyShare_TextField.setEnabled(true);
				}
				if(MidBoard_Yes.isSelected())
				{
					BoardPath_TextField.setEnabled(false);
					BoardPath_Button.setEnabled(false);
					Players_ComboBox.setEnabled(false);
				}
				else if(MidBoard_No.isSelected())
				{
					Players_ComboBox.setEnabled(true);
				}
				else if(MidBoard_Custom.isSelected())
				{
					BoardPath_TextField.setEnabled(true);
					BoardPath_Button.setEnabled(true);
					Players_ComboBox.setEnabled(false);
				}
				continueDealerSeg.setEnabled(true);
				fairModeSeg.setEnabled(true);
				botModeSeg.setEnabled(true);
				wallUpdateRateSeg.setEnabled(true);
				WallSeed_TextField.setEnabled(MidBoard_No.isSelected());
				Score_TextField.setEnabled(true);
			}
		});

		StartMode_Enter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				// Mirrors the StartMode_Enter branch of the general room type handler: every
				// room-creation field is locked.
				midBoardSeg.setEnabled(false);
				RepeatTime_TextField.setEnabled(false);
				Players_ComboBox.setEnabled(false);
				TimerMode_ComboBox.setEnabled(false);
				TimeLimit_TextField.setEnabled(false);
				OnePlyTime_TextField.setEnabled(false);
				PlyShare_TextField.setEnabled(false);
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);
				continueDealerSeg.setEnabled(false);
				fairModeSeg.setEnabled(false);
				botModeSeg.setEnabled(false);
				wallUpdateRateSeg.setEnabled(false);
				WallSeed_TextField.setEnabled(false);
				Score_TextField.setEnabled(false);
			}
		});

		// Only the "no" mid-board option (MidBoard_No) lets the user pick the player count and the
		// wall seed. The "yes" and "select file" options both lock them, and only "select file"
		// unlocks the board path.
		MidBoard_Yes.addActionListener(new ActionListener() {
			// Selecting this choice locks the board path, players and wall seed.
			public void actionPerformed(ActionEvent e)
			{
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);
				Players_ComboBox.setEnabled(false);
				WallSeed_TextField.setEnabled(false);
			}
		});

		MidBoard_No.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				BoardPath_TextField.setEnabled(false);
				BoardPath_Button.setEnabled(false);
				Players_ComboBox.setEnabled(true);
				WallSeed_TextField.setEnabled(true);
			}
		});

		MidBoard_Custom.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				BoardPath_TextField.setEnabled(true);
				BoardPath_Button.setEnabled(true);
				Players_ComboBox.setEnabled(false);
				WallSeed_TextField.setEnabled(false);
			}
		});

		// Socket and stdio modes both need an AI program, so both unlock the same three fields.
		ConnectMode_Socket.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				AIPath_TextField.setEnabled(true);
				AIPath_button.setEnabled(true);
				AIArg_TextField.setEnabled(true);
			}
		});

		ConnectMode_Stdio.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				AIPath_TextField.setEnabled(true);
				AIPath_button.setEnabled(true);
				AIArg_TextField.setEnabled(true);
			}
		});

		// Manual mode has no program to launch, so the path, chooser button and arguments are
		// locked. checkAllDone skips the AI path check in this mode.
		ConnectMode_Human.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				AIPath_TextField.setEnabled(false);
				AIPath_button.setEnabled(false);
				AIArg_TextField.setEnabled(false);
			}
		});
		
		
		// 檔案選擇器快捷鍵 Alt+Left = 返回上層
		// 取得該元件的輸入映射表
		InputMap im = fileChooser.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW);
		// WHEN_IN_FOCUSED_WINDOW makes the key work while any component inside the chooser's
		// dialog has focus, not only the chooser itself.
		im.put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, InputEvent.ALT_MASK), "parentFolder");
		ActionMap am = fileChooser.getActionMap();
		am.put("parentFolder", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				fileChooser.changeToParentDirectory();
			}
		});
		
		// MJ_SettingFile receives the radios, not the segments, together with every field and both
		// Choose buttons, so the argument order must match its constructor. Whenever it changes
		// those radios, afterInitSettings is what brings the segments back in step.
		setting=new MJ_SettingFile(Account_TextField,Password_TextField,
				RoomType_General,RoomType_Contest,StartMode_Open,StartMode_Enter,LocalServer_CheckBox,MidBoard_Yes,
				MidBoard_No,MidBoard_Custom,ConnectMode_Socket,ConnectMode_Stdio,ConnectMode_Human,ContinueDealer_No,ContinueDealer_Yes,
				FairMode_No,FairMode_Yes,BotMode_End,BotMode_OneStep,WallUpdateRate_Game,WallUpdateRate_Circle,WallUpdateRate_Fixed,
				WallSeed_TextField,Score_TextField,Seat_ComboBox,
				TimerMode_ComboBox,TimeLimit_TextField,OnePlyTime_TextField,PlyShare_TextField,RepeatTime_TextField,
				Players_ComboBox,IP_TextField,BoardPath_TextField,BoardPath_Button,AIPath_TextField,AIPath_button,AIArg_TextField);
	}
	/**
	 * Returns the same root panel on every call; the constructor has already built it.
	 */
	public JPanel getUIPanel()
	{
		return MJ_Panel;
	}
	/**
	 * Returns the message for the first failed check, or an empty string when every check passes.
	 * Account and password are always checked. Timing, IP, wall seed and score are checked only
	 * when opening a general room. Board path and AI path depend on mid-board and connect mode.
	 */
	public String checkAllDone(Room_SettingFile room_setting)
	{
		final String PREFIX = "mj";
		Optional<String> err;

		err = FieldValidator.requireNonEmpty(Account_TextField.getText(), PREFIX + ".error.account.empty");
		if (err.isPresent()) return I18n.t(err.get());

		// An empty password is rejected. Its content is not otherwise checked.
		if(Password_TextField.getPassword().length<=0)
			return I18n.t(PREFIX + ".error.password.empty");

		// Fails if none of the three mid-board radios is selected.
		if(!MidBoard_Yes.isSelected() && !MidBoard_No.isSelected() && !MidBoard_Custom.isSelected())
			return I18n.t(PREFIX + ".error.mid.board");

		if(StartMode_Open.isSelected() && RoomType_General.isSelected()) {
			if (!MidBoard_Yes.isSelected() && !MidBoard_No.isSelected() && !MidBoard_Custom.isSelected())
				return I18n.t(PREFIX + ".error.mid.board");

			// The repeat count must be a positive integer. The three time fields only need to be
			// unsigned integers, so "0" passes for them.
			err = FieldValidator.requirePositiveIntField(RepeatTime_TextField.getText(),
					PREFIX + ".error.repeat.empty", PREFIX + ".error.repeat.nan",
					PREFIX + ".error.repeat.zero", PREFIX + ".error.repeat.overflow");
			if (err.isPresent()) return I18n.t(err.get());

			err = FieldValidator.requireUnsignedIntField(TimeLimit_TextField.getText(),
					PREFIX + ".error.time.limit.empty", PREFIX + ".error.time.limit.nan",
					PREFIX + ".error.time.limit.overflow");
			if (err.isPresent()) return I18n.t(err.get());

			err = FieldValidator.requireUnsignedIntField(OnePlyTime_TextField.getText(),
					PREFIX + ".error.one.ply.empty", PREFIX + ".error.one.ply.nan",
					PREFIX + ".error.one.ply.overflow");
			if (err.isPresent()) return I18n.t(err.get());

			err = FieldValidator.requireUnsignedIntField(PlyShare_TextField.getText(),
					PREFIX + ".error.ply.share.empty", PREFIX + ".error.ply.share.nan",
					PREFIX + ".error.ply.share.overflow");
			if (err.isPresent()) return I18n.t(err.get());

			// The IP field is required only when no local server is used.
			if(!LocalServer_CheckBox.isSelected()) {
				err = FieldValidator.requireNonEmpty(IP_TextField.getText(), PREFIX + ".error.ip.empty");
				if (err.isPresent()) return I18n.t(err.get());
			}

			// The wall seed may be left empty. If filled in, it must be an unsigned integer.
			err = FieldValidator.requireOptionalUnsignedInt(WallSeed_TextField.getText(),
					PREFIX + ".error.wall.seed.nan", PREFIX + ".error.wall.seed.overflow");
			if (err.isPresent()) return I18n.t(err.get());

			// The score must be digits, a slash and digits. For example, "3/5" passes, "3:5" or
			// "/5" fails on format, and "3000000000/1" fails on overflow because 3000000000 is
			// above Integer.MAX_VALUE.
			String score=Score_TextField.getText();
			if(score.length()<=0)
				return I18n.t(PREFIX + ".error.score.empty");
			else if(score.length()<3 || !score.matches("\\d+/\\d+"))
				return I18n.t(PREFIX + ".error.score.format");
			else
			{
				String[] divide=score.split("/");
				// Each side is parsed as a long and compared against Integer.MAX_VALUE. A side of
				// 20 or more digits does not fit a long either and reaches the catch.
				try {
					if(Long.parseLong(divide[0])>Integer.MAX_VALUE || Long.parseLong(divide[1])>Integer.MAX_VALUE)
						return I18n.t(PREFIX + ".error.score.overflow");
				} catch (NumberFormatException ex) {
					// 位數超出 long 範圍
					return I18n.t(PREFIX + ".error.score.overflow");
				}
			}
		}

		// Checked whenever "select file" and open mode are both chosen, independent of the room
		// type.
		if(MidBoard_Custom.isSelected() && StartMode_Open.isSelected()) {
			err = FieldValidator.requireReadableFile(BoardPath_TextField.getText(),
					PREFIX + ".error.board.path.empty", PREFIX + ".error.board.path.invalid",
					PREFIX + ".error.board.path.unreadable");
			if (err.isPresent()) return I18n.t(err.get());
		}

		// The AI program must be an executable file in every mode except manual.
		if(!ConnectMode_Human.isSelected()) {
			err = FieldValidator.requireExecutableFile(AIPath_TextField.getText(),
					PREFIX + ".error.ai.path.empty", PREFIX + ".error.ai.path.invalid",
					PREFIX + ".error.ai.path.permission");
			if (err.isPresent()) return I18n.t(err.get());
		}

		// Manual mode is rejected when the room setting's board open type is CLOSE.
		if(room_setting.boardOpenType==Room_SettingFile.BoardOpenType.CLOSE && ConnectMode_Human.isSelected())
			return I18n.t(PREFIX + ".error.human.no.browser");
		return "";
	}
	public SettingFile getSetting() {
		return setting;
	}
	/**
	 * Only the text inputs and the caller's connect button are listed, in top-to-bottom order. The
	 * segments and combo boxes are not in the list.
	 */
	public Component[] getTabOrder(JButton Connect_Button)
	{
		return new Component[]{Account_TextField,Password_TextField,RepeatTime_TextField,
				IP_TextField,WallSeed_TextField,
				BoardPath_TextField,AIPath_TextField,Connect_Button};
	}

	/**
	 * Shows on the segment the lock that getInitSetting put on any of its hidden radios, then frees
	 * the radios, so that a click on the segment always reaches them and runs their handlers.
	 */
	private static void copyLock(SegmentedButton seg, JRadioButton... radios) {
		// The segment stays enabled only if every radio is enabled. For example, if only
		// MidBoard_Custom was disabled, midBoardSeg ends disabled, and afterwards all three radios
		// are enabled again.
		boolean enabled = true;
		for (JRadioButton r : radios) enabled &= r.isEnabled();
		seg.setEnabled(enabled);
		for (JRadioButton r : radios) r.setEnabled(true);
	}

	@Override
	public void afterInitSettings() {
		// connectModeSeg is not passed to copyLock, so a lock on the ConnectMode radios is not
		// copied onto it.
		copyLock(roomTypeSeg, RoomType_General, RoomType_Contest);
		copyLock(startModeSeg, StartMode_Open, StartMode_Enter);
		copyLock(midBoardSeg, MidBoard_Yes, MidBoard_No, MidBoard_Custom);
		copyLock(continueDealerSeg, ContinueDealer_No, ContinueDealer_Yes);
		copyLock(fairModeSeg, FairMode_No, FairMode_Yes);
		copyLock(botModeSeg, BotMode_End, BotMode_OneStep);
		copyLock(wallUpdateRateSeg, WallUpdateRate_Game, WallUpdateRate_Circle, WallUpdateRate_Fixed);
		if (roomTypeSeg != null) roomTypeSeg.setSelectedIndex(RoomType_Contest.isSelected() ? 1 : 0);
		if (startModeSeg != null) startModeSeg.setSelectedIndex(StartMode_Enter.isSelected() ? 1 : 0);
		if (connectModeSeg != null) {
			// Stdio maps to 1 and manual to 2, and anything else, including no selection, maps to
			// socket at 0.
			if (ConnectMode_Stdio.isSelected()) connectModeSeg.setSelectedIndex(1);
			else if (ConnectMode_Human.isSelected()) connectModeSeg.setSelectedIndex(2);
			else connectModeSeg.setSelectedIndex(0);
		}
		if (midBoardSeg != null) {
			// "yes" maps to 0 and "select file" to 2, while "no" or no selection maps to 1.
			if (MidBoard_Yes.isSelected()) midBoardSeg.setSelectedIndex(0);
			else if (MidBoard_Custom.isSelected()) midBoardSeg.setSelectedIndex(2);
			else midBoardSeg.setSelectedIndex(1);
		}
		if (continueDealerSeg != null) continueDealerSeg.setSelectedIndex(ContinueDealer_Yes.isSelected() ? 1 : 0);
		if (fairModeSeg != null) fairModeSeg.setSelectedIndex(FairMode_Yes.isSelected() ? 1 : 0);
		if (botModeSeg != null) botModeSeg.setSelectedIndex(BotMode_OneStep.isSelected() ? 1 : 0);
		if (wallUpdateRateSeg != null) {
			// Circle maps to 1 and Fixed to 2, and anything else maps to per-game at 0.
			if (WallUpdateRate_Circle.isSelected()) wallUpdateRateSeg.setSelectedIndex(1);
			else if (WallUpdateRate_Fixed.isSelected()) wallUpdateRateSeg.setSelectedIndex(2);
			else wallUpdateRateSeg.setSelectedIndex(0);
		}
	}
}
