package com.qihoo.dr.utils.debug;

public class DebugLog {

    public static class Printer {

        /**
         * This does nothing, but callers still build the message string before calling it.
         */
        public static void print(String tag, String logMessage) {
            // no-op: debug output is disabled
        }

    }

}
