/*
 * Builds the absolute endpoint URLs of one cloud HTTP API. Each getter joins the same pieces in
 * the same order: scheme plus host, a colon, the port, the context name, then "api/" and an
 * endpoint name. Changing SERVER_URL, SERVER_PORT or Server_Name therefore moves every endpoint at
 * once. The host comes from the cloud.host system property and is read a single time, when the
 * class is initialised. The class also holds three integer response codes that none of its methods
 * use.
 */
package com.example.mytt.http;

public class ProtocolHttpUtl {

    // 云端地址：系统属性 cloud.host，未设置时用下面的默认地址
    public static final String CLOUD_HOST = System.getProperty("cloud.host", "203.0.113.10");
    /**
     * Because CLOUD_HOST is a static final field, setting cloud.host after this class has loaded
     * changes nothing, so the property must be set before first use. SERVER_URL carries no
     * trailing slash or port, and each getter adds both.
     */
    public static final String SERVER_URL = "http://" + CLOUD_HOST;
    public static final String SERVER_PORT = "8082";
    /**
     * This context segment sits between the port and "api/" in every URL.
     */
    public static final String Server_Name = "server";
    public static final String Login_Name = "userlogin";
    public static final String Register_Name = "userRegister";
    public static final String Get_Random_Num = "getRandomForLogin";
    public static final String Update_User_Pwd = "updateUserPwd";
    public static final String Status_Name = "querydeviceState";
    public static final String GetBindDeviceList_Name = "querydevicesByUser";
    public static final String Bind_Name = "addDeviceRelationBind";
    public static final String UnBind_Name = "unDeviceRelationBind";
    public static final String Get_ShuiDian_Name = "queryWaterElecticInfo";
    public static final String SubBindDevice_Name = "subscription";
    public static final String UnBindDevice_Name = "unsubscribeDeviceWithUser";
    public static final String Message_Name = "getmsg";
    public static final String Update_Name = "editmacpwd";
    public static final String Update_Device_Name = "editMacName";
    public static final String Update_Relay_Name = "editMacJk";
    public static final String Set_UnitInfo_Name = "updateMacDesc";

    /**
     * These are plain integer codes, not HTTP status numbers, and no method in this class reads
     * them.
     */
    public static final int HTTP_RESPONSE_OK = 2;
    public static final int HTTP_RESPONSE_LOGIN_OK = 3;
    public static final int HTTP_RESPONSE_FAIL = -1;

    /**
     * Unlike the other getters, this one writes its endpoint name as a literal instead of using
     * one of the constants above, so renaming it means editing this line.
     */
    public static String getAddDeviceToDBUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/addmac";
    }

    public static String getLoginUserUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Login_Name;
    }

    public static String getRegisterUserUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Register_Name;
    }

    public static String getRandomNumUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Get_Random_Num;
    }

    public static String getUpdateUserPwdUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Update_User_Pwd;
    }

    public static String getStatusUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Status_Name;
    }

    public static String getBindDeviceListUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + GetBindDeviceList_Name;
    }

    public static String getModelBindUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Bind_Name;
    }

    public static String getModelUnBindUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + UnBind_Name;
    }

    public static String getShuiDianDataUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Get_ShuiDian_Name;
    }

    /**
     * subDeviceUrl and unBindDeviceUrl lack the get prefix but build their URLs the same way.
     */
    public static String subDeviceUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + SubBindDevice_Name;
    }

    public static String unBindDeviceUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + UnBindDevice_Name;
    }

    public static String getMessageUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Message_Name;
    }

    /**
     * This targets editmacpwd, a different endpoint from the user-password URL built by
     * getUpdateUserPwdUrl.
     */
    public static String getUpdatePwdUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Update_Name;
    }

    public static String getUpdateDeviceNameUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Update_Device_Name;
    }

    public static String getUpdateRelayNameUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Update_Relay_Name;
    }

    /**
     * A new endpoint needs its own name constant and a getter of this same shape.
     */
    public static String getSetUnitInfoUrl() {
        return SERVER_URL + ":" + SERVER_PORT + "/" + Server_Name + "/" + "api/" + Set_UnitInfo_Name;
    }
}
