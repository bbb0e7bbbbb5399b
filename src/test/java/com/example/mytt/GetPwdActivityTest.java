/*
 * Exercises GetPwdActivity against CloudServer, reading each number's issued code back with
 * CloudServer.lastCode. The first test opens the screen from LoginActivity for a result and
 * submits a wrong code, then the right one. It then hands the new password back to the login
 * screen and checks that the old password fails while the new one logs in. The second test shows
 * that a code issued for one number is refused after the number field is switched to another
 * number. Accounts are made with TestSupport.signUpAndLogIn, so each number exists before its
 * password is reset.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cloudstub.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class GetPwdActivityTest {

    /**
     * Runs before each test, so the cloud is started and the service bound before any activity is
     * built.
     */
    @Before
    public void setUp() {
        TestSupport.startCloud();
        TestSupport.bindService();
    }

    @Test
    public void newPasswordByCodeThenOnlyItLogsIn() {
        // The account needs a known old password so that the later login with oldpw4 can be shown
        // to fail.
        TestSupport.signUpAndLogIn("13512300003", "oldpw4");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvGetPwd).performClick();
        // The same captured intent builds GetPwdActivity and is later passed to receiveResult,
        // which lets the login screen match the reply to its request.
        ShadowActivity.IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
        GetPwdActivity getPwd = Robolectric.buildActivity(GetPwdActivity.class, open.intent).setup().get();
        // These texts show the screen in its password-reset form; the submit button keeps the
        // btnRegister id but carries the reset label.
        assertEquals("找回密码", ((TextView) getPwd.findViewById(R.id.tvTitleName)).getText().toString());
        assertEquals("修改密码", ((Button) getPwd.findViewById(R.id.btnRegister)).getText().toString());

        ((EditText) getPwd.findViewById(R.id.edUser)).setText("13512300003");
        getPwd.findViewById(R.id.tvGetYanZheng).performClick();
        // The code request answers asynchronously, so the toast is polled with waitFor instead of
        // being read once.
        assertTrue(TestSupport.waitFor(() -> getPwd.getString(R.string.yanzhengma_yifasong).equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) getPwd.findViewById(R.id.edPwd)).setText("newpw4");
        ((EditText) getPwd.findViewById(R.id.edYanZheng)).setText("x");
        getPwd.findViewById(R.id.btnRegister).performClick();
        // The toast is read without waiting, so a code of x is rejected during the click itself.
        assertEquals(getPwd.getString(R.string.yanzhengma_cuowu), ShadowToast.getTextOfLatestToast());

        ((EditText) getPwd.findViewById(R.id.edYanZheng)).setText(CloudServer.lastCode("13512300003"));
        getPwd.findViewById(R.id.btnRegister).performClick();
        // isFinishing turns true only once the reset succeeded and the screen closed, after which
        // its result code and intent can be read from its shadow.
        assertTrue(TestSupport.waitFor(getPwd::isFinishing));
        assertEquals(getPwd.getString(R.string.xiugai_chenggong), ShadowToast.getTextOfLatestToast());
        // Robolectric does not carry results between separately built activities, so the result is
        // delivered to the login screen by hand.
        shadowOf(login).receiveResult(open.intent, shadowOf(getPwd).getResultCode(), shadowOf(getPwd).getResultIntent());
        EditText pwd = login.findViewById(R.id.edPwd);
        // The login screen fills its password field from the returned result.
        assertEquals("newpw4", pwd.getText().toString());

        ((CheckBox) login.findViewById(R.id.cbYinSi)).setChecked(true);
        // The privacy box is checked first; otherwise the click would stop at the privacy toast
        // instead of reaching the password check.
        pwd.setText("oldpw4");
        login.findViewById(R.id.btnLogin).performClick();
        // Compared as a literal rather than an R.string resource, so it must match the error text
        // exactly as shown.
        assertTrue(TestSupport.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast())));
        pwd.setText("newpw4");
        login.findViewById(R.id.btnLogin).performClick();
        // getNextStartedActivity removes the intent it returns, so each poll sees only activities
        // started since the previous poll; success means DeviceListActivity was started.
        assertTrue(TestSupport.waitFor(() -> {
            Intent next = shadowOf(login).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(DeviceListActivity.class.getName());
        }));
    }

    @Test
    public void codeForOwnNumberDoesNotResetAnotherNumbersPassword() {
        // 016 is the number whose password must stay unchanged; 017 is the number the code is
        // actually issued for.
        TestSupport.signUpAndLogIn("13512300016", "theirs16");
        TestSupport.signUpAndLogIn("13512300017", "mine17");
        GetPwdActivity theirs = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
        ((EditText) theirs.findViewById(R.id.edUser)).setText("13512300016");
        theirs.findViewById(R.id.tvGetYanZheng).performClick(); // the owner of 016 asks for a code too
        // Waiting until 016 has a code of its own rules out a pass that happens only because 016
        // had no code at all.
        assertTrue(TestSupport.waitFor(() -> CloudServer.lastCode("13512300016") != null));

        GetPwdActivity getPwd = Robolectric.buildActivity(GetPwdActivity.class).setup().get();
        ((EditText) getPwd.findViewById(R.id.edUser)).setText("13512300017");
        // Clears earlier toasts, so the yanzhengma_yifasong check below can match only the toast
        // from 017's request.
        ShadowToast.reset();
        getPwd.findViewById(R.id.tvGetYanZheng).performClick();
        assertTrue(TestSupport.waitFor(() -> getPwd.getString(R.string.yanzhengma_yifasong).equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) getPwd.findViewById(R.id.edUser)).setText("13512300016");
        ((EditText) getPwd.findViewById(R.id.edYanZheng)).setText(CloudServer.lastCode("13512300017"));
        ((EditText) getPwd.findViewById(R.id.edPwd)).setText("taken16");
        // 017's code is submitted while 016 is in the number field, so the reset must be refused.
        getPwd.findViewById(R.id.btnRegister).performClick();
        // Unlike the wrong-code toast in the first test, this rejection is awaited because it
        // arrives from the asynchronous request.
        assertTrue(TestSupport.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
        // The screen does not close as it does on success.
        assertFalse(getPwd.isFinishing());
    }
}
