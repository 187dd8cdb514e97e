/*
 * Pairs two strings with two Drawables for one entry, with a getter and a setter for each value.
 */
package com.torvenia.trophy.Models;

import android.graphics.drawable.Drawable;

public class EarnData {
    String heading, subHeading;
    Drawable background, textView;

    /**
     * The Drawables are kept by reference, not copied, so a change made to one of them through a
     * getter is seen by every holder of that same object.
     */
    public EarnData(String heading, String subHeading, Drawable background, Drawable textView) {
        this.heading = heading;
        this.subHeading = subHeading;
        this.background = background;
        this.textView = textView;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getSubHeading() {
        return subHeading;
    }

    public void setSubHeading(String subHeading) {
        this.subHeading = subHeading;
    }

    public Drawable getBackground() {
        return background;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Drawable getTextView() {
        return textView;
    }

    public void setTextView(Drawable textView) {
        this.textView = textView;
    }
}
