/*
 * Shows an update prompt built from a small file in the app's data directory. The file's first
 * line is the message and its second is a link. With a link, the user either opens it in a viewer
 * or declines, which stores false under "version" in the WidgetUpdate preferences. Without a link,
 * or after opening it, a "dialog.chat" broadcast is sent and the activity finishes.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class DownloadNewVersion extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String des = "";
		String herf = "";
		// A missing file or a read error leaves both strings empty, which sends control to the
		// no-link branch below.
		File f = new File("/data/data/Buddy.ZF/v39.ini");
		FileReader fr = null;
		BufferedReader br = null;

		try {
			fr = new FileReader(f);
			br = new BufferedReader(fr);
			des = br.readLine();
			if (des == null)
				des = "";
			herf = br.readLine();
			if (herf == null)
				herf = "";
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fr != null) {
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		if (!herf.equals("")) {
			final String fherf = herf;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// The dialog is not cancelable, so the activity only finishes through one of the two
			// buttons.
			builder.setMessage(des).setCancelable(false).setPositiveButton(
					"确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
							Uri uri = Uri.parse(fherf);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							startActivity(it);
							Intent intent = new Intent();
							intent.setAction("dialog.chat");
							sendBroadcast(intent);
							finish();
						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
							// Unlike the other exits, this path sends no "dialog.chat" broadcast;
							// commit writes the flag before finish runs.
							getSharedPreferences("WidgetUpdate", MODE_PRIVATE).edit().putBoolean("version", false).commit();
							finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} else {
			Intent intent = new Intent();
			intent.setAction("dialog.chat");
			sendBroadcast(intent);
			finish();
		}
	}
}
