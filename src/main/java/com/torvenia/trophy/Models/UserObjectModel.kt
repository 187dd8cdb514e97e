/*
 * Holds a user's profile as plain strings and builds instances from either a server JSON object or
 * a Google sign-in account. Both builders return a new instance and leave the receiver untouched,
 * so callers must keep the returned object. Every field starts as empty text, so anything a source
 * does not supply stays empty rather than null.
 */
package com.torvenia.trophy.Models

import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import org.json.JSONObject

class UserObjectModel {

    //API Common Parameters
    var userID                      = ""
    var socialID                    = ""
    var userName                    = ""
    var email                       = ""
    var deviceToken                 = ""
    var deviceType                  = ""
    var authToken                   = ""
    var about                       = ""
    var userImage                   = ""
    var userCoverImage              = ""
    /**
     * Follower, following and read counts are kept as text, so callers must convert them before
     * doing arithmetic.
     */
    var total_follower              = ""
    var total_following             = ""
    var allPostsReadCount           = ""
    var youtube                     = ""
    var twitch                      = ""
    var discord                     = ""
    var instragram                  = ""

    /**
     * Uses optString, which yields empty text for a missing key and the string form for non-string
     * values, so this never throws on absent fields. Keys are matched case-sensitively.
     */
    fun parseUserProfileData(userJsonObj: JSONObject): UserObjectModel {
        val userModel = UserObjectModel()
        userModel.userID                   = userJsonObj.optString("UserID")
        userModel.socialID                 = userJsonObj.optString("SocialID")
        userModel.userName                 = userJsonObj.optString("UserName")
        userModel.email                    = userJsonObj.optString("Email")
        userModel.userImage                = userJsonObj.optString("Image")
        userModel.userCoverImage           = userJsonObj.optString("CoverImage")
        userModel.deviceType               = userJsonObj.optString("DeviceType")
        userModel.deviceToken              = userJsonObj.optString("DeviceToken")
        userModel.authToken                = userJsonObj.optString("AuthToken")
        userModel.about                    = userJsonObj.optString("About")
        // The two follower keys are lowercase with underscores, unlike the capitalised keys around
        // them.
        userModel.total_follower           = userJsonObj.optString("total_follower")
        userModel.total_following          = userJsonObj.optString("total_following")
        userModel.allPostsReadCount        = userJsonObj.optString("AllPostsReadCount")
        userModel.youtube                  = userJsonObj.optString("Youtube")
        userModel.twitch                   = userJsonObj.optString("Twitch")
        userModel.discord                  = userJsonObj.optString("Discord")
        userModel.instragram               = userJsonObj.optString("Instragram")
        return userModel
    }

    /**
     * Fills only name, email and social ID, turning null account values into empty text. The ID,
     * tokens, images and counts stay empty.
     */
    fun parseUserProfileDataFromGoogle(userAccount: GoogleSignInAccount): UserObjectModel {
        val userModel = UserObjectModel()
        userModel.userName                 = userAccount.displayName ?: ""
        userModel.email                    = userAccount.email ?: ""
        userModel.socialID                 = userAccount.id ?: ""
        return userModel
    }
}
