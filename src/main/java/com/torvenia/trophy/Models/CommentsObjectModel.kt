/*
 * Maps one comment JSON object onto a model of seven string fields, including the author's name
 * and picture.
 */
package com.torvenia.trophy.Models

import org.json.JSONObject

class CommentsObjectModel() {

    var postCommentID: String = ""
    var postID: String = ""
    var userID: String = ""
    var comment: String = ""
    var createdAt: String = ""
    var userName: String = ""
    var userImage: String = ""

    /**
     * Returns a fresh instance and leaves the receiver untouched; any missing key becomes an empty
     * string through optString.
     */
    fun parseSingleCommentData(postJsonObj: JSONObject): CommentsObjectModel {
        val commentsObject: CommentsObjectModel = CommentsObjectModel()
        commentsObject.postCommentID = postJsonObj.optString("PostCommentID")
        commentsObject.postID = postJsonObj.optString("PostID")
        commentsObject.userID = postJsonObj.optString("UserID")
        commentsObject.comment = postJsonObj.optString("Comment")
        commentsObject.createdAt = postJsonObj.optString("CreatedAt")
        commentsObject.userName = postJsonObj.optString("UserName")
        // The author's picture is read from the key Image, not UserImage.
        commentsObject.userImage = postJsonObj.optString("Image")
        return commentsObject
    }
}
