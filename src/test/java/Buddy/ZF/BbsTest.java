/*
 * Robolectric tests of the forum screen, run against the Device helpers and StubServer. They cover
 * paging the topic list, replying, posting, editing and deleting, the my-topics and my-replies
 * lists, and the diving-centre actions. Helpers open the forum through the widget button and fill
 * dialogs through the most recently shown one, so each helper must run right after the click that
 * opened its dialog. Most actions are followed by Device.settle before the screen is checked.
 */
package Buddy.ZF;

import static Buddy.ZF.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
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
public class BbsTest {
	/**
	 * Tests that need a second user call Device.prepare again partway through.
	 */
	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/** Registers and opens 龙趣论坛 from the widget: all topics. */
	static ShowBBS open(String userid) throws Exception {
		// The widget must be added before tapping wbbs. That tap reaches WidgetUpdate's bbs
		// action, which writes mode 3 to v1.ini and starts ShowBBS.
		Device.register(userid);
		Device.addWidget();
		ShowBBS b = (ShowBBS) Device.tap(R.id.wbbs);
		Device.settle();
		return b;
	}

	static ListView list(Activity a) {
		return (ListView) a.findViewById(R.id.bbslist);
	}

	/** The row of the list whose title starts with this, -1 when none. */
	static int row(ListView list, String title) {
		// Matches by prefix and returns the first matching row.
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (String.valueOf(Device.cell(list, i, "title")).startsWith(title)) return i;
		return -1;
	}

	static void openTopic(ShowBBS b, String title) throws Exception {
		ListView list = list(b);
		list.performItemClick(null, row(list, title), 0);
		Device.settle();
	}

	/** Fills the new topic dialog and submits it. */
	static void submit(String title, String content) {
		// Assumes the new-topic dialog is the most recent one shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.titleedit)).setText(title);
		((EditText) d.findViewById(R.id.contentedit)).setText(content);
		d.findViewById(R.id.submit).performClick();
	}

	static void post(ShowBBS b, String title, String content) throws Exception {
		b.findViewById(R.id.newtopic).performClick();
		submit(title, content);
		// Posting asks for a confirmation after submit, and that comes before waiting for the list
		// to reload.
		Device.confirm();
		Device.settle();
	}

	/** Presses a button that opens a one-field dialog (reply, comment), writes the text and confirms it. */
	static void write(Activity a, int button, String text) throws Exception {
		// The reply and comment dialogs share the ids edit and submit.
		a.findViewById(button).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText(text);
		d.findViewById(R.id.submit).performClick();
		Device.confirm();
		Device.settle();
	}

	@Test
	public void theTopicListGoesToTheNextAndPreviousPageAndToAPageInRange() throws Exception {
		// The stub gives this user two pages, with a full first page of 20 rows.
		ShowBBS b = open("fanye");
		assertEquals("1/2页", text(b, R.id.page));
		assertTrue(b.findViewById(R.id.go).getWidth() > 0);
		assertEquals(20, list(b).getAdapter().getCount());
		b.findViewById(R.id.nextpage).performClick();
		Device.settle();
		assertEquals("2/2页", text(b, R.id.page));
		assertTrue(list(b).getAdapter().getCount() > 0);
		b.findViewById(R.id.lastpage).performClick();
		Device.settle();
		assertEquals("1/2页", text(b, R.id.page));
		((EditText) b.findViewById(R.id.edit)).setText("3");
		// Page 3 is out of range, so the page does not change.
		b.findViewById(R.id.go).performClick();
		Device.settle();
		assertEquals("1/2页", text(b, R.id.page));
		((EditText) b.findViewById(R.id.edit)).setText("10000000000");
		// The 11-digit value is beyond int range. The page stays unchanged, and no settle is
		// needed before checking.
		b.findViewById(R.id.go).performClick();
		assertEquals("1/2页", text(b, R.id.page));
		((EditText) b.findViewById(R.id.edit)).setText("2");
		b.findViewById(R.id.go).performClick();
		Device.settle();
		assertEquals("2/2页", text(b, R.id.page));
		// with the server out of reach the wait ends
		StubServer.down = true;
		// With the stub marked down, the test only checks that the wait for the page ends.
		b.findViewById(R.id.lastpage).performClick();
		Device.settle();
	}

