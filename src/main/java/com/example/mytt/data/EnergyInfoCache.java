/*
 * Holds one energy record: an id, a time label, and water and electricity amounts kept as numeric
 * strings. The getters format these amounts to one decimal place, and getStrDiff divides
 * electricity by water to give a per-unit figure.
 */
package com.example.mytt.data;

/**
 * 节能信息
 */

public class EnergyInfoCache {
    private String strTime = "";
    private String strWater = "0.0";
    private String strEle = "0.0";

    private int iID = 1;

    public EnergyInfoCache(){

    }
    public EnergyInfoCache(int iID,String strTime, String strWater, String strEle) {
        this.iID = iID;
        this.strTime = strTime;
        this.strWater = strWater;
        this.strEle = strEle;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getStrWater() {
        // strWater must parse as a float, or this throws NumberFormatException. The result has one
        // decimal in the default locale, e.g. "12.36" gives "12.4".
        return String.format("%.1f",Float.parseFloat(strWater));
    }

    public void setStrWater(String strWater) {
        this.strWater = strWater;
    }

    public String getStrEle() {
        // Same parsing and one-decimal rounding as getStrWater, applied to strEle; a non-numeric
        // value throws NumberFormatException.
        return String.format("%.1f",Float.parseFloat(strEle));
    }

    public void setStrEle(String strEle) {
        this.strEle = strEle;
    }

    public String getStrDiff() {
        // Both strings must parse as floats. Example: electricity "3.0" and water "2.0" give
        // "1.5", while a water amount of 0 returns "--" instead of dividing.
        float fEle = Float.parseFloat(strEle);
        float fWater = Float.parseFloat(strWater);
        if (fWater==0){
          return "--";
        }else {
            return String.format("%.1f",fEle/fWater);
        }
    }

    public int getiID() {
        return iID;
    }

    public void setiID(int iID) {
        this.iID = iID;
    }
}
