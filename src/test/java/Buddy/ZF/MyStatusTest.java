/*
 * Robolectric tests drive the 我的状态 screens through the home-screen widget: the user's own shared
 * 糗事, favourites saved in the story viewer, and items the user commented on. mine taps the
 * widget's status button, presses a button on that screen and starts the recorded next activity,
 * since Robolectric only records it. Rows are found by title through BbsTest.row, and the helpers
 * open, longPress and cell all use that row number, so a missing title gives -1.
 */
package Buddy.ZF;

import static Buddy.ZF.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import buddystub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyStatusTest {
	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/** Opens a screen of 我的状态 from the widget by its button. */
	static Activity mine(int button) throws Exception {
		Activity s = Device.tap(R.id.wstatus);
		s.findViewById(button).performClick();
		Activity a = Device.start(shadowOf(s).getNextStartedActivity());
		Device.settle();
		return a;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	static int row(Activity a, String title) {
		return BbsTest.row(list(a), title);
	}

	static void open(Activity a, String title) throws Exception {
		list(a).performItemClick(null, row(a, title), 0);
		Device.settle();
	}

	static void longPress(Activity a, String title, String menu) {
		ListView list = list(a);
		list.getOnItemLongClickListener().onItemLongClick(list, null, row(a, title), 0);
		Device.menu(list, menu);
	}

	/** Shares a 糗事 from the widget and waits for its upload. */
	static void share(String title, String content) throws Exception {
		Activity a = Device.tap(R.id.wshare);
		((EditText) a.findViewById(R.id.titleedit)).setText(title);
		((EditText) a.findViewById(R.id.contentedit)).setText(content);
		a.findViewById(R.id.submit).performClick();
		Device.confirm();
		// Upload counts as finished once both the EXP and tmpEXP directories are empty.
		Device.waitFor(() -> new File("/data/data/Buddy.ZF/EXP").list().length == 0 && new File("/data/data/Buddy.ZF/tmpEXP").list().length == 0);
	}

	@Test
	public void aShared糗事ShowsInMyExpOpensTakesACommentAndTheRejectedOnesAreDeleted() throws Exception {
		Device.register("qiushi");
		Device.addWidget();
		Activity a = Device.tap(R.id.wshare);
		a.findViewById(R.id.submit).performClick();
		// An empty title and content are refused with an alert before anything is queued.
		assertEquals("标题和内容不能为空！", Device.alertMessage());
		share("忘带钥匙", "出门忘带钥匙，在门口坐了一下午。");
		assertEquals("已提交！在我的状态中可以查看自己发表的糗事", ShadowToast.getTextOfLatestToast());
		share("太短", "太短了");
		Activity e = mine(R.id.showshare);
		// A 糗事 whose content is too short comes back marked "(审核不通过)" and is listed first.
		assertEquals(0, row(e, "太短(审核不通过)"));
		assertEquals(1, row(e, "忘带钥匙"));
		open(e, "忘带钥匙");
		assertEquals("出门忘带钥匙，在门口坐了一下午。", text(e, R.id.content));
		BbsTest.write(e, R.id.comment, "真惨");
		// The regex lets anything stand inside the full-width parentheses after the user name.
		assertTrue(text(e, R.id.reply), text(e, R.id.reply).matches("用户评论：\nqiushi（.*）：真惨"));
		e.findViewById(R.id.close).performClick();
		longPress(e, "太短", "删除所有审核不通过糗事");
		// After the rejected one is deleted, the accepted 糗事 moves up from row 1 to row 0.
		Device.waitFor(() -> row(e, "太短") == -1 && row(e, "忘带钥匙") == 0);
	}

	static Object cell(Activity a, String title, String key) {
		return Device.cell(list(a), row(a, title), key);
	}

	@Test
	public void favouritesMadeInTheViewersShowInMyFavorOpenAndAreDeletedThenCleared() throws Exception {
		XiaoVTellsTest.start("shoucang");
		XiaoVTellsTest.bubble("小V要给你讲：会说话的鹦鹉");
		Activity s = Device.tap(R.id.pop);
		s.findViewById(R.id.favor).performClick();
		XiaoVTellsTest.judge(s, R.id.good);
		XiaoVTellsTest.bubble("小V要给你讲：雪地里的松鼠");
		Device.tap(R.id.pop).findViewById(R.id.favor).performClick();
		// with the server out of reach the list comes up empty and the favourites wait on the phone
		StubServer.down = true;
		assertEquals(0, list(mine(R.id.showfavor)).getAdapter().getCount());
		StubServer.down = false;
		Activity f = mine(R.id.showfavor);
		// The later favourite is listed first.
		assertEquals(0, row(f, "雪地里的松鼠"));
		assertEquals("【趣图】", cell(f, "雪地里的松鼠", "type"));
		assertEquals(1, row(f, "会说话的鹦鹉"));
		open(f, "雪地里的松鼠");
		assertEquals("一只松鼠在雪地里找它秋天藏好的松果。", text(f, R.id.discribe));
		assertNotNull(((ImageView) f.findViewById(R.id.pic)).getDrawable());
		f.findViewById(R.id.close).performClick();
		longPress(f, "会说话的鹦鹉", "删除本条收藏");
		Device.confirm();
		// The deleted row disappears from the open list at once; reopening the screen confirms
		// that 1 row remains.
		assertEquals(-1, row(f, "会说话的鹦鹉"));
		f = mine(R.id.showfavor);
		assertEquals(1, list(f).getAdapter().getCount());
		longPress(f, "雪地里的松鼠", "清空所有收藏");
		Device.confirm();
		f = mine(R.id.showfavor);
		assertEquals(0, list(f).getAdapter().getCount());
	}

	@Test
	public void myCommentedItemsListWhatICommentedOnAndOpenIt() throws Exception {
		XiaoVTellsTest.start("pinglunguo");
		XiaoVTellsTest.bubble("小V要给你讲：会说话的鹦鹉");
		Activity s = Device.tap(R.id.pop);
		BbsTest.write(s, R.id.comment, "好笑");
		Activity r = mine(R.id.showjudge);
		// The commented item is labelled with its type, here a joke, "【笑话】".
		assertEquals(0, row(r, "会说话的鹦鹉"));
		assertEquals("【笑话】", cell(r, "会说话的鹦鹉", "type"));
		open(r, "会说话的鹦鹉");
		assertTrue(text(r, R.id.content).endsWith("我也是被骗来的。”"));
		assertTrue(text(r, R.id.reply), text(r, R.id.reply).contains("pinglunguo（"));
		r.findViewById(R.id.favor).performClick();
		assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
	}
}
