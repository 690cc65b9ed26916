package com.caldetro.newTenderPhone;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One page of the help slideshow in HelpActivity: a full-page image of the drawable given to
 * newInstance. The id is kept in the arguments, so it survives the fragment being re-created.
 */
public class HelpFragment extends Fragment {

    /**
     * newInstance and onCreateView must use this same key.
     */
    static final String ARG_DRAWABLE = "drawableRes";

    public static HelpFragment newInstance(int drawableRes) {
        HelpFragment fragment = new HelpFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_DRAWABLE, drawableRes);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The page has no layout resource; the image view is the whole page.
        ImageView image = new ImageView(getActivity());
        image.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // FIT_CENTER with adjusted bounds keeps the drawable's aspect ratio inside the page.
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        image.setAdjustViewBounds(true);
        // Without arguments (0) the page stays empty instead of failing.
        int drawableRes = getArguments() != null ? getArguments().getInt(ARG_DRAWABLE, 0) : 0;
        if (drawableRes != 0) {
            image.setImageResource(drawableRes);
        }
        return image;
    }
}
