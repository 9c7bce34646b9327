package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * Preview screen of an album: shows the album's description and photos, and the buttons
 * that delete, publish, report or add to an album, with their confirmation dialogs and
 * result handlers.
 * Members used here but declared elsewhere in the class:
 *   public void ShowGallery(int position)
 *   public void AddPreviewGrid(String photolist, String albumurl, boolean showdel)
 *   public void DelPhoto(String albumid, String filenames)
 *   public void DelAlbum(String albumid)
 *   public void SendComplaint(String albumid)
 *   public void PublishAlbum(String albumid, String type)
 *   public void UpdatePhotoNbr(String albumid, int change)
 *   public void BackToLastView()
 */
public class Exchange extends Activity {
	Exchange instance;

	private int level;
	private int[] viewhis;
	private int[] scrollhis;

	private String userid;
	private Handler hdelalbum;	
	private Handler hdelphoto;
	private Handler hpublish;
	private int selalbumlistpos;
	private String selalbumid;
	private String selalbumuserid;
	private String selalbumdes;
	private int selalbumpublish;
	
	ArrayList<HashMap<String, Object>> li_album = null;
	ArrayList<HashMap<String, Object>> li_selalbum = null;
	ArrayList<HashMap<String, Object>> li_preview = null;
	List<String> photourls = null;

