package Buddy.ZF;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

public class WeatherFight extends Activity
{
	private WeatherFight instance;       Bundle[]  userlist;     Bundle[] ranklist;    String message;  String userid;      int    viewhis[];           int curpage;
	ArrayList<HashMap<String,Object>> listItem;   ArrayList<HashMap<String,Object>> listItem_rank;    ArrayList<HashMap<String,Object>> listItem_userlist;   String lastrecordid;
	String vsuserid;     String[] result;         int level;      boolean downloadingrecord;     Handler handlergetrank;     Handler handleruserlist;      Handler handlergetrecord;      String myrecord[];
	int    pageto;       String[] allrecord;      int totalpage;                int selpos;          

	/**
	 * Builds the opponent list from userlist and sets viewhis[1] to 2. Tapping an unfought
	 * opponent asks to attack it.
	 */
	public void ShowUserlist()
	{
		setContentView(R.layout.weatherfight_userlist);  SetResourcefromUrl("head_weatherfight",R.id.listhead,null,true);  SetResourcefromUrl("weatherfightbg_fight",R.id.bg,null,false);
		TextView tcurmoney=(TextView)this.findViewById(R.id.curmoney);      tcurmoney.setText(Integer.toString(General.GetMoney()));     
		level=1;      viewhis[level]=2;

		ListView list=(ListView)findViewById(R.id.userlist);    listItem_userlist = new ArrayList<HashMap<String, Object>>();
		SpecialAdapter listItemAdapter_userlist = new SpecialAdapter(this,listItem_userlist,R.layout.weatherfight_listitem_userlist,
					new String[] {"userid","win","lose","winrate","iresult"},       new int[] {R.id.userid,R.id.win,R.id.lose,R.id.winrate,R.id.iresult});     list.setAdapter(listItemAdapter_userlist);
		// At most 40 users are shown. Reading stops at the first entry whose flag is not "1", and
		// a missing flag counts as "0". userlist must hold an entry at every index read before
		// that stop.
		for (int i=0;i<40;i++)
		{
			HashMap<String, Object> map = new HashMap<String, Object>();
			String line=userlist[i].getString("flag"); if(line==null) line="0";     if(!line.equals("1")) break;
			line=userlist[i].getString("userid");      if(line==null) line="";      map.put("userid", line);
			line=userlist[i].getString("win");         if(line==null) line="";      map.put("win","胜："+line);
			line=userlist[i].getString("lose");        if(line==null) line="";      map.put("lose","负："+line);
			line=userlist[i].getString("winrate");     if(line==null) line="";      map.put("winrate","胜率："+line);
			// A missing result becomes "-1", meaning not yet fought. Only such rows react to a
			// tap.
			String result=userlist[i].getString("result");     if(result==null) result="-1";     map.put("result",result);
			if(result.equals("0")) map.put("iresult",R.drawable.wf_item_draw);
			else if(result.equals("1")) map.put("iresult",R.drawable.wf_item_win);
			else if(result.equals("2")) map.put("iresult",R.drawable.wf_item_lose);
			else map.put("iresult",R.drawable.blank);
			// Row type alternates by index parity: 15/16 for rows without a result, 18/19 for rows
			// with one.
			if(result.equals("-1"))
			{
			  if(i%2==0) map.put("type","15"); else map.put("type","16");
			}
			else {
				if(i%2==0) map.put("type","18"); else map.put("type","19");
			}
			listItem_userlist.add(map);
		}
		listItemAdapter_userlist.notifyDataSetChanged();
		
		Button brefresh=(Button)this.findViewById(R.id.refresh);	
		brefresh.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在刷新列表...", true);    pdialog.setCancelable(true); 
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{ @Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				// The handler is replaced before GetUserList so the response reaches this dialog.
				// The list is rebuilt only while the dialog is still open, so pressing Back
				// discards the refreshed data.
				handleruserlist=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {  pdialog.dismiss(); ShowUserlist();   }      }  };
				GetUserList();
			}
		});
		
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
		    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3)
		    {
		    	selpos=pos;
		    	HashMap<String, Object> map=listItem_userlist.get(pos);
		    	String result=(String)map.get("result"); if(result==null) result="-1";
		    	if(result.equals("-1"))
				{
		    		// Money at or below zero blocks an attack and shows dialog 47 instead of the
		    		// confirmation dialog 49.
		    		if(General.GetMoney()<=0)
		    		{
		    			message="你的当前体力为0，无法发起攻击！";  showDialog(47);
		    		}
		    		else 
		    		{
		    			vsuserid=(String)map.get("userid"); if(vsuserid==null) vsuserid="";    message="你确定要攻击"+vsuserid+"吗？";     showDialog(49);
		    		}
				}
		    }
		});
	}
	
	/**
	 * Shows the record list for the view in viewhis[level] (3 all records, 4 own records). More
	 * rows are fetched when the list is scrolled to its end.
	 */
	public void ShowAllRecord()
	{
		setContentView(R.layout.weatherfight_allrecordlist);   SetResourcefromUrl("head_weatherfight",R.id.listhead,null,true);
		ListView list=(ListView)findViewById(R.id.recordlist);    listItem = new ArrayList<HashMap<String, Object>>();
		SpecialAdapter listItemAdapter = new SpecialAdapter(this,listItem,R.layout.weatherfight_listitem_recordlist,
				new String[] {"time","describ"},       new int[] {R.id.time,R.id.describ});     list.setAdapter(listItemAdapter);
		
        // Load the next records once the list is scrolled to its end
        list.setOnScrollListener(new AbsListView.OnScrollListener()
        {
			public void onScroll(AbsListView v,int firstVisibleItem,int visibleItemCount,int totalItemCount){ }
			public void onScrollStateChanged(AbsListView v,int state)
			{
				if(list.getLastVisiblePosition() + 1 == list.getCount())
				{
					// State 0 is SCROLL_STATE_IDLE, so the fetch starts only after scrolling stops
					// with the last row visible.
					if(state==0)
					{
						int n=listItem.size();
						// Further records are fetched only once at least 39 rows are loaded; a
						// shorter list is treated as complete, so scrolling to its end does
						// nothing.
						if(n>=39)
						{
							if(n>0)
							{
								String time=(String)listItem.get(n-1).get("time");   if(time==null) time="";
								// The placeholder row (type "17") is added only if the last row is
								// not already the placeholder, so repeated scrolls at the bottom
								// don't stack placeholders.
								if(!time.equals("小V正在为您下载中。。。"))
								{
									HashMap<String, Object> map = new HashMap<String, Object>();     map.put("time","小V正在为您下载中。。。");
									map.put("describ","");       map.put("type","17");
									listItem.add(map);   listItemAdapter.notifyDataSetChanged();
								}
							}
							Toast.makeText(instance, "列表下载中...",Toast.LENGTH_SHORT).show();
							// The paging call matches the view the list was opened in: 3 pages
							// through all records, 4 through this user's records. Any other value
							// fetches nothing.
							switch(viewhis[level])
							{
								case 3:
									// downloadingrecord lets handlergetrecord append this batch
									// even though no progress dialog is showing.
									GetAllRecord("d*&f%0a+!uhhl^.t",lastrecordid);       downloadingrecord=true;     break;
								case 4:
									GetAllRecord(userid,lastrecordid);                   downloadingrecord=true;     break;
							}
						}
					}
				}
			}       });

        Button brefresh=(Button)this.findViewById(R.id.refresh);	
		brefresh.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				// Refresh clears the loaded rows and reloads from the start, passing the fixed
				// string where paging passes lastrecordid.
				list.setAdapter(listItemAdapter); listItem.clear();
				final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取列表...", true);    pdialog.setCancelable(true); 
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{ @Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				// A record response is appended if the dialog is still open. Once the dialog is
				// gone, it is appended only while downloadingrecord is set, so a load cancelled
				// with Back is dropped unless a scroll download is pending.
				handlergetrecord=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null) {   if(pdialog.isShowing()) {  pdialog.dismiss(); AddRecord(); }
				else if(downloadingrecord) AddRecord(); }      }  };   
				if(viewhis[level]==3) GetAllRecord("d*&f%0a+!uhhl^.t","d*&f%0a+!uhhl^.t");
				else if(viewhis[level]==4) GetAllRecord(userid,"d*&f%0a+!uhhl^.t");
			}
		});
		
		final Button ballrecord=(Button)this.findViewById(R.id.allrecord);	
		ballrecord.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{			
				// viewhis is set before ShowAllRecord so the rebuilt screen picks the matching
				// header and button states. The handler is created after ShowAllRecord, so it
				// belongs to the new screen.
				level=1;   viewhis[level]=3;    ShowAllRecord();
				final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取列表...", true);    pdialog.setCancelable(true); 
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{ @Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				handlergetrecord=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null) { if(pdialog.isShowing()) {  pdialog.dismiss(); AddRecord(); }
				else if(downloadingrecord) AddRecord(); }      }  };   
				GetAllRecord("d*&f%0a+!uhhl^.t","d*&f%0a+!uhhl^.t");
			}
		});
		
		final Button bmyrecord=(Button)this.findViewById(R.id.myrecord);	
		bmyrecord.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{			
				level=1;   viewhis[level]=4;    ShowAllRecord();
				final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取列表...", true);    pdialog.setCancelable(true); 
				pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				{ @Override
					public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
					{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				handlergetrecord=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null) { if(pdialog.isShowing()) {  pdialog.dismiss(); AddRecord(); }
				else if(downloadingrecord) AddRecord(); }      }  };   
				GetAllRecord(userid,"d*&f%0a+!uhhl^.t");
			}
		});
		
		ImageView head1=(ImageView)this.findViewById(R.id.listhead1);
		// The button for the view already shown is disabled. Any other viewhis value leaves both
		// buttons enabled and the header unchanged.
		switch(viewhis[level])
		{
			case 3:
				bmyrecord.setEnabled(true);       ballrecord.setEnabled(false);       head1.setBackgroundResource(R.drawable.head_wf_syzk);      break;
			case 4:
				bmyrecord.setEnabled(false);      ballrecord.setEnabled(true);        head1.setBackgroundResource(R.drawable.head_wf_wdzk);      break;
			default:
		}
	}
	
	/**
	 * Shows the rank page and sets viewhis[1] to 5. Every paging button rebuilds the screen, then
	 * requests page pageto through GetRank.
	 */
	public void ShowRank()
	{
		setContentView(R.layout.weatherfight_rank);    SetResourcefromUrl("head_weatherfight",R.id.listhead,null,true);
		level=1;      viewhis[level]=5;

		ListView list=(ListView)findViewById(R.id.ranklist);    listItem_rank = new ArrayList<HashMap<String, Object>>();
		SpecialAdapter listItemAdapter_rank = new SpecialAdapter(this,listItem_rank,R.layout.weatherfight_listitem_ranklist,
		          new String[] {"level","userid","rank","win","lose","draw","win1","gamenbr","winrate","attack","attackwinrate","defense","defensewinrate"},
		          new int[] {R.id.levelimg,R.id.name,R.id.rank,R.id.win,R.id.lose,R.id.draw,R.id.win1,R.id.gamenbr,R.id.winrate,R.id.attack,R.id.attackwinrate,R.id.defense,R.id.defensewinrate});
		list.setAdapter(listItemAdapter_rank);
		
		Button bfirst=(Button)this.findViewById(R.id.firstpage);	
		bfirst.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				// First and previous act only when curpage is above 1; next and last act only when
				// curpage is below totalpage.
				if(curpage>1)
				{
				    ShowRank();
				    final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取排名...", true);    pdialog.setCancelable(true); 
				    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    { @Override
				    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				    	{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				    // AddRank runs only while the dialog is still open, so a request cancelled
				    // with Back leaves the page empty.
				    handlergetrank=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {   pdialog.dismiss(); AddRank();   }      }  };   
				    pageto=1;     GetRank();
				}
			}       });
		
		Button blast=(Button)this.findViewById(R.id.lastpage);	
		blast.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				if(curpage<totalpage)
				{
				    ShowRank();
				    final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取排名...", true);    pdialog.setCancelable(true); 
				    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    { @Override
				    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				    	{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				    handlergetrank=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {   pdialog.dismiss(); AddRank();   }      }  };   
				    // The last page is requested with 9999999, a value above any page number,
				    // rather than with totalpage.
				    pageto=9999999;      GetRank();
				}
			}       });
		
		Button bnext=(Button)this.findViewById(R.id.nextpage);	
		bnext.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				if(curpage<totalpage)
				{
				    ShowRank();
				    final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取排名...", true);    pdialog.setCancelable(true); 
				    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    { @Override
				    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				    	{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				    handlergetrank=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {   pdialog.dismiss(); AddRank();   }      }  };   
				    pageto=curpage+1;     GetRank();
				}
			}       });

		Button bpre=(Button)this.findViewById(R.id.prepage);	
		bpre.setOnClickListener(new Button.OnClickListener(){	
			public void onClick(View arg0)
			{
				if(curpage>1)
				{
				    ShowRank();
				    final ProgressDialog pdialog=ProgressDialog.show(instance, "", "正在获取排名...", true);    pdialog.setCancelable(true); 
				    pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
				    { @Override
				    	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) 
				    	{      if (keyCode==KeyEvent.KEYCODE_BACK)  pdialog.dismiss();     return false;     }    });
				    handlergetrank=new Handler(Looper.getMainLooper())     {    public void handleMessage(Message msg)      {    if(pdialog!=null&&pdialog.isShowing()) {   pdialog.dismiss(); AddRank();   }      }  };   
				    pageto=curpage-1;      GetRank();
				}
			}       });
	}

}
