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

public class WeatherFight extends Activity{
	Handler handlergetinfo;
	Handler handlergetrank;
	String userid;
	String password;

	String salary;
	String[] myrecord;
	String[] myrecordtime;
	boolean signed;
	boolean pillused;
	String[] weather;
	String[] special;
	String[] specialdes;
	
	int totalpage;
	int curpage;
	int pageto;
	Bundle[] ranklist;
	
	public void GetUserinfo()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				  Socket getinfo=null;
				  Socket getinfo2=null;
				  BufferedReader banlance=null;
				  BufferedReader in=null;
				  PrintWriter out=null;
				  BufferedWriter bw=null;
				  OutputStreamWriter osw=null;
				  String DPaddr=null;
				  int DPport=0;
				  //the dispatch host answers with the address and port of the game server
				  try{
		    		  getinfo=new Socket("www.gamehub.example",51700);
		    		  getinfo.setSoTimeout(30000);
		    		  banlance=new BufferedReader(new InputStreamReader(getinfo.getInputStream()));
		    		  DPaddr=banlance.readLine();
		    		  DPport=Integer.parseInt(banlance.readLine());
		      		 			
		    	  }
		    	  catch(Exception e)
		    	  {
		    		  e.printStackTrace();
		    		  return;
		    	  }
		    	  finally
		    		{
		    			
		    			try 
 			    	    { 
 			    	          if(banlance!= null) 
 			    	        	  banlance.close(); 
 			    	    }
		    			catch (IOException e) { 
 			    	          e.printStackTrace(); 
 			    	    }
		    			 		  
		    			try 
 			    	    { 
 			    	          if(getinfo!= null) 
 			    	        	  getinfo.close(); 
 			    	    }
		    			catch (IOException e) { 
 			    	          e.printStackTrace(); 
 			    	    } 
		    		}
				  try
				  {
					  getinfo2=new Socket(DPaddr,DPport);
					  getinfo2.setSoTimeout(30000);
					  	
					  in=new BufferedReader(new InputStreamReader(getinfo2.getInputStream(),"GBK"));
					  osw=new OutputStreamWriter(getinfo2.getOutputStream(),"GBK"); //写出输出流  
					  bw=new BufferedWriter(osw);  //写出缓存流  
					  out=new PrintWriter(bw,true);//写出打印输
					  if(in.readLine().equals("!@#%^DR422f"))//连接成功
					  {
						  out.println(105);
						  out.println(userid);
						  out.println(password);
						  out.println(Integer.toString(General.GetMoney()));
						  
						  int msalary=0;
						  try {
							msalary=Integer.parseInt(in.readLine());
							if(msalary==-4444)
								General.ApplyInstruction("force change stamina to", "0");
							else
							{
								if(msalary<0)
									msalary=0;
								General.SaveMoney(msalary);
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						  
						  String messagein =in.readLine();
						  if(messagein==null)
							  messagein="0";
						  if(messagein.equals("2"))
						  {signed=false;}
						  else
						  {
							  if(messagein.equals("1"))
							  {
								  for(int i=0;i<6;i++)
								  {
									  weather[i]=in.readLine();
									  if(weather[i]==null)
										  weather[i]="晴";
									  if(weather[i].equals("")||weather[i].equals("null"))
										  weather[i]="晴";
									  special[i]=in.readLine();
									  if(special[i]==null)
										  special[i]="0";
									  specialdes[i]=in.readLine();
									  if(specialdes[i]==null)
										  specialdes[i]="";
								  }
								  special[6]=in.readLine();
								  if(special[6]==null)
									  special[6]="0";
								  signed=true;
							  }
							  else if(messagein.equals("0"))
								  signed=false;
							  
							  if(messagein.equals("2"))
								  signed=false;
							  else
							  {
								  salary=in.readLine();
								  if(salary==null)
									 salary="";
								  for(int i=0;i<40;i++)
								  {
									  myrecordtime[i]=in.readLine();
									  if(myrecordtime[i]==null)
										  myrecordtime[i]="eo*f#$%c91";
									  if(myrecordtime[i].equals("eo*f#$%c91"))
										  break;
									  myrecord[i]=in.readLine();
									  if(myrecord[i]==null)
										  myrecord[i]="";
								  }				  
							  }
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="0";
							  if(messagein.equals("eo*f#$%c91"))
							  {

								  messagein=in.readLine();
								  if(messagein==null)
									  messagein="0";
							  }
							  if(messagein.equals("1"))
								  pillused=true;
							  else
								  pillused=false;
							  
						  }
					  }
					  
				  }
				  catch(Exception e)
				  {
					  e.printStackTrace();
				  }
				  finally
					{
						try 
						{ 
						      if(in!= null) 
						    	  in.close(); //断开连 
						} 		
						catch (IOException e) { 
						      e.printStackTrace(); 
						}
						
						if(out!= null) 
					    	  out.close(); //断开连 
						
						try 
				    	{ 
				          if(getinfo2!= null) 
				        	  getinfo2.close(); 
				    	}
		    			catch (IOException e) { 
				          e.printStackTrace(); 
				    	} 
					}
				if(handlergetinfo!=null)
				{
		    		Message msg=handlergetinfo.obtainMessage();
		    		handlergetinfo.sendMessage(msg);	
				}
			}
		}.start();
	}
	
	public void GetRank()
	{
		new Thread()
		{
			@Override
			public void run()
			{
				  Socket getinfo=null;
				  Socket getinfo2=null;
				  BufferedReader banlance=null;
				  BufferedReader in=null;
				  PrintWriter out=null;
				  BufferedWriter bw=null;
				  OutputStreamWriter osw=null;
				  String DPaddr=null;
				  int DPport=0;
				  //the dispatch host answers with the address and port of the game server
				  try
				  {
		    		  getinfo=new Socket("www.gamehub.example",51700);
		    		  getinfo.setSoTimeout(30000);
		    		  banlance=new BufferedReader(new InputStreamReader(getinfo.getInputStream()));
		    		  DPaddr=banlance.readLine();
		    		  DPport=Integer.parseInt(banlance.readLine());
		      		 			
		    	  }
		    	  catch(Exception e)
		    	  {
		    		  e.printStackTrace();
		    		  return;
		    	  }
		    	  finally
		    		{
		    			
		    			try 
 			    	    { 
 			    	          if(banlance!= null) 
 			    	        	  banlance.close(); 
 			    	    }
		    			catch (IOException e) { 
 			    	          e.printStackTrace(); 
 			    	    }
		    			 		  
		    			try 
 			    	    { 
 			    	          if(getinfo!= null) 
 			    	        	  getinfo.close(); 
 			    	    }
		    			catch (IOException e) { 
 			    	          e.printStackTrace(); 
 			    	    } 
		    		}
				  try
				  {
					  getinfo2=new Socket(DPaddr,DPport);
					  getinfo2.setSoTimeout(30000);
					  	
					  in=new BufferedReader(new InputStreamReader(getinfo2.getInputStream(),"GBK"));
					  osw=new OutputStreamWriter(getinfo2.getOutputStream(),"GBK"); //写出输出流  
					  bw=new BufferedWriter(osw);  //写出缓存流  
					  out=new PrintWriter(bw,true);//写出打印输
					  if(in.readLine().equals("!@#%^DR422f"))//连接成功
					  {
						  out.println(107);
						  out.println(userid);
						  out.println(password);
						  out.println(Integer.toString(pageto));
						  
						  totalpage=Integer.parseInt(in.readLine());
						  curpage=Integer.parseInt(in.readLine());
						  int i=0;
						  String messagein=null;
						  for(;i<20;i++)
						  {
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="eo*f#$%c91";
							  if(messagein.equals("eo*f#$%c91"))
								  break;
							  ranklist[i].putString("userid", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("rank", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("level", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("win", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("lose", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("draw", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("gamenbr", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("winrate", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("attack", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("attackwinrate", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("defense", messagein);
							  
							  messagein=in.readLine();
							  if(messagein==null)
								  messagein="";
							  ranklist[i].putString("defensewinrate", messagein);
							  
							  ranklist[i].putInt("flag", 1);
						  }
						  if(i<20)
							  ranklist[i].putInt("flag", 0);
					  }
					  
				  }
				  catch(Exception e)
				  {
					  e.printStackTrace();
				  }
				  finally
					{
						try 
						{ 
						      if(in!= null) 
						    	  in.close(); //断开连 
						} 		
						catch (IOException e) { 
						      e.printStackTrace(); 
						}
						
						if(out!= null) 
					    	  out.close(); //断开连 
						
						try 
				    	{ 
				          if(getinfo2!= null) 
				        	  getinfo2.close(); 
				    	}
		    			catch (IOException e) { 
				          e.printStackTrace(); 
				    	} 
					}
					if(handlergetrank!=null)
					{
			    		Message msg=handlergetrank.obtainMessage();
			    		handlergetrank.sendMessage(msg);	
					}
			}
		}.start();
	}
}
