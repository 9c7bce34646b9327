package Buddy.ZF;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class Exchange extends Activity {
	private String userid; //用户ID
	private String password; //密码
	Bundle[] friendlist; //好友列表
	
	private Handler htolist; //消息处理器,通知调用方联系人列表获取线程的结果
	private Handler huploadphoto; //上传照片消息处理器
	private Handler huploadphoto1;
	
	public void GetToList(final String type, final String lastuserid, final int nbr) { 
		//获取好友列表
		Thread l = new Thread() {
			@Override
			public void run() {
				Socket directorysocket = null;
				BufferedReader in = null;
				Socket socket = null;
				PrintWriter out = null;
				
				try {
					String host = "www.directory-server.example";
					int dport = 51700;
					
					directorysocket = new Socket(host, dport);
					directorysocket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(directorysocket.getInputStream()));
					
					String ip = in.readLine();
					int port = Integer.parseInt(in.readLine());
					
					try {
						if(in != null) {
							try {
								in.close();
								in = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
						}
						if(directorysocket != null) {
							try {
								directorysocket.close();
								directorysocket = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
						}
						
						if(null == ip) {
							return;
						}
						
						socket = new Socket(ip, port);
						socket.setSoTimeout(30000);
						
						in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
				  		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "GBK")), true);
				  		
				  		String sdata;
				  		
				  		sdata = in.readLine();
				  		if(!sdata.equals("!@#%^DR422f")) {
				  			return;
				  		}
				  		
						out.println(58);
						out.println(userid);
						out.println(password);
						out.println(type);
						out.println(lastuserid);
						out.println(nbr);  
						
						int flag = 0;
						for(flag = 0; flag < nbr; flag++) {
							sdata = in.readLine();
							if(sdata == null) {
								sdata = "ia&8g)@1Ki";
							}
							if(sdata.equals("ia&8g)@1Ki")) {
								break;
							}
							friendlist[flag].putString("userid", sdata);
							friendlist[flag].putInt("flag", 1);
						}
						if(flag < 20) {
							friendlist[flag].putInt("flag", 0);
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					} finally {
				    	if(in != null) {
				    		try {
								in.close();
								in = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
				    	}
				    	if(out != null) {
				    		out.close();
				    	}
						if(socket != null) {
							try {
								socket.close();
								socket = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
						if(htolist != null) {
							Message message = htolist.obtainMessage();
							htolist.sendMessage(message);
						}
					}
				} catch(Exception ex) {
					ex.printStackTrace();
				} finally {
					if(in != null) {
						try {
				    		in.close();
				    		in = null;
						} catch(IOException ex) {
							ex.printStackTrace();
						} 
			    	}

					if(directorysocket != null) {
						try {
							directorysocket.close();
							directorysocket = null;
						} catch(IOException ex) {
							ex.printStackTrace();
						} 
			    	}
				}
			}
		};
		l.start();
	}

	
	public void UploadPhoto(final String ppath, final String albumid, final String des, final int nid) {	//上传照片
		Thread mian = new Thread() {
			@Override
			public void run() {
				Socket directorysocket = null;
				BufferedReader in = null;
				Socket socket = null;
				PrintWriter out = null;
				boolean blsocket = false;
				Socket nsocket = null;
				boolean blin = false;
				FileInputStream pin = null;
				boolean blnout = false;
				OutputStream nout = null;
				
				try {
					String host = "photos.directory-server.example";
					int dport = 51600;
					
					directorysocket = new Socket(host, dport);
					directorysocket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(directorysocket.getInputStream()));
					
					String ip = in.readLine();
					int port = Integer.parseInt(in.readLine());
					
					try {
						if(in != null) {
							try {
								in.close();
								in = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
						}
						if(directorysocket != null) {
							try {
								directorysocket.close();
								directorysocket = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							}
						}
						
						if(null == ip) {
							return;
						}
						
						socket = new Socket(ip, port);
						socket.setSoTimeout(30000);
						
						in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "GBK"));
				  		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(), "GBK")), true);
				  		
				  		String sdata;
				  		
				  		sdata = in.readLine();
				  		if(!sdata.equals("!@#%^DR422f")) {
				  			return;
				  		}
				  		
						out.println(166);
						out.println(userid);
						out.println(password);
						out.println(albumid); 
						out.println(des); 
						out.println("eo*f#$%c91");
												
						sdata = in.readLine();
												
						if(sdata == null) {
							sdata = "";
						}
						if(!sdata.equals("s*&p(i^%c")) {
							if(huploadphoto != null) {
								Message message = huploadphoto.obtainMessage();
								message.what = 3;
								message.arg1 = 100;
								message.arg2 = nid;
								huploadphoto.sendMessage(message);
							}
							return;
						}
						
						nsocket = new Socket(ip, port + 5000);	//数据端口
						blsocket = true;
						nsocket.setSoTimeout(30000);
						
						int hasUpLoad = 0;
						
						nout = nsocket.getOutputStream();
						blnout = true;
						
						File file = new File(ppath);
						if(!file.exists()) {
							nout.close();
							blnout = false;
							nsocket.close();
							blsocket = false;
							
							if(huploadphoto != null) {
								Message message = huploadphoto.obtainMessage();
								message.what = 2;
								message.arg1 = 100;
								message.arg2 = nid;
								huploadphoto.sendMessage(message);
							}
							return;
						}
						
						int len = 8192;
						byte sendbuf[] = new byte[len];
						pin = new FileInputStream(file);
						blin = true;
						
						int flen = pin.available();
						
						int ret = 0;
						
						while((ret = pin.read(sendbuf, 0, len)) != -1) {
							hasUpLoad = hasUpLoad + len;
							
							nout.write(sendbuf, 0, ret);
									
							float f = (hasUpLoad / (float)flen) * 100;
							int percent = (int)f;
							if(percent > 100) {
								percent = 100;
							}
							if(huploadphoto != null) {
								Message message = huploadphoto.obtainMessage();
								message.what = 1;
								message.arg1 = percent;
								message.arg2 = nid;
								huploadphoto.sendMessage(message);
							}
						}
						
						nout.close();
						blnout = false;
						nsocket.close();
						blsocket = false;
									
						sdata = in.readLine();
						if(sdata == null) {
							sdata = "";
						}
						
						String coverurl = in.readLine();
						if(coverurl == null) {
							coverurl = "";
						}
						
						if(huploadphoto1 != null) {
							Bundle bundle = new Bundle();
							bundle.putString("imgname" , sdata);
							bundle.putString("albumid", albumid);
							bundle.putString("coverurl", coverurl);
							bundle.putString("des", des);
							Message message = huploadphoto1.obtainMessage();
							message.setData(bundle);
							huploadphoto1.sendMessage(message);
						}	
								
					} catch(Exception ex) {
						ex.printStackTrace();
						if(huploadphoto != null) {
							Message message = huploadphoto.obtainMessage();
							message.what = 2;
							message.arg1 = 100;
							message.arg2 = nid;
							huploadphoto.sendMessage(message);
						}
					} finally {
				    	if(in != null) {
				    		try{
								in.close();
								in = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
				    	if(out != null) {
				    		out.close();
				    	}
						if(socket != null) {
							try{
								socket.close();
								socket = null;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
						if(blnout == true && nout != null) {
							try{
								nout.close();
								nout = null;
								blnout = false;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
						if(blin == true && pin != null) {
							try{
								pin.close();
								pin = null;
								blin = false;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
						if(blsocket == true && nsocket != null) {
							try{
								nsocket.close();
								nsocket = null;
								blsocket = false;
							} catch(IOException ex) {
								ex.printStackTrace();
							} 
				    	}
							
						File file = new File(ppath);
						if(file.exists()) {
							file.delete();
						}
					}
				
				} catch(Exception ex) {
					if(huploadphoto != null) {
						Message message = huploadphoto.obtainMessage();
						message.what = 2;
						message.arg1 = 100;
						message.arg2 = nid;
						huploadphoto.sendMessage(message);
					}
					ex.printStackTrace();
				} finally {
					if(in != null) {
						try{
				    		in.close();
				    		in = null;
						} catch(IOException ex) {
							ex.printStackTrace();
						} 
			    	}

					if(directorysocket != null) {
						try{
							directorysocket.close();
							directorysocket = null;
						} catch(IOException ex) {
							ex.printStackTrace();
						} 
			    	}
						
				}
			}
		};
		mian.start();
	}
}
