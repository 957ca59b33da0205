/*
 * Tests CategoryPage opened with a category key and a display name. It checks the header and the
 * rows from the category_posts answer, that back closes the page, that a failed load dismisses the
 * progress dialog and toasts, and that copy and share carry a post's text with the app's share
 * line appended.
 */
package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import sylevan.sayri.Activity.CategoryPage;
import sylevan.sayri.Utils.ApiUtils;

public class CategoryPageTest extends AppTest {

    private CategoryPage open() throws Exception {
        // "category" is the key sent to the API and "category_name" is the text shown in the
        // header.
        Intent intent = new Intent(app, CategoryPage.class).putExtra("category", "dua").putExtra("category_name", "दिल की दुआ");
        CategoryPage page = Robolectric.buildActivity(CategoryPage.class, intent).setup().get();
        RecyclerView list = page.findViewById(R.id.recycler_list);
        // The server's "dua" category has two posts; RecyclerView lays out children after the
        // adapter is set, so the test waits for both rows.
        ApiStub.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return page;
    }

    /**
     * getChildAt counts laid-out children, which matches adapter positions only while the list is
     * unscrolled.
     */
    private View row(CategoryPage page, int position) {
        return ((RecyclerView) page.findViewById(R.id.recycler_list)).getChildAt(position);
    }

    @Test
    public void listsTheCategoryAndBackCloses() throws Exception {
        CategoryPage page = open();
        assertEquals("दिल की दुआ", ((TextView) page.findViewById(R.id.header_name)).getText().toString());
        assertEquals("दुआ", ((TextView) row(page, 0).findViewById(R.id.title)).getText().toString());
        assertEquals(View.GONE, row(page, 0).findViewById(R.id.txt_category).getVisibility());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void failedLoadClosesTheProgressAndToasts() throws Exception {
        // Stopping the server before the page opens makes the request fail with a connection
        // error, which takes the failure callback.
        api.stop();
        Robolectric.buildActivity(CategoryPage.class, new Intent(app, CategoryPage.class).putExtra("category", "dua")).setup();
        ApiStub.waitFor(() -> "Server error!".equals(toast()));
        // The progress dialog shown during the load has been dismissed.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void copyAndShareCarryPostAndShareLine() throws Exception {
        CategoryPage page = open();
        // The expected text is built from the same API answer: the post's description, a blank
        // line, then the hi_share_app string.
        String text = ApiUtils.getAPIService().categoryPost("dua").execute().body().data.get(1).getDescriptions()
                + "\n\n" + str(R.string.hi_share_app);
        row(page, 1).findViewById(R.id.txt_cpy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(text, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(str(R.string.hi_copy_clip), toast());

        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addDataType("text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers an activity that handles ACTION_SEND with text/plain, so the share intent has
        // something to resolve to.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("share.app", "share.app.Send"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("share.app", "share.app.Send"), filter);
        row(page, 1).findViewById(R.id.txt_shr).performClick();
        // The intent the page started is checked for its action and its text extra.
        Intent sent = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(text, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
