/*
 * Shows a paged list of posts in a ListView, taken from rows cached through MyPreference or
 * fetched from the API, with pull to refresh, load-more and a floating menu that opens category
 * screens. onCreateView binds the views and picks the first source: cached rows are shown as they
 * are, otherwise sendPost asks for offset 0. The load-more footer raises pageId by limit and calls
 * sendPostMore, and showMoredata appends the returned rows to the shared blogs list. Every fresh
 * page rewrites the cache with the whole list, so a later launch starts from it. onAttach must set
 * mainActivity before onCreateView runs, since many calls dereference it.
 */
package sylevan.sayri.Fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.NativeExpressAdView

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sylevan.sayri.Activity.CategoryPage
import sylevan.sayri.Activity.MainActivity
import sylevan.sayri.Adapter.HomeAdapter
import sylevan.sayri.Model.PostData
import sylevan.sayri.R
import sylevan.sayri.Server.APIService
import sylevan.sayri.Utils.ApiUtils
import sylevan.sayri.Utils.Constant
import sylevan.sayri.Utils.FloatButton.SyleVanFActionButton
import sylevan.sayri.Utils.FloatButton.SyleVanFActionMenu
import sylevan.sayri.Utils.Globals
import sylevan.sayri.Utils.MyPreference

/**
 * Acts as its own refresh listener, so a pull on the swipe layout lands in onRefresh.
 */
class HomeFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener {
    /**
     * Page size sent to the API, and the step by which pageId grows on each load-more.
     */
    private val limit = 20
    private var currentPosition: Int = 0
    /**
     * Offset of the most recently requested page: after the first page and one load-more it is 20,
     * and the next load-more asks for offset 40.
     */
    private var pageId = 0
    /**
     * All rows on screen, in order; showResponse hands this same list to the adapter, showMoredata
     * grows it, and both write it to the cache.
     */
    private var blogs: ArrayList<PostData>? = null
    private var adapter: HomeAdapter? = null
    private var listView: ListView? = null
    /**
     * Shown when a load-more starts and dismissed on every outcome of sendPostMore, but not used
     * by sendPost.
     */
    private var progressDialog: ProgressDialog? = null
    private var mainActivity: MainActivity? = null
    /**
     * Whole list footer, holding the load-more area and the ad; hiding it ends paging.
     */
    private var footerLayout: LinearLayout? = null
    /**
     * Clickable load-more area inside the footer; it stays hidden while a page is in flight.
     */
    private var loadMoreLayout: LinearLayout? = null
    private var mSwipeLayout : SwipeRefreshLayout? = null

    /**
     * Ad inside the footer, loaded only when the device is online at view creation.
     */
    private var adViewFooter: NativeExpressAdView? = null
    private var tvloadmore: TextView? = null
    private var tvdatanotavailable : TextView? = null

    private var alertbox: AlertDialog? = null
    /**
     * Retrofit service used by both fetches; set in onCreateView before any fetch can start.
     */
    private var mAPIService: APIService? = null

    private val TAG = "Home Fragment"

    /**
     * Root view, assigned at the start of onCreateView before any view lookup.
     */
    internal lateinit var appsview: View

    /**
     * Floating menu whose six items each open CategoryPage for one category.
     */
    var materialDesignFAM: SyleVanFActionMenu? = null
    var floatingActionButtondil: SyleVanFActionButton? = null
    var floatingActionButtonjudaai: SyleVanFActionButton? = null
    var floatingActionButtonbreak: SyleVanFActionButton? = null
    var floatingActionButtonyaad: SyleVanFActionButton? = null
    var floatingActionButtonpyaar: SyleVanFActionButton? = null
    var floatingActionButtonlove: SyleVanFActionButton? = null


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        appsview = inflater.inflate(R.layout.fragment_home, container, false)

        activity!!.setTitle(resources.getString(R.string.app_name))
        listView = appsview.findViewById(R.id.list)
        materialDesignFAM = appsview.findViewById(R.id.action_menu)

