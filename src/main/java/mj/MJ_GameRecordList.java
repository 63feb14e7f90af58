/*
 * Reads a room's record file, with one space-separated game per line, and turns it into a table
 * and charts: wins and draws, summed scores, and a per-player ResultType bar chart counting
 * self-drawn wins, wins, chucks and timeouts. readRecordFile builds the table rows and, on its
 * first converted row, fixes the four player names that every chart method indexes, so it must run
 * before any series is added. The two value methods each re-read the file rather than reusing the
 * parsed rows, and they match lines to players by name. The constructor adds the ResultType tab,
 * then reads the file, adds the series and fills the values, in that order.
 */
package mj;

import client.GameRecordList;
import client.Message;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JPanel;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.knowm.xchart.CategoryChart;
import org.knowm.xchart.CategoryChartBuilder;
import org.knowm.xchart.XChartPanel;
import org.knowm.xchart.style.CategoryStyler;
import org.knowm.xchart.style.Styler;

public class MJ_GameRecordList extends GameRecordList
{
	/**
	 * Filled by readRecordFile from the first record row and then kept for later rows. This
	 * explicit null initializer runs only after the superclass constructor returns, so it is the
	 * constructor's own readRecordFile call that leaves the names set for the ResultType chart.
	 */
	public String[] playerName = null;

	private JPanel resultTypePanel;
	private CategoryChart categoryChart;
	private XChartPanel<CategoryChart>  categoryPanel;

	/**
	 * Holds one parsed line, with groups of columns already joined into the strings the table
	 * shows.
	 */
	private class Round
	{
		String index;
		String player;
		String result;
		String type;
		String score;
		String time;
		String timeout;
	}

	public MJ_GameRecordList(String recordFileName)
	{
		super(recordFileName);

		setTitle("Room Statistics");

		resultTypePanel = new JPanel();
		tabbedPane.addTab("ResultType", null, resultTypePanel, null);
		tabbedPane.setAutoscrolls(true);

		Message.printInfo("addTab_ResultType");

		// One 370-pixel column, with a first row 450 pixels high to fit the 450-pixel chart built
		// below.
		GridBagLayout gbl_resultTypePanel = new GridBagLayout();
		gbl_resultTypePanel.columnWidths = new int[]{370, 0};
		gbl_resultTypePanel.rowHeights = new int[]{450, 0, 0, 0};
		gbl_resultTypePanel.columnWeights = new double[]{0.0, Double.MIN_VALUE};
		gbl_resultTypePanel.rowWeights = new double[]{0.0, 0.0, 0.0, Double.MIN_VALUE};
		resultTypePanel.setLayout(gbl_resultTypePanel);
		GridBagConstraints gbc_categoryPanel = new GridBagConstraints();
		gbc_categoryPanel.insets = new Insets(0, 0, 5, 0);
		gbc_categoryPanel.anchor = GridBagConstraints.NORTHWEST;
		gbc_categoryPanel.gridx = 0;
		gbc_categoryPanel.gridy = 0;

		categoryChart = new CategoryChartBuilder().height(450).title("ResultType Total").theme(Styler.ChartTheme.GGPlot2).build();
		CategoryStyler styler = categoryChart.getStyler();
		styler.setLabelsFont(styler.getLabelsFont().deriveFont(18f));
		styler.setLegendFont(styler.getLegendFont().deriveFont(18f));
		// Bar labels show at most four decimals, so 2.5 shows as "2.5" and 1/3 shows as "0.3333".
		styler.setDecimalPattern("#.####");
		styler.setLabelsVisible(true);
		categoryPanel = new XChartPanel<CategoryChart>(categoryChart);
		resultTypePanel.add(categoryPanel, gbc_categoryPanel);

		categoryPanel.revalidate();
		categoryPanel.repaint();

		// The returned rows are discarded; this call is here so playerName is filled before
		// setChartSeries_ResultType indexes it. Series must exist before setChartValue_ResultType
		// updates them by name.
		readRecordFile();
		setChartSeries_ResultType();
		setChartValue_ResultType();
		
		resultTypePanel.revalidate();
		resultTypePanel.repaint();
	}

	protected void addCategorySeries_ResultType(String name)
	{
		// The four category labels must match the labels and order in
		// updateCategoryValue_ResultType. Every bar starts at zero.
		categoryChart.addSeries(name, 
			new ArrayList<String>(Arrays.asList("Self Drawn", "Win", "To Chuck", "TimeOut")), 
			new ArrayList<Integer>(Arrays.asList(0, 0, 0, 0)));

		Message.printInfo("addCategorySeries_ResultType end");
	}

