/*
 * Reads total RAM from /proc/meminfo once, caches it, and classifies the device as high-memory
 * against a fixed byte threshold.
 */
package com.qihoo.dr.utils;

import java.io.BufferedReader;
import java.io.FileReader;

public class MemoryUtil {
    private static boolean highMemory = false;

    private static boolean highMemoryChecked = false;

    private static long cachedTotalMemory = 0L;

    public static boolean isHighMemoryDevice() {
        if (!highMemoryChecked) {
            highMemoryChecked = true;
            highMemory = (MemoryUtil.getTotalMemory() > 1288490188L);
        }
        return highMemory;
    }

    public static long getTotalMemory() {
        if (cachedTotalMemory > 0L) {
            return cachedTotalMemory;
        }
        long totalMemory = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            String line = bufferedReader.readLine();

            String[] items = line.split("\\s+");
            // The first meminfo line reads like "MemTotal: 2048000 kB"; the second token times
            // 1024 gives bytes, here 2097152000.
            totalMemory = Long.parseLong(items[1]) * 1024;
            bufferedReader.close();
        } catch (Exception e) {
        }
        // A failed read caches 0, which the > 0 check ignores, so the file is read again on the
        // next call.
        cachedTotalMemory = totalMemory;
        return totalMemory;
    }
}
