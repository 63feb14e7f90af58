/*
 * Keeps an in-memory record of one mahjong round and dumps it as a readable temporary debug file.
 * The constructor restores wall tiles, moves and timestamps from a serialized board string, and
 * addData appends each later move and its times. setPlayerName and setInitGame fill in the header.
 * writeTempFile renders all of it, plus stdout and stderr text, into a per-round file inside a
 * directory that setDir sets for every instance; setDir and setPlayerName must be called first,
 * and the timestamp methods can move the stored times onto another clock before writing.
 */
package mj;

import client.Message;
import client.ProcessRecord;
import client.SettingFile;
import client.Warning;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

class MJ_ProcessRecord extends ProcessRecord {
    private String fileName;
    /**
     * Static, so one directory is shared by every record, and setDir changes it for all of them.
     */
    private static String dir;

    private String[] playerName;
    private String[] board;
    private int timeLimit;
    private int onePlyTime;
    private int PlyShare;
    private String start_time;
    private String tableWind;
    private String roundWind;
    private int open;
    private int dealerCount;

    private ArrayList<String> moves = new ArrayList<>();
    private ArrayList<Long> times = new ArrayList<>();

    MJ_ProcessRecord(int round, String Board, SettingFile setting) {
        fileName = String.format("%d temp.txt", round);
        timeLimit = ((MJ_SettingFile) setting).timeLimit;
        onePlyTime = ((MJ_SettingFile) setting).onePlyTime;
        PlyShare = ((MJ_SettingFile) setting).plyShare;

        // Field 0 holds at least 65 space-separated wall tiles, field 1 a move count n, the next n
        // fields the moves, then a time count and the times; for "…,2,a,b,3,10,20,30" the moves
        // are a and b, the count 3 is read at index 4, and the times come from index 5 on.
        String[] temp = Board.split(",");
        String[] initHandTiles = temp[0].split(" ");
        board = new String[65];
        for (int i = 0; i < 65; i++) {
            board[i] = initHandTiles[i];
        }
        // add content to moves
        int step_size = Integer.parseInt(temp[1]);
        for (int i = 0; i < step_size; i++) {
            moves.add(temp[2 + i]);
        }
        // add content to times
        int time_size = Integer.parseInt(temp[1 + step_size + 1]);
        for (int i = 0; i < time_size; i++) {
            times.add(Long.parseLong(temp[2 + step_size + 1 + i]));
        }


        Date now = new Date();
        // K is the 0–11 hour and m the unpadded minute, with am/pm forced to lower case, so five
        // past three in the afternoon prints as "3:5pm".
        SimpleDateFormat format = new SimpleDateFormat("K:ma MMM d, y", Locale.ENGLISH);
        DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
        symbols.setAmPmStrings(new String[]{"am", "pm"});
        format.setDateFormatSymbols(symbols);
        start_time = format.format(now);
    }

    @Override
    public synchronized void deleteTempFile() {
        (new File(String.format("%s%s%s", dir, File.separator, fileName))).delete();
    }

    void setPlayerName(String[] playerName) {
        this.playerName = playerName;
    }

    /**
     * Only field 0, the move, is stored; the first call also records field 3 as a time before
     * field 4, so it adds two times where later calls add one.
     */
    void addData(String data, boolean isFirst) throws Warning {
        String[] move = data.split(",");

        moves.add(move[0]);

        if (isFirst) {
            times.add(Long.parseLong(move[3]));
            times.add(Long.parseLong(move[4]));
        } else {
            times.add(Long.parseLong(move[4]));
        }
    }

    void setInitGame(String tableWind, String roundWind, int open, int dealerCount) {
        this.tableWind = tableWind;
        this.roundWind = roundWind;
        this.open = open;
        this.dealerCount = dealerCount;
    }

