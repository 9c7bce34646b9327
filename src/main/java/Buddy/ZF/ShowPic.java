/*
 * Shows one story (title, picture, text and replies) and lets the user rate it, favour it, comment
 * on it, refresh its comments, share it by MMS, post it to Weibo or switch night mode. onCreate
 * reads the story's summary from v1.ini. It then reads a text file that holds the story text and
 * the replies, split by a separator line, and builds the screen from both. Rating a story calls
 * DeleteFirst to drop the story from its per-type queue, then SaveJudge to record the rating, then
 * broadcasts "dialog.chat" and closes. Commenting and refreshing run UploadComment or
 * RefreshComment on a background thread, which hands its result to the shared handler field; the
 * click code must set that field before starting the thread. Story files, ratings, favours,
 * per-type counters and the night-mode flag all live as small files under the app's data folder.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

import java.io.BufferedOutputStream;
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

public class ShowPic extends Activity{
	/**
	 * Holds the story's type and id under the keys "type" and "id". It is filled only after the
	 * layout is built and is read back when a comment is uploaded or refreshed.
	 */
	private Bundle bundle;
	/**
	 * Set in onCreate and cleared in onDestroy; the anonymous listeners use it as the Context for
	 * dialogs and toasts.
	 */
	private ShowPic instance;
	String id;
	String content;
	String title;
	/**
	 * Path of the text file whose lines before the separator line are the story text (content) and
	 * whose lines after it are the replies (reply).
	 */
	String discribepath;
	/**
	 * Built from type and id in onCreate; for example type 3 and id "17" give
	 * /data/data/Buddy.ZF/type3/17.png.
	 */
	String picpath;
	String creater;
	String reply;
	/**
	 * Draft text of the comment dialog. The text watcher updates it on every change, so it
	 * survives the dialog being rebuilt after a configuration change; the dismiss listener clears
	 * it otherwise.
	 */
	String comment;
	/**
	 * Index into the 20-entry counter array from ReadWindows and the character index into the
	 * v0.ini status string, so it must lie in 0..19.
	 */
	int type;
	/**
	 * Main-looper handler that the refresh and submit code replace before starting their thread. A
	 * finishing thread posts to whichever handler is current, and to none once onDestroy has set
	 * it to null.
	 */
	Handler handler;
	Bitmap mbitmap;
	boolean nightmode;
	/**
	 * Set just before the comment dialog is rebuilt so that its dismiss listener keeps the draft
	 * and the showing flag.
	 */
	boolean onconfigchange;
	/**
	 * True while comment dialog 1 is up; onConfigurationChanged uses it to decide whether to
	 * rebuild the dialog.
	 */
	boolean commentshowing;
	
	/**
	 * 新浪微博
	 */
	public static Oauth2AccessToken accessToken;
	/**
	 * Weibo upload result channel: a request callback first sets weiboresult, then posts to
	 * hweibo, whose main-looper handler shows the text as a toast.
	 */
	Handler hweibo;
	String weiboresult;
	/**
	 * Receives the outcome of the Weibo authorisation dialog started from the Weibo button.
	 */
	class AuthDialogListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // Builds the token from the "access_token" and "expires_in" values and stores it
            // through AccessTokenKeeper only when the session is valid; otherwise only a toast is
            // shown.
            String token = values.getString("access_token");
            String expires_in = values.getString("expires_in");
            accessToken = new Oauth2AccessToken(token, expires_in);
            if (accessToken.isSessionValid()) {
                AccessTokenKeeper.keepAccessToken(instance, accessToken);
                Toast.makeText(instance, 
                        "\u6388\u6743\u6210\u529f", Toast.LENGTH_SHORT).show();
            }
            else
            {
            	Toast.makeText(instance, 
                        "\u6388\u6743\u5931\u8d25", Toast.LENGTH_SHORT).show(); 
            }
        }

        @Override
        public void onError(WeiboDialogError e) {
        	
        }

        @Override
        public void onCancel() {
            Toast.makeText(getApplicationContext(), "Auth cancel",
                    Toast.LENGTH_LONG).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
        	
        }
    }
	
	/**
	 * Gives the anonymous listeners the activity as a Context; it returns null after onDestroy.
	 */
	public ShowPic getInstance()
	{
		return instance;
	}
	
	/**
	 * The activity handles configuration changes itself here, so an open comment dialog is removed
	 * and shown again, and onPrepareDialog re-inflates its layout. onconfigchange is set first so
	 * that the removed dialog's dismiss listener keeps commentshowing and the draft comment.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if(commentshowing)
		{
			onconfigchange=true;
			removeDialog(1);
			showDialog(1);
		}
	}
	
	/**
	 * Drops references, and the null handler stops a still-running comment thread from posting
	 * back. The story bitmap is recycled, so nothing may draw it after this point.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		instance=null;
		bundle=null;
		handler=null;
		id=null;
		content=null;
		title=null;
		discribepath=null;
		picpath=null;
		creater=null;
		reply=null;
		comment=null;
		if(mbitmap!=null&&!mbitmap.isRecycled())
		{
			mbitmap.recycle();
		}
	}

	/**
	 * Fields are reset to empty strings first, so the later code never sees null defaults even
	 * when reading the files stops early.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		instance=this;
		bundle=new Bundle();
		type=0;
		id="";
		content="";
		title="";
		discribepath="";
		picpath="";
		creater="";
		reply="";
		comment="";
		onconfigchange=false;
		commentshowing=false;
		
		// The no-title feature has to be requested before setContentView adds content, or the
		// platform rejects it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Summary of the story to show. If it is missing, the user gets a message, the
		// "dialog.chat" broadcast is sent and the activity closes without charging anything.
		File f=new File("/data/data/Buddy.ZF/v1.ini");
		if(!f.exists())
		{
			MessageBox("打开文件失败！");
			Intent intent=new Intent();
			intent.setAction("dialog.chat");
			sendBroadcast(intent);
			finish();
			return;
		}
		else
		{
			FileReader fr=null;
			BufferedReader br=null;
			// Fallbacks that PutSummry and the screen use if reading stops before these lines are
			// reached: "-" for the counts and 2 for the price.
			String goodnbr="-";
			String badnbr="-";
			int price=2;
			try
			{
				fr=new FileReader(f);
				br=new BufferedReader(fr);
				// v1.ini holds eight lines in this order: type, id, title, description path,
				// creator, price, good count, bad count. A non-numeric type or price ends in the
				// NumberFormatException branch.
				type=Integer.parseInt(br.readLine());
				id=br.readLine();
				title=br.readLine();
				discribepath=br.readLine();
				creater=br.readLine();
				price=Integer.parseInt(br.readLine());
				goodnbr=br.readLine();
				badnbr=br.readLine();
				br.close();
				fr.close();
				picpath="/data/data/Buddy.ZF/type"+type+"/"+id+".png";
				// A summary whose text file is gone is discarded through DeleteFirst, so the next
				// story can be offered, and the activity closes.
				File f2=new File(discribepath);
				if(!f2.exists())
				{
					DeleteFirst(type,picpath,discribepath);
					Intent intent=new Intent();
					intent.setAction("dialog.chat");
					sendBroadcast(intent);
					finish();
					return;
				}
				fr=new FileReader(f2);
				br=new BufferedReader(fr);
				// Joins lines with "\n" up to the separator line. For example, the lines a, b,
				// separator, r1, r2 give content "a\nb", and the second loop below gives reply
				// "r1\nr2". A missing separator puts the whole file into content and leaves reply
				// empty.
				String line=null;
				line=br.readLine();
				if(line!=null)
					content=line;
				while(line!=null)
				{
					if(line.equals("@s||*&12%!"))
						break;
					line=br.readLine();
					if(line!=null&&!line.equals("@s||*&12%!"))
						content+="\n"+line;
				}
				line=br.readLine();
				if(line!=null)
					reply=line;
				while(line!=null)
				{
					if(line.equals("@s||*&12%!"))
						break;
					line=br.readLine();
					if(line!=null&&!line.equals("@s||*&12%!"))
						reply+="\n"+line;
				}
			}
			catch(FileNotFoundException e)
			{
				e.printStackTrace();
				finish();
			}
			catch(NumberFormatException e)
			{
				e.printStackTrace();
				finish();
				return;
			}
			catch(IOException e)
			{
				e.printStackTrace();
				finish();
			}
			finally
			{
				if(br!=null)
				{
					try
					{
						br.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
				if(fr!=null)
				{
					try
					{
						fr.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
				// The finally block runs even when the NumberFormatException branch returns, so
				// v1.ini is always rewritten. The price is stored as "0", so opening the same
				// story again charges ChangeMoney(0-0), which is nothing.
				Bundle b=new Bundle();
				b.putString("0", Integer.toString(type));
				b.putString("1", id);
				b.putString("2", title);
				b.putString("3", discribepath);
				b.putString("4", creater);
				b.putString("5", "0");
				b.putString("6", goodnbr);
				b.putString("7",badnbr);
				PutSummry(b);
			}
			
			setContentView(R.layout.showpic);

			// Must come after setContentView, because TurnNightMode looks up views of this layout.
			nightmode=ReadNightMode();
			TurnNightMode(nightmode);
			
			File fpic=new File(picpath);
			ImageView img=(ImageView)findViewById(R.id.pic);
			mbitmap=null;
			// mbitmap stays null when the picture file is absent; the MMS and Weibo code check for
			// that before using it.
			if(fpic.exists())
			{
				mbitmap=BitmapFactory.decodeFile(picpath);
				img.setImageBitmap(mbitmap);
			}
			
			TextView t=(TextView)findViewById(R.id.title);
			t.setText(title);
			
			TextView c=(TextView)findViewById(R.id.discribe);
			c.setText(content);
			
			TextView tcreater=(TextView)findViewById(R.id.creater);
			tcreater.setText("来源："+creater);
			
			TextView tgoodbad=(TextView)findViewById(R.id.goodbad);
			tgoodbad.setText("不错："+goodnbr+"个    无聊："+badnbr+"个");
			
			TextView treply=(TextView)findViewById(R.id.reply);
			treply.setText(reply);
			
			// Rating, like the bad button below, removes the story files and queue entry, appends
			// the rating, then tells listeners of "dialog.chat" and closes. Both buttons start
			// hidden.
			final Button good=(Button)findViewById(R.id.good);
			good.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View arg0) {
						DeleteFirst(type, picpath, discribepath);
						SaveJudge(type,id,"good");
						Intent intent=new Intent();
						intent.setAction("dialog.chat");
						sendBroadcast(intent);
						finish();
					}
				});
			good.setVisibility(View.INVISIBLE);
			
			final Button bad=(Button)findViewById(R.id.bad);
			bad.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						DeleteFirst(type, picpath, discribepath);
						SaveJudge(type,id,"bad");
						Intent intent=new Intent();
						intent.setAction("dialog.chat");
						sendBroadcast(intent);
						finish();
					}
				});
			bad.setVisibility(View.INVISIBLE);
			
			// Reveals the two rating buttons in place of itself, as the scroll listener below also
			// does.
			final Button finish=(Button)findViewById(R.id.finish);
			finish.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View arg0) {
						finish.setVisibility(View.INVISIBLE);
						good.setVisibility(View.VISIBLE);
						bad.setVisibility(View.VISIBLE);
					}
				});
			
			bundle.putInt("type",type);
			bundle.putString("id",id);
			
			Button bcomment=(Button)findViewById(R.id.comment);
			bcomment.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View arg0) {
						showDialog(1);
					}
				});
			
			// Closes after confirmation without DeleteFirst, so the story's files and queue line
			// stay and the story is offered again.
			Button cancel=(Button)findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder=new AlertDialog.Builder(instance);
						builder.setMessage("如果你已经把故事看完，请选择“不错”或“无聊”，否则这个故事以后还会重复出现，确定要关闭吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface alertdialog,int id)
							{
								alertdialog.dismiss();
								finish();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface alertdialog,int id)
							{
								alertdialog.dismiss();
							}
						});
						AlertDialog alert=builder.create();
						alert.show();
						return;
					}
				});
			// Writes the current bitmap to the cache folder as mmstmp.png and shares it with the
			// story text as the SMS body. If mbitmap is null, SaveBitmap leaves an empty file.
			Button mms=(Button)findViewById(R.id.mms);
			mms.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View arg0) {
						SaveBitmap(Constant.CACHEPATH,"mmstmp");
						Uri mmsUri=Uri.parse("file://"+Constant.CACHEPATH+"mmstmp.png");
						Intent it=new Intent(Intent.ACTION_SEND);
						it.putExtra("sms_body", content+"\n(来源：小V讲故事)");
						it.putExtra(Intent.EXTRA_STREAM, mmsUri);
				        it.setType("image/png");
				        startActivity(it);
					}
				});
			
			// Appends an add record to v10.ini; the button is then disabled so the same screen
			// cannot append it twice.
			final Button favor=(Button)findViewById(R.id.favor);
			favor.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View arg0) {
						SaveFavor(type,id,title,false);
						Toast.makeText(ShowPic.this.getInstance(), "收藏的故事可以在“我的状态”中找到", Toast.LENGTH_SHORT).show();
						favor.setEnabled(false);
					}
				});
			
			// The handler is installed before the thread starts, so the thread finds it. It acts
			// only while the progress dialog is still showing, so a result arriving after the user
			// cancelled is dropped.
			Button brefresh=(Button)findViewById(R.id.refresh);
			brefresh.setOnClickListener(new View.OnClickListener(){
					
					@Override
					public void onClick(View arg0) {
						final ProgressDialog pdialog=ProgressDialog.show(ShowPic.this.getInstance(), "", "正在更新评论...", true);
						pdialog.setCancelable(true);
						handler=new Handler(Looper.getMainLooper())
						{
							@Override
							public void handleMessage(Message msg)
							{
								if(pdialog!=null&&pdialog.isShowing())
								{
									pdialog.dismiss();
									// Missing values become empty strings, so the counts line
									// never shows "null".
									String newreply=msg.getData().getString("reply");
									if(newreply==null)
										newreply="";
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
									// Stores the refreshed replies next to the unchanged story
									// text, in the same separator format that onCreate parses.
									SaveContent(type,id,content,newreply);
								}
							}
						};
						RefreshComment(bundle.getInt("type"),bundle.getString("id"));
					}
				});
			
			/**
			 * 新浪微博
			 */
			final Button bweibo = (Button)findViewById(R.id.weibo);
			// A stored token that is missing or expired starts authorisation; a valid one leads to
			// the upload confirmation.
			bweibo.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					accessToken = AccessTokenKeeper.readAccessToken(instance);
					if (accessToken == null) 
					{
						Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com");
						mWeibo.authorize(instance, new AuthDialogListener());
					}
					else if(accessToken.isSessionValid())
					{
						//内容不少于140字时，先转换为图片再上传到微博
						if(content.length()>=140)
						{
							//转化为图片
							boolean text2bmp=false;
							try
							{
								// Renders title, text and picture into the hidden rforbmp layout.
								// Measuring with UNSPECIFIED in both directions lets the layout
								// take its full natural size, so layout and buildDrawingCache
								// capture the whole story, which is then written as weibo.jpg.
								RelativeLayout r=(RelativeLayout)findViewById(R.id.rforbmp);
								TextView ttitle=(TextView)findViewById(R.id.title1);
								ttitle.setText(title);
								TextView tcontent=(TextView)findViewById(R.id.discribe1);
								tcontent.setText(content);
								if(mbitmap!=null)
								{
									ImageView img=(ImageView)findViewById(R.id.pic1);
									img.setImageBitmap(mbitmap);
								}
								r.setVisibility(View.VISIBLE);
								r.setDrawingCacheEnabled(true);
								r.measure(View.MeasureSpec.makeMeasureSpec(0,
										        View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
										        View.MeasureSpec.UNSPECIFIED));
								r.layout(0, 0, 
										r.getMeasuredWidth(), r.getMeasuredHeight());
								r.buildDrawingCache();  
								Bitmap bmp = r.getDrawingCache();
								r.setVisibility(View.INVISIBLE);
								FileOutputStream out = new FileOutputStream(Constant.CACHEPATH+"weibo.jpg");
								try
								{
									bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
								}
								finally
								{
									out.close();
								}
								// The cache bitmap is recycled after it has been written to the
								// file, and the drawing cache is released so the layout can be
								// captured again next time.
								bmp.recycle();
								r.destroyDrawingCache();
								r.setDrawingCacheEnabled(false);
								text2bmp=true;
							}
							catch(Exception e)
							{
								e.printStackTrace();
								RelativeLayout r=(RelativeLayout)findViewById(R.id.rforbmp);
								r.setVisibility(View.INVISIBLE);
							}
							if(text2bmp)
							{
								AlertDialog.Builder builder=new AlertDialog.Builder(instance);
								builder.setMessage("确定要发送到新浪微博吗？")
								.setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface alertdialog,int id)
									{
										alertdialog.dismiss();
										final ProgressDialog pdialog=ProgressDialog.show(instance, "", "        正在将内容转换为图片并发送到微博，时间可能会有点长，请稍候...", true);
										pdialog.setCancelable(true);
										// arg1 carries the outcome: 1 means success, which
										// disables the Weibo button so the same story is not
										// posted twice.
										hweibo=new Handler(Looper.getMainLooper())
										{
										@Override
										public void handleMessage(Message msg)
											{
												if(pdialog!=null&&pdialog.isShowing())
												{
													pdialog.dismiss();
													Toast.makeText(instance, weiboresult, Toast.LENGTH_LONG).show();
													if(msg.arg1==1)
														bweibo.setEnabled(false);
												}
											}
										};
										// Posts the title as the status text with the rendered
										// JPEG as its picture.
										StatusesAPI status=new StatusesAPI(accessToken);
										status.upload(title,Constant.CACHEPATH+"weibo.jpg","","",
											new RequestListener()
											{
												@Override
												public void onComplete(String arg0) 
												{
													weiboresult="已成功将内容转换为图片发送到新浪微博";
													if(hweibo!=null)
													{
														Message msg=hweibo.obtainMessage();
														msg.arg1=1;
														hweibo.sendMessage(msg);
													}
												}
												@Override
												public void onError(WeiboException e) 
												{
													// A server message containing "repeat content!"
													// selects the duplicate-content text; any other
													// error selects the general failure text.
													if(e.getMessage().contains("repeat content!"))
														weiboresult="发送到新浪微博失败，请勿提交重复的内容";
													else
														weiboresult="发送到新浪微博失败";
													if(hweibo!=null)
													{
														Message msg=hweibo.obtainMessage();
														msg.arg1=0;
														hweibo.sendMessage(msg);
													}
												}
												@Override
												public void onIOException(IOException e) 
												{
													weiboresult="发送到新浪微博失败";
													if(hweibo!=null)
													{
														Message msg=hweibo.obtainMessage();
														msg.arg1=0;
														hweibo.sendMessage(msg);
													}
												}
											}
										);
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface alertdialog,int id) 
									{
										alertdialog.dismiss();
									}
								});
								AlertDialog alert=builder.create();
								alert.show();
							}
							else
								Toast.makeText(instance, "内容太长，无法发送到微博", Toast.LENGTH_SHORT).show();
						}
						else
						{
							AlertDialog.Builder builder=new AlertDialog.Builder(instance);
							builder.setMessage("确定要发送到新浪微博吗？")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface alertdialog,int id)
								{
									alertdialog.dismiss();
									final ProgressDialog pdialog=ProgressDialog.show(instance, "", "        正在发送图片到微博，时间可能会有点长，请稍候...", true);
									pdialog.setCancelable(true);
									hweibo=new Handler(Looper.getMainLooper())
									{
										@Override
										public void handleMessage(Message msg)
										{
											if(pdialog!=null&&pdialog.isShowing())
											{
												pdialog.dismiss();
												Toast.makeText(instance, weiboresult, Toast.LENGTH_LONG).show();
												if(msg.arg1==1)
													bweibo.setEnabled(false);
											}
										}
									};
									// Posts the story text itself with the story picture.
									StatusesAPI status=new StatusesAPI(accessToken);
									status.upload(content,picpath,"","",
											new RequestListener()
											{
												@Override
												public void onComplete(String arg0) 
												{
													weiboresult="已成功发送到新浪微博";
													if(hweibo!=null)
													{
														Message msg=hweibo.obtainMessage();
														msg.arg1=1;
														hweibo.sendMessage(msg);
													}
												}
												@Override
												public void onError(WeiboException e) 
												{
													if(e.getMessage().contains("repeat content!"))
														weiboresult="发送到新浪微博失败，请勿提交重复的内容";
													else
														weiboresult="发送到新浪微博失败";
													if(hweibo!=null)
													{
														Message msg=hweibo.obtainMessage();
														msg.arg1=0;
														hweibo.sendMessage(msg);
													}
												}
												@Override
												public void onIOException(IOException e) 
												{
													weiboresult="发送到新浪微博失败";
													if(hweibo!=null)
													{
														Message msg=hweibo.obtainMessage();
														msg.arg1=0;
														hweibo.sendMessage(msg);
													}
												}
											}
									);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface alertdialog,int id)
								{
									alertdialog.dismiss();
								}
							});
							AlertDialog alert=builder.create();
							alert.show();
						}
					}
					else 
					{
						Weibo mWeibo = Weibo.getInstance("YOUR_WEIBO_APP_KEY", "http://www.sina.com");
						mWeibo.authorize(instance, new AuthDialogListener());
					}
				}		
			});
			
			final ScrollView scroll=(ScrollView)findViewById(R.id.scroll);
			// Shows the rating buttons once the bottom of the visible area reaches the combined
			// height of title, picture and text. For example, scrollY 800 plus height 600 is 1400,
			// which is at least 300+500+550 = 1350. Returning false lets the ScrollView still
			// handle the touch.
			scroll.setOnTouchListener(new View.OnTouchListener(){

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					if(scroll.getScrollY()+scroll.getHeight()>=t.getHeight()+img.getHeight()+c.getHeight())
					{
						finish.setVisibility(View.INVISIBLE);
						good.setVisibility(View.VISIBLE);
						bad.setVisibility(View.VISIBLE);
					}
					return false;
				}
				
			});
			
			// Charges the story price, then raises this type's counter by 3, capped at 10; for
			// example 8 becomes 11 and is cut to 10.
			General.ChangeMoney(0-price);
			int[] m=ReadWindows();
			m[type]+=3;
			if(m[type]>10)
				m[type]=10;
			SaveWindows(m);
		}
	}
	
	/**
	 * Item 1's label depends on nightmode; onMenuOpened rebuilds the menu each time, so the label
	 * follows later toggles.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0,0,0,"复制");
		if(nightmode)
			menu.add(0,1,0,"关闭夜间模式");
		else
			menu.add(0,1,0,"开启夜间模式");
		return true;
	}
	
	@Override
	public boolean onMenuOpened(int featureId,Menu menu)
	{
		menu.clear();
		menu.add(0,0,0,"复制");
		if(nightmode)
			menu.add(0,1,0,"关闭夜间模式");
		else
			menu.add(0,1,0,"开启夜间模式");
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
        super.onOptionsItemSelected(item);
        // Items are told apart by title text, not by id, so the labels here must match those added
        // in the two menu methods.
        String menu=(String)item.getTitle();
        if(menu==null)
        	menu="";
        if(menu.equals("复制"))
        {
        	ClipboardManager clipboard=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        	clipboard.setText(title+"\n"+content+"\n来源：小V讲故事");
        	Toast.makeText(instance, "已复制", Toast.LENGTH_SHORT).show();
        }
        else if(menu.equals("关闭夜间模式"))
		{
			nightmode=false;
			SetNightModeFlag(nightmode);
			TurnNightMode(nightmode);
		}
		else if(menu.equals("开启夜间模式"))
		{
			nightmode=true;
			SetNightModeFlag(nightmode);
			TurnNightMode(nightmode);
		}
        return true;
    }
	
	/**
	 * Deletes the story's text and picture files and drops the first line of the per-type queue
	 * file <type>.ini. It does so by renaming the file to a temp file and copying back every line
	 * after the first. It then lowers this type's character in the v0.ini status string by one,
	 * stopping at 'A'.
	 */
	public void DeleteFirst(int type,String picpath,String path)
	{
		File f=new File(path);
		if(f.exists())
			f.delete();
		File f2=new File(picpath);
		if(f2.exists())
			f2.delete();
		try
		{
			File old=new File("/data/data/Buddy.ZF/"+type+".ini");
			File tmp=new File("/data/data/Buddy.ZF/"+type+"tmp"+".ini");
			FileReader fr=null;
			BufferedReader br=null;
			FileWriter fw=null;
			BufferedWriter bw=null;
			String line=null;
			if(old.exists())
			{
				old.renameTo(tmp);
				old.createNewFile();
				fr=new FileReader(tmp);
				br=new BufferedReader(fr);
				fw=new FileWriter(old);
				bw=new BufferedWriter(fw);
				// The first line read is the one skipped; for example the lines L1, L2, L3 are
				// written back as L2, L3.
				line=br.readLine();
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
				// If v0.ini does not exist, the exception is caught after the queue has already
				// been rewritten, so only the counter update is skipped.
				fr=new FileReader("/data/data/Buddy.ZF/v0.ini");
				br=new BufferedReader(fr);
				String status=br.readLine();
				br.close();
				fr.close();
				// An empty v0.ini is treated as 20 'A' characters, one per type.
				if(status==null)
				{
					char[] c=new char[20];
					for(int i=0;i<20;i++)
					{
						c[i]='A';
					}
					status=String.valueOf(c);
				}
				// For example, a status character 'C' (67) for this type becomes 'B' (66), while
				// 'A' stays 'A'.
				int n=(int)status.charAt(type);
				// 65='A'
				if(n>65)
					n--;
				StringBuffer statusb=new StringBuffer(status);
				statusb.setCharAt(type,(char)n);
				status=statusb.toString();
				fw=new FileWriter("/data/data/Buddy.ZF/v0.ini");
				bw=new BufferedWriter(fw);
				bw.write(status);
				bw.flush();
				bw.close();
				fw.close();
				return;
			}
		}
		catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a one-button modal message; it does not block the caller, so code after the call runs
	 * at once.
	 */
	public void MessageBox(String msg)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(msg)
		.setCancelable(false)
		.setNegativeButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface alertdialog,int id)
			{
				alertdialog.dismiss();
			}
		});
		AlertDialog alert=builder.create();
		alert.show();
	}
	
	/**
	 * Creates the same untitled dialog for every id; its content is set in onPrepareDialog, and
	 * the soft keyboard stays hidden when it opens.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}
	
	/**
	 * Runs on every showDialog, so the comment layout, the watcher and the listeners are set again
	 * each time. Setting the text from comment restores the draft after a rebuild.
	 */
	@Override
	protected void onPrepareDialog(final int dialogid,Dialog dialog)
	{
		switch(dialogid)
		{
			case 1:
			{
				final Dialog dialog2=dialog;
				final Dialog dialog3=dialog;
				dialog.setContentView(R.layout.comment_dialog);
				final EditText edit=(EditText)dialog.findViewById(R.id.edit);
				edit.addTextChangedListener(
					new TextWatcher()
					{
						@Override
						public void afterTextChanged(Editable arg0) { }
						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) { }
						@Override
						public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) 
						{
							comment=String.valueOf(edit.getText());
						}
					}
				);
				edit.setText(comment);
				Button submit=(Button)dialog.findViewById(R.id.submit);
				// The reply view belongs to the activity layout, not the dialog, so the submit
				// result updates the story screen.
				final TextView replyt=(TextView)findViewById(R.id.reply);
				submit.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) 
					{
						// An empty comment is refused with a message before anything is sent.
						comment=String.valueOf(edit.getText());
						if(comment.length()==0)
						{
							MessageBox("评论不能为空！");
						}
						else
						{
							AlertDialog.Builder builder=new AlertDialog.Builder(instance);
							builder.setMessage("确定要发表吗？")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface alertdialog,int dialogid)
								{
									alertdialog.dismiss();
									dialog2.dismiss();
									final ProgressDialog pdialog=ProgressDialog.show(ShowPic.this.getInstance(), "", "正在更新评论...", true);
									pdialog.setCancelable(true);
									// The dialog is dismissed before the upload, so only the
									// progress dialog remains. If the user cancels it, the handler
									// ignores the late result.
									handler=new Handler(Looper.getMainLooper())
									{
										@Override
										public void handleMessage(Message msg)
										{
											if(pdialog!=null&&pdialog.isShowing())
											{
												pdialog.dismiss();
												String newreply=msg.getData().getString("reply");
												if(newreply==null)
													newreply="";
												// A reply containing this marker means the server
												// refused the comment, and a toast is shown. An
												// empty reply, which is what a failed upload posts,
												// leaves the shown replies unchanged.
												if(newreply.contains("d*&f%0a+!uhhl^.t"))
												{
													Toast.makeText(ShowPic.this.getInstance(), "你目前在潜水中心练习潜水，不能对故事发表评论", Toast.LENGTH_SHORT).show();
												}
												else if(newreply.length()>0)
												{
													replyt.setText(newreply);
													SaveContent(type,id,content,newreply);
												}
												return;
											}
										}
									};
									UploadComment(bundle.getInt("type"),bundle.getString("id"),comment);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface alertdialog,int id)
								{
									alertdialog.dismiss();
								}
							});
							AlertDialog alert=builder.create();
							alert.show();
						}
						return;
					}
				});
				Button cancel=(Button)dialog.findViewById(R.id.cancel);
				cancel.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View arg0) 
					{
						dialog3.dismiss();
					}
				});
				commentshowing=true;
				// During a rebuild only onconfigchange is reset; a real close also drops the
				// draft. The blank layout releases the dialog's views before gc is requested.
				dialog2.setOnDismissListener(new DialogInterface.OnDismissListener(){
					@Override
					public void onDismiss(DialogInterface arg0) 
					{
						if(!onconfigchange)
						{
							commentshowing=false;
							comment="";
						}
						onconfigchange=false;
						dialog2.setContentView(R.layout.blank);
						System.gc();
					}
				});
				break;
			}
		}
	}
	
	/**
	 * Sends a comment and receives the updated replies on a new thread. The finally block posts
	 * exactly one message to handler whenever it is non-null, even on failure, so the progress
	 * dialog always closes.
	 */
	public void UploadComment(final int type,final String contentid,final String comment)
	{
		Thread upload=new Thread()
		{
			public void run()
			{
				String[] name=General.GetName();
				String userid=name[0];
				String password=name[1];
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				String reply="";
				String DPaddr=null;
				int DPport=0;
				// 先从主服务器取得评论服务器的地址和端口，失败时按没有地址处理
				try
				{
					server=new Socket("server.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					DPaddr=null;
				}
				finally
				{
					if(in!=null)
					{
						try
						{
							in.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					if(server!=null)
					{
						try
						{
							server.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				try
				{
					if(DPaddr==null)
					{
						// Returning here still runs the finally block, so the handler receives an
						// empty reply.
						return;
					}
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					// Both directions use GBK, so Chinese text matches the server's encoding.
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein;
					messagein=in.readLine();
					// Nothing is sent unless the server first greets with this exact line;
					// otherwise reply stays empty.
					if(messagein.equals("!@#%^DR422f"))//correct
					{
						// Request layout, one line each: request code 1, type, id, comment, end
						// marker, user id, password.
						out.println(Integer.toString(1));// send uploadcomment signal.
						out.println(type);// send type.
						out.println(contentid);// send id.
						out.println(comment);// send comment.
						out.println("eo*f#$%c91");// end.
						out.println(userid);
						out.println(password);
						
						// Response lines are joined with "\n" up to the end marker or end of
						// stream; for example x, y, end marker give "x\ny" before the header is
						// added.
						messagein=in.readLine();
						if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
							reply=messagein;
						messagein=in.readLine();
						while(messagein!=null)
						{
							if(messagein.equals("eo*f#$%c91"))
								break;
							reply+="\n"+messagein;
							messagein=in.readLine();
						}
						// The header is added even when no lines came back, so a completed
						// exchange always gives a non-empty reply.
						reply="用户评论：\n"+reply;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(in!=null)
					{
						try
						{
							in.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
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
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					if(handler!=null)
					{
						Message msg=handler.obtainMessage();
						Bundle b=new Bundle();
						b.putString("reply",reply);
						msg.setData(b);
						handler.sendMessage(msg);
					}
				}
			}
		};
		upload.start();
	}
	
	/**
	 * Fetches counts and replies for a story on a new thread through the same two-step server
	 * lookup as UploadComment. A message is posted only after a full exchange, so on failure the
	 * progress dialog stays until the user cancels it.
	 */
	public void RefreshComment(final int type,final String contentid)
	{
		Thread refresh=new Thread()
		{
			public void run()
			{
				String[] name=General.GetName();
				String userid=name[0];
				String password=name[1];
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				String reply="";
				try
				{
					server=new Socket("server.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					String DPaddr=in.readLine();
					int DPport=Integer.parseInt(in.readLine());
					if(in!=null)
					{
						try
						{
							in.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					if(server!=null)
					{
						try
						{
							server.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					if(DPaddr==null)
					{
						return;
					}
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					String messagein;
					String good;
					String bad;
					messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f"))//correct
					{
						// Request code 161, then type, id, user id and password. The response is
						// the good count line, the bad count line, then reply lines up to the end
						// marker.
						out.println(Integer.toString(161));// send rereply signal.
						out.println(type);// send type.
						out.println(contentid);// send id.
						out.println(userid);
						out.println(password);
						
						good=in.readLine();
						if(good==null)
							good="";
						bad=in.readLine();
						if(bad==null)
							bad="";
						messagein=in.readLine();
						if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
							reply=messagein;
						messagein=in.readLine();
						while(messagein!=null)
						{
							if(messagein.equals("eo*f#$%c91"))
								break;
							reply+="\n"+messagein;
							messagein=in.readLine();
						}
						reply="用户评论：\n"+reply;
						if(handler!=null)
						{
							Message msg=handler.obtainMessage();
							Bundle b=new Bundle();
							b.putString("reply",reply);
							b.putString("good", good);
							b.putString("bad", bad);
							msg.setData(b);
							handler.sendMessage(msg);
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(in!=null)
					{
						try
						{
							in.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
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
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		};
		refresh.start();
	}
	
	/**
	 * Writes content, the separator line and reply into <type>/<id>.ini in the layout that
	 * onCreate parses. It returns the path, or null on an I/O error; the text is encoded with the
	 * platform default charset.
	 */
	public String SaveContent(int type,String id,String content,String reply)
	{
		String dirpath="/data/data/Buddy.ZF/type"+type+"/";
		String towrite=content+"\n"+"@s||*&12%!"+"\n"+reply;
		File fdir=new File(dirpath);
		if(!fdir.exists())
			fdir.mkdir();
		String filepath=dirpath+id+".ini";
		File file=new File(filepath);
		if(file.exists())
			file.delete();
		FileOutputStream out=null;
		try
		{
			file.createNewFile();
			out=new FileOutputStream(file);
			out.write(towrite.getBytes());
			out.flush();
			return filepath;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(out!=null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return null;
	}
	
	/**
	 * Appends one pipe-separated line per rating to v3.ini, for example "3|17|good|user|pass";
	 * existing lines are kept because the writer opens in append mode.
	 */
	public void SaveJudge(int type,String id,String judge)
	{
		String[] name=General.GetName();
		String userid=name[0];
		String password=name[1];
		File f=new File("/data/data/Buddy.ZF/v3.ini");
		FileWriter fw=null;
		BufferedWriter bw=null;
		String content=type+"|"+id+"|"+judge+"|"+userid+"|"+password;
		try
		{
			if(!f.exists())
				f.createNewFile();
			fw=new FileWriter(f,true);
			bw=new BufferedWriter(fw);
			bw.write(content);
			bw.newLine();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(bw!=null)
			{
				try
				{
					bw.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			if(fw!=null)
			{
				try
				{
					fw.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Appends a favour record to v10.ini whose first field is 1 for an add and 0 for a removal,
	 * followed by type, id, title, user id and password.
	 */
	public void SaveFavor(int type,String id,String title,boolean delete)
	{
		String[] name=General.GetName();
		String userid=name[0];
		String password=name[1];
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
				line="1"+"|"+Integer.toString(type)+"|"+id+"|"+title+"|"+userid+"|"+password;
			else
				line="0"+"|"+Integer.toString(type)+"|"+id+"|"+title+"|"+userid+"|"+password;
			bw.write(line);
			bw.newLine();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(bw!=null)
			{
				try
				{
					bw.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			if(fw!=null)
			{
				try
				{
					fw.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Starts with 10 for every type except 11, which starts at 5, and overwrites entries from
	 * v7.ini one line each in order. A short or non-numeric file stops reading at that line:
	 * earlier entries keep the file values and later ones keep the defaults.
	 */
	public int[] ReadWindows()
	{
		int[] w=new int[20];
		for(int i=0;i<20;i++)
		{
			w[i]=10;
		}
		w[11]=5;
		File f=new File("/data/data/Buddy.ZF/v7.ini");
		if(!f.exists())
			return w;
		FileReader fr=null;
		BufferedReader br=null;
		try
		{
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			for(int i=0;i<20;i++)
			{
				String t=br.readLine();
				w[i]=Integer.parseInt(t);
			}
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(br!=null)
			{
				try
				{
					br.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			if(fr!=null)
			{
				try
				{
					fr.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
		return w;
	}
	
	/**
	 * Overwrites v7.ini with exactly 20 lines, so w needs at least 20 entries.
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
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(bw!=null)
			{
				try
				{
					bw.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
			if(fw!=null)
			{
				try
				{
					fw.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Writes the values of keys "0", "1", ... one per line until the first missing or null key,
	 * and returns how many lines it wrote, or -1 on an I/O error. For example, eight keys give 8,
	 * but a null title stops at key "2" and gives 2.
	 */
	public int PutSummry(Bundle b)
	{
		File f=new File("/data/data/Buddy.ZF/v1.ini");
		FileWriter fw=null;
		BufferedWriter bw=null;
		try
		{
			if(!f.exists())
				f.createNewFile();
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			int i=0;
			String line=b.getString(Integer.toString(i));
			while(line!=null)
			{
				bw.write(line);
				bw.newLine();
				i++;
				line=b.getString(Integer.toString(i));
			}
			bw.close();
			fw.close();
			return i;
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		return -1;
	}
	
	private void SaveBitmap(String path,String name)
	{
		// The folder created is Constant.CACHEPATH rather than path, and a null bitmap leaves an
		// empty PNG.
		File myCaptureFile=new File(path+name+".png");
		File dir=new File(Constant.CACHEPATH);
		if(!dir.exists())
			dir.mkdir();
        BufferedOutputStream bos;
		try
		{
			bos=new BufferedOutputStream(new FileOutputStream(myCaptureFile));
			if(mbitmap!=null)
				mbitmap.compress(Bitmap.CompressFormat.PNG,   100,   bos);
			bos.flush();
			bos.close();
		}
        catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		//返回键
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{
			// The back key is consumed and only shows a hint, so the screen closes only through
			// the rating or close buttons.
			Toast.makeText(this, "        如果您看完了，请选择“不错”或“无聊”，小V会给您讲下一个故事；" +
					"\n        如果还没看完，想晚些时候继续看，请选择“关闭”，小V还会给您讲这个故事，" +
					"下次再看时不会消耗体力。", Toast.LENGTH_SHORT).show();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * 夜间模式
	 */
	public boolean ReadNightMode()
	{
		// Night mode is stored only as the presence of v29.ini; the file's content is never read.
		File f=new File("/data/data/Buddy.ZF/v29.ini");
		if(f.exists())
			return true;
		else
			return false;
	}
	
	/**
	 * Creates or deletes the flag file only when the wanted state differs from the current one.
	 */
	public void SetNightModeFlag(boolean flag)
	{
		File f=new File("/data/data/Buddy.ZF/v29.ini");
		if(f.exists())
		{
			if(!flag)
				f.delete();
			return;
		}
		if(flag)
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
	}
	
	/**
	 * Applies one fixed background colour and text colour per mode to the root layout, the scroll
	 * view and the two info lines, so it can run only after setContentView.
	 */
	public void TurnNightMode(boolean flag)
	{
		final ScrollView scroll=(ScrollView)findViewById(R.id.scroll);
		RelativeLayout r=(RelativeLayout)findViewById(R.id.rlayout);
		TextView tcreater=(TextView)findViewById(R.id.creater);
		TextView tgoodbad=(TextView)findViewById(R.id.goodbad);
		if(flag)
		{
			r.setBackgroundColor(0xff9e8b75);
			scroll.setBackgroundColor(0xff9e8b75);
			tcreater.setTextColor(0xff595959);
			tgoodbad.setTextColor(0xff595959);
		}
		else
		{
			r.setBackgroundColor(0xfffff6e1);
			scroll.setBackgroundColor(0xfffff6e1);
			tcreater.setTextColor(0xff818181);
			tgoodbad.setTextColor(0xff818181);
		}
	}
}
