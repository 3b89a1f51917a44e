/*
 * Shows the room's members as a row of avatar views and runs the control-permission flows between
 * the admin and the other members. addUsers rebuilds the whole row from a members JSON payload: it
 * puts the admin first, fills empty slots up to four, and sets each avatar's click to open
 * authUser, unAuthUser, applyControlAuth or audienceCloseSelfAuth. Which one opens depends on
 * whether the clicked member is admin, whether that member holds control, and whether the local
 * user is admin. Each flow shows one CloudPlayerDialog kept in playerDialog. On confirm it calls
 * either a CloudAppClient rights method or, when SPlatform.isCpcPlatform() is true,
 * requestShareDeviceApi, whose reply is reported by a toast. authorizedTokens is state shared by
 * the row rebuild and the dialogs, and the static helpers build a share link and show it as a QR
 * code dialog.
 */
package com.sq.sdk.cloudgame.ui.ctrl;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.drawable.DrawableCompat;

import com.zallevan.client.api.CloudAppClient;
import com.zallevan.client.api.CloudAppEnv;
import com.zallevan.client.api.CloudShareApiType;
import com.zallevan.client.utils.SpUtils;
import com.google.gson.Gson;
import com.king.zxing.util.CodeUtils;
import com.cylara.acsdk.core.Slot;
import com.sq.base.pub.ToastHelper;
import com.sq.sdk.cloudgame.CloudSdk;
import com.sq.sdk.cloudgame.ICloudSdkListener;
import com.sq.sdk.cloudgame.Log;
import com.sq.sdk.cloudgame.SPlatform;
import com.sq.sdk.cloudgame.StartConfig;
import com.sq.sdk.cloudgame.Utils;
import com.sq.sdk.cloudgame.handler.HotFixHandler;
import com.sq.sdk.cloudgame.live.bean.MemberBean;
import com.sq.sdk.cloudgame.ui.CloudPlayerDialog;
import com.sq.sdk.cloudgame.ui.MoveTouchListener;
import com.galravex.telribex.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A LinearLayout whose children are all replaced by addUsers. When the payload holds at least one
 * member object, child 0 is the admin avatar or an admin placeholder, followed by a divider, so
 * the expand and collapse toggles start at index 1 and leave that first slot in place.
 */
public class TphdControlBar extends LinearLayout {
    private static final String TAG = "TphdControlBar";
    // 是否是管理员
    public boolean adminFlag;
    /**
     * Filled from the first member with admin true on each non-empty addUsers call, and set to
     * null when no member is admin. applyControlAuth uses its null-ness to decide whether a
     * request can be sent and uses its token as the auditor.
     */
    public Slot adminSlot;
    /**
     * Decides whether a non-empty member list makes the bar VISIBLE or GONE.
     */
    public boolean showUserAvatar = true;
    /**
     * When true, each permission entry point (authUser, unAuthUser, applyControlAuth,
     * audienceCloseSelfAuth, onMasterProducerAcquireAuth) returns without showing its own dialog.
     * Except in onMasterProducerAcquireAuth with empty text, it first dismisses any open dialog.
     */
    public boolean disableSdkAuthCtrl = false;
    /**
     * Tokens of members believed to hold control. Added when a rebuild sees control set or a grant
     * is confirmed, removed on a confirmed revoke. addUsers only adds to it, and the whole list is
     * what rightsAdd receives.
     */
    public List<String> authorizedTokens = new ArrayList<>(); //用户有权态列表

    /**
     * The one dialog this bar keeps open. Every flow dismisses the previous dialog before building
     * a new one.
     */
    public CloudPlayerDialog playerDialog;
    /**
     * Serialized text of the last payload accepted by addUsers. An identical payload is ignored,
     * so repeated updates do not rebuild the views.
     */
    public String lastMembersJson; //上次用户信息的内容
    /**
     * Replaced on each accepted non-empty payload. An empty payload returns before this list is
     * cleared, so it keeps the previous members.
     */
    public List<MemberBean> members = new ArrayList<>();   //用于储存本地的用户的信息，临时使用

    /**
     * Written once per member during addUsers, so after a rebuild it holds the control flag of the
     * last member object processed.
     */
    public AtomicBoolean hasControlAuth = new AtomicBoolean(false);
    /**
     * Set once the first non-empty members list arrives; nothing here sets it back to false.
     */
    public boolean ready; //已收到房间成员信息

    /**
     * Loaded lazily on the first addUsers call. It stays null if the user info is empty or fails
     * to parse, and a later addUsers call tries again.
     */
    public Slot currentUser;   //当前登录的用户
    /**
     * Static, so every instance shares the link last built by showShareQrCode.
     */
    public static String shareLinkUrl;

    public TphdControlBar(Context context) {
        super(context);
    }

    public static String getCurShareLinkUrl() {
        return shareLinkUrl;
    }

