package Buddy.ZF;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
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

public class Friends extends Activity {

	String userid;			//用户ID
	String password;		//登录密码
	
	String userexistresult;
	Bundle[] friendlist;
	Bundle[] msglist;
	String lastfriendid;
	String lastmsgid;
	String lasttoid;
	private Friends instance;
	private Handler hcheckuser;
	ArrayList<HashMap<String, Object>> li_msg;
	ArrayList<HashMap<String, Object>> li_friend;
	ArrayList<HashMap<String, Object>> li_to;
	ListView list_to_bak;
	
	public void CheckUserExist(final String checkuserid) {
		
		Thread thread = new Thread() {
    		public void run() {
    			BufferedReader input = null;
    			Socket socket = null;
    			PrintWriter output = null;
    			try {
    				
    				try {
    					//连接数据分配服务器
    					socket = new Socket("server.example", 51700); //域名
    					socket.setSoTimeout(30000);	//设置超时时间为30秒
    					
    					try {
    						input = new BufferedReader(
    							new InputStreamReader(socket.getInputStream()));
    						//取得服务器分配的服务器的地址和端口
    						String addr = input.readLine(); //获取信息
    						String portstr = input.readLine(); //获取端口
    						int port = Integer.parseInt(portstr);
    						
    						if (input != null) {
    							try {
    								input.close();
    							} catch (IOException e) {
    								e.printStackTrace();
    							}
    						}
    						if (socket != null) {
    							try {
    								socket.close();
    							} catch (IOException e) {
    								e.printStackTrace();
    							}
    						}
    						
    						//连接实际的服务器
    						try {	
    							socket = new Socket(addr, port);
    							socket.setSoTimeout(30000);	//设置超时时间为30秒
    							input = new BufferedReader(
    								new InputStreamReader(socket.getInputStream(), "GBK"));
    							output = new PrintWriter(
    								new BufferedWriter(
    									new OutputStreamWriter(socket.getOutputStream(), "GBK")), true);
    							
    							//从服务器获取返回值
    							String messagein;
    							
    							//第一组输入输出
    							messagein = input.readLine(); //从服务器获取信息
    							if (messagein.equals("!@#%^DR422f")) {
    								//启动完成
    								//第一次发送数据给服务器
    								output.println(54); //命令54
    								output.println(userid); //发送登录用户ID
    								output.println(password); //发送登录用户的密码
    								output.println(checkuserid); //发送想验证的用户ID
    								messagein = input.readLine(); //从服务器获取信息
    								if (messagein == null) {
    									userexistresult = "查无此人";
    								} else {
    									if (messagein.equals("1")) {
    										userexistresult = "";
    									} else {
    										userexistresult = "查无此人";
    									}
    								}
    							}
    						} catch (Exception e) {
    							e.printStackTrace();
    						} finally {
    							if (input != null) {
    								try {
    									input.close();
    								} catch (IOException e) {
    									e.printStackTrace();
    								}
    							}
    							if (output != null) {
    								output.close();
    							}
    							if (socket != null) {
    								try {
    									socket.close();
    								} catch (IOException e) {
    									e.printStackTrace();
    								}
    							}
    							//更新UI
    							if(hcheckuser != null){
    								Message m = hcheckuser.obtainMessage();
    								hcheckuser.sendMessage(m);
    							}
    						}
    						
    					} catch (Exception e) {
    						e.printStackTrace();
    					}
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			} finally {
    				if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (socket != null) {
						try {
							socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
    			}
    		}
		};
		thread.start();
	}
	
	//添加好友列表
	public void AddFriendList() {
		int i=0;
		String fuserid = "";
		for (i=0; i<20; i++) {
			//先判断当前返回包里的第一个记录是否存在
			//如果第一个都已经不存在了，说明已经没有可用的记录了
			if ((friendlist[i] == null) || (friendlist[i].getInt("flag") == 0)) {
				break;
			}
			fuserid = friendlist[i].getString("userid");
			if (fuserid == null) {
				fuserid = "";
			}
			String diarynbr = friendlist[i].getString("diarynbr");
			if (diarynbr == null) {
				diarynbr = "";
			}
			String info = friendlist[i].getString("info");
			if (info == null) {
				info = "";
			}
			String fans = friendlist[i].getString("fans");
			if (fans == null) {
				fans = "";
			}
			String addtime = friendlist[i].getString("addtime");
			if (addtime == null) {
				addtime = "";
			}
			String confirm = friendlist[i].getString("confirm");
			if (confirm == null) {
				confirm = "";
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "3");
			map.put("userid", fuserid);
			map.put("diarynbr", "日记："+diarynbr+"篇");
			map.put("info", "资料完整率："+info+"%");
			map.put("fans", "粉丝数："+fans);
			map.put("addtime", "添加时间："+addtime);
			map.put("confirm", confirm);
			li_friend.add(map);
		}
		if (i > 0) {
			lastfriendid = fuserid;
		}
		ListView list_friend = (ListView) findViewById(R.id.firendlist);
		SpecialAdapter listItemAdapter_friend = (SpecialAdapter)list_friend.getAdapter();
		listItemAdapter_friend.notifyDataSetChanged();
	}
	
	//添加消息列表
	public void AddMsgList() {
		int i=0;
		String msgid = "";
		String msgtype = "0";
		//载入智能表情
		SmileyParser.init(instance);
		SmileyParser sp = SmileyParser.getInstance();
		for (i=0; i<20; i++) {
			//先判断当前返回包里的第一个记录是否存在
			//如果第一个都已经不存在了，说明已经没有可用的记录了
			if ((msglist[i] == null) || (msglist[i].getInt("flag") == 0)) {
				break;
			}
			msgid = msglist[i].getString("msgid");
			if (msgid == null) {
				msgid = "";
			}
			msgtype = msglist[i].getString("msgtype");
			if (msgtype == null) {
				msgtype = "0";
			}
			String from = msglist[i].getString("from");
			if (from == null) {
				from = "";
			}
			String to = msglist[i].getString("to");
			if (to == null) {
				to = "";
			}
			String msg = msglist[i].getString("msg");
			if (msg == null) {
				msg = "";
			}
			String sendtime = msglist[i].getString("sendtime");
			if (sendtime == null) {
				sendtime = "";
			}
			String succflag = msglist[i].getString("succflag");
			if (succflag == null) {
				succflag = "";
			}
			int read = msglist[i].getInt("read");
			if ((read == 0) || (read== -1)) {
				read = R.drawable.blank;
			}
			String relateddiaryid = msglist[i].getString("relateddiaryid");
			if (relateddiaryid == null) {
				relateddiaryid = "";
			}
			String relateddiaryuserid = msglist[i].getString("relateddiaryuserid");
			if (relateddiaryuserid == null) {
				relateddiaryuserid = "";
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			if (msgtype.equals("0")) {
				if (from.toUpperCase().equals(userid.toUpperCase()) ) {
					map.put("type", "5");
				} else {
					map.put("type", "6");
				}
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "From: "+from);
				map.put("to", "To: "+to);
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				map.put("read", read);
				map.put("relateddiaryid", "");
			} else if (msgtype.equals("4")){
				map.put("type", "7");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				map.put("read", read);
				map.put("relateddiaryid", "");
				map.put("syssourceuser", relateddiaryuserid);
			} else if (msgtype.equals("5")){
				map.put("type", "7");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				map.put("read", read);
				map.put("mpserial", relateddiaryid);
				map.put("syssourceuser", relateddiaryuserid);	
			} else if (msgtype.equals("1")){
				map.put("type", "7");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				map.put("reqfrom", from);
				map.put("read", read);
				map.put("relateddiaryid", "");
			} else if (msgtype.equals("2")){
				map.put("type", "11");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				if (to.toUpperCase().equals(userid.toUpperCase())) {
					map.put("theother", from);
				} else if (from.toUpperCase().equals(userid.toUpperCase())) {
					map.put("theother", to);
				}
				map.put("read", read);
				map.put("relateddiaryid", "");
			} else if (msgtype.equals("3")){
				map.put("type", "7");
				map.put("msgid", msgid);
				map.put("msgtype", msgtype);
				map.put("from", "系统消息");
				map.put("to", "");
				map.put("smileyid", R.id.msg);
				map.put("smileystr", "msgc");
				map.put("msgc", sp.strToSmiley(msg));
				map.put("msg", msg);
				map.put("sendtime", "发送时间："+ sendtime);
				map.put("succflag", succflag);
				if (to.toUpperCase().equals(userid.toUpperCase())) {
					map.put("theother", from);
				} else if (from.toUpperCase().equals(userid.toUpperCase())) {
					map.put("theother", to);
				}
				map.put("read", read);
				map.put("relateddiaryid", relateddiaryid);
				map.put("relateddiaryuserid", relateddiaryuserid);
			}
			li_msg.add(map);
		}
		if (i > 0) {
			lastmsgid = msgid;
		}
		ListView list = (ListView) findViewById(R.id.msglist);
		SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list.getAdapter();
		listItemAdapter_msg.notifyDataSetChanged();
		
	}

	//添加群发列表
	public void AddToList() {
		int i=0;
		String fuserid = "";
		for (i=0; i<20; i++) {
			//先判断当前返回包里的第一个记录是否存在
			//如果第一个都已经不存在了，说明已经没有可用的记录了
			if ((friendlist[i] == null) || (friendlist[i].getInt("flag") == 0)) {
				break;
			}
			fuserid = friendlist[i].getString("userid");
			if (fuserid == null) {
				fuserid = "";
			}
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "3");
			map.put("userid", fuserid);
			li_to.add(map);
		}
		if (i > 0) {
			lasttoid = fuserid;
		}
		SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to_bak.getAdapter();
		listItemAdapter_to.notifyDataSetChanged();
	}

	
	public void AddGettingNote_Friend() {
		Toast.makeText(Friends.this.instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		boolean b = false;
    	int notepos = li_friend.size() - 1;
    	if (notepos >= 0) {
			String uid = (String)li_friend.get(notepos).get("userid");
			if (uid == null) {
				uid = "";
			}
			if (uid.equals("小V正在为你下载中。。。")) {
				b = true;
			}
    	}
    	if (b == false) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("type", "4");
    		map.put("userid", "小V正在为你下载中。。。");
    		map.put("diarynbr", "");
    		map.put("info", "");
    		map.put("fans", "");
    		map.put("addtime", "");
    		li_friend.add(map);
    		ListView list_friend = (ListView) findViewById(R.id.firendlist);
    		SpecialAdapter listItemAdapter_friend = (SpecialAdapter)list_friend.getAdapter();
    		listItemAdapter_friend.notifyDataSetChanged();
    	}
	}

	public void AddGettingNote_Msg() {
		Toast.makeText(Friends.this.instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		boolean b = false;
    	int notepos = li_msg.size() - 1;
    	if (notepos >= 0) {
			String str = (String)li_msg.get(notepos).get("msg");
			if (str == null) {
				str = "";
			}
			if (str.equals("小V正在为你下载中。。。")) {
				b = true;
			}
    	}
    	if (b == false) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("type", "8");
    		map.put("from", "");
    		map.put("to", "");
    		map.put("msg", "小V正在为你下载中。。。");
			map.put("addtime", "");
			map.put("msgid", "");
    		li_msg.add(map);
    		ListView list_msg = (ListView) findViewById(R.id.msglist);
    		SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list_msg.getAdapter();
    		listItemAdapter_msg.notifyDataSetChanged();
    	}
	}

	public void AddGettingNote_To() {
		Toast.makeText(Friends.this.instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		boolean b = false;
		SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to_bak.getAdapter();
    	int notepos = list_to_bak.getCount() - 1;
    	if (notepos >= 0) {
			String str = (String)li_to.get(notepos).get("userid");
			if (str == null) {
				str = "";
			}
			if (str.equals("小V正在为你下载中。。。")) {
    			b = true;
			}
    	}
    	if (b == false) {
    		HashMap<String, Object> map = new HashMap<String, Object>();
    		map.put("type", "4");
    		map.put("userid", "小V正在为你下载中。。。");
    		li_to.add(map);
    		listItemAdapter_to.notifyDataSetChanged();
    	}
	}
}
