/*
 * Holds one hot-water device's cached settings: id, display name, MAC, owner user id, online
 * status, nine relay labels, and fault and energy text, each in a plain field behind a getter and
 * setter. Three constructors fill it: one takes a few values when a device is added, one takes
 * every stored field, and one takes a server JSON object. The JSON constructor goes through
 * onAnalysisInfo, which needs a Context to resolve localized fallback labels. getGDevice turns the
 * stored MAC into a fresh GDevice object.
 */
package com.example.mytt.data;

import android.content.Context;

import com.example.mytt.interFace.GDevice;
import com.valnotix.smarthotwater.R;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 存储设备信息
 */
public class DeviceInfoCache implements Serializable {
    /**
     * Stays null when the object is built from JSON or with the no-argument constructor; only the
     * id constructors and setId set it.
     */
    private  String id;
    /**
     * Replaced on every getGDevice call, so a value passed to setGDevice is never handed back by
     * the getter.
     */
    private GDevice gDevice;
    private String name = "热水系统";
    private String pwd = "";
    /**
     * Defaults to 0, but the JSON path stores the "status" value there, or 2 when that key is
     * absent.
     */
    private int onLine = 0;//在线状态
    /**
     * May hold mixed case when set by a constructor or onAnalysisInfo; setMac and getMac lowercase
     * it, and getMac needs it to be non-null.
     */
    private String mac;
    private  int sendCount = 0;//发送设备命令次数

    private int returnCount = 0;//设备返回命令次数
    private int type = 0;//设备型号

    /**
     * Default labels for the nine relay outputs, kept when a constructor doesn't set them;
     * onAnalysisInfo uses the same text as its defaults for missing keys.
     */
    private String strRelay1 = "温差循环";
    private String strRelay2 = "管道回水";
    private String strRelay3 = "加水";
    private String strRelay4 = "加温";
    private String strRelay5 = "温控1";
    private String strRelay6 = "温控2";
    private String strRelay7 = "液位BY";
    private String strRelay8 = "定时";
    private String strRelay9 = "当前压力";

    private String strUserID = "";//所属用户id
    private String strError = "";//设备故障信息
    /**
     * Filled from the JSON "macdesc" field, or left empty when that key is absent.
     */
    private String strUnitInfo = "";//设备节能信息格式

    private boolean blSwitch = false;//界面上状态开关

    public DeviceInfoCache() {

    }

    /**
     * 添加用户时候存储的信息
     * @param name
     * @param mac
     * @param id
     */
    public DeviceInfoCache(String id ,String name ,String mac ,String strUserID) {
        // Only these four fields are set; pwd, type and the relay labels keep their defaults.
        this.name = name;
        this.mac = mac;
        this.id = id;
        this.strUserID = strUserID;
    }

    public DeviceInfoCache(String id,String name, String pwd, String mac, int type, String strRelay1, String strRelay2, String strRelay3, String strRelay4
            , String strRelay5, String strRelay6, String strRelay7, String strRelay8, String strRelay9, String strUserID){
        // Sets every stored field except onLine, the two counters, strError, strUnitInfo and
        // blSwitch, which keep their defaults; the relay labels are stored as given, with no
        // fallback for empty strings.
        this.name = name;
        this.pwd = pwd;
        this.mac = mac;
        this.id = id;
        this.type = type;
        this.strRelay1 = strRelay1;
        this.strRelay2 = strRelay2;
        this.strRelay3 = strRelay3;
        this.strRelay4 = strRelay4;
        this.strRelay5 = strRelay5;
        this.strRelay6 = strRelay6;
        this.strRelay7 = strRelay7;
        this.strRelay8 = strRelay8;
        this.strRelay9 = strRelay9;
        this.strUserID = strUserID;
    }

    public DeviceInfoCache(String strUserID ,JSONObject jsonObject, Context _context ) {
        // The owner id is set before parsing and id stays null; _context must be non-null whenever
        // the JSON holds an empty name or label, because the fallback reads a string resource.
        this.strUserID = strUserID;
        onAnalysisInfo(jsonObject,_context );
    }

    public int getSendCount() {
        return sendCount;
    }

    public void setSendCount(int sendCount) {
        this.sendCount = sendCount;
    }

    public int getReturnCount() {
        return returnCount;
    }

