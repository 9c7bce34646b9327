/*
 * Runs a weather-based battle game screen: on creation it loads the player's state, then shows a
 * signed-in or a not-signed-in main view, from which the player can sign in, list opponents and
 * attack, browse fight records, see the ranking or see personal info. Each server exchange runs on
 * its own thread, which first asks a dispatch host for an address and port, then sends a numeric
 * request code, the user id and the password over a GBK line protocol and, except in
 * WFChangeWeather, stores the reply in the activity's fields. When the thread ends it posts to a
 * Handler on the main looper, which closes that request's progress dialog and redraws a view from
 * those fields. The level and viewhis fields record which view is on screen, so late replies and
 * the back key act on the right one. Dialogs 47 to 51 get their content anew in onPrepareDialog
 * each time they are shown.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import android.widget.AbsListView;
import android.widget.AdapterView;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;
import android.content.Intent;
import android.view.Gravity;

/**
 * State lives in plain fields shared by the worker threads and the main thread: a worker thread
 * fills arrays and Bundles, and the views are rebuilt from them in the handler callbacks that run
 * once that thread has posted its message.
 */
public class WeatherFight extends Activity {
   String userid;																		//玩家id
   /**
    * Sent after userid on every request; both come from General.GetName in onCreate.
    */
   String password;
   /**
    * Depth of the current view: 0 for either main view, 1 for any view opened from it;
    * viewhis[level] then tells which view that is.
    */
   int level;
   /**
    * Page number sent with the next GetRank request: 0 from the rank button, 1 from the first-page
    * button, curpage plus or minus 1 from next and previous, and 9999999 from the last-page
    * button.
    */
   int pageto;
   /**
    * Per-level code of the view on screen: 0 unsigned main, 1 signed main, 2 opponent list, 3 all
    * records, 4 own records, 5 ranking, 6 info. Reply handlers compare viewhis[level] with their
    * view's code before touching that view's widgets.
    */
   int[] viewhis;
   
   /**
    * Set to this in onCreate and used as the Context for dialogs and toasts built inside anonymous
    * listeners; onDestroy clears it.
    */
   private WeatherFight instance;
   
   @Override
   protected void onDestroy(){
   	super.onDestroy();
   	
   	salary=null;
		vsuserid=null;
		password=null;
		userid=null;
		toolsnbr=null;
		allrecordid=null;
		allrecordtime=null;
		allrecord=null;
		myrecordtime=null;
		myrecord=null;
	   vsspecialdes=null;
	   specialdes=null;
	   result=null;
	   vsspecial=null;
	   special=null;
	   vsweather=null;
	   weather=null;
	   extraimgnbr=null;
	   extraimg=null;
	   newfightdes=null;
	   newfighttime=null;
	   allowtoattack=null;
		lastrecordid=null;
		message=null;
		instance = null;
		handlerchangew=null;
		handlertoolsnbr=null;
		handlerchance=null;
		handlergetrank=null;
		handlergetrecord=null;    
		handlergetinfo=null;
		handlerresult=null;
		handleruserlist=null;
		handlersignin=null;
		chancelist=null;
		ranklist=null;
		userlist=null;
		info=null;
		viewhis=null;
		// These lists are the objects that the current adapters display, so clearing them empties
		// any list view still attached before the references are dropped.
		if(listItem!=null)	listItem.clear();
		if(listItem_rank!=null)	listItem_rank.clear();
		if(listItem_userlist!=null)	listItem_userlist.clear();
		listItem_userlist=null;
		listItem_rank=null;
		listItem=null;
  
  	// Swapping in the blank layout detaches the list views and images that still point at the
  	// released data.
  	WeatherFight.this.setContentView(R.layout.blank);
  	System.gc();
   }
   
