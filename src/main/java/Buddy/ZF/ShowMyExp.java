/*
 * Lists the signed-in user's own posts a page at a time, shows one post's content and comments,
 * and lets the user add a comment or delete posts, all over plain line-based socket exchanges.
 * Each network call first asks a fixed directory server for a working address and port, then opens
 * a second GBK-encoded connection, checks a greeting line and sends a numeric service code
 * followed by its arguments. Background threads write results into shared fields (para, title,
 * content, reply) and then post a message to a main-looper Handler, which dismisses the progress
 * dialog and redraws the screen. The activity swaps between a list layout and a content layout
 * with setContentView instead of starting new activities.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class ShowMyExp extends Activity{
	/**
	 * Doubles as a context for dialogs and toasts and as an "activity still alive" flag; onDestroy
	 * clears it, and the delete-failure callback checks it before touching the UI.
	 */
	private ShowMyExp instance;
	private Handler handler;
	/**
	 * curpage is the page currently displayed, pageto the page being requested, and totalpage the
	 * last page reported by the server; the list is refetched only while curpage and pageto
	 * differ.
	 */
	private int curpage,pageto,totalpage;
	/**
	 * Twenty reusable slots, one per list row, overwritten by each page fetch on a worker thread
	 * and read on the main thread only after the completion message arrives; a "flag" of 1 marks a
	 * filled slot.
	 */
	private Bundle[]para;
	private String title,creater,content,reply,selid,userid,password;
	/**
	 * True while the content layout is shown, so the back key returns to the list instead of
	 * closing the activity.
	 */
	private boolean expshown;
	/**
	 * First visible list row saved before leaving the list, restored by ShowList so the user comes
	 * back to the same scroll position; -1 means nothing to restore.
	 */
	private int hisposition;
	/**
	 * Carries the post type and id from the content view's comment button to the comment dialog's
	 * submit handler.
	 */
	private Bundle bundle;
	private ArrayList<HashMap<String, Object>> listItem;
	private int selitem;
	/**
	 * commentshowing is true while comment dialog 1 is open; onconfigchange tells its dismiss
	 * listener that the dismissal comes from a rebuild, so the typed text in comment is kept.
	 */
	boolean onconfigchange,commentshowing;
	String comment;
	/**
	 * Each worker thread reports to its own handler; onDestroy nulls them so late results are
	 * dropped rather than drawn onto a finished activity.
	 */
	private Handler handlercomment;
	private Handler handlers1;
	
	public ShowMyExp getInstance() {
		return instance;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{	
		super.onConfigurationChanged(newConfig);
		// When the comment dialog is open it is torn down and rebuilt for the new configuration;
		// setting onconfigchange first keeps the dismiss listener from clearing the draft, and
		// onPrepareDialog then puts the saved text back into the new EditText.
		if(commentshowing)
		{
			onconfigchange=true;
			removeDialog(1);
			showDialog(1);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Worker threads check these handler fields before sending, so nulling them here makes any
		// reply that arrives after the activity is gone a no-op.
		instance=null;
		handlercomment=null;
		handlers1=null;
		handler=null;
		para=null;
		reply=null;
		content=null;
		creater=null;
		title=null;
		password=null;
		userid=null;
		bundle=null;
		selid=null;
		listItem=null;
		comment=null;
		setContentView(R.layout.blank);
		System.gc();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance=this;
		// Starting with curpage 0, pageto 1 and totalpage 1 makes the first RefreshList call pass
		// its "page differs and is in range" test and fetch page 1.
		curpage=0;
		totalpage=1;
		pageto=1;
		title="";
		creater="";
		content="";
		reply="";
		expshown=false;
		hisposition=-1;
		bundle=new Bundle();
		listItem=null;
		comment="";
		onconfigchange=false;
		commentshowing=false;
		
		// The credentials are read once here for the list request; UploadComment and DeleteExp
		// read them again on their own threads.
		String []str=General.GetName();
		userid=str[0];
		password=str[1];
		
		para=new Bundle[20];
		for(int i=0;i<20;i++)
			para[i]=new Bundle();
		
		// Triggers the first fetch; the list layout appears only when the worker's message reaches
		// the handler.
		RefreshList(false);
	}
	
	public void RefreshList(boolean forced)
	{
		// Fetches when a different, in-range page is requested, or always when forced. Example: on
		// page 3 of 5, pressing "next" sets pageto 4 and fetches; typing 3 into the page box
		// leaves curpage equal to pageto, so nothing happens.
		if((curpage!=pageto&&pageto<=totalpage)||forced)
		{
			final ProgressDialog pdialog = ProgressDialog.show(                      
					getInstance(), "", "正在获取列表...", true);                  
         
			pdialog.setCancelable(true); 		
			// Created before the worker starts so the thread always finds a handler to report to;
			// if the user cancels the progress dialog, the late result is ignored because the
			// dialog is no longer showing.
			handler=new Handler(Looper.getMainLooper())
				{
					@Override
					public void handleMessage(Message msg) {
						if(pdialog==null||(pdialog!=null&&!pdialog.isShowing()));
						else
						{
							pdialog.dismiss();
							// A failed fetch (what 1) with an existing list rolls pageto back to
							// the displayed page and redraws the cached rows; otherwise the rows
							// are rebuilt from para. On the very first load listItem is still
							// null, so a failure rebuilds from empty slots and shows an empty
							// list.
							if(msg.what==1&&listItem!=null)
							{
								pageto=curpage;
								ShowList(true);
							}
							else
								ShowList(false);
						}
					}
				};
			
			// Runs asynchronously; RefreshList returns at once and the screen is updated from the
			// handler.
			GetOnePageMyExp();
		}		
	}
	
	public void GetOnePageMyExp()
	{
		new Thread()
		{
			 public void run() 
			 {
				Socket server=null;
				BufferedReader in=null;
				String messagein=null;
				PrintWriter out=null;
				String DPaddr;
				int DPport;
				
				try
				{
					// First connection, read with the default charset: the directory server
					// answers with two lines, an address and a port; any failure here is reported
					// as what 1 and the thread stops.
					server=new Socket("www.story-proxy.example",51700);	
					server.setSoTimeout(30000);//30秒超时
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					// Copied to a local so a concurrent onDestroy cannot null the field between
					// the check and the send.
					Handler h=handler;
					if(h!=null)h.sendMessage(h.obtainMessage(1));
					return;
				}
				finally
				{
					//在本Activity要把无关的socket连接中断掉
					if (in!=null) 
					{
						try { in.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					if (server!=null) 
					{
						try { server.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
				}
				
				boolean ok=false;
				if(DPaddr==null)
				{
					if(handler!=null)
					{
						Message msg=handler.obtainMessage();
						handler.sendMessage(msg);
					}
					return;
				}
				
				try
				{
					// Second connection to the address just received; both directions use GBK so
					// Chinese titles round-trip correctly.
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);//30秒超时					
					
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					
					messagein=in.readLine();
					// The session proceeds only if the server's first line equals this exact
					// greeting; any other line leaves ok false, and a null line throws and is
					// caught, giving a failure message either way.
					if(messagein.equals("!@#%^DR422f"))
					{//进行会话
						// Service code 97 followed by the user id, password and wanted page
						// number; pageto, not curpage, is sent so the reply matches the requested
						// page.
						out.println(97);//向服务器说明这是本会话要申请的服务
						
						out.println(userid);//登入者名称
						out.println(password);//登入者密码	
						out.println(pageto);
						
						messagein=in.readLine();
						// A reported page count of 0 is treated as 1 so the "page x/y" label and
						// the range checks never work with zero pages.
						totalpage=Integer.parseInt(messagein);
						if(totalpage==0)totalpage=1;
						
						int i=0;
						// Reads at most 20 records of seven lines each (id, title, createtime,
						// good, bad, passed, commentnbr), stopping early at the list-end marker.
						// Each slot's flag is cleared before reading and set to 1 only after all
						// seven lines, so a record cut off by an exception stays marked empty.
						for(i=0;i<20;i++)
						{
							para[i].putInt("flag",0);
						 	messagein = in.readLine();
						 	if(messagein.equals("ia&8g)@1Ki"))break;
							para[i].putString("id", messagein);   
							para[i].putString("title", in.readLine());        	
							para[i].putString("createtime",in.readLine());
							para[i].putString("good", in.readLine());
							para[i].putString("bad", in.readLine());
							para[i].putString("passed", in.readLine());
							para[i].putString("commentnbr", in.readLine());
							para[i].putInt("flag", 1);		
						} 
						
						// Marks the slot after the last record as empty so ShowList stops there;
						// e.g. three records then the marker leave para[0..2] flagged 1 and
						// para[3] flagged 0.
						if(i!=20)para[i].putInt("flag",0);
						para[0].putInt("totalpage", totalpage);
						ok=true;
					}     
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (in!=null) 
					{
						try { in.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					if(out!=null)
					{
						out.close();
					}
					if (server!=null) 
					{
						try { server.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					Handler h=handler;
					if(h!=null)
					{
						// what 0 means a full page was read; anything else, including an exception
						// mid-page, is reported as 1.
						Message msg=h.obtainMessage(ok?0:1);
						h.sendMessage(msg);
					}	
				}
			 }
		}.start();
	}
	
	public void ShowList(boolean update)
	{
		expshown=false;
		// Rebuilding the layout discards the previous views, so every button listener and adapter
		// below has to be attached again on each call.
		setContentView(R.layout.myexp_activity);
		System.gc();
		
		Button r=(Button)findViewById(R.id.quit);
		r.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {			
				finish();					
			}					
		});
		
		Button lastpage=(Button)findViewById(R.id.lastpage);
		lastpage.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// Only moves back when not already on page 1.
				if(curpage>1)
				{
					pageto=curpage-1;
					RefreshList(false);			
				}
			}					
		});
		
		Button nextpage=(Button)findViewById(R.id.nextpage);
		nextpage.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				// Only moves forward while pages remain.
				if(curpage<totalpage)
				{
					pageto=curpage+1;
					RefreshList(false);			
				}
			}					
		});
		
		Button go=(Button)findViewById(R.id.go);
		go.setOnClickListener(new Button.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				EditText edit=(EditText)findViewById(R.id.edit);
				String pages=String.valueOf(edit.getText());
				// Empty, non-numeric or out-of-range input (below 1 or above totalpage) is ignored
				// without a message.
				if(pages==null||pages.length()==0)return;
				int page;
				try { page=Integer.parseInt(pages); }
				catch(NumberFormatException e) { return; }
				if(page<1||page>totalpage)return;		
				pageto=page;	
				RefreshList(false);
			}					
		});		
		
		
		final ListView list=(ListView)findViewById(R.id.list);		
		
		
		
		// update true redraws the cached listItem (returning from the content view or after a
		// local deletion); false rebuilds rows from para after a successful fetch.
		if(update==false)//要更新
		{
			listItem=new ArrayList<HashMap<String, Object>>();		
			for (int i=0;i<20;i++) 
			{
				if(para[i].getInt("flag")==0)break;
				String title=para[i].getString("title");
				String createtime=para[i].getString("createtime");
				String passed=para[i].getString("passed");
				
				// Empty vote strings count as zero. Example: good "3", bad "1" gives 100 * 3 / 4 =
				// 75, shown as 75%; with no votes the ratio stays 0, which also avoids dividing by
				// zero.
				float good=0,bad=0;
				if(!para[i].getString("good").equals(""))
					good=Float.parseFloat(para[i].getString("good"));
				if(!para[i].getString("bad").equals(""))
					bad=Float.parseFloat(para[i].getString("bad"));
				int goodratio=0;
				if(good+bad>0)
					goodratio=(int) (100.0f*(good/(good+bad)));
				
				// passed "0" appends the pending-review tag and "2" the rejected tag to the title;
				// other values leave the title as is. The context menu later relies on these tags.
				if(passed.equals(Integer.toString(0)))
					title=title+"(审核中)";
				else if(passed.equals(Integer.toString(2)))
					title=title+"(审核不通过)";
				
				String commentnbr=para[i].getString("commentnbr");
				if(commentnbr==null)commentnbr="?";
				
				String id=para[i].getString("id");
				if(id==null)id="-1";
				
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("title", title);
				map.put("createtime", "发表于："+createtime);
				map.put("goodratio", "好评率："+goodratio+"%");
				map.put("judge", "评论："+commentnbr+"条");
				map.put("id", id);
				listItem.add(map);
			}
			
			// The new page number is committed only once its rows are actually built.
			curpage=pageto;
		}
		
		
		SimpleAdapter listItemAdapter = new SimpleAdapter(this,listItem,R.layout.myexp_listitem, 
				new String[] {"title","createtime","goodratio","judge"}, 
				new int[] {R.id.title,R.id.createtime,R.id.goodratio,R.id.judge});
		list.setAdapter(listItemAdapter);		
		
		TextView text=(TextView)findViewById(R.id.page);
		text.setText(Integer.toString(curpage)+"/"+Integer.toString(totalpage)+"页");
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,long arg3) 
			{
				HashMap<String,Object> item=listItem.get(pos);
				String id=(String) item.get("id");
				if(id==null)id="-1";
				// Saved before switching layouts so ShowList can scroll back to this row when the
				// user returns.
				hisposition=list.getFirstVisiblePosition();			
				ShowS1(1, id);				
			}		
		});
		
		list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,int pos, long arg3) 
			{
				HashMap<String, Object> map = listItem.get(pos);
				selid=(String) map.get("id");
				if(selid==null)selid="-1";
				selitem=pos;
				hisposition=list.getFirstVisiblePosition();
				// Returning false lets the long press continue to the context menu; selid and
				// selitem recorded here tell the menu and the delete action which row was chosen.
				return false;
			}			
		});
		
		list.setOnCreateContextMenuListener(new OnCreateContextMenuListener()
		{
			@Override
			public void onCreateContextMenu(ContextMenu menu, View arg1,ContextMenuInfo arg2) 
			{
				HashMap<String, Object> map = listItem.get(selitem);
				String title=(String)map.get("title");
				if(title==null)title="";
				// Deleting a single post is offered only for rows tagged pending or rejected; the
				// bulk deletion of all rejected posts is offered for every row.
				if(title.contains("(审核不通过)")||title.contains("(审核中)"))
				{
					menu.add(0, 0, 0, "删除本条");
					menu.add(0, 1, 0, "删除所有审核不通过糗事");
				}
				else
					menu.add(0,1,0,"删除所有审核不通过糗事");				
			}			
		});	
		
		// Position 0 needs no scrolling because a freshly set adapter already starts at the top;
		// the value is reset so later redraws do not jump again.
		if(hisposition>0)//滚动到上次结束显示的地方
		{
			list.setSelection(hisposition);
			hisposition=-1;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		// Menu items are told apart by their visible text, so these strings must match the ones
		// added in onCreateContextMenu exactly.
		String menu=(String) item.getTitle();
		if(menu==null)menu="";
		if(menu.equals("删除本条"))
		{
			DeleteExp(selid);
			// The row is removed locally at once, before the server answers; if the deletion
			// fails, DeleteExp's failure callback forces a full refresh to bring the list back in
			// line.
			listItem.remove(selitem);
			ShowList(true);
			Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
		}
		else if(menu.equals("删除所有审核不通过糗事"))
		{
			// This fixed string is sent in place of a post id for the bulk deletion; DeleteExp
			// recognises the same string and refetches the list once the request is sent.
			DeleteExp("d*&f%0a+!uhhl^.t");
			ShowList(true);
			Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
		}		
		return super.onContextItemSelected(item);
	}
	
	public void ShowS1(final int type,final String id)
	{
		// A null or empty id does nothing, leaving the list on screen.
		if(id==null||id.equals(""));
		else
		{
			expshown=true;
			setContentView(R.layout.myexp_content);
			System.gc();
			
			Button close=(Button)findViewById(R.id.close);
			close.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View arg0) {
					ShowList(true);
				}				
			});
			
			final ProgressDialog pdialog = ProgressDialog.show(                      
					getInstance(), "", "正在获取内容...", true);                  
         
			pdialog.setCancelable(true); 		
			// Stored in a field before DownloadOneS1 starts so the worker thread can post its
			// completion; the views are filled from the title, content, creater and reply fields
			// that thread has written.
			handlers1=new Handler(Looper.getMainLooper())
				{
					@Override
					public void handleMessage(Message msg) {
						if(pdialog==null||(pdialog!=null&&!pdialog.isShowing()));
						else
						{
							pdialog.dismiss();
							
							//开始展示详细内容
							TextView ttitle=(TextView)findViewById(R.id.title);		
							ttitle.setText(title);						
							
							TextView tcontent=(TextView)findViewById(R.id.content);		
							tcontent.setText(content);
							
							TextView tcreater=(TextView)findViewById(R.id.creater);		
							tcreater.setText("来源："+creater);
							
							TextView treply=(TextView)findViewById(R.id.reply);		
							treply.setText("用户评论：\n"+reply);
							
							Button sms=(Button)findViewById(R.id.sms);		
							sms.setOnClickListener(new Button.OnClickListener()
							{
								@Override
								public void onClick(View arg0) 
								{
									Intent it = new Intent(Intent.ACTION_VIEW);  
									it.putExtra("sms_body",title+"\n"+content+"\n(来源：小V讲故事)");   
									it.setType("vnd.android-dir/mms-sms");   
									startActivity(it);
								}
							});
							
							Button comment=(Button)findViewById(R.id.comment);		
							comment.setOnClickListener(new Button.OnClickListener()
							{
								@Override
								public void onClick(View arg0) {
									// type and id are stashed in bundle because the dialog's
									// submit handler is built later in onPrepareDialog and reads
									// them from there.
									bundle.putInt("type", type);
									bundle.putString("id", id);
									showDialog(1);				
								}
								
							});		
						}
					}
			};
			
			// Runs asynchronously; the content layout is already visible with its close button
			// working while the download is in progress.
			DownloadOneS1(type,id);
		}
	}
	
	public void DownloadOneS1(final int type,final String id)
	{
		new Thread()
		{
			 public void run() 
			 {
				Socket server=null;
				BufferedReader in=null;
				String messagein=null;
				PrintWriter out=null;
				String DPaddr;
				int DPport;
				
				try
				{
					server=new Socket("www.story-proxy.example",51700);
					server.setSoTimeout(30000);//30秒超时
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Handler h=handlers1;
					if(h!=null)h.sendMessage(h.obtainMessage());
					return;
				}
				finally
				{
					//在本Activity要把无关的socket连接中断掉
					if (in!=null) 
					{
						try { in.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					if (server!=null) 
					{
						try { server.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
				}
				
				if(DPaddr==null)
				{
					if(handlers1!=null)
					{
						Message msg=handlers1.obtainMessage();
						handlers1.sendMessage(msg);
					}
					return;
				}
				
				try
				{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);//30秒超时					
					
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					
					messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f"))
					{//进行会话
						// Service code 16 followed by the post type and id; the server replies
						// with a title line, a creator line, then the content and the comments,
						// each section ending in the same end marker.
						out.println(16);//向服务器说明这是本会话要申请的服务
						
						out.println(type);
						out.println(id);
						// Cleared only once the session is accepted; on an earlier failure the
						// views show whatever the previous post left in these fields.
						content="";reply="";
						
						title=in.readLine();//标题
						creater=in.readLine();//创建者
						
						// The first line is taken as is and each following line is appended after
						// a newline, so lines "a", "b" and then the end marker give content
						// "a\nb"; a marker as the very first line leaves content empty.
						messagein=in.readLine();
						if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
							content=messagein;
						messagein=in.readLine();
						while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
						{
							content+="\n"+messagein;   
							messagein=in.readLine();		        	   
						}
						
						// The comment section is read the same way into reply; a null line (closed
						// stream) also ends either loop.
						messagein=in.readLine();
						if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
							reply=messagein;
						messagein=in.readLine();
						while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
						{
							reply+="\n"+messagein;   
							messagein=in.readLine();		        	   
						}
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (in!=null) 
					{
						try { in.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					if(out!=null)
					{
						out.close();
					}
					if (server!=null) 
					{
						try { server.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					// Sent on success and on failure alike, so the progress dialog is always
					// dismissed.
					if(handlers1!=null)
					{
						Message msg=handlers1.obtainMessage();
						handlers1.sendMessage(msg);
					}	
				}
			 }
		}.start();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean flag=true;
		if(keyCode==KeyEvent.KEYCODE_BACK)
		{				
			// In the content view, back redraws the cached list instead of refetching it; on the
			// list, back closes the activity. Returning true consumes the key in both cases.
			if(expshown)ShowList(true);
			else finish();
		}		
		else
			flag=super.onKeyDown(keyCode, event);		
		return flag;
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		final Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Every dialog id gets the same empty, untitled dialog; its contents are filled in
		// onPrepareDialog, which runs again on each showDialog.
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		return dialog;
	}
	
	@Override
	protected void onPrepareDialog(int dialogid, final Dialog dialog) 
	{
			switch(dialogid)
			{
				case 1:
				{									
					dialog.setContentView(R.layout.comment_dialog);
					final EditText edit=(EditText)dialog.findViewById(R.id.edit);
					
					edit.addTextChangedListener(new TextWatcher()
					{
						@Override
						public void afterTextChanged(Editable arg0) 
						{	
						}

						@Override
						public void beforeTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) 
						{
						}

						@Override
						public void onTextChanged(CharSequence arg0, int arg1,
								int arg2, int arg3) 
						{
							// Keeps the draft in the comment field on every keystroke so it
							// survives the dialog being rebuilt after a configuration change.
							comment=String.valueOf(edit.getText());
						}    		
					});	
					
					// Restores the saved draft; it is empty unless the dialog is being rebuilt
					// after a configuration change.
					edit.setText(comment);
					
					Button submit=(Button)dialog.findViewById(R.id.submit);
					// Looked up in the activity's content view, not in the dialog, so the submit
					// result can replace the comments shown under the post.
					final TextView replyt=(TextView)findViewById(R.id.reply);
					
					submit.setOnClickListener(new Button.OnClickListener()
					{
						@Override
						public void onClick(View arg0) 
						{							
							final String comment=String.valueOf(edit.getText());
							if(comment.length()==0)
								MessageBox("评论不能为空！");		
							else
							{
								// Asks for confirmation before sending; on confirm both the
								// confirmation and the comment dialog close, and the comment
								// dialog's dismiss listener clears the draft.
								AlertDialog.Builder builder=new AlertDialog.Builder(instance);
				        		builder.setMessage("确定要发表吗？").setCancelable(false).setPositiveButton("确定", 
				        				new DialogInterface.OnClickListener(){
				        			public void onClick(DialogInterface alertdialog, int dialogid) 
				        			{
				        				alertdialog.dismiss();
				        				dialog.dismiss(); 
				        				
				        				final ProgressDialog pdialog = ProgressDialog.show(                      
			        					getInstance(), "", "正在更新评论...", true);                  
			                 
			        			        pdialog.setCancelable(true); 				        			        
			        					
			        			        // Assigned before UploadComment starts so the worker
			        			        // thread can report back to it.
			        			        handlercomment=new Handler(Looper.getMainLooper())
			        			        {
			        						@Override
			        						public void handleMessage(Message msg) {
			        							if(pdialog==null||(pdialog!=null&&!pdialog.isShowing()));
			        							else
			        							{
			        								pdialog.dismiss();
			        								// what 1 is sent only when the directory lookup
			        								// fails; every other outcome arrives as what 0 and
			        								// replaces the shown comments with the returned
			        								// text.
			        								if(msg.what==1){MessageBox("评论发表失败！");return;}
			        								//展示评论信息
			        								replyt.setText(msg.getData().getString("reply"));			        								
			        							}
			        						}
			        			        };
			        			        // Uses the type and id that the content view's comment
			        			        // button stored in bundle.
			        			        UploadComment(bundle.getInt("type"), bundle.getString("id"), comment);
				        			}}).setNegativeButton("取消",											
				        			new DialogInterface.OnClickListener() {
				        			public void onClick(DialogInterface alertdialog, int id) 
				        			{
				        				alertdialog.dismiss();
				        			}});	
				        		
				        		AlertDialog alert=builder.create();
				        		alert.show();								
							}				
						}						
					});
					
					Button cancel=(Button)dialog.findViewById(R.id.cancel);
					cancel.setOnClickListener(new Button.OnClickListener()
					{
						@Override
						public void onClick(View arg0) 
						{
							dialog.dismiss();							
						}						
					});	
					
					// Set on every prepare, and cleared only by a dismissal that is not part of a
					// configuration rebuild.
					commentshowing=true;
					dialog.setOnDismissListener(new OnDismissListener()
					{
						@Override
						public void onDismiss(DialogInterface arg0) 
						{
							// A real dismissal clears the draft and the showing flag; a rebuild
							// keeps both. onconfigchange is reset either way so that the next
							// dismissal is treated normally.
							if(onconfigchange==false)
							{
								commentshowing=false;
								comment="";
							}
							onconfigchange=false;
							dialog.setContentView(R.layout.blank);
							System.gc();
						}						
					});
				}
			}		
	}
	
	public void MessageBox(String msg)
	{
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setNegativeButton("确定",											
				new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface alertdialog, int id) {
				alertdialog.dismiss();
				}});
		
		AlertDialog alert=builder.create();
		alert.show();
	}
	
	public void UploadComment(final int type,final String contentid,final String comment)
	{
		new Thread()
		{
			 public void run() 
			 {
				 // Credentials are read fresh on the worker thread instead of using the activity's
				 // fields.
				 String[]str=General.GetName();
				 String userid=str[0];
				 String password=str[1];
				 
				Socket server=null;
				BufferedReader in=null;
				String messagein=null;
				PrintWriter out=null;
				String reply="";
				String DPaddr;
				int DPport;
				
				try
				{
					server=new Socket("www.story-proxy.example",51700);
					server.setSoTimeout(30000);//30秒超时
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					Handler h=handlercomment;
					if(h!=null)h.sendMessage(h.obtainMessage(1));
					return;
				}
				finally
				{
					//在本Activity要把无关的socket连接中断掉
					if (in!=null) 
					{
						try { in.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					if (server!=null) 
					{
						try { server.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
				}
				
				if(DPaddr==null)
				{
					if(handlercomment!=null)
					{
						Message msg=handlercomment.obtainMessage();
						Bundle b=new Bundle();
						b.putString("reply", reply);
						msg.setData(b);
						handlercomment.sendMessage(msg);
					}
					return;
				}
				
				try
				{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);//30秒超时					
					
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					
					messagein=in.readLine();					
					if(messagein.equals("!@#%^DR422f"))
					{
						// Service code 1, then type, post id, the comment text and an end marker,
						// followed by the user id and password; the server answers with the
						// updated comment list ending in the same marker.
						out.println(Integer.toString(1));
						out.println(type);
						out.println(contentid);
						out.println(comment);  
						out.println("eo*f#$%c91");

						out.println(userid);
						out.println(password);
						
						// The returned comment lines are joined with newlines as in DownloadOneS1
						// and prefixed with the same heading the content view uses, so the text
						// can replace the reply view directly.
						messagein=in.readLine();
						if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
							reply=messagein;
						messagein=in.readLine();
						while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
						{
							reply+="\n"+messagein;   
							messagein=in.readLine();		        	   
						}
						reply="用户评论：\n"+reply;
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if (in!=null) 
					{
						try { in.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					if(out!=null)
					{
						out.close();
					}
					if (server!=null) 
					{
						try { server.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					// The reply text travels in the message's data bundle rather than a shared
					// field; when the session failed after the lookup it is the empty string.
					if(handlercomment!=null)
					{
						Message msg=handlercomment.obtainMessage();
						Bundle b=new Bundle();
						b.putString("reply", reply);
						msg.setData(b);
						handlercomment.sendMessage(msg);
					}	
				}
			 }
		}.start();
	}
	
	public void DeleteExp(final String id)
	{
		new Thread()
		{
			 public void run() 
			 {
				 String[]str=General.GetName();
				 String userid=str[0];
				 String password=str[1];
				 
				Socket server=null;
				BufferedReader in=null;
				String messagein=null;
				PrintWriter out=null;
				String DPaddr;
				int DPport;
				// Shared failure path, run on the UI thread: it shows a toast and forces a refetch
				// so the locally removed row reappears; it does nothing if the activity has
				// already been destroyed.
				Runnable failed=new Runnable() { public void run() {
					if(instance==null)return;
					Toast.makeText(ShowMyExp.this, "删除失败", Toast.LENGTH_SHORT).show();
					RefreshList(true);
				} };
				
				try
				{
					server=new Socket("www.story-proxy.example",51700);
					server.setSoTimeout(30000);//30秒超时
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					runOnUiThread(failed);
					return;
				}
				finally
				{
					//在本Activity要把无关的socket连接中断掉
					if (in!=null) 
					{
						try { in.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					if (server!=null) 
					{
						try { server.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
				}
				
				// Returns without a message or a refresh when the directory gives no address.
				if(DPaddr==null)
				{
					return;
				}
				
				try
				{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);//30秒超时					
					
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					
					messagein=in.readLine();					
					if(messagein.equals("!@#%^DR422f"))
					{
						// Service code 98 with user id, password and the post id (or the
						// bulk-deletion string); no answer is read. After the connection closes
						// without error, the bulk case triggers a forced list refresh on the UI
						// thread.
						out.println(Integer.toString(98));
						out.println(userid);
						out.println(password);  
						out.println(id);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
					runOnUiThread(failed);
					return;
				}
				finally
				{
					if (in!=null) 
					{
						try { in.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
					if(out!=null)
					{
						out.close();
					}
					if (server!=null) 
					{
						try { server.close(); } 
						catch (IOException e) { e.printStackTrace(); }
					}
				}
				// 删除所有审核不通过的糗事后再刷新列表
				if (id.equals("d*&f%0a+!uhhl^.t"))
					runOnUiThread(new Runnable() { public void run() { RefreshList(true); } });
			 }
		}.start();
	}
}
