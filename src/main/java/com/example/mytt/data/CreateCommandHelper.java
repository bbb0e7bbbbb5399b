/*
 * Builds the byte frames sent to a controller device, one static method per command. Most frames
 * start with the header bytes 0x6a, 0xa6, a length byte, a command-type byte from CmdType, and
 * then a payload made from the user's strings, flags and lists. SumCheck adds up every byte after
 * the header as an unsigned value, and its low byte is appended as the final byte of the frame.
 * Numbers are parsed from text, often after trailing characters are removed, and then cut to their
 * low 8 bits. The class keeps no state, so the methods can be called in any order.
 */
package com.example.mytt.data;

import android.util.Log;

import java.util.Calendar;
import java.util.List;

/**
 * Every builder ends the same way. It computes a one-byte checksum over the bytes it has filled,
 * copies them into an array one byte longer, and stores the checksum last. Malformed or short
 * input throws an exception and no frame is returned.
 */
public class CreateCommandHelper{
    /**
     * 创建获取指定参数值的指令
     */
    public static byte[] getReadCommandByType(int type) {
        //指令格式：2个（0x6a，0xa6）
        //包长【包长+指令序号+包内容+校验和】
        //指令序号【1个，最大255个，超出为0】
        //指令类型【1个】
        byte[] bytesControl = new byte[]{106, -90, 0x04, -15, 1, (byte) type};
        // The checksum covers everything after the two header bytes. For type 2 it is 4 + 241 (the
        // unsigned value of -15) + 1 + 2 = 248, which is stored as 0xF8.
        byte[] sumByte = SumCheck(bytesControl,1);
        // The extra slot at the end holds the checksum. Without the copy, the frame would have no
        // checksum byte.
        byte[] bytesCommand = new byte[bytesControl.length+1];
        for (int i = 0; i < bytesControl.length; i++) {
            bytesCommand[i] = bytesControl[i];
        }
        // Only one checksum byte exists because SumCheck was called with a length of 1.
        bytesCommand[bytesCommand.length-1] =sumByte[0];

        return bytesCommand;
    }

