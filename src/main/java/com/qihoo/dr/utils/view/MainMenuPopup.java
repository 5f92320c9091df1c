/*
 * Shows a dropdown menu of icon-and-text rows in a PopupWindow, with two or three rows depending
 * on the constructor flag. The caller sets an anchor and a listener. The popup and its ListView
 * are built lazily on the first showAt and reused after that. A row click reports the string
 * resource id of that row, not its position, and dismisses the menu 100 ms later; the Menu key
 * dismisses it at once.
 */
package com.qihoo.dr.utils.view;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.dr.utils.AppResources;
import com.qihoo.dr.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class MainMenuPopup {
    private Context context;
    private PopupWindow popupWindow;
    private View anchorView;
    private List<View> itemViews = new ArrayList<View>();
    /**
     * Set only after initMenu returns, so a build that throws is tried again on the next showAt.
     */
    private boolean menuBuilt = false;
    private OnMenuItemSelectedListener listener;
    private static final int[] MENU_TEXT_IDS =
            new int[] {
                    AppResources.StringRes.main_menu_connect_device,
                    AppResources.StringRes.main_menu_publish_photo,
                    AppResources.StringRes.main_menu_publish_video
            };
    private static final int[] MENU_ICON_IDS =
            new int[] {
                    AppResources.ImageResources.ic_menu_connect_device,
                    AppResources.ImageResources.ic_menu_publish_photo,
                    AppResources.ImageResources.ic_menu_publish_video
            };
    private static final int[] PUBLISH_TEXT_IDS =
            new int[] {AppResources.StringRes.main_menu_publish_photo,
                    AppResources.StringRes.main_menu_publish_video};
    private static final int[] PUBLISH_ICON_IDS =
            new int[] {AppResources.ImageResources.ic_menu_publish_photo,
                    AppResources.ImageResources.ic_menu_publish_video};
    /**
     * Parallel arrays: row i shows iconIds[i] and textIds[i], and a click on it reports
     * textIds[i]. The default pair leaves out the connect-device entry.
     */
    private int[] textIds = PUBLISH_TEXT_IDS;
    private int[] iconIds = PUBLISH_ICON_IDS;

    /**
     * With hasConnectDevice the three-entry arrays are used, which put connect device first. The
     * choice is fixed for the object's life because the menu is built only once.
     */
    public MainMenuPopup(Context context, boolean hasConnectDevice) {
        this.context = context;
        if (hasConnectDevice) {
            textIds = MENU_TEXT_IDS;
            iconIds = MENU_ICON_IDS;
        }
    }

    public void dismissMenu() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * Offsets are negated after dp2px, so positive values shift the menu left and up from its
     * drop-down spot below the anchor. Without an anchor the menu is still built but not shown,
     * and any failure is logged with Log.e instead of rethrown.
     */
    public void showAt(float adjustX, float adjustY) {
        try {
            if (!menuBuilt) {
                initMenu();
                menuBuilt = true;
            }
            if (popupWindow != null && anchorView != null) {
                int translateX = -(int) DensityUtils.dp2px(this.context, adjustX);
                int translateY = -(int) DensityUtils.dp2px(this.context, adjustY);
                popupWindow.showAsDropDown(anchorView, translateX, translateY);
            }
        } catch (Exception e) {
            Log.e("MainMenuPopup", "failed to show menu", e);
        }
    }

    public void setAnchorView(View view) {
        this.anchorView = view;
    }

    public void setOnMenuItemSelectedListener(OnMenuItemSelectedListener listener) {
        this.listener = listener;
    }

    private void initMenu() {
        // Cleared first so that a second build after a failed one does not duplicate rows.
        itemViews.clear();
        ListView listView = new ListView(context);
        listView.setDivider(null);

        // setup items
        for (int i = 0; i < textIds.length; i++) {
            View itemView = LayoutInflater.from(context)
                            .inflate(AppResources.LayoutRes.view_menu_item, listView, false);
            ImageView imageView = (ImageView)itemView.findViewById(AppResources.IdRes.icon);
            TextView textView = (TextView)itemView.findViewById(AppResources.IdRes.text);
            imageView.setImageResource(iconIds[i]);
            textView.setText(textIds[i]);
            // The last row hides its divider, so no line is drawn under the final item; with two
            // rows, row 1 hides it.
            if (i == textIds.length - 1) {
                itemView.findViewById(AppResources.IdRes.divider).setVisibility(View.GONE);
            }
            itemViews.add(itemView);
        }

        // setup adapter
        BaseAdapter adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return itemViews == null ? 0 : itemViews.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            // Returns the pre-inflated row for each position and ignores convertView; rows carry
            // no selected state in this menu.
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = itemViews.get(position);
                return v;
            }
        };
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes back into textIds, so the listener gets the id of
                // main_menu_publish_photo, for example, rather than 0 or 1, whichever menu size is
                // in use.
                onItemSelected(textIds[position]);
            }
        });

        listView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of Menu is consumed; every other key returns false.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_MENU) {
                    dismissMenu();
                    return true;
                }
                return false;
            }
        });

        // Fixed width of 133 dp, height wrapping the rows, and focusable so key events reach the
        // list.
        popupWindow = new PopupWindow(listView, (int) DensityUtils.dp2px(this.context, 133f),
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(this.context.getResources()
                .getDrawable(AppResources.ImageResources.menu_popup_bg));
    }

    /**
     * The listener is called first, then the dismiss is posted 100 ms later through a Handler on
     * the calling thread's Looper.
     */
    private void onItemSelected(int id) {
        if (listener != null) {
            listener.onMenuItemSelected(id);
        }
        // dismiss after a short delay
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissMenu();
            }
        }, 100);
    }

    /**
     * resourceId is the string resource id of the clicked row's label, which callers can match
     * against the AppResources.StringRes constants.
     */
    public interface OnMenuItemSelectedListener {
        void onMenuItemSelected(int resourceId);
    }
}
