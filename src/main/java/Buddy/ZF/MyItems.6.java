package Buddy.ZF;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;

public class MyItems extends Activity {
    //变量userid：此用户的ID，password：对应的密码
    String userid;
    String password;
    int curlove;
    //SearchTUser和GiveResult的结果处理句柄
    private Handler htuser;
    private Handler hgiveresult;
    //提交结果
    public void GiveResult(final String resultid,final String tuserid,final String result,final String nbr){
        new Thread() {
            @Override
            public void run() {
                Socket socket=null;
                Socket dserver=null;
                BufferedReader ddataread=null;
                String DPaddr;
                int DPport;
                //打开数据流并且得到数据服务器的地址，等多个步骤
                try{
                    //连接目录服务器
                    dserver=new Socket("directory.example",51700);
                    dserver.setSoTimeout(30000);
                    ddataread = new BufferedReader(new InputStreamReader(dserver.getInputStream()));
                    DPaddr=ddataread.readLine();
                    DPport=Integer.parseInt(ddataread.readLine());
                }catch(Exception e){
                    //目录服务器无法连接
                    e.printStackTrace();
                    return;
                }finally{
                    //关闭数据流和服务器
                    if(ddataread!=null){try{ddataread.close();}catch(IOException e){e.printStackTrace();}}
                    if(dserver!=null){try{dserver.close();}catch(IOException e){e.printStackTrace();}}
                }
                //开始验证连接并且发送数据
                PrintWriter dataout=null;
                try {
                    socket=new Socket(DPaddr,DPport);
                    socket.setSoTimeout(30000);
                    ddataread=new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
                    dataout=new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
                    //验证密钥是否正确
                    String messagein=ddataread.readLine();
                    if(!messagein.equals("!@#%^DR422f")){
                        //！！！！！密钥交换出现问题！！！！！
                        return;
                    }
                    //发送数据
                    dataout.println(198);
                    dataout.println(userid);
                    dataout.println(password);
                    dataout.println(resultid);
                    dataout.println(tuserid);
                    dataout.println(result);
                    dataout.println(nbr);
                    //等待回复
                    String scurlove=ddataread.readLine();
                    String succ=ddataread.readLine();
                    String message=ddataread.readLine();
                    try{
                        curlove=Integer.parseInt(scurlove);
                    }catch(Exception e){e.printStackTrace();}
                    if(succ==null){succ="0";}
                    if(message==null){message="";}
                    if(hgiveresult!=null){
                        Message msg=hgiveresult.obtainMessage();
                        Bundle b=new Bundle();
                        b.putString("succ",succ);
                        b.putString("message",message);
                        msg.setData(b);
                        hgiveresult.sendMessage(msg);
                    }
                }catch(Exception e) {
                    //服务器无法连接或数据发送失败
                    e.printStackTrace();
                }finally{
                    //关闭数据流和服务器
                    if(ddataread!=null){try{ddataread.close();}catch(IOException e){e.printStackTrace();}}
                    if(dataout!=null){dataout.close();}
                    if(socket!=null){try{socket.close();}catch(IOException e){e.printStackTrace();}}
                }
            }
        }.start();
    }

    //查找用户
    public void SearchTUser(final String TUser,final boolean exact,final ArrayList<HashMap<String, Object>>listitem){
        new Thread() {
            @Override
            public void run() {
                Socket socket=null;
                Socket dserver=null;
                BufferedReader ddataread=null;
                String DPaddr;
                int DPport;
                //打开数据流并且得到数据服务器的地址，等多个步骤
                try{
                    //连接目录服务器
                    dserver=new Socket("directory.example",51700);
                    dserver.setSoTimeout(30000);
                    ddataread = new BufferedReader(new InputStreamReader(dserver.getInputStream()));
                    DPaddr=ddataread.readLine();
                    DPport=Integer.parseInt(ddataread.readLine());
                }catch(Exception e){
                    //目录服务器无法连接
                    e.printStackTrace();
                    return;
                }finally{
                    //关闭数据流和服务器
                    if(ddataread!=null){try{ddataread.close();}catch(IOException e){e.printStackTrace();}}
                    if(dserver!=null){try{dserver.close();}catch(IOException e){e.printStackTrace();}}
                }
                //开始验证连接并且发送数据
                PrintWriter dataout=null;
                try {
                    socket=new Socket(DPaddr,DPport);
                    socket.setSoTimeout(30000);
                    ddataread=new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
                    dataout=new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
                    //验证密钥是否正确
                    if(!ddataread.readLine().equals("!@#%^DR422f")){
                        //！！！！！密钥交换出现问题！！！！！
                        return;
                    }
                    //发送数据
                    dataout.println(137);
                    dataout.println(userid);
                    dataout.println(password);
                    dataout.println(TUser);
                    //是否精确查找？
                    if(exact){dataout.println("1");}else{dataout.println("0");}
                    //等待回复
                    String str=ddataread.readLine();
                    if(str==null){str="ia&8g)@1Ki";}
                    while(!str.equals("ia&8g)@1Ki")){   //服务器输出完毕
                        //加入用户
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("type", "26");
                        map.put("userid", str);
                        //换行
                        str=ddataread.readLine();
                        if(str==null){str="ia&8g)@1Ki";}
                        listitem.add(map);
                    }
                    if(listitem.isEmpty()){
                        HashMap<String, Object> map = new HashMap<String, Object>();
                        map.put("type", "26");
                        map.put("userid", "找不到符合条件的用户");
                        listitem.add(map);
                    }
                    //接受完毕，刷新列表
                    if(htuser!=null){
                        Message msg=htuser.obtainMessage();
                        htuser.sendMessage(msg);
                    }
                }catch(Exception e) {
                    //服务器无法连接或数据发送失败
                    e.printStackTrace();
                }finally{
                    //关闭数据流和服务器
                    if(ddataread!=null){try{ddataread.close();}catch(IOException e){e.printStackTrace();}}
                    if(dataout!=null){dataout.close();}
                    if(socket!=null){try{socket.close();}catch(IOException e){e.printStackTrace();}}
                }
            }
        }.start();
    }

}
