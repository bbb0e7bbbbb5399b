/*
 * Receives data for one device's TCP channel and rebroadcasts it. The run loop waits while the
 * network or channel is unavailable and otherwise calls readSocket, which blocks on the client's
 * Selector. readSocket reads each readable key and sends the bytes as a hex string in a system
 * broadcast tagged with the device ID. When the peer closes, the thread stops itself and removes
 * its client from the parent's socketMap. Because isStart is volatile, a setStart(false) call from
 * another thread also ends the loop.
 */
package com.example.mytt.udpTest;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.mytt.service.BaseServiceData;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

/**
 * | 输入线程类 |
 */
public class SocketInputThread extends Thread {

    /**
     * | 常量 |
     */
    public static final int LEN_COMMAND_REQUEST_TOTAL = 40;
    private volatile boolean isStart = true;
    private SocketThreadManager parent = null;
    /**
     * 自己所属的TCP通道。
     * 特别注意：TCP通道有可能因为远程终端断线或者心跳检测失败等原因，导致动态变更！
     * 所以，收到远程终端命令后，必须动态把传入的最新的对应同一DeviceID的TCP通道对象填入！
     * */
    private TCPClient tcp = null;
    private String processData = "";
    private String newData = "";
    private Context context;

    /**
     * | 方法 |
     */
    public SocketInputThread(Context context, SocketThreadManager parent, TCPClient tcp) {
        this.tcp = tcp;
        this.parent = parent;
        this.context = context;
    }

    public void setStart(boolean isStart) {
        this.isStart = isStart;
    }

    @Override
    public void run() {
        // When the network is down or tcp is null, the loop repeats at once without sleeping.
        while (isStart) {
            if (!NetManager.instance(context).isNetworkConnected()) {
                continue;
            }
            // 如果为空，就等待
            if (this.tcp == null) {
                continue;
            } else if (!this.tcp.isConnect()) {
                /**
                 * 如果连接已断开。如果外部没有处理，进行等待。（外部有可能正在进行重连）
                 * */
                try {
                    // SOCKET_SLEEP_SECOND is 1, so this waits 100 ms. readSocket is still called
                    // afterwards and returns at once if the client has no selector.
                    sleep(Const.SOCKET_SLEEP_SECOND * 100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // 接收数据
            readSocket(tcp);
        }
    }

    public void readSocket(TCPClient tcpClient) {
        Selector selector = tcpClient.getSelector();
        if (null == selector)
            return;
        try {
            // select blocks until a key is ready, and a return of 0 ends this call so run can call
            // readSocket again.
            while (selector.select() > 0) {

                Set<SelectionKey> selectedKeys = selector.selectedKeys();
                Iterator<SelectionKey> selKeIterator = selectedKeys.iterator();

                while (selKeIterator.hasNext()) {
                    SelectionKey selectionKey = selKeIterator.next();

                    if (selectionKey.isReadable()) {// 可读

                        SocketChannel socketChannel = (SocketChannel) selectionKey.channel();

                        // Each read takes at most 20 bytes. A longer reply stays in the channel,
                        // the key is selected again, and the rest goes out as further broadcasts.
                        ByteBuffer buffer = ByteBuffer.allocate(20);

                        try {
                            if (socketChannel.read(buffer) < 0) {// 对端关闭了连接：关闭通道并结束本线程
                                isStart = false;
                                // The two-argument remove deletes the entry only while it still
                                // maps to this client, so a newer client for the same device is
                                // left in place.
                                parent.socketMap.remove(tcpClient.getDeviceID(), tcpClient);
                                socketChannel.close();
                                return;
                            }
                        } catch (SocketTimeoutException ex) {
                            ex.printStackTrace();
                        }
                        // flip sets the limit to the bytes read; for example, 5 bytes give a
                        // 5-byte array below instead of 20. After a caught timeout, whatever was
                        // read, possibly nothing, is used.
                        buffer.flip();

                        try {
                            // 动态创建bytebuffer，依据buffer的大小
                            ByteBuffer byteBuffer = ByteBuffer.allocate(buffer.limit());
                            // 转换成bytearray
                            while (buffer.hasRemaining()) {
                                byteBuffer.put(buffer.get());
                            }
                            String data = BaseServiceData.bytesToHexString(byteBuffer.array());
                            Log.e("socke接收", "设备：" + tcpClient.getDeviceID() + "，接收：" + data);
                            //通信返回信息
                            Intent mIntent = new Intent("BUNDLE_KEY_RECEIVER_DATA_LAN");
                            mIntent.putExtra("DATA_CONTENT_RECEIVER", data);
                            mIntent.putExtra("DATA_MACADRESS_RECEIVER", tcpClient.getDeviceID());
                            context.sendBroadcast(mIntent);

                        } catch (Exception ex) {
                            Log.e("socket通信：", "通信返回异常！");
                            ex.printStackTrace();
                        }
                        buffer.clear();

                        try {
                            // 重注册读事件
                            selectionKey.interestOps(SelectionKey.OP_READ);
                            // 事件处理完毕后，事件将不会再visible，所以要手动去掉！
                            selKeIterator.remove();
                        } catch (CancelledKeyException cke) {
                            cke.printStackTrace();
                        }
                    }
                }
            }
        } catch (IOException ex) {
            // IO errors are printed and a closed selector ends the read quietly; in either case
            // run keeps looping while isStart holds.
            ex.printStackTrace();
        } catch (ClosedSelectorException ex) {
        }
    }

}
