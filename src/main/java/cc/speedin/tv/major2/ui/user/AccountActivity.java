/*
 * Shows the user's id and VIP end time and offers a logout button. Clicking the button opens a
 * confirmation dialog, and confirming runs logout, which makes the request on a pool thread and
 * passes the ServiceData to the handler on the main thread. When the status is 1 or -5, the
 * handler clears the user data, marks the user logged out and stops the V2ray service if a mode-1
 * line is active. It then logs in again as a guest and finishes with RESULT_OK. Any other status
 * shows a toast.
 */
package cc.speedin.tv.major2.ui.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import cc.speedin.tv.major2.BaseActivity;
import cc.speedin.tv.major2.InvpnApplication;
import cc.speedin.tv.major2.R;
import cc.speedin.tv.major2.common.util.AppLogger;
import cc.speedin.tv.major2.common.util.AuthUtils;
import cc.speedin.tv.major2.common.util.AnalyticsUtils;
import cc.speedin.tv.major2.common.util.CachedThreadPool;
import cc.speedin.tv.major2.common.util.CommonUtils;
import cc.speedin.tv.major2.common.util.DateTimeUtil;
import cc.speedin.tv.major2.common.util.ServicePath;
import cc.speedin.tv.major2.common.util.ToastUtil;
import cc.speedin.tv.major2.common.util.UserCache;
import cc.speedin.tv.major2.common.BackendService;
import cc.speedin.tv.major2.entity.ServiceData;
import cc.speedin.tv.major2.entity.VpnLine;
import cc.speedin.tv.major2.ui.casual.LoginManager;
import cc.speedin.tv.major2.ui.vpnline.VpnLineManager;
import cc.speedin.tv.major2.view.AppMessage;
import cc.speedin.tv.major2.view.SweetAlert.CommonDlg;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import com.umeng.analytics.MobclickAgent;
import com.evtatix.inesdk.util.V2rayUtils;

import java.util.Map;

