/*
 * Robolectric tests of the home-screen widget. They check its buttons and the weather shortcut,
 * its layout fitting the declared widget size with each label inside its button's background
 * shape, and the weather icon following the current city after the weather screen runs and
 * services are run.
 */
package Buddy.ZF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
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
		// Opening weather from the widget button also shows a hint toast.
		assertEquals("点击小V头顶的天气图标，也能打开小V天气", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theWidgetFitsItsSizeAndEachLabelStandsInsideItsButtonShape() throws Exception {
		Device.register("fit", "pw");
		ViewGroup w = (ViewGroup) Device.addWidget();
		// the default screen is mdpi: a pixel is a dp, and 294x146dp is the widget's size in buddywidget_info
		w.measure(MeasureSpec.makeMeasureSpec(294, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		w.layout(0, 0, w.getMeasuredWidth(), w.getMeasuredHeight());
		assertEquals(View.VISIBLE, w.findViewById(R.id.pop).getVisibility());
		assertTrue(w.getHeight() <= 146);
		// Child 0 is skipped. Every child of the later rows is cast to Button, so a non-button
		// there fails the test with a ClassCastException.
		for (int row = 1; row < w.getChildCount(); row++)
			for (int i = 0; i < ((ViewGroup) w.getChildAt(row)).getChildCount(); i++) {
				Button b = (Button) ((ViewGroup) w.getChildAt(row)).getChildAt(i);
				String label = b.getText().toString();
				Rect glyphs = new Rect();
				// Text bounds are relative to the baseline with top negative, so adding
				// getBaseline gives rows in button coordinates. With a baseline of 30 and a top of
				// -12, for example, row 17 is the one checked above the glyphs.
				b.getPaint().getTextBounds(label, 0, label.length(), glyphs);
				Bitmap shape = Bitmap.createBitmap(b.getWidth(), b.getHeight(), Bitmap.Config.ARGB_8888);
				// Only the background is drawn, at the button's size, into its own bitmap, so the
				// test sees the shape's pixels without the text.
				b.getBackground().setBounds(0, 0, b.getWidth(), b.getHeight());
				b.getBackground().draw(new Canvas(shape));
				// the grey shape reaches a row above the label's glyphs and a row below them
				assertTrue(label, Color.alpha(shape.getPixel(b.getWidth() / 2, b.getBaseline() + glyphs.top - 1)) > 0);
				assertTrue(label, Color.alpha(shape.getPixel(b.getWidth() / 2, b.getBaseline() + glyphs.bottom)) > 0);
			}
	}

	int icon() {
		// Reads the resource id the widget's weather image was created from.
		return shadowOf(((ImageView) Device.widget().findViewById(R.id.weather)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void leavingWeatherRedrawsTheWeatherIconOfTheCurrentCity() throws Exception {
		Device.register("icon", "pw");
		Device.addWidget();
		// With no city set the icon is the blank drawable.
		assertEquals(R.drawable.blank, icon());
		Weather w = (Weather) Device.tap(R.id.weather);
		WeatherTest.pick(w, WeatherTest.search(w, "上海"), 0);
		// The icon is read only after services run, once the widget has been redrawn for the
		// picked city.
		Device.runServices();
		assertEquals(R.drawable.yin, icon());
		w.findViewById(R.id.del1).performClick();
		Device.confirm();
		w.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back after deleting the city finishes the screen, and the following service run brings
		// the icon back to blank.
		assertTrue(w.isFinishing());
		Device.runServices();
		assertEquals(R.drawable.blank, icon());
	}
}
