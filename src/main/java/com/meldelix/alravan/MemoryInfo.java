package com.meldelix.alravan;

/**
 * The Java heap available to the game. Not to be confused with ActivityManager.MemoryInfo, which
 * describes the whole device.
 */
public class MemoryInfo {

    /**
     * The largest heap this process may grow to, in MiB (for example 128 or 256).
     */
    public static int getHeapSizeMb() {
        // Integer division rounds down: 201326592 bytes gives 192.
        return (int) (Runtime.getRuntime().maxMemory() / (1024L * 1024L));
    }
}
