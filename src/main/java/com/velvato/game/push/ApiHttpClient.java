/*
 * Sends POST requests through one shared OkHttp client. enqueue returns at once, and the callback
 * later runs on the client's dispatcher thread, not on the caller's thread.
 */
package com.velvato.game.push;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ApiHttpClient {

	static final OkHttpClient client = new OkHttpClient();

	//异步POST请求，结果交给callback
	public static void asyncPostRequest(String url, RequestBody body, Callback callback) {
		Request request = new Request.Builder().url(url).post(body).build();
		client.newCall(request).enqueue(callback);
	}
}
