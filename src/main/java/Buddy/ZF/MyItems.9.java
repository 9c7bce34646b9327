package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Screen listing the user's items. Every long-press action confirms first, then shows a spinner
 * and updates the list from the reply handler.
 */
public class MyItems extends Activity{
	
	int givenbr;

	String resultnote;
	private Bundle[] resultlist;
	/**
	 * Index into li_result for the long-pressed row. Handlers read it when the reply arrives, so
	 * it must still point at the same row by then.
	 */
	int selitem;
	String selresult;
	String selresultid;
	String selresultname;

	int[] viewhis;
	int level;
	ArrayList<HashMap<String, Object>> li_result;
	MyItems instance;
	private Handler hdelresult,huse,hsellresult,hsellsys;
	int curlove;
	boolean needtarget;
	
	
	@Override 
    public boolean onContextItemSelected(MenuItem item) { 
        // 处理菜单的点击事件 
		String menu=(String)item.getTitle();
		// A title-less menu item becomes "", so it matches no branch and falls through to super.
		if(menu==null){
			menu="";
		}
		// Actions are picked by exact menu title, so these strings must match the ones the context
		// menu was built with.
		if(menu.equals("使用这个道具")){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	    	builder.setMessage("确定要使用“"+selresultname+"”吗？").setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                    alertdialog.dismiss();
	            		
	                    // Items that need a target go through dialog 11 instead of starting the
	                    // request here.
	                    if(!needtarget){
	            			final ProgressDialog pdialog = ProgressDialog.show(MyItems.this.instance, "", "请稍候...",true);
	            			pdialog.setCancelable(true);
	            			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	            				@Override
	            				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	            					if(keyCode==KeyEvent.KEYCODE_BACK){
	            						pdialog.dismiss();;
	            					}
	            					// Returning false lets the dialog's own back handling run
	            					// after the dismiss.
	            					return false;
	            				}
	            			});
	            			// This must be assigned before UseResult is called below. It runs on
	            			// the main looper so it can touch views.
	            			huse = new Handler(Looper.getMainLooper()) {
	            				@Override
	            				public void handleMessage(Message msg) {
	            					// If the spinner is gone (back was pressed), the reply is
	            					// dropped entirely: no list change, no count refresh, no
	            					// message.
	            					if(pdialog!=null && pdialog.isShowing()){
	            						pdialog.dismiss();
	            						
	                            		String message="";
	                            		String del="1";
	            	                  	Bundle d =msg.getData();
	            	                  	if(d!=null){
	            	                  		message=d.getString("message");
	            	                  		del=d.getString("del");
	            	                  	}
	            	                  	message=message==null?"":message;
	            	                  	// A missing "del" counts as "1", so a reply without it
	            	                  	// still decrements the count and may remove the row.
	            	                  	del=del==null?"1":del;
	            	                  	if(del.equals("1")){
	            		        			// The row is removed only when viewhis[level] is 4. In
	            		        			// other views it stays, and only the count goes down
	            		        			// by one through UpdateResultBriefNbr.
	            		        			ListView list_result=(ListView)findViewById(R.id.resultlist);
	            		        			SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
	            		        			// delete this line
	            		        			if(viewhis[level]==4){
	            			        			li_result.remove(selitem);
	            		        			}
	            			        		//update the table
	            	               			UpdateResultBriefNbr(selresult,-1);
	        		    					lia_result.notifyDataSetChanged();
	        		    					//update use count
	        		    					TextView tcurlove=(TextView)findViewById(R.id.curlove);
	        		    					// This shows the current curlove value. The field
	        		    					// itself is not changed in this handler.
	        		    					tcurlove.setText("祝福币："+Integer.toString(curlove)+"个");
	        		    					//the note
	        		    					TextView tnote=(TextView)findViewById(R.id.note);
	        		    					tnote.setText(resultnote);
	            	                  		
	            	                  	}
	        		    				
	            	                	// The server message is shown even when nothing was
	            	                	// removed, and it may be empty.
	            	                	Dialog rdialog=new AlertDialog.Builder(instance)
	            	    				.setMessage(message)
	            	    				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
	            	    					public void onClick(DialogInterface dialog, int whichButton) {
	            	    						dialog.cancel();
	            	    					}
	            	    				}).create();
	            		        	rdialog.show(); 
	            					} 
	            				}
	            			};
	                    	UseResult(selresultid,selresult,"");
	                    } else
	                    	showDialog(11);
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                        alertdialog.dismiss();
	               }
	        });
	    	AlertDialog alert = builder.create();
	    	alert.show();

		} else if(menu.equals("扔掉这个道具")){
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	    	builder.setMessage("确定要把道具“"+selresultname+"”扔掉吗？").setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                    alertdialog.dismiss();
	            		
	        			final ProgressDialog pdialog = ProgressDialog.show(MyItems.this.instance, "", "请稍候...",true);
	        			pdialog.setCancelable(true);
	        			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        				@Override
	        				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        					if(keyCode==KeyEvent.KEYCODE_BACK){
	        						pdialog.dismiss();;
	        					}
	        					return false;
	        				}
	        			});
	        			hdelresult = new Handler(Looper.getMainLooper()) {
	        				@Override
	        				public void handleMessage(Message msg) {
	        					// Same rule as the use handler: a reply that arrives after the
	        					// spinner was dismissed is ignored.
	        					if(pdialog!=null && pdialog.isShowing()){
	        						pdialog.dismiss();
	        						
	                        		String message="";
	                        		String succ="1";
	        	                  	Bundle d =msg.getData();
	        	                  	if(d!=null){
	        	                  		message=d.getString("message");
	        	                  		succ=d.getString("succ");
	        	                  	}
	        	                  	message=message==null?"":message;
	        	                  	// A missing "succ" is treated as success and the row is
	        	                  	// deleted.
	        	                  	succ=succ==null?"1":succ;
	        	                  	if(succ.equals("1")){
	        	                		ListView list_result=(ListView)findViewById(R.id.resultlist);
	        	                		SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
	    		        			    // delete this line
	    			        			li_result.remove(selitem);
	    		    					lia_result.notifyDataSetChanged();
	    			        		    //update the table
	               	         			UpdateResultBriefNbr(selresult,-1);
	        	                  		
	        	                  	}
	        		    			
	        	                	Toast.makeText(instance,message,Toast.LENGTH_LONG).show();
	        				        
	        					}
	        				}
	        			};
	                	DeleteResult(selresultid);
	               
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                        alertdialog.dismiss();
	               }
	        });
	    	AlertDialog alert = builder.create();
	    	alert.show();
			
		} else if(menu.equals("送给别人")){
			// A single gift sets givenbr to 1. The batch branch leaves it at whatever it was
			// before.
			givenbr=1;
			showDialog(12);
		} else if(menu.equals("送给别人（批量）")){
			showDialog(16);
		} else if(menu.equals("在自由市场出售")){
			showDialog(13);
		} else if(menu.equals("不出售")){
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	    	builder.setMessage("确定要把道具“"+selresultname+"”从自由市场收回吗？").setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                    alertdialog.dismiss();
	            		
	        			final ProgressDialog pdialog = ProgressDialog.show(MyItems.this.instance, "", "请稍候...",true);
	        			pdialog.setCancelable(true);
	        			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        				@Override
	        				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        					if(keyCode==KeyEvent.KEYCODE_BACK){
	        						pdialog.dismiss();;
	        					}
	        					return false;
	        				}
	        			});
	        			// This one handler covers both "sell" and "not sell" replies, even though
	        			// this branch only sends "not sell".
	        			hsellresult = new Handler(Looper.getMainLooper()) {
	        				@Override
	        				public void handleMessage(Message msg) {
	        					if(pdialog!=null && pdialog.isShowing()){
	        						pdialog.dismiss();
	        						
	    		                  	String action="";
	    		                  	String resultmsg="";
	    	        	           	Bundle d =msg.getData();
	    	        	          	if(d!=null){
	    	        	          		action=d.getString("action");
	    	        	          		resultmsg=d.getString("msg");
	    	        	    	    }
	    	        	          	action=action==null?"":action;
	    	        	          	resultmsg=resultmsg==null?"":resultmsg;
	    	        	          	if(action.equals("sell")){
	    	        	    			// The same map object is edited, then removed and
	    	        	    			// re-inserted at selitem, so the row keeps its position.
	    	        	    			// For example, row 3 stays at index 3 with "type" set to
	    	        	    			// "22".
	    	        	    			HashMap<String, Object> map = li_result.get(selitem);
	    	        	    			map.put("type","22");
	    	        	    			map.put("onsale", "出售中");
	    	        		    		ListView list_result=(ListView)findViewById(R.id.resultlist);
	    	        		    		SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
	    	        	    			li_result.remove(selitem);
	    	        	    			li_result.add(selitem,map);
	    	        	    			// notify
	    	            	    		lia_result.notifyDataSetChanged();
	    	        	          	} else if(action.equals("not sell")){
		    	        	    			HashMap<String, Object> map = li_result.get(selitem);
		    	        	    			map.put("type","22");
		    	        	    			map.put("onsale","");
		    	        		    		ListView list_result=(ListView)findViewById(R.id.resultlist);
		    	        		    		SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
		    	        	    			li_result.remove(selitem);
		    	        	    			li_result.add(selitem,map);
		    	        	    			// notify
				            	    		lia_result.notifyDataSetChanged();
	    	        	          	}
	    	        	    	// update the table
	    	        	    	UpdateResultBriefOnsale(selresult);
	    		                  	Toast.makeText(instance, resultmsg, Toast.LENGTH_SHORT).show();
	        				        
	        					}
	        				}
	        			};
	                	// Empty price argument. This branch only withdraws the item from the
	                	// market.
	                	SellResult(selresultid,"","not sell");
	               
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                        alertdialog.dismiss();
	               }
	        });
	    	AlertDialog alert = builder.create();
	    	alert.show();
			
		} else if(menu.equals("出售给系统")){
			
	    	AlertDialog.Builder builder = new AlertDialog.Builder(instance);
	    	builder.setMessage("确定要将道具“"+selresultname+"”出售给系统吗？").setCancelable(false)
	           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                    alertdialog.dismiss();
	            		
	        			final ProgressDialog pdialog = ProgressDialog.show(MyItems.this.instance, "", "请稍候...",true);
	        			pdialog.setCancelable(true);
	        			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
	        				@Override
	        				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
	        					if(keyCode==KeyEvent.KEYCODE_BACK){
	        						pdialog.dismiss();;
	        					}
	        					return false;
	        				}
	        			});
	        			hsellsys = new Handler(Looper.getMainLooper()) {
	        				@Override
	        				public void handleMessage(Message msg) {
	        					if(pdialog!=null && pdialog.isShowing()){
	        						pdialog.dismiss();
	        						
	                        		String message="";
	                        		String del="1";
	        	                  	Bundle d =msg.getData();
	        	                  	if(d!=null){
	        	                  		message=d.getString("message");
	        	                  		del=d.getString("del");
	        	                  	}
	        	                  	message=message==null?"":message;
	        	                  	del=del==null?"1":del;
	        	                  	// Only del "1" removes the row. Otherwise the row stays and
	        	                  	// only the coin label and message are refreshed.
	        	                  	if(del.equals("1")){
		        		    			ListView list_result=(ListView)findViewById(R.id.resultlist);
		        		    			SpecialAdapter lia_result=(SpecialAdapter)list_result.getAdapter();
	    		        			    // delete this line
	    			        			li_result.remove(selitem);
	    		    					lia_result.notifyDataSetChanged();
	    		    					// update
	    		               			UpdateResultBriefNbr(selresult,-1);
	        	                  	}
	    		    				//update use count
	    		    				TextView tcurlove=(TextView)findViewById(R.id.curlove);
	    		    				// This is refreshed even when nothing was removed, so it shows
	    		    				// whatever curlove holds at reply time.
	    		    				tcurlove.setText("祝福币："+Integer.toString(curlove)+"个");
	        		    			
	        	                	Toast.makeText(instance,message,Toast.LENGTH_LONG).show();
	        				        
	        					}
	        				}
	        			};
	                	SellResultSys(selresultid);
	               
	            }
	        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface alertdialog, int id) {
	                        alertdialog.dismiss();
	               }
	        });
	    	AlertDialog alert = builder.create();
	    	alert.show();
			
		}
		// The super result is returned even when a branch above handled the item.
		return super.onContextItemSelected(item); 
	}
	@Override
	protected Dialog onCreateDialog(int id) {
		// Every id gets the same empty, untitled NobgDialog with the soft keyboard kept hidden.
		// Activity caches it per id, so later showDialog calls reuse it.
		Dialog dialog=new Dialog(this,R.style.NobgDialog);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	   	return dialog;
	}

}