        floatingActionButtondil = appsview.findViewById(R.id.menu_item_dilse)
        floatingActionButtonjudaai = appsview.findViewById(R.id.menu_item_judaai)
        floatingActionButtonbreak = appsview.findViewById(R.id.menu_item_break)
        floatingActionButtonyaad = appsview.findViewById(R.id.menu_item_yaad)
        floatingActionButtonpyaar = appsview.findViewById(R.id.menu_item_dua)
        floatingActionButtonlove = appsview.findViewById(R.id.menu_item_love)

        tvdatanotavailable = appsview.findViewById(R.id.datanotavailable)
        mSwipeLayout = appsview.findViewById(R.id.swipe_container)
        mSwipeLayout!!.setOnRefreshListener(this)
        mSwipeLayout!!.setColorSchemeResources(R.color.PackageBg, R.color.buttonclick)

        progressDialog = Globals.createProgressDialog(activity, resources.getString(R.string.hi_wait))
        tvdatanotavailable!!.typeface = Globals.AppsSemiBoldFont
        // Dereferences mainActivity, so onAttach must already have run; the footer is inflated
        // without a parent because addFooterView attaches it.
        val mInflater = mainActivity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = mInflater.inflate(R.layout.footer_layout, null, false)

        // Add footer layout before setting adapter.
        listView!!.addFooterView(view)

        footerLayout = view.findViewById(R.id.layout_footer)
        loadMoreLayout = view.findViewById(R.id.loadDataLayout)
        tvloadmore = view.findViewById(R.id.tv_loadmore)
        adViewFooter = view.findViewById(R.id.adViewFooter)
        tvloadmore!!.typeface = Globals.AppsBoldFont

        mAPIService = ApiUtils.getAPIService()

