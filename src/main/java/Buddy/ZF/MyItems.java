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

/**
 * Item list with two levels: level 0 is the brief list of results, and level 1 is the detail list
 * for one chosen result. viewhis[level] holds the code of the view on screen (15 for brief, 4 for
 * detail), and handlers check it before touching a list. scrollhis keeps the scroll position for
 * each level.
 */
public class MyItems extends Activity {

	int level;
	MyItems instance;
	String userid;
	String password;

	ArrayList<HashMap<String, Object>> li_resultb;
	ArrayList<HashMap<String, Object>> li_result;
	ArrayList<HashMap<String, Object>> li_goodsb;
	ArrayList<HashMap<String, Object>> li_goods;
	int curlove;
	int givenbr;
	String resultnote;
	boolean newcomment;
	boolean newfriendwish;
	String lastresult; // result
	String lastresultid;
	String lastgoodsid;
	String selresult; // 当前选定result
	String selresultid; // 当前选定result
	String selgoodsid; // 当前选定goods
	int selprice;
	boolean itemchanged;
	String shopnote;
	String selresultname;
	boolean needtarget;
	int selitem;

	int[] viewhis;
	int[] scrollhis;

	private Handler hgetresultb;
	private Handler hgetresult;

	private Handler hgetmarketb;
	private Handler hgetshop;

	private Bundle[] resultlistb;
	private Bundle[] resultlist;
	private Bundle[] marketblist;
	private Bundle[] shoplist;

	private Handler huse;
	private Handler hdelresult;
	private Handler hsellsys;
	private Handler htuser;
	private Handler hgiveresult;
	private Handler hsellresult;
	private Handler hbuygoods; // 用于购买商品

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Swapping in a blank layout drops the references to the list views before asking for
		// garbage collection.
		setContentView(R.layout.blank);
		System.gc();
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		// This must run before the first setContentView, which happens in ShowResultBrief. Android
		// rejects window features requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		String[] nid = General.GetName();
		userid = nid[0];
		password = nid[1];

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

		viewhis = new int[3];
		scrollhis = new int[3];

		// Each list gets 60 slots, the same number of rows asked for per page.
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

