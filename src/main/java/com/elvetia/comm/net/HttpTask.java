/*
 * Wraps one HTTP request in a Callable; call returns the response string from the matching
 * HttpUtil helper, which is empty on failure or any status but 200.
 */
package com.elvetia.comm.net;

import java.util.Map;
import java.util.concurrent.Callable;

import org.apache.http.HttpEntity;

final class HttpTask implements Callable<Object> {
	private final String url;
	private final HttpEntity entity;
    private final Map<String, String>headers;
    private boolean raw;
	HttpTask(String url, Map<String, String> headers, HttpEntity entity) {
		super();
		this.url = url;
		this.entity = entity;
		this.headers = headers;
	}
	
	HttpTask(String url, HttpEntity entity) {
		super();
		this.url = url;
		this.headers = null;
		this.raw = true;
		this.entity = entity;
	}

	@Override
	public Object call(){
		// A null entity always means GET. raw is set only by the two-argument constructor, which
		// also leaves headers null.
		if (entity != null) {
			if(raw)
				return HttpUtil.httpPostEntity(url, entity);
			else
				return HttpUtil.httpPost2(url, headers, entity);
		} else {
			return HttpUtil.httpGet(url, headers);
		}

	}
}
