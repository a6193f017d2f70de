// Stand-in for an unnamed library's start-up hook, whose work the app's code does not show.
package e5;

import android.app.Activity;

public class b_2 {
    public static void a(Activity activity) {
    }
}
