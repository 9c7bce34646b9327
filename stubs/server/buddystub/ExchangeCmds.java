/*
 * Holds albums, uploaded photo bytes, exchange inboxes and per-day exchange counts in static maps,
 * and register() seeds albums and comments before installing the album handlers in
 * StubServer.cmds. Listing commands build a list with select(), sort it with order() and cut it
 * with page(), whose cursor is the id of the last row already shown; sendAlbum() writes one
 * album's fields. An upload (166) answers with GO, then waits up to 30 seconds on Bytes.receive()
 * for the photo from the data port and stores it under a new name and a "p" preview name. Buying
 * moves coins from the buyer to the owner. An exchange, limited by exchanges(), records each side
 * as having the other's album and puts the given album in the receiver's inbox.
 */
package buddystub;

import static buddystub.StubServer.now;

import buddystub.StubServer.Conn;
import buddystub.StubServer.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * 交换相册: albums with their photos, descriptions and comments; buying and exchanging; stars,
 * charm, heat and income per user (the 26 commands of Exchange) and the art update list (191).
 * Photos come in on the bytes port (166) and are served over HTTP at the URLs given out.
 */
public class ExchangeCmds {
	static final String END = "ia&8g)@1Ki", EOT = "eo*f#$%c91", FIRST = "d*&f%0a+!uhhl^.t", GO = "s*&p(i^%c";
	static final int MIN_PHOTOS = 5, QUALITY = 50, MAX_BOUNDARY = 800, EXCHANGES_A_DAY = 3;
	static final String HOST = "http://media.host.example/albums/";

	static class Comment {
		final int floor;
		final String user, time, content;
		boolean isnew = true;

		Comment(int floor, String user, String time, String content) {
			this.floor = floor;
			this.user = user;
			this.time = time;
			this.content = content;
		}
	}

	static class Album {
		final int id;
		final String owner, createtime;
		String title, des;
		int published, hot, complaints;
		final List<String> photos = new ArrayList<>();
		final Map<String, String> photodes = new HashMap<>();
		final Map<String, List<Comment>> comments = new HashMap<>();
		/** users who bought it or got it in an exchange */
		final Set<String> payed = new HashSet<>();
		/** rater -> stars */
		final Map<String, Integer> stars = new LinkedHashMap<>();
		int income;

		Album(int id, String owner, String title, String des) {
			this.id = id;
			this.owner = owner;
			this.title = title;
			this.des = des;
			createtime = now();
		}

		String url() {
			return HOST + id;
		}

		int price() {
			return 10 + 2 * photos.size() + charm();
		}

		int charm() {
			int c = 0;
			for (int s : stars.values()) c += s;
			return c;
		}

		boolean newComments() {
			for (List<Comment> l : comments.values())
				for (Comment c : l)
					if (c.isnew) return true;
			return false;
		}

		boolean visible() {
			return published == 1 && photos.size() >= MIN_PHOTOS;
		}
	}

	static final Map<Integer, Album> albums = new LinkedHashMap<>();
	/** photo name -> its bytes, served at the album's URL */
	static final Map<String, byte[]> photos = new HashMap<>();
	/** user -> albums received in exchanges and not yet opened */
	static final Map<String, List<Integer>> inbox = new HashMap<>();
	/** user -> exchanges made, by day */
	static final Map<String, Integer> exchangedToday = new HashMap<>();
	static int albumCounter, photoCounter;

