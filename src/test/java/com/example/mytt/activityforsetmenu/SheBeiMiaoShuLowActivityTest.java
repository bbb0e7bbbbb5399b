/*
 * Checks SheBeiMiaoShuLowActivity. An empty description is refused with a toast. A non-empty one
 * is saved. A new screen then loads the text back.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import com.valnotix.smarthotwater.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class SheBeiMiaoShuLowActivityTest extends SettingsTestBase {

	private static EditText info(SheBeiMiaoShuLowActivity a) {
		return (EditText) a.findViewById(R.id.edInfo);
	}

	@Test
	public void refusesAnEmptyTextSavesTheDescriptionAndReadsItBack() {
		SheBeiMiaoShuLowActivity screen = start(SheBeiMiaoShuLowActivity.class);
		// start does not wait for a read toast, so the test waits for the loading dialog to close
		// instead.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		info(screen).setText("");
		screen.findViewById(R.id.tvConfig).performClick();
		// The refusal is asserted right after the click with no waiting, so it happens before any
		// network call.
		assertEquals("请输入描述", ShadowToast.getTextOfLatestToast());

		info(screen).setText("一楼机房");
		screen.findViewById(R.id.tvConfig).performClick();
		waitToast("保存成功");

		// the device handed over has no description: the text comes from the server
		SheBeiMiaoShuLowActivity again = start(SheBeiMiaoShuLowActivity.class);
		// The text arrives after the screen starts, so the test polls for it.
		waitUntil(() -> info(again).getText().toString().equals("一楼机房"));
	}
}
