/*
 * Settings.toModel copies the settings into a snapshot of its own.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SettingsTest {

    @Test
    public void toModelCopiesTheValuesAtThatMoment() {
        Settings settings = new Settings("printer", 9100, 3000, 0, 0L);
        Snapshot snapshot = settings.toModel();
        settings.port = 515;
        assertEquals("printer", snapshot.name);
        assertEquals(9100, snapshot.port);
        assertEquals(3000, snapshot.timeout);
    }
}
