/*
 * Robolectric tests drive the MyItems screen through buying in the shop, the item lists, using,
 * giving, selling to the system, and offering items on the free market, plus navigation to and
 * from Wishes. Items are listed in two levels: a brief list of one row per kind with a count, and
 * a detail list of single items opened by clicking a brief row. Dialog helpers act on the latest
 * dialog: number types into the count or price field, and toUser searches a user by exact name and
 * confirms the first hit. Each user in these tests has 100 coins to spend, and the coin totals
 * asserted follow from the prices shown.
 */
package Buddy.ZF;

import static Buddy.ZF.Device.text;
import static Buddy.ZF.Device.cell;
import static Buddy.ZF.Device.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import buddystub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyItemsTest {
	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	static MyItems open(String userid) throws Exception {
		Device.register(userid);
		MyItems m = (MyItems) Device.start(new Intent(Device.app(), MyItems.class));
		Device.settle();
		return m;
	}

	static ListView list(Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	static void back(Activity a) throws Exception {
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Device.settle();
	}

	/** Types a number into the dialog shown (count or price) and presses ok. */
	static void number(String n) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.price)).setText(n);
		d.findViewById(R.id.ok).performClick();
	}

	/** Buys count of an item in the 小V商城, going there from the item lists. */
	static void buy(MyItems m, String name, String count) throws Exception {
		// goshop exists only while the item lists are shown; when the shop is already open the
		// click is skipped and the goods list is used at once.
		if (m.findViewById(R.id.goshop) != null) {
			m.findViewById(R.id.goshop).performClick();
			Device.settle();
		}
		ListView shop = list(m, R.id.goodslist);
		// The row is found by name in the shop list, so a name missing from it gives row -1.
		shop.performItemClick(null, row(shop, "name", name), 0);
		number(count);
		Device.confirm();
		Device.settle();
	}

	static void menu(MyItems m, int listid, int row, String title) {
		ListView l = list(m, listid);
		l.getOnItemLongClickListener().onItemLongClick(l, null, row, row);
		Device.menu(l, title);
	}

	/** Picks the user in the user dialog shown (11 or 12) and confirms. */
	static void toUser(String user) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user)).setText(user);
		d.findViewById(R.id.jqsearch).performClick();
		Device.settle();
		ListView users = (ListView) d.findViewById(R.id.userlist);
		users.performItemClick(null, 0, 0);
		Device.confirm();
		Device.settle();
	}

	@Test
	public void itemsBoughtInTheShopAreListedByKindAndAPriceAboveTheCoinsIsRefused() throws Exception {
		MyItems m = open("daoju");
		buy(m, "金条", "3");
		// 3 gold bars at 50 coins each come to 150, more than the 100 coins held, so the purchase
		// is refused.
		assertEquals("购买3个需要150祝福币，但你只有100个", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		buy(m, "体力药水", "2");
		// 2 potions at 20 coins each cost 40.
		assertEquals("购买成功，花费40个祝福币", ShadowToast.getTextOfLatestToast());
		back(m);
		ListView brief = list(m, R.id.resultlist);
		assertEquals("数量：2", cell(brief, row(brief, "name", "体力药水"), "number"));
		// After going back, no dialog left from the shop is still showing.
		assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
		brief.performItemClick(null, 0, 0);
		Device.settle();
		// The detail list of the potion kind has one row per item, so 2 bought give 2 rows.
		assertEquals(2, list(m, R.id.resultlist).getAdapter().getCount());
		assertEquals("来自：小V商城", cell(list(m, R.id.resultlist), 0, "from"));
	}

	@Test
	public void usingAnItemOnMyselfAndOnAnotherUserAndThrowingOneAway() throws Exception {
		open("shouhua");
		MyItems m = open("yongdaoju");
		buy(m, "体力药水", "2");
		buy(m, "鲜花", "1");
		back(m);
		ListView brief = list(m, R.id.resultlist);
		menu(m, R.id.resultlist, row(brief, "name", "体力药水"), "使用这个道具");
		Device.confirm();
		Device.settle();
		assertEquals("你使用了体力药水", Device.alertMessage());
		assertEquals(10, General.GetMoney());

		menu(m, R.id.resultlist, row(list(m, R.id.resultlist), "name", "鲜花"), "使用这个道具");
		Device.confirm();
		// A flower used on someone else asks for a target through the user dialog, and the
		// receiver gets a note naming the sender and the item.
		toUser("shouhua");
		assertEquals("你使用了鲜花，shouhua会收到通知", Device.alertMessage());
		assertTrue(StubServer.user("shouhua").notes.stream().anyMatch(n -> n.text.equals("yongdaoju对你使用了鲜花")));

		// The detail list is opened so that the throw-away acts on one potion, the only one left,
		// which leaves the list empty.
		list(m, R.id.resultlist).performItemClick(null, row(list(m, R.id.resultlist), "name", "体力药水"), 0);
		Device.settle();
		menu(m, R.id.resultlist, 0, "扔掉这个道具");
		Device.confirm();
		Device.settle();
		assertEquals("已扔掉体力药水", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list(m, R.id.resultlist).getAdapter().getCount());
	}

	@Test
	public void givingOneItemAndABatchToAnotherUserWhoThenHasThem() throws Exception {
		open("shouli");
		MyItems m = open("songli");
		buy(m, "鲜花", "4");
		back(m);
		menu(m, R.id.resultlist, 0, "送给别人（批量）");
		// The batch give asks for a count first, then for the user.
		number("2");
		toUser("shouli");
		assertEquals("已送给shouli2个道具", ShadowToast.getTextOfLatestToast());
		ListView brief = list(m, R.id.resultlist);
		assertEquals("数量：2", cell(brief, 0, "number"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// The count also shows in the row view's R.id.from text once the looper has run.
		assertEquals("数量：2", ((TextView) brief.getChildAt(0).findViewById(R.id.from)).getText().toString());

		brief.performItemClick(null, 0, 0);
		Device.settle();
		menu(m, R.id.resultlist, 0, "送给别人");
		toUser("shouli");
		assertEquals(1, list(m, R.id.resultlist).getAdapter().getCount());

		m = open("shouli");
		// The receiver's count is the batch of 2 plus the single one, giving 3.
		assertEquals("数量：3", cell(list(m, R.id.resultlist), 0, "number"));
		list(m, R.id.resultlist).performItemClick(null, 0, 0);
		Device.settle();
		assertEquals("来自：songli送的", cell(list(m, R.id.resultlist), 0, "from"));
	}

	@Test
	public void anItemPutOnTheMarketIsWithdrawnSoldAgainAndBoughtByAnotherUser() throws Exception {
		MyItems m = open("maijia2");
		buy(m, "药丸瓶", "2");
		back(m);
		list(m, R.id.resultlist).performItemClick(null, 0, 0);
		Device.settle();
		menu(m, R.id.resultlist, 0, "出售给系统");
		Device.confirm();
		Device.settle();
		// The system buys the bottle back at 20 coins.
		assertEquals("小V以20个祝福币收购了药丸瓶", ShadowToast.getTextOfLatestToast());
		menu(m, R.id.resultlist, 0, "在自由市场出售");
		number("30");
		Device.confirm();
		Device.settle();
		// The onsale cell of an offered item contains "出售中".
		assertTrue(String.valueOf(cell(list(m, R.id.resultlist), 0, "onsale")).contains("出售中"));
		menu(m, R.id.resultlist, 0, "不出售");
		Device.confirm();
		Device.settle();
		assertEquals("药丸瓶已不再出售", ShadowToast.getTextOfLatestToast());
		menu(m, R.id.resultlist, 0, "在自由市场出售");
		number("30");
		Device.confirm();
		Device.settle();

		m = open("maijia3");
		m.findViewById(R.id.goshop).performClick();
		Device.settle();
		m.findViewById(R.id.market).performClick();
		Device.settle();
		ListView market = list(m, R.id.goodslist);
		market.performItemClick(null, row(market, "name", "药丸瓶"), 0);
		Device.settle();
		ListView offers = list(m, R.id.goodslist);
		// The market lists offers per seller, so the row is picked by the seller text of maijia2.
		offers.performItemClick(null, row(offers, "seller", "出售人：maijia2"), 0);
		Device.confirm();
		Device.settle();
		assertEquals("购买成功，花费30个祝福币", ShadowToast.getTextOfLatestToast());
		assertEquals(70, StubServer.user("maijia3").coins);
		// maijia2 paid 80 for 2 bottles, got 20 from the system and 30 from maijia3: 100 - 80 + 20
		// + 30 = 70.
		assertEquals(100 - 80 + 20 + 30, StubServer.user("maijia2").coins);
		m = open("maijia3");
		ListView brief = list(m, R.id.resultlist);
		menu(m, R.id.resultlist, row(brief, "name", "药丸瓶"), "使用这个道具");
		Device.confirm();
		Device.settle();
		assertEquals("你使用了药丸瓶", Device.alertMessage());
	}

	@Test
	public void backToTheWishesAndFromTheWishesToMyItems() throws Exception {
		MyItems m = open("yuanwang");
		m.findViewById(R.id.gowish).performClick();
		assertTrue(m.isFinishing());
		// The next started activity has to be started by hand because Robolectric only records the
		// intent.
		Intent next = shadowOf(Device.app()).getNextStartedActivity();
		Wishes w = (Wishes) Device.start(next);
		w.findViewById(R.id.myresults).performClick();
		assertTrue(w.isFinishing());
		assertEquals(MyItems.class.getName(), shadowOf(Device.app()).getNextStartedActivity().getComponent().getClassName());
	}
}
