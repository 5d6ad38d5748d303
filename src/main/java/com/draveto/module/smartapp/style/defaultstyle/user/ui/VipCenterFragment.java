/*
 * Shows VIP plans, takes payment through Alipay or WeChat, and refreshes the shown membership once
 * the server reports it. A plan click or the pay button goes through paySelectedItem, which sends
 * logged-out users to login and resumes after success, then opens a confirmation dialog whose
 * choice starts one payment flow. After an Alipay result or a WeChat status broadcast,
 * fetchNewUserInfo polls user info until the expiry passes the one saved before paying.
 * onUserInfoUpdated then either returns a VIP result to the caller and finishes, or just redraws.
 */
package com.draveto.module.smartapp.style.defaultstyle.user.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alipay.sdk.app.PayTask;
import com.draveto.module.smartapp.base.BaseFragment;
import com.draveto.module.smartapp.base.SmartFragmentActivity;
import com.draveto.module.smartapp.style.defaultstyle.DefaultStylePageUtils;
import com.draveto.module.smartapp.style.defaultstyle.LoadingDialog;
import com.draveto.module.smartapp.style.defaultstyle.R;
import com.draveto.module.smartapp.style.defaultstyle.user.alipay.AliPayResult;
import com.draveto.module.smartapp.style.defaultstyle.user.api.GetWeChatPayDataResult;
import com.draveto.module.smartapp.style.defaultstyle.user.api.UserHelper;
import com.draveto.module.smartapp.style.defaultstyle.user.contact.LoginContact;
import com.draveto.module.smartapp.style.defaultstyle.user.data.PayConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.UserInfo;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipConfig;
import com.draveto.module.smartapp.style.defaultstyle.user.data.VipItem;
import com.draveto.module.smartapp.style.defaultstyle.user.wechat.Global;
import com.draveto.module.utils.Utils;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class VipCenterFragment extends BaseFragment {
	public static final String EXTRA_MODE = "extra_mode";
	public static final String EXTRA_IS_VIP = "extra_is_vip";

	// 默认模式
	public static final int MODE_DEFAULT = 1;
	// 完成后回退结果
	public static final int MODE_BACK_RESULT = 2;

	/**
	 * Both payment helpers report through this callback. payWithAlipay delivers it on the UI
	 * thread; payWithWechat calls it synchronously before returning.
	 */
	interface Listener {
		void onTaskDone(boolean success, String msg);
	}

	public static final String TAG = "VipCenterFragment";

	private VipListAdapter vipListAdapter;
	private TextView tvPhoneNumber;
	private TextView tvVipDate;

	private final VipConfig vipConfig = new VipConfig();
	private final PayConfig payConfig = new PayConfig();

	/**
	 * Expiry captured when a payment type is chosen. Polling treats the purchase as applied only
	 * once the stored expiry exceeds this value.
	 */
	private long oldExpireTime = 0;
	/**
	 * Remaining polls for fetchNewUserInfo; it is reset to 4 before each polling round.
	 */
	private long tryCount = 4;

	private BroadcastReceiver mBroadcastReceiver = null;

	/**
	 * Registered as a field initializer because activity-result launchers must be registered
	 * before the fragment is started. A successful login resumes payment of the selected plan.
	 */
	private final ActivityResultLauncher<Void> loginContent =
			registerForActivityResult(new LoginContact(), (success) -> {
				if (success) {
					paySelectedItem();
				}
			});

	public VipCenterFragment() {
		super(R.layout.smartapp_defaultstyle_fragment_vip_center);
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initData(requireContext());
		initView(view);
	}

	@Override
	public void onStart() {
		super.onStart();

		// Each start refreshes user info from the server when logged in. The callback ignores
		// success and redraws from whatever UserInfo now holds; logged-out users are drawn
		// directly.
		if (UserInfo.isLogin(requireContext())) {
			LoadingDialog loadingDialog = new LoadingDialog();
			loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");

			UserHelper.queryUserInfo(requireActivity(), (success, result) -> {
				loadingDialog.dismiss();
				onUserInfoUpdated();
			});
		} else {
			updateView();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The receiver exists only when WeChat pay is supported, hence the null check before
		// unregistering.
		if (mBroadcastReceiver != null) {
			LocalBroadcastManager.getInstance(requireContext())
					.unregisterReceiver(mBroadcastReceiver);
		}
	}

	private void showPayConfirmDialog(VipItem vipItem) {
		PayConfirmDialog dialog = new PayConfirmDialog(vipItem, payConfig.isSupportWechatPay());
		dialog.setListener(payType -> {
			oldExpireTime = UserInfo.getExpireTime(requireContext());
			// payType 1 runs Alipay and 0 runs WeChat; other values do nothing. In the Alipay
			// chain one loading dialog stays up across order fetch, payment, sync notify and
			// polling, and every failing step dismisses it.
			if (payType == 1) {
				LoadingDialog loadingDialog = new LoadingDialog();
				loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
				UserHelper.getAliPayData(requireActivity(), vipItem, (success, aliPayResult) -> {
					if (success) {
						payWithAlipay(aliPayResult.getPayUrl(), (success1, payMsg) -> {
							if (success1) {
								// A successful client payment is first reported to the server.
								// Only when that succeeds does polling start, with a fresh count
								// of 4.
								UserHelper.alipaySyncNotify(requireActivity(), payMsg, (success2, res) -> {
									if (success2) {
										tryCount = 4;
										fetchNewUserInfo(loadingDialog);
									} else {
										loadingDialog.dismiss();
									}
								});
							} else {
								loadingDialog.dismiss();
								new AlertDialog.Builder(requireActivity())
										.setMessage(payMsg)
										.setPositiveButton(android.R.string.ok, (d, w) -> {
										})
										.create()
										.show();
							}
						});
					} else {
						loadingDialog.dismiss();
					}
				});
			} else if (payType == 0) {
				LoadingDialog loadingDialog = new LoadingDialog();
				loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
				UserHelper.getWeChatPayData(requireActivity(), vipItem, (success, payData) -> {
					if (success) {
						// A true result from sendReq only means the request reached WeChat, so the
						// dialog is dismissed here; the real outcome arrives later through the
						// broadcast registered in initData.
						payWithWechat(payData, (success1, payMsg) -> {
							loadingDialog.dismiss();
							if (!success1) {
								new AlertDialog.Builder(requireActivity())
										.setMessage(payMsg)
										.setPositiveButton(android.R.string.ok, (d, w) -> {
										})
										.create()
										.show();
							}
						});
					} else {
						loadingDialog.dismiss();
					}
				});
			}
		});
		dialog.show(getChildFragmentManager(), "payConfirmDialog");
	}

	/**
	 * PayTask.payV2 blocks until the payment screen returns, so it runs on a new thread and the
	 * result is posted back to the UI thread. Status "9000" counts as success and passes the whole
	 * result text on; any other status passes its memo for display.
	 */
	private void payWithAlipay(String url, Listener listener) {
		final Runnable payRunnable = () -> {
			PayTask alipay = new PayTask(requireActivity());
			AliPayResult result = new AliPayResult(alipay.payV2(url, true));

			String resultStatus = result.getResultStatus();

			requireActivity().runOnUiThread(() -> {
				if (TextUtils.equals(resultStatus, "9000")) {
					if (listener != null) {
						listener.onTaskDone(true, result.toString());
					}
				} else {
					if (listener != null) {
						listener.onTaskDone(false, result.getMemo());
					}
				}
			});
		};

		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	private void payWithWechat(GetWeChatPayDataResult data, Listener listener) {
		Global.gWechatAppId = data.appid;

		PayReq request = new PayReq();
		request.appId = data.appid;
		request.nonceStr = data.nonceStr;
		request.packageValue = data.packageValue;
		request.partnerId = data.partnerId;
		request.prepayId = data.prepayId;
		request.timeStamp = String.valueOf(data.timestamp);
		request.sign = data.sign;

		// checkArgs validates the request fields locally. On failure nothing is sent and the
		// listener gets "checkArgs failed".
		if (!request.checkArgs()) {
			Log.e(TAG, "payWithWechat checkArgs failed, PayReq: " + request);
			if (listener != null) {
				listener.onTaskDone(false, "checkArgs failed");
			}
			return;
		}

		IWXAPI wxapi = WXAPIFactory.createWXAPI(requireContext(), null);
		wxapi.registerApp(data.appid);

		if (wxapi.sendReq(request)) {
			if (listener != null) {
				listener.onTaskDone(true, "success");
			}
		} else {
			if (listener != null) {
				listener.onTaskDone(false, "sendReq failed");
			}
		}
	}

	/**
	 * Each callback uses one attempt, whether or not the query succeeded. Starting from 4, a
	 * success with a later expiry ends polling at once; otherwise it retries 1000 ms later until
	 * the count reaches 0. That gives at most 4 queries with 3 delays between them, after which
	 * the dialog is dismissed without redrawing.
	 */
	private void fetchNewUserInfo(LoadingDialog loadingDialog) {
		UserHelper.queryUserInfo(requireActivity(), (success, result) -> {
			--tryCount;
			if (success) {
				if (UserInfo.getExpireTime(requireContext()) > oldExpireTime) {
					loadingDialog.dismiss();
					onUserInfoUpdated();
					return;
				}
			}

			if (tryCount > 0) {
				// fetch again after a delay.
				Handler handler = new Handler();
				handler.postDelayed(() -> fetchNewUserInfo(loadingDialog), 1000);
			} else {
				loadingDialog.dismiss();
			}
		});
	}

	private void onUserInfoUpdated() {
		// The mode key and default come from UserCenterStartFragment; its EXTRA_MODE string equals
		// this class's, and MODE_BACK_RESULT is 2 in both. The activity finishes with RESULT_OK
		// and EXTRA_IS_VIP true only in that mode, when the user is now VIP; otherwise the page is
		// redrawn.
		final Intent intent = requireActivity().getIntent();
		final int mode = intent.getExtras().getInt(
				UserCenterStartFragment.EXTRA_MODE, UserCenterStartFragment.MODE_DEFAULT);

		if ((mode == MODE_BACK_RESULT) && UserInfo.isVip(requireContext())) {
			requireActivity().setResult(Activity.RESULT_OK, new Intent()
					.putExtra(VipCenterFragment.EXTRA_IS_VIP, true));
			requireActivity().finish();
		} else {
			updateView();
		}
	}

	private void initData(Context context) {
		vipConfig.init(context);
		payConfig.init(context);

		// Each WeChat status broadcast shows a loading dialog and starts a new 4-attempt poll.
		if (payConfig.isSupportWechatPay()) {
			mBroadcastReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					LoadingDialog loadingDialog = new LoadingDialog();
					loadingDialog.show(getChildFragmentManager(), "DefaultStyleLoadingDialog");
					tryCount = 4;
					fetchNewUserInfo(loadingDialog);
				}
			};

			LocalBroadcastManager.getInstance(requireContext())
					.registerReceiver(mBroadcastReceiver, new IntentFilter("com.draveto.module.smartapp.ACTION_WECHAT_PAY_STATUS_CHANGED"));
		}
	}

	private void initView(View rootView) {
		// A plan click selects it, redraws the list so only that row shows as selected, and goes
		// straight on to payment.
		vipListAdapter = new VipListAdapter(vipItem -> {
			doSelect(vipItem);
			vipListAdapter.notifyDataSetChanged();
			paySelectedItem();
		});

		RecyclerView vipList = rootView.findViewById(R.id.vip_list);
		vipList.setAdapter(vipListAdapter);
		vipList.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
				super.getItemOffsets(outRect, view, parent, state);
				// Leaves a 15 dp gap below every list item.
				outRect.bottom = Utils.dpToPx(15.0F);
			}
		});
		tvPhoneNumber = rootView.findViewById(R.id.phone_number);
		tvVipDate = rootView.findViewById(R.id.vip_date);

		// Opens the user-center start page in a generic fragment host and asks it to finish itself
		// when done.
		rootView.findViewById(R.id.avatar).setOnClickListener(v -> {
			Intent intent = new Intent(requireActivity(), SmartFragmentActivity.class);
			intent.putExtra("extra_fragment_class_name", UserCenterStartFragment.class.getName());
			intent.putExtra(UserCenterStartFragment.EXTRA_MODE, UserCenterStartFragment.MODE_FINISH_SELF);
			startActivity(intent);
		});

		rootView.findViewById(R.id.vip_contract).setOnClickListener(v -> {
			DefaultStylePageUtils.gotoVipContractPage(requireActivity());
		});

		rootView.findViewById(R.id.btn_pay).setOnClickListener(v -> {
			paySelectedItem();
		});

		// Hands the config's own list to the adapter, so the selection flags set by doSelect show
		// up after notifyDataSetChanged.
		vipListAdapter.submitData(vipConfig.vipList);
	}

	private void updateView() {
		if (UserInfo.isLogin(requireContext())) {
			tvPhoneNumber.setText(getString(R.string.smartapp_default_style_vip_center_phone_number,
					UserInfo.getPhoneNumber(requireContext())));
		} else {
			tvPhoneNumber.setText(R.string.smartapp_default_style_vip_center_phone_number_empty);
		}

		if (UserInfo.isVip(requireContext())) {
			tvVipDate.setVisibility(View.VISIBLE);
			tvVipDate.setText(getString(R.string.smartapp_default_style_vip_center_vip_date,
					UserInfo.getExpireDate(requireContext())));
		} else {
			tvVipDate.setVisibility(View.GONE);
		}
	}

	/**
	 * Compares by reference, so exactly the clicked item is left selected when it belongs to
	 * vipList.
	 */
	private void doSelect(VipItem item) {
		for (VipItem vipItem : vipConfig.vipList) {
			vipItem.selected = (vipItem == item);
		}
	}

	private void paySelectedItem() {
		if (!UserInfo.isLogin(requireContext())) {
			loginContent.launch(null);
			return;
		}

		// Pays the first selected plan. If none is selected, the call does nothing.
		for (VipItem item : vipConfig.vipList) {
			if (item.selected) {
				showPayConfirmDialog(item);
				return;
			}
		}
	}
}
