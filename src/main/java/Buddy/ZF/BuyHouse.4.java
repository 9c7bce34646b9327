package Buddy.ZF;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Trading-game screen for the house market; holds the session state that LoadGame restores from
 * the save files and ShowGoods draws.
 */
public class BuyHouse extends Activity {
	
	String[] goodsprice;
	String[] mygoodsprice;
	String[] mygoodsnbr;
	int[] slot;
	int[] myslot;
	int selectedmyslot;
	String houseprice;
	String cash;
	String deposit;
	String spacelimit;
	String space;
	String health;
	String standing;
	String week;
	int selectedslot;
	boolean finish;
	Button btn_goodsmarket[];
	Button btn_bank;
	Button btn_hospital;
	Button btn_houseseller;
	Button btn_rant;
	Button btn_buy;
	Button btn_sell;
	Button btn_place[];
	TextView tslotprice[];
	TextView thouseprice;
	TextView tweek;

	// 载入用户对局
	public boolean LoadGame() {
		// 初始化内容提示
		TextView tnote = (TextView) findViewById(R.id.note);
		tnote.setText("");
		// 尝试加载v11游戏存档文件
		File f = new File("/data/data/Buddy.ZF/v11.ini");
		boolean succ = true;
		if (!f.exists()) {
			succ = false;
		} else {
			FileReader fr = null;
			BufferedReader br = null;
			int rnd = 0;
			int lock = 0;
			String str = "";
			try {
				fr = new FileReader(f);
				br = new BufferedReader(fr);
				
				// The v11 file holds 67 lines: eight value lines each followed by a check line, a
				// lock line, then ten lines for each of five slots.
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					// Unlike the other values, the house price line goes through Decrypt only, not
					// Decryptint.
					rnd = Integer.parseInt(General.Decrypt(str));
					houseprice = General.IntToStr(rnd);
				}
				
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
				}
				
				// Each check line must decode to its value modulo a per-field divisor; for a house
				// price of 1000000 it must be 9. A mismatch or a missing or empty line clears
				// succ, but reading goes on to the end.
				if (rnd != General.StrToInt(houseprice) % 17) {
					succ = false;
				}
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					cash = General.IntToStr(rnd);
				}
				
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
				}
				
				if (rnd != General.StrToInt(cash) % 39) {
					succ = false;
				}
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					deposit = General.IntToStr(rnd);
				}
				
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
				}
				
				if (rnd != General.StrToInt(deposit) % 18) {
					succ = false;
				}
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					space = General.IntToStr(rnd);
				}
				
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
				}
				
				if (rnd != General.StrToInt(space) % 25) {
					succ = false;
				}
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					spacelimit = General.IntToStr(rnd);
				}
				
				// 校验v12存档文件所用的锁值
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					lock = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
				}
				
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
				}
				
				if (rnd != General.StrToInt(spacelimit) % 21) {
					succ = false;
				}
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					health = General.IntToStr(rnd);
				}
				
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
				}
				
				if (rnd != General.StrToInt(health) % 43) {
					succ = false;
				}
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					standing = General.IntToStr(rnd);
				}
				
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
				}
				if (rnd != General.StrToInt(standing) % 44) {
					succ = false;
				}
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					week = General.IntToStr(rnd);
				}
				
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
				}
				
				if (rnd != General.StrToInt(week) % 5) {
					succ = false;
				}
				// Per slot, five value and check pairs: market price mod 17, bought price mod 33,
				// count mod 11, market slot mod 7, own slot mod 9.
				for (int i = 0; i < 5; i++) {
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
						goodsprice[i] = General.IntToStr(rnd);
					}
					
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					}
					
					if (rnd != General.StrToInt(goodsprice[i]) % 17) {
						succ = false;
					}
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
						mygoodsprice[i] = General.IntToStr(rnd);
					}
					
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					}
					
					if (rnd != General.StrToInt(mygoodsprice[i]) % 33) {
						succ = false;
					}
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
						mygoodsnbr[i] = General.IntToStr(rnd);
					}
					
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					}
					
					if (rnd != General.StrToInt(mygoodsnbr[i]) % 11) {
						succ = false;
					}
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						slot[i] = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					}
					
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					}
					
					if (rnd != slot[i] % 7) {
						succ = false;
					}
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						myslot[i] = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					}
					
					str = br.readLine();
					if (str == null) {
						succ = false;
					} else if (str.equals("")) {
						succ = false;
					} else {
						rnd = General.Decryptint(Integer.parseInt(General.Decrypt(str)));
					}
					
					if (rnd != myslot[i] % 9) {
						succ = false;
					}
				}
			} catch (FileNotFoundException e) {
				succ = false;
				e.printStackTrace();
			} catch (IOException e) {
				succ = false;
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				// Both save files are deleted whether or not they passed, so each save can be
				// loaded only once.
				f.delete();
			}
			// 尝试加载v12游戏存档文件
			f = new File("/data/data/Buddy.ZF/v12.ini");
			if (f.exists()) {
				FileReader fr12 = null;
				BufferedReader br12 = null;
				try {
					fr12 = new FileReader(f);
					br12 = new BufferedReader(fr12);
					int key = 0;
					String line = br12.readLine();
					
					if (line == null) {
						line = "100";
					}
					// A v12 file with no lines is checked as if its only line were "100".
					key = General.Decryptint(Integer.parseInt(General.Decrypt(line)));
					
					// Ties the two files together: a v12 key that does not match the v11 lock mod
					// 31 rejects the whole save.
					if (key != lock % 31) {
						succ = false;
					}

				} catch (FileNotFoundException e) {
					// Read errors on v12 leave succ unchanged, unlike the v11 handlers.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					if (br12 != null) {
						try {
							br12.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (fr12 != null) {
						try {
							fr12.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					f.delete();
				}
			} else {
				// A v11 save without its v12 companion is rejected.
				succ = false;
			}
			
			if (succ) {
				btn_place[0].setEnabled(true);
				btn_place[1].setEnabled(true);
				btn_place[2].setEnabled(true);
				btn_buy.setEnabled(true);
				btn_sell.setEnabled(true);

				btn_bank.setEnabled(true);
				btn_hospital.setEnabled(true);
				btn_houseseller.setEnabled(true);
				btn_rant.setEnabled(true);

				// ShowGoods disables buy and sell again, so these two end up off until a slot is
				// chosen.
				ShowGoods();
				ShowMyGoods();
				finish = false;
			} else {
				// New-game defaults; they replace any partly loaded values from the rejected save.
				houseprice = General.IntToStr(1000000);
				cash = General.IntToStr(3000);
				deposit = General.IntToStr(0);
				space = General.IntToStr(100);
				spacelimit = General.IntToStr(100);
				health = General.IntToStr(100);
				standing = General.IntToStr(100);
				week = General.IntToStr(1);
				selectedslot = -1;
				selectedmyslot = -1;
				// 初始化为空仓库，不拥有任何商品
				for (int i = 0; i < 5; i++) {
					// -1 marks an empty slot in every per-slot array.
					goodsprice[i] = General.IntToStr(-1);
					mygoodsprice[i] = General.IntToStr(-1);
					mygoodsnbr[i] = General.IntToStr(-1);

					slot[i] = -1;
					myslot[i] = -1;
				}

			}
		}
		return succ;
	}

	/**
	 * Draws the five market slots, the house price and the week, then clears the market selection.
	 */
	public void ShowGoods() {

		for (int i = 0; i < 5; i++) {
			// Only slot codes 0 to 7 change the background; -1 or any other code keeps the current
			// one.
			switch (slot[i]) {
			case 0:
				btn_goodsmarket[i].setBackgroundResource(R.drawable.btnbg_mfj_cnld);
				break;
			case 1:
				btn_goodsmarket[i].setBackgroundResource(R.drawable.btnbg_mfj_zszr);
				break;
			case 2:
				btn_goodsmarket[i].setBackgroundResource(R.drawable.btnbg_mfj_dnf);
				break;
			case 3:
				btn_goodsmarket[i].setBackgroundResource(R.drawable.btnbg_mfj_gdxy);
				break;
			case 4:
				btn_goodsmarket[i].setBackgroundResource(R.drawable.btnbg_mfj_szsj);
				break;
			case 5:
				btn_goodsmarket[i].setBackgroundResource(R.drawable.btnbg_mfj_tjbj);
				break;
			case 6:
				btn_goodsmarket[i].setBackgroundResource(R.drawable.btnbg_mfj_yzgd);
				break;
			case 7:
				btn_goodsmarket[i].setBackgroundResource(R.drawable.btnbg_mfj_gcqc);
				break;

			}
			// Empty slots get no price text and are not disabled here, so they keep whatever text
			// and enabled state they had.
			if (slot[i] > -1) {
				tslotprice[i].setText(Integer.toString(General.StrToInt(goodsprice[i])));
				btn_goodsmarket[i].setEnabled(true);
			}
		}

		thouseprice.setText(Integer.toString(General.StrToInt(houseprice)));
		// The week is shown out of 52, for example "3/52周".
		tweek.setText(Integer.toString(General.StrToInt(week)) + "/52周");

		btn_buy.setEnabled(false);
		btn_sell.setEnabled(false);

		selectedslot = -1;

	}

}
