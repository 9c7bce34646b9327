package Buddy.ZF;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.widget.RemoteViews;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Date;

/**
 * 桌面小V：BuddyWidgetProvider 把收到的每个广播（APPWIDGET_UPDATE、weather.update、dialog.chat）
 * 连同原来的action转到这里，由它画出桌面插件，插件上的按钮打开各个界面。
 */
public class WidgetUpdate extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		UpdateWidget();
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	// 画出插件：当前城市的天气图标，和打开各个界面的按钮
	public void UpdateWidget() {
		RemoteViews views = new RemoteViews(getPackageName(), R.layout.main);
		views.setImageViewResource(R.id.weather, GetCurWeatherImage());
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
		AppWidgetManager manager = AppWidgetManager.getInstance(this);
		manager.updateAppWidget(manager.getAppWidgetIds(new ComponentName(this, BuddyWidgetProvider.class)), views);
	}

	private PendingIntent ActivityIntent(Class<?> c, String from, int requestcode) {
		Intent intent = new Intent(this, c);
		if (from != null) intent.putExtra("from", from);
		return PendingIntent.getActivity(this, requestcode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	// 当前城市（小V天气最后显示的一页）今天的天气图标；和小V天气一样按日期找到今天是第几天
	public static int GetCurWeatherImage() {
		String[] city = ReadLines("/data/data/Buddy.ZF/WEATHER/v25.ini", 6);
		int page;
		try {
			page = Integer.parseInt(city[0]);
		} catch (NumberFormatException e) {
			page = 0;
		}
		if (page < 0 || page > 4) page = 0;
		if (city[page + 1].indexOf("|") == -1) return R.drawable.blank;
		// v26.ini：第一行是温度单位，然后每个城市20行，第k天的白天、夜间天气和日期在第6、7、8行（k从0起，每天5行）
		String[] w = ReadLines("/data/data/Buddy.ZF/WEATHER/v26.ini", 101);
		Date d = new Date();
		boolean day = d.getHours() >= 6 && d.getHours() < 18;
		String today = Integer.toString(d.getDate());
		for (int k = 0; k < 3; k++) {
			int base = 1 + page * 20 + k * 5;
			if (today.equals(w[base + 8])) return General.GetWeatherImage(w[base + (day ? 6 : 7)], day);
		}
		return R.drawable.blank;
	}

	// 读出文件的前n行，没有的行为""
	public static String[] ReadLines(String path, int n) {
		String[] lines = new String[n];
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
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
