/*
 * Holds a popup's settings as a chainable builder in which each setter returns this. applyTo
 * copies the animation, soft input, focus, outside touch and background settings onto a
 * PopupWindow. The Animation and Animator setters cancel the object they replace. locateAnchor
 * captures the anchor position, and getters read the remaining values back.
 */
package com.galbedor.managepro.popup;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.PopupWindow;

import com.galbedor.managepro.R;

@SuppressLint("NewApi")
final class PopupConfig {
	private volatile boolean animateEnabled = true;
	/**
	 * Grouped switch for the three flags named in the trailing comment, applied by
	 * setDefaultFlags.
	 */
	private boolean defaultFlags; // showbackground, focusable, outsideTouchable
	private boolean clippingEnabled;
	private boolean focusable = true, outsideTouchable = true, showBackground = true;

	private int gravity = Gravity.NO_GRAVITY;
	private int popupWidth, popupHeight;

	private boolean softInputAdjust = false;

	private boolean animating;

	private int animationStyle;

	private int xOffset, yOffset;

	/**
	 * Screen coordinates of the anchor, x at index 0 and y at index 1, filled by locateAnchor and
	 * zero until then.
	 */
	private int[] anchorLocation = new int[2];

	private Animation enterAnimation;

	private Animation exitAnimation;

	private Animator enterAnimator;

	private Animator exitAnimator;

	private BasePopup.ViewProvider viewProvider;

	private BasePopup.DismissListener dismissListener;

	public PopupConfig() {

	}

	public int getAnimationStyle() {
		return animationStyle;
	}

	public PopupConfig setAnimationStyle(int animationStyle) {
		this.animationStyle = animationStyle;
		return this;
	}

	public PopupConfig setEnterAnimator(Animator enterAnimator) {
		// Setting the same instance again does nothing, so a running animator is not cancelled by
		// a repeat call; a different one cancels the old animator before replacing it.
		if (this.enterAnimator == enterAnimator)
			return this;
		if (this.enterAnimator != null)
			this.enterAnimator.cancel();
		this.enterAnimator = enterAnimator;
		return this;
	}

	public PopupConfig locateAnchor(View anchor) {
		if (anchor == null)
			return this;
		// A null anchor leaves the previous coordinates in place.
		anchor.getLocationOnScreen(anchorLocation);
		return this;
	}

	public PopupConfig setEnterAnimation(Animation enterAnimation) {
		if (this.enterAnimation == enterAnimation)
			return this;
		if (this.enterAnimation != null)
			this.enterAnimation.cancel();
		this.enterAnimation = enterAnimation;
		return this;
	}

	public PopupConfig setDismissListener(BasePopup.DismissListener dismissListener) {
		this.dismissListener = dismissListener;
		return this;
	}

	public PopupConfig setAnimateEnabled(boolean animateEnabled) {
		this.animateEnabled = animateEnabled;
		return this;
	}

	void applyTo(PopupWindow popupWindow) {
		if (popupWindow == null)
			return;
		// With animations enabled the popup uses the PopupAnimaFade style; 0 gives no window
		// animation.
		popupWindow
				.setAnimationStyle(animateEnabled ? R.style.PopupAnimaFade : 0);

		// Without softInputAdjust, ADJUST_PAN and ADJUST_NOTHING are ORed together;
		// ADJUST_NOTHING's bits include ADJUST_PAN's, so the result equals ADJUST_NOTHING.
		popupWindow.setSoftInputMode(softInputAdjust ? WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				: WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
		popupWindow.setFocusable(focusable);
		popupWindow.setOutsideTouchable(outsideTouchable);
		// A ColorDrawable is set when showBackground is true; null removes the background.
		popupWindow.setBackgroundDrawable(showBackground ? new ColorDrawable()
				: null);
	}

	public Animation getEnterAnimation() {
		return enterAnimation;
	}

	public PopupConfig setXOffset(int xOffset) {
		this.xOffset = xOffset;
		return this;
	}

	public PopupConfig setExitAnimator(Animator exitAnimator) {
		if (this.exitAnimator == exitAnimator)
			return this;
		if (this.exitAnimator != null)
			this.exitAnimator.cancel();
		this.exitAnimator = exitAnimator;
		return this;
	}

	public PopupConfig setExitAnimation(Animation exitAnimation) {
		if (this.exitAnimation == exitAnimation)
			return this;
		if (this.exitAnimation != null)
			this.exitAnimation.cancel();
		this.exitAnimation = exitAnimation;
		return this;
	}

	public PopupConfig setClippingEnabled(boolean clippingEnabled) {
		this.clippingEnabled = clippingEnabled;
		return this;
	}

	public Animator getEnterAnimator() {
		return enterAnimator;
	}

	public PopupConfig setYOffset(int yOffset) {
		this.yOffset = yOffset;
		return this;
	}

	public PopupConfig setDefaultFlags(boolean defaultFlags) {
		this.defaultFlags = defaultFlags;
		// Trace: true sets all three flags, then outsideTouchable being true turns focusable back
		// off, which leaves focusable false and outsideTouchable and showBackground true. False
		// clears all three, and the check below then changes nothing.
		if (this.defaultFlags) {
			focusable = true;
			outsideTouchable = true;
			showBackground = true;
		} else {
			focusable = false;
			outsideTouchable = false;
			showBackground = false;
		}
		if (outsideTouchable) {
			focusable = false;
		}
		return this;
	}

	public Animation getExitAnimation() {
		return exitAnimation;
	}

	public Animator getExitAnimator() {
		return exitAnimator;
	}

	public int getYOffset() {
		return yOffset;
	}

	public boolean isClippingEnabled() {
		return clippingEnabled;
	}

	public int getGravity() {
		return gravity;
	}

	public int getPopupWidth() {
		return popupWidth;
	}

	public int getPopupHeight() {
		return popupHeight;
	}

	public boolean isSoftInputAdjust() {
		return softInputAdjust;
	}

	public boolean isAnimating() {
		return animating;
	}

	public BasePopup.DismissListener getDismissListener() {
		return dismissListener;
	}

	public BasePopup.ViewProvider getViewProvider() {
		return viewProvider;
	}

	/**
	 * Returns 0 until locateAnchor has been called with a non-null view.
	 */
	public int getAnchorY() {
		return anchorLocation[1];
	}
}
