package com.qihoo.dr.community;

/**
 * The resources the community screens read, by kind. Each field is the resource of the same
 * name.
 */
public final class AppResources {
    public static final class Anim {
    }

    public static final class AnimRes {
    }

    public static final class ArrayRes {
    }

    public static final class ColorRes {
    }

    public static final class CommunityLayoutRes {
    }

    public static final class CommunityStringRes {
    }

    public static final class Dimen {
    }

    public static final class Drawable2 {
    }

    public static final class Str {
    }

    public static final class StringRes {
    }

    public static final class Styleable {
    }

    public static final class ViewIds {
        public static final int icon = R.id.icon;
        public static final int message = R.id.message;
        public static final int text = R.id.text;
        public static final int time = R.id.time;
        public static final int title = R.id.title;
    }

    public static final class drawable {
    }

    public static final class id {
        public static final int icon = R.id.icon;
        public static final int text2 = R.id.text2;
    }

    public static final class layout {
    }

    public static final class string {
    }
}
