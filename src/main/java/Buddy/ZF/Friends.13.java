package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

public class Friends extends Activity {

	private Friends instance;
	int selcheckbox;
	String seluserid;

	public void LoadCheckBoxtoDialog(Dialog dialog, String filename) {
		dialog.setContentView(R.layout.vdiary_dialog_select);
		TableLayout table = (TableLayout) dialog.findViewById(R.id.table);
		TableRow tr = null;
		final CheckBox cb[] = new CheckBox[100];
		File bf=new File(filename);
		if (!bf.exists()) General.CreateAction();
		boolean error=false;
		int cn=0;
		try {
			FileReader bfr=new FileReader(bf);
			BufferedReader bbr=new BufferedReader(bfr);
			// The first line is a header, never shown as a box; a missing or empty header counts
			// as an error.
			String btm=bbr.readLine();
			if (btm==null) btm="";
			if (btm.equals("")) error=true;
			btm=bbr.readLine();
			int n=0;
			// three checkboxes per table row
			while (btm!=null) {	
				if ((n%3)==0) tr = new TableRow(this);
			    cb[cn]=new CheckBox(this);
			    cb[cn].setText(btm);
			    cb[cn].setTextColor(Color.BLACK);
			    cb[cn].setTextSize(TypedValue.COMPLEX_UNIT_SP,14);
			    tr.addView(cb[cn]);
				if ((n%3)==2)  table.addView(tr);  
				btm=bbr.readLine();
				n++;
				cn++;
				// The array holds 100 boxes, so reading stops after the 100th entry line.
				if (cn>99) break;
			}
			// Adds a final partly filled row; for example, 7 entries give rows of 3, 3 and 1.
			if ((n%3)>0) table.addView(tr);
		} catch (FileNotFoundException e1) {
			error=true;
			e1.printStackTrace();
		} catch (IOException e1) {
			error=true;
			e1.printStackTrace();
		}
		// On error, no box gets a click listener.
		if (error) {
			General.CreateAction(); 
		} else 
		for (int i=0;i<cn;i++){
			final int j=i;
			cb[i].setOnClickListener(new OnClickListener(){
				public void onClick(View view) {
					// Keeps a single selection: -1 means nothing is selected, otherwise the
					// previously checked box is cleared first.
					if (selcheckbox>-1){
						cb[selcheckbox].setChecked(false);
					}
					cb[j].setChecked(true);
					selcheckbox=j;
				}
			});
		}
		Button set=(Button) dialog.findViewById(R.id.submit);
		Button cancel=(Button) dialog.findViewById(R.id.cancel);
		set.setOnClickListener(new OnClickListener() {
			public void onClick(View view){
				if (selcheckbox==-1) {
					Toast.makeText(instance, "请至少勾选一个", Toast.LENGTH_SHORT).show();
				} else {
					String action=(String) cb[selcheckbox].getText();
					if (action==null) action="";
					final String faction=action;
					
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("要向"+seluserid+
							"打招呼“"+action+"”吗？")
					       .setCancelable(false)
					       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();  
											General.SendAction(seluserid, faction);
											Toast.makeText(instance,"已发出", Toast.LENGTH_SHORT).show();
										}
								  })
					       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog, int id) {
											alertdialog.dismiss();
										}
								  });
					AlertDialog alert = builder.create();
					alert.show();
					// The selection dialog closes as soon as the confirmation opens; the action is
					// sent only if it is confirmed.
					dialog.dismiss();
				}
			}
		});
		cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View view){
				dialog.dismiss();
			}
		});
	}	 
  
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    // Dialog ids 5, 2 and 4 use the NobgDialog style.
	    if ((id == 5) || (id == 2) || (id == 4)) 
	    	dialog = new Dialog(this, R.style.NobgDialog);
	    else dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    // Keeps the soft keyboard hidden while the dialog is shown.
	    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    return dialog;
	}
  	
}
