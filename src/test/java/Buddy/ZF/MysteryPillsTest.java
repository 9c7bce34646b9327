/*
 * Robolectric tests drive the MysteryPills screen: spending pills on functions, a note sent to all
 * friends, making and redeeming pill cards, a one-time Weibo share reward, and the results the
 * screen returns to whatever opened it. open builds the intent from key/value pairs, and use runs
 * the usual select, ok, submit sequence on the latest dialog. Pill counts are read from the pills
 * label or from StubServer, and stamina from General.GetMoney.
 */
package Buddy.ZF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.weibo.sdk.android.Weibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import buddystub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MysteryPillsTest {
	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	static MysteryPills open(String... extras) throws Exception {
		Intent i = new Intent(Device.app(), MysteryPills.class);
		// Extras are consumed as pairs, so open("func", "4", "from", "exchange") sets func=4 and
		// from=exchange; an odd number of arguments throws ArrayIndexOutOfBoundsException.
		for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
		MysteryPills m = (MysteryPills) Device.start(i);
		Device.settle();
		return m;
	}

	static String pills(Activity m) {
		return ((TextView) m.findViewById(R.id.pills)).getText().toString();
	}

	/** Picks a function, presses 使用 and confirms it. */
	static void use(Activity m, int button) throws Exception {
		m.findViewById(button).performClick();
		m.findViewById(R.id.ok).performClick();
		// The confirmation dialog is the latest one just after ok, so submit must be pressed
		// before anything else shows a dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Device.settle();
	}

	@Test
	public void openingShowsTheCountAndPillsRestoreAndDoubleStamina() throws Exception {
		Device.register("yaowan", "pw");
		MysteryPills m = open();
		assertEquals("5", pills(m));
		use(m, R.id.bfunc1);
		assertEquals("神秘药丸已使用，你的体力已恢复", ShadowToast.getTextOfLatestToast());
		assertEquals(100, General.GetMoney());
		use(m, R.id.bfunc2);
		assertEquals("你的体力已翻倍", ShadowToast.getTextOfLatestToast());
		// Stamina goes from 100 to 200 after doubling.
		assertEquals(200, General.GetMoney());
		// with the server out of reach the wait ends and nothing changes
		StubServer.down = true;
		use(m, R.id.bfunc1);
		StubServer.down = false;
		assertEquals(200, General.GetMoney());
		use(m, R.id.bfunc12);
		assertEquals("“交换相册”中的相册交换次数增加了1次", ShadowToast.getTextOfLatestToast());
		assertEquals(1, StubServer.user("yaowan").count("func11"));
		assertEquals(2, StubServer.user("yaowan").pills);
		use(m, R.id.bfunc16);
		// With 2 pills left, the function behind bfunc16 costs more than that, and the count stays
		// at 2.
		assertEquals("你没有足够数量的神秘药丸", ShadowToast.getTextOfLatestToast());
		assertEquals(2, StubServer.user("yaowan").pills);
	}

	@Test
	public void aNoteGoesToAllFriendsAndAnEmptyOneIsRefused() throws Exception {
		Device.register("laowang", "123456");
		MysteryPills m = open();
		m.findViewById(R.id.bfunc10).performClick();
		m.findViewById(R.id.ok).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.submit).performClick();
		// An empty note is refused before any confirmation.
		assertEquals("请输入小纸条内容", ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.edit)).setText("周六去钓鱼\n\n带上鱼竿和水桶");
		d.findViewById(R.id.submit).performClick();
		Device.confirm();
		Device.settle();
		assertEquals("小纸条已群发给2位好友", ShadowToast.getTextOfLatestToast());
		assertTrue(m.isFinishing());
		// The line breaks reach the friend unchanged in the newest note.
		assertEquals("周六去钓鱼\n\n带上鱼竿和水桶", StubServer.user("xiaoli").notes.get(StubServer.user("xiaoli").notes.size() - 1).text);
	}

	@Test
	public void aPillCardMadeIsRedeemedAndAnEmptyNumberIsRefused() throws Exception {
		Device.register("kapian", "pw");
		MysteryPills m = open();
		m.findViewById(R.id.bfunc4).performClick();
		m.findViewById(R.id.ok).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.nbr)).setText("3");
		d.findViewById(R.id.ok).performClick();
		Device.confirm();
		Device.settle();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("药丸卡制作成功，卡号："));
		// The card number is the text after the first full-width colon in the toast.
		String serial = toast.substring(toast.indexOf('：') + 1);

		m = open();
		// 3 of the 5 pills went into the card, leaving 2; redeeming it brings the count back to 5.
		assertEquals("2", pills(m));
		m.findViewById(R.id.getpills).performClick();
		assertEquals("请输入卡号", ShadowToast.getTextOfLatestToast());
		((EditText) m.findViewById(R.id.serial)).setText(serial);
		m.findViewById(R.id.getpills).performClick();
		Device.settle();
		assertEquals("成功兑换了3颗神秘药丸", ShadowToast.getTextOfLatestToast());
		assertEquals("5", pills(m));
		assertEquals("", ((EditText) m.findViewById(R.id.serial)).getText().toString());
	}

	@Test
	public void sharingOnWeiboEarnsPillsOnce() throws Exception {
		Device.register("fenxiang", "pw");
		MysteryPills m = open();
		m.findViewById(R.id.share).performClick();
		// The first press only authorizes; the second press posts and pays.
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		m.findViewById(R.id.share).performClick();
		Device.confirm();
		Device.settle();
		assertEquals("已得到药丸5颗", ShadowToast.getTextOfLatestToast());
		assertEquals("10", pills(m));
		assertFalse(m.findViewById(R.id.share).isEnabled());
		assertTrue(Weibo.posts.get(Weibo.posts.size() - 1)[0].endsWith("fenxiang"));
		// The share button stays disabled on a fresh instance too, so the reward is paid only
		// once.
		assertFalse(open().findViewById(R.id.share).isEnabled());
	}

	@Test
	public void openedForAResultLeavingReturnsIt() throws Exception {
		Device.register("jieguo", "pw");
		MysteryPills m = open("func", "4", "from", "exchange");
		use(m, R.id.bfunc3);
		m.findViewById(R.id.cancel).performClick();
		Intent result = shadowOf(m).getResultIntent();
		assertEquals("blessmchanged", result.getStringExtra("result"));
		// Leaving after a change returns "blessmchanged" with a blessmget value of "10".
		assertEquals("10", result.getStringExtra("blessmget"));

		m = open("func", "12", "from", "shop");
		use(m, R.id.bfunc13);
		assertTrue(m.isFinishing());
		assertEquals("nochange", shadowOf(m).getResultIntent().getStringExtra("result"));
	}

	@Test
	public void doublingStaminaKeepsTheUserToRescue() throws Exception {
		Device.register("jiuren", "pw");
		MysteryPills m = open("func", "3", "from", "bbsprison", "extrapara", "xiaoli");
		m.findViewById(R.id.bfunc2).performClick();
		// Clicking bfunc2 and then bfunc7 leaves bfunc7 selected, and its confirmation names the
		// user passed as extrapara.
		m.findViewById(R.id.bfunc7).performClick();
		m.findViewById(R.id.ok).performClick();
		assertEquals("        确定要使用神秘药丸，把xiaoli从潜水中心捞上来吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void fromTheWidgetLeavingAfterAChangeSendsDialogChat() throws Exception {
		Device.register("xiaov", "pw");
		Device.addWidget();
		MysteryPills m = (MysteryPills) Device.tap(R.id.usepills);
		Device.settle();
		use(m, R.id.bfunc1);
		m.findViewById(R.id.cancel).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Opened from the widget, leaving after a change starts a service with the action
		// "dialog.chat" instead of returning a result.
		Intent sent = shadowOf(Device.app()).getNextStartedService();
		assertEquals("dialog.chat", sent.getAction());
	}
}
