/*
 * Drives an external search program as a child process over its standard streams, for one mahjong
 * seat. The constructor starts the process and two threads: one polls stdout, mirrors each line to
 * the room or console and into connect_Info, and hands lines starting with "/" to recv as replies;
 * the other copies stderr into error_Info. Game events are turned into slash commands and written
 * by send, and only the calls that need an answer (askMove and the /ready step of sendGameInfo)
 * block in recv until the stdout thread delivers a reply or reports the process gone. playerNum,
 * set by gameStart, decides which draws and concealed-gong details sendMove passes on. stopSearch
 * ends everything once: it sends /exit, kills the process and closes both readers.
 */
package mj;

import client.Message;
import client.Packet;
import client.SettingFile;
import client.Warning;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.exception.ExceptionUtils;

class STDIO extends SearchConnect {

    private Process search;
    private String filePath;
    private Thread readStdout = null;
    private Thread readStderr = null;
    private BufferedReader stdoutIS;
    private BufferedReader stderrIS;
    /**
     * Every line sent and received, in order; getInteractiveLog returns it and writeInteractiveLog
     * saves it to a file.
     */
    private StringBuilder commandLogSB;
    private BufferedWriter bw;
    /**
     * Latest slash-prefixed stdout line; send clears it and recv waits for it, so an empty value
     * means no reply has arrived yet.
     */
    private String reply = "";
    private boolean replyResult;
    /**
     * Turned false by the stdout thread when the process ends or its stream fails; recv then stops
     * waiting and throws SEARCH_NO_RESPONSE.
     */
    private boolean isAlive = true;
    /**
     * Makes stopSearch run once, and keeps send from killing the process itself while a stop is
     * already under way.
     */
    private boolean isStopping = false;

    /**
     * Seat number of this program, compared in sendMove with player IDs 1–4 derived from Position.
     */
    private int playerNum;
    private MJ_Room room;


    STDIO(String filePath, String arg, MJ_Room room) throws Warning {
        this.filePath = filePath;
        commandLogSB = new StringBuilder();
        this.room = room;

        try {
            List<String> commands = new ArrayList<>();
            commands.add(this.filePath);

            // A blank or all-space argument string adds no arguments; otherwise runs of spaces
            // collapse so split yields no empty tokens, e.g. "  -d  3 " becomes -d and 3.
            if(!arg.matches(" *")){
                String arg_modify = arg.trim().replaceAll(" +"," ");
                commands.addAll(Arrays.asList(arg_modify.split(" ")));
            }

            ProcessBuilder p = new ProcessBuilder(commands);
            // The program runs with its own folder as working directory, so relative paths it
            // opens resolve next to the executable.
            p.directory(Paths.get(filePath).toFile().getAbsoluteFile().getParentFile());

            Message.printInfo(">> Call Command: %s", String.join(" ",p.command()));
            search = p.start();
            bw = new BufferedWriter(new OutputStreamWriter(search.getOutputStream()));
        } catch (IOException e) {
            Message.printError("ERROR: START SEARCH IN STDIO");
            Message.printError("FilePath: %s\n", filePath);
            Message.printError(ExceptionUtils.getStackTrace(e));
            // search may still be null here, which stopSearch checks; the Warning is thrown before
            // either reader thread is created.
            stopSearch("0,0,0,0");
            throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR, String.format("CONNECT TO SEARCH ERROR%s>>%s", System.getProperty("line.separator"),filePath));
        }

