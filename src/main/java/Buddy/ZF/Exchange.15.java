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

// Photo and album description update requests: each asks a directory server for the
// data server's address and port, then sends the request to the data server over a socket.
public class Exchange extends Activity{
	private Handler hmodalbumdes;
	private Handler hmodphotodes;
	private String userid, password;
	
	public void ModPhotoDes(final String albumid, final String filename, final String des, final int gallerypos)
	{
		new Thread()
		{
			public void run()
			{
				String reply = "";								
				Socket socketdir = null;								
				BufferedReader inHdir = null;
				Socket socket = null;
				BufferedReader inH = null;
				PrintWriter outH = null;
                
				String dataServerAddress = null;
				int port;
				// a failed directory lookup ends the request without notifying the handler
				try 
				{
					socketdir = new Socket("www.albumhost.example", 51700);
					socketdir.setSoTimeout(30000);
					inHdir = new BufferedReader(new InputStreamReader(socketdir.getInputStream()));
					
					dataServerAddress = inHdir.readLine();
					port = Integer.parseInt(inHdir.readLine());
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
					return;						
				}				
				finally
				{
					if(inHdir != null) {try{inHdir.close();}catch(IOException e){e.printStackTrace();}}
					if(socketdir != null) {try{socketdir.close();}catch(IOException e){e.printStackTrace();}}
				}

                try
                {
					if(dataServerAddress == null)
					{						
						return;
					}	
					
					try 
					{
						socket = new Socket(dataServerAddress, port);
						socket.setSoTimeout(30000);
						inH = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
						outH = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
							
						if(inH.readLine().equals("!@#%^DR422f"))
						{
							outH.println(170);
							outH.println(userid);
							outH.println(password);
							outH.println(albumid);
							outH.println(filename);
							outH.println(des);
							outH.println("eo*f#$%c91");
							reply = inH.readLine();
							if(reply == null)
								reply = "0";
						}
					} 
					catch(Exception e1)
					{
						reply = "0";
						e1.printStackTrace();                        
					}				
					finally
					{
						if(inH != null) {try{inH.close();}catch(IOException e){e.printStackTrace();}}
						if(outH != null) {outH.close();}			
						if(socket != null) {try{socket.close();}catch(IOException e){e.printStackTrace();}}	
					}
                }
				finally
				{
					if(hmodphotodes != null)
					{
						Bundle data = new Bundle();
						data.putString("des", des);
						
						Message msg = hmodphotodes.obtainMessage();
						
						if(reply.equals("1")) 
							msg.arg1 = 1;
						else
							msg.arg1 = 0;
						msg.arg2 = gallerypos;
						msg.setData(data);

						hmodphotodes.sendMessage(msg);
					}
				}
			 }
		}.start();
	}
	
	public void ModAlbumDes(final String albumid, final String des)
	{
		new Thread()
		{
			public void run()
			{		
				String reply = "";								
				Socket socketdir = null;								
				BufferedReader inHdir = null;
				Socket socket = null;
				BufferedReader inH = null;
				PrintWriter outH = null;
                
				String dataServerAddress = null;
				int port;
				// a failed directory lookup ends the request without notifying the handler
				try 
				{
					socketdir = new Socket("www.albumhost.example", 51700);
					socketdir.setSoTimeout(30000);
					inHdir = new BufferedReader(new InputStreamReader(socketdir.getInputStream()));
					
					dataServerAddress = inHdir.readLine();
					port = Integer.parseInt(inHdir.readLine());
				} 
				catch (Exception e1) 
				{
					e1.printStackTrace();
					return;						
				}				
				finally
				{
					if(inHdir != null) {try{inHdir.close();}catch(IOException e){e.printStackTrace();}}
					if(socketdir != null) {try{socketdir.close();}catch(IOException e){e.printStackTrace();}}
				}

                try
                {
					if(dataServerAddress == null)
					{						
						return;
					}	
					
					try 
					{
						socket = new Socket(dataServerAddress, port);
						socket.setSoTimeout(30000);
						inH = new BufferedReader(new InputStreamReader(socket.getInputStream(),"GBK"));
						outH = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream(),"GBK")), true);
							
						if(inH.readLine().equals("!@#%^DR422f"))
						{
							outH.println(173);
							outH.println(userid);
							outH.println(password);
							outH.println(albumid);
							outH.println(des);
							outH.println("eo*f#$%c91");
							reply = inH.readLine();
							if(reply == null)
								reply = "0";
						}
					} 
					catch(Exception e1)
					{
						reply = "0";
						e1.printStackTrace();                        
					}
					finally
					{
						if(inH != null) {try{inH.close();}catch(IOException e){e.printStackTrace();}}
						if(outH != null) {outH.close();}			
						if(socket != null) {try{socket.close();}catch(IOException e){e.printStackTrace();}}	
					}
                }
				finally
				{
					if(hmodalbumdes != null)
					{
						Bundle data = new Bundle();
						data.putString("des", des);
						data.putString("albumid", albumid);
						
						Message msg = hmodalbumdes.obtainMessage();						
						if(reply.equals("1")) 
							msg.arg1 = 1;
						else
							msg.arg1 = 0;
						msg.setData(data);
						
						hmodalbumdes.sendMessage(msg);
					}
				}
			 }
		}.start();
	}
}
