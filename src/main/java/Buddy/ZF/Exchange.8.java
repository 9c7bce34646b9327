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

public class Exchange extends Activity {
	private String userid, password;
	
	private Handler hmyalbumbrief, hsearchalbum;
	
	
	ArrayList<HashMap<String, Object>> li_searchalbum ;
	
	private int curlove;
	
	Bundle[] myalbumlist;
	
	public void SearchAlbum( final String keyword, final String searchtype, final String ordertype ){
		new Thread(){
			public void run(){
				Socket DPSocket = null;
				BufferedReader DPSin=null;
				PrintWriter out = null;
				String sin, DPaddr, albumuserid = "";
				int n, itmp;
				// the directory server answers with the data server's address and port
				try {
					DPSocket = new Socket("directory.example",51700);
					DPSocket.setSoTimeout( 30000 );
					DPSin = new BufferedReader(new InputStreamReader(DPSocket.getInputStream()));
					
					DPaddr = DPSin.readLine();
					n = Integer.parseInt( DPSin.readLine() );
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
				}
			
				if( DPaddr == null ){
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( out != null ){ out.close(); }
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( hsearchalbum != null ){
						Message m = hsearchalbum.obtainMessage();
						hsearchalbum.sendMessage(m);
					}
					return;
				}
			
				try {
					DPSocket = new Socket( DPaddr, n );
					DPSocket.setSoTimeout( 30000 );
					DPSin = new BufferedReader(new InputStreamReader(DPSocket.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(DPSocket.getOutputStream(),"GBK")),true);
					sin = DPSin.readLine();
					if( sin.equals("!@#%^DR422f") ){
						out.println(181);
						out.println( userid );
						out.println( password );
						out.println( keyword );
						out.println( searchtype );
						out.println( ordertype );
						try {
							sin = DPSin.readLine();
							itmp = Integer.parseInt( sin );
							if( itmp != -1 ){ 
								curlove = itmp; 
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
						sin = DPSin.readLine();
						if( sin == null )
							sin = "ia&8g)@1Ki";
						while( ! sin.equals("ia&8g)@1Ki") ){
							HashMap<String,Object> ht = new HashMap<String, Object>();
							ht.put("albumid",sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							albumuserid = sin;
							ht.put("albumuserid",sin);
							ht.put("owner","相册主人："+sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put("title", sin);
							// the description may span several lines up to its end marker
							sin = DPSin.readLine();
							if( sin == null )
								sin = "eo*f#$%c91";
							if( sin.equals("eo*f#$%c91") ){
								ht.put("des", "相册描述：" );
							} else {
								StringBuilder s= new StringBuilder(sin);
								sin = DPSin.readLine();
								if( sin == null )
									sin = "eo*f#$%c91";
								while( ! sin.equals("eo*f#$%c91") ){
									s.append("\n").append(sin);
									sin = DPSin.readLine();
									if( sin == null )
										sin = "eo*f#$%c91";
								}
								ht.put("des","相册描述："+s.toString());
							}
							sin = DPSin.readLine();
							if( sin == null )
								sin = "照片数：";
							ht.put("photonbr", "照片数："+sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "相册价值：";
							ht.put("score", "相册价值："+sin);
							
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put("imgurl", sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put("albumurl", sin);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put("photolist", sin);
							
							sin = DPSin.readLine();
							if( sin == null )
								sin = "";
							ht.put( "createtime", "更新时间："+sin );
							sin = DPSin.readLine();
							if( sin == null )
								sin = "人气：";
							ht.put( "hot", "人气："+sin );
							itmp = 0;
							try {
								sin = DPSin.readLine();
								itmp = Integer.parseInt( sin );
							} catch (Exception e2) {
								e2.printStackTrace();
							}
							ht.put( "payed", itmp );
							if( userid.toUpperCase().equals( albumuserid.toUpperCase() ) ){
								ht.put( "payedimg", R.drawable.blank );
							} else if( itmp == 1 ){
								ht.put( "payedimg", R.drawable.ex_unlock );
							} else { 
								ht.put( "payedimg", R.drawable.ex_lock );
							}
							
							li_searchalbum.add(ht);
							sin = DPSin.readLine();
							if( sin == null )
								sin = "ia&8g)@1Ki";
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( out != null ){ out.close(); }
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( hsearchalbum != null ){
						Message m = hsearchalbum.obtainMessage();
						hsearchalbum.sendMessage(m);
					}
				}
			}
		}.start();
	}
	
	
	
	public void GetMyAlbumListBrief( final int nbr, final String lastaid ){
		new Thread(){
			public void run(){
				Socket DPSocket = null;
				BufferedReader DPSin=null;
				PrintWriter out = null;
				String sin, DPaddr;
				int n, i, itmp;
				// the directory server answers with the data server's address and port
				try {
					DPSocket = new Socket("directory.example",51700);
					DPSocket.setSoTimeout( 30000 );
					DPSin = new BufferedReader(new InputStreamReader(DPSocket.getInputStream()));
					
					DPaddr = DPSin.readLine();
					n = Integer.parseInt( DPSin.readLine() );
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
				}
			
				if( DPaddr == null ){
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( out != null ){ out.close(); }
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( hmyalbumbrief != null ){
						Message m = hmyalbumbrief.obtainMessage();
						hmyalbumbrief.sendMessage(m);
					}
					return;
				}
			
				try {
					DPSocket = new Socket( DPaddr, n );
					DPSocket.setSoTimeout( 30000 );
					DPSin = new BufferedReader(new InputStreamReader(DPSocket.getInputStream(),"GBK"));
					out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(DPSocket.getOutputStream(),"GBK")),true);
					sin = DPSin.readLine();
					if( sin.equals("!@#%^DR422f") ){
						out.println(165);
						out.println( userid );
						out.println( password );
						out.println( nbr );
						out.println( lastaid );
						i = 0;
						try {
							for( i=0; i< nbr; i++ ){
								sin = DPSin.readLine();
								if( sin == null )
									sin = "ia&8g)@1Ki";
								if( sin.equals("ia&8g)@1Ki") )
									break;
								myalbumlist[i].putString("albumid", sin);

								sin = DPSin.readLine();
								if( sin == null )
									sin = "";
								myalbumlist[i].putString("title", sin);
								
								itmp = 0;
								try {
									sin = DPSin.readLine();
									itmp = Integer.parseInt( sin );
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								myalbumlist[i].putInt("photonbr", itmp);
								
								itmp = 0;
								try {
									sin = DPSin.readLine();
									itmp = Integer.parseInt( sin );
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								myalbumlist[i].putInt("score", itmp);
								
								sin = DPSin.readLine();
								if( sin == null )
									sin = "";
								myalbumlist[i].putString("createtime", sin);
								myalbumlist[i].putInt("flag", 1);
							}
							// mark the first unused slot as the end of the list
							if( i < nbr ){
								myalbumlist[i].putInt("flag", 0);
							}
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if( DPSin != null ){
						try { DPSin.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( out != null ){ out.close(); }
					if( DPSocket != null ){
						try { DPSocket.close(); } catch(IOException e2){ e2.printStackTrace(); }
					}
					if( hmyalbumbrief != null ){
						Message m = hmyalbumbrief.obtainMessage();
						hmyalbumbrief.sendMessage(m);
					}
				}
			}
		}.start();
	}
	
	
	
}
