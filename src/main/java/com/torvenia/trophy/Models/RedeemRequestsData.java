/*
 * Holds one redeem request row: its ids, game title, player id, point and diamond totals, done
 * flag, two timestamps and user name. Each value is kept as the string it was given, with a getter
 * and a setter for each field.
 */
package com.torvenia.trophy.Models;

public class RedeemRequestsData {

    /**
     * Totals must be parsed before summing, since "5" + "3" concatenates to "53". The timestamps
     * are only compared as text here, and text order matches time order only for a fixed-width
     * format that starts with the most significant part.
     */
    String CreatedAt, GameTitle, IsRequestDone, PlayerID, RedeemRequestID, TotalDiamonds, TotalPoints, UpdatedAt, UserID, UserName;

    /**
     * The ten string parameters are in alphabetical order, like the fields, so swapping two
     * neighbours such as totalDiamonds and totalPoints still compiles and silently misassigns the
     * values.
     */
    public RedeemRequestsData(String createdAt, String gameTitle, String isRequestDone, String playerID, String redeemRequestID, String totalDiamonds, String totalPoints, String updatedAt, String userID, String userName) {
        CreatedAt = createdAt;
        GameTitle = gameTitle;
        IsRequestDone = isRequestDone;
        PlayerID = playerID;
        RedeemRequestID = redeemRequestID;
        TotalDiamonds = totalDiamonds;
        TotalPoints = totalPoints;
        UpdatedAt = updatedAt;
        UserID = userID;
        UserName = userName;
    }

    public String getCreatedAt() {
        return CreatedAt;
    }

    public void setCreatedAt(String createdAt) {
        CreatedAt = createdAt;
    }

    public String getGameTitle() {
        return GameTitle;
    }

    public void setGameTitle(String gameTitle) {
        GameTitle = gameTitle;
    }

    /**
     * The done flag is a string, so callers compare its text rather than a boolean.
     */
    public String getIsRequestDone() {
        return IsRequestDone;
    }

    public void setIsRequestDone(String isRequestDone) {
        IsRequestDone = isRequestDone;
    }

    public String getPlayerID() {
        return PlayerID;
    }

    public void setPlayerID(String playerID) {
        PlayerID = playerID;
    }

    public String getRedeemRequestID() {
        return RedeemRequestID;
    }

    public void setRedeemRequestID(String redeemRequestID) {
        RedeemRequestID = redeemRequestID;
    }

    public String getTotalDiamonds() {
        return TotalDiamonds;
    }

    public void setTotalDiamonds(String totalDiamonds) {
        TotalDiamonds = totalDiamonds;
    }

    public String getTotalPoints() {
        return TotalPoints;
    }

    public void setTotalPoints(String totalPoints) {
        TotalPoints = totalPoints;
    }

    public String getUpdatedAt() {
        return UpdatedAt;
    }

    public void setUpdatedAt(String updatedAt) {
        UpdatedAt = updatedAt;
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
}