	protected void setChartSeries_ResultType()
	{
		// Needs playerName filled with four entries; while it is still null this throws
		// NullPointerException.
		addCategorySeries_ResultType(playerName[0]);
		addCategorySeries_ResultType(playerName[1]);
		addCategorySeries_ResultType(playerName[2]);
		addCategorySeries_ResultType(playerName[3]);
	}

	protected void updateCategoryValue_ResultType(String name, Integer[] value)
	{
		// Replaces the whole series by name. value must hold four counts in category order, and
		// the null argument means no error bars.
		categoryChart.updateCategorySeries(name, 
			new ArrayList<String>(Arrays.asList("Self Drawn", "Win", "To Chuck", "TimeOut")), 
			new ArrayList<Integer>(Arrays.asList(value)), 
			null);

		// For example, values {3, 5, 2, 0} give max1 = 5, so the axis top becomes 5.5 unless an
		// earlier series already set a higher one.
		int max1 = Math.max(value[0], Math.max(value[1], Math.max(value[2], value[3])));
		// The axis maximum only grows across the four calls, so it ends at 1.1 times the largest
		// count of any player.
		if(categoryChart.getStyler().getYAxisMax() != null) {
			categoryChart.getStyler().setYAxisMax(Math.max(max1 * 1.1, categoryChart.getStyler().getYAxisMax()));
		}else {
			categoryChart.getStyler().setYAxisMax(max1 * 1.1);
		}
	}

	protected void setChartValue_ResultType()
	{
		// Each array is indexed by position in playerName, not by seat in the line.
		int[] Self_Drawn = new int[4];
		int[] Win = new int[4];
		int[] ToChuck = new int[4];
		int[] TimeOut = new int[4];

		try (BufferedReader br = new BufferedReader(new FileReader(recordFileName))) 
        {
            String line;
            while ((line = br.readLine()) != null) 
            {
                String[] data = line.split(" ");
				// "A_wins_B_chucker" becomes "A B", giving winner A and chucker B, while "A_wins"
				// becomes "A".
				String result = data[8].replace("_wins_", " ").replace("_wins", "").replace("_chucker", "");
				String resultType = data[9];
				String[] resultParts = result.split(" ");
				// data[9] came from a split on spaces and holds none, so this split yields a
				// single part equal to data[9].
				String[] resultTypeParts = resultType.split(" ");
				String resultPlayer = resultParts[0];

				// Stays 0 when the winner matches none of the four names.
				int PlayerIndex = 0;

				if (resultPlayer.equals(playerName[0]))
					PlayerIndex = 0;
				else if (resultPlayer.equals(playerName[1]))
					PlayerIndex = 1;
				else if (resultPlayer.equals(playerName[2]))
					PlayerIndex = 2;
				else if (resultPlayer.equals(playerName[3]))
					PlayerIndex = 3;

				// Only Self_Drawn and Win lines add to these counts; any other type adds nothing
				// here.
				switch (resultTypeParts[0])
				{
					case "Self_Drawn":
					{
						Self_Drawn[PlayerIndex]++;
						break;
					}
					case "Win":
					{
						Win[PlayerIndex]++;

						// The chuck is credited to the player named after "_wins_", not to the
						// winner.
						String chucker = resultParts[1];
						if (chucker.equals(playerName[0]))
						{
							ToChuck[0]++;
						}
						else if (chucker.equals(playerName[1]))
						{
							ToChuck[1]++;
						}
						else if (chucker.equals(playerName[2]))
						{
							ToChuck[2]++;
						}
						else if (chucker.equals(playerName[3]))
						{
							ToChuck[3]++;
						}
						break;
					}
					default:
					{
						break;
					}
				}

				// Parse TimeOut from TO field (index 21)
				if (data.length > 21 && data[21].startsWith("TO:"))
				{
					// "TO:0/2/0/1" gives {0, 2, 0, 1}: the seat in data[3] gains 2 and the seat in
					// data[7] gains 1. Seats are matched by name because their order in a line can
					// differ from playerName.
					String[] toParts = data[21].substring(3).split("/");
					// Map seat to player index via the player columns 1/3/5/7
					String[] seatPlayers = { data[1], data[3], data[5], data[7] };
					// A TO field with any other number of parts is skipped.
					if (toParts.length == 4)
					{
						for (int si = 0; si < 4; si++)
						{
							int timeoutVal = Integer.parseInt(toParts[si]);
							if (timeoutVal != 0)
							{
								for (int pi = 0; pi < 4; pi++)
								{
									if (seatPlayers[si].equals(playerName[pi]))
									{
										TimeOut[pi] += timeoutVal;
										break;
									}
								}
							}
						}
					}
				}
            }
        } 
        catch (IOException e) 
        {
            Message.printError(ExceptionUtils.getStackTrace(e));
        }

		Message.printInfo("Player1: Self_Drawn: %d, Win: %d, ToChuck: %d, TimeOut: %d", Self_Drawn[0], Win[0], ToChuck[0], TimeOut[0]);
		Message.printInfo("Player2: Self_Drawn: %d, Win: %d, ToChuck: %d, TimeOut: %d", Self_Drawn[1], Win[1], ToChuck[1], TimeOut[1]);
		Message.printInfo("Player3: Self_Drawn: %d, Win: %d, ToChuck: %d, TimeOut: %d", Self_Drawn[2], Win[2], ToChuck[2], TimeOut[2]);
		Message.printInfo("Player4: Self_Drawn: %d, Win: %d, ToChuck: %d, TimeOut: %d", Self_Drawn[3], Win[3], ToChuck[3], TimeOut[3]);

		updateCategoryValue_ResultType(playerName[0], new Integer[] {Self_Drawn[0], Win[0], ToChuck[0], TimeOut[0]});
		updateCategoryValue_ResultType(playerName[1], new Integer[] {Self_Drawn[1], Win[1], ToChuck[1], TimeOut[1]});
		updateCategoryValue_ResultType(playerName[2], new Integer[] {Self_Drawn[2], Win[2], ToChuck[2], TimeOut[2]});
		updateCategoryValue_ResultType(playerName[3], new Integer[] {Self_Drawn[3], Win[3], ToChuck[3], TimeOut[3]});
	}

