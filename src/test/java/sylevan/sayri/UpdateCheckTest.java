package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import sylevan.sayri.Activity.MainActivity;

public class UpdateCheckTest extends AppTest {
    private static final String STORE = "https://store.example/sayri";

    private MainActivity openRequiring(boolean required, String version) throws Exception {
        api.stop();
        api = new ApiStub("stubs/api/posts.tsv", "force_update_required=" + required,
                "force_update_current_version=" + version, "force_update_store_url=" + STORE);
        return openMain();
    }

    private static boolean updateDialogShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null ? null : dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        return title != null && dialog.isShowing() && "New version available".contentEquals(title.getText());
    }

    private static void settle() throws Exception {
        long end = System.currentTimeMillis() + 500;
        ApiStub.waitFor(() -> System.currentTimeMillis() > end);
    }

    @Test
    public void requiredNewerVersionAsksAndUpdateOpensStore() throws Exception {
        MainActivity main = openRequiring(true, "2.2");
        ApiStub.waitFor(UpdateCheckTest::updateDialogShown);
        clickDialogButton(YES);
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE, store.getDataString());
        assertFalse(main.isFinishing());
    }

    @Test
    public void noThanksFinishes() throws Exception {
        MainActivity main = openRequiring(true, "2.2");
        ApiStub.waitFor(UpdateCheckTest::updateDialogShown);
        clickDialogButton(NO);
        assertTrue(main.isFinishing());
    }

    @Test
    public void sameVersionOrNoRequirementShowsNoDialog() throws Exception {
        openRequiring(true, "2.1");
        settle();
        assertFalse(updateDialogShown());
        openRequiring(false, "2.2");
        settle();
        assertFalse(updateDialogShown());
    }
}
