package buddystub;

import buddystub.StubServer.Conn;
import buddystub.StubServer.Note;
import buddystub.StubServer.User;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 我的道具: each user's items by type (157, 199), using (136), throwing away (140), giving
 * (198), the free market (142, 159) and selling to the system (154), the 小V商城 (160) and buying
 * (197). Items move between the users' lists; coins (祝福币) pay for them.
 */
public class ItemCmds {
	static final String END = "ia&8g)@1Ki", EOT = "eo*f#$%c91", NONE = "d*&f%0a+!uhhl^.t";

	/** An item type from the seed: type, name, func, needtarget, price, instruction, param, hidden. */
	static final Map<String, String[]> types = new LinkedHashMap<>();

	static class Item {
		static int count;
		final int id = ++count;
		final String type, from, time = StubServer.now();
		String owner;
		int onsale;

		Item(String owner, String type, String from) {
			this.owner = owner;
			this.type = type;
			this.from = from;
		}
	}

	static final List<Item> items = new ArrayList<>();

	static List<Item> of(String user, String type) {
		List<Item> l = new ArrayList<>();
		for (Item i : items)
			if (i.owner.equals(user) && (type == null || i.type.equals(type))) l.add(i);
		return l;
	}

	static Item item(String user, String id) {
		for (Item i : items)
			if (i.owner.equals(user) && Integer.toString(i.id).equals(id.trim())) return i;
		return null;
	}

	/** A random item from the pills: the next type in turn. */
	static void random(String user) {
		String[] keys = types.keySet().toArray(new String[0]);
		items.add(new Item(user, keys[items.size() % keys.length], "神秘药丸"));
	}

