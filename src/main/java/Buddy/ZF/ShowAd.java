/*
 * Shows one queued ad read from local files, credits the user for reading it, removes it from the
 * queue, and reports the read and any link click to a remote server. onCreate reads the ad's
 * fields from v1.ini and its body text from a separate file, then fills the showad layout. It then
 * pays the ad's price, raises the per-type window counter and drops the first entry of the type's
 * list file, adjusting v0.ini. It broadcasts "dialog.chat" and starts a background upload. Night
 * mode is kept as the mere presence of v29.ini, and on the normal path the ad picture is kept
 * until onDestroy so the share button can still attach it.
 */
package Buddy.ZF;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class ShowAd extends Activity {

	//变量声明区
	int type;
	/**
	 * Second line of v1.ini; used to build the picture path and sent in both server reports.
	 */
	String id;
	String content;
	String title;
	/**
	 * Path of the text file holding the ad body, taken from the fourth line of v1.ini.
	 */
	String discribepath;
	String picpath;
	String creater;
	String reply;
	/**
	 * Target URL for the link button; a blank value is replaced by a fixed placeholder in
	 * onCreate.
	 */
	String herf;
	/**
	 * "1" and "2" pick special button images; anything else, including the "0" default, gets the
	 * third.
	 */
	String herftype;
	/**
	 * Mirrors whether v29.ini exists; toggled by the night button.
	 */
	boolean nightmode;
	/**
	 * Points at the live activity from onCreate until onDestroy; also used as the Toast context.
	 */
	private static ShowAd instance = null;

	public static ShowAd getInstance() {
		return instance;
	}

	//当Activity销毁时触发
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
		// On the normal path DeleteFirst was given an empty picture path, so the picture is
		// removed here instead.
		if (picpath != null && picpath.length() > 0)
			new File(picpath).delete(); //删除广告图片
		content = null;
		title = null;
		discribepath = null;
		picpath = null;
		creater = null;
		reply = null;
		herf = null;
		herftype = null;
		// Swapping in a blank layout drops the showad views and the bitmap they hold before the
		// collector is asked to run.
		setContentView(R.layout.blank);
		System.gc();
	}

	//当Activity创建时触发
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		// Fields start non-null so the copy menu and onDestroy work even if onCreate finishes
		// early.
		type = 0;
		id = "";
		content = "";
		title = "";
		discribepath = "";
		picpath = "";
		creater = "";
		reply = ""; //为变量进行初始化
		herf = "";
		herftype = "";

		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE); //取消Title栏

		File f = new File("/data/data/Buddy.ZF/v1.ini");
		// Without v1.ini there is nothing to show, so the flag is reset by broadcast and the
		// screen closes.
		if ( !f.exists()) //没有广告
		{
			Intent intent = new Intent();
			intent.setAction("dialog.chat"); //取消读广告状态
			sendBroadcast(intent); //发广播
			finish();
		}
		else //有广告
		{
			FileReader fr = null;
			BufferedReader br = null;
			// Stays 3 only if an I/O error stops reading before the price line; a missing price
			// line throws NumberFormatException and returns instead.
			int price = 3; //读入广告中信息
			try {
				fr = new FileReader(f);
				br = new BufferedReader(fr);
				// v1.ini lines, in order: type, id, title, description path, creator, price, link
				// type, link. Missing link lines are tolerated, but a missing type or price line
				// is not.
				type = Integer.parseInt(br.readLine());
				id = br.readLine();
				title = br.readLine();
				discribepath = br.readLine();
				creater = br.readLine();
				price = Integer.parseInt(br.readLine());
				herftype = br.readLine();
				if (herftype == null)
					herftype = "";
				if (herftype.equals(""))
					herftype = "0";
				herf = br.readLine();
				if (herf == null)
					herf = "";
				if (herf.equals(""))
					herf = "http://about:blank";
				br.close();
				fr.close();
				// For example, type 3 and id "a7" give /data/data/Buddy.ZF/type3/a7.png.
				picpath = "/data/data/Buddy.ZF/type" + type + "/" + id + ".png";
				File f1 = new File(discribepath);
				if ( !f1.exists()) //广告文件损坏
				{
					// A missing body file means the entry cannot be shown, so both the entry and
					// its picture are removed here.
					DeleteFirst(type, picpath, discribepath); //删除广告
					Intent intent = new Intent();
					intent.setAction("dialog.chat"); //重置广告激活标志
					sendBroadcast(intent);
					finish();
					return;
				}
				//广告可以正常显示
				fr = new FileReader(f1);
				br = new BufferedReader(fr);
				// Lines are joined with "\n" until the terminator line, which is left out; for
				// instance "A", "B", terminator, "C" yields "A\nB".
				String line = br.readLine();
				if (line != null)
					content = line;
				while (line != null
						&& !line.equals("@s||*&12%!"))
				{
					line = br.readLine();
					if (line != null
							&& !line.equals("@s||*&12%!"))
						content += "\n" + line;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				finish();
			} catch (NumberFormatException e) {
				e.printStackTrace();
				finish();
				// The return is what stops the rest of onCreate, because finish() only schedules
				// the close.
				return;
			} catch (IOException e) {
				e.printStackTrace();
				finish();
			} finally {
				// Closes whichever reader is still open, whether it is the v1.ini reader or the
				// body-file reader.
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			//页面载入
			setContentView(R.layout.showad);
			
			//昼夜模式切换
			nightmode = ReadNightMode();
			// Needs the layout set first because it looks up views by id.
			TurnNightMode(nightmode);

			//图片显示
			File fpic = new File(picpath);
			// The picture is optional; without the file the ImageView keeps its layout default.
			if (fpic.exists()) {
				Bitmap mbitmap = BitmapFactory.decodeFile(picpath);
				ImageView img = (ImageView) findViewById(R.id.pic);
				img.setImageBitmap(mbitmap);
			}

			//文本显示
			TextView t = (TextView) findViewById(R.id.title);
			t.setText(title);
			TextView c = (TextView) findViewById(R.id.discribe);
			c.setText(content);

			//关闭按钮设置
			Button cancel = (Button) findViewById(R.id.cancel);
			cancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});

			//彩信按钮设置
			Button mms = (Button) findViewById(R.id.mms);
			mms.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {

					// Shares the picture as a file URI with the body plus a source tag. This
					// relies on the picture not yet being deleted.
					Uri mmsUri = Uri.parse("file://" + picpath);
					Intent it = new Intent(Intent.ACTION_SEND);
					it.putExtra("sms_body", content + "\n(来源：小V讲故事)");
					it.putExtra(Intent.EXTRA_STREAM, mmsUri);
					it.setType("image/png");
					startActivity(it);
				}
			});

			//超链接按钮设置
			Button bherf = (Button) findViewById(R.id.herf);

			if (herftype.equals("1"))
				bherf.setBackgroundResource(R.drawable.btnbg_ljxz);
			else if (herftype.equals("2"))
				bherf.setBackgroundResource(R.drawable.btnbg_ljgm);
			else
				bherf.setBackgroundResource(R.drawable.btnbg_dkwz);

			bherf.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					// Disabled at once so a second tap cannot grant the reward twice.
					bherf.setEnabled(false);
					
					//送出体力
					double d = Math.random();
					int i;
					// Above 0.9 the reward is ceil(d*5)+10, always 15 because d*5 lies in (4.5,
					// 5). Otherwise it is ceil(d*10), so d = 0.42 gives 5, with 1 to 9 for any d
					// above zero.
					if (d > 0.9)
						i = (int) Math.ceil(d * 5) + 10;
					else
						i = (int) Math.ceil(d * 10);	
					General.ChangeMoney(i);
					Toast.makeText(ShowAd.instance, "已恢复" + i + "点体力", Toast.LENGTH_LONG).show();
					
					Uri uri = Uri.parse(herf);
					Intent it = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(it);
					
					// Runs on its own thread, so finish() does not wait for the report.
					ReportAdActive();
					finish();
				}
			});

			//昼夜模式切换按钮
			Button bnight = (Button) findViewById(R.id.night);
			bnight.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					if (nightmode)
						nightmode = false;
					else
						nightmode = true;
					// Saved to disk first, so ReadNightMode sees the new state next time, and then
					// applied to the views.
					SetNightModeFlag(nightmode);
					TurnNightMode(nightmode);
				}
			});

			//删除广告
			General.ChangeMoney(price); //加钱
			int[] m = ReadWindows(); //对橱窗加一次
			m[type]++;
			// The counter is capped at 5: 4 becomes 5, and 5 stays 5.
			if (m[type] > 5)
				m[type] = 5;
			SaveWindows(m);
			// An empty picture path matches no existing file, so DeleteFirst leaves the picture in
			// place for sharing.
			DeleteFirst(type, "", discribepath); //删除第一条广告（图片在onDestroy时删除）
			Intent intent = new Intent();
			intent.setAction("dialog.chat"); //重置广告激活标志
			sendBroadcast(intent);
			UploadReadRecord();
		}
	}

	//----------------------------------以下为菜单使用---------------------------------------------//
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The single item is matched later by its title text, so both strings must change
		// together.
		menu.add(0, 0, 0, "复制");
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		String menu = (String) item.getTitle();
		if (menu == null)
			menu = "";

		if (menu.equals("复制")) {
			ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
			// Copies the title and body separated by a newline.
			clipboard.setText(title + "\n" + content);
			Toast.makeText(instance, "已复制", Toast.LENGTH_SHORT).show();
		}

		return true;
	}

	//----------------------------------以下均为功能函数---------------------------------------------//
	//读橱窗数据
	public int[] ReadWindows() {
		// Defaults are 10 for each of the 20 slots and 5 for slot 11, used when v7.ini is absent.
		int[] w = new int[20];
		for (int i = 0; i < 20; i++)
			w[i] = 10;
		w[11] = 5;

		int i;
		File f = new File("/data/data/Buddy.ZF/v7.ini");
		if (f.exists()) {
			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(f);
				br = new BufferedReader(fr);
				// If the file has fewer than 20 lines, parseInt(null) throws. Slots read so far
				// keep file values and the rest keep defaults.
				for (i = 0; i < 20; i++)
					w[i] = Integer.parseInt(br.readLine());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return w;
	}

	//写橱窗数据
	public void SaveWindows(int[] w) {
		int i;
		File f = new File("/data/data/Buddy.ZF/v7.ini");
		FileWriter fw = null;
		BufferedWriter bw = null;
		try {
			if ( !f.exists())
				f.createNewFile();
			// Rewrites the file as exactly 20 lines, so w needs at least 20 entries.
			fw = new FileWriter(f);
			bw = new BufferedWriter(fw);
			for (i = 0; i < 20; i++) {
				bw.write(Integer.toString(w[i]));
				bw.newLine();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	//删除第一条广告
	public void DeleteFirst(int type, String picpath, String path) {
		File f = new File(path);
		if (f.exists())
			f.delete(); //删除广告文件
		File f2 = new File(picpath);
		if (f2.exists())
			f2.delete(); //删除广告图片
		try {
			File old = new File("/data/data/Buddy.ZF/" + type + ".ini");
			File tmp = new File("/data/data/Buddy.ZF/" + type + "tmp" + ".ini");
			if (old.exists()) {
				// The list is renamed aside and recreated empty, then every line but the first is
				// copied back, so "x\ny\nz" becomes "y\nz".
				old.renameTo(tmp);
				old.createNewFile();
				FileReader fr = new FileReader(tmp);
				BufferedReader br = new BufferedReader(fr);
				FileWriter fw = new FileWriter(old);
				BufferedWriter bw = new BufferedWriter(fw);
				String line = br.readLine();
				if (line != null)
					line = br.readLine(); //跳过第一个广告
				while (line != null) {
					bw.write(line);
					bw.newLine();
					line = br.readLine();
				}
				bw.close();
				fw.close();
				br.close();
				fr.close();
				tmp.delete();

				// The first line of v0.ini holds one character per type. An absent line is treated
				// as twenty 'A's.
				FileReader fr1 = new FileReader("/data/data/Buddy.ZF/v0.ini");
				BufferedReader br1 = new BufferedReader(fr1);
				String status = br1.readLine();
				br1.close();
				fr1.close();
				if (status == null) {
					char c[] = new char[20];
					for (int i = 0; i < 20; i++)
						c[i] = 'A';
					status = String.valueOf(c);
				}
				// The type's character is lowered by one but not below 'A': 'C' becomes 'B', and
				// 'A' stays 'A'.
				int n = status.charAt(type);
				if (n > 'A')
					n--;

				StringBuffer statusb = new StringBuffer(status);
				statusb.setCharAt(type, (char) n);
				status = statusb.toString();

				FileWriter fw1 = new FileWriter("/data/data/Buddy.ZF/v0.ini");
				BufferedWriter bw1 = new BufferedWriter(fw1);
				bw1.write(status);
				bw1.flush();
				bw1.close();
				fw1.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	//广告阅读情况回报
	public void UploadReadRecord() {
		// The socket work runs on a separate thread so the UI thread never blocks on the network.
		new Thread() {
			public void run() {
				Socket server = null;
				BufferedReader in = null;
				String[] str = General.GetName();
				String line;
				String userid = str[0];
				String password = str[1];
				String DPaddr;
				int DPport;

				//获得dispatchserver的地址端口
				try {
					// The first connection only returns a server address line and a port line. Any
					// error here, including a bad port, ends the thread.
					server = new Socket("dispatch.example", 51700);
					server.setSoTimeout(30000);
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

				if (DPaddr == null)
					return;

				PrintWriter out = null;
				try {
					server = new Socket(DPaddr, DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server
							.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(server.getOutputStream(),
									"GBK")), true);
					line = in.readLine();
					// The record is sent only after the expected greeting arrives: code 121, user
					// id, password, ad id and type, one per line.
					if ("!@#%^DR422f".equals(line)) {
						out.println(121);
						out.println(userid);
						out.println(password);
						out.println(id);
						out.println(Integer.toString(type));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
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
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	
	//后退
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean r;
		// Back closes the screen and consumes the key; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			r = true;
		}
		else
			r = super.onKeyDown(keyCode, event);		
		return r;
	}
	
	//夜晚模式开关
	public boolean ReadNightMode()
	{
		boolean r = false;
		// Only the file's presence matters; its contents are never read.
		File f = new File("/data/data/Buddy.ZF/v29.ini");
		if (f.exists())
			r = true;
		return r;
	}
	
	public void SetNightModeFlag(boolean flag)
	{
		File f = new File("/data/data/Buddy.ZF/v29.ini");
		// The file is created or deleted only when its presence differs from the flag.
		if (f.exists())
		{
			if(!flag) f.delete();
		}
		else
		{
			if (flag)
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}		
	}
	
	public void TurnNightMode(boolean flag)
	{
		// These lookups return null unless the showad layout has already been set.
		ScrollView scroll = (ScrollView) findViewById(R.id.scroll);
		RelativeLayout r =(RelativeLayout) findViewById(R.id.rlayout);
		Button bnight = (Button) findViewById(R.id.night);
		if (flag)
		{
			r.setBackgroundColor(0xFF9E8B75);
			scroll.setBackgroundColor(0xFF9E8B75);	
			bnight.setBackgroundResource(R.drawable.btnbg_night);
		}
		else
		{
			r.setBackgroundColor(0xFFFFF6E1);
			scroll.setBackgroundColor(0xFFFFF6E1);
			bnight.setBackgroundResource(R.drawable.btnbg_day);
		}
	}
	
	//汇报该广告正在活跃
	public void ReportAdActive() {
		// Same two-step exchange as UploadReadRecord, but it sends code 122 and is started only
		// from the link button.
		new Thread() {
			public void run() {
				Socket server = null;
				BufferedReader in = null;
				String[] str = General.GetName();
				String line;
				String userid = str[0];
				String password = str[1];
				String DPaddr;
				int DPport;

				//获得dispatchserver的地址端口
				try {
					server = new Socket("dispatch.example", 51700);
					server.setSoTimeout(30000);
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

				if (DPaddr == null)
					return;

				PrintWriter out = null;
				try {
					server = new Socket(DPaddr, DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server
							.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(server.getOutputStream(),
									"GBK")), true);
					line = in.readLine();
					if ("!@#%^DR422f".equals(line)) {
						out.println(122);
						out.println(userid);
						out.println(password);
						out.println(id);
						out.println(Integer.toString(type));
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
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
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
}
