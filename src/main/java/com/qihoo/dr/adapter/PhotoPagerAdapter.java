/*
 * Feeds a view pager with two photo pages: local photos at position 0 and the page at position 1,
 * whose fragment is kept on DrApplication so one instance is shared. pageCount starts at 1, so the
 * second page appears only after setPageCount raises it. instantiateItem hands the selection
 * listener to whichever fragment the FragmentManager returns, because fragments it already holds
 * are returned without calling getItem.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.qihoo.drive.DrApplication;
import com.qihoo.drive.LocalPhotoDialogFragment;
import com.qihoo.drive.PhotoPageFragment;
import com.qihoo.drive.R;

public class PhotoPagerAdapter extends FragmentPagerAdapter {
    private PhotoPageFragment bluetoothFragment;
    private LocalPhotoDialogFragment localFragment;
    private LocalPhotoDialogFragment.PhotoSelectionListener listener;
    private Context context;
    /**
     * getItem and getPageTitle handle only positions 0 and 1.
     */
    private int pageCount = 1;

    public PhotoPagerAdapter(Context context, FragmentManager fm, LocalPhotoDialogFragment.PhotoSelectionListener listener) {
        super(fm);
        this.context = context;
        this.listener = listener;
        pageCount = 1;
    }

    public void setPageCount(int count) {
        pageCount = count;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0: {
                fragment = new LocalPhotoDialogFragment();
            }
            break;
            case 1: {
                // Reuses the application-wide fragment when one exists; otherwise it stores the
                // new one there, so the instance outlives this adapter.
                fragment = DrApplication.getInstance().getCurrentFragment();
                if (fragment == null) {
                    fragment = new PhotoPageFragment();
                    DrApplication.getInstance().setCurrentFragment(fragment);
                }
            }
            break;
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Object item = super.instantiateItem(container, position);
        switch (position) {
            case 0: {
                localFragment = (LocalPhotoDialogFragment) item;
                localFragment.setListener(listener);
            }
            break;
            case 1: {
                bluetoothFragment = (PhotoPageFragment) item;
                bluetoothFragment.setListener(listener);
                // Each time it is instantiated, the page at position 1 is made editable and marked
                // visible to the user.
                bluetoothFragment.setEditable(true);
                bluetoothFragment.setUserVisibleHint(true);
            }
            break;
        }
        return item;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0: {
                return context.getString(R.string.local_photo_title);
            }
            case 1: {
                return context.getString(R.string.bluetooth_photo_title);
            }
        }
        // Any other position falls back to the base title.
        return super.getPageTitle(position);
    }
}
