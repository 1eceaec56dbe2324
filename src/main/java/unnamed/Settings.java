/*
 * Holds a name, port and timeout and copies them into a new Snapshot through toModel.
 */
package unnamed;

public final class Settings {

    public String name;
    public int port;
    public int timeout;

    public Settings(String name, int port, int timeout, int flags, long time) {
        this.name = name;
        this.port = port;
        this.timeout = timeout;
    }
    
    /**
     * Each call builds a fresh Snapshot, so later changes to these fields do not affect snapshots
     * already returned.
     */
    public Snapshot toModel() {
        final Snapshot s = new Snapshot();
        s.timeout = timeout;
        s.port = port;
        s.name = name;
        return s;
    }

    /**
     * Leaves name null and port and timeout at 0.
     */
    public Settings() {}
    
}
