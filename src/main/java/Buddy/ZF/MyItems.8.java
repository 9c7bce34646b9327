package Buddy.ZF;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

public class MyItems extends Activity{
	boolean itemchanged;
	MyItems instance;
	int level;
	int[] viewhis;
	private Bundle[] resultlistb;
	ArrayList<HashMap<String, Object>> li_resultb;
	ArrayList<HashMap<String, Object>> li_result;
	ArrayList<HashMap<String, Object>> li_goodsb;
	ArrayList<HashMap<String, Object>> li_goods;

	//判断结果列表显示下载提示是否存在
	public boolean RemoveGettingNote_ResultB() {
		ListView list_resultb = (ListView)findViewById(R.id.resultlist);
		String func;
		boolean removed = false;
		int notepos = list_resultb.getCount()-1;
		if (notepos >= 0){
			// Only the last row is checked, so the download notice must always be the final row.
			// The row index comes from the view's count, so this list must be the one bound to
			// that view.
			func = (String)li_resultb.get(notepos).get("func");
			if(func == null){func = "";}
			if (func.equals("小V正在为你下载中。。。")){
				li_resultb.remove(notepos);
				removed = true;
			}
			@SuppressWarnings("unchecked")
			SpecialAdapter listItemAdapter_r = (SpecialAdapter)list_resultb.getAdapter();
			// The view is refreshed even when nothing was removed.
			listItemAdapter_r.notifyDataSetChanged();
		}

		return removed;
	}

	//判断结果详细列表显示下载提示是否存在
	public boolean RemoveGettingNote_Result() {
		ListView list_result = (ListView)findViewById(R.id.resultlist);
		String func;
		boolean removed = false;
		int notepos = list_result.getCount()-1;
		if (notepos >= 0){
			func = (String)li_result.get(notepos).get("func");
			if(func == null){func = "";}
			if (func.equals("小V正在为你下载中。。。")){
				li_result.remove(notepos);
				removed = true;
			}
			@SuppressWarnings("unchecked")
			SpecialAdapter listItemAdapter_r = (SpecialAdapter)list_result.getAdapter();
			listItemAdapter_r.notifyDataSetChanged();
		}

		return removed;
	}

	//判断市场列表显示下载提示是否存在
	public boolean RemoveGettingNote_Goods() {
		ListView list_goods = (ListView)findViewById(R.id.goodslist);
		String name;
		boolean removed = false;
		int notepos = list_goods.getCount()-1;
		if (notepos >= 0){
			name = (String)li_goods.get(notepos).get("name");
			if(name == null){name = "";}
			if (name.equals("小V正在为你下载中。。。")){
				li_goods.remove(notepos);
				removed = true;
			}
			@SuppressWarnings("unchecked")
			SpecialAdapter lia_goods = (SpecialAdapter)list_goods.getAdapter();
			lia_goods.notifyDataSetChanged();
		}

		return removed;
	}

	//判断市场详细列表显示下载提示是否存在
	public boolean RemoveGettingNote_GoodsB() {
		ListView list_goodsb = (ListView)findViewById(R.id.goodslist);
		String name;
		boolean removed = false;
		int notepos = list_goodsb.getCount()-1;
		if (notepos >= 0){
			name = (String)li_goodsb.get(notepos).get("name");
			if(name == null){name = "";}
			if (name.equals("小V正在为你下载中。。。")){
				li_goodsb.remove(notepos);
				removed = true;
			}
			@SuppressWarnings("unchecked")
			SpecialAdapter lia_goodsb = (SpecialAdapter)list_goodsb.getAdapter();
			lia_goodsb.notifyDataSetChanged();
		}

		return removed;
	}

