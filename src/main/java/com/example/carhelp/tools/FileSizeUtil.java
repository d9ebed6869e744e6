/*
 * Formats the size of a file, or the total size of a folder's contents, as B, KB, MB or GB with
 * one decimal place.
 */
package com.example.carhelp.tools;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 计算文件或文件夹大小
 */
public class FileSizeUtil {

	public static String getAutoFileOrFilesSize(String path) {
		return formatFileSize(getSize(new File(path)));
	}

	/**
	 * Works recursively: a file gives its length and a folder gives the sum of its children; a
	 * missing path counts as 0.
	 */
	private static long getSize(File file) {
		if (!file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles returns null when the folder cannot be read, and the folder then counts as 0.
		if (children != null) {
			for (File child : children) {
				size += getSize(child);
			}
		}
		return size;
	}

	private static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.0");
		// Thresholds are powers of 1024; for example, 1536 bytes is not under 1024, so it prints
		// "1.5KB".
		if (size == 0) {
			return "0B";
		} else if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "KB";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "MB";
		} else {
			return df.format((double) size / 1073741824) + "GB";
		}
	}
}
