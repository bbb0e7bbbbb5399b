// STAND-IN for the OkGo HTTP library (com.lzy.okgo), which the registries here do not serve:
// only what http/HttpUtil and http/HttpUtl call.
package com.lzy.okgo;

import com.lzy.okgo.request.GetRequest;

public class OkGo {

	public static <T> GetRequest<T> get(String url) {
		return new GetRequest<>(url);
	}
}
