package com.sq.sdk.cloudgame.live;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.galravex.telribex.R;
import com.sq.base.BaseViewHolder;
import com.sq.sdk.cloudgame.live.bean.LiveImMsgBean;
import com.sq.sdk.cloudgame.live.bean.MemberBean;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The live room's IM list and member avatars. */
@RunWith(RobolectricTestRunner.class)
public class LiveRoomListsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FrameLayout parent = new FrameLayout(activity);

    private BaseViewHolder bind(com.sq.base.BaseRecyclerViewAdapter adapter, int position) {
        BaseViewHolder holder = adapter.onCreateViewHolder(parent, adapter.getItemViewType(position));
        adapter.onBindViewHolder(holder, position);
        return holder;
    }

    @Test
    public void imMessagesShowSenderTextAndIcon() {
        LiveImMsgBean welcome = new LiveImMsgBean();
        welcome.setMsgImageResId(R.mipmap.unisdk_ic_live_heart);
        welcome.setMessage("welcome");
        LiveImMsgBean second = new LiveImMsgBean();
        second.setSenderUid("u2");
        second.setMessage("hi");
        LiveImMsgAdapter adapter = new LiveImMsgAdapter(activity, new ArrayList<>(Arrays.asList(welcome, second)));

        BaseViewHolder first = bind(adapter, 0);
        assertEquals("welcome", ((TextView) first.getView(R.id.sq_im_message)).getText().toString());
        assertEquals(R.mipmap.unisdk_ic_live_heart, shadowOf(((ImageView) first.getView(R.id.sq_im_img)).getDrawable()).getCreatedFromResId());

        BaseViewHolder other = bind(adapter, 1);
        assertEquals("u2", ((TextView) other.getView(R.id.sq_im_uid)).getText().toString());
        assertEquals(R.mipmap.unisdk_msgicon_2, shadowOf(((ImageView) other.getView(R.id.sq_im_img)).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void avatarsNameMembersAndInviteTheEmptySeat() {
        MemberBean seat = new MemberBean();
        seat.isEmpty = true;
        seat.nickname = "invite";
        MemberBean longName = new MemberBean();
        longName.nickname = "abcdefghij";
        MemberBean anonymous = new MemberBean();
        MemberAvatarAdapter adapter = new MemberAvatarAdapter(activity);
        adapter.setData(new ArrayList<>(Arrays.asList(seat, longName, anonymous)));

        BaseViewHolder seatView = bind(adapter, 0);
        assertEquals(View.GONE, seatView.getView(R.id.sq_live_im_master_invest).getVisibility());
        assertEquals(R.mipmap.unisdk_ic_user_add, shadowOf(((ImageView) seatView.getView(R.id.sq_live_im_master_ic)).getDrawable()).getCreatedFromResId());

        BaseViewHolder named = bind(adapter, 1);
        assertEquals("abcdef***", ((TextView) named.getView(R.id.sq_live_im_master_nick)).getText().toString());
        TextView invite = named.getView(R.id.sq_live_im_master_invest);
        invite.performClick();
        assertEquals("已邀请", invite.getText().toString());

        assertEquals("观众3", ((TextView) bind(adapter, 2).getView(R.id.sq_live_im_master_nick)).getText().toString());
    }
}
