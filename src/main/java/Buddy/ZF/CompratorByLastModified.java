/*
 * Sorts files newest first by last-modified time. It compares the sign of the long difference
 * instead of casting it to int, because a large gap would not fit in an int.
 */
package Buddy.ZF;

import java.io.File;
import java.util.Comparator;

// 按最后修改时间排列文件，最新的在前，缓存清理时删除排在后面的旧文件
public class CompratorByLastModified implements Comparator<File> {
	public int compare(File f1, File f2) {
		long diff = f2.lastModified() - f1.lastModified();
		if (diff > 0) return 1;
		else if (diff < 0) return -1;
		return 0;
	}
}
