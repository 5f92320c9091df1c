package com.qihoo.dr.community;

/**
 * The resources the community screens read, by kind. Each field is the resource of the same
 * name.
 */
public final class CommunityRes {
    public static final class CommunityIdRes {
    }

    public static final class CommunityLayoutRes {
    }

    public static final class CommunityStringRes {
        public static final int app_name = R.string.app_name;
    }

    public static final class Drawable2 {
    }
}
