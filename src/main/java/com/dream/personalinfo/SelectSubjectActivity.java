/*
 * Lists the courses for the user's school stage and lets the user pick a textbook for each
 * subject, then saves the picks to the server and the local database. onInit reads the intent
 * flags and the stored user, then calls getCourses, which fetches and sorts the courses and chains
 * into getRecommendBooks to fill in book details. That callback posts MSG_REFRESH to mHandler,
 * which builds the list adapter. Item clicks open book selection; onActivityResult writes the
 * chosen book back into mCourseInfos. The OK button runs modifyUserCourseInfo, and finish picks
 * the exit animation and the next screen from mIsFromOptimize, mIsOk and mIsFromGuide.
 */
package com.dream.personalinfo;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dream.adapter.CourseAdapter;
import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.info.CourseInfo;
import com.dream.info.RBCourseInfo;
import com.dream.info.SubjectInfo;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared state across the callbacks is mCourseInfos, mLocalUserInfo and rbCourseInfo, so all
 * network callbacks and click handlers read and write the same course array.
 */
public class SelectSubjectActivity extends ReadboyActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private final String PRINTTAG = "com.dream.personalinfo.SelectSubjectActivity__";
    /**
     * The handler switches on MSG_LOGIN and MSG_REFRESH as Message.what codes, while
     * REQUEST_SELECT_BOOK is an activity request code, so the shared value of the last two is
     * never compared in the same switch.
     */
    private final int MSG_LOGIN = 256;

    private final int MSG_REFRESH = 5376;
    private final int REQUEST_SELECT_BOOK = 5376;

    /**
     * Replaced in initData by the Constants.STAGE entry for the clamped stage; this key is sent
     * with the course request and passed to the book picker.
     */
    String mStage = "xiaoxue";
    CourseAdapter mCourseAdapter;
    Handler mHandler;
    Constants mConstants;

    private Intent mIntent;
    private boolean mIsFromOptimize = false;
    /**
     * Set true only by the skip and OK buttons and set false by back; finish reads it to choose
     * between the guide-finish path and going back to OptimizeUserInfoActivity.
     */
    private boolean mIsOk = false;

    /**
     * Concatenation of the subject numbers of the kept courses, rebuilt on every successful course
     * fetch and handed to the book picker.
     */
    private String mAllSubject = "";
    /**
     * Sorted ascending by subject after each fetch; list positions, book-selection results and the
     * save step all index into this same array.
     */
    CourseInfo[] mCourseInfos;
    private boolean mIsFromGuide = false;
    /**
     * Becomes true when a returned book differs from the current one and false after a successful
     * save; back and the back button ask for confirmation only while it is true.
     */
    private boolean mIsBookChange = false;
    RBCourseInfo rbCourseInfo;

    /**
     * Orders courses by ascending subject number, e.g. subjects 3, 1, 2 become 1, 2, 3, which is
     * the order the list shows them.
     */
    private class CourseInfoComparator implements Comparator<CourseInfo> {
        @Override
        public int compare(CourseInfo lhs, CourseInfo rhs) {
            return (lhs.subject - rhs.subject);
        }
    }

    PersonalApi mPersonalApi;
    UserInfoFromDb mUserInfoFromDb;

    LocalUserInfo mLocalUserInfo;
    SaveIcon mSaveIcon;
    SubjectInfo mSubjectInfo;
    RelativeLayout mModifyNotice, mReloadLayout;

    ProgressDialog mProgressDialog;

    ListView mCourseList;

    /**
     * The handler is created after getCourses starts, so the MSG_REFRESH and MSG_LOGIN posts from
     * the network callbacks depend on mHandler being assigned by the time those callbacks run.
     */
    @SuppressLint("HandlerLeak")
    protected boolean onInit() {
        {
            // Requests dark status-bar icons and lets the layout extend under the status bar; the
            // bar background is then drawn by the window instead of being translucent.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        // initData must come first because initView reads mLocalUserInfo.stage and getCourses
        // needs mStage and rbCourseInfo.
        initData();
        initView();
        getCourses();
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_LOGIN:
                    // Reached only from the token-invalid branch of the save request when the
                    // screen was opened from the guide.
                    mPersonalApi.loginBookInfoService(mPersonalApi,
                            mLocalUserInfo);
                    break;
                case MSG_REFRESH:
                    System.out.println("______________2");
                    // A new adapter is built each refresh from the current mCourseInfos, and the
                    // modify notice is shown only once courses are loaded.
                    mCourseAdapter = new CourseAdapter(
                            SelectSubjectActivity.this, mCourseInfos);
                    mCourseList.setAdapter(mCourseAdapter);
                    mModifyNotice.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
                }
            }
        };
        return true;
    }

    private void initData() {
        mConstants = new Constants(this);
        mIntent = getIntent();
        mIsFromOptimize = mIntent.getBooleanExtra("fromoptimize", false);
        mIsFromGuide = getIntent().getBooleanExtra("isfromguide", false);
        // The private window flag is added only on the guide path.
        if (mIsFromGuide) {
        	getWindow().addPrivateFlags(536870912);
        }
        System.out.println(PRINTTAG + "mIsFromGuide = " + mIsFromGuide);
        mPersonalApi = PersonalApi.getInstance(this);
        mUserInfoFromDb = new UserInfoFromDb(this);
        mLocalUserInfo = mUserInfoFromDb.getUserInfo();
        mSaveIcon = new SaveIcon(this);
        /** 小学，初中，高中 */
        if (mLocalUserInfo.stage < 1) {
            mLocalUserInfo.stage = 1;
        }
        if (mLocalUserInfo.stage > 3) {
            mLocalUserInfo.stage = 3;
        }
        mStage = Constants.STAGE[mLocalUserInfo.stage - 1];
        // rbCourseInfo carries the grade used by getCourses and the per-subject book ids that
        // modifyUserCourseInfo later overwrites and sends.
        rbCourseInfo = mSaveIcon.getRBCourseInfoByLocalUserInfo(mLocalUserInfo);
        // Starts empty; modifyUserCourseInfo fills one slot per loaded subject at index subject -
        // 1 before saveInfo writes it.
        mSubjectInfo = new SubjectInfo();
    }

    private void initView() {
        if (mLocalUserInfo.stage == 1) { /** 小学 */
            setContentView(R.layout.activity_select_subject_czgz);
        } else {
            setContentView(R.layout.activity_select_subject_czgz);
        }
        // The skip button is shown only on the optimize flow; the null check covers a layout that
        // has no view with that id.
        if (mIsFromOptimize) {
            View skip = findViewById(R.id.skip);
            if (skip != null) {
                skip.setVisibility(View.VISIBLE);
            }
        }
        mCourseList = (ListView) findViewById(R.id.courseList);
        mCourseList.setOnItemClickListener(this);
        mModifyNotice = (RelativeLayout) findViewById(R.id.modify_notice);
        mReloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
    }

    /**
     * Reuses the dialog if it has not been dismissed yet, otherwise creates a new one; it is
     * indeterminate and cannot be cancelled by the user, so it stays until dismissProgressDialog
     * runs.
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
        // Dismisses only while the activity is still valid, and clearing the field makes repeated
        // calls harmless, e.g. getRecommendBooks calls this both in its catch and after it, and
        // the second call finds null and does nothing.
        if (mProgressDialog != null && ConfigureUtil.isActivityValid(this)) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    public void finish() {
        // Default exit slides back; the branches below replace it for the optimize flow.
        int in = R.anim.push_left_in;
    	int out = R.anim.push_right_out ;
    	// On the optimize flow, OK or skip from the guide tells the guide the account step is
    	// done, while back starts OptimizeUserInfoActivity again with the same flags; outside the
    	// optimize flow the activity just closes.
    	if(mIsFromOptimize){
    		if(mIsOk){
    			if (mIsFromGuide) {
    				in = R.anim.right_in;
    		    	out = R.anim.left_out;
    		    	System.out.println("info finish");
                    try {
                        Intent intent = new Intent();
                        intent.setAction("com.dream.service.guide.activity.PAPERWORK_FINISH");
                        intent.putExtra("com.readboy.dreamservice.ACCOUNT_REG_FINISH", true);
                        // A failure to start the guide action is only printed, so the activity
                        // still finishes.
                        launchForResult(intent, -1);
                    } catch (Exception e) {
                        System.out.println("info finish Exception e = "
                                + e);
                    }
    			}
    		} else {
    			Intent intent = new Intent();
                intent.putExtra("fromoptimize", true);
                intent.putExtra("isfromguide", mIsFromGuide);
                intent.setClassName("com.dream.personalinfo",
                        "com.dream.personalinfo.OptimizeUserInfoActivity");
                launchForResult(intent, -1);
                in = R.anim.left_in;
        		out = R.anim.right_out;
    		}
    	}
    	super.finish();
        // The transition is overridden after super.finish so it applies to this exit.
        overridePendingTransition(in,out);
    }

    /**
     * Shown whenever a fetch fails; if the network check fails the user also gets a toast, and on
     * the guide path the system network settings are opened.
     */
    private void showReloadLayout() {
        mReloadLayout.setVisibility(View.VISIBLE);
        if (!ConfigureUtil.checkNetworkConnection(this, mConstants.WIFITIPS1)) {
            ToastShowMessage.showToastMessage(this, mConstants.WIFITIPS1);
        	if (mIsFromGuide) {
            	//开启系统网络设置
                ConfigureUtil.setNetwork(this);
        	}
        }
    }

    private void hideReloadLayout() {
        mReloadLayout.setVisibility(View.GONE);
    }

    /**
     * Passes rbCourseInfo and 0 to the request; on success it fills book details into the
     * already-sorted mCourseInfos and then posts MSG_REFRESH to draw the list.
     */
    private void getRecommendBooks() {
        System.out.println("getRecommendBooks");
        mPersonalApi.getRecommendBooks(rbCourseInfo, 0, new APIListener() {
            @Override
            public void onTokenInValide() {
                dismissProgressDialog();
            }

            @Override
            public void onResult(Object result) {
                try {
                    JSONObject jb = (JSONObject) result;
                    JSONArray array = jb.getJSONArray("data");
                    
                    int subject = 0;
                    // For each recommended entry, the first course with the same subject whose
                    // cover path is non-null but empty receives a book, and the inner break stops
                    // after that one course.
                    for (int index = 0; index < array.length(); index++) {
                        subject = array.optJSONObject(index).optInt(
                                "subject", 1);
                        for (int j = 0; j < mCourseInfos.length; j++) {
                            if ((mCourseInfos[j].subject == subject) &&
                            		(mCourseInfos[j].bookCoverPath != null)&&
                                    (mCourseInfos[j].bookCoverPath.length() == 0)) {
                                // A book the user already stored for this subject takes priority
                                // over the recommendation; the stored object is found at index
                                // subject - 1, so subject 1 reads subjects[0].
                                if (mLocalUserInfo.subjects[subject - 1] != null) {
                                    mCourseInfos[j].bookId = mLocalUserInfo.subjects[subject - 1]
                                            .optInt("bookId", 0);
                                    mCourseInfos[j].bookName = mLocalUserInfo.subjects[subject - 1]
                                            .optString("bookName", "");
                                    mCourseInfos[j].bookCoverPath = mLocalUserInfo.subjects[subject - 1]
                                            .optString("cover", "");
                                    mCourseInfos[j].editionId = mLocalUserInfo.subjects[subject - 1]
                                            .optInt("editionId", 0);
                                    mCourseInfos[j].editionName = mLocalUserInfo.subjects[subject - 1]
                                            .optString("editionName", "");
                                } else {
                                	// With nothing stored, the recommendation's cover, id, name
                                	// and nested edition fill the course.
                                	mCourseInfos[j].bookCoverPath = array
                                            .optJSONObject(index).optString(
                                                    "cover", "");
                                    mCourseInfos[j].bookId = array
                                            .optJSONObject(index).optInt("id",
                                                    0);
                                    mCourseInfos[j].bookName = array
                                            .optJSONObject(index).optString(
                                                    "name", "");
                                    JSONObject editionObj = array.optJSONObject(index)
                                            .optJSONObject("edition");
                                    mCourseInfos[j].editionName = editionObj
                                            .optString("name", "");
                                    mCourseInfos[j].editionId = editionObj.optInt("id", 0);
                                }
                                break;
                            }
                        }
                    }
                    for (int j = 0; j < mCourseInfos.length; j++) {
                        mCourseInfos[j].toString();
                    }
                    // The refresh goes through mHandler so the adapter is built and attached
                    // inside handleMessage rather than directly in this callback.
                    Message message = new Message();
                    message.what = MSG_REFRESH;
                    mHandler.sendMessage(message);
                } catch (Exception e) {
                    dismissProgressDialog();
                    System.out
                            .println(PRINTTAG + "getRecommendBooks" + "__onResult__Exception");
                    showReloadLayout();
                }
                dismissProgressDialog();
            }

            @Override
            public void onError(Object e) {
                dismissProgressDialog();
                ToastShowMessage.showToastMessage(
                        SelectSubjectActivity.this, e.toString());
                showReloadLayout();
            }
        });
    }

    /**
     * Opens the waiting dialog and requests courses for mStage and the stored grade; the dialog
     * stays up through getRecommendBooks, which closes it.
     */
    private void getCourses() {
        createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_courses));
        mPersonalApi.getCourses(mStage, rbCourseInfo.grade, new APIListener() {
            @Override
            public void onTokenInValide() {
                dismissProgressDialog();
            }

            @Override
            public void onResult(Object result) {
                try {
                    JSONObject jb = (JSONObject) result;
                    JSONArray array = jb.getJSONArray("data");
                    Stack<CourseInfo> courseInfoStack = new Stack<CourseInfo>();
                    // Cleared before the loop so a reload does not append to the previous string,
                    // e.g. subjects 1, 2, 3 give "123".
                    mAllSubject = "";
                    for (int i = 0; i < array.length(); i++) {
                        CourseInfo courseInfo = new CourseInfo();
                        courseInfo.courseId = array.optJSONObject(i)
                                .optInt("id", 0);
                        courseInfo.name = array.optJSONObject(i).optString(
                                "name", "");
                        courseInfo.shortName = array.optJSONObject(i)
                                .optString("shortName", "");
                        courseInfo.stage = array.optJSONObject(i).optInt(
                                "stage", 0);
                        courseInfo.subject = array.optJSONObject(i).optInt(
                                "subject", 1);
                        // Only subjects up to 9 are kept, matching the nine rbCourseInfo fields
                        // filled in modifyUserCourseInfo.
                        if (courseInfo.subject <= 9) {
                            courseInfoStack.push(courseInfo);
                            mAllSubject += courseInfo.subject;
                        }
                    }
                    mCourseInfos = new CourseInfo[courseInfoStack.size()];
                    // Stack.get(i) walks from the bottom, so the array first holds the courses in
                    // response order before sorting.
                    for (int i = 0; i < courseInfoStack.size(); i++) {
                        mCourseInfos[i] = courseInfoStack.get(i);
                    }

                    Arrays.sort(mCourseInfos, new CourseInfoComparator());
                    // Book details are fetched only after mCourseInfos exists, since
                    // getRecommendBooks matches entries against it.
                    getRecommendBooks();
                } catch (Exception e) {
                    dismissProgressDialog();
                    System.out
                            .println(PRINTTAG + "getCourses" + "__onResult__Exception");
                    showReloadLayout();
                }
            }

            @Override
            public void onError(Object e) {
                dismissProgressDialog();
                ToastShowMessage.showToastMessage(
                        SelectSubjectActivity.this, e.toString());
                showReloadLayout();
            }
        });
    }

    /**
     * Writes mSubjectInfo, filled by modifyUserCourseInfo, to the local database; called only
     * after the server accepts the change.
     */
    private void saveInfo() {
        /* 数据库 */
        mSaveIcon.saveToDBByte(null, mSubjectInfo, null);
    }

    /**
     * Announces the book change with the "personalInfo_modifybooks" action through the Context
     * overload that takes an Intent.
     */
    private void sendBroadcast() {
        Intent intent = new Intent();
        intent.setAction("personalInfo_modifybooks");
        sendBroadcast(intent);
    }

    /** 修改课本信息 */
    private void modifyUserCourseInfo() {
        // bookId keeps the current course's id after each pass and is what the switch below stores
        // in rbCourseInfo.
        int bookId = 0;
        JSONObject jsonObject;
        boolean modifyFlag = false;
        for (int index = 0; index < mCourseInfos.length; index++) {
            bookId = mCourseInfos[index].bookId;
            int oldbookid = 0;
            // The stored id defaults to 0 when there is no stored object and to 1 when the object
            // lacks a bookId, e.g. course id 0 with no stored entry counts as unchanged, but with
            // a stored entry lacking bookId it counts as changed.
            if (mLocalUserInfo.subjects[mCourseInfos[index].subject - 1] != null) {
                oldbookid = mLocalUserInfo.subjects[mCourseInfos[index].subject - 1]
                        .optInt("bookId", 1);
            }

            // A changed book gets a new JSON record; an unchanged one keeps the stored record's
            // text, or null if none was stored.
            if (bookId != oldbookid) {
                modifyFlag = true;
                jsonObject = new JSONObject();
                try {
                    jsonObject.put("bookId",
                            mCourseInfos[index].bookId);
                    jsonObject.put("bookName",
                            mCourseInfos[index].bookName);
                    jsonObject.put("cover",
                            mCourseInfos[index].bookCoverPath);
                    jsonObject.put("editionId",
                            mCourseInfos[index].editionId);
                    jsonObject.put("editionName",
                            mCourseInfos[index].editionName);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    jsonObject = null;
                }

                if (jsonObject != null) {
                	mSubjectInfo.subjectInfos[mCourseInfos[index].subject - 1] = jsonObject
                            .toString();
                } else {
                	mSubjectInfo.subjectInfos[mCourseInfos[index].subject - 1] = null;
                }
            } else if (mLocalUserInfo.subjects[mCourseInfos[index].subject - 1] != null) {
            	mSubjectInfo.subjectInfos[mCourseInfos[index].subject - 1] = mLocalUserInfo.subjects[mCourseInfos[index].subject - 1]
                        .toString();
            } else {
            	mSubjectInfo.subjectInfos[mCourseInfos[index].subject - 1] = null;
            }
            // Copies the book id into the rbCourseInfo field for subject numbers 1 to 9; other
            // subject numbers leave rbCourseInfo as it is.
            switch (mCourseInfos[index].subject) {
            case 1:
                rbCourseInfo.yw = bookId;
                break;
            case 2:
                rbCourseInfo.sx = bookId;
                break;
            case 3:
                rbCourseInfo.yy = bookId;
                break;
            case 4:
                rbCourseInfo.wl = bookId;
                break;
            case 5:
                rbCourseInfo.hx = bookId;
                break;
            case 6:
                rbCourseInfo.sw = bookId;
                break;
            case 7:
                rbCourseInfo.zz = bookId;
                break;
            case 8:
                rbCourseInfo.ls = bookId;
                break;
            case 9:
                rbCourseInfo.dl = bookId;
                break;
            default:
                break;
            }
        }
        // With no changed book the server is not called and the activity closes, so mIsOk set by
        // the OK button still steers finish.
        if (!modifyFlag) {
            finish();
            return;
        }
        createProgressDialogTitle(Constants.getStringByID(this, R.string.waitting_save_info));
        // Sends the whole rbCourseInfo with the user's token, including unchanged subjects.
        mPersonalApi.modifyUserCourseInfo(mLocalUserInfo.token, rbCourseInfo,
                new APIListener() {
                    @Override
                    public void onTokenInValide() {
                        dismissProgressDialog();
                        // From the guide a login is requested through mHandler; otherwise
                        // token-invalid handling is left to PersonalApi.tokenInvalid.
                        if (mIsFromGuide) {
                            Message message = new Message();
                            message.what = MSG_LOGIN;
                            mHandler.sendMessage(message);
                        } else {
                            mPersonalApi.tokenInvalid(SelectSubjectActivity.this,
                                    mProgressDialog);
                        }
                    }

                    @Override
                    public void onResult(Object result) {
                        // Success clears the change flag, persists mSubjectInfo locally, notifies
                        // listeners and closes; an error only shows a toast and keeps the screen
                        // open so the user can retry.
                        mIsBookChange = false;
                        saveInfo();
                        dismissProgressDialog();
                        ToastShowMessage.showToastMessage(
                                SelectSubjectActivity.this,
                                Constants.getStringByID(SelectSubjectActivity.this, R.string.modify_success));
                        sendBroadcast();
                        finish();
                    }

                    @Override
                    public void onError(Object e) {
                        dismissProgressDialog();
                        ToastShowMessage.showToastMessage(
                                SelectSubjectActivity.this, e.toString());
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back always counts as not OK, so on the optimize flow finish returns to
        // OptimizeUserInfoActivity; unsaved book changes first trigger the save prompt.
        mIsOk = false;
        if (mIsBookChange) {
            exitWithoutSave();
        } else {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Same behavior as the system back key.
        case R.id.activity_back:
            mIsOk = false;
            if (mIsBookChange) {
                exitWithoutSave();
            } else {
                finish();
            }
            break;
        case R.id.skip:
            // Skip counts as OK without saving, letting finish take the guide-finish path.
            mIsOk = true;
            finish();
            break;
        case R.id.reload_btn:
            // Hides the error view and repeats the whole chain from getCourses, including the
            // waiting dialog.
            hideReloadLayout();
            getCourses();
            break;
        case R.id.ok:
            // Saving needs the network, so without it the user is told and, on the guide path,
            // sent to network settings, and nothing is saved.
            if (!ConfigureUtil.checkNetworkConnection(this,
                    mConstants.WIFITIPS1)) {
                ToastShowMessage.showToastMessage(this,
                        mConstants.WIFITIPS1);
            	if (mIsFromGuide) {
                	//开启系统网络设置
                    ConfigureUtil.setNetwork(this);
            	}
                break;
            }
            // mIsOk is set before saving so that the finish called after a successful save, or
            // when nothing changed, takes the OK path.
            mIsOk = true;
            modifyUserCourseInfo();
            break;
        default:
            break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        System.out.println(PRINTTAG + "onItemClick__position = " + position);
        Intent intent = new Intent();
        intent.setClassName("com.dream.personalinfo",
                "com.dream.personalinfo.SelectBookActivity");
        // The position indexes mCourseInfos directly, which is the same sorted array the adapter
        // was built from; grade is sent as gradeId + 1.
        intent.putExtra("grade", mLocalUserInfo.gradeId + 1);
        intent.putExtra("subject", mCourseInfos[position].subject);
        intent.putExtra("stage", mStage);
        intent.putExtra("allsubject", mAllSubject);
        intent.putExtra("isfromguide", mIsFromGuide);
        // The result returns to onActivityResult under REQUEST_SELECT_BOOK.
        launchForResult(intent, REQUEST_SELECT_BOOK);
        /* 打开动画 */
        overridePendingTransition(R.anim.push_right_in,
                R.anim.push_left_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results from the book picker are used; cancelled or other results leave
        // mCourseInfos untouched.
        switch (resultCode) {
        case RESULT_OK:
            System.out.println(PRINTTAG
                    + "onActivityResult__RESULT_OK");
            switch (requestCode) {
            case REQUEST_SELECT_BOOK:
                // The returned subject picks the course to update; a subject with no matching
                // course changes nothing.
                int subject = data.getIntExtra("subject", 0);
                System.out.println(PRINTTAG
                        + "onActivityResult__subject = " + subject);
                for (int index = 0; index < mCourseInfos.length; index++) {
                    System.out
                            .println(PRINTTAG
                                    + "onActivityResult__...subject = "
                                    + mCourseInfos[index].subject);
                    if (mCourseInfos[index].subject == subject) {
                        // The change flag is raised only if the id differs, and it is never
                        // lowered here, so reselecting the original book still leaves the flag
                        // set.
                        if (mCourseInfos[index].bookId != data.getIntExtra("bookid", 0)) {
                            mIsBookChange = true;
                        }
                        mCourseInfos[index].bookId = data.getIntExtra(
                                "bookid", 0);
                        mCourseInfos[index].editionId = data
                                .getIntExtra("editionid", 0);
                        mCourseInfos[index].bookCoverPath = data
                                .getStringExtra("bookcoverpath");
                        mCourseInfos[index].editionName = data
                                .getStringExtra("editionname");
                        mCourseInfos[index].bookName = data
                                .getStringExtra("bookname");
                        // The existing adapter is told about the updated array so the list shows
                        // the new book.
                        mCourseAdapter.notifyCourseAdapter(mCourseInfos);
                        break;
                    }
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Asks whether to keep unsaved book picks: saving runs modifyUserCourseInfo, which may still
     * finish without a request if no id differs from the stored one, while cancel closes without
     * saving.
     */
    public void exitWithoutSave() {
        new AlertDialog.Builder(this)
                .setMessage(
                        Constants.getStringByID(this, R.string.exit_without_save1))
                .setPositiveButton(Constants.getStringByID(this, R.string.save),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                modifyUserCourseInfo();
                            }
                        })
                .setNegativeButton(Constants.getStringByID(this, R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // finish runs first, then this call sets the slide-back transition
                                // for the exit.
                                finish();
                                overridePendingTransition(R.anim.push_left_in,
                                        R.anim.push_right_out);
                            }
                        }).create().show();
    }
    
    /**
     * Makes the status and navigation bars translucent and tints them with the app's colors; it
     * only applies on KitKat or later.
     */
    @SuppressLint("InlinedApi")
    private void setBarColor() {
        /** 设置沉浸式 */
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window window = getWindow();
            window.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // SystemBarTintManager draws colored views behind the translucent bars, so the tint
            // colors come from the status_bar_background and navigation_background resources.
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
