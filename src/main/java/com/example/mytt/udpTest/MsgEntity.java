/*
 * Holds one outgoing command: its bytes, the listener to notify and the TCPClient that sends it.
 * When its TimerTask runs, it passes this entity to that client's doTimeOut; the entity also
 * creates its own Timer.
 */
package com.example.mytt.udpTest;

import com.example.mytt.interFace.SendPipeListener;

import java.util.Timer;
import java.util.TimerTask;

public class MsgEntity {

    
    TimerTask task = new TimerTask() {
        
        @Override
        public void run() {
            // MsgEntity.this names the enclosing entity, not the anonymous task.
            MsgEntity.this.tcp.doTimeOut(MsgEntity.this);
            
        }
    };
    private byte[] bytes;
    private SendPipeListener listener;
    private Timer timer;
    private TCPClient tcp;
    

    
    public byte[] getBytes() {
        return bytes;
    }
    public SendPipeListener getListener() {
        return listener;
    }
    
    public MsgEntity(byte[] bytes, SendPipeListener listener,TCPClient tcp){
        this.bytes = bytes;
        this.listener = listener;
        timer = new Timer();
        this.tcp = tcp;
    }
}
