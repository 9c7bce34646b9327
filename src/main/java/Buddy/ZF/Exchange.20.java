package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Exchange extends Activity {

	Exchange instance=null;
	private int level;
	private int[] viewhis;
	private int curlove=0;
	
	private ViewFlipper smileyflipper = null;
	private ViewFlipper spageflipper = null;
	private String curtext;
	ArrayList<HashMap<String, Object>> li_album = null;
	ArrayList<HashMap<String, Object>> li_selalbum = null;
	private Bitmap phototmp=null;
	private int photofrom=0;
	private String photopath;
	private boolean pathallowdel=false;
	private boolean needstars=false;
	private int selalbumlistpos;
	
	private int npointer=0;
	private Notification[] mNotification=null;
	
	/**
	 * Adjusts the photo count of every entry whose albumid matches, in both li_album and
	 * li_selalbum. The count is stored as a label, so the prefix is stripped, the number parsed,
	 * change added and the prefix put back: "照片数：12" with change -1 becomes "照片数：11". An entry
	 * without an albumid is compared as "" and never matches a real id.
	 */
	public void UpdatePhotoNbr(String albumid,int change)	{
		
		int l,i;
		String s;
		int photonbr=0;
		
		if(li_album != null){
			l=li_album.size();
			for(i=0;i<l;i++){
				HashMap<String,Object> map=li_album.get(i);
				
				s = (String)map.get("albumid");
				s = (s==null)?"":s;
				if(s.equals(albumid)){
					s=(String)map.get("photonbr");
					s=(s==null)?"":s;
					s=s.replace("照片数：", "");
					
					try{
						photonbr=Integer.parseInt(s);
						photonbr+=(change);
					}catch(Exception e){e.printStackTrace();}
					map.put("photonbr", "照片数："+Integer.toString(photonbr));
					// Removing and re-adding at the same index keeps the entry's position, and the
					// size stays the same, so l is still a valid loop bound.
					li_album.remove(i);
					li_album.add(i, map);				
				}
			}			
		}
		
		if(li_selalbum != null){
			l=li_selalbum.size();
			
			for(i=0;i<l;i++){
				HashMap<String,Object> map=li_selalbum.get(i);
				
				s = (String)map.get("albumid");
				s = (s==null)?"":s;
				if(s.equals(albumid)){
					s=(String)map.get("photonbr");
					s=(s==null)?"":s;
					s=s.replace("照片数：", "");
					
					try{
						photonbr=Integer.parseInt(s);
						photonbr+=(change);
					}catch(Exception e){e.printStackTrace();}
					map.put("photonbr", "照片数："+Integer.toString(photonbr));
					li_selalbum.remove(i);
					li_selalbum.add(i, map);				
				}
			}				
		}		
	}	

	/**
	 * At level 0 this broadcasts "weather.update" and finishes the activity. Otherwise
	 * viewhis[level-1] picks which screen to rebuild.
	 */
	public void BackToLastView()
	{
		if(level==0)
		{			
			Intent intent = new Intent();
			intent.setAction("weather.update");

			sendBroadcast(intent);
			finish();

		}

		else{
			// A temporary photo bitmap is recycled when leaving view 4.
			if(viewhis[level]==4 && phototmp != null)	phototmp.recycle();
			
			// View 7 redraws the preview at the current level and returns without going back a
			// step.
			if(viewhis[level]==7){
				HashMap<String, Object> map=li_album.get(selalbumlistpos);
				String photolist = (String) map.get("photolist");
				String albumurl  = (String) map.get("albumurl");
				ShowPreview(level, false);
				AddPreviewGrid(photolist,albumurl,false);
				
				return;
			}		
			if(viewhis[level-1]==0 || viewhis[level-1]==8 || viewhis[level-1]==9 ||
				viewhis[level-1]==1 || viewhis[level-1]==18 || viewhis[level-1]==19 ||
				viewhis[level-1]==2 || viewhis[level-1]==20 || viewhis[level-1]==21 ||
				viewhis[level-1]==3 || viewhis[level-1]==22 || viewhis[level-1]==23 ){

				ShowAlbum(true, viewhis[level-1]);

			}else if(viewhis[level-1]==5){
				ShowPreview(level-1, true);
			}else if(viewhis[level-1]==10 || viewhis[level-1]==11 || viewhis[level-1]==12 ||	viewhis[level-1]==13){
				ShowSuperStar(true,viewhis[level-1]);
			}else if(viewhis[level-1]==15 || viewhis[level-1]==16 || viewhis[level-1]==17){
				ShowSearchAlbum(true, viewhis[level-1], "", "0");
			}

		}

	}
	
	/**
	 * npointer is incremented before use and wraps after 9, so the first call returns 1 and a call
	 * made at 9 returns 0. It returns -1 when that slot already holds a notification; no other
	 * slot is tried.
	 */
	public int Generatenid()	{
		npointer++;
		if(npointer>9)	npointer = 0;
		if(mNotification[npointer] == null)	return npointer;
		else			return -1;
	}
	
	/**
	 * When d is null, the ImageView is looked up in the activity. A cached drawable is shown at
	 * once. Otherwise a blank placeholder is set, and the callback replaces it when the remote
	 * ".png" loads. A null or empty srcname always leaves the placeholder.
	 */
	public void SetResourcefromUrl(String srcname,int srcid,Dialog d,boolean needtoast)	{

		Drawable cachedImage = null;
		Ex_ImageLoader imgloader = new Ex_ImageLoader(1);


		if(d != null){
			final ImageView img = (ImageView)d.findViewById(srcid);
			if( srcname!=null && !srcname.equals("") ){
				cachedImage = imgloader.loadDrawable("http://drawable.host.example/" + srcname + ".png", 
						new Ex_ImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						try{img.setImageDrawable(imageDrawable);}catch(Exception e){e.printStackTrace();}
					}
				});
			}
			
			if(cachedImage != null)	{
				try{img.setImageDrawable(cachedImage);}catch(Exception e){e.printStackTrace();}
			}else{
				try{img.setImageResource(R.drawable.blank);}catch(Exception e){e.printStackTrace();}
				if(needtoast)	Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
			}
			
		}else{
			final ImageView img = (ImageView)findViewById(srcid);
			if( srcname!=null && !srcname.equals("") ){
				cachedImage = imgloader.loadDrawable("http://drawable.host.example/" + srcname + ".png", 
						new Ex_ImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						try{img.setImageDrawable(imageDrawable);}catch(Exception e){e.printStackTrace();}
					}
				});
			}
			
			if(cachedImage != null)	{
				try{img.setImageDrawable(cachedImage);}catch(Exception e){e.printStackTrace();}
			}else{
				try{img.setImageResource(R.drawable.blank);}catch(Exception e){e.printStackTrace();}
				if(needtoast)	Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
			}
			
		}
		
	}
	
	
	/**
	 * Hides the soft keyboard, then wires 90 smiley buttons, four delete buttons and the page
	 * flippers, in either the activity or dialog d.
	 */
	public void InitSmiley(final EditText edit,Dialog d)	{
		SmileyParser.init(instance);
		final SmileyParser sp = SmileyParser.getInstance();		
		Button[] bsmiley = new Button[90];
		int i;

		if(d == null){
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  

			smileyflipper = (ViewFlipper) findViewById(R.id.vf);
			spageflipper = (ViewFlipper) findViewById(R.id.vfpage);

			SetResourcefromUrl("smiley_bg", R.id.smileybg, null, true);

			for(i=0;i<90;i++)	{
				final int fi=i;
				bsmiley[i] = (Button)findViewById(SmileyParser.btns[i]);
				
				bsmiley[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// The index is zero-padded to three digits, so each tag is exactly six
						// characters: 7 gives "[s007]" and 42 gives "[s042]". That is why the
						// cursor then moves by 6.
						String str=Integer.toString(fi);
						if(str.length()==1) {
							str="00"+str;
						}else if(str.length()==2){
							str="0"+str;
						}

						int index = edit.getSelectionStart();

						Editable editable = edit.getText();
						editable.insert(index, "[s"+str+"]");
						CharSequence c = sp.strToSmiley(curtext);
						edit.setText(c);
						edit.setSelection(index+6);  
					}
				});
			}

			Button[] bdel = {(Button)findViewById(R.id.del1),(Button)findViewById(R.id.del2)
					,(Button)findViewById(R.id.del3),(Button)findViewById(R.id.del4)};
			for(i=0;i<4;i++)	{
				bdel[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String str=curtext;
						int index = edit.getSelectionStart();
						Editable editable = edit.getText();	

						// If the six characters before the cursor start with '[' and end with ']',
						// a whole smiley tag is deleted as one unit. Otherwise a single character
						// is deleted, and nothing is deleted when the cursor is at 0.
						if(index>=6){
							String tmp =str.substring(index-1,index);
							String tmp1=str.substring(index-6,index-5);
							if( tmp1.equals("[") && tmp.equals("]")){
								editable.delete(index-6, index);
							}else{
								editable.delete(index-1, index);
							}

						}else if(index>0){
							editable.delete(index-1, index);
						}
					}
				});
			}


			Button bpre = (Button)findViewById(R.id.pre);
			bpre.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The animation direction is set before every flip, and both flippers move
					// together so the page indicator stays in step with the smiley page.
					smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
					smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);

					smileyflipper.showPrevious();
					spageflipper.showPrevious();
				}
			});
			Button bnext = (Button)findViewById(R.id.next);
			bnext.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
					smileyflipper.showNext();
					spageflipper.showNext();
				}
			});

			//swallow clicks on the smiley panel
			RelativeLayout r = (RelativeLayout)findViewById(R.id.rofsmiley);
			// An empty listener, so taps on the panel are consumed here.
			r.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
				}
			});
			
		}else{
			((InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE)).
			hideSoftInputFromWindow(d.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  

			smileyflipper = (ViewFlipper) d.findViewById(R.id.vf);
			spageflipper = (ViewFlipper) d.findViewById(R.id.vfpage);
			
			SetResourcefromUrl("smiley_bg", R.id.smileybg, d, true);
			
			for(i=0;i<90;i++)	{
				final int fi=i;
				bsmiley[i] = (Button)d.findViewById(SmileyParser.btns[i]);
				
				bsmiley[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String str=Integer.toString(fi);
						if(str.length()==1) {
							str="00"+str;
						}else if(str.length()==2){
							str="0"+str;
						}

						int index = edit.getSelectionStart();

						Editable editable = edit.getText();
						editable.insert(index, "[s"+str+"]");

						CharSequence c = sp.strToSmiley(curtext);
						edit.setText(c);
						edit.setSelection(index+6);  
					}
				});
			}

			Button[] bdel = {(Button)d.findViewById(R.id.del1),(Button)d.findViewById(R.id.del2)
					,(Button)d.findViewById(R.id.del3),(Button)d.findViewById(R.id.del4)};
			for(i=0;i<4;i++)	{
				bdel[i].setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						String str=curtext;
						int index = edit.getSelectionStart();
						Editable editable = edit.getText();	

						if(index>=6){
							String tmp =str.substring(index-1,index);
							String tmp1=str.substring(index-6,index-5);
							if( tmp1.equals("[") && tmp.equals("]")){
								editable.delete(index-6, index);
							}else{
								editable.delete(index-1, index);
							}

						}else if(index>0){
							editable.delete(index-1, index);
						}
					}
				});
			}


			Button bpre = (Button)d.findViewById(R.id.pre);
			bpre.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
					smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);

					smileyflipper.showPrevious();
					spageflipper.showPrevious();
				}
			});
			Button bnext = (Button)d.findViewById(R.id.next);
			bnext.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
					smileyflipper.showNext();
					spageflipper.showNext();
				}
			});
			
			//swallow clicks on the smiley panel
			RelativeLayout r = (RelativeLayout)d.findViewById(R.id.rofsmiley);
			r.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
				}
			});
		}		

	}

	
	/**
	 * This only warns when external storage is not mounted. The dialog cannot be cancelled and
	 * must be confirmed.
	 */
	public void CheckSDCard(){
		String status = Environment.getExternalStorageState();
		if (!status.equals(Environment.MEDIA_MOUNTED)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("        请注意！你的手机中没有SD卡，使用该功能时部分界面显示会有异常，并且会产生额外" +
					"的流量，建议你插上SD卡后再使用该功能！")
			.setCancelable(false)
			.setPositiveButton("确定",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface alertdialog, int id) {
					alertdialog.dismiss();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");

		super.onCreateOptionsMenu(menu);
		return true;
	}	
	
	/**
	 * Returning false keeps the system menu from showing; dialog 11 is shown in its place.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showDialog(11);
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A temporary photo file is deleted on back only if it came from request 1, or from
		// request 2 when pathallowdel is set. Back is always consumed here.
		if(keyCode == KeyEvent.KEYCODE_BACK){	//back key
			if(viewhis[level]==4 && phototmp != null && ( photofrom==1 || (photofrom==2 && pathallowdel))	){		
				File f=new File(photopath);
				f.delete();
			}
			
			if(viewhis[level]==5 && needstars)	showDialog(9);
			else								BackToLastView();
			
			
			return false;
		}else{																//other key
			return super.onKeyDown(keyCode, event);
		}
	}	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
    	// photofrom records the request code of the last successful pick.
    	if(resultCode == RESULT_OK) {
    		photofrom = requestCode;
    		
    		switch (requestCode) {
    		case 1:
    			ShowEditPhoto(1);
    			break;
    		case 2:
    			// Resolves the picked image's file path from the DATA column of the returned
    			// content URI.
    			Uri uri = data.getData();  
    			Cursor cursor = getContentResolver().query(uri, null, null, null, null);   
    			cursor.moveToFirst();   
    			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);  
    			photopath = cursor.getString(idx);
    			ShowEditPhoto(2);
    			break;    			
    		}
    	}
    	
    	// This result arrives with resultCode 0. A missing "result" extra is treated as
    	// "nochange", and a non-numeric blessmget leaves curlove unchanged.
    	if(requestCode == 0 && resultCode == 0)	{		
			String result = data.getStringExtra("result");
			result=(result==null?"nochange":result);
			if(result.equals("blessmchanged")){
				String blessmget=data.getStringExtra("blessmget");
				try{ curlove+=Integer.parseInt(blessmget);	}catch(Exception e){e.printStackTrace();}	
			}else if(result.equals("charmingchanged")){
				if(viewhis[level]==14)	ShowMyStar();
			}
		}
    }		


	@Override
	protected Dialog onCreateDialog(final int id) {
		
		// Dialogs 12 and 13 use the default theme; all others use NobgDialog. requestWindowFeature
		// must be called before any content is set.
		final Dialog dialog = (id==12 || id==13)?(new Dialog(this)):(new Dialog(this, R.style.NobgDialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}

}
