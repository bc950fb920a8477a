/*
 * Singleton that turns each GET or POST into a task from HttpTaskFactory and queues it on the
 * inherited single-thread executor, so requests run one at a time in submission order. Default
 * request and acknowledgement timeouts are static, shared by all callers and start at 3000 ms;
 * postWithIn passes per-call timeouts instead. A null bean is ignored without any callback.
 */
package com.zaldefen.sdk.net;

import com.zaldefen.sdk.json.RespDataParser;

public class HttpManager extends HttpManagerBase {

    private static HttpManager instance;
    private static final long DEFAULT_TIMEOUT = 3000;
    private static long defaultRequestTimeOutMs = DEFAULT_TIMEOUT;
    private static long defaultAckTimeOutMs = DEFAULT_TIMEOUT;

    protected HttpManager() {
    }

    public static long getDefaultAckTimeout() {
        return defaultAckTimeOutMs;
    }

    public static long getDefaultRequestTimeout() {
        return defaultRequestTimeOutMs;
    }

    /**
     * The method is already synchronized on the class, so the inner block adds no further
     * exclusion; the first call creates the instance and later calls reuse it.
     */
    public static synchronized HttpManager getInstance() {
        if (null == instance) {
            synchronized (HttpManager.class) {
                instance = new HttpManager();
            }
        }

        return instance;
    }

    public static void setDefaultTimeout(long timeOutMs) {
        setDefaultTimeoutMs(timeOutMs, timeOutMs);
    }

    public static void setDefaultTimeoutMs(long requestTimeOutMs, long ackTimeOutMs) {
        defaultRequestTimeOutMs = requestTimeOutMs;
        defaultAckTimeOutMs = ackTimeOutMs;
    }

    @Override
    public void get(NetBean bean, HttpCallback ltn, RespDataParser parser) {
        if (null != bean) {
            // The cast requires an HttpBean; a UrlBean or plain NetBean here throws
            // ClassCastException on the caller's thread.
            threadPool.submit(HttpTaskFactory.forceGet((HttpBean) bean, ltn, parser));
        }
    }

    @Override
    public void post(NetBean bean, HttpCallback ltn, RespDataParser parser) {
        if (null != bean) {
            threadPool.submit(HttpTaskFactory.forcePost((HttpBean) bean, ltn, parser));
        }
    }

    public void postWithIn(NetBean bean, HttpCallback ltn, RespDataParser parser, int reqTimeOutMs,
            int ackTimeOutMs) {
        if (null != bean) {
            threadPool.submit(HttpTaskFactory.forcePost((HttpBean) bean, ltn, parser,
                    reqTimeOutMs, ackTimeOutMs));
        }
    }
}
