package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.example.mytt.dao.DeviceInfoDao;
import com.example.mytt.data.DeviceInfoCache;
import com.example.mytt.helper.AKeyConfiguration;
import com.example.mytt.helper.AKeyConfiguration08K;
import com.example.mytt.service.GlinkAgent;
import com.example.mytt.service.GlinkTcpService;
import com.example.mytt.view.AreaAddWindowHintToast;
import com.example.mytt.view.CircleProgressBar;
import com.valnotix.smarthotwater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WifiProvisioningTest {

    /**
     * The Robolectric application, used to fake Wi-Fi, permissions and running tasks and to build
     * intents.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // startCloud starts the server only once per JVM, so calling it before every test costs
        // nothing after the first.
        TestSupport.startCloud();
    }

    /** The phone joins this network; its DHCP gateway (where the module answers) is 127.0.0.<gatewayLast>. */
    private WifiManager joinWifi(String ssid, int gatewayLast) {
        WifiManager wm = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        shadowOf(wm).setConnectionInfo(info);
        DhcpInfo dhcp = new DhcpInfo();
        // DhcpInfo stores an address with its first octet in the low byte, so 127 goes in bits 0–7
        // and gatewayLast in bits 24–31. For example, gatewayLast 1 gives 0x0100007F, read as
        // 127.0.0.1. Only values 0–255 fit in that one octet.
        dhcp.gateway = (gatewayLast << 24) | 127;
        shadowOf(wm).setDhcpInfo(dhcp);
        return wm;
    }

    /**
     * Idling after the click runs any work the click posted to the main looper, so the asserts
     * that follow see its effects.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the confirm button of the latest AreaAddWindowHint and returns its message. */
    private static String confirmLatestHint() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog has to be a hint that is still open. Otherwise the text read next
        // would come from a dialog that is already closed or from some other dialog.
        assertTrue(d.isShowing());
        String text = ((TextView) d.findViewById(R.id.tvHintContent)).getText().toString();
        d.findViewById(R.id.tvHintConfirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return text;
    }

    private void grantLocation() {
        // Granting both permissions lets SmartLinkActivity read the SSID at once. The second test
        // leaves them out and sees PermissionsActivity started instead.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Test
    public void smartLinkShowsSsidTogglesPasswordAndContinuesWithSsidAndPassword() {
        grantLocation();
        joinWifi("HomeNet", 1);
        ActivityController<SmartLinkActivity> c = Robolectric.buildActivity(SmartLinkActivity.class).setup();
        SmartLinkActivity a = c.get();
        assertEquals("HomeNet", ((TextView) a.findViewById(R.id.tvSSID)).getText().toString());

        EditText edPwd = a.findViewById(R.id.edPwd);
        edPwd.setText("secret1");
        // The eye icon switches the field to plain text and the tvPwdShow label switches it back,
        // which the two asserts check in turn.
        click(a, R.id.imgPwdState);
        assertTrue(edPwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        click(a, R.id.tvPwdShow);
        assertTrue(edPwd.getTransformationMethod() instanceof PasswordTransformationMethod);

        click(a, R.id.tvChangeWifi);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(a).getNextStartedActivity().getAction());

        // With a password filled in, no hint appears: the next screen starts at once with the SSID
        // and password, and this screen finishes.
        click(a, R.id.tvConfig);
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConnectDeviceWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("HomeNet", next.getStringExtra("ssid"));
        assertEquals("secret1", next.getStringExtra("pwd"));
        assertTrue(a.isFinishing());
        c.destroy();
    }

    @Test
    public void smartLinkAsksForLocationThenRereadsSsidAndAsksBeforeAnEmptyPassword() {
        // Location is not granted here, so the first thing the screen does is start
        // PermissionsActivity.
        joinWifi("Office", 1);
        ActivityController<SmartLinkActivity> c = Robolectric.buildActivity(SmartLinkActivity.class).setup();
        SmartLinkActivity a = c.get();
        Intent perm = shadowOf(a).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), perm.getComponent().getClassName());
        // The network changes before the permission result arrives, so the label can show
        // Office-5G only if the SSID is read again on RESULT_OK.
        joinWifi("Office-5G", 1);
        shadowOf(a).receiveResult(perm, Activity.RESULT_OK, null);
        assertEquals("Office-5G", ((TextView) a.findViewById(R.id.tvSSID)).getText().toString());

        click(a, R.id.tvConfig);
        // An empty password only raises a hint, and the next screen starts only once that hint is
        // confirmed.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals(a.getString(R.string.peizhi_mimakong), confirmLatestHint());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(ConnectDeviceWifiActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Office-5G", next.getStringExtra("ssid"));
        // The password passes on as an empty string, not as null.
        assertEquals("", next.getStringExtra("pwd"));
        c.destroy();
    }

    @Test
    public void connectDeviceWifiWaitsForModuleHotspotThenConfiguresModuleAndOpensWaitConnect() {
        cloudstub.CloudServer.setModuleMac("ACCF23000042");
        joinWifi("HomeNet", 1);
        ActivityController<ConnectDeviceWifiActivity> c = Robolectric.buildActivity(ConnectDeviceWifiActivity.class,
                new Intent(app, ConnectDeviceWifiActivity.class).putExtra("ssid", "HomeNet").putExtra("pwd", "secret1")).setup();
        ConnectDeviceWifiActivity a = c.get();
        TextView tvNowWifi = a.findViewById(R.id.tvNowWifi);
        assertEquals(a.getString(R.string.dangqian_wifi) + "HomeNet", tvNowWifi.getText().toString());

        // back from the settings still on the router: asked to join the module's hotspot
        c.pause().resume();
        // Resuming while still joined to the router, HomeNet, shows the join-the-hotspot hint, and
        // confirming it opens the Wi-Fi settings.
        assertEquals(a.getString(R.string.lianjie_tishi), confirmLatestHint());
        assertEquals(android.provider.Settings.ACTION_WIFI_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());

        // An SSID like RC_0042 counts as the module's hotspot, and gateway 1 points the search at
        // the local server.
        joinWifi("RC_0042", 1);
        c.pause().resume();
        assertEquals(a.getString(R.string.dangqian_wifi) + "RC_0042", tvNowWifi.getText().toString());
        // Configuration runs off the main thread, so the test polls until the activity finishes
        // instead of asserting right away.
        assertTrue(TestSupport.waitFor(a::isFinishing));
        assertEquals(a.getString(R.string.peizhi_wancheng), ShadowToast.getTextOfLatestToast());
        // The module received the router SSID taken from the extras, not the hotspot the phone is
        // joined to.
        assertEquals("HomeNet", cloudstub.CloudServer.configuredSsid());
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(WaitConnectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("accf23000042", ((DeviceInfoCache) next.getSerializableExtra("DEVICE")).getMac());
        c.destroy();
        // Resets the module MAC, a static that later tests also read.
        cloudstub.CloudServer.setModuleMac("ACCF23000001"); // the stand-in's default, which other tests see
    }

    @Test
    public void connectDeviceWifiKeepsTheFoundModuleWhenResumedWhileConfiguring() {
        // Nothing answers on gateway 2, so the search keeps going until the test posts a result
        // itself.
        joinWifi("RC_0043", 2); // nothing answers on 127.0.0.2
        ActivityController<ConnectDeviceWifiActivity> c = Robolectric.buildActivity(ConnectDeviceWifiActivity.class,
                new Intent(app, ConnectDeviceWifiActivity.class).putExtra("ssid", "HomeNet").putExtra("pwd", "secret1")).setup();
        ConnectDeviceWifiActivity a = c.get();
        c.pause().resume(); // back from the settings on the module's hotspot: the search starts
        // On resume the repeating search is scheduled on the activity's handler as findRunnable.
        assertTrue(a.handler.hasCallbacks(a.findRunnable));
        Bundle found = new Bundle(); // what the search posts when a module answers
        found.putString("DEVIEC_MAC", "accf23000043");
        found.putString("DEVIEC_IP", "127.0.0.2");
        // The message code and the Bundle keys are the ones the search posts, so the activity
        // takes this as a real find of a module at 127.0.0.2.
        a.handler.obtainMessage(-123654, found).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        // A found module stops the repeating search.
        assertFalse(a.handler.hasCallbacks(a.findRunnable));

        c.pause().resume(); // screen off and on while the module is configured
        // Another resume while the module is being configured must not start a new search, which
        // would lose the module already found.
        assertFalse(a.handler.hasCallbacks(a.findRunnable));
        c.destroy();
    }

    @Test
    public void addDeviceOpensSmartLinkWhichSendsPickedNetworkAndReportsModuleAnswer() {
        ActivityController<AddDeviceActivity> add = Robolectric.buildActivity(AddDeviceActivity.class).setup();
        // The intent that starts SmartLinkActivity0 here is reused below to build that screen.
        click(add.get(), R.id.tvSmartLink);
        Intent intent = shadowOf(add.get()).getNextStartedActivity();
        assertEquals(SmartLinkActivity0.class.getName(), intent.getComponent().getClassName());

        WifiManager wm = joinWifi("HomeNet", 1);
        // One open network (Cafe, capabilities [ESS]) and one WPA2 network (Lab). Each
        // capabilities string decides the encryption shown for that network once it is picked.
        shadowOf(wm).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("Cafe", "00:00:00:00:00:01", "[ESS]", -50, 2412),
                ShadowScanResult.newInstance("Lab", "00:00:00:00:00:02", "[WPA2-PSK-CCMP][ESS]", -40, 2437)));
        ActivityController<SmartLinkActivity0> c = Robolectric.buildActivity(SmartLinkActivity0.class, intent).setup();
        SmartLinkActivity0 a = c.get();
        EditText edSsid = a.findViewById(R.id.tvSSID);
        assertEquals("HomeNet", edSsid.getText().toString());

        click(a, R.id.imgSelectSSID);
        ListView list = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvModer);
        // Position 1 picks Lab: the SSID field fills in, the wps spinner moves to index 6, and the
        // encryption row hides because WPA2 comes from the scan.
        list.performItemClick(null, 1, 1);
        assertEquals("Lab", edSsid.getText().toString());
        assertEquals(6, ((Spinner) a.findViewById(R.id.wps)).getSelectedItemPosition());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.llSetPwd).getVisibility());
        click(a, R.id.imgSelectSSID);
        // Picking the open network shows the encryption row again, because open needs a manual
        // choice.
        list.performItemClick(null, 0, 0); // open network: the encryption row comes back for a manual choice
        assertEquals(View.VISIBLE, a.findViewById(R.id.llSetPwd).getVisibility());
        // Typing Lab back in means the network sent below is the WPA2 one, chosen by hand.
        edSsid.setText("Lab");

        ((EditText) a.findViewById(R.id.edPwd)).setText("lab pass");
        click(a, R.id.tvConfig);
        // Sending happens off the main thread, so the test polls until the success toast appears.
        assertTrue(TestSupport.waitFor(() -> a.getString(R.string.peizhi_chenggong).equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("Lab", cloudstub.CloudServer.configuredSsid());
        // After the toast a success hint follows, and confirming it finishes the screen.
        assertEquals(a.getString(R.string.peizhi_chenggong), confirmLatestHint());
        assertNotNull(TestSupport.lastBroadcast("BROADCAST_CONFIG_SUCCESS"));
        assertTrue(a.isFinishing());
        c.destroy();
    }

    @Test
    public void smartLinkEndsWithoutSuccessWhenTheModuleNeverAnswers() {
        joinWifi("Quiet", 2); // nothing answers on 127.0.0.2
        ActivityController<SmartLinkActivity0> c = Robolectric.buildActivity(SmartLinkActivity0.class).setup();
        SmartLinkActivity0 a = c.get();
        ((EditText) a.findViewById(R.id.edPwd)).setText("   ");
        click(a, R.id.tvConfig);
        assertEquals(a.getString(R.string.peizhi_mimakong), confirmLatestHint());
        // Once the hint is confirmed, the latest dialog is the loading dialog that stays up while
        // sending.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());

        // Still up after 30 s but gone by 61 s in total, so the timeout falls between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(loading.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertFalse(loading.isShowing());
        // When the timeout ends, a configuration-ended toast shows and the screen stays open for
        // another try.
        assertEquals(a.getString(R.string.peizhi_jieshu), ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        c.destroy();
    }

    @Test
    public void smartLinkLeftWhileSendingSendsNoMore() {
        joinWifi("Quiet", 2); // nothing answers on 127.0.0.2
        ActivityController<SmartLinkActivity0> c = Robolectric.buildActivity(SmartLinkActivity0.class).setup();
        SmartLinkActivity0 a = c.get();
        ((EditText) a.findViewById(R.id.edPwd)).setText("lab pass");
        click(a, R.id.tvConfig);
        a.onBackPressed();
        c.pause().stop().destroy();
        // The time moved forward is past the 61 s at which the test above saw its timeout end. The
        // ended toast is still absent, so leaving the screen cancelled that timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertNotEquals(a.getString(R.string.peizhi_jieshu), ShadowToast.getTextOfLatestToast());
    }

    /** A handler that keeps the codes a configuration reports. */
    private static Handler codesInto(List<Integer> codes) {
        // Messages reach this handler only while waitFor idles the main looper, so the plain
        // ArrayList is only ever touched on the main thread.
        return new Handler(Looper.getMainLooper()) {
            public void handleMessage(Message msg) {
                codes.add(msg.what);
            }
        };
    }

    @Test
    public void blockConfigurationMadeWithoutContextReachesTheModuleAtTheGateway() {
        List<Integer> codes = new ArrayList<>();
        // Built from a WifiManager alone, with no Context, and it finds the module through the
        // faked gateway 127.0.0.1.
        AKeyConfiguration08K aKey = new AKeyConfiguration08K("HomeNet", "secret1", joinWifi("RC_0042", 1));
        aKey.setHandler(codesInto(codes));
        aKey.startConfiguration();
        // The test waits for code 666, which the configuration reports after the module confirms
        // the apply.
        assertTrue(TestSupport.waitFor(() -> codes.contains(666))); // the module confirmed the apply
        // stopSend stops the sending so it does not carry on into later tests.
        aKey.stopSend();
    }

    @Test
    public void stepConfigurationMadeWithoutContextReachesTheModuleAtTheGateway() {
        List<Integer> codes = new ArrayList<>();
        AKeyConfiguration aKey = new AKeyConfiguration("HomeNet", "secret1", joinWifi("RC_0042", 1));
        aKey.setHandler(codesInto(codes));
        aKey.startConfiguration();
        // This configuration reports 222 once the module has answered.
        assertTrue(TestSupport.waitFor(() -> codes.contains(222))); // the module answered
        aKey.stopSend();
    }

    /** Logged in as the phone; WaitConnectActivity opened for the module's MAC and seen by the app as the top screen. */
    private ActivityController<WaitConnectActivity> waitConnect(String phone, String mac) {
        // bindService clears the static agent and user state left by earlier tests. Each caller
        // then signs up with its own phone number, so the cloud never sees a duplicate
        // registration.
        TestSupport.bindService();
        TestSupport.signUpAndLogIn(phone, "secret");
        GlinkTcpService.NowUser = phone;
        // The faked task list shows WaitConnectActivity on top, so the app handles results as if
        // the screen were in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, WaitConnectActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        Intent intent = new Intent(app, WaitConnectActivity.class)
                .putExtra("DEVICE", new DeviceInfoCache("", app.getString(R.string.device), mac, phone));
        return Robolectric.buildActivity(WaitConnectActivity.class, intent).setup();
    }

    /**
     * Returns null unless a result dialog of this type is showing, which lets waitFor poll for the
     * dialog to appear.
     */
    private static AreaAddWindowHintToast resultDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof AreaAddWindowHintToast && d.isShowing() ? (AreaAddWindowHintToast) d : null;
    }

    @Test
    public void waitConnectSubscribesOnceBackOnlineAndAnnouncesTheDeviceWhenItIsOnline() {
        ActivityController<WaitConnectActivity> c = waitConnect("13900000071", "accf23000071");
        WaitConnectActivity a = c.get();
        // The progress starts at 1, not 0, as soon as the screen is set up.
        assertEquals(1, ((CircleProgressBar) a.findViewById(R.id.circleProgressBar)).getNowValue());

        // Starting the TCP connection lets the screen subscribe to the device and then find it
        // online, after which it shows the result dialog.
        GlinkAgent.getInstance().startTcpConnect(); // the phone is back on the internet
        assertTrue(TestSupport.waitFor(() -> resultDialog() != null));
        // Confirming the result sends the ADD_NEW_DEVICE broadcast for this MAC and finishes the
        // screen without opening another one.
        resultDialog().findViewById(R.id.tvHintToastOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent added = TestSupport.lastBroadcast("ADD_NEW_DEVICE");
        assertNotNull(added);
        assertEquals("accf23000071", ((DeviceInfoCache) added.getSerializableExtra("DEVICE")).getMac());
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        c.destroy();
    }

    @Test
    public void waitConnectStoresTheDeviceFoundOnline() {
        ActivityController<WaitConnectActivity> c = waitConnect("13900000074", "accf23000074");
        GlinkAgent.getInstance().startTcpConnect();
        assertTrue(TestSupport.waitFor(() -> resultDialog() != null));
        DeviceInfoDao dao = new DeviceInfoDao(app);
        // Seeing the device online also saves a row for this MAC under this phone, which the DAO
        // can read back.
        assertNotNull(dao.fetchDeviceByUserID("accf23000074", "13900000074"));
        dao.closeDb();
        c.destroy();
    }

    @Test
    public void waitConnectShowsTheResultThatArrivedInTheBackground() {
        ActivityController<WaitConnectActivity> c = waitConnect("13900000075", "accf23000075");
        // An empty task list means the app no longer sees this screen on top. Even so, the result
        // that arrives while the screen is stopped still shows its dialog.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.emptyList());
        c.pause().stop();
        GlinkAgent.getInstance().startTcpConnect();
        assertTrue(TestSupport.waitFor(() -> resultDialog() != null));
        c.destroy();
    }

    @Test
    public void waitConnectDestroyedDropsItsPendingQuery() {
        ActivityController<WaitConnectActivity> c = waitConnect("13900000076", "accf23000076");
        WaitConnectActivity a = c.get();
        // Subscribing now and then marking the device offline makes the online check fail, so the
        // screen queues message 888 to ask again.
        TestSupport.subscribe("accf23000076");
        cloudstub.CloudServer.setOnline("accf23000076", false);
        GlinkAgent.getInstance().startTcpConnect(); // offline: queried again in 2 s
        assertTrue(TestSupport.waitFor(() -> a.handler.hasMessages(888)));
        c.pause().stop().destroy();
        // Destroying the screen removes the queued query, so it cannot run on a finished activity.
        assertFalse(a.handler.hasMessages(888));
    }

    @Test
    public void waitConnectGivesUpAfterAHundredSecondsAndStartsAgainFromSmartLink() {
        ActivityController<WaitConnectActivity> c = waitConnect("13900000072", "accf23000072");
        WaitConnectActivity a = c.get();
        CircleProgressBar bar = a.findViewById(R.id.circleProgressBar);
        // The progress rises by one each second from its start of 1, so 49 s give 50 and 100 s
        // give 100. At 100 the screen gives up and shows the result dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(49));
        assertEquals(50, bar.getNowValue());
        assertNull(resultDialog());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(51));
        assertEquals(100, bar.getNowValue());
        assertNotNull(resultDialog());

        resultDialog().findViewById(R.id.tvHintToastOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Confirming the failure sends the user back to SmartLinkActivity and finishes this
        // screen.
        assertEquals(SmartLinkActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        // Five more seconds leave the bar at 100, so the timer stopped when the screen gave up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(100, bar.getNowValue());
        c.destroy();
    }

    @Test
    public void waitConnectAsksBeforeGivingUpOnBackOrTitle() {
        ActivityController<WaitConnectActivity> c = waitConnect("13900000073", "accf23000073");
        WaitConnectActivity a = c.get();
        click(a, R.id.tvDelete);
        assertEquals("正在尝试连接设备，确定要结束吗？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvHintContent)).getText().toString());
        // Cancelling the close hint keeps the screen open.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvHintCancel).performClick();
        assertFalse(a.isFinishing());

        // The back key shows the same hint instead of finishing, and only confirming it closes the
        // screen, with no other screen started.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(a.isFinishing());
        assertEquals("正在尝试连接设备，确定要结束吗？", confirmLatestHint());
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
        c.destroy();
    }
}
