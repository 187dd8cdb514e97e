/*
 * Holds one category record with its id, parent id, image, title and two totals, all stored
 * exactly as passed in. Each field has a getter and a setter, and nothing here validates or
 * converts a value.
 */
package com.torvenia.trophy.Models;

public class CategoriesData {

    String CategoryID;
    String ParentID;
    String Image;
    String Title;
    /**
     * The totals are strings, so callers must parse them before doing arithmetic; a non-numeric
     * value fails only when it is parsed.
     */
    String TotalVideos;
    String TotalViewCount;

    /**
     * Parameters follow field order, and all six are stored unchanged, nulls included.
     */
    public CategoriesData(String categoryID, String parentID, String image, String title, String totalVideos, String totalViewCount) {
        CategoryID = categoryID;
        ParentID = parentID;
        Image = image;
        Title = title;
        TotalVideos = totalVideos;
        TotalViewCount = totalViewCount;
    }

    public String getCategoryID() {
        return CategoryID;
    }

    public void setCategoryID(String categoryID) {
        CategoryID = categoryID;
    }

    public String getParentID() {
        return ParentID;
    }

    public void setParentID(String parentID) {
        ParentID = parentID;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getTotalVideos() {
        return TotalVideos;
    }

    public void setTotalVideos(String totalVideos) {
        TotalVideos = totalVideos;
    }

    public String getTotalViewCount() {
        return TotalViewCount;
    }

    public void setTotalViewCount(String totalViewCount) {
        TotalViewCount = totalViewCount;
    }
}
