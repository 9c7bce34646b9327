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

public class Friends extends Activity {
    	Bundle userinfo;
    	private Handler handlermyinfo;
    	String userid;
        String password;
        String iamvisible; 
        boolean havenew;
                       
        public void GetOwnInfo(){ 
            if (userinfo == null) {
                userinfo = new Bundle();
            }          
            new Thread() {
                  public void run() { 
            	      Socket socket = null;
            	      BufferedReader ReceieveBuffer = null;
    				  Socket socketTalker = null;
            	      PrintWriter SendBuffer =null;
            	      String LineData;
            	      String theMinaServerIp;
            	      int theMinaServerPort;

            	      // the first server answers with the address and port of the server to talk to
            		  try {
						socket = new Socket("www.dispatcher.example", 51700);
		    			socket.setSoTimeout(30000); 
		    			ReceieveBuffer = new BufferedReader(new InputStreamReader(socket.getInputStream()));
		    			LineData = ReceieveBuffer.readLine();
		    			theMinaServerIp = LineData;
		    			LineData = ReceieveBuffer.readLine();
		    			theMinaServerPort = Integer.parseInt(LineData);
					} catch (Exception e) 
		                	 {
					      e.printStackTrace();
					      return;
		                	 }
					finally{
						try {
					          if(ReceieveBuffer != null) 
					          {
					                ReceieveBuffer.close();
					          }
					     } catch (IOException e) 
					          {
					        e.printStackTrace();
					          }
						 try {
					              if(socket != null) 
					              {
					                 socket.close();
					              }
					     } catch (IOException e) 
					              {
					           e.printStackTrace();
					              }    						
					}

		    			try 
		        		      {
		                	   		socketTalker = new Socket(theMinaServerIp,theMinaServerPort);
		                    		socketTalker.setSoTimeout(30000); 
		                    		ReceieveBuffer = new BufferedReader(new InputStreamReader(socketTalker.getInputStream(),"GBK"));		                    		 
		                    		SendBuffer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socketTalker.getOutputStream(),"GBK")),true);		          

		                    		LineData = ReceieveBuffer.readLine();
		                	    if (LineData.equals("!@#%^DR422f"))
		                	    {
		                	    	SendBuffer.println(86);
									SendBuffer.println(userid);									
									SendBuffer.println(password);
     
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("1"))
									    {
						                 havenew = true;
						                 General.SetNewMsgFlag();  		
									    }
									else
									    {
								         havenew = false;
								         General.RemoveNewMsgFlag();
									    }
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("1"))
									    {
						                 General.SetNewCommentFlag();   		
									    }
									else
									    {
								         General.RemoveNewCommentFlag();
									    }										
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("1"))
									    {
						                 General.SetNewFriendFlag();   		
									    }
									else
									    {
								         General.RemoveNewFriendFlag();
									    }										
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("1"))
									    {
						                 General.SetNewInterestFlag();   		
									    }
									else
									    {
								         General.RemoveNewInterestFlag();
									    }
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("jbpublish",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("1900")) LineData = "";
									userinfo.putString("birth",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("sex",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("country",LineData);	
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("province",LineData);	
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("city",LineData);	
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("phonemodel",LineData);									
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("xxpublish",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("-1")) LineData = "";
									userinfo.putString("height",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									if (LineData.equals("-1")) LineData = "";
									userinfo.putString("weight",LineData); 		
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("face",LineData); 
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("hair",LineData);
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("glasses",LineData); 
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("constellation",LineData);
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("blood",LineData);	
                                    LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("character",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("fans",LineData);
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("diarynbr",LineData); 
									LineData = ReceieveBuffer.readLine();
									if (LineData == null) LineData = "";
									userinfo.putString("friendnbr",LineData); 
									}
		                     
						} catch (Exception e) 
		                	 {
						     e.printStackTrace();
						     } 
		                finally 
		            	    {
		                     try {
		                	          if(ReceieveBuffer != null) 
		                	          {
		                	          ReceieveBuffer.close();
		                	          }
		                     } catch (IOException e) 
		                	          {
		                            e.printStackTrace();
		                	          }
					  if(SendBuffer != null) 
		                	          {
						          SendBuffer.close();
							  }
		                     try {    
		                         if(socketTalker != null)
		                         {
		                          socketTalker.close();		                	              
		                        }
		                     } catch (IOException e) 
		                	  {		                
		                            e.printStackTrace();
		                	  } 
		            	    if (handlermyinfo!=null){
		            	    	Message aMessage = handlermyinfo.obtainMessage();
		        			   	handlermyinfo.sendMessage(aMessage);
		            	    }
		                    }
    	       }      
                  		   	                                                                    
                }.start();
         }	 	

        public void ChangeDoVisible(final String choice){        	
                new Thread() {
                  public void run() { 
          	      Socket socket = null;
        	      BufferedReader ReceieveBuffer = null;
				  Socket socketTalker = null;
        	      PrintWriter SendBuffer =null;
        	      String LineData;
        	      String theMinaServerIp;
        	      int theMinaServerPort;

        	      // the first server answers with the address and port of the server to talk to
        		  try {
					socket = new Socket("www.dispatcher.example", 51700);
	    			socket.setSoTimeout(30000); 
	    			ReceieveBuffer = new BufferedReader(new InputStreamReader(socket.getInputStream()));
	    			LineData = ReceieveBuffer.readLine();
	    			theMinaServerIp = LineData;
	    			LineData = ReceieveBuffer.readLine();
	    			theMinaServerPort = Integer.parseInt(LineData);
					} catch (Exception e) 
		                	 {
		                  e.printStackTrace();
		                  return;
		                	 }
						finally{
							try {
						          if(ReceieveBuffer != null) 
						          {
						                ReceieveBuffer.close();
						          }
						     } catch (IOException e) 
						          {
						        e.printStackTrace();
						          }
							 try {
						              if(socket != null) 
						              {
						                 socket.close();
						              }
						     } catch (IOException e) 
						              {
						           e.printStackTrace();
						              }    						
						}             

	    			try 
	        		      {
	    				    if (theMinaServerIp == null)
	    				        {
	    				        return;
	    				        }
	                    	socketTalker = new Socket(theMinaServerIp,theMinaServerPort);
	                    	socketTalker.setSoTimeout(30000); 
	                    	ReceieveBuffer = new BufferedReader(new InputStreamReader(socketTalker.getInputStream(),"GBK"));
		                    SendBuffer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socketTalker.getOutputStream(),"GBK")),true);		          
		                    LineData = ReceieveBuffer.readLine();
		                	if (LineData.equals("!@#%^DR422f"))
		                	    {
		                	    SendBuffer.println(115);
				    			SendBuffer.println(userid);	
				    			SendBuffer.println(password);	
				    			SendBuffer.println(choice);
				    			iamvisible = choice;
		                	    }
		                	 
		                } catch (Exception e) 
		                	 {
		                     e.printStackTrace();
		                	 } 
		                 finally 
		            	    {
		                     try {
		                	   if(ReceieveBuffer != null) 
		                	        {
		                	           ReceieveBuffer.close();
		                	        }
		                     } catch (IOException e) 
		                	     {
		                         e.printStackTrace();
		                	     }
		                    if(SendBuffer != null) 
		                	    {
		                          SendBuffer.close();
		                	    }
		                     try {    
		                         if(socketTalker != null)
		                            {
		                             socketTalker.close();		                	              
		                            }
		                     } catch (IOException e) 
		           	               {		                         
		                             e.printStackTrace();
		                           }			                           
		            	    } 
                   }
    	      }.start();
           }	 	
                 
}