        listView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                view.canScrollList(2)
            }

            // Pull-to-refresh is allowed only when the first child is not scrolled above the top:
            // a first child with top -5 disables it, while top 0 or an empty list enables it.
            override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
                var topRowVerticalPosition = 0
                if (listView != null && listView!!.childCount != 0) {
                    /* Check if the first item is already reached to top.*/
                    val firstChild: View = listView!!.getChildAt(0)
                    topRowVerticalPosition = firstChild.top

                }

                /* Enable or disable Swipe Refresh View.*/
                mSwipeLayout!!.isEnabled = topRowVerticalPosition >= 0
            }
        })

        listView!!.onItemClickListener = AdapterView.OnItemClickListener { parent, view2, position, id ->

        }

        // The offset is raised before the request, so from pageId 0 the request asks for offset
        // 20. Hiding the load-more area first keeps a second tap from starting another request
        // before showMoredata shows it again.
        loadMoreLayout!!.setOnClickListener { v ->
            if (Globals.ConnectionDetector.isInternetAvailble) {
                loadMoreLayout!!.visibility = View.GONE
                pageId += limit
                // Save page position
                currentPosition = listView!!.firstVisiblePosition
                if (progressDialog != null) {
                    progressDialog!!.show()
                }
                sendPostMore()
            } else {
                Toast.makeText(mainActivity, Constant.Neterror, Toast.LENGTH_LONG).show()
            }
        }

        /* Set custom Progress end view for show custom progress position.*/
        mSwipeLayout!!.setProgressViewOffset(false, 0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24f, resources.displayMetrics).toInt())
        // Notify swipe refresh layout that we're busy now!
        mSwipeLayout!!.isRefreshing = true

        // Cached rows from a previous run. While online, a non-empty cache is shown without a
        // network fetch until the user refreshes, and load-more goes on after its last row.
        blogs = MyPreference.getArrayData(mainActivity)
        Log.i("TAG", "Size main frag    " + if (blogs != null) blogs!!.size else null)

        if (Globals.ConnectionDetector.isInternetAvailble) {
            if (blogs != null) {
                if (blogs!!.size > 0) {
                    // Setting pageId to size minus limit makes the next load-more, which adds
                    // limit, ask for the row after the last cached one: 60 cached rows give pageId
                    // 40 and a request for offset 60.
                    pageId = blogs!!.size - limit
                    // true marks the rows as already cached, so showResponse does not write them
                    // again.
                    showResponse(blogs!!, true)
                } else {
                    sendPost()
                }
            } else {
                sendPost()
            }

            // Ad loading has its own catch, so an error there leaves the list as it is.
            try {
                val adRequest = AdRequest.Builder()
                        .build()
                adViewFooter!!.loadAd(adRequest)
            } catch (e: Throwable) {
                (e as java.lang.Throwable).printStackTrace()
            }

        } else {
            Toast.makeText(mainActivity, Constant.Neterror, Toast.LENGTH_LONG).show()
            // Offline, cached rows are still shown; with none, the error dialog appears instead.
            if (blogs != null) {
                if (blogs!!.size > 0) {
                    showResponse(blogs!!, true)
                } else {
                    showMessage(Constant.Neterror)
                }
            } else {
                showMessage(Constant.Neterror)
            }
            // Hiding the footer offline means no load-more can start.
            footerLayout!!.visibility = View.GONE
        }

        // Each menu item closes the menu and then, only when online, starts CategoryPage with a
        // category key and a display name as extras; offline it shows the error dialog. The five
        // handlers below follow the same pattern with their own key and name.
        floatingActionButtondil!!.setOnClickListener {
            materialDesignFAM!!.close(true)
            if (Globals.ConnectionDetector.isInternetAvailble) {
                val categoryIntent = Intent(mainActivity, CategoryPage::class.java)
                categoryIntent.putExtra("category", "dard")
                categoryIntent.putExtra("category_name", "दर्द ए दिल")
                categoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainActivity!!.startActivity(categoryIntent)
            } else {
                showMessage(Constant.Neterror)
            }
        }

        floatingActionButtonjudaai!!.setOnClickListener {
            materialDesignFAM!!.close(true)
            if (Globals.ConnectionDetector.isInternetAvailble) {
                val categoryIntent = Intent(mainActivity, CategoryPage::class.java)
                categoryIntent.putExtra("category", "judaai")
                categoryIntent.putExtra("category_name", "जुदाई")
                categoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainActivity!!.startActivity(categoryIntent)
            } else showMessage(Constant.Neterror)
        }
        floatingActionButtonbreak!!.setOnClickListener {
            materialDesignFAM!!.close(true)
            if (Globals.ConnectionDetector.isInternetAvailble) {
                val categoryIntent = Intent(mainActivity, CategoryPage::class.java)
                categoryIntent.putExtra("category", "heart_break")
                categoryIntent.putExtra("category_name", "टूटे दिल की दास्ताँ")
                categoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainActivity!!.startActivity(categoryIntent)
            } else showMessage(Constant.Neterror)
        }
        floatingActionButtonyaad!!.setOnClickListener {
            materialDesignFAM!!.close(true)
            if (Globals.ConnectionDetector.isInternetAvailble) {
                val categoryIntent = Intent(mainActivity, CategoryPage::class.java)
                categoryIntent.putExtra("category", "yaad")
                categoryIntent.putExtra("category_name", "यादों का गुलदस्ता")
                categoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainActivity!!.startActivity(categoryIntent)
            } else showMessage(Constant.Neterror)
        }
        floatingActionButtonpyaar!!.setOnClickListener {
            materialDesignFAM!!.close(true)
            if (Globals.ConnectionDetector.isInternetAvailble) {
                val categoryIntent = Intent(mainActivity, CategoryPage::class.java)
                categoryIntent.putExtra("category", "dua")
                categoryIntent.putExtra("category_name", "दिल की दुआ")
                categoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainActivity!!.startActivity(categoryIntent)
            } else showMessage(Constant.Neterror)
        }
        floatingActionButtonlove!!.setOnClickListener {
            materialDesignFAM!!.close(true)
            if (Globals.ConnectionDetector.isInternetAvailble) {
                val categoryIntent = Intent(mainActivity, CategoryPage::class.java)
                categoryIntent.putExtra("category", "status")
                categoryIntent.putExtra("category_name", "व्हाट्सप स्टेटस")
                categoryIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                mainActivity!!.startActivity(categoryIntent)
            } else showMessage(Constant.Neterror)
        }

        return appsview
    }

    /**
     * Online, the first page is fetched again, which replaces the list and the cache; offline, the
     * spinner stops and pulling is disabled until the scroll listener enables it again.
     */
    override fun onRefresh() {
        if (Globals.ConnectionDetector.isInternetAvailble) {
            // Refresh items
            try {
                sendPost()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        } else {
            Toast.makeText(mainActivity, Constant.Neterror, Toast.LENGTH_LONG).show()
            mSwipeLayout!!.isRefreshing = false
            mSwipeLayout!!.isEnabled = false
        }
    }

    /**
     * The fragment lifecycle runs this before onCreateView, so mainActivity is set when the views
     * are built; a host that is not a MainActivity makes the cast throw.
     */
    override fun onAttach(activity: Activity?) {
        mainActivity = activity as MainActivity?
        if (mainActivity != null) {
            mainActivity!!.setActionBarTitle(resources.getString(R.string.hi_app_title))
        }

        super.onAttach(activity)
    }

    /**
     * Requests limit rows. On success the rows replace blogs and go to showResponse with isDb
     * false, which rebuilds the adapter and rewrites the cache; a reply whose success field is not
     * "true" stops the spinner and keeps the rows already shown.
     */
    fun sendPost() {
        // Always fetches the first page at offset 0.
        mAPIService!!.savePost(limit.toString(), "0").enqueue(object : Callback<PostData> {
            override fun onResponse(call: Call<PostData>, response: Response<PostData>) {
                Log.i("TAG", "server data \n$response")
                if (response.isSuccessful) {
                    // body() is dereferenced only after isSuccessful. The first page replaces the
                    // list, so load-more starts again after it.
                    if (response.body()!!.success == "true") {
                        pageId = 0
                        blogs = response.body()!!.data
                        showResponse(blogs!!, false)
                    } else {
                        mSwipeLayout!!.isRefreshing = false
                        Toast.makeText(mainActivity, "Server error!", Toast.LENGTH_SHORT).show()
                    }
                } else onFailure(call, Exception("HTTP ${response.code()}"))
            }

            // Also reached for a non-2xx reply, passed in from onResponse; the rows on screen stay
            // unchanged.
            override fun onFailure(call: Call<PostData>, t: Throwable) {
                Log.e(TAG, "Unable to submit post to API.")
                mSwipeLayout!!.isRefreshing = false
                Toast.makeText(mainActivity, "Server error!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    //sending more post call
    fun sendPostMore() {
        // Requests limit rows from the current pageId. A Success field equal to "false" ends the
        // data: the load-more area stays hidden while the footer, with its ad, stays visible.
        // Otherwise the rows go to showMoredata, which dismisses the dialog.
        mAPIService!!.savePost(limit.toString(), pageId.toString()).enqueue(object : Callback<PostData> {
            override fun onResponse(call: Call<PostData>, response: Response<PostData>) {
                Log.i("TAG", "server more data \n$response")
                if (response.isSuccessful) {
                    if (response.body()!!.success == "true") {
                        try {
                            if (response.body()!!.Success.equals("false")) {
                                loadMoreLayout!!.visibility = View.GONE
                                footerLayout!!.visibility = View.VISIBLE
                                if (progressDialog != null) {
                                    progressDialog!!.dismiss()
                                }
                                return
                            }
                        } catch (e: Exception) {
                            // Any exception while reading Success dismisses the dialog and drops
                            // this page, leaving the load-more area hidden.
                            if (progressDialog != null) {
                                progressDialog!!.dismiss()
                            }
                            return
                        }

                        val data = response.body()!!.data
                        showMoredata(data, false)
                    } else {
                        // A success field other than "true" hides the whole footer, so paging
                        // stops.
                        if (progressDialog != null) {
                            progressDialog!!.dismiss()
                        }
                        loadMoreLayout!!.visibility = View.GONE
                        footerLayout!!.visibility = View.GONE
                    }
                } else onFailure(call, Exception("HTTP ${response.code()}"))
            }

            // A network failure or an HTTP error ends paging in the same way as a server error.
            override fun onFailure(call: Call<PostData>, t: Throwable) {
                Log.e(TAG, "Unable to submit post to API.")
                if (progressDialog != null) {
                    progressDialog!!.dismiss()
                }
                loadMoreLayout!!.visibility = View.GONE
                footerLayout!!.visibility = View.GONE
                Toast.makeText(mainActivity, "Server error!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /*show post*/
    fun showResponse(blogsdata: ArrayList<PostData>, isDb: Boolean) {
        try {
            // An empty list shows the no-data text and hides both the list and the load-more area.
            if (blogsdata.size == 0) {
                tvdatanotavailable!!.visibility = View.VISIBLE
                listView!!.visibility = View.GONE
                loadMoreLayout!!.visibility = View.GONE
            } else {
                tvdatanotavailable!!.visibility = View.GONE
                listView!!.visibility = View.VISIBLE
                loadMoreLayout!!.visibility = View.VISIBLE
            }

            adapter = HomeAdapter(mainActivity!!, blogsdata)
            listView!!.adapter = adapter
            if (limit > 20) {
                listView!!.setSelection(currentPosition)
            }
            mSwipeLayout!!.isRefreshing = false
            // Pulling is disabled here; the scroll listener enables it again on a later scroll
            // callback with the first child not above the top.
            mSwipeLayout!!.isEnabled = false
            footerLayout!!.visibility = View.VISIBLE

            if (!isDb) {
                try {
                    MyPreference.clearPreference(mainActivity)
                    Log.i("TAG", "data removing from cache.")
                    MyPreference.saveArrayData(mainActivity, blogsdata)
                } catch (e: Exception) {
                    e.printStackTrace()
                    Toast.makeText(mainActivity, "db error!", Toast.LENGTH_SHORT).show()
                }

            }
        } catch (e: Exception) {
            // An error while showing leaves the spinner running with pulling disabled and hides
            // the footer, so neither refresh nor load-more is offered.
            e.printStackTrace()
            mSwipeLayout!!.isRefreshing = true
            mSwipeLayout!!.isEnabled = false
            footerLayout!!.visibility = View.GONE
            Toast.makeText(mainActivity, "oops server error!", Toast.LENGTH_SHORT).show()
        }

    }

    /*  show more post data*/
    fun showMoredata(moreData: ArrayList<PostData>, isDb: Boolean) {
        try {
            for (data in moreData) {
                blogs!!.add(data)
            }
            if (blogs == null || blogs!!.size == 0) {
                tvdatanotavailable!!.visibility = View.VISIBLE
                listView!!.visibility = View.GONE
                loadMoreLayout!!.visibility = View.GONE
            } else {
                tvdatanotavailable!!.visibility = View.GONE
                listView!!.visibility = View.VISIBLE
                loadMoreLayout!!.visibility = View.VISIBLE
            }
            // Notify adapter for new items added.
            adapter!!.notifyDataSetChanged()
            if (limit > 20) {
                listView!!.setSelection(currentPosition)
            }


            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }

            // A page of at least 18 rows keeps the footer for another load-more, and a shorter
            // page hides it: 20 rows keep it, 12 rows end paging.
            if (moreData.size >= 18) {
                footerLayout!!.visibility = View.VISIBLE
            } else {
                footerLayout!!.visibility = View.GONE
            }

            if (blogs != null) {
                if (!isDb) {
                    try {
                        MyPreference.clearPreference(mainActivity)
                        Log.i("TAG", "data removing from cache.")
                        MyPreference.saveArrayData(mainActivity, blogs)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Toast.makeText(mainActivity, "db error!", Toast.LENGTH_SHORT).show()
                    }

                }
            }


        } catch (e: Exception) {
            e.printStackTrace()
            if (progressDialog != null) {
                progressDialog!!.dismiss()
            }
        }

    }

    /**
     * Shows a dialog that back presses and outside touches cannot cancel. Its button closes it
     * when online; offline, the same dialog is opened again. Closing it does not start a fetch.
     */
    fun showMessage(text: String) {
        alertbox = AlertDialog.Builder(activity!!)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(resources.getString(R.string.hi_refresh)) { di, arg1 ->
                    if (Globals.ConnectionDetector.isInternetAvailble) {
                        di.dismiss()
                    } else {
                        showMessage(Constant.Neterror)
                    }
                }
                .show()
    }


}
