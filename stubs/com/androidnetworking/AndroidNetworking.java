/*
 * Stand-in for the Fast Android Networking library, which no package registry here serves. It holds only
 * what the app calls: a JSON POST sent on a background thread, answered on the main thread.
 */
package com.androidnetworking;

import com.androidnetworking.common.ANRequest;

public class AndroidNetworking {

    private AndroidNetworking() {
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url);
    }
}
