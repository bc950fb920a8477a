/*
 * Base for request managers, holding a session id, an executor with one thread, a fixed pool of
 * four threads and an untyped task map; subclasses supply get and post.
 */
package com.zaldefen.sdk.net;

import com.zaldefen.sdk.json.RespDataParser;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpManagerBase {

    protected String sessionInfo;
    protected ExecutorService threadPool;
    protected ExecutorService multiThreadPool;
    protected HashMap taskMap;

    protected HttpManagerBase() {
        threadPool = Executors.newSingleThreadExecutor();
        multiThreadPool = Executors.newFixedThreadPool(4);

        taskMap = new HashMap();
    }

    public abstract void get(NetBean bean, HttpCallback ltn, RespDataParser parser);

    public abstract void post(NetBean bean, HttpCallback ltn, RespDataParser parser);

    public void updateSessionInfo(String sid) {
        sessionInfo = sid;
    }
}
