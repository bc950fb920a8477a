/*
 * Receives each request's outcome: a parsed response, an exception or a timeout, reported with the
 * two request codes.
 */
package com.zaldefen.sdk.net;

import com.zaldefen.sdk.json.RespDataParser;

public interface HttpCallback {

    /** 当http请求收到应答 **/
    void onResponseDone(RespDataParser parser, int code, int reqCode, int reqCode2);


    /** 请求错误 **/
    void onResponseError(Exception e, int code, int reqCode, int reqCode2);


    /**
     * 连接超时
     * @param reqCode
     */
    void onConnectionTimeout(int reqCode, int reqCode2);
}
