/*
 * A service that redraws the home-screen widget every time it starts and keeps a file-based queue
 * of content for the speech bubble. onStartCommand first handles the action: tell the queued item,
 * finish telling, or open the forum. Then it redraws, and either stops at once or starts Fetch in
 * the background. Fetch asks the server for more only when the queue and the version notice are
 * both empty. All shared state lives in files under DIR: the per-type queue files, the count
 * string in v0.ini, the current item in v1.ini, ratings in v3.ini and the version notice in
 * v39.ini.
 */
package Buddy.ZF;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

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
import java.net.URL;
import java.util.Date;

/**
 * 桌面小V：BuddyWidgetProvider 把收到的每个广播（APPWIDGET_UPDATE、weather.update、dialog.chat）
 * 连同原来的action转到这里，由它画出桌面插件，插件上的按钮打开各个界面。
 * 小V讲的内容也由这里从服务器取来排队：<类型>.ini 每行一个（第一行是当前的），v0.ini 第t个字符是
 * 'A'加上类型t排队的个数，内容在 type<t>/<id>.ini（图片 <id>.png），新版本提示在 v39.ini。
 * 有内容时插件上出现小V的气泡，点气泡（talktome）写好 v1.ini 并打开相应的界面；看完后界面发来
 * dialog.chat，这时把 v3.ini 里的评价交给服务器，再取下一个。
 */