	static Album album(String id) {
		try {
			return albums.get(Integer.parseInt(id.trim()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	/** Reads text lines up to the end marker. */
	static String text(Conn c) throws IOException {
		StringBuilder b = new StringBuilder();
		for (String l = c.in.readLine(); l != null && !l.equals(EOT); l = c.in.readLine())
			b.append(b.length() > 0 ? "\n" : "").append(l);
		return b.toString();
	}

	static boolean payed(Album a, String user) {
		return a.owner.equalsIgnoreCase(user) || a.payed.contains(user);
	}

	/** The order of a view: by time, heat (8, 16, 18, 20, 22) or price (9, 17, 19, 21, 23). */
	static Comparator<Album> order(int view) {
		int sort = view >= 18 ? view % 2 + 1 : view >= 15 ? view - 15 : view == 8 || view == 9 ? view - 7 : 0;
		if (sort == 1) return (a, b) -> b.hot - a.hot;
		if (sort == 2) return (a, b) -> b.price() - a.price();
		return (a, b) -> b.id - a.id;
	}

	static void sendAlbum(Conn c, Album a, boolean full) {
		c.send(a.id, a.owner, a.title);
		c.send(a.des.equals("") ? EOT : a.des + "\n" + EOT);
		StringBuilder list = new StringBuilder();
		for (String p : a.photos) list.append('|').append(p);
		c.send(a.photos.size(), a.price(), a.photos.isEmpty() ? "" : a.url() + "/preview/p" + a.photos.get(0), a.url(), list, a.createtime, a.hot,
				payed(a, c.userid) ? 1 : 0);
		if (full) c.send(a.owner.equalsIgnoreCase(c.userid) && a.newComments() ? 1 : 0, a.published);
	}

	static List<Album> select(Predicate<Album> in, Comparator<Album> order) {
		List<Album> l = new ArrayList<>();
		for (Album a : albums.values())
			if (in.test(a)) l.add(a);
		l.sort(order);
		return l;
	}

	/** The rows after the one with id cursor (all from the start for FIRST), at most n. */
	static List<Album> page(List<Album> l, String cursor, int n) {
		int from = 0;
		for (int i = 0; i < l.size() && !cursor.equals(FIRST); i++)
			if (Integer.toString(l.get(i).id).equals(cursor.trim())) from = i + 1;
		return l.subList(Math.min(from, l.size()), Math.min(l.size(), from + n));
	}

	static void register() {
		for (String[] r : StubServer.seed.get("album")) {
			Album a = new Album(++albumCounter, r[1], r[2], r[3]);
			for (int i = 0; i < Integer.parseInt(r[4]); i++) a.photos.add("s" + a.id + "_" + i + ".jpg");
			a.hot = Integer.parseInt(r[5]);
			a.published = 1;
			albums.put(a.id, a);
		}
		for (String[] r : StubServer.seed.get("comment"))
			for (Album a : albums.values())
				if (a.title.equals(r[1])) {
					List<Comment> l = a.comments.computeIfAbsent(a.photos.get(Integer.parseInt(r[2])), k -> new ArrayList<>());
					l.add(new Comment(l.size() + 1, r[3], now(), r[4]));
				}
		StubServer.cmds.put(163, c -> {
			if (!c.login()) return;
			User u = c.user();
			int n = GameCmds.num(c.line());
			String cursor = c.line();
			int view = GameCmds.num(c.line());
			String me = c.userid;
			Predicate<Album> in;
			if (view == 1 || view == 18 || view == 19) in = a -> inbox.getOrDefault(me, List.of()).contains(a.id);
			else if (view == 2 || view == 20 || view == 21) in = a -> u.friends.contains(a.owner) && a.visible();
			else if (view == 3 || view == 22 || view == 23) in = a -> a.owner.equalsIgnoreCase(me);
			else in = Album::visible;
			boolean newcomments = !select(a -> a.owner.equalsIgnoreCase(me) && a.newComments(), order(0)).isEmpty();
			c.send(FriendCmds.unread(u) ? 1 : 0, newcomments ? 1 : 0, inbox.getOrDefault(me, List.of()).isEmpty() ? 0 : 1, u.coins, MIN_PHOTOS, QUALITY, MAX_BOUNDARY);
			for (Album a : page(select(in, order(view)), cursor, n)) sendAlbum(c, a, true);
			c.send(END, 1);
		});
		StubServer.cmds.put(181, c -> {
			if (!c.login()) return;
			String key = c.line(), type = c.line();
			int view = GameCmds.num(c.line());
			String me = c.userid;
			Predicate<Album> in;
			switch (type) {
			case "1": in = a -> a.owner.equalsIgnoreCase(key); break;
			case "2": in = a -> a.owner.toLowerCase().contains(key.toLowerCase()); break;
			case "3": in = a -> a.title.contains(key); break;
			case "4": in = a -> a.comments.values().stream().anyMatch(l -> l.stream().anyMatch(x -> x.user.equals(me))); break;
			default: in = a -> false;
			}
			c.send(c.user().coins);
			for (Album a : select(in.and(a -> a.visible() || a.owner.equalsIgnoreCase(me)), order(view))) sendAlbum(c, a, false);
			c.send(END);
		});
		StubServer.cmds.put(165, c -> {
			if (!c.login()) return;
			int n = GameCmds.num(c.line());
			String cursor = c.line(), me = c.userid;
			List<Album> l = page(select(a -> a.owner.equalsIgnoreCase(me), order(0)), cursor, n);
			for (Album a : l) c.send(a.id, a.title, a.photos.size(), a.price(), a.createtime);
			if (l.size() < n) c.send(END);
		});
		StubServer.cmds.put(164, c -> {
			if (!c.login()) return;
			String title = c.line(), des = text(c);
			if (title.equals("")) {
				c.send(0, "", "");
				return;
			}
			Album a = new Album(++albumCounter, c.userid, title, des);
			albums.put(a.id, a);
			c.send(a.id, a.createtime, a.url());
		});
		StubServer.cmds.put(166, ExchangeCmds::upload);
		StubServer.cmds.put(167, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			if (a != null) {
				if (!a.owner.equalsIgnoreCase(c.userid)) Stars.hot(a);
				for (String p : a.photos) {
					c.send(a.comments.getOrDefault(p, List.of()).size());
					String d = a.photodes.getOrDefault(p, "");
					c.send(d.equals("") ? EOT : d + "\n" + EOT);
				}
			}
			c.send(END);
		});
		StubServer.cmds.put(168, c -> {
			if (!c.login()) return;
			String img = c.line();
			Album a = album(c.line());
			c.line();
			c.line();
			String content = text(c);
			if (c.user().count("prison") > 0) {
				c.send(now(), -2);
				return;
			}
			if (a == null || !a.photos.contains(img) || content.equals("")) {
				c.send(now(), 0);
				return;
			}
			List<Comment> l = a.comments.computeIfAbsent(img, k -> new ArrayList<>());
			Comment m = new Comment(l.size() + 1, c.userid, now(), content);
			m.isnew = !a.owner.equalsIgnoreCase(c.userid);
			l.add(m);
			Stars.hot(a);
			c.send(m.time, m.floor);
		});
		StubServer.cmds.put(169, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			c.line();
			String img = c.line();
			int last = GameCmds.num(c.line()), n = GameCmds.num(c.line());
			List<Comment> l = a == null ? List.of() : a.comments.getOrDefault(img, List.of());
			boolean owner = a != null && a.owner.equalsIgnoreCase(c.userid);
			int sent = 0;
			for (Comment m : l) {
				if (m.floor <= last || sent == n) continue;
				c.send(a.id, img, m.floor, m.content, EOT, m.user, m.time, m.isnew ? 1 : 0);
				if (owner) m.isnew = false;
				sent++;
			}
			boolean photoNew = l.stream().anyMatch(m -> m.isnew);
			boolean albumNew = a != null && a.newComments();
			String me = c.userid;
			boolean anyNew = !select(x -> x.owner.equalsIgnoreCase(me) && x.newComments(), order(0)).isEmpty();
			c.send(END, photoNew ? 1 : 0, albumNew ? 1 : 0, anyNew ? 1 : 0);
		});
		StubServer.cmds.put(170, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			String img = c.line(), des = text(c);
			boolean ok = a != null && a.owner.equalsIgnoreCase(c.userid) && a.photos.contains(img);
			if (ok) a.photodes.put(img, des);
			c.send(ok ? 1 : 0);
		});
		StubServer.cmds.put(173, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			String des = text(c);
			boolean ok = a != null && a.owner.equalsIgnoreCase(c.userid);
			if (ok) a.des = des;
			c.send(ok ? 1 : 0);
		});
		StubServer.cmds.put(171, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			String[] names = c.line().split(",");
			boolean ok = a != null && a.owner.equalsIgnoreCase(c.userid);
			for (String name : names) ok &= a != null && a.photos.contains(name);
			if (ok)
				for (String name : names) {
					a.photos.remove(name);
					a.photodes.remove(name);
					a.comments.remove(name);
				}
			c.send(ok ? 1 : 0);
		});
		StubServer.cmds.put(172, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			if (a == null || !a.owner.equalsIgnoreCase(c.userid)) c.send("删除相册失败", 0);
			else {
				albums.remove(a.id);
				c.send("相册“" + a.title + "”已删除", 1);
			}
		});
		StubServer.cmds.put(192, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			String type = c.line();
			if (a == null || !a.owner.equalsIgnoreCase(c.userid)) {
				c.send(0, "设置相册失败");
				return;
			}
			a.published = type.equals("1") ? 1 : 0;
			c.send(a.published, a.published == 1 ? "相册已发布" : "相册已设为不公开");
		});
		StubServer.cmds.put(174, c -> {
			if (!c.login()) return;
			User u = c.user();
			Album a = album(c.line());
			if (a == null || !a.visible()) c.send("这个相册已不存在", -1, 1);
			else if (payed(a, c.userid)) c.send("你已经有这个相册了", u.coins, 1);
			else if (u.coins < a.price()) c.send("你的祝福币不足，无法购买", -1, 1);
			else {
				u.coins -= a.price();
				StubServer.user(a.owner).coins += a.price();
				Stars.income(a, a.price());
				a.payed.add(c.userid);
				c.send("购买成功", u.coins, 1);
			}
		});
		StubServer.cmds.put(175, c -> {
			if (!c.login()) return;
			String other = c.line(), me = c.userid;
			if (exchanges(c.user(), me) <= 0) {
				c.send(0, "今天的相册交换次数已用完");
				c.send(END);
				return;
			}
			c.send(1, "请选择你要交换出去的相册");
			for (Album a : select(a -> a.owner.equalsIgnoreCase(me) && a.visible() && !payed(a, other), order(0)))
				c.send(a.id, a.title, a.photos.size(), a.price(), a.createtime);
			c.send(END);
		});
		StubServer.cmds.put(176, c -> {
			if (!c.login()) return;
			Album wanted = album(c.line());
			c.line();
			Album mine = album(c.line());
			String me = c.userid;
			if (wanted == null || mine == null || !mine.owner.equalsIgnoreCase(me) || !mine.visible() || !wanted.visible()) {
				c.send("交换失败", 0);
				return;
			}
			if (exchanges(c.user(), me) <= 0) {
				c.send("今天的相册交换次数已用完", 0);
				return;
			}
			exchangedToday.merge(me + StubServer.today(), 1, Integer::sum);
			wanted.payed.add(me);
			mine.payed.add(wanted.owner);
			inbox.computeIfAbsent(wanted.owner, k -> new ArrayList<>()).add(mine.id);
			c.send("交换成功，你的相册“" + mine.title + "”已送给" + wanted.owner, 1);
		});
		StubServer.cmds.put(177, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			c.line();
			int star = GameCmds.num(c.line());
			if (a != null && star >= 1 && star <= 5 && !a.owner.equalsIgnoreCase(c.userid)) {
				a.stars.put(c.userid, star);
				Stars.charm(a.owner, star);
			}
		});
		StubServer.cmds.put(182, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			if (a != null) a.complaints++;
		});
		StubServer.cmds.put(193, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			if (a != null) inbox.getOrDefault(c.userid, new ArrayList<>()).remove((Integer) a.id);
		});
		StubServer.cmds.put(183, c -> {
			if (!c.login()) return;
			Album a = album(c.line());
			c.send(a == null ? 0 : a.photos.size());
			if (a != null)
				for (String p : a.photos) c.send(a.comments.getOrDefault(p, List.of()).stream().anyMatch(m -> m.isnew) ? 1 : 0);
		});
		Stars.register();
		StubServer.cmds.put(191, c -> {
			if (!c.login()) return;
			c.send(END);
		});
	}

	/** Exchanges left today: three a day, and one more for each pill used on it. */
	static int exchanges(User u, String id) {
		return EXCHANGES_A_DAY + u.count("func11") - exchangedToday.getOrDefault(id + StubServer.today(), 0);
	}

	static void upload(Conn c) throws IOException {
		if (!c.login()) return;
		Album a = album(c.line());
		String des = text(c);
		if (a == null || !a.owner.equalsIgnoreCase(c.userid) || c.user().count("prison") > 0) {
			c.send("refused");
			return;
		}
		c.send(GO);
		byte[] bytes = Bytes.receive();
		if (bytes == null) return;
		String name = "a" + a.id + "_" + (++photoCounter) + ".jpg";
		synchronized (photos) {
			photos.put(name, bytes);
			photos.put("p" + name, bytes);
		}
		a.photos.add(name);
		a.photodes.put(name, des);
		c.send(name, a.photos.size() == 1 ? a.url() + "/preview/p" + name : "");
	}
}
