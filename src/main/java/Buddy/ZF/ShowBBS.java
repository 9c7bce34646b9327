/*
 * Runs a discussion board screen that swaps among three layouts in one activity: a paged topic
 * list, a single topic with its replies, and a prisoner list. Every server request runs on its own
 * background thread. That thread first asks a fixed host on port 51700 for an address and a port,
 * then speaks a line-based GBK protocol to that address. It writes the results into this
 * activity's fields and posts an empty message to a main-looper handler that the caller assigned
 * just before starting it. The handler closes the progress dialog and redraws from those fields,
 * so each handler must be in place before its worker starts.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ShowBBS extends Activity {
	
	/**
	 * Set to this in onCreate and used as the Context for dialogs and toasts created inside
	 * listeners. onDestroy clears it, so getInstance returns null after the activity is gone.
	 */
	private ShowBBS instance;
	/**
	 * One completion handler per kind of request. Each worker thread checks its handler for null
	 * before posting, so the nulling in onDestroy means a late result posts nothing.
	 */
	private Handler handlermodtopic;
	private Handler handlersendtopic;
	private Handler handleraction;
	private Handler handlerprison;
	private Handler handlerreply;
	private Handler handlertopic;
	private Handler handler;
	/**
	 * Twenty slots that GetOnePage fills for the current page: id, title, clicknbr, replynbr,
	 * lastupdate, passed and an int flag. ShowBBSList stops at the first slot whose flag is 0, and
	 * a fresh Bundle's getInt returns 0 for a missing key, so untouched slots count as empty.
	 */
	private Bundle[] para;
	/**
	 * Records which editor dialog is open so a rotation can rebuild it: 1 for dialog 2 (new
	 * topic), 2 for dialog 1 (reply), 3 for dialog 55 (edit), 0 for none. onPrepareDialog sets it,
	 * and the submit and cancel paths reset it to 0.
	 */
	private int did;
	/**
	 * curpage is the page on screen, pageto the page to fetch next, and totalpage the server's
	 * page count, kept at least 1. RefreshList fetches only while curpage and pageto differ, and
	 * ShowBBSList copies pageto into curpage after drawing.
	 */
	private int curpage;
	private int totalpage;
	private int pageto;
	/**
	 * Topic ids in the same order as the list rows, so a clicked row position maps straight to the
	 * id that DownloadTopic sends.
	 */
	private String[] index;
	String userid;
	String password;
	/**
	 * Line the server sends after the reply list in UploadReply; when it is not empty it is shown
	 * as a toast.
	 */
	private String replyresult;
	private String reply;
	/**
	 * Fields of the open topic. DownloadTopic fills them, and the edit dialog's watchers rewrite
	 * title and content before ModifyTopic sends them.
	 */
	private String publishtime;
	private String creater;
	private String content;
	private String title;
	private String id;
	/**
	 * Draft text for the new-topic and reply dialogs, updated on every keystroke so the text
	 * survives a rebuild after rotation. Submitting or cancelling those dialogs clears it.
	 */
	private String dialogtitle;
	private String dialogcontent;
	private int curview;   //0=index,1=topic,2=prison
	/**
	 * List selector taken from the first line of v1.ini and sent with every page request. 3 shows
	 * the new-topic button, any other value shows a button that writes 3 back and reloads, and 1
	 * and 2 each pick their own list header image.
	 */
	private int bbsflag;
	/**
	 * Row to scroll back to when the list is redrawn. An item click sets it to the first visible
	 * row plus one, and ShowBBSList applies it once and resets it to -1.
	 */
	private int hisposition;
	/**
	 * Set by GetPrisoner from its second response line; "1" makes it true, and any other value, or
	 * a missing line, makes it false. When true, the oxgen button and the context-menu rescue are
	 * refused with a toast.
	 */
	private boolean sameimei;
	/**
	 * Set by GetOnePage from the last line of each page response. When true, the new-topic, reply
	 * and edit buttons are disabled and the prison actions are refused.
	 */
	private boolean inprison;
	private int prisonernbr;
	/**
	 * Prisoner records, replaced wholesale by GetPrisoner and SendPrisonAction: prisonernbr
	 * entries, each with eight string keys. ShowPrison draws nothing while this is null.
	 */
	private Bundle[] prisoner;
	/**
	 * Text for dialogs 53 and 54. onPrepareDialog reads it on each showing, so callers set it just
	 * before showDialog.
	 */
	private String message;
	/**
	 * Value that SendPrisonAction sends: "0" from the oxgen button, "1" from stone, "2" from bomb,
	 * and "-1" before any choice.
	 */
	private String selaction;
	private String seluserid;
	private String actionresult;
	/**
	 * dialogshowing is set when an editor or confirm dialog is prepared and cleared when it is
	 * dismissed. onconfigchange marks the single dismissal that removeDialog causes during
	 * rotation, so that dismissal leaves dialogshowing true.
	 */
	private boolean dialogshowing;
	private boolean onconfigchange;
	/**
	 * Number of topic uploads still running from the latest SendAllTopic. The thread whose
	 * decrement takes it to zero or below posts to handlersendtopic.
	 */
	private final AtomicInteger pendinguploads=new AtomicInteger(0);
	/**
	 * Rows of the prisoner list, kept as a field so the long-click listener can read the userid of
	 * the pressed row.
	 */
	ArrayList<HashMap<String, Object>> listItem;
	
	public ShowBBS getInstance()
	{
		return instance;
	}
	// If the activity has been destroyed Then this method will be called.
	protected void onDestroy() {
		// Drops every reference so that worker threads still running, which test their handler for
		// null, post nothing afterward. The blank layout then replaces the current views.
		super.onDestroy();
		instance=null;
		handlermodtopic=null;
		handlersendtopic=null;
		handleraction=null;
		handlerprison=null;
		handlerreply=null;
		handlertopic=null;
		handler=null;
		para=null;
		index=null;
		password=null;
		userid=null;
		replyresult=null;
		reply=null;
		publishtime=null;
		creater=null;
		content=null;
		title=null;
		id=null;
		dialogcontent=null;
		dialogtitle=null;
		prisoner=null;
		message=null;
		selaction=null;
		seluserid=null;
		actionresult=null;
		listItem=null;
		setContentView(R.layout.blank);
		System.gc();
	}
	
	// When the screen orientation changed, if a dialog is showing then we must dismiss it and
	// rebuild it for screen orientation changed, and then show it again.
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (dialogshowing==true)
		{
			// Raised before removeDialog so that the dismiss listener keeps dialogshowing true.
			// showDialog then reruns onPrepareDialog, which picks the reply layout for the new
			// orientation and refills the text from dialogtitle and dialogcontent.
			onconfigchange=true;
			// did maps back to the dialog id: for example, did 2 was set by dialog 1, the reply
			// dialog, so dialog 1 is rebuilt.
			if (did==1)
			{
				removeDialog(2);
				showDialog(2);
			}
			else if (did==2)
			{
				removeDialog(1);
				showDialog(1);
			}
			else if (did==3)
			{
				removeDialog(55);
				showDialog(55);
			}
		}//if (dialogshowing==true)
	}//public void onConfigurationChanged(Configuration newConfig)
	
    // When the activity has been created, this method will be called.
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// State is set up only while para is still null; otherwise the list is simply redrawn from
		// the state already held.
		if (para==null)
		{
			instance=this;
			did=0;
			curpage=0;
			totalpage=1;
			pageto=1;
			id="";
			title="";
			content="";
			creater="";
			publishtime="";
			replyresult="";
			reply="";
			dialogtitle="";
			dialogcontent="";
			curview=0;
			// 3 is the default selector. It is replaced below by the first line of v1.ini when
			// that file exists and the line is not empty.
			bbsflag=3;
			hisposition=-1;
			sameimei=false;
			inprison=false;
			prisonernbr=0;
			actionresult="";
			seluserid="";
			selaction="-1";
			message="";
			dialogshowing=false;
			onconfigchange=false;
			// Index 0 holds the user id and index 1 the password; both go into server requests.
			String[] names=General.GetName();
	        userid=names[0];
	        password=names[1];
			index=new String[20];
			para=new Bundle[20];
			for (int i=0;i<20;i++)
			{
				para[i]=new Bundle();
			}
			// Must run before any setContentView, and the first setContentView happens later in
			// ShowBBSList.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        //Read the list flag from the config.
	        File f=new File("/data/data/Buddy.ZF/v1.ini");
	        if (f.exists()==true)
	        {
	        	FileReader fr = null;
	       	    BufferedReader br = null;
		        try {
		            fr=new FileReader(f);
		            br=new BufferedReader(fr);
		            String line="";
		            try {
		            	line=br.readLine();
		            	// A missing or empty first line keeps 3.
		            	if (line!=null && !line.equals(""))
		            	{
			            	bbsflag=Integer.parseInt(line);
		            	}
		            	else
		            	{
			            	bbsflag=3;
		            	}
		            } catch (IOException e1) {
		                e1.printStackTrace();
		            }
		        } catch (FileNotFoundException e) {
		            e.printStackTrace();
		        } finally
		        {
		            try {
		                if (br!=null){br.close();}
		            } catch (IOException e) {
		                e.printStackTrace();
		            }
		            try {
		                if (fr!=null){fr.close();}
		            } catch (IOException e) {
		                e.printStackTrace();
		            }           	
		        }
		    	// Both branches request the first page: curpage 0 and pageto 1 differ, and 1 does
		    	// not exceed totalpage 1.
		    	RefreshList();
	        }//if (f.exists()==true)
	        else
	        {
		    	RefreshList();
	        }//if not exists.	
		}//if (para==null)
		else
		{
	     	ShowBBSList();
		}
    }//public void onCreate(Bundle savedInstanceState)
    
	public void RefreshList()
    {	//第一次进入或切换列表，取指定的当前页面
    	// Fetches only when the requested page differs from the shown one and is within the known
    	// total. For example, curpage 2 with pageto 2 does nothing, which is why the refresh menu
    	// zeroes curpage first.
    	if (curpage!=pageto && pageto<=totalpage)
    	{
        	ProgressDialog pdialog=ProgressDialog.show(this.getInstance(), "", "正在获取列表...", true);
        	pdialog.setCancelable(true);
    		// Assigned before the worker starts, because GetOnePage posts to whatever handler is
    		// in the field when it finishes. The list is redrawn only if the progress dialog is
    		// still up, so cancelling it with back drops the redraw.
    		handler = new Handler(Looper.getMainLooper()){
                 @Override
                 public void handleMessage(Message msg) {
                     if (pdialog!=null && pdialog.isShowing()) {
                         pdialog.dismiss();
                         ShowBBSList();
                     }
                 }
            };
             GetOnePage getonepage=new GetOnePage();
             getonepage.start();
    	}//if (curpage!=pageto)
    }//public void RefreshList()
	
    protected Dialog onCreateDialog(int id) {
    	// Every managed dialog starts as a bare untitled dialog with the soft keyboard hidden.
    	// onPrepareDialog sets the layout and listeners each time the dialog is shown, so one id
    	// can come back with fresh content.
    	Dialog dialog=new Dialog(this);
    	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	return dialog;
    }
    
    protected void onPrepareDialog(int dialogid, Dialog dialog) {
    	// Dialog ids: 1 is the reply editor, 2 the new-topic editor, 53 a message box, 54 a yes/no
    	// confirm, and 55 the topic editor.
    	switch(dialogid) {
        case 1:
        {
            // The reply editor has separate portrait and landscape layouts; rotation rebuilds it,
            // so the layout follows the current orientation.
            if (getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
            {
            	dialog.setContentView(R.layout.reply_dialog);
            }
            else
            {
            	dialog.setContentView(R.layout.reply_dialog_land);
            }
        	// Set to 2 so that onConfigurationChanged reopens dialog 1.
        	did=2;
            EditText contente1=(EditText) dialog.findViewById(R.id.edit);
            contente1.setText(dialogcontent);
            contente1.addTextChangedListener(new TextWatcher(){
        		public void afterTextChanged(Editable s) {}

        		public void beforeTextChanged(CharSequence s, 
            	        int start, int count, int after){}

        		public void onTextChanged(CharSequence s, 
            	        int start, int before, int count){
            	// The draft is copied on every change so a rebuild after rotation can put it back.
            	dialogcontent=String.valueOf(contente1.getText());
        		}
            });
            Button submit=(Button) dialog.findViewById(R.id.submit);
            submit.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            	String content=String.valueOf(contente1.getText());
           		// An empty reply gets a modal message and never reaches the confirm box.
           		if (content.length()==0)
            	{
            		MessageBox("内容不能为空！");
            	}
            	else  
            	{
	            	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	            	builder.setMessage("确定要发表吗？")
	       		       .setCancelable(false)
	       		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	       		           public void onClick(DialogInterface alertdialog, int id) {
	       		        	   // Both dialogs close and the draft is cleared before the upload
	       		        	   // starts, so the next reply dialog opens empty.
	       		        	   alertdialog.dismiss();
	       		        	   dialog.dismiss();
	       		        	   dialogtitle="";
	       		        	   dialogcontent="";
	       		        	   did=0;
	       		            	ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在更新回复...", true);
	    			           	pdialog.setCancelable(true);
	    			           	// Assigned before UploadReply starts its thread. When the upload
	    			           	// finishes it writes the refreshed reply list into the topic view
	    			           	// and toasts replyresult when the server sent one.
	    			           	handlerreply = new Handler(Looper.getMainLooper()){
	    				         	 @Override
	    				             public void handleMessage(Message msg) {
	    				            	 if (pdialog!=null && pdialog.isShowing()){
	    				            		 pdialog.dismiss();
	    				            		 TextView treply=(TextView) findViewById(R.id.reply);
	    				            		 treply.setText(reply);
	    				            		 if (!replyresult.equals(""))
	    				            		 {
		    				 	            	Toast.makeText(instance, replyresult, Toast.LENGTH_LONG).show();
	    				            		 }
	    				            	 }
	    				         	 }
	    				         };
	    				         UploadReply(content);
	       		           }}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	       		           public void onClick(DialogInterface alertdialog, int id) {
	       		                alertdialog.dismiss();
	       		           }}); 
	            	AlertDialog alert = builder.create();
	            	alert.show();
            	}
            }});
            Button cancel=(Button) dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	 dialog.dismiss();
       		 dialogtitle="";
       		 dialogcontent="";
       		 did=0;
            }});
            // Marks a dialog as open so that a rotation rebuilds it.
            dialogshowing=true;
            break;
        }
        case 2:
        {
        	dialog.setContentView(R.layout.newtopic_dialog);
        	// Set to 1 so that onConfigurationChanged reopens dialog 2.
        	did=1;
            EditText titlee=(EditText) dialog.findViewById(R.id.titleedit);
            titlee.setText(dialogtitle);
            titlee.addTextChangedListener(new TextWatcher(){
        		public void afterTextChanged(Editable s) {}

        		public void beforeTextChanged(CharSequence s, 
            	        int start, int count, int after){}

        		public void onTextChanged(CharSequence s, 
            	        int start, int before, int count){
            	dialogtitle=String.valueOf(titlee.getText());
        		}
            });
            EditText contente=(EditText) dialog.findViewById(R.id.contentedit);
            contente.setText(dialogcontent);
            contente.addTextChangedListener(new TextWatcher(){
        		public void afterTextChanged(Editable s) {}

        		public void beforeTextChanged(CharSequence s, 
            	        int start, int count, int after){}

        		public void onTextChanged(CharSequence s, 
            	        int start, int before, int count){
            	dialogcontent=String.valueOf(contente.getText());
        		}
            });
	        dialog.setTitle("发起讨论");
            Button submit=(Button) dialog.findViewById(R.id.submit);
            submit.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            	String title=String.valueOf(titlee.getText());
            	String content=String.valueOf(contente.getText());
            	// Both title and body are required; when either is empty a toast is shown and the
            	// dialog stays open.
            	if (title.length()==0 || content.length()==0)
            	{
            		Toast.makeText(getInstance(), "标题或内容不能为空！", Toast.LENGTH_SHORT).show(); 
            	}
            	else 
            	{
	            	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	            	builder.setMessage("确定要发表吗？")
	       		       .setCancelable(false)
	       		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	       		           public void onClick(DialogInterface alertdialog, int id) {
	       		        	alertdialog.dismiss();
	       		        	// The topic goes to a local file before any network work. SendAllTopic
	       		        	// then uploads every file in that directory, including this one.
	       		        	SaveTopic(title,content);
	       		        	dialog.dismiss();
	       		        	dialogtitle="";
	       		        	dialogcontent="";
	       		        	did=0;
	       		            	ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在发送...", true);
	    			           	pdialog.setCancelable(true);
	    			           	// Runs once, after the last upload finishes. It sets pageto to
	    			           	// curpage, and since the two are then equal it starts GetOnePage
	    			           	// directly; RefreshList would skip the request.
	    			           	handlersendtopic = new Handler(Looper.getMainLooper()){
	    				         	 @Override
	    				             public void handleMessage(Message msg) {
	    				            	if (pdialog!=null && pdialog.isShowing()) {
	    				            		pdialog.dismiss();
	    				            		pageto=curpage;
	    				                	ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在刷新列表...", true);
	    				                	pdialog.setCancelable(true);
	    				                	handler = new Handler(Looper.getMainLooper()){
	    				                         @Override
	    				                         public void handleMessage(Message msg) {
	    				                             if (pdialog!=null && pdialog.isShowing()) {
	    				                                 pdialog.dismiss();
	    				                                 ShowBBSList();
	    				                             }
	    				                         }
	    				                    };
	    				                    GetOnePage getonepage=new GetOnePage();
	    				                    getonepage.start();
	    				            	}
	    				         	 }
	    				     	};
	    				         // handlersendtopic is already assigned above, because the last
	    				         // upload thread to finish posts to it.
	    				         SendAllTopic();
	       		           }}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	       		           public void onClick(DialogInterface alertdialog, int id) {
	       		                alertdialog.dismiss();
	       		           }}); 
	            	AlertDialog alert = builder.create();
	            	alert.show();
            	}
            }});
            Button cancel=(Button) dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	 dialog.dismiss();
           	dialogtitle="";
           	dialogcontent="";
           	did=0;
            }});
            dialogshowing=true;
            break;
        }
        case 53:
        {
        	// Shows message with a single close button. It does not set dialogshowing, so a
        	// rotation does not rebuild it.
        	dialog.setContentView(R.layout.bbs_dialog_msgbox);
        	TextView tmsg=(TextView) dialog.findViewById(R.id.message);
        	tmsg.setText(message);
            Button bcancel=(Button) dialog.findViewById(R.id.cancel);
            bcancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	 dialog.dismiss();
            }});
            break;
        }
        case 54:
        {
        	//是否确定执行操作？
        	dialog.setContentView(R.layout.bbs_dialog_ask);
        	TextView tmsg=(TextView) dialog.findViewById(R.id.message);
        	tmsg.setText(message);
        	Button tok=(Button) dialog.findViewById(R.id.submit);
            tok.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	 dialog.dismiss();
           	 // This confirm box serves two screens: on the topic view it deletes the open topic,
           	 // and on the prison view it runs the chosen action.
           	 if (curview==1)
           	 {	//删除当前帖子后，返回删除前的列表页面
    			Toast.makeText(getInstance(), "已删除", Toast.LENGTH_SHORT).show(); 
        		// pageto equal to curpage reloads the page the topic was opened from. DeleteTopic
        		// starts GetOnePage itself after the delete, and that posts to this handler.
        		pageto=curpage;
            	ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在获取列表...", true);
            	pdialog.setCancelable(true);
        		handler = new Handler(Looper.getMainLooper()){
                 @Override
                 public void handleMessage(Message msg) {
                     if (pdialog!=null && pdialog.isShowing()) {
                         pdialog.dismiss();
                         ShowBBSList();
                     }
                 }
            };
            	DeleteTopic(id);
           	 }//if (curview==1)	
           	else if (curview==2) //执行操作，并取回最新的囚徒列表进行显示
           	{
           		ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在执行...", true);
	           	pdialog.setCancelable(true);
	           	// Back closes the progress box. The handler then finds it not showing and skips
	           	// both the redraw and the result box.
	           	pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	   				public boolean onKey(DialogInterface dialog,
	   						int keyCode, KeyEvent event) {
	   					if (keyCode==KeyEvent.KEYCODE_BACK)
	   					{
	   						pdialog.dismiss();
	   					}
	   					return false;
	   				}});
	           	handleraction = new Handler(Looper.getMainLooper()){
		         	 @Override
		             public void handleMessage(Message msg) {
		            	 if (pdialog!=null && pdialog.isShowing()){
		            		 pdialog.dismiss();
		            		 ShowPrison();
		            		 // message is set after ShowPrison so that dialog 53 shows the action
		            		 // result over the refreshed list.
		            		 message=actionresult;
		            		 showDialog(53);
		            	 }
		         	 }
		         };
	         	SendPrisonAction(selaction);
           	}
            }});
            Button bcancel=(Button) dialog.findViewById(R.id.cancel);
            bcancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	 dialog.dismiss();
            }});
            dialogshowing=true;
            break;
        }
    	case 55:
    	{
        	dialog.setContentView(R.layout.newtopic_dialog);
        	// Set to 3 for rotation. Unlike the other editors, this one works on the title and
        	// content fields directly rather than on the draft fields.
        	did=3;
            EditText etitle=(EditText) dialog.findViewById(R.id.titleedit);
            etitle.setText(title);
            etitle.addTextChangedListener(new TextWatcher(){
        		public void afterTextChanged(Editable s) {}

        		public void beforeTextChanged(CharSequence s, 
            	        int start, int count, int after){}

        		public void onTextChanged(CharSequence s, 
            	        int start, int before, int count){
            	// Edits go straight into title and content, the same fields that ModifyTopic sends
            	// and the topic view shows.
            	title=String.valueOf(etitle.getText());
        		}
            });
            EditText econtent=(EditText) dialog.findViewById(R.id.contentedit);
            econtent.setText(content);
            econtent.addTextChangedListener(new TextWatcher(){
        		public void afterTextChanged(Editable s) {}

        		public void beforeTextChanged(CharSequence s, 
            	        int start, int count, int after){}

        		public void onTextChanged(CharSequence s, 
            	        int start, int before, int count){
            	content=String.valueOf(econtent.getText());
        		}
            });
            Button submit=(Button) dialog.findViewById(R.id.submit);
            submit.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
            	title=String.valueOf(etitle.getText());
            	content=String.valueOf(econtent.getText());
            	if (title.length()==0 || content.length()==0)
            	{
            		Toast.makeText(getInstance(), "标题或内容不能为空！", Toast.LENGTH_SHORT).show(); 
            	}
            	else  
            	{
	            	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	            	builder.setMessage("确定要修改吗？")
	       		       .setCancelable(false)
	       		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	       		           public void onClick(DialogInterface alertdialog, int id) {
	       		        	alertdialog.dismiss();
	       		        	dialog.dismiss();
	       		        	did=0;
	       		        	ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在修改...", true);
    			           	pdialog.setCancelable(true);
    			           	// Dismisses without an isShowing check. It updates the visible title
    			           	// and content only while the topic view is still on screen (curview
    			           	// 1).
    			           	handlermodtopic = new Handler(Looper.getMainLooper()){
    				         	 @Override
    				             public void handleMessage(Message msg) {
    				            	 pdialog.dismiss();
    				            	 if (curview==1)
    				            	 {
		    				            	 TextView ttitle=(TextView) findViewById(R.id.title);
		    				            	 ttitle.setText(title);
		    				            	 TextView tcontent=(TextView) findViewById(R.id.content);
		    				            	 tcontent.setText(content);
    				            	 }
    				         	 }
    				         };
    				         ModifyTopic();
	       		           }}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	       		           public void onClick(DialogInterface alertdialog, int id) {
	       		                alertdialog.dismiss();
	       		           }}); 
	            	AlertDialog alert = builder.create();
	            	alert.show();
            	}
            }});
            Button cancel=(Button) dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new OnClickListener() {
            public void onClick(View arg0) {
           	 dialog.dismiss();
           	did=0;
            }});
            dialogshowing=true;
            break;
    	}
    	}
    	// Runs for every prepared dialog. A normal dismissal clears dialogshowing, while the
    	// dismissal caused by removeDialog during rotation only resets onconfigchange. The blank
    	// layout drops the dialog's views until the dialog is prepared again.
    	dialog.setOnDismissListener(new OnDismissListener(){
			public void onDismiss(DialogInterface arg0) {
				if (onconfigchange==false)
				{
					dialogshowing=false;
				}
				else
				{
					onconfigchange=false;
				}
		        dialog.setContentView(R.layout.blank);
		        System.gc();
			}  		
    	});
    }
    
    public void UploadReply(String comment)
    {//已登录用户回复
        // Runs on a new thread. Step one reads two lines from the fixed host, the target address
        // and port, and closes that connection; step two talks to the target.
        new Thread()
        {
       	public void run()
       	{
	   		   //连接
	   		   Socket server=null;
	   		   BufferedReader in=null;
	   		   PrintWriter out = null;
	   		   try {
	   				//服务器验证
					server=new Socket("www.forumhost.example",51700);
					// Reads time out after 30 seconds. The timeout surfaces as an exception and is
					// caught below like any other failure.
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					String DPaddr=in.readLine();
					int DPport=Integer.parseInt(in.readLine());
					if (in != null) {
		   		   	    try {
		   		   	    	in.close();
		   		   	    } catch (IOException e1) {
		   					e1.printStackTrace();
		   		   	    }}
		   		   	if (server!=null){
		   		   		try {
							server.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}}	
					in=null;
					server=null;
					// A null address means the first stream ended without a line. The handler is
					// still notified so the progress dialog closes.
					if (DPaddr==null)
					{
						if (handlerreply!=null)
						{	//reply completed.
							Message msg=handlerreply.obtainMessage();
							handlerreply.sendMessage(msg);
						}
					}
					else
					{
		   		   	    try {
		    		   		//连接
		    		   		server=new Socket(DPaddr,DPport);
		    		   		server.setSoTimeout(30000);
		    		   		in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
		    		   		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
		    		   		String messagein="";
		    		   		// The target must open with the fixed greeting line; with any other
		    		   		// first line no request is sent and only the completion message
		    		   		// follows.
		    		   		if (in.readLine().equals("!@#%^DR422f"))
		    		   		{
		    		   			// Request lines in order: the fixed value 10, the topic id, the
		    		   			// comment, the block terminator and the user id. A multi-line
		    		   			// comment goes out as is, with the terminator line ending it.
		    		   			out.println(Integer.toString(10));
		    		   			out.println(id);
		    		   			out.println(comment);
		    		   			out.println("eo*f#$%c91");
		    		       		out.println(userid);
		    		       		reply="";
		    					// The server answers with the full reply list. Lines up to the
		    					// terminator are joined with newlines, so "a", "b" and then the
		    					// terminator give reply "用户回复：\na\nb".
		    					messagein=in.readLine();
		    					if (messagein==null || messagein.equals("eo*f#$%c91")){}
		    					else
		    					{
		    						reply=messagein;	//reply
		    					}
		    					messagein=in.readLine();
		    					while(messagein!=null && !messagein.equals("eo*f#$%c91"))
		    					{
		    						reply=reply+"\n"+messagein;
		    						messagein=in.readLine();
		    					}
		    					reply="用户回复："+"\n"+reply;
		    					// The single line after the terminator becomes replyresult, and an
		    					// empty string stands in for a missing line.
		    					replyresult=in.readLine();
		    					if (replyresult==null){replyresult="";}
		   		    		}
		   	   		   	} catch (Exception e) {
		   					e.printStackTrace();
		   				} finally {
		   					if (in != null) {
		   		   	    	    try {
		   		   	    	    	in.close();
		   		   	    	    } catch (IOException e1) {
		   	    					e1.printStackTrace();
		   		   	    	    }}

		   	    		    if (out!=null)
		   	    		    {
		   	    		       	out.close();
		   	    		    }
		   	    		    if (server!=null){
		   	    		       	try {
		   							server.close();
		   		   				} catch (IOException e1) {
		   		   					e1.printStackTrace();
		   		   				}}
		   	   		   		// The finally block posts completion on every outcome of the second
		   	   		   		// connection, whether it succeeded or failed.
		   	   		   		if (handlerreply!=null)
		   	   		   		{	//reply completed.	
	   						    Message msg=handlerreply.obtainMessage();
	   		       	   			handlerreply.sendMessage(msg);	
		   	   		   		}
		   				}//finally		
		   		   	}//DPaddr!=null	
	   		   } catch (Exception e) {
					e.printStackTrace();
					// Failures in the first step, such as a port line that does not parse, also
					// notify the handler so the progress dialog is not left open.
					if (handlerreply!=null)
					{
						Message msg=handlerreply.obtainMessage();
						handlerreply.sendMessage(msg);
					}
			   } finally {
					if (in != null) {
		   	    	    try {
		   	    	    	in.close();
		   	    	    } catch (IOException e1) {
	    					e1.printStackTrace();
		   	    	    }}
		   	    	if (server!=null){
			   			try {
							server.close();
			   			} catch (IOException e1) {
			   				e1.printStackTrace();
			   			}}	
			   }
	         }//run
     }.start();//Thread
	}//UploadReply()
    
    public void ShowBBSList()
    {
    	// Reinflates the whole list layout and rewires every listener on each call, since the
    	// topic and prison views replace these views.
    	setContentView(R.layout.bbs_activity);
    	curview=0;
    	Button newtopic=(Button) findViewById(R.id.newtopic);
    	// With selector 3 the button opens the new-topic dialog, or is disabled while in prison.
    	// With any other selector it becomes a switch back to list 3.
    	if (bbsflag==3)
    	{	//替换按钮：发起讨论
    		if (inprison==true)
    		{
    			newtopic.setEnabled(false);
    		}
    		else
    		{
	        	newtopic.setEnabled(true);
	        	newtopic.setOnClickListener(new OnClickListener()
	            {
	            	public void onClick(View arg0) 
	            	{        
	            		showDialog(2);	
		    		}});  
    		}
    	}//if (bbsflag==3)
    	else
    	{	//替换按钮：今日龙趣
    		newtopic.setBackgroundResource(R.drawable.btnbg_jrlt);
    		newtopic.setOnClickListener(new OnClickListener()
    	    {
    	        public void onClick(View arg0) 
    	        {
    	        	// Writes 3 as the only line of v1.ini so the next launch opens this list, then
    	        	// forces page 1 by zeroing curpage before RefreshList.
    	        	Bundle b=new Bundle();
    				b.putString("0", Integer.toString(3));
    	        	PutSummry(b); 		
    	            curpage=0;
    	    		pageto=1;
    	    		bbsflag=3;
    	        	RefreshList();
    	        }});    	   
    	}//if (bbsflag==3) else
        ImageView listhead=(ImageView) findViewById(R.id.listhead);
        // Only selectors 1 and 2 change the header image; other values keep the layout's own
        // image.
        if (bbsflag==1)
        {
        	listhead.setBackgroundResource(R.drawable.listhead_wdtz);
        }
        else if (bbsflag==2)
        {
        	listhead.setBackgroundResource(R.drawable.listhead_wdhf);
        }
    	Button prison=(Button) findViewById(R.id.prison);
        prison.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
            	ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取列表...", true);
	           	pdialog.setCancelable(true);
	           	pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	   				public boolean onKey(DialogInterface dialog,
	   						int keyCode, KeyEvent event) {
	   					if (keyCode==KeyEvent.KEYCODE_BACK)
	   					{
	   						pdialog.dismiss();
	   					}
	   					return false;
	   				}});
	           	// Assigned before GetPrisoner starts. It shows the prison view only if the
	           	// progress dialog was not cancelled.
	           	handlerprison = new Handler(Looper.getMainLooper()){
		         	 @Override
		             public void handleMessage(Message msg) {
		            	 if (pdialog!=null && pdialog.isShowing()){
		            		 pdialog.dismiss();
		            		 ShowPrison();
		            	 }
		         	 }
		         };
	         	GetPrisoner();
            }});
        Button lastpage=(Button) findViewById(R.id.lastpage);
        lastpage.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
            	// These guards keep pageto within 1..totalpage; for example, on page 1 of 3 the
            	// previous button does nothing.
            	if (curpage>1)
            	{	//上一页
            		pageto=curpage-1;
            		RefreshList();
            	}
            }});
        Button nextpage=(Button) findViewById(R.id.nextpage);
        nextpage.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {	
                if (curpage<totalpage)
                {	//下一页
            		pageto=curpage+1;
            		RefreshList();
            	}
            }});
        Button go=(Button) findViewById(R.id.go);
        go.setOnClickListener(new OnClickListener()
        {
            public void onClick(View arg0) 
            {
            	EditText edit=(EditText) findViewById(R.id.edit);
            	String pages=String.valueOf(edit.getText());
            	// A typed page is used only if it parses and lies in 1..totalpage; 5 with a total
            	// of 3 is ignored, as is non-numeric text.
            	if (pages!=null && pages.length()!=0)
            	{
	                int page;
	                try {page=Integer.parseInt(pages);}
	                catch (NumberFormatException e) {return;}
	                if (page>=1 && page<=totalpage)
	                {
	                	pageto=page;
	            		RefreshList();
	                }
            	}
            }});
        ListView list=(ListView) findViewById(R.id.bbslist);
        ArrayList<HashMap<String, Object>> listItem
        = new ArrayList<HashMap<String, Object>>();
		// Rows are built in slot order and stop at the first empty slot, so a page with 3 records
		// shows exactly 3 rows.
		for (int i=0;i<20;i++)
		{	if (para[i].getInt("flag")==0)
			{
				break;
			}
			String title=para[i].getString("title");
			// passed 0 appends a "pending review" note to the title, 2 a "rejected" note, and any
			// other value nothing.
			switch(para[i].getInt("passed"))
			{
			case 0:
				title=title+"  (待审核)";
				break;
			case 2:
				title=title+"  (审核不通过)";
				break;
			default:
				break;
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("title", title);
			map.put("nbr", "查看/回复："+para[i].getString("clicknbr")+"/"+para[i].getString("replynbr"));
			map.put("lastupdate", "更新："+para[i].getString("lastupdate"));
			listItem.add(map);
			// index keeps the same order as the rows, so row i maps to para[i]'s id.
			index[i]=para[i].getString("id");
		}
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,
				R.layout.bbs_listitem,
				new String[] {"title","nbr","lastupdate"},
				new int[] {R.id.title,R.id.nbr,R.id.lastupdate}
		);
		list.setAdapter(listItemAdapter);
		// Only at this point does curpage take the requested page, which is the value RefreshList
		// compares against.
		curpage=pageto;
        TextView text=(TextView) findViewById(R.id.page);
        text.setText(Integer.toString(curpage)+"/"+Integer.toString(totalpage)+"页");
		list.setOnItemClickListener(new OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
            long arg3)
            {
            	// Stored one past the first visible row and restored by setSelection on the next
            	// redraw of the list.
            	hisposition=list.getFirstVisiblePosition()+1;
		        id=index[arg2];
		        // ShowTopic runs first to install handlertopic; DownloadTopic then fetches the
		        // topic for the id just stored.
		        ShowTopic();
				DownloadTopic downloadtopic=new DownloadTopic();
				downloadtopic.start();
		    }});
		// Applied once and then reset, so later page changes start at the top.
		if (hisposition>0)
		{
			list.setSelection(hisposition);
			hisposition=-1;
		}
        if (inprison==true)
		{
			Toast.makeText(this.getInstance(), "你目前在潜水中心练习潜水，不能发帖和回复", Toast.LENGTH_SHORT).show();
		}
    }//public void ShowBBSList()
    
    public void ShowPrison()
    {	//显示囚徒列表，点长按菜单，也调用
    	// While prisoner is null the current screen is left unchanged.
    	if (prisoner!=null)
    	{
	    	setContentView(R.layout.bbs_prison);
	        // The header image is fetched by name from the activity's layout, with a toast while
	        // it loads.
	        SetResourcefromUrl("head_prison",R.id.listhead,null,true);
	    	curview=2;
	        ListView list=(ListView) findViewById(R.id.prisonerlist);
	        // The adapter holds listItem by reference and the rows are added before setAdapter, so
	        // the list draws all of them.
	        listItem = new ArrayList<HashMap<String, Object>>();
	        SpecialAdapter listItemAdapter = new SpecialAdapter(this,listItem,
			R.layout.bbs_listitem_prisonerlist,
	        new String[] {"userid","intime","outtime","timeleft","oxgen","stone","bomb","cause"},
			new int[] {R.id.userid,R.id.intime,R.id.outtime,R.id.timeleft,R.id.oxgen,R.id.stone,R.id.bomb,R.id.cause}
			);
	    	// Each of the eight keys gets a label, and a null value becomes an empty string so the
	    	// label still shows.
	    	for (int i=0;i<prisonernbr;i++)
	    	{
	    		HashMap<String, Object> map = new HashMap<String, Object>();
	    		String prisonerid=prisoner[i].getString("userid");
	    		if (prisonerid==null){prisonerid="";}
	    		map.put("userid", prisonerid);
	    		String intime=prisoner[i].getString("intime");
	    		if (intime==null){intime="";}
	    		map.put("intime", "开始潜水时间："+intime);
	    		String outtime=prisoner[i].getString("outtime");
	    		if (outtime==null){outtime="";}
	    		map.put("outtime", "结束潜水时间："+outtime);
	    		String timeleft=prisoner[i].getString("timeleft");
	    		if (timeleft==null){timeleft="";}
	    		map.put("timeleft", "剩余潜水时间："+timeleft+"小时");
	    		String oxgen=prisoner[i].getString("oxgen");
	    		if (oxgen==null){oxgen="";}
	    		map.put("oxgen", "得到氧气罐："+oxgen+"个");
	    		String stone=prisoner[i].getString("stone");
	    		if (stone==null){stone="";}
	    		map.put("stone", "被石头砸中："+stone+"次");
	    		String bomb=prisoner[i].getString("bomb");
	    		if (bomb==null){bomb="";}
	    		map.put("bomb", "遭雷管轰炸："+bomb+"次");
	    		String cause=prisoner[i].getString("cause");
	    		if (cause==null){cause="";}
	    		map.put("cause", "潜水原因："+cause);
	    		// Even rows store "20" and odd rows "21" under type in the row map handed to
	    		// SpecialAdapter.
	    		if (i%2==0){map.put("type","20");}
	    		else{map.put("type","21");}
	    		listItem.add(map);
	    	}
	    	list.setAdapter(listItemAdapter);
	    	// The menu title embeds seluserid, which the long-click listener sets before calling
	    	// showContextMenu. onContextItemSelected recognizes the item by text in its title.
	    	list.setOnCreateContextMenuListener(new OnCreateContextMenuListener(){
				public void onCreateContextMenu(ContextMenu menu, View arg1,
						ContextMenu.ContextMenuInfo arg2) {
					//在弹出的菜单中添加一个菜单项(menu.add()方法参数的含义：1.组别；2.Id;3.排列顺序;4.标题)
				   menu.add(0, 1, 0, "把"+seluserid+"捞上来");
					}
		    });
	        list.setOnItemLongClickListener(new OnItemLongClickListener(){
				@SuppressWarnings("unchecked")
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
	            	HashMap<String, Object> map=(HashMap<String, Object>)listItem.get(position);
	                seluserid=(String)map.get("userid");
					list.showContextMenu();
					return true;
				}
		    });
	        // Oxgen is refused while in prison or when sameimei is set; stone and bomb check only
	        // inprison. An accepted press sets message and selaction and opens confirm dialog 54,
	        // which calls SendPrisonAction.
	        Button boxgen=(Button) findViewById(R.id.oxgen);
	        boxgen.setOnClickListener(new OnClickListener()
	        {
	            public void onClick(View arg0) 
	            {
	            	if (inprison==true)
	            	{
	            		Toast.makeText(getInstance(), "你目前在潜水中心练习潜水，不能执行这项操作", Toast.LENGTH_SHORT).show();
	            	}
	            	else
	            	{
		            	if (sameimei==true)
		            	{
		            		Toast.makeText(getInstance(), "你和某个正在潜水的用户使用过同一部手机，有马甲的嫌疑，因此不能执行本操作", Toast.LENGTH_LONG).show();
		            	}
		            	else
		            	{
		            		message="        执行本操作会消耗大量体力，你确定要继续吗？";
		            		selaction="0";	//执行操作
		                	showDialog(54);
		            	}
	            	}
	            }});
	        Button bstone=(Button) findViewById(R.id.stone);
	        bstone.setOnClickListener(new OnClickListener()
	        {
	            public void onClick(View arg0) 
	            {
	            	if (inprison==true)
	            	{
	            		Toast.makeText(getInstance(), "你目前在潜水中心练习潜水，不能执行这项操作", Toast.LENGTH_SHORT).show();
	            	}
	            	else
	            	{
		            	message="        执行本操作会消耗大量体力，你确定要继续吗？";
		            	selaction="1";//操作石头砸	
		            	showDialog(54);
	            	}
	            }});
	        Button bbomb=(Button) findViewById(R.id.bomb);
	        bbomb.setOnClickListener(new OnClickListener()
	        {
	            public void onClick(View arg0) 
	            {
	            	if (inprison==true)
	            	{
	            		Toast.makeText(getInstance(), "你目前在潜水中心练习潜水，不能执行这项操作", Toast.LENGTH_SHORT).show();
	            	}
	            	else
	            	{
	            		message="        执行本操作会消耗大量体力，你确定要继续吗？";
		            	selaction="2";//操作炸雷管
		            	showDialog(54);
	            	}
	            }});
    	}
    }
    
    public void GetPrisoner()
    {
        new Thread(){
        	public void run()
        	{
        	    Socket server=null;
        	    BufferedReader in=null;
        	    PrintWriter out = null;
        	    try {
					//服务器验证
					server=new Socket("www.forumhost.example",51700);
					// Same two-step connection as UploadReply. The request is the value 116
					// followed by the user id.
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					String DPaddr=in.readLine();
					int DPport=Integer.parseInt(in.readLine());
					if (in != null) {
	   		   	    	try {
	   		   	    		in.close();
	   		   	    	} catch (IOException e1) {
	   					e1.printStackTrace();
	   		   	    }}
	   		   	if (server!=null){
	   		   		try {
						server.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}}	
					in=null;
					server=null;
					try {
				   		//连接
				   		server=new Socket(DPaddr,DPport);
				   		server.setSoTimeout(30000);
				   		in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
				   		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
				   		String messagein="";
				   		if (in.readLine().equals("!@#%^DR422f"))
				   		{	//上报用户名，取囚徒列表
				   			out.println(116);
				   			out.println(userid);
							// The response starts with the prisoner count. If that line does not
							// parse, prisonernbr keeps its previous value.
							messagein=in.readLine();	//囚徒人数
							try {
								prisonernbr=Integer.parseInt(messagein);
							} catch (Exception e) {
								e.printStackTrace();
								}
							// Next comes the flag line stored in sameimei, with a missing line
							// read as "0".
							messagein=in.readLine();	//IMEI重复
							if (messagein==null){messagein="0";}
							if (messagein.equals("1"))
							{
								sameimei=true;
							}
							else
							{
								sameimei=false;
							}
							// The array is replaced rather than merged and sized by the count.
							// Each prisoner takes eight lines, in the order userid, intime,
							// outtime, timeleft, oxgen, stone, bomb and cause, and a null line is
							// stored as empty.
							prisoner=null;
							prisoner=new Bundle[prisonernbr];
							for (int i=0;i<prisonernbr;i++)
							{
								prisoner[i]=new Bundle();
								messagein=in.readLine();	//userid
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("userid", messagein);
								messagein=in.readLine();	//intime
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("intime", messagein);
								messagein=in.readLine();	//outtime
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("outtime", messagein);
								messagein=in.readLine();	//timeleft
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("timeleft", messagein);
								messagein=in.readLine();	//oxgen
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("oxgen", messagein);
								messagein=in.readLine();	//stone
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("stone", messagein);
								messagein=in.readLine();	//bomb
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("bomb", messagein);
								messagein=in.readLine();	//cause
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("cause", messagein);
							}//for (int i=0;i<prisonernbr;i++)
				   		}//if (in.readLine().equals("!@#%^DR422f"))	
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
		   	    	    	try {
		   	    	    		in.close();
		   	    	    	} catch (IOException e1) {
	    					e1.printStackTrace();
		   	    	    }}

		   	    		if (out!=null)
		   	    		{
		   	    		   	out.close();
		   	    		}
		   	    		if (server!=null){
		   	    		   	try {
		   						server.close();
		   		   			} catch (IOException e1) {
		   		   				e1.printStackTrace();
		   		   			}}	
					}
					// Posted after the second connection whether or not it succeeded, so the
					// progress dialog always gets an answer.
					if (handlerprison!=null)
			        {	//completed.	
		   				Message msg=handlerprison.obtainMessage();
		   				handlerprison.sendMessage(msg);	
			        }
				} catch (Exception e) {
						e.printStackTrace();
						if (handlerprison!=null)
						{
							Message msg=handlerprison.obtainMessage();
							handlerprison.sendMessage(msg);
						}
				} finally {
					if (in != null) {
		   	    		try {
		   	    	    	in.close();
		   	    		} catch (IOException e1) {
	    					e1.printStackTrace();
		   	    	    }}
		   	    	if (server!=null){
			   			try {
			   	    		server.close();
					    } catch (IOException e1) {
			   	    	    e1.printStackTrace();
			   	    		}}	
				}
        	}//run
        }.start();//Thread 
    }//GetPrisoner()
    
    public void SendPrisonAction(final String action)
    {
        new Thread(){
        	public void run()
        	{
        	    Socket server=null;
        	    BufferedReader in=null;
        	    PrintWriter out = null;
        	    try {
					//服务器验证
					server=new Socket("www.forumhost.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					String DPaddr=in.readLine();
					int DPport=Integer.parseInt(in.readLine());
					if (in != null) {
	   		   	    	try {
	   		   	    		in.close();
	   		   	    	} catch (IOException e1) {
	   					e1.printStackTrace();
	   		   	    }}
	   		   	if (server!=null){
	   		   		try {
						server.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}}	
					in=null;
					server=null;
					try {
				   		//连接
				   		server=new Socket(DPaddr,DPport);
				   		server.setSoTimeout(30000);
				   		in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
				   		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
				   		String messagein="";
				   		if (in.readLine().equals("!@#%^DR422f"))
				   		{	//上报用户名、密码、操作编号和金钱，取囚徒列表
				   			// Sends 120, the user id, the password, the chosen action and the
				   			// current money from General.GetMoney.
				   			out.println(120);
				   			out.println(userid);
				   			out.println(password);
				   			out.println(action);
				   			out.println(Integer.toString(General.GetMoney()));
							// The first reply line is the cost, subtracted locally; for example,
							// "30" becomes ChangeMoney(-30). A line that does not parse leaves
							// cost 0, so money is unchanged.
							messagein=in.readLine();	//cost
							int cost=0;
							try {
								cost=Integer.parseInt(messagein);
							} catch (Exception e) {e.printStackTrace();}
							General.ChangeMoney(0-cost);
							// After the cost come the result text for dialog 53, the prisoner
							// count, and the same eight-line records that GetPrisoner reads.
							actionresult=in.readLine();	//action result
							if (actionresult==null){actionresult="";}
							messagein=in.readLine();	//囚徒人数
							try {
								prisonernbr=Integer.parseInt(messagein);
							} catch (Exception e) {e.printStackTrace();}
							prisoner=null;
							prisoner=new Bundle[prisonernbr];
							for (int i=0;i<prisonernbr;i++)
							{
								prisoner[i]=new Bundle();
								messagein=in.readLine();	//userid
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("userid", messagein);
								messagein=in.readLine();	//intime
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("intime", messagein);
								messagein=in.readLine();	//outtime
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("outtime", messagein);
								messagein=in.readLine();	//timeleft
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("timeleft", messagein);
								messagein=in.readLine();	//oxgen
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("oxgen", messagein);
								messagein=in.readLine();	//stone
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("stone", messagein);
								messagein=in.readLine();	//bomb
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("bomb", messagein);
								messagein=in.readLine();	//cause
								if (messagein==null){messagein="";}
		    					prisoner[i].putString("cause", messagein);
							}//for (int i=0;i<prisonernbr;i++)
				   		}//if (in.readLine().equals("!@#%^DR422f"))	
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
		   	    	    	try {
		   	    	    		in.close();
		   	    	    	} catch (IOException e1) {
	    					e1.printStackTrace();
		   	    	    }}

		   	    		if (out!=null)
		   	    		{
		   	    		   	out.close();
		   	    		}
		   	    		if (server!=null){
		   	    		   	try {
		   						server.close();
		   		   			} catch (IOException e1) {
		   		   				e1.printStackTrace();
		   		   			}}	
					}
					// Posted whatever the outcome. The handler shows the prison view and then
					// actionresult in dialog 53.
					if (handleraction!=null)
			        {	//action completed.	
		   				Message msg=handleraction.obtainMessage();
		   		       	handleraction.sendMessage(msg);	
			        }
				} catch (Exception e) {
						e.printStackTrace();
						if (handleraction!=null)
						{
							Message msg=handleraction.obtainMessage();
							handleraction.sendMessage(msg);
						}
				} finally {
					if (in != null) {
		   	    		try {
		   	    	    	in.close();
		   	    		} catch (IOException e1) {
	    					e1.printStackTrace();
		   	    	    }}
		   	    	if (server!=null){
			   			try {
			   	    		server.close();
					    } catch (IOException e1) {
			   	    	    e1.printStackTrace();
			   	    		}}	
				}
        	}//run
        }.start();//Thread 
    }//SendPrisonAction()
    
    /**
     * Replaces v1.ini with the Bundle's values for keys "0", "1", ... up to the first missing key,
     * one per line. It returns the line count or -1 on an IO error; for example, {"0":"3"} writes
     * "3" and returns 1.
     */
    public int PutSummry(Bundle b)
    {
    	//Write the summary lines to the config file.
    	File f=new File("/data/data/Buddy.ZF/v1.ini");
    	try
		{
			if (f.exists()==false)
			{
				f.createNewFile();
			}
			FileWriter fw=new FileWriter(f);
			BufferedWriter bw=new BufferedWriter(fw);
			String line="";
			int i=0;
			// Keys must be consecutive: a gap stops the loop, so later keys are not written.
			line=b.getString(Integer.toString(i));
			while (line!=null)
			{
				bw.write(line);
				bw.newLine();
				i++;
				line=b.getString(Integer.toString(i));
			}
			bw.close();
			fw.close();
			return i;
		} catch (IOException e) {
			e.printStackTrace();
			return -1;
		}	
    }//PutSummry()
    
    public void ShowTopic()
    {
    	// The topic layout appears at once under a progress dialog. Its fields are filled only
    	// when handlertopic receives DownloadTopic's message, so this must run before that thread
    	// starts.
    	setContentView(R.layout.bbs_topic);
    	curview=1;
    	ProgressDialog pdialog=ProgressDialog.show(this.getInstance(), "", "正在获取内容...", true);
    	pdialog.setCancelable(true);
    	handlertopic = new Handler(Looper.getMainLooper()){
         @Override
         public void handleMessage(Message msg) {
             if (pdialog!=null && pdialog.isShowing()) {
                 pdialog.dismiss();
    	    	TextView ttitle=(TextView) findViewById(R.id.title);
    	    	ttitle.setText(title);
    	    	TextView tcreater=(TextView) findViewById(R.id.creater);
    	    	tcreater.setText(creater+"\n发表于"+publishtime);
    	    	TextView tcontent=(TextView) findViewById(R.id.content);
    	    	tcontent.setText(content);
    	    	TextView treply=(TextView) findViewById(R.id.reply);
    	    	treply.setText(reply);
    	    	// Close, reply and the two scroll buttons are wired only after the download
    	    	// finishes, together with the text.
    	    	Button close=(Button) findViewById(R.id.close);
    	    	close.setOnClickListener(new OnClickListener()
            	{//返回主列表
                	public void onClick(View arg0) 
                	{
                		ShowBBSList();
                	}});
    			Button breply=(Button) findViewById(R.id.breply);
    			breply.setOnClickListener(new OnClickListener()	
    	        {
    	            public void onClick(View arg0) 
    	            {
    	            	showDialog(1);
    	            }});
    			Button bsm=(Button) findViewById(R.id.bsm);
    			bsm.setOnClickListener(new OnClickListener()	
    			{
    				public void onClick(View arg0) 
    				{
    					ScrollView scroll=(ScrollView) findViewById(R.id.scroll);
    					scroll.fullScroll(ScrollView.FOCUS_UP);
    				}});	
    			Button bxm=(Button) findViewById(R.id.bxm);
    			bxm.setOnClickListener(new OnClickListener()	
    			{
    				public void onClick(View arg0) 
    				{
    					ScrollView scroll=(ScrollView) findViewById(R.id.scroll);
    					scroll.fullScroll(ScrollView.FOCUS_DOWN);
    				}});	
    			Button bxg=(Button) findViewById(R.id.xg);
    			bxg.setOnClickListener(new OnClickListener()	
    			{//edit this topic
    				public void onClick(View arg0) 
    				{
    					// The edit dialog starts from what the topic view shows, copied into title
    					// and content.
    					TextView ttitle=(TextView) findViewById(R.id.title);
    					title=String.valueOf(ttitle.getText());
    					TextView tcontent=(TextView) findViewById(R.id.content);
    					content=String.valueOf(tcontent.getText());
    					showDialog(55);
    				}});
    			Button bsc=(Button) findViewById(R.id.sc);
    			bsc.setOnClickListener(new OnClickListener()	
    			{//delete this topic(from server)
    				public void onClick(View arg0) 
    				{
    					// Dialog 54 sees curview 1 and deletes the topic whose id is held in the
    					// id field.
    					message="        你确定要删除这个帖子吗？";
    					showDialog(54);
    				}});
    			// Edit and delete are made visible only when the user id matches the creator,
    			// ignoring case; otherwise they keep the layout's own visibility.
    			if (creater!=null && userid.toUpperCase().equals(creater.toUpperCase()))
    			{	//this topic belongs to you, you may edit or delete it
    				bxg.setVisibility(android.view.View.VISIBLE);
    				bsc.setVisibility(android.view.View.VISIBLE);
    			}
    			// While in prison, reply and edit are disabled, but delete stays as the layout and
    			// ownership check left it.
    			if (inprison==true)
        		{
    				breply.setEnabled(false);
    				bxg.setEnabled(false);
    				Toast.makeText(getInstance(), "你目前在潜水中心练习潜水，不能发帖和回复", Toast.LENGTH_SHORT).show();
        		}
             }
     	 }
    };
}//ShowTopic()
    
    public void DeleteTopic(final String id)
    {	//delete this topic(from server)
        // Runs on a new thread: the delete request goes through the two-step connection, then,
        // whatever the result, a GetOnePage is started. It fetches pageto and posts to handler,
        // which the caller set so the refreshed list is shown.
        new Thread(){
        	public void run()
        	{
		Socket server=null;
		BufferedReader in=null;
		PrintWriter out = null;
		// Name and password are read again here rather than taken from the fields.
		String[] names=General.GetName();
		String userid=names[0];
		String password=names[1];
	   	try {
			    //服务器验证
				server=new Socket("www.forumhost.example",51700);
				server.setSoTimeout(30000);
				in = new BufferedReader(new InputStreamReader(server.getInputStream()));
				String DPaddr=in.readLine();
				int DPport=0;
				// A port line that does not parse ends the thread at once, without starting the
				// list refetch.
				try {
					DPport=Integer.parseInt(in.readLine());
				} catch (NumberFormatException e1) {
					e1.printStackTrace();
					return;
				}
				if (in != null) {
   		   	    	try {
   		   	    		in.close();
   		   	    	} catch (IOException e1) {
   					e1.printStackTrace();
   		   	    }}
   		   	if (server!=null){
   		   		try {
					server.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}}	
				in=null;
				server=null;
				if (DPaddr==null)
				{
				}
				else
				{
					try {
			   			//连接
			   			server=new Socket(DPaddr,DPport);
			   			server.setSoTimeout(30000);
			   			in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
			   			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
			   			if (in.readLine().equals("!@#%^DR422f"))
			   			{
			   				// Sends 118, the user id, the password and the topic id.
			   				out.println(Integer.toString(118));
			   				out.println(userid);
			   				out.println(password);
			   				out.println(id);
			   				in.readLine();//等服务器删完（它删完即断开）再取回列表
			   			}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
	   	    	    	    	try {
	   	    	    	    		in.close();
	   	    	    	    	} catch (IOException e1) {
    					e1.printStackTrace();
	   	    	    }}

	   	    		        if (out!=null)
	   	    		        {
	   	    		           	out.close();
	   	    		        }
	   	    		        if (server!=null){
	   	    		        	try {
	   							server.close();
	   		   				} catch (IOException e1) {
	   		   					e1.printStackTrace();
	   		   				}}	
					}//finally	
		   		}//DPaddr!=null	
		} catch (Exception e) {
				e.printStackTrace();
		} finally {
			if (in != null) {
		   	    	try {
		   	    		in.close();
		   	    	} catch (IOException e1) {
					e1.printStackTrace();
		   	    }}
		   	if (server!=null){
			   	try {
					server.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}}	
		}
		// 删除后再取回列表，列表中就不再有这个帖子
		new GetOnePage().start();
        	}//run
        }.start();//Thread 
    }//DeleteTopic
    
    public void ModifyTopic()
    {	//modify this topic(from server)
    	// Runs on a new thread. handlermodtopic is posted on each path, including when the first
    	// step returns no address.
    	new Thread(){
        	public void run()
        	{
		Socket server=null;
		BufferedReader in=null;
		PrintWriter out = null;
		String[] names=General.GetName();
		String userid=names[0];
		String password=names[1];
	   	try {
			    //服务器验证
				server=new Socket("www.forumhost.example",51700);
				server.setSoTimeout(30000);
				in = new BufferedReader(new InputStreamReader(server.getInputStream()));
				String DPaddr=in.readLine();
				int DPport=Integer.parseInt(in.readLine());
				if (in != null) {
   		   	    	try {
   		   	    		in.close();
   		   	    	} catch (IOException e1) {
   					e1.printStackTrace();
   		   	    }}
   		   	if (server!=null){
   		   		try {
					server.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}}	
				in=null;
				server=null;
				if (DPaddr==null)
				{
					if (handlermodtopic!=null)
					{	//modtopic completed.
						Message msg=handlermodtopic.obtainMessage();
						handlermodtopic.sendMessage(msg);
					}
				}
				else
				{
					try {
			   			//连接
			   			server=new Socket(DPaddr,DPport);
			   			server.setSoTimeout(30000);
			   			in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
			   			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
			   			if (in.readLine().equals("!@#%^DR422f"))
			   			{
			   				// Sends 119, the user id, the password, the id, the edited title and
			   				// content, and the terminator, then reads no answer.
			   				out.println(Integer.toString(119));
			   				out.println(userid);
			   				out.println(password);
			   				out.println(id);
			   				out.println(title);
			   				out.println(content);
			   				out.println("eo*f#$%c91");
			   			}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
	   	    	    	    	try {
	   	    	    	    		in.close();
	   	    	    	    	} catch (IOException e1) {
    					e1.printStackTrace();
	   	    	    }}

	   	    		        if (out!=null)
	   	    		        {
	   	    		           	out.close();
	   	    		        }
	   	    		        if (server!=null){
	   	    		        	try {
	   							server.close();
	   		   				} catch (IOException e1) {
	   		   					e1.printStackTrace();
	   		   				}}	
	   		   			if (handlermodtopic!=null)
		   	            {	//modtopic completed.	
	   					    Message msg=handlermodtopic.obtainMessage();
	   		       	   		handlermodtopic.sendMessage(msg);	
		   	            }
					}//finally	
		   		}//DPaddr!=null	
		} catch (Exception e) {
				e.printStackTrace();
				if (handlermodtopic!=null)
				{
					Message msg=handlermodtopic.obtainMessage();
					handlermodtopic.sendMessage(msg);
				}
		} finally {
			if (in != null) {
		   	    	try {
		   	    		in.close();
		   	    	} catch (IOException e1) {
					e1.printStackTrace();
		   	    }}
		   	if (server!=null){
			   	try {
					server.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}}	
		}
        	}//run
        }.start();//Thread 
    }//ModifyTopic
   
    public void SaveTopic(String title,String content)
    {	//创建目录
    	//TOPIC, tmpTOPIC
		//保存至./data/data/Buddy.ZF/TOPIC/，文件名为标题加随机数
		double r=Math.random();
		// The file name is the title with path separators replaced by '_' plus the first six
		// characters of a random double. For example, title "a/b" and r 0.48213377 give
		// "a_b0.4821.txt"; Math.min covers a shorter string.
		String sr=Double.toString(r);
		int l=sr.length();
		sr=sr.substring(0, Math.min(6, l));
    	File dir=new File("/data/data/Buddy.ZF/TOPIC/");
    	File dirtmp=new File("/data/data/Buddy.ZF/tmpTOPIC/");
    	String fname=title.replace(File.separatorChar, '_').replace('\\', '_');
    	File f=new File("/data/data/Buddy.ZF/TOPIC/"+fname+sr+".txt");
		FileWriter fw=null;
		BufferedWriter bw=null;
		try {
			// Both directories are created here because UploadTopic moves files into tmpTOPIC
			// while sending them.
			if (!dir.exists())
			{
				dir.mkdir();
			}
			if (!dirtmp.exists())
			{
				dirtmp.mkdir();
			}
			f.createNewFile();
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			// The title is the first line and the body follows, so UploadTopic can split the two
			// apart by lines.
			bw.write(title);
			bw.newLine();
			bw.write(content);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bw!=null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fw!=null){
				try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    }//SaveTopic()
    
    public void SendAllTopic()
    {
    	//上传路径：./data/data/Buddy.ZF/TOPIC/
    	final File dir=new File("/data/data/Buddy.ZF/TOPIC/");
    	if (dir.exists()){
	    	File[] files=dir.listFiles();
	    	// The counter is set to the full file count before any thread starts, so each
	    	// finishing thread counts down from that total. One thread per file, all running at
	    	// once.
	    	pendinguploads.set(files.length);
	    	for (int i=0;i<files.length;i++)
	    	{
	    		// fi gives the anonymous thread an index value that does not change as the loop
	    		// goes on.
	    		final int fi=i;
				new Thread()
				{//online
					public void run()
					{
						UploadTopic(files[fi]);
					}//run
			    }.start();//Thread 			
	    	}
    	}//if (dir.exists())
    }//SendAllTopic()
    
    public void UploadTopic(File f)
    {	//Upload one saved topic; the file is moved to tmpTOPIC while uploading
    	//and moved back unless the server accepts it.
    	String userid=General.GetName()[0];
		// Runs on the calling thread; SendAllTopic gives each file its own thread.
		Socket server=null;
		BufferedReader in=null;
		PrintWriter out = null;
		String flag="0";
		File ftmp=new File("/data/data/Buddy.ZF/tmpTOPIC/"+f.getName());
		// Moving the file into tmpTOPIC takes it out of TOPIC while it is being sent, so a listing
		// of TOPIC made meanwhile does not include it.
		f.renameTo(ftmp);
		//连接读取文件，传输
		String title="";
		String content="";
		try {
			FileReader fr = new FileReader(ftmp);
			BufferedReader br = new BufferedReader(fr);
			// The first line is the title and the remaining lines are joined with newlines; lines
			// "T", "x", "y" give title "T" and content "x\ny".
			title=br.readLine();
			String line=br.readLine();
			if (line!=null){content=line;}
			line=br.readLine();
			while (line!=null)
			{
				content=content+"\n"+line;
				line=br.readLine();
			}
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			    //服务器验证
				server=new Socket("www.forumhost.example",51700);
				server.setSoTimeout(30000);
				in = new BufferedReader(new InputStreamReader(server.getInputStream()));
				String DPaddr=in.readLine();
				int DPport=Integer.parseInt(in.readLine());
				if (in != null) {
   		   	    	try {
   		   	    		in.close();
   		   	    	} catch (IOException e1) {
   					e1.printStackTrace();
   		   	    }}
   		   	if (server!=null){
   		   		try {
					server.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}}	
				in=null;
				server=null;
				try {
					if (DPaddr==null)
					{
						ftmp.renameTo(f);
					}
					else
					{
			   			//连接
			   			server=new Socket(DPaddr,DPport);
			   			server.setSoTimeout(30000);
			   			in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
			   			out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
			   			String messagein="";
			   			messagein=in.readLine();
			   			if (messagein.equals("!@#%^DR422f"))
			   			{
			   				// Sends 7, the title, the content, the terminator and the user id,
			   				// then reads one status line into flag.
			   				out.println(Integer.toString(7));
			   				out.println(title);
			   				out.println(content);
			   				out.println("eo*f#$%c91");
			   				out.println(userid);
							flag=in.readLine();
			   			}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
   	    	    	    	try {
   	    	    	    		in.close();
   	    	    	    	} catch (IOException e1) {
	    					e1.printStackTrace();
   	    	    }}

   	    		        if (out!=null)
   	    		        {
   	    		           	out.close();
   	    		        }
   	    		        if (server!=null){
   	    		        	try {
   							server.close();
   		   				} catch (IOException e1) {
   		   					e1.printStackTrace();
   		   				}}	
   		   				// Each upload decrements the counter here once, and the decrement that
   		   				// reaches zero notifies handlersendtopic.
   		   				if (pendinguploads.decrementAndGet()<=0 && handlersendtopic!=null) {	//all uploads finished
   		   					Message msg=handlersendtopic.obtainMessage();
   		       	   			handlersendtopic.sendMessage(msg);	
   		   				}
					}//finally
				if (flag==null)
				{
					ftmp.renameTo(f);
				}
				// Only status "1" deletes the moved file. Null, any other text, or the initial "0"
				// when no exchange happened moves the file back into TOPIC for the next
				// SendAllTopic.
				if ("1".equals(flag))
				{
					//上传成功，删除
					ftmp.delete();
				}
				else
				{	//上传未成功，放回待上传目录
					ftmp.renameTo(f);
				}
		    }//try
		    catch (Exception e) {
				e.printStackTrace();
				// A failure outside the second connection also returns the file and counts this
				// upload as finished.
				ftmp.renameTo(f);
				if (pendinguploads.decrementAndGet()<=0 && handlersendtopic!=null) {	//all uploads finished
					Message msg=handlersendtopic.obtainMessage();
					handlersendtopic.sendMessage(msg);
				}
		    } 
		    finally
		    {
		        	if (in != null) {
		   	    	try {
		   	    		in.close();
		   	    	} catch (IOException e1) {
					e1.printStackTrace();
		   	    }}
		   	    	if (server!=null){
			   			try {
						server.close();
			   			} catch (IOException e1) {
						e1.printStackTrace();
			   			}}	
		    }//finally
   }//UploadTopic()
    
    public boolean onContextItemSelected(MenuItem item) {
		String menu=(String) item.getTitle();
		if (menu==null){menu="";}
		// The item is matched by text in its title rather than by its id.
		if (menu.contains("捞上来"))
		{
			if (inprison==true)
			{
				Toast.makeText(getInstance(), "你目前正在潜水中心潜水，不能执行本操作", Toast.LENGTH_LONG).show();
			}
			else
			{
				if (sameimei==true)
				{
					Toast.makeText(getInstance(), "你和某个正在潜水的用户使用过同一部手机，有马甲的嫌疑，因此不能执行本操作", Toast.LENGTH_LONG).show();
				}
				else
				{
					// Opens MysteryPills with func 3, a from tag and the selected user id. The
					// result returns to onActivityResult with request code 0.
					Intent intent=new Intent();
					intent.setClass(instance,MysteryPills.class);
					intent.putExtra("func", "3");
					intent.putExtra("from","bbsprison");
					intent.putExtra("extrapara", seluserid);
					startActivityForResult(intent,0);
				}
			}
			
		}//if (menu.contains("捞上来"))
		return super.onContextItemSelected(item);
	}//public boolean onContextItemSelected(MenuItem item)
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only resultCode 0 is handled, the value of Activity.RESULT_CANCELED. A result extra of
		// "changed" starts a fresh prisoner fetch, and a missing extra counts as "nochange".
		if (requestCode==0 && resultCode==0)
		{	//捞上来这个用户回来，检查是否有进展
			String result=data.getStringExtra("result");
			if (result==null){result="nochange";}
			if (result.equals("changed"))
			{//有进展
	           	ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取列表...", true);
		       	pdialog.setCancelable(true);
		       	pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
		   			public boolean onKey(DialogInterface dialog,
		   					int keyCode, KeyEvent event) {
		   				if (keyCode==KeyEvent.KEYCODE_BACK)
		   				{
		   					pdialog.dismiss();
		   				}
		   				return false;
		   			}});
		       	handlerprison = new Handler(Looper.getMainLooper()){
			       	 @Override
			         public void handleMessage(Message msg) {
			           	 if (pdialog!=null && pdialog.isShowing()){
			           		 pdialog.dismiss();
			           		 ShowPrison();
			           	 }
			       	 }
			     };
		       	GetPrisoner();
			}
		}
	}//public void onActivityResult(int requestCode, int resultCode, Intent data)
    
    public void MessageBox(String msg)
    {
    	// A modal alert with a single OK button; the reply dialog uses it when the text is empty.
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setMessage(msg)
	       .setCancelable(false)
	       .setNegativeButton("确定", new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface alertdialog, int id) {
	                alertdialog.dismiss();
	           }}); 
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
	public void SetResourcefromUrl(final String srcname,final int srcid,Dialog d,boolean needtoast)
	{
 		// Builds the image URL from srcname and fills the ImageView with id srcid, found in d when
 		// a dialog is given and in the activity's layout otherwise.
 		Ex_ImageLoader imgloader=new Ex_ImageLoader(1);
 		if (d!=null)
 		{
 			final ImageView img=(ImageView) d.findViewById(srcid);
 	 		// Loading image
 	 		Drawable cachedImage = null;
 	 		// A non-null return from loadDrawable is applied at once. Otherwise the blank drawable
 	 		// is set, a toast is optionally shown, and the callback sets the image when the loader
 	 		// calls it. A null or empty name skips loading.
 	 		if (srcname!=null && !srcname.equals(""))
 	 		{
	 	        cachedImage = imgloader.loadDrawable("http://drawable.forumhost.example//"+srcname+".png",
	 	        		new Ex_ImageLoader.ImageCallback() {
		            public void imageLoaded(Drawable imageDrawable,
		            		String imageUrl) {
		            	try {
		            		img.setImageDrawable(imageDrawable);
		            	} catch(Exception e) {
		            		e.printStackTrace();
		            	}
		            }
	 	        });
 	 		}//if (srcname!=null && !srcname.equals(""))
 	        if (cachedImage != null)	//cached
 	        {
 	        	try {
 	        		img.setImageDrawable(cachedImage);
	            } catch(Exception e) {
	            	e.printStackTrace();
	            }
 	        }
 	        else
 	        {
 	        	try {
 					img.setImageResource(R.drawable.blank);
	            } catch(Exception e) {
 					e.printStackTrace();
	            }
 	        	if (needtoast==true)
 	        	{
	 				Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
 	        	}
 	        }//if (cachedImage != null) else
        }//if (d!=null)
 		else
 		{
 			final ImageView img=(ImageView) findViewById(srcid);
 	 		// Loading image
 	 		Drawable cachedImage = null;
 	 		if (srcname!=null && !srcname.equals(""))
 	 		{
	 	        cachedImage = imgloader.loadDrawable("http://drawable.forumhost.example//"+srcname+".png",
	 	        		new Ex_ImageLoader.ImageCallback() {
		            public void imageLoaded(Drawable imageDrawable,
		            		String imageUrl) {
		            	try {
		            		img.setImageDrawable(imageDrawable);
		            	} catch(Exception e) {
		            		e.printStackTrace();
		            	}
		            }
	 	        });
 	 		}//if (srcname!=null && !srcname.equals(""))
 	        if (cachedImage != null)	//cached
 	        {
 	        	try {
 	        		img.setImageDrawable(cachedImage);
	            } catch(Exception e) {
	            	e.printStackTrace();
	            }
 	        }
 	        else
 	        {
 	        	try {
 					img.setImageResource(R.drawable.blank);
	            } catch(Exception e) {
 					e.printStackTrace();
	            }
 	        	if (needtoast==true)
 	        	{
	 				Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
 	        	}
 	        }//if (cachedImage != null) else
 		}//if (d!=null) else
	}//public void SetResourcefromUrl()
    
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK) 
        {
        	// Back from the topic or prison view returns to the list. Back from the list closes
        	// the activity and resets v1.ini to 3, so the next launch opens that list.
        	if (curview!=0)
        	{
        		ShowBBSList();
        	}
        	else
        	{
		        finish();//关闭当前activity
				Bundle b=new Bundle();
				b.putString("0", Integer.toString(3));
	        	PutSummry(b); 		
        	}
			// Returning true consumes the key, so the default back handling does not also run.
			return true;
        }
        return super.onKeyDown(keyCode, event);
    }//public boolean onKeyDown()
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu); 
		menu.add(0, 0, 0, "刷新");
		return true;
	}//public boolean onCreateOptionsMenu(Menu menu) 
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		String menu=(String) item.getTitle();
		if (menu==null){menu="";}
		if (menu.equals("刷新"))
		{
    		// Saving curpage into pageto and then zeroing curpage makes RefreshList see the two
    		// differ, so it reloads the same page.
    		pageto=curpage;
    		curpage=0;
        	RefreshList();
		}
		return true;
	}//public boolean onOptionsItemSelected(MenuItem item)
	
	//===========================类声明================================
	
    public class GetOnePage extends Thread{
       /**
        * Fetches page pageto of list bbsflag into para, totalpage and inprison, then posts to
        * handler. RefreshList, the post-upload refresh and DeleteTopic all start it, each after
        * setting handler.
        */
       public void run()
	   {
	   		   //连接
	   		   Socket server=null;
	   		   BufferedReader in=null;
	   		   PrintWriter out = null;
	   		   try {
		   			//服务器验证
					server=new Socket("www.forumhost.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					String DPaddr=in.readLine();
					int DPport=Integer.parseInt(in.readLine());
					if (in != null) {
			   		   	try {
			   		   		in.close();
			   		   	} catch (IOException e1) {
			   				e1.printStackTrace();
			   		   	}}
			   		if (server!=null){
			   		   	try {
							server.close();
			   		   	} catch (IOException e1) {
			   		   		e1.printStackTrace();
			   		   	}}	
			   		in=null;
					server=null;
					if (DPaddr==null)
					{
						if (handler!=null)
						{	//downloadpage completed.
							Message msg=handler.obtainMessage();
							handler.sendMessage(msg);
						}
					}
					else
					{
			   		   	try {
			    		   	//连接
			    		   	server=new Socket(DPaddr,DPport);
			    		   	server.setSoTimeout(30000);
			    		   	in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
			    		   	out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
			    		   	String messagein="";
			    		   	if (in.readLine().equals("!@#%^DR422f"))
			    		   	{
			    		   		// Sends 8, the user id, bbsflag and pageto. The first reply line
			    		   		// is the page count, and 0 is stored as 1 so the pager reads
			    		   		// "1/1".
			    		   		out.println(Integer.toString(8));
			    		   		out.println(userid);
			    		   		out.println(bbsflag);
			    		   		out.println(pageto);
			    		   		totalpage=Integer.parseInt(in.readLine());
			    		   		if (totalpage==0){totalpage=1;}
			    		   		int i=0;
			    		   		do
			    		   		{
	    		   					// A slot's flag stays 0 until all six lines of its record are
	    		   					// read, so a record cut short by an exception ends the list at
	    		   					// that slot.
	    		   					para[i].putInt("flag", 0);	//false until fully read
	    		   					messagein=in.readLine();	//ia&8g)@1Ki表示结束
			    		   			// The end marker stops the loop: three records followed by the
			    		   			// marker leave para[0..2] flagged 1 and para[3] flagged 0.
			    		   			if (messagein.equals("ia&8g)@1Ki")){break;}
	    		   					para[i].putString("id", messagein);
			    		   		    para[i].putString("title", in.readLine());
			    		   		    para[i].putString("clicknbr", in.readLine());
			    		   		    para[i].putString("replynbr", in.readLine());
			    		   		    para[i].putString("lastupdate", in.readLine());
			    		   		    para[i].putInt("passed", Integer.parseInt(in.readLine()));
	    		   					para[i].putInt("flag", 1);	//true
			    		   			i++;
			    		   		}while (i<20);	//总页数|id|标题|点击数|回复数|最后更新时间|审核
			    		   		// After a full page of 20 the loop exits without reading the
			    		   		// marker, so the marker may still be the next line.
			    		   		if (i<20)
			    		   		{
				    		   		para[i].putInt("flag", 0);	//false
			    		   		}
			    		   		para[0].putInt("totalpage",totalpage);
			    		   		// The last value is the in-prison flag: "0" means false, and
			    		   		// anything else, including a missing line, means true. If the end
			    		   		// marker arrives here, as after a full page, the line after it is
			    		   		// read instead.
			    		   		messagein=in.readLine();	//0不在 1在
			   					if (messagein==null){messagein="1";}
			   					if (messagein.equals("ia&8g)@1Ki"))
			   					{
			   						messagein=in.readLine();	//1 or 0
			   					}
			    		   		if (messagein.equals("0")){inprison=false;}
			    		   		else{inprison=true;}
			    		   	}
			   	   		} catch (Exception e) {
			   				e.printStackTrace();
			   			} finally {
			   				if (in != null) {
			   		   	    	try {
			   		   	    		in.close();
			   		   	    	} catch (IOException e1) {
		    					e1.printStackTrace();
			   		   	    }}

			   	    		if (out!=null)
			   	    		{
			   	    		   	out.close();
			   	    		}
			   	    		if (server!=null){
			   	    		   	try {
			   						server.close();
			   		   			} catch (IOException e1) {
			   		   				e1.printStackTrace();
			   		   			}}	
			   		   		if (handler!=null)
				            {	//downloadpage completed.	
				   	            Message msg=handler.obtainMessage();
				   	       	    handler.sendMessage(msg);	
				            }
			   			}//finally		
				   	}//DPaddr!=null	
			   } catch (Exception e) {
			   		e.printStackTrace();
			   		if (handler!=null)
			   		{
			   			Message msg=handler.obtainMessage();
			   			handler.sendMessage(msg);
			   		}
			   } finally {
		   			if (in != null) {
			   	    	try {
			   	    		in.close();
			   	    	} catch (IOException e1) {
		   					e1.printStackTrace();
			   	    }}
			   	    if (server!=null){
			   	    	try {
							server.close();
			   			} catch (IOException e1) {
				   	    	e1.printStackTrace();
			   		   	}}		
			   }
         }//run
    }//GetOnePage
    
	/**
	 * Fetches the topic whose id is in the id field and fills title, content, creater, publishtime
	 * and reply. It then posts to handlertopic, which ShowTopic installed.
	 */
	public class DownloadTopic extends Thread{
       public void run()
	   {
	   		   //连接
	   		   Socket server=null;
	   		   BufferedReader in=null;
	   		   PrintWriter out = null;
	   		   try {
		   			//服务器验证
					server=new Socket("www.forumhost.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					String DPaddr=in.readLine();
					int DPport=Integer.parseInt(in.readLine());
					if (in != null) {
			   		   	try {
			   		   		in.close();
			   		   	} catch (IOException e1) {
			   				e1.printStackTrace();
			   		   	}}
			   		if (server!=null){
			   		   	try {
							server.close();
			   		   	} catch (IOException e1) {
			   		   		e1.printStackTrace();
			   		   	}}	
			   		in=null;
					server=null;
					if (DPaddr==null)
					{
						if (handlertopic!=null)
						{	//topic downloaded.
							Message msg=handlertopic.obtainMessage();
							handlertopic.sendMessage(msg);
						}
					}
					else
					{
			   		   	try {
		    		   		//连接
		    		   		server=new Socket(DPaddr,DPport);
		    		   		server.setSoTimeout(30000);
		    		   		in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
		    		   		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
		    		   		String messagein="";
		    		   		if (in.readLine().equals("!@#%^DR422f"))
		    		   		{
		    		   			// Sends 9 and the id. The reply is a title line, content lines up
		    		   			// to the terminator, the creator, the publish time, and then reply
		    		   			// lines up to the terminator.
		    		   			out.println(Integer.toString(9));
		    		   			out.println(id);
		    		   			// content and reply are cleared first, so a read that fails
		    		   			// partway does not leave the previous topic's body or replies on
		    		   			// screen.
		    		   			content="";reply="";
		    		   			title=in.readLine();
		    					messagein=in.readLine();
		    					if (messagein==null || messagein.equals("eo*f#$%c91")){}
		    					else
		    					{
		    						content=messagein;	//content
		    					}
		    					messagein=in.readLine();
		    					while(messagein!=null && !messagein.equals("eo*f#$%c91"))
		    					{
		    						content=content+"\n"+messagein;
		    						messagein=in.readLine();
		    					}
		    					creater=in.readLine();
		    					publishtime=in.readLine();
		    					messagein=in.readLine();
		    					if (messagein==null || messagein.equals("eo*f#$%c91")){}
		    					else
		    					{
		    						reply=messagein;	//reply
		    					}
		    					messagein=in.readLine();
		    					while(messagein!=null && !messagein.equals("eo*f#$%c91"))
		    					{
		    						reply=reply+"\n"+messagein;
		    						messagein=in.readLine();
		    					}
		    					// The header line is added even when there are no replies; an
		    					// empty reply becomes just "用户回复：" followed by a newline.
		    					reply="用户回复："+"\n"+reply;
		    		   		}
		   	   		   	} catch (Exception e) {
		   					e.printStackTrace();
		   				} finally {
		   					if (in != null) {
		   		   	    	    try {
		   		   	    	    	in.close();
		   		   	    	    } catch (IOException e1) {
	    					e1.printStackTrace();
		   		   	    }}

		   	    		    if (out!=null)
		   	    		    {
		   	    		       	out.close();
		   	    		    }
		   	    		    if (server!=null){
		   	    		       	try {
		   							server.close();
		   		   				} catch (IOException e1) {
		   		   					e1.printStackTrace();
		   		   				}}	
		   		   			if (handlertopic!=null)
			                {	//topic downloaded.	
			   	                Message msg=handlertopic.obtainMessage();
			   	       	        handlertopic.sendMessage(msg);	
			                }
		   				}//finally		
			   		}//DPaddr!=null	
		       } catch (Exception e) {
		   			e.printStackTrace();
		   			if (handlertopic!=null)
		   			{
		   				Message msg=handlertopic.obtainMessage();
		   				handlertopic.sendMessage(msg);
		   			}
		   	   } finally {
	   			   if (in != null) {
		   	    	try {
		   	    		in.close();
		   	    	} catch (IOException e1) {
	   					e1.printStackTrace();
		   	    }}
		   	    	if (server!=null){
		   	    		try {
							server.close();
		   				} catch (IOException e1) {
			   	    		e1.printStackTrace();
		   		   		}}	
			   }
        }//run
    }//DownloadTopic
       
}//public class ShowBBS
