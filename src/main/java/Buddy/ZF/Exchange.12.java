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
import java.util.ArrayList;
import java.util.List;

public class Exchange extends Activity {
	private String userid;
	private String password;

	private String[] newcommentp;
	private Handler hgetnewcp;
	
	private Handler huserinfo;
	Bundle userinfo;

	public void GetNewCommentPhoto(final String albumid){
		new Thread() {
			public void run() {
				Socket socketDP = null;
				Socket socket = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String DPaddr = null;
				int DPport = 0;

				try {
					socketDP = new Socket("server.example", 51700);
					socketDP.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(socketDP.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					// dispatcher lookup failed: give up without notifying the handler
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (socketDP != null) {
						try {
							socketDP.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}

				if (DPaddr == null) {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					
					if(hgetnewcp!=null){
						Message mm=hgetnewcp.obtainMessage();
						hgetnewcp.sendMessage(mm);
					}
					
					return;
				}				

				int nc=0;
				
				try {
					socket = new Socket(DPaddr,DPport);
					socket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")),true);
					
					if (in.readLine().equals("!@#%^DR422f")) {
						out.println(183);

						out.println(userid);
						out.println(password);
						out.println(albumid);
						
						try{
							nc=Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						
						if(nc>0){
							List<String> lines=new ArrayList<String>();
							
							for(int i=0;i<nc;++i){
								String line=in.readLine();
								if(line == null) break;
								
								lines.add(line);
							}
							newcommentp=lines.toArray(new String[lines.size()]);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					
					if(hgetnewcp!=null){
						Message mm=hgetnewcp.obtainMessage();
						hgetnewcp.sendMessage(mm);
					}
				}
			}
		}.start();
	}
	
	public void GetUserInfo(final String targetuserid){
		if(userinfo==null) userinfo=new Bundle();
		new Thread() {
			public void run() {
				Socket socketDP = null;
				Socket socket = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String DPaddr = null;
				int DPport = 0;

				try {
					socketDP = new Socket("server.example", 51700);
					socketDP.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(socketDP.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					// dispatcher lookup failed: give up without notifying the handler
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (socketDP != null) {
						try {
							socketDP.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
				}

				try {
					socket = new Socket(DPaddr,DPport);
					socket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")),true);
					
					if (in.readLine().equals("!@#%^DR422f")) {
						out.println(62);

						out.println(userid);
						out.println(password);
						out.println(targetuserid);

						String line="";
						line=in.readLine();
						if(line==null) line="";
						if(line.equals("1900")) line="";
						userinfo.putString("birth", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("sex", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("country", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("province", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("city", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("phonemodel", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("lastuse", line);
						line=in.readLine();
						if(line==null) line="";
						if(line.equals("-1")) line="";
						userinfo.putString("height", line);
						line=in.readLine();
						if(line==null) line="";
						if(line.equals("-1")) line="";
						userinfo.putString("weight", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("face", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("hair", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("glasses", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("constellation", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("blood", line);
						line=in.readLine();
						if(line==null) line="";
						userinfo.putString("character", line);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					if (out != null) {
						out.close();
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e2) {
							e2.printStackTrace();
						}
					}
					
					if(huserinfo!=null){
						Message mm=huserinfo.obtainMessage();
						huserinfo.sendMessage(mm);
					}
				}
			}
		}.start();
	}
}
