/*
 * Turns each server operation the app needs into one asynchronous request. Each method gets its
 * URL from ProtocolHttpUtl, fills an HttpParams with its arguments, and hands both to HttpUtil.get
 * with an anonymous StringCallback. When the request ends, onError or onSuccess parses the body as
 * JSON and reads its boolean "status", usually along with "msg" or "result". The outcome then goes
 * as a numeric code to the listener passed in; login and message fetches also, or only, post a
 * Message to a Handler. Most listeners get 1 for success and 2 for failure, while some methods use
 * -2 for failure and unbinds pass the server's own code through. No state is kept between calls,
 * so requests can be issued in any order and each completes on its own.
 */
package com.example.mytt.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.example.mytt.interFace.AddDeviceServerListener;
import com.example.mytt.interFace.DeviceRelationBindListener;
import com.example.mytt.interFace.GDevice;
import com.example.mytt.interFace.GetBindDeviceListListener;
import com.example.mytt.interFace.GetRadomNumListener;
import com.example.mytt.interFace.LoginListener;
import com.example.mytt.interFace.QueryDeviceStateListener;
import com.example.mytt.interFace.QueryShuiDianDataListener;
import com.example.mytt.interFace.RegisterListener;
import com.example.mytt.interFace.SetUnitInfoListener;
import com.example.mytt.interFace.SubDeviceListener;
import com.example.mytt.interFace.UnBindDeviceListener;
import com.example.mytt.interFace.UpdatePwdDeviceListener;
import com.example.mytt.interFace.UpdatePwdListener;
import com.lzy.okgo.callback.StringCallback;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields, so any instance can serve every call. Every method returns as soon as the
 * request is queued, and its result arrives later through the StringCallback it builds.
 */
public class HttpUtl {


