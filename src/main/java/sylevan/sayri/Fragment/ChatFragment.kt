/*
 * A chat screen that loads the user's message history from a server into a RecyclerView and posts
 * new messages. When the view is created it fetches the history behind a progress dialog if a
 * connection is available, and shows a blocking alert otherwise. Sending trims the typed text,
 * posts it through addChatDataPost and clears the box; a "success" status triggers
 * chatDataPostAfter, which fetches the whole list again and refills the existing list in place.
 * The adapter and both fetch paths share chatArrayData, and mainActivity, set in onAttach, is the
 * context for the dialogs, toasts and preference lookups.
 */
package sylevan.sayri.Fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.ContentValues
import android.content.DialogInterface
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.analytics.HitBuilders
import com.google.android.gms.analytics.Tracker

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import sylevan.sayri.Activity.MainActivity
import sylevan.sayri.Model.ChatModel
import sylevan.sayri.MyApplication
import sylevan.sayri.R
import sylevan.sayri.Server.APIService
import sylevan.sayri.Utils.ApiUtils
import sylevan.sayri.Utils.Constant
import sylevan.sayri.Utils.Globals
import sylevan.sayri.Utils.MyPreference

class ChatFragment : Fragment() {

    internal lateinit var appsview: View
    private var mAPIService: APIService? = null
    private var progress: ProgressDialog? = null
    internal var mainActivity: MainActivity? = null
    private var listView: RecyclerView? = null
    /**
     * The list the adapter displays: setRecyclerAdapter replaces this reference and builds a new
     * adapter on it, while setRecyclerAdapterAfter changes its contents in place so the bound
     * adapter sees them.
     */
    private var chatArrayData = ArrayList<ChatModel>()
    private var adapter: ChatListRecyclerAdapter? = null
    private var chatEditText: EditText? = null
    private var chatPostData: String? = null
    private var chatSendBtn: TextView? = null
    private var mTracker: Tracker? = null
    /**
     * Kept so each dialog's Close handler can dismiss the dialog it belongs to.
     */
    private var alertbox: androidx.appcompat.app.AlertDialog? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        appsview = inflater.inflate(R.layout.fragment_chat, container, false)
        activity!!.title = resources.getString(R.string.hi_title_dashboard)
        listView = appsview.findViewById<RecyclerView>(R.id.list_chat)
        chatEditText = appsview.findViewById<EditText>(R.id.chat_edittext)
        chatEditText?.setTypeface(Globals.AppsSemiBoldFont)
        chatSendBtn = appsview.findViewById<TextView>(R.id.chat_send_btn)
        mAPIService = ApiUtils.getAPIService()
        // The history is requested only when a connection is reported; otherwise a non-cancelable
        // alert is shown and the list stays empty.
        if (Globals.ConnectionDetector.isInternetAvailble()) {
            chatDataPost()
        } else {
            showMessage(Constant.Neterror)
        }

        chatSendBtn!!.setOnClickListener {
            sendUserChat()
        }
        // The host application is cast to MyApplication to obtain the analytics tracker that
        // onResume uses.
        val application = activity!!.application as MyApplication

        mTracker = application.getDefaultTracker()

