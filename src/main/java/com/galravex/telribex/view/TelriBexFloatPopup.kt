/*
 * Shows a draggable floating ball over an Activity's window as a single shared PopupWindow. The
 * ball snaps to the left or right edge, half-hides after an idle delay, and opens a panel popup
 * when tapped. Position lives in mShowX and mShowY, where x is an offset from whichever edge the
 * window is anchored to by gravity. Every move therefore goes through updatePosition, or through
 * changeLocation, which re-shows the window when the side changes. A main-thread Handler holds one
 * delayed message that half-hides the ball; touch down cancels it and sendMessage restarts it,
 * while three ValueAnimators slide the ball by half its size and set flags that the touch listener
 * reads to block drags mid-animation. Analytics events for display, tips, badge and clicks are
 * built from AppConfig login data.
 */
package com.galravex.telribex.view

import android.animation.Animator
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.text.TextUtils
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.view.ViewConfigurationCompat

import com.galravex.telribex.R
import com.galravex.telribex.SDKTelriBexManager
import com.galravex.telribex.util.TelriBexUrlConstant
import com.galravex.lib.SDKContextHolder
import com.galravex.lib.util.GMToastUtils

import java.util.HashMap

import common.ui.display.DisplayUtils

import app.image.loader.request.ImageLoadOptions
import app.image.loader.ImageLoader
import app.sdk.helper.ResultHolder
import app.sdk.helper.AppConfig

/**
 * Instances are meant to come from getInstance, because the constructor reads the companion
 * currentActivity through getScreenWidthX.
 */
class TelriBexFloatPopup(activity: Activity?) : PopupWindow(), View.OnClickListener {
    companion object {
        /**
         * Shared across instances: the Activity the ball and its child popups attach to. It is set
         * only when getInstance builds a new instance, or when the constructor falls back to the
         * context holder.
         */
        private var currentActivity: Activity? = null
        /**
         * The single instance; release sets it back to null so the next getInstance builds a new
         * ball bound to the Activity passed then. While it is non-null, later getInstance
         * arguments are ignored.
         */
        private var mFloatPop: TelriBexFloatPopup? = null
        /**
         * Child popups are created lazily on first open and reused afterwards; release drops both.
         */
        private var mUserCustomerPop: UserCustomerPop? = null
        private var mUserTelriBexPop: UserTelriBexPop? = null
        /**
         * Ball size in pixels; half of it is the distance each slide animation moves, and it
         * bounds vertical dragging. For example, at a density of 2 it is 108 px, so a half-hide
         * moves the ball 54 px.
         */
        @JvmField
        val mFloatIconSize: Int = DisplayUtils.dp2px(54f)

        @JvmStatic
        fun getInstance(currentActivity: Activity?): TelriBexFloatPopup {
            if (mFloatPop == null) {
                this.currentActivity = currentActivity
                mFloatPop = TelriBexFloatPopup(currentActivity)
            }
            return mFloatPop!!
        }
    }

    private lateinit var tipsLayout: RelativeLayout
    private lateinit var msgSizeTv: TextView
    private lateinit var mIvFloatIcon: ImageView
    private lateinit var tipsTv: TextView
    private lateinit var closeTipIv: ImageView

    //悬浮窗显示时自动隐藏时间
    private var mFloatPopDismissTime: Int = 15 * 1000

    //动画耗时
    private val mAnimationTime = 200

    //是否靠左
    private var mShowLeft = true

    //是否自动半隐藏
    private var mFloatPopDimiss = false

    //屏幕高
    private val mScreenHeight: Int

    //屏幕宽
    private val mScreenWidth: Int

    //是否显示用户中心菜单
    private var menuIsShowing = false

    //是否跟随悬浮窗消失
    private var isFollowFloatDismiss = true

    /**
     * True while the ball is fully out. displaySelf reads it on every frame so it only moves a
     * half-hidden ball; displayAll and displayHalf set it when they start, and displaySelf sets it
     * when it ends.
     */
    private var isShowAllFloatIcon = false

    //出现动画执行中
    private var mShowAnimationExecuting = false

    //半隐藏动画执行中
    private var mAnimationExecuting = false

    //安全区域高度
    private var mSafeAreaHeight = 0

    //判定为滑动的最小距离
    private val mTouchSlop: Int

