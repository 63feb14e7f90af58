package client;

import java.io.File;

/**
 * The program folder is the working directory; Setting/, Board/, WebServer/ and LocalServer/ lie
 * beneath it.
 */
public class ProgramPath {
	public static String getProgramPath() {
		return new File(System.getProperty("user.dir")).getAbsolutePath();
	}

	public static String changePathToAbsolute(String path) {
		File f = new File(path);
		return f.isAbsolute() ? f.getPath() : new File(getProgramPath(), path).getAbsolutePath();
	}
}
