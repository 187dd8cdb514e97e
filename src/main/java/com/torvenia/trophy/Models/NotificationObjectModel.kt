/*
 * Holds one notification record decoded from a JSON object, along with profile details of the
 * users it mentions. Callers create a blank instance and call parseSingleNotificationData, which
 * fills and returns a new instance rather than the receiver. Every value is kept as text except
 * isFollowing, so number-like fields reach consumers as strings.
 */
package com.torvenia.trophy.Models

import org.json.JSONObject

class NotificationObjectModel {
    var userNotificationID: String = ""

    var loggedInUserID: String = ""

    var type: String = ""

    var userID: String = ""

    var postID: String = ""

    var notificationText: String = ""

    var isRead: String = ""

    var loggedInUserName: String = ""

    var loggedInUserImage: String = ""

    var userName: String = ""

    var userImage: String = ""

    var postImage: String = ""

    var coverImage: String = ""

    var about: String = ""

    /**
     * This is the only integer field, and 0 is both its default and what parsing yields when the
     * key is absent.
     */
    var isFollowing: Int = 0

    var total_follower: String = ""

    var total_following: String = ""

    var allPostsReadCount: String = ""

    var youtube: String = ""

    var twitch: String = ""

    var discord: String = ""

    var instragram: String = ""

    /**
     * Each field is read by its exact, case-sensitive key. optString and optInt fall back to an
     * empty string or 0 for a missing key instead of throwing, so a sparse object still produces a
     * model. The receiver is never modified, so any instance, even a blank one, can serve as the
     * parser.
     */
    fun parseSingleNotificationData(notificationJsonObj: JSONObject): NotificationObjectModel {
        val notificationObjectModel = NotificationObjectModel()
        notificationObjectModel.userNotificationID =
            notificationJsonObj.optString("UserNotificationID")
        notificationObjectModel.loggedInUserID = notificationJsonObj.optString("LoggedInUserID")
        notificationObjectModel.type = notificationJsonObj.optString("Type")
        notificationObjectModel.userID = notificationJsonObj.optString("UserID")
        notificationObjectModel.postID = notificationJsonObj.optString("PostID")
        notificationObjectModel.notificationText =
            notificationJsonObj.optString("NotificationText")
        notificationObjectModel.isRead = notificationJsonObj.optString("IsRead")
        notificationObjectModel.loggedInUserName =
            notificationJsonObj.optString("LoggedInUserName")
        notificationObjectModel.loggedInUserImage =
            notificationJsonObj.optString("LoggedInUserImage")
        notificationObjectModel.userName = notificationJsonObj.optString("UserName")
        notificationObjectModel.userImage = notificationJsonObj.optString("UserImage")
        notificationObjectModel.postImage = notificationJsonObj.optString("PostImage")
        notificationObjectModel.coverImage = notificationJsonObj.optString("CoverImage")
        notificationObjectModel.about = notificationJsonObj.optString("About")
        // optInt coerces textual numbers such as "1"; a value that cannot be read as a number
        // gives 0.
        notificationObjectModel.isFollowing = notificationJsonObj.optInt("IsFollowing")
        notificationObjectModel.total_follower =
            notificationJsonObj.optString("total_follower")
        notificationObjectModel.total_following =
            notificationJsonObj.optString("total_following")
        notificationObjectModel.allPostsReadCount =
            notificationJsonObj.optString("AllPostsReadCount")
        notificationObjectModel.youtube = notificationJsonObj.optString("Youtube")
        notificationObjectModel.twitch = notificationJsonObj.optString("Twitch")
        notificationObjectModel.discord = notificationJsonObj.optString("Discord")
        // The field and the key share this spelling, so renaming either one breaks the mapping to
        // the payload.
        notificationObjectModel.instragram = notificationJsonObj.optString("Instragram")
        return notificationObjectModel
    }
}
