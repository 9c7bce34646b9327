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

/**
 * Activity for the weather fight screens. Its state lives in fixed-size arrays that onCreate fills
 * with defaults, and each kind of request has its own main-thread Handler field.
 */
public class WeatherFight extends Activity {
   String userid;																		//玩家id
   String password;
   int level;
   int pageto;
   int[] viewhis;
   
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
		// Each list is emptied before its reference is dropped.
		if(listItem!=null)	listItem.clear();
		if(listItem_rank!=null)	listItem_rank.clear();
		if(listItem_userlist!=null)	listItem_userlist.clear();
		listItem_userlist=null;
		listItem_rank=null;
		listItem=null;
  
  	// A blank layout replaces the current view after the fields are cleared.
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
  	// General.GetName() returns the user id at index 0 and the password at index 1.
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
  	// This loop fills only indices 0..5. The 7- and 8-slot arrays get their extra slots just
  	// below.
  	for(int i=0; i<6; i++){
  		weather[i] = "晴"; special[i]="0"; specialdes[i]="";
  		vsweather[i] = "晴"; vsspecial[i]="0"; vsspecialdes[i]="";
  		viewhis[i] = -1;
  		result[i] = "0";
  		toolsnbr[i] = "×0";
  	}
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

  	// special and vsspecial have 7 slots and result and toolsnbr have 8, so the slots past index 5
  	// are set here. specialdes and vsspecialdes stay at 6.
  	result[6] = result[7] = special[6] = vsspecial[6] = "0";
  	toolsnbr[6] = toolsnbr[7] = "×0";
  	
  	level = 0;
  	seltool = 0;
  	selweather = 0;
  	message = "";
  	signed = false;
  	downloadingrecord = false;
  	
  	userlist = new Bundle[40];
  	for(int i=0; i<40; i++) userlist[i]=new Bundle();
  	listItem = null;
  	lastrecordid = "";
  	allowtoattack = "1";
  	curpage = 0;
  	totalpage = 0;
  	pageto = 0;
  	ranklist = new Bundle[20];
  	for(int i=0; i<20; i++) ranklist[i]=new Bundle();
  	
