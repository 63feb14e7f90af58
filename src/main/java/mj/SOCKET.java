/*
 * Starts an external search program, passes it a loopback port on its command line, accepts that
 * program's single TCP connection, and then exchanges newline-terminated text commands with it.
 * Two background threads copy the program's stdout and stderr lines into the room view (or the
 * console) and into the inherited connect_Info and error_Info buffers. The game side feeds state
 * through gameStart, sendGameInfo, sendInitBoard and sendMove, and asks for decisions through
 * askMove, which rejects replies whose token counts do not fit the asked action. stopSearch sends
 * /exit with four scores, waits for the process (killing it after 500 ms), then closes the socket
 * and readers.
 */
package mj;

import client.Message;
import client.Packet;
import client.SettingFile;
import client.Warning;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.lang3.exception.ExceptionUtils;

class SOCKET extends SearchConnect {
	private Socket socket;
	/**
	 * The child process; it stays null if the constructor fails before starting it, which is why
	 * stopSearch checks for null.
	 */
	private Process search;
	private String filePath;

	private Thread readStdout = null;
	private Thread readStderr = null;
	private BufferedReader stdoutIS;
	private BufferedReader stderrIS;

	/**
	 * Holds every line sent and received, in order, one per line; getInteractiveLog returns it.
	 */
	private StringBuilder commandLogSB;
	private DataInputStream dis;
	private DataOutputStream dos;
	/**
	 * 1-based seat of this program, 0 until gameStart runs; sendMove compares it with
	 * Position.indexOf(...)+1.
	 */
	private int playerNum;
	private MJ_Room room;

	SOCKET(String filePath, String arg, MJ_Room room) throws Warning {
		super();
		this.filePath = filePath;
		this.commandLogSB = new StringBuilder();
		this.room = room;

		/*
		 * Create Connect
		 */
		ServerSocket serverSocket = null;
		int serverPort = -1;
		try {
			// Port 0 lets the operating system pick a free port, which is read back and passed to
			// the child.
			serverSocket = new ServerSocket(0);
			serverPort = serverSocket.getLocalPort();
			Message.printInfo("SOCKET IP: %s Port: %d","127.0.0.1",serverPort);

			if(room!=null)
				room.changeTitle(String.format("SOCKET IP: 127.0.0.1 Port: %d",serverPort));
			else
				Message.printCLI(String.format("SOCKET IP: 127.0.0.1 Port: %d",serverPort));
		} catch (IOException e) {
			Message.printError("#ERROR CREATE SOCKET");
			Message.printError("SOCKET IP: %s","127.0.0.1");
			Message.printError(ExceptionUtils.getStackTrace(e));
			// Here search and socket are still null, so stopSearch only sets finish and schedules
			// a timer that kills nothing; "0,0,0,0" supplies the four scores /exit would carry.
			stopSearch("0,0,0,0");
			throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR,"SOCKET CREATE ERROR");
		}

		/*
		 * Executable File Call
		 */
		try {
			List<String> commands = new ArrayList<>();

			// The child is called as: executable, host, port, then any extra arguments.
			commands.add(filePath);
			commands.add("127.0.0.1");
			commands.add(Integer.toString(serverPort));

			// An empty or all-space arg adds nothing; otherwise runs of spaces collapse so split
			// yields no empty tokens, e.g. "  -d   3 " becomes "-d 3" and then ["-d", "3"].
			if(!arg.matches(" *")) {
				String arg_modify = arg.trim().replaceAll(" +"," ");
				commands.addAll(Arrays.asList(arg_modify.split(" ")));
			}

			ProcessBuilder p = new ProcessBuilder(commands);
			// The working directory is the executable's canonical parent folder, so relative paths
			// inside the child resolve next to it.
			p.directory(Paths.get(filePath).toFile().getCanonicalFile().getParentFile());
			Message.printInfo(">> Call Command: %s",String.join(" ",p.command()));

			search = p.start();
		} catch (IOException e) {
			Message.printError("#ERROR CALL SEARCH EXE");
			Message.printError("#FilePath: %s",filePath);
			Message.printError("SOCKET IP: %s, Port: %d","127.0.0.1",serverPort);
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch("0,0,0,0");

			try {
				serverSocket.close();
			} catch (IOException e1) {
			}

			throw new Warning(Warning.Type.SEARCH_NO_FOUND
					,String.format("CAN NOT FOUND SEARCH%s>>%s",System.getProperty("line.separator"),filePath));
		}

