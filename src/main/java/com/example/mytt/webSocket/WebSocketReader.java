/*
 * A reader thread that pulls bytes from a SocketChannel into one direct buffer and turns them into
 * WebSocketMessage objects posted to a Handler. run reads in a loop and calls consumeData, which
 * chooses by mState: the connecting state goes to processHandshake, which looks for the end of an
 * HTTP header; the open and closing states go to processData. processData keeps received bytes as
 * hex text in oldData across reads, resynchronises on a fixed seven-byte marker, and emits each
 * complete frame through onHexTextMessage. The constructor starts in the open state, and quit
 * switches it to closed so the next empty read ends the loop with a normal close.
 */
package com.example.mytt.webSocket;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Pair;

import com.example.mytt.NoCopyByteArrayOutputStream;
import com.example.mytt.Utf8Validator;
import com.example.mytt.interFace.MessageEntity;
import com.example.mytt.service.BaseServiceData;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.HashMap;
import java.util.Map;

public class WebSocketReader extends Thread {
   private static final String TAG = WebSocketReader.class.getName();
   private static final boolean DEBUG = true;
   private static final int STATE_CLOSED = 0;
   private static final int STATE_CONNECTING = 1;
   private static final int STATE_CLOSING = 2;
   private static final int STATE_OPEN = 3;
   private final SocketChannel mSocket;
   private final Handler mMaster;
   private final ByteBuffer mFrameBuffer;
   private final WebSocketOptions mOptions;
   private int mState;
   private boolean mStopped = false;
   private NoCopyByteArrayOutputStream mMessagePayload;
   private Utf8Validator mUtf8Validator = new Utf8Validator();
   byte[] framePayload = null;
   int indexProcess = 0;

   /**
    * Frame length in bytes from the current frame's header; -2 means it has not been read yet. It
    * persists across reads together with oldData.
    */
   private int frameLength = -2;
   /**
    * Hex text of bytes received but not yet emitted as a frame; only this survives between reads,
    * because mFrameBuffer is cleared after each pass.
    */
   private String oldData = "";

   public WebSocketReader(Handler master, SocketChannel socket, WebSocketOptions options, String threadName) {
      super(threadName);
      this.mMaster = master;
      this.mSocket = socket;
      this.mOptions = options;
      this.mFrameBuffer = ByteBuffer.allocateDirect(options.getMaxFramePayloadSize() + 14);
      this.mMessagePayload = new NoCopyByteArrayOutputStream(options.getMaxMessagePayloadSize());
       framePayload = new byte[1024];
      this.mState = STATE_OPEN;
      Log.d(TAG, "created");

   }

   public void quit() {
      this.mState = STATE_CLOSED;
      Log.d(TAG, "quit");

   }

   /**
    * Runs on the reader thread; obtainMessage and sendMessage hand the object to the master
    * Handler's own thread as msg.obj.
    */
   protected void notify(Object message) {
      android.os.Message msg = this.mMaster.obtainMessage();
      msg.obj = message;
      this.mMaster.sendMessage(msg);
   }

   /**
    * Masking with 255 stops negative bytes from sign-extending, and single digits are zero-padded,
    * so -1 becomes "FF" and 10 becomes "0A".
    */
   public static String Bytes2HexString(byte[] b) {
      String ret = "";

      for(int i = 0; i < b.length; ++i) {
         String hex = Integer.toHexString(b[i] & 255);
         if (hex.length() == 1) {
            hex = "0" + hex;
         }

         ret = ret + hex.toUpperCase();
      }

      return ret;
   }