    /**
     * Maps the user-info JSON into a Slot: uid becomes userId, id becomes id, hasAdmin becomes
     * admin, and enableControl picks setCtrl or clrCtrl. Missing keys take the opt defaults (empty
     * string, 0, false). For example {"uid":"a","hasAdmin":true} gives userId a, id 0, admin true
     * and a clrCtrl call. Empty text or a parse error returns null.
     */
    private Slot getCurrentUserInfo() {
        String userInfo = CloudAppClient.getUserInfo();
        Log.i(TAG, " getCurrentUserInfo " + userInfo);

        if (!TextUtils.isEmpty(userInfo)) {
            try {
                Slot slot = new Slot();
                JSONObject top = new JSONObject(userInfo);
                slot.userId = top.optString("uid");
                slot.id = top.optInt("id");
                slot.admin = top.optBoolean("hasAdmin");
                boolean enableControl = top.optBoolean("enableControl");
                if (enableControl) {
                    slot.setCtrl();
                } else {
                    slot.clrCtrl();
                }
                return slot;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Returns null when no StartConfig is set, so every caller must null-check the Bundle.
     */
    private Bundle getStartConfigExtParams() {
        CloudSdk cloudSdk = (CloudSdk) CloudSdk.getInstance();
        StartConfig cfg = cloudSdk.getStartConfig();

        if (cfg == null) {
            return null;
        }

        return cfg.getExpendParams();
    }

    /**
     * Looks in the StartConfig extended params first. If they are missing or the key is empty, it
     * falls back to the cached bundle keyed by the user phone id.
     */
    private String getUserDeviceShareRoomId() {
        String userDeviceShareRoomId = null;
        final Bundle expends = getStartConfigExtParams();
        if (expends != null) {
            userDeviceShareRoomId = expends.getString("userDeviceShareRoomId");

            // 先从extendParam中获取，如果不存在，再从缓存的bundle中获取
            if (!TextUtils.isEmpty(userDeviceShareRoomId)) {
                return userDeviceShareRoomId;
            }
        }

        // The fallback reads getStartConfig() without a null check, so it needs a StartConfig to
        // exist whenever this path is reached.
        return SpUtils.getCacheBundle(((CloudSdk) CloudSdk.getInstance()).getStartConfig().getUserPhoneId())
                .getString("userDeviceShareRoomId");
    }

    /**
     * Admin status comes from the locally loaded user info, not from the members payload. Without
     * user info the result is false, and clicks take the audience paths.
     */
    public boolean isMasterUser() {
        if (currentUser != null) { //使用当前用户的信息来判断
            Log.i(TAG, "isMasterUser " + currentUser.admin);
            return currentUser.admin;
        }

        return false;
    }

    public TphdControlBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TphdControlBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 切换用户头像
     */
    public final void toggleUserAvatarAndroid14() {
        // Instant expand and collapse for new platform levels. Every child after index 0 is shown
        // when the key_animation tag is true and hidden otherwise, and the tag flips at the last
        // child. A missing tag counts as false, so the first toggle after a rebuild hides the
        // children.
        Log.d(TAG, "toggleUserAvatarAndroid14 ");
        for (int i = 1; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            if (child == null) {
                continue;
            }

            // The tag only changes on the last child, so every child in one pass sees the same
            // state.
            if (getTag(R.id.key_animation) != null && (boolean) getTag(R.id.key_animation)) {
                child.setVisibility(View.VISIBLE);

                if (i == getChildCount() - 1) {
                    setTag(R.id.key_animation, false);
                }
            } else {
                child.setVisibility(View.GONE);

                if (i == getChildCount() - 1) {
                    setTag(R.id.key_animation, true);
                }
            }
        }
    }

    /**
     * 切换用户头像
     */

    public final void animateChildren() {
        // The animated form of the same toggle. On expand, each child fades from 0.3 to 1 alpha
        // over 300 ms and becomes visible when its fade starts. On collapse it fades from 1 to 0.3
        // and becomes GONE when the fade ends. A bar with no children does nothing.
        if (getChildCount() < 1) {
            return;
        }

        int currentAndroidVersion = Build.VERSION.SDK_INT;
        Log.d(TAG, "VERSION.SDK_INT " + currentAndroidVersion);

        // SDK levels above TIRAMISU (33), that is API 34 and up, use the instant toggle instead of
        // animation.
        if (currentAndroidVersion > Build.VERSION_CODES.TIRAMISU) {
            toggleUserAvatarAndroid14();
            return;
        }

        AnimatorSet animatorSet = new AnimatorSet();
        // The anchor is a no-op alpha animation on the bar itself (1 to 1). Each child fade is
        // linked to it with Builder.after, which orders the anchor to run after that fade.
        AnimatorSet.Builder builder = animatorSet.play(ObjectAnimator.ofFloat(this, "alpha", 1.0f, 1.0f));

        for (int i = 1; i < getChildCount(); i++) {
            final View child = getChildAt(i);

            if (child == null) {
                continue;
            }

            if (getTag(R.id.key_animation) != null && (boolean) getTag(R.id.key_animation)) {
                ObjectAnimator alpha =
                        ObjectAnimator.ofFloat(child, "alpha", 0.3f, 1.0f).setDuration(300);

                // Visibility is set at the start of the fade so the child can be seen while its
                // alpha rises.
                alpha.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        super.onAnimationStart(animation);
                        child.setVisibility(View.VISIBLE);
                    }
                });

                if (i == getChildCount() - 1) {
                    setTag(R.id.key_animation, false);
                }

                builder.after(alpha);
            } else {
                ObjectAnimator alpha =
                        ObjectAnimator.ofFloat(child, "alpha", 1.0f, 0.3f).setDuration(300);
                // GONE is applied only when the fade ends, so the fade-out can be seen first.
                alpha.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        child.setVisibility(View.GONE);
                    }
                });

                if (i == getChildCount() - 1) {
                    setTag(R.id.key_animation, true);
                }