	@Test
	public void replyingToATopicAndATopicWithoutRepliesShowsNone() throws Exception {
		ShowBBS b = open("huifu");
		openTopic(b, "新人报到");
		assertEquals("大家好，我是新来的。", text(b, R.id.content));
		assertTrue(text(b, R.id.creater).startsWith("f06\n发表于"));
		b.findViewById(R.id.breply).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// Submitting an empty reply shows an alert, not a toast.
		d.findViewById(R.id.submit).performClick();
		assertEquals("内容不能为空！", Device.alertMessage());
		write(b, R.id.breply, "欢迎欢迎");
		assertEquals("回复成功", ShadowToast.getTextOfLatestToast());
		// The pattern accepts any timestamp in the full-width brackets after the replier's name.
		assertTrue(text(b, R.id.reply), text(b, R.id.reply).matches("用户回复：\nhuifu（.*）：欢迎欢迎"));
		b.findViewById(R.id.close).performClick();
		openTopic(b, "晒晒我的午饭");
		// A topic with no replies shows only the header line.
		assertEquals("用户回复：\n", text(b, R.id.reply));
	}

	@Test
	public void postingEditingAndDeletingMyTopicButNotAnothersOne() throws Exception {
		ShowBBS b = open("fatie");
		b.findViewById(R.id.newtopic).performClick();
		// Empty content is rejected with a toast before any confirmation.
		submit("我的新帖", "");
		assertEquals("标题或内容不能为空！", ShadowToast.getTextOfLatestToast());
		submit("我的新帖", "第一行\n第二行");
		Device.confirm();
		Device.settle();
		// The new topic appears at row 0, ahead of older topics.
		assertEquals(0, row(list(b), "我的新帖"));
		openTopic(b, "我的新帖");
		assertEquals("第一行\n第二行", text(b, R.id.content));
		b.findViewById(R.id.xg).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		// The edit dialog starts with the current content, and only the title is changed.
		assertEquals("第一行\n第二行", ((EditText) d.findViewById(R.id.contentedit)).getText().toString());
		((EditText) d.findViewById(R.id.titleedit)).setText("我的新帖（改）");
		d.findViewById(R.id.submit).performClick();
		Device.confirm();
		Device.settle();
		assertEquals("我的新帖（改）", text(b, R.id.title));
		b.findViewById(R.id.sc).performClick();
		// Deleting asks for confirmation, which is accepted through the latest dialog's submit
		// button.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Device.settle();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(-1, row(list(b), "我的新帖"));
		openTopic(b, "潜水中心是什么");
		// On another user's topic, the edit and delete buttons are hidden.
		assertEquals(View.GONE, b.findViewById(R.id.xg).getVisibility());
		assertEquals(View.GONE, b.findViewById(R.id.sc).getVisibility());
	}

	@Test
	public void myTopicsShowAnotherUsersReplyAndMyRepliesListTheTopic() throws Exception {
		// louzhu posts, then Device.prepare is called and gentie replies. Later louzhu is
		// registered again to see that reply.
		post(open("louzhu"), "谁来回复我", "随便聊聊");
		Device.prepare();
		ShowBBS b = open("gentie");
		openTopic(b, "谁来回复我");
		write(b, R.id.breply, "我来了");
		// The showreply button writes mode 2 to v1.ini before opening ShowBBS, as MyStatus.Open
		// does.
		b = (ShowBBS) MyStatusTest.mine(R.id.showreply);
		assertEquals(1, list(b).getAdapter().getCount());
		assertEquals(0, row(list(b), "谁来回复我"));

		Device.prepare();
		Device.register("louzhu");
		Device.addWidget();
		b = (ShowBBS) MyStatusTest.mine(R.id.showtopic);
		assertEquals(1, list(b).getAdapter().getCount());
		openTopic(b, "谁来回复我");
		assertTrue(text(b, R.id.reply), text(b, R.id.reply).matches("用户回复：\ngentie（.*）：我来了"));
		b.findViewById(R.id.close).performClick();
		// From the my-topics list, the new-topic button returns to all topics: v1.ini ends as 3
		// and a full page of 20 rows is shown.
		b.findViewById(R.id.newtopic).performClick();
		Device.settle();
		assertEquals(20, list(b).getAdapter().getCount());
		assertEquals("3", WidgetUpdate.ReadLines("/data/data/Buddy.ZF/v1.ini", 1)[0]);
	}

