/*
 * Robolectric tests that drive the BuyHouse screen through its views and dialogs, checking cash,
 * stamina, cargo space, the week counter, the bank, the hospital, renting, the house purchase and
 * the ranking. Each test registers a user through Device and opens the screen, which is stored in
 * the field b. Every helper reads b, so open or a direct Device.start must run first. Dialogs are
 * found with ShadowDialog.getLatestDialog, so each helper looks one up right after the click that
 * shows it. StubServer's per-user counters are polled to learn when a finished game has been
 * recorded.
 */
package Buddy.ZF;

import static Buddy.ZF.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import buddystub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class BuyHouseTest {
	BuyHouse b;

	@Before
	public void setUp() throws Exception {
		// Wipes the app's data and starts StubServer, so every test begins as a fresh install with
		// no user.
		Device.prepare();
	}

	/** A new user with 100 stamina from a pill, and BuyHouse open. */
	void open(String userid) throws Exception {
		Device.register(userid, "pw");
		// Stamina must come before the screen opens, because the first test shows that a start
		// with too little stamina is refused.
		MysteryPillsTest.use(MysteryPillsTest.open(), R.id.bfunc1);
		b = (BuyHouse) Device.start(new Intent(Device.app(), BuyHouse.class));
	}

	void start() {
		b.findViewById(R.id.start).performClick();
		// The start button only shows a dialog, and the game begins when its submit is pressed.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
	}

	static String message() {
		// Valid only while the message dialog is the one shown last; trimming drops the padding
		// around the text.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text)).getText().toString().trim();
	}

	int cash() {
		// A label that is not a whole number throws NumberFormatException.
		return Integer.parseInt(text(b, R.id.cash));
	}

	/** The market slot with the lowest price, and that price. */
	int[] cheapest() {
		int[] ids = { R.id.price1, R.id.price2, R.id.price3, R.id.price4, R.id.price5 };
		// The scan starts from slot 0, and the strict comparison keeps the first of equal prices:
		// prices 40, 30, 30, 50, 60 give index 1.
		int best = 0;
		for (int i = 1; i < 5; i++)
			if (Integer.parseInt(text(b, ids[i])) < Integer.parseInt(text(b, ids[best]))) best = i;
		// The goods ids run parallel to the price ids, so the winning index selects the view to
		// tap together with its price.
		return new int[] { new int[] { R.id.goods1, R.id.goods2, R.id.goods3, R.id.goods4, R.id.goods5 }[best], Integer.parseInt(text(b, ids[best])) };
	}

	Dialog buy(int slot, String n) {
		b.findViewById(slot).performClick();
		b.findViewById(R.id.buy).performClick();
		// The returned dialog lets callers check whether a refused amount kept it open.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.buynbr)).setText(n);
		d.findViewById(R.id.submit).performClick();
		return d;
	}

	@Test
	public void aGameCostsFiveStaminaAndWithLessItIsRefusedAndTheBoardShowsItsBackground() throws Exception {
		Device.register("tilibuzu", "pw");
		b = (BuyHouse) Device.start(new Intent(Device.app(), BuyHouse.class));
		start();
		assertEquals("一个戴红袖章的大妈拉住了我：“体力不足5点，不许进城！”", message());
		// Removes any cached board background before the screen opens, so the image waited for
		// below is not one left by an earlier run.
		new File(Constant.CACHEPATH + "result/mfj_pricebg.png").delete();
		open("kaishi");
		Device.waitFor(() -> shadowOf(((ImageView) b.findViewById(R.id.pricebg)).getDrawable()).getCreatedFromResId() != R.drawable.blank);
		start();
		// 100 stamina minus 5 for one game leaves 95, and a new game starts with 3000 cash.
		assertEquals(95, General.GetMoney());
		assertEquals(3000, cash());
	}

	@Test
	public void buyingAndSellingMoveCashSpaceAndGoods() throws Exception {
		open("maimai");
		start();
		int[] cheap = cheapest();
		buy(cheap[0], "1");
		// One unit at price p leaves 3000 - p and takes one of the 100 cargo places.
		assertEquals(3000 - cheap[1], cash());
		assertEquals("1", text(b, R.id.mynbr1));
		assertEquals("(99/100)", text(b, R.id.space));

		Dialog d = buy(cheap[0], "100000");
		assertTrue(d.isShowing());
		// An unaffordable amount keeps the dialog open and rewrites the entry to the most that
		// cash allows: at price 120 the remaining 2880 gives 24.
		assertEquals(Integer.toString((3000 - cheap[1]) / cheap[1]), ((EditText) d.findViewById(R.id.buynbr)).getText().toString());
		d.findViewById(R.id.cancel).performClick();
		// A count beyond the int range is clamped to that same maximum.
		d = buy(cheap[0], "10000000000");
		assertEquals(Integer.toString((3000 - cheap[1]) / cheap[1]), ((EditText) d.findViewById(R.id.buynbr)).getText().toString());
		d.findViewById(R.id.cancel).performClick();

		b.findViewById(R.id.mygoods1).performClick();
		assertTrue(b.findViewById(R.id.sell).isEnabled());
		buy(cheap[0], "1");
		// A new purchase clears the selection of owned goods, so sell is disabled again.
		assertFalse(b.findViewById(R.id.sell).isEnabled());
		assertEquals("2", text(b, R.id.mynbr1));

		b.findViewById(R.id.mygoods1).performClick();
		b.findViewById(R.id.sell).performClick();
		Dialog sell = ShadowDialog.getLatestDialog();
		sell.findViewById(R.id.submit).performClick();
		// goods 2 and 6 first tell that the standing dropped, and the board is redrawn once that is closed
		if (sell.findViewById(R.id.submit) == null) sell.findViewById(R.id.cancel).performClick();
		// Both units sell back at the price they were bought for, which restores the starting cash
		// and frees the cargo place.
		assertEquals(3000, cash());
		assertEquals("", text(b, R.id.mynbr1));
		assertEquals("(100/100)", text(b, R.id.space));
	}

	@Test
	public void aMoveAdvancesTheWeekAndTheBankHospitalAndRentingWork() throws Exception {
		open("zhoumo");
		// Adds 200000 to the game cash, so the 3000 a game starts with becomes 203000.
		General.ApplyInstruction("change buyhouse cash", "200000");
		start();
		assertEquals(203000, cash());
		b.findViewById(R.id.bank).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.save).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// Saving moves all of the cash into the deposit, and getting it moves all of it back.
		assertEquals(0, cash());
		assertEquals("203000", text(b, R.id.deposit));
		b.findViewById(R.id.bank).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.get).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals(203000, cash());

		b.findViewById(R.id.hospital).performClick();
		assertEquals("医生一把把我推出来。“身体好好的瞎转悠啥，别总是不务正业！”", message());
		b.findViewById(R.id.rant).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		// Renting costs 100000 and raises the cargo capacity from 100 to 110.
		assertEquals(103000, cash());
		assertEquals("(110/110)", text(b, R.id.space));

		// The week label reads "n/52周", and the number before the slash is the current week.
		int week = Integer.parseInt(text(b, R.id.week).split("/")[0]);
		int place = b.findViewById(R.id.place1).isEnabled() ? R.id.place1 : R.id.place2;
		b.findViewById(place).performClick();
		// Waits for the move's server round trip; the place moved to is then disabled and the week
		// has advanced by one.
		Device.settle();
		assertEquals((week + 1) + "/52周", text(b, R.id.week));
		assertFalse(b.findViewById(place).isEnabled());
	}

	@Test
	public void buyingTheHouseWinsAndTheRankingListsTheUsersAfterTenGames() throws Exception {
		open("maifang");
		General.ApplyInstruction("change buyhouse cash", "1000000");
		start();
		b.findViewById(R.id.houseseller).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("1周", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.time)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		assertTrue(message(), message().startsWith("成功买房小V恢复3点体力"));
		// 100 - 5 for the game + 3 restored by buying the house gives 98.
		assertEquals(98, General.GetMoney());

		b.findViewById(R.id.rank).performClick();
		Device.settle();
		assertEquals("买过10次房才能参与排名，你目前买过1次！", message());
		b.findViewById(R.id.close).performClick();
		for (int i = 0; i < 9; i++) {
			start();
			final int games = i + 2;
			// The first game counts as 1, so after loop pass i the success and failure counts must
			// add up to i + 2, and ten games are reached after the ninth pass.
			Device.waitFor(() -> StubServer.user("maifang").count("mfjsucc") + StubServer.user("maifang").count("mfjfail") == games);
		}
		b.findViewById(R.id.rank).performClick();
		Device.settle();
		String users = text(b, R.id.user);
		assertTrue(users, users.contains("xiaoli") && users.contains("laowang") && users.contains("maifang"));
		// The ranking must list xiaoli on its third line.
		assertEquals("xiaoli", users.split("\n")[2]);
	}
}
