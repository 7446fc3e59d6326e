// Stand-in for appcompat-v7's ActionBarActivity: a support-v4 FragmentActivity whose action bar
// comes from the platform theme.
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class ActionBarActivity extends FragmentActivity {
}
