/*
 * Shows a draggable floating ball as its own application window through WindowManager, with one
 * eagerly built instance on the app context. updateFloating refreshes screen size, takes the view
 * out of the window while saving its position, rebuilds the bottom-center hide target, and adds
 * the ball back when it should be shown. Touch events drag the ball by rewriting its window layout
 * params and light up the hide target on overlap. On release the ball is hidden, snapped to the
 * nearer side edge and half slid off-screen, or, after a tap, the control center panel opens.
 * Fields shared across these steps: yRatio (vertical position as a fraction of screen height),
 * onLeftSide, moved, and ballSize from onLayout.
 */
package com.weltania.android.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.weltania.android.R;
import com.weltania.android.core.AppContext;
import com.weltania.android.core.WindowContext;
import com.weltania.android.utils.BRLogger;
import com.weltania.android.utils.BRUtils;
import com.weltania.android.utils.HideController;
import com.weltania.android.widget.BRFloating;

public class BRUIFloating extends FrameLayout implements View.OnTouchListener {

	/**
	 * Degrees of tilt applied to ballView at rest, signed by side: +45 on the left, -45 on the
	 * right (see setDefaultFloatingState).
	 */
	private static final int ROTATION_ANGLE = 45; //浮层旋转角度

	public static BRUIFloating getInstance() {
		return sInstance;
	}

	/**
	 * Built during static init through the private constructor, so AppContext.get() must already
	 * work when this class is first used.
	 */
	private static BRUIFloating sInstance = new BRUIFloating();

	private BRFloating ballView; //悬浮球view

	private int screenWidth, screenHeight; //屏幕宽高
	private int ballSize; //悬浮球尺寸
	private int paddingDp = 4; //悬浮球在屏幕边缘时的间隔，dp单位
	/**
	 * Starts at one third and is rewritten on every release, e.g. y 600 on a 1800 px screen gives
	 * 0.333; setY restores the ball from it after a re-add.
	 */
	private float yRatio = 1f / 3; //悬浮球Y轴占屏幕的比例

	private float downRawX, downRawY; //按下的坐标
	private float touchOffsetX, touchOffsetY; //触摸偏移坐标
	/**
	 * moved starts true, so the first posted snap runs the full edge animation; snapToEdge sets it
	 * back to false.
	 */
	private boolean moved = true, onLeftSide = true; //是否在移动？是否在左边？
	/**
	 * True only while updateFloating runs (set from the parent check, reset at the end); onTouch
	 * ignores events meanwhile.
	 */
	private boolean inWindow;//是否在窗口中显示
	private WindowManager windowManager;
	private ControlCenterPanel controlCenterPanel; //控制中心面板

	/**
	 * Fixed pixel size of the ball child, also used for hit geometry in isInHideArea, while
	 * ballSize is the measured size.
	 */
	private int ballPx = BRUtils.dp2px(48);
	/**
	 * Holds params while the ball is out of the window or after a failed layout update; the next
	 * shown updateFloating takes x and y from it, then clears it.
	 */
	private WindowManager.LayoutParams savedParams = null;
	private ValueAnimator snapAnimator;

	/**
	 * 悬浮球构造函数
	 */
	private BRUIFloating() {
		this(AppContext.get());
	}

	public BRUIFloating(Context context) {
		this(context, null);
	}

