/*
 * Shows a list of posts as cards, each with a title, a description, an optional category and
 * author line, copy, share and category buttons, and an ad slot. getView inflates a row once and
 * keeps its child views in a ViewHolder stored as the row's tag, so recycled rows are only
 * rebound. Each button gets the row position as its tag, and its listener looks the item up again
 * when clicked. Until one ad has loaded into a hidden slot, every row bound while online sends its
 * own ad request. After that, later rows hide their ad slot.
 */
package sylevan.sayri.Adapter;

import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;

import sylevan.sayri.Activity.CategoryPage;
import sylevan.sayri.Model.PostData;
import sylevan.sayri.R;
import sylevan.sayri.Utils.Constant;
import sylevan.sayri.Utils.ExpandableTextView;
import sylevan.sayri.Utils.Globals;

@SuppressWarnings("deprecation")
public class HomeAdapter extends BaseAdapter {
    private Context mContext;
    ArrayList<PostData> arrayData;
    private LayoutInflater inflater;
    Activity activity;
    /**
     * Shared by all rows. It turns true the first time an ad loads into a slot that was GONE, and
     * from then on rows bound while online hide their slot instead of loading.
     */
    private boolean isVisible = false;
    /**
     * Reset and refilled on each getView call, so anything that must outlive the call has to copy
     * what it needs out of it.
     */
    ViewHolder holder = null;
    /**
     * Starts at -1, so the first row bound counts as moving forward and gets the bottom-up
     * animation.
     */
    private int lastPosition = -1;


    public HomeAdapter(Activity activity, ArrayList<PostData> arrayData) {
        // Rows are inflated with the application context, so the views carry it too. The category
        // click depends on this.
        mContext = activity.getApplicationContext();
        inflater = LayoutInflater.from(mContext);
        this.activity = activity;
        this.arrayData = arrayData;

    }

    @Override
    public int getCount() {
        return arrayData.size();
    }

    @Override
    public Object getItem(int position) {
        return arrayData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return arrayData.size();
    }



    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        holder = null;

