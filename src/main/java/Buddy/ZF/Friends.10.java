package Buddy.ZF;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Friends extends Activity {
	ArrayList<HashMap<String, Object>> li_friend;
	ArrayList<HashMap<String, Object>> li_msg;
	ArrayList<HashMap<String, Object>> li_to;
	ListView list_to_bak;
	
	String userid;
	String password;
	String message;
	
	String msgexportfile;
	private Handler hexportmsg;
	
	public boolean RemoveGettingNote_Friend()
	{
		
		boolean removed = false;
		int notepos = li_friend.size() - 1;
		if (notepos >= 0) {
			HashMap<String, Object> mapn = li_friend.get(notepos);
			String uid = (String)mapn.get("userid");
			if(uid == null) {
				uid = "";
			}
			if (uid.equals("小V正在为你下载中。。。")) {
				li_friend.remove(notepos);
				removed = true;
			}
			
			ListView list_friend = (ListView)this.findViewById(R.id.firendlist);
			SpecialAdapter listItemAdapter_friend = (SpecialAdapter)list_friend.getAdapter();
			listItemAdapter_friend.notifyDataSetChanged();
		}
		
		return removed;
	}
	public boolean RemoveGettingNote_Msg()
	{
		
		boolean removed = false;
		int notepos = li_msg.size() - 1;
		if (notepos >= 0) {
			HashMap<String, Object> mapn = li_msg.get(notepos);
			String msg = (String)mapn.get("msg");
			if(msg == null) {
				msg = "";
			}
			if (msg.equals("小V正在为你下载中。。。")) {
				li_msg.remove(notepos);
				removed = true;
			}
			
			ListView list_msg = (ListView)this.findViewById(R.id.msglist);
			SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list_msg.getAdapter();
			listItemAdapter_msg.notifyDataSetChanged();
		}
			
		return removed;
	}
	public boolean RemoveGettingNote_To()
	{
		
		boolean removed = false;
		ListView list_to = list_to_bak;
		int notepos = list_to.getCount() - 1;
		if (notepos >= 0) {
			HashMap<String, Object> mapn = li_to.get(notepos);
			String msg = (String)mapn.get("userid");
			if(msg == null) {
				msg = "";
			}
			if (msg.equals("小V正在为你下载中。。。")) {
				li_to.remove(notepos);
				removed = true;
			}

			SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to.getAdapter();
			listItemAdapter_to.notifyDataSetChanged();
		}
		
		return removed;
	}
	
	
	public void ExportMsg()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				Socket msgsocket = null;
				BufferedReader msgreader = null;
				String toip;
				int port;
				
				Socket exportsocket = null;
				BufferedReader exportreader = null;
				PrintWriter exportwriter = null;
				BufferedWriter bw = null; 
				FileWriter fw = null; 
				
				SimpleDateFormat format = new SimpleDateFormat("MMddHHmmss");
				msgexportfile = "VMsg" + format.format(new Date()) + ".txt";
				File file=new File(Constant.MSGEXPORT_PATH + msgexportfile);
				if ( file.exists() ) {
					file.delete();
				}
				
				// ask the main server for the data-processing server's address
				try {
					msgsocket = new Socket("msg-host.example", 51700);
					msgsocket.setSoTimeout(30 * 1000);
					msgreader = new BufferedReader(new InputStreamReader(msgsocket.getInputStream()));
					
					//数据处理线程
					toip = msgreader.readLine();
					//数据处理线程端口
					port = Integer.parseInt(msgreader.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (msgreader != null) {
						try {
							msgreader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (msgsocket != null) {
						try {
							msgsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				try {
					String get = null;
					
					if (toip != null) {
						file.createNewFile();
						
						fw = new FileWriter(file);
						bw = new BufferedWriter(fw);
						
						exportsocket = new Socket(toip, port);
						exportsocket.setSoTimeout(30 * 1000);
						exportreader = new BufferedReader(new InputStreamReader(exportsocket.getInputStream(), "GBK"));
						exportwriter = new PrintWriter(new BufferedWriter(new OutputStreamWriter(exportsocket.getOutputStream(), "GBK")), true);
						
						get = exportreader.readLine();
						if (get.equals("!@#%^DR422f")) {
							exportwriter.println(83);
							exportwriter.println(userid);
							exportwriter.println(password);
							
							while (true) {
									get = exportreader.readLine();
									if (get == null) {
										get = "ia&8g)@1Ki";
									}
									if (get.equals("ia&8g)@1Ki")) {
										break;
									}

									String from = exportreader.readLine();
									if (from == null) {
										from = "";
									}
									
									
									String to = exportreader.readLine();
									if (to == null) {
										to = "";
									}
									
									
									String msg = exportreader.readLine();
									if (msg == null) {
										msg = "";
									}
									
									String line = exportreader.readLine();
									if (line == null) {
										line = "eo*f#$%c91";
									}
									
									while (!line.equals("eo*f#$%c91")) {
										msg += "\n" + line;
										line = exportreader.readLine();
										if (line == null) {
											line = "eo*f#$%c91";
										}
									}
									
									
									String sendtime = exportreader.readLine();
									if (sendtime == null) {
										sendtime = "";
									}
									
									
									String noend = exportreader.readLine();
									if (noend == null) {
										noend = "2";
									}
									String succerr = "";
									if (noend.equals("0")) {
										succerr = "（退回：查无此人）";
									} else {
										succerr = "";
									}
									
									
									if (get.equals("0")) {
										
										bw.write("From：" + from + "        To：" + to + succerr);
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									} else if (get.equals("1")) {
										
										bw.write("系统消息");
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									} else if (get.equals("2")) {
										
										bw.write("系统消息");
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									} else if (get.equals("3")) {
										bw.write("系统消息");
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									} else if (get.equals("4")) {
										bw.write("系统消息");
										bw.newLine();
										bw.write(msg);
										bw.newLine();
										bw.write("发送时间："+sendtime);
									}
									bw.newLine();
									bw.write("*****************************");
									bw.newLine();
										
							}
							
						}
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
					msgexportfile = "error";
				} finally {
					if (exportreader != null) {
						try {
							exportreader.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (exportwriter != null) {
						exportwriter.close();
					}
					if (exportsocket != null) {
						try {
							exportsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (bw != null) {
						try {
							bw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fw != null) {
						try {
							fw.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (hexportmsg != null) {
						Message report = hexportmsg.obtainMessage();     // 为消息变量赋值
						hexportmsg.sendMessage(report);            // 发送消息
					}
				}
			}
		}.start();
	}
}
