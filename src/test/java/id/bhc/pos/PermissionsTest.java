/*
 * permissionStatus, requestPermissions and askPermission on the device channel, and the rule that
 * sorts a kind into granted, denied or blocked.
 */
package id.bhc.pos;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.BLUETOOTH_CONNECT;
import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import unnamed.BaseActivity.Answer;

public class PermissionsTest extends ChannelTest {

    /**
     * The asked_ flags that permissionState reads live in the activity's private preferences.
     */
    SharedPreferences preferences() {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    @Test
    public void permissionStatusAnswersTheKindsState() {
        // "camera" maps to the CAMERA permission: denied until it is granted, then granted.
        assertEquals("denied", call("permissionStatus", "camera").value);
        grant(CAMERA);
        assertEquals("granted", call("permissionStatus", "camera").value);
    }

    @Test
    public void stateIsGrantedDeniedOrBlocked() {
        // A null or unknown kind has nothing to ask for and counts as granted.
        assertEquals("granted", activity.permissionState(null));
        assertEquals("granted", activity.permissionState("unknown"));
        grant(ACCESS_COARSE_LOCATION);
        // For location, ACCESS_COARSE_LOCATION alone is enough; for bluetooth, BLUETOOTH_CONNECT
        // alone still leaves it denied.
        assertEquals("granted", activity.permissionState("location"));
        grant(BLUETOOTH_CONNECT);
        assertEquals("denied", activity.permissionState("bluetooth"));
        // Once the microphone has been asked for and Android shows no rationale, the state is
        // blocked; with a rationale it goes back to denied.
        preferences().edit().putBoolean("asked_microphone", true).commit();
        assertEquals("blocked", activity.permissionState("microphone"));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(RECORD_AUDIO, true);
        assertEquals("denied", activity.permissionState("microphone"));
    }

    @Test
    public void requestPermissionsAsksAndAnswersAtOnce() {
        // An unknown kind is answered null and starts no request.
        assertNull(call("requestPermissions", "unknown").value);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        // requestPermissions is answered at once, before any result, using request code 41 for
        // just the CAMERA permission.
        Answer answer = call("requestPermissions", "camera");
        assertTrue(answer.done);
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(41, request.requestCode);
        assertArrayEquals(new String[] {CAMERA}, request.requestedPermissions);
    }

    @Test
    public void askPermissionAnswersWithTheStateAfterAndroidsResult() {
        Answer answer = call("askPermission", "camera");
        // askPermission uses request code 42 and records asked_camera before any result arrives.
        assertEquals(42, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertTrue(preferences().getBoolean("asked_camera", false));
        // A result under code 41 belongs to requestPermissions and must leave this answer open.
        activity.onRequestPermissionsResult(41, new String[] {CAMERA}, new int[] {0});
        assertFalse(answer.done);
        // The answer is the state read after the result, so the grant is made first; answering
        // also clears pendingRequest.
        grant(CAMERA);
        activity.onRequestPermissionsResult(42, new String[] {CAMERA}, new int[] {0});
        assertEquals("granted", answer.value);
        assertNull(activity.pendingRequest);
    }

    @Test
    public void askPermissionAnswersAWaitingCallerBeforeReplacingIt() {
        // The microphone is not granted, so the first ask waits for Android's result.
        Answer first = call("askPermission", "microphone");
        assertFalse(first.done);
        // A second ask answers the first caller with the state at that moment: "blocked", because
        // the first ask stored asked_microphone and no rationale is shown.
        call("askPermission", "camera");
        assertEquals("blocked", first.value);
        // A null kind is granted, so askPermission answers at once without waiting.
        assertEquals("granted", call("askPermission", null).value);
    }
}
