/*
 * Profile page built on ReadboyActivity's onInit, onContinue and onExit calls. onInit reads the
 * stored user through UserInfoFromDb and fills every row, then registers a receiver that redraws
 * the page on each editor or login broadcast and closes it on ACTION_EXIT. Row clicks open editors
 * by class name. The avatar click goes through ChooseIconDialog to the camera or gallery.
 * onActivityResult passes the picked bitmap to uploadIcon, which writes it to a file, uploads it
 * through PersonalApi, stores the returned URL and redraws.
 */
package com.dream.personalinfo;

import android.app.Activity;
import android.app.ReadboyActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dream.dialog.ChooseIconDialog;
import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.imagemanager.ImageCacheManager;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.schedule.CircleMenuManager;
import com.dream.personalinfo.schedule.RoundImageView;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.personalinfo.view.BookItem;
import com.dream.viewpager.HobbyAdapter;
import com.dream.viewpager.JazzyViewPager;

import org.json.JSONObject;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * The profile page: shows the stored user, each row opening its editor, the avatar change, today's
 * courses from the timetable app, and the settings button. The editors' broadcasts make it show the
 * stored user again; personalInfo_exit (logout) closes it.
 */
public class PersonalInfoActivity extends ReadboyActivity implements View.OnClickListener {
	/**
	 * These codes let onActivityResult tell the camera's result from the gallery's.
	 */
	private static final int REQUEST_CAMERA = 0x1000;
	private static final int REQUEST_ALBUM = 0x1001;
	/** Blood type codes "1".."4" and any other for the last, as ModifyBloodtypeActivity reads them. */
	private static final String[] BLOODTYPE = { "A型", "B型", "AB型", "O型", "其他" };

