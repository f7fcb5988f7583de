// Stand-in for ShareSDK's OnekeyShare: keeps what it was given; show() opens no share sheet but records the share.
package cn.sharesdk.onekeyshare;

import android.content.Context;

public class OnekeyShare {

    /** The share last shown, so a run can see what would have been shared; null before any. */
    public static volatile OnekeyShare lastShown;

    private String title;
    private String text;
    private String imagePath;
    private String comment;
    private String site;
    private String siteUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public void setSiteUrl(String siteUrl) {
        this.siteUrl = siteUrl;
    }

    public void show(Context context) {
        lastShown = this;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getImagePath() {
        return imagePath;
    }
}
