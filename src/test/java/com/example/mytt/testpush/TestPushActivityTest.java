/*
 * Checks TestPushActivity against JPush: the labels filled in on start, the buttons that fetch the
 * registration id and stop or resume push, and that a pushed custom message is shown while the
 * activity is in front but not after it is paused. Messages are simulated by broadcasting JPush's
 * message-received action to the application.
 */
package com.example.mytt.testpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class TestPushActivityTest {

	/**
	 * Idling the main looper runs the receiver before the caller asserts; without it the text view
	 * would not yet be updated.
	 */
	private void pushMessage(String message, String extras) {
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
				.putExtra(JPushInterface.EXTRA_MESSAGE, message).putExtra(JPushInterface.EXTRA_EXTRA, extras));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(TestPushActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void showsPushDetailsControlsPushAndShowsMessagesWhileInFront() {
		ActivityController<TestPushActivity> controller = Robolectric.buildActivity(TestPushActivity.class).setup();
		TestPushActivity a = controller.get();
		assertEquals("PackageName: com.valnotix.smarthotwater", text(a, R.id.tv_package));
		assertTrue(text(a, R.id.tv_version).startsWith("Version: "));
		// Before the button is pressed the id part is empty.
		assertEquals("RegId:", text(a, R.id.tv_regId));

		a.findViewById(R.id.getRegistrationId).performClick();
		assertEquals("RegId:" + JPushInterface.getRegistrationID(a), text(a, R.id.tv_regId));
		a.findViewById(R.id.stopPush).performClick();
		assertTrue(JPushInterface.isPushStopped(a));
		a.findViewById(R.id.resumePush).performClick();
		assertFalse(JPushInterface.isPushStopped(a));

		pushMessage("hi", "{\"k\":1}");
		assertEquals(View.VISIBLE, a.findViewById(R.id.msg_rec).getVisibility());
		// Message and extras each take one line, both ending in a newline.
		assertEquals("message : hi\nextras : {\"k\":1}\n", text(a, R.id.msg_rec));

		// After pause a new message must be ignored, so the text still holds the first one.
		controller.pause();
		pushMessage("later", "");
		assertEquals("message : hi\nextras : {\"k\":1}\n", text(a, R.id.msg_rec));
	}
}
