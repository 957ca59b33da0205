/*
 * Robolectric tests for the home feed inside MainActivity: the first page and its cache, pull to
 * refresh, paging by the load-more footer, server and network failures, the ad, copy, share and
 * category actions of a row, the category menu, and push messages that reload the feed. Each test
 * opens the activity through AppTest helpers and drives views or fragment callbacks. It waits with
 * ApiStub.waitFor for asynchronous replies, then checks the adapter, the list cached in
 * MyPreference and view visibility. The expected counts follow the stub feed: it starts with 12
 * posts, and a page holds 20 once enough posts are added.
 */
package sylevan.sayri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.gms.ads.NativeExpressAdView;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import sylevan.sayri.Activity.CategoryPage;
import sylevan.sayri.Activity.MainActivity;
import sylevan.sayri.Fragment.HomeFragment;
import sylevan.sayri.Model.PostData;
import sylevan.sayri.Server.APIService;
import sylevan.sayri.Utils.ApiUtils;
import sylevan.sayri.Utils.Constant;
import sylevan.sayri.Utils.MyPreference;
import sylevan.sayri.Utils.SyleVanMessagingService;

public class HomeTest extends AppTest {

    /**
     * Casts the fragment that AppTest reports as shown, so it is valid only while the home tab is
     * on screen.
     */
    private HomeFragment home(MainActivity main) {
        return (HomeFragment) shown(main);
    }

    /**
     * Builds a row view without a view to recycle, so each call binds a new view for that
     * position, parented to the list.
     */
    private View row(MainActivity main, int position) {
        return rows(main).getView(position, null, main.findViewById(R.id.list));
    }

    /**
     * Fetches posts straight from the API service and asserts there is exactly one, so tests that
     * seed the cache with this list can count on one cached row.
     */
    private ArrayList<PostData> firstPost() throws Exception {
        ArrayList<PostData> posts = ApiUtils.getAPIService().savePost("1", "0").execute().body().data;
        assertEquals(1, posts.size());
        return posts;
    }

    /**
     * Adds count posts under a logged-in user so that the feed grows past one page; each title and
     * message carries the loop index, which keeps the posts distinct.
     */
    private void addSayris(int count) throws Exception {
        String userId = loggedInUser("Ravi", "ravi@mail.example");
        APIService service = ApiUtils.getAPIService();
        for (int i = 0; i < count; i++) {
            service.addSayri("शीर्षक " + i, "एक लंबी शायरी जो बीस अक्षरों से ज़्यादा है " + i, userId).execute();
        }
    }

    @Test
    public void feedShowsFirstPageAndCachesIt() throws Exception {
        MainActivity main = openMain();
        // The 12 rows are the whole stub feed, and the same 12 posts must be in the cache.
        assertEquals(12, rows(main).getCount());
        assertEquals(12, MyPreference.getArrayData(app).size());
        assertEquals(View.GONE, main.findViewById(R.id.datanotavailable).getVisibility());
    }

