/*
 * Stand-in for the support library's AppCompatActivity, which is served only as an AAR with its own
 * resources. WifiHelper uses nothing beyond what a plain Activity has.
 */
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
