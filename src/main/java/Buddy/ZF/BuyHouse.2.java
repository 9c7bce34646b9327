package Buddy.ZF;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import java.io.File;

/**
 * Single game screen: all numeric state is kept as decimal strings and converted with
 * General.StrToInt and General.IntToStr on every read and write.
 */
public class BuyHouse extends Activity {
	TextView thouseprice, tcash, tdeposit, thealth, tstanding, tspace, tweek;
	TextView[] tslotprice, tmyslotprice, tmyslotnbr;
	String houseprice, cash, deposit, health, standing, space, spacelimit, week;
	String s_minweek, s_maxmoney, s_week, s_succ, s_fail, s_standing;
	String[] goodsname, goodsprice, mygoodsprice, mygoodsnbr, pricestarder;
	int[] slot, myslot;
	int selectedslot, selectedmyslot;
	int gamenbr;
	boolean rankshown;
	Button btn_start;
	Button btn_buy, btn_sell, btn_bank, btn_hospital, btn_rant, btn_houseseller, btn_rank, btn_rule;
	Button[] btn_goodsmarket, btn_goodsmine, btn_place;
	Handler handler, handlersick;

	boolean finish;
	String event, priceevent;
	private BuyHouse instance;

	/**
	 * Resets every field to a fresh game, picks a layout, looks up views and wires all listeners.
	 * The layout must be set before any findViewById call, or every lookup returns null.
	 */
	public void ShowGame() {
		slot = new int[5];
		myslot = new int[5];
		goodsname = new String[8];
		goodsprice = new String[5];
		mygoodsprice = new String[5];
		mygoodsnbr = new String[5];
		pricestarder = new String[8];
		tslotprice = new TextView[5];
		tmyslotprice = new TextView[5];
		tmyslotnbr = new TextView[5];
		// Starting values: house price 1,000,000, cash 3000, no deposit, space, health and
		// standing at 100, week 1.
		houseprice = General.IntToStr(1000 * 1000);
		cash = General.IntToStr(3000);
		deposit = General.IntToStr(0);
		space = General.IntToStr(100);
		spacelimit = General.IntToStr(100);
		health = General.IntToStr(100);
		standing = General.IntToStr(100);
		week = General.IntToStr(1);
		// -1 means nothing is selected; the buy and sell dialogs read these indexes.
		selectedslot = -1;
		selectedmyslot = -1;
		s_minweek = General.IntToStr(52);
		s_maxmoney = General.IntToStr(0);
		s_week = General.IntToStr(0);
		s_succ = General.IntToStr(0);
		s_fail = General.IntToStr(0);
		s_standing = General.IntToStr(0);
		rankshown = false;
		// -1 in a slot marks it empty; the slot click handlers ignore empty slots.
		for (int i = 0; i < 5; i++) {
			goodsprice[i] = General.IntToStr(-1);
			mygoodsprice[i] = General.IntToStr(-1);
			mygoodsnbr[i] = General.IntToStr(-1);
			slot[i] = -1;
			myslot[i] = -1;
		}

		goodsname[0] = "陈年绿豆";
		goodsname[1] = "注水猪肉";
		goodsname[2] = "毒奶粉";
		goodsname[3] = "高档香烟";
		goodsname[4] = "山寨手机";
		goodsname[5] = "天价白酒";
		goodsname[6] = "艳照光碟";
		goodsname[7] = "国产汽车";

		// Eight entries, one per index of goodsname.
		pricestarder[0] = General.IntToStr(90);
		pricestarder[1] = General.IntToStr(170);
		pricestarder[2] = General.IntToStr(380);
		pricestarder[3] = General.IntToStr(720);
		pricestarder[4] = General.IntToStr(1500);
		pricestarder[5] = General.IntToStr(3000);
		pricestarder[6] = General.IntToStr(7000);
		pricestarder[7] = General.IntToStr(19000);

		final DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Screens shorter than 480 pixels get the compact layout; both layouts must define the
		// same view ids.
		if (dm.heightPixels < 480)
			setContentView(R.layout.buyhouse_small);
		else
			setContentView(R.layout.buyhouse);
		SetResourcefromUrl("mfj_pricebg", R.id.pricebg, null, true);

		btn_goodsmarket = new Button[5];
		btn_goodsmarket[0] = findViewById(R.id.goods1);
		btn_goodsmarket[1] = findViewById(R.id.goods2);
		btn_goodsmarket[2] = findViewById(R.id.goods3);
		btn_goodsmarket[3] = findViewById(R.id.goods4);
		btn_goodsmarket[4] = findViewById(R.id.goods5);
		btn_goodsmine = new Button[5];
		btn_goodsmine[0] = findViewById(R.id.mygoods1);
		btn_goodsmine[1] = findViewById(R.id.mygoods2);
		btn_goodsmine[2] = findViewById(R.id.mygoods3);
		btn_goodsmine[3] = findViewById(R.id.mygoods4);
		btn_goodsmine[4] = findViewById(R.id.mygoods5);
		btn_place = new Button[3];
		btn_place[0] = findViewById(R.id.place1);
		btn_place[1] = findViewById(R.id.place2);
		btn_place[2] = findViewById(R.id.place3);
		btn_buy = findViewById(R.id.buy);
		btn_sell = findViewById(R.id.sell);
		btn_bank = findViewById(R.id.bank);
		btn_hospital = findViewById(R.id.hospital);
		btn_rant = findViewById(R.id.rant);
		btn_start = findViewById(R.id.start);
		btn_houseseller = findViewById(R.id.houseseller);
		btn_rank = findViewById(R.id.rank);
		btn_rule = findViewById(R.id.rule);
		thouseprice = findViewById(R.id.house);
		tslotprice[0] = findViewById(R.id.price1);
		tslotprice[1] = findViewById(R.id.price2);
		tslotprice[2] = findViewById(R.id.price3);
		tslotprice[3] = findViewById(R.id.price4);
		tslotprice[4] = findViewById(R.id.price5);
		tmyslotprice[0] = findViewById(R.id.myprice1);
		tmyslotprice[1] = findViewById(R.id.myprice2);
		tmyslotprice[2] = findViewById(R.id.myprice3);
		tmyslotprice[3] = findViewById(R.id.myprice4);
		tmyslotprice[4] = findViewById(R.id.myprice5);
		tmyslotnbr[0] = findViewById(R.id.mynbr1);
		tmyslotnbr[1] = findViewById(R.id.mynbr2);
		tmyslotnbr[2] = findViewById(R.id.mynbr3);
		tmyslotnbr[3] = findViewById(R.id.mynbr4);
		tmyslotnbr[4] = findViewById(R.id.mynbr5);
		tcash = findViewById(R.id.cash);
		tdeposit = findViewById(R.id.deposit);
		thealth = findViewById(R.id.health);
		tstanding = findViewById(R.id.standing);
		tspace = findViewById(R.id.space);
		tweek = findViewById(R.id.week);

		// Only an occupied slot can be selected. The chosen button is disabled to show the
		// selection, the other four are re-enabled, and buying is unlocked. The next four
		// listeners differ only in the index.
		btn_goodsmarket[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (slot[0] != -1) {
					btn_goodsmarket[1].setEnabled(true);
					btn_goodsmarket[2].setEnabled(true);
					btn_goodsmarket[3].setEnabled(true);
					btn_goodsmarket[4].setEnabled(true);
					btn_goodsmarket[0].setEnabled(false);
					selectedslot = 0;
					btn_buy.setEnabled(true);
				}
			}
		});
		btn_goodsmarket[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (slot[1] != -1) {
					btn_goodsmarket[0].setEnabled(true);
					btn_goodsmarket[2].setEnabled(true);
					btn_goodsmarket[3].setEnabled(true);
					btn_goodsmarket[4].setEnabled(true);
					btn_goodsmarket[1].setEnabled(false);
					selectedslot = 1;
					btn_buy.setEnabled(true);
				}
			}
		});
		btn_goodsmarket[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (slot[2] != -1) {
					btn_goodsmarket[0].setEnabled(true);
					btn_goodsmarket[1].setEnabled(true);
					btn_goodsmarket[3].setEnabled(true);
					btn_goodsmarket[4].setEnabled(true);
					btn_goodsmarket[2].setEnabled(false);
					selectedslot = 2;
					btn_buy.setEnabled(true);
				}
			}
		});
		btn_goodsmarket[3].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (slot[3] != -1) {
					btn_goodsmarket[0].setEnabled(true);
					btn_goodsmarket[1].setEnabled(true);
					btn_goodsmarket[2].setEnabled(true);
					btn_goodsmarket[4].setEnabled(true);
					btn_goodsmarket[3].setEnabled(false);
					selectedslot = 3;
					btn_buy.setEnabled(true);
				}
			}
		});
		btn_goodsmarket[4].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (slot[4] != -1) {
					btn_goodsmarket[0].setEnabled(true);
					btn_goodsmarket[1].setEnabled(true);
					btn_goodsmarket[2].setEnabled(true);
					btn_goodsmarket[3].setEnabled(true);
					btn_goodsmarket[4].setEnabled(false);
					selectedslot = 4;
					btn_buy.setEnabled(true);
				}
			}
		});
		// Same selection scheme for the player's own goods, unlocking selling.
		btn_goodsmine[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (myslot[0] != -1) {
					btn_goodsmine[1].setEnabled(true);
					btn_goodsmine[2].setEnabled(true);
					btn_goodsmine[3].setEnabled(true);
					btn_goodsmine[4].setEnabled(true);
					btn_goodsmine[0].setEnabled(false);
					selectedmyslot = 0;
					btn_sell.setEnabled(true);
				}
			}
		});
		btn_goodsmine[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (myslot[1] != -1) {
					btn_goodsmine[0].setEnabled(true);
					btn_goodsmine[2].setEnabled(true);
					btn_goodsmine[3].setEnabled(true);
					btn_goodsmine[4].setEnabled(true);
					btn_goodsmine[1].setEnabled(false);
					selectedmyslot = 1;
					btn_sell.setEnabled(true);
				}
			}
		});
		btn_goodsmine[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (myslot[2] != -1) {
					btn_goodsmine[0].setEnabled(true);
					btn_goodsmine[1].setEnabled(true);
					btn_goodsmine[3].setEnabled(true);
					btn_goodsmine[4].setEnabled(true);
					btn_goodsmine[2].setEnabled(false);
					selectedmyslot = 2;
					btn_sell.setEnabled(true);
				}
			}
		});
		btn_goodsmine[3].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (myslot[3] != -1) {
					btn_goodsmine[0].setEnabled(true);
					btn_goodsmine[1].setEnabled(true);
					btn_goodsmine[2].setEnabled(true);
					btn_goodsmine[4].setEnabled(true);
					btn_goodsmine[3].setEnabled(false);
					selectedmyslot = 3;
					btn_sell.setEnabled(true);
				}
			}
		});
		btn_goodsmine[4].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (myslot[4] != -1) {
					btn_goodsmine[0].setEnabled(true);
					btn_goodsmine[1].setEnabled(true);
					btn_goodsmine[2].setEnabled(true);
					btn_goodsmine[3].setEnabled(true);
					btn_goodsmine[4].setEnabled(false);
					selectedmyslot = 4;
					btn_sell.setEnabled(true);
				}
			}
		});
		// Moving to a place costs one week. The current place is disabled so the next move must go
		// elsewhere. The other two place listeners are identical apart from the index.
		btn_place[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn_place[1].setEnabled(true);
				btn_place[2].setEnabled(true);
				btn_place[0].setEnabled(false);
				week = General.IntToStr(General.StrToInt(week) + 1);
				// Week 53 ends the game. The save is deleted and the score recorded, and no new
				// week is generated or saved.
				if (General.StrToInt(week) > 52) {
					GameOver();
					DeleteSave();

					// Standing starts at 100, so only the change is added: ending at 85 adds -15
					// to s_standing.
					s_standing = General.IntToStr(General.StrToInt(s_standing) + General.StrToInt(standing) - 100);

					SaveScore(">");
					showDialog(15);
				} else {
					GenerateGoods();
					GeneratePrice();
					// House price grows 2.3% a week, truncated: 1,000,000 becomes 1,023,000.
					houseprice = General.IntToStr((int) (General.StrToInt(houseprice) * 1.023));
					// Deposit earns 1% a week, truncated: 3000 becomes 3030, while anything below
					// 100 gains nothing (99 * 1.01 = 99.99, which becomes 99).
					deposit = General.IntToStr((int) (General.StrToInt(deposit) * 1.010));
					ShowGoods();
					ShowMyGoods();
					// Weekly popups run as a chain: a price event shows dialog 6. Otherwise
					// handler picks a random event, then handlersick rolls for sickness, so at
					// most one step is started here.
					priceevent = GeneratePriceEvent();
					if (priceevent != null)
						showDialog(6);
					else if (handler != null) {
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
					}
					// Saved only on the non-final path, after the new week's prices are in place.
					SaveGame();
				}
			}
		});
		btn_place[1].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn_place[0].setEnabled(true);
				btn_place[2].setEnabled(true);
				btn_place[1].setEnabled(false);
				week = General.IntToStr(General.StrToInt(week) + 1);
				if (General.StrToInt(week) > 52) {
					GameOver();
					DeleteSave();

					s_standing = General.IntToStr(General.StrToInt(s_standing) + General.StrToInt(standing) - 100);

					SaveScore(">");
					showDialog(15);
				} else {
					GenerateGoods();
					GeneratePrice();
					houseprice = General.IntToStr((int) (General.StrToInt(houseprice) * 1.023));
					deposit = General.IntToStr((int) (General.StrToInt(deposit) * 1.010));
					ShowGoods();
					ShowMyGoods();
					priceevent = GeneratePriceEvent();
					if (priceevent != null)
						showDialog(6);
					else if (handler != null) {
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
					}
					SaveGame();
				}
			}
		});
		btn_place[2].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn_place[0].setEnabled(true);
				btn_place[1].setEnabled(true);
				btn_place[2].setEnabled(false);
				week = General.IntToStr(General.StrToInt(week) + 1);
				if (General.StrToInt(week) > 52) {
					GameOver();
					DeleteSave();

					s_standing = General.IntToStr(General.StrToInt(s_standing) + General.StrToInt(standing) - 100);

					SaveScore(">");
					showDialog(15);
				} else {
					GenerateGoods();
					GeneratePrice();
					houseprice = General.IntToStr((int) (General.StrToInt(houseprice) * 1.023));
					deposit = General.IntToStr((int) (General.StrToInt(deposit) * 1.010));
					ShowGoods();
					ShowMyGoods();
					priceevent = GeneratePriceEvent();
					if (priceevent != null)
						showDialog(6);
					else if (handler != null) {
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
					}
					SaveGame();
				}
			}
		});
		btn_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(4);
			}
		});
		btn_sell.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(5);
			}
		});
		btn_bank.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(8);
			}
		});
		btn_hospital.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(10);
			}
		});
		btn_rant.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(11);
			}
		});
		btn_houseseller.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(12);
			}
		});

		// The save file is removed before either dialog opens, so it is gone even if the new game
		// is not confirmed.
		btn_start.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				File savefile = new File("/data/data/Buddy.ZF/v11.ini");
				if (savefile.exists()) {
					savefile.delete();
				}
				if (!finish)
					showDialog(16);
				else
					showDialog(18);
			}
		});

		btn_rank.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A finished game is not saved again, since its save was already deleted at game
				// end.
				if (!finish)
					SaveGame();
				final ProgressDialog pdialog = ProgressDialog.show(instance, "",
						"正在获取排名...", true);
				pdialog.setCancelable(true);
				// Runs on the main looper so the dialog and ranking views are touched from the UI
				// thread. Nothing is shown if the progress dialog was cancelled meanwhile.
				handler = new Handler(Looper.getMainLooper()){
					public void handleMessage(Message msg) {
						if ((pdialog != null) && pdialog.isShowing()) {
							pdialog.dismiss();
							// Fewer than 10 purchases shows a notice, but the ranking page is
							// still displayed.
							if (gamenbr < 10) {
								event = "        买过10次房才能参与排名，你目前买过" + gamenbr + "次！";
								showDialog(20);
							}
							ShowOnePageRanking();
						}
					}
				};
				 // Uploading and fetching run off the UI thread. The message is posted only after
				 // both calls return.
				 new Thread() {
					    public void run() {
					    	UploadScoreMFJ();
							GetOnePageRankingMFJ(0);
							
							if(handler!=null)
			        		{
			        			Message msg = handler.obtainMessage();
			        			handler.sendMessage(msg);
			        		}
				   }
				}.start();
			}
		});
		btn_rule.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				showDialog(21);
			}
		});
		// First link of the weekly chain: a random event shows dialog 7. Otherwise the sickness
		// check follows.
		handler = new Handler(Looper.getMainLooper()) {	
			public void handleMessage(Message msg) {
				event = GenerateEvent();
				if (event != null)
					showDialog(7);
				else if (handlersick != null) {
					Message m = handlersick.obtainMessage();
					handlersick.sendMessage(m);
				}
			}
		};
		// Last link: GenerateSick returns 1 or 2 for the two sickness dialogs. Any other value
		// shows nothing.
		handlersick = new Handler(Looper.getMainLooper()) {	
			public void handleMessage(Message msg) {
				int sick = GenerateSick();
				if (sick == 1) {
					showDialog(14);
				} else if (sick == 2) {
					showDialog(22);
				}
			}
		};
		// Called only after every listener and both handlers exist.
		GameOver();
	}

}
