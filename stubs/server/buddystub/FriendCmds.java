package buddystub;

import buddystub.StubServer.Note;
import buddystub.StubServer.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Users among themselves: whether a user exists (54), friend requests (55), notes (78), the
 * recipient lists (58) and a user's profile (62).
 */
public class FriendCmds {
	static final String END = "ia&8g)@1Ki", EOT = "eo*f#$%c91", NONE = "d*&f%0a+!uhhl^.t";

	static boolean unread(User u) {
		return u.notes.stream().anyMatch(n -> !n.read);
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
			to.notes.add(new Note(c.userid, id, 1, c.userid + "请求加你为好友"));
		});
		StubServer.cmds.put(78, c -> {
			if (!c.login()) return;
			String to = c.line(), text = ExchangeCmds.text(c);
			User u = StubServer.user(to);
			Note n = new Note(c.userid, to, 0, text);
			if (u != null) u.notes.add(n);
			c.user().sent.add(n);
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
			User u = StubServer.user(c.line());
			for (String f : u == null ? new User("").profile : u.profile) c.send(f);
		});
	}
}
