/*
 * Renders one row of a follow or follower list and lets the viewer follow or unfollow that user
 * from the row's label. The row's data comes from followFollowersArray at the bound position, not
 * from the item itself. The label text is chosen from the flags followFollowingIsFollowing and
 * followFollowingIsOtherUser. A tap calls followUser, which posts to the FOLLOW endpoint with the
 * stored token. On status 200 it rewrites the label in the same view holder, so the next tap sends
 * the opposite request.
 */
package com.torvenia.trophy

import android.content.Context
import android.util.Log
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.BASE_URL_IMAGE
import com.torvenia.trophy.Managers.FOLLOW
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.FollowFollowersObjectModel
import com.xwray.groupie.GroupieViewHolder
import com.xwray.groupie.Item
import kotlinx.android.synthetic.main.follow_follower_cell.view.*
import org.json.JSONObject

class FollowFollowerCellItem(val context: Context) : Item<GroupieViewHolder>() {

    override fun bind(viewHolder: GroupieViewHolder, position: Int) {

        // position indexes followFollowersArray, so the item's place in the adapter has to match
        // that array's order.
        val singleObj = followFollowersArray[position]

        Glide
            .with(context)
            .load(BASE_URL_IMAGE + singleObj.image).apply(RequestOptions().centerCrop())
            .into(viewHolder.itemView.followFollowerCellCircularProfileImageView)

        viewHolder.itemView.followFollowerCellProfileNameTextView.text = singleObj.userName



        // followFollowingIsFollowing is checked before followFollowingIsOtherUser. When neither is
        // set the row shows "follows you", and tapping that label sends a follow.
        if (followFollowingIsFollowing){
            viewHolder.itemView.followFollowerCellTypeTextView.text = "Unfollow"
        }
        else if (followFollowingIsOtherUser){

            viewHolder.itemView.followFollowerCellTypeTextView.text = ""
        }
        else {
            viewHolder.itemView.followFollowerCellTypeTextView.text = "follows you"
        }


        viewHolder.itemView.followFollowerCellTypeTextView.setOnClickListener {

            // The label is read when it is tapped: "Unfollow" sends an unfollow, any other label a
            // follow, so each tap undoes the one before.
            followUser(viewHolder.itemView.followFollowerCellTypeTextView.text == "Unfollow", singleObj.userID, context, viewHolder)


        }








    }

    override fun getLayout(): Int {
        return R.layout.follow_follower_cell
    }

    private fun followUser (isUnfollow: Boolean, userToFollowID: String, context: Context, viewHolder: GroupieViewHolder) {

        val final_url = "$BASE_URL$FOLLOW"
        val queue = ApiModelClass.getQueue(context)

        val stringRequest = object : StringRequest(
            Request.Method.POST, final_url,
            Response.Listener { response ->


                Log.d("API RESPONSE: ","Response in string: $response")

                val strResp = response.toString()
                val jsonObj: JSONObject = JSONObject(strResp)

                // When the status is not 200, the label keeps its text, so the next tap repeats
                // the same request.
                if(jsonObj.getInt("status") == 200) {

                    // After an unfollow the label is cleared rather than set back to "follows
                    // you", and an empty label also sends a follow when tapped. After a follow it
                    // becomes "Unfollow".
                    if (isUnfollow) {

                        viewHolder.itemView.followFollowerCellTypeTextView.text = ""

                    }
                    else {

                        viewHolder.itemView.followFollowerCellTypeTextView.text = "Unfollow"


                    }


                }
                else {

                    Toast.makeText(context, "Error in likePost API", Toast.LENGTH_LONG).show()


                }


            },



            Response.ErrorListener {
                // A network or HTTP error only shows a toast. The label is unchanged, so the next
                // tap sends the same request again.
                Toast.makeText(context, it.toString(), Toast.LENGTH_LONG).show()

            }
        )
        {

            override fun getHeaders(): MutableMap<String, String> {

                val headers = HashMap<String, String>()
                val sharedPref = context.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                // When no token is stored, the literal "Default Token" is sent in Verifytoken.
                val tokenString = sharedPref.getString(SHARED_PREFERENCES_TOKEN, "Default Token") ?: "Default Token"
                headers["Verifytoken"] = tokenString
                return headers

            }



            override fun getParams(): MutableMap<String, String> {

                val params = HashMap<String, String>()
                //USER ID PARAMETER
                params["UserID"] = globalUserProfile!!.userID
                // A follow sends only UserID and Following. The Follow field is added for an
                // unfollow alone.
                params["Following"] = userToFollowID
                // An unfollow request is marked by Follow = 0
                if(isUnfollow){

                    params["Follow"] = "0"



                }


                println(params)
                return params

            }


        }

        // Nothing is disabled while the request is in flight, so taps made before the reply read
        // the same label and queue the same request again.
        queue.add(stringRequest)



    }


}
