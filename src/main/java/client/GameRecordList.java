package client;

import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.PieChart;
import org.knowm.xchart.PieChartBuilder;
import org.knowm.xchart.XChartPanel;

/**
 * Statistics of one series, read from its .info record file: a table of its games, a pie of the
 * wins and a bar chart of the scores. The subclass reads the file and names the series.
 */
public abstract class GameRecordList extends JFrame {
	protected JTabbedPane tabbedPane = new JTabbedPane();
	protected String recordFileName;

	private final PieChart pieChart = new PieChartBuilder().width(600).height(450).title("Win").build();
	private final CategoryChart scoreChart = new CategoryChartBuilder().width(600).height(450).title("Score")
			.build();

	public GameRecordList(String recordFileName) {
		this.recordFileName = recordFileName;
		setTitle(recordFileName);
		DefaultTableModel model = new DefaultTableModel(getColumnNames(), 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		List<String[]> rows = readRecordFile();
		for (String[] row : rows)
			model.addRow(row);
		tabbedPane.addTab("Record", new JScrollPane(new JTable(model)));
		tabbedPane.addTab("Win", new XChartPanel<>(pieChart));
		tabbedPane.addTab("Score", new XChartPanel<>(scoreChart));
		getContentPane().add(tabbedPane);
		if (!rows.isEmpty()) {
			setChartSeries();
			setChartValue();
		}
		setSize(900, 600);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
	}

	protected abstract String[] getColumnNames();

	/** One row of the table for each game in recordFileName. */
	protected abstract List<String[]> readRecordFile();

	protected abstract void setChartSeries();

	protected abstract void setChartValue();

	protected void addPieSeries(String name) {
		pieChart.addSeries(name, 0);
	}

	protected void updatePieValue(String name, Number value) {
		pieChart.updatePieSeries(name, value);
	}

	protected void addCategorySeries(String name) {
		scoreChart.addSeries(name, List.of("Score"), List.of(0));
	}

	protected void updateCategoryValue(String name, Number value) {
		scoreChart.updateCategorySeries(name, List.of("Score"), List.of(value), null);
	}
}
