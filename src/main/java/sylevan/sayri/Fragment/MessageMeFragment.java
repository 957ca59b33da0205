/*
 * Shows two tabs over a swipe pager: the first page is YourComments and the second is YourSayri.
 * onAttach stores the host as MainActivity and sets its action bar title. onCreateView builds the
 * tab titles, links tabs and pager, and fetches the analytics tracker from the application. This
 * relies on onAttach having run first, because the tracker comes through mainActivity. Tab
 * selection and page swipes drive each other, and each select or unselect restyles the tab text.
 * onResume sends a screen-view hit when online, and the dialog helpers show progress and message
 * popups.
 */
package sylevan.sayri.Fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

import sylevan.sayri.Activity.MainActivity;
import sylevan.sayri.Model.MessageMeModel;
import sylevan.sayri.MyApplication;
import sylevan.sayri.R;
import sylevan.sayri.Utils.Globals;

public class MessageMeFragment extends Fragment {

    /**
     * Set in onAttach and used by onCreateView, showProgress and showInternetMessage, so none of
     * these work before the fragment is attached.
     */
    private MainActivity mainActivity;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private MessageMeAdapter adapter;
    View appsview;
    private ProgressDialog progress;
    private AlertDialog alertbox = null;
    private int page_position = 0;
    /**
     * Null until onCreateView. onResume uses it, which is fine in the normal order where the view
     * is created first.
     */
    private Tracker mTracker = null;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        appsview = inflater.inflate(R.layout.frag_msg_me, container, false);

        // The order of this list sets the tab order, and the adapter maps index 0 to YourComments
        // and index 1 to YourSayri.
        ArrayList<MessageMeModel> tab_title_list = new ArrayList<MessageMeModel>();
        MessageMeModel mModel = new MessageMeModel();
        mModel.cat_name = getResources().getString(R.string.hi_apni_ray);
        tab_title_list.add(mModel);

        MessageMeModel mModel2 = new MessageMeModel();
        mModel2.cat_name = getResources().getString(R.string.hi_sayri_bheje);
        tab_title_list.add(mModel2);
        setCategoryName(tab_title_list);

        // The host's application object must be MyApplication, or this cast throws.
        mTracker = ((MyApplication) mainActivity.getApplication()).getDefaultTracker();
        return appsview;
    }

    @Override
    public void onAttach(Activity activity) {
        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        mainActivity = (MainActivity) activity;
        if (mainActivity != null)
            mainActivity.setActionBarTitle(getResources().getString(R.string.hi_title_notifications));
        super.onAttach(activity);
    }

    /**
     * The page count is fixed when the adapter is built, and getItem creates a new fragment each
     * time the pager asks for a page.
     */
    public class MessageMeAdapter extends FragmentStatePagerAdapter {
        int mNumOfTabs;

        public MessageMeAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            // Position 0 gives YourComments and any other position gives YourSayri. Each gets its
            // position as a string, "0" or "1", under the key "position".
            if (position == 0) {
                fragment = new YourComments();
                Bundle args = new Bundle();
                args.putString("position", String.valueOf(position));
                fragment.setArguments(args);
            } else {
                fragment = new YourSayri();
                Bundle args = new Bundle();
                args.putString("position", String.valueOf(position));
                fragment.setArguments(args);
            }

            return fragment;
        }

        @Override
        public int getCount() {
            return mNumOfTabs;
        }


    }

    /**
     * Needs appsview to be inflated already, since it looks up the tab layout and pager in it.
     */
    private void setCategoryName(ArrayList<MessageMeModel> tab_title_list) {
        tabLayout = appsview.findViewById(R.id.tab_layout_message_me);

        for (MessageMeModel title : tab_title_list) {
            tabLayout.addTab(tabLayout.newTab().setText(title.cat_name));
        }

        viewPager = appsview.findViewById(R.id.pager_message_me);
        // The pager's page count comes from the tabs just added, two here. Its pages live in this
        // fragment's child fragment manager, so they go and come back with this fragment's view.
        adapter = new MessageMeAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(adapter);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        // Swiping the pager selects the matching tab, and the tab listener below moves the pager
        // when a tab is tapped, keeping the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Styles are reapplied on each select and unselect, so the bold font, size and
                // casing stay set on every tab's text view.
                setTabTextColorCategory(tabLayout);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

                setTabTextColorCategory(tabLayout);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // The first styling pass covers the initial tabs before any selection event fires.
        setTabTextColorCategory(tabLayout);
        viewPager.setOffscreenPageLimit(0);
    }

    private void addDevider() {
        View root = tabLayout.getChildAt(0);

        if (root instanceof LinearLayout) {
            ((LinearLayout) root).setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            GradientDrawable drawable = new GradientDrawable();
            drawable.setColor(getResources().getColor(R.color.darker_gray));
            drawable.setSize(2, 0);
            ((LinearLayout) root).setDividerPadding(3);
            ((LinearLayout) root).setDividerDrawable(drawable);
        }
        setTabTextColorCategory(tabLayout);
    }

    /**
     * Takes the tab strip to be the first child of the TabLayout and each tab to be a ViewGroup,
     * or the casts throw. Every TextView inside gets the bold app font, a 19dp size and no text
     * transformation, and the tab colors are set for the unselected and selected states.
     */
    public static void setTabTextColorCategory(TabLayout tabLayout) {
        tabLayout.setTabTextColors(Color.parseColor("#aaaaaa"), Color.parseColor("#D62B4B"));
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(Globals.AppsBoldFont);
                    ((TextView) tabViewChild).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 19);
                    ((TextView) tabViewChild).setTransformationMethod(null);
                }
            }
        }
    }

    /**
     * A new dialog is made on each call, and it can't be cancelled by the user, so only
     * hideProgress closes it. Only the dialog from the latest call is tracked.
     */
    public void showProgress(String message) {
        progress = new ProgressDialog(mainActivity);
        progress.setMessage(message);
        progress.setIndeterminate(false);
        progress.setCancelable(false);
        progress.show();
    }

    /**
     * Does nothing if no dialog was ever made or it is no longer showing.
     */
    public void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /**
     * Close only dismisses while the device is online. Offline, the dialog stays, because it can't
     * be cancelled any other way.
     */
    public void showMessage(String message) {
        alertbox = new AlertDialog.Builder(getActivity()).setMessage(message).setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (Globals.ConnectionDetector.isInternetAvailble()) {
                    alertbox.dismiss();
                }
            }
        }).show();
    }

    /**
     * Close here always dismisses, whatever the connection state.
     */
    public void showInternetMessage(String message) {
        alertbox = new AlertDialog.Builder(mainActivity).setMessage(message).setCancelable(false).setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                alertbox.dismiss();
            }
        }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Screen hits are sent only when online, each time the fragment resumes.
        if (Globals.ConnectionDetector.isInternetAvailble()) {
            mTracker.setScreenName("Ray Activity :   RAY BHEJEN PAGE");
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
    }
}
