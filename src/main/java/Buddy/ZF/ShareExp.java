/*
 * Lets the user write a post with a title and body, saves it as a text file and uploads every
 * saved post over a socket. Submitting calls SaveExp and then SendAllExp, which starts one thread
 * per file in the EXP folder, and each thread runs UploadExp. While a file is being uploaded it
 * sits in tmpEXP. It is deleted when the server answers "1" and moved back to EXP otherwise, so
 * the next submit retries it. The activity can only be left through the close button's confirm
 * dialog, because Back is consumed.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class ShareExp extends Activity{

	/**
	 * Holds this activity so the nested listeners, where this means the listener, can pass it as
	 * the Toast context.
	 */
	private ShareExp instance;//获取Activity的对象
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		setContentView(R.layout.blank);
		System.gc();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		// The no-title request below must come before setContentView, since Android rejects window
		// features once content is set.
		super.onCreate(savedInstanceState);
		
		instance=this;
		
		//隐藏标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
				
		//隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
				
		//绑定布局
		setContentView(R.layout.shareexp_activity);
		
		//关闭按钮
		Button close = (Button) findViewById(R.id.close);
		
		close.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(ShareExp.this);
				builder.setMessage("确定要关闭吗？")
				       .setCancelable(false)
				       .setPositiveButton("确定", 
				    		   new DialogInterface.OnClickListener() 
				    		   {
				    			   public void onClick(DialogInterface dialog, int id) 
				    			   {
				    				   dialog.dismiss();
				    				   finish();
				    			   }
				    		   })
				       .setNegativeButton("取消", 
				    		   new DialogInterface.OnClickListener() 
				    		   {
				    			   public void onClick(DialogInterface dialog, int id) 
				    			   {
				    				   dialog.dismiss();
				    			   }
				    		   });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
		
		//发表
		Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				EditText titlet=(EditText)findViewById(R.id.titleedit);
				// Made final so the dialog listener created below can capture it.
				final String title=String.valueOf(titlet.getText());
				
				EditText contentt=(EditText)findViewById(R.id.contentedit);
				final String content=String.valueOf(contentt.getText());
				
				// Only zero-length fields are rejected, so a title made only of spaces passes; on
				// rejection no confirm dialog is shown.
				if(title.length()==0 || content.length()==0)
				{
					MessageBox("标题和内容不能为空！");
					return;
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(ShareExp.this);
				builder.setMessage("确定要发表吗？")
				       .setCancelable(false)
				       .setPositiveButton("确定", 
				    		   new DialogInterface.OnClickListener() 
				    		   {
				    			   public void onClick(DialogInterface dialog, int id) 
				    			   {
				    				   dialog.dismiss();
				    				   
				    				   // Saving first puts the new post in EXP before SendAllExp
				    				   // scans the folder; uploads run on background threads, so
				    				   // the toast and finish() happen without waiting for any
				    				   // result.
				    				   SaveExp(title, content);
				    				   
				    				   SendAllExp();
				    				   
				    				   Toast.makeText(instance, "已提交！在我的状态中可以查看自己发表的糗事", Toast.LENGTH_LONG).show();
				    				   
				    				   finish();
				    			   }
				    		   })
				       .setNegativeButton("取消", 
				    		   new DialogInterface.OnClickListener() 
				    		   {
				    			   public void onClick(DialogInterface dialog, int id) 
				    			   {
				    				   dialog.dismiss();
				    			   }
				    		   });
				AlertDialog alert = builder.create();
				alert.show();
			}
		});
	}
	
	/**
	 * Writes the title, a line break, then the content (which may itself span lines) to a new file
	 * in EXP; I/O errors are only printed and the caller is not told.
	 */
	public void SaveExp(String title,String content)
	{
		// Builds a short random suffix so two posts saved in the same millisecond get different
		// names; e.g. 0.734912 becomes "0.7349", and the time 1000 gives "10000.7349.txt".
		double nu = Math.random();
		String str=Double.toString(nu);
		int le=str.length();
		if(le>6) le=6;
		str=str.substring(0, le);
		
		//文件夹
		File dir=new File("/data/data/Buddy.ZF/EXP/");
		// mkdir creates one level only, so the parent app folder must already exist; tmpEXP is
		// created here because UploadExp moves files into it.
		File dirtmp=new File("/data/data/Buddy.ZF/tmpEXP/");
		//文件路径
		File file =new File("/data/data/Buddy.ZF/EXP/"+System.currentTimeMillis()+str+".txt");
		FileWriter fileWriter = null;
		BufferedWriter bufferedWriter = null;

		try{
			//判断文件夹是否存在
			if(!dir.exists())
			{
				dir.mkdir();//如果不存在则新建
			}
			
			if(!dirtmp.exists())
			{
				dirtmp.mkdir();//如果不存在则新建
			}
			
			file.createNewFile();		
			fileWriter = new FileWriter(file);
			bufferedWriter = new BufferedWriter(fileWriter);
			
			//写入内容				
			bufferedWriter.write(title);
			bufferedWriter.newLine();
			
			//写入内容				
			bufferedWriter.write(content);
		}
		catch(IOException ie)
		{
			ie.printStackTrace();
		}
		finally
		{
			try
			{
				if(bufferedWriter != null) 
				{
					bufferedWriter.close();
				}
			}
			catch(IOException ie)
			{
				ie.printStackTrace();
			}
		 
			try
			{
				if(fileWriter != null)
				{
					fileWriter.close();
				}
			} 
			catch(IOException ie)
			{
				ie.printStackTrace();
			}
		}
	}
	
	/**
	 * Does nothing when EXP is missing; files that failed earlier and were moved back are uploaded
	 * again alongside the new one.
	 */
	public void SendAllExp()
	{
		File dir=new File("/data/data/Buddy.ZF/EXP/");
		if(dir.exists())
		{
			File []files=dir.listFiles();
			for(int i=0;i<files.length;i++)
			{
				// The loop counter is copied to a final local so each thread reads its own array
				// slot.
				final int index=i;
				new Thread(){
					public void run() {
						UploadExp(files[index]);
					}
				}.start();
			}
		}
	}
	
	public void UploadExp(File file)
	{
		String userid;
		String password;
		String title="";
		String content="";
		Socket server=null;
		BufferedReader in=null;
		BufferedReader br=null;
		PrintWriter out=null;
		// Stays "0" unless the relay answers, so every early exit counts as a failure.
		String choose="0";
		
		//获取账号
		String[] str=General.GetName();
		// Takes the first two entries returned by General.GetName as user id and password.
		userid=str[0];
		password=str[1];
		
		//重命名本地文件
		File tempFile = new File("/data/data/Buddy.ZF/tmpEXP/"+file.getName());
		// Moving the file out of EXP keeps a later SendAllExp scan from starting a second upload
		// of it while this one runs.
		file.renameTo(tempFile);
		
		try
		{
		  FileReader fr = new FileReader(tempFile);
		  br = new BufferedReader(fr);
		  // The first line is the title and the remaining lines are rejoined with "\n"; e.g.
		  // "T\nA\nB" gives title "T" and content "A\nB", and a file with only a title leaves
		  // content "".
		  title=br.readLine();
		  String temp=br.readLine();
		  if(temp!=null) content=temp;
		  temp=br.readLine();
		  while(temp!=null)
		  {
			  content=content+"\n"+temp;
			  temp=br.readLine();
		  }
		}
		catch(FileNotFoundException fe)
		{
		  fe.printStackTrace();
		}
		catch(IOException ie)
		{
		  ie.printStackTrace();
		}
		finally
		{
		  if(br!=null)
		  {
			  try
			  {
				  br.close();
			  }
			  catch(IOException e){e.printStackTrace();}
		  }
		}
		
		try
		{
			//连接服务器，下载转发服务器地址
			String dpAddr=null;
			int dpPort=0;
			try
			{
				// The first server replies with two lines, the relay host and its port; a connect
				// failure, a timeout or an unparsable port moves the file back to EXP and stops.
				server=new Socket("www.relay-host.example",51700);
				server.setSoTimeout(30*1000);
				in=new BufferedReader(new InputStreamReader(server.getInputStream()));
				dpAddr=in.readLine();
				dpPort=Integer.parseInt(in.readLine());
			}
			catch(Exception e)
			{
				e.printStackTrace();
				tempFile.renameTo(file);
				return; 
			}
			finally
			{
				if(in!=null)
				{
					try
					{
						in.close();
					}
					catch(IOException e){e.printStackTrace();}
				}
				if(server!=null)
				{
					try
					{
						server.close();	
					}
					catch(IOException e){e.printStackTrace();}
				}
			}
			
			//连接转发服务器，在线处理
			if(dpAddr==null)
			{
				tempFile.renameTo(file);
				return;
			}
			
			try
			{
				server=new Socket(dpAddr,dpPort);
				server.setSoTimeout(30*1000);
				
				// Both directions use GBK, so the relay must read and write that encoding;
				// autoflush sends each println at once.
				in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);

				String messagein = in.readLine();
				// The request is sent only after the expected greeting line; a different line
				// leaves choose at "0", and a closed stream returns null, whose equals call throws
				// into the catch below.
				if(messagein.equals("!@#%^DR422f"))
				{
					// Fixed order the relay reads: request code 6, title, content, a verification
					// line, user id, password.
					out.println(6);//发表糗事
					out.println(title);//标题
					out.println(content);//内容
					out.println("<CLIENT_KEY>");//验证
					out.println(userid);//用户名
					out.println(password);//密码
						
					//获取返回信息
					choose=in.readLine();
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
					catch(IOException e){e.printStackTrace();}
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
					catch(IOException e){e.printStackTrace();}
				}
			}
		}
		finally
		{
			if(in!=null)
			{
				try
				{
					in.close();
				}
				catch(IOException e){e.printStackTrace();}
			}
			if(server!=null)
			{
				try
				{
					server.close();	
				}
				catch(IOException e){e.printStackTrace();}
			}
		}
		
		
		// A null reply means the relay closed without answering; like any reply other than "1", it
		// returns the file to EXP for a later retry.
		if(choose==null)//未获取到返回信息，改回原名
		{
			tempFile.renameTo(file);
			return;
		}
		
		if(choose.equals("1"))//成功
		{
			tempFile.delete();
			return;
		}
		
		if(!choose.equals("1")) //失败，此时改回原名
		{
			tempFile.renameTo(file);
			return;
		}
	}
	
	/**
	 * 消息框
	 */
	public void MessageBox(String msg)
	{
		
		// Shows msg with a single button and can't be cancelled, so the user must tap it to close
		// the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(msg)
		       .setCancelable(false)
		       .setNegativeButton("确定", 
		    		   new DialogInterface.OnClickListener() 
		    		   {
		    			   public void onClick(DialogInterface dialog, int id) 
		    			   {
		    				   dialog.dismiss();
		    			   }
		    		   });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes Back so the activity isn't finished; the toast tells the user to
		// use the cancel button instead.
		if (keyCode == KeyEvent.KEYCODE_BACK) 
		{
			Toast.makeText(this, "退出请按“取消”按钮", Toast.LENGTH_SHORT).show();
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
}
