/*
 * Gathers the app's shared constants and a set of static helpers, with no instances and no mutable
 * state. The constants are broadcast action and extra keys, preference keys, device state codes,
 * the LAN port, and fixed command frames kept as hex text. The helpers convert between text, hex
 * digits, bytes and bit strings, compute additive checksums, shift an HH:mm clock time between
 * local time and GMT, and check which activity is on top. hexStringToBytes and bytesToHexString
 * are inverses: two hex digits become one byte, and each byte becomes two lowercase digits again.
 */
package com.example.mytt;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class BaseVolume {
    /**
     * Login
     */
    public static final String LOGIN = "LOGIN";
    /**
     * Configer success
     */
    public static final String BROADCAST_CONFIG_SUCCESS = "BROADCAST_CONFIG_SUCCESS";
    /**
     * DEVICE_LOGIN
     */
    public static final String DEVICE_LOGIN = "DEVICE_LOGIN";
    /**
     * CONNECT_DEVICE_OK
     */
    public static final String CONNECT_DEVICE_OK = "CONNECT_DEVICE_OK";

    /**
     * 发送数据的值
     */
    public static final String SEND_DATA = "SEND_DATA";
    public static final String SEND_DATA_MSG = "SEND_DATA_MSG";


    /**
     * SOCKET_ON_COLSED
     */
    public static final String SOCKET_ON_COLSED = "SOCKET_ON_COLSED";
    /**
     * SOCKET_ON_CONNECTED
     */
    public static final String SOCKET_ON_CONNECTED = "SOCKET_ON_CONNECTED";
    public static final String DEVICE_HEART = "DEVICE_HEART";
    public static final String SEND_COUNT = "SEND_COUNT";
    public static final String RETURN_COUNT = "RETURN_COUNT";
    public static final String RETURN_MESSAGE = "RETURN_MESSAGE";
    public static final String LISTENER_STATE_OPEN = "LISTENER_STATE_OPEN";
    public static final String LISTENER_STATE_CLOSE = "LISTENER_STATE_CLOSE";
    public static final String UPDATE_CMD_LISTENER = "UPDATE_CMD_LISTENER";
    public static final String UPDATE_PWD = "UPDATE_PWD";
    public static final String UPDATE_CMD = "UPDATE_CMD";
    public static final String UPDATE_BTN_NAME = "UPDATE_BTN_NAME";
    public static final String UPDATE_BTN_NUMBER = "UPDATE_BTN_NUMBER";
    /**
     * 网络接收数据BYTE
     */
    public static final String BROADCAST_RECVPIPE_BYTE_LAN = "BROADCAST_RECVPIPE_BYTE_LAN";
    /**
     * 网络接收数据String
     */
    public static final String BROADCAST_RECVPIPE_STRING_LAN = "BROADCAST_RECVPIPE_STRING_LAN";
    /**
     * 网络接收数据BYTE
     */
    public static final String BROADCAST_RECVPIPE_BYTE_WAN = "BROADCAST_RECVPIPE_BYTE_WAN";
    /**
     * 网络接收数据String
     */
    public static final String BROADCAST_RECVPIPE_STRING_WAN = "BROADCAST_RECVPIPE_STRING_WAN";
    /**
     * 向设备发送控制指令String
     */
    public static final String CONTROL_DEVICE_STRING = "CONTROL_DEVICE_STRING";
    /**
     * 向设备发送控制指令 Byte
     */
    public static final String CONTROL_DEVICE_BYTE = "CONTROL_DEVICE_BYTE";
    public static final String ALARM_INFO_SHOW = "ALARM_INFO_SHOW";
    public static final String ADD_TIMER = "ADD_TIMER";
    public static final String ADD_NEW_DEVICE = "ADD_NEW_DEVICE";
    public static final String DEVICE_PWD = "DEVICE_PWD";
    public static final String DEVICE_MAC = "DEVICE_MAC";
    public static final String DEVICE_USER = "DEVICE_USER";
    public static final String DEVICE = "DEVICE";
    public static final String DB_NAME = "device.db";
    /**
     * 设备查询
     */
    public static final int FIND_DEVICE = 123321;
    /**
     * 设备配置
     */
    public static final int CONFIG_DEVICE = 222;
    /**
     * 停止设备搜索/配置
     */
    public static final int STOP = 333;
    /**
     * 查询结果
     */
    public static final int TASK_RESULT = 999;
    /**
     * 设备状态
     */
    public static final int DEVICE_STATE_NOT_HAVE = 0;
    /**
     * The state codes are distinct ints, and connecting is the only negative one, so they are
     * matched by equality rather than by range.
     */
    public static final int DEVICE_STATE_CONNECTING = -1;
    public static final int DEVICE_STATE_ON_LINE = 1;
    public static final int DEVICE_STATE_OFF_LINE = 2;
    public static final int DEVICE_STATE_NOT_ACTIVE = 3;
    public static final int DEVICE_STATE_NOT_SUB = 4;
    public static final int DEVICE_STATE_PWD_ERROR = 5;

    /**
     * lan的端口
     */
    public static final int LAN_PORT = 8080;
    /**
     * UDP广播查找设备类型名称
     */
    public static final String DEVICE_UDP_TYPE_NAME = "HLK-RM08K_GC";
    public static final String COMMAND_HEAD = "6aa6";
    /**
     * 手机连接的wifi热点 前缀
     */
    public static final String DEVICE_WIFI_NAME = "RC_";


    /**
     * Each frame is 40 hex digits, so hexStringToBytes turns it into 20 bytes.
     */
    public static final String CONTROL_SWITCH_OPEN = "AA01000101FFFFFFFFFFFFFFFFFFFFFFFF6405BB";
    public static final String CONTROL_SWITCH_CLOSE = "AA01000100FFFFFFFFFFFFFFFFFFFFFFFF6404BB";
    public static final String QUERY_SWITCH_STATE = "AA01000200FFFFFFFFFFFFFFFFFFFFFFFF6405BB";
    public static final String QUERY_TIME_INFO = "AA01000200FFFFFFFFFFFF01FFFFFFFFFF6407BB";
    public static final String QUERY_DELAY_INFO = "AA01000200FFFFFFFFFFFF02FFFFFFFFFF6408BB";
    public static final String DELETE_DELAY_INFO = "AA01000100FFFFFFFFFFFF02F0001F0000641BBB";


    /**
     * 供用户名
     */
    public static final String SharedPreferencesUser = "SharedPreferencesUser";
    public static final String SharedPreferencesPwd = "SharedPreferencesPwd";
    public static final String SharedPreferencesTest = "SharedPreferencesTest";
    public static final String IS_FIRST_POLICY = "IS_FIRST_POLICY";
    public static final String CLEAR_ALARM_INFO = "CLEAR_ALARM_INFO";

    /**
     * These frames are lowercase, which hexStringToBytes accepts because it uppercases its input
     * before decoding.
     */
    public static final String LIGHT_ALL_OPEN = "aa01000100010100020100000000000000646bbb";
    public static final String LIGHT_ONE_OPEN = "aa01000100ff0000ff0000ff0000ff000064f5bb";
    public static final String LIGHT_TWO_OPEN = "aa01010100ff0000ff0000ff0000ff000064f4bb";
    public static final String LIGHT_THREE_OPEN = "aa01020100ff0000ff0000ff0000ff000064f3bb";
    public static final String LIGHT_ALL_CLOSE = "aa01000101010101020101000000000000646ebb";
    public static final String LIGHT_ONE_CLOSE = "aa01000101ff0000ff0000ff0000ff000064f4bb";
    public static final String LIGHT_TWO_CLOSE = "aa01010101ff0000ff0000ff0000ff000064f3bb";
    public static final String LIGHT_THREE_CLOSE = "aa01020101ff0000ff0000ff0000ff000064f2bb";
    public static final String LOOK_LIGHT_STATE = "aa01000200010200020200ff0000ff000064ebbb";
    /**
     * These are kept in lowercase, the case bytesToHexString produces, so a plain string
     * comparison with its output can match.
     */
    public static final String RETURN_LIGHT_ONE_OPEN = "cc01000100ff0100ff0100ffffffffffff6400dd";
    public static final String RETURN_LIGHT_TWO_OPEN = "cc01010100ff0100ff0100ffffffffffff6400dd";
    public static final String RETURN_LIGHT_THREE_OPEN = "cc01020100ff0100ff0100ffffffffffff6400dd";
    public static final String RETURN_LIGHT_ONE_CLOSE = "cc01000101ff0100ff0100ffffffffffff6400dd";
    public static final String RETURN_LIGHT_TWO_CLOSE = "cc01010101ff0100ff0100ffffffffffff6400dd";
    public static final String RETURN_LIGHT_THREE_CLOSE = "cc01020101ff0100ff0100ffffffffffff6400dd";


    public static final String Update_JiDianQi_ChuanGanQi = "Update_JiDianQi_ChuanGanQi";
    public static final String Update_JiDianQi_ChuanGanQi_ShuiDian = "Update_JiDianQi_ChuanGanQi_ShuiDian";


    /**
     * 字符串转16进制
     *
     * @param bytes
     * @return
     */
    public static String toHexString(String bytes) {
        // Each char becomes its code in hex with no padding and no separator, so "AB" gives "4142"
        // but a char below 0x10 gives only one digit.
        String str = "";
        for (int i = 0; i < bytes.length(); i++) {
            str = str + Integer.toHexString(bytes.charAt(i));
        }
        return str;
    }

    /**
     * 十六进制串转化为byte数组
     *
     * @return the array of byte
     */
    public static byte[] hexStringToBytes(String... strs) {
        // Concatenates the decoded bytes of every argument in order, so ("aa01", "bb") gives the
        // three bytes AA 01 BB.
        List<Byte> byteList = new ArrayList<>();
        for (String str : strs) {
            // With a String argument this resolves to the single-String overload below, not back
            // to this varargs method.
            byte[] bytes = hexStringToBytes(str);
            for (int j = 0; j < bytes.length; j++) {
                byteList.add(bytes[j]);
            }
        }

        // toArray yields boxed Byte objects, and the cast below unboxes each one into the
        // primitive result.
        Object[] objects = byteList.toArray();

        byte[] result = new byte[objects.length];
        for (int i = 0; i < objects.length; i++) {
            result[i] = (byte) objects[i];
        }

        return result;
    }

    public static byte[] hexStringToBytes(String hexString) {
        // Null or empty input gives null rather than an empty array.
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        // Uppercasing lets lowercase digits match the uppercase lookup table in charToByte.
        hexString = hexString.toUpperCase();
        // An odd-length string loses its last digit: "ABC" decodes to the single byte 0xAB.
        int varLen = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        byte[] d = new byte[varLen];
        for (int i = 0; i < varLen; i++) {
            int pos = i * 2;
            // The first digit is the high nibble and the second the low one: "6A" gives 6 << 4 |
            // 10 = 0x6A.
            d[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return d;
    }

    private static byte charToByte(char c) {
        // A digit's position in the table equals its value, so indexOf gives the nibble directly.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }

    /**
     * Convert byte[] to hex
     * string.这里我们可以将byte转换成int，然后利用Integer.toHexString(int)来转换成16进制字符串。
     *
     * @param src byte[] data
     * @return hex string
     */
    public static String bytesToHexString(byte[] src) {

        StringBuilder stringBuilder = new StringBuilder("");
        // Null or empty input gives null, not an empty string.
        if (src == null || src.length <= 0) {
            return null;
        }
        for (int i = 0; i < src.length; i++) {
            //之所以用byte和0x ff相与，是因为int是32位，与上0xff可以将高的24位置零灰常重要哦，消除了元数据的高位数据的影响
            int v = src[i] & 0xFF;
            String hv = Integer.toHexString(v);
            // Values below 0x10 are zero-padded, so 0x05 becomes "05" and every byte takes two
            // lowercase digits.
            if (hv.length() < 2) {
                stringBuilder.append(0);
            }
            //将字符串追加到stringbuilderd对象中去。
            stringBuilder.append(hv);
        }
        return stringBuilder.toString();

    }

    /**
     * Copies count bytes starting at begin; begin + count must not exceed src.length, or the copy
     * throws ArrayIndexOutOfBoundsException.
     */
    public static byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i = begin; i < begin + count; i++) bs[i - begin] = src[i];
        return bs;
    }

    /**
     * Uses standard Java serialization. If obj is not Serializable, the IOException is caught and
     * null is returned.
     */
    public static byte[] toByteArray(Object obj) {
        byte[] bytes = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(obj);
            oos.flush();
            bytes = bos.toByteArray();
            oos.close();
            bos.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
        return bytes;
    }


    /**
     * 转换字母大小写
     **/
    public static String exChangeMax(String a) {
        // Each char that equals its lowercase form is replaced with its uppercase form, so "aB1"
        // becomes "AB1"; digits and symbols stay unchanged.
        for (int i = 0; i < a.length(); i++) {
            if (a.substring(i, i + 1).equals(a.substring(i, i + 1).toLowerCase())) {
                a = a.substring(0, i) + a.substring(i, i + 1).toUpperCase() + a.substring(i + 1);
            }
        }
        return a;
    }

    /**
     * 获取时间
     *
     * @return 14:20:30 120
     */
    public static String getTime() {
        // "kk" counts hours 1 to 24, so midnight prints as 24, and SS prints the milliseconds with
        // at least two digits, so 120 ms prints as "120".
        SimpleDateFormat format = new SimpleDateFormat("kk:mm:ss SS");
        Date curDate = new Date();
        return format.format(curDate);
    }

    /**
     * Expects decimal char codes separated by commas: "72,105" gives "Hi". A non-numeric part
     * throws NumberFormatException.
     */
    public static String asciiToString(String value) {
        StringBuffer sbu = new StringBuffer();
        //如果是采用特殊符号间隔,可替换
        String[] chars = value.split(",");
        for (int i = 0; i < chars.length; i++) {
            sbu.append((char) Integer.parseInt(chars[i]));
        }
        return sbu.toString();
    }

    public static String getHexBinString(byte[] bs) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bs.length; i++) {
            // For a byte argument, %02X prints its unsigned value, so (byte) 0xFF shows as "FF".
            // Every byte is followed by a space, including the last: {0x0A, 0xFF} gives "0A FF ".
            buffer.append(String.format("%02X", bs[i]) + " ");
        }
        return buffer.toString();
    }

    /**
     * 计算校验位
     *
     * @param bytes
     * @return
     */
    public static String getCheck(byte[] bytes) {
        int temp = 0;
        for (byte aByte : bytes) {
            // Bytes are added as unsigned values. For {0x01, 0x02} the sum is 3, 256 - 3 = 253,
            // and the result is "fd".
            temp = temp + (aByte & 0xFF);
        }
        // Keeps only the low eight bits of the sum.
        if (temp > 255) {
            temp = temp % 256;
        }
        // The outer modulo maps a sum of 0 to 0 rather than 256, so the result always stays within
        // two hex digits. Adding this value to the byte sum gives a multiple of 256.
        int hl = (256 - temp) % 256;// 取补码
        String value = Integer.toHexString(hl);
        if (value.length() < 2) {
            value = "0" + value;
        }
        return value;
    }

    /**
     * 计算校验位
     *
     * @param data
     * @param byteCount
     * @return
     */
    public static byte[] SumCheck(byte[] data, int byteCount) {
        // Returns the unsigned byte sum as a big-endian number in byteCount bytes, dropping higher
        // bytes. For data {0xFF, 0x02} the sum is 257 = 0x0101, so byteCount 2 gives {0x01, 0x01}
        // and byteCount 1 gives {0x01}.
        byte[] ret = new byte[byteCount];

        long sum = 0;
        // Bytes are added as unsigned values 0..255.
        for (byte anData : data) {
            long mid = anData;
            if (mid < 0) {
                mid += 256;
            }
            sum += mid;
        }
        for (int i = 0; i < ret.length; i++) {
            // Byte i counts from the least significant end and is stored from the end of ret.
            long l = (sum >> (i * 8)) & 255;
            ret[ret.length - i - 1] = (byte) l;
        }
        return ret;
    }


    public static String hexString2binaryString(String hexString) {
        // Null or odd-length input gives null. A non-hex digit makes parseInt throw
        // NumberFormatException.
        if (hexString == null || hexString.length() % 2 != 0) {
            return null;
        }
        String bString = "", tmp;
        for (int i = 0; i < hexString.length(); i++) {
            // Prefixing "0000" and keeping the last four chars pads every digit to four bits: "a5"
            // gives "10100101".
            tmp = "0000"
                    + Integer.toBinaryString(Integer.parseInt(hexString
                    .substring(i, i + 1), 16));
            bString += tmp.substring(tmp.length() - 4);
        }
        return bString;
    }

    /**
     * Time is expected as "HH:mm". It replaces the time part of today's local date string, and
     * that moment is re-formatted in GMT. In a zone at UTC+8, "08:30" gives "00:30". Because
     * today's date is used, today's offset applies, including any daylight saving shift.
     */
    public static String TimeToGMT(String Time) {
        String formatDate = "yyyy-MM-dd HH:mm";

        SimpleDateFormat format = new SimpleDateFormat(formatDate);
        Date date = new Date(System.currentTimeMillis());

        String currentTime = format.format(date);
        // Drops the trailing five chars ("HH:mm") of the current date-time and appends the given
        // time.
        String aimTime = currentTime.substring(0, currentTime.length() - 5) + Time;

        format = new SimpleDateFormat(formatDate, Locale.ENGLISH);
        format.setTimeZone(TimeZone.getDefault());
        try {
            long times = format.parse(aimTime).getTime();
            // TimeZone.getTimeZone falls back to GMT for an ID it does not recognise, so the
            // output is formatted in GMT.
            format.setTimeZone(TimeZone.getTimeZone("GMT00:00"));
            String datebefore = format.format(times);
            Log.e("saveTimer", "转成格林威治时间：" + datebefore);
            // Keeps only the trailing "HH:mm" of the GMT result. A parse failure returns an empty
            // string instead.
            return datebefore.substring(datebefore.length() - 5);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String getNowGMTime() {
        Date d = new Date();
        DateFormat gmtFormat = DateFormat.getDateTimeInstance(DateFormat.LONG,
                DateFormat.LONG);
        TimeZone destTz = gmtFormat.getTimeZone();
        System.out.println("IST Time: " + gmtFormat.format(d));
        // The zone offset comes in milliseconds. At UTC+8 it is 28 800 000, which gives 480
        // minutes and hour offset 8.
        int minuteOffset = destTz.getOffset(d.getTime()) / (1000 * 60);
        int hourOffset = minuteOffset / 60;
        System.out.println("GMT Time"
                + (hourOffset >= 0 ? "+" + hourOffset : hourOffset) + ":"
                + minuteOffset);

        gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT Time"
                + (hourOffset < 0 ? "" : "+") + hourOffset + ":"
                + minuteOffset));
        return gmtFormat.format(d);
    }

    /**
     * The inverse of TimeToGMT. An "HH:mm" time in GMT is placed on a fixed calendar day, parsed
     * as GMT and re-formatted in the default zone. In a zone at UTC+8, "06:00" gives "14:00".
     */
    public static String GMTToLocal(String time) {


        String formatDate = "yyyy-MM-dd HH:mm";
        time = "2017年10月24日  " + time;
        // Replaces the CJK year, month and day markers with dashes so the text fits the yyyy-MM-dd
        // part of the pattern.
        time = time.replace("年", "-").replace("月", "-").replace("日", "");

        SimpleDateFormat format = new SimpleDateFormat(formatDate, Locale.ENGLISH);


        try {
            format.setTimeZone(TimeZone.getTimeZone("GMT00:00"));

            long datebefore = format.parse(time).getTime();
            format.setTimeZone(TimeZone.getDefault());
            String afterTime = format.format(datebefore);
            return afterTime.substring(afterTime.length() - 5);
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure it returns a fixed literal string instead of an HH:mm value.
            return "2017年10月24日 GMT+00:0006:22:44";
        }


    }

    //二进制 转十六进制
    public static String BToH(String B) {
        // The bit string goes through decimal text first: "1010" becomes "10" in toD, then "a".
        return Integer.toHexString(Integer.valueOf(toD(B, 2)));
    }

    //按进制 转十进制
    public static String toD(String str, int s) {
        int res = 0;
        for (int i = 0; i < str.length(); i++) {
            // Adds each digit's value times s raised to its position from the right: ("ff", 16)
            // gives 15*16 + 15 = 255. Results beyond the int range do not fit in the int result.
            int a = (int) (formatting(str.substring(i, i + 1)) * Math.pow(s, str.length() - i - 1));
            res += a;
        }
        return String.valueOf(res);
    }

    //解析 十六进制字符
    public static int formatting(String str) {
        // Only "0" to "9" and lowercase "a" to "f" are recognised. Any other input, including
        // uppercase "A", yields 0.
        int i = 0;
        for (int c = 0; c < 10; c++) {
            if (str.equals(String.valueOf(c))) {
                i = c;
            }
        }
        int i2 = str.equals("a") ? 10 : i;
        int i3 = str.equals("b") ? 11 : i2;
        int i4 = str.equals("c") ? 12 : i3;
        int i5 = str.equals("d") ? 13 : i4;
        int i6 = str.equals("e") ? 14 : i5;
        return str.equals("f") ? 15 : i6;

    }


    //格式化 十六进制
    public static String formattingH(int s) {
        // The inverse of formatting for 0 to 15. Other values come back as decimal text, so 16
        // gives "16".
        String str = String.valueOf(s);
        str = (s == 10) ? "a" : str;
        str = (s == 11) ? "b" : str;
        str = (s == 12) ? "c" : str;
        str = (s == 13) ? "d" : str;
        str = (s == 14) ? "e" : str;
        str = (s == 15) ? "f" : str;
        return str;
    }


    public static String getNowTime() {
        // "HH" gives hours 0 to 23, unlike the "kk" used in getTime.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(System.currentTimeMillis());
        return format.format(date);
    }

    /**
     * 判断某个界面是否在前台
     *
     * @param context   Context
     * @param className 界面的类名
     * @return 是否在前台显示
     */
    public static boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for only the single top task. On newer Android releases this deprecated call
        // reports only the caller's own tasks.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            // topActivity holds a fully qualified class name, so className must include the
            // package.
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }

        return false;
    }


}
