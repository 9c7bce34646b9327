/*
 * Robolectric tests of the weather fight screen: signing in with the current weather city, placing
 * tools into slots, attacking opponents, fight histories, the ranking pages and the player's info.
 * The helpers build state through the app's own screens. player registers a user, sets a city in
 * the weather screen, opens the fight screen and signs in, so later calls act as the most recently
 * registered user. Device.settle follows each click whose result the test reads next.
 */
package Buddy.ZF;

import static Buddy.ZF.Device.text;
import static Buddy.ZF.Device.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeatherFightTest {
	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/** Sets the current city in 小V天气 and leaves it. */
	static void setCity(String key) throws Exception {
		Weather w = (Weather) Device.start(new Intent(Device.app(), Weather.class));
		// Result 0 is taken, so the key must list the wanted city first.
		WeatherTest.pick(w, WeatherTest.search(w, key), 0);
		// Back leaves the weather screen, as a user would before opening the fight.
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	static WeatherFight open() throws Exception {
		// Each call starts a fresh fight activity. This is how the tests see saved state reloaded,
		// such as a tool still shown in its slot after reopening.
		WeatherFight f = (WeatherFight) Device.start(new Intent(Device.app(), WeatherFight.class));
		Device.settle();
		return f;
	}

	/** A new player with a current city, signed in for today. */
	static WeatherFight player(String id, String city) throws Exception {
		Device.register(id, "pw");
		setCity(city);
		WeatherFight f = open();
		f.findViewById(R.id.signin).performClick();
		// The sign-in dialog is confirmed through its submit button. The signed-in values are then
		// read from the fight screen itself.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Device.settle();
		return f;
	}

	static int row(ListView list, String key, String value) {
		// A linear scan returns the first row whose cell under key equals value. Without a match
		// the test fails with an AssertionError naming the value.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (value.equals(cell(list, i, key))) return i;
		throw new AssertionError(value + " not listed");
	}

	static int background(Activity a, int id) {
		// Returns the drawable resource id the view's background was created from, so slot state
		// is compared by resource rather than by pixels.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void signingInTakesTheCurrentCityAndWithoutOneTheScreenSaysSo() throws Exception {
		WeatherFight f = player("qiandao", "哈尔滨");
		// With the first user's city set, signing in fills both temperature specials and a
		// tomorrow reward of 20.
		assertEquals("气温-4", text(f, R.id.tspecialdes1));
		assertEquals("气温-6", text(f, R.id.tspecialdes2));
		assertEquals("20", text(f, R.id.tomorowmoney));

		Device.register("wuchengshi", "pw");
		Weather w = (Weather) Device.start(new Intent(Device.app(), Weather.class));
		// A second user's current city is deleted in the weather screen and the deletion
		// confirmed, so signing in must fail with the no-current-city message.
		w.findViewById(R.id.del1).performClick();
		Device.confirm();
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		f = open();
		f.findViewById(R.id.signin).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("当前城市为空！请打开“小V天气”设置当前城市！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void aSlotTakesAToolTheUserOwnsAndOneHeLacksIsRefused() throws Exception {
		WeatherFight f = player("daoju", "北京");
		// Tapping the second slot opens the tool dialog, where the first tool shows a count of two
		// before one is placed.
		f.findViewById(R.id.iweather2).performClick();
		Device.settle();
		Dialog tools = ShadowDialog.getLatestDialog();
		assertEquals("×2", ((TextView) tools.findViewById(R.id.ttool1)).getText().toString());
		tools.findViewById(R.id.ok).performClick();
		Device.settle();
		// The slot's background becomes the placed tool's drawable, and the same check after
		// reopening shows that it was saved.
		assertEquals(R.drawable.btnbg_wf_qing1, background(f, R.id.iweather2));
		f = open();
		assertEquals(R.drawable.btnbg_wf_qing1, background(f, R.id.iweather2));

		f.findViewById(R.id.iweather1).performClick();
		Device.settle();
		tools = ShadowDialog.getLatestDialog();
		// After one is placed the count reads one. Choosing tool 8, of which the player has none,
		// and confirming gives a toast instead of a change.
		assertEquals("×1", ((TextView) tools.findViewById(R.id.ttool1)).getText().toString());
		tools.findViewById(R.id.itool8).performClick();
		tools.findViewById(R.id.ok).performClick();
		assertEquals("你没有这种道具", ShadowToast.getTextOfLatestToast());
	}

	/** Attacks a player from the opponents list; returns the list. */
	static ListView attack(WeatherFight f, String target) throws Exception {
		f.findViewById(R.id.start).performClick();
		Device.settle();
		ListView list = (ListView) f.findViewById(R.id.userlist);
		int row = row(list, "userid", target);
		// The row is clicked with its position passed as both position and id, then the attack is
		// submitted from the dialog.
		list.performItemClick(null, row, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Device.settle();
		return list;
	}

	@Test
	public void attackingAnOpponentShowsBothSidesAndWithoutStaminaItIsRefused() throws Exception {
		// The defender is created first so that it appears in the attacker's opponents list.
		player("shoufang", "哈尔滨");
		WeatherFight f = player("gongfang", "北海");
		ListView list = attack(f, "shoufang");
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("shoufang的额外胜利点数", ((TextView) result.findViewById(R.id.defenseuserid)).getText().toString());
		assertEquals("气温-4", ((TextView) result.findViewById(R.id.vsspecialdes1)).getText().toString());
		String change = ((TextView) result.findViewById(R.id.tmoneyresult)).getText().toString();
		assertTrue(change, change.startsWith("+"));
		// GetMoney must equal 20 plus the signed change, so a result of "+5" means 25.
		assertEquals(20 + Integer.parseInt(change.substring(1)), General.GetMoney());
		// The defender's row in the list then carries the win marker drawable.
		assertEquals(R.drawable.wf_item_win, cell(list, row(list, "userid", "shoufang"), "iresult"));

		f = player("tili", "上海");
		// General.ApplyInstruction drives the value to 0, so clicking any opponent must bring the
		// refusal dialog instead of an attack.
		General.ApplyInstruction("force change stamina to", "0");
		f.findViewById(R.id.start).performClick();
		Device.settle();
		list = (ListView) f.findViewById(R.id.userlist);
		// Row 0 is clicked without a name lookup, since any opponent must be refused.
		list.performItemClick(null, 0, 0);
		assertEquals("你的当前体力为0，无法发起攻击！",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void theFightShowsInBothHistoriesAndTheRank() throws Exception {
		player("lishi1", "哈尔滨");
		WeatherFight f = player("lishi2", "广州");
		attack(f, "lishi1");
		f = open();
		f.findViewById(R.id.record).performClick();
		Device.settle();
		ListView list = (ListView) f.findViewById(R.id.recordlist);
		// row fails when the description is absent, so this line alone asserts that the fight
		// appears in the general record list.
		row(list, "describ", "lishi2进攻lishi1，lishi2胜");
		f.findViewById(R.id.myrecord).performClick();
		Device.settle();
		list = (ListView) f.findViewById(R.id.recordlist);
		// Among the player's own records the fight is the first entry.
		assertEquals("lishi2进攻lishi1，lishi2胜", cell(list, 0, "describ"));

		// Registering the defender again switches to that account, whose own history and rank then
		// show the loss.
		Device.register("lishi1", "pw");
		f = open();
		assertEquals("lishi2进攻lishi1，lishi2胜", cell((ListView) f.findViewById(R.id.myrecordlist), 0, "describ"));
		f.findViewById(R.id.rank).performClick();
		Device.settle();
		list = (ListView) f.findViewById(R.id.ranklist);
		int me = row(list, "userid", "lishi1");
		assertEquals("负：1", cell(list, me, "lose"));
	}

	@Test
	public void theHallOfFamePages() throws Exception {
		Device.register("mingren", "pw");
		WeatherFight f = open();
		f.findViewById(R.id.rank).performClick();
		Device.settle();
		assertEquals("wf01", cell((ListView) f.findViewById(R.id.ranklist), 0, "userid"));
		// The first page holds 20 rows, with wf01 in first place.
		assertEquals(20, ((ListView) f.findViewById(R.id.ranklist)).getAdapter().getCount());
		f.findViewById(R.id.nextpage).performClick();
		Device.settle();
		// The next page begins at rank 21, which matches 20 rows per page.
		assertEquals("排名：21", cell((ListView) f.findViewById(R.id.ranklist), 0, "rank"));
		f.findViewById(R.id.prepage).performClick();
		Device.settle();
		assertEquals("排名：1", cell((ListView) f.findViewById(R.id.ranklist), 0, "rank"));
		f.findViewById(R.id.lastpage).performClick();
		Device.settle();
		String last = (String) cell((ListView) f.findViewById(R.id.ranklist), 0, "rank");
		// substring(3) drops the three-character rank label, so "排名：57" gives 57. That number must
		// exceed 20 on the last page.
		assertTrue(last, Integer.parseInt(last.substring(3)) > 20);
		f.findViewById(R.id.firstpage).performClick();
		Device.settle();
		assertEquals("排名：1", cell((ListView) f.findViewById(R.id.ranklist), 0, "rank"));
	}

	@Test
	public void myFightInfo() throws Exception {
		Device.register("xinxi", "pw");
		WeatherFight f = open();
		f.findViewById(R.id.info).performClick();
		Device.settle();
		assertEquals("20", text(f, R.id.salary));
		// A fresh user's info shows a salary of 20, two of tool 1, none of tool 8 and a chance
		// list of three entries.
		assertEquals("×2", text(f, R.id.ttool1));
		assertEquals("×0", text(f, R.id.ttool8));
		ListView list = (ListView) f.findViewById(R.id.mychancelist);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("雨伞", cell(list, 1, "title"));
	}
}
