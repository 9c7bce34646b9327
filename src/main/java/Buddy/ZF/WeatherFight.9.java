package Buddy.ZF;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

public class WeatherFight extends Activity {
	String message;
	String vsuserid;
	int[] viewhis;
	int level;
	Bundle[] userlist;
	String[] weather;
	String[] vsweather;
	String[] myrecord;
	String[] myrecordtime;
	String[] toolsnbr;
	int selpos;
	int selweather;
	int seltool;
	String[] result;
	String[] special;
	String[] vsspecial;
	String[] vsspecialdes;
	String newfightdes;
	String newfighttime;
	String allowtoattack;
	boolean pillused;
	String extraimg;
	String extraimgnbr;
	Handler handlerresult;
	Handler handlersignin;
	Handler handlerchangew;
	ArrayList<HashMap<String, Object>> listItem_userlist;// 用于生成动态数据
	private WeatherFight instance;

	/**
	 * Called before every showing, so each case rebuilds the dialog content and listeners from the
	 * current fields. Ids: 47 message box, 48 sign-in prompt, 49 fight prompt, 50 fight result, 51
	 * tool picker. Any other id only gets the dismiss listener.
	 */
	protected void onPrepareDialog(int id, final Dialog dialog) {
		switch (id) {
		case 47: // message box
			dialog.setContentView(R.layout.weatherfight_dialog_msgbox);
			TextView tmsg = (TextView) dialog.findViewById(R.id.message);
			tmsg.setText(message);
			Button bclose = (Button) dialog.findViewById(R.id.cancel);
			bclose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;
		case 48: // ask to sign in
			dialog.setContentView(R.layout.weatherfight_dialog_ask);
			// The pills activity is started without dismissing this dialog.
			Button busepills = (Button) dialog.findViewById(R.id.usepills);
			busepills.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "2");
					intent.putExtra("from", "weatherfight");
					startActivity(intent);
				}
			});
			TextView tmsg1 = (TextView) dialog.findViewById(R.id.message);
			tmsg1.setText(message);
			Button bsubmit = (Button) dialog.findViewById(R.id.submit);
			bsubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					int cityid = ReadCurCity();
					// ReadCurCity returns -2 when the city could not be read and -1 when none is
					// set. Only other values start the sign-in.
					if (cityid == -2) {
						message = "获取当前城市失败！请打开“小V天气”重新设置当前城市！";
						showDialog(47);
					} else if (cityid == -1) {
						message = "当前城市为空！请打开“小V天气”设置当前城市！";
						showDialog(47);
					} else {
						final ProgressDialog pdialog = ProgressDialog.show(instance,
								"", "正在登记...", true);
						pdialog.setCancelable(true);
						// Back closes the progress dialog. Returning false lets default key
						// handling go on as well.
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									pdialog.dismiss();
								}
								return false;
							}
						});
						// The handler is set before SignIn runs. Unlike the other handlers, it
						// calls ShowMain even when the progress dialog was already closed with
						// back.
						handlersignin = new Handler(Looper.getMainLooper()) {
							public void handleMessage(Message msg) {
								if (pdialog != null && pdialog.isShowing()) {
									pdialog.dismiss();
								}
								ShowMain();
							}
						};
						SignIn(cityid);
					}
				}
			});
			Button bcancel = (Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;
		case 49: // ask to fight
			dialog.setContentView(R.layout.weatherfight_dialog_ask);
			Button busepills1 = (Button) dialog.findViewById(R.id.usepills);
			busepills1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "2");
					intent.putExtra("from", "weatherfight");
					startActivity(intent);
				}
			});
			TextView tmsg2 = (TextView) dialog.findViewById(R.id.message);
			tmsg2.setGravity(Gravity.CENTER);
			tmsg2.setText(message);
			Button bsubmit1 = (Button) dialog.findViewById(R.id.submit);
			bsubmit1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					final ProgressDialog pdialog = ProgressDialog.show(instance,
							"", "请稍候...", true);
					pdialog.setCancelable(true);
					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode,
								KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								pdialog.dismiss();
							}
							return false;
						}
					});
					// The handler is assigned before GetFightResult is called, so it is in place
					// before a result can be posted. It runs on the main looper because it updates
					// views.
					handlerresult = new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							// If the progress dialog was closed with back, the result is ignored.
							// No history entry is added and no result dialog appears.
							if (pdialog == null)
								return;
							if (!pdialog.isShowing())
								return;
							pdialog.dismiss();
							// When allowtoattack is not "true", it holds the hourly attack limit,
							// which is put into the message text.
							if (allowtoattack.equals("true")) {// 允许进攻
								showDialog(50);
								// The history is kept newest first in 40 slots. Each slot moves
								// down by one, the entry at index 39 is dropped, and the new fight
								// goes into index 0. Both arrays need at least 40 entries.
								for (int i = 39; i > 0; i--) {
									myrecordtime[i] = myrecordtime[i - 1];
									myrecord[i] = myrecord[i - 1];
								}
								myrecordtime[0] = newfighttime;
								myrecord[0] = newfightdes;
								// 修改当前行
								HashMap<String, Object> map = new HashMap<String, Object>();
								String line = userlist[selpos].getString("userid");
								if (line == null)
									line = "";
								map.put("userid", line);
								line = userlist[selpos].getString("win");
								if (line == null)
									line = "";
								map.put("win", "胜：" + line);
								line = userlist[selpos].getString("lose");
								if (line == null)
									line = "";
								map.put("lose", "负：" + line);
								line = userlist[selpos].getString("winrate");
								if (line == null)
									line = "";
								map.put("winrate", "胜率：" + line);
								// A missing result is treated as "-1" and gets the blank icon.
								String counters = userlist[selpos].getString("result");
								if (counters == null)
									counters = "-1";
								map.put("result", counters);
								if (counters.equals("0")) {
									map.put("iresult", R.drawable.wf_item_draw);
								} else if (counters.equals("1")) {
									map.put("iresult", R.drawable.wf_item_win);
								} else if (counters.equals("2")) {
									map.put("iresult", R.drawable.wf_item_lose);
								} else {
									map.put("iresult", R.drawable.blank);
								}
								// The row type depends on two things: whether the row has a result
								// (18/19) or not (15/16), and whether selpos is even or odd.
								if (counters.equals("-1")) {
									if (selpos % 2 == 0) {
										map.put("type", "15");
									} else {
										map.put("type", "16");
									}
								} else {
									if (selpos % 2 == 0) {
										map.put("type", "18");
									} else {
										map.put("type", "19");
									}
								}
								// The row at selpos is replaced in place, so the list stays
								// aligned with userlist.
								listItem_userlist.remove(selpos);
								listItem_userlist.add(selpos, map);
								// The adapter is refreshed only when the current view level is 2.
								// The list data above is updated in every case.
								if (viewhis[level] == 2) {
									ListView list = (ListView) findViewById(R.id.userlist);
									SpecialAdapter listItemAdapter_userlist = (SpecialAdapter) list
											.getAdapter();
									listItemAdapter_userlist.notifyDataSetChanged();
								}
							} else {
								message = "    每小时最多只能发起"
										+ allowtoattack + "次进攻！";
								showDialog(47);
							}
							// The money label is refreshed whether or not the attack was allowed.
							TextView tcurmoney = (TextView) findViewById(R.id.curmoney);
							tcurmoney.setText(Integer.toString(General.GetMoney()));
						}
					};
					GetFightResult(vsuserid);
				}
			});
			Button bcancel1 = (Button) dialog.findViewById(R.id.cancel);
			bcancel1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;
		case 50: // fight result
			dialog.setContentView(R.layout.weatherfight_dialog_fight);
			SetResourcefromUrl("weatherfightbg_result", R.id.bg1, dialog, true);
			ImageView iweather1 = (ImageView) dialog.findViewById(R.id.iweather1);
			ImageView iweather2 = (ImageView) dialog.findViewById(R.id.iweather2);
			ImageView iweather3 = (ImageView) dialog.findViewById(R.id.iweather3);
			ImageView iweather4 = (ImageView) dialog.findViewById(R.id.iweather4);
			ImageView iweather5 = (ImageView) dialog.findViewById(R.id.iweather5);
			ImageView iweather6 = (ImageView) dialog.findViewById(R.id.iweather6);
			ImageView ivsweather1 = (ImageView) dialog.findViewById(R.id.ivsweather1);
			ImageView ivsweather2 = (ImageView) dialog.findViewById(R.id.ivsweather2);
			ImageView ivsweather3 = (ImageView) dialog.findViewById(R.id.ivsweather3);
			ImageView ivsweather4 = (ImageView) dialog.findViewById(R.id.ivsweather4);
			ImageView ivsweather5 = (ImageView) dialog.findViewById(R.id.ivsweather5);
			ImageView ivsweather6 = (ImageView) dialog.findViewById(R.id.ivsweather6);
			// The second argument alternates true, false, true, false... across the six slots.
			// Both rows follow the same pattern.
			iweather1.setBackgroundResource(General.GetWeatherImage(
					weather[0], true));
			iweather2.setBackgroundResource(General.GetWeatherImage(
					weather[1], false));
			iweather3.setBackgroundResource(General.GetWeatherImage(
					weather[2], true));
			iweather4.setBackgroundResource(General.GetWeatherImage(
					weather[3], false));
			iweather5.setBackgroundResource(General.GetWeatherImage(
					weather[4], true));
			iweather6.setBackgroundResource(General.GetWeatherImage(
					weather[5], false));
			ivsweather1.setBackgroundResource(General.GetWeatherImage(
					vsweather[0], true));
			ivsweather2.setBackgroundResource(General.GetWeatherImage(
					vsweather[1], false));
			ivsweather3.setBackgroundResource(General.GetWeatherImage(
					vsweather[2], true));
			ivsweather4.setBackgroundResource(General.GetWeatherImage(
					vsweather[3], false));
			ivsweather5.setBackgroundResource(General.GetWeatherImage(
					vsweather[4], true));
			ivsweather6.setBackgroundResource(General.GetWeatherImage(
					vsweather[5], false));
			TextView tspecial = (TextView) dialog.findViewById(R.id.special);
			TextView tvsspecial = (TextView) dialog.findViewById(R.id.vsspecial);
			// Index 6 of special and vsspecial holds the extra point total, and indices 0 to 5
			// hold the per-slot values shown below. Both arrays need 7 entries, and result needs
			// 8.
			tspecial.setText("额外点数" + special[6]);
			tvsspecial.setText("额外点数" + vsspecial[6]);
			TextView tresult1 = (TextView) dialog.findViewById(R.id.result1);
			TextView tresult2 = (TextView) dialog.findViewById(R.id.result2);
			TextView tresult3 = (TextView) dialog.findViewById(R.id.result3);
			TextView tresult4 = (TextView) dialog.findViewById(R.id.result4);
			TextView tresult5 = (TextView) dialog.findViewById(R.id.result5);
			TextView tresult6 = (TextView) dialog.findViewById(R.id.result6);
			TextView tresult7 = (TextView) dialog.findViewById(R.id.result7);
			TextView tresult8 = (TextView) dialog.findViewById(R.id.result8);
			tresult1.setText(result[0]);
			tresult2.setText(result[1]);
			tresult3.setText(result[2]);
			tresult4.setText(result[3]);
			tresult5.setText(result[4]);
			tresult6.setText(result[5]);
			tresult7.setText(result[6]);
			tresult8.setText(result[7]);
			TextView tvsspecialdes1 = (TextView) dialog.findViewById(R.id.vsspecialdes1);
			TextView tvsspecialdes2 = (TextView) dialog.findViewById(R.id.vsspecialdes2);
			TextView tvsspecialdes3 = (TextView) dialog.findViewById(R.id.vsspecialdes3);
			TextView tvsspecialdes4 = (TextView) dialog.findViewById(R.id.vsspecialdes4);
			TextView tvsspecialdes5 = (TextView) dialog.findViewById(R.id.vsspecialdes5);
			TextView tvsspecialdes6 = (TextView) dialog.findViewById(R.id.vsspecialdes6);
			tvsspecialdes1.setText(vsspecialdes[0] + vsspecial[0]);
			tvsspecialdes2.setText(vsspecialdes[1] + vsspecial[1]);
			tvsspecialdes3.setText(vsspecialdes[2] + vsspecial[2]);
			tvsspecialdes4.setText(vsspecialdes[3] + vsspecial[3]);
			tvsspecialdes5.setText(vsspecialdes[4] + vsspecial[4]);
			tvsspecialdes6.setText(vsspecialdes[5] + vsspecial[5]);
			TextView tvsuserid = (TextView) dialog.findViewById(R.id.defenseuserid);
			tvsuserid.setText(vsuserid + "的额外胜利点数");
			ImageView iresult = (ImageView) dialog.findViewById(R.id.iresult);
			TextView tmoneyresult = (TextView) dialog.findViewById(R.id.tmoneyresult);
			// The money change m keeps the sign of the outcome r (result[7]) and is at least 1 in
			// size. For example, r=5 and result[6]=7 give m=-2, which becomes 1. r=-3 and
			// result[6]=-5 give m=2, which becomes -1. r=4 and result[6]=1 give m=3.
			int m = 0;
			int r = 0;
			try {
				r = Integer.parseInt(result[7]);
				m = r - Integer.parseInt(result[6]);
				if (r > 0 && m <= 0) {
					m = 1;
				} else if (r < 0 && m >= 0) {
					m = -1;
				}
			} catch (NumberFormatException e) {
				r = 0;
				e.printStackTrace();
			}
			// Money is changed each time this case runs, so dialog 50 must be shown exactly once
			// per fight result.
			if (r < 0) {
				General.ChangeMoney(m);
				iresult.setBackgroundResource(R.drawable.wf_lose);
				tmoneyresult.setText(Integer.toString(m));
				tmoneyresult.setTextColor(0xff960014);
			} else if (r > 0) {
				General.ChangeMoney(m);
				iresult.setBackgroundResource(R.drawable.wf_win);
				tmoneyresult.setText("+" + Integer.toString(m));
				tmoneyresult.setTextColor(0xff395f0b);
			} else {
				iresult.setBackgroundResource(R.drawable.wf_draw);
				tmoneyresult.setText("");
			}
			ImageView iextraimg = (ImageView) dialog.findViewById(R.id.iextraimg);
			TextView textranbr = (TextView) dialog.findViewById(R.id.textranbr);
			// An extra count of "+0" means there is no extra image. Its slot is blanked and the
			// padding is removed.
			if (extraimgnbr.equals("+0")) {
				iextraimg.setBackgroundResource(R.drawable.blank);
				textranbr.setText("");
				iextraimg.setPadding(0, 0, 0, 0);
			} else {
				iextraimg.setBackgroundResource(General
						.GetWeatherImage(extraimg, true));
				textranbr.setText(extraimgnbr);
			}
			Button close = (Button) dialog.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			// This runs after the images are set, so the dialog shows the weather as it was before
			// the swap. In any slot where one side holds the mirror, the mirror and the other
			// side's weather trade places. If both sides hold a mirror, nothing changes. A second
			// run swaps the slots back, so this must run once per result.
			for (int i = 0; i < 6; i++) {
				if (weather[i].equals("镜子")) {
					weather[i] = vsweather[i];
					vsweather[i] = "镜子";
				} else if (vsweather[i].equals("镜子")) {
					vsweather[i] = weather[i];
					weather[i] = "镜子";
				}
			}
			ImageView ipillused = (ImageView) dialog.findViewById(R.id.ipillused);
			if (pillused) {
				ipillused.setBackgroundResource(R.drawable.mp_pillusedstamp);
			} else {
				ipillused.setBackgroundResource(R.drawable.blank);
			}
			break;
		case 51: // tools
			dialog.setContentView(R.layout.weatherfight_dialog_tools);
			final ImageView itoolsel1 = (ImageView) dialog
					.findViewById(R.id.itoolsel1);
			final ImageView itoolsel2 = (ImageView) dialog
					.findViewById(R.id.itoolsel2);
			final ImageView itoolsel3 = (ImageView) dialog
					.findViewById(R.id.itoolsel3);
			final ImageView itoolsel4 = (ImageView) dialog
					.findViewById(R.id.itoolsel4);
			final ImageView itoolsel5 = (ImageView) dialog
					.findViewById(R.id.itoolsel5);
			final ImageView itoolsel6 = (ImageView) dialog
					.findViewById(R.id.itoolsel6);
			final ImageView itoolsel7 = (ImageView) dialog
					.findViewById(R.id.itoolsel7);
			final ImageView itoolsel8 = (ImageView) dialog
					.findViewById(R.id.itoolsel8);
			// The selection is reset to the first tool on every showing, matching the highlight
			// set just below.
			seltool = 0;
			itoolsel1.setBackgroundResource(R.drawable.tool_selected);
			itoolsel2.setBackgroundResource(R.drawable.tool_normal);
			itoolsel3.setBackgroundResource(R.drawable.tool_normal);
			itoolsel4.setBackgroundResource(R.drawable.tool_normal);
			itoolsel5.setBackgroundResource(R.drawable.tool_normal);
			itoolsel6.setBackgroundResource(R.drawable.tool_normal);
			itoolsel7.setBackgroundResource(R.drawable.tool_normal);
			itoolsel8.setBackgroundResource(R.drawable.tool_normal);
			TextView ttool1 = (TextView) dialog
					.findViewById(R.id.ttool1);
			TextView ttool2 = (TextView) dialog
					.findViewById(R.id.ttool2);
			TextView ttool3 = (TextView) dialog.findViewById(R.id.ttool3);
			TextView ttool4 = (TextView) dialog.findViewById(R.id.ttool4);
			TextView ttool5 = (TextView) dialog
					.findViewById(R.id.ttool5);
			TextView ttool6 = (TextView) dialog
					.findViewById(R.id.ttool6);
			TextView ttool7 = (TextView) dialog
					.findViewById(R.id.ttool7);
			TextView ttool8 = (TextView) dialog.findViewById(R.id.ttool8);
			ttool1.setText("×" + toolsnbr[0]);
			ttool2.setText("×" + toolsnbr[1]);
			ttool3.setText("×" + toolsnbr[2]);
			ttool4.setText("×" + toolsnbr[3]);
			ttool5.setText("×" + toolsnbr[4]);
			ttool6.setText("×" + toolsnbr[5]);
			ttool7.setText("×" + toolsnbr[6]);
			ttool8.setText("×" + toolsnbr[7]);
			Button btool1 = (Button) dialog.findViewById(R.id.itool1);
			Button btool2 = (Button) dialog.findViewById(R.id.itool2);
			Button btool3 = (Button) dialog.findViewById(R.id.itool3);
			Button btool4 = (Button) dialog.findViewById(R.id.itool4);
			Button btool5 = (Button) dialog.findViewById(R.id.itool5);
			Button btool6 = (Button) dialog.findViewById(R.id.itool6);
			Button btool7 = (Button) dialog.findViewById(R.id.itool7);
			Button btool8 = (Button) dialog.findViewById(R.id.itool8);
			btool1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 0;
					itoolsel1.setBackgroundResource(R.drawable.tool_selected);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 1;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_selected);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 2;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_selected);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 3;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_selected);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 4;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_selected);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 5;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_selected);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 6;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_selected);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 7;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_selected);
				}
			});
			Button bcancel2 = (Button) dialog.findViewById(R.id.cancel);
			bcancel2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			Button bok = (Button) dialog.findViewById(R.id.ok);
			bok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// A count of "0", an empty count, or any count containing "-" is treated as
					// not owning the tool.
					if (toolsnbr[seltool].equals("0")
							|| toolsnbr[seltool].equals("")
							|| toolsnbr[seltool].contains("-")) { // 没有这种道具
						Toast.makeText(instance, "你没有这种道具",
								Toast.LENGTH_SHORT).show();
					} else { // 有这种道具
						final ProgressDialog pdialog = ProgressDialog.show(instance,
								"", "正在替换...", true);
						pdialog.setCancelable(true);
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) {
									pdialog.dismiss();
								}
								return false;
							}
						});
						// This handler is set before WFChangeWeather is called. The main view is
						// redrawn only when the current view level is 1.
						handlerchangew = new Handler(Looper.getMainLooper()) {
							public void handleMessage(Message msg) {
								if (pdialog == null)
									return;
								if (!pdialog.isShowing())
									return;
								pdialog.dismiss();
								if (viewhis[level] == 1) {
									ShowMain();
								}
							}
						};
						// seltool 0 to 7 picks the weather name written into the selected slot.
						// The local array is updated before the call. The slot and tool are sent
						// 1-based: for example, selweather 2 with seltool 5 calls
						// WFChangeWeather(3, "太阳镜", 6).
						switch (seltool) {
						case 0:
							weather[selweather] = "晴";
							WFChangeWeather(selweather + 1, "晴",
									seltool + 1);
							break;
						case 1:
							weather[selweather] = "雾";
							WFChangeWeather(selweather + 1, "雾",
									seltool + 1);
							break;
						case 2:
							weather[selweather] = "沙尘暴";
							WFChangeWeather(selweather + 1, "沙尘暴",
									seltool + 1);
							break;
						case 3:
							weather[selweather] = "大雪";
							WFChangeWeather(selweather + 1, "大雪",
									seltool + 1);
							break;
						case 4:
							weather[selweather] = "暴雪";
							WFChangeWeather(selweather + 1, "暴雪",
									seltool + 1);
							break;
						case 5:
							weather[selweather] = "太阳镜";
							WFChangeWeather(selweather + 1, "太阳镜",
									seltool + 1);
							break;
						case 6:
							weather[selweather] = "雨伞";
							WFChangeWeather(selweather + 1, "雨伞",
									seltool + 1);
							break;
						case 7:
							weather[selweather] = "镜子";
							WFChangeWeather(selweather + 1, "镜子",
									seltool + 1);
							break;
						}
						// The tool dialog closes only after a tool that is owned has been applied.
						// Without one, it stays open after the toast.
						dialog.dismiss();
					}
				}
			});
			break;
		}
		// The content is reset to a blank layout on every dismissal and rebuilt on the next
		// prepare, so views from the old layout are not kept between showings.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				dialog.setContentView(R.layout.blank);
				System.gc();
			}
		});
	}
}
