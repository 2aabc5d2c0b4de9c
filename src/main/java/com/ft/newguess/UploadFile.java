/*
 * Sends form fields and one file in a single multipart/form-data POST over HttpURLConnection. It
 * writes each part by hand and reports whether the server answered 200.
 */
package com.ft.newguess;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;

/**
 * 以multipart/form-data提交表单字段和一个文件
 */
public class UploadFile {
	/**
	 * Every part starts with "--" plus this value, and the body ends with it followed by "--". It
	 * must therefore never occur inside a field value or the file's bytes.
	 */
	private static final String BOUNDARY = "---------NewsGuessBoundary7d4a6d158c9";

	/**
	 * @return 服务器是否以200应答
	 */
	public static boolean post(String url, Map<String, String> params, FormFile formFile) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		// Opening the output stream connects, so the method and Content-Type header must already
		// be set at this point.
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		for (Map.Entry<String, String> entry : params.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + entry.getKey()
					+ "\"\r\n\r\n" + entry.getValue() + "\r\n").getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + formFile.getParameterName()
				+ "\"; filename=\"" + formFile.getFileName() + "\"\r\nContent-Type: " + formFile.getContentType()
				+ "\r\n\r\n").getBytes("UTF-8"));
		// The whole file is loaded into memory before writing, so its size is bounded by the
		// available heap.
		out.write(Files.readAllBytes(formFile.getFile().toPath()));
		out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.flush();
		out.close();
		// Reading the response code completes the request. The response stream is then closed
		// unread, so the body is discarded.
		int code = conn.getResponseCode();
		InputStream in = code == 200 ? conn.getInputStream() : conn.getErrorStream();
		if (in != null) {
			in.close();
		}
		return code == 200;
	}
}
