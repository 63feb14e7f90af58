/*
 * Drives MJ_UI's settings form on the event thread. Each test starts from a deleted
 * Setting/MJ.config, and openForm builds the form, loads the saved settings and applies them. Text
 * fields come from the tab order, and private segment controls are reached by reflection. The
 * tests check that Connect-style saving restores values on the next start, and that each segment
 * enables and disables the fields it governs, including right after a restart. They also check
 * that checkAllDone names the first wrong field and that FieldValidator's number rules hold at
 * their limits.
 */
package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import client.FieldValidator;
import client.I18n;
import client.Room_SettingFile;
import client.SegmentedButton;

class SettingsFormTest {

	/** Account, password, repeat time, IP, wall seed, board path, AI path, as getTabOrder gives them. */
	private static JTextField[] fields(MJ_UI ui) {
		// The last tab-order entry is the button passed in, so it is left out.
		Component[] order = ui.getTabOrder(new JButton());
		JTextField[] fields = new JTextField[order.length - 1];
		for (int i = 0; i < fields.length; i++)
			fields[i] = (JTextField) order[i];
		return fields;
	}

	private static MJ_UI openForm() throws Exception {
		MJ_UI[] ui = new MJ_UI[1];
		SwingUtilities.invokeAndWait(() -> {
			ui[0] = new MJ_UI();
			try {
				// getInitSetting throws checked exceptions, which the Runnable passed to
				// invokeAndWait cannot, so it is wrapped and rethrown.
				ui[0].getSetting().getInitSetting();
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			ui[0].afterInitSettings();
		});
		return ui[0];
	}

	@Test
	void connectSavesTheFormAndTheNextStartShowsIt() throws Exception {
		// Deleting the saved settings makes the form start from its defaults.
		new File("Setting/MJ.config").delete();
		MJ_UI ui = openForm();
		JTextField[] f = fields(ui);
		SwingUtilities.invokeAndWait(() -> {
			f[0].setText("amy");
			f[1].setText("secret");
			f[2].setText("3");
			f[3].setText("127.0.0.1");
			f[6].setText(StandIns.AI);
		});
		// An empty string from checkAllDone means every field passed.
		assertEquals("", ui.checkAllDone(new Room_SettingFile()));
		ui.getSetting().setInitSetting();
		assertTrue(Files.readString(Path.of("Setting/MJ.config")).contains("Account=amy"));

		// A new form reads the file just written, as the next start would.
		JTextField[] again = fields(openForm());
		assertEquals("amy", again[0].getText());
		assertEquals("secret", again[1].getText());
		assertEquals("3", again[2].getText());
		assertEquals(StandIns.AI, again[6].getText());
	}

	private static Object field(MJ_UI ui, String name) throws Exception {
		Field f = MJ_UI.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(ui);
	}

	@Test
	void theSegmentsLockAndFreeTheFieldsTheyGovern() throws Exception {
		new File("Setting/MJ.config").delete();
		MJ_UI ui = openForm();
		JTextField[] f = fields(ui);
		SegmentedButton roomType = (SegmentedButton) field(ui, "roomTypeSeg");
		SegmentedButton startMode = (SegmentedButton) field(ui, "startModeSeg");
		SegmentedButton midBoard = (SegmentedButton) field(ui, "midBoardSeg");
		JComboBox<?> timerMode = (JComboBox<?>) field(ui, "TimerMode_ComboBox");
		JTextField timeLimit = (JTextField) field(ui, "TimeLimit_TextField");
		// Index 2 of the mid-board segment enables the board path and disables the wall seed.
		SwingUtilities.invokeAndWait(() -> midBoard.setSelectedIndex(2));
		assertTrue(f[5].isEnabled());
		assertFalse(f[4].isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			// Timer mode 5 with start mode 1 disables the repeat-time field.
			timerMode.setSelectedIndex(5);
			startMode.setSelectedIndex(1);
		});
		assertFalse(f[2].isEnabled());
		SwingUtilities.invokeAndWait(() -> startMode.setSelectedIndex(0));
		assertTrue(timeLimit.isEnabled());
		// Room type 1 locks the local-server box and the time limit, and going back to 0 frees the
		// time limit.
		SwingUtilities.invokeAndWait(() -> roomType.setSelectedIndex(1));
		assertFalse(((JCheckBox) field(ui, "LocalServer_CheckBox")).isEnabled());
		assertFalse(timeLimit.isEnabled());
		SwingUtilities.invokeAndWait(() -> roomType.setSelectedIndex(0));
		assertTrue(timeLimit.isEnabled());
	}

	/** Saves the form as Connect does, then opens it anew as a restart of the launcher does. */
	private static MJ_UI restart(MJ_UI ui) throws Exception {
		ui.getSetting().setInitSetting();
		return openForm();
	}

