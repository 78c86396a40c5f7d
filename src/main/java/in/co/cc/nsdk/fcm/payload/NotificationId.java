package in.co.cc.nsdk.fcm.payload;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hands out the ids notifications are posted under. Each call gives a new id in this process;
 * the start is taken from the clock so that ids of an earlier run are not handed out again soon.
 */
public class NotificationId {
    private static final AtomicInteger sNext = new AtomicInteger((int) ((System.currentTimeMillis() / 1000) % 100000) * 100);

    public static int getID() {
        return sNext.incrementAndGet();
    }
}
