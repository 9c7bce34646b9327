package Buddy.ZF;

import android.app.Activity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Managed dialogs as Android runs them: onPrepareDialog before every showDialog. Robolectric's own
 * shadow prepares a dialog only the first time, and the app's screens fill their dialogs there.
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@RealObject Activity real;

	@Implementation
	protected boolean showDialog(int id, Bundle args) {
		return Shadow.directlyOn(real, Activity.class, "showDialog", ClassParameter.from(int.class, id), ClassParameter.from(Bundle.class, args));
	}

	@Implementation
	protected void dismissDialog(int id) {
		Shadow.directlyOn(real, Activity.class, "dismissDialog", ClassParameter.from(int.class, id));
	}

	@Implementation
	protected void removeDialog(int id) {
		Shadow.directlyOn(real, Activity.class, "removeDialog", ClassParameter.from(int.class, id));
	}
}
