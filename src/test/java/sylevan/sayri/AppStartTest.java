/*
 * Checks app start-up and shared storage against a fresh API server from AppTest. Start-up must
 * fill Globals and Firebase, a new push token must reach both the preferences and MainActivity's
 * log, and the post cache must round-trip through MyPreference.
 */
package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;

import sylevan.sayri.Model.PostData;
import sylevan.sayri.Utils.ApiUtils;
import sylevan.sayri.Utils.Globals;
import sylevan.sayri.Utils.MyPreference;
import sylevan.sayri.Utils.SyleVanMessagingService;

public class AppStartTest extends AppTest {

    @Test
    public void startUpSetsGlobalsFirebaseAndTracker() {
        // Robolectric's default ConnectivityManager reports a connected network, so no setup is
        // needed here.
        assertTrue(Globals.ConnectionDetector.isInternetAvailble());
        assertNotNull(Globals.AppsBoldFont);
        assertFalse(FirebaseApp.getApps(app).isEmpty());
        assertNotNull(((MyApplication) app).getDefaultTracker());
    }

    @Test
    public void newTokenIsStoredAndLoggedByMain() throws Exception {
        openMain();
        // Calls onNewToken directly on a built service, which stores the token and broadcasts
        // "registrationComplete".
        Robolectric.buildService(SyleVanMessagingService.class).create().get().onNewToken("token-1");
        assertEquals("token-1", app.getSharedPreferences("pr_firebase", 0).getString("regId", null));
        // MainActivity logs the token after the broadcast arrives, so the test runs the looper
        // until a MainActivity log line ends with it.
        ApiStub.waitFor(() -> ShadowLog.getLogsForTag("MainActivity").stream().anyMatch(log -> log.msg.endsWith("token-1")));
    }

    @Test
    public void postCacheSurvivesAndClearingItKeepsTheLogin() throws Exception {
        // Preferences start empty for each test, so the cache reads as null before anything is
        // saved.
        assertNull(MyPreference.getArrayData(app));
        ArrayList<PostData> posts = ApiUtils.getAPIService().savePost("20", "0").execute().body().data;
        MyPreference.saveArrayData(app, posts);
        MyPreference.setUserLogin(app, true);
        ArrayList<PostData> cached = MyPreference.getArrayData(app);
        // The server's default posts file yields 12 posts for limit "20" and offset "0".
        assertEquals(12, cached.size());
        assertEquals(posts.get(3).getDescriptions(), cached.get(3).getDescriptions());
        assertEquals(posts.get(3).getWriten_by(), cached.get(3).getWriten_by());

        MyPreference.clearPreference(app);
        assertNull(MyPreference.getArrayData(app));
        // Clearing the cache left the login flag set.
        assertTrue(MyPreference.isUserLogin(app));
    }
}