        getItemViewType(position);
        if (view == null) {
            view = inflater.inflate(R.layout.recycle_row_home, null);
            // The arguments must follow the ViewHolder constructor's order: title, description,
            // copy, share, category, author, card, ad.
            holder = new ViewHolder(view.findViewById(R.id.title)
                    , view.findViewById(R.id.prodDescription)
                    , view.findViewById(R.id.txt_cpy)
                    , view.findViewById(R.id.txt_shr)
                    , view.findViewById(R.id.txt_category)
                    , view.findViewById(R.id.txt_writen_by)
                    , view.findViewById(R.id.card_view)
                    , view.findViewById(R.id.adViewCat));

            // Keeping the holder in the tag lets recycled rows skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Offline, the ad slot is left untouched, keeping whatever state the recycled view had.
        if (Globals.ConnectionDetector.isInternetAvailble()) {

            if (!isVisible) {
                try {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    // The listener keeps this row's ad view, as holder moves on to later rows.
                    final NativeExpressAdView adView = holder.adView;
                    adView.loadAd(adRequest);
                    adView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Example: rows 0 and 1 both start loading, then row 0's ad arrives.
                            // Row 0's slot becomes visible and isVisible turns true, so row 2
                            // bound later, while online, hides its slot.
                            if (adView.getVisibility() == View.GONE) {
                                adView.setVisibility(View.VISIBLE);
                                isVisible = true;
                            }
                        }
                    });

                } catch (Exception e1) {
                    e1.printStackTrace();

                }
            } else {
                holder.adView.setVisibility(View.GONE);

            }

        }


        // Listeners read the position from the tag at click time, so a recycled view always acts
        // on the item it currently shows.
        holder.copy.setTag(position);
        holder.share.setTag(position);
        holder.txt_category.setTag(position);

        final PostData mJsonInfo = arrayData.get(position);
        // A null item leaves the recycled view's previous text in place.
        if (mJsonInfo != null) {
            holder.title.setText(mJsonInfo.getTitle());
            final String description = mJsonInfo.getDescriptions();
            String changeDescription = "";
            // Double danda marks are shown as a quote
            if (description.contains("\u0964\u0964")) {
                changeDescription = description.replace("\u0964\u0964", "\"");
            } else {
                changeDescription = description;
            }

            holder.descTextView.setText(changeDescription);
            // Clearing the text on an empty or null name keeps a recycled row from showing the
            // previous item's category.
            if (!TextUtils.isEmpty(mJsonInfo.getCategory_name())) {
                holder.txt_category.setText(mJsonInfo.getCategory_name());
            } else {
                holder.txt_category.setText("");
            }
            if (!TextUtils.isEmpty(mJsonInfo.getWriten_by())) {
                // Only an exact, case-sensitive "Admin" hides the line. Any other name is shown
                // followed by the app's sent-by string.
                if (mJsonInfo.getWriten_by().equals("Admin")) {
                    holder.txt_writen_by.setText("");
                    holder.txt_writen_by.setVisibility(View.GONE);
                } else {
                    holder.txt_writen_by.setText(mJsonInfo.getWriten_by() + mContext.getResources().getString(R.string.bhejigyipost));
                    holder.txt_writen_by.setVisibility(View.VISIBLE);
                }

            } else {
                holder.txt_writen_by.setVisibility(View.GONE);
            }
            // Listeners are replaced on every bind, so each view only holds the latest ones.
            holder.copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int position = (int) v.getTag();
                    final PostData mJsonInfo = arrayData.get(position);
                    // Below Honeycomb only the text clipboard exists. Newer versions take a ClipData.
                    // The copied text is the raw description plus the app's share line, without
                    // the quote replacement shown on screen.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        clipboard.setText(mJsonInfo.getDescriptions() + "\n\n" + activity.getResources().getString(R.string.hi_share_app));
                    } else {
                        android.content.ClipboardManager clipboard = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", mJsonInfo.getDescriptions() + "\n\n" + activity.getResources().getString(R.string.hi_share_app));
                        clipboard.setPrimaryClip(clip);
                    }
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.hi_copy_clip), Toast.LENGTH_SHORT).show();
                }
            });
            holder.share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing is blocked offline with the network-error toast, and nothing is
                    // sent.
                    if (Globals.ConnectionDetector.isInternetAvailble()) {
                        final int position = (int) v.getTag();
                        final PostData mJsonInfo = arrayData.get(position);
                        shareText(mJsonInfo.getDescriptions() + "\n\n" + activity.getResources().getString(R.string.hi_share_app));

                    } else {
                        Toast.makeText(mContext, Constant.Neterror, Toast.LENGTH_SHORT).show();
                    }
                }
            });

            holder.txt_category.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Globals.ConnectionDetector.isInternetAvailble()) {

                        final int position = (int) v.getTag();
                        final PostData mJsonInfo = arrayData.get(position);

                        String category_id = mJsonInfo.getCategory();
                        String category_name = mJsonInfo.getCategory_name();
                        Intent intent = new Intent(v.getContext(), CategoryPage.class);
                        intent.putExtra("category", category_id);
                        intent.putExtra("category_name", category_name);
                        // The view's context is the application context, not an activity, and
                        // starting an activity from such a context needs the new-task flag.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        v.getContext().startActivity(intent);
                    } else {
                        Toast.makeText(mContext, Constant.Neterror, Toast.LENGTH_SHORT).show();
                    }

                }
            });

        }
        // Example: after row 5, binding row 6 plays up_from_bottom, and going back to row 4 plays
        // down_from_top.
        Animation animation = AnimationUtils.loadAnimation(mContext, (position > lastPosition) ? R.anim.up_from_bottom : R.anim.down_from_top);
        view.startAnimation(animation);
        lastPosition = position;

        // Fonts come from Globals and are applied on every bind, both to new and recycled rows.
        holder.title.setTypeface(Globals.AppsSemiBoldFont);
        holder.txt_category.setTypeface(Globals.AppsBoldFont);
        holder.txt_writen_by.setTypeface(Globals.AppsFont);
        return view;
    }

    /**
     * Sends the text through a send intent. It starts from the stored activity, so no new-task
     * flag is needed.
     */
    private void shareText(String share_text) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, share_text);
        sendIntent.setType("text/html");
        activity.startActivity(sendIntent);


    }


    /**
     * Holds the row's child views so each bind can reach them without new lookups.
     */
    public class ViewHolder {

        public TextView title, txt_writen_by;
        public CardView layout_row;
        public ExpandableTextView descTextView;
        public TextView share, txt_category;
        public TextView copy;

        public View layout;
        NativeExpressAdView adView;

        public ViewHolder(TextView title, ExpandableTextView descTextView, TextView copy
                , TextView share, TextView txt_category, TextView txt_writen_by, CardView layout_row, NativeExpressAdView adView) {
            this.title = title;
            this.descTextView = descTextView;
            this.copy = copy;
            this.share = share;
            this.txt_category = txt_category;
            this.txt_writen_by = txt_writen_by;
            this.layout_row = layout_row;
            this.adView = adView;

        }

    }

}
