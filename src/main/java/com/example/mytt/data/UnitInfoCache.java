/*
 * Read-only holder of name, type and number strings, each starting as an empty string rather than
 * null.
 */
package com.example.mytt.data;

/**
 * 单元信息
 */

public class UnitInfoCache {
    private String name = "";
    private String type = "";
    private String num = "";

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getNum() {
        return num;
    }
}
