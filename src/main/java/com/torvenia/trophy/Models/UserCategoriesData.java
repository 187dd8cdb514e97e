/*
 * Holds one category record as a mutable bean: the constructor sets all seven fields, and each
 * getter or setter reads or replaces one field without validation. The fields are package-private,
 * so classes in this package may also access them directly.
 */
package com.torvenia.trophy.Models;

public class UserCategoriesData {
    String CategoryID,ParentID,Image,Title,TotalVideos;
    /**
     * This boxed Integer is the only non-String field, so it can be null, and unboxing it then
     * throws NullPointerException.
     */
    Integer IsUserCategory;
    String TotalViewCount;

    /**
     * Six of the seven arguments are Strings, so a misordered call still compiles. For example,
     * passing parentID where categoryID belongs stores each value in the wrong field.
     */
    public UserCategoriesData(String categoryID, String parentID, String image, String title, String totalVideos, Integer isUserCategory, String totalViewCount) {
        CategoryID = categoryID;
        ParentID = parentID;
        Image = image;
        Title = title;
        TotalVideos = totalVideos;
        IsUserCategory = isUserCategory;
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

    public Integer getIsUserCategory() {
        return IsUserCategory;
    }

    public void setIsUserCategory(Integer isUserCategory) {
        IsUserCategory = isUserCategory;
    }

    public String getTotalViewCount() {
        return TotalViewCount;
    }

    public void setTotalViewCount(String totalViewCount) {
        TotalViewCount = totalViewCount;
    }
}
