package buddystub;

import buddystub.StubServer.Conn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 天气大战: state and stamina (105), sign-in (101), opponents (102), fights (104), history (106),
 * rank (107), info (108), tools (109, 110). A fight is a plain rule on both players' stored slots:
 * each slot scores its weather's strength plus its modifier, a tool beats the weather it guards
 * against, a mirror reflects the other side's weather; extra points decide the rest.
 */
public class WeatherFightCmds {
	static final String END = "eo*f#$%c91", ALL = "d*&f%0a+!uhhl^.t";
	static final String[] TOOLS = { "晴", "雾", "沙尘暴", "大雪", "暴雪", "太阳镜", "雨伞", "镜子" };
	static final int ATTACKS_PER_HOUR = 10, SALARY = 20;

	/** A player of the game. */
	static class Player {
		int signedDay, salary = SALARY, salaryDay, win, lose, draw, attack, attackWin, defense, defenseWin;
		final String[] weather = new String[6];
		final int[] special = new int[7];
		final int[] tools = { 2, 1, 0, 0, 0, 0, 0, 0 };
		final List<Long> attacks = new ArrayList<>();

		int exp() {
			return win * 3 + draw;
		}

		int level() {
			return Math.min(25, 1 + exp() / 10);
		}

		String winrate() {
			int games = win + lose + draw;
			return games == 0 ? "0%" : win * 100 / games + "%";
		}
	}

	/** A fight, newest last. */
	static class Fight {
		final int id;
		final String time, attacker, defender, description;

		Fight(int id, String time, String attacker, String defender, String description) {
			this.id = id;
			this.time = time;
			this.attacker = attacker;
			this.defender = defender;
			this.description = description;
		}
	}

	static final Map<String, Player> players = new HashMap<>();
	static final List<Fight> fights = new ArrayList<>();

	static Player player(String id) {
		return players.computeIfAbsent(id, k -> new Player());
	}

	static boolean signed(Player p) {
		return p.signedDay == StubServer.today();
	}

	static boolean pill(String id) {
		return StubServer.user(id).count("wfpillday") == StubServer.today();
	}

	static void register() {
		for (String[] r : StubServer.seed.get("wfplayer")) {
			Player p = player(r[1]);
			p.win = Integer.parseInt(r[2]);
			p.lose = Integer.parseInt(r[3]);
			p.draw = Integer.parseInt(r[4]);
		}
		StubServer.cmds.put(105, c -> {
			if (!c.login()) return;
			Player p = player(c.userid);
			int stamina;
			try {
				stamina = Integer.parseInt(c.line().trim());
			} catch (NumberFormatException e) {
				stamina = 0;
			}
			// a new day brings the stamina back up to the salary
			if (p.salaryDay != StubServer.today()) {
				p.salaryDay = StubServer.today();
				stamina = Math.max(stamina, p.salary);
			}
			c.send(stamina == 0 ? -4444 : stamina);
			if (signed(p)) {
				c.send("1");
				sendSlots(c, p);
			} else c.send("0");
			c.send(p.salary);
			int n = 0;
			for (int i = fights.size() - 1; i >= 0 && n < 40; i--) {
				Fight f = fights.get(i);
				if (f.attacker.equals(c.userid) || f.defender.equals(c.userid)) {
					c.send(f.time, f.description);
					n++;
				}
			}
			c.send(END, pill(c.userid) ? "1" : "0");
		});
		StubServer.cmds.put(101, c -> {
			if (!c.login()) return;
			String[] city = WeatherCmds.find(c.line().trim());
			if (city == null) {
				c.send("0");
				return;
			}
			Player p = player(c.userid);
			if (!signed(p)) {
				p.signedDay = StubServer.today();
				// the six slots: day and night of today, tomorrow and the day after in the player's
				// city; the modifier follows the temperature, the extra points the day and the name
				for (int i = 0; i < 6; i++) {
					int day = i / 2;
					p.weather[i] = city[10 + 4 * day + i % 2];
					p.special[i] = (Integer.parseInt(city[9 - i % 2 + 4 * day]) - 15) / 5;
				}
				p.special[6] = Math.floorMod((c.userid + StubServer.today()).hashCode(), 4);
			}
			c.send("1");
			sendSlots(c, p);
		});
		StubServer.cmds.put(102, c -> {
			if (!c.login()) return;
			int n = 0;
			for (Map.Entry<String, Player> e : players.entrySet()) {
				Player p = e.getValue();
				if (e.getKey().equals(c.userid) || !signed(p)) continue;
				if (n++ == 40) break;
				c.send(e.getKey(), p.win, p.lose, p.winrate());
			}
			c.send(END);
		});
		StubServer.cmds.put(104, WeatherFightCmds::fight);
		StubServer.cmds.put(106, c -> {
			if (!c.login()) return;
			String related = c.line(), lastid = c.line();
			int last = lastid.equals(ALL) ? Integer.MAX_VALUE : Integer.parseInt(lastid.trim());
			int n = 0;
			for (int i = fights.size() - 1; i >= 0 && n < 40; i--) {
				Fight f = fights.get(i);
				if (f.id >= last || !(related.equals(ALL) || f.attacker.equals(related) || f.defender.equals(related))) continue;
				c.send(f.id, f.time, f.description);
				n++;
			}
			c.send(END);
		});
		StubServer.cmds.put(107, c -> {
			if (!c.login()) return;
			int pageto;
			try {
				pageto = Integer.parseInt(c.line().trim());
			} catch (NumberFormatException e) {
				pageto = 1;
			}
			List<String> ranked = new ArrayList<>(players.keySet());
			ranked.sort((a, b) -> {
				Player x = players.get(a), y = players.get(b);
				int d = (y.win - y.lose) - (x.win - x.lose);
				return d != 0 ? d : y.win != x.win ? y.win - x.win : a.compareTo(b);
			});
			int total = Math.max(1, (ranked.size() + 19) / 20);
			int page = pageto == 0 ? Math.max(0, ranked.indexOf(c.userid)) / 20 + 1 : Math.max(1, Math.min(total, pageto));
			c.send(total, page);
			for (int i = (page - 1) * 20; i < Math.min(ranked.size(), page * 20); i++) {
				Player p = players.get(ranked.get(i));
				c.send(ranked.get(i), i + 1, p.level(), p.win, p.lose, p.draw, p.win + p.lose + p.draw, p.winrate().replace("%", ""),
						p.attack, p.attack == 0 ? 0 : p.attackWin * 100 / p.attack, p.defense, p.defense == 0 ? 0 : p.defenseWin * 100 / p.defense);
			}
			c.send(END);
		});
		StubServer.cmds.put(108, c -> {
			if (!c.login()) return;
			Player p = player(c.userid);
			c.send(p.salary, p.salary, p.level(), p.exp(), (p.level() * 10), 3);
			int chance = pill(c.userid) ? 30 : 10;
			for (int t = 5; t < 8; t++) c.send(TOOLS[t], chance + "%", "战斗胜利时有机会得到" + TOOLS[t]);
			for (int t : p.tools) c.send(t);
		});
		StubServer.cmds.put(109, c -> {
			if (!c.login()) return;
			for (int t : player(c.userid).tools) c.send(t);
		});
		StubServer.cmds.put(110, c -> {
			if (!c.login()) return;
			Player p = player(c.userid);
			int slot = Integer.parseInt(c.line().trim()) - 1;
			String name = c.line();
			int tool = Integer.parseInt(c.line().trim()) - 1;
			if (signed(p) && p.tools[tool] > 0 && TOOLS[tool].equals(name)) {
				p.tools[tool]--;
				p.weather[slot] = name;
				c.send("1");
			} else c.send("0");
		});
	}

