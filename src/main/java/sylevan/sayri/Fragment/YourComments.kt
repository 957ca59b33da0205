/*
 * Shows a feedback form (name, email, phone, gender, subject, message) inside MainActivity and
 * posts it to the server through Retrofit. The fields are prefilled from stored preferences, and
 * the spinner is filled from Constant.gendarArray. Tapping submit hides the keyboard and checks
 * connectivity. It then validates the required fields and the email, asks for confirmation, and
 * sends the call asynchronously behind a progress dialog. mainActivity is set in onAttach, which
 * the Fragment lifecycle runs before onCreateView and findViews. user_gender is written by the
 * spinner listener and read only when submit is tapped.
 */
package sylevan.sayri.Fragment

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Context
import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment

import java.util.ArrayList
import java.util.Locale

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sylevan.sayri.Activity.MainActivity
import sylevan.sayri.Model.CommentsModel
import sylevan.sayri.Model.GendarModel
import sylevan.sayri.R
import sylevan.sayri.Server.APIService
import sylevan.sayri.Utils.ApiUtils
import sylevan.sayri.Utils.Constant
import sylevan.sayri.Utils.Globals
import sylevan.sayri.Utils.MyPreference

/**
 * Acts as its own click listener, so the submit view routes into onClick.
 */
class YourComments : Fragment(),View.OnClickListener {
    private lateinit var mAPIService: APIService
    /**
     * Assigned in onAttach by casting the host, so this fragment works only when hosted by
     * MainActivity; every preference, resource and Toast call below goes through it.
     */
    private lateinit var mainActivity: MainActivity
    private lateinit var comments_txt_submit: TextView

    internal lateinit var rootView: View
    private lateinit var commentsTxtHavequary: TextView
    private lateinit var commentsTxtName: TextView
    private lateinit var commentsEditName: EditText
    private lateinit var commentsEditEmailId: EditText
    private lateinit var commentsEditPhone: EditText
    private lateinit var comments_txt_gandar: TextView
    private lateinit var commentsEditSubject: EditText
    private lateinit var commentsEditMessage: EditText
    private lateinit var commentsTxtEmailid: TextView
    private lateinit var commentsTxtPhone: TextView
    private lateinit var commentsTxtSubject: TextView
    private lateinit var commentsTxtMessage: TextView
    /**
     * Keeps the latest connectivity dialog so that dialog's own button lambda can dismiss it.
     */
    private var alertbox: AlertDialog?=null
    /**
     * Shared by showProgress and hideProgress; each showProgress replaces the reference with a new
     * dialog.
     */
    private var progress: ProgressDialog?=null
    private var progressbar: ProgressDialog?=null
    /**
     * Sent as the gender value; it stays "male" until the spinner listener reports a selection.
     */
    private var user_gender="male"
    private lateinit var spinner_gender: Spinner
    /**
     * Rebuilt by setGendar, where each entry's id is its index in Constant.gendarArray as a
     * string.
     */
    private var gendarArray = ArrayList<GendarModel>()

