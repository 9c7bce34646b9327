package Buddy.ZF;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class Friends extends Activity {
	
	Bundle userinfo;
	
	private String curtext;
	private Friends instance;
	private ViewFlipper smileyflipper;
	private ViewFlipper spageflipper;
	String userid;
	String password;
	
	private Handler handleruserinfo;
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// 当菜单打开时，显示对话框
		showDialog(4);
		// 不再执行父类的onMenuOpened方法的代码
		return false;
	}
	
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
		      BackToLastView();
		      ok=true;
		      break;
		default:
			ok=super.onKeyDown(keyCode, event);
			break;
		}
		return ok;
	}
	
	
	public void GetUserInfo(final String targetuserid){
		if(userinfo==null)
			userinfo=new Bundle();
		new Thread(){
			public void run(){
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				String DPaddr;
				int DPport;
				// 先从目录服务器取得数据服务器的地址和端口
				try{
					server=new Socket("www.chatserver.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception ex){
					ex.printStackTrace();
					return;
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException ex){
							ex.printStackTrace();
						}
					}
					if(server!=null){
						try{
							server.close();
						}catch(IOException ex){
							ex.printStackTrace();
						}
					}
				}
				
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(),"GBK")),true);
					if(in.readLine().equals("!@#%^DR422f")){
						out.println(62);
						out.println(userid);
						out.println(password);
						out.println(targetuserid);
						
						String line=in.readLine();
						if(line==null)
							line="";
						if(line.equals("1900"))
							line="";
						userinfo.putString("birth", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("sex", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("country", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("province", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("city", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("phonemodel", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("lastuse", line);
						line=in.readLine();
						if(line==null)
							line="";
						if(line.equals("-1"))
							line="";
						userinfo.putString("height", line);
						line=in.readLine();
						if(line==null)
							line="";
						if(line.equals("-1"))
							line="";
						userinfo.putString("weight", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("face", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("hair", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("glasses", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("constellation", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("blood", line);
						line=in.readLine();
						if(line==null)
							line="";
						userinfo.putString("character", line);
					}
				}catch(Exception ex){
					ex.printStackTrace();
				}finally{
					if(in!=null){
						try{
							in.close();
						}catch(IOException ex){
							ex.printStackTrace();
						}
					}
					if(out!=null)
						out.close();
					if(server!=null){
						try{
							server.close();
						}catch(IOException ex){
							ex.printStackTrace();
						}
					}
					if(handleruserinfo!=null){
						Message msg=handleruserinfo.obtainMessage();
						handleruserinfo.sendMessage(msg);
					}
				}
			}
		}.start();
	}
	
	
	public void SetResourcefromUrl(final String srcname,final int srcid,Dialog d,boolean needtoast){
		Ex_ImageLoader imgloader=new Ex_ImageLoader(1);
		Drawable d_image=null;
		if(d!=null){
			final ImageView img=(ImageView)d.findViewById(srcid);
			if(srcname!=null&&!srcname.equals(""))
				d_image=imgloader.loadDrawable("http://drawable.chatserver.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback(){
					public void imageLoaded(Drawable imageDrawable, String imageUrl){
						try  
						{
							 img.setImageDrawable(imageDrawable);
						}catch(Exception ex){
							 ex.printStackTrace();
						}
					}
				});
			if(d_image!=null){
				try{
					img.setImageDrawable(d_image);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else{
				try{
					img.setImageResource(R.drawable.blank);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				if(needtoast){
					Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		}else{
			final ImageView img=(ImageView)findViewById(srcid);
			if(srcname!=null&&!srcname.equals(""))
				d_image=imgloader.loadDrawable("http://drawable.chatserver.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback(){
					public void imageLoaded(Drawable imageDrawable, String imageUrl){
						try  
						{
							 img.setImageDrawable(imageDrawable);
						}catch(Exception ex){
							 ex.printStackTrace();
						}
					}
				});
			if(d_image!=null){
				try{
					img.setImageDrawable(d_image);
				}catch(Exception ex){
					ex.printStackTrace();
				}
			}else{
				try{
					img.setImageResource(R.drawable.blank);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				if(needtoast){
					Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	
	
	public void InitSmiley(final EditText edit,final Dialog d){
		SmileyParser.init(instance);
		final SmileyParser sp=SmileyParser.getInstance();
		final Button[] bsmiley=new Button[90];
		
		if(d==null){
			InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			
		
			smileyflipper=(ViewFlipper)findViewById(R.id.vf);
			spageflipper=(ViewFlipper)findViewById(R.id.vfpage);
			
			SetResourcefromUrl("smiley_bg",R.id.smileybg,null,true);
			
			
			final Button[] bdel=new Button[4];
			
			int t=0;
			for(;t<90;t++){
				
				 final int fi=t;
				 bsmiley[t]=(Button)findViewById(SmileyParser.btns[t]);
				
				 bsmiley[t].setOnClickListener(new View.OnClickListener()
				 {public void onClick(View paramView)
				 {
				 String str=Integer.toString(fi);
				 if(str.length()==1)
				 str="00"+str;
				 else if(str.length()==2)
				 str="0"+str;
			
				 int k=edit.getSelectionStart();
				 Editable et=edit.getText();
				 et.insert(k,"[s"+str+"]");
				
				 CharSequence test=sp.strToSmiley(curtext);
				 edit.setText(test);
				 edit.setSelection(k+6);
			
				 }
				});
				
				 
			}
			bdel[0]=(Button)findViewById(R.id.del1);
			bdel[1]=(Button)findViewById(R.id.del2);
			bdel[2]=(Button)findViewById(R.id.del3);
			bdel[3]=(Button)findViewById(R.id.del4);
			for(int t0=0;t0<4;t0++){
					bdel[t0].setOnClickListener(new View.OnClickListener()
					 {public void onClick(View paramView)
					 {
					 int k=edit.getSelectionStart();
					 Editable et=edit.getText();
					 if(k>=6)
					 {
					 //判断当前光标左边的文本是不是表情占位符
					 String str1=curtext.substring(k-1,k);
					 if(curtext.substring(k-6, k-5).equals("[")&&str1.equals("]")){
					 et.delete(k-6,k);
					 }
					 else
					 {
					 et.delete(k-1, k);
					 }
					 }
					 //如果k==0没有表情字符，并且k<6可以知道第一个字符是文本直接删除即可
					 else if(k>0)
					 {
					 et.delete(k-1, k);
					 }
			
					 }
					 });
				
				 

			
			}
			
			Button bpre=(Button)findViewById(R.id.pre);
			 bpre.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v) {
				  smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
				  smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
			   smileyflipper.showPrevious();
			   spageflipper.showPrevious();
			  }
			 });
			 Button bnext=(Button)findViewById(R.id.next);
			 bnext.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
					  smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					  smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
				   smileyflipper.showNext();
				   spageflipper.showNext();
				  }
				 });
		
		
			 RelativeLayout r=(RelativeLayout)findViewById(R.id.rofsmiley);
			 r.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
					  {
					  }
				  }
				 });
			
		}else{
			
			InputMethodManager imm = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(d.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); 
			
			smileyflipper=(ViewFlipper)d.findViewById(R.id.vf);
			spageflipper=(ViewFlipper)d.findViewById(R.id.vfpage);
			
			SetResourcefromUrl("smiley_bg",R.id.smileybg,d,true);
		
			final Button[] bdel=new Button[4];
			
			int t=0;
			for(;t<90;t++){
				
				 final int fi=t;
				 bsmiley[t]=(Button)d.findViewById(SmileyParser.btns[t]);
				
				 bsmiley[t].setOnClickListener(new View.OnClickListener()
				 {public void onClick(View paramView)
				 {
				 String str=Integer.toString(fi);
				 if(str.length()==1)
				 str="00"+str;
				 else if(str.length()==2)
				 str="0"+str;
			
				 int k=edit.getSelectionStart();
				 Editable et=edit.getText();
				 et.insert(k,"[s"+str+"]");
				
				 CharSequence test=sp.strToSmiley(curtext);
				 edit.setText(test);
				 edit.setSelection(k+6);
			
				 }
				});
				
				 
			}
			bdel[0]=(Button)d.findViewById(R.id.del1);
			bdel[1]=(Button)d.findViewById(R.id.del2);
			bdel[2]=(Button)d.findViewById(R.id.del3);
			bdel[3]=(Button)d.findViewById(R.id.del4);
			for(int t0=0;t0<4;t0++){
					bdel[t0].setOnClickListener(new View.OnClickListener()
					 {public void onClick(View paramView)
					 {
					 int k=edit.getSelectionStart();
					 Editable et=edit.getText();
					 if(k>=6)
					 {
					 //判断当前光标左边的文本是不是表情占位符
					 String str1=curtext.substring(k-1,k);
					 if(curtext.substring(k-6, k-5).equals("[")&&str1.equals("]")){
					 et.delete(k-6,k);
					 }
					 else
					 {
					 et.delete(k-1, k);
					 }
					 }
					 //如果k==0没有表情字符，并且k<6可以知道第一个字符是文本直接删除即可
					 else if(k>0)
					 {
					 et.delete(k-1, k);
					 }
			
					 }
					 });
				
				 

			
			}
			
			Button bpre=(Button)d.findViewById(R.id.pre);
			 bpre.setOnClickListener(new View.OnClickListener(){
			  public void onClick(View v) {
				  smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_right_in);
				  smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_right_out);
			   smileyflipper.showPrevious();
			   spageflipper.showPrevious();
			  }
			 });
			 Button bnext=(Button)d.findViewById(R.id.next);
			 bnext.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
					  smileyflipper.setInAnimation(getApplicationContext(),R.anim.push_left_in);
					  smileyflipper.setOutAnimation(getApplicationContext(),R.anim.push_left_out);
				   smileyflipper.showNext();
				   spageflipper.showNext();
				  }
				 });
		
		
			 RelativeLayout r=(RelativeLayout)d.findViewById(R.id.rofsmiley);
			 r.setOnClickListener(new View.OnClickListener(){
				  public void onClick(View v) {
					  {
					  }
				  }
				 });
			
		}
	}

}
