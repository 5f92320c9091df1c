/*
 * Shows a full-width dropdown grid of tags, grouped under sticky section headers, and reports the
 * tapped tag to a listener. setTags flattens the nested tag groups into a list of TagItem cells,
 * padding each group's last row with blank cells so every group fills whole rows of columnCount
 * cells. The adapter reads that list through the enclosing tagItems field. Views are built on the
 * first show(). Showing and each dismissal record an analytics event. A tap on a filled cell
 * notifies the listener and closes the popup, and a finger lift on the background also closes it.
 */
package com.qihoo.dr.community;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo.dr.community.pojo.JavaBean.Tags;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.analytics.StatAgentHelper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class TagSelectPopup extends PopupWindow {
    /**
     * Black at alpha 0x66 out of 0xFF, about 40 percent opacity, set as the window background
     * behind the grid.
     */
    public static final int BACKGROUND_COLOR = Color.argb(0x66, 0x00, 0x00, 0x00);
    private Context context;
    private View contentView;
    private StickyGridHeadersGridView gridView;
    private TagsGridAdapter adapter;
    /**
     * Flattened cells from convertData. This is null when no tags are given, which the adapter
     * treats as zero items.
     */
    private List<TagItem> tagItems;
    private OnTagSelectListener tagSelectListener;
    /**
     * Cells per grid row. convertData's padding, TagItem's row and column math and the edge
     * backgrounds all depend on it.
     */
    private int columnCount = 4;
    /**
     * Guards setupViews, so the background, touch handler, footer and adapter are created only
     * once.
     */
    private boolean initialized;
    private View anchorView;

    public TagSelectPopup(Context context) {
        // The final true makes the window focusable while it is open.
        super(
                LayoutInflater.from(context).inflate(AppResources.CommunityLayoutRes.tag_select, null, false),
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                true
        );
        this.context = context;
        this.contentView = this.getContentView();
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        this.tagSelectListener = listener;
    }

    /**
     * Nothing appears unless setAnchorView was called first. Exceptions thrown while setting up or
     * showing are caught and ignored, leaving the popup hidden.
     */
    public void show() {
        try {
            if (!initialized) {
                setupViews();
                initialized = true;
            }
            if (anchorView != null) {
                // Below API 24 the popup drops down under the anchor. From 24 on, it is placed at
                // x 0 with y set to the anchor's screen top plus its height. For example, an
                // anchor at y 200 that is 120 high gives y 320.
                if (Build.VERSION.SDK_INT < 24) {
                    this.showAsDropDown(anchorView);
                } else {
                    View view = anchorView;
                    int[] a = new int[2];
                    view.getLocationOnScreen(a);
                    this.showAtLocation(view, 0, 0, a[1] + view.getHeight());
                }

                //统计 首页-信息-点击展开按钮
                StatAgentHelper.onEvent(context, "home_information_unfolding_column");
            }
        } catch (Exception e) {
        }
    }

    /**
     * Every dismissal logs the collapse event, including the ones triggered by a cell tap or a
     * background lift.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        //统计 首页-信息-收起
        StatAgentHelper.onEvent(context, "home_information_set_up_a_column");
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    private void setupViews() {
        this.setBackgroundDrawable(new ColorDrawable(BACKGROUND_COLOR));
        this.setTouchable(true);

        // Returning true consumes every touch that reaches the content view, and a finger lift
        // there closes the popup.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    TagSelectPopup.this.dismiss();
                }
                return true;
            }
        });

        gridView = (StickyGridHeadersGridView) contentView.findViewById(AppResources.ViewIds.GridView_tags);
        // Adds a 16dp empty footer below the last row. A freshly created View has no layout
        // params, so the new AbsListView params are what get used here.
        View footView = new View(context);
        ViewGroup.LayoutParams layoutParamsFooter = footView.getLayoutParams();
        int heightFooter = (int) DensityUtils.dp2px(context, 16.0F);
        if (layoutParamsFooter == null) {
            layoutParamsFooter = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, heightFooter);
        } else {
            layoutParamsFooter.height = heightFooter;
        }
        footView.setLayoutParams(layoutParamsFooter);
        gridView.addFooterView(footView);
        adapter = new TagsGridAdapter(context);
        gridView.setAdapter(adapter);
    }

    /**
     * Can be called before the first show; the list is stored and read once the adapter exists.
     * notifyDataSetChanged runs only when the adapter has been created.
     */
    public void setTags(List<Tags> tags) {
        tagItems = convertData(tags);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Serves both the cells and the sticky headers. getHeaderId gives all cells of one parent code
     * the same id, which groups them under one header.
     */
    public class TagsGridAdapter extends BaseAdapter implements AdapterView.OnItemClickListener, StickyGridHeadersSimpleAdapter {
        private Context context;

        public TagsGridAdapter(Context context) {
            this.context = context;
        }

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            AppLog.warn("TagsStickyGridAdapter", "onItemClick group=" + adapterView.getTag() + " pos=" + i);
        }

        @Override
        public int getCount() {
            return tagItems == null ? 0 : tagItems.size();
        }

        @Override
        public Object getItem(int i) {
            // Cells are read from tagItems by position instead of through getItem.
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            AppLog.warn("TagsStickyGridAdapter", "getView position = " + position);
            // An out-of-range position returns the recycled view unchanged, which may be null.
            if (position < 0 || position >= getCount()) {
                return convertView;
            }

            View view;
            ItemHolder holder;
            // A recycled view keeps its ItemHolder as its tag. The holder's tagItem is replaced on
            // each bind, so the click listener reads the cell that is currently shown.
            final TagItem tagItem = tagItems.get(position);

            if (convertView == null) {
                holder = new ItemHolder();
                view = LayoutInflater.from(context).inflate(AppResources.CommunityLayoutRes.tag_select_popup_item, parent, false);
                view.setTag(holder);
                holder.itemView = view;

                holder.newIconView = view.findViewById(AppResources.ViewIds.new_icon);
                holder.tagNameView = (TextView) view.findViewById(AppResources.ViewIds.tag_name);
            } else {
                view = convertView;
                holder = (ItemHolder) view.getTag();
            }

            holder.tagItem = tagItem;
            // A new listener is set on every bind. It reads the holder from the view's tag and
            // always dismisses the popup, even when no tag listener is set.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tagSelectListener != null) {
                        ItemHolder holder = (ItemHolder) v.getTag();
                        if (holder == null || tagSelectListener == null) {
                            //do nothing
                        } else {
                            tagSelectListener.onTagSelected(holder.tagItem);
                        }
                    }
                    dismiss();
                }
            });
            // A null subItem marks a padding cell. Its icon and label are hidden, and
            // setClickable(false) comes after setOnClickListener, which would otherwise leave it
            // clickable.
            if (tagItem.subItem == null) {
                holder.newIconView.setVisibility(View.GONE);
                holder.tagNameView.setVisibility(View.GONE);
                view.setClickable(false);
            } else {
                if (tagItem.subItem.isNew()) {
                    holder.newIconView.setVisibility(View.VISIBLE);
                } else {
                    holder.newIconView.setVisibility(View.GONE);
                }
                holder.tagNameView.setText(tagItem.subItem.name);
                holder.tagNameView.setVisibility(View.VISIBLE);
                view.setClickable(true);
            }
            // Runs last because the background depends on subItem, row and column, which are set
            // above.
            holder.bindBackground();
            return view;
        }

        @Override
        public View getHeaderView(int i, View view, ViewGroup viewGroup) {
            View v;
            SectionHolder holder;
            if (view == null) {
                holder = new SectionHolder();
                v = LayoutInflater.from(context).inflate(
                        AppResources.CommunityLayoutRes.tag_select_section, viewGroup,
                        false);
                holder.headerText = (TextView) v.findViewById(AppResources.ViewIds.section);
                v.setTag(holder);
            } else {
                v = view;
                holder = (SectionHolder) view.getTag();
            }

            // Cell i's parent group name becomes its header text.
            holder.headerText.setText(tagItems.get(i).parentName);
            return v;
        }

        @Override
        public long getHeaderId(int i) {
            // Cells of one group share an id because the id is the hash of their parentCode; with
            // no list, -1 is returned.
            return tagItems != null ? tagItems.get(i).getGroupId() : -1;
        }


        public class SectionHolder {
            public TextView headerText;
        }

        public class ItemHolder {
            public View itemView;
            public View newIconView;
            public TextView tagNameView;
            public TagItem tagItem;

            public void bindBackground() {
                if (tagItem == null) {
                    return;
                }
                int resId;
                // Row 1 and the later rows use different drawable sets. Within each set, blank
                // cells, last-column cells and other cells differ. For example, the fourth filled
                // cell of row 1 uses tag_select_popup_item_bg_2.
                if (tagItem.rowNum == 1) {
                    if (tagItem.subItem == null) {
                        resId = AppResources.Drawable2.tag_select_popup_item_blank_bg_1;
                    } else if (tagItem.columnNum == columnCount) {
                        resId = AppResources.Drawable2.tag_select_popup_item_bg_2;
                    } else {
                        resId = AppResources.Drawable2.tag_select_popup_item_bg_1;
                    }
                } else {
                    if (tagItem.subItem == null) {
                        resId = AppResources.Drawable2.tag_select_popup_item_blank_bg_2;
                    } else if (tagItem.columnNum == columnCount) {
                        resId = AppResources.Drawable2.tag_select_popup_item_bg_4;
                    } else {
                        resId = AppResources.Drawable2.tag_select_popup_item_bg_3;
                    }
                }
                itemView.setBackgroundResource(resId);
            }
        }
    }

    /**
     * Returns null for a null or empty list. Groups that are null, hidden, nameless or without
     * sub-items are skipped, and null or nameless sub-items are dropped, so row and column numbers
     * count only the kept cells. If every group is skipped, the result is an empty list.
     */
    private List<TagItem> convertData(List<Tags> tags) {
        AppLog.warn("TagSelectPopup", "convertData start tags = " + tags + " mColumnsNum = " + columnCount);
        if (tags == null || tags.size() <= 0) {
            return null;
        }
        List<TagItem> tagItems = new ArrayList<>();
        List<TagItem> tagItemsSub;
        TagItem tagItem;
        int subSize, blankNum;
        for (Tags tagSub : tags) {
            if (tagSub == null || tagSub.subItems == null || tagSub.subItems.size() <= 0 || !tagSub.isShow() || TextUtils.isEmpty(tagSub.name)) {
                continue;
            }
            tagItemsSub = new ArrayList<>();
            for (Tags.SubItem subItem : tagSub.subItems) {
                if (subItem == null || TextUtils.isEmpty(subItem.name)) {
                    continue;
                }
                tagItem = new TagItem();
                tagItem.subItem = subItem;
                tagItem.parentCode = tagSub.code;
                tagItem.parentName = tagSub.name;

                // Both use the cell's index within its group, so numbering restarts for each
                // group. For example, index 5 gets row 2, column 2.
                tagItem.setRow(tagItemsSub.size());
                tagItem.setColumn(tagItemsSub.size());

                tagItemsSub.add(tagItem);
            }

            // fill the last row of the group with blank cells
            subSize = tagItemsSub.size();
            // For example, 6 kept sub-items leave 6 % 4 = 2, so 2 blank cells are added to reach
            // 8. A group with 8 or 0 kept sub-items gets none.
            blankNum = subSize % columnCount;
            if (blankNum > 0) {
                blankNum = columnCount - blankNum;
                if (blankNum > 0) {
                    for (int i = 0; i < blankNum; i++) {
                        tagItem = new TagItem();
                        tagItem.parentCode = tagSub.code;
                        tagItem.parentName = tagSub.name;
                        // Blank cells carry the parent code and name, so they fall under the same
                        // header, but they have no subItem.
                        tagItem.setRow(tagItemsSub.size());
                        tagItem.setColumn(tagItemsSub.size());
                        tagItemsSub.add(tagItem);
                    }
                }
            }
            tagItems.addAll(tagItemsSub);
        }
        AppLog.warn("TagSelectPopup", "convertData ret = " + tagItems);
        return tagItems;
    }

    public class TagItem {
        public String parentCode;
        public String parentName;
        public Tags.SubItem subItem;
        public int rowNum;
        public int columnNum;

        public int getGroupId() {
            return parentCode.hashCode();
        }

        /**
         * One-based: indexes 0 to 3 give row 1, and 4 to 7 give row 2.
         */
        public void setRow(int count) {
            rowNum = count / columnCount + 1;
        }

        /**
         * One-based: index 4 gives column 1 again, and the last column equals columnCount.
         */
        public void setColumn(int count) {
            columnNum = count % columnCount + 1;
        }

        @Override
        public String toString() {
            return "Tag{" +
                    "codeParent='" + parentCode + '\'' +
                    ", nameParent='" + parentName + '\'' +
                    ", subItem=" + subItem +
                    ", rowNum=" + rowNum +
                    ", columnNum=" + columnNum +
                    '}';
        }
    }

    public interface OnTagSelectListener {
        void onTagSelected(TagItem tagItem);
    }
}
