// Stand-in for the old Android support library (not served; androidx replaces it). Glide 3 links to
// this type only to test whether an activity is one; no activity of this app is, so it holds nothing.
package android.support.v4.app;

public class FragmentActivity extends android.app.Activity {
}
