/*
 * Stand-in for the platform's Mahjong game server, which is not part of this project: a plain
 * server that lets the client run. It registers and logs in accounts (an unknown account is
 * created at log-in), opens, lists and enters rooms, runs one contest, and plays each room's
 * games with bots in the seats no client takes. Its rules are the stand-in's own and short: a
 * seeded wall, draw and discard, a claimed hu is accepted, and a game ends in Draw when the wall
 * runs low. With --local it is the local server, which also answers a human's abort and undo.
 *
 *   java -cp target/mj.jar standin.GameServer [--local]      (listens on port 4502)
 */
package standin;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

public class GameServer {
	public static final int PORT = 4502;
	static final short LOGIN = 1, OPEN_ROOM = 2, ROOM_LIST = 3, ENTER_ROOM = 4, CONTEST_JOIN = 5,
			UPDATE_ROOM_PLAYER = 11, REGISTER = 20, INITIAL_SETTING = 22, INITIAL_BOARD = 23, GAME_START = 24,
			MOVE = 25, ASK = 26, GAME_RESULT = 27, BOARD_RECORD = 28, GAME_FINISH = 29, ABORT = 32, UNDO = 33;
	/** The contest's own room options, in the 16 fields of an open-room packet (gametype first). */
	static final String CONTEST_ROOM = "MJ,contest,0,0,2,240,0,0,0,0,0,0,,1000/500,1,0";

	final boolean local;
	final Map<String, String> accounts = new ConcurrentHashMap<>();
	final Map<Integer, Table> tables = new ConcurrentHashMap<>();
	final AtomicInteger nextTableId = new AtomicInteger(1);

	GameServer(boolean local) {
		this.local = local;
	}

	public static void main(String[] args) throws IOException {
		GameServer server = new GameServer(Arrays.asList(args).contains("--local"));
		try (ServerSocket listener = new ServerSocket()) {
			listener.setReuseAddress(true);
			listener.bind(new java.net.InetSocketAddress(PORT));
			System.out.println("Stand-in game server on port " + PORT + (server.local ? " (local)" : ""));
			while (true) {
				Socket socket = listener.accept();
				new Thread(server.new Client(socket)).start();
			}
		}
	}

	/** A packet as the wire carries it. */
	record Pkt(short action, String data) {
	}

	static final Pkt GONE = new Pkt((short) -1, "");

	/** One client connection. Game answers go to the queue its table's thread reads. */
	class Client implements Runnable {
		final Socket socket;
		final DataOutputStream out;
		final BlockingQueue<Pkt> answers = new LinkedBlockingQueue<>();
		String account;
		int kind;
		Table table;

		Client(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new DataOutputStream(socket.getOutputStream());
		}

