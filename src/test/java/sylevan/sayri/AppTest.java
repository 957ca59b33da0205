/*
 * Base class for the Robolectric tests. Before each test it starts a new API server process
 * through ApiStub, which also points sayri.api.url at it; after each test it stops that process
 * and clears Firebase instances. Helpers read toasts and dialogs, force offline or HTTP errors,
 * store a logged-in user, open MainActivity and reach its list adapter.
 */
package sylevan.sayri;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.FirebaseApp;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import sylevan.sayri.Activity.MainActivity;
import sylevan.sayri.Adapter.HomeAdapter;
import sylevan.sayri.Model.LoginModel;
import sylevan.sayri.Server.APIService;
import sylevan.sayri.Utils.ApiUtils;
import sylevan.sayri.Utils.MyPreference;

/**
 * Runs each test against a fresh API stand-in, with helpers for what several tests do.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * The Robolectric application that subclasses use for strings, preferences and system
     * services.
     */
    protected final Application app = RuntimeEnvironment.getApplication();
    protected ApiStub api;

    @Before
    public void startApi() throws Exception {
        // Because ApiStub sets sayri.api.url, every ApiUtils.getAPIService() call made after this
        // reaches this test's server.
        api = new ApiStub();
    }

    @After
    public void stopApi() throws Exception {
        api.stop();
        // Removes FirebaseApp instances so the next test's start-up does not find one left over
        // from this test.
        FirebaseApp.clearInstancesForTest();
    }

    protected String str(int id) {
        return app.getString(id);
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Points the app at a path the stand-in does not serve, so each call answers 404. */
    protected static void httpErrors() {
        System.setProperty("sayri.api.url", System.getProperty("sayri.api.url") + "missing/");
    }

    protected static String dialogMessage() {
        // Reads android.R.id.message from the latest dialog; this throws if no dialog has been
        // shown.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    protected void offline() {
        // A null active network makes ConnectionDetector report no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** Registers a user on the stand-in and stores it as the app's login does; returns its id. */
    protected String loggedInUser(String name, String email) throws Exception {
        APIService service = ApiUtils.getAPIService();
        // The registration answer is ignored; only the login below must succeed, otherwise body()
        // or UserData is null and the next line throws.
        service.registration(name, email, "9876543210", "male", "secret1").execute();
        LoginModel user = service.login(email, "secret1").execute().body().UserData.get(0);
        MyPreference.setUserLogin(app, true);
        MyPreference.setUserName(app, user.name);
        MyPreference.setUserId(app, user.user_id);
        MyPreference.setUserEmail(app, user.email);
        MyPreference.setUserPhone(app, user.phone);
        return user.user_id;
    }

    /** Opens MainActivity and waits for the home feed to show. */
    protected MainActivity openMain() throws Exception {
        // setup() takes the activity through create, start and resume; the home feed loads
        // asynchronously, so the helper waits until the list has an adapter.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStub.waitFor(() -> rows(main) != null);
        return main;
    }

    /** The fragment that MainActivity shows. */
    protected static Fragment shown(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    protected static HomeAdapter rows(MainActivity main) {
        ListView list = main.findViewById(R.id.list);
        // The ListView's adapter is a HeaderViewListAdapter wrapping the HomeAdapter; this returns
        // null while the list or its adapter is absent, which is what openMain waits on.
        return list == null || list.getAdapter() == null ? null
                : (HomeAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    protected static void clickDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        // Idling the main looper runs work the click posted before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void clickFrameworkDialogButton(int which) {
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Aliases for the positive and negative button ids that the click helpers take.
     */
    protected static final int YES = DialogInterface.BUTTON_POSITIVE;
    protected static final int NO = DialogInterface.BUTTON_NEGATIVE;
}
