/*
 * Extends SimpleAdapter so that each row, after the normal from/to binding, is adjusted from its
 * own data map. A smiley TextView gets a CharSequence found by a key stored in the map. A photo is
 * loaded by URL through Ex_ImageLoader, with the view tag guarding recycled rows. The background
 * colour is chosen by the "type" string. For types "0" and "1" the visibility label is also
 * coloured by its text. listItems is the same list handed to the base class, so positions match.
 */
package Buddy.ZF;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SpecialAdapter extends SimpleAdapter {

	ArrayList<HashMap<String, Object>> listItems;//存放文字、图片信息
    Ex_ImageLoader imgloader = new Ex_ImageLoader(0);
	
    public SpecialAdapter(Context context, ArrayList<HashMap<String, Object>> listItem, int resource,
    		String[] from, int[] to) {

    	super(context, listItem, resource,from,to);
    	this.listItems = listItem;
    	
    }

    /**
	 * 每一次加载一行时都调用这个方法
	 * 
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The base class binds from/to first, so the changes below override its result for this
		// row.
		final View view = super.getView(position, convertView, parent);
		
		HashMap<String, Object> map = listItems.get(position);
		String result="";
		String type="";
        int smileyid=-1;
        String smileystr="";
		if(map!=null)
		{
			// A missing or null "result" or "type" becomes "", which later means no photo and the
			// fallback colour.
			result=(String)map.get("result");//获取结果图片编号
			if(result==null)
			{
				result="";
			}
			
			type=(String)map.get("type");//获取类型，决定背景颜色
			if(type==null)
			{
				type="";
			}
			
			
	        try
	        {
	          // A missing key unboxes null and throws, as does a non-Integer value; either is
	          // caught and smileyid stays -1, which skips the smiley step.
	          smileyid=(Integer)map.get("smileyid");//获取表情TextView的id
	        }
	        catch(Exception e)
	        {
	        	e.printStackTrace();
	        }
	        
	        // smileystr names another entry in the same map; that entry's CharSequence is set as
	        // is rather than through the base class's string binding.
	        smileystr=(String)map.get("smileystr");//获取表情内容的键
	        if(smileystr==null)
			{
				smileystr="";
			}
		}
		
		if(smileyid!=-1 && !smileystr.equals(""))
        {
          TextView tsmiley=(TextView)view.findViewById(smileyid);
          CharSequence c=(CharSequence)map.get(smileystr);
          tsmiley.setText(c);
        }
		
		final ImageView img=(ImageView)view.findViewById(R.id.photo);
		
		if(!result.equals(""))//有结果图片
		{
	        Ex_ImageLoader imgloader = new Ex_ImageLoader(1);
	        // The file name is "result" plus the number plus ".png", so result "3" requests
	        // result3.png.
	        final String imgurl = "http://images.relay-host.example//result"+result+".png";
	        if(img!=null)
	        {
	        	// Tagging the view with its URL lets the callback tell whether a recycled row now
	        	// wants another image.
	        	img.setTag(imgurl);
	        }
        
            Drawable cachedImage = imgloader.loadDrawable(imgurl,
                new Ex_ImageLoader.ImageCallback() {
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) 
                    {
                    	try
                    	{
                    		// The drawable is applied only if the tag still equals this URL, so a
                    		// late load doesn't land on a row reused for another item.
                    		if(imgurl.equals(img.getTag()))
                    		{
                    			img.setImageDrawable(imageDrawable);
                    		}
                    	}
                    	catch(Exception e)
                    	{
                    		e.printStackTrace();
                    	}
                    }
                });
            
            // loadDrawable returns a cached drawable at once or null; on null a blank placeholder
            // shows until the callback fills it.
            if(cachedImage!=null)
            {
            	try
            	{
            		img.setImageDrawable(cachedImage);
            	}
            	catch(Exception e)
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
            	catch(Exception e)
            	{
            		e.printStackTrace();
            	}
            }
		}
		else
		{
			if(img!=null)
			{
				try
				{
					// Clearing the tag stops a pending load for this view's earlier row from
					// setting an image here.
					img.setTag(null);
					img.setImageResource(R.drawable.blank);
				}
				catch(Exception e)
            	{
            		e.printStackTrace();
            	}
			}
		}
        
		// Only types "0" and "1" set this, so only they recolour the visibility label.
		boolean havevisible=false;//是否需要设置可见性文字颜色
		
		if(type!=null)
		{
			// Negative literals are ARGB ints with the top byte set; some types share a colour,
			// e.g. "0" and "6".
			if(type.equals("0"))
			{
				view.setBackgroundColor(-1974662);
				havevisible=true;
			}
			else if(type.equals("1"))
			{
				view.setBackgroundColor(-736926);
				havevisible=true;
			}
			else if(type.equals("2"))
			{
				view.setBackgroundColor(-30616);
			}
			else if(type.equals("3"))
			{
				view.setBackgroundColor(-802156);
			}
			else if(type.equals("4"))
			{
				view.setBackgroundColor(-4818346);
			}
			else if(type.equals("5"))
			{
				view.setBackgroundColor(-736926);
			}
			else if(type.equals("6"))
			{
				view.setBackgroundColor(-1974662);
			}
			else if(type.equals("7"))
			{
				view.setBackgroundColor(-802156);
			}
			else if(type.equals("8"))
			{
				view.setBackgroundColor(-9798884);
			}
			else if(type.equals("9"))
			{
				view.setBackgroundColor(-6963);
			}
			else if(type.equals("10"))
			{
				view.setBackgroundColor(-30616);
			}
			else if(type.equals("11"))
			{
				view.setBackgroundColor(-17510);
			}
			else if(type.equals("12"))
			{
				view.setBackgroundColor(-17510);
			}
			else if(type.equals("13"))
			{
				view.setBackgroundColor(-802156);
			}
			else if(type.equals("14"))
			{
				view.setBackgroundColor(-802156);
			}
			else if(type.equals("15"))
			{
				view.setBackgroundColor(-6969409);
			}
			else if(type.equals("16"))
			{
				view.setBackgroundColor(-2058087);
			}
			else if(type.equals("17"))
			{
				view.setBackgroundColor(-10840936);
			}
			else if(type.equals("18"))
			{
				view.setBackgroundColor(-4934476);
			}
			else if(type.equals("19"))
			{
				view.setBackgroundColor(-3289651);
			}
			else if(type.equals("20"))
			{
				view.setBackgroundColor(-4079167);
			}
			else if(type.equals("21"))
			{
				view.setBackgroundColor(-6645094);
			}
			else if(type.equals("22"))
			{
				view.setBackgroundColor(-660285);
			}
			else if(type.equals("23"))
			{
				view.setBackgroundColor(-333346);
			}
			else if(type.equals("24"))
			{
				view.setBackgroundColor(-3370);
			}
			else if(type.equals("25"))
			{
				view.setBackgroundColor(-70171);
			}
			else if(type.equals("26"))
			{
				view.setBackgroundColor(-3875872);
			}
			else if(type.equals("27"))
			{
				view.setBackgroundColor(-2335);
			}
			else if(type.equals("28"))
			{
				// ORing with 0xFF000000 sets the alpha byte to full, so this colour is opaque like
				// the negative literals.
				view.setBackgroundColor(0xFF000000 | 15130060);
			}
			else if(type.equals("29"))
			{
				view.setBackgroundColor(-3955319);
			}
			else if(type.equals("30"))
			{
				view.setBackgroundColor(-1647154);
			}
			else
			{
				// Any type outside "0" to "30", including the "" default, gets -1.
				view.setBackgroundColor(-1);
			}
		}

		if(havevisible)
		{
			try
			{
				TextView tvisible=(TextView)view.findViewById(R.id.visible);
				if(tvisible!=null)
				{
					// The cast throws if the label holds styled text that isn't a String; the
					// catch then leaves its colour unchanged.
					String str=(String)tvisible.getText();
					if(str==null)
					{
						str="";
					}
					
					// Text other than the two exact labels falls to the third colour.
					if(str.equals("不公开的小秘密"))//秘秘的
					{
						tvisible.setTextColor(-1952479);
					}
					else if(str.equals("仅好友可见"))//只允许好友见
					{
						tvisible.setTextColor(-11307744);
					}
					else //公开的
					{
						tvisible.setTextColor(-11842741);
					}
				}	
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}

		return view;
	}

	
}
