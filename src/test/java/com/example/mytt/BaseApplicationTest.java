/*
 * Feeds cloud hex text to BaseApplication.onTextMessageByWan and inspects the frames it
 * rebroadcasts with action BROADCAST_RECVPIPE_STRING_WAN. Text from consecutive calls is joined,
 * so a frame split across calls is broadcast only once it is complete. A frame whose checksum
 * fails is skipped, while a later frame in the same text is still delivered.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

    /**
     * Collects every matching broadcast recorded since the application started, not only this
     * test's.
     */
    private List<Intent> wanFrames(BaseApplication app) {
        List<Intent> frames = new ArrayList<>();
        // Iterates over a copy of the recorded broadcasts rather than the live list.
        for (Intent intent : new ArrayList<>(shadowOf(app).getBroadcastIntents())) {
            if ("BROADCAST_RECVPIPE_STRING_WAN".equals(intent.getAction())) {
                frames.add(intent);
            }
        }
        return frames;
    }

    @Test
    public void frameSplitOverTwoMessagesIsJoinedAndBroadcast() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // 6aa6, length 03, payload ff 01, checksum 03+ff+01 = 0x103 -> 03
        app.onTextMessageByWan("6A A6 03", "ACCF23000001");
        // Only header and length have arrived, so nothing is broadcast yet.
        assertEquals(0, wanFrames(app).size());
        app.onTextMessageByWan("FF 01 03", "ACCF23000001");

        List<Intent> frames = wanFrames(app);
        assertEquals(1, frames.size());
        // The joined frame has its spaces removed and its hex in lower case, while the MAC is
        // passed through with its case unchanged.
        assertEquals("6aa603ff0103", frames.get(0).getStringExtra("result_data"));
        assertEquals("ACCF23000001", frames.get(0).getStringExtra("result_mac"));
    }

    @Test
    public void frameWithBadChecksumIsDroppedAndNextGoodFrameStillArrives() {
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        // Two frames in one string. The first ends in 55, but 03+ff+01 = 0x103 keeps 03, so only
        // the second frame is broadcast.
        app.onTextMessageByWan("6aa603ff0155" + "6aa603ff0103", "accf23000002");

        List<Intent> frames = wanFrames(app);
        assertEquals(1, frames.size());
        assertEquals("6aa603ff0103", frames.get(0).getStringExtra("result_data"));
    }
}
