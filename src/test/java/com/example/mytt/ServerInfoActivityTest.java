/*
 * Checks that ServerInfoActivity opens from three places and closes on back. Those places are the
 * tvYinSi link on the login screen, checking the privacy box on the register screen, and the fifth
 * entry of the device list's menu dialog. texts walks the opened screen's view tree and joins
 * every TextView's text, so the test can look for a phrase without depending on the layout.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ServerInfoActivityTest {

    @Before
    public void setUp() {
        // Only the service is bound; this class does not start the cloud.
        TestSupport.bindService();
    }

    /** All texts the view and its children show. */
    private static String texts(View v) {
        // Each text is put on its own line; a view that is neither a TextView nor a ViewGroup adds
        // nothing.
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "\n";
        }
        StringBuilder all = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                all.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return all.toString();
    }

    @Test
    public void loginRegisterAndDeviceListMenuOpenPolicyTextAndBackCloses() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.tvYinSi).performClick();
        assertEquals(ServerInfoActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((CheckBox) register.findViewById(R.id.cbYinSi)).setChecked(true);
        // Checking the box by itself starts the policy screen, with no separate click.
        assertEquals(ServerInfoActivity.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
        list.findViewById(R.id.tvMenu).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.llMenu)).getChildAt(4).performClick();
        assertEquals(ServerInfoActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

        ServerInfoActivity info = Robolectric.buildActivity(ServerInfoActivity.class).setup().get();
        String shown = texts(info.getWindow().getDecorView());
        // The whole collected text serves as the failure message, so a failure shows what the
        // screen held.
        assertTrue(shown, shown.contains("个人信息"));
        info.findViewById(R.id.imgBack).performClick();
        // The back icon finishes the screen.
        assertTrue(info.isFinishing());
    }
}
