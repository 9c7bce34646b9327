/*
 * Keeps an app's local state in small files under its private data directory and offers static
 * helpers around them. A balance is stored twice, in a main file (v6.ini) and a backup (v30.ini);
 * each line is digit-substituted and affinely encoded, with remainders mod 13, 9 and 5 as
 * checksums. GetMoney reconciles the two files on every read, and ChangeMoney and ApplyInstruction
 * build on it. Other methods map weather text to drawables and diary categories, keep marker files
 * that carry a told/untold state, and open background socket threads: a dispatch host gives an
 * address, and a second connection carries the request. No fields are kept, so all shared state
 * lives in those files.
 */
package Buddy.ZF;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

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
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Has only static methods and no instance state; every call opens, reads or rewrites its file
 * itself, so the file content is the only thing carried between calls.
 */
public class General {
	
	/**
	 * Reads the main balance file, decodes the value and its three checksum lines, and returns the
	 * value only when all checksums match. It then reconciles with the backup file, either
	 * restoring the main file from it or overwriting it with the result.
	 */
	public static int GetMoney(){
		File f=new File("/data/data/Buddy.ZF/v6.ini");
		// An absent main file returns 0 at once and skips the backup step below, so the backup is
		// neither read nor rewritten in that case.
		if(!f.exists())return 0;
		FileReader fr=null;
		BufferedReader br=null;
		int money=0;
		int checksum1;
		int checksum2;
		int checksum3;
		boolean forcetoz=false;

		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String s=br.readLine();
			// A missing line becomes "0", and Decryptint(0) = (0-10)/184-2 = -2, because integer
			// division truncates -10/184 to 0. On the value line that -2 is clamped to 0 below. On
			// a checksum line it can never equal a remainder of a non-negative value, so the read
			// counts as a checksum failure.
			if(s==null)s="0";
			// Decoding undoes SaveMoney's steps in reverse: Decrypt restores digits, parseInt
			// reads the number and Decryptint undoes the affine step. For example "r(!c" becomes
			// "1298", then 1298, then (1298-10)/184-2 = 5.
			money=Integer.parseInt(Decrypt(s));
			money=Decryptint(money);
			s=br.readLine();
			if(s==null)s="0";
			checksum1=Integer.parseInt(Decrypt(s));
			checksum1=Decryptint(checksum1);
			s=br.readLine();
			if(s==null)s="0";
			checksum2=Integer.parseInt(Decrypt(s));
			checksum2=Decryptint(checksum2);
			s=br.readLine();
			if(s==null)s="0";
			checksum3=Integer.parseInt(Decrypt(s));
			checksum3=Decryptint(checksum3);
			
			// A negative value is clamped without a checksum test and without setting forcetoz, so
			// the backup may still restore it. For value 100 the checksums must be 9, 1 and 0; any
			// mismatch zeroes the value.
			if(money<0)money=0;
			else if(checksum1!=money%13||checksum2!=money%9||checksum3!=money%5){
				money=0;
				// forcetoz records that the zero came from a checksum mismatch. It blocks the
				// backup restore below, so the backup is overwritten with 0 instead.
				forcetoz=true;
			}
		} catch (FileNotFoundException e) {
			// The file can disappear between exists() and the open; that case reads as 0 and
			// nothing is deleted.
			money=0;
			e.printStackTrace();
		} catch (NumberFormatException e) {
			// -2 serves as an internal marker for content that could not be parsed or read. It
			// does not leave this method, because the block below deletes the file and turns it
			// into 0.
			money=-2;
			e.printStackTrace();
		} catch (IOException e) {
			money=-2;
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if(money==-2){
			// Once the main file is deleted, a later GetMoney returns 0 straight from the exists()
			// test unless some save recreates the file. The restore branch below is the only path
			// here that does so.
			f.delete();
			money=0;
		}
		// GetMoneyBak returns -2 for an unreadable backup, and that value never passes the >10
		// test below.
		int bak=GetMoneyBak();
		//主文件值为0、备用文件值比它大10以上且不是校验失败清零时，用备用文件的值恢复主文件
		if(money==0 && bak-money>10 && !forcetoz){
			// Example: an unreadable main file and a backup holding 50 give 50-0 = 50 > 10. The
			// method returns 50 and writes it to the main file, leaving the backup as it was.
			money=bak;
			SaveMoney(money);
		}else{
			// All other paths copy the result into the backup, so a normal read leaves both files
			// equal. For instance, a backup of 8 against a main value of 0 fails the >10 test and
			// is overwritten with 0.
			SaveMoneyBak(money);
		}
		
		// The result is never negative, since the -2 marker and negative values have both been
		// turned into 0 by this point.
		return money;
	}
	
	/**
	 * Reads the backup file in the same four-line format as the main file, but has no further
	 * fallback. A checksum mismatch or negative value gives 0. Content that fails to parse or read
	 * deletes the file and returns -2, so callers must treat a negative result as empty.
	 */
	public static int GetMoneyBak(){
		File f=new File("/data/data/Buddy.ZF/v30.ini");
		if(!f.exists())return 0;
		FileReader fr=null;
		BufferedReader br=null;
		int money=0;
		int checksum1;
		int checksum2;
		int checksum3;

		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String s=br.readLine();
			if(s==null)s="0";
			money=Integer.parseInt(Decrypt(s));
			money=Decryptint(money);
			s=br.readLine();
			if(s==null)s="0";
			checksum1=Integer.parseInt(Decrypt(s));
			checksum1=Decryptint(checksum1);
			s=br.readLine();
			if(s==null)s="0";
			checksum2=Integer.parseInt(Decrypt(s));
			checksum2=Decryptint(checksum2);
			s=br.readLine();
			if(s==null)s="0";
			checksum3=Integer.parseInt(Decrypt(s));
			checksum3=Decryptint(checksum3);
			
			// No flag is kept here, because nothing below this point restores the backup.
			if(money<0)money=0;
			else if(checksum1!=money%13||checksum2!=money%9||checksum3!=money%5){
				money=0;
			}
		} catch (FileNotFoundException e) {
			money=0;
			e.printStackTrace();
		} catch (NumberFormatException e) {
			money=-2;
			e.printStackTrace();
		} catch (IOException e) {
			money=-2;
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		// Unlike GetMoney, the -2 marker is returned to the caller, after the unreadable file is
		// deleted.
		if(money==-2)f.delete();
		return money;
	}
	