public class WidgetUpdate extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	static final String DIR = "/data/data/Buddy.ZF/";

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent gives "" and a null action gives "null"; both match no action and lead to
		// a redraw and a fetch.
		String action = intent == null ? "" : String.valueOf(intent.getAction());
		if (action.equals("talktome")) Tell();
		if (action.equals("dialog.chat")) EndTelling();
		if (action.equals("bbs")) OpenBBS();
		// Redrawing after the action lets the bubble show any file change made by Tell or
		// EndTelling.
		UpdateWidget();
		// Bubble and forum taps stop the service at once. Every other start, including dialog.chat
		// and widget updates, goes to Fetch, which stops the service when it is done.
		if (action.equals("talktome") || action.equals("bbs")) stopSelf(startId);
		else Fetch(startId);
		return START_NOT_STICKY;
	}

	// 画出插件：当前城市的天气图标，和打开各个界面的按钮
	public void UpdateWidget() {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.main);
		views.setImageViewResource(R.id.weather, GetCurWeatherImage());
		// Each PendingIntent gets its own request code. Without that, the two Weather entries,
		// which differ only in an extra, would collapse into one under FLAG_UPDATE_CURRENT.
		views.setOnClickPendingIntent(R.id.weather, ActivityIntent(Weather.class, null, 0));
		views.setOnClickPendingIntent(R.id.wxvtq, ActivityIntent(Weather.class, "button", 1));
		views.setOnClickPendingIntent(R.id.wsetname, ActivityIntent(SetName.class, null, 2));
		views.setOnClickPendingIntent(R.id.wtqdz, ActivityIntent(WeatherFight.class, null, 4));
		views.setOnClickPendingIntent(R.id.wmfj, ActivityIntent(BuyHouse.class, null, 5));
		views.setOnClickPendingIntent(R.id.wgames, ActivityIntent(BullsAndCows.class, null, 6));
		views.setOnClickPendingIntent(R.id.wexchage, ActivityIntent(Exchange.class, null, 7));
		views.setOnClickPendingIntent(R.id.wdhy, ActivityIntent(Friends.class, null, 8));
		views.setOnClickPendingIntent(R.id.wwishes, ActivityIntent(Wishes.class, null, 9));
		views.setOnClickPendingIntent(R.id.wddj, ActivityIntent(MyItems.class, null, 10));
		views.setOnClickPendingIntent(R.id.usepills, ActivityIntent(MysteryPills.class, "widget", 3));
		views.setOnClickPendingIntent(R.id.wstatus, ActivityIntent(MyStatus.class, null, 12));
		views.setOnClickPendingIntent(R.id.wshare, ActivityIntent(ShareExp.class, null, 13));
		// The forum and bubble taps come back into this service as the actions bbs and talktome.
		views.setOnClickPendingIntent(R.id.wbbs, PendingIntent.getService(this, 14, new Intent(this, WidgetUpdate.class).setAction("bbs"), PendingIntent.FLAG_UPDATE_CURRENT));
		// 小V的气泡：新版本提示或者排在最前面的内容
		String[] version = ReadLines(DIR + "v39.ini", 1);
		String[] head = QueueHead();
		// The version notice takes priority over queued content, and an empty result hides the
		// bubble. For example, with v39.ini empty and a head title "X", the text is "小V要给你讲：X".
		String pop = !version[0].equals("") ? version[0] : head != null ? "小V要给你讲：" + head[2] : "";
		views.setTextViewText(R.id.pop, pop);
		views.setViewVisibility(R.id.pop, pop.equals("") ? View.GONE : View.VISIBLE);
		views.setOnClickPendingIntent(R.id.pop, PendingIntent.getService(this, 11, new Intent(this, WidgetUpdate.class).setAction("talktome"), PendingIntent.FLAG_UPDATE_CURRENT));
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		// Pushes the same views to every instance of the widget.
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, BuddyWidgetProvider.class)), views);
	}

	/**
	 * A non-null from is passed on as the "from" extra so the target screen knows what opened it.
	 */
	private PendingIntent ActivityIntent(Class<?> c, String from, int requestcode) {
		Intent intent = new Intent(this, c);
		if (from != null) intent.putExtra("from", from);
		return PendingIntent.getActivity(this, requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// 当前城市（小V天气最后显示的一页）今天的天气图标；和小V天气一样按日期找到今天是第几天
	public static int GetCurWeatherImage() {
		// Line one of v25.ini is the page index, and the next five lines are the city slots. A
		// slot without "|" counts as empty and gives a blank icon.
		String[] city = ReadLines("/data/data/Buddy.ZF/WEATHER/v25.ini", 6);
		int page;
		try {
			page = Integer.parseInt(city[0]);
		} catch (NumberFormatException e) {
			page = 0;
		}
		// A page that cannot be parsed or is out of range falls back to the first city.
		if (page < 0 || page > 4) page = 0;
		if (city[page + 1].indexOf("|") == -1) return R.drawable.blank;
		// v26.ini：第一行是温度单位，然后每个城市20行，第k天的白天、夜间天气和日期在第6、7、8行（k从0起，每天5行）
		String[] w = ReadLines("/data/data/Buddy.ZF/WEATHER/v26.ini", 101);
		Date d = new Date();
		// Daytime runs from 06:00 up to, but not including, 18:00 local time. It chooses both the
		// day or night weather field and the icon set.
		boolean day = d.getHours() >= 6 && d.getHours() < 18;
		// Only the day of the month is compared, so "5" matches the fifth of any month.
		String today = Integer.toString(d.getDate());
		// Only the first three days are checked; if none carries today's date, the icon is blank.
		for (int k = 0; k < 3; k++) {
			// Example: page 1 and k 2 give base = 1 + 20 + 10 = 31, so the date is read at index
			// 39, day weather at 37 and night weather at 38.
			int base = 1 + page * 20 + k * 5;
			if (today.equals(w[base + 8])) return General.GetWeatherImage(w[base + (day ? 6 : 7)], day);
		}
		return R.drawable.blank;
	}

	// 按类型选择讲给用户的界面，分组与“我的收藏”、“我的评论”中的TypeToS相同
	static Class<?> Viewer(int type) {
		// Maps a content type to the screen that shows it. Any type not listed, including unknown
		// ones, opens ShowStory.
		switch (type) {
		case 6: case 7: case 8: case 14: return ShowPuzzle.class;
		case 9: case 10: case 18: return ShowPic.class;
		case 11: case 19: return ShowAd.class;
		default: return ShowStory.class;
		}
	}

	// 排在最前面的内容（v1.ini的8行：类型、id、标题、内容文件、来源、价格、不错数或链接类型、无聊数或链接），没有时为null
	static String[] QueueHead() {
		// v0.ini holds one character per type, and 'A' means nothing is queued. Types 0 to 19 are
		// scanned from lowest to highest, so a lower type is told before a higher one.
		String status = ReadLines(DIR + "v0.ini", 1)[0];
		for (int t = 0; t < status.length() && t < 20; t++)
			if (status.charAt(t) > 'A') {
				// If the count says items are waiting but the first line of the type file is
				// empty, that type is skipped.
				String line = ReadLines(DIR + t + ".ini", 1)[0];
				// A limit of -1 keeps trailing empty fields, so "9|42|t||" splits into five
				// fields, the last two empty.
				if (!line.equals("")) return line.split("\\|", -1);
			}
		return null;
	}

	// 点了气泡：新版本提示先讲，否则写好v1.ini（关闭后再打开的同一内容保留原来的v1.ini，不再扣体力），打开相应的界面
	public void Tell() {
		Intent intent;
		if (!ReadLines(DIR + "v39.ini", 1)[0].equals("")) {
			intent = new Intent(this, DownloadNewVersion.class);
			// The flag tells EndTelling that the new-version screen was shown, so v39.ini is
			// deleted only after it has actually been seen.
			getSharedPreferences("WidgetUpdate", MODE_PRIVATE).edit().putBoolean("version", true).commit();
		} else {
			String[] head = QueueHead();
			if (head == null) return;
			String[] v1 = ReadLines(DIR + "v1.ini", 2);
			// When written, v1.ini gets the head's fields one per line, in the order QueueHead
			// lists them.
			if (!v1[0].equals(head[0]) || !v1[1].equals(head[1])) WriteFile(DIR + "v1.ini", TextUtils.join("\n", head) + "\n");
			// head[0] must be numeric. A non-numeric type throws NumberFormatException here.
			intent = new Intent(this, Viewer(Integer.parseInt(head[0])));
		}
		// NEW_TASK is needed because this activity is started from a Service context.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	// 龙趣论坛：ShowBBS按v1.ini的第一行显示，3是全部帖子
	public void OpenBBS() {
		// The mode has to be on disk before ShowBBS starts and reads it.
		WriteFile(DIR + "v1.ini", "3\n");
		startActivity(new Intent(this, ShowBBS.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}

	// 小V讲完了：讲过的内容已不在队列中，删去它的v1.ini；确定下载新版本后删去v39.ini
	public void EndTelling() {
		SharedPreferences pref = getSharedPreferences("WidgetUpdate", MODE_PRIVATE);
		// v39.ini is deleted only when Tell set the flag, and the flag is then cleared.
		if (pref.getBoolean("version", false)) {
			new File(DIR + "v39.ini").delete();
			pref.edit().putBoolean("version", false).commit();
		}
		String[] v1 = ReadLines(DIR + "v1.ini", 2);
		String[] head = QueueHead();
		// Example: if the head is still type 9, id 42 and v1.ini holds 9 and 42, the file stays.
		// Any other pair, or an empty queue, removes it.
		if (head == null || !v1[0].equals(head[0]) || !v1[1].equals(head[1])) new File(DIR + "v1.ini").delete();
	}

	// 没有要讲的内容时向服务器取下一个，同时交上v3.ini里的评价，取到后重画插件；没取到时，下一个广播（注册后的
	// weather.update，或每半小时的APPWIDGET_UPDATE）再取
	public void Fetch(final int startId) {
		// A main-looper Handler lets the redraw and stopSelf run on the main thread after the
		// network work finishes.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				// The class lock stops overlapping service starts from running GetNext on the same
				// files at the same time.
				synchronized (WidgetUpdate.class) {
					if (QueueHead() == null && ReadLines(DIR + "v39.ini", 1)[0].equals("")) GetNext();
				}
				// The widget is redrawn and the service stopped whether or not anything was
				// fetched.
				handler.post(new Runnable() {
					public void run() {
						UpdateWidget();
						stopSelf(startId);
					}
				});
			}
		}.start();
	}

	/*
	 * 取小V要讲的下一个内容：这是程序新加的唯一一条命令（200）。发送 200、用户名、密码、v3.ini 的每一行
	 * 评价、结束标记；服务器回结束标记（没有新内容），或者 "version"、提示、下载地址，或者 "item"、类型、
	 * id、标题、来源、价格、不错数、无聊数、链接类型、链接、图片地址（没有时为空），然后是内容文件的各行和
	 * 文本结束标记。
	 */
	public void GetNext() {
		// The account is the name and password that SetName stored, as read by General.GetName.
		String[] account = General.GetName();
		Socket server = null;
		BufferedReader in = null;
		PrintWriter out = null;
		try {
			// The first connection only returns the address and port of the server to use, and it
			// is closed before connecting there.
			server = new Socket("app-server.example", 51700);
			// Reads wait at most 30 seconds. A silent server ends in an exception that is logged
			// below.
			server.setSoTimeout(30000);
			in = new BufferedReader(new InputStreamReader(server.getInputStream()));
			String addr = in.readLine();
			int port = Integer.parseInt(in.readLine());
			server.close();
			server = new Socket(addr, port);
			server.setSoTimeout(30000);
			in = new BufferedReader(new InputStreamReader(server.getInputStream(), "GBK"));
			// The second connection uses GBK in both directions, with auto-flush on each println.
			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "GBK")), true);
			// If the greeting line does not match, the exchange ends before anything is sent.
			if (!"!@#%^DR422f".equals(in.readLine())) return;
			out.println(200);
			out.println(account[0]);
			out.println(account[1]);
			File judges = new File(DIR + "v3.ini");
			String[] lines = ReadLines(judges.getPath(), 1000);
			// Up to 1000 rating lines are sent, and blank ones are skipped.
			for (String line : lines)
				if (!line.equals("")) out.println(line);
			out.println("ia&8g)@1Ki");
			String kind = in.readLine();
			// With no reply at all, v3.ini is kept for the next attempt. Any reply, even the end
			// marker, counts as received, and v3.ini is deleted.
			if (kind == null) return;
			judges.delete();
			if (kind.equals("version")) {
				String message = in.readLine(), url = in.readLine();
				// The first line of v39.ini becomes the bubble text, and its presence stops later
				// fetches until EndTelling deletes it.
				WriteFile(DIR + "v39.ini", message + "\n" + url + "\n");
			} else if (kind.equals("item")) {
				// The ten header fields, in order: type, id, title, source, price, likes,
				// dislikes, link type, link, picture URL.
				String[] f = new String[10];
				for (int i = 0; i < 10; i++) f[i] = in.readLine();
				StringBuilder content = new StringBuilder();
				// Content lines are collected until the end marker or the end of the stream.
				for (String line = in.readLine(); line != null && !line.equals("eo*f#$%c91"); line = in.readLine()) content.append(line).append("\n");
				int type = Integer.parseInt(f[0]);
				String path = DIR + "type" + type + "/" + f[1] + ".ini";
				// mkdir creates only the type folder, so DIR must already exist.
				new File(DIR + "type" + type).mkdir();
				WriteFile(path, content.toString());
				// If the picture download fails, the error is logged and the item is still queued.
				if (!f[9].equals("")) try {
					SavePicture(f[9], DIR + "type" + type + "/" + f[1] + ".png");
				} catch (IOException e) {
					e.printStackTrace();
				}
				// For types 11 and 19 the last two queue fields are the link type and link; for
				// other types they are likes and dislikes, matching the v1.ini layout QueueHead
				// gives.
				String queued = type == 11 || type == 19 ? f[7] + "|" + f[8] : f[5] + "|" + f[6];
				String line = type + "|" + f[1] + "|" + f[2] + "|" + path + "|" + f[3] + "|" + f[4] + "|" + queued + "\n";
				// Appending keeps the earlier items of this type ahead of the new one.
				FileWriter fw = new FileWriter(DIR + type + ".ini", true);
				fw.write(line);
				fw.close();
				// A short or missing count string is padded to 20 'A's so types 0 to 19 each have
				// a slot. For example, "" becomes twenty 'A's, and a fetched type 9 turns index 9
				// into 'B'.
				String status = ReadLines(DIR + "v0.ini", 1)[0];
				while (status.length() < 20) status += "A";
				char[] c = status.toCharArray();
				// The type must be between 0 and 19 to index this array.
				c[type]++;
				WriteFile(DIR + "v0.ini", new String(c));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block also runs on the early returns above, so the socket and streams
			// are closed on every path.
			if (out != null) out.close();
			try {
				if (in != null) in.close();
				if (server != null) server.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	static void SavePicture(String url, String path) throws IOException {
		// The URL's content is cast to an InputStream, as an http URL returns.
		InputStream in = (InputStream) new URL(url).getContent();
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				byte[] b = new byte[8192];
				// Copies in 8 KB chunks until read returns -1. The nested finally blocks close the
				// output before the input.
				for (int n = in.read(b); n > 0; n = in.read(b)) out.write(b, 0, n);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/**
	 * Replaces the whole file. An IO error is only logged, so callers cannot tell that a write
	 * failed.
	 */
	static void WriteFile(String path, String text) {
		try {
			FileWriter fw = new FileWriter(path);
			fw.write(text);
			fw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 读出文件的前n行，没有的行为""
	public static String[] ReadLines(String path, int n) {
		String[] lines = new String[n];
		BufferedReader br = null;
		// A missing file gives n empty strings without opening anything.
		if (new File(path).exists()) try {
			br = new BufferedReader(new FileReader(path));
			// Lines past the end read as null and are turned into "" below. If an error occurs
			// partway, the lines read so far are kept.
			for (int i = 0; i < n; i++) lines[i] = br.readLine();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		for (int i = 0; i < n; i++)
			if (lines[i] == null) lines[i] = "";
		return lines;
	}
}
