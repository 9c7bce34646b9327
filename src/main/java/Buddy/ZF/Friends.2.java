package Buddy.ZF;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.HashMap;

public class Friends extends Activity {
	int[] viewhis,scrollhis;
	ArrayList<HashMap<String,Object>> li_msg;
    String userid;
	String seluserid,seldiaryid,selmsg,selmsgtype,selmsgcontent;
	boolean itemselected;
	String lastmsgid;
	Bundle[] msglist;
	private Handler hmsg;
	String getmsguserid;
	private Friends instance;
	boolean havenew;

	int level;
	int selitem;
	
	
	//消息列表
	public void ShowMsgList(int newlevel, boolean recover, int viewflag){

		this.setContentView(R.layout.vdiary_msglist);
		SetResourcefromUrl("vdiaryhead_mine",R.id.listhead,null,true);

		level=newlevel;
		viewhis[level]=viewflag;

		final ListView list_msg=(ListView) findViewById(R.id.msglist);
		final RelativeLayout rl = (RelativeLayout)findViewById(R.id.rl);
		
		// A fresh call starts an empty list. A recover call reuses li_msg and the saved scroll
		// position.
		if(!recover){
			li_msg=new ArrayList<HashMap<String,Object>>();
		}
		else{
			int curview=viewhis[level];
		}
		
		if(li_msg!=null){
			final SpecialAdapter lia_msg=new SpecialAdapter(
					this,
					li_msg,
					R.layout.vdiary_listitem_msg,
					new String[]{"from","to","msg","sendtime","succflag","read"},
					new int[]{R.id.from,R.id.to,R.id.msg,R.id.sendtime,R.id.succflag,R.id.read}
			);
			list_msg.setAdapter(lia_msg);
			lia_msg.notifyDataSetChanged();
			
			int count = li_msg.size();
	        // lastmsgid comes from the last row and becomes "" when that row has no msgid. It is
	        // left unchanged for an empty list.
	        if(count>0){
	        	HashMap<String,Object> maplastmsg = li_msg.get(count-1);
	        	lastmsgid=(String) maplastmsg.get("msgid");
	        	if(lastmsgid==null)	lastmsgid="";
	        }
	        
	        list_msg.setOnScrollListener(new AbsListView.OnScrollListener(){
				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem, int visibleItemCount,
						int totalItemCount) {
				}
	
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					// This stores the first visible position plus one. The restore at the end
					// passes it straight to setSelection.
					if(scrollState==SCROLL_STATE_IDLE) scrollhis[level]=list_msg.getFirstVisiblePosition()+1;
					// Once scrolling stops with the last row visible, the next 20 messages after
					// lastmsgid are requested. View 5 filters by getmsguserid with kind "1", view
					// 6 uses kind "2", and any other view uses "0".
					if (list_msg.getLastVisiblePosition() + 1 == list_msg.getCount() && scrollState == SCROLL_STATE_IDLE) {
						AddGettingNote_Msg();
						if(viewhis[level]==5) GetMsgList(20, lastmsgid, "1", getmsguserid);
						else if(viewhis[level]==6) GetMsgList(20, lastmsgid, "2", "");
						else GetMsgList(20, lastmsgid, "0", "");
					}
				}
	        });
	