		synchronized void send(short action, String data) {
			try {
				byte[] bytes = data.getBytes(StandardCharsets.UTF_8);
				out.writeShort(action);
				out.writeInt(bytes.length);
				out.write(bytes);
				out.flush();
			} catch (IOException e) {
				close();
			}
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()))) {
				while (true) {
					short action = in.readShort();
					byte[] data = new byte[in.readInt()];
					in.readFully(data);
					handle(new Pkt(action, new String(data, StandardCharsets.UTF_8)));
				}
			} catch (IOException e) {
				answers.add(GONE);
				Table t = table;
				if (t != null)
					t.leave(this);
			}
		}

		void handle(Pkt p) {
			String[] f = p.data().split(",", -1);
			switch (p.action()) {
			case REGISTER:
				if (f.length < 2 || !f[0].matches("[A-Za-z0-9_\\-]{1,32}") || f[1].isEmpty())
					send(REGISTER, "2");
				else
					send(REGISTER, accounts.putIfAbsent(f[0], f[1]) == null ? "0" : "1");
				break;
			case LOGIN:
				if (f.length < 2 || !f[0].matches("[A-Za-z0-9_\\-]{1,32}")) {
					send(LOGIN, "2");
					break;
				}
				accounts.putIfAbsent(f[0], f[1]);
				boolean ok = accounts.get(f[0]).equals(f[1]);
				if (ok)
					account = f[0];
				send(LOGIN, ok ? "0" : "1");
				break;
			case OPEN_ROOM:
				openRoom(p.data(), false);
				break;
			case CONTEST_JOIN:
				openRoom(CONTEST_ROOM.replaceFirst("^MJ,contest,0", "MJ," + account + "," + f[f.length - 1]) + ",No",
						true);
				break;
			case ROOM_LIST:
				send(ROOM_LIST, tables.values().stream().filter(Table::waiting).map(Table::row)
						.collect(Collectors.joining("\n")));
				break;
			case ENTER_ROOM:
				Table t = f.length == 4 && f[0].matches("\\d+") ? tables.get(Integer.parseInt(f[0])) : null;
				if (account == null || t == null || !t.join(this, Integer.parseInt(f[2]), Integer.parseInt(f[3]))) {
					send(ENTER_ROOM, "1,THE ROOM CAN NOT BE ENTERED");
					break;
				}
				send(ENTER_ROOM, "0");
				t.pushPlayers();
				t.startWhenFull();
				break;
			case UPDATE_ROOM_PLAYER:
				if (table != null)
					send(UPDATE_ROOM_PLAYER, table.seatList());
				break;
			case 0:
				break;
			default:
				answers.add(p);
			}
		}

		/** Opens a room from the 16 open-room fields and its board; a contest answers with its row. */
		void openRoom(String data, boolean contest) {
			String[] f = data.split(",", 17);
			if (account == null || f.length < 17) {
				send(contest ? CONTEST_JOIN : OPEN_ROOM, "1,THE ROOM CAN NOT BE OPENED");
				return;
			}
			Table t;
			try {
				t = new Table(GameServer.this, nextTableId.getAndIncrement(), account, f);
			} catch (RuntimeException e) {
				send(contest ? CONTEST_JOIN : OPEN_ROOM, "1,BAD ROOM SETTING " + e.getMessage());
				return;
			}
			tables.put(t.id, t);
			t.join(this, Integer.parseInt(f[15]), Integer.parseInt(f[2]));
			send(contest ? CONTEST_JOIN : OPEN_ROOM, "0," + (contest ? t.rawRow() : String.valueOf(t.id)));
			t.startWhenFull();
		}
	}

	/** A room and the games played in it. */
	static class Table {
		final GameServer server;
		final int id;
		final String host;
		final int hostKind, mid, repeat, timeLimit, onePly, plyShare, continueDealer, fair, bot, wallRate, players;
		final int baseSeed;
		final String seedText, score, board;
		final Client[] seats = new Client[4];
		final int[] kinds = new int[4];
		final String[] names = new String[4];
		final int[] total = new int[4];
		volatile boolean started = false;

		Table(GameServer server, int id, String host, String[] f) {
			this.server = server;
			this.id = id;
			this.host = host;
			hostKind = Integer.parseInt(f[2]);
			mid = Integer.parseInt(f[3]);
			repeat = Integer.parseInt(f[4]);
			timeLimit = Integer.parseInt(f[5]);
			onePly = Integer.parseInt(f[6]);
			plyShare = Integer.parseInt(f[7]);
			continueDealer = Integer.parseInt(f[8]);
			fair = Integer.parseInt(f[9]);
			bot = Integer.parseInt(f[10]);
			wallRate = Integer.parseInt(f[11]);
			seedText = f[12];
			score = f[13].matches("\\d+/\\d+") ? f[13] : "1000/500";
			players = Math.max(1, Math.min(4, Integer.parseInt(f[14])));
			board = f[16];
			baseSeed = seedText.matches("\\d{1,9}") ? Integer.parseInt(seedText) : new Random().nextInt(100000);
			if (repeat < 1)
				throw new IllegalArgumentException("repeat " + repeat);
		}

		synchronized int clients() {
			return (int) Arrays.stream(seats).filter(c -> c != null).count();
		}

		boolean waiting() {
			return !started && clients() < players;
		}

		/** Seats the client at the seat asked for (1-4) when free, else at a random free seat. */
		synchronized boolean join(Client c, int seat, int kind) {
			if (started || clients() >= players)
				return false;
			int s = seat - 1;
			if (s < 0 || s > 3 || seats[s] != null) {
				List<Integer> free = new ArrayList<>();
				for (int i = 0; i < 4; i++)
					if (seats[i] == null)
						free.add(i);
				s = free.get(new Random().nextInt(free.size()));
			}
			seats[s] = c;
			kinds[s] = kind;
			names[s] = c.account;
			c.table = this;
			return true;
		}

		/** A client that leaves a started game ends it when the game next waits for it. */
		synchronized void leave(Client c) {
			if (started)
				return;
			for (int i = 0; i < 4; i++)
				if (seats[i] == c) {
					seats[i] = null;
					names[i] = null;
				}
			if (clients() == 0)
				server.tables.remove(id);
			else
				pushPlayers();
		}

		String seatList() {
			return Arrays.stream(names).map(n -> n == null ? "-" : n).collect(Collectors.joining("/"));
		}

		void pushPlayers() {
			for (Client c : seats)
				if (c != null)
					c.send(UPDATE_ROOM_PLAYER, seatList());
		}

		String row(String state) {
			return String.join(",", String.valueOf(id), state, host, String.valueOf(hostKind), String.valueOf(mid),
					String.valueOf(repeat), String.valueOf(timeLimit), String.valueOf(onePly), String.valueOf(plyShare),
					String.valueOf(continueDealer), String.valueOf(fair), String.valueOf(bot), String.valueOf(wallRate),
					String.valueOf(baseSeed), score, String.valueOf(players), String.valueOf(players - clients()));
		}

		String row() {
			return row("Waiting");
		}

		String rawRow() {
			return row("Playing");
		}

		synchronized void startWhenFull() {
			if (started || clients() < players)
				return;
			started = true;
			int bots = 0;
			for (int i = 0; i < 4; i++)
				if (names[i] == null)
					names[i] = "Bot" + (++bots);
			new Thread(this::play).start();
		}

		void play() {
			int dealerCount = 0;
			try {
				for (int round = 1; round <= repeat; round++) {
					int seed = wallRate == 0 ? baseSeed + round - 1 : wallRate == 1 ? baseSeed + (round - 1) / 4 : baseSeed;
					Deal deal = new Deal(this, round, seed, dealerCount);
					String result = deal.play();
					dealerCount = (result.equals("Draw") || deal.winner == 0) && continueDealer == 1 ? dealerCount + 1 : 0;
				}
				broadcast(GAME_FINISH, "");
			} catch (Gone e) {
				broadcast(GAME_FINISH, "");
			} finally {
				server.tables.remove(id);
			}
		}

		void broadcast(short action, String data) {
			for (Client c : seats)
				if (c != null)
					c.send(action, data);
		}

		/** Waits for every client's answer to action (22, 23 or 28). */
		void awaitAll(short action) throws Gone {
			for (Client c : seats)
				if (c != null)
					while (take(c).action() != action)
						;
		}

		Pkt take(Client c) throws Gone {
			try {
				Pkt p;
				// The stand-in does not take moves back: it refuses every undo, whenever it comes.
				while ((p = c.answers.take()).action() == UNDO)
					c.send(UNDO, "0");
				if (p == GONE)
					throw new Gone();
				return p;
			} catch (InterruptedException e) {
				throw new Gone();
			}
		}
	}

	/** A client left in the middle of a game. */
	static class Gone extends Exception {
	}

	/** One game at a table. Seats 0-3 are E, S, W, N; the dealer is East. */
	static class Deal {
		static final String SEATS = "ESWN";
		final Table table;
		final int round, seed, dealerCount;
		final List<String> wall = new ArrayList<>();
		final List<String> initial;
		final List<List<String>> hands = new ArrayList<>();
		final List<String> steps = new ArrayList<>();
		final List<Long> times = new ArrayList<>();
		final String startTime;
		String tableWind = "E", roundWind = "E";
		int open, drawPos = 65, dealCount;
		int winner = -1;

		Deal(Table table, int round, int seed, int dealerCount) {
			this.table = table;
			this.round = round;
			this.seed = seed;
			this.dealerCount = dealerCount;
			Random rnd = new Random(seed);
			for (int suit = 1; suit <= 4; suit++)
				for (int rank = 1; rank <= (suit == 4 ? 7 : 9); rank++)
					for (int copy = 1; copy <= 4; copy++)
						wall.add("" + suit + rank + copy);
			Collections.shuffle(wall, rnd);
			open = 1 + rnd.nextInt(16);
			dealCount = dealerCount;
			SimpleDateFormat format = new SimpleDateFormat("K:ma MMM d, y", Locale.ENGLISH);
			DateFormatSymbols symbols = new DateFormatSymbols(Locale.ENGLISH);
			symbols.setAmPmStrings(new String[] { "am", "pm" });
			format.setDateFormatSymbols(symbols);
			startTime = format.format(new Date());
			long now = System.currentTimeMillis();
			if (table.board.equals("No")) {
				times.add(now);
			} else if (table.board.isEmpty()) {
				// A random mid-game board: the dealer's discard and some draws and discards made.
				int moves = 1 + 2 * (2 + rnd.nextInt(8));
				times.add(now - 600L * (moves + 1));
				for (int i = 0; i < moves; i++)
					times.add(now - 600L * (moves - i));
			} else {
				loadCustom(table.board.split(","));
			}
			initial = new ArrayList<>(wall.subList(0, 65));
			for (int s = 0; s < 4; s++)
				hands.add(new ArrayList<>(wall.subList(16 * s, 16 * s + 16)));
			hands.get(0).add(wall.get(64));
			if (table.board.isEmpty()) {
				steps.add("E HD " + wall.get(64));
				for (int i = 0; i < (times.size() - 2) / 2; i++) {
					char seat = SEATS.charAt((i + 1) % 4);
					steps.add(seat + " M " + wall.get(65 + i));
					steps.add(seat + " MD " + wall.get(65 + i));
				}
			}
			replay();
		}

		/** tw,rw,open,dealerCount,<65 tiles>,n,<steps>,m,<times>: the wall goes on with the drawn tiles. */
		void loadCustom(String[] f) {
			tableWind = f[0];
			roundWind = f[1];
			open = Integer.parseInt(f[2]);
			dealCount = Integer.parseInt(f[3]);
			List<String> given = new ArrayList<>(Arrays.asList(f).subList(4, 69));
			int n = Integer.parseInt(f[69]);
			List<String> drawn = new ArrayList<>();
			for (int i = 0; i < n; i++) {
				steps.add(f[70 + i]);
				String[] s = f[70 + i].split(" ");
				if (s.length > 2 && s[1].equals("M"))
					drawn.add(s[2]);
			}
			int m = Integer.parseInt(f[70 + n]);
			for (int i = 0; i < m; i++)
				times.add(Long.parseLong(f[71 + n + i]));
			List<String> rest = new ArrayList<>(wall);
			rest.removeAll(given);
			rest.removeAll(drawn);
			wall.clear();
			wall.addAll(given);
			wall.addAll(drawn);
			wall.addAll(rest);
		}

		/** Applies the moves made before the clients came in to the hands and the wall. */
		void replay() {
			for (String step : steps) {
				String[] s = step.split(" ");
				List<String> hand = hands.get(SEATS.indexOf(s[0]));
				if (s[1].equals("M")) {
					hand.add(s[2]);
					drawPos++;
				} else if (s[1].equals("MD") || s[1].equals("HD")) {
					hand.remove(s[2]);
				}
			}
		}

		boolean isClient(int seat) {
			return table.seats[seat] != null;
		}

		String play() throws Gone {
			StringBuilder setting = new StringBuilder();
			for (int s = 0; s < 4; s++)
				setting.append(table.names[s]).append(',').append(table.kinds[s]).append(',');
			setting.append(String.join(",", tableWind, roundWind, String.valueOf(open), "1", String.valueOf(dealCount),
					String.valueOf(seed)));
			table.broadcast(INITIAL_SETTING, setting.toString());
			table.awaitAll(INITIAL_SETTING);
			for (int s = 0; s < 4; s++)
				if (isClient(s))
					table.seats[s].send(INITIAL_BOARD, initialBoard(s));
			table.awaitAll(INITIAL_BOARD);
			table.broadcast(GAME_START, "");

			// Moves made before resume at the time of the last one; the clock goes on from now.
			long shift = System.currentTimeMillis() - times.get(times.size() - 1);
			times.replaceAll(t -> t + shift);
			int turn = 0;
			String drawn = null;
			if (!steps.isEmpty()) {
				String[] last = steps.get(steps.size() - 1).split(" ");
				turn = SEATS.indexOf(last[0]);
				if (last[1].equals("M"))
					drawn = last[2];
				else
					turn = (turn + 1) % 4;
			}
			boolean needDraw = !steps.isEmpty() && drawn == null;
			String result;
			while (true) {
				List<String> hand = hands.get(turn);
				if (needDraw) {
					if (wall.size() - drawPos <= 16) {
						result = "Draw";
						break;
					}
					drawn = wall.get(drawPos++);
					hand.add(drawn);
					step(turn, "M " + drawn, false);
				}
				String tile = drawn != null ? drawn : hand.get(hand.size() - 1);
				if (isClient(turn)) {
					String[] answer = ask(turn, "SM");
					if (answer == null) {
						result = "Abort";
						break;
					}
					if (answer[1].isEmpty()) {
						step(turn, "SM " + tile, true);
						winner = turn;
						result = "Self_Drawn";
						break;
					}
					answer = ask(turn, "D");
					if (answer == null) {
						result = "Abort";
						break;
					}
					if (hand.contains(answer[1]))
						tile = answer[1];
				}
				hand.remove(tile);
				step(turn, (tile.equals(drawn) ? "MD " : "HD ") + tile, false);
				int chucker = turn;
				result = null;
				for (int i = 1; i < 4 && result == null; i++) {
					int other = (turn + i) % 4;
					if (!isClient(other))
						continue;
					String[] answer = ask(other, "H");
					if (answer == null) {
						result = "Abort";
					} else if (answer[1].isEmpty()) {
						step(other, "H " + tile, true);
						winner = other;
						result = "Win," + (chucker + 1);
					}
				}
				if (result != null)
					break;
				turn = (turn + 1) % 4;
				needDraw = true;
				drawn = null;
			}
			finish(result);
			return result.startsWith("Win") ? "Win" : result;
		}

		/** The 65 dealt tiles with the other seats' masked, then the moves made and their times. */
		String initialBoard(int seat) {
			List<String> shown = new ArrayList<>();
			for (int i = 0; i < 65; i++)
				shown.add(i / 16 == seat || (i == 64 && seat == 0) ? initial.get(i) : "000");
			StringBuilder sb = new StringBuilder(String.join(" ", shown)).append(',').append(steps.size());
			for (String s : steps)
				sb.append(',').append(masked(s, seat));
			sb.append(',').append(steps.isEmpty() ? 0 : times.size());
			if (!steps.isEmpty())
				for (long t : times)
					sb.append(',').append(t);
			return sb.toString();
		}

		static String masked(String step, int seat) {
			String[] s = step.split(" ");
			return s[1].equals("M") && SEATS.indexOf(s[0]) != seat ? s[0] + " M 000" : step;
		}

		void step(int seat, String move, boolean last) {
			String step = SEATS.charAt(seat) + " " + move;
			long lastTime = times.get(times.size() - 1);
			long now = System.currentTimeMillis();
			steps.add(step);
			times.add(now);
			for (int s = 0; s < 4; s++)
				if (isClient(s))
					table.seats[s].send(MOVE, String.join(",", masked(step, s), String.valueOf(steps.size()),
							String.valueOf(steps.size()), String.valueOf(lastTime), String.valueOf(now), last ? "1" : "0"));
		}

		/**
		 * Asks seat for code (SM, D or H) and waits for its answer: {code, argument}, the argument
		 * empty for a hu and PASS for a pass; null when the game is aborted.
		 */
		String[] ask(int seat, String code) throws Gone {
			table.broadcast(ASK, code + "," + (seat + 1) + "," + steps.size());
			Client c = table.seats[seat];
			while (true) {
				Pkt p = table.take(c);
				if (p.action() == ASK) {
					String[] answer = p.data().split(",", -1);
					return answer.length >= 2 ? answer : new String[] { code, "PASS" };
				}
				if (p.action() == ABORT) {
					c.send(ABORT, table.server.local ? "1" : "0");
					if (table.server.local)
						return null;
				}
			}
		}

		void finish(String result) throws Gone {
			String[] points = table.score.split("/");
			int unit = Integer.parseInt(points[0]) + Integer.parseInt(points[1]);
			int[] change = new int[4];
			String detail;
			if (result.equals("Self_Drawn")) {
				for (int s = 0; s < 4; s++)
					change[s] = s == winner ? 3 * unit : -unit;
				detail = "Self_Drawn," + (winner + 1) + ",1";
			} else if (result.startsWith("Win")) {
				int chucker = Integer.parseInt(result.substring(4)) - 1;
				change[winner] = unit;
				change[chucker] = -unit;
				detail = "Win," + (chucker + 1) + "," + (winner + 1) + ",1";
			} else {
				detail = result;
			}
			for (int s = 0; s < 4; s++)
				table.total[s] += change[s];
			table.broadcast(GAME_RESULT, round + "," + detail + "," + Arrays.stream(table.total)
					.mapToObj(String::valueOf).collect(Collectors.joining(",")));
			table.broadcast(BOARD_RECORD, record(result, change));
			table.awaitAll(BOARD_RECORD);
		}

		String record(String result, int[] change) {
			List<String> lines = new ArrayList<>();
			lines.add("* " + startTime);
			lines.add("* " + String.join(" vs ", table.names));
			lines.add(String.format("* time %d %d %d", table.timeLimit, table.onePly, table.plyShare));
			lines.add(String.format("* WIND %s %s %d %d", tableWind, roundWind, open, dealCount));
			lines.add(String.format("* Score %d %d %d %d", change[0], change[1], change[2], change[3]));
			lines.add("* SQRWALL " + String.join(" ", initial));
			for (int i = 0; i < steps.size(); i++)
				lines.add(String.format("* %d. %s", i + 1, steps.get(i)));
			lines.add(result.equals("Abort") ? "* Comment Abort" : "* Result " + result.split(",")[0]);
			for (int i = 0; i < times.size(); i++)
				lines.add(String.format("%d. %d", i, times.get(i)));
			return String.join("\n", lines);
		}
	}
}
