/*
 * A Gallery subclass that adds no behaviour, only the constructors for creating it in code and
 * from layout XML.
 */
package Buddy.ZF;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

// 交换相册中浏览照片的Gallery
public class Ex_Gallery extends Gallery {
	public Ex_Gallery(Context context) {
		super(context);
	}

	public Ex_Gallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
