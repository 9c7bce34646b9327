package Buddy.ZF;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Activity for the house-buying game. Money, counts, prices and scores are all held as decimal
 * strings and go through General.StrToInt and General.IntToStr for every arithmetic step.
 */
public class BuyHouse extends Activity {
    TextView tweek;
    TextView tstanding;
    Button btn_sell;
    /**
     * slot[i] is the goods id offered at market position i. goodsprice is indexed by the market
     * position, while goodsname is indexed by goods id, as in goodsname[slot[selectedslot]].
     */
    int [] slot;
    String [] goodsname;
    String [] goodsprice;
    /**
     * mygoodsprice and mygoodsnbr run parallel to myslot, one entry per inventory row.
     */
    String [] mygoodsprice;
    String [] mygoodsnbr;
    /**
     * Goods id per inventory row, with -1 for an empty row. Sales shift rows up, so used rows stay
     * packed at the front and myslot[4] != -1 means all five rows are taken.
     */
    int [] myslot;
    String s_maxmoney;
    String s_minweek;
    String s_standing;
    String s_week;
    String s_fail;
    String s_succ;
    
    /**
     * Index into slot and goodsprice for the good chosen in the market.
     */
    int selectedslot;
    /**
     * Index into myslot for the row chosen in the inventory. It is reset to -1 after a sale.
     */
    int selectedmyslot;
    /**
     * Free inventory units left. spacelimit is the total, and case 11 raises both by the same
     * amount.
     */
    String space;
    String cash;
    String deposit;
    String week;
    String standing;
    String health;
    String event;
    String priceevent;
    String houseprice;
    String spacelimit;
    
    boolean finish;
    
