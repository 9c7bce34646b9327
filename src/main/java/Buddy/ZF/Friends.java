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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.HashMap;

public class Friends extends Activity
{
	int recordnbr;
	String seluserid;
	int selcheckbox;
	String dialogtextbak;
	String message;
	private String curtext;
	private ViewFlipper spageflipper;
    private ViewFlipper smileyflipper;
    private boolean smileyshowing;
    
    Dialog msgdialog;
    Dialog todialog;
    
    private Friends instance;
    
    String userid;
    String password;
    
    int[] viewhis;

    int selitem;
    boolean itemselected;
    String seldiaryid;

    private Handler handlerget;
    private Handler handleruserinfo;
    private Handler hcheckuser;
    private Handler hsearchuser;
    private Handler hmsg;
    private Handler hfriend;
    private Handler htolist;
    String userexistresult;
    String tolisttype;
    String lasttoid;
    String msgexportfile;
    String getmsguserid;
    String selmsgcontent;
    String selmsgtype;
    String selmsg;
    String lastmsgid;
    String lastfriendid;
    private Handler hexportmsg;
    private Handler handlermyinfo;
    
    boolean havenew;
    String iamvisible;
    boolean inprison;
    
    public Friends getInstance()
    {
    	return this.instance;
    }

    ArrayList<HashMap<String, Object>> listItem;
    ArrayList<HashMap<String, Object>> li_to;
    ArrayList<HashMap<String, Object>> li_friend;
    ArrayList<HashMap<String, Object>> li_msg;
    ArrayList<HashMap<String, Object>> li_msg_bak;
    int[] scrollhis;
    
    Bundle userinfo;
    Bundle [] doinglist;
    Bundle [] msglist;
    Bundle [] friendlist;
    ListView list_to_bak;
    int level;
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    	instance = null;
        handleruserinfo = null;
        handlerget = null;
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
        instance = this;
        // Must run before any setContentView call, or Android throws when the window feature is
        // requested.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        recordnbr = 0;
        iamvisible = "1";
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
        String[] name = General.GetName();
        userid = name[0];
        password = name[1];
        // Both history arrays are indexed by level; ShowFriendList sets level 0, so index 1 is
        // left for one deeper view.
        viewhis = new int[2];
        scrollhis = new int[2]; 
        // Twenty Bundles are created up front so every slot is non-null; the handler reads
        // friendlist[0] directly.
        friendlist = new Bundle[20];
        for (int i=0; i<20; i++)
        	friendlist[i] = new Bundle();
        msglist = new Bundle[20];
        for (int i=0; i<20; i++)
        	msglist[i] = new Bundle();
        showDialog(4);
    	ShowFriendList(false);
    	// Requests the first page of 20 friends; the handler fills the list when the reply
    	// arrives.
    	GetFriendList(1,20,"d*&f%0a+!uhhl^.t","d*&f%0a+!uhhl^.t");
    	this.CheckSDCard();
    }   
    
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
    
    public void ShowFriendList(boolean refresh)
    {
    	setContentView(R.layout.friends_firendlist);
    	SetResourcefromUrl("vdiaryhead_friend",R.id.listhead,null,true);
    	// Marking level 0 as view 1 lets the handler know the friend list is on screen before it
    	// strips the loading row.
    	level = 0;
    	viewhis[level] = 1;
    	final ListView list_friend = (ListView) findViewById(R.id.firendlist);
    	ImageView listhead1 = (ImageView) findViewById(R.id.listhead1);
    	listhead1.setBackgroundResource(R.drawable.vdiaryhead_friend_wdhy);
		// On refresh the existing rows are kept so the list and its scroll position survive.
		if (!refresh)
			li_friend = new ArrayList<HashMap<String, Object>>();
    	SpecialAdapter listItemAdapter_friend = new SpecialAdapter(this,li_friend,  
                R.layout.vdiary_listitem_firend,new String[] {"userid", "diarynbr", "info","fans", "addtime","confirm"},  
                new int[] {R.id.userid, R.id.diarynbr, R.id.info,R.id.fans, R.id.addtime,R.id.confirm}); 
    	list_friend.setAdapter(listItemAdapter_friend);
    	int listcount = li_friend.size();
    	if (listcount>0)
    	{	
    		// The last row's userid is the cursor for the next page; a row without one resets it
    		// to "".
    		HashMap<String, Object> mapnote = li_friend.get(listcount-1);
    		lastfriendid = (String) mapnote.get("userid");
    		if (lastfriendid==null)
    			lastfriendid = "";
    	}
    	list_friend.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {  
            public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
            	if (seluserid==null)
            		return;
            	// Nothing is offered for an empty selection or for the download placeholder row.
            	if (!seluserid.equals("")&&!seluserid.equals("小V正在为你下载中。。。"))
            	{	
					menu.add(0, 2,0, seluserid+"的概况");  
					menu.add(0, 3,0, "复制用户名");
					menu.add(0, 4,0, "向"+seluserid+"打招呼");
					menu.add(0, 5,0, "给"+seluserid+"写小纸条");
					menu.add(0, 6,0, "删除该用户");
            	}
            }
        });
        list_friend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
        	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        		HashMap<String,Object> mapnote = li_friend.get(position);
				// seluserid and selitem must be set before showContextMenu, because the menu
				// builder reads them.
				seluserid = (String) mapnote.get("userid");
				selitem = position;
				if (seluserid!=null)
				{	
					list_friend.showContextMenu();
				}
		    	// Returning true consumes the long press, so no click follows.
		    	return true;
            }
        });
        
        list_friend.setOnScrollListener(new AbsListView.OnScrollListener() {
        	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		    }
        	public void onScrollStateChanged(AbsListView view, int scrollState) {   
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                	// Saved as first visible position plus one and restored by setSelection on
                	// refresh.
                	scrollhis[level] = list_friend.getFirstVisiblePosition()+1;
                }
                // Reaching the last row while idle appends a loading row and fetches the next 20
                // after lastfriendid.
                if (list_friend.getLastVisiblePosition()+1 == list_friend.getCount() && scrollState==AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {  
                	AddGettingNote_Friend();
					GetFriendList(1,20,lastfriendid,"d*&f%0a+!uhhl^.t");
                }  
        	}	
        });
        final ProgressDialog pdialog = ProgressDialog.show(instance, "","正在获取...", true);  
        pdialog.setCancelable(true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog,int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pdialog.dismiss();
				}
				// Returning false lets the back key keep its default handling after the dismiss.
				return false;
			}
		});
		// A refresh shows data already held, so the progress dialog is closed at once.
		if(refresh)
			pdialog.dismiss();
		// Bound to the main looper so list and dialog updates run on the UI thread.
		hfriend = new Handler(Looper.getMainLooper())
        {
        	public void handleMessage(Message msg)
        	{
        		boolean dialogChanged = false;
        		boolean removed = false;
        		if (viewhis[level] == 1)
        			removed = RemoveGettingNote_Friend();
    			// The list is rebuilt only when a reply ends a visible wait: the dialog was open
    			// or a loading row was removed.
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
    				// The friend count toast appears only for the first load, not for later pages.
    				if (!removed)
    					Toast.makeText(instance, "你共有"+friendlist[0].getString("nbr")+"位好友"
    							,Toast.LENGTH_SHORT).show();
    			}
        	}
        };
        if(refresh)
        	list_friend.setSelection(scrollhis[level]);
    }
    
    
    
    
}
