/*
 * Runs the screen where the user spends, redeems and earns mystery pills. A grid of buttons picks
 * a function code, and the OK button opens one of three dialogs. Each action runs on a worker
 * thread that talks to a line-based socket service: the thread first asks a directory server for
 * the data server's address and port, then sends a numeric command, the stored user id and
 * password, and its parameters, one per line in GBK. Worker threads write replies into shared
 * fields such as result, message, pillsnbr and weibocontent, then post to a main-looper Handler
 * created just before the thread started; that handler reads the fields and updates the screen
 * only while its progress dialog is still showing. Status flags record which other screens need
 * refreshing, and the cancel button and the back key turn them into the result for the caller
 * named by the from extra. Sharing goes through the Weibo SDK in four steps: authorize, fetch text
 * and image, upload, then claim the share reward.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.weibo.sdk.android.Oauth2AccessToken;
import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;
import com.weibo.sdk.android.WeiboDialogError;
import com.weibo.sdk.android.WeiboException;
import com.weibo.sdk.android.api.StatusesAPI;
import com.weibo.sdk.android.net.RequestListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.URL;

/**
 * The activity's state lives in package-private and private fields that worker threads write and
 * main-thread handlers read, so a field's value is only meaningful right after the thread that
 * sets it has posted.
 */
public class MysteryPills extends Activity {
	/**
	 * Set to this in onCreate and cleared in onDestroy. Anonymous listeners and handlers use it,
	 * directly or through getInstance, as the Context for toasts, dialogs and SDK calls.
	 */
	private MysteryPills instance;
	/**
	 * Function code of the selected pill use, as a decimal string. It comes from the func extra
	 * (defaulting to "0"), is replaced by each function button, is read by the OK button, and is
	 * sent by UsePills when dialog 52 is submitted.
	 */
	String func;
	/**
	 * Extra text from the caller, or an empty string when absent. It appears in the confirm text
	 * for codes "3" and "5" and is sent as UsePills' parameter line for every code except "10".
	 */
	String extrapara;
	/**
	 * Name of the calling screen from the from extra, or "unknown". It picks which status flag is
	 * returned on exit and whether some results close the screen early.
	 */
	String intentfrom;
	/**
	 * Pill count read by GetPillsNbr. The value -1 means not yet known.
	 */
	int pillsnbr;
	/**
	 * Holds either the confirm text set by the OK button or reply text written by a worker thread.
	 * Handlers toast it after their thread posts, and dialog 52 shows it when prepared.
	 */
	String message;
	/**
	 * Reply code from the last UsePills call. UsePills sets it to "-1" before connecting and to
	 * "4" when the server closes without a code, and dialog 52's handler branches on it.
	 */
	String result;
	/**
	 * This field and the five after it are status flags, one per kind of caller. Each starts as
	 * "nochange" and is changed by successful pill uses; on exit, the flag whose name matches
	 * intentfrom decides the returned result.
	 */
	String exchange;
	String myresult;
	String shop;
	String bbsprison;
	String widget;
	String mystatus;
	/**
	 * Set to 1 by GetPillsNbr when the share reward was already claimed. The share banner is then
	 * swapped and the share button disabled.
	 */
	int shared;
	/**
	 * Set to 1 by GetPillsNbr when the buy button should be shown; pillshop holds the address that
	 * button opens.
	 */
	int showbuypill;
	/**
	 * Address opened by the buy button; GetPillsNbr fills it and turns a missing line into an
	 * empty string.
	 */
	String pillshop;
	/**
	 * Text to post, filled by GetShareContent. An empty value means failure, and "shared" means
	 * the reward was already taken, in which case weibourl is toasted instead of uploading.
	 */
	String weibocontent;
	/**
	 * First reply line of GetShareContent. It is used as the image address when uploading, or
	 * shown as a toast when weibocontent is "shared".
	 */
	String weibourl;
	/**
	 * Static, so a token read or granted in one instance is visible to later ones. It is reloaded
	 * from AccessTokenKeeper on each tap of the share button and replaced by AuthDialogListener on
	 * successful authorization.
	 */
	public static Oauth2AccessToken accessToken;
	/**
	 * Result text set by the upload callbacks on the SDK's thread. hweibo's handler toasts it when
	 * arg1 is not 1.
	 */
	String weiboresult;
	/**
	 * Running total of blessing coins gained through result "6", summed from each UsePills
	 * message's arg1. It is returned as a string to an "exchange" caller.
	 */
	int blessmget;
	/**
	 * Created lazily by showProgressDialog and reused afterwards.
	 */
	private ProgressDialog mProgressDialog;
	/**
	 * Returns the instance set in onCreate, for anonymous classes that need this activity as a
	 * Context.
	 */
	public MysteryPills getInstance() {
        return instance;
    }
	/**
	 * Each handler field is assigned on the main looper right before its worker thread starts, and
	 * the thread posts to whatever the field holds when it finishes; a null field makes the thread
	 * skip posting. handler serves UsePills, handlergetnbr GetPillsNbr, handlergetpills GetPills,
	 * hbroadcast SendBroadcast, hmakempserial MakeMPSerial, hgetshare GetShareContent, hgetpills
	 * GetSharePills, and hweibo the upload callbacks.
	 */
	private Handler handler;
	private Handler handlergetnbr;
	private Handler handlergetpills;
	private Handler hbroadcast;
	private Handler hmakempserial;
	private Handler hgetshare;
	private Handler hgetpills;
    private Handler hweibo;
    /**
     * Clears the instance, three handler fields and several strings. Worker threads check handler,
     * handlergetnbr and handlergetpills for null before posting, so a late reply for one of those
     * three is dropped instead of touching a destroyed screen. The layout is then swapped for a
     * blank one and a collection is requested.
     */
    @Override
    protected void onDestroy() {  
    	super.onDestroy();
    	instance=null;
    	handlergetpills=null;
    	handlergetnbr=null;
    	handler=null;
    	message=null;
    	extrapara=null;
    	intentfrom=null;
    	result=null;
    	func=null;
    	setContentView(R.layout.blank);
    	System.gc();
    }  
    /**
     * Reads the extras, loads the remote images, and wires every button. It then starts
     * GetPillsNbr behind a cancelable progress dialog and finally checks external storage.
     */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content;
        // requestWindowFeature throws if it is called afterwards.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		instance=this;
		final Intent intent = getIntent();
		// All six status flags start unchanged, so leaving without a successful action returns
		// "nochange".
		exchange="nochange";
		myresult="nochange";
		shop="nochange";
		bbsprison="nochange";
		widget="nochange";
		mystatus="nochange";
    	// A missing or empty func extra falls back to "0", the first button's code, so one button
    	// is highlighted below.
    	func=intent.getStringExtra("func"); 
    	if(func==null){
         	func="0";
        }else if(func.equals("")){
        	func="0";
        }
    	// Defaults keep the later equals calls on intentfrom and extrapara from meeting null.
    	intentfrom=intent.getStringExtra("from"); 
    	if(intentfrom==null){
    		intentfrom="unknown";
        }
    	extrapara=intent.getStringExtra("extrapara"); 
    	if(extrapara==null){
         	extrapara="";
        }
    	showbuypill=0;
		pillshop="";
    	setContentView(R.layout.mysterypills_main); 
		// Only the header image passes true for needtoast, so among these calls only it can raise
		// the loading toast when its image is not cached yet.
		SetResourcefromUrl("head_mp",R.id.listhead,null,true);
		SetResourcefromUrl("bg0_280",R.id.bg0,null,false);
		SetResourcefromUrl("bg_share",R.id.bg_share,null,false);
		SetResourcefromUrl("bg1",R.id.bg1,null,false);
		SetResourcefromUrl("bg2",R.id.bg2,null,false);
		SetResourcefromUrl("bg3",R.id.bg3,null,false);
		SetResourcefromUrl("bg4",R.id.bg4,null,false);
		SetResourcefromUrl("bg5",R.id.bg5,null,false);
		SetResourcefromUrl("bg6",R.id.bg6,null,false);
		SetResourcefromUrl("bg7",R.id.bg7,null,false);
		SetResourcefromUrl("bg9",R.id.bg9,null,false);
		SetResourcefromUrl("bg10",R.id.bg10,null,false);
		SetResourcefromUrl("bg11",R.id.bg11,null,false);
		SetResourcefromUrl("bg12",R.id.bg12,null,false);
		SetResourcefromUrl("bg13",R.id.bg13,null,false);
		SetResourcefromUrl("bg14",R.id.bg14,null,false);
		SetResourcefromUrl("bg15",R.id.bg15,null,false);
		SetResourcefromUrl("bg16",R.id.bg16,null,false);
		SetResourcefromUrl("bg17",R.id.bg17,null,false);
		SetResourcefromUrl("bg18",R.id.bg18,null,false);
		SetResourcefromUrl("bg20",R.id.bg20,null,false);
		SetResourcefromUrl("bg22",R.id.bg22,null,false);
		SetResourcefromUrl("bg23",R.id.bg23,null,false);
		
