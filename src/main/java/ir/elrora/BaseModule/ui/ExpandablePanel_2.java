/*
 * Lays out like a LinearLayout and animates the height of one child, which the required epContent
 * attribute names, between a collapsed height and that child's full measured height. The
 * constructor reads the collapsed height, the animation duration (500 ms by default) and the
 * content id from XML. onFinishInflate resolves the child view. Each onMeasure pass records the
 * child's full height. toggle then animates between the two heights by rewriting the child's
 * layout params on every frame, and it notifies the OnExpandListener. The panel starts in the
 * expanded state.
 */
package ir.elrora.BaseModule.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

import ir.elrora.BaseModule.R;

public class ExpandablePanel_2 extends LinearLayout
{
    /**
     * Default listener do nothing
     *
     */
    private class DefaultOnExpandListener implements OnExpandListener
    {
        @Override
        public void onCollapse(View content)
        {
        }

        @Override
        public void onExpand(View content)
        {
        }
    }

    /**
     * Private inner class for Animation
     *
     */
    private class ExpandAnimation extends Animation
    {
        /**
         * Height in pixels at interpolatedTime 0.
         */
        private final int mStartHeight;

        /**
         * End height minus start height; negative while collapsing.
         */
        private final int mDeltaHeight;

        public ExpandAnimation(int startHeight, int endHeight)
        {
            mStartHeight = startHeight;
            // Collapsing from 300 to 1 gives a delta of -299.
            mDeltaHeight = endHeight - startHeight;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t)
        {
            // Always resizes the panel's own mContent, whichever view runs the animation.
            ViewGroup.LayoutParams lp = mContent.getLayoutParams();
            // Linear interpolation truncated to int: at time 0.5, 300 + (-299 * 0.5) = 150.5
            // becomes 150.
            lp.height = (int) (mStartHeight + mDeltaHeight * interpolatedTime);
            mContent.setLayoutParams(lp);
        }

        @Override
        public boolean willChangeBounds()
        {
            // Declares that the animated view's bounds change, since its height is rewritten every
            // frame.
            return true;
        }
    }

    /**
     * A Simple OnExpandListener which notify user for expansion of a view
     */
    public interface OnExpandListener
    {
        void onCollapse(View content);

        void onExpand(View content);
    }

    // The content view
    private View mContent;

    /**
     * True at start, so toggle(true) does nothing until a collapse has happened; writing this
     * field from outside changes which toggle calls animate.
     */
    public boolean mExpanded=true;

    // Collapsed height
    private int mCollapsedHeight = 0;

    // Content expanded height
    private int mContentHeight = 0;

    // Duration of expand/collapse animation
    private int mAnimationDuration = 0;

    // Content view id
    private final int mContentId;

    // Listener
    private OnExpandListener mListener = new DefaultOnExpandListener();

    @SuppressWarnings("unused")
    public ExpandablePanel_2(Context context)
    {
        this(context, null);
    }

    @SuppressWarnings("unused")
    public ExpandablePanel_2(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Load attributes
        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.ExpandablePanel_2, 0, 0);

        // Read as pixels; defaults to 0.
        mCollapsedHeight = (int) a.getDimension(
                R.styleable.ExpandablePanel_2_epCollapsedHeight, 0.0f);

        mAnimationDuration = a.getInteger(
                R.styleable.ExpandablePanel_2_epAnimationDuration, 500);

        int contentId = a.getResourceId(R.styleable.ExpandablePanel_2_epContent, 0);
        // An id of 0 means the attribute is absent, and the panel cannot work without a content
        // child.
        if(contentId == 0 ) {
            throw new IllegalArgumentException("The content attribute is required and must refer "
                    + "to a valid child.");
        }
        mContentId = contentId;

        a.recycle();
    }

    /**
     * Set the OnExpandListener
     *
     * @param l
     */
    public void setOnExpandListener(OnExpandListener l)
    {
        // l must not be null, because toggle calls it without a check.
        mListener = l;
    }

    // Public methods====================================

    /**
     * Set collapse height
     *
     * @param collapsedHeight
     */
    public void setCollapsedHeight(int collapsedHeight)
    {
        // Used only by the next toggle; the current height stays as it is.
        mCollapsedHeight = collapsedHeight;
    }

    /**
     * Set animation duration
     *
     * @param animationDuration
     */
    public void setAnimationDuration(int animationDuration)
    {
        mAnimationDuration = animationDuration;
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Can't do this in the constructor because not all children will have
        // been inflated.
        mContent = findViewById(mContentId);
        if(mContent == null) {
            throw new IllegalArgumentException("The content attribute must refer "
                    + "to an existing child.");
        }

    }

    /**
     * Does nothing when is_expand already matches mExpanded. The listener is notified when the
     * animation starts, not when it finishes.
     */
    public void toggle(boolean is_expand) {

        if(is_expand!=mExpanded) {
            // Animate between the collapsed and the expanded height
            Animation a;
            if(!is_expand) {
                // The collapsed target is at least 1 px, so a collapsed height of 0 animates to 1.
                a = new ExpandAnimation(mContentHeight, Math.max(mCollapsedHeight,1));
                mListener.onCollapse(mContent);

            } else {
                a = new ExpandAnimation(Math.max(mCollapsedHeight,1), mContentHeight);
                mListener.onExpand(mContent);
            }

            a.setDuration(mAnimationDuration);
            mContent.startAnimation(a);

            // The state flips at once, before the animation ends, so another call during the
            // animation starts from the new state.
            mExpanded=is_expand;
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        // UNSPECIFIED height gives the child's full natural height whatever its current animated
        // layout height is; before the first measure pass mContentHeight is 0, and expanding would
        // animate toward 0.
        mContent.measure(widthMeasureSpec, MeasureSpec.UNSPECIFIED);
        mContentHeight = mContent.getMeasuredHeight();
        Log.v("cHeight",mContentHeight+"");
        Log.v("cCollapseHeight",mCollapsedHeight+"");
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
