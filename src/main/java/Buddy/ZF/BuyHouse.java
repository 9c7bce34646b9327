/*
 * Runs a 52-week trading game inside one Android activity. Each turn the player picks one of three
 * places; the market then refills with five distinct goods at random prices, and the house price
 * and deposit grow. A chain of handler messages then runs a price event, a random life event and a
 * sickness check, in that order. The player buys and sells goods within limited storage, moves
 * money to and from the bank, pays for treatment or more storage, and wins by paying the house
 * price from cash plus deposit. Game state is kept in string fields converted through
 * General.IntToStr and General.StrToInt; SaveGame writes it to two cross-checked files and
 * LoadGame reads it back. SaveScore merges per-game statistics into a score file, and that file,
 * ranking requests and win rewards go to remote servers on background threads that report back
 * through the shared handler field.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.app.ProgressDialog;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import java.io.File;
import android.widget.Toast;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import android.app.Dialog;
import android.view.WindowManager;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import java.text.SimpleDateFormat;
import java.util.Date;
import android.view.KeyEvent;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import android.graphics.drawable.Drawable;

public class BuyHouse extends Activity {
	/**
	 * Self-reference used as the Context for dialogs, toasts and intents created inside anonymous
	 * listeners. It is set in onCreate before ShowGame runs and cleared in onDestroy.
	 */
	private BuyHouse instance;
	/**
	 * True while no game is in progress. GameOver sets it, and ShowGame ends by calling GameOver;
	 * only NewGame or a successful LoadGame clears it. The start button, the back key and the
	 * ranking screens branch on it.
	 */
	boolean finish;
	/**
	 * pricestarder holds the base price of each of the eight goods, by goods index. goodsprice
	 * holds the current price of each of the five market slots. mygoodsprice and mygoodsnbr hold
	 * the average cost and count of each of the five inventory slots, with -1 for an empty slot.
	 */
	String[] pricestarder, mygoodsnbr, mygoodsprice, goodsprice, goodsname;
	/**
	 * The s_ fields are score deltas collected since the last SaveScore, which adds them to the
	 * score file and resets them to 0 (s_minweek to 52). space is free storage and spacelimit the
	 * total storage. The r_ fields hold newline-joined ranking columns. event and priceevent hold
	 * the texts shown by the message dialogs.
	 */
	String s_maxmoney, s_minweek, s_standing, s_fail, s_succ, s_week, week,
			spacelimit, space, standing, health, deposit, cash, houseprice,
			r_gamenbr, r_avgstanding, r_avgweek, r_minweek, r_maxmoney, r_rank,
			r_user, event, priceevent;
	/**
	 * Goods index (0 to 7, into goodsname and pricestarder) for each market slot and each
	 * inventory slot; -1 means empty. Inventory slots stay packed at the front, because selling
	 * out a slot shifts every later slot one place left.
	 */
	int[] slot, myslot;
	TextView tweek, tspace, tstanding, thealth, tdeposit, tcash, thouseprice;
	TextView[] tmyslotnbr, tmyslotprice, tslotprice;
	Button[] btn_place, btn_goodsmine, btn_goodsmarket;
	Button btn_rule, btn_rank, btn_houseseller, btn_start, btn_rant, btn_buy,
			btn_sell, btn_bank, btn_hospital;
	/**
	 * rankpage, recordnbr and gamenbr come from the ranking server's reply. selectedslot and
	 * selectedmyslot are the chosen market and inventory slot indices, or -1 when nothing is
	 * chosen.
	 */
	int recordnbr, gamenbr, rankpage, selectedmyslot, selectedslot;
	/**
	 * True while the ranking layout has replaced the game layout, so that onKeyDown treats any key
	 * as a request to rebuild the game screen.
	 */
	boolean rankshown;
	/**
	 * handler starts the weekly life-event step and handlersick the sickness step that follows it.
	 * The ranking code also replaces handler for a while, so that the end of a network fetch is
	 * received on the main thread.
	 */
	Handler handlersick, handler;

	/**
	 * Drops every reference to views, arrays and handlers, then swaps in the blank layout. Senders
	 * check handler for null before posting, so a ranking fetch that finishes after this point
	 * posts nothing; System.gc only requests a collection.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		instance = null;
		pricestarder = null;
		mygoodsnbr = null;
		mygoodsprice = null;
		goodsprice = null;
		goodsname = null;
		s_maxmoney = null;
		s_minweek = null;
		s_standing = null;
		s_fail = null;
		s_succ = null;
		s_week = null;
		week = null;
		spacelimit = null;
		space = null;
		standing = null;
		health = null;
		deposit = null;
		cash = null;
		houseprice = null;
		r_gamenbr = null;
		r_avgstanding = null;
		r_avgweek = null;
		r_minweek = null;
		r_maxmoney = null;
		r_rank = null;
		r_user = null;
		event = null;
		priceevent = null;
		btn_place = null;
		btn_goodsmine = null;
		btn_goodsmarket = null;
		btn_rule = null;
		btn_rank = null;
		btn_houseseller = null;
		btn_start = null;
		btn_rant = null;
		btn_hospital = null;
		btn_bank = null;
		btn_sell = null;
		btn_buy = null;
		tweek = null;
		tspace = null;
		tstanding = null;
		thealth = null;
		tdeposit = null;
		tcash = null;
		thouseprice = null;
		tmyslotnbr = null;
		tmyslotprice = null;
		tslotprice = null;
		handlersick = null;
		handler = null;


		setContentView(R.layout.blank);
		System.gc();
	}

	/**
	 * instance must be assigned before ShowGame, whose SetResourcefromUrl call may show a toast
	 * that uses it. The title feature is requested before ShowGame calls setContentView, which
	 * Android requires. No save is loaded here, so the board stays locked until the player presses
	 * start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ShowGame();
		this.CheckSDCard();
	}

	/**
	 * Shows a warning that can only be closed with its button when external storage is not in the
	 * mounted state. It changes no game state.
	 */
	public void CheckSDCard() {
		if (!Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
			builder.setMessage(
					"        请注意！你的手机中没有SD卡，使用该功能时部分界面显示会有异常，并且会产生额外的流量，建议你插上SD卡后再使用该功能！")
					.setCancelable(false)
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface alertdialog,
										int id) {
									alertdialog.dismiss();
								}
							});
			AlertDialog alert = builder.create();
			alert.show();

		}
	}

	/**
	 * Builds the game screen from scratch. It resets all state to the opening values, inflates the
	 * layout, binds every view, attaches the listeners and recreates both handlers, then calls
	 * GameOver so the action buttons stay disabled until NewGame or LoadGame enables them.
	 * onKeyDown and the ranking close button also call it, to replace the ranking layout with a
	 * fresh game screen.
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
		// These opening values are the same ones NewGame and the failure branch of LoadGame set:
		// house price 1,000,000, cash 3000, deposit 0, 100 free storage out of 100, health and
		// standing 100, week 1.
		houseprice = General.IntToStr(1000 * 1000);
		cash = General.IntToStr(3000);
		deposit = General.IntToStr(0);
		space = General.IntToStr(100);
		spacelimit = General.IntToStr(100);
		health = General.IntToStr(100);
		standing = General.IntToStr(100);
		week = General.IntToStr(1);
		selectedslot = -1;
		selectedmyslot = -1;
		// s_minweek starts at 52, the largest week a game can reach, so a winning week can only
		// lower it when SaveScore takes the minimum.
		s_minweek = General.IntToStr(52);
		s_maxmoney = General.IntToStr(0);
		s_week = General.IntToStr(0);
		s_succ = General.IntToStr(0);
		s_fail = General.IntToStr(0);
		s_standing = General.IntToStr(0);
		rankshown = false;
		// -1 in the price and count strings and in both slot arrays marks an empty slot.
		// ShowGoods, ShowMyGoods and the trade dialogs test for it, and SaveGame stores it like
		// any other value.
		for (int i = 0; i < 5; i++) {
			goodsprice[i] = General.IntToStr(-1);
			mygoodsprice[i] = General.IntToStr(-1);
			mygoodsnbr[i] = General.IntToStr(-1);
			slot[i] = -1;
			myslot[i] = -1;
		}

		// goodsname indices must line up with pricestarder, with the drawable switches in
		// ShowGoods and ShowMyGoods, and with the goods-specific texts in GeneratePriceEvent.
		// Selling index 2 or index 6 also lowers standing.
		goodsname[0] = "陈年绿豆";
		goodsname[1] = "注水猪肉";
		goodsname[2] = "毒奶粉";
		goodsname[3] = "高档香烟";
		goodsname[4] = "山寨手机";
		goodsname[5] = "天价白酒";
		goodsname[6] = "艳照光碟";
		goodsname[7] = "国产汽车";

		// Base prices by goods index. GeneratePrice scales them by a random factor between 2/3 and
		// 4/3 each turn.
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
		// Screens under 480 pixels tall get the small layout. Both layouts must define every view
		// id looked up below, because the lookups are shared.
		if (dm.heightPixels < 480)
			setContentView(R.layout.buyhouse_small);
		else
			setContentView(R.layout.buyhouse);
		// Passing no dialog makes the image go into the activity's own pricebg view, so this call
		// must come after setContentView.
		SetResourcefromUrl("mfj_pricebg", R.id.pricebg, null, true);

		// In each view array, index i belongs to slot index i of slot, myslot and the price and
		// count arrays; only three place buttons exist.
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

		// Choosing a filled market slot re-enables the other four buttons and disables the pressed
		// one, which marks it as chosen. It stores the index in selectedslot, which the buy dialog
		// reads, and enables buy. Clicking an empty slot (-1) does nothing; the four listeners
		// below follow the same pattern.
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
		// Same selection pattern for inventory slots. selectedmyslot is what the sell dialog
		// reads, and the sell button only becomes usable here.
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
		// One turn at place 0. The chosen place is disabled and the others enabled, so the same
		// place cannot be picked twice in a row. week is incremented first, so a click made in
		// week 52 yields 53 and ends the game instead of producing a new market.
		btn_place[0].setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				btn_place[1].setEnabled(true);
				btn_place[2].setEnabled(true);
				btn_place[0].setEnabled(false);
				week = General.IntToStr(General.StrToInt(week) + 1);
				if (General.StrToInt(week) > 52) {
					GameOver();
					DeleteSave();

					// At game start, dialogs 16 and 18 record the game as a failure with standing
					// 100. Adding standing - 100 here swaps that placeholder for the real
					// standing; for example, standing 95 adds -5.
					s_standing = General.IntToStr(General.StrToInt(s_standing) + General.StrToInt(standing) - 100);

					// '>' is the flag SaveScore merges into the last line of the score file.
					// Dialog 15 then shows the failure screen.
					SaveScore(">");
					showDialog(15);
				} else {
					// The new market is generated first, then the weekly growth is applied: house
					// price ×1.023 and deposit ×1.01, both truncated to int. For example,
					// 1,000,000 becomes 1,023,000 and a 10,000 deposit becomes 10,100.
					GenerateGoods();
					GeneratePrice();
					houseprice = General.IntToStr((int) (General.StrToInt(houseprice) * 1.023));
					deposit = General.IntToStr((int) (General.StrToInt(deposit) * 1.010));
					ShowGoods();
					ShowMyGoods();
					// GeneratePriceEvent may change houseprice or one goods price after ShowGoods
					// has drawn them. Dialog 6 redraws the market when it is dismissed and only
					// then posts to handler, so the rest of the chain waits for the player. With
					// no event, the chain starts at once.
					priceevent = GeneratePriceEvent();
					if (priceevent != null)
						showDialog(6);
					else if (handler != null) {
						Message msg = handler.obtainMessage();
						handler.sendMessage(msg);
					}
					// Messages sent above are handled on the main looper only after this click
					// handler returns. The save therefore holds the state before the life event
					// and sickness steps; their effects are saved next turn or when leaving
					// through dialog 17.
					SaveGame();
				}
			}
		});
		// Same turn logic as place 0, with place 1 marked as chosen.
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
		// Same turn logic as place 0, with place 2 marked as chosen.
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
		// Opens the buy dialog; this button is only enabled after a filled market slot has been
		// selected, so selectedslot is valid here.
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

		// Deletes the in-progress save before asking anything. Dialog 16 is shown when a game is
		// running (a restart) and dialog 18 when none is (a new game).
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

		// The running game is saved first because closing the ranking screen rebuilds the activity
		// with ShowGame and restores play with LoadGame.
		btn_rank.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (!finish)
					SaveGame();
				final ProgressDialog pdialog = ProgressDialog.show(instance, "",
						"正在获取排名...", true);
				pdialog.setCancelable(true);
				// The weekly handler is kept so it can be put back if the player cancels the
				// progress dialog before the fetch ends. The replacement handler receives the
				// fetch result.
				final Handler weekhandler = handler;
				handler = new Handler(Looper.getMainLooper()){
					public void handleMessage(Message msg) {
						if ((pdialog != null) && pdialog.isShowing()) {
							pdialog.dismiss();
							// With fewer than 10 games reported by the server, notice dialog 20 is
							// shown, but the ranking page is still drawn.
							if (gamenbr < 10) {
								event = "        买过10次房才能参与排名，你目前买过" + gamenbr + "次！";
								showDialog(20);
							}
							ShowOnePageRanking();
						} else handler = weekhandler;
					}
				};
				 // Network work runs off the main thread: the pending score file is uploaded, then
				 // page 0 is requested, and the reply sets rankpage. The message posted afterwards
				 // goes to whichever handler is current at that moment.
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
		// The step after the price event. A life event shows dialog 7, whose dismissal posts to
		// handlersick; with no event, handlersick is posted to directly.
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
		// Sickness step, the last in the chain. Result 1 shows emergency treatment dialog 14,
		// result 2 shows fatal dialog 22, which ends the game, and 0 ends the chain silently.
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
		// Leaves the board locked with finish true, so the start button offers dialog 18 until a
		// game is started or loaded.
		GameOver();
	}

	/**
	 * Marks that no game is in progress and disables the place, buy, sell, bank, hospital, house
	 * and rent buttons. Start, rank and rule stay usable, and the slot buttons keep their current
	 * state.
	 */
	public void GameOver(){
		//game over!!!
		this.finish=true;
		//disable all buttons
		btn_place[0].setEnabled(false);
		btn_place[1].setEnabled(false);
		btn_place[2].setEnabled(false);
		btn_buy.setEnabled(false);
		btn_sell.setEnabled(false);
		btn_bank.setEnabled(false);
		btn_hospital.setEnabled(false);
		btn_houseseller.setEnabled(false);
		btn_rant.setEnabled(false);
	}
    /**
     * Removes both save files so LoadGame cannot resume the game that just ended. It is called at
     * every game end: week 53, fatal sickness, house bought, and a restart refused for lack of the
     * 5-point cost.
     */
    public void DeleteSave(){	
    // delete save game files if they exist
		File mfile2;
		mfile2 = new File("/data/data/Buddy.ZF/v11.ini");
		if (mfile2.exists() == true)
			mfile2.delete();
		mfile2 = new File("/data/data/Buddy.ZF/v12.ini");
		if (mfile2.exists() == true)
			mfile2.delete();
    	
    }
    /**
     * Starts a game: clears the note, resets state and buttons, fills the first market and sets
     * finish to false. The dialogs that call it then save the game and the score.
     */
    public void NewGame(){
    	
		((TextView)findViewById(R.id.note)).setText("");

		//reset everything
		
		int incleft = General.GetBuyHouseIncLeft();
		
		houseprice=General.IntToStr(1000000);
		
		int extracash =GetExtraCash(); 
		if (incleft > 0) {
			cash=General.IntToStr(50000+extracash);
			incleft--;
			General.SaveBuyHouseIncLeft(incleft);
			Toast.makeText(instance, "你使用了神秘药丸，初始现金由三千增加为五万！药丸的效力还剩余" + incleft
					+ "局", Toast.LENGTH_LONG).show();
		} else {

			cash=General.IntToStr(extracash + 3000);
		}
		deposit=General.IntToStr(0);
		space=General.IntToStr(100);
		spacelimit=General.IntToStr(100);
		health=General.IntToStr(100);
		standing=General.IntToStr(100);
		week=General.IntToStr(1);

		selectedslot = -1;
		selectedmyslot = -1;

		for (int t = 0; t < 5; t++) {
			goodsprice[t] = General.IntToStr(-1);
			mygoodsprice[t] = General.IntToStr(-1);
			mygoodsnbr[t] = General.IntToStr(-1);
			slot[t] = -1;
			myslot[t] = -1;
			// Backgrounds are cleared here because ShowGoods only sets backgrounds for filled
			// market slots.
			btn_goodsmarket[t].setBackgroundResource(R.drawable.blank);
			btn_goodsmine[t].setBackgroundResource(R.drawable.blank);
		}

		btn_place[0].setEnabled(true);
		btn_place[1].setEnabled(true);
		btn_place[2].setEnabled(true);
		btn_buy.setEnabled(true);
		btn_sell.setEnabled(true);
		btn_bank.setEnabled(true);
		btn_hospital.setEnabled(true);
		btn_houseseller.setEnabled(true);
		btn_rant.setEnabled(true);
		
		// GenerateGoods must run before GeneratePrice, which reads pricestarder through slot[i].
		GenerateGoods();
		GeneratePrice();
		ShowGoods();
		ShowMyGoods();

		finish=false;

    	
    }

	/**
	 * Writes the full game state to two files. The v11 file holds one line per value, each
	 * followed by a check line holding that value modulo a fixed divisor, plus a random lock
	 * placed after spacelimit. The v12 file holds only lock % 31. LoadGame reads the lines in
	 * exactly this order, so any new field must be written and read at the same position in both
	 * methods.
	 */
	public void SaveGame() {
		//save game
		
		//save v11
		File mfile3;
		FileWriter fout3 = null;
		BufferedWriter out3 = null;	
		
		mfile3 = new File("/data/data/Buddy.ZF/v11.ini");
		
		// lock is 0 to 99. For example, 57 is stored in v11 and 57 % 31 = 26 in v12, which ties
		// the two files together.
		int lock =(int)(Math.random() *100);
		if (mfile3.exists() == true )
			mfile3.delete();
		try {
			mfile3.createNewFile();
			fout3 = new FileWriter(mfile3);
			out3 = new BufferedWriter(fout3);
			
			// The first line is the only value not passed through General.Encryptint. LoadGame
			// reads it back without General.Decryptint, so those two must stay paired.
			out3.write(General.Encrypt(Integer.toString(General.StrToInt(houseprice))));
			out3.newLine();
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(houseprice) % 17))));
			out3.newLine();			
			
			
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(cash))	)));
			out3.newLine();
			// Each check line uses its own divisor; for example, cash 3000 gives 3000 % 39 = 36.
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(cash) % 39))));
			out3.newLine();

			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt (deposit)))));
			out3.newLine();			
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt (deposit) % 18))));
			out3.newLine();
			
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt (space)))));
			out3.newLine();
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt (space) % 25))));
			out3.newLine();

			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt (spacelimit)))));
			out3.newLine();
			// The lock sits between spacelimit and its check line, and LoadGame expects it exactly
			// there.
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(lock	))));
			out3.newLine();			
			
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt (spacelimit) % 21))));
			out3.newLine();
			
			
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(health)))));
			out3.newLine();
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(health)% 43))));
			out3.newLine();			

			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(standing)))));
			out3.newLine();
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(standing)% 44))));
			out3.newLine();			

			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(week)))));
			out3.newLine();
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(week)% 5))));
			out3.newLine();			
			
			
			// Five groups of ten lines follow, one group per slot index. Empty slots store -1, and
			// Java's remainder keeps the sign, so their check values are also -1 (for example, -1
			// % 7 = -1).
			for (int i=0; i<5; i++){
				out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(goodsprice[i])))));
				out3.newLine();
				out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(goodsprice[i])% 17))));
				out3.newLine();
				
				out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(mygoodsprice[i])))));
				out3.newLine();
				out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(mygoodsprice[i])% 33))));
				out3.newLine();

				out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(mygoodsnbr[i])))));
				out3.newLine();
				out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(mygoodsnbr[i])% 11))));
				out3.newLine();
				
				out3.write(General.Encrypt(Integer.toString(General.Encryptint(slot[i]))));
				out3.newLine();
				out3.write(General.Encrypt(Integer.toString(General.Encryptint(slot[i]% 7))));
				out3.newLine();

				out3.write(General.Encrypt(Integer.toString(General.Encryptint(myslot[i]))));
				out3.newLine();
				out3.write(General.Encrypt(Integer.toString(General.Encryptint(myslot[i]% 9))));
				out3.newLine();

			}
			
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out3 != null) {
					out3.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fout3 != null) {
					fout3.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	
		//save v12
		File mfile4;
		FileWriter fout4 = null;
		BufferedWriter out4 = null;	
		
		// The lock companion file is rewritten after v11 is closed. Without it, LoadGame rejects
		// the v11 data.
		mfile4 = new File("/data/data/Buddy.ZF/v12.ini");
		
		if (mfile4.exists() == true)
			mfile4.delete();

		try {
			mfile4.createNewFile();
			fout4 = new FileWriter(mfile4);
			out4 = new BufferedWriter(fout4);
			out4.write(General.Encrypt(Integer.toString(General.Encryptint(lock %31))));
			
			
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out4 != null) {
					out4.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				if (fout4 != null) {
					fout4.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
	}

	// 载入用户对局
	public boolean LoadGame() {
		// 初始化内容提示
		TextView tnote = (TextView) findViewById(R.id.note);
		// Restores a game from the two save files and returns true only if both exist and every
		// value matches its check line and the v12 lock. Both files are deleted after reading,
		// whatever the result, so a save can be loaded only once. When the save is rejected, all
		// state is reset to the opening values and false is returned.
		tnote.setText("");
		// 尝试加载v11游戏存档文件
		File f = new File("/data/data/Buddy.ZF/v11.ini");
		// succ starts true, and any missing, empty or mismatched line sets it false. Reading still
		// goes on to the end, so the fields may hold partly read data until the failure branch
		// resets them.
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
				
				str = br.readLine();
				if (str == null) {
					succ = false;
				} else if (str.equals("")) {
					succ = false;
				} else {
					// The first value is read without General.Decryptint, matching how SaveGame
					// wrote it.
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
				
				// Each check recomputes the modulo with SaveGame's divisor. For example, a house
				// price of 1,023,000 must match 1,023,000 % 17 = 8.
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
					// The lock read here is only checked later, against the v12 file.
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
				// Ten lines per slot index, in the same order SaveGame writes them. The slot
				// arrays are assigned directly rather than through strings.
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
				// The v11 file is deleted in finally, on success and on failure alike.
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
					key = General.Decryptint(Integer.parseInt(General.Decrypt(line)));
					
					// A mismatch here rejects the whole save, even when every v11 check passed.
					if (key != lock % 31) {
						succ = false;
					}

				} catch (FileNotFoundException e) {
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
				// A missing v12 file also rejects the save.
				succ = false;
			}
			
			// On success the action buttons are re-enabled and finish is cleared, undoing the
			// GameOver that ShowGame ends with. The restored market and inventory are then drawn.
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

				ShowGoods();
				ShowMyGoods();
				finish = false;
			} else {
				// On failure the opening values are restored, but the buttons are not touched, so
				// the board stays locked as ShowGame left it.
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
					goodsprice[i] = General.IntToStr(-1);
					mygoodsprice[i] = General.IntToStr(-1);
					mygoodsnbr[i] = General.IntToStr(-1);

					slot[i] = -1;
					myslot[i] = -1;
				}

			}
		}
		// A missing v11 file returns false without touching state or buttons.
		return succ;
	}

	/**
	 * Draws the market: slot backgrounds by goods index, current prices, the house price and the
	 * week out of 52. It also disables buy and sell and clears selectedslot, so a slot must be
	 * chosen again before trading.
	 */
	public void ShowGoods() {

		for (int i = 0; i < 5; i++) {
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
			// Only filled slots get their price written and their button enabled.
			if (slot[i] > -1) {
				tslotprice[i].setText(Integer.toString(General.StrToInt(goodsprice[i])));
				btn_goodsmarket[i].setEnabled(true);
			}
		}

		thouseprice.setText(Integer.toString(General.StrToInt(houseprice)));
		// For example, week 7 is shown as 7/52周.
		tweek.setText(Integer.toString(General.StrToInt(week)) + "/52周");

		btn_buy.setEnabled(false);
		btn_sell.setEnabled(false);

		selectedslot = -1;

	}
	
	//将mygoods,myslot绘制到界面控件上。
	public void ShowMyGoods(){
		// Every inventory button is first disabled and its texts cleared; then only held slots are
		// filled in and enabled. The status texts show free storage over the limit, so 70 free out
		// of 100 appears as (70/100). It ends by clearing selectedmyslot and disabling sell.
		int i;
		for(i=0;i<5;i++){
			switch(myslot[i]){
				case -1:btn_goodsmine[i].setBackgroundResource(R.drawable.blank);break;
				case 0:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mycnld);break;
				case 1:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_myzszr);break;
				case 2:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mydnf);break;
				case 3:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mygdxy);break;
				case 4:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_myszsj);break;
				case 5:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mytjbj);break;
				case 6:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_myyzgd);break;
				case 7:btn_goodsmine[i].setBackgroundResource(R.drawable.btnbg_mfj_mygcqc);break;
			}
			tmyslotprice[i].setText("");
			tmyslotnbr[i].setText("");
			btn_goodsmine[i].setEnabled(false);
			if(myslot[i]>-1){
				tmyslotprice[i].setText(Integer.toString(General.StrToInt(mygoodsprice[i])));
				tmyslotnbr[i].setText(Integer.toString(General.StrToInt(mygoodsnbr[i])));
				btn_goodsmine[i].setEnabled(true);
			}
		}
		tcash.setText(Integer.toString(General.StrToInt(cash)));
		tdeposit.setText(Integer.toString(General.StrToInt(deposit)));
		thealth.setText(Integer.toString(General.StrToInt(health)));
		tstanding.setText(Integer.toString(General.StrToInt(standing)));
		tspace.setText("("+Integer.toString(General.StrToInt(space))+"/"+General.StrToInt(spacelimit)+")");
		selectedmyslot=-1;
		btn_sell.setEnabled(false);
	}
	
	//生成商品
	public void GenerateGoods(){
		// Fills slot[0..4] with five distinct goods indices out of 8 by rejection sampling. Each
		// draw picks an index with probability 1/8 and is redrawn while it already appears among
		// the slots filled so far.
		int i=0;
		int k=-1;
		while(i<5){
			while(true){
				double r=Math.random();
				if(r<0.125){k=0;}
				else if(r<0.25){k=1;}
				else if(r<0.375){k=2;}
				else if(r<0.5){k=3;}
				else if(r<0.625){k=4;}
				else if(r<0.75){k=5;}
				else if(r<0.875){k=6;}
				else if(r<=1){k=7;}

				// Duplicates are checked only against slots 0 to i-1, so last week's values in the
				// later slots do not matter.
				int j=0;
				boolean isdup=false;		
				for(j=0;j<i;j++){
					if(slot[j]==k){
						isdup=true;
						break;
					}
				}
				if(!isdup){
					slot[i]=k;
					i++;
					break;
				}
			}
		}
	}
	
	//生成价格
	public void GeneratePrice(){
		// Each market price is the base price of the slot's goods times a factor r2. With x in [0,
		// 1/3), r2 is 1 + x when r > 0.5 and 1 - x otherwise, so the factor lies between 2/3 and
		// 4/3. For example, base 720 with x = 0.2 above the midpoint gives (int)(720 × 1.2) = 864.
		int i=0;
		for(i=0;i<5;i++){
			double r=Math.random();
			double r2=Math.random()/3;
			if(r>0.5){r2+=1;}
			else {r2=1-r2;}
			goodsprice[i]=General.IntToStr((int)(General.StrToInt(pricestarder[slot[i]]) * r2));
		}
	}
	
	
	//随机事件，改变房价或某件商品的价格。
	public String GeneratePriceEvent(){
		// Returns the text of at most one price change, or null. With probability 0.1 the house
		// price moves instead, ×0.95 or ×1.1 with equal odds; for example, 1,023,000 becomes
		// 971,850 or 1,125,300. Otherwise the slots are scanned in order.
		String s=null;
		if(Math.random()<0.1){
			if(Math.random()<0.5){
				houseprice = General.IntToStr((int)(General.StrToInt(houseprice) * 0.95));
				s="        小道消息疯传：“第二套购房贷款政策要收紧！”购房者纷纷持币观望。";
			}else{
				houseprice = General.IntToStr((int)(General.StrToInt(houseprice) * 1.1));
				s="        砖家说：“中国房地产市场在2020年以前不会出现泡沫！房价将持续上涨。”";
			}
		}else{
			int i=0;
			while(i<5){
				double r;
				// Each slot has a 0.2 chance to change. The first one that changes is tripled or
				// halved and returns its text, so later slots are never touched. The chance of no
				// event at all is 0.9 × 0.8^5 ≈ 0.29.
				if(Math.random()<0.8){//商品不变价
					i++;
				}else{//商品变价，返回第一个变价商品的事件
					r=Math.random();
					if(r<0.5){
						// For example, a price of 300 becomes 900 or 150 (halving truncates to
						// int).
						goodsprice[i]=General.IntToStr(General.StrToInt(goodsprice[i])*3);
					}else{
						goodsprice[i]=General.IntToStr((int)(General.StrToInt(goodsprice[i])*0.5));
					}
					
					// The text is picked with the same r that chose the direction: below 0.5 is
					// the rise text, otherwise the fall text.
					switch(slot[i]){
						case 0:
							if(r<0.5){
								return "        第一届绿豆产销行情研讨会悄悄召开，与会代表认为现在不该卖绿豆，要卖也要少卖！";
							}else{
								return "        小学生们都说：“吃绿豆棒冰的人没有品位，上流社会都吃哈根达斯。”绿豆销量大减。";
							}
						case 1:
							if(r<0.5){
								return "        乡亲们奔走相告：“养猪不赚钱！大家都去城里打工去吧！”猪肉产量大减。";
							}else {
								return "        最新研究表明：吃猪肉不如吃牛肉。";
							}
						case 2:
							if(r<0.5){
								return "        口号“每天一杯奶，强壮中国人”传遍祖国大江南北。";
							}else{
								return "        医院的医生偷偷说：“毒奶粉会造成婴儿肾结石。”";
							}
						case 3:
							if(r<0.5){
								return "        周局长喜欢抽高档香烟，一条才卖1500，人们纷纷效仿，高档香烟卖脱销了。";
							}else{
								return "        城市生活报：“抽高档香烟被人肉，周局长违纪落马！”没人敢抽高档香烟了。";
							}
						case 4:
							if(r<0.5){
								return "        电视里说：“用山寨手机打电话不要钱！”山寨手机卖疯了。";
							}else{
								return "        有人投诉：“用山寨手机，话费莫名被狂扣。”没人敢用山寨手机了。";
							}
						case 5:
							if(r<0.5){
								return "        城市生活报：“经济回暖带动消费，天价白酒供不应求。”";
							}else{
								return "        城市生活报：“严查酒驾！酒后驾驶拘留15天！”天价白酒遭受冷遇。";
							}
						case 6:
							if(r<0.5){
								return "        各大论坛疯传：“艳照光碟娱乐大众！强烈建议人手一份！”";
							}else{
								return "        “私传艳照是违法行为！”标语出现在街头，没人敢买艳照光碟了。";
							}
						case 7:
							if(r<0.5){
								return "        经销商说：“工厂产能不足，提车必须加价！”";
							}else{
								return "        城市生活报：“低碳生活成流行趋势，放弃开车改乘公共交通成时尚之举。”";
							}
						// A slot value outside 0 to 7 returns null.
						default:
							return s;
					}
				}
			}
		}
		return s;
	}
	
	
	//生成随机事件
	public String GenerateEvent(){
		// Returns this week's life event text, or null. Otherwise an event happens when r ≥ 0.7
		// (probability 0.3), and a second draw picks the outcome. There are eleven bands 0.0714
		// wide up to 0.7854, then four bands 0.025 wide up to 0.8854, and nothing above that; for
		// example, a second draw of 0.82 gives the 100,000 prize.
		String s=null;
		double r=Math.random();
		boolean nogoods=true;
		for(int i=0;i<5;i++){
			if(myslot[i]!=-1){nogoods=false;break;}
		}
		// For example, cash 200 plus deposit 250 makes 450, which is under 500, so 3000 cash is
		// added.
		if(nogoods && (General.StrToInt(cash) + General.StrToInt(deposit))<500)
		{
			cash = General.IntToStr(General.StrToInt(cash)+3000);
			s="        我身无分文流落街头，走投无路之际，一个好心人看我可怜，给了我3000块！";
		}else if(r>=0.7){
			r=Math.random();
			if(r<0.0714){
				// Percentage losses truncate to int; for example, 3000 × 0.95 gives 2850.
				cash = General.IntToStr((int)(General.StrToInt(cash) * 0.95));
				s="        我怜悯光着膀子趴在地上装残疾的年轻人。现金减少5%!";
			}else if(r<0.1428){
				// Health is not floored here; lower health makes GenerateSick more likely to
				// return a sickness.
				health = General.IntToStr(General.StrToInt(health) - 1);
				s="        飞涨的房价让我揪心。健康减1！";
			}else if(r<0.2142){
				cash = General.IntToStr((int)(General.StrToInt(cash) * 0.9));
				s="        吃多了咸菜馒头的我没经住大鱼大肉的诱惑，忍不住腐败了一次，现金减少10%！";
			}else if(r<0.2856){
				health = General.IntToStr(General.StrToInt(health) - 5);
				s="        一个穿制服的人说要和我玩“躲猫猫”。健康减少5！";
			}else if(r<0.3570){
				health = General.IntToStr(General.StrToInt(health) - 3);
				s="        我过斑马线时被车撞了，经鉴定当时对方车速70码。健康减少3！";
			}else if(r<0.4284){
				health = General.IntToStr(General.StrToInt(health) - 2);
				s="        我问以前的老板要工钱，老板找人把我给打了。健康减少2！";
			}else if(r<0.4998){
				cash = General.IntToStr((int)(General.StrToInt(cash) * 0.85));
				s="        一辆摩托从我身边飞驰而过。“我的包！我的包！”现金减少15%！";
			}else if(r<0.5712){//银行收费，贬值
				deposit = General.IntToStr((int)(General.StrToInt(deposit) * 0.99));
				s="        银行：小额账户要收管理费！存款减少1%！";
			}else if(r<0.6426){
				cash = General.IntToStr((int)(General.StrToInt(cash) * 0.8));
				s="        开发商倒闭，我的集资款全打了水漂。现金减少20%！";
			}else if(r<0.7140){
				health = General.IntToStr(General.StrToInt(health) - 1);
				s="        为了攒钱每天只能吃咸菜馒头。健康减1！";
			}else if(r<0.7854){
				health = General.IntToStr(General.StrToInt(health) - 1);
				s="        我走在人行道上，天上掉下一个花盆把我砸晕了。健康减少1！";
			}else if(r<0.8104){
				cash = General.IntToStr(General.StrToInt(cash) + 50000);
				s="        最近股市大涨，我被套的股票赚钱啦。现金增加5万！";
			}else if(r<0.8354){
				cash = General.IntToStr(General.StrToInt(cash) + 100000);
				s="        买彩票中了10万块！发啦！";
			}else if(r<0.8604){
				deposit = General.IntToStr((int)(General.StrToInt(deposit) * 0.5));
				s="        遭遇金融危机，百年银行倒闭！存款减少50%！";
			}else if(r<0.8854){
				// The last band only shows a message with the player name from General.GetName and
				// changes no state.
				String[] sName=General.GetName();
				s="        一群小学生举着鲜花站在马路两边，高喊：“祝"+sName[0]+"同志早日买到房子,娶上媳妇！”";
			}
		}
		
		return s;
	}

	//返回0健康，1轻微生病，2重症。
	public int GenerateSick(){
		// Returns 0, 1 or 2 from one draw r. With health under 80, r < 0.1 gives 2. Otherwise the
		// same r gives 1 when it is below (100 - health)/100. Health 90 gives 1 for r < 0.1, and
		// health 100 never gives 1. With health 70, r = 0.05 gives 2 and r = 0.2 gives 1, since
		// 0.2 < 0.3.
		int i=0;
		double r=Math.random();
		if((General.StrToInt(health)<80) && (r<0.1)){
			i=2;
		}else{
			double r2=(100-(double)General.StrToInt(health)) / 100;
			if(r<r2){
				i=1;
			}
		}
		return i;
	}

	//返回头衔。
	public String GenerateTitle(int n){
		// Maps a standing score to one of seven titles by falling thresholds: exactly 100, then at
		// least 99, 97, 95, 93 and 91, then anything lower. Standing 96 falls in the ≥95 band.
		// Values above 100 land in the ≥99 band, because only 100 matches the first test.
		String s = "";
		if(n== 100){
			s = "名垂千古";
		}
		else if(n>=99){
			s = "流芳百世";
		}
		else if(n>=97){
			s = "模范青年";
		}
		else if(n>=95){
			s = "守法公民";
		}
		else if(n>=93){
			s = "黑心小贩";
		}
		else if(n>=91){
			s = "无良奸商";
		}
		else{
			s = "遗臭万年";
		}
		return s;
	}

	/**
	 * Every id gets the same bare dialog, with no title and the soft keyboard hidden. Its content
	 * is filled in onPrepareDialog, which Android calls before each showDialog, so each display
	 * reflects the current state.
	 */
	@Override
	protected Dialog onCreateDialog(int id){
		Dialog dialog=new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}
    /**
     * Fills the dialog for the requested id and wires its buttons. The dismiss listener set after
     * the switch applies to every id.
     */
    @Override
    protected void onPrepareDialog(int id,final Dialog dialog)
    {
        switch (id)
        {
        case 4:
            //mfj_buy_dialog
            boolean nospace=false;
            // There is no room when free storage is 0, or when all five inventory slots are used
            // (myslot[4] filled) and none of them holds the selected goods. Holding the goods
            // already lets the purchase merge into that slot.
            if (General.StrToInt(space) == 0) nospace=true;
            else {
                if (myslot[4] != -1 ) nospace=true;
                for (int i=0;i<5;i++) {
                    if (myslot[i]==slot[selectedslot]) {nospace=false;}
                }
            }
            if (nospace) {
                //mfj_messagebox_dialog
                dialog.setContentView(R.layout.mfj_messagebox_dialog);
                SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
                TextView text=(TextView)dialog.findViewById(R.id.text);
                text.setText("        您的出租屋已没有足够空间！");
                Button cancel=(Button)dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();                       
                    }});
            }
            else {
                dialog.setContentView(R.layout.mfj_buy_dialog);
                SetResourcefromUrl("mfj_buybg",R.id.buybg,dialog,true);
                // The suggested amount is what the cash affords, capped by free storage. For
                // example, 3000 cash at price 170 gives 17, which becomes 10 if only 10 storage is
                // free.
                int buynbr=General.StrToInt(cash)/General.StrToInt(goodsprice[selectedslot]);
                if ( buynbr > General.StrToInt(space)) buynbr=General.StrToInt(space);
                TextView tbuyname=(TextView)dialog.findViewById(R.id.buyname);
                tbuyname.setText(goodsname[slot[selectedslot]]);
                final EditText ebuynbr=(EditText)dialog.findViewById(R.id.buynbr);
                ebuynbr.setText(Integer.toString(buynbr));
                ebuynbr.selectAll();
                Button submit=(Button)dialog.findViewById(R.id.submit);
                submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Empty text leaves 0, and the click then does nothing. Non-numeric text
                        // or a total above cash rewrites the field with the affordable amount. An
                        // amount above free storage rewrites it with the free storage. Each
                        // correction returns, so the player must confirm again.
                        int realbuynbr=0;
                        String sbuynbr=String.valueOf(ebuynbr.getText());
                        if (sbuynbr != null && !sbuynbr.equals("")) {
                            try {realbuynbr=Integer.parseInt(sbuynbr);}
                            catch (NumberFormatException e) {ebuynbr.setText(Integer.toString(General.StrToInt(cash)/General.StrToInt(goodsprice[selectedslot])));return;}
                        }
                        if (General.StrToInt(cash) < (General.StrToInt(goodsprice[selectedslot]))*realbuynbr) {
                            ebuynbr.setText(Integer.toString(General.StrToInt(cash)/General.StrToInt(goodsprice[selectedslot])));
                            return;
                        }
                        if (realbuynbr == 0) {return;}
                        if (realbuynbr > General.StrToInt(space)) {
                            realbuynbr=General.StrToInt(space);
                            ebuynbr.setText(Integer.toString(realbuynbr));
                            return;
                        }
                        cash=General.IntToStr(General.StrToInt(cash)-(General.StrToInt(goodsprice[selectedslot]))*realbuynbr);
                        // Inventory is packed at the front, so a slot already holding these goods
                        // always comes before the first empty slot.
                        for (int i=0;i<5;i++) {
                            if (myslot[i]==slot[selectedslot]) {
                                // Buying more of held goods stores the count-weighted average
                                // cost, truncated. For example, 10 held at 100 plus 5 bought at
                                // 130 gives (1000 + 650) / 15 = 110.
                                mygoodsprice[i]=General.IntToStr((General.StrToInt(mygoodsnbr[i])*General.StrToInt(mygoodsprice[i])+(General.StrToInt(goodsprice[selectedslot]))*realbuynbr)/(General.StrToInt(mygoodsnbr[i])+realbuynbr));
                                mygoodsnbr[i]=General.IntToStr(General.StrToInt(mygoodsnbr[i])+realbuynbr);
                                space=General.IntToStr(General.StrToInt(space)-realbuynbr);
                                break;
                            }
                            // A new goods type takes the first empty slot, with the current market
                            // price as its cost.
                            if (myslot[i]==-1) {myslot[i]=slot[selectedslot];mygoodsprice[i]=goodsprice[selectedslot];mygoodsnbr[i]=General.IntToStr(realbuynbr);space=General.IntToStr(General.StrToInt(space)-realbuynbr);break;}
                        }
                        dialog.dismiss();
                        ShowMyGoods();
                    }});
                
                Button cancel=(Button)dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            }
            break;
        case 5:
            // The sell price is the current market price of the same goods. -1 means no market
            // slot carries them this week, and a message replaces the sell form.
            int sellprice=-1;
            for (int i=0;i<5;i++) {
                if (slot[i]==myslot[selectedmyslot]) {
                    sellprice=General.StrToInt(goodsprice[i]);
                    break;
                }
            }
            if (sellprice == -1) {
                //mfj_messagebox_dialog
                dialog.setContentView(R.layout.mfj_messagebox_dialog);
                SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
                TextView text=(TextView)dialog.findViewById(R.id.text);
                text.setText("        这里好像没有人做"+goodsname[myslot[selectedmyslot]]+"生意哟！");
                Button cancel=(Button)dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }});
            }
            else {
                dialog.setContentView(R.layout.mfj_sell_dialog);
                SetResourcefromUrl("mfj_sellbg",R.id.sellbg,dialog,true);
                // The field starts with the whole held count.
                final int sellnbr=General.StrToInt(mygoodsnbr[selectedmyslot]);
                TextView tsellname=(TextView)dialog.findViewById(R.id.sellname);
                tsellname.setText(goodsname[myslot[selectedmyslot]]);
                final EditText esellnbr=(EditText)dialog.findViewById(R.id.sellnbr);
                esellnbr.setText(Integer.toString(sellnbr));
                esellnbr.selectAll();
                final int fsellprice=sellprice;
                Button submit=(Button)dialog.findViewById(R.id.submit);
                submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Non-numeric text becomes Integer.MAX_VALUE, so the next check clamps it
                        // to the held count and rewrites the field. Empty text leaves 0 and does
                        // nothing.
                        int realsellnbr=0;
                        String ssellnbr=String.valueOf(esellnbr.getText());
                        if (ssellnbr != null && !ssellnbr.equals("")) {
                            try {realsellnbr=Integer.parseInt(ssellnbr);}
                            catch (NumberFormatException e) {realsellnbr=Integer.MAX_VALUE;}
                        }
                        if (realsellnbr==0) {return;}
                        if (realsellnbr > General.StrToInt(mygoodsnbr[selectedmyslot])) {
                            realsellnbr=General.StrToInt(mygoodsnbr[selectedmyslot]);
                            esellnbr.setText(Integer.toString(realsellnbr));
                            return;
                        }
                        // The goods index is read before the slot can be shifted away below.
                        int goodsselled=myslot[selectedmyslot];
                        // For example, selling 3 of 10 at 200 adds 600 cash and leaves 7, with the
                        // average cost kept.
                        cash=General.IntToStr(General.StrToInt(cash)+fsellprice*realsellnbr);
                        if (realsellnbr < General.StrToInt(mygoodsnbr[selectedmyslot])) {
                            mygoodsnbr[selectedmyslot]=General.IntToStr(General.StrToInt(mygoodsnbr[selectedmyslot])-realsellnbr);
                        }
                        else {
                            // Selling out a slot shifts every later slot one place left and
                            // empties slot 4, which keeps inventory packed. For example, selling
                            // slot 1 of [A, B, C, -1, -1] leaves [A, C, -1, -1, -1].
                            for (int i=selectedmyslot;i<5;i++) {
                                if (i<4) {
                                    myslot[i]=myslot[i+1];
                                    mygoodsprice[i]=mygoodsprice[i+1];
                                    mygoodsnbr[i]=mygoodsnbr[i+1];
                                }
                                else {
                                    myslot[i]=-1;
                                    mygoodsprice[i]=General.IntToStr(-1);
                                    mygoodsnbr[i]=General.IntToStr(-1);
                                }
                            }
                        }
                        space=General.IntToStr(General.StrToInt(space)+realsellnbr);
                        selectedmyslot=-1;
                        btn_sell.setEnabled(false);
                        // Selling goods 6 costs 1 standing and goods 2 costs 2. The same dialog is
                        // reused for the notice, and inventory is redrawn when it closes.
                        if (goodsselled == 6) {
                            standing=General.IntToStr(General.StrToInt(standing)-1);
                            dialog.setContentView(R.layout.mfj_messagebox_dialog);
                            SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
                            TextView text=(TextView)dialog.findViewById(R.id.text);
                            text.setText("        传播淫秽内容是违法行为，我的名声变差了！");
                            Button cancel=(Button)dialog.findViewById(R.id.cancel);
                            cancel.setOnClickListener(new OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ShowMyGoods();
                                }});
                        }
                        else if (goodsselled ==2) {
                            standing=General.IntToStr(General.StrToInt(standing)-2);
                            dialog.setContentView(R.layout.mfj_messagebox_dialog);
                            SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
                            TextView text=(TextView)dialog.findViewById(R.id.text);
                            text.setText("        卖毒奶粉残害祖国下一代，我的名声变差了！");
                            Button cancel=(Button)dialog.findViewById(R.id.cancel);
                            cancel.setOnClickListener(new OnClickListener(){
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                    ShowMyGoods();
                                }});
                        }
                        else
                        {dialog.dismiss();
                        ShowMyGoods();}
                    }});
                
                Button cancel=(Button)dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            }
            break;
        case 6:
        {
            //mfj_messagebox_dialog
            dialog.setContentView(R.layout.mfj_messagebox_dialog);
            SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
            TextView text=(TextView)dialog.findViewById(R.id.text);
            // Shows the price event text. Dismissing it redraws the market with the changed prices
            // and only then starts the life-event step.
            text.setText(priceevent);
            Button cancel=(Button)dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ShowGoods();
                    if (handler != null) {
                        Message msg = handler.obtainMessage();
                        handler.sendMessage(msg);
                    }
                }});
            break;
        }
        case 7:
            dialog.setContentView(R.layout.mfj_messagebox_dialog);
            SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
            TextView text1=(TextView)dialog.findViewById(R.id.text);
            // Shows the life event text. Dismissing it redraws cash and inventory, then continues
            // to the sickness step.
            text1.setText(event);
            Button cancel1=(Button)dialog.findViewById(R.id.cancel);
            cancel1.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ShowMyGoods();
                    if (handler != null) {
                        Message msg = handlersick.obtainMessage();
                        handlersick.sendMessage(msg);
                    }
                }});
            break;
        // Bank menu whose two buttons switch this same dialog to the amount form. Leave just
        // closes it.
        case 8:
            //mfj_bankask_dialog
            dialog.setContentView(R.layout.mfj_bankask_dialog);
            SetResourcefromUrl("mfj_bankbg",R.id.bankbg,dialog,true);
            Button save=(Button)dialog.findViewById(R.id.save);
            save.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.setContentView(R.layout.mfj_bank_dialog);
                    SetResourcefromUrl("mfj_bankbg",R.id.bankbg,dialog,true);
                    TextView text=(TextView)dialog.findViewById(R.id.text);
                    text.setText("存");
                    final EditText edit=(EditText)dialog.findViewById(R.id.money);
                    // Deposits start with all cash filled in.
                    edit.setText(Integer.toString(General.StrToInt(cash)));
                    edit.selectAll();
                    Button submit=(Button)dialog.findViewById(R.id.submit);
                    submit.setBackgroundResource(R.drawable.btnbg_mfj_cq);
                    submit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String money=String.valueOf(edit.getText());
                            if (money == null || money.equals("")) {
                                ;
                            }
                            else {
                                // Only 0 up to the current cash is accepted; any other number
                                // rewrites the field with the maximum and waits. Empty text just
                                // closes the dialog.
                                if (Integer.parseInt(money) > General.StrToInt(cash) || Integer.parseInt(money) < 0) {
                                    edit.setText(Integer.toString(General.StrToInt(cash)));
                                    return;
                                }
                                cash=General.IntToStr(General.StrToInt(cash)-Integer.parseInt(money));
                                deposit=General.IntToStr(General.StrToInt(deposit)+Integer.parseInt(money));
                            }    
                                dialog.dismiss();
                                ShowMyGoods();
                            }});
                    Button cancel=(Button)dialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }});
                }});
            Button get=(Button)dialog.findViewById(R.id.get);
            get.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.setContentView(R.layout.mfj_bank_dialog);
                    SetResourcefromUrl("mfj_bankbg",R.id.bankbg,dialog,true);
                    TextView text=(TextView)dialog.findViewById(R.id.text);
                    text.setText("取");
                    final EditText edit=(EditText)dialog.findViewById(R.id.money);
                    // Withdrawals start with the whole deposit filled in.
                    edit.setText(Integer.toString(General.StrToInt(deposit)));
                    edit.selectAll();
                    Button submit=(Button)dialog.findViewById(R.id.submit);
                    submit.setBackgroundResource(R.drawable.btnbg_mfj_qq);
                    submit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String money=String.valueOf(edit.getText());
                            if (money == null || money.equals("")) {
                                ;
                            }
                            else {
                                // Only 0 up to the current deposit is accepted, with the same
                                // rewrite-and-wait rule as deposits.
                                if (Integer.parseInt(money) > General.StrToInt(deposit) || Integer.parseInt(money) < 0) {
                                    edit.setText(Integer.toString(General.StrToInt(deposit)));
                                    return;
                                }
                                deposit=General.IntToStr(General.StrToInt(deposit)-Integer.parseInt(money));
                                cash=General.IntToStr(General.StrToInt(cash)+Integer.parseInt(money));
                            }    
                                dialog.dismiss();
                                ShowMyGoods();
                            }});
                    Button cancel=(Button)dialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }});
                }});
            Button leave=(Button)dialog.findViewById(R.id.leave);
            leave.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            break;
        case 10:
            // Full health needs no treatment. Otherwise the cost is 5000 per missing health point;
            // for example, health 95 costs 25,000.
            if (General.StrToInt(health) == 100) {
                dialog.setContentView(R.layout.mfj_hospitalnomoney_dialog);
                SetResourcefromUrl("mfj_hospitalbg",R.id.hospitalbg,dialog,true);
                TextView text=(TextView)dialog.findViewById(R.id.text);
                text.setText("        医生一把把我推出来。“身体好好的瞎转悠啥，别总是不务正业！”");
                Button cancel=(Button)dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();                       
                    }});
            }
            else {
                // With too little cash only the cost is shown. With enough, paying restores health
                // to 100.
                if (General.StrToInt(cash) < (100-General.StrToInt(health))*5000) {
                    dialog.setContentView(R.layout.mfj_hospitalnomoney_dialog);
                    SetResourcefromUrl("mfj_hospitalbg",R.id.hospitalbg,dialog,true);
                    TextView text=(TextView)dialog.findViewById(R.id.text);
                    text.setText("        看病需要花费"+Integer.toString((100-General.StrToInt(health))*5000)+"，你的现金不足！");
                    Button cancel=(Button)dialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();                       
                        }});
                }
                else {
                    //mfj_hospital_dialog
                    dialog.setContentView(R.layout.mfj_hospital_dialog);
                    SetResourcefromUrl("mfj_hospitalbg",R.id.hospitalbg,dialog,true);
                    TextView text=(TextView)dialog.findViewById(R.id.text);
                    text.setText("        看病需要花费"+Integer.toString((100-General.StrToInt(health))*5000)+"！");
                    Button submit=(Button)dialog.findViewById(R.id.submit);
                    submit.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cash=General.IntToStr(General.StrToInt(cash)-(100-General.StrToInt(health))*5000);
                            health=General.IntToStr(100);
                            dialog.dismiss();
                            ShowMyGoods();
                        }});
                    Button cancel=(Button)dialog.findViewById(R.id.cancel);
                    cancel.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }});               
                    }
            }
                break;
        case 11:
            // Needs at least 100,000 cash.
            if (General.StrToInt(cash) < 100000) {
                dialog.setContentView(R.layout.mfj_hospitalnomoney_dialog);
                SetResourcefromUrl("mfj_zjbg",R.id.hospitalbg,dialog,true);
                TextView text=(TextView)dialog.findViewById(R.id.text);
                text.setText("        “没有十万块也敢来租房？！”中介把我赶了出来。");
                Button cancel=(Button)dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();                       
                    }});
            }
            else {
                //mfj_hospital_dialog
                dialog.setContentView(R.layout.mfj_hospital_dialog);
                SetResourcefromUrl("mfj_zjbg",R.id.hospitalbg,dialog,true);
                TextView text=(TextView)dialog.findViewById(R.id.text);
                text.setText("        要花100000租更大一些的房子吗？");
                Button submit=(Button)dialog.findViewById(R.id.submit);
                submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Paying raises both the limit and free storage by 10, so goods already
                        // held keep their room.
                        cash=General.IntToStr(General.StrToInt(cash)-100000);
                        spacelimit=General.IntToStr(General.StrToInt(spacelimit)+10);
                        space=General.IntToStr(General.StrToInt(space)+10);
                        dialog.dismiss();
                        ShowMyGoods();
                    }});
                Button cancel=(Button)dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});               
                }
                break;
        case 12:
            // The purchase is offered only when cash plus deposit covers the house price.
            if (General.StrToInt(cash)+General.StrToInt(deposit) < General.StrToInt(houseprice)) {
                dialog.setContentView(R.layout.mfj_hospitalnomoney_dialog);
                SetResourcefromUrl("mfj_housesellerbg",R.id.hospitalbg,dialog,true);
                TextView text=(TextView)dialog.findViewById(R.id.text);
                text.setText("        售楼小姐打量了我一番，顾自喝茶去了。");
                Button cancel=(Button)dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();                       
                    }});
            }
            else {
                //mfj_hospital_dialog
                dialog.setContentView(R.layout.mfj_hospital_dialog);
                SetResourcefromUrl("mfj_housesellerbg",R.id.hospitalbg,dialog,true);
                TextView text=(TextView)dialog.findViewById(R.id.text);
                text.setText("        要花"+General.StrToInt(houseprice)+"买下房子吗？");
                Button submit=(Button)dialog.findViewById(R.id.submit);
                submit.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cash is used first and the rest comes from the deposit. For example,
                        // cash 300,000 and deposit 800,000 against 1,023,000 leave cash 0 and
                        // deposit 77,000.
                        if (General.StrToInt(cash) >= General.StrToInt(houseprice)) cash=General.IntToStr(General.StrToInt(cash)-General.StrToInt(houseprice));
                        else {
                            deposit=General.IntToStr(General.StrToInt(deposit)-(General.StrToInt(houseprice)-General.StrToInt(cash)));
                            cash=General.IntToStr(0);
                        }
                        dialog.dismiss();
                        ShowMyGoods();
                        GameOver();DeleteSave();
                        // A win undoes the failure recorded at start: s_fail -1 and s_succ +1. The
                        // 52 recorded weeks become the real count (for example, week 30 adds -22),
                        // and the placeholder standing of 100 becomes the real standing.
                        s_succ = General.IntToStr(General.StrToInt(s_succ) + 1);s_fail = General.IntToStr(General.StrToInt(s_fail) - 1);
                        s_week = General.IntToStr(General.StrToInt(s_week) + General.StrToInt(week) - 52);
                        s_standing = General.IntToStr(General.StrToInt(s_standing) + General.StrToInt(standing) - 100);
                        // s_minweek keeps the lowest winning week.
                        if (General.StrToInt(week) < General.StrToInt(s_minweek)) s_minweek=week;
                        // The reward is the money left in whole millions plus 3. For example,
                        // 77,000 left gives 0 + 3 = 3 and 2,400,000 left gives 5. s_maxmoney keeps
                        // the largest reward.
                        int money=(General.StrToInt(cash)+General.StrToInt(deposit))/1000000;
                        if (General.StrToInt(s_maxmoney) < money+3) s_maxmoney=General.IntToStr(money+3);
                        SaveScore(">");
                        showDialog(13);
                    }});
                Button cancel=(Button)dialog.findViewById(R.id.cancel);
                cancel.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});               
                }
                break;
        case 13:
            //mfj_success
            dialog.setContentView(R.layout.mfj_success_dialog);
            SetResourcefromUrl("mfj_success",R.id.success,dialog,true);
            TextView tweek=(TextView)dialog.findViewById(R.id.time);
            tweek.setText(Integer.toString(General.StrToInt(week))+"周");
            TextView tmoney=(TextView)dialog.findViewById(R.id.money);
            // The worth shown is the house price plus the cash and deposit left.
            tmoney.setText(Integer.toString(General.StrToInt(houseprice)+General.StrToInt(cash)+General.StrToInt(deposit)));
            TextView tstanding=(TextView)dialog.findViewById(R.id.standing);
            tstanding.setText(GenerateTitle(General.StrToInt(standing)));
            TextView tyear=(TextView)dialog.findViewById(R.id.year);
            TextView tmonth=(TextView)dialog.findViewById(R.id.month);
            TextView tday=(TextView)dialog.findViewById(R.id.day);
            // The yyyyMMdd text is split at fixed positions 4, 2 and 2.
            Date currenttime = new Date();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
            String s = dateformat.format(currenttime);
            tyear.setText(s.substring(0, 4));
            tmonth.setText(s.substring(4, 6));
            tday.setText(s.substring(6, 8));
            Button cancel=(Button)dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Computes the same reward as the purchase handler, sends it to the server,
                    // adds it locally through General.ChangeMoney, and reports it in dialog 19.
                    int money=(General.StrToInt(cash)+General.StrToInt(deposit))/1000000;
                    UploadWinMoney(money+3);
                    General.ChangeMoney(money+3);
                    File savefile = new File("/data/data/Buddy.ZF/v11.ini");
                    if(savefile.exists()) savefile.delete();
                    event="        成功买房小V恢复3点体力；买了房我还剩"+Integer.toString(General.StrToInt(cash)+General.StrToInt(deposit))+"，小V额外恢复"+money+"点体力！";
                    showDialog(19);
                }});
                break;
        case 14:
            int spend;
            // Emergency treatment costs 10,000 per missing health point. With more cash than that,
            // the full cost is paid and health restored to 100.
            if (General.StrToInt(cash) > (100-General.StrToInt(health))*10000) {
                spend=(100-General.StrToInt(health))*10000;
                cash=General.IntToStr(General.StrToInt(cash)-spend);
                health=General.IntToStr(100);
            }
            else {
                // Otherwise cash is spent in whole tens of thousands, each buying one health
                // point. For example, health 90 and cash 45,000 spend 40,000 and give health 94
                // and cash 5,000. Under 10,000, all cash is lost and health drops by 1.
                spend=General.StrToInt(cash)/10000*10000;
                if (spend == 0) {
                    spend=General.StrToInt(cash);
                    cash=General.IntToStr(0);
                    health=General.IntToStr(General.StrToInt(health)-1);
                }
                else {
                    health=General.IntToStr(General.StrToInt(health)+General.StrToInt(cash)/10000);
                    cash=General.IntToStr(General.StrToInt(cash)-spend);
                }
            }
            //mfj_messagebox_dialog
            dialog.setContentView(R.layout.mfj_messagebox_dialog);
            SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
            TextView text3=(TextView)dialog.findViewById(R.id.text);
            text3.setText("        我由于劳累过度晕倒在街头，好心人送我去了医院，花掉急救费"+spend+"元！");
            Button cancel3=(Button)dialog.findViewById(R.id.cancel);
            cancel3.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    ShowMyGoods();
                }});
            break;
        // Failure screen with today's date. Closing it deletes the v11 save file.
        case 15:
            //mfj_fail
            dialog.setContentView(R.layout.mfj_fail_dialog);
            SetResourcefromUrl("mfj_fail",R.id.fail,dialog,true);
            TextView tyear1=(TextView)dialog.findViewById(R.id.year);
            TextView tmonth1=(TextView)dialog.findViewById(R.id.month);
            TextView tday1=(TextView)dialog.findViewById(R.id.day);
            Date currenttime1 = new Date();
            SimpleDateFormat dateformat1 = new SimpleDateFormat("yyyyMMdd");
            String s1 = dateformat1.format(currenttime1);
            tyear1.setText(s1.substring(0, 4));
            tmonth1.setText(s1.substring(4, 6));
            tday1.setText(s1.substring(6, 8));
            Button cancelf=(Button)dialog.findViewById(R.id.cancel);
            cancelf.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    File savefile = new File("/data/data/Buddy.ZF/v11.ini");
                    if(savefile.exists()) savefile.delete();
                }});
            break;
        // Restart offered while a game is running. The stamp appears while General reports bonus
        // uses left, and the pills button opens MysteryPills.
        case 16:
            //mfj_warning_dialog
            dialog.setContentView(R.layout.mfj_warning_dialog);
            SetResourcefromUrl("mfj_warningbg",R.id.warningbg,dialog,true);
            if (General.GetBuyHouseIncLeft() > 0) {
                ImageView istamp=(ImageView)dialog.findViewById(R.id.pillusedstamp);
                istamp.setBackgroundResource(R.drawable.mp_pillusedstamp);
            }
            Button busepills=(Button)dialog.findViewById(R.id.usepills);
            busepills.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(instance, MysteryPills.class);
                    intent.putExtra("func", "1");intent.putExtra("from", "buyhouse");
                    startActivity(intent);
                }});
            TextView text2=(TextView)dialog.findViewById(R.id.text);
            text2.setText("        一位老爷爷语重心长地对我说：“优秀青年怎么可以半途而废！”重新开始会影响你的成绩，消耗5点体力（剩余"+General.GetMoney()+"点），继续吗？");
            Button submit4=(Button)dialog.findViewById(R.id.submit);
            submit4.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Restarting costs 5 from General's balance. With less than 5, the running
                    // game ends instead and a notice is shown.
                    if (General.GetMoney() < 5) {
                        GameOver();DeleteSave();
                        event="        一个戴红袖章的大妈拉住了我：“体力不足5点，不许进城！”";
                        showDialog(20);
                    }
                    else {
                        General.ChangeMoney(-5);
                        // Settles the abandoned game by swapping its standing placeholder for the
                        // real standing, then records the new game as a 52-week failure with
                        // standing 100. That record is corrected when the new game ends. Flag x is
                        // merged into the score file.
                        s_standing = General.IntToStr(General.StrToInt(s_standing) + General.StrToInt(standing) - 100);
                        s_fail = General.IntToStr(General.StrToInt(s_fail) + 1);
                        s_week = General.IntToStr(General.StrToInt(s_week) + 52);
                        s_standing = General.IntToStr(General.StrToInt(s_standing) + 100);
                        SaveScore("x");
                        // NewGame runs before SaveGame so that the fresh state is written. The
                        // score upload runs on its own thread.
                        NewGame();SaveGame();
                        new Thread() {public void run()
                        {UploadScoreMFJ();}}.start();
                    }
                }});
            Button cancel4=(Button)dialog.findViewById(R.id.cancel);
            cancel4.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});             
            break;
        // Leaving while a game is running saves it before finish(), so LoadGame can restore it.
        case 17:
            //mfj_warning_dialog
            dialog.setContentView(R.layout.mfj_warning_dialog);
            SetResourcefromUrl("mfj_warningbg",R.id.warningbg,dialog,true);
            Button busepillsq=(Button)dialog.findViewById(R.id.usepills);
            busepillsq.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(instance, MysteryPills.class);
                    intent.putExtra("func", "1");intent.putExtra("from", "buyhouse");
                    startActivity(intent);
                }});
            TextView textq=(TextView)dialog.findViewById(R.id.text);
            textq.setText("        关闭后当前游戏进度将会丢失！确定离开吗？");
            Button submitq=(Button)dialog.findViewById(R.id.submit);
            submitq.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    SaveGame();
                    finish();
                }});
            Button cancelq=(Button)dialog.findViewById(R.id.cancel);
            cancelq.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});             
            break;
        // Start with no game in progress: the text shows General's balance.
        case 18:
            //mfj_warning_dialog
            dialog.setContentView(R.layout.mfj_warning_dialog);
            SetResourcefromUrl("mfj_warningbg",R.id.warningbg,dialog,true);
            if (General.GetBuyHouseIncLeft() > 0) {
                ImageView istamp=(ImageView)dialog.findViewById(R.id.pillusedstamp);
                istamp.setBackgroundResource(R.drawable.mp_pillusedstamp);
            }
            Button busepillsdm=(Button)dialog.findViewById(R.id.usepills);
            busepillsdm.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent();
                    intent.setClass(instance, MysteryPills.class);
                    intent.putExtra("func", "1");intent.putExtra("from", "buyhouse");
                    startActivity(intent);
                }});
            TextView textdm=(TextView)dialog.findViewById(R.id.text);
            textdm.setText("        小V剩余"+General.GetMoney()+"点体力,开始买房需要消耗5点体力，成功买房可恢复3点体力，如剩余足够多的钱，小V又可以额外恢复一定的体力，继续吗？");
            Button submitdm=(Button)dialog.findViewById(R.id.submit);
            submitdm.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // Same 5-point cost and the same failure record as dialog 16, but there is no
                    // earlier game to settle, and flag < is merged.
                    if (General.GetMoney() < 5) {
                        event="        一个戴红袖章的大妈拉住了我：“体力不足5点，不许进城！”";
                        showDialog(20);
                    }
                    else {
                        General.ChangeMoney(-5);
                        s_fail = General.IntToStr(General.StrToInt(s_fail) + 1);
                        s_week = General.IntToStr(General.StrToInt(s_week) + 52);
                        s_standing = General.IntToStr(General.StrToInt(s_standing) + 100);
                        NewGame();
                        SaveScore("<");
                        SaveGame();
                        new Thread() {public void run()
                        {UploadScoreMFJ();}}.start();
                    }    
                }});                
            Button canceldm=(Button)dialog.findViewById(R.id.cancel);
            canceldm.setOnClickListener(new OnClickListener(){
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }});
            break;
        case 19:
            //mfj_messagebox_dialog
            dialog.setContentView(R.layout.mfj_messagebox_dialog);
            SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
            TextView textim=(TextView)dialog.findViewById(R.id.text);
            textim.setText(event);
            Button cancelim=(Button)dialog.findViewById(R.id.cancel);
            cancelim.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            break;
        case 20:
            //mfj_messagebox_dialog
            dialog.setContentView(R.layout.mfj_messagebox_dialog);
            SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
            TextView textnm=(TextView)dialog.findViewById(R.id.text);
            textnm.setText(event);
            Button cancelnm=(Button)dialog.findViewById(R.id.cancel);
            cancelnm.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();                       
                }});
            break;
        case 21:
            //mfj_rule_dialog
            dialog.setContentView(R.layout.mfj_rule_dialog);
            SetResourcefromUrl("mfj_rulebg",R.id.messagebg,dialog,true);
            Button cancelr=(Button)dialog.findViewById(R.id.cancel);
            cancelr.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            break;
        // Fatal sickness ends the game while the dialog is being prepared. The save is deleted,
        // standing settled and flag > recorded, as for a loss after week 52.
        case 22:
            GameOver();DeleteSave();
            s_standing = General.IntToStr(General.StrToInt(s_standing) + General.StrToInt(standing) - 100);
            SaveScore(">");
            //mfj_messagebox_dialog
            dialog.setContentView(R.layout.mfj_messagebox_dialog);
            SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
            TextView textd=(TextView)dialog.findViewById(R.id.text);
            textd.setText("        一个漆黑寒冷的夜晚，我再次晕倒在街头。长期的咸菜馒头和揪心的房价，让我再也没能醒过来。。。");
            Button canceld=(Button)dialog.findViewById(R.id.cancel);
            canceld.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            break;
        // Shows the notice that a saved game was loaded.
        case 23:
            //mfj_messagebox_dialog
            dialog.setContentView(R.layout.mfj_messagebox_dialog);
            SetResourcefromUrl("mfj_messagebg",R.id.messagebg,dialog,true);
            TextView textload=(TextView)dialog.findViewById(R.id.text);
            textload.setText("        买不到房不罢休！我又回来啦！成功载入保存的进度。");
            Button cancelload=(Button)dialog.findViewById(R.id.cancel);
            cancelload.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }});
            break;

        }
        // Every dialog returns to the blank layout on dismiss, which drops its views until it is
        // prepared again.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.setContentView(R.layout.blank);
                System.gc();

            }
        });
    }
	/**
	 * While the ranking screen is up, any key rebuilds the game screen. finish must be read before
	 * ShowGame, because ShowGame ends with GameOver, which sets it to true. A game that was
	 * running is then restored by LoadGame from the save written when ranking was opened.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		if (rankshown)
		{
			if (!finish)
			{
				ShowGame();
				LoadGame();
			}
			else
			{
				ShowGame();				
			}	
			return(true);
		}
		else
		{
			// Back with no game running closes the activity; during a game it asks first through
			// dialog 17.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (finish)
				{
					finish();
				}
				else
					showDialog(17);
				return(true);
			}
			else
			{
				return super.onKeyDown(keyCode, msg);	
			}	
		}
	}	
    /**
     * Merges the session deltas in the s_ fields into the score file and writes it back. The file
     * holds the name and password from General.GetName, then succ, fail, week, standing and
     * minweek, each passed through General.Encryptint and General.Encrypt. Last comes the encoded
     * max money followed by a one-character flag. Counts and weeks are added, minweek takes the
     * minimum and max money the maximum.
     */
    public void SaveScore(String flag)
    {    	
    	File f=new File("/data/data/Buddy.ZF/v8.ini"); 
		FileReader fr=null;
		BufferedReader br=null;
		FileWriter fw=null;
		BufferedWriter bw=null;
		String[] namepw=General.GetName();
		String username=namepw[0];
		String userpw=namepw[1];
		String lastflag="o";		
		try {
        	// A missing file is created, and the session deltas are written as they are, with
        	// lastflag o.
        	if (!f.exists())
        	{//文件不存在时，创建文件
    			f.createNewFile();
        	}
        	else
        	{//文件存在时，读入所有账号信息
    			fr=new FileReader(f);
    			br=new BufferedReader(fr);
    			String _succ,_fail,_week,_standing,_minweek,_maxmoney;
				// The first two lines are skipped; the name and password written back always come
				// from General.GetName.
				br.readLine();
				br.readLine();
				_succ=br.readLine();_fail=br.readLine();_week=br.readLine();_standing=br.readLine();_minweek=br.readLine();
				_maxmoney=br.readLine();

				// Missing lines become empty, and empty decoded values fall back to 0, or 52 for
				// minweek, so a short or new file still merges.
				if (_succ==null)_succ="";
				if (_fail==null)_fail="";
				if (_week==null)_week="";
				if (_standing==null)_standing="";
				if (_minweek==null)_minweek="";
				if (_maxmoney==null)_maxmoney="";

				_succ=General.Decrypt(_succ);
				_fail=General.Decrypt(_fail);
				_week=General.Decrypt(_week);
				_standing=General.Decrypt(_standing);
				_minweek=General.Decrypt(_minweek);
				_maxmoney=General.Decrypt(_maxmoney);

				if (_succ.equals("")) _succ="0";
				if (_fail.equals("")) _fail="0";	
				if (_week.equals("")) _week="0";	
				if (_standing.equals("")) _standing="0";
				if (_minweek.equals("")) _minweek="52";
				if (_maxmoney.equals("")) _maxmoney="0";	
				// The flag is taken to be the last character whenever the text contains it. With
				// no flag, lastflag stays o.
				if (_maxmoney.contains("<"))
				{										
					_maxmoney=_maxmoney.substring(0,(_maxmoney.length()-1));
					lastflag="<";	
				}
				else if (_maxmoney.contains(">"))
				{										
					_maxmoney=_maxmoney.substring(0,(_maxmoney.length()-1));
					lastflag=">";
				}
				else if (_maxmoney.contains("x"))
				{										
					_maxmoney=_maxmoney.substring(0,(_maxmoney.length()-1));
					lastflag="x";
				}
				else if (_maxmoney.contains("o"))
				{										
					_maxmoney=_maxmoney.substring(0,(_maxmoney.length()-1));
					lastflag="o";
				}

				// Stored totals are decoded and added to this session's deltas.
				s_succ=General.IntToStr(General.StrToInt(s_succ)+General.Decryptint(Integer.parseInt(_succ)));
				s_fail=General.IntToStr(General.StrToInt(s_fail)+General.Decryptint(Integer.parseInt(_fail)));
				s_week=General.IntToStr(General.StrToInt(s_week)+General.Decryptint(Integer.parseInt(_week)));
				s_standing=General.IntToStr(General.StrToInt(s_standing)+General.Decryptint(Integer.parseInt(_standing)));
				// minweek keeps the smaller value and max money the larger.
				int newmin=General.Decryptint(Integer.parseInt(_minweek));
				if (newmin<General.StrToInt(s_minweek))
					s_minweek=General.IntToStr(newmin);
				newmin=General.Decryptint(Integer.parseInt(_maxmoney));
				if (General.StrToInt(s_maxmoney)<newmin)
					s_maxmoney=General.IntToStr(newmin);
				br.close();
				fr.close();	
        	}

			// All six values are encoded before writing, and nowflag starts from the encoded max
			// money.
			s_succ=General.IntToStr(General.Encryptint(General.StrToInt(s_succ)));
			s_fail=General.IntToStr(General.Encryptint(General.StrToInt(s_fail)));
			s_week=General.IntToStr(General.Encryptint(General.StrToInt(s_week)));
			s_standing=General.IntToStr(General.Encryptint(General.StrToInt(s_standing)));
			s_minweek=General.IntToStr(General.Encryptint(General.StrToInt(s_minweek)));
			s_maxmoney=General.IntToStr(General.Encryptint(General.StrToInt(s_maxmoney)));
			
			//其余组合只保存数字，不带符号
			String nowflag=Integer.toString(General.StrToInt(s_maxmoney));
			// Stored o takes the new flag. Stored < gives o with a new >, otherwise <. Stored >
			// gives x with a new <. Stored x keeps a new > or x. For example, stored > with a new
			// < writes x.
			if (lastflag.equals("o"))
			{//原记录没有<,>,x符号
				nowflag=Integer.toString(General.StrToInt(s_maxmoney))+flag;
			}
			else if (lastflag.equals("<"))
			{//原记录有<符号
				if (flag.equals("<")) 
				{//新记录有<符号
					nowflag=Integer.toString(General.StrToInt(s_maxmoney))+"<";
				}
				else if (flag.equals(">")) 
				{//新记录有>符号
					nowflag=Integer.toString(General.StrToInt(s_maxmoney))+"o";
				}
				else if (flag.equals("o")) 
				{//新记录没有<,>,x符号
					nowflag=Integer.toString(General.StrToInt(s_maxmoney))+"<";
				}
				else if (flag.equals("x")) 
				{//新记录有x符号
					nowflag=Integer.toString(General.StrToInt(s_maxmoney))+"<";
				}

			}
			else if (lastflag.equals(">"))
			{//原记录有>符号
				if (flag.equals("<")) 
				{//新记录有<符号
					nowflag=Integer.toString(General.StrToInt(s_maxmoney))+"x";
				}
			}
			else if (lastflag.equals("x") && !flag.equals("<"))
			{//原记录有x符号
				if (flag.equals(">")) 
				{//新记录有>符号
					nowflag=Integer.toString(General.StrToInt(s_maxmoney))+">";
				}
				else if (flag.equals("x")) 
				{//新记录有x符号
					nowflag=Integer.toString(General.StrToInt(s_maxmoney))+"x";
				}

			}
				
			// FileWriter truncates, so the whole file is rewritten in the same line order it is
			// read.
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			bw.write(username);
			bw.newLine();
			bw.write(userpw);
			bw.newLine();
			bw.write(General.Encrypt(Integer.toString(General.StrToInt(s_succ))));
			bw.newLine();
			bw.write(General.Encrypt(Integer.toString(General.StrToInt(s_fail))));
			bw.newLine();
			bw.write(General.Encrypt(Integer.toString(General.StrToInt(s_week))));
			bw.newLine();
			bw.write(General.Encrypt(Integer.toString(General.StrToInt(s_standing))));
			bw.newLine();
			bw.write(General.Encrypt(Integer.toString(General.StrToInt(s_minweek))));
			bw.newLine();
			bw.write(General.Encrypt(nowflag));
        }
        catch (IOException ex)
        {
        	ex.printStackTrace();
    	}
    	finally
    	{
    		//无论成败都重置统计数据
        	s_succ=General.IntToStr(0);
        	s_fail=General.IntToStr(0);
        	s_week=General.IntToStr(0);
			s_standing=General.IntToStr(0);
			s_minweek=General.IntToStr(52);
			s_maxmoney=General.IntToStr(0);
    		if (br!=null)
    			try{
    				fr.close();
    			}
    			catch(IOException e)
    			{
    				e.printStackTrace();
    			}
    		if (fr!=null)
    			try{
    				br.close();
    			}
    			catch(IOException e)
    			{
    				e.printStackTrace();
    			}
    		if (bw!=null)
    			try{
    				bw.close();
    			}
    			catch(IOException e)
    			{
    				e.printStackTrace();
    			}
    		if (fw!=null)
    			try{
    				fw.close();
    			}
    			catch(IOException e)
    			{
    				e.printStackTrace();
    			}
    	}
    }
	
	/**
	 * Sends the score file to the score server. The file is first renamed to a temporary name, so
	 * a SaveScore running during the upload starts a new file instead of writing into the one
	 * being sent. It blocks on sockets, so its callers run it on a background thread.
	 */
	public void UploadScoreMFJ() {
		Socket s = null;
		Socket s2=null;
		BufferedReader br = null;
		BufferedReader br2 = null;
		FileReader fr = null;
		PrintWriter pw = null;
		boolean frflag=false;
		boolean sent=false;
		
		File v8_file = new File("/data/data/Buddy.ZF/v8.ini");
		// With no score file there is nothing to send.
		if (v8_file.exists()){
    		File tmpfile = new File("/data/data/Buddy.ZF/v8.initmp");
    		v8_file.renameTo(tmpfile);
    		
		// trying to get server
		try {
			// The first connection only returns a host line and a port line and is closed before
			// the second connection opens. Reads on both connections time out after 30 seconds.
			s = new Socket("www.scoreboard.example", 51700);
			s.setSoTimeout(30000);
			br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String DPaddr=br.readLine(); 	//message from server
			int DPport=Integer.parseInt(br.readLine()); 	//message from server
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (s!=null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (DPaddr!=null) {
				try {
					s2=new Socket(DPaddr, DPport);
					s2.setSoTimeout(30000);
					br2 = new BufferedReader(new InputStreamReader(s2.getInputStream(),"GBK"));
					pw=new PrintWriter(new BufferedWriter(new OutputStreamWriter(s2.getOutputStream(),"GBK")),true);
					String messagein = br2.readLine();
					// The session continues only if the first line matches the expected fixed
					// greeting. Then a request code, the stored name and password lines, and the
					// decoded statistics are sent.
					if (messagein.equals("!@#%^DR422f")) {
						pw.println(82);
						fr=new FileReader(tmpfile);
						frflag=true;
						br=new BufferedReader(fr);
						pw.println(br.readLine());
						pw.println(br.readLine());
						// all values are read and decrypted before any of them is sent
						String status2Send=br.readLine();	//succ time
						// Missing lines default to 0, or 52 for minweek, before decoding.
						if (status2Send==null) status2Send="0";
						status2Send=General.Decrypt(status2Send);
						
						String status2SendFail=br.readLine();	//fail time
						if (status2SendFail==null) status2SendFail="0";
						status2SendFail=General.Decrypt(status2SendFail);
						
						String status2SendWeek=br.readLine();	//week
						if (status2SendWeek==null) status2SendWeek="0";
						status2SendWeek=General.Decrypt(status2SendWeek);
						
						String status2SendStanding=br.readLine();	//standing
						if (status2SendStanding==null) status2SendStanding="0";
						status2SendStanding=General.Decrypt(status2SendStanding);
						
						String status2Send2=br.readLine();	//min week
						if (status2Send2==null) status2Send2="52";
						status2Send2=General.Decrypt(status2Send2);
						String status2Send3=br.readLine();	//max money, with a trailing flag character
						if (status2Send3==null) status2Send3="0";
						status2Send3=General.Decrypt(status2Send3);
						// The flag is stripped as in SaveScore, and o is sent when there is none.
						String status2Send4="o";
						if (status2Send3.contains("o")) {
							status2Send4="o";
							status2Send3=status2Send3.substring(0, status2Send3.length()-1);
						} else if (status2Send3.contains("<")) {
							status2Send4="<";
							status2Send3=status2Send3.substring(0, status2Send3.length()-1);
						} else if (status2Send3.contains(">")) {
							status2Send4=">";
							status2Send3=status2Send3.substring(0, status2Send3.length()-1);
						} else if (status2Send3.contains("x")) {
							status2Send4="x";
							status2Send3=status2Send3.substring(0, status2Send3.length()-1);
						}
						status2Send3=Integer.toString(General.Decryptint(Integer.parseInt(status2Send3)));
						status2Send3=status2Send3+status2Send4;
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2Send))));	//succ time
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2SendFail))));	//fail time
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2SendWeek))));	//week
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2SendStanding))));	//standing
						// Min week and max money share one line, separated by '|', with the flag
						// after the number.
						pw.println(Integer.toString(General.Decryptint(Integer.parseInt(status2Send2)))+"|"+status2Send3);	//min week | max money
						// sent only shows that writing raised no error; no reply is read.
						sent=!pw.checkError();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br!=null) {
						try {
							br.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (frflag) {
						try {
							fr.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// The temporary file is deleted only after a send without errors.
					if (sent) tmpfile.delete();
					if (br2!=null) {
						try {
							br2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (pw!=null) {
						pw.close();
					}
					if (s2!=null) {
						try {
							s2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (s!=null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// After a failed send, the file is renamed back unless a new score file appeared during
		// the upload; in that case the temporary file stays in place.
		if (!sent && !v8_file.exists()) tmpfile.renameTo(v8_file);
    	}
	}
	
	/**
	 * Fetches one ranking page and fills the r_ fields with newline-joined columns, plus rankpage,
	 * recordnbr and gamenbr. It posts to handler only when the first server gives no address or
	 * the first connection fails; otherwise the caller posts after it returns.
	 */
	public void GetOnePageRankingMFJ(int nbr) {
		Socket s = null;
		Socket s2=null;
		BufferedReader br = null;
		BufferedReader br2 = null;
		PrintWriter pw = null;
		
		// Columns are cleared first, so any failure leaves empty columns rather than the previous
		// page.
		r_user="";
		r_rank="";
		r_maxmoney="";
		r_minweek="";
		r_avgweek="";
		r_avgstanding="";
		r_gamenbr="";
		String credential[]=General.GetName();
		String id=credential[0];
		String pw2=credential[1];
				
		// trying to get server
		try {
			s = new Socket("www.scoreboard.example", 51700);
			s.setSoTimeout(30000);
			br = new BufferedReader(new InputStreamReader(s.getInputStream()));
			String DPaddr=br.readLine(); 	//message from server
			int DPport=Integer.parseInt(br.readLine()); 	//message from server
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (s!=null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (DPaddr!=null) {
				try {
					s2=new Socket(DPaddr, DPport);
					s2.setSoTimeout(30000);
					br2 = new BufferedReader(new InputStreamReader(s2.getInputStream(),"GBK"));
					pw=new PrintWriter(new BufferedWriter(new OutputStreamWriter(s2.getOutputStream(),"GBK")),true);
					String messagein = br2.readLine();
					// Once the greeting matches, the request is sent: a code line, the page
					// number, then the name and password from General.GetName.
					if (messagein.equals("!@#%^DR422f")) {
						//messages sent from here
						pw.println(31);
						pw.println(nbr);
						pw.println(id);
						pw.println(pw2);
						// The reply begins with the page actually served, the record count, and
						// the game count that the rank button compares with 10.
						rankpage=Integer.parseInt(br2.readLine());
						recordnbr=Integer.parseInt(br2.readLine());
						gamenbr=Integer.parseInt(br2.readLine());
						if (recordnbr>0) {
							messagein = br2.readLine();
							// Rank numbers are computed here, not sent, at 20 rows per page: page
							// 3 starts at 41, and each further user line adds one.
							int j=(rankpage-1)*20+1;
							if (messagein!=null) {
								// Each column is a run of lines ending with a fixed terminator
								// line. The first entry gets the column heading and a blank line
								// before it.
								if (!messagein.equals("eo*f#$%c91")) {
									r_user="用户"+"\n\n"+messagein;
									r_rank="排名"+"\n\n"+j;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_user=r_user+"\n"+messagein;
								messagein = br2.readLine();
								j=j+1;
								r_rank=r_rank+"\n"+j;
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_maxmoney="最多恢复体力"+"\n\n"+messagein;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_maxmoney=r_maxmoney+"\n"+messagein;
								messagein = br2.readLine();
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_minweek="最快"+"\n\n"+messagein;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_minweek=r_minweek+"\n"+messagein;
								messagein = br2.readLine();
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_avgweek="平均"+"\n\n"+messagein;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_avgweek=r_avgweek+"\n"+messagein;
								messagein = br2.readLine();
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									// The standing column is received as numbers and shown as
									// titles through GenerateTitle.
									r_avgstanding="名声"+"\n\n"+GenerateTitle(Integer.parseInt(messagein));
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_avgstanding=r_avgstanding+"\n"+GenerateTitle(Integer.parseInt(messagein));
								messagein = br2.readLine();
							}
							
							messagein = br2.readLine();
							if (messagein!=null) {
								if (!messagein.equals("eo*f#$%c91")) {
									r_gamenbr="局数"+"\n\n"+messagein;
								}
							}
							messagein = br2.readLine();
							while (!messagein.equals("eo*f#$%c91")) {
								r_gamenbr=r_gamenbr+"\n"+messagein;
								messagein = br2.readLine();
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (br2!=null) {
						try {
							br2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					if (pw!=null) {
						pw.close();
					}
					if (s2!=null) {
						try {
							s2.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			} else {
				// With no address there is nothing to fetch, so the waiting handler is posted at
				// once to close the progress dialog.
				if (handler!=null) {
					Message msg = handler.obtainMessage();
					handler.sendMessage(msg);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (handler!=null) {
				Message msg = handler.obtainMessage();
				handler.sendMessage(msg);
			}
		} finally {
			if (br!=null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (s!=null) {
				try {
					s.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void ShowOnePageRanking() {
		// Replaces the whole activity layout with the ranking page, so the game views bound in
		// ShowGame are no longer shown. rankshown makes onKeyDown rebuild them.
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
				// Each paging button installs a fresh handler that dismisses its progress dialog
				// and redraws this page from the r_ fields, then fetches on a thread.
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
						// At page 1 nothing is fetched, and the same page is redrawn.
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
						// rankpage is overwritten by the reply, so stepping past the last page
						// shows whatever page the server sends back.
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
						// A very large page number asks for the end; the reply sets rankpage to
						// the page actually returned.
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
				// finish decides whether to reload the game saved when ranking was opened.
				// rankshown is cleared after the rebuild.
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

	/**
	 * Sends a win reward for the current user on a new thread, through the same two-step
	 * connection as the score upload. Failures are only logged; nothing is retried or reported to
	 * the screen.
	 */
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
					// Nothing is sent unless the greeting matches, and no reply is read after
					// sending.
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

	/**
	 * Returns a one-time starting bonus read from the first line of the v36 file through
	 * General.Decrypt and General.Decryptint, or 0. The finally block deletes the file after any
	 * read attempt, including a successful return, so the bonus applies to only one new game.
	 */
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
				// A line that fails to decode or parse gives 0.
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

	/**
	 * Sets an ImageView to a PNG that Ex_ImageLoader fetches from a URL built from a fixed host
	 * and the given name. The view is in the given dialog, or in the activity when dialog is null.
	 * A drawable returned at once is shown immediately; otherwise the view is blanked, the
	 * loader's callback sets the image later, and tip adds a short loading toast. An empty or null
	 * name skips loading and only blanks the view.
	 */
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
			// A null result means the image was not returned at once.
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
			// Same handling as the dialog branch, applied to a view of the activity layout, so the
			// caller must have set that layout first.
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
