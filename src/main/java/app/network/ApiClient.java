package app.network;

import com.google.gson.Gson;
import com.zallevex.crop_manager.R;
import com.zallevex.crop_manager.app.WalletApplication;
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
    private static Gson gson = new GsonBuilder().setLenient().create();
    /**
     * System property that overrides the API base URL (R.string.api_base_url), so that runs and
     * tests can point the app at a server on this machine.
     */
    public static final String BASE_URL_PROPERTY = "crop_manager.api_url";

    OkHttpClient httpClient;

    private Retrofit retrofit;
    private final String baseUrl;

    private ApiClient(String baseUrl) {
        this.baseUrl = baseUrl;
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(120, TimeUnit.SECONDS)
                .writeTimeout(120, TimeUnit.SECONDS)
                .build();
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient)
                // Answers run on the main thread, as Retrofit does by itself on a device; stated
                // here so that it holds wherever the app runs (Retrofit only detects "Dalvik").
                .callbackExecutor(new android.os.Handler(android.os.Looper.getMainLooper())::post)
                .build();
    }

    /**
     * The API base URL: the system property crop_manager.api_url when set, else the string
     * resource api_base_url.
     */
    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if (url == null || url.trim().isEmpty()) {
            url = WalletApplication.getAppContext().getString(R.string.api_base_url);
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * synchronized so that two concurrent first calls cannot build two clients. A new client is
     * built when the base URL setting has changed.
     */
    public static synchronized ApiClient getInstance() {
        String url = getBaseUrl();
        if (instance == null || !instance.baseUrl.equals(url)) {
            instance = new ApiClient(url);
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
