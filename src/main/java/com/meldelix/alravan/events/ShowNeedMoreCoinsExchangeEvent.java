/*
 * Event holding the content of a need-more-coins exchange prompt: a flag to hide the image, a
 * drawable resource id, and the title, subtitle and button text.
 */
package com.meldelix.alravan.events;

public class ShowNeedMoreCoinsExchangeEvent {
    public boolean hideImage;
    public int drawableId;
    public String title;
    public String subtitle;
    public String buttonText;

    public ShowNeedMoreCoinsExchangeEvent(boolean hideImage, int drawableId, String title, String subtitle, String buttonText) {
        this.hideImage = hideImage;
        this.drawableId = drawableId;
        this.title = title;
        this.subtitle = subtitle;
        this.buttonText = buttonText;
    }
}
