package buddystub;

import buddystub.StubServer.Conn;
import buddystub.StubServer.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What 小V tells: stories, pictures, puzzles and ads from the seed, handed to each user in turn by
 * command 200 (the one command the app gains, see WidgetUpdate.GetNext), which also brings the
 * user's judgements (good or bad); comments (1), counts and comments (161), an ad read or clicked
 * (121, 122); and the 糗事 the users share (6), which the stand-in passes when they are 10
 * characters or longer and rejects otherwise.
 */
public class TellCmds {
	static final String END = "ia&8g)@1Ki", EOT = "eo*f#$%c91", PRISON = "d*&f%0a+!uhhl^.t", MARK = "@s||*&12%!";

	/** An item 小V tells, or a new version notice (type -1). */
	static class Item {
		int type, id, price, good, bad, reads, clicks, passed = 1;
		String title, creater, text, answer = "", herftype = "", herf = "", picture = "", time = StubServer.now();
		final List<String> comments = new ArrayList<>();

		/** The content file as the viewers read it: the text, then the answer of a puzzle, then the comments. */
		String content() {
			String s = text + "\n" + MARK + "\n";
			if (puzzle(type)) s += answer + "\n" + MARK + "\n";
			if (type != 11 && type != 19) s += String.join("\n", comments) + "\n";
			return s;
		}
	}

	static boolean puzzle(int type) {
		return type == 6 || type == 7 || type == 8 || type == 14;
	}

	/** what 小V tells, and the 糗事 shared, newest first */
	static final List<Item> items = new ArrayList<>(), exps = new ArrayList<>();
	static int count;

	static Item find(String type, String id) {
		for (List<Item> l : List.of(items, exps))
			for (Item i : l)
				if (Integer.toString(i.type).equals(type.trim()) && Integer.toString(i.id).equals(id.trim())) return i;
		return null;
	}

	static Item add(int type, String title, String creater, int price, String text) {
		Item i = new Item();
		i.type = type;
		i.id = ++count;
		i.title = title;
		i.creater = creater;
		i.price = price;
		i.text = text;
		return i;
	}

	static void register() {
		for (String[] r : StubServer.seed.get("tell")) {
			Item i = add(Integer.parseInt(r[1]), r[2], r[3], Integer.parseInt(r[4]), r[5].replace("\\n", "\n"));
			items.add(i);
			if (puzzle(i.type)) i.answer = r[6];
			else i.herftype = r[6];
			i.herf = r[7];
			if (!r[8].equals("")) i.picture = "http://drawable.appserver.example/" + r[8] + ".png";
		}
		StubServer.cmds.put(200, TellCmds::next);
		StubServer.cmds.put(1, c -> {
			Item i = find(c.line(), c.line());
			String text = ExchangeCmds.text(c);
			if (!c.login() || i == null) return;
			if (c.user().count("prison") > 0) c.send(PRISON, EOT);
			else {
				if (!text.equals("")) {
					i.comments.add(c.userid + "（" + StubServer.now() + "）：" + text);
					StatusCmds.put(c.user().commented, "" + i.type, "" + i.id, i.title);
				}
				c.send(String.join("\n", i.comments), EOT);
			}
		});
		StubServer.cmds.put(6, c -> {
			String title = c.line(), text = "";
			for (String l = c.in.readLine(); l != null && !l.equals("<CLIENT_KEY>"); l = c.in.readLine()) text += (text.equals("") ? "" : "\n") + l;
			if (!c.login()) return;
			Item i = add(1, title, c.userid, 2, text);
			i.passed = text.length() >= 10 ? 1 : 2;
			exps.add(0, i);
			c.send("1");
		});
		StubServer.cmds.put(161, c -> {
			Item i = find(c.line(), c.line());
			if (!c.login() || i == null) return;
			c.send(i.good, i.bad, String.join("\n", i.comments), EOT);
		});
		StubServer.cmds.put(121, c -> {
			if (!c.login()) return;
			String id = c.line();
			Item i = find(c.line(), id);
			if (i != null) i.reads++;
		});
		StubServer.cmds.put(122, c -> {
			if (!c.login()) return;
			String id = c.line();
			Item i = find(c.line(), id);
			if (i != null) i.clicks++;
		});
	}

	static void next(Conn c) throws IOException {
		if (!c.login()) return;
		for (String l = c.line(); !l.equals(END) && !l.equals(""); l = c.line()) {
			String[] j = l.split("\\|");
			Item i = j.length >= 3 ? find(j[0], j[1]) : null;
			if (i == null) continue;
			if (j[2].equals("good")) i.good++;
			else if (j[2].equals("bad")) i.bad++;
		}
		User u = c.user();
		int told = u.count("told");
		List<String[]> versions = StubServer.seed.get("version");
		if (told < items.size()) {
			Item i = items.get(told);
			c.send("item", i.type, i.id, i.title, i.creater, i.price, i.good, i.bad, i.herftype, i.herf, i.picture);
			c.send(i.content() + EOT);
		} else if (told == items.size()) c.send("version", versions.get(0)[1], versions.get(0)[2]);
		else {
			c.send(END);
			return;
		}
		u.add("told", 1);
	}
}
