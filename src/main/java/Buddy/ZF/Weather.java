/*
 * Shows the weather for up to five cities, one page per city in a ViewFlipper that the user swipes
 * between. Each slot lives at the same index in four parallel arrays of five: city id, city name,
 * the raw fields fetched for that city, and the display values derived from them. The city list
 * with the current page, and the temperature unit with all raw fields, are kept in two text files
 * that the read and save methods write and read in the same fixed line order. GetWeathers and
 * SearchCity each run a background thread that reads a second server's address and port from a
 * first server, then sends a request code, the credentials and a payload. Results go back to the
 * main thread through Handler fields, where ShowFlipper turns the raw fields into display values
 * for today's date and rebuilds the whole layout.
 */
package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class Weather extends Activity implements GestureDetector.OnGestureListener {
	/**
	 * Holds this activity so anonymous listeners and dialog builders can use it as their Context;
	 * it is set in onCreate and cleared in onDestroy.
	 */
	private Weather instance = null;
	/**
	 * Gets every touch event from onTouchEvent; of its callbacks, only onFling does anything.
	 */
	private GestureDetector mGestureDetector;
	/**
	 * Slot i of both arrays belongs to flipper page i; an empty string in either array marks the
	 * slot as unset.
	 */
	private String[] cityid,cityname;
	/**
	 * weather holds fields exactly as received or loaded (temp1..temp3, their f variants,
	 * date1..date3 and so on), while weathercorrect holds what the pages show, recomputed from
	 * weather by UpdateWeatherDateAll on every redraw.
	 */
	private Bundle[] weather,weathercorrect;
	private ViewFlipper flipper;
	/**
	 * "1" selects the f-suffixed temperature fields and converts the live temperature; "0" shows
	 * the plain fields. It is stored as the first line of the weather file.
	 */
	private String temptype;
	/**
	 * Index 0..4 of the page being shown; it is stored as the first line of the city file and
	 * picks which slot the set-city dialog edits.
	 */
	private int curview;
	/**
	 * These three handlers are built on the main looper and signalled from worker threads; each
	 * sender checks for null first, so a handler that was never created or has been cleared is
	 * skipped.
	 */
	Handler hcanceldialog = null;
	Handler hgetweather = null;
	Handler hsearchcity = null;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// With the handler fields set to null, a worker thread that finishes after the activity is
		// destroyed skips its sendMessage calls.
		instance = null;
		flipper = null;
		mGestureDetector = null;
		cityname = null;
		cityid = null;
		weathercorrect = null;
		weather = null;
		hcanceldialog = null;
		hgetweather = null;
		hsearchcity = null;
		temptype = null;
		// Swaps in a blank layout so the weather page views are no longer attached to the window
		// before the collection request.
		setContentView(R.layout.blank);
		System.gc();
		}
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This has to run before any setContentView call, and ShowFlipper below calls it, which is
		// why it comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		instance = this;
		mGestureDetector = new GestureDetector(this);
		// The arrays must hold empty strings and new bundles before ReadCitys and ReadWeathers
		// write into them and before ShowFlipper reads them.
		cityid = new String[5];
		cityname = new String[5];
		weather = new Bundle[5];
		weathercorrect = new Bundle[5];
		// Plain temperatures are the default unit until ReadWeathers loads a stored value.
		temptype = "0";
		for (int i=0;i<5;i++) {
			cityid[i] = "";
			cityname[i] = "";
			weather[i] = new Bundle();
			weathercorrect[i] = new Bundle();
		}
		curview = 0;
		ReadCitys();
		ReadWeathers();
		ShowFlipper();
		// Created after the first ShowFlipper and bound to the main looper, so the redraw that
		// GetWeathers requests from its worker thread runs on the UI thread.
		hgetweather = new Handler(Looper.getMainLooper())
		{
			@Override
			public void handleMessage(Message msg)
			{
				ShowFlipper();
			}
		};
		// Stays null until a refresh or city change opens a progress dialog, so a fetch with no
		// dialog open has nothing to close.
		hcanceldialog = null;
		// A missing extra is treated as an empty string; only the value "button" brings up the
		// long hint toast.
		String from = getIntent().getStringExtra("from");
		if (from == null) from = "";
		if (from.equals("button")) Toast.makeText(instance, "点击小V头顶的天气图标，也能打开小V天气", Toast.LENGTH_LONG).show();
		CheckSDCard();
	}
	/**
	 * Only warns: when external storage is not mounted it shows a non-cancelable alert with a
	 * single dismiss button and changes nothing else.
	 */
	public void CheckSDCard(){
		String status = Environment.getExternalStorageState(); 
		if(!status.equals(Environment.MEDIA_MOUNTED)){
			AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		builder.setMessage("        请注意！你的手机中没有SD卡，使用该功能时部分界面显示会有异常，并且会产生额外的流量，建议你插上SD卡后再使用该功能！")
		       .setCancelable(false)
		       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface alertdialog, final int id) {
		                alertdialog.dismiss();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
		}
	}
	/**
	 * Gives inner classes the activity as Context, where a bare this would refer to the inner
	 * class.
	 */
	private Weather getInstance(){
		return instance;
	}
	/**
	 * Each call inflates a fresh weather layout, so the flipper and every listener below are bound
	 * anew and earlier view references go stale. Display values are computed first because the
	 * binding loop reads only weathercorrect.
	 */
	public void ShowFlipper(){
		UpdateWeatherDateAll();
		setContentView(R.layout.weather);
			// Only the header image passes true, so of these calls only a header that is not yet
			// available shows the loading toast.
			SetResourcefromUrl("head_weather",R.id.listhead,null,true);
			SetResourcefromUrl("weather_hdqh",R.id.listbottom,null,false);
			SetResourcefromUrl("weatherbg",R.id.weatherbg1,null,false);
			SetResourcefromUrl("weatherbg",R.id.weatherbg2,null,false);
			SetResourcefromUrl("weatherbg",R.id.weatherbg3,null,false);
			SetResourcefromUrl("weatherbg",R.id.weatherbg4,null,false);
			SetResourcefromUrl("weatherbg",R.id.weatherbg5,null,false);
		
		// The flipper has to be looked up again because setContentView just replaced the view
		// tree.
		flipper = (ViewFlipper) findViewById(R.id.vf);
		// In each array, entry i is the widget of that role on page i+1, so one loop index binds
		// slot i to page i.
		final TextView[] tcname = {(TextView) findViewById(R.id.city1),
								(TextView) findViewById(R.id.city2),
								(TextView) findViewById(R.id.city3),
								(TextView) findViewById(R.id.city4),
								(TextView) findViewById(R.id.city5)};
		final Button[] bset = {(Button) findViewById(R.id.set1),
						(Button) findViewById(R.id.set2),
						(Button) findViewById(R.id.set3),
						(Button) findViewById(R.id.set4),
						(Button) findViewById(R.id.set5)};	
		final Button[] bdel = {(Button) findViewById(R.id.del1),
				(Button) findViewById(R.id.del2),
				(Button) findViewById(R.id.del3),
				(Button) findViewById(R.id.del4),
				(Button) findViewById(R.id.del5)};	
		final TextView[] now_temp = {(TextView) findViewById(R.id.now_temp1),
									 (TextView) findViewById(R.id.now_temp2),
									 (TextView) findViewById(R.id.now_temp3),
									 (TextView) findViewById(R.id.now_temp4),
									 (TextView) findViewById(R.id.now_temp5)};
		final TextView[] ttemp2 = {(TextView) findViewById(R.id.tmp12),
									(TextView) findViewById(R.id.tmp22),
									(TextView) findViewById(R.id.tmp32),
									(TextView) findViewById(R.id.tmp42),
									(TextView) findViewById(R.id.tmp52)};
		final TextView[] ttemp3 = {(TextView) findViewById(R.id.tmp13),
									(TextView) findViewById(R.id.tmp23),
									(TextView) findViewById(R.id.tmp33),
									(TextView) findViewById(R.id.tmp43),
									(TextView) findViewById(R.id.tmp53)};
		final TextView[] daynight = {(TextView) findViewById(R.id.daynight1),
									(TextView) findViewById(R.id.daynight2),
									(TextView) findViewById(R.id.daynight3),
									(TextView) findViewById(R.id.daynight4),
									(TextView) findViewById(R.id.daynight5)};
		final TextView[] wind = {(TextView) findViewById(R.id.wind1),
									(TextView) findViewById(R.id.wind2),
									(TextView) findViewById(R.id.wind3),
									(TextView) findViewById(R.id.wind4),
									(TextView) findViewById(R.id.wind5)};
		final ImageView[] day1 = {(ImageView) findViewById(R.id.day11),
									(ImageView) findViewById(R.id.day21),
									(ImageView) findViewById(R.id.day31),
									(ImageView) findViewById(R.id.day41),
									(ImageView) findViewById(R.id.day51)};
		final ImageView[] day2 = {(ImageView) findViewById(R.id.day12),
									(ImageView) findViewById(R.id.day22),
									(ImageView) findViewById(R.id.day32),
									(ImageView) findViewById(R.id.day42),
									(ImageView) findViewById(R.id.day52)};
		final ImageView[] day3 = {(ImageView) findViewById(R.id.day13),
									(ImageView) findViewById(R.id.day23),
									(ImageView) findViewById(R.id.day33),
									(ImageView) findViewById(R.id.day43),
									(ImageView) findViewById(R.id.day53)};
		final ImageView[] night1 = {(ImageView) findViewById(R.id.night11),
									(ImageView) findViewById(R.id.night21),
									(ImageView) findViewById(R.id.night31),
									(ImageView) findViewById(R.id.night41),
									(ImageView) findViewById(R.id.night51)};
		final ImageView[] night2 = {(ImageView) findViewById(R.id.night12),
									(ImageView) findViewById(R.id.night22),
									(ImageView) findViewById(R.id.night32),
									(ImageView) findViewById(R.id.night42),
									(ImageView) findViewById(R.id.night52)};
		final ImageView[] night3 = {(ImageView) findViewById(R.id.night13),
									(ImageView) findViewById(R.id.night23),
									(ImageView) findViewById(R.id.night33),
									(ImageView) findViewById(R.id.night43),
									(ImageView) findViewById(R.id.night53)};
		final Button[] bss = {(Button) findViewById(R.id.ss1),
				(Button) findViewById(R.id.ss2),
				(Button) findViewById(R.id.ss3),
				(Button) findViewById(R.id.ss4),
				(Button) findViewById(R.id.ss5)};
		final Button[] bhs = {(Button) findViewById(R.id.hs1),
				(Button) findViewById(R.id.hs2),
				(Button) findViewById(R.id.hs3),
				(Button) findViewById(R.id.hs4),
				(Button) findViewById(R.id.hs5)};
		final Button[] brefresh = {(Button) findViewById(R.id.refresh1),
				(Button) findViewById(R.id.refresh2),
				(Button) findViewById(R.id.refresh3),
				(Button) findViewById(R.id.refresh4),
				(Button) findViewById(R.id.refresh5)};
		final TextView[] turays = {(TextView) findViewById(R.id.urays1),
				(TextView) findViewById(R.id.urays2),
				(TextView) findViewById(R.id.urays3),
				(TextView) findViewById(R.id.urays4),
				(TextView) findViewById(R.id.urays5)};
		final TextView[] tpublishtime = {(TextView) findViewById(R.id.updatetime1),
				(TextView) findViewById(R.id.updatetime2),
				(TextView) findViewById(R.id.updatetime3),
				(TextView) findViewById(R.id.updatetime4),
				(TextView) findViewById(R.id.updatetime5)};
		String str;
		for (int i=0;i<5;i++) {
			// Null entries become empty strings here, so every later check can use equals without
			// a null test.
			if (cityid[i] == null) cityid[i] = "";
			if (cityname[i] == null) cityname[i] = "";
			if (cityid[i].equals("") || cityname[i].equals("")) tcname[i].setText(""+"未设置");
			else tcname[i].setText(""+cityname[i]);
			// Neither the city label nor the set button passes an index: the dialog always edits
			// slot curview, the page that is showing when the button is tapped.
			tcname[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDialog(46);
				}
			});
			bset[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					showDialog(46);
				}
			});
			// Listeners need a final copy of the loop index; fi stays fixed at the slot this page
			// belongs to.
			final int fi = i;
			// Only a slot with a name can be deleted. On confirm it clears id, name and raw
			// weather, saves both files, and redraws; the redraw writes empty display values
			// because UpdateWeatherDateAll skips slots with no name.
			bdel[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					if (!cityname[fi].equals(""))
					{
						AlertDialog.Builder builder = new AlertDialog.Builder(instance);
						builder.setMessage("要删除城市“"+cityname[fi]+"”吗？")
						       .setCancelable(false)
						       .setPositiveButton("确定", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface alertdialog, final int id) {
						        	   cityid[fi] = "";
						        	   cityname[fi] = "";
						        	   weather[fi].clear();
						        	   SaveCitys();
						        	   SaveWeathers();
						        	   ShowFlipper();
						           }
						       })
						       .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						           public void onClick(DialogInterface alertdialog, final int id) {
						                 alertdialog.dismiss();
						           }
						       });
						AlertDialog alert = builder.create();
						alert.show();
					}
				}
			});
			// The button for the unit already in use is disabled: with "1" the button that sets
			// "0" is enabled, and the reverse.
			if (temptype.equals("1")) {
				bss[i].setEnabled(true);
				bhs[i].setEnabled(false);
			}
			else {
				bss[i].setEnabled(false);
				bhs[i].setEnabled(true);
			}
			// Switching units only changes temptype and redraws from the stored fields; nothing is
			// fetched, and the choice reaches the file at the next SaveWeathers.
			bss[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					temptype = "0";
					ShowFlipper();
				}
			});
			bhs[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					temptype = "1";
					ShowFlipper();
				}
			});
			// A refresh fetches all five slots, not just this page. The back key dismisses the
			// progress dialog but not the worker thread, which keeps running.
			brefresh[i].setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在刷新...", true);
					pdialog.setCancelable(true);
					pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
					{
						public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
						{
							if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
							return false;
						}
					});
					// Replacing the handler means the fetch's completion message closes this
					// newest dialog, held through the closure.
					hcanceldialog = new Handler(Looper.getMainLooper())
					{
						@Override
						public void handleMessage(Message msg)
						{
							if (pdialog != null && pdialog.isShowing()) pdialog.cancel();
						}
					};
					GetWeathers();
				}
			});
			// Every getString result is turned into "" when null, so missing keys show as blank
			// text rather than "null".
			str = weathercorrect[i].getString("temp2");
			if (str == null) str = "";
			ttemp2[i].setText(""+str);
			str = weathercorrect[i].getString("temp3");
			if (str == null) str = "";
			ttemp3[i].setText(""+str);
			str = weathercorrect[i].getString("weather1_day");
			if (str == null) str = "";
			String str1 = weathercorrect[i].getString("weather1_night");
			if (str1 == null) str1 = "";
			// Day and night conditions are joined only when both exist and differ: day "Sunny",
			// night "Cloudy", temp1 "20" gives "Sunny~Cloudy  20", while equal values give "Sunny
			// 20".
			if (!str.equals(str1) && !str.equals("") && !str1.equals("")) str += "~"+str1;
			str1 = weathercorrect[i].getString("temp1");
			if (str1 == null) str1 = "";
			daynight[i].setText(str+"  "+str1);
			str = weathercorrect[i].getString("now_temp");
			if (str == null) str = "";
			now_temp[i].setText(""+str);
			str = weathercorrect[i].getString("wind_level");
			if (str == null) str = "";
			// Wind, UV and publish time are written only when non-empty, so otherwise the page
			// keeps whatever text the layout itself defines.
			if (!str.equals("")) wind[i].setText(""+str);
			str = weathercorrect[i].getString("urays");
			if (str == null) str = "";
			if (!str.equals("")) turays[i].setText(""+str);
			str = weathercorrect[i].getString("publishtime");
			if (str == null) str = "";
			if (!str.equals("")) tpublishtime[i].setText(""+str);
			// GetWeatherImage receives the condition string and true for the day row or false for
			// the night row, and its result is used as a drawable resource id.
			day1[i].setImageResource(General.GetWeatherImage(weathercorrect[i].getString("weather1_day"),true));
			day2[i].setImageResource(General.GetWeatherImage(weathercorrect[i].getString("weather2_day"),true));
			day3[i].setImageResource(General.GetWeatherImage(weathercorrect[i].getString("weather3_day"),true));
			night1[i].setImageResource(General.GetWeatherImage(weathercorrect[i].getString("weather1_night"),false));
			night2[i].setImageResource(General.GetWeatherImage(weathercorrect[i].getString("weather2_night"),false));
			night3[i].setImageResource(General.GetWeatherImage(weathercorrect[i].getString("weather3_night"),false));
			}
		// The new flipper starts on its first child, so it steps forward until the shown index
		// equals curview; for curview 3 that is three showNext calls, with no animation set yet.
		int tmp = flipper.indexOfChild(flipper.getCurrentView());
		while (tmp != curview)
		{
			flipper.showNext(); //转到想要显示的一页
			tmp = flipper.indexOfChild(flipper.getCurrentView());
		}
	}
	@Override 
	public boolean onTouchEvent(MotionEvent me) { 
		return mGestureDetector.onTouchEvent(me); 
	} 
	public boolean onDown(MotionEvent e)
	{
		return false;
	}
	/**
	 * A horizontal move of more than 50 pixels with less than 100 pixels of vertical drift turns
	 * the page: from x 300 to x 200 with 40 pixels of drift goes to the next page, and the reverse
	 * direction goes back.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY)
	{
		if (e1.getX() > e2.getX() + 50 && (Math.abs(e1.getY()-e2.getY()) < 100))
		{
			flipper.setInAnimation(getApplicationContext(), R.anim.push_left_in);
			flipper.setOutAnimation(getApplicationContext(), R.anim.push_left_out);
			flipper.showNext();
			// curview is read back from the flipper and saved right away, so the page shown
			// survives a restart.
			curview = flipper.indexOfChild(flipper.getCurrentView());
			SaveCitys();
			return true;
		}
		else if (e1.getX() + 50 < e2.getX() && (Math.abs(e1.getY()-e2.getY()) < 100))
		{
			flipper.setInAnimation(getApplicationContext(), R.anim.push_right_in);
			flipper.setOutAnimation(getApplicationContext(), R.anim.push_right_out);
			flipper.showPrevious();
			curview = flipper.indexOfChild(flipper.getCurrentView());
			SaveCitys();
			return true;
		}
		return false;
	}
	public void onLongPress(MotionEvent e) {}
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
	{
		return false;
	}
	public void onShowPress(MotionEvent e)
	{
	}
	public boolean onSingleTapUp(MotionEvent e)
	{
		return false;
	} 
	/**
	 * Rewrites the city file in full: the current page index, then exactly five lines, each
	 * "id|name" or empty when either part is unset. With page 2 and only slot 0 set to id 101
	 * named X the file is "2", "101|X" and four empty lines.
	 */
	public void SaveCitys()
	  {
		File dir = new File("/data/data/Buddy.ZF/WEATHER/");
		// mkdir creates only the last directory, so this relies on the app's data directory
		// already existing.
		if (!dir.exists()) dir.mkdir();
	    File f = new File("/data/data/Buddy.ZF/WEATHER/v25.ini");
		if (!f.exists()) try
		{
			f.createNewFile();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	    FileWriter fw = null;
	    BufferedWriter bw = null;
	    try
	    {
			fw = new FileWriter(f);
			bw = new BufferedWriter(fw);
			bw.write(Integer.toString(curview));
			bw.newLine();
			for (int i = 0;i<5;i++)
			{
				if (cityid[i] == null) cityid[i] = "";
				if (cityname[i] == null) cityname[i] = "";
				if (cityid[i].equals("") || cityname[i].equals("")) 
				{
					bw.write("");
					bw.newLine();
				}
				else 
				{
					bw.write(cityid[i]+"|"+cityname[i]);
					bw.newLine();
				}
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// The buffered writer is closed first so its pending text is flushed into the file
			// writer before that one is closed.
			if (bw != null)
			{
				try
				{
					bw.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	}
	/**
	 * Writes a seed file only when none exists: page 0 and a single slot with id 1. The other slot
	 * lines are absent, and ReadCitys stops reading at the end of the file.
	 */
	public void CreateDefaultCity()
	  {
		File dir = new File("/data/data/Buddy.ZF/WEATHER/");
		if (!dir.exists()) dir.mkdir();
	    File f = new File("/data/data/Buddy.ZF/WEATHER/v25.ini");
	    if (!f.exists())
	    {
		    FileWriter fw = null;
		    BufferedWriter bw = null;
		    try
		    {
		    	f.createNewFile();
				fw = new FileWriter(f);
				bw = new BufferedWriter(fw);
				bw.write("0");
				bw.newLine();
				bw.write("1|北京");
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (bw != null)
				{
					try
					{
						bw.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
				if (fw != null)
				{
					try
					{
						fw.close();
					}
					catch (IOException ex)
					{
						ex.printStackTrace();
					}
				}
			}
	    }
	  }
		/**
		 * Loads curview and the slots from the city file, creating the seed file first when it is
		 * missing.
		 */
		public void ReadCitys()
		  {
			File f = new File("/data/data/Buddy.ZF/WEATHER/v25.ini");
			if (!f.exists()) {
				CreateDefaultCity();
			}
		    FileReader fr = null;
		    BufferedReader br = null;
			try
			{
				fr = new FileReader(f);
				br = new BufferedReader(fr);
				String line = br.readLine();
				if (line == null) line = "";
				// An empty or missing first line means page 0; a non-number or a value outside
				// 0..4 also falls back to 0, so curview always indexes a valid slot.
				if (line.equals("")) line = "0";//默认就是第一页
				try
				{
					curview = Integer.parseInt(line);
					if (curview < 0 || curview > 4) curview = 0;
				}
				catch (NumberFormatException nfe)
				{
					nfe.printStackTrace();
					curview = 0;
				}
				boolean empty = true;//是否文件中没有任何一个城市
				for (int i = 0;i<5;i++)
				{
					line = br.readLine();
					if (line == null) break;
					// Splits at the first '|': "101|A|B" gives id "101" and name "A|B". A line
					// with no '|' leaves the slot as it already is in memory.
					int n = line.indexOf("|");
					if (n != -1) 
					{
						String cid = line.substring(0, n);
						String cname = line.substring(n+1, line.length());
						cityid[i] = cid;
						cityname[i] = cname;
						empty = false;
					}
				}
				// If no line held a slot, slot 0 gets the default city in memory only; it reaches
				// the file at the next SaveCitys.
				if (empty){
					cityid[0] = "1";
					cityname[0] = "北京";
				}
			}
		catch (FileNotFoundException fnfe)
		{
			fnfe.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (br != null)
			{
				try
				{
					br.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			if (fr != null)
			{
				try
				{
					fr.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
		}
	/**
	 * Builds the same empty, untitled dialog for any id with the soft keyboard hidden; its content
	 * is set every time it is shown by onPrepareDialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id)
	{
		Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		return dialog;
	}
	@Override
	protected void onPrepareDialog(final int dialogid, final Dialog dialog)
	{
		switch (dialogid)
		{
			case 46: //配置/更改城市
				// Setting the layout on every prepare gives a fresh search field, list and
				// listeners each time the dialog opens.
				dialog.setContentView(R.layout.weather_dialog_setcity);
				dialog.setCanceledOnTouchOutside(true);
				Button bsearch = (Button) dialog.findViewById(R.id.search);
				// Each search click creates a new empty list and adapter and attaches them, so
				// results from an earlier search disappear.
				bsearch.setOnClickListener(new View.OnClickListener() {
						public void onClick(View view) {
							ListView listsearch = (ListView) dialog.findViewById(R.id.citylist);
							final ArrayList<HashMap<String, Object>> listItem_search = new ArrayList<HashMap<String, Object>>();
							final SpecialAdapter listItemAdapter_search = new SpecialAdapter(getInstance(), listItem_search,
									R.layout.weather_listitem_search,
									new String[] { "cid", "cname", "cfullname" },
									new int[] { R.id.cid, R.id.cname, R.id.cfullname });
							listsearch.setAdapter(listItemAdapter_search);
							listsearch.setOnItemClickListener(new AdapterView.OnItemClickListener()
							{
								public void onItemClick(AdapterView<?> parent, View itemView, int pos, long itemId)
								{
									HashMap<String, Object> map = listItem_search.get(pos);
									final String cid = (String) map.get("cid");
									final String cname = (String) map.get("cname");
									final String cfullname = (String) map.get("cfullname");
									// All three fields must be non-empty; the "not found" row
									// built by SearchCity has an empty name, so tapping it does
									// nothing.
									if (cid != null && cname != null && cfullname != null && !cid.equals("") && !cname.equals("") && !cfullname.equals(""))
									{
										    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
										    // The prompt shows curview+1, so page 0 is presented
										    // as city 1.
										    builder.setMessage("要将城市"+(curview+1)+"设置为"+cname+"吗？")
										           .setCancelable(false)
										           .setPositiveButton("确定", new DialogInterface.OnClickListener() {
										               public void onClick(DialogInterface alertdialog, final int id) {
										            	   alertdialog.dismiss();
										            	   // Order matters: the slot is updated and both files
										            	   // saved before GetWeathers starts, because the
										            	   // worker rereads the city file and would otherwise
										            	   // request the old city id.
										            	   cityid[curview] = cid;
										            	   cityname[curview] = cname;
										            	   weather[curview].clear();
										            	   ShowFlipper();
										            	   SaveCitys();
										            	   SaveWeathers();
										            	   final ProgressDialog pdialog = ProgressDialog.show(instance, "", "正在获取天气...", true);
											            	pdialog.setCancelable(true);
											 				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
											 				{
											 					public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event)
											 					{
											 						if (keyCode == KeyEvent.KEYCODE_BACK) pdialog.dismiss();
											 						return false;
											 					}
											 				});
														// Replacing the handler makes the fetch's completion
														// message close this progress dialog rather than an
														// older one.
														hcanceldialog = new Handler(Looper.getMainLooper())
														{
															@Override
															public void handleMessage(Message msg)
															{
																if (pdialog != null && pdialog.isShowing()) pdialog.cancel();
															}
														};
											            	   	GetWeathers();
											            	   	// Writes the chosen name into the label of page
											            	   	// curview, on the layout that ShowFlipper just
											            	   	// built.
											            	   	switch (curview)
											            	   	{
											            	   		case 0:
											            				final TextView tcname = (TextView) findViewById(R.id.city1);
											            				tcname.setText(""+cname);
											            				break;
											            			case 1:
											            				final TextView tcname2 = (TextView) findViewById(R.id.city2);
											            				tcname2.setText(""+cname);
											            				break;
											            			case 2:
											            				final TextView tcname3 = (TextView) findViewById(R.id.city3);
											            				tcname3.setText(""+cname);
											            				break;
											            			case 3:
											            				final TextView tcname4 = (TextView) findViewById(R.id.city4);
											            				tcname4.setText(""+cname);
											            				break;
											            			case 4:
											            				final TextView tcname5 = (TextView) findViewById(R.id.city5);
											            				tcname5.setText(""+cname);
											            				break;
											            	   	}
											                   	// Closes the set-city dialog, which runs its dismiss
											                   	// listener and blanks its content.
											                   	dialog.dismiss();
										               }
										           })
										           .setNegativeButton("取消", new DialogInterface.OnClickListener() {
										               public void onClick(DialogInterface alertdialog, final int id) {
										                    alertdialog.dismiss();
										               }
										           });
										    AlertDialog alert = builder.create();
										    alert.show(); 
									}
								}
							});
							final EditText ecname = (EditText) dialog.findViewById(R.id.cityname);
							// An empty search field starts no search and shows no progress dialog.
							String cname = String.valueOf(ecname.getText());
							if (cname == null) cname = "";
							if (!cname.equals(""))
							{
								final ProgressDialog pdialog = ProgressDialog.show(getInstance(), "", "正在搜索...", true);
								pdialog.setCancelable(true);
								// The worker thread appends only to this private list; the handler
								// copies it into the adapter's list on the main thread and then
								// notifies the adapter.
								final ArrayList<HashMap<String, Object>> found = new ArrayList<HashMap<String, Object>>();
								hsearchcity = new Handler(Looper.getMainLooper())
								{
									@Override
									public void handleMessage(Message msg)
									{
										// Results are applied only while the progress dialog is
										// still showing; if the user cancelled it, the found rows
										// are dropped.
										if (pdialog != null && pdialog.isShowing())
										{
											pdialog.dismiss();
											listItem_search.addAll(found);
											listItemAdapter_search.notifyDataSetChanged();
										}
									}
								};
								SearchCity(cname,found);
							}
							}
					});
				break;
		}
		// Every dismissed dialog gets its content replaced by a blank layout; the next showing
		// rebuilds it in onPrepareDialog.
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			public void onDismiss(final DialogInterface arg0)
			{
				dialog.setContentView(R.layout.blank);
				System.gc();
			}
		});
	}
	/**
	 * On a new thread, looks up the second server's address and port, checks its greeting, sends
	 * request code 84 with the user id, password and search text, and fills listitem with one map
	 * per match. It then signals hsearchcity; several failure paths end the thread without a
	 * signal, leaving the progress dialog up until the user cancels it.
	 */
	public void SearchCity(final String cname, final ArrayList<HashMap<String, Object>> listitem)
	{
		new Thread(){
    		public void run(){
    			Socket server = null;
    			BufferedReader in = null;
    			String messagein;
    			boolean connectDP = false;
    			PrintWriter out = null;
    			// The first two entries of GetName's array are sent as the user id and password.
    			final String[] str = General.GetName();
    			final String userid = str[0];
    			final String password = str[1];
    			String DPaddr = null;
    			int DPport = -1;
    			try
    			{
    				server = new Socket("www.weather-server.example", 51700);
    				// With a 30 second read timeout, a silent server makes readLine throw instead
    				// of blocking the thread indefinitely.
    				server.setSoTimeout(30000);
    				in = new BufferedReader(new InputStreamReader(server.getInputStream()));
    				// The first server answers with two lines: an address, then a port number. A
    				// port line that is not a number ends the thread here.
    				DPaddr = in.readLine();
    				try
    				{
    					DPport = Integer.parseInt(in.readLine());
    				}
    				catch (NumberFormatException nfe)
    				{
    					nfe.printStackTrace();
    					return;
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    					return;
    				}
    				finally{
    					if (in != null)
    		    			{
    		    				try
    		    				{
    		    					in.close();
    		    				}
    		    				catch (IOException ex)
    		    				{
    		    					ex.printStackTrace();
    		    				}
    		    			}
    		    			if (server != null)
    		    			{
    		    				try
    		    				{
    		    					server.close();
    		    				}
    		    				catch (IOException ex)
    		    				{
    		    					ex.printStackTrace();
    		    				}
    		    			}
    				}
    			}
    			catch (Exception ex)
    			{
    				ex.printStackTrace();
    			}
    			finally
    			{
    				if (in != null)
	    			{
	    				try
	    				{
	    					in.close();
	    				}
	    				catch (IOException ex)
	    				{
	    					ex.printStackTrace();
	    				}
	    			}
	    			if (server != null)
	    			{
	    				try
	    				{
	    					server.close();
	    				}
	    				catch (IOException ex)
	    				{
	    					ex.printStackTrace();
	    				}
	    			}
    			}
    			// DPaddr is set only when the address line arrived, and every failure reading the
    			// port returns early, so reaching the body means the port parsed too.
    			if (DPaddr != null)
    			{
    			try
    			{
    				server = new Socket(DPaddr, DPport);
    				server.setSoTimeout(30000);
    				in = new BufferedReader(new InputStreamReader(server.getInputStream(), "GBK"));
    				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "GBK")), true);
    				messagein = in.readLine();
    				// The greeting must equal a fixed token; a null greeting throws inside the try
    				// and leaves connectDP false like a mismatch does.
    				if (messagein.equals("!@#%^DR422f")) connectDP = true;
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    			finally
    			{
    				// The streams are closed here only when the handshake failed; on success they
    				// stay open for the request below, whose finally closes them.
    				if (!connectDP)
    				{
    					if (in != null)
        	    			{
        	    				try
        	    				{
        	    					in.close();
        	    				}
        	    				catch (IOException ex)
        	    				{
        	    					ex.printStackTrace();
        	    				}
        	    			}
        	    			if (out != null)
        	    			{
        	    				out.close();
        	    			}
        	    			if (server != null)
        	    			{
        	    				try
        	    				{
        	    					server.close();
        	    				}
        	    				catch (IOException ex)
        	    				{
        	    					ex.printStackTrace();
        	    				}
        	    			}
    				}
    			}
    			if (connectDP)
    			{
    				try
    				{
    					// Request code 84 is followed by the user id, the password and the search
    					// text, one per line.
    					out.println(84);
	            	  	out.println(userid);
	            	  	out.println(password);
	            	  	out.println(cname);
	            	  	messagein = in.readLine();
	            	  	// End of stream is treated as the terminator line, so the loop also ends
	            	  	// when the server closes the connection.
	            	  	if (messagein == null) messagein = "ia&8g)@1Ki";
	            	  	while (!messagein.equals("ia&8g)@1Ki"))
	            	  	{
	            	  		// Each match takes three lines: id, short name, full name. A stream
	            	  		// that ends in the middle gives "" for the missing parts.
	            	  		HashMap<String, Object> map = new HashMap<String, Object>();
	            	  		map.put("cid", messagein);
	            	  		messagein = in.readLine();
	            	  		if (messagein == null) messagein = "";
	            	  		map.put("cname",messagein);
	            	  		messagein = in.readLine();
	            	  		if (messagein == null) messagein = "";
	            	  		map.put("cfullname",messagein);
	            	  		listitem.add(map);
	            	  		messagein = in.readLine();
	                      	if (messagein == null) messagein = "ia&8g)@1Ki";
	            	  	}
	            	  	// With no matches, a single row with id "-1", an empty name and a message
	            	  	// as the full name is added, so the list is never empty after a completed
	            	  	// search.
	            	  	if (listitem.isEmpty()){
	            	  		HashMap<String, Object> map = new HashMap<String, Object>();
	            	  		map.put("cid", "-1");
	            	  		map.put("cname", "");
	            	  		map.put("cfullname", "找不到符合条件的城市");
	            	  		listitem.add(map);
	            	  	}
	            	  	if (hsearchcity != null)
						{
							Message msg = hsearchcity.obtainMessage();
							hsearchcity.sendMessage(msg);
						}
    				}
    				catch (Exception ex)
    				{
    					ex.printStackTrace();
    				}
    				finally
    				{
    					if (in != null)
    		    			{
    		    				try
    		    				{
    		    					in.close();
    		    				}
    		    				catch (IOException ex)
    		    				{
    		    					ex.printStackTrace();
    		    				}
    		    			}
    		    			if (out != null)
    		    			{
    		    				out.close();
    		    			}
    		    			if (server != null)
    		    			{
    		    				try
    		    				{
    		    					server.close();
    		    				}
    		    				catch (IOException ex)
    		    				{
    		    					ex.printStackTrace();
    		    				}
    		    			}
    				}
    			}
            	}
    		}
		}.start();
	}
	/**
	 * Fetches fresh weather for all five slots on a new thread, using the same two-step connection
	 * and handshake as SearchCity with request code 85, then saves and broadcasts.
	 */
	public void GetWeathers()
	{
		new Thread(){
    		public void run(){
    			Socket server = null;
    			BufferedReader in = null;
    			String messagein;
    			boolean connectDP = false;
    			PrintWriter out = null;
    			final String[] str = General.GetName();
    			final String userid = str[0];
    			final String password = str[1];
    			String DPaddr = null;
    			int DPport = -1;
    			// The worker rereads both files before sending, so any change not yet saved is
    			// replaced by the stored values; callers save first.
    			ReadCitys();
    			ReadWeathers();
    			try
    			{
    				server = new Socket("www.weather-server.example", 51700);
    				server.setSoTimeout(30000);
    				in = new BufferedReader(new InputStreamReader(server.getInputStream()));
    				DPaddr = in.readLine();
    				try
    				{
    					DPport = Integer.parseInt(in.readLine());
    				}
    				catch (NumberFormatException nfe)
    				{
    					nfe.printStackTrace();
    					return;
    				}
    				catch (Exception e)
    				{
    					e.printStackTrace();
    					return;
    				}
    				finally{
    					if (in != null)
    		    			{
    		    				try
    		    				{
    		    					in.close();
    		    				}
    		    				catch (IOException ex)
    		    				{
    		    					ex.printStackTrace();
    		    				}
    		    			}
    		    			if (server != null)
    		    			{
    		    				try
    		    				{
    		    					server.close();
    		    				}
    		    				catch (IOException ex)
    		    				{
    		    					ex.printStackTrace();
    		    				}
    		    			}
    				}
    			}
    			catch (Exception ex)
    			{
    				ex.printStackTrace();
    			}
    			finally
    			{
    				if (in != null)
	    			{
	    				try
	    				{
	    					in.close();
	    				}
	    				catch (IOException ex)
	    				{
	    					ex.printStackTrace();
	    				}
	    			}
	    			if (server != null)
	    			{
	    				try
	    				{
	    					server.close();
	    				}
	    				catch (IOException ex)
	    				{
	    					ex.printStackTrace();
	    				}
	    			}
    			}
    			if (DPaddr != null)
    			{
    			try
    			{
    				server = new Socket(DPaddr, DPport);
    				server.setSoTimeout(30000);
    				in = new BufferedReader(new InputStreamReader(server.getInputStream(), "GBK"));
    				out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(server.getOutputStream(), "GBK")), true);
    				messagein = in.readLine();
    				if (messagein.equals("!@#%^DR422f")) connectDP = true;
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    			finally
    			{
    				if (!connectDP)
    				{
    					if (in != null)
        	    			{
        	    				try
        	    				{
        	    					in.close();
        	    				}
        	    				catch (IOException ex)
        	    				{
        	    					ex.printStackTrace();
        	    				}
        	    			}
        	    			if (out != null)
        	    			{
        	    				out.close();
        	    			}
        	    			if (server != null)
        	    			{
        	    				try
        	    				{
        	    					server.close();
        	    				}
        	    				catch (IOException ex)
        	    				{
        	    					ex.printStackTrace();
        	    				}
        	    			}
    				}
    			}
    			if (connectDP)
    			{
    			try
    			{
    				out.println(85);
    				out.println(userid);
        	  		out.println(password);
        	  		// Each slot's id is sent, empty for unset slots, and that slot's answer is
        	  		// read at once: 20 lines, a name that replaces the stored one only if
        	  		// non-empty, then 19 fields in the same order as the weather file.
        	  		for (int i=0;i<5;i++) {
    					out.println(cityid[i]);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					if (!messagein.equals("")) cityname[i] = messagein;
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("urays", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("wind_level", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("now_temp", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("wet", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("temp1", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("temp1f", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("weather1_day", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("weather1_night", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("date1", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("temp2", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("temp2f", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("weather2_day", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("weather2_night", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("date2", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("temp3", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("temp3f", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("weather3_day", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("weather3_night", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("date3", messagein);
    					messagein = in.readLine();
    					if (messagein == null) messagein = "";
    					weather[i].putString("publishtime", messagein);
    				}
        	  		// Both handlers are signalled only after all five slots are read: one closes
        	  		// the current progress dialog, the other redraws through ShowFlipper on the
        	  		// main thread.
        	  		if (hcanceldialog != null)
					{
						Message msg = hcanceldialog.obtainMessage();
						hcanceldialog.sendMessage(msg);
					}
        	  		if (hgetweather != null)
					{
						Message msg = hgetweather.obtainMessage();
						hgetweather.sendMessage(msg);
					}
    			}
    			catch (Exception e)
    			{
    				e.printStackTrace();
    			}
    			finally
    			{
    				if (in != null)
	    			{
	    				try
	    				{
	    					in.close();
	    				}
	    				catch (IOException ex)
	    				{
	    					ex.printStackTrace();
	    				}
	    			}
	    			if (out != null)
	    			{
	    				out.close();
	    			}
	    			if (server != null)
	    			{
	    				try
	    				{
	    					server.close();
	    				}
	    				catch (IOException ex)
	    				{
	    					ex.printStackTrace();
	    				}
	    			}
    			}
    			}
    			// Runs after any connection outcome except the early returns in the port step.
    			// After a failed fetch it saves what ReadCitys and ReadWeathers just loaded, and
    			// it always broadcasts the "weather.update" action for other components.
    			if (!isFinishing()) 
    			{
    				SaveWeathers();
    				SaveCitys();
    				Intent intentw = new Intent();
    				intentw.setAction("weather.update");
    				sendBroadcast(intentw);
    			}
    			}
    		}
		}
		.start();
	}
	/**
	 * Clears all raw fields first, so a missing weather file leaves every slot empty while
	 * temptype keeps its current value.
	 */
	public void ReadWeathers()
	  {
		for (int i=0;i<5;i++)
		{
			weather[i].clear();
		}
		File f = new File("/data/data/Buddy.ZF/WEATHER/v26.ini");
		if (f.exists()){
		    FileReader fr = null;
		    BufferedReader br = null;
			try
			{
				fr = new FileReader(f);
				br = new BufferedReader(fr);
				// The first line is the unit flag; a file with no lines sets "0".
				temptype = br.readLine();
				if (temptype == null) temptype = "0";
				String line;
				// Each slot takes 19 lines in a fixed order, the same order that SaveWeathers
				// writes; lines missing at the end of the file become "".
				for (int i = 0;i<5;i++)
				{
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("urays", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("wind_level", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("now_temp", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("wet", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("temp1", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("temp1f", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("weather1_day", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("weather1_night", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("date1", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("temp2", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("temp2f", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("weather2_day", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("weather2_night", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("date2", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("temp3", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("temp3f", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("weather3_day", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("weather3_night", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("date3", line);
					line = br.readLine();
					if (line == null) line = "";
					weather[i].putString("publishtime", line);
				}
			}
		catch (FileNotFoundException ex)
		{
			ex.printStackTrace();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		}
	  } 
	/**
	 * Rewrites the weather file as the unit flag plus 19 lines for each of the five slots, 96
	 * lines in all. The order must match ReadWeathers exactly, or every field after a change
	 * shifts into the wrong key.
	 */
	public void SaveWeathers()
	  {
		File dir = new File("/data/data/Buddy.ZF/WEATHER/");
		if (!dir.exists()) dir.mkdir();
	    File f = new File("/data/data/Buddy.ZF/WEATHER/v26.ini");
		if (!f.exists()) try
		{
			f.createNewFile();
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
	    FileWriter fw = null;
	    BufferedWriter bw = null;
	    try
	    {
			fw = new FileWriter(f);
			bw = new BufferedWriter(fw);
			bw.write(temptype);
			bw.newLine();
			String line;
			for (int i = 0;i<5;i++)
			{
				line = weather[i].getString("urays");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("wind_level");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("now_temp");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("wet");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("temp1");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("temp1f");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("weather1_day");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("weather1_night");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("date1");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("temp2");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("temp2f");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("weather2_day");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("weather2_night");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("date2");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("temp3");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("temp3f");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("weather3_day");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("weather3_night");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("date3");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
				line = weather[i].getString("publishtime");
				if (line == null) line = "";
				bw.write(line);
				bw.newLine();
			}
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (bw != null)
			{
				try
				{
					bw.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
			if (fw != null)
			{
				try
				{
					fw.close();
				}
				catch (IOException ex)
				{
					ex.printStackTrace();
				}
			}
		}
	  }	
	/**
	 * Maps the three stored forecast days onto today, comparing today's day of month as a string
	 * with date1..date3. With today 15, date1 "14" and date2 "15", stored day 2 becomes the first
	 * column, day 3 the second, and the third gets the no-data text.
	 */
	public void UpdateWeatherDateAll()
	{
		final Date d = new Date();
		int t;
		int curdate = d.getDate();
		String date1,date2,date3;
		for (int i=0;i<5;i++)
		{
			String urays="",wind_level="",now_temp="",wet="",temp1="",weather1_day="",weather1_night="",temp2="",weather2_day="",weather2_night="",temp3="",weather3_day="",weather3_night="",publishtime="";
			// A slot without a name keeps every display value as "", including publish time.
			if (cityname[i].equals("")) {}
			else 
			{
			date1 = weather[i].getString("date1");
			if (date1 == null) date1 = "";
			date2 = weather[i].getString("date2");
			if (date2 == null) date2 = "";
			date3 = weather[i].getString("date3");
			if (date3 == null) date3 = "";
			int n;
			// Only when the first stored day is today are all three forecast days and the live
			// values shown in their stored positions.
			if (Integer.toString(curdate).equals(date1)){
				if (temptype.equals("1")) {					
				now_temp = weather[i].getString("now_temp");
				if (now_temp == null) now_temp = "暂无实况";
				else {
				// Converts the live temperature in integer arithmetic: "20" gives 20*9/5+32 = 68,
				// shown as "68.0", and "21" gives 189/5 = 37, then 69, shown as "69.0". Text that
				// does not parse shows the no-live-data text.
				try {t = Integer.parseInt(now_temp);}catch (NumberFormatException ex){ex.printStackTrace();t = -1;}
				if (t == -1) now_temp = "暂无实况";
				else {now_temp = Float.toString(t*9/5+32);
				n = now_temp.indexOf(".");
				// Cuts the float text one digit after the point, so "68.0" stays "68.0".
				if (n != -1) now_temp = now_temp.substring(0,n+2);}
				}
				}
				else {
					now_temp = weather[i].getString("now_temp");
					if (now_temp == null) now_temp = "暂无实况";
				}
				urays = weather[i].getString("urays");
				if (urays == null) urays = "暂无实况";
				wind_level = weather[i].getString("wind_level");
				if (wind_level == null) wind_level = "暂无实况";
				wet = weather[i].getString("wet");
				if (wet == null) wet = "暂无实况";
				// With unit "1" each day's temperature range comes from the f-suffixed field
				// instead of the plain one.
				if (temptype.equals("1")) {
					temp1 = weather[i].getString("temp1f");
					if (temp1 == null) temp1 = "暂无数据";
				}
				else {
					temp1 = weather[i].getString("temp1");
					if (temp1 == null) temp1 = "暂无数据";
				}
				weather1_day = weather[i].getString("weather1_day");
				if (weather1_day == null) weather1_day = "暂无数据";
				weather1_night = weather[i].getString("weather1_night");
				if (weather1_night == null) weather1_night = "暂无数据";
				if (temptype.equals("1")) {
					temp2 = weather[i].getString("temp2f");
					if (temp2 == null) temp2 = "暂无数据";
				}
				else {
					temp2 = weather[i].getString("temp2");
					if (temp2 == null) temp2 = "暂无数据";
				}
				weather2_day = weather[i].getString("weather2_day");
				if (weather2_day == null) weather2_day = "暂无数据";
				weather2_night = weather[i].getString("weather2_night");
				if (weather2_night == null) weather2_night = "暂无数据";
				if (temptype.equals("1")) {
					temp3 = weather[i].getString("temp3f");
					if (temp3 == null) temp3 = "暂无数据";
				}
				else {
					temp3 = weather[i].getString("temp3");
					if (temp3 == null) temp3 = "暂无数据";
				}
				weather3_day = weather[i].getString("weather3_day");
				if (weather3_day == null) weather3_day = "暂无数据";
				weather3_night = weather[i].getString("weather3_night");
				if (weather3_night == null) weather3_night = "暂无数据";
			}
			else if (Integer.toString(curdate).equals(date2)) {
				if (temptype.equals("1")) {
					now_temp = weather[i].getString("now_temp");
					if (now_temp == null) now_temp = "暂无实况";
					else {
					try {t = Integer.parseInt(now_temp);}catch (NumberFormatException ex){ex.printStackTrace();t = -1;}
					if (t == -1) now_temp = "暂无实况";
					else {now_temp = Float.toString(t*9/5+32);
					n = now_temp.indexOf(".");
					if (n != -1) now_temp = now_temp.substring(0,n+2);}
					}
					}
					else {
						now_temp = weather[i].getString("now_temp");
						if (now_temp == null) now_temp = "暂无实况";
					}
					urays = weather[i].getString("urays");
					if (urays == null) urays = "暂无实况";
					wind_level = weather[i].getString("wind_level");
					if (wind_level == null) wind_level = "暂无实况";
					wet = weather[i].getString("wet");
					if (wet == null) wet = "暂无实况";
					if (temptype.equals("1")) {
						temp1 = weather[i].getString("temp2f");
						if (temp1 == null) temp1 = "暂无数据";
					}
					else {
						temp1 = weather[i].getString("temp2");
						if (temp1 == null) temp1 = "暂无数据";
					}
					weather1_day = weather[i].getString("weather2_day");
					if (weather1_day == null) weather1_day = "暂无数据";
					weather1_night = weather[i].getString("weather2_night");
					if (weather1_night == null) weather1_night = "暂无数据";
					if (temptype.equals("1")) {
						temp2 = weather[i].getString("temp3f");
						if (temp2 == null) temp2 = "暂无数据";
					}
					else {
						temp2 = weather[i].getString("temp3");
						if (temp2 == null) temp2 = "暂无数据";
					}
					weather2_day = weather[i].getString("weather3_day");
					if (weather2_day == null) weather2_day = "暂无数据";
					weather2_night = weather[i].getString("weather3_night");
					if (weather2_night == null) weather2_night = "暂无数据";
					temp3 = "暂无数据";
					weather3_day = "暂无数据";
					weather3_night = "暂无数据";
			}
			else if (Integer.toString(curdate).equals(date3)) {
				now_temp = "暂无实况";
				urays = "暂无实况";
				wind_level = "暂无实况";
				wet = "暂无实况";
				if (temptype.equals("1")) {
					temp1 = weather[i].getString("temp3f");
					if (temp1 == null) temp1 = "暂无数据";
				}
				else {
					temp1 = weather[i].getString("temp3");
					if (temp1 == null) temp1 = "暂无数据";
				}
				weather1_day = weather[i].getString("weather3_day");
				if (weather1_day == null) weather1_day = "暂无数据";
				weather1_night = weather[i].getString("weather3_night");
				if (weather1_night == null) weather1_night = "暂无数据";
				temp2 = "暂无数据";
				weather2_day = "暂无数据";
				weather2_night = "暂无数据";
				temp3 = "暂无数据";
				weather3_day = "暂无数据";
				weather3_night = "暂无数据";
			}
			else {
				now_temp = "暂无实况";
				urays = "暂无实况";
				wind_level = "暂无实况";
				wet = "暂无实况";
				temp1 = "暂无数据";
				weather1_day = "暂无数据";
				weather[i].getString("weather3_night");
				weather1_night = "暂无数据";
				temp2 = "暂无数据";
				weather2_day = "暂无数据";
				weather2_night = "暂无数据";
				temp3 = "暂无数据";
				weather3_day = "暂无数据";
				weather3_night = "暂无数据";
			}
			// Publish time is copied whatever the date match, so a stale page still shows when its
			// data was published.
			publishtime = weather[i].getString("publishtime");
			if (publishtime == null) publishtime = "";
			}
			// Every slot, set or unset, gets all display keys rewritten, so values from an earlier
			// redraw never linger.
			weathercorrect[i].putString("now_temp", now_temp);
			weathercorrect[i].putString("urays", urays);
			weathercorrect[i].putString("wind_level", wind_level);
			weathercorrect[i].putString("wet", wet);
			weathercorrect[i].putString("temp1", temp1);
			weathercorrect[i].putString("weather1_day", weather1_day);
			weathercorrect[i].putString("weather1_night", weather1_night);
			weathercorrect[i].putString("temp2", temp2);
			weathercorrect[i].putString("weather2_day", weather2_day);
			weathercorrect[i].putString("weather2_night", weather2_night);
			weathercorrect[i].putString("temp3", temp3);
			weathercorrect[i].putString("weather3_day", weather3_day);
			weathercorrect[i].putString("weather3_night", weather3_night);
			weathercorrect[i].putString("publishtime", publishtime);
		}
	}
	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	  {
		  // Back saves both files, broadcasts "weather.update" and finishes; returning true stops
		  // the default back handling, and other keys go to the superclass.
		  if (keyCode == KeyEvent.KEYCODE_BACK)
		  {
			  SaveWeathers();
			  SaveCitys();
  				Intent intentw = new Intent();
  				intentw.setAction("weather.update");
  				sendBroadcast(intentw);
			  finish();
			  return true;
		  }
		  return super.onKeyDown(keyCode, event);
	  }
	public void MessageBox(final String msg)
	  {
		 // The alert is skipped once the activity is finishing.
		 if (!instance.isFinishing()) {
		    AlertDialog.Builder builder = new AlertDialog.Builder(instance);
		    builder.setMessage(msg)
		           .setCancelable(false)
		           .setNegativeButton("确定", new DialogInterface.OnClickListener() {
		               public void onClick(final DialogInterface alertdialog, final int id) {
		                    alertdialog.dismiss();
		               }
		           });
		    AlertDialog alert = builder.create();
		    alert.show(); 	
		 }
	  }
	  /**
	   * Loads a remote image named srcname into an ImageView taken from dialog d when given,
	   * otherwise from the activity. A non-null result from loadDrawable is shown at once;
	   * otherwise the blank drawable is shown, the callback replaces it when the image arrives,
	   * and needtoast adds a short loading toast.
	   */
	  public void SetResourcefromUrl(String srcname,int srcid,Dialog d,boolean needtoast)
		{
		    final Ex_ImageLoader imgloader = new Ex_ImageLoader(1);
			if (d != null)
			{
				final ImageView img = (ImageView) d.findViewById(srcid);
				Drawable cachedImage = null;
				// An empty or null name requests nothing, so the image stays blank.
				if (srcname == null || srcname.equals("")) {
				} else {
					cachedImage = imgloader.loadDrawable(
							"http://drawable.weather-server.example/" + srcname + ".png",
							new Ex_ImageLoader.ImageCallback()
							{
								// The callback only sets the drawable, wrapped in try so an error
								// while applying it is printed instead of thrown.
								public void imageLoaded(final Drawable imageDrawable, final String imageUrl)
								{
									try
									{
										img.setImageDrawable(imageDrawable);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
				}
				if (cachedImage != null)
				{
					try
					{
						img.setImageDrawable(cachedImage);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						img.setImageResource(R.drawable.blank);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (needtoast) Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				// Without a dialog the view is looked up in the activity's current layout, which
				// ShowFlipper has just set.
				final ImageView img = (ImageView) findViewById(srcid);
				Drawable cachedImage = null;
				if (srcname == null || srcname.equals("")) {
				} else {
					cachedImage = imgloader.loadDrawable(
							"http://drawable.weather-server.example/" + srcname + ".png",
							new Ex_ImageLoader.ImageCallback()
							{
								public void imageLoaded(final Drawable imageDrawable, final String imageUrl)
								{
									try
									{
										img.setImageDrawable(imageDrawable);
									}
									catch (Exception e)
									{
										e.printStackTrace();
									}
								}
							});
				}
				if (cachedImage != null)
				{
					try
					{
						img.setImageDrawable(cachedImage);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
				else
				{
					try
					{
						img.setImageResource(R.drawable.blank);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
					if (needtoast) Toast.makeText(instance, "部分界面加载中，请稍候...", Toast.LENGTH_SHORT).show();
				}
			}
		}
}
