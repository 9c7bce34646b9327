/*
 * Robolectric tests of the weather screen for a registered user: city search and pick across two
 * flipper pages, forecast refresh, Fahrenheit display and city deletion, with the saved city file
 * checked after changes. search, pick and row are static so other test classes reuse them to set a
 * city. The instance helpers read the current activity held in w, which setUp starts fresh for
 * each test.
 */
package Buddy.ZF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeatherTest {
	Weather w;

	@Before
	public void setUp() throws Exception {
		Device.prepare();
		Device.register("tianqi", "pw");
		w = (Weather) Device.start(new Intent(Device.app(), Weather.class));
	}

	/** Opens the city dialog of the current page and searches; returns the result list. */
	static ListView search(Weather w, String key) throws Exception {
		w.findViewById(R.id.set1).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.cityname)).setText(key);
		d.findViewById(R.id.search).performClick();
		// The list is read only after settling, once the search click's results are in place.
		Device.settle();
		return (ListView) d.findViewById(R.id.citylist);
	}

	static String row(ListView list, int pos) {
		// Each adapter item is a map whose cfullname entry holds province and city, as in "广西 北海".
		return (String) ((Map<?, ?>) list.getAdapter().getItem(pos)).get("cfullname");
	}

	/** Picks a search result and confirms; waits for the forecasts that follow. */
	static void pick(Weather w, ListView list, int pos) throws Exception {
		// The item click brings up a confirmation that Device.confirm accepts before the forecasts
		// are awaited.
		list.performItemClick(null, pos, pos);
		Device.confirm();
		Device.settle();
	}

	String text(int id) {
		return ((TextView) w.findViewById(id)).getText().toString();
	}

	void fling(float fromX, float toX) {
		// The fling is three events over 40 ms at a fixed height of 100, with the move event
		// halfway. Going 300 to 100 moves to the next page and 100 to 300 moves back, as the tests
		// show.
		long t = SystemClock.uptimeMillis();
		w.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		w.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		w.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	int page() {
		ViewFlipper vf = (ViewFlipper) w.findViewById(R.id.vf);
		// The page is the flipper's current child position, 0 for the first city.
		return vf.indexOfChild(vf.getCurrentView());
	}

	@Test
	public void searchingSetsCitiesOnTwoPagesAndNothingFoundCannotBePicked() throws Exception {
		ListView list = search(w, "北");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("广西 北海", row(list, 1));
		pick(w, list, 1);
		fling(300, 100);
		assertEquals(1, page());
		pick(w, search(w, "上海"), 0);
		assertEquals("北海", text(R.id.city1));
		assertEquals("上海", text(R.id.city2));
		// The whole file is compared line by line, so any change to its layout fails this check.
		assertEquals("1\n2|北海\n4|上海\n\n\n\n", Files.readString(new File(Device.DATA, "WEATHER/v25.ini").toPath()));

		list = search(w, "纽约");
		assertEquals(1, list.getAdapter().getCount());
		// A search with no match lists a single placeholder row in place of cities.
		assertEquals("找不到符合条件的城市", row(list, 0));
		int shown = ShadowDialog.getShownDialogs().size();
		list.performItemClick(null, 0, 0);
		// Clicking the placeholder must open no dialog, so the count of shown dialogs stays the
		// same.
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void refreshShowsEveryPagesForecastAndFlingingMovesBetweenPages() throws Exception {
		pick(w, search(w, "北海"), 0);
		fling(300, 100);
		pick(w, search(w, "哈尔滨"), 0);
		w.findViewById(R.id.refresh2).performClick();
		Device.settle();
		// Refresh is pressed on page two, yet page one's values are asserted too, so both pages'
		// forecasts are filled.
		assertEquals("28", text(R.id.now_temp1));
		assertEquals("阵雨~多云  31℃~24℃", text(R.id.daynight1));
		assertEquals("南风2级", text(R.id.wind1));
		assertEquals("强", text(R.id.urays1));
		assertEquals("32℃~25℃", text(R.id.tmp12));
		assertEquals("30℃~24℃", text(R.id.tmp13));
		assertEquals("-8", text(R.id.now_temp2));
		assertEquals("-9℃~-18℃", text(R.id.tmp22));
		assertEquals(1, page());
		fling(100, 300);
		assertEquals(0, page());
	}

	@Test
	public void fahrenheitAndDeletingACity() throws Exception {
		pick(w, search(w, "北海"), 0);
		w.findViewById(R.id.hs1).performClick();
		assertEquals("82.0", text(R.id.now_temp1));
		assertEquals("89℉~77℉", text(R.id.tmp12));
		// In Fahrenheit mode its button is disabled, and the Celsius button restores the original
		// reading.
		assertFalse(w.findViewById(R.id.hs1).isEnabled());
		w.findViewById(R.id.ss1).performClick();
		assertEquals("28", text(R.id.now_temp1));

		w.findViewById(R.id.del1).performClick();
		Device.confirm();
		// Deleting the only city and confirming resets the label to the unset text.
		assertEquals("未设置", text(R.id.city1));
		// The saved file then begins with 0 and an empty line.
		assertTrue(Files.readString(new File(Device.DATA, "WEATHER/v25.ini").toPath()).startsWith("0\n\n"));
	}
}
