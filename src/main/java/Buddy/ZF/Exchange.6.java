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
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Exchange extends Activity {
	
	Exchange instance;
	
	/**
	 * 各种消息处理
	 */
	private Handler hdelphoto;
	private Handler hgetcomment;
		
	/**
	 * 选中的相册
	 */
	private String selalbumid;
	private String selalbumuserid;
	
	/**
	 * 相册最少照片数量
	 */
	private int minphotonbr;
			
	/**
	 * 选中的照片
	 */
	private String selimgname;
	private int selgallerypos;
				
	/**
	 * 相册列表
	 */
	ArrayList<HashMap<String, Object>> li_album;
	private String lastalbumid;//传回的最后一个albumid	
	
	/**
	 * 自己的相册列表
	 */
	ArrayList<HashMap<String, Object>> li_selalbum;
	private String lastselalbumid;//传回的最后一个albumid
		
	/**
	 * 图片列表
	 */
	ArrayList<HashMap<String, Object>> li_preview;
	List<String> photourls; 	

	/**
	 * 图片评论列表
	 */
	ArrayList<HashMap<String, Object>> li_comment;
	private String lastcommentfloor;//传回的最后一个评论楼层
		
	/**
	 * 折扣率
	 */
	private float discount;
		
	/**
	 * 级别，当前页面的层级，以及各层的页面号
	 */
	private int level;
	private int [] viewhis;
	
	/**
	 * Dialog
	 */
	private Dialog d;
		
	/**
	 * 新评论指示器
	 */
	private String [] newcommentp;
		
	/**
	 * 用户的资料
	 */	
	private String userid;
		
	/**
	 * 存放相册的数据
	 */
	Bundle[] albumlist;
	
	// 我的相册列表
	Bundle[] myalbumlist;
		
	/**
	 * 相册评论列表
	 */
	Bundle[] commentlist;
	
	/**
	 * 图片说明
	 */
	private HashMap<String, String> imgdes;
		
	/**
	 * 图片已有评论次数
	 */
	private HashMap<String, String> imgcommentnbr;
	
	/*
	 * 显示大图
	 */
	public void ShowGallery(int position){	
		setContentView(R.layout.exchange_gallery);
		// level is raised before it is used as an index, so viewhis[level] records this page as 6
		// at the new depth.
		level++;
		viewhis[level]=6;

		//初始化smiley
		SmileyParser.init(instance);
		final SmileyParser sp=SmileyParser.getInstance();
		
		final Ex_Gallery gallery=(Ex_Gallery) this.findViewById(R.id.gallery); 
		gallery.setAdapter(new Ex_GalleryAdapter(photourls,this));
		
		gallery.setSelection(position);
		
		//设置说明
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
				selgallerypos=position;
				
				HashMap<String,Object> map=li_preview.get(position);
				selimgname=(String)map.get("imgname");
				
				String des="";
				String commentnbr="0";
				
				// Descriptions and comment counts are keyed by gallery position as a decimal
				// string, not by image name.
				if(imgdes.containsKey(Integer.toString(position))==true){
					des=imgdes.get(Integer.toString(position));
				}
				
				if(imgcommentnbr.containsKey(Integer.toString(position))==true){
					commentnbr=imgcommentnbr.get(Integer.toString(position));
				}
				
				TextView t=(TextView)findViewById(R.id.text);
				t.setText(sp.strToSmiley(des));
				if(des.equals("")==false){
					t.setVisibility(View.VISIBLE);
				}else{
					t.setVisibility(View.INVISIBLE);
				}
				
				// Counts "1" to "9" each have their own badge, "0" shows a blank, and any other
				// string, such as "10" or more, shows ex_commentnbr_10.
				if(commentnbr.equals("0")){
					SetResourcefromUrl("blank",R.id.commentnbr,null,true);
				}else if(commentnbr.equals("1")){
					SetResourcefromUrl("ex_commentnbr_1",R.id.commentnbr,null,true);		
				}else if(commentnbr.equals("2")){
					SetResourcefromUrl("ex_commentnbr_2",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("3")){
					SetResourcefromUrl("ex_commentnbr_3",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("4")){
					SetResourcefromUrl("ex_commentnbr_4",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("5")){
					SetResourcefromUrl("ex_commentnbr_5",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("6")){
					SetResourcefromUrl("ex_commentnbr_6",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("7")){
					SetResourcefromUrl("ex_commentnbr_7",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("8")){
					SetResourcefromUrl("ex_commentnbr_8",R.id.commentnbr,null,true);	
				}else if(commentnbr.equals("9")){
					SetResourcefromUrl("ex_commentnbr_9",R.id.commentnbr,null,true);	
				}else{
					SetResourcefromUrl("ex_commentnbr_10",R.id.commentnbr,null,true);	
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		//设置单击事件
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				TextView t=(TextView)findViewById(R.id.text);
				if(t.getVisibility()==View.VISIBLE){
					t.setVisibility(View.INVISIBLE);
				}else{
					t.setVisibility(View.VISIBLE);
				}
			}
		});

		//发表评论
		Button bcomment=(Button) this.findViewById(R.id.comment);
		bcomment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { //响应单击事件监听函数
				showDialog(3);
			}
		});
		
		//查看评论
		Button bshow=(Button) this.findViewById(R.id.showcomment);
		bshow.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) { //响应单击事件监听函数
				final ProgressDialog pdialog=ProgressDialog.show(instance,"","正在获取...",true);
				pdialog.setCancelable(true);
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
						if(keyCode==KeyEvent.KEYCODE_BACK){
							pdialog.dismiss();
						}
						return false;
					}
				});
				// A new handler replaces hgetcomment on every click and must exist before
				// GetPhotoComment runs. The comment dialog opens only if the progress dialog is
				// still showing, so a reply that arrives after Back was pressed is dropped.
				// removed is never set, so only isShowing decides.
				hgetcomment=new Handler(Looper.getMainLooper()){
					public void handleMessage(Message msg){
						boolean removed=false;
						boolean needtoshow=false;
						if(pdialog!=null){
							if(pdialog.isShowing()==true||removed==true){
								if(pdialog.isShowing()==true){
									pdialog.dismiss();
								}
								needtoshow=true;
							}
						}
						if(needtoshow==true){
							showDialog(4);
							AddCommentList();
						}
					}
				};
				// This fetches from floor "0" with a page size of 20, which matches the 20 slots
				// that AddCommentList reads.
				GetPhotoComment(selalbumid,selalbumuserid,selimgname,"0",20);
			}
		});
		
		//修改描述
		Button bmoddes=(Button)this.findViewById(R.id.moddes);
		bmoddes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(5);
			}
		});
		
		//删除
		Button bdel=(Button)this.findViewById(R.id.del);
		bdel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		    	builder.setMessage("确定要删除这张照片吗？")
		    	       .setCancelable(false)
		    	       .setPositiveButton("确定", new DialogInterface.OnClickListener(){ 
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
								final ProgressDialog pdialog=ProgressDialog.show(instance,"","正在删除...",true);
								pdialog.setCancelable(true);
								pdialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
									public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
										if(keyCode==KeyEvent.KEYCODE_BACK){
											pdialog.dismiss();
										}
										return false;
									}
								});
								// hdelphoto is assigned before DelPhoto is called so the reply has
								// a handler to reach. msg.arg1==1 means success, and msg.arg2 is
								// passed on as the album's new photo count.
								hdelphoto=new Handler(Looper.getMainLooper()){
									public void handleMessage(Message msg){
										if(pdialog!=null){
											if(pdialog.isShowing()==true){
												if(pdialog.isShowing()==true){
													pdialog.dismiss();
												}
											}
										}
										if(msg.arg1==1){
											// li_preview and photourls are parallel lists, so the
											// same index is removed from both before the adapter
											// is notified.
											li_preview.remove(gallery.getSelectedItemPosition());
											photourls.remove(gallery.getSelectedItemPosition());
											Ex_GalleryAdapter ad=(Ex_GalleryAdapter)gallery.getAdapter();
											ad.notifyDataSetChanged();
											Toast.makeText(instance,"已删除",0).show();
											UpdatePhotoNbr(selalbumid,msg.arg2);
											//更新列表
											int l=li_album.size();
											for(int i=0;i<l;i+=1){
												HashMap<String,Object> map=li_album.get(i); 
												String aid=(String)map.get("albumid");
												if(aid==null){
													aid="";
												}
												if(aid.equals(selalbumid)==true){
													String photolist=(String)map.get("photolist");
													// photolist holds names each prefixed by "|", for
													// example "|a.jpg|b.jpg". "|name" is tried first,
													// which covers any entry after the first; then
													// "name|" and finally the bare name cover strings
													// without that form.
													photolist=photolist.replace("|"+selimgname,"");
													photolist=photolist.replace(selimgname+"|","");
													photolist=photolist.replace(selimgname,"");
													map.put("photolist", photolist);
													// The map was already changed in place; removing it
													// and adding it back at index i keeps the album
													// order unchanged.
													li_album.remove(i);
													li_album.add(i,map);
													break;
												}
											}
										}else{
											Toast.makeText(instance,"删除照片失败",0).show();
										}
									}
								};
								DelPhoto(selalbumid,selimgname);
							}
						})
		    	       .setNegativeButton("取消",new DialogInterface.OnClickListener(){ 
							public void onClick(DialogInterface alertdialog, int id) {
								alertdialog.dismiss();
							}
		    	       });
		    	AlertDialog alert = builder.create();
		    	alert.show();
			}
		});
		
		// Owner check ignores case. Only the album owner keeps the edit and delete buttons.
		if(selalbumuserid.toLowerCase().equals(userid.toLowerCase())==false){
			bmoddes.setVisibility(View.INVISIBLE);
			bdel.setVisibility(View.INVISIBLE);
		}
	}
	
	/*
	 * 更改折扣
	 */
	public void UpdateDiscount(){
		// findViewById returns null when the current layout has no R.id.note, and the resulting
		// exception is caught here.
		try{
			TextView tnote=(TextView)findViewById(R.id.note);
			// A discount of 1 means no offer. Otherwise the text shows the percentage off; for
			// example 0.75 gives 100-75, which is "25%".
			if(discount==1){
				tnote.setText("");
			}else{
				tnote.setText("所有相册优惠"+Integer.toString(100-(int)(discount*100))+"%");
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
		Log.d("buddy","discount="+discount);
	}
	
	/**
	 * 添加图片预览
	 */
	public void AddPreviewGrid(String photolist,String albumurl,boolean showdel){
		// Both lists are rebuilt from scratch on each call, so they always describe only the
		// photolist passed in.
		li_preview.clear();
		photourls.clear();
		// Parsing starts at the first "|", so any text before it is skipped, and a string with no
		// "|" yields no photos.
		int m=photolist.indexOf("|");
		int n=0,j=0,l=0;
		String str=null;
		String imgname=null;
		HashMap<String,Object> map=null;
		int photonbr=0;
		if(newcommentp==null){
			photonbr=0;
			while(m!=-1){				
				j=m+1;
				l=photolist.length();
				n=photolist.indexOf("|", j);
				if(n==-1){ 
					n=l; 
				}
				imgname=photolist.substring(j, n);
				str=photolist.substring(n, l);
				photolist=str;
					
				map=new HashMap<String,Object>();
				map.put("newcomment", R.drawable.blank);
				map.put("imgname",imgname);
				// For albumurl "u" and name "a.jpg", the preview is "u/preview/pa.jpg" and the
				// full image is "u/a.jpg".
				map.put("imgurl", albumurl+"/preview/p"+imgname);
				if(showdel==true){
					map.put("showdel", "1");
				}

				li_preview.add(map);
				photourls.add(albumurl+"/"+imgname);
						
				m=photolist.indexOf("|");
				photonbr++;
						
				map=null;
			}
		}else{
			// newcommentp holds one flag per photo in list order. Photos beyond its length get no
			// new-comment mark.
			int photonbr2=newcommentp.length;
			//有新评论
			photonbr=0;
			while(m!=-1){						
				j=m+1;
				l=photolist.length();
				n=photolist.indexOf("|", j);
				if(n==-1){ 
					n=l; 
				}
				imgname=photolist.substring(j, n);
				str=photolist.substring(n, l);
				photolist=str;
						
				map=new HashMap<String,Object>();
				if(photonbr<photonbr2){
					if(newcommentp[photonbr].equals("1")==true){
						map.put("newcomment", R.drawable.newmsg);
					}else{
						map.put("newcomment", R.drawable.blank);
					}
				}else{
					map.put("newcomment", R.drawable.blank);
				}
				map.put("imgname",imgname);
				map.put("imgurl", albumurl+"/preview/p"+imgname);  
				if(showdel==true){
					map.put("showdel", "1");
				}
						
				li_preview.add(map);
				photourls.add(albumurl+"/"+imgname);
						
				m=photolist.indexOf("|");
				photonbr++;
						
				map=null;
			}
		}
		// 刷新gridview
		GridView grid=(GridView)findViewById(R.id.gridview);
		Ex_ImageAdapter lia=(Ex_ImageAdapter)grid.getAdapter();
		lia.notifyDataSetChanged();

		//照片数不足
		if(photonbr<minphotonbr&&userid.toUpperCase().equals(selalbumuserid.toUpperCase())==true){
			Button bcomplaint=(Button) findViewById(R.id.complaint);
			bcomplaint.setBackgroundResource(R.drawable.btnbg_ex_lessthen5);
			bcomplaint.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					Toast.makeText(instance,"这个相册的照片少于"+minphotonbr+"张，无法发布，请再上传几张照片吧",0).show();
				}
			});
			bcomplaint.setVisibility(View.VISIBLE);
			Toast.makeText(instance,"这个相册的照片少于"+minphotonbr+"张，无法被别人看见",0).show();
		}
	}
	
	/**
	 * 相册列表添加
	 */
	public void AddAlbumList(){
		int i=0,flag=0,hot=0,photonbr=0,score=0;
		String photolist="";
		String albumurl="";
        String imgurl="";
        String title="";
        String des="";
        String albumid="";
        String albumuserid="";
        String createtime="";
        String newcomment="";
               
        int payed=0;//是否被支付过，只对不在自己的相册列表中用
        int published=0;//是否已发布，只用于自己的相册
        
		SmileyParser.init(instance);
		final SmileyParser sp=SmileyParser.getInstance();
        
		// Each page holds at most 20 bundles. Reading stops at the first null slot, or at flag 0;
		// Bundle.getInt returns 0 when the key is missing. Rows are appended, not replaced, so
		// later pages extend the list.
		for(i=0;i<20;i+=1){
			if(albumlist[i]==null){ 
				break;
			}
			flag=albumlist[i].getInt("flag");
			if(flag==0){ 
				break;
			}
			// albumid is read only after the flag check, so after the loop it holds the last entry
			// that was actually added.
			albumid=albumlist[i].getString("albumid");
			if(albumid==null){
				albumid="";
			}
			title=albumlist[i].getString("title");
			if(title==null){
				title="";
			}
			des=albumlist[i].getString("des");
			if(des==null){
				des="";
			}
			imgurl=albumlist[i].getString("imgurl");
			if(imgurl==null){
				imgurl="";
			}
			hot=albumlist[i].getInt("hot");
			photonbr=albumlist[i].getInt("photonbr");
			score=albumlist[i].getInt("score");
			photolist=albumlist[i].getString("photolist");
			if(photolist==null){
				photolist="";
			}
			albumurl=albumlist[i].getString("albumurl");
			if(albumurl==null){
				albumurl="";
			}
			albumuserid=albumlist[i].getString("userid");
			if(albumuserid==null){
				albumuserid="";
			}
			createtime=albumlist[i].getString("createtime");
			if(createtime==null){
				createtime="";
			}
			newcomment=albumlist[i].getString("newcomment");
			if(newcomment==null){
				newcomment="0";
			}
			payed=albumlist[i].getInt("payed");
			published=albumlist[i].getInt("published");
			
			HashMap<String,Object> map=new HashMap<String,Object>();
			
			map.put("albumid", albumid);
					
			map.put("title",title);
			map.put("owner","相册主人："+albumuserid);
			// smileyid names the view and smileystr names the key that holds the smiley-parsed
			// text; "des" keeps the raw string.
			map.put("smileyid", R.id.des);
			map.put("smileystr", "desc");
			map.put("desc", sp.strToSmiley("相册描述："+des));
			map.put("des", "相册描述："+des);
			map.put("imgurl", imgurl);
				
			map.put("hot", "人气："+Integer.toString(hot));
			map.put("photonbr","照片数："+Integer.toString(photonbr));
			map.put("score", "相册价值："+Integer.toString(score));
			// Stored as an int beside the display string "score" so that code reading the map can
			// use the number.
			map.put("scorereal",score);
			
			map.put("photolist", photolist);
			map.put("albumurl", albumurl);
			
			//用于显示相册作者
			map.put("albumuserid", albumuserid);
			map.put("createtime", "更新时间："+createtime);
			map.put("payed", payed);
			
			map.put("published", published);
					
			// Other users' albums show a lock or unlock icon by payed. Only the owner's albums
			// show the new-comment and unpublished marks.
			if(userid.toUpperCase().equals(albumuserid.toUpperCase())==false){
				if(payed==1){
					map.put("payedimg", R.drawable.ex_unlock);
				}else{
					map.put("payedimg", R.drawable.ex_lock);
				}
				map.put("newcomment", R.drawable.blank);
			}else{
				map.put("payedimg", R.drawable.blank);
				if(newcomment.equals("1")==true){
					map.put("newcomment", R.drawable.newmsg);
				}else{
					map.put("newcomment", R.drawable.blank);
				}
				if(published==0){
					map.put("publishedimg", R.drawable.ex_unpublished);
				}else{
					map.put("publishedimg", R.drawable.blank);
				}
			}
					
			li_album.add(map);
		}
        // lastalbumid is set only when at least one album was added, so an empty page keeps the
        // previous value.
        if(i>0){
        	lastalbumid=albumid;
    	}
        ListView list=(ListView)findViewById(R.id.albumlist);
        Ex_ImageAdapter lia=(Ex_ImageAdapter)list.getAdapter();
        lia.notifyDataSetChanged();
        
        DefBottomBar();
        
        UpdateDiscount();
	}
	
	/**
	 * 添加自己的相册列表
	 */
	public void AddMyAlbumListBrief(){
		// The list lives inside dialog d, so nothing is added unless that dialog is open.
		if(d==null||d.isShowing()==false){ return; }
		
		int i=0,flag=0,photonbr=0,score=0;
		String albumid="";
		String title="";
		String createtime="";
		
		for(i=0;i<20;i+=1){
			if(myalbumlist[i]==null){ 
				break;
			}
			flag=myalbumlist[i].getInt("flag");
			if(flag==0){ 
				break;
			}
					
			albumid=myalbumlist[i].getString("albumid");
			if(albumid==null){
				albumid="";
			}
					
			title=myalbumlist[i].getString("title");
			if(title==null){
				title="";
			}
					
			createtime=myalbumlist[i].getString("createtime");
			if(createtime==null){
				createtime="";
			}
					
			photonbr=myalbumlist[i].getInt("photonbr");
			score=myalbumlist[i].getInt("score");
					
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("albumid", albumid);
			map.put("title",title);
			map.put("photonbr","照片数："+Integer.toString(photonbr));
			map.put("score", "相册价值："+Integer.toString(score));
			map.put("createtime", "更新时间："+createtime);
			map.put("type", "29"); 
					
			li_selalbum.add(map);
		}
        // lastselalbumid keeps the id of the last album added, and an empty page leaves it
        // unchanged.
        if(i>0){
        	lastselalbumid=albumid;
    	}
        
        ListView list=(ListView)d.findViewById(R.id.list);
        SpecialAdapter lia=(SpecialAdapter)list.getAdapter();
        lia.notifyDataSetChanged();
	}
	
	/**
	 * 添加评论到列表中
	 */
	public void AddCommentList(){
		// Comments go into the list inside dialog d. If the dialog was closed before the reply
		// came back, the data is ignored.
		if(d==null||d.isShowing()==false){ return; }
		
		int i=0,floor=0,flag=0;
		String albumid="";
		String imgname="";
		String content="";
		String replyuserid="";
		String replytime="";
		String isnew="";
        
		SmileyParser.init(instance);
		final SmileyParser sp=SmileyParser.getInstance();
		
		for(i=0;i<20;i+=1){
			if(commentlist[i]==null){ 
				break;
			}
			flag=commentlist[i].getInt("flag");
			if(flag==0){ 
				break;
			}
					
			albumid=commentlist[i].getString("albumid");
			if(albumid==null){
				albumid="";
			}
			imgname=commentlist[i].getString("imgname");
			if(imgname==null){
				imgname="";
			}
			content=commentlist[i].getString("content");
			if(content==null){
				content="";
			}
			replyuserid=commentlist[i].getString("replyuserid");
			if(replyuserid==null){
				replyuserid="";
			}
			replytime=commentlist[i].getString("replytime");
			if(replytime==null){
				replytime="";
			}
			isnew=commentlist[i].getString("isnew");
			if(isnew==null){
				isnew="";
			}
					
			floor=commentlist[i].getInt("floor");
					
			HashMap<String,Object> map=new HashMap<String,Object>();
			map.put("type", "28");
			map.put("albumid",albumid);
			map.put("imgname",imgname);
			map.put("smileyid", R.id.comment);
			map.put("smileystr", "contentc");
			map.put("contentc", sp.strToSmiley(content));
			map.put("content", content);
			map.put("replyuserid", replyuserid);
			map.put("replytime", replytime);
					
			if(isnew.equals("1")==true){
				map.put("isnew",R.drawable.newmsg);
			}else{
				map.put("isnew",R.drawable.blank);
			}
			map.put("floor",Integer.toString(floor)+"楼");
			li_comment.add(map);
		}
		// lastcommentfloor becomes the floor of the last comment added; it stays unchanged when
		// the page was empty.
		if(i>0){
    		lastcommentfloor=Integer.toString(floor);
		}
		
		ListView list=(ListView)d.findViewById(R.id.list);
        SpecialAdapter lia=(SpecialAdapter)list.getAdapter();
        lia.notifyDataSetChanged();
	}
	
}