	UserInfoFromDb mUserInfoFromDb;
	LocalUserInfo mLocalUserInfo;
	SaveIcon mSaveIcon;
	PersonalApi mPersonalApi;
	/**
	 * Created on each avatar click; the camera, album and cancel clicks dismiss it, so they need
	 * that dialog to exist already.
	 */
	ChooseIconDialog mChooseIconDialog;
	RoundImageView mUserIcon;
	/**
	 * Holds the 1-based numbers of the subjects with a chosen book, concatenated; subjects 1, 3
	 * and 4 give "134". showUserInfo rebuilds it and the book click passes it to
	 * SelectBookActivity.
	 */
	String mAllSubject = "";

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every other registered action means the stored user may have changed, so the whole
			// page is read again from the database.
			if (Constants.ACTION_EXIT.equals(intent.getAction())) {
				finish();
			} else {
				showUserInfo();
			}
		}
	};

	@Override
	protected boolean onInit() {
		// Lays the content out under a light status bar whose background the window draws itself,
		// in place of a translucent one.
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_personal_info);
		mUserInfoFromDb = new UserInfoFromDb(this);
		mSaveIcon = new SaveIcon(this);
		// PersonalApi.getInstance also initializes ImageCacheManager, which showUserInfo uses for
		// the book covers, so it must come before showUserInfo.
		mPersonalApi = PersonalApi.getInstance(this);
		mUserIcon = (RoundImageView) findViewById(R.id.user_icon);
		showUserInfo();
		// Registered for the page's whole life: the editors send while they are in front.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.ACTION_MODIFY);
		filter.addAction(Constants.ACTION_MODIFY_OTHER);
		filter.addAction(Constants.ACTION_MODIFYBOOKS);
		filter.addAction(Constants.ACTION_MODIFYWEAKHOBBY);
		filter.addAction(Constants.ACTION_LOGIN);
		filter.addAction(Constants.ACTION_EXIT);
		registerReceiver(mReceiver, filter);
		return true;
	}

	/** The timetable may have changed while another screen was in front. */
	@Override
	protected void onContinue() {
		showTodayCourse();
	}

	@Override
	public void onExit() {
		unregisterReceiver(mReceiver);
	}

	/**
	 * Rebuilds every row from a fresh read, so it can run any number of times. The book list is
	 * cleared first so a redraw does not duplicate items.
	 */
	private void showUserInfo() {
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();
		Bitmap icon = mUserInfoFromDb.getUserIcon();
		if (icon != null) {
			mUserIcon.setImageBitmap(icon);
		} else {
			mUserIcon.setImageResource(R.drawable.default_icon);
		}
		show(R.id.mobile, mLocalUserInfo.userName);
		show(R.id.name, mLocalUserInfo.realName);
		// Gender 1 shows as girl; any other value shows as boy.
		show(R.id.gender, getString(mLocalUserInfo.gender == 1 ? R.string.girl : R.string.boy));
		show(R.id.birthday, TextUtils.isEmpty(mLocalUserInfo.mBirthdayYear) ? null : mLocalUserInfo.mBirthdayYear
				+ "-" + mLocalUserInfo.mBirthdayMonth + "-" + mLocalUserInfo.mBirthdayDay);
		show(R.id.constellation, mLocalUserInfo.mConstellation);
		// Turns the code into BLOODTYPE's index: "3" gives 2, and an unknown non-empty code such
		// as "9" gives -1, which shows BLOODTYPE[4]. An empty code shows the not-written text
		// instead.
		int bloodtype = Arrays.asList("1", "2", "3", "4").indexOf(mLocalUserInfo.mBloodType);
		show(R.id.bloodtype, TextUtils.isEmpty(mLocalUserInfo.mBloodType) ? null : BLOODTYPE[bloodtype < 0 ? 4 : bloodtype]);
		show(R.id.user_grade_content, mLocalUserInfo.gradeStr);
		show(R.id.user_school_content, mLocalUserInfo.schoolStr);
		// Hobbies and weak subjects are stored comma-separated. The rows show them
		// space-separated, and the pager gets the split array, or null when there are none.
		show(R.id.hobby, mLocalUserInfo.hobby == null ? null : mLocalUserInfo.hobby.replace(",", " "));
		JazzyViewPager hobbies = (JazzyViewPager) findViewById(R.id.hobbyViewPager);
		hobbies.setAdapter(new HobbyAdapter(this, TextUtils.isEmpty(mLocalUserInfo.hobby) ? null : mLocalUserInfo.hobby.split(","), hobbies));
		show(R.id.weak_subject, mLocalUserInfo.weakSubject == null ? null : mLocalUserInfo.weakSubject.replace(",", " "));

		LinearLayout books = (LinearLayout) findViewById(R.id.addBookLayout);
		books.removeAllViews();
		mAllSubject = "";
		// subjects is indexed by subject number minus one; a null entry means no book is chosen
		// for that subject, and it gets no item.
		for (int i = 0; i < mLocalUserInfo.subjects.length; i++) {
			if (mLocalUserInfo.subjects[i] != null) {
				BookItem item = new BookItem(this);
				item.mSubject = i + 1;
				mAllSubject += item.mSubject;
				item.mSubjectName.setText(Constants.SUBJECT_NAME[i]);
				item.mBookEditionName.setText(mLocalUserInfo.subjects[i].optString(Constants.FIELD_EDITIONNAME));
				item.mBookCover.setDefaultImageResId(R.drawable.cover2);
				item.mBookCover.setImageUrl(PersonalApi.MakeBookCoverURL(mLocalUserInfo.subjects[i].optString(
						Constants.FIELD_BOOKCOVERPATH), new LinkedHashMap<String, Object>()),
						ImageCacheManager.getInstance().getImageLoader());
				books.addView(item);
			}
		}
		// The placeholder shows only when no subject has a book.
		findViewById(R.id.no_teaching_material).setVisibility(books.getChildCount() == 0 ? View.VISIBLE : View.GONE);
	}

	/** Today's courses from the timetable app; none when it is missing. */
	private void showTodayCourse() {
		// The course list is read fresh from a new CircleMenuManager each time the page comes back
		// to the front.
		showList(R.id.addClassLayout, R.id.no_course, new CircleMenuManager(this, getContentResolver()).getTodayCourse());
	}

	/**
	 * Null or empty text shows the not-written string, so every unset field reads the same.
	 */
	private void show(int id, String text) {
		((TextView) findViewById(id)).setText(TextUtils.isEmpty(text) ? getString(R.string.not_write) : text);
	}

	/**
	 * Replaces the layout's children with one padded line per item, and shows the empty marker
	 * only when the list is empty.
	 */
	private void showList(int layoutId, int emptyId, List<String> items) {
		LinearLayout layout = (LinearLayout) findViewById(layoutId);
		layout.removeAllViews();
		for (String item : items) {
			TextView view = new TextView(this);
			view.setPadding(32, 24, 32, 24);
			view.setTextColor(0xFF333333);
			view.setText(item);
			layout.addView(view);
		}
		findViewById(emptyId).setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	private void open(String name) {
		Intent intent = new Intent();
		// Editors are found by simple class name inside this package, so the string must match the
		// class exactly.
		intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo." + name);
		// RESULT_OK is used as the request code; it matches neither avatar code, so a result with
		// it changes nothing in onActivityResult.
		launchForResult(intent, Activity.RESULT_OK);
		overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setting:
				open("SettingsActivity");
				break;
			case R.id.base_info_content_name:
				open("ModifyNicknameActivity");
				break;
			case R.id.base_info_content_gender:
				open("ModifyGenderActivity");
				break;
			case R.id.base_info_content_birthday:
				open("ModifyBirthdayActivity");
				break;
			case R.id.base_info_content_bloodtype:
				open("ModifyBloodtypeActivity");
				break;
			case R.id.user_grade:
				open("ModifyUserInfoActivity");
				break;
			case R.id.user_school:
				open("ModifySchoolActivity");
				break;
			case R.id.user_teaching_material:
				open("SelectSubjectActivity");
				break;
			case R.id.item_click: // one chosen book: changed and saved at once
				Intent book = new Intent();
				book.setClassName("com.dream.personalinfo", "com.dream.personalinfo.SelectBookActivity");
				// The editor takes the grade as gradeId + 1 and the stage as its STAGE name, with
				// stage counted from 1; for example, stage 2 reads STAGE[1].
				book.putExtra("grade", mLocalUserInfo.gradeId + 1);
				// The clicked view sits two levels inside its BookItem, which carries the subject
				// number.
				book.putExtra("subject", ((BookItem) v.getParent().getParent()).mSubject);
				book.putExtra("stage", Constants.STAGE[mLocalUserInfo.stage - 1]);
				book.putExtra("allsubject", mAllSubject);
				book.putExtra(Constants.SELECTBOOKANDSAVE, true);
				launchForResult(book, Activity.RESULT_OK);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				break;
			case R.id.user_hobby:
				open("HobbyActivity");
				break;
			case R.id.myinfo_weak_subject:
				open("WeakSubjectActivity");
				break;
			case R.id.user_icon:
				// The dialog gets this activity as its click listener, so its buttons arrive in
				// this same switch.
				mChooseIconDialog = new ChooseIconDialog(this, this);
				mChooseIconDialog.show();
				break;
			// The camera and the gallery are other programs: without one the page stays as it is.
			case R.id.goToCamera:
				mChooseIconDialog.dismiss();
				try {
					launchForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
				} catch (Exception e) {
				}
				break;
			case R.id.goToAlbum:
				mChooseIconDialog.dismiss();
				try {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					launchForResult(intent, REQUEST_ALBUM);
				} catch (Exception e) {
				}
				break;
			case R.id.cancel:
				mChooseIconDialog.dismiss();
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results and results without data change nothing.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		Bitmap bitmap = null;
		if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
			// With no output file requested, the camera returns a small bitmap in the "data"
			// extra.
			bitmap = (Bitmap) data.getExtras().get("data");
		} else if (requestCode == REQUEST_ALBUM && data.getData() != null) {
			try (InputStream in = getContentResolver().openInputStream(data.getData())) {
				// An undecodable or unreadable stream leaves bitmap null, so nothing is uploaded.
				bitmap = BitmapFactory.decodeStream(in);
			} catch (IOException e) {
			}
		}
		// A missing extra or a failed decode ends here without a message.
		if (bitmap != null) {
			uploadIcon(bitmap);
		}
	}

	/** Writes the new avatar to Constants.ICONPATH.jpg, uploads it, then stores and shows it. */
	private void uploadIcon(Bitmap bitmap) {
		// The path is built from constants, so each new avatar overwrites the previous file.
		File file = new File(Constants.ICONPATH + Constants.IMGTYPE);
		byte[] image;
		try {
			mSaveIcon.writeBitMapData(file.getPath(), bitmap);
			// The file is read back whole, so the uploaded bytes are exactly what writeBitMapData
			// stored.
			image = new byte[(int) file.length()];
			try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
				in.readFully(image);
			}
		} catch (IOException e) {
			// not written: nothing to upload
			return;
		}
		mPersonalApi.uploadIcon(mLocalUserInfo.uid, mLocalUserInfo.token, image, new APIListener() {
			@Override
			public void onResult(Object result) {
				// The returned URL is merged into the stored user before the page is redrawn from
				// storage.
				UserInfo userInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);
				// optString gives "" when the answer has no avatar field.
				userInfo.setAvatar(((JSONObject) result).optString("avatar"));
				mSaveIcon.saveToByte(userInfo, null, true);
				showUserInfo();
			}

			@Override
			public void onError(Object error) {
				// error is already readable text, because uploadIcon sends its request with
				// jsonError false.
				ToastShowMessage.showToastMessage(PersonalInfoActivity.this, error.toString());
			}

			@Override
			public void onTokenInValide() {
				// No progress dialog is open here, so null is passed.
				mPersonalApi.tokenInvalid(PersonalInfoActivity.this, null);
			}
		});
	}
}
