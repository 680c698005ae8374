/*
 * Reads text from streams and app assets into Strings. loadStringFromAsset opens the asset,
 * delegates to loadString and closes it in finally, even when reading fails.
 */
package com.gardelix.label.framework;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

class Utils {

	/**
	 * Reads the whole stream as UTF-8 text. The stream is left open.
	 */
	static String loadString(InputStream is) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int r;
		while ((r = is.read(buf)) != -1) {
			bos.write(buf, 0, r);
		}
		// The bytes are collected first and decoded once, so a UTF-8 character split across two 8
		// KB reads still decodes right.
		return bos.toString("UTF-8");
	}

	static String loadStringFromAsset(Context context, String assetName) throws IOException {
		InputStream is = context.getAssets().open(assetName);
		try {
			return loadString(is);
		} finally {
			is.close();
		}
	}
}
