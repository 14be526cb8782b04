/*
 * Immutable set of display options for the SDK's web view screen, such as style, orientation,
 * colors, navigation bar, title, button images, font scaling and safe-area handling. Values are
 * collected in the nested Builder and copied into final fields by build(); from() and
 * newBuilder(config) go the other way, seeding a builder with an existing configuration so a few
 * options can be changed and a new object built.
 */
package com.pridalio.android.gamebase;

import android.content.Context;
import android.graphics.Color;

import com.pridalio.android.gamebase.base.ValueObject;

import app.util.Utility;

/**
 * Every field is final and set only from a Builder, so a built configuration never changes after
 * construction.
 */
public class GamebaseWebViewConfiguration extends ValueObject {

    public static Builder newBuilder() {
        return new Builder();
    }

    private final int mStyle;
    private final int mScreenOrientation;
    private final int mBackgroundColor;
    private final int mNavigationBarColor;
    private final boolean mBackButtonVisible;
    private final boolean mNavigationBarVisible;
    private final int mNavigationBarHeight;
    private final String mTitleText;
    private final boolean mFixedFontSize;
    private final int mBackButtonImageResource;
    private final int mCloseButtonImageResource;
    private final boolean mAutoCloseByCustomScheme;
    private final boolean mRenderOutsideSafeArea;

