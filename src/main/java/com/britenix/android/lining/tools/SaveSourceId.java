/*
 * Reads and writes one UTF-8 string in a file in the cache directory. The getter reads the whole
 * file in 256-byte chunks, trims surrounding whitespace and falls back to the empty string on any
 * read error. The setter overwrites the file and stores null as empty.
 */
package com.britenix.android.lining.tools;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 渠道号(source id) kept in the file a.txt of the cache directory, so that a later start sends
 * the same source id.
 */
public class SaveSourceId {
	private static final String FILE_NAME = "a.txt";

	/**
	 * 读取保存的渠道号; "" when none is saved or the file can't be read.
	 */
	public static String getAppSourceId(Context context) {
		File file = new File(context.getCacheDir(), FILE_NAME);
		// A missing file raises FileNotFoundException, which is an IOException, so it also gives
		// the empty string.
		try (InputStream in = new FileInputStream(file)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[256];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8").trim();
		} catch (IOException e) {
			return "";
		}
	}

	/**
	 * 保存渠道号 to cacheDir/a.txt.
	 */
	public static void saveAppSourceId(Context context, String sourceId) {
		try (OutputStream out = new FileOutputStream(new File(context.getCacheDir(), FILE_NAME))) {
			out.write((sourceId == null ? "" : sourceId).getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
