/*
 * An Activity that shows the signed-in user's commented items as a list of up to 20 rows per page,
 * opens one item in one of three detail layouts, and lets the user share, bookmark or comment on
 * it. Each network call (list page, three detail downloads, comment upload) runs on its own
 * thread. The thread asks a fixed dispatcher socket for a server address and port, then runs a
 * line-based GBK exchange with that server and writes the results into activity fields. When it
 * finishes, the thread posts to a main-looper Handler field, which the caller must assign before
 * starting it; that handler dismisses the progress dialog and fills the views. The current page is
 * held in the para, indextype and indexid arrays, and the open item in the title, content, reply
 * and related fields.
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
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;

public class ShowMyReply extends Activity 
{  	
	/**
	 * Self reference set in onCreate and cleared in onDestroy; the inner listeners use it as the
	 * Context for dialogs and toasts.
	 */
	private ShowMyReply instance;
	/**
	 * Completion handler for the list download. RefreshList replaces it on every fetch, and the
	 * worker thread reads the field when it finishes, so the result goes to whichever handler was
	 * assigned last.
	 */
	private Handler handler;
	/**
	 * Completion handlers for the three detail layouts, each replaced by ShowS1, ShowS2 or ShowS3
	 * before its download thread starts.
	 */
	private Handler handlers1;
	private Handler handlers2;
	private Handler handlers3;
	/**
	 * Page count reported by the server. It starts at 1 and a reply of 0 is coerced to 1, so
	 * paging checks never see zero.
	 */
	private int totalpage;
	/**
	 * Page currently on screen. It starts at 0, so the curpage != pageto test in RefreshList
	 * passes for the first load of page 1.
	 */
	private int curpage;
	/**
	 * Requested page. ShowList copies it into curpage once a fetch's handler runs.
	 */
	private int pageto;
	/**
	 * Fields of the open item, written by a download thread and read by its handler. good and bad
	 * start as "-" until a download replaces them.
	 */
	private String title;
	private String creater;
	private String content;
	private String reply;
	private String good;
	private String bad;
	private String replytime;
	/**
	 * True while a detail layout is showing; the back key then returns to the list instead of
	 * finishing.
	 */
	private boolean replyshown;	
	private String question;
	private String answer;
	/**
	 * Picture for the third detail layout, decoded from a second socket. It is recycled before
	 * each new load and in onDestroy.
	 */
	private Bitmap mbitmap;
	/**
	 * Carries the open item's type and id from the detail comment button to the upload started in
	 * the comment dialog.
	 */
	private Bundle bundle;
	/**
	 * Credentials read from General.GetName at creation; the list request sends them with each
	 * page request.
	 */
	private String userid;
	private String password;
	private Handler handlercomment;
	/**
	 * Text of the comment dialog, kept in sync on every edit so it survives a dialog rebuild. It
	 * is cleared on a real dismiss.
	 */
	private String comment;
	/**
	 * Set just before a configuration-driven dialog rebuild so the dismiss listener keeps the
	 * comment text and the showing flag.
	 */
	private boolean onconfigchange;
	private boolean commentshowing;
	/**
	 * Per-page row data, one slot per row of the 20-row page. A slot whose "flag" is 0 marks the
	 * end of the page.
	 */
	private int[] indextype;
	private String[] indexid;
	private Bundle[] para;
	/**
	 * List position to restore when coming back from a detail view, or -1 when there is none.
	 */
	private int hisposition;
	
	public ShowMyReply getInstance()
	{
		// Returns null after onDestroy has run.
		return instance;
	}
	
    protected void onDestroy()
    {
    	// Drops references so late worker threads find null handlers and skip posting, then frees
    	// the bitmap and the view tree.
    	super.onDestroy();

    	instance=null;
    	handlercomment=null;
    	handlers3=null;
    	handlers2=null;
    	handlers1=null;
    	handler=null;
    	para=null;
    	password=null;
    	userid=null;
    	indextype=null;
    	indexid=null;
    	replytime=null;
    	bad=null;
    	good=null;
    	answer=null;
    	question=null;
    	reply=null;
    	content=null;
    	creater=null;
    	title=null;

    	// Recycles only when not already recycled, since ShowS3 may have recycled it earlier.
    	if(mbitmap!=null&&!mbitmap.isRecycled())
    	{
    		mbitmap.recycle();
    	}
    	
    	bundle=null;
    	comment=null;
    	
    	// Swapping to the blank layout detaches the previous layout's views before the gc hint.
    	this.setContentView(R.layout.blank);
    	System.gc();
    }
    
	public void onConfigurationChanged(Configuration newConfig)  
	{
		// Rebuilds the comment dialog under the new configuration. onconfigchange is set first so
		// the dismiss listener, fired when removeDialog closes the dialog, keeps the typed
		// comment. showDialog then runs onPrepareDialog again, and setText restores the comment.
		super.onConfigurationChanged(newConfig);
	
		if(commentshowing)
		{
			onconfigchange=true;
			removeDialog(1);
			showDialog(1);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// Must precede any setContentView call.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		instance=this;
		mbitmap=null;
		// curpage 0 differs from pageto 1, which lets the first RefreshList fetch page 1.
		curpage=0;
		totalpage=1;
		pageto=1;
		title="";
		creater="";
		content="";
		reply="";
		good="-";
		bad="-";
		replytime="";
		replyshown=false;
		// Holds type and id for the comment upload.
		bundle=new Bundle();
		hisposition=-1;
		// Element 0 is used as the user id and element 1 as the password.
		String []str = General.GetName();  
		userid=str[0];
		password=str[1];
		comment="";
		onconfigchange=false;
		commentshowing=false;
		// Twenty slots match the 20-record limit of the list reply.
		indextype=new int[20];
		indexid=new String[20];
		para=new Bundle[20];
		
		for(int i=0;i<20;++i)
		{
			// Slots are pre-created empty, so getInt("flag") returns Bundle's default 0 and an
			// unfilled slot reads as end of list.
			para[i]=new Bundle();
		}

		// Starts the first page fetch; the layout is set only when the handler calls ShowList.
		RefreshList();
	}   
    
	public void RefreshList()
	{
		// Fetches only when the target page differs from the shown one and does not exceed the
		// page count. For example, on page 3 of 5, "next" sets pageto to 4 and a fetch runs, while
		// entering 3 in the page box does nothing.
		if(curpage!=pageto&&pageto<=totalpage)
		{
	       	final ProgressDialog pdialog;
	       	
	 	   // The dialog is cancelable. If the user cancels, isShowing is false when the result
	 	   // arrives, so the handler skips ShowList and curpage stays unchanged.
	 	   pdialog=ProgressDialog.show(
 	    		   getInstance(), "", "正在获取列表...", true);
 	    	
 	    	pdialog.setCancelable(true);
    	
 	    	//创建Handler完成下载UI处理
	       	handler=new Handler(Looper.getMainLooper())
	       	{
	    	   
	       		public void handleMessage(Message msg)
	       		{
	       			if(pdialog!=null&&pdialog.isShowing())
	       			{
	       				pdialog.dismiss();
	       				// arg1 is 0 both when the thread sets ok false and for a message sent
	       				// without setting arg1, which is what the dispatcher-failure path sends.
	       				// Clearing every flag makes ShowList draw an empty page, but curpage still
	       				// advances to pageto.
	       				if(msg.arg1==0)
	       				{
	       					for(int i=0;i<20;++i)
	       					{
	       						para[i].putInt("flag",0);
	       					}
	       					Toast.makeText(getInstance(),"获取列表失败",Toast.LENGTH_SHORT).show();
	       				}
		       			ShowList();
	       			}
	       		}
	       	};	
	       	
	       	// Called only after handler is assigned, because the thread reads that field when it
	       	// finishes.
	       	GetOnePageMyReply();
		}
	}

	public void GetOnePageMyReply()
	{
		// Worker thread: it gets the server address from the dispatcher, then sends a list request
		// and fills para.
		Thread th=new Thread()
	      {
	          public void run()
	         {
	        	BufferedReader in = null;
	        	PrintWriter out = null;
	  		 	Socket socket = null;
	  		 	String dpAddr="";
	  		 	int dpPort=0;
	  		 	boolean ok=false;

	              try 
	              {
	            	  // The dispatcher replies with two lines, an address and then a port number.
	            	  socket=new Socket("dispatcher.example",51700);
	       		   
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
	          		   
	            	  // Uses the platform default charset, unlike the GBK streams on the second
	            	  // connection.
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
	            	  
	            	  dpAddr=in.readLine();  
	            	  dpPort=Integer.parseInt(in.readLine());  
	              }
	              catch (Exception e)
	              {
	            	  e.printStackTrace();
	            	  // Any failure, including a non-numeric port line, sets dpAddr to null to
	            	  // signal the branch below.
	            	  dpAddr=null;
	              }
	              finally
	              {
	            	  // The dispatcher connection is closed whether or not it succeeded; in and
	            	  // socket still point at the closed objects afterwards.
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }
	            	  
	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }  
	              }
	          		  
	              // Dispatcher failure: the message leaves arg1 at 0, so the handler reports a
	              // failed list fetch.
	              if(dpAddr==null)
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} catch (IOException e) {e.printStackTrace();}
	            	  }  
	            		  
	            	  if(out!=null)
	            		  out.close();   

	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();}
	            		  catch (IOException ie) {ie.printStackTrace();}
	            	  }    
		     				
	            	  if(handler!=null)
	            	  {
	            		  Message msg=handler.obtainMessage();
	            		  handler.sendMessage(msg);
	            	  }     				
		        		
	            	  return;     				
	              }
			            	  
	              try 
	              {
	            	  // Second connection, to the address and port the dispatcher returned.
	            	  socket=new Socket(dpAddr,dpPort);        
		            	  
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
		            	  
	            	  // Both directions use GBK. The writer autoflushes, so each println goes out
	            	  // immediately.
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
	            	  out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(
	            			  socket.getOutputStream(),"GBK")),true);
		
	            	  //第一次通信是验证，第二次通信才是业务
	            	  String messagein=in.readLine();  	      
	            	  // The server's first line must match this fixed marker. Otherwise nothing is
	            	  // sent and ok stays false. A null first line makes equals throw, and the
	            	  // generic catch below turns that into a failure result.
	            	  if(messagein.equals("!@#%^DR422f"))
	            	  {
	            		  // Request is four lines: code 40, user id, password and requested page
	            		  // number.
	            		  out.println(40);
	            		  out.println(userid);  
	            		  out.println(password); 
	            		  out.println(pageto);
	            		  // Reply starts with the page count line. Zero is stored as 1, so the
	            		  // label reads "1/1" instead of "1/0".
	            		  totalpage=Integer.parseInt(in.readLine());
	            		  if(totalpage==0)
	            		  {
	            			  totalpage=1;
	            		  }
	            		  int i;
	            		  // Each record begins with its type line, and reading the end marker in
	            		  // that position stops the page. With 3 records, slots 0 to 2 get flag 1,
	            		  // and slot 3 gets flag 0 below.
	            		  for(i=0;i<20;++i)
	            		  {
	            			  messagein=in.readLine();
	            			  if(messagein.equals("ia&8g)@1Ki")) 
	            			  {
	            				  break;		    	
	            			  }	
		    					  
	            			  // A record is four lines: type, id, title and reply time.
	            			  para[i].putString("type",messagein);
	            			  para[i].putString("id",in.readLine());
	            			  para[i].putString("title",in.readLine());
	            			  para[i].putString("replytime",in.readLine());
	            			  para[i].putInt("flag",1);
	            		  }
		  					  
	            		  // When all 20 slots fill, no terminator is consumed and no slot is
	            		  // cleared; ShowList then shows all 20.
	            		  if(i<20)
	            		  {
	            			  para[i].putInt("flag",0);
	            		  }

	            		  // The page count is also kept in slot 0's bundle.
	            		  para[0].putInt("totalpage",totalpage);
	            		  ok=true;
	            	  }   
	              } catch (UnknownHostException e) {e.printStackTrace();} 
	              catch (IOException e) {e.printStackTrace();} 
	              catch (Exception e) {e.printStackTrace();} 
	              finally
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }     	          
	        			  
	            	  if(out!=null)
	            		  out.close();   

	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();}
	            		  	catch (IOException ie) {ie.printStackTrace();}
	            	  }    	          
	        		  
	            	  // Always posts once the exchange ends. arg1 is 1 only if every read up to
	            	  // the end of the record loop succeeded; a mid-stream error leaves it 0 and
	            	  // the handler clears every flag.
	            	  if(handler!=null)
	            	  {
	            		  Message msg=handler.obtainMessage();
	            		  msg.arg1=ok?1:0;
	            		  handler.sendMessage(msg);
	            	  }        		  
	              }
	          }
	      };
	    
	    th.start();
	}

	public void ShowList()
	{
		// Back from the list view now finishes the activity.
		replyshown=false;
   		// Re-inflates the whole list layout, so every listener below is attached again on each
   		// call, including returns from a detail view.
   		this.setContentView(R.layout.myreply_activity);
    	System.gc();
    	
   		Button quit=(Button)findViewById(R.id.quit);
   		quit.setOnClickListener
   		(
   				new OnClickListener()
   				{
   					public void onClick(View arg0) 
   					{
   						finish();
   					}
   				}
   		 );
   		
   		Button lastpage=(Button)findViewById(R.id.lastpage);
   		lastpage.setOnClickListener
   		(
   				new OnClickListener()
   				{
   					public void onClick(View arg0) 
   					{
   						// Previous-page is ignored on page 1.
   						if(curpage>1)
   						{
   							pageto=curpage-1;

   							RefreshList();
   						}
   					}
   				}
   		 );

   		Button nextpage=(Button)findViewById(R.id.nextpage);
   		nextpage.setOnClickListener
   		(
   				new OnClickListener()
   				{
   					public void onClick(View arg0) 
   					{
   						// Next-page is ignored on the last page.
   						if(curpage<totalpage)
   						{
   							pageto=curpage+1;  
   							
   							RefreshList();
   						}
   					}
   				}
   		 );
   		         
   		Button go=(Button)findViewById(R.id.go);
   		go.setOnClickListener
   		(
   				new OnClickListener()
   				{
   					public void onClick(View arg0) 
   					{
   						// Non-numeric input returns silently, and numbers outside 1 to totalpage
   						// are ignored.
   						EditText edit=(EditText)findViewById(R.id.edit);
   						String pages=String.valueOf(edit.getText());
   						if(pages!=null&&pages.length()!=0)
   						{ 
   							int page;
   							try {page=Integer.parseInt(pages);}
   							catch (NumberFormatException e) {return;}
   							if(page>=1&&page<=totalpage)
   							{
   								pageto=page;
   								
   								RefreshList();
   							}
   						}
   					}
   				}
   		 );
   		
   		final ListView list=(ListView)findViewById(R.id.list);
   		ArrayList<HashMap<String, Object>> listItem=new ArrayList<HashMap<String,Object>>();

   		// Builds rows from slots in order until the first slot whose flag is 0.
   		for(int i=0;i<20;++i)
   		{
   			if(para[i].getInt("flag")==0)
   			{
   				break;
   			}
   			
   			String title=para[i].getString("title");
   			HashMap<String, Object> map=new HashMap<String, Object>(); 
   			int type=Integer.parseInt(para[i].getString("type"));
   			// Writes the shared replytime field for each row, so after the loop it holds the last
   			// row's time.
   			replytime=para[i].getString("replytime");
            // The category code becomes a bracketed label through TypetoDescribe.
            map.put("type",TypetoDescribe(type));
	        map.put("title", title);  
            map.put("replytime","评论时间："+replytime);  
	        listItem.add(map);
	        
	        // indextype and indexid use the same slot index as the adapter row, so the click
	        // position maps straight to the item.
	        String t=para[i].getString("type");
	        if((t!=null)&(!t.equals("")))
	        {
	            indextype[i]=Integer.parseInt(t);
	        }
	        
	        indexid[i]=para[i].getString("id");
   		}
        
        //将动态数组与ListItem对应的子项组件相关联
        SimpleAdapter listItemAdapter=new SimpleAdapter
        (
        		this,
        		listItem,//数据来源 
                R.layout.myreply_listitem,//ListItem的XML实现 
                //div对应的动态数组的数据
                new String[] {"type","title","replytime"},   
                //ListItem的XML文件里面的三个TextView ID 
                new int[] {R.id.type,R.id.title,R.id.commenttime}
        );
        
        //添加并且显示
        list.setAdapter(listItemAdapter);
        // The shown page is updated only here, after a fetch's handler runs with its progress
        // dialog still showing.
        curpage=pageto;
        
        // Page label formatted as current/total, e.g. "2/7页".
        TextView text=(TextView)this.findViewById(R.id.page);
        text.setText(new StringBuilder(Integer.toString(curpage)).append("/")
                .append(Integer.toString(totalpage)).append("页").toString());
        
        list.setOnItemClickListener
        (
        		new OnItemClickListener()
        		{
        			public void onItemClick
        			(
                            AdapterView<?> arg0, View arg1, int arg2, long arg3
        			)
        			{
        				// TypeToS picks the detail layout: 184 opens ShowS1, 185 opens ShowS2 and
        				// 186 opens ShowS3. The value 187 and the unmapped value -1 match no case,
        				// so those rows do nothing on click.
        				switch(TypeToS(indextype[arg2]))
        				{
        				case 184:
        				{
        					// Saves the first visible position plus one; the block at the end of
        					// ShowList restores it when the list is redrawn.
        					hisposition=list.getFirstVisiblePosition()+1;
        					ShowS1(indextype[arg2],indexid[arg2]);
            				break;
        				}
        				case 185:
        				{
        					hisposition=list.getFirstVisiblePosition()+1;
        					ShowS2(indextype[arg2],indexid[arg2]);
            				break;
        				}
        				case 186:
        				{
        					hisposition=list.getFirstVisiblePosition()+1;
        					ShowS3(indextype[arg2],indexid[arg2]);
            				break;
        				}
        				}
        			}
        		}
        ); 
        
        // Restores the scroll once after returning from a detail view, then clears the saved
        // position.
        if(hisposition>0)
        {
        	list.setSelection(hisposition);
        	hisposition=-1;
        }		
	}
	
	public String TypetoDescribe(int type)
	{
		// Codes 0 to 19 map to bracketed category labels, and any other code gives an empty
		// string.
		String s="";
		
		switch(type)
		{
 		case 0:
 		{
 			s="【笑话】";
            break;
 		}
 		case 1:
 		{
 			s="【糗事】";
            break;
 		}
 		case 2:
 		{
 			s="【小故事】";
            break;
 		}
 		case 3:
 		{
 			s="【鬼故事】";
            break;
 		}
 		case 4:
 		{
 			s="【生活百科】";
            break;
 		}	
 		case 5:
 		{
 			s="【星座频道】";
            break;
 		}
 		case 6:
 		{
 			s="【脑筋急转弯】";
            break;
 		}
 		case 7:
 		{
 			s="【谜语】";
            break;
 		}	
 		case 8:
 		{
 			s="【智力题】";
            break;
 		}
 		case 9:
 		{
 			s="【趣图】";
            break;
 		}	
 		case 10:
 		{
 			s="【新闻】";
            break;
 		}
 		case 11:
 		{
 			s="【广告】";
            break;
 		}	
 		case 12:
 		{
 			s="【历史故事】";
            break;
 		}
 		case 13:
 		{
 			s="【英语笑话】";
            break;
 		}
 		case 14:
 		{
 			s="【趣味测试】";
            break;
 		}
 		case 15:
 		{
 			s="【祝福短信】";
            break;
 		}	
 		case 16:
 		{
 			s="【趣味短信】";
            break;
 		}
 		case 17:
 		{
 			s="【儿童故事】";
            break;
 		}
 		case 18:
 		{
 			s="【百科知识】";
            break;
 		}
 		case 19:
 		{
 			s="【购物信息】";
            break;
 		}	
		}
		
		return s;
	}
	
	public void ShowS1(final int type, final String id)
	{
		// A null or empty id leaves the list in place and starts no download.
		if(id!=null&&(!id.equals("")))
		{
			// Back from here returns to the list, which ShowList redraws from para with no network
			// call.
			replyshown=true;
			this.setContentView(R.layout.myreply_s1);
	    	System.gc();
	    	
			Button close=(Button)findViewById(R.id.close);
			close.setOnClickListener
			(
					new OnClickListener()
					{
						public void onClick(View arg0) 
						{
							ShowList();
						}
					}
			 );
			
	       	final ProgressDialog pdialog;
	       	
	 	   // Cancelable. After a cancel, the handler finds the dialog hidden and leaves the fields
	 	   // unfilled and the buttons without listeners.
	 	   pdialog=ProgressDialog.show(
 	    		   getInstance(), "", "正在获取内容...", true);
 	    	
 	    	pdialog.setCancelable(true);
    	
 	    	//创建Handler完成下载UI处理
	       	handlers1=new Handler(Looper.getMainLooper())
	       	{
	    	   
	       		public void handleMessage(Message msg)
	       		{
	       			if(pdialog!=null&&pdialog.isShowing())
	       			{
	       				pdialog.dismiss();
	       				
	        			TextView ttitle=(TextView)findViewById(R.id.title);
	        			ttitle.setText(title);
	        			
	        			TextView tcontent=(TextView)findViewById(R.id.content);
	        		 	tcontent.setText(content);
	        			
	        		 	TextView tcreater=(TextView)findViewById(R.id.creater);
	        		 	tcreater.setText("提供人："+creater);
	        		 	
	        		 	TextView tgoodbad=(TextView)findViewById(R.id.goodbad);
	        		 	tgoodbad.setText("不错："+good+"个"+"    无聊："+bad+"个");
	        		 	
	        		 	TextView treply=(TextView)findViewById(R.id.reply);
	        		 	treply.setText("用户评论：\n"+reply);
	        			
	        			Button sms=(Button)findViewById(R.id.sms);
	        			sms.setOnClickListener
	        			( 
	        					new OnClickListener()
	        					{
	        						public void onClick(View arg0) 
	        						{
	        				            // Opens the messaging app with the title, the content and
	        				            // a fixed source line as the message body.
	        				            Intent it = new Intent(Intent.ACTION_VIEW);   
	        				            it.putExtra("sms_body", title+"\n"+content+"\n"+
	        				           "(来源：小V讲故事)"); 
	        				            it.setType("vnd.android-dir/mms-sms");   
	        				            startActivity(it);         
	        						}
	        					}
	        			);
	        			
	        			final Button favor=(Button)findViewById(R.id.favor);
	        			favor.setOnClickListener
	        			(
	        					new OnClickListener()
	        					{
	        						public void onClick(View arg0) 
	        						{
	        							// Appends an add record to the bookmark file, then
	        							// disables the button for the rest of this view.
	        							SaveFavor(type,id,title,false);
	        							Toast.makeText(getInstance(),"已收藏",Toast.LENGTH_SHORT).show(); 
	        							
	        							favor.setEnabled(false);
	        						}
	        					} 
	        			);
	        		 	
	        			Button comment=(Button)findViewById(R.id.comment);
	        			comment.setOnClickListener
	        			(
	        					new OnClickListener()
	        					{
	        						public void onClick(View arg0) 
	        						{
	        							// Stores the item in the shared bundle, because the
	        							// dialog's confirm callback reads type and id from there
	        							// later.
	        							bundle.putInt("type", type);
	        							bundle.putString("id", id);
	        							
	        							showDialog(1);
	        						}
	        					} 
	        			);
	       			}
	        	}
	       	};	
	       	
	       	// Called only after handlers1 is assigned, because the thread reads that field when it
	       	// finishes.
	       	DownloadOneS1(type,id);	       	
		}					
	}
   
	public void DownloadOneS1(final int type,final String id)
	{
		// Worker thread with the same dispatcher step as the list download, then a detail request.
		Thread th=new Thread()
	      {
	          public void run()
	         {
	        	BufferedReader in = null;
	        	PrintWriter out = null;
	  		 	Socket socket = null;
	  		 	String dpAddr="";
	       	  	int dpPort=0;

	              try 
	              {
	            	  // Dispatcher exchange: one address line and one port line, read with the
	            	  // default charset.
	            	  socket=new Socket("dispatcher.example",51700);
	       		   
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
	          		   
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
	            	  	  
	            	  dpAddr=in.readLine();  
	            	  dpPort=Integer.parseInt(in.readLine());  
	              }
	              catch (Exception e)
	              {
	            	  e.printStackTrace();
	            	  dpAddr=null;
	              }
	              finally
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }
	            	  
	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }
	              }
	            	  
	              // Dispatcher failure: posts straight away, and the handler shows the fields
	              // unchanged.
	              if(dpAddr==null)
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} catch (IOException e) {e.printStackTrace();}
	            	  }  
	            		  
	            	  if(out!=null)
	            		  out.close();   

	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();}
	            		  catch (IOException ie) {ie.printStackTrace();}
	            	  }    
		   				  
	            	  if(handlers1!=null)
	            	  {
	            		  Message msg=handlers1.obtainMessage();
	            		  handlers1.sendMessage(msg);
	            	  }     				
		        		
	            	  return;
	              }
	            	  
	              try 
	              {
	            	  socket=new Socket(dpAddr,dpPort);
			            	
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
		            	  
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
	            	  out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(
	            			  socket.getOutputStream(),"GBK")),true);
		
	            	  //第一次通信是验证，第二次通信才是业务
	            	  String messagein=in.readLine();  	      
	            	  if(messagein.equals("!@#%^DR422f"))
	            	  {
	            		  // Request is three lines: code 37, the category type and the item id.
	            		  out.println(37);
	            		  out.println(type);
	            		  out.println(id);
	            		  // Cleared first so a short reply cannot leave the previous item's text
	            		  // behind.
	            		  content="";reply="";
	            		  // Four single-line header fields come first: title, provider, and the
	            		  // two vote counts.
	            		  title=in.readLine();
	            		  creater=in.readLine();
	            		  good=in.readLine();
	            		  bad=in.readLine();
	            			  
	            		  // Reads a multi-line block. The first line is assigned, then later lines
	            		  // are appended with newlines until the end marker or end of stream. For
	            		  // example, "a", "b" and then the marker give "a\nb".
	            		  messagein=in.readLine();
	            		  if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  content=messagein;
	            		  }
	        				  
	            		  messagein=in.readLine();
	            		  while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  content=content+"\n"+messagein;
	            			  messagein=in.readLine();
	            		  }
	        					  
	            		  // Same block format for the user comments that follow the content.
	            		  messagein=in.readLine();
	            		  if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  reply=messagein;
	            		  }

	            		  messagein=in.readLine();
	            		  while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  reply=reply+"\n"+messagein;
	            			  messagein=in.readLine();
	            		  }	            			  
	            	  }   
	              } catch (UnknownHostException e) {e.printStackTrace();} 
	              catch (IOException e) {e.printStackTrace();} 
	              catch (Exception e) {e.printStackTrace();} 
	              finally
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }     				
			        		  
	            	  if(out!=null)
	            		  out.close();
			        		  
	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();}
	            		  	catch (IOException ie) {ie.printStackTrace();}
	            	  }      				
	            	  
	            	  // Always posts, on success or failure, so the progress dialog is always
	            	  // dismissed if it is still showing.
	            	  if(handlers1!=null)
	            	  {
	            		  Message msg=handlers1.obtainMessage();
	            		  handlers1.sendMessage(msg);
	            	  }        		  
	              }
	          }
	          
	      };
	    
	    th.start();
	}
   
	public void ShowS2(final int type, final String id)
	{
		// A null or empty id leaves the list in place and starts no download.
		if(id!=null&&(!id.equals("")))
		{
			replyshown=true;
			this.setContentView(R.layout.myreply_s2);
	    	System.gc();
	    	
			Button close=(Button)findViewById(R.id.close);
			close.setOnClickListener
			(
					new OnClickListener()
					{
						public void onClick(View arg0) 
						{
							ShowList();
						}
					}
			 );
			
	       	final ProgressDialog pdialog;
	       	
	 	   pdialog=ProgressDialog.show(
 	    		   getInstance(), "", "正在获取内容...", true);
 	    	
 	    	pdialog.setCancelable(true);
    	
 	    	//创建Handler完成下载UI处理
	       	handlers2=new Handler(Looper.getMainLooper())
	       	{
	    	   
	       		public void handleMessage(Message msg)
	       		{
	       			if(pdialog!=null&&pdialog.isShowing())
	       			{
	       				pdialog.dismiss();
	       				
	        			TextView ttitle=(TextView)findViewById(R.id.title);
	        			ttitle.setText(title);
	        			
	        			TextView tquestion=(TextView)findViewById(R.id.question);
	        		 	tquestion.setText(question);
	        			
	        		 	TextView tanswer=(TextView)findViewById(R.id.answer);
	        			tanswer.setText("答案："+answer);
	        		 	
	        		 	TextView tcreater=(TextView)findViewById(R.id.creater);
	        		 	tcreater.setText("提供人："+creater);
	        		 	
	        		 	TextView tgoodbad=(TextView)findViewById(R.id.goodbad);
	        		 	tgoodbad.setText("不错："+good+"个"+"    无聊："+bad+"个");
	        		 	
	        		 	TextView treply=(TextView)findViewById(R.id.reply);
	        		 	treply.setText("用户评论：\n"+reply);
	        			
	        			Button sms=(Button)findViewById(R.id.sms);
	        			sms.setOnClickListener
	        			( 
	        					new OnClickListener()
	        					{
	        						public void onClick(View arg0) 
	        						{
	        				            Intent it = new Intent(Intent.ACTION_VIEW);   
	        				            // The answer follows the question and a source line after
	        				            // ten newlines, so it sits below the first screen of the
	        				            // message.
	        				            it.putExtra("sms_body", question+"\n"+
	        				           "(来源：小V讲故事)"+
	        				           "\n\n\n\n\n\n\n\n\n\n答案："+answer); 
	        				            it.setType("vnd.android-dir/mms-sms");   
	        				            startActivity(it);         
	        						}
	        					}
	        			);
	        			
	        			final Button favor=(Button)findViewById(R.id.favor);
	        			favor.setOnClickListener
	        			(
	        					new OnClickListener()
	        					{
	        						public void onClick(View arg0) 
	        						{
	        							// Appends an add record and disables the button for this
	        							// view.
	        							SaveFavor(type,id,title,false);
	        							Toast.makeText(getInstance(),"已收藏",Toast.LENGTH_SHORT).show(); 
	        							
	        							favor.setEnabled(false);
	        						}
	        					} 
	        			);
	        		 	
	        			Button comment=(Button)findViewById(R.id.comment);
	        			comment.setOnClickListener
	        			(
	        					new OnClickListener()
	        					{
	        						public void onClick(View arg0) 
	        						{
	        							// Stores the item in the shared bundle for the comment
	        							// dialog.
	        							bundle.putInt("type", type);
	        							bundle.putString("id", id);
	        							
	        							showDialog(1);
	        						}
	        					} 
	        			);
	       			}
	        	}
	       	};	
	       	
	       	// Called only after handlers2 is assigned, because the thread reads that field when it
	       	// finishes.
	       	DownloadOneS2(type,id);	       	
		}					
	}
   
	public void DownloadOneS2(final int type,final String id)
	{
		// Worker thread: the dispatcher lookup, then a request for a question-and-answer item.
		Thread th=new Thread()
	      {
	          public void run()
	         {
	        	BufferedReader in = null;
	        	PrintWriter out = null;
	  		 	Socket socket = null;
	  		 	String dpAddr="";
	       	  	int dpPort=0;

	              try 
	              {
	            	  socket=new Socket("dispatcher.example",51700);
	       		   
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
	          		   
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
	            	  	  
	            	  dpAddr=in.readLine();  
	            	  dpPort=Integer.parseInt(in.readLine());  
	              }
	              catch (Exception e)
	              {
	            	  e.printStackTrace();
	            	  dpAddr=null;
	              }
	              finally
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }
	            	  
	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }
	              }
	            	  
	              // Dispatcher failure: posts without touching any item field.
	              if(dpAddr==null)
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} catch (IOException e) {e.printStackTrace();}
	            	  }  
	            		  
	            	  if(out!=null)
	            		  out.close();   

	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();}
	            		  catch (IOException ie) {ie.printStackTrace();}
	            	  }    
		   				  
	            	  if(handlers2!=null)
	            	  {
	            		  Message msg=handlers2.obtainMessage();
	            		  handlers2.sendMessage(msg);
	            	  }     				
		        		
	            	  return;
	              }
	            	  
	              try 
	              {
	            	  socket=new Socket(dpAddr,dpPort);
				            	
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
			            	  
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
	            	  out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(
	            			  socket.getOutputStream(),"GBK")),true);
			
	            	  //第一次通信是验证，第二次通信才是业务
	            	  String messagein=in.readLine();  	      
	            	  if(messagein.equals("!@#%^DR422f"))
	            	  {
	            		  // Request is code 38, the type and the id, one per line.
	            		  out.println(38);
	            		  out.println(type);
	            		  out.println(id);
	            		  // The three text blocks are cleared before reading, so no block keeps
	            		  // the previous item's text.
	            		  question="";answer="";reply="";
	            		  title=in.readLine();
	            		  creater=in.readLine();
	            		  good=in.readLine();
	            		  bad=in.readLine();
		        					  
	            		  // Three marker-terminated blocks follow the four header lines: question,
	            		  // then answer, then user comments.
	            		  messagein=in.readLine();
	            		  if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  question=messagein;
	            		  }
			        				  
	            		  messagein=in.readLine();
	            		  while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  question=question+"\n"+messagein;
	            			  messagein=in.readLine();
	            		  }
		        					  
	            		  messagein=in.readLine();
	            		  if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  answer=messagein;
	            		  }

	            		  messagein=in.readLine();
	            		  while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  answer=answer+"\n"+messagein;
	            			  messagein=in.readLine();
	            		  }			
			        					  
	            		  messagein=in.readLine();
	            		  if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  reply=messagein;
	            		  }

	            		  messagein=in.readLine();
	            		  while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  reply=reply+"\n"+messagein;
	            			  messagein=in.readLine();
	            		  }	
	            	  }   
	              } catch (UnknownHostException e) {e.printStackTrace();} 
	              catch (IOException e) {e.printStackTrace();} 
	              catch (Exception e) {e.printStackTrace();} 
	              finally
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }     				
			        		  
	            	  if(out!=null)
	            		  out.close();
			        		  
	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();}
	            		  	catch (IOException ie) {ie.printStackTrace();}
	            	  }      				
	            	  
	            	  // Always posts, so the progress dialog is dismissed even after an exception.
	            	  if(handlers2!=null)
	            	  {
	            		  Message msg=handlers2.obtainMessage();
	            		  handlers2.sendMessage(msg);
	            	  }        		  
	              }
	          }
	          
	      };
	    
	    th.start();
	}
	
	public void ShowS3(final int type, final String id)
	{
		// A null or empty id leaves the list in place and starts no download.
		if(id!=null&&(!id.equals("")))
		{
			replyshown=true;
			this.setContentView(R.layout.myreply_s3);
			// Frees the previous picture before the new download. Nulling the field lets the
			// handler tell whether a new image was decoded.
			if(mbitmap!=null&&!mbitmap.isRecycled())
			{
				mbitmap.recycle();
			}
			mbitmap=null;
	    	System.gc();
	    	
			Button close=(Button)findViewById(R.id.close);
			close.setOnClickListener
			(
					new OnClickListener()
					{
						public void onClick(View arg0) 
						{
							ShowList();
						}
					}
			 );
			
	       	final ProgressDialog pdialog;
	       	
	 	   pdialog=ProgressDialog.show(
 	    		   getInstance(), "", "正在获取内容...", true);
 	    	
 	    	pdialog.setCancelable(true);
    	
 	    	//创建Handler完成下载UI处理
	       	handlers3=new Handler(Looper.getMainLooper())
	       	{
	    	   
	       		public void handleMessage(Message msg)
	       		{
	       			if(pdialog!=null&&pdialog.isShowing())
	       			{
	       				pdialog.dismiss();
	       				
	        			TextView ttitle=(TextView)findViewById(R.id.title);
	        			ttitle.setText(title);
	        			
	        			// The describe view takes the content block of the reply.
	        			TextView tquestion=(TextView)findViewById(R.id.discribe);
	        		 	tquestion.setText(content);
	        			
	        		 	TextView tcreater=(TextView)findViewById(R.id.creater);
	        		 	tcreater.setText("提供人："+creater);
	        		 	
	        		 	TextView tgoodbad=(TextView)findViewById(R.id.goodbad);
	        		 	tgoodbad.setText("不错："+good+"个"+"    无聊："+bad+"个");
	        		 	
	        		 	TextView treply=(TextView)findViewById(R.id.reply);
	        		 	treply.setText("用户评论：\n"+reply);
	        		 	
	        		 	if(mbitmap!=null)
	        		 	{
	        		 		ImageView tpic=(ImageView)findViewById(R.id.pic);
	        		 		tpic.setImageBitmap(mbitmap);
	        		 	}
	        			
	        			Button mms=(Button)findViewById(R.id.mms);
	        			mms.setOnClickListener
	        			( 
	        					new OnClickListener()
	        					{
	        						public void onClick(View arg0) 
	        						{
	        							// Writes the current bitmap to a PNG in the cache
	        							// directory, then shares it with ACTION_SEND as an image
	        							// stream, with the content and a source line as the
	        							// message text.
	        							SaveBitmap(Constant.CACHEPATH,"mmstmp");  
	        							Uri mmsUri = Uri.parse("file://"+Constant.CACHEPATH+"mmstmp.png");   
	        							Intent it = new Intent(Intent.ACTION_SEND);   
	        					            it.putExtra("sms_body", content+"\n"+
		        				           	"(来源：小V讲故事)"); 
	        							it.putExtra(Intent.EXTRA_STREAM, mmsUri);   
	        							it.setType("image/png");   
	        							startActivity(it); 
	        						}
	        					}
	        			);
	        			
	        			final Button favor=(Button)findViewById(R.id.favor);
	        			favor.setOnClickListener
	        			(
	        					new OnClickListener()
	        					{
	        						public void onClick(View arg0) 
	        						{
	        							// Appends an add record and disables the button for this
	        							// view.
	        							SaveFavor(type,id,title,false);
	        							Toast.makeText(getInstance(),"已收藏",Toast.LENGTH_SHORT).show(); 
	        							
	        							favor.setEnabled(false);
	        						}
	        					} 
	        			);
	        		 	
	        			Button comment=(Button)findViewById(R.id.comment);
	        			comment.setOnClickListener
	        			(
	        					new OnClickListener()
	        					{
	        						public void onClick(View arg0) 
	        						{
	        							// Stores the item in the shared bundle for the comment
	        							// dialog.
	        							bundle.putInt("type", type);
	        							bundle.putString("id", id);
	        							
	        							showDialog(1);
	        						}
	        					} 
	        			);
	       			}
	        	}
	       	};	
	       	
	       	// Called only after handlers3 is assigned, because the thread reads that field when it
	       	// finishes.
	       	DownloadOneS3(type,id);	       	
		}					
	}

	public void DownloadOneS3(final int type,final String id)
	{
		// Worker thread: the dispatcher lookup, the text request, then a second connection for the
		// picture.
		Thread th=new Thread()
	      {
	          public void run()
	         {
	        	BufferedReader in = null;
	        	PrintWriter out = null;
	  		 	Socket socket = null;
	  		 	Socket picsocket = null;
	  		 	InputStream is = null;
	  		 	String dpAddr="";
	       	  	int dpPort=0;

	              try 
	              {
	            	  socket=new Socket("dispatcher.example",51700);
	       		   
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
	          		   
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
	            	  	  
	            	  dpAddr=in.readLine();  
	            	  dpPort=Integer.parseInt(in.readLine());  
	              }
	              catch (Exception e)
	              {
	            	  e.printStackTrace();
	            	  dpAddr=null;
	              }
	              finally
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }
	            	  
	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }
	              }
	            	  
	              // Dispatcher failure: posts with mbitmap still null, so no image is shown.
	              if(dpAddr==null)
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} catch (IOException e) {e.printStackTrace();}
	            	  }  
	            		  
	            	  if(out!=null)
	            		  out.close();   

	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();}
	            		  catch (IOException ie) {ie.printStackTrace();}
	            	  }    
		   				  
	            	  if(handlers3!=null)
	            	  {
	            		  Message msg=handlers3.obtainMessage();
	            		  handlers3.sendMessage(msg);
	            	  }     				
		        		
	            	  return;
	              }
	            	  
	              try 
	              {
	            	  socket=new Socket(dpAddr,dpPort);
			            	  
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
		            	  
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
	            	  out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(
	            			  socket.getOutputStream(),"GBK")),true);
		
	            	  //第一次通信是验证，第二次通信才是业务
	            	  String messagein=in.readLine();  	      
	            	  if(messagein.equals("!@#%^DR422f"))
	            	  {
	            		  // Request is code 39, the type and the id.
	            		  out.println(39);
	            		  out.println(type);
	            		  out.println(id);
	            		  // Content and comment blocks are cleared before reading.
	            		  content="";reply="";
	            		  title=in.readLine();
	            		  creater=in.readLine();
	            		  good=in.readLine();
	            		  bad=in.readLine();
			            	  
	            		  // Two marker-terminated blocks follow the header lines: description,
	            		  // then user comments.
	            		  messagein=in.readLine();
	            		  if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  content=messagein;
	            		  }
				        				  
	            		  messagein=in.readLine();
	            		  while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  content=content+"\n"+messagein;
	            			  messagein=in.readLine();
	            		  }		     
			        					  
	            		  messagein=in.readLine();
	            		  if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  reply=messagein;
	            		  }
		        			
	            		  messagein=in.readLine();
	            		  while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  reply=reply+"\n"+messagein;
	            			  messagein=in.readLine();
	            		  }	
				        	  
	            		  //连接图片端口得到图片
	            		  picsocket = new Socket(dpAddr,dpPort+5000);   
	            			   
	            		  //设定超时值
	            		  picsocket.setSoTimeout(30000); 
	  	          		   
	            		  is=picsocket.getInputStream();  
	            		  // Picture data is read from the same host on the port 5000 above the
	            		  // dispatched one; for example, dispatched port 6000 gives 11000.
	            		  // decodeStream yields null when the bytes are not a decodable image,
	            		  // which leaves no picture shown.
	            		  mbitmap=BitmapFactory.decodeStream(is);  
	            		  is.close();
	            		  picsocket.close();      				   			            	  
	            	  }   
	              } catch (UnknownHostException e) {e.printStackTrace();} 
	              catch (IOException e) {e.printStackTrace();} 
	              catch (Exception e) {e.printStackTrace();} 
	              finally
	              {
	            	  // The finally closes the picture stream and socket too, covering an
	            	  // exception between opening and closing them.
	            	  if(is!=null)
	            	  {
	            		  try {is.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }
	            	  
	            	  if(picsocket!=null)
	            	  {
	            		  try {picsocket.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }
	            	  
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }     	          
		        		  
	            	  if(out!=null)
	            		  out.close();   

	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();}
	            		  	catch (IOException ie) {ie.printStackTrace();}
	            	  }    	          
	            	  
	            	  // Always posts, so the picture handler runs even if the picture step failed.
	            	  if(handlers3!=null)
	            	  {
	            		  Message msg=handlers3.obtainMessage();
	            		  handlers3.sendMessage(msg);
	            	  }        		  
	              }		
	          }
	      };
	    
	    th.start();
	}

	public int TypeToS(int type)
	{
		// Groups category codes into layout selectors. Codes 0 to 5, 12, 13 and 15 to 17 give 184;
		// 6 to 8 and 14 give 185; 9, 10 and 18 give 186; 11 and 19 give 187; any other code gives
		// -1.
		int s=-1;
		
		switch(type)
		{
 		case 0:
 		{
            s=184;
            break;
 		}
 		case 1:
 		{
            s=184;
            break;
 		}
 		case 2:
 		{
            s=184;
            break;
 		}
 		case 3:
 		{
            s=184;
            break;
 		}
 		case 4:
 		{
            s=184;
            break;
 		}	
 		case 5:
 		{
            s=184;
            break;
 		}
 		case 6:
 		{
            s=185;
            break;
 		}
 		case 7:
 		{
            s=185;
            break;
 		}	
 		case 8:
 		{
            s=185;
            break;
 		}
 		case 9:
 		{
            s=186;
            break;
 		}	
 		case 10:
 		{
            s=186;
            break;
 		}
 		case 11:
 		{
            s=187;
            break;
 		}
 		case 12:
 		{
            s=184;
            break;
 		}	
 		case 13:
 		{
            s=184;
            break;
 		}
 		case 14:
 		{
            s=185;
            break;
 		}
 		case 15:
 		{
            s=184;
            break;
 		}	
 		case 16:
 		{
            s=184;
            break;
 		}
 		case 17:
 		{
            s=184;
            break;
 		}
 		case 18:
 		{
            s=186;
            break;
 		}
 		case 19:
 		{
            s=187;
            break;
 		}
		}
		
		return s;
	}
	
    private void SaveBitmap(String path,String name)
    {
      // The file name is path + name + ".png". The directory created below is Constant.CACHEPATH,
      // which is also the path the only call in this class passes.
      File  myCaptureFile = new File(path+name+".png");   
      File temp=new File(Constant.CACHEPATH);
      
      if(!temp.exists())
      {
    	  // mkdir creates a single level, so the parent of the cache directory must already exist.
    	  temp.mkdir();
      }
      
      try 
      {   
    	  BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(myCaptureFile));   

    	  // With no bitmap, an empty file is still created and closed. PNG is lossless, so the
    	  // quality argument has no effect.
    	  if(mbitmap!=null)
    	    mbitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);   
    	  bos.flush();   
    	  bos.close();   
      } 
      catch (IOException e)   
      {   
        e.printStackTrace();   
      }                   
      
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	// Back from a detail view redraws the list from the stored page without refetching; back
    	// from the list finishes. Returning true consumes the key either way.
    	if(keyCode==KeyEvent.KEYCODE_BACK)
    	{
    		if(replyshown)
    		{
    			ShowList();
    		}
    		else
    		{
        		finish();
    		}
    			
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
     }
    
    public void SaveFavor(int type,String id,String title,boolean delete)
    {
    	// Reads the credentials again here; these locals shadow the fields of the same names.
    	String []str = General.GetName();  
    	String userid=str[0];
    	String password=str[1];
     	
    	File f=new File("/data/data/Buddy.ZF/v10.ini");
	    FileWriter fw=null;
	    BufferedWriter bw=null;
	    
	    try 
	    {
	    	if(!f.exists())
			{
				f.createNewFile();
			}
			
			// The file is opened in append mode, so each call adds one line and the file acts as a
			// log of add and delete records.
			fw=new FileWriter(f,true);
			bw=new BufferedWriter(fw);  
			String line;
			// Line format: flag ("1" add, "0" delete), type, id, title, user id and password,
			// separated by "|". For example, type 3, id "57" and title "X" give "1|3|57|X|"
			// followed by the credentials.
			if(!delete)
			{
				line="1"+"|"+Integer.toString(type)+"|"+id+"|"+title+"|"+userid+"|"+password;
			}
			else
			{
		    	line="0"+"|"+Integer.toString(type)+"|"+id+"|"+title+"|"+userid+"|"+password;
		    }
		    
			bw.write(line);
			bw.newLine();
		} 
	    catch (IOException e) 
	    {e.printStackTrace();}
	    finally
	    {
	    	// The buffered writer is closed first so its buffer is flushed to the file.
	    	if(bw!=null)
	    	{
	    		try {bw.close();} catch (IOException e) {e.printStackTrace();}
	    	}
	    	
	    	if(fw!=null)
	    	{
	    		try {fw.close();} catch (IOException e) {e.printStackTrace();}
	    	}
	    }
    }
    
    @Override
    protected Dialog onCreateDialog(int id)
    {
	      // Creates a bare untitled dialog with the keyboard hidden at first. Content is set in
	      // onPrepareDialog, which runs on every showDialog call.
	      Dialog dialog=new Dialog(this);
	      dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	      dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	      
	      return dialog;
    }
 
    @Override
    protected void onPrepareDialog(int dialogid,final Dialog dialog)
    {
    	// Only id 1, the comment dialog, is built; the layout is re-inflated each time it is
    	// shown.
    	switch(dialogid)
    	{
    	case 1:
    	{
    		dialog.setContentView(R.layout.comment_dialog);
    		
    		final EditText edit=(EditText)dialog.findViewById(R.id.edit);
    		edit.addTextChangedListener
    		(
    				new TextWatcher()
    				{

						public void afterTextChanged(Editable arg0) 
						{
							
						}

						public void beforeTextChanged(CharSequence arg0,int arg1, int arg2,int arg3) 
						{
														
						}

						public void onTextChanged(CharSequence arg0, int arg1,int arg2, int arg3) 
						{
							      // Copies the text on each change, which lets a rebuild after a
							      // configuration change restore it through the setText below.
							      comment=String.valueOf(edit.getText());       	
						}
    	            
    				}
    		);
    		// The listener is already attached, so this setText fires it once with the same value.
    		edit.setText(comment);
    		
    	    Button submit=(Button)dialog.findViewById(R.id.submit);
    	    
    	    // Looks up the comment view in the activity's current detail layout, not in the
    	    // dialog, so the result can replace its text after upload.
    	    final TextView replyt=(TextView)findViewById(R.id.reply);
    	    
    	    submit.setOnClickListener
    	    (
    	    		new OnClickListener()
    	    		{
						public void onClick(View arg0) 
						{
							comment=String.valueOf(edit.getText());
							
							// Only a zero-length comment is rejected; text of spaces alone passes.
							if(comment.length()==0)
							{
					            MessageBox("评论不能为空！");
							}
							else
							{
					          	   // Asks for confirmation. Confirming closes both dialogs, shows
					          	   // a progress dialog, assigns handlercomment and only then
					          	   // starts the upload.
					          	   AlertDialog.Builder builder=new AlertDialog.Builder(instance);
					          	       builder.setMessage("确定要发表吗？").setCancelable(false)
					          	               .setPositiveButton("确定", new DialogInterface.OnClickListener()
					          			       {
					          			            public void onClick(DialogInterface alertdialog, int dialogid)
					          			            {
					          			            	alertdialog.dismiss();
					          			            	
					          			            	dialog.dismiss();
					          			            	
					          			      	       	final ProgressDialog pdialog;
					          			      	       	
					          			      	 	   pdialog=ProgressDialog.show(
					          			   	    		   getInstance(), "", "正在更新评论...", true);
					          			   	    	
					          			 	    	pdialog.setCancelable(true);
					          			            	  
					          			            handlercomment=new Handler(Looper.getMainLooper())
					          				       	{				          				    	   
					          				       		public void handleMessage(Message msg)
					          				       		{
					          				       			if(pdialog!=null&&pdialog.isShowing())
					          				       			{
					          				       				pdialog.dismiss();
					          				       				
					          				        			// A null or empty reply string means failure.
					          				        			// Otherwise the server's updated comment block,
					          				        			// already prefixed by UploadComment, replaces the
					          				        			// view's text.
					          				        			String r=msg.getData().getString("reply");
					          				        			if(r==null||r.length()==0)
					          				        			{
					          				        				Toast.makeText(getInstance(),"评论更新失败",Toast.LENGTH_SHORT).show();
					          				        			}
					          				        			else
					          				        			{
					          				        				replyt.setText(r);
					          				        			}
					          				       			}
					          				        	}
					          				       	};	
					          			            // type and id come from the shared bundle filled by
					          			            // the detail view's comment button.
					          			            UploadComment
					          			            (bundle.getInt("type"),bundle.getString("id"),comment); 
					          	                }
					          			        })
					          	        	   .setNegativeButton("取消",new DialogInterface.OnClickListener()
					          			       {
					          	        		   public void onClick(DialogInterface alertdialog, int id)
					          	        		   {
					          	        			   alertdialog.dismiss();
					          	                   }
					          	               }
					          	          );             
					          	          AlertDialog alert=builder.create();
					          	          alert.show();		
							}
						}
    	    		}
    	    );
    	    
    	    Button cancel=(Button)dialog.findViewById(R.id.cancel);
    	    cancel.setOnClickListener
    	    (
    	    		new OnClickListener()
    	    		{
						public void onClick(View arg0) 
						{
	        				dialog.dismiss();
						}
    	    		}
    	    );
    	    
    	    // Marks the dialog as open so onConfigurationChanged rebuilds it.
    	    commentshowing=true;
    	    dialog.setOnDismissListener
    	    (
    	    		new DialogInterface.OnDismissListener()
    	    		{
						public void onDismiss(DialogInterface arg0) 
						{	
		    	    		// A normal dismiss clears the text and the flag. A dismiss caused by
		    	    		// removeDialog during a rebuild keeps both, and the flag is reset in
		    	    		// either case.
		    	    		if(!onconfigchange)
		    	    		{
								commentshowing=false;
								comment="";
		    	    		}
							onconfigchange=false;
							
    						// Replaces the dialog's content with the blank layout before the gc
    						// hint.
    						dialog.setContentView(R.layout.blank);
    						System.gc();
						}
    	    		}
    	    );
    	    
    	    break;
    	}
    	}
    }

    public void MessageBox(String msg)
    {
                 	   // Modal alert with a single confirm button; it cannot be cancelled with
                 	   // back.
                 	   AlertDialog.Builder builder=new AlertDialog.Builder(this);
                 	       builder.setMessage(msg).setCancelable(false)
                 	               .setNegativeButton("确定", new DialogInterface.OnClickListener() 
                 			       {
                 	            	   public void onClick(DialogInterface alertdialog, int id)
                 	            	   {
                 	            		   alertdialog.dismiss();
                 	                   }                 
                 	               }
                 	          );             
                 	          AlertDialog alert=builder.create();
                 	          alert.show();        	          
       	
    }
    
	public void UploadComment(final int type,final String contentid,final String comment)
	{
		// Worker thread: the dispatcher lookup, then sending the comment and reading back the
		// item's updated comment block.
		Thread th=new Thread()
	      {
	          public void run()
	         {
	        	  // Credentials are read again inside the thread; these locals shadow the fields.
	        	  String []str = General.GetName();  
	        	  String userid=str[0];
	        	  String password=str[1];

	        	  BufferedReader in = null;
	        	  PrintWriter out = null;
	  		 	  Socket socket = null;
	  		 	  // Stays empty on every failure path, which the handler reads as a failed update.
	  		 	  String reply="";
	  		 	  String dpAddr="";
	  		 	  int dpPort=0;

	              try 
	              {
	            	  socket=new Socket("dispatcher.example",51700);
	     		   
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
		          		   
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream()));
		            	  
	            	  dpAddr=in.readLine();  
	            	  dpPort=Integer.parseInt(in.readLine()); 		   		   
	              }
	              catch (Exception e)
	              {
	            	  e.printStackTrace();
	            	  dpAddr=null;
	              }
	              finally
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} catch (IOException e) {e.printStackTrace();}
	            	  }
	     				
	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();} catch (IOException e) {e.printStackTrace();}	
	            	  }
	              }
	     				 
	              if(dpAddr==null)
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} catch (IOException e) {e.printStackTrace();}
	            	  }  
			            		  
	            	  if(out!=null)
	            		  out.close();										
		
	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();} catch (IOException e) {e.printStackTrace();}
	            	  }    
		           			  
	            	  // Dispatcher failure posts the empty reply, so the handler shows the failure
	            	  // toast.
	            	  if(handlercomment!=null)
	            	  {	    	     	
	            		  Message msg=handlercomment.obtainMessage();

	            		  Bundle b = new Bundle(); 
	            		  b.putString("reply", reply); 
	            		  msg.setData(b);
		  	 		    	
	            		  handlercomment.sendMessage(msg);    
	            	  }
			            		        		
	            	  return;		            		  
	              }
	     				 
	              try 
	              {
	            	  socket=new Socket(dpAddr,dpPort);
			            	  
	            	  //设定超时值
	            	  socket.setSoTimeout(30000); 
		            	  
	            	  in=new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
	            	  out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(
	            			  socket.getOutputStream(),"GBK")),true);
		
	            	  //第一次通信是验证，第二次通信才是业务
	            	  String messagein=in.readLine();  	      
	            	  if(messagein.equals("!@#%^DR422f"))
	            	  {
	            		  // Request: code 1, the type, the item id, the comment text and an
	            		  // end-marker line, then the user id and password. The marker line ends
	            		  // the comment text.
	            		  out.println(Integer.toString(1));
	            		  out.println(Integer.toString(type));
	            		  out.println(contentid); 
	            		  out.println(comment);
	            		  out.println("eo*f#$%c91");
	            		  out.println(userid);
	            		  out.println(password);
		            		   
	            		  // Reads the returned comment block the same way the detail downloads do.
	            		  messagein=in.readLine();
	            		  if(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  reply=messagein;
	            		  }
		
	            		  messagein=in.readLine();
	            		  while(messagein!=null&&!messagein.equals("eo*f#$%c91"))
	            		  {
	            			  reply=reply+"\n"+messagein;
	            			  messagein=in.readLine();
	            		  }					
		
	            		  // The prefix is added only on this path, so a successful exchange always
	            		  // yields a non-empty string, even when the block is empty.
	            		  reply="用户评论：\n"+reply;
	            	  }   
	              } catch (UnknownHostException e) {e.printStackTrace();} 
	              catch (IOException e) {e.printStackTrace();} 
	              catch (Exception e) {e.printStackTrace();} 
	              finally
	              {
	            	  if(in!=null)
	            	  {
	            		  try {in.close();} 
	            		  		catch (IOException e) {e.printStackTrace();} 
	            	  }     					
		        			  
	            	  if(out!=null)
	            		  out.close();    
		        			
	            	  if(socket!=null)
	            	  {
	            		  try {socket.close();}
	            		  	catch (IOException ie) {ie.printStackTrace();} 
	            	  }      				

	            	  // Always posts the reply string, empty or not, once the connection is
	            	  // closed.
	            	  if(handlercomment!=null)
	            	  {
	            		  Message msg = handlercomment.obtainMessage();
	            		  Bundle b = new Bundle();
	            		  b.putString("reply", reply); 
	            		  msg.setData(b);
		        		     	
	            		  handlercomment.sendMessage(msg); 
	            	  }
	              }        	  
	          }
	      };
	    
	    th.start();
	}
}
