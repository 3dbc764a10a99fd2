/*
 * Shows a paged list of hobbies fetched from the server and lets the user save a chosen set back
 * to the account. onInit reads the stored user and its comma-separated hobbies into
 * mOriginalHobbies, builds the views, then getHobby loads the list, sorts it and hands it to the
 * Handler, which attaches the pager adapter. The chosen names live in the public mHobbies stack.
 * modifyHobbyWeak compares them with the originals, sends the matching ids, and on success saves
 * locally and broadcasts. finish() uses the intent flags and mIsNext to decide whether another
 * screen is launched before this one closes.
 */
package com.dream.personalinfo;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.HobbyInfo;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;
import com.dream.viewpager.HobbyViewpagerAdapter;
import com.dream.viewpager.JazzyViewPager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

public class HobbyActivity extends ReadboyActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private final String PRINTTAG = "com.dream.personalinfo.HobbyActivity__";

	/**
	 * What-code of the message posted once the hobby list is loaded and sorted; the Handler builds
	 * the adapter only for this code.
	 */
	private final int MSG_GETHOBBYEND = 4864;

	private ProgressDialog mProgressDialog;

	private TextView mNotice1;

	private JazzyViewPager mHobbyViewPager;
	private HobbyViewpagerAdapter mHobbyAdapter;

	UserInfo mUserInfo;
	UserInfoFromDb mUserInfoFromDb;
	LocalUserInfo mLocalUserInfo;
	SaveIcon mSaveIcon;
	PersonalApi mPersonalApi;

	RelativeLayout mReloadLayout;
	Handler mHandler;

	RelativeLayout mCurrentPageLayout;

	/**
	 * Hobby list from the server; null until the first load succeeds, which modifyHobbyWeak checks
	 * before sending anything. It is re-sorted in place by id before saving, so it is ordered by
	 * popularity only right after loading.
	 */
	HobbyInfo[] mHobbyInfos;
	private ImageView mPageImg[] = new ImageView[2];

	private boolean mIsFromOptimize = false;
	private Intent mIntent;

	private boolean mIsNext = false;// true表示从下一步或跳过那里的返回
	/**
	 * Names currently chosen; public, so code holding this activity can change it. isModify and
	 * modifyHobbyWeak read it by index.
	 */
	public Stack<String> mHobbies = new Stack<String>();
	/**
	 * Names saved before this screen opened, parsed from the stored comma-separated string in
	 * initData; this is the baseline for isModify.
	 */
	public Stack<String> mOriginalHobbies = new Stack<String>();

	private String mHobbyStr = "";

	private boolean mIsFromGuide = false;// 是否从报道引导过来的

	@SuppressLint("HandlerLeak")
	@Override
	protected boolean onInit() {
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.activity_hobby);

		// Created here, so the message sent from the network callback builds the adapter on the
		// thread that ran onInit.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_GETHOBBYEND:
					// The page indicator stays hidden until there is a list to page through.
					mCurrentPageLayout.setVisibility(View.VISIBLE);
					mHobbyAdapter = new HobbyViewpagerAdapter(mHobbyInfos,
							HobbyActivity.this, mHobbyViewPager, mHandler);
					mHobbyViewPager.setAdapter(mHobbyAdapter);
					break;
				}
			}
		};
		// Order matters: initData must fill mLocalUserInfo and the flags before initView reads
		// mIsFromOptimize and getHobby reads the uid.
		initData();
		initView();
		getHobby();
		return true;
	}

	private void initData() {
		mPersonalApi = PersonalApi.getInstance(this);
		mUserInfoFromDb = new UserInfoFromDb(this);
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();

		mSaveIcon = new SaveIcon(this);
		mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);

		mIntent = getIntent();
		// Set by callers in the optimize flow; it shows the skip button, switches the button rows
		// in initView and enables the routing in finish().
		mIsFromOptimize = mIntent.getBooleanExtra("fromoptimize", false);
		if (mIsFromOptimize) {
			View view = findViewById(R.id.skip);
			if (view != null) {
				view.setVisibility(View.VISIBLE);
			}
		}

		mIsFromGuide = getIntent().getBooleanExtra("isfromguide", false);
		if (mIsFromGuide) {
			getWindow().addPrivateFlags(536870912);
		}
		System.out.println(PRINTTAG + "mIsFromGuide = " + mIsFromGuide);

		// A stored value of "a,,b" splits to "a", "", "b"; the empty piece is dropped, so
		// mOriginalHobbies holds only real names.
		if (mLocalUserInfo.hobby != null) {
			String[] hobbies = mLocalUserInfo.hobby.split(",");
			if (hobbies != null) {

				for (int i = 0; i < hobbies.length; i++) {

					System.out.println("hobbies[" + i + "] = "
							+ hobbies[i] + "__hobbies.length = "
							+ hobbies.length);

					if (!hobbies[i].isEmpty() && !hobbies[i].equals(","))
						mOriginalHobbies.push(hobbies[i]);
				}
			}
		}
	}

	private void initView() {
		mNotice1 = (TextView) findViewById(R.id.notice1);
		mNotice1.setText("");

		mHobbyViewPager = (JazzyViewPager) findViewById(R.id.hobbyViewPager);
		mHobbyViewPager
				.setTransitionEffect(JazzyViewPager.TransitionEffect.RotateDown);
		mHobbyViewPager.setOnPageChangeListener(this);
		mPageImg[0] = (ImageView) findViewById(R.id.page1);
		mPageImg[1] = (ImageView) findViewById(R.id.page2);
		// The first page starts selected; setCurrentSelectPage keeps one of the two indicators
		// disabled to mark the current page.
		mPageImg[0].setEnabled(false);

		mReloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);

		mCurrentPageLayout = (RelativeLayout) findViewById(R.id.currentPageLayout);

		if (mIsFromOptimize) {
			findViewById(R.id.button_layout1).setVisibility(View.GONE);
			findViewById(R.id.button_layout2).setVisibility(View.VISIBLE);
		}
	}

	public void showOptionLimitNotice() {
		ToastShowMessage.showToastMessage(this,
				getResources().getString(R.string.select_no_more_than_5));
	}

	public void hideOptionLimitNotice() {
	}

	/**
	 * Reuses one dialog, so a second call while one is showing just retitles it.
	 */
	private void createProgressDialogTitle(String title) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}

		mProgressDialog.setTitle(title);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

	}

	private void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			// Cleared so the next createProgressDialogTitle builds a fresh dialog.
			mProgressDialog = null;
		}
	}

	private void showReloadLayout() {
		mReloadLayout.setVisibility(View.VISIBLE);
	}

	private void hideReloadLayout() {
		mReloadLayout.setVisibility(View.GONE);
	}

	private void getHobby() {
		createProgressDialogTitle(Constants.getStringByID(this,
				R.string.waitting_hobby_info));
		mPersonalApi.getHobby(mLocalUserInfo.uid, new APIListener() {

			@Override
			public void onTokenInValide() {
				// On a token failure only the dialog closes; the reload layout is not shown here.
				dismissProgressDialog();
			}

			@Override
			public void onResult(Object result) {

				JSONObject json = (JSONObject) result;
				JSONArray array = json.optJSONArray("data");

				// Each entry gets defaults for missing fields: id 0, empty name, amount 0.
				mHobbyInfos = new HobbyInfo[array.length()];
				for (int i = 0; i < array.length(); i++) {
					HobbyInfo info = new HobbyInfo();
					JSONObject json_inside = array.optJSONObject(i);
					info.id = json_inside.optInt("id", 0);
					info.name = json_inside.optString("name", "");
					info.amount = json_inside.optInt("amount", 0);
					mHobbyInfos[i] = info;
				}

				// Ties on amount put the lower id first, as HobbyInfoComparator shows.
				Arrays.sort(mHobbyInfos, new HobbyInfoComparator()); // 从大到小降序

				dismissProgressDialog();
				Message msg = new Message();
				msg.what = MSG_GETHOBBYEND;
				mHandler.sendMessage(msg);
			}

			@Override
			public void onError(Object error) {
				// Shows the retry layout; reload_btn in onClick hides it and calls getHobby again.
				showReloadLayout();
				dismissProgressDialog();
				ToastShowMessage.showToastMessage(HobbyActivity.this,
						error.toString());
			}
		});
	}

	/**
	 * Only the hobby field is copied into mUserInfo, so mHobbyStr must already have been built by
	 * modifyHobbyWeak.
	 */
	private void setAllUserInfo() {
		mUserInfo.hobby = mHobbyStr;
	}

	private void writeToDB() {
		mSaveIcon.saveToDBByte(mUserInfo, null, null);
	}

	private void saveInfo() {
		setAllUserInfo();
		writeToDB();
	}

	/**
	 * Compares as sets, ignoring order. Example: with originals [art, music] and current [music,
	 * chess], the sizes match but chess is not found, so it returns true; current [music, art]
	 * finds both and returns false. Different sizes return true at once, and two empty stacks
	 * return false.
	 */
	private boolean isModify() {// 没修改内容则返回false
		boolean result = true;
		if (mHobbies.size() != mOriginalHobbies.size()) {
			result = true;

		} else {
			if (mHobbies.size() != 0) {
				for (int i = 0; i < mHobbies.size(); i++) {
					boolean isModify = true;
					for (int j = 0; j < mOriginalHobbies.size(); j++) {
						if (mHobbies.get(i).equals(mOriginalHobbies.get(j))) {
							isModify = false;
							break;
						}
					}
					if (isModify) {
						return true;
					}
				}
				result = false;
			} else {
				result = false;
			}
		}
		return result;
	}

	private void sendBroadcast() {
		Intent intent = new Intent();
		intent.setAction("personalInfo_modifyweakhobby");
		intent.putExtra("type", 1);
		sendBroadcast(intent);
	}

	private void modifyHobbyWeak() {

		if (mHobbyInfos != null && isModify()) {
			createProgressDialogTitle(Constants.getStringByID(this,
					R.string.waitting_save_info));

			Arrays.sort(mHobbyInfos, new HobbyInfoIDComparator()); // 通过ID排序，从小到大升序

			// The outer loop walks mHobbyInfos, so ids and mHobbyStr both come out in ascending id
			// order, not in the order chosen. Example: infos id 2 music and id 7 art with
			// selection [art, music] give ids "2,7" and mHobbyStr "music,art". A chosen name
			// missing from the list adds nothing to either string.
			String ids = "";
			mHobbyStr = "";
			for (int i = 0; i < mHobbyInfos.length; i++) {
				int id = -1;
				for (int j = 0; j < mHobbies.size(); j++) {
					if (mHobbies.get(j).equals(mHobbyInfos[i].name)) {
						id = mHobbyInfos[i].id;
						if (mHobbyStr.length() == 0) {
							mHobbyStr += mHobbies.get(j);
						} else {
							mHobbyStr += "," + mHobbies.get(j);
						}
						break;
					}
				}

				if (id != -1) {
					if (ids.length() == 0) {
						ids += id;
					} else {
						ids += "," + id;
					}
				}
			}// for end

			System.out.println("HobbyActivity__hobbyIDs = " + ids
					+ "__mHobbyStr = " + mHobbyStr + "__mHobbies.size() = "
					+ mHobbies.size());

			// Only ids are sent; mHobbyStr is written to the local record after the server accepts
			// them.
			mPersonalApi.modifyHobbyWeak(mLocalUserInfo.uid, ids, null,
					new APIListener() {

						@Override
						public void onTokenInValide() {
							dismissProgressDialog();
						}

						@Override
						public void onResult(Object result) {
							saveInfo();
							dismissProgressDialog();

							ToastShowMessage
									.showToastMessage(
											HobbyActivity.this,
											Constants
													.getStringByID(
															HobbyActivity.this,
															R.string.modify_success));

							// Listeners are told only after the local record has been updated.
							sendBroadcast();

							// Goes through the overridden finish(), so the optimize-flow routing
							// still applies after a save.
							finish();
						}

						@Override
						public void onError(Object error) {
							dismissProgressDialog();
							ToastShowMessage.showToastMessage(
									HobbyActivity.this, error.toString());
						}
					});
		} else {
			// With nothing changed, or no list to choose from, no request is sent. The screen
			// closes through the same finish() routing as after a save.
			finish();
		}
	}

	/**
	 * Closes with push animations by default. Only in the optimize flow opened from the guide does
	 * it first launch another screen. With mIsNext true (skip or complete) it fires the
	 * paperwork-finish action with the account-registration flag and plays right_in/left_out.
	 * Otherwise (back or next) it opens WeakSubjectActivity with both flags and plays
	 * left_in/right_out.
	 */
	@Override
	public void finish() {
		int in = R.anim.push_left_in;
		int out = R.anim.push_right_out;

		if (mIsFromOptimize) {
			if (mIsNext) {

				if (mIsFromGuide) {

					System.out.println("info finish");

					// A launch failure is only printed, so the screen still closes.
					try {
						Intent intent = new Intent();
						intent.setAction("com.dream.service.guide.activity.PAPERWORK_FINISH");
						intent.putExtra("com.readboy.dreamservice.ACCOUNT_REG_FINISH", true);
						launchForResult(intent, Activity.RESULT_OK);

					} catch (Exception e) {
						System.out.println("info finish Exception e = " + e);

					}

					in = R.anim.right_in;
					out = R.anim.left_out;
				}

			} else {

				if (mIsFromGuide) {

					Intent intent = new Intent();
					intent.putExtra("fromoptimize", true);
					intent.putExtra("isfromguide", mIsFromGuide);
					intent.setClassName("com.dream.personalinfo",
							"com.dream.personalinfo.WeakSubjectActivity");
					launchForResult(intent, Activity.RESULT_OK);

					in = R.anim.left_in;
					out = R.anim.right_out;
				}

			}
		}

		super.finish();

		overridePendingTransition(in, out);
	}

	@Override
	public void onBackPressed() {
		// Back counts as going back, so finish() takes the branch where mIsNext is false.
		mIsNext = false;
		finish();
	}

	@Override
	public void onClick(View v) {
		System.out.println("id=ididid");
		switch (v.getId()) {

		case R.id.activity_back:
			mIsNext = false;
			finish();
			break;

		case R.id.skip:
			mIsNext = true;
			finish();
			break;

		// next leaves mIsNext as it is, while complete sets it before saving; that flag picks the
		// branch finish() takes after the save.
		case R.id.next:
			modifyHobbyWeak();
			break;

		case R.id.complete:
			mIsNext = true;
			modifyHobbyWeak();
			break;

		case R.id.page1:
			setCurrentSelectPage(0, true);
			break;
		case R.id.page2:
			setCurrentSelectPage(1, true);
			break;

		case R.id.reload_btn:
			hideReloadLayout();
			getHobby();
			break;
		}
	}

	/**
	 * One indicator is disabled to mark the current page: 0 disables page1 and 1 disables page2.
	 * isNeedSetPage is false when called from onPageSelected, because the pager has already moved.
	 */
	private void setCurrentSelectPage(int selectID, boolean isNeedSetPage) {
		boolean isFirstPage = selectID == 0 ? true : false;

		mPageImg[0].setEnabled(!isFirstPage);

		mPageImg[1].setEnabled(isFirstPage);

		if (isNeedSetPage)
			mHobbyViewPager.setCurrentItem(selectID);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		System.out.println(PRINTTAG + "onPageSelected__arg0 = " + position);

		setCurrentSelectPage(position, false);
	}

	/**
	 * Orders by amount descending, then by id ascending; null entries sort last. Example: {id 3,
	 * amount 5} comes before {id 1, amount 2}, and {id 1, amount 5} comes before {id 3, amount 5}.
	 */
	private class HobbyInfoComparator implements Comparator<HobbyInfo> {

		@Override
		public int compare(HobbyInfo lhs, HobbyInfo rhs) {
			int result = 0;

			if (lhs != null && rhs != null) {
				if (lhs.amount == rhs.amount) {
					result = lhs.id - rhs.id;
				} else {
					result = rhs.amount - lhs.amount;
				}
			} else {
				if (lhs == null) {
					result = 1;
				} else if (rhs == null) {
					result = -1;
				}
			}

			return result;
		}
	}

	/**
	 * Orders by id ascending with null entries last; used before building the save request.
	 */
	private class HobbyInfoIDComparator implements Comparator<HobbyInfo> {

		@Override
		public int compare(HobbyInfo lhs, HobbyInfo rhs) {

			int result = 0;

			if (lhs != null && rhs != null) {

				result = lhs.id - rhs.id;

			} else {
				if (lhs == null) {
					result = 1;
				} else if (rhs == null) {
					result = -1;
				}
			}

			return result;
		}

	}

	/**
	 * Only on KITKAT and later, makes the status and navigation bars translucent and tints both
	 * with resource colours.
	 */
	@SuppressLint("InlinedApi")
	private void setBarColor() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(
					R.color.status_bar_background));
			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setNavigationBarTintColor(getResources().getColor(
					R.color.navigation_background));
		}
	}
}
