/*
 * A copy of a Settings' name, port and timeout, made by Settings.toModel.
 */
package unnamed;

public final class Snapshot {
    public String name;
    public int port;
    public int timeout;
}