	/**
	 * Builds the preview screen for the selected album at history level l. With update true, the
	 * existing li_preview list and the saved scroll position are kept; with false, the list starts
	 * empty.
	 */
	public void ShowPreview(int l, boolean update) 
	{		
		setContentView(R.layout.exchange_preview);
		this.level=l;	
		// 5 marks this level as the preview; the result handlers check for it before touching the
		// screen.
		viewhis[level]=5;
		
		GridView grid_preview=(GridView) findViewById(R.id.gridview);
		
		// On update the adapter is rebuilt over the same li_preview, so already loaded items stay.
		if (!update) li_preview = new ArrayList<HashMap<String, Object>>();
		Ex_ImageAdapter lia_preview = new Ex_ImageAdapter(instance,
				li_preview,
				R.layout.exchange_griditem_preview,
				new String[] { "newcomment" },
				new int[] { R.id.newcomment });
		grid_preview.setAdapter(lia_preview);
		grid_preview.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				ShowGallery(position);
			}
		});
		grid_preview.setOnScrollListener(new AbsListView.OnScrollListener(){
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
			public void onScrollStateChanged(AbsListView view, int scrollState) {						
	            if(scrollState == SCROLL_STATE_IDLE)
	            	scrollhis[level]=grid_preview.getFirstVisiblePosition()+1;	
			}
		});
		// selalbumdes must not be null here; an empty description leaves the text view hidden.
		if (!selalbumdes.equals(""))
		{
			SmileyParser.init(instance);
			SmileyParser sp = SmileyParser.getInstance();
			TextView tdes = (TextView) findViewById(R.id.text);
			tdes.setText(sp.strToSmiley(selalbumdes));
			tdes.setVisibility(View.VISIBLE);
		}
		// Owner check ignores case; both ids must be non-null.
		if (userid.toUpperCase().equals(selalbumuserid.toUpperCase()))
		{			
			Button bmoddes=(Button) findViewById(R.id.moddes);
			bmoddes.setVisibility(View.VISIBLE);
			Button bdel = (Button) findViewById(R.id.del);			
			bdel.setVisibility(View.VISIBLE);
			Button bdelphotos = (Button) findViewById(R.id.delphotos);
			bdelphotos.setVisibility(View.VISIBLE);
			Button bnewphoto = (Button) findViewById(R.id.newphoto);
			bnewphoto.setVisibility(View.VISIBLE);
			
			bdel.setOnClickListener(new View.OnClickListener() {					
				public void onClick(View arg0) {
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要删除这个相册吗？")
							.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog,	int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在删除...", true);
								// Back only closes the progress dialog; the request keeps running
								// and its result is still handled below.
								pdialog.setCancelable(true);											
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
										return false;
									}				
								});		
								// Assigned before DelAlbum is called, replacing any handler from
								// an earlier delete.
								hdelalbum = new Handler(getMainLooper()) {
									public void handleMessage(Message msg) {
										// The back key may already have closed the dialog, so
										// dismiss only if it is still showing.
										if (pdialog!=null && pdialog.isShowing() && pdialog.isShowing()) pdialog.dismiss();
										// arg1 of 1 is success. Only the first entry with the
										// matching albumid is removed from each list; a null id
										// counts as empty.
										if (msg.arg1==1)
										{
											String aid;											
											int l=li_album.size();
											int i;
											for (i=0;i<l;i++)
											{
												aid = (String) li_album.get(i).get("albumid");
												if (aid==null) aid="";
												if (aid.equals(selalbumid)) {
													li_album.remove(i);
													break;
												}
											}	
											if (li_selalbum!=null)
											{											
												l=li_selalbum.size();
												for (i=0;i<l;i++)
												{
													aid = (String) li_selalbum.get(i).get("albumid");
													if (aid==null) aid="";
													if (aid.equals(selalbumid)) {
														li_selalbum.remove(i);
														break;
													}
												}
											}
											
											// Leave the screen only if the user is still on this
											// preview, not after navigating away.
											if (viewhis[level]==5) BackToLastView();
										}								
										// The server text is toasted on success and failure alike.
										Bundle b=msg.getData();
										if (b!=null) 
										{
											String result = b.getString("result");
											if (result==null) result="";
											Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
										}
									}
								};
								DelAlbum(selalbumid);
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog,	int id) {
								alertdialog.dismiss();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});
			bdelphotos.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// selalbumlistpos must be a valid index into li_album.
					HashMap<String, Object> map = li_album.get(selalbumlistpos);					
					String photolist = (String) map.get("photolist");
					String albumurl = (String) map.get("albumurl");
					// This empties li_preview; AddPreviewGrid then fills it with delete checkboxes
					// shown.
					ShowPreview(level,false);
					AddPreviewGrid(photolist, albumurl, true);
					// 7 marks delete-selection mode at this level.
					viewhis[level]=7;
					
					Button bmoddes = (Button) findViewById(R.id.moddes);
					bmoddes.setVisibility(View.GONE);
					Button bdelalbum = (Button) findViewById(R.id.del);			
					bdelalbum.setVisibility(View.GONE);
					Button bdelphotos = (Button) findViewById(R.id.delphotos);
					bdelphotos.setVisibility(View.GONE);
					Button bselall = (Button) findViewById(R.id.selall);			
					bselall.setVisibility(View.VISIBLE);
					Button bselnon = (Button) findViewById(R.id.selnon);			
					bselnon.setVisibility(View.VISIBLE);
					Button bdel = (Button) findViewById(R.id.delete);			
					bdel.setVisibility(View.VISIBLE);	
					
					bdel.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							GridView g=(GridView) findViewById(R.id.gridview);
							Ex_ImageAdapter a=(Ex_ImageAdapter) g.getAdapter();
							String dellist=a.getDelList();
							// Final so the result handler can map the selection back onto
							// li_preview positions.
							final int[] delitems=a.getDelItems();
							int delnbr=0;
							int l=delitems.length;
							for (int i=l-1;i>=0;i--)
							{
								if (delitems[i]==1) delnbr++;
							}
							// An empty dellist means no photo is selected, so no request is sent.
							if (dellist.equals("")) Toast.makeText(instance, "未选择照片", Toast.LENGTH_SHORT).show();
							else 
							{								
								AlertDialog.Builder builder = new AlertDialog.Builder(instance);
								builder.setMessage("确定要删除这" + delnbr + "张照片吗？")
										.setCancelable(false)
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog,	int id) {
											alertdialog.dismiss();		
											final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在删除...", true);
											pdialog.setCancelable(true);											
											pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
												public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
													if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
													return false;
												}				
											});	
											hdelphoto = new Handler(getMainLooper()) {
												public void handleMessage(Message msg) {
													if (pdialog!=null && pdialog.isShowing() && pdialog.isShowing()) pdialog.dismiss();
													if (msg.arg1==1)
													{														
														String newphotolist="";
														int l=delitems.length;
														int i;
														// Walks backwards so each remove leaves the lower,
														// not yet visited indices unchanged. Kept names are
														// prepended, so order is preserved: keeping a and b
														// gives "|a|b".
														for (i=l-1;i>=0;i--)
														{
															if (delitems[i]==1)
															{															
																li_preview.remove(i);
																photourls.remove(i);
															}															
															else
															{										
																String str=(String) li_preview.get(i).get("imgname");
																if (str==null) str="";
																newphotolist="|" + str + newphotolist;
															}
														}
														// Refresh the grid only while the preview or the
														// selection mode is still on screen.
														if (viewhis[level]==5 || viewhis[level]==7)
														{
															GridView g=(GridView) findViewById(R.id.gridview);
															Ex_ImageAdapter ad=(Ex_ImageAdapter) g.getAdapter();
															ad.notifyDataSetChanged();		
														}
														
														l=li_album.size();
														for (i=0;i<l;i++)
														{
															HashMap<String,Object> map=li_album.get(i);
															String aid = (String) map.get("albumid");
															if (aid==null) aid="";
															// The same map is removed and reinserted at index i,
															// keeping its position in li_album.
															if (aid.equals(selalbumid)) {
																map.put("photolist", newphotolist);
																li_album.remove(i);
																li_album.add(i, map);
																break;
															}
														}											
														
														Toast.makeText(instance, "已删除", Toast.LENGTH_SHORT).show();
														// msg.arg2 is passed through to UpdatePhotoNbr.
														UpdatePhotoNbr(selalbumid,msg.arg2);
														
														// Rebuilds the normal preview from the new
														// photolist; assumes selalbumlistpos still points at
														// this album.
														HashMap<String, Object> map=li_album.get(selalbumlistpos);									
														String photolist=(String) map.get("photolist");
														String albumurl=(String) map.get("albumurl");
														ShowPreview(level,false);
														AddPreviewGrid(photolist,albumurl,false);	
													}
													else 
														Toast.makeText(instance, "删除照片失败", Toast.LENGTH_SHORT).show();														
												}
											};
											DelPhoto(selalbumid,dellist);		
										}
									})
									.setNegativeButton("取消", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface alertdialog,	int id) {
											alertdialog.dismiss();
										}
									});
								AlertDialog alert = builder.create();
								alert.show();
							}
						}
					});				
					bselall.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							GridView g=(GridView) findViewById(R.id.gridview);
							Ex_ImageAdapter ad=(Ex_ImageAdapter) g.getAdapter();
							// 1 selects every photo, 0 at setDel(0) clears the selection.
							ad.setDel(1);
							ad.notifyDataSetChanged();
						}
					});
					bselnon.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							GridView g=(GridView) findViewById(R.id.gridview);
							Ex_ImageAdapter ad=(Ex_ImageAdapter) g.getAdapter();
							ad.setDel(0);
							ad.notifyDataSetChanged();
						}
					});
				}});
			bmoddes.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					showDialog(7);
				}});
			bnewphoto.setOnClickListener(new View.OnClickListener()
			{
				public void onClick(View v) {		
					showDialog(1);
				}});
			if (selalbumpublish==1)
			{
				Button bpublished = (Button) findViewById(R.id.complaint);				
				bpublished.setBackgroundResource(R.drawable.btnbg_ex_xcyfb);
				bpublished.setVisibility(View.VISIBLE);
				bpublished.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {
						final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在设置相册...", true);
						pdialog.setCancelable(true);											
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
								return false;
							}				
						});						
						hpublish = new Handler(getMainLooper()) {
							public void handleMessage(Message msg) {
								// If the progress dialog was closed with back, the result is
								// ignored and the local publish state is not changed.
								if (pdialog!=null && pdialog.isShowing())
								{
									pdialog.dismiss();
									// arg1 is the new publish state; values other than 0 or 1
									// update "published" but leave "publishedimg" as it was.
									selalbumpublish=msg.arg1;
									HashMap<String, Object> map = li_album.get(selalbumlistpos);
									map.put("published",msg.arg1);
									if (msg.arg1==0) map.put("publishedimg",R.drawable.ex_unpublished);
									else if (msg.arg1==1) map.put("publishedimg",R.drawable.blank);
									li_album.remove(selalbumlistpos);
									li_album.add(selalbumlistpos, map);
									String result = msg.getData().getString("result");
									if (result==null) result="";
									Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
									// Rebuilds with update true so the publish button reflects the
									// new state and the grid keeps its photos and scroll.
									ShowPreview(level, true);
								}
							}
						};
						// The album is currently published, so this requests state "0".
						PublishAlbum(selalbumid,"0");						
					}
				});
			}
			else if (selalbumpublish==0)
			{
				Button bpublished = (Button) findViewById(R.id.complaint);				
				bpublished.setBackgroundResource(R.drawable.btnbg_ex_xcwfb);
				bpublished.setVisibility(View.VISIBLE);
				bpublished.setOnClickListener(new View.OnClickListener() {		
					public void onClick(View v) {
						final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在发布相册...", true);
						pdialog.setCancelable(true);											
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
							public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
								if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
								return false;
							}				
						});			
						hpublish = new Handler(getMainLooper()) {
							public void handleMessage(Message msg) {
								if (pdialog!=null && pdialog.isShowing())
								{
									pdialog.dismiss();
									selalbumpublish=msg.arg1;
									HashMap<String, Object> map = li_album.get(selalbumlistpos);
									map.put("published",msg.arg1);
									if (msg.arg1==0) map.put("publishedimg",R.drawable.ex_unpublished);
									else if (msg.arg1==1) map.put("publishedimg",R.drawable.blank);
									li_album.remove(selalbumlistpos);
									li_album.add(selalbumlistpos, map);
									String result = msg.getData().getString("result");
									if (result==null) result="";
									Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
									ShowPreview(level, true);
								}
							}
						};
						// The album is currently unpublished, so this requests state "1".
						PublishAlbum(selalbumid,"1");						
					}
				});
			}
		}
		else
		{
			// For other users' albums the same button is used for reporting.
			Button bcomplaint = (Button) findViewById(R.id.complaint);
			bcomplaint.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要举报这个相册吗？")
							.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog,	int id) {
								SendComplaint(selalbumid);
								// The toast is shown right after the call, without waiting for any
								// result.
								Toast.makeText(instance, "已发送举报信息", Toast.LENGTH_SHORT).show();
							}
						})
						.setNegativeButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog,	int id) {
								alertdialog.dismiss();
							}
						});
					AlertDialog alert = builder.create();
					alert.show();
				}
			});	
			bcomplaint.setVisibility(View.VISIBLE);
		}
		// Only an update restores the saved scroll position; a fresh preview starts at the top.
		if (update) grid_preview.setSelection(scrollhis[level]);					
	}
	
}
