/*
 * Shows one queued story on screen and handles what the reader does with it. onCreate reads the
 * summary file v1.ini for the story's type, id, title, body path, source, price and vote counts,
 * then reads the body file, whose question, answer and comment sections are split by a marker
 * line. The question layout comes first, and the show-answer button swaps in the answer layout,
 * which adds voting, commenting, sharing, favoriting and comment refresh. Voting or giving up
 * removes the story through DeleteFirst and broadcasts "dialog.chat". Comment upload and refresh
 * run on worker threads that report back through the handler field, whose main-thread callback
 * updates the views and rewrites the body via SaveContent.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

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

public class ShowPuzzle extends Activity {
	
    /**
     * Set in onCreate and cleared in onDestroy; listeners and dialogs use it as their Context, so
     * it is only valid while this activity is alive.
     */
    private static ShowPuzzle instance;
    /**
     * Holds only "type" and "id", filled near the end of onCreate; the refresh and submit handlers
     * read it to choose which story the server calls are about.
     */
    private static Bundle bundle;
	int type;
	String id;
	String question;
	String answer;
	String title;
	String path;
	String creater;
	String reply;
	/**
	 * Becomes true once the answer layout is shown; it decides which menu entries appear and
	 * whether TurnNightMode recolors the source and vote views.
	 */
	boolean answerview;
	String comment;
	/**
	 * onconfigchange marks a dismiss caused by rotation, so the dismiss listener keeps
	 * commentshowing and the typed comment; commentshowing is true while the comment dialog is
	 * prepared and open.
	 */
	boolean onconfigchange;
	boolean commentshowing;
	/**
	 * Replaced each time a refresh or an upload starts; a worker thread posts to whatever handler
	 * is stored when it finishes, and sends nothing once onDestroy has set it to null.
	 */
	Handler handler;
	
	public static ShowPuzzle getInstance(){
		return instance;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only rebuilds the comment dialog when it is open: the flag lets the dismiss listener run
		// by removeDialog keep the text, and showDialog then runs onPrepareDialog again, which
		// puts the saved comment back.
		if(commentshowing){
			onconfigchange=true;
			removeDialog(1);
			showDialog(1);
		}
	}

	@Override
	//释放变量
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static fields stops them from holding this finished activity; a worker
		// thread that finishes later finds handler null and posts nothing.
		instance=null;
		bundle=null;
		handler=null;
		id=null;
		question=null;
		answer=null;
		title=null;
		path=null;
		creater=null;
		reply=null;
		comment=null;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//取实例
		instance=this;
		// A fresh static bundle per opening, so type and id from an earlier story are never
		// reused.
		bundle=new Bundle();
		
		//变量初始化
		type=0;
		id="";
		question="";
		answer="";
		title="";
		path="";
		creater="";
		reply="";
		answerview=false;
		comment="";
		onconfigchange=false;
		commentshowing=false;
		
		//去掉Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//读取摘要
		File infoFile=new File("/data/data/Buddy.ZF/v1.ini");
		// Without a summary there is no story to show, so the activity notifies through the
		// broadcast and closes before anything is charged.
		if(!infoFile.exists()){
			MessageBox("打开文件失败！");
			Intent intent=new Intent();
			intent.setAction("dialog.chat");
			sendBroadcast(intent);
			finish();
			return;
		}else{
			FileReader fr=null;
			BufferedReader br=null;
			//做默认
			int price=2;
			String goodnbr="-";
			String badnbr="-";
			boolean failed=false;
			try{
				fr=new FileReader(infoFile);
				br=new BufferedReader(fr);
				// v1.ini is read in a fixed line order: type, id, title, body path, source, price,
				// good count, bad count; a type or price that is not an integer throws
				// NumberFormatException and the activity closes.
				type=Integer.parseInt(br.readLine());
				id=br.readLine();
				title=br.readLine();
				path=br.readLine();
				creater=br.readLine();
				price=Integer.parseInt(br.readLine());
				goodnbr=br.readLine();
				badnbr=br.readLine();
				br.close();
				br=null;
				fr.close();
				fr=null;
				infoFile=null;
				//读取本体
				File pathFile=new File(path);
				if(!pathFile.exists()){
					DeleteFirst(type,path);
					Intent intent=new Intent();
					intent.setAction("dialog.chat");
					sendBroadcast(intent);
					finish();
					return;
				}
				fr=new FileReader(pathFile);
				br=new BufferedReader(fr);
				// The first line starts the question and each later line is appended after a
				// newline until the marker line. Example: lines Q1, Q2, marker, A1, marker, R1, R2
				// give question "Q1\nQ2", answer "A1" and reply "R1\nR2".
				String line=br.readLine();
				if(line!=null)
					question=line;
				while(line!=null){
					line=br.readLine();
					if(line!=null){
						if(line.equals("@s||*&12%!"))
							break;
						question+='\n'+line;
					}
				}
				line=br.readLine();
				if(line!=null)
					answer=line;
				while(line!=null){
					line=br.readLine();
					if(line!=null){
						if(line.equals("@s||*&12%!"))
							break;
						answer+='\n'+line;
					}
				}
				// Everything after the second marker belongs to the reply, with no marker check,
				// up to end of file.
				line=br.readLine();
				if(line!=null)
					reply=line;
				while(line!=null){
					line=br.readLine();
					if(line!=null)
						reply+='\n'+line;
				}
			}catch(FileNotFoundException e){
				e.printStackTrace();
				failed=true;
				finish();
				return;
			}catch(NumberFormatException e){
				e.printStackTrace();
				failed=true;
				finish();
				return;
			}catch(IOException e){
				e.printStackTrace();
				failed=true;
				finish();
				return;
			}finally{
				if(br!=null){
					try{
						br.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				if(fr!=null){
					try{
						fr.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				// This local bundle hides the static one. Keys run "0" to "7" because PutSummry
				// writes consecutive numeric keys until one is missing. Key "5" is the price,
				// written as "0", so reopening the same summary later passes 0 to
				// General.ChangeMoney.
				Bundle bundle=new Bundle();
					bundle.putString("0",Integer.toString(type));
					bundle.putString("1",id);
					bundle.putString("2",title);
					bundle.putString("3",path);
					bundle.putString("4",creater);
					bundle.putString("5","0");
					bundle.putString("6",goodnbr);
					bundle.putString("7",badnbr);
				if(!failed)
					PutSummry(bundle);
			}
			// Here the static bundle is meant, since the local one ended with the finally block.
			bundle.putInt("type",type);
			bundle.putString("id",id);
			
			// TurnNightMode looks views up in the current layout, so it must run after
			// setContentView.
			setContentView(R.layout.showpuzzle_q);
			nightmode=ReadNightMode();
			TurnNightMode(nightmode);
			
			TextView t=(TextView)findViewById(R.id.title);
			t.setText(title);
			
			TextView q=(TextView)findViewById(R.id.question);
			q.setText(question);
			
			TextView tcreater=(TextView)findViewById(R.id.creater);
			tcreater.setText("来源："+creater);
			
			Button cancel=(Button)findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
			
			Button giveup=(Button)findViewById(R.id.giveup);
			giveup.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					DeleteFirst(type,path);
					Intent intent=new Intent();
					intent.setAction("dialog.chat");
					sendBroadcast(intent);
					finish();
				}
			});
			
			// Final copies are needed for the show-answer listener to read the counts taken from
			// v1.ini.
			final String fgoodnbr=goodnbr;
			final String fbadnbr=badnbr;
			final Button showanswer=(Button)findViewById(R.id.showanswer);
			showanswer.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					
					// The answer layout replaces the question layout, and every view reference has
					// to be looked up again. answerview must be set before TurnNightMode so that
					// it also recolors the source and vote views.
					setContentView(R.layout.showpuzzle_a);
					answerview=true;
					nightmode=ReadNightMode();
					TurnNightMode(nightmode);
					
					TextView t=(TextView)findViewById(R.id.title);
					t.setText(title);
					
					TextView q=(TextView)findViewById(R.id.question);
					q.setText(question);
					
					TextView tcreater=(TextView)findViewById(R.id.creater);
					tcreater.setText("来源："+creater);
					
					TextView tgoodbad=(TextView)findViewById(R.id.goodbad);
					tgoodbad.setText("不错："+fgoodnbr+"个    无聊："+fbadnbr+"个");
					
					TextView a=(TextView)findViewById(R.id.answer);
					a.setText("答案："+answer);
					
					TextView treply=(TextView)findViewById(R.id.reply);
					treply.setText(reply);
					
					Button cancel=(Button)findViewById(R.id.cancel);
					cancel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							// Asks for confirmation because closing without a vote leaves the
							// story in its queue and leaves the summary, now with price 0, in
							// place.
							AlertDialog.Builder builder=new AlertDialog.Builder(instance);
							builder.setMessage("如果你已经把故事看完，请选择“不错”或“无聊”，否则这个故事以后还会重复出现，确定要关闭吗？")
							.setCancelable(false)
							.setPositiveButton("确定",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface alertdialog,int id){
									alertdialog.dismiss();
									finish();
								}
							}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface alertdialog,int id){
									alertdialog.dismiss();
								}
							});
							AlertDialog alert=builder.create();
							alert.show();
						}
					});
					
					Button good=(Button)findViewById(R.id.good);
					good.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							// Each vote removes the story, appends a record to v3.ini and
							// broadcasts, in that order, before the activity closes.
							DeleteFirst(type,path);
							SaveJudge(type,id,"good");
							Intent intent=new Intent();
							intent.setAction("dialog.chat");
							sendBroadcast(intent);
							finish();
						}
					});
					
					Button bad=(Button)findViewById(R.id.bad);
					bad.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							DeleteFirst(type,path);
							SaveJudge(type,id,"bad");
							Intent intent=new Intent();
							intent.setAction("dialog.chat");
							sendBroadcast(intent);
							finish();
						}
					});
					
					Button comment=(Button)findViewById(R.id.comment);
					comment.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							showDialog(1);
						}
					});
					
					Button sms=(Button)findViewById(R.id.sms);
					sms.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							Intent it=new Intent(Intent.ACTION_VIEW);
							// The shared text puts the question, a source line, a run of blank
							// lines and then the answer, the same layout the copy menu uses.
							it.putExtra("sms_body",question+"\n(来源：小V讲故事)"+"\n\n\n\n\n\n\n\n\n\n答案："+answer);
							it.setType("vnd.android-dir/mms-sms");
							startActivity(it);
						}
					});
					
					final Button favor=(Button)findViewById(R.id.favor);
					favor.setOnClickListener(new View.OnClickListener() {
						public void onClick(View arg0) {
							// Each tap appends one favor record; disabling the button keeps it to
							// one record for this view.
							SaveFavor(type,id,title,false);
							Toast.makeText(ShowPuzzle.getInstance(),"收藏的故事可以在“我的状态”中找到",Toast.LENGTH_SHORT).show();
							favor.setEnabled(false);
						}
					});
					
					Button brefresh=(Button)findViewById(R.id.refresh);
					brefresh.setOnClickListener(new View.OnClickListener(){
						public void onClick(View arg0) {
							//显示进度条
							final ProgressDialog pdialog=ProgressDialog.show(ShowPuzzle.getInstance(),"","正在更新评论...",true);
							pdialog.setCancelable(true);

							//handler
							handler=new Handler(Looper.getMainLooper()){
								@Override
								public void handleMessage(Message msg){
									// Counts and reply default to empty strings when missing, so
									// the views never get null.
									if(pdialog!=null){
										if(pdialog.isShowing()){
											if(pdialog!=null){
												pdialog.dismiss();
												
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
												
												SaveContent(type,id,question,answer,newreply);
											}
										}
									}
								}
							};
							// Reads the static bundle because the listener runs long after
							// onCreate's locals are gone.
							RefreshComment(bundle.getInt("type"),bundle.getString("id"));
							
						}
					});
				}
			});
			
			// Uses the price read from v1.ini before the rewrite, negated. Example: price 2 passes
			// -2.
			General.ChangeMoney(0-price);
			int[] m=ReadWindows();
			// Raises the counter for this story's type by 3, capped at 10. Example: 8 becomes 11
			// and is cut back to 10. type must lie in 0..19 because ReadWindows returns 20
			// entries.
			m[type]+=3;
			if(m[type]>10)
				m[type]=10;
			SaveWindows(m);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// The menu is rebuilt each time in onMenuOpened; this entry only lets the menu open.
		menu.add(0,0,0,"复制");
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId,Menu menu) {
		// Copy is offered only in answer view; the night mode entry shows the action that would
		// switch the current state.
		menu.clear();
		if(answerview){
			menu.add(0,0,0,"复制");
			if(nightmode)
				menu.add(0,1,0,"关闭夜间模式");
			else
				menu.add(0,1,0,"开启夜间模式");
		}else{
			if(nightmode)
				menu.add(0,1,0,"关闭夜间模式");
			else
				menu.add(0,1,0,"开启夜间模式");
		}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		super.onOptionsItemSelected(item);
		String menu=(String)item.getTitle();
		if(menu==null)
			menu="";
		// Items are matched by title text, so these strings must stay identical to the ones added
		// in onMenuOpened.
		if(menu.equals("复制")){
			ClipboardManager clipboard=(ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(title+'\n'+question+"\n\n\n\n\n\n\n\n\n\n答案："+answer+"\n来源：小V讲故事");
			Toast.makeText(instance,"已复制",Toast.LENGTH_SHORT).show();
		}else if(menu.equals("关闭夜间模式")){
			// The flag file is written first so the choice persists, then the colors are applied
			// to the current layout.
			nightmode=false;
			SetNightModeFlag(nightmode);
			TurnNightMode(nightmode);
		}else if(menu.equals("开启夜间模式")){
			nightmode=true;
			SetNightModeFlag(nightmode);
			TurnNightMode(nightmode);
		}
		return true;
	}
	
	//删除第一个
	public void DeleteFirst(int type,String path){
		//删除本体
		File f=new File(path);
		// Removes the body file first; a missing file is skipped.
		if(f.exists())
			f.delete();
		
		//修改版本
		try{
			// The type's queue file is renamed to a temp file and copied back without its first
			// line. Example: lines a, b, c become b, c. Whatever the first line is gets dropped.
			File old=new File("/data/data/Buddy.ZF/"+type+".ini");
			File tmp=new File("/data/data/Buddy.ZF/"+type+"tmp.ini");
			
			// With no queue file the method returns and v0.ini is left as it was.
			if(old.exists()){
				old.renameTo(tmp);
				old.createNewFile();
				
				FileReader fr=new FileReader(tmp);
				BufferedReader br=new BufferedReader(fr);
				FileWriter fw=new FileWriter(old);
				BufferedWriter bw=new BufferedWriter(fw);
				
				// Reading one line before the loop skips it; an empty file stays empty.
				String line=br.readLine();
				if(line!=null)
					line=br.readLine();
				while(line!=null){
					bw.write(line);
					bw.newLine();
					line=br.readLine();
				}
				bw.close();
				fw.close();
				br.close();
				fr.close();
				tmp.delete();
			}else
				return;
			
			// v0.ini holds one line with one letter per type. If it is empty, 20 'A' letters are
			// used; if it is missing, the FileNotFoundException ends the method with nothing
			// written.
			FileReader fr0=new FileReader("/data/data/Buddy.ZF/v0.ini");
			BufferedReader br0=new BufferedReader(fr0);
			String status=br0.readLine();
			br0.close();
			if(status==null){
				char[] c=new char[20];
				for(int i=0;i<20;i++)
					c[i]='A';
				status=String.valueOf(c);
			}
				// The letter at index type goes down by one, but never below 'A' (65). Example:
				// 'C' becomes 'B', and 'A' stays 'A'.
				int n=(int)status.charAt(type);
				if(n>65) --n;
				StringBuffer statusb=new StringBuffer(status);
				statusb.setCharAt(type,(char)n);
				status=statusb.toString();
			FileWriter fw0=new FileWriter("/data/data/Buddy.ZF/v0.ini");
			BufferedWriter bw0=new BufferedWriter(fw0);
			bw0.write(status);
			bw0.flush();
			bw0.close();
			fw0.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
	}
	
	public void MessageBox(String msg){
		// A one-button notice that can't be dismissed by touching outside or by Back.
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setNegativeButton("确定",new DialogInterface.OnClickListener(){
			public void onClick(DialogInterface alertdialog,int id){
				alertdialog.dismiss();
			}
		});
		AlertDialog alert=builder.create();
		alert.show();
	}
	
	//创建dialog
	@Override
	protected Dialog onCreateDialog(int id){
		// Every id gets the same untitled dialog with the keyboard hidden; its content is filled
		// in by onPrepareDialog each time it is shown.
		Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}
	
	//显示dialog
	@Override
	protected void onPrepareDialog(int dialogid,final Dialog dialog){
		switch(dialogid){
		case 1:
			// The layout is set on each prepare because the dismiss listener swaps in a blank
			// layout.
			dialog.setContentView(R.layout.comment_dialog);
			final EditText edit=(EditText)dialog.findViewById(R.id.edit);
			// Keeps comment in step with each keystroke so the text survives the dialog being
			// rebuilt on rotation.
			edit.addTextChangedListener(new TextWatcher(){
				@Override
				public void afterTextChanged(Editable arg0) {}
				@Override
				public void beforeTextChanged(CharSequence arg0,int arg1,int arg2,int arg3) {}
				@Override
				public void onTextChanged(CharSequence arg0,int arg1,int arg2,int arg3) {
					comment=edit.getText().toString();
				}
			});
			// Puts back text saved across a rotation; after an ordinary dismiss comment is empty,
			// so the box starts blank.
			edit.setText(comment);
			Button submit=(Button)dialog.findViewById(R.id.submit);
			// Looked up in the activity's answer layout, not the dialog, so the handler can update
			// the visible comments.
			final TextView replyt=(TextView)findViewById(R.id.reply);
			submit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					comment=edit.getText().toString();
					// An empty comment is refused before any confirmation or network call.
					if(comment.length()==0)
						MessageBox("评论不能为空！");
					else{
						AlertDialog.Builder builder=new AlertDialog.Builder(instance);
						builder.setMessage("确定要发表吗？")
						.setCancelable(false)
						.setPositiveButton("确定",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface alertdialog,int dialogid){
								alertdialog.dismiss();
								dialog.dismiss();
								
								//显示进度条
								final ProgressDialog pdialog=ProgressDialog.show(ShowPuzzle.getInstance(),"","正在更新评论...",true);
								pdialog.setCancelable(true);
								
								//上传评论
								
								//handler
								handler=new Handler(Looper.getMainLooper()){
									@Override
									public void handleMessage(Message msg){
										if(pdialog!=null){
											if(pdialog.isShowing()){
												if(pdialog!=null){
													pdialog.dismiss();
													
													String newreply=msg.getData().getString("reply");
													if(newreply==null)
														newreply="";
													// A reply containing this fixed marker shows a
													// notice instead of updating the view or the file.
													if(newreply.contains("d*&f%0a+!uhhl^.t"))
														Toast.makeText(ShowPuzzle.getInstance(),"你目前在潜水中心练习潜水，不能对故事发表评论",Toast.LENGTH_SHORT).show();
													else if(newreply.length()>0){
														replyt.setText(newreply);
														/*SaveContent——save question,answer,reply*/
														SaveContent(type,id,question,answer,newreply);
													}
													
												}
											}
										}
									}
								};
								// Uses the comment field, which the text watcher and the submit
								// click keep current.
								UploadComment(bundle.getInt("type"),bundle.getString("id"),comment);
							}
						}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface alertdialog,int id){
								alertdialog.dismiss();
							}
						});
						AlertDialog alert=builder.create();
						alert.show();
					}
				}
			});
			Button cancel=(Button)dialog.findViewById(R.id.cancel);
			cancel.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			// Set on every prepare so that a rotation while the dialog is open rebuilds it.
			commentshowing=true;
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
				public void onDismiss(DialogInterface arg0){
					// A rotation dismiss keeps the text and the showing flag; any other dismiss
					// clears both. The flag is reset each time so that only one dismiss is treated
					// as a rotation. The blank layout drops the old views.
					if(!onconfigchange){
						commentshowing=false;
						comment="";
					}
					onconfigchange=false;
					dialog.setContentView(R.layout.blank);
					System.gc();
				}
			});
			break;
		}
	}
	
	//上传评论
	public void UploadComment(final int type,final String contentid,final String comment){
		// First connects to the main server for a host line and a port line, closes it, and then
		// talks to that host. Once both lines are read, the inner finally posts a reply to the
		// handler, which may be empty. If the first step fails, no message is sent and the
		// progress dialog stays until the user cancels it.
		new Thread(){
			public void run(){
				String[] names=General.GetName();
				String userid=names[0];
				String password=names[1];
				
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				
				String reply="";
				
				try{
					//从主服务器取DPaddr和DPport
					server=new Socket("comments.host.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					
					String DPaddr=in.readLine();
					int DPport=Integer.parseInt(in.readLine());
					
					//取到DP地址后，无论成败都通知handler
					try{
						//释放
						if(in!=null){
							try{
								in.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						if(server!=null){
							try{
								server.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						// A missing host line returns inside the inner try, so its finally still
						// posts an empty reply.
						if(DPaddr==null)
							return;
						
						//连接DP服务器
						server=new Socket(DPaddr,DPport);
						server.setSoTimeout(30000);
						// The second connection uses GBK in both directions; the first one uses
						// the platform default charset.
						in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
						out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
						
						//执行
						String messagein=in.readLine();
						// Only the expected greeting line starts the request. A null greeting
						// throws, is caught, and still ends in an empty reply being posted.
						if(messagein.equals("!@#%^DR422f")){
							out.println(Integer.toString(1));//类型
							out.println(type);
							out.println(contentid);
							out.println(comment);
							out.println("eo*f#$%c91");
							out.println(userid);
							out.println(password);
							
							messagein=in.readLine();
							// Reply lines are joined with newlines until the terminator line or
							// end of stream, then a heading line is put in front. Example: x, y,
							// terminator gives the heading, then "x\ny".
							if(messagein!=null)
								if(!messagein.equals("eo*f#$%c91"))
									reply=messagein;
							messagein=in.readLine();
							while(messagein!=null){
								if(messagein.equals("eo*f#$%c91"))
									break;
								reply=reply+'\n'+messagein;
								messagein=in.readLine();
							}
							reply="用户评论：\n"+reply;
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(in!=null){
							try{
								in.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						if(out!=null)
							out.close();
						if(server!=null){
							try{
								server.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						// Posts from the worker thread; handleMessage runs on the main looper,
						// where touching the views is allowed.
						if(handler!=null){
							Message msg=handler.obtainMessage();
							Bundle b=new Bundle();
							b.putString("reply",reply);
							msg.setData(b);
							handler.sendMessage(msg);
						}
						
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
		
	}
	
	//刷新评论
	public void RefreshComment(final int type,final String contentid){
		// Uses the same two-step connection as UploadComment, but it posts only after a full
		// exchange that began with the expected greeting. Any failure sends no message, so the
		// progress dialog stays until it is cancelled.
		new Thread(){
			public void run(){
				String[] names=General.GetName();
				String userid=names[0];
				String password=names[1];
				
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				
				String reply="";
				
				try{
					//从主服务器取DPaddr和DPport
					try{
						// Opened inside its own try so that the inner finally closes the second
						// connection as well.
						server=new Socket("comments.host.example",51700);
						server.setSoTimeout(30000);
						in=new BufferedReader(new InputStreamReader(server.getInputStream()));
						
						String DPaddr=in.readLine();
						int DPport=Integer.parseInt(in.readLine());
						
						//释放
						if(in!=null){
							try{
								in.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						if(server!=null){
							try{
								server.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						if(DPaddr==null)
							return;
						
						//连接DP服务器
						server=new Socket(DPaddr,DPport);
						server.setSoTimeout(30000);
						in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
						out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
						
						//执行
						String messagein=in.readLine();
						if(messagein.equals("!@#%^DR422f")){
							// Request code 161 asks for the story's counts and comments; no
							// comment text is sent.
							out.println(Integer.toString(161));//类型
							out.println(type);
							out.println(contentid);
							out.println(userid);
							out.println(password);
							
							//good,bad
							String good=in.readLine();
							if(good==null)
								good="";
							String bad=in.readLine();
							if(bad==null)
								bad="";
							
							//comment
							messagein=in.readLine();
							if(messagein!=null)
								if(!messagein.equals("eo*f#$%c91"))
									reply=messagein;
							messagein=in.readLine();
							while(messagein!=null){
								if(messagein.equals("eo*f#$%c91"))
									break;
								reply=reply+'\n'+messagein;
								messagein=in.readLine();
							}
							reply="用户评论：\n"+reply;
							
							// A null handler means the activity has already been destroyed, so the
							// result is discarded.
							if(handler!=null){
								Message msg=handler.obtainMessage();
								Bundle b=new Bundle();
								b.putString("reply",reply);
								b.putString("good",good);
								b.putString("bad",bad);
								msg.setData(b);
								handler.sendMessage(msg);
							}
						}
						
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						if(in!=null){
							try{
								in.close();
							}catch(IOException e){
								e.printStackTrace();
							}
						}
						if(out!=null)
							out.close();
						if(server!=null){
							try{
								server.close();
							}catch(IOException e){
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
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
		
	}
	
	//保存新获得的故事
	public String SaveContent(int type,String id,String question,String answer,String reply){
		// mkdir creates only the last level, so the base data directory must already exist.
		String dirpath="/data/data/Buddy.ZF/type"+type+"/";
		// Writes the same marker layout that onCreate parses. Example: "Q", "A", "R" become Q,
		// marker, A, marker, R on separate lines.
		String towrite=question+'\n'+"@s||*&12%!"+'\n'+answer+'\n'+"@s||*&12%!"+'\n'+reply;
		
		File fdir=new File(dirpath);
		// An existing file is deleted and written again, so the old content is replaced in full.
		if(!fdir.exists())
			fdir.mkdir();
		
		String filepath=dirpath+id+".ini";
		File file=new File(filepath);
		FileOutputStream out=null;
		if(file.exists())
			file.delete();
		
		try{
			try{
				file.createNewFile();
				out=new FileOutputStream(file);
				out.write(towrite.getBytes());
				out.flush();
			}catch(IOException e){
				e.printStackTrace();
				// Returns null on a write failure and the file path on success; the callers here
				// ignore the result.
				return null;
			}finally{
				if(out!=null){
					try{
						out.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}finally{}
		
		return filepath;
	}
	
	//保存评判
	public void SaveJudge(final int type,final String id,final String judge){
		// Appends one record per vote to v3.ini and never rewrites earlier lines.
		File f=new File("/data/data/Buddy.ZF/v3.ini");
		BufferedWriter bw=null;
		FileWriter fw=null;
		
		String[] names=General.GetName();
		String userid=names[0];
		String password=names[1];
		
		// The record is five fields joined by "|". Example: type 3, id "k", "good" gives
		// "3|k|good|" and then user id and password.
		String content=type+"|"+id+"|"+judge+"|"+userid+"|"+password;
		try{
			try{
				if(!f.exists())
					f.createNewFile();
				fw=new FileWriter(f,true);
				bw=new BufferedWriter(fw);
				bw.write(content);
				bw.newLine();
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(bw!=null){
					try{
						bw.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				if(fw!=null){
					try{
						fw.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}finally{}
	}
	
	//保存最爱
	public void SaveFavor(final int type,final String id,final String title,final boolean delete){
		// Favor records are appended to v10.ini, and earlier ones are never edited.
		File f=new File("/data/data/Buddy.ZF/v10.ini");
		BufferedWriter bw=null;
		FileWriter fw=null;
		
		String[] names=General.GetName();
		String userid=names[0];
		String password=names[1];
		
		try{
			try{
				if(!f.exists())
					f.createNewFile();
				fw=new FileWriter(f,true);
				bw=new BufferedWriter(fw);
				String line;
				// The first field is "1" when a favorite is added and "0" when it is deleted; the
				// rest follows the same "|" layout.
				if(!delete)
					line="1"+"|"+type+"|"+id+"|"+title+"|"+userid;
				else
					line="0"+"|"+type+"|"+id+"|"+title+"|"+userid;
				//密码不写入日志
				Log.d("buddy",line);
				line=line+"|"+password;
				bw.write(line);
				bw.newLine();
			}catch(IOException e){
				e.printStackTrace();
			}finally{
				if(bw!=null){
					try{
						bw.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
				if(fw!=null){
					try{
						fw.close();
					}catch(IOException e){
						e.printStackTrace();
					}
				}
			}
		}finally{}
	}
	
	public int[] ReadWindows(){
		// Defaults are 10 per type, except type 11, which is 5. They are used wherever the file
		// does not supply a value.
		int[] w=new int[20];
		for(int i=0;i<20;i++)
			w[i]=10;
		w[11]=5;
		File f=new File("/data/data/Buddy.ZF/v7.ini");
		if(!f.exists())
			return w;
		
		FileReader fr=null;
		BufferedReader br=null;
		try{
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			
			int i;
			// Reads up to 20 lines. A missing line reaches parseInt as null and throws, so the
			// method returns with the values read so far and defaults for the rest. Example: a
			// file with 4, 7, 2 gives w[0..2]=4, 7, 2 and defaults from index 3 on.
			for(i=0;i<20;i++){
				try{
					w[i]=Integer.parseInt(br.readLine());
				}catch(NumberFormatException e){
					e.printStackTrace();
					return w;
				}catch(IOException e){
					e.printStackTrace();
					return w;
				}
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
			return w;
		}catch(NumberFormatException e){
			e.printStackTrace();
			return w;
		}catch(IOException e){
			e.printStackTrace();
			return w;
		}finally{
			if(br!=null){
				try{
					br.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if(fr!=null){
				try{
					fr.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
		
		return w;
	}
	
	public void SaveWindows(int[] w){
		// Rewrites v7.ini in full with 20 lines, so w must have at least 20 entries.
		File f=new File("/data/data/Buddy.ZF/v7.ini");
		FileWriter fw=null;
		BufferedWriter bw=null;
		try{
			if(!f.exists())
				f.createNewFile();
			// Without the append flag, FileWriter truncates the old content.
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			
			for(int i=0;i<20;i++){
				bw.write(Integer.toString(w[i]));
				bw.newLine();
			}
			
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(bw!=null){
				try{
					bw.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
			if(fw!=null){
				try{
					fw.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}
	
	public int PutSummry(Bundle b){
		// Overwrites v1.ini with the values for keys "0", "1" and so on. It returns how many lines
		// were written, 8 for onCreate's bundle, or -1 on an I/O error.
		File f=new File("/data/data/Buddy.ZF/v1.ini");
		try{
			if(!f.exists())
				f.createNewFile();
			
			FileWriter fw=new FileWriter(f);
			BufferedWriter bw=new BufferedWriter(fw);
			int i=0;
			// A key whose value is null stops the writing just as a missing key does, and every
			// later field is lost.
			String line=b.getString(Integer.toString(i));
			while(line!=null){
				bw.write(line);
				bw.newLine();
				i++;
				line=b.getString(Integer.toString(i));
			}
			
			bw.close();
			fw.close();
			return i;
		}catch(IOException e){
			e.printStackTrace();
		}finally{}
		
		return -1;
	}

	@Override
	public boolean onKeyDown(int keyCode,KeyEvent event) {
		boolean b;
		// Back never closes this screen; it shows a hint and consumes the key, while other keys
		// get the default handling.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			Toast.makeText(this,"        如果您看完了，请选择“不错”或“无聊”，小V会给您讲下一个故事；\n        如果还没看完，想晚些时候继续看，请选择“关闭”，小V还会给您讲这个故事，下次再看时不会消耗体力。",Toast.LENGTH_SHORT).show();
			b=true;
		}else
			b=super.onKeyDown(keyCode,event);
		return b;
	}

	/*夜间模式*/
	boolean nightmode;
	//判断每日故事是否为夜间模式
	public boolean ReadNightMode(){
		// The mode is kept only as whether the v29.ini file exists; its content is never read.
		File f=new File("/data/data/Buddy.ZF/v29.ini");
		return f.exists();
	}

	//设置夜间模式标志
	public void SetNightModeFlag(boolean flag){
		File f=new File("/data/data/Buddy.ZF/v29.ini");
		// Creates or deletes the file so it matches flag, and does nothing if it already matches.
		if(f.exists()){
			if(!flag)
				f.delete();
		}else{
			if(flag){
				try{
					f.createNewFile();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	//根据夜间模式设置背景
	public void TurnNightMode(boolean flag){
		// Both layouts must contain the scroll and rlayout ids, because these lookups run in
		// question view and answer view alike.
		ScrollView scroll=(ScrollView)findViewById(R.id.scroll);
		RelativeLayout r=(RelativeLayout)findViewById(R.id.rlayout);
		TextView tcreater=null;
		TextView tgoodbad=null;
		// The source and vote views are recolored only in answer view, since the vote view is
		// looked up only there.
		if(answerview){
			tcreater=(TextView)findViewById(R.id.creater);
			tgoodbad=(TextView)findViewById(R.id.goodbad);
		}
		
		if(flag){//夜间模式
			r.setBackgroundColor(0xff9e8b75);
			scroll.setBackgroundColor(0xff9e8b75);
			
			if(answerview){
				tcreater.setTextColor(0xff595959);
				tgoodbad.setTextColor(0xff595959);
			}
		}else{//普通模式
			r.setBackgroundColor(0xfffff6e1);
			scroll.setBackgroundColor(0xfffff6e1);
			
			if(answerview){
				tcreater.setTextColor(0xff818181);
				tgoodbad.setTextColor(0xff818181);
			}
		}
	}

}
