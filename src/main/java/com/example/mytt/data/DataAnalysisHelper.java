/*
 * Turns hex-text frames received for a device into values on DataStateInfo objects and passes them
 * to a DataAnalysisListener. startAnalysisData cuts the command type and the payload out of the
 * frame, converts the payload to bytes and sends it to the one parser chosen by the type code.
 * Single-record parsers write into one shared DataStateInfo that is kept across calls and report
 * it with onDataInfo, so fields set by earlier frames stay on it until overwritten. Table parsers
 * build six fresh entries from an enable bitmask and fixed-size slots and report them with
 * onDataInfoList. Each parser first checks that the payload has at least the length it needs, and
 * otherwise returns without reporting.
 */
package com.example.mytt.data;

import android.content.Context;

import com.example.mytt.NetworkUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DataAnalysisHelper {
    /**
     * Holds the MAC of the current frame; set by startAnalysisData and copied into every table
     * entry, so it is null for table parsers called directly before any frame.
     */
    private String strMac;
    private Context context;
    /**
     * Shared single-record state: startAnalysisData creates it when it is null, later frames reuse
     * and change it, and the listener gets the same instance each time.
     */
    private DataStateInfo dataStateInfo = null;
    /**
     * Every parser that passes its length check calls this, so it must not be null.
     */
    private DataAnalysisListener listener;

    /**
     * Leaves dataStateInfo null until the first startAnalysisData call creates it; the public
     * single-record parsers dereference it, so they need that call first.
     */
    public DataAnalysisHelper(Context context, DataAnalysisListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * Starts from a caller-supplied state object, so the parsers update it in place and its
     * earlier values stay until overwritten; a null here is replaced on the first frame.
     */
    public DataAnalysisHelper(Context context, DataStateInfo dataInfo, DataAnalysisListener listener) {
        this.context = context;
        this.listener = listener;
        this.dataStateInfo = dataInfo;
    }

    // 开始解析数据
    public void startAnalysisData(String strMac, String dataStr) {
        this.strMac = strMac;
        if (dataStateInfo == null) {
            dataStateInfo = new DataStateInfo(strMac);
        }
        // Runs even when the object was just built, so a supplied or reused object always carries
        // the MAC of the current frame.
        dataStateInfo.setStrMac(strMac);
        // Frames shorter than 10 characters are dropped before the substrings below, which would
        // throw on them, and nothing is reported.
        if (dataStr == null || dataStr.length() < 10) {
            return;
        }
        // Characters 6–7 hold the command type as two hex digits, which is the fourth byte of the
        // frame.
        String strCmdType = dataStr.substring(6, 8);
        // The payload runs from character 8 up to but not including the last two characters, so
        // the final byte is left out; a 16-character frame gives a 6-character, 3-byte payload.
        String cmdDataStr = dataStr.substring(8, dataStr.length() - 2);
        // Type codes are compared ignoring case, so upper- or lower-case hex both match; the first
        // two types are accepted with no action, and a type that matches nothing is ignored
        // without a report.
        byte[] cmdDataBytes = NetworkUtils.hexStringToBytes(cmdDataStr);

        // 解析数据类型
        if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_MingLing_ZhiXing.getCmdType()) ||
                strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_YingDa_XiaoXi.getCmdType())) {
            // 没有数据部分
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_WenCha.getCmdType())) {
            analysisWenCha(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_GuanDao_HuiShui.getCmdType())) {
            analysisGuanDao(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_ShouDong_BuShui.getCmdType())) {
            analysisShouDong(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_ShangShui.getCmdType())) {
            analysisDingShiShangShui(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_ShiJianDuan_BuShui.getCmdType())) {
            analysisShiJianDuanBuShui(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_ShouDong_JiaWen.getCmdType())) {
            analysisShouDongJiaWen(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_JiaWen.getCmdType())) {
            analysisDingShiJiaWen(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_ShiJianDuan_HengWen.getCmdType())) {
            analysisShiJianDuanHengWen(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_WenKong_1.getCmdType())) {
            analysisWenKongKongZhi1(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_WenKong_2.getCmdType())) {
            analysisWenKongKongZhi2(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_YeWei_KongZhi.getCmdType())) {
            analysisYeWeiKongZhi(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_DingShi_KongZhi.getCmdType())) {
            analysisDingShiKongZhi(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_YaLi_KongZhi.getCmdType())) {
            analysisYaLiKongZhi(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_YuShe_BaoJing.getCmdType())) {
            analysisYuSheBaoJing(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_ChuanGanQi_XiuZheng.getCmdType())) {
            analysisXiuZhengZhi(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_SheBei_ShiJian.getCmdType())) {
            analysisSheBeiShiJian(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_SheBei_MiMa.getCmdType())) {
            analysisSheBeiMiMa(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_SheBei_LeiXing.getCmdType())) {
            analysisSheBeiLeiXing(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_ShuiDian_Zhi.getCmdType())) {
            analysisShuiDianBiao(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_JiDian_ChuanGan_Zhi.getCmdType())) {
            analysisJiDianChuanGanZhi(cmdDataBytes);
        } else if (strCmdType.equalsIgnoreCase(CmdType.Cmd_Type_ChuanGanQi_YiChang.getCmdType())) {
            analysisChuanGanQiYiChang(cmdDataBytes);
        }
    }

    // 温差记录解析
    public void analysisWenCha(byte[] data) {
        // Needs four bytes, each read unsigned (0–255) and zero-padded to two digits, so 5 becomes
        // "05" while 120 keeps all three digits.
        if (!hasLength(data, 4)) {
            return;
        }
        int wenDuShangXianZhi = (data[0] & 0xff);
        int wenDuXiaXianZhi = (data[1] & 0xff);
        int xianShiWenDuZhi = (data[2] & 0xff);
        int liuSuShu = (data[3] & 0xff);

        dataStateInfo.setTempUp(String.format("%02d", wenDuShangXianZhi));
        dataStateInfo.setTempDown(String.format("%02d", wenDuXiaXianZhi));
        dataStateInfo.setXianWen(String.format("%02d", xianShiWenDuZhi));
        dataStateInfo.setFangDong(String.format("%02d", liuSuShu));

        // 上报数据
        listener.onDataInfo(CmdType.Cmd_Type_WenCha.getByteType(), dataStateInfo);
    }

    // 管道回水
    public void analysisGuanDao(byte[] data) {
        // Needs one enable byte plus six 6-byte slots: 1 + 6 × 6 = 37.
        if (!hasLength(data, 37)) {
            return;
        }
        // The enable byte becomes binary text and is padded to 8 characters, so that fixed
        // character positions map to bits.
        String strBitValue = Integer.toBinaryString(data[0] & 0xff);
        strBitValue = checkLength(strBitValue, 8);
        List<DataStateInfo> dataStateInfoList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // Each slot gets its own new object, so list entries never share state with
            // dataStateInfo or with each other.
            DataStateInfo info = new DataStateInfo(strMac);
            // Slot i reads bit i from the least significant end: for 0x05, padded to "00000101", i
            // = 0 reads index 7 ("1"), i = 1 index 6 ("0"), i = 2 index 5 ("1"); bits 6 and 7 are
            // never read.
            boolean isSelect = strBitValue.substring(7 - i, 8 - i).equals("1");

            // Slot i starts at byte 1 + 6i, so slot 2 covers bytes 13–18: start hour and minute,
            // stop hour and minute, then the lower and upper limits, which are left unpadded.
            String shiBi = String.format("%02d", data[1 + i * 6 + 0] & 0xff);
            String shiFen = String.format("%02d", data[1 + i * 6 + 1] & 0xff);
            String jiaoShiBi = String.format("%02d", data[1 + i * 6 + 2] & 0xff);
            String jiaoShiFen = String.format("%02d", data[1 + i * 6 + 3] & 0xff);
            String wenDuXiaXianZhi = "" + (data[1 + i * 6 + 4] & 0xff);
            String wenDuShangXianZhi = "" + (data[1 + i * 6 + 5] & 0xff);

            info.setEnable(isSelect);
            info.setStartTime(shiBi + ":" + shiFen);
            info.setStopTime(jiaoShiBi + ":" + jiaoShiFen);
            info.setTempDown("" + wenDuXiaXianZhi);
            info.setTempUp("" + wenDuShangXianZhi);
            dataStateInfoList.add(info);
        }
        // Reported once, after all six entries are built, in slot order 0 to 5.
        listener.onDataInfoList(CmdType.Cmd_Type_GuanDao_HuiShui.getByteType(), dataStateInfoList);
    }

    // 手动补水
    public void analysisShouDong(byte[] data) {
        if (!hasLength(data, 2)) {
            return;
        }
        int shuiWeiXiaXianZhi = (data[0] & 0xff);
        int shuiWeiShangXianZhi = (data[1] & 0xff);

        // Both limits are zero-padded to two digits, so 8 is stored as "08".
        dataStateInfo.setWaterDown(String.format("%02d", shuiWeiXiaXianZhi));
        dataStateInfo.setWaterUp(String.format("%02d", shuiWeiShangXianZhi));

        listener.onDataInfo(CmdType.Cmd_Type_ShouDong_BuShui.getByteType(), dataStateInfo);

    }

    // 定时上水
    public void analysisDingShiShangShui(byte[] data) {
        // Needs one enable byte plus six 3-byte slots: 1 + 6 × 3 = 19.
        if (!hasLength(data, 19)) {
            return;
        }
        String strBitValue = Integer.toBinaryString(data[0] & 0xff);
        strBitValue = checkLength(strBitValue, 8);
        List<DataStateInfo> dataStateInfoList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            DataStateInfo info = new DataStateInfo(strMac);
            boolean isSelect = strBitValue.substring(7 - i, 8 - i).equals("1");

            // Slot i starts at byte 1 + 3i and holds hour, minute, then a third byte stored
            // unpadded as waterUp; slot 5 ends at byte 18.
            String shiBi = String.format("%02d", data[1 + i * 3 + 0] & 0xff);
            String shiFen = String.format("%02d", data[1 + i * 3 + 1] & 0xff);
            String liuSuShuZhi = "" + (data[1 + i * 3 + 2] & 0xff);

            info.setEnable(isSelect);
            info.setStartTime(shiBi + ":" + shiFen);
            info.setWaterUp(liuSuShuZhi);
            dataStateInfoList.add(info);
        }
        listener.onDataInfoList(CmdType.Cmd_Type_DingShi_ShangShui.getByteType(), dataStateInfoList);
    }

    // 时间段补水
    public void analysisShiJianDuanBuShui(byte[] data) {
        // Needs one enable byte plus six 8-byte slots: 1 + 6 × 8 = 49.
        if (!hasLength(data, 49)) {
            return;
        }
        String strBitValue = Integer.toBinaryString(data[0] & 0xff);
        strBitValue = checkLength(strBitValue, 8);
        List<DataStateInfo> dataStateInfoList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            DataStateInfo info = new DataStateInfo(strMac);
            boolean isSelect = strBitValue.substring(7 - i, 8 - i).equals("1");

            // Slot i starts at byte 1 + 8i, so slot 1 covers bytes 9–16.
            String shiBi = String.format("%02d", data[1 + i * 8 + 0] & 0xff);
            String shiFen = String.format("%02d", data[1 + i * 8 + 1] & 0xff);
            String jiaoShiBi = String.format("%02d", data[1 + i * 8 + 2] & 0xff);
            String jiaoShiFen = String.format("%02d", data[1 + i * 8 + 3] & 0xff);
            String shuiWeiShangXianZhi = "" + (data[1 + i * 8 + 4] & 0xff);
            String shuiWeiXiaXianZhi = "" + (data[1 + i * 8 + 5] & 0xff);
            String wenDuXiaXianZhi = "" + (data[1 + i * 8 + 6] & 0xff);
            String huiChaZhi = "" + (data[1 + i * 8 + 7] & 0xff);

            info.setEnable(isSelect);
            // Both temperature values get a "℃" suffix, while the two water values are stored as
            // bare numbers.
            info.setStrTemp(wenDuXiaXianZhi + "℃");
            info.setHuiChaZhi(huiChaZhi + "℃");
            info.setStartTime(shiBi + ":" + shiFen);
            info.setStopTime(jiaoShiBi + ":" + jiaoShiFen);
            // By position, the slot's fifth byte is stored as waterDown and its sixth as waterUp.
            info.setWaterDown("" + shuiWeiShangXianZhi);
            info.setWaterUp("" + shuiWeiXiaXianZhi);
            dataStateInfoList.add(info);
        }

        listener.onDataInfoList(CmdType.Cmd_Type_ShiJianDuan_BuShui.getByteType(), dataStateInfoList);

    }

    // 手动加温
    public void analysisShouDongJiaWen(byte[] data) {
        // One byte, stored unpadded, so 5 stays "5", unlike the two-digit fields of
        // analysisWenCha.
        if (!hasLength(data, 1)) {
            return;
        }
        int wenDuZhi = (data[0] & 0xff);

        dataStateInfo.setStrTemp("" + wenDuZhi);
        listener.onDataInfo(CmdType.Cmd_Type_ShouDong_JiaWen.getByteType(), dataStateInfo);

    }

    // 定时加温
    public void analysisDingShiJiaWen(byte[] data) {
        // Same 19-byte layout as analysisDingShiShangShui; the third byte of each slot is stored
        // as tempUp instead.
        if (!hasLength(data, 19)) {
            return;
        }
        String strBitValue = Integer.toBinaryString(data[0] & 0xff);
        strBitValue = checkLength(strBitValue, 8);
        List<DataStateInfo> dataStateInfoList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            DataStateInfo info = new DataStateInfo(strMac);
            boolean isSelect = strBitValue.substring(7 - i, 8 - i).equals("1");

            String shiBi = String.format("%02d", data[1 + i * 3 + 0] & 0xff);
            String shiFen = String.format("%02d", data[1 + i * 3 + 1] & 0xff);
            String jiaoShiBi = "" + (data[1 + i * 3 + 2] & 0xff);

            info.setEnable(isSelect);
            info.setStartTime(shiBi + ":" + shiFen);
            info.setTempUp(jiaoShiBi);
            dataStateInfoList.add(info);
        }

        listener.onDataInfoList(CmdType.Cmd_Type_DingShi_JiaWen.getByteType(), dataStateInfoList);

    }

    // 时间段恒温
    public void analysisShiJianDuanHengWen(byte[] data) {
        // Same 37-byte layout as analysisGuanDao: slot i at byte 1 + 6i, with the two limits left
        // unpadded.
        if (!hasLength(data, 37)) {
            return;
        }
        String strBitValue = Integer.toBinaryString(data[0] & 0xff);
        strBitValue = checkLength(strBitValue, 8);
        List<DataStateInfo> dataStateInfoList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            DataStateInfo info = new DataStateInfo(strMac);
            boolean isSelect = strBitValue.substring(7 - i, 8 - i).equals("1");

            String shiBi = String.format("%02d", data[1 + i * 6 + 0] & 0xff);
            String shiFen = String.format("%02d", data[1 + i * 6 + 1] & 0xff);
            String jiaoShiBi = String.format("%02d", data[1 + i * 6 + 2] & 0xff);
            String jiaoShiFen = String.format("%02d", data[1 + i * 6 + 3] & 0xff);
            String wenDuXiaXianZhi = "" + (data[1 + i * 6 + 4] & 0xff);
            String wenDuShangXianZhi = "" + (data[1 + i * 6 + 5] & 0xff);

            info.setEnable(isSelect);
            info.setStartTime(shiBi + ":" + shiFen);
            info.setStopTime(jiaoShiBi + ":" + jiaoShiFen);
            info.setTempDown("" + wenDuXiaXianZhi);
            info.setTempUp("" + wenDuShangXianZhi);
            dataStateInfoList.add(info);
        }

        listener.onDataInfoList(CmdType.Cmd_Type_ShiJianDuan_HengWen.getByteType(), dataStateInfoList);

    }

    // 温控压测指1
    public void analysisWenKongKongZhi1(byte[] data) {
        // Lower limit goes to tempDown and upper to tempUp, unpadded, overwriting whatever an
        // earlier frame left in those shared fields.
        if (!hasLength(data, 2)) {
            return;
        }
        int wenKongKongZhi1XiaXianZhi = (data[0] & 0xff);
        int wenKongKongZhi1ShangXianZhi = (data[1] & 0xff);

        dataStateInfo.setTempDown("" + wenKongKongZhi1XiaXianZhi);
        dataStateInfo.setTempUp("" + wenKongKongZhi1ShangXianZhi);

        listener.onDataInfo(CmdType.Cmd_Type_WenKong_1.getByteType(), dataStateInfo);

    }

    // 温控压测指2
    public void analysisWenKongKongZhi2(byte[] data) {
        // Writes the same tempDown and tempUp fields as analysisWenKongKongZhi1, so the listener
        // can tell the two apart only by the byte type it is given.
        if (!hasLength(data, 2)) {
            return;
        }
        int wenKongKongZhi2XiaXianZhi = (data[0] & 0xff);
        int wenKongKongZhi2ShangXianZhi = (data[1] & 0xff);

        dataStateInfo.setTempDown("" + wenKongKongZhi2XiaXianZhi);
        dataStateInfo.setTempUp("" + wenKongKongZhi2ShangXianZhi);

        listener.onDataInfo(CmdType.Cmd_Type_WenKong_2.getByteType(), dataStateInfo);

    }

    // 液位控制
    public void analysisYeWeiKongZhi(byte[] data) {
        // The lower limit is zero-padded and the upper is not, so bytes 7 and 7 are stored as "07"
        // and "7".
        if (!hasLength(data, 2)) {
            return;
        }
        int yeWeiXiaXianZhi = (data[0] & 0xff);
        int yeWeiShangXianZhi = (data[1] & 0xff);

        dataStateInfo.setWaterDown(String.format("%02d", yeWeiXiaXianZhi));
        dataStateInfo.setWaterUp("" + yeWeiShangXianZhi);

        listener.onDataInfo(CmdType.Cmd_Type_YeWei_KongZhi.getByteType(), dataStateInfo);
    }

    // 定时控制
    public void analysisDingShiKongZhi(byte[] data) {
        // Needs one enable byte plus six 4-byte slots: 1 + 6 × 4 = 25.
        if (!hasLength(data, 25)) {
            return;
        }
        String strBitValue = Integer.toBinaryString(data[0] & 0xff);
        strBitValue = checkLength(strBitValue, 8);
        // Read once and copied as strTemp into all six entries.
        String kongZhiWenDu = "" + (data[1] & 0xff);

        List<DataStateInfo> dataStateInfoList = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            DataStateInfo info = new DataStateInfo(strMac);
            boolean isSelect = strBitValue.substring(7 - i, 8 - i).equals("1");

            // Slot i starts at byte 1 + 4i and holds start hour, start minute, stop hour and stop
            // minute; slot 5 ends at byte 24.
            String shiBi = String.format("%02d", data[1 + i * 4 + 0] & 0xff);
            String shiFen = String.format("%02d", data[1 + i * 4 + 1] & 0xff);
            String jiaoShiBi = String.format("%02d", data[1 + i * 4 + 2] & 0xff);
            String jiaoShiFen = String.format("%02d", data[1 + i * 4 + 3] & 0xff);

            info.setEnable(isSelect);
            info.setStrTemp(kongZhiWenDu);
            info.setStartTime(shiBi + ":" + shiFen);
            info.setStopTime(jiaoShiBi + ":" + jiaoShiFen);
            dataStateInfoList.add(info);
        }

        listener.onDataInfoList(CmdType.Cmd_Type_DingShi_KongZhi.getByteType(), dataStateInfoList);
    }

    // 压力控制
    public void analysisYaLiKongZhi(byte[] data) {
        if (!hasLength(data, 4)) {
            return;
        }
        // Pressure bytes are in tenths. For example, 25 becomes "2.5", so the range is 0.0–25.5.
        // Locale.US keeps the dot whatever the phone's locale, as the screen's picker labels do.
        String strYaLiZhi1 = String.format(Locale.US, "%.1f", (data[0] & 0xff) / 10f);
        String strYaLiZhi2 = String.format(Locale.US, "%.1f", (data[1] & 0xff) / 10f);
        // The third byte is stored as raw decimal text, with no tenths scaling.
        String strYanShiShiJian = "" + (data[2] & 0xff);
        String strQueShuiZhi = String.format(Locale.US, "%.1f", (data[3] & 0xff) / 10f);

        dataStateInfo.setYaLiDown(strYaLiZhi1);
        dataStateInfo.setYaLiUp(strYaLiZhi2);
        dataStateInfo.setYanShi(strYanShiShiJian);
        dataStateInfo.setQueShui(strQueShuiZhi);

        listener.onDataInfo(CmdType.Cmd_Type_YaLi_KongZhi.getByteType(), dataStateInfo);
    }

    // 预设报警
    public void analysisYuSheBaoJing(byte[] data) {
        // Needs one flag byte then eight value bytes: 1 + 8 = 9.
        if (!hasLength(data, 9)) {
            return;
        }
        String strBitValue = Integer.toBinaryString(data[0] & 0xff);
        strBitValue = checkLength(strBitValue, 8);
        // Flags map bit 0 to enable1 through bit 7 to enable8; for 0x81, padded to "10000001",
        // only enable1 and enable8 are true.
        boolean isBaoJingKai1 = strBitValue.substring(7).equals("1");
        boolean isBaoJingKai2 = strBitValue.substring(6, 7).equals("1");
        boolean isBaoJingKai3 = strBitValue.substring(5, 6).equals("1");
        boolean isBaoJingKai4 = strBitValue.substring(4, 5).equals("1");
        boolean isBaoJingKai5 = strBitValue.substring(3, 4).equals("1");
        boolean isBaoJingKai6 = strBitValue.substring(2, 3).equals("1");
        boolean isBaoJingKai7 = strBitValue.substring(1, 2).equals("1");
        boolean isBaoJingKai8 = strBitValue.substring(0, 1).equals("1");

        // Bytes 1–7 are stored as raw decimal text; only byte 8 is scaled by tenths, with the same
        // dot-formatted output as analysisYaLiKongZhi.
        String wenChaXunHuan = "" + (data[1] & 0xff);
        String guanDaoHuiShui = "" + (data[2] & 0xff);
        String shuiXiangShuiWei = "" + (data[3] & 0xff);
        String shuiXiangShuiWen = "" + (data[4] & 0xff);
        String wenKong1 = "" + (data[5] & 0xff);
        String wenKong2 = "" + (data[6] & 0xff);
        String yeWei = "" + (data[7] & 0xff);
        String yaLi = String.format(Locale.US, "%.1f", (data[8] & 0xff) / 10f);

        dataStateInfo.setBaoJingEnable1(isBaoJingKai1);
        dataStateInfo.setBaoJingEnable2(isBaoJingKai2);
        dataStateInfo.setBaoJingEnable3(isBaoJingKai3);
        dataStateInfo.setBaoJingEnable4(isBaoJingKai4);
        dataStateInfo.setBaoJingEnable5(isBaoJingKai5);
        dataStateInfo.setBaoJingEnable6(isBaoJingKai6);
        dataStateInfo.setBaoJingEnable7(isBaoJingKai7);
        dataStateInfo.setBaoJingEnable8(isBaoJingKai8);

        dataStateInfo.setWenChaXunHuan(wenChaXunHuan);
        dataStateInfo.setGuanDaoHuiShui(guanDaoHuiShui);
        dataStateInfo.setShuiXiangShuiWei(shuiXiangShuiWei);
        dataStateInfo.setShuiXiangShuiWen(shuiXiangShuiWen);
        dataStateInfo.setWenKong1(wenKong1);
        dataStateInfo.setWenKong2(wenKong2);
        dataStateInfo.setYeWeiKong(yeWei);
        dataStateInfo.setYaLiKong(yaLi);

        listener.onDataInfo(CmdType.Cmd_Type_YuShe_BaoJing.getByteType(), dataStateInfo);
    }

    // 传感器修正值
    public void analysisXiuZhengZhi(byte[] data) {
        // Both bytes are read unsigned, giving values 0–255 that are stored as plain decimal text.
        if (!hasLength(data, 2)) {
            return;
        }
        int wenDuXiuZhengZhi = (data[0] & 0xff);
        int shuiWeiXiuZhengZhi = (data[1] & 0xff);

        dataStateInfo.setWenDuXiuZheng("" + wenDuXiuZhengZhi);
        dataStateInfo.setShuiWeiXiuZheng("" + shuiWeiXiuZhengZhi);

        listener.onDataInfo(CmdType.Cmd_Type_ChuanGanQi_XiuZheng.getByteType(), dataStateInfo);
    }

    // 设备时间
    public void analysisSheBeiShiJian(byte[] data) {
        if (!hasLength(data, 3)) {
            return;
        }
        // Each part is padded to two digits, so 9, 5 and 30 give "09:05:30"; values above 99 keep
        // three digits.
        String shiBi = String.format("%02d", data[0] & 0xff);
        String shiFen = String.format("%02d", data[1] & 0xff);
        String shiMiao = String.format("%02d", data[2] & 0xff);

        dataStateInfo.setSheBeiShiJian(shiBi + ":" + shiFen + ":" + shiMiao);

        listener.onDataInfo(CmdType.Cmd_Type_SheBei_ShiJian.getByteType(), dataStateInfo);
    }

    // 设备密码
    public void analysisSheBeiMiMa(byte[] data) {
        if (!hasLength(data, 2)) {
            return;
        }
        // Each byte yields its low nibble and then its high nibble, so 0x21 0x43 gives "1", "2",
        // "3", "4", joined as "1234"; a nibble of 10–15 prints two digits and makes the string
        // longer than four characters.
        String mimaHigh1 = "" + (data[0] & 0x0f);
        String mimaLow1 = "" + ((data[0] & 0xf0) >> 4);
        String mimaHigh2 = "" + (data[1] & 0x0f);
        String mimaLow2 = "" + ((data[1] & 0xf0) >> 4);

        dataStateInfo.setSheBeiMiMa(mimaHigh1 + mimaLow1 + mimaHigh2 + mimaLow2);

        listener.onDataInfo(CmdType.Cmd_Type_SheBei_MiMa.getByteType(), dataStateInfo);
    }

    // 设备类型
    public void analysisSheBeiLeiXing(byte[] data) {
        // Only the type byte is required; the rest of the payload is optional.
        if (!hasLength(data, 1)) {
            return;
        }
        int deviceType = (data[0] & 0xff);

        dataStateInfo.setSheBeiLeiXing(deviceType);

        // The password nibbles are decoded in the same order as analysisSheBeiMiMa, but only when
        // at least three bytes arrive; otherwise the shared object keeps its earlier password.
        if (data.length > 2) {
            String mimaHigh1 = "" + (data[1] & 0x0f);
            String mimaLow1 = "" + ((data[1] & 0xf0) >> 4);
            String mimaHigh2 = "" + (data[2] & 0x0f);
            String mimaLow2 = "" + ((data[2] & 0xf0) >> 4);

            dataStateInfo.setSheBeiMiMa(mimaHigh1 + mimaLow1 + mimaHigh2 + mimaLow2);
        }

        listener.onDataInfo(CmdType.Cmd_Type_SheBei_LeiXing.getByteType(), dataStateInfo);
    }

    // 水电表值
    public void analysisShuiDianBiao(byte[] data) {
        // Needs at least eight bytes, split into two equal halves; with an odd length the middle
        // byte is skipped, so for nine bytes the halves are bytes 0–3 and 5–8.
        if (!hasLength(data, 8)) {
            return;
        }

        byte[] shuiBiaoData = new byte[data.length / 2];
        for (int i = 0; i < data.length / 2; i++) {
            // Each half is reversed so that its last byte becomes the most significant: 10 27 00
            // 00 becomes 00 00 27 10.
            shuiBiaoData[i] = data[data.length / 2 - 1 - i];
        }
        byte[] dianBiaoData = new byte[data.length / 2];
        for (int i = 0; i < data.length / 2; i++) {
            dianBiaoData[i] = data[data.length - 1 - i];
        }

        String strShuiBiao = NetworkUtils.bytesToHexString(shuiBiaoData);
        String strDianBiao = NetworkUtils.bytesToHexString(dianBiaoData);
        // Each reversed half is parsed in base 16: 0x2710 = 10000, shown as "100.00" after the
        // division by 100. A half above 0x7FFFFFFF, or a half from a longer payload whose value
        // does not fit an int, makes parseInt throw NumberFormatException.
        int intShuiBiao = Integer.parseInt(strShuiBiao, 16);
        int intDianBiao = Integer.parseInt(strDianBiao, 16);
        // No locale is passed here, so the decimal separator follows the device's default locale,
        // unlike the pressure values.
        String shuiValue = String.format("%.2f", intShuiBiao / 100f);
        String dianValue = String.format("%.2f", intDianBiao / 100f);

        dataStateInfo.setShuiBiaoZhi(shuiValue);
        dataStateInfo.setDianBiaoZhi(dianValue);

        listener.onDataInfo(CmdType.Cmd_Type_ShuiDian_Zhi.getByteType(), dataStateInfo);
    }

    // 继电器传感器值
    public void analysisJiDianChuanGanZhi(byte[] data) {
        // Needs two flag bytes then nine value bytes: 2 + 9 = 11.
        if (!hasLength(data, 11)) {
            return;
        }
        String strBitValue1 = Integer.toBinaryString(data[0] & 0xff);
        String strBitValue2 = Integer.toBinaryString(data[1] & 0xff);
        strBitValue1 = checkLength(strBitValue1, 8);
        strBitValue2 = checkLength(strBitValue2, 8);

        // Bits 0–7 of byte 0 map in order, from the least significant, to the eight flags below;
        // of byte 1 only bit 0 is read, for zengYaBeng.
        boolean wenChaXunHuan = strBitValue1.substring(7).equals("1");
        boolean huiShuiDianDong = strBitValue1.substring(6, 7).equals("1");
        boolean buShuiDianDong = strBitValue1.substring(5, 6).equals("1");
        boolean jiaWen = strBitValue1.substring(4, 5).equals("1");
        boolean wenKong1 = strBitValue1.substring(3, 4).equals("1");
        boolean wenKong2 = strBitValue1.substring(2, 3).equals("1");
        boolean yeWeiKongZhi = strBitValue1.substring(1, 2).equals("1");
        boolean dingShiKongZhi = strBitValue1.substring(0, 1).equals("1");
        boolean zengYaBeng = strBitValue2.substring(7).equals("1");

        // Bytes 2–10 are stored as raw unsigned decimal text, without any scaling.
        String jiReQiZhi = "" + (data[2] & 0xff);
        String shuiXiangDiWenZhi = "" + (data[3] & 0xff);
        String guanDaoHuiShuiZhi = "" + (data[4] & 0xff);
        String shuiXiangWenDuZhi = "" + (data[5] & 0xff);
        String wenKongZhi1 = "" + (data[6] & 0xff);
        String wenKongZhi2 = "" + (data[7] & 0xff);
        String shuiXiangShuiWeiZhi = "" + (data[8] & 0xff);
        String yeWeiZhi = "" + (data[9] & 0xff);
        String guanDaoYaLiZhi = "" + (data[10] & 0xff);

        dataStateInfo.setWenChaXunHuan(wenChaXunHuan);
        dataStateInfo.setHuiShuiDianDong(huiShuiDianDong);
        dataStateInfo.setBuShuiDianDong(buShuiDianDong);
        dataStateInfo.setDianJiaWen(jiaWen);
        dataStateInfo.setWenKong1(wenKong1);
        dataStateInfo.setWenKong2(wenKong2);
        dataStateInfo.setYeWeiKongZhi(yeWeiKongZhi);
        dataStateInfo.setDingShiKongZhi(dingShiKongZhi);
        dataStateInfo.setZengYaBeng(zengYaBeng);
        dataStateInfo.setJiReQiZhi(jiReQiZhi);
        dataStateInfo.setShuiXiangDiWenZhi(shuiXiangDiWenZhi);
        dataStateInfo.setGuanDaoHuiShuiZhi(guanDaoHuiShuiZhi);
        dataStateInfo.setShuiXiangWenDuZhi(shuiXiangWenDuZhi);
        dataStateInfo.setWenKongZhi1(wenKongZhi1);
        dataStateInfo.setWenKongZhi2(wenKongZhi2);
        dataStateInfo.setShuiXiangShuiWeiZhi(shuiXiangShuiWeiZhi);
        dataStateInfo.setYeWeiZhi(yeWeiZhi);
        dataStateInfo.setGuanDaoYaLiZhi(guanDaoYaLiZhi);

        listener.onDataInfo(CmdType.Cmd_Type_JiDian_ChuanGan_Zhi.getByteType(), dataStateInfo);

    }

    // 传感器异常
    public void analysisChuanGanQiYiChang(byte[] data) {
        // Needs four bytes, each split into two nibble codes of 0–15: the low nibble goes to the
        // first field of the pair and the high nibble to the second, so 0x31 gives 1 and 3.
        if (!hasLength(data, 4)) {
            return;
        }
        int wenChaXunHuanYiChang = (data[0] & 0x0f);
        int guanDaoHuiShuiYiChang = (data[0] & 0xf0) >> 4;
        int shuiXiangShuiWeiYiChang = (data[1] & 0x0f);
        int shuiXiangShuiWenYiChang = (data[1] & 0xf0) >> 4;
        int wenKongZhi1Yichang = (data[2] & 0x0f);
        int wenKongZhi2Yichang = (data[2] & 0xf0) >> 4;
        int yeWeiZhiYiChang = (data[3] & 0x0f);
        int yaLiZhiYiChang = (data[3] & 0xf0) >> 4;

        dataStateInfo.setWenChaXunHuanState(wenChaXunHuanYiChang);
        dataStateInfo.setGuanDaoHuiShuiState(guanDaoHuiShuiYiChang);
        dataStateInfo.setShuiXiangShuiWeiState(shuiXiangShuiWeiYiChang);
        dataStateInfo.setShuiXiangShuiWenState(shuiXiangShuiWenYiChang);
        dataStateInfo.setWenKong1State(wenKongZhi1Yichang);
        dataStateInfo.setWenKong2State(wenKongZhi2Yichang);
        dataStateInfo.setYeWeiState(yeWeiZhiYiChang);
        dataStateInfo.setYaLiState(yaLiZhiYiChang);

        listener.onDataInfo(CmdType.Cmd_Type_ChuanGanQi_YiChang.getByteType(), dataStateInfo);
    }

    // 数据长度检查
    private boolean hasLength(byte[] data, int length) {
        // Also fails on null. Longer arrays pass; most parsers ignore bytes beyond the ones they
        // read, but analysisShuiDianBiao splits whatever length arrives.
        return data != null && data.length >= length;
    }

    // 补位
    private String checkLength(String str, int length) {
        // Left-pads with zeros up to length and never truncates: "101" becomes "00000101", and an
        // input already at or over length gives a zero or negative count and comes back unchanged.
        int padCount = length - str.length();
        for (int i = 0; i < padCount; i++) {
            str = "0" + str;
        }
        return str;
    }


    // 数据上报接口
    public interface DataAnalysisListener {

        /**
         * Receives the shared dataStateInfo instance, which later frames change in place, so a
         * listener that keeps the reference will see those later changes.
         */
        void onDataInfo(int byteType, DataStateInfo dataStateInfo);

        /**
         * Receives a new six-entry list for each frame, in slot order 0 to 5, with no link to
         * dataStateInfo.
         */
        void onDataInfoList(int byteType, List<DataStateInfo> dataStateInfoList);
    }
}
