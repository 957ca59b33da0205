/*
 * Shows the posts of one category passed in through the launching intent. onCreate wires the views
 * and calls getCAtegoryWiseData. That method shows a blocking progress dialog, requests the
 * category's posts through the API service and, on a successful reply, hands the list to
 * showResponse, which installs a DashBoardDataAdapter. Each row's view holder fills in the title,
 * body and author, loads a native ad only in the first row, and attaches copy and share actions
 * that find their post through the position stored in the button's tag. onResume sends a
 * screen-view hit to the tracker taken from MyApplication when a connection is present.
 */
package sylevan.sayri.Activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.ClipData
import android.os.Build
import android.os.Bundle
import android.text.ClipboardManager
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.core.app.ShareCompat
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.NativeExpressAdView
import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sylevan.sayri.Model.PostData
import sylevan.sayri.MyApplication
import sylevan.sayri.R
import sylevan.sayri.Server.APIService
import sylevan.sayri.Utils.ApiUtils
import sylevan.sayri.Utils.ExpandableTextView
import sylevan.sayri.Utils.Globals

class CategoryPage : Activity() {
    var recyclerView: RecyclerView? = null
    private var mInterstitialAd: InterstitialAd? = null
    private var progress: ProgressDialog? = null
    private var category: String? = null
    private var category_name: String? = null
    private var mAPIService: APIService? = null
    private var mTracker: Tracker? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_category)
        // Globals must be set up before its bold font is read on the next lines, and before
        // ConnectionDetector is used in onResume and in row binding.
        Globals.AssignGlobalVariables(this)
        recyclerView = findViewById<RecyclerView>(R.id.recycler_list)
        val header_name = findViewById<TextView>(R.id.header_name)
        header_name.typeface = Globals.AppsBoldFont
        mAPIService = ApiUtils.getAPIService()
        // Either extra may be absent. category is passed unchanged into the request, and a missing
        // or empty category_name leaves the header text from the layout.
        category = intent.getStringExtra("category")
        category_name = intent.getStringExtra("category_name")
        if (!TextUtils.isEmpty(category_name)) findViewById<TextView>(R.id.header_name).text = category_name
        val mLayoutManager = LinearLayoutManager(applicationContext)
        recyclerView!!.layoutManager = mLayoutManager
        recyclerView!!.itemAnimator = DefaultItemAnimator()
        findViewById<ImageView>(R.id.back).setOnClickListener { finish() }
        // The request starts before mTracker is assigned. This works because the tracker is only
        // read in onResume, which runs after onCreate returns.
        getCAtegoryWiseData()
        val application = application as MyApplication
        mTracker = application.getDefaultTracker()
    }

    fun getCAtegoryWiseData() {
        val title = resources.getString(R.string.hi_wait)
        showProgress(title)
        // Retrofit's enqueue delivers onResponse and onFailure on the Android main thread, so both
        // callbacks touch the dialog and views directly.
        mAPIService!!.categoryPost(category).enqueue(object : Callback<PostData?> {
            override fun onResponse(call: Call<PostData?>, response: Response<PostData?>) {
                hideProgress()
                // A response outside the 2xx range only closes the dialog; no toast is shown and
                // no adapter is installed.
                if (response.isSuccessful) {
                    // The success flag is compared with the string "true". A null body or any
                    // other value takes the else branch and shows the toast.
                    if (response.body()?.success == "true") {
                        showResponse(response.body()!!.data)
                    } else Toast.makeText(this@CategoryPage, "Server error!", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(call: Call<PostData?>, t: Throwable) {
                hideProgress()
                Log.e("Constraints", "Unable to submit post to API.")
                Toast.makeText(this@CategoryPage, "Server error!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun showResponse(post_response: ArrayList<PostData>) {
        try {
            // An empty list hides the RecyclerView, but the adapter is still installed below. Any
            // exception while doing this is turned into a toast instead of crashing the activity.
            if (post_response.size == 0) recyclerView!!.visibility = View.GONE else recyclerView!!.visibility = View.VISIBLE
            val mAdapter = DashBoardDataAdapter(post_response)
            recyclerView!!.adapter = mAdapter
        } catch (ee: Exception) {
            ee.printStackTrace()
            Toast.makeText(this, "oops server error!", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Each call creates a new dialog and replaces the reference, so hideProgress can only dismiss
     * the latest one. The dialog cannot be cancelled, so it stays up until a network callback
     * calls hideProgress.
     */
    fun showProgress(title: String) {
        progress = ProgressDialog(this)
        progress!!.setMessage(title)
        progress!!.isIndeterminate = false
        progress!!.setCancelable(false)
        progress!!.show()
    }

    /**
     * Does nothing when no dialog was ever created or when the current one is already closed.
     */
    fun hideProgress() {
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.dismiss()
            }
        }
    }

    /**
     * Runs on every return to this screen, so each visit sends one screen view, and nothing is
     * sent while offline. An empty category name falls back to a fixed label.
     */
    override fun onResume() {
        super.onResume()
        val con = Globals.ConnectionDetector
        if (con.isInternetAvailble()) {
            if (!TextUtils.isEmpty(category_name)) {
                mTracker?.setScreenName("Category Activity :  $category_name")
            } else mTracker?.setScreenName("Category Activity :   CATEGORY_PAGE")
            mTracker?.send(HitBuilders.ScreenViewBuilder().build())
        }
    }

    private fun showInterstitial() {
        if (mInterstitialAd!!.isLoaded) {
            mInterstitialAd!!.show()
        }
    }

    /**
     * data_items is also read by the copy and share click handlers, so every position stored in a
     * button tag is an index into this list.
     */
    inner class DashBoardDataAdapter(val data_items: ArrayList<PostData>) : RecyclerView.Adapter<DashBoardDataAdapter.DashBoardViewHolder>() {
        private var CONTENT_TYPE = 0
        private var AD_TYPE = 1
        override fun getItemCount(): Int {
            return data_items.size
        }

        /**
         * Tags are rewritten on every bind, so a recycled holder's buttons point at the post it
         * shows now rather than the one it showed before.
         */
        override fun onBindViewHolder(holder: DashBoardViewHolder, position: Int) {
            val row_items = data_items[position]
            holder.bindModel(row_items)
            holder.txt_cpy.tag = position
            holder.txt_shr.tag = position
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DashBoardViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            val view = inflater.inflate(R.layout.recycle_row_home, parent, false)
            return DashBoardViewHolder(view)
        }

        override fun getItemViewType(position: Int): Int {
            return if (position % 3 == 0) {
                AD_TYPE
            } else {
                CONTENT_TYPE
            }
        }

        inner class DashBoardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val tvTitle: TextView
            val category: TextView
            val tvContent: ExpandableTextView
            val txt_cpy: TextView
            val txt_shr: TextView
            val rowLayout: CardView
            val txt_writen_by: TextView
            val adViewCat: NativeExpressAdView
            /**
             * A recycled holder keeps whatever a previous bind set, so each field is either filled
             * in, cleared or hidden here rather than left over from another post.
             */
            fun bindModel(dashboard_model: PostData) {
                val con = Globals.ConnectionDetector
                // With no connection the ad view's visibility is left as a previous bind set it.
                if (con.isInternetAvailble()) {
                    // Only the first row loads the native ad
                    if (adapterPosition == 0) {
                        try {
                            val adRequest = AdRequest.Builder().build()
                            adViewCat.loadAd(adRequest)
                            // The listener is attached after loadAd is called. The ad view is made
                            // visible only once an ad actually loads, so row 0 shows no ad space
                            // if loading fails.
                            adViewCat.adListener = object : AdListener() {
                                override fun onAdLoaded() {
                                    if (adViewCat.visibility == View.GONE) {
                                        adViewCat.visibility = View.VISIBLE
                                    }
                                }
                            }
                        } catch (ee: Exception) {
                            ee.printStackTrace()
                        }
                    } else {
                        // Hides the ad in holders that may earlier have been bound to row 0.
                        adViewCat.visibility = View.GONE
                    }
                }
                rowLayout.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(dashboard_model.title)) {
                    tvTitle.text = dashboard_model.title
                    tvTitle.typeface = Globals.AppsBoldFont
                } else tvTitle.text = ""
                if (!TextUtils.isEmpty(dashboard_model.descriptions)) {
                    val detailData = dashboard_model.descriptions
                    var Data_set = detailData
                    // Each occurrence of the two-character sequence is replaced by a double quote
                    // before the text is displayed.
                    if (detailData!!.contains("\u0964\u0964")) Data_set = Data_set!!.replace("\u0964\u0964", "\"")
                    tvContent.text = Data_set
                } else tvContent.text = ""
                category.visibility = View.GONE
                if (!TextUtils.isEmpty(dashboard_model.writen_by)) {
                    // Posts written by "Admin" show no author line. Any other author gets their
                    // name followed by the R.string.bhejigyipost text.
                    if (dashboard_model.writen_by == "Admin") {
                        txt_writen_by.visibility = View.GONE
                    } else {
                        txt_writen_by.text = dashboard_model.writen_by + resources.getString(R.string.bhejigyipost)
                        txt_writen_by.typeface = Globals.AppsFont
                        txt_writen_by.visibility = View.VISIBLE
                    }
                } else txt_writen_by.visibility = View.GONE
                // The position is read from the view tag when the click happens, not when the
                // holder is bound. For example, a holder bound to row 4 and later rebound to row 9
                // copies post 9.
                txt_cpy.setOnClickListener { view ->
                    val position = view.tag as Int
                    val model = data_items[position]
                    val sdk = Build.VERSION.SDK_INT
                    // Below Honeycomb only the text clipboard API exists, and newer versions use a
                    // plain-text ClipData. Both branches copy the post text, a blank line and the
                    // R.string.hi_share_app footer.
                    if (sdk < Build.VERSION_CODES.HONEYCOMB) {
                        @Suppress("DEPRECATION") val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
                        clipboard.text = model.descriptions + "\n\n" + resources.getString(R.string.hi_share_app)
                    } else {
                        val clipboard = getSystemService(CLIPBOARD_SERVICE) as android.content.ClipboardManager
                        val clip = ClipData.newPlainText("label", model.descriptions + "\n\n" + resources.getString(R.string.hi_share_app))
                        clipboard?.setPrimaryClip(clip)
                    }
                    Toast.makeText(this@CategoryPage, resources.getString(R.string.hi_copy_clip), Toast.LENGTH_SHORT).show()
                }
                txt_shr.setOnClickListener { v ->
                    val position = v.tag as Int
                    val model = data_items[position]
                    // Shares the same text the copy action puts on the clipboard.
                    shareText(model.descriptions + "\n\n" + resources.getString(R.string.hi_share_app))
                }
            }

            fun shareText(text: String?) {
                val shareIntent = ShareCompat.IntentBuilder.from(this@CategoryPage)
                        .setType("text/plain")
                        .setChooserTitle(resources.getString(R.string.hi_bheje))
                        .setText(text)
                        .intent
                // The activity is started only when some app can handle the plain-text intent.
                // When none can, the tap does nothing.
                if (shareIntent.resolveActivity(packageManager) != null) {
                    startActivity(shareIntent)
                }
            }

            /**
             * Views are looked up once, when the holder is created, and reused on every later
             * bind.
             */
            init {
                tvTitle = itemView.findViewById<TextView>(R.id.title)
                tvContent = itemView.findViewById<ExpandableTextView>(R.id.prodDescription)
                category = itemView.findViewById<TextView>(R.id.txt_category)
                txt_writen_by = itemView.findViewById<TextView>(R.id.txt_writen_by)
                txt_cpy = itemView.findViewById<TextView>(R.id.txt_cpy)
                txt_shr = itemView.findViewById<TextView>(R.id.txt_shr)
                rowLayout = itemView.findViewById<CardView>(R.id.card_view)
                adViewCat = itemView.findViewById<NativeExpressAdView>(R.id.adViewCat)
            }
        }
    }
}
