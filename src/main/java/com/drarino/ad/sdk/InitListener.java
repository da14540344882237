/*
 * One of the two is called for every init call, even one refused at once.
 */
package com.drarino.ad.sdk;

/**
 * 初始化结果回调
 */
public interface InitListener {

    void onSuccess();

    void onFailed();
}
