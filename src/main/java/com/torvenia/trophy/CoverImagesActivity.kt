/*
 * Fetches a list of cover image names with an authenticated Volley GET and shows them in a grid.
 * onCreate hides the indicator, wires the back arrow to finish, then calls getCoverImages once;
 * the indicator shows until either listener runs. On a status-200 reply each entry of the images
 * array is stored in imagesArray and wrapped in a CoverImagesGridCellItem. Only then is the filled
 * adapter attached to the RecyclerView.
 */
package com.torvenia.trophy

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.GET_COVER_IMAGES
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.wang.avi.AVLoadingIndicatorView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import org.json.JSONObject

class CoverImagesActivity : AppCompatActivity() {

    /**
     * Collects every image string received; it is only appended to, so each successful response
     * adds its entries after any already present.
     */
    val imagesArray = arrayListOf<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cover_images)

        val avi: AVLoadingIndicatorView = findViewById(R.id.avi)
        avi.visibility = View.GONE

        val backImageView: ImageView = findViewById(R.id.backImageView)
        backImageView.setOnClickListener {
            this.finish()
        }

        getCoverImages()
    }

    private fun getCoverImages() {
        val avi: AVLoadingIndicatorView = findViewById(R.id.avi)
        avi.visibility = View.VISIBLE

        val url = BASE_URL + GET_COVER_IMAGES

        val queue = ApiModelClass.getQueue(this)

        val stringRequest = object: StringRequest(Request.Method.GET, url,
            Response.Listener<String> { response ->
                avi.visibility = View.GONE
                println(response)
                val jsonObject = JSONObject(response.toString())
                println(jsonObject)
                // Any status other than 200 shows a toast and attaches no adapter, which leaves
                // the grid empty.
                if (jsonObject.getInt("status") == 200){

                    // A new adapter is built for each response and attached after the loop, so the
                    // grid receives all cells at once.
                    val adaptor = GroupAdapter<GroupieViewHolder>()

                    val coverImagesArray = jsonObject.getJSONArray("images")
                    for (i in 0 until coverImagesArray.length()){
                        // Each element is turned into its string form, so a number or object in
                        // the array still becomes an entry.
                        val coverImage = coverImagesArray.get(i).toString()
                        imagesArray.add(coverImage)

                        adaptor.add(CoverImagesGridCellItem(coverImage, this))
                    }

                    val coverImagesScreenGridRecyclerView: RecyclerView = findViewById(R.id.coverImagesScreenGridRecyclerView)
                    coverImagesScreenGridRecyclerView.adapter = adaptor

                    println("Total Images: " + imagesArray.size)

                }else{
                    Toast.makeText(this, "Error in getPosts API", Toast.LENGTH_LONG).show()
                }

            }, Response.ErrorListener { error ->
                avi.visibility = View.GONE
                Toast.makeText(this,error.toString(), Toast.LENGTH_LONG).show()
            }) {

            override fun getHeaders(): MutableMap<String, String> {
                val params = HashMap<String, String>()
                val sharedPreferences = getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                // When no token is stored, the Verifytoken header falls back to the literal
                // Default Token; the request sends no other header or parameters.
                val token = sharedPreferences.getString(SHARED_PREFERENCES_TOKEN, "Default Token")
                if (token != null) {
                    params["Verifytoken"] = token
                }else{
                    params["Verifytoken"] = "Default Token"
                }
                return params
            }

        }

        queue.add(stringRequest)
    }


}
