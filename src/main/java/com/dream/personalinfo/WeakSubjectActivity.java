/*
 * Lets the user pick up to three weak subjects from a list fetched from the server, then saves the
 * choice to the server and to the local user record. onInit sets up the window and a main-thread
 * Handler. It then runs initData, which reads the grade and the saved subjects, and initView,
 * which hides and shrinks the subject slots, before getWeakSubject fetches the list. The slots
 * animate in only once both a 500 ms delay and the fetch have finished, in either order, through
 * the flags mIsTimeToAnimation and mIsGetWeakSubjectSuccess. Taps toggle names in mWeaks; next
 * submits only a changed selection, and finish moves to another screen when opened from the
 * optimize flow.
 */
package com.dream.personalinfo;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.WeakSubjectInfo;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Slot indexes 0 to subjectNumber-1 are shared by subjectLayouts, mSubjectTexts, mOptionFlag, the
 * amount-sorted mWeakSubjectInfos and the sub1..sub10 click cases.
 */
public class WeakSubjectActivity extends ReadboyActivity implements View.OnClickListener {

    private final String PRINTTAG = "com.dream.personalinfo.WeakSubjectActivity__";
    private final String PARAM_WEAKSUBJECT = "weak_subject";

    private RelativeLayout[] subjectLayouts;
    private TextView[] mSubjectTexts;

    private Handler mHandler;

    /**
     * The first message gates the whole entrance animation; the second animates one slot, whose
     * index travels in arg1.
     */
    private final int MSG_ANIMATOR_START = 4608;
    private final int MSG_SINGLE_ANIMATOR_START = 4609;
    /**
     * Parallel view-id tables indexed by slot; only the first subjectNumber entries are looked up,
     * so the 3-slot layout uses sub1..sub3.
     */
    private final int[] SUBJECTID = {R.id.sub1, R.id.sub2, R.id.sub3, R.id.sub4, R.id.sub5, R.id.sub6, R.id.sub7, R.id.sub8, R.id.sub9, R.id.sub10};
    private final int[] SUBJECTTEXTID = {R.id.subText1, R.id.subText2, R.id.subText3, R.id.subText4, R.id.subText5, R.id.subText6, R.id.subText7,
            R.id.subText8, R.id.subText9, R.id.subText10};
    /**
     * subjectNumber and mIndex are overwritten in initData: 3 and 2 for grades below 6, 10 and 9
     * otherwise. mIndex is also the countdown used by animatorStart, which leaves it at -1.
     */
    private int subjectNumber = 3;
    /**
     * Row of subjectPosition to use: 0 for the 3-slot layout, 1 for the 10-slot layout.
     */
    private int type = 0;
    private int mIndex = 2;
    /**
     * Count of selected slots, kept equal to the number of true entries in mOptionFlag and capped
     * at 3 by setOptionStatus; the flag array has 10 entries so it fits either layout.
     */
    private int mSelectedNumber = 0;
    private boolean[] mOptionFlag = new boolean[10];
    /**
     * Target pixel positions indexed as [type][slot][0 = x, 1 = y], filled in onInit.
     */
    private int[][][] subjectPosition;

    private Intent mIntent;

    private boolean mIsFromOptimize = false;
    /**
     * Set by the click handlers before finish, so finish knows whether to go forward or back in
     * the optimize flow.
     */
    private boolean mIsNext = false;
    /**
     * The entrance animation starts only when both of these flags are true, whichever becomes true
     * first.
     */
    private boolean mIsGetWeakSubjectSuccess = false;
    private boolean mIsTimeToAnimation = false;

    /**
     * Names saved in the local user record versus names selected now; isModify compares them, and
     * both stacks are read as ordered lists by index.
     */
    private Stack<String> mOriginalWeaks = new Stack<String>();
    private Stack<String> mWeaks = new Stack<String>();

    PersonalApi mPersonalApi;
    LocalUserInfo mLocalUserInfo;
    UserInfo mUserInfo;
    SaveIcon mSaveIcon;
    WeakSubjectInfo[] mWeakSubjectInfos;
    /**
     * Comma-joined ids sent to the server and comma-joined names stored locally, both rebuilt on
     * each submit.
     */
    String mWeakID = "";
    String mWeakStr = "";
    UserInfoFromDb mUserInfoFromDb;

