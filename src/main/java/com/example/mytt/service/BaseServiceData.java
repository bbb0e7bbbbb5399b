/*
 * Static runtime values for the service layer, copied from BaseVolume when this class is loaded,
 * plus a static reference to the application object.
 */
package com.example.mytt.service;

import com.example.mytt.BaseApplication;
import com.example.mytt.BaseVolume;

/**
 * 服务层使用的运行参数，由 BaseApplication 初始化；十六进制工具方法继承自 BaseVolume
 */
public class BaseServiceData extends BaseVolume {

	/**
	 * These are copies taken at class load; later reassignments of the BaseVolume fields do not
	 * reach them.
	 */
	public static String DEVICE_UDP_TYPE_NAME = BaseVolume.DEVICE_UDP_TYPE_NAME;
	public static int LAN_PORT = BaseVolume.LAN_PORT;
	public static String DEVICE_WIFI_NAME = BaseVolume.DEVICE_WIFI_NAME;
	public static BaseApplication baseApplication;
}
