/*
 * Holds one device's last reported status and settings as a serializable set of fields, most
 * exposed through plain getters and setters. Measured readings are kept as raw strings and turned
 * into display text when read. An empty reading, or any reading containing "255", shows as "--",
 * and pipe pressure is divided by ten. Eight integer sensor codes pass through getState, and each
 * sensor getter puts its sensor's name in front of the returned suffix. getAlarmInfo collects the
 * non-empty messages in a fixed order, while isAlarmError only checks whether any code is
 * non-zero. State lives only in the instance, and no call order is needed, except that the reading
 * getters expect their fields to be non-null.
 */
package com.example.mytt.data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Fields are written by setters without any checks, so all checking and formatting happens in the
 * getters that build display text.
 */
public class DataStateInfo implements Serializable {
	private String strMac;					//设备MAC号
	private String strTemp;
	private String shuiBiaoZhi;				//水表值
	private String dianBiaoZhi; 			//电表值
	private int sheBeiLeiXing; 				//设备类型
	
	private boolean isWenChaXunHuan;		//温差循环
	private boolean isHuiShuiDianDong;		//回水电动
	private boolean isBuShuiDianDong;		//补水电动
	private boolean isDianJiaWen;			//电加温
	private boolean isWenKong1;				//温控1 
	private boolean isWenKong2;				//温控2
	private boolean isYeWeiKongZhi;			//液位控制
	private boolean isDingShiKongZhi;		//定时控制
	private boolean isZengYaBeng;			//增压泵

	/**
	 * Readings default to the empty string so their getters can call equals on a fresh object
	 * without a null check; passing null to one of these setters makes the matching getter throw
	 * NullPointerException.
	 */
	private String jiReQiZhi = "";
	private String shuiXiangDiWenZhi = "";
	private String guanDaoHuiShuiZhi = "";
	private String shuiXiangWenDuZhi = "";
	private String wenKongZhi1 = "";
	private String wenKongZhi2 = "";
	private String shuiXiangShuiWeiZhi = "";
	private String yeWeiZhi = "";
	private String guanDaoYaLiZhi = "";
	
	/**
	 * Sensor codes start at 0, which isAlarmError treats as no alarm; getState gives text only for
	 * 1, 3, 4 and 5.
	 */
	private int wenChaXunHuanState;		//温差循环传感器状态
	private int guanDaoHuiShuiState;	//管道回水传感器状态
	private int shuiXiangShuiWeiState;	//水箱水位传感器状态
	private int shuiXiangShuiWenState;	//水箱水温传感器状态
	private int wenKong1State;			//温控1传感器状态
	private int wenKong2State;			//温控2传感器状态
	private int yeWeiState;				//液位控制传感器状态
	private int yaLiState;				//压力控制传感器状态
	
	private String wenDuXiuZheng;
	private String shuiWeiXiuZheng;
	private String sheBeiShiJian; 			//设备时间
	private String sheBeiMiMa; 				//设备密码
	
	private String queShui;					//缺水状态
	private String startTime;
	private String stopTime;
	private String waterUp;
	private String waterDown;
	private String wenKongZhi;
	private String yaLiDown;
	private String yaLiUp;
	private String yanShi;
	private String yaLiKong;
	private String yeWeiKong;
	private String fangDong;
	private String wenKong1;
	private String wenKong2;
	private String tempUp;
	private String tempDown;
	private String xianWen;
	
	private String huiChaZhi; 			//回差
	
	/**
	 * Eight independent alarm enable flags with plain accessors; the alarm text methods below
	 * never read them, so they do not filter getAlarmInfo.
	 */
	private boolean baoJingEnable1;
	private boolean baoJingEnable2;
	private boolean baoJingEnable3;
	private boolean baoJingEnable4;
	private boolean baoJingEnable5;
	private boolean baoJingEnable6;
	private boolean baoJingEnable7;
	private boolean baoJingEnable8;
	