    @Test
    public void emptyFeedShowsDataNotAvailable() throws Exception {
        // Replaces the running stub with one built on /dev/null, for which the test expects the
        // empty-feed state: the notice is shown and the list is hidden.
        api.stop();
        api = new ApiStub("/dev/null");
        MainActivity main = openMain();
        assertEquals(View.VISIBLE, main.findViewById(R.id.datanotavailable).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.list).getVisibility());
    }

    @Test
    public void cachedListShowsAndPullToRefreshReplacesIt() throws Exception {
        // The one cached post is shown before any request completes, so the count is 1; onRefresh
        // then replaces both the list and the cache with the 12 fetched posts.
        MyPreference.saveArrayData(app, firstPost());
        MainActivity main = openMain();
        assertEquals(1, rows(main).getCount());

        home(main).onRefresh();
        ApiStub.waitFor(() -> rows(main).getCount() == 12);
        assertEquals(12, MyPreference.getArrayData(app).size());
    }

    @Test
    public void loadMoreAsksNextOffsetsUntilTheFeedIsExhausted() throws Exception {
        // The 28 added posts make 40 in all: the first page holds 20, one click brings the count
        // to 40, and the next click finds nothing more.
        addSayris(28);
        MainActivity main = openMain();
        View loadMore = main.findViewById(R.id.loadDataLayout);
        View footer = main.findViewById(R.id.layout_footer);
        assertEquals(20, rows(main).getCount());

        loadMore.performClick();
        ApiStub.waitFor(() -> rows(main).getCount() == 40);
        // After a full page of 20, both load-more and the footer stay visible, since more posts
        // may follow.
        assertEquals(View.VISIBLE, loadMore.getVisibility());
        assertEquals(View.VISIBLE, footer.getVisibility());
        assertEquals(40, MyPreference.getArrayData(app).size());

        loadMore.performClick();
        // The third request returns no posts; the closing of the progress dialog marks its reply,
        // after which load-more is hidden and the count stays at 40.
        ApiStub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, loadMore.getVisibility());
        assertEquals(40, rows(main).getCount());
    }

    @Test
    public void refreshStartsPagingAgainAndACachedListPagesOnFromItsEnd() throws Exception {
        addSayris(28);
        MainActivity main = openMain();
        main.findViewById(R.id.loadDataLayout).performClick();
        ApiStub.waitFor(() -> rows(main).getCount() == 40);
        // After paging to 40, refresh must drop back to the first 20 rather than keep the offset,
        // and the next click must reach 40 again.
        home(main).onRefresh();
        ApiStub.waitFor(() -> rows(main).getCount() == 20);
        main.findViewById(R.id.loadDataLayout).performClick();
        ApiStub.waitFor(() -> rows(main).getCount() == 40);

        // A new MainActivity starts from the 40 cached posts, so its load-more asks for posts
        // after those 40, gets none and hides the button.
        MainActivity restarted = openMain();
        assertEquals(40, rows(restarted).getCount());
        restarted.findViewById(R.id.loadDataLayout).performClick();
        ApiStub.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(40, rows(restarted).getCount());
        assertEquals(View.GONE, restarted.findViewById(R.id.loadDataLayout).getVisibility());
    }

    @Test
    public void failedFirstPageStopsTheSpinnerAndRefusedPageEndsPaging() throws Exception {
        // With the stub stopped, the first request fails; the activity is built directly here, and
        // the swipe spinner must stop once the Server error toast appears.
        api.stop();
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        ApiStub.waitFor(() -> "Server error!".equals(toast()));
        assertFalse(((SwipeRefreshLayout) failed.findViewById(R.id.swipe_container)).isRefreshing());

        // The cache is seeded before httpErrors because firstPost itself needs a stub that
        // answers. Afterwards a refused load-more toasts, closes its dialog and hides the footer.
        api = new ApiStub();
        MyPreference.saveArrayData(app, firstPost());
        httpErrors();
        ShadowToast.reset();
        MainActivity main = openMain();
        main.findViewById(R.id.loadDataLayout).performClick();
        ApiStub.waitFor(() -> "Server error!".equals(toast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.layout_footer).getVisibility());
    }

    @Test
    public void adShowsInTheRowThatLoadedIt() throws Exception {
        MainActivity main = openMain();
        NativeExpressAdView first = row(main, 0).findViewById(R.id.adViewCat);
        // Binding row 1 after row 0 must not take over row 0's ad listener: firing the loaded
        // callback on row 0's ad view must make that same view visible.
        row(main, 1);
        first.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, first.getVisibility());
    }

    @Test
    public void shortPageHidesFooter() throws Exception {
        addSayris(10);
        MainActivity main = openMain();
        main.findViewById(R.id.loadDataLayout).performClick();
        ApiStub.waitFor(() -> rows(main).getCount() == 22);
        assertEquals(View.GONE, main.findViewById(R.id.layout_footer).getVisibility());
    }

    @Test
    public void copyPutsPostAndShareLineOnClipboard() throws Exception {
        MainActivity main = openMain();
        // The copied text is the post description, a blank line, then the share line, followed by
        // the copy toast.
        PostData post = (PostData) rows(main).getItem(0);
        row(main, 0).findViewById(R.id.txt_cpy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(post.getDescriptions() + "\n\n" + str(R.string.hi_share_app),
                clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(str(R.string.hi_copy_clip), toast());
    }

    @Test
    public void shareSendsPostText() throws Exception {
        MainActivity main = openMain();
        PostData post = (PostData) rows(main).getItem(1);
        row(main, 1).findViewById(R.id.txt_shr).performClick();
        // Share sends ACTION_SEND carrying the same text that the copy action builds.
        Intent sent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(post.getDescriptions() + "\n\n" + str(R.string.hi_share_app), sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void categoryOfPostOpensCategoryPage() throws Exception {
        MainActivity main = openMain();
        // Row 2 of the stub feed carries the heart_break category, and both its key and its
        // display name are passed as extras.
        row(main, 2).findViewById(R.id.txt_category).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CategoryPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("heart_break", intent.getStringExtra("category"));
        assertEquals("टूटे दिल की दास्ताँ", intent.getStringExtra("category_name"));
    }

    @Test
    public void categoryMenuClosesAndOpensCategoryPage() throws Exception {
        MainActivity main = openMain();
        // The menu is opened without animation so that its state is set at once; choosing an item
        // must close the menu and start CategoryPage.
        home(main).getMaterialDesignFAM().open(false);
        main.findViewById(R.id.menu_item_yaad).performClick();
        assertTrue(!home(main).getMaterialDesignFAM().isOpened());
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryPage.class.getName(), intent.getComponent().getClassName());
        assertEquals("yaad", intent.getStringExtra("category"));
        assertEquals("यादों का गुलदस्ता", intent.getStringExtra("category_name"));
    }

    @Test
    public void pushMessageClearsCacheAndShowsHome() throws Exception {
        // The cache starts with one post so that the reload can be seen: after the message, a new
        // HomeFragment instance shows 12 rows and the cache holds 12.
        MyPreference.saveArrayData(app, firstPost());
        MainActivity main = openMain();
        HomeFragment before = home(main);
        Robolectric.buildService(SyleVanMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new Bundle()));
        // The rows may be null while the new fragment attaches, hence the null check before
        // counting.
        ApiStub.waitFor(() -> home(main) != before && rows(main) != null && rows(main).getCount() == 12);
        assertEquals(12, MyPreference.getArrayData(app).size());
    }

    @Test
    public void pushMessageToAnActivityCreatedOfflineIsIgnored() {
        // Going offline before setup means the activity never loads; the message must then leave
        // it running, which is checked after idling the main looper.
        offline();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(SyleVanMessagingService.class).create().get().onMessageReceived(new RemoteMessage(new Bundle()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.isFinishing());
    }

    @Test
    public void offlineRefreshAndLoadMoreToast() throws Exception {
        MainActivity main = openMain();
        // Offline, both refresh and load-more toast the network error; ShadowToast.reset between
        // them makes the second check see its own toast, and load-more stays visible.
        offline();
        home(main).onRefresh();
        assertEquals(Constant.Neterror, toast());
        ShadowToast.reset();
        main.findViewById(R.id.loadDataLayout).performClick();
        assertEquals(Constant.Neterror, toast());
        assertEquals(View.VISIBLE, main.findViewById(R.id.loadDataLayout).getVisibility());
    }
}
