/*
 * Collects a title and a message from the user, checks them, asks for confirmation and then posts
 * them through the API service. A click on the submit view first checks the connection, then runs
 * the field checks. Only a confirmed dialog starts the network call. A progress dialog stays up
 * until the call's callback dismisses it. The fields are emptied only when the server reports
 * success.
 */
package sylevan.sayri.Fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sylevan.sayri.Activity.MainActivity
import sylevan.sayri.Model.CommentsModel
import sylevan.sayri.R
import sylevan.sayri.Server.APIService
import sylevan.sayri.Utils.ApiUtils
import sylevan.sayri.Utils.Constant
import sylevan.sayri.Utils.Globals
import sylevan.sayri.Utils.MyPreference

class YourSayri : Fragment(),View.OnClickListener{

    internal lateinit var rootView: View
    private var mainActivity: MainActivity? = null
    private var syr_txt : TextView? = null
    private var syr_title : TextView? = null
    private var syr_txt_message : TextView? = null
    private var syr_txt_submit : TextView? = null
    private var syr_edit_title : EditText? = null
    private var syr_edit_message : EditText? = null
    private var progress: ProgressDialog? = null
    private var progressbar: ProgressDialog? = null
    private var alertbox: AlertDialog? = null
    private var mAPIService: APIService? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // rootView must be assigned before findViews runs, because every lookup there goes through
        // it.
        rootView = inflater.inflate(R.layout.frag_your_sayri, container, false)
        findViews()
        return rootView
    }

    /**
     * Binds each view and sets its font, then registers this fragment as the submit click
     * listener. It also fetches the API service that addSayri later uses.
     */
    private fun findViews() {

        syr_txt = rootView.findViewById<TextView>(R.id.syr_txt)
        syr_txt!!.typeface = Globals.AppsBoldFont

        syr_title = rootView.findViewById<TextView>(R.id.syr_title)
        syr_title!!.typeface = Globals.AppsBoldFont

        syr_edit_title = rootView.findViewById<EditText>(R.id.syr_edit_title)
        syr_edit_title!!.typeface = Globals.AppsSemiBoldFont

        syr_txt_message = rootView.findViewById<TextView>(R.id.syr_txt_message)
        syr_txt_message!!.typeface = Globals.AppsBoldFont

        syr_edit_message = rootView.findViewById<EditText>(R.id.syr_edit_message)
        syr_edit_message!!.typeface = Globals.AppsSemiBoldFont

        syr_txt_submit = rootView.findViewById<TextView>(R.id.syr_txt_submit)
        syr_txt_submit!!.typeface = Globals.AppsBoldFont

        syr_txt_submit!!.setOnClickListener(this)
        mAPIService = ApiUtils.getAPIService()
    }

    override fun onAttach(activity: Activity) {
        // A host that is not a MainActivity makes this cast throw, so the fragment can only be
        // attached to MainActivity.
        mainActivity = activity as MainActivity?
        mainActivity?.setActionBarTitle(resources.getString(R.string.hi_title_notifications))
        super.onAttach(activity)
    }

    /**
     * Checks the fields in two stages: both must be non-empty, then the message must be longer
     * than 20 characters. Only input that passes both reaches the confirmation dialog.
     */
    private fun getQueryData() {

        if(syr_edit_title!!.text.toString() != "" &&
                syr_edit_message!!.text.toString() != "") {

            // The length is measured on the raw text before trimming. A 20-character message is
            // rejected and a 21-character one is accepted.
            if (syr_edit_message!!.text.length > 20){

                // The trim predicate removes leading and trailing spaces and control characters,
                // which all have codes at or below a space.
                val title = syr_edit_title!!.text.toString().trim { it <= ' ' }
                val message = syr_edit_message!!.text.toString().trim { it <= ' ' }
                val uid = MyPreference.getUserId(mainActivity)

                val ask_question = mainActivity!!.resources.getString(R.string.hi_ask_send_sayri)
                showExistMessage(ask_question, title, message, uid)

            }else{
                Toast.makeText(mainActivity, mainActivity!!.resources.getString(R.string.hi_syri_length), Toast.LENGTH_SHORT).show()
            }
        }else{
            Toast.makeText(mainActivity, mainActivity!!.resources.getString(R.string.hi_fill_all_fieled), Toast.LENGTH_LONG).show()
        }
    }

    override fun onClick(view: View) {
        when (view) {
            syr_txt_submit -> {
                Globals.hideSoftKeyboard(mainActivity)
                // With no connection, the fields are never checked and only the alert is shown.
                if (Globals.ConnectionDetector?.isInternetAvailble()!!) {
                    getQueryData()
                }else{
                    showInternetMessage(Constant.Neterror)
                }
            }
        }
    }


    /**
     * Shows the progress dialog, then enqueues the request. Both callbacks dismiss the dialog
     * before doing anything else, so it closes on every outcome.
     */
    private fun addSayri(title: String,msg: String, uid: String) {

        showProgress(mainActivity!!.resources.getString(R.string.hi_save_data))

        mAPIService!!.addSayri(title, msg, uid).enqueue(object : Callback<CommentsModel> {
            override fun onResponse(call: Call<CommentsModel>, response: Response<CommentsModel>) {
                Log.i("TAG", "Add sayri data \n" + response)
                hideProgress()
                try {
                // A non-2xx response is passed to onFailure, so the user sees the same toast as
                // for a network error. A success toast requires an HTTP success and a sayri_status
                // of "success".
                if (response.isSuccessful) {
                    val data = response.body()

                        if (data!!.sayri_status == "success"){
                            clearAllField()
                            Toast.makeText(mainActivity, resources.getString(R.string.hi_sucess_save_syri), Toast.LENGTH_SHORT).show()
                        } else{
                            Toast.makeText(mainActivity, resources.getString(R.string.hi_not_success_sayri), Toast.LENGTH_SHORT).show()
                        }
                    } else onFailure(call, Exception("HTTP ${response.code()}"))
                }catch (e : Exception){
                    // A missing body makes data!! throw here. The progress dialog has already been
                    // hidden, so only the stack trace is printed.
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<CommentsModel>, t: Throwable) {
                hideProgress()
                Log.e(ContentValues.TAG, "Unable to submit post to API.")
                Toast.makeText(mainActivity, resources.getString(R.string.hi_not_success_sayri), Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Builds a new dialog on each call and replaces the stored reference. hideProgress only
     * dismisses the most recent one.
     */
    fun showProgress(text: String) {
        progress = ProgressDialog(mainActivity)
        progress!!.setMessage(text)
        progress!!.isIndeterminate = false
        // The dialog is not cancelable, so the user cannot close it while a request is pending.
        progress!!.setCancelable(false)
        progress!!.show()
    }

    fun hideProgress() {
        // Dismisses the dialog only if one exists and is showing, so calling this twice or before
        // any showProgress does nothing.
        if (progress != null) if (progress!!.isShowing) progress!!.dismiss()
    }

    /**
     * Called only after a reported success, so a rejected or failed send keeps the user's text.
     */
    private fun clearAllField() {
        syr_edit_title!!.setText("")
        syr_edit_message!!.setText("")
    }

    /**
     * Shows a modal alert that cannot be dismissed by tapping outside it. The close button
     * dismisses it.
     */
    fun showInternetMessage(text: String) {
        alertbox = AlertDialog.Builder(this.activity)
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(mainActivity!!.resources.getString(R.string.hi_close)) { _, _ ->
                    if (Globals.ConnectionDetector?.isInternetAvailble()!!) {
                        alertbox!!.dismiss()
                    }else{
                     alertbox!!.dismiss()
                    }
                }
                .show()
    }

    /**
     * The title, message and uid are captured by the positive-button lambda. Choosing no or
     * cancelling the dialog discards the send without touching the fields.
     */
    private fun showExistMessage(wrnmessage: String,title: String,message: String,uid: String) {
        val builder = AlertDialog.Builder(activity)
        builder.setMessage(wrnmessage)
        builder.setCancelable(true)
        builder.setPositiveButton(mainActivity!!.resources.getString(R.string.hi_yes)) {
            dialog, _ ->  dialog.cancel()
            // The fields are emptied only once the sayri is saved, so a failed send keeps them.
            addSayri(title, message, uid)
        }

        builder.setNegativeButton(mainActivity!!.resources.getString(R.string.hi_no)) { dialog, _ -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

}
