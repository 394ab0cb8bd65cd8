package com.wellebex.obmbaidu;

import com.wellebex.obmbaidu.exception.FaceException;

/**
 * API接口返回结果监听器
 *
 */

public interface OnResultListener<T> {

    /**
     * 接口调用成功，返回结果
     */
    void onResult(T result);

    /**
     * 接口调用失败，返回异常
     */
    void onError(FaceException error);
}