    /**
     * Registers an account by sending userID, password and code, and reports through
     * onRegisterUser with 1 on success or 2 on failure; the first argument is always null. On
     * failure the third argument is the server's msg, or the exception text for a transport error,
     * so the two kinds of failure share status 2 and differ only in that text.
     */
    public void registerUserInfo(final String userName, final String pwd,final String code,final RegisterListener listener){

        Log.e("","");
        String url = ProtocolHttpUtl.getRegisterUserUrl();
        HttpParams cookieParams = new HttpParams();
        cookieParams.put("userID",userName);
        cookieParams.put("password",pwd);
        cookieParams.put("code",code);

        HttpUtil.get(url, cookieParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                // The listener methods declare RemoteException, so every callback sits in a try
                // block; such an exception is only printed and never reaches the caller.
                try {
                    Log.e("","registerUserInfo"+response.getException().toString());
                    listener.onRegisterUser(null,2,response.getException().toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("",""+result);
                try {
                    // If the body is not valid JSON, the generic catch below only prints the
                    // exception, so the listener gets no callback at all for that request.
                    JSONObject resultObj = new JSONObject(result);
                    // optBoolean gives false when "status" is missing or not a boolean, so such a
                    // body counts as a refusal and its msg, or "" if absent, is passed on.
                    boolean isStatus = resultObj.optBoolean("status");
                    String strMsg = resultObj.optString("msg");
                    if(isStatus){
                        listener.onRegisterUser(null,1, "");
                    }else{
                        listener.onRegisterUser(null,2,strMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs in with userID and password. On success it first posts an HTTP_RESPONSE_LOGIN_OK
     * message to mHandler, whose obj is a Bundle holding userName and the token, and only then
     * calls onLoginUser with 1. mHandler must therefore be non-null whenever a login can succeed.
     * Refusals and transport errors reach only the listener, with status 2 and a message.
     */
    public void loginUserInfo(final String userName,final String pwd,final LoginListener listener,final Handler mHandler){

        Log.e("","");
        String url = ProtocolHttpUtl.getLoginUserUrl();
        HttpParams cookieParams = new HttpParams();
        cookieParams.put("userID",userName);
        cookieParams.put("",pwd);

        HttpUtil.get(url, cookieParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());
                    listener.onLoginUser(null,2,""+response.getException().toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    String strMsg = resultObj.optString("msg");
                    if(isStatus){
                       // The token is the "result" field; optString yields "" when the server
                       // omits it, and that empty token is still posted to the handler.
                       String strToken = resultObj.optString("result");

                        Message message = new Message();
                        message.what=ProtocolHttpUtl.HTTP_RESPONSE_LOGIN_OK;
                        Bundle bundle = new Bundle();
                        bundle.putString("userName", userName);
                        bundle.putString("strToken", strToken);
                        message.obj=bundle;
                        // sendMessage only queues the Bundle on the handler's looper, so the
                        // handler may see the token after onLoginUser has already run.
                        mHandler.sendMessage(message);

                        listener.onLoginUser(null,1, "");
                    }else{
                        listener.onLoginUser(null,2,strMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Asks the server for a result tied to userID, with isLogin choosing type "login" and
     * otherwise "update". The meaning of the third listener argument depends on the status: with 1
     * it is the server's "result" string, with 2 it is the msg or the exception text.
     */
    public void getRandomNum(final String userName, final boolean isLogin, final GetRadomNumListener listener){

        Log.e("","");
        String url = ProtocolHttpUtl.getRandomNumUrl();
        HttpParams cookieParams = new HttpParams();
        cookieParams.put("userID",userName);
        if(isLogin){
            cookieParams.put("type","login");
        }else{
            cookieParams.put("type","update");
        }

        HttpUtil.get(url, cookieParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());
                    listener.onGetRadomNum(null,2,response.getException().toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("",""+result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    String strMsg = resultObj.optString("msg");
                    // Read before the status check. It is "" when absent, so a success without a
                    // result field still reports 1 with an empty string.
                    String strResult = resultObj.optString("result");
                    if(isStatus){
                        listener.onGetRadomNum(null,1, strResult);
                    }else{
                        listener.onGetRadomNum(null,2,strMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Changes the account password from userID, new password and code. It reports through
     * onUpdatePwd with a null first argument, 1 on success and 2 with the msg or exception text on
     * failure, mirroring registerUserInfo.
     */
    public void updatePwd(final String userName, final String pwd,final String code,final UpdatePwdListener listener){

        Log.e("","");
        String url = ProtocolHttpUtl.getUpdateUserPwdUrl();
        HttpParams cookieParams = new HttpParams();
        cookieParams.put("userID",userName);
        cookieParams.put("",pwd);
        cookieParams.put("code",code);

        HttpUtil.get(url, cookieParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());
                    listener.onUpdatePwd(null,2,response.getException().toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("",""+result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    String strMsg = resultObj.optString("msg");
                    if(isStatus){
                        listener.onUpdatePwd(null,1, "");
                    }else{
                        listener.onUpdatePwd(null,2,strMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches the bound device list for userToken. On success the listener gets the whole raw
     * response body rather than its result field, so the listener must parse the device entries
     * itself. A refusal or a transport error gives null with status 2, and a body that is not JSON
     * gives no callback.
     */
    public void getBindDeviceList(final String userToken,final GetBindDeviceListListener listener){
        Log.e("","");
        String bindUrl = ProtocolHttpUtl.getBindDeviceListUrl();
        HttpParams bindParams = new HttpParams();
        bindParams.put("userToken",userToken);

        HttpUtil.get(bindUrl, bindParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());
                    listener.onGetBindDeviceListStr(null,2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("",""+result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    if(isStatus){
                        listener.onGetBindDeviceListStr(result,1);
                    }else{
                        listener.onGetBindDeviceListStr(null,2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Subscribes a device to the user. The MAC is upper-cased only in the request, and the
     * listener always receives addMac exactly as the caller passed it. Status 1 with error 0 means
     * success, status 2 carries the server's numeric code, and a transport error is reported as
     * status 2 with code -1.
     */
    public void setSubDevice(final String addMac,final String userToken, final SubDeviceListener listener){
        Log.e("",""+addMac+"");
        String subUrl = ProtocolHttpUtl.subDeviceUrl();
        HttpParams subParams = new HttpParams();
        subParams.put("userToken", userToken);
        subParams.put("deviceID",addMac.toUpperCase());

        HttpUtil.get(subUrl, subParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());
                    listener.onSubDevice(addMac,2,-1);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("",""+result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    if(isStatus){
                        listener.onSubDevice(addMac,1, 0);
                    }else{
                       // optInt returns 0 when "result" is missing or not numeric, so a refusal
                       // without a code arrives as status 2 with error 0. Example:
                       // {"status":false,"result":7} becomes onSubDevice(addMac,2,7).
                       int errcode = resultObj.optInt("result");
                       // error code 113 is reported as success as well
                       if(errcode==113){
                           listener.onSubDevice(addMac,1, 0);
                       }else{
                           listener.onSubDevice(addMac,2,errcode);
                       }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Unbinds deviceMac from the user. Here the second listener argument is not limited to 1 and
     * 2: success gives 1, a refusal passes the server's numeric result unchanged, and a transport
     * error gives 2. Callers must treat it as a code, not a flag.
     */
    public void unBindDevice(final String deviceMac,final String userToken, final UnBindDeviceListener unBindlistener){
        Log.e("",""+deviceMac+"\ufffd\ufffd\ufffd");
        String unbindUrl = ProtocolHttpUtl.unBindDeviceUrl();
        HttpParams unbindParams = new HttpParams();
        unbindParams.put("userToken", userToken);
        unbindParams.put("deviceID",deviceMac);

        HttpUtil.get(unbindUrl, unbindParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());
                    unBindlistener.onUnBindDevice(deviceMac,2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("",""+result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    // Example: {"status":false,"result":105} reaches the listener as
                    // onUnBindDevice(deviceMac,105). A refusal without a numeric result gives 0,
                    // because optInt defaults to 0.
                    int errcode = resultObj.optInt("result");
                    if(isStatus){
                        unBindlistener.onUnBindDevice(deviceMac,1);
                    }else{
                        unBindlistener.onUnBindDevice(deviceMac,errcode);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches one message by msgid with authtoken and reports only through mHandler. Any body that
     * parses as JSON is sent as HTTP_RESPONSE_OK with the parsed JSONObject as obj, whatever its
     * status field holds. A transport error or an unparseable body sends an empty
     * HTTP_RESPONSE_FAIL message, so the handler must not read obj for that code.
     */
    public void getMessageInfo(String msgId,String token,final Handler mHandler) {

        String url = ProtocolHttpUtl.getMessageUrl();
        HttpParams params = new HttpParams();
        params.put("msgid", msgId);
        params.put("authtoken", token);

        HttpUtil.get(url, params, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                mHandler.sendEmptyMessage(ProtocolHttpUtl.HTTP_RESPONSE_FAIL);
            }

            @Override
            public void onSuccess(Response<String> response) {
                    String result = response.body();
                    try {
                        JSONObject obj = new JSONObject(result);
                        Message m = new Message();
                        m.what = ProtocolHttpUtl.HTTP_RESPONSE_OK;
                        m.obj = obj;
                        mHandler.sendMessage(m);
                    } catch (JSONException e) {
                        mHandler.sendEmptyMessage(ProtocolHttpUtl.HTTP_RESPONSE_FAIL);

                        e.printStackTrace();
                    }
            }
        });
    }

    /**
     * Queries the state of several devices in one request. Each GDevice becomes a JSON object
     * holding its MAC address and its device password, and the array is sent together with
     * userToken. Outcomes are 1 and -2 rather than 1 and 2. On success the listener gets the raw
     * body to parse itself.
     */
    public void doQueryDeviceState(Context context,List<GDevice> connectedDevice,String userToken, final QueryDeviceStateListener listener) {

        Log.e("","");
        String url = ProtocolHttpUtl.getStatusUrl();
        HttpParams cookieParams = new HttpParams();

        JSONArray array = new JSONArray();
        // An empty list still sends the request, with deviceArray "[]". If put throws for a
        // device, that device is left out, so the array can hold fewer entries than
        // connectedDevice.
        for (GDevice connectDevice : connectedDevice) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("mac", connectDevice.getMacAddress());
                obj.put("", connectDevice.getDevicePswd());
                array.put(obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The array travels as its JSON text in a single parameter, for example "[{...},{...}]"
        // for two devices.
        cookieParams.put("deviceArray", array.toString());
        cookieParams.put("userToken", userToken);

        HttpUtil.get(url, cookieParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());

                    listener.onQueryDeviceStateByInfo(null,-2);

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("",""+result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isSuccess = resultObj.optBoolean("status");
                    if(isSuccess){
                        listener.onQueryDeviceStateByInfo(result,1);
                    }else{
                        listener.onQueryDeviceStateByInfo(null,-2);
                    }
                } catch (JSONException e) {
                    // Unlike the generic catch blocks in most other methods, a parse failure here
                    // still reports -2, so every completed response yields a callback unless the
                    // listener itself throws.
                    e.printStackTrace();
                    try {
                        listener.onQueryDeviceStateByInfo(null,-2);
                    } catch (RemoteException e1) {
                        Log.e("bind ERROR","bind ERROR");
                        e1.printStackTrace();
                    }

                } catch (RemoteException e) {
                    Log.e("bind ERROR","bind ERROR");
                }
            }
        });
    }

    /**
     * Registers a device MAC with the server database, sending a fixed authCode and pid 1. The
     * status flag maps to 1 or 2, and the server's msg is passed in both cases. A transport error
     * gives -2 with a null message, and a body that is not JSON gives no callback.
     */
    public void addDeviceToServer(final String macAddress,final AddDeviceServerListener listener){

        String addUrl = ProtocolHttpUtl.getAddDeviceToDBUrl();
        HttpParams addParams = new HttpParams();

        addParams.put("mac", macAddress);
        addParams.put("authCode", "888888");
        addParams.put("pid", 1);

        HttpUtil.get(addUrl, addParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);

                try {
                    listener.onAddDevice(macAddress,-2,null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("",""+result);
                try {
                    JSONObject obj = new JSONObject(result);
                    String msg = obj.optString("msg");
                    boolean isStatus = obj.optBoolean("status");

                    listener.onAddDevice(macAddress,isStatus ? 1 : 2,msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Changes a device's password. The outcome sits inside the nested "result" object: its
     * "status" string is parsed to an int and passed through as the listener's status, together
     * with a password field read from the same object. A transport error, a missing result object,
     * a body that is not JSON or a non-numeric inner status all give -2 with null.
     */
    public void updateDevicePwd(final String macAddress,String oldPwd,String newPwd,String userToken,final UpdatePwdDeviceListener updatelistener){
        String mPwdUrl = ProtocolHttpUtl.getUpdatePwdUrl();
        HttpParams params = new HttpParams();
        params.put("mac", macAddress);
        params.put("", oldPwd);
        params.put("", newPwd);
        params.put("authtoken", userToken);


        HttpUtil.get(mPwdUrl, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    updatelistener.onUpdatePwdDevice(macAddress,-2,null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean status = obj.optBoolean("status");
                    String msg = obj.optString("msg");

                    JSONObject resultJson = obj.optJSONObject("result");

                    if(resultJson!=null&&!resultJson.equals("")){
                        String code = resultJson.optString("status");
                        String pwd=resultJson.optString("");
                        // Example: a result of {"status":"3"} yields statusCode 3. If the inner
                        // status is absent, optString returns "", parseInt throws
                        // NumberFormatException, and the multi-catch below turns that into -2.
                        int statusCode = Integer.parseInt(code);

                        updatelistener.onUpdatePwdDevice(macAddress,statusCode,pwd);

                    } else {
                        updatelistener.onUpdatePwdDevice(macAddress,-2,null);
                    }
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();

                    try {
                        updatelistener.onUpdatePwdDevice(macAddress,-2,null);
                    } catch (RemoteException e1) {
                        Log.e("bind ERROR","bind ERROR");
                        e1.printStackTrace();
                    }
                } catch (RemoteException e) {
                    Log.e("bind ERROR","bind ERROR");
                }
            }
        });
    }

    /**
     * isBind chooses the bind or the unbind URL, and both MACs are sent as serialMacA and
     * serialMacB. The listener gets 1 only when status is true; a refusal, a transport error or
     * any exception while parsing gives -2. The second argument is always null.
     */
    public void deviceRelationBind(final String macA,final String macB,boolean isBind,final DeviceRelationBindListener listener){
        String mBindUrl="";
        if(isBind){
            mBindUrl = ProtocolHttpUtl.getModelBindUrl();
        }else{
            mBindUrl=ProtocolHttpUtl.getModelUnBindUrl();
        }

        HttpParams params = new HttpParams();
        params.put("serialMacA", macA);
        params.put("serialMacB", macB);

        HttpUtil.get(mBindUrl, params, new StringCallback() {
            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    listener.onDeviceRelationBind(-2,null);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                try {
                    JSONObject obj = new JSONObject(result);
                    boolean status = obj.optBoolean("status");

                    if(status){
                        listener.onDeviceRelationBind(1,null);
                    }else{
                        listener.onDeviceRelationBind(-2,null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        listener.onDeviceRelationBind(-2,null);
                    } catch (RemoteException e1) {
                        Log.e("bind ERROR","bind ERROR");
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Renames one relay of a device. The parameter key is built from relayCode, so relayCode 3
     * sends macJk under "macjk3". Results go through onUpdatePwd of an UpdatePwdListener, with a
     * null first argument, 1 on success and 2 with the msg or exception text on failure.
     */
    public void updateRelayName(String mac,int relayCode, final String macJk,String userToken, final UpdatePwdListener listener){

        Log.e("","");
        String url = ProtocolHttpUtl.getUpdateRelayNameUrl();
        HttpParams cookieParams = new HttpParams();
        cookieParams.put("mac",mac);
        cookieParams.put("macjk"+relayCode,macJk);
        cookieParams.put("userToken",userToken);

        HttpUtil.get(url, cookieParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());
                    listener.onUpdatePwd(null,2,response.getException().toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("","editMacJk \ufffd\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd"+result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    String strMsg = resultObj.optString("msg");
                    if(isStatus){
                        listener.onUpdatePwd(null,1, "");
                    }else{
                        listener.onUpdatePwd(null,2,strMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renames a device to macName and reports through onUpdatePwd just as updateRelayName and
     * updatePwd do. A listener shared among these requests therefore cannot tell from the
     * arguments alone which one completed.
     */
    public void updateDeviceName(String mac,final String macName,String userToken, final UpdatePwdListener listener){

        Log.e("","");
        String url = ProtocolHttpUtl.getUpdateDeviceNameUrl();
        HttpParams cookieParams = new HttpParams();
        cookieParams.put("mac",mac);
        cookieParams.put("macName",macName);
        cookieParams.put("userToken",userToken);

        HttpUtil.get(url, cookieParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());
                    listener.onUpdatePwd(null,2,response.getException().toString());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("","editMacName \ufffd\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd"+result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    String strMsg = resultObj.optString("msg");
                    if(isStatus){
                        listener.onUpdatePwd(null,1, "");
                    }else{
                        listener.onUpdatePwd(null,2,strMsg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads or writes unit information, with isRead choosing type "read" or "write"; macDesc is
     * sent in both cases. isRead is echoed in every callback so one listener can tell the two
     * apart. Success passes the server's result string with 1, a refusal or transport error passes
     * null with 2, and a body that is not JSON gives no callback.
     */
    public void setUnitInfo(String mac,final boolean isRead,String macDesc, String userToken, final SetUnitInfoListener listener){
        Log.e("","");
        String url = ProtocolHttpUtl.getSetUnitInfoUrl();
        HttpParams cookieParams = new HttpParams();
        cookieParams.put("mac",mac);
        cookieParams.put("macdesc",macDesc);
        cookieParams.put("userToken",userToken);
        if(isRead){
            cookieParams.put("type","read");
        }else{
            cookieParams.put("type","write");
        }

        HttpUtil.get(url, cookieParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    Log.e("",""+response.getException().toString());
                    listener.onSetUnitInfo(null,2,isRead);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                Log.e("","setUnitInfo \ufffd\ufffd\ufffd\ufffd\u0279\ufffd\ufffd\ufffd"+result);
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    String strMsg = resultObj.optString("msg");
                    String strResult = resultObj.optString("result");
                    if(isStatus){
                        listener.onSetUnitInfo(strResult,1,isRead);
                    }else{
                        listener.onSetUnitInfo(null,2,isRead);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Fetches data for mac, with isMonth choosing type "month" or "year", and echoes isMonth in
     * every callback. On success each element of the result array is turned back into its JSON
     * text and collected into a list in server order. Any failure, including an exception while
     * parsing, gives null with status 2.
     */
    public void getShuiDianData(String mac,final boolean isMonth, String userToken, final QueryShuiDianDataListener listener){
        String url = ProtocolHttpUtl.getShuiDianDataUrl();
        HttpParams cookieParams = new HttpParams();
        cookieParams.put("mac",mac);
        if(isMonth){
            cookieParams.put("type","month");
        }else{
            cookieParams.put("type","year");
        }
        cookieParams.put("userToken",userToken);

        HttpUtil.get(url, cookieParams, new StringCallback() {

            @Override
            public void onError(Response<String> response) {
                super.onError(response);
                try {
                    listener.onQueryShuiDianDataListener(null,isMonth,2);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Response<String> response) {
                String result = response.body();
                try {
                    JSONObject resultObj = new JSONObject(result);
                    boolean isStatus = resultObj.optBoolean("status");
                    String strMsg = resultObj.optString("msg");
                    // optJSONArray yields null when result is absent or not an array. With status
                    // true, that null makes the loop throw NullPointerException, which the catch
                    // below turns into a status 2 callback; a non-object element fails the same
                    // way through getJSONObject.
                    JSONArray resultArray = resultObj.optJSONArray("result");
                    if(isStatus){
                        // Example: a result of two objects produces a list of two strings, each
                        // the compact JSON text of one element.
                        List<String> resultList=new ArrayList<String>();
                        for(int i=0;i<resultArray.length();i++){
                            JSONObject arrayItem = resultArray.getJSONObject(i);
                            resultList.add(arrayItem.toString());
                        }
                        listener.onQueryShuiDianDataListener(resultList,isMonth,1);
                    }else{
                        listener.onQueryShuiDianDataListener(null,isMonth,2);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        listener.onQueryShuiDianDataListener(null,isMonth,2);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }
}