  	info = new Bundle();
  	newfighttime = "";
  	newfightdes = "";
  	extraimg = "";
  	pillused = false;
  	
  	
  	// The dialog is created before the handler so the handler can check whether it is still
  	// showing.
  	final ProgressDialog pdialog = ProgressDialog.show(instance, "", "请稍候...", true);
  	pdialog.setCancelable(true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) 
   				{ pdialog.dismiss(); } 
   			// Returning false lets Back continue to its default handling after the dismiss.
   			return false;
			}
		});
		handlergetinfo = new Handler(Looper.getMainLooper()){
			@Override
			public void handleMessage(Message msg) {
				// The handler switches to the main screen only while the dialog is still up. If
				// the load was cancelled with Back, the current view stays.
				if(pdialog!=null&&pdialog.isShowing()){
					pdialog.dismiss();
					if(signed) ShowMain();
					else ShowMainUnsigned();
				}
	  		} 
		};
  	GetUserinfo();
  	CheckSDCard();
	}
	
   
  public void CheckSDCard(){
   	boolean sdCardExist = Environment.getExternalStorageState().equals( android.os.Environment.MEDIA_MOUNTED ); 
   	// The warning appears only when external storage is not mounted.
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
  
  boolean signed;
  String message;
   
   
   
   public void ShowMainUnsigned(){
   	setContentView(R.layout.weatherfight_main_unlogin);
		SetResourcefromUrl("head_weatherfight",R.id.listhead,null,true);
		SetResourcefromUrl("weatherfightbg_money",R.id.bg1,null,false);
		SetResourcefromUrl("weatherfightbg_arrows",R.id.bg2,null,false);
   	
		level = 0;
		// Level 0 is the main screen, and viewhis[level] records the view shown at that level.
		// viewhis has 6 slots, so level must stay within 0..5.
		viewhis[level] = 0;
		
		TextView tcurmoney = (TextView)WeatherFight.this.findViewById(R.id.curmoney);
		tcurmoney.setText(Integer.toString(General.GetMoney()));
   	TextView tsalary = (TextView)WeatherFight.this.findViewById(R.id.tomorowmoney);
		tsalary.setText(salary);
		
		ImageView ipillusedstamp = (ImageView)WeatherFight.this.findViewById(R.id.ipillused);
		if(pillused==true)	ipillusedstamp.setBackgroundResource(R.drawable.mp_pillusedstamp);
		else ipillusedstamp.setBackgroundResource(R.drawable.blank);
		
		
    ListView list = (ListView)WeatherFight.this.findViewById(R.id.recordlist);
		// This local list hides the field of the same name, so the field stays null here.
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
		
		for(int i=0; i<40; i++){
			HashMap<String, Object> map = new HashMap<String, Object>();
			// Rows stop at the first entry whose time equals this marker string. At most 40 rows
			// are added.
			if(myrecordtime[i].equals("eo*f#$%c91"))	break;		
			map.put("time", myrecordtime[i]);
			map.put("describ", myrecord[i]);
			// Even rows get type "15" and odd rows "16", so row styles alternate.
			if(i%2==0)	map.put("type", "15");
			else	map.put("type", "16");
			listItem.add(map);
		}
		listItemAdapter.notifyDataSetChanged();
    
    Button bsignin = (Button)WeatherFight.this.findViewById(R.id.signin);
    bsignin.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
				message = "        签到后你将参与天气大战，请确定你了解签到会产生的影响：\n"+
        "        1. 一旦签到，当天无法退出；\n"+
				"        2. 签到后你可以攻击别人，也会受到别人的攻击；\n"+
				"        3. 攻击别人时，如果你获胜，体力会增加，否则-1；\n"+
				"        4. 被别人攻击时，如果你获胜，则明天能恢复的体力+1，否则明天能恢复的体力-1；\n"+
				"        5. 一旦你明天能恢复的体力只剩50%，系统会对你实施保护，其他人不能再对你发起攻击。\n"+
				"        6. 战斗的胜负取决于交战双方在“小V天气”设置的当前城市的天气情况，以及随机获得的额外胜利点数。";
				// message is filled in first, and dialog 48 is opened right after it is set. The
				// same applies to dialog 47 below.
				WeatherFight.this.showDialog(48);
				Toast.makeText(WeatherFight.this.instance, 
     				"使用神秘药丸后攻击别人，就有机会得到“雨伞”、“太阳镜”、“镜子”等增加胜率的特殊道具", 
     				1).show();
   		}
   	});
    
    Button bstart = (Button)WeatherFight.this.findViewById(R.id.start);
    bstart.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
				message = "请先签到，然后才能开始战斗！";
				WeatherFight.this.showDialog(47);
   		}
   	});
    
    Button brecord = (Button)WeatherFight.this.findViewById(R.id.record);
    brecord.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
   			level = 1;
   			// Opening the records list moves to level 1 and records view 3 there.
   			viewhis[level] = 3;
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
				handlergetrecord = new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						// If the dialog is still up, it is closed and the records are added. If
						// Back already closed it, records are added only while downloadingrecord
						// is true.
						if(pdialog!=null){
							if(pdialog.isShowing()){
								pdialog.dismiss();
								AddRecord();
							}
							else if(downloadingrecord)	AddRecord();
						}
			  	} 
				};
		  	// The same marker string is passed as both arguments.
		  	GetAllRecord("d*&f%0a+!uhhl^.t","d*&f%0a+!uhhl^.t");
   		}
   	});
    
    Button brank = (Button)WeatherFight.this.findViewById(R.id.rank);
    brank.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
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
				handlergetrank = new Handler(Looper.getMainLooper()){
					@Override
					public void handleMessage(Message msg) {
						if(pdialog!=null&&pdialog.isShowing()){
							pdialog.dismiss();
							AddRank();
						}
			  	} 
				};
				// pageto is reset to 0 before each rank request from the main screen.
				pageto = 0;
		  	GetRank();
   		}
   	});

    Button binfo = (Button)WeatherFight.this.findViewById(R.id.info);
    binfo.setOnClickListener(new Button.OnClickListener(){
   		public void onClick(View v) {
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
   
  
   
   String[] weather;
   String[] special;
   String[] specialdes;
   String[] result;
   String toolsnbr[];
	ArrayList<HashMap<String, Object>> listItem;
   
   String salary;
   String vsuserid;
   String[] vsweather;
   String[] vsspecial;
   String[] vsspecialdes;
   Bundle[] userlist;
   Bundle[] ranklist;
 
   String[] myrecord;
   String[] myrecordtime;
   String[] allrecord;
   String[] allrecordtime;
   String lastrecordid;
   String[] allrecordid;
   boolean downloadingrecord;
   
   String allowtoattack;
   int curpage;
   int totalpage;
   
   Bundle[] chancelist;
   Bundle info;
   String newfighttime;
   String newfightdes;
   String extraimg;
   boolean pillused;
   		
   int selpos;
   
   String extraimgnbr;
   
   ArrayList<HashMap<String, Object>> listItem_userlist;
   ArrayList<HashMap<String, Object>> listItem_rank;
   
   int seltool;
   int selweather;
   
   Handler handlerchance;
   Handler handlerchangew;
   Handler handlergetinfo;
   Handler handlergetrank;
   Handler handlergetrecord;
   Handler handlerresult;
   Handler handlersignin;
   Handler handlertoolsnbr;
   Handler handleruserlist;
}