    /**
     * 创建继电器动作指令
     */
    public static byte[] getCtrRelayAction(int relayNum,Boolean status) {
        // The relay number is written in binary and left-padded to 8 digits. Only its low four
        // bits are kept for numbers from 0 to 255. For example, 3 becomes "00000011" and then
        // "0011".
        String b = Integer.toBinaryString(relayNum);
        b = checkLength(b,8).substring(4);
        String bit = "";
        // The status sets the high nibble to 0001 or 0000. A null Boolean throws
        // NullPointerException when it is unboxed.
        if(status){
            bit="0001";
        }else{
            bit="0000";
        }
        b=bit+b;
        // The nibbles are joined and read back as a number. Relay 3 switched on gives "00010011" =
        // 19, and switched off gives 3.
        int data= Integer.parseInt(b, 2);
        //指令格式：2个（0x6a，0xa6）
        //包长【包长+指令序号+包内容+校验和】
        //指令序号【1个，最大255个，超出为0】
        //指令类型【1个】
        byte[] ctrRelay = new byte[]{106, (byte) 0xa6, 0x04, -15, 2, (byte) (data & 0xff)};
        // The checksum covers the length byte, the fixed type byte, the 2 and the packed relay
        // byte.
        byte[] sumByte = SumCheck(ctrRelay,1);
        byte[] bytesCommand = new byte[ctrRelay.length+1];
        for (int i = 0; i < ctrRelay.length; i++) {
            bytesCommand[i] = ctrRelay[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];

        return bytesCommand;
    }



    /**
     * 创建设置时间的指令
     */
    public static byte[] getUpdateNowTime() {
        // The device time is taken from the phone's clock in the default time zone. It uses
        // 24-hour hours, and date fields are not sent.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        int sec = now.get(Calendar.SECOND);
        // Logs the time being sent at error level, so it shows in the log even when lower levels
        // are filtered out.
        Log.e("CreateCommandHelper","getUpdateNowTime，同步时间："+hour+"，"+minute+"，"+sec);

        //指令格式：2个（0x6a，0xa6）
        //包长【包长+指令序号+包内容+校验和】
        //指令序号【1个，最大255个，超出为0】
        //指令类型【1个】
        byte[] ctrTime = new byte[]{106, (byte) 0xa6, 0x05, (byte)(CmdType.Cmd_Type_SheBei_ShiJian.getByteType() & 0xff), (byte)(hour & 0xff), (byte)(minute & 0xff), (byte) (sec & 0xff)};
        // The layout matches getCtrSheBeiShiJian: type, hour, minute and second. Here the values
        // come from the clock instead of from text.
        byte[] sumByte = SumCheck(ctrTime,1);
        byte[] bytesCommand = new byte[ctrTime.length+1];
        for (int i = 0; i < ctrTime.length; i++) {
            bytesCommand[i] = ctrTime[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];

        return bytesCommand;
    }



    /**
     * 温差换热控制
     * @param isCloseInNightStr
     * @param watchTimeStr
     * @param tempOpenWenChaStr
     * @param tempCloseWenChaStr
     * @return
     */
    public static byte[] getCtrWenChaHunHuan(String isCloseInNightStr, String watchTimeStr, String tempOpenWenChaStr,String tempCloseWenChaStr) {
        //温差工作模式
        String mode = isCloseInNightStr.substring(0,isCloseInNightStr.length()-1);
        //监测时间
        String jianCeTimeStr = watchTimeStr.substring(0,watchTimeStr.length()-1);
        //开启温差值
        String openWenChaStr =  tempOpenWenChaStr.substring(0,tempOpenWenChaStr.length()-1);
        //关闭温差值
        String closeWenChaStr =  tempCloseWenChaStr.substring(0,tempCloseWenChaStr.length()-1);

        // Each of the four strings has its last character removed before parsing, so an empty
        // string throws StringIndexOutOfBoundsException. The payload order is monitor time, then
        // mode, then the open and close differences, which is not the order of the parameters.
        // Casting straight to byte keeps the low 8 bits, just as the & 0xff does elsewhere.
        byte[] data = new byte[]{106, -90,0x06, (byte) (CmdType.Cmd_Type_WenCha.getByteType() & 0xff), (byte) Integer.parseInt(jianCeTimeStr), (byte) Integer.parseInt(mode), (byte) Integer.parseInt(openWenChaStr), (byte) Integer.parseInt(closeWenChaStr)};

        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 管道回水控制
     * @param isCheckeds
     * @param py1Edits
     * @param py2Edits
     * @param jiaLiang1Edits
     * @param kuoda1Edits
     * @return
     */
    public static byte[] getCtrGuanDaoHuiShui(List<Boolean> isCheckeds, List<String> py1Edits, List<String> py2Edits, List<String> jiaLiang1Edits, List<String> kuoda1Edits) {
        //总包长=包长+指令序号=4，需要6个管道的数据=6*6;总计： 4+6*6=42
        byte[] data = new byte[41];
        // The frame is 41 bytes: a 5-byte head (header, length, type, mask) plus 6 pipes at 6
        // bytes each. The final frame with the checksum is 42 bytes.
        data[0] = 106;
        data[1] = (byte)0xa6;
        // 0x27 = 39, which is the array length minus the two header bytes.
        data[2] = 0x27;
        data[3] = (byte) (CmdType.Cmd_Type_GuanDao_HuiShui.getByteType() & 0xff);
        //拼装管道回水模式
        String isOpenStr = "00";
        // Flags are read from index 5 down to 0, so index 0 becomes the lowest bit. If only pipes
        // 0 and 2 are checked, the string is "00000101" and the mask is 5. The list must have at
        // least 6 entries or get throws IndexOutOfBoundsException.
        for (int i = 5;i>=0;i--){
            boolean isChecked = isCheckeds.get(i);
            if(isChecked){
                isOpenStr+="1";
            }else{
                isOpenStr+="0";
            }
        }
        // The two leading zeros fill the top two bits, so the mask is always below 64.
        data[4] = (byte) (Integer.parseInt(isOpenStr,2) & 0xff);
        //填充各管道的属性
        for (int i=0;i<6;i++){
            int item = i;
            String py1Str = py1Edits.get(item);
            String py2Str = py2Edits.get(item);
            String jiaLiang1Str = jiaLiang1Edits.get(item);
            String kuoda1Str = kuoda1Edits.get(item);

            // Each time string must hold two numbers separated by a colon. Text without a colon
            // makes [1] throw ArrayIndexOutOfBoundsException.
            String py1Big = py1Str.split(":")[0];
            String py1Little = py1Str.split(":")[1];
            String py2Big = py2Str.split(":")[0];
            String py2Little = py2Str.split(":")[1];

            // These two fields have their final character removed before parsing. The colon fields
            // are parsed as they are.
            jiaLiang1Str = jiaLiang1Str.substring(0,jiaLiang1Str.length()-1);
            kuoda1Str = kuoda1Str.substring(0,kuoda1Str.length()-1);

            // Pipe i fills bytes 5+6i to 10+6i. Pipe 5 ends at index 40, the last slot of the
            // array, so the 6 entries fill the payload exactly. A value of 300 would be stored as
            // 44, because only the low 8 bits survive.
            data[4+item*6+1] = (byte) (Integer.parseInt(py1Big) & 0xff);
            data[4+item*6+2] = (byte) (Integer.parseInt(py1Little) & 0xff);
            data[4+item*6+3] = (byte) (Integer.parseInt(py2Big) & 0xff);
            data[4+item*6+4] = (byte) (Integer.parseInt(py2Little) & 0xff);
            data[4+item*6+5] = (byte) (Integer.parseInt(jiaLiang1Str) & 0xff);
            data[4+item*6+6] = (byte) (Integer.parseInt(kuoda1Str) & 0xff);
        }
        // The checksum runs over the 39 bytes from the length byte to the end.
        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }

    /**
     * 手动补水控制
     * @param bushuiLiangStr
     * @param bushuiMoshiStr
     * @return
     */
    public static byte[] getCtrShouDongBuShui(String bushuiLiangStr, String bushuiMoshiStr) {
        //包长=包长+指令序号+k=4。
        //K表示设置的参数个数，手动补水控制，K=2。
        byte[] data = new byte[]{106, -90, 0x04, (byte) (CmdType.Cmd_Type_ShouDong_BuShui.getByteType() & 0xff), (byte) (Integer.parseInt(bushuiLiangStr) & 0xff), (byte) (Integer.parseInt(bushuiMoshiStr) & 0xff)};
        // The payload is two parsed bytes. No characters are removed here, so the strings must be
        // plain integers.
        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 定时上水
     * @param kaiqisanliuPoints
     * @param startEdits
     * @param minEdits
     * @return
     */
    public static byte[] getCtrDingShiShangShui(List<Boolean> kaiqisanliuPoints, List<String> startEdits, List<String> minEdits) {
        //1、总包长=包长+指令序号=4，需要6个散流器的数据=6*3;总计： 4+6*3=22
        byte[] data = new byte[23];
        // The frame is 5 head bytes plus 6 entries at 3 bytes each, so 23 bytes. The length byte
        // 21 excludes the two header bytes.
        data[0] = 106;
        data[1] = (byte)0xa6;
        data[2] = 21;
        data[3] = (byte) (CmdType.Cmd_Type_DingShi_ShangShui.getByteType() & 0xff);
        //拼装定时上水模式
        String isOpenStr = "00";
        // Same packing as the other masks: index 0 is bit 0, and the two high bits are zero.
        for (int i = 5;i>=0;i--){
            boolean isChecked = kaiqisanliuPoints.get(i);
            if(isChecked){
                isOpenStr+="1";
            }else{
                isOpenStr+="0";
            }
        }
        data[4] = (byte) (Integer.parseInt(isOpenStr,2) & 0xff);
        //填充散流器的属性
        for (int i=0;i<6;i++){
            int item = i;
            String startStr = startEdits.get(item);
            String minStr = minEdits.get(item);


            // The start value is two colon-separated numbers, each stored in its own byte.
            String py1Big = startStr.split(":")[0];
            String py1Little = startStr.split(":")[1];

            // Entry i uses bytes 5+3i to 7+3i, so entry 5 ends at index 22. The third byte is
            // minStr parsed as a whole.
            data[4+item*3+1] = (byte) (Integer.parseInt(py1Big) & 0xff);
            data[4+item*3+2] = (byte) (Integer.parseInt(py1Little) & 0xff);
            data[4+item*3+3] = (byte) (Integer.parseInt(minStr) & 0xff);
        }
        //校验和=SUM（包内容）

        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 时间段补水
     * @param guandaoPoints
     * @param start1
     * @param end1
     * @param start2
     * @param end2
     * @param start3
     * @param end3
     * @return
     */
    public static byte[] getCtrShiJianDuanBuShui(List<Boolean> guandaoPoints, List<String> start1, List<String> end1, List<String> start2, List<String> end2, List<String> start3, List<String> end3) {
        //1、总包长=包长+指令序号=4，需要6个管道的数据=6*8;总计： 4+6*8=52
        byte[] data = new byte[53];
        // The frame is 5 head bytes plus 6 pipes at 8 bytes each, so 53 bytes. The length byte 51
        // excludes the header.
        data[0] = 106;
        data[1] = (byte)0xa6;
        data[2] = 51;
        data[3] = (byte) (CmdType.Cmd_Type_ShiJianDuan_BuShui.getByteType() & 0xff);
        //拼装时间段补水模式
        String isOpenStr = "00";
        for (int i = 5;i>=0;i--){
            boolean isChecked = guandaoPoints.get(i);
            if(isChecked){
                isOpenStr+="1";
            }else{
                isOpenStr+="0";
            }
        }
        data[4] = (byte) (Integer.parseInt(isOpenStr,2) & 0xff);
        //填充各管道的属性
        for (int i=0;i<6;i++){
            int item = i;
            String start1Str = start1.get(item);
            String end1Str = end1.get(item);
            String start2Str = start2.get(item);
            String end2Str = end2.get(item);
            String start3Str = start3.get(item);
            String end3Str = end3.get(item);

            // Only the third start and end values have their last character removed. The second
            // pair is parsed as plain integers.
            start3Str = start3Str.substring(0,start3Str.length()-1);
            end3Str = end3Str.substring(0,end3Str.length()-1);

            // Pipe i uses bytes 5+8i to 12+8i. The first four bytes are the hour-and-minute style
            // pairs from start1 and end1, and pipe 5 ends at index 52.
            data[4+item*8+1] = (byte) (Integer.parseInt(start1Str.split(":")[0]) & 0xff);
            data[4+item*8+2] = (byte) (Integer.parseInt(start1Str.split(":")[1]) & 0xff);
            data[4+item*8+3] = (byte) (Integer.parseInt(end1Str.split(":")[0]) & 0xff);
            data[4+item*8+4] = (byte) (Integer.parseInt(end1Str.split(":")[1]) & 0xff);

            // The second and third ranges take one byte each, not a pair.
            data[4+item*8+5] = (byte) (Integer.parseInt(start2Str) & 0xff);
            data[4+item*8+6] = (byte) (Integer.parseInt(end2Str) & 0xff);
            data[4+item*8+7] = (byte) (Integer.parseInt(start3Str) & 0xff);
            data[4+item*8+8] = (byte) (Integer.parseInt(end3Str) & 0xff);
        }
        //校验和=SUM（包内容）
        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }

    /**
     * 手动加温
     * @param cacheEdit
     * @return
     */
    public static byte[] getCtrShouDongJiaWen(String cacheEdit) {
        // A three-byte payload region: length 3, type, and the value with its last character
        // removed. The whole frame, including the checksum, is 6 bytes.
        byte[] data = new byte[]{106, -90,(byte) 3, (byte) (CmdType.Cmd_Type_ShouDong_JiaWen.getByteType() & 0xff), (byte) (Integer.parseInt(cacheEdit.substring(0,cacheEdit.length()-1)) & 0xff)};
        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 定时加温
     * @param kaiqisanliuPoints
     * @param start1Edits
     * @param temps
     * @return
     */
    public static byte[] getCtrDingShiJiaWen(List<Boolean> kaiqisanliuPoints, List<String> start1Edits, List<String> temps) {
        //1、总包长=包长+指令序号=4，需要6个散流器的数据=6*3;总计： 4+6*3=22
        byte[] data = new byte[23];
        // The layout is the same as the timed water frame: 23 bytes, a mask, then 3 bytes per
        // entry. Only the type byte and the handling of the third field differ.
        data[0] = 106;
        data[1] = (byte)0xa6;
        data[2] = 21;
        data[3] = (byte) (CmdType.Cmd_Type_DingShi_JiaWen.getByteType() & 0xff);
        //拼装定时加温模式
        String isOpenStr = "00";
        for (int i = 5;i>=0;i--){
            boolean isChecked = kaiqisanliuPoints.get(i);
            if(isChecked){
                isOpenStr+="1";
            }else{
                isOpenStr+="0";
            }
        }
        data[4] = (byte) (Integer.parseInt(isOpenStr,2) & 0xff);
        //填充散流器的属性
        for (int i=0;i<6;i++){
            int item = i;
            String startStr = start1Edits.get(item);
            String tempStr = temps.get(item);


            String py1Big = startStr.split(":")[0];
            String py1Little = startStr.split(":")[1];
            // Unlike the timed water frame, the temperature has its last character removed before
            // parsing.
            tempStr = tempStr.substring(0,tempStr.length()-1);

            data[4+item*3+1] = (byte) (Integer.parseInt(py1Big) & 0xff);
            data[4+item*3+2] = (byte) (Integer.parseInt(py1Little) & 0xff);
            data[4+item*3+3] = (byte) (Integer.parseInt(tempStr) & 0xff);
        }
        //校验和=SUM（包内容）
        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 时间段恒温
     * @param guandaoPoints
     * @param start1Edits
     * @param end1Str
     * @param start2
     * @param end2
     * @return
     */
    public static byte[] getCtrShiJianDuanHengWen(List<Boolean> guandaoPoints, List<String> start1Edits, List<String> end1Str, List<String> start2, List<String> end2) {
        //1、总包长=包长+指令序号=4，需要6个管道的数据=6*6;总计： 4+6*6=42
        byte[] data = new byte[41];
        // The frame is 5 head bytes plus 6 pipes at 6 bytes each, so 41 bytes. The length byte 39
        // excludes the header.
        data[0] = 106;
        data[1] = (byte)0xa6;
        data[2] = 39;
        data[3] = (byte) (CmdType.Cmd_Type_ShiJianDuan_HengWen.getByteType() & 0xff);
        //拼装时间段恒温模式
        String isOpenStr = "00";
        for (int i = 5;i>=0;i--){
            boolean isChecked = guandaoPoints.get(i);
            if(isChecked){
                isOpenStr+="1";
            }else{
                isOpenStr+="0";
            }
        }
        data[4] = (byte) (Integer.parseInt(isOpenStr,2) & 0xff);
        //填充各管道的属性
        for (int i=0;i<6;i++){
            int item = i;
            String start1Str = start1Edits.get(item);
            String end1Str1 = end1Str.get(item);
            String start2Str = start2.get(item);
            String end2Str = end2.get(item);

            // Only the second start and end values have their last character removed. The first
            // pair is split on a colon instead.
            start2Str = start2Str.substring(0,start2Str.length()-1);
            end2Str = end2Str.substring(0,end2Str.length()-1);

            // Pipe i uses bytes 5+6i to 10+6i: the start pair, the end pair, then one byte each
            // for the second start and end.
            data[4+item*6+1] = (byte) (Integer.parseInt(start1Str.split(":")[0]) & 0xff);
            data[4+item*6+2] = (byte) (Integer.parseInt(start1Str.split(":")[1]) & 0xff);
            data[4+item*6+3] = (byte) (Integer.parseInt(end1Str1.split(":")[0]) & 0xff);
            data[4+item*6+4] = (byte) (Integer.parseInt(end1Str1.split(":")[1]) & 0xff);

            data[4+item*6+5] = (byte) (Integer.parseInt(start2Str) & 0xff);
            data[4+item*6+6] = (byte) (Integer.parseInt(end2Str) & 0xff);
        }
        //校验和=SUM（包内容）
        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 温控1
     * @param temp1Str
     * @param cacheTempStr
     * @return
     */
    public static byte[] getCtrWenKong1(String temp1Str, String cacheTempStr) {
        //1、总包长=包长+指令序号=4
        byte[] data = new byte[6];
        // A fixed 6-byte frame: header, length 4, type, and two value bytes.
        data[0] = 106;
        data[1] = (byte)0xa6;
        data[2] = 4;
        data[3] = (byte) (CmdType.Cmd_Type_WenKong_1.getByteType() & 0xff);

        // Both strings lose their last character, so each must be at least one character long.
        temp1Str = temp1Str.substring(0,temp1Str.length()-1);
        cacheTempStr = cacheTempStr.substring(0,cacheTempStr.length()-1);

        // A negative value such as -5 is stored as 251 after masking, which is its
        // two's-complement byte.
        byte temp1Byte = (byte) (Integer.parseInt(temp1Str) & 0xff);
        byte cacheByte = (byte) (Integer.parseInt(cacheTempStr) & 0xff);

        data[4] = temp1Byte;
        data[5] = cacheByte;
        //校验和=SUM（包内容）
        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 温控2
     * @param wenkong2Str
     * @param tempcacheStr
     * @return
     */
    public static byte[] getCtrWenKong2(String wenkong2Str, String tempcacheStr) {
        //1、总包长=包长+指令序号=4
        byte[] data = new byte[6];
        // The layout matches getCtrWenKong1; only the command type differs.
        data[0] = 106;
        data[1] = (byte)0xa6;
        data[2] = 4;
        data[3] = (byte) (CmdType.Cmd_Type_WenKong_2.getByteType() & 0xff);

        wenkong2Str = wenkong2Str.substring(0,wenkong2Str.length()-1);
        tempcacheStr = tempcacheStr.substring(0,tempcacheStr.length()-1);

        byte temp1Byte = (byte) (Integer.parseInt(wenkong2Str) & 0xff);
        byte cacheByte = (byte) (Integer.parseInt(tempcacheStr) & 0xff);

        data[4] = temp1Byte;
        data[5] = cacheByte;
        //校验和=SUM（包内容）
        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }

    /**
     * 液位控制
     * @param temp1Str
     * @param cacheTempStr
     * @return
     */
    public static byte[] getCtrYeWeiKongZhi(String temp1Str, String cacheTempStr) {
        //1、总包长=包长+指令序号=4
        byte[] data = new byte[6];
        // Same shape as the two temperature frames, but the strings are parsed without removing
        // any characters.
        data[0] = 106;
        data[1] = (byte)0xa6;
        data[2] = 4;
        data[3] = (byte) (CmdType.Cmd_Type_YeWei_KongZhi.getByteType() & 0xff);


        byte temp1Byte = (byte) (Integer.parseInt(temp1Str) & 0xff);
        byte cacheByte = (byte) (Integer.parseInt(cacheTempStr) & 0xff);

        data[4] = temp1Byte;
        data[5] = cacheByte;
        //校验和=SUM（包内容）
        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 定时控制
     * @param kaiqisanliuPoints
     * @param startEdits
     * @param minEdits
     * @return
     */
    public static byte[] getCtrDingShiKongZhi(List<Boolean> kaiqisanliuPoints, List<String> startEdits, List<String> minEdits) {
        //1、总包长=包长+指令序号=4，定时控制k=6，需要6个散流器的数据=6*4;总计： 4+6*4=28
        byte[] data = new byte[29];
        // The frame is 5 head bytes plus 6 entries at 4 bytes each, so 29 bytes. The length byte
        // 27 excludes the header.
        data[0] = 106;
        data[1] = (byte)0xa6;
        data[2] = 27;
        data[3] = (byte) (CmdType.Cmd_Type_DingShi_KongZhi.getByteType() & 0xff);
        //拼装定时控制模式
        String isOpenStr = "00";
        for (int i = 5;i>=0;i--){
            boolean isChecked = kaiqisanliuPoints.get(i);
            if(isChecked){
                isOpenStr+="1";
            }else{
                isOpenStr+="0";
            }
        }
        data[4] = (byte) (Integer.parseInt(isOpenStr,2) & 0xff);
        //填充散流器的属性
        for (int i=0;i<6;i++){
            int item = i;
            String startStr = startEdits.get(item);
            String minStr = minEdits.get(item);


            String py1Big = startStr.split(":")[0];
            String py1Little = startStr.split(":")[1];

            // Both strings in each entry must be colon-separated pairs. Each pair becomes two
            // bytes.
            String kongzhiTime1Big = minStr.split(":")[0];
            String kongzhiTime1Little = minStr.split(":")[1];

            // Entry i fills bytes 5+4i to 8+4i, so entry 5 ends at index 28.
            data[4+item*4+1] = (byte) (Integer.parseInt(py1Big) & 0xff);
            data[4+item*4+2] = (byte) (Integer.parseInt(py1Little) & 0xff);
            data[4+item*4+3] = (byte) (Integer.parseInt(kongzhiTime1Big) & 0xff);
            data[4+item*4+4] = (byte) (Integer.parseInt(kongzhiTime1Little) & 0xff);
        }
        //校验和=SUM（包内容）

        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 压力控制
     * @param valueRuSanliuQi
     * @param valueChuSanliuQi
     * @param bianpinzhuqiStr
     * @param guandaohe
     * @return
     */
    public static byte[] getCtrYaLiKongZhi(String valueRuSanliuQi, String valueChuSanliuQi, String bianpinzhuqiStr, String guandaohe) {
        //压力控制
        byte[] data = new byte[8];
        // An 8-byte frame: header, length 6, type, and four value bytes.
        data[0] = 106;
        data[1] = (byte) 0xa6;
        data[2] = 6;
        data[3] = (byte) (CmdType.Cmd_Type_YaLi_KongZhi.getByteType() & 0xff);

        // The two flow values and the pipe value have their last three characters removed. The
        // third value loses only one.
        valueRuSanliuQi = valueRuSanliuQi.substring(0,valueRuSanliuQi.length()-3);
        valueChuSanliuQi = valueChuSanliuQi.substring(0,valueChuSanliuQi.length()-3);
        bianpinzhuqiStr = bianpinzhuqiStr.substring(0,bianpinzhuqiStr.length()-1);

        String guandaoheValueStr = guandaohe.substring(0,guandaohe.length()-3);
        // Decimal readings are sent in tenths, cut toward zero. "1.5" becomes 15 and "1.25"
        // becomes 12. Readings above 25.5 wrap, so 30.0 gives 300, which is stored as 44.
        int ruSanliuQiTenths = (int)(Float.parseFloat(valueRuSanliuQi)*10);
        int chuSanliuQiTenths = (int)(Float.parseFloat(valueChuSanliuQi)*10);
        int guandaoheTenths = (int)(Float.parseFloat(guandaoheValueStr)*10);

        data[4] = (byte) (ruSanliuQiTenths & 0xff);
        data[5] = (byte) (chuSanliuQiTenths & 0xff);
        // The third value is a plain integer byte, not tenths.
        data[6] = (byte) (Integer.parseInt(bianpinzhuqiStr) & 0xff);
        data[7] = (byte) (guandaoheTenths & 0xff);

        //校验和=SUM（包内容）

        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 预设报警
     * @param switchStrings
     * @param rushuiMax
     * @param rushuiMin
     * @param chushuiMax
     * @param chushuiMin
     * @param lunxunMax
     * @param lunxunMin
     * @param tiaowenMax
     * @param tiaoyaEdit
     * @return
     */
    public static byte[] getCtrYuSheBaoJing(List<Boolean> switchStrings, String rushuiMax, String rushuiMin, String chushuiMax, String chushuiMin, String lunxunMax, String lunxunMin, String tiaowenMax, String tiaoyaEdit) {
        //预设报警值设置
        byte[] data = new byte[13];
        // A 13-byte frame: header, length 11, type, an 8-bit switch mask, six range bytes, and one
        // byte each for the two last limits.
        data[0] = 106;
        data[1] = (byte) 0xa6;
        data[2] = 11;
        data[3] = (byte) (CmdType.Cmd_Type_YuShe_BaoJing.getByteType() & 0xff);
        String itemStr = "";
        // All eight switches are packed, from index 7 down to 0, so index 0 is the lowest bit. For
        // example, only switches 0 and 7 give "10000001" = 129. The list needs at least 8 entries.
        for(int i = 7;i>=0;i--){
            if(switchStrings.get(i)){
                itemStr+="1";
            }else{
                itemStr+="0";
            }
        }
        data[4] = (byte) (Integer.parseInt(itemStr, 2) & 0xff);


        // Each limit loses its final character before parsing and is cut to 8 bits.
        data[5] = (byte) (Integer.parseInt(rushuiMax.substring(0,rushuiMax.length()-1)) & 0xff);
        data[6] = (byte) (Integer.parseInt(rushuiMin.substring(0,rushuiMin.length()-1)) & 0xff);
        data[7] = (byte) (Integer.parseInt(chushuiMax.substring(0,chushuiMax.length()-1)) & 0xff);
        data[8] = (byte) (Integer.parseInt(chushuiMin.substring(0,chushuiMin.length()-1)) & 0xff);
        data[9] = (byte) (Integer.parseInt(lunxunMax.substring(0,lunxunMax.length()-1)) & 0xff);
        data[10] = (byte) (Integer.parseInt(lunxunMin.substring(0,lunxunMin.length()-1)) & 0xff);
        data[11] = (byte) (Integer.parseInt(tiaowenMax.substring(0,tiaowenMax.length()-1)) & 0xff);

        // The last limit loses three characters and is sent in tenths, the same way as the
        // pressure frame, so "0.8" gives 8.
        int tiaoyaTenths = (int)(Float.parseFloat(tiaoyaEdit.substring(0,tiaoyaEdit.length()-3))*10);
        data[12] = (byte) (tiaoyaTenths & 0xff);

        //校验和=SUM（包内容）

        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 传感器校正
     * @param typeStr
     * @param degreeStr
     * @return
     */
    public static byte[] getCtrChuanGanQi(String typeStr, String degreeStr) {
        //传感器校正
        byte[] data = new byte[6];
        data[0] = 106;
        data[1] = (byte) 0xa6;
        data[2] = 4;
        data[3] = (byte) (CmdType.Cmd_Type_ChuanGanQi_XiuZheng.getByteType() & 0xff);
        // Only the type string has its last character removed. The degree is parsed as a whole and
        // may be negative, so "-3" is sent as 253.
        String typeTemp = typeStr.substring(0,typeStr.length()-1);
        data[4] = (byte) (Integer.parseInt(typeTemp) & 0xff);
        data[5] = (byte) (Integer.parseInt(degreeStr) & 0xff);

        //校验和=SUM（包内容）

        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 设备时间设置
     * @param shijianStr
     * @param fenzhongStr
     * @param miaoStr
     * @return
     */
    public static byte[] getCtrSheBeiShiJian(String shijianStr, String fenzhongStr, String miaoStr) {
        //设备时间设置
        byte[] data = new byte[7];
        // A 7-byte frame: header, length 5, type, and hour, minute and second taken from text. No
        // range is checked, so any value is cut to 8 bits.
        data[0] = 106;
        data[1] = (byte) 0xa6;
        data[2] = 5;
        data[3] = (byte) (CmdType.Cmd_Type_SheBei_ShiJian.getByteType() & 0xff);
        data[4] = (byte) (Integer.parseInt(shijianStr) & 0xff);
        data[5] = (byte) (Integer.parseInt(fenzhongStr) & 0xff);
        data[6] = (byte) (Integer.parseInt(miaoStr) & 0xff);


        //校验和=SUM（包内容）

        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * 设备密码设置
     * @param password
     * @return
     */
    public static byte[] getCtrSheBeiMiMa(String password) {
        //设备密码设置，每两位数字压缩为一个字节（低位在低4位）
        byte[] data = new byte[6];
        data[0] = 106;
        data[1] = (byte) 0xa6;
        data[2] = 4;
        data[3] = (byte) (CmdType.Cmd_Type_SheBei_MiMa.getByteType() & 0xff);

        // The password must have at least four characters. substring(3) takes everything from the
        // fourth character on, so longer input ends up in that last value. Non-digit characters
        // throw NumberFormatException.
        int one = Integer.parseInt(password.substring(0,1));
        int two = Integer.parseInt(password.substring(1,2));
        int three = Integer.parseInt(password.substring(2,3));
        int four = Integer.parseInt(password.substring(3));

        // Digits are packed two per byte, with the first digit of each pair in the low nibble.
        // "1234" gives 0x21 = 33 and 0x43 = 67.
        byte aByte = (byte) (((two&0x0f)<<4) + one);
        byte bByte = (byte) (((four&0x0f)<<4) + three);
        data[4] = aByte;
        data[5] = bByte;

        //校验和=SUM（包内容）

        byte[] sumByte = SumCheck(data,1);
        byte[] bytesCommand = new byte[data.length+1];
        for (int i = 0; i < data.length; i++) {
            bytesCommand[i] = data[i];
        }
        bytesCommand[bytesCommand.length-1] =sumByte[0];
        return bytesCommand;
    }


    /**
     * Parses the text as a decimal int and returns its lowercase hex, left-padded with zeros.
     * "255" with 4 gives "ff" and then "00ff".
     */
    private static String intToHexString(String string,int padLength){
        String hex = Integer.toHexString(Integer.parseInt(string));
        return getBuLing(hex,padLength);
    }

    /**
     * Adds one zero per recursive call until the string reaches num characters. A string already
     * that long, or longer, is returned unchanged.
     */
    private static String getBuLing(String a,int num){
        if(a.length() < num){
            a = "0"+a;
            return getBuLing(a,num);
        }
        return  a;
    }

    /**
     * 左侧补零至指定长度
     *
     */
    private static String checkLength(String temp,int len){
        // If the string is already longer than len, templen is negative and the loop does not run,
        // so the string is returned as it is.
        int templen = len - temp.length();
        for(int i = 0;i < templen;i++){
            temp = "0" + temp;
        }
        return temp;
    }




    /**
     * 校验和计算（跳过前两个帧头字节，按无符号字节累加）
     */
    public static byte[] SumCheck(byte[] data, int checkType) {
        // Copies everything except the first two bytes. Input shorter than two bytes throws
        // NegativeArraySizeException.
        byte[] dataValue = new byte[data.length-2];

        for (int i= 0;i<dataValue.length;i++){
            dataValue[i] = data[i+2];
        }

        byte[] resultb = new byte[checkType];

        long result = 0;
        for (int i = 0; i < dataValue.length; i++) {
            // Bytes are signed in Java, so 0x100 is added to negative values to get 0 to 255. For
            // example, -15 counts as 241.
            long tmp = dataValue[i];
            if (dataValue[i] < 0) {
                tmp += 0x100;
            }
            // The total is a long, so a long frame cannot overflow it. Only the low bytes are
            // returned.
            result += tmp;
        }
        // Writes the low checkType bytes of the sum, most significant first. With 1, a sum of 260
        // returns 0x04. With 0, an empty array comes back.
        for (int i = 0; i < checkType; i++) {
            resultb[checkType - i - 1] = (byte) ((result >> (8 * i)) & 0xFF);
        }
        return resultb;
    }
}
