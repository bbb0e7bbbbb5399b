/*
 * Holds one alarm's MAC, name, time, state and id as plain fields with getters and setters;
 * nothing here validates or converts them. Fields start as empty strings, state "1" and id -1, and
 * the four-argument constructor sets everything except id.
 */
package com.example.mytt.data;

public class AlarmInfoCache {
    private String strName="";
    private String strTime="";
    private String strMac="";
    private String strState="1";
    /**
     * Stays -1 until setId is called, since neither constructor assigns it.
     */
    private int id=-1;

    public AlarmInfoCache() {
    }

    public AlarmInfoCache(String mac,String alarmName,String time,String state) {
        strMac=mac;
        strName = alarmName;
        strTime = time;
        strState = state;
    }

    public String getStrName() {
        return strName;
    }

    public void setStrName(String strName) {
        this.strName = strName;
    }

    public String getStrTime() {
        return strTime;
    }

    public void setStrTime(String strTime) {
        this.strTime = strTime;
    }

    public String getStrMac() {
        return strMac;
    }

    public void setStrMac(String strMac) {
        this.strMac = strMac;
    }

    public String getStrState() {
        return strState;
    }

    public void setStrState(String strState) {
        this.strState = strState;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Prints all five fields, strings in single quotes, for logging.
        return "AlarmInfoCache{" +
                "strName='" + strName + '\'' +
                ", strTime='" + strTime + '\'' +
                ", strMac='" + strMac + '\'' +
                ", strState='" + strState + '\'' +
                ", id=" + id +
                '}';
    }
}
