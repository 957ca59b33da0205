package sylevan.sayri.Utils;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import sylevan.sayri.Server.APIService;

public class ApiUtils {

    /**
     * The API listens where the system property "sayri.api.url" says, else on this machine.
     * Callbacks are posted to the main looper, so the screens can touch their views in them.
     */
    public static APIService getAPIService() {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(System.getProperty("sayri.api.url", "http://localhost:8089/"))
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(mainHandler::post)
                .build()
                .create(APIService.class);
    }
}
