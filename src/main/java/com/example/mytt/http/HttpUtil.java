/*
 * Issues asynchronous GET requests through OkGo, tags each one with the shared application object,
 * and passes the string response to the caller's callback.
 */
package com.example.mytt.http;

import com.example.mytt.service.BaseServiceData;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.request.GetRequest;

public class HttpUtil {
    public static void get(String url, StringCallback callback) {
        GetRequest getRequest = OkGo.get(url);
        getRequest.tag(BaseServiceData.baseApplication).execute(callback);
    }

    public static void get(String url, HttpParams httpParams, StringCallback callback) {
        GetRequest getRequest = OkGo.get(url);
        // The httpParams are attached before execute, and the result reaches the callback
        // asynchronously.
        getRequest.tag(BaseServiceData.baseApplication).params(httpParams).execute(callback);
    }
}
