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
import java.util.List;

// Fetches the user's doing list and friend list over the network and updates the
// related state and notification flags.
public class Friends extends Activity {
	
	String userid;
	String password;
	String iamvisible;
    int recordnbr;
    Bundle[] doinglist,friendlist;
    boolean havenew;
    private Handler handlerget=null;
    private Handler hfriend=null;
    
    public void GetDoingList(final String type) 
	{
    	new Thread() {

			public void run() {

				Socket socket1 =null, socket2=null;
				PrintWriter out = null;
				BufferedReader in2 = null;
				String response = "",url=null;
				int port=0;
				// the directory server answers with the address and port of the data server
				try
				{
					socket1 = new Socket("dispatch.example", 51700);
					socket1.setSoTimeout(30000);
					in2 = new BufferedReader(new InputStreamReader(
					         socket1.getInputStream()));//不设定编码
					 url=in2.readLine();
					 port=Integer.parseInt(in2.readLine());
				}
				 catch (Exception e) {
				   e.printStackTrace();
				   if(handlerget != null)
				    {
				     Message msg = handlerget.obtainMessage();
				     handlerget.sendMessage(msg);
				    }
				   return;
				  } finally {
					  if (in2 != null) {
							try {
								in2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (socket1 != null) {
							try {
								socket1.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}
				
				try 
				 {
					 if(url==null) {
						    if(handlerget != null)
						    {
						     Message msg = handlerget.obtainMessage();
						     handlerget.sendMessage(msg);
						    }

						   return;
						  }

					socket2 = new Socket(url, port);
					socket2.setSoTimeout(30000);
					in2 = new BufferedReader(new InputStreamReader(
							socket2.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket2.getOutputStream(),"GBK")), true);
					
					 response = in2.readLine();
					 if (response.equals("!@#%^DR422f")) {	
						           out.println(114);
					            	out.println(userid);
					            	out.println(password);
					            	out.println(type);
					            	iamvisible=in2.readLine();
					            	if(iamvisible==null) iamvisible="1";
					            	response=in2.readLine();
					            	try {
					            		recordnbr=Integer.parseInt(response);	
					            	} catch (Exception e) {
					            		e.printStackTrace();
					            	}
					            	
					            	 doinglist=null;
					            	 List<Bundle> records=new ArrayList<Bundle>();
					            
					            	int i;     
					            	for(i=0;i<recordnbr;i++) {
					            			 response=in2.readLine();  
					            			 if(response==null) break;
					            			 Bundle record=new Bundle();
					            			 record.putString("userid", response);   
					            			 
					            			 response=in2.readLine();  
						            		 if(response==null) response="";							            			
							            	 record.putString("time", response);   
							            	 
							            	 response=in2.readLine(); 
							            	 if(response==null) response="";							
						         		    
						         		    record.putString("doing", response); 					      
						         		    records.add(record);
					            	}
					            	doinglist=records.toArray(new Bundle[records.size()]);
					            	recordnbr=doinglist.length;
					 }	
				}  catch (Exception e) {
					  e.printStackTrace();
				}
						finally {
							if (in2 != null) {
								try {
									in2.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (out != null)
								out.close();

							if (socket2 != null) {
								try {
									socket2.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							 if(handlerget != null)
							    {
							     Message msg = handlerget.obtainMessage();
							     handlerget.sendMessage(msg);
							    }
						}
			}
    	}.start();
    }
    
    
    public void GetFriendList(final int friendtype, final int nbr, final String lastuserid, final String searchuserid) 
	{
    	new Thread() {

			public void run() {

				Socket socket1 =null, socket2=null;
				PrintWriter out = null;
				BufferedReader in2 = null;
				String response = "",url=null;
				int port=0;
				// the directory server answers with the address and port of the data server
				try
				{
					socket1 = new Socket("dispatch.example", 51700);
					socket1.setSoTimeout(30000);
					in2 = new BufferedReader(new InputStreamReader(
					         socket1.getInputStream()));//不设定编码
					 url=in2.readLine();
					 port=Integer.parseInt(in2.readLine());
				}
				 catch (Exception e) {
				   e.printStackTrace();
				   return;
				  } finally {
					  if (in2 != null) {
							try {
								in2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						if (socket1 != null) {
							try {
								socket1.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
				}
				
				 if(url==null) {
					 if (in2 != null)
							try {
								in2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						if (out != null)
							out.close();
						if (socket2 != null) {
							try {
								socket2.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					    if(hfriend != null)
					    {
					     Message msg = hfriend.obtainMessage();
					     hfriend.sendMessage(msg);
					    }

					   return;
					  }
				
				try 
				 {
					socket2 = new Socket(url, port);
					socket2.setSoTimeout(30000);
					in2 = new BufferedReader(new InputStreamReader(
							socket2.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(
						new OutputStreamWriter(socket2.getOutputStream(),"GBK")), true);
					
					 response = in2.readLine();
					 if (response.equals("!@#%^DR422f")) {	
						           out.println(89);		
					            	out.println(userid);
					            	out.println(password);
	 				        	 	String havenewstr=in2.readLine();
	 				        		if(havenewstr==null) havenewstr="";
	 				        		if(havenewstr.equals("1")) {
	 				        			havenew=true;
	 				        			General.SetNewMsgFlag();
	 				        		}
	 				        		else {
	 				        			havenew=false;
	 				        			General.RemoveNewMsgFlag();
	 				         		}
	 				        		
	 				        		havenewstr=in2.readLine();
	 				        		if(havenewstr==null) havenewstr="";
	 				        		if(havenewstr.equals("1")) {
	 				        			General.SetNewCommentFlag();
	 				        		}
	 				        		else {
	 				        			General.RemoveNewCommentFlag();
	 				         		}
	 				        		
	 				        		havenewstr=in2.readLine();
	 				        		if(havenewstr==null) havenewstr="";
	 				        		if(havenewstr.equals("1")) {
	 				        			General.SetNewFriendFlag();
	 				        		}
	 				        		else {
	 				        			General.RemoveNewFriendFlag();
	 				         		}
	
	 				        		havenewstr=in2.readLine();
	 				        		if(havenewstr==null) havenewstr="";
	 				        		if(havenewstr.equals("1")) {
	 				        			General.SetNewInterestFlag();
	 				        		}
	 				        		else {
	 				        			General.RemoveNewInterestFlag();
	 				         		}
	 				        		
					            	
					         		out.println(lastuserid);
					         		out.println(friendtype);
					         		out.println(nbr);
					         		out.println(searchuserid);
					            	int i;     
					            	for(i=0;i<nbr;i++) {
					            			 response=in2.readLine();  
					            			 if(response==null) response="ia&8g)@1Ki";					            			
					            			 if(response.equals("ia&8g)@1Ki")) break;					            			
					            			 friendlist[i].putString("userid", response);   
					            			 
					            			 response=in2.readLine();  
						            		 if(response==null) response="?";							            			
							            	 friendlist[i].putString("diarynbr", response);   
							            	 
							            	 response=in2.readLine(); 
							            	 if(response==null) response="?";							
						         		    
						         		    friendlist[i].putString("info", response); 
						         		    response=in2.readLine(); 
						            	 	if(response==null) response="?";							
					         		    
					         		    friendlist[i].putString("fans", response); 
					         		   response=in2.readLine(); 
					            	 	if(response==null) response="?";							
				         		    
				         		    friendlist[i].putString("addtime", response); 
				         		    response=in2.readLine(); 
	
					            	 	if(response==null) response="1";
					            	 	if(response.equals("0")) response="等待对方确认";
					            	 	else if(response.equals("2")) response="被对方拒绝";
					            	 	else if(response.equals("3")) response="等待对方确认";
					            	 	else response="";
				         		    friendlist[i].putString("confirm", response); 	
				         		   friendlist[i].putInt("flag",1);  
					            	}
					            	if(i<20) friendlist[i].putInt("flag",0);
					            	
					            	response=in2.readLine();  
				            		 if(response==null) response="";							            			
			            			 if(response.equals("ia&8g)@1Ki")) {
			            				 response=in2.readLine();	
			            			 }
			            			friendlist[0].putString("nbr", response);
					 }	
				}  catch (Exception e) {
					e.printStackTrace();
				}
						finally {
							if (in2 != null) {
								try {
									in2.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (out != null)
								out.close();

							if (socket2 != null) {
								try {
									socket2.close();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							 if(hfriend != null)
							    {
							     Message msg = hfriend.obtainMessage();
							     hfriend.sendMessage(msg);
							    }
						}
			}
    	}.start();
    }
}
