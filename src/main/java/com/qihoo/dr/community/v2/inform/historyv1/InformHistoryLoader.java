/*
 * Pages through the violation history for InformHistoryListFragment. reset and loadMore start a
 * request for ten items from lastId, and the loading flag keeps it to one request at a time. The
 * request runs on an io thread, the response is delivered on the main thread, and it is routed to
 * the fragment's showData or error handlers. lastId moves to the page's last id after each
 * non-empty successful page, and release cancels everything held in the subscription set.
 */
package com.qihoo.dr.community.v2.inform.historyv1;

import com.qihoo.dr.appcommon.log.Logger2;
import com.qihoo.dr.appmodel.inform.InformHistoryListWebData;
import com.qihoo.dr.community.v2.inform.api.InformApi;

import rx.Observable;
import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class InformHistoryLoader {

    private InformHistoryListFragment fragment;
    private CompositeSubscription subscriptions;
    /**
     * Cursor sent as the id parameter; 0 means the first page, and the first-page flag given to
     * showData is derived from it.
     */
    private int lastId = 0;
    /**
     * Set when a request starts and cleared in its result or error callback, which run on the main
     * thread.
     */
    private boolean loading;

    public InformHistoryLoader(InformHistoryListFragment fragment) {
        this.fragment = fragment;
        this.subscriptions = new CompositeSubscription();
    }

    /**
     * A request still pending is cancelled and lastId is set to 0, so the next response is the
     * first page.
     */
    void reset() {
        // clear unsubscribes pending requests but, unlike unsubscribe, leaves the set usable for
        // the request that follows.
        subscriptions.clear();
        loading = false;
        lastId = 0;
        loadMore();
    }

    void loadMore() {
        if (!loading) {
            loading = true;
            requestPage();
        }
    }

    void release() {
        // After unsubscribe, any later add is unsubscribed at once, so this loader cannot load
        // again.
        subscriptions.unsubscribe();
    }

    void requestPage() {
        Observable<InformHistoryListWebData> ob = InformApi
                .SingletonHolder
                .INSTANCE
                .fetchHistory(lastId,10);

        // The request runs on an io thread and the callbacks run on the main thread, where the
        // fragment may touch its views.
        subscriptions.add(ob
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<InformHistoryListWebData>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The list ends its loading as on a failed load, and the error client shows
                        // the network error (-1). Clearing the flag lets the next loadMore try again.
                        loading = false;
                        Logger2.logError("loadInformHistoryListWebData fail.", e);
                        fragment.onLoadError(-1);
                        fragment.showErrorMessage(-1);
                    }

                    @Override
                    public void onNext(InformHistoryListWebData result) {
                        handleResult(result);
                    }

                    public void handleResult(InformHistoryListWebData result) {

                        if(result.getErrorCode() == 0) {
                            // The first-page flag is read before lastId moves; e.g. after reset
                            // lastId is 0, so showData gets true, and then lastId becomes the
                            // page's last id.
                            fragment.showData(result, lastId == 0);
                            // An empty page leaves lastId unchanged, so the next loadMore asks for
                            // the same position again.
                            if (result.notEmpty()) {
                                lastId = result.getLastId();
                            }
                        }
                        else{
                            // A server error code goes to the error client only;
                            // fragment.onLoadError is not called on this path.
                            fragment.showErrorMessage(result.getErrorCode());
                        }
                        // Cleared after either branch so a later loadMore can start the next
                        // request.
                        loading = false;
                    }
                })
        );
    }
}