   /**
    * Always returns false, so consumeData's loop makes exactly one pass per socket read.
    */
   private boolean processData() throws Exception {
      int len = this.mFrameBuffer.position();
      if (len > 0) {
         byte[] framePayload1 = new byte[len];

         int i;
         for(i = 0; i < len; ++i) {
            framePayload1[i] = this.mFrameBuffer.get(i);
         }

         String stringFrame = BaseServiceData.bytesToHexString(framePayload1);
         this.mMessagePayload.write(framePayload1);
         Log.e("socket测试", "接收数据：" + stringFrame);
         i = 0;
         // Feeds one byte (two hex characters) at a time, so the length checks below see every
         // intermediate length and the exact-length test can match.
         while (i < stringFrame.length()/2) {
            oldData = oldData + stringFrame.substring(2 * i, (i + 1) * 2);
            // Drops leading bytes until oldData starts with the marker or is still a prefix of it;
            // for example a held "ab67" loses "ab" and keeps "67". An empty oldData ends the loop
            // because every string starts with "".
            while (!oldData.startsWith("67696369736b79") && !"67696369736b79".startsWith(oldData)) {
               oldData = oldData.substring(2);// 丢弃帧头之前的字节
            }
            // Needs more than nine bytes held, so the first time this is true oldData holds ten
            // bytes and the length field is complete.
            if (oldData.indexOf("67696369736b79") == 0 && oldData.length() > 18) {
               if (frameLength == -2) {
                  // Hex characters 16 to 19 are bytes 8 and 9, read as a big-endian 16-bit count
                  // of bytes in the whole frame, marker included.
                  frameLength = Integer.parseInt(oldData.substring(16, 20), 16);
                  // The length is read when ten bytes are held, so any declared length of ten or
                  // less makes the held data be dropped and the search start over.
                  if (frameLength * 2 <= oldData.length()) {
                     frameLength = -2;
                     oldData = "";
                  }
               } else if (oldData.length() == frameLength * 2) {
                  oldData = oldData.substring(oldData.indexOf("67696369736b79"));
                  Log.e("接收数据", "有效数据：" + oldData);
                  byte[] frame = BaseServiceData.hexStringToBytes(oldData);
                  // When byte 7 is 4 and the frame has at least 19 bytes, bytes 12 to 17 become an
                  // uppercase hex device id and subBytes is given start 18 and a count of
                  // frame.length minus 19. Every other frame goes out whole with the id "MQW".
                  if (frame[7] == 4) {
                     Log.e("接收数据", "模块发来的数据：" + oldData );
                     if (frame.length >= 19) {
                        byte[] bDevId= new byte[]{frame[12],frame[13],frame[14],frame[15],frame[16],frame[17]};
                        String sDevId= BaseServiceData.bytesToHexString(bDevId).toUpperCase();
                        byte[] bsProtocolData = BaseServiceData.subBytes(frame, 18, frame.length - 18 - 1);

                        onHexTextMessage(bsProtocolData,sDevId);
                     }

                  }else {
                     onHexTextMessage(frame,"MQW");
                  }
                  frameLength = -2;
                  oldData = "";
               }
            }
            i++;
         }
         // Clearing the buffer puts the next read at offset 0; any partial frame is kept only in
         // oldData.
         mMessagePayload.reset();
         this.mFrameBuffer.clear();
      }
      return false;
   }
    private boolean processDataN() throws Exception {
        int len = mFrameBuffer.position();
        if (len > 0) {
            byte[] framePayload1 = new byte[len];
            for (int i = 0; i < len; i++) {
                framePayload1[i] = mFrameBuffer.get(i);
            }
            // Appends each read to the 1024-byte framePayload at indexProcess, which only grows.
            System.arraycopy(framePayload1, 0, framePayload, indexProcess, len);
            indexProcess += len;
            Log.e("socket测试", "接收数据：" + BaseServiceData.bytesToHexString(framePayload1) + " ,剩余容量：" + mFrameBuffer.limit());
                mMessagePayload.write(framePayload);
                mMessagePayload.reset();
            this.mFrameBuffer.clear();
        }
        return false;
    }

   protected void onHandshake(boolean success) {
      this.notify(new WebSocketMessage.ServerHandshake(success));
   }

   protected void onClose(int code, String reason) {
      this.notify(new WebSocketMessage.Close(code, reason));
   }

   protected void onPing(byte[] payload) {
      this.notify(new WebSocketMessage.Ping(payload));
   }

   protected void onPong(byte[] payload) {
      this.notify(new WebSocketMessage.Pong(payload));
   }

   protected void onTextMessage(String payload,String devId) {
      MessageEntity messageEntity = new MessageEntity(payload,"",devId);
      this.notify(new WebSocketMessage.TextMessage(messageEntity,null));
   }

   protected void onHexTextMessage(byte[] payload,String devId) {
      MessageEntity messageEntity = new MessageEntity(payload,"",devId);
      this.notify(new WebSocketMessage.HexTextMessage(messageEntity,null));
   }

   protected void onBinaryMessage(byte[] payload) {
      this.notify(new WebSocketMessage.BinaryMessage(payload));
   }
    //握手及失败处理
   private boolean processHandshake() throws UnsupportedEncodingException {
      boolean res = false;
      // Scans backward for CR LF CR LF, so the last blank line in the buffer marks the end of the
      // header.
      int end = this.mFrameBuffer.position() - 4;

      for(int pos = end; pos >= 0; --pos) {
         if (this.mFrameBuffer.get(pos + 0) == 13 && this.mFrameBuffer.get(pos + 1) == 10 && this.mFrameBuffer.get(pos + 2) == 13 && this.mFrameBuffer.get(pos + 3) == 10) {
            // Saved before parseHttpStatus moves the buffer position, so the limit below still
            // covers all received bytes.
            int fpos = this.mFrameBuffer.position();

            boolean isHandshakeFailed;
            // Only a response starting with the ASCII bytes "HTTP" is status-checked; any status
            // of 300 or more reports ServerError and fails the handshake.
            if (this.mFrameBuffer.get(0) == 72 && this.mFrameBuffer.get(1) == 84 && this.mFrameBuffer.get(2) == 84 && this.mFrameBuffer.get(3) == 80) {
               Pair<Integer, String> status = this.parseHttpStatus();
               if (status.first >= 300) {
                  this.notify(new WebSocketMessage.ServerError(status.first, status.second));
                  isHandshakeFailed = true;
               } else {
                  isHandshakeFailed = false;
               }
            } else {
               isHandshakeFailed = false;
            }
            // Moves the bytes after the header to the front; the resulting position is the
            // leftover count, and a non-zero count returns true so consumeData runs again in the
            // open state.
            pos += 4;
            this.mFrameBuffer.position(pos);
            this.mFrameBuffer.limit(fpos);
            this.mFrameBuffer.compact();
            if (isHandshakeFailed) {
               this.mState = STATE_CLOSED;
               this.mStopped = true;
               res = true;
            } else {
               if (this.mFrameBuffer.position() > 0) {
                  res = true;
               } else {
                  res = false;
               }

               this.mState = STATE_OPEN;
            }
            this.onHandshake(!isHandshakeFailed);
            break;
         }
      }
      return res;
   }

