package Buddy.ZF;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuItemImpl;

import java.io.File;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import buddystub.StubServer;

/** The device's part under Robolectric: what Android and the launcher do around the app. */
public class Device {
	static final File DATA = new File("/data/data/Buddy.ZF");

	/** A fresh install: an empty data folder, a mounted SD card, the server stand-in running. */
	public static void prepare() throws Exception {
		delete(DATA);
		DATA.mkdirs();
		new File(Constant.CACHEPATH).getParentFile().mkdirs();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		StubServer.start();
		StubServer.down = false;
	}

	static void delete(File f) {
		File[] children = f.listFiles();
		if (children != null)
			for (File c : children) delete(c);
		f.delete();
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Idles the main looper until the condition holds (worker threads post their replies there). */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(10);
		}
		throw new AssertionError("timed out");
	}

	/** Waits until no progress dialog shows: the screen's worker threads have answered. */
	public static void settle() throws InterruptedException {
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof ProgressDialog && d.isShowing()));
	}

	/** Adds the widget as a launcher would and sends it APPWIDGET_UPDATE; returns its view. */
	public static View addWidget() throws InterruptedException {
		AppWidgetManager manager = AppWidgetManager.getInstance(app());
		ShadowAppWidgetManager shadow = shadowOf(manager);
		shadow.bindAppWidgetId(1, new ComponentName(app(), BuddyWidgetProvider.class));
		Intent update = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
		update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { 1 });
		broadcast(update);
		return shadow.getViewFor(1);
	}

	/** Delivers a broadcast and runs the services it starts, as the system would. */
	public static void broadcast(Intent intent) throws InterruptedException {
		app().sendBroadcast(intent);
		runServices();
	}

	/** Runs the started services until each stops itself, so that none outlives the test. */
	public static void runServices() throws InterruptedException {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i = shadowOf(app()).getNextStartedService(); i != null; i = shadowOf(app()).getNextStartedService()) {
			WidgetUpdate service = Robolectric.buildService(WidgetUpdate.class, i).create().startCommand(0, 1).get();
			waitFor(() -> shadowOf(service).isStoppedBySelf());
		}
	}

	/** The widget's current view. */
	public static View widget() {
		return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(1);
	}

	/** Taps a view of the widget and starts the screen it opens. */
	public static Activity tap(int id) throws Exception {
		widget().findViewById(id).performClick();
		runServices();
		Intent next = shadowOf(app()).getNextStartedActivity();
		return next == null ? null : start(next);
	}

	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** The message of the alert dialog shown last. */
	public static String alertMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** Presses the positive button of the alert dialog shown last. */
	public static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Long-presses a view and picks the item of its context menu with this title. */
	public static void menu(View v, String title) {
		ContextMenuBuilder m = new ContextMenuBuilder(v.getContext());
		v.createContextMenu(m);
		for (int i = 0; i < m.size(); i++)
			if (m.getItem(i).getTitle().toString().equals(title)) {
				MenuItemImpl item = (MenuItemImpl) m.getItem(i);
				if (!item.invoke() && v.getContext() instanceof Activity) ((Activity) v.getContext()).onContextItemSelected(item);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		throw new AssertionError(title + " is not in the menu");
	}

	/** Scrolls a list to its last row and lets go, as a finger would; waits for the page it loads. */
	public static void scrollToEnd(ListView list) throws InterruptedException {
		letGoAtEnd(list);
		waitFor(() -> {
			for (int i = 0; i < list.getAdapter().getCount(); i++)
				if (list.getAdapter().getItem(i).toString().contains("小V正在为")) return false;
			return true;
		});
	}

	/** Scrolls a list to its last row and lets go, as a finger would. */
	public static void letGoAtEnd(ListView list) {
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		AbsListView.OnScrollListener l = ReflectionHelpers.getField(list, "mOnScrollListener");
		l.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** The text a screen shows in this view. */
	public static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** A cell of a list whose rows are maps. */
	public static Object cell(ListView list, int row, String key) {
		return ((Map<?, ?>) list.getAdapter().getItem(row)).get(key);
	}

	/** The first row whose cell under key reads value, -1 when none. */
	public static int row(ListView list, String key, String value) {
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (value.equals(String.valueOf(cell(list, i, key)))) return i;
		return -1;
	}

	/** Registers as this user: the stand-in's seeded users have the password 123456. */
	public static void register(String userid) throws Exception {
		register(userid, userid.matches("laowang|xiaoli|dazhuang|renqi|f\\d+|qianshui\\d") ? "123456" : "pw");
	}

	/** Registers through the widget's registration screen. */
	public static void register(String userid, String password) throws Exception {
		Activity a = start(new Intent(app(), SetName.class));
		((EditText) a.findViewById(R.id.ncedit)).setText(userid);
		((EditText) a.findViewById(R.id.pswedit)).setText(password);
		((EditText) a.findViewById(R.id.conpswedit)).setText(password);
		a.findViewById(R.id.bzc).performClick();
	}
}
