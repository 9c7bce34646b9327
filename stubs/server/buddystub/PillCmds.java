package buddystub;

import buddystub.StubServer.Conn;
import buddystub.StubServer.Note;
import buddystub.StubServer.User;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 神秘药丸: pill count (113), using a function (112), a note to all friends (150), pill cards
 * (152 make, 145 redeem) and sharing on Weibo for pills (195, 196). A use is committed when the
 * client acknowledges it.
 */
public class PillCmds {
	static final String ACK = "ia&8g)@1Ki";
	/** serial -> pills on the card */
	static final Map<String, Integer> cards = new HashMap<>();
	static final int STAMINA_CAP = 100, SHARE_PILLS = 5, BUYHOUSE_GAMES = 3, COINS = 10;
	/** what the functions that work at the server say when used, by function */
	static final String[] MESSAGES = { null, null, null, null, null, "你已戴上妖怪面具", "你得到了一颗愿望种子", null, null,
			"小V商城中的隐藏道具已经显示", null, "“交换相册”中的相册交换次数增加了1次", "你在“交换相册”中的魅力已重置为0", null,
			"今天可以多许一个愿望", "今后30天的许愿上限已增加", "你得到了一个随机道具", "你所有愿望上的愿望守护已被消除",
			"今天祝福可得双倍祝福币", "双倍祝福币包月已开通", "你得到了一键祝福的特殊能力", "一键祝福包月已开通", "最近30天的体力上限已增加50点" };

	static void register() {
		StubServer.cmds.put(113, c -> {
			if (!c.login()) return;
			User u = c.user();
			c.send(u.pills, u.shared ? 1 : 0, 0, "");
		});
		StubServer.cmds.put(112, PillCmds::use);
		StubServer.cmds.put(150, c -> {
			if (!c.login()) return;
			String text = ExchangeCmds.text(c);
			User u = c.user();
			if (u.pills < 1) c.send("你没有足够数量的神秘药丸");
			else if (u.friends.isEmpty()) c.send("你还没有好友");
			else {
				for (String f : u.friends) StubServer.user(f).notes.add(new Note(c.userid, f, 0, text));
				u.pills--;
				c.send("小纸条已群发给" + u.friends.size() + "位好友");
			}
		});
		StubServer.cmds.put(152, c -> {
			if (!c.login()) return;
			User u = c.user();
			int n;
			try {
				n = Integer.parseInt(c.line().trim());
			} catch (NumberFormatException e) {
				n = 0;
			}
			if (n <= 0 || n > u.pills) {
				c.send("你没有足够数量的神秘药丸");
				return;
			}
			String serial = String.format("%04d%06d", cards.size() + 1, Math.abs((c.userid + n + System.nanoTime()).hashCode()) % 1000000);
			cards.put(serial, n);
			u.pills -= n;
			u.notes.add(new Note("", c.userid, 5, "你制作了一张" + n + "颗神秘药丸的药丸卡，卡号：" + serial));
			c.send("药丸卡制作成功，卡号：" + serial);
		});
		StubServer.cmds.put(145, c -> {
			if (!c.login()) return;
			User u = c.user();
			Integer n = cards.remove(c.line().trim());
			if (n == null) c.send("卡号无效", u.pills);
			else {
				u.pills += n;
				c.send("成功兑换了" + n + "颗神秘药丸", u.pills);
			}
		});
		StubServer.cmds.put(195, c -> {
			if (!c.login()) return;
			if (c.user().shared) c.send("你已经分享过小V了", "shared");
			else c.send("http://drawable.appserver.example/share_buddy.png", "我在用桌面小V，快来和我一起玩吧！—— " + c.userid);
		});
		StubServer.cmds.put(196, c -> {
			if (!c.login()) return;
			User u = c.user();
			if (u.shared) c.send(0, u.pills);
			else {
				u.shared = true;
				u.pills += SHARE_PILLS;
				c.send(SHARE_PILLS, u.pills);
			}
		});
	}

	/** Pills a function costs. */
	static int cost(int func) {
		switch (func) {
		case 15: case 19: return 20;
		case 21: return 15;
		case 22: return 30;
		default: return 1;
		}
	}

	static void use(Conn c) throws IOException {
		if (!c.login()) return;
		User u = c.user();
		int func;
		try {
			func = Integer.parseInt(c.line().trim());
		} catch (NumberFormatException e) {
			func = -1;
		}
		String extra = c.line();
		if (func < 0 || func > 22 || func == 7 || func == 8) {
			c.send("4");
			return;
		}
		if (u.pills < cost(func)) {
			c.send("3");
			return;
		}
		Runnable effect = () -> {};
		switch (func) {
		case 0:
			c.send("0", STAMINA_CAP + u.count("staminacap"));
			break;
		case 1:
			c.send("1", BUYHOUSE_GAMES);
			break;
		case 2:
			c.send("2");
			effect = () -> u.counts.put("wfpillday", StubServer.today());
			break;
		case 3:
			User target = StubServer.user(extra);
			if (target == null || target.count("prison") == 0) {
				c.send("4");
				return;
			}
			c.send("5");
			effect = () -> {
				target.counts.remove("prison");
				target.notes.add(new Note(c.userid, extra, 2, c.userid + "用神秘药丸把你从潜水中心捞了上来"));
			};
			break;
		case 4:
			c.send("6", COINS);
			effect = () -> u.coins += COINS;
			break;
		case 10:
			int stamina;
			try {
				stamina = Integer.parseInt(extra.trim());
			} catch (NumberFormatException e) {
				stamina = -2;
			}
			c.send("12", stamina * 2, stamina > 0 ? "你的体力已翻倍" : "你的体力为0，无法翻倍");
			break;
		case 13:
			String[] events = { "你在路上捡到了2颗神秘药丸", "小V送给你10个祝福币", "小V给你讲了个笑话，你笑得很开心" };
			int e = u.count("events") % events.length;
			c.send("15", events[e]);
			effect = () -> {
				u.add("events", 1);
				if (e == 0) u.pills += 2;
				else if (e == 1) u.coins += 10;
			};
			break;
		default:
			String key = "func" + func;
			c.send(func + 2, MESSAGES[func]);
			effect = () -> {
				u.add(key, 1);
				if (key.equals("func12")) u.counts.put("charm", 0);
				if (key.equals("func22")) u.add("staminacap", 50);
				if (key.equals("func16")) ItemCmds.random(c.userid);
			};
		}
		if (c.line().equals(ACK)) {
			u.pills -= cost(func);
			effect.run();
		}
	}
}
