/*
 * Declares the contract between a simple text list screen and the code that feeds it. The
 * presenter keeps a model whose getText supplies the screen title, holds the view given to
 * attachView, and receives taps as TextListItem rows. The view takes row lists through setItems
 * and exposes loading callbacks, its Activity and finish.
 */
package com.qihoo.dr.community.v2.service.simpletextlist;

import android.app.Activity;

import com.qihoo.dr.appcommon.presenter.Consumer2;
import com.qihoo.dr.appcommon.presenter.ModelPresenter;
import com.qihoo.dr.community.v2.base.ValueHolder;

import java.util.List;

public interface SimpleTextListContract {

    abstract class SimpleTextListPresenter<T extends TextItem> extends ModelPresenter<T> {
        protected SimpleTextListView view;

        public void attachView(SimpleTextListView view) {
            this.view = view;
        }

        public abstract void onItemClick(TextListItem item);
    }


    interface SimpleTextListView<T extends TextListItem> extends Consumer2 {

        void setItems(List<T> items);

        void onLoadStarted();

        void hideLoading();

        Activity getActivity();

        void finish();
    }


    abstract class TextItem<V> extends ValueHolder<V> {
        public TextItem(V value) {
            super(value);
        }

        public abstract String getText();
    }


}
