/*
 * Lists entries fetched from /user/my_balance_flow in a grid with sticky section headers, loading
 * them page by page. GetCherryAccountDetailTask sends the page cursor and the account type as
 * business parameters through RsaParamsTask. parseResponse flattens the server's sections into one
 * list, tags each item with its section name and a header id taken from that name's hash, and
 * sorts the list by id in descending order. getHeaderId and getHeaderView read those tags to group
 * rows under headers, and advancePage keeps the last item's id as the next cursor. ItemHolder
 * draws each entry with a type icon, a coloured amount and rich text whose "nickname" link opens a
 * profile.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qihoo.drive.DrApplication;
import com.qihoo.drive.DrAccount.AccountManager;
import com.qihoo.drive.R;
import com.qihoo.dr.community.ActivityNewProfile;
import com.qihoo.dr.community.task.RsaParamsTask;
import com.qihoo.dr.config.AppConfig;
import com.qihoo.dr.pojo.JavaBean.CherryAccountDetailResult;
import com.qihoo.dr.pojo.JavaBean.CherryAccountDetailResult.CherryAccountDetailItem;
import com.qihoo.dr.pojo.JavaBean.CherryAccountDetailResult.CherryAccountList;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.CommonUtils;
import com.qihoo.dr.utils.DensityUtils;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;
import com.qihoo.dr.utils.view.RichText;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

public class CherryDetailListAdapter extends PagingListAdapter<CherryAccountDetailItem> implements StickyGridHeadersSimpleAdapter {
    private int imageWidth;
    private int imageHeight;
    /**
     * Sent as the type business parameter with every request; its value comes from the caller.
     */
    private int accountType;
    private FragmentActivity activity;

    public CherryDetailListAdapter(Context context,int type, FragmentActivity fa) {
        super(context);
        accountType = type;
        // Set after super() because the base constructor has already copied the default firstPage
        // of 1 into currentPage; the task reads "-1" as no cursor.
        firstPage = -1;
        this.currentPage = firstPage;
        imageWidth = (int)DensityUtils.dp2px(this.context, 33);
        imageHeight = imageWidth;
        activity = fa;
    }

 @Override
    public long getHeaderId(int position) {
        // Items with the same section_name share a header id, because parseResult sets section_id
        // to the name's hashCode.
        return ((CherryAccountDetailItem) getItem(position)).section_id;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        HeaderHolder holder;
        // Reuses the header view and its holder through the view tag, the same pattern getView
        // uses for rows.
        if (convertView == null) {
            holder = new HeaderHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_cherry_account_header,parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (HeaderHolder)convertView.getTag();
        }
        // Guards against a position past the end of the list; in that case the header keeps
        // whatever title it last showed.
        if (getCount() > position) {
            holder.title.setText(((CherryAccountDetailItem) getItem(position)).section_name);
        }
        return convertView;
    }

    @Override
    public PagingListAdapter<CherryAccountDetailItem>.ViewHolder createViewHolder() {
        return new ItemHolder();
    }

    @Override
    public AbsAsyncTask createTask() {
        return new GetCherryAccountDetailTask(context);
    }

    @Override
    public void advancePage(List<CherryAccountDetailItem> items) {
        // parseResult sorts by id in descending order, so the last item holds the page's smallest
        // id, which becomes startid for the next request. For example, ids 905, 900 and 880 leave
        // currentPage at 880.
        this.currentPage = items.get(items.size() - 1).id;
    }

    class GetCherryAccountDetailTask extends RsaParamsTask {
        public GetCherryAccountDetailTask(Context context) {
            super(context);
            AccountManager accountManager = DrApplication.getInstance().getAccountManager();
            if (accountManager != null) {
                setCookie(accountManager.getToken());
            }
        }

        /**
         * Business parameters returned by buildBizparams; startid stays at its default 0 on the
         * first request.
         */
        class Bizparams {
            public int startid;
            public int type;
        }

        @Override
        protected String getUrl(){
            return CommonUtils.getHttpsUrl(AppConfig.apiHost,"/user/my_balance_flow");
        }

        @Override
        public Object buildBizparams(String... strings) {
            Bizparams bizparams = new Bizparams();
            // The first request passes "-1" and leaves startid at 0; later requests parse the
            // cursor set by advancePage, and a non-numeric value throws NumberFormatException.
            if (!strings[0].equals("-1")) {
                bizparams.startid = Integer.parseInt(strings[0]);
            }
            bizparams.type = accountType;
            return bizparams;
        }
    }

    @Override
    public List parseResponse(JSONObject response) {
        Gson mGson = new Gson();
        // Parse errors are not caught here; the loadData callback catches them and reports error
        // 110.
        CherryAccountDetailResult result = mGson.fromJson(response.toString(),CherryAccountDetailResult.class);
        return parseResult(result);
    }

    private List parseResult(CherryAccountDetailResult result) {
        // A null result becomes a null list, which onPageResult treats as an empty page.
        if (result == null) {
            return null;
        }
        List<CherryAccountDetailItem> list = new ArrayList<CherryAccountDetailResult.CherryAccountDetailItem>();

        if (result.data != null && result.data.list != null && result.data.list.size() > 0) {
            // Sections that are null or have no entries are skipped, and null items inside a
            // section are dropped.
            for(CherryAccountList map : result.data.list) {
                if (map == null || map.section_list == null || map.section_list.size() <= 0) {
                    continue;
                }

                for (CherryAccountDetailItem item :map.section_list) {
                    if (item != null) {
                        item.section_name = map.section_name;
                        // Equal section names give equal header ids, which is how rows end up
                        // grouped under one header.
                        item.section_id = item.section_name.hashCode();
                        list.add(item);
                    }
                }
            }
        }

        if (list.size() > 0) {
            // Sorts the combined list newest id first, which advancePage relies on; the sort
            // orders by id only, not by section.
            Collections.sort(list, new Comparator() {
                public int compareItems(CherryAccountDetailItem lhs,
                        CherryAccountDetailItem rhs) {
                    if (lhs.id > rhs.id) {
                        return -1;
                    } else if (lhs.id < rhs.id) {
                        return 1;
                    } else {
                        return 0;
                    }
                }

                @Override
                public int compare(Object o1, Object o2) {
                    // The raw Comparator receives Objects, so they are cast before comparing.
                    // compareItems uses < and > rather than subtraction, so large ids cannot
                    // overflow the result.
                    return compareItems((CherryAccountDetailResult.CherryAccountDetailItem)o1,(CherryAccountDetailResult.CherryAccountDetailItem)o2);
                }
            });
        }

        return list;
    }

    class ItemHolder extends PagingListAdapter<CherryAccountDetailItem>.ViewHolder {
        private ImageView iconView;
        private RichText contentView;
        private TextView timeView;
        private TextView countView;

        public ItemHolder() {
            super(R.layout.item_cherry_account);
            this.iconView = (ImageView)this.itemView.findViewById(R.id.icon);
            contentView = (RichText) itemView.findViewById(R.id.title);
            contentView.setImageFixListener(new RichText.ImageFixListener() {
                @Override
                public void fixImage(RichText.ImageEntry entry) {
                    entry.setWidth(imageWidth);
                    entry.setHeight(imageHeight);
                }
            });
            contentView.setOnURLClickListener(new RichText.OnUrlClickListener() {
                @Override
                public boolean onUrlClick(String url) {
                    // Taps that CommonUtils.isDoubleClick flags are dropped, and the rest go to
                    // handleUrlClick; both paths return true.
                    if (CommonUtils.isDoubleClick()) {
                        return true;
                    }
                    AppLog.warn("CherryDetailListAdapter","urlClicked="+url);
                    handleUrlClick(url);
                    return true;
                }
            });
            timeView = (TextView) itemView.findViewById(R.id.timestamp);
            countView = (TextView) itemView.findViewById(R.id.count);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item == null) {
                        return;
                    }
                }
            });
        }
        private void handleUrlClick(String qid) {
            // Only the link target "nickname" opens a profile, and the qid, nickname and avatar
            // come from the bound item, not from the link. Any other target is ignored.
            if (!TextUtils.isEmpty(qid) && (item != null) && qid.equals("nickname")) {
                qid = ((CherryAccountDetailItem)item).qid;
                String nickName = ((CherryAccountDetailItem)item).nickName;
                String avatar_url = ((CherryAccountDetailItem)item).avatar_url;
                AppLog.warn("CherryDetailListAdapter","handleURLClickListener qid = "+qid+" nickName = "+nickName);
                Intent intent = new Intent(context, ActivityNewProfile.class);
                intent.putExtra("ARG_QID", qid);
                intent.putExtra("ARG_NICKNAME", nickName);
                intent.putExtra("ARG_AVATAR_URL", avatar_url);
                context.startActivity(intent);
            }
        }

        private void updateTopMargin(CherryAccountDetailItem item) {
            // Types 2 and 8 get a 10dp top margin and every other type gets 28dp. The cast on the
            // next line needs the title view's parent to be a RelativeLayout.
            int marginTop = (item.type == 2 || item.type == 8) ? (int)DensityUtils.dp2px(context, 10) : (int)DensityUtils.dp2px(context, 28);
            ((android.widget.RelativeLayout.LayoutParams)contentView.getLayoutParams()).topMargin = marginTop;
            // Setting the same params again makes the view apply the changed margin; changing the
            // field alone does not request a new layout.
            contentView.setLayoutParams(contentView.getLayoutParams());

        }

        private void updateTypeIcon(CherryAccountDetailItem item) {
            // Default icon for any type not matched below, for example 1 or 8.
            int imgRes = R.drawable.ic_cherry_type_gift;
            switch (item.type) {
                case 2: {
                    imgRes = R.drawable.ic_cherry_type_dashang;
                    break;
                }
                case 3: {
                    imgRes = R.drawable.ic_cherry_type_signin;
                    break;
                }
                case 4: {
                    imgRes = R.drawable.ic_cherry_type_publish_photo;
                    break;
                }
                case 5: {
                    imgRes = R.drawable.ic_cherry_type_publish_video;
                    break;
                }
                // Types 6 and 7 share the share icon.
                case 6:
                case 7: {
                    imgRes = R.drawable.ic_cherry_type_share;
                    break;
                }
                case 12: {
                    imgRes = R.drawable.ic_cherry_type_duiba;
                    break;
                }
                case 15: {
                    imgRes = R.drawable.ic_cherry_type_add_car_info;
                    break;
                }
            }
            iconView.setImageResource(imgRes);
        }

        private void updateAmount(CherryAccountDetailItem item) {
            // amount is a ready-formatted string that is shown as is, and its sign chooses the
            // colour.
            countView.setText(item.amount);
            try {
                // A leading minus selects gray, and anything else selects the count colour: "-20"
                // is gray, while "20" or "+20" is not. A null amount throws here and is only
                // logged, so the view keeps the colour from its previous binding.
                if (item.amount.startsWith("-")) {
                    countView.setTextColor(context.getResources().getColor(R.color.gray_adadad));
                } else {
                    countView.setTextColor(context.getResources().getColor(R.color.cherry_account_item_count));
                }
            } catch (Exception e) {
                AppLog.warnWithTrace("CherryDetailListAdapter", "updateCount", e);
            }
        }
        @Override
        public void bind(CherryAccountDetailItem item) {
            // Stores the item for handleUrlClick, which reads it when a link is tapped.
            super.bind(item);
            if (item == null) {
                return;
            }

            contentView.setRichText(item.note);

            // Runs on every bind because a reused view keeps the margin from its previous row.
            updateTopMargin(item);

            timeView.setText(item.create_time);
            updateAmount(item);
            updateTypeIcon(item);
        }
    }

    public static class HeaderHolder {
        public TextView title;
    }
}
