package com.example.mytt.data;

/**
 * 节能信息
 */

public class EnergyInfoCache {
    private String strTime = "";
    private String strWate = "0.0";
    private String strEle = "0.0";

    private int iID = 1;

    public EnergyInfoCache(){

    }
    public EnergyInfoCache(int iID,String strTime, String strWate, String strEle) {
        this.iID = iID;
        this.strTime = strTime;
        this.strWate = strWate;
        this.strEle = strEle;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getStrWate() {
        // strWate must parse as a float, or this throws NumberFormatException. The result has one
        // decimal in the default locale, e.g. "12.36" gives "12.4".
        return String.format("%.1f",Float.parseFloat(strWate));
    }

    public void setStrWate(String strWate) {
        this.strWate = strWate;
    }

    public String getStrEle() {
        return String.format("%.1f",Float.parseFloat(strEle));
    }

    public void setStrEle(String strEle) {
        this.strEle = strEle;
    }

    /**
     * Electricity per unit of water, e.g. 30 and 12 give "2.5". Zero water returns "--" instead of
     * dividing.
     */
    public String getStrDiff() {
        float fEle = Float.parseFloat(strEle);
        float fWate = Float.parseFloat(strWate);
        if (fWate==0){
          return "--";
        }else {
            return String.format("%.1f",fEle/fWate);
        }
    }

    public int getiID() {
        return iID;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }
}
