/*
 * Adapts a list of image URLs to a Gallery, building a new fit-centred ImageView for each position
 * and filling it from an Ex_ImageLoader photo cache. A cached drawable is shown at once. Otherwise
 * a downloading placeholder is shown, and the loader's callback swaps in the image when its
 * background fetch ends. The adapter also records the last position rendered, which getSelPos
 * reports.
 */
package Buddy.ZF;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class Ex_GalleryAdapter extends BaseAdapter {
  private int selpositon;
	private Context context;
	private List<String> urls;
	// 2: photo cache
	Ex_ImageLoader imgloader = new Ex_ImageLoader(2);

	public Ex_GalleryAdapter(List<String> photourls, Context ctx) {
		this.context = ctx;
		urls = photourls;
	}

	@Override
	public int getCount() {
		return urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	   // getSelPos returns whichever position was rendered last; no separate selection is tracked
	   // here.
	   selpositon = position;
		final ImageView i = new ImageView(context);
		i.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
				Gallery.LayoutParams.FILL_PARENT));
		i.setScaleType(ImageView.ScaleType.FIT_CENTER);
		Drawable cachedImage = null;
		String imgurl = urls.get(position);
		// An empty URL skips the loader, so its view keeps the placeholder.
		if (!imgurl.equals(""))
			cachedImage = imgloader.loadDrawable(imgurl,
					new Ex_ImageLoader.ImageCallback() {

						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							if (imageDrawable != null) {
								i.setImageDrawable(imageDrawable);
							} else {
								i
										.setImageResource(R.drawable.ex_downloading);
							}
						}
					});
		if (cachedImage == null) {
			i.setImageResource(R.drawable.ex_downloading);
		} else {
			i.setImageDrawable(cachedImage);
		}
		return i;
	}

	public int getSelPos(){
		return selpositon;
	}
}
