/*
 * Drives the widget and one screen for inspection, printing output instead of asserting anything.
 * start adds the widget and clicks each touchable view in turn, reporting the activity each click
 * started. It then opens the screen for the chosen button, prints its view tree and renders it
 * into a PNG. name and print format the output, and print walks the tree depth-first.
 */
package Buddy.ZF;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, played as a launcher would: adds the widget, prints its texts and where each button
 * leads, taps the button named by -Dtap (default wxvtq), prints the screen it opens and draws it
 * to target/start.png.
 *   mvn -q test -Dtest=StartExample -Dtap=wxvtq
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
	@Test
	public void start() throws Exception {
		Device.prepare();
		View widget = Device.addWidget();
		System.out.println("== widget");
		print(widget, "  ");
		// getNextStartedActivity consumes the recorded start, so each printed line reports only
		// what that one click launched, or nothing.
		for (View v : widget.getTouchables()) {
			v.performClick();
			Device.runServices();
			Intent next = shadowOf(Device.app()).getNextStartedActivity();
			System.out.println("  " + name(v) + " -> " + (next == null ? "nothing" : next.getComponent().getShortClassName() + " " + next.getExtras()));
		}
		String tap = System.getProperty("tap", "wxvtq");
		// The property value is looked up as an id name in the app's package, so it must match a
		// view id resource exactly.
		Activity screen = Device.tap(Device.app().getResources().getIdentifier(tap, "id", "Buddy.ZF"));
		System.out.println("== " + tap + " opens " + screen.getClass().getSimpleName());
		View decor = screen.getWindow().getDecorView();
		print(decor, "  ");
		// The bitmap takes the decor view's laid-out size, and createBitmap throws if either side
		// is zero.
		Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bmp));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== drawn to target/start.png");
	}

	static String name(View v) {
		// A view without an id is named by its class, so an unnamed LinearLayout prints as
		// LinearLayout.
		return v.getId() == View.NO_ID ? v.getClass().getSimpleName() : v.getResources().getResourceEntryName(v.getId());
	}

	static void print(View v, String indent) {
		// A view that is not visible is skipped together with its whole subtree.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView) System.out.println(indent + name(v) + ": " + ((TextView) v).getText());
		else if (v.getId() != View.NO_ID) System.out.println(indent + name(v));
		// Children of a view without an id keep the same indent, so unnamed wrapper layouts add no
		// depth. Children of a named group indent two more spaces.
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), indent + (v.getId() == View.NO_ID ? "" : "  "));
	}
}
