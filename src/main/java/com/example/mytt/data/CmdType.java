/*
 * Pairs each constant with its code in two forms, a two-character lower-case hex string and the
 * same value as an int, e.g. "0a" with 0x0A, which is 10. The Cmd_Type constants cover 0x01 to
 * 0x14 plus 0xF0, 0xF1 and 0xFF, while the Relay_Number constants reuse 0x01 to 0x09, so a code
 * alone does not pick out one constant.
 */
package com.example.mytt.data;

public enum CmdType {

    Cmd_Type_WenCha("01", 0x01),
    Cmd_Type_GuanDao_HuiShui("02", 0x02),
    Cmd_Type_ShouDong_BuShui("03", 0x03),
    Cmd_Type_DingShi_ShangShui("04", 0x04),
    Cmd_Type_ShiJianDuan_BuShui("05", 0x05),
    Cmd_Type_ShouDong_JiaWen("06", 0x06),
    Cmd_Type_DingShi_JiaWen("07", 0x07),
    Cmd_Type_ShiJianDuan_HengWen("08", 0x08),
    Cmd_Type_WenKong_1("09", 0x09),
    Cmd_Type_WenKong_2("0a", 0x0A),
    Cmd_Type_YeWei_KongZhi("0b", 0x0B),
    Cmd_Type_DingShi_KongZhi("0c", 0x0C),
    Cmd_Type_YaLi_KongZhi("0d", 0x0D),
    Cmd_Type_YuShe_BaoJing("0e", 0x0E),
    Cmd_Type_ChuanGanQi_XiuZheng("0f", 0x0F),
    Cmd_Type_SheBei_ShiJian("10", 0x10),
    Cmd_Type_SheBei_MiMa("11", 0x11),
    Cmd_Type_SheBei_LeiXing("12", 0x12),
    Cmd_Type_ShuiDian_Zhi("13", 0x13),
    Cmd_Type_JiDian_ChuanGan_Zhi("14", 0x14),

    Cmd_Type_ChuanGanQi_YiChang("f0", 0xF0),
    Cmd_Type_MingLing_ZhiXing("f1", 0xF1),
    Cmd_Type_YingDa_XiaoXi("ff", 0xFF),
    Relay_Number_WenCha("01", 0x01),
    Relay_Number_GuanDao_HuiShui("02", 0x02),
    Relay_Number_ShouDong_BuShui("03", 0x03),
    Relay_Number_ShouDong_JiaRe("04", 0x04),
    Relay_Number_WenKong1("05", 0x05),
    Relay_Number_WenKong2("06", 0x06),
    Relay_Number_YeWei("07", 0x07),
    Relay_Number_DingShi("08", 0x08),
    Relay_Number_ZengYa("09", 0x09);


    private String cmdType = "";
    private int byteType;

    CmdType(String cmdType, int byteType) {
        this.cmdType = cmdType;
        this.byteType = byteType;
    }

    public String getCmdType() {
        return cmdType;
    }

    /**
     * Each enum constant is a single shared instance, so this changes the code for every user of
     * that constant for the rest of the process, and afterwards the string and int can disagree.
     */
    public void setCmdType(String cmdType) {
        this.cmdType = cmdType;
    }

    public int getByteType() {
        return byteType;
    }

    public void setByteType(int byteType) {
        this.byteType = byteType;
    }
}
