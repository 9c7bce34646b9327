package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.ClipboardManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Exchange extends Activity{
	Exchange instance;
	private NotificationManager mNotificationManager;
	private Notification[] mNotification;
	private int[] viewhis; //记录各层的视图
	private int[] scrollhis; //记录视图列表滚动位置
	private int level; //视图层数
	private int selalbumlistpos; //在相册列表中选中的项目序号
	private String selalbumid; //选定的相册ID
	private String selalbumuserid; //选定的用户的ID
	private String selalbumdes; //选定的相册的描述
	private int selalbumpublish; //选定的相册的发布状态
	private String selalbumprice; //选定的相册的售价
	private String lastalbumid;
	private boolean needstars;
	private boolean inprison; //是否正在潜水中心潜水
	List<String> photourls; //相册里面照片的URL
	ArrayList<HashMap<String, Object>> li_album; //相册列表的数据
	ArrayList<HashMap<String, Object>> li_selalbum;
	private String[] newcommentp;

	Bundle[] albumlist;
	private Handler halbum;
	private Handler hpublish;
	private Handler hdelalbum;
	private Handler huserinfo;
	private Handler huploadphoto;
	private Handler hgetnewcp;
	private String userid;
	private String[] nmessage; //上传照片时各通知对应的相册名

	/**
	 * Rebuilds the album list screen at level 0 for view curview. With update false it starts a
	 * new empty list and fetches the first page. With update true it keeps li_album as it is.
	 */
	public void ShowAlbum(boolean update, int curview) {
		setContentView(R.layout.exchange_album);
		level=0;
		viewhis[level]=curview;
		SetResourcefromUrl("ex_head", R.id.listhead, null, true);
		SetResourcefromUrl("ex_bottom", R.id.listbottom, null, true);
		final ListView list_album=(ListView)findViewById(R.id.albumlist);
		
		if (!update) {
			li_album = new ArrayList<HashMap<String, Object>>();
		}

		Ex_ImageAdapter lia_album = new Ex_ImageAdapter(instance, li_album, R.layout.exchange_listitem_album,
													new String[] {"title","owner","hot","photonbr","score","createtime","des","payedimg","newcomment","publishedimg"}, 
													new int[] {R.id.title,R.id.owner,R.id.hot,R.id.photonbr,R.id.score,R.id.createtime,R.id.des,R.id.payedimg,R.id.newcomment,R.id.published});
		list_album.setAdapter(lia_album);

		list_album.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScroll(AbsListView v, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
			public void onScrollStateChanged(AbsListView v, int state) {
				if (state==SCROLL_STATE_IDLE) {
					// The stored value is the first visible position plus one. It is handed
					// unchanged to setSelection when the view is rebuilt with update true.
					scrollhis[level]=list_album.getFirstVisiblePosition()+1;
				}
				// Each time scrolling stops with the last row on screen, a loading row is added
				// and the next 20 albums after lastalbumid are requested. Every such stop sends
				// another request.
				if (list_album.getLastVisiblePosition()+1==list_album.getCount() && state==SCROLL_STATE_IDLE) {
					AddGettingNote_Album();
					GetAlbumList(20, lastalbumid, curview);
				}
			}
		});

		list_album.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				newcommentp = null;
				selalbumlistpos = position;
				HashMap<String,Object> map = li_album.get(position);
				final String photolist = (String)map.get("photolist");
				final String albumurl = (String)map.get("albumurl");
				selalbumid = (String)map.get("albumid");
				// A row without albumid is treated as empty and the click does nothing.
				if (selalbumid==null) selalbumid = "";
				if (!selalbumid.equals("")) {
					//选定了正确的相册
					selalbumdes = (String)map.get("des");
					if (selalbumdes==null) selalbumdes = "";
					// The display label is stripped so that only the description itself is kept.
					// The price at 109 is handled the same way.
					selalbumdes = selalbumdes.replace("相册描述：", "");
					selalbumuserid = (String)map.get("albumuserid");
					if (selalbumuserid==null) selalbumuserid = "";
					selalbumprice = (String)map.get("score");
					if (selalbumprice==null) selalbumprice = "";
					selalbumprice = selalbumprice.replace("相册价值：", "");
					// "published", "newcomment" and "payed" must be stored as Integer in every
					// album row. A missing value fails on unboxing here.
					selalbumpublish = (Integer)map.get("published");

					if (photourls==null) photourls = new ArrayList<String>();
					int newcomment = (Integer)map.get("newcomment");
					// Albums not marked as paid only show dialog 6 and never open the preview.
					if ((Integer)map.get("payed")!=1) {
						showDialog(6);
					} else {
						// Owner match ignores case. newcomment holds a drawable id, and
						// R.drawable.newmsg is what marks unread comments.
						if (userid.toUpperCase().equals(selalbumuserid.toUpperCase()) && newcomment==R.drawable.newmsg) {
							//自己发布的相册，而且有新评论
							final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取新评论...", true);
							pdialog.setCancelable(true);
		 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
		 					        	pdialog.dismiss();
		 					        }
		 					        return false;		
		 						}
		 					});
							// The preview opens only when the new-comment reply arrives while the
							// dialog is still showing. Closing the dialog with Back (121) means
							// the preview never opens for this click.
							hgetnewcp = new Handler(Looper.getMainLooper()) {
								public void handleMessage(Message msg) {
									if (pdialog!=null) {
										if (pdialog.isShowing()) {
											pdialog.dismiss();
											needstars = false;
											ShowPreview(level+1, false);
											AddPreviewGrid(photolist, albumurl, false);
											GetPhotoDes(selalbumid);
										}
									}
								}
							};
							GetNewCommentPhoto(selalbumid);
						} else {
								// In views 1, 18 and 19 an opened album is marked read and taken
								// out of the list. After this, selalbumlistpos points at the row
								// that followed it.
								if (viewhis[level]==1 || viewhis[level]==18 || viewhis[level]==19) {
									SetExAlbumRead(selalbumid);
									li_album.remove(position);
									needstars = true;
								} else needstars = false;
								ShowPreview(level+1, false);
								AddPreviewGrid(photolist, albumurl, false);
								GetPhotoDes(selalbumid);
						}
					}
				}
			}
		});

		// This sets the selected album before the context menu is built, because the menu handlers
		// read selalbumid, selalbumuserid and selalbumlistpos. It returns false so the long press
		// still reaches the context menu.
		list_album.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				HashMap<String,Object> map = li_album.get(position);
				selalbumlistpos = position;
				selalbumid = (String)map.get("albumid");
				if (selalbumid==null) selalbumid="";
				selalbumdes = (String)map.get("des");
				if (selalbumdes==null) selalbumdes = "";
				selalbumuserid = (String)map.get("albumuserid");
				if (selalbumuserid==null) selalbumuserid="";
				selalbumdes = selalbumdes.replace("相册描述：", "");
				if (photourls==null) photourls = new ArrayList<String>();

				return false;
			}
		});

		list_album.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View arg0) {
				list_album.showContextMenu();
				return true;
			}
		});

		list_album.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View arg1, ContextMenu.ContextMenuInfo arg2) {
				// Views 3, 22 and 23 get delete and publish actions. Every other view gets the
				// actions aimed at the album's user.
				if (viewhis[level]!=3 && viewhis[level]!=22 && viewhis[level]!=23) {
					menu.add(0, 0, 0, "看他/她所有相册").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							ShowSearchAlbum(false, 15, selalbumuserid, "1"); 
							return false;
						}
					});
					menu.add(0, 1, 0, selalbumuserid+"的概况").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
							pdialog.setCancelable(true);
		 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
		 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
		 					        	pdialog.dismiss();
		 					        }
		 					        return false;		
		 						}
		 					});
							huserinfo = new Handler(Looper.getMainLooper()) {
								public void handleMessage(Message msg) {
									if (pdialog!=null) {
										if (pdialog.isShowing()) {
											pdialog.dismiss();
											showDialog(12);
										}
									}
								}
							};
							GetUserInfo(selalbumuserid); 
							return false;
						}
					});
					menu.add(0, 2, 0, "复制用户名").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							//复制用户名
					        ClipboardManager clipboard = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
					        clipboard.setText(selalbumuserid);
					        Toast.makeText(instance, "已将“"+selalbumuserid+"”复制到剪贴板", Toast.LENGTH_SHORT).show();
							return false;
						}
					});
					menu.add(0, 3, 0, "给"+selalbumuserid+"写小纸条").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							// While inprison is set, dialog 13 is never shown.
							if (inprison) Toast.makeText(instance, "你正在潜水中心潜水，无法给别人写小纸条", Toast.LENGTH_SHORT).show();
							else showDialog(13);
							return false;
						}
					});
					menu.add(0, 4, 0, "加"+selalbumuserid+"为好友").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							//加好友
							if (!userid.toUpperCase().equals(selalbumuserid.toUpperCase())) {
								AlertDialog.Builder builder = new AlertDialog.Builder(instance);
								builder.setMessage("要加"+selalbumuserid+"为好友吗？")
						    		.setCancelable(false)
						    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface alertdialog, int id) {
						    				alertdialog.dismiss();
						    				General.SendFriendRequest(selalbumuserid);
						    				Toast.makeText(instance, "已向"+selalbumuserid+"发出请求", Toast.LENGTH_SHORT).show();
						    			}
						    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
						    			public void onClick(DialogInterface alertdialog, int id) {
						    				alertdialog.dismiss();
						    			}
						    		});
								AlertDialog alert = builder.create();
								alert.show();
							} else Toast.makeText(instance, "这是你自己哟~", Toast.LENGTH_SHORT).show();
							return false;
						}
					});
				} else {
					// Read from the row chosen by the last long press. This decides which of the
					// publish items below is offered.
					int published = (Integer)li_album.get(selalbumlistpos).get("published");
					menu.add(0, 0, 0, "删除相册").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
						public boolean onMenuItemClick(MenuItem arg0) {
							AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder.setMessage("确定要删除这个相册吗？")
					    		.setCancelable(false)
					    		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					    			public void onClick(DialogInterface alertdialog, int id) {
					    				alertdialog.dismiss();
					    				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在删除...", true);
										pdialog.setCancelable(true);
					 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
					 					        	pdialog.dismiss();
					 					        }
					 					        return false;		
					 						}
					 					});
										hdelalbum = new Handler(Looper.getMainLooper()) {
											public void handleMessage(Message msg) {
												if (pdialog!=null) {
													if (pdialog.isShowing() && pdialog.isShowing()) {
														pdialog.dismiss();
													}
													// Unlike the publish handler, this acts on the
													// result even if the dialog was already closed. arg1
													// 1 means success, and the first row with the same
													// albumid is removed from li_album and from
													// li_selalbum.
													if (msg.arg1==1) {
														int l = li_album.size();
														for (int i=0;i<l;i++) {
															String aid = (String)li_album.get(i).get("albumid");
															if (aid==null) aid = "";
															if (aid.equals(selalbumid)) {
																li_album.remove(i);
																break;
															}
														}
														if (li_selalbum!=null) {
															l = li_selalbum.size();
															for (int i=0;i<l;i++) {
																String aid = (String)li_selalbum.get(i).get("albumid");
																if (aid==null) aid = "";
																if (aid.equals(selalbumid)) {
																	li_selalbum.remove(i);
																	break;
																}
															}
														}
														// Only the album list views have R.id.albumlist to
														// refresh.
														if (viewhis[level]==0 || viewhis[level]==8 || viewhis[level]==9 || 
																viewhis[level]==1 || viewhis[level]==3 || viewhis[level]==2) {
															//在相册列表视图里，刷新列表
															ListView list = (ListView)findViewById(R.id.albumlist);
															Ex_ImageAdapter lia = (Ex_ImageAdapter)list.getAdapter();
															lia.notifyDataSetChanged();
														}
														// In view 5 the deleted album is no longer valid, so
														// the screen goes back one level.
														if (viewhis[level]==5) {
															//此时需要返回上一个视图
															BackToLastView();
														}
													}
													Bundle b=msg.getData();
													if (b!=null) {
														String result=b.getString("result");
														if (result==null) result="";
														Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
													}
												}
											}
							    		};
					    				DelAlbum(selalbumid);
					    			}
					    		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					    			public void onClick(DialogInterface alertdialog, int id) {
					    				alertdialog.dismiss();
					    			}
					    		});
							AlertDialog alert = builder.create();
							alert.show();
							return false;
						}
					});
					if (published==0) {
						menu.add(0, 1, 0, "发布该相册").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem arg0) {
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在发布...", true);
								pdialog.setCancelable(true);
			 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
			 					        	pdialog.dismiss();
			 					        }
			 					        return false;		
			 						}
			 					});
								hpublish = new Handler(Looper.getMainLooper()) {
									public void handleMessage(Message msg) {
										if (pdialog!=null) {
											if (pdialog.isShowing()) {
												pdialog.dismiss();
												// The reply is applied only if the dialog is still
												// showing. arg1 0 marks the row unpublished and arg1
												// 1 marks it published. The same map is put back at
												// its index and the adapter is told to redraw.
												if (msg.arg1==0) {
													//未发布
													HashMap<String, Object> map = li_album.get(selalbumlistpos);
													map.put("published", 0);
													map.put("publishedimg", R.drawable.ex_unpublished);
													li_album.remove(selalbumlistpos);
													li_album.add(selalbumlistpos, map);
													ListView list = (ListView)findViewById(R.id.albumlist);
													Ex_ImageAdapter a = (Ex_ImageAdapter)list.getAdapter();
													a.notifyDataSetChanged();
												} else if (msg.arg1==1) {
													//已发布
													HashMap<String, Object> map = li_album.get(selalbumlistpos);
													map.put("published", 1);
													map.put("publishedimg", R.drawable.blank);
													li_album.remove(selalbumlistpos);
													li_album.add(selalbumlistpos, map);
													ListView list = (ListView)findViewById(R.id.albumlist);
													Ex_ImageAdapter a = (Ex_ImageAdapter)list.getAdapter();
													a.notifyDataSetChanged();
												}
												String result = msg.getData().getString("result");
												if (result==null) result="";
												Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
											}
										}
									}
								};
								// "1" asks to publish; the handler at 400 follows the same rules
								// with "0".
								PublishAlbum(selalbumid, "1");
								return false;
							}
						});
					} else if (published==1) {
						menu.add(0, 2, 0, "设置该相册为不公开").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
							public boolean onMenuItemClick(MenuItem arg0) {
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在设置相册...", true);
								pdialog.setCancelable(true);
			 					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			 						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			 					        if (keyCode == KeyEvent.KEYCODE_BACK) {
			 					        	pdialog.dismiss();
			 					        }
			 					        return false;		
			 						}
			 					});
								hpublish = new Handler(Looper.getMainLooper()) {
									public void handleMessage(Message msg) {
										if (pdialog!=null) {
											if (pdialog.isShowing()) {
												pdialog.dismiss();
												if (msg.arg1==0) {
													//未发布
													HashMap<String, Object> map = li_album.get(selalbumlistpos);
													map.put("published", 0);
													map.put("publishedimg", R.drawable.ex_unpublished);
													li_album.remove(selalbumlistpos);
													li_album.add(selalbumlistpos, map);
													ListView list = (ListView)findViewById(R.id.albumlist);
													Ex_ImageAdapter a = (Ex_ImageAdapter)list.getAdapter();
													a.notifyDataSetChanged();
												} else if (msg.arg1==1) {
													//已发布
													HashMap<String, Object> map = li_album.get(selalbumlistpos);
													map.put("published", 1);
													map.put("publishedimg", R.drawable.blank);
													li_album.remove(selalbumlistpos);
													li_album.add(selalbumlistpos, map);
													ListView list = (ListView)findViewById(R.id.albumlist);
													Ex_ImageAdapter a = (Ex_ImageAdapter)list.getAdapter();
													a.notifyDataSetChanged();
												}
												String result = msg.getData().getString("result");
												if (result==null) result="";
												Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
											}
										}
									}
								};
								PublishAlbum(selalbumid, "0");
								return false;
							}
						});
					}
				}
			}
		});

		DefBottomBar();
		Button bnewalbum = (Button)findViewById(R.id.newalbum);
		bnewalbum.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(0);
			}
		});
		
		Button bnewphoto = (Button)findViewById(R.id.newphoto);
		bnewphoto.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(1);
			}
		});
		
		Button bbytime = (Button)findViewById(R.id.bytime);
		bbytime.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//按时间排序
				if (curview==0 || curview==8 || curview==9) ShowAlbum(false, 0);
				else if (curview==1 || curview==18 || curview==19) ShowAlbum(false, 1);
				else if (curview==2 || curview==20 || curview==21) ShowAlbum(false, 2);
				else if (curview==3 || curview==22 || curview==23) ShowAlbum(false, 3);
			}
		});
		Button bbyhot = (Button)findViewById(R.id.byhot);
		bbyhot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//按热度排序
				if (curview==0 || curview==8 || curview==9) ShowAlbum(false, 8);
				else if (curview==1 || curview==18 || curview==19) ShowAlbum(false, 18);
				else if (curview==2 || curview==20 || curview==21) ShowAlbum(false, 20);
				else if (curview==3 || curview==22 || curview==23) ShowAlbum(false, 22);
			}
		});
		Button bbyprice = (Button)findViewById(R.id.byprice);
		bbyprice.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				//按价格排序
				if (curview==0 || curview==8 || curview==9) ShowAlbum(false, 9);
				else if (curview==1 || curview==18 || curview==19) ShowAlbum(false, 19);
				else if (curview==2 || curview==20 || curview==21) ShowAlbum(false, 21);
				else if (curview==3 || curview==22 || curview==23) ShowAlbum(false, 23);
			}
		});
		
		// The button for the current sort order is disabled. Views 0, 1, 2 and 3 are by time, 8,
		// 18, 20 and 22 by heat, and 9, 19, 21 and 23 by price. For example, from view 1 the heat
		// button opens 18 and the price button opens 19.
		if (curview==0 || curview==1 || curview==2 || curview==3) {
			bbytime.setVisibility(Button.VISIBLE);
			bbyhot.setVisibility(Button.VISIBLE);
			bbyprice.setVisibility(Button.VISIBLE);
			bbytime.setEnabled(false);
			bbyhot.setEnabled(true);
			bbyprice.setEnabled(true);
		} else if (curview==8 || curview==18 || curview==20 || curview==22) {
			bbytime.setVisibility(Button.VISIBLE);
			bbyhot.setVisibility(Button.VISIBLE);
			bbyprice.setVisibility(Button.VISIBLE);
			bbytime.setEnabled(true);
			bbyhot.setEnabled(false);
			bbyprice.setEnabled(true);
		} else if (curview==9 || curview==19 || curview==21 || curview==23) {
			bbytime.setVisibility(Button.VISIBLE);
			bbyhot.setVisibility(Button.VISIBLE);
			bbyprice.setVisibility(Button.VISIBLE);
			bbytime.setEnabled(true);
			bbyhot.setEnabled(true);
			bbyprice.setEnabled(false);
		}
		

		if (!update) {
			final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			pdialog.setCancelable(true);
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				    if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	pdialog.dismiss();
				    }
				    return false;		
				}
			});
			halbum = new Handler(Looper.getMainLooper()) {
	    		public void handleMessage(Message msg){
	    			// Replies are tagged with the view they were requested for in arg1, so a reply
	    			// for a view the user has already left is dropped and does not fill the
	    			// current list.
	    			if (viewhis[level]==msg.arg1) {
		    			boolean needtoshow = false;
						// The loading row is removed before the dialog check. The list is filled
						// if the first-load dialog is still up or if a loading row was removed. If
						// the user closed the dialog with Back and no loading row was there, the
						// reply is dropped.
						boolean removed = RemoveGettingNote_Album();
	    				if (pdialog!=null) {
	    					if (pdialog.isShowing() || removed) {
	    						if (pdialog.isShowing()) pdialog.dismiss();
	    						needtoshow = true;
	    					}
	    				}
						if (needtoshow) {
							AddAlbumList();
						}
	    			}
	    		}
			};
			// The first page of 20 is requested with this fixed value in the place where later
			// pages pass lastalbumid.
			GetAlbumList(20, "d*&f%0a+!uhhl^.t", curview);
		} else {
			// With update true nothing is fetched. The existing li_album and the saved scroll
			// position of this level are reused.
			list_album.setSelection(scrollhis[level]);
			UpdateDiscount();
		}

		// arg2 is both the notification id and the index into mNotification and nmessage. Messages
		// for a slot that is already null are ignored.
		huploadphoto = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				int nid = msg.arg2;
				if (mNotificationManager!=null) {
					if (mNotification!=null) {
						if (mNotification[nid]!=null) {
							switch (msg.what) {
								// what 0 cancels the upload notice. 1 reports progress, 2 reports
								// failure and 3 reports an upload refused while diving.
								case 0: {
									mNotificationManager.cancel(nid);
									mNotification[nid] = null;
								} break;
								case 1: {
									//上传进度
									int rate = msg.arg1;
									// The progress bar has a maximum of 100. Any rate of 100 or
									// more replaces the progress notice with a success notice that
									// clears itself when tapped.
									if (rate<100) {
										mNotification[nid].contentView.setTextViewText(R.id.rate, Integer.toString(rate)+"%");
										mNotification[nid].contentView.setProgressBar(R.id.progress, 100, rate, false);
										mNotificationManager.notify(nid, mNotification[nid]);
									} else {
										mNotificationManager.cancel(nid);
										long when = System.currentTimeMillis();
										mNotification[nid] = new Notification(R.drawable.ex_uploadnote_succ, "上传照片完成", when);
										mNotification[nid].flags = Notification.FLAG_AUTO_CANCEL;
										Intent intent = new Intent(instance, Exchange.class);
										PendingIntent contentIntent = PendingIntent.getActivity(instance, 0, intent, 0);
										mNotification[nid].setLatestEventInfo(instance, "上传照片完成", "照片已上传至相册“"+nmessage[nid]+"”", contentIntent);
										mNotificationManager.notify(nid, mNotification[nid]);
										mNotification[nid].contentView = null;
										// The slot is cleared once the final notice is posted, so
										// any later message with this id is ignored.
										mNotification[nid] = null;
									}
								} break;
								case 2: {
									//上传失败
									mNotificationManager.cancel(nid);
									long when = System.currentTimeMillis();
									mNotification[nid] = new Notification(R.drawable.ex_uploadnote_fail, "上传照片失败", when);
									mNotification[nid].flags = Notification.FLAG_AUTO_CANCEL;
									PendingIntent contentIntent = PendingIntent.getActivity(instance, 0, null, 0);
									mNotification[nid].setLatestEventInfo(instance, "上传照片失败", "上传照片至相册“"+nmessage[nid]+"”失败", contentIntent);
									mNotificationManager.notify(nid, mNotification[nid]);
									mNotification[nid].contentView = null;
									mNotification[nid] = null;
									nmessage[nid] = null;
								} break;
								case 3: {
									//潜水中无法上传
									mNotificationManager.cancel(nid);
									long when = System.currentTimeMillis();
									mNotification[nid] = new Notification(R.drawable.ex_uploadnote_fail, "上传照片失败", when);
									mNotification[nid].flags = Notification.FLAG_AUTO_CANCEL;
									PendingIntent contentIntent = PendingIntent.getActivity(instance, 0, null, 0);
									mNotification[nid].setLatestEventInfo(instance, "上传照片失败", "潜水时无法上传照片", contentIntent);
									mNotificationManager.notify(nid, mNotification[nid]);
									mNotification[nid].contentView = null;
									mNotification[nid] = null;
									nmessage[nid] = null;
								} break;
							}
						}
					}
				}
			}
		};
	}
}
