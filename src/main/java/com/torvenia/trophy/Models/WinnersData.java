/*
 * Pairs a winner identifier with an image value in a mutable bean; the constructor sets both
 * fields, and the accessors read or replace them unchanged, including null.
 */
package com.torvenia.trophy.Models;

public class WinnersData {
    String WinnerID;
    String Image;

    public WinnersData(String winnerID, String image) {
        WinnerID = winnerID;
        Image = image;
    }

    public String getWinnerID() {
        return WinnerID;
    }

    public void setWinnerID(String winnerID) {
        WinnerID = winnerID;
    }

    public String getImage() {
        return Image;
    }

    public void setImage(String image) {
        Image = image;
    }
}
