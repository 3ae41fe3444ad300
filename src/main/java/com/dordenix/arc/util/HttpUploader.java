/*
 * Sends multipart/form-data POST requests. `openConnection` sets the headers, including the cached
 * user cookie. `post` sends a body made only of the closing delimiter. `postBitmap` first writes
 * one PNG part of the bitmap scaled to 53x53. Both methods return the response body from
 * `readResponse` on HTTP 200, and null for any other status or an `IOException`.
 */
package com.dordenix.arc.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;

import com.dordenix.arc.bean.UserInfo;
import com.dordenix.arc.bean.UserInfoCache;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public final class HttpUploader {

	private static String charset = "UTF-8";
	/**
	 * Created once per process at class load, so the `Content-Type` header and the body delimiters
	 * use the same value for every request.
	 */
	private static String BOUNDARY = UUID.randomUUID().toString();
	private static String PREFIX = "--";
	private static String LINE_END = "\r\n";
	private static String MULTIPART_FROM_DATA = "multipart/form-data";

	/**
	 * 发送Post请求
	 *
	 * @param urlStr
	 *            请求地址
	 * @return 返回字符串
	 */
	public static String post(String urlStr) {
		String result = null;
		DataOutputStream outStream = null;
		HttpURLConnection conn = null;
		try {
			conn = openConnection(urlStr, "POST");
			// All headers are set in `openConnection` before this, because request properties
			// cannot be changed once connected.
			conn.connect();

			outStream = new DataOutputStream(conn.getOutputStream());
			// Writes `--<boundary>--\r\n`, a multipart body with no parts.
			outStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			outStream.flush();

			// Reading the status completes the request. A non-200 status leaves `result` null, and
			// the error body is not read.
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// 取得流并读取返回内容
				StringBuilder sb = readResponse(conn);
				result = sb.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 发送一个Bitmap
	 *
	 * @param urlStr
	 *            请求地址
	 * @param bitmap
	 *            Bitmap
	 * @return 返回字符串
	 */
	public static String postBitmap(String urlStr, Bitmap bitmap) {
		String result = null;
		DataOutputStream outStream = null;
		HttpURLConnection conn = null;
		try {
			conn = openConnection(urlStr, "POST");
			conn.connect();

			outStream = new DataOutputStream(conn.getOutputStream());

			// 写入bitmap
			writeBitmapPart("qqfile", bitmap, outStream);

			// The closing delimiter follows the CRLF that `writeBitmapPart` writes after the image
			// bytes.
			outStream.writeBytes(PREFIX + BOUNDARY + PREFIX + LINE_END);
			outStream.flush();
			int code = conn.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				// 取得流并读取返回内容
				StringBuilder sb = readResponse(conn);
				result = sb.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return result;
	}

	/**
	 * 读取响应内容
	 *
	 * @param conn
	 *            HttpURLConnection
	 * @return 响应内容 StringBuilder
	 * @throws IOException
	 */
	private static StringBuilder readResponse(HttpURLConnection conn)
			throws IOException {
		// 取得流并读取返回内容
		InputStream is = conn.getInputStream();
		InputStreamReader reader = new InputStreamReader(is, "utf-8");
		BufferedReader bufferReader = new BufferedReader(reader);
		String line = null;
		StringBuilder sb = new StringBuilder();
		// `readLine` strips line terminators and nothing is put back, so the body "a\nb" comes
		// back as "ab".
		while ((line = bufferReader.readLine()) != null) {
			sb.append(line);
		}
		is.close();
		reader.close();
		bufferReader.close();
		return sb;
	}

	/**
	 * 获取一个http连接
	 *
	 * @param urlStr
	 *            请求地址
	 * @param method
	 *            请求方法
	 * @return HttpURLConnection
	 * @throws IOException
	 */
	private static HttpURLConnection openConnection(String urlStr,
													 String method) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(urlStr)
				.openConnection();
		conn.setDoInput(true);
		conn.setDoOutput(true);
		// 不缓冲数据
		conn.setUseCaches(false);
		conn.setRequestMethod(method);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charsert", charset);
		conn.setRequestProperty("Content-Type", MULTIPART_FROM_DATA
				+ ";boundary=" + BOUNDARY);

		// 添加cookie
		UserInfo userInfo = UserInfoCache.getInstance().getUserInfo();
		// The cookie header is sent only when a user is cached and their cookie is non-empty.
		if(userInfo != null && !TextUtils.isEmpty(userInfo.getCookie())){
			conn.setRequestProperty("Cookie", userInfo.getCookie());
		}
		return conn;
	}

	/**
	 * 发送图片数据
	 *
	 * @param inputName
	 *            字段名称
	 * @param bitmap
	 *            图片资源
	 * @param outStream
	 *            输出流
	 * @throws IOException
	 */
	private static void writeBitmapPart(String inputName, Bitmap bitmap,
										DataOutputStream outStream) throws IOException {
		// Builds the part header: `--<boundary>`, then the disposition with field name and
		// `<millis>.png`, then the content type, each ending in CRLF, plus one blank line before
		// the data.
		StringBuilder sb = new StringBuilder();
		sb.append(PREFIX);
		sb.append(BOUNDARY);
		sb.append(LINE_END);
		// name是post中传参的key,filename是文件的名称
		sb.append("Content-Disposition: form-data; name=\"").append(inputName)
				.append("\"; filename=\"")
				.append(System.currentTimeMillis() + ".png").append("\"")
				.append(LINE_END);
		sb.append("Content-Type: application/octet-stream; charset=").append(
				charset).append(LINE_END);
		sb.append(LINE_END);
		outStream.writeBytes(sb.toString());

		// 获取bm宽高
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		// 缩放图片用
		Matrix matrix = new Matrix();
		// The two factors always give a 53x53 result whatever the aspect ratio; a 106x212 bitmap
		// gets 0.5 and 0.25.
		float scaleWidht = ((float) 53) / bitmapWidth;
		float scaleHeight = ((float) 53) / bitmapHeight;
		matrix.postScale(scaleWidht, scaleHeight);

		Bitmap resizeBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmapWidth,
				bitmapHeight, matrix, true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect. The scaled copy is recycled
		// after its bytes have been captured; a 53x53 bitmap comes back as the caller's own and
		// is left to it.
		resizeBitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		if (resizeBitmap != bitmap) {
			resizeBitmap.recycle();
		}
		// The PNG bytes are copied to the request in 1024-byte chunks.
		InputStream is = new ByteArrayInputStream(baos.toByteArray());
		int bytes = 0;
		byte[] buffer = new byte[1024];
		while ((bytes = is.read(buffer)) != -1) {
			outStream.write(buffer, 0, bytes);
		}
		is.close();
		// CRLF ends the part data so the next delimiter starts on its own line.
		outStream.writeBytes(LINE_END);
	}
}