    synchronized void writeTempFile(String stdout_stamp, String stderr_stamp, String stdout, String stderr) throws Warning {
        try {
            StringBuilder sb = new StringBuilder();
            // FileWriter truncates any earlier file, so each call rewrites the whole record.
            BufferedWriter BW = new BufferedWriter(new FileWriter(String.format("%s%s%s", dir, File.separator, fileName)));
            //---------------- Tile Header ----------------------
            sb.append("This is TEMPORARILY file. You can use it for DEBUG.");
            sb.append(System.getProperty("line.separator"));

            sb.append(String.format("* %s", start_time));
            sb.append(System.getProperty("line.separator"));

            sb.append("* ");
            for (int i = 0; i < playerName.length; i++) {
                if (i != 0)
                    sb.append(" vs ");
                sb.append(playerName[i]);
            }
            sb.append(System.getProperty("line.separator"));

            sb.append(String.format("* time %d %d %d", timeLimit, onePlyTime, PlyShare));
            sb.append(System.getProperty("line.separator"));

            sb.append(String.format("* WIND %s %s %d %d", tableWind, roundWind, open, dealerCount));
            sb.append(System.getProperty("line.separator"));

            sb.append(String.format("* Score %s %s %d %d", 0, 0, 0, 0));
            sb.append(System.getProperty("line.separator"));
            //---------- Add Board ----------------
            sb.append("* SQRWALL");
            for (int i = 0; i < 65; i++) {
                sb.append(String.format(" %s", board[i]));
            }
            sb.append(System.getProperty("line.separator"));
            //---------- Add Moves ----------------
            for (int i = 0; i < moves.size(); i++) {
                sb.append(String.format("* %d. %s", (i + 1), moves.get(i)));
                sb.append(System.getProperty("line.separator"));
            }

            // The comment line is written only when there is at least one move.
            if (moves.size() > 0) {
                sb.append("* Comment 0 0");
                sb.append(System.getProperty("line.separator"));
            }
            //-------------- Add Times ------------------
            for (int i = 0; i < times.size(); i++) {
                sb.append(String.format("%d. ", i));
                sb.append(times.get(i));
                sb.append(System.getProperty("line.separator"));
            }
            //-------------- Write To File ------------
            BW.write(sb.toString());
            BW.write(stdout_stamp);
            BW.write(System.getProperty("line.separator"));

            // stdout and stderr are written as given with no separator added, so the next stamp or
            // the "###" end marker follows on their last line unless they end in one.
            BW.write(stdout);
            BW.write(stderr_stamp);
            BW.write(System.getProperty("line.separator"));

            BW.write(stderr);
            BW.write("###");
            BW.write(System.getProperty("line.separator"));

            BW.flush();
            BW.close();
        } catch (IOException e) {
            Message.printError("ERROR: WRITE TEMP BOARD TXT");
            Message.printError(String.format("BOARDNAME: %s\n", fileName));
            e.printStackTrace();
            // Failures are printed to the error output and rethrown as a Warning of type
            // WRITE_FILE_ERROR.
            throw new Warning(Warning.Type.WRITE_FILE_ERROR, "WRITE TEMP BOARD TXT ERROR");
        }

    }

    void setDir(String dir) {
        MJ_ProcessRecord.dir = dir;
    }

    /**
     * Offsets every time so the last one would land on firstTime, then drops that last entry: for
     * [100, 150, 200] and firstTime 1000 the offset is 800 and the list becomes [900, 950]; an
     * empty list throws.
     */
    void modifyTimeStamp(long firstTime) {
        long diff_time = firstTime - times.get(times.size() - 1);
        times.remove(times.size() - 1);
        for (int i = 0; i < times.size(); i++) {
            times.set(i, times.get(i) + diff_time);
        }
    }

    void shiftTimeStamp(long lastTimeStamp) {
        long diff_time = lastTimeStamp - times.get(times.size() - 1);
        // Shifts only forward: for [10, 20] and lastTimeStamp 50 the list becomes [40, 50], while
        // a smaller lastTimeStamp leaves it unchanged.
        if (diff_time > 0) {
            for (int i = 0; i < times.size(); i++) {
                times.set(i, times.get(i) + diff_time);
            }
        }
    }

    boolean needShiftTimeStamp(long lastTimeStamp) {
        // lastTimeStamp is boxed to Long, so equals compares the values.
        return !times.get(times.size() - 1).equals(lastTimeStamp);
    }

}
