package com.syrenor;

import com.syrenor.lib.Apollo;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * What the engine stand-in and the other stand-ins logged, once the main looper and the GL thread
 * have run all that was handed to them.
 */
public final class EngineCalls
{
    public static List<String> logged(String tag) throws InterruptedException
    {
        // Three rounds let work bounce between the two threads a few times. A main-looper task can
        // post to the GL thread, which can post back, and a later round picks that up.
        for (int round = 0; round < 3; ++round)
        {
            ShadowLooper.idleMainLooper();
            final CountDownLatch done = new CountDownLatch(1);
            // The latch opens only when the GL thread reaches this marker, so everything queued on
            // that thread before it has already run.
            Apollo.runOnGLThread(done::countDown);
            // The await result is ignored, so a stalled GL thread costs at most five seconds per
            // round rather than failing here.
            done.await(5, TimeUnit.SECONDS);
        }
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
        {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The engine's calls of that name, in order. */
    public static List<String> engine(String call) throws InterruptedException
    {
        List<String> calls = new ArrayList<>();
        for (String line : logged("Engine"))
        {
            // Requiring the opening parenthesis keeps a shorter name from matching a longer one.
            // For example, "nativeMarket" does not match "nativeMarketPurchaseResponse(4, ...)".
            if (line.startsWith(call + "("))
            {
                calls.add(line);
            }
        }
        return calls;
    }

    /** Puts a static field of a class of the app back to the value it has in a new process. */
    public static void setStatic(Class<?> owner, String name, Object value) throws Exception
    {
        // getDeclaredField sees only fields declared on owner itself, not inherited ones, and
        // throws if the name is absent.
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        // The receiver is null because the field is static.
        field.set(null, value);
    }
}
