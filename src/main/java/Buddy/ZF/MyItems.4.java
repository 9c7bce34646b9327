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
	private Bundle[] marketblist;
	private Bundle[] shoplist;
	private Handler hgetmarketb, hgetshop, huse;
	String userid, password;
	String resultnote, shopnote;
	boolean newcomment, newfriendwish;
	int curlove;

	public void GetMarketBriefList(final String lastresult, final int nbr) {
		new Thread() {
			public void run() {
				Socket server = null, server2 = null;
				BufferedReader in = null;
				PrintWriter out = null;

				try {
					String DPaddr;
					int DPport;
					try {
						server = new Socket("dispatch.example", 51700);
						server.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server
								.getInputStream()));
						DPaddr = in.readLine();
						DPport = Integer.parseInt(in.readLine());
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
						if (server != null) {
							try {
								server.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (DPaddr == null) {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (out != null)
							out.close();
						if (server2 != null) {
							try {
								server2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return;
					}

					try {
						server2 = new Socket(DPaddr, DPport);
						server2.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server2
								.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(server2
										.getOutputStream(), "GBK")), true);

						String buf = in.readLine();
						// on a handshake mismatch the handler is still notified
						if (buf.equals("!@#%^DR422f")) {
							out.println(159);
							out.println(userid);
							out.println(password);
							out.println(lastresult);
							out.println(nbr);
							buf = in.readLine();
							if (buf == null)
								buf = "0";
							if (buf.equals("1")) {
								newcomment = true;
								General.SetNewWCommentFlag();
							} else {
								newcomment = false;
								General.RemoveNewWCommentFlag();
							}
							buf = in.readLine();
							if (buf == null)
								buf = "0";
							if (buf.equals("1")) {
								newfriendwish = true;
								General.SetNewFWishFlag();
							} else {
								newfriendwish = false;
								General.RemoveNewFWishFlag();
							}
							buf = in.readLine();
							if(buf==null)
								buf="";
							try {
								curlove = Integer.parseInt(buf);
							} catch (Exception e) {
								e.printStackTrace();
							}
							int i;
							for (i = 0; i < nbr; i++) {
								buf = in.readLine();
								if (buf == null)
									buf = "ia&8g)@1Ki";
								if (buf.equals("ia&8g)@1Ki"))
									break;
								marketblist[i].putString("result",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("name",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("func",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("number",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("minprice",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								marketblist[i].putString("maxprice",buf);
							}
							marketblist[0].putInt("length", i);
							shopnote = in.readLine();
							if (shopnote == null)
								shopnote = "";
							if (shopnote.equals("ia&8g)@1Ki")) {
								shopnote = in.readLine();
								if (shopnote == null)
									shopnote = "";
							}
						}

						if (hgetmarketb != null) {
							Message msg = hgetmarketb.obtainMessage();
							hgetmarketb.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server2 != null) {
						try {
							server2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	public void GetShopList(final String type, final String lastgoodid, final int nbr, final String result) {
		new Thread() {
			public void run() {
				Socket server = null, server2 = null;
				BufferedReader in = null;
				PrintWriter out = null;

				try {
					String DPaddr;
					int DPport;
					try {
						server = new Socket("dispatch.example", 51700);
						server.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server
								.getInputStream()));
						DPaddr = in.readLine();
						DPport = Integer.parseInt(in.readLine());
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
						if (server != null) {
							try {
								server.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					if (DPaddr == null) {
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (out != null)
							out.close();
						if (server2 != null) {
							try {
								server2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						return;
					}

					try {
						server2 = new Socket(DPaddr, DPport);
						server2.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server2
								.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(server2
										.getOutputStream(), "GBK")), true);

						String buf = in.readLine();
						// on a handshake mismatch the handler is still notified
						if (buf.equals("!@#%^DR422f")) {
							out.println(160);
							out.println(userid);
							out.println(password);
							out.println(type);
							out.println(lastgoodid);
							out.println(nbr);
							out.println(result);
							buf = in.readLine();
							if (buf == null)
								buf = "0";
							if (buf.equals("1")) {
								newcomment = true;
								General.SetNewWCommentFlag();
							} else {
								newcomment = false;
								General.RemoveNewWCommentFlag();
							}
							buf = in.readLine();
							if (buf == null)
								buf = "0";
							if (buf.equals("1")) {
								newfriendwish = true;
								General.SetNewFWishFlag();
							} else {
								newfriendwish = false;
								General.RemoveNewFWishFlag();
							}
							buf = in.readLine();
							if(buf==null)
								buf="";
							try {
								curlove = Integer.parseInt(buf);
							} catch (Exception e) {
								e.printStackTrace();
							}
							int i;
							for (i = 0; i < nbr; i++) {
								buf = in.readLine();
								if (buf == null)
									buf = "ia&8g)@1Ki";
								if (buf.equals("ia&8g)@1Ki"))
									break;
								shoplist[i].putString("goodsid",buf);
								buf = in.readLine();
								if(buf==null)
									buf="0";
								shoplist[i].putString("result",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								shoplist[i].putString("name",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								shoplist[i].putString("func",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								shoplist[i].putString("price",buf);
								buf = in.readLine();
								if(buf==null)
									buf="";
								shoplist[i].putString("seller",buf);
							}
							shoplist[0].putInt("length", i);
							shopnote = in.readLine();
							if (shopnote == null)
								shopnote = "";
							if (shopnote.equals("ia&8g)@1Ki")) {
								shopnote = in.readLine();
								if (shopnote == null)
									shopnote = "";
							}
						}

						if (hgetshop != null) {
							Message msg = hgetshop.obtainMessage();
							hgetshop.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server2 != null) {
						try {
							server2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	public void UseResult(final String resultid, final String result, final String tuserid) {
		new Thread() {
			public void run() {
				Socket server = null, server2 = null;
				BufferedReader in = null;
				PrintWriter out = null;

				try {
					String DPaddr;
					int DPport;
					try {
						server = new Socket("dispatch.example", 51700);
						server.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server
								.getInputStream()));
						DPaddr = in.readLine();
						DPport = Integer.parseInt(in.readLine());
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
						if (server != null) {
							try {
								server.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}

					try {
						server2 = new Socket(DPaddr, DPport);
						server2.setSoTimeout(1000 * 30);
						in = new BufferedReader(new InputStreamReader(server2
								.getInputStream(), "GBK"));
						out = new PrintWriter(new BufferedWriter(
								new OutputStreamWriter(server2
										.getOutputStream(), "GBK")), true);

						String buf = in.readLine();
						if (!buf.equals("!@#%^DR422f"))
							return;
						out.println(136);
						out.println(userid);
						out.println(password);
						if(resultid.equals(""))
	                        out.println("r"+result);
						else
	                        out.println(resultid);
						out.println(tuserid);
						String message = in.readLine();
	                    if(message==null)
	                    	message="";
						String instruction = in.readLine();
	                    if(instruction==null)
	                    	instruction="";
						String inspara = in.readLine();
	                    if(inspara==null)
	                    	inspara="";
						String del = in.readLine();
						if(del==null)
							del="1";
						try {
							curlove = Integer.parseInt(in.readLine());
						} catch (Exception e) {
							e.printStackTrace();
						}
	                    resultnote=in.readLine();
	                    if(resultnote==null)
	                    	resultnote="";
						//执行动作
						General.ApplyInstruction(instruction,inspara);

						if(huse!=null)
						{
							Message msg = huse.obtainMessage();
							Bundle b = new Bundle();
							b.putString("message",message);
							b.putString("del",del);
							msg.setData(b);
							huse.sendMessage(msg);
						}
					} catch (Exception e) {
						e.printStackTrace();
						return;
					}
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server2 != null) {
						try {
							server2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}
}
