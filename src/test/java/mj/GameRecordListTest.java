/*
 * Writes a three-game record file, builds the record list window on the Swing event thread, walks
 * its component tree, and checks the table's row count, the pie chart of wins and draws, and the
 * two bar charts of scores and result types.
 */
package mj;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.PieChart;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.internal.chartpart.Chart;

class GameRecordListTest {

	/**
	 * Depth-first walk that adds every descendant, so charts nested inside panels are found too.
	 */
	private static void collect(Container c, List<Component> found) {
		for (Component child : c.getComponents()) {
			found.add(child);
			if (child instanceof Container)
				collect((Container) child, found);
		}
	}

	private static List<Number> bars(CategoryChart chart, String series) {
		return new ArrayList<>(chart.getSeriesMap().get(series).getYData());
	}

	@Test
	void theWindowCountsWinsScoresAndResultTypes() throws Exception {
		Path info = Files.writeString(Path.of("Game_1W1D1L.info"),
				"1 A vs B vs C vs D A_wins Self_Drawn 4500 / -1500 / -1500 / -1500 3:05pm Dec 18, 2026 TO:0/0/0/0\n"
						+ "2 A vs B vs C vs D B_wins_A_chucker Win -1500 / 1500 / 0 / 0 3:15pm Dec 18, 2026 TO:0/1/0/0\n"
						+ "3 A vs B vs C vs D Draw Draw 0 / 0 / 0 / 0 3:25pm Dec 18, 2026 TO:0/0/0/0\n");
		// A one-element array lets the lambda run on the event thread hand the window back to the
		// test thread.
		MJ_GameRecordList[] window = new MJ_GameRecordList[1];
		SwingUtilities.invokeAndWait(() -> window[0] = new MJ_GameRecordList(info.toString()));
		List<Component> parts = new ArrayList<>();
		collect(window[0].getContentPane(), parts);
		PieChart pie = null;
		List<CategoryChart> bars = new ArrayList<>();
		for (Component c : parts) {
			if (c instanceof JTable)
				assertEquals(3, ((JTable) c).getRowCount());
			if (c instanceof XChartPanel) {
				Chart<?, ?> chart = ((XChartPanel<?>) c).getChart();
				if (chart instanceof PieChart)
					pie = (PieChart) chart;
				else
					bars.add((CategoryChart) chart);
			}
		}
		// One win each for A (game 1) and B (game 2), none for C, and one draw (game 3).
		assertEquals(1, pie.getSeriesMap().get("A").getValue().intValue());
		assertEquals(1, pie.getSeriesMap().get("B").getValue().intValue());
		assertEquals(0, pie.getSeriesMap().get("C").getValue().intValue());
		assertEquals(1, pie.getSeriesMap().get("Draw").getValue().intValue());
		// The two bar charts are told apart by title, not by their order in the tree.
		CategoryChart score = bars.get(0).getTitle().equals("Score") ? bars.get(0) : bars.get(1);
		CategoryChart types = bars.get(0) == score ? bars.get(1) : bars.get(0);
		// Scores are summed per player over the three games: A 4500 - 1500 + 0 = 3000, B -1500 +
		// 1500 + 0 = 0, D -1500 + 0 + 0 = -1500.
		assertEquals(List.of(3000.0), bars(score, "A"));
		assertEquals(List.of(0.0), bars(score, "B"));
		assertEquals(List.of(-1500.0), bars(score, "D"));
		// Self Drawn, Win, To Chuck, TimeOut
		assertEquals(List.of(1, 0, 1, 0), bars(types, "A"));
		// B's Win comes from game 2, and its TimeOut of 1 from the second field of that game's
		// TO:0/1/0/0.
		assertEquals(List.of(0, 1, 0, 1), bars(types, "B"));
		window[0].dispose();
	}
}
