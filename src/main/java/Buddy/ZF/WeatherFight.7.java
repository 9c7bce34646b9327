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

public class WeatherFight extends Activity {
	// Variables shared between Activity and Threads
	Bundle[] userlist;
	Bundle[] chancelist;
	String[] vsweather;
	String[] vsspecialdes;
	String[] vsspecial;
	String[] result;
	// filled by GetWFInfo: salary, tomorrowmoney, level, exp, nextexp, tool1..tool8
	Bundle info;
	int selpos;
	boolean pillused;
	String newfighttime, newfightdes, allowtoattack, extraimg,
			extraimgnbr;

	String userid, password;
	Handler handlerchance, handlerresult;

	// Asks the server for the result of a fight against target, stores it in
	// the fields of this object and then notifies handlerresult.
	public void GetFightResult(final String target) {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String UnitedServerAddr = "www.gamehub.example";
				int UnitedServerPort = 51700;
				String DPaddr = "";
				int DPport = 0;
				Socket DPsocket = null;
				PrintWriter messageout = null;
				BufferedReader messagein = null;
				Socket usocket = null;
				BufferedReader uin = null;
				// the united server tells the address and port of the data server
				try {
					usocket = new Socket(UnitedServerAddr, UnitedServerPort);
					usocket.setSoTimeout(30000);
					uin = new BufferedReader(new InputStreamReader(usocket.getInputStream()));
					DPaddr = uin.readLine();
					DPport = Integer.parseInt(uin.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (uin != null) {
						try {
							uin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (usocket != null) {
						try {
							usocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				try {
					DPsocket = new Socket(DPaddr, DPport);
					DPsocket.setSoTimeout(30000);
					messagein = new BufferedReader(new InputStreamReader(DPsocket.getInputStream(), "GBK"));
					messageout = new PrintWriter(new BufferedWriter(new OutputStreamWriter(DPsocket.getOutputStream(), "GBK")), true);
					if (messagein.readLine().equals("!@#%^DR422f")) {
						messageout.println(104);
						messageout.println(userid);
						messageout.println(password);
						messageout.println(target);
						allowtoattack = messagein.readLine();
						if (allowtoattack == null) {
							allowtoattack = "true";
						}
						if (allowtoattack.equals("true")) {
							for (int i = 0; i < 6; i++) {
								vsweather[i] = messagein.readLine();
								if (vsweather[i] == null) {
									vsweather[i] = "晴";
								}

								vsspecialdes[i] = messagein.readLine();
								if (vsspecialdes[i] == null) {
									vsspecialdes[i] = "";
								}

								vsspecial[i] = messagein.readLine();
								if (vsspecial[i] == null) {
									vsspecial[i] = "0";
								}
							}
							vsspecial[6] = messagein.readLine();
							if (vsspecial[6] == null) {
								vsspecial[6] = "0";
							}

							for (int i = 0; i < 8; i++) {
								result[i] = messagein.readLine();
								if (result[i] == null) {
									result[i] = "0";
								}
							}

							newfighttime = messagein.readLine();
							if (newfighttime == null) {
								newfighttime = "";
							}

							newfightdes = messagein.readLine();
							if (newfightdes == null) {
								newfightdes = "";
							}

							extraimg = messagein.readLine();
							extraimgnbr = messagein.readLine();
							if (extraimgnbr == null) {
								extraimgnbr = "0";
							}

							String pillstatus = messagein.readLine();
							if (pillstatus == null) {
								pillstatus = "0";
							}
							if (pillstatus.equals("1")) {
								pillused = true;
							} else {
								pillused = false;
							}

							if (result[7].contains("-")) {
								userlist[selpos].putString("result", "2");
							} else if (result[7].equals("0")) {
								userlist[selpos].putString("result", "0");
							} else {
								userlist[selpos].putString("result", "1");
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (messagein != null) {
						try {
							messagein.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (messageout != null) {
						messageout.close();
					}
					if (DPsocket != null) {
						try {
							DPsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				if (handlerresult != null) {
					Message msg = handlerresult.obtainMessage();
					handlerresult.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

	public void GetWFInfo() {
		Thread thread = new Thread() {
			@Override
			public void run() {
				String DPaddr = "";
				int DPport = 0;
				String UnitedServerAddr = "www.gamehub.example";
				int UnitedServerPort = 51700;

				Socket DPsocket = null;
				Socket uss = null; // united server socket
				PrintWriter messageout = null;
				BufferedReader messagein = null;
				BufferedReader uin = null; // United server input

				try {
					uss = new Socket(UnitedServerAddr, UnitedServerPort);
					uss.setSoTimeout(30000);
					uin = new BufferedReader(new InputStreamReader(uss.getInputStream()));
					DPaddr = uin.readLine(); // get dp address
					DPport = Integer.parseInt(uin.readLine()); // get dp port
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (uin != null) {
						try {
							uin.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (uss != null) {
						try {
							uss.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}

				try {
					DPsocket = new Socket(DPaddr, DPport);
					DPsocket.setSoTimeout(30000);
					messagein = new BufferedReader(new InputStreamReader(
							DPsocket.getInputStream(), "GBK"));
					messageout = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(DPsocket.getOutputStream(),
									"GBK")), true);
					if (messagein.readLine().equals("!@#%^DR422f")) {
						messageout.println(108);
						// get Info about user itself
						String messagein_s;
						// should be this user's id
						messageout.println(userid);
						messageout.println(password);

						messagein_s = messagein.readLine(); // self salary
						if (messagein_s == null) {
							messagein_s = "0";
						}
						info.putString("salary", messagein_s);
						messagein_s = messagein.readLine(); // next day salary
						if (messagein_s == null) {
							messagein_s = "0";
						}
						info.putString("tomorrowmoney", messagein_s);
						messagein_s = messagein.readLine(); // level
						if (messagein_s == null) {
							messagein_s = "1";
						}
						info.putString("level", messagein_s);
						messagein_s = messagein.readLine(); // exp
						if (messagein_s == null) {
							messagein_s = "0";
						}
						info.putString("exp", messagein_s);
						messagein_s = messagein.readLine(); // next exp
						if (messagein_s == null) {
							messagein_s = "0";
						}
						info.putString("nextexp", messagein_s);

						int chancelistlength = 0;
						try {
							chancelistlength = Integer.parseInt(messagein.readLine());
						} catch (Exception e) {
							e.printStackTrace();
						}
						chancelist = new Bundle[chancelistlength];
						for (int i = 0; i < chancelistlength; i++) {
							chancelist[i] = new Bundle();
							messagein_s = messagein.readLine(); // title
							if (messagein_s == null) {
								messagein_s = "";
							}
							chancelist[i].putString("title", messagein_s);
							messagein_s = messagein.readLine(); // chance
							if (messagein_s == null) {
								messagein_s = "";
							}
							chancelist[i].putString("chance", messagein_s);
							messagein_s = messagein.readLine(); // description
							if (messagein_s == null) {
								messagein_s = "";
							}
							chancelist[i].putString("des", messagein_s);
						}

						for (int i = 0; i < 8; i++) {
							messagein_s = messagein.readLine();
							if (messagein_s == null) {
								messagein_s = "×0";
							}
							if (messagein_s.equals("")) {
								messagein_s = "×0";
							}
							info.putString("tool" + Integer.toString(i + 1), "×" + messagein_s);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (messagein != null) {
						try {
							messagein.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
					if (messageout != null) {
						messageout.close();
					}
					if (DPsocket != null) {
						try {
							DPsocket.close();
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					}
				}
				if (handlerchance != null) {
					Message msg = handlerchance.obtainMessage();
					handlerchance.sendMessage(msg);
				}
			}
		};
		thread.start();
	}

}
