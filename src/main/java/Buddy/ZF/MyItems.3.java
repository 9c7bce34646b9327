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

public class MyItems extends Activity {
	private Handler hgetresult, hgetresultb;
	private Bundle[] resultlist, resultlistb;
	String userid, password, resultnote;
	int curlove;
	boolean needtarget, newcomment, newfriendwish;
	public void GetWishResultBrief(final String lastresult, final int nbr)
	{
		new Thread()
		{
			public void run()
			{
				Socket server = null;
				BufferedReader in = null;
				String messagein, resultin;
				String DPaddr;
				int DPport;
				PrintWriter out = null;
				int i;
				// ask the directory server for the address and port of the data server
				try 
				{
					server = new Socket("lookup.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					return;
				}
				finally
				{
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if(DPaddr == null)
				{
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(out != null)
						out.close();
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(hgetresultb != null)
					{
						Message msg = hgetresultb.obtainMessage();
						hgetresultb.sendMessage(msg);
					}
					return;
				}
				try 
				{
					server = new Socket(DPaddr, DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "GBK")),true);
					messagein = in.readLine();
					if(messagein.equals("!@#%^DR422f"))
					{
						out.println(157);
						out.println(userid);
						out.println(password);
						out.println(lastresult);
						out.println(Integer.toString(nbr));
						resultin = in.readLine();
						if(resultin == null) resultin = "0";
						if(resultin.equals("1"))
						{
							newcomment = true;
							General.SetNewWCommentFlag();
						}
						else
						{
							newcomment = false;
							General.RemoveNewWCommentFlag();
						}
						resultin = in.readLine();
						if(resultin == null) resultin = "0";
						if(resultin.equals("1"))
						{
							newfriendwish = true;
							General.SetNewFWishFlag();
						}
						else
						{
							newfriendwish = false;
							General.RemoveNewFWishFlag();
						}
						for(i=0; i < nbr; i++)
						{
							resultin = in.readLine();
							if(resultin == null) resultin = "ia&8g)@1Ki";
							if(resultin.equals("ia&8g)@1Ki")) break;
							resultlistb[i].putString("result", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "";
							resultlistb[i].putString("name", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "";
							resultlistb[i].putString("func", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "0";
							resultlistb[i].putString("number", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "";
							resultlistb[i].putString("needtarget", resultin);
							resultin = in.readLine();
							if(resultin == null) resultin = "0";
							resultlistb[i].putString("onsale", resultin);
						}
						resultlistb[0].putInt("length", i);
						resultnote = in.readLine();
						if(resultnote == null) resultnote = "";
						if(resultnote.equals("ia&8g)@1Ki"))
						{
							resultnote = in.readLine();
							if(resultnote == null) resultnote = "";
						}
						try
						{
							curlove = Integer.parseInt(in.readLine());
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
				}
				finally
				{
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(out != null)
						out.close();
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(hgetresultb != null)
					{
						Message msg = hgetresultb.obtainMessage();
						hgetresultb.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	public void GetWishResult(final String lastresultid, final int nbr, final String resulttoget)
	{
		new Thread()
		{
			public void run()
			{
				Socket server = null;
				BufferedReader in = null;
				String messagein, messagetmp, resultid, title, content, ruserid, result;
				String harvesttime, DPaddr, name, func, needtarget, onsale, note;
				int DPport;
				PrintWriter out = null;
				int i;
				// ask the directory server for the address and port of the data server
				try 
				{
					server = new Socket("lookup.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				}
				catch(Exception e)
				{
					e.printStackTrace();
					if(hgetresult != null)
					{
						Message msg = hgetresult.obtainMessage();
						hgetresult.sendMessage(msg);
					}
					return;
				}
				finally
				{
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				try
				{
					if(DPaddr == null)
					{
						if(hgetresult != null)
						{
							Message msg = hgetresult.obtainMessage();
							hgetresult.sendMessage(msg);
						}
						return;
					}
					server = new Socket(DPaddr, DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "GBK")),true);
					messagein = in.readLine();
					if(messagein.equals("!@#%^DR422f"))
					{
						out.println(199);
						out.println(userid);
						out.println(password);
						out.println(lastresultid);
						out.println(Integer.toString(nbr));
						out.println(resulttoget);
						for(i=0; i < nbr; i++)
						{
							resultid = in.readLine();
							if(resultid == null) resultid = "ia&8g)@1Ki";
							if(resultid.equals("ia&8g)@1Ki")) break;
							resultlist[i].putString("resultid", resultid);
							title = in.readLine();
							if(title == null) title = "";
							resultlist[i].putString("title", title);
							content = in.readLine();
							if(content == null) content = "";
							// the content may span several lines up to the end marker
							while(true)
							{
								messagetmp = in.readLine();
								if(messagetmp == null) messagetmp = "eo*f#$%c91";
								if(messagetmp.equals("eo*f#$%c91")) break;
								content += "\n"+ messagetmp;
							}
							resultlist[i].putString("content", content);
							ruserid = in.readLine();
							if(ruserid == null) ruserid = "";
							resultlist[i].putString("ruserid", ruserid);
							result = in.readLine();
							if(result == null) result = "0";
							resultlist[i].putString("result", result);
							harvesttime = in.readLine();
							if(harvesttime == null) harvesttime = "";
							resultlist[i].putString("harvesttime", harvesttime);
							name = in.readLine();
							if(name == null) name = "";
							resultlist[i].putString("name", name);
							func = in.readLine();
							if(func == null) func = "";
							resultlist[i].putString("func", func);
							needtarget = in.readLine();
							if(needtarget == null) needtarget = "";
							resultlist[i].putString("needtarget", needtarget);
							onsale = in.readLine();
							if(onsale == null) onsale = "0";
							resultlist[i].putString("onsale", onsale);
							note = in.readLine();
							if(note == null) note = "0";
							resultlist[i].putString("note", note);
						}
						resultlist[0].putInt("length", i);
					}
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
				finally
				{
					if(in != null)
					{
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(out != null)
						out.close();
					if(server != null)
					{
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if(hgetresult != null)
					{
						Message msg = hgetresult.obtainMessage();
						hgetresult.sendMessage(msg);
					}
				}
			}
		}.start();
	}

}