	private boolean isEnable;
	/**
	 * These strings share names with boolean flags above, and setWenChaXunHuan, setWenKong1 and
	 * setWenKong2 are overloaded, so the argument type (String or boolean) decides which field is
	 * written; getX returns the String and isX returns the boolean.
	 */
	private String wenChaXunHuan;
	private String guanDaoHuiShui;
	private String shuiXiangShuiWei;
	private String shuiXiangShuiWen;
	
	public DataStateInfo() {}
	
	/**
	 * Only the MAC is set here; the other Strings not initialized above stay null, ints start at 0
	 * and booleans at false.
	 */
	public DataStateInfo(String mac) {
		strMac = mac;
	}
	
	public String getTempUp() {
		return tempUp;
	}

	public void setTempUp(String tempUp) {
		this.tempUp = tempUp;
	}

	public String getTempDown() {
		return tempDown;
	}

	public void setTempDown(String tempDown) {
		this.tempDown = tempDown;
	}

	public String getXianWen() {
		return xianWen;
	}

	public void setXianWen(String xianWen) {
		this.xianWen = xianWen;
	}

	public String getFangDong() {
		return fangDong;
	}

	public void setFangDong(String fangDong) {
		this.fangDong = fangDong;
	}

	public boolean isEnable() {
		return isEnable;
	}

