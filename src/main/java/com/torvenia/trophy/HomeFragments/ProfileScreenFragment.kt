package com.torvenia.trophy.HomeFragments

/**
 * Screen-wide state read by ProfileHeaderCell; set it before the header binds.
 */
var isOtherUser = false
var OtherUserTotalFollower = ""
var OtherUserName = ""
var OtherUserAbout = ""
var OtherUserID = ""
var OtherUserIsFollowing = 0
var OtherUserImage = ""
var OtherUserCoverImage = ""
