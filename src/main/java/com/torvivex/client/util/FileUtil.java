package com.torvivex.client.util;

import android.content.Context;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers: quiet closing, copying, deleting and unzipping.
 */
public class FileUtil {

	/** Closes quietly; null is ignored. */
	public static void ipStreamClose(Closeable c) {
		if (c != null) {
			try {
				// Only IOException is swallowed; a runtime exception from close still propagates.
				c.close();
			} catch (IOException e) {
			}
		}
	}

	public static void fopStreamClose(OutputStream os) {
		ipStreamClose(os);
	}

	public static void raFileClose(RandomAccessFile raf) {
		ipStreamClose(raf);
	}

	/** Copies src to dst (parent folders are made); false on any failure. */
	public static boolean copy(String src, String dst) {
		try {
			// A missing src throws FileNotFoundException, an IOException, so it also gives false.
			// write closes the input even when opening the output fails.
			return write(new FileInputStream(src), new File(dst));
		} catch (IOException e) {
			return false;
		}
	}

	/** Copies an asset file to outFile. */
	public static boolean copyAssetFile2SD(Context context, String assetName, String outFile) {
		try {
			return write(context.getAssets().open(assetName), new File(outFile));
		} catch (IOException e) {
			return false;
		}
	}

	/** Deletes a file or a folder with everything in it. */
	public static void deleteFolder(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		// listFiles is null for a plain file or an unreadable folder, which ends the recursion.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Runs after the children, because a folder that still has contents cannot be deleted. A
		// failed delete is ignored.
		file.delete();
	}

	/** Unpacks every entry of the zip under outDir, keeping the folders of the archive. */
	public static boolean unZipFile(String zip, String outDir) {
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(new FileInputStream(zip));
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				File out = new File(outDir, entry.getName());
				if (entry.isDirectory()) {
					out.mkdirs();
				} else {
					out.getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(out);
					try {
						// ZipInputStream reports -1 at the end of the current entry, not of the
						// archive, so pipe copies exactly one entry.
						pipe(zis, fos);
					} finally {
						// Each entry's file is closed before the next entry is read.
						fos.close();
					}
				}
			}
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			ipStreamClose(zis);
		}
	}

	private static boolean write(InputStream in, File dst) throws IOException {
		OutputStream out = null;
		try {
			File parent = dst.getParentFile();
			if (parent != null) {
				parent.mkdirs();
			}
			out = new FileOutputStream(dst);
			pipe(in, out);
			return true;
		} finally {
			ipStreamClose(in);
			ipStreamClose(out);
		}
	}

	private static void pipe(InputStream in, OutputStream out) throws IOException {
		// 8 KB buffer. Only the n bytes actually read are written, so a short last read is not
		// padded.
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
