/*
 * Runs a friends screen with a friend list, two status lists, a note inbox with filtered views,
 * the user's own profile form, and dialogs for writing notes, greeting, searching users and
 * viewing a profile. Each server call runs on a new thread. It gets a host and port from a
 * directory server, connects there with GBK streams, checks a fixed first line, and then sends a
 * request code, the user id, the password and arguments, one per line. The thread parses the reply
 * into shared Bundle arrays or fields and posts an empty Message to a Handler field on the main
 * looper, which merges the data into the current view. Each Show* method must create its list and
 * handler before its Get* thread finishes.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.HashMap;
import android.widget.RelativeLayout;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.List;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;
import android.view.MenuItem;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.view.Menu;
import android.view.inputmethod.InputMethodManager;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.TableLayout;
import android.widget.TableRow;
import java.io.FileNotFoundException;
import java.io.FileReader;
import android.text.TextWatcher;
import android.view.ViewGroup;

/**
 * Every view of the feature is shown in this one window by calling setContentView again, so the
 * fields below hold the state of whichever view is current and survive each switch between views.
 */
public class Friends extends Activity
{
	/**
	 * Number of usable records in doinglist. GetDoingList sets it and ShowDoingList loops over it,
	 * so it must never exceed doinglist's length.
	 */
	int recordnbr;
	/**
	 * User id picked by the last long press in any list or dialog. All context menu actions, and
	 * dialogs 1, 2 and 42, act on it. An empty value or the loading placeholder text means no
	 * usable user was picked.
	 */
	String seluserid;
	/**
	 * Index of the checked box in the greeting dialog, or -1 when none is checked.
	 * LoadCheckBoxtoDialog resets it each time the dialog is prepared.
	 */
	int selcheckbox;
	// 脸型、发型、星座、血型、性格的选项
	static final String[][] CHOICES = { { "圆脸", "方脸", "瓜子脸", "鹅蛋脸", "长脸" }, { "短发", "长发", "平头", "卷发", "光头" },
			{ "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座", "水瓶座", "双鱼座" },
			{ "A", "B", "AB", "O" }, { "开朗", "内向", "温柔", "幽默", "稳重" } };
	/**
	 * Draft of the note composer. The dismiss listener of dialog 2 saves it and the next
	 * preparation of dialog 2 restores it through the smiley parser. A successful send empties it.
	 */
	String dialogtextbak;
	String message;
	/**
	 * Latest text of the note editor, kept up to date by the TextWatcher in dialog 2. The smiley
	 * buttons read it to redraw the text and to find a smiley code to the left of the cursor.
	 */
	private String curtext;
	/**
	 * Page indicator flipper of the smiley panel. It is always moved together with smileyflipper
	 * so the indicator shows the same page as the smileys.
	 */
	private ViewFlipper spageflipper;
    private ViewFlipper smileyflipper;
    /**
     * Whether the smiley panel in dialog 2 is open. It decides whether the show-smiley button
     * grows or shrinks the composer layout.
     */
    private boolean smileyshowing;
    
    /**
     * Composer dialog (id 2) as last prepared. The htolist and hcheckuser handlers do nothing
     * unless it is still showing, so results that arrive after it closed are dropped.
     */
    Dialog msgdialog;
    /**
     * Recipient picker dialog (id 6), kept so the htolist handler can tell whether it has to open
     * the picker or only append a page.
     */
    Dialog todialog;
    
    /**
     * This activity, used as the Context inside anonymous classes. onDestroy sets it to null.
     */
    private Friends instance;
    
    /**
     * Login id and password from General.GetName. Every request sends them right after its request
     * code.
     */
    String userid;
    String password;
    
    /**
     * View code for each level, where slot 0 is the main view and slot 1 a filtered note view. The
     * callers in this class use these codes: 1 friend list, 2 everyone's status, 3 friends'
     * status, 4 full note list, 5 notes about one user, 6 unread notes, 7 own profile.
     */
    int[] viewhis;

    /**
     * Position of the long-pressed row. A delete, or a reply to a friend request, uses it to
     * remove that row from the list locally.
     */
    int selitem;
    /**
     * Set by a long press on a note row with a non-empty body. It tells the note context menu to
     * offer the options for that row, and it is cleared after each menu is built so a later long
     * press on empty space gives the general menu.
     */
    boolean itemselected;
    /**
     * For a type 5 note, holds the mpserial value that the menu item for copying the card number
     * puts on the clipboard.
     */
    String seldiaryid;

    /**
     * Receives the end of GetDoingList. Each button that starts a fetch replaces it, so only the
     * progress dialog of the latest click gets closed.
     */
    private Handler handlerget;
    /**
     * Receives the end of GetUserInfo. It closes its progress dialog and opens profile dialog 42.
     */
    private Handler handleruserinfo;
    /**
     * Receives the end of CheckUserExist and writes userexistresult into the composer dialog.
     */
    private Handler hcheckuser;
    /**
     * Receives the end of SearchTUser and moves the found rows into the result list of the search
     * dialog.
     */
    private Handler hsearchuser;
    /**
     * Receives the end of GetMsgList. ShowMsgList creates it for each note view.
     */
    private Handler hmsg;
    /**
     * Receives the end of GetFriendList. ShowFriendList creates it.
     */
    private Handler hfriend;
    /**
     * Receives the end of GetToList. Each recipient menu item in dialog 2 creates its own.
     */
    private Handler htolist;
    /**
     * Empty when the last checked recipient exists, and the not-found text otherwise. The send
     * button refuses to send while it holds the not-found text, and preparing dialog 2 resets it
     * to empty.
     */
    String userexistresult;
    /**
     * Type of the recipient list shown in dialog 6: "0", "1" or "2" from the three menu items.
     * Scrolling to the bottom loads no further page for "2".
     */
    String tolisttype;
    /**
     * User id of the last row of the recipient list, sent to GetToList as the paging cursor.
     */
    String lasttoid;
    /**
     * Name of the export file under Constant.MSGEXPORT_PATH, or "error" after a failed export. The
     * hexportmsg handler reads it.
     */
    String msgexportfile;
    /**
     * User that view 5 filters notes by. Paging in that view sends it again.
     */
    String getmsguserid;
    /**
     * Body of the long-pressed note, which the copy-note menu item puts on the clipboard.
     */
    String selmsgcontent;
    /**
     * msgtype of the long-pressed note. It chooses which context menu is built.
     */
    String selmsgtype;
    /**
     * msgid of the long-pressed note, which DeleteMsg uses. It is empty for rows added locally
     * after a send, and the delete-this-note item is hidden then.
     */
    String selmsg;
    /**
     * msgid of the last row in li_msg, sent as the paging cursor for the next page of notes.
     */
    String lastmsgid;
    /**
     * User id of the last friend row, sent as the paging cursor for the next page of friends.
     */
    String lastfriendid;
    /**
     * Receives the end of ExportMsg. It is assigned before ExportMsg starts.
     */
    private Handler hexportmsg;
    /**
     * Receives the end of GetOwnInfo and fills the profile form from userinfo.
     */
    private Handler handlermyinfo;
    
    /**
     * True when the server reported unread notes, in step with General's new-message flag. It is
     * cleared once a note list has been shown.
     */
    boolean havenew;
    /**
     * "1" when the user's own status is public and "0" when it is hidden. It comes from the first
     * reply line of GetDoingList and is flipped by dialog 3.
     */
    String iamvisible;
    /**
     * While true, the send button of the composer refuses to send. onCreate starts it as false.
     */
    boolean inprison;
    
    /**
     * Returns this activity for use in anonymous listeners. It returns null after onDestroy.
     */
    public Friends getInstance()
    {
    	return this.instance;
    }

    /**
     * Rows of the status list. ShowDoingList rebuilds it from doinglist on every call.
     */
    ArrayList<HashMap<String, Object>> listItem;
    /**
     * Rows of the recipient picker. It is recreated each time dialog 6 is prepared, so each
     * opening starts empty.
     */
    ArrayList<HashMap<String, Object>> li_to;
    /**
     * Rows of the friend list. A refresh keeps it, so further pages are appended to it.
     */
    ArrayList<HashMap<String, Object>> li_friend;
    /**
     * Rows of the current note view.
     */
    ArrayList<HashMap<String, Object>> li_msg;
    /**
     * Main note list saved on entering a filtered view, so the back key can restore it without
     * fetching again.
     */
    ArrayList<HashMap<String, Object>> li_msg_bak;
    /**
     * Per level, the first visible position plus one, recorded when scrolling stops. It is passed
     * to setSelection when a list is rebuilt.
     */
    int[] scrollhis;
    