		ShowResultBrief(false);
		// The brief data length is cleared before the first page is requested, so earlier contents
		// are not counted.
		resultlistb[0].putInt("length", 0);
		GetWishResultBrief("d*&f%0a+!uhhl^.t", 60);
		CheckSDCard();

	}

	/**
	 * This is only a warning when external storage is not mounted. The dialog cannot be cancelled
	 * and its one button just closes it.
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
	 * Builds the brief list. With update false it starts an empty list and shows "正在获取..." until
	 * hgetresultb gets its first reply. With update true it reuses li_resultb and restores the
	 * saved scroll position.
	 */
	public void ShowResultBrief(boolean update) {
		setContentView(R.layout.myitems_resultlist);
		level = 0;
		viewhis[level] = 15;
		SetResourcefromUrl("wish_resulthead", R.id.listhead, null, true);

		final ListView list_resultb = (ListView) findViewById(R.id.resultlist);

		if (!update) {
			li_resultb = new ArrayList<HashMap<String, Object>>();
		}

		SpecialAdapter lia_resultb = new SpecialAdapter(this, li_resultb,
				R.layout.wishes_listitem_resultb, new String[] { "name",
						"number", "func", "onsale" }, new int[] { R.id.name,
						R.id.from, R.id.func, R.id.onsale });

		if (li_resultb != null) {
			list_resultb.setAdapter(lia_resultb);
			lia_resultb.notifyDataSetChanged();

			int count = li_resultb.size();
			if (count > 0) {
				// lastresult is the cursor sent with the next GetWishResultBrief page request.
				lastresult = (String) li_resultb.get(count - 1).get("result");
				if (lastresult == null)
					lastresult = "";

				// The last row may be the loading footer, which has no "result" key. In that case
				// the paging cursor falls back to the row before it.
				if (count > 1 && lastresult.equals("")) {
					lastresult = (String) li_resultb.get(count - 2)
							.get("result");
					if (lastresult == null)
						lastresult = "";
				}

			}
			list_resultb.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Stores the first visible position plus one, and setSelection restores it
						// when update is true. For example, if row 9 is at the top, 10 is stored
						// and reselected.
						scrollhis[level] = list_resultb
								.getFirstVisiblePosition() + 1;
					}
					// Paging trigger: once scrolling stops with the last row visible, a footer is
					// shown and the next 60 rows after lastresult are requested.
					if (list_resultb.getLastVisiblePosition() + 1 == list_resultb
							.getCount()
							&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {
						AddGettingNote_ResultB();

						GetWishResultBrief(lastresult, 60);
					}

				}
			});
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
							// A row without a "result" key, such as the footer, is ignored.
							// Returning true consumes the long press, so no context menu opens.
							if (selresult == null) {
								selresult = "";
								return rt;
							}
							selresultid = "";
							selresultname = (String) map.get("name");
							if (selresultname == null)
								selresultname = "";

							String sneedtarget = (String) map.get("needtarget");
							if (sneedtarget == null)
								sneedtarget = "0";
							// Only the string "1" sets needtarget. A missing value or any other
							// value clears it.
							if (sneedtarget.equals("1"))
								needtarget = true;
							else
								needtarget = false;

							selitem = position;

							// Returning false lets the list go on to open the context menu for the
							// row now held in selitem.
							rt = false;
							return rt;
						}
					});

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
					ShowResult(false); // 先有界面
					// The same reset is done for the detail data before its first page.
					resultlist[0].putInt("length", 0);
					GetWishResult("d*&f%0a+!uhhl^.t", 60, selresult);
				}
			});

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

			Button busepills = (Button) findViewById(R.id.usepills);
			busepills.setOnClickListener(new OnClickListener() { // usepills
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(instance, MysteryPills.class);
							intent.putExtra("func", "4");
							intent.putExtra("from", "myresult");
							// The result from MysteryPills comes back with request code 0.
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

							// The shop view is built first, then its first page is requested with
							// an empty cursor.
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
					// Back closes the dialog. Returning false still lets the dialog handle the key
					// itself.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pdialog.dismiss();
					}
					return false;
				}

			});

			// On update no first-load request is pending, so the dialog is closed at once. Rows
			// are then appended only when a footer is removed.
			if (update) {
				pdialog.dismiss();
			}

			hgetresultb = new Handler(Looper.getMainLooper()) {
				@Override
				public void handleMessage(Message msg) {
					boolean removed = false;
					boolean needtoshow = false;

					// Only take the loading footer off while the brief view is still on screen. If
					// the user has moved on, viewhis[level] no longer holds 15 and the footer is
					// left alone.
					if (viewhis[level] == 15) {
						removed = RemoveGettingNote_ResultB();
					}

					// Rows are appended only for a reply this screen still waits for: either the
					// first-load dialog is still showing, or a paging footer was just removed. A
					// late reply after Back closed the dialog on first load is dropped.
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

			if (update == true) {

				list_resultb.setSelection(scrollhis[level]);
			}

			TextView tcurlove = (TextView) findViewById(R.id.curlove);
			tcurlove.setText("祝福币："
					+ java.lang.Integer.toString(this.curlove) + "个");
			TextView tnote = (TextView) findViewById(R.id.note);
			tnote.setText(resultnote);
		}
	}

	/**
	 * Builds the detail list for selresult. Rows are keyed by "resultid", and lastresultid is the
	 * paging cursor.
	 */
	public void ShowResult(boolean update) {
		setContentView(R.layout.myitems_resultlist);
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

			int count = li_result.size();
			if (count > 0) {
				// lastresultid is sent as the cursor with the next GetWishResult page request for
				// this result.
				lastresultid = (String) li_result.get(count - 1).get("resultid");
				if (lastresultid == null)
					lastresultid = "";
			}
			list_result.setOnScrollListener(new OnScrollListener() {
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {
					if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
						// Same scroll bookkeeping as the brief list, kept in the level 1 slot.
						scrollhis[level] = list_result.getFirstVisiblePosition()
								+ 1;
					}
					if (list_result.getLastVisiblePosition() + 1 == list_result
							.getCount()
							&& (scrollState == OnScrollListener.SCROLL_STATE_IDLE)) {

						AddGettingNote_Result(); // 加个划过的底
						GetWishResult(lastresultid, 60, selresult); // 获取结构体下面的结果
					}

				}
			});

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

					String onsale = (String) map.get("onsale");
					if (onsale == null)
						onsale = "";
					// Items marked on sale ("出售中") cannot be used. A tap only records the
					// selection.
					if (onsale.contains("出售中"))
						return;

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

											// Items that need a target go through dialog 11. All
											// others call UseResult straight away with an empty
											// target.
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

												// huse must be set before UseResult, because the
												// reply is delivered to this handler.
												huse = new Handler(
														Looper.getMainLooper()) {
													@Override
													public void handleMessage(
															Message msg) {
														// If Back already closed the progress dialog, the
														// reply is discarded completely: no message and no
														// list change.
														if (pdialog != null
																&& pdialog
																		.isShowing()) {
															pdialog.dismiss();
														} else {
															return;
														}

														String message = "";
														// del defaults to "1" when the reply has no bundle
														// or no "del" entry. In that case the used item is
														// taken off the list.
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

														if (del.equals("1")) {
															ListView list_result = (ListView) findViewById(R.id.resultlist);
															SpecialAdapter lia_result = (SpecialAdapter) list_result
																	.getAdapter();

															// The row is removed only while the detail view is
															// still showing, since selitem indexes li_result.
															if (viewhis[level] == 4) {
																li_result
																		.remove(selitem);
															}

															// The brief count for selresult is reduced by one
															// even if the row was not removed here.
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

														// The reply message is always shown, and is empty
														// when the reply carried none.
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

												UseResult(selresultid,
														selresult, "");
											} else {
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

			list_result
					.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

						@Override
						public void onCreateContextMenu(ContextMenu menu,
								View view, ContextMenuInfo menuInfo) {
							String onsale = (String) li_result.get(selitem)
									.get("onsale");
							if (onsale == null)
								onsale = "";

							// Items on sale offer only "不出售". All other items offer five actions
							// with ids 1 to 5.
							if (!selresultid.equals("")) {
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

					// As in the brief list, the footer is only removed while the detail view (code
					// 4) is still on screen.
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

}
