package buddystub;

import buddystub.ExchangeCmds.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交换相册's stars: each user's charm (stars received), heat (views and comments) and income
 * (albums sold), kept by day so that yesterday's figures and the ranks can be computed: the
 * rankings (178), my star (179) and my albums' contributions (180).
 */
public class Stars {
	static final int CHARM = 0, HOT = 1, INCOME = 2;
	/** user -> day -> charm, heat, income gained that day */
	static final Map<String, Map<Integer, int[]>> days = new HashMap<>();

	static void add(String user, int kind, int n) {
		days.computeIfAbsent(user, k -> new HashMap<>()).computeIfAbsent(StubServer.today(), k -> new int[3])[kind] += n;
	}

	static void charm(String owner, int stars) {
		add(owner, CHARM, stars);
	}

	static void hot(Album a) {
		a.hot++;
		add(a.owner, HOT, 1);
	}

	static void income(Album a, int n) {
		a.income += n;
		add(a.owner, INCOME, n);
	}

	/** A user's total of one kind, all of it or up to yesterday. */
	static int total(String user, int kind, boolean yesterday) {
		int t = 0;
		for (Map.Entry<Integer, int[]> e : days.getOrDefault(user, Map.of()).entrySet())
			if (!yesterday || e.getKey() < StubServer.today()) t += e.getValue()[kind];
		return t;
	}

	static List<String> ranked(int kind, boolean yesterday) {
		List<String> l = new ArrayList<>(days.keySet());
		l.sort((a, b) -> total(b, kind, yesterday) != total(a, kind, yesterday) ? total(b, kind, yesterday) - total(a, kind, yesterday) : a.compareTo(b));
		return l;
	}

	static int rank(String user, int kind, boolean yesterday) {
		int i = ranked(kind, yesterday).indexOf(user);
		return i < 0 ? days.size() + 1 : i + 1;
	}

	static void register() {
		StubServer.cmds.put(178, c -> {
			if (!c.login()) return;
			int type = GameCmds.num(c.line());
			int kind = type >= 12 ? INCOME : CHARM;
			boolean y = type == 11 || type == 13;
			for (String u : ranked(kind, y)) {
				int albums = (int) ExchangeCmds.albums.values().stream().filter(a -> a.owner.equals(u)).count();
				c.send(u, albums, total(u, CHARM, y), total(u, HOT, y), total(u, INCOME, y));
			}
			c.send(ExchangeCmds.END);
		});
		StubServer.cmds.put(179, c -> {
			if (!c.login()) return;
			String me = c.userid;
			List<Album> mine = ExchangeCmds.select(a -> a.owner.equalsIgnoreCase(me), ExchangeCmds.order(0));
			int charm = total(me, CHARM, false);
			c.send(mine.size(), mine.stream().mapToInt(a -> a.photos.size()).sum(), charm, charm / 100 + 1, 100 - charm % 100, rank(me, CHARM, false),
					total(me, HOT, false), rank(me, HOT, false), total(me, INCOME, false), rank(me, INCOME, false));
			c.send(total(me, CHARM, true), rank(me, CHARM, true), total(me, HOT, true), rank(me, HOT, true), total(me, INCOME, true), rank(me, INCOME, true));
		});
		StubServer.cmds.put(180, c -> {
			if (!c.login()) return;
			String me = c.userid;
			int type = GameCmds.num(c.line());
			List<Album> mine = ExchangeCmds.select(a -> a.owner.equalsIgnoreCase(me),
					(a, b) -> type == 0 ? b.charm() - a.charm() : type == 1 ? b.hot - a.hot : b.income - a.income);
			for (Album a : mine) c.send(a.title, a.photos.size(), a.price(), a.charm(), a.hot, a.income);
			c.send(ExchangeCmds.END);
		});
	}
}
