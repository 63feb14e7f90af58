package client;

/**
 * One message to or from the game server: a 2-byte action code and its text data.
 */
public class Packet {
	private short action;
	private String data;

	public Packet() {
		this((short) 0, "");
	}

	public Packet(short action, String data) {
		setAll(action, data);
	}

	public void setAll(short action, String data) {
		this.action = action;
		this.data = data;
	}

	public short getAction() {
		return action;
	}

	public void setAction(short action) {
		this.action = action;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	@Override
	public String toString() {
		return action + "," + data;
	}
}
