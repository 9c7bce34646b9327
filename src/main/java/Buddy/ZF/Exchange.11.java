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
	
	Bundle mystar;
	
	private Handler hgetmystar;
	
	public void GetMyStar() {
		new Thread() {
			public void run() {
				Socket sock = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String url = null;
				int port = 0;
				
				// ask the directory server for the data server's address and port
				try {
					sock = new Socket("dir.example", 51700);
					sock.setSoTimeout(30000);

					in = new BufferedReader(new InputStreamReader(sock
							.getInputStream()));

					url = in.readLine();
					port = Integer.parseInt(in.readLine());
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

					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (url == null) {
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

					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (hgetmystar != null) {
						Message m = hgetmystar.obtainMessage();
						hgetmystar.sendMessage(m);
					}

					return;
				}

				try {
					sock = new Socket(url, port);
					sock.setSoTimeout(30000);

					in = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));

					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(), "GBK")),
							true);
					
					String line = null;
					int cc = 0;
					int ch = 0;
					int cm = 0;

					int mc = 0;
					int mh = 0;
					int mm = 0;
					
					line = in.readLine();
					// server greeting; then send request code 179 with credentials
					if (line.equals("!@#%^DR422f")) {
							out.println(179);
							out.println(userid);
							out.println(password);
							
							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("albumnbr", line);

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("photonbr", line);

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("charming", line);

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("charminglevel", line);

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("nextcharming", line);
							
							try {
								line = in.readLine();
								cc = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("charmingr", Integer.toString(cc));
							
							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("hot", line);

							try {
								line = in.readLine();
								ch = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("hotr", Integer.toString(ch));
							
							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("moneyget", line);

							try {
								line = in.readLine();
								cm = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("moneygetr", Integer.toString(cm));

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("ycharming", line);

							try {
								line = in.readLine();
								mc = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("ycharmingr", Integer.toString(mc));

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("yhot", line);

							try {
								line = in.readLine();
								mh = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("yhotr", Integer.toString(mh));

							line = in.readLine();
							if (line == null) {
								line = "";
							}
							mystar.putString("ymoneyget", line);

							try {
								line = in.readLine();
								mm = Integer.parseInt(line);
							} catch (Exception e) {
								e.printStackTrace();
							}
							mystar.putString("ymgetr", Integer.toString(mm));
							
							if (cc == mc) {
								mystar.putInt("changec", 0);
							} else if (cc > mc) {
								mystar.putInt("changec", 1);
							} else {
								mystar.putInt("changec", -1);
							}

							if (ch == mh) {
								mystar.putInt("changeh", 0);
							} else if (ch > mh) {
								mystar.putInt("changeh", 1);
							} else {
								mystar.putInt("changeh", -1);
							}

							if (cm == mm) {
								mystar.putInt("changem", 0);
							} else if (cm > mm) {
								mystar.putInt("changem", 1);
							} else {
								mystar.putInt("changem", -1);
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
					
					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if (hgetmystar != null) {
						Message m = hgetmystar.obtainMessage();
						hgetmystar.sendMessage(m);
					}
				}
			}
		}.start();
	}
	
	private Handler hgetacontribute;
	
	ArrayList<HashMap<String,Object>> li_acontribute;
	
	public void GetAlbumContribute(
			final String type) {
		new Thread() {
			public void run() {
				Socket sock = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String url = null;
				int port = 0;

				// ask the directory server for the data server's address and port
				try {
					sock = new Socket("dir.example", 51700);
					sock.setSoTimeout(30000);

					in = new BufferedReader(new InputStreamReader(sock
							.getInputStream()));

					url = in.readLine();
					port = Integer.parseInt(in.readLine());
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

					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (url == null) {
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

					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (hgetacontribute != null) {
						Message m = hgetacontribute.obtainMessage();
						hgetacontribute.sendMessage(m);
					}

					return;
				}

				try {
					sock = new Socket(url, port);
					sock.setSoTimeout(30000);

					in = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));

					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(), "GBK")),
							true);

					String line = null;

					line = in.readLine();
					// server greeting; then send request code 180 with credentials and type
					if (line.equals("!@#%^DR422f")) {
							out.println(180);
							out.println(userid);
							out.println(password);
							out.println(type);
							
							li_acontribute.clear();
							
							// read album entries until the end marker or end of stream
							while (true) {
								line = in.readLine();
								if (line == null) {
									line = "ia&8g)@1Ki";
								}
								
								if (line.equals("ia&8g)@1Ki")) {
									break;
								} else {
									HashMap<String,Object> map = new HashMap<String,Object>();
									map.put("title", line);

									line = in.readLine();
									if (line == null) {
										line = "照片数：";
									}
									line = "照片数：" + line;
									map.put("photonbr", line);

									line = in.readLine();
									if (line == null) {
										line = "相册价值：";
									}
									line = "相册价值：" + line;
									map.put("score", line);
									
									line = in.readLine();
									if (line == null) {
										line = "贡献魅力：";
									}
									line = "贡献魅力：" + line;
									map.put("charming", line);
									
									line = in.readLine();
									if (line == null) {
										line = "人气：";
									}
									line = "人气：" + line;
									map.put("hot", line);

									line = in.readLine();
									if (line == null) {
										line = "贡献收入：";
									}
									line = "贡献收入：" + line;
									map.put("moneyget", line);

									map.put("type", "29");
									li_acontribute.add(map);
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
					
					if (sock != null) {
						try {
							sock.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					if (hgetacontribute != null) {
						Message m = hgetacontribute.obtainMessage();
						hgetacontribute.sendMessage(m);
					}
				}
			}
		}.start();
	}
}
