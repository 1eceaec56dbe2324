/*
 * The start: launches MainActivity under Robolectric, the Android host here, calls capabilities
 * on the device channel through the Flutter stand-in and prints the answer.
 */
package id.bhc.pos;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println(activity.call("id.bhc.pos/device", "capabilities", null).value);
    }
}
