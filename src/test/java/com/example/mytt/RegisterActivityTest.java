/*
 * Tests RegisterActivity opened for a result from LoginActivity, with CloudServer.lastCode
 * supplying the code each number received. The get-code button rejects a ten-digit number, but
 * sends a code for an eleven-digit one and then counts down before it can be pressed again. A
 * wrong code is refused, while the right one registers the account and returns the number and
 * password to the login screen. A second test shows that a code issued for one number is refused
 * when the number field is changed before registering.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

import java.time.Duration;

import cloudstub.CloudServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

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
    public void codeForElevenDigitsCountsDownThenRegisterReturnsAccountToLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvRegistUser).performClick();
        ShadowActivity.IntentForResult open = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open.intent).setup().get();
        TextView getCode = register.findViewById(R.id.tvGetYanZheng);

        ((EditText) register.findViewById(R.id.edUser)).setText("1351230002");
        getCode.performClick();
        assertEquals(register.getString(R.string.shuru_zhengque_shouji), ShadowToast.getTextOfLatestToast());
        // No code was requested for the short number.
        assertNull(CloudServer.lastCode("1351230002"));

        ((EditText) register.findViewById(R.id.edUser)).setText("13512300002");
        getCode.performClick();
        assertTrue(TestSupport.waitFor(() -> register.getString(R.string.yanzhengma_yifasong).equals(ShadowToast.getTextOfLatestToast())));
        // Once the code is sent, the label counts down from 59 seconds.
        assertEquals("59秒后重新获取", getCode.getText().toString());
        // Each second of main-looper time lowers the count by one, so 59 becomes 58 after 1 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("58秒后重新获取", getCode.getText().toString());
        // Another 60 s runs past the end of the countdown, and the label returns to yanzheng_ma.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals(register.getString(R.string.yanzheng_ma), getCode.getText().toString());

        ((CheckBox) register.findViewById(R.id.cbYinSi)).setChecked(true);
        ((EditText) register.findViewById(R.id.edPwd)).setText("newpw3");
        ((EditText) register.findViewById(R.id.edYanZheng)).setText("x" + CloudServer.lastCode("13512300002"));
        // A code with x in front cannot match, and the toast is read without waiting, so the
        // rejection happens during the click.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals(register.getString(R.string.yanzhengma_cuowu), ShadowToast.getTextOfLatestToast());

        ((EditText) register.findViewById(R.id.edYanZheng)).setText(CloudServer.lastCode("13512300002"));
        register.findViewById(R.id.btnRegister).performClick();
        // Success closes the screen, so isFinishing is the signal that the asynchronous
        // registration finished.
        assertTrue(TestSupport.waitFor(register::isFinishing));
        assertEquals(register.getString(R.string.register_zhucecheng), ShadowToast.getTextOfLatestToast());

        // Robolectric does not pass the result on by itself, so it is delivered by hand under the
        // intent that opened RegisterActivity.
        shadowOf(login).receiveResult(open.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
        // The login screen fills both its fields from the returned result.
        assertEquals("13512300002", ((EditText) login.findViewById(R.id.edUser)).getText().toString());
        assertEquals("newpw3", ((EditText) login.findViewById(R.id.edPwd)).getText().toString());
    }

    @Test
    public void codeForOneNumberDoesNotRegisterAnother() {
        RegisterActivity other = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) other.findViewById(R.id.edUser)).setText("13512300018");
        other.findViewById(R.id.tvGetYanZheng).performClick(); // the owner of 018 asks for a code too
        // Waiting until 018 has a code rules out a pass that happens only because 018 had none.
        assertTrue(TestSupport.waitFor(() -> CloudServer.lastCode("13512300018") != null));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.edUser)).setText("13512300019");
        // Resetting lets the next wait see only the toast from 019's request.
        ShadowToast.reset();
        register.findViewById(R.id.tvGetYanZheng).performClick();
        assertTrue(TestSupport.waitFor(() -> register.getString(R.string.yanzhengma_yifasong).equals(ShadowToast.getTextOfLatestToast())));
        ((EditText) register.findViewById(R.id.edUser)).setText("13512300018");
        ((EditText) register.findViewById(R.id.edYanZheng)).setText(CloudServer.lastCode("13512300019"));
        ((EditText) register.findViewById(R.id.edPwd)).setText("taken18");
        ((CheckBox) register.findViewById(R.id.cbYinSi)).setChecked(true);
        // 019's code is submitted while 018 is in the number field.
        register.findViewById(R.id.btnRegister).performClick();
        // The failure toast is register_zhuceshibai followed by the literal error text, so the
        // expected string is built the same way.
        assertTrue(TestSupport.waitFor(() -> (register.getString(R.string.register_zhuceshibai) + "验证码错误").equals(ShadowToast.getTextOfLatestToast())));
        // The screen stays open, unlike after a successful registration.
        assertFalse(register.isFinishing());
    }
}
