/*
 * Fetches images by URL through three layers: a memory map of soft references, a file cache, and a
 * network download. The file cache sits under Constant.CACHEPATH, in result/ for type 1 and
 * photoes/ for type 2, and each file is named after the last URL segment. loadDrawable answers
 * from memory or disk at once. On a miss it returns null and downloads on a new thread via
 * loadImageFromUrl. It then stores the result in memory and passes it to the ImageCallback through
 * a Handler.
 */
package Buddy.ZF;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;

public class Ex_ImageLoader {
    public interface ImageCallback {
           public void imageLoaded(Drawable imageDrawable,String imageUrl);
       }
    public interface DesCallback {
        public void desLoaded(String desStr,String imageUrl);
    }
    /**
     * Soft references let the VM reclaim cached drawables under memory pressure; the map itself is
     * the lock, because download threads write to it.
     */
    private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
    // 1: result cache (PNG), 2: photo cache (JPEG)
    private int cachetype;
    public Ex_ImageLoader(int type){
    	cachetype = type;
    }
    public Drawable loadDrawable(final String imageUrl,final ImageCallback imageCallback) {
    	
          SoftReference<Drawable> softReference;
          synchronized (imageCache) {
              softReference = imageCache.get(imageUrl);
          }
          if (softReference != null) {
              Drawable drawable =  softReference.get();
   
    		  if (drawable != null) {

    			   return drawable;

    		  }
    	 }
          
  		// The file name is everything after the last slash, so "img/a.jpg" gives "a.jpg"; URLs
  		// with the same final segment share one cache file.
  		int index = imageUrl.lastIndexOf("/");
  		String fname = imageUrl.substring(index+1,imageUrl.length());
      	File f = null;
      	File dir = new File(Constant.CACHEPATH);
      	if (!dir.exists()) {
      		dir.mkdir();
      	}
      	if (cachetype == 1){
      		dir = new File(Constant.CACHEPATH+"result/");
      		if (!dir.exists()) {
      			dir.mkdir();
      		}
      		f = new File(Constant.CACHEPATH+"result/"+fname);
      	}
      	else if(cachetype == 2){
      		dir = new File(Constant.CACHEPATH+"photoes/");
      		if (!dir.exists()) {
      			dir.mkdir();
      		}
      		f = new File(Constant.CACHEPATH+"photoes/"+fname);
      	}
      	// A disk hit is decoded directly and returned without entering the memory map.
      	if (f != null && f.exists()) {
      		return Drawable.createFromPath(f.getAbsolutePath());
      	}

          // The Handler is created on the calling thread, so the callback runs on that thread's
          // looper, which the caller must have.
          final Handler handler = new Handler() {
              @Override
              public void handleMessage(Message message) {
                   imageCallback.imageLoaded((Drawable) message.obj, imageUrl);
              }
          };

     new Thread() {
         @Override
         public void run() {
           Drawable drawable = loadImageFromUrl(imageUrl);
           // A failed download produces no callback, so the caller keeps whatever placeholder it
           // set.
           if(drawable==null)
        	   return;
              synchronized (imageCache) {
                  imageCache.put(imageUrl, new SoftReference<Drawable>(drawable));
              }
              Message message = handler.obtainMessage(0, drawable);
                handler.sendMessage(message);
            }
        }.start();
        return null;
    }
    /**
     * Checks the disk cache first; otherwise it downloads and decodes the image, then writes the
     * bitmap back at quality 100, as PNG for type 1 and JPEG for type 2. It blocks on network and
     * disk, which is why loadDrawable calls it from a worker thread.
     */
    public Drawable loadImageFromUrl(String url) {
    	if(url == null)
    		return null;
    	if (url.equals(""))
    		return null;
      	int index = url.lastIndexOf("/");
      	String fname = url.substring(index+1,url.length());
      	File f = null;
      	Drawable d = null;
      	File dir = new File(Constant.CACHEPATH);
      	if (!dir.exists()) {
      		dir.mkdir();
      	}
      	if (cachetype == 1){
          	dir = new File(Constant.CACHEPATH+"result/");
          	if (!dir.exists()) {
          		dir.mkdir();
          	}
        	f = new File(Constant.CACHEPATH+"result/"+fname);
      	}
      	else if(cachetype == 2){
      		dir = new File(Constant.CACHEPATH+"photoes/");
      		if (!dir.exists()) {
      			dir.mkdir();
      		}
      		f = new File(Constant.CACHEPATH+"photoes/"+fname);
      	}
      	// With any type other than 1 or 2, f stays null, nothing is read or fetched, and null is
      	// returned.
      	if (f != null) {
      		if (f.exists()) {
      		
      			d = Drawable.createFromPath(f.getAbsolutePath());
      		} else {
      			
      		    try {
      		    	URL myFileUrl = new URL(url);
      		    	InputStream is = (InputStream) myFileUrl.getContent();
    		    	d = Drawable.createFromStream(is, "src");
    		    	is.close();
      		    	BitmapDrawable bd = (BitmapDrawable)d;
      		    	if(bd != null){
      		    		Bitmap bmp = bd.getBitmap();
      		    		OutputStream outStream = null;
      		    		boolean saved = false;
          		    	try{
          		    		f.createNewFile();
          		    		outStream = new FileOutputStream(f.getAbsolutePath());
          		    		if (cachetype == 1)
          		    			saved = bmp.compress(Bitmap.CompressFormat.PNG, 100, outStream);
          		    		else
          		    			saved = bmp.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
          		    	}catch(Exception e){					
          		    		e.printStackTrace();
          		    	}finally{
          		    		// A failed or partial write deletes the file, so the exists() check
          		    		// above does not later treat it as a cached image.
          		    		if(!saved)
          		    			f.delete();
          		    		if(outStream != null)
          		    			outStream.close();
          		    	}
      		    	}
      		    } catch (IOException e) {
      		        // A network or stream failure returns null, which loadDrawable treats as no
      		        // image.
      		        e.printStackTrace();
      		        return null;
      		    }
      		}
      		// keep the photo cache from growing without bound
      		if (cachetype == 2) {
      			File[] files = dir.listFiles();
      			if (files != null) {
      				// After each photo-cache access, the folder is sorted with
      				// CompratorByLastModified and entries above index 1000 are deleted, so the
      				// first 1001 files in that order remain.
      				Arrays.sort(files, new CompratorByLastModified());
      				int l = files.length;
      				if (l > 1000){
      					for (int i = l - 1; i > 1000; i--)
      						if (files[i] != null) {
      							files[i].delete();
      						}
      				}
      			}
      		}
      	}
		return d;
    }

}
