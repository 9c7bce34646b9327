package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnCreateContextMenuListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Album exchange screen. onPrepareDialog builds the numbered dialogs. Async results come back
 * through per-operation Handlers on the main looper. These update the shared li_* list models and
 * notify the adapter that the current view, viewhis[level], is showing.
 */
public class Exchange extends Activity {
	Exchange instance;
	
	/**
	 * Index into viewhis. viewhis[level] is checked throughout to decide which list or grid to
	 * refresh after a result.
	 */
	private int level;//当前视图层数
	private float discount;//折扣
	private int[] viewhis;//各层视图的类型

	List<String> photourls;
	
	private String photopath;//要上传的照片路径
	private String selalbumtitle;//选中的要加入照片的相册标题
	private String selalbum;//选中的相册id
	
	private String tolisttype;
	private String lasttoid;//上一个接收用户id
	private String userexistresult;//用户是否存在的查询结果文字
	private String lastcommentfloor;//最后一项评论中的楼数
	private String curtext;//当前编辑框文本
	/**
	 * Shared by every dialog. It is reset to false on each dismiss, so the next dialog starts
	 * collapsed and the resize arithmetic starts from the small size.
	 */
	private boolean smileyshowing;//当前是否正在显示表情选择界面
	
	private String userid;//用户id
	private int selalbumlistpos;//选中的相册在albumlist中的位置
	private int selgallerypos;
	private String selalbumid;//选中相册的id
	private String selalbumuserid;//选中相册的主人
	private String lastselalbumid;
	private String selalbumprice;
	private String selimgname;//选中的图片名
	private String selstar;
	private String selcommentfloor;
	private String commenttype;//0为普通，1为回复用户，2为对某人的某楼发表看法
	private int curlove;//当前用户的祝福币数
	
	private boolean needstars;//退出预览列表时是否需要跳出评星界面
	private boolean inprison;//用户是否正被关押
	
	private Handler hgetalbumforc;
	
	private Handler hgetcomment;
	private Handler hsendcomment;
	private Handler hmodphotodes;
	private Handler hpayforalbum;
	private Handler hcheckuser;
	private Handler hcreate;
	private Handler huploadphoto1;
	private Handler htolist;
	private Handler hchangealbum;
	private Handler hmodalbumdes;
	private Handler hmyalbumbrief;

	private HashMap<String, String> imgdes;//保存相册中的图片描述内容
	/* 通知栏管理器 */
	private NotificationManager mNotificationManager;
	private Notification[] mNotification;//因为相片上传后台时可同时进行多个所以需要多个
	private String[] nmessage;//保存对应通知内容
	
	private Dialog d;
	private Dialog msgdialog;
	private Dialog todialog;
	Bundle[] albumlist;
	ArrayList<HashMap<String, Object>> li_album;//相册列表
	ArrayList<HashMap<String, Object>> li_searchalbum;//搜索结果列表
	ArrayList<HashMap<String, Object>> li_selalbum;//选择相册列表
	ArrayList<HashMap<String, Object>> li_acontribute;//贡献列表
	ArrayList<HashMap<String, Object>> li_albumforchange;//用于交换的相册列表
	ArrayList<HashMap<String, Object>> li_preview;//预览相册列表
	ArrayList<HashMap<String, Object>> li_comment;//评论列表
	ArrayList<HashMap<String, Object>> li_to;//接收用户列表
	ArrayList<HashMap<String, Object>> li_msg;
	Bundle userinfo;//用户信息
	
	private ListView list_to_bak;
	
