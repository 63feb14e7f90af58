package client;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the server for the rooms that wait for players; each row is one comma line.
 */
public abstract class GetRoomList {
	protected Server server;

	public GetRoomList(Server server) {
		this.server = server;
	}

	public ArrayList<String> get(String gametype, String account) throws Warning {
		Packet p = new Packet(Action.RoomList, gametype + "," + account);
		server.send(p);
		server.recv(p);
		ArrayList<String> rows = new ArrayList<>();
		for (String row : p.getData().split("\n"))
			if (!row.isEmpty())
				rows.add(row);
		return rows;
	}

	/** The row as it is shown. */
	public abstract String[] changeShowType(String[] row);

	public abstract String[] getColumnNames();

	/** Whether the shown row may be entered, and why not. */
	public abstract Pair<Boolean, String> checkLegal(List<String> row);

}