	@Override
	public void onCreate(Bundle savedInstanceState) { 
  	super.onCreate(savedInstanceState);
  	requestWindowFeature(Window.FEATURE_NO_TITLE); 
  	
  	instance=this;
  	
  	/////////////Get the userid & password/////////////////
  	String[] ans = General.GetName();
  	// GetName must return at least two entries: index 0 is used as the user id and index 1 as the
  	// password.
  	userid=ans[0]; password=ans[1];
  	/////////////////////////////////////
  	weather = new String[6];
  	special = new String[7];
  	specialdes = new String[6];
  	vsweather = new String[6];
  	vsspecial = new String[7];
  	vsspecialdes = new String[6];
  	viewhis = new int[6];
  	result = new String[8];
  	toolsnbr = new String[8];
  	for(int i=0; i<6; i++){
  		weather[i] = "晴"; special[i]="0"; specialdes[i]="";
  		vsweather[i] = "晴"; vsspecial[i]="0"; vsspecialdes[i]="";
  		viewhis[i] = -1;
  		result[i] = "0";
  		toolsnbr[i] = "0";
  	}
  	// Forty slots match the longest list any reply can fill; every record loop stops at the end
  	// marker or after 40 entries.
  	myrecord = new String[40];
  	myrecordtime = new String[40];
  	allrecord = new String[40];
  	allrecordtime = new String[40];
  	allrecordid = new String[40];
  	for(int i=0; i<40; i++){
  		myrecord[i]="";
  		myrecordtime[i]="";
  		allrecord[i]="";
  		allrecordtime[i]="";
  		allrecordid[i]="";
  	}
  	salary = "";

  	// The loop above covers only indexes 0 to 5. Index 6 of special and vsspecial is the
  	// extra-points value of the fight dialog, and indexes 6 and 7 of result drive its money
  	// calculation, so they need "0" rather than null before the first fight.
  	result[6] = result[7] = special[6] = vsspecial[6] = "0";
  	toolsnbr[6] = toolsnbr[7] = "0";
  	
  	// Level 0 is the bottom of the navigation; whichever main view is built later sets viewhis[0].
  	level = 0;
  	seltool = 0;
  	selweather = 0;
  	message = "";
  	// signed stays false until GetUserinfo or SignIn reads a status of "1".
  	signed = false;
  	downloadingrecord = false;
  	
  	// One reusable Bundle per opponent row; GetUserList overwrites their keys in place and marks
  	// the end of the valid rows with flag "0".
  	userlist = new Bundle[40];
  	for(int i=0; i<40; i++) userlist[i]=new Bundle();
  	listItem = null;
  	lastrecordid = "";
  	allowtoattack = "1";
  	curpage = 0;
  	totalpage = 0;
  	pageto = 0;
  	// Twenty Bundles, one per ranking row of a page; GetRank writes them and AddRank consumes
  	// them.
  	ranklist = new Bundle[20];
  	for(int i=0; i<20; i++) ranklist[i]=new Bundle();
  	
  	info = new Bundle();
  	newfighttime = "";
  	newfightdes = "";
  	extraimg = "";
  	pillused = false;
  	
  	
  	// The wait dialog is final so the handler below can test whether it is still showing; if the
  	// user closed it with back, the handler builds no main view at all.
  	final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
  	pdialog.setCancelable(true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Back closes the wait dialog; returning false leaves the key to the dialog's
				// default handling as well.
				if (keyCode == KeyEvent.KEYCODE_BACK) 
   				{ pdialog.dismiss(); } 
   			return false;
			}
		});
		// GetUserinfo posts here both after a failed dispatch lookup and after a finished
		// exchange, so the startup dialog is closed either way; signed then chooses which main
		// view is built.
		handlergetinfo = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
					if(signed) ShowMain();
					else ShowMainUnsigned();
				}
	  		} 
		};
  	// GetUserinfo works on its own thread, so the storage warning from CheckSDCard can appear
  	// before the reply.
  	GetUserinfo();
  	CheckSDCard();
	}
	
   
  /**
   * Shows a non-cancelable warning with a single OK button unless external storage reports
   * MEDIA_MOUNTED; the screen keeps loading in both cases.
   */
  public void CheckSDCard(){
   	boolean sdCardExist = Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED ); 
   	if(sdCardExist==true)	return;
   	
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
  
  /**
   * Written by the worker threads and read on the main thread by the startup and sign-in handlers
   * after those threads have posted.
   */
  boolean signed;
  /**
   * Text for dialogs 47, 48 and 49; callers set it just before showDialog, because onPrepareDialog
   * copies it into the dialog each time the dialog is shown.
   */
  String message;
   
   
   
   /**
    * Draws the main view for a player who has not signed in: money, salary, pill stamp and own
    * record list. Sign-in opens dialog 48 and start only shows a message, while the record, rank
    * and info buttons work as in ShowMain.
    */
   public void ShowMainUnsigned(){
   	setContentView(R.layout.weatherfight_main_unlogin);
		SetResourcefromUrl("head_weatherfight",R.id.listhead,null,true);
		SetResourcefromUrl("weatherfightbg_money",R.id.bg1,null,false);
		SetResourcefromUrl("weatherfightbg_arrows",R.id.bg2,null,false);
   	
		// This view is the bottom of the navigation, so back from here finishes the activity.
		level = 0;
		viewhis[level] = 0;
		
		TextView tcurmoney = (TextView)WeatherFight.this.findViewById(R.id.curmoney);
		// Money comes from General rather than a reply field; GetUserinfo has already stored the
		// server's number through General.SaveMoney.
		tcurmoney.setText(Integer.toString(General.GetMoney()));
   	TextView tsalary = (TextView)WeatherFight.this.findViewById(R.id.tomorowmoney);
		tsalary.setText(salary);
		
		ImageView ipillusedstamp = (ImageView)WeatherFight.this.findViewById(R.id.ipillused);
		if(pillused==true)	ipillusedstamp.setBackgroundResource(R.drawable.mp_pillusedstamp);
		else ipillusedstamp.setBackgroundResource(R.drawable.blank);
		
		
    ListView list = (ListView)WeatherFight.this.findViewById(R.id.recordlist);
		// This local list shadows the listItem field, so the field used by AddRecord and the
		// scroll listener is left alone.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		   
		SpecialAdapter listItemAdapter = new SpecialAdapter(WeatherFight.this,
	      listItem,																																			//数据源 
	      R.layout.weatherfight_listitem_recordlist,   																//ListItem的XML实现
	      //动态数组与ImageItem对应的子项        
	      new String[] {"time","describ"}, 
	      //子项对应的TextView ID
	      new int[] {R.id.time,R.id.describ}
		);
		list.setAdapter(listItemAdapter);
		
		// Copies up to 40 own records and stops at the first time slot holding the end marker,
		// which GetUserinfo writes where its list ends; rows alternate between type "15" and "16"
		// by index.
		for(int i=0; i<40; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			if(myrecordtime[i].equals("eo*f#$%c91"))	break;		
			map.put("time", myrecordtime[i]);
			map.put("describ", myrecord[i]);
			if(i%2==0)	map.put("type", "15");
			else	map.put("type", "16");
			listItem.add(map);
		}
		listItemAdapter.notifyDataSetChanged();
    
    Button bsignin = (Button)WeatherFight.this.findViewById(R.id.signin);
    bsignin.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
				// The rules text goes into message for dialog 48 to pick up when prepared; the
				// toast shown alongside uses duration 1, which Android treats as LENGTH_LONG.
				message = "        签到后你将参与天气大战，请确定你了解签到会产生的影响：\n"+
        "        1. 一旦签到，当天无法退出；\n"+
				"        2. 签到后你可以攻击别人，也会受到别人的攻击；\n"+
				"        3. 攻击别人时，如果你获胜，体力会增加，否则-1；\n"+
				"        4. 被别人攻击时，如果你获胜，则明天能恢复的体力+1，否则明天能恢复的体力-1；\n"+
				"        5. 一旦你明天能恢复的体力只剩50%，系统会对你实施保护，其他人不能再对你发起攻击。\n"+
				"        6. 战斗的胜负取决于交战双方在“小V天气”设置的当前城市的天气情况，以及随机获得的额外胜利点数。";
				WeatherFight.this.showDialog(48);
				Toast.makeText(WeatherFight.this.instance, 
     				"使用神秘药丸后攻击别人，就有机会得到“雨伞”、“太阳镜”、“镜子”等增加胜率的特殊道具", 
     				1).show();
   		}
   	});
    
    Button bstart = (Button)WeatherFight.this.findViewById(R.id.start);
    bstart.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
				// Without a sign-in, start only opens the message box, dialog 47.
				message = "请先签到，然后才能开始战斗！";
				WeatherFight.this.showDialog(47);
   		}
   	});
    
    Button brecord = (Button)WeatherFight.this.findViewById(R.id.record);
    brecord.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
   			// The history opens at level 1 with view code 3, all records; setting these before
   			// ShowAllRecord makes it pick the right header and tab states and lets AddRecord
   			// accept the reply.
   			level = 1;
   			viewhis[level] = 3;
   			// The list is built empty first; its rows arrive through handlergetrecord once
   			// GetAllRecord ends.
   			ShowAllRecord();
   			
   			final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取列表...", true);
		   	pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) 
		   				{ pdialog.dismiss(); } 
		   			return false;
					}
				});
				// AddRecord runs when this wait dialog is still up or, once it has been closed,
				// when downloadingrecord shows that scrolling asked for another page; a first load
				// cancelled with back is dropped.
				handlergetrecord = new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						if(pdialog!=null){
							if(pdialog.isShowing()){
								pdialog.dismiss();
								AddRecord();
							}
							else if(downloadingrecord)	AddRecord();
						}
			  	} 
				};
		  	// A fresh all-records load sends the same fixed token as both the related user and the
		  	// last id; the own-records tab sends userid as the first argument instead.
		  	GetAllRecord("d*&f%0a+!uhhl^.t","d*&f%0a+!uhhl^.t");
   		}
   	});
    
    Button brank = (Button)WeatherFight.this.findViewById(R.id.rank);
    brank.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
   			// ShowRank builds the empty rank view first and sets view code 5, which AddRank checks
   			// before filling it.
   			ShowRank();

   			final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取排名...", true);
		   	pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) 
		   				{ pdialog.dismiss(); } 
		   			return false;
					}
				});
				// Unlike the record handler, a ranking reply is dropped if its wait dialog was
				// closed with back.
				handlergetrank = new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						if(pdialog!=null&&pdialog.isShowing()){
							pdialog.dismiss();
							AddRank();
						}
			  	} 
				};
				// The rank button asks for page 0; the paging buttons inside ShowRank send other
				// values.
				pageto = 0;
		  	GetRank();
   		}
   	});

    Button binfo = (Button)WeatherFight.this.findViewById(R.id.info);
    binfo.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
   			// Info is fetched before its view exists: ShowWFInfo is called only from the handler,
   			// and only while this wait dialog is still showing.
   			final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取信息...", true);
		   	pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) 
		   				{ pdialog.dismiss(); } 
		   			return false;
					}
				});
				handlerchance = new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						if(pdialog!=null&&pdialog.isShowing()){
							pdialog.dismiss();
							ShowWFInfo();
						}
			  	} 
				};
		  	GetWFInfo();
   		}
   	});
   }
   
  
   
   /**
    * Own six weather slots: filled by SignIn or GetUserinfo, changed locally by a tool in dialog
    * 51, and swapped with vsweather for mirror slots after dialog 50 is filled.
    */
   String[] weather;
   /**
    * special[0] to special[5] are per-slot ability values as text, and special[6] is the
    * extra-points value of the fight dialog; a value containing "-" is treated as negative.
    */
   String[] special;
   String[] specialdes;
   /**
    * Eight values from a fight reply; result[6] and result[7] drive the money change in dialog 50,
    * and the sign of result[7] decides win, draw or loss.
    */
   String[] result;
   /**
    * Eight tool counts as text from GetWFToolsNbr; index i matches seltool i and the (i+1)th tool
    * button of dialog 51.
    */
   String toolsnbr[];
	/**
	 * Rows of the records view, shared by ShowAllRecord's adapter, its scroll listener and
	 * AddRecord, which all change this object in place.
	 */
	ArrayList<HashMap<String, Object>> listItem;
   
   /**
    * Text shown in the tomorrow-money field of both main views, read from the user-info reply.
    */
   String salary;
   /**
    * Opponent picked in the list: set before dialog 49, sent by GetFightResult and named in dialog
    * 50.
    */
   String vsuserid;
   String[] vsweather;
   String[] vsspecial;
   String[] vsspecialdes;
   Bundle[] userlist;
   Bundle[] ranklist;
 
   /**
    * Own records, newest first: GetUserinfo fills them, and each allowed fight shifts them down
    * one slot and stores the new fight at index 0.
    */
   String[] myrecord;
   String[] myrecordtime;
   /**
    * One page of record history; an allrecordid entry equal to the end marker shows where the page
    * stops, and AddRecord puts the marker back into allrecordid[0] after copying so the page is
    * not appended twice.
    */
   String[] allrecord;
   String[] allrecordtime;
   /**
    * Id of the last appended record, sent as the last id when scrolling asks for the next page.
    */
   String lastrecordid;
   String[] allrecordid;
   /**
    * True from a scroll-triggered request until AddRecord runs, so the record handler still
    * appends although its wait dialog is already gone.
    */
   boolean downloadingrecord;
   
   /**
    * First line of a fight reply: "true" when the fight took place; any other value is shown by
    * the fight handler as the hourly attack limit.
    */
   String allowtoattack;
   /**
    * Set from the first two lines of a rank reply; on page 3 of 3, next and last do nothing, and
    * on page 1, first and previous do nothing.
    */
   int curpage;
   int totalpage;
   
   /**
    * Replaced by a new array of the length the info reply gives; null until the first info reply,
    * which ShowWFInfo checks for.
    */
   Bundle[] chancelist;
   /**
    * String values of the info reply under the keys salary, tomorrowmoney, level, exp, nextexp and
    * tool1 to tool8.
    */
   Bundle info;
   String newfighttime;
   String newfightdes;
   String extraimg;
   /**
    * Taken from the last line of the user-info and fight replies, where "1" sets it; it selects
    * the stamp image in both main views and in dialog 50.
    */
   boolean pillused;
   		
   /**
    * Row tapped in the opponent list; it indexes both userlist and listItem_userlist when the
    * fight reply arrives, and the fight handler rewrites that row in place.
    */
   int selpos;
   
   /**
    * Read from a fight reply; only the exact text "+0" hides the extra image in dialog 50, any
    * other value is shown beside it.
    */
   String extraimgnbr;
   
   ArrayList<HashMap<String, Object>> listItem_userlist;
   ArrayList<HashMap<String, Object>> listItem_rank;
   
   /**
    * Tool chosen in dialog 51, from 0 to 7; reset to 0 each time that dialog is prepared.
    */
   int seltool;
   /**
    * Weather slot, from 0 to 5, whose button opened dialog 51; WFChangeWeather receives it plus 1.
    */
   int selweather;
   
   /**
    * One handler per kind of request; each is replaced right before its request starts so it
    * closes over that request's wait dialog, and a worker thread posts to whatever handler the
    * field holds when it finishes.
    */
   Handler handlerchance;
   Handler handlerchangew;
   Handler handlergetinfo;
   Handler handlergetrank;
   Handler handlergetrecord;
   Handler handlerresult;
   Handler handlersignin;
   Handler handlertoolsnbr;
   Handler handleruserlist;

	/**
	 * Draws the signed-in main view from the fields: the six weather buttons, the ability rows,
	 * money, salary and own record list, and wires the start, record, rank and info buttons. It is
	 * rebuilt after a sign-in, after a weather change and on back from any level 1 view.
	 */
	public void ShowMain() {
		// 设置 weatherfight_main 为主界面
		setContentView(R.layout.weatherfight_main);
		SetResourcefromUrl("head_weatherfight", R.id.listhead, null, true);
		SetResourcefromUrl("weatherfightbg_money", R.id.bg1, null, false);
		SetResourcefromUrl("weatherfightbg_ability", R.id.bg2, null, false);
		level = 0;
		// Code 1 in viewhis[0] makes WFBackToLastView return here rather than to the unsigned
		// view.
		viewhis[level] = 1;
		// 天气图标按键
		Button iweather1 = (Button) findViewById(R.id.iweather1);
		Button iweather2 = (Button) findViewById(R.id.iweather2);
		Button iweather3 = (Button) findViewById(R.id.iweather3);
		Button iweather4 = (Button) findViewById(R.id.iweather4);
		Button iweather5 = (Button) findViewById(R.id.iweather5);
		Button iweather6 = (Button) findViewById(R.id.iweather6);
		// 设置天气图标按键的背景图
		iweather1.setBackgroundResource(General.GetWeatherBtnbg(weather[0], true, false));
		iweather2.setBackgroundResource(General.GetWeatherBtnbg(weather[1], false, false));
		iweather3.setBackgroundResource(General.GetWeatherBtnbg(weather[2], true, false));
		iweather4.setBackgroundResource(General.GetWeatherBtnbg(weather[3], false, false));
		iweather5.setBackgroundResource(General.GetWeatherBtnbg(weather[4], true, false));
		iweather6.setBackgroundResource(General.GetWeatherBtnbg(weather[5], false, false));
		// 设置天气图标按键的响应
		iweather1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 0;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				// Replaced on every click so it closes over this click's wait dialog; dialog 51
				// opens only if that wait dialog was not closed with back.
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 1;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 2;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather4.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 3;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather5.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 4;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		iweather6.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 选择天气
				selweather = 5;
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u9053\u5177...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlertoolsnbr = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(51);
						}
					}
				};
				GetWFToolsNbr();
			}
		});
		// 吃了药的印章
		ImageView ipillusedstamp = (ImageView) findViewById(R.id.ipillused);
		if (pillused) {
			ipillusedstamp.setBackgroundResource(R.drawable.mp_pillusedstamp);
		} else {
			ipillusedstamp.setBackgroundResource(R.drawable.blank);
		}
		// 显示能力加减
		TextView tspecialdes1 = (TextView) findViewById(R.id.tspecialdes1);
		TextView tspecialdes2 = (TextView) findViewById(R.id.tspecialdes2);
		TextView tspecialdes3 = (TextView) findViewById(R.id.tspecialdes3);
		TextView tspecialdes4 = (TextView) findViewById(R.id.tspecialdes4);
		TextView tspecialdes5 = (TextView) findViewById(R.id.tspecialdes5);
		TextView tspecialdes6 = (TextView) findViewById(R.id.tspecialdes6);
		// A value of "0" shows the fallback text. Otherwise the row shows the description and the
		// signed value, e.g. "3" gives description + "+3" and "-2" description + "-2".
		if (!special[0].equals("0") && !special[0].contains("-")) {
			tspecialdes1.setText(specialdes[0] + "+" + special[0]);
		} else if (special[0].contains("-")) {
			tspecialdes1.setText(specialdes[0] + special[0]);
		} else {
			tspecialdes1.setText("\u65e0");
		}
		if (!special[1].equals("0") && !special[1].contains("-")) {
			tspecialdes2.setText(specialdes[1] + "+" + special[1]);
		} else if (special[1].contains("-")) {
			tspecialdes2.setText(specialdes[1] + special[1]);
		} else {
			tspecialdes2.setText("\u65e0");
		}
		if (!special[2].equals("0") && !special[2].contains("-")) {
			tspecialdes3.setText(specialdes[2] + "+" + special[2]);
		} else if (special[2].contains("-")) {
			tspecialdes3.setText(specialdes[2] + special[2]);
		} else {
			tspecialdes3.setText("\u65e0");
		}
		if (!special[3].equals("0") && !special[3].contains("-")) {
			tspecialdes4.setText(specialdes[3] + "+" + special[3]);
		} else if (special[3].contains("-")) {
			tspecialdes4.setText(specialdes[3] + special[3]);
		} else {
			tspecialdes4.setText("\u65e0");
		}
		if (!special[4].equals("0") && !special[4].contains("-")) {
			tspecialdes5.setText(specialdes[4] + "+" + special[4]);
		} else if (special[4].contains("-")) {
			tspecialdes5.setText(specialdes[4] + special[4]);
		} else {
			tspecialdes5.setText("\u65e0");
		}
		if (!special[5].equals("0") && !special[5].contains("-")) {
			tspecialdes6.setText(specialdes[5] + "+" + special[5]);
		} else if (special[5].contains("-")) {
			tspecialdes6.setText(specialdes[5] + special[5]);
		} else {
			tspecialdes6.setText("\u65e0");
		}
		// 显示现有钱数
		TextView tcurmoney = (TextView) findViewById(R.id.curmoney);
		tcurmoney.setText(Integer.toString(General.GetMoney()));
		// 显示现有每天薪水
		TextView tsalary = (TextView) findViewById(R.id.tomorowmoney);
		tsalary.setText(salary);
		// 我的战绩列表(一行:时间，战绩简述)
		ListView list = (ListView) findViewById(R.id.myrecordlist);
		// A local list again, as in the unsigned view, so the listItem field stays untouched.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
		// 得到需要显示的数据源
		SpecialAdapter listItemAdapter = new SpecialAdapter(this, listItem, R.layout.weatherfight_listitem_recordlist, new String[] { "time", "describ" }, new int[] { R.id.time, R.id.describ });
		list.setAdapter(listItemAdapter);
		for (int i = 0; i < 40; i++) {
			// 新建一个HashMap(第一行的时间，第二行的战绩)
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (myrecordtime[i].equals("eo*f#$%c91")) {
				break;
			} else {
				map.put("time", myrecordtime[i]);
				map.put("describ", myrecord[i]);
				if (i % 2 == 0) {
					map.put("type", "15");
				} else {
					map.put("type", "16");
				}
			}
			listItem.add(map);
		}
		// 改变数据，则需通知适配器改变
		listItemAdapter.notifyDataSetChanged();
		// 按键：开始，获取对手列表
		Button bstart = (Button) findViewById(R.id.start);
		bstart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u5217\u8868...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				// The opponent list is drawn only after GetUserList has stored its reply in the
				// userlist Bundles and this wait dialog is still up.
				handleruserlist = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							ShowUserlist();
						}
					}
				};
				GetUserList();
			}
		});
		// 按键：战绩史册
		Button brecord = (Button) findViewById(R.id.record);
		brecord.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Same flow as the record button of the unsigned view: the empty history view
				// first, then the first page of all records.
				level = 1;
				viewhis[level] = 3;
				ShowAllRecord();
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u5217\u8868...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlergetrecord = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null) {
							if (pdialog.isShowing()) {
								pdialog.dismiss();
								AddRecord();
							} else if (downloadingrecord) {
								AddRecord();
							}
						}
					}
				};
				GetAllRecord("d*&f%0a+!uhhl^.t", "d*&f%0a+!uhhl^.t");
			}
		});
		// 按键：名人堂
		Button brank = (Button) findViewById(R.id.rank);
		brank.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				ShowRank();
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u6392\u540d...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlergetrank = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							AddRank();
						}
					}
				};
				pageto = 0;
				GetRank();
			}
		});
		// 按键：天气战信息
		Button binfo = (Button) findViewById(R.id.info);
		binfo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// 创建进度条
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "\u6b63\u5728\u83b7\u53d6\u4fe1\u606f...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
						// 按返回键时关闭进度条
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}
				});
				handlerchance = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							ShowWFInfo();
						}
					}
				};
				GetWFInfo();
			}
		});
	}          

	/**
	 * Builds the opponent list from the userlist Bundles, reading rows until a flag other than
	 * "1", and lets the player refresh it or tap an opponent. A row's result picks its icon and
	 * type: "-1" means not yet fought in this list and keeps types 15 and 16, while "0", "1" and
	 * "2" show the draw, win and loss icons with types 18 and 19.
	 */
	public void ShowUserlist()
	{
		setContentView(R.layout.weatherfight_userlist);  SetResourcefromUrl("head_weatherfight",R.id.listhead,null,true);  SetResourcefromUrl("weatherfightbg_fight",R.id.bg,null,false);
		TextView tcurmoney=(TextView)this.findViewById(R.id.curmoney);      tcurmoney.setText(Integer.toString(General.GetMoney()));     
		// Level 1, view code 2; the fight handler refreshes this list only while viewhis[1] is
		// still 2.
		level=1;      viewhis[level]=2;

		// The listItem_userlist field is replaced here, so rows rewritten by the fight handler
		// land in the list this adapter shows.
		ListView list=(ListView)findViewById(R.id.userlist);    listItem_userlist = new ArrayList<HashMap<String, Object>>();
		SpecialAdapter listItemAdapter_userlist = new SpecialAdapter(this,listItem_userlist,R.layout.weatherfight_listitem_userlist,
					new String[] {"userid","win","lose","winrate","iresult"},       new int[] {R.id.userid,R.id.win,R.id.lose,R.id.winrate,R.id.iresult});     list.setAdapter(listItemAdapter_userlist);
		for (int i=0;i<40;i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			// GetUserList writes flag "0" after its last row, and a missing flag ends the list
			// too; with three opponents, rows 0 to 2 hold "1", row 3 holds "0" and three rows are
			// shown.
			String line=userlist[i].getString("flag"); if(line==null) line="0";     if(!line.equals("1")) break;
			line=userlist[i].getString("userid");      if(line==null) line="";      map.put("userid", line);
			line=userlist[i].getString("win");         if(line==null) line="";      map.put("win","胜："+line);
			line=userlist[i].getString("lose");        if(line==null) line="";      map.put("lose","负："+line);
			line=userlist[i].getString("winrate");     if(line==null) line="";      map.put("winrate","胜率："+line);
			// A missing result counts as "-1", the not-yet-fought state that lets a tap start an
			// attack.
			String result=userlist[i].getString("result");     if(result==null) result="-1";     map.put("result",result);
			if(result.equals("0")) map.put("iresult",R.drawable.wf_item_draw);
			else if(result.equals("1")) map.put("iresult",R.drawable.wf_item_win);
			else if(result.equals("2")) map.put("iresult",R.drawable.wf_item_lose);
			else map.put("iresult",R.drawable.blank);
			if(result.equals("-1"))
			{
			  if(i%2==0) map.put("type","15"); else map.put("type","16");
			}
			else {
				if(i%2==0) map.put("type","18"); else map.put("type","19");
			}
			listItem_userlist.add(map);
		}
		listItemAdapter_userlist.notifyDataSetChanged();
		
		Button brefresh=(Button)this.findViewById(R.id.refresh);	
		brefresh.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				// Refresh calls ShowUserlist again from its handler; GetUserList resets every
				// result to "-1", so the icons from earlier fights disappear.
				final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在刷新列表...", true);    pdialog.setCancelable(true); 
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{ @Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				handleruserlist=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {  pdialog.dismiss(); ShowUserlist();   }      }  };
				GetUserList();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
		    {
		    	// Kept for GetFightResult and the fight handler, which store the outcome in this
		    	// row.
		    	selpos=pos;
		    	HashMap<String, Object> map=listItem_userlist.get(pos);
		    	String result=(String)map.get("result"); if(result==null) result="-1";
		    	// Rows already fought, with a result other than "-1", ignore taps, so each
		    	// opponent can be attacked once per list load.
		    	if(result.equals("-1"))
				{
		    		// Money of 0 or less blocks the attack with dialog 47; otherwise dialog 49
		    		// asks for confirmation.
		    		if(General.GetMoney()<=0)
		    		{
		    			message="你的当前体力为0，无法发起攻击！";  showDialog(47);
		    		}
		    		else 
		    		{
		    			vsuserid=(String)map.get("userid"); if(vsuserid==null) vsuserid="";    message="你确定要攻击"+vsuserid+"吗？";     showDialog(49);
		    		}
				}
		    }
		});
	}
	
	/**
	 * Builds the empty records view for the code in viewhis[level], 3 for all records and 4 for
	 * own records, and wires paging by scroll, refresh and the two tab buttons. Rows are added
	 * later by AddRecord into the listItem field that this method replaces.
	 */
	public void ShowAllRecord()
	{
		setContentView(R.layout.weatherfight_allrecordlist);   SetResourcefromUrl("head_weatherfight",R.id.listhead,null,true);
		// A new listItem replaces the previous rows; AddRecord appends to this object.
		ListView list=(ListView)findViewById(R.id.recordlist);    listItem = new ArrayList<HashMap<String, Object>>();
		SpecialAdapter listItemAdapter = new SpecialAdapter(this,listItem,R.layout.weatherfight_listitem_recordlist,
				new String[] {"time","describ"},       new int[] {R.id.time,R.id.describ});     list.setAdapter(listItemAdapter);
		
        // Load the next records once the list is scrolled to its end
        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
			public void onScroll(AbsListView v,int firstVisibleItem,int visibleItemCount,int totalItemCount){ }
			public void onScrollStateChanged(AbsListView v,int state)
			{
				// Acts when scrolling stops, state 0 being SCROLL_STATE_IDLE, with the last row
				// visible.
				if(list.getLastVisiblePosition() + 1 == list.getCount())
				{
					if(state==0)
					{
						int n=listItem.size();
						// A list shorter than 39 rows never asks for another page; a full page
						// holds up to 40 rows, and the loading row may be the 40th.
						if(n>=39)
						{
							if(n>0)
							{
								String time=(String)listItem.get(n-1).get("time");   if(time==null) time="";
								// The loading row, type "17", is added only once; AddRecord
								// removes it when the next page arrives.
								if(!time.equals("小V正在为您下载中。。。"))
								{
									HashMap<String, Object> map = new HashMap<String, Object>();     map.put("time","小V正在为您下载中。。。");
									map.put("describ","");       map.put("type","17");
									listItem.add(map);   listItemAdapter.notifyDataSetChanged();
								}
							}
							Toast.makeText(instance, "列表下载中...",Toast.LENGTH_SHORT).show();
							// lastrecordid makes the next page start after the last row shown, and
							// downloadingrecord lets the existing record handler append although
							// its wait dialog is no longer showing.
							switch(viewhis[level])
							{
								case 3:
									GetAllRecord("d*&f%0a+!uhhl^.t",lastrecordid);       downloadingrecord=true;     break;
								case 4:
									GetAllRecord(userid,lastrecordid);                   downloadingrecord=true;     break;
							}
						}
					}
				}
			}       });

        Button brefresh=(Button)this.findViewById(R.id.refresh);	
		brefresh.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				// Refresh reattaches the adapter and empties the rows, then reloads the first page
				// of the current tab.
				list.setAdapter(listItemAdapter); listItem.clear();
				final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取列表...", true);    pdialog.setCancelable(true); 
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{ @Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				handlergetrecord=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null) {   if(pdialog.isShowing()) {  pdialog.dismiss(); AddRecord(); }
				else if(downloadingrecord) AddRecord(); }      }  };   
				// A refresh sends the fixed token as the last id, just as a first load does,
				// instead of lastrecordid.
				if(viewhis[level]==3) GetAllRecord("d*&f%0a+!uhhl^.t","d*&f%0a+!uhhl^.t");
				else if(viewhis[level]==4) GetAllRecord(userid,"d*&f%0a+!uhhl^.t");
			}
		});
		
		final Button ballrecord=(Button)this.findViewById(R.id.allrecord);	
		ballrecord.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{			
				// Each tab button rebuilds the whole view through ShowAllRecord with its view
				// code, then loads the first page.
				level=1;   viewhis[level]=3;    ShowAllRecord();
				final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取列表...", true);    pdialog.setCancelable(true); 
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{ @Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				handlergetrecord=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null) { if(pdialog.isShowing()) {  pdialog.dismiss(); AddRecord(); }
				else if(downloadingrecord) AddRecord(); }      }  };   
				GetAllRecord("d*&f%0a+!uhhl^.t","d*&f%0a+!uhhl^.t");
			}
		});
		
		final Button bmyrecord=(Button)this.findViewById(R.id.myrecord);	
		bmyrecord.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{			
				level=1;   viewhis[level]=4;    ShowAllRecord();
				final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取列表...", true);    pdialog.setCancelable(true); 
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{ @Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				handlergetrecord=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null) { if(pdialog.isShowing()) {  pdialog.dismiss(); AddRecord(); }
				else if(downloadingrecord) AddRecord(); }      }  };   
				GetAllRecord(userid,"d*&f%0a+!uhhl^.t");
			}
		});
		
		ImageView head1=(ImageView)this.findViewById(R.id.listhead1);
		// The tab of the view on screen is disabled and the header image matches it; codes other
		// than 3 and 4 leave both tabs enabled.
		switch(viewhis[level])
		{
			case 3:
				bmyrecord.setEnabled(true);       ballrecord.setEnabled(false);       head1.setBackgroundResource(R.drawable.head_wf_syzk);      break;
			case 4:
				bmyrecord.setEnabled(false);      ballrecord.setEnabled(true);        head1.setBackgroundResource(R.drawable.head_wf_wdzk);      break;
			default:
		}
	}
	
	/**
	 * Builds the empty ranking view, code 5, and wires four paging buttons; each rebuilds the
	 * view, sets pageto and calls GetRank, whose handler fills the list through AddRank.
	 */
	public void ShowRank()
	{
		setContentView(R.layout.weatherfight_rank);    SetResourcefromUrl("head_weatherfight",R.id.listhead,null,true);
		level=1;      viewhis[level]=5;

		ListView list=(ListView)findViewById(R.id.ranklist);    listItem_rank = new ArrayList<HashMap<String, Object>>();
		SpecialAdapter listItemAdapter_rank = new SpecialAdapter(this,listItem_rank,R.layout.weatherfight_listitem_ranklist,
		          new String[] {"level","userid","rank","win","lose","draw","win1","gamenbr","winrate","attack","attackwinrate","defense","defensewinrate"},
		          new int[] {R.id.levelimg,R.id.name,R.id.rank,R.id.win,R.id.lose,R.id.draw,R.id.win1,R.id.gamenbr,R.id.winrate,R.id.attack,R.id.attackwinrate,R.id.defense,R.id.defensewinrate});
		list.setAdapter(listItemAdapter_rank);
		
		Button bfirst=(Button)this.findViewById(R.id.firstpage);	
		bfirst.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				// First and previous do nothing while curpage is 1 or less; next and last do
				// nothing once curpage reaches totalpage.
				if(curpage>1)
				{
				    ShowRank();
				    final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取排名...", true);    pdialog.setCancelable(true); 
				    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    { @Override
				    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				    	{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				    handlergetrank=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {   pdialog.dismiss(); AddRank();   }      }  };   
				    pageto=1;     GetRank();
				}
			}       });
		
		Button blast=(Button)this.findViewById(R.id.lastpage);	
		blast.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				if(curpage<totalpage)
				{
				    ShowRank();
				    final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取排名...", true);    pdialog.setCancelable(true); 
				    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    { @Override
				    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				    	{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				    handlergetrank=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {   pdialog.dismiss(); AddRank();   }      }  };   
				    pageto=9999999;      GetRank();
				}
			}       });
		
		Button bnext=(Button)this.findViewById(R.id.nextpage);	
		bnext.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				if(curpage<totalpage)
				{
				    ShowRank();
				    final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取排名...", true);    pdialog.setCancelable(true); 
				    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    { @Override
				    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				    	{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				    handlergetrank=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {   pdialog.dismiss(); AddRank();   }      }  };   
				    // On page 2 of 5, next sends pageto 3 and previous sends pageto 1.
				    pageto=curpage+1;     GetRank();
				}
			}       });

		Button bpre=(Button)this.findViewById(R.id.prepage);	
		bpre.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				if(curpage>1)
				{
				    ShowRank();
				    final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取排名...", true);    pdialog.setCancelable(true); 
				    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    { @Override
				    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				    	{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				    handlergetrank=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {   pdialog.dismiss(); AddRank();   }      }  };   
				    pageto=curpage-1;      GetRank();
				}
			}       });
	}
	
	
	/**
	 * Shows the info reply: salary, tomorrow money, level image, experience, the eight tool counts
	 * and the chance list. A missing key is shown as empty text, and a null chancelist gives an
	 * empty list.
	 */
	public void ShowWFInfo() {
		setContentView(R.layout.weatherfight_info);

		SetResourcefromUrl("head_weatherfight", R.id.listhead, null, true);
		SetResourcefromUrl("weatherfightbg_info", R.id.bg1, null, false);
		SetResourcefromUrl("wf_infotitle", R.id.infotitle, null, false);

		level = 1;
		viewhis[level] = 6;
		String line;
				
		line = info.getString("salary");
		if (line == null) {line = "";}
		TextView tsalary = (TextView) findViewById(R.id.salary);
		tsalary.setText(line);

		line = info.getString("tomorrowmoney");
		if (line == null) {line = "";}
		TextView ttomorrowmoney = (TextView) findViewById(R.id.tomorrowmoney);
		ttomorrowmoney.setText(line);
		
		line = info.getString("level");
		if (line == null) {line = "";}
		ImageView tlevel = (ImageView) findViewById(R.id.level);
		// General.LevelToImg turns the level text into a drawable and receives "" when the key is
		// missing.
		tlevel.setBackgroundResource(General.LevelToImg(line));
		
		line = info.getString("exp");
		if (line == null) {line = "";}
		TextView texp = (TextView) findViewById(R.id.exp);
		texp.setText(line);

		line = info.getString("nextexp");
		if (line == null) {line = "";}
		TextView tnextexp = (TextView) findViewById(R.id.nextexp);
		tnextexp.setText(line);


		//-------我的道具-------		
		line = info.getString("tool1");
		if (line == null) {line = "";}
		TextView ttool1 = (TextView) findViewById(R.id.ttool1);
		// The tool strings already carry the "×" prefix that GetWFInfo adds.
		ttool1.setText(line);
		
		line = info.getString("tool2");
		if (line == null) {line = "";}
		TextView ttool2 = (TextView) findViewById(R.id.ttool2);
		ttool2.setText(line);
		
		line = info.getString("tool3");
		if (line == null) {line = "";}
		TextView ttool3 = (TextView) findViewById(R.id.ttool3);
		ttool3.setText(line);

		line = info.getString("tool4");
		if (line == null) {line = "";}
		TextView ttool4 = (TextView) findViewById(R.id.ttool4);
		ttool4.setText(line);
		
		line = info.getString("tool5");
		if (line == null) {line = "";}
		TextView ttool5 = (TextView) findViewById(R.id.ttool5);
		ttool5.setText(line);
		
		line = info.getString("tool6");
		if (line == null) {line = "";}
		TextView ttool6 = (TextView) findViewById(R.id.ttool6);
		ttool6.setText(line);

		line = info.getString("tool7");
		if (line == null) {line = "";}
		TextView ttool7 = (TextView) findViewById(R.id.ttool7);
		ttool7.setText(line);
		
		line = info.getString("tool8");
		if (line == null) {line = "";}
		TextView ttool8 = (TextView) findViewById(R.id.ttool8);
		ttool8.setText(line);

		//-------我的可挑战天气列表-------
		ListView list = (ListView) findViewById(R.id.mychancelist);	

		// A local list: this view keeps no field for its rows.
		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    	SpecialAdapter listItemAdapter = new SpecialAdapter(this,listItem,R.layout.weatherfight_listitem_chance,   
				new String[] {"title","chance","des"}, 
				new int[] {R.id.title,R.id.chance,R.id.des}
		);  

		list.setAdapter(listItemAdapter);
		for(int i=0;chancelist!=null&&i<chancelist.length;i++)  
		{  
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			line = chancelist[i].getString("title"); if (line == null) {line = "";}
			map.put("title",line); 
			line = chancelist[i].getString("chance"); if (line == null) {line = "";}
			map.put("chance",line); 
			line = chancelist[i].getString("des"); if (line == null) {line = "";}
			map.put("des",line); 
			// Row types alternate starting with "16", the reverse of the record lists.
			if ((i % 2) == 0) {map.put("type","16");} else {map.put("type","15");}
			listItem.add(map);  
		}
		listItemAdapter.notifyDataSetChanged();  
	}	


	
	/**
	 * Fills the rank list from ranklist, but only while the ranking view, code 5, is on screen, so
	 * a reply that arrives after leaving it is dropped. Old rows are cleared, then Bundles are
	 * read in order until one has a flag other than 1 or 20 rows are done, and each consumed flag
	 * is reset to 0 so the same page is not added twice.
	 */
	public void AddRank() {
		if (viewhis[level] != 5) {return;}
		
		ListView list = (ListView) findViewById(R.id.ranklist); 
		SpecialAdapter listItemAdapter_rank = (SpecialAdapter)list.getAdapter();

		String win1="";
		
		listItem_rank.clear();
		int i = 0;
		while (true) {
			if (i >= 20) { break;}
			// Bundle.getInt returns 0 for a missing key, so Bundles never written by GetRank end
			// the list.
			if (ranklist[i].getInt("flag") != 1) { break;}
			
			String ruserid = ranklist[i].getString("userid"); if (ruserid == null) {ruserid = "";}
			
			String rank = ranklist[i].getString("rank");	
			if (rank == null) {rank = "";}
			rank = "排名：" + rank;
			
			// This local level shadows the level field inside the loop; the field itself does not
			// change.
			String level = ranklist[i].getString("level");	
			if (level == null) {level = "";}
			
			String win = ranklist[i].getString("win");  	
			if (win == null) {win = "";}
			
			String lose = ranklist[i].getString("lose");	
			if (lose == null) {lose = "";}
			win1 = "";
			// Net wins are wins minus losses, so 12 and 5 give 7; if either is not a number the
			// parse throws and only the label is shown.
			try {
				win1 = Integer.toString(Integer.parseInt(win) - Integer.parseInt(lose));
			} 
			catch (Exception e) {e.printStackTrace();}
			win = "胜：" + win;
			lose = "负：" + lose;
			win1 = "净胜：" + win1;
						
			String draw = ranklist[i].getString("draw");	
			if (draw == null) {draw = "";}
			draw = "平：" + draw;
			
			String gamenbr = ranklist[i].getString("gamenbr");
			if (gamenbr == null) {gamenbr = "";}
			gamenbr = "总局数：" + gamenbr;
			
			String winrate = ranklist[i].getString("winrate");	
			if (winrate == null) {winrate = "";}
			// Rates arrive without a percent sign, which is appended here.
			winrate = "总胜率：" + winrate + "%";
			
			String attack = ranklist[i].getString("attack");	
			if (attack == null) {attack = "";}
			attack = "进攻：" + attack;
			
			String attackwinrate = ranklist[i].getString("attackwinrate");	
			if (attackwinrate == null) {attackwinrate = "";}
			attackwinrate = "进攻胜率：" + attackwinrate + "%";

			String defense = ranklist[i].getString("defense");	
			if (defense == null) {defense = "";}
			defense = "防守：" + defense;
			
			String defensewinrate = ranklist[i].getString("defensewinrate");	
			if (defensewinrate == null) {defensewinrate = "";}
			defensewinrate = "防守胜率：" + defensewinrate + "%";
			
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("userid",ruserid); 
			
			map.put("level",General.LevelToImg(level));
			map.put("rank",rank); 
			map.put("win",win); 
			map.put("lose",lose); 
			map.put("draw",draw); 
			map.put("win1",win1); 
			map.put("gamenbr",gamenbr); 
			map.put("winrate",winrate); 
			map.put("attack",attack); 
			map.put("attackwinrate",attackwinrate); 
			map.put("defense",defense); 
			map.put("defensewinrate",defensewinrate); 
			
			// The player's own row gets type "17", compared without case, so "abc" matches a
			// userid of "ABC"; other rows alternate "16" and "15".
			if (ruserid.toUpperCase().equals(userid.toUpperCase())) {map.put("type","17");}
			else {
				if ((i % 2) == 0) {map.put("type","16");} else {map.put("type","15");}
			}
			listItem_rank.add(map);
			ranklist[i].putInt("flag", 0);
			i++;
		}
		
		listItemAdapter_rank.notifyDataSetChanged();	
	}

	/**
	 * Appends the page held in allrecordid, allrecordtime and allrecord to listItem, but only
	 * while a records view, code 3 or 4, is on screen.
	 */
	public void AddRecord() {
		if ((viewhis[level] != 3) && (viewhis[level] != 4)) {return;}
		ListView list = (ListView) findViewById(R.id.recordlist);
		SpecialAdapter listItemAdapter = (SpecialAdapter) list.getAdapter();

		// Removes the loading row the scroll listener added, if it is the last row.
		int n = listItem.size();
		if (n > 0) {
			String time = (String) listItem.get(n - 1).get("time");
			if (time == null) {time = "";}
			if (time.equals("小V正在为您下载中。。。")) {listItem.remove(n - 1);}
			listItemAdapter.notifyDataSetChanged();
		}

		HashMap<String, Object> map;
		// j is the row count before appending, so colours keep alternating across pages: the row
		// at list index k gets "16" when k is even and "15" when odd. With 39 rows, j is odd and
		// the first new row, at index 39, gets "15".
		int j = listItem.size();
		int i;
		for (i = 0; i < 40; i++) {
			map = new HashMap<String, Object>();
			if (allrecordid[i].equals("eo*f#$%c91")) {break;}
			map.put("time", allrecordtime[i]);
			map.put("describ", allrecord[i]);
			map.put("id", allrecordid[i]);
			if ((j % 2) == 0) {
				if ((i % 2) == 0) {map.put("type","16");} else {map.put("type","15");}
			}
			else {
				if ((i % 2) == 0) {map.put("type","15");} else {map.put("type","16");}
			}
			listItem.add(map);
		}//for
		// Keeps the id of the last appended record for the next scroll request; an empty page
		// leaves lastrecordid as it was.
		if (i > 0) {lastrecordid = allrecordid[i - 1];}

		listItemAdapter.notifyDataSetChanged();

		// Marks the buffer as consumed, so a second post without a fresh reply appends nothing.
		allrecordid[0] = "eo*f#$%c91";
		downloadingrecord = false;
	}
	

	/**
	 * Signs the player in for the given city on a worker thread and, if the server accepts, fills
	 * weather, special, specialdes and special[6] and sets signed. It posts to handlersignin after
	 * a failed dispatch lookup and after the exchange, and that handler builds the signed main
	 * view only when signed is true.
	 */
	public void SignIn(final int cityid) {

		new Thread() {//签到

			@Override
			public void run() {
				Socket server = null, server1 = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String messagein, messageout, dpAddr; 
				int dpPort;
								
				try {
					// The dispatch connection yields two lines, an address and a port; if the port
					// line is not a number, the thread posts to handlersignin and stops.
					server = new Socket("www.dispatch-host.example", 51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));

					dpAddr = in.readLine();
					dpPort = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					if (handlersignin != null)
						handlersignin.sendEmptyMessage(0);
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {e.printStackTrace();}							
					}						
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {e.printStackTrace();}							
					}						
				}//finish

				
				try {
					// The game server connection uses GBK both ways, and the writer flushes after
					// each println.
					server1 = new Socket(dpAddr, dpPort);
					server1.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server1.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server1.getOutputStream(),"GBK")),true);
					
					messagein = in.readLine();
					// The server first sends a fixed greeting line; if it differs, nothing is sent
					// and the thread only posts.
					if (messagein.equals("!@#%^DR422f")) {
						// Request 101 is followed by user id, password and city code, one per
						// line.
						messageout = "101"; out.println(messageout);
						messageout = WeatherFight.this.userid; out.println(messageout);
						messageout = WeatherFight.this.password; out.println(messageout);
						messageout = Integer.toString(cityid); out.println(messageout);
						
						// Only a reply of "1" counts as accepted; any other value, or a closed
						// stream, leaves signed as it was.
						messagein = in.readLine(); if (messagein == null) {messagein = "0";}
						if (messagein.equals("1")) {	
							for (int i=0;i<6;i++) {
								// Each slot is three lines: weather, special value and
								// description; a missing, empty or "null" weather becomes "晴".
								weather[i] = in.readLine(); if (weather[i] == null) {weather[i] = "晴";}								
								if ((weather[i].equals("")) || (weather[i].equals("null"))) { weather[i] = "晴"; }
								
								special[i] = in.readLine(); if (special[i] == null) {special[i] = "0";}
								specialdes[i] = in.readLine(); if (specialdes[i] == null) {specialdes[i] = "";}
							}//for
							special[6] = in.readLine(); if (special[6] == null) {special[6] = "0";}
							signed = true;
						}//if
					}//if
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {e.printStackTrace();}							
					}
					if (out != null) {
						out.close();
					}						
					if (server1 != null) {
						try {
							server1.close();
						} catch (IOException e) {e.printStackTrace();}							
					}						
				}//finish
				
				if (handlersignin != null) {
					Message msg = handlersignin.obtainMessage();
					handlersignin.sendMessage(msg);	//天气战场数据传送完毕
				}
			}//run
		}.start();

	}//SignIn	
	
	/**
	 * Loads the player's state on a worker thread: request 105 sends the current money, the
	 * returned number is saved as money, and then the sign-in status, weather slots, salary, own
	 * records and pill status are read. handlergetinfo is posted after a failed dispatch lookup as
	 * well as after the exchange.
	 */
	public void GetUserinfo()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				  Socket getinfo=null;
				  Socket getinfo2=null;
				  BufferedReader addrin=null;
				  BufferedReader in=null;
				  PrintWriter out=null;
				  BufferedWriter bw=null;
				  OutputStreamWriter osw=null;
				  String DPaddr=null;
				  int DPport=0;
				  //the dispatch host answers with the address and port of the game server
				  try{
		    		  // The dispatch reply is read with the platform's default charset; only the
		    		  // second connection, to the game server, uses GBK.
		    		  getinfo=new Socket("www.gamehub.example",51700);
		    		  getinfo.setSoTimeout(30000);
		    		  addrin=new BufferedReader(new InputStreamReader(getinfo.getInputStream()));
		    		  DPaddr=addrin.readLine();
		    		  DPport=Integer.parseInt(addrin.readLine());
		      		 			
		    	  }
		    	  catch(Exception e)
		    	  {
		    		  e.printStackTrace();
		    		  if(handlergetinfo!=null)
		    			  handlergetinfo.sendEmptyMessage(0);
		    		  return;
		    	  }
		    	  finally
		    		{
		    			
		    			try 
 			    	    { 
 			    	          if(addrin!= null) 
 			    	        	  addrin.close(); 
 			    	    }
		    			catch (IOException e) { 
 			    	          e.printStackTrace(); 
 			    	    }
		    			 		  
		    			try 
 			    	    { 
 			    	          if(getinfo!= null) 
 			    	        	  getinfo.close(); 
 			    	    }
		    			catch (IOException e) { 
 			    	          e.printStackTrace(); 
 			    	    } 
		    		}
				  try
				  {
					  getinfo2=new Socket(DPaddr,DPport);
					  getinfo2.setSoTimeout(30000);
					  	
					  in=new BufferedReader(new InputStreamReader(getinfo2.getInputStream(),"GBK"));
					  osw=new OutputStreamWriter(getinfo2.getOutputStream(),"GBK"); //写出输出流  
					  bw=new BufferedWriter(osw);  //写出缓存流  
					  out=new PrintWriter(bw,true);//写出打印输
					  if(in.readLine().equals("!@#%^DR422f"))//连接成功
					  {
						  out.println(105);
						  out.println(userid);
						  out.println(password);
						  // The money held on the device is sent, and the server answers with a
						  // number that replaces it.
						  out.println(Integer.toString(General.GetMoney()));
						  
						  int msalary=0;
						  try {
							// -4444 passes an instruction to General instead of saving; any other
							// negative number is saved as 0, so -3 becomes 0 and 25 stays 25, and
							// a line that is not a number leaves money unchanged.
							msalary=Integer.parseInt(in.readLine());
							if(msalary==-4444)
								General.ApplyInstruction("force change stamina to", "0");
							else
							{
								if(msalary<0)
									msalary=0;
								General.SaveMoney(msalary);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						  
						  // Status line: "1" means signed with weather data following, "0" not
						  // signed, and "2" not signed with nothing else read; null counts as "0".
						  String messagein =in.readLine();
						  if(messagein==null)
							  messagein="0";
						  if(messagein.equals("2"))
						  {signed=false;}
						  else
						  {
							  if(messagein.equals("1"))
							  {
								  for(int i=0;i<6;i++)
								  {
									  weather[i]=in.readLine();
									  if(weather[i]==null)
										  weather[i]="晴";
									  if(weather[i].equals("")||weather[i].equals("null"))
										  weather[i]="晴";
									  special[i]=in.readLine();
									  if(special[i]==null)
										  special[i]="0";
									  specialdes[i]=in.readLine();
									  if(specialdes[i]==null)
										  specialdes[i]="";
								  }
								  special[6]=in.readLine();
								  if(special[6]==null)
									  special[6]="0";
								  signed=true;
							  }
							  else if(messagein.equals("0"))
								  signed=false;
							  
							  if(messagein.equals("2"))
								  signed=false;
							  else
							  {
								  // For any status other than "2", a salary line and up to 40 time
								  // and description pairs follow; a time that is null or the end
								  // marker ends the list and is stored as the marker so the main
								  // views stop there.
								  salary=in.readLine();
								  if(salary==null)
									 salary="";
								  for(int i=0;i<40;i++)
								  {
									  myrecordtime[i]=in.readLine();
									  if(myrecordtime[i]==null)
										  myrecordtime[i]="eo*f#$%c91";
									  if(myrecordtime[i].equals("eo*f#$%c91"))
										  break;
									  myrecord[i]=in.readLine();
									  if(myrecord[i]==null)
										  myrecord[i]="";
								  }				  
							  }
							  
							  // If this line is the end marker, as when the record loop stopped at
							  // 40 entries without reading one, it is skipped; the next line is
							  // the pill status, where "1" sets pillused.
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="0";
							  if(messagein.equals("eo*f#$%c91"))
							  {

								  messagein=in.readLine();
								  if(messagein==null)
									  messagein="0";
							  }
							  if(messagein.equals("1"))
								  pillused=true;
							  else
								  pillused=false;
							  
						  }
					  }
					  
				  }
				  catch(Exception e)
				  {
					  e.printStackTrace();
				  }
				  finally
					{
						try 
						{ 
						      if(in!= null) 
						    	  in.close(); //断开连 
						} 		
						catch (IOException e) { 
						      e.printStackTrace(); 
						}
						
						if(out!= null) 
					    	  out.close(); //断开连 
						
						try 
				    	{ 
				          if(getinfo2!= null) 
				        	  getinfo2.close(); 
				    	}
		    			catch (IOException e) { 
				          e.printStackTrace(); 
				    	} 
					}
				// Posted after the finally block, so the handler runs after a complete, failed or
				// partly read reply alike.
				if(handlergetinfo!=null)
				{
		    		Message msg=handlergetinfo.obtainMessage();
		    		handlergetinfo.sendMessage(msg);	
				}
			}
		}.start();
	}
	
	/**
	 * Fetches one ranking page on a worker thread with request 107 and pageto, storing totalpage,
	 * curpage and up to 20 rows of 12 lines each in ranklist with flag 1. handlergetrank is posted
	 * after a failed dispatch lookup and after the exchange.
	 */
	public void GetRank()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				  Socket getinfo=null;
				  Socket getinfo2=null;
				  BufferedReader addrin=null;
				  BufferedReader in=null;
				  PrintWriter out=null;
				  BufferedWriter bw=null;
				  OutputStreamWriter osw=null;
				  String DPaddr=null;
				  int DPport=0;
				  //the dispatch host answers with the address and port of the game server
				  try
				  {
		    		  getinfo=new Socket("www.gamehub.example",51700);
		    		  getinfo.setSoTimeout(30000);
		    		  addrin=new BufferedReader(new InputStreamReader(getinfo.getInputStream()));
		    		  DPaddr=addrin.readLine();
		    		  DPport=Integer.parseInt(addrin.readLine());
		      		 			
		    	  }
		    	  catch(Exception e)
		    	  {
		    		  e.printStackTrace();
		    		  if(handlergetrank!=null)
		    			  handlergetrank.sendEmptyMessage(0);
		    		  return;
		    	  }
		    	  finally
		    		{
		    			
		    			try 
 			    	    { 
 			    	          if(addrin!= null) 
 			    	        	  addrin.close(); 
 			    	    }
		    			catch (IOException e) { 
 			    	          e.printStackTrace(); 
 			    	    }
		    			 		  
		    			try 
 			    	    { 
 			    	          if(getinfo!= null) 
 			    	        	  getinfo.close(); 
 			    	    }
		    			catch (IOException e) { 
 			    	          e.printStackTrace(); 
 			    	    } 
		    		}
				  try
				  {
					  getinfo2=new Socket(DPaddr,DPport);
					  getinfo2.setSoTimeout(30000);
					  	
					  in=new BufferedReader(new InputStreamReader(getinfo2.getInputStream(),"GBK"));
					  osw=new OutputStreamWriter(getinfo2.getOutputStream(),"GBK"); //写出输出流  
					  bw=new BufferedWriter(osw);  //写出缓存流  
					  out=new PrintWriter(bw,true);//写出打印输
					  if(in.readLine().equals("!@#%^DR422f"))//连接成功
					  {
						  out.println(107);
						  out.println(userid);
						  out.println(password);
						  out.println(Integer.toString(pageto));
						  
						  // The first two reply lines are the page count and the page number; if
						  // either is not a number, the rows are skipped and ranklist keeps its
						  // earlier content.
						  totalpage=Integer.parseInt(in.readLine());
						  curpage=Integer.parseInt(in.readLine());
						  int i=0;
						  String messagein=null;
						  for(;i<20;i++)
						  {
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="eo*f#$%c91";
							  // A null line or the end marker in place of a user id ends the page
							  // before 20 rows.
							  if(messagein.equals("eo*f#$%c91"))
								  break;
							  ranklist[i].putString("userid", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("rank", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("level", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("win", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("lose", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("draw", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("gamenbr", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("winrate", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("attack", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("attackwinrate", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("defense", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("defensewinrate", messagein);
							  
							  ranklist[i].putInt("flag", 1);
						  }
						  // Flag 0 after the last row stops AddRank; a full page of 20 rows needs
						  // no marker.
						  if(i<20)
							  ranklist[i].putInt("flag", 0);
					  }
					  
				  }
				  catch(Exception e)
				  {
					  e.printStackTrace();
				  }
				  finally
					{
						try 
						{ 
						      if(in!= null) 
						    	  in.close(); //断开连 
						} 		
						catch (IOException e) { 
						      e.printStackTrace(); 
						}
						
						if(out!= null) 
					    	  out.close(); //断开连 
						
						try 
				    	{ 
				          if(getinfo2!= null) 
				        	  getinfo2.close(); 
				    	}
		    			catch (IOException e) { 
				          e.printStackTrace(); 
				    	} 
					}
					if(handlergetrank!=null)
					{
			    		Message msg=handlergetrank.obtainMessage();
			    		handlergetrank.sendMessage(msg);	
					}
			}
		}.start();
	}

	/**
	 * Fetches one page of up to 40 records with request 106, sending the related user and the last
	 * id seen, into allrecordid, allrecordtime and allrecord; an id line that is null or the end
	 * marker ends the page. handlergetrecord is posted after a failed dispatch lookup and after
	 * the exchange.
	 */
	public void GetAllRecord(final String relateduserid, final String lastid) {
		new Thread() {
			public void run() {
				Socket getserver = null;
				BufferedReader DPin = null;
				PrintWriter DPout = null;
				String DPaddr;
				int DPport;
				// The first server answers with the address and port of the data server
				Socket server = null;
				BufferedReader in = null;
				try {
					server = new Socket("www.dispatch.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(
							new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					if (handlergetrecord != null)
						handlergetrecord.sendEmptyMessage(0);
					return;
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (server != null)
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

				try {
					getserver = new Socket(DPaddr, DPport);
					getserver.setSoTimeout(30000);
					DPin = new BufferedReader(new InputStreamReader(
							getserver.getInputStream(), "GBK"));
					DPout = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(getserver.getOutputStream(),
									"GBK")), true);
					// readLine returns null if the server closes first, and the equals call then
					// throws; the catch ends the exchange and the handler is still posted.
					String messagein = DPin.readLine();
					if (messagein.equals("!@#%^DR422f")) {
						DPout.println(106);
						DPout.println(userid);
						DPout.println(password);
						DPout.println(relateduserid);
						DPout.println(lastid);
						for (int i = 0; i < 40; i++) {
							allrecordid[i] = DPin.readLine();
							if (allrecordid[i] == null)
								allrecordid[i] = "eo*f#$%c91";
							if (allrecordid[i].equals("eo*f#$%c91"))
								break;
							allrecordtime[i] = DPin.readLine();
							if (allrecordtime[i] == null)
								allrecordtime[i] = "";
							allrecord[i] = DPin.readLine();
							if (allrecord[i] == null)
								allrecord[i] = "";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (DPin != null)
						try {
							DPin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (DPout != null)
						DPout.close();
					if (getserver != null)
						try {
							getserver.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				if (handlergetrecord != null) {
					Message m = handlergetrecord.obtainMessage();
					handlergetrecord.sendMessage(m);
				}
			}
		}.start();
	}

	/**
	 * Fetches up to 40 opponents with request 102 into the userlist Bundles, four lines each: id,
	 * wins, losses and win rate. handleruserlist is posted after a failed dispatch lookup and
	 * after the exchange.
	 */
	public void GetUserList() {

		new Thread() {
			public void run() {
				Socket getserver = null;
				BufferedReader DPin = null;
				PrintWriter DPout = null;
				String DPaddr;
				int DPport;
				// The first server answers with the address and port of the data server
				Socket server = null;
				BufferedReader in = null;
				try {
					server = new Socket("www.dispatch.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(
							new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					if (handleruserlist != null)
						handleruserlist.sendEmptyMessage(0);
					return;
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (server != null)
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

				try {
					getserver = new Socket(DPaddr, DPport);
					getserver.setSoTimeout(30000);
					DPin = new BufferedReader(new InputStreamReader(
							getserver.getInputStream(), "GBK"));
					DPout = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(getserver.getOutputStream(),
									"GBK")), true);
					String messagein = DPin.readLine();
					if (messagein.equals("!@#%^DR422f")) {
						DPout.println(102);
						DPout.println(userid);
						DPout.println(password);
						int i;
						for (i = 0; i < 40; i++) {
							messagein = DPin.readLine();
							if (messagein == null)
								messagein = "eo*f#$%c91";
							if (messagein.equals("eo*f#$%c91"))
								break;
							userlist[i].putString("userid", messagein);
							messagein = DPin.readLine();
							if (messagein == null)
								messagein = "";
							userlist[i].putString("win", messagein);
							messagein = DPin.readLine();
							if (messagein == null)
								messagein = "";
							userlist[i].putString("lose", messagein);
							messagein = DPin.readLine();
							if (messagein == null)
								messagein = "";
							userlist[i].putString("winrate", messagein);
							// result is reset to "-1" on every load, so each listed opponent can
							// be attacked again.
							userlist[i].putString("result", "-1");
							userlist[i].putString("flag", "1");
						}
						// The loop stops at 40 rows or at the end marker; a closing flag "0" is
						// written only in the second case.
						if (i < 40)
							userlist[i].putString("flag", "0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (DPin != null)
						try {
							DPin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (DPout != null)
						DPout.close();
					if (getserver != null)
						try {
							getserver.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				if (handleruserlist != null) {
					Message m = handleruserlist.obtainMessage();
					handleruserlist.sendMessage(m);
				}
			}
		}.start();
	}

	/**
	 * Reads the current city code from a settings file. The first line is an index from 0 to 4,
	 * and the code is the number before "|" on the line reached after index+1 further reads.
	 * Returns that code, -1 when that line is missing or empty, and -2 when the file is absent or
	 * unreadable, the index is out of range or not a number, there is no "|", or the code does not
	 * parse.
	 */
	@SuppressWarnings("resource")
	public int ReadCurCity() {
		int curcity = 0;
		String filename = "/data/data/Buddy.ZF/WEATHER/v25.ini";
		File f = new File(filename);
		if (!f.exists()) {
			return -2;
		}
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new java.io.FileReader(f);
			br = new BufferedReader(fr);
			String str = br.readLine();
			boolean error = false;
			try {
				curcity = Integer.parseInt(str);
				if ((curcity < 0) || (curcity > 4))
					error = true;
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				error = true;
			}
			if (!error) {
				// A first line of "2" makes three more reads, so str ends as the fourth line of
				// the file; a line beginning "123|" then yields 123.
				for (int i = 0; i <= curcity; i++) {
					str = br.readLine();
				}
				if (str == null)
					str = "";
				if (str.equals(""))
					return -1;
				int r = str.indexOf("|");
				if (r == -1)
					return -2;
				str = str.substring(0, r);
				try {
					int curcode = Integer.parseInt(str);
					return curcode;
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					error = true;
				}
			}
			if (error)
				return -2;
			return 0;
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return -2;
	}

	// Asks the server for the result of a fight against target, stores it in
	// the fields of this object and then notifies handlerresult.
	public void GetFightResult(final String target) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String UnitedServerAddr = "www.gamehub.example";
				int UnitedServerPort = 51700;
				String DPaddr = "";
				int DPport = 0;
				Socket DPsocket = null;
				PrintWriter messageout = null;
				BufferedReader messagein = null;
				Socket usocket = null;
				BufferedReader uin = null;
				// the united server tells the address and port of the data server
				try {
					usocket = new Socket(UnitedServerAddr, UnitedServerPort);
					usocket.setSoTimeout(30000);
					uin = new BufferedReader(new InputStreamReader(usocket.getInputStream()));
					DPaddr = uin.readLine();
					DPport = Integer.parseInt(uin.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (uin != null) {
						try {
							uin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (usocket != null) {
						try {
							usocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				try {
					DPsocket = new Socket(DPaddr, DPport);
					DPsocket.setSoTimeout(30000);
					messagein = new BufferedReader(new InputStreamReader(DPsocket.getInputStream(), "GBK"));
					messageout = new PrintWriter(new BufferedWriter(new OutputStreamWriter(DPsocket.getOutputStream(), "GBK")), true);
					if (messagein.readLine().equals("!@#%^DR422f")) {
						messageout.println(104);
						messageout.println(userid);
						messageout.println(password);
						messageout.println(target);
						allowtoattack = messagein.readLine();
						if (allowtoattack == null) {
							allowtoattack = "0";
						}
						// Only "true" means the fight took place; then six triples follow in the
						// order weather, description, value, which differs from the weather,
						// value, description order of the sign-in reply.
						if (allowtoattack.equals("true")) {
							for (int i = 0; i < 6; i++) {
								vsweather[i] = messagein.readLine();
								if (vsweather[i] == null) {
									vsweather[i] = "晴";
								}

								vsspecialdes[i] = messagein.readLine();
								if (vsspecialdes[i] == null) {
									vsspecialdes[i] = "";
								}

								vsspecial[i] = messagein.readLine();
								if (vsspecial[i] == null) {
									vsspecial[i] = "0";
								}
							}
							vsspecial[6] = messagein.readLine();
							if (vsspecial[6] == null) {
								vsspecial[6] = "0";
							}

							// Eight result lines; result[6] and result[7] feed the money
							// calculation of dialog 50.
							for (int i = 0; i < 8; i++) {
								result[i] = messagein.readLine();
								if (result[i] == null) {
									result[i] = "0";
								}
							}

							newfighttime = messagein.readLine();
							if (newfighttime == null) {
								newfighttime = "";
							}

							newfightdes = messagein.readLine();
							if (newfightdes == null) {
								newfightdes = "";
							}

							// extraimg names the weather image and extraimgnbr the text shown
							// beside it in dialog 50.
							extraimg = messagein.readLine();
							extraimgnbr = messagein.readLine();
							if (extraimgnbr == null) {
								extraimgnbr = "0";
							}

							String pillstatus = messagein.readLine();
							if (pillstatus == null) {
								pillstatus = "0";
							}
							if (pillstatus.equals("1")) {
								pillused = true;
							} else {
								pillused = false;
							}

							// The sign of result[7] becomes the row's result: text containing "-"
							// gives "2", the loss icon, exactly "0" gives "0", the draw icon, and
							// anything else "1", the win icon; so "-3" gives "2" and "4" gives
							// "1".
							if (result[7].contains("-")) {
								userlist[selpos].putString("result", "2");
							} else if (result[7].equals("0")) {
								userlist[selpos].putString("result", "0");
							} else {
								userlist[selpos].putString("result", "1");
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (messagein != null) {
						try {
							messagein.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (messageout != null) {
						messageout.close();
					}
					if (DPsocket != null) {
						try {
							DPsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (handlerresult != null) {
					Message msg = handlerresult.obtainMessage();
					handlerresult.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	/**
	 * Fetches the info view's data with request 108: five value lines into info, a count and that
	 * many title, chance and description triples into a new chancelist, then eight tool counts
	 * stored as tool1 to tool8 with a "×" prefix. A count line that is not a number gives an empty
	 * chance list.
	 */
	public void GetWFInfo() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String DPaddr = "";
				int DPport = 0;
				String UnitedServerAddr = "www.gamehub.example";
				int UnitedServerPort = 51700;

				Socket DPsocket = null;
				Socket uss = null; // united server socket
				PrintWriter messageout = null;
				BufferedReader messagein = null;
				BufferedReader uin = null; // United server input

				try {
					uss = new Socket(UnitedServerAddr, UnitedServerPort);
					uss.setSoTimeout(30000);
					uin = new BufferedReader(new InputStreamReader(uss.getInputStream()));
					DPaddr = uin.readLine(); // get dp address
					DPport = Integer.parseInt(uin.readLine()); // get dp port
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (uin != null) {
						try {
							uin.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (uss != null) {
						try {
							uss.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				try {
					DPsocket = new Socket(DPaddr, DPport);
					DPsocket.setSoTimeout(30000);
					messagein = new BufferedReader(new InputStreamReader(
							DPsocket.getInputStream(), "GBK"));
					messageout = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(DPsocket.getOutputStream(),
									"GBK")), true);
					if (messagein.readLine().equals("!@#%^DR422f")) {
						messageout.println(108);
						// get Info about user itself
						String messagein_s;
						// should be this user's id
						messageout.println(userid);
						messageout.println(password);

						messagein_s = messagein.readLine(); // self salary
						if (messagein_s == null) {
							messagein_s = "0";
						}
						info.putString("salary", messagein_s);
						messagein_s = messagein.readLine(); // next day salary
						if (messagein_s == null) {
							messagein_s = "0";
						}
						info.putString("tomorrowmoney", messagein_s);
						messagein_s = messagein.readLine(); // level
						if (messagein_s == null) {
							messagein_s = "1";
						}
						info.putString("level", messagein_s);
						messagein_s = messagein.readLine(); // exp
						if (messagein_s == null) {
							messagein_s = "0";
						}
						info.putString("exp", messagein_s);
						messagein_s = messagein.readLine(); // next exp
						if (messagein_s == null) {
							messagein_s = "0";
						}
						info.putString("nextexp", messagein_s);

						int chancelistlength = 0;
						try {
							chancelistlength = Integer.parseInt(messagein.readLine());
						} catch (Exception e) {
							e.printStackTrace();
						}
						// chancelist is replaced only after the greeting and the five value lines,
						// so an exchange that fails earlier keeps the previous list.
						chancelist = new Bundle[chancelistlength];
						for (int i = 0; i < chancelistlength; i++) {
							chancelist[i] = new Bundle();
							messagein_s = messagein.readLine(); // title
							if (messagein_s == null) {
								messagein_s = "";
							}
							chancelist[i].putString("title", messagein_s);
							messagein_s = messagein.readLine(); // chance
							if (messagein_s == null) {
								messagein_s = "";
							}
							chancelist[i].putString("chance", messagein_s);
							messagein_s = messagein.readLine(); // description
							if (messagein_s == null) {
								messagein_s = "";
							}
							chancelist[i].putString("des", messagein_s);
						}

						for (int i = 0; i < 8; i++) {
							messagein_s = messagein.readLine();
							if (messagein_s == null) {
								messagein_s = "×0";
							}
							if (messagein_s.equals("")) {
								messagein_s = "×0";
							}
							// Keys are 1-based: the first count read, "3", is stored under tool1
							// as "×3".
							info.putString("tool" + Integer.toString(i + 1), "×" + messagein_s);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (messagein != null) {
						try {
							messagein.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (messageout != null) {
						messageout.close();
					}
					if (DPsocket != null) {
						try {
							DPsocket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				if (handlerchance != null) {
					Message msg = handlerchance.obtainMessage();
					handlerchance.sendMessage(msg);
				}
			}
		};
		thread.start();
	}
	//获取工具数据
	public void GetWFToolsNbr() {//与服务器通信：获取各种工具的持有数量
		// Request 109 returns eight counts in tool order; a null or empty line is stored as "0",
		// which dialog 51 treats as a tool not owned.
		new Thread() {
			@Override
			public void run() {
				String ip = "www.weatherserver.example";
				int port = 51700;

				Socket server = null;
				BufferedReader in = null;
				PrintWriter out = null;
				//先向分发服务器获取实际连接的地址和端口，失败则直接结束
				try {
					server = new Socket(ip, port);
					server.setSoTimeout(30000);							//设置阻塞时间
					in = new BufferedReader(new InputStreamReader(
							server.getInputStream()));
					// The dispatch reply overwrites ip and port, which the second connection then
					// uses.
					ip=in.readLine();
					port=Integer.parseInt(in.readLine());
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				//启动连接
				try {
					server = new Socket(ip, port);	

					server.setSoTimeout(30000);							//设置阻塞时间
					in = new BufferedReader(new InputStreamReader(
							server.getInputStream(), "GBK"));

					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(server.getOutputStream(),
									"GBK")), true);
					
					String handshake = in.readLine();
					
					if (handshake.equals("!@#%^DR422f")) {
						
						out.println("109");						//获取各种工具的当前数量
						out.println(userid);
						out.println(password);
						for(int i=0;i<8;i++)
						{
							String messagein = in.readLine();
							if (messagein == null)
							{
								messagein = "0";
							}
	                        if(messagein.equals(""))
							{
								messagein="0";
							}
						toolsnbr[i] = messagein;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 关闭连接
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (handlertoolsnbr != null) {
					Message msg = handlertoolsnbr.obtainMessage();
					handlertoolsnbr.sendMessage(msg);
				}
			}
		}.start();

	}
	//通过网络向服务器变换天气数据
	public void WFChangeWeather(final int weathernbr,final String newweather,final int toolsel) {//使用指定天气符号代替当前天气符号
		// Request 110 sends the 1-based slot, the new weather text and the 1-based tool number;
		// one reply line is read and ignored, and handlerchangew is posted afterwards.
		new Thread() {
			@Override
			public void run() {
				String ip = "www.weatherserver.example";
				int port = 51700;

				Socket server = null;
				BufferedReader in = null;
				PrintWriter out = null;
				//先向分发服务器获取实际连接的地址和端口，失败则直接结束
				try {
					server = new Socket(ip, port);
					server.setSoTimeout(30000);							//设置阻塞时间
					in = new BufferedReader(new InputStreamReader(
							server.getInputStream()));
					ip=in.readLine();
					port=Integer.parseInt(in.readLine());
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				//启动连接
				try {
					server = new Socket(ip, port);

					server.setSoTimeout(30000);							//设置阻塞时间
					in = new BufferedReader(new InputStreamReader(
							server.getInputStream(), "GBK"));

					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(server.getOutputStream(),
									"GBK")), true);
					
					String handshake = in.readLine();
					
					if (handshake.equals("!@#%^DR422f")) {
						
						out.println("110");						//变换天气
						out.println(userid);
						out.println(password);
						out.println(Integer.toString(weathernbr));
						out.println(newweather);
						out.println(Integer.toString(toolsel));
						// Reading the reply line holds the connection open until a line arrives or
						// the 30-second timeout set above runs out, so the handler is posted only
						// after the server has answered or the wait has ended.
						in.readLine();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 关闭连接
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (handlerchangew != null) {
					Message msg = handlerchangew.obtainMessage();
					handlerchangew.sendMessage(msg);
				}
				
			}
		}.start();

	}
	//返回上一级界面
	public void WFBackToLastView()
	{
		// From level 0 back finishes the activity; from level 1 it rebuilds the main view recorded
		// in viewhis[0], and any other code there leaves the view as it is.
		if(level==0)finish();
		else if(viewhis[level-1]==1)ShowMain();
		else if(viewhis[level-1]==0)ShowMainUnsigned();
	}
	
	//加载通过服务器更新内容的资源
	public void SetResourcefromUrl(String srcname,int srcid,Dialog d,boolean nt)//srcid是imageviewID,d是Dialog或为null
	{
		// Builds the image address from srcname and asks Ex_ImageLoader for it. A drawable
		// returned at once is set directly; otherwise the view shows the blank image, the callback
		// sets the image if it is called later, and nt adds a wait toast. The view is looked up in
		// d when d is given, else in the activity's layout.
		Ex_ImageLoader imgloader=new Ex_ImageLoader(1);	
		 if(d!=null){
			 final ImageView img=(ImageView)d.findViewById(srcid);
			 Drawable cacheImage = null;
			 // A null or empty name skips the loader, so the view stays blank.
			 if(srcname!=null&&!srcname.equals(""))
				 cacheImage=imgloader.loadDrawable("http://drawable.weatherserver.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback(){
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
						try {
								img.setImageDrawable(imageDrawable);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					});
					if (cacheImage != null){
						  try {
								img.setImageDrawable(cacheImage);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else{
						 try {
							img.setImageResource(R.drawable.blank);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(nt)
							Toast.makeText(instance,"部分界面加载中，请稍候...",Toast.LENGTH_SHORT).show();
					}
				}
			 else{
				 final ImageView img=(ImageView)findViewById(srcid);
				 Drawable cacheImage = null;
				 if(srcname!=null&&!srcname.equals(""))
					 cacheImage=imgloader.loadDrawable("http://drawable.weatherserver.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback(){
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								try {
										img.setImageDrawable(imageDrawable);	
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						if (cacheImage != null){
							  try {
									img.setImageDrawable(cacheImage);	
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else{
							 try {
								img.setImageResource(R.drawable.blank);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(nt)
								Toast.makeText(instance,"部分界面加载中，请稍候...",Toast.LENGTH_SHORT).show();
						}
						}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always moves up through WFBackToLastView and is consumed; other keys keep their
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WFBackToLastView();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	//创建无标题的对话框
	@Override
	protected Dialog onCreateDialog(int id) {

		// Every id gets the same empty dialog without a title and with the soft keyboard hidden;
		// its content comes from onPrepareDialog.
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}

	protected void onPrepareDialog(int id, final Dialog dialog) {
		// Each case sets the layout and listeners anew, because the dismiss listener at the end
		// swaps in a blank layout.
		switch (id) {
		case 47: // message box
			dialog.setContentView(R.layout.weatherfight_dialog_msgbox);
			TextView tmsg = (TextView) dialog.findViewById(R.id.message);
			// message is copied at prepare time, so it must be set before showDialog(47) is
			// called.
			tmsg.setText(message);
			Button bclose = (Button) dialog.findViewById(R.id.cancel);
			bclose.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;
		case 48: // ask to sign in
			dialog.setContentView(R.layout.weatherfight_dialog_ask);
			Button busepills = (Button) dialog.findViewById(R.id.usepills);
			busepills.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// Both ask dialogs can open MysteryPills with func "2" and from
					// "weatherfight"; the ask dialog is not dismissed by this.
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "2");
					intent.putExtra("from", "weatherfight");
					startActivity(intent);
				}
			});
			TextView tmsg1 = (TextView) dialog.findViewById(R.id.message);
			tmsg1.setText(message);
			Button bsubmit = (Button) dialog.findViewById(R.id.submit);
			bsubmit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					// ReadCurCity's -2 and -1 lead to two different messages; any other value is
					// sent as the city id.
					int cityid = ReadCurCity();
					if (cityid == -2) {
						message = "获取当前城市失败！请打开“小V天气”重新设置当前城市！";
						showDialog(47);
					} else if (cityid == -1) {
						message = "当前城市为空！请打开“小V天气”设置当前城市！";
						showDialog(47);
					} else {
						final ProgressDialog pdialog = ProgressDialog.show(instance,
								"", "正在登记...", true);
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
						// The handler is set before SignIn runs. Unlike the other handlers, it
						// calls ShowMain after a successful sign-in even when the progress dialog
						// was already closed with back.
						handlersignin = new Handler(Looper.getMainLooper()) {
							public void handleMessage(Message msg) {
								if (pdialog != null && pdialog.isShowing()) {
									pdialog.dismiss();
								}
								if (signed) ShowMain();
							}
						};
						SignIn(cityid);
					}
				}
			});
			Button bcancel = (Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;
		case 49: // ask to fight
			dialog.setContentView(R.layout.weatherfight_dialog_ask);
			Button busepills1 = (Button) dialog.findViewById(R.id.usepills);
			busepills1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "2");
					intent.putExtra("from", "weatherfight");
					startActivity(intent);
				}
			});
			TextView tmsg2 = (TextView) dialog.findViewById(R.id.message);
			tmsg2.setGravity(Gravity.CENTER);
			tmsg2.setText(message);
			Button bsubmit1 = (Button) dialog.findViewById(R.id.submit);
			bsubmit1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					final ProgressDialog pdialog = ProgressDialog.show(instance,
							"", "请稍候...", true);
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
					handlerresult = new Handler(Looper.getMainLooper()) {
						public void handleMessage(Message msg) {
							if (pdialog == null)
								return;
							if (!pdialog.isShowing())
								return;
							pdialog.dismiss();
							if (allowtoattack.equals("true")) {// 允许进攻
								showDialog(50);
								// Shifts own records down one slot, dropping index 39, so the
								// record at 0 moves to 1 and the new fight takes index 0.
								for (int i = 39; i > 0; i--) {
									myrecordtime[i] = myrecordtime[i - 1];
									myrecord[i] = myrecord[i - 1];
								}
								myrecordtime[0] = newfighttime;
								myrecord[0] = newfightdes;
								// 修改当前行
								HashMap<String, Object> map = new HashMap<String, Object>();
								String line = userlist[selpos].getString("userid");
								if (line == null)
									line = "";
								map.put("userid", line);
								line = userlist[selpos].getString("win");
								if (line == null)
									line = "";
								map.put("win", "胜：" + line);
								line = userlist[selpos].getString("lose");
								if (line == null)
									line = "";
								map.put("lose", "负：" + line);
								line = userlist[selpos].getString("winrate");
								if (line == null)
									line = "";
								map.put("winrate", "胜率：" + line);
								String counters = userlist[selpos].getString("result");
								if (counters == null)
									counters = "-1";
								map.put("result", counters);
								if (counters.equals("0")) {
									map.put("iresult", R.drawable.wf_item_draw);
								} else if (counters.equals("1")) {
									map.put("iresult", R.drawable.wf_item_win);
								} else if (counters.equals("2")) {
									map.put("iresult", R.drawable.wf_item_lose);
								} else {
									map.put("iresult", R.drawable.blank);
								}
								if (counters.equals("-1")) {
									if (selpos % 2 == 0) {
										map.put("type", "15");
									} else {
										map.put("type", "16");
									}
								} else {
									if (selpos % 2 == 0) {
										map.put("type", "18");
									} else {
										map.put("type", "19");
									}
								}
								listItem_userlist.remove(selpos);
								listItem_userlist.add(selpos, map);
								// The adapter is notified only while the opponent list is on
								// screen; otherwise only the row data changes.
								if (viewhis[level] == 2) {
									ListView list = (ListView) findViewById(R.id.userlist);
									SpecialAdapter listItemAdapter_userlist = (SpecialAdapter) list
											.getAdapter();
									listItemAdapter_userlist.notifyDataSetChanged();
								}
							} else {
								// When the fight was not allowed, the first reply line is shown as
								// the hourly attack limit.
								message = "    每小时最多只能发起"
										+ allowtoattack + "次进攻！";
								showDialog(47);
							}
							// showDialog(50) above prepares the dialog at once, and its
							// General.ChangeMoney call has already run, so the money shown here
							// includes the fight's change.
							TextView tcurmoney = (TextView) findViewById(R.id.curmoney);
							tcurmoney.setText(Integer.toString(General.GetMoney()));
						}
					};
					GetFightResult(vsuserid);
				}
			});
			Button bcancel1 = (Button) dialog.findViewById(R.id.cancel);
			bcancel1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			break;
		case 50: // fight result
			dialog.setContentView(R.layout.weatherfight_dialog_fight);
			SetResourcefromUrl("weatherfightbg_result", R.id.bg1, dialog, true);
			ImageView iweather1 = (ImageView) dialog.findViewById(R.id.iweather1);
			ImageView iweather2 = (ImageView) dialog.findViewById(R.id.iweather2);
			ImageView iweather3 = (ImageView) dialog.findViewById(R.id.iweather3);
			ImageView iweather4 = (ImageView) dialog.findViewById(R.id.iweather4);
			ImageView iweather5 = (ImageView) dialog.findViewById(R.id.iweather5);
			ImageView iweather6 = (ImageView) dialog.findViewById(R.id.iweather6);
			ImageView ivsweather1 = (ImageView) dialog.findViewById(R.id.ivsweather1);
			ImageView ivsweather2 = (ImageView) dialog.findViewById(R.id.ivsweather2);
			ImageView ivsweather3 = (ImageView) dialog.findViewById(R.id.ivsweather3);
			ImageView ivsweather4 = (ImageView) dialog.findViewById(R.id.ivsweather4);
			ImageView ivsweather5 = (ImageView) dialog.findViewById(R.id.ivsweather5);
			ImageView ivsweather6 = (ImageView) dialog.findViewById(R.id.ivsweather6);
			// Own weather fills the first six images and the opponent's the next six, with the
			// second argument alternating as in ShowMain.
			iweather1.setBackgroundResource(General.GetWeatherImage(
					weather[0], true));
			iweather2.setBackgroundResource(General.GetWeatherImage(
					weather[1], false));
			iweather3.setBackgroundResource(General.GetWeatherImage(
					weather[2], true));
			iweather4.setBackgroundResource(General.GetWeatherImage(
					weather[3], false));
			iweather5.setBackgroundResource(General.GetWeatherImage(
					weather[4], true));
			iweather6.setBackgroundResource(General.GetWeatherImage(
					weather[5], false));
			ivsweather1.setBackgroundResource(General.GetWeatherImage(
					vsweather[0], true));
			ivsweather2.setBackgroundResource(General.GetWeatherImage(
					vsweather[1], false));
			ivsweather3.setBackgroundResource(General.GetWeatherImage(
					vsweather[2], true));
			ivsweather4.setBackgroundResource(General.GetWeatherImage(
					vsweather[3], false));
			ivsweather5.setBackgroundResource(General.GetWeatherImage(
					vsweather[4], true));
			ivsweather6.setBackgroundResource(General.GetWeatherImage(
					vsweather[5], false));
			TextView tspecial = (TextView) dialog.findViewById(R.id.special);
			TextView tvsspecial = (TextView) dialog.findViewById(R.id.vsspecial);
			tspecial.setText("额外点数" + special[6]);
			tvsspecial.setText("额外点数" + vsspecial[6]);
			TextView tresult1 = (TextView) dialog.findViewById(R.id.result1);
			TextView tresult2 = (TextView) dialog.findViewById(R.id.result2);
			TextView tresult3 = (TextView) dialog.findViewById(R.id.result3);
			TextView tresult4 = (TextView) dialog.findViewById(R.id.result4);
			TextView tresult5 = (TextView) dialog.findViewById(R.id.result5);
			TextView tresult6 = (TextView) dialog.findViewById(R.id.result6);
			TextView tresult7 = (TextView) dialog.findViewById(R.id.result7);
			TextView tresult8 = (TextView) dialog.findViewById(R.id.result8);
			tresult1.setText(result[0]);
			tresult2.setText(result[1]);
			tresult3.setText(result[2]);
			tresult4.setText(result[3]);
			tresult5.setText(result[4]);
			tresult6.setText(result[5]);
			tresult7.setText(result[6]);
			tresult8.setText(result[7]);
			TextView tvsspecialdes1 = (TextView) dialog.findViewById(R.id.vsspecialdes1);
			TextView tvsspecialdes2 = (TextView) dialog.findViewById(R.id.vsspecialdes2);
			TextView tvsspecialdes3 = (TextView) dialog.findViewById(R.id.vsspecialdes3);
			TextView tvsspecialdes4 = (TextView) dialog.findViewById(R.id.vsspecialdes4);
			TextView tvsspecialdes5 = (TextView) dialog.findViewById(R.id.vsspecialdes5);
			TextView tvsspecialdes6 = (TextView) dialog.findViewById(R.id.vsspecialdes6);
			tvsspecialdes1.setText(vsspecialdes[0] + vsspecial[0]);
			tvsspecialdes2.setText(vsspecialdes[1] + vsspecial[1]);
			tvsspecialdes3.setText(vsspecialdes[2] + vsspecial[2]);
			tvsspecialdes4.setText(vsspecialdes[3] + vsspecial[3]);
			tvsspecialdes5.setText(vsspecialdes[4] + vsspecial[4]);
			tvsspecialdes6.setText(vsspecialdes[5] + vsspecial[5]);
			TextView tvsuserid = (TextView) dialog.findViewById(R.id.defenseuserid);
			tvsuserid.setText(vsuserid + "的额外胜利点数");
			ImageView iresult = (ImageView) dialog.findViewById(R.id.iresult);
			TextView tmoneyresult = (TextView) dialog.findViewById(R.id.tmoneyresult);
			// The money change is result[7] minus result[6], forced to at least +1 on a win and at
			// most -1 on a loss: 3 and 1 give +2; 2 and 5 give -3, raised to +1 since result[7] is
			// positive; -1 and -4 give +3, lowered to -1. A value that is not a number makes the
			// fight a draw with no change.
			int m = 0;
			int r = 0;
			try {
				r = Integer.parseInt(result[7]);
				m = r - Integer.parseInt(result[6]);
				if (r > 0 && m <= 0) {
					m = 1;
				} else if (r < 0 && m >= 0) {
					m = -1;
				}
			} catch (NumberFormatException e) {
				r = 0;
				e.printStackTrace();
			}
			if (r < 0) {
				// ChangeMoney runs each time this dialog is prepared, that is once per
				// showDialog(50).
				General.ChangeMoney(m);
				iresult.setBackgroundResource(R.drawable.wf_lose);
				tmoneyresult.setText(Integer.toString(m));
				tmoneyresult.setTextColor(0xff960014);
			} else if (r > 0) {
				General.ChangeMoney(m);
				iresult.setBackgroundResource(R.drawable.wf_win);
				tmoneyresult.setText("+" + Integer.toString(m));
				tmoneyresult.setTextColor(0xff395f0b);
			} else {
				iresult.setBackgroundResource(R.drawable.wf_draw);
				tmoneyresult.setText("");
			}
			ImageView iextraimg = (ImageView) dialog.findViewById(R.id.iextraimg);
			TextView textranbr = (TextView) dialog.findViewById(R.id.textranbr);
			// Only the exact text "+0" hides the extra image and clears its padding; any other
			// value is shown with the image chosen for extraimg.
			if (extraimgnbr.equals("+0")) {
				iextraimg.setBackgroundResource(R.drawable.blank);
				textranbr.setText("");
				iextraimg.setPadding(0, 0, 0, 0);
			} else {
				iextraimg.setBackgroundResource(General
						.GetWeatherImage(extraimg, true));
				textranbr.setText(extraimgnbr);
			}
			Button close = (Button) dialog.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			// After the dialog is filled, each slot where one side holds "镜子" swaps weathers so
			// the mirror moves across: own "镜子" against "晴" becomes own "晴" and opponent "镜子". The
			// dialog already shows the values from before the swap.
			for (int i = 0; i < 6; i++) {
				if (weather[i].equals("镜子")) {
					weather[i] = vsweather[i];
					vsweather[i] = "镜子";
				} else if (vsweather[i].equals("镜子")) {
					vsweather[i] = weather[i];
					weather[i] = "镜子";
				}
			}
			ImageView ipillused = (ImageView) dialog.findViewById(R.id.ipillused);
			if (pillused) {
				ipillused.setBackgroundResource(R.drawable.mp_pillusedstamp);
			} else {
				ipillused.setBackgroundResource(R.drawable.blank);
			}
			break;
		case 51: // tools
			dialog.setContentView(R.layout.weatherfight_dialog_tools);
			final ImageView itoolsel1 = (ImageView) dialog
					.findViewById(R.id.itoolsel1);
			final ImageView itoolsel2 = (ImageView) dialog
					.findViewById(R.id.itoolsel2);
			final ImageView itoolsel3 = (ImageView) dialog
					.findViewById(R.id.itoolsel3);
			final ImageView itoolsel4 = (ImageView) dialog
					.findViewById(R.id.itoolsel4);
			final ImageView itoolsel5 = (ImageView) dialog
					.findViewById(R.id.itoolsel5);
			final ImageView itoolsel6 = (ImageView) dialog
					.findViewById(R.id.itoolsel6);
			final ImageView itoolsel7 = (ImageView) dialog
					.findViewById(R.id.itoolsel7);
			final ImageView itoolsel8 = (ImageView) dialog
					.findViewById(R.id.itoolsel8);
			// Each prepare starts with the first tool selected; the eight tool buttons only move
			// the highlight and set seltool.
			seltool = 0;
			itoolsel1.setBackgroundResource(R.drawable.tool_selected);
			itoolsel2.setBackgroundResource(R.drawable.tool_normal);
			itoolsel3.setBackgroundResource(R.drawable.tool_normal);
			itoolsel4.setBackgroundResource(R.drawable.tool_normal);
			itoolsel5.setBackgroundResource(R.drawable.tool_normal);
			itoolsel6.setBackgroundResource(R.drawable.tool_normal);
			itoolsel7.setBackgroundResource(R.drawable.tool_normal);
			itoolsel8.setBackgroundResource(R.drawable.tool_normal);
			TextView ttool1 = (TextView) dialog
					.findViewById(R.id.ttool1);
			TextView ttool2 = (TextView) dialog
					.findViewById(R.id.ttool2);
			TextView ttool3 = (TextView) dialog.findViewById(R.id.ttool3);
			TextView ttool4 = (TextView) dialog.findViewById(R.id.ttool4);
			TextView ttool5 = (TextView) dialog
					.findViewById(R.id.ttool5);
			TextView ttool6 = (TextView) dialog
					.findViewById(R.id.ttool6);
			TextView ttool7 = (TextView) dialog
					.findViewById(R.id.ttool7);
			TextView ttool8 = (TextView) dialog.findViewById(R.id.ttool8);
			ttool1.setText("×" + toolsnbr[0]);
			ttool2.setText("×" + toolsnbr[1]);
			ttool3.setText("×" + toolsnbr[2]);
			ttool4.setText("×" + toolsnbr[3]);
			ttool5.setText("×" + toolsnbr[4]);
			ttool6.setText("×" + toolsnbr[5]);
			ttool7.setText("×" + toolsnbr[6]);
			ttool8.setText("×" + toolsnbr[7]);
			Button btool1 = (Button) dialog.findViewById(R.id.itool1);
			Button btool2 = (Button) dialog.findViewById(R.id.itool2);
			Button btool3 = (Button) dialog.findViewById(R.id.itool3);
			Button btool4 = (Button) dialog.findViewById(R.id.itool4);
			Button btool5 = (Button) dialog.findViewById(R.id.itool5);
			Button btool6 = (Button) dialog.findViewById(R.id.itool6);
			Button btool7 = (Button) dialog.findViewById(R.id.itool7);
			Button btool8 = (Button) dialog.findViewById(R.id.itool8);
			btool1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 0;
					itoolsel1.setBackgroundResource(R.drawable.tool_selected);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 1;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_selected);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 2;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_selected);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool4.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 3;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_selected);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool5.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 4;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_selected);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool6.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 5;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_selected);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool7.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 6;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_selected);
					itoolsel8.setBackgroundResource(R.drawable.tool_normal);
				}
			});
			btool8.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					seltool = 7;
					itoolsel1.setBackgroundResource(R.drawable.tool_normal);
					itoolsel2.setBackgroundResource(R.drawable.tool_normal);
					itoolsel3.setBackgroundResource(R.drawable.tool_normal);
					itoolsel4.setBackgroundResource(R.drawable.tool_normal);
					itoolsel5.setBackgroundResource(R.drawable.tool_normal);
					itoolsel6.setBackgroundResource(R.drawable.tool_normal);
					itoolsel7.setBackgroundResource(R.drawable.tool_normal);
					itoolsel8.setBackgroundResource(R.drawable.tool_selected);
				}
			});
			Button bcancel2 = (Button) dialog.findViewById(R.id.cancel);
			bcancel2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			Button bok = (Button) dialog.findViewById(R.id.ok);
			bok.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					// A count of "0", an empty count or any negative count means the tool is not
					// owned; a toast is shown and the dialog stays open.
					if (toolsnbr[seltool].equals("0")
							|| toolsnbr[seltool].equals("")
							|| toolsnbr[seltool].contains("-")) { // 没有这种道具
						Toast.makeText(instance, "你没有这种道具",
								Toast.LENGTH_SHORT).show();
					} else { // 有这种道具
						final ProgressDialog pdialog = ProgressDialog.show(instance,
								"", "正在替换...", true);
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
						// Redraws the signed main view only if its wait dialog is still up and
						// that view, code 1, is on screen.
						handlerchangew = new Handler(Looper.getMainLooper()) {
							public void handleMessage(Message msg) {
								if (pdialog == null)
									return;
								if (!pdialog.isShowing())
									return;
								pdialog.dismiss();
								if (viewhis[level] == 1) {
									ShowMain();
								}
							}
						};
						// The local slot changes before the request is sent, so ShowMain in the
						// handler already draws the new weather. Slot 3, selweather 2, with tool
						// 7, seltool 6, sets "雨伞" and sends 3, "雨伞" and 7.
						switch (seltool) {
						case 0:
							weather[selweather] = "晴";
							WFChangeWeather(selweather + 1, "晴",
									seltool + 1);
							break;
						case 1:
							weather[selweather] = "雾";
							WFChangeWeather(selweather + 1, "雾",
									seltool + 1);
							break;
						case 2:
							weather[selweather] = "沙尘暴";
							WFChangeWeather(selweather + 1, "沙尘暴",
									seltool + 1);
							break;
						case 3:
							weather[selweather] = "大雪";
							WFChangeWeather(selweather + 1, "大雪",
									seltool + 1);
							break;
						case 4:
							weather[selweather] = "暴雪";
							WFChangeWeather(selweather + 1, "暴雪",
									seltool + 1);
							break;
						case 5:
							weather[selweather] = "太阳镜";
							WFChangeWeather(selweather + 1, "太阳镜",
									seltool + 1);
							break;
						case 6:
							weather[selweather] = "雨伞";
							WFChangeWeather(selweather + 1, "雨伞",
									seltool + 1);
							break;
						case 7:
							weather[selweather] = "镜子";
							WFChangeWeather(selweather + 1, "镜子",
									seltool + 1);
							break;
						}
						dialog.dismiss();
					}
				}
			});
			break;
		}
		// Dismissal swaps in a blank layout to release the views, which is why each case above
		// sets its layout again.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				dialog.setContentView(R.layout.blank);
				System.gc();
			}
		});
	}
}
