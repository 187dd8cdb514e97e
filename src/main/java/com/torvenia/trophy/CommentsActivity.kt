/*
 * Shows the comments of the post held in the file-level postObject and lets the user add a
 * comment. onCreate fills a Groupie adapter with one CommentsCell per existing comment and scrolls
 * to the last one. The send button calls saveComment, which POSTs the text with Volley. On a
 * status-200 reply the returned comment is added to both postObject.comments and the adapter, so
 * the two stay the same length and size-1 is the new cell's index.
 */
package com.torvenia.trophy

import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SAVE_COMMENT
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.CommentsObjectModel
import com.torvenia.trophy.Models.PostObjectModel
import com.wang.avi.AVLoadingIndicatorView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import org.json.JSONObject

class CommentsActivity : AppCompatActivity() {

    /**
     * Kept as a field so saveComment's response listener appends to the same adapter that onCreate
     * attached.
     */
    val adaptor = GroupAdapter<GroupieViewHolder>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comments)

        val avi: AVLoadingIndicatorView = findViewById(R.id.avi)
        avi.visibility = View.GONE

        val commentsRecyclerView: RecyclerView = findViewById(R.id.commentsRecyclerView)
        commentsRecyclerView.adapter = adaptor

        val sendButtonCardView: CardView = findViewById(R.id.sendButtonCardView)
        sendButtonCardView.setOnClickListener {
            val writeComment: EditText = findViewById(R.id.writeComment)
            // Only a zero-length field is blocked; text made only of spaces still passes and is
            // sent.
            if (writeComment.text.isNotEmpty()){
                saveComment()
            }
        }

        // This guard keeps the delayed scroll below from targeting position -1.
        if (postObject.comments.isNotEmpty()){

            for (i in 0 until postObject.comments.size){
                adaptor.add(CommentsCell(postObject.comments[i], this))
            }

            // The scroll runs 500 ms later instead of at once, after all cells have been added;
            // with 4 comments it moves to index 3.
            Handler().postDelayed({
                val commentsRecyclerView: RecyclerView = findViewById(R.id.commentsRecyclerView)
                commentsRecyclerView.smoothScrollToPosition(postObject.comments.size-1)
            }, 500)

        }


    }


    private fun saveComment() {
        val avi: AVLoadingIndicatorView = findViewById(R.id.avi)
        // The button stays disabled until either listener runs, so a second tap can't queue
        // another request while this one is pending.
        avi.visibility = View.VISIBLE
        val sendButtonCardView: CardView = findViewById(R.id.sendButtonCardView)
        sendButtonCardView.isEnabled = false

        val url = BASE_URL + SAVE_COMMENT

        val queue = ApiModelClass.getQueue(this)

        val stringRequest = object: StringRequest(Request.Method.POST, url,
            Response.Listener<String> { response ->
                sendButtonCardView.isEnabled = true
                val writeComment : EditText = findViewById(R.id.writeComment)
                writeComment.text.clear()
                avi.visibility = View.GONE
                Log.d("API RESPONSE: ","Response in string: $response")
                val jsonObject = JSONObject(response.toString())
                // Success is judged by the status field in the JSON body; any other value shows a
                // toast, and the typed text has already been cleared above.
                if (jsonObject.getInt("status") == 200){
                    println("SUCCESSSssssSSSSsssSSSSsSsssSSSsss")

                    // The saved comment is taken from the first element of the data array.
                    val commentObject = jsonObject.getJSONArray("data").getJSONObject(0)
                    val comment = CommentsObjectModel().parseSingleCommentData(commentObject)
                    // Adding to the model first makes comments.size count the new entry, so size-1
                    // is the index of its cell.
                    postObject.comments.add(comment)

                    adaptor.add(CommentsCell(comment, this))

                    val commentsRecyclerView: RecyclerView = findViewById(R.id.commentsRecyclerView)
                    commentsRecyclerView.smoothScrollToPosition(postObject.comments.size-1)

                }else{
                    Toast.makeText(this, "Error in likePost API", Toast.LENGTH_LONG).show()
                }

            }, Response.ErrorListener { error ->
                sendButtonCardView.isEnabled = true
                avi.visibility = View.GONE
                Toast.makeText(this,error.toString(), Toast.LENGTH_LONG).show()
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                val sharedPreferences = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                // When no token is stored, the header carries the literal fallback Default Token.
                val token = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")
                if (token != null) {
                    params["Verifytoken"] = token
                }else{
                    params["Verifytoken"] = "Default Token"
                }
                return params
            }
            override fun getParams(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                // With no globalUserProfile, UserID is sent as an empty string.
                params["UserID"] = globalUserProfile?.userID ?: ""
                params["PostID"] = postObject.postID
                // The text is read when Volley builds the body. The field is cleared only in the
                // response listener, after that has happened.
                val writeComment : EditText = findViewById(R.id.writeComment)
                params["Comment"] = writeComment.text.toString()
                return params
            }

        }

        queue.add(stringRequest)
    }


}

/**
 * The post this screen shows and extends, kept at file level. onCreate and getParams read it
 * directly, so it must hold the target post before the activity starts.
 */
var postObject = PostObjectModel()
