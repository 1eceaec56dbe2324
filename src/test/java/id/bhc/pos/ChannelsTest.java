/*
 * capabilities and openSettings on the device channel, and the installer, moveToBack and
 * saveDownload channels.
 */
package id.bhc.pos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.InputDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowContentResolver;

import unnamed.BaseActivity.Answer;

/**
 * Each test drives MainActivity through its real channels; answers are read back from the Answer
 * objects and Robolectric's shadows, not from the device.
 */
public class ChannelsTest extends ChannelTest {

    @Test
    public void capabilitiesReadsTheSystemServices() {
        // USB host and the camera permission are turned on, while no USB device is attached, so
        // usbHost is true and usbDevices is 0.
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        grant(android.Manifest.permission.CAMERA);
        int id = 1;
        // Three external alphabetic keyboards with ids 1, 2 and 3 are added; "Scanner" is used
        // twice, and the expected list names it once, after "Keypad", so repeats must collapse and
        // the order is not the order of adding.
        for (String name : Arrays.asList("Scanner", "Keypad", "Scanner")) {
            shadowOf(activity.getSystemService(InputManager.class)).addInputDevice(new InputDevice.Builder()
                    .setId(id++).setName(name).setExternal(true).setSources(InputDevice.SOURCE_KEYBOARD)
                    .setKeyboardType(InputDevice.KEYBOARD_TYPE_ALPHABETIC).build());
        }
        Map<?, ?> capabilities = (Map<?, ?>) call("capabilities", null).value;
        // The keys are compared as a list, so the answer map must keep the order shown here.
        assertEquals(Arrays.asList("bluetooth", "bluetoothOn", "bluetoothPermission", "nfc", "usbHost",
                "usbDevices", "network", "camera", "cameraPermission", "externalInputs"),
                new ArrayList<>(capabilities.keySet()));
        assertEquals(true, capabilities.get("usbHost"));
        assertEquals(0, capabilities.get("usbDevices"));
        assertEquals(true, capabilities.get("cameraPermission"));
        // The nfc state is "enabled" because ChannelTest's launch turns the shadow NFC adapter on.
        assertEquals("enabled", capabilities.get("nfc"));
        assertEquals(Arrays.asList("Keypad", "Scanner"), capabilities.get("externalInputs"));
    }

    @Test
    public void openSettingsStartsTheTargetsScreen() {
        // openSettings is answered at once; each target's intent is then read back in the order it
        // was started.
        assertTrue(call("openSettings", "bluetooth").done);
        assertEquals("android.settings.BLUETOOTH_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
        call("openSettings", "app");
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", app.getAction());
        // The app target opens this package's details screen, so its data is a package: URI built
        // from the package name.
        assertEquals(Uri.parse("package:" + activity.getPackageName()), app.getData());
        // "printer" has no screen of its own here and opens the general settings action.
        call("openSettings", "printer");
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void openSettingsFallsBackToTheGeneralScreen() {
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent that
        // nothing resolves; only the general SETTINGS action is given a resolver, so the nfc
        // screen fails and the general one is started.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo general = new ResolveInfo();
        general.activityInfo = new ActivityInfo();
        general.activityInfo.packageName = "android.settings";
        general.activityInfo.name = "Settings";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent("android.settings.SETTINGS"), general);
        assertTrue(call("openSettings", "nfc").done);
        assertEquals("android.settings.SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void installerAnswersTheInstallingPackage() {
        // The installing package is set to "com.example.store" with no initiating package; the
        // installer channel must answer that installing package.
        shadowOf(activity.getPackageManager()).setInstallSourceInfo(activity.getPackageName(), null, "com.example.store");
        assertEquals("com.example.store", activity.call("id.bhc.pos/installer", "installer", null).value);
    }

    @Test
    public void moveToBackAnswersWhatAndroidDid() {
        // Under Robolectric, moveTaskToBack reports true, and that result is the answer.
        assertEquals(true, activity.call("id.bhc.pos/task", "moveToBack", null).value);
    }

    @Test
    public void saveDownloadWritesAndPublishesTheEntry() {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        ByteArrayOutputStream file = new ByteArrayOutputStream();
        // The stream is registered under the Downloads URI ending in /1, the row the first insert
        // is expected to get, so the bytes written there land in file.
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), file);
        Map<String, Object> arguments = Map.of("name", "receipt.pdf", "mime", "application/pdf", "bytes", new byte[] {1, 2, 3});
        assertEquals(true, activity.call("id.bhc.pos/downloads", "saveDownload", arguments).value);
        // The first insert must carry the given name as _display_name; the update that follows
        // must set is_pending to 0, which publishes the entry once its three bytes are written.
        assertEquals("receipt.pdf", resolver.getInsertStatements().get(0).getContentValues().getAsString("_display_name"));
        assertEquals(3, file.size());
        ContentValues published = resolver.getUpdateStatements().get(0).getContentValues();
        assertEquals(0, (int) published.getAsInteger("is_pending"));
    }

    @Test
    public void saveDownloadDeletesAnEntryWhoseWriteFailed() {
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        // Every write to this stream throws IOException, so saving must fail after the row has
        // been inserted.
        resolver.registerOutputStream(Uri.parse(MediaStore.Downloads.EXTERNAL_CONTENT_URI + "/1"), new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("disk full");
            }
        });
        // The answer is false, and exactly one delete must have removed the row left by the failed
        // write.
        assertEquals(false, activity.call("id.bhc.pos/downloads", "saveDownload", Map.of("bytes", new byte[] {1})).value);
        assertEquals(1, resolver.getDeleteStatements().size());
    }

    @Test
    public void everyChannelAnswersNotImplementedToAnUnknownMethod() {
        // "reboot" is not a method on any of the four channels; each must answer notImplemented,
        // and the channel name labels the failing assertion.
        for (String channel : Arrays.asList("device", "installer", "task", "downloads")) {
            Answer answer = activity.call("id.bhc.pos/" + channel, "reboot", null);
            assertTrue(channel, answer.notImplemented);
        }
    }
}
