// Stand-in for the old Android support library (not served; androidx replaces it). Glide 3's
// support-fragment request manager extends this type; the app never makes one, so it holds nothing.
package android.support.v4.app;

public class Fragment {
}
