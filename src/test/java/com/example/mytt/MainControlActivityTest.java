/*
 * Checks MainControlActivity and the two screens it embeds through LocalActivityManager: the
 * diagram screen and the button screen. Covered are relay toggles acknowledged by the controller,
 * button renames, the control password that guards the settings menu, the meter screen and pushed
 * alarms. The host's state is observed through its Update_JiDianQi_ChuanGanQi broadcasts, whose
 * DataStateInfo extras snapshots collects in order. openControl waits for the first broadcast, so
 * snapshot() is never null afterwards. Embedded screens are reached by their ids, and the first
 * child of the container is taken as the screen in front.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.example.mytt.activityforsetmenu.*;
import com.example.mytt.data.DataStateInfo;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.service.GlinkTcpService;
import com.example.mytt.view.AutoFitTextView;
import com.example.mytt.view.MyButton;
import com.example.mytt.view.MyModelView;
import com.valnotix.smarthotwater.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The device control screen against the stand-in controller (a fresh one per test, see SettingsTestBase). */
public class MainControlActivityTest extends SettingsTestBase {

	/**
	 * Set by openControl; embedded and shown both read it, so each test must call openControl
	 * first.
	 */
	private MainControlActivity host;

	/** Opens the control screen as the device list does, for a device of this type, and waits for the first snapshot. */
	private MainControlActivity openControl(int type) {
		// Only the type changes between tests; mac is the address that the intent and alarm
		// assertions later compare against.
		DeviceInfoCache device = new DeviceInfoCache("", "热水系统", mac, GlinkTcpService.NowUser);
		device.setType(type);
		// LocalActivityManager launches the embedded screens through ActivityThread; with the SDK-sandbox
		// activity flag on it asks the package manager a question Robolectric does not answer
		FakeFeatureFlagsImpl flags = new FakeFeatureFlagsImpl(ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS"));
		// The fake delegates to the current flag object, so every other flag keeps its value and
		// only this one is forced off.
		flags.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", flags);
		host = Robolectric.buildActivity(MainControlActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainControlActivity.class).putExtra("device", device)).setup().get();
		// Blocks until the host has broadcast at least one state, so the test body always has a
		// snapshot to read.
		waitUntil(() -> snapshot() != null);
		return host;
	}

	/** The relay/sensor states the host handed to the embedded screens, oldest first. */
	private static List<DataStateInfo> snapshots() {
		List<DataStateInfo> all = new ArrayList<>();
		// Iterating a copy keeps broadcasts sent during the loop from disturbing the iteration.
		for (Intent i : new ArrayList<>(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())) {
			// Only this action carries DataInfo; other broadcasts, such as UPDATE_BTN_NAME, are
			// skipped.
			if ("Update_JiDianQi_ChuanGanQi".equals(i.getAction())) {
				all.add((DataStateInfo) i.getSerializableExtra("DataInfo"));
			}
		}
		return all;
	}

	private static DataStateInfo snapshot() {
		List<DataStateInfo> all = snapshots();
		// Returns the newest state, or null before the first broadcast.
		return all.isEmpty() ? null : all.get(all.size() - 1);
	}

	private Activity embedded(String id) {
		// The id is the embedded screen's simple class name, read straight from the host's
		// mActivityManager field.
		return host.mActivityManager.getActivity(id);
	}

	private View shown() {
		// assertSame compares this child with an embedded screen's decor view to tell which screen
		// is in front.
		return ((LinearLayout) host.findViewById(R.id.container)).getChildAt(0);
	}

	/** Clicks and waits for the controller's ACK toast. */
	private static void clickAndWaitAck(View v) {
		// Resetting first keeps an earlier success toast from satisfying the wait.
		ShadowToast.reset();
		v.performClick();
		waitToast("发送成功！");
	}

	private static Bitmap picture(String name) {
		Context c = RuntimeEnvironment.getApplication();
		// Looks the drawable up by name, so tests can build names from snapshot values.
		return BitmapFactory.decodeResource(c.getResources(), c.getResources().getIdentifier(name, "drawable", c.getPackageName()));
	}

