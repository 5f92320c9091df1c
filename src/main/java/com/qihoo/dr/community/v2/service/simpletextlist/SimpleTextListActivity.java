/*
 * Shows a titled vertical list of text rows with dividers, driven by a presenter that arrives
 * serialized in the launch intent. start turns the presenter into a string with ObjectStore, and
 * onCreate restores it and attaches itself as the view. onCreate then builds the list, shows the
 * title from the presenter's model, and asks the presenter to start and load. The presenter's rows
 * come in through setItems, and each tap is routed to its onItemClick.
 */
package com.qihoo.dr.community.v2.service.simpletextlist;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo.dr.community.AppResources;
import com.qihoo.dr.community.v2.base.BaseListAdapter;
import com.qihoo.dr.community.v2.base.BasePresenterActivity;
import com.qihoo.dr.community.v2.base.ObjectStore;
import com.qihoo.dr.community.v2.service.citypicker.ListDividerDecoration;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListContract.SimpleTextListPresenter;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListContract.SimpleTextListView;
import com.qihoo.dr.community.v2.service.simpletextlist.SimpleTextListContract.TextItem;
import com.qihoo.dr.utils.CommonUtils;

import java.util.List;

public class SimpleTextListActivity extends BasePresenterActivity<SimpleTextListPresenter<TextItem>>
        implements SimpleTextListView<TextListItem> {

    private RecyclerView recyclerView;
    private SimpleTextListAdapter adapter;
    private TextView titleView;


    /**
     * The presenter travels as a string extra under the key "presenter", which onCreate reads back
     * under the same key.
     */
    public static void start(Activity activity, SimpleTextListPresenter presenter) {
        Intent intent = new Intent(activity, SimpleTextListActivity.class);
        intent.putExtra("presenter", ObjectStore.serialize(presenter));
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        presenter = (SimpleTextListPresenter) ObjectStore.deserialize(getIntent().getStringExtra("presenter"));
        // When the string can't be turned back into a presenter, the screen closes at once rather
        // than run without one.
        if (presenter == null) {
            finish();
            return;
        }
        // Attached before loading starts, so any result the presenter delivers already has a view
        // to reach.
        presenter.attachView(this);
        setContentView(AppResources.layout.activity_citylist);
        CommonUtils.setStatusBarBgTransparent(getWindow(), this, true);

        // Views must exist before showTitle writes into titleView and before loaded items reach
        // the adapter.
        initViews();
        showTitle();
        // start runs before loadData, so the presenter's own setup is done before data is
        // requested.
        presenter.start();
        presenter.loadData();
    }

    private void initViews() {
        titleView = (TextView) findViewById(AppResources.id.textTitle);
        recyclerView = (RecyclerView) findViewById(AppResources.id.city_recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new ListDividerDecoration(this, LinearLayoutManager.VERTICAL, true));
        adapter = new SimpleTextListAdapter(this);
        recyclerView.setAdapter(adapter);
        // A tap hands the tapped row to the presenter's onItemClick.
        adapter.setOnItemClickListener(new BaseListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The adapter item is cast to TextListItem, so a row of any other type fails here
                // with a ClassCastException.
                presenter.onItemClick((TextListItem) adapter.getItem(position));
            }
        });
    }

    public void showTitle() {
        // The title comes from the model's getText, so the deserialized presenter must already
        // carry a model when onCreate calls this.
        titleView.setText(presenter.getModel().getText());
    }

    @Override
    public void accept(Object res) {

    }

    @Override
    public void setItems(List<TextListItem> items) {
        // Passes the rows straight to the adapter that backs the RecyclerView.
        adapter.setItems(items);
    }

    @Override
    public void onLoadStarted() {
        loadingDialog.dismiss();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void hideLoading() {
        loadingDialog.dismiss();
    }


}
