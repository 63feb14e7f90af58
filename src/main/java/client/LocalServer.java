package client;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * The game server run on this machine: the program LocalServer/<game name> under the program
 * folder, started for a room and stopped with it.
 */
public class LocalServer {
	public static final String IP = "127.0.0.1";

	private final File program;
	private Process process;

	public LocalServer(String gameName) {
		program = new File(new File(ProgramPath.getProgramPath(), "LocalServer"), gameName);
	}

	/** Starts the program and waits until it takes connections. */
	public void start() throws Warning {
		try {
			process = new ProcessBuilder(program.getPath()).directory(program.getParentFile())
					.redirectErrorStream(true).redirectOutput(new File(ProgramPath.getProgramPath(), "localserver.log"))
					.start();
		} catch (IOException e) {
			throw new Warning(Warning.Type.LOCAL_SERVER_ERROR, "CAN NOT START " + program.getPath());
		}
		for (int i = 0; i < 100; i++) {
			if (!process.isAlive())
				break;
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(IP, Server.PORT), 200);
				return;
			} catch (IOException e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
					break;
				}
			}
		}
		stop();
		throw new Warning(Warning.Type.LOCAL_SERVER_ERROR, "LOCAL SERVER DID NOT START: " + program.getPath());
	}

	public void stop() {
		if (process != null) {
			process.descendants().forEach(ProcessHandle::destroy);
			process.destroy();
		}
	}
}