public class AccountActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

	private TextView userAccountText;

	private TextView logoutButton;

	private AppMessage progressDialog;
	
	private CommonDlg logoutDialog;

	private void initViews() {
		userAccountText = (TextView) findViewById(R.id.account_user_account);
		userAccountText.setText(String.valueOf(UserCache.getInstance().getUserId(getApplicationContext())));

		TextView vip_end_time = findViewById(R.id.id_vip_end_time);
		boolean isVip = UserCache.getInstance().isVip(getApplicationContext());
		if (isVip){
			// The label is shown only for a VIP whose stored end time is positive; a missing or
			// zero time hides it.
			long timeLong = CommonUtils.getLongPreference(getApplicationContext(), "user_vip_end_time", 0L);
			if(timeLong > 0) {
				vip_end_time.setText(String.format(getResources().getString(R.string.mine_vip_end_time), " " + DateTimeUtil.formatDateTimeMinutes(timeLong) + " "));
				vip_end_time.setVisibility(View.VISIBLE);
			}else {
				vip_end_time.setVisibility(View.GONE);
			}
		}else {
			vip_end_time.setVisibility(View.GONE);
		}
		
		logoutButton = (TextView) findViewById(R.id.account_logout);
		logoutButton.setFocusable(true);
		logoutButton.setOnClickListener(this);
		logoutButton.setOnFocusChangeListener(this);
		// Starting focus on logout lets D-pad users press it without moving first.
		logoutButton.requestFocus();
	}

	/**
	 * Created during activity construction, so it runs its messages on the main thread, where
	 * views and dialogs can be touched.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			ServiceData sd = (ServiceData) msg.obj;
			// The confirmation dialog is dismissed for every status, success or error.
			if (logoutDialog != null){
				logoutDialog.dismissWithAnimation();
			}

			switch (msg.what) {
			// Status -5 goes down the same path as success, so the local session is dropped in
			// both cases.
			case -5:
			case 1:

				AuthUtils.clearUserData(getApplicationContext());
				
				// Update cache
				UserCache.getInstance().setLoginState(getApplicationContext(), 0);

				//友盟收集 取消用户登录
				MobclickAgent.onProfileSignOff();

				VpnLine currentLine = VpnLineManager.getSelectedLine(getApplicationContext());
				if (null != currentLine) {
					// Only mode-1 lines stop the V2ray service, and only when isOpenVPN reports
					// that it is running.
					if (currentLine.getMode() == 1){
						if(V2rayUtils.INSTANCE.isOpenVPN(getApplicationContext())){
							V2rayUtils.INSTANCE.stopVService(getApplicationContext(),true);
						}
					}
				}

				// Read back right after it was set to 0 above, which is what allows the guest
				// login below to start.
				int loginState = UserCache.getInstance().getLoginState(getApplicationContext());
				// 重新以游客身份登录
				if(loginState == 0 || 1 == loginState) {
					LoginManager.getInstance().login(getApplicationContext(), new LoginManager.LoginCallback() {
						@Override
						public void onResult(int errorNo, String message) {

							AppLogger.logDebug(TAG, "游客登录返回数据 " + errorNo);
							// The progress dialog is hidden and the activity finishes whatever
							// errorNo the guest login returns.
							if(progressDialog != null)
							{
								progressDialog.cancelProgress();
							}

							setResult(RESULT_OK);
							finish();
						}
					});
				}
				break;

			// sd is never null here. A missing server message falls back to the generic
			// server-error text; any other status is shown so too.
			case -1:
			default:
				if(null != progressDialog)
				{
					progressDialog.cancelProgress();
				}
				String jsonMsg = sd.getMsg();
				if(jsonMsg == null)
				{
					jsonMsg = getString(R.string.common_bad_server);
				}
				ToastUtil.showShortToastText(AccountActivity.this, jsonMsg);
				break;
			}

			return true;
		}
	});

	private void logout() {
		if(progressDialog == null)
		{
			progressDialog = new AppMessage();
		}
		// The progress dialog stays up until the handler cancels it for the result.
		progressDialog.showProgress(this, getString(R.string.common_logout));
		
		// The parameters are built on the main thread before the task starts, and the worker reads
		// them through the final capture.
		final Map<String, Object> params = ServicePath.buildCommonParams(getApplicationContext());
		params.put("userId", UserCache.getInstance().getUserId(this));
		params.put("token", UserCache.getInstance().getToken(this));
		CachedThreadPool.execute(new Runnable() {

			@Override
			public void run() {
				ServiceData sd = null;
				// The message comes from the handler so that it is delivered to the main thread;
				// the finally block sends exactly one message on every path.
				Message msg = handler.obtainMessage();
				try {
					sd = new BackendService().requestService(
							getApplicationContext(),
							ServicePath.UrlTypeEnum.Logout, params);
					if (sd != null) {
						// The server status picks the handler branch. A null response or an
						// exception becomes -1 with the network-error text.
						msg.what = sd.getStatus();
					} else {
						sd = new ServiceData();
						sd.setMsg(getString(R.string.common_bad_net));
						msg.what = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					sd = new ServiceData();
					sd.setMsg(getString(R.string.common_bad_net));
					msg.what = -1;
				} finally {
					msg.obj = sd;
					handler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	@SensorsDataInstrumented
	public void onClick(View v) {
		switch(v.getId()) {
		 case R.id.account_logout:
			 	String msgText = getString(R.string.account_logout_prompt);
			 	// A second prompt text is used when InvpnApplication.isEnabled is set.
			 	if (InvpnApplication.isEnabled){
			 		msgText = getString(R.string.account_logout_prompt_1);
				}
				AnalyticsUtils.showAlert(msgText);
				logoutDialog = new CommonDlg(this);
				logoutDialog.setTitleText(msgText)
						.setConfirmText(getString(R.string.confirm_1))
						.setCancelText(getString(R.string.cancel_1))
						.setCancelClickListener(null)
						.setSureClickListener(new CommonDlg.onSureClickListener() {
							@Override
							public void onSure(String vcCode) {
								logout();
							}
						});
				// The dialog is shown only while the activity is alive, because a dialog cannot be
				// attached to a finishing or destroyed window.
				if (!isFinishing() && !isDestroyed()) {
					logoutDialog.show();
					// Both buttons are made focusable and focus moves to confirm, so the dialog
					// can be used with a remote's D-pad.
					TextView btn_action_cancel = logoutDialog.findViewById(R.id.id_common_dlg_cancel);
					btn_action_cancel.setFocusable(true);
					btn_action_cancel.setFocusableInTouchMode(true);
					TextView btn_action_confirm = logoutDialog.findViewById(R.id.id_common_dlg_confirm);
					btn_action_confirm.setFocusable(true);
					btn_action_confirm.setFocusableInTouchMode(true);
					btn_action_confirm.requestFocus();
				}
			break;
		}
		// Tracking runs after the switch, so every click is reported, including ones on other
		// views.
		SensorsDataAutoTrackHelper.trackViewOnClick(v);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account);
		
		initViews();
	}

	@Override
	public void onFocusChange(View view, boolean hasFocus) {
		// Swaps the background and plays the scale-up or scale-down animation to mark the focused
		// button.
		if(hasFocus) {
			view.setBackground(getResources().getDrawable(R.drawable.account_logout_button_focus));
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_big));
		}else {
			view.setBackground(getResources().getDrawable(R.drawable.account_logout_button));
			view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_scale_small));
		}
	}


	@Override
	protected void onResume() {
		super.onResume();

	}

}