    //是否点击事件,true.点击
    private var mClickEvent = false
    /**
     * Read in show; ROTATION_90 takes the left cutout inset for mSafeAreaHeight, and any other
     * rotation takes the right one.
     */
    private var mDeviceRotation = Surface.ROTATION_0

    /**
     * x0..width
     * y0..height
     */
    private var mShowX = 0
    /**
     * Top offset in pixels: it starts at 80 from init and drags clamp it to 0..mScreenHeight -
     * mFloatIconSize. mShowX counts from the left edge when mShowLeft is true and from the right
     * edge otherwise, matching the gravity passed to showAtLocation.
     */
    private var mShowY = 0
    /**
     * Runs the idle timeout with the single message what 0. sendMessage posts it after
     * mFloatPopDismissTime ms and touch down removes it, so the ball half-hides only after a
     * stretch with no touches. A tip shown with isDismiss true is hidden on the first timeout,
     * then isFollowFloatDismiss is cleared so later timeouts leave tips alone.
     */
    private val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            hideMenu()
            displayHalf()
            if (isFollowFloatDismiss) {
                isFollowFloatDismiss = false
                hideTipsView()
            }
        }
    }

    /**
     * When no Activity is given, it falls back to the context holder, and the cast requires that
     * held context to be an Activity. When an Activity is given, currentActivity must already be
     * set, as getInstance does, because getScreenWidthX dereferences it.
     */
    init {
        var activityNow = activity
        if (activityNow == null) {
            currentActivity = SDKContextHolder.getContext() as Activity
            activityNow = SDKContextHolder.getContext() as Activity
        }
        mScreenHeight = activityNow.resources.displayMetrics.heightPixels
        // Height comes from display metrics and clamps vertical dragging. Width comes from the
        // display's real size and only chooses the snap side when a drag ends.
        mScreenWidth = getScreenWidthX()
        val view =
            LayoutInflater.from(activityNow).inflate(R.layout.cp_pop_sdk_float, null)
        mIvFloatIcon = view.findViewById(R.id.floatIv)
        // The icon is set only when login data exists. A non-empty sdkIcon is loaded with the
        // bundled logo as placeholder, an empty one shows the logo directly, and without login
        // data the layout's own image stays.
        val loginInfo = AppConfig.loginResult
        loginInfo?.let {
            val sdkIcon = it.sdkIcon
            if (!TextUtils.isEmpty(sdkIcon)) {
                val imageLoadOptions =
                    ImageLoadOptions().placeholder(R.mipmap.cp_sdk_logo)
                ImageLoader.with(activityNow).load(sdkIcon)
                    .apply(imageLoadOptions).into(mIvFloatIcon)
            } else {
                mIvFloatIcon.setImageResource(R.mipmap.cp_sdk_logo)
            }
        }
        mIvFloatIcon.setOnClickListener(this)
        tipsLayout = view.findViewById(R.id.tipsLayout)
        msgSizeTv = view.findViewById(R.id.msgSizeTv)
        tipsTv = view.findViewById(R.id.tipsTv)
        tipsTv.setOnClickListener(this)
        closeTipIv = view.findViewById(R.id.closeTipIv)
        closeTipIv.setOnClickListener(this)
        contentView = view
        width = ViewGroup.LayoutParams.WRAP_CONTENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        // Not focusable, so key and IME input stay with the Activity. Clipping is disabled so the
        // window may extend past the screen edge, which the half-hide slide and negative x offsets
        // rely on.
        isFocusable = false
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = false
        isClippingEnabled = false
        // Initial top offset in pixels; show sets mShowX later from the cutout inset of the
        // current side.
        mShowY = 80
        val configuration = ViewConfiguration.get(activityNow)
        // Movement from the down point that stays under this many pixels on both axes counts as a
        // tap, not a drag.
        mTouchSlop = ViewConfigurationCompat.getScaledHoverSlop(configuration)
        setListener()
        hideMenu()
    }

    /**
     * 获取游戏名称,获取失败时为"未知"
     */
    private fun getRoleGameName(context: Context): String {
        // The result is cached in ResultHolder.appName. A cached non-empty name returns at once;
        // otherwise the application label is looked up and stored. If the lookup throws or yields
        // empty text, the finally block stores "未知", so the non-null assertions cannot fail.
        if (!TextUtils.isEmpty(ResultHolder.appName)) {
            return ResultHolder.appName!!
        }
        try {
            val packageManager = context.packageManager
            val applicationInfo = packageManager.getApplicationInfo(context.packageName, 0)
            ResultHolder.appName = packageManager.getApplicationLabel(applicationInfo).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            if (TextUtils.isEmpty(ResultHolder.appName)) {
                ResultHolder.appName = "未知"
            }
        }
        return ResultHolder.appName!!
    }

    /**
     * 开关点击上报
     */
    private fun clickPopReport(buttonName: String) {
        // Sends nothing unless both AppConfig.context and the login result are present. Nullable
        // fields pass through getUnknownStr so every map value is a String, and buttonName tells a
        // ball tap from a tip tap.
        val loginInfo = AppConfig.loginResult
        val cpConfig = AppConfig.context
        cpConfig?.let { context ->
            loginInfo?.let {
                val properties: MutableMap<String, String> = HashMap()
                properties["user_id"] = SDKTelriBexManager.getUnknownStr(loginInfo.uid)
                properties["user_name"] = SDKTelriBexManager.getUnknownStr(it.username)
                properties["cloud_appid"] = SDKTelriBexManager.getUnknownStr(AppConfig.cloudAppId)
                properties["role_game_name"] = getRoleGameName(context)
                properties["role_game_id"] = SDKTelriBexManager.getUnknownStr(AppConfig.gameId)
                properties["source_platform"] = "telriBexSDK"
                properties["page_name"] = "sdk游戏页面"
                properties["button_name"] = buttonName
                SDKTelriBexManager.eventDataReport("c_game_page_button_click", properties)
            }
        }
    }

    /**
     * Closes the panel and customer-service popups; release calls it before dismissing the ball
     * itself.
     */
    private fun dismissChildPop() {
        mUserTelriBexPop?.dismissPopWindow()
        hideUserCenter()
        hideUserCustomer()
    }

    /**
     * Slides a half-hidden ball back out by half its size and restores full opacity. Each frame
     * adds only the change since the previous frame, so the steps sum to mFloatIconSize / 2 from
     * the current x. For 54 px, values 0, 20 and 54 give offsets of 20 and 34.
     */
    private fun displayAll() {
        val valueAnimation = ValueAnimator.ofInt(0, mFloatIconSize / 2)
        valueAnimation.duration = mAnimationTime.toLong()
        valueAnimation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private var lastValue = 0
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                val offset = value - lastValue
                lastValue = value
                updatePosition(mShowX + offset, mShowY)
            }
        })
        valueAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Clears the half-hidden flag at start, so another touch down during the slide
                // does not start a second displayAll.
                mFloatPopDimiss = false
                mShowAnimationExecuting = true
                mAnimationExecuting = true
            }

            override fun onAnimationEnd(animation: Animator) {
                mShowAnimationExecuting = false
                mAnimationExecuting = false
                // This animation is started from touch down. If that gesture ends as a tap, the up
                // handler skips showMenu while mShowAnimationExecuting is true, so the menu opens
                // here instead.
                if (mClickEvent) {
                    showMenu()
                    sendMessage()
                }
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        valueAnimation.start()
        contentView.animate().alpha(1f).setDuration(mAnimationTime.toLong()).start()
        // Set as soon as the slide starts, not when it ends.
        isShowAllFloatIcon = true
    }

    /**
     * 半隐藏悬浮窗
     */
    private fun displayHalf() {
        // The mirror of displayAll: subtracting the per-frame offset shrinks x by half the icon
        // size. Because x counts from the anchored edge, this pushes the ball half past the edge
        // on either side, and it fades to half opacity. From x 0 with a 54 px half size, the ball
        // ends at x -54.
        val valueAnimation = ValueAnimator.ofInt(0, mFloatIconSize / 2)
        valueAnimation.duration = mAnimationTime.toLong()
        valueAnimation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private var lastValue = 0
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                val offset = value - lastValue
                lastValue = value
                updatePosition(mShowX - offset, mShowY)
            }
        })
        valueAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                // Set at start, so a touch down arriving during the slide already takes the
                // displayAll path.
                mFloatPopDimiss = true
                mAnimationExecuting = true
            }

            override fun onAnimationEnd(animation: Animator) {
                // Drags that begin after this point are accepted again; a gesture already marked
                // animationBlocked stays blocked until its next down.
                mAnimationExecuting = false
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        valueAnimation.start()
        contentView.animate().alpha(0.5f).setDuration(mAnimationTime.toLong())
            .start()
        isShowAllFloatIcon = false
    }

    /**
     * Brings the ball fully out for a tip or an unread badge. The animation always runs its full
     * time, but frames move the ball only while isShowAllFloatIcon is false, so a ball that is
     * already out stays put. Either way, the end marks the ball fully shown and restarts the idle
     * timer.
     */
    private fun displaySelf() {
        val valueAnimation = ValueAnimator.ofInt(0, mFloatIconSize / 2)
        valueAnimation.duration = mAnimationTime.toLong()
        valueAnimation.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            private var lastValue = 0
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Int
                val offset = value - lastValue
                lastValue = value
                if (!isShowAllFloatIcon) {
                    updatePosition(mShowX + offset, mShowY)
                }
            }
        })
        valueAnimation.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
                mFloatPopDimiss = false
                mShowAnimationExecuting = true
                mAnimationExecuting = true
            }

            override fun onAnimationEnd(animation: Animator) {
                mShowAnimationExecuting = false
                mAnimationExecuting = false
                isShowAllFloatIcon = true
                sendMessage()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })
        valueAnimation.start()
        contentView.animate().alpha(1f).setDuration(mAnimationTime.toLong()).start()
    }

    /**
     * Returns false only when AppConfig.hideFloatPop equals the string "1"; any other value,
     * including null, lets show proceed.
     */
    private fun floatPopConfigShow(): Boolean {
        var result = true
        if ("1" == AppConfig.hideFloatPop) {
            //开关为关闭
            Log.d("SDKTelriBex", "TelriBexSDKConstant hideFloatPop=1")
            result = false
        }
        return result
    }

    /**
     * The left cutout inset in pixels, used as x when the ball sits on the left. It returns 0
     * below API 28, when the decor view reports no root insets, or when there is no cutout.
     */
    private fun getLeftSafeHeight(): Int {
        val decorView = currentActivity!!.window.decorView
        if (Build.VERSION.SDK_INT >= 28) {
            val windowInsets = decorView.rootWindowInsets
            if (windowInsets != null) {
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    return displayCutout.safeInsetLeft
                }
            }
        }

        return 0
    }

    /**
     * The same as getLeftSafeHeight for the right side; with RIGHT gravity, this value is the
     * distance from the right edge.
     */
    private fun getRightSafeHeight(): Int {
        val decorView = currentActivity!!.window.decorView
        if (Build.VERSION.SDK_INT >= 28) {
            val windowInsets = decorView.rootWindowInsets
            if (windowInsets != null) {
                val displayCutout = windowInsets.displayCutout
                if (displayCutout != null) {
                    return displayCutout.safeInsetRight
                }
            }
        }

        return 0
    }

    /**
     * 获得屏幕宽度
     */
    private fun getScreenWidthX(): Int {
        // Uses the display's real size, which counts areas covered by system bars, so the snap
        // midpoint is half the full panel width.
        val systemService = currentActivity!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val point = Point()
        systemService.defaultDisplay.getRealSize(point)
        val screenWidth = point.x
        return screenWidth
    }

    /**
     * 隐藏单独tips
     */
    private fun hideTipsView() {
        tipsLayout.visibility = View.GONE
    }

    /**
     * Cancels a pending idle timeout; touch down calls it so the ball cannot half-hide under the
     * finger.
     */
    private fun removeAllMessages() {
        mHandler.removeMessages(0)
    }

    /**
     * Restarts the idle timeout. Any pending message is removed first, so at most one is queued.
     */
    private fun sendMessage() {
        mHandler.removeMessages(0)
        val message = mHandler.obtainMessage()
        message.what = 0
        message.arg1 = mShowX
        message.arg2 = mShowY
        val loginInfo = AppConfig.loginResult
        loginInfo?.let {
            // A positive floatPopDismissTimes is used as milliseconds and kept in
            // mFloatPopDismissTime for later calls. Zero, negative or missing values keep the
            // previous delay, which is 15000 ms at first.
            it.floatPopDismissTimes?.let { dismissTimes ->
                if (dismissTimes > 0) {
                    mFloatPopDismissTime = dismissTimes
                }
            }
        }
        mHandler.sendMessageDelayed(message, mFloatPopDismissTime.toLong())
    }

    private fun setListener() {
        // All ball gestures are handled here. Every event returns true, so the icon's click
        // listener does not receive taps, and tap versus drag is decided by hasMoved. The fields
        // below persist across the events of one gesture and are reset on ACTION_DOWN.
        mIvFloatIcon.setOnTouchListener(object : View.OnTouchListener {
            private var rawX = 0f
            private var rawY = 0f
            private var lastRawX = 0f
            private var lastRawY = 0f
            private var downRawX = 0f
            private var downRawY = 0f
            private var targetX = 0
            private var targetY = 0
            // True when this gesture's down closed an open menu; the following tap then only
            // restarts the timer instead of reopening the menu.
            private var menuHiddenOnTouch = false
            // Set once a drag moves while a slide animation runs; the rest of the gesture then
            // neither moves nor snaps the ball.
            private var animationBlocked = false
            private var hasMoved = false
            override fun onTouch(view: View, motionEvent: MotionEvent): Boolean {
                val action = motionEvent.action
                rawX = motionEvent.rawX
                rawY = motionEvent.rawY
                when (action) {
                    MotionEvent.ACTION_DOWN -> {
                        downRawX = motionEvent.rawX
                        downRawY = motionEvent.rawY
                        lastRawX = motionEvent.rawX
                        lastRawY = motionEvent.rawY
                        menuHiddenOnTouch = false
                        mClickEvent = false
                        animationBlocked = false
                        hasMoved = false
                        // The idle timer stays cancelled for the whole gesture and is restarted on
                        // up.
                        removeAllMessages()
                        // A half-hidden ball slides out first; displayAll's end callback and the
                        // up handler then share the decision to open the menu.
                        if (mFloatPopDimiss) {
                            displayAll()
                        } else {
                            if (menuIsShowing) {
                                menuHiddenOnTouch = true
                                hideMenu()
                            }
                        }
                    }

                    MotionEvent.ACTION_MOVE -> {
                        val dx = rawX - downRawX
                        val dy = rawY - downRawY
                        // Slop is measured from the down point, not the last event, so a small
                        // wobble still counts as a tap. lastRawX and lastRawY keep tracking, so
                        // the first real move step starts from the latest point rather than
                        // jumping.
                        if (Math.abs(dx) < mTouchSlop && Math.abs(dy) < mTouchSlop) {
                            lastRawX = rawX
                            lastRawY = rawY
                            return true
                        }
                        // Each move applies the change since the previous event to the stored
                        // position. A finger moving 12 px right changes x by +12 on the left side
                        // and by -12 on the right side, since x there counts from the right edge.
                        val offsetX = rawX - lastRawX
                        val offsetY = rawY - lastRawY
                        lastRawX = rawX
                        lastRawY = rawY
                        hasMoved = true

                        // hasMoved is already set, so even a blocked drag ends as a drag and not
                        // as a tap.
                        if (mAnimationExecuting) {
                            animationBlocked = true
                            return true
                        }
                        if (animationBlocked) {
                            return true
                        }
                        //滑动区域限制
                        if (mShowLeft) {
                            targetX = (mShowX + offsetX).toInt()
                        } else {
                            targetX = (mShowX - offsetX).toInt()
                        }
                        // y is clamped to 0..mScreenHeight - mFloatIconSize. x is left unclamped
                        // because the up handler snaps it to an edge.
                        if (mShowY + offsetY < 0) {
                            targetY = 0
                        } else if (mShowY + offsetY > mScreenHeight - mFloatIconSize) {
                            targetY = mScreenHeight - mFloatIconSize
                        } else {
                            targetY = (mShowY + offsetY).toInt()
                        }
                        updatePosition(targetX, targetY)
                    }

                    MotionEvent.ACTION_UP -> {
                        if (!hasMoved) {
                            // No movement beyond slop during the gesture marks a tap.
                            mClickEvent = true
                        }
                        if (mClickEvent) {
                            clickPopReport("悬浮球")
                            // The menu opens here only if this touch did not just close it and no
                            // slide-out is running. While displayAll runs, its end callback opens
                            // the menu instead.
                            if (!menuHiddenOnTouch && !mShowAnimationExecuting) {
                                showMenu()
                                sendMessage()
                            }
                            // A tap whose down closed the menu only restarts the timer.
                            if (menuHiddenOnTouch) {
                                sendMessage()
                            }
                        } else {
                            var left = false
                            // A blocked drag leaves the ball where it is and only restarts the
                            // timer below.
                            if (animationBlocked) {
                                //动画未执行完毕, 无需执行
                            } else {
                                //贴左贴右
                                if (rawX < mScreenWidth / 2) {
                                    // The side is chosen by where the finger lifts: on a 1080 px
                                    // wide screen, rawX 500 snaps left and rawX 600 snaps right,
                                    // and x becomes that side's cutout inset.
                                    left = true
                                    //悬浮窗位置
                                    targetX = getLeftSafeHeight()
                                } else {
                                    targetX = getRightSafeHeight()
                                }
                                // Staying on the same side needs only update. Switching sides must
                                // re-show the window, because the gravity set by showAtLocation
                                // decides which edge x counts from.
                                if (left == mShowLeft) {
                                    updatePosition(targetX, mShowY)
                                } else {
                                    mShowLeft = left
                                    changeLocation(left, targetX, mShowY)
                                }
                            }
                            //执行隐藏方法
                            sendMessage()
                        }
                    }

                    // On an outside touch with the menu open, it clears the menu flag and restarts
                    // the timer.
                    MotionEvent.ACTION_OUTSIDE -> {
                        if (menuIsShowing) {
                            menuHiddenOnTouch = true
                            hideMenu()
                            sendMessage()
                        }
                    }
                }
                return true
            }
        })
    }

    /**
     *  展示菜单
     */
    private fun showMenu() {
        menuIsShowing = true
        // The panel popup is created on first use and reused afterwards.
        showUserTelriBexWindow()
    }

    /**
     * 浮窗显示上报
     */
    private fun showPopReport() {
        // Reports one ball display. is_first is "是" only while the KEY_SDK_FIRST_SHOW preference
        // is absent or true; the flag is then written false with commit, which writes
        // synchronously, so later displays report "否".
        if (AppConfig.loginResult != null) {
            if (AppConfig.context != null) {
                val properties = HashMap<String, String>()
                val info = AppConfig.loginResult
                properties["user_id"] = SDKTelriBexManager.getUnknownStr(info?.uid)
                properties["user_name"] = SDKTelriBexManager.getUnknownStr(info?.username)
                properties["cloud_appid"] = SDKTelriBexManager.getUnknownStr(AppConfig.cloudAppId)
                properties["role_game_id"] = SDKTelriBexManager.getUnknownStr(AppConfig.gameId)
                val cpConfig = AppConfig.context
                // getRoleGameName may also fill the cached app name as a side effect.
                properties["role_game_name"] = getRoleGameName(cpConfig!!)
                properties["source_platform"] = "telriBexSDK"
                properties["display_condition"] =
                    SDKTelriBexManager.sdkIconShowReportDesc
                val cpConfigSP =
                    cpConfig.getSharedPreferences("xqhy_cp_SDK", Context.MODE_PRIVATE)
                val isFirstShow = cpConfigSP.getBoolean("KEY_SDK_FIRST_SHOW", true)
                if (isFirstShow) {
                    properties["is_first"] = "是"
                    val cpConfigSPEdit = cpConfig.getSharedPreferences(
                        "xqhy_cp_SDK",
                        Context.MODE_PRIVATE
                    ).edit()
                    cpConfigSPEdit.putBoolean("KEY_SDK_FIRST_SHOW", false)
                    cpConfigSPEdit.commit()
                } else {
                    properties["is_first"] = "否"
                }
                SDKTelriBexManager.eventDataReport("c_hoverball_display", properties)
            }
        }
    }

    /**
     * 显示单独tips上报
     */
    private fun showTipsReport() {
        // Reports a tip display under the same null guards as clickPopReport.
        val loginInfo = AppConfig.loginResult
        val cpConfig = AppConfig.context
        cpConfig?.let { context ->
            loginInfo?.let {
                val properties: MutableMap<String, String> = HashMap()
                properties["user_id"] = SDKTelriBexManager.getUnknownStr(loginInfo.uid)
                properties["user_name"] = SDKTelriBexManager.getUnknownStr(loginInfo.username)
                properties["cloud_appid"] = SDKTelriBexManager.getUnknownStr(AppConfig.cloudAppId)
                properties["role_game_name"] = getRoleGameName(context)
                properties["role_game_id"] = SDKTelriBexManager.getUnknownStr(AppConfig.gameId)
                properties["source_platform"] =
                    "telriBexSDK"
                SDKTelriBexManager.eventDataReport("c_tipsbox_display", properties)
            }
        }
    }

    /**
     * 显示未读消息上报
     */
    private fun showUnReadMsgReport() {
        // Reports an unread badge display; both show and showUnReadMsgView call it whenever the
        // badge is made visible.
        if (AppConfig.loginResult != null) {
            if (AppConfig.context != null) {
                val properties: MutableMap<String, String> = HashMap()
                val info = AppConfig.loginResult
                properties["user_id"] = SDKTelriBexManager.getUnknownStr(info?.uid)
                properties["user_name"] = SDKTelriBexManager.getUnknownStr(info?.username)
                properties["cloud_appid"] = SDKTelriBexManager.getUnknownStr(AppConfig.cloudAppId)
                properties["role_game_id"] = SDKTelriBexManager.getUnknownStr(AppConfig.gameId)
                properties["role_game_name"] = getRoleGameName(AppConfig.context!!)
                properties["source_platform"] =
                    "telriBexSDK"
                SDKTelriBexManager.eventDataReport("c_redpoint_display", properties)
            }
        }
    }

    /**
     * 切换位置
     * @param isLeft true,左; false,右
     * @param x 需要的 x
     * @param y 需要的 y
     */
    fun changeLocation(isLeft: Boolean, x: Int, y: Int) {
        // Stores the position, then dismisses and re-shows the window with LEFT or RIGHT gravity
        // so x counts from the chosen edge. Any exception, including one from a null
        // currentActivity, is only printed, and the stored position is kept either way.
        try {
            mShowX = x
            mShowY = y
            val decorView = currentActivity!!.window.decorView
            if (isLeft) {
                dismiss()
                showAtLocation(decorView, Gravity.LEFT or Gravity.TOP, x, y)
            } else {
                dismiss()
                showAtLocation(decorView, Gravity.RIGHT or Gravity.TOP, x, y)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only clears the flag; the panel popup itself is closed through dismissChildPop.
     */
    fun hideMenu() {
        menuIsShowing = false
    }

    /**
     * 隐藏未读消息
     */
    fun hideUnReadMsgView() {
        // The next positive count from showUnReadMsgView or show makes the badge visible again.
        msgSizeTv.visibility = View.GONE
    }

    /**
     * 关闭用户客服弹框
     */
    fun hideUserCustomer() {
        // This has no effect before the customer popup was first created.
        mUserCustomerPop?.dismissPopWindow()
    }

    /**
     * The floatIv branch is empty because icon taps are handled in the touch listener. A tap on
     * the tip text hides it, opens the panel and reports the click; the close icon only hides the
     * tip.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.floatIv -> {}
            R.id.tipsTv -> {
                hideTipsView()
                showUserTelriBexWindow()
                clickPopReport("提示框")
            }
            R.id.closeTipIv -> hideTipsView()
        }
    }

    fun onHandleCustomerFullScreenExit() {
        // Forwarded only if the panel popup exists.
        mUserTelriBexPop?.onHandleCustomerFullScreenExit()
    }

    /**
     * 刷新云机面板
     */
    fun refreshUserTelriBexPop() {
        // Does nothing until the panel has been opened once.
        mUserTelriBexPop?.loadUrl()
    }

    /**
     * 释放资源
     */
    fun release() {
        // Child popups close first, then the ball. The pending timeout is removed so no half-hide
        // runs on a dismissed window. Clearing mFloatPop makes the next getInstance build a new
        // ball and set currentActivity again.
        dismissChildPop()
        dismiss()
        hideMenu()
        mHandler.removeMessages(0)
        mUserTelriBexPop = null
        mUserCustomerPop = null
        mFloatPop = null
    }

    /**
     * 标记云机面板需要重新加载
     */
    fun setNeedReload() {
        // Has no effect before the panel popup exists.
        mUserTelriBexPop?.needReload = true
    }

    fun show() {
        try {
            // Does nothing when the ball is already showing, when the Activity is missing,
            // finishing or destroyed, or when the hide switch is on. Login data sets the H5 base
            // URL, or an empty string without one, and shows the unread badge for a positive
            // count.
            if (!isShowing) {
                if (currentActivity == null || currentActivity!!.isFinishing || currentActivity!!.isDestroyed) {
                    Log.e("SDKTelriBex", "currentActivity ..  return")
                    return
                }
                val floatShow = floatPopConfigShow()
                if (!floatShow) {
                    return
                }
                val loginInfo = AppConfig.loginResult
                loginInfo?.let {
                    TelriBexUrlConstant.customBaseUrl = it.h5Url ?: ""
                    val unReadMsg = it.unreadMsgNum
                    if (unReadMsg != null && unReadMsg > 0) {
                        msgSizeTv.visibility = View.VISIBLE
                        msgSizeTv.text = unReadMsg.toString() + ""
                        showUnReadMsgReport()
                    }
                }
                val decorView = currentActivity!!.window.decorView
                // Placement is posted to the decor view so rotation and cutout insets are read on
                // a later main-thread pass. The display report below is sent immediately, before
                // the ball appears.
                decorView.post {
                    mDeviceRotation = currentActivity!!.windowManager.defaultDisplay.rotation
                    mSafeAreaHeight = if (mDeviceRotation == Surface.ROTATION_90) {
                        getLeftSafeHeight()
                    } else {
                        getRightSafeHeight()
                    }
                    // x starts at the current side's cutout inset, while y keeps its last value,
                    // which is 80 on first show.
                    if (mShowLeft) {
                        mShowX = getLeftSafeHeight()
                    } else {
                        mShowX = getRightSafeHeight()
                    }
                    mFloatPopDimiss = false
                    contentView.alpha = 1f
                    try {
                        if (mShowLeft) {
                            showAtLocation(decorView, Gravity.LEFT or Gravity.TOP, mShowX, mShowY)
                        } else {
                            showAtLocation(decorView, Gravity.RIGHT or Gravity.TOP, mShowX, mShowY)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The ball starts fully out and the idle timer starts even if showAtLocation
                    // failed and was only printed.
                    isShowAllFloatIcon = true
                    sendMessage()
                }
                showPopReport()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 显示独立的tips
     */
    fun showTipsView(content: String, isDismiss: Boolean) {
        // Ignored unless the ball is showing. isDismiss true makes the tip close at the next idle
        // timeout; false keeps it until it is tapped or closed.
        if (!isShowing) {
            Log.d("SDKTelriBex", "showTipsView:isShowing=false")
            return
        }
        displaySelf()
        isFollowFloatDismiss = isDismiss
        tipsLayout.visibility = View.VISIBLE
        tipsTv.text = content
        showTipsReport()
    }

    /**
     * 显示未读消息
     * @param num 未读消息数量
     */
    fun showUnReadMsgView(num: Int) {
        if (!isShowing) {
            Log.d("SDKTelriBex", "showUnReadMsgView:isShowing=false")
            return
        }
        // Zero or negative counts leave the badge unchanged; hideUnReadMsgView is what hides it.
        if (num > 0) {
            displaySelf()
            msgSizeTv.visibility = View.VISIBLE
            msgSizeTv.text = num.toString() + ""
            showUnReadMsgReport()
        }
    }

    /**
     * 显示用户客服弹框
     */
    fun showUserCustomerWindow() {
        val loginInfo = AppConfig.loginResult
        // Without login data or a customer-service URL, a toast is shown and no popup is created.
        if (loginInfo == null || TextUtils.isEmpty(loginInfo.h5CustomerUrl)) {
            GMToastUtils.showLength("未获取到H5客服链接")
            return
        }
        hideMenu()
        if (mUserCustomerPop == null) {
            mUserCustomerPop = UserCustomerPop(currentActivity!!)
        }
        mUserCustomerPop!!.showPopWindow(currentActivity!!)
    }

    fun showUserTelriBexWindow() {
        // The panel popup is created once and reused. Both creating and showing it require
        // currentActivity to be non-null.
        hideMenu()
        if (mUserTelriBexPop == null) {
            mUserTelriBexPop = UserTelriBexPop(currentActivity!!)
        }
        mUserTelriBexPop!!.showPopWindow(currentActivity!!)
    }

    /**
     * 刷新小圆球位置
     */
    fun updatePosition(x: Int, y: Int) {
        // Stores x and y before moving the window, so later drags and slide animations compute
        // their offsets from the current position.
        this.mShowX = x
        this.mShowY = y
        update(x, y, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    fun hideUserCenter() {
        //暂无操作
    }
}
