/*
 * Robolectric tests of the registration screen. A filled name with a matching password pair
 * finishes the screen and writes the account file, and that account is then what reaches
 * StubServer. An empty password or a mismatched confirmation raises an alert, keeps the screen
 * open and writes no file. Each test starts from Device.prepare.
 */
package Buddy.ZF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import buddystub.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SetNameTest {
	@Before
	public void setUp() throws Exception {
		Device.prepare();
	}

	@Test
	public void registeringWritesTheAccountThatTheNextRequestCarriesAndTheWidgetFetchesWhatToTell() throws Exception {
		Device.addWidget();
		Activity a = Device.tap(R.id.wsetname);
		((EditText) a.findViewById(R.id.ncedit)).setText("xiaoming");
		((EditText) a.findViewById(R.id.pswedit)).setText("pw1");
		((EditText) a.findViewById(R.id.conpswedit)).setText("pw1");
		a.findViewById(R.id.bzc).performClick();
		assertTrue(a.isFinishing());
		// The whole file is compared: an empty first line, then the name, then the password, each
		// ending in a newline.
		assertEquals("\nxiaoming\npw1\n", Files.readString(new File(Device.DATA, "v2.ini").toPath()));
		// Services run before the bubble is read, so the widget's fetch happens under the account
		// just written.
		Device.runServices();
		XiaoVTellsTest.bubble("小V要给你讲：会说话的鹦鹉");

		Weather w = (Weather) Device.start(new Intent(a, Weather.class));
		WeatherTest.search(w, "北");
		// Only after the weather search does the test check StubServer for the user, whose stored
		// password must be the one typed twice.
		assertEquals("pw1", StubServer.user("xiaoming").password);
	}

	@Test
	public void anEmptyFieldOrAMismatchIsRefused() throws Exception {
		Activity a = Device.start(new Intent(Device.app(), SetName.class));
		((EditText) a.findViewById(R.id.ncedit)).setText("xiaohong");
		// Only the name is filled at this point, so the empty-field alert is the one expected.
		a.findViewById(R.id.bzc).performClick();
		assertEquals("用户名和密码不能为空！", Device.alertMessage());
		((EditText) a.findViewById(R.id.pswedit)).setText("a");
		((EditText) a.findViewById(R.id.conpswedit)).setText("b");
		// Both password fields are now filled but differ, so the check moves on to the mismatch
		// alert.
		a.findViewById(R.id.bzc).performClick();
		assertEquals("两次输入的密码不一致！", Device.alertMessage());
		assertFalse(a.isFinishing());
		// Neither refused attempt finished the screen or created the account file.
		assertFalse(new File(Device.DATA, "v2.ini").exists());
	}
}
