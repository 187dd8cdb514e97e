package com.torvenia.trophy.Models

import org.json.JSONObject

class CommentsObjectModel() {

    var PostCommentID: String = ""
    var PostID: String = ""
    var UserID: String = ""
    var Comment: String = ""
    var CreatedAt: String = ""
    var UserName: String = ""
    var UserImage: String = ""

    /**
     * Builds a separate object rather than filling the receiver; any key absent from the JSON
     * yields an empty string.
     */
    fun parseSingleCommentData(postJsonObj: JSONObject): CommentsObjectModel {
        val commentsObject: CommentsObjectModel = CommentsObjectModel()
        commentsObject.PostCommentID = postJsonObj.optString("PostCommentID")
        commentsObject.PostID = postJsonObj.optString("PostID")
        commentsObject.UserID = postJsonObj.optString("UserID")
        commentsObject.Comment = postJsonObj.optString("Comment")
        commentsObject.CreatedAt = postJsonObj.optString("CreatedAt")
        commentsObject.UserName = postJsonObj.optString("UserName")
        // Read from the "Image" key, not "UserImage".
        commentsObject.UserImage = postJsonObj.optString("Image")
        return commentsObject
    }
}
