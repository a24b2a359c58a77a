package cn.uc.library.easydownload.util;

/**
 * Waits longer after each failed try: the initial delay, doubled each time, up to the maximum.
 */
public class Backoff {

    private final long max;
    private long next;

    public Backoff(long initialMillis, long maxMillis, int retries) {
        this.next = initialMillis;
        this.max = maxMillis;
    }

    public void sleep() throws InterruptedException {
        Thread.sleep(next);
        next = Math.min(next * 2, max);
    }
}
