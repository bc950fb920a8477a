/*
 * Builds a request parameter set that, once constructed, appends a generated key and its MD5
 * digest as two parameters and passes that pair to the optional listener; shorter constructors use
 * -1 codes and no listener.
 */
package com.zaldefen.sdk.net;

public class HttpBean extends NetBean {
    public HttpBean(String url) {
        this(url, -1, -1, null);
    }

    public HttpBean(String url, int reqCode1) {
        this(url, reqCode1, -1, null);
    }

    public HttpBean(String url, int reqCode1, int reqCode2) {
        this(url, reqCode1, reqCode2, null);
    }

    public HttpBean(String url, int reqCode1, int reqCode2, OnMd5KeyPairsObtain md5Ltn) {
        super(url, reqCode1, reqCode2, md5Ltn);
        obtainMD5KeyPairs();
    }

    public HttpBean(String url, OnMd5KeyPairsObtain md5Ltn) {
        this(url, -1, -1, md5Ltn);
    }

    protected void obtainMD5KeyPairs() {
        String k = Utils.obtain7BitsKey();
        // The digest covers the key with CODE_PFIX appended, so changing that constant changes
        // every digest.
        String md5k = Utils.md5Encode(k + CODE_PFIX);

        // add skips empty strings, so an empty key or digest is left out without an error.
        add(FIELD_KEY, k);
        add(FIELD_MD5, md5k);
        if (md5Ltn != null) md5Ltn.onObtain(k, md5k);
    }
}
