/*
 * Device-type picker that shows a fixed list of two connection types in a ListView. addItems
 * builds ConnectTypeItem entries, each carrying a CameraCategory and a prebuilt gradient
 * background. ConnectTypeAdapter inflates or reuses rows through ConnectTypeViewHolder, which
 * binds an item into a row. Binding stores the item's CameraCategory as the row's tag, so the
 * listener given to setOnItemClickListener can read the chosen category from the clicked view, as
 * ViewConnectCameraGuide also supplies it.
 */
package com.qihoo.drive;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qihoo.dr.pojo.CameraCategory;
import com.qihoo.dr.pojo.CameraModel;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.DeviceUtils2;
import com.qihoo.dr.utils.ui.ShadowDrawable;

import java.util.ArrayList;

public class ViewConnectTypeList extends LinearLayout implements ItemListView {

    private View rootView;

    private View backButton;

    private ListView listView;

    private ArrayList<ConnectTypeItem> items = new ArrayList<>();

    private CameraListLayout.BackCallback callback;

    public ViewConnectTypeList(Context context) {
        super(context);
        initViews();
    }

    public ViewConnectTypeList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ViewConnectTypeList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.view_connect_type_list, this);

        backButton = findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onBack();
                }
            }
        });

        TextView textTitle = (TextView) findViewById(R.id.textTitle);
        textTitle.setText(R.string.device_type_list_add_device_v2);

        View v = findViewById(R.id.title_bar_bottom_line);
        v.setVisibility(GONE);

        listView = (ListView) findViewById(R.id.list_view);

        initAdapter();
    }

    private void initAdapter() {
        addItems();
        // Items are added before the adapter is attached, so the first layout already has both
        // rows. Calling initAdapter again would append duplicates to the same list.
        listView.setAdapter(new ConnectTypeAdapter());
    }

    private void addItems() {
        // The int before the stat key becomes the CameraModel's custom category: 0 for this entry
        // and 1 for the second entry below.
        items.add(new ConnectTypeItem("J511", R.drawable.connect_device_type_cardvr,
                R.string.device_type_dash_cam_v2, R.string.connect_type_list_name_describe_cardvr, Color.parseColor("#ffffff"), Color.parseColor("#ffffff"),
                0,
                "connect_add_Tachograph"));

        items.add(new ConnectTypeItem("T705", R.drawable.connect_device_type_kidseat,
                R.string.device_type_kidseat_v2, R.string.connect_type_list_name_describe_kidseat,
                Color.parseColor("#ffffff"), Color.parseColor("#ffffff"), 1,
                "connect_add_Chair"));
    }

    class ConnectTypeViewHolder {

        public View itemView;

        public View background;

        public ImageView icon;

        public TextView name;

        public TextView describe;

        public ConnectTypeViewHolder(View itemView) {
            this.itemView = itemView;
            background = itemView.findViewById(R.id.bg);
            background.setLayerType(LAYER_TYPE_SOFTWARE, null);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            describe = (TextView) itemView.findViewById(R.id.describle);
            // getDimensionPixelSize already returns pixels, so the size is applied in
            // COMPLEX_UNIT_PX to avoid a second scaling.
            if (DeviceUtils2.isNarrowScreen() || DeviceUtils2.isSmallScreen()) {
                describe.setTextSize(TypedValue.COMPLEX_UNIT_PX, describe.getResources().getDimensionPixelSize(R.dimen.common_text_size_10));
            }
        }

        public void bind(ConnectTypeItem item) {

            // A null item, which getItem returns for a bad position, leaves a recycled row showing
            // its previous content.
            if (item == null) {

                return;
            }

            // The plain tag carries the category for click handling. The holder is stored under a
            // keyed tag in the adapter, so the two do not overwrite each other.
            itemView.setTag(item.category);

            ShadowDrawable.applyShadowBackground(background, item.backgroundDrawable);

            icon.setImageResource(item.iconRes);

            name.setText(item.nameText);

            describe.setText(item.describeText);
        }
    }

    class ConnectTypeItem {

        /**
         * Each item owns its own CameraCategory; only modelCustom, qhStat and cameraModelCustom
         * are filled in here.
         */
        public CameraCategory category = new CameraCategory();

        public ShadowDrawable backgroundDrawable;

        public int iconRes;

        public String nameText;

        public String describeText;

        public int startColor;

        public int endColor;

        public ConnectTypeItem(String model, int icon, int nameRes, int describeRes, int startColor, int endColor,
                               int category,//自定义品类
                               String qhStat) {

            this.category.modelCustom = model;//自定义型号
            this.category.qhStat = qhStat;

            this.iconRes = icon;

            // Strings are resolved once at construction through the outer view's context, so items
            // can only be built once this view exists.
            this.nameText = getContext().getString(nameRes);

            this.describeText = getContext().getString(describeRes);

            this.startColor = startColor;

            this.endColor = endColor;

            this.category.cameraModelCustom = new CameraModel();
            this.category.cameraModelCustom.setCategoryCustom(category);

            initBackground();
        }

        private void initBackground() {
            // The shadow is transparent with zero radius, padding and offsets, and both colors
            // passed in by addItems are white, so what is configured amounts to a white fill with
            // 4 dp corners.
            backgroundDrawable = new ShadowDrawable.Builder()
                    .setColors(new int[]{startColor, endColor})
                    .setCornerRadius((int) DensityUtils.dp2px(getContext(), 4.0F))//Drawable圆角大小
                    .setShadowColor(Color.parseColor("#00000000"))//阴影颜色
                    .setShadowRadius((int) DensityUtils.dp2px(getContext(), 0.0F))//影子半径
                    .setPadding((int) DensityUtils.dp2px(getContext(), 0.0F))//阴影边距，即Drawable四周空白区域大小
                    .setOffsetX(0)//影子水平偏移量
                    .setOffsetY((int) DensityUtils.dp2px(getContext(), 0.0F))//影子垂直偏移量
                    .build();
        }
    }

    class ConnectTypeAdapter extends BaseAdapter {

        public int getCount() {
            return items.size();
        }

        public Object getItem(int position) {

            try {

                // Out-of-range positions throw inside the try; the error is logged and null is
                // returned instead.
                return items.get(position);
            } catch (Throwable e) {

                AppLog.warnWithTrace("ConnectTypeListAdapter", "getItem", e);
            }

            return null;
        }

        public long getItemId(int position) {

            // Every row reports id 0, so ids cannot tell rows apart; listeners should use the
            // position or the row's tag.
            return 0;
        }

        public View getView(int position, View convertView, ViewGroup parent) {

            ConnectTypeViewHolder holder = null;

            if (convertView != null) {

                try {

                    // The holder is cached under a tag keyed by the row's own id. A failed lookup,
                    // or a tag of another type, leaves holder null, and a fresh row is inflated.
                    holder = (ConnectTypeViewHolder) convertView.getTag(convertView.getId());
                } catch (Throwable e) {

                    AppLog.warnWithTrace("ConnectTypeListAdapter", "getView", e);
                }
            }

            if (holder == null) {

                convertView = LayoutInflater.from(getContext()).inflate(R.layout.connect_type_list_item, parent, false);

                holder = new ConnectTypeViewHolder(convertView);

                try {

                    // If storing the keyed tag fails, the row still works but is inflated anew
                    // instead of reused next time.
                    convertView.setTag(convertView.getId(), holder);
                } catch (Throwable e) {

                    AppLog.warnWithTrace("ConnectTypeListAdapter", "getView", e);
                }
            }

            ConnectTypeItem info = (ConnectTypeItem) getItem(position);
            holder.bind(info);

            return convertView;
        }

    }

    @Override
    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        // The listener goes straight to the ListView; each click arrives with the row's view,
        // whose tag holds the bound CameraCategory.
        if (listView != null) {
            listView.setOnItemClickListener(listener);
        }
    }

    @Override
    public void setCallBack(CameraListLayout.BackCallback callback) {
        this.callback = callback;
    }

    @Override
    public boolean hasItems() {
        return false;
    }
}
