package Buddy.ZF;

import android.app.Activity;
import android.view.KeyEvent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class BuyHouse extends Activity {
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
			// Back during an unfinished game asks through dialog 17 instead of leaving.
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
	
	boolean finish=false;
	boolean rankshown=false;
	String s_succ,s_fail,s_week,s_standing,s_minweek,s_maxmoney;	
    public void SaveScore(String flag)
    {    	
    	// The file keeps lifetime totals in this order: username, password, then encoded success,
    	// fail, week, standing, min week and max money, with max money carrying one trailing flag
    	// character.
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
        	if (!f.exists())
        	{//文件不存在时，创建文件
    			// With a new file there is nothing to merge, so the session values are written as
    			// they are.
    			f.createNewFile();
        	}
        	else
        	{//文件存在时，读入所有账号信息
    			fr=new FileReader(f);
    			br=new BufferedReader(fr);
    			String _succ,_fail,_week,_standing,_minweek,_maxmoney;
				// Skip the name and password; they are rewritten from General.GetName.
				br.readLine();
				br.readLine();
				_succ=br.readLine();_fail=br.readLine();_week=br.readLine();_standing=br.readLine();_minweek=br.readLine();
				_maxmoney=br.readLine();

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
				// Min week defaults to 52 so that any real week is smaller and replaces it.
				if (_minweek.equals("")) _minweek="52";
				if (_maxmoney.equals("")) _maxmoney="0";	
				// The flag is assumed to be the last character and is stripped before parsing. For
				// example, "1200<" becomes "1200" with lastflag "<".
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

				// Stored totals are added to this session's counts; for example, stored 3 plus
				// session 2 gives 5. Min week keeps the smaller value and max money the larger.
				s_succ=General.IntToStr(General.StrToInt(s_succ)+General.Decryptint(Integer.parseInt(_succ)));
				s_fail=General.IntToStr(General.StrToInt(s_fail)+General.Decryptint(Integer.parseInt(_fail)));
				s_week=General.IntToStr(General.StrToInt(s_week)+General.Decryptint(Integer.parseInt(_week)));
				s_standing=General.IntToStr(General.StrToInt(s_standing)+General.Decryptint(Integer.parseInt(_standing)));
				int newmin=General.Decryptint(Integer.parseInt(_minweek));
				if (newmin<General.StrToInt(s_minweek))
					s_minweek=General.IntToStr(newmin);
				newmin=General.Decryptint(Integer.parseInt(_maxmoney));
				if (General.StrToInt(s_maxmoney)<newmin)
					s_maxmoney=General.IntToStr(newmin);
				br.close();
				fr.close();	
        	}

			s_succ=General.IntToStr(General.Encryptint(General.StrToInt(s_succ)));
			s_fail=General.IntToStr(General.Encryptint(General.StrToInt(s_fail)));
			s_week=General.IntToStr(General.Encryptint(General.StrToInt(s_week)));
			s_standing=General.IntToStr(General.Encryptint(General.StrToInt(s_standing)));
			s_minweek=General.IntToStr(General.Encryptint(General.StrToInt(s_minweek)));
			s_maxmoney=General.IntToStr(General.Encryptint(General.StrToInt(s_maxmoney)));
			
			//其余组合只保存数字，不带符号
			String nowflag=Integer.toString(General.StrToInt(s_maxmoney));
			// Merge the stored flag with this call's flag. No stored flag appends the new one. A
			// stored "<" stays "<" unless ">" arrives, which gives "o". A stored ">" becomes "x"
			// only on "<". A stored "x" keeps ">" or "x". Other pairs save the bare number.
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
    
}
