package Buddy.ZF;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;
import android.widget.Toast;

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
	Exchange instance;
	ArrayList<HashMap<String, Object>> li_to;
	ArrayList<HashMap<String, Object>> li_selalbum;
	ArrayList<HashMap<String, Object>> li_comment;
	private String userid;
	private String password;
	ArrayList<HashMap<String, Object>> li_album;
	private String userexistresult;
	private ListView list_to_bak;
	private Handler hcheckuser;
    private Dialog d;

    public void SetExAlbumRead(final String albumid){
        Thread hThread_GetSoundCode = new Thread(){
            public void run(){
                Socket relaysock = null;
                Socket sock = null;
                BufferedReader relayin = null;
                PrintWriter out = null;
                BufferedReader in = null;
                try{
                    try{
                        // the relay server answers with the address and port of the data server
                        relaysock = new Socket("server.example",51700);
                        relaysock.setSoTimeout(30000);
                        relayin = new BufferedReader(new InputStreamReader(relaysock.getInputStream()));
                        String ip = relayin.readLine();
                        int port = Integer.parseInt(relayin.readLine());
                        if (relayin != null){
                            try {
                                relayin.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (relaysock != null){
                            try {
                                relaysock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        if (ip == null){
                            return;
                        }

                        sock = new Socket(ip,port);
                        //5.设置IO流超时
                        sock.setSoTimeout(30000);

                        //6.建立IO流
                        in = new BufferedReader(new InputStreamReader(sock.getInputStream(),"GBK"));
                        out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(sock.getOutputStream(),"GBK")),true);
                        String messagein = in.readLine();
                        if (messagein.equals("!@#%^DR422f")){
                            out.println(193);
                            out.println(userid);
                            out.println(password);
                            out.println(albumid);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        if (in != null){
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null){
                            out.close();
                        }
                        if (sock != null){
                            try {
                                sock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }



                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if (relayin != null){
                        try {
                            relayin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (relaysock != null){
                        try {
                            relaysock.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        hThread_GetSoundCode.start();
    }

    public void CheckUserExist(final String checkuserid){
        Thread hThread_GetSoundCode = new Thread(){
            public void run(){
                Socket relaysock = null;
                Socket sock = null;
                BufferedReader relayin = null;
                PrintWriter out = null;
                BufferedReader in = null;
                // the handler is only notified once the relay server has answered
                boolean relayAnswered = false;
                try{
                    try{
                        // the relay server answers with the address and port of the data server
                        relaysock = new Socket("server.example",51700);
                        relaysock.setSoTimeout(30000);
                        relayin = new BufferedReader(new InputStreamReader(relaysock.getInputStream()));
                        String ip = relayin.readLine();
                        int port = Integer.parseInt(relayin.readLine());
                        if (relayin != null){
                            try {
                                relayin.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (relaysock != null){
                            try {
                                relaysock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        relayAnswered = true;

                        sock = new Socket(ip,port);
                        //5.设置IO流超时
                        sock.setSoTimeout(30000);

                        //6.建立IO流
                        in = new BufferedReader(new InputStreamReader(sock.getInputStream(),"GBK"));
                        out = new PrintWriter(new BufferedWriter(
                                new OutputStreamWriter(sock.getOutputStream(),"GBK")),true);
                        String messagein = in.readLine();
                        if (messagein.equals("!@#%^DR422f")){
                            out.println(54);
                            out.println(userid);
                            out.println(password);
                            out.println(checkuserid);
                            //读取
                            messagein = in.readLine();
                            if (messagein == null){
                                userexistresult = "查无此人";
                            }else{
                                if (messagein.equals("1")){
                                    //有此人
                                    userexistresult = "";
                                }else{
                                    userexistresult = "查无此人";
                                }
                            }

            			}
                    }catch(Exception e){
                        e.printStackTrace();
                    }finally{
                        if (in != null){
                            try {
                                in.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (out != null){
                            out.close();
                        }
                        if (sock != null){
                            try {
                                sock.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        
                        if (relayAnswered && hcheckuser != null){
                            Message msg = hcheckuser.obtainMessage();
        					hcheckuser.sendMessage(msg);
                        }
                    }

                	

                }catch(Exception e){
                    e.printStackTrace();
                }finally{
                    if (relayin != null){
                        try {
                            relayin.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    if (relaysock != null){
                        try {
                            relaysock.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        hThread_GetSoundCode.start();
    }

    public void AddGettingNote_Album(){
	    Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();

	    boolean already = false;
	    ListView list_album = (ListView) findViewById(R.id.albumlist);
	    int notepos = list_album.getCount() - 1;
	    if (notepos >= 0){
	    	String title = (String) li_album.get(notepos).get("title");;
	    	if (title == null)
        		title = "";
	    	if (title.equals("小V正在为你下载中。。。")){
	    		already = true;
	    	}

	    }

	    if (!already){
	    	HashMap<String, Object> map = new HashMap<String, Object>();
	        map.put("title", "小V正在为你下载中。。。");
	        li_album.add(map);

	        Ex_ImageAdapter lia_album = (Ex_ImageAdapter)list_album.getAdapter();
			lia_album.notifyDataSetChanged();
	    }
	}

    public void AddGettingNote_MYAlbumBrief(){
    	if (d != null && d.isShowing()){
    		Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();

    		boolean already = false;
    	    ListView list = (ListView) d.findViewById(R.id.list);
    	    int notepos = list.getCount() - 1;
    	    if (notepos >= 0){
    	    	String title = (String) li_selalbum.get(notepos).get("title");;
    	    	if (title == null)
            		title = "";
    	    	if (title.equals("小V正在为你下载中。。。")){
    	    		already = true;
    	    	}

    	    }

    	    if (!already){
    	    	HashMap<String, Object> map = new HashMap<String, Object>();
    	        map.put("title", "小V正在为你下载中。。。");
    	        map.put("type", "29");
    	        li_selalbum.add(map);
    	        
    	        SpecialAdapter lia = (SpecialAdapter)list.getAdapter();
    			lia.notifyDataSetChanged();
    	    }
    	}
	}

    public void AddGettingNote_Comment(){
    	if (d != null && d.isShowing()){
    		Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();

    		boolean already = false;
    	    ListView list = (ListView) d.findViewById(R.id.list);
    	    int notepos = list.getCount() - 1;
    	    if (notepos >= 0){
    	    	String comment = (String) li_comment.get(notepos).get("content");;
    	    	if (comment == null)
            		comment = "";
    	    	if (comment.equals("小V正在为你下载中。。。")){
    	    		already = true;
    	    	}

    	    }

    	    if (!already){
    	    	HashMap<String, Object> map = new HashMap<String, Object>();
    	    	map.put("type", "28");
    	        map.put("content", "小V正在为你下载中。。。");
    	        li_comment.add(map);
    	        
    	        SpecialAdapter lia = (SpecialAdapter)list.getAdapter();
    			lia.notifyDataSetChanged();
    	    }
    	}
	}


    public void AddGettingNote_To(){
	    Toast.makeText(instance, "列表下载中...", Toast.LENGTH_SHORT).show();

	    boolean already = false;
	    ListView list_to = list_to_bak;
	    int notepos = list_to.getCount() - 1;
	    if (notepos >= 0){
	    	String msg = (String) li_to.get(notepos).get("userid");;
	    	if (msg == null)
        		msg = "";
	    	if (msg.equals("小V正在为你下载中。。。")){
	    		already = true;
	    	}

	    }

	    if (!already){
	    	HashMap<String, Object> map = new HashMap<String, Object>();
	    	map.put("type", "4");
	        map.put("userid", "小V正在为你下载中。。。");
	        li_to.add(map);
	        
	        SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to.getAdapter();
			listItemAdapter_to.notifyDataSetChanged();
	    }
	}


    public boolean RemoveGettingNote_Album(){
    	boolean removed = false;
    	int notepos = li_album.size() - 1;
	    if (notepos >= 0){
	    	String title = (String) li_album.get(notepos).get("title");;
	    	if (title == null)
        		title = "";
	    	if (title.equals("小V正在为你下载中。。。")){
	    		li_album.remove(notepos);
	    		removed = true;
	    	}
	    	
	    	
	    	ListView list_album = (ListView) findViewById(R.id.albumlist);
	        Ex_ImageAdapter lia_album = (Ex_ImageAdapter)list_album.getAdapter();
            lia_album.notifyDataSetChanged();

        }
		return removed;
	}

    public boolean RemoveGettingNote_MyAlbumBrief(){
    	boolean removed = false;
    	if (d != null && d.isShowing()){
    		int notepos = li_selalbum.size() - 1;
    	    if (notepos >= 0){
    	    	String title = (String) li_selalbum.get(notepos).get("title");;
    	    	if (title == null)
            		title = "";
    	    	if (title.equals("小V正在为你下载中。。。")){
    	    		li_selalbum.remove(notepos);
    	    		removed = true;
    	    	}
    	    	
    	    	ListView list = (ListView) d.findViewById(R.id.list);
    			SpecialAdapter lia = (SpecialAdapter)list.getAdapter();
    			lia.notifyDataSetChanged();
            }
    	}
		return removed;
	}

    public boolean RemoveGettingNote_Comment(){
    	boolean removed = false;
    	if (d != null && d.isShowing()){
    		int notepos = li_comment.size() - 1;
    	    if (notepos >= 0){
    	    	String comment = (String) li_comment.get(notepos).get("content");;
    	    	if (comment == null)
            		comment = "";
    	    	if (comment.equals("小V正在为你下载中。。。")){
    	    		li_comment.remove(notepos);
    	    		removed = true;
    	    	}
    	    	
    	    	ListView list = (ListView) d.findViewById(R.id.list);
    			SpecialAdapter lia = (SpecialAdapter)list.getAdapter();
    			lia.notifyDataSetChanged();
            }
    	}
		return removed;
	}
    

    public boolean RemoveGettingNote_To(){
    	boolean removed = false;
    	ListView list_to = list_to_bak;
    	int notepos = list_to.getCount() - 1;
	    if (notepos >= 0){
	    	String msg = (String) li_to.get(notepos).get("userid");;
	    	if (msg == null)
        		msg = "";
	    	if (msg.equals("小V正在为你下载中。。。")){
	    		li_to.remove(notepos);
	    		removed = true;
	    	}

	    	SpecialAdapter listItemAdapter_to = (SpecialAdapter)list_to.getAdapter();
            listItemAdapter_to.notifyDataSetChanged();
        }
		return removed;
	}


}
