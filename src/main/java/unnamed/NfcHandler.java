/*
 * Sends the id of each NFC tag read, as upper-case hex, to the Dart side on its own channel.
 * Tags arrive off the main thread, so the message is sent from the main thread.
 */
package unnamed;

import android.nfc.Tag;

import id.bhc.pos.MainActivity;

public final class NfcHandler {
    public static final String CHANNEL = "id.bhc.pos/nfc";

    public final MainActivity activity;

    public NfcHandler(MainActivity activity) {
        this.activity = activity;
    }

    public void handle(Tag tag) {
        StringBuilder hex = new StringBuilder();
        for (byte b : tag.getId()) {
            hex.append(String.format("%02X", b));
        }
        activity.runOnUiThread(() -> activity.send(CHANNEL, hex.toString()));
    }
}
