/*
 * Opens a socket to a host and port with a five-second connect timeout and frames packets over it.
 * send writes the action as a short, the UTF-8 byte count as an int and then the bytes; recv reads
 * the same three parts back into a Packet the caller supplies. Failures come back as a Warning
 * whose type names the step: connect, send or receive.
 */
package client;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * The TCP connection to the game server. A packet on the wire is a 2-byte action, a 4-byte
 * length and that many bytes of UTF-8 data, big-endian.
 */
public class Server {
	public static final int PORT = 4502;

	private final Socket socket;
	private final DataInputStream in;
	private final DataOutputStream out;

	public Server(String ip, int port) throws Warning {
		try {
			socket = new Socket();
			// Waits at most 5000 ms; a port outside 0 to 65535 raises IllegalArgumentException,
			// reported like any other connection failure.
			socket.connect(new InetSocketAddress(ip, port), 5000);
			// Nagle's algorithm is off, so small packets go out at once instead of being held back
			// to be merged.
			socket.setTcpNoDelay(true);
			in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
			out = new DataOutputStream(socket.getOutputStream());
		} catch (IOException | IllegalArgumentException e) {
			throw new Warning(Warning.Type.SERVER_CONNECT_ERROR,
					String.format("CAN NOT CONNECT TO SERVER %s:%d (%s)", ip, port, e.getMessage()));
		}
	}

	/** Sends from several threads are kept whole. */
	public synchronized void send(Packet p) throws Warning {
		// The length field counts encoded bytes, not characters: data "é" is sent with length 2.
		// Null data is sent as length 0.
		byte[] data = (p.getData() == null ? "" : p.getData()).getBytes(StandardCharsets.UTF_8);
		try {
			out.writeShort(p.getAction());
			out.writeInt(data.length);
			out.write(data);
			out.flush();
		} catch (IOException e) {
			throw new Warning(Warning.Type.SERVER_SEND_ERROR, "SEND TO SERVER ERROR: " + e.getMessage());
		}
	}

	public void recv(Packet p) throws Warning {
		try {
			short action = in.readShort();
			// readFully blocks until the whole length has arrived; a stream that ends mid-packet
			// raises EOFException, reported as SERVER_RECV_ERROR.
			byte[] data = new byte[in.readInt()];
			in.readFully(data);
			p.setAll(action, new String(data, StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new Warning(Warning.Type.SERVER_RECV_ERROR, "RECV FROM SERVER ERROR: " + e.getMessage());
		}
	}

	public void close() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
