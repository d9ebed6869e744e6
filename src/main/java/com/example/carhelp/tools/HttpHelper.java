/*
 * Synchronous POST helpers built on HttpURLConnection, one for URL-encoded forms and one for
 * multipart forms with files. Both public methods catch IOException and return "", so callers
 * cannot tell a failure from an empty body. They share open for connection setup and read for
 * response handling. Calls block, so they belong off the main thread, as PicUpload does with an
 * AsyncTask.
 */
package com.example.carhelp.tools;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Map;

/**
 * 同步POST请求(表单或带文件)，返回服务器返回的文本，失败时返回""
 */
public class HttpHelper {
	private static final String CHARSET = "UTF-8";

	/**
	 * Delegates to send and turns any IOException, including a non-200 status, into "".
	 */
	public static String post(String url, Map<String, String> params) {
		try {
			return send(url, params);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Writes each text field and then each file as multipart parts, followed by the closing
	 * boundary.
	 */
	public static String post(String url, Map<String, String> params,
			Map<String, File> files) {
		try {
			// The timestamp makes the boundary differ between requests; it must not appear inside
			// any part's content.
			String boundary = "----carhelp" + System.currentTimeMillis();
			HttpURLConnection conn = open(url);
			conn.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			// Each text part has the form: boundary line, headers, blank line, value, CRLF.
			if (params != null) {
				for (Map.Entry<String, String> entry : params.entrySet()) {
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"\r\n"
							+ "Content-Type: text/plain; charset=" + CHARSET
							+ "\r\n\r\n").getBytes(CHARSET));
					out.write(value(entry.getValue()).getBytes(CHARSET));
					out.write("\r\n".getBytes(CHARSET));
				}
			}
			if (files != null) {
				for (Map.Entry<String, File> entry : files.entrySet()) {
					File file = entry.getValue();
					// 不存在的文件不上传
					if (file == null || !file.isFile()) {
						continue;
					}
					// Guesses the MIME type from the file name; unknown extensions fall back to a
					// generic binary type.
					String type = URLConnection.guessContentTypeFromName(file.getName());
					if (type == null) {
						type = "application/octet-stream";
					}
					out.write(("--" + boundary + "\r\n"
							+ "Content-Disposition: form-data; name=\""
							+ entry.getKey() + "\"; filename=\"" + file.getName()
							+ "\"\r\n" + "Content-Type: " + type + "\r\n\r\n")
							.getBytes(CHARSET));
					// The file is streamed in 4 KB chunks, so large files are never held fully in
					// memory.
					InputStream in = new FileInputStream(file);
					try {
						byte[] buffer = new byte[4096];
						int len;
						while ((len = in.read(buffer)) != -1) {
							out.write(buffer, 0, len);
						}
					} finally {
						in.close();
					}
					out.write("\r\n".getBytes(CHARSET));
				}
			}
			// The trailing "--" marks the end of the multipart body.
			out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
			out.flush();
			out.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	/* 表单POST，失败时抛出异常 */
	static String send(String url, Map<String, String> params) throws IOException {
		// Builds key=value pairs joined by '&', both URL-encoded as UTF-8; null values are sent as
		// empty.
		StringBuilder body = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=')
						.append(URLEncoder.encode(value(entry.getValue()), CHARSET));
			}
		}
		HttpURLConnection conn = open(url);
		conn.setRequestProperty("Content-Type",
				"application/x-www-form-urlencoded; charset=" + CHARSET);
		OutputStream out = conn.getOutputStream();
		out.write(body.toString().getBytes(CHARSET));
		out.flush();
		out.close();
		return read(conn);
	}

	/**
	 * Waits up to 15 s to connect and 30 s for each read.
	 */
	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		return conn;
	}

	/**
	 * Any status other than 200 throws, so both public methods return "" in that case.
	 */
	private static String read(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) != -1) {
				bytes.write(buffer, 0, len);
			}
			in.close();
			return new String(bytes.toByteArray(), CHARSET);
		} finally {
			// Runs even when reading throws, releasing the connection.
			conn.disconnect();
		}
	}

	/**
	 * Turns null into "" so encoding and writing never see null.
	 */
	private static String value(String value) {
		return value == null ? "" : value;
	}
}
