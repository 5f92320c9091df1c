/*
 * Feeds a sticky-header grid of driving track items and fills in missing start and end addresses
 * in the background. Each getView submits geocoding requests through a
 * LocalDrvingTrackListTaskQueue for an item with an empty address. Successful results come back
 * through the queue callback into handleRequestResult, which stores them on the item and redraws
 * the grid. onItemClick records the clicked position, so an address that arrives later for that
 * position is also broadcast for the opened detail screen. Headers come from each item's day
 * string and header id.
 */
package com.qihoo.dr.LocalDrvingTrack;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.qihoo.drive.R;
import com.qihoo.dr.pojo.LDTItem;
import com.qihoo.dr.task.AbsTaskQueue;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.BroadcastUtils2;
import com.qihoo.dr.utils.CommonUtils;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import java.util.List;

public class LocalDrvingTrackGridAdapter
        extends BaseAdapter
        implements StickyGridHeadersSimpleAdapter {

    private Context context;
    private GridView gridView;
    private LayoutInflater inflater;
    private List<LDTItem> items;
    /**
     * Owned by this adapter; cancelTasks is the only place here that shuts it down.
     */
    private LocalDrvingTrackListTaskQueue taskQueue;
    /**
     * Position whose detail screen was opened last; -1 until the first click and not reset
     * afterwards.
     */
    private int mPosStartDetail = -1;

    public LocalDrvingTrackGridAdapter(Context context, GridView gridView) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.gridView = gridView;
        this.taskQueue = new LocalDrvingTrackListTaskQueue(this.context);
        this.taskQueue.setCallback(
                new AbsTaskQueue.TaskCallback<LocalDrvingTrackListTaskQueue.TaskParams>() {
                    @Override
                    public void onResult(boolean success, int errCode, String errMsg,
                                         LocalDrvingTrackListTaskQueue.TaskParams params, Object result) {
                        // Failed requests are dropped here, so the item keeps its empty address
                        // and a later getView can submit it again.
                        if (success) {
                            LocalDrvingTrackGridAdapter.this.handleRequestResult(params, result);
                        }
                    }
                }
        );
    }

    /**
     * Writes a geocoding result back into the item at params.pos. A null result, a result that is
     * not a String, or a result that arrives while items is null is ignored. setRequestResult
     * decides whether the item took the result, and only then is the grid refreshed.
     */
    private void handleRequestResult(LocalDrvingTrackListTaskQueue.TaskParams params, Object result) {
        if (params == null) {
            return;
        }
        if (result != null) {
            if (this.items != null) {
                if (result instanceof String) {
                    try {
                        // params.pos is the position at submit time; if setItems replaced the list
                        // meanwhile it indexes the new list, and an out-of-range pos throws into
                        // the catch below.
                        LDTItem item = this.items.get(params.pos);
                        if (item.setRequestResult(params.pos, params, (String) result)) {
                            AppLog.warn("LocalDrvingStickyGridAdapter", "handleRequestFinish params.pos = " + params.pos + " mPosStartDetail = " + mPosStartDetail);
                            // Only the item whose detail screen was opened last is broadcast, so
                            // that screen can receive the address that arrived after it opened.
                            if (params.pos == mPosStartDetail) {
                                BroadcastUtils2.sendBroadcastWithSerializable(this.context, "com.qihoo.dr.BROADCAST_LDT_GEO_CODING_RESULT", item);
                            }
                            this.notifyDataSetChanged();
                        }
                    } catch (Throwable e) {
                        AppLog.warnWithTrace("LocalDrvingStickyGridAdapter", "handleRequestFinish", e);
                    }
                }
            }
        }
    }

    public void cancelTasks() {
        if (this.taskQueue != null) {
            this.taskQueue.shutdown();
        }

    }

    @Override
    public Object getItem(int position) {
      return this.getItemAt(position);
    }

    /**
     * Stores the given list reference and redraws; requests already queued keep the positions they
     * were submitted with.
     */
    public void setItems(List<LDTItem> items) {
        this.items = items;
        this.notifyDataSetChanged();
    }
    
    public void onItemClick(int pos) {
        // Taps that CommonUtils.isDoubleClick reports as repeated are dropped before
        // mPosStartDetail changes.
        if (CommonUtils.isDoubleClick()) {
            return;
        }
    	AppLog.warn("LocalDrvingStickyGridAdapter", "onItemClick pos="+pos);
        try {
            // Set before the activity starts, so any result for this position from now on is
            // broadcast.
            this.mPosStartDetail = pos;
            Intent intent = new Intent(context, ActivityLocalDrvingTrackDetail.class);
            intent.putExtra("ARG_LDTD", getItemAt(pos));
            context.startActivity(intent);
        } catch (Throwable e) {
        	AppLog.warnWithTrace("LocalDrvingStickyGridAdapter", "onItemClick", e);
        }
    }

    @Override
    public int getCount() {
        if (null == items) {
            return 0;
        } else {
            return items.size();
        }
    }

    public LDTItem getItemAt(int position) {
        return this.items == null ? null : this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	AppLog.warn("LocalDrvingStickyGridAdapter", "getView position = " + position);
        // A null list or a negative position skips all binding, and a position past the end
        // returns convertView untouched.
        if (this.items != null && position >= 0) {
            if (position >= this.items.size()) {
                return convertView;
            }

            LDTItem item = this.items.get(position);
            if (item == null) {
                return null;
            }
            item.mPos = position;
            ItemHolder holder;
            // Standard view recycling: a freshly inflated row gets an ItemHolder in its tag, and a
            // recycled row reuses that holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.local_drving_track_list_item, parent, false);
                holder = new ItemHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ItemHolder) convertView.getTag();
            }

            LocalDrvingTrackListTaskQueue.TaskParams taskParams;
            // Requests go out on every bind while an address is empty; the queue drops repeats
            // with the same id, and a null from the get...TaskParams call means there is nothing
            // to request.
            if ( TextUtils.isEmpty(item.endAddr) &&
                    (taskParams = item.getEndAddrTaskParams(position)) != null) {
                this.taskQueue.submit(taskParams);
            }

            if (TextUtils.isEmpty(item.startAddr)
             && (taskParams = item.getStartAddrTaskParams(position)) != null) {
                this.taskQueue.submit(taskParams);
            }

            // Binding also updates the holder's position, which the row's click listener reads.
            holder.bindData(item, position);
        }

        return convertView;
    }

    @Override
    public View getHeaderView(int position, View convertView, ViewGroup parent) {
        if (this.items == null) {
            return convertView;
        } else {
            LocalDrvingTrackGridAdapter.HeaderHolder holder;
            if (convertView == null) {
                holder = new LocalDrvingTrackGridAdapter.HeaderHolder();
                convertView = this.inflater.inflate(R.layout.local_drving_track_list_item_header, parent, false);
                holder.headerView = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(holder);
                AppLog.warn("LocalDrvingStickyGridAdapter", "getHeaderView position=" + position + " convertView=" + convertView);
            } else {
                holder = (LocalDrvingTrackGridAdapter.HeaderHolder) convertView.getTag();
                AppLog.warn("LocalDrvingStickyGridAdapter", "getHeaderView position=" + position + " convertView=" + convertView);
            }

            // The header for a position shows the day string of the item at that position.
            holder.item = this.items.get(position);
            holder.headerView.setText(this.items.get(position).getDateDayStr());
            return convertView;
        }
    }

    @Override
    public long getHeaderId(int position) {
        // With no list, every position reports header id 0.
        if (this.items == null) {
            return 0L;
        } else {
            final long headerId = this.items.get(position).getHeaderId();
            AppLog.warn("LocalDrvingStickyGridAdapter", "getHeaderId position=" + position + " headerID=" + headerId);
            return headerId;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public static class HeaderHolder {
        public TextView headerView;
        public LDTItem item;

        public HeaderHolder() {
        }
    }

    /**
     * Non-static so the click listener can call the adapter's onItemClick.
     */
    public class ItemHolder {
        public LDTItem item;
        private int position;
        private TextView timeView;
        private TextView durationView;
        private TextView startAddrView;
        private TextView endAddrView;

        public ItemHolder(View itemView) {
            this.timeView = (TextView) itemView.findViewById(R.id.time);
            this.durationView = (TextView) itemView.findViewById(R.id.duration);
            this.startAddrView = (TextView) itemView.findViewById(R.id.start_addr);
            this.endAddrView = (TextView) itemView.findViewById(R.id.end_addr);
            // The listener is set once per inflated row and reads the position field at click
            // time, so a recycled row opens the item it currently shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	onItemClick(position);
                }
            });
        }

        public void bindData(LDTItem data, int pos) {
            this.item = data;
            this.position = pos;
            AppLog.warn("LocalDrvingStickyGridAdapter", "setData pos = " + pos + " data = " + data);
            // A null time or duration leaves the view's previous text in place, which on a
            // recycled row is the text of the item bound before.
            if (data.getStartEndTime() != null) {
                this.timeView.setText(data.getStartEndTime());
            }

            if (data.getDurationList() != null) {
                this.durationView.setText(data.getDurationList());
            }

            // An empty address shows a placeholder string until a geocoding result is stored and
            // the grid is redrawn.
            if (!TextUtils.isEmpty(data.startAddr)) {
                this.startAddrView.setText(data.startAddr);
            } else {
                this.startAddrView.setText(R.string.local_drving_track_start_addr);
            }

            if (!TextUtils.isEmpty(data.endAddr)) {
                this.endAddrView.setText(data.endAddr);
            } else {
                this.endAddrView.setText(R.string.local_drving_track_end_addr);
            }

        }
    }
}
