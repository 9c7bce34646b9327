package Buddy.ZF;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class WeatherFight extends Activity {


	String[] toolsnbr;					//工具数量
	Handler handlertoolsnbr;			//获取工具数量句柄
	Handler handlerchangew;				//变换天气返回数据句柄
	String userid;
	String password;
	int[] viewhis;//存放界面历史层级的数据
	int level;//界面层级数
	
	private WeatherFight instance;
	//获取工具数据
	public void GetWFToolsNbr() {//与服务器通信：获取各种工具的持有数量
		new Thread() {
			@Override
			public void run() {
				String ip = "www.weatherserver.example";
				int port = 51700;

				Socket server = null;
				BufferedReader in = null;
				PrintWriter out = null;
				//先向分发服务器获取实际连接的地址和端口，失败则直接结束
				try {
					server = new Socket(ip, port);
					server.setSoTimeout(30000);							//设置阻塞时间
					in = new BufferedReader(new InputStreamReader(
							server.getInputStream()));
					ip=in.readLine();
					port=Integer.parseInt(in.readLine());
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				//启动连接
				try {
					server = new Socket(ip, port);	

					server.setSoTimeout(30000);							//设置阻塞时间
					in = new BufferedReader(new InputStreamReader(
							server.getInputStream(), "GBK"));

					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(server.getOutputStream(),
									"GBK")), true);
					
					String handshake = in.readLine();
					
					if (handshake.equals("!@#%^DR422f")) {
						
						out.println("109");						//获取各种工具的当前数量
						out.println(userid);
						out.println(password);
						for(int i=0;i<8;i++)
						{
							String messagein = in.readLine();
							if (messagein == null)
							{
								messagein = "0";
							}
	                        if(messagein.equals(""))
							{
								messagein="0";
							}
						toolsnbr[i] = messagein;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 关闭连接
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (handlertoolsnbr != null) {
					Message msg = handlertoolsnbr.obtainMessage();
					handlertoolsnbr.sendMessage(msg);
				}
			}
		}.start();

	}
	//通过网络向服务器变换天气数据
	public void WFChangeWeather(final int weathernbr,final String newweather,final int toolsel) {//使用指定天气符号代替当前天气符号
		new Thread() {
			@Override
			public void run() {
				String ip = "www.weatherserver.example";
				int port = 51700;

				Socket server = null;
				BufferedReader in = null;
				PrintWriter out = null;
				//先向分发服务器获取实际连接的地址和端口，失败则直接结束
				try {
					server = new Socket(ip, port);
					server.setSoTimeout(30000);							//设置阻塞时间
					in = new BufferedReader(new InputStreamReader(
							server.getInputStream()));
					ip=in.readLine();
					port=Integer.parseInt(in.readLine());
				} catch (Exception e1) {
					e1.printStackTrace();
					return;
				} finally {
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
				//启动连接
				try {
					server = new Socket(ip, port);

					server.setSoTimeout(30000);							//设置阻塞时间
					in = new BufferedReader(new InputStreamReader(
							server.getInputStream(), "GBK"));

					out = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(server.getOutputStream(),
									"GBK")), true);
					
					String handshake = in.readLine();
					
					if (handshake.equals("!@#%^DR422f")) {
						
						out.println("110");						//变换天气
						out.println(userid);
						out.println(password);
						out.println(Integer.toString(weathernbr));
						out.println(newweather);
						out.println(Integer.toString(toolsel));
						in.readLine();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// 关闭连接
					if (in != null) {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (out != null)
						out.close();
					if (server != null) {
						try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (handlerchangew != null) {
					Message msg = handlerchangew.obtainMessage();
					handlerchangew.sendMessage(msg);
				}
				
			}
		}.start();

	}
	//返回上一级界面
	public void WFBackToLastView()
	{
		if(level==0)finish();
		else if(viewhis[level-1]==1)ShowMain();
		else if(viewhis[level-1]==0)ShowMainUnsigned();
	}
	
	//加载通过服务器更新内容的资源
	public void SetResourcefromUrl(String srcname,int srcid,Dialog d,boolean nt)//srcid是imageviewID,d是Dialog或为null
	{
		Ex_ImageLoader imgloader=new Ex_ImageLoader(1);	
		 if(d!=null){
			 final ImageView img=(ImageView)d.findViewById(srcid);
			 Drawable cacheImage = null;
			 if(srcname!=null&&!srcname.equals(""))
				 cacheImage=imgloader.loadDrawable("http://drawable.weatherserver.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback(){
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
						try {
								img.setImageDrawable(imageDrawable);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					});
					if (cacheImage != null){
						  try {
								img.setImageDrawable(cacheImage);	
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else{
						 try {
							img.setImageResource(R.drawable.blank);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if(nt)
							Toast.makeText(instance,"部分界面加载中，请稍候...",Toast.LENGTH_SHORT).show();
					}
				}
			 else{
				 final ImageView img=(ImageView)findViewById(srcid);
				 Drawable cacheImage = null;
				 if(srcname!=null&&!srcname.equals(""))
					 cacheImage=imgloader.loadDrawable("http://drawable.weatherserver.example/"+srcname+".png", new Ex_ImageLoader.ImageCallback(){
							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								try {
										img.setImageDrawable(imageDrawable);	
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						if (cacheImage != null){
							  try {
									img.setImageDrawable(cacheImage);	
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						else{
							 try {
								img.setImageResource(R.drawable.blank);
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(nt)
								Toast.makeText(instance,"部分界面加载中，请稍候...",Toast.LENGTH_SHORT).show();
						}
						}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			WFBackToLastView();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	//创建无标题的对话框
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}
}
