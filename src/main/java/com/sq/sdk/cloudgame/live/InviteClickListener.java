/*
 * Click handler that sets the TextView passed at construction to the fixed text 已邀请 whenever the
 * view it listens on is clicked.
 */
package com.sq.sdk.cloudgame.live;

import android.view.View;
import android.widget.TextView;

public class InviteClickListener implements View.OnClickListener {

    public final TextView textView;

    public InviteClickListener(MemberAvatarAdapter adapter, TextView textView) {
        this.textView = textView;
    }

    @Override
    public void onClick(View view) {
        textView.setText("已邀请");
    }
}