		// result and message start empty rather than null because dialog 52 and several handlers
		// call equals on or display them.
		result="";
		message="";
		pillsnbr=-1;
    	// Indexed by selection slot, not by func code; SetSelimg holds the code-to-slot mapping.
    	// Slots 7, 18 and 20 are left null, and SetSelimg's reset loop skips null entries.
    	final ImageView[] ifunc=new ImageView[23];
    	ifunc[0] = (ImageView) findViewById(R.id.ifunc1);
    	ifunc[1] = (ImageView) findViewById(R.id.ifunc2);
    	ifunc[2] = (ImageView) findViewById(R.id.ifunc3);
    	ifunc[3] = (ImageView) findViewById(R.id.ifunc4);
    	ifunc[4] = (ImageView) findViewById(R.id.ifunc5);
    	ifunc[5] = (ImageView) findViewById(R.id.ifunc6);
    	ifunc[6] = (ImageView) findViewById(R.id.ifunc7);
    	// Slot 7 has no image view, matching the absence of a bfunc8 button below.
    	ifunc[7] = null;
    	ifunc[8] = (ImageView) findViewById(R.id.ifunc9);
    	ifunc[9] = (ImageView) findViewById(R.id.ifunc10);
    	ifunc[10] = (ImageView) findViewById(R.id.ifunc11);
    	ifunc[11] = (ImageView) findViewById(R.id.ifunc12);
    	ifunc[12] = (ImageView) findViewById(R.id.ifunc13);
    	ifunc[13] = (ImageView) findViewById(R.id.ifunc14);
    	ifunc[14] = (ImageView) findViewById(R.id.ifunc15);
    	ifunc[15] = (ImageView) findViewById(R.id.ifunc16);
    	ifunc[16] = (ImageView) findViewById(R.id.ifunc17);
    	ifunc[17] = (ImageView) findViewById(R.id.ifunc18);
    	ifunc[19] = (ImageView) findViewById(R.id.ifunc20);
    	ifunc[21] = (ImageView) findViewById(R.id.ifunc22);
    	ifunc[22] = (ImageView) findViewById(R.id.ifunc23);

    	// Highlights the slot matching the incoming func before any button is pressed.
    	SetSelimg(func,ifunc);
		TextView tpills=(TextView) findViewById(R.id.pills);
		// pillsnbr was just set to -1, so this shows the fetching placeholder until handlergetnbr
		// writes the real count.
		if(pillsnbr==-1){
			tpills.setText("正在获取");
		}else{
			tpills.setText(Integer.toString(pillsnbr));
		}
		
