package com.torvenia.trophy.Models

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.json.JSONObject

class UserObjectModel {

    //API Common Parameters
    var userID                      = ""
    var SocialID                    = ""
    var UserName                    = ""
    var Email                       = ""
    var DeviceToken                 = ""
    var DeviceType                  = ""
    var AuthToken                   = ""
    var About                       = ""
    var UserImage                   = ""
    var UserCoverImage              = ""
    /**
     * Counts are kept as text exactly as received, so callers must parse them before doing
     * arithmetic.
     */
    var total_follower              = ""
    var total_following             = ""
    var AllPostsReadCount           = ""
    var Youtube                     = ""
    var Twitch                      = ""
    var Discord                     = ""
    var Instragram                  = ""

    /**
     * Builds and returns a new model and never changes the receiver, so any instance can act as
     * the parser. Keys absent from the JSON become "" through optString.
     */
    fun parseUserProfileData(userJsonObj: JSONObject): UserObjectModel {
        val userModel = UserObjectModel()
        userModel.userID                   = userJsonObj.optString("UserID")
        userModel.SocialID                 = userJsonObj.optString("SocialID")
        userModel.UserName                 = userJsonObj.optString("UserName")
        userModel.Email                    = userJsonObj.optString("Email")
        // The JSON keys differ from the field names here: "Image" and "CoverImage".
        userModel.UserImage                = userJsonObj.optString("Image")
        userModel.UserCoverImage           = userJsonObj.optString("CoverImage")
        userModel.DeviceType               = userJsonObj.optString("DeviceType")
        userModel.DeviceToken              = userJsonObj.optString("DeviceToken")
        userModel.AuthToken                = userJsonObj.optString("AuthToken")
        userModel.About                    = userJsonObj.optString("About")
        userModel.total_follower           = userJsonObj.optString("total_follower")
        userModel.total_following          = userJsonObj.optString("total_following")
        userModel.AllPostsReadCount        = userJsonObj.optString("AllPostsReadCount")
        userModel.Youtube                  = userJsonObj.optString("Youtube")
        userModel.Twitch                   = userJsonObj.optString("Twitch")
        userModel.Discord                  = userJsonObj.optString("Discord")
        userModel.Instragram               = userJsonObj.optString("Instragram")
        return userModel
    }

    /**
     * Only name, email and account id are filled. Null account values become "", and every other
     * field keeps its "" default.
     */
    fun parseUserProfileDataFromGoogle(userAccount: GoogleSignInAccount): UserObjectModel {
        val userModel = UserObjectModel()
        userModel.UserName                 = userAccount.displayName ?: ""
        userModel.Email                    = userAccount.email ?: ""
        userModel.SocialID                 = userAccount.id ?: ""
        return userModel
    }
}
