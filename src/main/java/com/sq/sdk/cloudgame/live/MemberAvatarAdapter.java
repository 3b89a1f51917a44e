/*
 * Recycler adapter that shows group members as avatar tiles with a name and an invite button, all
 * in one item layout. onBindData casts each item to MemberBean and bindMember fills the tile.
 * Placeholder entries get an add icon and no invite button, while real members get a default
 * avatar and a shortened display name. Each bind attaches a fresh InviteClickListener, so tapping
 * the button only rewrites that button's own label.
 */
package com.sq.sdk.cloudgame.live;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.sdk.cloudgame.live.bean.MemberBean;
import com.galravex.telribex.R;

public class MemberAvatarAdapter extends BaseRecyclerViewAdapter {

    public MemberAvatarAdapter(Context context) {
        super(context);
    }

    /**
     * list头像数据binddata
     */
    public void bindMember(BaseViewHolder viewHolder, MemberBean memberBean, final int position) {
        ImageView mFavIc = (ImageView) viewHolder.getView(R.id.sq_live_im_master_ic);
        TextView mMasterName = (TextView) viewHolder.getView(R.id.sq_live_im_master_nick);
        TextView mMasterInvest = (TextView) viewHolder.getView(R.id.sq_live_im_master_invest);
        View mMasterFocus = viewHolder.getView(R.id.sq_live_im_master_focus);
        // Visibility is reset on every bind because a recycled view may still carry GONE from an
        // earlier placeholder row.
        mMasterInvest.setVisibility(View.VISIBLE);
        mMasterFocus.setVisibility(View.GONE);

        if (memberBean != null) {
            if (memberBean.isEmpty()) {
                mFavIc.setImageResource(R.mipmap.unisdk_ic_user_add);
                mMasterInvest.setVisibility(View.GONE);
                mMasterName.setText(memberBean.getNickname());
            } else {
                mFavIc.setImageResource(R.mipmap.unisdk_tphd_user_avatar);
                // A non-empty nickname wins over the uid; the uid is only the fallback.
                String name = memberBean.getUid();
                if (!TextUtils.isEmpty(memberBean.getNickname())) {
                    name = memberBean.getNickname();
                }

                if (!TextUtils.isEmpty(name)) {
                    // Names longer than six characters keep the first six plus ***, so abcdefgh
                    // becomes abcdef***; a name of exactly six is left as is.
                    if (name.length() > 6) {
                        name = name.substring(0, 6);
                        name = name + "***";
                    }
                }

                // When both nickname and uid are empty the label is 观众 plus the 1-based position,
                // so position 2 shows 观众3.
                mMasterName.setText(TextUtils.isEmpty(name) ? "观众" + (position + 1) : name);
            }
        }

        // Set on every bind, including null or placeholder entries where the button is hidden.
        mMasterInvest.setOnClickListener(new InviteClickListener(this, mMasterInvest));
    }

    @Override
    public int getItemType(int position) {
        return R.layout.unisdk_item_live_im_avatar;
    }

    @Override
    public void onBindData(BaseViewHolder holder, Object data, int position, int type) {
        MemberBean memberBean = (MemberBean) data;
        bindMember(holder, memberBean, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
