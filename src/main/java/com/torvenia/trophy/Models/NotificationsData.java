/*
 * Holds one notification entry: its id, type, text and read flag, the logged-in user's id, name
 * and image, another user's id, name and image, a post id and image, and that user's profile
 * snapshot with follow totals and social handles. Every field is a string except IsFollowing, a
 * primitive int that defaults to 0 and cannot be null. Values are stored as given, with a getter
 * and a setter for each.
 */
package com.torvenia.trophy.Models;

public class NotificationsData {
    /**
     * IsRead is a string, so checks must compare its text rather than test a boolean.
     */
    String UserNotificationID, LoggedInUserID, Type, UserID, PostID, NotificationText, IsRead;
    String LoggedInUserName, LoggedInUserImage, UserName, UserImage, PostImage;
    String CoverImage, About, total_follower, total_following, AllPostsReadCount;
    String Youtube, Twitch, Discord, Instragram;
    /**
     * Primitive here, unlike the Integer in HomePostsData, so passing a null Integer into the
     * constructor throws NullPointerException on unboxing.
     */
    int IsFollowing;

    /**
     * total_follower comes before total_following here, the reverse of HomePostsData's
     * constructor, so values copied between the two must not keep the same positions.
     */
    public NotificationsData(String userNotificationID, String loggedInUserID, String type, String userID, String postID, String notificationText,
                             String isRead, String loggedInUserName, String loggedInUserImage, String userName, String userImage, String postImage,
                             String coverImage, String about, int isFollowing, String total_follower, String total_following, String allPostsReadCount,
                             String youtube, String twitch, String discord, String instragram) {
        UserNotificationID = userNotificationID;
        LoggedInUserID = loggedInUserID;
        Type = type;
        UserID = userID;
        PostID = postID;
        NotificationText = notificationText;
        IsRead = isRead;
        LoggedInUserName = loggedInUserName;
        LoggedInUserImage = loggedInUserImage;
        UserName = userName;
        UserImage = userImage;
        PostImage = postImage;
        CoverImage = coverImage;
        About = about;
        IsFollowing = isFollowing;
        // The this prefix is required because these parameter names match the fields exactly.
        this.total_follower = total_follower;
        this.total_following = total_following;
        AllPostsReadCount = allPostsReadCount;
        Youtube = youtube;
        Twitch = twitch;
        Discord = discord;
        Instragram = instragram;
    }

    public String getUserNotificationID() {
        return UserNotificationID;
    }

    public void setUserNotificationID(String userNotificationID) {
        UserNotificationID = userNotificationID;
    }

    public String getLoggedInUserID() {
        return LoggedInUserID;
    }

    public void setLoggedInUserID(String loggedInUserID) {
        LoggedInUserID = loggedInUserID;
    }

    /**
     * Type is free text; nothing here restricts it to a fixed set of values.
     */
    public String getType() {
        return Type;
    }

    public void setType(String type) {
        Type = type;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getPostID() {
        return PostID;
    }

    public void setPostID(String postID) {
        PostID = postID;
    }

    public String getNotificationText() {
        return NotificationText;
    }

    public void setNotificationText(String notificationText) {
        NotificationText = notificationText;
    }

    public String getIsRead() {
        return IsRead;
    }

    public void setIsRead(String isRead) {
        IsRead = isRead;
    }

    public String getLoggedInUserName() {
        return LoggedInUserName;
    }

    public void setLoggedInUserName(String loggedInUserName) {
        LoggedInUserName = loggedInUserName;
    }

    public String getLoggedInUserImage() {
        return LoggedInUserImage;
    }

    public void setLoggedInUserImage(String loggedInUserImage) {
        LoggedInUserImage = loggedInUserImage;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getUserImage() {
        return UserImage;
    }

    public void setUserImage(String userImage) {
        UserImage = userImage;
    }

    public String getPostImage() {
        return PostImage;
    }

    public void setPostImage(String postImage) {
        PostImage = postImage;
    }

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public String getAbout() {
        return About;
    }

    public void setAbout(String about) {
        About = about;
    }

    /**
     * Returns 0 when no value was ever supplied other than the constructor's.
     */
    public int getIsFollowing() {
        return IsFollowing;
    }

    public void setIsFollowing(int isFollowing) {
        IsFollowing = isFollowing;
    }

    public String getTotal_follower() {
        return total_follower;
    }

    public void setTotal_follower(String total_follower) {
        this.total_follower = total_follower;
    }

    public String getTotal_following() {
        return total_following;
    }

    public void setTotal_following(String total_following) {
        this.total_following = total_following;
    }

    public String getAllPostsReadCount() {
        return AllPostsReadCount;
    }

    public void setAllPostsReadCount(String allPostsReadCount) {
        AllPostsReadCount = allPostsReadCount;
    }

    public String getYoutube() {
        return Youtube;
    }

    public void setYoutube(String youtube) {
        Youtube = youtube;
    }

    public String getTwitch() {
        return Twitch;
    }

    public void setTwitch(String twitch) {
        Twitch = twitch;
    }

    public String getDiscord() {
        return Discord;
    }

    public void setDiscord(String discord) {
        Discord = discord;
    }

    public String getInstragram() {
        return Instragram;
    }

    public void setInstragram(String instragram) {
        Instragram = instragram;
    }
}
