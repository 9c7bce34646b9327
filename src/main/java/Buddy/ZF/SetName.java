/*
 * Registration screen. It checks that the name and password are filled in and that the password
 * matches the confirmation, then writes the account to v2.ini. On success it broadcasts
 * weather.update and closes, which makes WidgetUpdate redraw and fetch with the new account.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.FileWriter;
import java.io.IOException;

/**
 * 注册：填写用户名、密码和确认密码，写入v2.ini（第二行用户名，第三行密码，General.GetName读取）。
 */
public class SetName extends Activity {
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setname_register);
		final EditText eid = (EditText) findViewById(R.id.ncedit);
		final EditText epsw = (EditText) findViewById(R.id.pswedit);
		final EditText econ = (EditText) findViewById(R.id.conpswedit);
		Button bzc = (Button) findViewById(R.id.bzc);
		bzc.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The name is trimmed but the password is not, so spaces inside a password count
				// and must match the confirmation exactly.
				String userid = eid.getText().toString().trim();
				String password = epsw.getText().toString();
				if (userid.equals("") || password.equals(""))
					MessageBox("用户名和密码不能为空！");
				else if (!password.equals(econ.getText().toString()))
					MessageBox("两次输入的密码不一致！");
				else if (SaveName(userid, password)) {
					Toast.makeText(SetName.this, "注册成功！", Toast.LENGTH_SHORT).show();
					sendBroadcast(new Intent("weather.update"));
					finish();
				}
				else MessageBox("保存失败！");
			}
		});
	}

	/**
	 * Overwrites v2.ini with an empty first line, then the name, then the password, so
	 * General.GetName finds them on the second and third lines. Returns false on a write error,
	 * and the caller then shows the failure.
	 */
	public static boolean SaveName(String userid, String password) {
		FileWriter fw = null;
		try {
			fw = new FileWriter("/data/data/Buddy.ZF/v2.ini");
			fw.write("\n" + userid + "\n" + password + "\n");
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (fw != null)
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Shows a modal alert with a single dismiss button; setCancelable(false) stops the back key
	 * from closing it.
	 */
	public void MessageBox(final String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setNegativeButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(final DialogInterface alertdialog, final int id) {
		                alertdialog.dismiss();
		           }
		       });
		builder.create().show();
	}
}
