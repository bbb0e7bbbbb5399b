/*
 * Walks a Wi-Fi module through setup by sending one AT-style command at a time as UDP to port 988
 * of the current Wi-Fi gateway. startConfiguration seeds the first command and posts
 * runnableTimeSend on the caller's Handler; that runnable resends the current command every two
 * seconds, and each send starts a listener thread. When a reply echoes the current command, the
 * listener cancels the pending resend, createData advances to the next command and the runnable
 * runs again at once. Progress goes back through the Handler as what-codes 111 (sent), 222
 * (reply), 555 (gave up) and 666 (END reached), and stopSend ends the cycle.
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

public class AKeyConfiguration {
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
        // Runs on the Handler's thread. After five sends of one command without an echo it posts
        // 555 and stops, but the Rb=1 command is exempt and is resent with no limit; reaching END
        // posts 666 and stops rescheduling.
        @Override
        public void run() {
            if (sendData.equals("END")){
                Message msg = new Message();
                msg.what = 666;
                AKeyConfiguration.this.handler.sendMessage(msg);
            }else if (sendCount==5 && !sendData.equals("hlkATat+Rb=1\r")){
                Message msg = new Message();
                msg.what = 555;
                AKeyConfiguration.this.handler.sendMessage(msg);
            }else{
                Message msg = new Message();
                msg.what = 111;
                msg.obj = sendData;
                AKeyConfiguration.this.handler.sendMessage(msg);
                sendCount++;
                sendData();
                AKeyConfiguration.this.handler.postDelayed(runnableTimeSend,2000);//定时发送命令
            }
        }
    };

    public AKeyConfiguration(String ssid, String pwd,WifiManager wifi,Context _context){
        wifiSsid = ssid;
        wifiPwd = pwd;
        wifiManager = wifi;
        context = _context;
        sendData = "";
    }

    public AKeyConfiguration(String ssid, String pwd,WifiManager wifi){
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
        // Each call starts a new thread that sends the current command and then keeps receiving on
        // the shared socket. The thread ends through the IOException catch when a receive waits 20
        // s or the socket is closed.
        Log.e("AKeyConfiguration","发送AT命令："+hidePwd(sendData));
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The constructor without a context leaves it null; the gateway then comes from wifiManager.
                String routerIP = context != null ? getWifiRouteIPAddress(context) : Formatter.formatIpAddress(wifiManager.getDhcpInfo().gateway);
                try {
                    // Created once and reused by later sends, so all replies come to one local
                    // port; it is created again after stopSend has closed it.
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
                        String reply = new String(dp.getData(), dp.getOffset(), dp.getLength());
                        dp.getAddress().getHostAddress();
                        Log.e("AKeyConfiguration", "返回数据：\n" + hidePwd(reply));
                        Message msg = new Message();
                        msg.what = 222;
                        msg.obj = reply;
                        AKeyConfiguration.this.handler.sendMessage(msg);
                        //设备回显了当前命令，发送下一条
                        if (reply.indexOf(sendData)>=0){
                            // Removing the delayed resend before posting keeps only one resend
                            // chain alive.
                            AKeyConfiguration.this.handler.removeCallbacks(runnableTimeSend);
                            createData();
                            AKeyConfiguration.this.handler.post(runnableTimeSend);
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

    public void startConfiguration() {
        // handler must be set before this call; clearing sendData makes createData start again
        // from the first command.
        sendData = "";
        createData();
        handler.post(runnableTimeSend);
    }
    /**
     * Order: WM=2, WA=0, SSID, SSID length, Sam, password, password length, dhcp=1, Rb=1, then
     * END. Each step is found by matching the previous command exactly, so wifiSsid and wifiPwd must
     * not change mid-run. An unmatched value is left as is.
     */
    private void createData(){
        if (sendData.equals(""))//第一次执行
        {
            sendData = "hlkATat+WM=2\r";
        }else if (sendData.equals("hlkATat+WM=2\r"))//第二次执行
        {
            sendData = "hlkATat+WA=0\r";
        }else if (sendData.equals("hlkATat+WA=0\r"))
        {
            sendData = "hlkATat+Sssid="+wifiSsid+"\r";
        }else if (sendData.equals("hlkATat+Sssid="+wifiSsid+"\r"))
        {
            // Example: SSID "home" is sent as hlkATat+Sssid=home\r and then hlkATat+Sssidl=4\r,
            // where the length counts Java chars.
            sendData = "hlkATat+Sssidl="+wifiSsid.length()+"\r";
        }else if (sendData.equals("hlkATat+Sssidl="+wifiSsid.length()+"\r"))
        {
            // Sam=0 is chosen for an empty password and Sam=9 for any other; the password and its
            // length commands follow in both cases.
            if (wifiPwd.length() == 0){
                sendData = "hlkATat+Sam=0\r";
            }else{
                sendData = "hlkATat+Sam=9\r";
            }
        }else if (sendData.equals("hlkATat+Sam=0\r")||sendData.equals("hlkATat+Sam=9\r"))
        {
            sendData = "hlkATat+Spw="+wifiPwd+"\r";
        }else if (sendData.equals("hlkATat+Spw="+wifiPwd+"\r"))
        {
            sendData = "hlkATat+Spwl="+wifiPwd.length()+"\r";
        }else if (sendData.equals("hlkATat+Spwl="+wifiPwd.length()+"\r"))
        {
            sendData = "hlkATat+dhcp=1\r";
        }else if (sendData.equals("hlkATat+dhcp=1\r"))
        {
            sendData = "hlkATat+Rb=1\r";
        }else if (sendData.equals("hlkATat+Rb=1\r"))
        {
            sendData = "END";
        }
        // Resetting the counter gives each new command its own budget of five sends.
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
    private String getWifiRouteIPAddress(Context context) {
        WifiManager wifi_service = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcpInfo = wifi_service.getDhcpInfo();
        // formatIpAddress reads the int low byte first, the order DhcpInfo uses.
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
        // Same low-byte-first order as getSelfIP, e.g. 0x0101A8C0 gives 192.168.1.1.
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