	/** The password dialog shown last; a loading dialog of a later read may be shown after it. */
	private static Dialog passwordDialog() {
		Dialog found = null;
		// Keeps the last match in show order; isShowing skips dismissed dialogs, and the
		// edSetValue check skips loading dialogs.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.edSetValue) != null) {
				found = d;
			}
		}
		return found;
	}

	/** Types into the input dialog shown last (password or name) and confirms it; returns the dialog. */
	private static Dialog enter(String text) {
		Dialog d = passwordDialog();
		((EditText) d.findViewById(R.id.edSetValue)).setText(text);
		d.findViewById(R.id.tvSetValueConfirm).performClick();
		// Confirming posts work to the paused main looper, so idling it makes the toast or started
		// activity visible before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	@Test
	public void diagramFollowsTheControllerAndQuickToggleSwitchesTheHeater() {
		openControl(1);
		MainControlOneActivity one = (MainControlOneActivity) embedded("MainControlOneActivity");
		// Type 1 opens on the diagram screen.
		assertSame(one.getWindow().getDecorView(), shown());
		MyModelView model = one.findViewById(R.id.myModeView);
		DataStateInfo s = snapshot();
		// water-level picture of type 1 for the tank and level-control levels
		Bitmap shownPicture = ((BitmapDrawable) ((ImageView) model.findViewById(R.id.imgModel)).getDrawable()).getBitmap();
		// The name joins the tank water position and the level value; levels 2 and 3, for example,
		// give img_moni_type_1_2_3. Comparing one pixel is enough to tell the pictures apart.
		Bitmap expected = picture("img_moni_type_1_" + s.getShuiXiangShuiWeiZhi() + "_" + s.getYeWeiZhi());
		assertEquals(expected.getPixel(0, 0), shownPicture.getPixel(0, 0));
		// type 1 overlays: temp1..temp6 and the pipe pressure
		List<String> overlays = new ArrayList<>();
		for (int i = 0; i < model.getChildCount(); i++) {
			if (model.getChildAt(i) instanceof AutoFitTextView) {
				overlays.add(((TextView) model.getChildAt(i)).getText().toString());
			}
		}
		// Only AutoFitTextView children are counted, so other views in the model, such as the
		// heater animation added later, do not change this total.
		assertEquals(7, overlays.size());
		assertTrue(overlays.contains(s.getJiReQiZhi()));
		assertTrue(overlays.contains(s.getGuanDaoYaLiZhi()));
		// Saved so the test can show that switching the heater on adds exactly one view.
		int viewsBefore = model.getChildCount();
		// The heater must start off, so the toggle below turns it on.
		assertFalse(s.isDianJiaWen());
		// the snapshot is read again every 2 s
		int reads = snapshots().size();
		// Advancing the paused main looper by 2 s fires the periodic read, and waitUntil then
		// waits for its broadcast.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		waitUntil(() -> snapshots().size() > reads);

		// The ACK toast and the new state arrive separately, so both are awaited.
		clickAndWaitAck(one.findViewById(R.id.tvShouDongJia));
		waitUntil(() -> snapshot().isDianJiaWen());
		// The button's tag holds its on state as a Boolean.
		assertEquals(Boolean.TRUE, one.findViewById(R.id.tvShouDongJia).getTag());
		// the heater's running animation (rbxh) is added and steps through its frames
		assertEquals(viewsBefore + 1, model.getChildCount());
		// 200 ms of looper time lets the animation reach the frame compared below.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// The animation is the last child added to the model.
		ImageView frame = (ImageView) model.getChildAt(model.getChildCount() - 1);
		assertEquals(picture("img_1_rbxh_1").getPixel(0, 0), ((BitmapDrawable) frame.getDrawable()).getBitmap().getPixel(0, 0));
	}

	@Test
	public void buttonViewTogglesRelaysRenamesThemAndSwitchesBack() {
		openControl(0);
		MainControlOneActivity one = (MainControlOneActivity) embedded("MainControlOneActivity");
		MyModelView model = one.findViewById(R.id.myModeView);
		((View) ReflectionHelpers.getField(model, "m_imgTongYong")).performClick();
		MainControlTwoActivity two = (MainControlTwoActivity) embedded("MainControlTwoActivity");
		assertSame(two.getWindow().getDecorView(), shown());
		MyButton booster = two.findViewById(R.id.btn9);
		assertEquals("当前压力", booster.getName());
		// The booster starts off; after the ACK and a snapshot with the relay on, both getState
		// and the state icon follow it.
		assertFalse(booster.getState());

		clickAndWaitAck(booster);
		waitUntil(() -> snapshot().isZengYaBeng());
		assertTrue(booster.getState());
		assertEquals(View.VISIBLE, booster.findViewById(R.id.imgState).getVisibility());
		// btn9 shows the pipe pressure from the latest snapshot as its value.
		assertEquals(snapshot().getGuanDaoYaLiZhi(), ((TextView) booster.findViewById(R.id.tvValue)).getText().toString());
		// heater high and low temperatures
		assertEquals(snapshot().getJiReQiZhi() + "℃",
				((TextView) two.findViewById(R.id.btn10).findViewById(R.id.tvJiReGaoWen)).getText().toString());

		ShadowToast.reset();
		// performLongClick returns true only when a listener consumed the long click, which opens
		// the rename dialog.
		assertTrue(two.findViewById(R.id.btn1).performLongClick());
		enter("循环泵");
		waitToast(RuntimeEnvironment.getApplication().getString(R.string.xiugai_chenggong));
		assertEquals("循环泵", ((MyButton) two.findViewById(R.id.btn1)).getName());
		Intent renamed = TestSupport.lastBroadcast("UPDATE_BTN_NAME");
		assertEquals("循环泵", renamed.getStringExtra("UPDATE_BTN_NAME"));
		// The -1 default makes a missing extra fail the assertion instead of matching.
		assertEquals(1, renamed.getIntExtra("UPDATE_BTN_NUMBER", -1));
		assertEquals(mac, renamed.getStringExtra("DEVICE_MAC"));

		// tvMoNi takes the host back from the button screen to the diagram screen.
		two.findViewById(R.id.tvMoNi).performClick();
		assertSame(one.getWindow().getDecorView(), shown());
	}

	@Test
	public void settingsAskForTheControlPasswordAndOpenTheMenuWhoseRowsOpenTheSettingScreens() {
		openControl(0);
		MainControlOneActivity one = (MainControlOneActivity) embedded("MainControlOneActivity");
		one.findViewById(R.id.tvCanShu).performClick();
		waitUntil(() -> passwordDialog() != null);
		EditText pwd = passwordDialog().findViewById(R.id.edSetValue);
		// Masking with TYPE_MASK_VARIATION drops the class bits, so only the password variation is
		// compared.
		assertEquals(InputType.TYPE_TEXT_VARIATION_PASSWORD, pwd.getInputType() & InputType.TYPE_MASK_VARIATION);
		enter("1234");
		// A wrong password shows mima_error and starts no activity.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mima_error), ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(host).getNextStartedActivity());

		// the button view's settings button asks again; the controller's password is 8888
		((View) ReflectionHelpers.getField(one.findViewById(R.id.myModeView), "m_imgTongYong")).performClick();
		// btn12 on the button screen opens the same password dialog.
		embedded("MainControlTwoActivity").findViewById(R.id.btn12).performClick();
		waitUntil(() -> passwordDialog() != null);
		enter("8888");
		// The menu is started by the host, not by the embedded screen, so the host's shadow is
		// asked.
		Intent menuIntent = shadowOf(host).getNextStartedActivity();
		assertEquals(SetMenuActivity.class.getName(), menuIntent.getComponent().getClassName());

		// Building the menu from the captured intent gives it the device, which its rows pass on.
		SetMenuActivity menu = Robolectric.buildActivity(SetMenuActivity.class, menuIntent).setup().get();
		Class<?>[] screens = {WenChaActivity.class, GuanDaoActivity.class, ShouDongBuShuiActivity.class,
				DingShiBuShuiActivity.class, ShiJianDuanBuShuiActivity.class, ShouDongJiaWenActivity.class,
				DingShiJiaWenActivity.class, ShiJianDuanHengWenActivity.class, WenKong1Activity.class,
				WenKong2Activity.class, YeWeiKongActivity.class, DingShiKongActivity.class, YaLiKongActivity.class,
				YiBiaoJiLiangActivity.class, YuSheBaoJingActivity.class, SheBeiMiaoShuLowActivity.class};
		// Rows rl1 to rl16 are looked up by name; each click must start the screen at the same
		// index in screens, carrying the device with the same mac.
		for (int row = 1; row <= 16; row++) {
			menu.findViewById(menu.getResources().getIdentifier("rl" + row, "id", menu.getPackageName())).performClick();
			Intent started = shadowOf(menu).getNextStartedActivity();
			assertEquals(screens[row - 1].getName(), started.getComponent().getClassName());
			assertEquals(mac, ((DeviceInfoCache) started.getSerializableExtra("device")).getMac());
		}
	}

	@Test
	public void metersButtonOpensTheMeterScreenWithTheDevice() {
		openControl(0);
		MainControlOneActivity one = (MainControlOneActivity) embedded("MainControlOneActivity");
		((View) ReflectionHelpers.getField(one.findViewById(R.id.myModeView), "m_imgTongYong")).performClick();
		// btn11 starts the meter screen directly, without the password dialog.
		embedded("MainControlTwoActivity").findViewById(R.id.btn11).performClick();
		Intent meters = shadowOf(host).getNextStartedActivity();
		assertEquals(YiBiaoJiLiangActivity.class.getName(), meters.getComponent().getClassName());
		assertEquals(mac, ((DeviceInfoCache) meters.getSerializableExtra("device")).getMac());
	}

	@Test
	public void pushedAlarmsShowTheBadgeAndTheDialogThatOpensTheLog() {
		// An alarm pushed before the screen opens is already counted in the badge when the screen
		// starts.
		AlarmLogActivityTest.pushAlarm(mac.toUpperCase(), "水箱温度异常");
		openControl(0);
		TextView badge = host.findViewById(R.id.tvBaoJingNum);
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());

		// the control screen is the one in front
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(host, MainControlActivity.class);
		// Makes the host report itself as the top activity, so the second push also shows the
		// alarm dialog.
		shadowOf((ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
		AlarmLogActivityTest.pushAlarm(mac.toUpperCase(), "管道压力过高");
		// The badge now counts both alarms.
		assertEquals("2", badge.getText().toString());
		Dialog alarm = ShadowDialog.getLatestDialog();
		assertEquals("管道压力过高", ((TextView) alarm.findViewById(R.id.tvHintContent)).getText().toString());
		alarm.findViewById(R.id.tvHintConfirm).performClick();
		// Confirming the dialog hides the badge and opens the alarm log.
		assertEquals(View.GONE, badge.getVisibility());
		assertEquals(AlarmLogActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
	}
}
