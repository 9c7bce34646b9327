/*
 * Robolectric tests for the Exchange album screen: creating albums, uploading picked photos,
 * editing and deleting them, publishing, the sorted and paged lists, buying, commenting, rating,
 * reporting, swapping albums, the star rankings, search, and the album context menu. PickedPhotos
 * is registered under the "media" authority. It answers gallery URIs with a file path, and pick
 * writes a small JPEG at that path before handing the screen a result. The helpers build on one
 * another: open registers a user and starts the screen, createAlbum and upload fill it, and
 * albumOfFive chains them. Effects on the server are read back from StubServer users, and
 * asynchronous loads are awaited through Device.settle or Device.waitFor.
 */
package Buddy.ZF;

import static Buddy.ZF.Device.text;
import static Buddy.ZF.Device.cell;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import buddystub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {
	/** The media store's part: a picked image's file path, by its number. */
	public static class PickedPhotos extends ContentProvider {
		/**
		 * Returning true marks the provider as ready once Robolectric creates it.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Each query, whatever its projection or selection, returns one row with only the DATA
			// column.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.ImageColumns.DATA });
			c.addRow(new Object[] { "/sdcard/DCIM/photo" + uri.getLastPathSegment() + ".jpg" });
			return c;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		/**
		 * Writing operations do nothing; only query is used by the picked-photo path.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		Robolectric.setupContentProvider(PickedPhotos.class, "media");
		// The folder pick writes its JPEGs into must exist before ImageIO writes there.
		new File("/sdcard/DCIM").mkdirs();
	}

	static Exchange open(String userid) throws Exception {
		// The one-argument register picks the password that seeded users need.
		Device.register(userid);
		Exchange e = (Exchange) Device.start(new Intent(Device.app(), Exchange.class));
		// Waits for the first album list to load, so callers can read its rows straight away.
		Device.settle();
		return e;
	}

	static void createAlbum(Exchange e, String title, String des) throws Exception {
		e.findViewById(R.id.newalbum).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.title)).setText(title);
		((EditText) d.findViewById(R.id.des)).setText(des);
		d.findViewById(R.id.submit).performClick();
		// Submitting asks for confirmation in an alert, and its positive button completes the
		// creation.
		Device.confirm();
		Device.settle();
	}

	/** Picks photo n from the gallery, as the system picker would; the edit screen shows it. */
	static void pick(Exchange e, int n) throws Exception {
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		// Pixel (0,0) is tinted by n so that each photo differs: n = 2 gives 0x336699 * 2 =
		// 0x66CD32.
		img.setRGB(0, 0, 0x336699 * n);
		ImageIO.write(img, "jpg", new File("/sdcard/DCIM/photo" + n + ".jpg"));
		e.findViewById(R.id.newphoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.fromsdcard).performClick();
		// The screen starts the system picker for a result; this takes that request and answers it
		// with a URI ending in n.
		Intent pick = shadowOf(e).getNextStartedActivityForResult().intent;
		shadowOf(e).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/" + n)));
	}

	/** Picks photo n from the gallery and uploads it into the album at row. */
	static void upload(Exchange e, int n, String des, int row) throws Exception {
		pick(e, n);
		((EditText) e.findViewById(R.id.des)).setText(des);
		e.findViewById(R.id.submit).performClick();
		Device.settle();
		// After submit, the latest dialog lists the user's albums to upload into.
		ListView albums = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		albums.performItemClick(null, row, row);
		// The photo count is read before confirming, so the wait below ends only once the upload
		// has changed it.
		Object count = cell(albums, row, "photonbr");
		Device.confirm();
		Device.waitFor(() -> !count.equals(cell(albums, row, "photonbr")));
	}

	static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}

	static void back(Activity a) {
		// Only a key-down event is sent, which is enough for the screen's back handling here.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows a photo in the gallery, as a swipe to it would. */
	static void swipe(Exchange e, int pos) {
		((Ex_Gallery) e.findViewById(R.id.gallery)).setSelection(pos);
		// Idling the main looper runs the selection listeners that update the description label.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Opens the album at row of the list shown, buying it first where it asks. */
	static void openAlbum(Exchange e, int row) throws Exception {
		ListView list = (ListView) e.findViewById(R.id.albumlist);
		// For an album the user does not own, the click shows a buy or swap dialog instead of the
		// album; callers press its buttons.
		list.performItemClick(null, row, row);
		Device.settle();
	}

	/** Types into the edit box of the dialog shown and presses ok, then confirms. */
	static void edit(int ok, String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText(text);
		// ok is the id of the button to press, since the dialogs using this helper differ.
		d.findViewById(ok).performClick();
		Device.confirm();
		Device.settle();
	}

	/** A new user with an album of five photos, "照片1" ... "照片5", opened in the preview. */
	static Exchange albumOfFive(String userid, String title) throws Exception {
		Exchange e = open(userid);
		// The description carries a smiley tag, which the preview later renders as one image span.
		createAlbum(e, title, "去公园[s001]");
		// Row 0 of the upload dialog's list is the album just created.
		for (int i = 1; i <= 5; i++) upload(e, i, "照片" + i, 0);
		e.findViewById(R.id.myalbum).performClick();
		Device.settle();
		openAlbum(e, 0);
		return e;
	}

	@Test
	public void creatingAnAlbumUploadingPhotosAndOpeningIt() throws Exception {
		Exchange e = open("xiangce");
		// With no album yet the upload asks for one first. Smiley delete in the photo's
		// description then still works on that description, not on the album's.
		pick(e, 7);
		EditText box = (EditText) e.findViewById(R.id.des);
		box.setText("今天的一张照片");
		e.findViewById(R.id.submit).performClick();
		Device.settle();
		Device.confirm();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.des)).setText("相册");
		ShadowDialog.getLatestDialog().dismiss();
		// Focus is set on the photo's box, because smiley delete acts on the focused field.
		shadowOf(e).setCurrentFocus(box);
		box.setSelection(box.length());
		e.findViewById(R.id.showsmiley).performClick();
		e.findViewById(R.id.del1).performClick();
		// The delete key drops the last plain character before the cursor.
		assertEquals("今天的一张照", box.getText().toString());
		back(e);
		e.findViewById(R.id.newalbum).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.submit).performClick();
		assertEquals("请输入相册标题", ShadowToast.getTextOfLatestToast());
		ShadowDialog.getLatestDialog().dismiss();
		// Registers the same user again and starts a new Exchange holding the five-photo album.
		e = albumOfFive("xiangce", "春游");
		GridView grid = (GridView) e.findViewById(R.id.gridview);
		assertEquals(5, grid.getAdapter().getCount());
		CharSequence des = ((TextView) e.findViewById(R.id.text)).getText();
		assertEquals("去公园[s001]", des.toString());
		// The one tag in the description becomes exactly one ImageSpan.
		assertEquals(1, ((Spanned) des).getSpans(0, des.length(), ImageSpan.class).length);
		grid.performItemClick(null, 1, 1);
		// Tapping a grid cell opens the preview, and selecting position 1 shows the second photo's
		// description.
		swipe(e, 1);
		assertEquals("照片2", text(e, R.id.text));
		back(e);
		back(e);
		// Two backs return to the album list, whose count cell then reads five photos.
		assertEquals("照片数：5", cell((ListView) e.findViewById(R.id.albumlist), 0, "photonbr"));

		// A photo that cannot be written out is reported, and the upload does not go on.
		pick(e, 6);
		File card = Environment.getExternalStorageDirectory();
		// Renaming the external storage folder away makes writing the photo out fail.
		assertTrue(card.renameTo(new File(card.getPath() + ".away")));
		e.findViewById(R.id.submit).performClick();
		// The folder is restored right after the click, before the toast is checked, so a failed
		// assertion cannot leave the card missing.
		assertTrue(new File(card.getPath() + ".away").renameTo(card));
		assertEquals("保存照片失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void editingDescriptionsDeletingPhotosPublishingAndDeletingTheAlbum() throws Exception {
		Exchange e = albumOfFive("bianji", "秋游");
		e.findViewById(R.id.moddes).performClick();
		// Smiley delete in the prefilled box takes the whole tag before the cursor.
		Dialog d = ShadowDialog.getLatestDialog();
		EditText box = (EditText) d.findViewById(R.id.edit);
		box.requestFocus();
		// With the cursor at the end, the delete removes the whole trailing tag rather than one
		// character.
		box.setSelection(box.length());
		d.findViewById(R.id.showsmiley).performClick();
		d.findViewById(R.id.del1).performClick();
		assertEquals("去公园", box.getText().toString());
		edit(R.id.ok, "新的相册描述");
		assertEquals("新的相册描述", text(e, R.id.text));
		((GridView) e.findViewById(R.id.gridview)).performItemClick(null, 1, 1);
		swipe(e, 1);
		e.findViewById(R.id.moddes).performClick();
		edit(R.id.ok, "第二张的新描述");
		swipe(e, 2);
		// Swiping away and back makes the preview read the description again, which shows the edit
		// was stored.
		swipe(e, 1);
		assertEquals("第二张的新描述", text(e, R.id.text));
		e.findViewById(R.id.del).performClick();
		Device.confirm();
		Device.settle();
		assertEquals("已删除", ShadowToast.getTextOfLatestToast());
		swipe(e, 2);
		swipe(e, 1);
		// After the second photo is deleted, position 1 holds the third photo.
		assertEquals("照片3", text(e, R.id.text));
		back(e);

		e.findViewById(R.id.delphotos).performClick();
		GridView grid = (GridView) e.findViewById(R.id.gridview);
		grid.performItemClick(null, 0, 0);
		back(e);
		// Back leaves selection mode, so the delphotos button shows again.
		assertEquals(View.VISIBLE, e.findViewById(R.id.delphotos).getVisibility());
		e.findViewById(R.id.delphotos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		e.findViewById(R.id.delete).performClick();
		// Deleting with nothing selected only shows a toast and asks nothing.
		assertEquals("未选择照片", ShadowToast.getTextOfLatestToast());
		e.findViewById(R.id.selall).performClick();
		e.findViewById(R.id.delete).performClick();
		Device.confirm();
		Device.settle();
		assertEquals(0, ((GridView) e.findViewById(R.id.gridview)).getAdapter().getCount());

		// For the owner this button publishes the album, and with fewer than five photos that is
		// refused.
		e.findViewById(R.id.complaint).performClick();
		assertEquals("这个相册的照片少于5张，无法发布，请再上传几张照片吧", ShadowToast.getTextOfLatestToast());
		back(e);
		// The album's description edit reached the list row as well.
		assertEquals("相册描述：新的相册描述", cell((ListView) e.findViewById(R.id.albumlist), 0, "desc").toString());
		// Device.menu builds the list's context menu and invokes the item with this title.
		Device.menu(e.findViewById(R.id.albumlist), "发布该相册");
		Device.settle();
		assertEquals("相册已发布", ShadowToast.getTextOfLatestToast());
		Device.menu(e.findViewById(R.id.albumlist), "设置该相册为不公开");
		Device.settle();
		assertEquals("相册已设为不公开", ShadowToast.getTextOfLatestToast());
		Device.menu(e.findViewById(R.id.albumlist), "删除相册");
		Device.confirm();
		Device.settle();
		assertEquals("相册“秋游”已删除", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ((ListView) e.findViewById(R.id.albumlist)).getAdapter().getCount());

		createAlbum(e, "冬游", "");
		e.findViewById(R.id.byhot).performClick();
		Device.settle();
		// A long click on row 0 first, so that the menu acts on that row of the hot list.
		albums(e).getOnItemLongClickListener().onItemLongClick(albums(e), null, 0, 0);
		Device.menu(albums(e), "删除相册");
		Device.confirm();
		Device.settle();
		assertEquals("相册“冬游”已删除", ShadowToast.getTextOfLatestToast());
		// Once the only album is deleted, the list has no child views left.
		assertEquals(0, albums(e).getChildCount());
	}

	static ListView albums(Exchange e) {
		return (ListView) e.findViewById(R.id.albumlist);
	}

	static int number(ListView list, int row, String key) {
		String v = (String) cell(list, row, key);
		// Takes the digits after the full-width colon, so a cell such as "魅力：5" gives 5; a cell
		// without digits there throws.
		return Integer.parseInt(v.substring(v.indexOf('：') + 1));
	}

	@Test
	public void theAlbumListsSortedAndThenPaged() throws Exception {
		Exchange e = open("laowang");
		ListView list = albums(e);
		assertEquals(20, list.getAdapter().getCount());
		// Create times compare as strings and must not rise from one row to the next, so the
		// newest album comes first.
		for (int i = 1; i < 20; i++) assertTrue(((String) cell(list, i - 1, "createtime")).compareTo((String) cell(list, i, "createtime")) >= 0);
		// While StubServer is down, loading the next page fails and the list stays at its first 20
		// rows.
		StubServer.down = true;
		Device.scrollToEnd(list);
		assertEquals(20, albums(e).getAdapter().getCount());
		StubServer.down = false;
		Device.scrollToEnd(list);
		// With the server back, the same scroll appends the next page.
		assertTrue(albums(e).getAdapter().getCount() >= 24);
		e.findViewById(R.id.byhot).performClick();
		Device.settle();
		list = albums(e);
		// The hot list must run from most to least hot, and the price list by score likewise.
		for (int i = 1; i < 20; i++) assertTrue(number(list, i - 1, "hot") >= number(list, i, "hot"));
		e.findViewById(R.id.byprice).performClick();
		Device.settle();
		list = albums(e);
		for (int i = 1; i < 20; i++) assertTrue(number(list, i - 1, "score") >= number(list, i, "score"));
		e.findViewById(R.id.falbum).performClick();
		Device.settle();
		list = albums(e);
		// The friends' list holds albums from both owners, and row throws when either is absent.
		assertTrue(list.getAdapter().getCount() >= 16);
		row(list, "owner", "相册主人：xiaoli");
		row(list, "owner", "相册主人：dazhuang");
		// None of the user's own albums may appear among the friends' albums.
		for (int i = 0; i < list.getAdapter().getCount(); i++) assertTrue(!cell(list, i, "owner").equals("相册主人：laowang"));
		e.findViewById(R.id.myalbum).performClick();
		Device.settle();
		assertEquals("相册主人：laowang", cell(albums(e), 0, "owner"));
	}

	/**
	 * Unlike Device.row, which returns -1, a missing value fails the test here.
	 */
	static int row(ListView list, String key, String value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (value.equals(String.valueOf(cell(list, i, key)))) return i;
		throw new AssertionError(value + " is not listed");
	}

	/** An album's price as a freshly opened list shows it. */
	static int price(String title) throws Exception {
		// A new screen is started on each call, so the price is read from a freshly loaded list.
		Exchange e = (Exchange) Device.start(new Intent(Device.app(), Exchange.class));
		Device.settle();
		// The album may sit on a later page, so the list is scrolled to its end first.
		Device.scrollToEnd(albums(e));
		return number(albums(e), row(albums(e), "title", title), "score");
	}

	@Test
	public void buyingAnAlbumThenCommentingRatingAndReporting() throws Exception {
		Exchange e = open("maijia");
		Device.scrollToEnd(albums(e));
		int row = row(albums(e), "title", "西湖游记");
		// The price is read before buying; the buyer's 100 coins must then drop by exactly that
		// price.
		int price = number(albums(e), row, "score");
		openAlbum(e, row);
		ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
		Device.confirm();
		Device.settle();
		assertEquals(5, ((GridView) e.findViewById(R.id.gridview)).getAdapter().getCount());
		assertEquals(100 - price, StubServer.user("maijia").coins);
		// A bought album's description cannot be edited by the buyer.
		assertFalse(e.findViewById(R.id.moddes).isShown());

		((GridView) e.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		swipe(e, 0);
		e.findViewById(R.id.comment).performClick();
		edit(R.id.ok, "真漂亮[s002]");
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		e.findViewById(R.id.showcomment).performClick();
		Device.settle();
		ListView comments = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// Comments load 20 to a page; after scrolling, the new comment sits at index 21.
		assertEquals(20, comments.getAdapter().getCount());
		Device.scrollToEnd(comments);
		assertEquals("真漂亮[s002]", cell(comments, 21, "content"));
		comments.performItemClick(null, 1, 1);
		edit(R.id.ok, "同意");
		// Tapping row 1 replies to floor 2, since floors count from 1, and the reply is added as
		// the last row.
		assertEquals("对2楼的看法：\n同意", cell(comments, comments.getAdapter().getCount() - 1, "content"));
		ShadowDialog.getLatestDialog().dismiss();

		back(e);
		// Leaving a bought album asks for a star rating in a dialog.
		back(e);
		Dialog stars = ShadowDialog.getLatestDialog();
		stars.findViewById(R.id.ok).performClick();
		// Pressing ok without a star only shows a toast.
		assertEquals("请选择星级", ShadowToast.getTextOfLatestToast());
		stars.findViewById(R.id.four).performClick();
		stars.findViewById(R.id.ok).performClick();
		// The rating reaches the price asynchronously, so the price is polled up to 50 times, 100
		// ms apart; four stars add 4.
		for (int i = 0; i < 50 && price("西湖游记") != price + 4; i++) Thread.sleep(100);
		assertEquals(price + 4, price("西湖游记"));

		openAlbum(e, row(albums(e), "title", "西湖游记"));
		// For an album the user does not own, this button sends a report once confirmed.
		e.findViewById(R.id.complaint).performClick();
		Device.confirm();
		assertEquals("已发送举报信息", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void exchangingOneOfMineForAnotherUsersAlbum() throws Exception {
		Exchange e = albumOfFive("jiaohuan", "夏天");
		// The album must be published before it can be offered in a swap.
		e.findViewById(R.id.complaint).performClick();
		Device.settle();
		assertEquals("相册已发布", ShadowToast.getTextOfLatestToast());
		back(e);
		e.findViewById(R.id.all).performClick();
		Device.settle();
		Device.scrollToEnd(albums(e));
		openAlbum(e, row(albums(e), "title", "黄山游记"));
		ShadowDialog.getLatestDialog().findViewById(R.id.change).performClick();
		Device.settle();
		// The swap dialog lists the user's own albums to give away.
		ListView mine = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		assertEquals("夏天", cell(mine, 0, "title"));
		mine.performItemClick(null, 0, 0);
		Device.confirm();
		Device.settle();
		assertEquals("交换成功，你的相册“夏天”已送给laowang", ShadowToast.getTextOfLatestToast());
		assertEquals(5, ((GridView) e.findViewById(R.id.gridview)).getAdapter().getCount());

		// The other party sees the received album first in the list behind the change button.
		e = open("laowang");
		e.findViewById(R.id.change).performClick();
		Device.settle();
		assertEquals("夏天", cell(albums(e), 0, "title"));
	}

	@Test
	public void theStarRankingsMyStarAndMyAlbumsContributions() throws Exception {
		Exchange e = albumOfFive("mingxing", "星空");
		e.findViewById(R.id.complaint).performClick();
		Device.settle();
		e = open("fensi");
		Device.scrollToEnd(albums(e));
		// The price is read before the purchase, because the owner's income is checked against it
		// later.
		int price = number(albums(e), row(albums(e), "title", "星空"), "score");
		openAlbum(e, row(albums(e), "title", "星空"));
		ShadowDialog.getLatestDialog().findViewById(R.id.buy).performClick();
		Device.confirm();
		Device.settle();
		back(e);
		ShadowDialog.getLatestDialog().findViewById(R.id.five).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

		e = open("mingxing");
		// A width above zero shows the star button was laid out for the owner.
		assertTrue(e.findViewById(R.id.star).getWidth() > 0);
		e.findViewById(R.id.star).performClick();
		Device.settle();
		ListView list = (ListView) e.findViewById(R.id.list);
		// Charm reaches the ranking asynchronously, so the superstar list is reloaded up to 50
		// times until the owner's row shows charm 5.
		for (int i = 0; i < 50 && row(list, "userid", "mingxing") >= 0 && !cell(list, row(list, "userid", "mingxing"), "charming").equals("魅力：5"); i++) {
			Thread.sleep(100);
			e.findViewById(R.id.superstar).performClick();
			Device.settle();
			list = (ListView) e.findViewById(R.id.list);
		}
		assertEquals("魅力：5", cell(list, row(list, "userid", "mingxing"), "charming"));
		e.findViewById(R.id.moneymaker).performClick();
		Device.settle();
		list = (ListView) e.findViewById(R.id.list);
		// The owner's income equals what the buyer paid.
		assertEquals("总收入：" + price, cell(list, row(list, "userid", "mingxing"), "moneyget"));
		e.findViewById(R.id.mystar).performClick();
		Device.settle();
		assertEquals("5", text(e, R.id.charming));
		assertEquals(Integer.toString(price), text(e, R.id.incoming));
		e.findViewById(R.id.charmingd).performClick();
		Device.settle();
		ListView mine = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
		// The contributions list shows the bought album first.
		assertEquals("星空", cell(mine, 0, "title"));
	}

	static void search(Exchange e, String keyword, int by) throws Exception {
		// Opening the options panel shows the search dialog, not a menu.
		e.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.keyword)).setText(keyword);
		// by is the id of the button that searches by album title or by user.
		d.findViewById(by).performClick();
		Device.settle();
	}

	@Test
	public void searchingAlbumsByTitleAndByUser() throws Exception {
		Exchange e = open("sousuo");
		createAlbum(e, "冬天", "");
		upload(e, 1, "雪", 0);
		upload(e, 2, "冰", 0);
		search(e, "西湖", R.id.byalbumname);
		assertEquals(1, albums(e).getAdapter().getCount());
		assertEquals("西湖游记", cell(albums(e), 0, "title"));
		search(e, "xiaoli", R.id.byuserid);
		// xiaoli's albums number at least eight, and row fails unless that album is among them.
		assertTrue(albums(e).getAdapter().getCount() >= 8);
		row(albums(e), "title", "西湖游记");

		search(e, "sousuo", R.id.byuserid);
		openAlbum(e, 0);
		assertEquals(2, ((GridView) e.findViewById(R.id.gridview)).getAdapter().getCount());
		e.findViewById(R.id.delphotos).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Entering selection mode keeps both photos in the grid.
		assertEquals(2, ((GridView) e.findViewById(R.id.gridview)).getAdapter().getCount());
		e.findViewById(R.id.selall).performClick();
		e.findViewById(R.id.delete).performClick();
		Device.confirm();
		Device.settle();
		assertEquals(0, ((GridView) e.findViewById(R.id.gridview)).getAdapter().getCount());
		back(e);
		e.findViewById(R.id.byhot).performClick();
		Device.settle();
		// The emptied album must still be listed first in the hot list.
		assertEquals("冬天", cell(albums(e), 0, "title"));
	}

	@Test
	public void theAlbumMenuShowsTheOwnerAndTakesANoteAndAFriendRequest() throws Exception {
		Exchange e = open("caidan");
		e.findViewById(R.id.byhot).performClick();
		Device.settle();
		ListView list = albums(e);
		int row = row(list, "owner", "相册主人：dazhuang");
		// A long click on dazhuang's row makes the menu items below act on that album's owner.
		list.getOnItemLongClickListener().onItemLongClick(list, null, row, row);
		Device.menu(list, "dazhuang的概况");
		Device.settle();
		// The owner's profile dialog shows the birth year 1988.
		assertEquals("1988", dialogText(R.id.ebirth));
		ShadowDialog.getLatestDialog().dismiss();

		Device.menu(list, "给dazhuang写小纸条");
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.edit)).setText("你的相册真好看");
		d.findViewById(R.id.submit).performClick();
		Device.confirm();
		assertEquals("给dazhuang的小纸条已递出，小纸条内容已复制到剪贴板！", ShadowToast.getTextOfLatestToast());
		// The note counts as delivered only once StubServer holds it for dazhuang.
		Device.waitFor(() -> StubServer.user("dazhuang").notes.stream().anyMatch(n -> n.text.equals("你的相册真好看")));

		Device.menu(list, "给dazhuang写小纸条");
		d = ShadowDialog.getLatestDialog();
		EditText to = (EditText) d.findViewById(R.id.to);
		to.requestFocus();
		to.setText("nobody");
		// Moving focus away from the recipient box checks that name, and the wait ends when the
		// not-found label appears.
		d.findViewById(R.id.edit).requestFocus();
		Device.waitFor(() -> "查无此人".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.exist)).getText().toString()));
		((EditText) d.findViewById(R.id.edit)).setText("你好");
		d.findViewById(R.id.submit).performClick();
		// With an unknown recipient the note is refused and only a toast appears.
		assertEquals("你输入的发送对象有误！", ShadowToast.getTextOfLatestToast());
		d.dismiss();

		Device.menu(list, "加dazhuang为好友");
		Device.confirm();
		assertEquals("已向dazhuang发出请求", ShadowToast.getTextOfLatestToast());
		// The friend request is complete once StubServer lists caidan among dazhuang's requests.
		Device.waitFor(() -> StubServer.user("dazhuang").requests.contains("caidan"));
	}
}