    public void setReturnCount(int returnCount) {
        this.returnCount = returnCount;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setGDevice(GDevice gDevice){
        this.gDevice = gDevice;
    }


    /**
     * 获取 gDevice
     */
    public GDevice getGDevice(){
        // Builds a new GDevice on every call from the current mac and a fixed password rather than
        // pwd, and overwrites the gDevice field with it.
        gDevice = new GDevice();
        gDevice.setMacAddress(mac);
        gDevice.setDevicePswd("888888");
        return gDevice;
    }

    public String getID() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMac() {
        return mac.toLowerCase();
    }

    public int getOnLine() {
        return onLine;
    }

    public void setOnLine(int onLine) {
        this.onLine = onLine;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMac(String mac) {
        // Lowercases on write, so the argument must be non-null.
        this.mac = mac.toLowerCase();
    }

    public boolean isBlSwitch() {
        return blSwitch;
    }

    public void setBlSwitch(boolean blSwitch) {
        this.blSwitch = blSwitch;
    }

    public String getStrRelay1() {
        return strRelay1;
    }

    public void setStrRelay1(String strRelay1) {
        this.strRelay1 = strRelay1;
    }

    public String getStrRelay2() {
        return strRelay2;
    }

    public void setStrRelay2(String strRelay2) {
        this.strRelay2 = strRelay2;
    }

    public String getStrRelay3() {
        return strRelay3;
    }

    public void setStrRelay3(String strRelay3) {
        this.strRelay3 = strRelay3;
    }

    public String getStrRelay4() {
        return strRelay4;
    }

    public void setStrRelay4(String strRelay4) {
        this.strRelay4 = strRelay4;
    }

    public String getStrRelay5() {
        return strRelay5;
    }

    public void setStrRelay5(String strRelay5) {
        this.strRelay5 = strRelay5;
    }

    public String getStrRelay6() {
        return strRelay6;
    }

    public void setStrRelay6(String strRelay6) {
        this.strRelay6 = strRelay6;
    }

    public String getStrRelay7() {
        return strRelay7;
    }

    public void setStrRelay7(String strRelay7) {
        this.strRelay7 = strRelay7;
    }

    public String getStrRelay8() {
        return strRelay8;
    }

    public void setStrRelay8(String strRelay8) {
        this.strRelay8 = strRelay8;
    }

    public String getStrRelay9() {
        return strRelay9;
    }

    public void setStrRelay9(String strRelay9) {
        this.strRelay9 = strRelay9;
    }

    public String getStrUserID() {
        return strUserID;
    }

    public void setStrUserID(String strUserID) {
        this.strUserID = strUserID;
    }

    /**
     * Each key has two fallbacks: a missing key gets the built-in Chinese default of optString,
     * while a key present with an empty value gets the localized resource text. For example
     * {"macjieko3":""} sets strRelay3 to the R.string.jia_shui text, but JSON without macjieko3
     * sets it to 加水.
     */
    public void onAnalysisInfo(JSONObject jsonObject, Context _context ){
        String macVal = jsonObject.optString("mac","");
        String macNameVal = jsonObject.optString("macName","热水系统");
        if (macNameVal==null || macNameVal.equals(""))macNameVal = _context.getString(R.string.reshui_xitong);
        String macjieko1Val = jsonObject.optString("macjieko1","温差循环");
        String macjieko2Val = jsonObject.optString("macjieko2","管道回水");
        String macjieko3Val = jsonObject.optString("macjieko3","加水");
        String macjieko4Val = jsonObject.optString("macjieko4","加温");
        String macjieko5Val = jsonObject.optString("macjieko5","温控1");
        String macjieko6Val = jsonObject.optString("macjieko6","温控2");
        String macjieko7Val = jsonObject.optString("macjieko7","液位BY");
        String macjieko8Val = jsonObject.optString("macjieko8","定时");
        String macjieko9Val = jsonObject.optString("macjieko9","当前压力");
        if (macjieko1Val==null || macjieko1Val.equals(""))macjieko1Val = _context.getString(R.string.wencha_xunhuan);
        if (macjieko2Val==null || macjieko2Val.equals(""))macjieko2Val = _context.getString(R.string.guandao_huishui);
        if (macjieko3Val==null || macjieko3Val.equals(""))macjieko3Val = _context.getString(R.string.jia_shui);
        if (macjieko4Val==null || macjieko4Val.equals(""))macjieko4Val = _context.getString(R.string.jia_wen);
        if (macjieko5Val==null || macjieko5Val.equals(""))macjieko5Val = _context.getString(R.string.wenkong_1);
        if (macjieko6Val==null || macjieko6Val.equals(""))macjieko6Val = _context.getString(R.string.wenkong_2);
        if (macjieko7Val==null || macjieko7Val.equals(""))macjieko7Val = _context.getString(R.string.ye_wei);
        if (macjieko8Val==null || macjieko8Val.equals(""))macjieko8Val = _context.getString(R.string.ding_shi);
        if (macjieko9Val==null || macjieko9Val.equals(""))macjieko9Val = _context.getString(R.string.dangqian_yali);
        String macdescVal = jsonObject.optString("macdesc","");
        // optInt also falls back to 2 when the value can't be read as a number.
        int statusVal = jsonObject.optInt("status", 2);

        // mac is stored exactly as received, not lowercased; getMac lowercases it on read.
        this.mac = macVal;
        this.name = macNameVal;
        this.strRelay1 = macjieko1Val;
        this.strRelay2 = macjieko2Val;
        this.strRelay3 = macjieko3Val;
        this.strRelay4 = macjieko4Val;
        this.strRelay5 = macjieko5Val;
        this.strRelay6 = macjieko6Val;
        this.strRelay7 = macjieko7Val;
        this.strRelay8 = macjieko8Val;
        this.strRelay9 = macjieko9Val;
        this.onLine = statusVal;
        this.strUnitInfo = macdescVal;
    }

    public String getStrError() {
        return strError;
    }

    public void setStrError(String strError) {
        this.strError = strError;
    }

    public String getStrUnitInfo() {
        return strUnitInfo;
    }

    public void setStrUnitInfo(String strUnitInfo) {
        this.strUnitInfo = strUnitInfo;
    }
}
