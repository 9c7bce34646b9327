/*
 * A menu screen whose buttons each open another screen. Only the two forum buttons first write a
 * mode digit to v1.ini, which ShowBBS reads to choose between my topics and my replies.
 */
package Buddy.ZF;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * 我的状态：我的帖子、我的回复（龙趣论坛按v1.ini的第一行1或2显示）、我的收藏、我评论过的、我分享的糗事，
 * 和神秘药丸。
 */
public class MyStatus extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mystatus);
		Open(R.id.showtopic, ShowBBS.class, "1");
		Open(R.id.showreply, ShowBBS.class, "2");
		Open(R.id.showfavor, ShowMyFavor.class, null);
		Open(R.id.showjudge, ShowMyReply.class, null);
		Open(R.id.showshare, ShowMyExp.class, null);
		Open(R.id.pills, MysteryPills.class, null);
	}

	/**
	 * Wires one button. A non-null bbsflag overwrites v1.ini before the activity starts, so the
	 * mode is on disk when the screen reads it. Only MysteryPills gets a "from" extra, naming this
	 * screen.
	 */
	private void Open(int button, final Class<?> c, final String bbsflag) {
		findViewById(button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (bbsflag != null) WidgetUpdate.WriteFile(WidgetUpdate.DIR + "v1.ini", bbsflag + "\n");
				Intent intent = new Intent(MyStatus.this, c);
				if (c == MysteryPills.class) intent.putExtra("from", "mystatus");
				startActivity(intent);
			}
		});
	}
}
