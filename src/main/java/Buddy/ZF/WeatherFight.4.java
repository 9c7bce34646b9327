package Buddy.ZF;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class WeatherFight extends Activity {

	Bundle info;
	boolean downloadingrecord;
	Handler handlersignin;
	Bundle[] ranklist;
	Bundle[] chancelist;
	String[] weather;
	String[] special;
	String[] specialdes;
	String[] allrecord;
	String[] allrecordtime;
	String[] allrecordid;
	String userid;
	String password;
	String lastrecordid;
	int[] viewhis;
	int level;//将要进入的页面
	ArrayList<HashMap<String, Object>> listItem_rank;
	ArrayList<HashMap<String, Object>> listItem;
	
	
	public void ShowWFInfo() {
		setContentView(R.layout.weatherfight_info);

		SetResourcefromUrl("head_weatherfight", R.id.listhead, null, true);
		SetResourcefromUrl("weatherfightbg_info", R.id.bg1, null, false);
		SetResourcefromUrl("wf_infotitle", R.id.infotitle, null, false);

		level = 1;
		viewhis[level] = 6;
		String line;
				
		line = info.getString("salary");
		if (line == null) {line = "";}
		TextView tsalary = (TextView) findViewById(R.id.salary);
		tsalary.setText(line);

		line = info.getString("tomorrowmoney");
		if (line == null) {line = "";}
		TextView ttomorrowmoney = (TextView) findViewById(R.id.tomorrowmoney);
		ttomorrowmoney.setText(line);
		
		line = info.getString("level");
		if (line == null) {line = "";}
		ImageView tlevel = (ImageView) findViewById(R.id.level);
		tlevel.setBackgroundResource(General.LevelToImg(line));
		
		line = info.getString("exp");
		if (line == null) {line = "";}
		TextView texp = (TextView) findViewById(R.id.exp);
		texp.setText(line);

		line = info.getString("nextexp");
		if (line == null) {line = "";}
		TextView tnextexp = (TextView) findViewById(R.id.nextexp);
		tnextexp.setText(line);


		//-------我的道具-------		
		line = info.getString("tool1");
		if (line == null) {line = "";}
		TextView ttool1 = (TextView) findViewById(R.id.ttool1);
		ttool1.setText(line);
		
		line = info.getString("tool2");
		if (line == null) {line = "";}
		TextView ttool2 = (TextView) findViewById(R.id.ttool2);
		ttool2.setText(line);
		
		line = info.getString("tool3");
		if (line == null) {line = "";}
		TextView ttool3 = (TextView) findViewById(R.id.ttool3);
		ttool3.setText(line);

		line = info.getString("tool4");
		if (line == null) {line = "";}
		TextView ttool4 = (TextView) findViewById(R.id.ttool4);
		ttool4.setText(line);
		
		line = info.getString("tool5");
		if (line == null) {line = "";}
		TextView ttool5 = (TextView) findViewById(R.id.ttool5);
		ttool5.setText(line);
		
		line = info.getString("tool6");
		if (line == null) {line = "";}
		TextView ttool6 = (TextView) findViewById(R.id.ttool6);
		ttool6.setText(line);

		line = info.getString("tool7");
		if (line == null) {line = "";}
		TextView ttool7 = (TextView) findViewById(R.id.ttool7);
		ttool7.setText(line);
		
		line = info.getString("tool8");
		if (line == null) {line = "";}
		TextView ttool8 = (TextView) findViewById(R.id.ttool8);
		ttool8.setText(line);

		//-------我的可挑战天气列表-------
		ListView list = (ListView) findViewById(R.id.mychancelist);	

		ArrayList<HashMap<String, Object>> listItem = new ArrayList<HashMap<String, Object>>();
    	SpecialAdapter listItemAdapter = new SpecialAdapter(this,listItem,R.layout.weatherfight_listitem_chance,   
				new String[] {"title","chance","des"}, 
				new int[] {R.id.title,R.id.chance,R.id.des}
		);  

		list.setAdapter(listItemAdapter);
		for(int i=0;i<chancelist.length;i++)  
		{  
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			line = chancelist[i].getString("title"); if (line == null) {line = "";}
			map.put("title",line); 
			line = chancelist[i].getString("chance"); if (line == null) {line = "";}
			map.put("chance",line); 
			line = chancelist[i].getString("des"); if (line == null) {line = "";}
			map.put("des",line); 
			if ((i % 2) == 0) {map.put("type","16");} else {map.put("type","15");}
			listItem.add(map);  
		}
		listItemAdapter.notifyDataSetChanged();  
	}	


	
	public void AddRank() {
		if (viewhis[level] != 5) {return;}
		
		ListView list = (ListView) findViewById(R.id.ranklist); 
		SpecialAdapter listItemAdapter_rank = (SpecialAdapter)list.getAdapter();

		String win1="";
		
		listItem_rank.clear();
		int i = 0;
		while (true) {
			if (i >= 20) { break;}
			if (ranklist[i].getInt("flag") != 1) { break;}
			
			String ruserid = ranklist[i].getString("userid"); if (ruserid == null) {ruserid = "";}
			
			String rank = ranklist[i].getString("rank");	
			if (rank == null) {rank = "";}
			rank = "排名：" + rank;
			
			String level = ranklist[i].getString("level");	
			if (level == null) {level = "";}
			
			String win = ranklist[i].getString("win");  	
			if (win == null) {win = "";}
			
			String lose = ranklist[i].getString("lose");	
			if (lose == null) {lose = "";}
			try {
				win1 = Integer.toString(Integer.parseInt(win) - Integer.parseInt(lose));
			} 
			catch (Exception e) {e.printStackTrace();}
			win = "胜：" + win;
			lose = "负：" + lose;
			win1 = "净胜：" + win1;
						
			String draw = ranklist[i].getString("draw");	
			if (draw == null) {draw = "";}
			draw = "平：" + draw;
			
			String gamenbr = ranklist[i].getString("gamenbr");
			if (gamenbr == null) {gamenbr = "";}
			gamenbr = "总局数：" + gamenbr;
			
			String winrate = ranklist[i].getString("winrate");	
			if (winrate == null) {winrate = "";}
			winrate = "总胜率：" + winrate + "%";
			
			String attack = ranklist[i].getString("attack");	
			if (attack == null) {attack = "";}
			attack = "进攻：" + attack;
			
			String attackwinrate = ranklist[i].getString("attackwinrate");	
			if (attackwinrate == null) {attackwinrate = "";}
			attackwinrate = "进攻胜率：" + attackwinrate + "%";

			String defense = ranklist[i].getString("defense");	
			if (defense == null) {defense = "";}
			defense = "防守：" + defense;
			
			String defensewinrate = ranklist[i].getString("defensewinrate");	
			if (defensewinrate == null) {defensewinrate = "";}
			defensewinrate = "防守胜率：" + defensewinrate + "%";
			
			HashMap<String, Object> map = new HashMap<String, Object>(); 
			map.put("userid",ruserid); 
			
			map.put("level",General.LevelToImg(level));
			map.put("rank",rank); 
			map.put("win",win); 
			map.put("lose",lose); 
			map.put("draw",draw); 
			map.put("win1",win1); 
			map.put("gamenbr",gamenbr); 
			map.put("winrate",winrate); 
			map.put("attack",attack); 
			map.put("attackwinrate",attackwinrate); 
			map.put("defense",defense); 
			map.put("defensewinrate",defensewinrate); 
			
			if (ruserid.toUpperCase().equals(userid.toUpperCase())) {map.put("type","17");}
			else {
				if ((i % 2) == 0) {map.put("type","16");} else {map.put("type","15");}
			}
			listItem_rank.add(map);
			ranklist[i].putInt("flag", 0);
			i++;
		}
		
		listItemAdapter_rank.notifyDataSetChanged();	
	}

	public void AddRecord() {
		if ((viewhis[level] != 3) && (viewhis[level] != 4)) {return;}
		ListView list = (ListView) findViewById(R.id.recordlist);
		SpecialAdapter listItemAdapter = (SpecialAdapter) list.getAdapter();

		int n = listItem.size();
		if (n > 0) {
			String time = (String) listItem.get(n - 1).get("time");
			if (time == null) {time = "";}
			if (time.equals("小V正在为您下载中。。。")) {listItem.remove(n - 1);}
			listItemAdapter.notifyDataSetChanged();
		}

		HashMap<String, Object> map;
		int j = listItem.size();
		int i;
		for (i = 0; i < 40; i++) {
			map = new HashMap<String, Object>();
			if (allrecordid[i].equals("eo*f#$%c91")) {break;}
			map.put("time", allrecordtime[i]);
			map.put("describ", allrecord[i]);
			map.put("id", allrecordid[i]);
			if ((j % 2) == 0) {
				if ((i % 2) == 0) {map.put("type","16");} else {map.put("type","15");}
			}
			else {
				if ((i % 2) == 0) {map.put("type","15");} else {map.put("type","16");}
			}
			listItem.add(map);
		}//for
		if (i > 0) {lastrecordid = allrecordid[i - 1];}

		listItemAdapter.notifyDataSetChanged();

		allrecordid[0] = "eo*f#$%c91";
		downloadingrecord = false;
	}
	

	public void SignIn(final int cityid) {

		new Thread() {//签到

			@Override
			public void run() {
				Socket server = null, server1 = null;
				BufferedReader in = null;
				PrintWriter out = null;
				String messagein, messageout, dpAddr; 
				int dpPort;
								
				try {
					server = new Socket("www.dispatch-host.example", 51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));

					dpAddr = in.readLine();
					dpPort = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {e.printStackTrace();}							
					}						
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {e.printStackTrace();}							
					}						
				}//finish

				
				try {
					server1 = new Socket(dpAddr, dpPort);
					server1.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server1.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server1.getOutputStream(),"GBK")),true);
					
					messagein = in.readLine();
					if (messagein.equals("!@#%^DR422f")) {
						messageout = "101"; out.println(messageout);
						messageout = WeatherFight.this.userid; out.println(messageout);
						messageout = WeatherFight.this.password; out.println(messageout);
						messageout = Integer.toString(cityid); out.println(messageout);
						
						messagein = in.readLine(); if (messagein == null) {messagein = "0";}
						if (messagein.equals("1")) {	
							for (int i=0;i<6;i++) {
								weather[i] = in.readLine(); if (weather[i] == null) {weather[i] = "晴";}								
								if ((weather[i].equals("")) || (weather[i].equals("null"))) { weather[i] = "晴"; }
								
								special[i] = in.readLine(); if (special[i] == null) {special[i] = "0";}
								specialdes[i] = in.readLine(); if (specialdes[i] == null) {specialdes[i] = "";}
							}//for
							special[6] = in.readLine(); if (special[6] == null) {special[6] = "0";}
						}//if
					}//if
					
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {e.printStackTrace();}							
					}
					if (out != null) {
						out.close();
					}						
					if (server1 != null) {
						try {
							server1.close();
						} catch (IOException e) {e.printStackTrace();}							
					}						
				}//finish
				
				if (handlersignin != null) {
					Message msg = handlersignin.obtainMessage();
					handlersignin.sendMessage(msg);	//天气战场数据传送完毕
				}
			}//run
		}.start();

	}//SignIn	

}
