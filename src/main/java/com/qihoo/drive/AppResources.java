package com.qihoo.drive;

/**
 * Resource ids the libraries read through this package's R.
 */
public class AppResources {
    public static final class Styleable {
        public static final int[] QSpringIndicator = R.styleable.QSpringIndicator;
        public static final int[] List_Check = R.styleable.List_Check;
    }

    public static final class ListCheckAttrs {
        public static final int[] PlayerLiveView = R.styleable.PlayerLiveView;
    }
}
