/*
 * Builds the model by calling createModel from the constructor, so a subclass's fields are not yet
 * initialized when that override runs.
 */
package com.qihoo.dr.appcommon.presenter;

/**
 * MVP Presenter基类
 */
public abstract class ModelPresenter<T extends BaseModel> extends BasePresenter {

    // Presenter所需要持有的Model
    protected T model;

    public ModelPresenter() {
        model = createModel();
    }

    protected abstract T createModel();

    // 获取Model对象，Model可以具有所需要的任何功能
    public T getModel() {
        return model;
    }
}
