/*
 * Runs the first-start consent flow: it opens the agreement dialog at once, and a decline opens a
 * second dialog. Either dialog's accept goes through agree(). A second decline finishes the
 * activity without saving anything, so the flow can run again on a later start.
 */
package cc.speedin.tv.major2;

import android.content.Intent;
import android.os.Bundle;

import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.view.SweetAlert.KFServiceProtocolDlg2TV;
import cc.speedin.tv.major2.view.SweetAlert.KFServiceProtocolDlgTV;

/**
 * 用户协议: shown on the first start. Accepting saves user_agree_protocol and opens the main
 * screen; declining asks once more, and a second decline leaves the app.
 */
public class ActivityXieYi extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The first dialog's cancel does not end the flow; it only opens the second dialog.
        new KFServiceProtocolDlgTV(this).setClickListener(new KFServiceProtocolDlgTV.onClickListener() {
            @Override
            public void onSure() {
                agree();
            }

            @Override
            public void onCancel() {
                new KFServiceProtocolDlg2TV(ActivityXieYi.this)
                        .setSureClickListener(new KFServiceProtocolDlg2TV.onSureClickListener() {
                            @Override
                            public void onSure() {
                                agree();
                            }
                        })
                        .setCancelClickListener(new KFServiceProtocolDlg2TV.onCancelClickListener() {
                            @Override
                            public void onCancel() {
                                finish();
                            }
                        }).show();
            }
        }).show();
    }

    /**
     * Saves the flag before starting the main screen. finish() then drops this screen so Back
     * cannot return to it.
     */
    private void agree() {
        CommonUtils.saveBooleanPreference(getApplicationContext(), "user_agree_protocol", true);
        startActivity(new Intent(this, InvpnActivity.class));
        finish();
    }
}
