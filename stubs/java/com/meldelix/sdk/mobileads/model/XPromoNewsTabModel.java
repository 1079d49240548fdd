/*
 * Stand-in for the maker's SDK class com.meldelix.sdk.mobileads.model.XPromoNewsTabModel (not
 * served by any registry): a cross-promotion news creative, its image and where a tap leads.
 */
package com.meldelix.sdk.mobileads.model;

public class XPromoNewsTabModel {

    private final String imageURL;
    private final String redirectURL;

    public XPromoNewsTabModel(String imageURL, String redirectURL) {
        this.imageURL = imageURL;
        this.redirectURL = redirectURL;
    }

    public String getImageURL() {
        return imageURL;
    }

    public String getRedirectURL() {
        return redirectURL;
    }
}
