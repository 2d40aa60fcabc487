/*
 * Holds the resource ids of seven native ad views: the title, description, highlight, call to
 * action, expiration text, image and icon. Callers fill them through the nested Builder, and
 * NativeViewBinder.Builder reads them back through the getters to find each view inside a
 * container view. Any id the caller does not set stays -1, which is the value of View.NO_ID, so
 * looking it up finds no view. Values are fixed once the mapper is built.
 */
package com.nornera.android.ads.nativeads;

/**
 * Maps the resource ids of the native ad views, to be set on a {@link NativeViewBinder.Builder}.
 *
 * @see {@link com.nornera.android.ads.nativeads.NativeAdViewMapper.Builder}
 * @see {@link NativeViewBinder}
 */
public class NativeAdViewMapper
{
    private final int mTitleId;
    private final int mDescriptionId;
    private final int mHighlightId;
    private final int mCallToActionId;
    private final int mExpirationTextId;
    private final int mImageId;
    private final int mIconId;

    /**
     * Copies every id from the builder. Because ints are copied, changing the builder later does
     * not change this mapper.
     */
    public NativeAdViewMapper(Builder builder)
    {
        mTitleId = builder.titleId;
        mDescriptionId = builder.descriptionId;
        mHighlightId = builder.highlightId;
        mCallToActionId = builder.callToActionId;
        mExpirationTextId = builder.expirationTextId;
        mImageId = builder.imageId;
        mIconId = builder.iconId;
    }

    public int getTitleId()
    {
        return mTitleId;
    }

    public int getDescriptionId()
    {
        return mDescriptionId;
    }

    public int getHighlightId()
    {
        return mHighlightId;
    }

    public int getCallToActionId()
    {
        return mCallToActionId;
    }

    public int getExpirationTextId()
    {
        return mExpirationTextId;
    }

    public int getImageId()
    {
        return mImageId;
    }

    public int getIconId()
    {
        return mIconId;
    }

    /**
     * Builds a {@link NativeAdViewMapper}; every id that is not set stays -1.
     *
     * @see {@link NativeViewBinder}
     * @see {@link NativeViewBinder.Builder}
     */
    public static class Builder
    {
        /**
         * -1 marks an id that was never set. When NativeViewBinder looks it up, the matching view
         * becomes null.
         */
        private int titleId = -1;
        private int descriptionId = -1;
        private int highlightId = -1;
        private int callToActionId = -1;
        private int expirationTextId = -1;
        private int imageId = -1;
        private int iconId = -1;

        public Builder setTitleId(int titleId)
        {
            this.titleId = titleId;
            return this;
        }

        public Builder setDescriptionId(int descriptionId)
        {
            this.descriptionId = descriptionId;
            return this;
        }

        public Builder setHighlightId(int highlightId)
        {
            this.highlightId = highlightId;
            return this;
        }

        public Builder setCallToActionId(int callToActionId)
        {
            this.callToActionId = callToActionId;
            return this;
        }

        public Builder setExpirationTextId(int expirationTextId)
        {
            this.expirationTextId = expirationTextId;
            return this;
        }

        public Builder setImageId(int imageId)
        {
            this.imageId = imageId;
            return this;
        }

        public Builder setIconId(int iconId)
        {
            this.iconId = iconId;
            return this;
        }

        /**
         * Can be called more than once. Each call returns a new mapper with the builder's values
         * at that moment, so one builder can produce several mappers.
         */
        public NativeAdViewMapper build()
        {
            return new NativeAdViewMapper(this);
        }
    }
}