	/**
	 * Writes a value and its remainders mod 13, 9 and 5, each encoded, to the backup file. The
	 * value is not clamped, so a negative mbak is stored as is. Java's % keeps the sign, so -7%5
	 * is -2, and GetMoneyBak reads a negative value back as 0.
	 */
	public static void SaveMoneyBak(int mbak){
		File f=new File("/data/data/Buddy.ZF/v30.ini");
		FileWriter fw=null;
		BufferedWriter bw=null;
		
		try {
			if(!f.exists())f.createNewFile();
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			// Each line is Encrypt(Integer.toString(Encryptint(x))); for example 5 becomes 1298,
			// then "r(!c". A negative number keeps its minus sign because Encrypt maps only
			// digits.
			bw.write(Encrypt(Integer.toString(Encryptint(mbak))));
			bw.newLine();
			bw.write(Encrypt(Integer.toString(Encryptint(mbak%13))));
			bw.newLine();
			bw.write(Encrypt(Integer.toString(Encryptint(mbak%9))));
			bw.newLine();
			// No newline follows the last line, so readers find exactly four lines.
			bw.write(Encrypt(Integer.toString(Encryptint(mbak%5))));
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bw!=null)
			  try {
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fw!=null)
			  try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Clamps to 0 and writes the main file in the four-line format. The backup is untouched, so a
	 * caller that needs both files changed also calls SaveMoneyBak, as ChangeMoney does.
	 */
	public static void SaveMoney(int m){
		if(m<0)m=0;
		File f=new File("/data/data/Buddy.ZF/v6.ini");
		FileWriter fw=null;
		BufferedWriter bw=null;
		
		try {
			if(!f.exists())f.createNewFile();
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			bw.write(Encrypt(Integer.toString(Encryptint(m))));
			bw.newLine();
			// For m = 100 the three remainders are 9, 1 and 0; they are encoded like the value,
			// and GetMoney recomputes them on read.
			bw.write(Encrypt(Integer.toString(Encryptint(m%13))));
			bw.newLine();
			bw.write(Encrypt(Integer.toString(Encryptint(m%9))));
			bw.newLine();
			bw.write(Encrypt(Integer.toString(Encryptint(m%5))));
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bw!=null)
			  try {
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fw!=null)
			  try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
	}
	
	/**
	 * Applies the same delta to both files, each from its own current value. GetMoney runs first
	 * and may rewrite one file to match the other. The main file is saved, and then the backup is
	 * read again and updated separately. Example: main 100 gives a backup of 100 after GetMoney;
	 * with m = -130 both sums are -30, and both files are clamped to 0.
	 */
	public static void ChangeMoney(int m){
		int money=GetMoney();
		if(money<0)money=0;
		money+=m;
		// Clamping after the addition means a debit larger than the balance leaves 0 rather than a
		// negative value.
		if(money<0)money=0;
		SaveMoney(money);
		
		int moneybak=GetMoneyBak();
		// An unreadable backup comes back as -2 and is treated as 0 before the delta is added.
		if(moneybak<0)moneybak=0;
		moneybak+=m;
		if(moneybak<0)moneybak=0;
		SaveMoneyBak(moneybak);
	}
	
	/**
	 * Replaces each decimal digit with a fixed symbol and leaves every other character, such as
	 * '-', unchanged. None of the symbols is a digit, so later replacements never touch earlier
	 * output. For example "1298" becomes "r(!c".
	 */
	public static String Encrypt(String s){
		s=s.replace("0", "#");
		s=s.replace("1", "r");
		s=s.replace("2", "(");
		s=s.replace("3", "l");
		s=s.replace("4", ";");
		s=s.replace("5", "s");
		s=s.replace("6", "t");
		s=s.replace("7", "=");
		s=s.replace("8", "c");
		s=s.replace("9", "!");
		return s;
	}
	
	/**
	 * Reverses Encrypt one symbol at a time. Characters outside the table pass through, so foreign
	 * text reaches parseInt and throws NumberFormatException, which the balance readers turn into
	 * -2.
	 */
	public static String Decrypt(String s){
		s=s.replace("#", "0");
		s=s.replace("r", "1");
		s=s.replace("(", "2");
		s=s.replace("l", "3");
		s=s.replace(";", "4");
		s=s.replace("s", "5");
		s=s.replace("t", "6");
		s=s.replace("=", "7");
		s=s.replace("c", "8");
		s=s.replace("!", "9");
		return s;
	}
	
	/**
	 * Computes (n+2)*184+10; for example 5 gives 7*184+10 = 1298. The result stays inside int
	 * range, and so round-trips through Decryptint, for n from -11671108 to 11671104.
	 */
	public static int Encryptint(int n){
		return (n+2)*(8*23)+10;
	}
	
	/**
	 * Exactly inverts Encryptint outputs. Any other input is truncated toward zero: 1300 gives
	 * 1290/184 = 7, then 5, and 0 gives -2.
	 */
	public static int Decryptint(int n){
		return (n-10)/(8*23)-2;
	}
	
	/**
	 * Uses a different digit alphabet from Encrypt, in which '!' stands for 3 instead of 9, so the
	 * two encodings cannot be mixed. For example 930 becomes "=!w".
	 */
	public static String IntToStr(int i){
		String s=Integer.toString(i);
		s=s.replace("0", "w");
		s=s.replace("1", "f");
		s=s.replace("2", "a");
		s=s.replace("3", "!");
		s=s.replace("4", ";");
		s=s.replace("5", "[");
		s=s.replace("6", "o");
		s=s.replace("7", "g");
		s=s.replace("8", "k");
		s=s.replace("9", "=");
		return s;
	}
	
	/**
	 * Maps the IntToStr symbols back to digits and returns 0 when the result does not parse as an
	 * int.
	 */
	public static int StrToInt(String s){
		s=s.replace("w", "0");
		s=s.replace("f", "1");
		s=s.replace("a", "2");
		s=s.replace("!", "3");
		s=s.replace(";", "4");
		s=s.replace("[", "5");
		s=s.replace("o", "6");
		s=s.replace("g", "7");
		s=s.replace("k", "8");
		s=s.replace("=", "9");
		int i=0;
		try{
		 i=Integer.parseInt(s);
		}catch(Exception e){
			e.printStackTrace();
		}
		return i;
	}
	
	/**
	 * Skips the first line of v2.ini and returns its second and third lines as a two-element
	 * array. The network senders below use them as the user id and password.
	 */
	public static String[] GetName(){
		File f=new File("/data/data/Buddy.ZF/v2.ini");
		FileReader fr=null;
		BufferedReader br=null;
		// These defaults stay "" when the open fails, because the reads never run.
		String s[]={"",""};
		
		try{
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			br.readLine();
			s[0]=br.readLine();
			s[1]=br.readLine();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		// Lines past the end of the file come back null from readLine; they are replaced so
		// callers always get non-null strings.
		if(s[0]==null)s[0]="";
		if(s[1]==null)s[1]="";
		return s;
	}
	
	/**
	 * Matches the weather text exactly and returns a drawable id. day only distinguishes 晴 and 多云.
	 * Ranges such as 小雨-中雨 and 小到中雨 use the image of their heavier end (zhongyu), and 雷阵雨并伴有冰雹
	 * shares leizhenyu.
	 */
	public static int GetWeatherImage(String s,boolean day){
		// Null is treated as empty text, which like any unmatched text reaches the final else and
		// yields R.drawable.blank.
		if(s==null)s="";
		// Every branch of the chain assigns result, including the final else, so this starting
		// value is always replaced.
		int result=R.drawable.dayu;
		if(s.equals("晴")&&day)
            result=R.drawable.qing0;
            else if(s.equals("晴")&&!day)
            result=R.drawable.qing1;
            else if(s.equals("多云")&&day)
            result=R.drawable.duoyun0;
            else if(s.equals("多云")&&!day)
            result=R.drawable.duoyun1;
            else if(s.equals("阴"))
            result=R.drawable.yin;
            else if(s.equals("阵雨"))
            result=R.drawable.zhenyu;
            else if(s.equals("雷阵雨"))
            result=R.drawable.leizhenyu;
            else if(s.equals("雷阵雨并伴有冰雹"))
            result=R.drawable.leizhenyu;
            else if(s.equals("雨夹雪"))
            result=R.drawable.yujiaxue;
            else if(s.equals("小雨"))
            result=R.drawable.xiaoyu;
            else if(s.equals("中雨"))
            result=R.drawable.zhongyu;
            else if(s.equals("大雨"))
            result=R.drawable.dayu;
            else if(s.equals("暴雨"))
            result=R.drawable.baoyu;
            else  if(s.equals("大暴雨"))
            result=R.drawable.dabaoyu;
            else if(s.equals("特大暴雨"))
            result=R.drawable.tedabaoyu;
            else if(s.equals("阵雪"))
            result=R.drawable.zhenxue;
            else if(s.equals("小雪"))
            result=R.drawable.xiaoxue;
            else if(s.equals("中雪"))
            result=R.drawable.zhongxue;
            else if(s.equals("大雪"))
            result=R.drawable.daxue;
            else if(s.equals("暴雪"))
            result=R.drawable.baoxue;
            else if(s.equals("雾"))
            result=R.drawable.wu;
            else if(s.equals("冻雨"))
            result=R.drawable.dongyu;
            else if(s.equals("沙尘暴"))
            result=R.drawable.shachenbao;
            else if(s.equals("小雨-中雨"))
            result=R.drawable.zhongyu;
            else if(s.equals("中雨-大雨"))
            result=R.drawable.dayu;
            else if(s.equals("大雨-暴雨"))
            result=R.drawable.baoyu;
            else if(s.equals("暴雨-大暴雨"))
            result=R.drawable.dabaoyu;
            else  if(s.equals("大暴雨-特大暴雨"))
            result=R.drawable.tedabaoyu;
            else if(s.equals("小雪-中雪"))
            result=R.drawable.zhongxue;
            else if(s.equals("中雪-大雪"))
            result=R.drawable.daxue;
            else if(s.equals("大雪-暴雪"))
            result=R.drawable.baoxue;
            else  if(s.equals("浮尘"))
            result=R.drawable.fuchen;
            else if(s.equals("扬沙"))
            result=R.drawable.yangsha;
            else if(s.equals("强沙尘暴"))
            result=R.drawable.qiangshachenbao;
            else if(s.equals("小到中雨"))
            result=R.drawable.zhongyu;
            else if(s.equals("中到大雨"))
            result=R.drawable.dayu;
            else if(s.equals("大到暴雨"))
            result=R.drawable.baoyu;
            else if(s.equals("小到中雪"))
            result=R.drawable.zhongxue;
            else if(s.equals("中到大雪"))
            result=R.drawable.daxue;
            else if(s.equals("大到暴雪"))
            result=R.drawable.baoxue;
            else if(s.equals("太阳镜"))
            result=R.drawable.wf_taiyangjing;
            else if(s.equals("雨伞"))
            result=R.drawable.wf_yusan;
            else if(s.equals("镜子"))
            result=R.drawable.wf_jingzi;
            else result=R.drawable.blank;
		
		return result;
	}
	
	/**
	 * Uses the same keys as GetWeatherImage but returns button background drawables. alpha picks
	 * the variants whose names end in "a"; null or unmatched text yields R.drawable.blank in both
	 * branches.
	 */
	public static int GetWeatherBtnbg(String s,boolean day,boolean alpha){
		if(s==null)s="";
		int result=R.drawable.btnbg_wf_baoyua;
		// The three entries 太阳镜, 雨伞 and 镜子 return the same drawable in this branch as in the other
		// one.
		if(alpha){
		if(s.equals("晴") && day)
	        result=R.drawable.btnbg_wf_qing0a;
	        else if(s.equals("晴") && !day)
	        result=R.drawable.btnbg_wf_qing1a;
	        else if(s.equals("多云") && day)
	        result=R.drawable.btnbg_wf_duoyun0a;
	        else if(s.equals("多云") && !day)
	        result=R.drawable.btnbg_wf_duoyun1a;
	        else if(s.equals("阴"))
	        result=R.drawable.btnbg_wf_yina;
	        else if(s.equals("阵雨"))
	        result=R.drawable.btnbg_wf_zhenyua;
	        else if(s.equals("雷阵雨"))
	        result=R.drawable.btnbg_wf_leizhenyua;
	        else if(s.equals("雷阵雨并伴有冰雹"))
	        result=R.drawable.btnbg_wf_leizhenyua;
	        else if(s.equals("雨夹雪"))
	        result=R.drawable.btnbg_wf_yujiaxuea;
	        else if(s.equals("小雨"))
	        result=R.drawable.btnbg_wf_xiaoyua;
	        else if(s.equals("中雨"))
	        result=R.drawable.btnbg_wf_zhongyua;
	        else if(s.equals("大雨"))
	        result=R.drawable.btnbg_wf_dayua;
	        else if(s.equals("暴雨"))
	        result=R.drawable.btnbg_wf_baoyua;
	        else  if(s.equals("大暴雨"))
	        result=R.drawable.btnbg_wf_dabaoyua;
	        else if(s.equals("特大暴雨"))
	        result=R.drawable.btnbg_wf_tedabaoyua;
	        else if(s.equals("阵雪"))
	        result=R.drawable.btnbg_wf_zhenxuea;
	        else if(s.equals("小雪"))
	        result=R.drawable.btnbg_wf_xiaoxuea;
	        else if(s.equals("中雪"))
	        result=R.drawable.btnbg_wf_zhongxuea;
	        else if(s.equals("大雪"))
	        result=R.drawable.btnbg_wf_daxuea;
	        else if(s.equals("暴雪"))
	        result=R.drawable.btnbg_wf_baoxuea;
	        else if(s.equals("雾"))
	        result=R.drawable.btnbg_wf_wua;
	        else if(s.equals("冻雨"))
	        result=R.drawable.btnbg_wf_dongyua;
	        else if(s.equals("沙尘暴"))
	        result=R.drawable.btnbg_wf_shachenbaoa;
	        else if(s.equals("小雨-中雨"))
	        result=R.drawable.btnbg_wf_zhongyua;
	        else if(s.equals("中雨-大雨"))
	        result=R.drawable.btnbg_wf_dayua;
	        else if(s.equals("大雨-暴雨"))
	        result=R.drawable.btnbg_wf_baoyua;
	        else if(s.equals("暴雨-大暴雨"))
	        result=R.drawable.btnbg_wf_dabaoyua;
	        else  if(s.equals("大暴雨-特大暴雨"))
	        result=R.drawable.btnbg_wf_tedabaoyua;
	        else if(s.equals("小雪-中雪"))
	        result=R.drawable.btnbg_wf_zhongxuea;
	        else if(s.equals("中雪-大雪"))
	        result=R.drawable.btnbg_wf_daxuea;
	        else if(s.equals("大雪-暴雪"))
	        result=R.drawable.btnbg_wf_baoxuea;
	        else  if(s.equals("浮尘"))
	        result=R.drawable.btnbg_wf_fuchena;
	        else if(s.equals("扬沙"))
	        result=R.drawable.btnbg_wf_yangshaa;
	        else if(s.equals("强沙尘暴"))
	        result=R.drawable.btnbg_wf_qiangshachenbaoa;
	        else if(s.equals("小到中雨"))
	        result=R.drawable.btnbg_wf_zhongyua;
	        else if(s.equals("中到大雨"))
	        result=R.drawable.btnbg_wf_dayua;
	        else if(s.equals("大到暴雨"))
	        result=R.drawable.btnbg_wf_baoyua;
	        else if(s.equals("小到中雪"))
	        result=R.drawable.btnbg_wf_zhongxuea;
	        else if(s.equals("中到大雪"))
	        result=R.drawable.btnbg_wf_daxuea;
	        else if(s.equals("大到暴雪"))
	        result=R.drawable.btnbg_wf_baoxuea;
	        else if(s.equals("太阳镜"))
	        result=R.drawable.btnbg_wf_taiyangjing;
	        else if(s.equals("雨伞"))
	        result=R.drawable.btnbg_wf_yusan;
	        else if(s.equals("镜子"))
	        result=R.drawable.btnbg_wf_jingzi;
	        else result=R.drawable.blank;
		}else{
		// This branch mirrors the one above key for key, only without the "a" suffix.
		if(s.equals("晴") && day)
	        result=R.drawable.btnbg_wf_qing0;
	        else if(s.equals("晴") && !day)
	        result=R.drawable.btnbg_wf_qing1;
	        else if(s.equals("多云") && day)
	        result=R.drawable.btnbg_wf_duoyun0;
	        else if(s.equals("多云") && !day)
	        result=R.drawable.btnbg_wf_duoyun1;
	        else if(s.equals("阴"))
	        result=R.drawable.btnbg_wf_yin;
	        else if(s.equals("阵雨"))
	        result=R.drawable.btnbg_wf_zhenyu;
	        else if(s.equals("雷阵雨"))
	        result=R.drawable.btnbg_wf_leizhenyu;
	        else if(s.equals("雷阵雨并伴有冰雹"))
	        result=R.drawable.btnbg_wf_leizhenyu;
	        else if(s.equals("雨夹雪"))
	        result=R.drawable.btnbg_wf_yujiaxue;
	        else if(s.equals("小雨"))
	        result=R.drawable.btnbg_wf_xiaoyu;
	        else if(s.equals("中雨"))
	        result=R.drawable.btnbg_wf_zhongyu;
	        else if(s.equals("大雨"))
	        result=R.drawable.btnbg_wf_dayu;
	        else if(s.equals("暴雨"))
	        result=R.drawable.btnbg_wf_baoyu;
	        else  if(s.equals("大暴雨"))
	        result=R.drawable.btnbg_wf_dabaoyu;
	        else if(s.equals("特大暴雨"))
	        result=R.drawable.btnbg_wf_tedabaoyu;
	        else if(s.equals("阵雪"))
	        result=R.drawable.btnbg_wf_zhenxue;
	        else if(s.equals("小雪"))
	        result=R.drawable.btnbg_wf_xiaoxue;
	        else if(s.equals("中雪"))
	        result=R.drawable.btnbg_wf_zhongxue;
	        else if(s.equals("大雪"))
	        result=R.drawable.btnbg_wf_daxue;
	        else if(s.equals("暴雪"))
	        result=R.drawable.btnbg_wf_baoxue;
	        else if(s.equals("雾"))
	        result=R.drawable.btnbg_wf_wu;
	        else if(s.equals("冻雨"))
	        result=R.drawable.btnbg_wf_dongyu;
	        else if(s.equals("沙尘暴"))
	        result=R.drawable.btnbg_wf_shachenbao;
	        else if(s.equals("小雨-中雨"))
	        result=R.drawable.btnbg_wf_zhongyu;
	        else if(s.equals("中雨-大雨"))
	        result=R.drawable.btnbg_wf_dayu;
	        else if(s.equals("大雨-暴雨"))
	        result=R.drawable.btnbg_wf_baoyu;
	        else if(s.equals("暴雨-大暴雨"))
	        result=R.drawable.btnbg_wf_dabaoyu;
	        else  if(s.equals("大暴雨-特大暴雨"))
	        result=R.drawable.btnbg_wf_tedabaoyu;
	        else if(s.equals("小雪-中雪"))
	        result=R.drawable.btnbg_wf_zhongxue;
	        else if(s.equals("中雪-大雪"))
	        result=R.drawable.btnbg_wf_daxue;
	        else if(s.equals("大雪-暴雪"))
	        result=R.drawable.btnbg_wf_baoxue;
	        else  if(s.equals("浮尘"))
	        result=R.drawable.btnbg_wf_fuchen;
	        else if(s.equals("扬沙"))
	        result=R.drawable.btnbg_wf_yangsha;
	        else if(s.equals("强沙尘暴"))
	        result=R.drawable.btnbg_wf_qiangshachenbao;
	        else if(s.equals("小到中雨"))
	        result=R.drawable.btnbg_wf_zhongyu;
	        else if(s.equals("中到大雨"))
	        result=R.drawable.btnbg_wf_dayu;
	        else if(s.equals("大到暴雨"))
	        result=R.drawable.btnbg_wf_baoyu;
	        else if(s.equals("小到中雪"))
	        result=R.drawable.btnbg_wf_zhongxue;
	        else if(s.equals("中到大雪"))
	        result=R.drawable.btnbg_wf_daxue;
	        else if(s.equals("大到暴雪"))
	        result=R.drawable.btnbg_wf_baoxue;
	        else if(s.equals("太阳镜"))
	        result=R.drawable.btnbg_wf_taiyangjing;
	        else if(s.equals("雨伞"))
	        result=R.drawable.btnbg_wf_yusan;
	        else if(s.equals("镜子"))
	        result=R.drawable.btnbg_wf_jingzi;
	        else result=R.drawable.blank;
		}
		
		return result;
	}
	
	/**
	 * Maps the exact strings "1" through "25" to weather drawables; anything else, including "0",
	 * "01" or " 1", leaves R.drawable.blank. For example "25" gives qing0 and "24" gives qing1,
	 * the images GetWeatherImage picks for 晴 by day and by night.
	 */
	public static int LevelToImg(String s){
		if(s==null)s="";
		int i=R.drawable.blank;
		if(s.equals("1"))
          i=R.drawable.qiangshachenbao;
          else if(s.equals("2"))
          i=R.drawable.shachenbao;
          else if(s.equals("3"))
          i=R.drawable.yangsha;
          else if(s.equals("4"))
          i=R.drawable.fuchen;
          else if(s.equals("5"))
          i=R.drawable.tedabaoyu;
          else if(s.equals("6"))
          i=R.drawable.dabaoyu;
          else if(s.equals("7"))
          i=R.drawable.baoyu;
          else if(s.equals("8"))
          i=R.drawable.zhenyu;
          else if(s.equals("9"))
          i=R.drawable.leizhenyu;
          else if(s.equals("10"))
          i=R.drawable.dayu;
          else if(s.equals("11"))
          i=R.drawable.zhongyu;
          else if(s.equals("12"))
          i=R.drawable.xiaoyu;
          else if(s.equals("13"))
          i=R.drawable.yujiaxue;
          else if(s.equals("14"))
          i=R.drawable.dongyu;
          else if(s.equals("15"))
          i=R.drawable.baoxue;
          else if(s.equals("16"))
          i=R.drawable.zhenxue;
          else if(s.equals("17"))
          i=R.drawable.daxue;
          else if(s.equals("18"))
          i=R.drawable.zhongxue;
          else if(s.equals("19"))
          i=R.drawable.xiaoxue;
          else if(s.equals("20"))
          i=R.drawable.yin;
          else if(s.equals("21"))
          i=R.drawable.wu;
          else if(s.equals("22"))
          i=R.drawable.duoyun1;
          else if(s.equals("23"))
          i=R.drawable.duoyun0;
          else if(s.equals("24"))
          i=R.drawable.qing1;
          else if(s.equals("25"))
          i=R.drawable.qing0;

		return i;
	}
	
	/**
	 * Writes two lines to v32.ini: IntToStr(Encryptint(nbr)), then the encoded remainder mod 17 of
	 * that encoded number. For nbr = 3 that is 930, or "=!w", and 930%17 = 12, which encodes to
	 * 2586, or "a[ko". Returns false only when an IOException occurs while writing.
	 */
	public static boolean SaveBuyHouseIncLeft(int nbr){
		boolean success=true;
		FileWriter fw=null;
		BufferedWriter bw=null;
		File f=new File("/data/data/Buddy.ZF/v32.ini");
		
		try {
			if(!f.exists())f.createNewFile();
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			bw.write(IntToStr(Encryptint(nbr)));
			bw.newLine();
			// Unlike the balance files, the checksum covers the encoded number rather than the
			// plain one, so the reader compares it before decoding.
			bw.write(IntToStr(Encryptint(Encryptint(nbr)%17)));
		} catch (IOException e) {
			e.printStackTrace();
			success=false;
		}finally{
			if(bw!=null)
			  try {
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fw!=null)
			  try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}

		}
		
		return success;
	}
	
	/**
	 * Returns 0 when v32.ini is absent or its checksum does not match; otherwise returns the
	 * decoded counter.
	 */
	public static int GetBuyHouseIncLeft(){
		int result=0;
		File f=new File("/data/data/Buddy.ZF/v32.ini");
		if(!f.exists())return 0;
		
		try{
			FileReader fr=new FileReader(f);
			BufferedReader br=new BufferedReader(fr);
			String s=br.readLine();
			result=StrToInt(s);
			int checksum=StrToInt(br.readLine());
			br.close();
			checksum=Decryptint(checksum);
			// With the example above the checksum line decodes to 12 and the value line stays 930;
			// 930%17 = 12 matches, so Decryptint(930) = 920/184-2 = 3 is returned.
			if(checksum==result%17)result=Decryptint(result);
			else{
				result=0;
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Rebuilds v22.ini from scratch: "0" on the first line, then fifteen action names, one per
	 * line, with no newline after the last. FileWriter encodes the Chinese text with the platform
	 * default charset.
	 */
	public static void CreateAction(){
		File f=new File("/data/data/Buddy.ZF/v22.ini");
		// Deleting first means createNewFile below always starts from an empty file.
		if(f.exists())f.delete();
		
		FileWriter fw=null;
		BufferedWriter bw=null;
		
		try {
			f.createNewFile();
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			bw.write("0");
			bw.newLine();
			bw.write("挥手");
			bw.newLine();
			bw.write("握手");
			bw.newLine();
			bw.write("拍肩膀");
			bw.newLine();
			bw.write("牵手");
			bw.newLine();
			bw.write("微笑");
			bw.newLine();
			bw.write("傻笑");
			bw.newLine();
			bw.write("捏脸蛋");
			bw.newLine();
			bw.write("靠肩膀");
			bw.newLine();
			bw.write("搂肩膀");
			bw.newLine();
			bw.write("拥抱");
			bw.newLine();
			bw.write("害羞");
			bw.newLine();
			bw.write("耍赖");
			bw.newLine();
			bw.write("蹲墙角");
			bw.newLine();
			bw.write("生气");
			bw.newLine();
			bw.write("踢屁屁");
			
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bw!=null)
			  try {
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fw!=null)
			  try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns at once when either argument is null or empty. Otherwise it starts a new thread on
	 * each call, so the caller gets no result, and failures are only logged.
	 */
	public static void SendAction(final String to,final String action){
		
		if(to!=null&&action!=null&&!to.equals("")&&!action.equals(""))
		new Thread(){
			@Override
			public void run(){
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				
				String DPaddr=null;
				int DPport=0;
				//先从调度服务器取得实际服务器的地址和端口
				try{
					server=new Socket("dispatch.example",51700);
					// The 30-second read timeout makes a silent dispatch host end the thread
					// through an exception instead of blocking forever.
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					// The dispatch host sends two lines, an address and a port. A missing or
					// non-numeric port line throws, and the thread returns before any second
					// connection.
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e1){
					e1.printStackTrace();
					// The return runs the finally block first, so the dispatch socket is still
					// closed.
					return;
				}finally{
					if(in!=null)
					  try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(server!=null)
					  try {
						server.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					// The second connection reads and writes GBK, while the dispatch reader above
					// uses the platform default charset.
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					// Autoflush is on, so each println goes out immediately.
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					    server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					// Nothing is sent unless the first line equals this fixed string. A closed
					// connection yields null, and the exception from equals is caught below.
					if(messagein.equals("!@#%^DR422f")){
						String account[]=GetName();
						String userid=account[0];
						String password=account[1];
						// Sends five lines in this fixed order: 64, user id, password, target and
						// action. No reply is read afterwards.
						out.println(64);
						out.println(userid);
						out.println(password);
						out.println(to);
						out.println(action);
					}
				}catch(Exception e1){
					e1.printStackTrace();
				}finally{
					  if(in!=null)
					  try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					  if(out!=null)
						  out.close();
					  if(server!=null)
						  try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

				}
				
			}
		}.start();
		}
	
	/**
	 * Uses the same two-step connection as SendAction but makes no null or empty check, so a
	 * thread is started on every call.
	 */
	public static void SendMsg(final String from,final String id,final String msg){
		new Thread(){
			@Override
			public void run(){
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				
				String DPaddr=null;
				int DPport=0;
				//先从调度服务器取得实际服务器的地址和端口
				try{
					server=new Socket("dispatch.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e1){
					e1.printStackTrace();
					return;
				}finally{
					if(in!=null)
					  try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(server!=null)
					  try {
						server.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					    server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						String account[]=GetName();
						String userid=account[0];
						String password=account[1];
						// Sends 78, user id, password, id and msg, then one more fixed line. A
						// line break inside msg splits it across several lines ahead of that final
						// line.
						out.println(78);
						out.println(userid);
						out.println(password);
						out.println(id);
						out.println(msg);
						out.println("eo*f#$%c91");
					}
				}catch(Exception e1){
					e1.printStackTrace();
				}finally{
					  if(in!=null)
					  try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					  if(out!=null)
						  out.close();
					  if(server!=null)
						  try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

				}
				
			}
		}.start();
	}
	
	/**
	 * Replaces v13.ini with two lines: today's date as yyyy/MM/dd in the default time zone, then
	 * w.
	 */
	public static void SaveDiaryWeather(String w){
		File f=new File("/data/data/Buddy.ZF/v13.ini");
		if(f.exists())f.delete();
		FileWriter fw=null;
		BufferedWriter bw=null;
		
		try {
			f.createNewFile();
			fw=new FileWriter(f);
			bw=new BufferedWriter(fw);
			SimpleDateFormat fdate=new SimpleDateFormat("yyyy/MM/dd");
			String date=fdate.format(new Date());
			bw.write(date);
			bw.newLine();
			bw.write(w);
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(bw!=null)
			  try {
				bw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fw!=null)
			  try {
				fw.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns null when v13.ini is absent, or when it has fewer than two lines. Otherwise it
	 * returns the second line, the value SaveDiaryWeather stored. The date line is skipped and not
	 * checked against today.
	 */
	public static String GetDiaryWeather(){
		File f=new File("/data/data/Buddy.ZF/v13.ini");
		if(!f.exists())return null;
		String week=null;
		
		try {
			FileReader fr=new FileReader(f);
			BufferedReader br=new BufferedReader(fr);
			br.readLine();
			week=br.readLine();
			br.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return week;
	}
	
	public static String RealWeatherToDiaryWeather(String w){
		// Collapses weather text to one of four strings: 晴, 阴, 雨 or 雪. Null and unlisted text give
		// 晴, and 多云 also gives 晴. 雾, 沙尘暴 and 强沙尘暴 give 阴, while 冻雨, 浮尘 and 扬沙 give 雪. The result
		// is never null.
		if(w==null)return "晴";
		else if(w.equals("晴"))
            return "晴";
            else if(w.equals("多云"))
            return "晴";
            else if(w.equals("阴"))
            return "阴";
            else if(w.equals("阵雨"))
            return "雨";
            else if(w.equals("雷阵雨"))
            return "雨";
            else if(w.equals("雷阵雨并伴有冰雹"))
            return "雨";
            else if(w.equals("雨夹雪"))
            return "雨";
            else if(w.equals("小雨"))
            return "雨";
            else if(w.equals("中雨"))
            return "雨";
            else if(w.equals("大雨"))
            return "雨";
            else if(w.equals("暴雨"))
            return "雨";
            else  if(w.equals("大暴雨"))
            return "雨";
            else if(w.equals("特大暴雨"))
            return "雨";
            else if(w.equals("阵雪"))
            return "雪";
            else if(w.equals("小雪"))
            return "雪";
            else if(w.equals("中雪"))
            return "雪";
            else if(w.equals("大雪"))
            return "雪";
            else if(w.equals("暴雪"))
            return "雪";
            else if(w.equals("雾"))
            return "阴";
            else if(w.equals("冻雨"))
            return "雪";
            else if(w.equals("沙尘暴"))
            return "阴";
            else if(w.equals("小雨-中雨"))
            return "雨";
            else if(w.equals("中雨-大雨"))
            return "雨";
            else if(w.equals("大雨-暴雨"))
            return "雨";
            else if(w.equals("暴雨-大暴雨"))
            return "雨";
            else  if(w.equals("大暴雨-特大暴雨"))
            return "雨";
            else if(w.equals("小雪-中雪"))
            return "雪";
            else if(w.equals("中雪-大雪"))
            return "雪";
            else if(w.equals("大雪-暴雪"))
            return "雪";
            else  if(w.equals("浮尘"))
            return "雪";
            else if(w.equals("扬沙"))
            return "雪";
            else if(w.equals("强沙尘暴"))
            return "阴";
            else if(w.equals("小到中雨"))
            return "雨";
            else if(w.equals("中到大雨"))
            return "雨";
            else if(w.equals("大到暴雨"))
            return "雨";
            else if(w.equals("小到中雪"))
            return "雪";
            else if(w.equals("中到大雪"))
            return "雪";
            else if(w.equals("大到暴雪"))
            return "雪";
            else return "晴";
	}
	
	/**
	 * Follows the same dispatch-then-connect sequence as SendAction, with no check on friendid. It
	 * writes 55 before loading the account, which changes nothing on the wire because GetName only
	 * reads a local file.
	 */
	public static void SendFriendRequest(final String friendid){
		new Thread(){
			@Override
			public void run(){
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				
				String DPaddr=null;
				int DPport=0;
				//先从调度服务器取得实际服务器的地址和端口
				try{
					server=new Socket("dispatch.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e1){
					e1.printStackTrace();
					return;
				}finally{
					if(in!=null)
					  try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(server!=null)
					  try {
						server.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					    server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						// The lines go out as 55, user id, password, then friendid.
						out.println(55);
						String account[]=GetName();
						String userid=account[0];
						String password=account[1];
						out.println(userid);
						out.println(password);
						out.println(friendid);
					}
				}catch(Exception e1){
					e1.printStackTrace();
				}finally{
					  if(in!=null)
					  try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					  if(out!=null)
						  out.close();
					  if(server!=null)
						  try {
							server.close();
						} catch (IOException e) {
							e.printStackTrace();
						}

				}
				
			}
		}.start();
	}
	
	/**
	 * The setting is stored by the absence of v33.ini: no file means true.
	 */
	public static boolean ReadPicDownloadPolicy(){
		boolean b=true;
		File f=new File("/data/data/Buddy.ZF/v33.ini");
		b=!f.exists();
		return b;
	}
	
	/**
	 * true deletes the marker file and false creates it, so ReadPicDownloadPolicy returns b
	 * afterwards unless creation fails.
	 */
	public static void SetPicDownloadPolicy(boolean b){
		File f=new File("/data/data/Buddy.ZF/v33.ini");
		if(b){
			if(f.exists())f.delete();
		}else{
			if(!f.exists()){
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Scans every network entry from the ConnectivityManager and returns true at the first one
	 * whose type name is "WIFI" and that is connected. Returns false when the service or the list
	 * is null.
	 */
	public static boolean isWiFiActive(Context inContext) {
	    Context context = inContext.getApplicationContext();
	    ConnectivityManager connectivity = (ConnectivityManager) context
	                                      .getSystemService(Context.CONNECTIVITY_SERVICE);
	    if (connectivity != null) {
	        NetworkInfo[] info = connectivity.getAllNetworkInfo();
	        if (info != null) {
	            for (int i = 0; i < info.length; i++) {
	                // The type name comparison is exact and case-sensitive.
	                if (info[i].getTypeName().equals("WIFI")&&info[i].isConnected()) {
	                    return true;
	                }
	            }
	        }
	    }

	    return false;
	}
	
	/**
	 * Creates the empty v40.ini marker only if it is absent. An existing marker keeps its content,
	 * so calling this again does not reset a "1" written by SetNewPCommentTold.
	 */
	public static void SetNewPCommentFlag(){
		File f=new File("/data/data/Buddy.ZF/v40.ini");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deleting the marker clears both its presence and its told state; the next Set starts untold
	 * again.
	 */
	public static void RemoveNewPCommentFlag(){
		File f=new File("/data/data/Buddy.ZF/v40.ini");
		if(f.exists())f.delete();
	}
	
	/**
	 * Presence alone decides the result, whether or not the told state has been written.
	 */
	public static boolean ReadNewPCommentFlag(){
		File f=new File("/data/data/Buddy.ZF/v40.ini");
		return (f.exists());
	}
	
	/**
	 * Creates the empty v41.ini marker only when absent, which keeps an existing told state.
	 */
	public static void SetNewExchangeFlag(){
		File f=new File("/data/data/Buddy.ZF/v41.ini");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Deleting v41.ini resets both presence and told state.
	 */
	public static void RemoveNewExchangeFlag(){
		File f=new File("/data/data/Buddy.ZF/v41.ini");
		if(f.exists())f.delete();
	}
	
	public static boolean ReadNewExchangeFlag(){
		File f=new File("/data/data/Buddy.ZF/v41.ini");
		return (f.exists());
	}
	
	/**
	 * Creates the empty v38.ini marker only when absent.
	 */
	public static void SetNewFWishFlag(){
		File f=new File("/data/data/Buddy.ZF/v38.ini");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RemoveNewFWishFlag(){
		File f=new File("/data/data/Buddy.ZF/v38.ini");
		if(f.exists())f.delete();
	}
	
	public static boolean ReadNewFWishFlag(){
		File f=new File("/data/data/Buddy.ZF/v38.ini");
		return (f.exists());
	}
	
	/**
	 * Creates the empty v37.ini marker only when absent.
	 */
	public static void SetNewWCommentFlag(){
		File f=new File("/data/data/Buddy.ZF/v37.ini");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RemoveNewWCommentFlag(){
		File f=new File("/data/data/Buddy.ZF/v37.ini");
		if(f.exists())f.delete();
	}
	
	public static boolean ReadNewWCommentFlag(){
		File f=new File("/data/data/Buddy.ZF/v37.ini");
		return (f.exists());
	}
	
	/**
	 * Creates the empty v23.ini marker only when absent.
	 */
	public static void SetNewMsgFlag(){
		File f=new File("/data/data/Buddy.ZF/v23.ini");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RemoveNewMsgFlag(){
		File f=new File("/data/data/Buddy.ZF/v23.ini");
		if(f.exists())f.delete();
	}
	
	public static boolean ReadNewMsgFlag(){
		File f=new File("/data/data/Buddy.ZF/v23.ini");
		return (f.exists());
	}
	
	/**
	 * v42.ini has only set, remove and read operations here, with no told state.
	 */
	public static void SetNewResultMsgFlag(){
		File f=new File("/data/data/Buddy.ZF/v42.ini");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RemoveNewResultMsgFlag(){
		File f=new File("/data/data/Buddy.ZF/v42.ini");
		if(f.exists())f.delete();
	}
	
	public static boolean ReadNewResultMsgFlag(){
		File f=new File("/data/data/Buddy.ZF/v42.ini");
		return (f.exists());
	}
	
	/**
	 * Creates the empty v24.ini marker only when absent.
	 */
	public static void SetNewCommentFlag(){
		File f=new File("/data/data/Buddy.ZF/v24.ini");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RemoveNewCommentFlag(){
		File f=new File("/data/data/Buddy.ZF/v24.ini");
		if(f.exists())f.delete();
	}
	
	/**
	 * Deleting v27.ini clears the friend marker, including any told state.
	 */
	public static void RemoveNewFriendFlag(){
		File f=new File("/data/data/Buddy.ZF/v27.ini");
		if(f.exists())f.delete();
	}
	
	/**
	 * Creates the empty v28.ini marker only when absent.
	 */
	public static void SetNewInterestFlag(){
		File f=new File("/data/data/Buddy.ZF/v28.ini");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	public static void RemoveNewInterestFlag(){
		File f=new File("/data/data/Buddy.ZF/v28.ini");
		if(f.exists())f.delete();
	}
	
	/**
	 * Reports only whether v24.ini exists.
	 */
	public static boolean ReadNewCommentFlag(){
		File f=new File("/data/data/Buddy.ZF/v24.ini");
		return (f.exists());
	}
	
	public static boolean ReadNewFriendFlag(){
		File f=new File("/data/data/Buddy.ZF/v27.ini");
		return (f.exists());
	}
	
	public static boolean ReadNewInterestFlag(){
		File f=new File("/data/data/Buddy.ZF/v28.ini");
		return (f.exists());
	}
	
	//标记文件存在且首行为空表示尚未提示过
	public static boolean ReadNewPCommentUntold(){
		// An empty file counts too, because readLine returns null and that becomes "". The "1"
		// written by SetNewPCommentTold makes the result false, and a read error leaves it false.
		boolean result=false;
		File f=new File("/data/data/Buddy.ZF/v40.ini");
		if(!f.exists())return false;
		
		FileReader fr=null;
		BufferedReader br=null;
		
		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String line=br.readLine();
			if(line==null)line="";
			if(line.equals(""))result=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Writes only when the marker exists, so it can never create the flag. The content is
	 * overwritten with "1", which the matching Untold reader treats as told.
	 */
	public static void SetNewPCommentTold(){
		File f=new File("/data/data/Buddy.ZF/v40.ini");
		if(f.exists()){
			FileWriter fw=null;
			BufferedWriter bw=null;
			
			try {
				fw=new FileWriter(f);
				bw=new BufferedWriter(fw);
				bw.write("1");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(bw!=null)
				  try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fw!=null)
				  try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true only when v41.ini exists and its first line is empty or missing.
	 */
	public static boolean ReadNewExchangeUntold(){
		boolean result=false;
		File f=new File("/data/data/Buddy.ZF/v41.ini");
		if(!f.exists())return false;
		
		FileReader fr=null;
		BufferedReader br=null;
		
		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String line=br.readLine();
			if(line==null)line="";
			if(line.equals(""))result=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Marks v41.ini as told by overwriting it with "1", but only when the file already exists.
	 */
	public static void SetNewExchangeTold(){
		File f=new File("/data/data/Buddy.ZF/v41.ini");
		if(f.exists()){
			FileWriter fw=null;
			BufferedWriter bw=null;
			
			try {
				fw=new FileWriter(f);
				bw=new BufferedWriter(fw);
				bw.write("1");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(bw!=null)
				  try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fw!=null)
				  try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true only when v38.ini exists and its first line is empty or missing.
	 */
	public static boolean ReadNewFWishUntold(){
		boolean result=false;
		File f=new File("/data/data/Buddy.ZF/v38.ini");
		if(!f.exists())return false;
		
		FileReader fr=null;
		BufferedReader br=null;
		
		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String line=br.readLine();
			if(line==null)line="";
			if(line.equals(""))result=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites an existing v38.ini with "1"; an absent file stays absent.
	 */
	public static void SetNewFWishTold(){
		File f=new File("/data/data/Buddy.ZF/v38.ini");
		if(f.exists()){
			FileWriter fw=null;
			BufferedWriter bw=null;
			
			try {
				fw=new FileWriter(f);
				bw=new BufferedWriter(fw);
				bw.write("1");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(bw!=null)
				  try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fw!=null)
				  try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true only when v37.ini exists and its first line is empty or missing.
	 */
	public static boolean ReadNewWCommentUntold(){
		boolean result=false;
		File f=new File("/data/data/Buddy.ZF/v37.ini");
		if(!f.exists())return false;
		
		FileReader fr=null;
		BufferedReader br=null;
		
		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String line=br.readLine();
			if(line==null)line="";
			if(line.equals(""))result=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites an existing v37.ini with "1"; an absent file stays absent.
	 */
	public static void SetNewWCommentTold(){
		File f=new File("/data/data/Buddy.ZF/v37.ini");
		if(f.exists()){
			FileWriter fw=null;
			BufferedWriter bw=null;
			
			try {
				fw=new FileWriter(f);
				bw=new BufferedWriter(fw);
				bw.write("1");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(bw!=null)
				  try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fw!=null)
				  try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true only when v23.ini exists and its first line is empty or missing.
	 */
	public static boolean ReadNewMsgUntold(){
		boolean result=false;
		File f=new File("/data/data/Buddy.ZF/v23.ini");
		if(!f.exists())return false;
		
		FileReader fr=null;
		BufferedReader br=null;
		
		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String line=br.readLine();
			if(line==null)line="";
			if(line.equals(""))result=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites an existing v23.ini with "1"; an absent file stays absent.
	 */
	public static void SetNewMsgTold(){
		File f=new File("/data/data/Buddy.ZF/v23.ini");
		if(f.exists()){
			FileWriter fw=null;
			BufferedWriter bw=null;
			
			try {
				fw=new FileWriter(f);
				bw=new BufferedWriter(fw);
				bw.write("1");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(bw!=null)
				  try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fw!=null)
				  try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true only when v24.ini exists and its first line is empty or missing.
	 */
	public static boolean ReadNewCommentUntold(){
		boolean result=false;
		File f=new File("/data/data/Buddy.ZF/v24.ini");
		if(!f.exists())return false;
		
		FileReader fr=null;
		BufferedReader br=null;
		
		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String line=br.readLine();
			if(line==null)line="";
			if(line.equals(""))result=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites an existing v24.ini with "1"; an absent file stays absent.
	 */
	public static void SetNewCommentTold(){
		File f=new File("/data/data/Buddy.ZF/v24.ini");
		if(f.exists()){
			FileWriter fw=null;
			BufferedWriter bw=null;
			
			try {
				fw=new FileWriter(f);
				bw=new BufferedWriter(fw);
				bw.write("1");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(bw!=null)
				  try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fw!=null)
				  try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns true only when v27.ini exists and its first line is empty or missing.
	 */
	public static boolean ReadNewFriendUntold(){
		boolean result=false;
		File f=new File("/data/data/Buddy.ZF/v27.ini");
		if(!f.exists())return false;
		
		FileReader fr=null;
		BufferedReader br=null;
		
		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String line=br.readLine();
			if(line==null)line="";
			if(line.equals(""))result=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites an existing v27.ini with "1"; an absent file stays absent.
	 */
	public static void SetNewFriendTold(){
		File f=new File("/data/data/Buddy.ZF/v27.ini");
		if(f.exists()){
			FileWriter fw=null;
			BufferedWriter bw=null;
			
			try {
				fw=new FileWriter(f);
				bw=new BufferedWriter(fw);
				bw.write("1");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(bw!=null)
				  try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fw!=null)
				  try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Creates the empty v27.ini marker only when absent, so a told state survives a repeated call.
	 */
	public static void SetNewFriendFlag(){
		File f=new File("/data/data/Buddy.ZF/v27.ini");
		if(!f.exists()){
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns true only when v28.ini exists and its first line is empty or missing.
	 */
	public static boolean ReadNewInterestUntold(){
		boolean result=false;
		File f=new File("/data/data/Buddy.ZF/v28.ini");
		if(!f.exists())return false;
		
		FileReader fr=null;
		BufferedReader br=null;
		
		try {
			fr=new FileReader(f);
			br=new BufferedReader(fr);
			String line=br.readLine();
			if(line==null)line="";
			if(line.equals(""))result=true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(br!=null)
			  try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(fr!=null)
			  try {
				fr.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	/**
	 * Overwrites an existing v28.ini with "1"; an absent file stays absent.
	 */
	public static void SetNewInterestTold(){
		File f=new File("/data/data/Buddy.ZF/v28.ini");
		if(f.exists()){
			FileWriter fw=null;
			BufferedWriter bw=null;
			
			try {
				fw=new FileWriter(f);
				bw=new BufferedWriter(fw);
				bw.write("1");
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				if(bw!=null)
				  try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fw!=null)
				  try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Chooses an action by exact instruction text; any other text does nothing. In every branch a
	 * param that fails to parse is treated as 0.
	 */
	public static void ApplyInstruction(String instruction,String param){
		
		if(instruction.equals("change stamina")){
			int m=0;
			try{
			m=Integer.parseInt(param);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Adds param to both balance files, so "-20" takes 20 off each, with a floor of 0.
			ChangeMoney(m);
		}else
		if(instruction.equals("change stamina to")){
			int m=0;
			try{
			m=Integer.parseInt(param);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Only raises the balance. With a current value of 40, a param of 100 gives a delta of
			// 60 and a result of 100, while 30 gives -10, clamped to 0, so nothing changes. A
			// param of 0 or below skips this block and is applied as a plain delta, so "-5" lowers
			// 40 to 35.
			if(m>0){
				m=m-GetMoney();
				if(m<0)m=0;
			}
			
			ChangeMoney(m);
		}else
		if(instruction.equals("force change stamina to")){
			int m=0;
			try{
			m=Integer.parseInt(param);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Sets the main balance to param in either direction: current 40 with param 30 gives a
			// delta of -10 and a result of 30. The backup receives the same delta from its own
			// value.
			ChangeMoney(m-GetMoney());
		}else
		if(instruction.equals("change buyhouse cash")){
			// v36.ini holds one encoded number, written like a balance line but with no checksum
			// lines.
			File f=new File("/data/data/Buddy.ZF/v36.ini");
			FileWriter fw=null;
			BufferedWriter bw=null;
			FileReader fr=null;
			BufferedReader br=null;
			
			try {
			  if(!f.exists())f.createNewFile();
			  fr=new FileReader(f);
			  br=new BufferedReader(fr);
			  String extra=br.readLine();
			  // A new or blank file is read as the encoded form of 0, so the first call stores
			  // just param.
			  if(extra==null)extra=Encrypt(Integer.toString(Encryptint(0)));
			  if(extra.equals(""))extra=Encrypt(Integer.toString(Encryptint(0)));
			  int iextra=0;
			  int aextra=0;
			  try{
				// param is parsed first. If it fails, the jump to the catch also skips decoding
				// the stored value, so iextra stays 0 and 0 is written back.
				aextra=Integer.parseInt(param);
			    iextra=Decryptint(Integer.parseInt(Decrypt(extra)));
			  }catch(Exception e1){
				e1.printStackTrace(); 
			  }
			  // Example: a stored 20 with param "15" writes 35.
			  iextra+=aextra;
			  // The reader is closed before the FileWriter opens, because opening a FileWriter
			  // truncates the file.
			  br.close();
			  fr.close();
			  fw=new FileWriter(f);
			  bw=new BufferedWriter(fw);
			  bw.write(Encrypt(Integer.toString(Encryptint(iextra))));
			  bw.close();
			  fw.close();
				
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				// After a normal run these streams are already closed, and closing them again has
				// no effect.
				if(br!=null)
				  try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fr!=null)
				  try {
					fr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(bw!=null)
				  try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(fw!=null)
				  try {
					fw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * trailing separator stops a sibling such as result2/x from matching a base of result/. Throws
	 * IOException when a canonical path cannot be computed.
	 */
	private static boolean isInsideDir(File dir,File f) throws IOException{
		String base=dir.getCanonicalPath();
		if(!base.endsWith(File.separator))base=base+File.separator;
		return f.getCanonicalPath().startsWith(base);
	}
	
	/**
	 * Runs on its own thread. It fetches the server address from the dispatch host, sends 191 with
	 * the stored account, then reads name and time pairs and deletes matching cache files.
	 */
	public static void UpdateDrawable(){
		new Thread(){
			@Override
			public void run(){
				Socket server=null;
				BufferedReader in=null;
				PrintWriter out=null;
				
				String DPaddr=null;
				int DPport=0;
				try{
					server=new Socket("dispatch.example",51700);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream()));
					DPaddr=in.readLine();
					DPport=Integer.parseInt(in.readLine());
				}catch(Exception e){
					e.printStackTrace();
					return;
				}finally{
					if(in!=null)
					  try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(server!=null)
					  try {
						server.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if(DPaddr==null){
					if(in!=null)
					  try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(out!=null)
						out.close();
					if(server!=null)
					  try {
						server.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return;
				}
				
				try{
					server=new Socket(DPaddr,DPport);
					server.setSoTimeout(30000);
					in=new BufferedReader(new InputStreamReader(server.getInputStream(),"GBK"));
					out=new PrintWriter(new BufferedWriter(new OutputStreamWriter(
					    server.getOutputStream(),"GBK")),true);
					String messagein=in.readLine();
					if(messagein.equals("!@#%^DR422f")){
						// The request is 191 followed by the user id and password lines from
						// GetName.
						out.println(191);
						String account[]=GetName();
						out.println(account[0]);
						out.println(account[1]);
						
						//服务器逐条返回文件名和更新时间，缓存中比它旧的文件删除
						SimpleDateFormat format=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						// The loop ends at the fixed end-marker string. A null from a closed
						// stream is replaced by that marker, so a dropped connection ends the loop
						// instead of throwing.
						while(true){
							String filename=in.readLine();
							if(filename==null)filename="ia&8g)@1Ki";
							if(filename.equals("ia&8g)@1Ki"))break;
							// Each file name is followed by one time line in the pattern
							// yyyy-MM-dd HH:mm:ss.
							String updatetime=in.readLine();
							
							try{
							// A bad or missing time throws inside this inner try, which skips only
							// that entry and goes on to the next name.
							Date d=format.parse(updatetime);
							File dir=new File(Constant.CACHEPATH+"result/");
							File f=new File(Constant.CACHEPATH+"result/"+filename);
							// All three conditions must hold for a file to be deleted. It must
							// exist, its canonical path must stay under result/, and the server
							// time must be strictly later than lastModified, both in milliseconds.
							// A name like ../x resolves outside result/ and is left in place, and
							// an equal time keeps the file.
							if(f.exists()&&isInsideDir(dir,f)&&d.getTime()>f.lastModified())f.delete();
							}catch(Exception e){
								e.printStackTrace();
							}
						}
					}
				}catch(Exception e){
					e.printStackTrace();
				}finally{
					if(in!=null)
					  try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if(out!=null)
						out.close();
					if(server!=null)
					  try {
						server.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
				
			}
		}.start();
	}

}
