/*
 * Registers handlers for friendships, notes, greetings, the activity feed, user search and
 * profiles, all working on the User objects StubServer keeps. A friend request (55) records the
 * asker in the target's requests and the target in the asker's asked set. Accepting it (56 type 1)
 * calls befriend(), which links both users and clears the asked and request entries in both
 * directions, while refusing moves the target from the asker's asked set to refused. notes()
 * merges received and sent notes, newest first by id, and listing them with 90 marks the received
 * notes on the page as read. profile() blanks the basic or detailed fields when the matching
 * publish flag is "1" and the viewer is neither the user nor a friend.
 */
package buddystub;

import static buddystub.StubServer.now;

import buddystub.StubServer.Conn;
import buddystub.StubServer.Note;
import buddystub.StubServer.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

/**
 * V友: friends and friend requests (89, 55, 56, 57), notes (78, 90, 53, 83), greetings (64), the
 * activity feed (114, 115), finding users (137, 54), recipient lists (58) and profiles (62, 60,
 * 86). Profiles marked for friends only are shown to friends only.
 */
public class FriendCmds {
	static final String END = "ia&8g)@1Ki", EOT = "eo*f#$%c91", NONE = "d*&f%0a+!uhhl^.t";

	static boolean unread(User u) {
		return u.notes.stream().anyMatch(n -> !n.read);
	}

	static void befriend(String a, String b) {
		User x = StubServer.user(a), y = StubServer.user(b);
		String t = now();
		x.friends.add(b);
		y.friends.add(a);
		x.friendsince.put(b, t);
		y.friendsince.put(a, t);
		x.asked.remove(b);
		y.asked.remove(a);
		x.requests.remove(b);
		y.requests.remove(a);
	}

	static void doing(User u, String text) {
		u.doings.add(new String[] { now(), text });
	}

	/** The profile fields shown to a viewer: basic and detailed parts can be for friends only. */
	static String[] profile(User u, String id, String viewer) {
		String[] p = u.profile.clone();
		boolean friend = id.equalsIgnoreCase(viewer) || u.friends.contains(viewer);
		if (u.jbpublish.equals("1") && !friend) {
			p[0] = "1900";
			for (int i = 1; i < 6; i++) p[i] = "";
		}
		if (u.xxpublish.equals("1") && !friend) {
			p[7] = p[8] = "-1";
			for (int i = 9; i < 15; i++) p[i] = "";
		}
		return p;
	}

	/** The notes a user sees: received and sent, newest first. */
	static List<Note> notes(User u) {
		List<Note> l = new ArrayList<>(u.notes);
		l.addAll(u.sent);
		l.sort(Comparator.comparingInt((Note n) -> n.id).reversed());
		return l;
	}

	static void sendNote(Conn c, Note n, boolean withRead) {
		c.send(n.kind, n.from, n.to == null ? "" : n.to, n.text, EOT, n.time, StubServer.user(n.to == null ? "" : n.to) == null && n.kind == 0 ? 0 : 1);
		if (withRead) c.send(n.read || n.from.equals(c.userid) && n.kind == 0 ? 1 : 0, n.kind == 5 ? n.text.substring(n.text.indexOf("卡号：") + 3) : "", n.kind == 4 ? n.from : "");
	}

