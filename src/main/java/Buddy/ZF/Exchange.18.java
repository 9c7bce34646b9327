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
	private String userid, password;
	private Handler hpublish;

	public void SendAlbumStar(final String albumid, final String tuserid, final String star) {
		new Thread() {
			@Override
			public void run() {
				Socket ss = null;
				BufferedReader textin = null;
				Socket sock = null;
				PrintWriter out = null;
				String hnm = "";
				int port = 0;
				// First ask the directory server for the address of the data server
				try {
					try {
						ss = new Socket("www.photoshare.example", 51700);
						ss.setSoTimeout(30000);
						textin = new BufferedReader(
								new InputStreamReader(ss
										.getInputStream()));
						hnm = textin.readLine();
						port = Integer.parseInt(textin.readLine());
					} catch (Exception dnmx) {
						dnmx.printStackTrace();
						return;
					}
				} finally {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (ss != null) {
						try {
							ss.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (hnm == null) {
					return;
				}
				try {
					sock = new Socket(hnm, port);
					sock.setSoTimeout(30000);
					textin = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(),
									"GBK")), true);
					String msg = textin.readLine();
					if (msg.equals("!@#%^DR422f")) {
						out.println(177);
						out.println(userid);
						out.println(password);
						out.println(albumid);
						out.println(tuserid);
						out.println(star);
					}
				} catch (Exception isre) {
					isre.printStackTrace();
				} finally {
					if (textin != null) {
						try {
							textin.close();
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
				}
			}
		}.start();
	}
	
	public void SendComplaint(final String albumid) {
		new Thread() {
			@Override
			public void run() {
				Socket ss = null;
				BufferedReader textin = null;
				Socket sock = null;
				PrintWriter out = null;
				String hnm = "";
				int port = 0;
				try {
					try {
						ss = new Socket("www.photoshare.example", 51700);
						ss.setSoTimeout(30000);
						textin = new BufferedReader(
								new InputStreamReader(ss
										.getInputStream()));
						hnm = textin.readLine();
						port = Integer.parseInt(textin.readLine());
					} catch (Exception dnmx) {
						dnmx.printStackTrace();
						return;
					}
				} finally {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (ss != null) {
						try {
							ss.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (hnm == null) {
					return;
				}
				try {
					sock = new Socket(hnm, port);
					sock.setSoTimeout(30000);
					textin = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(),
									"GBK")), true);
					String msg = textin.readLine();
					if (msg.equals("!@#%^DR422f")) {
						out.println(182);
						out.println(userid);
						out.println(password);
						out.println(albumid);
					}
				} catch (Exception isre) {
					isre.printStackTrace();
				} finally {
					if (textin != null) {
						try {
							textin.close();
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
				}
			}
		}.start();
	}
	
	public void PublishAlbum(final String albumid, final String type) {
		new Thread() {
			@Override
			public void run() {
				Socket ss = null;
				BufferedReader textin = null;
				Socket sock = null;
				PrintWriter out = null;
				String hnm = "", succ = "0", result = "";
				int port = 0;
				try {
					try {
						ss = new Socket("www.photoshare.example", 51700);
						ss.setSoTimeout(30000);
						textin = new BufferedReader(
								new InputStreamReader(ss
										.getInputStream()));
						hnm = textin.readLine();
						port = Integer.parseInt(textin.readLine());
					} catch (Exception dnmx) {
						dnmx.printStackTrace();
						return;
					}
				} finally {
					if (textin != null) {
						try {
							textin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (ss != null) {
						try {
							ss.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (hnm == null) {
					if (textin != null) {
						try {
							textin.close();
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
					if (hpublish != null) {
						Bundle mData = new Bundle();
						mData.putString("result", result);
						Message msg = hpublish.obtainMessage();
						try {
							msg.arg1 = Integer.parseInt(succ);
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg.setData(mData);
						hpublish.sendMessage(msg);
					}
					return;
				}
				try {
					sock = new Socket(hnm, port);
					sock.setSoTimeout(30000);
					textin = new BufferedReader(new InputStreamReader(sock
							.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(sock.getOutputStream(),
									"GBK")), true);
					String msg = textin.readLine();
					if (msg.equals("!@#%^DR422f")) {
						out.println(192);
						out.println(userid);
						out.println(password);
						out.println(albumid);
						out.println(type);
						succ = textin.readLine();
						if (succ == null)
							succ = "0";
						result = textin.readLine();
						if (result == null)
							result = "0";
					}
				} catch (Exception isre) {
					isre.printStackTrace();
				} finally {
					if (textin != null) {
						try {
							textin.close();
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
					// Report the outcome to the UI handler whatever happened
					if (hpublish != null) {
						Bundle mData = new Bundle();
						mData.putString("result", result);
						Message msg = hpublish.obtainMessage();
						try {
							msg.arg1 = Integer.parseInt(succ);
						} catch (Exception e) {
							e.printStackTrace();
						}
						msg.setData(mData);
						hpublish.sendMessage(msg);
					}
				}
			}
		}.start();
	}
}