        // Polls ready() rather than blocking in readLine, so the loop can notice finish and
        // process exit between lines.
        readStdout = new Thread(() -> {
            stdoutIS = new BufferedReader(new InputStreamReader(search.getInputStream()));
            String temp = null;
            try {
                while (!finish && search.isAlive()) {
                    while (!finish && !stdoutIS.ready()) {
                        if (search.isAlive()) {
                            // With a zero delay the first idle pass spins without sleeping and
                            // raises the delay to STDOUT_READ_DELAY_INC, so later idle passes
                            // sleep; with the default of 1 ms every idle pass sleeps.
                            if(STDOUT_READ_DELAY != 0L) {
                                try {
                                    Thread.sleep(STDOUT_READ_DELAY);
                                } catch (InterruptedException e) {
                                    Message.printError(ExceptionUtils.getStackTrace(e));
                                }
                            }else{
                                STDOUT_READ_DELAY = STDOUT_READ_DELAY_INC;
                            }
                        } else {
                            // Process ended with nothing left to read: mark it dead and wake any
                            // recv waiting on this thread's monitor.
                            synchronized (readStdout) {
                                isAlive = false;
                                readStdout.notify();
                            }
                            break;
                        }
                    }
                    if (!isAlive || finish)
                        break;
                    temp = stdoutIS.readLine();
                    if (temp == null || finish)
                        break;
                    // Both reader threads lock the STDIO instance here (the lambda's this), so
                    // room output and the info buffers receive whole lines from one stream at a
                    // time.
                    synchronized (this) {
                        // Only lines starting with "/" count as protocol replies; any other output
                        // is shown and logged but never wakes recv.
                        if(temp.startsWith("/"))
                            synchronized (readStdout) {
                                reply = temp;
                                replyResult = true;
                                readStdout.notify();
                            }
                        if(room != null)
                            room.setConnectInfo(temp);
                        else
                            Message.printCLI(temp);
                        connect_Info.append(String.format("%s%s", temp, System.lineSeparator()));
                    }
                }
                // Reached when the loop ends through finish, end of stream or process exit, so a
                // waiting recv is always woken.
                synchronized (readStdout) {
                    isAlive = false;
                    readStdout.notify();
                }
                Message.printInfo("Close Search STDOUT Stream");
                return ;
            } catch (IOException e) {
                Message.printError("#ERROR AI READ STDIN STREAM");
                Message.printError(ExceptionUtils.getStackTrace(e));
                synchronized (readStdout) {
                    isAlive = false;
                    readStdout.notify();
                }
            }
        });
        readStdout.start();

        // stderr uses a blocking readLine; the loop ends at end of stream, or when finish is seen
        // before the next read.
        readStderr = new Thread(() -> {
            stderrIS = new BufferedReader(new InputStreamReader(search.getErrorStream()));
            String temp = null;
            try {
                while (!finish && (temp = stderrIS.readLine()) != null) {
                    synchronized (this) {
                        if(room != null)
                            room.setErrorInfo(temp);
                        else
                            Message.printErrCLI(temp);
                        error_Info.append(String.format("%s%s", temp, System.lineSeparator()));
                    }
                    // Pauses STDERR_READ_DELAY milliseconds after each line, throttling how fast
                    // stderr is forwarded.
                    if(STDERR_READ_DELAY != 0L) {
                        try {
                            Thread.sleep(STDERR_READ_DELAY);
                        } catch (InterruptedException e) {
                            Message.printError(ExceptionUtils.getStackTrace(e));
                        }
                    }
                }
                Message.printInfo("Close Search STDERR Stream");
            } catch (IOException e) {
                Message.printError("#ERROR AI READ ERROR STREAM");
                Message.printError(ExceptionUtils.getStackTrace(e));
            }
        });
        readStderr.start();
    }


