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

public class Exchange extends Activity {
	private String userid;
	private String password;
	Bundle[] commentlist;
    private int selgallerypos;
    private int selalbumlistpos;
    private HashMap<String, String> imgcommentnbr;
	private HashMap<String, String> imgdes;
	private Handler hphotodes;
	private Handler hgetcomment;
	ArrayList<HashMap<String, Object>> li_preview; //小图
	ArrayList<HashMap<String, Object>> li_album; //专辑列表图
	
	
	public void GetPhotoDes(final String albumid) {
		if (imgdes == null) {
			imgdes = new HashMap<String, String>();
		} else {
			imgdes.clear();
		}
		if (imgcommentnbr == null) {
			imgcommentnbr = new HashMap<String, String>();
		} else {
			imgcommentnbr.clear();
		}
		Thread t = new Thread() {
			@Override
			public void run() {
				Socket dataserver = null;
				String dataserveraddress = null;
				int dataserverport = 0;
				BufferedReader in = null;
				PrintWriter out = null;
				// 先从目录服务器取得数据服务器的地址和端口
				try {
					dataserver = new Socket("server.example", 51700);
					dataserver.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(dataserver.getInputStream()));
					dataserveraddress = in.readLine();
					dataserverport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dataserver != null) {
						try {
							dataserver.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (dataserveraddress != null) {
					try {
						dataserver = new Socket(dataserveraddress, dataserverport);
						dataserver
								.setSoTimeout(30000);
						in = new BufferedReader(new InputStreamReader(
								dataserver.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
								dataserver.getOutputStream(), "GBK")), true);
						String messagein = in.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							out.println(167);
							out.println(userid);
							out.println(password);
							out.println(albumid);
							
							int i = 0;
							while (true) {
								// 读评论数
								messagein = in.readLine();
								if (messagein == null || messagein.equals("ia&8g)@1Ki")) {
									break;
								}
								imgcommentnbr.put(Integer.toString(i), messagein);
								//读描述
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "eo*f#$%c91";
								}
								if (messagein.equals("eo*f#$%c91")) {
									messagein = "";
								} else {
									String messageintemp;
									messageintemp = in.readLine();
									if (messageintemp == null) {
										messageintemp = "eo*f#$%c91";
									}
									while (!messageintemp.equals("eo*f#$%c91")) {
										messagein = messagein + "\n"
												+ messageintemp;
										messageintemp = in.readLine();
										if (messageintemp == null) {
											messageintemp = "eo*f#$%c91";
										}
									}
								}
								imgdes.put(Integer.toString(i), messagein);
								i++;
							}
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
						if (dataserver != null) {
							try {
								dataserver.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (hphotodes != null) {
							Message msg = hphotodes.obtainMessage();
							hphotodes.sendMessage(msg);
						}
					}
				} else if (hphotodes != null) {
					Message msg = hphotodes.obtainMessage();
					hphotodes.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
	public void GetPhotoComment(final String albumid, final String albumuserid, final String photoname, final String lastfloor, final int nbr) {
		Thread t = new Thread() {
			@Override
			public void run() {
				Socket dataserver = null;
				String dataserveraddress = null;
				int dataserverport = 0;
				BufferedReader in = null;
				PrintWriter out = null;
				// 先从目录服务器取得数据服务器的地址和端口
				try {
					dataserver = new Socket("server.example", 51700);
					dataserver.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(dataserver.getInputStream()));
					dataserveraddress = in.readLine();
					dataserverport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (dataserver != null) {
						try {
							dataserver.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (dataserveraddress != null) {
					try {
						dataserver = new Socket(dataserveraddress, dataserverport);
						dataserver
								.setSoTimeout(30000);
						in = new BufferedReader(new InputStreamReader(
								dataserver.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
								dataserver.getOutputStream(), "GBK")), true);
						String messagein = in.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							out.println(169);
							out.println(userid);
							out.println(password);
							out.println(albumid);
							out.println(albumuserid);
							out.println(photoname);
							out.println(lastfloor);
							out.println(Integer.toString(nbr));
							
							String messageintemp;
							// 评论内容在各条评论之间沿用，只在收到新内容时替换
							String content = "";
							int i = 0;
							while (i < nbr) {
								//专辑ID
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "ia&8g)@1Ki";
								}
								if (messagein.equals("ia&8g)@1Ki")) {
									break;
								}
								commentlist[i].putString("albumid", messagein);
								
								//图片名
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "";
								}
								commentlist[i].putString("imgname", messagein);
								
								//评论楼层
								messagein = in.readLine();
								try {
									commentlist[i].putInt("floor", Integer.parseInt(messagein));
								} catch (Exception e) {
									e.printStackTrace();
								}
								
								//评论内容
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "eo*f#$%c91";
								}
								if (!messagein.equals("eo*f#$%c91")) {
									content = messagein;
								}
								messageintemp = in.readLine();
								if (messageintemp == null) {
									messageintemp = "eo*f#$%c91";
								}
								while (!messageintemp.equals("eo*f#$%c91")) {
									content = content + "\n" + messageintemp;
									messageintemp = in.readLine();
									if (messageintemp == null) {
										messageintemp = "eo*f#$%c91";
									}
								}
								commentlist[i].putString("content", content);
								
								//回复者
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "";
								}
								commentlist[i].putString("replyuserid", messagein);
								
								//回复时间
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "";
								}
								commentlist[i].putString("replytime", messagein);
								
								//是否新
								messagein = in.readLine();
								if (messagein == null) {
									messagein = "";
								}
								commentlist[i].putString("isnew", messagein);
								
								//成功标识
								commentlist[i].putInt("flag", 1);
								
								i++;
							}
							if (i < nbr) {
								commentlist[i].putInt("flag", 0);
							}
							commentlist[0].putInt("length", i);
							
							//取得该相片更新评论状态
							messagein = in.readLine();
							if (messagein == null) {
								messagein = "0";
							}
							if (messagein.equals("ia&8g)@1Ki")) {
								messagein = in.readLine();
							}
							if (messagein == null) {
								messagein = "0";
							}
							messageintemp = in.readLine();
							if (messageintemp == null) {
								messageintemp = "0";
							}
							String messageinfull = in.readLine();
							if (messageinfull == null) {
								messageinfull = "0";
							}
							
							if (userid.toUpperCase().equals(albumuserid.toUpperCase())) {
								HashMap<String, Object> hm_temp;
								if (messagein.equals("1")) {
									hm_temp = li_preview.get(selgallerypos);
									hm_temp.put("newcomment", R.drawable.newmsg);
									li_preview.remove(selgallerypos);
									li_preview.add(selgallerypos, hm_temp);
								} else {
									hm_temp = li_preview.get(selgallerypos);
									hm_temp.put("newcomment", R.drawable.blank);
									li_preview.remove(selgallerypos);
									li_preview.add(selgallerypos, hm_temp);
								}
								if (messageintemp.equals("1")) {
									HashMap<String, Object> hm_temp_alb;
									hm_temp_alb = li_album.get(selalbumlistpos);
									hm_temp_alb.put("newcomment", R.drawable.newmsg);
									li_album.remove(selalbumlistpos);
									li_album.add(selalbumlistpos, hm_temp_alb);
								} else {
									HashMap<String, Object> hm_temp_alb;
									hm_temp_alb = li_album.get(selalbumlistpos);
									hm_temp_alb.put("newcomment", R.drawable.blank);
									li_album.remove(selalbumlistpos);
									li_album.add(selalbumlistpos, hm_temp_alb);
								}
								if (messageinfull.equals("1")) {
									if (!General.ReadNewPCommentFlag()) {
										General.SetNewPCommentFlag();
									}
								} else {
									General.RemoveNewPCommentFlag();
								}
							}
							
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
						if (dataserver != null) {
							try {
								dataserver.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (hgetcomment != null) {
							Message msg = hgetcomment.obtainMessage();
							hgetcomment.sendMessage(msg);
						}
					}
				} else if (hgetcomment != null) {
					Message msg = hgetcomment.obtainMessage();
					hgetcomment.sendMessage(msg);
				}
			}
		};
		t.start();
	}
	
}
