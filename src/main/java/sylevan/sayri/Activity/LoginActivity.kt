/*
 * Drives the login screen: it checks the typed email and password locally, sends them to the login
 * endpoint and, when the reply reports success, stores the first user record in MyPreference. It
 * then finishes with a result for the caller, using the "from" extra to choose between two result
 * codes and returning that extra as "message". A blocking progress dialog is shown before the
 * request and hidden in both callbacks. Other buttons open password recovery, registration (which
 * also closes this screen) or the ActWebData screen.
 */
package sylevan.sayri.Activity

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.Toast

import kotlinx.android.synthetic.main.activity_login_user.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sylevan.sayri.Model.LoginModel
import sylevan.sayri.R
import sylevan.sayri.Server.APIService
import sylevan.sayri.Utils.ApiUtils
import sylevan.sayri.Utils.Globals
import sylevan.sayri.Utils.MyPreference

class LoginActivity : Activity(), View.OnClickListener {

    /**
     * Read from the "from" extra and may be null; a null value does not match "chat", so it yields
     * result code 2002.
     */
    private var fromPage: String? = null
    private var progress: ProgressDialog? = null
    private lateinit var mAPIService: APIService

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_user)
        fromPage = intent.getStringExtra("from")
        setInitViews()
    }

    private fun setInitViews() {
        fab.typeface = Globals.AppsBoldFont
        fab_forg_paswrd.typeface = Globals.AppsBoldFont
        txt_not_account_link.typeface = Globals.AppsBoldFont
        et_login_mobile.typeface = Globals.AppsSemiBoldFont
        et_login_password.typeface = Globals.AppsSemiBoldFont
        header_name.typeface = Globals.AppsBoldFont
        txt_login_user.typeface = Globals.AppsBoldFont
        txt_tc?.typeface = Globals.AppsFont

        fab.setOnClickListener(this)
        fab_forg_paswrd.setOnClickListener(this)
        login_bottom_layout.setOnClickListener(this)
        txt_tc!!.setOnClickListener(this)
        // Assigned here, so it is set before any click can reach callToLoginServer.
        mAPIService = ApiUtils.getAPIService()
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.fab -> getLoginData()
            R.id.fab_forg_paswrd -> startActivity(Intent(this@LoginActivity, ForgotPasswordActivity::class.java))
            R.id.login_bottom_layout -> {
                startActivity(Intent(this, RegistrationActivity::class.java))
                overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
                // Closing login here means back navigation from registration skips this screen.
                finish()
            }
            R.id.txt_tc -> {
                startActivity(Intent(this@LoginActivity, ActWebData::class.java))
                overridePendingTransition(R.anim.anim_enter, R.anim.anim_exit)
            }
        }
    }

    private fun getLoginData() {
        Globals.hideSoftKeyboard(this)
        val email = et_login_mobile.text.toString()
        val password = et_login_password.text.toString()
        // Only when both fields are empty is the single "fill all" message shown; otherwise the
        // checks run in order (email present, email valid, password present) and the first to fail
        // shows its own toast.
        if (TextUtils.isEmpty(email) && TextUtils.isEmpty(password)) {
            Toast.makeText(this, resources.getString(R.string.hi_fill_all_fieled), Toast.LENGTH_SHORT).show()
            return
        }
        if (!TextUtils.isEmpty(email)) {
            if (Globals.emailValidator(email)) {
                if (!TextUtils.isEmpty(password)) {
                    // Do Login from here...
                    callToLoginServer(email, password)
                } else
                    Toast.makeText(this, resources.getString(R.string.hi_password), Toast.LENGTH_SHORT).show()
            } else
                Toast.makeText(this, resources.getString(R.string.hi_invalid_email), Toast.LENGTH_SHORT).show()
        } else
            Toast.makeText(this, resources.getString(R.string.hi_enter_email_txt), Toast.LENGTH_SHORT).show()
    }

    private fun callToLoginServer(email: String, pswrd: String) {
        showProgress(resources.getString(R.string.hi_wait))
        mAPIService.login(email, pswrd).enqueue(object : Callback<LoginModel> {
            override fun onResponse(call: Call<LoginModel>, response: Response<LoginModel>) {
                // Hidden first, so the dialog goes away whatever happens in the parsing below.
                hideProgress()
                // An exception thrown below, such as from a null body or an empty UserData list,
                // is printed and swallowed, leaving the screen open with no message.
                try {
                    // For a non-2xx reply no message is shown and the user stays on the form.
                    if (response.isSuccessful) {
                        if (response.body()!!.Success == "true") {
                            Toast.makeText(this@LoginActivity, resources.getString(R.string.hi_login_success), Toast.LENGTH_SHORT).show()
                            MyPreference.setUserLogin(this@LoginActivity, true)
                            // Name, id, email and phone all come from UserData[0]; any further
                            // entries are ignored.
                            MyPreference.setUserName(this@LoginActivity, response.body()!!.UserData[0].name)
                            MyPreference.setUserId(this@LoginActivity, response.body()!!.UserData[0].user_id)
                            MyPreference.setUserEmail(this@LoginActivity, response.body()!!.UserData[0].email)
                            MyPreference.setUserPhone(this@LoginActivity, response.body()!!.UserData[0].phone)

                            // Report back to the caller which page requested the login
                            val lIntent = Intent()
                            lIntent.putExtra("message", fromPage)
                            if (fromPage.equals("chat", ignoreCase = true)) {
                                // For example, a caller that passed "Chat" gets 2001, while any
                                // other value, or none, gets 2002; both results carry fromPage
                                // under "message".
                                setResult(2001, lIntent)
                            } else setResult(2002, lIntent)
                            finish()
                        } else {
                            Toast.makeText(this@LoginActivity, resources.getString(R.string.hi_not_registered), Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            override fun onFailure(call: Call<LoginModel>, t: Throwable) {
                hideProgress()
                Log.e("ContentValues", "Unable to submit post to API.")
                Toast.makeText(this@LoginActivity, "Server error!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun showProgress(text: String) {
        // Each call builds a new dialog and overwrites the reference, so hideProgress can only
        // dismiss the most recent one.
        progress = ProgressDialog(this)
        progress?.setMessage(text)
        progress!!.isIndeterminate = false
        // Not cancelable, so the user must wait for a callback to call hideProgress.
        progress!!.setCancelable(false)
        progress!!.show()
    }

    fun hideProgress() {
        // Does nothing when showProgress has never run or the dialog is already closed.
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.dismiss()
            }
        }
    }
}
