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
import java.util.HashMap;

public class Exchange extends Activity{
	private String password;
	private String userid;
	//ArrayList为可变数组//
	ArrayList<HashMap<String, Object>> li_albumforchange;
	ArrayList<HashMap<String, Object>> li_star;

	
	//获取可交换的相册列表
	private Handler hgetalbumforc;
	public void GetAlbumListforChange(final String exuserid){
		// 创建一个线程用于从服务返回器获取IP地址
		new Thread(){
			@Override
			public void run(){
				String ip = "app-server.example";
				int port1 = 51700;
				int port = 0;
				String msg1 = "";
				Socket socket1 = null;
				Socket socket = null;
				BufferedReader in1 = null;
				PrintWriter out = null;
				BufferedReader in = null;
			    String succ = "0";
			    String result = "";
			    String resultline = "";

				try {
					socket1 = new Socket(ip, port1);
					socket1.setSoTimeout(30000);//读取超时30秒
					in1 = new BufferedReader(new InputStreamReader(socket1.getInputStream()));
					msg1 = in1.readLine();
				    ip = msg1;
				    msg1 = in1.readLine();
				    port = Integer.parseInt(msg1);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (in1 != null){
						try {
							in1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (socket1 != null){
						try {
							socket1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		   		if (ip != null){
	    			//联接实际服务器（第二次）
					try{
		    			socket = new Socket(ip,port);
		    			socket.setSoTimeout(30000);//读取超时30秒
				        in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
				        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
                        msg1 = in.readLine();
						if (msg1.equals("!@#%^DR422f")){							
			                //输入控制命令
			                out.println(175);
			                //输入用户名密码
			                out.println(userid);
			                out.println(password);
			                out.println(exuserid);
			                //读服务器返回的结果
	                        succ = in.readLine();
			                if (succ == null){succ = "0";};
	                        result = in.readLine();
			                if (result == null){result = "";};

			                li_albumforchange.clear();
			                while (true){
			                	// 取得记录中的albumid
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "ia&8g)@1Ki";};
			                	if (resultline.equals("ia&8g)@1Ki")){break;};
			                	HashMap<String, Object> li_albumdata = new HashMap<String, Object>();
			                	li_albumdata.put("albumid", resultline);
			                	// 取得记录中的albumtitle
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "";};
			                	li_albumdata.put("title", resultline);
			                	// 取得记录中的photonbr
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "0";};
			                	li_albumdata.put("photonbr", "照片数：" + resultline);
			                	// 取得记录中的score
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "0";};
			                	li_albumdata.put("score", "相册价值：" + resultline);
			                	// 取得记录中的createtime
			                	resultline = in.readLine();
			                	if (resultline == null){resultline = "";};
			                	li_albumdata.put("createtime", "更新时间：" + resultline);
			                	li_albumdata.put("type", "29");
			                	li_albumforchange.add(li_albumdata);
			                }//while (true)
		                }//if (msg1.equals("!@#%^DR422f"))																			
		            } catch (Exception e) {
		               e.printStackTrace();
		            } finally {
		            	if (in != null){
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
		                if (out != null) {
		                	out.close();
		                }
		                if (socket != null){
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}//try catch finally				
	    		}
				if (hgetalbumforc != null) {
					// 创建消息数据
					Bundle data = new Bundle();
					// 添加显示数据
					data.putString("succ", succ);
					data.putString("result", result);
					// 创建消息
					Message msg = hgetalbumforc.obtainMessage();
					// 设置数据
					msg.setData(data);
					// 发送显示消息
					hgetalbumforc.sendMessage(msg);
				}

			}
		}.start();
	}

	
	//获取明星排名
	private Handler hgetstarlist;
	public void GetStarList(final int starlisttype){
		// 创建一个线程用于排名明星
		new Thread(){
			@Override
			public void run(){
				String ip = "app-server.example";
				int port1 = 51700;
				int port = 0;
				String msg1 = "";
				Socket socket1 = null;
				Socket socket = null;
				BufferedReader in1 = null;
				PrintWriter out = null;
				BufferedReader in = null;
			    String resultline = "";

				try {
					socket1 = new Socket(ip, port1);
					socket1.setSoTimeout(30000);//读取超时30秒
					in1 = new BufferedReader(new InputStreamReader(socket1.getInputStream()));
					msg1 = in1.readLine();
				    ip = msg1;
				    msg1 = in1.readLine();
				    port = Integer.parseInt(msg1);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (in1 != null){
						try {
							in1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (socket1 != null){
						try {
							socket1.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
		   		if (ip != null){
	    			//联接实际服务器（第二次）
					try{
		    			socket = new Socket(ip,port);
		    			socket.setSoTimeout(30000);//读取超时30秒
				        in = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
				        out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
                        msg1 = in.readLine();
						if (msg1.equals("!@#%^DR422f")){							
			                //输入控制命令
			                out.println(178);
			                //输入用户名密码
			                out.println(userid);
			                out.println(password);
			                out.println(Integer.toString(starlisttype));
			                
			                li_star.clear();
			                int is = 1;
			                if ((starlisttype == 10) || (starlisttype == 12)) {
				                while (true){
				                	// 取得记录中的userid
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "ia&8g)@1Ki";};
				                	if (resultline.equals("ia&8g)@1Ki")){break;};
				                	HashMap<String, Object> li_data = new HashMap<String, Object>();
				                	li_data.put("rank", "第" + Integer.toString(is) + "名：" );
				                	li_data.put("userid", resultline);
				                	// 取得记录中的albumnbr
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "";};
				                	li_data.put("albumnbr", "相册数：" + resultline);
				                	// 取得记录中的charming
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "0";};
				                	li_data.put("charming", "魅力：" + resultline);
				                	// 取得记录中的hot
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "0";};
				                	li_data.put("hot", "人气：" + resultline);
				                	// 取得记录中的moneyget
				                	resultline = in.readLine();
				                	if (resultline == null){resultline = "";};
				                	li_data.put("moneyget", "总收入：" + resultline);
				                	li_data.put("type", "30");
				                	li_star.add(li_data);
				                	is = is + 1;
				                }//while (true)
			                }else{
			                	if ((starlisttype == 11) || (starlisttype == 13)) {
					                while (true){
					                	// 取得记录中的userid
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "ia&8g)@1Ki";};
					                	if (resultline.equals("ia&8g)@1Ki")){break;};
					                	HashMap<String, Object> li_data = new HashMap<String, Object>();
					                	li_data.put("rank", "第" + Integer.toString(is) + "名：" );
					                	li_data.put("userid", resultline);
					                	// 取得记录中的albumnbr
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "";};
					                	li_data.put("albumnbr", "相册数：" + resultline);
					                	// 取得记录中的charming
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "0";};
					                	li_data.put("charming", "昨日魅力：" + resultline);
					                	// 取得记录中的hot
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "0";};
					                	li_data.put("hot", "昨日人气：" + resultline);
					                	// 取得记录中的moneyget
					                	resultline = in.readLine();
					                	if (resultline == null){resultline = "";};
					                	li_data.put("moneyget", "昨日收入：" + resultline);
					                	li_data.put("type", "30");
					                	li_star.add(li_data);
					                	is = is + 1;
					                }//while (true)
			                	}
			                }

		                }//if (msg1.equals("!@#%^DR422f"))																			
		            } catch (Exception e) {
		               e.printStackTrace();
		            } finally {
		            	if (in != null){
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
		                if (out != null) {
		                	out.close();
		                }
		                if (socket != null){
							try {
								socket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}//try catch finally				
	    		}
				if (hgetstarlist != null) {
					// 创建消息
					Message msg = hgetstarlist.obtainMessage();
					// 发送显示消息
					hgetstarlist.sendMessage(msg);
				}
			}
		}.start();
	}

	
}
