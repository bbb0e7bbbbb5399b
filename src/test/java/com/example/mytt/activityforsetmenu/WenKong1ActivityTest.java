/*
 * Tests WenKong1Activity. The read's loading dialog has to be closed once the read is
 * acknowledged. The test sets the start and stop limits, configures, and checks the dialog is
 * closed again. A reopened screen has to read the limits back, and its tvDelete click finishes it.
 */
package com.example.mytt.activityforsetmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.example.mytt.view.LoadingDialog;
import com.example.mytt.view.PickerView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WenKong1ActivityTest extends SettingsTestBase {

	private static PickerView picker(WenKong1Activity a, int id) {
		return (PickerView) a.findViewById(id);
	}

	@Test
	public void configStoresTheLimitsTheNextReadShowsAndBackCloses() {
		WenKong1Activity screen = open(WenKong1Activity.class);
		// the loading dialog went with the read's acknowledgement
		assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		picker(screen, R.id.pickerStart).setSelected("40℃");
		picker(screen, R.id.pickerStop).setSelected("62℃");
		config(screen);
		// The dialog shown for config is closed again once "设置成功" arrives.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// controller block 09 was 45℃/55℃, the layout's defaults
		WenKong1Activity again = open(WenKong1Activity.class);
		// These are 40℃ and 62℃, not the layout's 45℃ and 55℃, so they can only have come from the
		// write.
		waitUntil(() -> picker(again, R.id.pickerStart).getNowSelectValue().equals("40℃"));
		assertEquals("62℃", picker(again, R.id.pickerStop).getNowSelectValue());
		again.findViewById(R.id.tvDelete).performClick();
		// isFinishing shows that the click calls finish.
		assertTrue(again.isFinishing());
	}
}
