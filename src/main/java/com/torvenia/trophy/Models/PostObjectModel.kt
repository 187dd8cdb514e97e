package com.torvenia.trophy.Models

import org.json.JSONException
import org.json.JSONObject

class PostObjectModel {
    var PostID: String = ""

    var Title: String = ""

    var Description: String = ""

    var CategoryID: String = ""

    var UserID: String = ""

    var PostVideo: String = ""

    var PostImage: String = ""

    var SortOrder: String = ""

    var CreatedAt: String = ""

    var UpdatedAt: String = ""

    var About: String = ""

    var UserName: String = ""

    var UserImage: String = ""

    var ReadCount: String = ""

    var LikesCount: String = ""

    var CommentCount: String = ""

    var IsLiked: Int = 0

    var CoverImage: String = ""

    var IsFollowing: Int = 0

    var total_follower: String = ""

    /**
     * parseSinglePostData never sets this, so a freshly parsed post keeps 0.
     */
    var videoHeight: Int = 0

    var comments: ArrayList<CommentsObjectModel> = ArrayList<CommentsObjectModel>()

    var category_image: String = ""

    /**
     * Returns a new instance and leaves the receiver unchanged. JSONException comes from the
     * comments loop when an element is not a JSON object.
     */
    @Throws(JSONException::class)
    fun parseSinglePostData(postJsonObj: JSONObject): PostObjectModel {

        val postObjectModel = PostObjectModel()
        postObjectModel.PostID = postJsonObj.optString("PostID")
        postObjectModel.Title = postJsonObj.optString("Title")
        postObjectModel.Description = postJsonObj.optString("Description")
        postObjectModel.CategoryID = postJsonObj.optString("CategoryID")
        postObjectModel.UserID = postJsonObj.optString("UserID")
        postObjectModel.PostVideo = postJsonObj.optString("PostVideo")
        postObjectModel.PostImage = postJsonObj.optString("PostImage")
        postObjectModel.SortOrder = postJsonObj.optString("SortOrder")
        postObjectModel.CreatedAt = postJsonObj.optString("CreatedAt")
        postObjectModel.UpdatedAt = postJsonObj.optString("UpdatedAt")
        postObjectModel.About = postJsonObj.optString("About")
        postObjectModel.UserName = postJsonObj.optString("UserName")
        postObjectModel.UserImage = postJsonObj.optString("UserImage")
        postObjectModel.ReadCount = postJsonObj.optString("ReadCount")
        postObjectModel.LikesCount = postJsonObj.optString("LikesCount")
        postObjectModel.IsLiked = postJsonObj.optInt("IsLiked")
        postObjectModel.IsFollowing = postJsonObj.optInt("IsFollowing")
        postObjectModel.CommentCount = postJsonObj.optString("CommentCount")
        postObjectModel.CoverImage = postJsonObj.optString("CoverImage")
        postObjectModel.total_follower = postJsonObj.optString("total_follower")
        // The JSON key is "CategoryImage", not the property name, so renaming either side silently
        // leaves this blank.
        postObjectModel.category_image = postJsonObj.optString("CategoryImage")


        // optJSONArray returns null when the key is missing or not an array, hence the null check.
        // An empty array leaves comments empty.
        var commentsArray = postJsonObj.optJSONArray("comments")
        if (commentsArray != null && commentsArray.length() != 0) {
            for (i in 0 until commentsArray.length()) {
                // Each element is converted to text and reparsed into its own JSONObject. A
                // non-object element throws here and aborts the whole post.
                val commentsJsonObject = JSONObject(commentsArray[i].toString())
                val commentObject: CommentsObjectModel =
                    CommentsObjectModel().parseSingleCommentData(commentsJsonObject)
                postObjectModel.comments.add(commentObject)
            }
        }

        return postObjectModel
    }

}
