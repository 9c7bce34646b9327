package Buddy.ZF;

import android.app.Activity;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class BuyHouse extends Activity {

	int slot[], myslot[], selectedslot,selectedmyslot;
	String goodsprice[],cash, deposit,houseprice, week, health, space,standing;
	String mygoodsprice[], mygoodsnbr[],spacelimit;
	Button btn_place[];
	Button btn_goodsmarket[], btn_goodsmine[];
	Button btn_buy, btn_sell, btn_rant, btn_bank,btn_hospital, btn_houseseller;
	boolean finish;
	private BuyHouse instance;

	/**
	 * Disables the same buttons that NewGame re-enables.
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
     * Both files are removed together because the save is split across them.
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
    public void NewGame(){
    	
		((TextView)findViewById(R.id.note)).setText("");

		//reset everything
		
		int incleft = General.GetBuyHouseIncLeft();
		
		houseprice=General.IntToStr(1000000);
		
		int extracash =GetExtraCash(); 
		// Each game started while incleft is positive gives 50000 instead of 3000 starting cash
		// and uses up one count, e.g. 3 left becomes 2 in the toast.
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

		// -1 means no market or owned slot is selected.
		selectedslot = -1;
		selectedmyslot = -1;

		// -1 marks an empty price, count or slot. Its check lines are also -1, since Java's %
		// keeps the dividend's sign (-1 % 17 is -1).
		for (int t = 0; t < 5; t++) {
			goodsprice[t] = General.IntToStr(-1);
			mygoodsprice[t] = General.IntToStr(-1);
			mygoodsnbr[t] = General.IntToStr(-1);
			slot[t] = -1;
			myslot[t] = -1;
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
		
		// Generation runs only after the slot and price arrays have been reset to -1 above.
		GenerateGoods();
		GeneratePrice();
		ShowGoods();
		ShowMyGoods();

		finish=false;

    	
    }

	/**
	 * Each value is written as one line, then a check line holding that value modulo a fixed
	 * number. The line order is the file layout, so adding or moving a value shifts every later
	 * position.
	 */
	public void SaveGame() {
		//save game
		
		//save v11
		File mfile3;
		FileWriter fout3 = null;
		BufferedWriter out3 = null;	
		
		mfile3 = new File("/data/data/Buddy.ZF/v11.ini");
		
		// lock is 0 to 99 and is written to both files, in full to v11 and as lock % 31 to v12,
		// e.g. 73 gives 11, so the two files form a matched pair.
		int lock =(int)(Math.random() *100);
		if (mfile3.exists() == true )
			mfile3.delete();
		try {
			mfile3.createNewFile();
			fout3 = new FileWriter(mfile3);
			out3 = new BufferedWriter(fout3);
			
			// Unlike every other value, houseprice goes through Encrypt only, not Encryptint; only
			// its check line gets both.
			out3.write(General.Encrypt(Integer.toString(General.StrToInt(houseprice))));
			out3.newLine();
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(houseprice) % 17))));
			out3.newLine();			
			
			
			out3.write(General.Encrypt(Integer.toString(General.Encryptint(General.StrToInt(cash))	)));
			out3.newLine();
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
			// The lock line sits between spacelimit and its check line, not after the check.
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
			// Write errors are only printed, so a failed save can leave v11 partly written, and
			// v12 is still written afterwards.
			e.printStackTrace();
		} finally {
			// The BufferedWriter is closed first so its buffered lines are flushed to the
			// FileWriter.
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
}
