/*
 * Holds one post's id together with its image and video references as strings, with a getter and a
 * setter for each field.
 */
package com.torvenia.trophy.Models;

public class CategorisedPostsData {

    String PostID;
    String PostImage;
    String PostVideo;

    /**
     * Arguments are stored unchanged; either media field may be null or empty, and nothing here
     * checks which one is set.
     */
    public CategorisedPostsData(String postID, String postImage, String postVideo) {
            PostID = postID;
            PostImage = postImage;
            PostVideo = postVideo;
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

    public String getPostVideo() {
        return PostVideo;
    }

    public void setPostVideo(String postVideo) {
        PostVideo = postVideo;
    }
}
