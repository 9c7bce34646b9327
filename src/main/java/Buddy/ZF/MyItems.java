/*
 * Shows the user's items, lets the user use, discard, give, sell or withdraw them, and browses a
 * shop and a free market to buy more, all inside one activity that swaps layouts with
 * setContentView instead of starting new screens. Each Show* method records a view tag in viewhis
 * at the current level (15 item summary, 4 item detail, 16 market summary, 12 shop, 13 market
 * offers), and handlers and the back key use that tag to decide which list is on screen. Every
 * server call runs on a new thread. The thread first reads a host line and a port line from a
 * directory socket, then talks a line-per-field GBK protocol to that host. It fills the shared
 * Bundle arrays or fields such as curlove, then posts a Message to a main-looper Handler field, so
 * the screen or dialog must assign that Handler before the fetch starts. The Add*List methods then
 * copy the Bundles into HashMap rows for SpecialAdapter, and paging appends a placeholder row and
 * fetches onward from the last key seen.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import android.widget.ImageView;
import android.widget.Toast;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import android.graphics.drawable.Drawable;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.EditText;

/**
 * Worker threads write curlove, resultnote, shopnote and the four Bundle arrays, and the
 * main-looper handlers read them after the message arrives. No lock guards them, so their order of
 * use rests only on the post that follows each write.
 */
public class MyItems extends Activity {

	/**
	 * Index into viewhis and scrollhis, from 0 to 2. ShowResultBrief sets 0. ShowResult,
	 * ShowMarketBrief and ShowShop with type 12 set 1, and ShowShop with type 13 sets 2.
	 * BackToLastView reads the tag one level below the current one.
	 */
	int level;
	/**
	 * Set to this activity in onCreate so that nested listeners, which cannot use a bare this,
	 * have a Context for dialogs, toasts and intents.
	 */
	MyItems instance;
	/**
	 * Filled from General.GetName in onCreate. Index 0 becomes the user id and index 1 the
	 * password, and every request writes both right after its command code.
	 */
	String userid;
	String password;

	/**
	 * Rows of the item summary list, one per item kind and keyed by "result", with "number"
	 * holding a prefixed count. UpdateResultBriefNbr and UpdateResultBriefOnsale edit these rows
	 * in place from the other views.
	 */
	ArrayList<HashMap<String, Object>> li_resultb;
	/**
	 * Rows of the detail list for the selected kind, one per owned item and keyed by "resultid"; a
	 * row is removed at selitem after a successful use, discard, give or sale to the system.
	 */
	ArrayList<HashMap<String, Object>> li_result;
	/**
	 * Rows of the market summary, one per item kind with count and price range; UpdateMarketBrief
	 * recomputes a row from li_goods after a market purchase.
	 */
	ArrayList<HashMap<String, Object>> li_goodsb;
	/**
	 * Rows of shop or market offers keyed by "goodsid", with "price" stored behind a label prefix
	 * that the click handler and UpdateMarketBrief strip before parsing.
	 */
	ArrayList<HashMap<String, Object>> li_goods;
	/**
	 * Coin balance as last reported by the server. Nearly every reply carries it, a failed parse
	 * keeps the previous value, and purchase checks compare prices against it before any request
	 * is sent.
	 */
	int curlove;
	/**
	 * How many units a give request sends. The single-give menu entry sets it to 1, and dialog 16
	 * sets it to the entered count before chaining to dialog 12.
	 */
	int givenbr;
	/**
	 * Note text from the item-list, use and related replies, shown in the note view under the item
	 * lists.
	 */
	String resultnote;
	/**
	 * Both flags are copied from the first two reply lines of the list requests and mirrored into
	 * General's set and remove flag calls.
	 */
	boolean newcomment;
	boolean newfriendwish;
	/**
	 * Paging cursor sent as the start point of the next summary page. ShowResultBrief,
	 * ShowMarketBrief, AddResultBList and AddMarketBList all write this one field, so switching
	 * between the item summary and market summary recomputes it from the visible list.
	 */
	String lastresult; // result
	/**
	 * Paging cursor for the detail list, taken from the resultid of the last appended row.
	 */
	String lastresultid;
	/**
	 * Paging cursor for shop and market offers, taken from the goodsid of the last appended row.
	 */
	String lastgoodsid;
	/**
	 * Item kind of the pressed row. It is the kind filter for the detail fetch and the key that
	 * UpdateResultBriefNbr and UpdateMarketBrief search for.
	 */
	String selresult; // 当前选定result
	String selresultid; // 当前选定result
	String selgoodsid; // 当前选定goods
	/**
	 * Unit price of the chosen shop offer, multiplied by the entered quantity in dialog 15 for the
	 * balance check.
	 */
	int selprice;
	/**
	 * Set when UpdateResultBriefNbr finds no summary row for the kind. BackToLastView then reloads
	 * the summary from the server instead of reusing the in-memory rows.
	 */
	boolean itemchanged;
	String shopnote;
	String selresultname;
	/**
	 * True when the selected item's "needtarget" field is "1". Use actions then open the user
	 * search dialog 11 instead of calling UseResult with an empty target.
	 */
	boolean needtarget;
	/**
	 * Position of the row last pressed in the visible list, or -1 after a click that hits a
	 * placeholder row. Handlers remove or replace li_result and li_goods rows at this index.
	 */
	int selitem;

	/**
	 * One view tag per level, so a lower level's tag survives while a deeper screen is shown.
	 * viewhis[0] is only ever written by ShowResultBrief, so it always holds 15.
	 */
	int[] viewhis;
	/**
	 * First visible position plus one, saved per level whenever a list stops scrolling. A Show*
	 * call with update true passes it back to setSelection.
	 */
	int[] scrollhis;

	/**
	 * Each handler is replaced every time its screen or dialog is rebuilt, so a worker posts to
	 * whichever handler is current when it finishes, not the one that existed when it started.
	 */
	private Handler hgetresultb;
	private Handler hgetresult;

	private Handler hgetmarketb;
	private Handler hgetshop;

	/**
	 * Sixty reusable Bundles per fetch type, written by worker threads. Slot 0 also carries an int
	 * "length" beside its string fields, giving how many slots the last fetch filled. Requests ask
	 * for 60 records, and nbr must not exceed 60 or the loops index past the array.
	 */
	private Bundle[] resultlistb;
	private Bundle[] resultlist;
	private Bundle[] marketblist;
	private Bundle[] shoplist;

	/**
	 * Result handlers for the one-shot actions. The confirming code assigns each handler just
	 * before it starts the matching thread, and the thread posts a Bundle with the reply fields.
	 */
	private Handler huse;
	private Handler hdelresult;
	private Handler hsellsys;
	private Handler htuser;
	private Handler hgiveresult;
	private Handler hsellresult;
	private Handler hbuygoods; // 用于购买商品

	@Override
	protected void onDestroy() {
		// After teardown, swaps in the blank layout and asks the VM to collect. Every dialog does
		// the same on dismiss.
		super.onDestroy();

		setContentView(R.layout.blank);
		System.gc();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must be set before ShowResultBrief, because the progress dialog and listeners built
		// there use instance as their Context.
		instance = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String[] nid = General.GetName();
		userid = nid[0];
		password = nid[1];

		// Starts at the summary level with empty cursors and selection, so string compares in the
		// handlers never meet null.
		level = 0;
		lastgoodsid = "";
		shopnote = "";
		lastresultid = "";
		resultnote = "";

		selresultname = "";
		selresultid = "";
		selresult = "";
		lastresult = "";
		itemchanged = false;

		needtarget = false;

		// Three slots because level never goes above 2.
		viewhis = new int[3];
		scrollhis = new int[3];

		// Bundles are created once and overwritten by every later fetch; a page never clears old
		// keys, but each record writes all of its keys again.
		resultlist = new Bundle[60];
		resultlistb = new Bundle[60];
		for (int i = 0; i < 60; i++) {
			resultlist[i] = new Bundle();
			resultlistb[i] = new Bundle();
		}
		shoplist = new Bundle[60];
		marketblist = new Bundle[60];
		for (int i = 0; i < 60; i++) {
			shoplist[i] = new Bundle();
			marketblist[i] = new Bundle();
		}

		// The screen is built first so hgetresultb and the progress dialog exist before the fetch
		// thread can post.
		ShowResultBrief(false);
		// Clears the count so that, if this first fetch fails before writing its own count, the
		// handler appends nothing.
		resultlistb[0].putInt("length", 0);
		// The fixed literal is the start cursor for every first-page request in this class.
		GetWishResultBrief("d*&f%0a+!uhhl^.t", 60);
		// Runs after the list request has started, so the warning dialog appears over the loading
		// screen.
		CheckSDCard();

	}

	/**
	 * Compares the external storage state with MEDIA_MOUNTED and, if it differs, shows a
	 * non-cancelable warning whose only button closes it.
	 */
	public void CheckSDCard() {
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);

