package Buddy.ZF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	@Test
	public void addingTheWidgetShowsItsButtonsAndWeatherOpens() throws Exception {
		View w = Device.addWidget();
		assertEquals("小V天气", ((Button) w.findViewById(R.id.wxvtq)).getText().toString());
		Activity a = Device.tap(R.id.wxvtq);
		assertTrue(a instanceof Weather);
		assertEquals("点击小V头顶的天气图标，也能打开小V天气", ShadowToast.getTextOfLatestToast());
	}

	int icon() {
		return shadowOf(((ImageView) Device.widget().findViewById(R.id.weather)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void leavingWeatherRedrawsTheWeatherIconOfTheCurrentCity() throws Exception {
		Device.register("icon", "pw");
		Device.addWidget();
		assertEquals(R.drawable.blank, icon());
		Weather w = (Weather) Device.tap(R.id.weather);
		WeatherTest.pick(w, WeatherTest.search(w, "上海"), 0);
		Device.runServices();
		assertEquals(R.drawable.yin, icon());
		w.findViewById(R.id.del1).performClick();
		Device.confirm();
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(w.isFinishing());
		Device.runServices();
		assertEquals(R.drawable.blank, icon());
	}
}
