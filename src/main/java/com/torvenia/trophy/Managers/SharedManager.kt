/*
 * Holds app-wide mutable state and fixed strings: the signed-in user profile and Google sign-in
 * objects, shared-preference key names, the device type, and server base URLs with endpoint names.
 * SharedManager, an Application subclass, does nothing extra at start-up, and its one method
 * writes the profile global. Each global starts null until something assigns it.
 */
package com.torvenia.trophy.Managers

import android.app.Application
import android.content.Context
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.GoogleApiClient
import com.torvenia.trophy.Models.UserObjectModel

/**
 * Null until setUserProfile or another assignment runs, so readers must handle null.
 */
var globalUserProfile: UserObjectModel? = null
var googleSignInOptions: GoogleSignInOptions? = null
var googleApiClient: GoogleApiClient? = null

val GET_SHARED_PREFERENCES = "getSharedPreferences"
/**
 * Context.MODE_PRIVATE limits the preferences file to this app.
 */
val SHARED_PREFERENCES_PRIVATE_MODE = Context.MODE_PRIVATE
val SHARED_PREFERENCES_TOKEN = "HeaderToken"
val SHARED_PREFERENCES_FCM_TOKEN = "fcmToken"
val SHARED_PREFERENCES_USER_ID = "userID"

val DEVICE_TYPE = "Android"
val ERROR = "Error"

val BASE_URL = "https://backend.example/app/api/"
val BASE_URL_IMAGE = "https://backend.example/app/"

// API endpoint names, appended to BASE_URL
val GENERATE_TOKEN = "generateTokenByApi"
val SIGN_UP = "signUp"
val UPDATE_PROFILE = "updateProfile"
val LOGOUT = "logout"
val CATEGORIES = "categories"
val ADD_POST = "addPost"
val GET_POST = "getPosts"
val GET_USER_DETAILS = "getUserDetail"
val FOLLOW = "follow"
val LIKE_POST = "likePost"
val DELETE_POST = "deletePost"
val REPORT_POST = "reportPost"
val GET_NOTIFICATIONS = "getNotifications"
val GET_FOLLOWERS = "getFollowers"
val GET_FOLLOWING = "getFollowing"
val GET_COVER_IMAGES = "getAllImagesForBackground"
val SAVE_COMMENT = "savePostComment"

class SharedManager : Application() {

    override fun onCreate() {
        super.onCreate()
    }


    /**
     * Each call replaces the previous profile outright; nothing is merged.
     */
    fun setUserProfile(userProfileData: UserObjectModel) {
        globalUserProfile = userProfileData
    }
}