		/*
		 * Accept Connect
		 */
		try {
			// Blocks until the child connects, or until a child that exits first closes the server
			// socket. The server socket is then closed, so only this one connection is ever
			// accepted.
			ServerSocket listening = serverSocket;
			search.onExit().thenRun(() -> {
				try {
					listening.close();
				} catch (IOException e) {
				}
			});
			socket = serverSocket.accept();
  			// Commands are short request/reply lines, so Nagle batching is turned off to avoid
  			// delaying each one.
  			socket.setTcpNoDelay(true);
			socket.setKeepAlive(true);
			serverSocket.close(); //Close Server Socket
			// Buffered because recv reads one byte at a time.
			dis = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			dos = new DataOutputStream(socket.getOutputStream());
		} catch (IOException e) {
			Message.printError("#ERROR ACCEPT SOCKET CONNECT");
			Message.printError("#FilePath: %s",filePath);
			Message.printError("SOCKET IP: %s, Port: %d","127.0.0.1",serverPort);
			Message.printError(ExceptionUtils.getStackTrace(e));
			stopSearch("0,0,0,0");

			try {
				serverSocket.close();
			} catch (IOException e1) {
			}

			throw new Warning(Warning.Type.SEARCH_CONNECT_ERROR
					,String.format("CLIENT ACCEPT SEARCH ERROR%s>>IP: 127.0.0.1 Port: %d",System.getProperty("line.separator"),serverPort));
		}

		/*
		 * STDOUT
		 */
		readStdout = new Thread(() -> {
			// The reader is assigned inside the thread; stopSearch closes it only once this
			// assignment has happened.
			stdoutIS = new BufferedReader(new InputStreamReader(search.getInputStream()));
			String temp = null;
			try {
				// The loop ends when finish is set (checked before each read) or at end of stream;
				// a blocked readLine returns only on a line, end of stream or the stream being
				// closed.
				while(!finish && (temp = stdoutIS.readLine())!=null) {
					// Both reader threads lock the same instance, so updates to the view and the
					// shared buffers never interleave.
					synchronized (SOCKET.this) {
						if(room!=null)
							room.setConnectInfo(temp);
						else
							Message.printErrCLI(temp);
						connect_Info.append(String.format("%s%s", temp,System.lineSeparator()));
					}

					try {
						// Interruption during the pause is only logged; the loop keeps reading.
						Thread.sleep(STDOUT_READ_DELAY);
					} catch (InterruptedException e2) {
						Message.printError(ExceptionUtils.getStackTrace(e2));
					}
				}
				Message.printInfo("Close Search STDOUT Stream");
			} catch (IOException e2) {
				Message.printError("#ERROR SOCKET READ STDIN STREAM");
				Message.printError(ExceptionUtils.getStackTrace(e2));
			}
		});
		readStdout.setPriority(stdThreadPriority);
		readStdout.start();

