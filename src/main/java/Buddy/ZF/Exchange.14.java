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
import java.util.HashMap;

//交换
public class Exchange extends Activity {

	private String userid; //用户ID
	private String password; //密码
	private HashMap<String,String> imgcommentnbr; //所有照片评论楼数
	private Handler hcreate; //创建相册操作句柄
	private Handler hsendcomment; //发照片评论操作句柄
	
	//创建相册
	public void CreateAlbum(final String title,final String des)
	{
		new Thread() {
			public void run() {
	    		
	    		Socket dispatchsocket = null;
	    		BufferedReader dispatchin = null;
	    		
	    		String DispatchServerName = "photo.dispatch.example";
	    		int DispatchServerPort = 51600;
	    		String ServerName = null;
	    		int ServerPort = 0;
	    		
	    		try {
					dispatchsocket = new Socket(DispatchServerName, DispatchServerPort);
					dispatchsocket.setSoTimeout(30000);
					dispatchin = new BufferedReader(new InputStreamReader(dispatchsocket.getInputStream()));
					
					ServerName = dispatchin.readLine();
			    	ServerPort = Integer.parseInt(dispatchin.readLine());
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				finally {
					if (dispatchin != null ) {
						try {
							dispatchin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dispatchsocket != null) {
						try {
							dispatchsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	    		
	    		//未取得服务器地址时，以默认结果通知
	    		if (ServerName == null) {
	    			if (hcreate != null) {
	    				Bundle data = new Bundle();
	    				data.putString("title", title);
	    				data.putString("des", des);
	    				data.putString("createtime", "");
	    				data.putString("albumurl", "");
	    				
	    				Message msg = hcreate.obtainMessage();
	    				msg.arg1 = 0;
	    				msg.setData(data);
	    				hcreate.sendMessage(msg);
	    			}
	    			return;
	    		}
	    		
	    		Socket socket = null;
	            BufferedReader in = null;
	            PrintWriter out = null;
	            String 	messagein,createtime="",albumurl="";
	            int albumid = 0;
	            boolean result = true;
	    		
	            try {
	            	socket = new Socket(ServerName, ServerPort);
	            	socket.setSoTimeout(30000);

	            	in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));

	            	out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
	            
	            	messagein=in.readLine();
	            	
		        	if(messagein.equals("!@#%^DR422f"))
					{
						out.println(164);
						out.println(userid);
						out.println(password);
						out.println(title);
						out.println(des);
						out.println("eo*f#$%c91");
					}
					else
					{
						result = false;
					}
		        	if (result) {
		        		try {
		        			albumid = Integer.parseInt(in.readLine());
		        		} catch (Exception e) {
		        			e.printStackTrace();
		        			albumid = 0;
		        		}
		        		createtime = in.readLine();
		        		if (createtime == null) createtime = "";
		        		albumurl = in.readLine();
		        		if (albumurl == null) albumurl = "";
		        	}
		        	
	            } catch (Exception e) {
	        		
	        		e.printStackTrace();
	        	} finally {
	        		
	        		if (in != null) {
	        			try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	        		}
	        		if (out != null) {
						out.close();
	        		}
	        		if (socket != null) {
	        			try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	        		}
	        		
	        		if (hcreate != null) {
	        			Bundle data = new Bundle();
						data.putString("title", title);
						data.putString("des", des);
						data.putString("createtime", createtime);
						data.putString("albumurl", albumurl);
	        			
	        			Message msg = hcreate.obtainMessage();
	        			msg.arg1 = albumid;
	        			msg.setData(data);
	        			hcreate.sendMessage(msg);
	        		}
	        	}
			}
		}.start();
	}
	
	//发评论
	public void SendPhotoComment(final String imgname,final String imgalbumid,final String imgalbumuserid,final String type,final String content,final String gallerypos)
	{
		new Thread() {
			public void run() {
				
				Socket dispatchsocket = null;
	    		BufferedReader dispatchin = null;
	    		
	    		String DispatchServerName = "www.dispatch.example";
	    		int DispatchServerPort = 51700;
	    		String ServerName = null;
	    		int ServerPort = 0;
	    		
	    		try {
					dispatchsocket = new Socket(DispatchServerName, DispatchServerPort);
					dispatchsocket.setSoTimeout(30000);
					dispatchin = new BufferedReader(new InputStreamReader(dispatchsocket.getInputStream()));
					
					ServerName = dispatchin.readLine();
			    	ServerPort = Integer.parseInt(dispatchin.readLine());
				} catch (Exception e2) {
					e2.printStackTrace();
					return;
				}
				finally {
					if (dispatchin != null ) {
						try {
							dispatchin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dispatchsocket != null) {
						try {
							dispatchsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
	    		
	    		//未取得服务器地址时，以默认结果通知
	    		if (ServerName == null) {
	    			if (hsendcomment != null) {
	    				Bundle data = new Bundle();
	    				data.putString("replytime","");
	    				data.putString("content",content);
	    				data.putString("imgname",imgname);
	    				
	    				Message msg = hsendcomment.obtainMessage();
	    				msg.arg1 = -1;
	    				msg.setData(data);
	    				hsendcomment.sendMessage(msg);
	    			}
	    			return;
	    		}
	    		
	    		Socket socket = null;
	            BufferedReader in = null;
	            PrintWriter out = null;
	            String 	messagein,replytime="";
	            int floor = -1;
	    		boolean result = true;
	    		
	    		try {
	            	socket = new Socket(ServerName, ServerPort);
	            	socket.setSoTimeout(30000);

	            	in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));

	            	out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
	            
	            	messagein=in.readLine();
	            	
		        	if(messagein.equals("!@#%^DR422f"))
					{
						out.println(168);
						out.println(userid);
						out.println(password);
						out.println(imgname);
						out.println(imgalbumid);
						out.println(imgalbumuserid);
						out.println(type);
						out.println(content);
						out.println("eo*f#$%c91");
					}
					else
					{
						result = false;
					}
		        	if (result) {
		        		replytime = in.readLine();
		        		if (replytime == null) replytime = "";
		        		messagein = in.readLine();
		        		if (messagein == null) messagein = "-1";
	            		try {
	            			floor = Integer.parseInt(messagein);
	            			imgcommentnbr.put(gallerypos, Integer.toString(floor));
	            		} catch (Exception e) {
	            			e.printStackTrace();
	            			floor = -1;
	            		}
		        	}
		        	
	            } catch (Exception e) {
	        		
	        		e.printStackTrace();
	        		floor = -1;
	        	} finally {
	        		
	        		if (in != null) {
	        			try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	        		}
	        		
	        		if (out != null) {
						out.close();
	        		}
	        		
	        		if (socket != null) {
	        			try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
	        		}
	        		
	        		if (hsendcomment != null) {
	        			Bundle data = new Bundle();
						data.putString("replytime",replytime);
						data.putString("content",content);
						data.putString("imgname",imgname);
	        			
	        			Message msg = hsendcomment.obtainMessage();
	        			msg.arg1 = floor;
	        			msg.setData(data);
	        			hsendcomment.sendMessage(msg);
	        		}
	        	}
			}
		}.start();
	}
	
}
