/*
 * Fetches a URL into a file with the Apache HttpClient supplied by HttpDataUtil. The plain
 * download overload makes one request and writes its body without progress. The options overload
 * records each stage in DownloadOptions and broadcasts it: it skips writing when the file already
 * has the reported length, resumes a large partial file with a second Range request, and otherwise
 * rewrites the whole file from the first response, returning the file only when its final length
 * equals the reported content length. The two writeFile overloads stream the body in reads of up
 * to 8 KB, one truncating the file and the other writing from an offset.
 */
package com.torvivex.client.download;

import android.content.Context;

import com.torvivex.client.config.Global;
import com.torvivex.client.http.HttpDataUtil;
import com.torvivex.client.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class TorvivexDownload
{
	/**
	 * Each value maps to one callback in DownloadOptions.sendBroadcast; this class only ever emits
	 * ONSTART, ONDOWNING, ONCOMPLETE and ONFAIL.
	 */
	public static enum DownStatus { ONSTART, ONDOWNING, ONCOMPLETE, ONPAUSE, ONCANCLE, ONFAIL, ONDECODECOMPLETE };
	
	public TorvivexDownload() {
		
	}
	
	/**
	 * Single plain request, no progress; returns destFile on success, otherwise null.
	 */
	public static File download(String url,File destFile, Context c) {
		HttpGet httpGet = null;
		HttpResponse httpResp = null;
		try {
			HttpClient httpClient = HttpDataUtil.getHttpClient();
			httpGet = HttpDataUtil.getHttpGet(url,c);

			httpResp = HttpDataUtil.executeRequest(httpClient, httpGet);
			if (httpResp == null) {
				return null;
			}
			// A failed write returns null but leaves whatever bytes were written on disk.
			destFile = writeFile(url, destFile, httpResp, 0, null) ? destFile : null;		
		} catch (Exception e) {
			destFile = null;
		} finally {
			// The finally also runs on the early return above, so request and response are closed
			// on every path.
			HttpDataUtil.responseClose(httpResp);
			HttpDataUtil.requestClose(httpGet);
			httpResp = null;
			httpGet = null;
			System.gc();
		}
		return destFile;
	}
	
	public static File download(DownloadOptions options) {
		HttpGet httpGet1 = null;
		HttpResponse httpResp1 = null;
		
		HttpGet httpGet2 = null;
		HttpResponse httpResp2 = null;
		
		File f = null;
		try {
			f = new File(options.getFPath());
			
			// ONSTART goes out before any network call, so listeners hear it even if the request
			// then fails.
			options.setDownStatus(DownStatus.ONSTART);
			options.sendBroadcast(DownStatus.ONSTART, options.getUri(), f, 0, 0, null);

			HttpClient httpClient = HttpDataUtil.getHttpClient();
			httpGet1 = HttpDataUtil.getHttpGet(options.getUri(), options.getContext());
			
			// This full GET's body is what gets written unless the Range request below is answered
			// with 206.
			httpResp1 = HttpDataUtil.executeRequest(httpClient, httpGet1);
			if (httpResp1 != null) {
				long lLength = httpResp1.getEntity().getContentLength();
				options.setfLength(lLength);
				
				// HttpEntity reports -1 when the length is unknown, so both unknown and empty
				// bodies end here as failures.
				if(lLength < 1) {
					options.setDownStatus(DownStatus.ONFAIL);
					options.sendBroadcast(DownStatus.ONFAIL, options.getUri(), f, 0, 0, null);
					f = null;
				}
				else {
					// A file already at the reported length is treated as done without reading the
					// body; this compares only sizes, not content.
					if(f.exists() && f.length() == lLength) {
						options.setDownStatus(DownStatus.ONCOMPLETE);
						options.sendBroadcast(DownStatus.ONCOMPLETE, options.getUri(), f, 0, 0, null);
					}
					else {
						// Resume only for files of at least 100 KB (102400 bytes) with a partial
						// copy on disk. Example: 300000 bytes total, 120000 on disk gives Range
						// bytes=120000-299999. A server that ignores Range answers 200 with the
						// whole file, which is then written from the start as the first body.
						if(f.exists() && f.length() > 0 && lLength >= Global.PARTIAL_DOWNLOAD_SIZE) {
							long sPos = f.length();
							long ePos = lLength - 1;
							HttpClient httpClient2 = HttpDataUtil.getHttpClient();
							httpGet2 = HttpDataUtil.getHttpGet(options.getUri(), options.getContext());
							httpGet2.setHeader("Range", "bytes="+sPos+"-"+ePos);
							httpResp2 = HttpDataUtil.executeRequest(httpClient2, httpGet2);
							if(httpResp2 != null && httpResp2.getStatusLine().getStatusCode() == 206) {
								options.setDownStatus(DownStatus.ONDOWNING);
								options.sendBroadcast(DownStatus.ONDOWNING, options.getUri(), f, lLength, sPos, null);
								// Seeks to sPos in the existing file, so the earlier bytes are
								// kept and the new ones are appended after them.
								boolean bWriteFlag = writeFile(options.getUri(), options.getFPath(), httpResp2, sPos, lLength, options);
								// The length is read back from disk and must match exactly; a
								// shorter or longer file counts as a failure and returns null.
								if(bWriteFlag && f.length() == lLength) {
									options.setDownStatus(DownStatus.ONCOMPLETE);
									options.sendBroadcast(DownStatus.ONCOMPLETE, options.getUri(), f, 0, 0, null);
								}
								else {
									options.setDownStatus(DownStatus.ONFAIL);
									options.sendBroadcast(DownStatus.ONFAIL, options.getUri(), f, 0, 0, null);
									f = null;
								}
							}
							else {
								// Writing through FileOutputStream truncates the partial file, so
								// this restarts from byte 0 using the first response's body.
								boolean bWriteFlag = writeFile(options.getUri(), f, httpResp1, lLength, options);
								if(bWriteFlag && f.length() == lLength) {
									options.setDownStatus(DownStatus.ONCOMPLETE);
									options.sendBroadcast(DownStatus.ONCOMPLETE, options.getUri(), f, 0, 0, null);
								}
								else {
									options.setDownStatus(DownStatus.ONFAIL);
									options.sendBroadcast(DownStatus.ONFAIL, options.getUri(), f, 0, 0, null);
									f = null;
								}
							}
						}
						else {
							boolean bWriteFlag = writeFile(options.getUri(), f, httpResp1, lLength, options);
							if(bWriteFlag && f.length() == lLength) {
								options.setDownStatus(DownStatus.ONCOMPLETE);
								options.sendBroadcast(DownStatus.ONCOMPLETE, options.getUri(), f, 0, 0, null);
							}
							else {
								options.setDownStatus(DownStatus.ONFAIL);
								options.sendBroadcast(DownStatus.ONFAIL, options.getUri(), f, 0, 0, null);
								f = null;
							}
						}
					}
				}			
			}
			else {
				options.setDownStatus(DownStatus.ONFAIL);
				options.sendBroadcast(DownStatus.ONFAIL, options.getUri(), f, 0, 0, null);
				f = null;
			}
		} catch (Exception e) {
			// Here the registered listeners are not notified; only the options' single
			// downloadListener hears the failure, with a null reason.
			f = null;
			options.setDownStatus(DownStatus.ONFAIL);
			options.getDownloadListener().onDownloadFailed(options.getUri(), null);
		} finally {
			// Runs on every path; the second pair stays null unless a Range request was made.
			HttpDataUtil.responseClose(httpResp1);
			HttpDataUtil.requestClose(httpGet1);
			
			HttpDataUtil.responseClose(httpResp2);
			HttpDataUtil.requestClose(httpGet2);
			
			httpResp1 = null;
			httpGet1 = null;
			
			httpResp2 = null;
			httpGet2 = null;
			
			System.gc();
		}
		return f;
	}
	
	/**
	 * Opening FileOutputStream empties destFile first. After each read, progress reports fLength
	 * as the total and destFile.length() as the count written so far. Returns false if anything
	 * throws and true once the stream ends.
	 */
	public static boolean writeFile(String url, File destFile, HttpResponse response, long fLength, DownloadOptions options ) {
		BufferedInputStream bufferedInputStream = null;
		FileOutputStream fos = null;
		try {
			bufferedInputStream = new BufferedInputStream(response.getEntity().getContent());
			fos = new FileOutputStream(destFile);

			int len = 0;
			byte[] buf = new byte[8 * 1024];
			while ((len = bufferedInputStream.read(buf)) != -1) {
				fos.write(buf, 0, len);
				fos.flush();
				if(options != null) {
					options.setDownStatus(DownStatus.ONDOWNING);
					options.sendBroadcast(DownStatus.ONDOWNING, options.getUri(), destFile, fLength, destFile.length(), null);
				}
			}
		} catch (Exception e) {
			FileUtil.fopStreamClose(fos);
			FileUtil.ipStreamClose(bufferedInputStream);
			fos = null;
			bufferedInputStream = null;
			return false;
		} finally {
			FileUtil.fopStreamClose(fos);
			FileUtil.ipStreamClose(bufferedInputStream);
			fos = null;
			bufferedInputStream = null;
			response = null;
		}
		return true;
	}
	
	/**
	 * Mode rwd makes each write reach storage synchronously. Progress passes a null file and the
	 * whole file length as the count, so it includes the bytes already there: resuming at 120000
	 * reports 128192 after a first full 8192-byte read.
	 */
	public static boolean writeFile(String url, String filename, HttpResponse response, long sPos, long fLength, DownloadOptions options ) {
		RandomAccessFile fileOutputStream = null;
		BufferedInputStream bufferedInputStream = null;
		try {
			fileOutputStream = new RandomAccessFile(filename, "rwd");
			fileOutputStream.seek(sPos);
			bufferedInputStream = new BufferedInputStream(response.getEntity().getContent());

			int len = 0;
			byte[] buf = new byte[8 * 1024];
			while ((len = bufferedInputStream.read(buf)) != -1) {
				fileOutputStream.write(buf, 0, len);
				if(options != null) {
					options.setDownStatus(DownStatus.ONDOWNING);
					options.sendBroadcast(DownStatus.ONDOWNING, options.getUri(), null, fLength, fileOutputStream.length(), null);
				}
			}

			// Closing inside the try makes a close failure return false instead of true.
			fileOutputStream.close();
		} catch (Exception e) {
			FileUtil.ipStreamClose(bufferedInputStream);
			FileUtil.raFileClose(fileOutputStream);
			bufferedInputStream = null;
			fileOutputStream = null;
			return false;
		} finally {
			FileUtil.ipStreamClose(bufferedInputStream);
			FileUtil.raFileClose(fileOutputStream);
			bufferedInputStream = null;
			fileOutputStream = null;
			response = null;
		}
		return true;
	}
}
