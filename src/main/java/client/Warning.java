package client;

/**
 * A failure the user is told about: its type says what went wrong, its message the details.
 */
public class Warning extends Exception {
	public enum Type {
		SERVER_CONNECT_ERROR, SERVER_SEND_ERROR, SERVER_RECV_ERROR, LOGIN_ERROR,
		ROOM_OPEN_ERROR, ROOM_ENTER_ERROR, CONTEST_ERROR, LOCAL_SERVER_ERROR,
		BOARD_FORMAT_ERROR, BOARD_FILE_EMPTY, WRITE_FILE_ERROR,
		SEARCH_CONNECT_ERROR, SEARCH_NO_FOUND, SEARCH_FORMAT_ERROR, SEARCH_RECV_ERROR,
		SEARCH_SEND_ERROR, SEARCH_NO_RESPONSE,
		WEBSERVER_START_ERROR, WEBSERVER_RECV_TIMEOUT
	}

	private final Type type;

	public Warning(Type type, String message) {
		super(message);
		this.type = type;
	}

	public Type getType() {
		return type;
	}

	@Override
	public String toString() {
		return type + ": " + getMessage();
	}
}
