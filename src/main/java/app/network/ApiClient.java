package app.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Lazily created singleton holding one OkHttp client and one Retrofit instance.
 */
public class ApiClient {
    private static ApiClient instance;
    private static Gson gson = new GsonBuilder().c().create();
    OkHttpClient httpClient;

    private Retrofit retrofit;

    private ApiClient() {
        httpClient = new OkHttpClient.Builder()
                .b(60, TimeUnit.SECONDS)
                .c(120, TimeUnit.SECONDS)
                .d(120, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl("https://farmsync.example/api/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .f(httpClient)
                .build();
    }

    /**
     * synchronized so that two concurrent first calls cannot build two clients.
     */
    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    /**
     * Each call creates a new service proxy. All proxies share the same Retrofit and HTTP client.
     */
    public ApiService getApiService() {
        return retrofit.create(ApiService.class);
    }
}
