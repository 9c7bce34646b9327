package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * This activity shows friend, message, search and profile dialogs. Results from background
 * requests come back through the Handler fields, which are all bound to the main looper.
 */
public class Friends extends Activity {

	String userid, seluserid, message, iamvisible;
	int viewhis[], level;
	private Friends instance;
	Dialog todialog, msgdialog;
	String tolisttype;
	String lasttoid;
	private String curtext;
	String dialogtextbak;
	ListView list_to_bak;
	ArrayList<HashMap<String, Object>> li_to, li_msg;
	Bundle msglist[], userinfo;
	private Handler hcheckuser, handlerget, htolist,
			hsearchuser, handleruserinfo;
	String userexistresult;
	boolean inprison;

	private boolean smileyshowing;

	/**
	 * This builds dialog content each time a dialog is shown, keyed by id. Most cases set the
	 * layout here rather than in onCreateDialog, and the dismiss listener at the end clears it
	 * again.
	 */
	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {

		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		switch (id) {
		case 1:
			LoadCheckBoxtoDialog(dialog, "/data/data/Buddy.ZF/v22.ini");
			break;

		case 2:
			dialog.setContentView(R.layout.vdiary_dialog_sendmsg);
			SetResourcefromUrl("vdiary_msg_v300", R.id.bg, dialog, true);

			Button busepills = (Button) dialog.findViewById(R.id.usepills);
			busepills.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "7");
					intent.putExtra("from", "sendmsg");
					startActivity(intent);
				}
			});

			final EditText eto = (EditText) dialog.findViewById(R.id.to);

			final EditText esendmsg = (EditText) dialog.findViewById(R.id.edit);

			eto.setText(seluserid);

			// Leaving the To field with text in it starts an existence check. hcheckuser later
			// writes userexistresult into R.id.exist.
			eto.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View arg0, boolean hasFocus) {
					if (hasFocus == false) {
						String to = String.valueOf(eto.getText());
						if (to == null)
							to = "";
						if (to.equals("")) return;
						// An empty To field is skipped, so no check is made for it.
						CheckUserExist(to);
					}
				}

			});

			// A long press opens the To field's context menu and consumes the event.
			eto.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View arg0) {
					eto.showContextMenu();
					return true;
				}

			});

			eto.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				public void onCreateContextMenu(ContextMenu menu, View arg1,

				ContextMenu.ContextMenuInfo arg2) {
					// The menu is rebuilt from scratch every time it opens.
					menu.clearHeader();
					menu.clear();
					menu.add(0, 0, 0, "从好友中选择")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										public boolean onMenuItemClick(
												MenuItem arg0) {
											final ProgressDialog pdialog = ProgressDialog
													.show(instance, "",
															"正在获取...", true);
											pdialog.setCancelable(true);
											pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {
													// The Back key (code 4) dismisses the progress
													// dialog. The handler then treats the request as
													// abandoned. Returning false lets normal key
													// handling go on.
													if (keyCode == 4)
														pdialog.dismiss();
													return false;
												}
											});

											// Each menu choice replaces the shared htolist with a
											// handler bound to its own progress dialog. Only the
											// latest request's progress dialog is consulted when a
											// list result arrives.
											htolist = new Handler(
													Looper.getMainLooper()) {
												public void handleMessage(
														Message msg) {
													// A list result is dropped once the message dialog
													// is gone, because picking a name only makes sense
													// while the To field is on screen.
													if ((msgdialog == null)
															|| (!msgdialog
																	.isShowing())) {
														return;
													}
													boolean removed = false;
													boolean needtoshow = false;
													// If the picker list is already showing, the result
													// is for a further page. Removing the "getting" row
													// tells the code below that it still has to append
													// the result.
													if ((todialog != null)
															&& (todialog
																	.isShowing())) {
														removed = RemoveGettingNote_To();
													}

													// The progress dialog can be cancelled, so a
													// still-showing pdialog means the user is waiting
													// for the first page. A removed note means a page
													// load was pending. Without either, the result is
													// ignored.
													if ((pdialog != null)
															&& ((pdialog
																	.isShowing()) || removed == true)) {
														if ((pdialog
																.isShowing()))
															pdialog.dismiss();
														needtoshow = true;
													}

													// First page: open dialog 6 before AddToList so the
													// list it fills exists. Later page: the picker is
													// already up, so the result is only appended.
													if (needtoshow) {
														if (todialog == null) {
															showDialog(6);
															AddToList();
														} else if (!todialog
																.isShowing()) {
															showDialog(6);
															AddToList();
														} else {
															RemoveGettingNote_To();
															AddToList();
														}
													}
												}
											};

											// tolisttype has to be set before the request. The
											// scroll listener in dialog 6 reads it to page the
											// same list.
											tolisttype = "0";
											GetToList("0", "d*&f%0a+!uhhl^.t",
													20);
											return false;
										}
									});

					menu.add(0, 1, 0, "从关注的人中选择")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										public boolean onMenuItemClick(
												MenuItem arg0) {
											final ProgressDialog pdialog = ProgressDialog
													.show(instance, "",
															"正在获取...", true);
											pdialog.setCancelable(true);
											pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {
													if (keyCode == 4)
														pdialog.dismiss();
													return false;
												}
											});

											htolist = new Handler(
													Looper.getMainLooper()) {
												public void handleMessage(
														Message msg) {
													if ((msgdialog == null)
															|| (!msgdialog
																	.isShowing())) {
														return;
													}
													boolean removed = false;
													boolean needtoshow = false;
													if ((todialog != null)
															&& (todialog
																	.isShowing())) {
														removed = RemoveGettingNote_To();
													}

													if ((pdialog != null)
															&& ((pdialog
																	.isShowing()) || removed == true)) {
														if ((pdialog
																.isShowing()))
															pdialog.dismiss();
														needtoshow = true;
													}

													if (needtoshow) {
														if (todialog == null) {
															showDialog(6);
															AddToList();
														} else if (!todialog
																.isShowing()) {
															showDialog(6);
															AddToList();
														} else {
															RemoveGettingNote_To();
															AddToList();
														}
													}
												}
											};

											tolisttype = "1";
											GetToList("1", "d*&f%0a+!uhhl^.t",
													20);
											return false;
										}
									});

					menu.add(0, 2, 0, "最近联系过的人")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										public boolean onMenuItemClick(
												MenuItem arg0) {
											final ProgressDialog pdialog = ProgressDialog
													.show(instance, "",
															"正在获取...", true);
											pdialog.setCancelable(true);
											pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {
													if (keyCode == 4)
														pdialog.dismiss();
													return false;
												}
											});

											htolist = new Handler(
													Looper.getMainLooper()) {
												public void handleMessage(
														Message msg) {
													if ((msgdialog == null)
															|| (!msgdialog
																	.isShowing())) {
														return;
													}
													boolean removed = false;
													boolean needtoshow = false;
													if ((todialog != null)
															&& (todialog
																	.isShowing())) {
														removed = RemoveGettingNote_To();
													}

													if ((pdialog != null)
															&& ((pdialog
																	.isShowing()) || removed == true)) {
														if ((pdialog
																.isShowing()))
															pdialog.dismiss();
														needtoshow = true;
													}

													if (needtoshow) {
														if (todialog == null) {
															showDialog(6);
															AddToList();
														} else if (!todialog
																.isShowing()) {
															showDialog(6);
															AddToList();
														} else {
															RemoveGettingNote_To();
															AddToList();
														}
													}
												}
											};

											tolisttype = "2";
											GetToList("2", "d*&f%0a+!uhhl^.t",
													20);
											return false;
										}
									});

				}
			});

			esendmsg.addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					curtext = String.valueOf(esendmsg.getText());
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			// dialogtextbak must be non-null before dialog 2 is prepared. An empty value means
			// there is no draft to restore.
			if (!dialogtextbak.equals("")) {
				SmileyParser.init(instance);
				SmileyParser sp = SmileyParser.getInstance();
				esendmsg.setText(sp.strToSmiley(dialogtextbak));
			}

			final Button showsmileymsg = (Button) dialog
					.findViewById(R.id.showsmiley);
			showsmileymsg.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r = (RelativeLayout) dialog
							.findViewById(R.id.r0);
					ViewGroup.LayoutParams p = r.getLayoutParams();
					if (smileyshowing) {
						// This undoes the widening in the other branch. At 384 high and 320 wide,
						// the scale is 1, giving 239 high and 290 wide. At 768 by 640 (scale 2),
						// it gives 478 by 580.
						float h = (float) p.height / 384;
						float w = (float) p.width / 320;
						p.height = (int) (p.height - h * 145);
						p.width = (int) (w * 290);
						r.setLayoutParams(p);
						RelativeLayout rsmiley = (RelativeLayout) dialog
								.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(View.INVISIBLE);
						smileyshowing = false;
						showsmileymsg
								.setBackgroundResource(R.drawable.btnbg_smiley_show);
					} else {
						// This is the inverse of the hide branch. 239 by 290 becomes 384 by 320,
						// and 478 by 580 becomes 768 by 640. The divisors assume the layout is
						// currently at the size that matches smileyshowing.
						float h = (float) p.height / 239;
						float w = (float) p.width / 290;
						p.height = (int) (p.height + h * 145);
						p.width = (int) (w * 320);
						r.setLayoutParams(p);
						RelativeLayout rsmiley = (RelativeLayout) dialog
								.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(View.VISIBLE);
						InitSmiley(esendmsg, dialog);
						smileyshowing = true;
						showsmileymsg
								.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});

			esendmsg.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
				public void onFocusChange(View arg0, boolean arg1) {
					if (arg1)
						showsmileymsg.setVisibility(View.VISIBLE);
					else {
						// Leaving the text field closes an open smiley panel with the same
						// arithmetic as the hide branch. That keeps smileyshowing and the layout
						// size in step.
						if (smileyshowing) {
							RelativeLayout r = (RelativeLayout) dialog
									.findViewById(R.id.r0);
							ViewGroup.LayoutParams p = r.getLayoutParams();
							float h = (float) p.height / 384;
							float w = (float) p.width / 320;
							p.height = (int) (p.height - h * 145);
							p.width = (int) (w * 290);
							r.setLayoutParams(p);
							RelativeLayout rsmiley = (RelativeLayout) dialog
									.findViewById(R.id.rsmiley);
							rsmiley.setVisibility(View.INVISIBLE);
							smileyshowing = false;
							showsmileymsg
									.setBackgroundResource(R.drawable.btnbg_smiley_show);
						}
						showsmileymsg.setVisibility(View.INVISIBLE);
					}
				}
			});

			final Button submit = (Button) dialog.findViewById(R.id.submit);
			final Button cancel = (Button) dialog.findViewById(R.id.cancel);

			submit.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					// Sending is refused while inprison is true, before any field is read.
					if (inprison) {
						Toast.makeText(instance, "你正在潜水中心潜水，无法给别人写小纸条",
								Toast.LENGTH_LONG).show();
						return;
					}
					String msg = String.valueOf(esendmsg.getText());
					String to = String.valueOf(eto.getText());
					if (msg == null)
						msg = "";
					if (to == null)
						to = "";
					if (to.equals("")) {
						Toast.makeText(instance, "请输入接收人！", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (userexistresult.equals("查无此人")) {
						Toast.makeText(instance, "你输入的发送对象有误！",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (msg.equals("")) {
						Toast.makeText(instance, "你还没写东西呢！",
								Toast.LENGTH_SHORT).show();
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							instance);
					builder.setMessage("确定递出小纸条吗？").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();

									String msg = String.valueOf(esendmsg
											.getText());
									String to = String.valueOf(eto.getText());
									if (msg == null)
										msg = "";
									if (to == null)
										to = "";
									// The checks are repeated here because the fields are read
									// again when the user confirms.
									if (userexistresult.equals("查无此人")
											|| msg.equals(""))
										return;

									// The dismiss listener saves the edit text as the draft. The
									// field is cleared and the draft set to empty here, so
									// whichever order they run in, a sent note leaves no draft
									// behind.
									dialog.dismiss();
									dialogtextbak = "";
									esendmsg.setText("");
									ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									// The note text goes to the clipboard before sending, as the
									// toast below tells the user.
									clipboard.setText(msg);
									General.SendMsg(userid, to, msg);
									Toast.makeText(
											instance,
											"给"
													+ to
													+ "的小纸条已递出，小纸条内容已复制到剪贴板！",
											Toast.LENGTH_SHORT).show();

									// The sent note is added locally only while the current
									// history level is 4, 5 or 6. The adapter on R.id.msglist must
									// be a SpecialAdapter for the cast below.
									if (viewhis[level] == 4
											|| viewhis[level] == 5
											|| viewhis[level] == 6) {
										SimpleDateFormat format = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										String sendtime = format
												.format(new Date());
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("type", "5");
										map.put("msgid", "");
										map.put("msgtype", "0");
										map.put("from", "From: " + userid);
										map.put("to", "To: " + to);
										map.put("msg", msg);
										map.put("sendtime", "发送时间："
												+ sendtime);
										map.put("succflag", "");

										// Index 0 puts the new note at the head of the list.
										li_msg.add(0, map);
										ListView list = (ListView) findViewById(R.id.msglist);
										SpecialAdapter listItemAdapter_msg = (SpecialAdapter) list
												.getAdapter();
										listItemAdapter_msg.notifyDataSetChanged();
									}
								}
							}).setNegativeButton("取消",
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

			cancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			msgdialog = dialog;

			hcheckuser = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					if ((msgdialog == null) || (!msgdialog.isShowing()))
						return;

					TextView tresult = (TextView) msgdialog
							.findViewById(R.id.exist);
					tresult.setText(userexistresult);
				}
			};
			// A duration of 0 is Toast.LENGTH_SHORT.
			Toast.makeText(instance, "长按“To”的编辑框可弹出选择菜单", 0).show();
			break;

		case 3:
			dialog.setContentView(R.layout.bbs_dialog_ask);

			TextView tmsg = (TextView) dialog.findViewById(R.id.message);
			String message;

			// "1" means the user's activity is currently public, so the dialog offers to hide it.
			// Any other value offers to make it public.
			if (iamvisible.equals("1"))
				message = "        确定要隐藏自己的动态，不让朋友们看见吗？";
			else
				message = "        确定要公开自己的动态，让大家都能看见吗？";

			tmsg.setText(message);

			Button bok = (Button) dialog.findViewById(R.id.submit);
			bok.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {

					// The toggle reads iamvisible again at click time, sends the opposite value,
					// and then updates the local flag and the icon to match.
					if (iamvisible.equals("1")) {
						ChangeDoVisible("0");
						Toast.makeText(instance, "已隐身", Toast.LENGTH_SHORT)
								.show();
						iamvisible = "0";

						ImageView ivisible = (ImageView) findViewById(R.id.invisible);
						ivisible.setBackgroundResource(R.drawable.doing_invisible);
					} else {
						ChangeDoVisible("1");
						Toast.makeText(instance, "已公开", Toast.LENGTH_SHORT)
								.show();
						iamvisible = "1";

						ImageView ivisible = (ImageView) findViewById(R.id.invisible);
						ivisible.setBackgroundResource(R.drawable.blank);
					}

					dialog.dismiss();
				}
			});

			Button bcancel = (Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;

		case 4:
			dialog.setContentView(R.layout.friends_dialog_menu);
			SetResourcefromUrl("vdiary_mainmenu_v300", R.id.bg, dialog, true);

			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					// The Menu key closes this menu dialog. Returning false still lets the key
					// event propagate.
					if (keyCode == KeyEvent.KEYCODE_MENU) {
						dialog.dismiss();
					}
					return false;
				}
			});

			Button bfriends = (Button) dialog.findViewById(R.id.friends);
			bfriends.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					ShowFriendList(false);
					GetFriendList(1, 20, "d*&f%0a+!uhhl^.t",
							"d*&f%0a+!uhhl^.t");
				}
			});

			Button bdoing = (Button) dialog.findViewById(R.id.doing);
			bdoing.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					final ProgressDialog pdialog = ProgressDialog.show(
							getInstance(), "", "正在获取动态...", true);
					pdialog.setCancelable(true);
					handlerget = new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							// The activity list is shown only if its progress dialog was not
							// cancelled first. Showing it resets the history to level 0 with the
							// value 2.
							if ((pdialog != null) && (pdialog.isShowing())) {
								pdialog.dismiss();
								level = 0;
								viewhis[level] = 2;
								ShowDoingList();
							}
						}
					};

					GetDoingList("a");
				}
			});

			Button bsearchuser = (Button) dialog
					.findViewById(R.id.searchuser);
			bsearchuser.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					showDialog(5);
				}
			});

			Button bmsg = (Button) dialog.findViewById(R.id.msg);
			bmsg.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					// The message list view is shown before the request is made. Its data arrives
					// later.
					ShowMsgList(0, false, 4);
					GetMsgList(20, "d*&f%0a+!uhhl^.t", "0", "");
				}
			});

			Button bnewmsg = (Button) dialog.findViewById(R.id.newmsg);
			bnewmsg.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					showDialog(2);
				}
			});

			Button myinfo = (Button) dialog.findViewById(R.id.myinfo);
			myinfo.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					level = 0;
					viewhis[level] = 7;
					ShowMyInfo();
					GetOwnInfo();
				}
			});
			break;

		case 5:
			dialog.setContentView(R.layout.friends_dialog_searchuser);
			SetResourcefromUrl("wish_searchuserbg", R.id.bg, dialog, true);

			Button bjqsearch = (Button) dialog.findViewById(R.id.jqsearch);
			bjqsearch.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					ListView list_tuser = (ListView) dialog
							.findViewById(R.id.userlist);
					// Each search makes a new list and adapter, so rows from an earlier search are
					// dropped rather than merged.
					final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
					final SpecialAdapter lia_tuser = new SpecialAdapter(
							instance, li_tuser, R.layout.wishes_listitem_tuser,
							new String[] { "userid" },
							new int[] { R.id.userid });
					list_tuser.setAdapter(lia_tuser);
					list_tuser
							.setOnItemClickListener(new ListView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos, long arg3) {
									final String tuser = (String) li_tuser.get(pos)
											.get("userid");

									// Empty ids and the "找不到符合条件的用户" (no matching user)
									// placeholder row cannot be clicked.
									if (tuser == null || tuser.equals("")
											|| tuser.equals("找不到符合条件的用户"))
										return;

									AlertDialog.Builder builder = new AlertDialog.Builder(
											instance);
									builder.setMessage("确定加" + tuser + "为好友吗？")
											.setCancelable(false).setPositiveButton(
													"确定", new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface alertdialog,
																int id) {

															alertdialog.dismiss();

															General.SendFriendRequest(tuser);
															Toast.makeText(
																	instance,
																	"已向"
																			+ tuser
																			+ "发出请求",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}).setNegativeButton(
													"取消",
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

					list_tuser
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								// A long press only records seluserid. Returning false lets the
								// context menu open next and use it.
								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									HashMap<String, Object> map = li_tuser
											.get(position);
									seluserid = (String) map.get("userid");
									if (seluserid == null)
										seluserid = "";
									return false;
								}
							});

					list_tuser
							.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

								public void onCreateContextMenu(
										ContextMenu menu,
										View arg1,

										ContextMenu.ContextMenuInfo arg2) {

									// No menu is built for an empty selection or for the user's
									// own id, compared case-insensitively.
									if (!seluserid.equals("")
											&& !userid.toUpperCase().equals(
													seluserid.toUpperCase())) {
										menu.add(0, 1, 0,
												seluserid + "的概况")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {

															public boolean onMenuItemClick(
																	MenuItem arg0) {
																final ProgressDialog pdialog = ProgressDialog
																		.show(instance,
																				"",
																				"正在获取...",
																				true);
																pdialog.setCancelable(true);
																pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
																	public boolean onKey(
																			DialogInterface dialog,
																			int keyCode,
																			KeyEvent event) {
																		if (keyCode == 4)
																			pdialog.dismiss();
																		return false;
																	}
																});

																handleruserinfo = new Handler(
																		Looper.getMainLooper()) {
																	public void handleMessage(
																			Message msg) {
																		if ((pdialog != null)
																				&& (pdialog
																						.isShowing())) {
																			pdialog.dismiss();
																			// The profile dialog 42 opens only if this progress
																			// dialog is still up. Case 42 reads userinfo.
																			showDialog(42);
																		}
																	}
																};

																GetUserInfo(seluserid);
																return false;
															}
														});

										menu.add(0, 2, 0, "复制用户名")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
																clipboard
																		.setText(seluserid);
																Toast.makeText(
																		instance,
																		"已将“"
																				+ seluserid
																				+ "”复制到剪贴板",
																		Toast.LENGTH_SHORT)
																		.show();
																return false;
															}
														});

										menu.add(0, 3, 0, "向" + seluserid + "打招呼")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.toUpperCase()
																		.equals(seluserid
																				.toUpperCase()))
																	showDialog(1);
																else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});

										menu.add(0, 4, 0, "给" + seluserid + "写小纸条")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.toUpperCase()
																		.equals(seluserid
																				.toUpperCase()))
																	showDialog(2);
																else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});

										menu.add(0, 5, 0, "加" + seluserid + "为好友")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.equals(seluserid)) {
																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			instance);
																	builder.setMessage(
																			"要加" + seluserid + "为好友吗？")
																			.setCancelable(
																					false)
																			.setPositiveButton(
																					"确定",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface alertdialog,
																								int id) {

																							alertdialog.dismiss();

																							General.SendFriendRequest(seluserid);
																							Toast.makeText(
																									instance,
																									"已向"
																											+ seluserid
																											+ "发出请求",
																									Toast.LENGTH_SHORT)
																									.show();
																						}
																					})
																			.setNegativeButton(
																					"取消",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface alertdialog,
																								int id) {
																							alertdialog.dismiss();
																						}
																					});
																	AlertDialog alert = builder
																			.create();
																	alert.show();
																} else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});
									}
								}
							});

					EditText etuser = (EditText) dialog.findViewById(R.id.user);

					String stuser = String.valueOf(etuser.getText());
					if (stuser == null)
						stuser = "";
					if (stuser.equals("")) {
						Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					final ProgressDialog pdialog = ProgressDialog.show(
							instance, "", "正在搜索...", true);
					pdialog.setCancelable(true);
					hsearchuser = new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							if ((pdialog != null) && (pdialog.isShowing())) {
								pdialog.dismiss();
								lia_tuser.notifyDataSetChanged();
								Toast.makeText(instance,
										"更多功能请长按搜索结果", Toast.LENGTH_SHORT)
										.show();
							}

						}
					};
					// SearchTUser fills li_tuser. hsearchuser then refreshes lia_tuser, but only
					// if the search was not cancelled.
					SearchTUser(stuser, true, li_tuser);

				}
			});

			Button bmhsearch = (Button) dialog.findViewById(R.id.mhsearch);
			bmhsearch.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					ListView list_tuser = (ListView) dialog
							.findViewById(R.id.userlist);
					final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
					final SpecialAdapter lia_tuser = new SpecialAdapter(
							instance, li_tuser, R.layout.wishes_listitem_tuser,
							new String[] { "userid" },
							new int[] { R.id.userid });
					list_tuser.setAdapter(lia_tuser);

					list_tuser
							.setOnItemClickListener(new ListView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos, long arg3) {
									final String tuser = (String) li_tuser.get(pos)
											.get("userid");

									if (tuser == null || tuser.equals("")
											|| tuser.equals("找不到符合条件的用户"))
										return;

									AlertDialog.Builder builder = new AlertDialog.Builder(
											instance);
									builder.setMessage("确定加" + tuser + "为好友吗？")
											.setCancelable(false)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface alertdialog,
																int id) {

															alertdialog.dismiss();

															General.SendFriendRequest(tuser);
															Toast.makeText(
																	instance,
																	"已向"
																			+ tuser
																			+ "发出请求",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													})
											.setNegativeButton(
													"取消",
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

					list_tuser
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									HashMap<String, Object> map = li_tuser
											.get(position);
									seluserid = (String) map.get("userid");
									if (seluserid == null)
										seluserid = "";
									return false;
								}
							});

					list_tuser
							.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

								public void onCreateContextMenu(
										ContextMenu menu,
										View arg1,

										ContextMenu.ContextMenuInfo arg2) {

									if (!seluserid.equals("")
											&& !userid.toUpperCase().equals(
													seluserid.toUpperCase())) {
										menu.add(0, 1, 0,
												seluserid + "的概况")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {

															public boolean onMenuItemClick(
																	MenuItem arg0) {
																final ProgressDialog pdialog = ProgressDialog
																		.show(instance,
																				"",
																				"正在获取...",
																				true);
																pdialog.setCancelable(true);
																pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
																	public boolean onKey(
																			DialogInterface dialog,
																			int keyCode,
																			KeyEvent event) {
																		if (keyCode == 4)
																			pdialog.dismiss();
																		return false;
																	}
																});

																handleruserinfo = new Handler(
																		Looper.getMainLooper()) {
																	public void handleMessage(
																			Message msg) {
																		if ((pdialog != null)
																				&& (pdialog
																						.isShowing())) {
																			pdialog.dismiss();
																			showDialog(42);
																		}
																	}
																};

																GetUserInfo(seluserid);
																return false;
															}
														});

										menu.add(0, 2, 0, "复制用户名")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
																clipboard
																		.setText(seluserid);
																Toast.makeText(
																		instance,
																		"已将“"
																				+ seluserid
																				+ "”复制到剪贴板",
																		Toast.LENGTH_SHORT)
																		.show();
																return false;
															}
														});

										menu.add(0, 3, 0, "向" + seluserid + "打招呼")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.toUpperCase()
																		.equals(seluserid
																				.toUpperCase()))
																	showDialog(1);
																else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});

										menu.add(0, 4, 0, "给" + seluserid + "写小纸条")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.toUpperCase()
																		.equals(seluserid
																				.toUpperCase()))
																	showDialog(2);
																else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});

										menu.add(0, 5, 0, "加" + seluserid + "为好友")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.equals(seluserid)) {
																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			instance);
																	builder.setMessage(
																			"要加" + seluserid + "为好友吗？")
																			.setCancelable(
																					false)
																			.setPositiveButton(
																					"确定",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface alertdialog,
																								int id) {

																							alertdialog.dismiss();

																							General.SendFriendRequest(seluserid);
																							Toast.makeText(
																									instance,
																									"已向"
																											+ seluserid
																											+ "发出请求",
																									Toast.LENGTH_SHORT)
																									.show();
																						}
																					})
																			.setNegativeButton(
																					"取消",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface alertdialog,
																								int id) {
																							alertdialog.dismiss();
																						}
																					});
																	AlertDialog alert = builder
																			.create();
																	alert.show();
																} else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});
									}
								}
							});

					EditText etuser = (EditText) dialog.findViewById(R.id.user);

					String stuser = String.valueOf(etuser.getText());
					if (stuser == null)
						stuser = "";
					if (stuser.equals("")) {
						Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					final ProgressDialog pdialog = ProgressDialog.show(
							instance, "", "正在搜索...", true);
					pdialog.setCancelable(true);
					hsearchuser = new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							if ((pdialog != null) && (pdialog.isShowing())) {
								pdialog.dismiss();
								lia_tuser.notifyDataSetChanged();
								Toast.makeText(instance,
										"更多功能请长按搜索结果", Toast.LENGTH_SHORT)
										.show();
							}

						}
					};
					// This is the same search setup as the other button, except that false is
					// passed here.
					SearchTUser(stuser, false, li_tuser);

				}
			});
			break;

		case 6:
			dialog.setContentView(R.layout.vdiary_dialog_firendlist);

			final ListView list_to = (ListView) dialog
					.findViewById(R.id.firendlist);
			li_to = new ArrayList<HashMap<String, Object>>();
			SpecialAdapter listItemAdapter_to = new SpecialAdapter(this,
					li_to, R.layout.vdiary_listitem_to,
					new String[] { "userid" }, new int[] { R.id.userid });
			list_to.setAdapter(listItemAdapter_to);

			// The list starts from the same literal that the menu items pass as the first
			// request's starting id.
			lasttoid = "d*&f%0a+!uhhl^.t";
			int l = li_to.size();
			if (l > 0) {
				HashMap<String, Object> map = li_to.get(l - 1);
				lasttoid = (String) map.get("userid");
				if (lasttoid == null)
					lasttoid = "";
			}

			// load the next page when scrolled to the bottom (not for the recent contacts list)
			list_to.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScroll(AbsListView v, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				public void onScrollStateChanged(AbsListView v, int state) {
					// This pages only when the last row is visible and scrolling has stopped
					// (state 0 is SCROLL_STATE_IDLE). Type "2", the recent contacts list, is never
					// paged.
					if (list_to.getLastVisiblePosition() + 1 == list_to
							.getCount()
							&& state == 0
							&& !tolisttype.equals("2")) {
						AddGettingNote_To();
						GetToList(tolisttype, lasttoid, 20);
					}
				}
			});

			list_to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					String toid = (String) li_to.get(position).get("userid");
					if (toid == null)
						toid = "";
					// Picking a name closes the picker. The To field is filled only if the message
					// dialog is still open.
					todialog.dismiss();
					if (msgdialog.isShowing()) {
						EditText eto = (EditText) msgdialog
								.findViewById(R.id.to);
						eto.setText(toid);
					}
				}
			});

			todialog = dialog;
			list_to_bak = list_to;
			break;

		case 42:
			dialog.setContentView(R.layout.vdiary_dialog_userinfo);
			SetResourcefromUrl("diary_infobgbr", R.id.bg, dialog, true);

			TextView ebirth = (TextView) dialog.findViewById(R.id.ebirth);
			TextView exb = (TextView) dialog.findViewById(R.id.exb);
			TextView ecountry = (TextView) dialog.findViewById(R.id.eguo);
			TextView eprovince = (TextView) dialog.findViewById(R.id.eshen);
			TextView ecity = (TextView) dialog.findViewById(R.id.eshi);
			TextView ephonemodel = (TextView) dialog.findViewById(R.id.eshouj);
			TextView elastuse = (TextView) dialog.findViewById(R.id.elastuse);
			TextView eheight = (TextView) dialog.findViewById(R.id.esheng);
			TextView eweight = (TextView) dialog.findViewById(R.id.etiz);
			TextView eface = (TextView) dialog.findViewById(R.id.elianx);
			TextView ehair = (TextView) dialog.findViewById(R.id.efax);
			TextView eglasses = (TextView) dialog.findViewById(R.id.edaiyj);
			TextView econstellation = (TextView) dialog.findViewById(R.id.exinz);
			TextView eblood = (TextView) dialog.findViewById(R.id.exuex);
			TextView echaracter = (TextView) dialog.findViewById(R.id.exing);

			Button close = (Button) dialog.findViewById(R.id.close);

			String line;

			line = userinfo.getString("birth");
			if (line == null)
				line = "";
			// A birth value of "1900" is shown as blank.
			if (line.equals("1900"))
				line = "";

			ebirth.setText(line);

			line = userinfo.getString("sex");
			if (line == null)
				line = "";
			exb.setText(line);

			line = userinfo.getString("country");
			if (line == null)
				line = "";

			ecountry.setText(line);

			line = userinfo.getString("province");
			if (line == null)
				line = "";

			eprovince.setText(line);

			line = userinfo.getString("city");
			if (line == null)
				line = "";

			ecity.setText(line);

			line = userinfo.getString("phonemodel");
			if (line == null)
				line = "";
			// Phone model and last use are set only when they are non-empty, so the layout's own
			// text stays otherwise.
			if (!line.equals(""))
				ephonemodel.setText(line);

			line = userinfo.getString("lastuse");
			if (line == null)
				line = "";
			if (!line.equals(""))
				elastuse.setText(line);

			line = userinfo.getString("height");

			if (line == null)
				line = "";

			eheight.setText(line);

			line = userinfo.getString("weight");

			if (line == null)
				line = "";

			eweight.setText(line);

			line = userinfo.getString("face");

			if (line == null)
				line = "";

			eface.setText(line);

			line = userinfo.getString("hair");

			if (line == null)
				line = "";

			ehair.setText(line);

			line = userinfo.getString("glasses");

			if (line == null)
				line = "";

			eglasses.setText(line);

			line = userinfo.getString("constellation");
			if (line == null)
				line = "";

			econstellation.setText(line);

			line = userinfo.getString("blood");
			if (line == null)
				line = "";

			eblood.setText(line);

			line = userinfo.getString("character");
			if (line == null)
				line = "";

			echaracter.setText(line);

			close.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				};
			});
			break;

		default:
			break;
		}
		// The id is copied into a final local so the dismiss listener can use it.
		final int dialogid = id;

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				switch (dialogid) {
				case 2:
					// Dialog 2 keeps its unsent text in dialogtextbak. The next preparation puts
					// it back through the smiley parser.
					EditText e = (EditText) dialog.findViewById(R.id.edit);
					dialogtextbak = String.valueOf(e.getText());
					break;
				default:
					break;
				}
				// Every dialog is reset to a blank layout on dismiss. onPrepareDialog therefore
				// inflates the layout again and rewires every listener each time a dialog is
				// shown.
				dialog.setContentView(R.layout.blank);
				System.gc();
			}
		});

		// Every dialog this method prepares can be closed by touching outside it.
		dialog.setCanceledOnTouchOutside(true);
	}

}
