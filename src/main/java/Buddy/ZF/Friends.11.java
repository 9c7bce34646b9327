package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class Friends extends Activity {
	private Friends instance = null;
	ArrayList<HashMap<String, Object>> listItem = null;
	ArrayList<HashMap<String, Object>> li_msg = null;
	ArrayList<HashMap<String, Object>> li_msg_bak = null;
	ArrayList<HashMap<String, Object>> li_friend = null;
	private Handler handleruserinfo=null;
	private Handler hexportmsg=null;
	Bundle[] msglist;
	Bundle[] doinglist;
	int selitem=0;
	/**
	 * Indexed by level; viewhis[level] records which view is showing at each depth.
	 */
	int[] viewhis=null;
	int level = 0;
	String seluserid;
	String seldiaryid;
	String selmsgcontent;
	String selmsg;
	String userid;
	String msgexportfile;
	String getmsguserid;
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A menu item without a title is treated as an empty string, so none of the branches below
		// match it.
		String menu = (String) item.getTitle();
		if (menu == null)
			menu = "";
		if (menu.contains("的概况")) {
			ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...",  
                    true);
    		pdialog.setCancelable(true);
    		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					// Returning false lets the default back handling also run after the dialog is
					// dismissed here.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
	                    pdialog.dismiss();
	                }
					return false;
				}
            });
    		handleruserinfo=new Handler(Looper.getMainLooper()){
    	    	@Override
    	    	public void handleMessage(Message msg)
    	    	{
    	    		// If the user pressed back, the progress dialog is already dismissed, so a
    	    		// late user-info result is dropped and dialog 42 is not shown.
    	    		if(pdialog!=null && pdialog.isShowing())
    	    		{
    	    			pdialog.dismiss();
    	    			showDialog(42);
    	    		}
    	    	}
    	    };
    	    GetUserInfo(seluserid);
		} else if (menu.contains("打招呼")) {
			// The user ids are compared case-insensitively, so greeting yourself is caught even
			// when the ids differ only in letter case.
			if(!userid.toUpperCase().equals(seluserid.toUpperCase()))
				showDialog(1);
			else
				Toast.makeText(instance, "这是你自己哟~", Toast.LENGTH_SHORT).show();
		} else if (menu.contains("写小纸条")) {
			if(!userid.toUpperCase().equals(seluserid.toUpperCase()))
				showDialog(2);
			else
				Toast.makeText(instance, "这是你自己哟~", Toast.LENGTH_SHORT).show();
		} else if (menu.contains("隐藏我的动态")) {
			showDialog(3);
		} else if (menu.contains("公开我的动态")) {
			showDialog(3);
		} else if (menu.equals("删除该用户")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除"+seluserid+"吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									// viewhis[level] tells which list selitem indexes: 1 means the
									// friend list, anything else means the activity list, each
									// with its own adapter.
									if(viewhis[level]==1)
									{
										li_friend.remove(selitem);
										ListView list_friend = (ListView)findViewById(R.id.firendlist); 
								        SpecialAdapter lia_friend = (SpecialAdapter)list_friend.getAdapter();
								        lia_friend.notifyDataSetChanged();
									}
									else
									{
										listItem.remove(selitem);
										ListView list_friend = (ListView)findViewById(R.id.doinglist); 
								        SpecialAdapter lia_friend = (SpecialAdapter)list_friend.getAdapter();
								        lia_friend.notifyDataSetChanged();
									}
									// The row is removed locally before the server delete is
									// requested, so the list updates even if the delete later
									// fails.
									DeleteFriend(seluserid);
							        Toast.makeText(instance, "已删除"+seluserid, Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("复制用户名")) {
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(seluserid);
	        Toast.makeText(instance, "已将“"+seluserid+"”复制到剪贴板", Toast.LENGTH_SHORT).show();
		} 
		else if (menu.contains("只看和") && menu.contains("相关的小纸条")) {
			// The backup is taken only at level 0, so it always holds the top-level message list;
			// BackToLastView restores it when viewhis[0] is 4.
			if(level==0)
				li_msg_bak=li_msg;
			getmsguserid=seluserid;
			// getmsguserid keeps the filter user so the filtered list can be fetched again later.
			ShowMsgList(1, false, 5);
			GetMsgList(20, "d*&f%0a+!uhhl^.t", "1", getmsguserid);
		} 
		else if (menu.equals("只看未读小纸条")) {
			if(level==0)
				li_msg_bak=li_msg;
			ShowMsgList(1, false, 6);
			GetMsgList(20, "d*&f%0a+!uhhl^.t", "2", "");
		} else if (menu.equals("删除这张小纸条")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除这张小纸条吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									DeleteMsg("d*&f%0a+!uhhl^.t", selmsg);
									li_msg.remove(selitem);
									ListView list = (ListView)findViewById(R.id.msglist); 
							        SpecialAdapter lia_msg = (SpecialAdapter)list.getAdapter();
							        lia_msg.notifyDataSetChanged();
							        Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		} 
		else if (menu.contains("相关的小纸条") && menu.contains("删除")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除和"+seluserid+"相关的所有小纸条吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									DeleteMsg(seluserid, "d*&f%0a+!uhhl^.t");
									Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
									// After deleting on the server, the list is rebuilt and
									// reloaded from the start instead of removing rows one by one.
									ShowMsgList(0, false, 6);
							        GetMsgList(20, "d*&f%0a+!uhhl^.t", "0", "");
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("删除所有小纸条")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除所有小纸条吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									DeleteMsg("d*&f%0a+!uhhl^.t", "d*&f%0a+!uhhl^.t");
									// Clears the list in place rather than replacing it, because
									// the adapter holds this same list object and only sees the
									// change through notifyDataSetChanged.
									li_msg.removeAll(li_msg);
									ListView list = (ListView)findViewById(R.id.msglist); 
									SpecialAdapter listItemAdapter_msg = (SpecialAdapter)list.getAdapter();
									listItemAdapter_msg.notifyDataSetChanged();
							        Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("导出所有小纸条")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("要导出所有小纸条吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
								
									ExportMsg();
							        
									ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在导出，请稍候...",  
						                    true);
						    		pdialog.setCancelable(true);
						    		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										@Override
										public boolean onKey(DialogInterface dialog, int keyCode,
												KeyEvent event) {
											if (keyCode == KeyEvent.KEYCODE_BACK) {
							                    pdialog.dismiss();
							                }
											return false;
										}
						            });
						    		// The handler is assigned after ExportMsg() is started; the
						    		// result message is expected to arrive through hexportmsg on
						    		// the main looper.
						    		hexportmsg=new Handler(Looper.getMainLooper()){
						    			@Override
						    	    	public void handleMessage(Message msg)
						    	    	{
						    	    		// When the export finishes, a dialog that is no longer
						    	    		// showing means the user backed out, so the partly
						    	    		// written file is deleted instead of being reported.
						    	    		if(pdialog!=null)
						    	    		{
						    					if(pdialog.isShowing())
						    					{
						    		    			pdialog.dismiss();
						    					
						    		    	        if(msgexportfile!=null)
						    		    	        {
						    		    	        	// The export routine sets msgexportfile to "error"
						    		    	        	// on failure; any other non-null value is taken as
						    		    	        	// the file name under Constant.MSGEXPORT_PATH.
						    		    	        	if(msgexportfile.equals("error"))
						    		    	        	Toast.makeText(instance, "导出小纸条失败！请检查网络是否正常，SD卡是否可用！", Toast.LENGTH_LONG).show();
						    		    	        	else
						    		    	        		Toast.makeText(instance, "导出小纸条成功！结果保存在"+Constant.MSGEXPORT_PATH+msgexportfile, Toast.LENGTH_LONG).show();
						    		    	        }
						    					}
						    					else
						    					{
						    						// export was cancelled: remove the partial file
						    						File f=new File(Constant.MSGEXPORT_PATH+msgexportfile);
						    						if(f.exists())
						    						{
						    							f.delete();
						    						}
						    					}
						    	    		}
						    	    		else
						    	    		{
						    	    			// Same cleanup when there is no dialog, so no
						    	    			// partial export file is left behind.
						    	    			File f=new File(Constant.MSGEXPORT_PATH+msgexportfile);  
						    					if(f.exists())
						    					{
						    						f.delete();
						    					}
						    	    		}
						    	    	}
						    	    };
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("复制小纸条")) {
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(selmsgcontent);
	        Toast.makeText(instance, "已复制", Toast.LENGTH_SHORT).show();
		}
		else if (menu.equals("删除所有系统消息")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("确定要删除所有系统消息吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									DeleteMsg("sys", "d*&f%0a+!uhhl^.t");
									Toast.makeText(instance, "已删除所有系统消息", Toast.LENGTH_SHORT).show();
									ShowMsgList(0, false, 6);
							        GetMsgList(20, "d*&f%0a+!uhhl^.t", "0", "");
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("同意加他/她为好友")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("同意"+seluserid+"的好友请求吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									// "1" is sent for accept, "3" for ignore and "2" for reject;
									// the request row is then removed from li_msg at selitem.
									SendFriendConfirm(seluserid, "1");
									li_msg.remove(selitem);
									ListView list = (ListView)findViewById(R.id.msglist); 
							        SpecialAdapter lia_msg = (SpecialAdapter)list.getAdapter();
							        lia_msg.notifyDataSetChanged();
									Toast.makeText(instance, "你同意了"+seluserid+"的好友请求，他/她现在是你的好友了", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("忽略他/她的请求")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("忽略"+seluserid+"的好友请求吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									SendFriendConfirm(seluserid, "3");
									li_msg.remove(selitem);
									ListView list = (ListView)findViewById(R.id.msglist); 
							        SpecialAdapter lia_msg = (SpecialAdapter)list.getAdapter();
							        lia_msg.notifyDataSetChanged();
									Toast.makeText(instance, "你忽略了"+seluserid+"的好友请求", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.equals("拒绝他/她的请求")) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage("拒绝"+seluserid+"的好友请求吗？")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
									SendFriendConfirm(seluserid, "2");
									li_msg.remove(selitem);
									ListView list = (ListView)findViewById(R.id.msglist); 
							        SpecialAdapter lia_msg = (SpecialAdapter)list.getAdapter();
							        lia_msg.notifyDataSetChanged();
									Toast.makeText(instance, "你拒绝了"+seluserid+"的好友请求", Toast.LENGTH_SHORT).show();
								}
							})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface alertdialog, int id) {
							alertdialog.dismiss();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
		}
		else if (menu.contains("为好友")) {
			if(!userid.equals(seluserid))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
				builder.setMessage("要加"+seluserid+"为好友吗？")
						.setCancelable(false)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface alertdialog,
											int id) {
										alertdialog.dismiss();
										General.SendFriendRequest(seluserid);
										Toast.makeText(instance, "已向"+seluserid+"发出请求", Toast.LENGTH_SHORT).show();
									}
								})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
							}
						});
				AlertDialog alert = builder.create();
				alert.show();
			}
			else
				Toast.makeText(instance, "这是你自己哟~", Toast.LENGTH_SHORT).show();
		}
		else if (menu.equals("复制药丸卡卡号")) {
			ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(seldiaryid);
	        Toast.makeText(instance, "卡号已复制", Toast.LENGTH_SHORT).show();
		}
		// Every handled item still falls through to the superclass, so its return value is what
		// gets reported.
		return super.onContextItemSelected(item);
	}
	/**
	 * Goes back one view: at level 0 it broadcasts "weather.update" and closes the activity;
	 * otherwise it restores the saved message list only when viewhis[0] is 4.
	 */
	public void BackToLastView()
	{
		if(level==0)
		{
			// The broadcast is sent before finish() so that receivers are told while the activity
			// is still alive.
			Intent intent = new Intent();
  	        intent.setAction("weather.update");
  	        sendBroadcast(intent);
			finish();
		}
		else if(viewhis[0]==4)
		{
			li_msg=li_msg_bak;
			ShowMsgList(0, true, 4);
		}
	}
}
