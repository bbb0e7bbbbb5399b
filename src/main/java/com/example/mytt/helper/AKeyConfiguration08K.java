/*
 * Passes a Wi-Fi SSID and password to a module by sending one block of AT-style commands separated
 * by CRLF, as UDP to port 988 of the current Wi-Fi gateway. startConfiguration builds the block
 * and posts runnableTimeSend on the caller's Handler; that runnable resends the same block every
 * two seconds, and each send starts a listener thread. Each send is reported with what-code 111
 * and each reply with 222. 666 is posted when a reply contains the apply confirmation, and again
 * once five sends are done. stopSend cancels the resends and closes the socket.
 */
package com.example.mytt.helper;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class AKeyConfiguration08K {
    private Context context;
    /**
     * 套接字
     */
    private DatagramSocket udpSocket;
     String strip = "";

     String str = "";

     String wifiSsid = "";
     String strparam = "";
     String wifiPwd = "";

     int ip=0;
    String sendData = "";
    WifiManager wifiManager;

    Handler handler;

    private static DhcpInfo dhcpInfo;

    //循环发送命令辅助runnable
    Runnable runnableTimeSend =  new Runnable() {
        @Override
        public void run() {
            // Replies are not checked here: the block goes out on five ticks two seconds apart,
            // and the sixth tick posts 666 and stops rescheduling.
            if (sendCount==5){
                Message msg = new Message();
                msg.what = 666;
                AKeyConfiguration08K.this.handler.sendMessage(msg);
            }
            else{
                Message msg = new Message();
                msg.what = 111;
                msg.obj = sendData;
                AKeyConfiguration08K.this.handler.sendMessage(msg);
                sendCount++;
                sendData();
                AKeyConfiguration08K.this.handler.postDelayed(runnableTimeSend,2000);//定时发送命令
            }
        }

    };

    public AKeyConfiguration08K(String ssid, String pwd, WifiManager wifi,Context _context){
        wifiSsid = ssid;
        wifiPwd = pwd;
        wifiManager = wifi;
         context = _context;
        sendData = "";
    }

    public AKeyConfiguration08K(String ssid, String pwd, WifiManager wifi){
        wifiSsid = ssid;
        wifiPwd = pwd;
        wifiManager = wifi;
        sendData = "";
    }

    public void setHandler(Handler _handler){
        handler = _handler;
    }

    /**
     * 发送当前命令并监听返回的数据
     */
    private void sendData(){
        // Each call starts a new thread that sends the block and then keeps receiving on the
        // shared socket. The thread ends through the IOException catch after 20 s with no reply or
        // when stopSend closes the socket.
        Log.e("AKeyConfiguration","发送AT命令："+hidePwd(sendData));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The constructor without a context leaves it null; the gateway then comes from wifiManager.
                String routerIP = context != null ? getWifiRouteIPAddress(context) : Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
                try {
                    // Created once and reused by later sends; it is created again after stopSend
                    // has closed it.
                    if (udpSocket == null || udpSocket.isClosed()) {
                        udpSocket = new DatagramSocket();
                    }
                    InetAddress serverAddr = InetAddress.getByName(routerIP);
                    byte[] data = sendData.getBytes("utf8");
                    DatagramPacket datapack = new DatagramPacket(data, data.length, serverAddr, 988);
                    udpSocket.send(datapack);
                    while(true)
                    {
                        // A reply longer than 256 bytes is cut to that size.
                        byte[] buf = new byte[256];
                        DatagramPacket dp = new DatagramPacket(buf, buf.length);
                        udpSocket.setSoTimeout(20000);// 设置超时，为20000ms
                        udpSocket.receive(dp);// 阻塞进程直到使用receive()方法接收到数据包或出现超时错误
                        String msg = new String(dp.getData(), dp.getOffset(), dp.getLength());
                        dp.getAddress().getHostAddress();
                        Log.e("AKeyConfiguration", "返回数据：\n" + hidePwd(msg));

                        Message msg1 = new Message();
                        msg1.what = 222;
                        msg1.obj = msg;
                        AKeyConfiguration08K.this.handler.sendMessage(msg1);
                        //设备确认应用配置
                        if (msg.indexOf("at+RApply=1")>=0){
                            // Only a what-code is posted; the scheduled resends keep running until
                            // the six ticks are done or stopSend removes them.
                            AKeyConfiguration08K.this.handler.sendEmptyMessage(666);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    //日志中隐藏WiFi密码
    private String hidePwd(String text) {
        // An empty password is skipped because replacing an empty string would insert asterisks
        // between every character.
        if (wifiPwd == null || wifiPwd.length() == 0) {
            return text;
        }
        return text.replace(wifiPwd, "******");
    }

    /**
     * The handler must be set first; each call rebuilds the block from wifiSsid and wifiPwd.
     */
    public void startConfiguration() {
            sendData = "";
            createData();
            handler.post(runnableTimeSend);
    }
    private void createData(){

            // The whole sequence goes out as one payload. With SSID "home" and an empty password
            // it contains hlkATat+STASsid=home\r\n, hlkATat+STAEncType=0\r\n and
            // hlkATat+STAPasswd=\r\n among the fixed lines.
            sendData = "hlkATat+Netmode=2\r\n";
            sendData += "hlkATat+Dhcpd=0 \r\n";
            sendData += "hlkATat+Dhcpc=1 \r\n";
            sendData += "hlkATat+STASsid="+wifiSsid+"\r\n";
            // Encryption type 0 goes with an empty password and 6 with any other; the password
            // line is sent in both cases.
            if (wifiPwd.length() == 0){
                sendData += "hlkATat+STAEncType=0\r\n";
            }else {
                sendData += "hlkATat+STAEncType=6\r\n";
            }
            sendData += "hlkATat+STAPasswd="+wifiPwd+"\r\n";
            sendData += "hlkATat+Save=1 \r\n";
            sendData += "hlkATat+Apply=1 \r\n";

        // Resetting gives the new block a fresh count of five sends.
        sendCount = 0;
    }
    private int sendCount = 0;
    public void stopSend(){
        // Closing the socket also makes a listener blocked in receive throw, which ends its
        // thread.
        handler.removeCallbacks(runnableTimeSend);
        if (udpSocket != null) {
            udpSocket.close();
        }
    }


    /**
     * 获取 网关  ip
     *
     * @param context
     * @return
     */
    public static String getWifiRouteIPAddress(Context context) {
        // Public and static, so it can be called without an instance; the gateway int is formatted
        // low byte first.
        WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        String routeIp = Formatter.formatIpAddress(dhcpInfo.gateway);
        Log.e("getWifiRouteIPAddress", "wifi route ip：" + routeIp);
        return routeIp;
    }

    /**
     * 获取 自身ip
     * @param context
     * @return
     */
    private String getSelfIP(Context context) {
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        // 0 means the phone has no Wi-Fi address, so null is returned.
        if (ipAddress == 0)
            return null;
        // The low byte is printed first: 0x0101A8C0 gives 192.168.1.1.
        return ((ipAddress & 0xff) + "." + (ipAddress >> 8 & 0xff) + "."
                + (ipAddress >> 16 & 0xff) + "." + (ipAddress >> 24 & 0xff));
    }

    /**
     * 将byte型的IP转为String型
     *
     * @param i IP
     * @return String型IP地址
     */
    private String intToIp(int i) {
        // Same low-byte-first order as getSelfIP.
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * Opens a TCP connection to port 80 of destination, writes the given bytes in 80-byte chunks
     * and closes the connection; any error is only printed.
     */
    public class SendPost extends Thread {
        private String url = "";
        private byte[] byteCommand;

        public SendPost(String destination, byte[] command) {
            url = destination;
            byteCommand = command;
        }

        @Override
        public void run() {
            try (Socket socket = new Socket(url, 80)) {
                InputStream is = new ByteArrayInputStream(this.byteCommand);

                OutputStream os = socket.getOutputStream();
                byte[] buffer = new byte[80];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
                os.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
