/*
 * Shows one story and lets the reader judge, comment on, favourite, share or copy it. onCreate
 * reads the story's metadata from a summary file and its text and comments from a per-story file,
 * rewrites the summary, wires the buttons and updates per-type counters. Judging calls DeleteFirst
 * to drop the story from its per-type list and SaveJudge to record the verdict, then broadcasts
 * and finishes. Comment upload and refresh run on background threads that speak a two-stage socket
 * protocol and report through the shared handler field, whose main-thread callback updates the
 * views and rewrites the story file via SaveContent. The commentshowing and onconfigchange flags
 * keep a comment draft across a configuration change, and night mode is stored as a flag file.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class ShowStory extends Activity{
	
	/**
	 * Set in onCreate and cleared in onDestroy; listeners and dialogs use it as their Context, and
	 * getInstance exposes it to the anonymous handlers.
	 */
	private ShowStory instance;
	
	/**
	 * Story type from the summary file. It indexes the 20-slot arrays in ReadWindows and
	 * SaveWindows and the counter string in DeleteFirst, so those steps need it in 0..19.
	 */
	int type;

	String id;
	
	/**
	 * Story text: the lines of the story file before the marker line, joined with "\n". SMS,
	 * clipboard, Weibo and SaveContent all reuse it.
	 */
	String content;
	
	String title;
	
	/**
	 * Draft of the comment being typed. It is mirrored from the dialog's EditText on each change
	 * and put back into it whenever the dialog is rebuilt.
	 */
	String comment;
	
	/**
	 * True from when the comment dialog is prepared until it is dismissed for any reason other
	 * than a configuration change.
	 */
	boolean commentshowing;
	
	/**
	 * Set just before the dialog is removed for a configuration change so the dismiss listener
	 * keeps the draft; the listener then resets it to false.
	 */
	boolean onconfigchange;
	
	TextView ttitle;
	
	TextView tcontent;
	
	/**
	 * Holds only "type" and "id" for the comment upload and refresh calls. The summary written in
	 * onCreate uses a separate local Bundle.
	 */
	private Bundle bundle;
	
	/**
	 * Main-looper receiver for UploadComment and RefreshComment results. Each request installs a
	 * new one, and a thread posts to whichever handler is stored when it finishes.
	 */
	Handler handler;
	
	/**
	 * Same role for Weibo share results: message arg1 is 1 on success and 0 on failure.
	 */
	Handler hweibo;
	
	boolean nightmode;
	
	/**
	 * Written by the Weibo request callback before it posts to hweibo, then shown by that handler
	 * as a toast.
	 */
	String weiboresult;
	
	/**
	 * Returns the activity stored in onCreate, or null after onDestroy.
	 */
	public ShowStory getInstance(){
		return instance;
	}
	
	/**
	 * Setting onconfigchange before removeDialog makes the dismiss listener keep the draft and the
	 * showing flag. showDialog then runs onCreateDialog and onPrepareDialog again, so the layout
	 * is inflated for the new configuration.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if(commentshowing){
        	onconfigchange=true;
        	removeDialog(1);
        	showDialog(1);
        }
	}
	
	/**
	 * Nulling handler means a comment thread that finishes later finds no handler and skips
	 * posting.
	 */
	protected void onDestroy() {  
		super.onDestroy();
		instance=null;
		bundle=null;
		handler=null;
		id=null;
		content=null;
		title=null;
		comment=null;
		tcontent=null;
		ttitle=null;
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance=this;
		bundle=new Bundle();
		type=0;
		id="";
		content="";
		title="";
		comment="";
		onconfigchange=false;
		commentshowing=false;
		// accessToken is static, so every new instance resets it. The Weibo button reloads it from
		// AccessTokenKeeper on each click.
		accessToken=null;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The summary file has eight lines in this order: type, id, title, story file path,
		// source, price, good count, bad count. If the file is absent, an alert is shown, the
		// "dialog.chat" broadcast is sent and the activity finishes.
		File f=new File("/data/data/Buddy.ZF/v1.ini");
		if(!f.exists()){
			MessageBox("打开文件失败！");
			Intent intent=new Intent();
        	intent.setAction("dialog.chat");
        	sendBroadcast(intent);
			finish();	
		}   
		else
		{
			FileReader fr=null;
			FileReader fr1;
			BufferedReader br=null; 
			BufferedReader br1;
			String path="";
			String creater="";
			int price=2;
			String reply="";
			String goodnbr="-";
			String badnbr="-";
			try{
				fr1=new FileReader(f);
				fr=fr1;
				br1=new BufferedReader(fr1);
				br=br1;
				// parseInt throws NumberFormatException on a non-numeric type or price line, or on
				// a missing one (readLine gives null at end of file). The catch below turns that
				// into finish.
				type=Integer.parseInt(br1.readLine());
				id=br1.readLine();
				title=br1.readLine();
				path=br1.readLine();
				creater=br1.readLine();
				price=Integer.parseInt(br1.readLine());
				goodnbr=br1.readLine();
				badnbr=br1.readLine();
				br1.close();
				fr1.close();
				// If the story file is gone, DeleteFirst drops its list entry and the activity
				// closes. The finally block below still rewrites the summary.
				File f1=new File(path);
				if(!f1.exists())
				{
					DeleteFirst(type,path);
					Intent intent=new Intent();
		        	intent.setAction("dialog.chat");
		        	sendBroadcast(intent);
					finish();
					return;
				}
				else{
					fr=new FileReader(f1);
					br=new BufferedReader(fr);
					// the story text and the comments are separated by a marker line
					String line=br.readLine();
					if(line!=null&&!line.equals("@s||*&12%!")){
						content=line;
					}
					else
						content="";
					// Worked example: a file of "A", "B", marker, "R1", "R2" yields content "A\nB"
					// and reply "R1\nR2". This is the same layout SaveContent writes.
					line=br.readLine(); 
					while(line!=null&&!line.equals("@s||*&12%!"))
					{
						content=content+"\n"+line;
						line=br.readLine(); 
					}
					// The loop's last read consumed the marker itself, so this read returns the
					// first reply line.
					line=br.readLine();
					if(line!=null&&!line.equals("@s||*&12%!"))
						reply=line;
					else
						reply="";
					line=br.readLine(); 
					while(line!=null)
					{
						reply=reply+"\n"+line;
						line=br.readLine();
					}
				}
			}catch(FileNotFoundException e1){
				e1.printStackTrace();
				finish();
				return;
			}catch(NumberFormatException e1){
				e1.printStackTrace();
				finish();
				return;
			}catch(IOException e1){
				e1.printStackTrace();
				finish();
				return;
			}
			finally{
				// This finally block runs on every exit from the try, including the early returns,
				// so the summary file is rewritten from whatever fields were read.
				if(br!=null)
				{
					try
					{
						br.close();
					}catch(IOException e1)
					{
						e1.printStackTrace();
					}
				}
				if(fr!=null)
				{
					try
					{
						fr.close();
					}catch(IOException e1)
					{
						e1.printStackTrace();
					}
				}
				// This local Bundle shadows the field. PutSummry writes keys "0".."7" as
				// consecutive lines. Key "5" stores price 0, so a later reopening of this story
				// reads price 0 and ChangeMoney below receives 0.
				Bundle bundle = new Bundle();
			    bundle.putString("0", Integer.toString(type));
			    bundle.putString("1", id);
			    bundle.putString("2", title);
			    bundle.putString("3", path);
			    bundle.putString("4", creater);
			    bundle.putString("5", "0");
			    bundle.putString("6", goodnbr);
			    bundle.putString("7", badnbr);
			    PutSummry(bundle);
			}
			// Reached only when the try block did not return.
			setContentView(R.layout.showstory);
			nightmode=ReadNightMode();
			TurnNightMode(nightmode);
			ttitle=(TextView)findViewById(R.id.title);
			ttitle.setText(title);
			tcontent=(TextView)findViewById(R.id.content);
			tcontent.setText(content);
			TextView tcreater=(TextView) findViewById(R.id.creater);
			tcreater.setText("来源："+creater);
			TextView tgoodbad=(TextView) findViewById(R.id.goodbad);
			tgoodbad.setText("不错："+goodnbr+"个    无聊："+badnbr+"个");
			TextView treply=(TextView) findViewById(R.id.reply);
			treply.setText(reply);
			// Final copies so the click listeners can capture the values read above.
			final int ftype=type;
			final String fid=id;
			final String fpath=path;
			final Button good=(Button)findViewById(R.id.good);
			good.setOnClickListener(
					new Button.OnClickListener(){
						public void onClick(View arg0){
							// The entry is removed from the type list before the verdict is
							// appended; the broadcast then fires and the activity closes.
							DeleteFirst(ftype,fpath);
							SaveJudge(ftype,fid,"good");
							Intent intent=new Intent();
				        	intent.setAction("dialog.chat");
				        	sendBroadcast(intent);
							finish();
						}
					}
					);
			// The judging buttons stay hidden until the reader presses finish or scrolls to the
			// end of the story.
			good.setVisibility(View.INVISIBLE);
			final Button bad=(Button)findViewById(R.id.bad);
			bad.setOnClickListener(
					new Button.OnClickListener(){
						public void onClick(View arg0){
							DeleteFirst(ftype,fpath);
							SaveJudge(ftype,fid,"bad");
							Intent intent=new Intent();
				        	intent.setAction("dialog.chat");
				        	sendBroadcast(intent);
							finish();
						}
					}
					);
			bad.setVisibility(View.INVISIBLE);
			final Button finish=(Button)findViewById(R.id.finish);
			finish.setOnClickListener(
					new Button.OnClickListener(){
			    		public void onClick(View arg0){
			    			finish.setVisibility(View.INVISIBLE);
			    			good.setVisibility(View.VISIBLE);
			    			bad.setVisibility(View.VISIBLE);
			    		}
			    	}
			    );
			// Stored in the field bundle that the comment and refresh buttons read later.
			bundle.putInt("type",type);
			bundle.putString("id", id);
			Button bcomment=(Button)findViewById(R.id.comment);
			bcomment.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View arg0){
					showDialog(1);
				}
			});
			Button cancel=(Button)findViewById(R.id.cancel);
			cancel.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View arg0){
					// Closing here skips DeleteFirst and SaveJudge, so the story file and its list
					// entry remain. The summary was already rewritten with price 0.
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("如果你已经把故事看完，请选择“不错”或“无聊”，否则这个故事以后还会重复出现，确定要关闭吗？")
					       .setCancelable(false)
					       .setPositiveButton("确定", new DialogInterface.OnClickListener() 
					       {
					           public void onClick(DialogInterface alertdialog, int id) 
					           {
					        	    alertdialog.dismiss();
									finish();
					           }
					       })
					       .setNegativeButton("取消", new DialogInterface.OnClickListener()
					       {
					    	   public void onClick(DialogInterface alertdialog, int id) 
					           {
					        	   alertdialog.dismiss();
					           }	  
					       });
					AlertDialog alert = builder.create();  
					alert.show();
				}
			});
			Button sms=(Button)findViewById(R.id.sms);
			sms.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View arg0){
					Intent it = new Intent(Intent.ACTION_VIEW); 
					it.putExtra("sms_body",title+"\n"+content+"\n(来源：小V讲故事)"); 
					it.setType("vnd.android-dir/mms-sms");
					startActivity(it);
				}
			});
			final Button favor=(Button)findViewById(R.id.favor);
			favor.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View arg0){
					// Appends a favourite record with delete=false. Disabling the button stops
					// this instance from adding the same story twice.
					SaveFavor(type,id,title,false);
					Toast.makeText(getInstance(),"收藏的故事可以在“我的状态”中找到", Toast.LENGTH_SHORT).show();
					favor.setEnabled(false);
				}
			});
			final Button brefresh=(Button)findViewById(R.id.refresh);
			brefresh.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View arg0){
					// The dialog is cancelable, and the handler acts only while it is still
					// showing, so a result that arrives after cancelling is dropped.
					ProgressDialog pdialog=ProgressDialog.show(getInstance(),"","正在更新评论...",true);
					pdialog.setCancelable(true);
					final ProgressDialog pdialogf=pdialog;
					handler=new Handler(Looper.getMainLooper()){  
						public void handleMessage(Message msg){
							if((pdialogf!=null)&&(pdialogf.isShowing())){
								pdialogf.dismiss();
								String newreply=msg.getData().getString("reply");
								// RefreshComment's empty message 0 (sent on a handshake mismatch)
								// carries no data, so "reply" is null here and the failure toast
								// appears.
								if(newreply==null){
									Toast.makeText(getInstance(), "更新评论失败", Toast.LENGTH_SHORT).show();
									return;
								}
								String goodnbr=msg.getData().getString("good");
								if(goodnbr==null)
									goodnbr="";
								String badnbr=msg.getData().getString("bad");
								if(badnbr==null)
									badnbr="";
								TextView tgoodbad=(TextView)findViewById(R.id.goodbad);
								tgoodbad.setText("不错："+goodnbr+"个    无聊："+badnbr+"个");
								TextView replyt=(TextView)findViewById(R.id.reply);
								replyt.setText(newreply);
								// Persists the new comments with the current text, so the next
								// opening of this story shows them.
								SaveContent(type,id,content,newreply);  
							}
						}  
					};
					RefreshComment(bundle.getInt("type"),bundle.getString("id"));
				}
			});
			final Button bweibo=(Button)findViewById(R.id.weibo);
			bweibo.setOnClickListener(new Button.OnClickListener(){
				public void onClick(View arg0){
					// Reloaded on every click so a token stored by AuthDialogListener is picked
					// up.
					accessToken = AccessTokenKeeper.readAccessToken(instance);
					if (accessToken == null)
					{
						// With no token, authorization starts. AuthDialogListener only stores the
						// result, so the reader must press the button again to share.
						Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com");
						mWeibo.authorize(instance, 
								new AuthDialogListener());
					}
					else
					{
						if (accessToken.isSessionValid()) 
						{
							// Content of 140 or more characters goes the image route; anything
							// shorter is posted as text through update.
							if(content.length()>=140){
								// long stories are rendered into an image and uploaded instead
								boolean text2bmp=true;
								try{
									RelativeLayout r=(RelativeLayout)findViewById(R.id.rforbmp);
									TextView ttitle1=(TextView) findViewById(R.id.title1);
									ttitle1.setText(title);
									TextView tcontent1=(TextView) findViewById(R.id.content1);
									tcontent1.setText(content);
									r.setVisibility(View.VISIBLE);
									r.setDrawingCacheEnabled(true);
									// UNSPECIFIED specs let the hidden layout take its natural
									// size. layout and buildDrawingCache need that size before
									// getDrawingCache can return a bitmap of the whole story.
									r.measure(View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED));  
						            r.layout(0, 0, r.getMeasuredWidth(), r.getMeasuredHeight());  
						            r.buildDrawingCache();
						            Bitmap bmp=r.getDrawingCache();
						            r.setVisibility(View.INVISIBLE);
						            // Writes a quality-100 JPEG to a fixed cache file, overwritten
						            // by each share. upload reads it back by path.
						            FileOutputStream out = new FileOutputStream(Constant.CACHEPATH+"weibo.jpg");  
						            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out); 
						            out.close();
						            bmp.recycle();  
						            r.destroyDrawingCache();
						            r.setDrawingCacheEnabled(false);
								}catch(Exception e){
									e.printStackTrace();
									text2bmp=false;
									RelativeLayout r=(RelativeLayout)findViewById(R.id.rforbmp);
									r.setVisibility(View.INVISIBLE);
								}
								if(text2bmp){
									AlertDialog.Builder builder = new AlertDialog.Builder(instance);
									builder.setMessage("确定要分享到新浪微博吗？")
									       .setCancelable(false)
									       .setPositiveButton("确定", new DialogInterface.OnClickListener() 
									       {
									           public void onClick(DialogInterface alertdialog, int id) 
									           {
									        	    alertdialog.dismiss();
									        	    ProgressDialog pdialog=ProgressDialog.show(getInstance(),"","        正在将内容转换为图片并发送到微博，时间可能会有点长，请稍候...",true);
									        	    pdialog.setCancelable(true);
									        	    final ProgressDialog pdialogf=pdialog;
									        	    hweibo=new Handler(Looper.getMainLooper()){  
													    public void handleMessage(Message msg){
													    	// Like the refresh handler, it acts only if the
													    	// progress dialog is still up. A success (arg1 1)
													    	// disables the button to stop a second post.
													    	if((pdialogf!=null)&&(pdialogf.isShowing())){
													    		pdialogf.dismiss();
													    		Toast.makeText(getInstance(), weiboresult, Toast.LENGTH_LONG).show();
													    		if(msg.arg1==1){
													    			bweibo.setEnabled(false);
													    		}
													    	}
													    }  
												    };
												    StatusesAPI status = new StatusesAPI(accessToken);
												    // The callbacks only set weiboresult and post to
												    // hweibo; the toast and the button change happen in
												    // the handler on the main looper.
												    status.upload(title,Constant.CACHEPATH+"weibo.jpg", "" ,"",  new RequestListener() {
														
														@Override
														public void onIOException(IOException arg0) {
															weiboresult="分享到新浪微博失败";
											        		if(hweibo!=null){
											        			Message msg=hweibo.obtainMessage();
											        			msg.arg1=0;
											        			hweibo.sendMessage(msg);
											        		}
														}
														
														@Override
														public void onError(WeiboException arg0) {
															// A duplicate-content error text from the service
															// selects a more specific failure message.
															if(arg0.getMessage().contains("repeat content!"))
																weiboresult="分享到新浪微博失败，请勿提交重复的内容";
															else
																weiboresult="分享到新浪微博失败";
											        		if(hweibo!=null){
											        			Message msg=hweibo.obtainMessage();
											        			msg.arg1=0;
											        			hweibo.sendMessage(msg);
											        		}
														}
														
														@Override
														public void onComplete(String arg0) {
															weiboresult="已成功将内容转换为图片分享到新浪微博";
											        		if(hweibo!=null){
											        			Message msg=hweibo.obtainMessage();
											        			msg.arg1=1;
											        			hweibo.sendMessage(msg);
											        		}
														}
													});
									           }
									       })
									       .setNegativeButton("取消", new DialogInterface.OnClickListener()
									       {
									    	   public void onClick(DialogInterface alertdialog, int id) 
									           {
									        	   alertdialog.dismiss();
									           }	  
									       });
									AlertDialog alert = builder.create();  
									alert.show();
								}
								else{
									Toast.makeText(instance, "内容太长，无法分享到微博", Toast.LENGTH_SHORT).show();
								}
							}
							else{
								AlertDialog.Builder builder = new AlertDialog.Builder(instance);
								builder.setMessage("确定要分享到新浪微博吗？")
								       .setCancelable(false)
								       .setPositiveButton("确定", new DialogInterface.OnClickListener() 
								       {
								           public void onClick(DialogInterface alertdialog, int id) 
								           {
								        	    alertdialog.dismiss();
								        	    ProgressDialog pdialog=ProgressDialog.show(getInstance(),"","正在连接微博...",true);
								        	    pdialog.setCancelable(true);
								        	    final ProgressDialog pdialogf=pdialog;
								        	    hweibo=new Handler(Looper.getMainLooper()){  
												    public void handleMessage(Message msg){
												    	if((pdialogf!=null)&&(pdialogf.isShowing())){
												    		pdialogf.dismiss();
												    		Toast.makeText(getInstance(), weiboresult, Toast.LENGTH_LONG).show();
												    		if(msg.arg1==1){
												    			bweibo.setEnabled(false);
												    		}
												    	}
												    }  
											    };
											    StatusesAPI status = new StatusesAPI(accessToken);
												// Short content is posted directly as the status
												// text, with no image.
												status.update(content, "", "", new RequestListener() {
													
													@Override
													public void onIOException(IOException arg0) {
														weiboresult="分享到新浪微博失败";
										        		if(hweibo!=null){
										        			Message msg=hweibo.obtainMessage();
										        			msg.arg1=0;
										        			hweibo.sendMessage(msg);
										        		}
													}
													
													@Override
													public void onError(WeiboException arg0) {
														if(arg0.getMessage().contains("repeat content!"))
															weiboresult="分享到新浪微博失败，请勿提交重复的内容";
														else
															weiboresult="分享到新浪微博失败";
										        		if(hweibo!=null){
										        			Message msg=hweibo.obtainMessage();
										        			msg.arg1=0;
										        			hweibo.sendMessage(msg);
										        		}
													}
													
													@Override
													public void onComplete(String arg0) {
														weiboresult="已成功分享到新浪微博";
										        		if(hweibo!=null){
										        			Message msg=hweibo.obtainMessage();
										        			msg.arg1=1;
										        			hweibo.sendMessage(msg);
										        		}
													}
												});
								           }
								       })
								       .setNegativeButton("取消", new DialogInterface.OnClickListener()
								       {
								    	   public void onClick(DialogInterface alertdialog, int id) 
								           {
								        	   alertdialog.dismiss();
								           }	  
								       });
								AlertDialog alert = builder.create();  
								alert.show();
							}
						}	
						else 
						{
							Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com");
							mWeibo.authorize(instance, 
									new AuthDialogListener());
						}
					}
				}
			});
			final ScrollView scroll=(ScrollView)findViewById(R.id.scroll);
			scroll.setOnTouchListener(new View.OnTouchListener(){
				public boolean onTouch(View arg0,MotionEvent arg1){
					// The buttons appear once the visible bottom reaches the end of title plus
					// content. Example: scrollY 400 + height 600 = 1000 ≥ title 50 + content 900 =
					// 950, so they are shown.
					if(scroll.getScrollY()+scroll.getHeight()>=ttitle.getHeight()+tcontent.getHeight()){
						finish.setVisibility(View.INVISIBLE);
						good.setVisibility(View.VISIBLE);
						bad.setVisibility(View.VISIBLE);
					}
					// Returning false leaves the touch unconsumed, so the ScrollView still
					// scrolls.
					return false;
				}			
			});
			// The same end-of-story check is attached to the text view.
			tcontent.setOnTouchListener(new TextView.OnTouchListener(){
				public boolean onTouch(View arg0,MotionEvent arg1){
					if(scroll.getScrollY()+scroll.getHeight()>=ttitle.getHeight()+tcontent.getHeight()){
						finish.setVisibility(View.INVISIBLE);
						good.setVisibility(View.VISIBLE);
						bad.setVisibility(View.VISIBLE);
					}
					return false;
				}			
			});
			// Passes the negated price, for example -2 for the default price of 2, and 0 when the
			// story is reopened after the summary rewrite.
			General.ChangeMoney(0-price);
		    // Raises this type's slot by 3, capped at 10. Example: 8 becomes 11, then 10; 5
		    // becomes 8.
		    int[] m=ReadWindows();
		    m[type]=m[type]+3;
		    if(m[type]>10)
		    	m[type]=10;
		    SaveWindows(m);
		}  
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    super.onCreateOptionsMenu(menu);	
	    // onOptionsItemSelected matches these titles as text, so the labels must stay identical in
	    // both menu builders.
	    menu.add(0, 0, 0, "复制");
	    if(nightmode)
	    	menu.add(0, 1, 0, "关闭夜间模式");
	    else
	    	menu.add(0, 1, 0, "开启夜间模式");
	    return true;
	}
	
	/**
	 * Rebuilds the items each time the menu opens so the night-mode label follows changes made
	 * after the menu was first built.
	 */
	public boolean onMenuOpened(int featureId,Menu menu){
    	menu.clear();
    	menu.add(0, 0, 0, "复制");
    	if(nightmode)
	    	menu.add(0, 1, 0, "关闭夜间模式");
	    else
	    	menu.add(0, 1, 0, "开启夜间模式");
		return true;
    }
	
	public boolean onOptionsItemSelected(MenuItem item)
	{
	    super.onOptionsItemSelected(item);
	    // Dispatches on the item title, not its id.
	    String menu=(String)item.getTitle();
	    if(menu==null)
	    	menu="";
	    if(menu.equals("复制"))
	    {
	    	ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE); 
	    	clipboard.setText(this.title+"\n"+this.content+"\n（来源：小V讲故事）"); 
	    	Toast.makeText(instance, "已复制", Toast.LENGTH_SHORT).show();
	    }
	    else if(menu.equals("关闭夜间模式")){
	    	nightmode=false;
	    	// SetNightModeFlag persists the choice for later openings; TurnNightMode recolours the
	    	// current views.
	    	SetNightModeFlag(nightmode);
	    	TurnNightMode(nightmode);
	    }
	    else if(menu.equals("开启夜间模式")){
	    	nightmode=true;
	    	SetNightModeFlag(nightmode);
	    	TurnNightMode(nightmode);
	    }
	    return true;
	}
	
	/**
	 * Deletes the story file, then removes the first line of the per-type list file by renaming it
	 * to a temporary file and copying every line after the first back into a fresh file. Last, it
	 * decrements this type's counter in v0.ini. Only IO and missing-file exceptions are caught.
	 */
	public void DeleteFirst(int type,String path)
	{
		File f1=new File(path);
		if(f1.exists())
			f1.delete();
		try{
			File old=new File("/data/data/Buddy.ZF/"+type+".ini");
			File tmp=new File("/data/data/Buddy.ZF/"+type+"tmp.ini");
			if(old.exists()){
				old.renameTo(tmp);
				old.createNewFile();
			    FileReader fr=null;
			    FileReader fr1;
			    BufferedReader br=null;
			    BufferedReader br1;	
			    fr=new FileReader(tmp);
			    br=new BufferedReader(fr);
			    FileWriter fw=null;
			    BufferedWriter bw=null;
			    fw=new FileWriter(old);
				bw=new BufferedWriter(fw);
				// copy everything except the first line back
				String line=br.readLine();
				if(line!=null)
					line=br.readLine();
				while(line!=null)
				{
					bw.write(line);
					bw.newLine();
					line=br.readLine();
				}
				bw.close();
				fw.close();
				br.close();
				fr.close();
				tmp.delete();
				// If v0.ini is missing, FileNotFoundException skips the counter step, but the list
				// file has already been shortened.
				fr1=new FileReader("/data/data/Buddy.ZF/v0.ini");
				br1=new BufferedReader(fr1);
			    String status=br1.readLine();
				br1.close();
				// An empty v0.ini is replaced by twenty 'A' characters before the decrement.
				if(status==null){
					char[] c=new char[20];
					for(int i=0;i<20;i++)
						c[i]='A';
					status=String.valueOf(c);
				}
				// one counter character per type, never below 'A'
				int n=status.charAt(type);
				// Example: 'C' (67) becomes 'B'; 'A' (65) is left as is.
				if(n>65)
					n--;
				StringBuffer statusb=new StringBuffer(status);
				statusb.setCharAt(type,(char)n);
				status=statusb.toString();
				FileWriter fw1=new FileWriter("/data/data/Buddy.ZF/v0.ini");
				BufferedWriter bw1=new BufferedWriter(fw1);
				bw1.write(status);
				bw1.flush();
				bw1.close();
				fw1.close();
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a one-button alert and returns at once without waiting, so callers that finish
	 * afterwards continue immediately.
	 */
	public void MessageBox(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setNegativeButton("确定", new DialogInterface.OnClickListener() 
		       {
		           public void onClick(DialogInterface alertdialog, int id) 
		           {
		        	    alertdialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Returns the same plain, untitled dialog for any id, with the soft keyboard hidden. Its
	 * content is set in onPrepareDialog.
	 */
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog=new Dialog(this);
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    return dialog;
	}
	
	/**
	 * Rebuilds dialog 1 each time it is shown: it inflates the layout, restores the draft and
	 * wires submit, cancel and the dismiss listener.
	 */
	protected void onPrepareDialog(int dialogid, final Dialog dialog) {
	    switch(dialogid)
	    {
	    case 1:
	    	((Dialog)dialog).setContentView(R.layout.comment_dialog);
	    	final EditText edit=(EditText)dialog.findViewById(R.id.edit);
	    	edit.addTextChangedListener(new TextWatcher(){
	    		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3){
	    			
	    		}
	    		public void onTextChanged(CharSequence arg0, 
						int arg1, 
						int arg2, 
						int arg3){
	    			// Keeps the draft in the field so it survives the rebuild after a
	    			// configuration change.
	    			comment=String.valueOf(edit.getText());
	    		}
	    		public void afterTextChanged(Editable text){
	    			
	    		}
	    	});
	    	edit.setText(comment);
	    	Button submit=(Button)dialog.findViewById(R.id.submit);
	    	// Looked up in the activity, not in the dialog, because the comments are shown on the
	    	// story page.
	    	final TextView replyt=(TextView)findViewById(R.id.reply);
	    	submit.setOnClickListener(new Button.OnClickListener(){
	    		public void onClick(View arg0){
	    			comment=String.valueOf(edit.getText());
	    			if(comment.length()==0)
	    				MessageBox("评论不能为空！");
	    			else{
	    	 		    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage("确定要发表吗？")
						    .setCancelable(false)
						    .setPositiveButton("确定", new DialogInterface.OnClickListener() 
						    {
						        public void onClick(DialogInterface alertdialog, int dialogid) 
						        {
									alertdialog.dismiss();
						        	// Dismissing here runs the dismiss listener, which clears the
						        	// draft because onconfigchange is false.
						        	dialog.dismiss();
									ProgressDialog pdialog=ProgressDialog.show(getInstance(),"","正在更新评论...",true);
									pdialog.setCancelable(true);
									final ProgressDialog pdialogf=pdialog;
									handler=new Handler(Looper.getMainLooper()){  
										public void handleMessage(Message msg){
											if((pdialogf!=null)&&(pdialogf.isShowing())){
												pdialogf.dismiss();
												String newreply=msg.getData().getString("reply");
												// UploadComment posts an empty reply when the
												// exchange fails. That empty reply, like a missing
												// one, leaves the comment view unchanged.
												if(newreply==null)
													newreply="";
												// When the reply contains this fixed token, a toast
												// is shown instead of the reply.
												if(newreply.contains("d*&f%0a+!uhhl^.t"))
													Toast.makeText(getInstance(), "你目前在潜水中心练习潜水，不能对故事发表评论", Toast.LENGTH_SHORT).show();
												else if(newreply.length()>0){
													replyt.setText(newreply);
													SaveContent(type,id,content,newreply); 
												}
											}
										}  
									};
									// The comment text is passed as a parameter, so the thread
									// works on this snapshot.
									UploadComment(bundle.getInt("type"),bundle.getString("id"),comment);
						    	}  
						    })
						    .setNegativeButton("取消", new DialogInterface.OnClickListener() 
						    {
						    	public void onClick(DialogInterface alertdialog, int id) 
						        {
						        	alertdialog.dismiss();
						        }
						    });
					    AlertDialog alert = builder.create();
					    alert.show();
	    			}
	    		}
	    	});
	    	Button cancel=(Button)dialog.findViewById(R.id.cancel);
	    	cancel.setOnClickListener(new Button.OnClickListener(){
	    		public void onClick(View arg0){
	    			dialog.dismiss();
	    		}
	    	});
	    	commentshowing=true;
	    	dialog.setOnDismissListener(
	             new DialogInterface.OnDismissListener() {
	                 public void onDismiss(DialogInterface arg0) {
	                     // On a configuration-change dismissal the draft and showing flag are kept
	                     // for the rebuilt dialog; otherwise both are reset.
	                     if(!onconfigchange){
	                    	 commentshowing=false;
		                	 comment="";
	                     }
		                 onconfigchange=false;
		                 ((Dialog)dialog).setContentView(R.layout.blank);
		                 System.gc();
	                 }
	             }
	        );
	    	break;
	    
	    }
	}
	
	/**
	 * Runs on a new thread: it gets the data server's address from the first server, then sends
	 * the comment with the stored credentials and collects the updated comment list. It posts the
	 * list to handler as "reply", or "" if the exchange fails after the address lookup.
	 */
	public void UploadComment(final int type,final String contentid,final String comment){
		new Thread()
    	{
			public void run()
    		{
				String[] str=General.GetName();
    			String userid=str[0];
    			String password=str[1];
    			Socket server = null;
				BufferedReader in = null;
				BufferedReader in1 = null;
				PrintWriter out = null;
				String reply="";
				String DPaddr;
				int DPport;
				// the first server only tells the address and port of the data server
				try
				{
					server = new Socket("app-server.example",51700);
					// Socket reads time out after 30 seconds.
					server.setSoTimeout(30000);
					in1 = new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr = in1.readLine();
					DPport = Integer.parseInt(in1.readLine());
				}catch(Exception e)
				{
					e.printStackTrace();
					if(in1!=null)
					{
						try {
							in1.close();
						}catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if(server!=null)
					{
						try
						{
							server.close();
						}catch(IOException e1)
						{
							e1.printStackTrace();
						}
					}
					// A failure here ends the thread without posting, so the progress dialog stays
					// until the reader cancels it.
					return;
				}
				if(in1!=null)
				{
					try {
						in1.close();
					}catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				if(server!=null)
				{
					try
					{
						server.close();
					}catch(IOException e1)
					{
						e1.printStackTrace();
					}
				}
				try
				{
					// A null address means the first server closed before sending one; the thread
					// returns without posting.
					if(DPaddr==null){
						if(in1!=null)
						{
							try {
								in1.close();
							}catch (IOException e1) {
								e1.printStackTrace();
							}
						}
						if(out!=null){
							out.close();
						}
						if(server!=null)
						{
							try
							{
								server.close();
							}catch(IOException e1)
							{
								e1.printStackTrace();
							}
						}
			    		return;
					}
					server = new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					// Both directions use GBK. The writer auto-flushes on each println.
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein= in.readLine();	
					// If the server closes at once, readLine gives null and equals throws. The
					// catch below logs it, and reply stays "".
					if(messagein.equals("!@#%^DR422f"))
					{
						// Request lines: command 1, type, id, comment, the terminator line, user
						// id, password.
						out.println(Integer.toString(1));
						out.println(type);
						out.println(contentid);
						out.println(comment);
						out.println("eo*f#$%c91");
						out.println(userid);
						out.println(password);
						// Reply lines are read until the terminator line or end of stream and
						// joined with "\n".
						messagein=in.readLine();
						if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
							reply=messagein;
						messagein=in.readLine(); 
						while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
						{
							reply=reply+"\n"+messagein;
							messagein=in.readLine();
						}
						// The heading is added even when no lines arrived, so a completed
						// handshake always yields a non-empty reply.
						reply="用户评论：\n"+reply;
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				finally{
					if(in!=null)
					{
						try
						{
							in.close();
						}catch(IOException e1)
						{
							e1.printStackTrace();
						}
					}
					if(out!=null)
					{
						out.close();
					}
					if(server!=null)
					{
						try
						{
							server.close();
						}catch(IOException e1)
						{
							e1.printStackTrace();
						}
					}
					// Reads the field once so the null check and the send use the same handler.
					Handler h=handler;
					if(h!=null){
						Message msg=h.obtainMessage();
						Bundle b = new Bundle();
						b.putString("reply", reply);
						msg.setData(b);
		        		h.sendMessage(msg);
					}
				}
    		}
    	}.start();     	
	}
	
	/**
	 * Same two-stage connection as UploadComment, but with command 161. It reads the good count,
	 * the bad count and the comment lines, then posts all three to handler. A handshake mismatch
	 * sends an empty message, and any exception posts nothing.
	 */
	public void RefreshComment(final int type,final String contentid){
		new Thread()
    	{
			public void run()
    		{
				String[] str=General.GetName();
    			String userid=str[0];
    			String password=str[1];
    			Socket server = null;
				BufferedReader in = null;
				BufferedReader in1 = null;
				PrintWriter out = null;
				String reply="";
				try
				{
					server = new Socket("app-server.example",51700);
					server.setSoTimeout(30000);
					in1 = new BufferedReader(new InputStreamReader(server.getInputStream()));
					String DPaddr;
					int DPport;
					DPaddr = in1.readLine();
					DPport = Integer.parseInt(in1.readLine());
					// The first connection is closed before the data server is contacted.
					if(in1!=null)
					{
						try
						{
							in1.close();
						}catch (IOException e1)
						{
							e1.printStackTrace();
						}
					}
					if(server!=null)
					{
						try
						{
							server.close();
						}catch(IOException e1)
						{
							e1.printStackTrace();
						}
					}
					if(DPaddr==null){
						if(in1!=null)
						{
							try
							{
								in1.close();
							}catch (IOException e1)
							{
								e1.printStackTrace();
							}
						}
						if(out!=null){
							out.close();
						}
						if(server!=null)
						{
							try
							{
								server.close();
								return;
							}catch(IOException e1)
							{
								e1.printStackTrace();
							}
						}
						return;
					}
					server = new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein= in.readLine();	
					// The comparison is written to accept null, so a closed stream falls to the
					// else branch instead of throwing.
					if("!@#%^DR422f".equals(messagein))
					{
						// Request lines: command 161, type, id, user id, password. A missing count
						// line is turned into "".
						out.println(Integer.toString(161));
						out.println(type);
						out.println(contentid);
						out.println(userid);
						out.println(password);
						String good=in.readLine();
						if(good==null)
							good="";
						String bad=in.readLine();
						if(bad==null)
							bad="";
						messagein=in.readLine();
						if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
							reply=messagein;
						messagein=in.readLine(); 
						while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
						{
							reply=reply+"\n"+messagein;
							messagein=in.readLine();
						}
						reply="用户评论：\n"+reply;
						if(handler!=null){
							Message msg=handler.obtainMessage();
							Bundle b = new Bundle();
							b.putString("reply", reply);
							b.putString("good", good);
							b.putString("bad", bad);
							msg.setData(b);
			        		handler.sendMessage(msg);
						}
					}
					else{
						Handler h=handler;
						if(h!=null)
							h.sendEmptyMessage(0);
					}
				}catch(Exception e)
				{
					e.printStackTrace();
				}
				finally{
					if(in!=null)
					{
						try
						{
							in.close();
						}catch(IOException e1)
						{
							e1.printStackTrace();
						}
					}
					if(out!=null)
					{
						out.close();
					}
					if(server!=null)
					{
						try
						{
							server.close();
						}catch(IOException e1)
						{
							e1.printStackTrace();
						}
					}
				}
    		}
    	}.start();     	
	}
	
	/**
	 * Writes content, the marker line and the reply to type<type>/<id>.ini, replacing any existing
	 * file. This is the layout onCreate parses. It returns the path, or null on an IO failure.
	 */
	public String SaveContent(int type,String id,String content,String reply)
	{
		String dirpath="/data/data/Buddy.ZF/type"+type+"/";
		String towrite=content+"\n"+"@s||*&12%!"+"\n"+reply;
		String filepath;
		FileOutputStream out=null;
		File fdir=new File(dirpath);
		if(!fdir.exists())
			fdir.mkdir();
		filepath=dirpath+id+".ini";
		File file=new File(filepath);
		if(file.exists())
			file.delete();
		try
		{
			file.createNewFile();
			out=new FileOutputStream(file);
			// getBytes uses the platform default charset, the same one FileReader uses when
			// onCreate reads the file back.
			out.write(towrite.getBytes());
			out.flush();
		}catch(IOException e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			if(out!=null)
			{
				try
				{
					out.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return filepath;
	}
	
	/**
	 * Appends one line "type|id|judge|userid|password" to v3.ini, creating the file if needed.
	 * Errors are only logged.
	 */
	public void SaveJudge(int type,String id,String judge)
	{
		String[] str=General.GetName();
		String userid=str[0];
		String password=str[1];
		File f=new File("/data/data/Buddy.ZF/v3.ini");
		FileWriter fw=null;
		BufferedWriter bw=null;
		String content=type+"|"+id+"|"+judge+"|"+userid+"|"+password;
		try{
			if(!f.exists())
				f.createNewFile();
			fw=new FileWriter(f,true);
			bw=new BufferedWriter(fw);
			bw.write(content);
			bw.newLine();
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(bw!=null)
				try
				{
					bw.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			if(fw!=null)
				try
				{
					fw.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Appends one line with flag 1 (add) or 0 (delete), followed by type, id, title and the
	 * credentials, to v10.ini.
	 */
	public void SaveFavor(int type,String id,String title,boolean delete)
	{
		String[] str=General.GetName();
		String userid=str[0];
		String password=str[1];
		File f=new File("/data/data/Buddy.ZF/v10.ini");
		FileWriter fw=null;
		BufferedWriter bw=null;
		try
		{
			if(!f.exists())
				f.createNewFile();
			fw=new FileWriter(f,true);
			bw=new BufferedWriter(fw);
			String line;
			if(!delete)
				line="1|"+Integer.toString(type)+"|"+id+"|"+title+"|"+userid+"|"+password;
			else
				line="0|"+Integer.toString(type)+"|"+id+"|"+title+"|"+userid+"|"+password;
			// The log line leaves out the credentials.
			Log.d("buddy",(delete?"0|":"1|")+Integer.toString(type)+"|"+id+"|"+title);
			bw.write(line);
			bw.newLine();
		}catch(IOException e){
			e.printStackTrace();
		}
		finally
		{
			if(bw!=null)
				try
				{
					bw.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			if(fw!=null)
				try
				{
					fw.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Returns 20 counters. Each defaults to 10, except slot 11, which defaults to 5. Values from
	 * v7.ini, one per line, overwrite them in order, and reading stops at the first missing or
	 * non-numeric line, keeping the values read so far.
	 */
	public int[] ReadWindows()
	{
		int i;
		int[] w=new int[20];
		for(i=0;i<20;i++)
			w[i]=10;
		w[11]=5;
		File f=new File("/data/data/Buddy.ZF/v7.ini");
		if(f.exists())
		{
			FileReader fr=null;
			BufferedReader br=null; 
			try{
				fr=new FileReader(f);
				br=new BufferedReader(fr);
				for(i=0;i<20;i++)
					w[i]=Integer.parseInt(br.readLine());
			}catch(FileNotFoundException e1){
				e1.printStackTrace();
			}catch(NumberFormatException e1){
				e1.printStackTrace();
			}catch(IOException e1){
				e1.printStackTrace();
			}
			finally{
				if(br!=null)
				{
					try
					{
						br.close();
					}catch(IOException e1)
					{
						e1.printStackTrace();
					}
				}
				if(fr!=null)
				{
					try
					{
						fr.close();
					}catch(IOException e1)
					{
						e1.printStackTrace();
					}
				}
			}
		}
		return w;
	}
	
	/**
	 * Overwrites v7.ini with the first 20 entries of w, one per line, so w needs at least 20
	 * entries.
	 */
	public void SaveWindows(int[] w)
	{
		File f=new File("/data/data/Buddy.ZF/v7.ini");
		FileWriter fw=null;
		BufferedWriter bw=null;
		try
		{
			if(!f.exists())
				f.createNewFile();
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			for(int i=0;i<20;i++)
			{
				bw.write(Integer.toString(w[i]));
				bw.newLine();
			}
		}catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(bw!=null)
				try
				{
					bw.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
			if(fw!=null)
				try
				{
					fw.close();
				}catch(IOException e)
				{
					e.printStackTrace();
				}
		}
	}
	
	/**
	 * Writes the bundle's string values for keys "0", "1", … as lines, overwriting the file and
	 * stopping at the first missing key. If id was null, only the type line is written. It returns
	 * the number of lines written, or -1 on IO failure.
	 */
	public int PutSummry(Bundle b)
	{
		File f=new File("/data/data/Buddy.ZF/v1.ini");
		FileWriter fw;
		String line;
		BufferedWriter bw;
		int i=0;
		try
		{
			if(!f.exists())				
				f.createNewFile();
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			line=b.getString(Integer.toString(i));
			while(line!=null)
			{
				bw.write(line);
				bw.newLine();
				i++;
				line=b.getString(Integer.toString(i));
			}
			bw.close();
			fw.close();
		}catch(IOException e)
		{
			e.printStackTrace();
			return -1;
		}
		return i;
	}
	
	/**
	 * Consumes the back key and shows guidance instead, so the page closes only through its
	 * buttons or other finish calls.
	 */
	public boolean onKeyDown(int keyCode,KeyEvent event)
	{
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			Toast.makeText(this,"        如果您看完了，请选择“不错”或“无聊”，小V会给您讲下一个故事；\n        如果还没看完，想晚些时候继续看，请选择“关闭”，小V还会给您讲这个故事，下次再看时不会消耗体力。", Toast.LENGTH_SHORT).show();
			return true;
		}
		else
			return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Night mode is on exactly when the flag file v29.ini exists.
	 */
	public boolean ReadNightMode(){
		File f=new File("/data/data/Buddy.ZF/v29.ini");
		return f.exists();
	}
	
	/**
	 * Creates or deletes the flag file only when its presence differs from mode.
	 */
	public void SetNightModeFlag(boolean mode){
		File f=new File("/data/data/Buddy.ZF/v29.ini");
		if(f.exists()){
			if(mode==false)
			    f.delete();
		}
		else{
			if(mode==true){
				try{
					f.createNewFile();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Applies one of two fixed colour sets to the backgrounds and the source and count text; title
	 * and content colours are left unchanged. It uses findViewById, so it must run after
	 * setContentView.
	 */
	public void TurnNightMode(boolean mode){
		ScrollView scroll=(ScrollView)findViewById(R.id.scroll);
		RelativeLayout r=(RelativeLayout)findViewById(R.id.rlayout);
		TextView tcreater=(TextView) findViewById(R.id.creater);
		TextView tgoodbad=(TextView) findViewById(R.id.goodbad);
		if(mode==true){
			r.setBackgroundColor(0xFF9E8B75);
			scroll.setBackgroundColor(0xFF9E8B75);
			tcreater.setTextColor(0xFF595959);
			tgoodbad.setTextColor(0xFF595959);
		}
		else{
			r.setBackgroundColor(0xFFFFF6E1);
			scroll.setBackgroundColor(0xFFFFF6E1);
			tcreater.setTextColor(0xFF818181);
			tgoodbad.setTextColor(0xFF818181);
		}
	}
	
	/**
	 * Static, so all instances share it. It is reset in onCreate and reloaded from
	 * AccessTokenKeeper on each Weibo click.
	 */
	public static Oauth2AccessToken accessToken;
	
	/**
	 * Builds a token from the authorization result and stores it only if the session is valid.
	 * Errors and cancellation just show a toast.
	 */
	class AuthDialogListener implements WeiboAuthListener {
		
		@Override
		public void onComplete(Bundle values) {
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			ShowStory.accessToken = new Oauth2AccessToken(token, expires_in);
			if (ShowStory.accessToken.isSessionValid()) 
			{
				AccessTokenKeeper.keepAccessToken(instance, accessToken);
				Toast.makeText(instance, "授权成功", Toast.LENGTH_SHORT).show();	
			}
			else
			{
				Toast.makeText(instance, "授权失败", Toast.LENGTH_SHORT).show();
			}			 	
		}
	
		@Override
		public void onError(WeiboDialogError e) {
			Toast.makeText(getApplicationContext(),
					"Auth error : " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onCancel() {
			Toast.makeText(getApplicationContext(), "Auth cancel",
					Toast.LENGTH_LONG).show();
		}
		
		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(getApplicationContext(),
					"Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
					.show();
		}
	}
}
