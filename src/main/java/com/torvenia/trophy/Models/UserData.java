/*
 * Holds another user's profile as a mutable bean: the constructor fills all twelve fields, and the
 * paired getters and setters read or replace each one unchanged, with no checks. Its fields
 * overlap those of SearchUsersData but differ in shape. The second count is stored under following
 * rather than total_following, and IsFollowing is a String here rather than an Integer, so copying
 * between the two classes needs explicit conversion. The fields are package-private and can be
 * reached directly from this package.
 */
package com.torvenia.trophy.Models;

public class UserData {
    String OtherUserName,OtherUserImage,OtherUserCoverImage,OtherUserAbout;
    String total_follower,following,AllPostsReadCount,Youtube,Twitch,Discord,Instragram;
    /**
     * Because this field is typed as String, testing its value means comparing text. For example,
     * "1".equals(IsFollowing) returns false when the field is null, whereas
     * IsFollowing.equals("1") would throw NullPointerException.
     */
    String IsFollowing;

    /**
     * All twelve parameters are Strings, so the compiler cannot catch a swapped argument order.
     * Note that isFollowing comes last here, whereas in SearchUsersData it sits before the count
     * fields.
     */
    public UserData(String otherUserName, String otherUserImage, String otherUserCoverImage, String otherUserAbout, String total_follower, String following, String allPostsReadCount, String youtube, String twitch, String discord, String instragram, String isFollowing) {
        OtherUserName = otherUserName;
        OtherUserImage = otherUserImage;
        OtherUserCoverImage = otherUserCoverImage;
        OtherUserAbout = otherUserAbout;
        // The this. prefix separates these fields from the parameters of the same name. Dropping
        // it would leave total_follower and following null.
        this.total_follower = total_follower;
        this.following = following;
        AllPostsReadCount = allPostsReadCount;
        Youtube = youtube;
        Twitch = twitch;
        Discord = discord;
        Instragram = instragram;
        IsFollowing = isFollowing;
    }

    public String getOtherUserName() {
        return OtherUserName;
    }

    public void setOtherUserName(String otherUserName) {
        OtherUserName = otherUserName;
    }

    public String getOtherUserImage() {
        return OtherUserImage;
    }

    public void setOtherUserImage(String otherUserImage) {
        OtherUserImage = otherUserImage;
    }

    public String getOtherUserCoverImage() {
        return OtherUserCoverImage;
    }

    public void setOtherUserCoverImage(String otherUserCoverImage) {
        OtherUserCoverImage = otherUserCoverImage;
    }

    public String getOtherUserAbout() {
        return OtherUserAbout;
    }

    public void setOtherUserAbout(String otherUserAbout) {
        OtherUserAbout = otherUserAbout;
    }

    public String getTotal_follower() {
        return total_follower;
    }

    public void setTotal_follower(String total_follower) {
        this.total_follower = total_follower;
    }

    public String getFollowing() {
        return following;
    }

    public void setFollowing(String following) {
        this.following = following;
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

    public String getIsFollowing() {
        return IsFollowing;
    }

    public void setIsFollowing(String isFollowing) {
        IsFollowing = isFollowing;
    }
}
