package Buddy.ZF;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class Exchange extends Activity {
	ArrayList<HashMap<String, Object>> li_to;
	private ListView list_to_bak;
	private String userid;
	private String password;
	private String lasttoid;
	
	Bundle[] friendlist;
	Bundle[] albumlist;
	private int curlove;
	private int minphotonbr;
	private int photoquality;
	private float discount, maxbondary;
	
	private Handler halbum;
	
	public void AddToList(){
		String fuserid = "";
		int i;
		for (i = 0; i < 20; i ++){
			if (friendlist[i] == null || (friendlist[i].getInt("flag") == 0))
				break;
			fuserid = friendlist[i].getString("userid");
			if (fuserid == null)
				fuserid = "";
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("type", "3");
			map.put("userid", fuserid);
			li_to.add(map);
		}
		if (i > 0)
			lasttoid = fuserid;
		
		ListView list_to = list_to_bak;
		SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to.getAdapter();
		listItemAdapter_to.notifyDataSetChanged();
	}
	
	public void GetAlbumList(final int nbr, final String lastaid, final int albumtype){
		new Thread(){
    		public void run() {
    			BufferedReader in = null;
       			Socket server = null;
       			PrintWriter out = null;
   				String messagein;
   				String DPaddr = null;
   				int DPport = 0;
				// ask the dispatcher for the address of the data server
				try {
					server = new Socket("www.dispatch.example", 51700);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr = in.readLine();
					DPport = Integer.parseInt(in.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}finally{
					if (in != null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if (server != null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
				}		
				if (DPaddr == null){
					if (halbum != null){
  	  					Message msg = halbum.obtainMessage();
  	  					msg.arg1 = albumtype;
  	  					halbum.sendMessage(msg);
  	  				}
					return;
				}
				
				try {
					server = new Socket(DPaddr, DPport);
					server.setSoTimeout(30000);
					in = new BufferedReader(new InputStreamReader(server.getInputStream(), "GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "GBK")), true);
					messagein = in.readLine();
					if (messagein.equals("!@#%^DR422f")){
						out.println(163);
						out.println(userid);
						out.println(password);
						out.println(nbr);
						out.println(lastaid);
						out.println(Integer.toString(albumtype));
						messagein = in.readLine();
						if (messagein == null)
							messagein = "";
						if (messagein.equals("1"))
							General.SetNewMsgFlag();
						else
							General.RemoveNewMsgFlag();
						messagein = in.readLine();
						if (messagein == null)
							messagein = "";
						if (messagein.equals("1"))
							General.SetNewPCommentFlag();
						else
							General.RemoveNewPCommentFlag();
						messagein = in.readLine();
						if (messagein == null)
							messagein = "";
						if (messagein.equals("1"))
							General.SetNewExchangeFlag();
						else
							General.RemoveNewExchangeFlag();
						
						int respond = -1;
						try{
							respond = Integer.parseInt(in.readLine()); //love
						}catch(Exception e){
							e.printStackTrace();
						}
						if (respond != -1)
							curlove = respond;
						try{
							minphotonbr = Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							photoquality = Integer.parseInt(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}
						try{
							maxbondary = Float.parseFloat(in.readLine());
						}catch(Exception e){
							e.printStackTrace();
						}

						for (int i = 0; i < nbr; i ++){
							messagein = in.readLine();  //albumid
							if (messagein == null)
		    					messagein = "ia&8g)@1Ki";
							if (messagein.equals("ia&8g)@1Ki")){  //end of list
								if (i < nbr)
									albumlist[i].putInt("flag", 0);
								
								break;
							}
							albumlist[i].putString("albumid", messagein);
							
							messagein = in.readLine();  //userid
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("userid", messagein);
							
							messagein = in.readLine();  //title
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("title", messagein);
							
							String des = in.readLine();  //albumdes
		    				if (des == null)
		    					des = "eo*f#$%c91";
							if (des.equals("eo*f#$%c91")){  //end of description
								des = "";
							}else{
								messagein = in.readLine();
			    				if (messagein == null)
			    					messagein = "eo*f#$%c91";
								while(!messagein.equals("eo*f#$%c91")){
									des = des + "\n" + messagein;
									
									messagein = in.readLine();
				    				if (messagein == null)
				    					messagein = "eo*f#$%c91";
								}
							}
							albumlist[i].putString("des", des);
							
							respond = 0;
							try{
								respond = Integer.parseInt(in.readLine());  //photonbr into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("photonbr", respond);
							
							respond = 0;
							try{
								respond = Integer.parseInt(in.readLine());  //score into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("score", respond);
							
							messagein = in.readLine();  //imgurl
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("imgurl", messagein);
					
							messagein = in.readLine();  //albumurl
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("albumurl", messagein);
							
							messagein = in.readLine();  //photolist
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("photolist", messagein);
							
							messagein = in.readLine();  //createtime
		    				if (messagein == null)
		    					messagein = "";
							albumlist[i].putString("createtime", messagein);
							
							respond = 0;
							try{
								respond = Integer.parseInt(in.readLine());  //hot into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("hot", respond);
							
							respond = 0;
							try{
								respond = Integer.parseInt(in.readLine());  //payed into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("payed", respond);
							
							messagein = in.readLine();  //newcomment
		    				if (messagein == null)
		    					messagein = "0";
							albumlist[i].putString("newcomment", messagein);
							
							respond = 1;
							try{
								respond = Integer.parseInt(in.readLine());  //published into int
							}catch(Exception e){
								e.printStackTrace();
							}
							albumlist[i].putInt("published", respond);
							
							albumlist[i].putInt("flag", 1);

						}
						
						messagein = in.readLine();  //discount
						if (messagein == null)
							messagein = "1";
						if (messagein.equals("ia&8g)@1Ki")){  //marker repeated, discount follows
							messagein = in.readLine();
							if (messagein == null)
								messagein = "1";
						}
						try{
							discount = Float.parseFloat(messagein);
						}catch(Exception e){
							e.printStackTrace();
						}
			
					}
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					if (in != null){
						try{
							in.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server != null){
						try{
							server.close();
						}catch(IOException e1){
							e1.printStackTrace();
						}
					}
					if (halbum != null){
  	  					Message msg = halbum.obtainMessage();
  	  					msg.arg1 = albumtype;
  	  					halbum.sendMessage(msg);  	  					
  	  				}
				}
    		}
    	}.start();
	}
	
}
