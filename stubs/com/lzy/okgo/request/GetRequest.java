// STAND-IN for OkGo's GetRequest (com.lzy.okgo.request): a GET whose parameters go in the query
// string (URL-encoded); it runs on a worker thread and answers on the main thread, as OkGo does.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Sends a GET with encoded query parameters on a new thread and hands the result to the callback
 * on the main thread.
 */
public class GetRequest<T> {

	private final String url;
	private Object tag;
	private final HttpParams params = new HttpParams();

	public GetRequest(String url) {
		this.url = url;
	}

	public GetRequest<T> tag(Object tag) {
		// Stored but never read here; OkGo uses the tag to cancel requests.
		this.tag = tag;
		return this;
	}

	public GetRequest<T> params(HttpParams httpParams) {
		params.urlParamsMap.putAll(httpParams.urlParamsMap);
		return this;
	}

	public void execute(final StringCallback callback) {
		final Handler main = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				Response<String> response;
				try {
					StringBuilder query = new StringBuilder();
					for (Map.Entry<String, String> e : params.urlParamsMap.entrySet()) {
						query.append(query.length() == 0 ? "?" : "&")
								.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
								.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					}
					HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int code = conn.getResponseCode();
					if (code / 100 != 2) {
						throw new IOException("HTTP " + code + " " + conn.getResponseMessage());
					}
					try (InputStream in = conn.getInputStream()) {
						response = new Response<>(new String(in.readAllBytes(), StandardCharsets.UTF_8), null);
					}
				} catch (Exception e) {
					response = new Response<>(null, e);
				}
				final Response<String> r = response;
				main.post(new Runnable() {
					@Override
					public void run() {
						if (r.getException() == null) {
							callback.onSuccess(r);
						} else {
							callback.onError(r);
						}
					}
				});
			}
		}).start();
	}
}
