/*
 * Robolectric tests of what the widget's bubble tells: stories, pictures, puzzles, an ad and a
 * new-version notice. Each is opened by tapping the bubble into its viewer, then judged, closed,
 * shared or put off. The helpers chain: start makes a user and adds the widget, bubble reads or
 * waits for the bubble text, and judge finishes a viewer and runs services so the widget takes the
 * next item. skipTo repeats that until a wanted item shows. The good tally judged by one user is
 * seen by a second user after Device.prepare, so it outlasts that reset.
 */
package Buddy.ZF;

import static Buddy.ZF.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.weibo.sdk.android.Weibo;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import buddystub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class XiaoVTellsTest {
	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/** A new user with 100 stamina and the widget, which fetches what 小V tells first. */
	static void start(String userid) throws Exception {
		Device.register(userid);
		// The pill is used before the widget is added, so the widget's first fetch comes after it.
		MysteryPillsTest.use(MysteryPillsTest.open(), R.id.bfunc1);
		Device.addWidget();
	}

	static String bubble() throws Exception {
		TextView pop = (TextView) Device.widget().findViewById(R.id.pop);
		// A hidden bubble reads as no text, so callers can wait for any text to appear.
		return pop.getVisibility() == View.VISIBLE ? pop.getText().toString() : "";
	}

	/** Waits for the bubble to say this. */
	static void bubble(String text) throws Exception {
		Device.waitFor(() -> {
			try {
				// A read that throws counts as not yet matching rather than failing the wait.
				return bubble().equals(text);
			} catch (Exception e) {
				return false;
			}
		});
	}

	/** Reads to the end and judges: the viewer sends dialog.chat and the widget takes the next one. */
	static void judge(Activity a, int button) throws InterruptedException {
		// Viewers with a finish button need it pressed first, since the story viewer keeps its
		// judge buttons invisible until then.
		if (a.findViewById(R.id.finish) != null) a.findViewById(R.id.finish).performClick();
		a.findViewById(button).performClick();
		assertTrue(a.isFinishing());
		Device.runServices();
	}

	@Test
	public void theBubbleTellsAStoryAndJudgingItTellsTheNextAndReachesTheCounts() throws Exception {
		start("gushi");
		bubble("小V要给你讲：会说话的鹦鹉");
		Activity s = Device.tap(R.id.pop);
		assertTrue(s instanceof ShowStory);
		assertEquals("会说话的鹦鹉", text(s, R.id.title));
		assertTrue(text(s, R.id.content).endsWith("我也是被骗来的。”"));
		// Opening the story lowers GetMoney from the start's 100 to 98.
		assertEquals(98, General.GetMoney());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.good).getVisibility());
		s.findViewById(R.id.finish).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.good).getVisibility());
		// The regex keeps the digits after the good label, so "不错：12个无聊：3个" gives 12. The count is
		// read before judging so the second user can expect one more.
		int good = Integer.parseInt(goodbad(s).replaceAll("不错：(\\d+)个.*", "$1"));
		judge(s, R.id.good);
		bubble("小V要给你讲：雪地里的松鼠");

		// A fresh prepare and a second user show the same first story, whose good count must now
		// be one higher.
		Device.prepare();
		start("gushi2");
		bubble("小V要给你讲：会说话的鹦鹉");
		s = Device.tap(R.id.pop);
		assertTrue(goodbad(s), goodbad(s).startsWith("不错：" + (good + 1) + "个"));
	}

	static String goodbad(Activity a) {
		return text(a, R.id.goodbad).replace(" ", "");
	}

	@Test
	public void closingWithoutJudgingKeepsTheStoryAndReopeningItIsFree() throws Exception {
		start("guanbi");
		bubble("小V要给你讲：会说话的鹦鹉");
		Activity s = Device.tap(R.id.pop);
		assertEquals(98, General.GetMoney());
		// Cancelling and confirming closes the viewer without a judgment.
		s.findViewById(R.id.cancel).performClick();
		Device.confirm();
		assertTrue(s.isFinishing());
		Device.runServices();
		assertEquals("小V要给你讲：会说话的鹦鹉", bubble());
		s = Device.tap(R.id.pop);
		assertEquals("会说话的鹦鹉", text(s, R.id.title));
		// Reopening the same story leaves GetMoney at 98, so it is not charged twice.
		assertEquals(98, General.GetMoney());
	}

	@Test
	public void commentingAndRefreshingTheComments() throws Exception {
		start("pinglun");
		bubble("小V要给你讲：会说话的鹦鹉");
		Activity s = Device.tap(R.id.pop);
		s.findViewById(R.id.comment).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.submit).performClick();
		// An empty comment is refused with an alert before anything is sent.
		assertEquals("评论不能为空！", Device.alertMessage());
		((EditText) d.findViewById(R.id.edit)).setText("哈哈哈");
		d.findViewById(R.id.submit).performClick();
		Device.confirm();
		Device.settle();
		// The reply shows the user id followed by a full-width bracket and ends with the comment
		// after the closing bracket. Refresh must keep it, and the story's local file must contain
		// it too.
		assertTrue(text(s, R.id.reply), text(s, R.id.reply).contains("pinglun（") && text(s, R.id.reply).endsWith("）：哈哈哈"));
		s.findViewById(R.id.refresh).performClick();
		Device.settle();
		assertTrue(text(s, R.id.reply).endsWith("）：哈哈哈"));
		assertTrue(Files.readString(new File("/data/data/Buddy.ZF/type0/1.ini").toPath()).contains("哈哈哈"));
	}

	@Test
	public void aPictureSharedAndAPuzzleAnsweredThenGivenUp() throws Exception {
		start("tupian");
		bubble("小V要给你讲：会说话的鹦鹉");
		Activity s = Device.tap(R.id.pop);
		s.findViewById(R.id.favor).performClick();
		assertEquals("收藏的故事可以在“我的状态”中找到", ShadowToast.getTextOfLatestToast());
		// Favouring writes a record whose fields include the title and the user id.
		assertTrue(Files.readString(new File("/data/data/Buddy.ZF/v10.ini").toPath()).startsWith("1|0|1|会说话的鹦鹉|tupian|"));
		s.findViewById(R.id.sms).performClick();
		Intent sms = shadowOf(s).getNextStartedActivity();
		assertTrue(sms.getStringExtra("sms_body").endsWith("(来源：小V讲故事)"));
		judge(s, R.id.good);
		bubble("小V要给你讲：雪地里的松鼠");

		Activity p = Device.tap(R.id.pop);
		assertTrue(p instanceof ShowPic);
		assertTrue(((android.widget.ImageView) p.findViewById(R.id.pic)).getDrawable() != null);
		p.findViewById(R.id.mms).performClick();
		Intent mms = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mms.getAction());
		// The share button must have been laid out with a width before it is clicked.
		assertTrue(p.findViewById(R.id.weibo).getWidth() > 0);
		// The first click authorises, shown by the toast. The second asks for confirmation and
		// posts, and the button is disabled once the post is done.
		p.findViewById(R.id.weibo).performClick();
		assertEquals("授权成功", ShadowToast.getTextOfLatestToast());
		p.findViewById(R.id.weibo).performClick();
		Device.confirm();
		Device.waitFor(() -> !p.findViewById(R.id.weibo).isEnabled());
		// The last entry in Weibo.posts must carry the picture's text.
		assertEquals("一只松鼠在雪地里找它秋天藏好的松果。", Weibo.posts.get(Weibo.posts.size() - 1)[0]);
		judge(p, R.id.bad);
		bubble("小V要给你讲：什么东西越洗越脏");

		Activity q = Device.tap(R.id.pop);
		assertTrue(q instanceof ShowPuzzle);
		q.findViewById(R.id.showanswer).performClick();
		assertEquals("答案：水", text(q, R.id.answer));
		// Cancelling after showing the answer keeps the puzzle, so the bubble reopens the same
		// question.
		q.findViewById(R.id.cancel).performClick();
		Device.confirm();
		Device.runServices();
		q = Device.tap(R.id.pop);
		assertTrue(text(q, R.id.question).contains("越洗越脏"));
		q.findViewById(R.id.showanswer).performClick();
		// With the answer shown, both tallies appear in the form matched here.
		assertTrue(goodbad(q), goodbad(q).matches("不错：\\d+个无聊：\\d+个"));
		judge(q, R.id.good);
		bubble("小V要给你讲：小V商城开业啦");
	}

	/** Judges what 小V tells until the bubble says this. */
	static void skipTo(String told) throws Exception {
		while (!bubble().equals(told)) {
			Device.waitFor(() -> {
				try {
					// The wait ends once the bubble shows any text at all.
					return !bubble().equals("");
				} catch (Exception e) {
					return false;
				}
			});
			// Returning before a tap leaves the wanted item unopened for the caller.
			if (bubble().equals(told)) return;
			Activity a = Device.tap(R.id.pop);
			// Each item is cleared the way its viewer allows: a puzzle is given up, an ad is
			// cancelled and anything else is judged good.
			if (a instanceof ShowPuzzle) a.findViewById(R.id.giveup).performClick();
			else if (a instanceof ShowAd) a.findViewById(R.id.cancel).performClick();
			else judge(a, R.id.good);
			// Services run so the widget fetches the next item, and the wait lets the bubble show
			// it before the loop compares again.
			Device.runServices();
			Device.waitFor(() -> {
				try {
					return !bubble().equals("");
				} catch (Exception e) {
					return false;
				}
			});
		}
	}

	@Test
	public void anAdRestoresStaminaOnceAndItsLinkOpensTheBrowser() throws Exception {
		start("guanggao");
		bubble("小V要给你讲：会说话的鹦鹉");
		skipTo("小V要给你讲：小V商城开业啦");
		int stamina = General.GetMoney();
		Activity ad = Device.tap(R.id.pop);
		assertTrue(ad instanceof ShowAd);
		// Opening the ad adds 3 to GetMoney, so 90 becomes 93. Following its link then adds more
		// and disables the link.
		assertEquals(stamina + 3, General.GetMoney());
		ad.findViewById(R.id.herf).performClick();
		assertFalse(ad.findViewById(R.id.herf).isEnabled());
		assertTrue(General.GetMoney() > stamina + 3);
		assertEquals("http://shop.appserver.example/", shadowOf(ad).getNextStartedActivity().getDataString());
	}

	@Test
	public void aNewVersionNoticePutOffStaysUntilTheDownloadAndNightModeInTheViewers() throws Exception {
		start("xinbanben");
		bubble("小V要给你讲：会说话的鹦鹉");
		Activity s = Device.tap(R.id.pop);
		RoboMenuItem night = new RoboMenuItem();
		night.setTitle("开启夜间模式");
		// The night-mode item is chosen by its title. Selecting it creates v29.ini and sets the
		// viewer's background colour.
		s.onOptionsItemSelected(night);
		assertTrue(new File("/data/data/Buddy.ZF/v29.ini").exists());
		assertEquals(0xFF9E8B75, ((ColorDrawable) s.findViewById(R.id.rlayout).getBackground()).getColor());
		judge(s, R.id.good);
		skipTo("小V有新版本了，要下载吗？");
		Activity v = Device.tap(R.id.pop);
		assertTrue(v instanceof DownloadNewVersion);
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("小V有新版本了，要下载吗？", shadowOf(notice).getMessage().toString());
		// The negative button puts the notice off without downloading.
		notice.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Activity pills = Device.tap(R.id.usepills);
		MysteryPillsTest.use(pills, R.id.bfunc1);
		pills.findViewById(R.id.cancel).performClick();
		Device.runServices();
		// A pill used and services run in between still leave the notice in the bubble.
		assertEquals("小V有新版本了，要下载吗？", bubble());
		v = Device.tap(R.id.pop);
		// Confirming starts the download link, and after services run the bubble goes empty.
		Device.confirm();
		assertEquals("http://download.appserver.example/buddy.apk", shadowOf(v).getNextStartedActivity().getDataString());
		Device.runServices();
		Device.waitFor(() -> {
			try {
				return bubble().equals("");
			} catch (Exception e) {
				return false;
			}
		});
		// StubServer's told count for this user must exceed five after the items skipped on the
		// way to the notice.
		assertTrue(StubServer.user("xinbanben").count("told") > 5);
	}
}
