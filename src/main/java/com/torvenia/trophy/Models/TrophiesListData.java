package com.torvenia.trophy.Models;

import android.graphics.drawable.Drawable;

/**
 * One reward in the trophies catalogue: its image, cost in points, the diamonds or card value it
 * gives, its kind ("Game", "GooglePlay", ...), the game or store name and the text shown.
 */
public class TrophiesListData {
    Drawable image;
    String points, diamonds, type, gameName, statement;

    public TrophiesListData(Drawable image, String points, String diamonds, String type, String gameName, String statement) {
        this.image = image;
        this.points = points;
        this.diamonds = diamonds;
        this.type = type;
        this.gameName = gameName;
        this.statement = statement;
    }

    public Drawable getImage() {
        return image;
    }

    public String getPoints() {
        return points;
    }

    public String getDiamonds() {
        return diamonds;
    }

    public String getGameName() {
        return gameName;
    }

    public String getStatement() {
        return statement;
    }
}
