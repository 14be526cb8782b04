package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** A notice shown once at launch: its title, message and an optional page. */
public class LaunchingNoticeInfo extends ValueObject {
    private String title;
    private String message;
    /**
     * Null when the notice has no page.
     */
    private String url;

    public String getTitle() { return title; }
    public String getMessage() { return message; }
    public String getUrl() { return url; }
}