	/**
	 * Runs before every showing of a managed dialog. Each case sets the content view again and
	 * rebinds all listeners, because the dismiss listener at the end swaps in a blank layout.
	 * Handlers created here are stored in fields and replaced on each request, so only the latest
	 * request's result reaches the UI.
	 */
	@Override
	protected void onPrepareDialog(int dialogid, final Dialog dialog){
		switch (dialogid){
		case 0:{
			dialog.setContentView(R.layout.exchange_dialog_newalbum);
			SetResourcefromUrl("ex_bg_newalbum",R.id.bg,dialog,true);

			final EditText edes=(EditText) dialog.findViewById(R.id.des);
			Button bcreate=(Button) dialog.findViewById(R.id.submit);
			bcreate.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					EditText ttitle=(EditText) dialog.findViewById(R.id.title);
					final String title=String.valueOf(ttitle.getText());
					final String des=String.valueOf(edes.getText());
					// A title is required; the description may be empty.
					if(title.equals("")){
						Toast.makeText(instance, "请输入相册标题", Toast.LENGTH_SHORT).show();				
					}
					else{
						AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage("确定要创建新相册吗？")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog, int id) {
									alertdialog.dismiss();
									final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在创建...", true);
									pdialog.setCancelable(true);
									// Back only closes the wait dialog. The new album is still
									// added to the lists when the result arrives.
									pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if(keyCode==KeyEvent.KEYCODE_BACK){
												pdialog.dismiss();
											}
											return false;
										}
									});
									hcreate=new Handler(Looper.getMainLooper()){
										@Override
										public void handleMessage(Message msg) {
											if(pdialog.isShowing()){
												pdialog.dismiss();
											}
											
											// arg1 > 0 is the new album's id; anything else leaves
											// the dialog open with no message.
											if(msg.arg1>0){
												dialog.dismiss();
												
												SmileyParser.init(instance);
												SmileyParser sp=SmileyParser.getInstance();
												
												Bundle b=msg.getData();
												String title=b.getString("title");
												if(title==null){
													title="";
												}
												String des=b.getString("des");
												if(des==null){
													des="";
												}
												String createtime=b.getString("createtime");
												if(createtime==null){
													createtime="";
												}
												String albumurl=b.getString("albumurl");
												if(albumurl==null){
													albumurl="";
												}
												
												// The row goes at the top of li_album only while an
												// album list view (3, 22 or 23) is showing. It goes
												// at the top of li_selalbum whenever that list
												// exists.
												if(li_album!=null&&(viewhis[level]==3||viewhis[level]==22||viewhis[level]==23)){
													HashMap<String, Object> map = new HashMap<String, Object>();
													map.put("albumid", Integer.toString(msg.arg1));
													map.put("title",title);
													
													map.put("smileyid",R.id.des);
													map.put("smileystr", "desc");
													map.put("desc",sp.strToSmiley("相册描述："+des));
													map.put("des", "相册描述："+des);
													
													// Values are stored as display text with their
													// labels, the same form other code strips again (for
													// example "照片数：0").
													map.put("owner", "相册主人："+userid);
													map.put("imgurl", "");
													map.put("hot", "人气：0");
													map.put("photonbr", "照片数：0");
													map.put("score", "相册价值：0");
													map.put("photolist", "");
													map.put("albumurl", albumurl);
													map.put("albumuserid", userid);
													
													map.put("createtime", "更新时间："+createtime);
													map.put("payed", 1);
													map.put("payedimg", R.drawable.blank);
													map.put("newcomment", R.drawable.blank);
													map.put("published", 0);
													map.put("publishedimg", R.drawable.ex_unpublished);
													li_album.add(0,map);
													
													ListView list=(ListView) Exchange.this.findViewById(R.id.albumlist);
													Ex_ImageAdapter lia=(Ex_ImageAdapter) list.getAdapter();
													lia.notifyDataSetChanged();
												}
												
												if(li_selalbum!=null){
													HashMap<String, Object> map = new HashMap<String, Object>();
													map.put("albumid", Integer.toString(msg.arg1));
													map.put("title",title);
													map.put("photonbr", "照片数：0");
													map.put("score", "相册价值：0");
													map.put("createtime", "更新时间："+createtime);
													map.put("type", "29");
													li_selalbum.add(0,map);
												}
												
											}
										}
									};
									
									CreateAlbum(title, des);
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
				}
			});
			Button bcancel=(Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
			    	dialog.dismiss();					
				}
			});
    	
			edes.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(edes.getText());
				}
			});
			
			final Button showsmileynew=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileynew.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						// Inverse of the expand branch, based on 320x460 shrinking back to
						// 260x315. At 2x, 920 becomes 920-290 = 630 high and 640 becomes 520 wide.
						// Both branches must use matching base sizes, or repeated toggling changes
						// the panel size.
						float h=p.height/460.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (260*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileynew.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						// Expands the panel to make room for the smiley area. The factors assume a
						// 260x315 base that grows to 320x460. At 2x, height 630 and width 520 give
						// h=2 and w=2, so the panel becomes 630+290 = 920 high and 640 wide.
						float h=p.height/315.0f;
						float w=p.width/260.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(edes, dialog);
						smileyshowing=true;
						showsmileynew.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			edes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View arg0, boolean hasFocus) {
					if(hasFocus){
						showsmileynew.setVisibility(Button.VISIBLE);
					}
					else{
						// Losing focus collapses an open smiley panel with the same arithmetic as
						// the toggle, so the flag and the panel size stay consistent.
						if(smileyshowing){
							RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
							ViewGroup.LayoutParams p=r.getLayoutParams();
							float h=p.height/460.0f;
							float w=p.width/320.0f;
							p.height=(int) (p.height-145*h);
							p.width=(int) (260*w);
							r.setLayoutParams(p);
							RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
							rsmiley.setVisibility(RelativeLayout.INVISIBLE);
							smileyshowing=false;
							showsmileynew.setBackgroundResource(R.drawable.btnbg_smiley_show);
						}
						showsmileynew.setVisibility(Button.INVISIBLE);
					}
				}
			});
			
			break;
		}
		case 1:
			dialog.setContentView(R.layout.exchange_dialog_noro);
			SetResourcefromUrl("ex_bg_newphoto",R.id.bg,dialog,true);

			Button bfromcamera=(Button) dialog.findViewById(R.id.fromcamera);
			bfromcamera.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes into a new file under CACHEPATH named by the current
					// millisecond. photopath keeps that path for the later UploadPhoto call.
					// Request code 1 is the camera and 2 is the gallery picker.
					photopath=Constant.CACHEPATH+Long.toString(System.currentTimeMillis())+".jpg";
					File tmpFile = new File(photopath);
					Uri outputuri = Uri.fromFile(tmpFile);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, outputuri);
					startActivityForResult(intent,1);
				}
			});
			
			Button bfromsdcard=(Button) dialog.findViewById(R.id.fromsdcard);
			bfromsdcard.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), 2);
				}
			});
			
			break;
		case 2:
			dialog.setContentView(R.layout.exchange_dialog_selalbum);
			SetResourcefromUrl("ex_bg_selalbum",R.id.bg,dialog,true);

			// This list survives between openings and is only created on first use.
			if(li_selalbum==null){
				li_selalbum = new ArrayList<HashMap<String, Object>>();
			}
			
			final ListView list=(ListView) dialog.findViewById(R.id.list);
			final SpecialAdapter lia_selalbum = new SpecialAdapter(instance, li_selalbum,
					R.layout.exchange_listitem_selalbum, 
		            new String[] {"title","photonbr","score","createtime"}, 
		            new int[] {R.id.title,R.id.photonbr,R.id.score,R.id.createtime});
			list.setAdapter(lia_selalbum);
			
			list.setOnScrollListener(new OnScrollListener() {
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {}
				
				public void onScrollStateChanged(AbsListView v, int state) {
					int n=list.getCount();
					// Requests the next 20 after lastselalbumid only when the last row is visible
					// and scrolling has stopped. A list shorter than 20 never asks for more.
					if ((list.getLastVisiblePosition()+1)==n&&state==OnScrollListener.SCROLL_STATE_IDLE&&n>=20) {
						AddGettingNote_MYAlbumBrief();
						
						hmyalbumbrief=new Handler(Looper.getMainLooper()){
							@Override
							public void handleMessage(Message msg) {
								// The page is applied only if this dialog is still open and its
								// loading row was present.
								if(dialog.isShowing()){
									if(RemoveGettingNote_MyAlbumBrief()){
										AddMyAlbumListBrief();
									}
								}
							}
						};
						
						GetMyAlbumListBrief(20, lastselalbumid);
					}
				}
			});
			
			list.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					HashMap<String, Object> map=li_selalbum.get(position);
					selalbum=(String) map.get("albumid");
					if(selalbum==null){
						selalbum="";
					}
					else{
						selalbumtitle=(String) map.get("title");
						if(selalbumtitle==null){
							selalbumtitle="";
						}
						else{
							AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder.setMessage("确定要将照片加入相册“"+selalbumtitle+"”吗？")
								.setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface alertdialog, int id) {
										dialog.dismiss();
										// Generatenid hands out a slot. The slot is both the index
										// into mNotification/nmessage and the notification id. -1
										// means every slot is busy, and no upload is started.
										int nid=Generatenid();
										if(nid==-1){
											Toast.makeText(instance, "当前已有太多上传任务执行中，请稍候再试", Toast.LENGTH_SHORT).show();
										}
										else{
											String des="";
											try{
												// The description is read from the activity's
												// current layout, which may have no des field. The
												// catch then leaves it empty.
												EditText edes=(EditText) Exchange.this.findViewById(R.id.des);
												des=String.valueOf(edes.getText());
											}
											catch(Exception e){
												e.printStackTrace();
											}
											
											// Upload result. Appends the image to the album's
											// photo list and bumps its count in li_album and
											// li_selalbum. Adds it to the open preview, then
											// refreshes whichever list the current view shows.
											// Missing bundle values are treated as empty strings.
											huploadphoto1=new Handler(Looper.getMainLooper()){
												@Override
												public void handleMessage(Message msg) {
													Bundle b=msg.getData();
													if(b!=null){
														String albumid=b.getString("albumid");
														if(albumid==null){
															albumid="";
														}
														
														String imgname=b.getString("imgname");
														if(imgname==null){
															imgname="";
														}
														
														String coverurl=b.getString("coverurl");
														if(coverurl==null){
															coverurl="";
														}
														
														String des=b.getString("des");
														if(des==null){
															des="";
														}
														
														int photonbr=0;
														if(li_album!=null){
															int l=li_album.size();
															for(int i=0;i<l;i++){
																HashMap<String, Object> map=li_album.get(i);
																String aid = (String) map.get("albumid");
																if(aid==null){
																	aid="";
																}
																if(aid.equals(albumid)){
																	String photolist=(String) map.get("photolist");
																	if(photolist==null){
																		photolist="";
																	}
																	// photolist is a '|'-separated list of image names.
																	// Appending to an empty list leaves a leading '|'.
																	photolist+="|"+imgname;
																	map.put("photolist", photolist);
																	
																	String str=(String) map.get("photonbr");
																	if(str==null){
																		str="";
																	}
																	str=str.replace("照片数：", "");
																	photonbr=0;
																	try{
																		// The count is stored as "照片数：N". The label is
																		// stripped and one is added, so "照片数：3" becomes
																		// "照片数：4". If the number does not parse, "照片数：0" is
																		// written.
																		photonbr=Integer.parseInt(str)+1;
																	}
																	catch(Exception e){
																		e.printStackTrace();
																	}
																	map.put("photonbr","照片数："+Integer.toString(photonbr));
																	if(!coverurl.equals("")){
																		map.put("imgurl", coverurl);
																	}
																	// Removing and re-adding at the same index keeps the
																	// row in place.
																	li_album.remove(i);
																	li_album.add(i, map);
																	break;
																}
															}
														}
														if(li_selalbum!=null){
															int l=li_selalbum.size();
															for(int i=0;i<l;i++){
																HashMap<String, Object> map=li_selalbum.get(i);
																String aid=(String) map.get("albumid");
																if(aid==null){
																	aid="";
																}
																if(aid.equals(albumid)){
																	String str=(String) map.get("photonbr");
																	if(str==null){
																		str="";
																	}
																	String s=str.replace("照片数：", "");
																	try{
																		photonbr=Integer.parseInt(s)+1;
																	}
																	catch(Exception e){
																		e.printStackTrace();
																	}
																	map.put("photonbr","照片数："+Integer.toString(photonbr));
																	li_selalbum.remove(i);
																	li_selalbum.add(i, map);
																	break;
																}
															}
														}
														if(li_preview!=null){
															try{
																// The preview is assumed to belong to the album at
																// selalbumlistpos in li_album. For albumurl "a" and
																// imgname "x.jpg", the preview row gets
																// "a/preview/px.jpg" and photourls gets "a/x.jpg".
																// Errors here are caught so the refresh below still
																// runs.
																HashMap<String, Object> map=li_album.get(selalbumlistpos);
																String albumurl=(String) map.get("albumurl");
																HashMap<String, Object> map1=new HashMap<String, Object>();
																map1.put("newcomment", R.drawable.blank);
																map1.put("imgname", imgname);
																map1.put("imgurl", albumurl+"/preview/p"+imgname);
																map1.put("showdel", "0");
																li_preview.add(map1);
																photourls.add(albumurl+"/"+imgname);
																
																if(imgdes==null){
																	imgdes=new HashMap<String, String>();
																}
																// imgdes is keyed by preview position as a string.
																// After the add, the new last entry's key is size-1.
																imgdes.put(Integer.toString(li_preview.size()-1), des);
															}
															catch(Exception e){
																e.printStackTrace();
															}
														}
														// Views 0, 1, 2, 3, 8 and 9 show the album list and
														// view 5 shows the grid. Any other view has nothing
														// to refresh.
														if(viewhis[level]!=0&&viewhis[level]!=8&&viewhis[level]!=9&&viewhis[level]!=1&&viewhis[level]!=2&&viewhis[level]!=3){
															if(viewhis[level]==5){
																GridView grid=(GridView) findViewById(R.id.gridview);
																Ex_ImageAdapter lia=(Ex_ImageAdapter) grid.getAdapter();
																lia.notifyDataSetChanged();
															}
														}
														else{
															ListView list=(ListView) findViewById(R.id.albumlist);
															Ex_ImageAdapter a=(Ex_ImageAdapter) list.getAdapter();
															a.notifyDataSetChanged();
														}
														
													}
												}
											};
											
											// The upload starts and the view steps back before the
											// notification is posted. nmessage[nid] keeps the
											// album title shown in that notification.
											UploadPhoto(photopath, selalbum,des,nid);
											
											BackToLastView();
											
											nmessage[nid]=selalbumtitle;
											mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
											// 定义Notification的各种属性
											int icon = R.drawable.ex_uploadnote;
											CharSequence tickerText = "开始上传照片";
											long when = System.currentTimeMillis();
											mNotification[nid] = new Notification(icon, tickerText, when);
											// The ongoing flag keeps the user from clearing the
											// notification while the upload runs.
											mNotification[nid].flags = Notification.FLAG_ONGOING_EVENT;
											//指定个性化视图
											RemoteViews contentView = new RemoteViews(instance.getPackageName(), R.layout.exchange_notification);
											contentView.setTextViewText(R.id.fileName, "上传照片至相册“"+nmessage[nid]+"”");
											mNotification[nid].contentView = contentView;
											
											//指定内容意图
											Intent intent = new Intent(instance, Exchange.class);
											// Tapping the notification opens this activity.
											PendingIntent contentIntent = PendingIntent.getActivity(instance, 0, intent, 0);
											mNotification[nid].contentIntent = contentIntent;
											
											mNotificationManager.notify(nid, mNotification[nid]);		
										}
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface alertdialog, int id) {
									}
								});
							AlertDialog alert = builder.create();
							alert.show();
						}
					}
				}
			});
			
			// d points to the most recently prepared album-select or comment-list dialog. The
			// comment-list handler finds its list through it.
			d=dialog;
			break;
		case 3:
			dialog.setContentView(R.layout.exchange_dialog_comment);
			SetResourcefromUrl("ex_bg_editdes",R.id.bg,dialog,true);

			final EditText ecomment=(EditText) dialog.findViewById(R.id.edit);
			final Button bsend=(Button) dialog.findViewById(R.id.ok);
			bsend.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					final String comment=String.valueOf(ecomment.getText());
					if(!comment.equals("")){
						AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage("确定发表评论吗？")
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog, int id) {
									alertdialog.dismiss();
									final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在发表...", true);
									pdialog.setCancelable(true);
									// Back only closes the wait dialog. The handler below then
									// sees it is no longer showing and drops the result.
									pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if(keyCode==KeyEvent.KEYCODE_BACK){
												pdialog.dismiss();
											}
											return false;
										}
									});
									hsendcomment=new Handler(Looper.getMainLooper()){
										@Override
										public void handleMessage(Message msg) {
											if(pdialog.isShowing()){
												pdialog.dismiss();
												dialog.dismiss();
												// A positive arg1 means success and also chooses the
												// comment-count badge. Values 1 to 9 map to their
												// own image; 10 or more use ex_commentnbr_10.
												if(msg.arg1>0){									
													String photoname=msg.getData().getString("imgname");
													if(photoname==null){
														photoname="";
													}
													// The badge is only changed while view 6 is showing
													// the photo that was commented on.
													if(viewhis[level]==6&&selimgname.equals(photoname)){
														switch(msg.arg1){
														case 0:
															SetResourcefromUrl("blank",R.id.commentnbr,null,true);
															break;
														case 1:
															SetResourcefromUrl("ex_commentnbr_1",R.id.commentnbr,null,true);
															break;
														case 2:
															SetResourcefromUrl("ex_commentnbr_2",R.id.commentnbr,null,true);
															break;
														case 3:
															SetResourcefromUrl("ex_commentnbr_3",R.id.commentnbr,null,true);
															break;
														case 4:
															SetResourcefromUrl("ex_commentnbr_4",R.id.commentnbr,null,true);
															break;
														case 5:
															SetResourcefromUrl("ex_commentnbr_5",R.id.commentnbr,null,true);
															break;
														case 6:
															SetResourcefromUrl("ex_commentnbr_6",R.id.commentnbr,null,true);
															break;
														case 7:
															SetResourcefromUrl("ex_commentnbr_7",R.id.commentnbr,null,true);
															break;
														case 8:
															SetResourcefromUrl("ex_commentnbr_8",R.id.commentnbr,null,true);
															break;
														case 9:
															SetResourcefromUrl("ex_commentnbr_9",R.id.commentnbr,null,true);
															break;
														default:
															SetResourcefromUrl("ex_commentnbr_10",R.id.commentnbr,null,true);
															break;
														}
													}
													Toast.makeText(instance, "评论成功", Toast.LENGTH_SHORT).show();
												}
												else if(msg.arg1==-2){
													Toast.makeText(instance, "潜水时无法发表评论！", Toast.LENGTH_SHORT).show();
												}
												else{
													Toast.makeText(instance, "发表评论失败！", Toast.LENGTH_SHORT).show();
												}
											}
										}
									};
									SendPhotoComment(selimgname, selalbumid, selalbumuserid, "0", comment, Integer.toString(selgallerypos));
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
				}
			});
			
			ecomment.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(ecomment.getText());
				}
			});
			
			final Button showsmileyc=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileyc.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						// Same toggle for this layout, with a 230x285 base growing to 320x430. At
						// 1x, 285+145 = 430 and 230 becomes 320.
						float h=p.height/430.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (230*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileyc.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						float h=p.height/285.0f;
						float w=p.width/230.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(ecomment, dialog);
						smileyshowing=true;
						showsmileyc.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			break;
		case 4:{
			dialog.setContentView(R.layout.exchange_dialog_commentlist);
			SetResourcefromUrl("ex_bg_comment",R.id.bg,dialog,true);

			if(li_comment==null){
				li_comment=new ArrayList<HashMap<String, Object>>();
			}
			else{
				// The list is emptied each time the dialog opens, so the first page is not
				// appended to old rows.
				li_comment.clear();
			}
			final EditText ecommentlist=(EditText) dialog.findViewById(R.id.edit);
			final ListView list_comment=(ListView) dialog.findViewById(R.id.list);
			final ImageView ihint=(ImageView) dialog.findViewById(R.id.hint);
			
			final SpecialAdapter lia_comment = new SpecialAdapter(instance, li_comment,
					R.layout.exchange_listitem_comment, 
		            new String[] {"type","floor","isnew","content","replyuserid","replytime"}, 
		            new int[] {R.id.type,R.id.floor,R.id.isnew,R.id.comment,R.id.userid,R.id.replytime});
			list_comment.setAdapter(lia_comment);
			
			list_comment.setOnScrollListener(new OnScrollListener() {
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {}
				
				public void onScrollStateChanged(AbsListView v, int state) {
					int n=list_comment.getCount();
					// Same paging rule as the album list: the next 20 after lastcommentfloor, only
					// at the end of a full page and at rest.
					if ((list_comment.getLastVisiblePosition()+1)==n&&state==OnScrollListener.SCROLL_STATE_IDLE&&n>=20) {
						AddGettingNote_Comment();
						
						hgetcomment=new Handler(Looper.getMainLooper()){
							@Override
							public void handleMessage(Message msg) {
								if (RemoveGettingNote_Comment()) {
									AddCommentList();
								}
							}
						};
						
						GetPhotoComment(selalbumid, selalbumuserid, selimgname, lastcommentfloor, 20);
					}
					
					// Scrolling with an empty edit box drops any reply target and falls back to a
					// plain comment.
					String s=String.valueOf(ecommentlist.getText());
					if(s.equals("")){
						ecommentlist.setHint("发表评论");
						ihint.setVisibility(ImageView.INVISIBLE);
						commenttype="0";
					}
				}
			});
			
			list_comment.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					HashMap<String, Object> map=li_comment.get(position);
					selcommentfloor=(String) map.get("floor");
					if(selcommentfloor==null){
						selcommentfloor="";
					}
					else{
						// The album owner (ids compared case-insensitively) replies to the tapped
						// floor as type "1". Other users post an opinion on it as type "2".
						if(selalbumuserid.toUpperCase().equals(userid.toUpperCase())){
							ecommentlist.setHint("回复"+selcommentfloor+"：");
							ihint.setVisibility(ImageView.VISIBLE);
							commenttype="1";
						}
						else{
							ecommentlist.setHint("对"+selcommentfloor+"的看法：");
							ihint.setVisibility(ImageView.VISIBLE);
							commenttype="2";
						}
					}
				}
			});

			ecommentlist.setHint("发表评论");
			ihint.setVisibility(ImageView.INVISIBLE);
			commenttype="0";
			Button bok=(Button) dialog.findViewById(R.id.ok);
			bok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					EditText e=(EditText) dialog.findViewById(R.id.edit);
					final String comment=String.valueOf(e.getText());
					if(!comment.equals("")){
						String note=null;
						if(commenttype.equals("1")){
							note="确定要回复"+selcommentfloor+"吗？";
						}
						else if(commenttype.equals("2")){
							note="确定要对"+selcommentfloor+"发表看法吗？";
						}
						else{
							note="确定要发表评论吗？";
						}
						AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage(note)
							.setCancelable(false)
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog, int id) {
									alertdialog.dismiss();
									final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在发表...", true);
									pdialog.setCancelable(true);
									pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
										
										public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
											if(keyCode==KeyEvent.KEYCODE_BACK){
												pdialog.dismiss();
											}
											return false;
										}
									});
									hsendcomment=new Handler(Looper.getMainLooper()){
										@Override
										public void handleMessage(Message msg) {
											// Unlike the other handlers, the list update below
											// also runs after the user has dismissed the wait
											// dialog.
											if(pdialog.isShowing()){
												pdialog.dismiss();
											}
											// arg1 is the new comment's floor; > 0 means success.
											// The same number drives the badge below.
											int floor=msg.arg1;
											if(floor>0){
												SmileyParser.init(instance);
												SmileyParser sp=SmileyParser.getInstance();
												
												Bundle b=msg.getData();
												
												String content=b.getString("content");
												if(content==null){
													content="";
												}
												
												String replytime=b.getString("replytime");
												if(replytime==null){
													replytime="";
												}
												
												HashMap<String, Object> map=new HashMap<String, Object>();
												map.put("type", "28");
												map.put("albumid",selalbumid);
												map.put("imgname",selimgname);
												map.put("smileyid",R.id.comment);
												map.put("smileystr", "contentc");
												map.put("contentc",sp.strToSmiley(content));
												map.put("content",content);
												map.put("replyuserid",userid);
												map.put("replytime",replytime);
												map.put("isnew",R.drawable.blank);
												// Floors are shown with the "楼" suffix. That text is
												// what selcommentfloor picks up on a tap.
												map.put("floor", Integer.toString(floor)+"楼");
												li_comment.add(map);
												try{
													ListView list=(ListView) d.findViewById(R.id.list);
													SpecialAdapter lia=(SpecialAdapter) list.getAdapter();
													lia.notifyDataSetChanged();
													// Scrolls to the end, where the new comment was
													// appended.
													list.setSelection(li_comment.size());
													EditText ecomment=(EditText) dialog.findViewById(R.id.edit);
													ecomment.setText("");
												}
												catch(Exception e){
													e.printStackTrace();
												}
												
												// The next page request continues from this floor.
												lastcommentfloor=Integer.toString(floor);
												
												String photoname=b.getString("imgname");
												if(photoname==null){
													photoname="";
												}
												
												if(viewhis[level]==6&&selimgname.equals(photoname)){
													switch(msg.arg1){
													case 0:
														SetResourcefromUrl("blank",R.id.commentnbr,null,true);
														break;
													case 1:
														SetResourcefromUrl("ex_commentnbr_1",R.id.commentnbr,null,true);
														break;
													case 2:
														SetResourcefromUrl("ex_commentnbr_2",R.id.commentnbr,null,true);
														break;
													case 3:
														SetResourcefromUrl("ex_commentnbr_3",R.id.commentnbr,null,true);
														break;
													case 4:
														SetResourcefromUrl("ex_commentnbr_4",R.id.commentnbr,null,true);
														break;
													case 5:
														SetResourcefromUrl("ex_commentnbr_5",R.id.commentnbr,null,true);
														break;
													case 6:
														SetResourcefromUrl("ex_commentnbr_6",R.id.commentnbr,null,true);
														break;
													case 7:
														SetResourcefromUrl("ex_commentnbr_7",R.id.commentnbr,null,true);
														break;
													case 8:
														SetResourcefromUrl("ex_commentnbr_8",R.id.commentnbr,null,true);
														break;
													case 9:
														SetResourcefromUrl("ex_commentnbr_9",R.id.commentnbr,null,true);
														break;
													default:
														SetResourcefromUrl("ex_commentnbr_10",R.id.commentnbr,null,true);
														break;
													}
												}												
											}
											
										}
									};
									// Types 1 and 2 prefix the text with the target floor and a
									// line break. Floor "3楼" and text "hi" send "回复3楼：\nhi".
									if(commenttype.equals("1")){
										SendPhotoComment(selimgname, selalbumid, selalbumuserid, commenttype, "回复"+selcommentfloor+"："+"\n"+comment,Integer.toString(selgallerypos));
									}
									else if(commenttype.equals("2")){
										SendPhotoComment(selimgname, selalbumid, selalbumuserid, commenttype, "对"+selcommentfloor+"的看法："+"\n"+comment,Integer.toString(selgallerypos));
									}
									else{
										SendPhotoComment(selimgname, selalbumid, selalbumuserid, commenttype, comment,Integer.toString(selgallerypos));
									}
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
				}
			});
			
			ecommentlist.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(ecommentlist.getText());
				}
			});
			
			final Button showsmileyclist=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileyclist.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						// This layout uses a 235x300 base growing to 320x445. At 1x, 300+145 = 445
						// and 235 becomes 320.
						float h=p.height/445.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (235*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileyclist.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						float h=p.height/300.0f;
						float w=p.width/235.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(ecommentlist, dialog);
						smileyshowing=true;
						showsmileyclist.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			d=dialog;
			break;
		}
		case 5:{
			dialog.setContentView(R.layout.exchange_dialog_comment);
			SetResourcefromUrl("ex_bg_editdes",R.id.bg,dialog,true);

			SmileyParser.init(instance);
			SmileyParser sp=SmileyParser.getInstance();
			
			String des="";
			try{
				// Prefills the editor from the description shown in the activity. If that view is
				// absent, the box starts empty.
				TextView tdes=(TextView) Exchange.this.findViewById(R.id.text);				
				des=String.valueOf(tdes.getText());
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			final EditText emoddes=(EditText) dialog.findViewById(R.id.edit);
			emoddes.setText(sp.strToSmiley(des));
			Button bok=(Button) dialog.findViewById(R.id.ok);
			bok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要修改照片描述吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在修改...", true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								hmodphotodes=new Handler(Looper.getMainLooper()){
									@Override
									public void handleMessage(Message msg) {
										String des="";
										Bundle b=msg.getData();
										if(b!=null){
											des=b.getString("des");
										}
										if(des==null){
											des="";
										}
										
										if(pdialog.isShowing()){
											pdialog.dismiss();
											if(msg.arg1==1){
												dialog.dismiss();
												try{
													SmileyParser.init(instance);
													SmileyParser sp=SmileyParser.getInstance();
													TextView tdes=(TextView) Exchange.this.findViewById(R.id.text);
													tdes.setText(sp.strToSmiley(des));
													if(des.equals("")){
														tdes.setVisibility(TextView.INVISIBLE);
													}
													else{
														tdes.setVisibility(TextView.VISIBLE);
													}
												}
												catch(Exception e){
													e.printStackTrace();
												}
											}
										}
		
										if(msg.arg1==1){
											// arg2 is the gallery position passed to ModPhotoDes,
											// which matches the imgdes keys. The cache is updated
											// even if the wait was dismissed.
											imgdes.put(Integer.toString(msg.arg2), des);
										}
									}
								};
								String des=String.valueOf(emoddes.getText());
								Ex_Gallery gallery=(Ex_Gallery) Exchange.this.findViewById(R.id.gallery);
								Ex_GalleryAdapter a=(Ex_GalleryAdapter) gallery.getAdapter();
								// The gallery's selected position travels with the request and
								// comes back as arg2.
								ModPhotoDes(selalbumid,selimgname,des,a.getSelPos());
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
			});

			Button bcancel=(Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
			    	dialog.dismiss();					
				}
			});			

			emoddes.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(emoddes.getText());
				}
			});
			
			final Button showsmileymoddes=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileymoddes.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						// Same base sizes as the comment dialog, since both use the same layout:
						// 230x285 grows to 320x430.
						float h=p.height/430.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (230*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileymoddes.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						float h=p.height/285.0f;
						float w=p.width/230.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(emoddes, dialog);
						smileyshowing=true;
						showsmileymoddes.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			break;
		}
		case 6:
			dialog.setContentView(R.layout.exchange_dialog_borc);
			SetResourcefromUrl("ex_bg_newphoto",R.id.bg,dialog,true);
			
			Button bpay=(Button) dialog.findViewById(R.id.buy);
			bpay.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					String str=null;
					// Exact float comparison. Only a discount of exactly 1.0 shows the price text
					// as received, without parsing it.
					if(discount==1.0f){
						str="确定要支付"+selalbumprice+"个祝福币购买这个相册吗？你还剩余"+Integer.toString(curlove)+"祝福币";
					}
					else{
						int priceo=0;
						try{
							priceo=Integer.parseInt(selalbumprice);
						}
						catch(Exception e){
							e.printStackTrace();
						}
						// The discounted price is truncated. Price 15 at 0.8 gives 12 (3 saved);
						// price 7 at 0.85 gives 5.95, which becomes 5 (2 saved). A price that does
						// not parse counts as 0.
						int pricen= (int) (priceo*discount);
						str="确定要支付"+Integer.toString(pricen)+"个祝福币购买这个相册吗？（优惠了"+Integer.toString(priceo-pricen)+"个祝福币）你还剩余"+ Integer.toString(curlove)+"祝福币";
					}
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage(str)
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在支付...", true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								hpayforalbum=new Handler(Looper.getMainLooper()){
									@Override
									public void handleMessage(Message msg) {
										String albumid="";
										String photolist="";
										String albumurl="";
										String result="";
										Bundle b=msg.getData();
										if(b!=null){
											albumid=b.getString("albumid");
											result=b.getString("result");
										}
										if(albumid==null){
											albumid="";
										}
										if(result==null){
											result="";
										}
										
										// arg1 >= 0 means the payment succeeded and carries the
										// remaining balance.
										if(msg.arg1>-1){
											curlove=msg.arg1;
											
											// In views 15 to 17, selalbumlistpos indexes
											// li_searchalbum; elsewhere it indexes li_album. Only
											// the selected row supplies photolist and albumurl for
											// the preview. The other list is scanned by id so any
											// copy of the album there is marked paid too.
											if((viewhis[level]==15||viewhis[level]==16||viewhis[level]==17)){
												if(li_searchalbum!=null){
													HashMap<String, Object> map=li_searchalbum.get(selalbumlistpos);
													String aid=(String) map.get("albumid");
													if(aid==null){
														aid="";
													}
													if(aid.equals(albumid)){
														photolist=(String) map.get("photolist");
														if(photolist==null){
															photolist="";
														}
														albumurl=(String) map.get("albumurl");
														if(albumurl==null){
															albumurl="";
														}
														map.put("payed", 1);
														map.put("payedimg", R.drawable.ex_unlock);
														li_searchalbum.remove(selalbumlistpos);
														li_searchalbum.add(selalbumlistpos, map);
													}
												}
												if(li_album!=null){
													int l=li_album.size();
													for(int i=0;i<l;i++){
														HashMap<String, Object> map=li_album.get(i);
														String aid=(String) map.get("albumid");
														if(aid==null){
															aid="";
														}
														if(aid.equals(albumid)){
															map.put("payed", 1);
															map.put("payedimg", R.drawable.ex_unlock);
															li_album.remove(i);
															li_album.add(i, map);
														}
													}
												}
											}
											else{
												if(li_album!=null){
													HashMap<String, Object> map=li_album.get(selalbumlistpos);
													String aid=(String) map.get("albumid");
													if(aid==null){
														aid="";
													}
													if(aid.equals(albumid)){
														photolist=(String) map.get("photolist");
														if(photolist==null){
															photolist="";
														}
														albumurl=(String) map.get("albumurl");
														if(albumurl==null){
															albumurl="";
														}
														map.put("payed", 1);
														map.put("payedimg", R.drawable.ex_unlock);
														li_album.remove(selalbumlistpos);
														li_album.add(selalbumlistpos, map);
													}
												}
												if(li_searchalbum!=null){
													int l=li_searchalbum.size();
													for(int i=0;i<l;i++){
														HashMap<String, Object> map=li_searchalbum.get(i);
														String aid=(String) map.get("albumid");
														if(aid==null){
															aid="";
														}
														if(aid.equals(albumid)){
															map.put("payed", 1);
															map.put("payedimg", R.drawable.ex_unlock);
															li_searchalbum.remove(i);
															li_searchalbum.add(i, map);
														}
													}
												}
											}
										}
										
										// The preview opens only if the user is still waiting. A
										// success after the wait was dismissed still updates the
										// balance and lists above, but opens nothing.
										if(pdialog!=null&&pdialog.isShowing()){
											pdialog.dismiss();
											dialog.dismiss();
											if(msg.arg1>-1){
												// needstars makes leaving the preview ask for a star
												// rating in dialog 9.
												needstars=true;
												
												ShowPreview(level+1,false);
												AddPreviewGrid(photolist, albumurl,false);
												GetPhotoDes(albumid);
											}
											else{
												Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
											}
										}
									}
								};
								PayforAlbum(selalbumid);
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
			});			
		
			Button bchange=(Button) dialog.findViewById(R.id.change);
			bchange.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取可交换的相册...", true);
					pdialog.setCancelable(true);
					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if(keyCode==KeyEvent.KEYCODE_BACK){
								pdialog.dismiss();
							}
							return false;
						}
					});
					hgetalbumforc=new Handler(Looper.getMainLooper()){
						@Override
						public void handleMessage(Message msg) {
							if(pdialog!=null&&pdialog.isShowing()){
								pdialog.dismiss();
								Bundle b=msg.getData();
								// A missing succ counts as failure.
								String succ=b.getString("succ");
								if(succ==null){
									succ="0";
								}
								if(succ.equals("1")){
									dialog.dismiss();
									// Dialog 8 is shown first so it gets prepared. If
									// li_albumforchange is empty, it is closed at once and
									// replaced by an explanation.
									showDialog(8);
																		
									if(li_albumforchange.size()==0){
										dismissDialog(8);
										
										AlertDialog.Builder builder = new AlertDialog.Builder(instance);
										builder.setMessage("        你没有相册可以和他交换！请确保：1、你自己已经创建了相册并且相册已成功发布；2、你发布的相册对方没有看过。\n\n        假如你不想创建相册，也可以选择支付祝福币的方式向他购买相册。")
											.setCancelable(false)
											.setPositiveButton("确定", new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface alertdialog, int id) {
													alertdialog.dismiss();
												}
											});
										AlertDialog alert = builder.create();
										alert.show();	
									}
								}
								
								// The server's result text is shown on success and on failure.
								Toast.makeText(instance, b.getString("result"), Toast.LENGTH_SHORT).show();
							}
						}
					};
					
					GetAlbumListforChange(selalbumuserid);
				}
			});
			
			Button busepillsforb=(Button) dialog.findViewById(R.id.usepillsforb);
    		busepillsforb.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
		            intent.setClass(instance, MysteryPills.class);
		            intent.putExtra("func", "4");
		            intent.putExtra("from", "exchange");
		            startActivityForResult(intent,0);
				}
			});
    		
    		Button busepillsforc=(Button) dialog.findViewById(R.id.usepillsforc);
    		busepillsforc.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent();
		            intent.setClass(instance, MysteryPills.class);
		            intent.putExtra("func", "11");
		            intent.putExtra("from", "exchange");
		            startActivityForResult(intent,0);
				}
			});

			break;
		case 7:
			dialog.setContentView(R.layout.exchange_dialog_comment);
			SetResourcefromUrl("ex_bg_editdes",R.id.bg,dialog,true);

			SmileyParser.init(instance);
			SmileyParser sp1=SmileyParser.getInstance();
			
			String dese="";
			try{
				TextView tdese=(TextView) Exchange.this.findViewById(R.id.text);				
				dese=String.valueOf(tdese.getText());
			}
			catch(Exception e){
				e.printStackTrace();
			}
			
			final EditText emodades=(EditText) dialog.findViewById(R.id.edit);
			emodades.setText(sp1.strToSmiley(dese));
			Button bo=(Button) dialog.findViewById(R.id.ok);
			bo.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要修改相册描述吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在修改...", true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								hmodalbumdes=new Handler(Looper.getMainLooper()){
									@Override
									public void handleMessage(Message msg) {
										Bundle b=msg.getData();
										String des="";
										String albumid="";
										if(b!=null){
											des=b.getString("des");
											albumid=b.getString("albumid");
										}
										if(des==null){
											des="";
										}
										if(albumid==null){
											albumid="";
										}
										
										if(pdialog.isShowing()){
											pdialog.dismiss();
											if(msg.arg1==1){
												dialog.dismiss();
												try{
													SmileyParser.init(instance);
													SmileyParser sp=SmileyParser.getInstance();
													TextView tdes=(TextView) Exchange.this.findViewById(R.id.text);
													tdes.setText(sp.strToSmiley(des));
													if(des.equals("")){
														tdes.setVisibility(TextView.INVISIBLE);
													}
													else{
														tdes.setVisibility(TextView.VISIBLE);
													}
												}
												catch(Exception e){
													e.printStackTrace();
												}
											}
										}
										
										// Only successful edits touch li_album, and every row with
										// the matching id gets the new text.
										if(li_album==null||msg.arg1!=1){
											return;
										}
										int l=li_album.size();
										for(int i=0;i<l;i++){
											HashMap<String, Object> map=li_album.get(i);
											String aid = (String) map.get("albumid");
											if(aid==null){
												aid="";
											}
											if(aid.equals(albumid)){
												map.put("des", des);
												li_album.remove(i);
												li_album.add(i, map);
											}
										}
									}
								};
								String des=String.valueOf(emodades.getText());
								ModAlbumDes(selalbumid, des);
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
			});
			Button bcancel=(Button) dialog.findViewById(R.id.cancel);
			bcancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
			    	dialog.dismiss();					
				}
			});			

			emodades.addTextChangedListener(new TextWatcher(){
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						
				}
			
				public void onTextChanged(CharSequence s, int start, int before, int count) {
						
				}
			
				public void afterTextChanged(Editable s) {
					curtext=String.valueOf(emodades.getText());
				}
			});
			
			final Button showsmileymodades=(Button) dialog.findViewById(R.id.showsmiley);
			showsmileymodades.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					RelativeLayout r=(RelativeLayout) dialog.findViewById(R.id.r0);
					ViewGroup.LayoutParams p=r.getLayoutParams();
					if(smileyshowing){
						// Same base sizes as the other dialogs on this layout: 230x285 grows to
						// 320x430.
						float h=p.height/430.0f;
						float w=p.width/320.0f;
						p.height=(int) (p.height-145*h);
						p.width=(int) (230*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.INVISIBLE);
						smileyshowing=false;
						showsmileymodades.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else{
						float h=p.height/285.0f;
						float w=p.width/230.0f;
						p.height=(int) (p.height+145*h);
						p.width=(int) (320*w);
						r.setLayoutParams(p);
						RelativeLayout rsmiley=(RelativeLayout) dialog.findViewById(R.id.rsmiley);
						rsmiley.setVisibility(RelativeLayout.VISIBLE);
						InitSmiley(emodades, dialog);
						smileyshowing=true;
						showsmileymodades.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
			
			break;
		case 8:
			dialog.setContentView(R.layout.exchange_dialog_selalbum);
			SetResourcefromUrl("ex_bg_selalbum",R.id.bg,dialog,true);

			ListView list_exalbum=(ListView) dialog.findViewById(R.id.list);
			final SpecialAdapter lia_exalbum = new SpecialAdapter(instance, li_albumforchange,
					R.layout.exchange_listitem_selalbum, 
		            new String[] {"title","photonbr","score","createtime"}, 
		            new int[] {R.id.title,R.id.photonbr,R.id.score,R.id.createtime});
			list_exalbum.setAdapter(lia_exalbum);
			
			list_exalbum.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					HashMap<String, Object> map=li_albumforchange.get(position);
					String title=(String) map.get("title");
					if(title==null){
						title="";
					}
					final String salbumid=(String) map.get("albumid");
					AlertDialog.Builder builder = new AlertDialog.Builder(instance);
					builder.setMessage("确定要用"+title+"和对方交换吗？")
						.setCancelable(false)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在交换...", true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
									
									public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								hchangealbum=new Handler(Looper.getMainLooper()){
									@Override
									public void handleMessage(Message msg) {
										String albumid="";
										String photolist="";
										String albumurl="";
										String result="";
										Bundle b=msg.getData();
										if(b!=null){
											albumid=b.getString("albumid");
											result=b.getString("result");
										}
										if(albumid==null){
											albumid="";
										}
										if(result==null){
											result="";
										}
																			
										// The exchange succeeded only when arg1 is 1. The list
										// updates mirror the payment handler.
										if(msg.arg1==1){
											if((viewhis[level]==15||viewhis[level]==16||viewhis[level]==17)){
												if(li_searchalbum!=null){
													HashMap<String, Object> map=li_searchalbum.get(selalbumlistpos);
													String aid=(String) map.get("albumid");
													if(aid==null){
														aid="";
													}
													if(aid.equals(albumid)){
														photolist=(String) map.get("photolist");
														if(photolist==null){
															photolist="";
														}
														albumurl=(String) map.get("albumurl");
														if(albumurl==null){
															albumurl="";
														}
														map.put("payed", 1);
														map.put("payedimg", R.drawable.ex_unlock);
														li_searchalbum.remove(selalbumlistpos);
														li_searchalbum.add(selalbumlistpos, map);
													}
												}
												if(li_album!=null){
													int l=li_album.size();
													for(int i=0;i<l;i++){
														HashMap<String, Object> map=li_album.get(i);
														String aid=(String) map.get("albumid");
														if(aid==null){
															aid="";
														}
														if(aid.equals(albumid)){
															map.put("payed", 1);
															map.put("payedimg", R.drawable.ex_unlock);
															li_album.remove(i);
															li_album.add(i, map);
														}
													}
												}
											}
											else{
												if(li_album!=null){
													HashMap<String, Object> map=li_album.get(selalbumlistpos);
													String aid=(String) map.get("albumid");
													if(aid==null){
														aid="";
													}
													if(aid.equals(albumid)){
														photolist=(String) map.get("photolist");
														if(photolist==null){
															photolist="";
														}
														albumurl=(String) map.get("albumurl");
														if(albumurl==null){
															albumurl="";
														}
														map.put("payed", 1);
														map.put("payedimg", R.drawable.ex_unlock);
														li_album.remove(selalbumlistpos);
														li_album.add(selalbumlistpos, map);
													}
												}
												if(li_searchalbum!=null){
													int l=li_searchalbum.size();
													for(int i=0;i<l;i++){
														HashMap<String, Object> map=li_searchalbum.get(i);
														String aid=(String) map.get("albumid");
														if(aid==null){
															aid="";
														}
														if(aid.equals(albumid)){
															map.put("payed", 1);
															map.put("payedimg", R.drawable.ex_unlock);
															li_searchalbum.remove(i);
															li_searchalbum.add(i, map);
														}
													}
												}
											}
										}
										
										if(pdialog!=null&&pdialog.isShowing()){
											pdialog.dismiss();
											dialog.dismiss();
											if(msg.arg1==1){
												needstars=true;
												
												ShowPreview(level+1,false);
												AddPreviewGrid(photolist, albumurl,false);
												GetPhotoDes(albumid);
											}
											// The result text is shown whenever it is present,
											// whatever the outcome.
											if(!result.equals("")){
												Toast.makeText(instance, result, Toast.LENGTH_SHORT).show();
											}
										}
									}
								};
								
								ChangeAlbum(salbumid, selalbumid, selalbumuserid);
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
			});
			
			break;
		case 9:
			dialog.setContentView(R.layout.exchange_dialog_stars);
			SetResourcefromUrl("ex_bg_judge",R.id.bg,dialog,true);
	
			// Cleared here so the rating prompt appears once per purchase or exchange.
			needstars=false;
			
			// An empty selstar keeps OK from sending until a star is picked.
			selstar="";
			final Button bstar1=(Button) dialog.findViewById(R.id.one);
			final Button bstar2=(Button) dialog.findViewById(R.id.two);
			final Button bstar3=(Button) dialog.findViewById(R.id.three);
			final Button bstar4=(Button) dialog.findViewById(R.id.four);
			final Button bstar5=(Button) dialog.findViewById(R.id.five);
			final ImageView iwords=(ImageView) dialog.findViewById(R.id.words);
			// Tapping star n fills stars 1 to n, empties the rest and shows the matching caption
			// image.
			bstar1.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="1";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starempty);
					iwords.setBackgroundResource(R.drawable.btn_ex_star1);
				}
			});
			bstar2.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="2";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starempty);
					iwords.setBackgroundResource(R.drawable.btn_ex_star2);
				}
			});				
			bstar3.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="3";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starempty);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starempty);
					iwords.setBackgroundResource(R.drawable.btn_ex_star3);
				}
			});
			bstar4.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="4";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starempty);
					iwords.setBackgroundResource(R.drawable.btn_ex_star4);
				}
			});
			bstar5.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					selstar="5";
					bstar1.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar2.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar3.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar4.setBackgroundResource(R.drawable.btn_ex_starfill);
					bstar5.setBackgroundResource(R.drawable.btn_ex_starfill);
					iwords.setBackgroundResource(R.drawable.btn_ex_star5);
				}
			});
			
			Button bok=(Button) dialog.findViewById(R.id.ok);
			bok.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if(selstar.equals("")){
						Toast.makeText(instance, "请选择星级", Toast.LENGTH_SHORT).show();
					}
					else{
						dialog.dismiss();
						SendAlbumStar(selalbumid, selalbumuserid, selstar);
						BackToLastView();
					}
				}
			});
			
			break;
		case 10:
			dialog.setContentView(R.layout.exchange_dialog_selalbum);
			SetResourcefromUrl("ex_bg_selalbum",R.id.bg,dialog,true);
	
			ListView list_contribute=(ListView) dialog.findViewById(R.id.list);
			final SpecialAdapter lia_contribute = new SpecialAdapter(instance, li_acontribute,
					R.layout.exchange_listitem_acontribute, 
		            new String[] {"title","photonbr","score","charming","hot","moneyget"}, 
		            new int[] {R.id.title,R.id.photonbrt,R.id.scoret,R.id.charmingt,R.id.hott,R.id.moneygett});
			list_contribute.setAdapter(lia_contribute);
			
			break;	
		case 11:
			dialog.setContentView(R.layout.exchange_dialog_search);
			SetResourcefromUrl("ex_bg_search",R.id.bg,dialog,true);

			// The menu key closes the search dialog. Returning false still lets the key get its
			// default handling.
			dialog.setOnKeyListener(new OnKeyListener(){
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if(keyCode==KeyEvent.KEYCODE_MENU){
						dialog.dismiss();
					}					
					return false;
				}
			});
			Button bbyuserid=(Button) dialog.findViewById(R.id.byuserid);
			bbyuserid.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					EditText e=(EditText) dialog.findViewById(R.id.keyword);
					String keyword=String.valueOf(e.getText());
					if(!keyword.equals("")){
						dialog.dismiss();
						// The last argument picks the search kind: "2" from the user-id button,
						// "3" from the album-name button and "4" from comment history, which needs
						// no keyword.
						ShowSearchAlbum(false,15,keyword,"2");		
					}
				}
			});
			Button bbyalbumname=(Button) dialog.findViewById(R.id.byalbumname);
			bbyalbumname.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					EditText e=(EditText) dialog.findViewById(R.id.keyword);
					String keyword=String.valueOf(e.getText());
					if(!keyword.equals("")){
						dialog.dismiss();
						ShowSearchAlbum(false,15,keyword,"3");		
					}
				}
			});
			Button bcommenthis=(Button) dialog.findViewById(R.id.commenthis);
			bcommenthis.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					ShowSearchAlbum(false,15,"","4");
				}
			});

			break;
		case 12:
			dialog.setContentView(R.layout.vdiary_dialog_userinfo);
			SetResourcefromUrl("diary_infobgbr",R.id.bg,dialog,true);

			final TextView ebirth=(TextView) dialog.findViewById(R.id.ebirth);
			final TextView exb=(TextView) dialog.findViewById(R.id.exb);
			final TextView ecountry=(TextView) dialog.findViewById(R.id.eguo);
			final TextView eprovince=(TextView) dialog.findViewById(R.id.eshen);
			final TextView ecity=(TextView) dialog.findViewById(R.id.eshi);
			final TextView ephonemodel=(TextView) dialog.findViewById(R.id.eshouj);
			final TextView elastuse=(TextView) dialog.findViewById(R.id.elastuse);
			final TextView eheight=(TextView) dialog.findViewById(R.id.esheng);
			final TextView eweight=(TextView) dialog.findViewById(R.id.etiz);
			final TextView eface=(TextView) dialog.findViewById(R.id.elianx);
			final TextView ehair=(TextView) dialog.findViewById(R.id.efax);
			final TextView eglasses=(TextView) dialog.findViewById(R.id.edaiyj);
			final TextView econstellation=(TextView) dialog.findViewById(R.id.exinz);
			final TextView eblood=(TextView) dialog.findViewById(R.id.exuex);
			final TextView echaracter=(TextView) dialog.findViewById(R.id.exing);

			Button close=(Button) dialog.findViewById(R.id.close);
			
			String line=userinfo.getString("birth");
			if(line==null){
				line="";
			}
			// "1900" is treated as an unset birth year and shown blank.
			if(line.equals("1900")){
				line="";
			}
			ebirth.setText(line);
			
			line=userinfo.getString("sex");
			if(line==null){
				line="";
			}
			exb.setText(line);
			
			line=userinfo.getString("country");
			if(line==null){
				line="";
			}
			ecountry.setText(line);
			
			line=userinfo.getString("province");
			if(line==null){
				line="";
			}
			eprovince.setText(line);
			
			line=userinfo.getString("city");
			if(line==null){
				line="";
			}
			ecity.setText(line);
			
			line=userinfo.getString("phonemodel");
			if(line==null){
				line="";
			}
			// An empty phone model or last-use value keeps the layout's default text instead of
			// blanking it.
			if(!line.equals("")){
				ephonemodel.setText(line);
			}
			
			line=userinfo.getString("lastuse");
			if(line==null){
				line="";
			}
			if(!line.equals("")){
				elastuse.setText(line);
			}
			
			line=userinfo.getString("height");
			if(line==null){
				line="";
			}
			eheight.setText(line);
			
			line=userinfo.getString("weight");
			if(line==null){
				line="";
			}
			eweight.setText(line);
			
			line=userinfo.getString("face");
			if(line==null){
				line="";
			}
			eface.setText(line);
			
			line=userinfo.getString("hair");
			if(line==null){
				line="";
			}
			ehair.setText(line);
			
			line=userinfo.getString("glasses");
			if(line==null){
				line="";
			}
			eglasses.setText(line);
			
			line=userinfo.getString("constellation");
			if(line==null){
				line="";
			}
			econstellation.setText(line);
			
			line=userinfo.getString("blood");
			if(line==null){
				line="";
			}
			eblood.setText(line);
			
			line=userinfo.getString("character");
			if(line==null){
				line="";
			}
			echaracter.setText(line);
			
			close.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			break;
		case 13:
			dialog.setContentView(R.layout.wishes_dialog_sendmsg);
			SetResourcefromUrl("vdiary_msg",R.id.bg,dialog,true);
			
    		Button busepills=(Button) dialog.findViewById(R.id.usepills);
    		busepills.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
					Intent intent=new Intent();
					intent.setClass(instance, MysteryPills.class);
					intent.putExtra("func", "7");
					intent.putExtra("from", "sendmsg");
					startActivity(intent);
				}
			});
    		
			final EditText eto=(EditText) dialog.findViewById(R.id.to);
			final EditText esendmsg=(EditText) dialog.findViewById(R.id.edit);
			
			// The recipient defaults to the owner of the selected album.
			eto.setText(selalbumuserid);
			// Leaving the To box with a non-empty value starts a lookup. hcheckuser later writes
			// userexistresult into this dialog.
			eto.setOnFocusChangeListener(new OnFocusChangeListener() {
				public void onFocusChange(View arg0, boolean arg1) {
					if(!arg1){
						String to=String.valueOf(eto.getText());
						if(to==null){
							to="";
						}					
						if(!to.equals("")){
							CheckUserExist(to);
						}
					}
				}
			});
			// A long press opens the recipient context menu.
			eto.setOnLongClickListener(new OnLongClickListener() {
				public boolean onLongClick(View arg0) {
					eto.showContextMenu();
					return true;
				}
			});
			eto.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
				public void onCreateContextMenu(ContextMenu menu, View arg1,
						ContextMenuInfo arg2) {
					// The menu is rebuilt on every opening, so entries do not pile up.
					menu.clearHeader();
					menu.clear();
					menu.add(0, 0, 0, "从好友中选择").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			            public boolean onMenuItemClick(MenuItem arg0) {
			            	final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			            	pdialog.setCancelable(true);
			    			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    				
			    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    					if(keyCode==KeyEvent.KEYCODE_BACK){
			    						pdialog.dismiss();
			    					}
			    					return false;
			    				}
			    			});
			    			
							htolist=new Handler(Looper.getMainLooper()){
								@Override
								public void handleMessage(Message msg){
									// Results are ignored once the message dialog is gone. A
									// result is used when the wait dialog is still up, or when it
									// answers a loading row at the end of the open recipient list.
									// The list dialog is then shown, or kept, and filled.
									if(msgdialog==null||!msgdialog.isShowing()){
										return;
									}
									boolean removed=false;
									boolean needtoshow=false;
									if (todialog!=null&&todialog.isShowing()){
										removed=RemoveGettingNote_To();
									}

									if(pdialog!=null&&(pdialog.isShowing()||removed)){
										if(pdialog.isShowing()){
											pdialog.dismiss();
										}
										needtoshow=true;
									}
									
									if(needtoshow){
										if(todialog==null){
											showDialog(36);
											AddToList();
										}
										else if(!todialog.isShowing()){
											showDialog(36);
											AddToList();
										}
										else{
											RemoveGettingNote_To();
											AddToList();
										}
									}
								}
							};
							
							// tolisttype records which list is open so paging in dialog 36 fetches
							// the same kind. Per the menu labels, "0" is friends, "1" is followed
							// users and "2" is recent contacts.
							tolisttype="0";
			    			// The same start marker is used for the first page of every list type
			    			// and as the initial lasttoid in dialog 36.
			    			GetToList("0", "d*&f%0a+!uhhl^.t", 20);
			    			
			        		// Returning false lets the menu continue its default handling.
			        		return false;
			            }
			        });
					menu.add(0, 1, 0, "从关注的人中选择").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			            public boolean onMenuItemClick(MenuItem arg0) {
			            	final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			            	pdialog.setCancelable(true);
			    			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    				
			    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    					if(keyCode==KeyEvent.KEYCODE_BACK){
			    						pdialog.dismiss();
			    					}
			    					return false;
			    				}
			    			});
			    			
							htolist=new Handler(Looper.getMainLooper()){
								@Override
								public void handleMessage(Message msg){
									if(msgdialog==null||!msgdialog.isShowing()){
										return;
									}
									boolean removed=false;
									boolean needtoshow=false;
									if (todialog!=null&&todialog.isShowing()){
										removed=RemoveGettingNote_To();
									}
									
									if(pdialog!=null&&(pdialog.isShowing()||removed)){
										if(pdialog.isShowing()){
											pdialog.dismiss();
										}
										needtoshow=true;
									}
									
									if(needtoshow){
										if(todialog==null){
											showDialog(36);
											AddToList();
										}
										else if(!todialog.isShowing()){
											showDialog(36);
											AddToList();
										}
										else{
											RemoveGettingNote_To();
											AddToList();
										}
									}
								}
							};
							
							tolisttype="1";
			    			GetToList("1", "d*&f%0a+!uhhl^.t", 20);
			    			
			        		return false;
			            }
			        });
			        menu.add(0, 2, 0, "最近联系过的人").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
			            public boolean onMenuItemClick(MenuItem arg0) {
			            	final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取...", true);
			            	pdialog.setCancelable(true);
			    			pdialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			    				
			    				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			    					if(keyCode==KeyEvent.KEYCODE_BACK){
			    						pdialog.dismiss();
			    					}
			    					return false;
			    				}
			    			});
			    			
							htolist=new Handler(Looper.getMainLooper()){
								@Override
								public void handleMessage(Message msg){
									if(msgdialog==null||!msgdialog.isShowing()){
										return;
									}
									
									boolean removed=false;
									boolean needtoshow=false;
									if (todialog!=null&&todialog.isShowing()){
										removed=RemoveGettingNote_To();
									}
									
									if(pdialog!=null&&(pdialog.isShowing()||removed)){
										if(pdialog.isShowing()){
											pdialog.dismiss();
										}
										needtoshow=true;
									}
									
									if(needtoshow){
										if(todialog==null){
											showDialog(36);
											AddToList();
										}
										else if(!todialog.isShowing()){
											showDialog(36);
											AddToList();
										}
										else{
											RemoveGettingNote_To();
											AddToList();
										}					
									}
								}
							};
							
							tolisttype="2";
			    			GetToList("2", "d*&f%0a+!uhhl^.t", 20);
			    			
			        		return false;
			            }
			        });
				}
			});
			
			Button submit=(Button) dialog.findViewById(R.id.submit);
			Button cancel=(Button) dialog.findViewById(R.id.cancel);
			submit.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if(inprison){
						Toast.makeText(instance, "你正在潜水中心潜水，无法给别人写小纸条", Toast.LENGTH_SHORT).show();
					}
					else{
						String msg=String.valueOf(esendmsg.getText());
						String to=String.valueOf(eto.getText());
						if(msg==null){
							msg="";
						}
						if(to==null){
							to="";
						}
						if(to.equals("")){
							Toast.makeText(instance, "请输入接收人！", Toast.LENGTH_SHORT).show();
						}
						else if(userexistresult.equals("查无此人")){
							Toast.makeText(instance, "你输入的发送对象有误！", Toast.LENGTH_SHORT).show();
						}
						else if(msg.equals("")){
							Toast.makeText(instance, "你还没写东西呢！", Toast.LENGTH_SHORT).show();
						}
						else{
							AlertDialog.Builder builder = new AlertDialog.Builder(instance);
							builder.setMessage("确定递出小纸条吗？")
								.setCancelable(false)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface alertdialog, int id) {
										alertdialog.dismiss();
										// Both fields are read and checked again when the user
										// confirms.
										String msg=String.valueOf(esendmsg.getText());
										String to=String.valueOf(eto.getText());
										if(msg==null){
											msg="";
										}
										if(to==null){
											to="";
										}
										if(!userexistresult.equals("查无此人")&&!msg.equals("")){
											dialog.dismiss();
											
											// The text is copied to the clipboard before sending,
											// as the toast tells the user.
											ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
											clipboard.setText(msg);
											
											General.SendMsg(userid, to, msg);
											Toast.makeText(instance, "给"+to+"的小纸条已递出，小纸条内容已复制到剪贴板！", Toast.LENGTH_SHORT).show();
											// Only views 6 to 8 show the message list, so the
											// local row is added only there. It goes on top with
											// an empty msgid.
											if((viewhis[level]==6||viewhis[level]==7||viewhis[level]==8)){
												SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
												String sendtime=format1.format(new Date());
										        HashMap<String, Object> map_msg = new HashMap<String, Object>();
										        map_msg.put("type", "5");
										        map_msg.put("msgid", "");
										        map_msg.put("msgtype", "0");
										        map_msg.put("from", "From: "+userid);
										        map_msg.put("to", "To: "+to);
										        map_msg.put("msg", msg);
										        map_msg.put("sendtime", "发送时间："+sendtime);
										        map_msg.put("succflag", "");
										        li_msg.add(0, map_msg);
										        ListView list=(ListView) Exchange.this.findViewById(R.id.msglist);
										        SpecialAdapter listItemAdapter_msg=(SpecialAdapter) list.getAdapter();
										        listItemAdapter_msg.notifyDataSetChanged();
											}
										}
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
					}
				}
			});
			cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});

			// msgdialog lets the async handlers check whether the message dialog is still open.
			msgdialog=dialog;
				
			hcheckuser=new Handler(Looper.getMainLooper()){
				@Override
				public void handleMessage(Message msg) {
					if(msgdialog==null||!msgdialog.isShowing()){
						return;
					}
					TextView tresult=(TextView) msgdialog.findViewById(R.id.exist);
					tresult.setText(userexistresult);
				}
			};
	
			Toast.makeText(instance, "长按“To”的编辑框可弹出选择菜单", Toast.LENGTH_SHORT).show();			
			
			break;
		case 36:
			dialog.setContentView(R.layout.vdiary_dialog_firendlist);
			
			final ListView list_to=(ListView) dialog.findViewById(R.id.firendlist);
			// li_to is replaced by a new empty list, so l is always 0 here and paging starts from
			// the start marker.
			li_to=new ArrayList<HashMap<String, Object>>();				
			SpecialAdapter listItemAdapter_to = new SpecialAdapter(this, li_to,
					R.layout.vdiary_listitem_to, new String[] {"userid"}, 
					new int[] {R.id.userid});
			list_to.setAdapter(listItemAdapter_to);
			
			lasttoid="d*&f%0a+!uhhl^.t";
			int l=li_to.size();
			if(l>0){
				HashMap<String, Object> map=li_to.get(l-1);
				lasttoid=(String) map.get("userid");
				if(lasttoid==null){
					lasttoid="";
				}
			}
			list_to.setOnScrollListener(new OnScrollListener() {
				public void onScroll(AbsListView arg0, int arg1, int arg2,
						int arg3) {}
				
				public void onScrollStateChanged(AbsListView v, int state) {
					// Recent contacts ("2") are loaded once. Reaching the end pages only friends
					// and followed users.
					if ((list_to.getLastVisiblePosition()+1)==list_to.getCount()&&state==OnScrollListener.SCROLL_STATE_IDLE&&!tolisttype.equals("2")) {
						AddGettingNote_To();
						
						GetToList(tolisttype, lasttoid, 20);
					}
				}
			});
			
			list_to.setOnItemClickListener(new OnItemClickListener(){
				public void onItemClick(AdapterView<?> arg0, View arg1, int position,
						long arg3) {
					// Picking a recipient closes the list and fills the To box, if the message
					// dialog is still open.
					String toid=(String) li_to.get(position).get("userid");
					if(toid==null){
						toid="";
					}
					todialog.dismiss();
					if(msgdialog.isShowing()){
						EditText eto=(EditText) msgdialog.findViewById(R.id.to);
						eto.setText(toid);
					}
				}
			});
			
			// Kept for handlers that add rows or loading notes after this method returns.
			this.todialog=dialog;
			this.list_to_bak=list_to;
			break;
		}
		
		// On every dismiss this clears the shared smiley flag and replaces the content with a
		// blank layout, so the old views and their listeners are released. That is why each case
		// above begins with setContentView.
		dialog.setOnDismissListener(new OnDismissListener() {
			public void onDismiss(DialogInterface arg0) {
				smileyshowing=false;
				//清除引用
				dialog.setContentView(R.layout.blank);
				System.gc();
			}
		});
		
		// Only the star dialog (9) is modal. An outside touch does not close it and the back key
		// is consumed, so it can only be left through OK with a star selected. All other dialogs
		// close on an outside touch.
		if(dialogid!=9){
			dialog.setCanceledOnTouchOutside(true);
		}
		else{
			dialog.setOnKeyListener(new OnKeyListener(){
				public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
				     if (keyCode == KeyEvent.KEYCODE_BACK) {
				    	 return true;
				     }
				     return false;
				}
			});
		}
	}
}
