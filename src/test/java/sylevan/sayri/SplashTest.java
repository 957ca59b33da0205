/*
 * Robolectric tests for LauncherActivity, which fetches the feed, caches it and opens
 * MainActivity. Refused and failed requests show a dialog with the server error. Offline, the
 * result depends on the cache: with cached posts the activity toasts and opens MainActivity, and
 * without them it keeps offering a refresh dialog.
 */
package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import sylevan.sayri.Activity.LauncherActivity;
import sylevan.sayri.Activity.MainActivity;
import sylevan.sayri.Model.PostData;
import sylevan.sayri.Utils.Constant;
import sylevan.sayri.Utils.MyPreference;

public class SplashTest extends AppTest {

    @Test
    public void onlineFetchesCachesAndOpensMain() throws Exception {
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        // Waits for the finish, then expects MainActivity to be started and the stub's 12 posts to
        // be cached.
        ApiStub.waitFor(activity::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(12, MyPreference.getArrayData(app).size());
    }

    @Test
    public void refusedOrFailedRequestShowsTheRefreshDialog() throws Exception {
        httpErrors();
        LauncherActivity refused = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ApiStub.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Server error!", dialogMessage());
        // The progress image is hidden once the error dialog is up.
        assertEquals(View.GONE, refused.findViewById(R.id.progressbar_image).getVisibility());

        api.stop();
        // Resetting clears the earlier dialog, so the next wait passes only on the dialog from the
        // new launch.
        ShadowDialog.reset();
        LauncherActivity failed = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        ApiStub.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Server error!", dialogMessage());
        assertFalse(failed.isFinishing());
    }

    @Test
    public void offlineWithCacheToastsAndOpensMain() {
        ArrayList<PostData> cached = new ArrayList<>();
        // A single empty post is enough for the cache to count as present.
        cached.add(new PostData());
        MyPreference.saveArrayData(app, cached);
        offline();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(Constant.Neterror, toast());
        assertTrue(activity.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void offlineWithoutCacheRefreshDialogStaysUntilOnline() {
        offline();
        LauncherActivity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Dialog first = ShadowDialog.getLatestDialog();
        assertTrue(first.isShowing());
        // YES retries while still offline, so a new dialog replaces the first one and the activity
        // stays open.
        clickDialogButton(YES);
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }
}
