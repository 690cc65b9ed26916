package ir.elrora.BaseModule.sliding_menu;

import android.view.View;
import android.view.ViewGroup;

/**
 * Implemented by activities that host a SlidingMenu. The behind view is the menu layer under the
 * main content.
 */
public interface SlidingActivityBase {

	/**
	 * Sets the behind view content from a given resource id.
	 *
	 * @param layoutResID The new content for the behind view.
	 */
	public abstract void setBehindContentView(int layoutResID);

	/**
	 * Sets the behind view content to the given View.
	 *
	 * @param view
	 *            The desired content to display.
	 */
	public abstract void setBehindContentView(View view);

	/**
	 * Sets the behind view content to the given View, with given layout
	 * parameters.
	 *
	 * @param view
	 *            The desired content to display.
	 * @param layoutParams
	 *            LayoutParams for the view.
	 */
	public abstract void setBehindContentView(View view,
			android.view.ViewGroup.LayoutParams layoutParams);

	/**
	 * Gets the sliding menu.
	 *
	 * @return The sliding menu.
	 */
	public abstract SlidingMenu getSlidingMenu();

	/**
	 * Toggle the SlidingMenu. If it is open, it will be closed, and vice versa.
	 */
	public abstract void toggle();

	/**
	 * Open the secondary menu.
	 */
	public abstract void showSecondaryMenu();

	/**
	 * Open the SlidingMenu.
	 */
	public abstract void showMenu();

	/**
	 * Close the SlidingMenu.
	 */
	public abstract void showContent();

	public abstract void setSlidingActionBarEnabled(boolean slidingActionBarEnabled);

}
