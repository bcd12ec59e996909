/*
 * Lazily builds, once, the Retrofit proxy for the cloud service. It uses an OkHttp client limited
 * to HTTP/1.1 with a basic-auth interceptor, a Gson converter, and a base URL; the interceptor's
 * credentials and the URL come from string resources. get is synchronized, so concurrent first
 * callers share one instance.
 */
package hr.fenmera.adeoesdc.integration.cloud;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.Util;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CloudClient {

    private static ICloudClient service;

    public static synchronized ICloudClient get() {
        if (service == null) {
            OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
                    .protocols(Util.immutableList(Protocol.HTTP_1_1))
                    .addInterceptor(new BasicAuthInterceptor(Global.getString(R.string.cloud_username), Global.getString(R.string.cloud_password)));


            Retrofit.Builder retrofitBuilder = new Retrofit.Builder()
                    .addConverterFactory(GsonConverterFactory.create())
                    .baseUrl(Global.getString(R.string.cloud_url));

            retrofitBuilder.client(okHttpClientBuilder.build());
            service = retrofitBuilder.build().create(ICloudClient.class);
        }

        return service;
    }
}
