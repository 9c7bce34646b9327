/*
 * Runs an Android screen for browsing, buying, exchanging, rating and commenting on photo albums,
 * for uploading photos into one's own albums, and for rankings and personal statistics. Each Show*
 * method replaces the layout, sets level and stores a view code in viewhis[level]; BackToLastView
 * rebuilds the page recorded in viewhis[level-1] with update=true. Each network method runs on a
 * new thread: it asks a lookup socket for a host and port, connects, checks a fixed greeting line,
 * sends a request code, the credentials and the arguments one per line, and parses line replies.
 * Results reach the UI through the Handler field that matches the call, which callers assign
 * before starting it.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ViewFlipper;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Toast;
import android.widget.TextView;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.RelativeLayout;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import android.widget.GridView;
import android.util.Log;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.io.FileInputStream;
import java.io.OutputStream;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.RemoteViews;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Exchange extends Activity {

/**
 * Points at this activity. It is set first in onCreate and serves as the Context for toasts,
 * dialogs and adapters created inside listeners and worker threads, where "this" would name the
 * anonymous class.
 */
Exchange instance;
private ViewFlipper spageflipper;
private ViewFlipper smileyflipper;
/**
 * True while a smiley panel is expanded. The toggle buttons flip it, and every dialog's dismiss
 * listener resets it, so a dialog shown again starts collapsed and its resize arithmetic starts
 * from the collapsed size.
 */
private boolean smileyshowing;
/**
 * For each navigation level, the first visible row plus one, saved whenever a list or grid goes
 * idle. A page rebuilt with update=true passes it to setSelection. There are five slots, so level
 * must stay between 0 and 4.
 */
private int[] scrollhis;
/**
 * View code shown at each navigation level. Codes 0-3 are album lists by time, 8/18/20/22 the same
 * lists by popularity and 9/19/21/23 by price; 4 is photo editing, 5 the album preview, 6 the
 * gallery, 7 the preview in delete mode, 10-13 rankings, 14 personal stats and 15-17 search
 * results. Reply handlers compare it to decide whether a reply still fits the screen.
 */
private int[] viewhis;
/**
 * Current index into viewhis and scrollhis. Root pages (album lists, rankings, stats) set it to 0,
 * search results to 1, ShowPreview sets it to the value it is given, and ShowEditPhoto and
 * ShowGallery push one level up.
 */
private int level;
/**
 * Read once from General in onCreate; every request sends userid and then password right after its
 * request code.
 */
private String userid,password;
/**
 * Written by CheckUserExist's thread: "" when the server answers "1", the not-found text
 * otherwise. The note dialog refuses to send while it holds that text, and hcheckuser copies it
 * into the dialog.
 */
private String userexistresult;
/**
 * One slot per running upload, indexed by the id Generatenid hands out. A non-null slot means the
 * id is taken, and huploadphoto ignores messages for a null slot; nmessage holds the album title
 * that the slot's notifications show.
 */
private Notification[] mNotification;
private String[] nmessage;
private NotificationManager mNotificationManager;
/**
 * Album picked in the album-selection dialog as the upload target; selalbumtitle is its title,
 * used in the confirmation text and the upload notifications.
 */
private String selalbum;
/**
 * Id of the album most recently tapped or long-pressed; album actions and most reply handlers use
 * it. lastalbumid is the id of the last row AddAlbumList added, sent as the cursor for the next
 * page.
 */
private String selalbumid;
private String lastalbumid;
private String selalbumtitle;
/**
 * Floor number of the last comment row added, sent as the cursor when the comment dialog pages
 * further.
 */
private String lastcommentfloor;
/**
 * Position of the photo selected in the gallery; it indexes li_preview and is the string key into
 * imgdes and imgcommentnbr.
 */
private int selgallerypos;
/**
 * Rating picked in dialog 9, "1" to "5"; "" means none yet, and the OK button refuses to send
 * then.
 */
private String selstar;
/**
 * Price factor from the server, 1 meaning no reduction. UpdateDiscount turns it into a percentage
 * and the buy dialog multiplies the album price by it.
 */
private float discount;    
/**
 * Description, owner and price of the selected album, copied from its row with the display
 * prefixes removed. ShowPreview calls equals and toUpperCase on selalbumdes and selalbumuserid, so
 * the click handlers replace null with "" before it runs.
 */
private String selalbumdes;
private String selalbumuserid;
/**
 * Cursor that Generatenid advances round the ten notification slots.
 */
private int npointer;
/**
 * Type of the recipient list last requested: "0", "1" or "2". The recipient dialog pages with it
 * and does not page at all for "2".
 */
private String tolisttype;
/**
 * Per-photo flags read by GetNewCommentPhoto, "1" marking a photo with new comments;
 * AddPreviewGrid matches them to photos by position. The main list's click resets it to null so
 * flags from an earlier album never mark another one.
 */
private String[] newcommentp;
/**
 * userid of the last recipient row added, the paging cursor for GetToList.
 */
private String lasttoid;
private String selalbumprice;
/**
 * Index of the selected row inside SelAlbumList(); reply handlers rewrite the row at this index
 * after publish, purchase or exchange.
 */
private int selalbumlistpos;
/**
 * True when the selected album was opened from the search list; SelAlbumList picks the list to
 * edit by it.
 */
private boolean selfromsearch;
/**
 * Kept so BackToLastView can rerun the same search when it returns to a search page.
 */
private String searchkeyword = "", searchtypenow = "0";
/**
 * Published flag of the selected album, 1 public and 0 not; ShowPreview picks the toggle button's
 * image and request from it.
 */
private int selalbumpublish;
/**
 * File name of the photo selected in the gallery, sent with comment, description and delete
 * requests and compared with reply data to decide whether a badge is redrawn.
 */
private String selimgname;
/**
 * Photo count below which AddPreviewGrid warns the album owner; 5 until a GetAlbumList reply sets
 * it.
 */
private int minphotonbr;
/**
 * Photo descriptions and comment counts keyed by photo position written as text ("0", "1", ...).
 * GetPhotoDes clears and refills both, so any change in photo positions needs a refetch.
 */
private HashMap<String,String> imgdes;
private HashMap<String,String> imgcommentnbr;
/**
 * photoquality is the JPEG quality used when an edited photo is saved. photofrom is the request
 * code of the last photo result (1 camera, 2 gallery), which Back uses to decide whether the
 * working file may be deleted.
 */
private int photoquality, photofrom;
/**
 * commenttype is "0" for a plain comment, "1" for the owner's reply to a floor and "2" for a
 * visitor's remark on a floor; selcommentfloor is the floor label that was tapped, such as "12楼".
 */
private String commenttype,selcommentfloor;
/**
 * Bound for ShowEditPhoto: a photo whose both sides exceed it is scaled so its shorter side equals
 * it.
 */
private float maxbondary;
/**
 * curtext mirrors the text box the smiley panel works on and is refreshed by each editor's
 * TextWatcher. lastselalbumid is the paging cursor of the album-selection dialog.
 */
private String curtext,lastselalbumid;
/**
 * File the photo editor reads and later saves; pathallowdel says whether that file may be deleted
 * because this code created it.
 */
private String photopath;
private boolean pathallowdel;
/**
 * Bitmap being edited. Every replacement recycles the previous one, and leaving view 4 through
 * BackToLastView recycles it.
 */
private Bitmap phototmp;
/**
 * When true, the send-note actions only show a refusal toast.
 */
private boolean inprison;
/**
 * Last list dialog prepared, either the album selection or the comment list. AddMyAlbumListBrief,
 * AddCommentList and the matching placeholder helpers do nothing unless it is showing.
 */
private Dialog d;
/**
 * msgdialog is the note dialog and todialog the recipient picker; recipient handlers drop replies
 * once the note dialog has closed.
 */
private Dialog msgdialog,todialog;
/**
 * When true, Back from the preview opens the rating dialog instead of leaving; it is set after
 * opening an album just read, bought or exchanged.
 */
private boolean needstars;
/**
 * Balance shown in the buy confirmation; list, search and purchase replies update it, as does the
 * pills activity's result.
 */
private int curlove;
/**
 * Each Handler is created on the main looper right before its request starts, and the worker
 * thread reads the field only when it finishes. A later assignment therefore also receives the
 * reply of a request still running, and while a field is null the reply is dropped.
 */
private Handler hcreate,halbum,hgetcomment,hpublish,
            hgetstarlist,hgetalbumforc,hsearchalbum,hgetacontribute,hgetmystar,
            hgetnewcp, hcheckuser, htolist,huserinfo, hmyalbumbrief, hpayforalbum,
            hdelalbum,hdelphoto,huploadphoto1,huploadphoto,hchangealbum,hmodalbumdes,
            hmodphotodes,hphotodes,hsendcomment;
/**
 * Row lists behind the adapters. Each row is a HashMap with the keys its adapter binds plus hidden
 * keys such as albumid, photolist and albumurl that click handlers read.
 */
ArrayList<HashMap<String,Object>> li_msg, li_selalbum,li_star,li_albumforchange,
                                  li_preview,li_acontribute, li_searchalbum, li_comment, li_to, li_album;
/**
 * Filled on the worker threads of GetMyStar and GetUserInfo and read afterwards by the stats
 * handler and dialog 12.
 */
Bundle mystar, userinfo;
/**
 * Recipient list view saved when dialog 36 is prepared, so AddToList and the recipient placeholder
 * helpers can reach it from outside the dialog code.
 */
private ListView list_to_bak;

/**
 * Twenty reusable slots each, filled by worker threads. A slot with flag 1 holds a complete record
 * and the first slot with flag 0 ends the page, which is where the Add* methods stop; pages are
 * requested 20 at a time to match.
 */
Bundle[] albumlist,myalbumlist,commentlist,friendlist;
/**
 * Full-size photo URLs in the same order as li_preview, read by the gallery adapter; both lists
 * must always be changed together.
 */
List<String> photourls;


/**
 * Sets up state and opens the first album list. The Bundle arrays are allocated here because
 * worker threads write into them without checking for null.
 */
@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Set before anything else because ShowAlbum and CheckSDCard use it as their Context.
    instance=this;
    // requestWindowFeature must come before the first setContentView, which ShowAlbum performs
    // further down.
    requestWindowFeature(Window.FEATURE_NO_TITLE);    
    // Only the first two elements are used, as user id and password.
    String[] str=General.GetName();
    userid=str[0];
    password=str[1];
    selstar="";
    lastselalbumid="";
    lastalbumid="";
    commenttype="0";
    phototmp=null;
    pathallowdel=false;
    curlove=0;
    npointer=0;
    level=0;
    // Defaults that stay until the first GetAlbumList reply supplies server values.
    minphotonbr=5;
    photoquality=50;
    maxbondary=800;
    discount=1;
    mystar=new Bundle();
    // Sized 5, which bounds the navigation depth at five levels.
    scrollhis=new int[5];
    viewhis=new int[5];
    // Ten upload slots; Generatenid cycles through indexes 0 to 9.
    mNotification=new Notification[10];
    nmessage=new String[10];
    li_albumforchange=new ArrayList<HashMap<String, Object>>();
    li_star=new ArrayList<HashMap<String, Object>>();
    li_acontribute=new ArrayList<HashMap<String, Object>>();
    li_searchalbum=new ArrayList<HashMap<String, Object>>();
    // Every slot gets a Bundle up front so worker threads can put values into any of the first 20
    // positions.
    albumlist=new Bundle[20];
    for(int i=0;i<20;i++)
        albumlist[i]=new Bundle();
    myalbumlist=new Bundle[20];
    for(int i=0;i<20;i++)
        myalbumlist[i]=new Bundle();
    commentlist=new Bundle[20];
    for(int i=0;i<20;i++)
        commentlist[i]=new Bundle();
    friendlist=new Bundle[20];
    for(int i=0;i<20;i++)
        friendlist[i]=new Bundle();
    // Opens on list 1 when General reports the flag read here, otherwise on list 0.
    if(General.ReadNewExchangeFlag()){
        ShowAlbum(false,1);
    }else{
        ShowAlbum(false,0);
    }
    // Runs after the first layout is set so the alert appears over the album list.
    CheckSDCard();
    General.UpdateDrawable();
    // Clears any notification posted under id 992; failures are only logged.
    try{
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(992);
    }catch(Exception e) {e.printStackTrace();}
}

/**
 * Binds the five bottom tabs to their root pages, disables the tab of the current view and
 * refreshes the two badge images. It must run after every setContentView whose layout holds the
 * bar, because the buttons belong to the new layout.
 */
public void DefBottomBar(){
    Button bchange=(Button)findViewById(R.id.change);
    bchange.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowAlbum(false,1);
    }});
    Button ball=(Button)findViewById(R.id.all);
    ball.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowAlbum(false,0);
    }});
    Button bfalbum=(Button)findViewById(R.id.falbum);
    bfalbum.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowAlbum(false,2);
    }});
    Button bmyalbum=(Button)findViewById(R.id.myalbum);
    bmyalbum.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowAlbum(false,3);
    }});
    final Button bstar=(Button)findViewById(R.id.star);
    bstar.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowSuperStar(false,10);
    }});
    // Each listed code disables exactly one tab: sort variants disable their base list's tab, so
    // 18 and 19 behave like 1, and 10-14 disable the ranking tab. Codes not listed leave the tabs
    // as the layout defines them.
    switch(viewhis[level]){
        case 0:bchange.setEnabled(true);ball.setEnabled(false);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(true);break;
        case 1:bchange.setEnabled(false);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(true);break;
        case 2:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(false);bmyalbum.setEnabled(true);bstar.setEnabled(true);break;
        case 3:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(false);bstar.setEnabled(true);break;
        case 8:bchange.setEnabled(true);ball.setEnabled(false);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(true);break;
        case 9:bchange.setEnabled(true);ball.setEnabled(false);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(true);break;
        case 10:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(false);break;
        case 11:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(false);break;
        case 12:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(false);break;
        case 13:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(false);break;
        case 14:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(false);break;
        case 18:bchange.setEnabled(false);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(true);break;
        case 19:bchange.setEnabled(false);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(true);bstar.setEnabled(true);break;
        case 20:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(false);bmyalbum.setEnabled(true);bstar.setEnabled(true);break;
        case 21:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(false);bmyalbum.setEnabled(true);bstar.setEnabled(true);break;
        case 22:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(false);bstar.setEnabled(true);break;
        case 23:bchange.setEnabled(true);ball.setEnabled(true);bfalbum.setEnabled(true);bmyalbum.setEnabled(false);bstar.setEnabled(true);break;
    }
    // The badges follow flags kept in General, which each GetAlbumList reply sets or clears.
    ImageView inewcomment=(ImageView)findViewById(R.id.flagnewcomment);
    ImageView inewexchange=(ImageView)findViewById(R.id.flagnewexchange);
    if(General.ReadNewPCommentFlag())
        inewcomment.setBackgroundResource(R.drawable.newmsg);
    else
        inewcomment.setBackgroundResource(R.drawable.blank);
    if(General.ReadNewExchangeFlag())
        inewexchange.setBackgroundResource(R.drawable.new2);
    else
        inewexchange.setBackgroundResource(R.drawable.blank);
    // Showing list 1 in any sort order clears the flag that drives its badge and onCreate's choice
    // of first page.
    if(viewhis[level]==1 || viewhis[level]==18 || viewhis[level]==19)
        General.RemoveNewExchangeFlag();
}

/**
 * Binds the five tabs of the ranking pages, 10-13 and the stats page 14, and disables the one for
 * the current view; only layouts that contain these buttons call it.
 */
