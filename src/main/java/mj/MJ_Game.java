/*
 * Runs one client seat of a mahjong series. It turns each server packet, dispatched by action code
 * in analysisAction, into updates to the per-game state and forwards them to the active connection
 * (a search program over socket or stdio, or a human through a browser board) and to an optional
 * board viewer. Each game goes through InitialSetting, InitialBoard, GameStart, then repeated Move
 * and Ask, GameResult and GetBoardEndingRecord; GameFinish ends the series and resets the tallies.
 * The step lists are guarded by lock because Ask answers on its own thread and startBoard can
 * rebuild a board mid-game. Finished games are written under one record directory per series, as a
 * board file per game plus a running Game*.info tally.
 */
package mj;

import client.BoardWebSocketServer;
import client.Contest;
import client.Game;
import client.GetRoomList;
import client.Message;
import client.Packet;
import client.Pair;
import client.ProgramPath;
import client.Room;
import client.RoomList;
import client.Room_SettingFile;
import client.Server;
import client.Warning;

import java.awt.Dialog;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.exception.ExceptionUtils;

public class MJ_Game extends Game
{
    /**
     * The active connection. startSearch creates it from connectMode, and every Human-specific
     * call first checks for or is guarded by HUMAN mode.
     */
    SearchConnect connect = null;

    /**
     * Move number parsed from each Move packet; a value of 1 marks the first move, which the
     * record treats as the start of its timestamps.
     */
    private int         Turn;
    /**
     * Per-seat clocks in milliseconds as they stand when the board is loaded: timeLimit plus
     * onePlyTime seconds, minus time already used in preloaded steps. GameStart copies them into
     * Time.
     */
    private int[]       TakeTime;
    /**
     * Our 1-based seat in the InitialSetting player list. It is compared with asked seats, mover
     * seats and winner or chucker seats.
     */
    private int         PlayerNum;
    private String[]    playerName;
    private boolean[]   playerisHuman;
    private int[]       Time;
    /**
     * Per-seat count of moves made while the clock was below onePlyTime; reaching plyShare resets
     * the clock to onePlyTime and the count to 0.
     */
    private int[]       plyShareCount;
    /**
     * Milliseconds our last askMove took, read by the Move case for errorTime.
     */
    protected long      searchTime              = 0;

    /**
     * The six game fields below come from the InitialSetting packet, after the name and human-flag
     * pairs.
     */
    private String      tableWind;
    private String      roundWind;
    private int         open;
    private int         dealer;
    /**
     * GameResult raises it when the dealer wins or the game draws and sets it to 0 when another
     * seat wins; writeBoard puts it in the board file name.
     */
    private int         dealerCount; //連莊
    private int         seed;
    /**
     * Seat letters in seat order. indexOf on the first token of a step text gives the 0-based
     * seat, so a step starting with "W" maps to 2.
     */
    private String      position                = "ESWN";

    /**
     * Win, Draw and Lose are counted from our seat's point of view across the series and reset by
     * GameFinish.
     */
    private int         Win                     = 0;
    private int         Draw                    = 0;
    private int         Lose                    = 0;
    /**
     * Counts consecutive aborted games; any other result sets it back to 0, and a non-zero value
     * switches writeBoard to the abort file name.
     */
    private int         Abort                   = 0;

    /**
     * Win, Draw and Lose saved at GameFinish just before they are reset, so getFinishInfo can
     * still show the finished series.
     */
    private int[] LastResult;

    /**
     * Keyed by player name. A name gets zero entries in all four maps the first time
     * InitialSetting sees it, so the lookups in GameResult find a value. TotalScore is overwritten
     * with the server's totals; the other three are counters.
     */
    private Map<String, Integer>    TotalScore              = new HashMap<String, Integer>();
    private Map<String, Integer>    ResultType_Self_Drawn   = new HashMap<String, Integer>();
    private Map<String, Integer>    ResultType_Win          = new HashMap<String, Integer>();
    private Map<String, Integer>    ResultType_To_Chuck     = new HashMap<String, Integer>();

    /**
     * Record directory for the whole series; null means GameStart must build and check a new one.
     * GameFinish and a failed check set it back to null.
     */
    private String      BoardRecordDirName      = null;
    /**
     * Text built by GameResult, such as a winner or draw label plus the result type; it is sent to
     * the boards and used in the record file name.
     */
    private String      GameResult;
    /**
     * Whole data of the InitialBoard packet, given to the process record at GameStart.
     */
    private String      InitialBoard;
    /**
     * First field of the InitialBoard data; startBoard resends it when a board is rebuilt
     * mid-game.
     */
    private  String     Initboard = "";

    /**
     * True between GameStart and the first Move when the mid-board setting is YES, so that first
     * Move sets the record's timestamp base instead of shifting it.
     */
    private boolean     MidBoardFirstStep       = false;
    /**
     * Set by GameResult so the next InitialSetting clears debug text, restarts the board view and
     * starts a new search program.
     */
    private boolean     needToCleanDebugInfo    = false;
    Thread DOReadStepThread;
    /**
     * Shared stop flags for the draw-offer listeners. GameResult and closeGame clear them;
     * analysisAction also clears DOReadResponseRunning for every incoming packet.
     */
    BooleanHolder       DOReadStepRunning       = new BooleanHolder();
    private Thread              DOReadResponseThread;
    private BooleanHolder       DOReadResponseRunning   = new BooleanHolder();
    /**
     * The last move request for our seat. It is kept so startBoard can run it again for a human
     * after replacing the board.
     */
    private Runnable            AskMoveRunnable;
    /**
     * Seat of the most recent Ask, whether or not it was ours; startBoard compares it with
     * PlayerNum.
     */
    private int                 lastAskPlayer           = -1;

    /**
     * Output stamps taken from the connection at GameResult, before the search is stopped, and
     * written later by writeBoard.
     */
    private String stdout_stamp                 = null;
    private String stderr_stamp                 = null;
    /**
     * Steps, per-step times and cumulative times since the board was loaded. InitialBoard
     * recreates them and Move appends one entry to each, so all three stay the same length once
     * loading is done.
     */
    private ArrayList<String> steps;
    private ArrayList<Integer> step_time;
    private ArrayList<Integer> total_spent_time;
    /**
     * Milliseconds used by all players together since InitialBoard set it to 0.
     */
    private int spent_time;

    private String      Search_Name             = "";
    private String      Search_Version          = "";

    /**
     * Guards the step lists and the board and connection sends between the packet thread, the
     * move-request thread and startBoard.
     */
    private Lock lock = new ReentrantLock();

    /**
     * Used to turn the setting values, given in seconds, into milliseconds for the clocks.
     */
    private static final long SECTOMILLISEC = 1000;

    /**
     * Seat count that sizes the per-game arrays. Several calls below always read exactly four
     * names, so the packet layouts assume four seats.
     */
    int Players = 4;


    /**
     * All arguments go to Game; the per-game state above is filled later by the packets.
     */
    public MJ_Game(Server server, MJ_SettingFile setting, MJ_Room room, Room_SettingFile roomSetting, boolean isCLI, boolean isPlay, Integer specific_roomID) {
        super(server, setting, room, roomSetting, isCLI, isPlay, specific_roomID);
    }

