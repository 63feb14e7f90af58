/*
 * Base for connectors to a search program, holding the state that reader threads and protocol
 * methods share: output and error text, line-count stamps taken before requests, the finish flag
 * and the read delays. Stamps are added under each list's write lock and read through
 * getStdoutStamps and getStderrStamps under the read lock. The seat string and two lookup maps
 * turn seat, wind and move codes into protocol words, and writeInteractiveLog saves the subclass's
 * command log to the path given by setDir.
 */
package mj;

import client.Packet;
import client.SettingFile;
import client.Warning;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public abstract class SearchConnect {
    /**
     * Milliseconds the reader threads wait between polls or lines; STDIO raises a zero stdout
     * delay to STDOUT_READ_DELAY_INC.
     */
    protected long STDOUT_READ_DELAY = 1;
    protected long STDERR_READ_DELAY = 1;
    protected long STDOUT_READ_DELAY_INC = 50;
    /**
     * Line counts of connect_Info recorded as requests are made; access goes through stdout_lock
     * and stderr_lock respectively.
     */
    protected ArrayList<Integer> stdout_stamp = new ArrayList<Integer>();
    protected ArrayList<Integer> stderr_stamp = new ArrayList<Integer>();
    protected ReadWriteLock stdout_lock = new ReentrantReadWriteLock();
    protected ReadWriteLock stderr_lock = new ReentrantReadWriteLock();
    protected StringBuilder connect_Info = new StringBuilder();

    protected StringBuilder error_Info = new StringBuilder();
    /**
     * Set once the connector stops; the reader loops check it to exit.
     */
    protected boolean finish = false;

    protected static int stdThreadPriority = 7;
    protected static int errThreadPriority = 7;
    /**
     * Seat order; indexOf a seat letter gives 0–3, one less than the player ID.
     */
    protected String Position = "ESWN";
    protected Map<String, String> Wind = new HashMap<String, String>(){{
        put("E", "East");
        put("W", "West");
        put("S", "South");
        put("N", "North");
    }};
    /**
     * Move codes to protocol words; askMove sends "/ask " plus the word and checks the reply
     * against it.
     */
    protected Map<String, String> Action= new HashMap<String, String>(){{
        put("SM", "hu");
        put("H", "hu");
        put("E", "eat");
        put("P", "pong");
        put("HG", "gong");
        put("UG", "gong");
        put("G", "gong");
        put("D", "throw");
        put("M","mo");
    }};
    protected String interactiveLogPath;

    protected abstract Packet askMove(String action) throws Warning;
    protected abstract void sendMove(String step, int step_time, int total_spent_time, int time, boolean isLast) throws Warning;
    protected abstract void sendInitBoard(String InitBoard, String[] steps, Integer[] step_time, Integer[] total_spent_time, int[] player_times) throws Warning;
    protected abstract void sendGameInfo(SettingFile setting, int playerID, String tableWind, String roundWind, int open, int dealer, int dealerCount,
                                         int player1Score, int player2Score, int player3Score, int player4Score) throws Warning;
    protected abstract void gameStart(int playerNum) throws Warning;

    protected abstract void sendGameResult(String result) throws Warning;
    protected abstract void stopSearch(String result);
    protected abstract String getInteractiveLog();

    protected abstract void sendUpdateRoomPlayerInfo(String action, String info) throws Warning;

    String getConnectInfo(){
        return connect_Info.toString();
    }
    String getErrorInfo(){
        return error_Info.toString();
    }

    /**
     * Formats the stamps as "# 3 7 #", or "# #" when none are recorded.
     */
    protected String getStdoutStamps(){
        stdout_lock.readLock().lock();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("# ");
            for (int index : stdout_stamp) {
                sb.append(index).append(' ');
            }
            sb.append("#");
            return sb.toString();
        }finally {
            stdout_lock.readLock().unlock();
        }
    }
    protected String getStderrStamps(){
        stderr_lock.readLock().lock();
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("# ");
            for (int index : stderr_stamp) {
                sb.append(index).append(' ');
            }
            sb.append("#");
            return sb.toString();
        }finally {
            stderr_lock.readLock().unlock();
        }
    }

    protected void setDir(String path){
        interactiveLogPath = path;
    }

    /**
     * Does nothing without a path from setDir or with an empty log; otherwise replaces the file's
     * contents, creating it if needed, encoded with the platform default charset.
     */
    protected void writeInteractiveLog() throws IOException {
        if(interactiveLogPath == null)
            return ;
        String search_command = getInteractiveLog();
        if(!search_command.isEmpty())
            Files.write(Paths.get(interactiveLogPath),search_command.getBytes(), StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
    }
}