	        list_msg.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
				@Override
				public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position,long arg3) {
					boolean isoperate0=false;
					HashMap<String,Object> map = li_msg.get(position);
					selmsg=(String)map.get("msgid");
					if(selmsg==null) {
						isoperate0=true;
					}
					else{				
						selitem=position;
						selmsgtype=(String)map.get("msgtype");
						if(selmsgtype==null) selmsgtype="0";

						if(selmsgtype.equals("0")){	//普通小纸条
							seluserid=(String)map.get("from");
							if(seluserid==null) seluserid="      ";
							if(seluserid.length()<6) seluserid="      ";
							// The sender is padded to six spaces so substring(0, 5) cannot throw.
							// A "From:" prefix plus the next character is cut, so "From: amy"
							// gives "amy".
							if(seluserid.substring(0, 5).equals("From:")) seluserid=seluserid.substring(6,seluserid.length());
							// When the current user sent the note, the other party is the
							// recipient, so the "to" field is used instead. userid must be
							// non-null here.
							if(seluserid.toUpperCase().equals(userid.toUpperCase())){
								seluserid=(String)map.get("to");
								if(seluserid==null) seluserid="    ";
								// The same guard for "To:" uses four spaces and skips four
								// characters, so "To: bob" gives "bob".
								if(seluserid.length()<4) seluserid="    ";
								if(seluserid.substring(0, 3).equals("To:")) seluserid=seluserid.substring(4,seluserid.length());
							}
						}
						else if(selmsgtype.equals("1")){	//好友请求
							seluserid=(String)map.get("reqfrom");
							if(seluserid==null) seluserid="";
						
						}
						else if(selmsgtype.equals("2")){
							seluserid=(String)map.get("theother");
							if(seluserid==null) seluserid="";
						}
						else if(selmsgtype.equals("3")){
							seluserid=(String)map.get("theother");
							if(seluserid==null) seluserid="";
						}
						else if(selmsgtype.equals("4")){	//系统通知
							seluserid=(String)map.get("syssourceuser");
							if(seluserid==null) seluserid="";
						}
						else if(selmsgtype.equals("5")){	//用药卡卡提醒
							seldiaryid=(String)map.get("mpserial");
							if(seldiaryid==null) seldiaryid="";
							seluserid="";
						}
						else {
							seluserid="";
						}

						itemselected=true;
						String msg=(String)map.get("msg");
						if(msg==null) msg="";
						// A row with empty text is treated as not selected, which also gives the
						// generic menu.
						if(msg.equals("")) itemselected=false;
						selmsgcontent=msg;
						
		
						isoperate0=false;
					}
					// A row without a msgid consumes the press, so no menu appears for it.
					// Returning false lets the long press go on to the context menu built on rl.
					return(isoperate0);
				}
	        });
	        
	        rl.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener(){
				@Override
				public void onCreateContextMenu(ContextMenu menu, View arg1,ContextMenu.ContextMenuInfo arg2) {
					// seluserid stays null until a row with a msgid has been long-pressed, so an
					// earlier press gives an empty menu.
					if(seluserid==null){
						
					}
					else{
						if(itemselected){
							// Item ids are not stable across branches. For example, id 1 is
							// "write" here but "copy pill card number" for type 5. The same id
							// means different actions depending on selmsgtype.
							if(selmsgtype.equals("0") && !seluserid.equals("* 所有好友 *")){			//普通小纸条
								menu.add(0, 1, 0, "给"+seluserid+"写小纸条");
								menu.add(0, 2, 0, "向"+seluserid+"打招呼");
								menu.add(0, 4, 0, seluserid+"的概况");
								menu.add(0, 5, 0, "复制用户名");
								if(viewhis[level]==4) menu.add(0, 6, 0, "只看和"+seluserid+"相关的小纸条");
								menu.add(0, 7, 0, "只看未读小纸条");
								if(!selmsg.equals("")) menu.add(0, 8, 0, "删除这张小纸条");
								menu.add(0, 9, 0, "删除和"+seluserid+"相关的小纸条");
								menu.add(0, 10, 0, "删除所有小纸条");
								menu.add(0, 11, 0, "导出所有小纸条");
								
								menu.add(0, 12, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("0") && seluserid.equals("* 所有好友 *")){			//普通小纸条
								menu.add(0, 6, 0, "只看未读小纸条");
								if(!selmsg.equals("")) menu.add(0, 7, 0, "删除这张小纸条");
								menu.add(0, 9, 0, "删除所有小纸条");
								menu.add(0, 10, 0, "导出所有小纸条");
								menu.add(0, 11, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("4")){
								if(!seluserid.equals("")){
									menu.add(0, 0, 0, "给"+seluserid+"写小纸条");
									menu.add(0, 1, 0, "复制用户名");
								}
								menu.add(0, 2, 0, "只看未读小纸条");
								menu.add(0, 3, 0, "删除这张小纸条");
								menu.add(0, 4, 0, "删除所有系统消息");
								menu.add(0, 5, 0, "删除所有小纸条");
								menu.add(0, 6, 0, "导出所有小纸条");
								menu.add(0, 7, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("5")){
								menu.add(0, 1, 0, "复制药丸卡卡号");
								menu.add(0, 2, 0, "只看未读小纸条");
								menu.add(0, 3, 0, "删除这张小纸条");
								menu.add(0, 4, 0, "删除所有系统消息");
								menu.add(0, 5, 0, "删除所有小纸条");
								menu.add(0, 6, 0, "导出所有小纸条");
								menu.add(0, 7, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("1")){
								menu.add(0, 0, 0, "同意加他/她为好友");
								menu.add(0, 1, 0, "忽略他/她的请求");
								menu.add(0, 2, 0, "拒绝他/她的请求");
								menu.add(0, 3, 0, seluserid+"的概况");
								menu.add(0, 4, 0, "复制用户名");
								menu.add(0, 5, 0, "只看未读小纸条");
								menu.add(0, 6, 0, "删除这张小纸条");
								menu.add(0, 7, 0, "删除所有系统消息");
								menu.add(0, 8, 0, "删除所有小纸条");
								menu.add(0, 9, 0, "导出所有小纸条");

								menu.add(0, 10, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("2")){
								menu.add(0, 1, 0, "给"+seluserid+"写小纸条");
								menu.add(0, 2, 0, "向"+seluserid+"打招呼");
								menu.add(0, 4, 0, seluserid+"的概况");
								menu.add(0, 5, 0, "复制用户名");
								if(viewhis[level]==4) menu.add(0, 6, 0, "只看和"+seluserid+"相关的小纸条");
								menu.add(0, 7, 0, "只看未读小纸条");
								if(!selmsg.equals("")) menu.add(0, 8, 0, "删除这张小纸条");
								menu.add(0, 9, 0, "删除所有系统消息");
								menu.add(0, 10, 0, "删除所有小纸条");
								menu.add(0, 11, 0, "导出所有小纸条");

								menu.add(0, 12, 0, "复制小纸条");

							}
							else if(selmsgtype.equals("3")){
								menu.add(0, 1, 0, "给"+seluserid+"写小纸条");
								menu.add(0, 2, 0, "向"+seluserid+"打招呼");
								menu.add(0, 4, 0, seluserid+"的概况");
								menu.add(0, 5, 0, "复制用户名");
								if(viewhis[level]==4) menu.add(0, 6, 0, "只看和"+seluserid+"相关的小纸条");
								menu.add(0, 7, 0, "只看未读小纸条");
								if(!selmsg.equals("")) menu.add(0, 8, 0, "删除这张小纸条");
								menu.add(0, 9, 0, "删除所有系统消息");
								menu.add(0, 10, 0, "删除所有小纸条");
								menu.add(0, 11, 0, "导出所有小纸条");

								menu.add(0, 12, 0, "复制小纸条");

							}
						}
						else{
							menu.add(0, 0, 0, "写小纸条");
							menu.add(0, 1, 0, "删除所有系统消息");
							menu.add(0, 2, 0, "删除所有小纸条");
							menu.add(0, 3, 0, "导出所有小纸条");
						}

						// Cleared after every menu, so a later long press on rl outside a row
						// falls to the generic four-item menu.
						itemselected=false;
					}
					
				}
	        });
	        
	        rl.setOnLongClickListener(new View.OnLongClickListener(){
				@Override
				public boolean onLongClick(View arg0) {
					rl.showContextMenu();
					return true;
				}
	        });
	        
	        
	        final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...",  true);
	        pdialog.setCancelable(true);
	        pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
					// Key code 4 is Back. Returning false keeps the default cancel handling.
					if(keyCode==4){
						pdialog.dismiss();
					}
					return(false);
				}
	        });
	        
	        // When recovering, the rows are already in li_msg, so the progress dialog is closed at
	        // once.
	        if(recover)	pdialog.dismiss();
	        
	
			// Bound to the main looper, so handleMessage may touch views whichever thread sends.
			hmsg=new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg){
					boolean bkskip=false;
					boolean needtoshow=false;
					if(viewhis[level]==4 || viewhis[level]==5 || viewhis[level]==6 ) bkskip=RemoveGettingNote_Msg();
					// Rows are appended only if the dialog was still up or a loading note was
					// removed. Otherwise the reply is dropped.
					if(pdialog!=null && (pdialog.isShowing() || bkskip) ) {
						if(pdialog.isShowing()) pdialog.dismiss();
						needtoshow=true;
					}
					if(needtoshow){
						AddMsgList();
						havenew=false;
						General.RemoveNewMsgFlag();
					}
				}
		    };
	        
			
			//恢复滚动状态
			if(recover) list_msg.setSelection(scrollhis[level]);
			

		}
		
		
	}
	
}
