/*
 * Work posted to run later, picking it by the kind fixed at construction: 26 is bleConnect's
 * timeout. When the attempt for address still waits, it answers it with error "timeout" and
 * closes the GATT link; a later attempt to another address is left alone.
 */
package unnamed;

public final class DelayedTask implements Runnable {
    public final int kind;
    public final ConnectionMonitor connections;
    public final String address;

    public DelayedTask(int kind, ConnectionMonitor connections, String address) {
        this.kind = kind;
        this.connections = connections;
        this.address = address;
    }

    @Override
    public void run() {
        switch (kind) {
            case 26: {
                ChannelResult waiting = connections.pending;
                if (waiting == null || !address.equals(connections.address)) return;
                connections.pending = null;
                waiting.error("timeout", null, null);
                connections.closeGatt();
                break;
            }
        }
    }
}
