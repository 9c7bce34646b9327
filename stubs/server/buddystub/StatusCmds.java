package buddystub;

import static buddystub.TellCmds.END;
import static buddystub.TellCmds.EOT;
import static buddystub.TellCmds.PRISON;

import buddystub.StubServer.Conn;
import buddystub.StubServer.User;
import buddystub.TellCmds.Item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * 我的状态 at the stand-in: my 糗事 (97, 16, 98), my favourites (32, 33), the items I commented on
 * (40), and one item of what 小V tells or a 糗事 by its view: 37 text, 38 question and answer,
 * 39 picture, whose bytes wait on the data port + 5000.
 */
public class StatusCmds {
	/** Puts an item first in a user's list (favourites, commented), once. */
	static void put(List<String[]> l, String type, String id, String title) {
		l.removeIf(r -> r[0].equals(type) && r[1].equals(id));
		l.add(0, new String[] { type, id, title, StubServer.now() });
	}

	/** A page (from 1) of 20 rows: the number of pages, the rows, the end marker. */
	static <T> void page(Conn c, List<T> all, String page, Function<T, Object[]> row) {
		int p;
		try {
			p = Integer.parseInt(page.trim());
		} catch (NumberFormatException e) {
			p = 1;
		}
		c.send((all.size() + 19) / 20);
		for (int k = Math.max(0, (p - 1) * 20); k < all.size() && k < p * 20; k++) c.send(row.apply(all.get(k)));
		c.send(END);
	}

	/** A text of one or more lines and the end marker. */
	static String block(String text) {
		return text + "\n" + EOT;
	}

	static void register() {
		StubServer.cmds.put(97, c -> {
			boolean in = c.login();
			String page = c.line();
			List<Item> mine = new ArrayList<>();
			for (Item i : TellCmds.exps)
				if (in && i.creater.equalsIgnoreCase(c.userid)) mine.add(i);
			page(c, mine, page, i -> new Object[] { i.id, i.title, i.time, i.good, i.bad, i.passed, i.comments.size() });
		});
		StubServer.cmds.put(16, c -> {
			Item i = TellCmds.find(c.line(), c.line());
			if (i != null) c.send(i.title, i.creater, block(i.text), block(String.join("\n", i.comments)));
		});
		StubServer.cmds.put(98, c -> {
			if (!c.login()) return;
			String id = c.line();
			TellCmds.exps.removeIf(i -> i.creater.equalsIgnoreCase(c.userid) && (id.equals(PRISON) ? i.passed == 2 : id.equals("" + i.id)));
		});
		StubServer.cmds.put(32, c -> {
			for (String l = c.line(); !l.equals(END) && !l.equals(""); l = c.line()) {
				String[] f = l.split("\\|", -1);
				User u = f.length == 6 ? StubServer.user(f[4]) : null;
				if (u == null || !u.password.equals(f[5])) continue;
				if (f[2].equals(PRISON)) u.favors.clear();
				else if (f[0].equals("1")) put(u.favors, f[1], f[2], f[3]);
				else u.favors.removeIf(r -> r[0].equals(f[1]) && r[1].equals(f[2]));
			}
		});
		StubServer.cmds.put(33, c -> {
			boolean in = c.login();
			page(c, in ? c.user().favors : List.of(), c.line(), r -> r);
		});
		StubServer.cmds.put(40, c -> {
			boolean in = c.login();
			page(c, in ? c.user().commented : List.of(), c.line(), r -> r);
		});
		// one item by its view: 37 text, 38 question and answer, 39 picture
		for (int cmd : new int[] { 37, 38, 39 })
			StubServer.cmds.put(cmd, c -> {
				Item i = TellCmds.find(c.line(), c.line());
				if (i == null) return;
				if (cmd == 39) Bytes.outgoing.add(Http.art(i.picture.equals("") ? "item" + i.id + ".png" : i.picture.substring(i.picture.lastIndexOf('/') + 1)));
				c.send(i.title, i.creater, i.good, i.bad, block(i.text));
				if (cmd == 38) c.send(block(i.answer));
				c.send(block(String.join("\n", i.comments)));
			});
	}
}
