package Buddy.ZF;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

public class BuyHouse extends Activity {

	String r_rank, r_user, r_maxmoney, r_minweek, r_avgweek, r_avgstanding,
			r_gamenbr;
	int rankpage;
	boolean rankshown;
	int gamenbr;
	private BuyHouse instance;
	Handler handler;
	boolean finish;

	public void ShowOnePageRanking() {
		setContentView(R.layout.mfj_rank_dialog);

		TextView trank = (TextView) findViewById(R.id.rank);
		trank.setText(r_rank);
		TextView tuser = (TextView) findViewById(R.id.user);
		tuser.setText(r_user);
		TextView tmaxmoney = (TextView) findViewById(R.id.maxmoney);
		tmaxmoney.setText(r_maxmoney);
		TextView tminweek = (TextView) findViewById(R.id.minweek);
		tminweek.setText(r_minweek);
		TextView tavgweek = (TextView) findViewById(R.id.avgweek);
		tavgweek.setText(r_avgweek);
		TextView tavgstandig = (TextView) findViewById(R.id.avgstanding);
		tavgstandig.setText(r_avgstanding);
		TextView tgamenbr = (TextView) findViewById(R.id.gamenbr);
		tgamenbr.setText(r_gamenbr);

		Button prepage = (Button) findViewById(R.id.prepage);
		prepage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ProgressDialog pdialog = ProgressDialog.show(instance,
						"", "正在获取排名...", true);
				pdialog.setCancelable(true);
				handler = new Handler(Looper.getMainLooper()) {
					@Override
					// 子类必须重写此方法,接受数据
					public void handleMessage(Message msg) {
						pdialog.dismiss();
						ShowOnePageRanking();
					}
				};
				new Thread() { // 子现场中完成网络请求
					public void run() {
						if (rankpage > 1) {
							rankpage--;
							GetOnePageRankingMFJ(rankpage);
						}
						if (handler != null) {
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
					}
				}.start();

			}
		});

		Button nextpage = (Button) findViewById(R.id.nextpage);
		nextpage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ProgressDialog pdialog = ProgressDialog.show(instance,
						"", "正在获取排名...", true);
				pdialog.setCancelable(true);
				handler = new Handler(Looper.getMainLooper()) {
					@Override
					// 子类必须重写此方法,接受数据
					public void handleMessage(Message msg) {
						pdialog.dismiss();
						ShowOnePageRanking();
					}
				};
				new Thread() { // 子现场中完成网络请求
					public void run() {
						rankpage++;
						GetOnePageRankingMFJ(rankpage);
						if (handler != null) {
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
					}
				}.start();

			}
		});

		Button firstpage = (Button) findViewById(R.id.firstpage);
		firstpage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ProgressDialog pdialog = ProgressDialog.show(instance,
						"", "正在获取排名...", true);
				pdialog.setCancelable(true);
				handler = new Handler(Looper.getMainLooper()) {
					@Override
					// 子类必须重写此方法,接受数据
					public void handleMessage(Message msg) {
						pdialog.dismiss();
						ShowOnePageRanking();
					}
				};
				new Thread() { // 子现场中完成网络请求
					public void run() {
						if (rankpage != 1) {
							rankpage = 1;
							GetOnePageRankingMFJ(rankpage);
						}
						if (handler != null) {
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
					}
				}.start();

			}
		});

		Button lastpage = (Button) findViewById(R.id.lastpage);
		lastpage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ProgressDialog pdialog = ProgressDialog.show(instance,
						"", "正在获取排名...", true);
				pdialog.setCancelable(true);
				handler = new Handler(Looper.getMainLooper()) {
					@Override
					// 子类必须重写此方法,接受数据
					public void handleMessage(Message msg) {
						pdialog.dismiss();
						ShowOnePageRanking();
					}
				};
				new Thread() { // 子现场中完成网络请求
					public void run() {
						rankpage = 99999999;
						GetOnePageRankingMFJ(rankpage);
						if (handler != null) {
							Message msg = handler.obtainMessage();
							handler.sendMessage(msg);
						}
					}
				}.start();

			}
		});

		Button close = (Button) findViewById(R.id.close);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!finish) {
					ShowGame();
					LoadGame();
				} else {
					ShowGame();
				}
				rankshown = false;
			}
		});

		rankshown = true;
	}

	public void UploadWinMoney(final int money) {
		new Thread() {
			public void run() {
				Socket loginsocket = null;
				Socket dpsocket = null;
				BufferedReader logininput = null;
				BufferedReader dpinput = null;
				PrintWriter prout = null;
				String[] name = General.GetName();
				String userid = name[0];
				String password = name[1];
				String ip;
				int port;
				try {
					// 连接到托管登录服务器
					loginsocket = new Socket("www.rankserver.example", 51700);
					loginsocket.setSoTimeout(30 * 1000);
					logininput = new BufferedReader(new InputStreamReader(
							loginsocket.getInputStream())); // 获取Socket中的数据
					// 获取服务器ip
					ip = logininput.readLine();
					// 获取服务器端口
					port = Integer.parseInt(logininput.readLine());
				} catch (Exception e) {
					e.printStackTrace();
					return;
				} finally {
					// 连接DP服务器之前先关闭登录服务器的连接
					if (logininput != null) {
						try {
							logininput.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (loginsocket != null) {
						try {
							loginsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				if (ip == null) { // 如果登录服务器没有出现提示
					return;
				}
				// 连接到DP服务器
				try {
					dpsocket = new Socket(ip, port);
					dpsocket.setSoTimeout(30 * 1000);
					dpinput = new BufferedReader(
							new InputStreamReader(dpsocket
									.getInputStream(), "GBK")); // 获取Socket中的数据
					prout = new PrintWriter(new BufferedWriter(
							new OutputStreamWriter(dpsocket
									.getOutputStream(), "GBK")),
							true); // 用于发送数据
					// 从dp服务器端读取出一个数据，看是否已经连接到服务器
					String str = dpinput.readLine();
					if (str.equals("!@#%^DR422f")) {
						prout.println(26); // 表示上传赢得的钱
						prout.println(userid); // 发送用户登录名
						prout.println(password); // 用户名密码
						prout.println(money); // 发送赢得的钱数

					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (dpinput != null) {
						try {
							dpinput.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (prout != null) {
						prout.close();
					}
					if (dpsocket != null) {
						try {
							dpsocket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	public int GetExtraCash() {
		File gamefile = new File("/data/data/Buddy.ZF/v36.ini"); // 打开v36文件
		int id = 0;
		if (gamefile.exists()) {
			BufferedReader brgame = null;
			FileReader frgame = null;
			try {
				frgame = new FileReader(gamefile);
				brgame = new BufferedReader(frgame);
				String smallamount = brgame.readLine();
				smallamount = General.Decrypt(smallamount);
				int sa = Integer.parseInt(smallamount);
				sa = General.Decryptint(sa);
				return sa;
			} catch (Exception e) {
				e.printStackTrace();
				gamefile.delete(); // 记录出错，删除文件
			} finally {
				if (brgame != null) {
					try {
						brgame.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (frgame != null) {
					try {
						frgame.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				gamefile.delete(); // 读取之后删除文件
			}
		}
		return id;

	}

	public void SetResourcefromUrl(String url, final int id, Dialog dialog,
			boolean tip) {
		final Ex_ImageLoader imgloader = new Ex_ImageLoader(1);

		if (dialog != null) { // 如果dialog不为空，改变对话框的图像
			final ImageView img = (ImageView) dialog.findViewById(id);
			Drawable cachedImage = null;
			// 如果url为空，清空图像
			if (url != null && !url.equals("")) { // 如果图片网址不为空
				cachedImage = imgloader.loadDrawable("http://drawable."
						+ "rankserver.example/" + url + ".png",
						new Ex_ImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								try {
									img.setImageDrawable(imageDrawable);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
			if (cachedImage != null) { // 如果已经下载
				try {
					img.setImageDrawable(cachedImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { // 如果没有下载另一个线程在进行下载，将图片设置为空并给出提示
				try {
					img.setImageResource(R.drawable.blank);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (tip) {
					Toast.makeText(instance, "部分界面加载中，请稍候...",
							Toast.LENGTH_SHORT).show();
				}
			}
		} else {
			final ImageView img = (ImageView) findViewById(id);
			Drawable cachedImage = null;
			// 如果url为空，清空图像
			if (url != null && !url.equals("")) { // 如果图片网址不为空
				cachedImage = imgloader.loadDrawable("http://drawable."
						+ "rankserver.example/" + url + ".png",
						new Ex_ImageLoader.ImageCallback() {
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								try {
									img.setImageDrawable(imageDrawable);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
			}
			if (cachedImage != null) { // 如果已经下载
				try {
					img.setImageDrawable(cachedImage);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else { // 如果没有下载另一个线程在进行下载，将图片设置为空并给出提示
				try {
					img.setImageResource(R.drawable.blank);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (tip) {
					Toast.makeText(instance, "部分界面加载中，请稍候...",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
}
