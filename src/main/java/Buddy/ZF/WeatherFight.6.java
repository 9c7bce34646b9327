package Buddy.ZF;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class WeatherFight extends Activity {


	String password;
	String userid;
	Bundle[] userlist;
	String allrecord[];
	String allrecordid[];
	String allrecordtime[];
	Handler handlergetrecord;
	Handler handleruserlist;

	public void GetAllRecord(final String relateduserid, final String lastid) {
		new Thread() {
			public void run() {
				Socket getserver = null;
				BufferedReader DPin = null;
				PrintWriter DPout = null;
				String DPaddr;
				int DPport;
				// The first server answers with the address and port of the data server
				Socket server = null;
				BufferedReader in = null;
				try {
					server = new Socket("www.dispatch.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(
							new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (server != null)
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

				try {
					getserver = new Socket(DPaddr, DPport);
					getserver.setSoTimeout(30000);
					DPin = new BufferedReader(new InputStreamReader(
							getserver.getInputStream(), "GBK"));
					DPout = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(getserver.getOutputStream(),
									"GBK")), true);
					String messagein = DPin.readLine();
					if (messagein.equals("!@#%^DR422f")) {
						DPout.println(106);
						DPout.println(userid);
						DPout.println(password);
						DPout.println(relateduserid);
						DPout.println(lastid);
						for (int i = 0; i < 40; i++) {
							allrecordid[i] = DPin.readLine();
							if (allrecordid[i] == null)
								allrecordid[i] = "eo*f#$%c91";
							if (allrecordid[i].equals("eo*f#$%c91"))
								break;
							allrecordtime[i] = DPin.readLine();
							if (allrecordtime[i] == null)
								allrecordtime[i] = "";
							allrecord[i] = DPin.readLine();
							if (allrecord[i] == null)
								allrecord[i] = "";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (DPin != null)
						try {
							DPin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (DPout != null)
						DPout.close();
					if (getserver != null)
						try {
							getserver.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				if (handlergetrecord != null) {
					Message m = handlergetrecord.obtainMessage();
					handlergetrecord.sendMessage(m);
				}
			}
		}.start();
	}

	public void GetUserList() {

		new Thread() {
			public void run() {
				Socket getserver = null;
				BufferedReader DPin = null;
				PrintWriter DPout = null;
				String DPaddr;
				int DPport;
				// The first server answers with the address and port of the data server
				Socket server = null;
				BufferedReader in = null;
				try {
					server = new Socket("www.dispatch.example",51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(
							new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (in != null)
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (server != null)
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}

				try {
					getserver = new Socket(DPaddr, DPport);
					getserver.setSoTimeout(30000);
					DPin = new BufferedReader(new InputStreamReader(
							getserver.getInputStream(), "GBK"));
					DPout = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(getserver.getOutputStream(),
									"GBK")), true);
					String messagein = DPin.readLine();
					if (messagein.equals("!@#%^DR422f")) {
						DPout.println(102);
						DPout.println(userid);
						DPout.println(password);
						int i;
						for (i = 0; i < 40; i++) {
							messagein = DPin.readLine();
							if (messagein == null)
								messagein = "";
							if (messagein.equals("eo*f#$%c91"))
								break;
							userlist[i].putString("userid", messagein);
							messagein = DPin.readLine();
							if (messagein == null)
								messagein = "";
							userlist[i].putString("win", messagein);
							messagein = DPin.readLine();
							if (messagein == null)
								messagein = "";
							userlist[i].putString("lose", messagein);
							messagein = DPin.readLine();
							if (messagein == null)
								messagein = "";
							userlist[i].putString("winrate", messagein);
							userlist[i].putString("result", "-1");
							userlist[i].putString("flag", "1");
						}
						if (i < 40)
							userlist[i].putString("flag", "0");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (DPin != null)
						try {
							DPin.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					if (DPout != null)
						DPout.close();
					if (getserver != null)
						try {
							getserver.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
				}
				if (handleruserlist != null) {
					Message m = handleruserlist.obtainMessage();
					handleruserlist.sendMessage(m);
				}
			}
		}.start();
	}

	@SuppressWarnings("resource")
	public int ReadCurCity() {
		int curcity = 0;
		String filename = "/data/data/Buddy.ZF/WEATHER/v25.ini";
		File f = new File(filename);
		if (!f.exists()) {
			return -2;
		}
		FileReader fr = null;
		BufferedReader br = null;
		try {
			fr = new java.io.FileReader(f);
			br = new BufferedReader(fr);
			String str = br.readLine();
			boolean error = false;
			try {
				curcity = Integer.parseInt(str);
				if ((curcity < 0) || (curcity > 4))
					error = true;
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
				error = true;
			}
			if (!error) {
				for (int i = 0; i <= curcity; i++) {
					str = br.readLine();
				}
				if (str == null)
					str = "";
				if (str.equals(""))
					return -1;
				int r = str.indexOf("|");
				if (r == -1)
					return -2;
				str = str.substring(0, r);
				try {
					int curcode = Integer.parseInt(str);
					return curcode;
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
					error = true;
				}
			}
			if (error)
				return -2;
			return 0;
		} catch (FileNotFoundException fnfe) {
			fnfe.printStackTrace();
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (br != null)
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			if (fr != null)
				try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return -2;
	}
}
