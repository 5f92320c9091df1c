/*
 * Base for list adapters that fetch their rows page by page over HTTP. loadData runs a task built
 * by the subclass, passing currentPage as its only argument, reads an error code from the returned
 * JSON and asks the subclass to parseResponse. It then hands the list to onPageResult, which
 * clears the rows when the request was for firstPage, appends the new page and calls advancePage
 * to move the cursor. A loading flag lets one request run at a time, and a PagingListener is told
 * about load start, errors and empty pages. Rows are drawn by ViewHolders kept in each view's tag,
 * and a set of checked positions supports a selection mode with bulk removal.
 */
package com.qihoo.dr.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.drive.AppConfig2;
import com.qihoo.dr.utils.AppLog;
import com.qihoo.dr.utils.NetworkUtils;
import com.qihoo.dr.utils.http.task.AbsAsyncTask;
import com.qihoo.dr.utils.http.task.AsyncCallback;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public abstract class PagingListAdapter<T> extends BaseAdapter {
    /**
     * Cursor for the next request: advancePage moves it and resetPage returns it to firstPage.
     * Whether it is a page number or an item id is up to the subclass.
     */
    public int currentPage;
    protected Context context;
    /**
     * A subclass that changes this must also reset currentPage, because the constructor copies
     * firstPage while it is still 1.
     */
    protected int firstPage = 1;
    protected Handler handler = new Handler();
    /**
     * True while a request is in flight; loadData ignores calls until the callback clears it.
     */
    private boolean loading;
    private PagingListener listener;
    protected List<T> items = new ArrayList();
    private boolean selectionMode;
    /**
     * Holds list indexes kept unique and in order; they no longer match the rows if items change
     * by any path other than removeCheckedItems.
     */
    private Set<Integer> checkedPositions = new TreeSet();

    public interface PagingListener {
        void onEmptyChanged(boolean empty);

        void onError(int code);

        void onLoadingStart();
    }

    public abstract AbsAsyncTask createTask();

    public abstract ViewHolder createViewHolder();

    public abstract List<T> parseResponse(JSONObject response);

    public PagingListAdapter(Context context) {
        this.context = context;
        this.currentPage = this.firstPage;
    }

    public boolean getSelectionMode() {
        return this.selectionMode;
    }

    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
        // Leaving selection mode drops every check, so entering it again starts with nothing
        // checked.
        if (!this.selectionMode) {
            clearChecked();
        }
        notifyDataSetChanged();
    }

    public Set<Integer> getCheckedPositions() {
        // Returns the live set rather than a copy, so changes made by callers affect the adapter.
        return this.checkedPositions;
    }

    public void checkPosition(int position) {
        this.checkedPositions.add(Integer.valueOf(position));
    }

    public boolean isChecked(int position) {
        return this.checkedPositions.contains(Integer.valueOf(position));
    }

    public void clearChecked() {
        this.checkedPositions.clear();
    }

    public void uncheckPosition(int position) {
        this.checkedPositions.remove(Integer.valueOf(position));
    }

    public void removeCheckedItems() {
        // Remove from the highest position down so earlier indexes stay valid.
        TreeSet<Integer> sortSet = new TreeSet(new Comparator<Integer>() {
            public int compare(Integer lhs, Integer rhs) {
                if (lhs.intValue() == rhs.intValue()) {
                    return 0;
                }
                if (lhs > rhs) {
                    return -1;
                }
                return 1;
            }
        });
        sortSet.addAll(this.checkedPositions);
        AppLog.warn("AbsPagingListAdapter", "removewAllCheckedItem mCheckedSet = " + this.checkedPositions);
        AppLog.warn("AbsPagingListAdapter", "removewAllCheckedItem     sortSet = " + sortSet);
        for (Integer pos : sortSet) {
            AppLog.warn("AbsPagingListAdapter", "removewAllCheckedItem pos = " + pos);
            // intValue() selects remove(int); passing the Integer itself would call remove(Object)
            // and search for an equal element. For example, checked {1, 4} removes index 4 and
            // then index 1.
            this.items.remove(pos.intValue());
        }
        clearChecked();
        notifyDataSetChanged();
    }

    public void setListener(PagingListener listener) {
        this.listener = listener;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view brings back the holder from its tag, so bind must set every field it
        // shows.
        T item = this.items.get(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = createViewHolder();
            View v = holder.getItemView();
            v.setTag(holder);
            convertView = v;
        } else {
            holder = (ViewHolder)convertView.getTag();
        }
        holder.position = position;
        holder.bind(item);
        return convertView;
    }

    public Object getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        // The id is the position, so it changes whenever rows before it are removed.
        return (long)position;
    }

    public int getCount() {
        return this.items.size();
    }

    public void refresh() {
        // Does not reset the cursor, so without a prior resetPage this loads the next page and
        // appends it.
        loadData();
    }

    public void loadIfEmpty() {
        // Loads only when no rows are held, using whatever currentPage holds at that time.
        if (this.items.size() == 0) {
            loadData();
        }
    }

    public void onPageResult(List<T> list, int errcode) {
        // On an error code the rows and the cursor stay as they are, and only the listener is
        // told.
        if (errcode != 0) {
            if (this.listener != null) {
                this.listener.onError(errcode);
            }
            return;
        }
        // A first-page result replaces the list: after resetPage, currentPage equals firstPage, so
        // earlier rows are cleared before the new page is appended.
        if (this.currentPage == this.firstPage) {
            this.items.clear();
            notifyDataSetChanged();
        }
        // An empty page reports empty to the listener even when rows from earlier pages remain,
        // and the cursor does not move.
        if (list == null || list.size() == 0) {
            if (this.listener != null) {
                this.listener.onEmptyChanged(true);
            }
            return;
        }
        this.items.addAll(list);
        // advancePage receives only the new page, after it has been appended.
        advancePage(list);
        notifyDataSetChanged();
        if (this.listener != null) {
            this.listener.onEmptyChanged(false);
        }
    }

    public void advancePage(List<T> list) {
        // The default cursor counts pages: 1, 2, 3 and so on; subclasses override this to use item
        // ids.
        this.currentPage++;
    }

    public void loadData() {
        if (!this.loading) {
            // When NetworkUtils reports no usable network, given AppConfig2.carWifiNames, loading
            // is never set and error 110 is posted through the handler. onPageResult then runs
            // later on the looper of the thread that built the adapter.
            if (NetworkUtils.isNetworkAvailable(this.context, AppConfig2.carWifiNames)) {
                if (this.listener != null) {
                    this.listener.onLoadingStart();
                }
                // Set before the task runs, so another loadData call made meanwhile is ignored.
                this.loading = true;
                // currentPage is passed as a decimal string, the strings[0] that subclass tasks
                // read; for example, -1 becomes "-1".
                createTask().run(new AsyncCallback<JSONObject>() {
                    public void onResult(int code, String message, JSONObject result) {
                        int errcode = 0;
                        // Cleared first so that the page handling below may start the next load.
                        PagingListAdapter.this.loading = false;
                        // A failed request or a null body maps to error 110, the same code used
                        // for no network and for parse failures.
                        if (code != 0 || result == null) {
                            PagingListAdapter.this.onPageResult(null, 110);
                            return;
                        }
                        try {
                            // Error keys are checked in the order retcode, errcode, errorCode, and
                            // if none is present the code is 0. For example, {"errcode":3} yields
                            // 3 and no rows are added.
                            if (result.has("retcode")) {
                                errcode = result.optInt("retcode");
                            } else if (result.has("errcode")) {
                                errcode = result.optInt("errcode");
                            } else if (result.has("errorCode")) {
                                errcode = result.optInt("errorCode");
                            }
                            // parseResponse runs even when the code is non-zero, but onPageResult
                            // then discards its list.
                            PagingListAdapter.this.onPageResult(PagingListAdapter.this.parseResponse(result), errcode);
                        } catch (Exception e) {
                            AppLog.warnWithTrace("AbsPagingListAdapter", "getTask execute", e);
                            PagingListAdapter.this.onPageResult(null, 110);
                        }
                    }
                }, new StringBuilder(String.valueOf(this.currentPage)).toString());
                return;
            }
            this.handler.post(new Runnable() {
                public void run() {
                    PagingListAdapter.this.onPageResult(null, 110);
                }
            });
        }
    }

    public List<T> getItems() {
        return this.items;
    }

    public void resetPage() {
        this.currentPage = this.firstPage;
    }

    public abstract class ViewHolder {
        /**
         * The bound row; subclass listeners read it at tap time.
         */
        public T item;
        public int position;
        public View itemView;

        public void bind(T item) {
            this.item = item;
        }

        public ViewHolder(int resId) {
            // The view is inflated without a parent, so the layout root's own layout parameters
            // are not applied.
            this.itemView = LayoutInflater.from(PagingListAdapter.this.context).inflate(resId, null);
        }

        public View getItemView() {
            return this.itemView;
        }
    }
}
