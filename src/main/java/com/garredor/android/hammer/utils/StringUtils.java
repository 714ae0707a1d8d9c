/*
 * Reduces HTML to the plain text of its last div element using Jsoup.
 */
package com.garredor.android.hammer.utils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class StringUtils {

	public static String stripHtml(String html) {
		Document doc = Jsoup.parse(html);
		return doc.select("div").last().text();
	}
}
