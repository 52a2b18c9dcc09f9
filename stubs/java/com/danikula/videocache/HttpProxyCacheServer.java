// Stand-in for AndroidVideoCache's HttpProxyCacheServer (com.danikula:videocache), the local
// streaming cache proxy behind App.getProxyServer().
// Why: that library is not served by the package registry here. No proxy runs: getProxyUrl
// returns the url it is given, so audio streams straight from the server.
package com.danikula.videocache;

import android.content.Context;

public class HttpProxyCacheServer {

    public HttpProxyCacheServer(Context context) {
    }

    /**
     * Returns url unchanged, unlike the library's local proxy url.
     */
    public String getProxyUrl(String url) {
        return url;
    }
}