                builder.after(alpha);
            }

            animatorSet.start();
        }
    }

    /**
     * Returns the live list, not a copy, so callers see the next rebuild's contents.
     */
    public List<MemberBean> getListMemberBean() {
        return members;
    }

    /**
     * Returns the first member marked new by the last rebuild, or null. After the first non-empty
     * payload every member is new, because the previous list was empty.
     */
    public MemberBean getNewUser() {
        for (MemberBean memberBean : members) {
            if (memberBean.isNewAdd()) {
                return memberBean;
            }
        }

        return null;
    }

    public void setDisableSdkAuthCtrl(boolean disableSdkAuthCtrl) {
        this.disableSdkAuthCtrl = disableSdkAuthCtrl;
    }

    public void setIsShowUserAvatar(boolean showAvatar) {
        this.showUserAvatar = showAvatar;

    }

    /**
     * Rebuilds the bar from a payload whose members array holds objects with uid, id, token, admin
     * and permissions. In order, it: skips identical payloads, clears the views, hides the bar and
     * stops on an empty list, moves the first admin to index 0, builds a MemberBean and an avatar
     * view for each member, then adds placeholders up to four slots. The payload's members array
     * is reordered in place.
     */
    public void addUsers(final JSONObject users) {
        Log.i(TAG, "addUsers");
        if (currentUser == null) {
            currentUser = getCurrentUserInfo();
        }

        // The check compares the whole payload's text, so a change to any field of any member
        // causes a full rebuild.
        if (!TextUtils.isEmpty(lastMembersJson) && lastMembersJson.equals(users.toString())) {
            Log.i(TAG, "addUsers same with last info return");
            return;
        }

        lastMembersJson = users.toString();

        // Clearing the views and resetting key_animation to false means the first toggle after a
        // rebuild collapses the row.
        removeAllViews();
        setTag(null);
        setTag(R.id.key_animation, false);
        final JSONArray userArray = users.optJSONArray("members");

        // A missing or empty members array hides the bar. members, adminSlot and ready keep their
        // earlier values.
        if (userArray == null || userArray.length() == 0) {
            Log.i(TAG, "empty handle");
            setVisibility(View.GONE);
            return;
        }
        // Visibility is set from showUserAvatar before the loop. The loop may still hide the bar
        // when the only member is admin.
        ready = true;

        if (showUserAvatar) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.GONE);
        }

        // Left, top, right and bottom padding of 16, 6, 8 and 3 dp, changed to pixels for this
        // context.
        setPadding(Utils.dip2px(getContext(), 16),
                Utils.dip2px(getContext(), 6),
                Utils.dip2px(getContext(), 8),
                Utils.dip2px(getContext(), 3)
        );
        setBackgroundResource(R.drawable.unisdk_shape_tphd_avatar_bg);
        setGravity(Gravity.CENTER_VERTICAL);

        // adminFlag becomes true the first time a payload has exactly one member, whoever that
        // member is. Nothing here resets it.
        if (!adminFlag && userArray.length() == 1) {
            Log.i(TAG, "current is admin user");
            adminFlag = true;
        }

        // The previous members are copied before clearing so that new arrivals can be found by
        // user id below.
        ArrayList<MemberBean> oldMemberList = new ArrayList<MemberBean>(members.size());

        for (MemberBean oldItem : members) {
            oldMemberList.add(oldItem);
        }

        if (null != members) {
            members.clear();
        }

        int count = userArray.length();
        Log.i(TAG, "addUsers userArray = " + userArray.toString());
        boolean isExistAdmin = false;
        int adminPosition = 0;

        // Only the first member with admin true fills adminSlot. Any later admin is still drawn as
        // admin by its own flag.
        for (int i = 0; i < count; i++) {
            final JSONObject user = userArray.optJSONObject(i);

            if (user != null && user.optBoolean("admin")) {
                if (adminSlot == null) {
                    adminSlot = new Slot();
                }

                adminSlot.admin = true;
                adminSlot.id = user.optInt("id");
                adminSlot.token = user.optString("token");
                adminSlot.userId = user.optString("uid");
                isExistAdmin = true;
                adminPosition = i;
                break;
            }
        }

        android.util.Log.i(TAG, "isExistAdmin " + isExistAdmin + ", adminPosition " + adminPosition);

        // Clearing adminSlot makes applyControlAuth show the notice that no anchor is online
        // instead of sending a request.
        if (!isExistAdmin) {
            adminSlot = null;
        }

        // Swaps the admin with the entry at index 0. For example [A, B(admin), C] becomes [B, A,
        // C], so the admin avatar is added first. JSONArray.put with an index replaces the element
        // at that position.
        if (isExistAdmin && adminPosition != 0) {
            final JSONObject temp = userArray.optJSONObject(0);
            final JSONObject adminUser = userArray.optJSONObject(adminPosition);

            try {
                userArray.put(0, adminUser);
                userArray.put(adminPosition, temp);
            } catch (JSONException e) {
                e.printStackTrace();
                Log.i(TAG, " reorder exception ");
            }
        }

        // Counts the slots used by member avatars plus the admin placeholder, so the fill loop
        // knows how many placeholders to add. Dividers are not counted.
        int childCount = 0;

        for (int i = 0; i < count; i++) {
            final JSONObject child = userArray.optJSONObject(i);

            if (null == child) {
                continue;
            }

            final String memberJson = child.toString();

            if (!TextUtils.isEmpty(memberJson)) {
                final MemberBean member = new Gson().fromJson(memberJson, MemberBean.class);
                boolean existedBefore = false; //上次获取列表时是否已存在

                if (member != null) {
                    Log.i(TAG, "addToLocalMembers");
                    for (MemberBean oldItem : oldMemberList) {
                        if (oldItem == null) {
                            continue;
                        }

                        // A member counts as existing when getUserID matches a previous entry. For
                        // example, previous [7] and new [7, 9] mark 7 as not new and 9 as new.
                        if (oldItem.getUserID() == member.getUserID()) {
                            existedBefore = true;
                            break;
                        }
                    }
                }

                if (!existedBefore) {
                    Log.i(TAG, "addToLocalMembers new User");

                    member.setNewAdd(true);
                } else {
                    member.setNewAdd(false);
                }

                members.add(member);
                Log.i(TAG, "addToLocalMembers userList " + members.size());
            }


            // The view and the click handlers read these fields straight from the JSON, not from
            // the MemberBean.
            final String userId = child.optString("uid");
            final int id = child.optInt("id");
            final String token = child.optString("token");
            final boolean isAdmin = child.optBoolean("admin");
            final JSONObject permissions = child.optJSONObject("permissions");

            ViewGroup circleViewRoot = (ViewGroup) View.inflate(getContext(), R.layout.unisdk_view_circle_item_user, null);
            circleViewRoot.setTag(userId);
            // The view id is the layout root's class hashCode plus the member id, so members with
            // the same id get the same view id.
            circleViewRoot.setId(circleViewRoot.getClass().hashCode() + id);
            final TextView userNameView = circleViewRoot.findViewById(R.id.user_name);

            ImageView userPhotoView = circleViewRoot.findViewById(R.id.user_photo);
            userPhotoView.setImageResource(R.mipmap.unisdk_tphd_user_avatar);

            TextView currentUserStatusView = circleViewRoot.findViewById(R.id.user_status);
            // Despite its name, colorIdRes holds a color value, not a resource id. It starts as
            // the unauthorized color and changes to the authorized color when a non-admin holds
            // control.
            int colorIdRes = HotFixHandler.getColor(R.color.unisdk_un_auth_color);
            currentUserStatusView.setText(HotFixHandler.getString(
                    isAdmin ? R.string.unisdk_ui_user_anchor_text : R.string.unisdk_ui_user_audience_text));
            currentUserStatusView.setTextColor(isAdmin ?
                    HotFixHandler.getColor(R.color.unisdk_master_color) : Color.WHITE);

            // A lone admin hides the bar even when showUserAvatar is true.
            if (isAdmin && count == 1) {
                setVisibility(View.GONE);
            }

            // When no admin exists, the first non-admin drawn gets an anchor placeholder and
            // divider added before it, keeping slot 0 for the admin. isExistAdmin is then set so
            // the placeholder is added only once.
            if (!isAdmin && !isExistAdmin) {
                addMasterPlaceholder();
                childCount++;
                isExistAdmin = true;
            }

            // A permissions value control of 1 means the member holds control; a missing
            // permissions object or key counts as 0. The click handlers capture this value, so a
            // click acts on the state at the last rebuild.
            final boolean controlSnapshot = null != permissions && 1 == permissions.optInt("control", 0);

            if (!isAdmin) {
                if (controlSnapshot) {
                    colorIdRes = HotFixHandler.getColor(R.color.unisdk_auth_color);
                    currentUserStatusView.setText(HotFixHandler.getString(R.string.unisdk_ui_user_authorized_text));
                    // Tokens seen with control join authorizedTokens, so a later non-CPC grant
                    // sends them again with the new token.
                    if (!authorizedTokens.contains(token)) authorizedTokens.add(token);
                }

                // Only non-admin avatars are tinted here: the photo background and the status
                // label both take colorIdRes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    userPhotoView.setBackgroundTintList(ColorStateList.valueOf(colorIdRes));
                    currentUserStatusView.setBackgroundTintList(ColorStateList.valueOf(colorIdRes));
                } else {
                    DrawableCompat.setTint(currentUserStatusView.getBackground(), colorIdRes);
                    DrawableCompat.setTint(userPhotoView.getBackground(), colorIdRes);
                }
            }

            // The name label stays hidden, but its text is used as the name in the grant and
            // revoke dialogs. When uid is empty it falls back to a default string.
            userNameView.setVisibility(View.GONE);
            String currentUserName = TextUtils.isEmpty(userId) ? HotFixHandler.getString(
                    R.string.unisdk_ui_user_name_text) : userId;
            userNameView.setText(currentUserName);

            // The admin avatar toggles the row. For other members, the local role from
            // isMasterUser and the member's control value choose the flow. Admin and no control
            // opens authUser, admin and control opens unAuthUser, non-admin and no control opens
            // applyControlAuth, and non-admin and control opens audienceCloseSelfAuth.
            circleViewRoot.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.i(TAG, " onClick circleViewRoot auth admin " + isAdmin + ", ctrl " + controlSnapshot);

                    if (isAdmin) {
                        animateChildren();
                        return;
                    }

                    if (!controlSnapshot) {
                        boolean isMasterUser = isMasterUser();

                        if (isMasterUser) {
                            Log.i(TAG, " onClick circleViewRoot to authUser ");
                            authUser(token, userNameView.getText().toString());
                        } else {
                            Log.i(TAG, " onClick circleViewRoot to applyUserAuth ");
                            applyControlAuth(token);
                        }
                    } else {
                        boolean isMasterUser = isMasterUser();
                        if (isMasterUser) {
                            unAuthUser(token, userNameView.getText().toString());
                        } else {
                            audienceCloseSelfAuth(token);
                        }
                    }
                }
            });

            circleViewRoot.setOnTouchListener(new MoveTouchListener(false, this));

            LayoutParams layoutParams = (LayoutParams) circleViewRoot.getLayoutParams();

            if (i < count) {
                Log.i(TAG, " circleViewRoot  layoutParams " + i + ", count = " + count);

                if (layoutParams == null) {
                    layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                }

                layoutParams.rightMargin = Utils.dip2px(getContext(), 8);
                layoutParams.gravity = Gravity.CENTER;
                circleViewRoot.setLayoutParams(layoutParams);
                Log.i(TAG, " set layoutParams ");
            }

            addView(circleViewRoot);
            childCount++;

            // A divider follows the real admin avatar, matching the one addMasterPlaceholder adds
            // after the placeholder.
            if (isAdmin) {
                addSpaceLine();
            }

            // The bar's plain tag holds the latest payload. It is set once per member, with the
            // same object each time.
            setTag(users);
            Log.i(TAG, "addUsers add = " + id);
            final View userOptionLayout = View.inflate(getContext(), R.layout.unisdk_view_item_user, null);
            userOptionLayout.setTag(userId);
            ImageView mUserPhoto = userOptionLayout.findViewById(R.id.user_photo);
            final TextView userName = userOptionLayout.findViewById(R.id.user_name);
            TextView mAuthUser = userOptionLayout.findViewById(R.id.auth_user);
            TextView mUnAuthUser = userOptionLayout.findViewById(R.id.un_auth_user);

            userName.setText(currentUserName);

            mUserPhoto.setImageResource(R.mipmap.unisdk_tphd_user_avatar);

            mAuthUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    authUser(token, userName.getText().toString());
                }
            });

            mUnAuthUser.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    unAuthUser(token, userName.getText().toString());
                }
            });

            // hasControlAuth takes each member's value in turn, so only the last member's value
            // remains after the loop.
            if (controlSnapshot != hasControlAuth.get()) {
                Log.i(TAG, "showTipDialog");
                hasControlAuth.set(controlSnapshot);
            }

            if (controlSnapshot) {
                mUnAuthUser.setVisibility(View.VISIBLE);
                mAuthUser.setVisibility(View.GONE);
            } else {
                mUnAuthUser.setVisibility(View.GONE);
                mAuthUser.setVisibility(View.VISIBLE);
            }

            if (id == 0) {
                userOptionLayout.setVisibility(View.GONE);
            } else {
                userOptionLayout.setVisibility(View.VISIBLE);
            }

            Log.i(TAG, "addUsers add = " + id + "complete");
        }


        // 小于最大用户总数时，添加占位控件
        final int availableCount = 4 - childCount;
        // Fills the row up to four slots. For example, admin plus two audience members gives
        // childCount 3 and one placeholder. Five or more members give zero or a negative count,
        // and no placeholders are added.
        for (int i = 0; i < availableCount; i++) {
            final View availableViewRoot = View.inflate(getContext(),
                    R.layout.unisdk_view_circle_item_user, null);
            // Placeholders get a per-index tag and id, and drag touch handling, but no click
            // handler.
            availableViewRoot.setTag("availableAvatar" + i);
            availableViewRoot.setId(availableViewRoot.getClass().hashCode() + i);
            availableViewRoot.setOnTouchListener(new MoveTouchListener(false, this));

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.rightMargin = Utils.dip2px(getContext(), 8);
            lp.gravity = Gravity.CENTER;
            availableViewRoot.setLayoutParams(lp);

            TextView currentUserStatusView = availableViewRoot.findViewById(R.id.user_status);
            currentUserStatusView.setText(HotFixHandler.getString(R.string.unisdk_ui_user_audience_text));
            currentUserStatusView.setTextColor(Color.WHITE);
            addView(availableViewRoot);
        }

        // The copy of the old members is only needed while this rebuild runs.
        oldMemberList.clear();
        // Raises the bar above its sibling views in the parent after each rebuild.
        this.bringToFront();
    }

    /**
     * Adds an anchor-styled empty avatar and a divider when the payload has no admin. Clicking it
     * toggles the row like a real admin avatar. Its id, the bare class hashCode, equals that of
     * the placeholder at index 0 of the fill loop.
     */
    public final void addMasterPlaceholder() {
        final View availableViewRoot = View.inflate(getContext(),
                R.layout.unisdk_view_circle_item_user, null);
        availableViewRoot.setTag("availableMaster");
        availableViewRoot.setId(availableViewRoot.getClass().hashCode());
        availableViewRoot.setOnTouchListener(new MoveTouchListener(false, this));

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.rightMargin = Utils.dip2px(getContext(), 8);
        lp.gravity = Gravity.CENTER;
        availableViewRoot.setLayoutParams(lp);

        TextView currentUserStatusView = availableViewRoot.findViewById(R.id.user_status);
        currentUserStatusView.setText(HotFixHandler.getString(R.string.unisdk_ui_user_anchor_text));
        currentUserStatusView.setTextColor(HotFixHandler.getColor(R.color.unisdk_master_color));
        addView(availableViewRoot);
        // The click handler is set after addView, so it covers the placeholder as soon as it is
        // laid out.
        availableViewRoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                animateChildren();
            }
        });

        addSpaceLine();
    }


    /**
     * Handles a control request message shaped as {from:{token,uid,permissions},
     * to:{uid,token,permissions}}. It ignores empty text, closes any open dialog, respects
     * disableSdkAuthCtrl, and drops messages addressed to another uid. It then asks the local user
     * whether to grant. A missing from or to object, or a null currentUser, ends in the catch and
     * the message is dropped.
     */
    public void onMasterProducerAcquireAuth(final String msgContent) {
        Log.i(TAG, "onMasterProducerAcquireAuth begin ");

        if (TextUtils.isEmpty(msgContent)) {
            return;
        }

        if (playerDialog != null) {
            playerDialog.dismiss();
        }

        Log.i(TAG, " to do authUser mIsDisableSdkAuthCtrl " + disableSdkAuthCtrl);

        if (disableSdkAuthCtrl) {
            android.util.Log.i(TAG, "authUser not to do the switch in up layer return. ");
            return;
        }

        Log.i(TAG, " to do authUser ");

        try {
            JSONObject top = new JSONObject(msgContent);
            JSONObject from = top.optJSONObject("from");
            // The requester's token is what gets granted; its uid is shown as the name in the
            // dialog.
            String tokenUser = from.optString("token");
            String nickName = from.optString("uid");

            JSONObject to = top.optJSONObject("to");
            String userId = to.optString("uid");

            // An empty target uid is treated as addressed to this user, and only a non-empty,
            // different uid is dropped.
            if (!TextUtils.isEmpty(userId) && !userId.equals(currentUser.userId)) {
                Log.d(TAG, "onMasterProducerAcquireAuth authUser uid not match " + currentUser.userId + " " + userId);
                return;
            }

            Log.i(TAG, "onMasterProducerAcquireAuth authUser " + tokenUser);

            // The dialog text is filled with the requester's uid from the from object.
            playerDialog = new CloudPlayerDialog.Builder(getContext()) //
                    .icon(R.drawable.unisdk_ic_bell_white) //
                    .title(HotFixHandler.getString(R.string.unisdk_dialog_tips_title)) //
                    .content(String.format(HotFixHandler.getString(R.string.unisdk_dialog_auth_user), nickName)) //
                    .cancel("不授权") //
                    .confirm(HotFixHandler.getString(R.string.unisdk_dialog_auth)) //
                    .cancelListener(new CloudPlayerDialog.DialogListener() {
                        // Declining sends a rejection review with the raw from and to objects on
                        // every platform. That call returns without a request when neither side
                        // carries permissions.
                        @Override
                        public void onClick(AlertDialog dialog) {
                            //不授权点击 回调

                            callAuditPermissionCpcApi(TphdControlBar.this, from, to, false);

                        }
                    }) //
                    .confirmListener(new CloudPlayerDialog.DialogListener() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                            // Accepting adds the requester's token to authorizedTokens before the
                            // platform branch, so the local list changes on both paths.
                            if (!authorizedTokens.contains(tokenUser)) {
                                authorizedTokens.add(tokenUser);
                            }

                            for (String token : authorizedTokens) {
                                Log.i(TAG, "authUser ==> " + token);
                            }

                            // The full list is copied into an array, so on non-CPC platforms
                            // rightsAdd receives every token granted so far, not just the new one.
                            String[] rights = new String[authorizedTokens.size()];
                            authorizedTokens.toArray(rights);

                            //授权 点击 回调
                            if (!SPlatform.isCpcPlatform()) {
                                CloudAppClient.rightsAdd("control", rights);
                            } else {
                                // On CPC the grant is an approval review built from the message
                                // objects, not a list of tokens.
                                callAuditPermissionCpcApi(TphdControlBar.this, from, to, true);
                            }
                        }
                    }) //
                    .build();

            playerDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a white divider 1 dp wide and 16 dp tall with an 8 dp right margin, centered
     * vertically.
     */
    public final void addSpaceLine() {
        View space = new View(getContext());
        LayoutParams lp = new LayoutParams(Utils.dip2px(getContext(), 1),
                Utils.dip2px(getContext(), 16));
        lp.rightMargin = Utils.dip2px(getContext(), 8);
        lp.gravity = Gravity.CENTER_VERTICAL;
        space.setLayoutParams(lp);
        space.setBackgroundColor(HotFixHandler.getColor(android.R.color.white));
        // Every divider gets the View class hashCode as its id, so all dividers share one id.
        space.setId(space.getClass().hashCode());
        addView(space);
        Log.i(TAG, " add space line ");
    }

    /**
     * Audience-side request for control of the clicked member's token. When the last payload had
     * no admin, only an information dialog is shown. Otherwise a confirm dialog sends the request.
     */
    public final void applyControlAuth(String token) {
        if (playerDialog != null) {
            playerDialog.dismiss();
        }

        if (disableSdkAuthCtrl) {
            android.util.Log.i(TAG, "authUser not to do the switch in up layer return. ");
            return;
        }

        // adminSlot is null when no member in the last payload was admin. The dialog only informs
        // and sends nothing.
        if (adminSlot == null) {
            playerDialog = new CloudPlayerDialog.Builder(getContext()) //
                    .icon(R.drawable.unisdk_ic_bell_white) //
                    .title(HotFixHandler.getString(R.string.unisdk_dialog_tips_title)) //
                    .content("当前主播不在线，无法申请授予权限! ") //
                    .confirm(HotFixHandler.getString(
                            R.string.unisdk_dialog_cloudplay_got_it)) //
                    .confirmListener(new CloudPlayerDialog.DialogListener() {
                        @Override
                        public void onClick(AlertDialog dialog) {
                            dialog.dismiss();
                        }
                    }) //
                    .build();

            playerDialog.show();
            return;
        }

        // The request goes to the admin whose token adminSlot held at the last rebuild.
        playerDialog = new CloudPlayerDialog.Builder(getContext()) //
                .icon(R.drawable.unisdk_ic_bell_white) //
                .title(HotFixHandler.getString(R.string.unisdk_dialog_tips_title)) //
                .content("是否需要向主播端申请控制权限？") //
                .cancel(HotFixHandler.getString(
                        R.string.unisdk_dialog_cloudplay_cancel)) //
                .confirm("申请授权") //
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        // 申请权限
                        if (SPlatform.isCpcPlatform()) {

                            // The CPC request names the admin as auditor and the clicked token as
                            // applicant, for the single right control, in this room.
                            Bundle inArgs = new Bundle();
                            inArgs.putString("auditToken", adminSlot.token);
                            inArgs.putString("rightOwner", "APPLICANT");
                            ArrayList<String> list = new ArrayList<>(Arrays.asList("control"));
                            inArgs.putStringArrayList("rights", list);
                            inArgs.putString("applyToken", token);
                            inArgs.putString("userDeviceShareRoomId", getUserDeviceShareRoomId());

                            // Only what 200 with a true data field counts as success. A 200 with
                            // data false and any other code both show the failure text after
                            // Utils.formatErrorMessage.
                            CloudSdk.getInstance().requestShareDeviceApi(CloudShareApiType
                                    .SHARE_API_TYPE_APPLY_PERMISSION, inArgs, new ICloudSdkListener() {
                                @Override
                                public boolean onMessage(int what, String msg) {
                                    // 处理回调
                                    if (what == 200) {
                                        try {
                                            JSONObject result = new JSONObject(msg);
                                            boolean success = result.optBoolean("data");
                                            if (success) {
                                                // 成功
                                                ToastHelper.showToast(getContext(), R.string.unisdk_toast_apply_auth_success_tip);
                                            } else {
                                                // 失败
                                                String toastContent = HotFixHandler.getString(R.string.unisdk_toast_apply_auth_fail_tip);
                                                toastContent = Utils.formatErrorMessage(what, toastContent);
                                                ToastHelper.showToast(getContext(), toastContent);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // 失败
                                        String toastContent = HotFixHandler.getString(R.string.unisdk_toast_apply_auth_fail_tip);
                                        toastContent = Utils.formatErrorMessage(what, toastContent);
                                        ToastHelper.showToast(getContext(), toastContent);
                                    }

                                    return false;
                                }
                            });
                        } else {
                            // The non-CPC request passes only the admin token and the applicant
                            // role, not the clicked token.
                            CloudAppClient.rightsApply("control", adminSlot.token, "APPLICANT");
                        }
                    }
                }) //
                .build();

        playerDialog.show();
    }

    /**
     * Admin-side grant of control to a member's token. On confirm, the token joins
     * authorizedTokens. Non-CPC platforms send the whole list to rightsAdd, while CPC sends
     * MASTER_GRANT_PERMISSION for this one token.
     */
    public final void authUser(final String token, String userName) {
        if (playerDialog != null) {
            playerDialog.dismiss();
        }

        Log.i(TAG, " to do authUser mIsDisableSdkAuthCtrl " + disableSdkAuthCtrl);

        if (disableSdkAuthCtrl) {
            android.util.Log.i(TAG, "authUser not to do the switch in up layer return. ");
            return;
        }

        Log.i(TAG, " to do authUser ");

        playerDialog = new CloudPlayerDialog.Builder(getContext()) //
                .icon(R.drawable.unisdk_ic_bell_white) //
                .title(HotFixHandler.getString(R.string.unisdk_dialog_tips_title)) //
                .content(
                        String.format(HotFixHandler.getString(R.string.unisdk_dialog_auth_user), userName)) //
                .cancel("不授权") //
                .confirm(HotFixHandler.getString(R.string.unisdk_dialog_auth)) //
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        // The local list is updated before the server replies, so it holds the
                        // token even if the call later fails.
                        if (!authorizedTokens.contains(token)) {
                            authorizedTokens.add(token);
                        }

                        for (String token : authorizedTokens) {
                            Log.i(TAG, "authUser ==> " + token);
                        }

                        // toArray fills an array of exactly the list's size. With two earlier
                        // grants, rightsAdd gets three tokens.
                        String[] rights = new String[authorizedTokens.size()];
                        authorizedTokens.toArray(rights);

                        if (!SPlatform.isCpcPlatform()) {
                            CloudAppClient.rightsAdd("control", rights);
                        } else {

                            Bundle inArgs = new Bundle();
                            ArrayList<String> list = new ArrayList<>(Arrays.asList("control"));
                            inArgs.putStringArrayList("rights", list);
                            // On CPC, only the new token goes out as streamToken, with the single
                            // right control.
                            inArgs.putString("streamToken", token);
                            inArgs.putString("userDeviceShareRoomId", getUserDeviceShareRoomId());

                            CloudSdk.getInstance().requestShareDeviceApi(CloudShareApiType
                                    .SHARE_API_TYPE_MASTER_GRANT_PERMISSION, inArgs, new ICloudSdkListener() {
                                @Override
                                public boolean onMessage(int what, String msg) {
                                    // 处理回调
                                    if (what == 200) {
                                        // A reply body without a boolean data field parses as
                                        // false and shows the failure toast. Text that is not JSON
                                        // is only logged, with no toast.
                                        try {
                                            JSONObject result = new JSONObject(msg);
                                            boolean success = result.optBoolean("data");
                                            if (success) {
                                                // 成功
                                                ToastHelper.showToast(getContext(), HotFixHandler.getString(R.string.unisdk_toast_operate_success));
                                            } else {
                                                // 失败
                                                String toastContent = Utils.formatErrorMessage(what, HotFixHandler.getString(R.string.unisdk_toast_operate_fail));
                                                ToastHelper.showToast(getContext(), toastContent);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // 失败
                                        String toastContent = Utils.formatErrorMessage(what, HotFixHandler.getString(R.string.unisdk_toast_operate_fail));
                                        ToastHelper.showToast(getContext(), toastContent);
                                    }

                                    return false;
                                }
                            });
                        }
                    }
                }) //
                .build();

        playerDialog.show();
    }

    /**
     * Admin-side revoke. On confirm, the token leaves authorizedTokens and only that token is
     * cancelled, through rightsCancel or MASTER_CANCEL_PERMISSION on CPC.
     */
    public final void unAuthUser(final String token, String userName) {
        if (playerDialog != null) {
            playerDialog.dismiss();
        }

        if (disableSdkAuthCtrl) {
            android.util.Log.i(TAG, "unAuthUser not to do the switch in up layer return. ");
            return;
        }

        playerDialog = new CloudPlayerDialog.Builder(getContext()) //
                .icon(R.drawable.unisdk_ic_bell_white) //
                .title(HotFixHandler.getString(R.string.unisdk_dialog_tips_title)) //
                .content(String.format(HotFixHandler.getString(R.string.unisdk_dialog_un_auth_user), userName)) //
                .cancel(HotFixHandler.getString(
                        R.string.unisdk_dialog_cloudplay_cancel)) //
                .confirm(HotFixHandler.getString(R.string.unisdk_dialog_un_auth)) //
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        // Removed locally before the reply, so a failed cancel still leaves the
                        // token out of authorizedTokens.
                        if (authorizedTokens.contains(token)) {
                            authorizedTokens.remove(token);
                        }

                        Log.i(TAG, "unAuthUser ==> " + token);

                        // Unlike a grant, a revoke sends a one-element array with just this token.
                        String[] rights = new String[1];
                        rights[0] = token;

                        if (!SPlatform.isCpcPlatform()) {
                            CloudAppClient.rightsCancel("control", rights);
                        } else {

                            Bundle inArgs = new Bundle();
                            // The CPC cancel identifies the member by streamToken and names the
                            // single right control.
                            inArgs.putString("streamToken", token);
                            inArgs.putString("userDeviceShareRoomId", getUserDeviceShareRoomId());
                            ArrayList<String> list = new ArrayList<>(Arrays.asList("control"));
                            inArgs.putStringArrayList("rights", list);

                            CloudSdk.getInstance().requestShareDeviceApi(CloudShareApiType
                                    .SHARE_API_TYPE_MASTER_CANCEL_PERMISSION, inArgs, new ICloudSdkListener() {
                                @Override
                                public boolean onMessage(int what, String msg) {
                                    // 处理回调
                                    if (what == 200) {
                                        try {
                                            JSONObject result = new JSONObject(msg);
                                            boolean success = result.optBoolean("data");
                                            if (success) {
                                                // 成功
                                                ToastHelper.showToast(getContext(), HotFixHandler.getString(R.string.unisdk_toast_operate_success));
                                            } else {
                                                // 失败
                                                String toastContent = Utils.formatErrorMessage(what, HotFixHandler.getString(R.string.unisdk_toast_operate_fail));
                                                ToastHelper.showToast(getContext(), toastContent);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // 失败
                                        String toastContent = Utils.formatErrorMessage(what, HotFixHandler.getString(R.string.unisdk_toast_operate_fail));
                                        ToastHelper.showToast(getContext(), toastContent);
                                    }

                                    return false;
                                }
                            });
                        }
                    }
                }) //
                .build();

        playerDialog.show();
    }

    /**
     * Sends an approve or reject review for a permission request. from and to must both be
     * non-empty, and at least one must carry a non-empty permissions object. Otherwise the method
     * returns and sends nothing.
     */
    public static void callAuditPermissionCpcApi(TphdControlBar tphdControlBar, JSONObject from, JSONObject to,
                                                 boolean approved) {
        // Both guards log and return, so a message without a from or to object sends no review.
        if (from == null || from.length() == 0) {
            Log.d(TAG, "callAuditPermissionCpcApi fromObj is empty");
            return;
        }
        if (to == null || to.length() == 0) {
            Log.d(TAG, "callAuditPermissionCpcApi toJsonObj is empty");
            return;
        }
        JSONObject fromPermissions = from.optJSONObject("permissions");
        JSONObject toPermissions = to.optJSONObject("permissions");
        boolean isFromPermissionsEmpty = fromPermissions == null || fromPermissions.length() == 0;
        boolean isToPermissionsEmpty = toPermissions == null || toPermissions.length() == 0;
        // Because of this return, the else branch below cannot be reached when the loop runs, and
        // the permissions object used there is always non-null.
        if (isFromPermissionsEmpty && isToPermissionsEmpty) {
            Log.d(TAG, "callAuditPermissionCpcApi fromPermissions and toPermissions is empty");
            return;
        }
        // Rights come from the from permissions when present, with owner APPLICANT. Otherwise they
        // come from the to permissions and the owner becomes AUDITOR.
        String rightOwner = "APPLICANT";
        if (fromPermissions != null && fromPermissions.length() > 0) {
            rightOwner = "APPLICANT";
        } else if (toPermissions != null && toPermissions.length() > 0) {
            // from没有权限时，使用to的权限
            rightOwner = "AUDITOR";
            fromPermissions = toPermissions;
        } else {
            // 走到这说明from和to都没有permissions
            fromPermissions = null;
        }
        // applyToken is always from's token and auditToken always to's, whichever side supplied
        // the rights.
        String applyToken = from.optString("token");

        String auditToken = to.optString("token");

        // 操作编号，0拒绝，1同意

        ArrayList<String> rights = new ArrayList<>();

        // Only keys whose value is 1 become rights. For example {"control":1,"x":0} gives
        // [control], and an object with no value 1 sends an empty list.
        for (Iterator<String> iter = fromPermissions.keys(); iter.hasNext(); ) {
            String permissionName = iter.next();
            if (1 == fromPermissions.optInt(permissionName)) {
                rights.add(permissionName);
            }
        }

        Bundle inArgs = new Bundle();
        inArgs.putString("applyToken", applyToken);
        // The decision is sent as 1 for approve and 0 for reject.
        inArgs.putInt("auditStatus", approved ? 1 : 0);
        inArgs.putString("auditToken", auditToken);
        inArgs.putString("rightOwner", rightOwner);
        inArgs.putStringArrayList("rights", rights);
        // The room id lookup uses the passed bar, so this static method needs a non-null bar.
        inArgs.putString("userDeviceShareRoomId", tphdControlBar.getUserDeviceShareRoomId());

        // The reply goes to a ControlBarMessageListener built with this bar, not to an inline
        // handler.
        CloudSdk.getInstance().requestShareDeviceApi(CloudShareApiType
                .SHARE_API_TYPE_MASTER_AUTH_REVIEW, inArgs, new ControlBarMessageListener(tphdControlBar));
    }

    /**
     * Lets a non-admin give up the control held by the clicked token. Besides disableSdkAuthCtrl,
     * it needs isAudienceCanCloseControl true in the StartConfig extended params. A missing
     * StartConfig or key counts as false, and no dialog is shown.
     */
    public final void audienceCloseSelfAuth(final String token) {
        if (playerDialog != null) {
            playerDialog.dismiss();
        }

        if (disableSdkAuthCtrl) {
            android.util.Log.i(TAG, "unAuthUser not to do the switch in up layer return. ");
            return;
        }

        Bundle confBundle = getStartConfigExtParams();
        // Bundle.getBoolean returns false for a missing key, so the feature is off unless set
        // explicitly.
        boolean isAudienceCanCloseControl = confBundle != null && confBundle.getBoolean("isAudienceCanCloseControl");
        if (!isAudienceCanCloseControl) {
            Log.i(TAG, "callAudienceCloseSelfAuth not to do the switch in up layer return. ");
            return;
        }

        playerDialog = new CloudPlayerDialog.Builder(getContext()) //
                .icon(R.drawable.unisdk_ic_bell_white) //
                .title(HotFixHandler.getString(R.string.unisdk_dialog_tips_title)) //
                .content("观众端取消自己的权限") //
                .cancel(HotFixHandler.getString(
                        R.string.unisdk_dialog_cloudplay_cancel)) //
                .confirm(HotFixHandler.getString(R.string.unisdk_dialog_un_auth)) //
                .confirmListener(new CloudPlayerDialog.DialogListener() {
                    @Override
                    public void onClick(AlertDialog dialog) {
                        // As in unAuthUser, the token leaves the local list before the server
                        // replies.
                        if (authorizedTokens.contains(token)) {
                            authorizedTokens.remove(token);
                        }

                        Log.i(TAG, "unAuthUser ==> " + token);

                        String[] rights = new String[1];
                        rights[0] = token;

                        // Non-CPC uses the same rightsCancel call as the admin revoke. CPC uses
                        // its own audience close-permission API type.
                        if (!SPlatform.isCpcPlatform()) {
                            CloudAppClient.rightsCancel("control", rights);
                        } else {

                            Bundle inArgs = new Bundle();
                            inArgs.putString("streamToken", token);
                            inArgs.putString("userDeviceShareRoomId", getUserDeviceShareRoomId());
                            ArrayList<String> list = new ArrayList<>(Arrays.asList("control"));
                            inArgs.putStringArrayList("rights", list);

                            CloudSdk.getInstance().requestShareDeviceApi(CloudShareApiType
                                    .SHARE_API_TYPE_AUDIENCE_CLOSE_PERMISSION, inArgs, new ICloudSdkListener() {
                                @Override
                                public boolean onMessage(int what, String msg) {
                                    // 处理回调
                                    if (what == 200) {
                                        try {
                                            JSONObject result = new JSONObject(msg);
                                            boolean success = result.optBoolean("data");
                                            if (success) {
                                                // 成功
                                                ToastHelper.showToast(getContext(), HotFixHandler.getString(R.string.unisdk_toast_operate_success));
                                            } else {
                                                // 失败
                                                String toastContent = Utils.formatErrorMessage(what, HotFixHandler.getString(R.string.unisdk_toast_operate_fail));
                                                ToastHelper.showToast(getContext(), toastContent);
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // 失败
                                        String toastContent = Utils.formatErrorMessage(what, HotFixHandler.getString(R.string.unisdk_toast_operate_fail));
                                        ToastHelper.showToast(getContext(), toastContent);
                                    }

                                    return false;
                                }
                            });
                        }
                    }
                }) //
                .build();

        playerDialog.show();
    }


    /**
     * Builds the share link, stores it in shareLinkUrl, and shows a dialog with a QR code of it, a
     * close button and a copy button. On CPC the given shareCode goes into the link. Elsewhere
     * CloudAppClient.share() supplies the code and the argument is ignored.
     */
    public static void showShareQrCode(final Context context, final String shareCode) {
        final CloudSdk cloudSdk = (CloudSdk) CloudSdk.getInstance();
        final StartConfig sc = cloudSdk.getStartConfig();
        String shareLink = null;

        if (sc != null) {
            // shareLinkUrl is set whenever a StartConfig exists, before the empty-link check
            // below.
            shareLink =
                    SPlatform.isCpcPlatform() ? buildShareLink(shareCode, sc) :
                            buildShareLink(CloudAppClient.share(), sc);

            shareLinkUrl = shareLink;

            String authorizeCode = sc.getUserId();
            String machineCode = sc.getUserPhoneId();
            Log.i(TAG, " createTphdLiveIM entry " + machineCode);
        }

        // No StartConfig means no link, and the method returns without showing anything.
        if (TextUtils.isEmpty(shareLink)) {
            return;
        }

        Intent mIntent = new Intent(Intent.ACTION_SEND);
        mIntent.setType("text/plain");
        mIntent.putExtra(Intent.EXTRA_TEXT, shareLink);
        final String shareLinkUrl = shareLink;
        // The dialog uses the AcsDialog style, a transparent window background, no decor padding
        // and centered placement.
        Dialog mShareDialog = new Dialog(context, R.style.AcsDialog);
        View mContentView = View.inflate(context, R.layout.unisdk_view_qrcode, null);
        mShareDialog.setContentView(mContentView);
        mShareDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        mShareDialog.getWindow().setGravity(Gravity.CENTER);

        mShareDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // FLAG_NOT_FOCUSABLE keeps key input with the window behind the dialog.
        mShareDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        ImageView mCloseView = mContentView.findViewById(R.id.close);
        ImageView mQrCodeView = mContentView.findViewById(R.id.sq_qr_code);
        TextView mCopyAddressView = mContentView.findViewById(R.id.sq_copy_address);

        mCloseView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mShareDialog.dismiss();
            }
        });

        // The QR bitmap encodes the same link that the copy button puts on the clipboard, at size
        // 300.
        mQrCodeView.setImageBitmap(CodeUtils.createQRCode(shareLink, 300));

        mCopyAddressView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the link as plain text, labeled with the share-link string, and confirms
                // with a short toast.
                ClipboardManager clipboardManager =
                        (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipData =
                        ClipData.newPlainText(HotFixHandler.getString(R.string.unisdk_ui_cloudplay_share_link),
                                shareLinkUrl);
                clipboardManager.setPrimaryClip(clipData);

                Toast.makeText(context, HotFixHandler.getString(R.string.unisdk_toast_cloudplay_share_link_copied),
                        Toast.LENGTH_SHORT).show();
            }
        });

        mShareDialog.show();
    }

    /**
     * Picks a base URL by the SDK's CloudAppEnv (PRO_CLUSTER, PRO and LOCAL each have their own;
     * any other value uses the cluster base). It then appends s (share code), p (package name), k
     * (always empty), t (original token), d (user phone id) and o (user id). Returns null only
     * when sc is null.
     */
    public static String buildShareLink(String shareCode, StartConfig sc) {
        if (sc == null) {
            return null;
        }

        final CloudSdk sdk = ((CloudSdk) (CloudSdk.getInstance()));
        final CloudAppEnv appEnv = sdk.getSdkConfig().getAppEnv();
        final String urlBase =
                appEnv == CloudAppEnv.PRO_CLUSTER ? "https://cluster.share.example/fastcloud_h5/game" +
                        ".html?sqcloudsample://open/params?" : appEnv == CloudAppEnv.PRO ? "https://prod" +
                        ".share.example/fastcloud_h5/game.html?sqcloudsample://open/params?" : appEnv == CloudAppEnv.LOCAL ? "https://test.share.example/fastcloud_h5/game" +
                        ".html?sqcloudsample://open/params?" : "https://cluster.share.example/fastcloud_h5/game" +
                        ".html?sqcloudsample://open/params?";

        // String.format writes a null shareCode as the text null in the s parameter.
        return String.format("%ss=%s&p=%s&k=%s&t=%s&d=%s&o=%s", urlBase, shareCode,
                sc.getPkgName(), "", sc.getOriginalToken(), sc.getUserPhoneId(), sc.getUserId());
    }

    /**
     * Starts sharing. Non-CPC platforms go straight to the QR dialog. CPC first asks the
     * share-device API to create a share for the StartConfig's device id and shows the dialog only
     * after a successful reply.
     */
    public static void createShare(final Context context) {
        if (!SPlatform.isCpcPlatform()) {
            showShareQrCode(context, null);
            return;
        }

        Bundle inArgs = new Bundle();
        // The create request sends shareDuration 1 and touchPermissions false with the device id.
        inArgs.putInt("shareDuration", 1);
        CloudSdk cloudSdk = (CloudSdk) CloudSdk.getInstance();
        StartConfig startConfig = cloudSdk.getStartConfig();
        if (startConfig == null) {
            Log.w(TAG, "startConfig is null");
            return;
        }
        inArgs.putString("userDeviceId", startConfig.getUserPhoneId());
        inArgs.putBoolean("touchPermissions", false);

        CloudSdk.getInstance().requestShareDeviceApi(CloudShareApiType.SHARE_API_TYPE_CREATE_SHARE, inArgs,
                new ICloudSdkListener() {
                    @Override
                    public boolean onMessage(int what, String msg) {
                        // 处理回调
                        if (200 == what) {
                            try {
                                JSONObject resultJson = new JSONObject(msg);
                                JSONObject dataObj = resultJson.optJSONObject("data");
                                // A 200 reply without a data object or with an empty code counts
                                // as failure and shows the failure toast.
                                if (dataObj == null || TextUtils.isEmpty(dataObj.optString("code"))) {
                                    ToastHelper.showToast(context, Utils.formatErrorMessage(what, HotFixHandler.getString(R.string.unisdk_toast_operate_fail)));
                                    return false;
                                }
                                String shareCode = dataObj.optString("code");

                                // The returned code is passed on as the s parameter of the share
                                // link.
                                showShareQrCode(context, shareCode);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // 失败
                            String toastContent = Utils.formatErrorMessage(what, HotFixHandler.getString(R.string.unisdk_toast_operate_fail));
                            ToastHelper.showToast(context, toastContent);
                        }
                        return false;
                    }
                });
    }
}