   private Map<String, String> parseHttpHeaders(byte[] headers) throws UnsupportedEncodingException {
      String hs = new String(headers, "UTF-8");
      Map<String, String> map = new HashMap<>();

      // Name and value must be split by exactly one ": "; other lines are skipped and a repeated
      // name keeps its last value.
      for (String line : hs.split("\r\n")) {
         if (line.length() > 0) {
            String[] nv = line.split(": ");
            if (nv.length == 2) {
               map.put(nv[0], nv[1]);
               Log.w(TAG, String.format("'%s'='%s'", nv[0], nv[1]));
            }
         }
      }

      return map;
   }

   private Pair<Integer, String> parseHttpStatus() throws UnsupportedEncodingException {
      int p;
      // Skips from index 4 to the first space, reads decimal digits (48 is '0') up to the next
      // space, then takes the reason up to CR; "HTTP/1.1 404 Not Found" gives 404 and "Not Found".
      for(p = 4; p < this.mFrameBuffer.position() && this.mFrameBuffer.get(p) != 32; ++p) {
      }

      int start = p + 1;

      for(p = start; p < this.mFrameBuffer.position() && this.mFrameBuffer.get(p) != 32; ++p) {
      }

      int end = p;
      int status = 0;

      for(p = 0; start + p < end; ++p) {
         status = status * 10 + this.mFrameBuffer.get(start + p) - 48;
      }

      start = end + 1;

      for(p = start; p < this.mFrameBuffer.position() && this.mFrameBuffer.get(p) != 13; ++p) {
      }

      end = p;
      byte[] buf = new byte[end - start];
      this.mFrameBuffer.position(start);
      this.mFrameBuffer.get(buf, 0, buf.length);
      String message = new String(buf, "UTF-8");
      Pair<Integer, String> ret = new Pair<>(status, message);
      Log.w(TAG, String.format("Status: %d (%s)", ret.first, ret.second));

      return ret;
   }

   /**
    * Returns true only when the caller should consume again without another read; the closed state
    * consumes nothing.
    */
   private boolean consumeData() throws Exception {
      boolean res = false;
      if (this.mState == STATE_OPEN || this.mState == STATE_CLOSING) {
         res = this.processData();
      } else if (this.mState == STATE_CONNECTING) {

         res = this.processHandshake();
      }

      return res;
   }

   @Override
   public void run() {
      Log.d(TAG, "running");

      try {
         this.mFrameBuffer.clear();

         do {
            // A read of zero bytes also falls to the branches below, which stop the loop: after
            // quit it reports a normal close with code 1000, otherwise a lost connection.
            if (this.mSocket.read(this.mFrameBuffer) > 0) {
               while(this.consumeData()) {
               }
            } else if (this.mState == STATE_CLOSED) {
               this.notify(new WebSocketMessage.Close(1000));
               this.mStopped = true;
            } else {// 对端关闭了连接，read返回-1
               this.notify(new WebSocketMessage.ConnectionLost());
               this.mStopped = true;
            }
         } while(!this.mStopped);
      } catch (WebSocketException e) {
         Log.d(TAG, "run() : WebSocketException (" + e.toString() + ")");

         this.notify(new WebSocketMessage.ProtocolViolation(e));
      } catch (SocketException e) {
         Log.d(TAG, "run() : SocketException (" + e.toString() + ")");

         this.notify(new WebSocketMessage.ConnectionLost());
      } catch (Exception e) {
         Log.d(TAG, "run() : Exception (" + e.toString() + ")");

         this.notify(new WebSocketMessage.Error(e));
      } finally {
         this.mStopped = true;
      }

      Log.d(TAG, "ended");

   }

   /**
    * The private constructor means only the enclosing class can create one.
    */
   private static class FrameHeader {
      public int mReserved;

      private FrameHeader() {
      }
   }
}