    Handler handler;
    Handler handlersick;
    private BuyHouse instance;
    /**
     * Called each time a managed dialog is shown, so every screen is rebuilt from the current
     * state. The id picks the screen, and several screens reuse the same layouts.
     */
    @Override
    protected void onPrepareDialog(int id,final Dialog dialog)
    {
        switch (id)
        {
        case 4:
            //mfj_buy_dialog
            boolean nospace=false;
            // Zero free units always blocks buying, even for a good already held. Otherwise only a
            // full set of five rows blocks, unless this good already has a row it can merge into.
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
                // The default quantity is the most that cash affords, capped by free space. With
                // cash 1000 and price 300 it is 3, and with space 2 it becomes 2. The division
                // truncates.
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
                        int realbuynbr=0;
                        String sbuynbr=String.valueOf(ebuynbr.getText());
                        // Empty input counts as zero.
                        if (sbuynbr != null && !sbuynbr.equals("")) realbuynbr=Integer.parseInt(sbuynbr);
                        // If the amount is not affordable, the field is reset to the affordable
                        // maximum and the dialog stays open. The user must press submit again.
                        // This check runs before the zero and space checks.
                        if (General.StrToInt(cash) < (General.StrToInt(goodsprice[selectedslot]))*realbuynbr) {
                            ebuynbr.setText(Integer.toString(General.StrToInt(cash)/General.StrToInt(goodsprice[selectedslot])));
                            return;
                        }
                        // A zero quantity leaves the dialog open and changes nothing.
                        if (realbuynbr == 0) {return;}
                        // An amount above free space is clamped and not bought, so a second press
                        // confirms the clamped amount.
                        if (realbuynbr > General.StrToInt(space)) {
                            realbuynbr=General.StrToInt(space);
                            ebuynbr.setText(Integer.toString(realbuynbr));
                            return;
                        }
                        cash=General.IntToStr(General.StrToInt(cash)-(General.StrToInt(goodsprice[selectedslot]))*realbuynbr);
                        // The first match wins: either the row already holding this good, or the
                        // first empty row. Because rows are packed, an existing row always comes
                        // before the first -1.
                        for (int i=0;i<5;i++) {
                            if (myslot[i]==slot[selectedslot]) {
                                // Weighted average cost, truncated. Holding 10 at 200 and buying 5
                                // at 260 gives (2000 + 1300) / 15 = 220.
                                mygoodsprice[i]=General.IntToStr((General.StrToInt(mygoodsnbr[i])*General.StrToInt(mygoodsprice[i])+(General.StrToInt(goodsprice[selectedslot]))*realbuynbr)/(General.StrToInt(mygoodsnbr[i])+realbuynbr));
                                mygoodsnbr[i]=General.IntToStr(General.StrToInt(mygoodsnbr[i])+realbuynbr);
                                // Space is only deducted when a row is found. The nospace check
                                // above makes sure one of the two branches matches.
                                space=General.IntToStr(General.StrToInt(space)-realbuynbr);
                                break;
                            }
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
            // This stays -1 when the current market does not list the held good, and then the
            // message box is shown instead of the sell form.
            int sellprice=-1;
            for (int i=0;i<5;i++) {
                if (slot[i]==myslot[selectedmyslot]) {
                    // Goods sell at today's market price, not at the stored average cost.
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
                // The default sell amount is the whole holding.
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
                        int realsellnbr=0;
                        String ssellnbr=String.valueOf(esellnbr.getText());
                        if (ssellnbr != null && !ssellnbr.equals("")) realsellnbr=Integer.parseInt(ssellnbr);
                        // A zero amount leaves the dialog open and changes nothing.
                        if (realsellnbr==0) {return;}
                        // More than is held gets clamped, with no sale, so a second press
                        // confirms.
                        if (realsellnbr > General.StrToInt(mygoodsnbr[selectedmyslot])) {
                            realsellnbr=General.StrToInt(mygoodsnbr[selectedmyslot]);
                            esellnbr.setText(Integer.toString(realsellnbr));
                            return;
                        }
                        // The goods id is captured before the rows shift, because removing the row
                        // overwrites myslot[selectedmyslot].
                        int goodsselled=myslot[selectedmyslot];
                        cash=General.IntToStr(General.StrToInt(cash)+fsellprice*realsellnbr);
                        // A partial sale only lowers the count. The row's average cost stays the
                        // same.
                        if (realsellnbr < General.StrToInt(mygoodsnbr[selectedmyslot])) {
                            mygoodsnbr[selectedmyslot]=General.IntToStr(General.StrToInt(mygoodsnbr[selectedmyslot])-realsellnbr);
                        }
                        else {
                            // Selling everything removes the row by moving later rows up one place
                            // and blanking the last row with -1 values. This keeps rows packed,
                            // which the buy check depends on.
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
                        // The selection is cleared and the sell button disabled because the old
                        // row index may now point at a different good.
                        selectedmyslot=-1;
                        btn_sell.setEnabled(false);
                        // Selling goods id 6 costs 1 standing, and id 2 costs 2. The same dialog
                        // switches to a message layout instead of closing, and ShowMyGoods runs
                        // when that message is dismissed.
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
            // Shows the text prepared in priceevent. Closing it refreshes the market and posts an
            // empty message to handler to continue.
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
            // Shows the text in event. Closing it refreshes the inventory and posts an empty
            // message to handlersick.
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
            // The hospital refuses only at exactly 100 health.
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
                // Treatment costs 5000 per missing health point. At health 80 that is 20 × 5000 =
                // 100000.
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
                            // The cost is recomputed from current health when the button is
                            // pressed, and treatment always restores health to 100.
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
            // Renting needs at least 100000 in cash. Deposit does not count here.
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
                        cash=General.IntToStr(General.StrToInt(cash)-100000);
                        // Both the capacity and the free space grow by 10, so the goods already
                        // held stay accounted for.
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
            // Eligibility counts cash plus deposit together.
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
                        // Payment takes cash first and the rest from deposit. With price 500000,
                        // cash 200000 and deposit 400000, deposit becomes 100000 and cash becomes
                        // 0.
                        if (General.StrToInt(cash) >= General.StrToInt(houseprice)) cash=General.IntToStr(General.StrToInt(cash)-General.StrToInt(houseprice));
                        else {
                            deposit=General.IntToStr(General.StrToInt(deposit)-(General.StrToInt(houseprice)-General.StrToInt(cash)));
                            cash=General.IntToStr(0);
                        }
                        dialog.dismiss();
                        ShowMyGoods();
                        // The game is ended and its save removed before the score totals are
                        // updated and written by SaveScore.
                        GameOver();DeleteSave();
                        // Each new game counts a failure up front, with 52 weeks and 100 standing
                        // (cases 16 and 18). A win moves that failure to s_succ and replaces the
                        // provisional weeks and standing with the real ones.
                        s_succ = General.IntToStr(General.StrToInt(s_succ) + 1);s_fail = General.IntToStr(General.StrToInt(s_fail) - 1);
                        s_week = General.IntToStr(General.StrToInt(s_week) + General.StrToInt(week) - 52);
                        s_standing = General.IntToStr(General.StrToInt(s_standing) + General.StrToInt(standing) - 100);
                        if (General.StrToInt(week) < General.StrToInt(s_minweek)) s_minweek=week;
                        // One bonus point per full 1000000 left over, plus 3. Leaving 2500000
                        // gives 2 + 3 = 5. s_maxmoney keeps the best value seen.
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
            // The total shown counts the house price together with the remaining cash and deposit.
            tmoney.setText(Integer.toString(General.StrToInt(houseprice)+General.StrToInt(cash)+General.StrToInt(deposit)));
            TextView tstanding=(TextView)dialog.findViewById(R.id.standing);
            tstanding.setText(GenerateTitle(General.StrToInt(standing)));
            TextView tyear=(TextView)dialog.findViewById(R.id.year);
            TextView tmonth=(TextView)dialog.findViewById(R.id.month);
            TextView tday=(TextView)dialog.findViewById(R.id.day);
            Date currenttime = new Date();
            SimpleDateFormat dateformat = new SimpleDateFormat("yyyyMMdd");
            String s = dateformat.format(currenttime);
            // The yyyyMMdd string is split by position, with characters 0-4 for the year, 4-6 for
            // the month and 6-8 for the day.
            tyear.setText(s.substring(0, 4));
            tmonth.setText(s.substring(4, 6));
            tday.setText(s.substring(6, 8));
            Button cancel=(Button)dialog.findViewById(R.id.cancel);
            cancel.setOnClickListener(new OnClickListener(){
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // The same bonus as above is recomputed here, because cash and deposit have
                    // not changed since the purchase.
                    int money=(General.StrToInt(cash)+General.StrToInt(deposit))/1000000;
                    UploadWinMoney(money+3);
                    General.ChangeMoney(money+3);
                    File savefile = new File("/data/data/Buddy.ZF/v11.ini");
                    if(savefile.exists()) savefile.delete();
                    // event must be set before showDialog(19), since case 19 displays whatever
                    // event holds.
                    event="        成功买房小V恢复3点体力；买了房我还剩"+Integer.toString(General.StrToInt(cash)+General.StrToInt(deposit))+"，小V额外恢复"+money+"点体力！";
                    showDialog(19);
                }});
                break;
        case 14:
            int spend;
            // The full cost is 10000 per missing health point. Only cash strictly above that
            // restores health to 100.
            if (General.StrToInt(cash) > (100-General.StrToInt(health))*10000) {
                spend=(100-General.StrToInt(health))*10000;
                cash=General.IntToStr(General.StrToInt(cash)-spend);
                health=General.IntToStr(100);
            }
            else {
                // Otherwise every whole 10000 spent restores one point. With health 70 and cash
                // 250000, 250000 is spent and health becomes 95.
                spend=General.StrToInt(cash)/10000*10000;
                // With less than 10000 in cash, all of it is taken and health drops by 1. Cash of
                // 8000 is spent entirely for a loss of one point.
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
                    // The save file is removed only when the fail screen is closed.
                    File savefile = new File("/data/data/Buddy.ZF/v11.ini");
                    if(savefile.exists()) savefile.delete();
                }});
            break;
        case 16:
            //mfj_warning_dialog
            dialog.setContentView(R.layout.mfj_warning_dialog);
            SetResourcefromUrl("mfj_warningbg",R.id.warningbg,dialog,true);
            // The stamp image is set only while General.GetBuyHouseIncLeft() is above zero.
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
                    // MysteryPills is told which function to open and which screen it came from
                    // through these extras.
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
                    // Restarting needs 5 of the points reported by General.GetMoney(). With fewer
                    // points the current game is ended and its save deleted, and only the message
                    // in case 20 is shown.
                    if (General.GetMoney() < 5) {
                        GameOver();DeleteSave();
                        event="        一个戴红袖章的大妈拉住了我：“体力不足5点，不许进城！”";
                        showDialog(20);
                    }
                    else {
                        General.ChangeMoney(-5);
                        // This settles the running game's provisional 100 standing against its
                        // real standing. The next three lines then add a fresh provisional
                        // failure, 52 weeks and 100 standing for the new game.
                        s_standing = General.IntToStr(General.StrToInt(s_standing) + General.StrToInt(standing) - 100);
                        s_fail = General.IntToStr(General.StrToInt(s_fail) + 1);
                        s_week = General.IntToStr(General.StrToInt(s_week) + 52);
                        s_standing = General.IntToStr(General.StrToInt(s_standing) + 100);
                        SaveScore("x");
                        NewGame();SaveGame();
                        // The score upload runs on a separate thread so it does not hold up the UI
                        // thread.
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
                    // Progress is saved before the activity finishes.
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
                    // Unlike case 16, having too few points here neither ends nor deletes the
                    // current game.
                    if (General.GetMoney() < 5) {
                        event="        一个戴红袖章的大妈拉住了我：“体力不足5点，不许进城！”";
                        showDialog(20);
                    }
                    else {
                        General.ChangeMoney(-5);
                        // A new game adds a provisional failure, 52 weeks and 100 standing. A win
                        // in case 12 or a restart in case 16 later settles these.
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
        case 22:
            // This settlement runs while the dialog is prepared, so it runs again each time this
            // dialog is shown. Only standing is settled, so the provisional failure and 52 weeks
            // remain.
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
        // Every dialog goes back to a blank layout when dismissed, so the views built for it,
        // including the background, can be released before the next prepare rebuilds them.
        // System.gc() is only a request to the runtime.
        dialog.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                dialog.setContentView(R.layout.blank);
                System.gc();

            }
        });
    }
    
}
