package sylevan.sayri.Utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import sylevan.sayri.BuildConfig;

/**
 * Asks the API whether an update is required, and calls the listener with the store URL when it
 * is and the API's current version is not this app's.
 */
public class ForceUpdateChecker {

    public interface OnUpdateNeededListener {
        void onUpdateNeeded(String updateUrl);
    }

    /**
     * The API's answer to the update check.
     */
    public static class UpdateInfo {
        public boolean force_update_required;
        public String force_update_current_version;
        public String force_update_store_url;
    }

    private OnUpdateNeededListener onUpdateNeededListener;

    public static ForceUpdateChecker with(Context context) {
        return new ForceUpdateChecker();
    }

    public ForceUpdateChecker onUpdateNeeded(OnUpdateNeededListener listener) {
        onUpdateNeededListener = listener;
        return this;
    }

    public void check() {
        ApiUtils.getAPIService().updateCheck().enqueue(new Callback<UpdateInfo>() {
            @Override
            public void onResponse(Call<UpdateInfo> call, Response<UpdateInfo> response) {
                UpdateInfo info = response.body();
                if (info != null && info.force_update_required
                        && !TextUtils.equals(info.force_update_current_version, BuildConfig.VERSION_NAME)
                        && onUpdateNeededListener != null) {
                    onUpdateNeededListener.onUpdateNeeded(info.force_update_store_url);
                }
            }

            @Override
            public void onFailure(Call<UpdateInfo> call, Throwable t) {
                Log.e("ForceUpdateChecker", "Unable to check for an update.");
            }
        });
    }
}
