// Stand-in for React Native's OkHttpClientProvider: the factory the network module's client comes from.
package com.facebook.react.modules.network;

import okhttp3.OkHttpClient;

public final class h_2 {
    private static OkHttpClientFactory factory;

    private h_2() {
    }

    public static void g(OkHttpClientFactory clientFactory) {
        factory = clientFactory;
    }

    public static OkHttpClient createClient() {
        return factory != null ? factory.createNewNetworkModuleClient() : new OkHttpClient();
    }
}
