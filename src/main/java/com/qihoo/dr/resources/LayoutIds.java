package com.qihoo.dr.resources;

/**
 * Resource ids read by the widgets of this package's users. Each field is the R entry of the same name.
 */
public class LayoutIds {

    public static final class Layout2 {
        public static final int normal_point_indicator_point_layout = R.layout.normal_point_indicator_point_layout;
    }

    public static final class Ids {
        public static final int point = R.id.point;
    }
}
