package com.example.mytt.adapter;

/**
 * 菜单选择列表的适配器；目前只有 SelectTempWindowDialog 的一个未使用字段引用此类型
 */
public class MenuSelectAdapter {
}