	static String prisoner(ShowBBS b, String userid, String key) {
		// Returns one cell of the prisoner list for a user, or null when that user is not listed.
		ListView l = (ListView) b.findViewById(R.id.prisonerlist);
		int i = Device.row(l, "userid", userid);
		return i == -1 ? null : Device.cell(l, i, key).toString();
	}

	/** Oxygen, a stone or a bomb, confirmed; returns what the result dialog says. */
	static String act(ShowBBS b, int button) throws Exception {
		b.findViewById(button).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		Device.settle();
		// The result is read from the dialog shown after the server answers.
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString();
	}

	@Test
	public void theDivingCentreTakesOxygenStonesAndBombsForStaminaAndAPillRescues() throws Exception {
		ShowBBS b = open("jiuyuan");
		b.findViewById(R.id.prison).performClick();
		Device.settle();
		assertEquals("剩余潜水时间：3小时", prisoner(b, "qianshui2", "timeleft"));
		assertEquals("潜水原因：骂人", prisoner(b, "qianshui2", "cause"));
		// The new user cannot yet pay the 5 points that oxygen costs.
		assertEquals("你的体力不够，需要5点体力", act(b, R.id.oxgen));
		// A pill is used first, after which the oxygen below succeeds.
		MysteryPillsTest.use(MysteryPillsTest.open(), R.id.bfunc1);
		assertTrue(act(b, R.id.oxgen).endsWith("送去了氧气，用去了5点体力"));
		// One oxygen takes the time left from 3 hours to 2.
		assertEquals("剩余潜水时间：2小时", prisoner(b, "qianshui2", "timeleft"));
		assertEquals("得到氧气罐：1个", prisoner(b, "qianshui2", "oxgen"));
		act(b, R.id.stone);
		act(b, R.id.bomb);
		// The stone and bomb together take the time left from 2 hours to 5.
		assertEquals("剩余潜水时间：5小时", prisoner(b, "qianshui2", "timeleft"));
		assertEquals("遭雷管轰炸：1次", prisoner(b, "qianshui2", "bomb"));
		assertEquals(80, General.GetMoney());

		ListView l = (ListView) b.findViewById(R.id.prisonerlist);
		// Long-pressing the prisoner's row and picking the rescue item starts MysteryPills for a
		// result.
		l.getOnItemLongClickListener().onItemLongClick(l, null, Device.row(l, "userid", "qianshui2"), 0);
		Device.menu(l, "把qianshui2捞上来");
		Intent rescue = shadowOf(b).getNextStartedActivity();
		MysteryPills m = (MysteryPills) Device.start(rescue);
		Device.settle();
		// The pill screen's result is passed back to ShowBBS by hand through receiveResult.
		MysteryPillsTest.use(m, R.id.bfunc7);
		m.findViewById(R.id.cancel).performClick();
		shadowOf(b).receiveResult(rescue, 0, shadowOf(m).getResultIntent());
		Device.settle();
		// After the rescue, qianshui2 has left the list and qianshui1 is still there.
		assertEquals(null, prisoner(b, "qianshui2", "userid"));
		assertEquals("qianshui1", prisoner(b, "qianshui1", "userid"));
	}

	@Test
	public void aUserInTheDivingCentreCannotPostOrReply() throws Exception {
		ShowBBS b = open("qianshui1");
		// A user in the diving centre gets a toast on opening the forum, and both posting and
		// replying are disabled.
		assertEquals("你目前在潜水中心练习潜水，不能发帖和回复", ShadowToast.getTextOfLatestToast());
		assertFalse(b.findViewById(R.id.newtopic).isEnabled());
		openTopic(b, "潜水中心是什么");
		assertFalse(b.findViewById(R.id.breply).isEnabled());
	}
}
