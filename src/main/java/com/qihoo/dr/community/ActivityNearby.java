package com.qihoo.dr.community;

public class ActivityNearby extends ActivityChannel {
    protected NearbyFragment nearbyFragment;

    @Override
    protected ChannelDlgFragment createFragment(String[] args) {
        return createNearbyFragment(args);
    }

    /**
     * Protected so subclasses can supply their own fragment. It never reads the intent, so the
     * screen does not finish early, and it flags the fragment visible.
     */
    protected NearbyFragment createNearbyFragment(String[] args) {
        nearbyFragment = new NearbyFragment();
        nearbyFragment.setUserVisibleFlag(true);
        return nearbyFragment;
    }


}