    /**
     * Profile values as strings. GetOwnInfo and GetUserInfo both write into this one bundle, with
     * partly different keys, and ShowMyInfo, SendUserInfo and dialog 42 read it.
     */
    Bundle userinfo;
    /**
     * Status records of the last GetDoingList, each with the keys userid, time and doing.
     */
    Bundle [] doinglist;
    /**
     * Twenty reusable bundles that GetMsgList fills. A record counts only while its flag is 1, and
     * AddMsgList stops at the first flag 0.
     */
    Bundle [] msglist;
    /**
     * Twenty reusable bundles shared by GetFriendList and GetToList, with the same flag rule as
     * msglist. friendlist[0] also carries the total count under "nbr".
     */
    Bundle [] friendlist;
    /**
     * ListView of dialog 6, kept so AddToList and the placeholder methods can reach its adapter
     * from outside the dialog code.
     */
    ListView list_to_bak;
    /**
     * 0 for the main views and 1 for a filtered note view. It indexes viewhis and scrollhis, both
     * of which have only two slots.
     */
    int level;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    	instance = null;
        // Each network thread checks its handler for null before posting, so clearing these makes
        // a thread that finishes after the activity is gone skip its post.
        handleruserinfo = null;
        handlerget = null;
        hfriend = null;
        hmsg = null;
        doinglist = null;
        userinfo = null;
        listItem = null;
        message = null;
        seluserid = null;
        password = null;
        userid = null;
        iamvisible = null;
        havenew = false;
        setContentView(R.layout.blank);
    	System.gc();
    }
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Set first, because later steps and every listener use instance as their Context.
        instance = this;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordnbr = 0;
        iamvisible = "1";
        // Strings start as empty instead of null because the listeners call equals on them without
        // a null check.
        seluserid = "";
        selcheckbox = -1;
        dialogtextbak = "";
        message = "";
        inprison = false;
        tolisttype = "";
        lasttoid = "";
        userexistresult = "";
        msgexportfile = "";
        getmsguserid = "";
        selmsgcontent = "";
        selmsgtype = "";
        selmsg = "";
        lastmsgid = "";
        lastfriendid = "";
        // Index 0 of the returned array is the user id and index 1 is the password.
        String[] name = General.GetName();
        userid = name[0];
        password = name[1];
        viewhis = new int[2];
        scrollhis = new int[2]; 
        // Twenty bundles are needed because paging asks for 20 records and the parsers write
        // record i into slot i. Any nbr passed to GetFriendList, GetMsgList or GetToList must stay
        // at or below 20.
        friendlist = new Bundle[20];
        for (int i=0; i<20; i++)
        	friendlist[i] = new Bundle();
        msglist = new Bundle[20];
        for (int i=0; i<20; i++)
        	msglist[i] = new Bundle();
        // Opens the main menu dialog over the friend list on start.
        showDialog(4);
    	// ShowFriendList must run before GetFriendList so that li_friend, the adapter and hfriend
    	// exist when the thread reports.
    	ShowFriendList(false);
    	GetFriendList(1,20,"d*&f%0a+!uhhl^.t","d*&f%0a+!uhhl^.t");
    	this.CheckSDCard();
    }   
    
    /**
     * Shows a single-button warning when external storage is not mounted, and does nothing
     * otherwise.
     */
    public void CheckSDCard()
    {
    	if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	{
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	    	builder.setMessage("        请注意！你的手机中没有SD卡，使用该功能时部分界面显示会有异常，并且会产生额外的流量，建议你插上SD卡后再使用该功能！")
	    	 	.setCancelable(false)
	    	 	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	    	 		public void onClick(DialogInterface alertdialog, int id) {
					    alertdialog.dismiss();
			        }
			    });
	    	AlertDialog alert = builder.create();
	        alert.show();
    	}
    }
    
    /**
     * With refresh false, starts a fresh list and shows a progress dialog. With refresh true,
     * keeps li_friend, closes the dialog at once and restores the scroll position.
     */
    public void ShowFriendList(boolean refresh)
    {
    	setContentView(R.layout.friends_firendlist);
    	SetResourcefromUrl("vdiaryhead_friend",R.id.listhead,null,true);
    	level = 0;
    	// View code 1 tells the hfriend handler to remove the loading placeholder, and tells the
    	// delete action to remove from li_friend.
    	viewhis[level] = 1;
    	final ListView list_friend = (ListView) findViewById(R.id.firendlist);
    	ImageView listhead1 = (ImageView) findViewById(R.id.listhead1);
    	listhead1.setBackgroundResource(R.drawable.vdiaryhead_friend_wdhy);
		if (!refresh)
			li_friend = new ArrayList<HashMap<String, Object>>();
    	// The keys and view ids are matched by position, so "userid" goes into R.id.userid and so
    	// on. Both arrays must keep the same order.
    	SpecialAdapter listItemAdapter_friend = new SpecialAdapter(this,li_friend,  
                R.layout.vdiary_listitem_firend,new String[] {"userid", "diarynbr", "info","fans", "addtime","confirm"},  
                new int[] {R.id.userid, R.id.diarynbr, R.id.info,R.id.fans, R.id.addtime,R.id.confirm}); 
    	list_friend.setAdapter(listItemAdapter_friend);
    	int listcount = li_friend.size();
    	// Takes the paging cursor from the last row kept by a refresh. A fresh list leaves
    	// lastfriendid unchanged until AddFriendList sets it.
    	if (listcount>0)
    	{	
    		HashMap<String, Object> mapnote = li_friend.get(listcount-1);
    		lastfriendid = (String) mapnote.get("userid");
    		if (lastfriendid==null)
    			lastfriendid = "";
    	}
    	list_friend.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {  
            public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
            	// Offers the menu only for a real friend row, not for nothing picked or the
            	// loading placeholder row.
            	if (seluserid==null)
            		return;
            	if (!seluserid.equals("")&&!seluserid.equals("小V正在为你下载中。。。"))
            	{	
					// onContextItemSelected matches these items by title text, not by id, so each
					// title has to keep the words it looks for.
					menu.add(0, 2,0, seluserid+"的概况");  
					menu.add(0, 3,0, "复制用户名");
					menu.add(0, 4,0, "向"+seluserid+"打招呼");
					menu.add(0, 5,0, "给"+seluserid+"写小纸条");
					menu.add(0, 6,0, "删除该用户");
            	}
            }
        });
        // Records the row, then opens the menu itself. Returning true consumes the long press.
        list_friend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        		HashMap<String,Object> mapnote = li_friend.get(position);
				seluserid = (String) mapnote.get("userid");
				selitem = position;
				if (seluserid!=null)
				{	
					list_friend.showContextMenu();
				}
		    	return true;
            }
        });
        
        list_friend.setOnScrollListener(new AbsListView.OnScrollListener() {
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		    }
        	public void onScrollStateChanged(AbsListView view, int scrollState) {   
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                	// Saves the position when scrolling stops, for setSelection after a refresh.
                	scrollhis[level] = list_friend.getFirstVisiblePosition()+1;
                }
                // When the last row is visible and scrolling has stopped, adds one loading row and
                // fetches the next page after lastfriendid. AddGettingNote_Friend never adds a
                // second loading row, so repeated scroll stops show only one.
                if (list_friend.getLastVisiblePosition()+1 == list_friend.getCount() && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
                	AddGettingNote_Friend();
					GetFriendList(1,20,lastfriendid,"d*&f%0a+!uhhl^.t");
                }  
        	}	
        });
        // Back dismisses this dialog. The handler treats a dismissed dialog with no loading row as
        // a cancelled load and drops the results.
        final ProgressDialog pdialog = ProgressDialog.show(instance, "","正在获取...", true);  
        pdialog.setCancelable(true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pdialog.dismiss();
				}
				return false;
			}
		});
		// A refresh never waits on the dialog, so its results are appended only when a loading row
		// was there to remove.
		if(refresh)
			pdialog.dismiss();
		hfriend = new Handler(Looper.getMainLooper())
        {
        	public void handleMessage(Message msg)
        	{
        		// The handler appends the batch when the first load is still waiting, or when a
        		// page fetch ended (its loading row was just removed). In every other case the
        		// batch is dropped.
        		boolean dialogChanged = false;
        		boolean removed = false;
        		// The loading row is removed only while the friend list is the current view, since
        		// it lives in li_friend.
        		if (viewhis[level] == 1)
        			removed = RemoveGettingNote_Friend();
    			if (pdialog!=null&&(pdialog.isShowing()||removed))  
    			{	
    				if (pdialog.isShowing())
    				{	
    					pdialog.dismiss();
    				}	
    				dialogChanged = true;
    			}
    			if (dialogChanged)
    			{	
    				AddFriendList();
    				// The total count toast is shown only for the first load, not for later pages.
    				// It reads "nbr", which GetFriendList stores in friendlist[0].
    				if (!removed)
    					Toast.makeText(instance, "你共有"+friendlist[0].getString("nbr")+"位好友"
    							,Toast.LENGTH_SHORT).show();
    			}
        	}
        };
        // Restores the scroll position saved before the refresh.
        if(refresh)
        	list_friend.setSelection(scrollhis[level]);
    }
	
	
	//消息列表
	public void ShowMsgList(int newlevel, boolean recover, int viewflag){

		// newlevel picks the level slot, viewflag the view code (4, 5 or 6) and recover reuses
		// li_msg as it stands. recover is used when coming back from a filtered view and skips the
		// progress dialog.
		this.setContentView(R.layout.vdiary_msglist);
		SetResourcefromUrl("vdiaryhead_mine",R.id.listhead,null,true);

		level=newlevel;
		// The view code decides which message type the paging fetch asks for and whether the
		// handler removes the loading row.
		viewhis[level]=viewflag;

		final ListView list_msg=(ListView) findViewById(R.id.msglist);
		final RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
		
		if(!recover){
			// A non-recover call starts an empty list. GetMsgList then fills it through hmsg.
			li_msg=new ArrayList<HashMap<String,Object>>();
		}
		else{
			int curview=viewhis[level];
		}
		
		// li_msg is null only when recovering without a saved list. In that case no adapter,
		// listener or handler is set up.
		if(li_msg!=null){
			final SpecialAdapter lia_msg=new SpecialAdapter(
					this,
					li_msg,
					R.layout.vdiary_listitem_msg,
					new String[]{"from","to","msg","sendtime","succflag","read"},
					new int[]{R.id.from,R.id.to,R.id.msg,R.id.sendtime,R.id.succflag,R.id.read}
			);
			list_msg.setAdapter(lia_msg);
			lia_msg.notifyDataSetChanged();
			
			// When recovering, the paging cursor is taken from the last restored row.
			int count = li_msg.size();
	        if(count>0){
	        	HashMap<String,Object> maplastmsg = li_msg.get(count-1);
	        	lastmsgid=(String) maplastmsg.get("msgid");
	        	if(lastmsgid==null)	lastmsgid="";
	        }
	        
	        list_msg.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
	
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// Paging keeps the filter of the view: view 5 asks for type "1" with
					// getmsguserid, view 6 for "2", and any other view for "0".
					if(scrollState==SCROLL_STATE_IDLE) scrollhis[level]=list_msg.getFirstVisiblePosition()+1;
					if (list_msg.getLastVisiblePosition() + 1 == list_msg.getCount() && scrollState == SCROLL_STATE_IDLE) {
						AddGettingNote_Msg();
						if(viewhis[level]==5) GetMsgList(20, lastmsgid, "1", getmsguserid);
						else if(viewhis[level]==6) GetMsgList(20, lastmsgid, "2", "");
						else GetMsgList(20, lastmsgid, "0", "");
					}
				}
	        });
	
	        // Works out which user the long-pressed note concerns from its msgtype and stores it
	        // in seluserid for the context menu.
	        list_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					boolean isoperate0=false;
					HashMap<String,Object> map = li_msg.get(position);
					selmsg=(String)map.get("msgid");
					// A row without a msgid key selects nothing. Returning true consumes the long
					// press, so no menu follows.
					if(selmsg==null) {
						isoperate0=true;
					}
					else{				
						selitem=position;
						selmsgtype=(String)map.get("msgtype");
						if(selmsgtype==null) selmsgtype="0";

						// A normal note stores its sides as "From: x" and "To: y". Padding a short
						// value with spaces keeps the substring calls from throwing. For example,
						// "From: alice" has "From:" as its first five characters, and substring(6)
						// drops the space to give "alice".
						if(selmsgtype.equals("0")){	//普通小纸条
							seluserid=(String)map.get("from");
							if(seluserid==null) seluserid="      ";
							if(seluserid.length()<6) seluserid="      ";
							if(seluserid.substring(0, 5).equals("From:")) seluserid=seluserid.substring(6,seluserid.length());
							// When the sender is this user (ignoring case), the other party is the
							// recipient. For example, "To: bob" gives "bob" after skipping the
							// "To:" prefix and its space.
							if(seluserid.toUpperCase().equals(userid.toUpperCase())){
								seluserid=(String)map.get("to");
								if(seluserid==null) seluserid="    ";
								if(seluserid.length()<4) seluserid="    ";
								if(seluserid.substring(0, 3).equals("To:")) seluserid=seluserid.substring(4,seluserid.length());
							}
						}
						else if(selmsgtype.equals("1")){	//好友请求
							// For a friend request, the sender id that AddMsgList stored as
							// reqfrom.
							seluserid=(String)map.get("reqfrom");
							if(seluserid==null) seluserid="";
						
						}
						else if(selmsgtype.equals("2")){
							// For types 2 and 3, the side that AddMsgList found not to be this
							// user.
							seluserid=(String)map.get("theother");
							if(seluserid==null) seluserid="";
						}
						else if(selmsgtype.equals("3")){
							seluserid=(String)map.get("theother");
							if(seluserid==null) seluserid="";
						}
						else if(selmsgtype.equals("4")){	//系统通知
							// For a system notice, the related user that AddMsgList stored as
							// syssourceuser. It is empty when there is none.
							seluserid=(String)map.get("syssourceuser");
							if(seluserid==null) seluserid="";
						}
						else if(selmsgtype.equals("5")){	//用药卡卡提醒
							// A type 5 note has no user. Its mpserial value is kept for copying
							// instead.
							seldiaryid=(String)map.get("mpserial");
							if(seldiaryid==null) seldiaryid="";
							seluserid="";
						}
						else {
							seluserid="";
						}

						// The row options are offered only when the note has a body. Otherwise the
						// general menu is shown.
						itemselected=true;
						String msg=(String)map.get("msg");
						if(msg==null) msg="";
						if(msg.equals("")) itemselected=false;
						selmsgcontent=msg;
						
		
						isoperate0=false;
					}
					// Returns false for a real row, so the long press is not consumed.
					return(isoperate0);
				}
	        });
	        
	        // The menu is built on the surrounding layout from selmsgtype. Item ids repeat with
	        // different meanings across branches, which is why onContextItemSelected matches
	        // titles instead.
	        rl.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu menu, View arg1,ContextMenu.ContextMenuInfo arg2) {
					// A null seluserid gives an empty menu.
					if(seluserid==null){
						
					}
					else{
						if(itemselected){
							// The "* 所有好友 *" recipient gets no per-user actions, only list-wide
							// ones.
							if(selmsgtype.equals("0") && !seluserid.equals("* 所有好友 *")){			//普通小纸条
								menu.add(0, 1, 0, "给"+seluserid+"写小纸条");
								menu.add(0, 2, 0, "向"+seluserid+"打招呼");
								menu.add(0, 4, 0, seluserid+"的概况");
								menu.add(0, 5, 0, "复制用户名");
								// Filtering by user is offered only from the full list (view 4),
								// so a filtered view is never filtered again.
								if(viewhis[level]==4) menu.add(0, 6, 0, "只看和"+seluserid+"相关的小纸条");
								menu.add(0, 7, 0, "只看未读小纸条");
								// Rows added locally after a send have an empty msgid and cannot
								// be deleted one by one.
								if(!selmsg.equals("")) menu.add(0, 8, 0, "删除这张小纸条");
								menu.add(0, 9, 0, "删除和"+seluserid+"相关的小纸条");
								menu.add(0, 10, 0, "删除所有小纸条");
								menu.add(0, 11, 0, "导出所有小纸条");
								
								menu.add(0, 12, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("0") && seluserid.equals("* 所有好友 *")){			//普通小纸条
								menu.add(0, 6, 0, "只看未读小纸条");
								if(!selmsg.equals("")) menu.add(0, 7, 0, "删除这张小纸条");
								menu.add(0, 9, 0, "删除所有小纸条");
								menu.add(0, 10, 0, "导出所有小纸条");
								menu.add(0, 11, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("4")){
								if(!seluserid.equals("")){
									menu.add(0, 0, 0, "给"+seluserid+"写小纸条");
									menu.add(0, 1, 0, "复制用户名");
								}
								menu.add(0, 2, 0, "只看未读小纸条");
								menu.add(0, 3, 0, "删除这张小纸条");
								menu.add(0, 4, 0, "删除所有系统消息");
								menu.add(0, 5, 0, "删除所有小纸条");
								menu.add(0, 6, 0, "导出所有小纸条");
								menu.add(0, 7, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("5")){
								menu.add(0, 1, 0, "复制药丸卡卡号");
								menu.add(0, 2, 0, "只看未读小纸条");
								menu.add(0, 3, 0, "删除这张小纸条");
								menu.add(0, 4, 0, "删除所有系统消息");
								menu.add(0, 5, 0, "删除所有小纸条");
								menu.add(0, 6, 0, "导出所有小纸条");
								menu.add(0, 7, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("1")){
								menu.add(0, 0, 0, "同意加他/她为好友");
								menu.add(0, 1, 0, "忽略他/她的请求");
								menu.add(0, 2, 0, "拒绝他/她的请求");
								menu.add(0, 3, 0, seluserid+"的概况");
								menu.add(0, 4, 0, "复制用户名");
								menu.add(0, 5, 0, "只看未读小纸条");
								menu.add(0, 6, 0, "删除这张小纸条");
								menu.add(0, 7, 0, "删除所有系统消息");
								menu.add(0, 8, 0, "删除所有小纸条");
								menu.add(0, 9, 0, "导出所有小纸条");

								menu.add(0, 10, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("2")){
								menu.add(0, 1, 0, "给"+seluserid+"写小纸条");
								menu.add(0, 2, 0, "向"+seluserid+"打招呼");
								menu.add(0, 4, 0, seluserid+"的概况");
								menu.add(0, 5, 0, "复制用户名");
								if(viewhis[level]==4) menu.add(0, 6, 0, "只看和"+seluserid+"相关的小纸条");
								menu.add(0, 7, 0, "只看未读小纸条");
								if(!selmsg.equals("")) menu.add(0, 8, 0, "删除这张小纸条");
								menu.add(0, 9, 0, "删除所有系统消息");
								menu.add(0, 10, 0, "删除所有小纸条");
								menu.add(0, 11, 0, "导出所有小纸条");

								menu.add(0, 12, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("3")){
								menu.add(0, 1, 0, "给"+seluserid+"写小纸条");
								menu.add(0, 2, 0, "向"+seluserid+"打招呼");
								menu.add(0, 4, 0, seluserid+"的概况");
								menu.add(0, 5, 0, "复制用户名");
								if(viewhis[level]==4) menu.add(0, 6, 0, "只看和"+seluserid+"相关的小纸条");
								menu.add(0, 7, 0, "只看未读小纸条");
								if(!selmsg.equals("")) menu.add(0, 8, 0, "删除这张小纸条");
								menu.add(0, 9, 0, "删除所有系统消息");
								menu.add(0, 10, 0, "删除所有小纸条");
								menu.add(0, 11, 0, "导出所有小纸条");

								menu.add(0, 12, 0, "复制小纸条");

							}
						}
						else{
							// Long press with no row picked: the general options only.
							menu.add(0, 0, 0, "写小纸条");
							menu.add(0, 1, 0, "删除所有系统消息");
							menu.add(0, 2, 0, "删除所有小纸条");
							menu.add(0, 3, 0, "导出所有小纸条");
						}

						// Cleared so the next long press on empty space does not reuse this row's
						// options.
						itemselected=false;
					}
					
				}
	        });
	        
	        // Long pressing the layout opens the menu built above.
	        rl.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View arg0) {
					rl.showContextMenu();
					return true;
				}
	        });
	        
	        
	        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...",  true);
	        pdialog.setCancelable(true);
	        pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_BACK){
						pdialog.dismiss();
					}
					return(false);
				}
	        });
	        
	        // A recover needs no fetch, so its progress dialog is closed at once.
	        if(recover)	pdialog.dismiss();
	        
	
			hmsg=new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg){
					// Appends the batch when the first load is still waiting or a page's loading
					// row was removed, then clears the new-note flags, since the user has now seen
					// the list.
					boolean bkskip=false;
					boolean needtoshow=false;
					// Only the note views (4, 5, 6) have a loading row in li_msg.
					if(viewhis[level]==4 || viewhis[level]==5 || viewhis[level]==6 ) bkskip=RemoveGettingNote_Msg();
					if(pdialog!=null && (pdialog.isShowing() || bkskip) ) {
						if(pdialog.isShowing()) pdialog.dismiss();
						needtoshow=true;
					}
					if(needtoshow){
						AddMsgList();
						havenew=false;
						General.RemoveNewMsgFlag();
					}
				}
		    };
	        
			
			//恢复滚动状态
			if(recover) list_msg.setSelection(scrollhis[level]);
			

		}
		
		
	}

	/**
	 * Rebuilds the status view from doinglist and recordnbr. The header picture follows viewhis: 2
	 * is everyone's status and 3 is friends' status.
	 */
	public void ShowDoingList() {
		setContentView(R.layout.friends_doing);
		SetResourcefromUrl("vdiaryhead_friend", R.id.listhead, null, true);

		ImageView head1 = (ImageView) this.findViewById(R.id.listhead1);
		if (viewhis[level] == 2) {
			head1.setBackgroundResource(R.drawable.head_doing_dj);
		}
		if (viewhis[level] == 3) {
			head1.setBackgroundResource(R.drawable.head_doing_hy);
		}

		ImageView invisible = (ImageView) this.findViewById(R.id.invisible);
		// The hidden-status icon shows only while iamvisible is "0".
		if (iamvisible.equals("0"))
			invisible.setBackgroundResource(R.drawable.doing_invisible);
		else
			invisible.setBackgroundResource(R.drawable.blank);

		final ListView list = (ListView) findViewById(R.id.doinglist);
		listItem = new ArrayList<HashMap<String, Object>>();
		SpecialAdapter listItemAdapter = new SpecialAdapter(this, listItem,
				R.layout.friends_listitem_doinglist, new String[] { "userid",
						"time", "describ" }, new int[] { R.id.userid, R.id.time,
						R.id.describ });
		// GetDoingList keeps recordnbr no greater than doinglist's length. It sets recordnbr to
		// the array length after a parse, and to 0 when a failure left the array null.
		for (int c = 0; c < recordnbr; c++) {
			HashMap<String, Object> map = new HashMap<String, Object>();

			String line = doinglist[c].getString("userid");
			if (line == null)
				line = "";
			map.put("userid", line);

			line = doinglist[c].getString("time");
			if (line == null)
				line = "";
			map.put("time", line);

			line = doinglist[c].getString("doing");
			if (line == null)
				line = "";
			map.put("describ", line);

			// The same type value that friend rows carry.
			map.put("type", "3");
			listItem.add(map);
		}
		list.setAdapter(listItemAdapter);

		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu m,
					View v, ContextMenu.ContextMenuInfo mi) {

				m.add(0, 1, 0, seluserid+"的概况");
				m.add(0, 2, 0, "向"+seluserid+"打招呼");
				m.add(0, 3, 0, "给"+seluserid+"写小纸条");
				// Adding a friend is offered only in the everyone view (2), and deleting only in
				// the friends view (3). The visibility item's label follows iamvisible.
				if (viewhis[level] == 2)
					m.add(0, 4, 0, "加"+seluserid+"为好友");
				if (iamvisible.equals("1"))
					m.add(0, 5, 0, "隐藏我的动态");
				else
					m.add(0, 5, 0, "公开我的动态");
				if (viewhis[level] == 3)
					m.add(0, 6, 0, "删除该用户");
			}
		});
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				HashMap<String, Object> map = listItem.get(arg2);
				seluserid = (String) map.get("userid");
				selitem = arg2;
				// Records the row, then opens the menu itself.
				list.showContextMenu();
				return true;
			}
		});

		// Refreshes the current status view by fetching "a" for view 2 or "f" for view 3. The new
		// handler replaces handlerget, so only this click's dialog is closed.
		final Button brefresh = (Button) this.findViewById(R.id.refresh);
		brefresh.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(getInstance(),
						"", "正在刷新...", true);// 开始刷新
				pdialog.setCancelable(true);
				handlerget = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							// ShowDoingList is run again to rebuild the list from the new
							// doinglist.
							ShowDoingList();
						}
					}
				};
				if (viewhis[level] == 2)
					GetDoingList("a");
				else if (viewhis[level] == 3)
					GetDoingList("f");
			}
		});

		// Switches to the everyone view: fetches "a", and only on success sets view code 2 before
		// rebuilding.
		final Button ball = (Button) this.findViewById(R.id.all);
		ball.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(getInstance(),
						"", "正在获取动态...", true);
				pdialog.setCancelable(true);
				handlerget = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							level = 0;
							viewhis[level] = 2;
							ShowDoingList();
						}
					}
				};
				GetDoingList("a");
			}
		});
		// Switches to the friends view: fetches "f", and sets view code 3 before rebuilding.
		final Button bfriend = (Button) this.findViewById(R.id.friend);
		bfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(getInstance(),
						"", "正在获取动态...", true);
				pdialog.setCancelable(true);
				handlerget = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							level = 0;
							viewhis[level] = 3;
							ShowDoingList();
						}
					}
				};
				GetDoingList("f");
			}
		});
		// The button of the current view is disabled, so only the other view can be chosen.
		if (viewhis[level] == 3) {
			ball.setEnabled(true);
			bfriend.setEnabled(false);
		} else {
			ball.setEnabled(false);
			bfriend.setEnabled(true);
		}
	}

	/**
	 * Shows the profile form. The handlermyinfo handler fills the form after GetOwnInfo, and
	 * submit writes the form back into userinfo and calls SendUserInfo.
	 */
	public void ShowMyInfo() {
		setContentView(R.layout.vdiary_myinfo);
		SetResourcefromUrl("vdiaryhead_mine", R.id.listhead, null, true);
		SetResourcefromUrl("diary_infobg", R.id.infobg, null, false);

		final Button jball = (Button) findViewById(R.id.jball);
		final Button jbfriend = (Button) findViewById(R.id.jbfriend);
		final EditText ebirth = (EditText) findViewById(R.id.ebirth);
		final Button xbboy = (Button) findViewById(R.id.xbboy);
		final Button xbgirl = (Button) findViewById(R.id.xbgirl);
		final EditText ecountry = (EditText) findViewById(R.id.eguo);
		final EditText eprovince = (EditText) findViewById(R.id.eshen);
		final EditText ecity = (EditText) findViewById(R.id.eshi);
		final EditText ephonemodel = (EditText) findViewById(R.id.eshouj);
		final Button xxall = (Button) findViewById(R.id.xxall);
		final Button xxfriend = (Button) findViewById(R.id.xxfriend);
		final EditText eheight = (EditText) findViewById(R.id.esheng);
		final EditText eweight = (EditText) findViewById(R.id.etiz);
		final EditText eface = (EditText) findViewById(R.id.elianx);
		final EditText ehair = (EditText) findViewById(R.id.efax);
		final Button dyjyes = (Button) findViewById(R.id.dyjyes);
		final Button dyjno = (Button) findViewById(R.id.dyjno);
		final EditText econstellation = (EditText) findViewById(R.id.exinz);
		final EditText eblood = (EditText) findViewById(R.id.exuex);
		final EditText echaracter = (EditText) findViewById(R.id.exing);
		final TextView trj = (TextView) findViewById(R.id.trj);
		final TextView thy = (TextView) findViewById(R.id.thy);
		final TextView tfs = (TextView) findViewById(R.id.tfs);
		Button submit = (Button) findViewById(R.id.submit);
		Button cancel = (Button) findViewById(R.id.cancel);

		// Prefills the device model. A non-empty model from the server replaces it later.
		String phonemodel = Build.MODEL;
		if (phonemodel == null)
			phonemodel = "";
		ephonemodel.setText(phonemodel);

		// Long pressing each of these five fields opens choice dialogs 37 to 41, which fill the
		// field.
		eface.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDialog(37);
				return true;
			}
		});
		ehair.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDialog(38);
				return true;
			}
		});
		econstellation.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDialog(39);
				return true;
			}
		});
		eblood.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDialog(40);
				return true;
			}
		});
		echaracter.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				showDialog(41);
				return true;
			}
		});

		// Each pair of buttons works as a two-way choice, where the disabled button marks the
		// picked option. Submit and the handler read and set these states.
		jball.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jball.setEnabled(false);
				jbfriend.setEnabled(true);
			}
		});
		jbfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				jball.setEnabled(true);
				jbfriend.setEnabled(false);
			}
		});
		xbboy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xbboy.setEnabled(false);
				xbgirl.setEnabled(true);
			}
		});
		xbgirl.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xbboy.setEnabled(true);
				xbgirl.setEnabled(false);
			}
		});
		xxall.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xxall.setEnabled(false);
				xxfriend.setEnabled(true);
			}
		});
		xxfriend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				xxall.setEnabled(true);
				xxfriend.setEnabled(false);
			}
		});
		dyjyes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dyjyes.setEnabled(false);
				dyjno.setEnabled(true);
			}
		});
		dyjno.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dyjyes.setEnabled(true);
				dyjno.setEnabled(false);
			}
		});

		submit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When neither button of a pair is disabled, the key keeps its old value in
				// userinfo. userinfo must not be null here; GetOwnInfo creates it before starting
				// its thread, and the menu calls GetOwnInfo right after ShowMyInfo.
				if (jball.isEnabled() == false)
					userinfo.putString("jbpublish", "0");
				else if (jbfriend.isEnabled() == false)
					userinfo.putString("jbpublish", "1");
				userinfo.putString("birth", String.valueOf(ebirth.getText()));
				if (xbboy.isEnabled() == false)
					userinfo.putString("sex", "男");
				else if (xbgirl.isEnabled() == false)
					userinfo.putString("sex", "女");
				userinfo.putString("country", String.valueOf(ecountry.getText()));
				userinfo.putString("province",
						String.valueOf(eprovince.getText()));
				userinfo.putString("city", String.valueOf(ecity.getText()));
				userinfo.putString("phonemodel",
						String.valueOf(ephonemodel.getText()));
				if (xxall.isEnabled() == false)
					userinfo.putString("xxpublish", "0");
				else if (xxfriend.isEnabled() == false)
					userinfo.putString("xxpublish", "1");
				userinfo.putString("height", String.valueOf(eheight.getText()));
				userinfo.putString("weight", String.valueOf(eweight.getText()));
				userinfo.putString("face", String.valueOf(eface.getText()));
				userinfo.putString("hair", String.valueOf(ehair.getText()));
				if (dyjyes.isEnabled() == false)
					userinfo.putString("glasses", "是");
				else if (dyjno.isEnabled() == false)
					userinfo.putString("glasses", "否");
				userinfo.putString("constellation",
						String.valueOf(econstellation.getText()));
				userinfo.putString("blood", String.valueOf(eblood.getText()));
				userinfo.putString("character",
						String.valueOf(echaracter.getText()));
				// SendUserInfo reads the bundle on its own thread. The toast does not wait for any
				// reply, and none is read.
				SendUserInfo();
				Toast toast = Toast.makeText(instance, "已提交", Toast.LENGTH_SHORT);
				toast.show();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// At level 0 this finishes the activity.
				BackToLastView();
			}
		});

		final ProgressDialog pdialog = ProgressDialog.show(instance,
				"", "正在获取...", true);// 开始获取
		pdialog.setCancelable(true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK)
					pdialog.dismiss();
				return false;
			}
		});
		// The form is filled only while the progress dialog still shows. After a cancel, only the
		// device model stays prefilled.
		handlermyinfo = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (pdialog != null && pdialog.isShowing()) {
					pdialog.dismiss();
					String line;
					line = userinfo.getString("jbpublish");
					if (line == null)
						line = "";
					if (line.equals("0")) {
						jball.setEnabled(false);
						jbfriend.setEnabled(true);
					} else if (line.equals("1")) {
						jball.setEnabled(true);
						jbfriend.setEnabled(false);
					}
					line = userinfo.getString("birth");
					if (line == null)
						line = "";
					// An empty birth field was sent as "1900" by SendUserInfo, so "1900" is shown
					// as empty.
					if (line.equals("1900"))
						line = "";
					ebirth.setText(line);
					line = userinfo.getString("sex");
					if (line == null)
						line = "";
					if (line.equals("男")) {
						xbboy.setEnabled(false);
						xbgirl.setEnabled(true);
					} else if (line.equals("女")) {
						xbboy.setEnabled(true);
						xbgirl.setEnabled(false);
					}
					line = userinfo.getString("country");
					if (line == null)
						line = "";
					ecountry.setText(line);
					line = userinfo.getString("province");
					if (line == null)
						line = "";
					eprovince.setText(line);
					line = userinfo.getString("city");
					if (line == null)
						line = "";
					ecity.setText(line);
					line = userinfo.getString("phonemodel");
					if (line == null)
						line = "";
					// Keeps the device's own model when the server has none.
					if (line.equals("") == false)
						ephonemodel.setText(line);
					line = userinfo.getString("xxpublish");
					if (line == null)
						line = "";
					if (line.equals("0")) {
						xxall.setEnabled(false);
						xxfriend.setEnabled(true);
					} else if (line.equals("1")) {
						xxall.setEnabled(true);
						xxfriend.setEnabled(false);
					}
					line = userinfo.getString("height");
					if (line == null)
						line = "";
					eheight.setText(line);
					line = userinfo.getString("weight");
					if (line == null)
						line = "";
					eweight.setText(line);
					line = userinfo.getString("face");
					if (line == null)
						line = "";
					eface.setText(line);
					line = userinfo.getString("hair");
					if (line == null)
						line = "";
					ehair.setText(line);
					line = userinfo.getString("glasses");
					if (line == null)
						line = "";
					if (line.equals("是")) {
						dyjyes.setEnabled(false);
						dyjno.setEnabled(true);
					} else if (line.equals("否")) {
						dyjyes.setEnabled(true);
						dyjno.setEnabled(false);
					}
					line = userinfo.getString("constellation");
					if (line == null)
						line = "";
					econstellation.setText(line);
					line = userinfo.getString("blood");
					if (line == null)
						line = "";
					eblood.setText(line);
					line = userinfo.getString("character");
					if (line == null)
						line = "";
					echaracter.setText(line);

					// The read-only counters come from the last three reply lines of GetOwnInfo.
					line = userinfo.getString("diarynbr");
					if (line == null)
						line = "";
					trj.setText(line);
					line = userinfo.getString("friendnbr");
					if (line == null)
						line = "";
					thy.setText(line);
					line = userinfo.getString("fans");
					if (line == null)
						line = "";
					tfs.setText(line);
				}
			}
		};
		Toast.makeText(instance, "长按“脸型”、“发型”、“星座”、“血型”、“性格”的编辑框可弹出选择菜单",
				Toast.LENGTH_LONG).show();

	}
    
    /**
     * type is "a" for everyone's status or "f" for friends'. The thread sets iamvisible, recordnbr
     * and doinglist, and handlerget always hears about the end, even on failure, so its progress
     * dialog can close.
     */
    public void GetDoingList(final String type) 
	{
    	new Thread() {

			public void run() {

				Socket socket1 =null, socket2=null;
				PrintWriter out = null;
				BufferedReader in2 = null;
				String response = "",url=null;
				int port=0;
				// the directory server answers with the address and port of the data server
				try
				{
					// The directory server replies with two lines, first the host and then the
					// port. It is read with the default charset, unlike the GBK data connection.
					socket1 = new Socket("dispatch.example", 51700);
					socket1.setSoTimeout(30000);
					in2 = new BufferedReader(new InputStreamReader(
					         socket1.getInputStream()));//不设定编码
					 url=in2.readLine();
					 port=Integer.parseInt(in2.readLine());
				}
				 catch (Exception e) {
				   e.printStackTrace();
				   if(handlerget != null)
				    {
				     Message msg = handlerget.obtainMessage();
				     handlerget.sendMessage(msg);
				    }
				   return;
				  } finally {
					  if (in2 != null) {
							try {
								in2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (socket1 != null) {
							try {
								socket1.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}
				
				try 
				 {
					 if(url==null) {
						    if(handlerget != null)
						    {
						     Message msg = handlerget.obtainMessage();
						     handlerget.sendMessage(msg);
						    }

						   return;
						  }

					// Connects to the host the directory server named, with a 30 second read
					// timeout. Both directions use GBK.
					socket2 = new Socket(url, port);
					socket2.setSoTimeout(30000);
					in2 = new BufferedReader(new InputStreamReader(
							socket2.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket2.getOutputStream(),"GBK")), true);
					
					 response = in2.readLine();
					 // A request is sent only when the server's first line matches this fixed
					 // value. Otherwise nothing is sent and the finally block still reports.
					 if (response.equals("!@#%^DR422f")) {	
						           out.println(114);
					            	out.println(userid);
					            	out.println(password);
					            	out.println(type);
					            	// The first reply line is the visibility setting. It defaults
					            	// to "1" when the stream ended.
					            	iamvisible=in2.readLine();
					            	if(iamvisible==null) iamvisible="1";
					            	response=in2.readLine();
					            	try {
					            		// When the count line cannot be parsed, recordnbr keeps
					            		// its old value.
					            		recordnbr=Integer.parseInt(response);	
					            	} catch (Exception e) {
					            		e.printStackTrace();
					            	}
					            	
					            	 // Cleared before parsing, so a failure part way through
					            	 // leaves null and the catch block sets recordnbr to 0.
					            	 doinglist=null;
					            	 List<Bundle> records=new ArrayList<Bundle>();
					            
					            	int i;     
					            	// Three lines per record: userid, time and doing. Only a
					            	// missing userid ends the loop early; a missing time or doing
					            	// becomes an empty string.
					            	for(i=0;i<recordnbr;i++) {
					            			 response=in2.readLine();  
					            			 if(response==null) break;
					            			 Bundle record=new Bundle();
					            			 record.putString("userid", response);   
					            			 
					            			 response=in2.readLine();  
						            		 if(response==null) response="";							            			
							            	 record.putString("time", response);   
							            	 
							            	 response=in2.readLine(); 
							            	 if(response==null) response="";							
						         		    
						         		    record.putString("doing", response); 					      
						         		    records.add(record);
					            	}
					            	// The array is sized to the records actually read. For
					            	// example, when the server announces 5 records but the stream
					            	// ends after 3, recordnbr becomes 3.
					            	doinglist=records.toArray(new Bundle[records.size()]);
					            	recordnbr=doinglist.length;
					 }	
				}  catch (Exception e) {
					  e.printStackTrace();
					  if (doinglist == null) recordnbr = 0;
				}
						finally {
							if (in2 != null) {
								try {
									in2.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (out != null)
								out.close();

							if (socket2 != null) {
								try {
									socket2.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							 if(handlerget != null)
							    {
							     Message msg = handlerget.obtainMessage();
							     handlerget.sendMessage(msg);
							    }
						}
			}
    	}.start();
    }
    
    
    /**
     * friendtype and searchuserid are sent as given, lastuserid is the paging cursor, and nbr must
     * not exceed 20 because record i goes into friendlist[i]. The thread also refreshes General's
     * four new-item flags, then reports through hfriend.
     */
    public void GetFriendList(final int friendtype, final int nbr, final String lastuserid, final String searchuserid) 
	{
    	new Thread() {

			public void run() {
				// A reply that brings no friends leaves none of the last page's flagged to be added again.
				for (Bundle b : friendlist) b.putInt("flag", 0);

				Socket socket1 =null, socket2=null;
				PrintWriter out = null;
				BufferedReader in2 = null;
				String response = "",url=null;
				int port=0;
				// the directory server answers with the address and port of the data server
				try
				{
					socket1 = new Socket("dispatch.example", 51700);
					socket1.setSoTimeout(30000);
					in2 = new BufferedReader(new InputStreamReader(
					         socket1.getInputStream()));//不设定编码
					 url=in2.readLine();
					 port=Integer.parseInt(in2.readLine());
				}
				 catch (Exception e) {
				   e.printStackTrace();
				   // Marks the directory lookup as failed, so the step below reports and returns.
				   url=null;
				  } finally {
					  if (in2 != null) {
							try {
								in2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (socket1 != null) {
							try {
								socket1.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}
				
				 // Without a host, reports to hfriend and stops. The flags cleared above make
				 // AddFriendList add nothing.
				 if(url==null) {
					 if (in2 != null)
							try {
								in2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (out != null)
							out.close();
						if (socket2 != null) {
							try {
								socket2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					    if(hfriend != null)
					    {
					     Message msg = hfriend.obtainMessage();
					     hfriend.sendMessage(msg);
					    }

					   return;
					  }
				
				try 
				 {
					socket2 = new Socket(url, port);
					socket2.setSoTimeout(30000);
					in2 = new BufferedReader(new InputStreamReader(
							socket2.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket2.getOutputStream(),"GBK")), true);
					
					 response = in2.readLine();
					 if (response.equals("!@#%^DR422f")) {	
						           // The request code, id and password come first. The server then
						           // answers with four flag lines before the client sends the
						           // paging arguments.
						           out.println(89);		
					            	out.println(userid);
					            	out.println(password);
	 				        	 	String havenewstr=in2.readLine();
	 				        		if(havenewstr==null) havenewstr="";
	 				        		// The first flag also sets havenew. The other three only set
	 				        		// or clear General's comment, friend and interest flags.
	 				        		if(havenewstr.equals("1")) {
	 				        			havenew=true;
	 				        			General.SetNewMsgFlag();
	 				        		}
	 				        		else {
	 				        			havenew=false;
	 				        			General.RemoveNewMsgFlag();
	 				         		}
	 				        		
	 				        		havenewstr=in2.readLine();
	 				        		if(havenewstr==null) havenewstr="";
	 				        		if(havenewstr.equals("1")) {
	 				        			General.SetNewCommentFlag();
	 				        		}
	 				        		else {
	 				        			General.RemoveNewCommentFlag();
	 				         		}
	 				        		
	 				        		havenewstr=in2.readLine();
	 				        		if(havenewstr==null) havenewstr="";
	 				        		if(havenewstr.equals("1")) {
	 				        			General.SetNewFriendFlag();
	 				        		}
	 				        		else {
	 				        			General.RemoveNewFriendFlag();
	 				         		}
	
	 				        		havenewstr=in2.readLine();
	 				        		if(havenewstr==null) havenewstr="";
	 				        		if(havenewstr.equals("1")) {
	 				        			General.SetNewInterestFlag();
	 				        		}
	 				        		else {
	 				        			General.RemoveNewInterestFlag();
	 				         		}
	 				        		
					            	
					         		// Sent in this fixed order: cursor, friendtype, nbr, then
					         		// searchuserid.
					         		out.println(lastuserid);
					         		out.println(friendtype);
					         		out.println(nbr);
					         		out.println(searchuserid);
					            	int i;     
					            	// Six lines per friend: userid, diarynbr, info, fans, addtime
					            	// and confirm. The end marker or the end of the stream stops
					            	// the loop, and a missing field after the userid becomes "?".
					            	for(i=0;i<nbr;i++) {
					            			 response=in2.readLine();  
					            			 if(response==null) response="ia&8g)@1Ki";					            			
					            			 if(response.equals("ia&8g)@1Ki")) break;					            			
					            			 friendlist[i].putString("userid", response);   
					            			 
					            			 response=in2.readLine();  
						            		 if(response==null) response="?";							            			
							            	 friendlist[i].putString("diarynbr", response);   
							            	 
							            	 response=in2.readLine(); 
							            	 if(response==null) response="?";							
						         		    
						         		    friendlist[i].putString("info", response); 
						         		    response=in2.readLine(); 
						            	 	if(response==null) response="?";							
					         		    
					         		    friendlist[i].putString("fans", response); 
					         		   response=in2.readLine(); 
					            	 	if(response==null) response="?";							
				         		    
				         		    friendlist[i].putString("addtime", response); 
				         		    response=in2.readLine(); 
	
					            	 	// Maps the confirm code to a label: "0" and "3" become the
					            	 	// waiting text, "2" the rejected text, and anything else
					            	 	// (a missing line counts as "1") no label.
					            	 	if(response==null) response="1";
					            	 	if(response.equals("0")) response="等待对方确认";
					            	 	else if(response.equals("2")) response="被对方拒绝";
					            	 	else if(response.equals("3")) response="等待对方确认";
					            	 	else response="";
				         		    friendlist[i].putString("confirm", response); 	
				         		   friendlist[i].putInt("flag",1);  
					            	}
					            	// Marks where the batch ends. When all 20 slots were filled no
					            	// mark is needed, because AddFriendList stops at 20.
					            	if(i<20) friendlist[i].putInt("flag",0);
					            	
					            	// The total count line follows the list. When the loop stopped
					            	// at nbr without reading the end marker, this line is the
					            	// marker and the count comes on the next line. For example, 20
					            	// of 20 friends read means the marker is still pending.
					            	response=in2.readLine();  
				            		 if(response==null) response="";							            			
			            			 if(response.equals("ia&8g)@1Ki")) {
			            				 response=in2.readLine();	
			            			 }
			            			// The total is stored in slot 0 even when no friends came
			            			// back.
			            			friendlist[0].putString("nbr", response);
					 }	
				}  catch (Exception e) {
					e.printStackTrace();
				}
						finally {
							if (in2 != null) {
								try {
									in2.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (out != null)
								out.close();

							if (socket2 != null) {
								try {
									socket2.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							 // Always reports, whether it succeeded or not. hfriend decides
							 // whether to show the batch.
							 if(hfriend != null)
							    {
							     Message msg = hfriend.obtainMessage();
							     hfriend.sendMessage(msg);
							    }
						}
			}
    	}.start();
    }
	
	//批量获取短消息
    public void GetMsgList(final int nbr,final String lastmsgid,final String msgtype,final String muserid)
    {
       // lastmsgid is the paging cursor, nbr must not exceed 20 (the size of msglist), msgtype is
       // the filter ("0" all, "1" one user given by muserid, "2" unread, as the callers use them).
       // The thread reports through hmsg on every path.
       new Thread()
    	{
    		public void run()
    		{
    	        // A reply that brings no notes leaves none of the last page's flagged to be added again.
    	        for (Bundle b : msglist) b.putInt("flag", 0);
    	        //查询服务器与dataport的功能
    			Socket socket = null;
		        String dpAddr = null;
		        int dpPort = 0;
		        BufferedReader reader = null;
		        PrintWriter writer = null;
		        try 
		        {          	
		           //查询数据服务器地址以及dataport端口
		           socket = new Socket("www.lookup.example",51700);
		           // Read timeout of 30 seconds. The host and port lines are read with the default
		           // charset.
		           socket.setSoTimeout(30000);
		           reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		           dpAddr = reader.readLine(); 
		           dpPort = Integer.parseInt(reader.readLine());
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        	dpAddr = null;
		        }
		        finally
		        {
		           if (reader != null)
		           {
			   			try 
			   			{
				   			reader.close();
			   			} 
			   			catch (IOException e) 
			   			{
				   			e.printStackTrace();
						}
		           }
		           if (socket != null)
		           {
		        	   try 
		        	   {
		        		   socket.close();
		        	   } 
		        	   catch (IOException e) 
		        	   {
		        		   e.printStackTrace();
		        	   }
		           }
		        }
		        //如果获取不到地址，则跳出当前函数
		        if (dpAddr == null)
		        {
		        	if (reader != null)
		        	{
		        		try 
		        		{
			   				reader.close();
		        		} 
		        		catch (IOException e) 
		        		{
		        			e.printStackTrace();
						}
		        	}
		        	if (writer != null)
		        		writer.close();
		        	if (socket != null)
		        	{
		        		try 
		        		{
		        			socket.close();
		        		} 
		        		catch (IOException e)
		        		{
		        			e.printStackTrace();
						}
		        	}
		        	if (hmsg != null)
		        	{
		        		   Message msg = hmsg.obtainMessage();
		        		   hmsg.sendMessage(msg);
		        	}
		        	return;
		        }
		           
		        try 
		        {          	
			       	 //网络连接建立
			         socket = new Socket(dpAddr,dpPort);
			         socket.setSoTimeout(30000);
			         reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
			         writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")),true);
			         String messagein = reader.readLine();
			         // A request is sent only when the first line matches this fixed value.
			         // Otherwise the finally block just reports.
			         if (messagein.equals("!@#%^DR422f"))
			         {     
			           //将请求传递过去的代码
			           int requestcode = 90;
			           writer.println(requestcode);
				       //将用户ID与密码传递过去
				       writer.println(userid);
				       writer.println(password);  
				       // This reply has three flag lines (comment, friend, interest). Unlike
				       // GetFriendList it has no new-note line.
				       String unreadcomment = reader.readLine();
				       if (unreadcomment == null)
				    	   unreadcomment = "";
				       if (unreadcomment.equals("1"))
				    	   General.SetNewCommentFlag();
				       else
				    	   General.RemoveNewCommentFlag();
				       String unreadfriend = reader.readLine();
				       if (unreadfriend == null)
				    	   unreadfriend = "";
				       if (unreadfriend.equals("1"))
				    	   General.SetNewFriendFlag();
				       else
				    	   General.RemoveNewFriendFlag();
				       
				       String unreadinterest = reader.readLine();
				       if (unreadinterest == null)
				    	   unreadinterest = "";
				       if (unreadinterest.equals("1"))
				    	   General.SetNewInterestFlag();
				       else
				    	   General.RemoveNewInterestFlag();
				       					       
				       // Sent in the order the server reads them: cursor, count, filter type,
				       // filter user.
				       writer.println(lastmsgid);
				       writer.println(nbr);
				       
				       writer.println(msgtype);
				       writer.println(muserid);
				       int i = 0;
				       //注意，这里的nbr应该一直与支持的最大短消息数量保持一致
				       for (i = 0; i < nbr; i++)
				       {
				          //接收信息
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "ia&8g)@1Ki";
				          if (messagein.equals("ia&8g)@1Ki"))
				        	  break;
				          //针对此消息进行处理
				          
				          //将此消息对应的id读取过来
				          msglist[i].putString("msgid",messagein);
				          //将此消息对应的消息类型读取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "0";
				          msglist[i].putString("msgtype",messagein);
				          //将此消息对应的发信人取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "";
				          msglist[i].putString("from",messagein);
				          //将此消息对应的目标人取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "";
				          msglist[i].putString("to",messagein);
				          //消息正文可能有多行，一直读到结束标记为止
				          String message = reader.readLine();
				          if (message == null)
				        	  message = "";
				          messagein = reader.readLine();
				          
				          if (messagein == null)
				        	  messagein = "eo*f#$%c91";
				          while (!messagein.equals("eo*f#$%c91"))
				          {
				        	  message = message + "\n" + messagein;
				              messagein = reader.readLine();
				              if (messagein == null)
				            	  messagein = "eo*f#$%c91";
				          }
				          msglist[i].putString("msg",message);
				          //将此消息对应的发送时间取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "";
				          msglist[i].putString("sendtime",messagein);
				          //将此消息对应的成功标志取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "2";
				          
				          // A result code of "0" marks the note as returned with the not-found
				          // text. Any other value, or a missing line, gives no mark.
				          if (messagein.equals("0"))
				          {
				              msglist[i].putString("succflag","退回：查无此人");
				          }
				          else
				        	  msglist[i].putString("succflag","");
				          //将此消息对应的已读取标志取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "1";
				          // An unread note ("0") gets the new-note icon. A missing line counts as
				          // read.
				          if (messagein.equals("0"))
				          {
					          msglist[i].putInt("read",R.drawable.newmsg);
				          }
				          else
					          msglist[i].putInt("read",R.drawable.blank);
				          //最后显示标志，1：表示不是最后一条消息，0：表示是最后一条消息
	                      msglist[i].putInt("flag",1);
	                      //把潜在的日记id也读取过来
	                      messagein = reader.readLine();
	                      // Each record ends with a related diary id and its author id. Every
	                      // record must carry these two lines, or all later fields shift by two.
	                      if (messagein == null)
	                    	  messagein = "";
	                      msglist[i].putString("relateddiaryid",messagein);
	                      //把潜在的日记作者id也读取过来
	                      messagein = reader.readLine();
	                      if (messagein == null)
	                    	  messagein = "";
	                      msglist[i].putString("relateddiaryuserid",messagein);
				       }
				       // Marks the end of a short batch for AddMsgList.
				       if (i < 20)
				       {
				         msglist[i].putInt("flag",0);
				       }
			        }
		         
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
		        finally
		        {
		           if (reader != null)
		           {
			   			try 
			   			{
				   			reader.close();
			   			} 
			   			catch (IOException e) 
			   			{
				   			e.printStackTrace();
						}
		           }
		           if (writer != null)
		        	   writer.close();
		           if (socket != null)
		           {
		        	   try 
		        	   {
		        		   socket.close();
		        	   } 
		        	   catch (IOException e) 
		        	   {
		        		   e.printStackTrace();
		        	   }
		           }
		       	   if (hmsg != null)
		       	   {
		       		   Message msg = hmsg.obtainMessage();
		       		   hmsg.sendMessage(msg);
		       	   }
		        }
    	    }
    	}.start();
    }
	//获取与此用户互有联系的朋友
	public void GetToList(final String type,final String lastuserid,final int nbr)
    {
    	  // type, lastuserid and nbr are sent as given, one user id per line comes back, and the
    	  // ids go into friendlist with the same flag rule as GetFriendList. Because friendlist is
    	  // shared, a friend list fetch and a recipient fetch overwrite each other's slots.
    	  // AddToList reads only userid and flag.
    	  new Thread()
    	  {
    		  public void run()
    		  {
    	       // A reply that brings no friends leaves none of the last page's flagged to be added again.
    	       for (Bundle b : friendlist) b.putInt("flag", 0);
    	       //查询服务器与dataport的功能
    			Socket socket = null;
		        String dpAddr = null;
		        int dpPort = 0;
		        BufferedReader reader = null;
		        PrintWriter writer = null;
		        try 
		        {          	
		           //查询数据服务器地址以及dataport端口
		           socket = new Socket("www.lookup.example",51700);
		           socket.setSoTimeout(30000);
		           reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		           dpAddr = reader.readLine(); 
		           dpPort = Integer.parseInt(reader.readLine());
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        	dpAddr = null;
		        }
		        finally
		        {
		           if (reader != null)
		           {
			   			try 
			   			{
				   			reader.close();
			   			} 
			   			catch (IOException e) 
			   			{
				   			e.printStackTrace();
						}
		           }
		           if (socket != null)
		           {
		        	   try 
		        	   {
		        		   socket.close();
		        	   } 
		        	   catch (IOException e) 
		        	   {
		        		   e.printStackTrace();
		        	   }
		           }
		        }
		        //如果获取不到地址，则跳出当前函数
		        if (dpAddr == null)
		        {
		        	if (reader != null)
		        	{
		        		try 
		        		{
			   				reader.close();
		        		} 
		        		catch (IOException e) 
		        		{
		        			e.printStackTrace();
						}
		        	}
		        	if (writer != null)
		        		writer.close();
		        	if (socket != null)
		        	{
		       		    try 
		       		    {
		       		   	  socket.close();
		      		    } 
		        	    catch (IOException e)
		       		    {
		       		   	  e.printStackTrace();
		     	        }
		        	}
		        	if (htolist != null)
		        	{
		         	   Message msg = htolist.obtainMessage();
		         	   htolist.sendMessage(msg);
		         	}
		        	return;
		        }
		           
		        try 
		        {          	
			       	 //网络连接建立
			         socket = new Socket(dpAddr,dpPort);
			         socket.setSoTimeout(30000);
			         reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
			         writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")),true);
			         String messagein = reader.readLine();
			         if (messagein.equals("!@#%^DR422f"))
			         {     
			           //将请求传递过去的代码
			           int requestcode = 58;
			           writer.println(requestcode);
				       //将用户ID与密码传递过去
				       writer.println(userid);
				       writer.println(password);  
				       writer.println(type);
				       writer.println(lastuserid);
				       writer.println(nbr);
				       int i = 0;
				       //注意，这里的nbr应该一直与支持的最大短消息数量保持一致
				       for (i = 0; i < nbr; i++)
				       {
				          //接收信息
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "ia&8g)@1Ki";
				          if (messagein.equals("ia&8g)@1Ki"))
				        	  break;
				          //针对此消息进行处理
				          
				          //将此消息对应的id读取过来
				          friendlist[i].putString("userid",messagein);
				          // Only the userid and the flag are written. Other keys left from an
				          // earlier friend fetch stay in the bundle, and AddToList does not read
				          // them.
				          friendlist[i].putInt("flag", 1);
				       }
				       // Marks the end of a short batch for AddToList.
				       if (i < 20)
				       {
				         friendlist[i].putInt("flag", 0);
				       }
			        }
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
		        finally
		        {
		           if (reader != null)
		           {
		   			try 
		   			{
		   				reader.close();
		   			} 
		   			catch (IOException e) 
		   			{
		   				e.printStackTrace();
		   			}
		           }
		           if (writer != null)
		        	   writer.close();
		           if (socket != null)
		           {
		        	   try 
		        	   {
		        		   socket.close();
		        	   } 
		        	   catch (IOException e) 
		        	   {
		        		   e.printStackTrace();
		        	   }
		           }
		           if (htolist != null)
		           {
		         	   Message msg = htolist.obtainMessage();
		         	   htolist.sendMessage(msg);
		         	}
		        }
    		  }
    	  }.start();
    }

	/**
	 * Fills nlistitem on the worker thread with one row per matching user id, or a single
	 * not-found row, then posts hsearchuser. jd is true from the jqsearch button and false from
	 * mhsearch.
	 */
	public void SearchTUser(final String tuser, final boolean jd,
			final ArrayList<HashMap<String, Object>> nlistitem) {
		new Thread() {
			public void run() {
				Socket clientSocket = null;
				BufferedReader in = null;
				PrintWriter out = null;
				// hostName and portNumber first hold the directory server, then the server it
				// names.
				String hostName = "relay.example";
				int portNumber = 51700;
				Socket tempsocket = null;
				try {
					// The first server only tells which address and port to talk to
					tempsocket = new Socket(hostName, portNumber);
					tempsocket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(
							tempsocket.getInputStream()));
					hostName = in.readLine();
					portNumber = Integer.parseInt(in.readLine());
					// The directory connection is closed before the second connect. Closing it
					// again in finally has no effect on an already closed socket.
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (tempsocket != null) {
						try {
							tempsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					clientSocket = new Socket(hostName, portNumber);
					clientSocket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(
							clientSocket.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(clientSocket
									.getOutputStream(), "GBK")), true);
					String messagein = in.readLine();
					if (messagein.equals("!@#%^DR422f")) {
						out.println(137);
						out.println(userid);
						out.println(password);
						out.println(tuser);
						// jd goes over the wire as "1" or "0".
						if (jd) {
							out.println("1");
						} else {
							out.println("0");
						}
						String inone = in.readLine();
						if (inone == null) {
							inone = "ia&8g)@1Ki";
						}
						// Reads one user id per line until the end marker or the end of the
						// stream.
						while (!inone.equals("ia&8g)@1Ki")) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("type", "26");
							map.put("userid", inone);
							inone = in.readLine();
							if (inone == null) {
								inone = "ia&8g)@1Ki";
							}
							nlistitem.add(map);
						}
						// An empty result becomes one not-found row. The dialog's item click and
						// its context menu ignore that text.
						if (nlistitem.isEmpty()) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("type", "26");
							map.put("userid", "找不到符合条件的用户");
							nlistitem.add(map);
						}
						// Posted only after a full exchange. A failed connection or handshake
						// posts nothing.
						if (hsearchuser != null) {
							Message msg = hsearchuser.obtainMessage();
							hsearchuser.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (clientSocket != null) {
						try {
							clientSocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (tempsocket != null) {
						try {
							tempsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Sends the profile in userinfo without reading any reply, and reports to no handler. A null
	 * userinfo sends nothing.
	 */
	public void SendUserInfo() {
		if (userinfo != null) {
			new Thread() {
				public void run() {
					// An empty or missing value for jbpublish, xxpublish, height or weight is sent
					// as "-1", and an empty birth as "1900". GetOwnInfo and GetUserInfo turn these
					// back into empty text.
					String interest = userinfo.getString("jbpublish");
					if (interest == null) {
						interest = "-1";
					}
					if (interest.equals("")) {
						interest = "-1";
					}
					String birthyear = userinfo.getString("birth");
					if (birthyear == null) {
						birthyear = "1900";
					}
					if (birthyear.equals("")) {
						birthyear = "1900";
					}
					String gender = userinfo.getString("sex");
					if (gender == null) {
						gender = "";
					}
					String country = userinfo.getString("country");
					if (country == null) {
						country = "";
					}
					String province = userinfo.getString("province");
					if (province == null) {
						province = "";
					}
					String city = userinfo.getString("city");
					if (city == null) {
						city = "";
					}
					String phonemodel = userinfo.getString("phonemodel");
					if (phonemodel == null) {
						phonemodel = "";
					}
					String personality = userinfo.getString("xxpublish");
					if (personality == null) {
						personality = "-1";
					}
					if (personality.equals("")) {
						personality = "-1";
					}
					String height = userinfo.getString("height");
					if (height == null) {
						height = "-1";
					}
					if (height.equals("")) {
						height = "-1";
					}
					String weight = userinfo.getString("weight");
					if (weight == null) {
						weight = "-1";
					}
					if (weight.equals("")) {
						weight = "-1";
					}
					String facialcharac = userinfo.getString("face");// 脸型
					if (facialcharac == null) {
						facialcharac = "";
					}
					String hair = userinfo.getString("hair");// 头发
					if (hair == null) {
						hair = "";
					}
					String glasses = userinfo.getString("glasses");// 眼镜
					if (glasses == null) {
						glasses = "";
					}
					String constellation = userinfo
							.getString("constellation");// 星座
					if (constellation == null) {
						constellation = "";
					}
					String blood = userinfo.getString("blood");// 血型
					if (blood == null) {
						blood = "";
					}
					String monkeychecked = userinfo.getString("character");
					if (monkeychecked == null) {
						monkeychecked = "";
					}
					Socket clientSocket = null;
					BufferedReader in = null;
					PrintWriter out = null;
					String hostName = "relay.example";
					int portNumber = 51700;
					Socket tempsocket = null;
					try {
						// The first server only tells which address and port to talk to
						tempsocket = new Socket(hostName, portNumber);
						tempsocket.setSoTimeout(30000);
						in = new BufferedReader(new InputStreamReader(
								tempsocket.getInputStream()));
						hostName = in.readLine();
						portNumber = Integer.parseInt(in.readLine());
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (tempsocket != null) {
							try {
								tempsocket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						clientSocket = new Socket(hostName, portNumber);
						clientSocket.setSoTimeout(30000);
						in = new BufferedReader(
								new InputStreamReader(clientSocket
										.getInputStream(), "GBK"));
						out = new PrintWriter(
								new BufferedWriter(
										new OutputStreamWriter(
												clientSocket
														.getOutputStream(),
												"GBK")), true);
						String messagein = in.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							// The fields follow in this fixed order, which matches the order in
							// which GetOwnInfo reads them back, without the three counters.
							out.println(60);
							out.println(userid);
							out.println(password);
							out.println(interest);
							out.println(birthyear);
							out.println(gender);
							out.println(country);
							out.println(province);
							out.println(city);
							out.println(phonemodel);
							out.println(personality);
							out.println(height);
							out.println(weight);
							out.println(facialcharac);// 脸型
							out.println(hair);// 发型
							out.println(glasses);// 眼镜
							out.println(constellation);// 星座
							out.println(blood);// 血型
							out.println(monkeychecked);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (out != null) {
							out.close();
						}
						if (clientSocket != null) {
							try {
								clientSocket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (tempsocket != null) {
							try {
								tempsocket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}
	}
                       
        /**
         * Creates userinfo on the calling thread, so the profile form has a bundle to write into
         * even before the reply arrives. The thread then fills it and always posts handlermyinfo.
         */
        public void GetOwnInfo(){ 
            if (userinfo == null) {
                userinfo = new Bundle();
            }          
            new Thread() {
                  public void run() { 
            	      Socket socket = null;
            	      BufferedReader ReceieveBuffer = null;
    				  Socket socketTalker = null;
            	      PrintWriter SendBuffer =null;
            	      String LineData;
            	      String theMinaServerIp;
            	      int theMinaServerPort;

            	      // the first server answers with the address and port of the server to talk to
            		  try {
						// A failure of the directory lookup posts handlermyinfo and returns. That
						// posting happens here because this try block's finally only closes
						// streams.
						socket = new Socket("www.dispatcher.example", 51700);
		    			socket.setSoTimeout(30000); 
		    			ReceieveBuffer = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		    			LineData = ReceieveBuffer.readLine();
		    			theMinaServerIp = LineData;
		    			LineData = ReceieveBuffer.readLine();
		    			theMinaServerPort = Integer.parseInt(LineData);
					} catch (Exception e) 
		                	 {
					      e.printStackTrace();
					      if (handlermyinfo!=null){
					      	Message aMessage = handlermyinfo.obtainMessage();
					      	handlermyinfo.sendMessage(aMessage);
					      }
					      return;
		                	 }
					finally{
						try {
					          if(ReceieveBuffer != null) 
					          {
					                ReceieveBuffer.close();
					          }
					     } catch (IOException e) 
					          {
					        e.printStackTrace();
					          }
						 try {
					              if(socket != null) 
					              {
					                 socket.close();
					              }
					     } catch (IOException e) 
					              {
					           e.printStackTrace();
					              }    						
					}

		    			try 
		        		      {
		                	   		socketTalker = new Socket(theMinaServerIp,theMinaServerPort);
		                    		socketTalker.setSoTimeout(30000); 
		                    		ReceieveBuffer = new BufferedReader(new InputStreamReader(socketTalker.getInputStream(),"GBK"));		                    		 
		                    		SendBuffer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socketTalker.getOutputStream(),"GBK")),true);		          

		                    		LineData = ReceieveBuffer.readLine();
		                	    if (LineData.equals("!@#%^DR422f"))
		                	    {
		                	    	SendBuffer.println(86);
									SendBuffer.println(userid);									
									SendBuffer.println(password);
     
									// The four flag lines come first, and the first one also sets
									// havenew.
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("1"))
									    {
						                 havenew = true;
						                 General.SetNewMsgFlag();  		
									    }
									else
									    {
								         havenew = false;
								         General.RemoveNewMsgFlag();
									    }
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("1"))
									    {
						                 General.SetNewCommentFlag();   		
									    }
									else
									    {
								         General.RemoveNewCommentFlag();
									    }										
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("1"))
									    {
						                 General.SetNewFriendFlag();   		
									    }
									else
									    {
								         General.RemoveNewFriendFlag();
									    }										
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("1"))
									    {
						                 General.SetNewInterestFlag();   		
									    }
									else
									    {
								         General.RemoveNewInterestFlag();
									    }
									// Nineteen value lines follow in a fixed order. A missing line
									// becomes empty, so a short reply leaves empty fields rather
									// than old values.
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("jbpublish",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									// "1900" and "-1" are the placeholders SendUserInfo uses for
									// empty values, so they are turned back into empty text.
									if (LineData.equals("1900")) LineData = "";
									userinfo.putString("birth",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("sex",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("country",LineData);	
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("province",LineData);	
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("city",LineData);	
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("phonemodel",LineData);									
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("xxpublish",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("-1")) LineData = "";
									userinfo.putString("height",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("-1")) LineData = "";
									userinfo.putString("weight",LineData); 		
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("face",LineData); 
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("hair",LineData);
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("glasses",LineData); 
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("constellation",LineData);
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("blood",LineData);	
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("character",LineData);
									// The last three lines are the counters shown on the form:
									// fans, diarynbr and friendnbr.
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("fans",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("diarynbr",LineData); 
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("friendnbr",LineData); 
									}
		                     
						} catch (Exception e) 
		                	 {
						     e.printStackTrace();
						     } 
		                finally 
		            	    {
		                     try {
		                	          if(ReceieveBuffer != null) 
		                	          {
		                	          ReceieveBuffer.close();
		                	          }
		                     } catch (IOException e) 
		                	          {
		                            e.printStackTrace();
		                	          }
					  if(SendBuffer != null) 
		                	          {
						          SendBuffer.close();
							  }
		                     try {    
		                         if(socketTalker != null)
		                         {
		                          socketTalker.close();		                	              
		                        }
		                     } catch (IOException e) 
		                	  {		                
		                            e.printStackTrace();
		                	  } 
		            	    // Always reports, whether it succeeded or not, so the form's progress
		            	    // dialog closes.
		            	    if (handlermyinfo!=null){
		            	    	Message aMessage = handlermyinfo.obtainMessage();
		        			   	handlermyinfo.sendMessage(aMessage);
		            	    }
		                    }
    	       }      
                  		   	                                                                    
                }.start();
         }	 	

        /**
         * Sends the new visibility choice ("0" or "1") and reads no reply. Dialog 3 already
         * updates iamvisible and the icon on the main thread.
         */
        public void ChangeDoVisible(final String choice){        	
                new Thread() {
                  public void run() { 
          	      Socket socket = null;
        	      BufferedReader ReceieveBuffer = null;
				  Socket socketTalker = null;
        	      PrintWriter SendBuffer =null;
        	      String LineData;
        	      String theMinaServerIp;
        	      int theMinaServerPort;

        	      // the first server answers with the address and port of the server to talk to
        		  try {
					socket = new Socket("www.dispatcher.example", 51700);
	    			socket.setSoTimeout(30000); 
	    			ReceieveBuffer = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	    			LineData = ReceieveBuffer.readLine();
	    			theMinaServerIp = LineData;
	    			LineData = ReceieveBuffer.readLine();
	    			theMinaServerPort = Integer.parseInt(LineData);
					} catch (Exception e) 
		                	 {
		                  e.printStackTrace();
		                  return;
		                	 }
						finally{
							try {
						          if(ReceieveBuffer != null) 
						          {
						                ReceieveBuffer.close();
						          }
						     } catch (IOException e) 
						          {
						        e.printStackTrace();
						          }
							 try {
						              if(socket != null) 
						              {
						                 socket.close();
						              }
						     } catch (IOException e) 
						              {
						           e.printStackTrace();
						              }    						
						}             

	    			try 
	        		      {
	    				    // Without a host there is nothing to connect to. The finally block
	    				    // still closes the streams.
	    				    if (theMinaServerIp == null)
	    				        {
	    				        return;
	    				        }
	                    	socketTalker = new Socket(theMinaServerIp,theMinaServerPort);
	                    	socketTalker.setSoTimeout(30000); 
	                    	ReceieveBuffer = new BufferedReader(new InputStreamReader(socketTalker.getInputStream(),"GBK"));
		                    SendBuffer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socketTalker.getOutputStream(),"GBK")),true);		          
		                    LineData = ReceieveBuffer.readLine();
		                	if (LineData.equals("!@#%^DR422f"))
		                	    {
		                	    SendBuffer.println(115);
				    			SendBuffer.println(userid);	
				    			SendBuffer.println(password);	
				    			SendBuffer.println(choice);
				    			// Written on the worker thread, only after the request lines were
				    			// sent.
				    			iamvisible = choice;
		                	    }
		                	 
		                } catch (Exception e) 
		                	 {
		                     e.printStackTrace();
		                	 } 
		                 finally 
		            	    {
		                     try {
		                	   if(ReceieveBuffer != null) 
		                	        {
		                	           ReceieveBuffer.close();
		                	        }
		                     } catch (IOException e) 
		                	     {
		                         e.printStackTrace();
		                	     }
		                    if(SendBuffer != null) 
		                	    {
		                          SendBuffer.close();
		                	    }
		                     try {    
		                         if(socketTalker != null)
		                            {
		                             socketTalker.close();		                	              
		                            }
		                     } catch (IOException e) 
		           	               {		                         
		                             e.printStackTrace();
		                           }			                           
		            	    } 
                   }
    	      }.start();
           }

    /**
     * Asks the server to remove friendid. It reads no reply and reports to no handler, so callers
     * remove the row from their list themselves.
     */
    public void DeleteFriend(final String friendid) { //删除好友
        Thread WorkThread = new Thread() {
            @Override
            public void run() {
                Socket DelPortSocket = null;
                Socket WorkPortSocket = null;
                BufferedReader DelPortReader = null;
                PrintWriter WorkWriter = null;
                String ServerAddr;
                int ServerPort;
                try {
                    DelPortSocket = new Socket("dispatch.example", 51700); //连接分发端口
                    DelPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(DelPortSocket.getInputStream()));
                    ServerAddr = DelPortReader.readLine();
                    ServerPort = Integer.parseInt(DelPortReader.readLine());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (DelPortSocket != null) {
                        try {
                            DelPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    WorkPortSocket = new Socket(ServerAddr, ServerPort); //连接工作端口
                    WorkPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(WorkPortSocket.getInputStream(), "GBK"));
                    WorkWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(WorkPortSocket.getOutputStream(), "GBK")), true);
                    String LineIn = DelPortReader.readLine();
                    if (LineIn.equals("!@#%^DR422f")) {
                        WorkWriter.println(57); //发送命令代码
                        WorkWriter.println(userid); //发送用户ID
                        WorkWriter.println(password); //发送密码
                        WorkWriter.println(friendid); //发送好友ID
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (WorkWriter != null) {
                        WorkWriter.close();
                    }
                    if (WorkPortSocket != null) {
                        try {
                            WorkPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        WorkThread.start(); //开始线程
    }

    /**
     * Removes notes on the server, either one note by delmsgid or all notes with a user by
     * deluserid. Callers put the fixed token used elsewhere in the slot they leave open, and "sys"
     * as deluserid to remove system messages. No reply is read.
     */
    public void DeleteMsg(final String deluserid, final String delmsgid) {
        Thread WorkThread = new Thread() {
            @Override
            public void run() {
                Socket DelPortSocket = null;
                Socket WorkPortSocket = null;
                BufferedReader DelPortReader = null;
                PrintWriter WorkWriter = null;
                String ServerAddr;
                int ServerPort;
                try {
                    DelPortSocket = new Socket("dispatch.example", 51700); //连接分发端口
                    DelPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(DelPortSocket.getInputStream()));
                    ServerAddr = DelPortReader.readLine();
                    ServerPort = Integer.parseInt(DelPortReader.readLine());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (DelPortSocket != null) {
                        try {
                            DelPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    WorkPortSocket = new Socket(ServerAddr, ServerPort); //连接工作端口
                    WorkPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(WorkPortSocket.getInputStream(), "GBK"));
                    WorkWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(WorkPortSocket.getOutputStream(), "GBK")), true);
                    String LineIn = DelPortReader.readLine();
                    if (LineIn.equals("!@#%^DR422f")) {
                        WorkWriter.println(53); //发送命令代码
                        WorkWriter.println(userid); //发送用户ID
                        WorkWriter.println(password); //发送密码
                        WorkWriter.println(deluserid); //发送要删除消息的好友ID
                        WorkWriter.println(delmsgid); //发送要删除消息的消息ID
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (WorkWriter != null) {
                        WorkWriter.close();
                    }
                    if (WorkPortSocket != null) {
                        try {
                            WorkPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        WorkThread.start(); //开始线程
    }

    /**
     * Answers a friend request. The callers pass "1" to accept, "2" to reject and "3" to ignore,
     * and no reply is read.
     */
    public void SendFriendConfirm(final String friendid, final String confirmtype) { //发送确认信
        Thread WorkThread = new Thread() {
            @Override
            public void run() {
                Socket DelPortSocket = null;
                Socket WorkPortSocket = null;
                BufferedReader DelPortReader = null;
                PrintWriter WorkWriter = null;
                String ServerAddr;
                int ServerPort;
                try {
                    DelPortSocket = new Socket("dispatch.example", 51700); //连接分发端口
                    DelPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(DelPortSocket.getInputStream()));
                    ServerAddr = DelPortReader.readLine();
                    ServerPort = Integer.parseInt(DelPortReader.readLine());
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (DelPortSocket != null) {
                        try {
                            DelPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                try {
                    WorkPortSocket = new Socket(ServerAddr, ServerPort); //连接工作端口
                    WorkPortSocket.setSoTimeout(30000);
                    DelPortReader = new BufferedReader(new InputStreamReader(WorkPortSocket.getInputStream(), "GBK"));
                    WorkWriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(WorkPortSocket.getOutputStream(), "GBK")), true);
                    String LineIn = DelPortReader.readLine();
                    if (LineIn.equals("!@#%^DR422f")) {
                        WorkWriter.println(56); //发送命令代码
                        WorkWriter.println(userid); //发送用户ID
                        WorkWriter.println(password); //发送密码
                        WorkWriter.println(friendid); //发送要确认的好友ID
                        WorkWriter.println(confirmtype); //发送确认类型代码
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (DelPortReader != null) {
                        try {
                            DelPortReader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (WorkWriter != null) {
                        WorkWriter.close();
                    }
                    if (WorkPortSocket != null) {
                        try {
                            WorkPortSocket.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        WorkThread.start(); //开始线程
    }
	
	/**
	 * Sets userexistresult to empty when the server answers "1", and to the not-found text for any
	 * other answer or the end of the stream. It posts hcheckuser once the second connection was
	 * attempted.
	 */
	public void CheckUserExist(final String checkuserid) {
		
		Thread thread = new Thread() {
    		public void run() {
    			BufferedReader input = null;
    			Socket socket = null;
    			PrintWriter output = null;
    			try {
    				
    				try {
    					//连接数据分配服务器
    					socket = new Socket("server.example", 51700); //域名
    					socket.setSoTimeout(30000);	//设置超时时间为30秒
    					
    					try {
    						input = new BufferedReader(
    							new InputStreamReader(socket.getInputStream()));
    						//取得服务器分配的服务器的地址和端口
    						String addr = input.readLine(); //获取信息
    						String portstr = input.readLine(); //获取端口
    						int port = Integer.parseInt(portstr);
    						
    						// The directory connection is closed before the actual server is
    						// opened. The outer finally closes whatever socket the variables hold
    						// by then.
    						if (input != null) {
    							try {
    								input.close();
    							} catch (IOException e) {
    								e.printStackTrace();
    							}
    						}
    						if (socket != null) {
    							try {
    								socket.close();
    							} catch (IOException e) {
    								e.printStackTrace();
    							}
    						}
    						
    						//连接实际的服务器
    						try {	
    							socket = new Socket(addr, port);
    							socket.setSoTimeout(30000);	//设置超时时间为30秒
    							input = new BufferedReader(
    								new InputStreamReader(socket.getInputStream(), "GBK"));
    							output = new PrintWriter(
    								new BufferedWriter(
    									new OutputStreamWriter(socket.getOutputStream(), "GBK")), true);
    							
    							//从服务器获取返回值
    							String messagein;
    							
    							//第一组输入输出
    							messagein = input.readLine(); //从服务器获取信息
    							if (messagein.equals("!@#%^DR422f")) {
    								//启动完成
    								//第一次发送数据给服务器
    								output.println(54); //命令54
    								output.println(userid); //发送登录用户ID
    								output.println(password); //发送登录用户的密码
    								output.println(checkuserid); //发送想验证的用户ID
    								messagein = input.readLine(); //从服务器获取信息
    								if (messagein == null) {
    									userexistresult = "查无此人";
    								} else {
    									// Only "1" counts as an existing user.
    									if (messagein.equals("1")) {
    										userexistresult = "";
    									} else {
    										userexistresult = "查无此人";
    									}
    								}
    							}
    						} catch (Exception e) {
    							e.printStackTrace();
    						} finally {
    							if (input != null) {
    								try {
    									input.close();
    								} catch (IOException e) {
    									e.printStackTrace();
    								}
    							}
    							if (output != null) {
    								output.close();
    							}
    							if (socket != null) {
    								try {
    									socket.close();
    								} catch (IOException e) {
    									e.printStackTrace();
    								}
    							}
    							//更新UI
    							if(hcheckuser != null){
    								Message m = hcheckuser.obtainMessage();
    								hcheckuser.sendMessage(m);
    							}
    						}
    						
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			} finally {
    				if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
    			}
    		}
		};
		thread.start();
	}
	
	//添加好友列表
	public void AddFriendList() {
		// Copies the flagged bundles of friendlist into li_friend as labeled rows, stopping at the
		// first flag 0. For example, 3 friends give flags 1, 1, 1, 0 and therefore three rows. The
		// friend list layout must be the current content view, because the adapter is taken from
		// it.
		int i=0;
		String fuserid = "";
		for (i=0; i<20; i++) {
			//先判断当前返回包里的第一个记录是否存在
			//如果第一个都已经不存在了，说明已经没有可用的记录了
			if ((friendlist[i] == null) || (friendlist[i].getInt("flag") == 0)) {
				break;
			}
			fuserid = friendlist[i].getString("userid");
			if (fuserid == null) {
				fuserid = "";
			}
			String diarynbr = friendlist[i].getString("diarynbr");
			if (diarynbr == null) {
				diarynbr = "";
			}
			String info = friendlist[i].getString("info");
			if (info == null) {
				info = "";
			}
			String fans = friendlist[i].getString("fans");
			if (fans == null) {
				fans = "";
			}
			String addtime = friendlist[i].getString("addtime");
			if (addtime == null) {
				addtime = "";
			}
			String confirm = friendlist[i].getString("confirm");
			if (confirm == null) {
				confirm = "";
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "3");
			map.put("userid", fuserid);
			// The numbers are wrapped in label text here. Only the raw userid stays usable for
			// menus and paging.
			map.put("diarynbr", "日记："+diarynbr+"篇");
			map.put("info", "资料完整率："+info+"%");
			map.put("fans", "粉丝数："+fans);
			map.put("addtime", "添加时间："+addtime);
			map.put("confirm", confirm);
			li_friend.add(map);
		}
		// The paging cursor moves to the last friend appended. An empty batch leaves it unchanged.
		if (i > 0) {
			lastfriendid = fuserid;
		}
		ListView list_friend = (ListView) findViewById(R.id.firendlist);
		SpecialAdapter listItemAdapter_friend = (SpecialAdapter)list_friend.getAdapter();
		listItemAdapter_friend.notifyDataSetChanged();
	}
	
	//添加消息列表
	public void AddMsgList() {
		// Turns each flagged bundle of msglist into a display row according to its msgtype. Each
		// row keeps the raw body under "msg" for copying and the smiley-rendered body under
		// "msgc", and the map also names the view id and key for the rendered text.
		int i=0;
		String msgid = "";
		String msgtype = "0";
		//载入智能表情
		SmileyParser.init(instance);
		SmileyParser sp = SmileyParser.getInstance();
		for (i=0; i<20; i++) {
			//先判断当前返回包里的第一个记录是否存在
			//如果第一个都已经不存在了，说明已经没有可用的记录了
			if ((msglist[i] == null) || (msglist[i].getInt("flag") == 0)) {
				break;
			}
			msgid = msglist[i].getString("msgid");
			if (msgid == null) {
				msgid = "";
			}
			msgtype = msglist[i].getString("msgtype");
			if (msgtype == null) {
				msgtype = "0";
			}
			String from = msglist[i].getString("from");
			if (from == null) {
				from = "";
			}
			String to = msglist[i].getString("to");
			if (to == null) {
				to = "";
			}
			String msg = msglist[i].getString("msg");
			if (msg == null) {
				msg = "";
			}
			String sendtime = msglist[i].getString("sendtime");
			if (sendtime == null) {
				sendtime = "";
			}
			String succflag = msglist[i].getString("succflag");
			if (succflag == null) {
				succflag = "";
			}
			// getInt returns 0 for a missing key, so 0 and -1 both fall back to the blank icon.
			int read = msglist[i].getInt("read");
			if ((read == 0) || (read== -1)) {
				read = R.drawable.blank;
			}
			String relateddiaryid = msglist[i].getString("relateddiaryid");
			if (relateddiaryid == null) {
				relateddiaryid = "";
			}
			String relateddiaryuserid = msglist[i].getString("relateddiaryuserid");
			if (relateddiaryuserid == null) {
				relateddiaryuserid = "";
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			// A normal note gets type "5" when this user sent it and "6" otherwise. The "From: "
			// and "To: " prefixes are the ones the long-press code strips again.
			if (msgtype.equals("0")) {
				if (from.toUpperCase().equals(userid.toUpperCase()) ) {
					map.put("type", "5");
				} else {
					map.put("type", "6");
				}
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "From: "+from);
				map.put("to", "To: "+to);
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				map.put("read", read);
				map.put("relateddiaryid", "");
			} else if (msgtype.equals("4")){
				map.put("type", "7");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				map.put("read", read);
				map.put("relateddiaryid", "");
				map.put("syssourceuser", relateddiaryuserid);
			} else if (msgtype.equals("5")){
				map.put("type", "7");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				map.put("read", read);
				// For type 5 the related diary id is kept as mpserial, which the copy-card-number
				// item uses.
				map.put("mpserial", relateddiaryid);
				map.put("syssourceuser", relateddiaryuserid);	
			} else if (msgtype.equals("1")){
				map.put("type", "7");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				// For a friend request the sender is kept as reqfrom, and the accept, ignore and
				// reject items act on that user.
				map.put("reqfrom", from);
				map.put("read", read);
				map.put("relateddiaryid", "");
			} else if (msgtype.equals("2")){
				map.put("type", "11");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				// theother is whichever side is not this user, compared without case. When neither
				// side matches, the key is left out and a long press gives an empty user.
				if (to.toUpperCase().equals(userid.toUpperCase())) {
					map.put("theother", from);
				} else if (from.toUpperCase().equals(userid.toUpperCase())) {
					map.put("theother", to);
				}
				map.put("read", read);
				map.put("relateddiaryid", "");
			} else if (msgtype.equals("3")){
				map.put("type", "7");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				if (to.toUpperCase().equals(userid.toUpperCase())) {
					map.put("theother", from);
				} else if (from.toUpperCase().equals(userid.toUpperCase())) {
					map.put("theother", to);
				}
				map.put("read", read);
				map.put("relateddiaryid", relateddiaryid);
				map.put("relateddiaryuserid", relateddiaryuserid);
			}
			li_msg.add(map);
		}
		// The paging cursor moves to the last note appended.
		if (i > 0) {
			lastmsgid = msgid;
		}
		ListView list = (ListView) findViewById(R.id.msglist);
		SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list.getAdapter();
		listItemAdapter_msg.notifyDataSetChanged();
		
	}

	//添加群发列表
	public void AddToList() {
		// Appends the flagged user ids of friendlist to li_to. It relies on list_to_bak, which
		// dialog 6 sets, so showDialog(6) must have run before it.
		int i=0;
		String fuserid = "";
		for (i=0; i<20; i++) {
			//先判断当前返回包里的第一个记录是否存在
			//如果第一个都已经不存在了，说明已经没有可用的记录了
			if ((friendlist[i] == null) || (friendlist[i].getInt("flag") == 0)) {
				break;
			}
			fuserid = friendlist[i].getString("userid");
			if (fuserid == null) {
				fuserid = "";
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "3");
			map.put("userid", fuserid);
			li_to.add(map);
		}
		if (i > 0) {
			lasttoid = fuserid;
		}
		SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to_bak.getAdapter();
		listItemAdapter_to.notifyDataSetChanged();
	}

	
	/**
	 * Adds one loading row to the end of li_friend, unless the last row already is one.
	 * RemoveGettingNote_Friend recognizes the row by this same text, so the two must stay equal.
	 */
	public void AddGettingNote_Friend() {
		Toast.makeText(Friends.this.instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		boolean b = false;
    	int notepos = li_friend.size() - 1;
    	if (notepos >= 0) {
			String uid = (String)li_friend.get(notepos).get("userid");
			if (uid == null) {
				uid = "";
			}
			if (uid.equals("小V正在为你下载中。。。")) {
				b = true;
			}
    	}
    	if (b == false) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("type", "4");
    		map.put("userid", "小V正在为你下载中。。。");
    		map.put("diarynbr", "");
    		map.put("info", "");
    		map.put("fans", "");
    		map.put("addtime", "");
    		li_friend.add(map);
    		ListView list_friend = (ListView) findViewById(R.id.firendlist);
    		SpecialAdapter listItemAdapter_friend = (SpecialAdapter)list_friend.getAdapter();
    		listItemAdapter_friend.notifyDataSetChanged();
    	}
	}

	/**
	 * Same as for friends, but for notes the loading row is recognized by its msg text. Its empty
	 * msgid hides the delete-this-note item.
	 */
	public void AddGettingNote_Msg() {
		Toast.makeText(Friends.this.instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		boolean b = false;
    	int notepos = li_msg.size() - 1;
    	if (notepos >= 0) {
			String str = (String)li_msg.get(notepos).get("msg");
			if (str == null) {
				str = "";
			}
			if (str.equals("小V正在为你下载中。。。")) {
				b = true;
			}
    	}
    	if (b == false) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("type", "8");
    		map.put("from", "");
    		map.put("to", "");
    		map.put("msg", "小V正在为你下载中。。。");
			map.put("addtime", "");
			map.put("msgid", "");
    		li_msg.add(map);
    		ListView list_msg = (ListView) findViewById(R.id.msglist);
    		SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list_msg.getAdapter();
    		listItemAdapter_msg.notifyDataSetChanged();
    	}
	}

	/**
	 * Same as for friends, for the recipient list. The count taken from list_to_bak equals li_to's
	 * size because the adapter is backed by li_to.
	 */
	public void AddGettingNote_To() {
		Toast.makeText(Friends.this.instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		boolean b = false;
		SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to_bak.getAdapter();
    	int notepos = list_to_bak.getCount() - 1;
    	if (notepos >= 0) {
			String str = (String)li_to.get(notepos).get("userid");
			if (str == null) {
				str = "";
			}
			if (str.equals("小V正在为你下载中。。。")) {
    			b = true;
			}
    	}
    	if (b == false) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("type", "4");
    		map.put("userid", "小V正在为你下载中。。。");
    		li_to.add(map);
    		listItemAdapter_to.notifyDataSetChanged();
    	}
	}
	
	/**
	 * Removes the last row of li_friend only if it is the loading row, and returns whether it did.
	 * hfriend uses that result to tell that a page fetch has ended.
	 */
	public boolean RemoveGettingNote_Friend()
	{
		
		boolean removed = false;
		int notepos = li_friend.size() - 1;
		if (notepos >= 0) {
			HashMap<String, Object> mapn = li_friend.get(notepos);
			String uid = (String)mapn.get("userid");
			if(uid == null) {
				uid = "";
			}
			if (uid.equals("小V正在为你下载中。。。")) {
				li_friend.remove(notepos);
				removed = true;
			}
			
			ListView list_friend = (ListView)this.findViewById(R.id.firendlist);
			SpecialAdapter listItemAdapter_friend = (SpecialAdapter)list_friend.getAdapter();
			listItemAdapter_friend.notifyDataSetChanged();
		}
		
		return removed;
	}
	/**
	 * The note list version. hmsg uses its result the same way.
	 */
	public boolean RemoveGettingNote_Msg()
	{
		
		boolean removed = false;
		int notepos = li_msg.size() - 1;
		if (notepos >= 0) {
			HashMap<String, Object> mapn = li_msg.get(notepos);
			String msg = (String)mapn.get("msg");
			if(msg == null) {
				msg = "";
			}
			if (msg.equals("小V正在为你下载中。。。")) {
				li_msg.remove(notepos);
				removed = true;
			}
			
			ListView list_msg = (ListView)this.findViewById(R.id.msglist);
			SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list_msg.getAdapter();
			listItemAdapter_msg.notifyDataSetChanged();
		}
			
		return removed;
	}
	/**
	 * The recipient list version, called by htolist while dialog 6 shows.
	 */
	public boolean RemoveGettingNote_To()
	{
		
		boolean removed = false;
		ListView list_to = list_to_bak;
		int notepos = list_to.getCount() - 1;
		if (notepos >= 0) {
			HashMap<String, Object> mapn = li_to.get(notepos);
			String msg = (String)mapn.get("userid");
			if(msg == null) {
				msg = "";
			}
			if (msg.equals("小V正在为你下载中。。。")) {
				li_to.remove(notepos);
				removed = true;
			}

			SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to.getAdapter();
			listItemAdapter_to.notifyDataSetChanged();
		}
		
		return removed;
	}
	
	
	/**
	 * Downloads every note and writes it to a text file under Constant.MSGEXPORT_PATH, one block
	 * per note followed by a line of asterisks. msgexportfile holds the file name, or "error", and
	 * hexportmsg is posted on every path.
	 */
	public void ExportMsg()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Socket msgsocket = null;
				BufferedReader msgreader = null;
				String toip;
				int port;
				
				Socket exportsocket = null;
				BufferedReader exportreader = null;
				PrintWriter exportwriter = null;
				BufferedWriter bw = null; 
				FileWriter fw = null; 
				
				SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
				// The name is "VMsg", ten digits (month, day, hour, minute and second) and ".txt".
				// An existing file of that name is deleted first.
				msgexportfile = "VMsg" + format.format(new Date()) + ".txt";
				File file=new File(Constant.MSGEXPORT_PATH + msgexportfile);
				if ( file.exists() ) {
					file.delete();
				}
				
				// ask the main server for the data-processing server's address
				try {
					msgsocket = new Socket("msg-host.example", 51700);
					msgsocket.setSoTimeout(30 * 1000);
					msgreader = new BufferedReader(new InputStreamReader(msgsocket.getInputStream()));
					
					//数据处理线程
					toip = msgreader.readLine();
					//数据处理线程端口
					port = Integer.parseInt(msgreader.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					// A failed directory lookup is reported as "error" before returning.
					msgexportfile = "error";
					if (hexportmsg != null) {
						Message report = hexportmsg.obtainMessage();
						hexportmsg.sendMessage(report);
					}
					return;
				} finally {
					if (msgreader != null) {
						try {
							msgreader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (msgsocket != null) {
						try {
							msgsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				try {
					String get = null;
					
					if (toip != null) {
						// The file is created only once a host is known.
						file.createNewFile();
						
						fw = new FileWriter(file);
						bw = new BufferedWriter(fw);
						
						exportsocket = new Socket(toip, port);
						exportsocket.setSoTimeout(30 * 1000);
						exportreader = new BufferedReader(new InputStreamReader(exportsocket.getInputStream(), "GBK"));
						exportwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(exportsocket.getOutputStream(), "GBK")), true);
						
						get = exportreader.readLine();
						// The request is sent only when the first line matches the fixed value.
						if (get.equals("!@#%^DR422f")) {
							exportwriter.println(83);
							exportwriter.println(userid);
							exportwriter.println(password);
							
							// Each note starts with a type line, or the end marker, followed by
							// from, to, the body up to its end marker, the send time and a result
							// flag. These are fewer fields than GetMsgList reads.
							while (true) {
									get = exportreader.readLine();
									if (get == null) {
										get = "ia&8g)@1Ki";
									}
									if (get.equals("ia&8g)@1Ki")) {
										break;
									}

									String from = exportreader.readLine();
									if (from == null) {
										from = "";
									}
									
									
									String to = exportreader.readLine();
									if (to == null) {
										to = "";
									}
									
									
									String msg = exportreader.readLine();
									if (msg == null) {
										msg = "";
									}
									
									String line = exportreader.readLine();
									if (line == null) {
										line = "eo*f#$%c91";
									}
									
									while (!line.equals("eo*f#$%c91")) {
										msg += "\n" + line;
										line = exportreader.readLine();
										if (line == null) {
											line = "eo*f#$%c91";
										}
									}
									
									
									String sendtime = exportreader.readLine();
									if (sendtime == null) {
										sendtime = "";
									}
									
									
									String noend = exportreader.readLine();
									if (noend == null) {
										noend = "2";
									}
									String succerr = "";
									if (noend.equals("0")) {
										succerr = "（退回：查无此人）";
									} else {
										succerr = "";
									}
									
									
									// Only type "0" writes a From/To line, with the returned mark
									// when the flag is "0". Every other type writes the
									// system-message header.
									if (get.equals("0")) {
										
										bw.write("From：" + from + "        To：" + to + succerr);
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									} else if (get.equals("1")) {
										
										bw.write("系统消息");
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									} else if (get.equals("2")) {
										
										bw.write("系统消息");
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									} else if (get.equals("3")) {
										bw.write("系统消息");
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									} else {
										bw.write("系统消息");
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									}
									bw.newLine();
									bw.write("*****************************");
									bw.newLine();
										
							}
							
						}
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					// Any failure during the download or while writing the file makes the handler
					// report a failed export.
					msgexportfile = "error";
				} finally {
					if (exportreader != null) {
						try {
							exportreader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (exportwriter != null) {
						exportwriter.close();
					}
					if (exportsocket != null) {
						try {
							exportsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bw != null) {
						try {
							bw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fw != null) {
						try {
							fw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (hexportmsg != null) {
						Message report = hexportmsg.obtainMessage();     // 为消息变量赋值
						hexportmsg.sendMessage(report);            // 发送消息
					}
				}
			}
		}.start();
	}
	
	/**
	 * Picks the action by the title text of the item, because item ids repeat with different
	 * meanings across the menus. The contains checks run in this order, so a broader check placed
	 * earlier would take titles meant for a later branch.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String menu = (String) item.getTitle();
		if (menu == null)
			menu = "";
		// Fetches the picked user's profile. The handler opens dialog 42 only if the progress
		// dialog was not cancelled.
		if (menu.contains("的概况")) {
			ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...",  
                    true);
    		pdialog.setCancelable(true);
    		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
	                    pdialog.dismiss();
	                }
					return false;
				}
            });
    		handleruserinfo=new Handler(Looper.getMainLooper()){
    	    	@Override
    	    	public void handleMessage(Message msg)
    	    	{
    	    		if(pdialog!=null && pdialog.isShowing())
    	    		{
    	    			pdialog.dismiss();
    	    			showDialog(42);
    	    		}
    	    	}
    	    };
    	    GetUserInfo(seluserid);
		} else if (menu.contains("打招呼")) {
			// Greeting and writing to oneself are refused, comparing ids without case.
			if(!userid.toUpperCase().equals(seluserid.toUpperCase()))
				showDialog(1);
			else
				Toast.makeText(instance, "这是你自己哟~", Toast.LENGTH_SHORT).show();
		} else if (menu.contains("写小纸条")) {
			if(!userid.toUpperCase().equals(seluserid.toUpperCase()))
				showDialog(2);
			else
				Toast.makeText(instance, "这是你自己哟~", Toast.LENGTH_SHORT).show();
		} else if (menu.contains("隐藏我的动态")) {
			// Both labels open dialog 3, which reads iamvisible to decide which way to switch.
			showDialog(3);
		} else if (menu.contains("公开我的动态")) {
			showDialog(3);
		} else if (menu.equals("删除该用户")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除"+seluserid+"吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									// In the friend list the row comes from li_friend, otherwise
									// from the status list. The row is removed locally before
									// DeleteFriend runs, since no reply comes back.
									if(viewhis[level]==1)
									{
										li_friend.remove(selitem);
										ListView list_friend = (ListView)findViewById(R.id.firendlist); 
								        SpecialAdapter lia_friend = (SpecialAdapter)list_friend.getAdapter();
								        lia_friend.notifyDataSetChanged();
									}
									else
									{
										listItem.remove(selitem);
										ListView list_friend = (ListView)findViewById(R.id.doinglist); 
								        SpecialAdapter lia_friend = (SpecialAdapter)list_friend.getAdapter();
								        lia_friend.notifyDataSetChanged();
									}
									DeleteFriend(seluserid);
							        Toast.makeText(instance, "已删除"+seluserid, Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("复制用户名")) {
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(seluserid);
	        Toast.makeText(instance, "已将“"+seluserid+"”复制到剪贴板", Toast.LENGTH_SHORT).show();
		} 
		else if (menu.contains("只看和") && menu.contains("相关的小纸条")) {
			// The main list is saved only when leaving level 0, so a filter chosen inside a
			// filtered view does not overwrite the saved list. ShowMsgList must run before
			// GetMsgList so that hmsg and li_msg belong to the new view.
			if(level==0)
				li_msg_bak=li_msg;
			getmsguserid=seluserid;
			ShowMsgList(1, false, 5);
			GetMsgList(20, "d*&f%0a+!uhhl^.t", "1", getmsguserid);
		} 
		else if (menu.equals("只看未读小纸条")) {
			if(level==0)
				li_msg_bak=li_msg;
			// Unread notes use view code 6 and filter type "2".
			ShowMsgList(1, false, 6);
			GetMsgList(20, "d*&f%0a+!uhhl^.t", "2", "");
		} else if (menu.equals("删除这张小纸条")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除这张小纸条吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									// The note is removed on the server and locally at once, by
									// its position selitem.
									DeleteMsg("d*&f%0a+!uhhl^.t", selmsg);
									li_msg.remove(selitem);
									ListView list = (ListView)findViewById(R.id.msglist); 
							        SpecialAdapter lia_msg = (SpecialAdapter)list.getAdapter();
							        lia_msg.notifyDataSetChanged();
							        Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} 
		else if (menu.contains("相关的小纸条") && menu.contains("删除")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除和"+seluserid+"相关的所有小纸条吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									// After removing all notes with that user, the full list is
									// rebuilt at level 0 and fetched again.
									DeleteMsg(seluserid, "d*&f%0a+!uhhl^.t");
									Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
									ShowMsgList(0, false, 4);
							        GetMsgList(20, "d*&f%0a+!uhhl^.t", "0", "");
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("删除所有小纸条")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除所有小纸条吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									DeleteMsg("d*&f%0a+!uhhl^.t", "d*&f%0a+!uhhl^.t");
									// Removing all notes clears the local list as well.
									li_msg.removeAll(li_msg);
									ListView list = (ListView)findViewById(R.id.msglist); 
									SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list.getAdapter();
									listItemAdapter_msg.notifyDataSetChanged();
							        Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("导出所有小纸条")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("要导出所有小纸条吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
								
									ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在导出，请稍候...",  
						                    true);
						    		pdialog.setCancelable(true);
						    		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode,
												KeyEvent event) {
											if (keyCode == KeyEvent.KEYCODE_BACK) {
							                    pdialog.dismiss();
							                }
											return false;
										}
						            });
						    		// The handler is assigned before ExportMsg() is started, so the
						    		// result message arrives through hexportmsg on the main looper.
						    		hexportmsg=new Handler(Looper.getMainLooper()){
						    			@Override
						    	    	public void handleMessage(Message msg)
						    	    	{
						    	    		if(pdialog!=null)
						    	    		{
						    					if(pdialog.isShowing())
						    					{
						    		    			pdialog.dismiss();
						    					
						    		    	        if(msgexportfile!=null)
						    		    	        {
						    		    	        	if(msgexportfile.equals("error"))
						    		    	        	Toast.makeText(instance, "导出小纸条失败！请检查网络是否正常，SD卡是否可用！", Toast.LENGTH_LONG).show();
						    		    	        	else
						    		    	        		Toast.makeText(instance, "导出小纸条成功！结果保存在"+Constant.MSGEXPORT_PATH+msgexportfile, Toast.LENGTH_LONG).show();
						    		    	        }
						    					}
						    					else
						    					{
						    						// export was cancelled: remove the partial file
						    						File f=new File(Constant.MSGEXPORT_PATH+msgexportfile);
						    						if(f.exists())
						    						{
						    							f.delete();
						    						}
						    					}
						    	    		}
						    	    		else
						    	    		{
						    	    			File f=new File(Constant.MSGEXPORT_PATH+msgexportfile);  
						    					if(f.exists())
						    					{
						    						f.delete();
						    					}
						    	    		}
						    	    	}
						    	    };
									ExportMsg();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("复制小纸条")) {
			// Copies the raw body, not the smiley-rendered one.
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(selmsgcontent);
	        Toast.makeText(instance, "已复制", Toast.LENGTH_SHORT).show();
		}
		else if (menu.equals("删除所有系统消息")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除所有系统消息吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									// "sys" as the user selects the system messages. The list is
									// then reloaded.
									DeleteMsg("sys", "d*&f%0a+!uhhl^.t");
									Toast.makeText(instance, "已删除所有系统消息", Toast.LENGTH_SHORT).show();
									ShowMsgList(0, false, 4);
							        GetMsgList(20, "d*&f%0a+!uhhl^.t", "0", "");
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("同意加他/她为好友")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("同意"+seluserid+"的好友请求吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									// Accept sends "1". The request row is removed locally.
									SendFriendConfirm(seluserid, "1");
									li_msg.remove(selitem);
									ListView list = (ListView)findViewById(R.id.msglist); 
							        SpecialAdapter lia_msg = (SpecialAdapter)list.getAdapter();
							        lia_msg.notifyDataSetChanged();
									Toast.makeText(instance, "你同意了"+seluserid+"的好友请求，他/她现在是你的好友了", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("忽略他/她的请求")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("忽略"+seluserid+"的好友请求吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									// Ignore sends "3".
									SendFriendConfirm(seluserid, "3");
									li_msg.remove(selitem);
									ListView list = (ListView)findViewById(R.id.msglist); 
							        SpecialAdapter lia_msg = (SpecialAdapter)list.getAdapter();
							        lia_msg.notifyDataSetChanged();
									Toast.makeText(instance, "你忽略了"+seluserid+"的好友请求", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("拒绝他/她的请求")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("拒绝"+seluserid+"的好友请求吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									// Reject sends "2".
									SendFriendConfirm(seluserid, "2");
									li_msg.remove(selitem);
									ListView list = (ListView)findViewById(R.id.msglist); 
							        SpecialAdapter lia_msg = (SpecialAdapter)list.getAdapter();
							        lia_msg.notifyDataSetChanged();
									Toast.makeText(instance, "你拒绝了"+seluserid+"的好友请求", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.contains("为好友")) {
			if(!userid.equals(seluserid))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setMessage("要加"+seluserid+"为好友吗？")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface alertdialog,
											int id) {
										alertdialog.dismiss();
										General.SendFriendRequest(seluserid);
										Toast.makeText(instance, "已向"+seluserid+"发出请求", Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
				Toast.makeText(instance, "这是你自己哟~", Toast.LENGTH_SHORT).show();
		}
		else if (menu.equals("复制药丸卡卡号")) {
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(seldiaryid);
	        Toast.makeText(instance, "卡号已复制", Toast.LENGTH_SHORT).show();
		}
		// The result of the superclass is returned after any branch above has run.
		return super.onContextItemSelected(item);
	}
	/**
	 * At level 0, broadcasts "weather.update" and finishes. From a filtered view opened off the
	 * full note list (viewhis[0] still 4), restores the saved list without fetching. In any other
	 * case it does nothing.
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
		else if(viewhis[0]==4)
		{
			li_msg=li_msg_bak;
			ShowMsgList(0, true, 4);
		}
	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// One item is enough for the menu key to open the menu. onMenuOpened then replaces it with
		// dialog 4.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	/**
	 * Returning false keeps the system menu from showing, so the menu key opens dialog 4 instead.
	 * The key listener of dialog 4 closes it again on the same key.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// 当菜单打开时，显示对话框
		showDialog(4);
		// 不再执行父类的onMenuOpened方法的代码
		return false;
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok;
		switch (keyCode) {
		// Back is always consumed here, so it never reaches the superclass.
		case KeyEvent.KEYCODE_BACK:
		      BackToLastView();
		      ok=true;
		      break;
		default:
			ok=super.onKeyDown(keyCode, event);
			break;
		}
		return ok;
	}
	
	
	/**
	 * Fetches another user's profile into the shared userinfo bundle and always posts
	 * handleruserinfo. The reply has lastuse but no publish flags or counters, so those keys keep
	 * whatever an earlier GetOwnInfo wrote.
	 */
	public void GetUserInfo(final String targetuserid){
		if(userinfo==null)
			userinfo=new Bundle();
		new Thread(){
			public void run(){
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				String DPaddr;
				int DPport;
				// 先从目录服务器取得数据服务器的地址和端口
				try{
					// A failed directory lookup still posts, so the progress dialog closes.
					server=new Socket("www.chatserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception ex){
					ex.printStackTrace();
					if(handleruserinfo!=null){
						Message msg=handleruserinfo.obtainMessage();
						handleruserinfo.sendMessage(msg);
					}
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException ex){
							ex.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException ex){
							ex.printStackTrace();
						}
					}
				}
				
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					// The fifteen value lines follow in a fixed order, and a missing line becomes
					// empty.
					if(in.readLine().equals("!@#%^DR422f")){
						out.println(62);
						out.println(userid);
						out.println(password);
						out.println(targetuserid);
						
						String line=in.readLine();
						if(line==null)
							line="";
						// Turns the "1900" and "-1" placeholders back into empty text, as
						// GetOwnInfo does.
						if(line.equals("1900"))
							line="";
						userinfo.putString("birth", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("sex", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("country", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("province", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("city", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("phonemodel", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("lastuse", line);
						line=in.readLine();
						if(line==null)
							line="";
						if(line.equals("-1"))
							line="";
						userinfo.putString("height", line);
						line=in.readLine();
						if(line==null)
							line="";
						if(line.equals("-1"))
							line="";
						userinfo.putString("weight", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("face", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("hair", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("glasses", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("constellation", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("blood", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("character", line);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException ex){
							ex.printStackTrace();
						}
					}
					if(out!=null)
						out.close();
					if(server!=null){
						try{
							server.close();
						}catch(IOException ex){
							ex.printStackTrace();
						}
					}
					if(handleruserinfo!=null){
						Message msg=handleruserinfo.obtainMessage();
						handleruserinfo.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	
	/**
	 * Puts the remote picture srcname into the ImageView srcid, looked up in dialog d or, when d
	 * is null, in the activity. When loadDrawable returns no drawable at once, a blank is shown
	 * and the callback sets the picture later, with an optional toast.
	 */
	public void SetResourcefromUrl(final String srcname,final int srcid,Dialog d,boolean needtoast){
		Ex_ImageLoader imgloader=new Ex_ImageLoader(1);
		Drawable d_image=null;
		if(d!=null){
			final ImageView img=(ImageView)d.findViewById(srcid);
			// An empty or null name loads nothing, so the blank picture and the toast follow.
			if(srcname!=null&&!srcname.equals(""))
				d_image=imgloader.loadDrawable("http://drawable.chatserver.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback(){
					public void imageLoaded(Drawable imageDrawable, String imageUrl){
						try  
						{
							 img.setImageDrawable(imageDrawable);
						}catch(Exception ex){
							 ex.printStackTrace();
						}
					}
				});
			// A drawable returned at once is used right away.
			if(d_image!=null){
				try{
					img.setImageDrawable(d_image);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else{
				try{
					img.setImageResource(R.drawable.blank);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				if(needtoast){
					Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			// The same steps as the dialog branch, with the view looked up in the activity.
			final ImageView img=(ImageView)findViewById(srcid);
			if(srcname!=null&&!srcname.equals(""))
				d_image=imgloader.loadDrawable("http://drawable.chatserver.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback(){
					public void imageLoaded(Drawable imageDrawable, String imageUrl){
						try  
						{
							 img.setImageDrawable(imageDrawable);
						}catch(Exception ex){
							 ex.printStackTrace();
						}
					}
				});
			if(d_image!=null){
				try{
					img.setImageDrawable(d_image);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else{
				try{
					img.setImageResource(R.drawable.blank);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				if(needtoast){
					Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	
	/**
	 * Wires the 90 smiley buttons, four delete buttons and page buttons to edit, looked up in
	 * dialog d or, when d is null, in the activity. getCurrentFocus must not be null, because the
	 * keyboard is hidden through its window token.
	 */
	public void InitSmiley(final EditText edit,final Dialog d){
		SmileyParser.init(instance);
		final SmileyParser sp=SmileyParser.getInstance();
		final Button[] bsmiley=new Button[90];
		
		if(d==null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			
		
			smileyflipper=(ViewFlipper)findViewById(R.id.vf);
			spageflipper=(ViewFlipper)findViewById(R.id.vfpage);
			
			SetResourcefromUrl("smiley_bg",R.id.smileybg,null,true);
			
			
			final Button[] bdel=new Button[4];
			
			int t=0;
			for(;t<90;t++){
				
				 // The loop index is copied into a final variable so each listener keeps its own
				 // smiley number.
				 final int fi=t;
				 bsmiley[t]=(Button)findViewById(SmileyParser.btns[t]);
				
				 bsmiley[t].setOnClickListener(new View.OnClickListener()
				 {public void onClick(View paramView)
				 {
				 // The number is padded to three digits. For example, 7 becomes "007", so every
				 // code such as "[s007]" is six characters long.
				 String str=Integer.toString(fi);
				 if(str.length()==1)
				 str="00"+str;
				 else if(str.length()==2)
				 str="0"+str;
			
				 // Inserts the code at the cursor, redraws the whole text from curtext (which the
				 // TextWatcher updated on that insert), then places the cursor six characters
				 // further, right after the code.
				 int k=edit.getSelectionStart();
				 Editable et=edit.getText();
				 et.insert(k,"[s"+str+"]");
				
				 CharSequence test=sp.strToSmiley(curtext);
				 edit.setText(test);
				 edit.setSelection(k+6);
			
				 }
				});
				
				 
			}
			bdel[0]=(Button)findViewById(R.id.del1);
			bdel[1]=(Button)findViewById(R.id.del2);
			bdel[2]=(Button)findViewById(R.id.del3);
			bdel[3]=(Button)findViewById(R.id.del4);
			for(int t0=0;t0<4;t0++){
					bdel[t0].setOnClickListener(new View.OnClickListener()
					 {public void onClick(View paramView)
					 {
					 // With the cursor at position k, a "[" at k-6 and a "]" at k-1 mean a
					 // six-character smiley code ends at the cursor, and the whole code is
					 // removed. Otherwise one character is removed. For example, "ab[s012]" with
					 // k=8 has "[" at 2, so positions 2 to 8 are deleted.
					 int k=edit.getSelectionStart();
					 Editable et=edit.getText();
					 if(k>=6)
					 {
					 //判断当前光标左边的文本是不是表情占位符
					 String str1=curtext.substring(k-1,k);
					 if(curtext.substring(k-6, k-5).equals("[")&&str1.equals("]")){
					 et.delete(k-6,k);
					 }
					 else
					 {
					 et.delete(k-1, k);
					 }
					 }
					 //如果k==0没有表情字符，并且k<6可以知道第一个字符是文本直接删除即可
					 else if(k>0)
					 {
					 et.delete(k-1, k);
					 }
			
					 }
					 });
				
				 

			
			}
			
			Button bpre=(Button)findViewById(R.id.pre);
			 bpre.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v) {
				  // Previous slides right and next slides left. Both flippers move together so the
				  // indicator stays on the same page.
				  smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
				  smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
			   smileyflipper.showPrevious();
			   spageflipper.showPrevious();
			  }
			 });
			 Button bnext=(Button)findViewById(R.id.next);
			 bnext.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
					  smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					  smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
				   smileyflipper.showNext();
				   spageflipper.showNext();
				  }
				 });
		
		
			 RelativeLayout r=(RelativeLayout)findViewById(R.id.rofsmiley);
			 // Setting a listener makes the panel clickable, so taps on it are consumed there
			 // instead of reaching the views under it.
			 r.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
					  {
					  }
				  }
				 });
			
		}else{
			
			// The same wiring as the branch above, with every view looked up in the dialog.
			InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(d.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			
			smileyflipper=(ViewFlipper)d.findViewById(R.id.vf);
			spageflipper=(ViewFlipper)d.findViewById(R.id.vfpage);
			
			SetResourcefromUrl("smiley_bg",R.id.smileybg,d,true);
		
			final Button[] bdel=new Button[4];
			
			int t=0;
			for(;t<90;t++){
				
				 final int fi=t;
				 bsmiley[t]=(Button)d.findViewById(SmileyParser.btns[t]);
				
				 bsmiley[t].setOnClickListener(new View.OnClickListener()
				 {public void onClick(View paramView)
				 {
				 String str=Integer.toString(fi);
				 if(str.length()==1)
				 str="00"+str;
				 else if(str.length()==2)
				 str="0"+str;
			
				 int k=edit.getSelectionStart();
				 Editable et=edit.getText();
				 et.insert(k,"[s"+str+"]");
				
				 CharSequence test=sp.strToSmiley(curtext);
				 edit.setText(test);
				 edit.setSelection(k+6);
			
				 }
				});
				
				 
			}
			bdel[0]=(Button)d.findViewById(R.id.del1);
			bdel[1]=(Button)d.findViewById(R.id.del2);
			bdel[2]=(Button)d.findViewById(R.id.del3);
			bdel[3]=(Button)d.findViewById(R.id.del4);
			for(int t0=0;t0<4;t0++){
					bdel[t0].setOnClickListener(new View.OnClickListener()
					 {public void onClick(View paramView)
					 {
					 int k=edit.getSelectionStart();
					 Editable et=edit.getText();
					 if(k>=6)
					 {
					 //判断当前光标左边的文本是不是表情占位符
					 String str1=curtext.substring(k-1,k);
					 if(curtext.substring(k-6, k-5).equals("[")&&str1.equals("]")){
					 et.delete(k-6,k);
					 }
					 else
					 {
					 et.delete(k-1, k);
					 }
					 }
					 //如果k==0没有表情字符，并且k<6可以知道第一个字符是文本直接删除即可
					 else if(k>0)
					 {
					 et.delete(k-1, k);
					 }
			
					 }
					 });
				
				 

			
			}
			
			Button bpre=(Button)d.findViewById(R.id.pre);
			 bpre.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v) {
				  smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
				  smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
			   smileyflipper.showPrevious();
			   spageflipper.showPrevious();
			  }
			 });
			 Button bnext=(Button)d.findViewById(R.id.next);
			 bnext.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
					  smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					  smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
				   smileyflipper.showNext();
				   spageflipper.showNext();
				  }
				 });
		
		
			 RelativeLayout r=(RelativeLayout)d.findViewById(R.id.rofsmiley);
			 r.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
					  {
					  }
				  }
				 });
			
		}
	}

	/**
	 * Fills the greeting dialog with one checkbox per line of filename after the first, three per
	 * table row and at most 100. The boxes behave as a single choice, and the submit button
	 * confirms and sends the checked text to seluserid.
	 */
	public void LoadCheckBoxtoDialog(Dialog dialog, String filename) {
		dialog.setContentView(R.layout.vdiary_dialog_select);
		selcheckbox = -1;
		TableLayout table = (TableLayout) dialog.findViewById(R.id.table);
		TableRow tr = null;
		final CheckBox cb[] = new CheckBox[100];
		File bf=new File(filename);
		// When the file is missing, General.CreateAction is called before the file is read.
		if (!bf.exists()) General.CreateAction();
		boolean error=false;
		int cn=0;
		try {
			FileReader bfr=new FileReader(bf);
			BufferedReader bbr=new BufferedReader(bfr);
			String btm=bbr.readLine();
			if (btm==null) btm="";
			// The first line must not be empty and is not shown as a box.
			if (btm.equals("")) error=true;
			btm=bbr.readLine();
			int n=0;
			// three checkboxes per table row
			while (btm!=null) {	
				// For example, 7 lines give rows that are added after the 3rd and the 6th box, and
				// the 7th box's row is added after the loop because 7 % 3 = 1.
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
				if (cn>99) break;
			}
			if ((n%3)>0) table.addView(tr);
		} catch (FileNotFoundException e1) {
			error=true;
			e1.printStackTrace();
		} catch (IOException e1) {
			error=true;
			e1.printStackTrace();
		}
		// After an error no click listeners are attached, so selcheckbox stays -1 and submit only
		// asks the user to check one.
		if (error) {
			General.CreateAction(); 
		} else 
		for (int i=0;i<cn;i++){
			final int j=i;
			cb[i].setOnClickListener(new OnClickListener(){
				public void onClick(View view) {
					// Unchecks the previous box so that only one stays checked.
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
					// The picker closes as soon as the confirmation is shown.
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
  
	/**
	 * Dialogs 5, 2 and 4 use the NobgDialog style. Each dialog hides the soft keyboard, and its
	 * content is set in onPrepareDialog, which runs on every showDialog call, so each opening
	 * rebuilds it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    if ((id == 5) || (id == 2) || (id == 4)) 
	    	dialog = new Dialog(this, R.style.NobgDialog);
	    else dialog = new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {

		ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		switch (id) {
		case 1:
			// Dialog 1 is the greeting picker, filled from the action file.
			LoadCheckBoxtoDialog(dialog, "/data/data/Buddy.ZF/v22.ini");
			break;

		case 2:
			dialog.setContentView(R.layout.vdiary_dialog_sendmsg);
			SetResourcefromUrl("vdiary_msg_v300", R.id.bg, dialog, true);

			Button busepills = (Button) dialog.findViewById(R.id.usepills);
			// Opens the MysteryPills activity with func "7" and from "sendmsg".
			busepills.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "7");
					intent.putExtra("from", "sendmsg");
					startActivity(intent);
				}
			});

			final EditText eto = (EditText) dialog.findViewById(R.id.to);

			final EditText esendmsg = (EditText) dialog.findViewById(R.id.edit);

			// Prefills the recipient with the picked user and clears the previous check result, so
			// an unchecked recipient is not refused.
			eto.setText(seluserid);
			userexistresult = "";

			eto.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				public void onFocusChange(View arg0, boolean hasFocus) {
					// Leaving a non-empty recipient field checks that the user exists. The result
					// arrives through hcheckuser.
					if (hasFocus == false) {
						String to = String.valueOf(eto.getText());
						if (to == null)
							to = "";
						if (to.equals("")) return;
						CheckUserExist(to);
					}
				}

			});

			eto.setOnLongClickListener(new View.OnLongClickListener() {

				public boolean onLongClick(View arg0) {
					eto.showContextMenu();
					return true;
				}

			});

			eto.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

				public void onCreateContextMenu(ContextMenu menu, View arg1,

				ContextMenu.ContextMenuInfo arg2) {
					menu.clearHeader();
					menu.clear();
					// Each of the three items sets its own htolist and fetches one list type: "0"
					// friends, "1" followed users, "2" recent contacts.
					menu.add(0, 0, 0, "从好友中选择")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										public boolean onMenuItemClick(
												MenuItem arg0) {
											final ProgressDialog pdialog = ProgressDialog
													.show(instance, "",
															"正在获取...", true);
											pdialog.setCancelable(true);
											pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {
													if (keyCode == KeyEvent.KEYCODE_BACK)
														pdialog.dismiss();
													return false;
												}
											});

											htolist = new Handler(
													Looper.getMainLooper()) {
												public void handleMessage(
														Message msg) {
													// A result that arrives after the composer closed is
													// dropped.
													if ((msgdialog == null)
															|| (!msgdialog
																	.isShowing())) {
														return;
													}
													boolean removed = false;
													boolean needtoshow = false;
													// While the picker shows, the loading row of a page
													// fetch is removed first.
													if ((todialog != null)
															&& (todialog
																	.isShowing())) {
														removed = RemoveGettingNote_To();
													}

													if ((pdialog != null)
															&& ((pdialog
																	.isShowing()) || removed == true)) {
														if ((pdialog
																.isShowing()))
															pdialog.dismiss();
														needtoshow = true;
													}

													// showDialog(6) must run before AddToList, because
													// preparing dialog 6 creates li_to and sets
													// list_to_bak. When the picker already shows, the
													// page is appended to it instead.
													if (needtoshow) {
														if (todialog == null) {
															showDialog(6);
															AddToList();
														} else if (!todialog
																.isShowing()) {
															showDialog(6);
															AddToList();
														} else {
															RemoveGettingNote_To();
															AddToList();
														}
													}
												}
											};

											// The type is kept so paging in dialog 6 asks for the
											// same list.
											tolisttype = "0";
											GetToList("0", "d*&f%0a+!uhhl^.t",
													20);
											return false;
										}
									});

					menu.add(0, 1, 0, "从关注的人中选择")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										public boolean onMenuItemClick(
												MenuItem arg0) {
											final ProgressDialog pdialog = ProgressDialog
													.show(instance, "",
															"正在获取...", true);
											pdialog.setCancelable(true);
											pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {
													if (keyCode == KeyEvent.KEYCODE_BACK)
														pdialog.dismiss();
													return false;
												}
											});

											htolist = new Handler(
													Looper.getMainLooper()) {
												public void handleMessage(
														Message msg) {
													if ((msgdialog == null)
															|| (!msgdialog
																	.isShowing())) {
														return;
													}
													boolean removed = false;
													boolean needtoshow = false;
													if ((todialog != null)
															&& (todialog
																	.isShowing())) {
														removed = RemoveGettingNote_To();
													}

													if ((pdialog != null)
															&& ((pdialog
																	.isShowing()) || removed == true)) {
														if ((pdialog
																.isShowing()))
															pdialog.dismiss();
														needtoshow = true;
													}

													if (needtoshow) {
														if (todialog == null) {
															showDialog(6);
															AddToList();
														} else if (!todialog
																.isShowing()) {
															showDialog(6);
															AddToList();
														} else {
															RemoveGettingNote_To();
															AddToList();
														}
													}
												}
											};

											tolisttype = "1";
											GetToList("1", "d*&f%0a+!uhhl^.t",
													20);
											return false;
										}
									});

					menu.add(0, 2, 0, "最近联系过的人")
							.setOnMenuItemClickListener(
									new MenuItem.OnMenuItemClickListener() {

										public boolean onMenuItemClick(
												MenuItem arg0) {
											final ProgressDialog pdialog = ProgressDialog
													.show(instance, "",
															"正在获取...", true);
											pdialog.setCancelable(true);
											pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
												public boolean onKey(
														DialogInterface dialog,
														int keyCode,
														KeyEvent event) {
													if (keyCode == KeyEvent.KEYCODE_BACK)
														pdialog.dismiss();
													return false;
												}
											});

											htolist = new Handler(
													Looper.getMainLooper()) {
												public void handleMessage(
														Message msg) {
													if ((msgdialog == null)
															|| (!msgdialog
																	.isShowing())) {
														return;
													}
													boolean removed = false;
													boolean needtoshow = false;
													if ((todialog != null)
															&& (todialog
																	.isShowing())) {
														removed = RemoveGettingNote_To();
													}

													if ((pdialog != null)
															&& ((pdialog
																	.isShowing()) || removed == true)) {
														if ((pdialog
																.isShowing()))
															pdialog.dismiss();
														needtoshow = true;
													}

													if (needtoshow) {
														if (todialog == null) {
															showDialog(6);
															AddToList();
														} else if (!todialog
																.isShowing()) {
															showDialog(6);
															AddToList();
														} else {
															RemoveGettingNote_To();
															AddToList();
														}
													}
												}
											};

											tolisttype = "2";
											GetToList("2", "d*&f%0a+!uhhl^.t",
													20);
											return false;
										}
									});

				}
			});

			esendmsg.addTextChangedListener(new TextWatcher() {
				// Keeps curtext in step with the editor, for the smiley buttons.
				public void afterTextChanged(Editable s) {
					curtext = String.valueOf(esendmsg.getText());
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}
			});

			// Restores the saved draft with its smiley codes drawn as pictures.
			if (!dialogtextbak.equals("")) {
				SmileyParser.init(instance);
				SmileyParser sp = SmileyParser.getInstance();
				esendmsg.setText(sp.strToSmiley(dialogtextbak));
			}

			final Button showsmileymsg = (Button) dialog
					.findViewById(R.id.showsmiley);
			showsmileymsg.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r = (RelativeLayout) dialog
							.findViewById(R.id.r0);
					ViewGroup.LayoutParams p = r.getLayoutParams();
					// Closing the panel scales from a 320 by 384 base and opening from a 290 by
					// 239 base, so each branch undoes the other. For example, a height of 384
					// gives h = 1 and a new height of 239, and a width of 320 gives w = 1 and a
					// new width of 290.
					if (smileyshowing) {
						float h = (float) p.height / 384;
						float w = (float) p.width / 320;
						p.height = (int) (p.height - h * 145);
						p.width = (int) (w * 290);
						r.setLayoutParams(p);
						RelativeLayout rsmiley = (RelativeLayout) dialog
								.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(View.INVISIBLE);
						smileyshowing = false;
						showsmileymsg
								.setBackgroundResource(R.drawable.btnbg_smiley_show);
					} else {
						float h = (float) p.height / 239;
						float w = (float) p.width / 290;
						p.height = (int) (p.height + h * 145);
						p.width = (int) (w * 320);
						r.setLayoutParams(p);
						RelativeLayout rsmiley = (RelativeLayout) dialog
								.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(View.VISIBLE);
						InitSmiley(esendmsg, dialog);
						smileyshowing = true;
						showsmileymsg
								.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});

			esendmsg.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
				public void onFocusChange(View arg0, boolean arg1) {
					// The smiley button shows only while the editor has focus. Losing focus also
					// closes an open panel, using the same shrink as the button.
					if (arg1)
						showsmileymsg.setVisibility(View.VISIBLE);
					else {
						if (smileyshowing) {
							RelativeLayout r = (RelativeLayout) dialog
									.findViewById(R.id.r0);
							ViewGroup.LayoutParams p = r.getLayoutParams();
							float h = (float) p.height / 384;
							float w = (float) p.width / 320;
							p.height = (int) (p.height - h * 145);
							p.width = (int) (w * 290);
							r.setLayoutParams(p);
							RelativeLayout rsmiley = (RelativeLayout) dialog
									.findViewById(R.id.rsmiley);
							rsmiley.setVisibility(View.INVISIBLE);
							smileyshowing = false;
							showsmileymsg
									.setBackgroundResource(R.drawable.btnbg_smiley_show);
						}
						showsmileymsg.setVisibility(View.INVISIBLE);
					}
				}
			});

			final Button submit = (Button) dialog.findViewById(R.id.submit);
			final Button cancel = (Button) dialog.findViewById(R.id.cancel);

			submit.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					if (inprison) {
						Toast.makeText(instance, "你正在潜水中心潜水，无法给别人写小纸条",
								Toast.LENGTH_LONG).show();
						return;
					}
					String msg = String.valueOf(esendmsg.getText());
					String to = String.valueOf(eto.getText());
					if (msg == null)
						msg = "";
					if (to == null)
						to = "";
					// Checks run in this order: a recipient is entered, it was not reported
					// missing, and the body is not empty.
					if (to.equals("")) {
						Toast.makeText(instance, "请输入接收人！", Toast.LENGTH_SHORT)
								.show();
						return;
					} else if (userexistresult.equals("查无此人")) {
						Toast.makeText(instance, "你输入的发送对象有误！",
								Toast.LENGTH_SHORT).show();
						return;
					} else if (msg.equals("")) {
						Toast.makeText(instance, "你还没写东西呢！",
								Toast.LENGTH_SHORT).show();
						return;
					}

					AlertDialog.Builder builder = new AlertDialog.Builder(
							instance);
					builder.setMessage("确定递出小纸条吗？").setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();

									// The text is read again, since it may have changed while the
									// confirmation was open.
									String msg = String.valueOf(esendmsg
											.getText());
									String to = String.valueOf(eto.getText());
									if (msg == null)
										msg = "";
									if (to == null)
										to = "";
									if (userexistresult.equals("查无此人")
											|| msg.equals(""))
										return;

									dialog.dismiss();
									// Clearing both the draft and the editor leaves nothing to
									// restore the next time dialog 2 opens.
									dialogtextbak = "";
									esendmsg.setText("");
									// The sent text is also put on the clipboard, as the toast
									// says.
									ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
									clipboard.setText(msg);
									General.SendMsg(userid, to, msg);
									Toast.makeText(
											instance,
											"给"
													+ to
													+ "的小纸条已递出，小纸条内容已复制到剪贴板！",
											Toast.LENGTH_SHORT).show();

									// In a note view the sent note is added at the top as a type
									// "5" row with an empty msgid, so it cannot be deleted on its
									// own until the list is fetched again.
									if (viewhis[level] == 4
											|| viewhis[level] == 5
											|| viewhis[level] == 6) {
										SimpleDateFormat format = new SimpleDateFormat(
												"yyyy-MM-dd HH:mm:ss");
										String sendtime = format
												.format(new Date());
										HashMap<String, Object> map = new HashMap<String, Object>();
										map.put("type", "5");
										map.put("msgid", "");
										map.put("msgtype", "0");
										map.put("from", "From: " + userid);
										map.put("to", "To: " + to);
										map.put("msg", msg);
										map.put("sendtime", "发送时间："
												+ sendtime);
										map.put("succflag", "");

										li_msg.add(0, map);
										ListView list = (ListView) findViewById(R.id.msglist);
										SpecialAdapter listItemAdapter_msg = (SpecialAdapter) list
												.getAdapter();
										listItemAdapter_msg.notifyDataSetChanged();
									}
								}
							}).setNegativeButton("取消",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface alertdialog,
												int id) {

											alertdialog.dismiss();
										}
									});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});

			cancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			// Kept so the handlers can tell whether this composer is still open.
			msgdialog = dialog;

			hcheckuser = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					if ((msgdialog == null) || (!msgdialog.isShowing()))
						return;

					TextView tresult = (TextView) msgdialog
							.findViewById(R.id.exist);
					tresult.setText(userexistresult);
				}
			};
			Toast.makeText(instance, "长按“To”的编辑框可弹出选择菜单", Toast.LENGTH_SHORT).show();
			break;

		case 3:
			dialog.setContentView(R.layout.bbs_dialog_ask);

			TextView tmsg = (TextView) dialog.findViewById(R.id.message);
			String message;

			// The question asked depends on whether the status is public now.
			if (iamvisible.equals("1"))
				message = "        确定要隐藏自己的动态，不让朋友们看见吗？";
			else
				message = "        确定要公开自己的动态，让大家都能看见吗？";

			tmsg.setText(message);

			Button bok = (Button) dialog.findViewById(R.id.submit);
			bok.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {

					// Updates iamvisible and the icon at once, without waiting for
					// ChangeDoVisible. The icon view belongs to the status layout, from whose menu
					// this dialog is opened.
					if (iamvisible.equals("1")) {
						ChangeDoVisible("0");
						Toast.makeText(instance, "已隐身", Toast.LENGTH_SHORT)
								.show();
						iamvisible = "0";

						ImageView ivisible = (ImageView) findViewById(R.id.invisible);
						ivisible.setBackgroundResource(R.drawable.doing_invisible);
					} else {
						ChangeDoVisible("1");
						Toast.makeText(instance, "已公开", Toast.LENGTH_SHORT)
								.show();
						iamvisible = "1";

						ImageView ivisible = (ImageView) findViewById(R.id.invisible);
						ivisible.setBackgroundResource(R.drawable.blank);
					}

					dialog.dismiss();
				}
			});

			Button bcancel = (Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;

		case 4:
			dialog.setContentView(R.layout.friends_dialog_menu);
			SetResourcefromUrl("vdiary_mainmenu_v300", R.id.bg, dialog, true);

			// The menu key closes this menu, so the same key both opens and closes it.
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {

					if (keyCode == KeyEvent.KEYCODE_MENU) {
						dialog.dismiss();
					}
					return false;
				}
			});

			Button bfriends = (Button) dialog.findViewById(R.id.friends);
			bfriends.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					// ShowFriendList runs before the fetch so that hfriend and the list are ready.
					ShowFriendList(false);
					GetFriendList(1, 20, "d*&f%0a+!uhhl^.t",
							"d*&f%0a+!uhhl^.t");
				}
			});

			Button bdoing = (Button) dialog.findViewById(R.id.doing);
			bdoing.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					final ProgressDialog pdialog = ProgressDialog.show(
							getInstance(), "", "正在获取动态...", true);
					pdialog.setCancelable(true);
					// The status view code is set only once the fetch ends with the progress
					// dialog still showing.
					handlerget = new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							if ((pdialog != null) && (pdialog.isShowing())) {
								pdialog.dismiss();
								level = 0;
								viewhis[level] = 2;
								ShowDoingList();
							}
						}
					};

					GetDoingList("a");
				}
			});

			Button bsearchuser = (Button) dialog
					.findViewById(R.id.searchuser);
			bsearchuser.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					showDialog(5);
				}
			});

			Button bmsg = (Button) dialog.findViewById(R.id.msg);
			bmsg.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					// Opens the full note list at level 0, then fetches its first page.
					ShowMsgList(0, false, 4);
					GetMsgList(20, "d*&f%0a+!uhhl^.t", "0", "");
				}
			});

			Button bnewmsg = (Button) dialog.findViewById(R.id.newmsg);
			bnewmsg.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					showDialog(2);
				}
			});

			Button myinfo = (Button) dialog.findViewById(R.id.myinfo);
			myinfo.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					// ShowMyInfo runs before GetOwnInfo so that handlermyinfo exists when the
					// reply comes.
					level = 0;
					viewhis[level] = 7;
					ShowMyInfo();
					GetOwnInfo();
				}
			});
			break;

		case 5:
			dialog.setContentView(R.layout.friends_dialog_searchuser);
			SetResourcefromUrl("wish_searchuserbg", R.id.bg, dialog, true);

			// The jqsearch button. Each search builds a new result list and adapter, so earlier
			// results go away.
			Button bjqsearch = (Button) dialog.findViewById(R.id.jqsearch);
			bjqsearch.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					ListView list_tuser = (ListView) dialog
							.findViewById(R.id.userlist);
					final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
					final SpecialAdapter lia_tuser = new SpecialAdapter(
							instance, li_tuser, R.layout.wishes_listitem_tuser,
							new String[] { "userid" },
							new int[] { R.id.userid });
					list_tuser.setAdapter(lia_tuser);
					list_tuser
							.setOnItemClickListener(new ListView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos, long arg3) {
									final String tuser = (String) li_tuser.get(pos)
											.get("userid");

									// Ignores empty rows and the not-found row.
									if (tuser == null || tuser.equals("")
											|| tuser.equals("找不到符合条件的用户"))
										return;

									AlertDialog.Builder builder = new AlertDialog.Builder(
											instance);
									builder.setMessage("确定加" + tuser + "为好友吗？")
											.setCancelable(false).setPositiveButton(
													"确定", new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface alertdialog,
																int id) {

															alertdialog.dismiss();

															General.SendFriendRequest(tuser);
															Toast.makeText(
																	instance,
																	"已向"
																			+ tuser
																			+ "发出请求",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													}).setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface alertdialog,
																int id) {
															alertdialog.dismiss();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();

								}
							});

					list_tuser
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									HashMap<String, Object> map = li_tuser
											.get(position);
									// Only records the user. Returning false leaves the long press
									// unconsumed, so the list's context menu is opened.
									seluserid = (String) map.get("userid");
									if (seluserid == null)
										seluserid = "";
									return false;
								}
							});

					list_tuser
							.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

								public void onCreateContextMenu(
										ContextMenu menu,
										View arg1,

										ContextMenu.ContextMenuInfo arg2) {

									// Menu items are offered only for another user, compared
									// without case.
									if (!seluserid.equals("")
											&& !userid.toUpperCase().equals(
													seluserid.toUpperCase())) {
										menu.add(0, 1, 0,
												seluserid + "的概况")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {

															public boolean onMenuItemClick(
																	MenuItem arg0) {
																final ProgressDialog pdialog = ProgressDialog
																		.show(instance,
																				"",
																				"正在获取...",
																				true);
																pdialog.setCancelable(true);
																pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
																	public boolean onKey(
																			DialogInterface dialog,
																			int keyCode,
																			KeyEvent event) {
																		if (keyCode == KeyEvent.KEYCODE_BACK)
																			pdialog.dismiss();
																		return false;
																	}
																});

																// The profile is shown only if the fetch was not
																// cancelled.
																handleruserinfo = new Handler(
																		Looper.getMainLooper()) {
																	public void handleMessage(
																			Message msg) {
																		if ((pdialog != null)
																				&& (pdialog
																						.isShowing())) {
																			pdialog.dismiss();
																			showDialog(42);
																		}
																	}
																};

																GetUserInfo(seluserid);
																return false;
															}
														});

										menu.add(0, 2, 0, "复制用户名")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
																clipboard
																		.setText(seluserid);
																Toast.makeText(
																		instance,
																		"已将“"
																				+ seluserid
																				+ "”复制到剪贴板",
																		Toast.LENGTH_SHORT)
																		.show();
																return false;
															}
														});

										menu.add(0, 3, 0, "向" + seluserid + "打招呼")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.toUpperCase()
																		.equals(seluserid
																				.toUpperCase()))
																	showDialog(1);
																else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});

										menu.add(0, 4, 0, "给" + seluserid + "写小纸条")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.toUpperCase()
																		.equals(seluserid
																				.toUpperCase()))
																	showDialog(2);
																else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});

										menu.add(0, 5, 0, "加" + seluserid + "为好友")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.equals(seluserid)) {
																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			instance);
																	builder.setMessage(
																			"要加" + seluserid + "为好友吗？")
																			.setCancelable(
																					false)
																			.setPositiveButton(
																					"确定",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface alertdialog,
																								int id) {

																							alertdialog.dismiss();

																							General.SendFriendRequest(seluserid);
																							Toast.makeText(
																									instance,
																									"已向"
																											+ seluserid
																											+ "发出请求",
																									Toast.LENGTH_SHORT)
																									.show();
																						}
																					})
																			.setNegativeButton(
																					"取消",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface alertdialog,
																								int id) {
																							alertdialog.dismiss();
																						}
																					});
																	AlertDialog alert = builder
																			.create();
																	alert.show();
																} else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});
									}
								}
							});

					EditText etuser = (EditText) dialog.findViewById(R.id.user);

					String stuser = String.valueOf(etuser.getText());
					if (stuser == null)
						stuser = "";
					// An empty keyword starts no search.
					if (stuser.equals("")) {
						Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					final ProgressDialog pdialog = ProgressDialog.show(
							instance, "", "正在搜索...", true);
					pdialog.setCancelable(true);
					final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
					hsearchuser = new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							if ((pdialog != null) && (pdialog.isShowing())) {
								pdialog.dismiss();
								li_tuser.addAll(found);
								lia_tuser.notifyDataSetChanged();
								Toast.makeText(instance,
										"更多功能请长按搜索结果", Toast.LENGTH_SHORT)
										.show();
							}

						}
					};
					// SearchTUser fills found on its own thread. hsearchuser then moves the rows
					// into li_tuser and refreshes lia_tuser, but only if the search was not
					// cancelled.
					SearchTUser(stuser, true, found);

				}
			});

			// The mhsearch button works like jqsearch, but SearchTUser gets false.
			Button bmhsearch = (Button) dialog.findViewById(R.id.mhsearch);
			bmhsearch.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					ListView list_tuser = (ListView) dialog
							.findViewById(R.id.userlist);
					final ArrayList<HashMap<String, Object>> li_tuser = new ArrayList<HashMap<String, Object>>();
					final SpecialAdapter lia_tuser = new SpecialAdapter(
							instance, li_tuser, R.layout.wishes_listitem_tuser,
							new String[] { "userid" },
							new int[] { R.id.userid });
					list_tuser.setAdapter(lia_tuser);

					list_tuser
							.setOnItemClickListener(new ListView.OnItemClickListener() {
								public void onItemClick(AdapterView<?> arg0,
										View arg1, int pos, long arg3) {
									final String tuser = (String) li_tuser.get(pos)
											.get("userid");

									if (tuser == null || tuser.equals("")
											|| tuser.equals("找不到符合条件的用户"))
										return;

									AlertDialog.Builder builder = new AlertDialog.Builder(
											instance);
									builder.setMessage("确定加" + tuser + "为好友吗？")
											.setCancelable(false)
											.setPositiveButton(
													"确定",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface alertdialog,
																int id) {

															alertdialog.dismiss();

															General.SendFriendRequest(tuser);
															Toast.makeText(
																	instance,
																	"已向"
																			+ tuser
																			+ "发出请求",
																	Toast.LENGTH_SHORT)
																	.show();
														}
													})
											.setNegativeButton(
													"取消",
													new DialogInterface.OnClickListener() {
														public void onClick(
																DialogInterface alertdialog,
																int id) {
															alertdialog.dismiss();
														}
													});
									AlertDialog alert = builder.create();
									alert.show();

								}
							});

					list_tuser
							.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
								public boolean onItemLongClick(
										AdapterView<?> arg0, View arg1,
										int position, long arg3) {
									HashMap<String, Object> map = li_tuser
											.get(position);
									seluserid = (String) map.get("userid");
									if (seluserid == null)
										seluserid = "";
									return false;
								}
							});

					list_tuser
							.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

								public void onCreateContextMenu(
										ContextMenu menu,
										View arg1,

										ContextMenu.ContextMenuInfo arg2) {

									if (!seluserid.equals("")
											&& !userid.toUpperCase().equals(
													seluserid.toUpperCase())) {
										menu.add(0, 1, 0,
												seluserid + "的概况")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {

															public boolean onMenuItemClick(
																	MenuItem arg0) {
																final ProgressDialog pdialog = ProgressDialog
																		.show(instance,
																				"",
																				"正在获取...",
																				true);
																pdialog.setCancelable(true);
																pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
																	public boolean onKey(
																			DialogInterface dialog,
																			int keyCode,
																			KeyEvent event) {
																		if (keyCode == KeyEvent.KEYCODE_BACK)
																			pdialog.dismiss();
																		return false;
																	}
																});

																handleruserinfo = new Handler(
																		Looper.getMainLooper()) {
																	public void handleMessage(
																			Message msg) {
																		if ((pdialog != null)
																				&& (pdialog
																						.isShowing())) {
																			pdialog.dismiss();
																			showDialog(42);
																		}
																	}
																};

																GetUserInfo(seluserid);
																return false;
															}
														});

										menu.add(0, 2, 0, "复制用户名")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
																clipboard
																		.setText(seluserid);
																Toast.makeText(
																		instance,
																		"已将“"
																				+ seluserid
																				+ "”复制到剪贴板",
																		Toast.LENGTH_SHORT)
																		.show();
																return false;
															}
														});

										menu.add(0, 3, 0, "向" + seluserid + "打招呼")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.toUpperCase()
																		.equals(seluserid
																				.toUpperCase()))
																	showDialog(1);
																else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});

										menu.add(0, 4, 0, "给" + seluserid + "写小纸条")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.toUpperCase()
																		.equals(seluserid
																				.toUpperCase()))
																	showDialog(2);
																else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});

										menu.add(0, 5, 0, "加" + seluserid + "为好友")
												.setOnMenuItemClickListener(
														new MenuItem.OnMenuItemClickListener() {
															public boolean onMenuItemClick(
																	MenuItem arg0) {
																if (!userid
																		.equals(seluserid)) {
																	AlertDialog.Builder builder = new AlertDialog.Builder(
																			instance);
																	builder.setMessage(
																			"要加" + seluserid + "为好友吗？")
																			.setCancelable(
																					false)
																			.setPositiveButton(
																					"确定",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface alertdialog,
																								int id) {

																							alertdialog.dismiss();

																							General.SendFriendRequest(seluserid);
																							Toast.makeText(
																									instance,
																									"已向"
																											+ seluserid
																											+ "发出请求",
																									Toast.LENGTH_SHORT)
																									.show();
																						}
																					})
																			.setNegativeButton(
																					"取消",
																					new DialogInterface.OnClickListener() {
																						public void onClick(
																								DialogInterface alertdialog,
																								int id) {
																							alertdialog.dismiss();
																						}
																					});
																	AlertDialog alert = builder
																			.create();
																	alert.show();
																} else
																	Toast.makeText(
																			instance,
																			"这是你自己哟~",
																			Toast.LENGTH_SHORT)
																			.show();
																return false;
															}
														});
									}
								}
							});

					EditText etuser = (EditText) dialog.findViewById(R.id.user);

					String stuser = String.valueOf(etuser.getText());
					if (stuser == null)
						stuser = "";
					if (stuser.equals("")) {
						Toast.makeText(instance, "请输入关键字", Toast.LENGTH_SHORT)
								.show();
						return;
					}

					final ProgressDialog pdialog = ProgressDialog.show(
							instance, "", "正在搜索...", true);
					pdialog.setCancelable(true);
					final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
					hsearchuser = new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							if ((pdialog != null) && (pdialog.isShowing())) {
								pdialog.dismiss();
								li_tuser.addAll(found);
								lia_tuser.notifyDataSetChanged();
								Toast.makeText(instance,
										"更多功能请长按搜索结果", Toast.LENGTH_SHORT)
										.show();
							}

						}
					};
					// The same hand-off as the jqsearch button: found is filled off the main
					// thread and moved into li_tuser by the handler.
					SearchTUser(stuser, false, found);

				}
			});
			break;

		case 6:
			// Dialog 6 shows the recipient list. It starts empty and is filled by AddToList.
			dialog.setContentView(R.layout.vdiary_dialog_firendlist);

			final ListView list_to = (ListView) dialog
					.findViewById(R.id.firendlist);
			li_to = new ArrayList<HashMap<String, Object>>();
			SpecialAdapter listItemAdapter_to = new SpecialAdapter(this,
					li_to, R.layout.vdiary_listitem_to,
					new String[] { "userid" }, new int[] { R.id.userid });
			list_to.setAdapter(listItemAdapter_to);

			// The paging cursor restarts from the fixed token that the first page fetch also
			// sends.
			lasttoid = "d*&f%0a+!uhhl^.t";
			int l = li_to.size();
			if (l > 0) {
				HashMap<String, Object> map = li_to.get(l - 1);
				lasttoid = (String) map.get("userid");
				if (lasttoid == null)
					lasttoid = "";
			}

			// load the next page when scrolled to the bottom (not for the recent contacts list)
			list_to.setOnScrollListener(new AbsListView.OnScrollListener() {
				public void onScroll(AbsListView v, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}

				// State 0 is the idle scroll state. The recent contacts list ("2") loads no
				// further pages.
				public void onScrollStateChanged(AbsListView v, int state) {
					if (list_to.getLastVisiblePosition() + 1 == list_to
							.getCount()
							&& state == 0
							&& !tolisttype.equals("2")) {
						AddGettingNote_To();
						GetToList(tolisttype, lasttoid, 20);
					}
				}
			});

			list_to.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int position, long arg3) {
					// Puts the picked id into the composer's recipient field and clears the check
					// result, because a picked user is not checked again.
					String toid = (String) li_to.get(position).get("userid");
					if (toid == null)
						toid = "";
					todialog.dismiss();
					if (msgdialog.isShowing()) {
						EditText eto = (EditText) msgdialog
								.findViewById(R.id.to);
						eto.setText(toid);
						userexistresult = "";
					}
				}
			});

			// Both are kept for the htolist handler and AddToList.
			todialog = dialog;
			list_to_bak = list_to;
			break;

		case 37:
		case 38:
		case 39:
		case 40:
		case 41:
			// 长按脸型、发型、星座、血型、性格弹出的选择菜单，选中的一项填入对应的编辑框
			final String[] choices = CHOICES[id - 37];
			// The field ids follow the order of CHOICES, so both lists must keep the same order.
			// For example, id 40 takes CHOICES[3] (A, B, AB, O) and fills R.id.exuex.
			final EditText efield = (EditText) findViewById(new int[] { R.id.elianx, R.id.efax, R.id.exinz, R.id.exuex, R.id.exing }[id - 37]);
			// Reuses the friend list dialog layout, and the row's R.id.userid serves as the text
			// view of the ArrayAdapter.
			dialog.setContentView(R.layout.vdiary_dialog_firendlist);
			ListView lchoice = (ListView) dialog.findViewById(R.id.firendlist);
			lchoice.setAdapter(new ArrayAdapter<String>(this, R.layout.vdiary_listitem_to, R.id.userid, choices));
			lchoice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long rowid) {
					efield.setText(choices[position]);
					dialog.dismiss();
				}
			});
			break;

		case 42:
			// Dialog 42 shows userinfo as GetUserInfo or GetOwnInfo left it.
			dialog.setContentView(R.layout.vdiary_dialog_userinfo);
			SetResourcefromUrl("diary_infobgbr", R.id.bg, dialog, true);

			TextView ebirth = (TextView) dialog.findViewById(R.id.ebirth);
			TextView exb = (TextView) dialog.findViewById(R.id.exb);
			TextView ecountry = (TextView) dialog.findViewById(R.id.eguo);
			TextView eprovince = (TextView) dialog.findViewById(R.id.eshen);
			TextView ecity = (TextView) dialog.findViewById(R.id.eshi);
			TextView ephonemodel = (TextView) dialog.findViewById(R.id.eshouj);
			TextView elastuse = (TextView) dialog.findViewById(R.id.elastuse);
			TextView eheight = (TextView) dialog.findViewById(R.id.esheng);
			TextView eweight = (TextView) dialog.findViewById(R.id.etiz);
			TextView eface = (TextView) dialog.findViewById(R.id.elianx);
			TextView ehair = (TextView) dialog.findViewById(R.id.efax);
			TextView eglasses = (TextView) dialog.findViewById(R.id.edaiyj);
			TextView econstellation = (TextView) dialog.findViewById(R.id.exinz);
			TextView eblood = (TextView) dialog.findViewById(R.id.exuex);
			TextView echaracter = (TextView) dialog.findViewById(R.id.exing);

			Button close = (Button) dialog.findViewById(R.id.close);

			String line;

			line = userinfo.getString("birth");
			if (line == null)
				line = "";
			if (line.equals("1900"))
				line = "";

			ebirth.setText(line);

			line = userinfo.getString("sex");
			if (line == null)
				line = "";
			exb.setText(line);

			line = userinfo.getString("country");
			if (line == null)
				line = "";

			ecountry.setText(line);

			line = userinfo.getString("province");
			if (line == null)
				line = "";

			eprovince.setText(line);

			line = userinfo.getString("city");
			if (line == null)
				line = "";

			ecity.setText(line);

			line = userinfo.getString("phonemodel");
			if (line == null)
				line = "";
			// An empty value keeps the layout's own text in these two fields.
			if (!line.equals(""))
				ephonemodel.setText(line);

			line = userinfo.getString("lastuse");
			if (line == null)
				line = "";
			if (!line.equals(""))
				elastuse.setText(line);

			line = userinfo.getString("height");

			if (line == null)
				line = "";

			eheight.setText(line);

			line = userinfo.getString("weight");

			if (line == null)
				line = "";

			eweight.setText(line);

			line = userinfo.getString("face");

			if (line == null)
				line = "";

			eface.setText(line);

			line = userinfo.getString("hair");

			if (line == null)
				line = "";

			ehair.setText(line);

			line = userinfo.getString("glasses");

			if (line == null)
				line = "";

			eglasses.setText(line);

			line = userinfo.getString("constellation");
			if (line == null)
				line = "";

			econstellation.setText(line);

			line = userinfo.getString("blood");
			if (line == null)
				line = "";

			eblood.setText(line);

			line = userinfo.getString("character");
			if (line == null)
				line = "";

			echaracter.setText(line);

			close.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				};
			});
			break;

		default:
			break;
		}
		// The id is copied into a final variable so the dismiss listener knows which dialog
		// closed.
		final int dialogid = id;

		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				switch (dialogid) {
				// Saves the composer's text as the draft before the content is cleared.
				case 2:
					EditText e = (EditText) dialog.findViewById(R.id.edit);
					dialogtextbak = String.valueOf(e.getText());
					break;
				default:
					break;
				}
				// Clearing the content is harmless, because onPrepareDialog sets it again on the
				// next showDialog.
				dialog.setContentView(R.layout.blank);
				System.gc();
			}
		});

		// Touching outside closes the dialog, which runs the dismiss listener above.
		dialog.setCanceledOnTouchOutside(true);
	}
    
    
    
    
}