    ProgressDialog mProgressDialog;

    // 加载重试
    RelativeLayout mReloadLayout;
    private TextView mOptionLimitNotice;

    // 从教程过来
    private boolean mIsFromGuide = false;

    @SuppressLint("HandlerLeak")
    protected boolean onInit() {

        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Each row has one entry per slot of its layout: 3 positions for type 0 and 10 for type 1,
        // where the tenth is a fixed pixel pair rather than a dimension resource.
        subjectPosition = new int[][][]{
                {{getResources().getDimensionPixelSize(R.dimen.wb_xx_option1_x), getResources().getDimensionPixelSize(R.dimen.wb_xx_option1_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_xx_option2_x), getResources().getDimensionPixelSize(R.dimen.wb_xx_option2_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_xx_option3_x), getResources().getDimensionPixelSize(R.dimen.wb_xx_option3_y)}},
                {{getResources().getDimensionPixelSize(R.dimen.wb_option1_x), getResources().getDimensionPixelSize(R.dimen.wb_option1_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_option2_x), getResources().getDimensionPixelSize(R.dimen.wb_option2_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_option3_x), getResources().getDimensionPixelSize(R.dimen.wb_option3_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_option4_x), getResources().getDimensionPixelSize(R.dimen.wb_option4_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_option5_x), getResources().getDimensionPixelSize(R.dimen.wb_option5_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_option6_x), getResources().getDimensionPixelSize(R.dimen.wb_option6_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_option7_x), getResources().getDimensionPixelSize(R.dimen.wb_option7_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_option8_x), getResources().getDimensionPixelSize(R.dimen.wb_option8_y)},
                        {getResources().getDimensionPixelSize(R.dimen.wb_option9_x), getResources().getDimensionPixelSize(R.dimen.wb_option9_y)}, {161, 211}}};

        // Created before initView runs, because initView posts the delayed start message to it.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case MSG_ANIMATOR_START:
                        mIsTimeToAnimation = true;
                        // The saved weak subjects are marked selected here, once the server list
                        // has arrived (onResult sends this message again when it comes second). Index i is a slot
                        // index, which matches mSubjectTexts because the texts were filled in the
                        // same sorted order. The texts must be set first, since setOptionStatus()
                        // pushes the slot's text.
                        if (mIsGetWeakSubjectSuccess) {
                            for (int i = 0; i < mWeakSubjectInfos.length; i++) {
                                if (mWeakSubjectInfos[i] != null) {
                                    for (int j = 0; j < mOriginalWeaks.size(); j++) {
                                        if (mOriginalWeaks.get(j).equals(mWeakSubjectInfos[i].name)) {
                                            setOptionStatus(i);
                                            break;
                                        }
                                    }
                                }
                            }
                            animatorStart();
                        }
                        break;
                    case MSG_SINGLE_ANIMATOR_START:
                        // initView leaves each slot GONE, at 0.1 scale, at (540, 996). This grows
                        // the slot back to full scale at its target position over 500 ms with an
                        // overshoot, so it appears to fly out from that point.
                        if (msg.arg1 != 9) {
                            subjectLayouts[msg.arg1].setVisibility(View.VISIBLE);
                        }
                        ViewPropertyAnimator animatorViews = subjectLayouts[msg.arg1].animate();
                        animatorViews.setDuration(500).x(subjectPosition[type][msg.arg1][0]).y(subjectPosition[type][msg.arg1][1]).scaleX(1f).scaleY(1f)
                                .setInterpolator(new OvershootInterpolator());
                        animatorViews.start();
                        if (msg.arg1 == 0) {
                            animatorViews.setListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animation) {

                                }

                                @Override
                                public void onAnimationCancel(Animator animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animation) {

                                }
                            });
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        // Order matters: initData sizes the view arrays and sets type before initView fills them
        // and picks the layout, and getWeakSubject needs mLocalUserInfo and mSubjectTexts.
        initData();
        initView();
        getWeakSubject();
        return true;
    }

    private void initData() {

        mPersonalApi = PersonalApi.getInstance(this);
        mIntent = getIntent();
        // A missing extra reads as false; the activity then works as a standalone editor, and
        // finish closes it without launching anything.
        mIsFromOptimize = mIntent.getBooleanExtra("fromoptimize", false);

        // 教程引导
        mIsFromGuide = getIntent().getBooleanExtra("isfromguide", false);
        if (mIsFromGuide) {
            getWindow().addPrivateFlags(536870912);
        }
        System.out.println(PRINTTAG + "mIsFromGuide = " + mIsFromGuide);

        mUserInfoFromDb = new UserInfoFromDb(this);
        mLocalUserInfo = mUserInfoFromDb.getUserInfo();
        mSaveIcon = new SaveIcon(this);
        mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);

        // Example: gradeId 5 gives type 0 and a 3-slot layout; gradeId 6 gives type 1 and a
        // 10-slot layout.
        type = mLocalUserInfo.gradeId >= 6 ? 1 : 0;

        if (type == 0) {
            subjectNumber = 3;
            mIndex = 2;
        } else {
            subjectNumber = 10;
            mIndex = 9;
        }

        subjectLayouts = new RelativeLayout[subjectNumber];
        mSubjectTexts = new TextView[subjectNumber];

        // Sized to the slot count, so it holds at most that many server entries; entries never
        // filled stay null.
        mWeakSubjectInfos = new WeakSubjectInfo[subjectNumber];

        // Saved subjects are stored as one comma-joined string, and empty pieces are skipped, so
        // "A,,B" yields the two names A and B. These names are later matched against server names
        // by exact string equality.
        if (mLocalUserInfo.weakSubject != null) {
            String[] weaks = mLocalUserInfo.weakSubject.split(",");
            if (weaks != null) {
                for (int i = 0; i < weaks.length; i++) {
                    if ((!TextUtils.isEmpty(weaks[i])) && (!weaks[i].equals(","))) {
                        mOriginalWeaks.push(weaks[i]);
                    }
                }
            }
        }
    }

    private void initView() {

        // Both layouts must contain every id among the first subjectNumber entries of SUBJECTID
        // and SUBJECTTEXTID, or the loop below fails on a null view.
        if (type == 0) {
            setContentView(R.layout.activity_subject1);
        } else {
            setContentView(R.layout.activity_subject2);
        }

        if (mIsFromOptimize) {
            View skip = (View) findViewById(R.id.skip);
            if (skip != null) {
                skip.setVisibility(View.VISIBLE);
            }
        }

        mReloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
        mOptionLimitNotice = (TextView) findViewById(R.id.option_limit_notice);

        // The 50 ms animation parks each hidden slot, tiny, at (540, 996), the point from which
        // the entrance animation later expands it.
        for (int i = 0; i < subjectLayouts.length; i++) {
            mSubjectTexts[i] = (TextView) findViewById(SUBJECTTEXTID[i]);
            subjectLayouts[i] = (RelativeLayout) findViewById(SUBJECTID[i]);
            subjectLayouts[i].setVisibility(View.GONE);
            ViewPropertyAnimator animatorViews = subjectLayouts[i].animate();
            animatorViews.setDuration(50).x(540).y(996).scaleX(0.1f).scaleY(0.1f).setInterpolator(new AnticipateInterpolator());
            animatorViews.start();
        }

        // In the optimize flow the confirm button is relabelled as a next step.
        if (mIsFromOptimize) {
            TextView next = (TextView) findViewById(R.id.next);
            next.setText(Constants.getStringByID(this, R.string.next));
        }

        // The first MSG_ANIMATOR_START fires 500 ms from now. If the list has not arrived by then,
        // it only sets mIsTimeToAnimation, and onResult sends the message again later.
        Message message = new Message();
        message.what = MSG_ANIMATOR_START;
        mHandler.sendMessageDelayed(message, 500);

    }

    // 进度
    private void createProgressDialogTitle(String title) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        mProgressDialog.setTitle(title);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * Clearing the field makes the next createProgressDialogTitle build a fresh dialog.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void showReloadLayout() {
        mReloadLayout.setVisibility(View.VISIBLE);
    }

    private void hideReloadLayout() {
        mReloadLayout.setVisibility(View.GONE);
    }

    /**
     * Fetches the subject list for the user's uid. On error the reload layout is shown, and
     * reload_btn calls this again.
     */
    private void getWeakSubject() {
        createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_weaksubject_info));
        mPersonalApi.getWeakSubject(mLocalUserInfo.uid, new APIListener() {

            @Override
            public void onTokenInValide() {
                dismissProgressDialog();
            }

            @Override
            public void onResult(Object result) {
                JSONObject data = ((JSONObject) result);
                JSONArray array = data.optJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    WeakSubjectInfo info = new WeakSubjectInfo();
                    JSONObject object = array.optJSONObject(i);
                    info.id = object.optInt("id", 0);
                    info.name = object.optString("name", "");
                    info.amount = object.optInt("amount", 0);
                    // In the 3-slot layout entries are placed by id, so only ids 1 to 3 are kept,
                    // and id 2 lands in index 1. In the other layout entries are placed by their
                    // position in the array.
                    if (mWeakSubjectInfos.length == 3) {
                        if (info.id > 0 && info.id < 4) {
                            mWeakSubjectInfos[info.id - 1] = info;
                        }
                    } else {
                        mWeakSubjectInfos[i] = info;
                    }
                }

                // Sorts by amount descending, then id ascending, with nulls last. Example: (id 1,
                // amount 5), (id 2, amount 9), (id 3, amount 5) becomes ids 2, 1, 3, which is the
                // slot order shown.
                Arrays.sort(mWeakSubjectInfos, new WeakSubjectInfoComparator());

                for (int i = 0; i < mSubjectTexts.length; i++) {
                    if (mWeakSubjectInfos[i] != null) {
                        mSubjectTexts[i].setText(mWeakSubjectInfos[i].name);
                        // The tag holds the subject id; slots with no entry keep their layout
                        // text.
                        mSubjectTexts[i].setTag(mWeakSubjectInfos[i].id);
                    }
                }

                mIsGetWeakSubjectSuccess = true;

                // If the delayed start message has already run, it found no data and did nothing,
                // so it is sent again now.
                if (mIsTimeToAnimation) {
                    mHandler.sendEmptyMessage(MSG_ANIMATOR_START);
                }

                dismissProgressDialog();
            }

            @Override
            public void onError(Object error) {
                // Leaves the slots hidden; mIsGetWeakSubjectSuccess stays false, so no animation
                // starts until a reload succeeds.
                showReloadLayout();
                dismissProgressDialog();
                ToastShowMessage.showToastMessage(WeakSubjectActivity.this, error.toString());
            }
        });
    }

    /**
     * Shown when a fourth selection is attempted.
     */
    private void showOptionLimitNotice() {
        ToastShowMessage.showToastMessage(WeakSubjectActivity.this, getResources().getString(R.string.select_no_more_than_3));
    }

    private void hideOptionLimitNotice() {
    }

    /**
     * Posts one slot message per index, from mIndex down to 0. Each is delayed 200 ms and spaced
     * about 50 ms from the last by the sleep, so slots appear one after another starting from the
     * last; with 3 slots the order is 2, 1, 0. The sleeps run on this separate thread, while the
     * handler does the animating on the main thread.
     */
    private void animatorStart() {

        Thread thread = new Thread() {
            public void run() {
                do {
                    try {
                        Message message = new Message();
                        message.what = MSG_SINGLE_ANIMATOR_START;
                        message.arg1 = mIndex;
                        mHandler.sendMessageDelayed(message, 200);
                        sleep(50);
                    } catch (Exception e) {
                    }
                    mIndex--;
                } while (mIndex >= 0);
            }
        };

        thread.start();
    }

    /**
     * Toggles slot id. Deselecting re-enables the text and removes the first name in mWeaks equal
     * to the slot's text. Selecting disables the text and pushes its name, but only while fewer
     * than 3 are selected; a fourth tap shows the limit notice and changes nothing. The slot's
     * text must already hold the subject name.
     */
    private void setOptionStatus(int id) {
        if (mOptionFlag[id]) {
            hideOptionLimitNotice();
            mOptionFlag[id] = false;
            mSubjectTexts[id].setEnabled(true);
            mSelectedNumber--;
            for (int i = 0; i < mWeaks.size(); i++) {
                if (mWeaks.get(i).equals(mSubjectTexts[id].getText().toString())) {
                    mWeaks.remove(i);
                    break;
                }
            }
        } else {
            if (mSelectedNumber < 3) {
                mOptionFlag[id] = true;
                mSubjectTexts[id].setEnabled(false);
                mSelectedNumber++;
                mWeaks.push(mSubjectTexts[id].getText().toString());
            } else {
                showOptionLimitNotice();
            }
        }
    }

    /**
     * Outside the optimize flow this just closes with the push_left_in/push_right_out transition.
     * Inside it, the next screen is launched before closing: HobbyActivity when moving forward,
     * SelectSubjectActivity when going back. Each gets the optimize and guide flags passed on,
     * with a matching transition.
     */
    @Override
    public void finish() {
        int in = R.anim.push_left_in;
        int out = R.anim.push_right_out;
        if (mIsFromOptimize) {
            if (mIsNext) {
                Intent intent = new Intent();
                intent.putExtra("fromoptimize", true);
                intent.putExtra("isfromguide", mIsFromGuide);
                intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.HobbyActivity");
                launchForResult(intent, -1);
                in = R.anim.push_right_in;
                out = R.anim.push_left_out;
            } else {
                Intent intent = new Intent();
                intent.putExtra("fromoptimize", true);
                intent.putExtra("isfromguide", mIsFromGuide);
                intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.SelectSubjectActivity");
                launchForResult(intent, -1);
                in = R.anim.left_in;
                out = R.anim.right_out;
            }
        }
        super.finish();
        overridePendingTransition(in, out);
    }

    // 用户信息
    private void setAllUserInfo() {
        // Only the weak-subject field is copied, so mWeakStr must already have been built by
        // modifyHobbyWeak.
        mUserInfo.weakSubject = mWeakStr;
    }

    private void writeToDB() {
        mSaveIcon.saveToDBByte(mUserInfo, null, null);
    }

    /**
     * Called only after the server accepts the change, so local storage follows the server.
     */
    private void saveInfo() {
        setAllUserInfo();
        writeToDB();
    }

    /**
     * True when the counts differ or any selected name is missing from the saved names; order is
     * ignored. Saved [A, B] with selected [B, A] gives false, while saved [A, B] with selected [A,
     * C] gives true.
     */
    private boolean isModify() {
        if (mWeaks.size() != mOriginalWeaks.size()) {
            System.out.println(PRINTTAG + "isModify__return1__mWeaks.size() = " + mWeaks.size() + "__mOriginalWeaks.size() = " + mOriginalWeaks.size());
            return true;
        } else {
            if (mWeaks.size() != 0) {
                for (int i = 0; i < mWeaks.size(); i++) {
                    boolean isModify = true;
                    for (int j = 0; j < mOriginalWeaks.size(); j++) {
                        if (mWeaks.get(i).equals(mOriginalWeaks.get(j))) {
                            isModify = false;
                            break;
                        }
                    }
                    if (isModify) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends action personalInfo_modifyweakhobby with extra type 0 to any receiver registered for
     * that action.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("personalInfo_modifyweakhobby");
        intent.putExtra("type", 0);
        sendBroadcast(intent);
    }

    /**
     * When nothing changed this just finishes, which still runs the optimize-flow navigation.
     */
    private void modifyHobbyWeak() {
        if (isModify()) {
            createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_save_info));
            // 每次提交都重新拼接
            mWeakID = "";
            mWeakStr = "";
            // Sorting by id ascending with nulls last makes both strings follow id order, not
            // selection order. Example: selected [C, A], with A as id 1 and C as id 3, gives
            // mWeakID "1,3" and mWeakStr "A,C". This sort replaces the amount order the slots were
            // filled from.
            Arrays.sort(mWeakSubjectInfos, new WeakSubjectInfoIDComparator());
            for (int i = 0; i < mWeakSubjectInfos.length; i++) {
                int id = -1;
                for (int j = 0; j < mWeaks.size(); j++) {
                    if (mWeakSubjectInfos[i] != null) {
                        if (mWeaks.get(j).equals(mWeakSubjectInfos[i].name)) {
                            id = mWeakSubjectInfos[i].id;
                            mWeakStr = mWeakStr.length() == 0 ? mWeakStr + mWeaks.get(j) : mWeakStr + "," + mWeaks.get(j);
                            break;
                        }
                    }
                }
                // id stays -1 for entries that are not selected, so they add nothing.
                if (id != -1) {
                    mWeakID = mWeakID.length() == 0 ? mWeakID + id : mWeakID + "," + id;
                }
            }

            System.out.println("WeakSubjectActivity__mWeakID = " + mWeakID + "__mWeakStr = " + mWeakStr + "__mWeaks.size() = " + mWeaks.size());

            // The second argument is passed as null; only the weak ids are sent.
            mPersonalApi.modifyHobbyWeak(mLocalUserInfo.uid, null, mWeakID, new APIListener() {

                @Override
                public void onTokenInValide() {
                    dismissProgressDialog();
                }

                @Override
                public void onResult(Object result) {
                    // On success the local record is saved, the broadcast goes out, and finish
                    // runs with mIsNext still true, so the optimize flow moves on.
                    saveInfo();
                    dismissProgressDialog();
                    ToastShowMessage.showToastMessage(WeakSubjectActivity.this, Constants.getStringByID(WeakSubjectActivity.this, R.string.modify_success));
                    sendBroadcast();
                    finish();
                }

                @Override
                public void onError(Object error) {
                    // On failure the activity stays open with the selection intact, so next can be
                    // tapped again.
                    dismissProgressDialog();
                    ToastShowMessage.showToastMessage(WeakSubjectActivity.this, error.toString());
                }
            });
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as going backwards, so in the optimize flow finish opens
        // SelectSubjectActivity.
        mIsNext = false;
        finish();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.activity_back:
                mIsNext = false;
                finish();
                break;
            // Skip moves forward without saving anything.
            case R.id.skip:
                mIsNext = true;
                finish();
                break;
            case R.id.next:
                mIsNext = true;
                // Both branches submit the same way; the optimize flag only affects where finish
                // goes afterwards.
                if (mIsFromOptimize) {
                    modifyHobbyWeak();
                } else {
                    modifyHobbyWeak();
                }
                break;
            case R.id.reload_btn:
                hideReloadLayout();
                getWeakSubject();
                break;
            // Each subN id maps to slot N-1, the same index used for mSubjectTexts.
            case R.id.sub1:
                setOptionStatus(0);
                break;
            case R.id.sub2:
                setOptionStatus(1);
                break;
            case R.id.sub3:
                setOptionStatus(2);
                break;
            case R.id.sub4:
                setOptionStatus(3);
                break;
            case R.id.sub5:
                setOptionStatus(4);
                break;
            case R.id.sub6:
                setOptionStatus(5);
                break;
            case R.id.sub7:
                setOptionStatus(6);
                break;
            case R.id.sub8:
                setOptionStatus(7);
                break;
            case R.id.sub9:
                setOptionStatus(8);
                break;
            case R.id.sub10:
                setOptionStatus(9);
                break;
            default:
                break;
        }
    }

    /**
     * On KitKat and later, makes the status and navigation bars translucent and tints them with
     * the status_bar_background and navigation_background colors through SystemBarTintManager.
     */
    @SuppressLint("InlinedApi")
    private void setBarColor() {
        // 透明化状态栏和导航栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_background));
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setNavigationBarTintColor(getResources().getColor(R.color.navigation_background));
        }
    }

    /**
     * Orders entries by amount, largest first, breaking ties by the smaller id, and puts null
     * entries after all real ones, so unfilled array slots end up at the end.
     */
    private class WeakSubjectInfoComparator implements Comparator<WeakSubjectInfo> {

        @Override
        public int compare(WeakSubjectInfo lhs, WeakSubjectInfo rhs) {

            if (lhs != null && rhs != null) {
                if (lhs.amount == rhs.amount) {
                    return lhs.id - rhs.id;
                } else {
                    return rhs.amount - lhs.amount;
                }
            } else if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            } else {
                return 0;
            }
        }

    }

    /**
     * Orders by id ascending with nulls last, using the id difference directly as the result.
     */
    private class WeakSubjectInfoIDComparator implements Comparator<WeakSubjectInfo> {

        @Override
        public int compare(WeakSubjectInfo lhs, WeakSubjectInfo rhs) {
            if (lhs != null && rhs != null) {
                return lhs.id - rhs.id;
            } else if (lhs == null) {
                return 1;
            } else if (rhs == null) {
                return -1;
            }
            return 0;
        }

    }
}
