/*
 * Shows one post chosen by the "PostID" intent extra. onCreate builds the views and an ExoPlayer
 * instance, then getPost requests the post and fills the header views and the comment list; once a
 * video path is known it starts looping playback. Taps on the like icon and the comment button go
 * through onClick to likeApiCall and postComment, which post to the server and then update the
 * shown state in place from the reply. IsLiked, LikesCount, PostVideo and commentsData are shared
 * between these callbacks, so the like and comment actions depend on getPost having filled them
 * first. Playback is paused in onStop, resumed in onRestart and the player is released in
 * onDestroy.
 */
package com.torvenia.trophy.Activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.squareup.picasso.Picasso;
import com.torvenia.trophy.Adapters.PostDetailsCommentsAdapter;
import com.torvenia.trophy.ApiStructure.ApiModelClass;
import com.torvenia.trophy.ApiStructure.ServerCallback;
import com.torvenia.trophy.Models.PostDetailsCommentsData;
import com.torvenia.trophy.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostDetailsActivity extends AppCompatActivity implements View.OnClickListener{
    ImageView userImg,likeIcon,categoryImage;
    TextView userName,gameName,likesCount,commentsCount,postTitle,viewsCount;
    RecyclerView commentsRecycler;
    EditText commentEdit;
    SharedPreferences sharedpreferences;
    /**
     * Preferences file name; all three activities declare this same name, so they all read the
     * "UserID" and "HeaderToken" values from one file.
     */
    public static final String MyPREFERENCES = "getSharedPreferences" ;
    SharedPreferences.Editor mEditor;
    String LikesCount = "",PostVideo;
    /**
     * IsLiked holds the server's like flag for the post and stays null until getPost parses a
     * post, which onClick relies on to ignore early taps.
     */
    Integer IsLiked,InitialStateLike;
    Button postComment;
    //Comments data
    PostDetailsCommentsAdapter postDetailsCommentsAdapter;
    /**
     * getPost clears and fills this list, and postComment appends to it before calling
     * notifyDataSetChanged on the adapter built over it.
     */
    ArrayList<PostDetailsCommentsData> commentsData = new ArrayList<>();
    //Exoplayer items
    SimpleExoPlayerView playerView;
    /**
     * Created once in initializeViews and used for the whole life of the activity; the lifecycle
     * methods below pause, resume and release it.
     */
    SimpleExoPlayer player;
    ProgressiveMediaSource.Factory extractorFactory ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_details);
        sharedpreferences = getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
        mEditor = sharedpreferences.edit();
        // The views and the player must exist before getPost runs, since its callback writes into
        // the views and prepareVideoPlayer calls player.prepare.
        initializeViews();
        getPost();
    }

    private void initializeViews(){
        userName = findViewById(R.id.username);
        gameName = findViewById(R.id.gameName);
        viewsCount = findViewById(R.id.viewsCount);
        commentsCount = findViewById(R.id.commentsCount);
        likesCount = findViewById(R.id.likesCount);
        postTitle = findViewById(R.id.postTitle);
        categoryImage = findViewById(R.id.categoryImage);
        likeIcon = findViewById(R.id.likeIcon);
        userImg = findViewById(R.id.userImg);
        commentEdit = findViewById(R.id.comment);
        commentsRecycler = findViewById(R.id.commentsRecycler);
        postComment = findViewById(R.id.postComment);
        playerView = findViewById(R.id.ExoplayerView);
        // In ExoPlayer's parameter order these are a 1024 ms minimum buffer, a 1024 ms maximum
        // buffer, 500 ms buffered before playback starts and 1024 ms buffered after a rebuffer, so
        // only about one second of video is held ahead.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(1024, 1024, 500, 1024)
                .createDefaultLoadControl();
        player = new SimpleExoPlayer.Builder(this).setTrackSelector(new DefaultTrackSelector()).setLoadControl(loadControl).build();
        // REPEAT_MODE_ALL makes the single post video loop until the player is paused or released.
        player.setRepeatMode(Player.REPEAT_MODE_ALL);
        DefaultDataSourceFactory defaultBandwidthMeter = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "Trophy"));
        extractorFactory = new ProgressiveMediaSource.Factory(defaultBandwidthMeter);
        likeIcon.setOnClickListener(this);
        postComment.setOnClickListener(this);
    }

    private void prepareVideoPlayer() {
        // PostVideo is taken straight from the post's "PostVideo" field and parsed as a full URI,
        // without the host prefix that getPost adds to the image paths.
        Uri videoUri  = Uri.parse(PostVideo);
        DefaultHttpDataSourceFactory httpDataSourceFactory= new DefaultHttpDataSourceFactory("exoplayer_video");
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // Each call builds a new progressive source over plain HTTP for the parsed URI.
        ProgressiveMediaSource audioSource= new ProgressiveMediaSource.Factory(httpDataSourceFactory, extractorsFactory).createMediaSource(videoUri);

        playerView.setPlayer(player);
        // prepare loads the source into the player, and setPlayWhenReady starts playback as soon
        // as enough is buffered, so the video begins without user input.
        player.prepare(audioSource);
        player.setPlayWhenReady(true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.likeIcon:
                // IsLiked is unboxed below, so a tap before getPost has parsed a post is dropped
                // here instead of throwing.
                if(IsLiked == null){
                    break;
                }
                // The tap requests the opposite of the current state: when IsLiked is 1 it asks
                // for "dislike", otherwise "like". IsLiked itself changes only after the server
                // confirms.
                if(IsLiked == 1){
                    likeApiCall("dislike");
                }else {
                    likeApiCall("like");
                }
                break;
            case R.id.postComment:
                // Only non-blank text is posted: "   " trims to "" and is ignored, while " hi "
                // passes the check and is sent untrimmed by postComment.
                if(!commentEdit.getText().toString().trim().equals("")){
                    postComment();
                }
                break;
        }
    }

    private void getPost(){
        // UserID and the token fall back to "" when they are absent from preferences, and the
        // request is still sent with those empty values.
        String UserID = sharedpreferences.getString("UserID","");
        Map<String,String> param = new HashMap<String, String>();
        HashMap<String,String> header = new HashMap<String, String>();
        header.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));
        ApiModelClass.GetApiResponse(Request.Method.GET,"https://backend.example/gamex/api/getPosts?UserID=" + UserID
                +"&PostID=" + getIntent().getStringExtra("PostID"), PostDetailsActivity.this, param, header, new ServerCallback() {
            @Override
            public void onSuccess(String result, String Error) {
                // Parsing happens only when the Error string is empty; any other value leaves the
                // screen unchanged.
                if (Error.isEmpty()) {
                    Log.e("PostsResp", result);
                    Log.e("PostsURL","https://backend.example/gamex/api/getPosts?UserID=" + UserID
                            +"&PostID=" + getIntent().getStringExtra("PostID"));
                    try {
                        JSONObject jsonRootObject = new JSONObject(String.valueOf(result));
                        Integer status = jsonRootObject.getInt("status");
                        if (status == 200) {
                            // Clearing first keeps a repeated load from duplicating comments.
                            commentsData.clear();
                            JSONArray jsonArray = jsonRootObject.getJSONArray("posts");
                            // Each entry in "posts" overwrites the same header views and fields,
                            // so with several entries the last one is shown, while the comments of
                            // all entries accumulate in commentsData.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String PostID = object.getString("PostID");
                                String PostImg = object.getString("PostImage");
                                IsLiked = object.getInt("IsLiked");
                                String ReadCount = object.getString("ReadCount");
                                String Description = object.getString("Description");
                                String CatTitle = object.getString("CategoryTitle");
                                String CatImage = object.getString("CategoryImage");
                                LikesCount = object.getString("LikesCount");
                                String CommentsCount = object.getString("CommentCount");
                                String Username = object.getString("UserName");
                                String UserIMG = object.getString("UserImage");
                                PostVideo = object.getString("PostVideo");
                                InitialStateLike = IsLiked;
                                // The image fields hold paths relative to the server root, so the
                                // host prefix is prepended before Picasso loads them.
                                Picasso.get().load("https://backend.example/gamex/" + UserIMG).into(userImg);
                                Picasso.get().load("https://backend.example/gamex/" + CatImage).into(categoryImage);
                                userName.setText(Username);
                                gameName.setText(CatTitle);
                                likesCount.setText(LikesCount);
                                commentsCount.setText(CommentsCount);
                                viewsCount.setText(ReadCount);
                                postTitle.setText(Description);
                                // Any value other than 0 shows the liked icon.
                                if(IsLiked == 0){
                                    likeIcon.setBackgroundResource(R.drawable.unliked_icon);
                                }else {
                                    likeIcon.setBackgroundResource(R.drawable.liked_icon);
                                }
                                JSONArray commentsArray = object.getJSONArray("comments");
                                for(int j=0;j<commentsArray.length();j++){
                                    JSONObject obj = commentsArray.getJSONObject(j);
                                    String username = obj.getString("UserName");
                                    String comment = obj.getString("Comment");
                                    commentsData.add(new PostDetailsCommentsData(username,comment));
                                }
                                LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(PostDetailsActivity.this, LinearLayoutManager.VERTICAL, false);
                                commentsRecycler.setLayoutManager(verticalLayoutManager);
                                // A new layout manager and adapter are built for each post entry;
                                // item clicks are accepted but do nothing.
                                postDetailsCommentsAdapter = new PostDetailsCommentsAdapter(PostDetailsActivity.this, commentsData, new PostDetailsCommentsAdapter.CustomItemClickListener() {
                                    @Override
                                    public void onItemClick(View v, int position) {

                                    }
                                });
                                commentsRecycler.setAdapter(postDetailsCommentsAdapter);
                            }
                            // PostVideo is still null only when no post entry has been parsed, for
                            // example when "posts" is empty on the first load.
                            if (PostVideo != null) {
                                prepareVideoPlayer();
                            }
                        } else {
                            // A non-200 reply is read for a "message" field; if it has none,
                            // getString throws and the generic error toast is shown instead.
                            String message = jsonRootObject.getString("message");
                            Toast.makeText(PostDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PostDetailsActivity.this, "Error in getPosts API", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
    }

    /**
     * isLiked holds the requested action, "like" or "dislike", not the current state; it is sent
     * as "Type" and also decides which state is stored after a 200 reply.
     */
    private void likeApiCall(final String isLiked){
        String UserID = sharedpreferences.getString("UserID","");
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        params.put("Type",isLiked);
        params.put("PostID",getIntent().getStringExtra("PostID"));
        Log.e("LikeParams",params.toString());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));
        ApiModelClass.GetApiResponse(Request.Method.POST,"https://backend.example/gamex/api/likePost", PostDetailsActivity.this, params, headers, new ServerCallback() {
            @Override
            public void onSuccess(String result, String Error) {
                if (Error.isEmpty()) {
                    Log.e("LikeUnlikeResp", result);
                    try {
                        JSONObject jsonRootObject = new JSONObject(String.valueOf(result));
                        Integer status = jsonRootObject.getInt("status");
                        if (status == 200) {
                            // The shown count is replaced by the server's "LikesCount" rather than
                            // adjusted by one locally.
                            String CurrentLikesCount = jsonRootObject.getString("LikesCount");
                            likesCount.setText(CurrentLikesCount);
                            // IsLiked is set from the requested action, so the next tap sends the
                            // opposite request.
                            if(isLiked.equals("like")){
                                IsLiked = 1;
                                likeIcon.setBackgroundResource(R.drawable.liked_icon);
                            }else {
                                IsLiked = 0;
                                likeIcon.setBackgroundResource(R.drawable.unliked_icon);
                            }
                        } else {
                            String message = jsonRootObject.getString("message");
                            Toast.makeText(PostDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(PostDetailsActivity.this, "Error in likePost API", Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

    }

    /**
     * The button stays disabled from here until the reply is handled, which blocks a second
     * submission while one is in flight; each path in the callback turns it back on.
     */
    private void postComment(){
        hideKeyboard(PostDetailsActivity.this);
        postComment.setEnabled(false);
        String UserID = sharedpreferences.getString("UserID","");
        Map<String, String> params = new HashMap<String, String>();
        params.put("UserID", UserID);
        // The raw text is sent, including any leading or trailing spaces that the check in onClick
        // ignored.
        params.put("Comment",commentEdit.getText().toString());
        params.put("PostID",getIntent().getStringExtra("PostID"));
        Log.e("CommentParams",params.toString());
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("VerifyToken",sharedpreferences.getString("HeaderToken",""));
        ApiModelClass.GetApiResponse(Request.Method.POST,"https://backend.example/gamex/api/savePostComment", PostDetailsActivity.this, params, headers, new ServerCallback() {
            @Override
            public void onSuccess(String result, String Error) {
                if (Error.isEmpty()) {
                    Log.e("PostCommentResp", result);
                    try {
                        JSONObject jsonRootObject = new JSONObject(String.valueOf(result));
                        Integer status = jsonRootObject.getInt("status");
                        if (status == 200) {
                            // The reply's "data" array holds the saved comment entries; each entry
                            // is appended to the shown list and clears the input field, so an
                            // empty array leaves the typed text in place.
                            JSONArray array = jsonRootObject.getJSONArray("data");
                            postComment.setEnabled(true);
                            for(int i=0;i<array.length();i++){
                                JSONObject obj = array.getJSONObject(i);
                                String username = obj.getString("UserName");
                                String comment = obj.getString("Comment");
                                commentEdit.setText("");
                                commentsData.add(new PostDetailsCommentsData(username,comment));
                                // The adapter exists only after getPost has parsed a post; without
                                // it the entry is added to commentsData but nothing is redrawn.
                                if (postDetailsCommentsAdapter != null) {
                                    postDetailsCommentsAdapter.notifyDataSetChanged();
                                }
                            }
                        } else {
                            postComment.setEnabled(true);
                            String message = jsonRootObject.getString("message");
                            Toast.makeText(PostDetailsActivity.this, message, Toast.LENGTH_LONG).show();
                        }
                    } catch (JSONException e) {
                        postComment.setEnabled(true);
                        e.printStackTrace();
                    }
                }else{
                    postComment.setEnabled(true);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the requests on the shared Volley queue whose tag is this activity, then frees
        // the player's resources; the player cannot be used after release.
        ApiModelClass.queue.cancelAll(this);
        player.release();
    }

    @Override
    public void onBackPressed() {
        // The "From" extra marks an entry that should lead back to MainActivity, which is started
        // before this activity finishes; without the extra, back behaves as usual.
        if(getIntent().hasExtra("From")){
            startActivity(new Intent(PostDetailsActivity.this, MainActivity.class));
            super.onBackPressed();
        }else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only playback is paused on stop; the prepared media stays loaded, so onRestart can
        // resume without preparing again.
        player.setPlayWhenReady(false);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        player.setPlayWhenReady(true);
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = activity.getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
