package mj;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;

import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import client.Room_SettingFile;

/**
 * Opens a room with count-down turned on and a 300-second total, starts a turn, and samples the
 * first player's total-time label ten times a second for three seconds against the real elapsed
 * time.
 */
class RoomTest {

	@Test
	void theTotalClockCountsDownWithTheTime() throws Exception {
		Room_SettingFile roomSetting = new Room_SettingFile();
		roomSetting.timeCountDown = Room_SettingFile.TimeCountDown.YES;
		MJ_SettingFile s = StandIns.setting("clock");
		s.onePlyTime = 10;
		s.timeLimit = 300;
		MJ_Room[] room = new MJ_Room[1];
		SwingUtilities.invokeAndWait(() -> room[0] = new MJ_Room(null, s, roomSetting, null, null));
		// The label array is private, so it is read by reflection.
		Field total = MJ_Room.class.getDeclaredField("PlayerTotalTime_Field");
		total.setAccessible(true);
		JLabel shown = ((JLabel[]) total.get(room[0]))[0];
		room[0].setRoomInfo(s, new String[] { "A", "B", "C", "D" }, new boolean[4], 7);
		long start = System.currentTimeMillis();
		room[0].setWhichTurn(1);
		for (int i = 0; i < 30; i++) {
			Thread.sleep(100);
			double[] left = new double[2];
			SwingUtilities.invokeAndWait(() -> {
				// The expected time and the label are read in the same event-thread task, so no
				// repaint can fall between them.
				left[0] = 300 - (System.currentTimeMillis() - start) / 1000.0;
				left[1] = Double.parseDouble(shown.getText());
			});
			// The label may lag a tick behind the time, never run ahead of it.
			assertTrue(left[1] >= left[0] - 0.01 && left[1] <= left[0] + 0.15, left[1] + " shown, " + left[0] + " left");
		}
		// Stops the room's timer so it does not keep running into later tests.
		room[0].stopTimer();
	}
}