	public BRUIFloating(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BRUIFloating(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		hideController = new HideController(this::onFloatingShown);

		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		// Converts the dp value to pixels in place; from here on the field holds pixels.
		paddingDp = BRUtils.dp2px(paddingDp);
		setOnTouchListener(this); //设置触摸监听事件
		LayoutParams params = new LayoutParams(ballPx, ballPx);

		setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ballView = new BRFloating(context);
		addView(ballView, params);
	}

	private FrameLayout hideView = null;
	/**
	 * Hide target diameter, twice the ball size.
	 */
	private int hideSize = ballPx * 2; //删除区域尺寸
	private int hideOffsetY = BRUtils.dp2px(48); //删除区域Y偏移量
	private boolean hidden = false;

	private void createHideView(Context context) {
		hideView = new FrameLayout(context);
		hideView.setBackground(getHideBackground());
		hideView.setVisibility(View.GONE);
		TextView hideImageView = new TextView(context);
		hideView.addView(hideImageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		hideImageView.setText(getContext().getString(R.string.weltania_hide_floating));
		hideImageView.setTextColor(Color.WHITE);
		hideImageView.setTextSize(8);
		// The hide target is its own window anchored at the bottom center, hideOffsetY above the
		// bottom edge; it stays GONE except while dragging.
		WindowManager.LayoutParams params = getWindowParams();
		params.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		params.width = params.height = hideSize;
		params.y = hideOffsetY;
		getWindowManager().addView(hideView, params);
	}

	/**
	 * 取得删除区域背景
	 */
	private Drawable getHideBackground() {
		GradientDrawable normalDrawable = new GradientDrawable();
		normalDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		normalDrawable.setColor(Color.GRAY);
		normalDrawable.setStroke(BRUtils.dp2px(24), BRUtils.alphaColor(.25f, Color.GRAY));
		// A corner radius of half the size makes the square drawable a circle.
		normalDrawable.setCornerRadius(hideSize / 2f);
		normalDrawable.setGradientRadius(hideSize);
		int red = getResources().getColor(R.color.weltania_theme);
		GradientDrawable hideDrawable = new GradientDrawable();
		hideDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		hideDrawable.setColor(red);
		hideDrawable.setStroke(BRUtils.dp2px(24), BRUtils.alphaColor(.25f, red));
		hideDrawable.setCornerRadius(hideSize / 2f);
		hideDrawable.setGradientRadius(hideSize);

		StateListDrawable sld = new StateListDrawable();
		sld.setBounds(0, 0, hideSize, hideSize);
		// Gray when unselected, theme color when selected; updateHideState selects it while the
		// ball overlaps the target.
		sld.addState(new int[]{-android.R.attr.state_selected}, normalDrawable);
		sld.addState(new int[]{android.R.attr.state_selected}, hideDrawable);
		return sld;
	}

	private WindowManager.LayoutParams getWindowParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touch modal, so key input and touches outside the ball go to the
		// app beneath; the layout flags let x and y reach the screen edges.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.RGBA_8888;
		return params;
	}

	private WindowManager getWindowManager() {
		return (WindowManager) WindowContext.get().getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Callback given to HideController; it always unhides the ball and shows the reappear toast
	 * only when shown is false.
	 */
	private void onFloatingShown(final Boolean shown) {
		setHidden(false); //设置为显示状态

		if (!shown) {
			//弹出悬浮球重现提示
			BRUtils.shortToast(getContext().getString(R.string.weltania_floating_showing));
		}
	}

	/**
	 * Hiding toasts and starts the controller, showing stops it; both paths end in updateFloating,
	 * which removes the ball and re-adds it only when shown.
	 */
	public void setHidden(boolean hidden) {
		this.hidden = hidden;

		if (hidden) {
			BRUtils.shortToast(getContext().getString(R.string.weltania_floating_removed));
			hideController.start();
		} else {
			hideController.stop();
		}
		updateFloating(!hidden); //更新悬浮球状态
	}

	/**
	 * Any Throwable is only logged, so steps already done, such as removing the view, stay done.
	 */
	public synchronized void updateFloating(final boolean show) {
		try {
			ControlCenterWindow centerPanel = ControlCenterWindow.centerPanel;
			// Showing is skipped while either panel is visible; nothing is removed in that case.
			if (show && ((BRUtils.isNotEmpty(controlCenterPanel) && controlCenterPanel.isShowing()) || (BRUtils.isNotEmpty(centerPanel) && centerPanel.isShowing()))) {
				// 控制中心面板在现实
				BRLogger.d("Control center in reality");
				return;
			}
			screenWidth = BRUtils.getScreenWidth(); //取得屏幕宽度
			screenHeight = BRUtils.getScreenHeight(); //取得屏幕高度

			// Assignment inside the condition: inWindow records whether the view is currently
			// attached.
			if (inWindow = BRUtils.isNotEmpty(getParent())) {
				//如果已经在窗口中显示了
				if (BRUtils.isEmpty(savedParams)) {
					//第一次将保存悬浮球布局参数
					removeCallbacks(hideWorker); //去掉贴边延时
					// Saves the current position before removal, and removeCallbacks stops a
					// pending snap from running on a detached view.
					savedParams = (WindowManager.LayoutParams) getLayoutParams(); //取得悬浮球布局参数
					windowManager.removeViewImmediate(this); //从窗口中删除悬浮球
				}
			}

			// The hide target is always torn down; when showing, it is recreated before the ball
			// is added, so the ball window goes on top of it.
			if (BRUtils.isNotEmpty(hideView) && BRUtils.isNotEmpty(hideView.getParent())) {
				windowManager.removeViewImmediate(hideView); //从窗口中删除定位区域
				hideView = null;
			}

			if (show && !hidden) {
				// 显示悬浮球并设置默认位置
				if (BRUtils.isEmpty(hideView)) {
					createHideView(AppContext.get());
				}
				WindowManager.LayoutParams params = getWindowParams(); //取得悬浮球布局参数
				params.gravity = Gravity.LEFT | Gravity.TOP; //从左上角开始悬浮
				if (BRUtils.isNotEmpty(savedParams)) {
					params.x = savedParams.x;
					params.y = savedParams.y;
				} else {
					//X坐标为当前X坐标
					params.x = (int) getX(); //取得X坐标
					// Default position, e.g. 2000 px portrait height gives y 400, 1080 px
					// landscape gives 540.
					params.y = screenHeight / (BRUtils.isPortrait() ? 5 : 2); //取得(竖屏：屏幕高度1/5或横屏：屏幕高度1/2)的坐标，以适应竖屏和横屏
				}

				// updateLayout and the removals use this field, so they rely on updateFloating
				// having added the view first.
				windowManager = getWindowManager(); //取得窗口管理器
				windowManager.addView(this, params); //将悬浮球添加到窗口管理
				// With default yRatio on a 2000 px screen, 666.67 differs from 400, so setY moves
				// the ball to the remembered ratio, clamped.
				if (screenHeight * yRatio != params.y) {
					//如果当前坐标和计算值不一至，则设置Y坐标
					setY(screenHeight * yRatio); //按比例设置Y轴坐标
				}
				// Posting runs the snap after the view is attached and laid out.
				post(hideWorker); //延时贴近屏幕边缘运行器
				savedParams = null; //销毁保存的布局参数
			}
			inWindow = false; //重置窗口标志
		} catch (Throwable e) {
			BRLogger.e(e, "Hover ball operation failed");
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Zero until the first layout; snapping, clamping and side choice read it.
		ballSize = Math.min(getWidth(), getHeight()); //取得最小尺寸
	}

	/**
	 * 实现悬浮球触摸监听。
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if (BRUtils.isNotEmpty(getParent()) && !inWindow) {
			//如果在窗口中显示
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: // 1.按下
					return onTouchDown(event); //按下处理
				case MotionEvent.ACTION_MOVE: // 2.移动
					return onTouchMove(event); //移动处理
				case MotionEvent.ACTION_CANCEL: //取消
				case MotionEvent.ACTION_UP: // 3.抬起
					return onTouchUp(event); //抬起处理
			}
		}
		return false; //无消耗
	}

	private boolean onTouchDown(MotionEvent event) {
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams(); //取得布局参数
		downRawX = event.getRawX(); //取得按下X轴原始坐标
		downRawY = event.getRawY(); //取得按下Y轴原始坐标
		// Keeps the finger on the same spot of the ball: down at raw x 130 with params.x 100 gives
		// offset 30, so a move to 300 puts x at 270.
		touchOffsetX = downRawX - layoutParams.x; //计算X轴偏移量
		touchOffsetY = downRawY - layoutParams.y; //计算Y轴偏移量

		// 重置悬浮球状态
		setDefaultFloatingState(true);

		//恢复悬浮球到原点，方便动画
		ballView.setX(0f);
		return true; //已消耗
	}

	private boolean onTouchMove(MotionEvent event) {
		float rawX = event.getRawX(); //取得移动X轴原始坐标
		float rawY = event.getRawY(); //取得移动Y轴原始坐标
		float offsetRawX = Math.abs(rawX - downRawX); //计算X轴移动距离
		float offsetRawY = Math.abs(rawY - downRawY); //计算Y轴移动距离
		// A 10 px slop on each axis; smaller moves leave the ball and hide target unchanged and
		// return the current moved value.
		if (offsetRawX > 10 || offsetRawY > 10) {
			//X或Y轴刚移动超10像格时
			int x = (int) (rawX - touchOffsetX); //计算X坐标
			int y = (int) (rawY - touchOffsetY); //计算Y坐标
			moveTo(x, y); //移动浮层到指定坐标
			updateHideState(x, y); //更新删除区域状态
		}
		return moved; //返回移动状态(已处理事件？)
	}

	private boolean onTouchUp(MotionEvent event) {
		WindowManager.LayoutParams layoutParams = (WindowManager.LayoutParams) getLayoutParams(); //取得布局参数
		// Side chosen by the ball center: width 1080, ballSize 144, x 400 gives center 472 < 540,
		// so left.
		onLeftSide = layoutParams.x + ballSize / 2f < screenWidth / 2f;
		yRatio = (float) layoutParams.y / screenHeight; //保存坐标占屏幕的比例
		// Runs before snap or tap, so a ball dropped on the target is hidden through setHidden
		// first.
		checkHideOnRelease();
		if (moved) {
			//如果移动了悬浮球
			snapToEdge(); //贴近屏幕边缘
		} else {
			// A tap opens a new panel; keeping it lets updateFloating check whether it is showing.
			controlCenterPanel = new ControlCenterPanel(); //创建控制中心面板
			controlCenterPanel.show(); //显示面板
		}
		return moved; //返回移动状态(已处理事件？)
	}

	/**
	 * 移动浮球到指定坐标
	 *
	 * @param x 指定X轴坐标(左边为0)
	 * @param y 指定Y轴坐标(顶部为0)
	 */
	protected void moveTo(float x, float y) {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams(); //取得布局参数
		params.x = (int) x; //设置布局X轴坐标
		params.y = (int) y; //设置布局Y轴坐标
		updateLayout(params); //更新布局
		moved = true; //标志悬浮球己移动
	}

	private final Runnable hideWorker = new BRUtils.Worker() { //延时隐藏到边缘的运行器定义

		@Override
		protected void onRunning() throws Throwable {
			snapToEdge();
		}
	};

	private void snapToEdge() {
		// Animates when dragged or not already at the right edge; otherwise only the tilt and half
		// slide are applied.
		if (moved || isNotAtRightEdge()) {
			// Cancels a running snap so two animators don't write the same params.
			if (BRUtils.isNotEmpty(snapAnimator)) {
				snapAnimator.cancel(); //停止贴边动画
			}

			final WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams(); //取得布局参数
			// Target x is 0 or screenWidth - ballSize, e.g. 1080 - 144 = 936, over 200 ms.
			snapAnimator = ValueAnimator.ofFloat(params.x, onLeftSide ? 0 : screenWidth - ballSize) //设置X坐标为左边或屏幕宽度-悬浮球尺寸
					.setDuration(200); //设置动画时间
			snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					// Writes into the captured params object and pushes it to the window on each
					// frame.
					params.x = ((Float) animation.getAnimatedValue()).intValue(); //取得当前坐标
					updateLayout(params); //更新布局
				}
			});
			snapAnimator.addListener(new AnimatorEndAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// After the slide the ball is tilted, dimmed and pushed half past the edge.
					animation.cancel(); //停止动画
					setDefaultFloatingState(false); //重置悬浮球
					slideToEdge(); //贴近屏幕边缘
				}
			});
			snapAnimator.start(); //启动动画
		} else {
			// Rotation is reapplied unless already +45, so on the right side (-45) it is set every
			// time.
			if (ballView.getRotation() != ROTATION_ANGLE) {
				setDefaultFloatingState(false); //重置悬浮球
				slideToEdge(); //贴近屏幕边缘动画
			} else {
				slideToEdge(); //贴近屏幕边缘动画
			}
		}
		setY(screenHeight * yRatio); //按比例设置Y轴坐标
		moved = false; //设置移动状态为未移动
	}

	private void slideToEdge() {
		// Shifts the child by half the ball, e.g. ballSize 144 gives -72 on the left and +72 on
		// the right.
		int x = (onLeftSide ? -ballSize : ballSize) / 2; //计算悬浮球向屏幕边缘移动的偏移量
		ballView.animate() //设置悬浮球动画
				.translationX(x) //偏移的坐标
				.setListener(new AnimatorEndAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animation.cancel(); //动画停止
					}
				}).start(); //启动动画
	}

	private void updateLayout(WindowManager.LayoutParams params) {
		try {
			// WindowManager throws when the view is not attached; the params are then kept for the
			// next show.
			windowManager.updateViewLayout(this, params); //通知窗口更新布局
		} catch (Throwable e) {
			savedParams = params; //保存布局信息，以备延后显示时使用
			BRLogger.w(e); //警告报告偶发异常
		}
	}

	/**
	 * 重写该函数实现悬浮球上下点击不超出屏幕
	 */
	@Override
	public void setY(float y) {
		// Moves the window, not the view: y is clamped to 0..screenHeight - ballSize, e.g. 2000 -
		// 144 = 1856 at most.
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams(); //取得布局参数
		if (y < 0) { //如果Y轴坐标小于0
			params.y = (int) Math.max(y, 0); //设置Y轴坐标为0
		} else {
			params.y = (int) Math.min(y, screenHeight - ballSize); //设置屏幕底部以上的Y轴坐标
		}
		updateLayout(params); //更新布局
	}

	private void setDefaultFloatingState(boolean floating) {
		// Dragging: 0 degrees and full alpha; resting: tilted toward its edge at 60% alpha.
		ballView.setRotation(floating ? 0 : ROTATION_ANGLE * (onLeftSide ? 1 : -1)); //设置旋转角度
		ballView.setAlpha(floating ? 1f : .6f); //设置透明度
	}

	private boolean isNotAtRightEdge() {
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams(); //取得布局参数
		return params.x != screenWidth - ballSize; //不在屏幕右边。
	}

	public boolean isOnLeftSide() {
		return onLeftSide;
	}

	private void updateHideState(int x, int y) {
		// hideView exists only after a shown updateFloating, so this needs the ball to have been
		// added.
		hideView.setSelected(isInHideArea(x, y));
		hideView.setVisibility(View.VISIBLE);
	}

	private void checkHideOnRelease() {
		hideView.setVisibility(View.GONE);
		WindowManager.LayoutParams params = (WindowManager.LayoutParams) getLayoutParams();
		// On release inside the target the highlight is cleared before the ball is hidden.
		if (isInHideArea(params.x, params.y)) {
			hideView.setSelected(false);
			setHidden(true);
		}
	}

	/**
	 * Circle overlap: the ball center must lie within ballPx/2 + hideSize/2 of the target center,
	 * at screen mid-x and screenHeight - hideOffsetY - hideSize/2, e.g. with ballPx 144 the limit
	 * is (144 + 288) / 2 = 216 px.
	 */
	private boolean isInHideArea(int x, int y) {
		int sx = BRUtils.getScreenWidth() / 2;
		int sy = BRUtils.getScreenHeight() - hideOffsetY - hideSize / 2;
		int px = x + ballPx / 2;
		int py = y + ballPx / 2;
		float distance = (float) Math.sqrt(Math.pow(Math.abs(sx - px), 2) + Math.pow(sy - py, 2));
		return (ballPx + hideSize) / 2 >= distance;
	}

	public void onStateChanged(int state) {
	}

	public void onFloatingChanged(boolean on) {

	}

	private HideController hideController;

	/**
	 * No-op listener; subclasses override only onAnimationEnd.
	 */
	private static class AnimatorEndAdapter implements Animator.AnimatorListener {

		@Override
		public void onAnimationStart(Animator animation) {

		}

		@Override
		public void onAnimationEnd(Animator animation) {

		}

		@Override
		public void onAnimationCancel(Animator animation) {

		}

		@Override
		public void onAnimationRepeat(Animator animation) {

		}
	}

}