		Button bfunc1=(Button)findViewById(R.id.bfunc1);
		Button bfunc2=(Button)findViewById(R.id.bfunc2);
		Button bfunc3=(Button)findViewById(R.id.bfunc3);
		Button bfunc4=(Button)findViewById(R.id.bfunc4);
		Button bfunc5=(Button)findViewById(R.id.bfunc5);
		Button bfunc6=(Button)findViewById(R.id.bfunc6);
		Button bfunc7=(Button)findViewById(R.id.bfunc7);
		Button bfunc9=(Button)findViewById(R.id.bfunc9);
		Button bfunc10=(Button)findViewById(R.id.bfunc10);
		Button bfunc11=(Button)findViewById(R.id.bfunc11);
		Button bfunc12=(Button)findViewById(R.id.bfunc12);
		Button bfunc13=(Button)findViewById(R.id.bfunc13);
		Button bfunc14=(Button)findViewById(R.id.bfunc14);
		Button bfunc15=(Button)findViewById(R.id.bfunc15);
		Button bfunc16=(Button)findViewById(R.id.bfunc16);
		Button bfunc17=(Button)findViewById(R.id.bfunc17);
		Button bfunc18=(Button)findViewById(R.id.bfunc18);
		Button bfunc20=(Button)findViewById(R.id.bfunc20);
		Button bfunc22=(Button)findViewById(R.id.bfunc22);
		Button bfunc23=(Button)findViewById(R.id.bfunc23);
		Button bok=(Button)findViewById(R.id.ok);
		Button bcancel=(Button)findViewById(R.id.cancel);
		// Each function button stores its own code in func and moves the highlight; nothing is
		// sent until OK is confirmed. Codes do not follow button numbers, so bfunc2 selects "10",
		// bfunc3 "4" and bfunc4 "8".
		bfunc1.setOnClickListener(new View.OnClickListener() {  

	            @Override  
	            public void onClick(View arg0) {  
	            	func="0";
	            	SetSelimg(func,ifunc);
	            }  

	        });  
		bfunc2.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
                func="10"; 
                SetSelimg(func,ifunc);
            }  

        });  
		bfunc3.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="4";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc4.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="8";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc5.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="1";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc6.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="2";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc7.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="3";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc9.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="6";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc10.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="7";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc11.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="9";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc12.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="11";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc13.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="12";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc14.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="13";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc15.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="14";
            	SetSelimg(func,ifunc);
            }  

        });
		bfunc16.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="15";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc17.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="16";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc18.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="17";
            	SetSelimg(func,ifunc);
            }  

        });
		bfunc20.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="19";
            	SetSelimg(func,ifunc);
            }  

        });  
		bfunc22.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="21";
            	SetSelimg(func,ifunc);
            }  

        });
		bfunc23.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	func="22";
            	SetSelimg(func,ifunc);
            }  

        }); 
		
		// Maps the selected code to a confirmation text and opens dialog 52, whose submit button
		// sends func to UsePills. Codes "7" and "8" instead open the message dialog 57 and the
		// card dialog 58. A code with no branch does nothing.
		bok.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	if(func.equals("0")){
            		message="        确定要使用神秘药丸来恢复体力吗？";
            		showDialog(52);
            	}else if(func.equals("4")){
            		message="        确定要使用神秘药丸兑换祝福币吗？";
            		showDialog(52);
            	}else if(func.equals("10")){
            		message="        确定要使用神秘药丸让当前体力翻倍吗？";
            		showDialog(52);
            	}else if(func.equals("1")){
            		message="        确定要使用神秘药丸来增加买房记初始现金吗？";
            		showDialog(52);
            	}else if(func.equals("2")){
            		message="        确定要使用神秘药丸来增加天气大战道具获得概率吗？";
            		showDialog(52);
            	}else if(func.equals("3")){
            		// extrapara is inserted verbatim into the question, so the caller's value is
            		// what the user sees named here.
            		message="        确定要使用神秘药丸，把"+extrapara+"从潜水中心捞上来吗？";
            		showDialog(52);
            	}else if(func.equals("5")){
            		message="        确定要把神秘药丸当做妖怪面具来使用吗？";
            		showDialog(52);
            	}else if(func.equals("6")){
            		message="        确定要使用神秘药丸兑换愿望种子吗？";
            		showDialog(52);
            	}else if(func.equals("7")){
            		// Dialogs 57 and 58 do not display message; it is cleared here and later set
            		// by the worker thread those dialogs start.
            		message="";
            		showDialog(57);
            	}else if(func.equals("8")){
            		message="";
            		showDialog(58);
            	}else if(func.equals("9")){
            		message="        确定要使用神秘药丸显示小V商城中的隐藏道具吗？";
            		showDialog(52);
            	}else if(func.equals("11")){
            		message="        确定要使用神秘药丸增加“交换相册”中的相册交换次数吗？";
            		showDialog(52);
            	}else if(func.equals("12")){
            		message="        确定要使用神秘药丸，把你在“交换相册”中的魅力重置为0吗？";
            		showDialog(52);
            	}else if(func.equals("13")){
            		message="        确定要使用神秘药丸，产生随机事件吗？";
            		showDialog(52);
            	}else if(func.equals("14")){
            		message="        确定要使用神秘药丸，增加今天在愿望墙的许愿个数吗？";
            		showDialog(52);
            	}else if(func.equals("15")){
            		message="        确定要一次性消耗20颗药丸，增加今后30天在愿望墙的许愿上限吗？";
            		showDialog(52);
            	}else if(func.equals("16")){
            		message="        确定要使用神秘药丸，随机获得道具吗？";
            		showDialog(52);
            	}else if(func.equals("17")){
            		message="        确定要使用神秘药丸，消除你所有愿望上的门神、幸运星和摇钱树等愿望守护吗？";
            		showDialog(52);
            	}else if(func.equals("18")){
            		message="        确定要使用神秘药丸，兑换今天祝福得双倍祝福币的特殊能力吗？";
            		showDialog(52);
            	}else if(func.equals("19")){
            		message="        确定要一次性消耗20颗药丸，兑换双倍祝福币包月吗？";
            		showDialog(52);
            	}else if(func.equals("20")){
            		message="        确定要使用神秘药丸，兑换一键祝福的特殊能力吗？";
            		showDialog(52);
            	}else if(func.equals("21")){
            		message="        确定要一次性消耗15颗药丸，兑换一键祝福包月吗？";
            		showDialog(52);
            	}else if(func.equals("22")){
            		message="        确定要一次性消耗30颗药丸，增加最近30天的体力上限吗？";
            		showDialog(52);
            	}
            }  

        });  
		// Builds the activity result from the flag that matches the caller and finishes. onKeyDown
		// repeats the same chain for the back key, so both exits return the same thing.
		bcancel.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {  
            	// Each branch tests intentfrom and its flag together. A caller whose flag is still
            	// unchanged matches no branch and reaches the final else, which returns
            	// "nochange".
            	if(intentfrom.equals("mystatus")&&!mystatus.equals("nochange")){
        			Intent resultintent=new Intent();
    				resultintent.putExtra("result", mystatus);
    				setResult(0, resultintent);
    			}else if(intentfrom.equals("widget")&&!widget.equals("nochange")){
        			// A widget caller gets a "dialog.chat" broadcast instead of a result.
        			Intent intent = new Intent(); 
    				intent.setAction("dialog.chat");   
    				sendBroadcast(intent);
    			}else if(intentfrom.equals("bbsprison")&&!bbsprison.equals("nochange")){
        			Intent resultintent=new Intent();
    				resultintent.putExtra("result", bbsprison);
    				setResult(0, resultintent);
    			}else if(intentfrom.equals("shop")&&!shop.equals("nochange")){
        			Intent resultintent=new Intent();
    				resultintent.putExtra("result", shop);
    				setResult(0, resultintent);
    			}else if(intentfrom.equals("myresult")&&!myresult.equals("nochange")){
        			Intent resultintent=new Intent();
    				resultintent.putExtra("result", myresult);
    				setResult(0, resultintent);
    			}else if(intentfrom.equals("exchange")&&!exchange.equals("nochange")){
        			Intent resultintent=new Intent();
    				resultintent.putExtra("result", exchange);
    				// The exchange caller also receives blessmget as a string; for example, two
    				// uses granting 20 and 15 coins return "35".
    				resultintent.putExtra("blessmget", Integer.toString(blessmget));
    				setResult(0, resultintent);
    			}else{
        			Intent resultintent=new Intent();
    				resultintent.putExtra("result", "nochange");
    				setResult(0, resultintent);
    			}
    			finish();
            }  

        }); 
		// Redeems a pill-card serial typed by the user, through GetPills.
		Button bgetpills=(Button)findViewById(R.id.getpills);
		bgetpills.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View v) {  
            	EditText eserial=(EditText)findViewById(R.id.serial);
            	String serial=String.valueOf(eserial.getText());
            	if(serial==null){
            		serial="";
            	}
            	// An empty serial only shows a toast and sends nothing.
            	if(serial.equals("")){
            		Toast.makeText(instance, "请输入卡号", Toast.LENGTH_LONG).show();
            	}else{
            		// Cancelable. Once the user cancels it, the handler below sees the dialog not
            		// showing and discards the reply.
            		final ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在验证卡号...", true);
        			pdialog.setCancelable(true);
        			// The handler must be assigned before GetPills starts, because the thread
        			// posts to whatever handlergetpills holds when it finishes.
        			handlergetpills=new Handler(Looper.getMainLooper()){
        	    		public void handleMessage(Message msg){
        	    			if(pdialog!=null&&pdialog.isShowing()){
        	    				pdialog.dismiss();
        	    				// message was written by the worker thread before it posted, so
        	    				// this toasts the server's reply text.
        	    				Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
        	    				String pillsnbr=msg.getData().getString("pillsnbr");
        	    				if(pillsnbr==null){
        	    					pillsnbr="";
        	    				}
        	    				TextView tpills=(TextView)findViewById(R.id.pills);
        	    				String pillsnbrold=(String)tpills.getText();
        	    				if(pillsnbrold==null){
        	    					pillsnbrold="";
        	    				}
        	    				// Compares counts as strings. If the returned count differs from
        	    				// the displayed one, the count is updated and the serial box
        	    				// cleared; for example, "12" shown and "17" returned clears the
        	    				// box, while "12" returned leaves the typed serial in place.
        	    				if(!pillsnbrold.equals(pillsnbr)){
        	    					tpills.setText(pillsnbr);
        	    					EditText eserial=(EditText)findViewById(R.id.serial);
        	    					eserial.setText("");
        	    				}
        	    			}
        	    		}
        	    	};
        			GetPills(serial);
        		}
            }  

        });
		// Hidden until handlergetnbr sees showbuypill equal to 1.
		Button bbuypills=(Button)findViewById(R.id.buypills);
		bbuypills.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View v){  
            	// pillshop comes from GetPillsNbr and is opened by whatever app handles
            	// ACTION_VIEW for that address.
            	Uri uri = Uri.parse(pillshop);  
                Intent it = new Intent(Intent.ACTION_VIEW, uri);  
                startActivity(it);
            }  

        });
		// Each stage of the share flow creates the handler for the next stage before starting its
		// thread: confirm, then GetShareContent with hgetshare, then the upload with hweibo, then
		// GetSharePills with hgetpills.
		Button bshare=(Button) findViewById(R.id.share);
		bshare.setOnClickListener(new View.OnClickListener() {  

            @Override  
            public void onClick(View arg0) {
            	// Reloaded on every tap, so a token saved by AuthDialogListener after an earlier
            	// tap is picked up.
            	accessToken = AccessTokenKeeper.readAccessToken(instance);
		    	// With no token, or with an expired one in the last branch, the user is sent to
		    	// authorization. Sharing does not continue by itself afterwards; the button has to
		    	// be tapped again.
		    	if(accessToken==null){
		    		Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com");
		    		mWeibo.authorize(instance,new AuthDialogListener()); 
		    	}else if(accessToken.isSessionValid()){
		    		AlertDialog.Builder builder=new AlertDialog.Builder(instance);
	            	builder.setMessage("确定要把小V分享到微博上吗？")
	            		.setCancelable(false)
	            		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            		public void onClick(DialogInterface alertdialog, final int id){
	            			alertdialog.dismiss();
	            			final ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在获取小V的介绍...", true);
	            			pdialog.setCancelable(true);
	            			// Reads weibocontent and weibourl, which GetShareContent writes before
	            			// posting.
	            			hgetshare=new Handler(Looper.getMainLooper()){
	            	    		public void handleMessage(Message msg){
	            	    			if(pdialog!=null&&pdialog.isShowing()){
	            	    				pdialog.dismiss();
	            	    				if(weibocontent==null||weibocontent.equals("")){
	            	    					Toast.makeText(getInstance(), "获取介绍失败", Toast.LENGTH_LONG).show();
	            	    				}else if(weibocontent.equals("shared")){
	            	    					Toast.makeText(getInstance(), weibourl, Toast.LENGTH_LONG).show();
	            	    				}else{
	            	    					// A second progress dialog covers the upload. hweibo
	            	    					// is assigned before upload is called because the SDK
	            	    					// callbacks post to it.
	            	    					ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在连接微博...", true);
	           	    						pdialog.setCancelable(true);
	           	    						hweibo=new Handler(Looper.getMainLooper()){
	           	    							public void handleMessage(Message msg){
	           	    								if(pdialog!=null&&pdialog.isShowing()){
	           	    									pdialog.dismiss();
	           	    									// arg1 is 1 only when posted from onComplete; on
	           	    									// success a third dialog covers claiming the reward.
	           	    									if(msg.arg1==1){
	           	    										ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在获取药丸...", true);
	           	    										pdialog.setCancelable(true);
	           	    										hgetpills=new Handler(Looper.getMainLooper()){
	           	    											public void handleMessage(Message msg){
	           	    												if(pdialog!=null&&pdialog.isShowing()){
	           	    													pdialog.dismiss();
	           	    													// arg1 is the number of pills granted and arg2 the
	           	    													// new total. A value of 0, including one left by a
	           	    													// failed parse in GetSharePills, leads to the
	           	    													// repeated-operation toast.
	           	    													if(msg.arg1>0){
	           	    														Toast.makeText(getInstance(), "已得到药丸"+msg.arg1+"颗", Toast.LENGTH_LONG).show();
	           	    														TextView tpills=(TextView)findViewById(R.id.pills);
	           	    														tpills.setText(Integer.toString(msg.arg2));
	           	    														// Same swap as the shared==1 case in onCreate; the
	           	    														// share button stays disabled for the rest of this
	           	    														// screen.
	           	    														SetResourcefromUrl("bg_shared",R.id.bg_share,null,false);
	           	    														Button bshare=(Button) findViewById(R.id.share);
	           	    														bshare.setEnabled(false);
	           	    													}else{
	           	    														Toast.makeText(getInstance(), "未能得到药丸，请确认你没有重复操作", Toast.LENGTH_LONG).show();
	           	    													}
	           	    												}
	           	    											}
	           	    										};
	           	    										// hgetpills is assigned just above, so GetSharePills
	           	    										// always finds it set when it posts.
	           	    										GetSharePills();
	           	    									}else{
	           	    										// weiboresult was set by the failing callback before
	           	    										// it posted arg1 0.
	           	    										Toast.makeText(getInstance(), weiboresult, Toast.LENGTH_LONG).show();
	           	    									}
	           	    								}
	           	    							}
	           	    						};
	           	    						// The file path is the one GetShareContent just wrote.
	           	    						// The upload callbacks run off the main thread, so
	           	    						// they only store weiboresult and post to hweibo.
	           	    						StatusesAPI status = new StatusesAPI(accessToken);
	           	    						status.upload(weibocontent, Constant.CACHEPATH+"forweibo.jpg", "", "", new RequestListener() {
	           	    							@Override
	           	    							public void onComplete(String arg0){
	           	    								weiboresult="已成功分享到新浪微博";
	           	    								if(hweibo!=null){
	           										Message msg=hweibo.obtainMessage();
	           										msg.arg1=1;
	           										hweibo.sendMessage(msg);
	           	    								}
	           	    							}
	           	    							@Override
	           	    							public void onError(WeiboException e) {
	           	    								// A server error whose message contains "repeat
	           	    								// content!" gets a more specific text than other
	           	    								// upload errors.
	           	    								if (e.getMessage().contains("repeat content!")) {
	           	    									weiboresult="分享到新浪微博失败，请勿提交重复的内容";
	           									} else {
	           										weiboresult="分享到新浪微博失败";
	           									}
	           	    								if(hweibo!=null){
	           										Message msg=hweibo.obtainMessage();
	           										msg.arg1=0;
	           										hweibo.sendMessage(msg);
	           	    								}
	           	    							}
	           	    							@Override
	           	    							public void onIOException(IOException arg0) {
	           	    								weiboresult="分享到新浪微博失败";
	           	    								if(hweibo!=null){
	           										Message msg=hweibo.obtainMessage();
	           										msg.arg1=0;
	           										hweibo.sendMessage(msg);
	           	    								}	
	           	    							}
	           	    						});
	            	    					}
	            	    				}
	            	    			}
	            	    		};
	            				// Starts the first network step; hgetshare was assigned just above
	            				// for it to post to.
	            				GetShareContent();
	            			}
            			}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
            				public void onClick(DialogInterface alertdialog, int id){
            					alertdialog.dismiss();
            				}
            			});
            			AlertDialog alert=builder.create();
            			alert.show();
		    	}else{
		    		Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com");
		    		mWeibo.authorize(instance,new AuthDialogListener()); 
		    	}
            }  

        });
		
		// Function code "3" (bfunc7) needs a name supplied through extrapara, so it is enabled
		// only when the caller is "bbsprison".
		if(!intentfrom.equals("bbsprison")){
			bfunc7.setEnabled(false);
		}
		
		// Covers the first count fetch. As with the other dialogs, cancelling it makes
		// handlergetnbr ignore the reply, so the placeholder text stays.
		final ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在获取数量...", true);
		pdialog.setCancelable(true);
		handlergetnbr=new Handler(Looper.getMainLooper()){
    		public void handleMessage(Message msg){
    			if(pdialog!=null&&pdialog.isShowing()){
    				pdialog.dismiss();
    				TextView tpills = (TextView) findViewById(R.id.pills);
    				// pillsnbr is written by GetPillsNbr's thread. If its count line could not be
    				// parsed or the connection failed, the field is still -1 and that number
    				// appears.
    				tpills.setText(Integer.toString(pillsnbr));
    				if(shared==1){
        				SetResourcefromUrl("bg_shared",R.id.bg_share,null,false);
        				Button bshare=(Button) findViewById(R.id.share);
        				bshare.setEnabled(false);
        			}
    				// This is the only place the buy button is made visible; otherwise it keeps
    				// its layout visibility.
    				if(showbuypill==1){
						bbuypills.setVisibility(View.VISIBLE);
					}
    			}
    		}
    	};
		// handlergetnbr is assigned first so the thread has a target when it posts.
		GetPillsNbr();
		// Runs right after the fetch starts, so the storage alert can appear over the progress
		// dialog.
		CheckSDCard();
    }
    /**
     * Shows a one-button alert when external storage is not mounted. It only informs; every
     * feature stays available.
     */
    public void CheckSDCard(){
    	String status=Environment.getExternalStorageState();
    	if(!status.equals(Environment.MEDIA_MOUNTED)){
    		AlertDialog.Builder builder=new AlertDialog.Builder(instance);
        	builder.setMessage("        请注意！你的手机中没有SD卡，使用该功能时部分界面显示会有异常，并且会产生额外的流量，建议你插上SD卡后再使用该功能！")
        		.setCancelable(false)
        		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
        		public void onClick(DialogInterface alertdialog, final int id){
        			alertdialog.dismiss();
        		}
        	});
        	AlertDialog alert=builder.create();
        	alert.show();
    	}
    }
    /**
     * Resets every non-null slot to the normal background, then marks the slot for selfunc. The
     * mapping is "0"→0, "10"→1, "4"→2, "8"→3, "1"→4, "2"→5, "3"→6, "6"→8, "7"→9 and "9"→10; codes
     * "11" to "22" use the slot with the same number. A code with no branch leaves every slot
     * normal.
     */
    public void SetSelimg(String selfunc,ImageView[] ifunc){
    	int l=ifunc.length;
    	// Clearing all slots first keeps at most one slot highlighted after each call.
    	for(int i=0;i<l;i++){
    		if(ifunc[i]!=null){
    			ifunc[i].setBackgroundResource(R.drawable.tool_normal);
    		}
    	}
    	if(selfunc.equals("0")){
    		ifunc[0].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("10")){
    		ifunc[1].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("4")){
    		ifunc[2].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("8")){
    		ifunc[3].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("1")){
    		ifunc[4].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("2")){
    		ifunc[5].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("3")){
    		ifunc[6].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("6")){
    		ifunc[8].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("7")){
    		ifunc[9].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("9")){
    		ifunc[10].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("11")){
    		ifunc[11].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("12")){
    		ifunc[12].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("13")){
    		ifunc[13].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("14")){
    		ifunc[14].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("15")){
    		ifunc[15].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("16")){
    		ifunc[16].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("17")){
    		ifunc[17].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("18")){
    		ifunc[18].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("19")){
    		ifunc[19].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("20")){
    		ifunc[20].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("21")){
    		ifunc[21].setBackgroundResource(R.drawable.tool_selected);
    	}else if(selfunc.equals("22")){
    		ifunc[22].setBackgroundResource(R.drawable.tool_selected);
    	}
    }
    /**
     * Sends one pill use on a new thread, leaving result and message in the shared fields for
     * dialog 52's handler. Once connecting starts, each exit path posts to handler (when non-null)
     * with the coins gained in arg1.
     */
    public void UsePills(final String selfunc){
		new Thread(){
			public void run(){
				Socket server=null;
		    	BufferedReader in=null;
		    	PrintWriter out=null;
		    	int curmoney=General.GetMoney();
		    	// A local that shadows the field. Only result "6" sets it, and the handler adds it
		    	// to the field.
		    	int blessmget=0;
		    	// Reset before connecting, so a failed connection leaves "-1", which the handler
		    	// reports as a generic failure.
		    	result="-1";
				String[] str=General.GetName();
				final String userid=str[0];
				final String password=str[1];
				String DPaddr;
    			int DPport;
    			// the first server replies with the address and port of the data server
				try{
					// Directory step: this fixed host sends the data server's address on one line
					// and its port on the next. The socket is closed in finally before the real
					// request is made.
					server=new Socket("www.appserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					// A non-numeric port line throws here and takes the failure path below.
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e){
					e.printStackTrace();
					if(handler!=null){
						Message msg=handler.obtainMessage();
						msg.arg1=blessmget;
						handler.sendMessage(msg);
					}
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				// readLine returns null when the directory server closes without sending an
				// address.
				if(DPaddr==null){
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(out!=null){
						out.close();
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(handler!=null){
						Message msg=handler.obtainMessage();
						msg.arg1=blessmget;
						handler.sendMessage(msg);
					}
					return;
				}
				// The 30-second read timeout makes a stalled server throw from readLine. That
				// exception is caught, and the finally block still posts.
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					// Both directions use GBK, so Chinese text in requests and replies is sent as
					// GBK bytes.
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					// The server's first line must equal this fixed greeting; otherwise no request
					// is sent and result stays "-1". A null first line throws and is caught below.
					if(messagein.equals("!@#%^DR422f")){
						// Request layout: command 112, user id, password, function code, and one
						// parameter line.
						out.println(112);
						out.println(userid);
						out.println(password);
						out.println(selfunc);
						// For code "10", the parameter is the current value from
						// General.GetMoney(); every other code sends extrapara.
						out.println(selfunc.equals("10")?Integer.toString(curmoney):extrapara);
						// Server's result code. The branches below read the extra lines each code
						// carries, and most end by sending a fixed acknowledgement line, or
						// "error" when the client could not apply the reply.
						result=in.readLine();
						if(result==null){
							result="4";
						}
						// Result "0": the next line is a new value, saved only if it exceeds the
						// value read before the request. For example, 40 before and 80 returned
						// saves 80, while 30 returned saves nothing but is still acknowledged; a
						// line that cannot be parsed replies "error".
						if(result.equals("0")){
							messagein=in.readLine();
							if(messagein==null){
								messagein="0";
							}
							if(messagein.equals("")){
								messagein="0";
							}
							try{
								int money=Integer.parseInt(messagein);
								if(money>curmoney){
									General.SaveMoney(money);
								}
								out.println("ia&8g)@1Ki");
							}catch(Exception e){
								e.printStackTrace();
								out.println("error");
							}
						}else if(result.equals("6")){
							messagein=in.readLine();
							if(messagein==null){
								messagein="0";
							}
							if(messagein.equals("")){
								messagein="0";
							}
							// "0" builds a failure text and replies "error". Any other line is
							// acknowledged and then parsed into blessmget; for example, "25" gives
							// arg1 25, while a non-numeric line is acknowledged but leaves
							// blessmget at 0.
							if(!messagein.equals("0")){
								message="你使用神秘药丸兑换到了"+messagein+"个祝福币";
								out.println("ia&8g)@1Ki");
							}else{
								message="使用神秘药丸兑换祝福币失败！";
								out.println("error");
							}
							try{
								blessmget=Integer.parseInt(messagein);
							}catch(Exception e){
								e.printStackTrace();
							}
						}else if(result.equals("12")){
							// The -2 default marks a count line that could not be parsed.
							int moneyto=-2;
							try{
								moneyto=Integer.parseInt(in.readLine());
							}catch(Exception e){
								e.printStackTrace();
							}
							message=in.readLine();
							if(message==null){
								message="";
							}
							// Positive values are applied through General.ApplyInstruction and
							// acknowledged. 0 and -1 reply "error" but keep the server's text;
							// anything else, including the -2 left by a failed parse, replaces the
							// text with an unknown-error message.
							if(moneyto>0){
								General.ApplyInstruction("change stamina to",Integer.toString(moneyto));
								out.println("ia&8g)@1Ki");
							}else if(moneyto==0){
								out.println("error");
							}else if(moneyto==-1){
								out.println("error");
							}else{
								message="出现未知错误";
								out.println("error");
							}
						}else if(result.equals("1")){
							messagein=in.readLine();
							if(messagein==null){
								messagein="0";
							}
							if(messagein.equals("")){
								messagein="0";
							}
							try{
								if(General.SaveBuyHouseIncLeft(Integer.parseInt(messagein))){
									out.println("ia&8g)@1Ki");
								}else{
									out.println("error");
								}
							}catch(Exception e){
								e.printStackTrace();
								out.println("error");
							}
						}else if(result.equals("2")){
							out.println("ia&8g)@1Ki");
						}else if(result.equals("5")){
							out.println("ia&8g)@1Ki");
						}else if(result.equals("7")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("8")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("11")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("13")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("14")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("15")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("16")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("17")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("18")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("19")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("20")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("21")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("22")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("23")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}else if(result.equals("24")){
							message=in.readLine();
							if(message==null){
								message="";
							}
							out.println("ia&8g)@1Ki");
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(out!=null){
						out.close();
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					// Posted from finally, so the handler runs both on success and on any failure
					// caught in this block.
					if(handler!=null){
						Message msg=handler.obtainMessage();
						msg.arg1=blessmget;
						handler.sendMessage(msg);
					}
				}
			} 
		}.start();
	}
    /**
     * Fetches the pill count, the shared flag, the buy-button flag and the shop address with
     * command 113. It then posts an empty message to handlergetnbr, which reads those fields.
     */
    public void GetPillsNbr(){
		new Thread(){
			public void run(){
				Socket server=null;
		    	BufferedReader in=null;
		    	PrintWriter out=null;
				String[] str=General.GetName();
				final String userid=str[0];
				final String password=str[1];
				String DPaddr;
				int DPport;
				// the first server replies with the address and port of the data server
				try{
					server=new Socket("www.appserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e){
					e.printStackTrace();
					if(handlergetnbr!=null){
						Message msg=handlergetnbr.obtainMessage();
						handlergetnbr.sendMessage(msg);
					}
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						// Request layout: command 113, user id, password. The reply is four lines
						// in that order.
						out.println(113);
						out.println(userid);
						out.println(password);
						// Each numeric line is parsed separately, so one bad line leaves only its
						// field unchanged (pillsnbr stays -1, the others 0) and the following
						// lines are still read.
						try{
							pillsnbr=Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							shared=Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							showbuypill=Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						// A missing shop line becomes an empty string.
						pillshop=in.readLine();
						if(pillshop==null){
							pillshop="";
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(out!=null){
						out.close();
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					// Posted in every outcome of this block, so the placeholder is always
					// replaced, if only by -1.
					if(handlergetnbr!=null){
						Message msg=handlergetnbr.obtainMessage();
						handlergetnbr.sendMessage(msg);
					}
				}
			} 
		}.start();
	}
	/**
	 * Redeems a serial with command 145. The server returns a text line and the new pill count;
	 * the count is passed to handlergetpills in a Bundle under "pillsnbr", not through a field.
	 */
	public void GetPills(final String serial){
		new Thread(){
			public void run(){
				Socket server=null;
		    	BufferedReader in=null;
		    	PrintWriter out=null;
				String[] str=General.GetName();
				final String userid=str[0];
				final String password=str[1];
				String DPaddr;
				int DPport;
				// the first server replies with the address and port of the data server
				try{
					server=new Socket("www.appserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e){
					e.printStackTrace();
					// This path returns without posting to handlergetpills, so the progress dialog
					// stays until the user cancels it.
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						// Request layout: command 145, user id, password, serial.
						out.println(145);
						out.println(userid);
						out.println(password);
						out.println(serial);
						// Text line first, count second; a missing count becomes "0".
						message=in.readLine();
						if(message==null){
							message="";
						}
						String pillsnbr=in.readLine();
						if(pillsnbr==null){
							pillsnbr="0";
						}
						// Posting happens only after a full exchange, so an exception or a
						// greeting mismatch posts nothing.
						if(handlergetpills!=null){
							Bundle d=new Bundle();
							d.putString("pillsnbr", pillsnbr);
		        			Message msg=handlergetpills.obtainMessage();
		        			msg.setData(d);
		        			handlergetpills.sendMessage(msg);
        				}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(out!=null){
						out.close();
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				return;
			} 
		}.start();
	}
	/**
	 * Sends command 162 with the user id and the fixed number 310, without a password. It reads no
	 * reply and notifies no handler.
	 */
	public void TryToBuyPills(){
		new Thread(){
			public void run(){
				Socket server=null;
		    	BufferedReader in=null;
		    	PrintWriter out=null;
				String[] str=General.GetName();
				final String userid=str[0];
				final String password=str[1];
				String DPaddr;
				int DPport;
				// the first server replies with the address and port of the data server
				try{
					server=new Socket("www.appserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e){
					e.printStackTrace();
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						// The request is written and the socket closed in finally; any reply is
						// never read.
						out.println(162);
						out.println(userid);
						out.println(Integer.toString(310));
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(out!=null){
						out.close();
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				return;
			} 
		}.start();
	}
	/**
	 * Sends a message with command 150. The single reply line becomes message for hbroadcast's
	 * handler, which is notified on every exit once connecting starts.
	 */
	public void SendBroadcast(final String msg){
		new Thread(){
			public void run(){
				Socket server=null;
		    	BufferedReader in=null;
		    	PrintWriter out=null;
				String[] str=General.GetName();
				final String userid=str[0];
				final String password=str[1];
				String DPaddr;
				int DPport;
				// the first server replies with the address and port of the data server
				try{
					server=new Socket("www.appserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e){
					e.printStackTrace();
					// A directory failure still posts, so the handler toasts the current message
					// (the empty text set by the OK button) and closes the screen.
					if(hbroadcast!=null){
						Message msg=hbroadcast.obtainMessage();
						hbroadcast.sendMessage(msg);
					}
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						// Request layout: command 150, user id, password, the text, then a fixed
						// terminator line.
						out.println(150);
						out.println(userid);
						out.println(password);
						out.println(msg);
						out.println("eo*f#$%c91");
						// A missing reply becomes a generic error text. On a greeting mismatch,
						// message keeps the empty string set by the OK button.
						message=in.readLine();
						if(message==null){
							message="发生未知错误";
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(out!=null){
						out.close();
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					// hbroadcast's handler finishes the activity, so this post always ends the
					// screen unless its progress dialog was cancelled.
					if(hbroadcast!=null){
						Message msg1=hbroadcast.obtainMessage();
						hbroadcast.sendMessage(msg1);
					}
				}
			} 
		}.start();
	}
	/**
	 * Asks the server, with command 152, to turn nbr pills into a card. The reply line becomes
	 * message, and hmakempserial is notified on every exit once connecting starts.
	 */
	public void MakeMPSerial(final String nbr){
		new Thread(){
			public void run(){
				Socket server=null;
		    	BufferedReader in=null;
		    	PrintWriter out=null;
				String[] str=General.GetName();
				final String userid=str[0];
				final String password=str[1];
				String DPaddr;
				int DPport;
				// the first server replies with the address and port of the data server
				try{
					server=new Socket("www.appserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e){
					e.printStackTrace();
					if(hmakempserial!=null){
						Message msg=hmakempserial.obtainMessage();
						hmakempserial.sendMessage(msg);
					}
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						// Request layout: command 152, user id, password, count.
						out.println(152);
						out.println(userid);
						out.println(password);
						out.println(nbr);
						// A missing reply becomes a generic error text for the handler to toast.
						message=in.readLine();
						if(message==null){
							message="发生未知错误";
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(out!=null){
						out.close();
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					// Posted from finally, so hmakempserial's handler runs, toasts and finishes in
					// every outcome of this block.
					if(hmakempserial!=null){
						Message msg=hmakempserial.obtainMessage();
						hmakempserial.sendMessage(msg);
					}
				}
			} 
		}.start();
	}
	/**
	 * Command 195 returns the image address line, then the post text. Unless the text is empty or
	 * "shared", the image at that address is downloaded and saved as a JPEG in Constant.CACHEPATH
	 * for the upload.
	 */
	public void GetShareContent(){
		new Thread(){
			public void run(){
				Socket server=null;
		    	BufferedReader in=null;
		    	PrintWriter out=null;
				String[] str=General.GetName();
				final String userid=str[0];
				final String password=str[1];
				String DPaddr;
				int DPport;
				// the first server replies with the address and port of the data server
				try{
					server=new Socket("www.appserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e){
					e.printStackTrace();
					if(hgetshare!=null){
						Message msg=hgetshare.obtainMessage();
						hgetshare.sendMessage(msg);
					}
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						out.println(195);
						out.println(userid);
						out.println(password);
						// Both lines are turned into empty strings when missing, so hgetshare can
						// compare them without null checks.
						weibourl=in.readLine();
						if(weibourl==null){
							weibourl="";
						}
						weibocontent=in.readLine();
						if(weibocontent==null){
							weibocontent="";
						}
						// No download happens when the text already signals failure or that the
						// reward was taken.
						if(!weibocontent.equals("")&&!weibocontent.equals("shared")){
							File f=new File(Constant.CACHEPATH+"forweibo.jpg");
							try{
								// URL.getContent on an image address yields an InputStream here;
								// it is decoded into a Drawable and then closed.
								InputStream i=(InputStream)new URL(weibourl).getContent();   
								Drawable d=Drawable.createFromStream(i, "src");
								i.close();
								// A null drawable skips the save and leaves weibocontent
								// unchanged.
								BitmapDrawable bd=(BitmapDrawable) d;
								if(bd!=null){
									Bitmap bmp=bd.getBitmap();
									OutputStream stream=null;
									try{
										f.createNewFile();
										stream=new FileOutputStream(f.getAbsolutePath());
										// Quality 100 is the highest JPEG quality setting.
										bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
									}catch(Exception e){
										// Clearing weibocontent is the failure signal: hgetshare
										// treats an empty text as a failed fetch and does not
										// upload.
										weibocontent="";
										e.printStackTrace();
									}finally{
										try{
											if(stream!=null){
												stream.close();
											}
										}catch(IOException e){
											weibocontent="";
											e.printStackTrace();
										}
									}
								}
							}catch(IOException e){
								// A download or decode I/O error also clears the text, so no
								// upload is attempted.
								weibocontent="";
								e.printStackTrace();
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(out!=null){
						out.close();
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					// Posted on every exit from this block, so hgetshare always closes its
					// progress dialog.
					if(hgetshare!=null){
						Message msg=hgetshare.obtainMessage();
						hgetshare.sendMessage(msg);
					}
				}
			} 
		}.start();
	}
	/**
	 * Claims the share reward with command 196. The number of pills granted and the new total
	 * reach hgetpills through arg1 and arg2.
	 */
	public void GetSharePills(){
		new Thread(){
			public void run(){
				Socket server=null;
		    	BufferedReader in=null;
		    	PrintWriter out=null;
				String[] str=General.GetName();
				final String userid=str[0];
				final String password=str[1];
				// Both stay 0 unless their lines parse. If the first parses and the second fails,
				// pillsget keeps its value and pillsall stays 0.
				int pillsget=0;
				int pillsall=0;
				String DPaddr;
				int DPport;
				// the first server replies with the address and port of the data server
				try{
					server=new Socket("www.appserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e){
					e.printStackTrace();
					if(hgetpills!=null){
						Message msg=hgetpills.obtainMessage();
						hgetpills.sendMessage(msg);
					}
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						out.println(196);
						out.println(userid);
						out.println(password);
						try{
							// Both parses share one try, so a bad first line also skips reading
							// the second.
							pillsget=Integer.parseInt(in.readLine());
							pillsall=Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if(out!=null){
						out.close();
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					// 0 in arg1 leads the handler to the failure toast.
					if(hgetpills!=null){
						Message msg=hgetpills.obtainMessage();
						msg.arg1=pillsget;
						msg.arg2=pillsall;
						hgetpills.sendMessage(msg);
					}
				}
			} 
		}.start();
	}
    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }
    /**
     * Creates one indeterminate dialog on first use and shows it only when hidden, so repeated
     * calls do not stack dialogs.
     */
    private void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(instance);
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setMessage("请稍候.....");
        }
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }
    public void SetResourcefromUrl(String srcname,int srcid,Dialog d,boolean needtoast){
    	// A new loader is made on every call, with 1 passed as its constructor argument.
    	Ex_ImageLoader imgloader=new Ex_ImageLoader(1);
    	Drawable cachedImage=null;
    	if(d!=null){
    		final ImageView img=(ImageView) d.findViewById(srcid);
    		// A null or empty name requests nothing, so the view ends up with the blank image.
    		if(srcname!=null&&!srcname.equals("")){
     			cachedImage = imgloader.loadDrawable("http://drawable.appserver.example/"+srcname+".png",new Ex_ImageLoader.ImageCallback() {
         		 	public void imageLoaded(Drawable imageDrawable, String imageUrl) { 
         		 		try{
         		 			img.setImageDrawable(imageDrawable);  
         		 		}catch(Exception e){
         		 			e.printStackTrace();
         		 		}
             		} 
             	});
     		}
    		// A non-null return is applied at once; this code treats null as still loading.
    		if(cachedImage!=null){
    			try{
    				img.setImageDrawable(cachedImage);  
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}else{
    			// Blank placeholder until the callback runs; a failed set is only logged.
    			try{
    				img.setImageResource(R.drawable.blank);
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			// The toast only appears on the not-yet-loaded path and only when the caller asked
    			// for it.
    			if(needtoast){
    				Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
    			}
    		}
    	}else{
    		// Same steps as above, but the view is looked up in the activity's own layout.
    		final ImageView img=(ImageView) findViewById(srcid);
    		if(srcname!=null&&!srcname.equals("")){
     			cachedImage = imgloader.loadDrawable("http://drawable.appserver.example/"+srcname+".png",new Ex_ImageLoader.ImageCallback() {
         		 	public void imageLoaded(Drawable imageDrawable, String imageUrl) { 
         		 		try{
         		 			img.setImageDrawable(imageDrawable);  
         		 		}catch(Exception e){
         		 			e.printStackTrace();
         		 		}
             		} 
             	});
     		}
    		if(cachedImage!=null){
    			try{
    				img.setImageDrawable(cachedImage);  
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    		}else{
    			try{
    				img.setImageResource(R.drawable.blank);
    			}catch(Exception e){
    				e.printStackTrace();
    			}
    			if(needtoast){
    				Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
    			}
    		}
    	}
    }
    /**
     * Gives the back key the same result chain as the cancel button. Other keys go to the default
     * handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(intentfrom.equals("mystatus")&&!mystatus.equals("nochange")){
    			Intent resultintent=new Intent();
				resultintent.putExtra("result", mystatus);
				setResult(0, resultintent);
			}else if(intentfrom.equals("widget")&&!widget.equals("nochange")){
    			Intent intent = new Intent(); 
				intent.setAction("dialog.chat");
				sendBroadcast(intent);
			}else if(intentfrom.equals("bbsprison")&&!bbsprison.equals("nochange")){
    			Intent resultintent=new Intent();
				resultintent.putExtra("result", bbsprison);
				setResult(0, resultintent);
			}else if(intentfrom.equals("shop")&&!shop.equals("nochange")){
    			Intent resultintent=new Intent();
				resultintent.putExtra("result", shop);
				setResult(0, resultintent);
			}else if(intentfrom.equals("myresult")&&!myresult.equals("nochange")){
    			Intent resultintent=new Intent();
				resultintent.putExtra("result", myresult);
				setResult(0, resultintent);
			}else if(intentfrom.equals("exchange")&&!exchange.equals("nochange")){
    			Intent resultintent=new Intent();
				resultintent.putExtra("result", exchange);
				resultintent.putExtra("blessmget", Integer.toString(blessmget));
				setResult(0, resultintent);
			}else{
    			Intent resultintent=new Intent();
				resultintent.putExtra("result", "nochange");
				setResult(0, resultintent);
			}
			// Returning true consumes the key, so the default back handling does not finish the
			// screen a second time without this result.
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
    /**
     * Called by the managed-dialog API once per id and then cached; content and listeners are set
     * in onPrepareDialog instead.
     */
    @SuppressWarnings("deprecation")
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        // Id 58 uses the NobgDialog style; every other id uses the default dialog theme.
        if(id==58){
        	dialog=new Dialog(this,R.style.NobgDialog);
        }else{
        	dialog=new Dialog(this);
        }
		// The title feature must be removed before content is set, which onPrepareDialog does
		// later.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        return dialog;
    }
    
    /**
     * Runs before every showing of a managed dialog. Because of that, the layout and listeners are
     * rebuilt each time, and the current message and func are read at that moment.
     */
    @Override
    protected void onPrepareDialog(final int dialogid,final Dialog dialog) {
    	// On dismiss, the content is swapped for a blank layout; the next prepare sets the real
    	// layout again.
    	dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
			@Override
			public void onDismiss(DialogInterface arg0){
				dialog.setContentView(R.layout.blank); 
				System.gc();
			}	
    	});
        // Ids other than 52, 57 and 58 get only the dismiss listener.
        switch (dialogid) {
        case 52: {
        	// Confirmation dialog for UsePills; message holds the text the OK button chose.
        	dialog.setContentView(R.layout.mysterypills_dialog_ask); 
        	TextView tmsg=(TextView)dialog.findViewById(R.id.message);
			tmsg.setText(message);
			Button buse=(Button)dialog.findViewById(R.id.submit);
        	buse.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {
                	dialog.dismiss();
                	// Cancelable; cancelling it makes the handler ignore the reply, though the
                	// server may already have applied the use.
                	final ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "请稍候...", true);
        			pdialog.setCancelable(true);
        			// Reads result and message written by UsePills' thread, plus the coins in
        			// arg1. It then toasts and sets the status flags that tell callers what
        			// changed.
        			handler=new Handler(Looper.getMainLooper()){
    	    			public void handleMessage(Message msg){
    	    				if(pdialog!=null&&pdialog.isShowing()){
    	    					pdialog.dismiss(); 
    	    					// Result "0" marks both the status and widget callers as changed.
    	    					if(result.equals("0")){
    	    						Toast.makeText(instance, "神秘药丸已使用，你的体力已恢复", Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    						widget="changed";
    	    					}else if(result.equals("6")){
    	    						// Adds this use's coins to the running total, e.g. an arg1 of
    	    						// 25 raises blessmget from 10 to 35.
    	    						blessmget+=msg.arg1;
    	    						Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    						shop="shopchanged";
    	    						myresult="resultchanged";
    	    						exchange="blessmchanged";
    	    					}else if(result.equals("12")){
    	    						Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
									mystatus="changed";
									widget="changed";
    	    					}else if(result.equals("1")){
    	    						Toast.makeText(instance, "神秘药丸已使用到买房记", Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    					}else if(result.equals("2")){
    	    						Toast.makeText(instance, "神秘药丸已使用到天气大战", Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    					}else if(result.equals("5")){
    	    						Toast.makeText(instance, "你已经成功的把"+extrapara+"从水里捞了上来，并已通过小纸条通知他/她", Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    						bbsprison="changed";
    	    						if(intentfrom.equals("bbsprison")){
    	    			    			Intent resultintent=new Intent();
    	    							resultintent.putExtra("result", bbsprison);
    	    							setResult(0, resultintent);
    	    							finish();
    	    			    		}
    	    					}else if(result.equals("7")){
    	    						Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    					}else if(result.equals("8")){
    	    						Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    					}else if(result.equals("11")){
    	    						Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    						shop="shopchanged";
    	    						if(intentfrom.equals("shop")){
    	    			    			Intent resultintent=new Intent();
    	    							resultintent.putExtra("result", shop);
    	    							setResult(0, resultintent);
    	    							finish();
    	    			    		}
    	    					}else if(result.equals("13")){
    	    						Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    					}else if(result.equals("14")){
    	    						Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
    	    						mystatus="changed";
    	    						exchange="charmingchanged";
    	    						Intent resultintent=new Intent();
    	    						resultintent.putExtra("result", intentfrom.equals("exchange")?exchange:"nochange");
    	    						setResult(0, resultintent);
    	    						finish();
    	    					}else if(result.equals("15")){
    	    						AlertDialog.Builder builder=new AlertDialog.Builder(instance);
    	    		            	builder.setMessage(message)
    	    		            		.setCancelable(false)
    	    		            		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
    	    		            		public void onClick(DialogInterface alertdialog, final int id){
    	    		            			alertdialog.dismiss();
    	    		            			mystatus="changed";
    	    		    					widget="changed";
    	    		    					bbsprison="changed";
    	    		    					shop="shopchanged";
    	    		    					myresult="resultchanged";
    	    		    					exchange="blessmchanged";
    	    		            		}
    	    		            	});
    	    		            	AlertDialog alert=builder.create();
    	    		            	alert.show();
	    					}else if(result.equals("16")){
	    						Toast.makeText(instance,message, Toast.LENGTH_LONG).show();
	    						mystatus="changed";
	    					}else if(result.equals("17")){
	    						Toast.makeText(instance,message, Toast.LENGTH_LONG).show();
	    						mystatus="changed";
	    					}else if(result.equals("18")){
	    						Toast.makeText(instance,message, Toast.LENGTH_LONG).show();
	    						mystatus="changed";
	    						myresult="resultchanged";
	    					}else if(result.equals("19")){
	    						Toast.makeText(instance,message, Toast.LENGTH_LONG).show();
	    						mystatus="changed";
	    					}else if(result.equals("20")){
	    						Toast.makeText(instance,message, Toast.LENGTH_LONG).show();
	    						mystatus="changed";
	    					}else if(result.equals("21")){
	    						Toast.makeText(instance,message, Toast.LENGTH_LONG).show();
	    						mystatus="changed";
	    					}else if(result.equals("22")){
	    						Toast.makeText(instance,message, Toast.LENGTH_LONG).show();
	    						mystatus="changed";
	    					}else if(result.equals("23")){
	    						Toast.makeText(instance,message, Toast.LENGTH_LONG).show();
	    						mystatus="changed";
	    					}else if(result.equals("24")){
	    						Toast.makeText(instance,message, Toast.LENGTH_LONG).show();
	    						mystatus="changed";
    	    					}else if(result.equals("3")){
    	    						Toast.makeText(instance, "你没有足够数量的神秘药丸", Toast.LENGTH_SHORT).show();
    	    					}else{
    	    						// Any other code, including "-1" from a failed connection and
    	    						// "4" from a missing reply, gets the generic failure toast.
    	    						Toast.makeText(instance, "使用神秘药丸失败", Toast.LENGTH_SHORT).show();
    	    					}
    	    				}
    	    			}
    	    			};
                	// func is read at submit time, so the code sent is the one selected when the
                	// dialog was confirmed.
                	UsePills(func);
                }  
            });
        	Button bcancel=(Button)dialog.findViewById(R.id.cancel);
        	bcancel.setOnClickListener(new View.OnClickListener(){  
                @Override  
                public void onClick(View arg0){  
                	dialog.dismiss();
                }  
		    });
            break;
        }
        // Message dialog opened for code "7"; the text is sent with SendBroadcast after a second
        // confirmation.
        case 57: {
        	dialog.setContentView(R.layout.mysterypills_dialog_broadcast); 
        	// Passes the dialog so the background is looked up inside it, with the loading toast
        	// allowed.
        	SetResourcefromUrl("vdiary_msg",R.id.bg,dialog,true);
			Button bsend=(Button)dialog.findViewById(R.id.submit);
        	bsend.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) {
                	EditText eedit=(EditText)dialog.findViewById(R.id.edit);
                	String msg=String.valueOf(eedit.getText());
                	if(msg==null){
                		msg="";
                	}
                	// Empty text only shows a toast; any other text goes through a confirm alert.
                	if(msg.equals("")){
                		Toast.makeText(instance, "请输入小纸条内容", Toast.LENGTH_LONG).show();
                	}else{
                		final String fmsg=msg;
                		AlertDialog.Builder builder=new AlertDialog.Builder(instance);
                    	builder.setMessage("确定要发送吗？")
	                    	.setCancelable(false)
	                    	.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    		public void onClick(DialogInterface alertdialog, final int id){
                    			alertdialog.dismiss();
		            			final ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在群发...", true);
		            			pdialog.setCancelable(true);
		            			// After the reply, it toasts message, sets a result for the caller
		            			// and closes the screen. A mystatus caller gets "changed", a
		            			// widget caller gets the broadcast, other known callers get
		            			// "nochange", and an unknown caller gets no explicit result.
		            			hbroadcast=new Handler(Looper.getMainLooper()){
		            	    		public void handleMessage(Message msg){
		            	    			if(pdialog!=null&&pdialog.isShowing()){
		            	    				pdialog.dismiss();
		            	    				Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
		            	    				if(intentfrom.equals("mystatus")){
		               							Intent resultintent=new Intent();
		           	    						resultintent.putExtra("result", "changed");
		           	    						setResult(0, resultintent);
		        	    					}else if(intentfrom.equals("widget")){
			    		               			Intent intent = new Intent(); 
				    		   				intent.setAction("dialog.chat");   
				    		   				sendBroadcast(intent);
			    		               	}else if(intentfrom.equals("bbsprison")){
		               							Intent resultintent=new Intent();
		           	    						resultintent.putExtra("result", "nochange");
		           	    						setResult(0, resultintent);
		        	    					}else if(intentfrom.equals("shop")){
		               							Intent resultintent=new Intent();
		           	    						resultintent.putExtra("result", "nochange");
		           	    						setResult(0, resultintent);
		        	    					}else if(intentfrom.equals("myresult")||intentfrom.equals("exchange")){
		               							Intent resultintent=new Intent();
		           	    						resultintent.putExtra("result", "nochange");
		           	    						setResult(0, resultintent);
		        	    					}
		            	    				finish();
		            	    			}
		            	    		}
		            	    	};
		            			// The input dialog is dismissed right after the thread starts;
		            			// hbroadcast keeps the reply path alive as a field.
		            			SendBroadcast(fmsg);
		            			dialog.dismiss();
                    		}
                    	}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
                    		public void onClick(DialogInterface alertdialog, int id){
                    			alertdialog.dismiss();
                    		}
                    	});
                    	AlertDialog alert=builder.create();
                    	alert.show();
                	}
                }  
            });
        	Button bcancel=(Button)dialog.findViewById(R.id.cancel);
        	bcancel.setOnClickListener(new View.OnClickListener(){  
                @Override  
                public void onClick(View arg0){  
                	dialog.dismiss();
                }  
		    });
            break;
        }
        // Card dialog opened for code "8"; the entered count goes to MakeMPSerial after a second
        // confirmation.
        case 58: {
        	dialog.setContentView(R.layout.mp_dialog_setnbr);
        	SetResourcefromUrl("mp_setnbr",R.id.bg,dialog,true);
			Button bok=(Button)dialog.findViewById(R.id.ok);
			bok.setOnClickListener(new View.OnClickListener() {  
                @Override  
                public void onClick(View arg0) { 
                	EditText nbr=(EditText)dialog.findViewById(R.id.nbr);
                	String snbr=String.valueOf(nbr.getText());
		    		if(snbr==null){
		    			snbr="";
		    		}
		    		// Input that does not parse stays 0. So "abc" or "0" falls through without any
		    		// message, while "5" asks to turn 5 pills into a card.
		    		int inbr=0;
		    		try{
		    			inbr=Integer.parseInt(snbr);
		    		}catch(Exception e){
		    			e.printStackTrace();
		    		}
		    		if(inbr>0){
		    			final String fsnbr=snbr;
		    			AlertDialog.Builder builder=new AlertDialog.Builder(instance);
		            	builder.setMessage("确定要将"+snbr+"颗药丸制作成药丸卡吗？")
		            		.setCancelable(false)
		            		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		            		public void onClick(DialogInterface alertdialog, final int id){
		            			alertdialog.dismiss();
		            			final ProgressDialog pdialog=ProgressDialog.show(getInstance(), "", "正在制作...", true);
		            			pdialog.setCancelable(true);
		            			// Uses the same per-caller result chain as dialog 57 and always
		            			// closes the screen when its dialog is still showing.
		            			hmakempserial=new Handler(Looper.getMainLooper()){
		            	    		public void handleMessage(Message msg){
		            	    			if(pdialog!=null&&pdialog.isShowing()){
		            	    				pdialog.dismiss();
		            	    				Toast.makeText(instance, message, Toast.LENGTH_LONG).show();
		            	    				if(intentfrom.equals("mystatus")){
		               							Intent resultintent=new Intent();
		           	    						resultintent.putExtra("result", "changed");
		           	    						setResult(0, resultintent);
		        	    					}else if(intentfrom.equals("widget")){
			    		               			Intent intent = new Intent(); 
				    		   				intent.setAction("dialog.chat");   
				    		   				sendBroadcast(intent);
			    		               	}else if(intentfrom.equals("bbsprison")){
		               							Intent resultintent=new Intent();
		           	    						resultintent.putExtra("result", "nochange");
		           	    						setResult(0, resultintent);
		        	    					}else if(intentfrom.equals("shop")){
		               							Intent resultintent=new Intent();
		           	    						resultintent.putExtra("result", "nochange");
		           	    						setResult(0, resultintent);
		        	    					}else if(intentfrom.equals("myresult")||intentfrom.equals("exchange")){
		               							Intent resultintent=new Intent();
		           	    						resultintent.putExtra("result", "nochange");
		           	    						setResult(0, resultintent);
		        	    					}
		            	    				finish();
		            	    			}
		            	    		}
		            	    	};
		            			// The count is sent exactly as typed, the same string that parsed
		            			// as positive.
		            			MakeMPSerial(fsnbr);
		            			dialog.dismiss();
		            		}
		            	}).setNegativeButton("取消", new DialogInterface.OnClickListener(){
		            		public void onClick(DialogInterface alertdialog, int id){
		            			alertdialog.dismiss();
		            		}
		            	});
		            	AlertDialog alert=builder.create();
		            	alert.show();
		    		}
                }  
            });
        	Button bcancel=(Button)dialog.findViewById(R.id.cancel);
        	bcancel.setOnClickListener(new View.OnClickListener(){  
                @Override  
                public void onClick(View v){  
                	dialog.dismiss();
                }  
		    });
            break;
        }
        }
    }
    /**
     * Receives the Weibo SDK's authorization outcome started by the share button. It stores a new
     * token but does not resume sharing.
     */
    class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// The token is built from the bundle's "access_token" and "expires_in" strings.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			// Only a valid token is persisted, so the next tap on the share button finds it
			// through AccessTokenKeeper.
			if (accessToken.isSessionValid()) {
				AccessTokenKeeper.keepAccessToken(instance, accessToken);
				Toast.makeText(instance, "授权成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(instance, "授权失败", Toast.LENGTH_SHORT).show();
			}
		}
		@Override
		public void onError(WeiboDialogError e) {
			// Uses the application context, so the toast does not depend on the activity field.
			Toast.makeText(getApplicationContext(),"Auth error : " + e.getMessage(),Toast.LENGTH_LONG).show();
		}
		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",Toast.LENGTH_LONG).show();
		}
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}
}
