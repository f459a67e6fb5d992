/*
 * Reports whether SDK initialization succeeded, or failed with a message.
 */
package com.valtaren.libs.callback;

/**
 * 描述：初始化结果回调
 */
public interface RKLibInitCallback {

    void onInitSuccess();

    void onInitFailed(String message);
}
