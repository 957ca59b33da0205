/*
 * Hosts three bottom-navigation tabs and swaps the home, chat and message fragments into one
 * container through displayView. displayView also sets HOME_PAGE, which back handling reads to
 * decide between going home and asking to exit. The chat and message tabs need a login. Without
 * one, LoginActivity starts for result with request code 2001 or 2002, and onActivityResult then
 * reads the stored login state again to pick the tab. Offline actions open error dialogs. When
 * online at creation, the activity subscribes to a push topic, prepares a local broadcast
 * receiver, runs the update check and preloads an interstitial ad.
 */
package sylevan.sayri.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import sylevan.sayri.Fragment.ChatFragment;
import sylevan.sayri.Fragment.HomeFragment;
import sylevan.sayri.Fragment.MessageMeFragment;
import sylevan.sayri.MyApplication;
import sylevan.sayri.R;
import sylevan.sayri.Utils.Constant;
import sylevan.sayri.Utils.ForceUpdateChecker;
import sylevan.sayri.Utils.Globals;
import sylevan.sayri.Utils.MyPreference;
import sylevan.sayri.Utils.SyleVanNotificationUtils;

public class MainActivity extends FragmentActivity implements ForceUpdateChecker.OnUpdateNeededListener {

    private BottomNavigationView navigation;
    private ImageView user_profile_image;
    private TextView header_name, user_name;
    /**
     * Holds the latest dialog built by showMessage, showErrorMessage or showInternetMessageFinish.
     * The button handlers of the first two dismiss whichever dialog this field holds when the
     * button is clicked.
     */
    private AlertDialog alertbox = null;
    /**
     * Stays null when the device was offline during onCreate; onResume then never registers it.
     */
    private BroadcastReceiver mRegistrationBroadcastReceiver;

    private static final String TOAST_TEXT = "Test ads are being shown. "
            + "To show live ads, replace the ad unit ID in res/values/strings.xml with your own ad unit ID.";

    /**
     * True while the home fragment is shown; only displayView changes it.
     */
    private boolean HOME_PAGE = true;
    /**
     * Set only when online at creation; onResume skips screen tracking while it is null.
     */
    private Tracker mTracker = null;