	static void register() {
		StubServer.cmds.put(54, c -> {
			if (!c.login()) return;
			c.send(StubServer.user(c.line()) != null ? 1 : 0);
		});
		StubServer.cmds.put(55, c -> {
			if (!c.login()) return;
			String id = c.line();
			User to = StubServer.user(id);
			if (to == null || to == c.user() || to.friends.contains(c.userid) || !to.requests.add(c.userid)) return;
			c.user().asked.add(id);
			c.user().refused.remove(id);
			to.notes.add(new Note(c.userid, id, 1, c.userid + "请求加你为好友"));
		});
		StubServer.cmds.put(56, c -> {
			if (!c.login()) return;
			String id = c.line(), type = c.line();
			User u = c.user(), from = StubServer.user(id);
			if (from == null || !u.requests.remove(id)) return;
			if (type.equals("1")) {
				befriend(c.userid, id);
				from.notes.add(new Note(c.userid, id, 2, c.userid + "同意了你的好友请求"));
				doing(u, "和" + id + "成为了好友");
			} else if (type.equals("2")) {
				from.asked.remove(c.userid);
				from.refused.add(c.userid);
			}
		});
		StubServer.cmds.put(57, c -> {
			if (!c.login()) return;
			String id = c.line();
			User other = StubServer.user(id);
			c.user().friends.remove(id);
			c.user().asked.remove(id);
			c.user().refused.remove(id);
			if (other != null) other.friends.remove(c.userid);
		});
		StubServer.cmds.put(89, c -> {
			if (!c.login()) return;
			User u = c.user();
			c.send(unread(u) ? 1 : 0, 0, u.requests.isEmpty() ? 0 : 1, 0);
			String last = c.line();
			c.line();
			int nbr = GameCmds.num(c.line());
			c.line();
			List<String> ids = new ArrayList<>(u.friends);
			ids.addAll(u.asked);
			ids.addAll(u.refused);
			int from = last.equals(NONE) ? 0 : ids.indexOf(last) + 1;
			for (String id : ids.subList(Math.min(from, ids.size()), Math.min(ids.size(), from + nbr))) {
				User f = StubServer.user(id);
				int filled = 0;
				for (String field : f.profile) filled += field.equals("") || field.equals("-1") || field.equals("1900") ? 0 : 1;
				String confirm = u.friends.contains(id) ? "1" : u.refused.contains(id) ? "2" : "0";
				c.send(id, 0, filled * 100 / 15, f.friends.size(), u.friendsince.getOrDefault(id, ""), confirm);
			}
			c.send(END, u.friends.size());
		});
		StubServer.cmds.put(90, c -> {
			if (!c.login()) return;
			User u = c.user();
			c.send(0, u.requests.isEmpty() ? 0 : 1, 0);
			String last = c.line();
			int nbr = GameCmds.num(c.line());
			String kind = c.line(), other = c.line();
			Predicate<Note> in = kind.equals("1") ? n -> other.equals(n.from) || other.equals(n.to) : kind.equals("2") ? n -> !n.read && u.notes.contains(n) : n -> true;
			List<Note> l = notes(u);
			l.removeIf(in.negate());
			int from = 0;
			for (int i = 0; i < l.size() && !last.equals(NONE); i++)
				if (Integer.toString(l.get(i).id).equals(last)) from = i + 1;
			for (Note n : l.subList(Math.min(from, l.size()), Math.min(l.size(), from + nbr))) {
				c.send(n.id);
				sendNote(c, n, true);
				if (u.notes.contains(n)) n.read = true;
			}
			c.send(END);
		});
		StubServer.cmds.put(53, c -> {
			if (!c.login()) return;
			String who = c.line(), id = c.line();
			User u = c.user();
			Predicate<Note> gone;
			if (!id.equals(NONE)) gone = n -> Integer.toString(n.id).equals(id);
			else if (who.equals("sys")) gone = n -> n.kind != 0;
			else if (!who.equals(NONE)) gone = n -> who.equals(n.from) || who.equals(n.to);
			else gone = n -> true;
			u.notes.removeIf(gone);
			u.sent.removeIf(gone);
		});
		StubServer.cmds.put(83, c -> {
			if (!c.login()) return;
			for (Note n : notes(c.user())) sendNote(c, n, false);
			c.send(END);
		});
		StubServer.cmds.put(78, c -> {
			if (!c.login()) return;
			String to = c.line(), text = ExchangeCmds.text(c);
			User u = StubServer.user(to);
			Note n = new Note(c.userid, to, 0, text);
			if (u != null) u.notes.add(n);
			c.user().sent.add(n);
		});
		StubServer.cmds.put(64, c -> {
			if (!c.login()) return;
			String to = c.line(), action = c.line();
			User u = StubServer.user(to);
			if (u == null || action.equals("")) return;
			u.notes.add(new Note(c.userid, to, 2, c.userid + "向你" + action));
			doing(c.user(), "向" + to + action);
		});
		StubServer.cmds.put(114, c -> {
			if (!c.login()) return;
			String type = c.line();
			User u = c.user();
			List<String[]> rows = new ArrayList<>();
			for (Map.Entry<String, User> e : StubServer.users.entrySet()) {
				boolean mine = e.getKey().equals(c.userid);
				if (!mine && (!e.getValue().visible || type.equals("f") && !u.friends.contains(e.getKey()))) continue;
				for (String[] d : e.getValue().doings) rows.add(new String[] { e.getKey(), d[0], d[1] });
			}
			rows.sort((a, b) -> b[1].compareTo(a[1]));
			rows = rows.subList(0, Math.min(40, rows.size()));
			c.send(u.visible ? 1 : 0, rows.size());
			for (String[] r : rows) c.send(r[0], r[1], r[2]);
		});
		StubServer.cmds.put(115, c -> {
			if (!c.login()) return;
			c.user().visible = !c.line().equals("0");
		});
		StubServer.cmds.put(137, c -> {
			if (!c.login()) return;
			String key = c.line().toLowerCase();
			boolean exact = c.line().equals("1");
			for (String id : StubServer.users.keySet())
				if (!key.equals("") && (exact ? id.toLowerCase().equals(key) : id.toLowerCase().contains(key))) c.send(id);
			c.send(END);
		});
		StubServer.cmds.put(58, c -> {
			if (!c.login()) return;
			String type = c.line(), last = c.line();
			int nbr = GameCmds.num(c.line());
			User u = c.user();
			List<String> ids = new ArrayList<>();
			if (type.equals("0")) ids.addAll(u.friends);
			else if (type.equals("1")) ids.addAll(u.asked);
			else
				for (int i = u.sent.size() - 1; i >= 0; i--)
					if (!ids.contains(u.sent.get(i).to)) ids.add(u.sent.get(i).to);
			int from = last.equals(NONE) ? 0 : ids.indexOf(last) + 1;
			List<String> page = ids.subList(Math.min(from, ids.size()), Math.min(ids.size(), from + nbr));
			for (String id : page) c.send(id);
			if (page.size() < nbr) c.send(END);
		});
		StubServer.cmds.put(62, c -> {
			if (!c.login()) return;
			String id = c.line();
			User u = StubServer.user(id);
			for (String f : u == null ? new User("").profile : profile(u, id, c.userid)) c.send(f);
		});
		StubServer.cmds.put(60, FriendCmds::setProfile);
		StubServer.cmds.put(86, c -> {
			if (!c.login()) return;
			User u = c.user();
			String[] p = u.profile;
			c.send(unread(u) ? 1 : 0, 0, u.requests.isEmpty() ? 0 : 1, 0, u.jbpublish, p[0], p[1], p[2], p[3], p[4], p[5], u.xxpublish);
			for (int i = 7; i < 15; i++) c.send(p[i]);
			c.send(u.friends.size(), 0, u.friends.size());
		});
	}

	static void setProfile(Conn c) throws IOException {
		if (!c.login()) return;
		User u = c.user();
		u.jbpublish = c.line();
		for (int i = 0; i < 6; i++) u.profile[i] = c.line();
		u.xxpublish = c.line();
		for (int i = 7; i < 15; i++) u.profile[i] = c.line();
		doing(u, "更新了个人资料");
	}
}
