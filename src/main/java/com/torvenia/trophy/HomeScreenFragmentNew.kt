/*
 * Shows a vertically paged feed of posts, fetching them from the server each time the fragment
 * resumes and rebuilding the list from the reply. onResume passes the optional "PostID" argument
 * to getPosts. getPosts disables the activity's bottom navigation, shows a loading indicator and
 * queues a Volley GET that carries a token header. Its listeners parse the posts into
 * HomeCellItemNew cells in a new GroupAdapter and turn the navigation back on. A scroll listener
 * starts the player in the last completely visible post and pauses the players of the other
 * laid-out posts, and onStop and onDestroyView release the players of the item views laid out at
 * that moment.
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
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.google.android.exoplayer2.ui.SimpleExoPlayerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.torvenia.trophy.ApiStructure.ApiModelClass
import com.torvenia.trophy.Managers.BASE_URL
import com.torvenia.trophy.Managers.GET_POST
import com.torvenia.trophy.Managers.GET_SHARED_PREFERENCES
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_PRIVATE_MODE
import com.torvenia.trophy.Managers.SHARED_PREFERENCES_TOKEN
import com.torvenia.trophy.Managers.globalUserProfile
import com.torvenia.trophy.Models.PostObjectModel
import com.wang.avi.AVLoadingIndicatorView
import com.xwray.groupie.GroupAdapter
import com.xwray.groupie.GroupieViewHolder
import org.json.JSONObject

class HomeScreenFragmentNew : Fragment() {

    /**
     * Replaced on each successful fetch. A post is added here only when building its cell did not
     * throw, so the list follows the same order as the adapter's cells.
     */
    var postsArray = ArrayList<PostObjectModel>()
    /**
     * Set in onViewCreated and read by getPosts and both of its listeners. getPosts is first
     * called from onResume, which the fragment lifecycle runs after onViewCreated, so the lateinit
     * is already set by then.
     */
    lateinit var bottomNavigation: BottomNavigationView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The bottom navigation belongs to the hosting activity's layout, not to this fragment's
        // view, so it is looked up on the activity.
        bottomNavigation = activity!!.findViewById(R.id.navigationView)
        if (activity != null && isAdded) {
            // The indicator starts hidden here; getPosts shows it while a request is pending.
            requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE

            val layoutManager = LinearLayoutManager(
                    context,
                    LinearLayoutManager.VERTICAL,
                    false
            )
            // With a vertical LinearLayoutManager, PagerSnapHelper makes each scroll settle on a
            // single item, so the feed moves one post at a time.
            var snapHelper: SnapHelper = PagerSnapHelper();
            requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)!!.layoutManager = layoutManager
            snapHelper.attachToRecyclerView(requireView().findViewById(R.id.homeScreenFragmentRecyclerView))
            // Keeps up to five scrolled-off item views ready for reuse without rebinding them.
            requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)!!.setItemViewCacheSize(5)

            // Runs on every scroll callback and sets the playback state of each laid-out post's
            // player.
            requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    super.onScrolled(recyclerView, dx, dy)

                    // for loops.. whether the user can see it or not.. pause/play..
                    var totalItemCount: Int = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.adapter?.itemCount ?: 0

                    // Example: with 10 posts and position 3 the last completely visible item, the
                    // player at 3 gets playWhenReady true and the laid-out views at the other
                    // positions are paused. findViewByPosition returns null for positions that are
                    // not laid out, so those positions are skipped. While no item is completely
                    // visible, the position is RecyclerView.NO_POSITION (-1), no index matches,
                    // and every laid-out player pauses.
                    for (postPosition in 0 until totalItemCount) {
                        var itemPosition = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(postPosition)
                        // Gives the same value on every pass of the loop, because nothing in the
                        // loop changes the layout.
                        val visibleItem = (requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)!!.layoutManager as LinearLayoutManager).findLastCompletelyVisibleItemPosition()
                        Log.d("usm_test_video_scroll", "itemPosition= " + visibleItem.toString())
                        if (postPosition == visibleItem) {
                            // User is Seeing this post..
                            requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView).setItemViewCacheSize(5)

                            if (itemPosition != null) {
                                val playerView = itemPosition.findViewById<SimpleExoPlayerView>(R.id.playerView)
                                if (playerView != null) {
                                    val player = playerView.player
                                    if (player != null) {
                                        // Only a player that is not already playing is told to
                                        // start.
                                        if (!player.isPlaying)
                                            player.playWhenReady = true;
                                    }
                                }
                            }
                        } else {
                            // User is not seeing this post -- pause the player..
                            if (itemPosition != null) {
                                val playerView = itemPosition.findViewById<SimpleExoPlayerView>(R.id.playerView)
                                if (playerView != null) {
                                    val player = playerView.player
                                    if (player != null) {
                                        player.playWhenReady = false;
                                    }
                                }
                            }
                        }
                    }
                }

            })
        }

    }

    /**
     * Runs on every resume, so coming back to this fragment always refetches and rebuilds the
     * whole list.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null && isAdded) {
            // get Posts
            var postIDVar = arguments?.getString("PostID") ?: ""
            if (postIDVar == "") {
                getPosts("")
            } else {
                getPosts(postIDVar)
            }

        }

    }

    /**
     * Reaches only the item views laid out at this moment; views held in the cache are not
     * visited. The players are released before super.onStop is called.
     */
    override fun onStop() {
        var totalItemCount = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)!!.adapter?.itemCount ?: 0
        for (postPosition in 0 until totalItemCount) {
            var itemPosition = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)!!.layoutManager?.findViewByPosition(postPosition)
            if (itemPosition != null) {
                val playerView = itemPosition.findViewById<SimpleExoPlayerView>(R.id.playerView)
                if (playerView != null) {
                    val player = playerView.player
                    player?.release()
                }
            }
        }
        super.onStop()
    }

    /**
     * Runs before super.onDestroyView, while requireView still returns the fragment's view.
     */
    override fun onDestroyView() {
        var totalItemCount = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)!!.adapter?.itemCount ?: 0
        for (postPosition in 0 until totalItemCount) {
            var itemPosition = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)!!.layoutManager?.findViewByPosition(postPosition)
            if (itemPosition != null) {
                val playerView = itemPosition.findViewById<SimpleExoPlayerView>(R.id.playerView)
                if (playerView != null) {
                    val player = playerView.player
                    player?.release()
                }
            }
        }
        super.onDestroyView()
    }

    /**
     * Disables every bottom-navigation item until the reply arrives. Each path in the two
     * listeners turns them back on: a 200 status, another status, a parse exception and a network
     * error.
     */
    private fun getPosts(postIDVar: String) {
        var navigationView: BottomNavigationView = bottomNavigation
        var menu = navigationView.menu;
        for (i in 0 until menu.size()) {
            val menu_item = menu.getItem(i)
            menu_item.isEnabled = false
        }

        requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.VISIBLE
        // Example: with userID 7 and postIDVar "42", the URL is BASE_URL + GET_POST +
        // "?UserID=7&PostID=42". If globalUserProfile is null, string concatenation puts the text
        // null into the query.
        var url = ""
        if (postIDVar == "") {
            url = BASE_URL + GET_POST + "?UserID=" + globalUserProfile?.userID
            println(url)
        } else {
            url = BASE_URL + GET_POST + "?UserID=" + globalUserProfile?.userID + "&PostID=" + postIDVar
            println(url)
        }
        // Each call goes through the shared Volley request queue.
        val queue = ApiModelClass.getQueue(activity)

        // Volley delivers both the response and the error callbacks on the main thread, so the
        // listeners can touch views and show toasts directly.
        val stringRequest: StringRequest = object : StringRequest(Method.GET, url,
                Response.Listener<String> { response ->
                    try {
                        // The view is gone when the user left before the answer came.
                        view?.findViewById<AVLoadingIndicatorView>(R.id.avi)?.visibility = View.GONE
                        Log.d("API RESPONSE: ", "Response in string: $response")
                        Log.e("HomeURL", url)
                        val stringResponseString = response!!.toString()
                        val jsonObject = JSONObject(stringResponseString)
                        println(jsonObject)
                        // Success is judged by the "status" field in the JSON body, not by the
                        // HTTP code; only 200 counts as success.
                        val status = jsonObject.getInt("status")
                        if (status == 200) {
                            // success
                            val postsAdapter = GroupAdapter<GroupieViewHolder>()
                            val postJsonArray = jsonObject.getJSONArray("posts")
                            println(postJsonArray)
                            postsArray = ArrayList()

                            for (i in 0 until postJsonArray.length()) {
                                // Each array element is turned back into a string and parsed again
                                // as a JSONObject before PostObjectModel reads it.
                                val onePostInJson = postJsonArray.get(i).toString()
                                // parsing The Object..
                                val onePostJsonObject = JSONObject(onePostInJson)   // The single Post Object

                                //parsing the data to PostsObjectModel
                                var parsedPostFromJson = PostObjectModel().parseSinglePostData(onePostJsonObject)
                                // generating Cells
                                try {
                                    postsAdapter.add(HomeCellItemNew(parsedPostFromJson, context!!, activity))
                                    postsArray.add(parsedPostFromJson)
                                } catch (e :Exception){
                                    Log.e("Exception",e.toString())
                                }

                            }


                            //setting the Posts recycler_view

                            try {
                                // Any exception thrown while installing the adapter or releasing
                                // players is swallowed here, and the navigation is still
                                // re-enabled below.
                                requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)!!.adapter = postsAdapter

                                var totalItemCount = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.adapter?.itemCount ?: 0
                                for (postPosition in 0 until totalItemCount) {
                                    var itemPosition = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(postPosition)
                                    if (itemPosition != null) {
                                        val playerView = itemPosition.findViewById<SimpleExoPlayerView>(R.id.playerView)
                                        if (playerView != null) {
                                            val player = playerView.player
                                            player?.release()
                                        }
                                    }
                                }
                                val firstPlayRequest = requireView().findViewById<RecyclerView>(R.id.homeScreenFragmentRecyclerView)?.layoutManager?.findViewByPosition(1)
                            } catch (e: Exception) {
                            }

                            var navigationView: BottomNavigationView = bottomNavigation
                            var menu = navigationView.menu;
                            for (i in 0 until menu.size()) {
                                val menu_item = menu.getItem(i)
                                menu_item.isEnabled = true
                            }

                        } else {
                            var navigationView: BottomNavigationView = bottomNavigation
                            var menu = navigationView.menu;
                            for (i in 0 until menu.size()) {
                                val menu_item = menu.getItem(i)
                                menu_item.isEnabled = true
                            }

                            // The loading indicator was already hidden at the start of the
                            // listener, so this path only restores the navigation and shows the
                            // toast.
                            Toast.makeText(activity, "Error in getPosts API", Toast.LENGTH_LONG).show()
                        }
                    } catch (e: Exception) {
                        // A body that is not JSON, or lacks "status", gives the navigation back too.
                        Log.e("Exception", e.toString())
                        var navigationView: BottomNavigationView = bottomNavigation
                        var menu = navigationView.menu;
                        for (i in 0 until menu.size()) {
                            menu.getItem(i).isEnabled = true
                        }
                        Toast.makeText(activity, "Error in getPosts API", Toast.LENGTH_LONG).show()
                    }
                },
                Response.ErrorListener { error ->
                    var navigationView: BottomNavigationView = bottomNavigation
                    var menu = navigationView.menu;
                    for (i in 0 until menu.size()) {
                        val menu_item = menu.getItem(i)
                        menu_item.isEnabled = true
                    }
                    if (requireView().findViewById<AVLoadingIndicatorView>(R.id.avi) != null)
                        requireView().findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
                    Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show()
                }) {
            // sends the stored verify token as a request header
            override fun getHeaders(): Map<String, String> {
                // The headers are built when Volley sends the request, so the token stored at that
                // moment is the one that is used.
                val sharedPreferencesPublicData = activity!!.getSharedPreferences(GET_SHARED_PREFERENCES, SHARED_PREFERENCES_PRIVATE_MODE)
                var verifyToken = sharedPreferencesPublicData.getString(SHARED_PREFERENCES_TOKEN, "Default Token")
                val params: MutableMap<String, String> = HashMap()
                // Covers getString returning null, so the "Verifytoken" header always carries a
                // non-null value.
                params["Verifytoken"] = verifyToken ?: "Default Token"
                return params
            }
        }
        // The request runs asynchronously, and getPosts returns at once with the navigation still
        // disabled until one of the listeners runs.
        queue.add(stringRequest)
    }
}
