package com.dravilin.gtrack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void warnsWithoutNetwork() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView w = a.findViewById(R.id.textViewWarning);
        assertEquals(View.VISIBLE, w.getVisibility());
        assertEquals("Please connect to Internet..", w.getText().toString());
    }
}
