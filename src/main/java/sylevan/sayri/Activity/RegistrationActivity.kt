/*
 * Runs the sign-up screen. It styles the form, routes taps, checks the five fields in a fixed
 * order and sends valid input asynchronously through APIService. The server's user_status reply
 * picks between opening LoginActivity and showing a toast. setInitViews must run before any
 * request, because callToRegistrationServer force-unwraps mAPIService. The progress field links
 * showProgress, called before the request, with hideProgress, called from both callbacks.
 */
package sylevan.sayri.Activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sylevan.sayri.Model.RegistrationModel
import sylevan.sayri.R
import sylevan.sayri.Server.APIService
import sylevan.sayri.Utils.ApiUtils
import sylevan.sayri.Utils.Globals

class RegistrationActivity : Activity(), View.OnClickListener {

    /**
     * Stays null until setInitViews assigns it from ApiUtils, so a registration attempt before
     * onCreate would throw on the !! dereference.
     */
    private var mAPIService: APIService? = null
    /**
     * Holds only the most recent dialog: each showProgress call builds a new one and overwrites
     * this field, so hideProgress can reach just that latest instance.
     */
    private var progress: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_register_user)
        setInitViews()
    }

    /**
     * Applies the shared Globals typefaces to every form view, then obtains the API service. Click
     * listeners are attached only after that, so a tap that starts a request always finds
     * mAPIService set.
     */
    private fun setInitViews() {

        val fab = findViewById<Button>(R.id.fab)
        fab.typeface = Globals.AppsBoldFont

        val header_name = findViewById<TextView>(R.id.header_name)
        header_name.typeface = Globals.AppsBoldFont

        val txt_already_account_link = findViewById<TextView>(R.id.txt_already_account_link)
        txt_already_account_link.typeface = Globals.AppsBoldFont

        val txt_register_user_info = findViewById<TextView>(R.id.txt_register_user_info)
        txt_register_user_info.typeface = Globals.AppsFont

        val text_profile = findViewById<TextView>(R.id.text_profile)
        text_profile.typeface = Globals.AppsBoldFont

        val et_profile_name = findViewById<EditText>(R.id.et_profile_name)
        et_profile_name.typeface = Globals.AppsSemiBoldFont

        val et_profile_email = findViewById<EditText>(R.id.et_profile_email)
        et_profile_email.typeface = Globals.AppsSemiBoldFont

        val et_profile_password = findViewById<EditText>(R.id.et_profile_password)
        et_profile_password.typeface = Globals.AppsSemiBoldFont

        val et_profile_phone = findViewById<EditText>(R.id.et_profile_phone)
        et_profile_phone.typeface = Globals.AppsSemiBoldFont

        val et_profile_gender = findViewById<EditText>(R.id.et_profile_gender)
        et_profile_gender.typeface = Globals.AppsSemiBoldFont

        val txt_tcregister = findViewById<TextView>(R.id.txt_tcregister)
        txt_tcregister.typeface = Globals.AppsFont

        mAPIService = ApiUtils.getAPIService()

        fab.setOnClickListener(this)
        findViewById<View>(R.id.register_bottom_layout).setOnClickListener(this)
        findViewById<View>(R.id.txt_tcregister).setOnClickListener(this)

    }

    /**
     * Dispatches on view id. The login route calls finish() so Back does not return to this form.
     * The terms route keeps this activity on the stack and plays the enter/exit animations.
     */
    override fun onClick(v: View) {
        when (v.id) {

            R.id.fab -> getRegistrationData()

            R.id.txt_already_account_link, R.id.register_bottom_layout -> {
                val intent_login = Intent(this@RegistrationActivity, LoginActivity::class.java)
                startActivity(intent_login)
                finish()
            }

            R.id.txt_tcregister -> {
                val intent_tc = Intent(this@RegistrationActivity, ActWebData::class.java)
                startActivity(intent_tc)
                overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
            }
        }
    }

    private fun getRegistrationData() {
        Globals.hideSoftKeyboard(this@RegistrationActivity)
        val user_email = findViewById<EditText>(R.id.et_profile_email)
        val user_name = findViewById<EditText>(R.id.et_profile_name)
        val user_phone = findViewById<EditText>(R.id.et_profile_phone)
        val user_gender = findViewById<EditText>(R.id.et_profile_gender)
        val user_password = findViewById<EditText>(R.id.et_profile_password)

        // Empty fields yield empty strings rather than null, so the TextUtils.isEmpty checks below
        // see every field.
        val email = user_email.text.toString()
        val name = user_name.text.toString()
        val phone = user_phone.text.toString()
        val gendar = user_gender.text.toString()
        val password = user_password.text.toString()

        // Fires only when all five fields are empty. If just the name is blank, this is skipped
        // and the next branch reports the name instead.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(name) && TextUtils.isEmpty(phone) && TextUtils.isEmpty(gendar) && TextUtils.isEmpty(password)) {
            Toast.makeText(this, resources.getString(R.string.hi_fill_all_fieled), Toast.LENGTH_SHORT)
                .show()
            return
        } else if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, resources.getString(R.string.hi_naam_likhe), Toast.LENGTH_SHORT).show()
            return
        } else if (TextUtils.isEmpty(email)) {
            Toast.makeText(this, resources.getString(R.string.hi_email_likhe), Toast.LENGTH_SHORT).show()
            return
        } else if (!Globals.emailValidator(email)) {
            Toast.makeText(this, resources.getString(R.string.hi_invalid_email), Toast.LENGTH_SHORT).show()
            return
        } else if (TextUtils.isEmpty(password) || password.length <= 5) {
            Toast.makeText(this, resources.getString(R.string.hi_password_likhe), Toast.LENGTH_SHORT).show()
            return
        } else if (TextUtils.isEmpty(phone)) {
            Toast.makeText(this, resources.getString(R.string.hi_phone_likhe), Toast.LENGTH_SHORT).show()
            return
        } else if (TextUtils.isEmpty(gendar)) {
            Toast.makeText(this, resources.getString(R.string.hi_gender_likhe), Toast.LENGTH_SHORT).show()
            return
        } else
            callToRegistrationServer(
                name = name,
                email = email,
                phone = phone,
                gendar = gendar,
                password = password
            )

    }

    private fun callToRegistrationServer(name: String, email: String, phone: String, gendar: String, password: String) {
        showProgress(resources.getString(R.string.hi_save_data))
        // enqueue sends the request off the main thread, and Retrofit on Android delivers both
        // callbacks back on the main thread, so they can touch views and start activities
        // directly.
        mAPIService!!.registration(name, email, phone, gendar, password).enqueue(object : Callback<RegistrationModel> {

            override fun onResponse(call: Call<RegistrationModel>, response: Response<RegistrationModel>) {
                hideProgress()
                // A null body counts as not registered.
                try {
                    // A non-2xx status is passed to onFailure with the HTTP code wrapped in an
                    // exception, so the user sees the same generic error as for a network failure.
                    // Any exception thrown while handling the body is caught below and only
                    // printed.
                    if (response.isSuccessful) {
                        // Exact string match. Any other status, or a missing body, falls through
                        // to the duplicate check and then to the not-registered toast.
                        if (response.body()?.user_status == "success") {
                            Toast.makeText(
                                this@RegistrationActivity,
                                resources.getString(R.string.hi_success_registered),
                                Toast.LENGTH_SHORT
                            ).show()
                            val intent_register_loggedin =
                                Intent(this@RegistrationActivity, LoginActivity::class.java)
                            startActivity(intent_register_loggedin)
                            overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
                            // Finishing after starting LoginActivity removes the registration form
                            // from the back stack once sign-up succeeds.
                            finish()

                        } else if (response.body()?.user_status == "duplicate_user") {
                            Toast.makeText(
                                this@RegistrationActivity,
                                resources.getString(R.string.hi_already_registered),
                                Toast.LENGTH_SHORT
                            ).show()

                        } else {
                            Toast.makeText(
                                this@RegistrationActivity,
                                resources.getString(R.string.hi_not_registered),
                                Toast.LENGTH_SHORT
                            ).show()
                        }
                    } else onFailure(call, Exception("HTTP ${response.code()}"))

                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            // Called by Retrofit for transport errors and by onResponse for non-2xx replies. The
            // non-2xx path reaches hideProgress twice, which the isShowing guard makes harmless.
            override fun onFailure(call: Call<RegistrationModel>, t: Throwable) {
                hideProgress()
                Log.e(ContentValues.TAG, "Unable to submit post to API.")
                Toast.makeText(this@RegistrationActivity, "Server error!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * The dialog is non-cancelable, so the user cannot dismiss it while the request is pending;
     * only hideProgress closes it. Any failure while building or showing it is printed and
     * otherwise ignored.
     */
    fun showProgress(str: String) = try {
        progress = ProgressDialog(this)
        progress!!.setMessage(str)
        progress!!.isIndeterminate = false
        progress!!.setCancelable(false)
        progress!!.show()
    } catch (e: Exception) {
        e.printStackTrace()
    }

    /**
     * The null and isShowing checks let this run before any dialog exists or after one is already
     * dismissed without error. Exceptions from dismiss are printed, not rethrown.
     */
    fun hideProgress() { try {
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.dismiss()
            }
        }
    } catch (e: Exception) {
        e.printStackTrace()
    } }


}