//============ PlayMahjong ===================//


    protected Packet askMove(String action) throws Warning {
        // Records the current stdout line count in both stamp lists under their write locks,
        // marking where this request's output begins; an empty log still counts as one line, since
        // splitting "" yields one element.
        stdout_lock.writeLock().lock();
        stderr_lock.writeLock().lock();
        int lineCount = getConnectInfo().split("\r\n|\r|\n").length;
        stdout_stamp.add(lineCount);
        stderr_stamp.add(lineCount);
        stdout_lock.writeLock().unlock();
        stderr_lock.writeLock().unlock();

        Packet p = new Packet();
        // Action maps the step code to a word, so askMove("D") sends "/ask throw" and then blocks
        // in recv for the answer.
        send(String.format("/ask %s",Action.get(action)));
        String result = recv().trim();

        //Checking Recv Data Legality
        String result_array[] = result.split(" ");

        // The reply's first token must contain the asked word; for hu, eat, pong and gong a
        // "/pass" is also accepted, e.g. asking "P" may be answered "/pass".
        if(!result_array[0].contains(Action.get(action)))
            if(!((Action.get(action).equals("hu") ||
                 Action.get(action).equals("eat") ||
                 Action.get(action).equals("pong") ||
                 Action.get(action).equals("gong")) && result_array[0].equals("/pass")))
            {
                throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR,
                            String.format("THE FORMAT OF RECV DATA IS ILLEGAL%n%s",result));
            }

        // Argument count by command: /throw takes one, /eat and /pong two; matching cases fall
        // through the empty statements.
        if((result_array[0].equals("/throw") && result_array.length == 2) ||
            (result_array[0].equals("/eat") && result_array.length == 3) ||
            (result_array[0].equals("/pong") && result_array.length == 3))
            ;

        else if(result_array[0].equals("/gong") && result_array.length > 1)
        {
            // For /gong the second token picks the form: 4 needs five tokens, 0 needs six, 1 needs
            // three, the same prefixes sendMove writes for G, HG and UG.
            if((result_array[1].equals("4") && result_array.length == 5) ||
                (result_array[1].equals("0") && result_array.length == 6) ||
                (result_array[1].equals("1") && result_array.length == 3))
                ;
            else {
                throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR,
                        String.format("THE FORMAT OF RECV DATA IS ILLEGAL%n%s",result));
            }
        }

        else if((result_array[0].equals("/hu") && result_array.length == 1) ||
                 (result_array[0].equals("/pass") && result_array.length == 1))
            ;

        else {
            throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR,
                    String.format("THE FORMAT OF RECV DATA IS ILLEGAL%n%s",result));
        }

        //Packetize Legal Data
        // The packet carries the validated reply text unchanged.
        p.setAction(MJ_Action.Ask);
        p.setData(result);

        return p;
    }

    /**
     * Splits a step "<seat> <code> <args>" into a player ID (index in Position plus one, so E=1,
     * S=2, W=3, N=4) and a code, with arg taken as everything after the second space; e.g. "W MD
     * 23" gives player 3, arg "23", and is sent as "/throw 3 23 0".
     */
    protected void sendMove(String step, int step_time, int total_spent_time, int time, boolean isLast) throws Warning {
        //0 Position 1 Action 2 ... n Parameters
        String[] stepParts = step.split(" ");
        int playerID = Position.indexOf(stepParts[0]) + 1;
        String action = stepParts[1];
        String arg = step.substring(step.indexOf(' ',step.indexOf(' ',0) + 1) + 1,step.length());
        String move = "";

        // Own moves are stamped as in askMove, marking the log position before the program sees
        // them.
        if (playerID == playerNum) {
            stdout_lock.writeLock().lock();
            stderr_lock.writeLock().lock();
            int lineCount2 = getConnectInfo().split("\r\n|\r|\n").length;
            stdout_stamp.add(lineCount2);
            stderr_stamp.add(lineCount2);
            stdout_lock.writeLock().unlock();
            stderr_lock.writeLock().unlock();
        }

        if(action.equals("SM") || action.equals("H"))
            action = "/hu";
        else if(action.equals("HG")){
            action = "/gong";
            arg = String.format("0 %s",arg);
            // Another player's HG is sent as a bare "0", without the tiles carried in arg.
            if(playerID != playerNum)
                arg = "0";
        }
        else if(action.equals("UG")) {
            action = "/gong";
            arg = String.format("1 %s",arg);
        }
        else if(action.equals("G")) {
            action = "/gong";
            arg = String.format("4 %s",arg);
        }
        else if(action.equals("P"))
            action = "/pong";
        else if(action.equals("ER") || action.equals("EM") || action.equals("EL"))
            action = "/eat";
        else if(action.equals("MD")){
            action = "/throw";
            // MD and HD both become /throw, told apart by a trailing 0 or 1.
            arg = String.format("%s 0", arg);
        }
        else if(action.equals("HD")){
            action = "/throw";
            arg = String.format("%s 1", arg);
        }

        // Draws (M) are forwarded only for this program's own seat, as "/mo <tiles>" with no
        // player ID; other seats' draws send nothing.
        if(action.equals("M")) {
            if(playerID != playerNum)
                return;
            action = "/mo";
            move = String.format("%s %s",action,arg);
        }
        else {
            // All other moves carry the player ID: "<command> <id> <args>".
            move = String.format("%s %d %s",action, playerID, arg);
        }
        send(move);
    }

    protected void sendGameInfo(SettingFile setting, int playerID, String tableWind, String roundWind, int open, int dealer, int dealerCount,
                                int player1Score, int player2Score, int player3Score, int player4Score) throws Warning {
        // Only /ready waits for an answer; /start and /initGame are written without reading a
        // reply.
        send("/ready");
        recv();
        send(String.format("/start MJ %s %s",playerID, filePath));
        // Wind turns the E/S/W/N letters into full names, e.g. "/initGame East South 0 1 0".
        send(String.format("/initGame %s %s %d %d %d",Wind.get(tableWind),Wind.get(roundWind),open,dealer,dealerCount));
    }

    protected void sendInitBoard(String InitBoard, String[] steps, Integer[] step_time, Integer[] total_spent_time, int[] player_times) throws Warning {
        // Takes the first comma field as space-separated tiles and drops each "000" entry, so "11
        // 000 23,..." sends "/initCard 11 23".
        String initHandTiles[] = InitBoard.split(",")[0].split(" ");
        StringBuilder handTilesSB = new StringBuilder();

        for(String Tile:initHandTiles)
            if(!Tile.equals("000"))
                handTilesSB.append(" ").append(Tile);

        send(String.format("/initCard%s", handTilesSB.toString()));

         // Replays the earlier steps through sendMove, passing each step's time limit from
         // player_times by seat index.
         for(int i = 0; i < steps.length; ++i) {
            //Run the step send
            int PlayerIndex = Position.indexOf(steps[i].split(" ")[0]);
             sendMove(steps[i], step_time[i], total_spent_time[i], player_times[PlayerIndex],false);
         }
    }

     protected void gameStart(int playerNum) throws Warning {
        // Must run before moves are sent; until then playerNum is 0 and matches no player ID in
        // sendMove.
        this.playerNum = playerNum;
     }

     protected void sendGameResult(String result) throws Warning {
        // Sends the last four comma fields as the /exit values, so the input needs at least four
        // fields; stopSearch passes "0,0,0,0", giving "/exit 0 0 0 0".
        String tempString[] = result.split(",");
        send(String.format("/exit %s %s %s %s",
                tempString[tempString.length-4],
                tempString[tempString.length-3],
                tempString[tempString.length-2],
                tempString[tempString.length-1]));
     }

     protected void sendUpdateRoomPlayerInfo(String action, String info) throws Warning {

     }

     protected void stopSearch(String result) {
        // Repeat calls return at once, since the constructor, recv and outside callers may each
        // trigger a stop.
        if(isStopping)
            return;
        isStopping = true;
        // finish is set first so both reader loops exit and no later line is taken as a reply.
        finish = true;
        if(search != null && search.isAlive()) {
            try {
                // A failure to deliver /exit is ignored; the process is killed next either way.
                sendGameResult(result);
            } catch (Warning warning) {
                ;
            }
        }
         if(search != null && search.isAlive()) {
             try {
                 // Waits for the killed process to exit before the readers it feeds are closed.
                 search.destroyForcibly().waitFor();
             } catch (InterruptedException e) {
                 ;
             }
         }
         // Interrupting cuts short a reader's sleep between polls, and its stream is closed as
         // well.
         if(readStdout != null && readStdout.isAlive()) {
            readStdout.interrupt();
             try {
                 stdoutIS.close();
             } catch (IOException e) {
                 Message.printError(ExceptionUtils.getStackTrace(e));
             }
         }
         if(readStderr != null && readStderr.isAlive()) {
            readStderr.interrupt();
            try {
                stderrIS.close();
            } catch (IOException e) {
                Message.printError(ExceptionUtils.getStackTrace(e));
            }
        }

     };


