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

public class Exchange extends Activity {

	private Handler hpayforalbum;
	private Handler hchangealbum;
	
	private String userid;
	private String password;
	
	private float discount;
	
	public void PayforAlbum(String albumid)
	{
		final String salbumid = albumid;
		new Thread(){
			public void run(){
				Socket sc = null;
				PrintWriter pwbuyalbum = null;
				BufferedReader brbuyalbum = null;
				
				String messagein = null;
				
				String result = "";
				String loveleft = "-1";		
				
				String NODE = null;
				int PORT = 0;
				
				try{
					sc = new Socket("www.datacenter.example",51700);
					sc.setSoTimeout(30000);
					brbuyalbum = new BufferedReader(new InputStreamReader(sc.getInputStream()));//得到信息通道
					NODE = brbuyalbum.readLine();
					PORT = Integer.parseInt(brbuyalbum.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					try
					{
						if(brbuyalbum != null)
							brbuyalbum.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					if(pwbuyalbum != null)
						pwbuyalbum.close();
					if(sc != null)
					{
						try
						{
							sc.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}
				
				//根据数据中心指定的IP地址于端口号，连接购买服务器
				
				if(NODE == null)
				{
					try
					{
						if(brbuyalbum != null)
							brbuyalbum.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					if(pwbuyalbum != null)
						pwbuyalbum.close();
					if(sc != null)
					{
						try
						{
							sc.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					if(hpayforalbum != null)
					{
						Bundle bpayforalbum = new Bundle();
						bpayforalbum.putString("result", result);
						bpayforalbum.putString("albumid", salbumid);
						Message msg = hpayforalbum.obtainMessage();
						if(loveleft.equals("-1"))
							msg.arg1 = -1;
						else
						{
							try
							{
								msg.arg1 = Integer.parseInt(loveleft);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
						msg.setData(bpayforalbum);
						hpayforalbum.sendMessage(msg);
					}
					return;
				}
				else
				{
					try
					{
						sc = new Socket(NODE, PORT);
						sc.setSoTimeout(30000);
						brbuyalbum = new BufferedReader(new InputStreamReader(sc.getInputStream(), "GBK"));//得到信息通道，得到输入流
						pwbuyalbum = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sc.getOutputStream(), "GBK")), true);//得到信息通道，得到输出流，自动换行
						
						messagein = brbuyalbum.readLine();
						if(messagein.equals("!@#%^DR422f"))
						{					
							pwbuyalbum.println(174);
							pwbuyalbum.println(userid);
							pwbuyalbum.println(password);
							pwbuyalbum.println(salbumid);
							
							result = brbuyalbum.readLine();
							if(result == null)
								result = "发生未知错误";
							loveleft = brbuyalbum.readLine();
							if(loveleft == null)
								loveleft = "-1";
							
							try{
								discount = Float.parseFloat(brbuyalbum.readLine());
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						result = "发生未知错误";			
					}
					finally
					{
						try
						{
							if(brbuyalbum != null)
								brbuyalbum.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
						if(pwbuyalbum != null)
							pwbuyalbum.close();
						if(sc != null)
						{
							try
							{
								sc.close();
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
						if(hpayforalbum != null)
						{
							Bundle bpayforalbum = new Bundle();
							bpayforalbum.putString("result", result);
							bpayforalbum.putString("albumid", salbumid);
							Message msg = hpayforalbum.obtainMessage();
							if(loveleft.equals("-1"))
								msg.arg1 = -1;
							else
							{
								try
								{
									msg.arg1 = Integer.parseInt(loveleft);
								}
								catch(Exception e)
								{
									e.printStackTrace();
								}
							}
							msg.setData(bpayforalbum);
							hpayforalbum.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}

	public void ChangeAlbum(String salbumid, String talbumid, String tuserid)
	{
		final String fsalbumid = salbumid;
		final String ftalbumid = talbumid;
		final String ftuserid = tuserid;
		new Thread(){
			public void run(){
				Socket sc = null;
				PrintWriter pwchangealbum = null;
				BufferedReader brchangealbum = null;
				
				String messagein = null;
				
				String result = "";
				String succ = "0";
				
				String NODE = null;
				int PORT = 0;
								
				try{
					sc = new Socket("www.datacenter.example",51700);
					sc.setSoTimeout(30000);
					brchangealbum = new BufferedReader(new InputStreamReader(sc.getInputStream()));//得到信息通道
					NODE = brchangealbum.readLine();
					PORT = Integer.parseInt(brchangealbum.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					try
					{
						if(brchangealbum != null)
							brchangealbum.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					if(pwchangealbum != null)
						pwchangealbum.close();
					if(sc != null)
					{
						try
						{
							sc.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
				}			
				//根据数据中心指定的IP地址于端口号，连接服务器
				
				if(NODE == null)
				{
					try
					{
						if(brchangealbum != null)
							brchangealbum.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					if(pwchangealbum != null)
						pwchangealbum.close();
					if(sc != null)
					{
						try
						{
							sc.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					if(hchangealbum != null)
					{
						Bundle bchangealbum = new Bundle();
						bchangealbum.putString("result", result);
						bchangealbum.putString("albumid", ftalbumid);
						Message msg = hchangealbum.obtainMessage();
						try
						{
							msg.arg1 = Integer.parseInt(succ);
						}
						catch(Exception e)
						{
							e.printStackTrace();
						}
						msg.setData(bchangealbum);
						hchangealbum.sendMessage(msg);
					}
					return;
				}
				else
				{
					try
					{
						sc = new Socket(NODE, PORT);
						sc.setSoTimeout(30000);
						brchangealbum = new BufferedReader(new InputStreamReader(sc.getInputStream(), "GBK"));//得到信息通道，得到输入流
						pwchangealbum = new PrintWriter(new BufferedWriter(new OutputStreamWriter(sc.getOutputStream(), "GBK")), true);//得到信息通道，得到输出流，自动换行
						
						messagein = brchangealbum.readLine();
						if(messagein.equals("!@#%^DR422f"))
						{					
							pwchangealbum.println(176);
							pwchangealbum.println(userid);
							pwchangealbum.println(password);
							pwchangealbum.println(ftalbumid);
							pwchangealbum.println(ftuserid);
							pwchangealbum.println(fsalbumid);
							
							result = brchangealbum.readLine();
							if(result == null)
								result = "发生未知错误";
							succ = brchangealbum.readLine();
							if(succ == null)
								succ = "0";
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
						result = "发生未知错误";			
					}
					finally
					{
						try
						{
							if(brchangealbum != null)
								brchangealbum.close();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
						if(pwchangealbum != null)
							pwchangealbum.close();
						if(sc != null)
						{
							try
							{
								sc.close();
							}
							catch(IOException e)
							{
								e.printStackTrace();
							}
						}
						if(hchangealbum != null)
						{
							Bundle bchangealbum = new Bundle();
							bchangealbum.putString("result", result);
							bchangealbum.putString("albumid", ftalbumid);
							Message msg = hchangealbum.obtainMessage();
							try
							{
								msg.arg1 = Integer.parseInt(succ);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
							msg.setData(bchangealbum);
							hchangealbum.sendMessage(msg);
						}
					}
				}
			}
		}.start();
	}
}
