// Stand-in for the MoPub SDK's com.mopub.nativeads.ViewBinder (ad SDK, not rebuilt): the app's
// layout for a native ad and the ids of its views.
package com.mopub.nativeads;

public class ViewBinder {

    final int layoutId;
    final int titleId;
    final int textId;
    final int callToActionId;
    final int[] imageIds;

    private ViewBinder(Builder b) {
        layoutId = b.layoutId;
        titleId = b.titleId;
        textId = b.textId;
        callToActionId = b.callToActionId;
        imageIds = new int[] {b.iconImageId, b.mainImageId, b.privacyInformationIconImageId};
    }

    public static class Builder {
        private final int layoutId;
        private int titleId, textId, callToActionId, iconImageId, mainImageId,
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

        public Builder iconImageId(int id) {
            iconImageId = id;
            return this;
        }

        public Builder mainImageId(int id) {
            mainImageId = id;
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            privacyInformationIconImageId = id;
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder(this);
        }
    }
}