	public void setEnable(boolean isEnable) {
		this.isEnable = isEnable;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public String getStopTime() {
		return stopTime;
	}

	public void setStopTime(String stopTime) {
		this.stopTime = stopTime;
	}

	public String getWaterUp() {
		return waterUp;
	}

	public void setWaterUp(String waterUp) {
		this.waterUp = waterUp;
	}

	public String getWaterDown() {
		return waterDown;
	}

	public void setWaterDown(String waterDown) {
		this.waterDown = waterDown;
	}

	public String getWenKongZhi() {
		return wenKongZhi;
	}

	public void setWenKongZhi(String wenKongZhi) {
		this.wenKongZhi = wenKongZhi;
	}

	public String getYaLiDown() {
		return yaLiDown;
	}

	public void setYaLiDown(String yaLiDown) {
		this.yaLiDown = yaLiDown;
	}

	public String getYaLiUp() {
		return yaLiUp;
	}

	public void setYaLiUp(String yaLiUp) {
		this.yaLiUp = yaLiUp;
	}

	public String getYanShi() {
		return yanShi;
	}

	public void setYanShi(String yanShi) {
		this.yanShi = yanShi;
	}

	public String getQueShui() {
		return queShui;
	}

	public void setQueShui(String queShui) {
		this.queShui = queShui;
	}

	public boolean isBaoJingEnable1() {
		return baoJingEnable1;
	}

	public void setBaoJingEnable1(boolean baoJingEnable1) {
		this.baoJingEnable1 = baoJingEnable1;
	}

	public boolean isBaoJingEnable2() {
		return baoJingEnable2;
	}

	public void setBaoJingEnable2(boolean baoJingEnable2) {
		this.baoJingEnable2 = baoJingEnable2;
	}

	public boolean isBaoJingEnable3() {
		return baoJingEnable3;
	}

	public void setBaoJingEnable3(boolean baoJingEnable3) {
		this.baoJingEnable3 = baoJingEnable3;
	}

	public boolean isBaoJingEnable4() {
		return baoJingEnable4;
	}

	public void setBaoJingEnable4(boolean baoJingEnable4) {
		this.baoJingEnable4 = baoJingEnable4;
	}

	public boolean isBaoJingEnable5() {
		return baoJingEnable5;
	}

	public void setBaoJingEnable5(boolean baoJingEnable5) {
		this.baoJingEnable5 = baoJingEnable5;
	}

	public boolean isBaoJingEnable6() {
		return baoJingEnable6;
	}

	public void setBaoJingEnable6(boolean baoJingEnable6) {
		this.baoJingEnable6 = baoJingEnable6;
	}

	public boolean isBaoJingEnable7() {
		return baoJingEnable7;
	}

	public void setBaoJingEnable7(boolean baoJingEnable7) {
		this.baoJingEnable7 = baoJingEnable7;
	}

	public boolean isBaoJingEnable8() {
		return baoJingEnable8;
	}

	public void setBaoJingEnable8(boolean baoJingEnable8) {
		this.baoJingEnable8 = baoJingEnable8;
	}

	public String getWenChaXunHuan() {
		return wenChaXunHuan;
	}

	public void setWenChaXunHuan(String wenChaXunHuan) {
		this.wenChaXunHuan = wenChaXunHuan;
	}

	public String getGuanDaoHuiShui() {
		return guanDaoHuiShui;
	}

	public void setGuanDaoHuiShui(String guanDaoHuiShui) {
		this.guanDaoHuiShui = guanDaoHuiShui;
	}

	public String getShuiXiangShuiWei() {
		return shuiXiangShuiWei;
	}

	public void setShuiXiangShuiWei(String shuiXiangShuiWei) {
		this.shuiXiangShuiWei = shuiXiangShuiWei;
	}

	public String getShuiXiangShuiWen() {
		return shuiXiangShuiWen;
	}

	public void setShuiXiangShuiWen(String shuiXiangShuiWen) {
		this.shuiXiangShuiWen = shuiXiangShuiWen;
	}

	public String getWenKong1() {
		return wenKong1;
	}

	public void setWenKong1(String wenKong1) {
		this.wenKong1 = wenKong1;
	}

	public String getWenKong2() {
		return wenKong2;
	}

	public void setWenKong2(String wenKong2) {
		this.wenKong2 = wenKong2;
	}

	public String getYeWeiKong() {
		return yeWeiKong;
	}

	public void setYeWeiKong(String yeWeiKong) {
		this.yeWeiKong = yeWeiKong;
	}

	public String getYaLiKong() {
		return yaLiKong;
	}

	public void setYaLiKong(String yaLiKong) {
		this.yaLiKong = yaLiKong;
	}

	public String getWenDuXiuZheng() {
		return wenDuXiuZheng;
	}

	public void setWenDuXiuZheng(String wenDuXiuZheng) {
		this.wenDuXiuZheng = wenDuXiuZheng;
	}

	public String getShuiWeiXiuZheng() {
		return shuiWeiXiuZheng;
	}

	public void setShuiWeiXiuZheng(String shuiWeiXiuZheng) {
		this.shuiWeiXiuZheng = shuiWeiXiuZheng;
	}

	public String getSheBeiShiJian() {
		return sheBeiShiJian;
	}

	public void setSheBeiShiJian(String sheBeiShiJian) {
		this.sheBeiShiJian = sheBeiShiJian;
	}

	public String getSheBeiMiMa() {
		return sheBeiMiMa;
	}

	public void setSheBeiMiMa(String sheBeiMiMa) {
		this.sheBeiMiMa = sheBeiMiMa;
	}

	public String getStrMac() {
		return strMac;
	}

	public void setStrMac(String strMac) {
		this.strMac = strMac;
	}

	public String getStrTemp() {
		return strTemp;
	}

	public void setStrTemp(String strTemp) {
		this.strTemp = strTemp;
	}

	public int getSheBeiLeiXing() {
		return sheBeiLeiXing;
	}

	public void setSheBeiLeiXing(int sheBeiLeiXing) {
		this.sheBeiLeiXing = sheBeiLeiXing;
	}

	public String getShuiBiaoZhi() {
		return shuiBiaoZhi;
	}

	public void setShuiBiaoZhi(String shuiBiaoZhi) {
		this.shuiBiaoZhi = shuiBiaoZhi;
	}

	public String getDianBiaoZhi() {
		return dianBiaoZhi;
	}

	public void setDianBiaoZhi(String dianBiaoZhi) {
		this.dianBiaoZhi = dianBiaoZhi;
	}

	public boolean isWenChaXunHuan() {
		return isWenChaXunHuan;
	}

	public void setWenChaXunHuan(boolean isWenChaXunHuan) {
		this.isWenChaXunHuan = isWenChaXunHuan;
	}

	public boolean isHuiShuiDianDong() {
		return isHuiShuiDianDong;
	}

	public void setHuiShuiDianDong(boolean isHuiShuiDianDong) {
		this.isHuiShuiDianDong = isHuiShuiDianDong;
	}

	public boolean isBuShuiDianDong() {
		return isBuShuiDianDong;
	}

	public void setBuShuiDianDong(boolean isBuShuiDianDong) {
		this.isBuShuiDianDong = isBuShuiDianDong;
	}

	public boolean isDianJiaWen() {
		return isDianJiaWen;
	}

	public void setDianJiaWen(boolean isDianJiaWen) {
		this.isDianJiaWen = isDianJiaWen;
	}

	public boolean isWenKong1() {
		return isWenKong1;
	}

	public void setWenKong1(boolean isWenKong1) {
		this.isWenKong1 = isWenKong1;
	}

	public boolean isWenKong2() {
		return isWenKong2;
	}

	public void setWenKong2(boolean isWenKong2) {
		this.isWenKong2 = isWenKong2;
	}

	public boolean isYeWeiKongZhi() {
		return isYeWeiKongZhi;
	}

	public void setYeWeiKongZhi(boolean isYeWeiKongZhi) {
		this.isYeWeiKongZhi = isYeWeiKongZhi;
	}

	public boolean isDingShiKongZhi() {
		return isDingShiKongZhi;
	}

	public void setDingShiKongZhi(boolean isDingShiKongZhi) {
		this.isDingShiKongZhi = isDingShiKongZhi;
	}

	public boolean isZengYaBeng() {
		return isZengYaBeng;
	}

	public void setZengYaBeng(boolean isZengYaBeng) {
		this.isZengYaBeng = isZengYaBeng;
	}

	/**
	 * Returns "--" when nothing has been set or when "255" appears anywhere in the raw text, so
	 * "255" and "1255" both give "--"; otherwise the raw text is returned unchanged. The other
	 * reading getters below repeat this rule.
	 */
	public String getJiReQiZhi() {
		if(jiReQiZhi.equals("") || jiReQiZhi.indexOf("255") >= 0)
			return "--";
		else 
			return jiReQiZhi;
	}

	public void setJiReQiZhi(String jiReQiZhi) {
		this.jiReQiZhi = jiReQiZhi;
	}

	public String getShuiXiangDiWenZhi() {
		if(shuiXiangDiWenZhi.equals("") || shuiXiangDiWenZhi.indexOf("255") >= 0)
			return "--";
		else 
			return shuiXiangDiWenZhi;
	}

	public void setShuiXiangDiWenZhi(String shuiXiangDiWenZhi) {
		this.shuiXiangDiWenZhi = shuiXiangDiWenZhi;
	}

	public String getGuanDaoHuiShuiZhi() {
		if(guanDaoHuiShuiZhi.equals("") || guanDaoHuiShuiZhi.indexOf("255") >= 0)
			return "--";
		else 
			return guanDaoHuiShuiZhi;
	}

	public void setGuanDaoHuiShuiZhi(String guanDaoHuiShuiZhi) {
		this.guanDaoHuiShuiZhi = guanDaoHuiShuiZhi;
	}

	public String getShuiXiangWenDuZhi() {
		if(shuiXiangWenDuZhi.equals("") || shuiXiangWenDuZhi.indexOf("255") >= 0)
			return "--";
		else 
			return shuiXiangWenDuZhi;
	}

	public void setShuiXiangWenDuZhi(String shuiXiangWenDuZhi) {
		this.shuiXiangWenDuZhi = shuiXiangWenDuZhi;
	}

	public String getWenKongZhi1() {
		if(wenKongZhi1.equals("") || wenKongZhi1.indexOf("255") >= 0)
			return "--";
		else 
			return wenKongZhi1;
	}

	public void setWenKongZhi1(String wenKongZhi1) {
		this.wenKongZhi1 = wenKongZhi1;
	}

	public String getWenKongZhi2() {
		if(wenKongZhi2.equals("") || wenKongZhi2.indexOf("255") >= 0)
			return "--";
		else 
			return wenKongZhi2;
	}

	public void setWenKongZhi2(String wenKongZhi2) {
		this.wenKongZhi2 = wenKongZhi2;
	}

	public String getShuiXiangShuiWeiZhi() {
		if(shuiXiangShuiWeiZhi.equals("") || shuiXiangShuiWeiZhi.indexOf("255") >= 0)
			return "--";
		else 
			return shuiXiangShuiWeiZhi;
	}

	public void setShuiXiangShuiWeiZhi(String shuiXiangShuiWeiZhi) {
		this.shuiXiangShuiWeiZhi = shuiXiangShuiWeiZhi;
	}

	public String getYeWeiZhi() {
		if(yeWeiZhi.equals("") || yeWeiZhi.indexOf("255") >= 0)
			return "--";
		else 
			return yeWeiZhi;
	}

	public void setYeWeiZhi(String yeWeiZhi) {
		this.yeWeiZhi = yeWeiZhi;
	}

	public String getGuanDaoYaLiZhi() {
		if(guanDaoYaLiZhi.equals("") || guanDaoYaLiZhi.indexOf("255") >= 0)
			return "--";
		else {
			// The raw value is read as tenths: "25" gives "2.5" and "7" gives "0.7". String.format
			// uses the default locale, so the decimal separator may be a comma. Text that is not a
			// number, such as "abc", throws NumberFormatException, because only the empty and
			// "255" cases are screened first.
			return String.format("%.1f", Float.parseFloat(guanDaoYaLiZhi) / 10);
		}
	}

	public void setGuanDaoYaLiZhi(String guanDaoYaLiZhi) {
		this.guanDaoYaLiZhi = guanDaoYaLiZhi;
	}

	/**
	 * Puts this sensor's name in front of the suffix from getState, which already starts with a
	 * full-width comma, so code 3 gives "温差循环传感器，高温". Codes with no text give "" so getAlarmInfo
	 * can skip them.
	 */
	public String getWenChaXunHuanState() {
		String state = getState(wenChaXunHuanState);
		if(state.equals(""))
			return "";
		return "温差循环传感器" + state;
	}

	public void setWenChaXunHuanState(int wenChaXunHuanState) {
		this.wenChaXunHuanState = wenChaXunHuanState;
	}

	/**
	 * Same pattern as the getter above with a different sensor name; the remaining state getters
	 * differ only in that name, except getYaLiState.
	 */
	public String getGuanDaoHuiShuiState() {
		String state = getState(guanDaoHuiShuiState);
		if(state.equals(""))
			return "";
		return "管道回水温度传感器" + state;
	}

	public void setGuanDaoHuiShuiState(int guanDaoHuiShuiState) {
		this.guanDaoHuiShuiState = guanDaoHuiShuiState;
	}

	public String getShuiXiangShuiWeiState() {
		String state = getState(shuiXiangShuiWeiState);
		if(state.equals(""))
			return "";
		return "水箱水位传感器" + state;
	}

	public void setShuiXiangShuiWeiState(int shuiXiangShuiWeiState) {
		this.shuiXiangShuiWeiState = shuiXiangShuiWeiState;
	}

	public String getShuiXiangShuiWenState() {
		String state = getState(shuiXiangShuiWenState);
		if(state.equals(""))
			return "";
		return "水箱水温传感器" + state;
	}

	public void setShuiXiangShuiWenState(int shuiXiangShuiWenState) {
		this.shuiXiangShuiWenState = shuiXiangShuiWenState;
	}

	public String getWenKong1State() {
		String state = getState(wenKong1State);
		if(state.equals(""))
			return "";
		return "温控1传感器" + state;
	}

	public void setWenKong1State(int wenKong1State) {
		this.wenKong1State = wenKong1State;
	}

	public String getWenKong2State() {
		String state = getState(wenKong2State);
		if(state.equals(""))
			return "";
		return "温控2传感器" + state;
	}

	public void setWenKong2State(int wenKong2State) {
		this.wenKong2State = wenKong2State;
	}

	public String getYeWeiState() {
		String state = getState(yeWeiState);
		if(state.equals(""))
			return "";
		return "液位控制传感器" + state;
	}

	public void setYeWeiState(int yeWeiState) {
		this.yeWeiState = yeWeiState;
	}

	public String getYaLiState() {
		// The empty check comes first, and getState returns text for 5, so code 5 reaches the next
		// branch. There it is worded as low pressure for this sensor instead of the low water
		// level text getState gives; other codes keep the shared suffix.
		String state = getState(yaLiState);
		if(state.equals(""))
			return "";
		else if(yaLiState == 5)
			return "压力控制传感器，低压";
		return "压力控制传感器" + state;
	}

	public void setYaLiState(int yaLiState) {
		this.yaLiState = yaLiState;
	}

	public String getHuiChaZhi() {
		return huiChaZhi;
	}

	public void setHuiChaZhi(String huiChaZhi) {
		this.huiChaZhi = huiChaZhi;
	}
	
	/**
	 * 是否有传感器报警状态
	 */
	public boolean isAlarmError() {
		// Any non-zero code counts, including codes such as 2 or 6 that getState maps to no text.
		// So this can return true while getAlarmInfo returns an empty list.
		if(wenChaXunHuanState != 0 || guanDaoHuiShuiState != 0
				|| shuiXiangShuiWeiState != 0 || shuiXiangShuiWenState != 0
				|| wenKong1State != 0 || wenKong2State != 0
				|| yeWeiState != 0 || yaLiState != 0)
			return true;
		
		return false;
	}
	
	/**
	 * Builds a new list on every call. All eight messages are computed first and then added in
	 * this fixed sensor order, skipping empty ones. With every code at 0 the list is empty, and
	 * with codes 3 on the first sensor and 5 on the last it holds two entries, the first and the
	 * low pressure one.
	 */
	public ArrayList<String> getAlarmInfo() {
		ArrayList<String> strList = new ArrayList<String>();
		String str1 = getWenChaXunHuanState();
		String str2 = getGuanDaoHuiShuiState();
		String str3 = getShuiXiangShuiWeiState();
		String str4 = getShuiXiangShuiWenState();
		String str5 = getWenKong1State();
		String str6 = getWenKong2State();
		String str7 = getYeWeiState();
		String str8 = getYaLiState();
		if(!str1.equals(""))
			strList.add(str1);
		if(!str2.equals(""))
			strList.add(str2);
		if(!str3.equals(""))
			strList.add(str3);
		if(!str4.equals(""))
			strList.add(str4);
		if(!str5.equals(""))
			strList.add(str5);
		if(!str6.equals(""))
			strList.add(str6);
		if(!str7.equals(""))
			strList.add(str7);
		if(!str8.equals(""))
			strList.add(str8);
		
		return strList;
	}
	
	/**
	 * Maps a code to a suffix that starts with a full-width comma: 1 abnormal, 3 high temperature,
	 * 4 low temperature, 5 low water level. The values 0, 2, negatives and any others give the
	 * empty string, which callers treat as no message.
	 */
	public String getState(int state) {
		String strState = "";
		if(state == 1) 
			strState = "，异常";
		else if(state == 3) 
			strState = "，高温";
		else if(state == 4) 
			strState = "，低温";
		else if(state == 5) 
			strState = "，低水位";
		
		return strState;
	}

}
