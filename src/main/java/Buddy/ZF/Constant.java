/*
 * Holds fixed SD-card paths for the image cache and for exporting notes.
 */
package Buddy.ZF;

public class Constant {
	// 图片缓存目录（SD卡上，使用前只建这一层目录）
	public static final String CACHEPATH = "/sdcard/Buddy/";
	// 导出小纸条的目录（SD卡根目录）
	public static final String MSGEXPORT_PATH = "/sdcard/";
}