    /**
     * Null if offline at creation. Otherwise it is replaced by a new instance after each ad close,
     * or when none was loaded at show time.
     */
    private InterstitialAd mInterstitialAd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        // Runs before any Globals font is read below.
        Globals.AssignGlobalVariables(MainActivity.this);
        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        user_profile_image = findViewById(R.id.user_profile_image);
        ImageView user_image = findViewById(R.id.user_image);
        header_name = findViewById(R.id.for_password);
        header_name.setTypeface(Globals.AppsBoldFont);
        user_name = findViewById(R.id.user_name);
        user_name.setTypeface(Globals.AppsSemiBoldFont);
        // Selecting the item fires the listener set above, which loads HomeFragment through
        // displayView(1).
        navigation.setSelectedItemId(R.id.navigation_home);
        user_profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user is sent to login for the chat tab with request code 2001. A
                // logged-in user is asked through showWarnMessage whether to open chat.
                if (Globals.ConnectionDetector.isInternetAvailble()) {
                    if (!MyPreference.isUserLogin(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("from", "chat");
                        startActivityForResult(intent, 2001);

                    } else {

                        showWarnMessage(getResources().getString(R.string.hi_apki_samsya_title));
                    }
                } else {
                    showErrorMessage(Constant.Neterror);
                }

            }
        });

        user_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Globals.ConnectionDetector.isInternetAvailble()) {
                    displayView(1);
                    navigation.setSelectedItemId(R.id.navigation_home);
                } else {
                    showErrorMessage(Constant.Neterror);
                }

            }
        });

        // Same behavior as the profile image click.
        user_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Globals.ConnectionDetector.isInternetAvailble()) {
                    if (!MyPreference.isUserLogin(MainActivity.this)) {
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.putExtra("from", "chat");
                        startActivityForResult(intent, 2001);

                    } else {
                        showWarnMessage(getResources().getString(R.string.hi_apki_samsya_title));
                    }

                } else {
                    showErrorMessage(Constant.Neterror);
                }

            }
        });


        if (Globals.ConnectionDetector.isInternetAvailble()) {
            FirebaseMessaging.getInstance().subscribeToTopic("all_devices");
            mRegistrationBroadcastReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    // registrationComplete re-subscribes to the topic and logs the stored id.
                    // pushNotification clears the saved preferences and returns to home, or closes
                    // the activity when offline.
                    if (intent.getAction().equals("registrationComplete")) {
                        FirebaseMessaging.getInstance().subscribeToTopic("all_devices");
                        displayFirebaseRegId();

                    } else if (intent.getAction().equals("pushNotification")) {
                        if (Globals.ConnectionDetector.isInternetAvailble()) {
                            MyPreference.clearPreference(MainActivity.this);
                            displayView(1);
                            navigation.setSelectedItemId(R.id.navigation_home);

                        } else {
                            finish();
                        }
                    }
                }
            };
        }

        // Without a login, the header keeps the text from the layout.
        if (MyPreference.isUserLogin(this)) {
            setActionBarTitle(MyPreference.getUserName(this));
        }


        if (Globals.ConnectionDetector.isInternetAvailble()) {
            displayFirebaseRegId();
            mTracker = ((MyApplication) getApplication()).getDefaultTracker();
            // The update check reports back through onUpdateNeeded, which this activity
            // implements.
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

            // The ad object must exist before loadInterstitial, which calls loadAd on the field.
            mInterstitialAd = newInterstitialAd();
            loadInterstitial();

        }


    }

    /**
     * A null or empty title falls back to the app name. Nothing happens while header_name is still
     * unbound.
     */
    public void setActionBarTitle(String title) {
        if (header_name != null) {
            if (!TextUtils.isEmpty(title)) {
                header_name.setText(title);
            } else {
                header_name.setText(getResources().getString(R.string.app_name));
            }
        }
    }

    /**
     * Refresh dismisses the dialog only when the connection is back. Offline, it opens another
     * non-cancelable dialog with the network error, so the user cannot leave the prompt until the
     * device is online.
     */
    public void showMessage(String message) {

        alertbox = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.hi_refresh), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface arg0, int arg1) {
                        if (Globals.ConnectionDetector.isInternetAvailble()) {
                            alertbox.dismiss();
                        } else {
                            showMessage(Constant.Neterror);
                        }
                    }
                })
                .show();
    }

    public void showErrorMessage(String message) {
        alertbox = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.hi_close), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        alertbox.dismiss();
                    }
                })
                .show();
    }


    /**
     * Online with no back-stack entries, any tab other than home goes to home and home asks to
     * exit; with entries, one is popped. Offline, only an error dialog is shown and the activity
     * stays.
     */
    @Override
    public void onBackPressed() {
        if (Globals.ConnectionDetector.isInternetAvailble()) {
            if (getFragmentManager().getBackStackEntryCount() == 0) {
                if (!HOME_PAGE) {
                    displayView(1);
                    navigation.setSelectedItemId(R.id.navigation_home);

                } else {
                    exitByBackKey();
                }

            } else {
                getFragmentManager().popBackStack();
            }
        } else {
            showInternetMessageFinish(Constant.Neterror);
        }
    }

    /**
     * Handles the back key with the same branching as onBackPressed and returns true to consume
     * it. Other keys, and the back key in no branch, fall through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (Globals.ConnectionDetector.isInternetAvailble()) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (getFragmentManager().getBackStackEntryCount() == 0) {
                    if (!HOME_PAGE) {
                        displayView(1);
                        navigation.setSelectedItemId(R.id.navigation_home);
                    } else {
                        exitByBackKey();

                    }

                } else {
                    getFragmentManager().popBackStack();

                }
                return true;

            }
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            showInternetMessageFinish(Constant.Neterror);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Both answers try to show the interstitial, and only Yes then finishes the activity. An
     * exception while showing the ad is ignored, so finish still runs.
     */
    protected void exitByBackKey() {

        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.hi_exit_app))
                .setPositiveButton(getResources().getString(R.string.hi_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        try {
                            showInterstitial();
                        } catch (Exception e) {
                        }

                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.hi_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        arg0.dismiss();
                        try {
                            showInterstitial();
                        } catch (Exception e) {
                        }

                    }
                })
                .show();


    }

    /**
     * Clears the back stack, then replaces the container with a new fragment: 1 is home, 2 is
     * chat, 3 is messages. Any other position leaves the container and HOME_PAGE as they are, yet
     * still returns true. For example, displayView(2) creates a ChatFragment and sets HOME_PAGE to
     * false, so the next back press goes to home instead of offering exit.
     */
    public boolean displayView(int position) {
        removeAllFragment();
        Fragment fragment = null;
        FragmentManager fragmentManager = getSupportFragmentManager();
        switch (position) {
            case 1:
                fragment = new HomeFragment();
                Log.i("switch to", " : homefrag");
                HOME_PAGE = true;
                break;

            case 2:
                fragment = new ChatFragment();
                Log.i("switch to", " : chatfrag");
                HOME_PAGE = false;
                break;

            case 3:
                fragment = new MessageMeFragment();
                Log.i("switch to", " : messagemefrag");
                HOME_PAGE = false;
                break;

            default:
                break;
        }

        if (fragment != null) {
            fragmentManager.beginTransaction()
                    .setCustomAnimations(R.anim.anim_enter, R.anim.anim_exit)
                    .replace(R.id.frame_container, fragment).commit();
        }
        return true;

    }


    /**
     * Pops every back-stack entry, but only when the container currently holds a fragment; with an
     * empty container nothing is popped.
     */
    public void removeAllFragment() {
        FragmentManager manager = getSupportFragmentManager();
        if (getSupportFragmentManager().findFragmentById(R.id.frame_container) != null) {
            manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }


    /**
     * Close only dismisses the dialog; the activity is not finished.
     */
    public void showInternetMessageFinish(String message) {
        alertbox = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.hi_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                })
                .show();
    }


    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(MenuItem item) {
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    displayView(1);
                    return true;
                case R.id.navigation_dashboard:
                    if (Globals.ConnectionDetector.isInternetAvailble()) {
                        if (MyPreference.isUserLogin(MainActivity.this)) {
                            displayView(2);
                        } else {
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            intent.putExtra("from", "chat");
                            startActivityForResult(intent, 2001);
                        }
                        return true;

                    } else {
                        showErrorMessage(Constant.Neterror);
                        return false;
                    }
                // The messages tab uses request code 2002 and the from value "query", so
                // onActivityResult opens messages rather than chat.
                case R.id.navigation_notifications:
                    if (Globals.ConnectionDetector.isInternetAvailble()) {
                        if (MyPreference.isUserLogin(MainActivity.this)) {
                            displayView(3);
                        } else {
                            Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                            intent.putExtra("from", "query");
                            startActivityForResult(intent, 2002);
                        }
                        return true;
                    } else {
                        showErrorMessage(Constant.Neterror);
                        return false;
                    }

            }
            return false;
        }
    };

    /**
     * Only logs the id stored in the "pr_firebase" preferences; nothing else reads it here.
     */
    private void displayFirebaseRegId() {
        // regId is null if no id has been stored yet.
        SharedPreferences pref = getApplicationContext().getSharedPreferences("pr_firebase", Context.MODE_PRIVATE);
        String regId = pref.getString("regId", null);
        Log.e("MainActivity", "Firebase reg id: " + regId);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A logged-in user with no stored name is shown the placeholder name. When logged out, the
        // label keeps its current text.
        if (MyPreference.isUserLogin(this)) {
            String user_data_name = MyPreference.getUserName(this);
            if (user_data_name != null) {
                user_name.setText(user_data_name);
            } else {
                user_name.setText(getResources().getString(R.string.hi_dummy_user));
            }
        }

        // One receiver is registered for both actions, so the single unregisterReceiver in onPause
        // removes both registrations. It exists only when the activity was created online.
        if (mRegistrationBroadcastReceiver != null) {
            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("registrationComplete"));

            LocalBroadcastManager.getInstance(this).registerReceiver(mRegistrationBroadcastReceiver,
                    new IntentFilter("pushNotification"));
        }

        // Clears the app's notifications on every resume.
        SyleVanNotificationUtils.clearNotifications(getApplicationContext());

        if (Globals.ConnectionDetector.isInternetAvailble()) {
            if (mTracker != null) {
                mTracker.setScreenName("Main Activity :   " + "HOME PAGE");
                mTracker.send(new HitBuilders.ScreenViewBuilder().build());

            }
        }

    }

    @Override
    protected void onPause() {
        // Removes the receiver registered in onResume, so broadcasts arrive only between onResume
        // and onPause.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRegistrationBroadcastReceiver);
        super.onPause();
    }


    /**
     * Example: a login started from the chat tab returns with code 2001. If the user is now logged
     * in, chat opens; otherwise home opens. Only the stored login state is checked, not
     * resultCode. Selecting the tab also fires the navigation listener, which calls displayView
     * for that tab again.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 2001) {
            if (MyPreference.isUserLogin(this)) {
                displayView(2);
                navigation.setSelectedItemId(R.id.navigation_dashboard);
            } else {
                displayView(1);
                navigation.setSelectedItemId(R.id.navigation_home);
            }
        } else if (requestCode == 2002) {
            if (MyPreference.isUserLogin(this)) {
                displayView(3);
                navigation.setSelectedItemId(R.id.navigation_notifications);

            } else {
                displayView(1);
                navigation.setSelectedItemId(R.id.navigation_home);
            }
        }

    }


    /**
     * Uses the framework dialog builder and, unlike the other dialogs, can be cancelled. Yes opens
     * the chat tab and selects it; No only closes the dialog.
     */
    private void showWarnMessage(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
        builder.setMessage(message);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.hi_yes),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        displayView(2);
                        navigation.setSelectedItemId(R.id.navigation_dashboard);
                    }
                });
        builder.setNegativeButton(getResources().getString(R.string.hi_no),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Update opens the given URL in a new task without closing this activity. "No, thanks" closes
     * the activity.
     */
    @Override
    public void onUpdateNeeded(final String updateUrl) {
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setCancelable(true)
                .setTitle("New version available")
                .setMessage("Please, update app to new version to continue reposting.")
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore(updateUrl);
                            }
                        }).setNegativeButton("No, thanks",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        }).create();
        dialog.show();

    }


    private void redirectStore(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }


    /**
     * Every ad close calls goToNextLevel, which builds and loads a replacement; the load and
     * failure callbacks do nothing.
     */
    private InterstitialAd newInterstitialAd() {
        InterstitialAd interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.YOUR_ADMOB_REWARDED_UNIT_ID));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
            }

            @Override
            public void onAdClosed() {
                goToNextLevel();
            }
        });
        return interstitialAd;
    }

    /**
     * When no ad is ready, including when the field is null, a fresh one is requested instead, so
     * an ad can be pending for the next exit prompt.
     */
    private void showInterstitial() {
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            goToNextLevel();
        }

    }

    /**
     * Requires mInterstitialAd to be non-null; both callers assign it first.
     */
    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .setRequestAgent("android_studio:home")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    /**
     * Swaps in a new ad object and starts its load.
     */
    private void goToNextLevel() {
        mInterstitialAd = newInterstitialAd();
        loadInterstitial();
    }


}
