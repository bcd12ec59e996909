/*
 * Builds one shared Retrofit implementation of IRSServiceClient on the first request and hands
 * that same instance to later callers. The HTTP client is pinned to HTTP/1.1, its connect, write
 * and read timeouts are integer resources read as seconds, and Gson converts the bodies.
 */
package hr.fenmera.adeoesdc.integration.rs;

import hr.fenmera.adeoesdc.Global;
import hr.fenmera.adeoesdc.R;
import hr.fenmera.adeoesdc.util.LoggingUtil;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.internal.Util;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RSServiceClient {

    private static IRSServiceClient service = null;

    /**
     * Synchronized so that concurrent first callers build only one instance. The path matters only
     * on the call that builds the instance; after that, the cached one is returned whatever path
     * is passed. If building throws, the error is logged, null is returned and the next call tries
     * again.
     */
    public synchronized static IRSServiceClient get(String path) {

        if (service == null)
        {
            try {
                OkHttpClient.Builder builder = new OkHttpClient.Builder()
                        .protocols(Util.immutableList(Protocol.HTTP_1_1))
                        .connectTimeout(Global.getInteger(R.integer.rs_esdc_url_connect_timeout), TimeUnit.SECONDS)
                        .writeTimeout(Global.getInteger(R.integer.rs_esdc_url_write_timeout), TimeUnit.SECONDS)
                        .readTimeout(Global.getInteger(R.integer.rs_esdc_url_read_timeout), TimeUnit.SECONDS);

                Retrofit.Builder retroBuilder = new Retrofit.Builder()
                        .addConverterFactory(GsonConverterFactory.create())
                        .baseUrl(path);

                retroBuilder.client(builder.build());

                service = retroBuilder.build().create(IRSServiceClient.class);
            }
            catch (Exception ex)
            {
                LoggingUtil.e("CertificateUtil", ex.getMessage(), ex);
            }
        }

        return service;
    }
}
