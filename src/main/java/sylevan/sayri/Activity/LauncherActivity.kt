/*
 * Shows a splash screen with an animated progress image and decides how to reach MainActivity.
 * When online it enqueues a savePost request with "20" and "0", replaces the cached list in
 * MyPreference with the returned data and then opens MainActivity. When offline it opens
 * MainActivity if a non-empty cached list exists; otherwise it shows a non-cancelable dialog that
 * checks connectivity each time its button is pressed. Globals.AssignGlobalVariables and the
 * assignment of mAPIService both run before any connectivity check or request.
 */
package sylevan.sayri.Activity

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.bumptech.glide.Glide

import kotlinx.android.synthetic.main.splashscreen.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sylevan.sayri.Model.PostData
import sylevan.sayri.R
import sylevan.sayri.Server.APIService
import sylevan.sayri.Utils.ApiUtils
import sylevan.sayri.Utils.Constant
import sylevan.sayri.Utils.Globals
import sylevan.sayri.Utils.MyPreference

class LauncherActivity : Activity() {

    /**
     * Assigned in onCreate before sendPost is called; calling sendPost before that assignment
     * would throw because the property is lateinit.
     */
    private lateinit var mAPIService: APIService
    /**
     * Replaced by each showMessage call, including the nested calls made from the retry button.
     */
    private var alertbox: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val mContext: Context = this@LauncherActivity
        setContentView(R.layout.splashscreen)
        Glide.with(this).load(R.raw.pregress).into(progressbar_image)
        // Runs before the Globals.ConnectionDetector check below.
        Globals.AssignGlobalVariables(mContext)
        mAPIService = ApiUtils.getAPIService()
        if (Globals.ConnectionDetector.isInternetAvailble()) {
            if (!progressbar_image.isShown) {
                progressbar_image.visibility = View.VISIBLE
            }
            sendPost()
        } else {
            progressbar_image.visibility = View.VISIBLE
            // Without a connection, fall back to cached data if there is any
            val arrayList: ArrayList<PostData>? = MyPreference.getArrayData(mContext)
            // A null list and an empty list both count as having no cache, so a saved list of size
            // 0 leads to the dialog rather than to MainActivity.
            if (arrayList == null || arrayList.size <= 0)
            {
                if (progressbar_image.isShown)
                    progressbar_image.visibility = View.GONE
                showMessage(Constant.Neterror)
            }
            else{
                if (progressbar_image.isShown)
                    progressbar_image.visibility = View.GONE
                // With cached data the user still sees the network error toast, but navigation
                // goes ahead with the stored list.
                Toast.makeText(mContext,Constant.Neterror, Toast.LENGTH_SHORT).show()
                startActivity(Intent(mContext, MainActivity::class.java))
                overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
                finish()
            }

        }

    }

    private fun showMessage(text: String){
        // With setCancelable(false), back and outside touches cannot close the dialog, so the
        // positive button is the only way out.
        alertbox = AlertDialog.Builder(this).setMessage(text).setCancelable(false)
                .setPositiveButton(resources.getString(R.string.hi_refresh),
                DialogInterface.OnClickListener
                { dialog, which ->
                    if (Globals.ConnectionDetector.isInternetAvailble()) {
                        dialog.dismiss()
                        val intent1 = Intent(this@LauncherActivity, MainActivity::class.java)
                        startActivity(intent1)
                        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
                        this.finish()
                    }
                    else
                    {
                        // A positive button click closes the current dialog, so while still
                        // offline a fresh dialog is built, repeating until a connection is found;
                        // on success MainActivity opens without a new fetch.
                        showMessage(Constant.Neterror)
                    }
                }).show()
    }

    private fun sendPost() {
        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can touch views directly.
        mAPIService.savePost("20","0").enqueue(object : Callback<PostData> {
            override fun onResponse(call: Call<PostData>, response: Response<PostData>) {
                if (response.isSuccessful)
                {
                    // The success flag is compared as a string, so only the exact text "true"
                    // counts; the !! throws if the body is null.
                    if (response.body()!!.success == "true")
                    {
                        try {
                            // Clearing before saving leaves only the newest list in the cache; an
                            // exception in either step is printed and navigation still continues.
                            MyPreference.clearPreference(this@LauncherActivity)
                            Log.i("TAG", "data removing from cache.")
                            MyPreference.saveArrayData(this@LauncherActivity, response.body()!!.data)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Only this branch leaves the splash screen.
                        if (progressbar_image.isShown) progressbar_image.visibility = View.GONE
                        val homeIntent = Intent(this@LauncherActivity, MainActivity::class.java)
                        startActivity(homeIntent)
                        overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
                        finish()
                    }
                    else{
                        // Here the progress image stays visible and the screen does not change.
                        Toast.makeText(this@LauncherActivity, "Server error!",Toast.LENGTH_SHORT).show()
                    }
                }
                else onFailure(call, Exception("HTTP ${response.code()}"))
            }
            // An unanswered or refused request shows the refresh dialog, which opens MainActivity
            // once online.
            override fun onFailure(call: Call<PostData>, t: Throwable) {
                Log.e("Constraints", "Unable to submit post to API. \n${t.message}")
                progressbar_image.visibility = View.GONE
                showMessage("Server error!")
            }
        })
    }
}
