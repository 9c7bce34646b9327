package Buddy.ZF;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Shows the star ranking, the user's own star data and album search. Each fetch shows a cancelable
 * progress dialog, and the reply is handled on the main looper by a handler that closes the dialog
 * and updates the screen.
 */
public class Exchange extends Activity {
		
	//程序信息
	private boolean needstars;	
		
	//层次变量
	private int level;
	/**
	 * View code shown at each level, indexed by level.
	 */
	private int[] viewhis;
	/**
	 * Scroll position saved at each level, indexed by level.
	 */
	private int[] scrollhis;
	
	//业务变量
	private String userid;
	
	Exchange instance;

	List<String> photourls;	
	
	ArrayList<HashMap<String, Object>> li_star;
	ArrayList<HashMap<String, Object>> li_searchalbum;
	Bundle mystar;
	Bundle[] albumlist;	
		
	private String selalbumid;
	private String selalbumdes;
	private int selalbumlistpos;
	private String selalbumuserid;
	private String selalbumprice;
		
	//ui
	private Handler hsearchalbum;
	private Handler hgetstarlist;
	private Handler hgetmystar;
	private Handler hgetacontribute;
	private Handler huserinfo;
		
	//布局
	public void ShowSearchAlbum(boolean update, final int curview, final String keyword,
			final String searchtype){
		this.setContentView(R.layout.exchange_onealbum);
		this.level = 1;
		// Album search is level 1 and the star screens are level 0, so viewhis and scrollhis need
		// at least two entries.
		this.viewhis[this.level] = curview;
		
		this.SetResourcefromUrl("ex_head", R.id.listhead, null, true);
		
		// A fresh search empties the shared list; an update keeps the rows and only restores the
		// scroll position further down.
		if (update == false){
			this.li_searchalbum.clear();
		}

		ListView list_album = (ListView) findViewById(R.id.albumlist);
		final Ex_ImageAdapter lia_album = new Ex_ImageAdapter(this.instance, 
				li_searchalbum, 
			    R.layout.exchange_listitem_album, 
			    new String[] {
				"title", "owner", "hot", "photonbr"
				, "score", "createtime", "des", "payedimg"
			    }, 
			    new int[] {R.id.title, R.id.owner, R.id.hot, R.id.photonbr, R.id.score,
					R.id.createtime, R.id.des, R.id.payedimg});
		list_album.setAdapter(lia_album);
		list_album.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// The stored value is the first visible index plus one, and it is passed
					// unchanged to setSelection when the screen is rebuilt with update true. If
					// row 4 is first visible, 5 is stored and row 5 is selected on return.
					scrollhis[level] = list_album.getFirstVisiblePosition() + 1;
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
		
		list_album.setOnItemClickListener(new ListView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Only a normal click records the list position; a long click leaves it unchanged.
				selalbumlistpos = position;
				HashMap<String, Object> map = li_searchalbum.get(position);
				String photolist = (String) map.get("photolist");
				String albumurl = (String) map.get("albumurl");
				
				selalbumid = (String) map.get("albumid");
				// Missing fields become empty strings so later code always gets a non-null value.
				if (selalbumid == null) {
					selalbumid = "";
				}
				
				selalbumdes = (String) map.get("des");
				if (selalbumdes == null) {
					selalbumdes = "";
				}
				
				selalbumuserid = (String) map.get("albumuserid");
				if (selalbumuserid == null){
					selalbumuserid = "";
				}
				
				selalbumprice = (String) map.get("score");
				if (selalbumprice == null) {
					selalbumprice = "";
				}
				// Strips the label so only the price remains; "相册价值：20" becomes "20".
				selalbumprice = selalbumprice.replace("相册价值：", "");
				
				if(photourls==null){
					photourls=new ArrayList< String>();					
				}
				
				// Each row must carry an Integer under "payed"; the unboxing cast fails if it is
				// missing. Any value other than 1 opens dialog 6 instead of the preview.
				int payed = (Integer)map.get("payed");
				if (payed != 1) {
					showDialog(6);									
				} else {
					needstars = false;
					// needstars is cleared for a paid album, then the next level is shown and
					// filled with this row's photos and descriptions.
					ShowPreview(level+1, false);
					AddPreviewGrid(photolist, albumurl, false);
					GetPhotoDes(selalbumid);					
				}
			}
			
		});
		list_album.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {

			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				HashMap<String, Object> map = li_searchalbum.get(position);
				
				selalbumid = (String) map.get("albumid");
				if (selalbumid == null) {
					selalbumid = "";
				}
				
				selalbumdes = (String) map.get("des");
				if (selalbumdes == null) {
					selalbumdes = "";
				}
				
				selalbumuserid = (String) map.get("albumuserid");
				if (selalbumuserid == null){
					selalbumuserid = "";
				}
				
				if(photourls==null){
					photourls=new ArrayList< String>();					
				}
			 
				// Returning false leaves the long press unconsumed; the selected fields above are
				// still recorded.
				return false;
			}
		});
		
		Button bbytime = (Button) findViewById(R.id.bytime);
		bbytime.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				// Each sort button rebuilds the screen with update false, which clears the list
				// and fetches again with the new view code.
				ShowSearchAlbum(false, 15, keyword, searchtype);
			}
		});
		
		Button bbyhot = (Button) findViewById(R.id.byhot);
		bbyhot.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowSearchAlbum(false, 16, keyword, searchtype);
			}
		});
		
		Button bbyprice = (Button) findViewById(R.id.byprice);
		bbyprice.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				ShowSearchAlbum(false, 17, keyword, searchtype);
			}
		});
		
		// Disables only the button for the active order; any other view code leaves all three
		// buttons in their layout state.
		switch(curview){
		case 15: 
			bbytime.setEnabled(false); 
			bbyhot.setEnabled(true); 
			bbyprice.setEnabled(true);
			break;
		case 16: 
			bbytime.setEnabled(true); 
			bbyhot.setEnabled(false); 
			bbyprice.setEnabled(true);
			break;
		case 17: 
			bbytime.setEnabled(true); 
			bbyhot.setEnabled(true); 
			bbyprice.setEnabled(false);
			break;
		}
		
		if (update == false) {
			final ProgressDialog pdialog = ProgressDialog.show(this.instance, "", "正在获取...", true);
			pdialog.setCancelable(true);
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pdialog.dismiss();
					}
					// Returning false after dismissing leaves the key to its default handling.
					return false;
				}

			});

			// Assigned before SearchAlbum is called, so each fresh search replaces the handler and
			// its captured dialog and adapter.
			hsearchalbum = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					// If Back already dismissed the dialog, the adapter is not notified here, even
					// though the reply arrived.
					if (pdialog != null && pdialog.isShowing()) {
						if (pdialog.isShowing()) {
							pdialog.dismiss();
							lia_album.notifyDataSetChanged();
						}
					}
				}
			};
			
			SearchAlbum(keyword, searchtype, Integer.toString(curview));
		} else {
			list_album.setSelection(this.scrollhis[this.level]);
		}
		
	}

	public void ShowSuperStar(boolean update, final int curview) {
		this.setContentView(R.layout.exchange_superstar);
		this.level = 0;
		this.viewhis[this.level] = curview;

		this.SetResourcefromUrl("ex_head", R.id.listhead, null, true);
		this.SetResourcefromUrl("ex_bottom", R.id.listbottom, null, true);
		
		DefBottomBar();
		DefTopBar();
		
		final ListView list = (ListView) findViewById(R.id.list);
        SpecialAdapter lia = new SpecialAdapter(this.instance, 
        		li_star, 
	        R.layout.exchange_listitem_star, 
	        new String[] {
			"userid", "charming", "hot"
			, "albumnbr", "moneyget"
	        }, 
	        new int[] {R.id.userid, R.id.charming, R.id.hot, R.id.albumnbr, R.id.moneyget});
        list.setAdapter(lia);
        
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					// Same rule as the album list: first visible index plus one, reused by
					// setSelection below.
					scrollhis[level] = list.getFirstVisiblePosition() + 1;
				}
			}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {}
		});
        
   
        list.setOnItemLongClickListener(new ListView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {				
							
				HashMap<String, Object> map = li_star.get(position);
				
				selalbumuserid = (String) map.get("userid");
				if (selalbumuserid == null) {
					selalbumuserid = "";
				}
							 
				// Returning false lets the list go on to open the context menu registered below,
				// which reads the selalbumuserid stored just above.
				return false;
			}
		});
        
        //注册ContextMenu
		list.setOnLongClickListener(new View.OnLongClickListener() {			
			public boolean onLongClick(View arg0) {					
				list.showContextMenu();					
				return true;
			}
		});
		list.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			public void onCreateContextMenu(ContextMenu menu, View arg1,
					ContextMenu.ContextMenuInfo arg2) {
				
				menu.add(0, 0, 0, "看他/她所有相册").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem arg0) {
						// The chosen user's id becomes the search keyword, with search type "1"
						// and the by-time view code.
						ShowSearchAlbum(false, 15, selalbumuserid, "1");
						return false;
					}
				});
							
				menu.add(0, 1, 0, selalbumuserid+"的概况").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
					public boolean onMenuItemClick(MenuItem arg0) {
						final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
						pdialog.setCancelable(true);	
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
							public boolean onKey(DialogInterface dialog, int keyCode,
									KeyEvent event) {
								if(keyCode==KeyEvent.KEYCODE_BACK){
									pdialog.dismiss();	
								}
								return false;
							}				
						});
					
						// Replaced on each menu click, so only the latest request's dialog is
						// dismissed before dialog 12 opens.
						huserinfo = new Handler(Looper.getMainLooper()) {
							public void handleMessage(Message msg) {
								if (pdialog != null && pdialog.isShowing()) {
									pdialog.dismiss();
									showDialog(12);
								}
							}
						};
										
						GetUserInfo(selalbumuserid);
						return false;
					}
				});
						
			}
		});
        
		// On update the existing rows are kept and only the scroll position is restored.
		if(update == false){
			final ProgressDialog pdialog = ProgressDialog.show(this.instance, "", "正在获取...", true);
			pdialog.setCancelable(true);
			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						pdialog.dismiss();
					}
					return false;
				}

			});
			
			hgetstarlist = new Handler(Looper.getMainLooper()) {
				public void handleMessage(Message msg) {
					if (pdialog != null && pdialog.isShowing()) {
						if (pdialog.isShowing()) {
							pdialog.dismiss();
							lia.notifyDataSetChanged();
						}
					}
				}
			};
			
			
			// viewhis[level] was set to curview above, so this passes the current view code.
			GetStarList(this.viewhis[this.level]);
		} else {
			list.setSelection(this.scrollhis[this.level]);
		}
		
	}
		
	public void ShowMyStar(){
		this.setContentView(R.layout.exchange_mystar);
		this.level = 0;
		// My-star is always view code 14 at level 0.
		this.viewhis[this.level] = 14;
		
		this.SetResourcefromUrl("ex_head_simple", R.id.listhead, null, true);
		this.SetResourcefromUrl("ex_bottom", R.id.listbottom, null, true);
		this.SetResourcefromUrl("ex_bg_mystar", R.id.bg, null, true);
		
		DefBottomBar();
		DefTopBar();
		
		Button bcharmingd = (Button) findViewById(R.id.charmingd);
		bcharmingd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}

				});
			
				// The three detail buttons share hgetacontribute; each click replaces it and
				// passes "0", "1" or "2" for charm, hot and income.
				hgetacontribute = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {									
							pdialog.dismiss();	
							showDialog(10);
						}
					}
				};
				
				GetAlbumContribute("0");
			}
		});
		
		Button bhotd = (Button) findViewById(R.id.hotd);
		bhotd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}

				});
			
				hgetacontribute = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {									
							pdialog.dismiss();
							showDialog(10);
						}
					}
				};
				
				GetAlbumContribute("1");
			}
		});
		
		Button bincomingd = (Button) findViewById(R.id.incomingd);
		bincomingd.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							pdialog.dismiss();
						}
						return false;
					}

				});
			
				hgetacontribute = new Handler(Looper.getMainLooper()) {
					public void handleMessage(Message msg) {
						if (pdialog != null && pdialog.isShowing()) {
							pdialog.dismiss();
							showDialog(10);
						}
					}
				};
				
				GetAlbumContribute("2");
			}
		});
		
		Button busepills=(Button)findViewById(R.id.usepills);
		busepills.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent=new Intent();
				intent.setClass(instance, MysteryPills.class);
				intent.putExtra("func", "12");
				intent.putExtra("from", "exchange");					
				// Opened for a result with request code 0, telling MysteryPills which function to
				// run and which screen started it.
				startActivityForResult(intent, 0);				
			}
		});
		
		// Cleared so the handler only shows values from this fetch. A Bundle returns null from
		// getString and 0 from getInt for a missing key, so missing keys show empty text and the
		// "no change" icon.
		this.mystar.clear();
		final ProgressDialog pdialog = ProgressDialog.show(this.instance, "", "正在获取...", true);
		pdialog.setCancelable(true);
		pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					pdialog.dismiss();
				}
				return false;
			}

		});
	
		hgetmystar = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (pdialog != null && pdialog.isShowing()) {
					if (pdialog.isShowing()) {
						pdialog.dismiss();	
						
						TextView talbumnbr = (TextView) findViewById(R.id.albumnbr);
						talbumnbr.setText(mystar.getString("albumnbr"));
												
						TextView tphotonbr = (TextView) findViewById(R.id.photonbr);
						tphotonbr.setText(mystar.getString("photonbr"));
												
						TextView tcharming = (TextView) findViewById(R.id.charming);
						tcharming.setText(mystar.getString("charming"));
						
						TextView tclevel = (TextView) findViewById(R.id.charminglevel);
						tclevel.setText(mystar.getString("charminglevel"));
						
						TextView tnextcharming = (TextView) findViewById(R.id.nextcharming);
						tnextcharming.setText(mystar.getString("nextcharming"));
						
						TextView tcharmingr = (TextView) findViewById(R.id.charmingr);
						tcharmingr.setText(mystar.getString("charmingr"));
												
						TextView thot = (TextView) findViewById(R.id.hot);
						thot.setText(mystar.getString("hot"));
						
						TextView thotr = (TextView) findViewById(R.id.hotr);
						thotr.setText(mystar.getString("hotr"));
												
						TextView tmoneyget = (TextView) findViewById(R.id.incoming);
						tmoneyget.setText(mystar.getString("moneyget"));
						
						TextView tmoneygetr = (TextView) findViewById(R.id.incomingr);
						tmoneygetr.setText(mystar.getString("moneygetr"));
												
						TextView tycharming = (TextView) findViewById(R.id.charmingy);
						tycharming.setText(mystar.getString("ycharming"));
						
						TextView tycharmingr = (TextView) findViewById(R.id.charmingyr);
						tycharmingr.setText(mystar.getString("ycharmingr"));
												
						TextView tyhot = (TextView) findViewById(R.id.hoty);
						tyhot.setText(mystar.getString("yhot"));
						
						TextView tyhotr = (TextView) findViewById(R.id.hotyr);
						tyhotr.setText(mystar.getString("yhotr"));
												
						TextView tymoneyget = (TextView) findViewById(R.id.incomingy);
						tymoneyget.setText(mystar.getString("ymoneyget"));
						
						TextView tymgetr = (TextView) findViewById(R.id.incomingyr);
						tymgetr.setText(mystar.getString("ymgetr"));
						
						ImageView icharming = (ImageView) findViewById(R.id.charmingi);
						// 1 shows up, 0 shows no change, and any other value, such as -1, shows
						// down.
						if(mystar.getInt("changec")==1){
							icharming.setBackgroundResource(R.drawable.ex_up);
						} else if(mystar.getInt("changec")==0){
							icharming.setBackgroundResource(R.drawable.ex_nochange);
						} else {
							icharming.setBackgroundResource(R.drawable.ex_down);
						}
												
						ImageView hoti = (ImageView) findViewById(R.id.hoti);
						if(mystar.getInt("changeh")==1){
							hoti.setBackgroundResource(R.drawable.ex_up);
						} else if(mystar.getInt("changeh")==0){
							hoti.setBackgroundResource(R.drawable.ex_nochange);
						} else {
							hoti.setBackgroundResource(R.drawable.ex_down);
						}
												
						ImageView incomingi = (ImageView) findViewById(R.id.incomingi);
						if(mystar.getInt("changem")==1){
							incomingi.setBackgroundResource(R.drawable.ex_up);
						} else if(mystar.getInt("changem")==0){
							incomingi.setBackgroundResource(R.drawable.ex_nochange);
						} else {
							incomingi.setBackgroundResource(R.drawable.ex_down);
						}
												
					}
				}
			}
		};
		
		GetMyStar();
	}
		
}
