package net.valroza.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Where the SDK runs its work: results go to the main thread, blocking calls to a pool.
 */
public final class Threads {
    public static final Handler main = new Handler(Looper.getMainLooper());

    public static final Executor background = Executors.newCachedThreadPool();
}