    public int getBackButtonImageResource() {
        return mBackButtonImageResource;
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    public int getCloseButtonImageResource() {
        return mCloseButtonImageResource;
    }

    public int getNavigationBarColor() {
        return mNavigationBarColor;
    }

    public int getNavigationBarHeight() {
        return mNavigationBarHeight;
    }

    public int getScreenOrientation() {
        return mScreenOrientation;
    }

    public int getStyle() {
        return mStyle;
    }

    public String getTitleText() {
        return mTitleText;
    }

    public boolean isAutoCloseByCustomScheme() {
        return mAutoCloseByCustomScheme;
    }

    public boolean isBackButtonVisible() {
        return mBackButtonVisible;
    }

    public boolean isFixedFontSize() {
        return mFixedFontSize;
    }

    public boolean isNavigationBarVisible() {
        return mNavigationBarVisible;
    }

    public boolean isRenderOutsideSafeArea() {
        return mRenderOutsideSafeArea;
    }

    /**
     * Copies the builder's current values, so later changes to the same builder do not affect
     * objects already built, and one builder can build several configurations.
     */
    private GamebaseWebViewConfiguration(Builder builder) {
        mStyle = builder.mStyle;
        mScreenOrientation = builder.mScreenOrientation;
        mBackgroundColor = builder.mBackgroundColor;
        mNavigationBarColor = builder.mNavigationBarColor;
        mBackButtonVisible = builder.mBackButtonVisible;
        mNavigationBarVisible = builder.mNavigationBarVisible;
        mNavigationBarHeight = builder.mNavigationBarHeight;
        mTitleText = builder.mTitleText;
        mFixedFontSize = builder.mFixedFontSize;
        mBackButtonImageResource = builder.mBackButtonImageResource;
        mCloseButtonImageResource = builder.mCloseButtonImageResource;
        mAutoCloseByCustomScheme = builder.mAutoCloseByCustomScheme;
        mRenderOutsideSafeArea = builder.mRenderOutsideSafeArea;
    }

    /**
     * Starts a builder that already holds every value of the given configuration; the
     * configuration itself is left unchanged.
     */
    public static Builder newBuilder(GamebaseWebViewConfiguration bundle) {
        return Builder.from(bundle);
    }

    /**
     * Setters return this so calls can be chained; unset options keep the defaults below.
     */
    public static class Builder {

        private int mStyle = 0;
        private int mScreenOrientation = 0;
        /**
         * Both background and navigation bar default to white.
         */
        private int mBackgroundColor = Color.WHITE;
        private int mNavigationBarColor = Color.WHITE;
        private boolean mBackButtonVisible = true;
        private boolean mNavigationBarVisible = true;
        /**
         * -1 marks the height as not set by the caller.
         */
        private int mNavigationBarHeight = -1;
        /**
         * Title stays null unless setTitleText is called.
         */
        private String mTitleText = null;
        private boolean mFixedFontSize = false;
        /**
         * Resource id 0 marks a button image as not set, since Android never assigns 0 to a valid
         * resource.
         */
        private int mBackButtonImageResource = 0;
        private int mCloseButtonImageResource = 0;
        /**
         * Automatic close on a custom scheme is on by default, while fixed font size and rendering
         * outside the safe area are off.
         */
        private boolean mAutoCloseByCustomScheme = true;
        private boolean mRenderOutsideSafeArea = false;

        /**
         * Copies all thirteen fields into a new builder made by the outer newBuilder(), so no
         * option of the source is lost.
         */
        public static Builder from(GamebaseWebViewConfiguration config) {
            Builder builder = newBuilder();
            builder.mStyle = config.mStyle;
            builder.mScreenOrientation = config.mScreenOrientation;
            builder.mBackgroundColor = config.mBackgroundColor;
            builder.mNavigationBarColor = config.mNavigationBarColor;
            builder.mBackButtonVisible = config.mBackButtonVisible;
            builder.mNavigationBarVisible = config.mNavigationBarVisible;
            builder.mNavigationBarHeight = config.mNavigationBarHeight;
            builder.mTitleText = config.mTitleText;
            builder.mFixedFontSize = config.mFixedFontSize;
            builder.mBackButtonImageResource = config.mBackButtonImageResource;
            builder.mCloseButtonImageResource = config.mCloseButtonImageResource;
            builder.mAutoCloseByCustomScheme = config.mAutoCloseByCustomScheme;
            builder.mRenderOutsideSafeArea = config.mRenderOutsideSafeArea;
            return builder;
        }

        public GamebaseWebViewConfiguration build() {
            return new GamebaseWebViewConfiguration(this);
        }

        public Builder enableAutoCloseByCustomScheme(boolean enable) {
            mAutoCloseByCustomScheme = enable;
            return this;
        }

        public Builder enableFixedFontSize(boolean enable) {
            mFixedFontSize = enable;
            return this;
        }

        public Builder setBackButtonImageResource(int resId) {
            mBackButtonImageResource = resId;
            return this;
        }

        public Builder setBackButtonVisible(boolean isVisible) {
            mBackButtonVisible = isVisible;
            return this;
        }

        public Builder setBackgroundColor(int color) {
            mBackgroundColor = color;
            return this;
        }

        public Builder setCloseButtonImageResource(int resId) {
            mCloseButtonImageResource = resId;
            return this;
        }

        public Builder setNavigationBarColor(int color) {
            mNavigationBarColor = color;
            return this;
        }

        public Builder setNavigationBarHeight(int barHeight) {
            mNavigationBarHeight = barHeight;
            return this;
        }

        public Builder setNavigationBarVisible(boolean isVisible) {
            mNavigationBarVisible = isVisible;
            return this;
        }

        public Builder setRenderOutsideSafeArea(boolean enabled) {
            mRenderOutsideSafeArea = enabled;
            return this;
        }

        public Builder setScreenOrientation(int orientation) {
            mScreenOrientation = orientation;
            return this;
        }

        public Builder setStyle(int style) {
            mStyle = style;
            return this;
        }

        public Builder setTitleText(String title) {
            mTitleText = title;
            return this;
        }

        /**
         * Looks up the id of a drawable named name in the given context through
         * Utility.getResourceId and stores it, replacing any id set by the int overload.
         */
        public Builder setBackButtonImageResource(Context context, String name) {
            mBackButtonImageResource = Utility.getResourceId(context, name, "drawable");
            return this;
        }

        /**
         * Same name-based drawable lookup as the back button overload, used here for the close
         * button image.
         */
        public Builder setCloseButtonImageResource(Context context, String name) {
            mCloseButtonImageResource = Utility.getResourceId(context, name, "drawable");
            return this;
        }
    }
}
