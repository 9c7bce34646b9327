package Buddy.ZF;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows the activity list and the user's own profile form. viewhis[level] holds the current view
 * code: 2 fetches list "a" and 3 fetches list "f".
 */
public class Friends extends Activity {
	int[] viewhis;
	int level;

	ArrayList<HashMap<String, Object>> listItem;
	private Handler handlerget;
	Bundle[] doinglist;
	int recordnbr;
	String iamvisible;
	int selitem;// doing
	String seluserid;// doing
	String userid;
	Bundle userinfo;// myinfo
	private Handler handlermyinfo;// myinfo
	private Friends instance;

	public void ShowDoingList() {
		setContentView(R.layout.friends_doing);
		SetResourcefromUrl("vdiaryhead_friend", R.id.listhead, null, true);

		ImageView head1 = (ImageView) this.findViewById(R.id.listhead1);
		// Any view code other than 2 or 3 keeps the layout's default header image.
		if (viewhis[level] == 2) {
			head1.setBackgroundResource(R.drawable.head_doing_dj);
		}
		if (viewhis[level] == 3) {
			head1.setBackgroundResource(R.drawable.head_doing_hy);
		}

		ImageView invisible = (ImageView) this.findViewById(R.id.invisible);
		// iamvisible must be non-null here; "0" shows the invisible badge and any other value
		// shows a blank image.
		if (iamvisible.equals("0"))
			invisible.setBackgroundResource(R.drawable.doing_invisible);
		else
			invisible.setBackgroundResource(R.drawable.blank);

		final ListView list = (ListView) findViewById(R.id.doinglist);
		listItem = new ArrayList<HashMap<String, Object>>();
		SpecialAdapter listItemAdapter = new SpecialAdapter(this, listItem,
				R.layout.friends_listitem_doinglist, new String[] { "userid",
						"time", "describ" }, new int[] { R.id.userid, R.id.time,
						R.id.describ });
		// doinglist needs at least recordnbr entries. Missing fields become "" so the adapter
		// never receives null.
		for (int c = 0; c < recordnbr; c++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			String line = doinglist[c].getString("userid");
			if (line == null)
				line = "";
			map.put("userid", line);

			line = doinglist[c].getString("time");
			if (line == null)
				line = "";
			map.put("time", line);

			line = doinglist[c].getString("doing");
			if (line == null)
				line = "";
			map.put("describ", line);

			// "type" is not among the bound keys, so none of the three text views displays it.
			map.put("type", "3");
			listItem.add(map);
		}
		list.setAdapter(listItemAdapter);

		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu m,
					View v, ContextMenu.ContextMenuInfo mi) {

				// Menu item ids 1 to 6 are fixed per action. Id 4 appears only in view code 2, id
				// 6 only in view code 3, and id 5 always appears, with its label chosen by
				// iamvisible.
				m.add(0, 1, 0, seluserid+"的概况");
				m.add(0, 2, 0, "向"+seluserid+"打招呼");
				m.add(0, 3, 0, "给"+seluserid+"写小纸条");
				if (viewhis[level] == 2)
					m.add(0, 4, 0, "加"+seluserid+"为好友");
				if (iamvisible.equals("1"))
					m.add(0, 5, 0, "隐藏我的动态");
				else
					m.add(0, 5, 0, "公开我的动态");
				if (viewhis[level] == 3)
					m.add(0, 6, 0, "删除该用户");
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				HashMap<String, Object> map = listItem.get(arg2);
				// seluserid must be set before showContextMenu, because the menu builder reads it
				// to label its items. Returning true consumes the long press.
				seluserid = (String) map.get("userid");
				selitem = arg2;
				list.showContextMenu();
				return true;
			}
		});

		final Button brefresh = (Button) this.findViewById(R.id.refresh);
		brefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(getInstance(),
						"", "正在刷新...", true);// 开始刷新
				pdialog.setCancelable(true);
				// Each click installs a fresh handler and overwrites the field, so only the most
				// recent refresh's handler stays reachable through handlerget. The reload runs
				// only while the dialog is still showing, so a result that arrives after the user
				// cancels is dropped and the current list stays on screen.
				handlerget = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							// ShowDoingList calls setContentView again, so every widget and
							// listener in it is created anew on each reload.
							ShowDoingList();
						}
					}
				};
				if (viewhis[level] == 2)
					GetDoingList("a");
				else if (viewhis[level] == 3)
					GetDoingList("f");
			}
		});

		final Button ball = (Button) this.findViewById(R.id.all);
		ball.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(getInstance(),
						"", "正在获取动态...", true);
				pdialog.setCancelable(true);
				handlerget = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							// Pressing "all" or "friend" collapses the history to its root entry:
							// level goes back to 0 and viewhis[0] takes the new view code before
							// the list is rebuilt.
							level = 0;
							viewhis[level] = 2;
							ShowDoingList();
						}
					}
				};
				GetDoingList("a");
			}
		});
		final Button bfriend = (Button) this.findViewById(R.id.friend);
		bfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(getInstance(),
						"", "正在获取动态...", true);
				pdialog.setCancelable(true);
				handlerget = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							level = 0;
							viewhis[level] = 3;
							ShowDoingList();
						}
					}
				};
				GetDoingList("f");
			}
		});
		// The button for the list already on screen is disabled. View code 3 disables "friend";
		// anything else disables "all".
		if (viewhis[level] == 3) {
			ball.setEnabled(true);
			bfriend.setEnabled(false);
		} else {
			ball.setEnabled(false);
			bfriend.setEnabled(true);
		}
	}

	public void ShowMyInfo() {
		setContentView(R.layout.vdiary_myinfo);
		SetResourcefromUrl("vdiaryhead_mine", R.id.listhead, null, true);
		SetResourcefromUrl("diary_infobg", R.id.infobg, null, false);

		final Button jball = (Button) findViewById(R.id.jball);
		final Button jbfriend = (Button) findViewById(R.id.jbfriend);
		final EditText ebirth = (EditText) findViewById(R.id.ebirth);
		final Button xbboy = (Button) findViewById(R.id.xbboy);
		final Button xbgirl = (Button) findViewById(R.id.xbgirl);
		final EditText ecountry = (EditText) findViewById(R.id.eguo);
		final EditText eprovince = (EditText) findViewById(R.id.eshen);
		final EditText ecity = (EditText) findViewById(R.id.eshi);
		final EditText ephonemodel = (EditText) findViewById(R.id.eshouj);
		final Button xxall = (Button) findViewById(R.id.xxall);
		final Button xxfriend = (Button) findViewById(R.id.xxfriend);
		final EditText eheight = (EditText) findViewById(R.id.esheng);
		final EditText eweight = (EditText) findViewById(R.id.etiz);
		final EditText eface = (EditText) findViewById(R.id.elianx);
		final EditText ehair = (EditText) findViewById(R.id.efax);
		final Button dyjyes = (Button) findViewById(R.id.dyjyes);
		final Button dyjno = (Button) findViewById(R.id.dyjno);
		final EditText econstellation = (EditText) findViewById(R.id.exinz);
		final EditText eblood = (EditText) findViewById(R.id.exuex);
		final EditText echaracter = (EditText) findViewById(R.id.exing);
		final TextView trj = (TextView) findViewById(R.id.trj);
		final TextView thy = (TextView) findViewById(R.id.thy);
		final TextView tfs = (TextView) findViewById(R.id.tfs);
		Button submit = (Button) findViewById(R.id.submit);
		Button cancel = (Button) findViewById(R.id.cancel);

		String phonemodel = Build.MODEL;
		if (phonemodel == null)
			phonemodel = "";
		ephonemodel.setText(phonemodel);

		eface.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Dialog ids 37 to 41 belong to face, hair, constellation, blood and character,
				// the same five fields named in the closing toast.
				showDialog(37);
				return true;
			}
		});
		ehair.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDialog(38);
				return true;
			}
		});
		econstellation.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDialog(39);
				return true;
			}
		});
		eblood.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDialog(40);
				return true;
			}
		});
		echaracter.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDialog(41);
				return true;
			}
		});

		// Each pair acts as a two-way switch: clicking one button disables it and re-enables its
		// partner.
		jball.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jball.setEnabled(false);
				jbfriend.setEnabled(true);
			}
		});
		jbfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jball.setEnabled(true);
				jbfriend.setEnabled(false);
			}
		});
		xbboy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xbboy.setEnabled(false);
				xbgirl.setEnabled(true);
			}
		});
		xbgirl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xbboy.setEnabled(true);
				xbgirl.setEnabled(false);
			}
		});
		xxall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xxall.setEnabled(false);
				xxfriend.setEnabled(true);
			}
		});
		xxfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xxall.setEnabled(true);
				xxfriend.setEnabled(false);
			}
		});
		dyjyes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dyjyes.setEnabled(false);
				dyjno.setEnabled(true);
			}
		});
		dyjno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dyjyes.setEnabled(true);
				dyjno.setEnabled(false);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// In each two-button pair, the disabled button marks the chosen option. If neither
				// button is disabled, that key keeps whatever value userinfo already held.
				if (jball.isEnabled() == false)
					userinfo.putString("jbpublish", "0");
				else if (jbfriend.isEnabled() == false)
					userinfo.putString("jbpublish", "1");
				userinfo.putString("birth", String.valueOf(ebirth.getText()));
				if (xbboy.isEnabled() == false)
					userinfo.putString("sex", "男");
				else if (xbgirl.isEnabled() == false)
					userinfo.putString("sex", "女");
				userinfo.putString("country", String.valueOf(ecountry.getText()));
				userinfo.putString("province",
						String.valueOf(eprovince.getText()));
				userinfo.putString("city", String.valueOf(ecity.getText()));
				userinfo.putString("phonemodel",
						String.valueOf(ephonemodel.getText()));
				if (xxall.isEnabled() == false)
					userinfo.putString("xxpublish", "0");
				else if (xxfriend.isEnabled() == false)
					userinfo.putString("xxpublish", "1");
				userinfo.putString("height", String.valueOf(eheight.getText()));
				userinfo.putString("weight", String.valueOf(eweight.getText()));
				userinfo.putString("face", String.valueOf(eface.getText()));
				userinfo.putString("hair", String.valueOf(ehair.getText()));
				if (dyjyes.isEnabled() == false)
					userinfo.putString("glasses", "是");
				else if (dyjno.isEnabled() == false)
					userinfo.putString("glasses", "否");
				userinfo.putString("constellation",
						String.valueOf(econstellation.getText()));
				userinfo.putString("blood", String.valueOf(eblood.getText()));
				userinfo.putString("character",
						String.valueOf(echaracter.getText()));
				// userinfo must be non-null before submit. The toast is shown as soon as
				// SendUserInfo returns.
				SendUserInfo();
				Toast toast = Toast.makeText(instance, "已提交", Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BackToLastView();
			}
		});

		final ProgressDialog pdialog = ProgressDialog.show(instance,
				"", "正在获取...", true);// 开始获取
		pdialog.setCancelable(true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				// Returning false keeps the default Back handling after the manual dismiss.
				if (keyCode == KeyEvent.KEYCODE_BACK)
					pdialog.dismiss();
				return false;
			}
		});
		// This handler writes into the widgets of this layout, so it must be assigned before any
		// message for it arrives.
		handlermyinfo = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Fields are filled only while the dialog is showing. Dismissing it with Back or
				// by cancelling leaves the form at its defaults, with the device model and no
				// toggle selected.
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
					String line;
					line = userinfo.getString("jbpublish");
					if (line == null)
						line = "";
					if (line.equals("0")) {
						jball.setEnabled(false);
						jbfriend.setEnabled(true);
					} else if (line.equals("1")) {
						jball.setEnabled(true);
						jbfriend.setEnabled(false);
					}
					line = userinfo.getString("birth");
					if (line == null)
						line = "";
					// A birth value of "1900" is shown as an empty field, so it reads as unset.
					if (line.equals("1900"))
						line = "";
					ebirth.setText(line);
					line = userinfo.getString("sex");
					if (line == null)
						line = "";
					if (line.equals("男")) {
						xbboy.setEnabled(false);
						xbgirl.setEnabled(true);
					} else if (line.equals("女")) {
						xbboy.setEnabled(true);
						xbgirl.setEnabled(false);
					}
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
					// The device model set from Build.MODEL above is replaced only by a non-empty
					// stored value.
					if (line.equals("") == false)
						ephonemodel.setText(line);
					line = userinfo.getString("xxpublish");
					if (line == null)
						line = "";
					if (line.equals("0")) {
						xxall.setEnabled(false);
						xxfriend.setEnabled(true);
					} else if (line.equals("1")) {
						xxall.setEnabled(true);
						xxfriend.setEnabled(false);
					}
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
					if (line.equals("是")) {
						dyjyes.setEnabled(false);
						dyjno.setEnabled(true);
					} else if (line.equals("否")) {
						dyjyes.setEnabled(true);
						dyjno.setEnabled(false);
					}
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

					// The diary, friend and fan counts are shown exactly as stored, and left empty
					// when absent.
					line = userinfo.getString("diarynbr");
					if (line == null)
						line = "";
					trj.setText(line);
					line = userinfo.getString("friendnbr");
					if (line == null)
						line = "";
					thy.setText(line);
					line = userinfo.getString("fans");
					if (line == null)
						line = "";
					tfs.setText(line);
				}
			}
		};
		Toast.makeText(instance, "长按“脸型”、“发型”、“星座”、“血型”、“性格”的编辑框可弹出选择菜单",
				Toast.LENGTH_LONG).show();

	}

}
