package Buddy.ZF;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

//主类
public class Exchange extends Activity
{
	Exchange instance;
	//当前视图和级别
	private int level;
	private int[] viewhis;
	private String curtext;
	private Handler hmyalbumbrief;
	ArrayList<HashMap<String, Object>> li_selalbum;
	private boolean smileyshowing;

	private boolean pathallowdel;
	private Bitmap phototmp;
	private String photopath;
	private int photoquality;
	private float maxbondary;
	public void ShowEditPhoto(final int from)
	{
		setContentView(R.layout.exchange_editphoto);
		level++;
		// Records this view at the new level so BackToLastView can return from it.
		viewhis[level]=4;
		// For from==2 the source file must be kept, so the first save must not delete it.
		if (from==2)
		{
			pathallowdel=false;
		}
		else
		{
			pathallowdel=true;
		}
		if (new File(photopath).exists())
		{
			BitmapFactory.Options options=new BitmapFactory.Options();
			// Decodes at 1/1, 1/2, 1/4 and so on up to 1/32 of full size, retrying after each
			// OutOfMemoryError; if even 1/32 fails, it returns before any button is wired.
			for (int pow=0;pow<=5;pow++)
			{
				options.inSampleSize=(int)Math.pow(2,pow);
				try
				{
					phototmp=BitmapFactory.decodeFile(photopath,options);
					break;
				}
				catch(OutOfMemoryError e)
				{
					if (pow==5)
					{
						Toast.makeText(instance,"内存不足",Toast.LENGTH_SHORT).show();
						return;
					}
					continue;
				}
			}
			float s;
			int h=phototmp.getHeight();
			int w=phototmp.getWidth();
			// Shrinks only when both sides exceed maxbondary, scaling by the shorter side so it
			// ends up equal to maxbondary. With maxbondary 800, a 3000x2000 image gets s=0.4 and
			// becomes 1200x800.
			if (h>maxbondary && w>maxbondary)
			{
				if (h>w)
				{
					//瘦子，以宽为基准
					s=(float)maxbondary/w;
				}
				else
				{
					s=(float)maxbondary/h;
				}
				Matrix matrix=new Matrix();
				matrix.postScale(s,s);
				Bitmap dstbmp=Bitmap.createBitmap(phototmp,0,0,phototmp.getWidth(),phototmp.getHeight(),matrix,true);
				phototmp.recycle();
				phototmp=dstbmp;
			}
			ImageView img=(ImageView)findViewById(R.id.img);
			img.setImageBitmap(phototmp);
			Button brotate1=(Button)findViewById(R.id.rotate1);
			brotate1.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Matrix m=new Matrix();
					m.setRotate(-90,phototmp.getWidth()/2.0F,phototmp.getHeight()/2.0F);
					try
					{
						Bitmap b2=Bitmap.createBitmap(phototmp,0,0,phototmp.getWidth(),phototmp.getHeight(),m,true);
						// createBitmap can hand back the same object, so the old bitmap is
						// recycled only when a new one was made; otherwise the image being shown
						// would be recycled.
						if (phototmp!=b2)
						{
							phototmp.recycle();
							phototmp=b2;
						}
					}
					catch(OutOfMemoryError e)
					{
						Toast.makeText(instance,"内存不足",Toast.LENGTH_SHORT).show();
					}
					ImageView img=(ImageView)findViewById(R.id.img);
				    img.setImageBitmap(phototmp);
				}
			});
			Button brotate2=(Button)findViewById(R.id.rotate2);
			brotate2.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Matrix m=new Matrix();
					m.setRotate(90,phototmp.getWidth()/2.0F,phototmp.getHeight()/2.0F);
					try
					{
						Bitmap b2=Bitmap.createBitmap(phototmp,0,0,phototmp.getWidth(),phototmp.getHeight(),m,true);
						// Same rule as the other rotation: recycle only if a new bitmap was
						// returned.
						if(phototmp!= b2)
						{
							phototmp.recycle();
							phototmp=b2;
						}
					}
					catch(OutOfMemoryError e)
					{
						Toast.makeText(instance,"内存不足",Toast.LENGTH_SHORT).show();
					}
					ImageView img=(ImageView)findViewById(R.id.img);
				    img.setImageBitmap(phototmp);
				}
			});
			Button bsubmit=(Button)findViewById(R.id.submit);
			bsubmit.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if (photopath!=null && pathallowdel)
					{
						//对于multi是要保留源文件的，不可删
						File f=new File(photopath);
						f.delete();
					}
					// For from==2 the edited photo goes to a new file named from the current time,
					// leaving the source untouched.
					if (from==2)
					{
						//修改地址
						photopath=Environment.getExternalStorageDirectory()+"/"+Long.toString(System.currentTimeMillis())+".jpg";
					}
					File f=new File(photopath);
					if (!f.exists())
					{
						try
						{
							f.createNewFile();
						}
						catch(IOException e)
						{
							e.printStackTrace();
						}
					}
					FileOutputStream fOut=null;
					try
					{
						fOut=new FileOutputStream(f);
					}
					catch(FileNotFoundException e)
					{
						e.printStackTrace();
					}
					phototmp.compress(Bitmap.CompressFormat.JPEG,photoquality,fOut);
					try
					{
						fOut.flush();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					try
					{
						fOut.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					// After saving, photopath names a file this screen wrote, so a later save may
					// delete it.
					pathallowdel=true;
					// An empty album list counts as not loaded and is fetched again.
					if (li_selalbum!=null)
					{
						if (li_selalbum.size()==0)
						{
							li_selalbum=null;
						}
					}
					if (li_selalbum==null)
					{
						final ProgressDialog pdialog=ProgressDialog.show
								(instance,"","正在获取相册列表...",true);
						pdialog.setCancelable(true);
						pdialog.setOnKeyListener(new DialogInterface.OnKeyListener()
						{
							@Override
							public boolean onKey(DialogInterface dialog,int keyCode,KeyEvent event)
							{
								if (keyCode==KeyEvent.KEYCODE_BACK)
								{
									pdialog.dismiss();
								}
								return false;
							}
						});
						// Runs on the main looper so the dialogs are shown on the UI thread. A
						// reply that arrives after the progress dialog was dismissed, for example
						// with Back, is ignored.
						hmyalbumbrief=new Handler(Looper.getMainLooper())
						{
							@Override
							public void handleMessage(Message msg)
							{
								if (pdialog!=null && pdialog.isShowing())
								{
									pdialog.dismiss();
									//显示相册选择
									showDialog(2);
									AddMyAlbumListBrief();
									//一个相册也没有时，关闭选择框并提示先创建相册
									if (li_selalbum.size()==0)
									{
										dismissDialog(2);
										AlertDialog.Builder builder=new AlertDialog.Builder(instance);
										builder.setMessage("        你还没有相册可以存放照片呢，请先创建一个相册吧！")
											   .setCancelable(false)
											   .setPositiveButton("确定",new DialogInterface.OnClickListener()
										{
											@Override
											public void onClick(DialogInterface alertdialog,int id)
											{
												alertdialog.dismiss();
												//显示相册创建
												showDialog(0);
											}
										});
										AlertDialog alert=builder.create();
										alert.show();
									}
								}
							}
						};
						GetMyAlbumListBrief(20,"d*&f%0a+!uhhl^.t");
					}
					else
					{
						//显示相册选择
						showDialog(2);
					}
				}
			});
			Button bcancel=(Button)findViewById(R.id.cancel);
			bcancel.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Only for from==1 is the file at photopath deleted on cancel; the other
					// sources keep their file.
					if (from==1)
					{
						File f=new File(photopath);
						f.delete();
					}
					BackToLastView();
				}
			});
			//添加描述
			final EditText edes=(EditText)findViewById(R.id.des);
			edes.addTextChangedListener(new TextWatcher()
			{
				@Override
				public void beforeTextChanged(CharSequence s,int start,int count,int after)
				{
				}

				@Override
				public void onTextChanged(CharSequence s,int start,int before,int count)
				{
				}

				@Override
				public void afterTextChanged(Editable s)
				{
					// Keeps curtext in step with the description field.
					curtext=String.valueOf(edes.getText());
				}
			});
			final Button bshowsmiley=(Button)findViewById(R.id.showsmiley);
			bshowsmiley.setOnClickListener(new Button.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{
					if (smileyshowing)
					{
						smileyshowing=false;
						RelativeLayout r=(RelativeLayout)findViewById(R.id.rsmiley);
						r.setVisibility(View.INVISIBLE);
						bshowsmiley.setBackgroundResource(R.drawable.btnbg_smiley_show);
					}
					else
					{
						smileyshowing=true;
						RelativeLayout r=(RelativeLayout)findViewById(R.id.rsmiley);
						r.setVisibility(View.VISIBLE);
						InitSmiley(edes,null);
						bshowsmiley.setBackgroundResource(R.drawable.btnbg_smiley_hide);
					}
				}
			});
		}
		else
		{
			Toast.makeText(instance,"找不到图片",Toast.LENGTH_SHORT).show();
		}

	}
}
