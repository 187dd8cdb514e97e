/*
 * Holds one feed post together with its category, the author's profile (cover image, about text,
 * follow totals and social handles) and a list of comments. Counts are kept as the strings given.
 * IsLiked and IsFollowing are boxed Integers, so they can be null, and unboxing a null throws
 * NullPointerException. The comment list is held by reference, so changes to it are shared with
 * whoever supplied it.
 */
package com.torvenia.trophy.Models;

import java.util.ArrayList;

public class HomePostsData {

    /**
     * Counts such as ReadCount, LikesCount and CommentCount are strings; to change one, parse it,
     * adjust the number and write the text back, for example "12" becomes "13".
     */
    String PostID, PostImage, ReadCount, Description, CategoryTitle, CategoryImage;
    String LikesCount, CommentCount, UserName, UserImage, PostVideo;
    String CategoryID, UserID, CoverImage, About, total_following, total_follower, AllPostsReadCount;
    String Youtube, Twitch, Discord, Instragram;
    /**
     * Boxed so that a missing value can stay null; comparing two Integers with == compares
     * references outside the small cached range, so use equals or intValue.
     */
    Integer IsLiked, IsFollowing;
    ArrayList<PostDetailsCommentsData> commentsData;

    /**
     * Parameter order differs from field order: isLiked is third and isFollowing thirteenth, so
     * positional callers must follow this signature rather than the field list.
     */
    public HomePostsData(String postID, String postImage, Integer isLiked, String readCount, String description, String categoryTitle,
                         String categoryImage, String likesCount, String commentCount, String userName, String userImage, String postVideo,
                         Integer isFollowing, String categoryID, String userID, String coverImage, String about, String total_following,
                         String total_follower, String allPostsReadCount, String youtube, String twitch, String discord, String instragram,
                         ArrayList<PostDetailsCommentsData> commentsData) {
        PostID = postID;
        PostImage = postImage;
        IsLiked = isLiked;
        ReadCount = readCount;
        Description = description;
        CategoryTitle = categoryTitle;
        CategoryImage = categoryImage;
        LikesCount = likesCount;
        CommentCount = commentCount;
        UserName = userName;
        UserImage = userImage;
        PostVideo = postVideo;
        IsFollowing = isFollowing;
        CategoryID = categoryID;
        UserID = userID;
        CoverImage = coverImage;
        About = about;
        // The this prefix is needed because these parameter names exactly match the field names;
        // for the capitalised fields a plain assignment already reaches the field.
        this.total_following = total_following;
        this.total_follower = total_follower;
        AllPostsReadCount = allPostsReadCount;
        Youtube = youtube;
        Twitch = twitch;
        Discord = discord;
        Instragram = instragram;
        // The list is stored, not copied, so the caller and this object share one list.
        this.commentsData = commentsData;
    }

    public String getPostID() {
        return PostID;
    }

    public void setPostID(String postID) {
        PostID = postID;
    }

    public String getPostImage() {
        return PostImage;
    }

    public void setPostImage(String postImage) {
        PostImage = postImage;
    }

    /**
     * May return null, so callers should check before unboxing to int.
     */
    public Integer getIsLiked() {
        return IsLiked;
    }

    public void setIsLiked(Integer isLiked) {
        IsLiked = isLiked;
    }

    public String getReadCount() {
        return ReadCount;
    }

    public void setReadCount(String readCount) {
        ReadCount = readCount;
    }

    public String getDescription() {
        return Description;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public String getCategoryTitle() {
        return CategoryTitle;
    }

    public void setCategoryTitle(String categoryTitle) {
        CategoryTitle = categoryTitle;
    }

    public String getCategoryImage() {
        return CategoryImage;
    }

    public void setCategoryImage(String categoryImage) {
        CategoryImage = categoryImage;
    }

    public String getLikesCount() {
        return LikesCount;
    }

    public void setLikesCount(String likesCount) {
        LikesCount = likesCount;
    }

    public String getCommentCount() {
        return CommentCount;
    }

    public void setCommentCount(String commentCount) {
        CommentCount = commentCount;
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

    public String getPostVideo() {
        return PostVideo;
    }

    public void setPostVideo(String postVideo) {
        PostVideo = postVideo;
    }

    public Integer getIsFollowing() {
        return IsFollowing;
    }

    public void setIsFollowing(Integer isFollowing) {
        IsFollowing = isFollowing;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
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
     * Returned as the stored string; no parsing is done here.
     */
    public String getTotal_following() {
        return total_following;
    }

    public void setTotal_following(String total_following) {
        this.total_following = total_following;
    }

    public String getTotal_follower() {
        return total_follower;
    }

    public void setTotal_follower(String total_follower) {
        this.total_follower = total_follower;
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

    /**
     * Returns the live list, so adding to it or removing from it changes this post's comments
     * directly.
     */
    public ArrayList<PostDetailsCommentsData> getCommentsData() {
        return commentsData;
    }

    /**
     * Replaces the reference; the previous list is not modified.
     */
    public void setCommentsData(ArrayList<PostDetailsCommentsData> commentsData) {
        this.commentsData = commentsData;
    }
}