    /**
     * rootView must be assigned before findViews, since every lookup there goes through it.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.frag_your_comments, container, false)
        findViews()

        return rootView
    }

    /**
     * The order matters: views are bound before the listener and spinner are wired, mAPIService is
     * created before any submit can happen, and the locale switch runs last.
     */
    private fun findViews() {
        commentsTxtHavequary = rootView.findViewById<TextView>(R.id.comments_txt_havequary)
        commentsTxtHavequary.typeface = Globals.AppsBoldFont

        commentsTxtName = rootView.findViewById<TextView>(R.id.comments_txt_name)
        commentsTxtName.typeface = Globals.AppsBoldFont

        commentsEditName = rootView.findViewById<EditText>(R.id.comments_edit_name)
        commentsEditName.typeface = Globals.AppsSemiBoldFont

        commentsEditEmailId = rootView.findViewById<EditText>(R.id.comments_edit_email_id)
        commentsEditEmailId.typeface = Globals.AppsBoldFont

        commentsEditPhone = rootView.findViewById<EditText>(R.id.comments_edit_phone)
        commentsEditPhone.typeface = Globals.AppsBoldFont

        commentsEditSubject = rootView.findViewById<EditText>(R.id.comments_edit_subject)
        commentsEditSubject.typeface = Globals.AppsBoldFont

        commentsEditMessage = rootView.findViewById<EditText>(R.id.comments_edit_message)
        commentsEditMessage.typeface = Globals.AppsBoldFont

        commentsTxtEmailid = rootView.findViewById<TextView>(R.id.comments_txt_emailid)
        commentsTxtEmailid.typeface = Globals.AppsBoldFont

        commentsTxtPhone = rootView.findViewById<TextView>(R.id.comments_txt_phone)
        commentsTxtPhone.typeface = Globals.AppsBoldFont

        commentsTxtSubject = rootView.findViewById<TextView>(R.id.comments_txt_subject)
        commentsTxtSubject.typeface = Globals.AppsBoldFont

        commentsTxtMessage = rootView.findViewById<TextView>(R.id.comments_txt_message)
        commentsTxtMessage.typeface = Globals.AppsBoldFont

        comments_txt_submit = rootView.findViewById<TextView>(R.id.comments_txt_submit)
        comments_txt_submit.typeface= Globals.AppsBoldFont
        comments_txt_gandar= rootView.findViewById<TextView>(R.id.comments_txt_gandar)
        comments_txt_gandar.typeface= Globals.AppsBoldFont
        spinner_gender = rootView.findViewById<Spinner>(R.id.snr_cretstu_gendar)
        comments_txt_submit.setOnClickListener(this)
        mAPIService = ApiUtils.getAPIService()
        setGendar()
        // TextUtils.isEmpty treats null as empty, so missing preferences leave a field blank; if a
        // read throws, that field and any later ones stay unfilled and the error is only printed.
        try {
            if (!TextUtils.isEmpty(MyPreference.getUserName(mainActivity)))
                commentsEditName.setText(MyPreference.getUserName(mainActivity))
            if (!TextUtils.isEmpty(MyPreference.getUserEmail(mainActivity)))
                commentsEditEmailId.setText(MyPreference.getUserEmail(mainActivity))
            if (!TextUtils.isEmpty(MyPreference.getUserPhone(mainActivity)))
                commentsEditPhone.setText(MyPreference.getUserPhone(mainActivity))
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Changes the process default locale and the activity's resource configuration, so strings
        // looked up afterwards, such as toast and dialog texts, resolve against hi-IN; text
        // already in the inflated views is not reloaded.
        setHindiKeyword()
    }


    /**
     * The cast throws ClassCastException if the host is not MainActivity.
     */
    override fun onAttach(activity: Activity) {
        mainActivity = activity as MainActivity
        mainActivity.setActionBarTitle(resources.getString(R.string.hi_title_notifications))
        super.onAttach(activity)
    }

    /**
     * Name, email and subject are required; phone and message may be empty. Each failed check
     * shows a toast and stops without sending anything.
     */
    private fun getQueryData() {
        if (commentsEditName.text.toString() != "" ) {
            if (commentsEditEmailId.text.toString() != "") {
                if (commentsEditSubject.text.toString() != "") {
                    // The trim lambda strips leading and trailing characters with codes up to the
                    // space, so tabs and newlines go too; the email is validated in this trimmed
                    // form.
                    if (Globals.emailValidator(commentsEditEmailId.text.toString().trim { it <= ' ' })) {
                        val name=commentsEditName.text.toString().trim { it <= ' ' }
                        val email= commentsEditEmailId.text.toString().trim { it <= ' ' }
                        val phone= commentsEditPhone.text.toString().trim { it <= ' ' }
                        val subject = commentsEditSubject.text.toString().trim { it <= ' ' }
                        val message = commentsEditMessage.text.toString().trim { it <= ' ' }
                        val uid=MyPreference.getUserId(mainActivity)
                        val existmessage = mainActivity.resources.getString(R.string.hi_ask_send_ques)
                        // Nothing is sent yet. The confirmation dialog captures these trimmed
                        // values, so edits made while it is open do not change what gets sent.
                        showExistMessage(existmessage, name, email, subject, phone, user_gender, message, uid)
                    } else {
                        Toast.makeText(mainActivity, mainActivity.resources.getString(R.string.hi_invalid_email), Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(mainActivity, mainActivity.resources.getString(R.string.hi_fill_all_fieled), Toast.LENGTH_LONG).show()
                }
            } else {
                Toast.makeText(mainActivity, mainActivity.resources.getString(R.string.hi_fill_all_fieled), Toast.LENGTH_LONG).show()
            }
        } else {
            Toast.makeText(mainActivity, mainActivity.resources.getString(R.string.hi_fill_all_fieled), Toast.LENGTH_LONG).show()
        }

    }


    /**
     * Inner so that getCustomView can reach the fragment's resources for the row colour.
     */
    inner class CommentsSpinnerAdapter(var context: Context, private val data: ArrayList<GendarModel>?) : BaseAdapter() {
        var inflater: LayoutInflater

        init {
            inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        }

        /**
         * Dropdown rows use a separate layout from the collapsed spinner view.
         */
        override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getDropCustomView(position, convertView, parent)
        }

        override fun getCount(): Int {
            // A null list reports zero rows, so the spinner never asks for a position.
            return data?.size ?: 0
        }

        override fun getItem(position: Int): Any {
            // Returns the model's id string for a valid position and the Int 0 otherwise, so
            // callers may get either type.
            return if (data != null && position >= 0 && position < getCount()) {
                data[position].id
            } else
                0
        }

        /**
         * Always 0, so the id passed to onItemSelected carries no information; the listener in
         * setGendar uses position instead.
         */
        override fun getItemId(i: Int): Long {
            return 0
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            return getCustomView(position, convertView, parent)
        }

        fun getCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
            // A fresh row is inflated on every call and convertView is not reused.
            val view1 = inflater.inflate(R.layout.profile_spinner_row, parent, false)
            // data is non-null whenever getCount reported rows, which is the only way a position
            // reaches here.
            val title = data!![position].value
            val textView = view1.findViewById<TextView>(R.id.spinner_item_txtview_home)
            textView.text = title
            textView.typeface = Globals.AppsSemiBoldFont
            // The only styling difference from the dropdown row is this colour.
            textView.setTextColor(resources.getColor(R.color.black_grey))

            return view1
        }

        fun getDropCustomView(position: Int, convertView: View?, parent: ViewGroup): View {
            val view1 = inflater.inflate(R.layout.custom_spinner_dropdown, parent, false)
            val title = data!![position].value
            val textView = view1.findViewById<TextView>(R.id.spinner_item_txtview_home)
            textView.text = title
            textView.typeface = Globals.AppsSemiBoldFont

            return view1
        }
    }
    /**
     * Only the submit view reacts. Connectivity is checked before any validation, so an offline
     * tap shows the dialog even when the form is incomplete.
     */
    override fun onClick(view: View) {
        if(view == comments_txt_submit){
            Globals.hideSoftKeyboard(mainActivity)
            if (Globals.ConnectionDetector.isInternetAvailble){
                getQueryData()
            }else{
                showInternetMessage(Constant.Neterror)
            }
        }

    }

    /**
     * Called only after a "success" reply; the gender spinner and user_gender are left as they
     * were.
     */
    private fun clearAllField() {
        commentsEditName.setText("")
        commentsEditEmailId.setText("")
        commentsEditPhone.setText("")
        commentsEditMessage.setText("")
        commentsEditSubject.setText("")
    }



    /**
     * Non-cancelable, so only the button closes it; both branches dismiss, so the button closes
     * the dialog whether or not the connection came back.
     */
    fun showInternetMessage(text: String) {
        val alertDialogBuilder = AlertDialog.Builder(activity).setMessage(text).setCancelable(false)
        // alertbox is assigned from show() before the button can be pressed, so the non-null
        // assertions in the lambda hold.
        alertbox = alertDialogBuilder.setPositiveButton(mainActivity.resources.getString(R.string.hi_close)) { dialog, which ->
            if (Globals.ConnectionDetector.isInternetAvailble) {
                alertbox!!.dismiss()
            } else {
               alertbox!!.dismiss()
            }
        }.show()
    }
    /**
     * Takes subject before phone, while addComments takes phone before subject; the Yes handler
     * passes them by name, so the values land in the right slots.
     */
    private fun showExistMessage(warmessage: String, name: String, email: String,
                                 subject:String, phone: String, gender:String,
                                 message: String, uid:String) {
        val alertDialogBuilder = AlertDialog.Builder(activity)
        alertDialogBuilder.setMessage(warmessage)
        // Back or an outside tap dismisses it like No, and nothing is sent.
        alertDialogBuilder.setCancelable(true)
        alertDialogBuilder.setPositiveButton(mainActivity.resources.getString(R.string.hi_yes)) { dialog, id ->
            dialog.cancel()
            // The form is cleared only once the query is saved, so a failed send keeps it.
            addComments(name,email,phone,subject,gender,message,uid)
        }
        alertDialogBuilder.setNegativeButton(mainActivity.resources.getString(R.string.hi_no)) { dialog, id ->
            dialog.cancel()
        }
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Clears and refills the list on each call so repeated view creation does not duplicate
     * entries. For example, the entry at index 0 gets id "0" and the entry at index 1 gets id "1".
     */
    private fun setGendar(){
        if (gendarArray.size > 0)
            gendarArray.clear()
        for (count in Constant.gendarArray.indices) {
            val model = GendarModel()
            model.value = Constant.gendarArray[count]
            model.id = count.toString()
            gendarArray.add(model)
        }
        // With an empty Constant.gendarArray no adapter is set and user_gender stays "male".
        if (gendarArray.size > 0) {
            val adapter = CommentsSpinnerAdapter(mainActivity, gendarArray)
            spinner_gender.adapter = adapter
            spinner_gender.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onItemSelected(parentView: AdapterView<*>, selectedItemView: View?, position: Int, id: Long) {
                    if (gendarArray.size > 0) {
                        val genderId = gendarArray[position].id
                        if (genderId != null) {
                            // Only id "0" maps to male; any other id, such as "2" for a third
                            // entry, maps to female.
                            if (genderId == "0") {
                                user_gender = "male"
                            } else {
                                user_gender = "female"
                            }
                        }
                    }
                }

                override fun onNothingSelected(parentView: AdapterView<*>) {
                }
            }
        }
    }

    /**
     * Builds a fresh Configuration that carries only the hi-IN locale and applies it to the
     * activity's resources.
     */
    private fun setHindiKeyword() {
        val locale = Locale("hi", "IN")
        Locale.setDefault(locale)
        val config = Configuration()
        config.locale = locale
        mainActivity.resources.updateConfiguration(config, mainActivity.resources.displayMetrics)
    }

    /**
     * Shows the progress dialog, then enqueues the call so the network work happens off the main
     * thread; Retrofit on Android delivers both callbacks on the main thread.
     */
    private fun addComments(name: String, email: String, phone: String, subject: String, gender: String, message: String, uid: String) {
        val msg = mainActivity.resources.getString(R.string.hi_save_data)
        showProgress(msg)
        // The service takes subject before phone, unlike this method's own parameter order.
        mAPIService.comments(name,email,subject,phone,gender,message,uid).enqueue(object: Callback<CommentsModel> {
            override fun onResponse(call: Call<CommentsModel>, response: Response<CommentsModel>) {
                Log.i("TAG", "comments data \n" + response)
                hideProgress()
                try {
                    // A non-2xx response counts as a failure.
                    if (response.isSuccessful) {
                        // A 2xx reply with no body throws here; the catch below only prints it, so
                        // the progress dialog is already hidden but no toast appears.
                        val commentsModel: CommentsModel = response.body()!!
                        // Only the exact status "success" clears the form; any other value shows
                        // the failure toast and keeps the fields.
                        if (commentsModel.comments_status == "success") {
                            clearAllField()
                            Toast.makeText(mainActivity,resources.getString(R.string.hi_q_bhej_diya),Toast.LENGTH_SHORT).show()
                        } else {
                            Toast.makeText(mainActivity, resources.getString(R.string.hi_not_success_comments), Toast.LENGTH_SHORT).show()
                        }
                    } else onFailure(call, Exception("HTTP ${response.code()}"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Also called directly from onResponse for non-2xx codes, so hideProgress may run
            // twice for one call.
            override fun onFailure(call: Call<CommentsModel>, t: Throwable) {
                hideProgress()
                Log.e(ContentValues.TAG, "Unable to submit post to API.")
                Toast.makeText(mainActivity, resources.getString(R.string.hi_not_success_comments), Toast.LENGTH_SHORT).show()
            }
        })

    }

    /**
     * Non-cancelable, so it stays until hideProgress runs from one of the callbacks.
     */
    fun showProgress(text: String) {
        progress= ProgressDialog(mainActivity)
        progress?.setMessage(text)
        progress?.isIndeterminate=false
        progress?.setCancelable(false)
        progress?.show()
    }
    /**
     * Does nothing if no dialog was created or it is already dismissed, so the second call on the
     * non-2xx path has no effect.
     */
    fun hideProgress() {
        if (progress != null)
            if (progress!!.isShowing())
                progress?.dismiss()
    }

}
