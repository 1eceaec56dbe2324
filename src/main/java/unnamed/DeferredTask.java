/*
 * Work posted to run later, picking it by the kind fixed at construction: 18 is the Bluetooth
 * Classic search's timeout, which finishes the session.
 */
package unnamed;

public final class DeferredTask implements Runnable {
    public final int kind;
    public final Object target;

    public DeferredTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
        switch (kind) {
            case 18:
                ((DiscoverySession) target).finish();
                break;
        }
    }
}
