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
	
	private Handler hdelalbum;
	private Handler hdelphoto;
	private String userid;
	private String password;
	
	/**
	 * 删除PHOTO
	 * @param albumid 所属相册号
	 * @param filenames 逗号分隔的filenamelabel列表
	 */
	public void DelPhoto(final String albumid, final String filenames) {
		new Thread() {
			@Override
			public void run() {
				Socket ds = null;
				BufferedReader dbuf = null;
				Socket fs = null;
				PrintWriter fpw = null;
				BufferedReader fbuf = null;
				String fip = null;
				int fport = 0;
				try {
					ds = new Socket("media.host.example", 51600);
					ds.setSoTimeout(30*1000);
					dbuf = new BufferedReader(new InputStreamReader(ds.getInputStream()));
					fip = dbuf.readLine();
					fport = Integer.parseInt(dbuf.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					try {
						if (dbuf != null)
							dbuf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (ds != null)
							ds.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				// 连接图片处理服务器
				String result = "false";
				try {
					if (fip != null) {
						fs = new Socket(fip, fport);
						fs.setSoTimeout(30*1000);
						fbuf = new BufferedReader(new InputStreamReader(fs
								.getInputStream(), "GBK"));
						fpw = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(fs.getOutputStream(),
										"GBK")), true);

						String info = fbuf.readLine();
						if (info.equals("!@#%^DR422f")) {
							fpw.println(171);
							fpw.println(userid);
							fpw.println(password);
							fpw.println(albumid);
							fpw.println(filenames);
							result = fbuf.readLine();
							if(result==null)result="0";
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = "0";
				} finally {
					try {
						if (fbuf != null)
							fbuf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (fpw != null)
						fpw.close();
					try {
						if (fs != null)
							fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 服务器返回信息
					if (hdelphoto != null) {
						Message msg = hdelphoto.obtainMessage();
						if (result.equals("1"))
							msg.arg1 = 1;
						else
							msg.arg1 = 0;
						// arg2 为文件个数的相反数
						int count = 0;
						if( !filenames.equals("") )--count;//先处理第一个
						//获取“,”个数
						int index = filenames.indexOf(",");
						while(index>-1){
							--count;
							index = filenames.indexOf(",",index+1);
						}
						msg.arg2 = count;
						
						hdelphoto.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	//删除相册
	//返回 result
	public void DelAlbum(final String albumid) {
		new Thread() {
			@Override
			public void run() {
				Socket ds = null;
				BufferedReader dbuf = null;
				Socket fs = null;
				PrintWriter fpw = null;
				BufferedReader fbuf = null;
				String fip = null;
				int fport = 0;
				try {
					ds = new Socket("media.host.example", 51600);
					ds.setSoTimeout(30*1000);
					dbuf = new BufferedReader(new InputStreamReader(ds.getInputStream()));
					fip = dbuf.readLine();
					fport = Integer.parseInt(dbuf.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					try {
						if (dbuf != null)
							dbuf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					try {
						if (ds != null)
							ds.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
	
				// 连接图片处理服务器
				String result = "";
				String succ = "0";
				try {
					if (fip != null) {
						fs = new Socket(fip, fport);
						fs.setSoTimeout(30*1000);
						fbuf = new BufferedReader(new InputStreamReader(fs
								.getInputStream(), "GBK"));
						fpw = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(fs.getOutputStream(),
										"GBK")), true);

						String info = fbuf.readLine();
						if (info.equals("!@#%^DR422f")) {
							fpw.println(172);
							fpw.println(userid);
							fpw.println(password);
							fpw.println(albumid);
							result = fbuf.readLine();
							if(result==null)result="发生未知错误";
							succ = fbuf.readLine();
							if(succ==null)succ="0";
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					result = "发生未知错误";
				} finally {
					try {
						if (fbuf != null)
							fbuf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (fpw != null)
						fpw.close();
					try {
						if (fs != null)
							fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

					// 服务器返回信息
					if (hdelalbum != null) {
						Bundle bd = new Bundle();
						bd.putString("result", result);
						Message msg = hdelalbum.obtainMessage();
						if (succ.equals("1"))
							msg.arg1 = 1;
						else
							msg.arg1 = 0;
						msg.setData(bd);
						hdelalbum.sendMessage(msg);
					}
				}
			}
		}.start();
	}
}
