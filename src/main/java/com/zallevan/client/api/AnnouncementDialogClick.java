/*
 * Handles the click on the announcement dialog shown by AnnouncementListener. Both paths dismiss
 * the dialog and the shared dialog state. Warn type 1 then finishes the hosting activity. Any
 * other value resumes launching with the settings held by the originating
 * WorkerDomainCheckListener.
 */
package com.zallevan.client.api;

import android.app.AlertDialog;

import com.zallevan.client.player.NoticeDialog;
import com.zallevan.client.utils.Utils;
import com.cylara.utils.Log;

public class AnnouncementDialogClick implements NoticeDialog.Listener {
    public final AnnouncementListener announcementListener;
    public final int warnType;

    public AnnouncementDialogClick(AnnouncementListener outerClass, int paramInt) {
        this.announcementListener = outerClass;
        this.warnType = paramInt;
    }

    @Override
    public void onClick(AlertDialog dialog) {
        // Warn type 1 ends the flow; the activity is finished only when the fragment and its
        // activity are both present.
        if (this.warnType == 1) {
            Log.info("CloudAppClient", " close dialog ");
            dialog.dismiss();
            Utils.dismissDialog();
            if ((this.announcementListener.outer.fragment != null) && (this.announcementListener.outer.fragment.getActivity() != null)) {
                Log.info("CloudAppClient", " finish ");
                this.announcementListener.outer.fragment.getActivity().finish();
            }
        }else {
            dialog.dismiss();
            Utils.dismissDialog();
            WorkerDomainCheckListener outer = this.announcementListener.outer;
            // Launch type 1 joins, 2 shares and 3 launches directly; any other value starts a
            // launch with the business type.
            if (outer.type == 1) {
                CloudAppClient.joinLaunch(outer.fragment, outer.bundle);
            } else if (2 == outer.type) {
                CloudAppClient.shareLaunch(outer.fragment, outer.bundle);
            }else if (3 == outer.type) {
                CloudAppClient.directLaunch(outer.fragment, outer.bundle);
            }else {
                CloudAppClient.startLaunch(outer.fragment, outer.bundle, outer.cloudAppBizType);
            }
        }
    }
}
