/*
 * Singleton around one NoHttp request queue. Callers add requests to it, cancel them by sign, or
 * shut it down. stopAll cancels and stops the queue and then nulls both fields, so the next
 * getInstance call builds a fresh instance and queue. The Context passed to add is not used.
 */
package com.renrario.market.http;

import android.content.Context;

import com.yolanda.nohttp.NoHttp;
import com.yolanda.nohttp.rest.OnResponseListener;
import com.yolanda.nohttp.rest.Request;
import com.yolanda.nohttp.rest.RequestQueue;

public class NoHttpManager {

	private static RequestQueue requestQueue;
	private static NoHttpManager instance = new NoHttpManager();

	private NoHttpManager() {
		requestQueue = NoHttp.newRequestQueue();
	}

	public static synchronized NoHttpManager getInstance() {
		if (instance == null) {
			instance = new NoHttpManager();
		}
		return instance;
	}

	public <T> void add(Context mContext, int what, Request<T> request,
			OnResponseListener<T> listener) {
		requestQueue.add(what, request, listener);
	}

	public void cancelBySign(Object sign) {
		requestQueue.cancelBySign(sign);
	}

	public void stopAll() {
		requestQueue.cancelAll();
		requestQueue.stop();
		requestQueue = null;
		instance = null;
	}
}
