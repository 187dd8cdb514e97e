/*
 * Holds one post for a profile listing (id, image, like flag, read count, description and category
 * title), all as strings stored unchanged, with a getter and a setter for each.
 */
package com.torvenia.trophy.Models;

public class PostsDataForJavaProfile {

    /**
     * Unlike HomePostsData, IsLiked is a String here, so moving a value between the two types
     * needs a conversion, for example String.valueOf(1) gives "1".
     */
    String PostID, PostImage, IsLiked, ReadCount, Description, CategoryTitle;

    /**
     * Parameters follow field order and are stored without checks; nulls pass through.
     */
    public PostsDataForJavaProfile(String postID, String postImage, String isLiked, String readCount, String description, String categoryTitle) {
        PostID = postID;
        PostImage = postImage;
        IsLiked = isLiked;
        ReadCount = readCount;
        Description = description;
        CategoryTitle = categoryTitle;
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

    public String getIsLiked() {
        return IsLiked;
    }

    public void setIsLiked(String isLiked) {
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
}
