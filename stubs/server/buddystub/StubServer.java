/*
 * Server stand-in for Buddy: the app's own servers cannot be had, so this small program plays
 * them on 127.0.0.1 for the tests and the start example (it also runs alone: `main`).
 * - dispatchers on 51700 and 51600 answer each connection with the data server's address and
 *   port (two lines) and close;
 * - the data server greets with !@#%^DR422f, reads the command number and its lines and
 *   replies, GBK both ways; the commands live in the *Cmds classes beside this one;
 * - the data port + 5000 takes and gives raw bytes (photos, pictures);
 * - HTTP on port 80 serves the images the app loads by URL.
 * State is kept in memory, seeded from stubs/seed.txt. Every *.example host the app dials
 * resolves to 127.0.0.1 through stubs/hosts.
 */
package buddystub;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class StubServer {
	public static final int DATA_PORT = 52700;
	public static final int HTTP_PORT = 80;

	/** A command of the data server: it reads its request lines from c and writes the reply. */
	public interface Cmd {
		void run(Conn c) throws IOException;
	}

	static final Map<Integer, Cmd> cmds = new HashMap<>();
	/** user id -> user, known from the first request that carries the id, with that password */
	public static final Map<String, User> users = new HashMap<>();
	static final Map<String, List<String[]>> seed = new HashMap<>();
	private static boolean started;
	/** While set, the dispatchers hang up at once, as a server that cannot be reached does. */
	public static volatile boolean down;

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("buddy stand-in: dispatchers 51700/51600, data " + DATA_PORT + ", http " + HTTP_PORT);
		Thread.currentThread().join();
	}

	/** Starts the stand-in once per JVM; a second start (another class loader) finds it running. */
	public static synchronized void start() throws IOException {
		if (started) return;
		started = true;
		loadSeed("stubs/seed.txt");
		for (String[] u : seed.get("user")) users.put(u[1], new User(u[2]));
		for (String[] p : seed.get("profile")) System.arraycopy(p, 2, users.get(p[1]).profile, 0, 15);
		for (String[] f : seed.get("friends")) FriendCmds.befriend(f[1], f[2]);
		WeatherCmds.register();
		PillCmds.register();
		WeatherFightCmds.register();
		GameCmds.register();
		FriendCmds.register();
		ExchangeCmds.register();
		ItemCmds.register();
		TellCmds.register();
		BbsCmds.register();
		StatusCmds.register();
		try {
			listen(51700, StubServer::dispatch);
			listen(51600, StubServer::dispatch);
			listen(DATA_PORT, StubServer::data);
			listen(DATA_PORT + 5000, Bytes::serve);
			listen(HTTP_PORT, Http::serve);
		} catch (BindException e) {
			System.out.println("buddy stand-in already running: " + e.getMessage());
		}
	}

	interface Handler {
		void handle(Socket s) throws IOException;
	}

	static void listen(int port, Handler h) throws IOException {
		ServerSocket ss = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			while (true) {
				try {
					Socket s = ss.accept();
					Thread w = new Thread(() -> {
						try (Socket sock = s) {
							h.handle(sock);
						} catch (Exception e) {
							e.printStackTrace();
						}
					});
					w.setDaemon(true);
					w.start();
				} catch (IOException e) {
					e.printStackTrace();
					return;
				}
			}
		}, "stub-" + port);
		t.setDaemon(true);
		t.start();
	}

	static void dispatch(Socket s) throws IOException {
		if (down) return;
		OutputStream out = s.getOutputStream();
		out.write(("localhost\n" + DATA_PORT + "\n").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	static void data(Socket s) throws IOException {
		Conn c = new Conn(s);
		c.send("!@#%^DR422f");
		String n = c.in.readLine();
		if (n == null) return;
		Cmd cmd = cmds.get(Integer.parseInt(n.trim()));
		if (cmd == null) {
			System.out.println("buddy stand-in: no command " + n);
			return;
		}
		synchronized (StubServer.class) {
			cmd.run(c);
		}
	}

	/** One data-server exchange: GBK lines both ways. */
	public static class Conn {
		final BufferedReader in;
		final PrintWriter out;
		public String userid = "", password = "";

		Conn(Socket s) throws IOException {
			in = new BufferedReader(new InputStreamReader(s.getInputStream(), "GBK"));
			out = new PrintWriter(new OutputStreamWriter(s.getOutputStream(), "GBK"), true);
		}

		/** The next request line, "" at the end of the stream. */
		public String line() throws IOException {
			String l = in.readLine();
			return l == null ? "" : l;
		}

		public void send(Object... lines) {
			for (Object l : lines) out.print(l + "\n");
			out.flush();
		}

		/** Reads the user id and password lines; a new id is registered with its password. */
		public boolean login() throws IOException {
			userid = line();
			password = line();
			if (userid.equals("")) return false;
			User u = users.computeIfAbsent(userid, id -> new User(password));
			u.profile[6] = String.format("%tF %<tR", new java.util.Date());
			return u.password.equals(password);
		}

		public User user() {
			return users.get(userid);
		}
	}

	/** A user's state on the server. */
	public static class User {
		public final String password;
		public int pills = 5, coins = 100;
		public boolean shared;
		public final Set<String> friends = new TreeSet<>();
		/** friend -> when the friendship began */
		public final Map<String, String> friendsince = new HashMap<>();
		/** my activities (动态): time, text */
		public final List<String[]> doings = new ArrayList<>();
		public boolean visible = true;
		public String jbpublish = "-1", xxpublish = "-1";
		/** users who asked to be friends, and the ones I asked */
		public final Set<String> requests = new TreeSet<>(), asked = new TreeSet<>(), refused = new TreeSet<>();
		/** birth, sex, country, province, city, phone, last use, height, weight, face, hair, glasses, sign, blood, character */
		public final String[] profile = { "1900", "", "", "", "", "", "", "-1", "-1", "", "", "", "", "", "" };
		public final List<Note> notes = new ArrayList<>(), sent = new ArrayList<>();
		/** my favourites and the items I commented on, newest first: type, id, title, time */
		public final List<String[]> favors = new ArrayList<>(), commented = new ArrayList<>();
		/** counters of the server-side effects: coins, seeds, stamina cap bonus, flags... */
		public final Map<String, Integer> counts = new HashMap<>();

		User(String password) {
			this.password = password;
		}

		public int count(String name) {
			return counts.getOrDefault(name, 0);
		}

		public void add(String name, int n) {
			counts.merge(name, n, Integer::sum);
		}
	}

	/** A note (小纸条): kind 0 a note, 1 a friend request, 2 and 3 about a user, 4 a system notice, 5 a pill card. */
	public static class Note {
		static int count;
		public final int id = ++count, kind;
		public final String from, to, text, time = now();
		public boolean read;

		public Note(String from, String to, int kind, String text) {
			this.from = from;
			this.to = to;
			this.kind = kind;
			this.text = text;
		}
	}

	/** Now as yyyy-mm-dd hh:mm:ss. */
	public static String now() {
		return String.format("%tF %<tT", new java.util.Date());
	}

	/** Today as yyyymmdd. */
	public static int today() {
		return Integer.parseInt(String.format("%tY%<tm%<td", new java.util.Date()));
	}

	public static User user(String id) {
		return users.get(id);
	}

	static void loadSeed(String path) throws IOException {
		try (BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
			for (String l = r.readLine(); l != null; l = r.readLine()) {
				if (l.isBlank() || l.startsWith("#")) continue;
				String[] f = l.split("\\|", -1);
				seed.computeIfAbsent(f[0], k -> new ArrayList<>()).add(f);
			}
		}
	}
}
