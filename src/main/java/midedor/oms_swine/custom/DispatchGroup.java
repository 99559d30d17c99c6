/*
 * Tracks pending work with enter and leave, and runs the runnable given to notify whenever the
 * count is zero or below. The runnable runs on the calling thread while the lock is held. It stays
 * set, so a later leave that again reaches zero or below runs it again.
 */
package midedor.oms_swine.custom;

public class DispatchGroup {
    private Runnable runnable;
    private int count = 0;

    public DispatchGroup() {
        count = 0;
    }

    public synchronized void enter() {
        this.count += 1;
    }

    public synchronized void leave() {
        this.count -= 1;
        notifyGroup();
    }

    public synchronized void notify(Runnable runnable) {
        this.runnable = runnable;
        notifyGroup();
    }

    private void notifyGroup() {
        if (count <= 0) {
            if (runnable != null) {
                runnable.run();
            }
        }
    }
}
