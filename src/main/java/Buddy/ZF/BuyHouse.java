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

public class BuyHouse extends Activity {
	private BuyHouse instance;
	boolean finish;
	String[] pricestarder, mygoodsnbr, mygoodsprice, goodsprice, goodsname;
	String s_maxmoney, s_minweek, s_standing, s_fail, s_succ, s_week, week,
			spacelimit, space, standing, health, deposit, cash, houseprice,
			r_gamenbr, r_avgstanding, r_avgweek, r_minweek, r_maxmoney, r_rank,
			r_user, event, priceevent;
	int[] slot, myslot;
	TextView tweek, tspace, tstanding, thealth, tdeposit, tcash, thouseprice;
	TextView[] tmyslotnbr, tmyslotprice, tslotprice;
	Button[] btn_place, btn_goodsmine, btn_goodsmarket;
	Button btn_rule, btn_rank, btn_houseseller, btn_start, btn_rant, btn_buy,
			btn_sell, btn_bank, btn_hospital;
	int recordnbr, gamenbr, rankpage, selectedmyslot, selectedslot;
	boolean rankshown;
	Handler handlersick, handler;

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


		// Swaps in an empty layout so the old view tree is no longer attached to the window.
		setContentView(R.layout.blank);
		// Only a request; the collector may run later or not at all.
		System.gc();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before CheckSDCard, which passes this field to the dialog builder as its context.
		instance = this;
		// Window features must be requested before any content is added, so this stays ahead of
		// ShowGame.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		ShowGame();
		this.CheckSDCard();
	}

	public void CheckSDCard() {
		// Any state other than MEDIA_MOUNTED, including read-only, shows the warning; the screen
		// still opens.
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

}