	static void sendSlots(Conn c, Player p) {
		for (int i = 0; i < 6; i++) c.send(p.weather[i], p.special[i], "气温");
		c.send(p.special[6]);
	}

	/** A weather's strength in a fight. */
	static int strength(String w) {
		if (w.equals("晴")) return 5;
		if (w.contains("云")) return 4;
		if (w.equals("阴")) return 3;
		if (w.contains("沙") || w.contains("尘") || w.contains("暴")) return 1;
		return 2;
	}

	/** One slot: my weather against theirs, with the modifiers; positive means mine wins. */
	static int slot(String mine, int mod, String theirs, int vsmod) {
		if (mine.equals("镜子")) mine = theirs;
		if (theirs.equals("镜子")) theirs = mine;
		int a = guards(mine, theirs) ? 6 : strength(mine), b = guards(theirs, mine) ? 6 : strength(theirs);
		return a + mod - b - vsmod;
	}

	/** Sunglasses guard against sun, the umbrella against rain and snow. */
	static boolean guards(String tool, String w) {
		return tool.equals("太阳镜") && w.equals("晴") || tool.equals("雨伞") && (w.contains("雨") || w.contains("雪"));
	}

	static void fight(Conn c) throws java.io.IOException {
		if (!c.login()) return;
		String target = c.line();
		Player me = player(c.userid), vs = player(target);
		long now = System.currentTimeMillis();
		me.attacks.removeIf(t -> t < now - 3600_000);
		if (me.attacks.size() >= ATTACKS_PER_HOUR) {
			c.send(ATTACKS_PER_HOUR);
			return;
		}
		me.attacks.add(now);
		c.send("true");
		for (int i = 0; i < 6; i++) c.send(vs.weather[i], "气温", vs.special[i]);
		c.send(vs.special[6]);
		int[] result = new int[8];
		for (int i = 0; i < 6; i++) {
			result[i] = slot(me.weather[i], me.special[i], vs.weather[i], vs.special[i]);
			result[6] += result[i];
		}
		result[7] = result[6] + me.special[6] - vs.special[6];
		for (int r : result) c.send(r);
		String outcome;
		me.attack++;
		vs.defense++;
		String prize = "", prizenbr = "+0";
		if (result[7] > 0) {
			outcome = c.userid + "胜";
			me.win++;
			me.attackWin++;
			vs.lose++;
			vs.salary--;
			if (pill(c.userid)) {
				int t = 5 + me.win % 3;
				me.tools[t]++;
				prize = TOOLS[t];
				prizenbr = "+1";
			}
		} else if (result[7] < 0) {
			outcome = target + "胜";
			me.lose++;
			vs.win++;
			vs.defenseWin++;
			vs.salary++;
		} else {
			outcome = "平局";
			me.draw++;
			vs.draw++;
		}
		for (int i = 0; i < 6; i++) {
			if (me.weather[i].equals("镜子")) {
				me.weather[i] = vs.weather[i];
				vs.weather[i] = "镜子";
			} else if (vs.weather[i].equals("镜子")) {
				vs.weather[i] = me.weather[i];
				me.weather[i] = "镜子";
			}
		}
		String time = String.format("%tF %<tR", new java.util.Date());
		Fight f = new Fight(fights.size() + 1, time, c.userid, target, c.userid + "进攻" + target + "，" + outcome);
		fights.add(f);
		c.send(f.time, f.description, prize, prizenbr, pill(c.userid) ? "1" : "0");
	}
}
