/*
 * Lets the user caption a video, tie it to a category and send it to the server as a multipart
 * POST. onCreate builds a progress dialog and fetches categories with Volley; the response fills
 * categoriesArray and games, and picking a suggestion in the game field sets selectedCategoryID.
 * onStart takes the video path and size from the intent extras and shows a Glide thumbnail. The
 * upload button checks caption and category, then onFilePicked queues the upload and closes the
 * activity. The nested AsyncTask, the Volley form post in savePost and the Base64 helper are
 * further ways to send or prepare the same video.
 */
package com.torvenia.trophy

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.AsyncTask
import android.os.Bundle
import android.util.Base64
import android.util.Log
import android.view.View
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.android.volley.DefaultRetryPolicy
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvenia.trophy.ApiStructure.AndroidMultiPartEntity
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.ApiStructure.StringBody
import com.torvenia.trophy.Managers.ADD_POST
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.CATEGORIES
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Models.CategoryObjectModel
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

import kotlinx.android.synthetic.main.activity_upload_two.*

import net.gotev.uploadservice.protocols.multipart.MultipartUploadRequest

import org.apache.http.client.ClientProtocolException
import org.apache.http.client.HttpClient
import org.apache.http.client.methods.HttpPost
import org.apache.http.entity.mime.content.FileBody
import org.apache.http.impl.client.DefaultHttpClient
import org.apache.http.util.EntityUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class UploadActivityTwo : AppCompatActivity() {

    /**
     * Filled in onStart from the "videoSize" extra; Bundle.getLong yields 0 when that key is
     * absent.
     */
    var videoSize = 0L
    var totalSize = 0L
    /**
     * Written only by convertToBase64, after its stream has been closed.
     */
    var videoBase64String = ""
    /**
     * Path from the "videoFileAbsolutePath" extra, or empty without it; it is the Glide source and
     * the file handed to each upload path.
     */
    var filePathToBeSent = ""
    /**
     * An empty string means no category has been chosen, and the upload button refuses to send
     * while it stays empty.
     */
    var selectedCategoryID = ""
    val adaptor = GroupAdapter<GroupieViewHolder>()
    /**
     * Appended to by getCategories; titles are copied into games in the same order.
     */
    var categoriesArray: ArrayList<CategoryObjectModel> = ArrayList()
    var selectedCategory: CategoryObjectModel = CategoryObjectModel()

    /**
     * The dialog and its views are shared with UploadFileToServer, which shows the dialog, updates
     * the bar and text and dismisses it.
     */
    var progress: Dialog? = null
    var circularProgressbar: ProgressBar? = null
    var tv: TextView? = null
    var mProgress: ProgressBar? = null



    /**
     * Backs the ArrayAdapter of the game name field, so suggestions come from category titles.
     */
    val games = arrayListOf<String>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_two)
        // The dialog is built here but not shown; setCancelable(false) keeps the back key from
        // dismissing it while an upload runs.
        progress = Dialog(this, android.R.style.ThemeOverlay_Material_Dialog_Alert)
        progress!!.setContentView(R.layout.progress_dialog_circle)
        circularProgressbar = progress!!.findViewById(R.id.circularProgressbar)
        tv = progress!!.findViewById(R.id.tv)
        val drawable = resources.getDrawable(R.drawable.circular)
        // Looks up the same view as circularProgressbar, so both fields refer to one ProgressBar.
        mProgress = progress!!.findViewById(R.id.circularProgressbar) // Your Circular Progress
        // Starts at 0 of 100 with the secondary track full; UploadFileToServer later changes max
        // to 1024.
        mProgress!!.progress = 0 // Main Progress
        mProgress!!.secondaryProgress = 100 // Secondary Progress
        mProgress!!.max = 100 // Maximum Progress
        mProgress!!.progressDrawable = drawable // Set the Drawable
        progress!!.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        progress!!.setCancelable(false)

        // getCategories shows the indicator again at once and hides it when its request ends.
        avi.visibility = View.GONE

        getCategories()

        searchRecyclerView.visibility = View.GONE

        uploadTwoActivityBackButtonOutlet.setOnClickListener {
            finish()
        }


        uploadTwoActivityUploadImageOutlet.setOnClickListener {

            // The caption is checked before the category, so with both missing only "Write
            // Description" appears.
            if (uploadTwoActivityCaptionField.text.isEmpty()) {
                Toast.makeText(this, "Write Description", Toast.LENGTH_LONG).show()
            } else if (selectedCategoryID == "") {
                Toast.makeText(this, "Choose Category", Toast.LENGTH_LONG).show()
            } else {
                onFilePicked()
            }
        }


        // The adapter wraps the games list itself, which getCategories fills once the response
        // arrives.
        val adapter = ArrayAdapter(this,android.R.layout.simple_list_item_1,games)
        uploadTwoActivityGameNameField.setAdapter(adapter)
        // With a threshold of 1, suggestions appear after one typed character.
        uploadTwoActivityGameNameField.threshold=1
        uploadTwoActivityGameNameField.setOnClickListener {
            uploadTwoActivityGameNameField.showDropDown()
        }
        // The chosen entry is matched by title, not position; if two categories share a title, the
        // later one's ID wins because the loop does not stop at the first match.
        uploadTwoActivityGameNameField.setOnItemClickListener{parent, arg1, pos, l ->
            for (i in 0 until categoriesArray.size){
                if(categoriesArray.get(i).title == uploadTwoActivityGameNameField.text.toString()){
                    selectedCategoryID = categoriesArray.get(i).categoryID
                }
                Log.e("SelectedID",selectedCategoryID)
            }

        }

    }

    override fun onStart() {
        super.onStart()
        // Without extras the path stays empty and no thumbnail is loaded.
        if (intent.extras != null) {

            val videoFileAbsolutePath = intent.extras?.getString("videoFileAbsolutePath") ?: ""
            Log.e("filePathToBeSent",filePathToBeSent+"  aslkdjasd")
            // The !! only guards the extras object, which was checked above.
            videoSize = intent.extras?.getLong("videoSize")!!.toLong()
            Log.e("sizee",videoSize.toString())
            filePathToBeSent = videoFileAbsolutePath
            Glide.with(this)
                .load(filePathToBeSent)
                .apply(RequestOptions().centerCrop())
                .into(uploadTwoActivitySelectedImage);
        }
    }

    /**
     * Leaves selectedCategory unchanged when no title matches; with duplicate titles the last
     * match wins.
     */
    private fun getSelectedCategoryObj(stringToCompare: String){
        categoriesArray.forEach { category ->
            if (category.title == stringToCompare) {
                selectedCategory = category
            }
        }
    }




    /**
     * Each call appends to categoriesArray and games without clearing them; here it runs once,
     * from onCreate.
     */
    private fun getCategories() {
        avi.visibility = View.VISIBLE
        val url: String = BASE_URL + CATEGORIES
        println(url)
        val queue = ApiModelClass.getQueue(this)
        val postResponse: StringRequest = object : StringRequest(
            Request.Method.GET, url,
            Response.Listener<String?> { response ->
                avi.visibility = View.GONE
                Log.d("API RESPONSE: ", "Response in string: $response")
                val requiredData = JSONObject(response)
                println(requiredData)
                // The "status" field of the JSON body is tested, separate from the HTTP status,
                // which Volley has already accepted.
                if (requiredData.getInt("status") == 200) {
                    val resultResponse: JSONArray = requiredData.getJSONArray("categories")
                    println(resultResponse)
                    for (i in 0 until resultResponse.length()) {
                        // Each element is turned back into text and parsed as its own JSONObject
                        // before parseCategoryData reads it.
                        val item = resultResponse[i].toString()
                        val json = JSONObject(item) // get the postjson
                        categoriesArray.add(CategoryObjectModel().parseCategoryData(json))
                    }
                    // Runs after all categories are parsed, so games[i] is the title of
                    // categoriesArray[i].
                    for(i in 0 until categoriesArray.size ){
                        games.add(categoriesArray.get(i).title)
                        Log.e("Games",categoriesArray.get(i).categoryID)
                    }


                } else {
                    Toast.makeText(
                        this@UploadActivityTwo,
                        "Error in getCategories API",
                        Toast.LENGTH_LONG
                    ).show()
                }
            },
            Response.ErrorListener { error ->
                avi.visibility = View.GONE
                Toast.makeText(this@UploadActivityTwo, error.toString(), Toast.LENGTH_LONG)
                    .show()
            }) {
            // Each request reads the token from shared preferences afresh and sends it in the
            // Verifytoken header, falling back to the literal "Default Token".
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                val sharedPreferences = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                var userToken = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")
                params["Verifytoken"] = userToken ?: "Default Token"
                return params
            }
        }
        queue.add(postResponse)
    }

    /**
     * startUpload hands the request to the upload service and returns, so the activity finishes
     * right away and this method never sees the server's reply.
     */
    fun onFilePicked(){

        val sharedPreferences = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
        val token = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")

        MultipartUploadRequest(this, BASE_URL + ADD_POST)
            .setMethod("POST")
            .addParameter("MultipartImage", "true" )
            .addParameter("UserID", sharedPreferences.getString("UserID","").toString())
            .addParameter("Description", uploadTwoActivityCaptionField.text.toString())
            .addParameter("CategoryID",selectedCategoryID)
            .addHeader("Verifytoken",token ?: "Default Token")
            .addFileToUpload(filePathToBeSent, "PostVideo")
            .startUpload()
        finish()
    }



    /**
     * Returns the categoriesArray instance itself for any text, so changes made to the result
     * change the activity's list.
     */
    fun filterGames(text: String): List<CategoryObjectModel> {
        val filteredList = categoriesArray
        return filteredList
    }



    /**
     * Streams the file through Base64OutputStream in 10240-byte reads; Base64.DEFAULT adds line
     * breaks, so a 3000-byte file gives 4000 encoded characters plus newlines.
     */
    private fun convertToBase64(file: String) {
        val iStream: InputStream = FileInputStream(file)
        val bufferSize = 10240
        val buffer = ByteArray(bufferSize)
        val output = ByteArrayOutputStream()
        val encoder = Base64.DEFAULT
        val out = android.util.Base64OutputStream(output, encoder)
        var count = 0
        try {
            while (iStream.read(buffer).also { count = it } != -1) {
                out.write(buffer, 0, count)
            }
        } catch (e: IOException) {
            e.printStackTrace()
            Log.e("covertToBase64Exception", Unit.toString())
            return
        } finally {
            iStream.close()
        }
        // Closing flushes the last one or two pending bytes with their padding, so the string must
        // be read only after this call.
        out.close()
        videoBase64String = output.toString()
        Log.e("VideoString", videoBase64String)
    }

    /**
     * Sends the fields as a URL-encoded Volley form, with PostVideo carrying the file path text
     * rather than the file's bytes.
     */
    private fun savePost() {
        // The button is disabled and the indicator shown before the request is queued; only a
        // status of 200 in the body finishes the activity.
        uploadTwoActivityUploadImageOutlet.isEnabled = false
        avi.visibility = View.VISIBLE

        val url: String = BASE_URL + ADD_POST
        println(url)

        val queue: RequestQueue = ApiModelClass.getQueue(this)
        val postResponse: StringRequest = object : StringRequest(
            Request.Method.POST, url,
            Response.Listener<String> { response ->
                avi.visibility = View.GONE
                println(response)
                val requiredData = JSONObject(response)
                if (requiredData.getInt("status") == 200) {
                    Toast.makeText(this@UploadActivityTwo, "Post Uploaded Successfully", Toast.LENGTH_SHORT)
                        .show()
                    finish()
                } else {
                    Toast.makeText(this@UploadActivityTwo, "Error in savePost API", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                avi.visibility = View.GONE
                Toast.makeText(this@UploadActivityTwo, error.toString(), Toast.LENGTH_LONG).show()
            }) {
            override fun getHeaders(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                val sharedPreferences = getSharedPreferences(
                    GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE
                )
                var userToken =
                    sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")
                params["Verifytoken"] = userToken ?: "Default Token"
                return params
            }

            override fun getParams(): Map<String, String> {
                val params: MutableMap<String, String> = HashMap()
                val loggedInUser = globalUserProfile
                params["UserID"] = loggedInUser?.userID ?: ""
                params["Description"] = uploadTwoActivityCaptionField.text.toString()
                params["PostVideo"] = filePathToBeSent
                params["CategoryID"] = selectedCategoryID
                println(params)
                Log.e("PostParams",params.toString())
                return params
            }
        }
        // Sets a 0 ms initial timeout, keeping Volley's default retry count and backoff
        // multiplier.
        postResponse.retryPolicy = DefaultRetryPolicy(
            0,
            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT
        )
        queue.add(postResponse)
    }



    /**
     * A nested, non-inner class, so it reaches the activity, dialog and views only through the
     * constructor arguments; totalSize is the byte count used to scale progress.
     */
    class UploadFileToServer(activityTwo: Activity, video: String, val selectedCategoryID: String,var progress: Dialog,var circularProgressbar: ProgressBar, var tv: TextView, var mProgress: ProgressBar,var totalSize:Long ) :
        AsyncTask<Void, Int, String>() {

        val activity: Activity = activityTwo
        val videoString: String = video

        /**
         * Runs on the main thread before doInBackground, disabling the button so a second upload
         * cannot start.
         */
        override fun onPreExecute() {
            activity.uploadTwoActivityUploadImageOutlet.isEnabled= false
            progress.show()
            super.onPreExecute()
        }

        /**
         * Values arrive on a 0 to 1024 scale: 512 gives d = 0.5 and "50%", while 1024 gives "100"
         * and the text "Finalising"; any exception here is swallowed.
         */
        override fun onProgressUpdate(vararg progress: Int?) {
            try {

                // ProgressBar clamps progress to this max, so no published value shows more than
                // 100 percent.
                mProgress.max = 1024
                mProgress.progress = progress[0]!!

                val d = mProgress.progress.toDouble()/1024
                var t = d.toString()
                var r = (100f*d).toInt().toString()

                Log.e("Progress",t+"       "+r)

                if (r =="100"){
                    tv.text = "Finalising"
                }
                else{
                    tv.text = r+"%"
                }


            }
            catch (e:Exception){

            }
        }

        override fun doInBackground(vararg p0: Void?): String {
            return uploadFile()
        }

        /**
         * Returns the response body on HTTP 200, a message naming the status code otherwise, or
         * the exception text on protocol or I/O errors; onPostExecute parses whichever comes back.
         */
        fun  uploadFile():String{
            var responseString = ""
            val client: HttpClient = DefaultHttpClient()
            val httppost = HttpPost(BASE_URL + ADD_POST)
            try {
                val entity  = AndroidMultiPartEntity(
                    AndroidMultiPartEntity.ProgressListener { num ->

                        publishProgress((num * 1024.0 / totalSize).toInt())

                    })
                val sourceFile = File(videoString)

// Adding file data to http body
                entity.addPart("PostVideo", FileBody(sourceFile))
                val loggedInUser = globalUserProfile
                entity.addPart( "UserID",
                    StringBody((loggedInUser?.userID ?: "")))
                entity.addPart( "Description",
                    StringBody( activity.uploadTwoActivityCaptionField.text.toString()))
                entity.addPart( "CategoryID",
                    StringBody( selectedCategoryID))
                entity.addPart( "MultipartImage",
                    StringBody( "true"))

                httppost.entity = entity
                val sharedPreferences = activity.getSharedPreferences(
                    GET_SHARED_PREFERENCES,
                    SHARED_PREFERENCES_PRIVATE_MODE
                )
                var userToken =
                    sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")

                // The token header matches the Volley requests, including the "Default Token"
                // fallback.
                httppost.setHeader("Verifytoken", userToken ?: "Default Token")
                val response = client.execute(httppost)
                val r_entity = response.entity
                val statusCode = response.statusLine.statusCode
                // For a status other than 200 the body is not read, and the message is not JSON,
                // so onPostExecute treats it as a failure.
                responseString = if (statusCode == 200) {
                    // Server response
                    EntityUtils.toString(r_entity)
                } else {
                    "Error occurred! Http Status Code: $statusCode"
                }
            } catch (e: ClientProtocolException) {
                responseString = e.toString()
            } catch (e: IOException) {
                responseString = e.toString()
            } finally {
                // Shuts the client's connections down whether the request succeeded or threw.
                client.connectionManager.shutdown()
            }

            return responseString
        }

        override fun onPostExecute(result: String?) {
            Log.e("ResponseResult", "Response from server: $result")
            super.onPostExecute(result)
            try {
                // Only a JSON body whose "status" is 200 closes the activity. Any other answer, such
                // as uploadFile's non-200 message, dismisses the dialog, shows the answer and lets
                // the user try again.
                if (JSONObject(result).getInt("status") == 200) {
                    progress.dismiss()
                    activity.finish()
                } else {
                    throw JSONException(result)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                progress.dismiss()
                // Re-enables the button that onPreExecute disabled, so the user can start another
                // upload after a failure.
                activity.uploadTwoActivityUploadImageOutlet.isEnabled = true
                Toast.makeText(activity, result, Toast.LENGTH_LONG).show()
            }
        }

    }


}