	static void register() {
		for (String[] r : StubServer.seed.get("item")) types.put(r[1], java.util.Arrays.copyOfRange(r, 1, r.length));
		StubServer.cmds.put(157, c -> {
			if (!c.login()) return;
			String last = c.line();
			int nbr = GameCmds.num(c.line());
			c.send(0, 0);
			Map<String, List<Item>> byType = new TreeMap<>((a, b) -> Integer.parseInt(a) - Integer.parseInt(b));
			for (Item i : of(c.userid, null)) byType.computeIfAbsent(i.type, k -> new ArrayList<>()).add(i);
			int n = 0;
			for (Map.Entry<String, List<Item>> e : byType.entrySet()) {
				if (!last.equals(NONE) && Integer.parseInt(e.getKey()) <= GameCmds.num(last) || n++ == nbr) continue;
				String[] t = types.get(e.getKey());
				c.send(t[0], t[1], t[2], e.getValue().size(), t[3], e.getValue().stream().anyMatch(i -> i.onsale > 0) ? 1 : 0);
			}
			c.send(END, "长按道具可以使用、送人或出售", c.user().coins);
		});
		StubServer.cmds.put(199, c -> {
			if (!c.login()) return;
			String last = c.line();
			int nbr = GameCmds.num(c.line());
			String type = c.line();
			int n = 0;
			for (Item i : of(c.userid, type)) {
				if (!last.equals(NONE) && i.id <= GameCmds.num(last) || n++ == nbr) continue;
				String[] t = types.get(i.type);
				c.send(i.id, i.from, t[2], EOT, i.owner, i.type, i.time, t[1], t[2], t[3], i.onsale, i.onsale > 0 ? "出售中" : "");
			}
			c.send(END);
		});
		StubServer.cmds.put(136, ItemCmds::use);
		StubServer.cmds.put(140, c -> {
			if (!c.login()) return;
			Item i = item(c.userid, c.line());
			if (i == null) c.send(0, "找不到这个道具");
			else {
				items.remove(i);
				c.send(1, "已扔掉" + types.get(i.type)[1]);
			}
		});
		StubServer.cmds.put(142, c -> {
			if (!c.login()) return;
			String action = c.line();
			Item i = item(c.userid, c.line());
			int price = GameCmds.num(c.line());
			if (i == null) c.send("", "找不到这个道具");
			else if (action.equals("sell")) {
				if (price <= 0) {
					c.send("not sell", "请输入正确的价格");
					return;
				}
				i.onsale = price;
				c.send("sell", types.get(i.type)[1] + "已在自由市场以" + price + "个祝福币出售");
			} else {
				i.onsale = 0;
				c.send("not sell", types.get(i.type)[1] + "已不再出售");
			}
		});
		StubServer.cmds.put(154, c -> {
			if (!c.login()) return;
			Item i = item(c.userid, c.line());
			if (i == null || i.onsale > 0) {
				c.send("这个道具不能出售", 0, c.user().coins);
				return;
			}
			int price = Integer.parseInt(types.get(i.type)[4]) / 2;
			items.remove(i);
			c.user().coins += price;
			c.send("小V以" + price + "个祝福币收购了" + types.get(i.type)[1], 1, c.user().coins);
		});
		StubServer.cmds.put(198, c -> {
			if (!c.login()) return;
			String id = c.line(), to = c.line(), type = c.line();
			int nbr = Math.max(1, GameCmds.num(c.line()));
			List<Item> give = new ArrayList<>();
			if (!id.equals("")) {
				Item i = item(c.userid, id);
				if (i != null && i.onsale == 0) give.add(i);
			} else
				for (Item i : of(c.userid, type))
					if (i.onsale == 0 && give.size() < nbr) give.add(i);
			User u = StubServer.user(to);
			if (u == null || to.equals(c.userid) || give.isEmpty() || id.equals("") && give.size() < nbr) {
				c.send(c.user().coins, 0, u == null ? "查无此人" : "没有足够的道具可送");
				return;
			}
			for (Item i : give) {
				items.remove(i);
				items.add(new Item(to, i.type, c.userid + "送的"));
			}
			u.notes.add(new Note(c.userid, to, 2, c.userid + "送给你" + give.size() + "个" + types.get(type.equals("") ? give.get(0).type : type)[1]));
			c.send(c.user().coins, 1, "已送给" + to + give.size() + "个道具");
		});
		StubServer.cmds.put(159, c -> {
			if (!c.login()) return;
			String last = c.line();
			int nbr = GameCmds.num(c.line());
			c.send(0, 0, c.user().coins);
			int n = 0;
			for (String type : types.keySet()) {
				List<Integer> prices = new ArrayList<>();
				for (Item i : items)
					if (i.type.equals(type) && i.onsale > 0) prices.add(i.onsale);
				if (prices.isEmpty() || !last.equals(NONE) && GameCmds.num(type) <= GameCmds.num(last) || n++ == nbr) continue;
				String[] t = types.get(type);
				c.send(type, t[1], t[2], prices.size(), prices.stream().min(Integer::compare).get(), prices.stream().max(Integer::compare).get());
			}
			c.send(END, "自由市场中的道具由其他用户出售");
		});
		StubServer.cmds.put(160, c -> {
			if (!c.login()) return;
			String where = c.line(), last = c.line();
			int nbr = GameCmds.num(c.line());
			String type = c.line();
			User u = c.user();
			c.send(0, 0, u.coins);
			int n = 0;
			if (where.equals("shop")) {
				for (String[] t : types.values()) {
					if (t[7].equals("1") && u.count("func9") == 0) continue;
					if (!last.equals(NONE) && GameCmds.num(t[0]) <= GameCmds.num(last.substring(1)) || n++ == nbr) continue;
					c.send("s" + t[0], t[0], t[1], t[2], t[4], "小V商城");
				}
			} else
				for (Item i : items) {
					if (!i.type.equals(type) || i.onsale == 0 || !last.equals(NONE) && i.id <= GameCmds.num(last.substring(1)) || n++ == nbr) continue;
					String[] t = types.get(i.type);
					c.send("m" + i.id, i.type, t[1], t[2], i.onsale, i.owner);
				}
			c.send(END, where.equals("shop") ? "小V商城出售各种道具" : "自由市场中的道具由其他用户出售");
		});
		StubServer.cmds.put(197, c -> {
			if (!c.login()) return;
			String where = c.line(), goods = c.line();
			int nbr = Math.max(1, GameCmds.num(c.line()));
			User u = c.user();
			if (where.equals("shop")) {
				String[] t = types.get(goods.substring(1));
				int cost = t == null ? 0 : Integer.parseInt(t[4]) * nbr;
				if (t == null || t[7].equals("1") && u.count("func9") == 0) c.send(u.coins, 0, "没有这种道具");
				else if (cost > u.coins) c.send(u.coins, 0, "你的祝福币不足");
				else {
					u.coins -= cost;
					for (int k = 0; k < nbr; k++) items.add(new Item(c.userid, t[0], "小V商城"));
					c.send(u.coins, 1, "购买成功，花费" + cost + "个祝福币");
				}
				return;
			}
			Item offer = null;
			for (Item i : items)
				if (("m" + i.id).equals(goods) && i.onsale > 0) offer = i;
			if (offer == null) c.send(u.coins, 0, "这个道具已经卖出了");
			else if (offer.owner.equals(c.userid)) c.send(u.coins, 0, "不能购买自己出售的道具");
			else if (offer.onsale > u.coins) c.send(u.coins, 0, "你的祝福币不足");
			else {
				u.coins -= offer.onsale;
				StubServer.user(offer.owner).coins += offer.onsale;
				items.remove(offer);
				items.add(new Item(c.userid, offer.type, "自由市场 " + offer.owner));
				c.send(u.coins, 1, "购买成功，花费" + offer.onsale + "个祝福币");
			}
		});
	}

	static void use(Conn c) throws IOException {
		if (!c.login()) return;
		String id = c.line(), target = c.line();
		User u = c.user();
		Item i = null;
		if (id.startsWith("r")) {
			for (Item x : of(c.userid, id.substring(1)))
				if (x.onsale == 0 && i == null) i = x;
		} else i = item(c.userid, id);
		if (i == null || i.onsale > 0) {
			c.send("这个道具不能使用", "", "", 0, u.coins, "");
			return;
		}
		String[] t = types.get(i.type);
		User to = StubServer.user(target);
		if (t[3].equals("1") && to == null) {
			c.send("查无此人", "", "", 0, u.coins, "");
			return;
		}
		items.remove(i);
		if (t[3].equals("1")) to.notes.add(new Note(c.userid, target, 2, c.userid + "对你使用了" + t[1]));
		if (t[1].equals("药丸瓶")) u.pills += 3;
		c.send("你使用了" + t[1] + (t[3].equals("1") ? "，" + target + "会收到通知" : ""), t[5], t[6], 1, u.coins, "");
	}
}