	@Override
	protected String[] getColumnNames()
	{
		// The order matches the row_record slots filled in readRecordFile.
		return new String[]{"Game", "Players", "Result", "Result Type", "Score", "Time", "TimeOut"};
	}

	@Override
	protected void setChartSeries()
	{
		// The "Draw" slice receives lines whose result begins with Draw, counted in setChartValue.
		addPieSeries(playerName[0]);
		addPieSeries(playerName[1]);
		addPieSeries(playerName[2]);
		addPieSeries(playerName[3]);
		addPieSeries("Draw");
        addCategorySeries(playerName[0]);
        addCategorySeries(playerName[1]);
        addCategorySeries(playerName[2]);
        addCategorySeries(playerName[3]);
	}

	@Override
	protected List<String[]> readRecordFile()
	{
		// The first pass turns each line into a Round; the second pass builds the table rows.
		List<Round> Records = new ArrayList<>();

		try (BufferedReader br = new BufferedReader(new FileReader(recordFileName))) 
        {
            String line;
            while ((line = br.readLine()) != null) 
            {
                String[] data = line.split(" ");
				Round round = new Round();
				// Turns "3_1" into "3-1". Columns 1 to 7, 10 to 16 and 17 to 20 are joined back
				// with single spaces.
				round.index = data[0].replace("_", "-");
				round.player = String.format("%s %s %s %s %s %s %s", data[1], data[2], data[3], data[4], data[5], data[6], data[7]);
				round.result = data[8];
				round.type = data[9];
				round.score = String.format("%s %s %s %s %s %s %s", data[10], data[11], data[12], data[13], data[14], data[15], data[16]);
				round.time = String.format("%s %s %s %s", data[17], data[18], data[19], data[20]);
				// The TO field is optional, so a line with only 21 columns shows an empty TimeOut
				// cell.
				round.timeout = data.length > 21 ? data[21].replace("TO:", "") : "";
				Records.add(round);
            }
        } 
        catch (IOException e) 
        {
            // On an IOException the lines read so far are still converted and returned, which may
            // be none, and playerName then stays null.
            Message.printError(ExceptionUtils.getStackTrace(e));
        }
		
		List<String[]> lists = new ArrayList<>();
		for (int i = 0; i<Records.size(); i++)
		{
			try
			{
				Round r = Records.get(i);
				String[] row_record = new String[7];
				row_record[0] = r.index;
				row_record[1] = r.player;
				row_record[2] = r.result;
				row_record[3] = r.type;
				row_record[4] = r.score;
				row_record[5] = r.time;
				row_record[6] = r.timeout;
				lists.add(row_record);

				// Only the first converted row sets the names. Its joined player text "A x B y C z
				// D" yields A, B, C and D from parts 0, 2, 4 and 6, which are columns 1, 3, 5 and
				// 7.
				if (playerName == null)
				{
					playerName = new String[4];
					String[] playerParts = r.player.split(" ");
					playerName[0] = playerParts[0];
					playerName[1] = playerParts[2];
					playerName[2] = playerParts[4];
					playerName[3] = playerParts[6];

					Message.printInfo("readRecordFile %s %s %s %s", playerName[0], playerName[1], playerName[2], playerName[3]);
				}
			} 
			catch (Exception e)
			{
				// Logs the failing row's fields and continues with the next row instead of
				// abandoning the table.
				Message.printInfo(
                        "%s %s %s %s %s %s%s"
                        , Records.get(i).index
                        , Records.get(i).player
						, Records.get(i).result
						, Records.get(i).type
						, Records.get(i).score
                        , Records.get(i).time
                        , System.getProperty("line.separator")
                );
			}
		}
		return lists;
	}

