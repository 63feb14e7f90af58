/*
 * Stand-in for a person's Mahjong AI program (the "search"): it speaks the client's line
 * protocol over a socket or over standard input and output. It keeps its hand from /initCard,
 * its draws and its own throws, throws a tile it holds when asked, and passes every other
 * question unless the argument "hu" tells it to claim hu. It writes a line to standard error now
 * and then, and exits on /exit.
 *
 *   stubs/search-ai 127.0.0.1 <port> [hu]    connect to the client (SOCKET)
 *   stubs/search-ai [hu]                     read standard input (STDIO)
 */
package standin;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchAI {
	public static void main(String[] args) throws Exception {
		BufferedReader in;
		PrintStream out;
		List<String> options = new ArrayList<>(Arrays.asList(args));
		if (args.length >= 2 && args[0].matches("[\\d.]+|localhost") && args[1].matches("\\d+")) {
			Socket socket = new Socket(args[0], Integer.parseInt(args[1]));
			in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			out = new PrintStream(socket.getOutputStream(), true);
			options = options.subList(2, options.size());
		} else {
			in = new BufferedReader(new InputStreamReader(System.in));
			out = new PrintStream(System.out, true);
		}
		boolean claimHu = options.contains("hu");
		List<String> hand = new ArrayList<>();
		String me = "";
		int asked = 0;
		String line;
		while ((line = in.readLine()) != null) {
			String[] w = line.trim().split(" ");
			switch (w[0]) {
			case "/ready":
				out.println("/ready");
				break;
			case "/start":
				me = w.length > 2 ? w[2] : "";
				break;
			case "/initCard":
				hand.clear();
				hand.addAll(Arrays.asList(w).subList(1, w.length));
				break;
			case "/mo":
				hand.add(w[1]);
				break;
			case "/throw":
				if (w.length > 2 && w[1].equals(me))
					hand.remove(w[2]);
				break;
			case "/ask":
				if (++asked % 5 == 1)
					System.err.println("search: " + hand.size() + " tiles in hand, question " + asked);
				if (w.length > 1 && w[1].equals("throw"))
					out.println("/throw " + (hand.isEmpty() ? "000" : hand.get(hand.size() - 1)));
				else
					out.println(claimHu && w.length > 1 && w[1].equals("hu") ? "/hu" : "/pass");
				break;
			case "/exit":
				return;
			default:
				break;
			}
		}
	}
}