    /**
     * Handles one server packet. The data is split on commas once into temp, and each case reads
     * temp by its own layout. The method runs on the thread that reads packets, so slow work such
     * as the search request is moved to another thread.
     */
    @Override
    protected void analysisAction(Packet p) throws Warning
    {
        String[] temp = p.getData().split(",");
        DOReadResponseRunning.setFalse();
        switch (p.getAction()) {
            // Code 11 is the room-update action that ProcessServerCommand requests. The player
            // info is field 1 of the whole packet text, and nothing is sent when that field is
            // missing.
            case 11:
                {
                    String[] updateCommand = p.toString().split(",");
                    if(updateCommand.length > 1)
                    {
                        // A human's board lives inside the Human connection; in other modes the
                        // separate board viewer, if one is open, gets the update.
                        if(((MJ_SettingFile) Setting).connectMode == MJ_SettingFile.CONNECTMODE.HUMAN)
                        {
                            lock.lock();
                            Message.printInfo("UpdateRoomPlayer: %s", updateCommand[1]);
                            ((Human)connect).sendUpdateRoomPlayerInfo("UpdateRoomPlayer", updateCommand[1]);
                            lock.unlock();
                        }
                        else if(board != null)
                        {
                            lock.lock();
                            Message.printInfo("UpdateRoomPlayer: %s", updateCommand[1]);
                            ((MJ_Board)board).sendUpdateRoomPlayerInfo("UpdateRoomPlayer", updateCommand[1]);
                            lock.unlock();
                        }
                    }
                    break;
                }
            // The data holds a name and a human flag ("1" means human) for each seat, then table
            // wind, round wind, open, dealer, dealer count and seed. With four seats the pairs
            // fill fields 0 to 7 and the seed is field 13.
            case MJ_Action.InitialSetting:
                {
                    isFinishAGame   = false;
                    if(!isCLI) ((MJ_Room)room).clearInteractiveLog();
                    // Set only after a finished game. It restarts the board view and, for program
                    // connections, starts a new search process, because GameResult stopped the old
                    // one.
                    if(needToCleanDebugInfo)
                    {
                        if(!isCLI) room.cleanDebugText();
                        if(((MJ_SettingFile) Setting).connectMode == MJ_SettingFile.CONNECTMODE.HUMAN)
                            ((Human)connect).restartBoard();
                        else if(board != null)
                            ((MJ_Board)board).restartBoard();
                        if (!(connect instanceof  Human))
                            startSearch();
                    }

                    /* Initialize Global Parameter */
                    playerName      = new String[Players];
                    // New arrays each game, so a changed player list never mixes with the previous
                    // game's values.
                    playerisHuman   = new boolean[Players];
                    Time            = new int[Players];
                    for(int i = 0; i < Players; ++i)
                    {
                        playerName[i]       = temp[i * 2];
                        playerisHuman[i]    = temp[1+i*2].equals("1");
                        if(!TotalScore.containsKey(playerName[i]))
                        {
                            TotalScore.put(playerName[i], 0);
                            ResultType_Self_Drawn.put(playerName[i], 0);
                            ResultType_Win.put(playerName[i], 0);
                            ResultType_To_Chuck.put(playerName[i], 0);
                        }
                        // The seat is 1-based: our account in field 4 gives i = 2 and PlayerNum 3.
                        // If no name matches, PlayerNum keeps its earlier value.
                        if(((MJ_SettingFile) Setting).account.equals(playerName[i]))
                            PlayerNum = i + 1;
                    }
                    tableWind       = temp[Players * 2];
                    roundWind       = temp[Players * 2 + 1];
                    open            = Integer.parseInt(temp[Players * 2 + 2]);
                    dealer          = Integer.parseInt(temp[Players * 2 + 3]);
                    dealerCount     = Integer.parseInt(temp[Players * 2 + 4]);
                    seed            = Integer.parseInt(temp[Players * 2 + 5]);

                    /* Show Game Information */
                    if(!isCLI)
                    {
                        ((MJ_Room)room).setRoomInfo(Setting, playerName, playerisHuman, seed);
                        ((MJ_Room)room).setRound(Rounds + 1, Setting.repeatTime);
                    }
                    // Running totals are sent with the game info so the boards can show the series
                    // score before the first move.
                    connect.sendGameInfo(Setting, PlayerNum, tableWind, roundWind, open, dealer, dealerCount, TotalScore.get(playerName[0]), TotalScore.get(playerName[1]), TotalScore.get(playerName[2]), TotalScore.get(playerName[3]));
                    if(board != null)
                    {
                        ((MJ_Board) board).sendGameInfo(tableWind, roundWind, open, dealer, dealerCount, TotalScore.get(playerName[0]), TotalScore.get(playerName[1]), TotalScore.get(playerName[2]), TotalScore.get(playerName[3]));
                        ((MJ_Board) board).sendPlayerName(playerName);
                    }
                    if(connect instanceof Human)
                    {
                        ((Human) connect).sendPlayerName(playerName);
                        ((Human) connect).setisFinish(new BooleanHolder(false));
                    }
                    connect.gameStart(PlayerNum);
                    // Acknowledges the setup; the server presumably waits for this before sending
                    // the board.
                    SendData(new Packet(MJ_Action.InitialSetting, "1"));
                    break;
                }
            // Data layout: field 0 is the board, field 1 the number n of preloaded steps, then n
            // steps, then the number m of timestamps and m timestamps. A fresh game has n = 0 and
            // skips the replay.
            case MJ_Action.InitialBoard:
                {
                    InitialBoard = p.getData();
                    Initboard = temp[0];
                    lock.lock();
                    // The lists are replaced under the lock because startBoard may be reading the
                    // old ones to rebuild a board.
                    this.steps = new ArrayList<>();
                    this.step_time = new ArrayList<>();
                    this.total_spent_time = new ArrayList<>();
                    lock.unlock();
                    TakeTime = new int[Players];
                    plyShareCount = new int[Players];
                    spent_time = 0;
                    for(int i = 0; i < Players; ++i)
                    {
                        // For example, a timeLimit of 300 and an onePlyTime of 10 give each seat
                        // 310000 ms.
                        TakeTime[i] = (int)(((MJ_SettingFile) Setting).timeLimit * SECTOMILLISEC);
                        plyShareCount[i] = 0;
                        if(((MJ_SettingFile) Setting).onePlyTime > 0)
                            TakeTime[i] += (((MJ_SettingFile) Setting).onePlyTime) * SECTOMILLISEC;
                    }
                    // The replay charges each gap between consecutive timestamps to the seat whose
                    // letter starts the matching step. With timestamps 1000 and 4000, the 3000 ms
                    // gap is charged to the seat of the first step.
                    int init_step_len = Integer.parseInt(temp[1]);
                    if(init_step_len != 0){
                        lock.lock();
                        for(int i = 0; i < init_step_len; ++i)
                            steps.add(temp[2 + i]);
                        int init_time_len = Integer.parseInt(temp[2 + init_step_len]);
                        Long pre_time = Long.parseLong(temp[3+init_step_len]), now_time;
                        for(int i = 1; i < init_time_len; ++i){
                            now_time = Long.parseLong(temp[3+init_step_len+i]);
                            int PlayerIndex = position.indexOf(temp[2+i-1].split(" ")[0]);
                            TakeTime[PlayerIndex] -= (int) (now_time - pre_time);
                            step_time.add((int) (now_time -pre_time));
                            // Each stored total is that seat's own used time, timeLimit in
                            // milliseconds minus its clock, not the all-player sum that Move
                            // keeps.
                            total_spent_time.add((int) (((MJ_SettingFile) Setting).timeLimit * SECTOMILLISEC) - TakeTime[PlayerIndex]);
                            pre_time = now_time;
                            // Same ply-share rule as in Move. With plyShare 3 and onePlyTime 10,
                            // the third move made below 10000 ms puts the clock back to 10000.
                            if(((MJ_SettingFile) Setting).plyShare > 0 && TakeTime[PlayerIndex] < ((MJ_SettingFile) Setting).onePlyTime * SECTOMILLISEC)
                            {
                                ++plyShareCount[PlayerIndex];
                                if(plyShareCount[PlayerIndex] >= ((MJ_SettingFile) Setting).plyShare)
                                {
                                    TakeTime[PlayerIndex] = (int) (((MJ_SettingFile) Setting).onePlyTime * SECTOMILLISEC);
                                    plyShareCount[PlayerIndex] = 0;
                                }
                            }
                        }
                        lock.unlock();
                    }

                    // The viewer gets the raw data with the times; the connection below also gets
                    // the step list.
                    if(board != null) {
                        lock.lock();
                        ((MJ_Board) board).sendInitBoard(p.getData(), step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]), TakeTime);
                        lock.unlock();
                    }
                    connect.sendInitBoard(p.getData(), steps.toArray(new String[0]), step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]), TakeTime);
                    // Acknowledges that the board was loaded.
                    SendData( new Packet(MJ_Action.InitialBoard, "1"));
                    break;
                }
            case MJ_Action.GameStart:
                {
                    // A new process record per game, numbered Rounds + 1, so round numbers in the
                    // record start at 1.
                    processRecord = new MJ_ProcessRecord(Rounds + 1, InitialBoard, Setting);
                    MidBoardFirstStep = ((MJ_SettingFile) Setting).midBoard == MJ_SettingFile.MIDBOARD.YES;
                    //Initial Record Directory
                    if(BoardRecordDirName == null)
                    {
                        DateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                        Date date = new Date();

                        File directory_board = new File(String.format("%s%sBoard", ProgramPath.getProgramPath(), File.separator));
                        if(!directory_board.exists()) directory_board.mkdir();
                        File directory_mj = new File(String.format("%s%s%s", directory_board.getAbsolutePath(), File.separator, GameInfo.getGameName()));
                        if(!directory_mj.exists()) directory_mj.mkdir();

                        String tempplayerName = "";
                        for(int i = 0; i < playerName.length; ++i){
                            if(i!=0)
                                tempplayerName = tempplayerName + "_vs_";

                            tempplayerName = tempplayerName + playerName[i];
                        }
                        // The layout is <program>/Board/<game name>/<names joined by
                        // _vs_>_<yyyy_MM_dd_HH_mm_ss>. It is made once per series and reused until
                        // GameFinish clears it.
                        BoardRecordDirName = String.format("%s%sBoard%s%s%s%s_%s", ProgramPath.getProgramPath(), File.separator, File.separator, GameInfo.getGameName(), File.separator, tempplayerName, dateFormat.format(date));
                        File BoardRecordDir = new File(BoardRecordDirName);
                        boolean inRecordDir;
                        try {
                            // Player names go into the directory name, so the canonical path must
                            // sit directly in the game's Board folder. A name with a path
                            // separator or ".." fails this and the game stops with a Warning.
                            inRecordDir = isDirectChild(directory_mj, BoardRecordDir);
                        } catch (IOException e) {
                            inRecordDir = false;
                        }
                        if(!inRecordDir)
                        {
                            // Cleared so the next GameStart tries again instead of using a
                            // rejected path.
                            BoardRecordDirName = null;
                            throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, "INVALID BOARD RECORD DIRECTORY");
                        }
                        if(!BoardRecordDir.exists()) BoardRecordDir.mkdir();

                        ((MJ_ProcessRecord)processRecord).setDir(BoardRecordDirName);
                        // The connection's command log goes to "<round> temp.command" in the
                        // record directory; this is set only when the directory is made.
                        connect.setDir(String.format("%s%s%d temp.command", BoardRecordDirName, File.separator, Rounds + 1));
                    }

                    ((MJ_ProcessRecord)processRecord).setPlayerName(playerName);
                    ((MJ_ProcessRecord)processRecord).setInitGame(tableWind, roundWind, open, dealerCount);
                    ((MJ_ProcessRecord)processRecord).writeTempFile(connect.getStdoutStamps(), connect.getStderrStamps(), connect.getConnectInfo(), connect.getErrorInfo());

                    /* Show the initial time */
                    if(!isCLI)
                    {
                        if(((MJ_SettingFile) Setting).connectMode == MJ_SettingFile.CONNECTMODE.HUMAN)
                        {
                            ((MJ_Room)room).changeTitle("Human");
                        }
                        else
                        {
                            ((MJ_Room)room).changeTitle(((MJ_SettingFile) Setting).searchPath);
                        }
                    }
                    for(int i = 0; i < Players; ++i)
                    {
                        // Time is the running clock that Move lowers; TakeTime keeps the clocks
                        // as set when the board was loaded.
                        Time[i] = TakeTime[i];
                    }
                    if(!isCLI) ((MJ_Room)room).setGameInfo(Time, 0, Win, Draw, Lose);
                    break;
                }
            // Data layout: field 0 is the step text, field 1 the move number, fields 3 and 4 the
            // previous and current server timestamps, and field 5 is 1 on the last move of the
            // game.
            case MJ_Action.Move:
                {
                    Turn            = Integer.parseInt(temp[1]);
                    // 1-based seat of the mover, found from the seat letter at the start of the
                    // step text.
                    int nowPlayer   = position.indexOf(temp[0].split(" ")[0]) + 1;
                    long lastTimeStamp   = Long.parseLong(temp[3]);
                    long thisTimeStamp   = Long.parseLong(temp[4]);
                    int step_spent_time = (int)(thisTimeStamp - lastTimeStamp);
                    boolean isLast = Integer.parseInt(temp[5]) == 1;

                    lock.lock();
                    // When the step text has a '+', the stored step ends two characters before the
                    // first '+'; the full text still goes to the viewer and the record.
                    steps.add(temp[0].contains("+") ? temp[0].substring(0, temp[0].indexOf('+') - 2) : temp[0]);
                    step_time.add(step_spent_time);
                    spent_time += step_spent_time;
                    total_spent_time.add(spent_time);
                    Time[nowPlayer - 1] -= step_spent_time;
                    // Ply share: once plyShare is set, each move made with less than onePlyTime
                    // left counts, and reaching plyShare counted moves gives the clock back
                    // onePlyTime.
                    if(((MJ_SettingFile) Setting).plyShare > 0 && Time[nowPlayer - 1] < ((MJ_SettingFile) Setting).onePlyTime * SECTOMILLISEC)
                    {
                        ++plyShareCount[nowPlayer - 1];
                        if(plyShareCount[nowPlayer - 1] >= ((MJ_SettingFile) Setting).plyShare)
                        {
                            Time[nowPlayer - 1] = (int) (((MJ_SettingFile) Setting).onePlyTime * SECTOMILLISEC);
                            plyShareCount[nowPlayer - 1] = 0;
                        }
                    }

                    // For our own moves this is half of the server-measured gap minus the local
                    // search time of our last request. A gap of 1500 ms and a search of 1100 ms
                    // give 200; other seats' moves give 0.
                    int errorTime = nowPlayer == PlayerNum ? (int)(thisTimeStamp - lastTimeStamp - searchTime) / 2 : 0;
                    if(!isCLI) ((MJ_Room)room).setGameInfo(Time, errorTime, Win, Draw, Lose);
                    // Clears the turn marker until the next Ask names a seat; on the last move it
                    // is left as it is.
                    if(!isLast && !isCLI) ((MJ_Room)room).setWhichTurn(0);
                    lock.unlock();
                    if(board != null) {
                        lock.lock();
                        Message.printInfo("PlayerNum: %d", PlayerNum);
                        ((MJ_Board) board).sendMove(temp[0], step_time.get(step_time.size() - 1), total_spent_time.get(total_spent_time.size() - 1), Time[nowPlayer - 1]);
                        lock.unlock();
                    }
                    // The record's timestamps are relative to a base: the first move of a
                    // mid-board game sets it, and later moves shift it only when the record says
                    // the new timestamp needs it.
                    if(MidBoardFirstStep)
                    {
                        ((MJ_ProcessRecord)processRecord).modifyTimeStamp(lastTimeStamp);
                    }
                    else if(Turn != 1 && ((MJ_ProcessRecord)processRecord).needShiftTimeStamp(lastTimeStamp))
                    {
                        ((MJ_ProcessRecord)processRecord).shiftTimeStamp(lastTimeStamp);
                    }
                    ((MJ_ProcessRecord)processRecord).addData(p.getData(), Turn == 1 || MidBoardFirstStep);
                    ((MJ_ProcessRecord)processRecord).writeTempFile(connect.getStdoutStamps(), connect.getStderrStamps(), connect.getConnectInfo(), connect.getErrorInfo());
                    // Only the first Move after GameStart may be treated as the mid-board start.
                    MidBoardFirstStep = false;

                    for(int i = 0; i < Players; ++i)
                        Message.printInfo("Player%d: %d\n", i + 1, Time[i]);

                    lock.lock();
                    // Program connections get the same shortened step that is stored in steps; a
                    // human connection gets the full text.
                    connect.sendMove(temp[0].contains("+") && !(connect instanceof Human) ? temp[0].substring(0, temp[0].indexOf('+') - 2) : temp[0]
                                    , step_time.get(step_time.size() - 1)
                                    , total_spent_time.get(total_spent_time.size() - 1)
                                    , Time[nowPlayer - 1]
                                    , isLast);
                    lock.unlock();
                    break;
                }
            // Data layout: field 0 is the requested action, field 1 the seat being asked, and
            // field 2 the step count that the reply must echo.
            case MJ_Action.Ask:
                {
                    int askPlayer = Integer.parseInt(temp[1]);
                    lastAskPlayer = askPlayer;
                    Message.printInfo("Waiting for Player %d", askPlayer);
                    if(!isCLI) ((MJ_Room)room).setWhichTurn(askPlayer);

                    // Other seats' requests only update the turn display; only our seat sends a
                    // reply.
                    if(askPlayer == PlayerNum)
                    {
                        // Taken before the thread starts, so searchTime includes the thread start
                        // and the whole askMove wait.
                        long startSearchTime = System.currentTimeMillis();
                        // Kept in a field so startBoard can run the same request again for a human
                        // after a board rebuild.
                        AskMoveRunnable = new Runnable()
                        {
                            @Override
                            public void run() {
                                try{
                                    String action   = temp[0];
                                    String arg      = "";
                                    // Blocks until the connection answers. A null answer ends the
                                    // request without sending anything.
                                    Packet move     = connect.askMove(action);
                                    if (move == null)
                                        return;

                                    int stepCount   = Integer.parseInt(temp[2]);
                                    searchTime      = System.currentTimeMillis() - startSearchTime;
                                    // An Ask reply carries a command. "/gong <type> <tiles>" takes
                                    // everything from the ninth character as the argument and maps
                                    // type 0 to HG and type 1 to UG; any other type keeps the
                                    // requested action. For "/gong 1 X" the argument is "X" and
                                    // the action UG.
                                    if (move.getAction() == MJ_Action.Ask)
                                    {
                                        String moveAction   = move.getData().split(" ")[0];
                                        if(moveAction.equals("/gong"))
                                        {
                                            arg             = move.getData().substring(8);
                                            String gongType = move.getData().split(" ")[1];
                                            if(gongType.equals("0")) // Horizontal gong
                                                action = "HG";
                                            else if(gongType.equals("1")) // upgong
                                                action = "UG";
                                        }
                                        else if(moveAction.equals("/hu"))
                                        {
                                            arg = "";
                                        }
                                        else if(moveAction.equals("/pass") || moveAction.equals(""))
                                        {
                                            // An empty command counts as a pass.
                                            arg = "PASS";
                                        }
                                        else arg = move.getData().substring(move.getData().indexOf(' ') + 1);
                                    }
                                    // The reply data is "action,arg,stepCount"; for example, a
                                    // pass at step 12 gives "<action>,PASS,12". Non-Ask replies get
                                    // an empty arg unless it is a gong.
                                    move.setData(String.format("%s,%s,%d", action, arg, stepCount));
                                    SendData(move);

                                    // After a human sends a DrawOffer, a separate thread waits for
                                    // the draw-offer step. DOReadStepRunning is checked again
                                    // before sending, so a reply that arrives after GameResult or
                                    // closeGame cleared it is dropped.
                                    if (connect instanceof Human && move.getAction() == MJ_Action.DrawOffer)
                                    {
                                        DOReadStepRunning.setTrue();
                                        DOReadStepThread = new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try
                                                {
                                                    Packet p = ((Human)connect).listenDrawOfferStep(DOReadStepRunning);
                                                    if(p != null && DOReadStepRunning.getValue())
                                                        SendData(p);
                                                }
                                                catch(Warning e)
                                                {
                                                    Message.printError(ExceptionUtils.getStackTrace(e));
                                                    if(!isFinishAGame) ErrorOccur(e);
                                                }
                                            }
                                        });
                                        DOReadStepThread.start();
                                    }
                                }
                                catch(Warning w)
                                {
                                    Message.printError(w.toString());
                                    if(!isFinishAGame) ErrorOccur(w);
                                }
                            }
                        };
                        // Runs on its own thread so the packet loop keeps reading, for example
                        // GameResult or Abort packets, while the player thinks.
                        new Thread(AskMoveRunnable).start();
                    }
                    break;
                }
            // Data layout: field 0 is the round count, field 1 the result type, then type-specific
            // fields; the last four fields are the seats' total scores in seat order.
            case MJ_Action.GameResult:
                {
                    // Tells the next InitialSetting to reset the view and, for program
                    // connections, start a new search.
                    needToCleanDebugInfo = true;
                    if(!isCLI) ((MJ_Room)room).stopTimer();
                    Message.printInfo("Close Search.exe");

                    isFinishAGame   = true;
                    // Taken now because the search is stopped next, while writeBoard only runs
                    // when GetBoardEndingRecord arrives.
                    stdout_stamp    = connect.getStdoutStamps();
                    stderr_stamp    = connect.getStderrStamps();
                    if(!(connect instanceof Human))
                    {
                        // The result data goes to the program, which is then stopped;
                        // InitialSetting starts the next one.
                        connect.stopSearch(p.getData());
                        System.gc();
                    }
                    else
                    {
                        DOReadStepRunning.setFalse();
                        DOReadResponseRunning.setFalse();
                        ((Human) connect).setisFinish(new BooleanHolder(true));
                        ((Human) connect).recordResult(p.getData());
                    }

                    /* Show Result */
                    int base_idx = temp.length - 4;
                    for(int i=0;i<playerName.length;++i)
                        TotalScore.replace(playerName[i], Integer.parseInt(temp[base_idx + i]));

                    Rounds = Integer.parseInt(temp[0]);
                    String ScoreData = "";
                    switch(temp[1])
                    {
                        // A draw, by rule or by agreement, keeps the dealer and extends the
                        // streak.
                        case "Draw":
                        case "DrawOffer":
                            {
                                dealerCount++;
                                GameResult = String.format("Draw %s", temp[1]);
                                Draw++;
                                break;
                            }
                        // Field 2 is the 1-based seat that wins and field 3 its score data. A
                        // broken socket or a resignation is recorded the same way as a self-drawn
                        // win for that seat.
                        case "Self_Drawn":
                        case "SocketBroken":
                        case "Resign":
                            {
                                if(Integer.parseInt(temp[2]) == dealer) dealerCount++;
                                else dealerCount = 0;

                                GameResult = String.format("%s_wins %s", playerName[Integer.parseInt(temp[2]) - 1], temp[1]);
                                ScoreData  = String.format(",%s", temp[3]);

                                if(Integer.parseInt(temp[2]) == PlayerNum)
                                {
                                    Win++;
                                }
                                else
                                {
                                    Lose++;
                                }
                                ResultType_Self_Drawn.replace(playerName[Integer.parseInt(temp[2]) - 1], ResultType_Self_Drawn.get(playerName[Integer.parseInt(temp[2])-1]) + 1);
                                break;
                            }
                        // Field 2 is the chucker, field 3 the winner and field 4 the score data.
                        // If we are neither, the game counts as a draw for us.
                        case "Win":
                            {
                                if(Integer.parseInt(temp[3]) == dealer) dealerCount++;
                                else dealerCount = 0;

                                GameResult = String.format("%s_wins_%s_chucker %s", playerName[Integer.parseInt(temp[3]) - 1], playerName[Integer.parseInt(temp[2]) - 1], temp[1]);
                                ScoreData  = String.format(",%s", temp[4]);

                                if(Integer.parseInt(temp[3]) == PlayerNum)
                                {
                                    Win++;
                                }
                                else if(Integer.parseInt(temp[2]) == PlayerNum)
                                {
                                    Lose++;
                                }
                                else Draw++;
                                ResultType_Win.replace(playerName[Integer.parseInt(temp[3]) - 1], ResultType_Win.get(playerName[Integer.parseInt(temp[3]) - 1]) + 1);
                                ResultType_To_Chuck.replace(playerName[Integer.parseInt(temp[2]) - 1], ResultType_To_Chuck.get(playerName[Integer.parseInt(temp[2]) - 1]) + 1);
                                break;
                            }
                        // An abort leaves the dealer streak and all per-player counters unchanged.
                        case "Abort":
                            {
                                GameResult = String.format("Abort %s", temp[1]);
                                Abort++;
                                break;
                            }
                        // The winning seat is read from the last field and field 2 gives the
                        // detail shown in brackets; the dealer streak and per-player counters are
                        // not changed.
                        case "IllegalAction":
                            {
                                GameResult = String.format("%s_wins %s(%s)", playerName[Integer.parseInt(temp[temp.length - 1]) - 1], temp[1], temp[2]);
                                if(Integer.parseInt(temp[temp.length - 1]) == PlayerNum)
                                {
                                    Win++;
                                }
                                else Lose++;
                                break;
                            }
                    }


                    // Two aborts in a row give Abort 2, and a following win sets it back to 0.
                    if(!temp[1].equals("Abort")) Abort = 0;

                    if(!isCLI) ((MJ_Room)room).setGameResult(Win, Draw, Lose);
                    // Appends, for each seat, its total score, self-drawn count, win count and
                    // chuck count, in the form ",total selfDrawn win chuck".
                    String playerData = "";
                    for(int i = 0; i < Players; ++i)
                        playerData = playerData + String.format(",%d %d %d %d", TotalScore.get(playerName[i]), ResultType_Self_Drawn.get(playerName[i]), ResultType_Win.get(playerName[i]), ResultType_To_Chuck.get(playerName[i]));

                    if(((MJ_SettingFile) Setting).connectMode == MJ_SettingFile.CONNECTMODE.HUMAN)
                        ((Human)connect).sendGameResult(GameResult + playerData + ScoreData);
                    else if(board != null) ((MJ_Board) board).sendResult(GameResult + playerData + ScoreData);

                    break;
                }
            // The data is the finished board text. writeBoard skips an empty one, and the
            // temporary record is deleted only when a board was received, so a game with no board
            // text keeps its temporary file.
            case MJ_Action.GetBoardEndingRecord:
                {
                    showCountDownDialog();
                    writeBoard(GameResult, p.getData(), stdout_stamp, stderr_stamp, connect.getConnectInfo(), connect.getErrorInfo());
                    if(p.getData().length() > 0)
                        processRecord.deleteTempFile();
                    waitTimer();
                    Message.printInfo("Restart Game");
                    // Acknowledges the record so the server can start the next game.
                    SendData( new Packet(MJ_Action.GetBoardEndingRecord, "1") );
                    break;
                }
            case MJ_Action.GameFinish:
                {
                    // End of the series: clearing the directory name makes the next series create
                    // a new record directory.
                    isFinishRounds  = true;
                    this.BoardRecordDirName = null;

                    /* Show Result */
                    LastResult = new int[]{Win, Draw, Lose};
                    Win = 0;
                    Draw = 0;
                    Lose = 0;
                    Abort = 0;
                    Rounds = 0;

                    // When debug text should be cleared now, the flag is cleared so the next
                    // InitialSetting does not clear it again. This also skips that branch's
                    // startSearch call.
                    if(roomSetting.cleanLastDebug == Room_SettingFile.CleanLastDebug.YES)
                    {
                        needToCleanDebugInfo = false;
                        if(!isCLI) room.cleanDebugText();
                        if(((MJ_SettingFile) Setting).connectMode == MJ_SettingFile.CONNECTMODE.HUMAN)
                            ((Human) connect).restartBoard();
                        else if(board != null)
                            ((MJ_Board) board).restartBoard();
                    }
                    break;
                }
            // Draw offers are handled by the draw-offer listener thread started after a human's
            // reply, so this packet needs no action here.
            case MJ_Action.DrawOffer:
                break;
            // Human mode only: the data is 1 when the abort was agreed. The result is shown to the
            // human, and the next command is then asked for and sent.
            case MJ_Action.Abort:
                if (connect instanceof Human)
                {
                    int agree = Integer.parseInt(p.getData());
                    if (agree == 1 && !isCLI)
                        ((MJ_Room)room).stopTimer();
                    ((Human)connect).sendCommandResult("abort", agree);
                    SendData(((Human)connect).askUndo());
                }
                break;
            // After a refused undo (data 0) the human is asked again; after an agreed one the
            // server's next packets continue the game.
            case MJ_Action.Undo:
                if (connect instanceof Human)
                {
                    int agree = Integer.parseInt(p.getData());
                    ((Human)connect).sendCommandResult("undo", agree);
                    if(agree == 0)
                        SendData(((Human)connect).askUndo());
                }
                break;
            // Unknown action codes are only logged, so the packet loop keeps running.
            default:
                Message.printError("#ERROR: ANALYSIS ACTION");
                Message.printError("#%s", p.toString());
                Message.printError("#%s Action num: %d", p.toString(), p.getAction());
        }
    }




    /**
     * Opens the connection for the configured mode. Socket and stdio modes start the search
     * program at the path made absolute from searchPath, with Setting.arg; human mode builds a
     * Human with the room's board settings instead.
     */
    @Override
    protected void startSearch() throws Warning {
        Message.printInfo(">> start calling Search EXE");
        Message.printInfo(Setting.searchPath);
        String AI_Path = ProgramPath.changePathToAbsolute(Setting.searchPath);
        Message.printInfo(">> Search EXE Path: %s", AI_Path);
        Message.printCLI("Path: %s", AI_Path);
        // Picks the connection by mode; the previous one was stopped in GameResult before
        // InitialSetting calls this again.
        switch(((MJ_SettingFile)Setting).connectMode)
        {
            case SOCKET:
                connect = new SOCKET(AI_Path, Setting.arg, (MJ_Room)room);
                break;
            case STDIO:
                connect = new STDIO(AI_Path, Setting.arg, (MJ_Room)room);
                break;
            case HUMAN:
                connect = new Human(roomSetting.boardOpenType, Setting.startMode, roomSetting.boardDisconnectAutoRestart, (MJ_Room) room, this, ((MJ_SettingFile)Setting).localServer, isCLI, isPlay, roomSetting.finishGameCloseHTML == Room_SettingFile.FinishGameCloseHTML.YES);
                break;
        }
        Message.printInfo(">> finish opening Search EXE");

    }

    /**
     * With isMid false, at game start, opens a board viewer unless boards are closed or the mode
     * is human, whose board belongs to the Human connection. With isMid true, in GUI mode,
     * replaces the current board with a new one and replays the game state into it. A
     * non-automatic rebuild always opens as a browser board.
     */
    @Override
    protected void startBoard(boolean isMid, boolean auto) throws Warning {
        MJ_SettingFile s = (MJ_SettingFile) this.Setting;
        if(!isMid) // Game Start function
        {
            if(roomSetting.boardOpenType != Room_SettingFile.BoardOpenType.CLOSE && s.connectMode != MJ_SettingFile.CONNECTMODE.HUMAN)
            {
                board           = new MJ_Board(roomSetting.boardOpenType, Setting.startMode, roomSetting.boardDisconnectAutoRestart, (MJ_Room)room, this, isCLI, isPlay, roomSetting.finishGameCloseHTML == Room_SettingFile.FinishGameCloseHTML.YES);
                board.start_and_wait_Connect();
            }
            else
            {
                board           = null;
            }
        }
        else if (isMid && !isCLI)
        {
            if(board != null)
                board.stopWebServer();
            if(((MJ_SettingFile) Setting).connectMode == MJ_SettingFile.CONNECTMODE.HUMAN && connect instanceof Human)
                ((Human) connect).stopCurrentBoard();
            /* Create Board */
            Room_SettingFile.BoardOpenType type;
            if(auto) type = roomSetting.boardOpenType;
            else type = Room_SettingFile.BoardOpenType.BROWSER;
            BoardWebSocketServer board_tmp = new MJ_Board(type, Setting.startMode, roomSetting.boardDisconnectAutoRestart, (MJ_Room)room, this, isCLI, isPlay, roomSetting.finishGameCloseHTML == Room_SettingFile.FinishGameCloseHTML.YES);
            board_tmp.start_and_wait_Connect();
            if(isMid)
            {
                // The lock is held for the whole replay so a Move cannot add steps between the
                // initial board and the live moves.
                lock.lock();
                ((MJ_Board)board_tmp).restartBoard();
                ((MJ_Board)board_tmp).sendGameInfo(tableWind, roundWind, open, dealer, dealerCount, TotalScore.get(playerName[0]), TotalScore.get(playerName[1]), TotalScore.get(playerName[2]), TotalScore.get(playerName[3]));
                if(PlayerNum != -1) ((MJ_Board) board_tmp).sendPlayerName(playerName);
                if(steps != null && step_time != null && total_spent_time != null)
                    ((MJ_Board)board_tmp).sendInitBoard(this.Initboard, steps.toArray(new String[0]), step_time.toArray(new Integer[0]), total_spent_time.toArray(new Integer[0]), TakeTime);
                if(isFinishAGame)   ((MJ_Board)board_tmp).sendResult(GameResult);
                if(((MJ_SettingFile) Setting).connectMode != MJ_SettingFile.CONNECTMODE.HUMAN)
                {
                    board = board_tmp;
                }
                else
                {
                    // In human mode the new board is given to the Human connection and the viewer
                    // field stays empty.
                    board = null;
                    ((Human)connect).resetBoard((MJ_Board) board_tmp);
                }
                // If a human was being asked to move when the board was replaced, the request is
                // run again so the new board shows the prompt.
                if(!isFinishAGame && ((MJ_SettingFile) Setting).connectMode == MJ_SettingFile.CONNECTMODE.HUMAN && lastAskPlayer == PlayerNum && AskMoveRunnable != null)
                {
                    new Thread(AskMoveRunnable).start();
                }
                lock.unlock();}
        }
    }

    /**
     * Builds the room-creation string in the field order of the comment inside. Enums become
     * numbers: mid-board NO, CUSTOM and YES give 0, 1 and 2; seat RANDOM, EAST, SOUTH and WEST
     * give 0 to 3, and any other seat gives 4; KIND is 1 for human and 0 for a program.
     */
    @Override
    protected String genOpenRoomInfo() {
// Connect Command
// Mode, Name, KIND, MID, Repeat Time, Time Limit, 1Ply Time, PlyShare, Continue Dealer, FairMode, BotMode, WallUpdateRate, WallSeed, SetScore, Players, Seat
        String roomParam = String.format("%s,%s,%d,%d,%d,%d,%d,%d,%d,%d,%d,%d,%s,%s,%s,%d"
                , Setting.gametype
                , Setting.account
                , ((MJ_SettingFile)Setting).connectMode == MJ_SettingFile.CONNECTMODE.HUMAN ? 1 : 0
                , ((MJ_SettingFile)Setting).midBoard == MJ_SettingFile.MIDBOARD.NO ? 0 : ((((MJ_SettingFile)Setting).midBoard == MJ_SettingFile.MIDBOARD.CUSTOM) ? 1 : 2)
                , Setting.repeatTime
                , ((MJ_SettingFile)Setting).timeLimit
                , ((MJ_SettingFile)Setting).onePlyTime
                , ((MJ_SettingFile)Setting).plyShare
                , ((MJ_SettingFile)Setting).continueDealer == MJ_SettingFile.CONTINUEDEALER.NO ? 0 : 1
                , ((MJ_SettingFile)Setting).fairMode == MJ_SettingFile.FAIRMODE.NO ? 0 : 1
                , ((MJ_SettingFile)Setting).botMode == MJ_SettingFile.BOTMODE.END ? 0 : 1
                , ((MJ_SettingFile)Setting).wallUpdateRate == MJ_SettingFile.WALLUPDATERATE.GAME ? 0 : ((((MJ_SettingFile)Setting).wallUpdateRate == MJ_SettingFile.WALLUPDATERATE.CIRCLE) ? 1 : 2)
                , ((MJ_SettingFile)Setting).wallSeed
                , ((MJ_SettingFile)Setting).setScore
                , ((MJ_SettingFile)Setting).Players
                , ((MJ_SettingFile)Setting).seat == MJ_SettingFile.SEAT.RANDOM ? 0 : ((((MJ_SettingFile)Setting).seat == MJ_SettingFile.SEAT.EAST) ? 1 : ((((MJ_SettingFile)Setting).seat == MJ_SettingFile.SEAT.SOUTH) ? 2 : ((((MJ_SettingFile)Setting).seat == MJ_SettingFile.SEAT.WEST) ? 3 : 4)))
        );
        return roomParam;
    }


    /**
     * Writes one finished game: a UTF-8 file holding a byte-order mark, the board, the two stamps
     * with the connection's output and error text, and a closing "###". It then appends a summary
     * line to the series' Game*.info file and, if there is one, saves the search command log next
     * to the board file.
     */
    private void writeBoard(String  result
                            , String board
                            , String stdout_stamp
                            , String stderr_stamp
                            , String stdout
                            , String stderr) throws Warning
    {
        // With empty board text nothing is written, not even the info line.
        if(board.length() <= 0) return;
        // Converting the newlines first makes the line split below use the same separator.
        board = board.replace("\n", System.getProperty("line.separator"));
        String AllRecord = "\uFEFF";
        try {
            /* Board + Stdout_stamp + ConnectInfo + Stderr_stamp + ErrorInfo */
            AllRecord += board + System.getProperty("line.separator")
                        + stdout_stamp + System.getProperty("line.separator")
                        + stdout + System.getProperty("line.separator")
                        + stderr_stamp + System.getProperty("line.separator")
                        + stderr + System.getProperty("line.separator")
                        + "###" + System.getProperty("line.separator");
            String   boardFilePath_Name = null;
            String   info = null;

            // Count TimeOut per seat (E/S/W/N)
            String[] boardLines        = board.split(System.getProperty("line.separator"));
            // The summary needs at least five board lines: fields 2 to 5 of the fifth line, plus
            // the first two lines with their first two characters removed.
            String[] boardLine4Parts   = boardLines[4].split(" ");
            int[]    timeoutCount      = new int[4]; // E=0,S=1,W=2,N=3
            String[] seatNames         = {"E","S","W","N"};
            // A "(TimeOut)" line counts for the seat named by its third token, and again for the
            // seat named first after a '['. Letters other than E, S, W and N are not counted.
            for(String bl : boardLines) {
                if(bl.contains("(TimeOut)")) {
                    String[] parts = bl.split(" ");
                    if(parts.length >= 3) {
                        for(int si = 0; si < seatNames.length; si++) {
                            if(parts[2].equals(seatNames[si])) { timeoutCount[si]++; break; }
                        }
                    }
                    int bracket = bl.indexOf('[');
                    if(bracket >= 0) {
                        String inner = bl.substring(bracket+1);
                        String[] innerParts = inner.split(" ");
                        for(int si = 0; si < seatNames.length; si++) {
                            if(innerParts[0].equals(seatNames[si])) { timeoutCount[si]++; break; }
                        }
                    }
                }
            }
            // For example "TO:1/0/2/0" means East timed out once and West twice.
            String timeoutStr = String.format("TO:%d/%d/%d/%d", timeoutCount[0], timeoutCount[1], timeoutCount[2], timeoutCount[3]);

            // Aborts name the file "<round>_<abort> <result>.txt", such as "3_2 Abort Abort.txt".
            // Other results use "<round> <result>(<dealerCount>).txt", with dealerCount already
            // updated by GameResult.
            if(Abort > 0)
            {
                boardFilePath_Name      = String.format("%s%s%d_%d %s.txt", BoardRecordDirName, File.separator, Rounds, Abort, result);
                info                   = String.format("%d_%d %s %s %s / %s / %s / %s %s %s%s", Rounds, Abort, boardLines[1].substring(2), result, boardLine4Parts[2], boardLine4Parts[3], boardLine4Parts[4], boardLine4Parts[5], boardLines[0].substring(2), timeoutStr, System.getProperty("line.separator"));
            }
            else
            {
                boardFilePath_Name      = String.format("%s%s%d %s(%d).txt", BoardRecordDirName, File.separator, Rounds, result, dealerCount);
                info                   = String.format("%d %s %s %s / %s / %s / %s %s %s%s", Rounds, boardLines[1].substring(2), result, boardLine4Parts[2], boardLine4Parts[3], boardLine4Parts[4], boardLine4Parts[5], boardLines[0].substring(2), timeoutStr, System.getProperty("line.separator"));
            }
            // The result text holds player names, so the file must resolve directly inside the
            // record directory; otherwise nothing is written and a Warning is thrown.
            if(!isDirectChild(new File(BoardRecordDirName), new File(boardFilePath_Name)))
                throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, "INVALID BOARD RECORD FILE NAME");
            Message.printInfo("BoardFilePath: %s", boardFilePath_Name);
            Message.printInfo("info: %s", info);
            Files.write(Paths.get(boardFilePath_Name), AllRecord.getBytes("UTF-8"), StandardOpenOption.CREATE);

            File dir = new File(BoardRecordDirName);
            String[] dir_children = dir.list();
            boolean isFound = false;
            // list() gives null if the directory is missing, and then no info file is written.
            if (dir_children != null) {
                for (int i = 0; i < dir_children.length; i++) {
                    // The single Game*.info file carries the running W/D/L in its name. The info
                    // line is appended, then the file is renamed to the current tally, such as
                    // Game_2W1D0L.info. An unchanged tally, as after an abort, keeps its name.
                    if (dir_children[i].startsWith("Game") && dir_children[i].endsWith(".info")) {
                        isFound = true;
                        File GameInfoFile = new File(String.format("%s%s%s", BoardRecordDirName, File.separator, dir_children[i]));
                        Files.write(GameInfoFile.toPath(), info.getBytes(), StandardOpenOption.APPEND);
                        Files.move(GameInfoFile.toPath(), new File(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator, Win, Draw, Lose)).toPath());
                        if(GameInfoFile.exists() && !GameInfoFile.getName().equals(String.format("Game_%dW%dD%dL.info", Win, Draw, Lose)))
                            Files.delete(GameInfoFile.toPath());
                        Message.printInfo("GameInfoFile: %s", GameInfoFile.getAbsolutePath());
                        Message.printInfo("New_GameInfoFile: %s", new File(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator, Win, Draw, Lose)).toPath().toString());
                        break;
                    }
                }
                // The first game of a series creates the info file under its first tally.
                if (!isFound) Files.write(Paths.get(String.format("%s%sGame_%dW%dD%dL.info", BoardRecordDirName, File.separator, Win, Draw, Lose)), info.getBytes(), StandardOpenOption.CREATE);
            }

            String search_command = connect.getInteractiveLog();
            if(!search_command.isEmpty())
            {
                Files.write(Paths.get(boardFilePath_Name + ".command"), search_command.getBytes(), StandardOpenOption.CREATE);
            }
        } catch (IOException e) {
            Message.printError("#ERROR: RECORD GAME BOARD RESULT");
            Message.printError("#BoardDirName:%s",BoardRecordDirName);
            Message.printError("#Board:%s",AllRecord);
            e.printStackTrace(Message.errorStream);
            throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, "RECORD GAME BOARD RESULT ERROR");
        }
    }

    /**
     * Resolves both paths canonically, so ".." and links are followed, and is true only when the
     * target's parent is exactly the base. For base /a/b, the target /a/b/x.txt passes, while
     * /a/b/c/x.txt and /a/x.txt fail.
     */
    private static boolean isDirectChild(File base, File target) throws IOException
    {
        File parent = target.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(base.getCanonicalFile());
    }

    private String readMidBoard(String filename) throws Exception
    {
        StringBuilder   board = new StringBuilder();
        if (new File(filename).isFile() && new File(filename).length() == 0) return "";
        BufferedReader  BR = new BufferedReader(
                                new InputStreamReader( new FileInputStream(Paths.get(filename).toFile()), "UTF-8"));
        String[]        remain;
        BR.readLine();
        BR.readLine();
        BR.readLine();
        remain              = (BR.readLine()).split(" ");
        board.append(remain[2]);
        board.append(',');
        board.append(remain[3]);
        board.append(',');
        board.append(remain[4]);
        board.append(',');
        board.append(remain[5]);
        board.append(',');
        BR.readLine();
        board.append((BR.readLine()).replace("* SQRWALL ", "").replace(" ", ","));
        board.append(',');

        ArrayList<String>   steps = new ArrayList<String>();
        String  temp;
        //moves
        while((remain = (BR.readLine()).split(" "))[1].matches("\\d+\\.")) {
            temp = "";
            for(int i = 2; i < remain.length; ++i) temp += remain[i] + " ";
            steps.add(temp.trim());
        }
        // The move list must be followed by the "Comment" line; any other line is taken to mean
        // the game already ended, and the board is refused.
        if(!remain[1].equals("Comment"))
        {
            BR.close();
            throw new Exception("THIS GAME HAD BEEN FINISHED");
        }
        board.append(steps.size());
        board.append(',');
        for(String s : steps)
        {
            board.append(s);
            board.append(',');
        }

        ArrayList<Long>     times = new ArrayList<Long>();

        while((temp = BR.readLine()) != null)
        {
            remain = temp.split(" ");
            // Timestamp lines start with a dotted number followed by the time; the first line that
            // does not match ends the list.
            if(!remain[0].matches("\\d+\\.")) break;
            times.add(Long.parseLong(remain[1]));
        }
        Message.printInfo(">> %d %d", times.size(), steps.size());
        // There is one more timestamp than steps, for the start: two steps need three timestamps.
        if(times.size() != steps.size() + 1)
        {
            BR.close();
            throw new Exception("NUMBER OF STEPS AND TIMES ARE ILLEGAL");
        }
        board.append(times.size());
        board.append(',');
        for(Long t : times)
        {
            board.append(t);
            board.append(',');
        }
        BR.close();
        return board.toString();
    }

    /**
     * Gives the starting board for the room: "No" for a fresh deal, the parsed file for a custom
     * board, and "" for mid-board YES. The "" is returned before the empty check. Any read or
     * parse error becomes a BOARD_FORMAT_ERROR Warning carrying its message.
     */
    @Override
    protected String getInitBoard() throws Warning {
        StringBuilder board = new StringBuilder();
        try{
            if(((MJ_SettingFile)Setting).midBoard == MJ_SettingFile.MIDBOARD.NO)
            {
                board.append("No,");
            }
            else if(((MJ_SettingFile)Setting).midBoard == MJ_SettingFile.MIDBOARD.CUSTOM)
            {
                String board_path = ((MJ_SettingFile)Setting).boardPath;
                board.append(readMidBoard(board_path));
            }
            else if(((MJ_SettingFile)Setting).midBoard == MJ_SettingFile.MIDBOARD.YES)
            {
                return "";
            }

        }
        catch(Exception e)
        {
            Message.printError(ExceptionUtils.getStackTrace(e));
            Message.printError(e.getMessage());
            Message.printError("#CUSTOM BOARD PATH: %s",((MJ_SettingFile)Setting).boardPath);
            throw new Warning(Warning.Type.BOARD_FORMAT_ERROR, e.getMessage());
        }

        if(board.length() <= 0)
            throw new Warning(Warning.Type.BOARD_FILE_EMPTY, "The board file is empty");
        // Drops the trailing comma, so "No," becomes "No".
        return board.substring(0, board.length() - 1);
    }

    @Override
    protected String getEnterRoomParameter()
    {
        // Same seat code as in genOpenRoomInfo: RANDOM 0, EAST 1, SOUTH 2, WEST 3, and 4 for any
        // other seat.
        return String.format("%d", ((MJ_SettingFile)Setting).seat == MJ_SettingFile.SEAT.RANDOM ? 0 : ((((MJ_SettingFile)Setting).seat == MJ_SettingFile.SEAT.EAST) ? 1 : ((((MJ_SettingFile)Setting).seat == MJ_SettingFile.SEAT.SOUTH) ? 2 : ((((MJ_SettingFile)Setting).seat == MJ_SettingFile.SEAT.WEST) ? 3 : 4))));
    }

    /**
     * Copies the chosen room's settings into Setting from fixed list positions: 4 mid-board, 5
     * repeat count, 6 time limit, 7 one-ply time, 8 ply share, 9 to 12 the enum options, 14 score
     * and 15 players. With isTransform the enum fields hold enum names; otherwise they hold
     * numeric codes, and an unknown code leaves the current value unchanged.
     */
    @Override
    protected void setEnterRoomInfo(List<String> roomInfo, boolean isTransform)
    {
        if(isTransform)
            ((MJ_SettingFile) Setting).midBoard = MJ_SettingFile.MIDBOARD.valueOf(roomInfo.get(4));
        else ((MJ_SettingFile)Setting).midBoard = (switch(Integer.parseInt(roomInfo.get(4)))
        {
            case 0 -> MJ_SettingFile.MIDBOARD.NO;
            case 1 -> MJ_SettingFile.MIDBOARD.CUSTOM;
            case 2 -> MJ_SettingFile.MIDBOARD.YES;
            default -> ((MJ_SettingFile) Setting).midBoard;
        });
        Setting.repeatTime                      =   Integer.parseInt(roomInfo.get(5));
        ((MJ_SettingFile) Setting).timeLimit    =   Integer.parseInt(roomInfo.get(6));
        ((MJ_SettingFile) Setting).onePlyTime   =   Integer.parseInt(roomInfo.get(7));
        ((MJ_SettingFile) Setting).plyShare     =   Integer.parseInt(roomInfo.get(8));
        if(isTransform)
            ((MJ_SettingFile) Setting).continueDealer = MJ_SettingFile.CONTINUEDEALER.valueOf(roomInfo.get(9));
        else
        switch(Integer.parseInt(roomInfo.get(9)))
        {
            case 0:
                ((MJ_SettingFile) Setting).continueDealer = MJ_SettingFile.CONTINUEDEALER.NO;
                break;
            case 1:
                ((MJ_SettingFile) Setting).continueDealer = MJ_SettingFile.CONTINUEDEALER.YES;
                break;
        }
        if(isTransform)
            ((MJ_SettingFile) Setting).fairMode = MJ_SettingFile.FAIRMODE.valueOf(roomInfo.get(10));
        else
        switch(Integer.parseInt(roomInfo.get(10)))
        {
            case 0:
                ((MJ_SettingFile) Setting).fairMode = MJ_SettingFile.FAIRMODE.NO;
                break;
            case 1:
                ((MJ_SettingFile) Setting).fairMode = MJ_SettingFile.FAIRMODE.YES;
                break;
        }
        if(isTransform)
            ((MJ_SettingFile) Setting).botMode = MJ_SettingFile.BOTMODE.valueOf(roomInfo.get(11));
        else
        switch(Integer.parseInt(roomInfo.get(11)))
        {
            case 0:
                ((MJ_SettingFile) Setting).botMode = MJ_SettingFile.BOTMODE.END;
                break;
            case 1:
                ((MJ_SettingFile) Setting).botMode = MJ_SettingFile.BOTMODE.ONESTEP;
                break;
        }
        if(isTransform)
            ((MJ_SettingFile) Setting).wallUpdateRate = MJ_SettingFile.WALLUPDATERATE.valueOf(roomInfo.get(12));
        else
        switch(Integer.parseInt(roomInfo.get(12)))
        {
            case 0:
                ((MJ_SettingFile) Setting).wallUpdateRate = MJ_SettingFile.WALLUPDATERATE.GAME;
                break;
            case 1:
                ((MJ_SettingFile) Setting).wallUpdateRate = MJ_SettingFile.WALLUPDATERATE.CIRCLE;
                break;
            case 2:
                ((MJ_SettingFile) Setting).wallUpdateRate = MJ_SettingFile.WALLUPDATERATE.FIXED;
                break;
        }
        ((MJ_SettingFile) Setting).setScore = roomInfo.get(14);
        ((MJ_SettingFile) Setting).Players = roomInfo.get(15);
    }

    @Override
    protected int getPlayerKind() {
        // Uses the same code as KIND in genOpenRoomInfo: 1 for a human, 0 for a program.
        return ((MJ_SettingFile)Setting).connectMode == MJ_SettingFile.CONNECTMODE.HUMAN ? 1 : 0;
    }

    @Override
    protected void closeGame() {
        // Stops both draw-offer listeners and the room timer; the connection itself is left to
        // stopSearch.
        DOReadStepRunning.setFalse();
        DOReadResponseRunning.setFalse();
        if(room != null) ((MJ_Room)room).stopTimer();
    }

    @Override
    protected void stopSearch() {
        // Does nothing when no connection was ever opened.
        if(connect!=null) connect.stopSearch("0,0,0,0");
    }

    @Override
    protected String[] getActionName() {
        return MJ_Action.MJ_ActionName;
    }

    @Override
    protected List<String> chooseRoomList(boolean isCLI, boolean isPlay, Integer specific_roomID) throws Warning
    {
        List<String> roomInfo = null;
        // GUI mode shows a modal room-list dialog, centred on the room window unless that window
        // is minimised.
        if(!this.isCLI)
        {
            RoomList roomlist = new RoomList(room, Setting.gametype, new MJ_GetRoomList(server, Setting.account));
            roomlist.setLocationRelativeTo(room.getState() == Frame.ICONIFIED ? null : room);
            roomlist.setModalityType(Dialog.ModalityType.APPLICATION_MODAL);
            roomInfo = roomlist.getChooseRowInfo();
        }
        else
        {
            // In CLI mode without a fixed room, the user picks a room from a printed table.
            if(!this.isPlay)
            {// Scanner
                Scanner scanner  = new Scanner(System.in);
                try {
                    String   input;
                    int      index;
                    GetRoomList getRoomList = new MJ_GetRoomList(server, Setting.account);
                    ArrayList<String> list;
                    do {
                        list = getRoomList.get(Setting.gametype, Setting.account);
                        // Polls every 2.5 seconds until at least one room is listed; an interrupt
                        // only ends the current wait.
                        if (list == null || list.size() <= 0) {
                            Message.printCLI("No available Room. Retry...");
                            try {
                                TimeUnit.MILLISECONDS.sleep(2500);
                            } catch (InterruptedException ex) {
                            }
                        }
                    } while (list == null || list.size() <= 0);
                    ArrayList<String> edit_list = new ArrayList<>();
                    while (list.size() > 0) {
                        String[] data = list.remove(0).split(",");
                        data = getRoomList.changeShowType(data);
                        edit_list.add(String.join(",", data));
                    }
                    String[] column_names = getRoomList.getColumnNames();
                    int[] max_length = new int[column_names.length];
                    for (int i = 0; i < column_names.length; ++i) {
                        int max = column_names[i].length();
                        for (int j = 0; j < edit_list.size(); ++j)
                            max = Math.max(edit_list.get(j).split(",")[i].length(), max);
                        // Each column is two wider than its longest cell or header; a header
                        // "Name" with a longest value of 9 characters gives width 11.
                        max_length[i] = max + 2;
                    }
                    Message.printCLI("");
                    Message.printxCLI("| Index |");
                    for (int i = 0; i < column_names.length; ++i) {
                        Message.printxCLI(StringUtils.center(column_names[i], max_length[i]));
                        Message.printxCLI("|");
                    }
                    Message.printCLI("");
                    for (int i = 0; i < edit_list.size(); ++i) {
                        // The index cell is 7 wide to match the "| Index |" header.
                        Message.printxCLI("|%s|", StringUtils.center(String.valueOf(i + 1), 7));
                        for (int j = 0; j < column_names.length; ++j) {
                            Message.printxCLI(StringUtils.center(edit_list.get(i).split(",")[j], max_length[j]));
                            Message.printxCLI("|");
                        }
                        Message.printCLI("");
                    }
                    Message.printCLI("");
                    // The index is 1-based. Non-numbers, out-of-range values and rooms that fail
                    // checkLegal all prompt again.
                    while (true) {
                        try {
                            Message.printxCLI("Room Index (%d - %d): ", 1, edit_list.size());
                            input = scanner.nextLine();
                            index = Integer.parseInt(input);
                        } catch (NumberFormatException e) {
                            continue;
                        }
                        if (index > edit_list.size() || index < 1)
                            continue;
                        // The returned list cannot be modified, since List.of creates it.
                        List<String> select_room = List.of(edit_list.get(index - 1).split(","));
                        Pair<Boolean, String> pair;
                        if ((pair = getRoomList.checkLegal(select_room)).a)
                            return select_room;
                        Message.printCLI("ERROR: %s", pair.b);
                    }
                }
                catch(Warning w)
                {
                    Message.printCLI(w.getMessage());
                    throw w;
                }
            }
            else
            {
                // Play mode joins the room whose first field equals specific_roomID and polls
                // every second until the list is not empty.
                GetRoomList getRoomList;
                ArrayList<String> list;
                {
                    getRoomList = new MJ_GetRoomList(server, Setting.account);
                    do {
                        list = getRoomList.get(Setting.gametype, Setting.account);
                        if (list == null || list.size() <= 0) {
                            try {
                                TimeUnit.MILLISECONDS.sleep(1000);
                            } catch (InterruptedException ex) {
                            }
                        }
                    } while (list == null || list.size() <= 0);
                    for (int i = 0; i < list.size(); ++i)
                    {
                        String[] data = list.get(i).split(",");
                        // String.valueOf turns a null id into "null", so a null id matches no
                        // room.
                        if (data[0].equals(String.valueOf(specific_roomID)))
                        {
                            data = getRoomList.changeShowType(data);
                            return List.of(data);
                        }
                    }
                }
                // Play mode ends when no listed room matches.
                close(null);
                return null;
            }

        }
        return roomInfo;

    }

    protected Contest getContestDialog(Room room, Room_SettingFile roomSetting)
    {
        return new MJ_Contest((MJ_SettingFile)Setting, room, roomSetting);
    }

    //
    // GUI Setting Fuction
    //
    @Override
    protected String getFinishInfo()
    {
        // LastResult is null until the first GameFinish, so the score shows as zero before any
        // series ends.
        if(LastResult != null)
            return String.format("%dW / %dD / %dL", LastResult[0], LastResult[1], LastResult[2]);
        else
            return "0W / 0D / 0L";
    }
    @Override
    protected String getSearchInfo()
    {
        MJ_SettingFile tmp_s = (MJ_SettingFile) Setting;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("Mode: %s%n", tmp_s.connectMode.toString()));
        // Human mode has no program path, so the path is left blank.
        sb.append(String.format("Path: %s%n", tmp_s.connectMode == MJ_SettingFile.CONNECTMODE.HUMAN ? "" : tmp_s.searchPath));
        sb.append(String.format("Name: %s%n", Search_Name));
        sb.append(String.format("Version: %s%n", Search_Version));
        return sb.toString();
    }

    protected String getSearchInteractiveLog()
    {
        return connect.getInteractiveLog();
    }
    /**
     * Sends the room id with action 11, reads one reply and handles it through the update-room
     * case of analysisAction. Send or receive failures are printed and not passed on.
     */
    @Override
    protected void ProcessServerCommand(String roomId){
        Packet p_send = new Packet();
        Packet p_recv = new Packet();
        p_send.setAll((short) 11, roomId);
        try{
            SendData(p_send);
            RecvData(p_recv);
            analysisAction(p_recv);
        }
        catch (Warning e1){
            e1.printStackTrace();
        }
    }
}
