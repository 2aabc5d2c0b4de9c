/*
 * Returns the text as a SpannableString with web addresses turned into URL spans. Email addresses
 * and phone numbers stay plain.
 */
package com.ft.newguess.utils;

import android.text.SpannableString;
import android.text.util.Linkify;

/**
 * 把文字中的网址变成可点击的链接（配合LinkMovementMethod）
 */
public class UrlParse {

	public SpannableString parseWeibo(String text) {
		SpannableString spannable = new SpannableString(text);
		Linkify.addLinks(spannable, Linkify.WEB_URLS);
		return spannable;
	}
}
