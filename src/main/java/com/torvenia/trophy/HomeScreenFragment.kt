/*
 * Shows a feed of posts fetched from the server in a RecyclerView and plays video only in the row
 * that is fully on screen. onViewCreated attaches a scroll listener and then calls getPosts.
 * getPosts sends an authenticated Volley GET, parses each post into a PostObjectModel and shows it
 * as a HomeCellItem row in a Groupie adapter. On every scroll, the first completely visible row
 * plays and the others pause, and onResume, onStop and onDestroyView restart or stop the players
 * in the rows that are laid out. The top-level holderHashMap is shared state that getPosts resets
 * and the scroll listener reads.
 */
package com.torvenia.trophy

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.CustomClasses.CustomTextureView
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.GET_POST
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.PostObjectModel
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import org.json.JSONObject

/**
 * Top-level, so it outlives any one fragment instance; it maps an adapter position to a view
 * holder so the scroll listener can pause rows whose view is no longer laid out.
 */
var holderHashMap = HashMap<Int, GroupieViewHolder>()



class HomeScreenFragment : Fragment(){
    //MARK:- Variables
    var postsArray:ArrayList<PostObjectModel> = ArrayList()
    //MARK:- Override Functions
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //setting listener for scroll
        requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView).addOnScrollListener(object : RecyclerView.OnScrollListener() {

            // Walks every adapter position on each scroll, for example with five rows and the
            // first fully visible at 2, row 2 plays while rows 0, 1, 3 and 4 pause; if no row is
            // fully visible the position is -1, nothing matches and every laid-out row pauses.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val listView = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)
                // Before getPosts sets an adapter the count is 0 and the loop does nothing.
                val count = listView?.adapter?.itemCount ?: 0
                for (i in 0 until count) {
                    var view = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(i)

                    // findViewByPosition returns null for a position that is not laid out, so such
                    // a row is reached through holderHashMap instead.
                    if (view == null) {
                        val holder = holderHashMap[i]
                        holder?.itemView?.findViewById<CustomTextureView>(R.id.custommTextureView)?.pause()
                    }

                    val layoutManager = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView).layoutManager as LinearLayoutManager
                    val itemPosition = layoutManager.findFirstCompletelyVisibleItemPosition()
                    Log.d("itemPosition", itemPosition.toString())
                    if (i == itemPosition) {
                        view?.findViewById<CustomTextureView>(R.id.custommTextureView)?.play()
                    } else {
                        view?.findViewById<CustomTextureView>(R.id.custommTextureView)?.pause()
                    }
                }
            }
        })
        getPosts()
    }
    // Restarts only the first fully visible row; with none, position is -1, the lookup gives null
    // and nothing plays.
    override fun onResume() {
        super.onResume()
        val layoutManager = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView).layoutManager as LinearLayoutManager
        val position = layoutManager.findFirstCompletelyVisibleItemPosition()
        var view = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(position)
        view?.findViewById<CustomTextureView>(R.id.custommTextureView)?.play()
    }
    // Stops, rather than pauses, every laid-out row before the fragment stops; rows without a
    // laid-out view are not touched here.
    override fun onStop() {
        val count = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView).adapter?.itemCount ?: 0
        for (i in 0 until count) {
            var view = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView).layoutManager?.findViewByPosition(i)
            view?.findViewById<CustomTextureView>(R.id.custommTextureView)?.stop()
        }
        super.onStop()
    }
    // Stops the laid-out players while the view tree can still be read, before
    // super.onDestroyView.
    override fun onDestroyView() {
        val count = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView).adapter?.itemCount ?: 0
        for (i in 0 until count) {
            var view = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView).layoutManager?.findViewByPosition(i)
            view?.findViewById<CustomTextureView>(R.id.custommTextureView)?.stop()
        }
        super.onDestroyView()
    }
    //MARK:- Custom Functions
    private fun getPosts() {
        // Cleared so that holders kept for an earlier list are not matched to positions in the new
        // one.
        holderHashMap = HashMap()
        // Kotlin turns a null profile or userID into the text "null" in the query string.
        val url = BASE_URL + GET_POST + "?UserID=" + globalUserProfile?.userID
        println(url)
        // Each call goes through the shared request queue.
        val queue = ApiModelClass.getQueue(this.activity)
        // An anonymous subclass is used only so getHeaders can add the token header.
        val stringReq: StringRequest = object : StringRequest(
            Method.GET, url,
            Response.Listener { response ->
                Log.d("API RESPONSE: ", "Response in string: $response")
                // A user who left before the answer came has no view to show it in.
                if (view == null) return@Listener
                val obj: JSONObject =JSONObject(response.toString())
                println(obj)
                // This checks the status field in the JSON body, not the HTTP code; any other
                // value shows a toast and keeps the current rows.
                if (obj.getInt("status") == 200) {
                    val adapter = GroupAdapter<GroupieViewHolder>()
                    val postArray = obj.getJSONArray("posts")
                    println(postArray)
                    // Replaced rather than appended to, so a repeated fetch does not duplicate
                    // posts.
                    postsArray = arrayListOf()
                    for (i in 0 until postArray.length()) {
                        // Each element is turned back into text and parsed into a fresh JSONObject
                        // before it is handed to the model.
                        val dict = JSONObject((postArray.get(i)).toString())
                        val postData = PostObjectModel()
                        val savedData:PostObjectModel = postData.parseSinglePostData(dict)
                        // The fragment still has its view here, so context!! and requireView hold.
                        adapter.add(HomeCellItem(savedData, this.context!!, this.activity))
                        postsArray.add(savedData)
                    }
                    // Setting a new adapter replaces all rows from an earlier fetch.
                    requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView).adapter = adapter

                    // Every player that is laid out right after the swap is stopped, then only the
                    // row at adapter position 1 is started, if it has a view.
                    val count = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.adapter?.itemCount ?: 0
                    for (i in 0 until count) {
                        var view = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(i)
                        view?.findViewById<CustomTextureView>(R.id.custommTextureView)?.stop()
                    }
                    requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(1)?.findViewById<CustomTextureView>(R.id.custommTextureView)?.play()
                }
                else {
                    Toast.makeText(this.activity, "Error in getPosts API", Toast.LENGTH_LONG).show()
                }
            },
            Response.ErrorListener { error ->
                Toast.makeText(this.activity, error.toString(), Toast.LENGTH_LONG).show()
            })
        {
            // Called by Volley when it builds the request; the token is read from private shared
            // preferences each time.
            override fun getHeaders(): MutableMap<String, String> {
                val params: MutableMap<String, String> = HashMap()
                val token = this@HomeScreenFragment.activity!!.getSharedPreferences(
                    GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE
                ).getString(
                    SHARED_PREFERENCES_TOKEN, "Default Token"
                )
                // The stored token, or "Default Token" when none is saved, goes out under the
                // Verifytoken header.
                params["Verifytoken"] = token ?: "Default Token"
                return params
            }
        }
        // Volley sends the request off the main thread and delivers both listeners back on the
        // main thread.
        queue.add(stringReq)
    }
}
