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

/**
 * Activity for browsing and exchanging albums. The view currently on screen is tracked as a
 * numeric code in viewhis[level], and both bars enable or disable their buttons from that code.
 */
public class Exchange extends Activity {

Exchange instance;
private ViewFlipper spageflipper;
private ViewFlipper smileyflipper;
private boolean smileyshowing;
private int[] scrollhis;
/**
 * Holds one view code per navigation level, so level must stay within 0..4.
 */
private int[] viewhis;
private int level;
private String userid,password;
private String userexistresult;
private Notification[] mNotification;
private String[] nmessage;
private NotificationManager mNotificationManager;
private String selalbum;
private String selalbumid;
private String lastalbumid;
private String selalbumtitle;
private String lastcommentfloor;
private int selgallerypos;
private String selstar;
private float discount;    
private String selalbumdes;
private String selalbumuserid;
private int npointer;
private String tolisttype;
private String[] newcommentp;
private String lasttoid;
private String selalbumprice;
private int selalbumlistpos;
private int selalbumpublish;
private String selimgname;
private int minphotonbr;
private HashMap<String,String> imgdes;
private HashMap<String,String> imgcommentnbr;
private int photoquality, photofrom;
private String commenttype,selcommentfloor;
private float maxbondary;
private String curtext,lastselalbumid;
private String photopath;
private boolean pathallowdel;
private Bitmap phototmp;
private boolean inprison;
private Dialog d;
private Dialog msgdialog,todialog;
private boolean needstars;
private int curlove;
private Handler hcreate,halbum,hgetcomment,hpublish,
            hgetstarlist,hgetalbumforc,hsearchalbum,hgetacontribute,hgetmystar,
            hgetnewcp, hcheckuser, htolist,huserinfo, hmyalbumbrief, hpayforalbum,
            hdelalbum,hdelphoto,huploadphoto1,huploadphoto,hchangealbum,hmodalbumdes,
            hmodphotodes,hphotodes,hsendcomment;
ArrayList<HashMap<String,Object>> li_msg, li_selalbum,li_star,li_albumforchange,
                                  li_preview,li_acontribute, li_searchalbum, li_comment, li_to, li_album;
Bundle mystar, userinfo;
private ListView list_to_bak;

Bundle[] albumlist,myalbumlist,commentlist,friendlist;
List<String> photourls;


@Override
public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Exposes this activity to other code through the instance field.
    instance=this;
    // Android requires this before any content view is set, so it must stay ahead of ShowAlbum.
    requestWindowFeature(Window.FEATURE_NO_TITLE);    
    // The array from General.GetName holds the user id at index 0 and the password at index 1.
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
    minphotonbr=5;
    photoquality=50;
    maxbondary=800;
    discount=1;
    mystar=new Bundle();
    scrollhis=new int[5];
    viewhis=new int[5];
    mNotification=new Notification[10];
    nmessage=new String[10];
    li_albumforchange=new ArrayList<HashMap<String, Object>>();
    li_star=new ArrayList<HashMap<String, Object>>();
    li_acontribute=new ArrayList<HashMap<String, Object>>();
    li_searchalbum=new ArrayList<HashMap<String, Object>>();
    // Every slot is filled with an empty Bundle so callers can read any of the 20 entries without
    // a null check.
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
    // When the new-exchange flag is set, the activity opens on view 1 instead of view 0.
    if(General.ReadNewExchangeFlag()){
        ShowAlbum(false,1);
    }else{
        ShowAlbum(false,0);
    }
    CheckSDCard();
    General.UpdateDrawable();
    // A failure to cancel notification 992 is only logged, so startup continues.
    try{
        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(992);
    }catch(Exception e) {e.printStackTrace();}
}

/**
 * Binds the bottom bar buttons for the current layout. It must run after that layout is set, or
 * findViewById returns null. Each call replaces the previous listeners.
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
    // The button for the current view's group is disabled. Codes 8 and 9 count as "all", 18 and 19
    // as "change", 20 and 21 as "falbum", 22 and 23 as "myalbum", and 10 to 14 as "star". Any
    // other code leaves the buttons as they are.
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
    ImageView inewcomment=(ImageView)findViewById(R.id.flagnewcomment);
    ImageView inewexchange=(ImageView)findViewById(R.id.flagnewexchange);
    // Both indicators are drawn from the flags before the removal below. On view 1, 18 or 19 the
    // "new" mark shows this once and is cleared for the next call.
    if(General.ReadNewPCommentFlag())
        inewcomment.setBackgroundResource(R.drawable.newmsg);
    else
        inewcomment.setBackgroundResource(R.drawable.blank);
    if(General.ReadNewExchangeFlag())
        inewexchange.setBackgroundResource(R.drawable.new2);
    else
        inewexchange.setBackgroundResource(R.drawable.blank);
    if(viewhis[level]==1 || viewhis[level]==18 || viewhis[level]==19)
        General.RemoveNewExchangeFlag();
}

/**
 * Binds the star sub-navigation buttons. Like DefBottomBar, it needs a layout that contains these
 * ids.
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
    // Only codes 10 to 14 disable a button here. Code 14 pairs with the mystar button, and other
    // codes leave every button as laid out.
    switch(viewhis[level]){
        case 10:bsuperstar.setEnabled(false);bmoneymaker.setEnabled(true);bystar.setEnabled(true);bymmaker.setEnabled(true);bmystar.setEnabled(true);break;
        case 11:bsuperstar.setEnabled(true);bmoneymaker.setEnabled(true);bystar.setEnabled(false);bymmaker.setEnabled(true);bmystar.setEnabled(true);break;
        case 12:bsuperstar.setEnabled(true);bmoneymaker.setEnabled(false);bystar.setEnabled(true);bymmaker.setEnabled(true);bmystar.setEnabled(true);break;
        case 13:bsuperstar.setEnabled(true);bmoneymaker.setEnabled(true);bystar.setEnabled(true);bymmaker.setEnabled(false);bmystar.setEnabled(true);break;
        case 14:bsuperstar.setEnabled(true);bmoneymaker.setEnabled(true);bystar.setEnabled(true);bymmaker.setEnabled(true);bmystar.setEnabled(false);break;
    }   
}

}
