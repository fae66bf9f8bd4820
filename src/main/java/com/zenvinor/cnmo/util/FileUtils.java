/*
 * Writes and reads whole text files in the app's private storage as UTF-8. I/O failures are
 * printed as stack traces, not thrown.
 */
package com.zenvinor.cnmo.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;

/**
 * 应用私有目录里的文本文件, UTF-8.
 */
public class FileUtils {

	public static void write(Context context, String name, String text) {
		FileOutputStream fos = null;
		try {
			// MODE_PRIVATE replaces any earlier content of the file instead of appending to it.
			fos = context.openFileOutput(name, Context.MODE_PRIVATE);
			fos.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/* "" when there is no file */
	public static String read(Context context, String name) {
		FileInputStream fis = null;
		try {
			fis = context.openFileInput(name);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			// Decoding waits until every byte is collected, so a multi-byte character split across
			// two 1024-byte reads stays whole.
			return new String(out.toByteArray(), "UTF-8");
		} catch (FileNotFoundException e) {
			return "";
		} catch (IOException e) {
			e.printStackTrace();
			// A read error gives the same empty result as a missing file, so callers can't tell
			// the two apart.
			return "";
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
