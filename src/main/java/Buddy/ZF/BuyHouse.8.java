package Buddy.ZF;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class BuyHouse extends Activity {
	Handler handler;
	String r_user;
	String r_rank;
	String r_maxmoney;
	String r_minweek;
	String r_avgweek;
	String r_avgstanding;
	String r_gamenbr;
	int rankpage;
	int recordnbr;
	int gamenbr;
	
	public void UploadScoreMFJ() {
		Socket s = null;
		Socket s2=null;
		BufferedReader br = null;
		BufferedReader br2 = null;
		FileReader fr = null;
		PrintWriter pw = null;
		boolean frflag=false;
		
		File v8_file = new File("/data/data/Buddy.ZF/v8.ini");
		if (v8_file.exists()){
    		File tmpfile = new File("/data/data/Buddy.ZF/v8.initmp");
    		v8_file.renameTo(tmpfile);
    		
		// trying to get server
		try {
			s = new Socket("www.scoreboard.example", 51700);
			s.setSoTimeout(30000);
			br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String DPaddr=br.readLine(); 	//message from server
			int DPport=Integer.parseInt(br.readLine()); 	//message from server
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (s!=null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (DPaddr!=null) {
				try {
					s2=new Socket(DPaddr, DPport);
					s2.setSoTimeout(30000);
					br2 = new BufferedReader(new InputStreamReader(s2.getInputStream(),"GBK"));
					pw=new PrintWriter(new BufferedWriter(new OutputStreamWriter(s2.getOutputStream(),"GBK")),true);
					String messagein = br2.readLine();
					if (messagein.equals("!@#%^DR422f")) {
						pw.println(82);
						fr=new FileReader(tmpfile);
						frflag=true;
						br=new BufferedReader(fr);
						pw.println(br.readLine());
						pw.println(br.readLine());
						// all values are read and decrypted before any of them is sent
						String status2Send=br.readLine();	//succ time
						if (status2Send==null) status2Send="0";
						status2Send=General.Decrypt(status2Send);
						
						String status2SendFail=br.readLine();	//fail time
						if (status2SendFail==null) status2SendFail="0";
						status2SendFail=General.Decrypt(status2SendFail);
						
						String status2SendWeek=br.readLine();	//week
						if (status2SendWeek==null) status2SendWeek="0";
						status2SendWeek=General.Decrypt(status2SendWeek);
						
						String status2SendStanding=br.readLine();	//standing
						if (status2SendStanding==null) status2SendStanding="0";
						status2SendStanding=General.Decrypt(status2SendStanding);
						
						String status2Send2=br.readLine();	//min week
						if (status2Send2==null) status2Send2="52";
						status2Send2=General.Decrypt(status2Send2);
						String status2Send3=br.readLine();	//max money, with a trailing flag character
						if (status2Send3==null) status2Send3="0";
						status2Send3=General.Decrypt(status2Send3);
						String status2Send4="o";
						if (status2Send3.contains("o")) {
							status2Send4="o";
							status2Send3=status2Send3.substring(0, status2Send3.length()-1);
						} else if (status2Send3.contains("<")) {
							status2Send4="<";
							status2Send3=status2Send3.substring(0, status2Send3.length()-1);
						} else if (status2Send3.contains(">")) {
							status2Send4=">";
							status2Send3=status2Send3.substring(0, status2Send3.length()-1);
						} else if (status2Send3.contains("x")) {
							status2Send4="x";
							status2Send3=status2Send3.substring(0, status2Send3.length()-1);
						}
						status2Send3=Integer.toString(General.Decryptint(Integer.parseInt(status2Send3)));
						status2Send3=status2Send3+status2Send4;
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2Send))));	//succ time
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2SendFail))));	//fail time
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2SendWeek))));	//week
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2SendStanding))));	//standing
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2Send2)))+"|"+status2Send3);	//min week | max money
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br!=null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (frflag) {
						try {
							fr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					tmpfile.delete();
					if (br2!=null) {
						try {
							br2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (pw!=null) {
						pw.close();
					}
					if (s2!=null) {
						try {
							s2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				tmpfile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (s!=null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
    	}
	}
	
	public void GetOnePageRankingMFJ(int nbr) {
		Socket s = null;
		Socket s2=null;
		BufferedReader br = null;
		BufferedReader br2 = null;
		PrintWriter pw = null;
		
		r_user="";
		r_rank="";
		r_maxmoney="";
		r_minweek="";
		r_avgweek="";
		r_avgstanding="";
		r_gamenbr="";
		String credential[]=General.GetName();
		String id=credential[0];
		String pw2=credential[1];
				
		// trying to get server
		try {
			s = new Socket("www.scoreboard.example", 51700);
			s.setSoTimeout(30000);
			br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String DPaddr=br.readLine(); 	//message from server
			int DPport=Integer.parseInt(br.readLine()); 	//message from server
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (s!=null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (DPaddr!=null) {
				try {
					s2=new Socket(DPaddr, DPport);
					s2.setSoTimeout(30000);
					br2 = new BufferedReader(new InputStreamReader(s2.getInputStream(),"GBK"));
					pw=new PrintWriter(new BufferedWriter(new OutputStreamWriter(s2.getOutputStream(),"GBK")),true);
					String messagein = br2.readLine();
					if (messagein.equals("!@#%^DR422f")) {
						//messages sent from here
						pw.println(31);
						pw.println(nbr);
						pw.println(id);
						pw.println(pw2);
						rankpage=Integer.parseInt(br2.readLine());
						recordnbr=Integer.parseInt(br2.readLine());
						gamenbr=Integer.parseInt(br2.readLine());
						if (recordnbr>0) {
							messagein = br2.readLine();
							int j=(rankpage-1)*20+1;
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_user="用户"+"\n\n"+messagein;
									r_rank="排名"+"\n\n"+j;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_user=r_user+"\n"+messagein;
								messagein = br2.readLine();
								j=j+1;
								r_rank=r_rank+"\n"+j;
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_maxmoney="最多恢复体力"+"\n\n"+messagein;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_maxmoney=r_maxmoney+"\n"+messagein;
								messagein = br2.readLine();
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_minweek="最快"+"\n\n"+messagein;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_minweek=r_minweek+"\n"+messagein;
								messagein = br2.readLine();
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_avgweek="平均"+"\n\n"+messagein;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_avgweek=r_avgweek+"\n"+messagein;
								messagein = br2.readLine();
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_avgstanding="名声"+"\n\n"+GenerateTitle(Integer.parseInt(messagein));
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_avgstanding=r_avgstanding+"\n"+GenerateTitle(Integer.parseInt(messagein));
								messagein = br2.readLine();
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_gamenbr="局数"+"\n\n"+messagein;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_gamenbr=r_gamenbr+"\n"+messagein;
								messagein = br2.readLine();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br2!=null) {
						try {
							br2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (pw!=null) {
						pw.close();
					}
					if (s2!=null) {
						try {
							s2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				if (handler!=null) {
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler!=null) {
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		} finally {
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (s!=null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
