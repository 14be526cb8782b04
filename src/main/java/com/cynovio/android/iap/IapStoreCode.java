package com.cynovio.android.iap;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * StoreCode Definition.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface IapStoreCode {

    /**
     * Google Play Store
     */
    String GOOGLE_PLAY_STORE = "GG";

    /**
     * OneStore
     */
    String ONE_STORE = "ONESTORE";

    /**
     * Samsung Galaxy Store
     */
    String GALAXY_STORE = "GALAXY";

    /**
     * Amazon App Store
     */
    String AMAZON_APP_STORE = "AMAZON";

    /**
     * Huawei App Gallery
     */
    String HUAWEI_APP_GALLERY = "HUAWEI";

    /**
     * MyCard
     */
    String MYCARD = "MYCARD";
}
