/*
 * Starts the about screen under Robolectric, checks its version line, and checks that tapping
 * tvDelete finishes the activity.
 */
package com.example.mytt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.valnotix.smarthotwater.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutUsActivityTest {

    @Test
    public void showsAppNameAndVersionAndBackCloses() {
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();

        // Compares the whole string, so any change to the app name or version text fails here.
        assertEquals("智能热水 Android V1.23", ((TextView) about.findViewById(R.id.tvVersion)).getText().toString());

        about.findViewById(R.id.tvDelete).performClick();
        assertTrue(about.isFinishing());
    }
}