	//父窗口局部更新物品简要列表
	public void UpdateResultBriefNbr(String result,int change) {
		if(li_resultb != null){
			HashMap<String, Object> map;
			String s,s1;
			int i,l;
			int number = 0;
			l = li_resultb.size();
			for(i=0;i<l;i++){
				map = li_resultb.get(i);
				s = (String)map.get("result");
				if(s == null){s = "";}
				if(s.equals(result)){
					s1 = ((String)map.get("number")).replace("数量：", "");
					try {
						// If the text does not parse, number stays 0, so the row counts as holding
						// only the change.
						number = Integer.parseInt(s1);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// For example, "数量：3" with change -1 becomes "数量：2", while change -3 gives 0
					// and the row is removed.
					number = number+change;
					if(number > 0){
						map.put("number","数量："+Integer.toString(number));
						// Removing and re-adding at i keeps the row in its place.
						li_resultb.remove(i);
						li_resultb.add(i, map);
					}else{
						li_resultb.remove(i);
					}
					break;
				}
			}
			// No row matched this result, so the whole brief list is reloaded when returning to
			// it.
			if(i == l){
				itemchanged = true;
			}
		}
	}

	//父窗口局部更新物品简要列表
	public void UpdateResultBriefOnsale(String result) {
		if((li_result != null)&&(li_resultb != null)){
			HashMap<String, Object> map,map2;
			String s,s1;
			boolean bonsale = false;
			int i,l;
			l = li_result.size();
			// Any row of the detail list marked "出售中" counts, whatever its result.
			for(i=0;i<l;i++){
				map = li_result.get(i);
				s = (String)map.get("onsale");
				if(s == null){s = "";}
				if(s.contains("出售中")){
					bonsale = true;
					break;
				}
			}
			l = li_resultb.size();
			for(i=0;i<l;i++){
				map2 = li_resultb.get(i);
				s1 = (String)map2.get("result");
				if(s1 == null){s1 = "";}
				if(s1.equals(result)){
					if(bonsale == true){
						map2.put("onsale","出售中");
					}else{
						map2.put("onsale","");
					}
					li_resultb.remove(i);
					li_resultb.add(i, map2);
					break;
				}
			}
		}
	}
	
	//父窗口局部更新市场简要列表
	@SuppressWarnings("unchecked")
	public void UpdateMarketBrief(String result) {
		if((li_goods != null)&&(li_goodsb != null)){
			HashMap<String, Object> map;
			String r,s;
			int i,l;
			int price=0;
			int minprice = 999999999;
			int maxprice = 0;
			int number = 0;
			l = li_goods.size();
			for(i=0;i<l;i++){
				map = li_goods.get(i);
				s = (String)map.get("price");
				// Every row must carry a "price" entry.
				s = s.replace("售价：", "");
				try {
					// If parsing fails, price keeps the previous row's value, or 0 for the first
					// row.
					price = Integer.parseInt(s);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(price < minprice){minprice = price;}
				if(price > maxprice){maxprice = price;}
			}
			// For example, prices 5, 9 and 7 give number 3, lowest 5 and highest 9. An empty list
			// gives number 0, and the brief row is removed.
			number = l;
			l = li_goodsb.size();
			for(i=0;i<l;i++){
				map = li_goodsb.get(i);
				r = (String)map.get("result");
				if(r == null){r = "";}
				if(r.equals(result)){
					if(number > 0){
						map.put("number", "数量："+Integer.toString(number));
						map.put("minprice", "最低价："+Integer.toString(minprice));
						map.put("maxprice", "最高价："+Integer.toString(maxprice));
						li_goodsb.remove(i);
						li_goodsb.add(i, map);
					}else{
						li_goodsb.remove(i);
					}
					break;
				}
			}
		}
	}

	//回到父窗口
	public void BackToLastView() {
		Intent brd_i;
		// At the top level the back key leaves the activity after broadcasting the update.
		if (level == 0){
			brd_i = new Intent();
			brd_i.setAction("weather.update");
			sendBroadcast(brd_i);
			finish();
		}else{
			if (viewhis[level-1] == 15){//系统物品列表界面
				if(itemchanged){
					ShowResultBrief(false);
					ShowResultBrief(false);
					// The stored length is reset to 0 before the brief list is requested again.
					resultlistb[0].putInt("length", 0);
					GetWishResultBrief("d*&f%0a+!uhhl^.t",60);
					itemchanged = false;
				}else{
					ShowResultBrief(true);
				}
			}else if (viewhis[level-1] == 16){//市场物品列表界面
				ShowMarketBrief(true);
			}
		}
	}

	//设置包含图片的界面
	public void SetResourcefromUrl(final String srcname, final int srcid, final Dialog gdialog, boolean needtoast) {
		Ex_ImageLoader imgloader = new Ex_ImageLoader(1);
		Drawable cachedImage = null;

		if(gdialog != null){
			final ImageView img = (ImageView)gdialog.findViewById(srcid);
			if((srcname != null)&&(!srcname.equals(""))){
				// loadDrawable returns an image it already holds, or null while the callback sets
				// the image later.
				cachedImage = imgloader.loadDrawable("http://drawable.imagehost.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						try{
							img.setImageDrawable(imageDrawable);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
			if (cachedImage != null) {
				try{
					img.setImageDrawable(cachedImage);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					// The blank image stays until the callback delivers the real one. With no name
					// it stays blank.
					img.setImageResource(R.drawable.blank);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(needtoast){
					Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			// With no dialog, the image view is looked up in the activity's own layout.
			final ImageView img = (ImageView)findViewById(srcid);
			if((srcname != null)&&(!srcname.equals(""))){
				cachedImage = imgloader.loadDrawable("http://drawable.imagehost.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback() {
					@Override
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						try{
							img.setImageDrawable(imageDrawable);
						}catch(Exception e){
							e.printStackTrace();
						}
					}
				});
			}
			if (cachedImage != null) {
				try{
					img.setImageDrawable(cachedImage);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else{
				try{
					img.setImageResource(R.drawable.blank);
				}catch(Exception e){
					e.printStackTrace();
				}
				if(needtoast){
					Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean bkeychanged;
		if (keyCode == KeyEvent.KEYCODE_BACK){//按返回键
			// The back key is consumed here, so the default finish does not run and BackToLastView
			// decides what happens.
			BackToLastView();
			bkeychanged = true;
		}else{
			bkeychanged = super.onKeyDown(keyCode, event);//返回框架处理
		}
		return bkeychanged;
	}
	//接收其他界面回传的结果
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		String result;
		if (requestCode == 0) {
			// Child screens report changes with result code 0. A missing "result" extra is treated
			// as "nochange".
			if (resultCode == 0){
				result = data.getStringExtra("result");
				if(result == null){result = "nochange";}
				if(result.equals("shopchanged")){//商店数据有变更，更新界面
					ShowShop(false,12);
					GetShopList("shop","d*&f%0a+!uhhl^.t",60,"");
				}
				if(result.equals("resultchanged")){//物品数据有变更，更新界面
					ShowResultBrief(false);
					resultlistb[0].putInt("length", 0);
					GetWishResultBrief("d*&f%0a+!uhhl^.t",60);
				}
			}
		}
	}
}
