package com.dormezo.syncmecore.concurrency;

/**
 * One-shot wake-up between threads: a waiter consumes notified, while signaled stays true once
 * set.
 */
public class SignalLatch {
    private final Object lock = new Object();
    private boolean notified = false;

    public boolean timedOut = false;

    private boolean signaled;

    public boolean signal() {
        synchronized (lock) {
            // false means a signal was already pending and had not yet been consumed.
            boolean changed = !notified;
            notified = true;

            signaled = true;

            // notify wakes only one waiting thread.
            lock.notify();
            return changed;
        }
    }

    public boolean await() {
        synchronized (lock) {
            boolean wasInterrupted = false;
            // The loop absorbs spurious wakeups; the return value reports an interrupt, not a
            // signal.
            while (!notified) {
                try {
                    lock.wait();
                } catch (InterruptedException ex) {
                    wasInterrupted = true;
                    break;
                }
            }
            // Reset the signalled state
            notified = false;

            return wasInterrupted;
        }
    }

    /**
     * Await the signal with a timeout.
     *
     * @param timeout Maximum time to wait, in milliseconds
     * @return True if the thread awaited was woken by a signal, false if it was woken by its timeout
     */
    public boolean awaitTimeout(long timeout) {
        synchronized (lock) {
            try {
                // An interrupt is swallowed, and the result then depends only on whether a signal
                // arrived.
                if (!notified) {
                    lock.wait(timeout);
                }
            } catch (InterruptedException ex) {
                // do nothing
            }

            if (notified) {
                // Reset the signalled state
                notified = false;
                return true;
            } else {
                timedOut = true;
                // Reset the signalled state
                notified = false;
                return false;
            }
        }
    }


    public boolean isSignaled() {
        synchronized (lock) {
            return signaled;
        }
    }


    public boolean runOnce(Runnable command) {
        boolean shouldRun;
        synchronized (lock) {
            shouldRun = !notified;
            if (shouldRun) {
                notified = true;

                signaled = true;

                // The command runs while the lock is held, so signal() and the await methods block
                // until it returns.
                command.run();
                lock.notify();
            }
        }
        return shouldRun;
    }

}
