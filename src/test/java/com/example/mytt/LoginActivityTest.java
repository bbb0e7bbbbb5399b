/*
 * Tests LoginActivity's login button through each outcome in turn, ending with a successful login.
 * The cases are the privacy-box toast, the empty-field toast, the wrong-password error and a
 * successful login. On success it checks the saved credentials and the automatic login when the
 * screen is built again. A second test covers the eye icon that toggles password visibility. Every
 * test starts the cloud and binds the service before building activities.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.valnotix.smarthotwater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestSupport.startCloud();
        TestSupport.bindService();
    }

    /** True once the screen has started DeviceListActivity. */
    private static boolean openedDeviceList(LoginActivity login) {
        // getNextStartedActivity consumes the intent it returns, so repeated polls look only at
        // newly started activities.
        Intent next = shadowOf(login).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(DeviceListActivity.class.getName());
    }

    @Test
    public void logInNeedsPrivacyAndFieldsShowsServerErrorRemembersAndLogsInNextTime() {
        // Creates the account first, so right1 is the valid password for this number.
        TestSupport.signUpAndLogIn("13512300001", "right1");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText user = login.findViewById(R.id.edUser);
        EditText pwd = login.findViewById(R.id.edPwd);

        user.setText("13512300001");
        pwd.setText("right1");
        login.findViewById(R.id.btnLogin).performClick();
        // The fields are filled but the privacy box is unchecked, so only the privacy toast
        // appears.
        assertEquals(login.getString(R.string.yinsi_fuwu), ShadowToast.getTextOfLatestToast());

        ((CheckBox) login.findViewById(R.id.cbYinSi)).setChecked(true);
        // With the box checked, an empty password stops the click at the field check before any
        // request is sent.
        pwd.setText("");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.login_zhangmi), ShadowToast.getTextOfLatestToast());

        pwd.setText("wrong1");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password is answered asynchronously, so the toast is awaited, and the screen
        // stays open afterwards.
        assertTrue(TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(!login.isFinishing());

        pwd.setText("right1");
        login.findViewById(R.id.btnLogin).performClick();
        assertTrue(TestSupport.waitFor(() -> openedDeviceList(login)));
        // A successful login both opens the device list and finishes this screen.
        assertTrue(login.isFinishing());
        // The credentials are saved under these preference names; mode 0 is Context.MODE_PRIVATE.
        SharedPreferences pre = login.getSharedPreferences("SharedPreferencesTest", 0);
        assertEquals("13512300001", pre.getString("SharedPreferencesUser", ""));
        assertEquals("right1", pre.getString("SharedPreferencesPwd", ""));

        // next start: the remembered account logs in by itself after 0.5 s
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("13512300001", ((EditText) again.findViewById(R.id.edUser)).getText().toString());
        // The 0.5 s delay is a main-looper task, so the paused looper must be advanced before the
        // automatic login can start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(TestSupport.waitFor(() -> openedDeviceList(again)));
    }

    @Test
    public void eyeShowsAndHidesPassword() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText pwd = login.findViewById(R.id.edPwd);
        ImageView eye = login.findViewById(R.id.imgPwdState);

        // The first click switches to the shown state with its icon, and the second switches back
        // to the hidden state with the matching icon.
        eye.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof HideReturnsTransformationMethod);
        assertEquals(R.drawable.img_pwd_show, shadowOf(eye.getDrawable()).getCreatedFromResId());

        eye.performClick();
        assertTrue(pwd.getTransformationMethod() instanceof PasswordTransformationMethod);
        assertEquals(R.drawable.img_pwd_hide, shadowOf(eye.getDrawable()).getCreatedFromResId());
    }
}
