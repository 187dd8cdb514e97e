package com.torvenia.trophy.Models

import org.json.JSONObject

/**
 * Holds one notification entry as read from a JSON object. Every field keeps its default until
 * parseSingleNotificationData fills it.
 */
class NotificationObjectModel {
    var UserNotificationID: String = ""

    var LoggedInUserID: String = ""

    var Type: String = ""

    var UserID: String = ""

    var PostID: String = ""

    var NotificationText: String = ""

    var IsRead: String = ""

    var LoggedInUserName: String = ""

    var LoggedInUserImage: String = ""

    var UserName: String = ""

    var UserImage: String = ""

    var PostImage: String = ""

    var CoverImage: String = ""

    var About: String = ""

    /**
     * This is the only numeric field. The follower and read counts stay as text, so they pass
     * through exactly as received.
     */
    var IsFollowing: Int = 0

    var total_follower: String = ""

    var total_following: String = ""

    var AllPostsReadCount: String = ""

    var Youtube: String = ""

    var Twitch: String = ""

    var Discord: String = ""

    var Instragram: String = ""

    /**
     * Builds and returns a new instance and leaves the receiver unchanged, so any instance can act
     * as the parser.
     */
    fun parseSingleNotificationData(notificationJsonObj: JSONObject): NotificationObjectModel {
        val notificationObjectModel = NotificationObjectModel()
        // optString gives an empty string for an absent key, so a partial payload never throws and
        // the missing fields stay blank.
        notificationObjectModel.UserNotificationID =
            notificationJsonObj.optString("UserNotificationID")
        notificationObjectModel.LoggedInUserID = notificationJsonObj.optString("LoggedInUserID")
        notificationObjectModel.Type = notificationJsonObj.optString("Type")
        notificationObjectModel.UserID = notificationJsonObj.optString("UserID")
        notificationObjectModel.PostID = notificationJsonObj.optString("PostID")
        notificationObjectModel.NotificationText =
            notificationJsonObj.optString("NotificationText")
        notificationObjectModel.IsRead = notificationJsonObj.optString("IsRead")
        notificationObjectModel.LoggedInUserName =
            notificationJsonObj.optString("LoggedInUserName")
        notificationObjectModel.LoggedInUserImage =
            notificationJsonObj.optString("LoggedInUserImage")
        notificationObjectModel.UserName = notificationJsonObj.optString("UserName")
        notificationObjectModel.UserImage = notificationJsonObj.optString("UserImage")
        notificationObjectModel.PostImage = notificationJsonObj.optString("PostImage")
        notificationObjectModel.CoverImage = notificationJsonObj.optString("CoverImage")
        notificationObjectModel.About = notificationJsonObj.optString("About")
        // optInt falls back to 0 when the key is absent or cannot be read as a number, which
        // matches the field's default.
        notificationObjectModel.IsFollowing = notificationJsonObj.optInt("IsFollowing")
        notificationObjectModel.total_follower =
            notificationJsonObj.optString("total_follower")
        notificationObjectModel.total_following =
            notificationJsonObj.optString("total_following")
        notificationObjectModel.AllPostsReadCount =
            notificationJsonObj.optString("AllPostsReadCount")
        notificationObjectModel.Youtube = notificationJsonObj.optString("Youtube")
        notificationObjectModel.Twitch = notificationJsonObj.optString("Twitch")
        notificationObjectModel.Discord = notificationJsonObj.optString("Discord")
        notificationObjectModel.Instragram = notificationJsonObj.optString("Instragram")
        return notificationObjectModel
    }
}
