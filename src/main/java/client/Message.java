package client;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

/**
 * Output of the client: printInfo and printError go to the log file client.log in the program
 * folder, the CLI methods to the console. With no arguments a text is printed as it is.
 */
public class Message {
	public static final PrintStream errorStream = openLog();

	private static PrintStream openLog() {
		try {
			return new PrintStream(new FileOutputStream(
					Paths.get(ProgramPath.getProgramPath(), "client.log").toFile(), true), true, StandardCharsets.UTF_8);
		} catch (IOException e) {
			return System.err;
		}
	}

	private static String format(String fmt, Object... args) {
		return args.length == 0 ? fmt : String.format(fmt, args);
	}

	public static void printInfo(String fmt, Object... args) {
		errorStream.println(format(fmt, args));
	}

	public static void printError(String fmt, Object... args) {
		errorStream.println("[ERROR] " + format(fmt, args));
	}

	public static void printCLI(String fmt, Object... args) {
		System.out.println(format(fmt, args));
	}

	public static void printxCLI(String fmt, Object... args) {
		System.out.print(format(fmt, args));
		System.out.flush();
	}

	public static void printErrCLI(String text) {
		System.err.println(text);
	}
}
