/*
 * Two-outcome callback interface: onSuccess or onFailed, and neither passes any data.
 */
package com.ralvolin.printer.utils;

/**
 * 功能描述: 回调接口
 */
public interface Callback {

    void onSuccess();

    void onFailed();
}
