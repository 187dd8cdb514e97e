/*
 * Turns one post JSON object into a model holding the post, its author's profile summary and its
 * embedded comments. parseSinglePostData builds a fresh instance and copies the flat fields by
 * key. It then passes each entry of the "comments" array to CommentsObjectModel's parser and
 * appends the results in array order. Counts and timestamps stay strings; only isLiked,
 * isFollowing and videoHeight are integers.
 */
package com.torvenia.trophy.Models

import org.json.JSONException
import org.json.JSONObject

class PostObjectModel {
    var postID: String = ""

    var title: String = ""

    var description: String = ""

    var categoryID: String = ""

    var userID: String = ""

    var postVideo: String = ""

    var postImage: String = ""

    var sortOrder: String = ""

    var createdAt: String = ""

    var updatedAt: String = ""

    var about: String = ""

    var userName: String = ""

    var userImage: String = ""

    var readCount: String = ""

    var likesCount: String = ""

    var commentCount: String = ""

    var isLiked: Int = 0

    var coverImage: String = ""

    var isFollowing: Int = 0

    var total_follower: String = ""

    /**
     * parseSinglePostData never sets this, so a parsed post keeps 0 here.
     */
    var videoHeight: Int = 0

    /**
     * Each instance starts with its own empty list, so a post without comments has an empty list
     * rather than null.
     */
    var comments: ArrayList<CommentsObjectModel> = ArrayList<CommentsObjectModel>()

    var category_image: String = ""

    /**
     * Missing keys fall back to "" or 0, so the declared JSONException can only come from the
     * comments loop. It is thrown when an element's text cannot form a JSONObject.
     */
    @Throws(JSONException::class)
    fun parseSinglePostData(postJsonObj: JSONObject): PostObjectModel {

        val postObjectModel = PostObjectModel()
        postObjectModel.postID = postJsonObj.optString("PostID")
        postObjectModel.title = postJsonObj.optString("Title")
        postObjectModel.description = postJsonObj.optString("Description")
        postObjectModel.categoryID = postJsonObj.optString("CategoryID")
        postObjectModel.userID = postJsonObj.optString("UserID")
        postObjectModel.postVideo = postJsonObj.optString("PostVideo")
        postObjectModel.postImage = postJsonObj.optString("PostImage")
        postObjectModel.sortOrder = postJsonObj.optString("SortOrder")
        postObjectModel.createdAt = postJsonObj.optString("CreatedAt")
        postObjectModel.updatedAt = postJsonObj.optString("UpdatedAt")
        postObjectModel.about = postJsonObj.optString("About")
        postObjectModel.userName = postJsonObj.optString("UserName")
        postObjectModel.userImage = postJsonObj.optString("UserImage")
        postObjectModel.readCount = postJsonObj.optString("ReadCount")
        postObjectModel.likesCount = postJsonObj.optString("LikesCount")
        postObjectModel.isLiked = postJsonObj.optInt("IsLiked")
        postObjectModel.isFollowing = postJsonObj.optInt("IsFollowing")
        postObjectModel.commentCount = postJsonObj.optString("CommentCount")
        postObjectModel.coverImage = postJsonObj.optString("CoverImage")
        postObjectModel.total_follower = postJsonObj.optString("total_follower")
        // The JSON key is CategoryImage, while the field uses snake case.
        postObjectModel.category_image = postJsonObj.optString("CategoryImage")


        var commentsArray = postJsonObj.optJSONArray("comments")
        if (commentsArray != null && commentsArray.length() != 0) {
            for (i in 0 until commentsArray.length()) {
                // Each element is turned into text and parsed again, so both a nested object and a
                // string holding object text work; an element such as 5 throws JSONException.
                val commentsJsonObject = JSONObject(commentsArray[i].toString())
                val commentObject: CommentsObjectModel =
                    CommentsObjectModel().parseSingleCommentData(commentsJsonObject)
                postObjectModel.comments.add(commentObject)
            }
        }

        return postObjectModel
    }

}