	@Test
	void afterARestartTheSavedLocksShowOnTheSegmentsAndEveryClickCounts() throws Exception {
		new File("Setting/MJ.config").delete();
		MJ_UI ui = openForm();
		JTextField[] f = fields(ui);
		JCheckBox localServer = (JCheckBox) field(ui, "LocalServer_CheckBox");
		SwingUtilities.invokeAndWait(() -> {
			f[0].setText("amy");
			f[1].setText("secret");
			f[2].setText("3");
			// Ticking local server is saved and takes effect on the restart below.
			localServer.doClick();
		});
		MJ_UI local = restart(ui);
		SegmentedButton roomType = (SegmentedButton) field(local, "roomTypeSeg");
		JCheckBox localAgain = (JCheckBox) field(local, "LocalServer_CheckBox");
		// With local server saved, room type and mid-board come up locked.
		assertFalse(roomType.isEnabled());
		assertFalse(((SegmentedButton) field(local, "midBoardSeg")).isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			// Unticking local server frees room type, and switching it to 1 disables repeat time
			// at once.
			localAgain.doClick();
			roomType.setSelectedIndex(1);
		});
		assertFalse(fields(local)[2].isEnabled());

		MJ_UI contest = restart(local);
		SegmentedButton roomType2 = (SegmentedButton) field(contest, "roomTypeSeg");
		SegmentedButton startMode = (SegmentedButton) field(contest, "startModeSeg");
		// With room type 1 saved, start mode and wall update rate come up locked.
		assertFalse(startMode.isEnabled());
		assertFalse(((SegmentedButton) field(contest, "wallUpdateRateSeg")).isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			roomType2.setSelectedIndex(0);
			startMode.setSelectedIndex(1);
		});
		assertFalse(fields(contest)[2].isEnabled());

		MJ_UI enter = restart(contest);
		SegmentedButton startMode2 = (SegmentedButton) field(enter, "startModeSeg");
		SegmentedButton midBoard = (SegmentedButton) field(enter, "midBoardSeg");
		// With start mode 1 saved, mid-board comes up locked. Freeing it and choosing 0 disables
		// the wall seed.
		assertFalse(midBoard.isEnabled());
		SwingUtilities.invokeAndWait(() -> {
			startMode2.setSelectedIndex(0);
			midBoard.setSelectedIndex(0);
		});
		assertFalse(fields(enter)[4].isEnabled());
		enter.getSetting().setInitSetting();
		String saved = Files.readString(Path.of("Setting/MJ.config"));
		// The last clicks are what get saved, not the locked values the form restored.
		assertTrue(saved.contains("RoomType=GENERAL") && saved.contains("StartMode=OPEN") && saved.contains("MidBoard=YES"), saved);
	}

	@Test
	void checkAllDoneNamesTheFirstWrongField() throws Exception {
		new File("Setting/MJ.config").delete();
		MJ_UI ui = openForm();
		JTextField[] f = fields(ui);
		Room_SettingFile room = new Room_SettingFile();
		// On an empty form the account is checked first.
		assertEquals(I18n.t("mj.error.account.empty"), ui.checkAllDone(room));
		SwingUtilities.invokeAndWait(() -> {
			f[0].setText("amy");
			f[1].setText("pw");
			// "two" is not a number, so the repeat time fails before the AI path is looked at.
			f[2].setText("two");
			f[3].setText("127.0.0.1");
		});
		assertEquals(I18n.t("mj.error.repeat.nan"), ui.checkAllDone(room));
		SwingUtilities.invokeAndWait(() -> f[2].setText("2"));
		assertEquals(I18n.t("mj.error.ai.path.empty"), ui.checkAllDone(room));
		SwingUtilities.invokeAndWait(() -> f[6].setText("no/such/ai"));
		assertEquals(I18n.t("mj.error.ai.path.invalid"), ui.checkAllDone(room));
		Path plain = Files.writeString(Path.of("plain.txt"), "not a program");
		SwingUtilities.invokeAndWait(() -> f[6].setText(plain.toString()));
		// The file exists but cannot be executed.
		assertEquals(I18n.t("mj.error.ai.path.permission"), ui.checkAllDone(room));
	}

	@Test
	void numberFieldRules() {
		// Zero fails the positive rule, and 2147483648, one past Integer.MAX_VALUE, is over while
		// 2147483647 passes.
		assertEquals(Optional.of("zero"), FieldValidator.requirePositiveIntField("0", "empty", "nan", "zero", "over"));
		assertEquals(Optional.of("over"), FieldValidator.requirePositiveIntField("2147483648", "empty", "nan", "zero", "over"));
		assertEquals(Optional.empty(), FieldValidator.requirePositiveIntField("2147483647", "empty", "nan", "zero", "over"));
		// A minus sign counts as not a number, and a blank field counts as empty.
		assertEquals(Optional.of("nan"), FieldValidator.requireUnsignedIntField("-1", "empty", "nan", "over"));
		assertEquals(Optional.of("empty"), FieldValidator.requireUnsignedIntField(" ", "empty", "nan", "over"));
		assertEquals(Optional.empty(), FieldValidator.requireUnsignedIntField("0", "empty", "nan", "over"));
		// The optional rule accepts an empty field, but 20 digits are over the limit.
		assertEquals(Optional.empty(), FieldValidator.requireOptionalUnsignedInt("", "nan", "over"));
		assertEquals(Optional.of("over"), FieldValidator.requireOptionalUnsignedInt("99999999999999999999", "nan", "over"));
	}
}
