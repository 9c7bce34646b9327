/*
 * Robolectric tests drive the Friends screen as named users through friend-list paging, row
 * context menus, user search, friend requests, notes, greetings, the activity feed, profile
 * editing and note export. Static helpers wrap the repeated gestures: open registers a user and
 * starts the screen, menu presses a button of the menu dialog, rowMenu long-presses a row and
 * picks a menu title, and note fills the note dialog. Most steps act on whatever ShadowDialog
 * reports as the latest dialog, so each helper must run right after the step that shows its
 * dialog. Work passes between users through StubServer: one user acts, Device.waitFor polls
 * StubServer's record, then Friends is reopened as the other user to check what they see.
 */
package Buddy.ZF;

import static Buddy.ZF.Device.cell;
import static Buddy.ZF.Device.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import buddystub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	/** Opens Friends as this user: the friend list, with the menu dialog over it. */
	static Friends open(String userid) throws Exception {
		// Registering before the start means the activity comes up as this user; tests that switch
		// users call open again rather than reusing the old activity.
		Device.register(userid);
		Friends f = (Friends) Device.start(new Intent(Device.app(), Friends.class));
		Device.settle();
		return f;
	}

	/** Presses a button of the menu dialog (dialog 4). */
	static void menu(Friends f, int button) throws Exception {
		// Calling onMenuOpened directly shows the menu dialog that getLatestDialog then returns; a
		// button id not on that dialog makes findViewById return null and performClick throw a
		// NullPointerException.
		f.onMenuOpened(0, null);
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		Device.settle();
	}

	static ListView list(Friends f, int id) {
		return (ListView) f.findViewById(id);
	}

	/** Long-presses a row of a list and picks a context menu item, on the view that carries the menu. */
	static void rowMenu(Friends f, ListView list, int row, int menuview, String title) {
		// The listener is fired directly with a null view and with row as both position and id.
		// The menu is then picked on menuview, which need not be the list itself: the note list's
		// menu is looked up on R.id.rl.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		Device.menu(f.findViewById(menuview), title);
	}

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	/** Writes a note to the To already given, or to another one, and confirms it. */
	static void note(String to, String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// With null, the To field keeps what the opening step put there, such as the user picked
		// from a row menu; otherwise it is overwritten.
		if (to != null) ((EditText) d.findViewById(R.id.to)).setText(to);
		((EditText) d.findViewById(R.id.edit)).setText(text);
		// Only submit is pressed; callers add Device.confirm when a confirmation follows, and
		// leave it out when submit is expected to be refused with a toast, as with an empty note.
		d.findViewById(R.id.submit).performClick();
	}

	@Test
	public void theFriendListIsPagedAndARowOpensTheProfileAGreetingANoteAndRemoval() throws Exception {
		Friends f = open("renqi");
		ListView list = list(f, R.id.firendlist);
		// The toast counts 22 friends, yet the first page shows only 20 rows; the other 2 come
		// only from scrolling.
		assertEquals("你共有22位好友", ShadowToast.getTextOfLatestToast());
		assertEquals(20, list.getAdapter().getCount());
		// While StubServer.down is set, scrolling to the end adds no rows and the count stays at
		// 20; once it is cleared, the same scroll loads the last 2 rows, giving 22.
		StubServer.down = true;
		Device.scrollToEnd(list);
		assertEquals(20, list(f, R.id.firendlist).getAdapter().getCount());
		StubServer.down = false;
		Device.scrollToEnd(list);
		assertEquals(22, list(f, R.id.firendlist).getAdapter().getCount());

		list = list(f, R.id.firendlist);
		rowMenu(f, list, 0, R.id.firendlist, "f01的概况");
		Device.settle();
		assertEquals("1995", dialogText(R.id.ebirth));
		ShadowDialog.getLatestDialog().dismiss();

		// This note to f01 is read back at the end of the test, where f01's note list shows "明天见"
		// in row 0.
		rowMenu(f, list, 0, R.id.firendlist, "给f01写小纸条");
		note(null, "明天见");
		Device.confirm();
		assertEquals("给f01的小纸条已递出，小纸条内容已复制到剪贴板！", ShadowToast.getTextOfLatestToast());

		rowMenu(f, list, 1, R.id.firendlist, "删除该用户");
		Device.confirm();
		assertEquals("已删除f02", ShadowToast.getTextOfLatestToast());
		// After removing row 1 (f02), row returns -1 because no row has that userid any more.
		assertEquals(-1, row(list(f, R.id.firendlist), "userid", "f02"));

		// Back while the next page loads: its reply comes to a screen that is gone.
		ActivityController<Friends> gone = Robolectric.buildActivity(Friends.class, new Intent(Device.app(), Friends.class)).setup();
		Device.settle();
		// A second Friends instance is used so that backing out and destroying it cannot affect f.
		Device.letGoAtEnd(list(gone.get(), R.id.firendlist));
		gone.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(gone.get().isFinishing());
		gone.pause().stop().destroy();
		// Fifty rounds of a 10 ms sleep followed by idling the main looper give the pending page
		// reply about half a second to arrive and be handled after destroy; the test only requires
		// that nothing throws.
		for (int i = 0; i < 50; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}

		f = open("f01");
		menu(f, R.id.msg);
		assertEquals("明天见", cell(list(f, R.id.msglist), 0, "msgc").toString());
	}

	/** Searches users in the menu's search dialog; returns its result list. */
	static ListView search(Friends f, String key, int how) throws Exception {
		// The search dialog comes from the menu dialog, so it becomes the latest dialog just
		// before the key is typed. The how argument picks the search button: in the tests,
		// R.id.mhsearch with "qiu" finds both beiqiu and qiuyou, while R.id.jqsearch with "beiqiu"
		// finds exactly 1 row.
		menu(f, R.id.searchuser);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.user)).setText(key);
		d.findViewById(how).performClick();
		Device.settle();
		// The result list belongs to dialog d and stays usable until that dialog is dismissed.
		return (ListView) d.findViewById(R.id.userlist);
	}

	@Test
	public void aFriendRequestFoundBySearchIsAcceptedAndBothListsShowTheFriendship() throws Exception {
		// Opening as beiqiu first registers that user, so the search below has someone to find.
		open("beiqiu");
		Friends f = open("qiuyou");
		ListView found = search(f, "qiu", R.id.mhsearch);
		assertTrue(row(found, "userid", "beiqiu") >= 0 && row(found, "userid", "qiuyou") >= 0);
		found = search(f, "beiqiu", R.id.jqsearch);
		assertEquals(1, found.getAdapter().getCount());
		found.performItemClick(null, 0, 0);
		Device.confirm();
		assertEquals("已向beiqiu发出请求", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		// The request reaches StubServer after the toast, so the test polls for it before
		// reloading the friend list.
		Device.waitFor(() -> StubServer.user("beiqiu").requests.contains("qiuyou"));
		menu(f, R.id.friends);
		// On the requester's side, a friend still awaiting confirmation shows "等待对方确认" in the
		// confirm column.
		assertEquals("等待对方确认", cell(list(f, R.id.firendlist), row(list(f, R.id.firendlist), "userid", "beiqiu"), "confirm"));

		f = open("beiqiu");
		menu(f, R.id.msg);
		ListView notes = list(f, R.id.msglist);
		// The friend request appears among beiqiu's notes as the row whose msgtype is "1", and
		// accepting it is done through that row's menu.
		rowMenu(f, notes, row(notes, "msgtype", "1"), R.id.rl, "同意加他/她为好友");
		Device.confirm();
		assertEquals("你同意了qiuyou的好友请求，他/她现在是你的好友了", ShadowToast.getTextOfLatestToast());
		Device.waitFor(() -> StubServer.user("beiqiu").friends.contains("qiuyou"));
		menu(f, R.id.friends);
		assertTrue(row(list(f, R.id.firendlist), "userid", "qiuyou") >= 0);
		f = open("qiuyou");
		// Once accepted, the requester's list shows an empty confirm cell for beiqiu.
		assertEquals("", cell(list(f, R.id.firendlist), row(list(f, R.id.firendlist), "userid", "beiqiu"), "confirm"));
	}

	@Test
	public void notesAreWrittenReadAndDeleted() throws Exception {
		open("shouzi");
		Friends f = open("xiezi");
		menu(f, R.id.newmsg);
		Dialog d = ShadowDialog.getLatestDialog();
		EditText to = (EditText) d.findViewById(R.id.to);
		to.requestFocus();
		to.setText("nobody");
		// Moving focus from the To field to the text field starts the lookup of the typed name,
		// and the exist label then shows "查无此人".
		d.findViewById(R.id.edit).requestFocus();
		Device.waitFor(() -> "查无此人".equals(dialogText(R.id.exist)));
		note(null, "你好");
		// Submitting to a name that was not found is refused with a toast, and no confirmation is
		// asked for.
		assertEquals("你输入的发送对象有误！", ShadowToast.getTextOfLatestToast());
		d.dismiss();
		ListView found = search(f, "shouzi", R.id.jqsearch);
		found.getOnItemLongClickListener().onItemLongClick(found, null, 0, 0);
		Device.menu(found, "给shouzi写小纸条");
		// An empty note is refused and the dialog stays shown, so the next note call fills the
		// same dialog again.
		note(null, "");
		assertEquals("你还没写东西呢！", ShadowToast.getTextOfLatestToast());
		note(null, "第一张");
		Device.confirm();
		assertEquals("给shouzi的小纸条已递出，小纸条内容已复制到剪贴板！", ShadowToast.getTextOfLatestToast());
		menu(f, R.id.newmsg);
		note("shouzi", "第二张");
		Device.confirm();
		found = search(f, "shouzi", R.id.jqsearch);
		// Clicking the search result sends a friend request, which reaches shouzi as a third entry
		// after the two notes; that is why the wait is for 3.
		found.performItemClick(null, 0, 0);
		Device.confirm();
		Device.waitFor(() -> StubServer.user("shouzi").notes.size() == 3);

		f = open("shouzi");
		menu(f, R.id.msg);
		ListView notes = list(f, R.id.msglist);
		assertEquals(3, notes.getAdapter().getCount());
		// Row 1 holding the second note means the request and the first note take rows 0 and 2.
		assertEquals("第二张", cell(notes, 1, "msgc").toString());
		// Deleting all system messages removes only the request row, taking the count from 3 to 2.
		rowMenu(f, notes, row(notes, "msgtype", "1"), R.id.rl, "删除所有系统消息");
		Device.confirm();
		Device.settle();
		assertEquals(2, list(f, R.id.msglist).getAdapter().getCount());
		rowMenu(f, list(f, R.id.msglist), 0, R.id.rl, "只看和xiezi相关的小纸条");
		Device.settle();
		// Both remaining notes come from xiezi, so filtering to xiezi still shows 2 rows.
		assertEquals(2, list(f, R.id.msglist).getAdapter().getCount());
		f.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		rowMenu(f, list(f, R.id.msglist), 0, R.id.rl, "删除这张小纸条");
		Device.confirm();
		assertEquals(1, list(f, R.id.msglist).getAdapter().getCount());
		rowMenu(f, list(f, R.id.msglist), 0, R.id.rl, "删除和xiezi相关的小纸条");
		Device.confirm();
		Device.settle();
		assertEquals(0, list(f, R.id.msglist).getAdapter().getCount());
	}

	@Test
	public void aGreetingReachesTheReceiverAndTheNextOneStartsUnticked() throws Exception {
		open("shouzhaohu");
		Friends f = open("dazhaohu");
		ListView found = search(f, "shouzhaohu", R.id.jqsearch);
		found.getOnItemLongClickListener().onItemLongClick(found, null, 0, 0);
		Device.menu(found, "向shouzhaohu打招呼");
		Dialog d = ShadowDialog.getLatestDialog();
		TableRow first = (TableRow) ((TableLayout) d.findViewById(R.id.table)).getChildAt(0);
		((CheckBox) first.getChildAt(1)).performClick();
		d.findViewById(R.id.submit).performClick();
		assertEquals("要向shouzhaohu打招呼“握手”吗？", Device.alertMessage());
		Device.confirm();
		assertEquals("已发出", ShadowToast.getTextOfLatestToast());
		Device.menu(found, "向shouzhaohu打招呼");
		// The reopened dialog starts with nothing ticked, so submitting it at once is refused.
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("请至少勾选一个", ShadowToast.getTextOfLatestToast());
		Device.waitFor(() -> !StubServer.user("shouzhaohu").notes.isEmpty());

		f = open("shouzhaohu");
		menu(f, R.id.msg);
		// The receiver's newest note reads as the sender's id followed by the greeting.
		assertEquals("dazhaohu向你握手", cell(list(f, R.id.msglist), 0, "msg"));
	}

	@Test
	public void theActivityFeedOfEveryoneAndOfFriendsAndHidingMine() throws Exception {
		Friends f = open("dongtai");
		menu(f, R.id.myinfo);
		Device.settle();
		// Submitting the profile without changes is enough to record an entry in dongtai's
		// activity feed.
		f.findViewById(R.id.submit).performClick();
		Device.waitFor(() -> !StubServer.user("dongtai").doings.isEmpty());

		f = open("kandongtai");
		menu(f, R.id.doing);
		ListView feed = list(f, R.id.doinglist);
		int row = row(feed, "userid", "dongtai");
		assertEquals("更新了个人资料", cell(feed, row, "describ"));
		f.findViewById(R.id.friend).performClick();
		Device.settle();
		// The friends-only feed leaves dongtai out, because kandongtai has no friendship with
		// dongtai.
		assertEquals(-1, row(list(f, R.id.doinglist), "userid", "dongtai"));
		f.findViewById(R.id.all).performClick();
		Device.settle();
		feed = list(f, R.id.doinglist);
		feed.getOnItemLongClickListener().onItemLongClick(feed, null, 0, 0);
		Device.menu(feed, "隐藏我的动态");
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("已隐身", ShadowToast.getTextOfLatestToast());
		// Hiding swaps the invisible button's background to R.drawable.doing_invisible, checked
		// through the resource id the drawable was created from.
		assertEquals(R.drawable.doing_invisible, shadowOf(f.findViewById(R.id.invisible).getBackground()).getCreatedFromResId());
		Device.waitFor(() -> !StubServer.user("kandongtai").visible);
		Device.menu(feed, "公开我的动态");
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("已公开", ShadowToast.getTextOfLatestToast());
	}

	/** Long-presses a profile field and picks from its choice menu. */
	static void pick(Friends f, int field, String choice) {
		f.findViewById(field).performLongClick();
		// The choice dialog's list reuses the R.id.firendlist id. Each item equal to choice is
		// clicked, and when none matches, nothing is picked and the field keeps its value.
		ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.firendlist);
		for (int i = 0; i < choices.getAdapter().getCount(); i++)
			if (choices.getAdapter().getItem(i).equals(choice)) choices.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void myProfileIsEditedWithThePickersAndAnotherUserSeesIt() throws Exception {
		Friends f = open("ziliao");
		menu(f, R.id.myinfo);
		Device.settle();
		((EditText) f.findViewById(R.id.ebirth)).setText("1992");
		f.findViewById(R.id.jbfriend).performClick();
		f.findViewById(R.id.xxall).performClick();
		pick(f, R.id.elianx, "方脸");
		pick(f, R.id.efax, "卷发");
		pick(f, R.id.exinz, "射手座");
		pick(f, R.id.exuex, "AB");
		pick(f, R.id.exing, "幽默");
		// The picked value is written into the field itself, so the EditText shows "射手座".
		assertEquals("射手座", ((EditText) f.findViewById(R.id.exinz)).getText().toString());
		f.findViewById(R.id.submit).performClick();
		assertEquals("已提交", ShadowToast.getTextOfLatestToast());
		// The constellation is stored at index 12 of the server-side profile array, so the wait
		// ends once the submit has been recorded.
		Device.waitFor(() -> StubServer.user("ziliao").profile[12].equals("射手座"));

		f = open("kanziliao");
		ListView found = search(f, "ziliao", R.id.jqsearch);
		found.getOnItemLongClickListener().onItemLongClick(found, null, 0, 0);
		Device.menu(found, "ziliao的概况");
		Device.settle();
		assertEquals("方脸", dialogText(R.id.elianx));
		assertEquals("AB", dialogText(R.id.exuex));
		// The birth year typed as 1992 reads empty in the other user's profile dialog.
		assertEquals("", dialogText(R.id.ebirth));
	}

	@Test
	public void theNotesAreExportedToATextFile() throws Exception {
		Device.register("daochu");
		// Making a 1-pill card through MysteryPills adds a system note to daochu's list, which
		// gives the export something to write.
		MysteryPills m = MysteryPillsTest.open();
		m.findViewById(R.id.bfunc4).performClick();
		m.findViewById(R.id.ok).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.nbr)).setText("1");
		d.findViewById(R.id.ok).performClick();
		Device.confirm();
		Device.settle();
		Friends f = open("daochu");
		menu(f, R.id.msg);
		rowMenu(f, list(f, R.id.msglist), 0, R.id.rl, "导出所有小纸条");
		Device.confirm();

		Device.settle();
		String toast = ShadowToast.getTextOfLatestToast();
		assertTrue(toast, toast.startsWith("导出小纸条成功！结果保存在" + Constant.MSGEXPORT_PATH));
		// The file path is cut from the toast, starting at the first occurrence of
		// Constant.MSGEXPORT_PATH and running to the end of the text, and that file is then read
		// back.
		String text = Files.readString(new File(toast.substring(toast.indexOf(Constant.MSGEXPORT_PATH))).toPath());
		assertTrue(text, text.contains("你制作了一张1颗神秘药丸的药丸卡，卡号："));
	}
}
