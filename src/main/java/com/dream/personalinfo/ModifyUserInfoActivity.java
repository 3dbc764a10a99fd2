/*
 * Lets the user pick a school grade and stage, sends the change to the server, and on success
 * stores the returned school and per-subject data locally before closing. onInit sets window flags
 * and a handler, then initData loads the stored user into mLocalUserInfo, mUserInfo, mUser and
 * rbCourseInfo, and initView disables the button for the current grade to mark it. A grade click
 * sets mStage and calls selectGrade, which either finishes at once or calls modifyInfo; that
 * listener parses the reply, saves through saveInfo, broadcasts "personalInfo_modify" and
 * finishes. finish puts grade index, grade text and stage into the result and picks the follow-up
 * screen and animations from mIsFromOptimize, mIsFromGuide and mIsOk.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dream.adapter.GradeAdapter;
import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.RBCourseInfo;
import com.dream.info.SubjectInfo;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.netapi.rbUser;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class ModifyUserInfoActivity extends ReadboyActivity implements View.OnClickListener {

    private final String PRINTTAG = "com.dream.personalinfo.ModifyUserInfoActivity__";

    /**
     * Handler message code, equal to 256, used to rerun the book-service login when the token
     * turns out invalid in the guide flow.
     */
    private final int MSG_LOGIN = 1<<8;

    private Intent mIntent;
    SaveIcon mSaveIcon;
    PersonalApi mPersonalApi;
    UserInfo mUserInfo;
    SubjectInfo mSubjectInfo;
    rbUser mUser;
    LocalUserInfo mLocalUserInfo;
    UserInfoFromDb  mUserInfoFromDb;
    ProgressDialog mProgressDialog;
    RBCourseInfo rbCourseInfo;
    /**
     * Zero-based grade index, 0 to 11, used with mGradeTextViews and Constants.GRADE;
     * rbCourseInfo.grade holds the same value plus one.
     */
    private int mGradeInt = 0;
    /**
     * Grade loaded at start, kept so that choosing the same grade and stage again can skip the
     * server call.
     */
    private int mOriginalGradeInt;
    /**
     * Stays 0, Activity.RESULT_CANCELED, unless the optimize flow or a successful save sets
     * RESULT_OK; finish passes it to setResult.
     */
    private int mResultCode = 0;
    private String mGradeStr = "";
    /**
     * Stage 1, 2 or 3, as set by the grade clicks; modifyInfo reads Constants.STAGE at index
     * mStage - 1.
     */
    private int    mStage = 1;
    private TextView mCzGrade6TextView;
    private boolean mIsFromOptimize = false;
    private boolean mIsFromGuide = false;
    /**
     * Set when the user confirms a choice (skip or the public selectGrade) and cleared on back;
     * finish only reads it in the optimize flow.
     */
    private boolean mIsOk = false;
    private Handler mHandler;

    ListView mListView;
    GradeAdapter mAdapter;

    @Override
    protected boolean onInit() {
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        Window w = getWindow();
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The handler is created on the thread running onInit, so a MSG_LOGIN posted from the API
        // listener runs the login on that thread.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch(msg.what) {
                    case MSG_LOGIN:
                        mPersonalApi.loginBookInfoService(mPersonalApi, mLocalUserInfo);
                        break;
                }
            }
        };

        // initData must run before initView, because initView reads mLocalUserInfo, mGradeInt and
        // mUserInfo.
        setContentView(R.layout.activity_modify_grade);
        initData();
        initView();
        // In the guide flow the book-service login starts as soon as the page opens.
        if (mIsFromGuide) {
            mPersonalApi.loginBookInfoService(mPersonalApi, mLocalUserInfo);
        }
        return true;
    }

    private void initData() {
        mIntent = getIntent();
        mIsFromGuide = getIntent().getBooleanExtra("isfromguide", false);
        if (mIsFromGuide) {
            getWindow().addPrivateFlags(536870912);
        }
        System.out.println(PRINTTAG + "mIsFromGuide = " + mIsFromGuide);
        mPersonalApi = PersonalApi.getInstance(this);
        mUserInfoFromDb = new UserInfoFromDb(this);
        // Every later step dereferences mLocalUserInfo, so the stored user record has to exist.
        mLocalUserInfo = mUserInfoFromDb.getUserInfo();
        mIsFromOptimize = mIntent.getBooleanExtra("fromoptimize", false);
        // In the optimize flow the result is RESULT_OK even if the user leaves without changing
        // anything.
        if(mIsFromOptimize) {
            mResultCode = Activity.RESULT_OK;
        }
        mSubjectInfo = new SubjectInfo();
        mSaveIcon = new SaveIcon(this);
        mUserInfo = mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);
        mUser = new rbUser(null, mLocalUserInfo.realName, mLocalUserInfo.gradeId,
                mLocalUserInfo.provId, mLocalUserInfo.cityId,
                mLocalUserInfo.districtId, mLocalUserInfo.schoolStr,
                mLocalUserInfo.chiId,mLocalUserInfo.mathId, mLocalUserInfo.engId,
                mLocalUserInfo.phyId, mLocalUserInfo.chemId, mLocalUserInfo.bioId,
                mLocalUserInfo.polityId,mLocalUserInfo.hisId,
                mLocalUserInfo.geoId, mLocalUserInfo.scienceId, mLocalUserInfo.uid);
        mGradeInt = mLocalUserInfo.gradeId;
        mOriginalGradeInt = mLocalUserInfo.gradeId;
        mGradeStr = mLocalUserInfo.gradeStr;
        rbCourseInfo = new RBCourseInfo();
        rbCourseInfo.uid = mLocalUserInfo.uid;
        rbCourseInfo.username = mLocalUserInfo.userName;
        // Stored ids are zero-based and the request is one-based: a stored gradeId of 5 is sent as
        // grade 6.
        rbCourseInfo.grade = mLocalUserInfo.gradeId + 1;
        rbCourseInfo.stage = mLocalUserInfo.stage;
        mStage = mLocalUserInfo.stage;
    }

    /**
     * The button for grade index i sits at position i. cz_grade6 is kept separately, because it
     * shares index 5 with grade6 but belongs to stage 2.
     */
    private final int[] GRADEID = new int[] {
        R.id.grade1,
        R.id.grade2,
        R.id.grade3,
        R.id.grade4,
        R.id.grade5,
        R.id.grade6,
        R.id.grade7,
        R.id.grade8,
        R.id.grade9,
        R.id.grade10,
        R.id.grade11,
        R.id.grade12
    };

    private TextView[] mGradeTextViews = new TextView[GRADEID.length];

    private void initView() {
        mListView = (ListView)findViewById(R.id.listview);
        mAdapter = new GradeAdapter(this, mLocalUserInfo.gradeId, mLocalUserInfo.stage);
        mListView.setAdapter(mAdapter);
        mCzGrade6TextView = (TextView) findViewById(R.id.cz_grade6);
        for (int index = 0;index < mGradeTextViews.length;index ++) {
            mGradeTextViews[index] = (TextView) findViewById(GRADEID[index]);
        }
        // gradeId 5 with stage 2 marks cz_grade6 rather than grade6; any other grade disables the
        // button at its own index.
        if (mGradeInt == 5 && mUserInfo.stage == 2) {
            mCzGrade6TextView.setEnabled(false);
        } else {
            mGradeTextViews[mGradeInt].setEnabled(false);
        }
        TextView skip = (TextView) findViewById(R.id.skip);
        // The skip button is shown only in the optimize flow.
        skip.setVisibility(mIsFromOptimize ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the grade buttons after onClick has set mStage. It moves the disabled mark from
     * the previous button to the new one and records the choice. In the optimize flow it finishes
     * at once without a server call, so the choice reaches the caller only through the result
     * extras.
     */
    private void selectGrade(int grade, boolean isCzGrade6) {
        mGradeTextViews[mGradeInt].setEnabled(true);
        if (isCzGrade6) {
            mCzGrade6TextView.setEnabled(false);
        } else {
            mCzGrade6TextView.setEnabled(true);
            mGradeTextViews[grade].setEnabled(false);
        }
        mGradeInt = grade;
        // Here the grade text comes from the button label; the public overload and setAllUserInfo
        // take it from Constants.GRADE instead.
        mGradeStr = mGradeTextViews[grade].getText().toString();
        rbCourseInfo.grade = grade + 1;
        rbCourseInfo.stage = mStage;
        if (mIsFromOptimize) {
            finish();
        } else {
            // Only a change in grade or stage is sent. For example, a stored grade index 5 at
            // stage 1 followed by a tap on cz_grade6 gives index 5 at stage 2, and the stage
            // difference triggers modifyInfo.
            if (mOriginalGradeInt == mGradeInt && mLocalUserInfo.stage == mStage) {
                finish();
            } else {
                modifyInfo(mLocalUserInfo);
            }
        }
    }

    /**
     * Unlike selectGrade(int, boolean), which the grade buttons use, this one marks the choice as
     * confirmed (mIsOk) and takes the grade text from Constants.GRADE. It does not consult
     * mIsFromOptimize.
     */
    public void selectGrade(int grade,int stage) {
        mIsOk = true;
        mStage = stage;
        mGradeInt = grade;
        mGradeStr = Constants.GRADE[grade];
        rbCourseInfo.grade = grade + 1;
        rbCourseInfo.stage = mStage;
        if (mOriginalGradeInt == mGradeInt && mLocalUserInfo.stage == mStage) {
            finish();
        } else {
            modifyInfo(mLocalUserInfo);
        }
    }

    /**
     * Reuses an existing dialog. The dialog cannot be cancelled, so the user cannot leave while
     * the request is running.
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
        // Skips dismissing when the activity is no longer valid; nulling the field makes the next
        // createProgressDialogTitle build a new dialog.
        if(mProgressDialog != null && ConfigureUtil.isActivityValid(this)) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    private void setAllUserInfo() {
        // The grade text is rebuilt from Constants.GRADE at mGradeInt, so the stored text follows
        // the index and not the button label.
        mUserInfo.setGrade(mGradeInt);
        mUserInfo.setGradeStr(Constants.GRADE[mGradeInt]);
        mUserInfo.stage = mStage;
    }

    private void writeToDB() {
        // Persists mUserInfo together with the subject JSON that onResult put into mSubjectInfo,
        // so setAllUserInfo has to run first, as saveInfo does.
        mSaveIcon.saveToDBByte(mUserInfo, mSubjectInfo, null);
    }

    private void saveInfo() {
        setAllUserInfo();
        writeToDB();
    }

    private void sendBroadcast() {
        // The broadcast carries no extras; receivers only learn that the personal info changed.
        Intent intent = new Intent();
        intent.setAction("personalInfo_modify");
        sendBroadcast(intent);
    }

    private void modifyInfo(LocalUserInfo localUserInfo) {
        // Sends rbCourseInfo with the stored token. The listener handles three outcomes: invalid
        // token, a result, and an error.
        createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_save_info));
        APIListener listener = new APIListener() {
            @Override
            public void onTokenInValide() {
                // In the guide flow the dialog is closed and a re-login is queued; otherwise
                // PersonalApi handles the expired token. The page stays open in both cases.
                dismissProgressDialog();
                if (mIsFromGuide) {
                    Message message = new Message();
                    message.what = MSG_LOGIN;
                    mHandler.sendMessage(message);
                } else {
                    mPersonalApi.tokenInvalid(ModifyUserInfoActivity.this, mProgressDialog);
                }
            }
            @Override
            public void onResult(Object result) {
                // If "data" is missing, jb stays null and parsing is skipped, but the new grade
                // and stage are still saved and the page finishes.
                JSONObject jb = null;
                try {
                    jb = ((JSONObject)result).getJSONObject("data");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if(jb != null) {
                    JSONObject stageObject = null;
                    JSONObject[] jbs = new JSONObject[Constants.SUBJECT.length];
                    JSONObject schoolObject = null;
                    try {
                        // Picks the block for the chosen stage; stage 2 reads the key at
                        // Constants.STAGE[1].
                        stageObject = jb.getJSONObject(Constants.STAGE[mStage - 1]);
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    if (stageObject != null) {
                        try {
                            schoolObject = stageObject.getJSONObject("school");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (schoolObject != null) {
                            // optInt and optString fall back to 0 and null when the school object
                            // lacks id or name.
                            mUserInfo.setSchInDbId(schoolObject.optInt("id", 0));
                            mUserInfo.setSchoolStr(schoolObject.optString("name", null));
                        } else {
                            try {
                                // With no school under the chosen stage, the stored school is
                                // cleared, because a school from another stage would not match.
                                mUserInfo.setSchInDbId(0);
                                mUserInfo.setSchoolStr(null);
                            } catch (Exception e) {
                            }
                        }
                    }
                    // If the stage object was missing, stageObject is null here. The
                    // NullPointerException is caught by catch (Exception), so every subject slot
                    // ends up null instead of the loop aborting.
                    for (int index = 0;index < jbs.length;index ++) {
                        try {
                            jbs[index] = stageObject.getJSONObject(Constants.SUBJECT[index]);
                        } catch (Exception e) {
                            e.printStackTrace();
                            jbs[index] = null;
                        }
                        if(jbs[index] != null) {
                            // Each subject is stored as its JSON text at the same index as its key
                            // in Constants.SUBJECT.
                            mSubjectInfo.subjectInfos[index] = jbs[index].toString();
                        } else {
                            mSubjectInfo.subjectInfos[index] = null;
                        }
                    }
                }
                // mResultCode has to be RESULT_OK before finish, because finish passes it to
                // setResult.
                saveInfo();
                dismissProgressDialog();
                ToastShowMessage.showToastMessage(ModifyUserInfoActivity.this, Constants.getStringByID(ModifyUserInfoActivity.this, R.string.modify_success));
                mResultCode = Activity.RESULT_OK;

                sendBroadcast();
                finish();
            }
            @Override
            public void onError(Object e) {
                // On error only the message is shown and the page stays open, so the user can pick
                // again.
                dismissProgressDialog();
                ToastShowMessage.showToastMessage(ModifyUserInfoActivity.this, e.toString());
            }
        };
        mPersonalApi.modifyUserCourseInfo(mLocalUserInfo.token, rbCourseInfo, listener);
    }

    @Override
    public void finish() {
        System.out.println(PRINTTAG + "finish__start");
        // The extras go onto the launching intent, which is then returned as the result data.
        mIntent.putExtra("gradeInt", mGradeInt);
        mIntent.putExtra("gradeStr", mGradeStr);
        mIntent.putExtra("stage", mStage);
        setResult(mResultCode, mIntent);
        // Zero for both means no custom transition. This is what happens in the optimize flow when
        // the user leaves unconfirmed and a calling activity exists.
        int in = 0;
        int out = 0;
        // In the optimize flow, leaving without confirming opens OptimizeUserInfoActivity, unless
        // that page opened this one for a result and is still there to take it.
        // Confirming from the guide sends the paperwork-finish action instead.
        if(mIsFromOptimize) {
            if (mIsOk) {
                if (mIsFromGuide) {
                    System.out.println("info finish");
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.dream.service.guide.activity.PAPERWORK_FINISH");
                        intent.putExtra("com.readboy.dreamservice.ACCOUNT_REG_FINISH", true);
                        // The request code -1 is passed to the base activity's launchForResult. An
                        // exception here is only printed, so the page still finishes.
                        launchForResult(intent, -1);
                    } catch (Exception e) {
                        System.out.println("info finish Exception e = " + e);
                    }
                    in = R.anim.right_in;
                    out = R.anim.left_out;
                } else {
                    in = R.anim.push_left_in;
                    out = R.anim.push_right_out;
                }
            } else if (getCallingActivity() == null) {
                Intent intent = new Intent();
                intent.putExtra("fromoptimize", true);
                intent.putExtra("isfromguide", mIsFromGuide);
                intent.setClassName("com.dream.personalinfo", "com.dream.personalinfo.OptimizeUserInfoActivity");
                launchForResult(intent, -1);
                in = R.anim.left_in;
                out = R.anim.right_out;
            }
        } else {
            in = R.anim.push_left_in;
            out = R.anim.push_right_out;
        }
        super.finish();
        // overridePendingTransition must come right after super.finish for the chosen animations
        // to take effect.
        overridePendingTransition(in, out);
        System.out.println(PRINTTAG + "finish__end");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.activity_back:
            // Back clears mIsOk, while skip sets it, so in the optimize flow skip counts as
            // confirming the current grade.
            mIsOk = false;
            finish();
            break;
        case R.id.skip:
            mIsOk = true;
            finish();
            break;
        // mStage is set before selectGrade because selectGrade copies it into rbCourseInfo and
        // compares it against the stored stage.
        case R.id.grade1:
            mStage = 1;
            selectGrade(0, false);
            break;
        case R.id.grade2:
            mStage = 1;
            selectGrade(1, false);
            break;
        case R.id.grade3:
            mStage = 1;
            selectGrade(2, false);
            break;
        case R.id.grade4:
            mStage = 1;
            selectGrade(3, false);
            break;
        case R.id.grade5:
            mStage = 1;
            selectGrade(4, false);
            break;
        case R.id.grade6:
            mStage = 1;
            selectGrade(5, false);
            break;
        case R.id.cz_grade6:
            mStage = 2;
            selectGrade(5, true);
            break;
        case R.id.grade7:
            mStage = 2;
            selectGrade(6, false);
            break;
        case R.id.grade8:
            mStage = 2;
            selectGrade(7, false);
            break;
        case R.id.grade9:
            mStage = 2;
            selectGrade(8, false);
            break;
        case R.id.grade10:
            mStage = 3;
            selectGrade(9, false);
            break;
        case R.id.grade11:
            mStage = 3;
            selectGrade(10, false);
            break;
        case R.id.grade12:
            mStage = 3;
            selectGrade(11, false);
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key behaves like the on-screen back button: the choice is not confirmed.
        mIsOk = false;
        finish();
    }

    @SuppressLint("InlinedApi")
    private void setBarColor() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_background));
            tintManager.setNavigationBarTintEnabled(true);
            tintManager.setNavigationBarTintColor(getResources().getColor(R.color.navigation_background));
        }
    }

}
