/*
 * Builds a multipart/form-data POST body in memory and hands the server's reply, decoded as text,
 * to a VolleyHelper.ResponseListener. Volley asks getBodyContentType and getBody for the request.
 * Both use the same boundary for this request, so the header and the body agree. The body is
 * written in a fixed order: each text param, then each file under the shared part name key, then
 * the closing boundary. parseNetworkResponse turns the raw reply bytes into a String, which Volley
 * later passes to deliverResponse and on to the listener.
 */
package com.selbenix.sdk.util.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data POST: the text params, then each file as a part named key. The answer
 * is delivered as a String.
 */
public class VolleyUploadRequest extends Request<String> {

	/**
	 * Random for each instance, with the UUID dashes stripped, so it is unlikely to occur inside
	 * file bytes; it stays fixed for the life of the request.
	 */
	private final String boundary = "----selbenix" + UUID.randomUUID().toString().replace("-", "");
	private final String key;
	private final List<File> files;
	private final Map<String, String> params;
	private final VolleyHelper.ResponseListener listener;

	public VolleyUploadRequest(String url, String key, List<File> files, Map<String, String> params,
			VolleyHelper.ResponseListener listener) {
		// The same listener also serves as Volley's error listener, while the field keeps it for
		// success delivery.
		super(Method.POST, url, listener);
		this.key = key;
		this.files = files;
		this.params = params;
		this.listener = listener;
	}

	@Override
	public String getBodyContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			if (params != null) {
				for (Map.Entry<String, String> e : params.entrySet()) {
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
							+ "\"\r\n\r\n" + e.getValue() + "\r\n");
				}
			}
			if (files != null) {
				for (File file : files) {
					write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key
							+ "\"; filename=\"" + file.getName()
							+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
					// Each file is copied in 8 KB chunks into the in-memory buffer, so the whole
					// body, files included, is held in memory at once.
					InputStream in = new FileInputStream(file);
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
					}
					in.close();
					// This CRLF ends the file part before the next boundary line.
					write(out, "\r\n");
				}
			}
			// The trailing "--" marks the end of the multipart body; it is written even when there
			// are no params and no files.
			write(out, "--" + boundary + "--\r\n");
		} catch (IOException e) {
			// getBody may only throw AuthFailureError, so a read failure is rewrapped with its
			// message.
			throw new AuthFailureError("upload body: " + e.getMessage());
		}
		return out.toByteArray();
	}

	private static void write(ByteArrayOutputStream out, String s) throws UnsupportedEncodingException {
		byte[] b = s.getBytes("UTF-8");
		out.write(b, 0, b.length);
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			// The charset comes from the Content-Type header; if that name is unknown, the
			// platform default charset is used.
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(String response) {
		if (listener != null) {
			listener.onResponse(response);
		}
	}
}
