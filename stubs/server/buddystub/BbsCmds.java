/*
 * Keeps forum topics and the prisoner roster in static in-memory collections, and register() loads
 * the seeded topics and prisoners before installing the forum and prison handlers in
 * StubServer.cmds. Topics sit in one list with the newest posted or replied first, and a
 * successful reply moves its topic to the front. Prison time is the user's "prison" count.
 * prisoners() drops anyone whose count has reached zero before the roster is read. Command 120
 * adds the chosen action's hours to every prisoner's count and removes the count once it falls to
 * zero or below.
 */
package buddystub;

import static buddystub.StatusCmds.block;
import static buddystub.TellCmds.END;

import buddystub.StubServer.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * 龙趣论坛 at the stand-in: the topics with their replies, last updated first (8 a page of all, my
 * or my replied topics, 9 one topic, 10 reply, 7 new, 119 edit, 118 delete), and the 潜水中心: the
 * users in prison, hours left in their count "prison" (116 the list, 120 oxygen takes an hour off
 * every prisoner, a stone adds one, a bomb two, for the stamina it costs).
 */
public class BbsCmds {
	static class Topic {
		int id, clicks;
		String title, content, creater, time = StubServer.now(), lastupdate = time;
		final List<String> replies = new ArrayList<>();
		final Set<String> repliers = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
	}

	static final List<Topic> topics = new ArrayList<>();
	static int count;
	/** prisoner -> when they went in, why */
	static final Map<String, String[]> prisoners = new TreeMap<>();
	static final int[] COST = { 5, 5, 10 }, HOURS = { -1, 1, 2 };
	static final String[] ACTION = { "oxgen", "stone", "bomb" }, SAID = { "送去了氧气", "扔下了石头", "引爆了炸弹" };

	static void post(String creater, String title, String content) {
		Topic t = new Topic();
		t.id = ++count;
		t.creater = creater;
		t.title = title;
		t.content = content;
		topics.add(0, t);
	}

	static Topic topic(String id) {
		for (Topic t : topics)
			if (id.trim().equals("" + t.id)) return t;
		return null;
	}

	static boolean inPrison(String userid) {
		User u = StubServer.user(userid);
		return u != null && u.count("prison") > 0;
	}

	/** Who is in prison now: the ones rescued or let out are dropped. */
	static Set<String> prisoners() {
		prisoners.keySet().removeIf(p -> !inPrison(p));
		return prisoners.keySet();
	}

	/** The prisoners: their number, then 8 lines each. */
	static List<Object> prisonerLines() {
		List<Object> l = new ArrayList<>();
		l.add(prisoners().size());
		for (Map.Entry<String, String[]> p : prisoners.entrySet()) {
			User u = StubServer.user(p.getKey());
			int hours = u.count("prison");
			l.addAll(List.of(p.getKey(), p.getValue()[0], String.format("%tF %<tR", System.currentTimeMillis() + hours * 3600000L), hours,
					u.count("oxgen"), u.count("stone"), u.count("bomb"), p.getValue()[1]));
		}
		return l;
	}

	static void register() {
		for (String[] r : StubServer.seed.get("topic")) post(r[1], r[2], r[3].replace("\\n", "\n"));
		for (String[] r : StubServer.seed.get("prisoner")) {
			StubServer.user(r[1]).counts.put("prison", Integer.parseInt(r[3]));
			prisoners.put(r[1], new String[] { StubServer.now(), r[2] });
		}
		StubServer.cmds.put(8, c -> {
			String userid = c.line(), flag = c.line();
			List<Topic> shown = new ArrayList<>();
			for (Topic t : topics)
				if (flag.equals("1") ? t.creater.equalsIgnoreCase(userid) : flag.equals("2") ? t.repliers.contains(userid) : true) shown.add(t);
			StatusCmds.page(c, shown, c.line(), t -> new Object[] { t.id, t.title, t.clicks, t.replies.size(), t.lastupdate, 1 });
			c.send(inPrison(userid) ? 1 : 0);
		});
		StubServer.cmds.put(9, c -> {
			Topic t = topic(c.line());
			if (t == null) return;
			t.clicks++;
			c.send(t.title, block(t.content), t.creater, t.time, block(String.join("\n", t.replies)));
		});
		StubServer.cmds.put(10, c -> {
			Topic t = topic(c.line());
			String text = ExchangeCmds.text(c), userid = c.line();
			if (t == null) return;
			String result;
			if (userid.equals("") || inPrison(userid)) result = "你在潜水中心，不能回复";
			else if (text.trim().equals("")) result = "回复不能为空";
			else {
				t.replies.add(userid + "（" + StubServer.now() + "）：" + text);
				t.repliers.add(userid);
				t.lastupdate = StubServer.now();
				topics.remove(t);
				topics.add(0, t);
				result = "回复成功";
			}
			c.send(block(String.join("\n", t.replies)), result);
		});
		StubServer.cmds.put(7, c -> {
			String title = c.line(), content = ExchangeCmds.text(c), userid = c.line();
			if (userid.equals("") || inPrison(userid) || title.equals("")) {
				c.send("0");
				return;
			}
			post(userid, title, content);
			c.send("1");
		});
		StubServer.cmds.put(119, c -> {
			boolean in = c.login();
			Topic t = topic(c.line());
			String title = c.line(), content = ExchangeCmds.text(c);
			if (in && t != null && t.creater.equalsIgnoreCase(c.userid)) {
				t.title = title;
				t.content = content;
			}
		});
		StubServer.cmds.put(118, c -> {
			boolean in = c.login();
			Topic t = topic(c.line());
			if (in && t != null && t.creater.equalsIgnoreCase(c.userid)) topics.remove(t);
		});
		StubServer.cmds.put(116, c -> {
			c.line();
			List<Object> l = prisonerLines();
			l.add(1, 0);
			c.send(l.toArray());
		});
		StubServer.cmds.put(120, c -> {
			boolean in = c.login();
			int action, money;
			try {
				action = Integer.parseInt(c.line().trim());
				money = Integer.parseInt(c.line().trim());
			} catch (NumberFormatException e) {
				return;
			}
			if (!in || action < 0 || action > 2) return;
			int cost = 0;
			String result;
			if (inPrison(c.userid)) result = "你在潜水中心，不能这样做";
			else if (prisoners().isEmpty()) result = "潜水中心里没有人";
			else if (money < COST[action]) result = "你的体力不够，需要" + COST[action] + "点体力";
			else {
				cost = COST[action];
				for (String p : prisoners()) {
					User u = StubServer.user(p);
					u.add(ACTION[action], 1);
					u.add("prison", HOURS[action]);
					if (u.count("prison") <= 0) u.counts.remove("prison");
				}
				result = "你向潜水中心的" + prisoners.size() + "位潜水员" + SAID[action] + "，用去了" + cost + "点体力";
			}
			List<Object> l = prisonerLines();
			l.add(0, cost);
			l.add(1, result);
			c.send(l.toArray());
		});
	}
}
