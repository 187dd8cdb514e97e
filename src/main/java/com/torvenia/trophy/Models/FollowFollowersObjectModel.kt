package com.torvenia.trophy.Models

import org.json.JSONObject

class FollowFollowersObjectModel() {

    var UserID: String = ""
    var SocialID: String = ""
    var UserName: String = ""
    var Email: String = ""
    var Mobile: String = ""
    var Image: String = ""
    /**
     * optString stores numeric JSON values as their text, so these counts stay strings.
     */
    var Follower: String = ""
    var Following: String = ""

    /**
     * Returns a fresh object without touching the receiver; any missing key gives an empty string,
     * never null.
     */
    fun parseSingleData(jsonObj: JSONObject): FollowFollowersObjectModel {
        val followFollowersObjectModel: FollowFollowersObjectModel = FollowFollowersObjectModel()
        followFollowersObjectModel.UserID = jsonObj.optString("UserID")
        followFollowersObjectModel.SocialID = jsonObj.optString("SocialID")
        followFollowersObjectModel.UserName = jsonObj.optString("UserName")
        followFollowersObjectModel.Email = jsonObj.optString("Email")
        followFollowersObjectModel.Mobile = jsonObj.optString("Mobile")
        followFollowersObjectModel.Image = jsonObj.optString("Image")
        followFollowersObjectModel.Follower = jsonObj.optString("Follower")
        followFollowersObjectModel.Following = jsonObj.optString("Following")
        return followFollowersObjectModel
    }
}
