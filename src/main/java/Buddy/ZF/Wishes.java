/*
 * Wish-wall screen with one button that opens MyItems and closes this screen.
 */
package Buddy.ZF;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

/**
 * 愿望墙：从这里打开我的道具（MyItems）；我的道具的“返回祝福”又回到这里。
 */
public class Wishes extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.wishes_main);
		Button bmyresults = (Button) findViewById(R.id.myresults);
		bmyresults.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(Wishes.this, MyItems.class));
				// Finishing here means that going back from MyItems does not return to this
				// screen.
				finish();
			}
		});
	}
}
