/*
 * Holds one user record as a mutable bean: the constructor fills all sixteen fields at once, and
 * each field then has a matching getter and setter that read or replace it with no checks or
 * conversion. Values come back exactly as stored, so null or blank text passed in is returned
 * unchanged. The fields have no access modifier, so other classes in this package can also read
 * and write them directly, bypassing the accessors.
 */
package com.torvenia.trophy.Models;

public class SearchUsersData {
    String About,CoverImage,Email,FullName,Image,Mobile,UserID,UserName;
    /**
     * IsFollowing is the only non-String field, and as a boxed Integer it may hold null. Code that
     * unboxes it, for example by comparing it with the int 1 using ==, throws NullPointerException
     * in that case.
     */
    Integer IsFollowing;
    /**
     * These values are typed as String, so any numeric use needs parsing first. Compared as text,
     * "10" sorts before "9".
     */
    String total_follower,total_following,AllPostsReadCount,Youtube,Twitch,Discord,Instragram;

    /**
     * The sixteen arguments are taken by position, and fifteen of them are Strings. Swapping two
     * of them, such as total_follower and total_following, still compiles and silently stores each
     * value in the other's field. Only IsFollowing is protected by its type.
     */
    public SearchUsersData(String about, String coverImage, String email, String fullName, String image, String mobile, String userID, String userName, Integer isFollowing, String total_follower, String total_following, String allPostsReadCount, String youtube, String twitch, String discord, String instragram) {
        About = about;
        CoverImage = coverImage;
        Email = email;
        FullName = fullName;
        Image = image;
        Mobile = mobile;
        UserID = userID;
        UserName = userName;
        IsFollowing = isFollowing;
        // The this. prefix is required because these parameters have exactly the same names as the
        // fields. Without it the statement assigns the parameter to itself and the field stays
        // null.
        this.total_follower = total_follower;
        this.total_following = total_following;
        AllPostsReadCount = allPostsReadCount;
        Youtube = youtube;
        Twitch = twitch;
        Discord = discord;
        Instragram = instragram;
    }

    public String getAbout() {
        return About;
    }

    public void setAbout(String about) {
        About = about;
    }

    public String getCoverImage() {
        return CoverImage;
    }

    public void setCoverImage(String coverImage) {
        CoverImage = coverImage;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getFullName() {
        return FullName;
    }

    public void setFullName(String fullName) {
        FullName = fullName;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getUserID() {
        return UserID;
    }

    public void setUserID(String userID) {
        UserID = userID;
    }

    public String getUserName() {
        return UserName;
    }

    public void setUserName(String userName) {
        UserName = userName;
    }

    /**
     * Returns the boxed value as stored, which can be null.
     */
    public Integer getIsFollowing() {
        return IsFollowing;
    }

    public void setIsFollowing(Integer isFollowing) {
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