//============ Connector ===================//

    private void send(String data) throws Warning {
        // Logs the command to commandLogSB and the room or console, clears reply so the next recv
        // waits for an answer to this command, then writes it with a line separator and flushes so
        // the program receives it at once.
        Message.printInfo("STDIO Send: %s",data);
        commandLogSB.append(String.format("%s%n",data));
        if(room != null) {
            room.setConnectInfo(String.format("[Client Send: %s]", data));
            room.setInteractiveLog(String.format("%s%n",data));
        }
        else
            Message.printCLI(String.format("[Client Send: %s]", data));
        reply = "";
        try {
            bw.write(data);
            bw.write(System.getProperty("line.separator"));
            bw.flush();
        } catch (IOException e) {
            Message.printError("#ERROR STDOUT SEND DATA TO SEARCH");
            Message.printError("FilePath: %s\n", filePath);
            Message.printError(ExceptionUtils.getStackTrace(e));
            // On a write failure the connector is marked finished, the process killed unless a
            // stop is already running, the log saved, and SEARCH_SEND_ERROR thrown.
            finish = true;
            if(!isStopping && search != null && search.isAlive()){
                search.destroyForcibly();
            }
            try {
                writeInteractiveLog();
            } catch (IOException ex) {
                ex.printStackTrace(Message.errorStream);
            }
            throw new Warning(Warning.Type.SEARCH_SEND_ERROR,"STDOUT SEND DATA TO SEARCH ERROR");
        }
    }

    private String recv() throws Warning {
        //wait till ready
        try {
            // Blocks on the stdout thread's monitor until a reply arrives or the process is gone;
            // the loop re-checks after each wake-up, so a wake-up with neither condition met
            // simply waits again.
            synchronized (readStdout) {
                while (reply.length() <= 0 && isAlive) {
                    readStdout.wait();
                }
            }
        } catch (InterruptedException e) {
            Message.printError("#ERROR STDIN RECV DATA FROM SEARCH");
            Message.printError("FilePath: %s\n", filePath);
            Message.printError(ExceptionUtils.getStackTrace(e));
            stopSearch("0,0,0,0");
            try {
                writeInteractiveLog();
            } catch (IOException ex) {
                ex.printStackTrace(Message.errorStream);
            }
            throw new Warning(Warning.Type.SEARCH_RECV_ERROR,"STDIN RECV DATA FROM SEARCH ERROR");
        }


        Message.printInfo("STDIO Recv: %s",reply);
        commandLogSB.append(String.format("%s%n",reply));

        if(room != null) {
            room.setConnectInfo(String.format("[Client Recv: %s]", reply));
            room.setInteractiveLog(String.format("%s%n",reply));
        }else
            Message.printCLI(String.format("[Client Recv: %s]", reply));

        // A dead process takes precedence over any reply: the connector is stopped, the log saved,
        // and the captured stderr text appended to the Warning when there is any.
        if (!isAlive) {
            Message.printError("#ERROR SEARCH CLOSE");
            Message.printError("FilePath: %s\n", filePath);
            stopSearch("0,0,0,0");
            try {
                writeInteractiveLog();
            } catch (IOException e) {
                e.printStackTrace(Message.errorStream);
            }
            String errDetail = error_Info.toString().trim();
            String msg = errDetail.isEmpty() ? "SEARCH CLOSE ERROR" : "SEARCH CLOSE ERROR\n" + errDetail;
            throw new Warning(Warning.Type.SEARCH_NO_RESPONSE,msg);
        }
        else if(!replyResult) {
            Message.printError("#ERROR RECV ERROR MESSAGE");
            Message.printError("RECV: %s\n", reply);
            stopSearch("0,0,0,0");
            try {
                writeInteractiveLog();
            } catch (IOException e) {
                e.printStackTrace(Message.errorStream);
            }
            throw new Warning(Warning.Type.SEARCH_RECV_ERROR,String.format("RECV ERROR MESSAGE%s>>%s", System.getProperty("line.separator"), reply));
        }
        return reply;
    }

    protected String getInteractiveLog(){
        return commandLogSB.toString();
    }
}
