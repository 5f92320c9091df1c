package com.qihoo.dr.utils;

/**
 * Resource ids shared through the utils package. Each field is the R entry of the same name.
 */
public class UtilsResources {

    public static final class ViewIds {
        public static final int textTitle = R.id.textTitle;
    }
}
