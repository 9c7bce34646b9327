/*
 * Shows the user's saved favorites from a remote server, twenty per page, and lets the user page
 * through them, open one, delete one or all, and post a comment. Each network task runs on its own
 * thread. The thread asks a directory server for a data server's host and port, then exchanges GBK
 * text lines with that server and stores the result in activity fields. It then posts an empty
 * message to a main-looper Handler, which dismisses the progress dialog and draws the result.
 * Deletions are appended to a local queue file by SaveFavor, and UploadFavor sends that file at
 * the start of the next page fetch. The detail views replace the list layout, and returning from
 * them redraws the cached listItem without a new fetch.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class ShowMyFavor extends Activity {
	/**
	 * Set in onCreate and used as the Context for dialogs and toasts created inside nested
	 * listeners.
	 */
	private ShowMyFavor instance;
	/**
	 * The download threads write title, creater, good, bad, content, question, answer and reply,
	 * and the handlers read them after the completion message. The sel fields describe the row
	 * picked by a long press for the context menu. userid and password come from General.GetName
	 * at creation.
	 */
	private String answer, bad, comment, content, creater, good, question, reply, seltitle, selid, title, password, userid;
	/**
	 * One handler per kind of request. Each is replaced when its request starts, so the thread
	 * posts to the handler that owns the current progress dialog.
	 */
	private Handler handler, handlercomment, handlers1, handlers2, handlers3;
	private Bitmap mbitmap;
	/**
	 * curpage is the page on screen and pageto the page asked for. ShowList copies pageto into
	 * curpage after drawing. totalpage comes from the server and is at least 1. selitem is an
	 * index into listItem, or -1 for none. hisposition is the first visible row saved before
	 * leaving the list, or -1.
	 */
	private int curpage, hisposition, pageto, selitem, seltype, totalpage;
	/**
	 * favorchanged marks that the open detail entry was deleted. replyshown is true while a detail
	 * view replaces the list. commentshowing and onconfigchange let the comment dialog survive a
	 * rebuild.
	 */
	private boolean onconfigchange, favorchanged, replyshown, commentshowing;
	/**
	 * Twenty reusable slots for one page of records. A "flag" of 0 marks the slot after the last
	 * record.
	 */
	private Bundle[] para;
	/**
	 * Holds the type and id of the entry being commented on. The comment dialog's submit path
	 * reads them.
	 */
	private Bundle bundle;
	/**
	 * Rows bound to the list adapter. Only ShowList(false) rebuilds them from para. Deletions edit
	 * them in place.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	
	public ShowMyFavor getInstance() {
		return instance;
	}
	/**
	 * Drops references and frees the picture. The background threads test each handler for null
	 * before posting and skip the post when it is null.
	 */
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		handlercomment = null;
		handlers3 = null;
		handlers2 = null;
		handlers1 = null;
		handler = null;
		para = null;
		seltitle = null;
		selid = null;
		password = null;
		userid = null;
		listItem = null;
		bad = null;
		good = null;
		answer = null;
		question = null;
		reply = null;
		content = null;
		creater = null;
		title = null;
		// Recycles only a bitmap that exists and is not already recycled, so a second call cannot
		// fail here.
		if (mbitmap != null && !mbitmap.isRecycled()) mbitmap.recycle();
		bundle = null;
		// Swapping in an empty layout releases the views that the listeners held.
		setContentView(R.layout.blank);
		System.gc();
	}
	/**
	 * With the activity handling configuration changes itself, an open comment dialog is rebuilt.
	 * onconfigchange tells the dismiss listener that this dismissal is a rebuild, so the draft in
	 * comment and the commentshowing flag are kept. showDialog then calls onPrepareDialog, which
	 * puts the draft back into the edit box.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (commentshowing) {
			onconfigchange = true;
			removeDialog(1);
			showDialog(1);
		}
	}
	/**
	 * The starting values make the first RefreshList fetch. curpage 0 differs from pageto 1, and 1
	 * <= totalpage 1. good and bad show "-" until a detail arrives.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		mbitmap = null;
		curpage = 0;
		totalpage = 1;
		pageto = 1;
		title = "";
		creater = "";
		content = "";
		reply = "";
		good = "-";
		bad = "-";
		selitem = -1;
		seltype = -1;
		selid = "";
		seltitle = "";
		replyshown = false;
		favorchanged = false;
		comment = "";
		onconfigchange = false;
		commentshowing = false;
		bundle = new Bundle();
		hisposition = -1;
		// Index 0 is used as the user id and index 1 as the password, here and in SaveFavor and
		// UploadComment.
		String[] namestr = General.GetName();
		userid = namestr[0];
		password = namestr[1];
		// Twenty slots match the page size that GetOnePageMyFavor reads and ShowList walks.
		para = new Bundle[20];
		for (int i = 0; i < 20; i++) para[i] = new Bundle();
		RefreshList();
	}
	/**
	 * Fetches only when a favorite was deleted or when a different page within range is requested.
	 * With curpage 3 and totalpage 5, pageto 4 starts a fetch and pageto 3 does nothing. When
	 * nothing is fetched, no dialog appears and nothing is redrawn.
	 */
	public void RefreshList() {
		if (favorchanged == true || (curpage != pageto && pageto <= totalpage)) {
			// The dialog can be cancelled. The handler then finds it no longer showing and skips
			// ShowList. The new page stays in para undrawn and curpage keeps its old value.
			final ProgressDialog pdialog = ProgressDialog.show(getInstance(), "", "正在获取列表...", true);
			pdialog.setCancelable(true);
			// The handler is created before the thread starts, so the thread finds it when it
			// finishes.
			handler = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					if (pdialog != null && pdialog.isShowing()) {
						pdialog.dismiss();
						ShowList(false);
					}
				}
			};
			GetOnePageMyFavor();
		}
	}
	/**
	 * Runs the queued-change upload first, so deletions reach the server before the page is read.
	 * Then it looks up the data server and requests one page. Except for the return after a null
	 * host line, every exit path ends by posting one message to handler, when it is set, so the
	 * progress dialog is always closed.
	 */
	public void GetOnePageMyFavor() {
		new Thread() {
			public void run() {
				UploadFavor();
				Socket nsocket = null;
				BufferedReader nbuffer = null;
				try {
					// the directory server answers with the data server's address and port
					nsocket = new Socket("directory.example", 51700);
					// A 30-second read timeout turns a silent server into an exception instead of
					// a stuck thread.
					nsocket.setSoTimeout(30000);
					nbuffer = new BufferedReader(new InputStreamReader(nsocket.getInputStream()));
					// The directory reply is two lines, host then port. A missing port line makes
					// parseInt throw, and the outer catch still notifies the handler.
					String dpaddr = nbuffer.readLine(); int dpport = Integer.parseInt(nbuffer.readLine());
					// The directory connection is no longer needed once the two lines are read.
					// The finally below closes it again.
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (dpaddr == null) {
						if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handler != null) {
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
						return;
					}
					Socket dpsocket = null;
					BufferedReader dpbuffer = null;
					PrintWriter dpwriter = null;
					try {
						dpsocket = new Socket(dpaddr, dpport);
						dpsocket.setSoTimeout(30000);
						// Both directions use GBK, so Chinese text crosses the socket intact.
						dpbuffer = new BufferedReader(new InputStreamReader(dpsocket.getInputStream(), "GBK"));
						// Auto-flush sends each println at once, so the server sees each request
						// line as it is written.
						dpwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dpsocket.getOutputStream(), "GBK")), true);
						String messagein = dpbuffer.readLine();
						// A request is sent only after the server's greeting equals this fixed
						// marker line. A null greeting throws here and lands in the catch below.
						// In either case the handler still redraws from whatever para already
						// holds.
						if (messagein.equals("!@#%^DR422f")) {
							// Request 33 is followed by the user id, the password and the wanted
							// page number, one per line.
							dpwriter.println(33);
							dpwriter.println(userid);
							dpwriter.println(password);
							dpwriter.println(pageto);
							// A count of 0, an empty favorites list, is stored as 1, so the label
							// reads "1/1" and the paging bounds stay valid.
							totalpage = Integer.parseInt(dpbuffer.readLine());
							if (totalpage == 0) totalpage = 1;
							int i;
							// Each record is four lines: type, id, title and time added. Reading
							// stops at end of stream, at the end-of-list marker, or after twenty
							// records.
							for (i = 0; i < 20; i++) {
								messagein = dpbuffer.readLine();
								if (messagein == null || messagein.equals("ia&8g)@1Ki")) break;
								para[i].putString("type", messagein);
								para[i].putString("id", dpbuffer.readLine());
								para[i].putString("title", dpbuffer.readLine());
								para[i].putString("addtime", dpbuffer.readLine());
								para[i].putInt("flag", 1);
							}
							// Marks the slot after the last record. With 7 records, slots 0 to 6
							// get flag 1 and slot 7 gets flag 0, so ShowList stops there even
							// though later slots may hold older data. A full page of twenty sets
							// no end mark.
							if (i < 20) para[i].putInt("flag", 0);
							// The page count is also kept with the first slot.
							para[0].putInt("totalpage", totalpage);
						}
					} catch (Exception e) { e.printStackTrace(); }
					finally {
						if (dpbuffer != null) { try { dpbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (dpwriter != null) dpwriter.close();
						if (dpsocket != null) { try { dpsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handler != null) {
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handler != null) handler.sendMessage(handler.obtainMessage());
				}
				finally {
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
				}
			}
		}.start();
	}
	/**
	 * Rebuilds the whole list screen and its listeners each time, because detail views replace the
	 * content view. With fordel false the rows are rebuilt from para. With fordel true the
	 * in-memory listItem is reused as already edited by a deletion.
	 */
	public void ShowList(boolean fordel) {
		int i = 0;
		replyshown = false;
		setContentView(R.layout.myfavor_activity);
		System.gc();
		Button quit = (Button) findViewById(R.id.quit);
		quit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		Button lastpage = (Button) findViewById(R.id.lastpage);
		lastpage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moves back only when not on the first page. RefreshList then fetches because
				// pageto differs from curpage.
				if (curpage > 1) {
					pageto = curpage - 1;
					RefreshList();
				}
			}
		});
		Button nextpage = (Button) findViewById(R.id.nextpage);
		nextpage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Moves forward only while pages remain. For example, 2 of 3 goes to 3, but 3 of 3
				// does nothing.
				if (curpage < totalpage) {
					pageto = curpage + 1;
					RefreshList();
				}
			}
		});
		Button go = (Button) findViewById(R.id.go);
		// Accepts only an integer from 1 to totalpage. Empty or non-numeric input returns quietly.
		// Entering the current page causes no fetch, because RefreshList sees curpage equal to
		// pageto.
		go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				EditText edit = (EditText) findViewById(R.id.edit);
				String pages = String.valueOf(edit.getText());
				if (pages == null || pages.length() == 0) return;
				int page;
				try { page = Integer.parseInt(pages); } catch (NumberFormatException e) { return; }
				if (page >= 1 && page <= totalpage) {
					pageto = page;
					RefreshList();
				}
			}
		});
		final ListView list = (ListView) findViewById(R.id.list);
		if (fordel == false) {
			listItem = new ArrayList<HashMap<String, Object>>();
			for (i = 0; i < 20; i++) {
				// Bundle.getInt returns 0 for a missing key, so a slot that was never filled also
				// ends the walk.
				if (para[i].getInt("flag") == 0) break;
				String id = para[i].getString("id");
				if (id == null) id = "";
				String title = para[i].getString("title");
				if (title == null) title = "";
				String addtime = para[i].getString("addtime");
				if (addtime == null) addtime = "";
				String stype = para[i].getString("type");
				// A missing type becomes -1. TypetoDescribe gives it an empty label and TypeToS
				// returns -1, so such a row shows no category and opens nothing.
				if (stype == null) stype = "-1";
				int type = Integer.parseInt(stype);
				HashMap<String, Object> map = new HashMap<String, Object>();
				// "inttype" keeps the numeric type as text for the click handlers. "type" holds
				// the label the adapter shows.
				map.put("inttype", stype);
				map.put("type", TypetoDescribe(type));
				map.put("id", id);
				map.put("title", title);
				map.put("addtime", "收藏时间：" + addtime);
				listItem.add(map);
			}
		}
		// The adapter binds only the label, title and time. The id and inttype keys stay in the
		// map for the listeners.
		SimpleAdapter listItemAdapter = new SimpleAdapter(this, listItem, R.layout.myfavor_listitem, new String[] {"type", "title", "addtime"}, new int[] {R.id.type, R.id.title, R.id.addtime});
		list.setAdapter(listItemAdapter);
		// curpage changes only once the page is drawn, so the paging buttons always count from the
		// page on screen.
		curpage = pageto;
		TextView text = (TextView) findViewById(R.id.page);
		text.setText(Integer.toString(curpage) + "/" + Integer.toString(totalpage) + "页");
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// Records the pressed row for the context menu, plus the scroll position so the redraw
			// after a deletion returns to the same place.
			public boolean onItemLongClick(AdapterView<?> adapterview, View view, int iitem, long ilong) {
				HashMap<String, Object> map = listItem.get(iitem);
				if (map == null) {
					seltype = -1;
					selid = "";
					seltitle = "";
					selitem = -1;
				} else {
					String stype = (String) map.get("inttype");
					if (stype == null) stype = "-1";
					seltype = Integer.parseInt(stype);
					selid = (String) map.get("id");
					if (selid == null) selid = "";
					seltitle = (String) map.get("title");
					if (seltitle == null) seltitle = "";
					selitem = iitem;
					hisposition = list.getFirstVisiblePosition();
					list.showContextMenu();
				}
				return true;
			}
		});
		// onContextItemSelected matches these titles by their text, so any change to a title must
		// be made in both places.
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuinfo) {
				menu.add(0, 0, 0, "删除本条收藏");
				menu.add(0, 1, 0, "清空所有收藏");
			}
		});
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// Opens the detail view that TypeToS picks for the row's type. Kinds 187 and -1 match
			// no case, and the click does nothing.
			public void onItemClick(AdapterView<?> adapterview, View view, int iitem, long ilong) {
				HashMap<String, Object> map = listItem.get(iitem);
				if (map == null) selitem = -1;
				else {
					selitem = iitem;
					String stype = (String) map.get("inttype");
					if (stype == null) stype = "-1";
					int type = Integer.parseInt(stype);
					String id = (String) map.get("id");
					if (id == null) id = "";
					switch (TypeToS(type)) {
						case 184: hisposition = list.getFirstVisiblePosition(); ShowS1(type, id); break;
						case 185: hisposition = list.getFirstVisiblePosition(); ShowS2(type, id); break;
						case 186: hisposition = list.getFirstVisiblePosition(); ShowS3(type, id); break;
					}
				}
			}
		});
		// Restores the saved scroll position once and then clears it, so later redraws start at
		// the top. A value of 0 is skipped because the list already starts there.
		if (hisposition > 0) {
			list.setSelection(hisposition);
			hisposition = -1;
		}
	}
	/**
	 * Chooses the action by the menu item's title text. A delete changes listItem and redraws it
	 * at once. The server hears of it only when UploadFavor sends the queue on the next page
	 * fetch.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		String menu = (String) item.getTitle();
		if (menu == null) menu = "";
		if (menu.equals("删除本条收藏")) {
			// A single delete needs a complete selection. Otherwise the menu falls through to the
			// default handling.
			if (selitem == -1 || seltype == -1 || selid.equals("")) return super.onContextItemSelected(item);
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除“" + seltitle + "”吗？")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
							// Removes the row before redrawing, so ShowList(true) shows the list
							// without it. The delete is then queued for the server.
							listItem.remove(selitem);
							ShowList(true);
							SaveFavor(seltype, selid, seltitle, true);
							Toast.makeText(instance, "已删除“" + seltitle + "”", Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (menu.equals("清空所有收藏")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除所有收藏吗？")
					.setCancelable(false)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
							// Passing the list to its own removeAll empties it.
							listItem.removeAll(listItem);
							ShowList(true);
							// this id marks the removal of all favorites
							SaveFavor(-1, "d*&f%0a+!uhhl^.t", seltitle, true);
							Toast.makeText(instance, "已删除所有收藏", Toast.LENGTH_SHORT).show();
						}
					}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		return super.onContextItemSelected(item);
	}
	/**
	 * Returns the bracketed category label shown in front of each row for types 0 to 19. Any other
	 * type gets an empty string.
	 */
	public String TypetoDescribe(int type) {
		String s = "";
		switch (type) {
			case 0: s = "【笑话】"; break;
			case 1: s = "【糗事】"; break;
			case 2: s = "【小故事】"; break;
			case 3: s = "【鬼故事】"; break;
			case 4: s = "【生活百科】"; break;
			case 5: s = "【星座频道】"; break;
			case 6: s = "【脑筋急转弯】"; break;
			case 7: s = "【谜语】"; break;
			case 8: s = "【智力题】"; break;
			case 9: s = "【趣图】"; break;
			case 10: s = "【新闻】"; break;
			case 11: s = "【广告】"; break;
			case 12: s = "【历史故事】"; break;
			case 13: s = "【英语笑话】"; break;
			case 14: s = "【趣味测试】"; break;
			case 15: s = "【祝福短信】"; break;
			case 16: s = "【趣味短信】"; break;
			case 17: s = "【儿童故事】"; break;
			case 18: s = "【百科知识】"; break;
			case 19: s = "【购物信息】"; break;
		}
		return s;
	}
	/**
	 * Shows a text entry. It swaps in the layout, opens a progress dialog, creates handlers1 and
	 * starts DownloadOneS1. The handler fills the views from the fields and wires the buttons only
	 * when the download finishes. An id that is null or empty leaves the list on screen.
	 */
	public void ShowS1(final int type, final String id) {
		if (id == null || id.equals("")) return;
		replyshown = true;
		setContentView(R.layout.myreply_s1);
		System.gc();
		Button delfavor = (Button) findViewById(R.id.favor);
		// The favorite button is shown with the delete background because every entry here is
		// already a favorite.
		delfavor.setBackgroundResource(R.drawable.btnbg_shanc);
		Button close = (Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When this entry was deleted in the detail view, its row is dropped before
				// redrawing, so the list matches the queued delete. Resetting the flag keeps the
				// next opened entry from removing a row too.
				if (favorchanged == true && selitem > -1) {
					listItem.remove(selitem);
					favorchanged = false;
				}
				ShowList(true);
			}
		});
		final ProgressDialog pdialog = ProgressDialog.show(getInstance(), "", "正在获取内容...", true);
		pdialog.setCancelable(true);
		handlers1 = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// If the user cancelled the progress dialog, nothing is filled or wired. The page
				// then shows only the layout, and the close button still works.
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
					TextView ttitle = (TextView) findViewById(R.id.title);
					ttitle.setText(title);
					TextView tcontent = (TextView) findViewById(R.id.content);
					tcontent.setText(content);
					TextView tcreater = (TextView) findViewById(R.id.creater);
					tcreater.setText("提供人：" + creater);
					TextView tgoodbad = (TextView) findViewById(R.id.goodbad);
					tgoodbad.setText("不错：" + good + "个    无聊：" + bad + "个");
					TextView treply = (TextView) findViewById(R.id.reply);
					treply.setText("用户评论：\n" + reply);
					Button sms = (Button) findViewById(R.id.sms);
					sms.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Opens the messaging app with the title and text as the message body,
							// tagged with the source line.
							Intent it = new Intent(Intent.ACTION_VIEW);
							it.putExtra("sms_body", title + "\n" + content + "\n(来源：小V讲故事)");
							it.setType("vnd.android-dir/mms-sms");
							startActivity(it);
						}
					});
					delfavor.setOnClickListener(new View.OnClickListener() {
						// Final copies of type and id are captured here because the confirm
						// listener's own parameter named id hides the outer one.
						final int ftype = type;
						final String fid = id;
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ShowMyFavor.this);
							builder.setMessage("确认要删除吗？")
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();
											// Queues the delete and disables the button, so the
											// same entry is not queued twice. favorchanged tells
											// close and back to remove the row from the list.
											SaveFavor(ftype, fid, title, true);
											Toast.makeText(getInstance(), "已删除", Toast.LENGTH_SHORT).show();
											delfavor.setEnabled(false);
											favorchanged = true;
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
					Button comment = (Button) findViewById(R.id.comment);
					comment.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Records which entry the comment belongs to. The dialog's submit path
							// reads it back.
							bundle.putInt("type", type);
							bundle.putString("id", id);
							showDialog(1);
						}
					});
				}
			}
		};
		DownloadOneS1(type, id);
	}
	/**
	 * Request 37 sends the type and id. The reply is four single lines: title, provider, good
	 * count and bad count. The text follows as lines up to an end marker, then the comments up to
	 * another end marker. Lines in a section are joined with "\n". For example, "a", "b", marker
	 * gives "a\nb", and a marker straight away leaves the section empty.
	 */
	public void DownloadOneS1(final int type, final String id) {
		new Thread() {
			public void run() {
				Socket nsocket = null;
				BufferedReader nbuffer = null;
				try {
					nsocket = new Socket("directory.example", 51700);
					nsocket.setSoTimeout(30000);
					nbuffer = new BufferedReader(new InputStreamReader(nsocket.getInputStream()));
					String dpaddr = nbuffer.readLine(); int dpport = Integer.parseInt(nbuffer.readLine());
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (dpaddr == null) {
						if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handlers1 != null) {
							Message msg = handlers1.obtainMessage();
							handlers1.sendMessage(msg);
						}
						return;
					}
					Socket dpsocket = null;
					BufferedReader dpbuffer = null;
					PrintWriter dpwriter = null;
					try {
						dpsocket = new Socket(dpaddr, dpport);
						dpsocket.setSoTimeout(30000);
						dpbuffer = new BufferedReader(new InputStreamReader(dpsocket.getInputStream(), "GBK"));
						dpwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dpsocket.getOutputStream(), "GBK")), true);
						String messagein = dpbuffer.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							dpwriter.println(37);
							dpwriter.println(type);
							dpwriter.println(id);
							// Clears the two sections first, so a short or failed reply does not
							// show text left over from the previous entry.
							content = ""; reply = "";
							title = dpbuffer.readLine();
							creater = dpbuffer.readLine();
							good = dpbuffer.readLine();
							bad = dpbuffer.readLine();
							messagein = dpbuffer.readLine();
							// The first line is taken as is and later lines are prefixed with a
							// newline, so the text never starts with a blank line.
							if (messagein != null && !messagein.equals("eo*f#$%c91")) content = messagein;
							messagein = dpbuffer.readLine();
							while (messagein != null && !messagein.equals("eo*f#$%c91")) {
								content = content + "\n" + messagein;
								messagein = dpbuffer.readLine();
							}
							messagein = dpbuffer.readLine();
							if (messagein != null && !messagein.equals("eo*f#$%c91")) reply = messagein;
							messagein = dpbuffer.readLine();
							while (messagein != null && !messagein.equals("eo*f#$%c91")) {
								reply = reply + "\n" + messagein;
								messagein = dpbuffer.readLine();
							}
						}
					} catch (Exception e) { e.printStackTrace(); }
					finally {
						if (dpbuffer != null) { try { dpbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (dpwriter != null) dpwriter.close();
						if (dpsocket != null) { try { dpsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handlers1 != null) {
							Message msg = handlers1.obtainMessage();
							handlers1.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handlers1 != null) handlers1.sendMessage(handlers1.obtainMessage());
				}
				finally {
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
				}
			}
		}.start();
	}
	/**
	 * Shows a question-and-answer entry. It follows the same steps as ShowS1, with separate
	 * question and answer views filled from DownloadOneS2.
	 */
	public void ShowS2(final int type, final String id) {
		if (id == null || id.equals("")) return;
		replyshown = true;
		setContentView(R.layout.myreply_s2);
		System.gc();
		Button delfavor = (Button) findViewById(R.id.favor);
		delfavor.setBackgroundResource(R.drawable.btnbg_shanc);
		Button close = (Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Redraws the list at once. When this entry was deleted here, its row is then
				// removed and the list drawn again.
				ShowList(true);
				if (favorchanged == true && selitem > -1) {
					listItem.remove(selitem);
					ShowList(true);
					favorchanged = false;
				}
			}
		});
		final ProgressDialog pdialog = ProgressDialog.show(getInstance(), "", "正在获取内容...", true);
		pdialog.setCancelable(true);
		handlers2 = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
					TextView ttitle = (TextView) findViewById(R.id.title);
					ttitle.setText(title);
					TextView tquestion = (TextView) findViewById(R.id.question);
					tquestion.setText(question);
					TextView tanswer = (TextView) findViewById(R.id.answer);
					tanswer.setText("答案：" + answer);
					TextView tcreater = (TextView) findViewById(R.id.creater);
					tcreater.setText("提供人：" + creater);
					TextView tgoodbad = (TextView) findViewById(R.id.goodbad);
					tgoodbad.setText("不错：" + good + "个    无聊：" + bad + "个");
					TextView treply = (TextView) findViewById(R.id.reply);
					treply.setText("用户评论：\n" + reply);
					Button sms = (Button) findViewById(R.id.sms);
					sms.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent it = new Intent(Intent.ACTION_VIEW);
							// The answer is placed after a run of blank lines in the message body,
							// below the question and source line.
							it.putExtra("sms_body", question + "\n(来源：小V讲故事)" + "\n\n\n\n\n\n\n\n\n\n答案：" + answer);
							it.setType("vnd.android-dir/mms-sms");
							startActivity(it);
						}
					});
					delfavor.setOnClickListener(new View.OnClickListener() {
						final int ftype = type;
						final String fid = id;
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ShowMyFavor.this);
							builder.setMessage("确认要删除吗？")
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();
											SaveFavor(ftype, fid, title, true);
											Toast.makeText(getInstance(), "已删除", Toast.LENGTH_SHORT).show();
											delfavor.setEnabled(false);
											favorchanged = true;
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
					Button comment = (Button) findViewById(R.id.comment);
					comment.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							bundle.putInt("type", type);
							bundle.putString("id", id);
							showDialog(1);
						}
					});
				}
			}
		};
		DownloadOneS2(type, id);
	}
	/**
	 * Request 38 sends the type and id. After the same four header lines as request 37, it reads
	 * three marker-terminated sections: question, answer and comments.
	 */
	public void DownloadOneS2(final int type, final String id) {
		new Thread() {
			public void run() {
				Socket nsocket = null;
				BufferedReader nbuffer = null;
				try {
					nsocket = new Socket("directory.example", 51700);
					nsocket.setSoTimeout(30000);
					nbuffer = new BufferedReader(new InputStreamReader(nsocket.getInputStream()));
					String dpaddr = nbuffer.readLine(); int dpport = Integer.parseInt(nbuffer.readLine());
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (dpaddr == null) {
						if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handlers2 != null) {
							Message msg = handlers2.obtainMessage();
							handlers2.sendMessage(msg);
						}
						return;
					}
					Socket dpsocket = null;
					BufferedReader dpbuffer = null;
					PrintWriter dpwriter = null;
					try {
						dpsocket = new Socket(dpaddr, dpport);
						dpsocket.setSoTimeout(30000);
						dpbuffer = new BufferedReader(new InputStreamReader(dpsocket.getInputStream(), "GBK"));
						dpwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dpsocket.getOutputStream(), "GBK")), true);
						String messagein = dpbuffer.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							dpwriter.println(38);
							dpwriter.println(type);
							dpwriter.println(id);
							// All three sections are cleared before reading, so a partial reply
							// cannot mix with the previous entry.
							question = ""; answer = ""; reply = "";
							title = dpbuffer.readLine();
							creater = dpbuffer.readLine();
							good = dpbuffer.readLine();
							bad = dpbuffer.readLine();
							messagein = dpbuffer.readLine();
							if (messagein != null && !messagein.equals("eo*f#$%c91")) question = messagein;
							messagein = dpbuffer.readLine();
							while (messagein != null && !messagein.equals("eo*f#$%c91")) {
								question = question + "\n" + messagein;
								messagein = dpbuffer.readLine();
							}
							messagein = dpbuffer.readLine();
							if (messagein != null && !messagein.equals("eo*f#$%c91")) answer = messagein;
							messagein = dpbuffer.readLine();
							while (messagein != null && !messagein.equals("eo*f#$%c91")) {
								answer = answer + "\n" + messagein;
								messagein = dpbuffer.readLine();
							}
							messagein = dpbuffer.readLine();
							if (messagein != null && !messagein.equals("eo*f#$%c91")) reply = messagein;
							messagein = dpbuffer.readLine();
							while (messagein != null && !messagein.equals("eo*f#$%c91")) {
								reply = reply + "\n" + messagein;
								messagein = dpbuffer.readLine();
							}
						}
					} catch (Exception e) { e.printStackTrace(); }
					finally {
						if (dpbuffer != null) { try { dpbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (dpwriter != null) dpwriter.close();
						if (dpsocket != null) { try { dpsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handlers2 != null) {
							Message msg = handlers2.obtainMessage();
							handlers2.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handlers2 != null) handlers2.sendMessage(handlers2.obtainMessage());
				}
				finally {
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
				}
			}
		}.start();
	}
	/**
	 * Shows a picture entry. The text goes in the description view, and the decoded picture is
	 * shown only when one arrived.
	 */
	public void ShowS3(final int type, final String id) {
		if (id == null || id.equals("")) return;
		replyshown = true;
		setContentView(R.layout.myreply_s3);
		System.gc();
		Button delfavor = (Button) findViewById(R.id.favor);
		delfavor.setBackgroundResource(R.drawable.btnbg_shanc);
		Button close = (Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				ShowList(true);
				if (favorchanged == true && selitem > -1) {
					listItem.remove(selitem);
					ShowList(true);
					favorchanged = false;
				}
			}
		});
		final ProgressDialog pdialog = ProgressDialog.show(getInstance(), "", "正在获取内容...", true);
		pdialog.setCancelable(true);
		handlers3 = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
					TextView ttitle = (TextView) findViewById(R.id.title);
					ttitle.setText(title);
					TextView tquestion = (TextView) findViewById(R.id.discribe);
					tquestion.setText(content);
					TextView tcreater = (TextView) findViewById(R.id.creater);
					tcreater.setText("提供人：" + creater);
					TextView tgoodbad = (TextView) findViewById(R.id.goodbad);
					tgoodbad.setText("不错：" + good + "个    无聊：" + bad + "个");
					TextView treply = (TextView) findViewById(R.id.reply);
					treply.setText("用户评论：\n" + reply);
					if (mbitmap != null) {
						ImageView tpic = (ImageView) findViewById(R.id.pic);
						tpic.setImageBitmap(mbitmap);
					}
					Button mms = (Button) findViewById(R.id.mms);
					mms.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Writes the current picture to the cache folder as PNG, then shares
							// it with the text through ACTION_SEND as a file URI.
							SaveBitmap(Constant.CACHEPATH, "mmstmp");
							Uri mmsUri = Uri.parse("file://" + Constant.CACHEPATH + "mmstmp.png");
							Intent it = new Intent(Intent.ACTION_SEND);
							it.putExtra("sms_body", content + "\n(来源：小V讲故事)");
							it.putExtra(Intent.EXTRA_STREAM, mmsUri);
							it.setType("image/png");
							startActivity(it);
						}
					});
					delfavor.setOnClickListener(new View.OnClickListener() {
						final int ftype = type;
						final String fid = id;
						public void onClick(View v) {
							AlertDialog.Builder builder = new AlertDialog.Builder(ShowMyFavor.this);
							builder.setMessage("确认要删除吗？")
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();
											SaveFavor(ftype, fid, title, true);
											Toast.makeText(getInstance(), "已删除", Toast.LENGTH_SHORT).show();
											delfavor.setEnabled(false);
											favorchanged = true;
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
					});
					Button comment = (Button) findViewById(R.id.comment);
					comment.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							bundle.putInt("type", type);
							bundle.putString("id", id);
							showDialog(1);
						}
					});
				}
			}
		};
		DownloadOneS3(type, id);
	}
	/**
	 * Request 39 reads the same header, text and comment sections as request 37, then fetches the
	 * picture.
	 */
	public void DownloadOneS3(final int type, final String id) {
		new Thread() {
			public void run() {
				Socket nsocket = null;
				BufferedReader nbuffer = null;
				try {
					nsocket = new Socket("directory.example", 51700);
					nsocket.setSoTimeout(30000);
					nbuffer = new BufferedReader(new InputStreamReader(nsocket.getInputStream()));
					String dpaddr = nbuffer.readLine(); int dpport = Integer.parseInt(nbuffer.readLine());
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (dpaddr == null) {
						if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handlers3 != null) {
							Message msg = handlers3.obtainMessage();
							handlers3.sendMessage(msg);
						}
						return;
					}
					Socket dpsocket = null;
					BufferedReader dpbuffer = null;
					PrintWriter dpwriter = null;
					Socket picsocket = null;
					InputStream picinput = null;
					try {
						dpsocket = new Socket(dpaddr, dpport);
						dpsocket.setSoTimeout(30000);
						dpbuffer = new BufferedReader(new InputStreamReader(dpsocket.getInputStream(), "GBK"));
						dpwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dpsocket.getOutputStream(), "GBK")), true);
						String messagein = dpbuffer.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							dpwriter.println(39);
							dpwriter.println(type);
							dpwriter.println(id);
							content = ""; reply = "";
							title = dpbuffer.readLine();
							creater = dpbuffer.readLine();
							good = dpbuffer.readLine();
							bad = dpbuffer.readLine();
							messagein = dpbuffer.readLine();
							if (messagein != null && !messagein.equals("eo*f#$%c91")) content = messagein;
							messagein = dpbuffer.readLine();
							while (messagein != null && !messagein.equals("eo*f#$%c91")) {
								content = content + "\n" + messagein;
								messagein = dpbuffer.readLine();
							}
							messagein = dpbuffer.readLine();
							if (messagein != null && !messagein.equals("eo*f#$%c91")) reply = messagein;
							messagein = dpbuffer.readLine();
							while (messagein != null && !messagein.equals("eo*f#$%c91")) {
								reply = reply + "\n" + messagein;
								messagein = dpbuffer.readLine();
							}
							// the picture comes from a second port on the same server
							picsocket = new Socket(dpaddr, dpport + 5000);
							picsocket.setSoTimeout(30000);
							picinput = picsocket.getInputStream();
							// decodeStream returns null when the stream is not a decodable image.
							// The handler then leaves the picture view unset.
							mbitmap = BitmapFactory.decodeStream(picinput);
							// Closed here as soon as the image is read. The finally closes them
							// again in case an exception skipped this line.
							picinput.close(); picsocket.close();
						}
					} catch (Exception e) { e.printStackTrace(); }
					finally {
						if (picinput != null) { try { picinput.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (picsocket != null) { try { picsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (dpbuffer != null) { try { dpbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (dpwriter != null) dpwriter.close();
						if (dpsocket != null) { try { dpsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handlers3 != null) {
							Message msg = handlers3.obtainMessage();
							handlers3.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handlers3 != null) handlers3.sendMessage(handlers3.obtainMessage());
				}
				finally {
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
				}
			}
		}.start();
	}
	// maps a content type to its view kind: 184 text, 185 question and answer, 186 picture, 187 not shown
	public int TypeToS(int type) {
		// -1 remains for types outside 0 to 19, so a click on such a row opens no view.
		int s = -1;
		switch (type) {
			case 0: s = 184; break;
			case 1: s = 184; break;
			case 2: s = 184; break;
			case 3: s = 184; break;
			case 4: s = 184; break;
			case 5: s = 184; break;
			case 6: s = 185; break;
			case 7: s = 185; break;
			case 8: s = 185; break;
			case 9: s = 186; break;
			case 10: s = 186; break;
			case 11: s = 187; break;
			case 12: s = 184; break;
			case 13: s = 184; break;
			case 14: s = 185; break;
			case 15: s = 184; break;
			case 16: s = 184; break;
			case 17: s = 184; break;
			case 18: s = 186; break;
			case 19: s = 187; break;
		}
		return s;
	}
	/**
	 * Writes the picture to path + name + ".png". The directory step creates only the single
	 * folder Constant.CACHEPATH, whatever path is passed. When mbitmap is null, an empty file is
	 * still created and flushed.
	 */
	private void SaveBitmap(String path, String name) {
		File myCaptureFile = new File(path + name + ".png");
		File dir = new File(Constant.CACHEPATH);
		if (!dir.exists()) dir.mkdir();
		try {
			BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			// PNG is lossless, so the quality value 100 does not change the output.
			if (mbitmap != null) mbitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
			bos.flush(); bos.close();
		} catch (IOException e) { e.printStackTrace(); }
	}
	/**
	 * In a detail view, the back key returns to the list and drops the row if it was just deleted,
	 * as the close button does. In the list it ends the activity. Other keys get the default
	 * handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (replyshown) {
				if (favorchanged == true && selitem > -1) {
					listItem.remove(selitem);
					favorchanged = false;
				}
				ShowList(true);
			}
			else finish();
		} else flag = super.onKeyDown(keyCode, event);
		return flag;
	}
	// sends the locally queued favorite changes to the server, then drops the queue file
	public void UploadFavor() {
		Socket nsocket = null;
		BufferedReader nbuffer = null;
		// SaveFavor appends to the first file. Before sending, that file is renamed to the second,
		// so lines queued during the upload go to a fresh first file and are not lost when the
		// sent file is deleted. If the second file is left from a failed upload, it is sent first
		// and the first file waits for a later call.
		File f = new File("/data/data/Buddy.ZF/v10.ini");
		File f2 = new File("/data/data/Buddy.ZF/v10.initmp");
		// With nothing queued, no connection is made.
		if (!f.exists() && !f2.exists()) return;
		if (!f2.exists()) f.renameTo(f2);
		FileReader fr = null;
		BufferedReader br = null;
		try {
			nsocket = new Socket("directory.example", 51700);
			nsocket.setSoTimeout(30000);
			nbuffer = new BufferedReader(new InputStreamReader(nsocket.getInputStream()));
			String dpaddr = nbuffer.readLine(); int dpport = Integer.parseInt(nbuffer.readLine());
			if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
			if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
			if (dpaddr == null) {
				if (br != null) { try { br.close(); } catch (IOException e) { e.printStackTrace(); }}
				if (fr != null) { try { fr.close(); } catch (IOException e) { e.printStackTrace(); }}
				if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
				if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
				return;
			}
			Socket dpsocket = null;
			BufferedReader dpbuffer = null;
			PrintWriter dpwriter = null;
			// Set only when the whole queue and end marker were written without a writer error.
			// Only then is the sent file deleted, so a failed upload keeps it for the next call.
			boolean uploaded = false;
			try {
				dpsocket = new Socket(dpaddr, dpport);
				dpsocket.setSoTimeout(30000);
				dpbuffer = new BufferedReader(new InputStreamReader(dpsocket.getInputStream(), "GBK"));
				dpwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dpsocket.getOutputStream(), "GBK")), true);
				String messagein = dpbuffer.readLine();
				if (messagein.equals("!@#%^DR422f")) {
					// Request 32 is followed by every queued line exactly as stored, then the
					// end-of-list marker. No reply is read.
					dpwriter.println(32);
					fr = new FileReader(f2);
					br = new BufferedReader(fr);
					String line = br.readLine();
					while (line != null) {
						dpwriter.println(line);
						line = br.readLine();
					}
					dpwriter.println("ia&8g)@1Ki");
					// checkError flushes the writer and reports whether any write failed.
					uploaded = !dpwriter.checkError();
				}
			} catch (Exception e) { e.printStackTrace(); }
			finally {
				if (br != null) { try { br.close(); } catch (IOException e) { e.printStackTrace(); }}
				if (fr != null) { try { fr.close(); } catch (IOException e) { e.printStackTrace(); }}
				if (uploaded) f2.delete();
				if (dpbuffer != null) { try { dpbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
				if (dpwriter != null) dpwriter.close();
				if (dpsocket != null) { try { dpsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
			}
		} catch (Exception e) { e.printStackTrace(); }
		finally {
			if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
			if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
		}
	}
	// appends one change to the local queue file; a leading 1 adds, 0 deletes
	public void SaveFavor(int type, String id, String title, boolean delete) {
		// The credentials are read again on every call and written into every queued line, so each
		// line carries its own user id and password.
		String[] namestr = General.GetName();
		String nuserid = namestr[0];
		String npassword = namestr[1];
		File f = new File("/data/data/Buddy.ZF/v10.ini");
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			if (!f.exists()) f.createNewFile();
			// Append mode keeps earlier queued changes that have not been sent yet.
			fw = new FileWriter(f, true);
			bw = new BufferedWriter(fw);
			String line = "";
			// The title parameter hides the field of the same name. Deleting type 2, id 57, titled
			// x, for user u with password p appends "0|2|57|x|u|p". An add writes a leading 1
			// instead.
			if (delete == false) line = "1|" + Integer.toString(type) + "|" + id + "|" + title + "|" + nuserid + "|" + npassword;
			else line = "0|" + Integer.toString(type) + "|" + id + "|" + title + "|" + nuserid + "|" + npassword;
			bw.write(line);
			bw.newLine();
		} catch(IOException e) { e.printStackTrace(); }
		finally {
			if (bw != null) { try { bw.close(); } catch (IOException e) { e.printStackTrace(); }}
			if (fw != null) { try { fw.close(); } catch (IOException e) { e.printStackTrace(); }}
		}
	}
	/**
	 * Creates a bare dialog without a title bar and with the keyboard hidden. Its content is set
	 * in onPrepareDialog, which runs each time the dialog is shown.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}
	/**
	 * For dialog 1, builds the comment editor each time it is shown. The comment field mirrors the
	 * edit box, so a draft survives a rebuild after a configuration change.
	 */
	protected void onPrepareDialog(int dialogid, final Dialog dialog) {
		switch (dialogid) {
			case 1: {
				dialog.setContentView(R.layout.comment_dialog);
				final EditText edit = (EditText) dialog.findViewById(R.id.edit);
				edit.addTextChangedListener(new TextWatcher() {
					public void afterTextChanged(Editable s) {}  
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {}  
					public void onTextChanged(CharSequence s, int start, int before, int count) { comment = String.valueOf(edit.getText()); }  
				});
				// The text watcher is added before the draft is set, so setting it writes the same
				// value back to comment.
				edit.setText(comment);
				Button submit = (Button) dialog.findViewById(R.id.submit);
				// The comment view is found in the activity's current detail layout, not in the
				// dialog, so the refreshed comments appear on the open entry.
				final TextView replyt = (TextView) findViewById(R.id.reply);
				submit.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// This local hides the comment field, so the text submitted is the box's
						// content at the time of the click.
						final String comment = String.valueOf(edit.getText());
						if (comment.length() == 0) MessageBox("评论不能为空！");
						else {
							AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder.setMessage("确定要发表吗？")
									.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();
											dialog.dismiss();
											final ProgressDialog pdialog = ProgressDialog.show(getInstance(), "", "正在更新评论...", true);
											pdialog.setCancelable(true);
											// handlercomment is created before the upload thread
											// starts, so the thread has a target. The message
											// carries the refreshed comment text under "reply".
											handlercomment = new Handler(Looper.getMainLooper()) {
												public void handleMessage(Message msg) {
													if (pdialog != null && pdialog.isShowing()) {
														pdialog.dismiss();
														// When the upload fails, the bundle carries an empty
														// string and the comment area is cleared.
														replyt.setText(msg.getData().getString("reply"));
													}
												}
											};
											// The type and id come from the bundle that the detail
											// view's comment button filled.
											UploadComment(bundle.getInt("type"), bundle.getString("id"), comment);
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();
										}
									});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				});
				Button cancel = (Button) dialog.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { dialog.dismiss(); }
				});
				// Lets onConfigurationChanged know it should rebuild this dialog.
				commentshowing = true;
				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dismissed) {
						// A plain dismissal ends the session and discards the draft. A dismissal
						// during a rebuild keeps both, and the flag is cleared for the next time.
						if (onconfigchange == false) {
							commentshowing = false;
							comment = "";
						}
						onconfigchange = false;
						// An empty layout drops the dialog's views and the listeners they hold.
						dialog.setContentView(R.layout.blank);
						System.gc();
					}});
				break;
			}
		}
	}
	/**
	 * Shows a one-button alert with the given message.
	 */
	public void MessageBox(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
				.setCancelable(false)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface alertdialog, int id) { alertdialog.dismiss(); }
				});
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Posts a comment on its own thread. Request 1 sends the type, the entry id, the comment text,
	 * an end marker, then the user id and password. The server answers with the updated comments
	 * up to an end marker. Every exit path posts the resulting text to handlercomment when that
	 * handler is set.
	 */
	public void UploadComment(final int type, final String contentid, final String comment) {
		new Thread() {
			public void run() {
				// Credentials are read fresh here rather than taken from the activity's fields.
				String[] namestr = General.GetName();
				String userid = namestr[0];
				String password = namestr[1];
				Socket nsocket = null;
				BufferedReader nbuffer = null;
				// Stays empty unless a full exchange succeeds, so every failure path posts an
				// empty string.
				String reply = "";
				try {
					nsocket = new Socket("directory.example", 51700);
					nsocket.setSoTimeout(30000);
					nbuffer = new BufferedReader(new InputStreamReader(nsocket.getInputStream()));
					String dpaddr = nbuffer.readLine(); int dpport = Integer.parseInt(nbuffer.readLine());
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (dpaddr == null) {
						if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handlercomment != null) {
							Message msg = handlercomment.obtainMessage();
							Bundle b = new Bundle();
							b.putString("reply", reply);
							msg.setData(b);
							handlercomment.sendMessage(msg);
						}
						return;
					}
					Socket dpsocket = null;
					BufferedReader dpbuffer = null;
					PrintWriter dpwriter = null;
					try {
						dpsocket = new Socket(dpaddr, dpport);
						dpsocket.setSoTimeout(30000);
						dpbuffer = new BufferedReader(new InputStreamReader(dpsocket.getInputStream(), "GBK"));
						dpwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(dpsocket.getOutputStream(), "GBK")), true);
						String messagein = dpbuffer.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							dpwriter.println(Integer.toString(1));
							dpwriter.println(type);
							dpwriter.println(contentid);
							dpwriter.println(comment);
							dpwriter.println("eo*f#$%c91");
							dpwriter.println(userid);
							dpwriter.println(password);
							messagein = dpbuffer.readLine();
							// The first line is taken as is and later lines are joined with "\n",
							// so the list never starts with a blank line.
							if (messagein != null && !messagein.equals("eo*f#$%c91")) reply = messagein;
							messagein = dpbuffer.readLine();
							while (messagein != null && !messagein.equals("eo*f#$%c91")) {
								reply = reply + "\n" + messagein;
								messagein = dpbuffer.readLine();
							}
							// The heading is added only after a successful exchange, which lets
							// the handler replace the whole comment view text.
							reply = "用户评论：\n" + reply;
						}
					} catch (Exception e) { e.printStackTrace(); }
					finally {
						if (dpbuffer != null) { try { dpbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (dpwriter != null) dpwriter.close();
						if (dpsocket != null) { try { dpsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
						if (handlercomment != null) {
							Message msg = handlercomment.obtainMessage();
							Bundle b = new Bundle();
							b.putString("reply", reply);
							msg.setData(b);
							handlercomment.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					if (handlercomment != null) {
						Message msg = handlercomment.obtainMessage();
						Bundle b = new Bundle();
						b.putString("reply", reply);
						msg.setData(b);
						handlercomment.sendMessage(msg);
					}
				}
				finally {
					if (nbuffer != null) { try { nbuffer.close(); } catch (IOException e) { e.printStackTrace(); }}
					if (nsocket != null) { try { nsocket.close(); } catch (IOException e) { e.printStackTrace(); }}
				}
			}
		}.start();
	}
}
