/*
 * Carries the maintenance details as private fields behind getters only, with no setters or logic
 * of its own: the page address and message, the begin and end as text with a timezone, the same
 * span as long values, a page type code and a date-hiding flag.
 */
package com.pridalio.android.gamebase.launching.data;

import com.pridalio.android.gamebase.base.ValueObject;

/** The maintenance that status 303/304 announces: its page, message and time span. */
public class LaunchingMaintenanceInfo extends ValueObject {
    private String url;
    private String message;
    private String beginDate;
    private String endDate;
    private String timezone;
    private long localBeginDate;
    private long localEndDate;
    private String pageTypeCode;
    private boolean hideDate;

    public String getUrl() { return url; }
    public String getMessage() { return message; }
    public String getBeginDate() { return beginDate; }
    public String getEndDate() { return endDate; }
    public String getTimezone() { return timezone; }
    public long getLocalBeginDate() { return localBeginDate; }
    public long getLocalEndDate() { return localEndDate; }
    public String getPageTypeCode() { return pageTypeCode; }
    public boolean isHideDate() { return hideDate; }
}
