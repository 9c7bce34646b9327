package buddystub;

import buddystub.StubServer.Conn;
import buddystub.StubServer.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * 买房记 and 猜数字: score uploads (82, 11: changes since the last upload, may be negative), the
 * rewards won (26) and the rankings (31, 12: 20 a page), computed from every user's scores.
 */
public class GameCmds {
	static final String END = "eo*f#$%c91";

	static void register() {
		for (String[] r : StubServer.seed.get("mfj")) {
			User u = StubServer.user(r[1]);
			String[] keys = { "mfjsucc", "mfjfail", "mfjweeks", "mfjstanding", "mfjminweek", "mfjmaxbonus" };
			for (int i = 0; i < keys.length; i++) u.counts.put(keys[i], num(r[i + 2]));
		}
		for (String[] r : StubServer.seed.get("bac")) {
			User u = StubServer.user(r[1]);
			u.counts.put("bacwin", num(r[2]));
			u.counts.put("baclose", num(r[3]));
			u.counts.put("bacguesses", num(r[4]));
		}
		StubServer.cmds.put(82, c -> {
			if (!c.login()) return;
			User u = c.user();
			u.add("mfjsucc", num(c.line()));
			u.add("mfjfail", num(c.line()));
			u.add("mfjweeks", num(c.line()));
			u.add("mfjstanding", num(c.line()));
			String[] best = c.line().split("\\|");
			int minweek = num(best[0]);
			if (!u.counts.containsKey("mfjminweek") || minweek < u.count("mfjminweek")) u.counts.put("mfjminweek", minweek);
			u.counts.put("mfjmaxbonus", Math.max(u.count("mfjmaxbonus"), num(best.length > 1 ? best[1].replaceAll("[o<>x]$", "") : "0")));
		});
		StubServer.cmds.put(26, c -> {
			if (!c.login()) return;
			c.user().add("reward", num(c.line()));
		});
		StubServer.cmds.put(11, c -> {
			if (!c.login()) return;
			User u = c.user();
			u.add("bacwin", num(c.line()));
			u.add("baclose", num(c.line()));
			u.add("bacguesses", num(c.line().replaceAll("[o<>x]$", "")));
		});
		StubServer.cmds.put(31, c -> {
			String page = c.line();
			if (!c.login()) return;
			List<String> ranked = ranked(u -> u.count("mfjsucc") + u.count("mfjfail") > 0,
					(a, b) -> b.count("mfjmaxbonus") != a.count("mfjmaxbonus") ? b.count("mfjmaxbonus") - a.count("mfjmaxbonus")
							: a.count("mfjminweek") - b.count("mfjminweek"));
			List<String> rows = page(c, ranked, page, c.user().count("mfjsucc") + c.user().count("mfjfail"));
			if (rows.isEmpty()) return;
			column(c, rows, null);
			column(c, rows, u -> u.count("mfjmaxbonus"));
			column(c, rows, u -> u.count("mfjminweek"));
			column(c, rows, u -> u.count("mfjweeks") / games(u));
			column(c, rows, u -> u.count("mfjstanding") / games(u));
			column(c, rows, GameCmds::games);
		});
		StubServer.cmds.put(12, c -> {
			String page = c.line();
			if (!c.login()) return;
			List<String> ranked = ranked(u -> u.count("bacwin") > 0, (a, b) -> Double.compare(average(a), average(b)));
			List<String> rows = page(c, ranked, page, c.user().count("bacwin") + c.user().count("baclose"));
			if (rows.isEmpty()) return;
			c.send("用户");
			column(c, rows, null);
			c.send("平均次数");
			column(c, rows, u -> String.format("%.1f", average(u)));
			c.send("局数");
			column(c, rows, u -> u.count("bacwin") + u.count("baclose"));
		});
	}

	static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static int games(User u) {
		return Math.max(1, u.count("mfjsucc") + u.count("mfjfail"));
	}

	static double average(User u) {
		return (double) u.count("bacguesses") / u.count("bacwin");
	}

	static List<String> ranked(java.util.function.Predicate<User> in, java.util.Comparator<User> order) {
		List<String> ids = new ArrayList<>();
		for (String id : StubServer.users.keySet())
			if (in.test(StubServer.user(id))) ids.add(id);
		ids.sort((a, b) -> {
			int d = order.compare(StubServer.user(a), StubServer.user(b));
			return d != 0 ? d : a.compareTo(b);
		});
		return ids;
	}

	/** Sends the page, the number of its rows and the user's games; returns the rows. */
	static List<String> page(Conn c, List<String> ranked, String asked, int games) {
		int pages = Math.max(1, (ranked.size() + 19) / 20), p = num(asked);
		if (p == 0) p = Math.max(0, ranked.indexOf(c.userid)) / 20 + 1;
		p = Math.max(1, Math.min(pages, p));
		List<String> rows = ranked.subList(Math.min(ranked.size(), (p - 1) * 20), Math.min(ranked.size(), p * 20));
		c.send(p, rows.size(), games);
		return rows;
	}

	/** One list of the ranking, ended by the marker; null sends the user ids. */
	static void column(Conn c, List<String> rows, Function<User, Object> value) {
		for (String id : rows) c.send(value == null ? id : value.apply(StubServer.user(id)));
		c.send(END);
	}
}
