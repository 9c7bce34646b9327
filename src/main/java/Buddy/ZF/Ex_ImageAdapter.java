/*
 * Extends SimpleAdapter rows with an optional smiley text and a preview image loaded through a
 * photo-cache Ex_ImageLoader. Rows whose map has "showdel" set to "1" also get a delete toggle.
 * Toggle state lives in del, one 0/1 flag per position, and the comma-separated dellist mirrors
 * the imgname of each flagged row. getView, button clicks and setDel keep the two in step, and
 * getDelList and getDelItems expose the result.
 */
package Buddy.ZF;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class Ex_ImageAdapter extends SimpleAdapter {

	// 2: photo cache
	Ex_ImageLoader imgloader = new Ex_ImageLoader(2);
	ArrayList<HashMap<String, Object>> li;
	String dellist;
	int del[];

	public Ex_ImageAdapter(Context context,
			ArrayList<HashMap<String, Object>> listItem, int resource,
			String[] from, int[] to) {
		super(context, listItem, resource, from, to);
		this.li = listItem;
		dellist = "";
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final View view = super.getView(position, convertView, parent);
		final int count = li.size();
		// The flags array is created on the first getView call, sized to the list as it is then,
		// with every row unflagged.
		if (del == null) {
			del = new int[count];
			for (int i = 0; i < count; i++)
				del[i] = 0;
		}
		int smileyid = -1;
		String smileystr = "";

		HashMap<String, Object> map = li.get(position);
		if (map != null) {
			try {
				// A missing or non-Integer smileyid throws and is caught, leaving -1 so the smiley
				// step is skipped.
				smileyid = (Integer) map.get("smileyid");
			} catch (Exception e) {
				e.printStackTrace();
			}
			smileystr = (String) map.get("smileystr");
			if (smileystr == null)
				smileystr = "";
			if (smileyid != -1 && !smileystr.equals("")) {
				TextView tsmiley = (TextView) view.findViewById(smileyid);
				// smileystr is a key into the same map, not the text itself; the value stored
				// under it goes into the view whose id is smileyid.
				CharSequence text = (CharSequence) map.get(smileystr);
				tsmiley.setText(text);
			}
			String imgurl = (String) map.get("imgurl");
			if (imgurl == null)
				imgurl = "";
			String showdel = (String) map.get("showdel");
			if (showdel == null)
				showdel = "";
			String imgname = (String) map.get("imgname");
			if (imgname == null)
				imgname = "";
			ImageView preview = (ImageView) view.findViewById(R.id.preview);
			// The tag lets the callback find this ImageView by URL; if the row has since been
			// re-tagged with another URL, the lookup fails and nothing is overwritten.
			preview.setTag(imgurl);
			Drawable cachedImage = null;
			if (!imgurl.equals(""))
				cachedImage = imgloader.loadDrawable(imgurl,
						new Ex_ImageLoader.ImageCallback() {

							@Override
							public void imageLoaded(Drawable imageDrawable,
									String imageUrl) {
								ImageView imageViewByTag = (ImageView) view
										.findViewWithTag(imageUrl);
								if (imageViewByTag != null) {
									if (imageDrawable != null) {
										imageViewByTag
												.setImageDrawable(imageDrawable);
									} else {
										imageViewByTag
												.setImageResource(R.drawable.ex_downloading);
									}
								}
							}
						});
			if (cachedImage == null) {
				preview.setImageResource(R.drawable.ex_downloading);
			} else {
				preview.setImageDrawable(cachedImage);
			}
			if (showdel.equals("1")) {
				// Rendering reapplies the stored flag to the mark and re-syncs dellist, so a flag
				// set earlier survives the row being rebuilt.
				if (del[position] == 1) {
					ImageView isel = (ImageView) view.findViewById(R.id.sel);
					isel.setBackgroundResource(R.drawable.ex_sel);
					// A name is appended only when absent: "a" plus "b" gives "a,b", and adding
					// "b" again leaves it unchanged.
					if (dellist.equals(""))
						dellist = imgname;
					else if (!listHas(dellist, imgname))
						dellist = dellist + "," + imgname;
				} else if (del[position] == 0) {
					ImageView isel = (ImageView) view.findViewById(R.id.sel);
					isel.setBackgroundResource(R.drawable.ex_desel);
					// Only entries equal to imgname are removed. For example, "a,b,c" minus
					// "b" gives "a,c".
					dellist = listRemove(dellist, imgname);
				}
				Button bdel = (Button) view.findViewById(R.id.delete);
				bdel.setVisibility(View.VISIBLE);
				ImageView isel = (ImageView) view.findViewById(R.id.sel);
				isel.setVisibility(View.VISIBLE);
				final ImageView fisel = isel;
				final String fimgname = imgname;
				// Each click flips this row's flag and updates the mark and dellist the same way
				// rendering does.
				bdel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (del[position] == 0) {
							del[position] = 1;
							fisel.setBackgroundResource(R.drawable.ex_sel);
							if (dellist.equals(""))
								dellist = fimgname;
							else if (!listHas(dellist, fimgname))
								dellist = dellist + "," + fimgname;
						} else if (del[position] == 1) {
							del[position] = 0;
							fisel.setBackgroundResource(R.drawable.ex_desel);
							dellist = listRemove(dellist, fimgname);
						}
					}

				});
			}
		}
		return view;
	}

	private static boolean listHas(String list, String name) {
		for (String s : list.split(",", -1))
			if (s.equals(name))
				return true;
		return false;
	}

	/**
	 * Limit -1 keeps empty entries, so an empty list yields one empty entry, which is kept unless
	 * name is also empty; the result is then still "".
	 */
	private static String listRemove(String list, String name) {
		StringBuilder sb = new StringBuilder();
		boolean first = true;
		for (String s : list.split(",", -1)) {
			if (s.equals(name))
				continue;
			if (!first)
				sb.append(",");
			sb.append(s);
			first = false;
		}
		return sb.toString();
	}

	public String getDelList() {
		return dellist;
	}

	public int[] getDelItems() {
		return del;
	}

	/**
	 * Type 1 flags every row and rebuilds dellist from all imgname values in order. Type 0 clears
	 * both. Any other value only empties dellist. This must follow a getView call, since del is
	 * null until then.
	 */
	public void setDel(int type) {
		int l = del.length;
		for (int i = 0; i < l; i++) {
			if (type == 1)
				del[i] = 1;
			else if (type == 0)
				del[i] = 0;
		}
		this.dellist = "";
		if (type == 1) {
			l = li.size();
			for (int i = 0; i < l; i++) {
				HashMap<String, Object> map = li.get(i);
				// A null row map stops the rebuild here, leaving dellist with only the names
				// before it.
				if (map == null)
					return;
				String imgname = (String) map.get("imgname");
				if (imgname == null)
					imgname = "";
				if (dellist.equals(""))
					dellist = imgname;
				else
					dellist = dellist + "," + imgname;
			}
		}
	}
}
