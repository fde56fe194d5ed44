/*
 * Base of full-screen popups built from a subclass's view. The constructor takes the view from
 * createView and puts it in a PopupWindow set up by a PopupConfig; a click on getDismissView
 * dismisses it. show places it over the activity's window and plays createAnimation on
 * getAnimaView; dismissing tells the DismissListener.
 */
package com.galbedor.managepro.popup;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;

public abstract class BasePopup implements PopupAnchorProvider {

	/**
	 * 弹窗消失回调
	 */
	public interface DismissListener {
		void onDismiss();
	}

	/**
	 * 弹窗内容提供者
	 */
	public interface ViewProvider {
		View createView();
	}

	private Context context;

	private View popupView;

	private View animaView;

	private PopupWindow popupWindow;

	private PopupConfig config = new PopupConfig();

	public BasePopup(Context context) {
		this.context = context;
		popupView = createView();
		animaView = getAnimaView();
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		config.setEnterAnimation(createAnimation());
		config.applyTo(popupWindow);
		popupWindow.setClippingEnabled(config.isClippingEnabled());
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (config.getDismissListener() != null) {
					config.getDismissListener().onDismiss();
				}
			}
		});

		getDismissView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	protected Context getContext() {
		return context;
	}

	/**
	 * 弹窗的整体视图
	 */
	public abstract View createView();

	/**
	 * 执行弹出动画的视图
	 */
	public abstract View getAnimaView();

	protected abstract Animation createAnimation();

	/**
	 * 点击即关闭弹窗的视图
	 */
	public abstract View getDismissView();

	@Override
	public View getAnchorView() {
		return ((Activity) context).getWindow().getDecorView();
	}

	@Override
	public View getPopupView() {
		return popupView;
	}

	protected View findView(int id) {
		return popupView.findViewById(id);
	}

	/**
	 * Vertical slide from fromY to toY pixels (relative to the view's place) over durationMillis.
	 */
	protected Animation createTranslateAnimation(int fromY, int toY, int durationMillis) {
		Animation animation = new TranslateAnimation(0, 0, fromY, toY);
		animation.setDuration(durationMillis);
		animation.setInterpolator(new DecelerateInterpolator());
		return animation;
	}

	public void setOnDismissListener(com.galbedor.managepro.popup.listener.DismissListener listener) {
		config.setDismissListener(listener);
	}

	public void show() {
		popupWindow.showAtLocation(getAnchorView(), config.getGravity(), 0, config.getYOffset());
		animaView.startAnimation(config.getEnterAnimation());
	}

	public void dismiss() {
		popupWindow.dismiss();
	}

	public boolean isShowing() {
		return popupWindow.isShowing();
	}
}
