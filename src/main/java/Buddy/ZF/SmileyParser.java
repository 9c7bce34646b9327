/*
 * Replaces smiley codes in text with pictures by laying an ImageSpan over the code's characters.
 * The displayed text shows the picture, but the characters underneath stay the same. init must run
 * once with a Context before getInstance returns anything other than null. The code number is the
 * index into both the panel button array and the drawable array.
 */
package Buddy.ZF;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 表情：文字中的表情代码[s000]…[s089]显示为对应的表情图片。图片盖在代码上，文字本身不变，
 * 所以编辑和发回服务器的仍是代码（每个代码6个字符）。
 */
public class SmileyParser {
	// 表情面板上的按钮，第i个插入代码i
	public static final int[] btns = {
			R.id.s0, R.id.s1, R.id.s2, R.id.s3, R.id.s4, R.id.s5, R.id.s6, R.id.s7, R.id.s8, R.id.s9,
			R.id.s10, R.id.s11, R.id.s12, R.id.s13, R.id.s14, R.id.s15, R.id.s16, R.id.s17, R.id.s18,
			R.id.s19, R.id.s20, R.id.s21, R.id.s22, R.id.s23, R.id.s24, R.id.s25, R.id.s26, R.id.s27,
			R.id.s28, R.id.s29, R.id.s30, R.id.s31, R.id.s32, R.id.s33, R.id.s34, R.id.s35, R.id.s36,
			R.id.s37, R.id.s38, R.id.s39, R.id.s40, R.id.s41, R.id.s42, R.id.s43, R.id.s44, R.id.s45,
			R.id.s46, R.id.s47, R.id.s48, R.id.s49, R.id.s50, R.id.s51, R.id.s52, R.id.s53, R.id.s54,
			R.id.s55, R.id.s56, R.id.s57, R.id.s58, R.id.s59, R.id.s60, R.id.s61, R.id.s62, R.id.s63,
			R.id.s64, R.id.s65, R.id.s66, R.id.s67, R.id.s68, R.id.s69, R.id.s70, R.id.s71, R.id.s72,
			R.id.s73, R.id.s74, R.id.s75, R.id.s76, R.id.s77, R.id.s78, R.id.s79, R.id.s80, R.id.s81,
			R.id.s82, R.id.s83, R.id.s84, R.id.s85, R.id.s86, R.id.s87, R.id.s88, R.id.s89 };
	/**
	 * Drawables indexed by code number. The array length limits which codes get a picture.
	 */
	private static final int[] smileys = {
			R.drawable.smiley_0, R.drawable.smiley_1, R.drawable.smiley_2, R.drawable.smiley_3,
			R.drawable.smiley_4, R.drawable.smiley_5, R.drawable.smiley_6, R.drawable.smiley_7,
			R.drawable.smiley_8, R.drawable.smiley_9, R.drawable.smiley_10, R.drawable.smiley_11,
			R.drawable.smiley_12, R.drawable.smiley_13, R.drawable.smiley_14, R.drawable.smiley_15,
			R.drawable.smiley_16, R.drawable.smiley_17, R.drawable.smiley_18, R.drawable.smiley_19,
			R.drawable.smiley_20, R.drawable.smiley_21, R.drawable.smiley_22, R.drawable.smiley_23,
			R.drawable.smiley_24, R.drawable.smiley_25, R.drawable.smiley_26, R.drawable.smiley_27,
			R.drawable.smiley_28, R.drawable.smiley_29, R.drawable.smiley_30, R.drawable.smiley_31,
			R.drawable.smiley_32, R.drawable.smiley_33, R.drawable.smiley_34, R.drawable.smiley_35,
			R.drawable.smiley_36, R.drawable.smiley_37, R.drawable.smiley_38, R.drawable.smiley_39,
			R.drawable.smiley_40, R.drawable.smiley_41, R.drawable.smiley_42, R.drawable.smiley_43,
			R.drawable.smiley_44, R.drawable.smiley_45, R.drawable.smiley_46, R.drawable.smiley_47,
			R.drawable.smiley_48, R.drawable.smiley_49, R.drawable.smiley_50, R.drawable.smiley_51,
			R.drawable.smiley_52, R.drawable.smiley_53, R.drawable.smiley_54, R.drawable.smiley_55,
			R.drawable.smiley_56, R.drawable.smiley_57, R.drawable.smiley_58, R.drawable.smiley_59,
			R.drawable.smiley_60, R.drawable.smiley_61, R.drawable.smiley_62, R.drawable.smiley_63,
			R.drawable.smiley_64, R.drawable.smiley_65, R.drawable.smiley_66, R.drawable.smiley_67,
			R.drawable.smiley_68, R.drawable.smiley_69, R.drawable.smiley_70, R.drawable.smiley_71,
			R.drawable.smiley_72, R.drawable.smiley_73, R.drawable.smiley_74, R.drawable.smiley_75,
			R.drawable.smiley_76, R.drawable.smiley_77, R.drawable.smiley_78, R.drawable.smiley_79,
			R.drawable.smiley_80, R.drawable.smiley_81, R.drawable.smiley_82, R.drawable.smiley_83,
			R.drawable.smiley_84, R.drawable.smiley_85, R.drawable.smiley_86, R.drawable.smiley_87,
			R.drawable.smiley_88, R.drawable.smiley_89 };
	/**
	 * Matches exactly three digits inside the brackets, so "[s5]" and "[s0005]" are not matched.
	 * Group 1 is the number.
	 */
	private static final Pattern code = Pattern.compile("\\[s(\\d{3})\\]");
	private static SmileyParser instance;
	private final Context context;

	private SmileyParser(Context context) {
		this.context = context;
	}

	/**
	 * Keeps the application context so the singleton does not hold on to an activity. Later calls
	 * are ignored, whatever context they pass.
	 */
	public static void init(Context context) {
		if (instance == null) instance = new SmileyParser(context.getApplicationContext());
	}

	public static SmileyParser getInstance() {
		return instance;
	}

	/**
	 * Checks every match and covers it with an image. For example, "hi[s012]" puts smiley_12 over
	 * characters 2 to 8. Codes 090 to 999 match the pattern but stay as plain text.
	 */
	public CharSequence strToSmiley(String text) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher m = code.matcher(text);
		while (m.find()) {
			// Leading zeros disappear when parsed, so "007" gives 7.
			int i = Integer.parseInt(m.group(1));
			if (i < smileys.length)
				builder.setSpan(new ImageSpan(context, smileys[i]), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
