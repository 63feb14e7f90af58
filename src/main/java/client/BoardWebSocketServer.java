package client;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * A WebSocket server for one browser board. It listens on a free port, tells where to open the
 * board page and opens it in the browser (BROWSER), and passes text lines both ways. When a board
 * connects it notifies on itself; when the board drops while the game runs it calls
 * boardCloseErrorListener.
 */
public abstract class BoardWebSocketServer {
	private final Room_SettingFile.BoardOpenType type;
	private final Room room;
	private final boolean isCLI;
	private final boolean needCloseWeb;
	private final int port;
	private final WebSocketServer server;
	private final BlockingQueue<String> inbox = new LinkedBlockingQueue<>();
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile WebSocket board;
	private volatile boolean stopped = false;

	public BoardWebSocketServer(Room_SettingFile.BoardOpenType type, SettingFile.STARTMODE startMode, Room room,
			Game game, String gameName, boolean isCLI, boolean isPlay, boolean needCloseWeb) throws Warning {
		this.type = type;
		this.room = room;
		this.isCLI = isCLI;
		this.needCloseWeb = needCloseWeb;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		} catch (IOException e) {
			throw new Warning(Warning.Type.WEBSERVER_START_ERROR, "NO FREE PORT FOR THE BOARD");
		}
		server = new WebSocketServer(new InetSocketAddress(port)) {
			@Override
			public void onOpen(WebSocket conn, ClientHandshake handshake) {
				if (board != null && board.isOpen()) {
					conn.close();
					return;
				}
				board = conn;
				Message.printInfo(">> Board connected on port %d", port);
				synchronized (BoardWebSocketServer.this) {
					BoardWebSocketServer.this.notifyAll();
				}
			}

			@Override
			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
				if (conn != board || stopped)
					return;
				stopped = true;
				new Thread(BoardWebSocketServer.this::boardCloseErrorListener).start();
			}

			@Override
			public void onMessage(WebSocket conn, String message) {
				inbox.add(message.trim());
			}

			@Override
			public void onError(WebSocket conn, Exception ex) {
				Message.printError("BOARD WEBSOCKET ERROR: %s", ex.toString());
				started.countDown();
			}

			@Override
			public void onStart() {
				started.countDown();
			}
		};
		server.setReuseAddr(true);
	}

	public int getDistributionPort() {
		return port;
	}

	/** Listens and shows the board page's address; BROWSER also opens it in the browser. */
	public void start() throws Warning {
		server.start();
		try {
			started.await(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw new Warning(Warning.Type.WEBSERVER_START_ERROR, "BOARD SERVER START INTERRUPTED");
		}
		String page = getHtmlFileName();
		int query = page.indexOf('?');
		String url = new File(page.substring(0, query)).toPath().toUri() + page.substring(query);
		String text = String.format(I18n.t("client.board.open.at"), url);
		Message.printInfo(text);
		if (isCLI || room == null)
			Message.printCLI(text);
		else
			room.setConnectInfo(text);
		if (type == Room_SettingFile.BoardOpenType.BROWSER)
			Room.openInBrowser(URI.create(url));
	}

	/** Starts and waits until a board has connected. */
	public void start_and_wait_Connect() throws Warning {
		synchronized (this) {
			start();
			while (board == null) {
				try {
					wait();
				} catch (InterruptedException e) {
					throw new Warning(Warning.Type.WEBSERVER_START_ERROR, "BOARD CONNECT INTERRUPTED");
				}
			}
		}
	}

	/**
	 * Sends a line to the board. A line for a page that is gone or being replaced is dropped: the
	 * game goes on, and a new board is replayed the game so far.
	 */
	public void send(String data) throws Warning {
		WebSocket b = board;
		try {
			if (b == null)
				throw new WebsocketNotConnectedException();
			b.send(data);
		} catch (WebsocketNotConnectedException e) {
			Message.printInfo("Board not connected, line dropped: %s", data);
		}
	}

	/** The next line from the board; blocks until one comes. */
	public String recv() throws Warning {
		try {
			return inbox.take();
		} catch (InterruptedException e) {
			throw new Warning(Warning.Type.WEBSERVER_RECV_TIMEOUT, "BOARD RECV INTERRUPTED");
		}
	}

	/** The next line from the board, or WEBSERVER_RECV_TIMEOUT when none came within ms. */
	public String recv(int ms) throws Warning {
		String line = null;
		try {
			line = inbox.poll(ms, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
		if (line == null)
			throw new Warning(Warning.Type.WEBSERVER_RECV_TIMEOUT, "BOARD RECV TIMEOUT");
		return line;
	}

	/** Stops listening; the page is told to close itself when needCloseWeb. */
	public void stopWebServer() {
		stopped = true;
		WebSocket b = board;
		if (needCloseWeb && b != null && b.isOpen())
			b.send("close");
		try {
			server.stop(500);
		} catch (InterruptedException e) {
		}
	}

	protected abstract String getHtmlFileName();

	protected abstract void boardCloseErrorListener();
}
