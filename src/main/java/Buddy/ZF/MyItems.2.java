package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shop and market views in one activity. Each view is swapped in with setContentView, and its view
 * code and scroll position are kept per level.
 */
public class MyItems extends Activity {
	
	MyItems instance;
	/**
	 * View code per level: 16 market brief, 12 shop, 13 market items.
	 */
	int[] viewhis;
	int level;
	int[] scrollhis;	
	ArrayList<HashMap<String, Object>> li_goodsb;
	ArrayList<HashMap<String, Object>> li_goods;
	String shopnote;
	int selprice;
	String selgoodsid;
	String selresultname;
	private Handler hgetshop;
	private Handler hbuygoods;
	private Handler hgetmarketb;
	String lastgoodsid;
	String lastresult;
	String selresult;
	int selitem;
	int curlove;
	
	public void ShowMarketBrief(boolean update)
	{
		setContentView(R.layout.wishes_shop);
		SetResourcefromUrl("wish_shophead", R.id.listhead, null, true);
		level = 1;
		viewhis[level] = 16;		
		ListView list_goodsb = (ListView) findViewById(R.id.goodslist);
		if (!update)
			li_goodsb = new ArrayList<HashMap<String, Object>>();
		if (li_goodsb != null)
		{
			SpecialAdapter lia_goodsb = new SpecialAdapter(instance, li_goodsb, R.layout.wishes_listitem_goodsb,
					new String[]{"name","number","minprice","maxprice", "func"}, 
					new int[]{R.id.name, R.id.number, R.id.minprice, R.id.maxprice, R.id.func});
			list_goodsb.setAdapter(lia_goodsb);
			lia_goodsb.notifyDataSetChanged();
			int l = li_goodsb.size();
			if (l > 0)
			{
				lastresult = (String) li_goodsb.get(l - 1).get("result");
				if (lastresult == null)
					lastresult = "";
				// When the last row has no result, the row before it supplies the cursor, so one
				// empty trailing row does not reset paging to an empty string.
				if (l > 1 && lastresult.equals(""))
				{
					lastresult = (String) li_goodsb.get(l - 2).get("result");
					if (lastresult == null)
						lastresult = "";
				}
			}
			list_goodsb.setOnScrollListener(new AbsListView.OnScrollListener(){
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				}
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if (scrollState == SCROLL_STATE_IDLE)
						scrollhis[level] = list_goodsb.getFirstVisiblePosition() + 1;
					// load more when the list is scrolled to its end
					if (list_goodsb.getLastVisiblePosition() + 1 == list_goodsb.getCount() && scrollState == SCROLL_STATE_IDLE)
					{
						AddGettingNote_GoodsB();
						GetMarketBriefList(lastresult, 60);
					}
				}});
			list_goodsb.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					// Reset on every tap. It is set again only for a goods row that has a price.
					selitem = -1;
					HashMap<String, Object> map = li_goodsb.get(position);
					selresult = (String) map.get("result");
					if (selresult != null)
					{
						ShowShop(false, 13);
						// A fresh list passes this fixed string where load-more passes the last
						// id.
						GetShopList("market", "d*&f%0a+!uhhl^.t", 60, selresult);
					}
				}});
			Button busepills = (Button) findViewById(R.id.usepills);
			busepills.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "9");
					intent.putExtra("from", "shop");
					startActivityForResult(intent, 0);
				}
			});
			Button bshop = (Button) findViewById(R.id.shop);
			bshop.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowShop(false, 12);
					GetShopList("shop", "d*&f%0a+!uhhl^.t", 60, "");
				}
			});
			Button bmarket = (Button) findViewById(R.id.market);
			bmarket.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowMarketBrief(false);
					GetMarketBriefList("d*&f%0a+!uhhl^.t", 60);
				}
			});
			Button brefresh = (Button) findViewById(R.id.refresh);
			brefresh.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowMarketBrief(false);
					GetMarketBriefList("d*&f%0a+!uhhl^.t", 60);
				}
			});			
			final ImageView ititle = (ImageView) findViewById(R.id.listhead1);
			// The button for the current view is disabled. Refresh works only for market views.
			bshop.setEnabled(true);
			bmarket.setEnabled(false);
			brefresh.setEnabled(true);
			ititle.setImageResource(R.drawable.wish_shophead_zysc);
			final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			pdialog.setCancelable(true);  
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
		      public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
			     if (keyCode == KeyEvent.KEYCODE_BACK) {
			    	pdialog.dismiss(); 
			     }
			     // Returning false leaves Back to the default handling after the dismiss.
			     return false;   
		      } 	
	        });	
			// On an update the list is already filled, so the dialog closes at once. After that,
			// only a removed loading note lets the handler add rows.
			if (update)
				pdialog.dismiss();
			// The handler runs on the main looper, so handleMessage may touch views. Reassigning
			// the field replaces the handler left from the previous show.
			hgetmarketb = new Handler(Looper.getMainLooper()){
				public void handleMessage(Message msg) { 
					boolean removed = false;
					boolean needtoshow = false;
					// The loading note is removed only if level still shows the market brief (16),
					// so a reply that arrives after switching views leaves the other list alone.
					if (viewhis[level] == 16)
					    removed = RemoveGettingNote_GoodsB();
					// Rows are added only while this dialog is still up or a loading note was just
					// removed. After Back on a first load, with no note, the reply is dropped.
					if (pdialog != null && (pdialog.isShowing() || removed))
						needtoshow = true;    
						if (needtoshow)
							AddMarketBList();
					if (pdialog.isShowing())
						pdialog.dismiss();					
				}};
			if (update)
			{
				// Restores the scroll position saved for this level and refills the balance and
				// note text, which setContentView just rebuilt.
				list_goodsb.setSelection(scrollhis[level]);
				TextView tcurlove = (TextView) findViewById(R.id.curlove);
				tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");
				TextView tnote = (TextView) findViewById(R.id.note);
				tnote.setText(shopnote);
			}
		}
	}
		
	public void ShowShop(boolean update, int type)
	{
		setContentView(R.layout.wishes_shop);
		SetResourcefromUrl("wish_shophead", R.id.listhead, null, true);
		// Shop (12) shares level 1 with the market brief, and market items (13) use level 2. Any
		// other type leaves level as it was.
		if (type == 12)
			level = 1;
		else if (type == 13)
			level = 2;
		viewhis[level] = type;
		ListView list_goods = (ListView) findViewById(R.id.goodslist);
		SpecialAdapter lia_goods = null;
		if (!update)
		{
			li_goods = new ArrayList<HashMap<String, Object>>();
		}
		if (li_goods != null)
		{
			lia_goods = new SpecialAdapter(instance, li_goods, R.layout.wishes_listitem_goods,
					new String[]{"name","price","seller", "func"}, 
					new int[]{R.id.name, R.id.price, R.id.seller, R.id.func});
			list_goods.setAdapter(lia_goods);
			lia_goods.notifyDataSetChanged();
			int l = li_goods.size();
			if (l > 0)
			{
				lastgoodsid = (String) li_goods.get(l - 1).get("goodsid");
				if (lastgoodsid == null)
					lastgoodsid = "";
			}
			list_goods.setOnScrollListener(new AbsListView.OnScrollListener(){
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					}
					public void onScrollStateChanged(AbsListView view, int scrollState) {
						if (scrollState == SCROLL_STATE_IDLE)
							scrollhis[level] = list_goods.getFirstVisiblePosition() + 1;
						// load more when the list is scrolled to its end
						if (list_goods.getLastVisiblePosition() + 1 == list_goods.getCount() && scrollState == SCROLL_STATE_IDLE)
						{
							AddGettingNote_Goods();
							// Load-more keeps the source of the current view: "shop" with no
							// result, or "market" filtered by selresult.
							if (type == 12)
								GetShopList("shop", lastgoodsid, 60, "");
							else if (type == 13)
								GetShopList("market", lastgoodsid, 60, selresult);
						}
					}});
			list_goods.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
					selitem = -1;
					HashMap<String, Object> map = li_goods.get(position);
					String goodsid = (String) map.get("goodsid");
					if (goodsid != null)
					{
						selresult = (String) map.get("result");
						if (selresult == null)
							selresult = "";
						String name = (String) map.get("name");
						if (name == null)
							name = "";
						String sprice = (String) map.get("price");
						if (sprice != null)
						{
							// "售价：120" becomes "120" before parsing.
							sprice = sprice.replace("售价：", "");
							selitem = position;
							// If the price cannot be parsed it stays 999999, so the market branch
							// refuses the item unless curlove is at least that.
							int price = 999999;
							try
							{
								price = Integer.parseInt(sprice);
							}
							catch (Exception e)
							{
								e.printStackTrace();
							}
							// Shop items go through dialog 15, which gets the name, id and price
							// saved here. Market items are confirmed right here.
							if (type == 12)
							{
								selresultname = name;
								selgoodsid = goodsid;
								selprice = price;	
								showDialog(15);
							}
							else if (type == 13)
							{
								if (price > curlove)
									Toast.makeText(instance, "购买这个道具需要" + sprice + "个祝福币，但你只有" + Integer.toString(curlove) + "个", Toast.LENGTH_SHORT).show();
								else
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(instance);
									builder.setMessage("你确定要花费" + sprice + "个祝福币购买道具“" + name + "”吗？")
									       .setCancelable(false)
									       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
									    	   public void onClick(DialogInterface alertdialog, int id) {
									    		   alertdialog.dismiss();
									    		   final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在交易...", true);
									    		   pdialog.setCancelable(true);  
									    		   pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
									    		       public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
									    			     if (keyCode == KeyEvent.KEYCODE_BACK) {
									    			    	pdialog.dismiss(); 
									    			     }
									    			     return false;   
									    		      } 	
									    	        });													
									    		   // A new handler is built for each purchase, so only
									    		   // the latest trade's reply sees its dialog.
									    		   hbuygoods = new Handler(Looper.getMainLooper()){
									    				public void handleMessage(Message msg) { 
									    					Bundle b = msg.getData();
									    					String message = "";
									    					// Without a bundle or a "succ" value, the trade is
									    					// treated as failed.
									    					String succ = "0";
									    					if (b != null)
									    					{
																message = b.getString("message");
									    						if (message == null)
									    							message = "";
									    						succ = b.getString("succ");
									    						if (succ == null)
									    							succ = "0";
									    					}
									    					// Only the dialog of this purchase decides whether
									    					// the reply counts. If Back closed it, the list
									    					// update, balance and toast are all skipped.
									    					if (pdialog != null && pdialog.isShowing())
									    					{
									    						pdialog.dismiss();
									    						if (succ.equals("1"))
									    						{
									    							if (type == 13)
									    							{
									    								// Removes the row saved in selitem when it was
									    								// tapped. selitem must still point at the bought row
									    								// when this reply arrives.
									    								li_goods.remove(selitem);
										    							ListView list = (ListView) findViewById(R.id.goodslist);
										    							SpecialAdapter lia_goods = (SpecialAdapter) list.getAdapter();
																		lia_goods.notifyDataSetChanged();
									    								UpdateMarketBrief(selresult);
									    								UpdateResultBriefNbr(selresult, 1);
									    							}
									    							TextView tcurlove = (TextView) findViewById(R.id.curlove);
																	tcurlove.setText("祝福币：" + Integer.toString(curlove) + "个");
									    						}									    								    						
									    					    Toast.makeText(instance, message, Toast.LENGTH_SHORT).show();
									    					}
									    				}};
									    				if (type == 12)
									    					BuyGoods(goodsid, "shop", "1");
									    				else if (type == 13)
									    					BuyGoods(goodsid, "market", "1");
									 }})
									       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
									           public void onClick(DialogInterface alertdialog, int id) {
									                alertdialog.dismiss();
									           }
									       });
									AlertDialog alert = builder.create();
									alert.show();
								}
							}							
						}
					}
				}});
			Button busepills = (Button) findViewById(R.id.usepills);
			busepills.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "9");
					intent.putExtra("from", "shop");
					startActivityForResult(intent, 0);
				}
			});
			Button bshop = (Button) findViewById(R.id.shop);
			bshop.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowShop(false, 12);
					GetShopList("shop", "d*&f%0a+!uhhl^.t", 60, "");
				}
			});
			Button bmarket = (Button) findViewById(R.id.market);
			bmarket.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowMarketBrief(false);
					GetMarketBriefList("d*&f%0a+!uhhl^.t", 60);
				}
			});
			Button brefresh = (Button) findViewById(R.id.refresh);
			brefresh.setOnClickListener(new View.OnClickListener(){
				public void onClick(View arg0) {
					ShowMarketBrief(false);
					GetMarketBriefList("d*&f%0a+!uhhl^.t", 60);
				}
			});			
			final ImageView ititle = (ImageView) findViewById(R.id.listhead1);
			if (type == 12)
			{
				bshop.setEnabled(false);
				bmarket.setEnabled(true);
				brefresh.setEnabled(false);
				ititle.setImageResource(R.drawable.wish_shophead_xvsc);
			}
			else if (type == 13)
			{
				bshop.setEnabled(true);
				bmarket.setEnabled(false);
				brefresh.setEnabled(true);
				ititle.setImageResource(R.drawable.wish_shophead_zysc);
			}
			final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			pdialog.setCancelable(true);  
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
		       public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) { 
			     if (keyCode == KeyEvent.KEYCODE_BACK) {
			    	pdialog.dismiss(); 
			     }
			     return false;   
		      } 	
	        });	
			if (update)
				pdialog.dismiss();
			hgetshop = new Handler(Looper.getMainLooper()){
				public void handleMessage(Message msg) { 
					boolean removed = false;
					boolean needtoshow = false;
					// The loading note is removed only while this level still shows a goods list.
					if (viewhis[level] == 12 || viewhis[level] == 13)
					    removed = RemoveGettingNote_Goods();
					if (pdialog != null && (pdialog.isShowing() || removed))
						needtoshow = true;    
						if (needtoshow)
							AddShopList();
					if (pdialog.isShowing())
						pdialog.dismiss();					
				}};
		}
	}
}
