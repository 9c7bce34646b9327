/*
 * Forwards every broadcast it receives to the WidgetUpdate service, copying the action and, when
 * present, the extras so the service can act on them.
 */
package Buddy.ZF;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class BuddyWidgetProvider extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		

			Intent intentpara = new Intent(context, WidgetUpdate.class);
			intentpara.setAction(intent.getAction());
			Bundle b = intent.getExtras();
			if (b != null)
				intentpara.putExtras(intent.getExtras());
			context.startService(intentpara);
		
	}
}
