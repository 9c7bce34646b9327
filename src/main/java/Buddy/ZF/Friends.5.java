package Buddy.ZF;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class Friends extends Activity
{ 
	String userid;
	String password;
	Bundle[] msglist;
	String message;
    Bundle[] friendlist;  //朋友列表
	
	private Handler hmsg;
	private Handler htolist;
	
	//批量获取短消息
    public void GetMsgList(final int nbr,final String lastmsgid,final String msgtype,final String muserid)
    {
       new Thread()
    	{
    		public void run()
    		{
    	        //查询服务器与dataport的功能
    			Socket socket = null;
		        String dpAddr = null;
		        int dpPort = 0;
		        BufferedReader reader = null;
		        PrintWriter writer = null;
		        try 
		        {          	
		           //查询数据服务器地址以及dataport端口
		           socket = new Socket("www.lookup.example",51700);
		           socket.setSoTimeout(30000);
		           reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		           dpAddr = reader.readLine(); 
		           dpPort = Integer.parseInt(reader.readLine());
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        	return;
		        }
		        finally
		        {
		           if (reader != null)
		           {
			   			try 
			   			{
				   			reader.close();
			   			} 
			   			catch (IOException e) 
			   			{
				   			e.printStackTrace();
						}
		           }
		           if (socket != null)
		           {
		        	   try 
		        	   {
		        		   socket.close();
		        	   } 
		        	   catch (IOException e) 
		        	   {
		        		   e.printStackTrace();
		        	   }
		           }
		        }
		        //如果获取不到地址，则跳出当前函数
		        if (dpAddr == null)
		        {
		        	if (reader != null)
		        	{
		        		try 
		        		{
			   				reader.close();
		        		} 
		        		catch (IOException e) 
		        		{
		        			e.printStackTrace();
						}
		        	}
		        	if (writer != null)
		        		writer.close();
		        	if (socket != null)
		        	{
		        		try 
		        		{
		        			socket.close();
		        		} 
		        		catch (IOException e)
		        		{
		        			e.printStackTrace();
						}
		        	}
		        	if (hmsg != null)
		        	{
		        		   Message msg = hmsg.obtainMessage();
		        		   hmsg.sendMessage(msg);
		        	}
		        	return;
		        }
		           
		        try 
		        {          	
			       	 //网络连接建立
			         socket = new Socket(dpAddr,dpPort);
			         socket.setSoTimeout(30000);
			         reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
			         writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")),true);
			         String messagein = reader.readLine();
			         if (messagein.equals("!@#%^DR422f"))
			         {     
			           //将请求传递过去的代码
			           int requestcode = 90;
			           writer.println(requestcode);
				       //将用户ID与密码传递过去
				       writer.println(userid);
				       writer.println(password);  
				       String unreadcomment = reader.readLine();
				       if (unreadcomment == null)
				    	   unreadcomment = "";
				       if (unreadcomment.equals("1"))
				    	   General.SetNewCommentFlag();
				       else
				    	   General.RemoveNewCommentFlag();
				       String unreadfriend = reader.readLine();
				       if (unreadfriend == null)
				    	   unreadfriend = "";
				       if (unreadfriend.equals("1"))
				    	   General.SetNewFriendFlag();
				       else
				    	   General.RemoveNewFriendFlag();
				       
				       String unreadinterest = reader.readLine();
				       if (unreadinterest == null)
				    	   unreadinterest = "";
				       if (unreadinterest.equals("1"))
				    	   General.SetNewInterestFlag();
				       else
				    	   General.RemoveNewInterestFlag();
				       					       
				       writer.println(lastmsgid);
				       writer.println(nbr);
				       
				       writer.println(msgtype);
				       writer.println(muserid);
				       int i = 0;
				       //注意，这里的nbr应该一直与支持的最大短消息数量保持一致
				       for (i = 0; i < nbr; i++)
				       {
				          //接收信息
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "ia&8g)@1Ki";
				          if (messagein.equals("ia&8g)@1Ki"))
				        	  break;
				          //针对此消息进行处理
				          
				          //将此消息对应的id读取过来
				          msglist[i].putString("msgid",messagein);
				          //将此消息对应的消息类型读取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "0";
				          msglist[i].putString("msgtype",messagein);
				          //将此消息对应的发信人取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "";
				          msglist[i].putString("from",messagein);
				          //将此消息对应的目标人取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "";
				          msglist[i].putString("to",messagein);
				          //消息正文可能有多行，一直读到结束标记为止
				          String message = reader.readLine();
				          if (message == null)
				        	  message = "";
				          messagein = reader.readLine();
				          
				          if (messagein == null)
				        	  messagein = "eo*f#$%c91";
				          while (!messagein.equals("eo*f#$%c91"))
				          {
				        	  message = message + "\n" + messagein;
				              messagein = reader.readLine();
				              if (messagein == null)
				            	  messagein = "eo*f#$%c91";
				          }
				          msglist[i].putString("msg",message);
				          //将此消息对应的发送时间取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "";
				          msglist[i].putString("sendtime",messagein);
				          //将此消息对应的成功标志取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "2";
				          
				          if (messagein.equals("0"))
				          {
				              msglist[i].putString("succflag","退回：查无此人");
				          }
				          else
				        	  msglist[i].putString("succflag","");
				          //将此消息对应的已读取标志取过来
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "1";
				          if (messagein.equals("0"))
				          {
					          msglist[i].putInt("read",R.drawable.newmsg);
				          }
				          else
					          msglist[i].putInt("read",R.drawable.blank);
				          //最后显示标志，1：表示不是最后一条消息，0：表示是最后一条消息
	                      msglist[i].putInt("flag",1);
	                      //把潜在的日记id也读取过来
	                      messagein = reader.readLine();
	                      if (messagein == null)
	                    	  messagein = "";
	                      msglist[i].putString("relateddiaryid",messagein);
	                      //把潜在的日记作者id也读取过来
	                      messagein = reader.readLine();
	                      if (messagein == null)
	                    	  messagein = "";
	                      msglist[i].putString("relateddiaryuserid",messagein);
				       }
				       if (i < 20)
				       {
				         msglist[i].putInt("flag",0);
				       }
			        }
		         
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
		        finally
		        {
		           if (reader != null)
		           {
			   			try 
			   			{
				   			reader.close();
			   			} 
			   			catch (IOException e) 
			   			{
				   			e.printStackTrace();
						}
		           }
		           if (writer != null)
		        	   writer.close();
		           if (socket != null)
		           {
		        	   try 
		        	   {
		        		   socket.close();
		        	   } 
		        	   catch (IOException e) 
		        	   {
		        		   e.printStackTrace();
		        	   }
		           }
		       	   if (hmsg != null)
		       	   {
		       		   Message msg = hmsg.obtainMessage();
		       		   hmsg.sendMessage(msg);
		       	   }
		        }
    	    }
    	}.start();
    }
	//获取与此用户互有联系的朋友
	public void GetToList(final String type,final String lastuserid,final int nbr)
    {
    	  new Thread()
    	  {
    		  public void run()
    		  {
    	       //查询服务器与dataport的功能
    			Socket socket = null;
		        String dpAddr = null;
		        int dpPort = 0;
		        BufferedReader reader = null;
		        PrintWriter writer = null;
		        try 
		        {          	
		           //查询数据服务器地址以及dataport端口
		           socket = new Socket("www.lookup.example",51700);
		           socket.setSoTimeout(30000);
		           reader = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		           dpAddr = reader.readLine(); 
		           dpPort = Integer.parseInt(reader.readLine());
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        	return;
		        }
		        finally
		        {
		           if (reader != null)
		           {
			   			try 
			   			{
				   			reader.close();
			   			} 
			   			catch (IOException e) 
			   			{
				   			e.printStackTrace();
						}
		           }
		           if (socket != null)
		           {
		        	   try 
		        	   {
		        		   socket.close();
		        	   } 
		        	   catch (IOException e) 
		        	   {
		        		   e.printStackTrace();
		        	   }
		           }
		        }
		        //如果获取不到地址，则跳出当前函数
		        if (dpAddr == null)
		        {
		        	if (reader != null)
		        	{
		        		try 
		        		{
			   				reader.close();
		        		} 
		        		catch (IOException e) 
		        		{
		        			e.printStackTrace();
						}
		        	}
		        	if (writer != null)
		        		writer.close();
		        	if (socket != null)
		        	{
		       		    try 
		       		    {
		       		   	  socket.close();
		      		    } 
		        	    catch (IOException e)
		       		    {
		       		   	  e.printStackTrace();
		     	        }
		        	}
		        	if (htolist != null)
		        	{
		         	   Message msg = htolist.obtainMessage();
		         	   htolist.sendMessage(msg);
		         	}
		        	return;
		        }
		           
		        try 
		        {          	
			       	 //网络连接建立
			         socket = new Socket(dpAddr,dpPort);
			         socket.setSoTimeout(30000);
			         reader = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
			         writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")),true);
			         String messagein = reader.readLine();
			         if (messagein.equals("!@#%^DR422f"))
			         {     
			           //将请求传递过去的代码
			           int requestcode = 58;
			           writer.println(requestcode);
				       //将用户ID与密码传递过去
				       writer.println(userid);
				       writer.println(password);  
				       writer.println(type);
				       writer.println(lastuserid);
				       writer.println(nbr);
				       int i = 0;
				       //注意，这里的nbr应该一直与支持的最大短消息数量保持一致
				       for (i = 0; i < nbr; i++)
				       {
				          //接收信息
				          messagein = reader.readLine();
				          if (messagein == null)
				        	  messagein = "ia&8g)@1Ki";
				          if (messagein.equals("ia&8g)@1Ki"))
				        	  break;
				          //针对此消息进行处理
				          
				          //将此消息对应的id读取过来
				          friendlist[i].putString("userid",messagein);
				          friendlist[i].putInt("flag", 1);
				       }
				       if (i < 20)
				       {
				         friendlist[i].putInt("flag", 0);
				       }
			        }
		        }
		        catch(Exception e)
		        {
		        	e.printStackTrace();
		        }
		        finally
		        {
		           if (reader != null)
		           {
		   			try 
		   			{
		   				reader.close();
		   			} 
		   			catch (IOException e) 
		   			{
		   				e.printStackTrace();
		   			}
		           }
		           if (writer != null)
		        	   writer.close();
		           if (socket != null)
		           {
		        	   try 
		        	   {
		        		   socket.close();
		        	   } 
		        	   catch (IOException e) 
		        	   {
		        		   e.printStackTrace();
		        	   }
		           }
		           if (htolist != null)
		           {
		         	   Message msg = htolist.obtainMessage();
		         	   htolist.sendMessage(msg);
		         	}
		        }
    		  }
    	  }.start();
    }
}
