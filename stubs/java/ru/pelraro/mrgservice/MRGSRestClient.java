// Stand-in for the maker's SDK MRGSRestClient: takes the request but sends nothing (no SDK
// server); there is no response (null) and the response code is 0.
package ru.pelraro.mrgservice;

import java.io.UnsupportedEncodingException;

class MRGSRestClient {
    enum RequestMethod {
        GET, POST
    }

    private final String mUrl;

    MRGSRestClient(String url) {
        mUrl = url;
    }

    void AddHeader(String name, String value) {
    }

    void AddParam(String name, String value) {
    }

    void AddFile(String name, String path) {
    }

    void Execute(RequestMethod method, boolean useSsl) throws UnsupportedEncodingException {
        MRGSLog.v("MRGSRestClient: not sent " + method + " " + mUrl);
    }

    String getResponse() {
        return null;
    }

    int getResponseCode() {
        return 0;
    }
}
