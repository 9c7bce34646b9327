package Buddy.ZF;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class MyItems extends Activity {
    ArrayList<HashMap<String, Object>> li_result;	//保存结果items
    	int curlove;
    	private Handler hbuygoods;
    	MyItems instance;
    	private Bundle[] shoplist;
    	String shopnote;
    	String lastgoodsid;
    	String lastresultid;
    	String resultnote;
    	String userid;
    	String password;
    	ArrayList<HashMap<String, Object>> li_resultb;	//保存结果items
		private Bundle[] resultlistb;
		ArrayList<HashMap<String, Object>> li_goods;	//保存商品items
		String lastresult;
		ArrayList<HashMap<String, Object>> li_goodsb;	//保存商品items
		private Bundle[] resultlist;
		private Bundle[] marketblist;
		int[] viewhis;	//记录历史
    	int level;	//记录历史层级	
		boolean needtarget = false;
		
	public void BuyGoods(final String goodsid,final String type,final String nbr) {
		   new Thread() {				
			@Override
 			public void run() { 
					Socket server = null;
					BufferedReader in = null;
					PrintWriter out = null;
					String messagein;
						 try {
							server = new Socket("lobby.example",51700); 
							server.setSoTimeout(30000);
							in = new BufferedReader(new InputStreamReader(server.getInputStream()));			
							String DPaddr =  in.readLine();
							int DPport = Integer.parseInt(in.readLine());
							if (in != null) {
								try { in.close(); } catch (IOException e) {e.printStackTrace(); } }
								if (server != null) { try { server.close(); } catch (IOException e) {e.printStackTrace(); } }
							 server = new Socket(DPaddr,DPport); 
						     server.setSoTimeout(30000);
						     in = new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
							 out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
							server.getOutputStream(), "GBK")),true);
							 messagein = in.readLine();
							 if (messagein.equals("!@#%^DR422f")) { //服务端握手口令				
								    out.println(197);//发送购买指令							
									out.println(userid);
									out.println(password);
									out.println(type);
									out.println(goodsid);
									out.println(nbr);

									String scurlove = in.readLine();
									String succ = in.readLine();
									String message = in.readLine();
									try {
										curlove = Integer.parseInt(scurlove);
									} catch (Exception e) {
										e.printStackTrace();
									}
									if (succ==null) {
										succ = "0";
									}
									if (message==null) {
										message = "";
									}
								if (hbuygoods != null) {					// 向处理器发一个消息
									Message msg = hbuygoods.obtainMessage();
									Bundle b = new Bundle();
									b.putString("succ", succ);
									b.putString("message", message);		
									msg.setData(b);
									hbuygoods.sendMessage(msg);										
								}
							}
						 } catch (Exception e) {
							e.printStackTrace();
						 } finally {
							if (in != null) {
								try { in.close(); } catch (IOException e) {e.printStackTrace(); } }
							if (out != null) out.close();
							if (server != null) {
								try { server.close(); } catch (IOException e) {e.printStackTrace(); }
							}
						}
			}
	    }.start();	
  }
	/**把收获列表搜索集合加入到列表  **/
    public void AddResultBList() {
			if (viewhis[level] == 15 ) {
				String onsale="",result="";    	
				int i;
				int l = resultlistb[0].getInt("length");		
		 		for (i=0; i<l; i++){
		 			result =resultlistb[i].getString("result");
		 			if (result == null) {
		 				result = "0";
		 			}
		 			try {
		 				Integer.parseInt(result);
		 			} catch (Exception e) {
		 				e.printStackTrace();
		 			}
		 			String name = resultlistb[i].getString("name");
		 			if (name == null) {
		 				name = "";
		 			}	
		 			String func = resultlistb[i].getString("func");
		 			if (func == null) {
		 				func = "";
		 			}
		 			String number = resultlistb[i].getString("number");
		 			if (number == null) {
		 				number = "0";
		 			}
		 			String needtarget = resultlistb[i].getString("needtarget");
		 			if (needtarget == null) {
		 				needtarget = "0";
		 			}
		 			onsale = resultlistb[i].getString("onsale");
		 			if (onsale == null) {
		 				onsale = "0";
		 			}
		 			HashMap<String, Object> map = new HashMap<String, Object>();
		 			map.put("type","22"); 		
		 			map.put("result", result); 		
		 			map.put("name", name); 		
		 			map.put("number", "数量："+ number); 		
		 			map.put("func", func);
		 			map.put("needtarget", needtarget);
		 			if (onsale.equals("1")) {
			 			map.put("onsale", "出售中");
		 			} else {
		 				map.put("onsale", "");				
		 			}
		 			li_resultb.add(map);
		 		}
		 		if (i>0) {
		 			lastresult = result;   //做为下一个起始断点
		 		}
	    		ListView list_result = (ListView) findViewById(R.id.resultlist);	
	    		SpecialAdapter lia_result = (SpecialAdapter)list_result.getAdapter();
	    		lia_result.notifyDataSetChanged();  //数据集变化后,通知适配器
	    		 TextView tcurlove = (TextView)findViewById(R.id.curlove);
	    		 tcurlove.setText("祝福币："+ Integer.toString(curlove)+"个");
	    	     TextView tnote = (TextView)findViewById(R.id.note);
	 		 	tnote.setText(resultnote);
			}
		}
    
    /**把收获列表集合加入到列表  **/
    public void AddResultList() {
			if (viewhis[level] == 4 ) {   
				String resultid="",result="";    	
				String content="",title="";  
				int i;
				int l = resultlist[0].getInt("length");				
		 		for (i=0; i<l; i++){
		 			resultid = resultlist[i].getString("resultid");
		 			if (resultid == null) {
		 				resultid = "";
		 			}
		 			String name = resultlist[i].getString("name");
		 			if (name == null) {
		 				name = "";
		 			}
		 			title = resultlist[i].getString("title");
		 			if (title == null) {
		 				title = "";
		 			}
		 			String htime = resultlist[i].getString("harvesttime");
		 			if (htime == null) {
		 				htime = "";
		 			}
		 			result =resultlist[i].getString("result");
		 			if (result == null) {
		 				result = "";
		 			}
		 			String func = resultlist[i].getString("func");
		 			if (func == null) {
		 				func = "";
		 			}
		 			title = resultlist[i].getString("title");
		 			if (title == null) {
		 				title = "";
		 			}
		 			content = resultlist[i].getString("content");
		 			if (content == null) {
		 				content = "";
		 			}

		 			String needtarget = resultlist[i].getString("needtarget");
		 			if (needtarget == null) {
		 				needtarget = "";
		 			}
		 			String onsale = resultlist[i].getString("onsale");
		 			if (onsale == null) {
		 				onsale = "0";
		 			}
		 			String note = resultlist[i].getString("note");
		 			if (note == null) {
		 				note = "";
		 			}
		 			HashMap<String, Object> map = new HashMap<String, Object>();
		 			map.put("type","22"); 		
		 			map.put("resultid", resultid); 		
		 			map.put("name", name); 		
		 			map.put("from", "来自："+title); 		
		 			map.put("htime", "获得时间："+htime); 		
		 			map.put("result", result);
		 			map.put("func", func);
		 			map.put("needtarget", needtarget);
		 			if (!onsale.equals("0")) {
			 			map.put("onsale", "出售中"+"  售价："+onsale);
		 			} else {
		 				if (!note.equals("")) {
		 					map.put("onsale",note);	
		 				} else {
		 					map.put("onsale","");							
		 				}

		 			}
		 			li_result.add(map);
		 		}
		 		if (i>0) {
		 			lastresultid = resultid;   //做为下一个起始断点
		 		}
	    		ListView list_result = (ListView) findViewById(R.id.resultlist);	
	    		SpecialAdapter lia_result = (SpecialAdapter)list_result.getAdapter();
	    		lia_result.notifyDataSetChanged();  //数据集变化后,通知适配器
	    		 TextView tcurlove = (TextView)findViewById(R.id.curlove);
	    		 tcurlove.setText("祝福币："+ Integer.toString(curlove)+"个");
	    	     TextView tnote = (TextView)findViewById(R.id.note);
	 		 	tnote.setText(resultnote);
			}
		}
	/**把商品列表集合加入到列表  **/
    public void AddShopList() {
			if ((viewhis[level] == 12) || (viewhis[level] == 13)) {
				 TextView tcurlove = (TextView)findViewById(R.id.curlove);
				 tcurlove.setText("祝福币："+ Integer.toString(curlove)+"个");
				 TextView tnote = (TextView)findViewById(R.id.note);
				 tnote.setText(shopnote);		
				String goodsid="",seller="",result="";    			
				int i;
				int l = shoplist[0].getInt("length");			
		 		for (i=0; i<l; i++){
		 			goodsid = shoplist[i].getString("goodsid");
		 			if (goodsid == null) {
		 				goodsid = "";
		 			}	
		 			result = shoplist[i].getString("result");
		 			if (result == null) {
		 				result = "";
		 			}		
		 			String name = shoplist[i].getString("name");
		 			if (name == null) {
		 				name = "";
		 			}		
		 			String func = shoplist[i].getString("func");
		 			if (func == null) {
		 				func = "";
		 			}
	 			String price = shoplist[i].getString("price");
	 			if (price == null) {
	 				price = "";
	 			}		
	 			seller = shoplist[i].getString("seller");
	 			if (seller == null) {
	 				seller = "";
	 			}		
	 			HashMap<String, Object> map = new HashMap<String, Object>();
	 			map.put("type","23");  //23是商品列表	
		 			map.put("goodsid", goodsid); 		
		 			map.put("name", name); 		
		 			map.put("func", func);
		 			map.put("price", "售价："+price);
		 			map.put("seller", "出售人："+seller);		
		 			map.put("result",result);
		 			li_goods.add(map);
		 		}
		 		if (i>0) {
		 			lastgoodsid = goodsid;   //做为下一个起始断点
		 		}
	    		ListView list_goods = (ListView) findViewById(R.id.goodslist);	
	    		SpecialAdapter lia_goods = (SpecialAdapter)list_goods.getAdapter(); 
	    		lia_goods.notifyDataSetChanged();  //数据集变化后,通知适配器	
			}
		}
	/**把市场行情列表集合加入到列表  **/
    public void AddMarketBList() {
			if (viewhis[level] == 16 ) {   //市场行情
				 TextView tcurlove = (TextView)findViewById(R.id.curlove);
				 tcurlove.setText("祝福币："+ Integer.toString(curlove)+"个");
				 TextView tnote = (TextView)findViewById(R.id.note);
				 tnote.setText(shopnote);		
				String result="",maxprice="";    	
				int i;
				int l = marketblist[0].getInt("length");			
		 		for (i=0; i<l; i++){
		 			result = marketblist[i].getString("result");
		 			if (result == null) {
		 				result = "";
		 			}	
		 			String name = marketblist[i].getString("name");
		 			if (name == null) {
		 				name = "";
		 			}		
		 			String func = marketblist[i].getString("func");
		 			if (func == null) {
		 				func = "";
		 			}
	 			String number = marketblist[i].getString("number");
		 			if (number == null) {
		 				number = "";
		 			}
		 		String minprice = marketblist[i].getString("minprice");
		 			if (minprice == null) {
		 				minprice = "";
		 			}		
		 			maxprice = marketblist[i].getString("maxprice");
		 			if (maxprice == null) {
		 				maxprice = "";
		 			}		
		 			try {
		 				Integer.parseInt(result);
		 			} catch (Exception e) {
		 				e.printStackTrace();
		 			}
		 			HashMap<String, Object> map = new HashMap<String, Object>();
		 			map.put("type","23");  //23是商品列表		 		
		 			map.put("result", result); 		
		 			map.put("name", name); 		
		 			map.put("func", func); 		
		 			map.put("number", "数量："+number);	
		 			map.put("minprice", "最低价："+minprice);
		 			map.put("maxprice", "最高价："+maxprice);

		 			li_goodsb.add(map);
		 		}
		 		if (i>0) {
		 			lastresult = result;   //做为下一个起始断点
		 		}
	    		ListView list_goodsb = (ListView) findViewById(R.id.goodslist);	
	    		SpecialAdapter lia_goodsb = (SpecialAdapter)list_goodsb.getAdapter(); 
	    		lia_goodsb.notifyDataSetChanged();  //数据集变化后,通知适配器
			}
		}
	public void AddGettingNote_ResultB() {	
        Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		ListView list_resultb = (ListView) findViewById(R.id.resultlist);
		boolean already = false;
		int notepos = (list_resultb.getCount()-1);
		if (notepos >= 0) {
			String func = (String)li_resultb.get(notepos).get("func");
			if (func == null) {
				func = "";
			}
			if (func.equals("小V正在为你下载中。。。")) {
				already = true;
			}
		}
		if (!already) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type",   "22");
            map.put("resultid",   "");
            map.put("name",   "");
            map.put("from",  "");
            map.put("func",  "小V正在为你下载中。。。");
			li_resultb.add(map);
			SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list_resultb.getAdapter();  
			listItemAdapter_msg.notifyDataSetChanged();  //数据集变化后,通知适配器
		}
	}		
	public void AddGettingNote_Result() {	
        Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		ListView list_result = (ListView) findViewById(R.id.resultlist);
		boolean already = false;
		int notepos = (list_result.getCount()-1);
		if (notepos >= 0) {
			String func = (String)li_result.get(notepos).get("func");
			if (func == null) {
				func = "";
			}
			if (func.equals("小V正在为你下载中。。。")) {
				already = true;
			}
		}
		if (!already) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type",   "22");
            map.put("resultid",   "");
            map.put("name",   "");
            map.put("from",  "");
            map.put("func",  "小V正在为你下载中。。。");
			li_result.add(map);
			SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list_result.getAdapter();  
			listItemAdapter_msg.notifyDataSetChanged();  //数据集变化后,通知适配器
		}
	}		
	public void AddGettingNote_Goods() {	
        Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		ListView list_goods = (ListView) findViewById(R.id.goodslist);
		boolean already = false;
		int notepos = (list_goods.getCount()-1);
		if (notepos >= 0) {
			String name = (String)li_goods.get(notepos).get("name");
			if (name == null) {
				name = "";
			}
			if (name.equals("小V正在为你下载中。。。")) {
				already = true;
			}
		}
		if (!already) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type",   "23");
            map.put("name",   "小V正在为你下载中。。。");
			li_goods.add(map);
			SpecialAdapter lia_goods = (SpecialAdapter)list_goods.getAdapter();  
			lia_goods.notifyDataSetChanged();  //数据集变化后,通知适配器
		}
	}		
	public void AddGettingNote_GoodsB() {	
        Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();
		ListView list_goodsb = (ListView) findViewById(R.id.goodslist);
		boolean already = false;
		int notepos = (list_goodsb.getCount()-1);
		if (notepos >= 0) {
			String name = (String)li_goodsb.get(notepos).get("name");
			if (name == null) {
				name = "";
			}
			if (name.equals("小V正在为你下载中。。。")) {
				already = true;
			}
		}
		if (!already) {
			HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("type",   "23");
            map.put("name",   "小V正在为你下载中。。。");
			li_goodsb.add(map);
			SpecialAdapter lia_goodsb = (SpecialAdapter)list_goodsb.getAdapter();  
			lia_goodsb.notifyDataSetChanged();  //数据集变化后,通知适配器
		}
	}		
}