	@Override
	protected void setChartValue()
	{
		int[] playerWin = new int[4];
		int draw = 0;
		double[] playerScore = new double[4];

		try (BufferedReader br = new BufferedReader(new FileReader(recordFileName))) 
        {
            String line;
            while ((line = br.readLine()) != null) 
            {
                String[] data = line.split(" ");
				String result = data[8].replace("_wins_", " ").replace("_wins", "").replace("_chucker", "");
				// Counts a line for the first word of its result, so "A_wins_B_chucker" counts for
				// A. "Draw" is checked first and goes to the draw slice.
				String resultFirst = result.split(" ")[0];

                if (resultFirst.equals("Draw")) 
                {
                    draw++;
                } 
                else if (resultFirst.equals(playerName[0])) 
                {
                    playerWin[0]++;
                } 
                else if (resultFirst.equals(playerName[1])) 
                {
                    playerWin[1]++;
                } 
                else if (resultFirst.equals(playerName[2])) 
                {
                    playerWin[2]++;
                } 
                else if (resultFirst.equals(playerName[3])) 
                {
                    playerWin[3]++;
                }

				// Sums each player's score across lines wherever they sat: the name in column 1,
				// 3, 5 or 7 takes the score in column 10, 12, 14 or 16. For example, A in column 3
				// with "-1.5" in column 12 adds -1.5.
				for(int i=0; i<4; i++)
				{
					if(playerName[i].equals(data[1]))
					{
						playerScore[i] += new BigDecimal(data[10]).doubleValue();
					}
					else if(playerName[i].equals(data[3]))
					{
						playerScore[i] += new BigDecimal(data[12]).doubleValue();
					}
					else if(playerName[i].equals(data[5]))
					{
						playerScore[i] += new BigDecimal(data[14]).doubleValue();
					}
					else if(playerName[i].equals(data[7]))
					{
						playerScore[i] += new BigDecimal(data[16]).doubleValue();
					}
				}
            }
        } 
        catch (IOException e) 
        {
            Message.printError(ExceptionUtils.getStackTrace(e));
        }

		updatePieValue(playerName[0], playerWin[0]);
		updatePieValue(playerName[1], playerWin[1]);
		updatePieValue(playerName[2], playerWin[2]);
		updatePieValue(playerName[3], playerWin[3]);
		updatePieValue("Draw", draw);

		Message.printInfo("Player1Score: %.10f", playerScore[0]);
		Message.printInfo("Player2Score: %.10f", playerScore[1]);
		Message.printInfo("Player3Score: %.10f", playerScore[2]);
		Message.printInfo("Player4Score: %.10f", playerScore[3]);

		updateCategoryValue(playerName[0], playerScore[0]);
		updateCategoryValue(playerName[1], playerScore[1]);
		updateCategoryValue(playerName[2], playerScore[2]);
		updateCategoryValue(playerName[3], playerScore[3]);

		// resultTypePanel is null until this class's constructor assigns it, so an earlier call
		// skips the ResultType chart.
		if (resultTypePanel != null)
		{
			setChartValue_ResultType();
			resultTypePanel.revalidate();
			resultTypePanel.repaint();
		}
	}

}