public void DefTopBar(){
    Button bsuperstar=(Button)findViewById(R.id.superstar);
    bsuperstar.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowSuperStar(false,10);
    }});
    Button bmoneymaker=(Button)findViewById(R.id.moneymaker);
    bmoneymaker.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowSuperStar(false,12);
    }});
    Button bystar=(Button)findViewById(R.id.ystar);
    bystar.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowSuperStar(false,11);
    }});
    Button bymmaker=(Button)findViewById(R.id.ymmaker);
    bymmaker.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowSuperStar(false,13);
    }});
    Button bmystar=(Button)findViewById(R.id.mystar);
    bmystar.setOnClickListener(new Button.OnClickListener() {
    public void onClick(View arg0) {
        ShowMyStar();
    }});
    switch(viewhis[level]){
        case 10:bsuperstar.setEnabled(false);bmoneymaker.setEnabled(true);bystar.setEnabled(true);bymmaker.setEnabled(true);bmystar.setEnabled(true);break;
        case 11:bsuperstar.setEnabled(true);bmoneymaker.setEnabled(true);bystar.setEnabled(false);bymmaker.setEnabled(true);bmystar.setEnabled(true);break;
        case 12:bsuperstar.setEnabled(true);bmoneymaker.setEnabled(false);bystar.setEnabled(true);bymmaker.setEnabled(true);bmystar.setEnabled(true);break;
        case 13:bsuperstar.setEnabled(true);bmoneymaker.setEnabled(true);bystar.setEnabled(true);bymmaker.setEnabled(false);bmystar.setEnabled(true);break;
        case 14:bsuperstar.setEnabled(true);bmoneymaker.setEnabled(true);bystar.setEnabled(true);bymmaker.setEnabled(true);bmystar.setEnabled(false);break;
    }   
}

	/**
	 * Shows an album list at level 0, curview choosing the list and its sort order. With
	 * update=false it starts an empty list and fetches the first page; with update=true it reuses
	 * li_album and the saved scroll position, as BackToLastView needs. It also installs paging,
	 * open, long-press, context menu and sort behaviour, and the upload progress handler.
	 */
	public void ShowAlbum(boolean update, int curview) {
		// A fresh layout means every view and listener below has to be bound again.
		setContentView(R.layout.exchange_album);
		level=0;
		viewhis[level]=curview;
		// Header and footer images are loaded by name into these image views.
		SetResourcefromUrl("ex_head", R.id.listhead, null, true);
		SetResourcefromUrl("ex_bottom", R.id.listbottom, null, true);
		final ListView list_album=(ListView)findViewById(R.id.albumlist);
		
		// Keeping li_album when update is true is what lets Back return without a refetch.
		if (!update) {
			li_album = new ArrayList<HashMap<String, Object>>();
		}

		// The two arrays pair row keys with view ids by position, for example "hot" binds to
		// R.id.hot.
		Ex_ImageAdapter lia_album = new Ex_ImageAdapter(instance, li_album, R.layout.exchange_listitem_album,
													new String[] {"title","owner","hot","photonbr","score","createtime","des","payedimg","newcomment","publishedimg"}, 
													new int[] {R.id.title,R.id.owner,R.id.hot,R.id.photonbr,R.id.score,R.id.createtime,R.id.des,R.id.payedimg,R.id.newcomment,R.id.published});
		list_album.setAdapter(lia_album);

		list_album.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			public void onScrollStateChanged(AbsListView v, int state) {
				if (state==SCROLL_STATE_IDLE) {
					// Stored plus one and later handed to setSelection unchanged.
					scrollhis[level]=list_album.getFirstVisiblePosition()+1;
				}
				// Reaching the last row while idle requests the next 20 albums after lastalbumid.
				// The placeholder row added first is what halbum looks for to accept that page; a
				// repeated trigger while it is pending adds no second placeholder.
				if (list_album.getLastVisiblePosition()+1==list_album.getCount() && state==SCROLL_STATE_IDLE) {
					AddGettingNote_Album();
					GetAlbumList(20, lastalbumid, curview);
				}
			}
		});

		// Opens the tapped album: unpaid albums show the buy or exchange dialog 6, paid ones open
		// the preview one level up.
		list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				// Cleared so AddPreviewGrid marks no photos unless GetNewCommentPhoto fills it for
				// this album.
				newcommentp = null;
				selalbumlistpos = position;
				selfromsearch = false;
				HashMap<String,Object> map = li_album.get(position);
				final String photolist = (String)map.get("photolist");
				final String albumurl = (String)map.get("albumurl");
				selalbumid = (String)map.get("albumid");
				// The placeholder row carries no albumid, so tapping it stops here.
				if (selalbumid==null) selalbumid = "";
				if (!selalbumid.equals("")) {
					//选定了正确的相册
					selalbumdes = (String)map.get("des");
					if (selalbumdes==null) selalbumdes = "";
					// AddAlbumList prefixes description and value for display; stripping the
					// prefixes gives the raw text and the price number.
					selalbumdes = selalbumdes.replace("相册描述：", "");
					selalbumuserid = (String)map.get("albumuserid");
					if (selalbumuserid==null) selalbumuserid = "";
					selalbumprice = (String)map.get("score");
					if (selalbumprice==null) selalbumprice = "";
					selalbumprice = selalbumprice.replace("相册价值：", "");
					// AddAlbumList puts "published", "newcomment" and "payed" into every album
					// row, so these casts find values.
					selalbumpublish = (Integer)map.get("published");

					if (photourls==null) photourls = new ArrayList<String>();
					// newcomment holds a drawable id, so comparing it with R.drawable.newmsg tells
					// whether the badge is showing.
					int newcomment = (Integer)map.get("newcomment");
					// A "payed" value of 1 means the album may be opened; anything else leads to
					// the purchase dialog.
					if ((Integer)map.get("payed")!=1) {
						showDialog(6);
					} else {
						// For the user's own album with the new-comment badge, per-photo flags are
						// fetched first and the preview opens from hgetnewcp. It opens only if the
						// progress dialog is still up, so Back during the wait cancels the
						// navigation.
						if (userid.toUpperCase().equals(selalbumuserid.toUpperCase()) && newcomment==R.drawable.newmsg) {
							//自己发布的相册，而且有新评论
							final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取新评论...", true);
							pdialog.setCancelable(true);
		 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
		 					        	pdialog.dismiss();
		 					        }
		 					        return false;		
		 						}
		 					});
							hgetnewcp = new Handler(Looper.getMainLooper()) {
								public void handleMessage(Message msg) {
									if (pdialog!=null) {
										if (pdialog.isShowing()) {
											pdialog.dismiss();
											needstars = false;
											// ShowPreview must come before AddPreviewGrid, which
											// fills the li_preview that ShowPreview creates and
											// refreshes the grid of its layout.
											ShowPreview(level+1, false);
											AddPreviewGrid(photolist, albumurl, false);
											GetPhotoDes(selalbumid);
										}
									}
								}
							};
							GetNewCommentPhoto(selalbumid);
						} else {
								// On lists 1, 18 and 19 opening an album reports it read to the
								// server, removes its row and arms the rating prompt for Back.
								if (viewhis[level]==1 || viewhis[level]==18 || viewhis[level]==19) {
									SetExAlbumRead(selalbumid);
									li_album.remove(position);
									needstars = true;
								} else needstars = false;
								ShowPreview(level+1, false);
								AddPreviewGrid(photolist, albumurl, false);
								GetPhotoDes(selalbumid);
						}
					}
				}
			}
		});

		// Records the pressed album as the selection the context menu acts on; returning false
		// lets the long press go on to open that menu.
		list_album.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				HashMap<String,Object> map = li_album.get(position);
				selalbumlistpos = position;
				selalbumid = (String)map.get("albumid");
				if (selalbumid==null) selalbumid="";
				selalbumdes = (String)map.get("des");
				if (selalbumdes==null) selalbumdes = "";
				selalbumuserid = (String)map.get("albumuserid");
				if (selalbumuserid==null) selalbumuserid="";
				selalbumdes = selalbumdes.replace("相册描述：", "");
				if (photourls==null) photourls = new ArrayList<String>();

				return false;
			}
		});

		// A long press on the list itself, outside any row, opens the same menu.
		list_album.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				list_album.showContextMenu();
				return true;
			}
		});

		// Lists of the user's own albums (3, 22, 23) offer delete and publish or hide; every other
		// list offers actions on the album's owner.
		list_album.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2) {
				if (viewhis[level]!=3 && viewhis[level]!=22 && viewhis[level]!=23) {
					// Opens the search page with type "1" and the owner's id as keyword, which
					// lists that user's albums.
					menu.add(0, 0, 0, "看他/她所有相册").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							ShowSearchAlbum(false, 15, selalbumuserid, "1"); 
							return false;
						}
					});
					menu.add(0, 1, 0, selalbumuserid+"的概况").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
							pdialog.setCancelable(true);
		 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
		 					        	pdialog.dismiss();
		 					        }
		 					        return false;		
		 						}
		 					});
							// Acts only if the progress dialog is still showing, then shows dialog
							// 12, which reads the userinfo Bundle GetUserInfo filled.
							huserinfo = new Handler(Looper.getMainLooper()) {
								public void handleMessage(Message msg) {
									if (pdialog!=null) {
										if (pdialog.isShowing()) {
											pdialog.dismiss();
											showDialog(12);
										}
									}
								}
							};
							GetUserInfo(selalbumuserid); 
							return false;
						}
					});
					menu.add(0, 2, 0, "复制用户名").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							//复制用户名
					        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					        clipboard.setText(selalbumuserid);
					        Toast.makeText(instance, "已将“"+selalbumuserid+"”复制到剪贴板", Toast.LENGTH_SHORT).show();
							return false;
						}
					});
					menu.add(0, 3, 0, "给"+selalbumuserid+"写小纸条").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							if (inprison) Toast.makeText(instance, "你正在潜水中心潜水，无法给别人写小纸条", Toast.LENGTH_SHORT).show();
							else showDialog(13);
							return false;
						}
					});
					menu.add(0, 4, 0, "加"+selalbumuserid+"为好友").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							//加好友
							if (!userid.toUpperCase().equals(selalbumuserid.toUpperCase())) {
								AlertDialog.Builder builder = new AlertDialog.Builder(instance);
								builder.setMessage("要加"+selalbumuserid+"为好友吗？")
						    		.setCancelable(false)
						    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface alertdialog, int id) {
						    				alertdialog.dismiss();
						    				General.SendFriendRequest(selalbumuserid);
						    				Toast.makeText(instance, "已向"+selalbumuserid+"发出请求", Toast.LENGTH_SHORT).show();
						    			}
						    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface alertdialog, int id) {
						    				alertdialog.dismiss();
						    			}
						    		});
								AlertDialog alert = builder.create();
								alert.show();
							} else Toast.makeText(instance, "这是你自己哟~", Toast.LENGTH_SHORT).show();
							return false;
						}
					});
				} else {
					// Read from the row the long press recorded, so the menu matches the pressed
					// album.
					int published = (Integer)li_album.get(selalbumlistpos).get("published");
					menu.add(0, 0, 0, "删除相册").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder.setMessage("确定要删除这个相册吗？")
					    		.setCancelable(false)
					    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    			public void onClick(DialogInterface alertdialog, int id) {
					    				alertdialog.dismiss();
					    				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在删除...", true);
										pdialog.setCancelable(true);
					 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
					 					        	pdialog.dismiss();
					 					        }
					 					        return false;		
					 						}
					 					});
										// On success (arg1 1) the album is removed by id from
										// li_album and from the upload-target list; the server's
										// text is shown either way.
										hdelalbum = new Handler(Looper.getMainLooper()) {
											public void handleMessage(Message msg) {
												if (pdialog!=null) {
													if (pdialog.isShowing() && pdialog.isShowing()) {
														pdialog.dismiss();
													}
													if (msg.arg1==1) {
														int l = li_album.size();
														for (int i=0;i<l;i++) {
															String aid = (String)li_album.get(i).get("albumid");
															if (aid==null) aid = "";
															if (aid.equals(selalbumid)) {
																li_album.remove(i);
																break;
															}
														}
														if (li_selalbum!=null) {
															l = li_selalbum.size();
															for (int i=0;i<l;i++) {
																String aid = (String)li_selalbum.get(i).get("albumid");
																if (aid==null) aid = "";
																if (aid.equals(selalbumid)) {
																	li_selalbum.remove(i);
																	break;
																}
															}
														}
														// Only the album list views contain R.id.albumlist,
														// so its adapter is refreshed only for those codes.
														if (viewhis[level]==0 || viewhis[level]==8 || viewhis[level]==9 || 
																viewhis[level]==1 || viewhis[level]==3 || viewhis[level]==2 ||
																viewhis[level]==22 || viewhis[level]==23) {
															//在相册列表视图里，刷新列表
															ListView list = (ListView)findViewById(R.id.albumlist);
															Ex_ImageAdapter lia = (Ex_ImageAdapter)list.getAdapter();
															lia.notifyDataSetChanged();
														}
														// If the deleted album's preview is on screen, that
														// page is left.
														if (viewhis[level]==5) {
															//此时需要返回上一个视图
															BackToLastView();
														}
													}
													Bundle b=msg.getData();
													if (b!=null) {
														String result=b.getString("result");
														if (result==null) result="";
														Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
													}
												}
											}
							    		};
					    				DelAlbum(selalbumid);
					    			}
					    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    			public void onClick(DialogInterface alertdialog, int id) {
					    				alertdialog.dismiss();
					    			}
					    		});
							AlertDialog alert = builder.create();
							alert.show();
							return false;
						}
					});
					// Unpublished albums get a publish item and published ones a hide item; the
					// reply handler reads arg1 0 as unpublished and 1 as published.
					if (published==0) {
						menu.add(0, 1, 0, "发布该相册").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem arg0) {
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在发布...", true);
								pdialog.setCancelable(true);
			 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
			 					        	pdialog.dismiss();
			 					        }
			 					        return false;		
			 						}
			 					});
								hpublish = new Handler(Looper.getMainLooper()) {
									public void handleMessage(Message msg) {
										if (pdialog!=null) {
											if (pdialog.isShowing()) {
												pdialog.dismiss();
												// Removing and reinserting the same map keeps its
												// index; the new flag and icon are what change.
												if (msg.arg1==0) {
													//未发布
													HashMap<String, Object> map = li_album.get(selalbumlistpos);
													map.put("published", 0);
													map.put("publishedimg", R.drawable.ex_unpublished);
													li_album.remove(selalbumlistpos);
													li_album.add(selalbumlistpos, map);
													ListView list = (ListView)findViewById(R.id.albumlist);
													Ex_ImageAdapter a = (Ex_ImageAdapter)list.getAdapter();
													a.notifyDataSetChanged();
												} else if (msg.arg1==1) {
													//已发布
													HashMap<String, Object> map = li_album.get(selalbumlistpos);
													map.put("published", 1);
													map.put("publishedimg", R.drawable.blank);
													li_album.remove(selalbumlistpos);
													li_album.add(selalbumlistpos, map);
													ListView list = (ListView)findViewById(R.id.albumlist);
													Ex_ImageAdapter a = (Ex_ImageAdapter)list.getAdapter();
													a.notifyDataSetChanged();
												}
												String result = msg.getData().getString("result");
												if (result==null) result="";
												Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
											}
										}
									}
								};
								// Type "1" asks to publish; the hide item sends "0".
								PublishAlbum(selalbumid, "1");
								return false;
							}
						});
					} else if (published==1) {
						menu.add(0, 2, 0, "设置该相册为不公开").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem arg0) {
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在设置相册...", true);
								pdialog.setCancelable(true);
			 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
			 					        	pdialog.dismiss();
			 					        }
			 					        return false;		
			 						}
			 					});
								hpublish = new Handler(Looper.getMainLooper()) {
									public void handleMessage(Message msg) {
										if (pdialog!=null) {
											if (pdialog.isShowing()) {
												pdialog.dismiss();
												if (msg.arg1==0) {
													//未发布
													HashMap<String, Object> map = li_album.get(selalbumlistpos);
													map.put("published", 0);
													map.put("publishedimg", R.drawable.ex_unpublished);
													li_album.remove(selalbumlistpos);
													li_album.add(selalbumlistpos, map);
													ListView list = (ListView)findViewById(R.id.albumlist);
													Ex_ImageAdapter a = (Ex_ImageAdapter)list.getAdapter();
													a.notifyDataSetChanged();
												} else if (msg.arg1==1) {
													//已发布
													HashMap<String, Object> map = li_album.get(selalbumlistpos);
													map.put("published", 1);
													map.put("publishedimg", R.drawable.blank);
													li_album.remove(selalbumlistpos);
													li_album.add(selalbumlistpos, map);
													ListView list = (ListView)findViewById(R.id.albumlist);
													Ex_ImageAdapter a = (Ex_ImageAdapter)list.getAdapter();
													a.notifyDataSetChanged();
												}
												String result = msg.getData().getString("result");
												if (result==null) result="";
												Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
											}
										}
									}
								};
								PublishAlbum(selalbumid, "0");
								return false;
							}
						});
					}
				}
			}
		});

		// The bottom tabs and the new-album and new-photo buttons belong to this layout as well.
		DefBottomBar();
		Button bnewalbum = (Button)findViewById(R.id.newalbum);
		bnewalbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Dialog 0 creates an album and dialog 1 chooses a photo source.
				showDialog(0);
			}
		});
		
		Button bnewphoto = (Button)findViewById(R.id.newphoto);
		bnewphoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(1);
			}
		});
		
		// Each sort button maps the current list family to its variant: from curview 20, by time
		// gives 2 and by price gives 21.
		Button bbytime = (Button)findViewById(R.id.bytime);
		bbytime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//按时间排序
				if (curview==0 || curview==8 || curview==9) ShowAlbum(false, 0);
				else if (curview==1 || curview==18 || curview==19) ShowAlbum(false, 1);
				else if (curview==2 || curview==20 || curview==21) ShowAlbum(false, 2);
				else if (curview==3 || curview==22 || curview==23) ShowAlbum(false, 3);
			}
		});
		Button bbyhot = (Button)findViewById(R.id.byhot);
		bbyhot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//按热度排序
				if (curview==0 || curview==8 || curview==9) ShowAlbum(false, 8);
				else if (curview==1 || curview==18 || curview==19) ShowAlbum(false, 18);
				else if (curview==2 || curview==20 || curview==21) ShowAlbum(false, 20);
				else if (curview==3 || curview==22 || curview==23) ShowAlbum(false, 22);
			}
		});
		Button bbyprice = (Button)findViewById(R.id.byprice);
		bbyprice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//按价格排序
				if (curview==0 || curview==8 || curview==9) ShowAlbum(false, 9);
				else if (curview==1 || curview==18 || curview==19) ShowAlbum(false, 19);
				else if (curview==2 || curview==20 || curview==21) ShowAlbum(false, 21);
				else if (curview==3 || curview==22 || curview==23) ShowAlbum(false, 23);
			}
		});
		
		// The button for the active order is disabled, for example curview 19 disables by price.
		if (curview==0 || curview==1 || curview==2 || curview==3) {
			bbytime.setVisibility(Button.VISIBLE);
			bbyhot.setVisibility(Button.VISIBLE);
			bbyprice.setVisibility(Button.VISIBLE);
			bbytime.setEnabled(false);
			bbyhot.setEnabled(true);
			bbyprice.setEnabled(true);
		} else if (curview==8 || curview==18 || curview==20 || curview==22) {
			bbytime.setVisibility(Button.VISIBLE);
			bbyhot.setVisibility(Button.VISIBLE);
			bbyprice.setVisibility(Button.VISIBLE);
			bbytime.setEnabled(true);
			bbyhot.setEnabled(false);
			bbyprice.setEnabled(true);
		} else if (curview==9 || curview==19 || curview==21 || curview==23) {
			bbytime.setVisibility(Button.VISIBLE);
			bbyhot.setVisibility(Button.VISIBLE);
			bbyprice.setVisibility(Button.VISIBLE);
			bbytime.setEnabled(true);
			bbyhot.setEnabled(true);
			bbyprice.setEnabled(false);
		}
		

		// First load. Back dismisses the progress dialog, which makes halbum drop the page when it
		// arrives.
		if (!update) {
			final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			pdialog.setCancelable(true);
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				    if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	pdialog.dismiss();
				    }
				    return false;		
				}
			});
			// Accepts a reply only if its arg1 equals the current view code, so a page fetched for
			// a list the user has left is ignored. Rows are added if the progress dialog is still
			// up (first page) or a placeholder was just removed (scroll page).
			halbum = new Handler(Looper.getMainLooper()) {
	    		public void handleMessage(Message msg){
	    			if (viewhis[level]==msg.arg1) {
		    			boolean needtoshow = false;
						// The placeholder is removed before AddAlbumList runs so new rows are not
						// appended after it.
						boolean removed = RemoveGettingNote_Album();
	    				if (pdialog!=null) {
	    					if (pdialog.isShowing() || removed) {
	    						if (pdialog.isShowing()) pdialog.dismiss();
	    						needtoshow = true;
	    					}
	    				}
						if (needtoshow) {
							AddAlbumList();
						}
	    			}
	    		}
			};
			// The first page passes this fixed string as the last album id; later pages pass
			// lastalbumid.
			GetAlbumList(20, "d*&f%0a+!uhhl^.t", curview);
		} else {
			// Returning: restore the scroll and redraw the discount note, which a fresh fetch
			// would redraw in AddAlbumList.
			list_album.setSelection(scrollhis[level]);
			UpdateDiscount();
		}

		// Upload notifications: what 0 cancels, 1 reports progress with the percentage in arg1, 2
		// reports failure and 3 a refused upload; arg2 is the slot from Generatenid. Messages for
		// an empty slot are ignored.
		huploadphoto = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				int nid = msg.arg2;
				if (mNotificationManager!=null) {
					if (mNotification!=null) {
						if (mNotification[nid]!=null) {
							switch (msg.what) {
								case 0: {
									mNotificationManager.cancel(nid);
									mNotification[nid] = null;
								} break;
								case 1: {
									//上传进度
									int rate = msg.arg1;
									// Below 100% the custom view's text and bar are updated in
									// place; at 100% the ongoing notification is replaced by an
									// auto-cancel completion notice and the slot is freed.
									if (rate<100) {
										mNotification[nid].contentView.setTextViewText(R.id.rate, Integer.toString(rate)+"%");
										mNotification[nid].contentView.setProgressBar(R.id.progress, 100, rate, false);
										mNotificationManager.notify(nid, mNotification[nid]);
									} else {
										mNotificationManager.cancel(nid);
										long when = System.currentTimeMillis();
										mNotification[nid] = new Notification(R.drawable.ex_uploadnote_succ, "上传照片完成", when);
										mNotification[nid].flags = Notification.FLAG_AUTO_CANCEL;
										Intent intent = new Intent(instance, Exchange.class);
										PendingIntent contentIntent = PendingIntent.getActivity(instance, 0, intent, 0);
										mNotification[nid].setLatestEventInfo(instance, "上传照片完成", "照片已上传至相册“"+nmessage[nid]+"”", contentIntent);
										mNotificationManager.notify(nid, mNotification[nid]);
										// Nulling the slot is what lets Generatenid hand this id
										// out again.
										mNotification[nid].contentView = null;
										mNotification[nid] = null;
									}
								} break;
								case 2: {
									//上传失败
									mNotificationManager.cancel(nid);
									long when = System.currentTimeMillis();
									mNotification[nid] = new Notification(R.drawable.ex_uploadnote_fail, "上传照片失败", when);
									mNotification[nid].flags = Notification.FLAG_AUTO_CANCEL;
									PendingIntent contentIntent = PendingIntent.getActivity(instance, 0, null, 0);
									mNotification[nid].setLatestEventInfo(instance, "上传照片失败", "上传照片至相册“"+nmessage[nid]+"”失败", contentIntent);
									mNotificationManager.notify(nid, mNotification[nid]);
									mNotification[nid].contentView = null;
									mNotification[nid] = null;
									nmessage[nid] = null;
								} break;
								case 3: {
									//潜水中无法上传
									mNotificationManager.cancel(nid);
									long when = System.currentTimeMillis();
									mNotification[nid] = new Notification(R.drawable.ex_uploadnote_fail, "上传照片失败", when);
									mNotification[nid].flags = Notification.FLAG_AUTO_CANCEL;
									PendingIntent contentIntent = PendingIntent.getActivity(instance, 0, null, 0);
									mNotification[nid].setLatestEventInfo(instance, "上传照片失败", "潜水时无法上传照片", contentIntent);
									mNotificationManager.notify(nid, mNotification[nid]);
									mNotification[nid].contentView = null;
									mNotification[nid] = null;
									nmessage[nid] = null;
								} break;
							}
						}
					}
				}
			}
		};
	}
		
	//布局
	// 当前相册所在的列表：从搜索结果打开时为li_searchalbum，否则为li_album
	public ArrayList<HashMap<String, Object>> SelAlbumList() {
		// Handlers that rewrite the open album's row go through this, so selalbumlistpos indexes
		// the same list the album was opened from.
		return selfromsearch ? li_searchalbum : li_album;
	}

	/**
	 * Shows search results at level 1, above whatever root list viewhis[0] still records.
	 * update=false starts a new search with keyword and searchtype, ordered by curview (15 time,
	 * 16 popularity, 17 price); update=true redisplays the kept rows for BackToLastView.
	 */
	public void ShowSearchAlbum(boolean update, final int curview, final String keyword,
			final String searchtype){
		this.setContentView(R.layout.exchange_onealbum);
		this.level = 1;
		this.viewhis[this.level] = curview;
		
		this.SetResourcefromUrl("ex_head", R.id.listhead, null, true);
		
		if (update == false){
			// Clearing the shared list and storing the query are skipped on update so Back shows
			// the same rows.
			this.li_searchalbum.clear();
			searchkeyword = keyword;
			searchtypenow = searchtype;
		}

		ListView list_album = (ListView) findViewById(R.id.albumlist);
		// Search rows have no "published" or "newcomment" keys, so those columns are not bound.
		final Ex_ImageAdapter lia_album = new Ex_ImageAdapter(this.instance, 
				li_searchalbum, 
			    R.layout.exchange_listitem_album, 
			    new String[] {
				"title", "owner", "hot", "photonbr"
				, "score", "createtime", "des", "payedimg"
			    }, 
			    new int[] {R.id.title, R.id.owner, R.id.hot, R.id.photonbr, R.id.score,
					R.id.createtime, R.id.des, R.id.payedimg});
		list_album.setAdapter(lia_album);
		// No paging here: SearchAlbum delivers the whole result in one message.
		list_album.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollhis[level] = list_album.getFirstVisiblePosition() + 1;
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		// Unpaid albums open dialog 6 and paid ones open the preview without the rating prompt;
		// selfromsearch makes later row updates go to li_searchalbum.
		list_album.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				selalbumlistpos = position;
				selfromsearch = true;
				HashMap<String, Object> map = li_searchalbum.get(position);
				String photolist = (String) map.get("photolist");
				String albumurl = (String) map.get("albumurl");
				
				selalbumid = (String) map.get("albumid");
				if (selalbumid == null) {
					selalbumid = "";
				}
				
				selalbumdes = (String) map.get("des");
				if (selalbumdes == null) {
					selalbumdes = "";
				}
				
				selalbumuserid = (String) map.get("albumuserid");
				if (selalbumuserid == null){
					selalbumuserid = "";
				}
				
				selalbumprice = (String) map.get("score");
				if (selalbumprice == null) {
					selalbumprice = "";
				}
				selalbumprice = selalbumprice.replace("相册价值：", "");
				
				if(photourls==null){
					photourls=new ArrayList< String>();					
				}
				
				// SearchAlbum stores "payed" as an Integer in every row it builds.
				int payed = (Integer)map.get("payed");
				if (payed != 1) {
					showDialog(6);									
				} else {
					needstars = false;
					ShowPreview(level+1, false);
					AddPreviewGrid(photolist, albumurl, false);
					GetPhotoDes(selalbumid);					
				}
			}
			
		});
		// Records the pressed album in the selection fields; false passes the long press on.
		list_album.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				HashMap<String, Object> map = li_searchalbum.get(position);
				
				selalbumid = (String) map.get("albumid");
				if (selalbumid == null) {
					selalbumid = "";
				}
				
				selalbumdes = (String) map.get("des");
				if (selalbumdes == null) {
					selalbumdes = "";
				}
				
				selalbumuserid = (String) map.get("albumuserid");
				if (selalbumuserid == null){
					selalbumuserid = "";
				}
				
				if(photourls==null){
					photourls=new ArrayList< String>();					
				}
			 
				return false;
			}
		});
		
		// Rerunning the search with another code changes only the order of results.
		Button bbytime = (Button) findViewById(R.id.bytime);
		bbytime.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowSearchAlbum(false, 15, keyword, searchtype);
			}
		});
		
		Button bbyhot = (Button) findViewById(R.id.byhot);
		bbyhot.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowSearchAlbum(false, 16, keyword, searchtype);
			}
		});
		
		Button bbyprice = (Button) findViewById(R.id.byprice);
		bbyprice.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowSearchAlbum(false, 17, keyword, searchtype);
			}
		});
		
		// Disables the button for the active order.
		switch(curview){
		case 15: 
			bbytime.setEnabled(false); 
			bbyhot.setEnabled(true); 
			bbyprice.setEnabled(true);
			break;
		case 16: 
			bbytime.setEnabled(true); 
			bbyhot.setEnabled(false); 
			bbyprice.setEnabled(true);
			break;
		case 17: 
			bbytime.setEnabled(true); 
			bbyhot.setEnabled(true); 
			bbyprice.setEnabled(false);
			break;
		}
		
		if (update == false) {
			final ProgressDialog pdialog = ProgressDialog.show(this.instance, "", "正在获取...", true);
			pdialog.setCancelable(true);
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pdialog.dismiss();
					}
					return false;
				}

			});

			hsearchalbum = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					// The search thread's rows come in msg.obj. If Back already dismissed the
					// dialog, they are dropped.
					if (pdialog != null && pdialog.isShowing()) {
						if (pdialog.isShowing()) {
							pdialog.dismiss();
							li_searchalbum.addAll((ArrayList<HashMap<String, Object>>) msg.obj);
							lia_album.notifyDataSetChanged();
						}
					}
				}
			};
			
			// The order is sent as the view code in text form, for example "16".
			SearchAlbum(keyword, searchtype, Integer.toString(curview));
		} else {
			// Returning to the page only restores its scroll position.
			list_album.setSelection(this.scrollhis[this.level]);
		}
		
	}

	/**
	 * Shows one ranking (curview 10-13) at level 0 with both tab bars. update=false refetches
	 * li_star and attaches the adapter when the reply arrives; update=true attaches it at once and
	 * restores the scroll.
	 */
	public void ShowSuperStar(boolean update, final int curview) {
		this.setContentView(R.layout.exchange_superstar);
		this.level = 0;
		this.viewhis[this.level] = curview;

		this.SetResourcefromUrl("ex_head", R.id.listhead, null, true);
		this.SetResourcefromUrl("ex_bottom", R.id.listbottom, null, true);
		
		DefBottomBar();
		DefTopBar();
		
		final ListView list = (ListView) findViewById(R.id.list);
        SpecialAdapter lia = new SpecialAdapter(this.instance, 
        		li_star, 
	        R.layout.exchange_listitem_star, 
	        new String[] {
			"userid", "charming", "hot"
			, "albumnbr", "moneyget"
	        }, 
	        new int[] {R.id.userid, R.id.charming, R.id.hot, R.id.albumnbr, R.id.moneyget});
        // A fresh list gets its adapter once GetStarList, which refills li_star on its own thread, is done.
        if (update) list.setAdapter(lia);
        
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					scrollhis[level] = list.getFirstVisiblePosition() + 1;
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
        
   
        // Remembers the pressed user for the context menu; false lets the menu open.
        list.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {				
							
				HashMap<String, Object> map = li_star.get(position);
				
				selalbumuserid = (String) map.get("userid");
				if (selalbumuserid == null) {
					selalbumuserid = "";
				}
							 
				return false;
			}
		});
        
        //注册ContextMenu
		list.setOnLongClickListener(new View.OnLongClickListener() {			
			public boolean onLongClick(View arg0) {					
				list.showContextMenu();					
				return true;
			}
		});
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
				
				// The same search and profile actions as on album lists, applied to the pressed
				// user.
				menu.add(0, 0, 0, "看他/她所有相册").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem arg0) {
						ShowSearchAlbum(false, 15, selalbumuserid, "1");
						return false;
					}
				});
							
				menu.add(0, 1, 0, selalbumuserid+"的概况").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem arg0) {
						final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
						pdialog.setCancelable(true);	
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if(keyCode==KeyEvent.KEYCODE_BACK){
									pdialog.dismiss();	
								}
								return false;
							}				
						});
					
						huserinfo = new Handler(Looper.getMainLooper()) {
							public void handleMessage(Message msg) {
								if (pdialog != null && pdialog.isShowing()) {
									pdialog.dismiss();
									showDialog(12);
								}
							}
						};
										
						GetUserInfo(selalbumuserid);
						return false;
					}
				});
						
			}
		});
        
		if(update == false){
			final ProgressDialog pdialog = ProgressDialog.show(this.instance, "", "正在获取...", true);
			pdialog.setCancelable(true);
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pdialog.dismiss();
					}
					return false;
				}

			});
			
			// Attaching only now keeps the list from showing li_star while the worker thread is
			// clearing and refilling it.
			hgetstarlist = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					if (pdialog != null && pdialog.isShowing()) {
						if (pdialog.isShowing()) {
							pdialog.dismiss();
							list.setAdapter(lia);
						}
					}
				}
			};
			
			
			// The view code is passed through as the ranking type.
			GetStarList(this.viewhis[this.level]);
		} else {
			list.setSelection(this.scrollhis[this.level]);
		}
		
	}
		
	/**
	 * Shows the user's statistics page, code 14, at level 0. Its three buttons fetch contribution
	 * lists of type "0", "1" and "2" into dialog 10, and the pills button opens another activity
	 * whose result onActivityResult handles.
	 */
	public void ShowMyStar(){
		this.setContentView(R.layout.exchange_mystar);
		this.level = 0;
		this.viewhis[this.level] = 14;
		
		this.SetResourcefromUrl("ex_head_simple", R.id.listhead, null, true);
		this.SetResourcefromUrl("ex_bottom", R.id.listbottom, null, true);
		this.SetResourcefromUrl("ex_bg_mystar", R.id.bg, null, true);
		
		DefBottomBar();
		DefTopBar();
		
		Button bcharmingd = (Button) findViewById(R.id.charmingd);
		bcharmingd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}

				});
			
				hgetacontribute = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {									
							pdialog.dismiss();	
							showDialog(10);
						}
					}
				};
				
				// Each button installs its own hgetacontribute, so only the latest press opens the
				// dialog.
				GetAlbumContribute("0");
			}
		});
		
		Button bhotd = (Button) findViewById(R.id.hotd);
		bhotd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}

				});
			
				hgetacontribute = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {									
							pdialog.dismiss();
							showDialog(10);
						}
					}
				};
				
				GetAlbumContribute("1");
			}
		});
		
		Button bincomingd = (Button) findViewById(R.id.incomingd);
		bincomingd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}

				});
			
				hgetacontribute = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(10);
						}
					}
				};
				
				GetAlbumContribute("2");
			}
		});
		
		Button busepills=(Button)findViewById(R.id.usepills);
		busepills.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(instance, MysteryPills.class);
				intent.putExtra("func", "12");
				intent.putExtra("from", "exchange");					
				// Request code 0 is the one onActivityResult checks for results from this
				// activity.
				startActivityForResult(intent, 0);				
			}
		});
		
		// Cleared first so values from an earlier visit never show after a failed fetch.
		this.mystar.clear();
		final ProgressDialog pdialog = ProgressDialog.show(this.instance, "", "正在获取...", true);
		pdialog.setCancelable(true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pdialog.dismiss();
				}
				return false;
			}

		});
	
		// Fills the fields from mystar once the fetch ends and the progress dialog is still up;
		// Back during the wait leaves the page empty.
		hgetmystar = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (pdialog != null && pdialog.isShowing()) {
					if (pdialog.isShowing()) {
						pdialog.dismiss();	
						
						TextView talbumnbr = (TextView) findViewById(R.id.albumnbr);
						talbumnbr.setText(mystar.getString("albumnbr"));
												
						TextView tphotonbr = (TextView) findViewById(R.id.photonbr);
						tphotonbr.setText(mystar.getString("photonbr"));
												
						TextView tcharming = (TextView) findViewById(R.id.charming);
						tcharming.setText(mystar.getString("charming"));
						
						TextView tclevel = (TextView) findViewById(R.id.charminglevel);
						tclevel.setText(mystar.getString("charminglevel"));
						
						TextView tnextcharming = (TextView) findViewById(R.id.nextcharming);
						tnextcharming.setText(mystar.getString("nextcharming"));
						
						TextView tcharmingr = (TextView) findViewById(R.id.charmingr);
						tcharmingr.setText(mystar.getString("charmingr"));
												
						TextView thot = (TextView) findViewById(R.id.hot);
						thot.setText(mystar.getString("hot"));
						
						TextView thotr = (TextView) findViewById(R.id.hotr);
						thotr.setText(mystar.getString("hotr"));
												
						TextView tmoneyget = (TextView) findViewById(R.id.incoming);
						tmoneyget.setText(mystar.getString("moneyget"));
						
						TextView tmoneygetr = (TextView) findViewById(R.id.incomingr);
						tmoneygetr.setText(mystar.getString("moneygetr"));
												
						TextView tycharming = (TextView) findViewById(R.id.charmingy);
						tycharming.setText(mystar.getString("ycharming"));
						
						TextView tycharmingr = (TextView) findViewById(R.id.charmingyr);
						tycharmingr.setText(mystar.getString("ycharmingr"));
												
						TextView tyhot = (TextView) findViewById(R.id.hoty);
						tyhot.setText(mystar.getString("yhot"));
						
						TextView tyhotr = (TextView) findViewById(R.id.hotyr);
						tyhotr.setText(mystar.getString("yhotr"));
												
						TextView tymoneyget = (TextView) findViewById(R.id.incomingy);
						tymoneyget.setText(mystar.getString("ymoneyget"));
						
						TextView tymgetr = (TextView) findViewById(R.id.incomingyr);
						tymgetr.setText(mystar.getString("ymgetr"));
						
						ImageView icharming = (ImageView) findViewById(R.id.charmingi);
						// The change icons follow changec, changeh and changem: 1 up, 0 unchanged,
						// anything else down. A missing key reads as 0 from a Bundle and shows
						// unchanged.
						if(mystar.getInt("changec")==1){
							icharming.setBackgroundResource(R.drawable.ex_up);
						} else if(mystar.getInt("changec")==0){
							icharming.setBackgroundResource(R.drawable.ex_nochange);
						} else {
							icharming.setBackgroundResource(R.drawable.ex_down);
						}
												
						ImageView hoti = (ImageView) findViewById(R.id.hoti);
						if(mystar.getInt("changeh")==1){
							hoti.setBackgroundResource(R.drawable.ex_up);
						} else if(mystar.getInt("changeh")==0){
							hoti.setBackgroundResource(R.drawable.ex_nochange);
						} else {
							hoti.setBackgroundResource(R.drawable.ex_down);
						}
												
						ImageView incomingi = (ImageView) findViewById(R.id.incomingi);
						if(mystar.getInt("changem")==1){
							incomingi.setBackgroundResource(R.drawable.ex_up);
						} else if(mystar.getInt("changem")==0){
							incomingi.setBackgroundResource(R.drawable.ex_nochange);
						} else {
							incomingi.setBackgroundResource(R.drawable.ex_down);
						}
												
					}
				}
			}
		};
		
		GetMyStar();
	}
	/**
	 * Opens the photo editor one level up for the file at photopath: decode it small enough for
	 * memory, shrink large images, allow rotation, then on submit save a JPEG and ask which album
	 * to upload into. from is 1 for a camera photo and 2 for a gallery pick.
	 */
	public void ShowEditPhoto(final int from)
	{
		setContentView(R.layout.exchange_editphoto);
		level++;
		viewhis[level]=4;
		// A gallery file belongs to the user and must survive; the camera wrote a file of its own,
		// which may be deleted.
		if (from==2)
		{
			pathallowdel=false;
		}
		else
		{
			pathallowdel=true;
		}
		if (new File(photopath).exists())
		{
			BitmapFactory.Options options=new BitmapFactory.Options();
			// Tries inSampleSize 1, 2, 4, 8, 16 and 32 in turn, moving on after each
			// OutOfMemoryError.
			for (int pow=0;pow<=5;pow++)
			{
				options.inSampleSize=(int)Math.pow(2,pow);
				try
				{
					phototmp=BitmapFactory.decodeFile(photopath,options);
					break;
				}
				catch(OutOfMemoryError e)
				{
					// At sample size 32 it gives up with a toast, the editor layout already shown
					// and level already raised.
					if (pow==5)
					{
						Toast.makeText(instance,"内存不足",Toast.LENGTH_SHORT).show();
						return;
					}
					continue;
				}
			}
			float s;
			int h=phototmp.getHeight();
			int w=phototmp.getWidth();
			// Only photos with both sides above maxbondary are scaled, by the factor that brings
			// the shorter side to maxbondary. With 800, a 1600×1200 image has h < w, so s =
			// 800/1200 and the result is about 1067×800.
			if (h>maxbondary && w>maxbondary)
			{
				if (h>w)
				{
					//瘦子，以宽为基准
					s=(float)maxbondary/w;
				}
				else
				{
					s=(float)maxbondary/h;
				}
				Matrix matrix=new Matrix();
				matrix.postScale(s,s);
				// createBitmap builds a scaled copy, after which the original can be recycled.
				Bitmap dstbmp=Bitmap.createBitmap(phototmp,0,0,phototmp.getWidth(),phototmp.getHeight(),matrix,true);
				phototmp.recycle();
				phototmp=dstbmp;
			}
			ImageView img=(ImageView)findViewById(R.id.img);
			img.setImageBitmap(phototmp);
			Button brotate1=(Button)findViewById(R.id.rotate1);
			brotate1.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Rotates by -90 degrees about the centre; on OutOfMemoryError the previous
					// bitmap stays on screen.
					Matrix m=new Matrix();
					m.setRotate(-90,phototmp.getWidth()/2.0F,phototmp.getHeight()/2.0F);
					try
					{
						Bitmap b2=Bitmap.createBitmap(phototmp,0,0,phototmp.getWidth(),phototmp.getHeight(),m,true);
						// createBitmap may return the very same object, which must not be
						// recycled.
						if (phototmp!=b2)
						{
							phototmp.recycle();
							phototmp=b2;
						}
					}
					catch(OutOfMemoryError e)
					{
						Toast.makeText(instance,"内存不足",Toast.LENGTH_SHORT).show();
					}
					ImageView img=(ImageView)findViewById(R.id.img);
				    img.setImageBitmap(phototmp);
				}
			});
			Button brotate2=(Button)findViewById(R.id.rotate2);
			brotate2.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Matrix m=new Matrix();
					// Same as the other button but +90 degrees.
					m.setRotate(90,phototmp.getWidth()/2.0F,phototmp.getHeight()/2.0F);
					try
					{
						Bitmap b2=Bitmap.createBitmap(phototmp,0,0,phototmp.getWidth(),phototmp.getHeight(),m,true);
						if(phototmp!= b2)
						{
							phototmp.recycle();
							phototmp=b2;
						}
					}
					catch(OutOfMemoryError e)
					{
						Toast.makeText(instance,"内存不足",Toast.LENGTH_SHORT).show();
					}
					ImageView img=(ImageView)findViewById(R.id.img);
				    img.setImageBitmap(phototmp);
				}
			});
			Button bsubmit=(Button)findViewById(R.id.submit);
			bsubmit.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Deletes the source first when allowed and then writes the edited bitmap, so
					// a camera file is replaced by its edited version under the same path.
					if (photopath!=null && pathallowdel)
					{
						//对于multi是要保留源文件的，不可删
						File f=new File(photopath);
						f.delete();
					}
					// Gallery picks are saved to a new file named by the current time, leaving the
					// original untouched.
					if (from==2)
					{
						//修改地址
						photopath=Environment.getExternalStorageDirectory()+"/"+Long.toString(System.currentTimeMillis())+".jpg";
					}
					File f=new File(photopath);
					if (!f.exists())
					{
						try
						{
							f.createNewFile();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					FileOutputStream fOut=null;
					try
					{
						fOut=new FileOutputStream(f);
					}
					catch(FileNotFoundException e)
					{
						e.printStackTrace();
						Toast.makeText(instance,"保存照片失败",Toast.LENGTH_SHORT).show();
						return;
					}
					// Compressed as JPEG at photoquality, a value the server can change through
					// GetAlbumList.
					phototmp.compress(Bitmap.CompressFormat.JPEG,photoquality,fOut);
					try
					{
						fOut.flush();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					try
					{
						fOut.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					// The saved file was written here, so later steps may delete it.
					pathallowdel=true;
					// An empty target list is treated as not loaded, which forces a fresh fetch.
					if (li_selalbum!=null)
					{
						if (li_selalbum.size()==0)
						{
							li_selalbum=null;
						}
					}
					if (li_selalbum==null)
					{
						final ProgressDialog pdialog=ProgressDialog.show
								(instance,"","正在获取相册列表...",true);
						pdialog.setCancelable(true);
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							@Override
							public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event)
							{
								if (keyCode==KeyEvent.KEYCODE_BACK)
								{
									pdialog.dismiss();
								}
								return false;
							}
						});
						// When the user's albums arrive, dialog 2 is shown first:
						// onPrepareDialog(2) sets d and creates li_selalbum, both of which
						// AddMyAlbumListBrief needs.
						hmyalbumbrief=new Handler(Looper.getMainLooper())
						{
							@Override
							public void handleMessage(Message msg)
							{
								if (pdialog!=null && pdialog.isShowing())
								{
									pdialog.dismiss();
									//显示相册选择
									showDialog(2);
									AddMyAlbumListBrief();
									//一个相册也没有时，关闭选择框并提示先创建相册
									if (li_selalbum.size()==0)
									{
										dismissDialog(2);
										AlertDialog.Builder builder=new AlertDialog.Builder(instance);
										builder.setMessage("        你还没有相册可以存放照片呢，请先创建一个相册吧！")
											   .setCancelable(false)
											   .setPositiveButton("确定",new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface alertdialog,int id)
											{
												alertdialog.dismiss();
												//显示相册创建
												showDialog(0);
											}
										});
										AlertDialog alert=builder.create();
										alert.show();
									}
								}
							}
						};
						// First page of the user's albums, with the fixed first-page cursor.
						GetMyAlbumListBrief(20,"d*&f%0a+!uhhl^.t");
					}
					else
					{
						//显示相册选择
						showDialog(2);
					}
				}
			});
			Button bcancel=(Button)findViewById(R.id.cancel);
			bcancel.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only a camera file is thrown away; a gallery original is never deleted here.
					if (from==1)
					{
						File f=new File(photopath);
						f.delete();
					}
					BackToLastView();
				}
			});
			//添加描述
			final EditText edes=(EditText)findViewById(R.id.des);
			edes.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s,int start,int count,int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s,int start,int before,int count)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Keeps curtext current for InitSmiley, which re-renders the box from it after
					// each inserted smiley.
					curtext=String.valueOf(edes.getText());
				}
			});
			final Button bshowsmiley=(Button)findViewById(R.id.showsmiley);
			bshowsmiley.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					// The smiley panel is wired lazily on first show; the flag drives which way
					// the toggle goes.
					if (smileyshowing)
					{
						smileyshowing=false;
						RelativeLayout r=(RelativeLayout)findViewById(R.id.rsmiley);
						r.setVisibility(View.INVISIBLE);
						bshowsmiley.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else
					{
						smileyshowing=true;
						RelativeLayout r=(RelativeLayout)findViewById(R.id.rsmiley);
						r.setVisibility(View.VISIBLE);
						InitSmiley(edes,null);
						bshowsmiley.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
		}
		else
		{
			Toast.makeText(instance,"找不到图片",Toast.LENGTH_SHORT).show();
		}

	}

	/**
	 * Shows the thumbnail grid of the selected album at level l with code 5. update=false creates
	 * an empty li_preview that AddPreviewGrid fills right after; update=true reuses the current
	 * rows. Owners get edit, delete, add-photo and publish controls; others get a complaint
	 * button.
	 */
	public void ShowPreview(int l, boolean update) 
	{		
		setContentView(R.layout.exchange_preview);
		// The level is assigned, not incremented, so calling it with the current level replaces
		// the page instead of stacking another.
		this.level=l;	
		viewhis[level]=5;
		
		GridView grid_preview=(GridView) findViewById(R.id.gridview);
		
		// Callers that pass false must call AddPreviewGrid next, or the grid stays empty.
		if (!update) li_preview = new ArrayList<HashMap<String, Object>>();
		Ex_ImageAdapter lia_preview = new Ex_ImageAdapter(instance,
				li_preview,
				R.layout.exchange_griditem_preview,
				new String[] { "newcomment" },
				new int[] { R.id.newcomment });
		grid_preview.setAdapter(lia_preview);
		// Grid position equals the index into photourls and li_preview, which the gallery relies
		// on.
		grid_preview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ShowGallery(position);
			}
		});
		grid_preview.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {						
	            if(scrollState == SCROLL_STATE_IDLE)
	            	scrollhis[level]=grid_preview.getFirstVisiblePosition()+1;	
			}
		});
		// An empty description keeps the text view hidden as the layout defines it.
		if (!selalbumdes.equals(""))
		{
			SmileyParser.init(instance);
			SmileyParser sp = SmileyParser.getInstance();
			TextView tdes = (TextView) findViewById(R.id.text);
			tdes.setText(sp.strToSmiley(selalbumdes));
			tdes.setVisibility(View.VISIBLE);
		}
		// Only the owner sees the editing controls.
		if (userid.toUpperCase().equals(selalbumuserid.toUpperCase()))
		{			
			Button bmoddes=(Button) findViewById(R.id.moddes);
			bmoddes.setVisibility(View.VISIBLE);
			Button bdel = (Button) findViewById(R.id.del);			
			bdel.setVisibility(View.VISIBLE);
			Button bdelphotos = (Button) findViewById(R.id.delphotos);
			bdelphotos.setVisibility(View.VISIBLE);
			Button bnewphoto = (Button) findViewById(R.id.newphoto);
			bnewphoto.setVisibility(View.VISIBLE);
			
			bdel.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要删除这个相册吗？")
							.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog,	int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在删除...", true);
								pdialog.setCancelable(true);											
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
										return false;
									}				
								});		
								// Same success handling as the list's delete item, except that no
								// list view is refreshed.
								hdelalbum = new Handler(getMainLooper()) {
									public void handleMessage(Message msg) {
										if (pdialog!=null && pdialog.isShowing() && pdialog.isShowing()) pdialog.dismiss();
										if (msg.arg1==1)
										{
											String aid;											
											int l=li_album.size();
											int i;
											for (i=0;i<l;i++)
											{
												aid = (String) li_album.get(i).get("albumid");
												if (aid==null) aid="";
												if (aid.equals(selalbumid)) {
													li_album.remove(i);
													break;
												}
											}	
											if (li_selalbum!=null)
											{											
												l=li_selalbum.size();
												for (i=0;i<l;i++)
												{
													aid = (String) li_selalbum.get(i).get("albumid");
													if (aid==null) aid="";
													if (aid.equals(selalbumid)) {
														li_selalbum.remove(i);
														break;
													}
												}
											}
											
											// Leaves the preview only if it is still on screen.
											if (viewhis[level]==5) BackToLastView();
										}								
										Bundle b=msg.getData();
										if (b!=null) 
										{
											String result = b.getString("result");
											if (result==null) result="";
											Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
										}
									}
								};
								DelAlbum(selalbumid);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog,	int id) {
								alertdialog.dismiss();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			// Switches to delete mode: the grid is rebuilt from the album row with "showdel" set,
			// under code 7, so Back returns to the normal preview.
			bdelphotos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					HashMap<String, Object> map = SelAlbumList().get(selalbumlistpos);					
					String photolist = (String) map.get("photolist");
					String albumurl = (String) map.get("albumurl");
					// Rebuilds at the same level rather than one above.
					ShowPreview(level,false);
					AddPreviewGrid(photolist, albumurl, true);
					// Written after ShowPreview, which puts 5 into the same slot.
					viewhis[level]=7;
					
					Button bmoddes = (Button) findViewById(R.id.moddes);
					bmoddes.setVisibility(View.GONE);
					Button bdelalbum = (Button) findViewById(R.id.del);			
					bdelalbum.setVisibility(View.GONE);
					Button bdelphotos = (Button) findViewById(R.id.delphotos);
					bdelphotos.setVisibility(View.GONE);
					Button bselall = (Button) findViewById(R.id.selall);			
					bselall.setVisibility(View.VISIBLE);
					Button bselnon = (Button) findViewById(R.id.selnon);			
					bselnon.setVisibility(View.VISIBLE);
					Button bdel = (Button) findViewById(R.id.delete);			
					bdel.setVisibility(View.VISIBLE);	
					
					bdel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							GridView g=(GridView) findViewById(R.id.gridview);
							Ex_ImageAdapter a=(Ex_ImageAdapter) g.getAdapter();
							// An empty getDelList result means no photo is selected.
							String dellist=a.getDelList();
							final int[] delitems=a.getDelItems();
							int delnbr=0;
							int l=delitems.length;
							// getDelItems holds one entry per grid position, 1 marking a selected
							// photo; delnbr counts those for the confirmation text.
							for (int i=l-1;i>=0;i--)
							{
								if (delitems[i]==1) delnbr++;
							}
							if (dellist.equals("")) Toast.makeText(instance, "未选择照片", Toast.LENGTH_SHORT).show();
							else 
							{								
								AlertDialog.Builder builder = new AlertDialog.Builder(instance);
								builder.setMessage("确定要删除这" + delnbr + "张照片吗？")
										.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog,	int id) {
											alertdialog.dismiss();		
											final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在删除...", true);
											pdialog.setCancelable(true);											
											pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
												public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
													if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
													return false;
												}				
											});	
											// On success the deleted entries leave both parallel
											// lists and the album row gets the rebuilt photolist.
											hdelphoto = new Handler(getMainLooper()) {
												public void handleMessage(Message msg) {
													if (pdialog!=null && pdialog.isShowing() && pdialog.isShowing()) pdialog.dismiss();
													if (msg.arg1==1)
													{														
														String newphotolist="";
														int l=delitems.length;
														int i;
														// Walks from the end so a removal never shifts
														// entries still to visit. Survivors are prepended as
														// "|name", rebuilding the list in order: for a, b, c
														// with b selected the loop yields "|c", removes b,
														// then gives "|a|c".
														for (i=l-1;i>=0;i--)
														{
															if (delitems[i]==1)
															{															
																li_preview.remove(i);
																photourls.remove(i);
															}															
															else
															{										
																String str=(String) li_preview.get(i).get("imgname");
																if (str==null) str="";
																newphotolist="|" + str + newphotolist;
															}
														}
														if (viewhis[level]==5 || viewhis[level]==7)
														{
															GridView g=(GridView) findViewById(R.id.gridview);
															Ex_ImageAdapter ad=(Ex_ImageAdapter) g.getAdapter();
															ad.notifyDataSetChanged();		
														}
														
														// The new photolist is written into the li_album row
														// with the same album id.
														l=li_album.size();
														for (i=0;i<l;i++)
														{
															HashMap<String,Object> map=li_album.get(i);
															String aid = (String) map.get("albumid");
															if (aid==null) aid="";
															if (aid.equals(selalbumid)) {
																map.put("photolist", newphotolist);
																li_album.remove(i);
																li_album.add(i, map);
																break;
															}
														}											
														
														Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
														// DelPhoto puts minus the number of deleted files
														// into arg2, so this lowers the shown count by that
														// many.
														UpdatePhotoNbr(selalbumid,msg.arg2);
														
														// Rebuilds the normal preview from the new
														// photolist, and the descriptions by the new positions.
														HashMap<String, Object> map=SelAlbumList().get(selalbumlistpos);									
														String albumurl=(String) map.get("albumurl");
														ShowPreview(level,false);
														AddPreviewGrid(newphotolist,albumurl,false);
														GetPhotoDes(selalbumid);	
													}
													else 
														Toast.makeText(instance, "删除照片失败", Toast.LENGTH_SHORT).show();														
												}
											};
											DelPhoto(selalbumid,dellist);		
										}
									})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog,	int id) {
											alertdialog.dismiss();
										}
									});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					});				
					bselall.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							GridView g=(GridView) findViewById(R.id.gridview);
							Ex_ImageAdapter ad=(Ex_ImageAdapter) g.getAdapter();
							ad.setDel(1);
							ad.notifyDataSetChanged();
						}
					});
					bselnon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							GridView g=(GridView) findViewById(R.id.gridview);
							Ex_ImageAdapter ad=(Ex_ImageAdapter) g.getAdapter();
							ad.setDel(0);
							ad.notifyDataSetChanged();
						}
					});
				}});
			bmoddes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(7);
				}});
			bnewphoto.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {		
					showDialog(1);
				}});
			// For owners the complaint slot doubles as the publish toggle, and its background
			// shows the current state.
			if (selalbumpublish==1)
			{
				Button bpublished = (Button) findViewById(R.id.complaint);				
				bpublished.setBackgroundResource(R.drawable.btnbg_ex_xcyfb);
				bpublished.setVisibility(View.VISIBLE);
				bpublished.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {
						final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在设置相册...", true);
						pdialog.setCancelable(true);											
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
								return false;
							}				
						});						
						hpublish = new Handler(getMainLooper()) {
							public void handleMessage(Message msg) {
								if (pdialog!=null && pdialog.isShowing())
								{
									pdialog.dismiss();
									// arg1 is the new state; redrawing with update=true keeps the
									// grid and swaps only the button.
									selalbumpublish=msg.arg1;
									HashMap<String, Object> map = SelAlbumList().get(selalbumlistpos);
									map.put("published",msg.arg1);
									if (msg.arg1==0) map.put("publishedimg",R.drawable.ex_unpublished);
									else if (msg.arg1==1) map.put("publishedimg",R.drawable.blank);
									SelAlbumList().remove(selalbumlistpos);
									SelAlbumList().add(selalbumlistpos, map);
									String result = msg.getData().getString("result");
									if (result==null) result="";
									Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
									ShowPreview(level, true);
								}
							}
						};
						PublishAlbum(selalbumid,"0");						
					}
				});
			}
			else if (selalbumpublish==0)
			{
				Button bpublished = (Button) findViewById(R.id.complaint);				
				bpublished.setBackgroundResource(R.drawable.btnbg_ex_xcwfb);
				bpublished.setVisibility(View.VISIBLE);
				bpublished.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {
						final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在发布相册...", true);
						pdialog.setCancelable(true);											
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
								return false;
							}				
						});			
						hpublish = new Handler(getMainLooper()) {
							public void handleMessage(Message msg) {
								if (pdialog!=null && pdialog.isShowing())
								{
									pdialog.dismiss();
									selalbumpublish=msg.arg1;
									HashMap<String, Object> map = SelAlbumList().get(selalbumlistpos);
									map.put("published",msg.arg1);
									if (msg.arg1==0) map.put("publishedimg",R.drawable.ex_unpublished);
									else if (msg.arg1==1) map.put("publishedimg",R.drawable.blank);
									SelAlbumList().remove(selalbumlistpos);
									SelAlbumList().add(selalbumlistpos, map);
									String result = msg.getData().getString("result");
									if (result==null) result="";
									Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
									ShowPreview(level, true);
								}
							}
						};
						PublishAlbum(selalbumid,"1");						
					}
				});
			}
		}
		else
		{
			Button bcomplaint = (Button) findViewById(R.id.complaint);
			bcomplaint.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要举报这个相册吗？")
							.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog,	int id) {
								// The request runs without a reply, and the toast appears before
								// the thread has sent anything.
								SendComplaint(selalbumid);
								Toast.makeText(instance, "已发送举报信息", Toast.LENGTH_SHORT).show();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog,	int id) {
								alertdialog.dismiss();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});	
			bcomplaint.setVisibility(View.VISIBLE);
		}
		// Only a rebuild for Back restores the scroll.
		if (update) grid_preview.setSelection(scrollhis[level]);					
	}
	
	/*
	 * 显示大图
	 */
	public void ShowGallery(int position){	
		// Shows full-size photos one level up, starting at position. Selecting a photo updates
		// selgallerypos, selimgname, its description overlay and comment badge; the buttons
		// comment, list comments, edit the description and delete, the last two hidden for
		// non-owners.
		setContentView(R.layout.exchange_gallery);
		level++;
		viewhis[level]=6;

		//初始化smiley
		SmileyParser.init(instance);
		final SmileyParser sp=SmileyParser.getInstance();
		
		final Ex_Gallery gallery=(Ex_Gallery) this.findViewById(R.id.gallery); 
		// The adapter reads photourls, whose order matches li_preview and the position keys of
		// imgdes.
		gallery.setAdapter(new Ex_GalleryAdapter(photourls,this));
		
		gallery.setSelection(position);
		
		//设置说明
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				selgallerypos=position;
				
				// li_preview supplies the file name that comment, description and delete requests
				// send.
				HashMap<String,Object> map=li_preview.get(position);
				selimgname=(String)map.get("imgname");
				
				String des="";
				String commentnbr="0";
				
				// Keys are positions in text form, as GetPhotoDes stores them.
				if(imgdes.containsKey(Integer.toString(position))==true){
					des=imgdes.get(Integer.toString(position));
				}
				
				if(imgcommentnbr.containsKey(Integer.toString(position))==true){
					commentnbr=imgcommentnbr.get(Integer.toString(position));
				}
				
				TextView t=(TextView)findViewById(R.id.text);
				t.setText(sp.strToSmiley(des));
				if(des.equals("")==false){
					t.setVisibility(View.VISIBLE);
				}else{
					t.setVisibility(View.INVISIBLE);
				}
				
				// Counts "1" to "9" pick their own badge and "0" none; any other value, "10"
				// included, shows the last badge.
				if(commentnbr.equals("0")){
					SetResourcefromUrl("blank",R.id.commentnbr,null,true);
				}else if(commentnbr.equals("1")){
					SetResourcefromUrl("ex_commentnbr_1",R.id.commentnbr,null,true);		
				}else if(commentnbr.equals("2")){
					SetResourcefromUrl("ex_commentnbr_2",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("3")){
					SetResourcefromUrl("ex_commentnbr_3",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("4")){
					SetResourcefromUrl("ex_commentnbr_4",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("5")){
					SetResourcefromUrl("ex_commentnbr_5",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("6")){
					SetResourcefromUrl("ex_commentnbr_6",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("7")){
					SetResourcefromUrl("ex_commentnbr_7",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("8")){
					SetResourcefromUrl("ex_commentnbr_8",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("9")){
					SetResourcefromUrl("ex_commentnbr_9",R.id.commentnbr,null,true);	
				}else{
					SetResourcefromUrl("ex_commentnbr_10",R.id.commentnbr,null,true);	
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		//设置单击事件
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			// A tap toggles the description overlay.
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				TextView t=(TextView)findViewById(R.id.text);
				if(t.getVisibility()==View.VISIBLE){
					t.setVisibility(View.INVISIBLE);
				}else{
					t.setVisibility(View.VISIBLE);
				}
			}
		});

		//发表评论
		Button bcomment=(Button) this.findViewById(R.id.comment);
		bcomment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { //响应单击事件监听函数
				showDialog(3);
			}
		});
		
		//查看评论
		Button bshow=(Button) this.findViewById(R.id.showcomment);
		bshow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { //响应单击事件监听函数
				final ProgressDialog pdialog=ProgressDialog.show(instance,"","正在获取...",true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK){
							pdialog.dismiss();
						}
						return false;
					}
				});
				// removed stays false in this handler, so the list opens only if the progress
				// dialog is still up when the comments arrive.
				hgetcomment=new Handler(Looper.getMainLooper()){
					public void handleMessage(Message msg){
						boolean removed=false;
						boolean needtoshow=false;
						if(pdialog!=null){
							if(pdialog.isShowing()==true||removed==true){
								if(pdialog.isShowing()==true){
									pdialog.dismiss();
								}
								needtoshow=true;
							}
						}
						if(needtoshow==true){
							// showDialog(4) runs first because AddCommentList returns unless d,
							// set in onPrepareDialog(4), is showing.
							showDialog(4);
							AddCommentList();
						}
					}
				};
				// First page: cursor "0" and 20 comments.
				GetPhotoComment(selalbumid,selalbumuserid,selimgname,"0",20);
			}
		});
		
		//修改描述
		Button bmoddes=(Button)this.findViewById(R.id.moddes);
		bmoddes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(5);
			}
		});
		
		//删除
		Button bdel=(Button)this.findViewById(R.id.del);
		bdel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		    	builder.setMessage("确定要删除这张照片吗？")
		    	       .setCancelable(false)
		    	       .setPositiveButton("确定", new DialogInterface.OnClickListener(){ 
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog=ProgressDialog.show(instance,"","正在删除...",true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
									public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								hdelphoto=new Handler(Looper.getMainLooper()){
									public void handleMessage(Message msg){
										if(pdialog!=null){
											if(pdialog.isShowing()==true){
												if(pdialog.isShowing()==true){
													pdialog.dismiss();
												}
											}
										}
										if(msg.arg1==1){
											// The same index is removed from both parallel lists
											// so they stay aligned with the gallery.
											li_preview.remove(gallery.getSelectedItemPosition());
											photourls.remove(gallery.getSelectedItemPosition());
											Ex_GalleryAdapter ad=(Ex_GalleryAdapter)gallery.getAdapter();
											ad.notifyDataSetChanged();
											Toast.makeText(instance,"已删除",Toast.LENGTH_SHORT).show();
											UpdatePhotoNbr(selalbumid,msg.arg2);
											// Descriptions are keyed by position, which the
											// removal shifted, so they are fetched again.
											GetPhotoDes(selalbumid);
											//更新列表
											int l=li_album.size();
											for(int i=0;i<l;i+=1){
												HashMap<String,Object> map=li_album.get(i); 
												String aid=(String)map.get("albumid");
												if(aid==null){
													aid="";
												}
												if(aid.equals(selalbumid)==true){
													String photolist=(String)map.get("photolist");
													// Removes the name from the "|"-separated list; for
													// "|a|b|c" and name b the first replace gives
													// "|a|c".
													photolist=photolist.replace("|"+selimgname,"");
													photolist=photolist.replace(selimgname+"|","");
													photolist=photolist.replace(selimgname,"");
													map.put("photolist", photolist);
													li_album.remove(i);
													li_album.add(i,map);
													break;
												}
											}
										}else{
											Toast.makeText(instance,"删除照片失败",Toast.LENGTH_SHORT).show();
										}
									}
								};
								DelPhoto(selalbumid,selimgname);
							}
						})
		    	       .setNegativeButton("取消",new DialogInterface.OnClickListener(){ 
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
							}
		    	       });
		    	AlertDialog alert = builder.create();
		    	alert.show();
			}
		});
		
		// Non-owners cannot edit descriptions or delete photos.
		if(selalbumuserid.toLowerCase().equals(userid.toLowerCase())==false){
			bmoddes.setVisibility(View.INVISIBLE);
			bdel.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * 更改折扣
	 */
	public void UpdateDiscount(){
		// Shows the album discount in the note view when the current layout has one; the catch
		// absorbs layouts without it.
		try{
			TextView tnote=(TextView)findViewById(R.id.note);
			if(discount==1){
				tnote.setText("");
			}else{
				// Percentage off = 100 minus the factor in percent: discount 0.75 gives 100 - 75 =
				// 25%.
				tnote.setText("所有相册优惠"+Integer.toString(100-(int)(discount*100))+"%");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Log.d("buddy","discount="+discount);
	}
	
	/**
	 * 添加图片预览
	 */
	public void AddPreviewGrid(String photolist,String albumurl,boolean showdel){
		// Rebuilds li_preview and photourls from a photolist of the form "|name1|name2". It needs
		// ShowPreview to have created li_preview and a click handler to have created photourls.
		li_preview.clear();
		photourls.clear();
		// Each pass takes the text after the first "|" up to the next one or the end, then
		// continues with the rest: "|a.jpg|b.jpg" yields "a.jpg", then "b.jpg", then stops. A list
		// without "|" yields no photos, and text before the first "|" is skipped.
		int m=photolist.indexOf("|");
		int n=0,j=0,l=0;
		String str=null;
		String imgname=null;
		HashMap<String,Object> map=null;
		int photonbr=0;
		if(newcommentp==null){
			photonbr=0;
			while(m!=-1){				
				j=m+1;
				l=photolist.length();
				n=photolist.indexOf("|", j);
				if(n==-1){ 
					n=l; 
				}
				imgname=photolist.substring(j, n);
				str=photolist.substring(n, l);
				photolist=str;
					
				map=new HashMap<String,Object>();
				map.put("newcomment", R.drawable.blank);
				map.put("imgname",imgname);
				// Thumbnails live under albumurl + "/preview/p" + name and full images at albumurl
				// + "/" + name.
				map.put("imgurl", albumurl+"/preview/p"+imgname);
				if(showdel==true){
					map.put("showdel", "1");
				}

				li_preview.add(map);
				photourls.add(albumurl+"/"+imgname);
						
				m=photolist.indexOf("|");
				photonbr++;
						
				map=null;
			}
		}else{
			// Flags are matched by position; photos past the end of newcommentp get no badge.
			int photonbr2=newcommentp.length;
			//有新评论
			photonbr=0;
			while(m!=-1){						
				j=m+1;
				l=photolist.length();
				n=photolist.indexOf("|", j);
				if(n==-1){ 
					n=l; 
				}
				imgname=photolist.substring(j, n);
				str=photolist.substring(n, l);
				photolist=str;
						
				map=new HashMap<String,Object>();
				if(photonbr<photonbr2){
					if(newcommentp[photonbr].equals("1")==true){
						map.put("newcomment", R.drawable.newmsg);
					}else{
						map.put("newcomment", R.drawable.blank);
					}
				}else{
					map.put("newcomment", R.drawable.blank);
				}
				map.put("imgname",imgname);
				map.put("imgurl", albumurl+"/preview/p"+imgname);  
				if(showdel==true){
					map.put("showdel", "1");
				}
						
				li_preview.add(map);
				photourls.add(albumurl+"/"+imgname);
						
				m=photolist.indexOf("|");
				photonbr++;
						
				map=null;
			}
		}
		// 刷新gridview
		GridView grid=(GridView)findViewById(R.id.gridview);
		Ex_ImageAdapter lia=(Ex_ImageAdapter)grid.getAdapter();
		lia.notifyDataSetChanged();

		//照片数不足
		if(photonbr<minphotonbr&&userid.toUpperCase().equals(selalbumuserid.toUpperCase())==true){
			Button bcomplaint=(Button) findViewById(R.id.complaint);
			bcomplaint.setBackgroundResource(R.drawable.btnbg_ex_lessthen5);
			bcomplaint.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Toast.makeText(instance,"这个相册的照片少于"+minphotonbr+"张，无法发布，请再上传几张照片吧",Toast.LENGTH_SHORT).show();
				}
			});
			bcomplaint.setVisibility(View.VISIBLE);
			Toast.makeText(instance,"这个相册的照片少于"+minphotonbr+"张，无法被别人看见",Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 相册列表添加
	 */
	public void AddAlbumList(){
		// Turns the albumlist slots filled by GetAlbumList into li_album rows, then refreshes the
		// list, the tab badges and the discount note.
		int i=0,flag=0,hot=0,photonbr=0,score=0;
		String photolist="";
		String albumurl="";
        String imgurl="";
        String title="";
        String des="";
        String albumid="";
        String albumuserid="";
        String createtime="";
        String newcomment="";
               
        int payed=0;//是否被支付过，只对不在自己的相册列表中用
        int published=0;//是否已发布，只用于自己的相册
        
		SmileyParser.init(instance);
		final SmileyParser sp=SmileyParser.getInstance();
        
		// Stops at the first null slot or the first with flag 0, at most 20.
		for(i=0;i<20;i+=1){
			if(albumlist[i]==null){ 
				break;
			}
			flag=albumlist[i].getInt("flag");
			if(flag==0){ 
				break;
			}
			albumid=albumlist[i].getString("albumid");
			if(albumid==null){
				albumid="";
			}
			title=albumlist[i].getString("title");
			if(title==null){
				title="";
			}
			des=albumlist[i].getString("des");
			if(des==null){
				des="";
			}
			imgurl=albumlist[i].getString("imgurl");
			if(imgurl==null){
				imgurl="";
			}
			hot=albumlist[i].getInt("hot");
			photonbr=albumlist[i].getInt("photonbr");
			score=albumlist[i].getInt("score");
			photolist=albumlist[i].getString("photolist");
			if(photolist==null){
				photolist="";
			}
			albumurl=albumlist[i].getString("albumurl");
			if(albumurl==null){
				albumurl="";
			}
			albumuserid=albumlist[i].getString("userid");
			if(albumuserid==null){
				albumuserid="";
			}
			createtime=albumlist[i].getString("createtime");
			if(createtime==null){
				createtime="";
			}
			newcomment=albumlist[i].getString("newcomment");
			if(newcomment==null){
				newcomment="0";
			}
			payed=albumlist[i].getInt("payed");
			published=albumlist[i].getInt("published");
			
			HashMap<String,Object> map=new HashMap<String,Object>();
			
			map.put("albumid", albumid);
					
			map.put("title",title);
			map.put("owner","相册主人："+albumuserid);
			map.put("smileyid", R.id.des);
			map.put("smileystr", "desc");
			// "smileyid" and "smileystr" name the view and the key whose CharSequence holds the
			// rendered smileys; "des" keeps the prefixed plain text for click handlers.
			map.put("desc", sp.strToSmiley("相册描述："+des));
			map.put("des", "相册描述："+des);
			map.put("imgurl", imgurl);
				
			map.put("hot", "人气："+Integer.toString(hot));
			map.put("photonbr","照片数："+Integer.toString(photonbr));
			map.put("score", "相册价值："+Integer.toString(score));
			map.put("scorereal",score);
			
			map.put("photolist", photolist);
			map.put("albumurl", albumurl);
			
			//用于显示相册作者
			map.put("albumuserid", albumuserid);
			map.put("createtime", "更新时间："+createtime);
			map.put("payed", payed);
			
			map.put("published", published);
					
			// Others' albums show a lock icon by payment state; the user's own show the
			// new-comment and unpublished badges instead.
			if(userid.toUpperCase().equals(albumuserid.toUpperCase())==false){
				if(payed==1){
					map.put("payedimg", R.drawable.ex_unlock);
				}else{
					map.put("payedimg", R.drawable.ex_lock);
				}
				map.put("newcomment", R.drawable.blank);
			}else{
				map.put("payedimg", R.drawable.blank);
				if(newcomment.equals("1")==true){
					map.put("newcomment", R.drawable.newmsg);
				}else{
					map.put("newcomment", R.drawable.blank);
				}
				if(published==0){
					map.put("publishedimg", R.drawable.ex_unpublished);
				}else{
					map.put("publishedimg", R.drawable.blank);
				}
			}
					
			li_album.add(map);
		}
        // The last added id becomes the paging cursor; an empty page leaves the cursor unchanged.
        if(i>0){
        	lastalbumid=albumid;
    	}
        ListView list=(ListView)findViewById(R.id.albumlist);
        Ex_ImageAdapter lia=(Ex_ImageAdapter)list.getAdapter();
        lia.notifyDataSetChanged();
        
        // The badges depend on the flags this reply just set in General.
        DefBottomBar();
        
        UpdateDiscount();
	}
	
	/**
	 * 添加自己的相册列表
	 */
	public void AddMyAlbumListBrief(){
		// Appends the myalbumlist slots to li_selalbum for the album-selection dialog and advances
		// lastselalbumid; it returns at once unless that dialog, d, is showing.
		if(d==null||d.isShowing()==false){ return; }
		
		int i=0,flag=0,photonbr=0,score=0;
		String albumid="";
		String title="";
		String createtime="";
		
		for(i=0;i<20;i+=1){
			if(myalbumlist[i]==null){ 
				break;
			}
			flag=myalbumlist[i].getInt("flag");
			if(flag==0){ 
				break;
			}
					
			albumid=myalbumlist[i].getString("albumid");
			if(albumid==null){
				albumid="";
			}
					
			title=myalbumlist[i].getString("title");
			if(title==null){
				title="";
			}
					
			createtime=myalbumlist[i].getString("createtime");
			if(createtime==null){
				createtime="";
			}
					
			photonbr=myalbumlist[i].getInt("photonbr");
			score=myalbumlist[i].getInt("score");
					
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("albumid", albumid);
			map.put("title",title);
			map.put("photonbr","照片数："+Integer.toString(photonbr));
			map.put("score", "相册价值："+Integer.toString(score));
			map.put("createtime", "更新时间："+createtime);
			// Selection rows carry type "29", as do the placeholder and the rows for newly created
			// albums added elsewhere.
			map.put("type", "29"); 
					
			li_selalbum.add(map);
		}
        // The last added id becomes the cursor for the next page of this dialog.
        if(i>0){
        	lastselalbumid=albumid;
    	}
        
        ListView list=(ListView)d.findViewById(R.id.list);
        SpecialAdapter lia=(SpecialAdapter)list.getAdapter();
        lia.notifyDataSetChanged();
	}
	
	/**
	 * 添加评论到列表中
	 */
	public void AddCommentList(){
		// Appends the commentlist slots to li_comment for the open comment dialog; it returns at
		// once unless d is showing.
		if(d==null||d.isShowing()==false){ return; }
		
		int i=0,floor=0,flag=0;
		String albumid="";
		String imgname="";
		String content="";
		String replyuserid="";
		String replytime="";
		String isnew="";
        
		SmileyParser.init(instance);
		final SmileyParser sp=SmileyParser.getInstance();
		
		for(i=0;i<20;i+=1){
			if(commentlist[i]==null){ 
				break;
			}
			flag=commentlist[i].getInt("flag");
			if(flag==0){ 
				break;
			}
					
			albumid=commentlist[i].getString("albumid");
			if(albumid==null){
				albumid="";
			}
			imgname=commentlist[i].getString("imgname");
			if(imgname==null){
				imgname="";
			}
			content=commentlist[i].getString("content");
			if(content==null){
				content="";
			}
			replyuserid=commentlist[i].getString("replyuserid");
			if(replyuserid==null){
				replyuserid="";
			}
			replytime=commentlist[i].getString("replytime");
			if(replytime==null){
				replytime="";
			}
			isnew=commentlist[i].getString("isnew");
			if(isnew==null){
				isnew="";
			}
					
			floor=commentlist[i].getInt("floor");
					
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("type", "28");
			map.put("albumid",albumid);
			map.put("imgname",imgname);
			map.put("smileyid", R.id.comment);
			map.put("smileystr", "contentc");
			map.put("contentc", sp.strToSmiley(content));
			map.put("content", content);
			map.put("replyuserid", replyuserid);
			map.put("replytime", replytime);
					
			if(isnew.equals("1")==true){
				map.put("isnew",R.drawable.newmsg);
			}else{
				map.put("isnew",R.drawable.blank);
			}
			// Floors show as "N楼", so floor 12 becomes "12楼".
			map.put("floor",Integer.toString(floor)+"楼");
			li_comment.add(map);
		}
		// The last floor read becomes the cursor for the next comment page.
		if(i>0){
    		lastcommentfloor=Integer.toString(floor);
		}
		
		ListView list=(ListView)d.findViewById(R.id.list);
        SpecialAdapter lia=(SpecialAdapter)list.getAdapter();
        lia.notifyDataSetChanged();
	}
	
	/**
	 * Appends recipients from friendlist to li_to, stopping at the first null or flag-0 slot,
	 * records the last id as the paging cursor and refreshes the list saved by dialog 36.
	 */
	public void AddToList(){
		String fuserid = "";
		int i;
		for (i = 0; i < 20; i ++){
			if (friendlist[i] == null || (friendlist[i].getInt("flag") == 0))
				break;
			fuserid = friendlist[i].getString("userid");
			if (fuserid == null)
				fuserid = "";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "3");
			map.put("userid", fuserid);
			li_to.add(map);
		}
		if (i > 0)
			lasttoid = fuserid;
		
		ListView list_to = list_to_bak;
		SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to.getAdapter();
		listItemAdapter_to.notifyDataSetChanged();
	}
	
	/**
	 * Fetches up to nbr albums after lastaid for list type albumtype into albumlist, with status
	 * flags and settings before the list and the discount after it. halbum gets one message with
	 * arg1 = albumtype per call, whether the lookup, the connection or the parsing fails. nbr must
	 * not exceed 20, the size of albumlist.
	 */
	public void GetAlbumList(final int nbr, final String lastaid, final int albumtype){
		new Thread(){
    		public void run() {
    			// A reply that brings no albums leaves none of the last page's flagged to be added again.
    			for (Bundle b : albumlist) b.putInt("flag", 0);
    			BufferedReader in = null;
       			Socket server = null;
       			PrintWriter out = null;
   				String messagein;
   				String DPaddr = null;
   				int DPport = 0;
				// ask the dispatcher for the address of the data server
				try {
					// The lookup reply is two lines: host, then port.
					server = new Socket("www.dispatch.example", 51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					DPaddr = null;
				}finally{
					if (in != null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if (server != null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}		
				// A failed lookup is reported at once so the progress dialog closes.
				if (DPaddr == null){
					if (halbum != null){
  	  					Message msg = halbum.obtainMessage();
  	  					msg.arg1 = albumtype;
  	  					halbum.sendMessage(msg);
  	  				}
					return;
				}
				
				try {
					server = new Socket(DPaddr, DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(), "GBK"));
					// Both directions use GBK, and the PrintWriter flushes on each println, so
					// every field leaves as it is written.
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "GBK")), true);
					messagein = in.readLine();
					// Without the expected greeting nothing is sent, and the finally block reports
					// an empty page.
					if (messagein.equals("!@#%^DR422f")){
						// Request fields in order: code 163, userid, password, nbr, lastaid, list
						// type.
						out.println(163);
						out.println(userid);
						out.println(password);
						out.println(nbr);
						out.println(lastaid);
						out.println(Integer.toString(albumtype));
						// Three flag lines, each "1" setting and anything else clearing a flag in
						// General; DefBottomBar draws two of them as badges.
						messagein = in.readLine();
						if (messagein == null)
							messagein = "";
						if (messagein.equals("1"))
							General.SetNewMsgFlag();
						else
							General.RemoveNewMsgFlag();
						messagein = in.readLine();
						if (messagein == null)
							messagein = "";
						if (messagein.equals("1"))
							General.SetNewPCommentFlag();
						else
							General.RemoveNewPCommentFlag();
						messagein = in.readLine();
						if (messagein == null)
							messagein = "";
						if (messagein.equals("1"))
							General.SetNewExchangeFlag();
						else
							General.RemoveNewExchangeFlag();
						
						// A balance of -1, or a line that doesn't parse, keeps curlove. The next
						// three lines update minphotonbr, photoquality and maxbondary only when
						// they parse.
						int respond = -1;
						try{
							respond = Integer.parseInt(in.readLine()); //love
						}catch(Exception e){
							e.printStackTrace();
						}
						if (respond != -1)
							curlove = respond;
						try{
							minphotonbr = Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							photoquality = Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							maxbondary = Float.parseFloat(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}

						// Each album is a fixed run of lines, the description spanning several
						// lines up to its marker. The loop ends at the list's end marker, at end
						// of stream or after nbr albums.
						for (int i = 0; i < nbr; i ++){
							messagein = in.readLine();  //albumid
							if (messagein == null)
		    					messagein = "ia&8g)@1Ki";
							if (messagein.equals("ia&8g)@1Ki")){  //end of list
								if (i < nbr)
									albumlist[i].putInt("flag", 0);
								
								break;
							}
							albumlist[i].putString("albumid", messagein);
							
							messagein = in.readLine();  //userid
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("userid", messagein);
							
							messagein = in.readLine();  //title
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("title", messagein);
							
							// Description lines are joined with "\n": "x", "y", marker give
							// "x\ny", while a marker first gives "".
							String des = in.readLine();  //albumdes
		    				if (des == null)
		    					des = "eo*f#$%c91";
							if (des.equals("eo*f#$%c91")){  //end of description
								des = "";
							}else{
								messagein = in.readLine();
			    				if (messagein == null)
			    					messagein = "eo*f#$%c91";
								while(!messagein.equals("eo*f#$%c91")){
									des = des + "\n" + messagein;
									
									messagein = in.readLine();
				    				if (messagein == null)
				    					messagein = "eo*f#$%c91";
								}
							}
							albumlist[i].putString("des", des);
							
							respond = 0;
							try{
								respond = Integer.parseInt(in.readLine());  //photonbr into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("photonbr", respond);
							
							respond = 0;
							try{
								respond = Integer.parseInt(in.readLine());  //score into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("score", respond);
							
							messagein = in.readLine();  //imgurl
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("imgurl", messagein);
					
							messagein = in.readLine();  //albumurl
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("albumurl", messagein);
							
							messagein = in.readLine();  //photolist
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("photolist", messagein);
							
							messagein = in.readLine();  //createtime
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("createtime", messagein);
							
							respond = 0;
							try{
								respond = Integer.parseInt(in.readLine());  //hot into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("hot", respond);
							
							respond = 0;
							try{
								respond = Integer.parseInt(in.readLine());  //payed into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("payed", respond);
							
							messagein = in.readLine();  //newcomment
		    				if (messagein == null)
		    					messagein = "0";
							albumlist[i].putString("newcomment", messagein);
							
							// A published line that doesn't parse counts as 1.
							respond = 1;
							try{
								respond = Integer.parseInt(in.readLine());  //published into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("published", respond);
							
							// flag is set last, so an album cut short by an exception keeps the
							// flag 0 from the reset at the start and is not shown.
							albumlist[i].putInt("flag", 1);

						}
						
						// If an end marker comes here, after a loop that stopped at nbr albums, it
						// is skipped so the discount is read from the following line.
						messagein = in.readLine();  //discount
						if (messagein == null)
							messagein = "1";
						if (messagein.equals("ia&8g)@1Ki")){  //marker repeated, discount follows
							messagein = in.readLine();
							if (messagein == null)
								messagein = "1";
						}
						try{
							discount = Float.parseFloat(messagein);
						}catch(Exception e){
							e.printStackTrace();
						}
			
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (in != null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server != null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					// The finally block reports once the streams are closed; the handler reads the
					// filled slots.
					if (halbum != null){
  	  					Message msg = halbum.obtainMessage();
  	  					msg.arg1 = albumtype;
  	  					halbum.sendMessage(msg);  	  					
  	  				}
				}
    		}
    	}.start();
	}
	
	public void SearchAlbum( final String keyword, final String searchtype, final String ordertype ){
		// Rows are collected in a list local to this call and handed to hsearchalbum as msg.obj,
		// so li_searchalbum itself is touched only on the main thread. Every path posts once: an
		// empty list after a failed lookup, the rows read so far after a read error.
		final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
		new Thread(){
			public void run(){
				Socket DPSocket = null;
				BufferedReader DPSin=null;
				PrintWriter out = null;
				String sin, DPaddr, albumuserid = "";
				int n, itmp;
				// the directory server answers with the data server's address and port
				try {
					// The lookup reply is a host line and a port line.
					DPSocket = new Socket("directory.example",51700);
					DPSocket.setSoTimeout( 30000 );
					DPSin = new BufferedReader(new InputStreamReader(DPSocket.getInputStream()));
					
					DPaddr = DPSin.readLine();
					n = Integer.parseInt( DPSin.readLine() );
				} catch (Exception e) {
					e.printStackTrace();
					if( hsearchalbum != null ){
						Message m = hsearchalbum.obtainMessage(0, found);
						hsearchalbum.sendMessage(m);
					}
					return;
				} finally {
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
				}
			
				if( DPaddr == null ){
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( out != null ){ out.close(); }
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( hsearchalbum != null ){
						Message m = hsearchalbum.obtainMessage(0, found);
						hsearchalbum.sendMessage(m);
					}
					return;
				}
			
				try {
					DPSocket = new Socket( DPaddr, n );
					DPSocket.setSoTimeout( 30000 );
					DPSin = new BufferedReader(new InputStreamReader(DPSocket.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(DPSocket.getOutputStream(),"GBK")),true);
					sin = DPSin.readLine();
					if( sin.equals("!@#%^DR422f") ){
						// Request fields in order: code 181, userid, password, keyword, search
						// type, order.
						out.println(181);
						out.println( userid );
						out.println( password );
						out.println( keyword );
						out.println( searchtype );
						out.println( ordertype );
						try {
							sin = DPSin.readLine();
							// The first reply line is the balance; -1 or an unparsable line keeps
							// curlove.
							itmp = Integer.parseInt( sin );
							if( itmp != -1 ){ 
								curlove = itmp; 
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						// Rows follow until the end marker or end of stream; within a row every
						// line is one field in fixed order.
						sin = DPSin.readLine();
						if( sin == null )
							sin = "ia&8g)@1Ki";
						while( ! sin.equals("ia&8g)@1Ki") ){
							HashMap<String,Object> ht = new HashMap<String, Object>();
							ht.put("albumid",sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							albumuserid = sin;
							ht.put("albumuserid",sin);
							ht.put("owner","相册主人："+sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put("title", sin);
							// the description may span several lines up to its end marker
							sin = DPSin.readLine();
							if( sin == null )
								sin = "eo*f#$%c91";
							if( sin.equals("eo*f#$%c91") ){
								// An empty description still carries the display prefix the click
								// handlers strip.
								ht.put("des", "相册描述：" );
							} else {
								StringBuilder s= new StringBuilder(sin);
								sin = DPSin.readLine();
								if( sin == null )
									sin = "eo*f#$%c91";
								while( ! sin.equals("eo*f#$%c91") ){
									s.append("\n").append(sin);
									sin = DPSin.readLine();
									if( sin == null )
										sin = "eo*f#$%c91";
								}
								ht.put("des","相册描述："+s.toString());
							}
							sin = DPSin.readLine();
							if( sin == null )
								sin = "照片数：";
							ht.put("photonbr", "照片数："+sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "相册价值：";
							ht.put("score", "相册价值："+sin);
							
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put("imgurl", sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put("albumurl", sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put("photolist", sin);
							
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put( "createtime", "更新时间："+sin );
							sin = DPSin.readLine();
							if( sin == null )
								sin = "人气：";
							ht.put( "hot", "人气："+sin );
							itmp = 0;
							try {
								sin = DPSin.readLine();
								itmp = Integer.parseInt( sin );
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							ht.put( "payed", itmp );
							// The user's own albums show no lock icon; others show it by payment
							// state.
							if( userid.toUpperCase().equals( albumuserid.toUpperCase() ) ){
								ht.put( "payedimg", R.drawable.blank );
							} else if( itmp == 1 ){
								ht.put( "payedimg", R.drawable.ex_unlock );
							} else { 
								ht.put( "payedimg", R.drawable.ex_lock );
							}
							
							found.add(ht);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "ia&8g)@1Ki";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( out != null ){ out.close(); }
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					// Delivers whatever rows were read, even after an exception.
					if( hsearchalbum != null ){
						Message m = hsearchalbum.obtainMessage(0, found);
						hsearchalbum.sendMessage(m);
					}
				}
			}
		}.start();
	}
	
	
	
	/**
	 * Fetches up to nbr of the user's own albums after lastaid into myalbumlist (id, title, photo
	 * count, value, time) and posts hmyalbumbrief once per call, on every path. nbr must not
	 * exceed 20.
	 */
	public void GetMyAlbumListBrief( final int nbr, final String lastaid ){
		new Thread(){
			public void run(){
				// A reply that brings no albums leaves none of the last page's flagged to be added again.
				for (Bundle b : myalbumlist) b.putInt("flag", 0);
				Socket DPSocket = null;
				BufferedReader DPSin=null;
				PrintWriter out = null;
				String sin, DPaddr;
				int n, i, itmp;
				// the directory server answers with the data server's address and port
				try {
					DPSocket = new Socket("directory.example",51700);
					DPSocket.setSoTimeout( 30000 );
					DPSin = new BufferedReader(new InputStreamReader(DPSocket.getInputStream()));
					
					DPaddr = DPSin.readLine();
					n = Integer.parseInt( DPSin.readLine() );
				} catch (Exception e) {
					e.printStackTrace();
					if( hmyalbumbrief != null ){
						Message m = hmyalbumbrief.obtainMessage();
						hmyalbumbrief.sendMessage(m);
					}
					return;
				} finally {
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
				}
			
				if( DPaddr == null ){
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( out != null ){ out.close(); }
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( hmyalbumbrief != null ){
						Message m = hmyalbumbrief.obtainMessage();
						hmyalbumbrief.sendMessage(m);
					}
					return;
				}
			
				try {
					DPSocket = new Socket( DPaddr, n );
					DPSocket.setSoTimeout( 30000 );
					DPSin = new BufferedReader(new InputStreamReader(DPSocket.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(DPSocket.getOutputStream(),"GBK")),true);
					sin = DPSin.readLine();
					if( sin.equals("!@#%^DR422f") ){
						// Request fields in order: code 165, userid, password, nbr, lastaid.
						out.println(165);
						out.println( userid );
						out.println( password );
						out.println( nbr );
						out.println( lastaid );
						i = 0;
						try {
							for( i=0; i< nbr; i++ ){
								sin = DPSin.readLine();
								if( sin == null )
									sin = "ia&8g)@1Ki";
								if( sin.equals("ia&8g)@1Ki") )
									break;
								myalbumlist[i].putString("albumid", sin);

								sin = DPSin.readLine();
								if( sin == null )
									sin = "";
								myalbumlist[i].putString("title", sin);
								
								itmp = 0;
								try {
									sin = DPSin.readLine();
									itmp = Integer.parseInt( sin );
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								myalbumlist[i].putInt("photonbr", itmp);
								
								itmp = 0;
								try {
									sin = DPSin.readLine();
									itmp = Integer.parseInt( sin );
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								myalbumlist[i].putInt("score", itmp);
								
								sin = DPSin.readLine();
								if( sin == null )
									sin = "";
								myalbumlist[i].putString("createtime", sin);
								// flag is set only after all five fields of a slot were read.
								myalbumlist[i].putInt("flag", 1);
							}
							// mark the first unused slot as the end of the list
							if( i < nbr ){
								myalbumlist[i].putInt("flag", 0);
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( out != null ){ out.close(); }
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( hmyalbumbrief != null ){
						Message m = hmyalbumbrief.obtainMessage();
						hmyalbumbrief.sendMessage(m);
					}
				}
			}
		}.start();
	}
	/**
	 * Fetches the user's albums that may be offered in exchange to exuserid, refilling
	 * li_albumforchange directly on this thread, and posts succ and result to hgetalbumforc. If
	 * the lookup throws, the thread returns without posting, and the progress dialog stays up
	 * until Back.
	 */
	public void GetAlbumListforChange(final String exuserid){
		// 创建一个线程用于从服务返回器获取IP地址
		new Thread(){
			@Override
			public void run(){
				String ip = "app-server.example";
				int port1 = 51700;
				int port = 0;
				String msg1 = "";
				Socket socket1 = null;
				Socket socket = null;
				BufferedReader in1 = null;
				PrintWriter out = null;
				BufferedReader in = null;
			    String succ = "0";
			    String result = "";
			    String resultline = "";

				try {
					socket1 = new Socket(ip, port1);
					socket1.setSoTimeout(30000);//读取超时30秒
					in1 = new BufferedReader(new InputStreamReader(socket1.getInputStream()));
					msg1 = in1.readLine();
				    ip = msg1;
				    msg1 = in1.readLine();
				    port = Integer.parseInt(msg1);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (in1 != null){
						try {
							in1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (socket1 != null){
						try {
							socket1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		   		if (ip != null){
	    			//联接实际服务器（第二次）
					try{
		    			socket = new Socket(ip,port);
		    			socket.setSoTimeout(30000);//读取超时30秒
				        in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
				        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
                        msg1 = in.readLine();
						if (msg1.equals("!@#%^DR422f")){							
			                //输入控制命令
			                out.println(175);
			                //输入用户名密码
			                out.println(userid);
			                // Request fields in order: code 175, userid, password, then the other
			                // user's id.
			                out.println(password);
			                out.println(exuserid);
			                //读服务器返回的结果
	                        succ = in.readLine();
			                // succ "1" lets the handler open the choice dialog; result is a text
			                // shown as a toast.
			                if (succ == null){succ = "0";};
	                        result = in.readLine();
			                if (result == null){result = "";};

			                // Cleared on this thread before the rows arrive; the dialog reading it
			                // is only shown from the handler.
			                li_albumforchange.clear();
			                while (true){
			                	// 取得记录中的albumid
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "ia&8g)@1Ki";};
			                	if (resultline.equals("ia&8g)@1Ki")){break;};
			                	HashMap<String, Object> li_albumdata = new HashMap<String, Object>();
			                	li_albumdata.put("albumid", resultline);
			                	// 取得记录中的albumtitle
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "";};
			                	li_albumdata.put("title", resultline);
			                	// 取得记录中的photonbr
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "0";};
			                	li_albumdata.put("photonbr", "照片数：" + resultline);
			                	// 取得记录中的score
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "0";};
			                	li_albumdata.put("score", "相册价值：" + resultline);
			                	// 取得记录中的createtime
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "";};
			                	li_albumdata.put("createtime", "更新时间：" + resultline);
			                	li_albumdata.put("type", "29");
			                	li_albumforchange.add(li_albumdata);
			                }//while (true)
		                }//if (msg1.equals("!@#%^DR422f"))																			
		            } catch (Exception e) {
		               e.printStackTrace();
		            } finally {
		            	if (in != null){
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
		                if (out != null) {
		                	out.close();
		                }
		                if (socket != null){
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}//try catch finally				
	    		}
				// Reached after a null host as well, with succ still "0".
				if (hgetalbumforc != null) {
					// 创建消息数据
					Bundle data = new Bundle();
					// 添加显示数据
					data.putString("succ", succ);
					data.putString("result", result);
					// 创建消息
					Message msg = hgetalbumforc.obtainMessage();
					// 设置数据
					msg.setData(data);
					// 发送显示消息
					hgetalbumforc.sendMessage(msg);
				}

			}
		}.start();
	}
	/**
	 * Refills li_star with a ranking: types 10 and 12 read one set of labels, 11 and 13 another,
	 * and any other type reads nothing. Ranks count from 1 in reply order. If the lookup throws,
	 * the thread returns without posting hgetstarlist.
	 */
	public void GetStarList(final int starlisttype){
		// 创建一个线程用于排名明星
		new Thread(){
			@Override
			public void run(){
				String ip = "app-server.example";
				int port1 = 51700;
				int port = 0;
				String msg1 = "";
				Socket socket1 = null;
				Socket socket = null;
				BufferedReader in1 = null;
				PrintWriter out = null;
				BufferedReader in = null;
			    String resultline = "";

				try {
					socket1 = new Socket(ip, port1);
					socket1.setSoTimeout(30000);//读取超时30秒
					in1 = new BufferedReader(new InputStreamReader(socket1.getInputStream()));
					msg1 = in1.readLine();
				    ip = msg1;
				    msg1 = in1.readLine();
				    port = Integer.parseInt(msg1);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (in1 != null){
						try {
							in1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (socket1 != null){
						try {
							socket1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		   		if (ip != null){
	    			//联接实际服务器（第二次）
					try{
		    			socket = new Socket(ip,port);
		    			socket.setSoTimeout(30000);//读取超时30秒
				        in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
				        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
                        msg1 = in.readLine();
						if (msg1.equals("!@#%^DR422f")){							
			                //输入控制命令
			                out.println(178);
			                //输入用户名密码
			                out.println(userid);
			                out.println(password);
			                // Request fields in order: code 178, userid, password, ranking type.
			                out.println(Integer.toString(starlisttype));
			                
			                // Cleared here on the worker thread; ShowSuperStar attaches the
			                // adapter only after the handler fires.
			                li_star.clear();
			                int is = 1;
			                if ((starlisttype == 10) || (starlisttype == 12)) {
				                while (true){
				                	// 取得记录中的userid
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "ia&8g)@1Ki";};
				                	if (resultline.equals("ia&8g)@1Ki")){break;};
				                	HashMap<String, Object> li_data = new HashMap<String, Object>();
				                	li_data.put("rank", "第" + Integer.toString(is) + "名：" );
				                	li_data.put("userid", resultline);
				                	// 取得记录中的albumnbr
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "";};
				                	li_data.put("albumnbr", "相册数：" + resultline);
				                	// 取得记录中的charming
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "0";};
				                	li_data.put("charming", "魅力：" + resultline);
				                	// 取得记录中的hot
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "0";};
				                	li_data.put("hot", "人气：" + resultline);
				                	// 取得记录中的moneyget
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "";};
				                	li_data.put("moneyget", "总收入：" + resultline);
				                	li_data.put("type", "30");
				                	li_star.add(li_data);
				                	is = is + 1;
				                }//while (true)
			                }else{
			                	if ((starlisttype == 11) || (starlisttype == 13)) {
					                while (true){
					                	// 取得记录中的userid
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "ia&8g)@1Ki";};
					                	if (resultline.equals("ia&8g)@1Ki")){break;};
					                	HashMap<String, Object> li_data = new HashMap<String, Object>();
					                	li_data.put("rank", "第" + Integer.toString(is) + "名：" );
					                	li_data.put("userid", resultline);
					                	// 取得记录中的albumnbr
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "";};
					                	li_data.put("albumnbr", "相册数：" + resultline);
					                	// 取得记录中的charming
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "0";};
					                	li_data.put("charming", "昨日魅力：" + resultline);
					                	// 取得记录中的hot
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "0";};
					                	li_data.put("hot", "昨日人气：" + resultline);
					                	// 取得记录中的moneyget
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "";};
					                	li_data.put("moneyget", "昨日收入：" + resultline);
					                	li_data.put("type", "30");
					                	li_star.add(li_data);
					                	is = is + 1;
					                }//while (true)
			                	}
			                }

		                }//if (msg1.equals("!@#%^DR422f"))																			
		            } catch (Exception e) {
		               e.printStackTrace();
		            } finally {
		            	if (in != null){
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
		                if (out != null) {
		                	out.close();
		                }
		                if (socket != null){
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}//try catch finally				
	    		}
				// Posted after a null host or a failed read too, leaving whatever rows were read.
				if (hgetstarlist != null) {
					// 创建消息
					Message msg = hgetstarlist.obtainMessage();
					// 发送显示消息
					hgetstarlist.sendMessage(msg);
				}
			}
		}.start();
	}
	
	
	public void GetPhotoDes(final String albumid) {
		// Both maps are cleared on the caller's thread at once, so descriptions of the previous
		// photo order never survive into the new one.
		if (imgdes == null) {
			imgdes = new HashMap<String, String>();
		} else {
			imgdes.clear();
		}
		if (imgcommentnbr == null) {
			imgcommentnbr = new HashMap<String, String>();
		} else {
			imgcommentnbr.clear();
		}
		// For each photo in order the reply gives a comment count line and a multi-line
		// description; both are stored under the photo's position. hphotodes, when set, gets one
		// message per call.
		Thread t = new Thread() {
			@Override
			public void run() {
				Socket dataserver = null;
				String dataserveraddress = null;
				int dataserverport = 0;
				BufferedReader in = null;
				PrintWriter out = null;
				// 先从目录服务器取得数据服务器的地址和端口
				try {
					dataserver = new Socket("server.example", 51700);
					dataserver.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(dataserver.getInputStream()));
					dataserveraddress = in.readLine();
					dataserverport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					dataserveraddress = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dataserver != null) {
						try {
							dataserver.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (dataserveraddress != null) {
					try {
						dataserver = new Socket(dataserveraddress, dataserverport);
						dataserver
								.setSoTimeout(30000);
						in = new BufferedReader(new InputStreamReader(
								dataserver.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
								dataserver.getOutputStream(), "GBK")), true);
						String messagein = in.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							// Request fields in order: code 167, userid, password, album id.
							out.println(167);
							out.println(userid);
							out.println(password);
							out.println(albumid);
							
							int i = 0;
							// Stops at the end marker or end of stream; i is the photo position,
							// so the third pair read goes under "2".
							while (true) {
								// 读评论数
								messagein = in.readLine();
								if (messagein == null || messagein.equals("ia&8g)@1Ki")) {
									break;
								}
								imgcommentnbr.put(Integer.toString(i), messagein);
								//读描述
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "eo*f#$%c91";
								}
								if (messagein.equals("eo*f#$%c91")) {
									messagein = "";
								} else {
									String messageintemp;
									messageintemp = in.readLine();
									if (messageintemp == null) {
										messageintemp = "eo*f#$%c91";
									}
									while (!messageintemp.equals("eo*f#$%c91")) {
										messagein = messagein + "\n"
												+ messageintemp;
										messageintemp = in.readLine();
										if (messageintemp == null) {
											messageintemp = "eo*f#$%c91";
										}
									}
								}
								imgdes.put(Integer.toString(i), messagein);
								i++;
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
						if (dataserver != null) {
							try {
								dataserver.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (hphotodes != null) {
							Message msg = hphotodes.obtainMessage();
							hphotodes.sendMessage(msg);
						}
					}
				} else if (hphotodes != null) {
					Message msg = hphotodes.obtainMessage();
					hphotodes.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
	public void GetPhotoComment(final String albumid, final String albumuserid, final String photoname, final String lastfloor, final int nbr) {
		Thread t = new Thread() {
			@Override
			public void run() {
				// A reply that brings no comments leaves none of the last page's flagged to be added again.
				for (Bundle b : commentlist) b.putInt("flag", 0);
				Socket dataserver = null;
				String dataserveraddress = null;
				int dataserverport = 0;
				BufferedReader in = null;
				PrintWriter out = null;
				// 先从目录服务器取得数据服务器的地址和端口
				try {
					dataserver = new Socket("server.example", 51700);
					dataserver.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(dataserver.getInputStream()));
					dataserveraddress = in.readLine();
					dataserverport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					dataserveraddress = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dataserver != null) {
						try {
							dataserver.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (dataserveraddress != null) {
					try {
						dataserver = new Socket(dataserveraddress, dataserverport);
						dataserver
								.setSoTimeout(30000);
						in = new BufferedReader(new InputStreamReader(
								dataserver.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
								dataserver.getOutputStream(), "GBK")), true);
						String messagein = in.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							// Request fields in order: code 169, userid, password, album id, owner
							// id, photo name, last floor, count.
							out.println(169);
							out.println(userid);
							out.println(password);
							out.println(albumid);
							out.println(albumuserid);
							out.println(photoname);
							out.println(lastfloor);
							out.println(Integer.toString(nbr));
							
							String messageintemp;
							// 评论内容在各条评论之间沿用，只在收到新内容时替换
							String content = "";
							int i = 0;
							while (i < nbr) {
								//专辑ID
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "ia&8g)@1Ki";
								}
								if (messagein.equals("ia&8g)@1Ki")) {
									break;
								}
								commentlist[i].putString("albumid", messagein);
								
								//图片名
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "";
								}
								commentlist[i].putString("imgname", messagein);
								
								//评论楼层
								messagein = in.readLine();
								// A floor that doesn't parse keeps whatever the slot held from an
								// earlier page.
								try {
									commentlist[i].putInt("floor", Integer.parseInt(messagein));
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								//评论内容
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "eo*f#$%c91";
								}
								if (!messagein.equals("eo*f#$%c91")) {
									content = messagein;
								}
								messageintemp = in.readLine();
								if (messageintemp == null) {
									messageintemp = "eo*f#$%c91";
								}
								while (!messageintemp.equals("eo*f#$%c91")) {
									content = content + "\n" + messageintemp;
									messageintemp = in.readLine();
									if (messageintemp == null) {
										messageintemp = "eo*f#$%c91";
									}
								}
								commentlist[i].putString("content", content);
								
								//回复者
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "";
								}
								commentlist[i].putString("replyuserid", messagein);
								
								//回复时间
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "";
								}
								commentlist[i].putString("replytime", messagein);
								
								//是否新
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "";
								}
								commentlist[i].putString("isnew", messagein);
								
								//成功标识
								commentlist[i].putInt("flag", 1);
								
								i++;
							}
							// Marks the first unused slot as the end of the page; a full page has
							// none.
							if (i < nbr) {
								commentlist[i].putInt("flag", 0);
							}
							// Slot 0 also records how many comments this page held.
							commentlist[0].putInt("length", i);
							
							//取得该相片更新评论状态
							messagein = in.readLine();
							// Three status lines follow: the first drives the photo's badge, the
							// second the album row's badge, the third General's comment flag. An
							// end marker in front of them is skipped.
							if (messagein == null) {
								messagein = "0";
							}
							if (messagein.equals("ia&8g)@1Ki")) {
								messagein = in.readLine();
							}
							if (messagein == null) {
								messagein = "0";
							}
							messageintemp = in.readLine();
							if (messageintemp == null) {
								messageintemp = "0";
							}
							String messageinfull = in.readLine();
							if (messageinfull == null) {
								messageinfull = "0";
							}
							
							// Applied only when the user owns the album. The rows at selgallerypos
							// and selalbumlistpos are rewritten, so the gallery and album that
							// started the request must still be selected.
							if (userid.toUpperCase().equals(albumuserid.toUpperCase())) {
								HashMap<String, Object> hm_temp;
								if (messagein.equals("1")) {
									hm_temp = li_preview.get(selgallerypos);
									hm_temp.put("newcomment", R.drawable.newmsg);
									li_preview.remove(selgallerypos);
									li_preview.add(selgallerypos, hm_temp);
								} else {
									hm_temp = li_preview.get(selgallerypos);
									hm_temp.put("newcomment", R.drawable.blank);
									li_preview.remove(selgallerypos);
									li_preview.add(selgallerypos, hm_temp);
								}
								if (messageintemp.equals("1")) {
									HashMap<String, Object> hm_temp_alb;
									hm_temp_alb = SelAlbumList().get(selalbumlistpos);
									hm_temp_alb.put("newcomment", R.drawable.newmsg);
									SelAlbumList().remove(selalbumlistpos);
									SelAlbumList().add(selalbumlistpos, hm_temp_alb);
								} else {
									HashMap<String, Object> hm_temp_alb;
									hm_temp_alb = SelAlbumList().get(selalbumlistpos);
									hm_temp_alb.put("newcomment", R.drawable.blank);
									SelAlbumList().remove(selalbumlistpos);
									SelAlbumList().add(selalbumlistpos, hm_temp_alb);
								}
								if (messageinfull.equals("1")) {
									if (!General.ReadNewPCommentFlag()) {
										General.SetNewPCommentFlag();
									}
								} else {
									General.RemoveNewPCommentFlag();
								}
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
						if (dataserver != null) {
							try {
								dataserver.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (hgetcomment != null) {
							Message msg = hgetcomment.obtainMessage();
							hgetcomment.sendMessage(msg);
						}
					}
				} else if (hgetcomment != null) {
					Message msg = hgetcomment.obtainMessage();
					hgetcomment.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
	/**
	 * Fills mystar with the user's statistics and posts hgetmystar once per call, on every path.
	 * Most figures are stored as text; the integers stored as charmingr, hotr and moneygetr are
	 * compared with ycharmingr, yhotr and ymgetr to set changec, changeh and changem.
	 */
	public void GetMyStar() {
		new Thread() {
			public void run() {
				Socket sock = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String url = null;
				int port = 0;
				
				// ask the directory server for the data server's address and port
				try {
					sock = new Socket("dir.example", 51700);
					sock.setSoTimeout(30000);

					in = new BufferedReader(new InputStreamReader(sock
							.getInputStream()));

					url = in.readLine();
					port = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					url = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				// No host: report at once so the progress dialog closes.
				if (url == null) {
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

					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (hgetmystar != null) {
						Message m = hgetmystar.obtainMessage();
						hgetmystar.sendMessage(m);
					}

					return;
				}

				try {
					sock = new Socket(url, port);
					sock.setSoTimeout(30000);

					in = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));

					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(), "GBK")),
							true);
					
					String line = null;
					int cc = 0;
					int ch = 0;
					int cm = 0;

					int mc = 0;
					int mh = 0;
					int mm = 0;
					
					line = in.readLine();
					// server greeting; then send request code 179 with credentials
					if (line.equals("!@#%^DR422f")) {
							// Request fields in order: code 179, userid, password.
							out.println(179);
							out.println(userid);
							out.println(password);
							
							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("albumnbr", line);

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("photonbr", line);

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("charming", line);

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("charminglevel", line);

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("nextcharming", line);
							
							// A line that doesn't parse leaves the value at 0.
							try {
								line = in.readLine();
								cc = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("charmingr", Integer.toString(cc));
							
							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("hot", line);

							try {
								line = in.readLine();
								ch = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("hotr", Integer.toString(ch));
							
							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("moneyget", line);

							try {
								line = in.readLine();
								cm = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("moneygetr", Integer.toString(cm));

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("ycharming", line);

							try {
								line = in.readLine();
								mc = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("ycharmingr", Integer.toString(mc));

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("yhot", line);

							try {
								line = in.readLine();
								mh = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("yhotr", Integer.toString(mh));

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("ymoneyget", line);

							try {
								line = in.readLine();
								mm = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("ymgetr", Integer.toString(mm));
							
							// Equal values give 0, a larger first value 1, otherwise -1: 5 against
							// 3 gives 1 and the up icon.
							if (cc == mc) {
								mystar.putInt("changec", 0);
							} else if (cc > mc) {
								mystar.putInt("changec", 1);
							} else {
								mystar.putInt("changec", -1);
							}

							if (ch == mh) {
								mystar.putInt("changeh", 0);
							} else if (ch > mh) {
								mystar.putInt("changeh", 1);
							} else {
								mystar.putInt("changeh", -1);
							}

							if (cm == mm) {
								mystar.putInt("changem", 0);
							} else if (cm > mm) {
								mystar.putInt("changem", 1);
							} else {
								mystar.putInt("changem", -1);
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
					
					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if (hgetmystar != null) {
						Message m = hgetmystar.obtainMessage();
						hgetmystar.sendMessage(m);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Refills li_acontribute with per-album rows for type and posts hgetacontribute once per call,
	 * on every path; dialog 10 binds the prefixed strings as they are.
	 */
	public void GetAlbumContribute(
			final String type) {
		new Thread() {
			public void run() {
				Socket sock = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String url = null;
				int port = 0;

				// ask the directory server for the data server's address and port
				try {
					sock = new Socket("dir.example", 51700);
					sock.setSoTimeout(30000);

					in = new BufferedReader(new InputStreamReader(sock
							.getInputStream()));

					url = in.readLine();
					port = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					url = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (url == null) {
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

					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (hgetacontribute != null) {
						Message m = hgetacontribute.obtainMessage();
						hgetacontribute.sendMessage(m);
					}

					return;
				}

				try {
					sock = new Socket(url, port);
					sock.setSoTimeout(30000);

					in = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));

					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(), "GBK")),
							true);

					String line = null;

					line = in.readLine();
					// server greeting; then send request code 180 with credentials and type
					if (line.equals("!@#%^DR422f")) {
							// Request fields in order: code 180, userid, password, type.
							out.println(180);
							out.println(userid);
							out.println(password);
							out.println(type);
							
							// Cleared on this thread; dialog 10 is only prepared from the handler.
							li_acontribute.clear();
							
							// read album entries until the end marker or end of stream
							while (true) {
								// Per row: title, photo count, value, charm, popularity, income,
								// each stored with its display prefix.
								line = in.readLine();
								if (line == null) {
									line = "ia&8g)@1Ki";
								}
								
								if (line.equals("ia&8g)@1Ki")) {
									break;
								} else {
									HashMap<String,Object> map = new HashMap<String,Object>();
									map.put("title", line);

									line = in.readLine();
									if (line == null) {
										line = "照片数：";
									}
									line = "照片数：" + line;
									map.put("photonbr", line);

									line = in.readLine();
									if (line == null) {
										line = "相册价值：";
									}
									line = "相册价值：" + line;
									map.put("score", line);
									
									line = in.readLine();
									if (line == null) {
										line = "贡献魅力：";
									}
									line = "贡献魅力：" + line;
									map.put("charming", line);
									
									line = in.readLine();
									if (line == null) {
										line = "人气：";
									}
									line = "人气：" + line;
									map.put("hot", line);

									line = in.readLine();
									if (line == null) {
										line = "贡献收入：";
									}
									line = "贡献收入：" + line;
									map.put("moneyget", line);

									map.put("type", "29");
									li_acontribute.add(map);
								}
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
					
					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if (hgetacontribute != null) {
						Message m = hgetacontribute.obtainMessage();
						hgetacontribute.sendMessage(m);
					}
				}
			}
		}.start();
	}

	/**
	 * Reads a count and that many flag lines into newcommentp for an album and posts hgetnewcp
	 * once per call. A count of 0 or an unparsable one leaves newcommentp as it was, null after a
	 * list click, and a stream that ends early yields a shorter array.
	 */
	public void GetNewCommentPhoto(final String albumid){
		new Thread() {
			public void run() {
				Socket socketDP = null;
				Socket socket = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String DPaddr = null;
				int DPport = 0;

				try {
					socketDP = new Socket("server.example", 51700);
					socketDP.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(socketDP.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					// dispatcher lookup failed: go on as if no address came
					DPaddr = null;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (socketDP != null) {
						try {
							socketDP.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}

				if (DPaddr == null) {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					
					if(hgetnewcp!=null){
						Message mm=hgetnewcp.obtainMessage();
						hgetnewcp.sendMessage(mm);
					}
					
					return;
				}				

				int nc=0;
				
				try {
					socket = new Socket(DPaddr,DPport);
					socket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")),true);
					
					if (in.readLine().equals("!@#%^DR422f")) {
						// Request fields in order: code 183, userid, password, album id.
						out.println(183);

						out.println(userid);
						out.println(password);
						out.println(albumid);
						
						try{
							nc=Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						
						if(nc>0){
							List<String> lines=new ArrayList<String>();
							
							for(int i=0;i<nc;++i){
								String line=in.readLine();
								if(line == null) break;
								
								lines.add(line);
							}
							newcommentp=lines.toArray(new String[lines.size()]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					
					if(hgetnewcp!=null){
						Message mm=hgetnewcp.obtainMessage();
						hgetnewcp.sendMessage(mm);
					}
				}
			}
		}.start();
	}
	
	public void GetUserInfo(final String targetuserid){
		// Fills the shared userinfo Bundle with fifteen profile fields of targetuserid for dialog
		// 12 and posts huserinfo. Keys are overwritten per call, so a read that fails partway
		// leaves the remaining keys from an earlier user.
		if(userinfo==null) userinfo=new Bundle();
		new Thread() {
			public void run() {
				Socket socketDP = null;
				Socket socket = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String DPaddr = null;
				int DPport = 0;

				try {
					socketDP = new Socket("server.example", 51700);
					socketDP.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(socketDP.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					// dispatcher lookup failed: give up, but end the handler's wait
					if(huserinfo!=null){
						Message mm=huserinfo.obtainMessage();
						huserinfo.sendMessage(mm);
					}
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (socketDP != null) {
						try {
							socketDP.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}

				try {
					socket = new Socket(DPaddr,DPport);
					socket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")),true);
					
					if (in.readLine().equals("!@#%^DR422f")) {
						// Request fields in order: code 62, userid, password, target user id.
						out.println(62);

						out.println(userid);
						out.println(password);
						out.println(targetuserid);

						String line="";
						line=in.readLine();
						if(line==null) line="";
						// A birth value of "1900" is stored as empty, as are "-1" height and
						// weight below.
						if(line.equals("1900")) line="";
						userinfo.putString("birth", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("sex", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("country", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("province", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("city", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("phonemodel", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("lastuse", line);
						line=in.readLine();
						if(line==null) line="";
						if(line.equals("-1")) line="";
						userinfo.putString("height", line);
						line=in.readLine();
						if(line==null) line="";
						if(line.equals("-1")) line="";
						userinfo.putString("weight", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("face", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("hair", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("glasses", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("constellation", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("blood", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("character", line);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					
					if(huserinfo!=null){
						Message mm=huserinfo.obtainMessage();
						huserinfo.sendMessage(mm);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Fetches up to nbr recipients of the given type after lastuserid into friendlist and posts
	 * htolist. The post sits in the inner finally, so it also happens after an unknown greeting or
	 * a null host, but not when the lookup itself throws. nbr must not exceed 20.
	 */
	public void GetToList(final String type, final String lastuserid, final int nbr) { 
		//获取好友列表
		Thread l = new Thread() {
			@Override
			public void run() {
				// A reply that brings no friends leaves none of the last page's flagged to be added again.
				for (Bundle b : friendlist) b.putInt("flag", 0);
				Socket directorysocket = null;
				BufferedReader in = null;
				Socket socket = null;
				PrintWriter out = null;
				
				try {
					String host = "www.directory-server.example";
					int dport = 51700;
					
					directorysocket = new Socket(host, dport);
					directorysocket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(directorysocket.getInputStream()));
					
					String ip = in.readLine();
					int port = Integer.parseInt(in.readLine());
					
					// The lookup socket is closed before the data connection opens; the outer
					// finally only covers a lookup that failed.
					try {
						if(in != null) {
							try {
								in.close();
								in = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
						}
						if(directorysocket != null) {
							try {
								directorysocket.close();
								directorysocket = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
						}
						
						if(null == ip) {
							return;
						}
						
						socket = new Socket(ip, port);
						socket.setSoTimeout(30000);
						
						in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
				  		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "GBK")), true);
				  		
				  		String sdata;
				  		
				  		sdata = in.readLine();
				  		if(!sdata.equals("!@#%^DR422f")) {
				  			return;
				  		}
				  		
						// Request fields in order: code 58, userid, password, list type, last user
						// id, count.
						out.println(58);
						out.println(userid);
						out.println(password);
						out.println(type);
						out.println(lastuserid);
						out.println(nbr);  
						
						int flag = 0;
						for(flag = 0; flag < nbr; flag++) {
							sdata = in.readLine();
							if(sdata == null) {
								sdata = "ia&8g)@1Ki";
							}
							if(sdata.equals("ia&8g)@1Ki")) {
								break;
							}
							friendlist[flag].putString("userid", sdata);
							friendlist[flag].putInt("flag", 1);
						}
						// Marks the first unused slot as the end; a full page of 20 has none.
						if(flag < 20) {
							friendlist[flag].putInt("flag", 0);
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					} finally {
				    	if(in != null) {
				    		try {
								in.close();
								in = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
				    	}
				    	if(out != null) {
				    		out.close();
				    	}
						if(socket != null) {
							try {
								socket.close();
								socket = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
						if(htolist != null) {
							Message message = htolist.obtainMessage();
							htolist.sendMessage(message);
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					if(in != null) {
						try {
				    		in.close();
				    		in = null;
						} catch(IOException ex) {
							ex.printStackTrace();
						} 
			    	}

					if(directorysocket != null) {
						try {
							directorysocket.close();
							directorysocket = null;
						} catch(IOException ex) {
							ex.printStackTrace();
						} 
			    	}
				}
			}
		};
		l.start();
	}

	
	/**
	 * Uploads the file at ppath into albumid over two connections: the control connection carries
	 * the request, a go-ahead line and the final reply, and a second one at port + 5000 carries
	 * the raw bytes. Progress, failure and refusal go to huploadphoto tagged with nid; the stored
	 * image name and cover URL go to huploadphoto1.
	 */
	public void UploadPhoto(final String ppath, final String albumid, final String des, final int nid) {	//上传照片
		Thread mian = new Thread() {
			@Override
			public void run() {
				Socket directorysocket = null;
				BufferedReader in = null;
				Socket socket = null;
				PrintWriter out = null;
				boolean blsocket = false;
				Socket nsocket = null;
				boolean blin = false;
				FileInputStream pin = null;
				boolean blnout = false;
				OutputStream nout = null;
				
				try {
					String host = "photos.directory-server.example";
					int dport = 51600;
					
					directorysocket = new Socket(host, dport);
					directorysocket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(directorysocket.getInputStream()));
					
					String ip = in.readLine();
					int port = Integer.parseInt(in.readLine());
					
					// Once the lookup has answered, the local file is deleted in the finally below
					// whatever the outcome; if the lookup throws, the outer catch reports failure
					// and the file stays.
					try {
						if(in != null) {
							try {
								in.close();
								in = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
						}
						if(directorysocket != null) {
							try {
								directorysocket.close();
								directorysocket = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
						}
						
						if(null == ip) {
							return;
						}
						
						socket = new Socket(ip, port);
						socket.setSoTimeout(30000);
						
						in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
				  		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "GBK")), true);
				  		
				  		String sdata;
				  		
				  		sdata = in.readLine();
				  		if(!sdata.equals("!@#%^DR422f")) {
				  			return;
				  		}
				  		
						// Request fields in order: code 166, userid, password, album id,
						// description, then the end-marker line that closes multi-line text.
						out.println(166);
						out.println(userid);
						out.println(password);
						out.println(albumid); 
						out.println(des); 
						out.println("eo*f#$%c91");
												
						sdata = in.readLine();
												
						if(sdata == null) {
							sdata = "";
						}
						// Any reply other than the fixed go-ahead is reported as what 3, which the
						// handler shows as a refused upload.
						if(!sdata.equals("s*&p(i^%c")) {
							if(huploadphoto != null) {
								Message message = huploadphoto.obtainMessage();
								message.what = 3;
								message.arg1 = 100;
								message.arg2 = nid;
								huploadphoto.sendMessage(message);
							}
							return;
						}
						
						nsocket = new Socket(ip, port + 5000);	//数据端口
						blsocket = true;
						nsocket.setSoTimeout(30000);
						
						int hasUpLoad = 0;
						
						nout = nsocket.getOutputStream();
						blnout = true;
						
						// A missing file closes the data connection and reports failure.
						File file = new File(ppath);
						if(!file.exists()) {
							nout.close();
							blnout = false;
							nsocket.close();
							blsocket = false;
							
							if(huploadphoto != null) {
								Message message = huploadphoto.obtainMessage();
								message.what = 2;
								message.arg1 = 100;
								message.arg2 = nid;
								huploadphoto.sendMessage(message);
							}
							return;
						}
						
						int len = 8192;
						byte sendbuf[] = new byte[len];
						pin = new FileInputStream(file);
						blin = true;
						
						// flen is the byte count available() reports for the file, used as the
						// total for percentages.
						int flen = pin.available();
						
						int ret = 0;
						
						while((ret = pin.read(sendbuf, 0, len)) != -1) {
							// hasUpLoad grows by the buffer size on each read and the percentage
							// is capped at 100: a 20000-byte file reports 40, 81, then 100 after
							// the third read.
							hasUpLoad = hasUpLoad + len;
							
							nout.write(sendbuf, 0, ret);
									
							float f = (hasUpLoad / (float)flen) * 100;
							int percent = (int)f;
							if(percent > 100) {
								percent = 100;
							}
							if(huploadphoto != null) {
								Message message = huploadphoto.obtainMessage();
								message.what = 1;
								message.arg1 = percent;
								message.arg2 = nid;
								huploadphoto.sendMessage(message);
							}
						}
						
						nout.close();
						blnout = false;
						nsocket.close();
						blsocket = false;
									
						// After the data connection closes, the control connection answers with
						// the stored image name and then the cover URL.
						sdata = in.readLine();
						if(sdata == null) {
							sdata = "";
						}
						
						String coverurl = in.readLine();
						if(coverurl == null) {
							coverurl = "";
						}
						
						if(huploadphoto1 != null) {
							Bundle bundle = new Bundle();
							bundle.putString("imgname" , sdata);
							bundle.putString("albumid", albumid);
							bundle.putString("coverurl", coverurl);
							bundle.putString("des", des);
							Message message = huploadphoto1.obtainMessage();
							message.setData(bundle);
							huploadphoto1.sendMessage(message);
						}	
								
					} catch(Exception ex) {
						// Any exception after the lookup is reported as failure for this slot.
						ex.printStackTrace();
						if(huploadphoto != null) {
							Message message = huploadphoto.obtainMessage();
							message.what = 2;
							message.arg1 = 100;
							message.arg2 = nid;
							huploadphoto.sendMessage(message);
						}
					} finally {
				    	if(in != null) {
				    		try{
								in.close();
								in = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
				    	if(out != null) {
				    		out.close();
				    	}
						if(socket != null) {
							try{
								socket.close();
								socket = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
						if(blnout == true && nout != null) {
							try{
								nout.close();
								nout = null;
								blnout = false;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
						if(blin == true && pin != null) {
							try{
								pin.close();
								pin = null;
								blin = false;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
						if(blsocket == true && nsocket != null) {
							try{
								nsocket.close();
								nsocket = null;
								blsocket = false;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
							
						File file = new File(ppath);
						if(file.exists()) {
							file.delete();
						}
					}
				
				} catch(Exception ex) {
					if(huploadphoto != null) {
						Message message = huploadphoto.obtainMessage();
						message.what = 2;
						message.arg1 = 100;
						message.arg2 = nid;
						huploadphoto.sendMessage(message);
					}
					ex.printStackTrace();
				} finally {
					if(in != null) {
						try{
				    		in.close();
				    		in = null;
						} catch(IOException ex) {
							ex.printStackTrace();
						} 
			    	}

					if(directorysocket != null) {
						try{
							directorysocket.close();
							directorysocket = null;
						} catch(IOException ex) {
							ex.printStackTrace();
						} 
			    	}
						
				}
			}
		};
		mian.start();
	}
	
	//创建相册
	public void CreateAlbum(final String title,final String des)
	{
		// Creates an album and posts hcreate with arg1 = new album id, plus title, description,
		// creation time and album URL. arg1 is 0 when no host came back or the reply failed; if
		// the lookup throws, nothing is posted.
		new Thread() {
			public void run() {
	    		
	    		Socket dispatchsocket = null;
	    		BufferedReader dispatchin = null;
	    		
	    		String DispatchServerName = "photo.dispatch.example";
	    		int DispatchServerPort = 51600;
	    		String ServerName = null;
	    		int ServerPort = 0;
	    		
	    		try {
					dispatchsocket = new Socket(DispatchServerName, DispatchServerPort);
					dispatchsocket.setSoTimeout(30000);
					dispatchin = new BufferedReader(new InputStreamReader(dispatchsocket.getInputStream()));
					
					ServerName = dispatchin.readLine();
			    	ServerPort = Integer.parseInt(dispatchin.readLine());
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				finally {
					if (dispatchin != null ) {
						try {
							dispatchin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dispatchsocket != null) {
						try {
							dispatchsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	    		
	    		//未取得服务器地址时，以默认结果通知
	    		if (ServerName == null) {
	    			if (hcreate != null) {
	    				Bundle data = new Bundle();
	    				data.putString("title", title);
	    				data.putString("des", des);
	    				data.putString("createtime", "");
	    				data.putString("albumurl", "");
	    				
	    				Message msg = hcreate.obtainMessage();
	    				msg.arg1 = 0;
	    				msg.setData(data);
	    				hcreate.sendMessage(msg);
	    			}
	    			return;
	    		}
	    		
	    		Socket socket = null;
	            BufferedReader in = null;
	            PrintWriter out = null;
	            String 	messagein,createtime="",albumurl="";
	            int albumid = 0;
	            boolean result = true;
	    		
	            try {
	            	socket = new Socket(ServerName, ServerPort);
	            	socket.setSoTimeout(30000);

	            	in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));

	            	out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
	            
	            	messagein=in.readLine();
	            	
		        	if(messagein.equals("!@#%^DR422f"))
					{
						// Request fields in order: code 164, userid, password, title, description,
						// end marker.
						out.println(164);
						out.println(userid);
						out.println(password);
						out.println(title);
						out.println(des);
						out.println("eo*f#$%c91");
					}
					else
					{
						result = false;
					}
		        	// Reply: album id, creation time, album URL; an id that doesn't parse becomes
		        	// 0, which the handler treats as failure.
		        	if (result) {
		        		try {
		        			albumid = Integer.parseInt(in.readLine());
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        			albumid = 0;
		        		}
		        		createtime = in.readLine();
		        		if (createtime == null) createtime = "";
		        		albumurl = in.readLine();
		        		if (albumurl == null) albumurl = "";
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
	        		if (socket != null) {
	        			try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	        		}
	        		
	        		if (hcreate != null) {
	        			Bundle data = new Bundle();
						data.putString("title", title);
						data.putString("des", des);
						data.putString("createtime", createtime);
						data.putString("albumurl", albumurl);
	        			
	        			Message msg = hcreate.obtainMessage();
	        			msg.arg1 = albumid;
	        			msg.setData(data);
	        			hcreate.sendMessage(msg);
	        		}
	        	}
			}
		}.start();
	}
	
	//发评论
	public void SendPhotoComment(final String imgname,final String imgalbumid,final String imgalbumuserid,final String type,final String content,final String gallerypos)
	{
		// Sends a comment and posts hsendcomment with arg1 = the floor from the reply, or -1 on
		// failure, together with reply time, content and image name. Nothing is posted if the
		// lookup throws.
		new Thread() {
			public void run() {
				
				Socket dispatchsocket = null;
	    		BufferedReader dispatchin = null;
	    		
	    		String DispatchServerName = "www.dispatch.example";
	    		int DispatchServerPort = 51700;
	    		String ServerName = null;
	    		int ServerPort = 0;
	    		
	    		try {
					dispatchsocket = new Socket(DispatchServerName, DispatchServerPort);
					dispatchsocket.setSoTimeout(30000);
					dispatchin = new BufferedReader(new InputStreamReader(dispatchsocket.getInputStream()));
					
					ServerName = dispatchin.readLine();
			    	ServerPort = Integer.parseInt(dispatchin.readLine());
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				finally {
					if (dispatchin != null ) {
						try {
							dispatchin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dispatchsocket != null) {
						try {
							dispatchsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	    		
	    		//未取得服务器地址时，以默认结果通知
	    		if (ServerName == null) {
	    			if (hsendcomment != null) {
	    				Bundle data = new Bundle();
	    				data.putString("replytime","");
	    				data.putString("content",content);
	    				data.putString("imgname",imgname);
	    				
	    				Message msg = hsendcomment.obtainMessage();
	    				msg.arg1 = -1;
	    				msg.setData(data);
	    				hsendcomment.sendMessage(msg);
	    			}
	    			return;
	    		}
	    		
	    		Socket socket = null;
	            BufferedReader in = null;
	            PrintWriter out = null;
	            String 	messagein,replytime="";
	            int floor = -1;
	    		boolean result = true;
	    		
	    		try {
	            	socket = new Socket(ServerName, ServerPort);
	            	socket.setSoTimeout(30000);

	            	in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));

	            	out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
	            
	            	messagein=in.readLine();
	            	
		        	if(messagein.equals("!@#%^DR422f"))
					{
						// Request fields in order: code 168, userid, password, photo name, album
						// id, owner id, comment type, content, end marker.
						out.println(168);
						out.println(userid);
						out.println(password);
						out.println(imgname);
						out.println(imgalbumid);
						out.println(imgalbumuserid);
						out.println(type);
						out.println(content);
						out.println("eo*f#$%c91");
					}
					else
					{
						result = false;
					}
		        	if (result) {
		        		replytime = in.readLine();
		        		if (replytime == null) replytime = "";
		        		messagein = in.readLine();
		        		// A floor of -2 passes through unchanged; the dialog handlers treat it as
		        		// a refusal.
		        		if (messagein == null) messagein = "-1";
	            		try {
	            			floor = Integer.parseInt(messagein);
	            			// The floor is stored as the photo's comment count under gallerypos,
	            			// which the gallery badge reads.
	            			imgcommentnbr.put(gallerypos, Integer.toString(floor));
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            			floor = -1;
	            		}
		        	}
		        	
	            } catch (Exception e) {
	        		
	        		e.printStackTrace();
	        		floor = -1;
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
	        		
	        		if (socket != null) {
	        			try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	        		}
	        		
	        		if (hsendcomment != null) {
	        			Bundle data = new Bundle();
						data.putString("replytime",replytime);
						data.putString("content",content);
						data.putString("imgname",imgname);
	        			
	        			Message msg = hsendcomment.obtainMessage();
	        			msg.arg1 = floor;
	        			msg.setData(data);
	        			hsendcomment.sendMessage(msg);
	        		}
	        	}
			}
		}.start();
	}
	
	/**
	 * Changes a photo's description and posts hmodphotodes with arg1 1 only on a "1" reply, arg2 =
	 * gallerypos and the new text.
	 */
	public void ModPhotoDes(final String albumid, final String filename, final String des, final int gallerypos)
	{
		new Thread()
		{
			public void run()
			{
				String reply = "";								
				Socket socketdir = null;								
				BufferedReader inHdir = null;
				Socket socket = null;
				BufferedReader inH = null;
				PrintWriter outH = null;
                
				String dataServerAddress = null;
				int port = 0;
				try 
				{
					socketdir = new Socket("www.albumhost.example", 51700);
					socketdir.setSoTimeout(30000);
					inHdir = new BufferedReader(new InputStreamReader(socketdir.getInputStream()));
					
					dataServerAddress = inHdir.readLine();
					port = Integer.parseInt(inHdir.readLine());
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
					dataServerAddress = null;
				}				
				finally
				{
					if(inHdir != null) {try{inHdir.close();}catch(IOException e){e.printStackTrace();}}
					if(socketdir != null) {try{socketdir.close();}catch(IOException e){e.printStackTrace();}}
				}

                try
                {
					// Returning here still runs the outer finally, so the handler hears of a
					// failed lookup with arg1 0.
					if(dataServerAddress == null)
					{						
						return;
					}	
					
					try 
					{
						socket = new Socket(dataServerAddress, port);
						socket.setSoTimeout(30000);
						inH = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
						outH = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
							
						if(inH.readLine().equals("!@#%^DR422f"))
						{
							// Request fields in order: code 170, userid, password, album id, file
							// name, description, end marker.
							outH.println(170);
							outH.println(userid);
							outH.println(password);
							outH.println(albumid);
							outH.println(filename);
							outH.println(des);
							outH.println("eo*f#$%c91");
							reply = inH.readLine();
							if(reply == null)
								reply = "0";
						}
					} 
					catch(Exception e1)
					{
						reply = "0";
						e1.printStackTrace();                        
					}				
					finally
					{
						if(inH != null) {try{inH.close();}catch(IOException e){e.printStackTrace();}}
						if(outH != null) {outH.close();}			
						if(socket != null) {try{socket.close();}catch(IOException e){e.printStackTrace();}}	
					}
                }
				finally
				{
					if(hmodphotodes != null)
					{
						Bundle data = new Bundle();
						data.putString("des", des);
						
						Message msg = hmodphotodes.obtainMessage();
						
						if(reply.equals("1")) 
							msg.arg1 = 1;
						else
							msg.arg1 = 0;
						msg.arg2 = gallerypos;
						msg.setData(data);

						hmodphotodes.sendMessage(msg);
					}
				}
			 }
		}.start();
	}
	
	/**
	 * Changes an album description and posts hmodalbumdes with arg1 1 only on a "1" reply; the
	 * data also carries albumid so the handler can find the rows. A failed lookup still posts,
	 * through the outer finally.
	 */
	public void ModAlbumDes(final String albumid, final String des)
	{
		new Thread()
		{
			public void run()
			{		
				String reply = "";								
				Socket socketdir = null;								
				BufferedReader inHdir = null;
				Socket socket = null;
				BufferedReader inH = null;
				PrintWriter outH = null;
                
				String dataServerAddress = null;
				int port = 0;
				try 
				{
					socketdir = new Socket("www.albumhost.example", 51700);
					socketdir.setSoTimeout(30000);
					inHdir = new BufferedReader(new InputStreamReader(socketdir.getInputStream()));
					
					dataServerAddress = inHdir.readLine();
					port = Integer.parseInt(inHdir.readLine());
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
					dataServerAddress = null;
				}				
				finally
				{
					if(inHdir != null) {try{inHdir.close();}catch(IOException e){e.printStackTrace();}}
					if(socketdir != null) {try{socketdir.close();}catch(IOException e){e.printStackTrace();}}
				}

                try
                {
					if(dataServerAddress == null)
					{						
						return;
					}	
					
					try 
					{
						socket = new Socket(dataServerAddress, port);
						socket.setSoTimeout(30000);
						inH = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
						outH = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
							
						if(inH.readLine().equals("!@#%^DR422f"))
						{
							// Request fields in order: code 173, userid, password, album id,
							// description, end marker.
							outH.println(173);
							outH.println(userid);
							outH.println(password);
							outH.println(albumid);
							outH.println(des);
							outH.println("eo*f#$%c91");
							reply = inH.readLine();
							if(reply == null)
								reply = "0";
						}
					} 
					catch(Exception e1)
					{
						reply = "0";
						e1.printStackTrace();                        
					}
					finally
					{
						if(inH != null) {try{inH.close();}catch(IOException e){e.printStackTrace();}}
						if(outH != null) {outH.close();}			
						if(socket != null) {try{socket.close();}catch(IOException e){e.printStackTrace();}}	
					}
                }
				finally
				{
					if(hmodalbumdes != null)
					{
						Bundle data = new Bundle();
						data.putString("des", des);
						data.putString("albumid", albumid);
						
						Message msg = hmodalbumdes.obtainMessage();						
						if(reply.equals("1")) 
							msg.arg1 = 1;
						else
							msg.arg1 = 0;
						msg.setData(data);
						
						hmodalbumdes.sendMessage(msg);
					}
				}
			 }
		}.start();
	}
	
	/**
	 * 删除PHOTO
	 * @param albumid 所属相册号
	 * @param filenames 逗号分隔的filenamelabel列表
	 */
	public void DelPhoto(final String albumid, final String filenames) {
		// Deletes the named photos and posts hdelphoto on every path: arg1 1 only when the reply
		// is "1", arg2 minus the number of names.
		new Thread() {
			@Override
			public void run() {
				Socket ds = null;
				BufferedReader dbuf = null;
				Socket fs = null;
				PrintWriter fpw = null;
				BufferedReader fbuf = null;
				String fip = null;
				int fport = 0;
				try {
					ds = new Socket("media.host.example", 51600);
					ds.setSoTimeout(30*1000);
					dbuf = new BufferedReader(new InputStreamReader(ds.getInputStream()));
					fip = dbuf.readLine();
					fport = Integer.parseInt(dbuf.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					fip = null;
				} finally {
					try {
						if (dbuf != null)
							dbuf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (ds != null)
							ds.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				// 连接图片处理服务器
				String result = "false";
				try {
					if (fip != null) {
						fs = new Socket(fip, fport);
						fs.setSoTimeout(30*1000);
						fbuf = new BufferedReader(new InputStreamReader(fs
								.getInputStream(), "GBK"));
						fpw = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(fs.getOutputStream(),
										"GBK")), true);

						String info = fbuf.readLine();
						if (info.equals("!@#%^DR422f")) {
							// Request fields in order: code 171, userid, password, album id,
							// names.
							fpw.println(171);
							fpw.println(userid);
							fpw.println(password);
							fpw.println(albumid);
							fpw.println(filenames);
							result = fbuf.readLine();
							if(result==null)result="0";
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = "0";
				} finally {
					try {
						if (fbuf != null)
							fbuf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (fpw != null)
						fpw.close();
					try {
						if (fs != null)
							fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 服务器返回信息
					if (hdelphoto != null) {
						Message msg = hdelphoto.obtainMessage();
						if (result.equals("1"))
							msg.arg1 = 1;
						else
							msg.arg1 = 0;
						// arg2 为文件个数的相反数
						int count = 0;
						if( !filenames.equals("") )--count;//先处理第一个
						//获取“,”个数
						int index = filenames.indexOf(",");
						while(index>-1){
							--count;
							index = filenames.indexOf(",",index+1);
						}
						msg.arg2 = count;
						
						hdelphoto.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	//删除相册
	//返回 result
	public void DelAlbum(final String albumid) {
		// Deletes an album and posts hdelalbum on every path with the server's text under
		// "result"; arg1 is 1 only when the second reply line is "1".
		new Thread() {
			@Override
			public void run() {
				Socket ds = null;
				BufferedReader dbuf = null;
				Socket fs = null;
				PrintWriter fpw = null;
				BufferedReader fbuf = null;
				String fip = null;
				int fport = 0;
				try {
					ds = new Socket("media.host.example", 51600);
					ds.setSoTimeout(30*1000);
					dbuf = new BufferedReader(new InputStreamReader(ds.getInputStream()));
					fip = dbuf.readLine();
					fport = Integer.parseInt(dbuf.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					fip = null;
				} finally {
					try {
						if (dbuf != null)
							dbuf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (ds != null)
							ds.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				// 连接图片处理服务器
				String result = "";
				String succ = "0";
				try {
					if (fip != null) {
						fs = new Socket(fip, fport);
						fs.setSoTimeout(30*1000);
						fbuf = new BufferedReader(new InputStreamReader(fs
								.getInputStream(), "GBK"));
						fpw = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(fs.getOutputStream(),
										"GBK")), true);

						String info = fbuf.readLine();
						if (info.equals("!@#%^DR422f")) {
							// Request fields in order: code 172, userid, password, album id.
							fpw.println(172);
							fpw.println(userid);
							fpw.println(password);
							fpw.println(albumid);
							result = fbuf.readLine();
							if(result==null)result="发生未知错误";
							succ = fbuf.readLine();
							if(succ==null)succ="0";
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = "发生未知错误";
				} finally {
					try {
						if (fbuf != null)
							fbuf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (fpw != null)
						fpw.close();
					try {
						if (fs != null)
							fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 服务器返回信息
					if (hdelalbum != null) {
						Bundle bd = new Bundle();
						bd.putString("result", result);
						Message msg = hdelalbum.obtainMessage();
						// A missing or other second line counts as failure.
						if (succ.equals("1"))
							msg.arg1 = 1;
						else
							msg.arg1 = 0;
						msg.setData(bd);
						hdelalbum.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	/**
	 * Buys an album and posts hpayforalbum once per call with arg1 = remaining balance, or -1 when
	 * none came back; the handler treats any value above -1 as success. The reply also updates
	 * discount.
	 */
	public void PayforAlbum(String albumid)
	{
		final String salbumid = albumid;
		new Thread(){
			public void run(){
				Socket sc = null;
				PrintWriter pwbuyalbum = null;
				BufferedReader brbuyalbum = null;
				
				String messagein = null;
				
				String result = "";
				String loveleft = "-1";		
				
				String NODE = null;
				int PORT = 0;
				
				try{
					sc = new Socket("www.datacenter.example",51700);
					sc.setSoTimeout(30000);
					brbuyalbum = new BufferedReader(new InputStreamReader(sc.getInputStream()));//得到信息通道
					NODE = brbuyalbum.readLine();
					PORT = Integer.parseInt(brbuyalbum.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					NODE = null;
				}
				finally
				{
					try
					{
						if(brbuyalbum != null)
							brbuyalbum.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					if(pwbuyalbum != null)
						pwbuyalbum.close();
					if(sc != null)
					{
						try
						{
							sc.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				
				//根据数据中心指定的IP地址于端口号，连接购买服务器
				
				if(NODE == null)
				{
					try
					{
						if(brbuyalbum != null)
							brbuyalbum.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					if(pwbuyalbum != null)
						pwbuyalbum.close();
					if(sc != null)
					{
						try
						{
							sc.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					// A failed lookup posts an empty result with arg1 -1.
					if(hpayforalbum != null)
					{
						Bundle bpayforalbum = new Bundle();
						bpayforalbum.putString("result", result);
						bpayforalbum.putString("albumid", salbumid);
						Message msg = hpayforalbum.obtainMessage();
						if(loveleft.equals("-1"))
							msg.arg1 = -1;
						else
						{
							try
							{
								msg.arg1 = Integer.parseInt(loveleft);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						msg.setData(bpayforalbum);
						hpayforalbum.sendMessage(msg);
					}
					return;
				}
				else
				{
					try
					{
						sc = new Socket(NODE, PORT);
						sc.setSoTimeout(30000);
						brbuyalbum = new BufferedReader(new InputStreamReader(sc.getInputStream(), "GBK"));//得到信息通道，得到输入流
						pwbuyalbum = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sc.getOutputStream(), "GBK")), true);//得到信息通道，得到输出流，自动换行
						
						messagein = brbuyalbum.readLine();
						if(messagein.equals("!@#%^DR422f"))
						{					
							// Request fields in order: code 174, userid, password, album id.
							pwbuyalbum.println(174);
							pwbuyalbum.println(userid);
							pwbuyalbum.println(password);
							pwbuyalbum.println(salbumid);
							
							// Reply: result text, remaining balance, new discount factor.
							result = brbuyalbum.readLine();
							if(result == null)
								result = "发生未知错误";
							loveleft = brbuyalbum.readLine();
							if(loveleft == null)
								loveleft = "-1";
							
							try{
								discount = Float.parseFloat(brbuyalbum.readLine());
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						result = "发生未知错误";			
					}
					finally
					{
						try
						{
							if(brbuyalbum != null)
								brbuyalbum.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
						if(pwbuyalbum != null)
							pwbuyalbum.close();
						if(sc != null)
						{
							try
							{
								sc.close();
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
						if(hpayforalbum != null)
						{
							Bundle bpayforalbum = new Bundle();
							bpayforalbum.putString("result", result);
							bpayforalbum.putString("albumid", salbumid);
							Message msg = hpayforalbum.obtainMessage();
							if(loveleft.equals("-1"))
								msg.arg1 = -1;
							else
							{
								try
								{
									msg.arg1 = Integer.parseInt(loveleft);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
							msg.setData(bpayforalbum);
							hpayforalbum.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Exchanges albums and posts hchangealbum with arg1 = the parsed success line and albumid =
	 * the wanted album, after a failed lookup too.
	 */
	public void ChangeAlbum(String salbumid, String talbumid, String tuserid)
	{
		final String fsalbumid = salbumid;
		final String ftalbumid = talbumid;
		final String ftuserid = tuserid;
		new Thread(){
			public void run(){
				Socket sc = null;
				PrintWriter pwchangealbum = null;
				BufferedReader brchangealbum = null;
				
				String messagein = null;
				
				String result = "";
				String succ = "0";
				
				String NODE = null;
				int PORT = 0;
								
				try{
					sc = new Socket("www.datacenter.example",51700);
					sc.setSoTimeout(30000);
					brchangealbum = new BufferedReader(new InputStreamReader(sc.getInputStream()));//得到信息通道
					NODE = brchangealbum.readLine();
					PORT = Integer.parseInt(brchangealbum.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					NODE = null;
				}
				finally
				{
					try
					{
						if(brchangealbum != null)
							brchangealbum.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					if(pwchangealbum != null)
						pwchangealbum.close();
					if(sc != null)
					{
						try
						{
							sc.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}			
				//根据数据中心指定的IP地址于端口号，连接服务器
				
				if(NODE == null)
				{
					try
					{
						if(brchangealbum != null)
							brchangealbum.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					if(pwchangealbum != null)
						pwchangealbum.close();
					if(sc != null)
					{
						try
						{
							sc.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					if(hchangealbum != null)
					{
						Bundle bchangealbum = new Bundle();
						bchangealbum.putString("result", result);
						bchangealbum.putString("albumid", ftalbumid);
						Message msg = hchangealbum.obtainMessage();
						try
						{
							msg.arg1 = Integer.parseInt(succ);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						msg.setData(bchangealbum);
						hchangealbum.sendMessage(msg);
					}
					return;
				}
				else
				{
					try
					{
						sc = new Socket(NODE, PORT);
						sc.setSoTimeout(30000);
						brchangealbum = new BufferedReader(new InputStreamReader(sc.getInputStream(), "GBK"));//得到信息通道，得到输入流
						pwchangealbum = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sc.getOutputStream(), "GBK")), true);//得到信息通道，得到输出流，自动换行
						
						messagein = brchangealbum.readLine();
						if(messagein.equals("!@#%^DR422f"))
						{					
							// Request fields in order: code 176, userid, password, wanted album,
							// its owner, offered album.
							pwchangealbum.println(176);
							pwchangealbum.println(userid);
							pwchangealbum.println(password);
							pwchangealbum.println(ftalbumid);
							pwchangealbum.println(ftuserid);
							pwchangealbum.println(fsalbumid);
							
							// Reply: result text, then a success line where "1" means exchanged.
							result = brchangealbum.readLine();
							if(result == null)
								result = "发生未知错误";
							succ = brchangealbum.readLine();
							if(succ == null)
								succ = "0";
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						result = "发生未知错误";			
					}
					finally
					{
						try
						{
							if(brchangealbum != null)
								brchangealbum.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
						if(pwchangealbum != null)
							pwchangealbum.close();
						if(sc != null)
						{
							try
							{
								sc.close();
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
						if(hchangealbum != null)
						{
							Bundle bchangealbum = new Bundle();
							bchangealbum.putString("result", result);
							bchangealbum.putString("albumid", ftalbumid);
							Message msg = hchangealbum.obtainMessage();
							try
							{
								msg.arg1 = Integer.parseInt(succ);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							msg.setData(bchangealbum);
							hchangealbum.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Sends a 1-5 rating for an album; no reply is read and no handler is told.
	 */
	public void SendAlbumStar(final String albumid, final String tuserid, final String star) {
		new Thread() {
			@Override
			public void run() {
				Socket ss = null;
				BufferedReader textin = null;
				Socket sock = null;
				PrintWriter out = null;
				String hnm = "";
				int port = 0;
				// First ask the directory server for the address of the data server
				try {
					try {
						ss = new Socket("www.photoshare.example", 51700);
						ss.setSoTimeout(30000);
						textin = new BufferedReader(
								new InputStreamReader(ss
										.getInputStream()));
						hnm = textin.readLine();
						port = Integer.parseInt(textin.readLine());
					} catch (Exception dnmx) {
						dnmx.printStackTrace();
						return;
					}
				} finally {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (ss != null) {
						try {
							ss.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (hnm == null) {
					return;
				}
				try {
					sock = new Socket(hnm, port);
					sock.setSoTimeout(30000);
					textin = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(),
									"GBK")), true);
					String msg = textin.readLine();
					if (msg.equals("!@#%^DR422f")) {
						// Request fields in order: code 177, userid, password, album id, owner id,
						// rating.
						out.println(177);
						out.println(userid);
						out.println(password);
						out.println(albumid);
						out.println(tuserid);
						out.println(star);
					}
				} catch (Exception isre) {
					isre.printStackTrace();
				} finally {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Sends a complaint about an album; no reply is read and no handler is told.
	 */
	public void SendComplaint(final String albumid) {
		new Thread() {
			@Override
			public void run() {
				Socket ss = null;
				BufferedReader textin = null;
				Socket sock = null;
				PrintWriter out = null;
				String hnm = "";
				int port = 0;
				try {
					try {
						ss = new Socket("www.photoshare.example", 51700);
						ss.setSoTimeout(30000);
						textin = new BufferedReader(
								new InputStreamReader(ss
										.getInputStream()));
						hnm = textin.readLine();
						port = Integer.parseInt(textin.readLine());
					} catch (Exception dnmx) {
						dnmx.printStackTrace();
						return;
					}
				} finally {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (ss != null) {
						try {
							ss.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (hnm == null) {
					return;
				}
				try {
					sock = new Socket(hnm, port);
					sock.setSoTimeout(30000);
					textin = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(),
									"GBK")), true);
					String msg = textin.readLine();
					if (msg.equals("!@#%^DR422f")) {
						// Request fields in order: code 182, userid, password, album id.
						out.println(182);
						out.println(userid);
						out.println(password);
						out.println(albumid);
					}
				} catch (Exception isre) {
					isre.printStackTrace();
				} finally {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
	
	/**
	 * Sets an album public ("1") or hidden ("0") and posts hpublish with arg1 = the parsed success
	 * line, which the handlers use as the new published state, and the server's text.
	 */
	public void PublishAlbum(final String albumid, final String type) {
		new Thread() {
			@Override
			public void run() {
				Socket ss = null;
				BufferedReader textin = null;
				Socket sock = null;
				PrintWriter out = null;
				String hnm = "", succ = "0", result = "";
				int port = 0;
				try {
					try {
						ss = new Socket("www.photoshare.example", 51700);
						ss.setSoTimeout(30000);
						textin = new BufferedReader(
								new InputStreamReader(ss
										.getInputStream()));
						hnm = textin.readLine();
						port = Integer.parseInt(textin.readLine());
					} catch (Exception dnmx) {
						dnmx.printStackTrace();
						hnm = null;
					}
				} finally {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (ss != null) {
						try {
							ss.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				// A failed lookup posts arg1 0 with an empty text.
				if (hnm == null) {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (hpublish != null) {
						Bundle mData = new Bundle();
						mData.putString("result", result);
						Message msg = hpublish.obtainMessage();
						try {
							msg.arg1 = Integer.parseInt(succ);
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg.setData(mData);
						hpublish.sendMessage(msg);
					}
					return;
				}
				try {
					sock = new Socket(hnm, port);
					sock.setSoTimeout(30000);
					textin = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(),
									"GBK")), true);
					String msg = textin.readLine();
					if (msg.equals("!@#%^DR422f")) {
						// Request fields in order: code 192, userid, password, album id, type.
						out.println(192);
						out.println(userid);
						out.println(password);
						out.println(albumid);
						out.println(type);
						succ = textin.readLine();
						if (succ == null)
							succ = "0";
						result = textin.readLine();
						if (result == null)
							result = "0";
					}
				} catch (Exception isre) {
					isre.printStackTrace();
				} finally {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// Report the outcome to the UI handler whatever happened
					if (hpublish != null) {
						Bundle mData = new Bundle();
						mData.putString("result", result);
						Message msg = hpublish.obtainMessage();
						try {
							msg.arg1 = Integer.parseInt(succ);
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg.setData(mData);
						hpublish.sendMessage(msg);
					}
				}
			}
		}.start();
	}

    /**
     * Reports an album as read; no reply is read and no handler is told.
     */
    public void SetExAlbumRead(final String albumid){
        Thread hThread_GetSoundCode = new Thread(){
            public void run(){
                Socket relaysock = null;
                Socket sock = null;
                BufferedReader relayin = null;
                PrintWriter out = null;
                BufferedReader in = null;
                try{
                    try{
                        // the relay server answers with the address and port of the data server
                        relaysock = new Socket("server.example",51700);
                        relaysock.setSoTimeout(30000);
                        relayin = new BufferedReader(new InputStreamReader(relaysock.getInputStream()));
                        String ip = relayin.readLine();
                        int port = Integer.parseInt(relayin.readLine());
                        if (relayin != null){
                            try {
                                relayin.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (relaysock != null){
                            try {
                                relaysock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (ip == null){
                            return;
                        }

                        sock = new Socket(ip,port);
                        //5.设置IO流超时
                        sock.setSoTimeout(30000);

                        //6.建立IO流
                        in = new BufferedReader(new InputStreamReader(sock.getInputStream(),"GBK"));
                        out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(sock.getOutputStream(),"GBK")),true);
                        String messagein = in.readLine();
                        if (messagein.equals("!@#%^DR422f")){
                            // Request fields in order: code 193, userid, password, album id.
                            out.println(193);
                            out.println(userid);
                            out.println(password);
                            out.println(albumid);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        if (in != null){
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null){
                            out.close();
                        }
                        if (sock != null){
                            try {
                                sock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }



                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if (relayin != null){
                        try {
                            relayin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (relaysock != null){
                        try {
                            relaysock.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        hThread_GetSoundCode.start();
    }

    /**
     * Asks whether checkuserid exists and sets userexistresult: "" for a "1" reply, the not-found
     * text for anything else or no reply.
     */
    public void CheckUserExist(final String checkuserid){
        Thread hThread_GetSoundCode = new Thread(){
            public void run(){
                Socket relaysock = null;
                Socket sock = null;
                BufferedReader relayin = null;
                PrintWriter out = null;
                BufferedReader in = null;
                // the handler is only notified once the relay server has answered
                boolean relayAnswered = false;
                try{
                    try{
                        // the relay server answers with the address and port of the data server
                        relaysock = new Socket("server.example",51700);
                        relaysock.setSoTimeout(30000);
                        relayin = new BufferedReader(new InputStreamReader(relaysock.getInputStream()));
                        String ip = relayin.readLine();
                        int port = Integer.parseInt(relayin.readLine());
                        if (relayin != null){
                            try {
                                relayin.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (relaysock != null){
                            try {
                                relaysock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // From here on, the inner finally notifies hcheckuser whatever happens
                        // next.
                        relayAnswered = true;

                        sock = new Socket(ip,port);
                        //5.设置IO流超时
                        sock.setSoTimeout(30000);

                        //6.建立IO流
                        in = new BufferedReader(new InputStreamReader(sock.getInputStream(),"GBK"));
                        out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(sock.getOutputStream(),"GBK")),true);
                        String messagein = in.readLine();
                        if (messagein.equals("!@#%^DR422f")){
                            // Request fields in order: code 54, userid, password, checked id.
                            out.println(54);
                            out.println(userid);
                            out.println(password);
                            out.println(checkuserid);
                            //读取
                            messagein = in.readLine();
                            if (messagein == null){
                                userexistresult = "查无此人";
                            }else{
                                if (messagein.equals("1")){
                                    //有此人
                                    userexistresult = "";
                                }else{
                                    userexistresult = "查无此人";
                                }
                            }

            			}
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        if (in != null){
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null){
                            out.close();
                        }
                        if (sock != null){
                            try {
                                sock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        if (relayAnswered && hcheckuser != null){
                            Message msg = hcheckuser.obtainMessage();
        					hcheckuser.sendMessage(msg);
                        }
                    }

                	

                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if (relayin != null){
                        try {
                            relayin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (relaysock != null){
                        try {
                            relaysock.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        hThread_GetSoundCode.start();
    }

    /**
     * Appends a placeholder row titled with the loading text unless the last row already is one;
     * it has no albumid, so clicks ignore it, and RemoveGettingNote_Album removes it when the page
     * arrives.
     */
    public void AddGettingNote_Album(){
	    Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();

	    boolean already = false;
	    ListView list_album = (ListView) findViewById(R.id.albumlist);
	    int notepos = list_album.getCount() - 1;
	    if (notepos >= 0){
	    	String title = (String) li_album.get(notepos).get("title");;
	    	if (title == null)
        		title = "";
	    	if (title.equals("小V正在为你下载中。。。")){
	    		already = true;
	    	}

	    }

	    if (!already){
	    	HashMap<String, Object> map = new HashMap<String, Object>();
	        map.put("title", "小V正在为你下载中。。。");
	        li_album.add(map);

	        Ex_ImageAdapter lia_album = (Ex_ImageAdapter)list_album.getAdapter();
			lia_album.notifyDataSetChanged();
	    }
	}

    /**
     * Same for the album-selection dialog, only while it is showing; the placeholder carries the
     * selection row type.
     */
    public void AddGettingNote_MYAlbumBrief(){
    	if (d != null && d.isShowing()){
    		Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();

    		boolean already = false;
    	    ListView list = (ListView) d.findViewById(R.id.list);
    	    int notepos = list.getCount() - 1;
    	    if (notepos >= 0){
    	    	String title = (String) li_selalbum.get(notepos).get("title");;
    	    	if (title == null)
            		title = "";
    	    	if (title.equals("小V正在为你下载中。。。")){
    	    		already = true;
    	    	}

    	    }

    	    if (!already){
    	    	HashMap<String, Object> map = new HashMap<String, Object>();
    	        map.put("title", "小V正在为你下载中。。。");
    	        map.put("type", "29");
    	        li_selalbum.add(map);
    	        
    	        SpecialAdapter lia = (SpecialAdapter)list.getAdapter();
    			lia.notifyDataSetChanged();
    	    }
    	}
	}

    /**
     * Same for the comment list, recognising the placeholder by its content.
     */
    public void AddGettingNote_Comment(){
    	if (d != null && d.isShowing()){
    		Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();

    		boolean already = false;
    	    ListView list = (ListView) d.findViewById(R.id.list);
    	    int notepos = list.getCount() - 1;
    	    if (notepos >= 0){
    	    	String comment = (String) li_comment.get(notepos).get("content");;
    	    	if (comment == null)
            		comment = "";
    	    	if (comment.equals("小V正在为你下载中。。。")){
    	    		already = true;
    	    	}

    	    }

    	    if (!already){
    	    	HashMap<String, Object> map = new HashMap<String, Object>();
    	    	map.put("type", "28");
    	        map.put("content", "小V正在为你下载中。。。");
    	        li_comment.add(map);
    	        
    	        SpecialAdapter lia = (SpecialAdapter)list.getAdapter();
    			lia.notifyDataSetChanged();
    	    }
    	}
	}


    /**
     * Same for the recipient list, with type "4" and the loading text in userid.
     */
    public void AddGettingNote_To(){
	    Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();

	    boolean already = false;
	    ListView list_to = list_to_bak;
	    int notepos = list_to.getCount() - 1;
	    if (notepos >= 0){
	    	String msg = (String) li_to.get(notepos).get("userid");;
	    	if (msg == null)
        		msg = "";
	    	if (msg.equals("小V正在为你下载中。。。")){
	    		already = true;
	    	}

	    }

	    if (!already){
	    	HashMap<String, Object> map = new HashMap<String, Object>();
	    	map.put("type", "4");
	        map.put("userid", "小V正在为你下载中。。。");
	        li_to.add(map);
	        
	        SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to.getAdapter();
			listItemAdapter_to.notifyDataSetChanged();
	    }
	}


    /**
     * Removes the trailing placeholder if there is one and returns whether it did; halbum reads
     * true as "a scroll page was pending".
     */
    public boolean RemoveGettingNote_Album(){
    	boolean removed = false;
    	int notepos = li_album.size() - 1;
	    if (notepos >= 0){
	    	String title = (String) li_album.get(notepos).get("title");;
	    	if (title == null)
        		title = "";
	    	if (title.equals("小V正在为你下载中。。。")){
	    		li_album.remove(notepos);
	    		removed = true;
	    	}
	    	
	    	
	    	ListView list_album = (ListView) findViewById(R.id.albumlist);
	        Ex_ImageAdapter lia_album = (Ex_ImageAdapter)list_album.getAdapter();
            lia_album.notifyDataSetChanged();

        }
		return removed;
	}

    /**
     * Same for the album-selection dialog; false whenever the dialog is not showing.
     */
    public boolean RemoveGettingNote_MyAlbumBrief(){
    	boolean removed = false;
    	if (d != null && d.isShowing()){
    		int notepos = li_selalbum.size() - 1;
    	    if (notepos >= 0){
    	    	String title = (String) li_selalbum.get(notepos).get("title");;
    	    	if (title == null)
            		title = "";
    	    	if (title.equals("小V正在为你下载中。。。")){
    	    		li_selalbum.remove(notepos);
    	    		removed = true;
    	    	}
    	    	
    	    	ListView list = (ListView) d.findViewById(R.id.list);
    			SpecialAdapter lia = (SpecialAdapter)list.getAdapter();
    			lia.notifyDataSetChanged();
            }
    	}
		return removed;
	}

    /**
     * Same for the comment list; its handler adds rows only when this returns true.
     */
    public boolean RemoveGettingNote_Comment(){
    	boolean removed = false;
    	if (d != null && d.isShowing()){
    		int notepos = li_comment.size() - 1;
    	    if (notepos >= 0){
    	    	String comment = (String) li_comment.get(notepos).get("content");;
    	    	if (comment == null)
            		comment = "";
    	    	if (comment.equals("小V正在为你下载中。。。")){
    	    		li_comment.remove(notepos);
    	    		removed = true;
    	    	}
    	    	
    	    	ListView list = (ListView) d.findViewById(R.id.list);
    			SpecialAdapter lia = (SpecialAdapter)list.getAdapter();
    			lia.notifyDataSetChanged();
            }
    	}
		return removed;
	}
    

    /**
     * Same for the recipient list.
     */
    public boolean RemoveGettingNote_To(){
    	boolean removed = false;
    	ListView list_to = list_to_bak;
    	int notepos = list_to.getCount() - 1;
	    if (notepos >= 0){
	    	String msg = (String) li_to.get(notepos).get("userid");;
	    	if (msg == null)
        		msg = "";
	    	if (msg.equals("小V正在为你下载中。。。")){
	    		li_to.remove(notepos);
	    		removed = true;
	    	}

	    	SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to.getAdapter();
            listItemAdapter_to.notifyDataSetChanged();
        }
		return removed;
	}
	
	/**
	 * Adds change to the count shown in every row of li_album and li_selalbum with this album id.
	 * The number follows the "照片数：" prefix: "照片数：7" with change -2 becomes "照片数：5".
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
	 * Goes back one page. At level 0 it sends the broadcast and closes the activity; otherwise it
	 * rebuilds the page recorded one level down with update=true, and that Show* method resets
	 * level. From list 0 to preview at 1 to gallery at 2, Back finds 5 and calls ShowPreview(1,
	 * true); Back again finds 0 and calls ShowAlbum(true, 0).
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
			// Leaving the editor frees its bitmap.
			if(viewhis[level]==4 && phototmp != null)	phototmp.recycle();
			
			// Delete mode returns to the normal preview at the same level rather than going down.
			if(viewhis[level]==7){
				HashMap<String, Object> map=SelAlbumList().get(selalbumlistpos);
				String photolist = (String) map.get("photolist");
				String albumurl  = (String) map.get("albumurl");
				ShowPreview(level, false);
				AddPreviewGrid(photolist,albumurl,false);
				
				return;
			}		
			// Codes not listed (4, 6, 14) trigger no rebuild.
			if(viewhis[level-1]==0 || viewhis[level-1]==8 || viewhis[level-1]==9 ||
				viewhis[level-1]==1 || viewhis[level-1]==18 || viewhis[level-1]==19 ||
				viewhis[level-1]==2 || viewhis[level-1]==20 || viewhis[level-1]==21 ||
				viewhis[level-1]==3 || viewhis[level-1]==22 || viewhis[level-1]==23 ){

				ShowAlbum(true, viewhis[level-1]);

			}else if(viewhis[level-1]==5 || viewhis[level-1]==7){
				ShowPreview(level-1, true);
			}else if(viewhis[level-1]==10 || viewhis[level-1]==11 || viewhis[level-1]==12 ||	viewhis[level-1]==13){
				ShowSuperStar(true,viewhis[level-1]);
			}else if(viewhis[level-1]==15 || viewhis[level-1]==16 || viewhis[level-1]==17){
				ShowSearchAlbum(true, viewhis[level-1], searchkeyword, searchtypenow);
			}

		}

	}
	
	/**
	 * Moves the cursor to the next slot, 9 wrapping to 0, and returns it if free, else -1 without
	 * trying other slots. With the cursor at 9 it tries 0; if slot 0 is still uploading the caller
	 * gets -1.
	 */
	public int Generatenid()	{
		npointer++;
		if(npointer>9)	npointer = 0;
		if(mNotification[npointer] == null)	return npointer;
		else			return -1;
	}
	
	/**
	 * Shows the image named srcname, fetched as a ".png" under a fixed base URL, in view srcid of
	 * dialog d, or of the activity when d is null.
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
			
			// A drawable returned at once is set now; otherwise the view shows blank, optionally
			// with a toast, until the callback passed to loadDrawable sets the image.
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
	 * Wires the smiley panel for edit, in the activity when d is null or in dialog d: 90 smiley
	 * buttons, four delete buttons and page flipping. The soft keyboard is hidden first so the
	 * panel is not covered.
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
						// Each smiley inserts "[sNNN]" with a three-digit index at the cursor, so
						// 7 gives "[s007]" and 42 "[s042]".
						String str=Integer.toString(fi);
						if(str.length()==1) {
							str="00"+str;
						}else if(str.length()==2){
							str="0"+str;
						}

						int index = edit.getSelectionStart();

						Editable editable = edit.getText();
						editable.insert(index, "[s"+str+"]");
						// The insert fires the editor's TextWatcher, which updates curtext, so
						// re-rendering from curtext includes the new token; the cursor then moves
						// past its six characters.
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
						String str=String.valueOf(edit.getText());
						int index = edit.getSelectionStart();
						Editable editable = edit.getText();	

						// If the six characters before the cursor start with "[" and end with "]",
						// the whole token goes, otherwise one character: "ab[s012]" with the
						// cursor at 8 loses "[s012]".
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
					// Both flippers move together so the page indicator matches the page of
					// smileys shown.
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
			
			// Same wiring, with views looked up in the dialog.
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
						String str=String.valueOf(edit.getText());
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
	 * Warns once at start when external storage isn't mounted; nothing else depends on the check.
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
	
	/**
	 * One item makes the menu key usable; onMenuOpened then shows the search dialog instead.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");

		super.onCreateOptionsMenu(menu);
		return true;
	}	
	
	/**
	 * Returning false keeps the options menu itself closed.
	 */
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		showDialog(11);
		return false;
	}

	/**
	 * Back from the editor deletes the working file for camera photos, and for gallery photos once
	 * this code owns the saved copy. From a preview with needstars set it shows the rating dialog
	 * instead of going back.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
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
	
	/**
	 * Request 1 (camera) and 2 (gallery) open the editor after a successful result; photofrom
	 * records which one it was.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
    	if(resultCode == RESULT_OK) {
    		photofrom = requestCode;
    		
    		switch (requestCode) {
    		case 1:
    			ShowEditPhoto(1);
    			break;
    		case 2:
    			// The content Uri is resolved to a file path through the MediaStore DATA column.
    			Uri uri = data.getData();  
    			Cursor cursor = getContentResolver().query(uri, null, null, null, null);   
    			cursor.moveToFirst();   
    			int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);  
    			photopath = cursor.getString(idx);
    			ShowEditPhoto(2);
    			break;    			
    		}
    	}
    	
    	// Request 0 comes from the pills activity and is checked with resultCode 0, the value of
    	// RESULT_CANCELED. "blessmchanged" adds blessmget to the balance; "charmingchanged"
    	// reloads the stats page if it is on screen.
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


	/**
	 * Creates an empty untitled dialog; 12 and 13 use the default theme and the rest NobgDialog.
	 * All content is built in onPrepareDialog, which runs before every display, so each show gets
	 * a fresh layout and listeners.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		
		final Dialog dialog = (id==12 || id==13)?(new Dialog(this)):(new Dialog(this, R.style.NobgDialog));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	

		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}
	
	/**
	 * Builds each managed dialog before it appears: 0 create album, 1 photo source, 2 upload
	 * target, 3 comment, 4 comment list, 5 photo description, 6 buy or exchange, 7 album
	 * description, 8 exchange choice, 9 rating, 10 contributions, 11 search, 12 profile, 13 note,
	 * 36 recipients.
	 */
	@Override
	protected void onPrepareDialog(int dialogid, final Dialog dialog){
		switch (dialogid){
		case 0:{
			dialog.setContentView(R.layout.exchange_dialog_newalbum);
			SetResourcefromUrl("ex_bg_newalbum",R.id.bg,dialog,true);

			final EditText edes=(EditText) dialog.findViewById(R.id.des);
			Button bcreate=(Button) dialog.findViewById(R.id.submit);
			bcreate.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					EditText ttitle=(EditText) dialog.findViewById(R.id.title);
					final String title=String.valueOf(ttitle.getText());
					final String des=String.valueOf(edes.getText());
					// A title is required; the description may be empty.
					if(title.equals("")){
						Toast.makeText(instance, "请输入相册标题", Toast.LENGTH_SHORT).show();				
					}
					else{
						AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage("确定要创建新相册吗？")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog, int id) {
									alertdialog.dismiss();
									final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在创建...", true);
									pdialog.setCancelable(true);
									pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if(keyCode==KeyEvent.KEYCODE_BACK){
												pdialog.dismiss();
											}
											return false;
										}
									});
									// Success is arg1 > 0, the new album id, and it is applied
									// even if Back dismissed the progress dialog.
									hcreate=new Handler(Looper.getMainLooper()){
										@Override
										public void handleMessage(Message msg) {
											if(pdialog.isShowing()){
												pdialog.dismiss();
											}
											
											if(msg.arg1>0){
												dialog.dismiss();
												
												SmileyParser.init(instance);
												SmileyParser sp=SmileyParser.getInstance();
												
												Bundle b=msg.getData();
												String title=b.getString("title");
												if(title==null){
													title="";
												}
												String des=b.getString("des");
												if(des==null){
													des="";
												}
												String createtime=b.getString("createtime");
												if(createtime==null){
													createtime="";
												}
												String albumurl=b.getString("albumurl");
												if(albumurl==null){
													albumurl="";
												}
												
												// The new row goes to the top of li_album only while
												// one of the user's own album lists is on screen.
												if(li_album!=null&&(viewhis[level]==3||viewhis[level]==22||viewhis[level]==23)){
													HashMap<String, Object> map = new HashMap<String, Object>();
													map.put("albumid", Integer.toString(msg.arg1));
													map.put("title",title);
													
													map.put("smileyid",R.id.des);
													map.put("smileystr", "desc");
													map.put("desc",sp.strToSmiley("相册描述："+des));
													map.put("des", "相册描述："+des);
													
													map.put("owner", "相册主人："+userid);
													map.put("imgurl", "");
													map.put("hot", "人气：0");
													map.put("photonbr", "照片数：0");
													map.put("score", "相册价值：0");
													map.put("photolist", "");
													map.put("albumurl", albumurl);
													map.put("albumuserid", userid);
													
													map.put("createtime", "更新时间："+createtime);
													map.put("payed", 1);
													map.put("payedimg", R.drawable.blank);
													map.put("newcomment", R.drawable.blank);
													map.put("published", 0);
													map.put("publishedimg", R.drawable.ex_unpublished);
													li_album.add(0,map);
													
													ListView list=(ListView) Exchange.this.findViewById(R.id.albumlist);
													Ex_ImageAdapter lia=(Ex_ImageAdapter) list.getAdapter();
													lia.notifyDataSetChanged();
												}
												
												// The upload-target list gets the album too once it
												// has been loaded.
												if(li_selalbum!=null){
													HashMap<String, Object> map = new HashMap<String, Object>();
													map.put("albumid", Integer.toString(msg.arg1));
													map.put("title",title);
													map.put("photonbr", "照片数：0");
													map.put("score", "相册价值：0");
													map.put("createtime", "更新时间："+createtime);
													map.put("type", "29");
													li_selalbum.add(0,map);
												}
												
											}
										}
									};
									
									CreateAlbum(title, des);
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
				}
			});
			Button bcancel=(Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
			    	dialog.dismiss();					
				}
			});
    	
			edes.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(edes.getText());
				}
			});
			
			final Button showsmileynew=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileynew.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Toggles the panel by resizing the container against reference sizes: hiding
					// from 460×320 gives h = w = 1, height 460 - 145 = 315 and width 260; showing
					// from 315×260 gives back 460×320.
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						float h=p.height/460.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (260*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileynew.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						float h=p.height/315.0f;
						float w=p.width/260.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(edes, dialog);
						smileyshowing=true;
						showsmileynew.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			// Losing focus collapses an open panel and hides its button, so the panel is offered
			// only while the description has focus.
			edes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View arg0, boolean hasFocus) {
					if(hasFocus){
						showsmileynew.setVisibility(Button.VISIBLE);
					}
					else{
						if(smileyshowing){
							RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
							ViewGroup.LayoutParams p=r.getLayoutParams();
							float h=p.height/460.0f;
							float w=p.width/320.0f;
							p.height=(int) (p.height-145*h);
							p.width=(int) (260*w);
							r.setLayoutParams(p);
							RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
							rsmiley.setVisibility(RelativeLayout.INVISIBLE);
							smileyshowing=false;
							showsmileynew.setBackgroundResource(R.drawable.btnbg_smiley_show);
						}
						showsmileynew.setVisibility(Button.INVISIBLE);
					}
				}
			});
			
			break;
		}
		case 1:
			dialog.setContentView(R.layout.exchange_dialog_noro);
			SetResourcefromUrl("ex_bg_newphoto",R.id.bg,dialog,true);

			Button bfromcamera=(Button) dialog.findViewById(R.id.fromcamera);
			bfromcamera.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes into a time-named file in the cache path, which becomes
					// photopath for the editor.
					photopath=Constant.CACHEPATH+Long.toString(System.currentTimeMillis())+".jpg";
					File tmpFile = new File(photopath);
					Uri outputuri = Uri.fromFile(tmpFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputuri);
					startActivityForResult(intent,1);
				}
			});
			
			// The gallery result carries a content Uri, resolved in onActivityResult.
			Button bfromsdcard=(Button) dialog.findViewById(R.id.fromsdcard);
			bfromsdcard.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
				}
			});
			
			break;
		case 2:
			dialog.setContentView(R.layout.exchange_dialog_selalbum);
			SetResourcefromUrl("ex_bg_selalbum",R.id.bg,dialog,true);

			// Created on first use so the paging and upload code below can append to it.
			if(li_selalbum==null){
				li_selalbum = new ArrayList<HashMap<String, Object>>();
			}
			
			final ListView list=(ListView) dialog.findViewById(R.id.list);
			final SpecialAdapter lia_selalbum = new SpecialAdapter(instance, li_selalbum,
					R.layout.exchange_listitem_selalbum, 
		            new String[] {"title","photonbr","score","createtime"}, 
		            new int[] {R.id.title,R.id.photonbr,R.id.score,R.id.createtime});
			list.setAdapter(lia_selalbum);
			
			list.setOnScrollListener(new OnScrollListener() {
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {}
				
				public void onScrollStateChanged(AbsListView v, int state) {
					int n=list.getCount();
					// Pages only when the first load filled at least 20 rows.
					if ((list.getLastVisiblePosition()+1)==n&&state==OnScrollListener.SCROLL_STATE_IDLE&&n>=20) {
						AddGettingNote_MYAlbumBrief();
						
						// Replaces hmyalbumbrief, so a later page is added only while this dialog
						// shows and its placeholder was removed.
						hmyalbumbrief=new Handler(Looper.getMainLooper()){
							@Override
							public void handleMessage(Message msg) {
								if(dialog.isShowing()){
									if(RemoveGettingNote_MyAlbumBrief()){
										AddMyAlbumListBrief();
									}
								}
							}
						};
						
						GetMyAlbumListBrief(20, lastselalbumid);
					}
				}
			});
			
			list.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					HashMap<String, Object> map=li_selalbum.get(position);
					selalbum=(String) map.get("albumid");
					if(selalbum==null){
						selalbum="";
					}
					else{
						selalbumtitle=(String) map.get("title");
						if(selalbumtitle==null){
							selalbumtitle="";
						}
						else{
							AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder.setMessage("确定要将照片加入相册“"+selalbumtitle+"”吗？")
								.setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface alertdialog, int id) {
										dialog.dismiss();
										// -1 means the next slot is still busy, and the upload is
										// refused.
										int nid=Generatenid();
										if(nid==-1){
											Toast.makeText(instance, "当前已有太多上传任务执行中，请稍候再试", Toast.LENGTH_SHORT).show();
										}
										else{
											String des="";
											try{
												// The description is read from the editor's field in
												// the activity layout, still behind the dialog.
												EditText edes=(EditText) Exchange.this.findViewById(R.id.des);
												des=String.valueOf(edes.getText());
											}
											catch(Exception e){
												e.printStackTrace();
											}
											
											// Runs when an upload ends: appends the image to the
											// album's photolist, adds one to its count, takes the
											// new cover, adds a preview row when a preview list
											// exists, and refreshes whichever adapter is on
											// screen.
											huploadphoto1=new Handler(Looper.getMainLooper()){
												@Override
												public void handleMessage(Message msg) {
													Bundle b=msg.getData();
													if(b!=null){
														String albumid=b.getString("albumid");
														if(albumid==null){
															albumid="";
														}
														
														String imgname=b.getString("imgname");
														if(imgname==null){
															imgname="";
														}
														
														String coverurl=b.getString("coverurl");
														if(coverurl==null){
															coverurl="";
														}
														
														String des=b.getString("des");
														if(des==null){
															des="";
														}
														
														int photonbr=0;
														if(li_album!=null){
															int l=li_album.size();
															for(int i=0;i<l;i++){
																HashMap<String, Object> map=li_album.get(i);
																String aid = (String) map.get("albumid");
																if(aid==null){
																	aid="";
																}
																if(aid.equals(albumid)){
																	String photolist=(String) map.get("photolist");
																	if(photolist==null){
																		photolist="";
																	}
																	// Photolists use "|name" entries, the format
																	// AddPreviewGrid parses.
																	photolist+="|"+imgname;
																	map.put("photolist", photolist);
																	
																	String str=(String) map.get("photonbr");
																	if(str==null){
																		str="";
																	}
																	str=str.replace("照片数：", "");
																	photonbr=0;
																	try{
																		photonbr=Integer.parseInt(str)+1;
																	}
																	catch(Exception e){
																		e.printStackTrace();
																	}
																	map.put("photonbr","照片数："+Integer.toString(photonbr));
																	// The server may send an empty cover URL, which
																	// keeps the current cover.
																	if(!coverurl.equals("")){
																		map.put("imgurl", coverurl);
																	}
																	li_album.remove(i);
																	li_album.add(i, map);
																	break;
																}
															}
														}
														if(li_selalbum!=null){
															int l=li_selalbum.size();
															for(int i=0;i<l;i++){
																HashMap<String, Object> map=li_selalbum.get(i);
																String aid=(String) map.get("albumid");
																if(aid==null){
																	aid="";
																}
																if(aid.equals(albumid)){
																	String str=(String) map.get("photonbr");
																	if(str==null){
																		str="";
																	}
																	String s=str.replace("照片数：", "");
																	try{
																		photonbr=Integer.parseInt(s)+1;
																	}
																	catch(Exception e){
																		e.printStackTrace();
																	}
																	map.put("photonbr","照片数："+Integer.toString(photonbr));
																	li_selalbum.remove(i);
																	li_selalbum.add(i, map);
																	break;
																}
															}
														}
														if(li_preview!=null){
															try{
																// The preview is assumed to belong to the album at
																// selalbumlistpos. For albumurl "a" and
																// imgname "x.jpg", the preview row gets
																// "a/preview/px.jpg" and photourls gets "a/x.jpg".
																// Errors here are caught so the refresh below still
																// runs.
																HashMap<String, Object> map=SelAlbumList().get(selalbumlistpos);
																String albumurl=(String) map.get("albumurl");
																HashMap<String, Object> map1=new HashMap<String, Object>();
																map1.put("newcomment", R.drawable.blank);
																map1.put("imgname", imgname);
																map1.put("imgurl", albumurl+"/preview/p"+imgname);
																map1.put("showdel", "0");
																li_preview.add(map1);
																photourls.add(albumurl+"/"+imgname);
																
																if(imgdes==null){
																	imgdes=new HashMap<String, String>();
																}
																imgdes.put(Integer.toString(li_preview.size()-1), des);
															}
															catch(Exception e){
																e.printStackTrace();
															}
														}
														// Refreshes the preview grid when view 5 is up, or
														// the album list for codes 0-3, 8 and 9.
														if(viewhis[level]!=0&&viewhis[level]!=8&&viewhis[level]!=9&&viewhis[level]!=1&&viewhis[level]!=2&&viewhis[level]!=3){
															if(viewhis[level]==5){
																GridView grid=(GridView) findViewById(R.id.gridview);
																Ex_ImageAdapter lia=(Ex_ImageAdapter) grid.getAdapter();
																lia.notifyDataSetChanged();
															}
														}
														else{
															ListView list=(ListView) findViewById(R.id.albumlist);
															Ex_ImageAdapter a=(Ex_ImageAdapter) list.getAdapter();
															a.notifyDataSetChanged();
														}
														
													}
												}
											};
											
											// The upload thread starts before the notification
											// slot is filled, but its messages are handled on this
											// main thread only after this click handler returns,
											// by which time the slot is set.
											UploadPhoto(photopath, selalbum,des,nid);
											
											// Leaves the editor at once; the upload goes on in the
											// background with its notification.
											BackToLastView();
											
											nmessage[nid]=selalbumtitle;
											mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
											// 定义Notification的各种属性
											int icon = R.drawable.ex_uploadnote;
											CharSequence tickerText = "开始上传照片";
											long when = System.currentTimeMillis();
											mNotification[nid] = new Notification(icon, tickerText, when);
											// Ongoing until huploadphoto replaces it with a
											// completion or failure notice.
											mNotification[nid].flags = Notification.FLAG_ONGOING_EVENT;
											//指定个性化视图
											RemoteViews contentView = new RemoteViews(instance.getPackageName(), R.layout.exchange_notification);
											contentView.setTextViewText(R.id.fileName, "上传照片至相册“"+nmessage[nid]+"”");
											mNotification[nid].contentView = contentView;
											
											//指定内容意图
											Intent intent = new Intent(instance, Exchange.class);
											PendingIntent contentIntent = PendingIntent.getActivity(instance, 0, intent, 0);
											mNotification[nid].contentIntent = contentIntent;
											
											mNotificationManager.notify(nid, mNotification[nid]);		
										}
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface alertdialog, int id) {
									}
								});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			});
			
			// AddMyAlbumListBrief and the placeholder helpers reach this dialog through d.
			d=dialog;
			break;
		case 3:
			dialog.setContentView(R.layout.exchange_dialog_comment);
			SetResourcefromUrl("ex_bg_editdes",R.id.bg,dialog,true);

			final EditText ecomment=(EditText) dialog.findViewById(R.id.edit);
			final Button bsend=(Button) dialog.findViewById(R.id.ok);
			bsend.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					final String comment=String.valueOf(ecomment.getText());
					if(!comment.equals("")){
						AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage("确定发表评论吗？")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog, int id) {
									alertdialog.dismiss();
									final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在发表...", true);
									pdialog.setCancelable(true);
									pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if(keyCode==KeyEvent.KEYCODE_BACK){
												pdialog.dismiss();
											}
											return false;
										}
									});
									hsendcomment=new Handler(Looper.getMainLooper()){
										@Override
										public void handleMessage(Message msg) {
											// Results are applied only if the progress dialog is
											// still up; Back during sending drops them.
											if(pdialog.isShowing()){
												pdialog.dismiss();
												dialog.dismiss();
												if(msg.arg1>0){									
													String photoname=msg.getData().getString("imgname");
													if(photoname==null){
														photoname="";
													}
													// Only a gallery still showing the commented photo
													// gets its badge redrawn, with the floor number as
													// the count.
													if(viewhis[level]==6&&selimgname.equals(photoname)){
														switch(msg.arg1){
														case 0:
															SetResourcefromUrl("blank",R.id.commentnbr,null,true);
															break;
														case 1:
															SetResourcefromUrl("ex_commentnbr_1",R.id.commentnbr,null,true);
															break;
														case 2:
															SetResourcefromUrl("ex_commentnbr_2",R.id.commentnbr,null,true);
															break;
														case 3:
															SetResourcefromUrl("ex_commentnbr_3",R.id.commentnbr,null,true);
															break;
														case 4:
															SetResourcefromUrl("ex_commentnbr_4",R.id.commentnbr,null,true);
															break;
														case 5:
															SetResourcefromUrl("ex_commentnbr_5",R.id.commentnbr,null,true);
															break;
														case 6:
															SetResourcefromUrl("ex_commentnbr_6",R.id.commentnbr,null,true);
															break;
														case 7:
															SetResourcefromUrl("ex_commentnbr_7",R.id.commentnbr,null,true);
															break;
														case 8:
															SetResourcefromUrl("ex_commentnbr_8",R.id.commentnbr,null,true);
															break;
														case 9:
															SetResourcefromUrl("ex_commentnbr_9",R.id.commentnbr,null,true);
															break;
														default:
															SetResourcefromUrl("ex_commentnbr_10",R.id.commentnbr,null,true);
															break;
														}
													}
													Toast.makeText(instance, "评论成功", Toast.LENGTH_SHORT).show();
												}
												else if(msg.arg1==-2){
													Toast.makeText(instance, "潜水时无法发表评论！", Toast.LENGTH_SHORT).show();
												}
												else{
													Toast.makeText(instance, "发表评论失败！", Toast.LENGTH_SHORT).show();
												}
											}
										}
									};
									// A plain comment, type "0"; the gallery position goes along
									// as the key for the stored count.
									SendPhotoComment(selimgname, selalbumid, selalbumuserid, "0", comment, Integer.toString(selgallerypos));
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
				}
			});
			
			ecomment.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(ecomment.getText());
				}
			});
			
			final Button showsmileyc=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileyc.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						float h=p.height/430.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (230*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileyc.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						float h=p.height/285.0f;
						float w=p.width/230.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(ecomment, dialog);
						smileyshowing=true;
						showsmileyc.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			break;
		case 4:{
			dialog.setContentView(R.layout.exchange_dialog_commentlist);
			SetResourcefromUrl("ex_bg_comment",R.id.bg,dialog,true);

			if(li_comment==null){
				li_comment=new ArrayList<HashMap<String, Object>>();
			}
			else{
				// Each show starts from an empty list that AddCommentList fills.
				li_comment.clear();
			}
			final EditText ecommentlist=(EditText) dialog.findViewById(R.id.edit);
			final ListView list_comment=(ListView) dialog.findViewById(R.id.list);
			final ImageView ihint=(ImageView) dialog.findViewById(R.id.hint);
			
			final SpecialAdapter lia_comment = new SpecialAdapter(instance, li_comment,
					R.layout.exchange_listitem_comment, 
		            new String[] {"type","floor","isnew","content","replyuserid","replytime"}, 
		            new int[] {R.id.type,R.id.floor,R.id.isnew,R.id.comment,R.id.userid,R.id.replytime});
			list_comment.setAdapter(lia_comment);
			
			list_comment.setOnScrollListener(new OnScrollListener() {
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {}
				
				public void onScrollStateChanged(AbsListView v, int state) {
					int n=list_comment.getCount();
					// Pages only when at least 20 comments are listed, using lastcommentfloor as
					// the cursor.
					if ((list_comment.getLastVisiblePosition()+1)==n&&state==OnScrollListener.SCROLL_STATE_IDLE&&n>=20) {
						AddGettingNote_Comment();
						
						hgetcomment=new Handler(Looper.getMainLooper()){
							@Override
							public void handleMessage(Message msg) {
								if (RemoveGettingNote_Comment()) {
									AddCommentList();
								}
							}
						};
						
						GetPhotoComment(selalbumid, selalbumuserid, selimgname, lastcommentfloor, 20);
					}
					
					// Scrolling with an empty box drops any reply target and goes back to a plain
					// comment.
					String s=String.valueOf(ecommentlist.getText());
					if(s.equals("")){
						ecommentlist.setHint("发表评论");
						ihint.setVisibility(ImageView.INVISIBLE);
						commenttype="0";
					}
				}
			});
			
			list_comment.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					HashMap<String, Object> map=li_comment.get(position);
					selcommentfloor=(String) map.get("floor");
					if(selcommentfloor==null){
						selcommentfloor="";
					}
					else{
						// The album owner replies to a floor (type "1"); others remark on it (type
						// "2").
						if(selalbumuserid.toUpperCase().equals(userid.toUpperCase())){
							ecommentlist.setHint("回复"+selcommentfloor+"：");
							ihint.setVisibility(ImageView.VISIBLE);
							commenttype="1";
						}
						else{
							ecommentlist.setHint("对"+selcommentfloor+"的看法：");
							ihint.setVisibility(ImageView.VISIBLE);
							commenttype="2";
						}
					}
				}
			});

			ecommentlist.setHint("发表评论");
			ihint.setVisibility(ImageView.INVISIBLE);
			commenttype="0";
			Button bok=(Button) dialog.findViewById(R.id.ok);
			bok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EditText e=(EditText) dialog.findViewById(R.id.edit);
					final String comment=String.valueOf(e.getText());
					if(!comment.equals("")){
						String note=null;
						if(commenttype.equals("1")){
							note="确定要回复"+selcommentfloor+"吗？";
						}
						else if(commenttype.equals("2")){
							note="确定要对"+selcommentfloor+"发表看法吗？";
						}
						else{
							note="确定要发表评论吗？";
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage(note)
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog, int id) {
									alertdialog.dismiss();
									final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在发表...", true);
									pdialog.setCancelable(true);
									pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if(keyCode==KeyEvent.KEYCODE_BACK){
												pdialog.dismiss();
											}
											return false;
										}
									});
									hsendcomment=new Handler(Looper.getMainLooper()){
										@Override
										public void handleMessage(Message msg) {
											// Unlike dialog 3, the new comment is appended even if
											// Back dismissed the progress dialog.
											if(pdialog.isShowing()){
												pdialog.dismiss();
											}
											int floor=msg.arg1;
											if(floor>0){
												SmileyParser.init(instance);
												SmileyParser sp=SmileyParser.getInstance();
												
												Bundle b=msg.getData();
												
												String content=b.getString("content");
												if(content==null){
													content="";
												}
												
												String replytime=b.getString("replytime");
												if(replytime==null){
													replytime="";
												}
												
												HashMap<String, Object> map=new HashMap<String, Object>();
												map.put("type", "28");
												map.put("albumid",selalbumid);
												map.put("imgname",selimgname);
												map.put("smileyid",R.id.comment);
												map.put("smileystr", "contentc");
												map.put("contentc",sp.strToSmiley(content));
												map.put("content",content);
												map.put("replyuserid",userid);
												map.put("replytime",replytime);
												map.put("isnew",R.drawable.blank);
												map.put("floor", Integer.toString(floor)+"楼");
												li_comment.add(map);
												try{
													ListView list=(ListView) d.findViewById(R.id.list);
													SpecialAdapter lia=(SpecialAdapter) list.getAdapter();
													lia.notifyDataSetChanged();
													// Scrolls to the end, where the new comment was
													// appended.
													list.setSelection(li_comment.size());
													EditText ecomment=(EditText) dialog.findViewById(R.id.edit);
													ecomment.setText("");
												}
												catch(Exception e){
													e.printStackTrace();
												}
												
												// The new floor becomes the cursor so the next page
												// starts after it.
												lastcommentfloor=Integer.toString(floor);
												
												String photoname=b.getString("imgname");
												if(photoname==null){
													photoname="";
												}
												
												if(viewhis[level]==6&&selimgname.equals(photoname)){
													switch(msg.arg1){
													case 0:
														SetResourcefromUrl("blank",R.id.commentnbr,null,true);
														break;
													case 1:
														SetResourcefromUrl("ex_commentnbr_1",R.id.commentnbr,null,true);
														break;
													case 2:
														SetResourcefromUrl("ex_commentnbr_2",R.id.commentnbr,null,true);
														break;
													case 3:
														SetResourcefromUrl("ex_commentnbr_3",R.id.commentnbr,null,true);
														break;
													case 4:
														SetResourcefromUrl("ex_commentnbr_4",R.id.commentnbr,null,true);
														break;
													case 5:
														SetResourcefromUrl("ex_commentnbr_5",R.id.commentnbr,null,true);
														break;
													case 6:
														SetResourcefromUrl("ex_commentnbr_6",R.id.commentnbr,null,true);
														break;
													case 7:
														SetResourcefromUrl("ex_commentnbr_7",R.id.commentnbr,null,true);
														break;
													case 8:
														SetResourcefromUrl("ex_commentnbr_8",R.id.commentnbr,null,true);
														break;
													case 9:
														SetResourcefromUrl("ex_commentnbr_9",R.id.commentnbr,null,true);
														break;
													default:
														SetResourcefromUrl("ex_commentnbr_10",R.id.commentnbr,null,true);
														break;
													}
												}												
											}
											
										}
									};
									// Replies and remarks are sent with a label line naming the
									// floor, such as "回复12楼：", then a newline and the text.
									if(commenttype.equals("1")){
										SendPhotoComment(selimgname, selalbumid, selalbumuserid, commenttype, "回复"+selcommentfloor+"："+"\n"+comment,Integer.toString(selgallerypos));
									}
									else if(commenttype.equals("2")){
										SendPhotoComment(selimgname, selalbumid, selalbumuserid, commenttype, "对"+selcommentfloor+"的看法："+"\n"+comment,Integer.toString(selgallerypos));
									}
									else{
										SendPhotoComment(selimgname, selalbumid, selalbumuserid, commenttype, comment,Integer.toString(selgallerypos));
									}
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
				}
			});
			
			ecommentlist.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(ecommentlist.getText());
				}
			});
			
			final Button showsmileyclist=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileyclist.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						float h=p.height/445.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (235*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileyclist.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						float h=p.height/300.0f;
						float w=p.width/235.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(ecommentlist, dialog);
						smileyshowing=true;
						showsmileyclist.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			d=dialog;
			break;
		}
		case 5:{
			dialog.setContentView(R.layout.exchange_dialog_comment);
			SetResourcefromUrl("ex_bg_editdes",R.id.bg,dialog,true);

			SmileyParser.init(instance);
			SmileyParser sp=SmileyParser.getInstance();
			
			String des="";
			try{
				TextView tdes=(TextView) Exchange.this.findViewById(R.id.text);				
				des=String.valueOf(tdes.getText());
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			final EditText emoddes=(EditText) dialog.findViewById(R.id.edit);
			// Prefilled from the description shown in the gallery, rendered with smileys.
			emoddes.setText(sp.strToSmiley(des));
			Button bok=(Button) dialog.findViewById(R.id.ok);
			bok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要修改照片描述吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在修改...", true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								hmodphotodes=new Handler(Looper.getMainLooper()){
									@Override
									public void handleMessage(Message msg) {
										String des="";
										Bundle b=msg.getData();
										if(b!=null){
											des=b.getString("des");
										}
										if(des==null){
											des="";
										}
										
										// The text on screen changes only if the progress dialog
										// was still up.
										if(pdialog.isShowing()){
											pdialog.dismiss();
											if(msg.arg1==1){
												dialog.dismiss();
												try{
													SmileyParser.init(instance);
													SmileyParser sp=SmileyParser.getInstance();
													TextView tdes=(TextView) Exchange.this.findViewById(R.id.text);
													tdes.setText(sp.strToSmiley(des));
													if(des.equals("")){
														tdes.setVisibility(TextView.INVISIBLE);
													}
													else{
														tdes.setVisibility(TextView.VISIBLE);
													}
												}
												catch(Exception e){
													e.printStackTrace();
												}
											}
										}
		
										// imgdes is updated on success whether or not the progress
										// dialog was still up, so the gallery shows the new text
										// when the photo is selected again.
										if(msg.arg1==1){
											imgdes.put(Integer.toString(msg.arg2), des);
										}
									}
								};
								String des=String.valueOf(emoddes.getText());
								ModPhotoDes(selalbumid,selimgname,des,selgallerypos);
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
			});

			Button bcancel=(Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
			    	dialog.dismiss();					
				}
			});			

			emoddes.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(emoddes.getText());
				}
			});
			
			final Button showsmileymoddes=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileymoddes.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						float h=p.height/430.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (230*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileymoddes.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						float h=p.height/285.0f;
						float w=p.width/230.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(emoddes, dialog);
						smileyshowing=true;
						showsmileymoddes.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			break;
		}
		case 6:
			dialog.setContentView(R.layout.exchange_dialog_borc);
			SetResourcefromUrl("ex_bg_newphoto",R.id.bg,dialog,true);
			
			Button bpay=(Button) dialog.findViewById(R.id.buy);
			bpay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String str=null;
					// With discount 0.5 and price 120, pricen is 60 and the text names 60 saved.
					if(discount==1.0f){
						str="确定要支付"+selalbumprice+"个祝福币购买这个相册吗？你还剩余"+Integer.toString(curlove)+"祝福币";
					}
					else{
						int priceo=0;
						try{
							priceo=Integer.parseInt(selalbumprice);
						}
						catch(Exception e){
							e.printStackTrace();
						}
						int pricen= (int) (priceo*discount);
						str="确定要支付"+Integer.toString(pricen)+"个祝福币购买这个相册吗？（优惠了"+Integer.toString(priceo-pricen)+"个祝福币）你还剩余"+ Integer.toString(curlove)+"祝福币";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage(str)
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在支付...", true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								hpayforalbum=new Handler(Looper.getMainLooper()){
									@Override
									public void handleMessage(Message msg) {
										String albumid="";
										String photolist="";
										String albumurl="";
										String result="";
										Bundle b=msg.getData();
										if(b!=null){
											albumid=b.getString("albumid");
											result=b.getString("result");
										}
										if(albumid==null){
											albumid="";
										}
										if(result==null){
											result="";
										}
										
										// A balance above -1 means the purchase went through: the
										// album is marked paid in the list on screen at
										// selalbumlistpos when the ids match, and in the other
										// list wherever the id occurs.
										if(msg.arg1>-1){
											curlove=msg.arg1;
											
											if((viewhis[level]==15||viewhis[level]==16||viewhis[level]==17)){
												if(li_searchalbum!=null){
													HashMap<String, Object> map=li_searchalbum.get(selalbumlistpos);
													String aid=(String) map.get("albumid");
													if(aid==null){
														aid="";
													}
													if(aid.equals(albumid)){
														photolist=(String) map.get("photolist");
														if(photolist==null){
															photolist="";
														}
														albumurl=(String) map.get("albumurl");
														if(albumurl==null){
															albumurl="";
														}
														map.put("payed", 1);
														map.put("payedimg", R.drawable.ex_unlock);
														li_searchalbum.remove(selalbumlistpos);
														li_searchalbum.add(selalbumlistpos, map);
													}
												}
												if(li_album!=null){
													int l=li_album.size();
													for(int i=0;i<l;i++){
														HashMap<String, Object> map=li_album.get(i);
														String aid=(String) map.get("albumid");
														if(aid==null){
															aid="";
														}
														if(aid.equals(albumid)){
															map.put("payed", 1);
															map.put("payedimg", R.drawable.ex_unlock);
															li_album.remove(i);
															li_album.add(i, map);
														}
													}
												}
											}
											else{
												if(li_album!=null){
													HashMap<String, Object> map=li_album.get(selalbumlistpos);
													String aid=(String) map.get("albumid");
													if(aid==null){
														aid="";
													}
													if(aid.equals(albumid)){
														photolist=(String) map.get("photolist");
														if(photolist==null){
															photolist="";
														}
														albumurl=(String) map.get("albumurl");
														if(albumurl==null){
															albumurl="";
														}
														map.put("payed", 1);
														map.put("payedimg", R.drawable.ex_unlock);
														li_album.remove(selalbumlistpos);
														li_album.add(selalbumlistpos, map);
													}
												}
												if(li_searchalbum!=null){
													int l=li_searchalbum.size();
													for(int i=0;i<l;i++){
														HashMap<String, Object> map=li_searchalbum.get(i);
														String aid=(String) map.get("albumid");
														if(aid==null){
															aid="";
														}
														if(aid.equals(albumid)){
															map.put("payed", 1);
															map.put("payedimg", R.drawable.ex_unlock);
															li_searchalbum.remove(i);
															li_searchalbum.add(i, map);
														}
													}
												}
											}
										}
										
										// Opening the album and arming the rating prompt happen
										// only if the progress dialog is still up; otherwise only
										// the rows change.
										if(pdialog!=null&&pdialog.isShowing()){
											pdialog.dismiss();
											dialog.dismiss();
											if(msg.arg1>-1){
												needstars=true;
												
												ShowPreview(level+1,false);
												AddPreviewGrid(photolist, albumurl,false);
												GetPhotoDes(albumid);
											}
											else{
												Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
											}
										}
									}
								};
								PayforAlbum(selalbumid);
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
			});			
		
			Button bchange=(Button) dialog.findViewById(R.id.change);
			bchange.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取可交换的相册...", true);
					pdialog.setCancelable(true);
					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK){
								pdialog.dismiss();
							}
							return false;
						}
					});
					hgetalbumforc=new Handler(Looper.getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							if(pdialog!=null&&pdialog.isShowing()){
								pdialog.dismiss();
								Bundle b=msg.getData();
								String succ=b.getString("succ");
								if(succ==null){
									succ="0";
								}
								// succ "1" opens the choice dialog; the server's text is shown in
								// both cases.
								if(succ.equals("1")){
									dialog.dismiss();
									showDialog(8);
																		
									// An empty choice list replaces the dialog with an
									// explanation.
									if(li_albumforchange.size()==0){
										dismissDialog(8);
										
										AlertDialog.Builder builder = new AlertDialog.Builder(instance);
										builder.setMessage("        你没有相册可以和他交换！请确保：1、你自己已经创建了相册并且相册已成功发布；2、你发布的相册对方没有看过。\n\n        假如你不想创建相册，也可以选择支付祝福币的方式向他购买相册。")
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
								
								Toast.makeText(instance, b.getString("result"), Toast.LENGTH_SHORT).show();
							}
						}
					};
					
					GetAlbumListforChange(selalbumuserid);
				}
			});
			
			Button busepillsforb=(Button) dialog.findViewById(R.id.usepillsforb);
    		busepillsforb.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
		            intent.setClass(instance, MysteryPills.class);
		            // Both pills buttons use request code 0 with different func values, and
		            // onActivityResult handles the outcome.
		            intent.putExtra("func", "4");
		            intent.putExtra("from", "exchange");
		            startActivityForResult(intent,0);
				}
			});
    		
    		Button busepillsforc=(Button) dialog.findViewById(R.id.usepillsforc);
    		busepillsforc.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
		            intent.setClass(instance, MysteryPills.class);
		            intent.putExtra("func", "11");
		            intent.putExtra("from", "exchange");
		            startActivityForResult(intent,0);
				}
			});

			break;
		case 7:
			dialog.setContentView(R.layout.exchange_dialog_comment);
			SetResourcefromUrl("ex_bg_editdes",R.id.bg,dialog,true);

			SmileyParser.init(instance);
			SmileyParser sp1=SmileyParser.getInstance();
			
			String dese="";
			try{
				TextView tdese=(TextView) Exchange.this.findViewById(R.id.text);				
				dese=String.valueOf(tdese.getText());
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			final EditText emodades=(EditText) dialog.findViewById(R.id.edit);
			emodades.setText(sp1.strToSmiley(dese));
			Button bo=(Button) dialog.findViewById(R.id.ok);
			bo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要修改相册描述吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在修改...", true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								hmodalbumdes=new Handler(Looper.getMainLooper()){
									@Override
									public void handleMessage(Message msg) {
										Bundle b=msg.getData();
										String des="";
										String albumid="";
										if(b!=null){
											des=b.getString("des");
											albumid=b.getString("albumid");
										}
										if(des==null){
											des="";
										}
										if(albumid==null){
											albumid="";
										}
										
										if(pdialog.isShowing()){
											pdialog.dismiss();
											if(msg.arg1==1){
												dialog.dismiss();
												try{
													SmileyParser.init(instance);
													SmileyParser sp=SmileyParser.getInstance();
													TextView tdes=(TextView) Exchange.this.findViewById(R.id.text);
													tdes.setText(sp.strToSmiley(des));
													if(des.equals("")){
														tdes.setVisibility(TextView.INVISIBLE);
													}
													else{
														tdes.setVisibility(TextView.VISIBLE);
													}
												}
												catch(Exception e){
													e.printStackTrace();
												}
											}
										}
										
										// Rows change only after a confirmed change, whether or
										// not the progress dialog was still up.
										if(li_album==null||msg.arg1!=1){
											return;
										}
										// Keeps the selection's description in step for the next
										// dialog 7 or preview.
										selalbumdes=des;
										int l=li_album.size();
										for(int i=0;i<l;i++){
											HashMap<String, Object> map=li_album.get(i);
											String aid = (String) map.get("albumid");
											if(aid==null){
												aid="";
											}
											if(aid.equals(albumid)){
												map.put("des", des);
												map.put("desc", SmileyParser.getInstance().strToSmiley("相册描述："+des));
												li_album.remove(i);
												li_album.add(i, map);
											}
										}
									}
								};
								String des=String.valueOf(emodades.getText());
								ModAlbumDes(selalbumid, des);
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
			});
			Button bcancel=(Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
			    	dialog.dismiss();					
				}
			});			

			emodades.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(emodades.getText());
				}
			});
			
			final Button showsmileymodades=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileymodades.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						float h=p.height/430.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (230*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileymodades.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						float h=p.height/285.0f;
						float w=p.width/230.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(emodades, dialog);
						smileyshowing=true;
						showsmileymodades.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			break;
		case 8:
			dialog.setContentView(R.layout.exchange_dialog_selalbum);
			SetResourcefromUrl("ex_bg_selalbum",R.id.bg,dialog,true);

			ListView list_exalbum=(ListView) dialog.findViewById(R.id.list);
			final SpecialAdapter lia_exalbum = new SpecialAdapter(instance, li_albumforchange,
					R.layout.exchange_listitem_selalbum, 
		            new String[] {"title","photonbr","score","createtime"}, 
		            new int[] {R.id.title,R.id.photonbr,R.id.score,R.id.createtime});
			list_exalbum.setAdapter(lia_exalbum);
			
			list_exalbum.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					HashMap<String, Object> map=li_albumforchange.get(position);
					String title=(String) map.get("title");
					if(title==null){
						title="";
					}
					// The offered album's id; the wanted one is selalbumid.
					final String salbumid=(String) map.get("albumid");
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要用"+title+"和对方交换吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在交换...", true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								hchangealbum=new Handler(Looper.getMainLooper()){
									@Override
									public void handleMessage(Message msg) {
										String albumid="";
										String photolist="";
										String albumurl="";
										String result="";
										Bundle b=msg.getData();
										if(b!=null){
											albumid=b.getString("albumid");
											result=b.getString("result");
										}
										if(albumid==null){
											albumid="";
										}
										if(result==null){
											result="";
										}
																			
										if(msg.arg1==1){
											if((viewhis[level]==15||viewhis[level]==16||viewhis[level]==17)){
												if(li_searchalbum!=null){
													HashMap<String, Object> map=li_searchalbum.get(selalbumlistpos);
													String aid=(String) map.get("albumid");
													if(aid==null){
														aid="";
													}
													if(aid.equals(albumid)){
														photolist=(String) map.get("photolist");
														if(photolist==null){
															photolist="";
														}
														albumurl=(String) map.get("albumurl");
														if(albumurl==null){
															albumurl="";
														}
														map.put("payed", 1);
														map.put("payedimg", R.drawable.ex_unlock);
														li_searchalbum.remove(selalbumlistpos);
														li_searchalbum.add(selalbumlistpos, map);
													}
												}
												if(li_album!=null){
													int l=li_album.size();
													for(int i=0;i<l;i++){
														HashMap<String, Object> map=li_album.get(i);
														String aid=(String) map.get("albumid");
														if(aid==null){
															aid="";
														}
														if(aid.equals(albumid)){
															map.put("payed", 1);
															map.put("payedimg", R.drawable.ex_unlock);
															li_album.remove(i);
															li_album.add(i, map);
														}
													}
												}
											}
											else{
												if(li_album!=null){
													HashMap<String, Object> map=li_album.get(selalbumlistpos);
													String aid=(String) map.get("albumid");
													if(aid==null){
														aid="";
													}
													if(aid.equals(albumid)){
														photolist=(String) map.get("photolist");
														if(photolist==null){
															photolist="";
														}
														albumurl=(String) map.get("albumurl");
														if(albumurl==null){
															albumurl="";
														}
														map.put("payed", 1);
														map.put("payedimg", R.drawable.ex_unlock);
														li_album.remove(selalbumlistpos);
														li_album.add(selalbumlistpos, map);
													}
												}
												if(li_searchalbum!=null){
													int l=li_searchalbum.size();
													for(int i=0;i<l;i++){
														HashMap<String, Object> map=li_searchalbum.get(i);
														String aid=(String) map.get("albumid");
														if(aid==null){
															aid="";
														}
														if(aid.equals(albumid)){
															map.put("payed", 1);
															map.put("payedimg", R.drawable.ex_unlock);
															li_searchalbum.remove(i);
															li_searchalbum.add(i, map);
														}
													}
												}
											}
										}
										
										if(pdialog!=null&&pdialog.isShowing()){
											pdialog.dismiss();
											dialog.dismiss();
											if(msg.arg1==1){
												needstars=true;
												
												ShowPreview(level+1,false);
												AddPreviewGrid(photolist, albumurl,false);
												GetPhotoDes(albumid);
											}
											if(!result.equals("")){
												Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
											}
										}
									}
								};
								
								// Arguments: the offered album, then the wanted album and its
								// owner.
								ChangeAlbum(salbumid, selalbumid, selalbumuserid);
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
			});
			
			break;
		case 9:
			dialog.setContentView(R.layout.exchange_dialog_stars);
			SetResourcefromUrl("ex_bg_judge",R.id.bg,dialog,true);
	
			// Cleared on prepare so Back from a preview never reopens this dialog.
			needstars=false;
			
			selstar="";
			final Button bstar1=(Button) dialog.findViewById(R.id.one);
			final Button bstar2=(Button) dialog.findViewById(R.id.two);
			final Button bstar3=(Button) dialog.findViewById(R.id.three);
			final Button bstar4=(Button) dialog.findViewById(R.id.four);
			final Button bstar5=(Button) dialog.findViewById(R.id.five);
			final ImageView iwords=(ImageView) dialog.findViewById(R.id.words);
			// Each star button stores its rating and fills the stars up to it.
			bstar1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="1";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starempty);
					iwords.setBackgroundResource(R.drawable.btn_ex_star1);
				}
			});
			bstar2.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="2";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starempty);
					iwords.setBackgroundResource(R.drawable.btn_ex_star2);
				}
			});				
			bstar3.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="3";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starempty);
					iwords.setBackgroundResource(R.drawable.btn_ex_star3);
				}
			});
			bstar4.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="4";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starempty);
					iwords.setBackgroundResource(R.drawable.btn_ex_star4);
				}
			});
			bstar5.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="5";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starfill);
					iwords.setBackgroundResource(R.drawable.btn_ex_star5);
				}
			});
			
			Button bok=(Button) dialog.findViewById(R.id.ok);
			bok.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Nothing is sent until a rating is picked.
					if(selstar.equals("")){
						Toast.makeText(instance, "请选择星级", Toast.LENGTH_SHORT).show();
					}
					else{
						dialog.dismiss();
						// Sends the rating, then leaves the preview the prompt interrupted.
						SendAlbumStar(selalbumid, selalbumuserid, selstar);
						BackToLastView();
					}
				}
			});
			
			break;
		case 10:
			dialog.setContentView(R.layout.exchange_dialog_selalbum);
			SetResourcefromUrl("ex_bg_selalbum",R.id.bg,dialog,true);
	
			ListView list_contribute=(ListView) dialog.findViewById(R.id.list);
			final SpecialAdapter lia_contribute = new SpecialAdapter(instance, li_acontribute,
					R.layout.exchange_listitem_acontribute, 
		            new String[] {"title","photonbr","score","charming","hot","moneyget"}, 
		            new int[] {R.id.title,R.id.photonbrt,R.id.scoret,R.id.charmingt,R.id.hott,R.id.moneygett});
			list_contribute.setAdapter(lia_contribute);
			
			break;	
		case 11:
			dialog.setContentView(R.layout.exchange_dialog_search);
			SetResourcefromUrl("ex_bg_search",R.id.bg,dialog,true);

			// The menu key closes the search dialog, matching how onMenuOpened opened it.
			dialog.setOnKeyListener(new OnKeyListener(){
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_MENU){
						dialog.dismiss();
					}					
					return false;
				}
			});
			Button bbyuserid=(Button) dialog.findViewById(R.id.byuserid);
			bbyuserid.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					EditText e=(EditText) dialog.findViewById(R.id.keyword);
					String keyword=String.valueOf(e.getText());
					if(!keyword.equals("")){
						dialog.dismiss();
						// Search types: "2" by user id, "3" by album name, "4" comment history
						// with no keyword; "1", used by the owner menus, lists one user's albums.
						ShowSearchAlbum(false,15,keyword,"2");		
					}
				}
			});
			Button bbyalbumname=(Button) dialog.findViewById(R.id.byalbumname);
			bbyalbumname.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					EditText e=(EditText) dialog.findViewById(R.id.keyword);
					String keyword=String.valueOf(e.getText());
					if(!keyword.equals("")){
						dialog.dismiss();
						ShowSearchAlbum(false,15,keyword,"3");		
					}
				}
			});
			Button bcommenthis=(Button) dialog.findViewById(R.id.commenthis);
			bcommenthis.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					ShowSearchAlbum(false,15,"","4");
				}
			});

			break;
		case 12:
			dialog.setContentView(R.layout.vdiary_dialog_userinfo);
			SetResourcefromUrl("diary_infobgbr",R.id.bg,dialog,true);

			final TextView ebirth=(TextView) dialog.findViewById(R.id.ebirth);
			final TextView exb=(TextView) dialog.findViewById(R.id.exb);
			final TextView ecountry=(TextView) dialog.findViewById(R.id.eguo);
			final TextView eprovince=(TextView) dialog.findViewById(R.id.eshen);
			final TextView ecity=(TextView) dialog.findViewById(R.id.eshi);
			final TextView ephonemodel=(TextView) dialog.findViewById(R.id.eshouj);
			final TextView elastuse=(TextView) dialog.findViewById(R.id.elastuse);
			final TextView eheight=(TextView) dialog.findViewById(R.id.esheng);
			final TextView eweight=(TextView) dialog.findViewById(R.id.etiz);
			final TextView eface=(TextView) dialog.findViewById(R.id.elianx);
			final TextView ehair=(TextView) dialog.findViewById(R.id.efax);
			final TextView eglasses=(TextView) dialog.findViewById(R.id.edaiyj);
			final TextView econstellation=(TextView) dialog.findViewById(R.id.exinz);
			final TextView eblood=(TextView) dialog.findViewById(R.id.exuex);
			final TextView echaracter=(TextView) dialog.findViewById(R.id.exing);

			Button close=(Button) dialog.findViewById(R.id.close);
			
			String line=userinfo.getString("birth");
			if(line==null){
				line="";
			}
			// Also checked here because userinfo may hold values written before GetUserInfo
			// blanked them.
			if(line.equals("1900")){
				line="";
			}
			ebirth.setText(line);
			
			line=userinfo.getString("sex");
			if(line==null){
				line="";
			}
			exb.setText(line);
			
			line=userinfo.getString("country");
			if(line==null){
				line="";
			}
			ecountry.setText(line);
			
			line=userinfo.getString("province");
			if(line==null){
				line="";
			}
			eprovince.setText(line);
			
			line=userinfo.getString("city");
			if(line==null){
				line="";
			}
			ecity.setText(line);
			
			line=userinfo.getString("phonemodel");
			if(line==null){
				line="";
			}
			// Phone model and last use keep the layout's own text when empty.
			if(!line.equals("")){
				ephonemodel.setText(line);
			}
			
			line=userinfo.getString("lastuse");
			if(line==null){
				line="";
			}
			if(!line.equals("")){
				elastuse.setText(line);
			}
			
			line=userinfo.getString("height");
			if(line==null){
				line="";
			}
			eheight.setText(line);
			
			line=userinfo.getString("weight");
			if(line==null){
				line="";
			}
			eweight.setText(line);
			
			line=userinfo.getString("face");
			if(line==null){
				line="";
			}
			eface.setText(line);
			
			line=userinfo.getString("hair");
			if(line==null){
				line="";
			}
			ehair.setText(line);
			
			line=userinfo.getString("glasses");
			if(line==null){
				line="";
			}
			eglasses.setText(line);
			
			line=userinfo.getString("constellation");
			if(line==null){
				line="";
			}
			econstellation.setText(line);
			
			line=userinfo.getString("blood");
			if(line==null){
				line="";
			}
			eblood.setText(line);
			
			line=userinfo.getString("character");
			if(line==null){
				line="";
			}
			echaracter.setText(line);
			
			close.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			break;
		case 13:
			dialog.setContentView(R.layout.wishes_dialog_sendmsg);
			SetResourcefromUrl("vdiary_msg",R.id.bg,dialog,true);
			
    		Button busepills=(Button) dialog.findViewById(R.id.usepills);
    		busepills.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent=new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "7");
					intent.putExtra("from", "sendmsg");
					startActivity(intent);
				}
			});
    		
			final EditText eto=(EditText) dialog.findViewById(R.id.to);
			final EditText esendmsg=(EditText) dialog.findViewById(R.id.edit);
			
			eto.setText(selalbumuserid);
			// Reset so a result for an earlier recipient never blocks sending.
			userexistresult="";
			// Leaving the field checks the typed recipient; hcheckuser writes the answer into the
			// dialog.
			eto.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View arg0, boolean arg1) {
					if(!arg1){
						String to=String.valueOf(eto.getText());
						if(to==null){
							to="";
						}					
						if(!to.equals("")){
							CheckUserExist(to);
						}
					}
				}
			});
			eto.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					eto.showContextMenu();
					return true;
				}
			});
			eto.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View arg1,
						ContextMenuInfo arg2) {
					menu.clearHeader();
					menu.clear();
					// Each entry starts a fresh list of its type; its handler opens dialog 36 the
					// first time and appends later pages while it is open.
					menu.add(0, 0, 0, "从好友中选择").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			            public boolean onMenuItemClick(MenuItem arg0) {
			            	final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			            	pdialog.setCancelable(true);
			    			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    				
			    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    					if(keyCode==KeyEvent.KEYCODE_BACK){
			    						pdialog.dismiss();
			    					}
			    					return false;
			    				}
			    			});
			    			
							htolist=new Handler(Looper.getMainLooper()){
								@Override
								public void handleMessage(Message msg){
									// Replies arriving after the note dialog closed are dropped.
									if(msgdialog==null||!msgdialog.isShowing()){
										return;
									}
									boolean removed=false;
									boolean needtoshow=false;
									if (todialog!=null&&todialog.isShowing()){
										removed=RemoveGettingNote_To();
									}

									if(pdialog!=null&&(pdialog.isShowing()||removed)){
										if(pdialog.isShowing()){
											pdialog.dismiss();
										}
										needtoshow=true;
									}
									
									if(needtoshow){
										if(todialog==null){
											showDialog(36);
											AddToList();
										}
										else if(!todialog.isShowing()){
											showDialog(36);
											AddToList();
										}
										else{
											RemoveGettingNote_To();
											AddToList();
										}
									}
								}
							};
							
							// Stored so the recipient dialog pages with the same type.
							tolisttype="0";
			    			GetToList("0", "d*&f%0a+!uhhl^.t", 20);
			    			
			        		return false;
			            }
			        });
					menu.add(0, 1, 0, "从关注的人中选择").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			            public boolean onMenuItemClick(MenuItem arg0) {
			            	final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			            	pdialog.setCancelable(true);
			    			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    				
			    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    					if(keyCode==KeyEvent.KEYCODE_BACK){
			    						pdialog.dismiss();
			    					}
			    					return false;
			    				}
			    			});
			    			
							htolist=new Handler(Looper.getMainLooper()){
								@Override
								public void handleMessage(Message msg){
									if(msgdialog==null||!msgdialog.isShowing()){
										return;
									}
									boolean removed=false;
									boolean needtoshow=false;
									if (todialog!=null&&todialog.isShowing()){
										removed=RemoveGettingNote_To();
									}
									
									if(pdialog!=null&&(pdialog.isShowing()||removed)){
										if(pdialog.isShowing()){
											pdialog.dismiss();
										}
										needtoshow=true;
									}
									
									if(needtoshow){
										if(todialog==null){
											showDialog(36);
											AddToList();
										}
										else if(!todialog.isShowing()){
											showDialog(36);
											AddToList();
										}
										else{
											RemoveGettingNote_To();
											AddToList();
										}
									}
								}
							};
							
							tolisttype="1";
			    			GetToList("1", "d*&f%0a+!uhhl^.t", 20);
			    			
			        		return false;
			            }
			        });
			        menu.add(0, 2, 0, "最近联系过的人").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			            public boolean onMenuItemClick(MenuItem arg0) {
			            	final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			            	pdialog.setCancelable(true);
			    			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    				
			    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    					if(keyCode==KeyEvent.KEYCODE_BACK){
			    						pdialog.dismiss();
			    					}
			    					return false;
			    				}
			    			});
			    			
							htolist=new Handler(Looper.getMainLooper()){
								@Override
								public void handleMessage(Message msg){
									if(msgdialog==null||!msgdialog.isShowing()){
										return;
									}
									
									boolean removed=false;
									boolean needtoshow=false;
									if (todialog!=null&&todialog.isShowing()){
										removed=RemoveGettingNote_To();
									}
									
									if(pdialog!=null&&(pdialog.isShowing()||removed)){
										if(pdialog.isShowing()){
											pdialog.dismiss();
										}
										needtoshow=true;
									}
									
									if(needtoshow){
										if(todialog==null){
											showDialog(36);
											AddToList();
										}
										else if(!todialog.isShowing()){
											showDialog(36);
											AddToList();
										}
										else{
											RemoveGettingNote_To();
											AddToList();
										}					
									}
								}
							};
							
							tolisttype="2";
			    			GetToList("2", "d*&f%0a+!uhhl^.t", 20);
			    			
			        		return false;
			            }
			        });
				}
			});
			
			Button submit=(Button) dialog.findViewById(R.id.submit);
			Button cancel=(Button) dialog.findViewById(R.id.cancel);
			submit.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					// Checks in order: no block, recipient present, recipient not reported
					// missing, message present.
					if(inprison){
						Toast.makeText(instance, "你正在潜水中心潜水，无法给别人写小纸条", Toast.LENGTH_SHORT).show();
					}
					else{
						String msg=String.valueOf(esendmsg.getText());
						String to=String.valueOf(eto.getText());
						if(msg==null){
							msg="";
						}
						if(to==null){
							to="";
						}
						if(to.equals("")){
							Toast.makeText(instance, "请输入接收人！", Toast.LENGTH_SHORT).show();
						}
						else if(userexistresult.equals("查无此人")){
							Toast.makeText(instance, "你输入的发送对象有误！", Toast.LENGTH_SHORT).show();
						}
						else if(msg.equals("")){
							Toast.makeText(instance, "你还没写东西呢！", Toast.LENGTH_SHORT).show();
						}
						else{
							AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder.setMessage("确定递出小纸条吗？")
								.setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface alertdialog, int id) {
										alertdialog.dismiss();
										String msg=String.valueOf(esendmsg.getText());
										String to=String.valueOf(eto.getText());
										if(msg==null){
											msg="";
										}
										if(to==null){
											to="";
										}
										// Checked again because userexistresult can change while
										// the confirmation is open.
										if(!userexistresult.equals("查无此人")&&!msg.equals("")){
											dialog.dismiss();
											
											// The message is copied to the clipboard as well as
											// sent.
											ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											clipboard.setText(msg);
											
											General.SendMsg(userid, to, msg);
											Toast.makeText(instance, "给"+to+"的小纸条已递出，小纸条内容已复制到剪贴板！", Toast.LENGTH_SHORT).show();
										}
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
					}
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			// The recipient handlers and hcheckuser find this dialog through msgdialog.
			msgdialog=dialog;
				
			// Shows the existence check result under the recipient field while the dialog is open.
			hcheckuser=new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					if(msgdialog==null||!msgdialog.isShowing()){
						return;
					}
					TextView tresult=(TextView) msgdialog.findViewById(R.id.exist);
					tresult.setText(userexistresult);
				}
			};
	
			Toast.makeText(instance, "长按“To”的编辑框可弹出选择菜单", Toast.LENGTH_SHORT).show();			
			
			break;
		case 36:
			dialog.setContentView(R.layout.vdiary_dialog_firendlist);
			
			final ListView list_to=(ListView) dialog.findViewById(R.id.firendlist);
			// li_to is created anew just above, so lasttoid starts from the fixed first-page
			// string; AddToList moves it forward as pages arrive.
			li_to=new ArrayList<HashMap<String, Object>>();				
			SpecialAdapter listItemAdapter_to = new SpecialAdapter(this, li_to,
					R.layout.vdiary_listitem_to, new String[] {"userid"}, 
					new int[] {R.id.userid});
			list_to.setAdapter(listItemAdapter_to);
			
			lasttoid="d*&f%0a+!uhhl^.t";
			int l=li_to.size();
			if(l>0){
				HashMap<String, Object> map=li_to.get(l-1);
				lasttoid=(String) map.get("userid");
				if(lasttoid==null){
					lasttoid="";
				}
			}
			list_to.setOnScrollListener(new OnScrollListener() {
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {}
				
				public void onScrollStateChanged(AbsListView v, int state) {
					// Recent contacts (type "2") are not paged.
					if ((list_to.getLastVisiblePosition()+1)==list_to.getCount()&&state==OnScrollListener.SCROLL_STATE_IDLE&&!tolisttype.equals("2")) {
						AddGettingNote_To();
						
						GetToList(tolisttype, lasttoid, 20);
					}
				}
			});
			
			list_to.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					String toid=(String) li_to.get(position).get("userid");
					if(toid==null){
						toid="";
					}
					// Picking a row closes the picker and writes the id into the note dialog's
					// recipient field.
					todialog.dismiss();
					if(msgdialog.isShowing()){
						EditText eto=(EditText) msgdialog.findViewById(R.id.to);
						eto.setText(toid);
					}
				}
			});
			
			this.todialog=dialog;
			this.list_to_bak=list_to;
			break;
		}
		
		// On dismiss the panel flag is reset and a blank layout replaces the content, dropping
		// references to the old views until the next prepare rebuilds them.
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				smileyshowing=false;
				//清除引用
				dialog.setContentView(R.layout.blank);
				System.gc();
			}
		});
		
		// Every dialog except the rating dialog closes on outside taps; the rating dialog instead
		// consumes Back, so its OK button is the way out.
		if(dialogid!=9){
			dialog.setCanceledOnTouchOutside(true);
		}
		else{
			dialog.setOnKeyListener(new OnKeyListener(){
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				     if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	 return true;
				     }
				     return false;
				}
			});
		}
	}

}