		/*
		 * STDERR
		 */
		readStderr = new Thread(() -> {
			// Same pattern as the stdout thread, feeding setErrorInfo and error_Info.
			stderrIS = new BufferedReader(new InputStreamReader(search.getErrorStream()));
			String temp = null;
			try {
			   while (!finish && (temp = stderrIS.readLine()) != null) {
				   synchronized (SOCKET.this) {
					   if(room!=null)
						   room.setErrorInfo(temp);
					   else
						   Message.printErrCLI(temp);
					   error_Info.append(String.format("%s%s", temp,System.lineSeparator()));
				   }

				   try {
					   Thread.sleep(STDERR_READ_DELAY);
				   } catch (InterruptedException e2) {
					   Message.printError(ExceptionUtils.getStackTrace(e2));
				   }
			   }
			   Message.printInfo("Close Search STDERR Stream");
		   } catch (IOException e2) {
			   Message.printError("#ERROR SOCKET READ ERROR STREAM");
			   Message.printError(ExceptionUtils.getStackTrace(e2));
		   }
		});
		readStderr.setPriority(errThreadPriority);
		readStderr.start();
	}


	@Override protected Packet askMove(String action) throws Warning {
		/*
		 * Set Time Stamp
		 */
		stdout_lock.writeLock().lock();
		stderr_lock.writeLock().lock();
		// Splits on CRLF, CR or LF; an empty string still gives a count of 1.
		int lineCount = getConnectInfo().split("\r\n|\r|\n").length;
		stdout_stamp.add(lineCount);
		stderr_stamp.add(lineCount);
		stdout_lock.writeLock().unlock();
		stderr_lock.writeLock().unlock();

		/*
		 * Ask Move
		 */
		Packet p = new Packet();
		// Action.get maps the game's action name to the protocol word, and one reply line is
		// awaited.
		send(String.format("/ask %s",Action.get(action)));
		String result = recv();
		String[] result_array = result.split(" ");

		// The reply must contain the asked word in its first token, or be /pass when hu, eat, pong
		// or gong was asked; for example asking "throw" accepts "/throw x" but not "/pass".
		if(
				(result_array[0].contains(Action.get(action))
						||((Action.get(action).equals("hu") || Action.get(action).equals("eat") || Action.get(action).equals("pong") || Action.get(action).equals("gong")
								)&&result_array[0].equals("/pass")
						)
				)
		) {
			// Allowed shapes: /throw plus one token, /eat or /pong plus two tokens.
			if(result_array[0].equals("/throw") && result_array.length==2
					|| result_array[0].equals("/eat") && result_array.length==3
					|| result_array[0].equals("/pong") && result_array.length==3
					) {
				//Do Nothing
			} else if(result_array[0].equals("/gong") && result_array.length > 1) {
				// The gong subtype in the second token fixes the length: 4 needs 5 tokens, 0 needs
				// 6 and 1 needs 3, the same codes sendMove uses for G, HG and UG.
				if(result_array[1].equals("4") && result_array.length==5
						|| result_array[1].equals("0") && result_array.length==6
						|| result_array[1].equals("1") && result_array.length== 3
						) {
					//Do Nothing
				} else {
					throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR
							,String.format("THE FORMAT OF RECV DATA IS ILLEGAL%n%s",result));
				}
			} else if(result_array[0].equals("/hu") && result_array.length==1
					|| result_array[0].equals("/pass") && result_array.length==1) {
				//Do Nothing
			} else {
				throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR
						,String.format("THE FORMAT OF RECV DATA IS ILLEGAL%n%s",result));
			}
		} else {
			throw new Warning(Warning.Type.SEARCH_FORMAT_ERROR
					,String.format("THE FORMAT OF RECV DATA IS ILLEGAL%n%s",result));
		}

		// The packet carries the raw reply text unchanged.
		p.setAction(MJ_Action.Ask);
		p.setData(result);

		return p;
	}

	@Override protected void sendMove(String step, int step_time, int total_spent_time, int time, boolean isLast) throws Warning {
		// A step is "<position> <action> <args...>"; playerID is the 1-based seat.
		String[] stepParts = step.split(" ");
		int playerID = Position.indexOf(stepParts[0])+1;
		String action = stepParts[1];
		// arg is everything after the second space, e.g. "X P a b" gives "a b".
		String arg = step.substring(step.indexOf(' ',step.indexOf(' ',0)+1)+1,step.length());
		String move = "";

		// Stamps are recorded only for this program's own moves.
		if(playerID == playerNum) {
			/*
			 * Set Time Stamp
			 */
			stdout_lock.writeLock().lock();
			stderr_lock.writeLock().lock();
			int lineCount2 = getConnectInfo().split("\r\n|\r|\n").length;
			stdout_stamp.add(lineCount2);
			stderr_stamp.add(lineCount2);
			stdout_lock.writeLock().unlock();
			stderr_lock.writeLock().unlock();
		}

		// Step codes become protocol commands; codes not listed, such as M, pass through
		// unchanged.
		if(action.equals("SM") ||action.equals("H"))
			action = "/hu";
		else if(action.equals("HG")) {
			action = "/gong";
			arg = String.format("0 %s",arg);
			// For another seat's HG only "0" is sent, so the child gets the subtype without the
			// tiles.
			if(playerID != playerNum)
				arg = "0";
		} else if(action.equals("UG")) {
			action = "/gong";
			arg = String.format("1 %s",arg);
		} else if(action.equals("G")) {
			action = "/gong";
			arg = String.format("4 %s",arg);
		} else if(action.equals("P"))
			action = "/pong";
		else if(action.equals("ER") || action.equals("EM") ||action.equals("EL"))
			action = "/eat";
		else if(action.equals("MD")) {
			action = "/throw";
			// MD and HD both become /throw, told apart by a trailing 0 or 1.
			arg = String.format("%s 0",arg);
		} else if(action.equals("HD")) {
			action = "/throw";
			arg = String.format("%s 1",arg);
		}


		// Draws are sent only for this program's own seat and carry no player id; other seats'
		// draws are dropped.
		if(action.equals("M")) {
			if(playerID != playerNum)
				return;
			else {
				action = "/mo";
				move = String.format("%s %s",action,arg);
			}
		} else
			move = String.format("%s %d %s",action,playerID,arg);

		send(move);
	}

	@Override protected void sendGameInfo(SettingFile setting, int playerID
			, String tableWind, String roundWind, int open, int dealer, int dealerCount
			, int player1Score, int player2Score, int player3Score, int player4Score) throws Warning{
		// The first reply line is awaited and its content ignored before the start and init
		// commands follow.
		send("/ready");
		recv();
		send(String.format("/start MJ %s %s",playerID,filePath));
		send(String.format("/initGame %s %s %d %d %d"
				, Wind.get(tableWind),Wind.get(roundWind),open,dealer,dealerCount));
	}

	@Override protected void sendInitBoard(String InitBoard, String[] steps, Integer[] step_time
			, Integer[] total_spent_time, int[] player_times) throws Warning {
		// Only the first comma-separated field is used and "000" tokens are left out, e.g. "a 000
		// b,..." sends "/initCard a b".
		String[] initHandTiles = InitBoard.split(",")[0].split(" ");
		StringBuilder handTilesSB = new StringBuilder();
		for(String Tile:initHandTiles) {
			if(!Tile.equals("000")) {
				handTilesSB.append(" ").append(Tile);
			}
		}
		send(String.format("/initCard%s",handTilesSB.toString()));

		// Earlier steps are replayed through sendMove with isLast false; player_times is indexed
		// by the 0-based seat.
		for(int i=0;i<steps.length;i++) {
			int PlayerIndex = Position.indexOf(steps[i].split(" ")[0]);
			sendMove(steps[i], step_time[i], total_spent_time[i], player_times[PlayerIndex], false);
		}
	}

	@Override protected void gameStart(int playerNum) throws Warning {
		this.playerNum = playerNum;
	}

	@Override protected void sendGameResult(String result) throws Warning {
		// The last four comma fields become the /exit scores, e.g. "x,1,2,3,4" sends "/exit 1 2 3
		// 4"; at least four fields are needed.
		String[] tempString = result.split(",");
		send(String.format("/exit %s %s %s %s"
				, tempString[tempString.length-4],tempString[tempString.length-3]
						,tempString[tempString.length-2],tempString[tempString.length-1]));
	}

	@Override protected void sendUpdateRoomPlayerInfo(String action, String info) throws Warning { //Do Nothing
	}

	@Override protected void stopSearch(String result) {
		// finish is set first so the reader loops stop and the error paths in send and recv do not
		// call stopSearch again.
		finish = true;
		// /exit goes out only while the process is alive; a failed send is ignored so shutdown
		// continues.
		if(search!=null && search.isAlive()) {
			try {
				sendGameResult(result);
			} catch (Warning e) {
			}
		}

		// The child gets 500 ms after /exit to quit by itself. The timer then kills it, which
		// releases the waitFor below, and ends its own thread.
		Timer wait_for_close = new Timer();
		wait_for_close.schedule(new TimerTask() {
			@Override
			public void run() {
				if(search!=null) {
					if(search.isAlive()) {
						try {
							search.destroyForcibly().waitFor();
						} catch (InterruptedException e) {
							Message.printError(ExceptionUtils.getStackTrace(e));
						}
					}
				}
				wait_for_close.cancel();
			}
		}, 500);

		// Blocks until the child exits, either by itself or through the timer's forced kill.
		if(search!=null) {
			if(search.isAlive()) {
				try {
					search.waitFor();
				} catch (InterruptedException e) {
					Message.printError(ExceptionUtils.getStackTrace(e));
				}
			}
		}

		// The socket is closed only after the process has ended.
		if(socket!=null) {
			try {
				socket.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}

		// Closing the readers unblocks any readLine still waiting in the reader threads.
		if(readStdout!=null && stdoutIS!=null) {
			try {
				stdoutIS.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}

		if(readStderr!=null && stderrIS!=null) {
			try {
				stderrIS.close();
			} catch (IOException e) {
				Message.printError(ExceptionUtils.getStackTrace(e));
			}
		}
	}


	private String recv() throws Warning {
		byte b;
		String result="";

		int data_len = 0;
		try {
			// The buffer doubles when full, e.g. the 1025th byte grows it to 2048; the newline is
			// not stored and trim drops a trailing CR.
			byte[] data = new byte[1024];
			while((b = dis.readByte()) != '\n') {
				if(data_len == data.length)
					data = Arrays.copyOf(data, data.length*2);
				data[data_len] = b;
				data_len++;
			}
			result = new String(data,0,data_len).trim();
		} catch (IOException e) {
			Message.printError("#ERROR SOCKET RECV DATA FROM SEARCH");
			Message.printError("#IP: %s, Port: %d","127.0.0.1",socket.getPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			// Skipped during shutdown, since stopSearch itself calls send and would otherwise
			// recurse.
			if(!finish)
				stopSearch("0,0,0,0");
			try {
				// The log is written out before the failure is reported to the caller.
				writeInteractiveLog();
			} catch (IOException e1) {
				e1.printStackTrace(Message.errorStream);
			}
			throw new Warning(Warning.Type.SEARCH_RECV_ERROR,"SEARCH RECV DATA ERROR");

		}

		Message.printInfo("Socket Recv: %s",result);
		commandLogSB.append(String.format("%s%n", result));
		if(room!=null)
			room.setConnectInfo(String.format("[Client Recv: %s]",result));
		else
			Message.printCLI(String.format("[Client Recv: %s]",result));
		if(room!=null)
			room.setInteractiveLog(String.format("%s%n",result));
		return result;
	}

	private void send(String data) throws Warning {
		Message.printInfo("Socket Send: %s",data);
		commandLogSB.append(String.format("%s%n", data));
		if(room!=null)
			room.setConnectInfo(String.format("[Client Send: %s]",data));
		else
			Message.printCLI(String.format("[Client Send: %s]",data));
		if(room!=null)
			room.setInteractiveLog(String.format("%s%n",data));
		try {
			StringBuilder sb = new StringBuilder();
			// Each command ends with the platform line separator and is encoded with the default
			// charset.
			sb.append(data).append(System.getProperty("line.separator"));
			dos.write(sb.toString().getBytes());
			dos.flush();
		} catch (IOException e) {
			Message.printError("#ERROR SOCKET SEND DATA TO SEARCH");
			Message.printError("#IP: %s, Port: %d","127.0.0.1",socket.getPort());
			Message.printError(ExceptionUtils.getStackTrace(e));
			if(!finish)
				stopSearch("0,0,0,0");
			try {
				writeInteractiveLog();
			} catch (IOException e1) {
				e1.printStackTrace(Message.errorStream);
			}
			throw new Warning(Warning.Type.SEARCH_SEND_ERROR,"SEARCH SEND DATA ERROR");

		}
	}

	/**
	 * Returns every line exchanged so far, in order.
	 */
	@Override protected String getInteractiveLog() {
		return this.commandLogSB.toString();
	}

}
