package client;

/**
 * Packet codes of the framework; 11 is UpdateRoomPlayer and 20 Register, and a game's own codes
 * start at 22.
 */
public class Action {
	public static final short Login = 1;
	public static final short OpenRoom = 2;
	public static final short RoomList = 3;
	public static final short EnterRoom = 4;
	public static final short ContestJoin = 5;

	/** Index i names code i. */
	public static final String[] ActionName = { "", "Login", "OpenRoom", "RoomList", "EnterRoom", "ContestJoin",
			"", "", "", "", "", "UpdateRoomPlayer", "", "", "", "", "", "", "", "", "Register" };
}
