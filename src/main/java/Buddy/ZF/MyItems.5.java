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
	int curlove;
	String password;
	String userid;
	
	private Handler hdelresult;
	public void DeleteResult(final String resultid) {
		new Thread() {
			public void run() {
				Socket dpServer=null;
				Socket server=null;
				BufferedReader dpIn=null;
				BufferedReader in=null;
				PrintWriter out=null;
				try {
					// the first server answers with the host and port to connect to
					dpServer=new Socket("app-server.example", 51700);
					dpServer.setSoTimeout(30000);
					dpIn = new BufferedReader(new InputStreamReader(dpServer.getInputStream()));
					String readstr = dpIn.readLine();
					String ip=readstr;
					readstr = dpIn.readLine();
					int socketid = Integer.parseInt(readstr);
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				
					server = new Socket(ip,socketid);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
					String esc_check = in.readLine();
					if (esc_check.equals("!@#%^DR422f")) {
						out.println(140);
						out.println(userid);
						out.println(password);
						out.println(resultid);
						String succ = in.readLine();
						String message=in.readLine();
						if(succ==null) succ="0";
						if(message==null) message="";
						if (hdelresult != null) {
							Message msg = hdelresult.obtainMessage();
							Bundle b = new Bundle();
							b.putString("succ", succ);
							b.putString("message", message);
							msg.setData(b);
							hdelresult.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(in!=null)
					{
						try{
							in.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(out!=null)
					{
						out.close();
					}
					if(server!=null)
					{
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
	
	private Handler hsellresult;
	public void SellResult(final String resultid,final String price,final String type) {
		new Thread() {
			public void run() {
				Socket dpServer=null;
				Socket server=null;
				BufferedReader dpIn=null;
				BufferedReader in=null;
				PrintWriter out=null;
				try {
					// the first server answers with the host and port to connect to
					dpServer=new Socket("app-server.example", 51700);
					dpServer.setSoTimeout(30000);
					dpIn = new BufferedReader(new InputStreamReader(dpServer.getInputStream()));
					String readstr = dpIn.readLine();
					String ip=readstr;
					readstr = dpIn.readLine();
					int socketid = Integer.parseInt(readstr);
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				
					server = new Socket(ip,socketid);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
					String esc_check = in.readLine();
					if (esc_check.equals("!@#%^DR422f")) {
						out.println(142);
						out.println(userid);
						out.println(password);
						out.println(type);
						out.println(resultid);
						out.println(price);
						String action=in.readLine();
						if(action==null) action="";
						String message=in.readLine();
						if(message==null) message="";
						if (hsellresult != null) {
							Message msg = hsellresult.obtainMessage();
							Bundle b = new Bundle();
							b.putString("action", action);
							b.putString("msg", message);
							msg.setData(b);
							hsellresult.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(in!=null)
					{
						try{
							in.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(out!=null)
					{
						out.close();
					}
					if(server!=null)
					{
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
	
	private Handler hsellsys;
	public void SellResultSys(final String resultid) {
		new Thread() {
			public void run() {
				Socket dpServer=null;
				Socket server=null;
				BufferedReader dpIn=null;
				BufferedReader in=null;
				PrintWriter out=null;
				try {
					// the first server answers with the host and port to connect to
					dpServer=new Socket("app-server.example", 51700);
					dpServer.setSoTimeout(30000);
					dpIn = new BufferedReader(new InputStreamReader(dpServer.getInputStream()));
					String readstr = dpIn.readLine();
					String ip=readstr;
					readstr = dpIn.readLine();
					int socketid = Integer.parseInt(readstr);
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
				
					server = new Socket(ip,socketid);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")), true);
					String esc_check = in.readLine();
					if (esc_check.equals("!@#%^DR422f")) {
						out.println(154);
						out.println(userid);
						out.println(password);
						out.println(resultid);
						String message=in.readLine();
						if(message==null) message="";
						String del=in.readLine();
						if(del==null) del="1";
						try{
							curlove = Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						if (hsellsys != null) {
							Message msg = hsellsys.obtainMessage();
							Bundle b = new Bundle();
							b.putString("message", message);
							b.putString("del", del);
							msg.setData(b);
							hsellsys.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if(dpIn!=null)
					{
						try{
							dpIn.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(dpServer!=null)
					{
						try{
							dpServer.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(in!=null)
					{
						try{
							in.close();
						}catch(IOException e){
							e.printStackTrace();
						}
					}
					if(out!=null)
					{
						out.close();
					}
					if(server!=null)
					{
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

}