			builder
					.setMessage(
							"        请注意！你的手机中没有SD卡，使用该功能时部分界面显示会有异常，并且会产生额外的流量，建议你插上SD卡后再使用该功能！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	/**
	 * With update false, the method starts an empty row list and expects the caller to start
	 * GetWishResultBrief. With update true, it rebinds the existing rows, closes the progress
	 * dialog at once and restores the saved scroll position, because no fetch follows.
	 */
	public void ShowResultBrief(boolean update) {
		setContentView(R.layout.myitems_resultlist);
		level = 0;
		// Tag 15 tells hgetresultb, AddResultBList and BackToLastView that the summary list is on
		// screen.
		viewhis[level] = 15;
		SetResourcefromUrl("wish_resulthead", R.id.listhead, null, true);

		final ListView list_resultb = (ListView) findViewById(R.id.resultlist);

		// Keeping the old list on update is what lets BackToLastView restore the summary without a
		// new request.
		if (!update) {
			li_resultb = new ArrayList<HashMap<String, Object>>();
		}

		// The "number" text goes into the R.id.from view, and the "onsale" marker into
		// R.id.onsale.
		SpecialAdapter lia_resultb = new SpecialAdapter(this, li_resultb,
				R.layout.wishes_listitem_resultb, new String[] { "name",
						"number", "func", "onsale" }, new int[] { R.id.name,
						R.id.from, R.id.func, R.id.onsale });

		if (li_resultb != null) {
			list_resultb.setAdapter(lia_resultb);
			lia_resultb.notifyDataSetChanged();

			// Rebuilds the paging cursor from the rows. If the last row is the loading
			// placeholder, it has no "result" and yields "", so the row before it is used. For
			// example, rows A, B and a placeholder give the cursor of B.
			int count = li_resultb.size();
			if (count > 0) {
				lastresult = (String) li_resultb.get(count - 1).get("result");
				if (lastresult == null)
					lastresult = "";

				if (count > 1 && lastresult.equals("")) {
					lastresult = (String) li_resultb.get(count - 2)
							.get("result");
					if (lastresult == null)
						lastresult = "";
				}

			}
			// When scrolling stops, the first visible position is saved. If the last row is also
			// visible, a placeholder row is appended and the next 60 kinds after lastresult are
			// requested; AddGettingNote_ResultB skips a second placeholder.
			list_resultb.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						scrollhis[level] = list_resultb
								.getFirstVisiblePosition() + 1;
					}
					// getLastVisiblePosition is zero-based, so adding 1 and comparing with
					// getCount means the final row is on screen.
					if (list_resultb.getLastVisiblePosition() + 1 == list_resultb
							.getCount()
							&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
						AddGettingNote_ResultB();

						GetWishResultBrief(lastresult, 60);
					}

				}
			});
			// Records the pressed row for the context menu. Returning false lets the context menu
			// open. On the placeholder row, which has no "result", it returns true and consumes
			// the press, so no menu is built.
			list_resultb
					.setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							boolean rt = true;
							selitem = -1;
							HashMap<String, Object> map = li_resultb
									.get(position);
							selresult = (String) map.get("result");
							// A placeholder row has no "result" key, so nothing is selected and
							// selresult is left empty.
							if (selresult == null) {
								selresult = "";
								return rt;
							}
							selresultid = "";
							selresultname = (String) map.get("name");
							if (selresultname == null)
								selresultname = "";

							// A missing flag counts as "0", so only an explicit "1" routes use
							// actions through the target search dialog.
							String sneedtarget = (String) map.get("needtarget");
							if (sneedtarget == null)
								sneedtarget = "0";
							if (sneedtarget.equals("1"))
								needtarget = true;
							else
								needtarget = false;

							// selitem is set last, only after the row proved to be a real item.
							selitem = position;

							// false means the press was not consumed, which is what opens the
							// context menu.
							rt = false;
							return rt;
						}
					});

			// A short click opens the detail list for the kind. selresultid is cleared because a
			// summary row has no single item id.
			list_resultb.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selitem = -1;
					HashMap<String, Object> map = li_resultb.get(position);
					selresult = (String) map.get("result");
					if (selresult == null) {
						selresult = "";
						return;
					}
					selresultid = "";
					// The detail screen is built first so hgetresult is replaced before
					// GetWishResult can post to it.
					ShowResult(false); // 先有界面
					// Clears the old count so a failed first fetch appends nothing.
					resultlist[0].putInt("length", 0);
					// Asks for the first 60 items of the selected kind, using the same start
					// literal as the other first-page requests.
					GetWishResult("d*&f%0a+!uhhl^.t", 60, selresult);
				}
			});

			// Both summary entries use item id 1. onContextItemSelected dispatches on the title
			// text, so the ids are never read. Entries appear only when the long click stored a
			// non-empty selresult.
			list_resultb
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View view, ContextMenuInfo menuInfo) {
							String onsale = (String) li_resultb.get(selitem)
									.get("onsale");
							if (!selresult.equals("")) {
								menu.add(0, 1, 0, "使用这个道具");

								menu.add(0, 1, 0, "送给别人（批量）");
							}

						}
					});

			// Starts MysteryPills with request code 0, so onActivityResult can reload the summary
			// or shop when it reports a change.
			Button busepills = (Button) findViewById(R.id.usepills);
			busepills.setOnClickListener(new OnClickListener() { // usepills
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(instance, MysteryPills.class);
							intent.putExtra("func", "4");
							intent.putExtra("from", "myresult");
							startActivityForResult(intent, 0);
						}
					});

			// Leaves this screen for Wishes and finishes the activity, so the back stack does not
			// keep it.
			Button bgowish = (Button) findViewById(R.id.gowish);
			bgowish.setOnClickListener(new OnClickListener() { // 返回祝福
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();

					intent.setClass(instance, Wishes.class);

					startActivity(intent);
					finish();
				}
			});

			// Builds the shop view first, then asks for the first 60 shop offers with no kind
			// filter.
			Button bgoshop = (Button) findViewById(R.id.goshop);
			bgoshop.setOnClickListener(new OnClickListener() { // 去商店
						@Override
						public void onClick(View v) {

							ShowShop(false, 12);

							GetShopList("shop", "d*&f%0a+!uhhl^.t", 60, "");
						}
					});

			// The progress dialog does two jobs. It blocks input while loading, and its isShowing
			// state tells the handler whether the user gave up. Back dismisses it, and returning
			// false lets the key event continue.
			final ProgressDialog pdialog = ProgressDialog.show(instance, "",
					"正在获取...", true);
			pdialog.setCancelable(true);
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pdialog.dismiss();
					}
					return false;
				}

			});

			// On update no fetch follows, so the dialog is closed at once and any late message for
			// this screen is appended only if a placeholder was removed.
			if (update) {
				pdialog.dismiss();
			}

			// Runs on the main looper. The worker posts an empty message when it ends, whether or
			// not the fetch succeeded, and the Bundle array is read here, not on the worker.
			hgetresultb = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					boolean removed = false;
					boolean needtoshow = false;

					// Only removes a placeholder while tag 15 is still current, so a late reply
					// does not touch a list the user has since left.
					if (viewhis[level] == 15) {
						removed = RemoveGettingNote_ResultB();
					}

					// Rows are appended only if the first-page dialog is still up or a paging
					// placeholder was removed. If back cancelled the first load, there is neither,
					// and that page is dropped. A later scroll-triggered page still appends,
					// because its placeholder is found.
					if (pdialog != null
							&& (pdialog.isShowing() || removed == true)) {
						needtoshow = true;
					}

					if (needtoshow == true)
						AddResultBList();

					if (pdialog.isShowing()) {
						pdialog.dismiss();
					}
				}
			};

			// Restores the position saved by the scroll listener, which stored first visible plus
			// one.
			if (update == true) {

				list_resultb.setSelection(scrollhis[level]);
			}

			// Shows the balance and note held in memory; a fresh fetch updates them again in
			// AddResultBList.
			TextView tcurlove = (TextView) findViewById(R.id.curlove);
			tcurlove.setText("祝福币："
					+ java.lang.Integer.toString(this.curlove) + "个");
			TextView tnote = (TextView) findViewById(R.id.note);
			tnote.setText(resultnote);
		}
	}

	/**
	 * Builds the detail list for selresult at level 1 with tag 4, then wires paging by resultid,
	 * use on click, the context menu for each item, and hgetresult. The rows of li_result are what
	 * the use, discard, give and sell handlers remove or rewrite at selitem.
	 */
	public void ShowResult(boolean update) {
		setContentView(R.layout.myitems_resultlist);
		// Tag 4 marks the detail list for hgetresult, AddResultList and the action handlers that
		// remove rows only when this list is visible.
		level = 1;
		viewhis[level] = 4;
		SetResourcefromUrl("wish_resulthead", R.id.listhead, null, true);

		final ListView list_result = (ListView) findViewById(R.id.resultlist);
		SpecialAdapter lia_result = null;
		if (!update) {
			li_result = new ArrayList<HashMap<String, Object>>();

			lia_result = new SpecialAdapter(this, li_result,
					R.layout.wishes_listitem_result, new String[] { "name",
							"from", "func", "htime", "onsale" }, new int[] {
							R.id.name, R.id.from, R.id.func, R.id.htime,
							R.id.onsale });
		} else {
			int ccc = this.viewhis[level];
		}

		if (li_result != null) {
			list_result.setAdapter(lia_result);
			lia_result.notifyDataSetChanged();

			// The paging cursor is the resultid of the last row; a placeholder row has an empty
			// resultid.
			int count = li_result.size();
			if (count > 0) {
				lastresultid = (String) li_result.get(count - 1).get("resultid");
				if (lastresultid == null)
					lastresultid = "";
			}
			// Paging here asks for the next 60 items of the same kind after lastresultid.
			list_result.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						scrollhis[level] = list_result.getFirstVisiblePosition()
								+ 1;
					}
					if (list_result.getLastVisiblePosition() + 1 == list_result
							.getCount()
							&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {

						// Shows a toast and appends one placeholder row, which
						// RemoveGettingNote_Result strips when the page arrives.
						AddGettingNote_Result(); // 加个划过的底
						GetWishResult(lastresultid, 60, selresult); // 获取结构体下面的结果
					}

				}
			});

			// Like the summary long click, but it keys on "resultid" and so enables the per-item
			// actions of the context menu.
			list_result
					.setOnItemLongClickListener(new OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(AdapterView<?> parent,
								View view, int position, long id) {
							boolean rt = true;
							selitem = -1;
							HashMap<String, Object> map = li_result
									.get(position);
							selresultid = (String) map.get("resultid");
							if (selresultid == null) {
								selresultid = "";
								return rt;
							}
							selresultname = (String) map.get("name");
							if (selresultname == null)
								selresultname = "";

							String sneedtarget = (String) map.get("needtarget");
							if (sneedtarget == null)
								sneedtarget = "0";
							if (sneedtarget.equals("1"))
								needtarget = true;
							else
								needtarget = false;

							selitem = position;

							rt = false;
							return rt;
						}
					});

			// Selects the row and, unless the item is listed on the market, asks for confirmation
			// and then uses it.
			list_result.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					selitem = -1;
					HashMap<String, Object> map = li_result.get(position);
					selresultid = (String) map.get("resultid");
					if (selresultid == null) {
						selresultid = "";
						return;
					}
					selresultname = (String) map.get("name");
					if (selresultname == null)
						selresultname = "";

					String sneedtarget = (String) map.get("needtarget");
					if (sneedtarget == null)
						sneedtarget = "0";
					if (sneedtarget.equals("1"))
						needtarget = true;
					else
						needtarget = false;

					selitem = position;

					// The on-sale text is built by AddResultList or the sell handlers. Any value
					// containing the on-sale marker blocks a direct use by click.
					String onsale = (String) map.get("onsale");
					if (onsale == null)
						onsale = "";
					if (onsale.contains("出售中"))
						return;

					// The confirm text embeds selresultname; cancel only closes the dialog and
					// leaves the selection as it is.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							instance);
					builder.setMessage("确定要使用“" + selresultname + "”吗？")
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface alertdialog,
												int id) {
											alertdialog.dismiss();

											// Items that need a target open dialog 11 to pick a
											// user. The others go straight to UseResult with an
											// empty target.
											if (needtarget == false) {
												final ProgressDialog pdialog = ProgressDialog
														.show(instance, "",
																"请稍候...", true);
												pdialog.setCancelable(true);
												pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
													@Override
													public boolean onKey(
															DialogInterface dialog,
															int keyCode,
															KeyEvent event) {
														if (keyCode == KeyEvent.KEYCODE_BACK) {
															pdialog.dismiss();
														}
														return false;
													}

												});

												// huse is replaced here so that this confirmation's
												// progress dialog is the one checked. The reply's
												// Bundle carries "message" and "del".
												huse = new Handler(
														Looper.getMainLooper()) {
													@Override
													public void handleMessage(
															Message msg) {
														// If the user backed out of the progress dialog, the
														// reply is ignored entirely, including the server
														// message.
														if (pdialog != null
																&& pdialog
																		.isShowing()) {
															pdialog.dismiss();
														} else {
															return;
														}

														String message = "";
														// A missing "del" counts as "1", so the used item's
														// row is removed by default.
														String del = "1";
														Bundle bundle = msg
																.getData();
														if (bundle != null) {
															message = bundle
																	.getString("message");
															del = bundle
																	.getString("del");
														}
														if (message == null)
															message = "";
														if (del == null)
															del = "1";

														// "1" means the item is gone: its row is removed and
														// the summary count for the kind drops by one. Any
														// other value keeps the row and shows only the
														// message.
														if (del.equals("1")) {
															ListView list_result = (ListView) findViewById(R.id.resultlist);
															SpecialAdapter lia_result = (SpecialAdapter) list_result
																	.getAdapter();

															// Removes at selitem only while the detail list is
															// on screen, because selitem is a position in that
															// list.
															if (viewhis[level] == 4) {
																li_result
																		.remove(selitem);
															}

															// UpdateResultBriefNbr edits li_resultb in memory;
															// if no row matches, it sets itemchanged so the
															// summary reloads on back.
															UpdateResultBriefNbr(
																	selresult,
																	-1);

															lia_result
																	.notifyDataSetChanged();

															TextView tcurlove = (TextView) findViewById(R.id.curlove);
															tcurlove.setText("祝福币："
																	+ java.lang.Integer
																			.toString(curlove)
																	+ "个");
															TextView tnote = (TextView) findViewById(R.id.note);
															tnote
																	.setText(resultnote);
														}

														// The server message is always shown in a dialog,
														// even when the item was not removed.
														Dialog rdialog = new AlertDialog.Builder(
																instance)
																.setMessage(
																		message)
																.setPositiveButton(
																		"确定",
																		new DialogInterface.OnClickListener() {
																			@Override
																			public void onClick(
																					DialogInterface dialog,
																					int whichButton) {
																				dialog
																						.cancel();
																			}
																		})
																.create();
														rdialog.show();
													}
												};

												// An empty target tells UseResult to send an empty
												// target line; selresultid is never empty here
												// because a row without one returned earlier.
												UseResult(selresultid,
														selresult, "");
											} else {
												// Dialog 11 rebuilds its search UI in
												// onPrepareDialog and calls UseResult with the
												// chosen user.
												showDialog(11);
											}
										}
									})
							.setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface alertdialog,
												int id) {
											alertdialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();

				}
			});

			// Offers the five item actions for items not on sale, and only the withdraw action for
			// listed ones. onContextItemSelected matches the titles exactly, so a title change
			// here must be made there too.
			list_result
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View view, ContextMenuInfo menuInfo) {
							String onsale = (String) li_result.get(selitem)
									.get("onsale");
							if (onsale == null)
								onsale = "";

							if (!selresultid.equals("")) {
								// The same marker test as the click handler, so a listed item
								// cannot be used, discarded, given or sold again until it is
								// withdrawn.
								if (!onsale.contains("出售中")) {
									menu.add(0, 1, 0, "使用这个道具");
									menu.add(0, 2, 0, "扔掉这个道具");
									menu.add(0, 3, 0, "送给别人");
									menu.add(0, 4, 0, "在自由市场出售");
									menu.add(0, 5, 0, "出售给系统");
								} else {
									menu.add(0, 1, 0, "不出售");
								}
							}

						}
					});

			Button busepills = (Button) findViewById(R.id.usepills);
			busepills.setOnClickListener(new OnClickListener() { // usepills
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(instance, MysteryPills.class);
							intent.putExtra("func", "4");
							intent.putExtra("from", "myresult");
							startActivityForResult(intent, 0);
						}
					});

			Button bgowish = (Button) findViewById(R.id.gowish);
			bgowish.setOnClickListener(new OnClickListener() { // 返回祝福
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();

					intent.setClass(instance, Wishes.class);

					startActivity(intent);
					finish();
				}
			});

			Button bgoshop = (Button) findViewById(R.id.goshop);
			bgoshop.setOnClickListener(new OnClickListener() { // 去商店
						@Override
						public void onClick(View v) {
							ShowShop(false, 12);

							GetShopList("shop", "d*&f%0a+!uhhl^.t", 60, "");
						}
					});

			final ProgressDialog pdialog = ProgressDialog.show(instance, "",
					"正在获取...", true);
			pdialog.setCancelable(true);
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pdialog.dismiss();
					}
					return false;
				}

			});

			if (update) {
				pdialog.dismiss();
			}

			hgetresult = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					boolean removed = false;
					boolean needtoshow = false;

					if (viewhis[level] == 4) {
						removed = RemoveGettingNote_Result();
					}

					if (pdialog != null
							&& (pdialog.isShowing() || removed == true)) {
						needtoshow = true;
					}

					if (needtoshow == true)
						AddResultList();

					if (pdialog.isShowing()) {
						pdialog.dismiss();
					}
				}
			};

		}
	}
	
	/**
	 * Shows the market summary at level 1 with tag 16, one row per kind with count and price
	 * range. It shares the shop layout with ShowShop and differs in the adapter, the paging call
	 * and which tab buttons are enabled.
	 */
	public void ShowMarketBrief(boolean update)
	{
		setContentView(R.layout.wishes_shop);
		SetResourcefromUrl("wish_shophead", R.id.listhead, null, true);
		// Tag 16 is what BackToLastView looks for at the level below to return here from the
		// market offers of one kind.
		level = 1;
		viewhis[level] = 16;		
		ListView list_goodsb = (ListView) findViewById(R.id.goodslist);
		if (!update)
			li_goodsb = new ArrayList<HashMap<String, Object>>();
		if (li_goodsb != null)
		{
			SpecialAdapter lia_goodsb = new SpecialAdapter(instance, li_goodsb, R.layout.wishes_listitem_goodsb,
					new String[]{"name","number","minprice","maxprice", "func"}, 
					new int[]{R.id.name, R.id.number, R.id.minprice, R.id.maxprice, R.id.func});
			list_goodsb.setAdapter(lia_goodsb);
			lia_goodsb.notifyDataSetChanged();
			// Recomputes lastresult from the rows, skipping a trailing placeholder the same way
			// ShowResultBrief does.
			int l = li_goodsb.size();
			if (l > 0)
			{
				lastresult = (String) li_goodsb.get(l - 1).get("result");
				if (lastresult == null)
					lastresult = "";
				if (l > 1 && lastresult.equals(""))
				{
					lastresult = (String) li_goodsb.get(l - 2).get("result");
					if (lastresult == null)
						lastresult = "";
				}
			}
			// Paging is the same as the summary list, but it calls GetMarketBriefList and uses the
			// goods placeholder, which is keyed on "name".
			list_goodsb.setOnScrollListener(new AbsListView.OnScrollListener(){
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE)
						scrollhis[level] = list_goodsb.getFirstVisiblePosition() + 1;
					// load more when the list is scrolled to its end
					if (list_goodsb.getLastVisiblePosition() + 1 == list_goodsb.getCount() && scrollState == SCROLL_STATE_IDLE)
					{
						AddGettingNote_GoodsB();
						GetMarketBriefList(lastresult, 60);
					}
				}});
			// Opens the market offers for the clicked kind at level 2. The placeholder row has a
			// null "result" and is ignored.
			list_goodsb.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					selitem = -1;
					HashMap<String, Object> map = li_goodsb.get(position);
					selresult = (String) map.get("result");
					if (selresult != null)
					{
						ShowShop(false, 13);
						GetShopList("market", "d*&f%0a+!uhhl^.t", 60, selresult);
					}
				}});
			// Passes func "9" and from "shop", unlike the item screens, which pass "4" and
			// "myresult".
			Button busepills = (Button) findViewById(R.id.usepills);
			busepills.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "9");
					intent.putExtra("from", "shop");
					startActivityForResult(intent, 0);
				}
			});
			// The three tab buttons rebuild their target screen and then start its first-page
			// fetch. Refresh here reloads the market summary.
			Button bshop = (Button) findViewById(R.id.shop);
			bshop.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowShop(false, 12);
					GetShopList("shop", "d*&f%0a+!uhhl^.t", 60, "");
				}
			});
			Button bmarket = (Button) findViewById(R.id.market);
			bmarket.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowMarketBrief(false);
					GetMarketBriefList("d*&f%0a+!uhhl^.t", 60);
				}
			});
			Button brefresh = (Button) findViewById(R.id.refresh);
			brefresh.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowMarketBrief(false);
					GetMarketBriefList("d*&f%0a+!uhhl^.t", 60);
				}
			});			
			// Disables the market tab, which is the current screen, and sets the header image for
			// the market.
			final ImageView ititle = (ImageView) findViewById(R.id.listhead1);
			bshop.setEnabled(true);
			bmarket.setEnabled(false);
			brefresh.setEnabled(true);
			ititle.setImageResource(R.drawable.wish_shophead_zysc);
			// Same dismissal and drop rules as the item lists, but tied to hgetmarketb.
			final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			pdialog.setCancelable(true);  
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
		      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
			     if (keyCode == KeyEvent.KEYCODE_BACK) {
			    	pdialog.dismiss(); 
			     }
			     return false;   
		      } 	
	        });	
			if (update)
				pdialog.dismiss();
			// AddMarketBList also sets the balance and shop note, so those labels are refreshed
			// only when a page is appended.
			hgetmarketb = new Handler(Looper.getMainLooper()){
				public void handleMessage(Message msg) { 
					boolean removed = false;
					boolean needtoshow = false;
					// Tag 16 must still be current, or the placeholder is left alone.
					if (viewhis[level] == 16)
					    removed = RemoveGettingNote_GoodsB();
					if (pdialog != null && (pdialog.isShowing() || removed))
						needtoshow = true;    
						if (needtoshow)
							AddMarketBList();
					if (pdialog.isShowing())
						pdialog.dismiss();					
				}};
			// On update, no fetch runs, so the scroll position, balance and shop note are restored
			// here from memory.
			if (update)
			{
				list_goodsb.setSelection(scrollhis[level]);
				TextView tcurlove = (TextView) findViewById(R.id.curlove);
				tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");
				TextView tnote = (TextView) findViewById(R.id.note);
				tnote.setText(shopnote);
			}
		}
	}
		
	/**
	 * Shows the offer list. Type 12 is the shop at level 1, and type 13 is the market offers for
	 * selresult at level 2. Any other type keeps the current level and still writes the type as
	 * its tag. The type also picks the paging request, the click behaviour and which tab buttons
	 * are enabled.
	 */
	public void ShowShop(boolean update, int type)
	{
		setContentView(R.layout.wishes_shop);
		SetResourcefromUrl("wish_shophead", R.id.listhead, null, true);
		if (type == 12)
			level = 1;
		else if (type == 13)
			level = 2;
		viewhis[level] = type;
		ListView list_goods = (ListView) findViewById(R.id.goodslist);
		SpecialAdapter lia_goods = null;
		if (!update)
		{
			li_goods = new ArrayList<HashMap<String, Object>>();
		}
		if (li_goods != null)
		{
			lia_goods = new SpecialAdapter(instance, li_goods, R.layout.wishes_listitem_goods,
					new String[]{"name","price","seller", "func"}, 
					new int[]{R.id.name, R.id.price, R.id.seller, R.id.func});
			list_goods.setAdapter(lia_goods);
			lia_goods.notifyDataSetChanged();
			// The paging cursor is the goodsid of the last row; the placeholder has none and
			// yields "".
			int l = li_goods.size();
			if (l > 0)
			{
				lastgoodsid = (String) li_goods.get(l - 1).get("goodsid");
				if (lastgoodsid == null)
					lastgoodsid = "";
			}
			// Shop pages send type "shop" with no kind, and market pages send "market" with
			// selresult, both continuing from lastgoodsid.
			list_goods.setOnScrollListener(new AbsListView.OnScrollListener(){
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == SCROLL_STATE_IDLE)
							scrollhis[level] = list_goods.getFirstVisiblePosition() + 1;
						// load more when the list is scrolled to its end
						if (list_goods.getLastVisiblePosition() + 1 == list_goods.getCount() && scrollState == SCROLL_STATE_IDLE)
						{
							AddGettingNote_Goods();
							if (type == 12)
								GetShopList("shop", lastgoodsid, 60, "");
							else if (type == 13)
								GetShopList("market", lastgoodsid, 60, selresult);
						}
					}});
			// Parses the offer price after stripping its label. A failed parse leaves 999999, so a
			// market purchase of that row is refused unless the balance reaches it. The
			// placeholder row has no goodsid and is ignored.
			list_goods.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					selitem = -1;
					HashMap<String, Object> map = li_goods.get(position);
					String goodsid = (String) map.get("goodsid");
					if (goodsid != null)
					{
						selresult = (String) map.get("result");
						if (selresult == null)
							selresult = "";
						String name = (String) map.get("name");
						if (name == null)
							name = "";
						String sprice = (String) map.get("price");
						if (sprice != null)
						{
							sprice = sprice.replace("售价：", "");
							selitem = position;
							int price = 999999;
							try
							{
								price = Integer.parseInt(sprice);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// Shop purchases store the choice and open dialog 15 to pick a
							// quantity. The balance check happens there.
							if (type == 12)
							{
								selresultname = name;
								selgoodsid = goodsid;
								selprice = price;	
								showDialog(15);
							}
							else if (type == 13)
							{
								// Market offers are single units: a price above the balance only
								// shows a toast, with no request. For example, price 120 with
								// balance 80 is refused.
								if (price > curlove)
									Toast.makeText(instance, "购买这个道具需要" + sprice + "个祝福币，但你只有" + Integer.toString(curlove) + "个", Toast.LENGTH_SHORT).show();
								else
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(instance);
									builder.setMessage("你确定要花费" + sprice + "个祝福币购买道具“" + name + "”吗？")
									       .setCancelable(false)
									       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
									    	   public void onClick(DialogInterface alertdialog, int id) {
									    		   alertdialog.dismiss();
									    		   final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在交易...", true);
									    		   pdialog.setCancelable(true);  
									    		   pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
									    		       public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
									    			     if (keyCode == KeyEvent.KEYCODE_BACK) {
									    			    	pdialog.dismiss(); 
									    			     }
									    			     return false;   
									    		      } 	
									    	        });													
									    		   // Reads "succ" and "message" before checking the
									    		   // dialog; a missing "succ" counts as failure.
									    		   hbuygoods = new Handler(Looper.getMainLooper()){
									    				public void handleMessage(Message msg) { 
									    					Bundle b = msg.getData();
									    					String message = "";
									    					String succ = "0";
									    					if (b != null)
									    					{
																message = b.getString("message");
									    						if (message == null)
									    							message = "";
									    						succ = b.getString("succ");
									    						if (succ == null)
									    							succ = "0";
									    					}
									    					// Acts only if the trade dialog is still up, so a
									    					// reply after back is dropped silently.
									    					if (pdialog != null && pdialog.isShowing())
									    					{
									    						pdialog.dismiss();
									    						if (succ.equals("1"))
									    						{
									    							// On success in the market view, the bought offer is
									    							// removed, the kind's price range is recomputed, and
									    							// the owned count of that kind goes up by one.
									    							if (type == 13)
									    							{
									    								li_goods.remove(selitem);
										    							ListView list = (ListView) findViewById(R.id.goodslist);
										    							SpecialAdapter lia_goods = (SpecialAdapter) list.getAdapter();
																		lia_goods.notifyDataSetChanged();
									    								UpdateMarketBrief(selresult);
									    								UpdateResultBriefNbr(selresult, 1);
									    							}
									    							// The balance shown comes from curlove, which
									    							// BuyGoods overwrote before posting.
									    							TextView tcurlove = (TextView) findViewById(R.id.curlove);
																	tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");
									    						}									    								    						
									    					    Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
									    					}
									    				}};
									    				// A confirmed market purchase always asks for one
									    				// unit.
									    				if (type == 12)
									    					BuyGoods(goodsid, "shop", "1");
									    				else if (type == 13)
									    					BuyGoods(goodsid, "market", "1");
									 }})
									       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
									           public void onClick(DialogInterface alertdialog, int id) {
									                alertdialog.dismiss();
									           }
									       });
									AlertDialog alert = builder.create();
									alert.show();
								}
							}							
						}
					}
				}});
			Button busepills = (Button) findViewById(R.id.usepills);
			busepills.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "9");
					intent.putExtra("from", "shop");
					startActivityForResult(intent, 0);
				}
			});
			Button bshop = (Button) findViewById(R.id.shop);
			bshop.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowShop(false, 12);
					GetShopList("shop", "d*&f%0a+!uhhl^.t", 60, "");
				}
			});
			Button bmarket = (Button) findViewById(R.id.market);
			bmarket.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowMarketBrief(false);
					GetMarketBriefList("d*&f%0a+!uhhl^.t", 60);
				}
			});
			Button brefresh = (Button) findViewById(R.id.refresh);
			brefresh.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowMarketBrief(false);
					GetMarketBriefList("d*&f%0a+!uhhl^.t", 60);
				}
			});			
			final ImageView ititle = (ImageView) findViewById(R.id.listhead1);
			// Disables the tab for the screen already shown and sets its header image. The shop
			// also disables refresh.
			if (type == 12)
			{
				bshop.setEnabled(false);
				bmarket.setEnabled(true);
				brefresh.setEnabled(false);
				ititle.setImageResource(R.drawable.wish_shophead_xvsc);
			}
			else if (type == 13)
			{
				bshop.setEnabled(true);
				bmarket.setEnabled(false);
				brefresh.setEnabled(true);
				ititle.setImageResource(R.drawable.wish_shophead_zysc);
			}
			final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			pdialog.setCancelable(true);  
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
		       public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
			     if (keyCode == KeyEvent.KEYCODE_BACK) {
			    	pdialog.dismiss(); 
			     }
			     return false;   
		      } 	
	        });	
			if (update)
				pdialog.dismiss();
			// Accepts both offer tags, because shop and market offers share li_goods and
			// AddShopList.
			hgetshop = new Handler(Looper.getMainLooper()){
				public void handleMessage(Message msg) { 
					boolean removed = false;
					boolean needtoshow = false;
					if (viewhis[level] == 12 || viewhis[level] == 13)
					    removed = RemoveGettingNote_Goods();
					if (pdialog != null && (pdialog.isShowing() || removed))
						needtoshow = true;    
						if (needtoshow)
							AddShopList();
					if (pdialog.isShowing())
						pdialog.dismiss();					
				}};
		}
	}
	/**
	 * The server says what follows with a handshake line, after which this sends command 157, the
	 * user id, password, cursor and count. The reply is a comment flag, a friend-wish flag, up to
	 * nbr records of six lines, a note and a balance. Records go into resultlistb, and the count
	 * goes into slot 0.
	 */
	public void GetWishResultBrief(final String lastresult, final int nbr)
	{
		new Thread()
		{
			public void run()
			{
				// All streams are local to the thread; only the Bundles and fields it writes are
				// shared with the UI.
				Socket server = null;
				BufferedReader in = null;
				String messagein, resultin;
				String DPaddr;
				int DPport;
				PrintWriter out = null;
				int i;
				// ask the directory server for the address and port of the data server
				try 
				{
					// Reads the data server's host and port from the first socket.
					server = new Socket("lookup.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				}
				catch(Exception e)
				{
					// A directory failure still posts an empty message, so the handler can dismiss
					// the progress dialog and remove any placeholder.
					e.printStackTrace();
					if(hgetresultb != null)
					{
						Message msg = hgetresultb.obtainMessage();
						hgetresultb.sendMessage(msg);
					}
					return;
				}
				finally
				{
					// Closes the directory socket on every path, before the data connection is
					// opened.
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// A closed stream yields a null host; the request stops and the handler is
				// notified without data.
				if(DPaddr == null)
				{
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(out != null)
						out.close();
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(hgetresultb != null)
					{
						Message msg = hgetresultb.obtainMessage();
						hgetresultb.sendMessage(msg);
					}
					return;
				}
				try 
				{
					// The data connection uses GBK both ways, and autoflush makes each println
					// reach the server at once.
					server = new Socket(DPaddr, DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "GBK")),true);
					messagein = in.readLine();
					// Any other greeting skips the request, and the finally below still notifies
					// the handler.
					if(messagein.equals("!@#%^DR422f"))
					{
						out.println(157);
						out.println(userid);
						out.println(password);
						out.println(lastresult);
						out.println(Integer.toString(nbr));
						// Only "1" sets each flag; a missing line clears it.
						resultin = in.readLine();
						if(resultin == null) resultin = "0";
						if(resultin.equals("1"))
						{
							newcomment = true;
							General.SetNewWCommentFlag();
						}
						else
						{
							newcomment = false;
							General.RemoveNewWCommentFlag();
						}
						resultin = in.readLine();
						if(resultin == null) resultin = "0";
						if(resultin.equals("1"))
						{
							newfriendwish = true;
							General.SetNewFWishFlag();
						}
						else
						{
							newfriendwish = false;
							General.RemoveNewFWishFlag();
						}
						// Reads records until the end marker or nbr records, so i ends as the
						// record count. For example, 3 records and then the marker give i = 3.
						for(i=0; i < nbr; i++)
						{
							resultin = in.readLine();
							// A closed stream is treated like the end marker, which stops the
							// loop.
							if(resultin == null) resultin = "ia&8g)@1Ki";
							if(resultin.equals("ia&8g)@1Ki")) break;
							resultlistb[i].putString("result", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "";
							resultlistb[i].putString("name", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "";
							resultlistb[i].putString("func", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "0";
							resultlistb[i].putString("number", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "";
							resultlistb[i].putString("needtarget", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "0";
							resultlistb[i].putString("onsale", resultin);
						}
						// Written even when it is zero, so the handler reads exactly this page's
						// count.
						resultlistb[0].putInt("length", i);
						// After a full page of nbr records the end marker has not been consumed
						// yet, so reading the marker here means the note is on the next line.
						resultnote = in.readLine();
						if(resultnote == null) resultnote = "";
						if(resultnote.equals("ia&8g)@1Ki"))
						{
							resultnote = in.readLine();
							if(resultnote == null) resultnote = "";
						}
						try
						{
							// A missing or non-numeric balance line leaves curlove unchanged.
							curlove = Integer.parseInt(in.readLine());
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(out != null)
						out.close();
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Notifies the handler after success, a handshake mismatch or an exception
					// alike.
					if(hgetresultb != null)
					{
						Message msg = hgetresultb.obtainMessage();
						hgetresultb.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Sends command 199 with the cursor, the count and the kind to fetch, and stores up to nbr
	 * items in resultlist. Each record holds eleven fields: id, title, multi-line content, sender
	 * id, kind, time, name, function, target flag, sale price and note.
	 */
	public void GetWishResult(final String lastresultid, final int nbr, final String resulttoget)
	{
		new Thread()
		{
			public void run()
			{
				Socket server = null;
				BufferedReader in = null;
				String messagein, messagetmp, resultid, title, content, ruserid, result;
				String harvesttime, DPaddr, name, func, needtarget, onsale, note;
				int DPport;
				PrintWriter out = null;
				int i;
				// ask the directory server for the address and port of the data server
				try 
				{
					server = new Socket("lookup.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					if(hgetresult != null)
					{
						Message msg = hgetresult.obtainMessage();
						hgetresult.sendMessage(msg);
					}
					return;
				}
				finally
				{
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try
				{
					if(DPaddr == null)
					{
						if(hgetresult != null)
						{
							Message msg = hgetresult.obtainMessage();
							hgetresult.sendMessage(msg);
						}
						return;
					}
					server = new Socket(DPaddr, DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "GBK")),true);
					messagein = in.readLine();
					if(messagein.equals("!@#%^DR422f"))
					{
						out.println(199);
						out.println(userid);
						out.println(password);
						out.println(lastresultid);
						out.println(Integer.toString(nbr));
						out.println(resulttoget);
						// A null id also ends the loop, so a dropped connection keeps the records
						// already read.
						for(i=0; i < nbr; i++)
						{
							resultid = in.readLine();
							if(resultid == null) resultid = "ia&8g)@1Ki";
							if(resultid.equals("ia&8g)@1Ki")) break;
							resultlist[i].putString("resultid", resultid);
							title = in.readLine();
							if(title == null) title = "";
							resultlist[i].putString("title", title);
							content = in.readLine();
							if(content == null) content = "";
							// the content may span several lines up to the end marker
							while(true)
							{
								// Content continues until its own terminator line. For example,
								// lines "Hi" and "there" followed by the terminator give
								// "Hi\nthere".
								messagetmp = in.readLine();
								if(messagetmp == null) messagetmp = "eo*f#$%c91";
								if(messagetmp.equals("eo*f#$%c91")) break;
								content += "\n"+ messagetmp;
							}
							resultlist[i].putString("content", content);
							ruserid = in.readLine();
							if(ruserid == null) ruserid = "";
							resultlist[i].putString("ruserid", ruserid);
							result = in.readLine();
							if(result == null) result = "0";
							resultlist[i].putString("result", result);
							harvesttime = in.readLine();
							if(harvesttime == null) harvesttime = "";
							resultlist[i].putString("harvesttime", harvesttime);
							name = in.readLine();
							if(name == null) name = "";
							resultlist[i].putString("name", name);
							func = in.readLine();
							if(func == null) func = "";
							resultlist[i].putString("func", func);
							needtarget = in.readLine();
							if(needtarget == null) needtarget = "";
							resultlist[i].putString("needtarget", needtarget);
							onsale = in.readLine();
							if(onsale == null) onsale = "0";
							resultlist[i].putString("onsale", onsale);
							note = in.readLine();
							if(note == null) note = "0";
							resultlist[i].putString("note", note);
						}
						// Stores the count only when the handshake matched, so otherwise slot 0
						// keeps its previous count.
						resultlist[0].putInt("length", i);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(out != null)
						out.close();
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(hgetresult != null)
					{
						Message msg = hgetresult.obtainMessage();
						hgetresult.sendMessage(msg);
					}
				}
			}
		}.start();
	}

	/**
	 * Sends command 159 with the cursor and count. Unlike 157, the balance comes before the
	 * records. Each record holds six lines: kind, name, function, count, lowest price and highest
	 * price. The note after the records goes into shopnote.
	 */
	public void GetMarketBriefList(final String lastresult, final int nbr) {
		new Thread() {
			public void run() {
				Socket server = null, server2 = null;
				BufferedReader in = null;
				PrintWriter out = null;

				try {
					String DPaddr;
					int DPport;
					try {
						// Same directory lookup as the item fetches, with a 30 second timeout on
						// both sockets.
						server = new Socket("dispatch.example", 51700);
						server.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server
								.getInputStream()));
						DPaddr = in.readLine();
						DPport = Integer.parseInt(in.readLine());
					} catch (Exception e) {
						e.printStackTrace();
						if (hgetmarketb != null) {
							Message msg = hgetmarketb.obtainMessage();
							hgetmarketb.sendMessage(msg);
						}
						return;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (server != null) {
							try {
								server.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (DPaddr == null) {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (out != null)
							out.close();
						if (server2 != null) {
							try {
								server2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return;
					}

					try {
						server2 = new Socket(DPaddr, DPport);
						server2.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server2
								.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(server2
										.getOutputStream(), "GBK")), true);

						String buf = in.readLine();
						// on a handshake mismatch the handler is still notified
						if (buf.equals("!@#%^DR422f")) {
							out.println(159);
							out.println(userid);
							out.println(password);
							out.println(lastresult);
							out.println(nbr);
							buf = in.readLine();
							if (buf == null)
								buf = "0";
							if (buf.equals("1")) {
								newcomment = true;
								General.SetNewWCommentFlag();
							} else {
								newcomment = false;
								General.RemoveNewWCommentFlag();
							}
							buf = in.readLine();
							if (buf == null)
								buf = "0";
							if (buf.equals("1")) {
								newfriendwish = true;
								General.SetNewFWishFlag();
							} else {
								newfriendwish = false;
								General.RemoveNewFWishFlag();
							}
							// Balance is read right after the two flags in this reply.
							buf = in.readLine();
							if(buf==null)
								buf="";
							try {
								curlove = Integer.parseInt(buf);
							} catch (Exception e) {
								e.printStackTrace();
							}
							int i;
							// Stops at the end marker or after nbr records, and stores the count
							// in slot 0.
							for (i = 0; i < nbr; i++) {
								buf = in.readLine();
								if (buf == null)
									buf = "ia&8g)@1Ki";
								if (buf.equals("ia&8g)@1Ki"))
									break;
								marketblist[i].putString("result",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("name",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("func",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("number",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("minprice",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("maxprice",buf);
							}
							// After a full page, the pending end marker is skipped before reading
							// the note.
							marketblist[0].putInt("length", i);
							shopnote = in.readLine();
							if (shopnote == null)
								shopnote = "";
							if (shopnote.equals("ia&8g)@1Ki")) {
								shopnote = in.readLine();
								if (shopnote == null)
									shopnote = "";
							}
						}

						if (hgetmarketb != null) {
							Message msg = hgetmarketb.obtainMessage();
							hgetmarketb.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server2 != null) {
						try {
							server2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Sends command 160 with the list type ("shop" or "market"), the goodsid cursor, the count and
	 * a kind filter, which is empty for the shop. Each record holds goods id, kind, name,
	 * function, price and seller.
	 */
	public void GetShopList(final String type, final String lastgoodid, final int nbr, final String result) {
		new Thread() {
			public void run() {
				Socket server = null, server2 = null;
				BufferedReader in = null;
				PrintWriter out = null;

				try {
					String DPaddr;
					int DPport;
					try {
						server = new Socket("dispatch.example", 51700);
						server.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server
								.getInputStream()));
						DPaddr = in.readLine();
						DPport = Integer.parseInt(in.readLine());
					} catch (Exception e) {
						e.printStackTrace();
						if (hgetshop != null) {
							Message msg = hgetshop.obtainMessage();
							hgetshop.sendMessage(msg);
						}
						return;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (server != null) {
							try {
								server.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (DPaddr == null) {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (out != null)
							out.close();
						if (server2 != null) {
							try {
								server2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return;
					}

					try {
						server2 = new Socket(DPaddr, DPport);
						server2.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server2
								.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(server2
										.getOutputStream(), "GBK")), true);

						String buf = in.readLine();
						// on a handshake mismatch the handler is still notified
						if (buf.equals("!@#%^DR422f")) {
							// The reply starts with the two flags and the balance, like 159.
							out.println(160);
							out.println(userid);
							out.println(password);
							out.println(type);
							out.println(lastgoodid);
							out.println(nbr);
							out.println(result);
							buf = in.readLine();
							if (buf == null)
								buf = "0";
							if (buf.equals("1")) {
								newcomment = true;
								General.SetNewWCommentFlag();
							} else {
								newcomment = false;
								General.RemoveNewWCommentFlag();
							}
							buf = in.readLine();
							if (buf == null)
								buf = "0";
							if (buf.equals("1")) {
								newfriendwish = true;
								General.SetNewFWishFlag();
							} else {
								newfriendwish = false;
								General.RemoveNewFWishFlag();
							}
							buf = in.readLine();
							if(buf==null)
								buf="";
							try {
								curlove = Integer.parseInt(buf);
							} catch (Exception e) {
								e.printStackTrace();
							}
							int i;
							for (i = 0; i < nbr; i++) {
								buf = in.readLine();
								if (buf == null)
									buf = "ia&8g)@1Ki";
								if (buf.equals("ia&8g)@1Ki"))
									break;
								// A missing kind line is stored as "0".
								shoplist[i].putString("goodsid",buf);
								buf = in.readLine();
								if(buf==null)
									buf="0";
								shoplist[i].putString("result",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								shoplist[i].putString("name",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								shoplist[i].putString("func",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								shoplist[i].putString("price",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								shoplist[i].putString("seller",buf);
							}
							shoplist[0].putInt("length", i);
							shopnote = in.readLine();
							if (shopnote == null)
								shopnote = "";
							if (shopnote.equals("ia&8g)@1Ki")) {
								shopnote = in.readLine();
								if (shopnote == null)
									shopnote = "";
							}
						}

						if (hgetshop != null) {
							Message msg = hgetshop.obtainMessage();
							hgetshop.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server2 != null) {
						try {
							server2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Sends command 136 with the item, or a kind when resultid is empty, and the target user id.
	 * It reads message, instruction, instruction parameter, delete flag, balance and note, runs
	 * the instruction through General, and then posts message and del to huse.
	 */
	public void UseResult(final String resultid, final String result, final String tuserid) {
		new Thread() {
			public void run() {
				Socket server = null, server2 = null;
				BufferedReader in = null;
				PrintWriter out = null;

				try {
					String DPaddr;
					int DPport;
					try {
						server = new Socket("dispatch.example", 51700);
						server.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server
								.getInputStream()));
						DPaddr = in.readLine();
						DPport = Integer.parseInt(in.readLine());
					} catch (Exception e) {
						e.printStackTrace();
						return;
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (server != null) {
							try {
								server.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					try {
						server2 = new Socket(DPaddr, DPport);
						server2.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server2
								.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(server2
										.getOutputStream(), "GBK")), true);

						String buf = in.readLine();
						// A handshake mismatch returns here without posting, and the finally still
						// closes the sockets.
						if (!buf.equals("!@#%^DR422f"))
							return;
						out.println(136);
						out.println(userid);
						out.println(password);
						// From the summary list selresultid is empty, so the kind is sent with an
						// "r" prefix instead. For example, kind 37 is sent as "r37".
						if(resultid.equals(""))
	                        out.println("r"+result);
						else
	                        out.println(resultid);
						out.println(tuserid);
						// The six reply lines are read in fixed order, and missing ones fall back
						// to empty, except del, which falls back to "1".
						String message = in.readLine();
	                    if(message==null)
	                    	message="";
						String instruction = in.readLine();
	                    if(instruction==null)
	                    	instruction="";
						String inspara = in.readLine();
	                    if(inspara==null)
	                    	inspara="";
						String del = in.readLine();
						if(del==null)
							del="1";
						try {
							curlove = Integer.parseInt(in.readLine());
						} catch (Exception e) {
							e.printStackTrace();
						}
	                    resultnote=in.readLine();
	                    if(resultnote==null)
	                    	resultnote="";
						//执行动作
						General.ApplyInstruction(instruction,inspara);

						// ApplyInstruction has already run on this worker thread by the time the
						// handler is told; huse is read at this moment, so the last assigned
						// handler receives the reply.
						if(huse!=null)
						{
							Message msg = huse.obtainMessage();
							Bundle b = new Bundle();
							b.putString("message",message);
							b.putString("del",del);
							msg.setData(b);
							huse.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server2 != null) {
						try {
							server2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	/**
	 * Sends command 140 with the item id and posts the reply's success flag and message, in that
	 * order, to hdelresult. The discard confirmation in onContextItemSelected assigns that handler
	 * first.
	 */
	public void DeleteResult(final String resultid) {
		new Thread() {
			public void run() {
				Socket dpServer=null;
				Socket server=null;
				BufferedReader dpIn=null;
				BufferedReader in=null;
				PrintWriter out=null;
				try {
					// the first server answers with the host and port to connect to
					dpServer=new Socket("app-server.example", 51700);
					// The directory stream and socket are closed as soon as the host and port are
					// read, and closed again in the finally; the second close of a closed stream
					// does nothing.
					dpServer.setSoTimeout(30000);
					dpIn = new BufferedReader(new InputStreamReader(dpServer.getInputStream()));
					String readstr = dpIn.readLine();
					String ip=readstr;
					readstr = dpIn.readLine();
					int socketid = Integer.parseInt(readstr);
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				
					server = new Socket(ip,socketid);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
					String esc_check = in.readLine();
					if (esc_check.equals("!@#%^DR422f")) {
						out.println(140);
						out.println(userid);
						out.println(password);
						out.println(resultid);
						// The success flag comes before the message, and a missing flag is sent on
						// as "0".
						String succ = in.readLine();
						String message=in.readLine();
						if(succ==null) succ="0";
						if(message==null) message="";
						if (hdelresult != null) {
							Message msg = hdelresult.obtainMessage();
							Bundle b = new Bundle();
							b.putString("succ", succ);
							b.putString("message", message);
							msg.setData(b);
							hdelresult.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(in!=null)
					{
						try{
							in.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(out!=null)
					{
						out.close();
					}
					if(server!=null)
					{
						try{
							server.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	/**
	 * Sends command 142 with the type, item id and price. The callers use type "sell" with the
	 * entered price, and "not sell" with an empty price to withdraw a listing. The reply's action
	 * and message lines go to hsellresult under keys "action" and "msg".
	 */
	public void SellResult(final String resultid,final String price,final String type) {
		new Thread() {
			public void run() {
				Socket dpServer=null;
				Socket server=null;
				BufferedReader dpIn=null;
				BufferedReader in=null;
				PrintWriter out=null;
				try {
					// the first server answers with the host and port to connect to
					dpServer=new Socket("app-server.example", 51700);
					dpServer.setSoTimeout(30000);
					dpIn = new BufferedReader(new InputStreamReader(dpServer.getInputStream()));
					String readstr = dpIn.readLine();
					String ip=readstr;
					readstr = dpIn.readLine();
					int socketid = Integer.parseInt(readstr);
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				
					server = new Socket(ip,socketid);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
					String esc_check = in.readLine();
					if (esc_check.equals("!@#%^DR422f")) {
						out.println(142);
						out.println(userid);
						out.println(password);
						out.println(type);
						out.println(resultid);
						out.println(price);
						// The handlers update the row only for action "sell" or "not sell"; any
						// other action just shows the message.
						String action=in.readLine();
						if(action==null) action="";
						String message=in.readLine();
						if(message==null) message="";
						if (hsellresult != null) {
							Message msg = hsellresult.obtainMessage();
							Bundle b = new Bundle();
							b.putString("action", action);
							b.putString("msg", message);
							msg.setData(b);
							hsellresult.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(in!=null)
					{
						try{
							in.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(out!=null)
					{
						out.close();
					}
					if(server!=null)
					{
						try{
							server.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	/**
	 * Sends command 154 with the item id. The reply holds a message, a delete flag (a missing one
	 * counts as "1") and the new balance, and message and flag go to hsellsys.
	 */
	public void SellResultSys(final String resultid) {
		new Thread() {
			public void run() {
				Socket dpServer=null;
				Socket server=null;
				BufferedReader dpIn=null;
				BufferedReader in=null;
				PrintWriter out=null;
				try {
					// the first server answers with the host and port to connect to
					dpServer=new Socket("app-server.example", 51700);
					dpServer.setSoTimeout(30000);
					dpIn = new BufferedReader(new InputStreamReader(dpServer.getInputStream()));
					String readstr = dpIn.readLine();
					String ip=readstr;
					readstr = dpIn.readLine();
					int socketid = Integer.parseInt(readstr);
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				
					server = new Socket(ip,socketid);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
					String esc_check = in.readLine();
					if (esc_check.equals("!@#%^DR422f")) {
						out.println(154);
						out.println(userid);
						out.println(password);
						out.println(resultid);
						String message=in.readLine();
						if(message==null) message="";
						String del=in.readLine();
						if(del==null) del="1";
						try{
							// The balance is updated on this thread before the handler shows it.
							curlove = Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						if (hsellsys != null) {
							Message msg = hsellsys.obtainMessage();
							Bundle b = new Bundle();
							b.putString("message", message);
							b.putString("del", del);
							msg.setData(b);
							hsellsys.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(in!=null)
					{
						try{
							in.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(out!=null)
					{
						out.close();
					}
					if(server!=null)
					{
						try{
							server.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
    //提交结果
    public void GiveResult(final String resultid,final String tuserid,final String result,final String nbr){
        // Sends command 198 with item id, target user, kind and count as text. The reply order
        // differs from the others: balance, success flag, then message. Success and message go to
        // hgiveresult.
        new Thread() {
            @Override
            public void run() {
                Socket socket=null;
                Socket dserver=null;
                BufferedReader ddataread=null;
                String DPaddr;
                int DPport;
                //打开数据流并且得到数据服务器的地址，等多个步骤
                try{
                    //连接目录服务器
                    dserver=new Socket("directory.example",51700);
                    dserver.setSoTimeout(30000);
                    ddataread = new BufferedReader(new InputStreamReader(dserver.getInputStream()));
                    DPaddr=ddataread.readLine();
                    DPport=Integer.parseInt(ddataread.readLine());
                }catch(Exception e){
                    //目录服务器无法连接
                    e.printStackTrace();
                    return;
                }finally{
                    //关闭数据流和服务器
                    if(ddataread!=null){try{ddataread.close();}catch(IOException e){e.printStackTrace();}}
                    if(dserver!=null){try{dserver.close();}catch(IOException e){e.printStackTrace();}}
                }
                //开始验证连接并且发送数据
                PrintWriter dataout=null;
                try {
                    // The reader variable is reused for the data connection after the directory
                    // stream closed, so the finally below closes the data stream.
                    socket=new Socket(DPaddr,DPport);
                    socket.setSoTimeout(30000);
                    ddataread=new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
                    dataout=new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
                    //验证密钥是否正确
                    String messagein=ddataread.readLine();
                    if(!messagein.equals("!@#%^DR422f")){
                        //！！！！！密钥交换出现问题！！！！！
                        return;
                    }
                    //发送数据
                    dataout.println(198);
                    dataout.println(userid);
                    dataout.println(password);
                    dataout.println(resultid);
                    dataout.println(tuserid);
                    dataout.println(result);
                    dataout.println(nbr);
                    //等待回复
                    String scurlove=ddataread.readLine();
                    String succ=ddataread.readLine();
                    String message=ddataread.readLine();
                    // A missing balance line leaves curlove as it was, and a missing success flag
                    // counts as "0".
                    try{
                        curlove=Integer.parseInt(scurlove);
                    }catch(Exception e){e.printStackTrace();}
                    if(succ==null){succ="0";}
                    if(message==null){message="";}
                    if(hgiveresult!=null){
                        Message msg=hgiveresult.obtainMessage();
                        Bundle b=new Bundle();
                        b.putString("succ",succ);
                        b.putString("message",message);
                        msg.setData(b);
                        hgiveresult.sendMessage(msg);
                    }
                }catch(Exception e) {
                    //服务器无法连接或数据发送失败
                    e.printStackTrace();
                }finally{
                    //关闭数据流和服务器
                    if(ddataread!=null){try{ddataread.close();}catch(IOException e){e.printStackTrace();}}
                    if(dataout!=null){dataout.close();}
                    if(socket!=null){try{socket.close();}catch(IOException e){e.printStackTrace();}}
                }
            }
        }.start();
    }

    //查找用户
    public void SearchTUser(final String TUser,final boolean exact,final ArrayList<HashMap<String, Object>>listitem){
        // Sends command 137 with a search text and "1" for an exact search or "0" otherwise. It
        // reads user ids until the end marker and adds one row of type "26" per id to listitem.
        // The list is filled on this worker thread, so callers pass a private list and copy it
        // into the adapter list in htuser.
        new Thread() {
            @Override
            public void run() {
                Socket socket=null;
                Socket dserver=null;
                BufferedReader ddataread=null;
                String DPaddr;
                int DPport;
                //打开数据流并且得到数据服务器的地址，等多个步骤
                try{
                    //连接目录服务器
                    dserver=new Socket("directory.example",51700);
                    dserver.setSoTimeout(30000);
                    ddataread = new BufferedReader(new InputStreamReader(dserver.getInputStream()));
                    DPaddr=ddataread.readLine();
                    DPport=Integer.parseInt(ddataread.readLine());
                }catch(Exception e){
                    //目录服务器无法连接
                    e.printStackTrace();
                    return;
                }finally{
                    //关闭数据流和服务器
                    if(ddataread!=null){try{ddataread.close();}catch(IOException e){e.printStackTrace();}}
                    if(dserver!=null){try{dserver.close();}catch(IOException e){e.printStackTrace();}}
                }
                //开始验证连接并且发送数据
                PrintWriter dataout=null;
                try {
                    socket=new Socket(DPaddr,DPport);
                    socket.setSoTimeout(30000);
                    ddataread=new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
                    dataout=new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
                    //验证密钥是否正确
                    if(!ddataread.readLine().equals("!@#%^DR422f")){
                        //！！！！！密钥交换出现问题！！！！！
                        return;
                    }
                    //发送数据
                    dataout.println(137);
                    dataout.println(userid);
                    dataout.println(password);
                    dataout.println(TUser);
                    //是否精确查找？
                    if(exact){dataout.println("1");}else{dataout.println("0");}
                    //等待回复
                    String str=ddataread.readLine();
                    // A closed stream counts as the end marker, so the loop always ends.
                    if(str==null){str="ia&8g)@1Ki";}
                    while(!str.equals("ia&8g)@1Ki")){   //服务器输出完毕
                        //加入用户
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("type", "26");
                        map.put("userid", str);
                        //换行
                        str=ddataread.readLine();
                        if(str==null){str="ia&8g)@1Ki";}
                        listitem.add(map);
                    }
                    // If nothing matched, one row with the not-found text is added; the click
                    // handlers in the search dialogs compare against that exact text and ignore
                    // it.
                    if(listitem.isEmpty()){
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("type", "26");
                        map.put("userid", "找不到符合条件的用户");
                        listitem.add(map);
                    }
                    //接受完毕，刷新列表
                    if(htuser!=null){
                        // Posted only after the list is complete and only when the handshake
                        // matched.
                        Message msg=htuser.obtainMessage();
                        htuser.sendMessage(msg);
                    }
                }catch(Exception e) {
                    //服务器无法连接或数据发送失败
                    e.printStackTrace();
                }finally{
                    //关闭数据流和服务器
                    if(ddataread!=null){try{ddataread.close();}catch(IOException e){e.printStackTrace();}}
                    if(dataout!=null){dataout.close();}
                    if(socket!=null){try{socket.close();}catch(IOException e){e.printStackTrace();}}
                }
            }
        }.start();
    }
		
	/**
	 * Sends command 197 with the list type ("shop" or "market"), goods id and quantity. The reply
	 * is balance, success flag and message, like GiveResult, and success and message go to
	 * hbuygoods.
	 */
	public void BuyGoods(final String goodsid,final String type,final String nbr) {
		   new Thread() {				
			@Override
 			public void run() { 
					Socket server = null;
					BufferedReader in = null;
					PrintWriter out = null;
					String messagein;
						 try {
							// Here the directory socket is closed inline, then the same variables
							// are reused for the data connection so the finally closes that one.
							server = new Socket("lobby.example",51700); 
							server.setSoTimeout(30000);
							in = new BufferedReader(new InputStreamReader(server.getInputStream()));			
							String DPaddr =  in.readLine();
							int DPport = Integer.parseInt(in.readLine());
							if (in != null) {
								try { in.close(); } catch (IOException e) {e.printStackTrace(); } }
								if (server != null) { try { server.close(); } catch (IOException e) {e.printStackTrace(); } }
							 server = new Socket(DPaddr,DPport); 
						     server.setSoTimeout(30000);
						     in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
							 out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
							server.getOutputStream(), "GBK")),true);
							 messagein = in.readLine();
							 if (messagein.equals("!@#%^DR422f")) { //服务端握手口令				
								    out.println(197);//发送购买指令							
									out.println(userid);
									out.println(password);
									out.println(type);
									out.println(goodsid);
									out.println(nbr);

									// curlove is set before the handler runs, so the handler shows
									// the new balance straight from the field.
									String scurlove = in.readLine();
									String succ = in.readLine();
									String message = in.readLine();
									try {
										curlove = Integer.parseInt(scurlove);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (succ==null) {
										succ = "0";
									}
									if (message==null) {
										message = "";
									}
								if (hbuygoods != null) {					// 向处理器发一个消息
									Message msg = hbuygoods.obtainMessage();
									Bundle b = new Bundle();
									b.putString("succ", succ);
									b.putString("message", message);		
									msg.setData(b);
									hbuygoods.sendMessage(msg);										
								}
							}
						 } catch (Exception e) {
							e.printStackTrace();
						 } finally {
							if (in != null) {
								try { in.close(); } catch (IOException e) {e.printStackTrace(); } }
							if (out != null) out.close();
							if (server != null) {
								try { server.close(); } catch (IOException e) {e.printStackTrace(); }
							}
						}
			}
	    }.start();	
  }
	/**把收获列表搜索集合加入到列表  **/
    public void AddResultBList() {
			// Copies resultlistb[0..length) into summary rows, only while tag 15 is current, then
			// refreshes the adapter, balance and note. The worker wrote the Bundles before
			// posting.
			if (viewhis[level] == 15 ) {
				String onsale="",result="";    	
				int i;
				// The count written by the last GetWishResultBrief. If that fetch failed before
				// writing it, the count from the previous page or from the caller's reset is used.
				int l = resultlistb[0].getInt("length");		
		 		for (i=0; i<l; i++){
		 			result =resultlistb[i].getString("result");
		 			if (result == null) {
		 				result = "0";
		 			}
		 			try {
		 				Integer.parseInt(result);
		 			} catch (Exception e) {
		 				e.printStackTrace();
		 			}
		 			String name = resultlistb[i].getString("name");
		 			if (name == null) {
		 				name = "";
		 			}	
		 			String func = resultlistb[i].getString("func");
		 			if (func == null) {
		 				func = "";
		 			}
		 			String number = resultlistb[i].getString("number");
		 			if (number == null) {
		 				number = "0";
		 			}
		 			String needtarget = resultlistb[i].getString("needtarget");
		 			if (needtarget == null) {
		 				needtarget = "0";
		 			}
		 			onsale = resultlistb[i].getString("onsale");
		 			if (onsale == null) {
		 				onsale = "0";
		 			}
		 			HashMap<String, Object> map = new HashMap<String, Object>();
		 			map.put("type","22"); 		
		 			map.put("result", result); 		
		 			map.put("name", name); 		
		 			// The count is stored with its label, and UpdateResultBriefNbr strips exactly
		 			// this prefix before parsing.
		 			map.put("number", "数量："+ number); 		
		 			map.put("func", func);
		 			map.put("needtarget", needtarget);
		 			// Only "1" marks the kind as on sale. The summary row shows just the marker,
		 			// without a price.
		 			if (onsale.equals("1")) {
			 			map.put("onsale", "出售中");
		 			} else {
		 				map.put("onsale", "");				
		 			}
		 			li_resultb.add(map);
		 		}
		 		// The cursor becomes the kind of the last appended record; an empty page keeps the
		 		// previous cursor.
		 		if (i>0) {
		 			lastresult = result;   //做为下一个起始断点
		 		}
	    		ListView list_result = (ListView) findViewById(R.id.resultlist);	
	    		SpecialAdapter lia_result = (SpecialAdapter)list_result.getAdapter();
	    		lia_result.notifyDataSetChanged();  //数据集变化后,通知适配器
	    		 TextView tcurlove = (TextView)findViewById(R.id.curlove);
	    		 tcurlove.setText("祝福币："+ Integer.toString(curlove)+"个");
	    	     TextView tnote = (TextView)findViewById(R.id.note);
	 		 	tnote.setText(resultnote);
			}
		}
    
    /**把收获列表集合加入到列表  **/
    public void AddResultList() {
			// Copies resultlist[0..length) into detail rows while tag 4 is current. It builds the
			// labelled "from", time and sale texts, then refreshes the adapter, balance and note.
			if (viewhis[level] == 4 ) {   
				String resultid="",result="";    	
				String content="",title="";  
				int i;
				int l = resultlist[0].getInt("length");				
		 		for (i=0; i<l; i++){
		 			resultid = resultlist[i].getString("resultid");
		 			if (resultid == null) {
		 				resultid = "";
		 			}
		 			String name = resultlist[i].getString("name");
		 			if (name == null) {
		 				name = "";
		 			}
		 			title = resultlist[i].getString("title");
		 			if (title == null) {
		 				title = "";
		 			}
		 			String htime = resultlist[i].getString("harvesttime");
		 			if (htime == null) {
		 				htime = "";
		 			}
		 			result =resultlist[i].getString("result");
		 			if (result == null) {
		 				result = "";
		 			}
		 			String func = resultlist[i].getString("func");
		 			if (func == null) {
		 				func = "";
		 			}
		 			title = resultlist[i].getString("title");
		 			if (title == null) {
		 				title = "";
		 			}
		 			content = resultlist[i].getString("content");
		 			if (content == null) {
		 				content = "";
		 			}

		 			String needtarget = resultlist[i].getString("needtarget");
		 			if (needtarget == null) {
		 				needtarget = "";
		 			}
		 			String onsale = resultlist[i].getString("onsale");
		 			if (onsale == null) {
		 				onsale = "0";
		 			}
		 			String note = resultlist[i].getString("note");
		 			if (note == null) {
		 				note = "";
		 			}
		 			HashMap<String, Object> map = new HashMap<String, Object>();
		 			map.put("type","22"); 		
		 			map.put("resultid", resultid); 		
		 			map.put("name", name); 		
		 			// "from" shows the title with a label, not the sender id.
		 			map.put("from", "来自："+title); 		
		 			map.put("htime", "获得时间："+htime); 		
		 			map.put("result", result);
		 			map.put("func", func);
		 			map.put("needtarget", needtarget);
		 			// A non-"0" onsale holds the price, so "120" becomes the on-sale marker
		 			// followed by the price label and 120. Otherwise the note or an empty string
		 			// fills the same field. The click handler and context menu look for the marker
		 			// substring.
		 			if (!onsale.equals("0")) {
			 			map.put("onsale", "出售中"+"  售价："+onsale);
		 			} else {
		 				if (!note.equals("")) {
		 					map.put("onsale",note);	
		 				} else {
		 					map.put("onsale","");							
		 				}

		 			}
		 			li_result.add(map);
		 		}
		 		if (i>0) {
		 			// The next detail page starts after the id of the last appended item.
		 			lastresultid = resultid;   //做为下一个起始断点
		 		}
	    		ListView list_result = (ListView) findViewById(R.id.resultlist);	
	    		SpecialAdapter lia_result = (SpecialAdapter)list_result.getAdapter();
	    		lia_result.notifyDataSetChanged();  //数据集变化后,通知适配器
	    		 TextView tcurlove = (TextView)findViewById(R.id.curlove);
	    		 tcurlove.setText("祝福币："+ Integer.toString(curlove)+"个");
	    	     TextView tnote = (TextView)findViewById(R.id.note);
	 		 	tnote.setText(resultnote);
			}
		}
	/**把商品列表集合加入到列表  **/
    public void AddShopList() {
			// Runs for both offer tags. It sets balance and shop note first, then appends
			// shoplist[0..length) as rows with labelled price and seller.
			if ((viewhis[level] == 12) || (viewhis[level] == 13)) {
				 TextView tcurlove = (TextView)findViewById(R.id.curlove);
				 tcurlove.setText("祝福币："+ Integer.toString(curlove)+"个");
				 TextView tnote = (TextView)findViewById(R.id.note);
				 tnote.setText(shopnote);		
				String goodsid="",seller="",result="";    			
				int i;
				int l = shoplist[0].getInt("length");			
		 		for (i=0; i<l; i++){
		 			goodsid = shoplist[i].getString("goodsid");
		 			if (goodsid == null) {
		 				goodsid = "";
		 			}	
		 			result = shoplist[i].getString("result");
		 			if (result == null) {
		 				result = "";
		 			}		
		 			String name = shoplist[i].getString("name");
		 			if (name == null) {
		 				name = "";
		 			}		
		 			String func = shoplist[i].getString("func");
		 			if (func == null) {
		 				func = "";
		 			}
	 			String price = shoplist[i].getString("price");
	 			if (price == null) {
	 				price = "";
	 			}		
	 			seller = shoplist[i].getString("seller");
	 			if (seller == null) {
	 				seller = "";
	 			}		
	 			HashMap<String, Object> map = new HashMap<String, Object>();
	 			map.put("type","23");  //23是商品列表	
		 			map.put("goodsid", goodsid); 		
		 			map.put("name", name); 		
		 			map.put("func", func);
		 			// The price label is what ShowShop's click handler and UpdateMarketBrief strip
		 			// before parsing the number.
		 			map.put("price", "售价："+price);
		 			map.put("seller", "出售人："+seller);		
		 			map.put("result",result);
		 			li_goods.add(map);
		 		}
		 		// An empty page keeps the previous cursor, so scrolling again asks for the same
		 		// range.
		 		if (i>0) {
		 			lastgoodsid = goodsid;   //做为下一个起始断点
		 		}
	    		ListView list_goods = (ListView) findViewById(R.id.goodslist);	
	    		SpecialAdapter lia_goods = (SpecialAdapter)list_goods.getAdapter(); 
	    		lia_goods.notifyDataSetChanged();  //数据集变化后,通知适配器	
			}
		}
	/**把市场行情列表集合加入到列表  **/
    public void AddMarketBList() {
			// Appends marketblist[0..length) as summary rows while tag 16 is current, with
			// labelled count and lowest and highest price.
			if (viewhis[level] == 16 ) {   //市场行情
				 TextView tcurlove = (TextView)findViewById(R.id.curlove);
				 tcurlove.setText("祝福币："+ Integer.toString(curlove)+"个");
				 TextView tnote = (TextView)findViewById(R.id.note);
				 tnote.setText(shopnote);		
				String result="",maxprice="";    	
				int i;
				int l = marketblist[0].getInt("length");			
		 		for (i=0; i<l; i++){
		 			result = marketblist[i].getString("result");
		 			if (result == null) {
		 				result = "";
		 			}	
		 			String name = marketblist[i].getString("name");
		 			if (name == null) {
		 				name = "";
		 			}		
		 			String func = marketblist[i].getString("func");
		 			if (func == null) {
		 				func = "";
		 			}
	 			String number = marketblist[i].getString("number");
		 			if (number == null) {
		 				number = "";
		 			}
		 		String minprice = marketblist[i].getString("minprice");
		 			if (minprice == null) {
		 				minprice = "";
		 			}		
		 			maxprice = marketblist[i].getString("maxprice");
		 			if (maxprice == null) {
		 				maxprice = "";
		 			}		
		 			try {
		 				Integer.parseInt(result);
		 			} catch (Exception e) {
		 				e.printStackTrace();
		 			}
		 			HashMap<String, Object> map = new HashMap<String, Object>();
		 			map.put("type","23");  //23是商品列表		 		
		 			map.put("result", result); 		
		 			map.put("name", name); 		
		 			map.put("func", func); 		
		 			map.put("number", "数量："+number);	
		 			map.put("minprice", "最低价："+minprice);
		 			map.put("maxprice", "最高价："+maxprice);

		 			li_goodsb.add(map);
		 		}
		 		// Writes the shared lastresult cursor, which the item summary also uses.
		 		if (i>0) {
		 			lastresult = result;   //做为下一个起始断点
		 		}
	    		ListView list_goodsb = (ListView) findViewById(R.id.goodslist);	
	    		SpecialAdapter lia_goodsb = (SpecialAdapter)list_goodsb.getAdapter(); 
	    		lia_goodsb.notifyDataSetChanged();  //数据集变化后,通知适配器
			}
		}
	public void AddGettingNote_ResultB() {	
        // Shows a toast and appends one placeholder row unless the last row already is one, so
        // repeated scrolls at the bottom add no duplicates. The placeholder is found by its text
        // in "func", and it has no "result", so clicks on it do nothing.
        Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		ListView list_resultb = (ListView) findViewById(R.id.resultlist);
		boolean already = false;
		// Uses the ListView's count as an index into li_resultb, which assumes the adapter shows
		// exactly the rows of that list.
		int notepos = (list_resultb.getCount()-1);
		if (notepos >= 0) {
			String func = (String)li_resultb.get(notepos).get("func");
			if (func == null) {
				func = "";
			}
			if (func.equals("小V正在为你下载中。。。")) {
				already = true;
			}
		}
		if (!already) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type",   "22");
            map.put("resultid",   "");
            map.put("name",   "");
            map.put("from",  "");
            map.put("func",  "小V正在为你下载中。。。");
			li_resultb.add(map);
			SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list_resultb.getAdapter();  
			listItemAdapter_msg.notifyDataSetChanged();  //数据集变化后,通知适配器
		}
	}		
	/**
	 * Same as the summary version, but for li_result; the placeholder has an empty resultid, which
	 * click and long-click treat as no selection.
	 */
	public void AddGettingNote_Result() {	
        Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		ListView list_result = (ListView) findViewById(R.id.resultlist);
		boolean already = false;
		int notepos = (list_result.getCount()-1);
		if (notepos >= 0) {
			String func = (String)li_result.get(notepos).get("func");
			if (func == null) {
				func = "";
			}
			if (func.equals("小V正在为你下载中。。。")) {
				already = true;
			}
		}
		if (!already) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type",   "22");
            map.put("resultid",   "");
            map.put("name",   "");
            map.put("from",  "");
            map.put("func",  "小V正在为你下载中。。。");
			li_result.add(map);
			SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list_result.getAdapter();  
			listItemAdapter_msg.notifyDataSetChanged();  //数据集变化后,通知适配器
		}
	}		
	/**
	 * Offer lists key the placeholder on "name" rather than "func"; its row has no goodsid, so the
	 * click handler ignores it.
	 */
	public void AddGettingNote_Goods() {	
        Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		ListView list_goods = (ListView) findViewById(R.id.goodslist);
		boolean already = false;
		int notepos = (list_goods.getCount()-1);
		if (notepos >= 0) {
			String name = (String)li_goods.get(notepos).get("name");
			if (name == null) {
				name = "";
			}
			if (name.equals("小V正在为你下载中。。。")) {
				already = true;
			}
		}
		if (!already) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type",   "23");
            map.put("name",   "小V正在为你下载中。。。");
			li_goods.add(map);
			SpecialAdapter lia_goods = (SpecialAdapter)list_goods.getAdapter();  
			lia_goods.notifyDataSetChanged();  //数据集变化后,通知适配器
		}
	}		
	/**
	 * The market summary placeholder has no "result", so the row click in ShowMarketBrief ignores
	 * it.
	 */
	public void AddGettingNote_GoodsB() {	
        Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		ListView list_goodsb = (ListView) findViewById(R.id.goodslist);
		boolean already = false;
		int notepos = (list_goodsb.getCount()-1);
		if (notepos >= 0) {
			String name = (String)li_goodsb.get(notepos).get("name");
			if (name == null) {
				name = "";
			}
			if (name.equals("小V正在为你下载中。。。")) {
				already = true;
			}
		}
		if (!already) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type",   "23");
            map.put("name",   "小V正在为你下载中。。。");
			li_goodsb.add(map);
			SpecialAdapter lia_goodsb = (SpecialAdapter)list_goodsb.getAdapter();  
			lia_goodsb.notifyDataSetChanged();  //数据集变化后,通知适配器
		}
	}

	//判断结果列表显示下载提示是否存在
	public boolean RemoveGettingNote_ResultB() {
		// Removes the last row only if it is the placeholder and reports whether it did. The
		// handler uses that result to tell a paging reply from a first-page reply the user
		// cancelled. The adapter is notified whenever the list is not empty.
		ListView list_resultb = (ListView)findViewById(R.id.resultlist);
		String func;
		boolean removed = false;
		int notepos = list_resultb.getCount()-1;
		if (notepos >= 0){
			func = (String)li_resultb.get(notepos).get("func");
			if(func == null){func = "";}
			if (func.equals("小V正在为你下载中。。。")){
				li_resultb.remove(notepos);
				removed = true;
			}
			@SuppressWarnings("unchecked")
			SpecialAdapter listItemAdapter_r = (SpecialAdapter)list_resultb.getAdapter();
			listItemAdapter_r.notifyDataSetChanged();
		}

		return removed;
	}

	//判断结果详细列表显示下载提示是否存在
	public boolean RemoveGettingNote_Result() {
		// Same check for the detail list; hgetresult calls it only while tag 4 is current.
		ListView list_result = (ListView)findViewById(R.id.resultlist);
		String func;
		boolean removed = false;
		int notepos = list_result.getCount()-1;
		if (notepos >= 0){
			func = (String)li_result.get(notepos).get("func");
			if(func == null){func = "";}
			if (func.equals("小V正在为你下载中。。。")){
				li_result.remove(notepos);
				removed = true;
			}
			@SuppressWarnings("unchecked")
			SpecialAdapter listItemAdapter_r = (SpecialAdapter)list_result.getAdapter();
			listItemAdapter_r.notifyDataSetChanged();
		}

		return removed;
	}

	//判断市场列表显示下载提示是否存在
	public boolean RemoveGettingNote_Goods() {
		// Offer list version, keyed on "name"; hgetshop calls it for tags 12 and 13.
		ListView list_goods = (ListView)findViewById(R.id.goodslist);
		String name;
		boolean removed = false;
		int notepos = list_goods.getCount()-1;
		if (notepos >= 0){
			name = (String)li_goods.get(notepos).get("name");
			if(name == null){name = "";}
			if (name.equals("小V正在为你下载中。。。")){
				li_goods.remove(notepos);
				removed = true;
			}
			@SuppressWarnings("unchecked")
			SpecialAdapter lia_goods = (SpecialAdapter)list_goods.getAdapter();
			lia_goods.notifyDataSetChanged();
		}

		return removed;
	}

	//判断市场详细列表显示下载提示是否存在
	public boolean RemoveGettingNote_GoodsB() {
		// Market summary version, called by hgetmarketb only while tag 16 is current.
		ListView list_goodsb = (ListView)findViewById(R.id.goodslist);
		String name;
		boolean removed = false;
		int notepos = list_goodsb.getCount()-1;
		if (notepos >= 0){
			name = (String)li_goodsb.get(notepos).get("name");
			if(name == null){name = "";}
			if (name.equals("小V正在为你下载中。。。")){
				li_goodsb.remove(notepos);
				removed = true;
			}
			@SuppressWarnings("unchecked")
			SpecialAdapter lia_goodsb = (SpecialAdapter)list_goodsb.getAdapter();
			lia_goodsb.notifyDataSetChanged();
		}

		return removed;
	}

	//父窗口局部更新物品简要列表
	public void UpdateResultBriefNbr(String result,int change) {
		// Adds change to the count of the summary row whose kind equals result, and removes the
		// row when the count drops to 0 or below. It does not notify the adapter; callers that
		// show the summary must do that. For example, count 3 with change -1 becomes 2, and count
		// 1 with change -1 removes the row.
		if(li_resultb != null){
			HashMap<String, Object> map;
			String s,s1;
			int i,l;
			int number = 0;
			l = li_resultb.size();
			for(i=0;i<l;i++){
				map = li_resultb.get(i);
				s = (String)map.get("result");
				if(s == null){s = "";}
				if(s.equals(result)){
					// Strips the label added by AddResultBList before parsing. A failed parse
					// leaves number at 0, so the new count equals change.
					s1 = ((String)map.get("number")).replace("数量：", "");
					try {
						number = Integer.parseInt(s1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					number = number+change;
					if(number > 0){
						map.put("number","数量："+Integer.toString(number));
						// Remove and re-add at the same index keeps the row's position.
						li_resultb.remove(i);
						li_resultb.add(i, map);
					}else{
						li_resultb.remove(i);
					}
					break;
				}
			}
			// i reaches l only when no row matched, as when a bought kind is not yet in the
			// summary. itemchanged then makes BackToLastView reload.
			if(i == l){
				itemchanged = true;
			}
		}
	}

	//父窗口局部更新物品简要列表
	public void UpdateResultBriefOnsale(String result) {
		// Marks the summary row of the kind as on sale if any loaded detail row carries the
		// on-sale marker, and clears it otherwise. It only sees detail rows already loaded, so
		// unloaded pages do not count.
		if((li_result != null)&&(li_resultb != null)){
			HashMap<String, Object> map,map2;
			String s,s1;
			boolean bonsale = false;
			int i,l;
			l = li_result.size();
			for(i=0;i<l;i++){
				map = li_result.get(i);
				s = (String)map.get("onsale");
				if(s == null){s = "";}
				if(s.contains("出售中")){
					bonsale = true;
					break;
				}
			}
			l = li_resultb.size();
			for(i=0;i<l;i++){
				map2 = li_resultb.get(i);
				s1 = (String)map2.get("result");
				if(s1 == null){s1 = "";}
				if(s1.equals(result)){
					if(bonsale == true){
						map2.put("onsale","出售中");
					}else{
						map2.put("onsale","");
					}
					li_resultb.remove(i);
					li_resultb.add(i, map2);
					break;
				}
			}
		}
	}
	
	//父窗口局部更新市场简要列表
	@SuppressWarnings("unchecked")
	public void UpdateMarketBrief(String result) {
		// Rebuilds the summary row of the kind from the offers now in li_goods. The count is the
		// number of offers, and the range runs from the lowest to the highest price. With no
		// offers left, the row is removed. For example, prices 50, 80 and 30 give count 3, lowest
		// 30 and highest 80.
		if((li_goods != null)&&(li_goodsb != null)){
			HashMap<String, Object> map;
			String r,s;
			int i,l;
			int price=0;
			// The high start value lets the first parsed price become the minimum.
			int minprice = 999999999;
			int maxprice = 0;
			int number = 0;
			l = li_goods.size();
			// A price that fails to parse reuses the previous row's value (0 at first) in the
			// range.
			for(i=0;i<l;i++){
				map = li_goods.get(i);
				s = (String)map.get("price");
				s = s.replace("售价：", "");
				try {
					price = Integer.parseInt(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(price < minprice){minprice = price;}
				if(price > maxprice){maxprice = price;}
			}
			number = l;
			l = li_goodsb.size();
			for(i=0;i<l;i++){
				map = li_goodsb.get(i);
				r = (String)map.get("result");
				if(r == null){r = "";}
				if(r.equals(result)){
					if(number > 0){
						map.put("number", "数量："+Integer.toString(number));
						map.put("minprice", "最低价："+Integer.toString(minprice));
						map.put("maxprice", "最高价："+Integer.toString(maxprice));
						li_goodsb.remove(i);
						li_goodsb.add(i, map);
					}else{
						li_goodsb.remove(i);
					}
					break;
				}
			}
		}
	}

	//回到父窗口
	public void BackToLastView() {
		Intent brd_i;
		// At the summary level, it broadcasts the "weather.update" action and finishes. Deeper
		// levels look at the tag one level down. This method never lowers level itself; the Show*
		// method it calls sets level.
		if (level == 0){
			brd_i = new Intent();
			brd_i.setAction("weather.update");
			sendBroadcast(brd_i);
			finish();
		}else{
			// Tag 15 is always below level 1, because only ShowResultBrief writes viewhis[0]. The
			// summary is reloaded if a kind count could not be updated in memory, and otherwise
			// reused with its saved scroll position.
			if (viewhis[level-1] == 15){//系统物品列表界面
				if(itemchanged){
					ShowResultBrief(false);
					resultlistb[0].putInt("length", 0);
					GetWishResultBrief("d*&f%0a+!uhhl^.t",60);
					itemchanged = false;
				}else{
					ShowResultBrief(true);
				}
			}else if (viewhis[level-1] == 16){//市场物品列表界面
				// From the market offers at level 2 the market summary is reused. Level 1 of the
				// market or shop never reaches this branch, because viewhis[0] is 15.
				ShowMarketBrief(true);
			}
		}
	}

	//设置包含图片的界面
	public void SetResourcefromUrl(final String srcname, final int srcid, final Dialog gdialog, boolean needtoast) {
		// Finds the ImageView in the given dialog or, when none is given, in the activity. It asks
		// Ex_ImageLoader for the named image: a cached drawable is set at once, and otherwise the
		// blank image is set, an optional toast is shown, and the callback sets the drawable when
		// loading ends.
		Ex_ImageLoader imgloader = new Ex_ImageLoader(1);
		Drawable cachedImage = null;

		if(gdialog != null){
			final ImageView img = (ImageView)gdialog.findViewById(srcid);
			if((srcname != null)&&(!srcname.equals(""))){
				cachedImage = imgloader.loadDrawable("http://drawable.imagehost.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						try{
							img.setImageDrawable(imageDrawable);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
			// loadDrawable's return value is set now when it is not null. A null return means the
			// callback fills the view later, so the blank image holds its place until then.
			if (cachedImage != null) {
				try{
					img.setImageDrawable(cachedImage);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					img.setImageResource(R.drawable.blank);
				}catch(Exception e){
					e.printStackTrace();
				}
				// Every caller passes true, so a "loading" toast appears whenever the header image
				// was not cached.
				if(needtoast){
					Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			// The activity version must run after setContentView, because srcid is looked up in
			// the current layout.
			final ImageView img = (ImageView)findViewById(srcid);
			if((srcname != null)&&(!srcname.equals(""))){
				cachedImage = imgloader.loadDrawable("http://drawable.imagehost.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						try{
							img.setImageDrawable(imageDrawable);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
			if (cachedImage != null) {
				try{
					img.setImageDrawable(cachedImage);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					img.setImageResource(R.drawable.blank);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(needtoast){
					Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bkeychanged;
		// Back always goes through BackToLastView and is consumed; other keys go to the framework.
		if (keyCode == KeyEvent.KEYCODE_BACK){//按返回键
			BackToLastView();
			bkeychanged = true;
		}else{
			bkeychanged = super.onKeyDown(keyCode, event);//返回框架处理
		}
		return bkeychanged;
	}
	//接收其他界面回传的结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 0 comes from the MysteryPills buttons. Its "result" extra decides the
		// reload: "shopchanged" reloads the shop, and "resultchanged" reloads the item summary
		// from the first page. Any other value changes nothing.
		String result;
		if (requestCode == 0) {
			if (resultCode == 0){
				result = data.getStringExtra("result");
				if(result == null){result = "nochange";}
				if(result.equals("shopchanged")){//商店数据有变更，更新界面
					ShowShop(false,12);
					GetShopList("shop","d*&f%0a+!uhhl^.t",60,"");
				}
				if(result.equals("resultchanged")){//物品数据有变更，更新界面
					ShowResultBrief(false);
					resultlistb[0].putInt("length", 0);
					GetWishResultBrief("d*&f%0a+!uhhl^.t",60);
				}
			}
		}
	}
	
	
	@Override 
    public boolean onContextItemSelected(MenuItem item) { 
        // 处理菜单的点击事件 
		String menu=(String)item.getTitle();
		// The menu is dispatched on title text, because every item shares id 1 in the summary
		// menu, and the titles here must match those added in the context-menu listeners.
		if(menu==null){
			menu="";
		}
		// Uses the item with the same flow as the detail click: the confirm dialog, then either
		// UseResult without a target or dialog 11 for items that need one.
		if(menu.equals("使用这个道具")){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	    	builder.setMessage("确定要使用“"+selresultname+"”吗？").setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                    alertdialog.dismiss();
	            		
	                    if(!needtarget){
	            			final ProgressDialog pdialog = ProgressDialog.show(MyItems.this.instance, "", "请稍候...",true);
	            			pdialog.setCancelable(true);
	            			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	            				@Override
	            				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            					if(keyCode==KeyEvent.KEYCODE_BACK){
	            						pdialog.dismiss();;
	            					}
	            					return false;
	            				}
	            			});
	            			// Same handler as the detail-click path. A removed item drops its
	            			// detail row when tag 4 is current and decrements the summary count.
	            			// From the summary menu, UpdateResultBriefNbr alone updates the count.
	            			huse = new Handler(Looper.getMainLooper()) {
	            				@Override
	            				public void handleMessage(Message msg) {
	            					if(pdialog!=null && pdialog.isShowing()){
	            						pdialog.dismiss();
	            						
	                            		String message="";
	                            		String del="1";
	            	                  	Bundle d =msg.getData();
	            	                  	if(d!=null){
	            	                  		message=d.getString("message");
	            	                  		del=d.getString("del");
	            	                  	}
	            	                  	message=message==null?"":message;
	            	                  	del=del==null?"1":del;
	            	                  	if(del.equals("1")){
	            		        			ListView list_result=(ListView)findViewById(R.id.resultlist);
	            		        			SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
	            		        			// delete this line
	            		        			if(viewhis[level]==4){
	            			        			li_result.remove(selitem);
	            		        			}
	            			        		//update the table
	            	               			UpdateResultBriefNbr(selresult,-1);
	        		    					lia_result.notifyDataSetChanged();
	        		    					//update use count
	        		    					TextView tcurlove=(TextView)findViewById(R.id.curlove);
	        		    					tcurlove.setText("祝福币："+Integer.toString(curlove)+"个");
	        		    					//the note
	        		    					TextView tnote=(TextView)findViewById(R.id.note);
	        		    					tnote.setText(resultnote);
	            	                  		
	            	                  	}
	        		    				
	            	                	Dialog rdialog=new AlertDialog.Builder(instance)
	            	    				.setMessage(message)
	            	    				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            	    					public void onClick(DialogInterface dialog, int whichButton) {
	            	    						dialog.cancel();
	            	    					}
	            	    				}).create();
	            		        	rdialog.show(); 
	            					} 
	            				}
	            			};
	                    	UseResult(selresultid,selresult,"");
	                    } else
	                    	showDialog(11);
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                        alertdialog.dismiss();
	               }
	        });
	    	AlertDialog alert = builder.create();
	    	alert.show();

		} else if(menu.equals("扔掉这个道具")){
			
	    	// Discard: DeleteResult's reply goes to hdelresult, and on success the detail row at
	    	// selitem is removed and the kind's count drops by one.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	    	builder.setMessage("确定要把道具“"+selresultname+"”扔掉吗？").setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                    alertdialog.dismiss();
	            		
	        			final ProgressDialog pdialog = ProgressDialog.show(MyItems.this.instance, "", "请稍候...",true);
	        			pdialog.setCancelable(true);
	        			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        				@Override
	        				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        					if(keyCode==KeyEvent.KEYCODE_BACK){
	        						pdialog.dismiss();;
	        					}
	        					return false;
	        				}
	        			});
	        			hdelresult = new Handler(Looper.getMainLooper()) {
	        				@Override
	        				public void handleMessage(Message msg) {
	        					if(pdialog!=null && pdialog.isShowing()){
	        						pdialog.dismiss();
	        						
	                        		String message="";
	                        		String succ="1";
	        	                  	Bundle d =msg.getData();
	        	                  	if(d!=null){
	        	                  		message=d.getString("message");
	        	                  		succ=d.getString("succ");
	        	                  	}
	        	                  	message=message==null?"":message;
	        	                  	succ=succ==null?"1":succ;
	        	                  	// A missing success flag counts as "1" here, so the row is
	        	                  	// removed unless the server said otherwise.
	        	                  	if(succ.equals("1")){
	        	                		ListView list_result=(ListView)findViewById(R.id.resultlist);
	        	                		SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
	    		        			    // delete this line
	    			        			li_result.remove(selitem);
	    		    					lia_result.notifyDataSetChanged();
	    			        		    //update the table
	               	         			UpdateResultBriefNbr(selresult,-1);
	        	                  		
	        	                  	}
	        		    			
	        	                	Toast.makeText(instance,message,Toast.LENGTH_LONG).show();
	        				        
	        					}
	        				}
	        			};
	                	DeleteResult(selresultid);
	               
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                        alertdialog.dismiss();
	               }
	        });
	    	AlertDialog alert = builder.create();
	    	alert.show();
			
		} else if(menu.equals("送给别人")){
			// A single item is given, so the count is fixed at 1 before the user search opens.
			givenbr=1;
			showDialog(12);
		} else if(menu.equals("送给别人（批量）")){
			// The batch give from the summary asks for a count in dialog 16, which then opens
			// dialog 12.
			showDialog(16);
		} else if(menu.equals("在自由市场出售")){
			// Dialog 13 asks for a price and then calls SellResult with type "sell".
			showDialog(13);
		} else if(menu.equals("不出售")){
			
	    	// Withdraw: SellResult with type "not sell" and an empty price. The handler rewrites
	    	// the row's sale text from the reply's action and then refreshes the summary marker.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	    	builder.setMessage("确定要把道具“"+selresultname+"”从自由市场收回吗？").setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                    alertdialog.dismiss();
	            		
	        			final ProgressDialog pdialog = ProgressDialog.show(MyItems.this.instance, "", "请稍候...",true);
	        			pdialog.setCancelable(true);
	        			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        				@Override
	        				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        					if(keyCode==KeyEvent.KEYCODE_BACK){
	        						pdialog.dismiss();;
	        					}
	        					return false;
	        				}
	        			});
	        			hsellresult = new Handler(Looper.getMainLooper()) {
	        				@Override
	        				public void handleMessage(Message msg) {
	        					if(pdialog!=null && pdialog.isShowing()){
	        						pdialog.dismiss();
	        						
	    		                  	String action="";
	    		                  	String resultmsg="";
	    	        	           	Bundle d =msg.getData();
	    	        	          	if(d!=null){
	    	        	          		action=d.getString("action");
	    	        	          		resultmsg=d.getString("msg");
	    	        	    	    }
	    	        	          	action=action==null?"":action;
	    	        	          	resultmsg=resultmsg==null?"":resultmsg;
	    	        	          	// Only these two actions rewrite the row at selitem; any other
	    	        	          	// action only shows the message.
	    	        	          	if(action.equals("sell")){
	    	        	    			HashMap<String, Object> map = li_result.get(selitem);
	    	        	    			map.put("type","22");
	    	        	    			map.put("onsale", "出售中");
	    	        		    		ListView list_result=(ListView)findViewById(R.id.resultlist);
	    	        		    		SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
	    	        	    			li_result.remove(selitem);
	    	        	    			li_result.add(selitem,map);
	    	        	    			// notify
	    	            	    		lia_result.notifyDataSetChanged();
	    	        	          	} else if(action.equals("not sell")){
		    	        	    			HashMap<String, Object> map = li_result.get(selitem);
		    	        	    			map.put("type","22");
		    	        	    			map.put("onsale","");
		    	        		    		ListView list_result=(ListView)findViewById(R.id.resultlist);
		    	        		    		SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
		    	        	    			li_result.remove(selitem);
		    	        	    			li_result.add(selitem,map);
		    	        	    			// notify
				            	    		lia_result.notifyDataSetChanged();
	    	        	          	}
	    	        	    	// update the table
	    	        	    	UpdateResultBriefOnsale(selresult);
	    		                  	// UpdateResultBriefOnsale runs before this toast whatever the
	    		                  	// action, so the summary marker always matches the loaded
	    		                  	// detail rows.
	    		                  	Toast.makeText(instance, resultmsg, Toast.LENGTH_SHORT).show();
	        				        
	        					}
	        				}
	        			};
	                	SellResult(selresultid,"","not sell");
	               
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                        alertdialog.dismiss();
	               }
	        });
	    	AlertDialog alert = builder.create();
	    	alert.show();
			
		} else if(menu.equals("出售给系统")){
			
	    	// Sell to system: on a del of "1" the row is removed and the count drops by one. The
	    	// balance label is refreshed either way, because the reply always carries a balance.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	    	builder.setMessage("确定要将道具“"+selresultname+"”出售给系统吗？").setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                    alertdialog.dismiss();
	            		
	        			final ProgressDialog pdialog = ProgressDialog.show(MyItems.this.instance, "", "请稍候...",true);
	        			pdialog.setCancelable(true);
	        			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        				@Override
	        				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        					if(keyCode==KeyEvent.KEYCODE_BACK){
	        						pdialog.dismiss();;
	        					}
	        					return false;
	        				}
	        			});
	        			hsellsys = new Handler(Looper.getMainLooper()) {
	        				@Override
	        				public void handleMessage(Message msg) {
	        					if(pdialog!=null && pdialog.isShowing()){
	        						pdialog.dismiss();
	        						
	                        		String message="";
	                        		String del="1";
	        	                  	Bundle d =msg.getData();
	        	                  	if(d!=null){
	        	                  		message=d.getString("message");
	        	                  		del=d.getString("del");
	        	                  	}
	        	                  	message=message==null?"":message;
	        	                  	del=del==null?"1":del;
	        	                  	if(del.equals("1")){
		        		    			ListView list_result=(ListView)findViewById(R.id.resultlist);
		        		    			SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
	    		        			    // delete this line
	    			        			li_result.remove(selitem);
	    		    					lia_result.notifyDataSetChanged();
	    		    					// update
	    		               			UpdateResultBriefNbr(selresult,-1);
	        	                  	}
	    		    				//update use count
	    		    				TextView tcurlove=(TextView)findViewById(R.id.curlove);
	    		    				tcurlove.setText("祝福币："+Integer.toString(curlove)+"个");
	        		    			
	        	                	Toast.makeText(instance,message,Toast.LENGTH_LONG).show();
	        				        
	        					}
	        				}
	        			};
	                	SellResultSys(selresultid);
	               
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                        alertdialog.dismiss();
	               }
	        });
	    	AlertDialog alert = builder.create();
	    	alert.show();
			
		}
		// Every branch above works through dialogs and threads, and the framework's default result
		// is returned.
		return super.onContextItemSelected(item); 
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every dialog id gets the same bare dialog with no title and with the keyboard hidden.
		// Its content is set in onPrepareDialog each time the dialog is shown.
		Dialog dialog=new Dialog(this,R.style.NobgDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	   	return dialog;
	}

    @Override
    protected void onPrepareDialog(int dialogid, Dialog dialog)
    {
        // Rebuilds content and listeners on each show, because the dismiss listener below swaps
        // the content for the blank layout.
        switch (dialogid)
        {

        // Picks a target user for an item that needs one. One button runs an exact search and the
        // other a fuzzy one. Each click makes a fresh row list and adapter, so results of an
        // earlier search are dropped.
        case 11:/* 使用道具 搜索用户 */
        {
            dialog.setContentView(R.layout.wishes_dialog_tuser);
            SetResourcefromUrl("wish_searchuserbg", R.id.bg, dialog, true);

            Button bjqsearch = (Button) dialog.findViewById(R.id.jqsearch);
            bjqsearch.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // The list and adapter are created per search so that the row click below
                    // reads the list bound to this search.
                    final ListView list_tuser = (ListView) dialog.findViewById(R.id.userlist);
                    final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
                    final SpecialAdapter lia_tuser = new SpecialAdapter(instance, li_tuser, R.layout.wishes_listitem_tuser, new String[] { "userid" }, new int[] { R.id.userid });
                    list_tuser.setAdapter(lia_tuser);
                    list_tuser.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
                        {
                            String tuser = (String) li_tuser.get(pos).get("userid");
                            // Empty ids and the not-found row from SearchTUser are ignored.
                            if (tuser == null || tuser.equals("") || tuser.equals("找不到符合条件的用户"))
                            {
                            } else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                builder.setMessage("确定要对" + tuser + "使用道具吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface alertdialog, int id)
                                    {
                                        alertdialog.dismiss();
                                        // Closes the search dialog too, so only the progress
                                        // dialog stays on screen while UseResult runs.
                                        dialog.dismiss();
                                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                        pdialog.setCancelable(true);
                                        pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                        {
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                            {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                                return false;
                                            }
                                        });

                                        // Same use-result handling as the menu path; the detail
                                        // row is removed only when tag 4 is current.
                                        huse = new Handler(Looper.getMainLooper())
                                        {
                                            public void handleMessage(Message msg)
                                            {

                                                if (pdialog != null && pdialog.isShowing())
                                                {
                                                    pdialog.dismiss();

                                                    String message = "";
                                                    String del = "1";
                                                    Bundle d = msg.getData();
                                                    if (d != null)
                                                    {
                                                        message = d.getString("message");
                                                        del = d.getString("del");
                                                    }
                                                    if (message == null) message = "";
                                                    if (del == null) del = "1";

                                                    if (del.equals("1"))
                                                    {
                                                        ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                        SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                        if (viewhis[level] == 4) li_result.remove(selitem);
                                                        UpdateResultBriefNbr(selresult, -1);

                                                        lia_result.notifyDataSetChanged();

                                                        TextView tcurlove = (TextView) findViewById(R.id.curlove);
                                                        tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");
                                                        TextView tnote = (TextView) findViewById(R.id.note);
                                                        tnote.setText(resultnote);
                                                    }

                                                    Dialog rdialog = new AlertDialog.Builder(instance).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int whichButton)
                                                        {
                                                            dialog.cancel();
                                                        }
                                                    }).create();
                                                    rdialog.show();
                                                }

                                            }
                                        };
                                        UseResult(selresultid, selresult, tuser);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface alertdialog, int id)
                                    {
                                        alertdialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    });
                    EditText etuser = (EditText) dialog.findViewById(R.id.user);
                    // String.valueOf on the Editable gives its text, so an empty field compares
                    // equal to "".
                    String stuser = String.valueOf(etuser.getText());
                    if (stuser == null) stuser = "";

                    if (stuser.equals(""))
                    {
                        Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {

                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在搜索...", true);
                        pdialog.setCancelable(true);

                        // SearchTUser fills this private list on its thread, and the handler
                        // copies it into li_tuser on the main thread before notifying the adapter.
                        final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
                        // If the user dismissed the search progress, the results are discarded.
                        htuser = new Handler(Looper.getMainLooper())
                        {
                            public void handleMessage(Message msg)
                            {
                                if (pdialog != null && pdialog.isShowing())
                                {
                                    pdialog.dismiss();
                                    li_tuser.addAll(found);
                                    lia_tuser.notifyDataSetChanged();
                                }
                            }
                        };

                        // true asks the server for an exact match.
                        SearchTUser(stuser, true, found);
                    }
                }
            });

            // The fuzzy search is identical except that SearchTUser gets false.
            Button bmhsearch = (Button) dialog.findViewById(R.id.mhsearch);
            bmhsearch.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    final ListView list_tuser = (ListView) dialog.findViewById(R.id.userlist);
                    final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
                    final SpecialAdapter lia_tuser = new SpecialAdapter(instance, li_tuser, R.layout.wishes_listitem_tuser, new String[] { "userid" }, new int[] { R.id.userid });
                    list_tuser.setAdapter(lia_tuser);
                    list_tuser.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
                        {
                            String tuser = (String) li_tuser.get(pos).get("userid");
                            if (tuser == null || tuser.equals("") || tuser.equals("找不到符合条件的用户"))
                            {
                            } else
                            {
                                AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                                builder.setMessage("确定要对" + tuser + "使用道具吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface alertdialog, int id)
                                    {
                                        alertdialog.dismiss();
                                        dialog.dismiss();
                                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                        pdialog.setCancelable(true);
                                        pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                        {
                                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                            {
                                                if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                                return false;
                                            }
                                        });

                                        huse = new Handler(Looper.getMainLooper())
                                        {
                                            public void handleMessage(Message msg)
                                            {

                                                if (pdialog != null && pdialog.isShowing())
                                                {
                                                    pdialog.dismiss();

                                                    String message = "";
                                                    String del = "1";
                                                    Bundle d = msg.getData();
                                                    if (d != null)
                                                    {
                                                        message = d.getString("message");
                                                        del = d.getString("del");
                                                    }
                                                    if (message == null) message = "";
                                                    if (del == null) del = "1";

                                                    if (del.equals("1"))
                                                    {
                                                        ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                        SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                        if (viewhis[level] == 4) li_result.remove(selitem);
                                                        UpdateResultBriefNbr(selresult, -1);

                                                        lia_result.notifyDataSetChanged();

                                                        TextView tcurlove = (TextView) findViewById(R.id.curlove);
                                                        tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");
                                                        TextView tnote = (TextView) findViewById(R.id.note);
                                                        tnote.setText(resultnote);
                                                    }

                                                    Dialog rdialog = new AlertDialog.Builder(instance).setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener()
                                                    {
                                                        public void onClick(DialogInterface dialog, int whichButton)
                                                        {
                                                            dialog.cancel();
                                                        }
                                                    }).create();
                                                    rdialog.show();
                                                }

                                            }
                                        };
                                        UseResult(selresultid, selresult, tuser);
                                    }
                                }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface alertdialog, int id)
                                    {
                                        alertdialog.dismiss();
                                    }
                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }
                        }

                    });
                    EditText etuser = (EditText) dialog.findViewById(R.id.user);
                    String stuser = String.valueOf(etuser.getText());
                    if (stuser == null) stuser = "";

                    if (stuser.equals(""))
                    {
                        Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在搜索...", true);
                        pdialog.setCancelable(true);

                        final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
                        htuser = new Handler(Looper.getMainLooper())
                        {
                            public void handleMessage(Message msg)
                            {
                                if (pdialog != null && pdialog.isShowing())
                                {
                                    pdialog.dismiss();
                                    li_tuser.addAll(found);
                                    lia_tuser.notifyDataSetChanged();
                                }
                            }
                        };

                        SearchTUser(stuser, false, found);
                    }
                }
            });
        }
            break;
        case 12:/* 送给别人 搜索用户 */
        {
            // Picks the receiver of a give. The structure matches dialog 11, but it calls
            // GiveResult with givenbr and refuses the user's own id.
            dialog.setContentView(R.layout.wishes_dialog_tuser);
            SetResourcefromUrl("wish_searchuserbg", R.id.bg, dialog, true);

            Button bjqsearch = (Button) dialog.findViewById(R.id.jqsearch);
            bjqsearch.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    final ListView list_tuser = (ListView) dialog.findViewById(R.id.userlist);
                    final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
                    final SpecialAdapter lia_tuser = new SpecialAdapter(instance, li_tuser, R.layout.wishes_listitem_tuser, new String[] { "userid" }, new int[] { R.id.userid });
                    list_tuser.setAdapter(lia_tuser);
                    list_tuser.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
                        {
                            // A row without an id ends the click here, before the self check reads
                            // it.
                            String tuser = (String) li_tuser.get(pos).get("userid");
                            if (tuser == null) return;
                            // Compares without regard to case, so the user cannot give to their
                            // own id in another case.
                            if (tuser.toUpperCase().equals(userid.toUpperCase()))
                            {
                                Toast.makeText(instance, "不能将道具送给自己", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (tuser == null || tuser.equals("") || tuser.equals("找不到符合条件的用户")) return;

                            String note = "";
                            // From the summary there is no single item id, so the question
                            // includes the count. For example, givenbr 3 makes the prompt end with
                            // "3个吗？".
                            if (selresultid.equals(""))
                            {
                                note = "确定要送给" + tuser + Integer.toString(givenbr) + "个吗？";
                            } else
                            {
                                note = "确定要送给" + tuser + "吗？";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                            builder.setMessage(note).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface alertdialog, int id)
                                {
                                    alertdialog.dismiss();
                                    dialog.dismiss();
                                    final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                    pdialog.setCancelable(true);
                                    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                    {
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                        {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                            return false;
                                        }
                                    });

                                    // A missing success flag counts as "1", so the lists are
                                    // updated unless the server reported failure.
                                    hgiveresult = new Handler(Looper.getMainLooper())
                                    {
                                        public void handleMessage(Message msg)
                                        {
                                            if (pdialog != null && pdialog.isShowing())
                                            {
                                                pdialog.dismiss();

                                                String message = "";
                                                String succ = "1";
                                                Bundle d = msg.getData();
                                                if (d != null)
                                                {
                                                    message = d.getString("message");
                                                    succ = d.getString("succ");
                                                }
                                                if (message == null) message = "";
                                                if (succ == null) succ = "1";

                                                if (succ.equals("1"))
                                                {
                                                    // Removes the given item's row only when the detail
                                                    // list is on screen, because selitem indexes that
                                                    // list.
                                                    if (viewhis[level] == 4)
                                                    {
                                                        ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                        SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                        li_result.remove(selitem);

                                                        lia_result.notifyDataSetChanged();
                                                    }
                                                    // Lowers the summary count by the number given. For
                                                    // example, a count of 5 with givenbr 2 leaves 3.
                                                    UpdateResultBriefNbr(selresult, 0 - givenbr);
                                                    // UpdateResultBriefNbr does not notify, so the
                                                    // summary adapter is refreshed here when it is the
                                                    // visible list.
                                                    if (viewhis[level] == 15) ((SpecialAdapter) ((ListView) findViewById(R.id.resultlist)).getAdapter()).notifyDataSetChanged();
                                                }
                                                Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    };
                                    // selresultid is empty for a batch give from the summary, so
                                    // the server gets the kind and count instead of one item id.
                                    GiveResult(selresultid, tuser, selresult, Integer.toString(givenbr));
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface alertdialog, int id)
                                {
                                    alertdialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    });
                    EditText etuser = (EditText) dialog.findViewById(R.id.user);
                    String stuser = String.valueOf(etuser.getText());
                    if (stuser == null) stuser = "";

                    if (stuser.equals(""))
                    {
                        Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {

                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在搜索...", true);
                        pdialog.setCancelable(true);

                        final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
                        htuser = new Handler(Looper.getMainLooper())
                        {
                            public void handleMessage(Message msg)
                            {
                                if (pdialog != null && pdialog.isShowing())
                                {
                                    pdialog.dismiss();
                                    li_tuser.addAll(found);
                                    lia_tuser.notifyDataSetChanged();
                                }
                            }
                        };

                        SearchTUser(stuser, true, found);
                    }
                }
            });

            Button bmhsearch = (Button) dialog.findViewById(R.id.mhsearch);
            bmhsearch.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    final ListView list_tuser = (ListView) dialog.findViewById(R.id.userlist);
                    final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
                    final SpecialAdapter lia_tuser = new SpecialAdapter(instance, li_tuser, R.layout.wishes_listitem_tuser, new String[] { "userid" }, new int[] { R.id.userid });
                    list_tuser.setAdapter(lia_tuser);
                    list_tuser.setOnItemClickListener(new AdapterView.OnItemClickListener()
                    {
                        public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
                        {
                            String tuser = (String) li_tuser.get(pos).get("userid");
                            // Self check for the fuzzy-search result list, the same as for the
                            // exact search.
                            if (tuser.toUpperCase().equals(userid.toUpperCase()))
                            {
                                Toast.makeText(instance, "不能将道具送给自己", Toast.LENGTH_SHORT).show();
                                return;
                            } else if (tuser == null || tuser.equals("") || tuser.equals("找不到符合条件的用户")) return;

                            String note = "";
                            if (selresultid.equals(""))
                            {
                                note = "确定要送给" + tuser + Integer.toString(givenbr) + "个吗？";
                            } else
                            {
                                note = "确定要送给" + tuser + "吗？";
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                            builder.setMessage(note).setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface alertdialog, int id)
                                {
                                    alertdialog.dismiss();
                                    dialog.dismiss();
                                    final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                    pdialog.setCancelable(true);
                                    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                    {
                                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                        {
                                            if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                            return false;
                                        }
                                    });

                                    hgiveresult = new Handler(Looper.getMainLooper())
                                    {
                                        public void handleMessage(Message msg)
                                        {
                                            if (pdialog != null && pdialog.isShowing())
                                            {
                                                pdialog.dismiss();

                                                String message = "";
                                                String succ = "1";
                                                Bundle d = msg.getData();
                                                if (d != null)
                                                {
                                                    message = d.getString("message");
                                                    succ = d.getString("succ");
                                                }
                                                if (message == null) message = "";
                                                if (succ == null) succ = "1";

                                                if (succ.equals("1"))
                                                {
                                                    if (viewhis[level] == 4)
                                                    {
                                                        ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                        SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                        li_result.remove(selitem);

                                                        lia_result.notifyDataSetChanged();
                                                    }
                                                    UpdateResultBriefNbr(selresult, 0 - givenbr);
                                                    if (viewhis[level] == 15) ((SpecialAdapter) ((ListView) findViewById(R.id.resultlist)).getAdapter()).notifyDataSetChanged();
                                                }
                                                Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    };
                                    GiveResult(selresultid, tuser, selresult, Integer.toString(givenbr));
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface alertdialog, int id)
                                {
                                    alertdialog.dismiss();
                                }
                            });
                            AlertDialog alert = builder.create();
                            alert.show();
                        }

                    });
                    EditText etuser = (EditText) dialog.findViewById(R.id.user);
                    String stuser = String.valueOf(etuser.getText());
                    if (stuser == null) stuser = "";

                    if (stuser.equals(""))
                    {
                        Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在搜索...", true);
                        pdialog.setCancelable(true);

                        final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
                        htuser = new Handler(Looper.getMainLooper())
                        {
                            public void handleMessage(Message msg)
                            {
                                if (pdialog != null && pdialog.isShowing())
                                {
                                    pdialog.dismiss();
                                    li_tuser.addAll(found);
                                    lia_tuser.notifyDataSetChanged();
                                }
                            }
                        };

                        SearchTUser(stuser, false, found);
                    }
                }
            });
        }
            break;
        case 13:/* 设定价格 */
        {
            // Asks for the sale price, confirms it, and calls SellResult with type "sell". On
            // success the detail row is rewritten with the same on-sale text AddResultList builds.
            dialog.setContentView(R.layout.wishes_dialog_setprice);
            SetResourcefromUrl("wish_sellprice", R.id.bg, dialog, true);

            Button bok = (Button) dialog.findViewById(R.id.ok);
            bok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    EditText eprice = (EditText) dialog.findViewById(R.id.price);
                    // The text is sent as typed; only an empty field is refused.
                    final String sprice = String.valueOf(eprice.getText());
                    if (sprice == null)
                    {
                        Toast.makeText(instance, "请输入价格", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (sprice.equals(""))
                    {
                        Toast.makeText(instance, "请输入价格", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setMessage("确定要以" + sprice + "个祝福币出售" + selresultname + "吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface alertdialog, int id)
                            {
                                alertdialog.dismiss();
                                dialog.dismiss();
                                final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
                                pdialog.setCancelable(true);
                                pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                {
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                    {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                        return false;
                                    }
                                });

                                // The handler closes over sprice, so the row shows the price the
                                // user confirmed.
                                hsellresult = new Handler(Looper.getMainLooper())
                                {
                                    public void handleMessage(Message msg)
                                    {
                                        if (pdialog != null && pdialog.isShowing())
                                        {
                                            pdialog.dismiss();

                                            String action = "";
                                            String resultmsg = "";
                                            Bundle d = msg.getData();
                                            if (d != null)
                                            {
                                                action = d.getString("action");
                                                resultmsg = d.getString("msg");
                                            }
                                            if (action == null) action = "";
                                            if (resultmsg == null) resultmsg = "";

                                            if (action.equals("sell"))
                                            {
                                                HashMap<String, Object> map = li_result.get(selitem);
                                                map.put("type", "22");
                                                // Same format as AddResultList for a listed item, so
                                                // later checks for the on-sale marker treat the row
                                                // alike.
                                                map.put("onsale", "出售中  售价：" + sprice);
                                                ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                li_result.remove(selitem);
                                                li_result.add(selitem, map);
                                                lia_result.notifyDataSetChanged();
                                            } else if (action.equals("not sell"))
                                            {
                                                HashMap<String, Object> map = li_result.get(selitem);
                                                map.put("type", "22");
                                                map.put("onsale", "");
                                                ListView list_result = (ListView) findViewById(R.id.resultlist);
                                                SpecialAdapter lia_result = (SpecialAdapter) list_result.getAdapter();

                                                li_result.remove(selitem);
                                                li_result.add(selitem, map);
                                                lia_result.notifyDataSetChanged();
                                            }
                                            UpdateResultBriefOnsale(selresult);

                                            Toast.makeText(instance, resultmsg, Toast.LENGTH_SHORT).show();

                                        }
                                    }
                                };
                                SellResult(selresultid, sprice, "sell");

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface alertdialog, int id)
                            {
                                alertdialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        // The price dialog closes as soon as the confirmation appears; the
                        // confirmation still holds the entered price.
                        dialog.dismiss();
                    }
                }
            });

            Button bcancel = (Button) dialog.findViewById(R.id.cancel);
            bcancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
            break;
        case 15:/* 购物 选择数目 */
        {
            // Quantity for a shop purchase. It reuses the price layout and starts the field at 1.
            dialog.setContentView(R.layout.wishes_dialog_setprice);
            SetResourcefromUrl("wish_buynbr", R.id.bg, dialog, true);

            EditText enbr = (EditText) dialog.findViewById(R.id.price);
            enbr.setText("1");

            Button bok = (Button) dialog.findViewById(R.id.ok);
            bok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    EditText enbr = (EditText) dialog.findViewById(R.id.price);
                    final String snbr = String.valueOf(enbr.getText());
                    // A failed parse leaves 0, which the check below rejects like any count under
                    // 1.
                    int nbr = 0;
                    try
                    {
                        nbr = Integer.parseInt(snbr);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    if (nbr < 1)
                    {
                        Toast.makeText(instance, "请输入大于0的数字", Toast.LENGTH_SHORT).show();
                        return;
                    } else if (selprice * nbr > curlove)
                    {
                        // The total is price times quantity, checked against the balance before
                        // any request. For example, price 20 with quantity 3 needs 60.
                        Toast.makeText(instance, "购买" + nbr + "个需要" + Integer.toString(selprice * nbr) + "祝福币，但你只有" + Integer.toString(curlove) + "个", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        // fnbr keeps the quantity for the purchase handler and the BuyGoods call.
                        final int fnbr = nbr;
                        AlertDialog.Builder builder = new AlertDialog.Builder(instance);
                        builder.setMessage("确定要花" + (selprice * nbr) + "个祝福币购买" + nbr + "个" + selresultname + "吗？").setCancelable(false).setPositiveButton("确定", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface alertdialog, int id)
                            {
                                alertdialog.dismiss();
                                dialog.dismiss();
                                final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在交易...", true);
                                pdialog.setCancelable(true);
                                pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
                                {
                                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                                    {
                                        if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
                                        return false;
                                    }
                                });

                                hbuygoods = new Handler(Looper.getMainLooper())
                                {
                                    public void handleMessage(Message msg)
                                    {
                                        Bundle b = msg.getData();
                                        String message = "";
                                        String succ = "0";
                                        if (b != null)
                                        {
                                            message = b.getString("message");
                                            if (message == null) message = "";
                                            succ = b.getString("succ");
                                            if (succ == null) succ = "0";
                                        }

                                        if (pdialog != null && pdialog.isShowing())
                                        {
                                            pdialog.dismiss();

                                            if (succ.equals("1"))
                                            {
                                                TextView tcurlove = (TextView) findViewById(R.id.curlove);
                                                tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");

                                                // Adds the bought units to the summary count of the
                                                // kind. If the kind has no summary row, itemchanged
                                                // makes the summary reload on back.
                                                UpdateResultBriefNbr(selresult, fnbr);
                                            }
                                            Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                };
                                // Shop purchases send the chosen quantity, while market purchases
                                // in ShowShop always send 1.
                                BuyGoods(selgoodsid, "shop", Integer.toString(fnbr));
                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener()
                        {
                            public void onClick(DialogInterface alertdialog, int id)
                            {
                                alertdialog.dismiss();
                            }
                        });
                        AlertDialog alert = builder.create();
                        alert.show();
                        dialog.dismiss();
                    }
                }
            });

            Button bcancel = (Button) dialog.findViewById(R.id.cancel);
            bcancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
            break;
        case 16:/* 送给别人 选择数目 */
        {
            // Asks how many units to give. A valid count is stored in givenbr, then this dialog
            // closes and dialog 12 opens to pick the receiver.
            dialog.setContentView(R.layout.wishes_dialog_setprice);
            SetResourcefromUrl("wish_givenbr", R.id.bg, dialog, true);

            EditText enbr = (EditText) dialog.findViewById(R.id.price);
            enbr.setText("1");

            Button bok = (Button) dialog.findViewById(R.id.ok);
            bok.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    EditText enbr = (EditText) dialog.findViewById(R.id.price);
                    final String snbr = String.valueOf(enbr.getText());
                    int nbr = 0;
                    try
                    {
                        nbr = Integer.parseInt(snbr);
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Zero, negative or non-numeric input keeps the dialog open with a toast.
                    if (nbr < 1)
                    {
                        Toast.makeText(instance, "请输入大于0的数字", Toast.LENGTH_SHORT).show();
                        return;
                    } else
                    {
                        givenbr = nbr;
                    }
                    // Runs only after a valid count, because the invalid branch returned.
                    dialog.dismiss();
                    showDialog(12);
                }
            });

            Button bcancel = (Button) dialog.findViewById(R.id.cancel);
            bcancel.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }
            break;
        }

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            public void onDismiss(DialogInterface arg0)
            {
                // Every dialog is reset to the blank layout on dismiss, so onPrepareDialog must
                // set its content again each time.
                dialog.setContentView(R.layout.blank);
                System.gc();
            }
        });

        // Touching outside closes the dialog, which also triggers the blank-layout reset above.
        dialog.setCanceledOnTouchOutside(true);
    }

}
