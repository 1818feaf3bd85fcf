/*
 * Wraps Apache HttpClient and HttpURLConnection for the client's GET, form POST, multipart upload,
 * raw POST and captcha-image requests. Each returns a String or Bitmap, or null on any failure.
 * The four HttpClient paths each build a fresh DefaultHttpClient and go through executeRequest,
 * which retries and accepts only 200 or 206. In each of them the entity is consumed in finally,
 * and the request is aborted only when an exception is thrown. getHttpGet and getVcodeImageData
 * share cookie state with the rest of the app through SharedPreUtil.
 */
package com.torvivex.client.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.torvivex.client.config.TorvivexConfig;
import com.torvivex.client.util.CommonUtil;
import com.torvivex.client.util.CookieUtils;
import com.torvivex.client.util.FileUtil;
import com.torvivex.client.util.SharedPreUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public class HttpDataUtil {

	private static final int CONN_TIME_OUT = 30000; // 建立链接连接超时时间
	private static final int SO_TIME_OUT = 90000; // 读取数据连接超时时间
	/**
	 * Size, in chars, of the read buffer used by getContent and postData.
	 */
	public static final int BUF_SIZE = 1024 * 8;

	/**
	 * New params are built on every call. The values are in milliseconds, so a connect waits up to
	 * 30 s and each socket read up to 90 s.
	 */
	public static BasicHttpParams getHttpParams() {
		BasicHttpParams httpParameters = new BasicHttpParams();
		// 建立链接连接超时时间
		HttpConnectionParams.setConnectionTimeout(httpParameters,
				CONN_TIME_OUT);
		// 读取数据连接超时时间
		HttpConnectionParams.setSoTimeout(httpParameters, SO_TIME_OUT);

		return httpParameters;
	}

	public static HttpClient getHttpClient() {
		return new DefaultHttpClient(getHttpParams());
	}

	/**
	 * The path goes to UTF-8 bytes and back with the platform default charset, and the Cookie,
	 * Referer and User-Agent headers come from stored preferences. Any exception, such as a
	 * malformed URI, yields null, so callers must check.
	 */
	public static HttpGet getHttpGet(String path, Context context) {
		HttpGet httpGet = null;
		try {
			httpGet = new HttpGet(new String(path.getBytes("utf-8")));

			httpGet.setHeader("Cookie", SharedPreUtil.getCookie(context));
			httpGet.setHeader("Referer", SharedPreUtil.getReferer(context));
			httpGet.setHeader("User-Agent", CommonUtil._getDefaultUserAgent(context));
		} catch (Exception e) {
			httpGet = null;
		}

		return httpGet;
	}

	public static HttpResponse executeRequest(HttpClient client,
			HttpUriRequest request) {
		HttpResponse ret = null;
		if (client == null || request == null)
			return ret;

		// Makes up to five attempts. A null response, a status other than 200 or 206, or an
		// exception each lead to a 200 ms pause and another try. A server that keeps failing
		// therefore costs five requests plus 1 s of sleep before null comes back.
		for (int i = 0; i < 5; ++i) {
			try {
				ret = client.execute(request);

				if (ret == null)
					continue;

				int status = ret.getStatusLine().getStatusCode();
				if (status == 200 || status == 206) {	
					return ret;
				}
			} catch (Exception exception) {
				// try again
			}

			try {
				Thread.sleep(200);
			} catch (InterruptedException e) {
				// ignore
			}
		}

		return null;
	}

	/**
	 * Drains the entity so the connection can be reused. Any error is swallowed, including the one
	 * a null entity would raise.
	 */
	public static void responseClose(HttpResponse response) {
		if (response != null) {
			try {
				response.getEntity().consumeContent();
			} catch (Exception e) {
				// ignore
			}
		}
	}

	public static void consumeResponse(HttpEntity httpEntity) {
		if (httpEntity != null){
			try {
				httpEntity.consumeContent();
			} catch (IOException e) {
				// ignore
			}
		}
	}

	public static void requestClose(HttpUriRequest request) {
		if (request != null) {
			try {
				request.abort();
			} catch (UnsupportedOperationException exception) {
				// ignore
			}
		}
	}

	/**
	 * Reads the whole entity as UTF-8 in BUF_SIZE chunks and closes the reader in finally. Read
	 * errors reach the caller, and unlike postData it does not unwrap gzip.
	 */
	public static String getContent(HttpEntity httpEntity) throws Exception {
		StringBuilder sb = new StringBuilder();
		InputStreamReader isr = null;
		try {
			isr = new InputStreamReader(httpEntity.getContent(), "utf-8");

			char[] data = new char[BUF_SIZE];
			int readNum = -1;

			while (true) {
				readNum = isr.read(data);
				if (readNum == -1) {
					break;
				}
				sb.append(data, 0, readNum);
			}
		} finally {
			FileUtil.ipStreamClose(isr);
		}

		return sb.toString();
	}

	public static String getData(String path) {
		String retStr = null;
		if (TextUtils.isEmpty(path))
			return retStr;

		HttpGet httpGet = null;
		HttpEntity httpEntity = null;
		try {
			HttpClient client = HttpDataUtil.getHttpClient();

			// Unlike getHttpGet, this request sets no cookie, referer or user-agent header.
			httpGet = new HttpGet(new String(path.getBytes("utf-8")));
			HttpResponse response = HttpDataUtil
					.executeRequest(client, httpGet);
			// A null here means every retry in executeRequest failed, so there is no body to read.
			if (response == null) {
				return retStr;
			}

			httpEntity = response.getEntity();
			retStr = HttpDataUtil.getContent(httpEntity);
		} catch (Exception exception) {
			// abort the request only when it failed
			HttpDataUtil.requestClose(httpGet);
		} finally {
			HttpDataUtil.consumeResponse(httpEntity);
			System.gc();
		}

		return retStr;
	}

	public static String upLoadFile(String urls, String filePath) {
		String retStr = null;
		 
		HttpPost httppost = null;
		HttpEntity httpEntity = null;
		try {
			HttpClient client = HttpDataUtil.getHttpClient();
			httppost = new HttpPost(urls);

			// The multipart body holds the configured uid, the file under "log", and the file's
			// name under "logName".
			ContentBody cbFile = new FileBody(new File(filePath));
			StringBody fileName = new StringBody(cbFile.getFilename());
			StringBody uid = new StringBody(TorvivexConfig.getUid());
			MultipartEntity reqEntity = new MultipartEntity();
			reqEntity.addPart("uid", uid);
			reqEntity.addPart("log", cbFile);
			reqEntity.addPart("logName", fileName);

			httppost.setEntity(reqEntity);
			HttpResponse response = HttpDataUtil
					.executeRequest(client, httppost);
			// The raw body is returned unparsed. DataService.uploadLog takes exactly "true" as
			// success.
			if (response != null) {
				httpEntity = response.getEntity();
				retStr = HttpDataUtil.getContent(httpEntity);
			}
		} catch (Exception exception) {
			HttpDataUtil.requestClose(httppost);
		} finally {
			HttpDataUtil.consumeResponse(httpEntity);
			System.gc();
		}

		return retStr;
	}

	public static String sendData(String path, String str) {
		String content = null;
		BufferedInputStream bis = null;
		OutputStream os = null;
		HttpURLConnection urlcon = null;
		try {
			System.out.println("sendData->" + str);

			// The UTF-8 bytes are wrapped as ISO-8859-1 so each byte maps to one char, and
			// getBytes("iso-8859-1") gives back those same UTF-8 bytes. Content-Length is taken
			// from that array, so it must be computed after this step.
			String newStr = new String(str.getBytes("utf-8"), "iso-8859-1");
			byte[] data = newStr.getBytes("iso-8859-1");
			URL url = new URL(path);

			urlcon = (HttpURLConnection) url.openConnection();
			urlcon.setRequestMethod("POST");
			// Only a connect timeout of 8 s is set on this connection.
			urlcon.setConnectTimeout(8000);

			urlcon.setDoOutput(true);

			urlcon.setRequestProperty("Charset", "utf-8");
			urlcon.setRequestProperty("Content-Type",
					"application/x----");
			// The length is the UTF-8 byte count, so "é" counts as 2.
			urlcon.setRequestProperty("Content-Length", data.length + "");
			urlcon.setRequestProperty("Connection", "keep-Alive");
			os = urlcon.getOutputStream();
			os.write(data);
			os.flush();

			// The body is sent once the stream is closed and the response code is asked for. The
			// close in finally covers the exception path.
			os.close();
			int code = urlcon.getResponseCode();
			// Any status other than 200, or any exception, makes the method return null.
			if (code == 200) {
				bis = new BufferedInputStream(urlcon.getInputStream());
				StringBuffer buffer = new StringBuffer();
				int ch;
				// Each byte becomes one char from 0 to 255. Re-encoding as ISO-8859-1 and decoding
				// as UTF-8 then restores the text. For example, bytes C3 A9 become chars U+00C3
				// U+00A9, which turn back into bytes C3 A9, which decode to "é".
				while ((ch = bis.read()) != -1) {
					buffer.append((char) ch);
				}
				newStr = new String(buffer.toString().getBytes("iso-8859-1"),
						"utf-8");
				content = newStr;
			} else {
				content = null;
			}
		} catch (Exception e) {
			content = null;
		} finally {
			try {
				if (urlcon != null) {
					urlcon.disconnect();
				}
				if (os != null) {
					os.close();
				}
				if (bis != null) {
					bis.close();
				}
			} catch (Exception exception) {
				// ignore
			}
		}

		return content;
	}

	public static Bitmap getVcodeImageData(Context context, String path,
			String referer, String userAgent) {
		Bitmap bitmap = null;

		if (TextUtils.isEmpty(path))
			return bitmap;

		HttpGet httpGet = null;
		BufferedInputStream bis = null;
		HttpEntity httpEntity = null;
		try {
			// The stored cookie is read before the request. Each Set-Cookie value from the
			// response is then trimmed by CookieUtils.subCookie and appended to it, and the merged
			// string is filtered and saved.
			String currentCookie = SharedPreUtil.getCookie(context);

			HttpClient client = HttpDataUtil.getHttpClient();
			httpGet = HttpDataUtil.getHttpGet(path, context);
			if (httpGet == null) {
				return bitmap;
			}

			HttpResponse response = HttpDataUtil.executeRequest(client, httpGet);
			if (response == null) {
				return bitmap;
			}
		
			StringBuilder cookieBuild = new StringBuilder();
			cookieBuild.append(currentCookie);
			HeaderIterator iterator = response.headerIterator("Set-Cookie");
			while (iterator.hasNext()) {
				Header header = iterator.nextHeader();
				String value = header.getValue();
				cookieBuild.append(CookieUtils.subCookie(value));
			}
			
			String newCookie = CookieUtils.filterCookie(cookieBuild.toString());
			// The cookie is saved before the image is decoded, so it is kept even if reading the
			// image fails.
			SharedPreUtil.saveCookie(context, newCookie);
			
			httpEntity = response.getEntity();
			bis = new BufferedInputStream(httpEntity.getContent());
			// decodeStream returns null for data it cannot decode, so callers must also handle
			// null in that case.
			bitmap = BitmapFactory.decodeStream(bis);

		} catch (Exception e) {
			bitmap = null;
			HttpDataUtil.requestClose(httpGet);
		} finally {
			HttpDataUtil.consumeResponse(httpEntity);
			FileUtil.ipStreamClose(bis);
			System.gc();
		}

		return bitmap;
	}

	public static String postData(String path,
			HashMap<String, String> parameters) {
		String retStr = null;
		if (TextUtils.isEmpty(path))
			return retStr;

		HttpPost httpPost = null;
		HttpEntity httpEntity = null;
		InputStreamReader isr = null;
		GZIPInputStream gis = null;
		boolean gzip = false;
		try {
			HttpClient client = HttpDataUtil.getHttpClient();

			httpPost = new HttpPost(new String(path.getBytes("utf-8")));

			// Because gzip is offered, the Content-Encoding of the response must be checked below
			// before the body is read.
			httpPost.addHeader("Accept-Encoding", "gzip");

			// When parameters is null, the POST is sent with no body.
			if (parameters != null) {
				List<NameValuePair> list = new ArrayList<NameValuePair>();

				list = CommonUtil.constructPostParams(parameters);

				httpPost.setEntity(new UrlEncodedFormEntity(list, "utf-8"));
			}

			HttpResponse response = HttpDataUtil
					.executeRequest(client, httpPost);
			if (response == null) {
				return retStr;
			}

			httpEntity = response.getEntity();

			// Content-Encoding may list several codings. Any element named gzip, in any case,
			// switches reading to a GZIPInputStream.
			Header contentEncoding = httpEntity.getContentEncoding();
			if (contentEncoding != null) {
				for (HeaderElement element : contentEncoding.getElements()) {
					if (element.getName().equalsIgnoreCase("gzip")) {
						gzip = true;
						break;
					}
				}
			}

			if (gzip) {
				gis = new GZIPInputStream(httpEntity.getContent());

				isr = new InputStreamReader(gis, "utf-8");
			} else {
				isr = new InputStreamReader(httpEntity.getContent(), "utf-8");
			}

			StringBuilder sb = new StringBuilder();
			char[] data = new char[BUF_SIZE];
			int readNum = -1;

			while (true) {
				readNum = isr.read(data);
				if (readNum == -1) {
					break;
				}
				sb.append(data, 0, readNum);
			}
			retStr = sb.toString();
		} catch (Exception exception) {
			HttpDataUtil.requestClose(httpPost);
		} finally {
			HttpDataUtil.consumeResponse(httpEntity);
			// When gzip was used, isr wraps gis, so closing isr closes gis too.
			FileUtil.ipStreamClose(isr);
			FileUtil.ipStreamClose(gis);
			System.gc();
		}

		return retStr;
	}
}
