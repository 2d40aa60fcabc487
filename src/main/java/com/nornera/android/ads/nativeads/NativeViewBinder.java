/*
 * Holds the container view and the text and image views that show one native ad. The Builder gets
 * these views in one of two ways: they are set directly, or a NativeAdViewMapper is set and its
 * ids are looked up inside the container when build() runs. build() then checks the result with
 * isValid(). It returns a binder only when the checks pass and throws IllegalArgumentException
 * otherwise. The binder keeps the view references as they were when built.
 */
package com.nornera.android.ads.nativeads;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nornera.android.ads.tracking.ViewValidator;
import com.nornera.android.core.log.DevLogger;

/**
 * Holds the views that show a native ad.
 *
 * <p>The container view and the title label must be set; every other view is optional but must be a
 * descendant of the container view. Setting neither the icon nor the content image logs an error.</p>
 *
 * @see {@link NativeViewBinder.Builder}
 */
public class NativeViewBinder
{
    private View mContainer;
    private TextView mTitle;
    private TextView mDescription;
    private TextView mHighlight;
    private TextView mCallToAction;
    private TextView mExpirationText;
    private ImageView mImage;
    private ImageView mIcon;

    /**
     * Copies the views without checking them. Only Builder.build() validates, so calling this
     * constructor directly skips the checks.
     */
    public NativeViewBinder(NativeViewBinder.Builder builder)
    {
        mContainer = builder.container;
        mTitle = builder.title;
        mHighlight = builder.highlight;
        mDescription = builder.description;
        mCallToAction = builder.callToAction;
        mExpirationText = builder.expirationText;
        mImage = builder.image;
        mIcon = builder.icon;
    }

    public View getContainer()
    {
        return mContainer;
    }

    public TextView getTitle()
    {
        return mTitle;
    }

    public TextView getHighlightText()
    {
        return mHighlight;
    }

    public TextView getDescription()
    {
        return mDescription;
    }

    public TextView getCallToAction()
    {
        return mCallToAction;
    }

    public TextView getExpirationText()
    {
        return mExpirationText;
    }

    public ImageView getImage()
    {
        return mImage;
    }

    public ImageView getIcon()
    {
        return mIcon;
    }

    /**
     * Builds a {@link NativeViewBinder}, either from the views set directly or from the ids of a
     * {@link NativeAdViewMapper} looked up in the container view.
     *
     * @see {@link NativeAdViewMapper}
     */
    public static class Builder
    {
        private TextView description;
        private TextView highlight;
        private TextView title;
        private TextView callToAction;
        private TextView expirationText;
        private View container;
        private ImageView image;
        private ImageView icon;
        /**
         * When set, build() replaces all seven directly set views with the views found from this
         * mapper's ids.
         */
        private NativeAdViewMapper viewMapper;

        public NativeViewBinder.Builder setContainer(View container)
        {
            this.container = container;
            return this;
        }

        public NativeViewBinder.Builder setTitle(TextView title)
        {
            this.title = title;
            return this;
        }

        public NativeViewBinder.Builder setDescription(TextView description)
        {
            this.description = description;
            return this;
        }

        public NativeViewBinder.Builder setHighlight(TextView highlight)
        {
            this.highlight = highlight;
            return this;
        }

        public NativeViewBinder.Builder setCallToAction(TextView callToAction)
        {
            this.callToAction = callToAction;
            return this;
        }

        public NativeViewBinder.Builder setExpirationText(TextView expirationText)
        {
            this.expirationText = expirationText;
            return this;
        }

        public NativeViewBinder.Builder setImage(ImageView image)
        {
            this.image = image;
            return this;
        }

        public NativeViewBinder.Builder setIcon(ImageView icon)
        {
            this.icon = icon;
            return this;
        }

        public NativeViewBinder.Builder setMapper(NativeAdViewMapper viewMapper)
        {
            this.viewMapper = viewMapper;
            return this;
        }

        /**
         * Checks the container first and then the title; a null in either logs an error and
         * returns false. Having neither an image nor an icon only logs an error and does not fail.
         * After that, each view goes through ViewValidator.isValidSubview against the container,
         * and the title is the only call that passes false as the flag. The && chain stops at the
         * first view that fails.
         */
        public boolean isValid()
        {
            if (container == null)
            {
                DevLogger.e("The container View cannot be null");
                return false;
            }
            else if (title == null)
            {
                DevLogger.e("The title TextView cannot be null");
                return false;
            }
            else if (image == null && icon == null)
            {
                // There is no return here, so a binder with neither image nor icon can still pass
                // validation.
                DevLogger.e("It is necessary to set either the icon or content image");
            }
            return ViewValidator.isValidSubview(container, title, false) &&
                ViewValidator.isValidSubview(container, highlight, true) &&
                ViewValidator.isValidSubview(container, description, true) &&
                ViewValidator.isValidSubview(container, callToAction, true) &&
                ViewValidator.isValidSubview(container, expirationText, true) &&
                ViewValidator.isValidSubview(container, image, true) &&
                ViewValidator.isValidSubview(container, icon, true);
        }

        /**
         * Overwrites every view field with whatever the container finds for the mapper's ids. A
         * view set directly is therefore lost, and an unset id of -1 or an id absent from the
         * container leaves that field null. If an id names a view of another type, the generic
         * assignment throws ClassCastException. A null container leaves the fields as they are,
         * and isValid then fails on the container.
         */
        private void extractViewsFromMapper()
        {
            if (container != null)
            {
                title = container.findViewById(viewMapper.getTitleId());
                description = container.findViewById(viewMapper.getDescriptionId());
                highlight = container.findViewById(viewMapper.getHighlightId());
                callToAction = container.findViewById(viewMapper.getCallToActionId());
                expirationText = container.findViewById(viewMapper.getExpirationTextId());
                image = container.findViewById(viewMapper.getImageId());
                icon = container.findViewById(viewMapper.getIconId());
            }
        }

        public NativeViewBinder build()
        {
            // The mapper lookup has to run before isValid so the checks apply to the views that
            // will actually be stored.
            if (viewMapper != null)
            {
                extractViewsFromMapper();
            }

            if (isValid())
            {
                return new NativeViewBinder(this);
            }
            else
            {
                // Thrown for any failed check, including when a view is not a subview of the
                // container, so this single message covers every cause. DevLogger's earlier error
                // names the specific null view.
                throw new IllegalArgumentException("The container view can't be null and it is necessary to set at least the title " +
                    "label and either the icon or content image. Also, every subview must be a descendent of the container view.");
            }
        }

    }
}
