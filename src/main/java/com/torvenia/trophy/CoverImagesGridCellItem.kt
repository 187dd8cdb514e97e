/*
 * Shows one cover image in a grid cell and, when the image is tapped, posts it as the user's new
 * cover image to the profile update endpoint. bind loads BASE_URL_IMAGE plus the image path into
 * the cell with Glide and wires the tap to updateCover. updateCover shows the activity's avi
 * spinner and queues a Volley POST with a Verifytoken header and UserID and CoverImage form
 * fields. Either listener hides the spinner again. On a status of 200 the returned user_info
 * replaces globalUserProfile and the hosting activity is finished.
 */
package com.torvenia.trophy

import android.app.Activity
import android.util.Log
import android.view.View
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.BASE_URL_IMAGE
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.UPDATE_PROFILE
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.UserObjectModel
import com.wang.avi.AVLoadingIndicatorView
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import kotlinx.android.synthetic.main.search_screen_grid_cell.view.*
import org.json.JSONObject

/**
 * singleImage is a path relative to BASE_URL_IMAGE, and it is also the value sent as CoverImage.
 * mActivity must contain a view with id avi, because updateCover looks the spinner up in the
 * activity and not in the cell.
 */
class CoverImagesGridCellItem (val singleImage: String, val mActivity: Activity): Item<GroupieViewHolder>() {


    override fun bind(viewHolder: GroupieViewHolder, position: Int) {


        Glide
            .with(mActivity)
            .load(BASE_URL_IMAGE + singleImage)
            .apply(RequestOptions().centerCrop())
            .into(viewHolder.itemView.gameImageView)

        Log.e("CoverImage", "$BASE_URL_IMAGE$singleImage")


        viewHolder.itemView.gameImageView.setOnClickListener {

            // The activity is passed on, not the cell's view, because the request shows and hides
            // the activity's spinner and finishes the whole screen.
            updateCover(singleImage, mActivity)


        }








    }



    override fun getLayout(): Int {
        return R.layout.search_screen_grid_cell
    }


    private fun updateCover (singleImage: String, mActivity: Activity) {

        // The spinner is shown before the request is queued and hidden in both listeners, so it
        // stays visible until Volley answers.
        mActivity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.VISIBLE
        val final_url = "$BASE_URL$UPDATE_PROFILE"
        println(final_url)
        val queue = ApiModelClass.getQueue(mActivity)

        val stringRequest = object : StringRequest(
            Request.Method.POST, final_url,
            Response.Listener { response ->

                mActivity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE

                Log.d("API RESPONSE: ","Response in string: $response")

                val strResp = response.toString()
                val jsonObj: JSONObject = JSONObject(strResp)

                // A reply that arrives as a success but carries a status other than 200 is still
                // treated as a failure, and the profile and screen are left as they were.
                if(jsonObj.getInt("status") == 200) {

                    Toast.makeText(mActivity, jsonObj.getString("message"), Toast.LENGTH_LONG).show()
                    val userProfileObj = jsonObj.getJSONObject("user_info")
                    // Replaces the shared profile object, so later code that reads
                    // globalUserProfile sees the parsed user_info, including the new cover.
                    globalUserProfile = UserObjectModel().parseUserProfileData(userProfileObj)

                    mActivity.finish()


                }
                else {

                    Toast.makeText(mActivity, "Error in updateUserData API", Toast.LENGTH_LONG).show()


                }


            },



            Response.ErrorListener {
                mActivity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
                Toast.makeText(mActivity, it.toString(), Toast.LENGTH_LONG).show()

            }
        )
        {

            override fun getHeaders(): MutableMap<String, String> {

                val headers = HashMap<String, String>()
                val sharedPref = mActivity.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                // When no token is stored, the literal "Default Token" is sent in Verifytoken.
                val tokenString = sharedPref.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"
                headers["Verifytoken"] = tokenString
                return headers

            }



            override fun getParams(): MutableMap<String, String> {

                // If globalUserProfile is null, UserID is sent as an empty string and the request
                // still goes out.
                val params = HashMap<String, String>()
                //USER ID PARAMETER
                params["UserID"] = globalUserProfile?.userID ?: ""
                params["CoverImage"] = singleImage
                return params

            }


        }

        // Volley delivers both listeners on the main thread, so the view and toast calls inside
        // them run on the UI thread.
        queue.add(stringRequest)



    }


}
