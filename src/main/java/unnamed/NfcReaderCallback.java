/*
 * The NFC reader-mode callback: hands each tag discovered to the activity's nfcHandler.
 */
package unnamed;

import android.nfc.NfcAdapter;
import android.nfc.Tag;

import id.bhc.pos.MainActivity;

public final class NfcReaderCallback implements NfcAdapter.ReaderCallback {
    public final MainActivity activity;

    public NfcReaderCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTagDiscovered(Tag tag) {
        NfcHandler handler = activity.nfcHandler;
        if (handler != null) handler.handle(tag);
    }
}
