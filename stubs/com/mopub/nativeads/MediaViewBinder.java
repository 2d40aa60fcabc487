// Stand-in for the MoPub SDK's com.mopub.nativeads.MediaViewBinder (ad SDK, not rebuilt): the app's
// layout for a video native ad and the ids of its views.
package com.mopub.nativeads;

public class MediaViewBinder {

    final int layoutId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int[] imageIds;

    private MediaViewBinder(Builder b) {
        layoutId = b.layoutId;
        titleId = b.titleId;
        textId = b.textId;
        callToActionId = b.callToActionId;
        imageIds = new int[] {b.mediaLayoutId, b.iconImageId, b.privacyInformationIconImageId};
    }

    public static class Builder {
        private final int layoutId;
        private int titleId, textId, callToActionId, mediaLayoutId, iconImageId,
                privacyInformationIconImageId;

        public Builder(int layoutId) {
            this.layoutId = layoutId;
        }

        public Builder titleId(int id) {
            titleId = id;
            return this;
        }

        public Builder textId(int id) {
            textId = id;
            return this;
        }

        public Builder callToActionId(int id) {
            callToActionId = id;
            return this;
        }

        public Builder mediaLayoutId(int id) {
            mediaLayoutId = id;
            return this;
        }

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return this;
        }

        public MediaViewBinder build() {
            return new MediaViewBinder(this);
        }
    }
}
