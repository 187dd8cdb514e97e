/*
 * Maps one user entry from a follower or following list onto a model of eight string fields.
 */
package com.torvenia.trophy.Models

import org.json.JSONObject

class FollowFollowersObjectModel() {

    var userID: String = ""
    var socialID: String = ""
    var userName: String = ""
    var email: String = ""
    var mobile: String = ""
    var image: String = ""
    var follower: String = ""
    var following: String = ""

    /**
     * Creates a new instance rather than filling the receiver; optString turns a missing key into
     * an empty string and a non-string value into its text form.
     */
    fun parseSingleData(jsonObj: JSONObject): FollowFollowersObjectModel {
        val followFollowersObjectModel: FollowFollowersObjectModel = FollowFollowersObjectModel()
        followFollowersObjectModel.userID = jsonObj.optString("UserID")
        followFollowersObjectModel.socialID = jsonObj.optString("SocialID")
        followFollowersObjectModel.userName = jsonObj.optString("UserName")
        followFollowersObjectModel.email = jsonObj.optString("Email")
        followFollowersObjectModel.mobile = jsonObj.optString("Mobile")
        followFollowersObjectModel.image = jsonObj.optString("Image")
        // Follower and Following stay as text, so callers must parse them before any numeric use.
        followFollowersObjectModel.follower = jsonObj.optString("Follower")
        followFollowersObjectModel.following = jsonObj.optString("Following")
        return followFollowersObjectModel
    }
}