        return appsview
    }


    /**
     * Builds a new adapter and vertical layout manager around the received list on every call, so
     * any earlier adapter is replaced rather than updated.
     */
    private fun setRecyclerAdapter(chatData: ArrayList<ChatModel>) {

        if (this.chatArrayData.size > 0) {
            this.chatArrayData = chatData
        }
        chatArrayData = chatData
        adapter = ChatListRecyclerAdapter(this.chatArrayData)
        val linearLayoutManager = LinearLayoutManager(mainActivity, LinearLayout.VERTICAL, false)
        listView!!.layoutManager = linearLayoutManager
        listView!!.adapter = adapter

    }


    /**
     * Keeps the same list object and adapter: the old contents are cleared, the new items copied
     * in one by one, and the adapter is notified; an adapter is built only if none exists yet.
     */
    private fun setRecyclerAdapterAfter(chatData: ArrayList<ChatModel>) {

        if (this.chatArrayData.size > 0) {
            this.chatArrayData.clear()
        }

        if(this.chatArrayData!=null){
            for (item in chatData){
                try {
                    this.chatArrayData.add(item)
                }catch (ignored:java.lang.Exception){}
            }

        }



        // Scrolls to the last index, so with five messages it moves to position 4, showing the
        // newest entry.
        listView!!.smoothScrollToPosition(chatArrayData.size-1)
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }else{
            adapter =
                ChatListRecyclerAdapter(chatArrayData)
            val linearLayoutManager = LinearLayoutManager(mainActivity, LinearLayout.VERTICAL, false)
            listView!!.layoutManager = linearLayoutManager
            listView!!.adapter = adapter
        }

    }


    /**
     * The host is cast to MainActivity, so attaching to any other activity type throws a
     * ClassCastException.
     */
    override fun onAttach(activity: Activity?) {

        mainActivity = activity as MainActivity?
        if (mainActivity != null) {
            mainActivity!!.setActionBarTitle(resources.getString(R.string.hi_title_dashboard))
        }
        super.onAttach(activity)
    }

    /**
     * The Close button dismisses the dialog only once a connection is reported, so while offline
     * the alert stays on screen.
     */
    fun showMessage(text: String) {
        alertbox = androidx.appcompat.app.AlertDialog.Builder(activity!!)
            .setMessage(text).setCancelable(false)
            .setPositiveButton("Close", DialogInterface.OnClickListener { arg0, arg1 ->
                if (Globals.ConnectionDetector.isInternetAvailble()) {
                    alertbox!!.dismiss()
                }
            }).show()
    }


    /**
     * Initial load: shows the wait dialog, requests the history for the stored user id and, only
     * when the body's Success field is "true", rebuilds the adapter; other responses just close
     * the dialog.
     */
    fun chatDataPost() {
        if (chatArrayData.isNotEmpty()) {
            chatArrayData.clear()
        }
        val wait = resources.getString(R.string.hi_wait)
        showProgress(wait)

        val userId = MyPreference.getUserId(mainActivity)

        mAPIService!!.chatDataPost(userId).enqueue(object : Callback<ChatModel> {
            override fun onResponse(call: Call<ChatModel>, response: Response<ChatModel>) {
                hideProgress()
                try {
                    if (response.isSuccessful) {
                        if (response.body()?.Success == "true") {
                            setRecyclerAdapter(response.body()!!.Data)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ChatModel>, t: Throwable) {
                hideProgress()
                Log.e(ContentValues.TAG, "Unable to submit post to API.")
            }
        })
    }


    /**
     * Refetch after a send: the same request as chatDataPost but without showing a dialog; the
     * hideProgress call in onResponse has no effect when no dialog is showing.
     */
    fun chatDataPostAfter() {


        val userId = MyPreference.getUserId(mainActivity)

        mAPIService!!.chatDataPost(userId).enqueue(object : Callback<ChatModel> {
            override fun onResponse(call: Call<ChatModel>, response: Response<ChatModel>) {
                hideProgress()
                try {
                    if (response.isSuccessful) {
                        if (response.body()?.Success == "true") {
                            setRecyclerAdapterAfter(response.body()!!.Data)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ChatModel>, t: Throwable) {
                Log.e(ContentValues.TAG, "Unable to submit post to API.")
            }
        })
    }


    /**
     * A body whose chat_status is "success" triggers a full refetch of the history; any other
     * status shows a toast, and a non-successful HTTP response shows nothing.
     */
    fun addChatDataPost(name: String, user_id: String, chatData: String) {

        mAPIService!!.sendChatDataPost(name, user_id, chatData).enqueue(object : Callback<ChatModel> {
            override fun onResponse(call: Call<ChatModel>, response: Response<ChatModel>) {

                try {
                    if (response.isSuccessful) {
                        if (response.body()?.chat_status == "success") {
                            chatDataPostAfter()
                        } else {
                            Toast.makeText(mainActivity, "Server error!", Toast.LENGTH_SHORT).show()
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }

            override fun onFailure(call: Call<ChatModel>, t: Throwable) {
                Log.e(ContentValues.TAG, "Unable to submit post to API.")
                // The box was cleared when the message was queued, so the unsent text goes back.
                chatEditText!!.setText(chatData)
                Toast.makeText(mainActivity, "Server error!", Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * Each call makes a new dialog and overwrites the reference, so hideProgress can only dismiss
     * the most recent one.
     */
    fun showProgress(text: String) {
        progress = ProgressDialog(mainActivity)
        progress!!.setMessage(text)
        progress!!.isIndeterminate = false
        progress!!.setCancelable(false)
        progress!!.show()
    }

    /**
     * Checks both null and isShowing, so calling it when no dialog was shown, or twice, does
     * nothing.
     */
    fun hideProgress() {
        if (progress != null) {
            if (progress!!.isShowing) {
                progress!!.dismiss()
            }
        }
    }

    /**
     * Wraps the text in an HTML font tag, for example ("hi", "#ff0000") gives <font
     * color=#ff0000>hi</font>.
     */
    private fun getColoredSpanned(text: String, color: String): String {
        return "<font color=$color>$text</font>"
    }

    /**
     * Unlike showMessage, Close here dismisses regardless of connection state.
     */
    fun showInternetMessage(text: String) {
        alertbox = androidx.appcompat.app.AlertDialog.Builder(mainActivity!!)
            .setMessage(text).setCancelable(false)
            .setPositiveButton("Close", DialogInterface.OnClickListener { arg0, arg1 ->
                alertbox!!.dismiss()
            }).show()
    }


    /**
     * Renders each ChatModel with one of two row layouts, chosen through getItemViewType.
     */
    inner class ChatListRecyclerAdapter(private val dataSet: ArrayList<ChatModel>) : RecyclerView.Adapter<ChatListRecyclerAdapter.MyViewHolder>() {

        /**
         * View type 1 inflates chat_list_user; every other type inflates chat_list_admin.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

            val view: View

            if (viewType == 1) {
                view = LayoutInflater.from(parent.context).inflate(R.layout.chat_list_user, parent, false)
            } else {
                view = LayoutInflater.from(parent.context).inflate(R.layout.chat_list_admin, parent, false)
            }

            return MyViewHolder(view)
        }

        /**
         * Fills the row's name and text from the model at that position; the layout was already
         * chosen from the same position's view type.
         */
        override fun onBindViewHolder(holder: MyViewHolder, listPosition: Int) {

            val message = holder.message
            val name = holder.name

            message.text = dataSet[listPosition].message
            name.text = dataSet[listPosition].name
        }

        override fun getItemCount(): Int {
            return dataSet.size
        }

        /**
         * Messages whose user_id equals "1001" get type 2 and thus the admin layout; all other
         * messages, including ones with a null id, get type 1 and the user layout.
         */
        override fun getItemViewType(position: Int): Int {

            return if (dataSet[position].user_id == "1001") {
                2
            } else {
                1
            }
        }

        /**
         * Looks up the name and text views once per holder and applies the shared semibold font,
         * so binding only sets text.
         */
        inner class MyViewHolder(internal var view: View) : RecyclerView.ViewHolder(view) {
            internal var name: TextView
            internal var message: TextView

            init {
                name = view.findViewById<TextView>(R.id.chat_name)
                name.setTypeface(Globals.AppsSemiBoldFont)
                message = this.view.findViewById<TextView>(R.id.chat_text)
                message.setTypeface(Globals.AppsSemiBoldFont)
            }
        }
    }


    /**
     * Reads the user id and name from preferences and sends only non-empty text; empty input shows
     * a toast instead.
     */
    private fun sendUserChat() {
        chatPostData = chatEditText!!.text.toString().trim { it <= ' ' }
        val user_id = MyPreference.getUserId(mainActivity)
        val user_name = MyPreference.getUserName(mainActivity)

        // The text is trimmed before the emptiness check; trim removes leading and trailing
        // characters at or below a space.
        if (!TextUtils.isEmpty(chatPostData)) {
            addChatDataPost(user_name, user_id, chatPostData!!)
            // The box is cleared as soon as the request is queued, before any reply arrives.
            chatEditText!!.setText("")
        } else {
            Toast.makeText(mainActivity, mainActivity!!.resources.getString(R.string.hi_likhe), Toast.LENGTH_SHORT).show()
        }
    }

    override fun onDestroyView() {
        // A load still in flight must not leave its dialog on a destroyed window.
        hideProgress()
        super.onDestroyView()
    }

    /**
     * A screen view is sent only when a connection is reported and the tracker exists; mTracker is
     * assigned in onCreateView, which runs before onResume.
     */
    override fun onResume() {
        super.onResume()
        if (Globals.ConnectionDetector.isInternetAvailble()) {
            if (mTracker != null) {
                mTracker!!.setScreenName("CHAT Activity :  CHAT_PAGE")
            }

            if (mTracker != null) {
                mTracker!!.send(HitBuilders.ScreenViewBuilder().build())
            }
        }
    }
}
