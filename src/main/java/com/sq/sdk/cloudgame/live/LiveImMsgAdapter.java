/*
 * Recycler adapter that shows chat messages from a list of LiveImMsgBean items, all in one item
 * layout. For each row, onBindData casts the item and hands it to bindMessage. bindMessage applies
 * the shared background, picks one of two default icons by row parity, then lets the bean's own
 * icon id, sender uid and text override or fill the row.
 */
package com.sq.sdk.cloudgame.live;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sq.base.BaseRecyclerViewAdapter;
import com.sq.base.BaseViewHolder;
import com.sq.sdk.cloudgame.live.bean.LiveImMsgBean;
import com.galravex.telribex.R;

import java.util.List;

public class LiveImMsgAdapter extends BaseRecyclerViewAdapter {

    /**
     * Applied to each row container on every bind, so a new value only shows on rows bound after
     * the change.
     */
    public int backgroundResId = R.drawable.unisdk_live_im_message_item_bg;

    public LiveImMsgAdapter(Context context, List datas) {
        super(context, datas);
    }

    /**
     * 消息item数据绑定
     */
    public void bindMessage(BaseViewHolder viewHolder, LiveImMsgBean liveImMsgBean, final int position) {

        LinearLayout item_container_bg = (LinearLayout) viewHolder.getView(R.id.sq_im_msg_container_bg);
        ImageView img = (ImageView) viewHolder.getView(R.id.sq_im_img);
        TextView uid = (TextView) viewHolder.getView(R.id.sq_im_uid);
        TextView message = (TextView) viewHolder.getView(R.id.sq_im_message);

        if (item_container_bg != null) {
            item_container_bg.setBackgroundResource(backgroundResId);
        }
        // Even positions get the first icon and odd ones the second, so rows 0, 2, 4 alternate
        // with 1, 3, 5; this runs before the null check, so a null bean still gets an icon.
        if (position % 2 == 0) {
            img.setImageResource(R.mipmap.unisdk_msgicon_1);
        } else {
            img.setImageResource(R.mipmap.unisdk_msgicon_2);
        }

        if (liveImMsgBean != null) {
            int msgImageResId = liveImMsgBean.getMsgImageResId();
            // Zero means no custom icon, so the parity icon chosen above stays.
            if (msgImageResId != 0) {
                img.setImageResource(msgImageResId);
            }
            uid.setText(liveImMsgBean.getSenderUid());
            message.setText(liveImMsgBean.getMessage());
        }

    }

    @Override
    public int getItemType(int position) {
        return R.layout.unisdk_item_live_im_message;
    }

    @Override
    public void onBindData(BaseViewHolder holder, Object data, int position, int type) {
        // An item that is not a LiveImMsgBean throws ClassCastException here.
        LiveImMsgBean msgBean = (LiveImMsgBean) data;
        bindMessage(holder, msgBean, position);
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }
}
