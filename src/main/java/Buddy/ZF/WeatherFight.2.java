package Buddy.ZF;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Weather-fight screen. Each remote fetch shows a cancellable progress dialog and sets a
 * main-looper handler, then starts the fetch. The handler acts only if that dialog is still open.
 */
public class WeatherFight extends Activity {

	ArrayList<HashMap<String, Object>> listItem;
	int level;
	int[] viewhis;
	int pageto;
	int selweather;
	String[] weather;
	private WeatherFight instance;
	Bundle info;
	boolean downloadingrecord;
	String salary;
	String[] myrecord;
	String[] myrecordtime;
	boolean pillused;
	String[] special;
	String[] specialdes;
	Handler handlerchance;
	Handler handlertoolsnbr;
	Handler handleruserlist;
	Handler handlergetrecord;
	Handler handlergetrank;

	/**
	 * Builds the main screen. Preconditions: weather, special and specialdes hold at least six
	 * entries. viewhis is non-null. myrecordtime and myrecord hold 40 entries or end early with
	 * the end marker.
	 */
	public void ShowMain() {
		// 设置 weatherfight_main 为主界面
		setContentView(R.layout.weatherfight_main);
		SetResourcefromUrl("head_weatherfight", R.id.listhead, null, true);
		SetResourcefromUrl("weatherfightbg_money", R.id.bg1, null, false);
		SetResourcefromUrl("weatherfightbg_ability", R.id.bg2, null, false);
		// Main screen is depth 0 and is recorded as view 1. The record button moves to depth 1 as
		// view 3.
		level = 0;
		viewhis[level] = 1;
		// 天气图标按键
		Button iweather1 = (Button) findViewById(R.id.iweather1);
		Button iweather2 = (Button) findViewById(R.id.iweather2);
		Button iweather3 = (Button) findViewById(R.id.iweather3);
		Button iweather4 = (Button) findViewById(R.id.iweather4);
		Button iweather5 = (Button) findViewById(R.id.iweather5);
		Button iweather6 = (Button) findViewById(R.id.iweather6);
		// 设置天气图标按键的背景图
		iweather1.setBackgroundResource(General.GetWeatherBtnbg(weather[0], true, false));
		iweather2.setBackgroundResource(General.GetWeatherBtnbg(weather[1], false, false));
		iweather3.setBackgroundResource(General.GetWeatherBtnbg(weather[2], true, false));
		iweather4.setBackgroundResource(General.GetWeatherBtnbg(weather[3], false, false));
		iweather5.setBackgroundResource(General.GetWeatherBtnbg(weather[4], true, false));
		iweather6.setBackgroundResource(General.GetWeatherBtnbg(weather[5], false, false));
		// 设置天气图标按键的响应
		iweather1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 0;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				// Back closes the dialog. onKey returns false so the key is not consumed and
				// normal cancel handling still runs.
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				// Each click replaces handlertoolsnbr, so the last click's handler closes only its
				// own dialog. It is created before GetWFToolsNbr so it is in place for that call.
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						// If the user already closed the dialog with back, the result is dropped
						// and dialog 51 is not shown.
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 1;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 2;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 3;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 4;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 5;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		// 吃了药的印章
		ImageView ipillusedstamp = (ImageView) findViewById(R.id.ipillused);
		if (pillused) {
			ipillusedstamp.setBackgroundResource(R.drawable.mp_pillusedstamp);
		} else {
			ipillusedstamp.setBackgroundResource(R.drawable.blank);
		}
		// 显示能力加减
		TextView tspecialdes1 = (TextView) findViewById(R.id.tspecialdes1);
		TextView tspecialdes2 = (TextView) findViewById(R.id.tspecialdes2);
		TextView tspecialdes3 = (TextView) findViewById(R.id.tspecialdes3);
		TextView tspecialdes4 = (TextView) findViewById(R.id.tspecialdes4);
		TextView tspecialdes5 = (TextView) findViewById(R.id.tspecialdes5);
		TextView tspecialdes6 = (TextView) findViewById(R.id.tspecialdes6);
		// A value of "0" or one containing "-" shows the fallback text. Otherwise the row shows
		// the description, "+" and the value, e.g. "3" gives description + "+3".
		if (!special[0].equals("0") && !special[0].contains("-")) {
			tspecialdes1.setText(specialdes[0] + "+" + special[0]);
		} else if (!special[0].equals("0") && !special[0].contains("-")) {
			tspecialdes1.setText(specialdes[0] + "-" + special[0]);
		} else {
			tspecialdes1.setText("\u65e0");
		}
		if (!special[1].equals("0") && !special[1].contains("-")) {
			tspecialdes2.setText(specialdes[1] + "+" + special[1]);
		} else if (!special[1].equals("0") && !special[1].contains("-")) {
			tspecialdes2.setText(specialdes[1] + "-" + special[1]);
		} else {
			tspecialdes2.setText("\u65e0");
		}
		if (!special[2].equals("0") && !special[2].contains("-")) {
			tspecialdes3.setText(specialdes[2] + "+" + special[2]);
		} else if (!special[2].equals("0") && !special[2].contains("-")) {
			tspecialdes3.setText(specialdes[2] + "-" + special[2]);
		} else {
			tspecialdes3.setText("\u65e0");
		}
		if (!special[3].equals("0") && !special[3].contains("-")) {
			tspecialdes4.setText(specialdes[3] + "+" + special[3]);
		} else if (!special[3].equals("0") && !special[3].contains("-")) {
			tspecialdes4.setText(specialdes[3] + "-" + special[3]);
		} else {
			tspecialdes4.setText("\u65e0");
		}
		if (!special[4].equals("0") && !special[4].contains("-")) {
			tspecialdes5.setText(specialdes[4] + "+" + special[4]);
		} else if (!special[4].equals("0") && !special[4].contains("-")) {
			tspecialdes5.setText(specialdes[4] + "-" + special[4]);
		} else {
			tspecialdes5.setText("\u65e0");
		}
		if (!special[5].equals("0") && !special[5].contains("-")) {
			tspecialdes6.setText(specialdes[5] + "+" + special[5]);
		} else if (!special[5].equals("0") && !special[5].contains("-")) {
			tspecialdes6.setText(specialdes[5] + "-" + special[5]);
		} else {
			tspecialdes6.setText("\u65e0");
		}
		// 显示现有钱数
		TextView tcurmoney = (TextView) findViewById(R.id.curmoney);
		tcurmoney.setText(Integer.toString(General.GetMoney()));
		// 显示现有每天薪水
		TextView tsalary = (TextView) findViewById(R.id.tomorowmoney);
		tsalary.setText(salary);
		// 我的战绩列表(一行:时间，战绩简述)
		ListView list = (ListView) findViewById(R.id.myrecordlist);
		// A new list is built on every call and handed to the adapter while empty. The rows only
		// appear after notifyDataSetChanged below.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// 得到需要显示的数据源
		SpecialAdapter listItemAdapter = new SpecialAdapter(this, listItem, R.layout.weatherfight_listitem_recordlist, new String[] { "time", "describ" }, new int[] { R.id.time, R.id.describ });
		list.setAdapter(listItemAdapter);
		// At most 40 rows. Row types alternate by index: row 0 is "15", row 1 is "16", row 2 is
		// "15".
		for (int i = 0; i < 40; i++) {
			// 新建一个HashMap(第一行的时间，第二行的战绩)
			HashMap<String, Object> map = new HashMap<String, Object>();
			// This string marks the end of the records. Without it, all 40 slots are read, so both
			// arrays need 40 non-null entries.
			if (myrecordtime[i].equals("eo*f#$%c91")) {
				break;
			} else {
				map.put("time", myrecordtime[i]);
				map.put("describ", myrecord[i]);
				if (i % 2 == 0) {
					map.put("type", "15");
				} else {
					map.put("type", "16");
				}
			}
			listItem.add(map);
		}
		// 改变数据，则需通知适配器改变
		listItemAdapter.notifyDataSetChanged();
		// 按键：开始，获取对手列表
		Button bstart = (Button) findViewById(R.id.start);
		bstart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u5217\u8868...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handleruserlist = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							ShowUserlist();
						}
					}
				};
				GetUserList();
			}
		});
		// 按键：战绩史册
		Button brecord = (Button) findViewById(R.id.record);
		brecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Depth and view are set, and the record screen is drawn, before the dialog opens
				// over it.
				level = 1;
				viewhis[level] = 3;
				ShowAllRecord();
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u5217\u8868...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlergetrecord = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						// The first batch closes the dialog and adds records. After the dialog is
						// gone, later messages still add records while downloadingrecord is true.
						// With downloadingrecord false, a message arriving after back is ignored.
						if (pdialog != null) {
							if (pdialog.isShowing()) {
								pdialog.dismiss();
								AddRecord();
							} else if (downloadingrecord) {
								AddRecord();
							}
						}
					}
				};
				GetAllRecord("d*&f%0a+!uhhl^.t", "d*&f%0a+!uhhl^.t");
			}
		});
		// 按键：名人堂
		Button brank = (Button) findViewById(R.id.rank);
		brank.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The rank screen is drawn first so that AddRank has a screen to fill.
				ShowRank();
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u6392\u540d...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlergetrank = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							AddRank();
						}
					}
				};
				// Reset to page 0 so that each press of the rank button starts from the first
				// page.
				pageto = 0;
				GetRank();
			}
		});
		// 按键：天气战信息
		Button binfo = (Button) findViewById(R.id.info);
		binfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u4fe1\u606f...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				// Info is shown only if the dialog is still open when the result arrives. Closing
				// it with back discards the result.
				handlerchance = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							ShowWFInfo();
						}
					}
				};
				GetWFInfo();
			}
		});
	}
}
