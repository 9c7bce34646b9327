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

public class Friends extends Activity {
	String userid;
	String password;
	Bundle userinfo;
	private Handler hsearchuser;

	public void SearchTUser(final String tuser, final boolean jd,
			final ArrayList<HashMap<String, Object>> nlistitem) {
		new Thread() {
			public void run() {
				Socket clientSocket = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String hostName = "relay.example";
				int portNumber = 51700;
				Socket tempsocket = null;
				try {
					// The first server only tells which address and port to talk to
					tempsocket = new Socket(hostName, portNumber);
					tempsocket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(
							tempsocket.getInputStream()));
					hostName = in.readLine();
					portNumber = Integer.parseInt(in.readLine());
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (tempsocket != null) {
						try {
							tempsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					clientSocket = new Socket(hostName, portNumber);
					clientSocket.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(
							clientSocket.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(clientSocket
									.getOutputStream(), "GBK")), true);
					String messagein = in.readLine();
					if (messagein.equals("!@#%^DR422f")) {
						out.println(137);
						out.println(userid);
						out.println(password);
						out.println(tuser);
						if (jd) {
							out.println("1");
						} else {
							out.println("0");
						}
						String inone = in.readLine();
						if (inone == null) {
							inone = "ia&8g)@1Ki";
						}
						while (!inone.equals("ia&8g)@1Ki")) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("type", "26");
							map.put("userid", inone);
							inone = in.readLine();
							if (inone == null) {
								inone = "ia&8g)@1Ki";
							}
							nlistitem.add(map);
						}
						if (nlistitem.isEmpty()) {
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("type", "26");
							map.put("userid", "找不到符合条件的用户");
							nlistitem.add(map);
						}
						if (hsearchuser != null) {
							Message msg = hsearchuser.obtainMessage();
							hsearchuser.sendMessage(msg);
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
					if (clientSocket != null) {
						try {
							clientSocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (tempsocket != null) {
						try {
							tempsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	public void SendUserInfo() {
		if (userinfo != null) {
			new Thread() {
				public void run() {
					String interest = userinfo.getString("jbpublish");
					if (interest == null) {
						interest = "-1";
					}
					if (interest.equals("")) {
						interest = "-1";
					}
					String birthyear = userinfo.getString("birth");
					if (birthyear == null) {
						birthyear = "1900";
					}
					if (birthyear.equals("")) {
						birthyear = "1900";
					}
					String gender = userinfo.getString("sex");
					if (gender == null) {
						gender = "";
					}
					String country = userinfo.getString("country");
					if (country == null) {
						country = "";
					}
					String province = userinfo.getString("province");
					if (province == null) {
						province = "";
					}
					String city = userinfo.getString("city");
					if (city == null) {
						city = "";
					}
					String phonemodel = userinfo.getString("phonemodel");
					if (phonemodel == null) {
						phonemodel = "";
					}
					String personality = userinfo.getString("xxpublish");
					if (personality == null) {
						personality = "-1";
					}
					if (personality.equals("")) {
						personality = "-1";
					}
					String height = userinfo.getString("height");
					if (height == null) {
						height = "-1";
					}
					if (height.equals("")) {
						height = "-1";
					}
					String weight = userinfo.getString("weight");
					if (weight == null) {
						weight = "-1";
					}
					if (weight.equals("")) {
						weight = "-1";
					}
					String facialcharac = userinfo.getString("face");// 脸型
					if (facialcharac == null) {
						facialcharac = "";
					}
					String hair = userinfo.getString("hair");// 头发
					if (hair == null) {
						hair = "";
					}
					String glasses = userinfo.getString("glasses");// 眼镜
					if (glasses == null) {
						glasses = "";
					}
					String constellation = userinfo
							.getString("constellation");// 星座
					if (constellation == null) {
						constellation = "";
					}
					String blood = userinfo.getString("blood");// 血型
					if (blood == null) {
						blood = "";
					}
					String monkeychecked = userinfo.getString("character");
					if (monkeychecked == null) {
						monkeychecked = "";
					}
					Socket clientSocket = null;
					BufferedReader in = null;
					PrintWriter out = null;
					String hostName = "relay.example";
					int portNumber = 51700;
					Socket tempsocket = null;
					try {
						// The first server only tells which address and port to talk to
						tempsocket = new Socket(hostName, portNumber);
						tempsocket.setSoTimeout(30000);
						in = new BufferedReader(new InputStreamReader(
								tempsocket.getInputStream()));
						hostName = in.readLine();
						portNumber = Integer.parseInt(in.readLine());
						if (in != null) {
							try {
								in.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (tempsocket != null) {
							try {
								tempsocket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						clientSocket = new Socket(hostName, portNumber);
						clientSocket.setSoTimeout(30000);
						in = new BufferedReader(
								new InputStreamReader(clientSocket
										.getInputStream(), "GBK"));
						out = new PrintWriter(
								new BufferedWriter(
										new OutputStreamWriter(
												clientSocket
														.getOutputStream(),
												"GBK")), true);
						String messagein = in.readLine();
						if (messagein.equals("!@#%^DR422f")) {
							out.println(60);
							out.println(userid);
							out.println(password);
							out.println(interest);
							out.println(birthyear);
							out.println(gender);
							out.println(country);
							out.println(province);
							out.println(city);
							out.println(phonemodel);
							out.println(personality);
							out.println(height);
							out.println(weight);
							out.println(facialcharac);// 脸型
							out.println(hair);// 发型
							out.println(glasses);// 眼镜
							out.println(constellation);// 星座
							out.println(blood);// 血型
							out.println(monkeychecked);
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
						if (clientSocket != null) {
							try {
								clientSocket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (tempsocket != null) {
							try {
								tempsocket.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				}
			}.start();
		}
	}
}
