/*
 * Process-wide publish/subscribe bus. post pushes into one serialized PublishSubject, so posts
 * from several threads reach subscribers one at a time. Subscribers from observe only get events
 * posted after they subscribe.
 */
package com.qihoo.dr.appcommon.eventbus;

import rx.Observable;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class EventBus {

    private final Subject<Object, Object> subject =
            new SerializedSubject<>(PublishSubject.create());

    // 单例持有者
    public static class SingletonHolder {
        /**
         * The constructor stays public, so a separately built EventBus has its own unrelated
         * stream.
         */
        public static final EventBus instance = new EventBus();
    }


    /**
     * 推送事件(推送时，请推送一实例对象)
     *
     * @param event 事件（需要与Observable中的event进行绑定)
     */
    public void post(Object event) {
        subject.onNext(event);
    }


    /**
     * 订阅事件
     *
     * @return 订阅之后的Observable对象，可以通过subscribe方法进行订阅
     */
    public Observable<Object> observe() {
        Observable<Object> rx = subject.onBackpressureBuffer(Long.MAX_VALUE);
        return rx.onBackpressureDrop();
    }
}
