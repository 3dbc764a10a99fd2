/*
 * Lets the user pick the textbook for one subject, either from a strip of recommended books and a
 * list grouped by edition, or from a book recognised by a scanner activity. onInit builds a
 * Handler, reads the intent extras and the local user record, then starts two requests at the same
 * time: recommended books and the full book list. Each request's callback records its own status
 * field and then checks the other one. Only when both succeed is MSG_REFRESH posted, which builds
 * the list header and adapter; when one fails after the other has finished, the reload layout is
 * shown. A chosen book is either uploaded through modifyUserCourseInfo and saved locally, or
 * returned directly by finish, which fills the result from whichever layout is visible.
 */
package com.dream.personalinfo;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.app.ReadboyActivity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dream.adapter.BookAdapter;
import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.imagemanager.ImageCacheManager;
import com.dream.info.BookInfo;
import com.dream.info.EditionInfo;
import com.dream.info.RBCourseInfo;
import com.dream.info.SubjectInfo;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.CustomerSpinner;
import com.dream.personalinfo.util.SaveIcon;
import com.dream.setbarcolor.SystemBarTintManager;

import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Stack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick dispatches by view id for the back button, the reload button, the scan button and the
 * scanned-book tap.
 */
public class SelectBookActivity extends ReadboyActivity implements
		View.OnClickListener {

	/**
	 * Public message codes handled by mHandler; the spinner is given mHandler in getBooksSuccess,
	 * so these codes are visible outside this class.
	 */
	public static final int MSG_SPINNER_SHOW = 0x1401;
	public static final int MSG_SPINNER_HIDE = 0x1402;
	public static final int MSG_SPINNER_SELECTBOOKTYPE = 0x1403;

	/**
	 * Prefix for the System.out log lines written by this activity.
	 */
	private final String PRINTTAG = "com.dream.personalinfo.SelectBookActivity__";
	
	/**
	 * Per-subject JSON strings indexed by subject id minus 1; copied from the local user record in
	 * initData, replaced when a book is chosen in save mode, and written out by saveInfo.
	 */
	public SubjectInfo mSubjectInfo;
	
	LocalUserInfo mLocalUserInfo;
	UserInfoFromDb mUserInfoFromDb;
	SaveIcon mSaveIcon;
	PersonalApi mPersonalApi;
	Intent mIntent;
	ImageView mArrow;
	TextView mBookType;
	TextView mActivityTopTitle;
	Animation mAnimation;
	Handler mHandler;
	private ListView mBookList;
	/**
	 * mRecommendBooks is filled by getRecommendBooks and sorted by edition id. mEditionInfo is
	 * what the adapter shows. mBackupEditionInfo is the unfiltered source that filter() rebuilds
	 * mEditionInfo from.
	 */
	BookInfo[] mRecommendBooks;
	EditionInfo[] mEditionInfo;
	EditionInfo[] mBackupEditionInfo;
	View mHeader;
	BookAdapter mAdapter;
	Constants mConstants;
	ProgressDialog mProgressDialog;
	/**
	 * Request body for both the recommendation call and the course upload; initData sets uid,
	 * stage, grade, user name and school, and modifySubject sets one book id per subject.
	 */
	private RBCourseInfo rbCourseInfo;
	CustomerSpinner mCustomerSpinner;
	RelativeLayout mReloadLayout; // 重新获取图书书目层
	/**
	 * Posted only after both requests have succeeded, so getBooksSuccess can rely on both arrays
	 * being filled.
	 */
	private final int MSG_REFRESH = 0x1400;
	/**
	 * mSubject is 1-based and is used as index mSubject - 1 into
	 * Constants.SUBJECT_TEACHING_MATERIAL and subjectInfos, so it must lie between 1 and those
	 * arrays' lengths.
	 */
	public int mGrade = 0;
	public int mSubject = 1;
	// 点击保存到db中,选中教材后,保存选中状态到本地
	public boolean mSelectBookAndSave = false;
	private String mStage = "xiaoxue";
	private String mAllSubject = "";
	/**
	 * Book chosen from the list or the recommended strip, returned by finish; mResultCode starts
	 * at 0, which is the value of RESULT_CANCELED.
	 */
	public int mBookID = -1;
	public int mEditionId = -1;
	public String mBookCoverPath = "";//教材封面路径
	public String mEditionName = "";
	public String mBookName = "";
	public int mResultCode = 0;
	
	private RelativeLayout mAllBooksLayout;//显示所有书目,需要过滤的布局
	private TextView mRecommendText;
	private TextView mAllText;
	private HorizontalScrollView mRecommendScroll;
	private ImageView mDivider2;
	TextView mScanningBookEdition;
	private LinearLayout mRecommendBookItem;
	
	/**
	 * The two status fields below each start as STATUS_GETTINGBOOKS and are reset to it at the
	 * start of every request, which lets a retry from the reload button run the same coordination
	 * again.
	 */
	private final int STATUS_GETTINGBOOKS = 0;
	private final int STATUS_GETTINGFAIL = 1;
	private final int STATUS_GETTINGSUCCESS = 2;
	
	private int mGetAllBooksStatus = STATUS_GETTINGBOOKS;//0 : 正在获取所有书目,1 : 获取所有书目失败,2 : 获取所有书目成功
	private int mGetRecommendBooksStatus = STATUS_GETTINGBOOKS;//0 : 正在获取推荐书目,1 : 获取推荐书目失败,2 : 获取推荐书目成功
	
	private RelativeLayout mScanningLayout;
	ImageView mScanningBook;
	ImageView mScanningBookFlag;
	NetworkImageView mScanningBookCover;//教材封面
	boolean mIsFromGuide = false;
    /**
     * Request code passed with the scanner intent and matched in onActivityResult.
     */
    private final int SCANNINGBOOK = 0x1000;//扫描教材请求码
	/**
	 * Data of the scanned book; filled in onActivityResult and reset to 0 and "" by
	 * enterOrExitScanningLayout(false).
	 */
	private int mScanningSubjectId = 0;
	private int mScanningBookId = 0;
	private String mScanningBookName = "";
	private int mScanningPressId = 0;
	private String mScanningPressName = "";
	private String mScanningBookCoverPath = "";

	@SuppressLint("HandlerLeak")
	protected boolean onInit() {
		
		// Lays the content out under a light status bar that draws its own background instead of
		// being translucent.
		this.getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		setContentView(R.layout.activity_select_book);
		
		// The Handler is created before initData and the requests start, because the request
		// callbacks post MSG_REFRESH to it.
		mHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case MSG_REFRESH:
					getBooksSuccess();
					break;
				case MSG_SPINNER_SHOW:
					mArrow.setBackgroundResource(R.drawable.book_type_arrow);
					// Turns the arrow from its current rotation to 180 degrees about its centre;
					// setFillAfter keeps the end pose once the 300 ms animation stops.
					mAnimation = new RotateAnimation(mArrow.getRotation(), 180,
							mArrow.getWidth()/2, mArrow.getHeight()/2);
					mAnimation.setDuration(300);
					mAnimation.setFillAfter(true);
					mArrow.startAnimation(mAnimation);
					break;
				case MSG_SPINNER_HIDE:
					mArrow.setBackgroundResource(R.drawable.book_type_arrow);
					// Turns the arrow from 180 back to 360 degrees, which looks the same as its
					// starting pose.
					mAnimation = new RotateAnimation(
							180,
							360, mArrow.getWidth()/2, mArrow.getHeight()/2);
					mAnimation.setFillAfter(true);
					mAnimation.setDuration(300);
					mArrow.startAnimation(mAnimation);
					break;
				case MSG_SPINNER_SELECTBOOKTYPE:
					filter();
					break;
				default:
					break;
				}
			}
		};
		// initData must run before initView, because initView reads mSubject. Both requests are
		// started last, after rbCourseInfo and the views exist.
		initData();//初始化数据
		initView();
		getRecommendBooks();
		getBookList();
		
		return true;
	}
	
	/**
	 * Rebuilds mEditionInfo from mBackupEditionInfo according to mCustomerSpinner.mType. A value
	 * of -1 keeps every edition. A value of 25 or less keeps only books whose grade equals mType.
	 * A value of 30 or more keeps books with a grade of 30 or more. For values 26 to 29 no entry
	 * is pushed, so the list ends up empty.
	 */
	private void filter(){
		if(mBackupEditionInfo == null){
			return;
		}
		Stack<EditionInfo> editionStack = new Stack<EditionInfo>();
		mEditionInfo = null;
		EditionInfo editionInfo = null;
		for(int i = 0;i < mBackupEditionInfo.length;i++){
			try {
				// Pruning below acts on the object returned by clone(), not on the backup entry
				// read here.
				editionInfo = (EditionInfo) mBackupEditionInfo[i].clone();
				System.out.println(PRINTTAG + "filter__editionInfo.bookId.size() = " + editionInfo.bookId.size() +
						"__editionInfo.gradeId.size() = " + editionInfo.gradeId.size() +
						"__editionInfo.bookName.size() = " + editionInfo.bookName.size() + 
						"__editionInfo.coverPath.size() = " + editionInfo.coverPath.size());
			} catch (CloneNotSupportedException e) {
				e.printStackTrace();
			}
			if(mCustomerSpinner.mType == -1){//全部年级
				editionStack.push(editionInfo);
			}else if(mCustomerSpinner.mType <= 25){//其他学段
				if(editionInfo != null){
					// The four lists are parallel, so each removal hits the same index in all of
					// them, and j-- re-checks the element that shifted into slot j. Example:
					// grades [31, 32, 31] with mType 31 remove index 1; j returns to 1, where the
					// remaining 31 is kept, leaving [31, 31].
					for(int j = 0;j < editionInfo.gradeId.size();j++){
						if(mCustomerSpinner.mType != editionInfo.gradeId.get(j)){
							editionInfo.gradeId.remove(j);
							editionInfo.bookId.remove(j);
							editionInfo.bookName.remove(j);
							editionInfo.coverPath.remove(j);
							j--;
						}
					}
					// An edition left with no books is dropped from the result.
					if(editionInfo.gradeId.size() > 0){
						editionStack.push(editionInfo);
					}
				}
			}else if(mCustomerSpinner.mType >= 30){//初中学段
				if(editionInfo != null){
					for(int j = 0;j < editionInfo.gradeId.size();j++){
						if(editionInfo.gradeId.get(j) < 30){
							editionInfo.gradeId.remove(j);
							editionInfo.bookId.remove(j);
							editionInfo.bookName.remove(j);
							editionInfo.coverPath.remove(j);
							j--;
						}
					}
				}
				if(editionInfo.gradeId.size() > 0){
					editionStack.push(editionInfo);
				}
			}
		}
		
		// Copies the stack in push order, so editions keep their sorted order. When nothing
		// matched, mEditionInfo stays null.
		if(editionStack.size() > 0){
			mEditionInfo = new EditionInfo[editionStack.size()];
			for(int i = 0;i < editionStack.size();i++){
				mEditionInfo[i] = editionStack.get(i);
			}
		}
		// Runs only once getBooksSuccess has built the adapter. A null or empty result still
		// reaches the adapter, after a toast.
		if(mAdapter != null){
			if(mEditionInfo == null || (mEditionInfo != null && mEditionInfo.length == 0)){
				ToastShowMessage.showToastMessage(this, Constants.getStringByID(this, R.string.book_type_empty));
			}
			mAdapter.notifyBookAdapter(mEditionInfo);
		}
	}
	
	@SuppressLint("InflateParams")
	private void getBooksSuccess() {
		mHeader = getLayoutInflater().inflate(R.layout.head_select_book_list,
				null);
		
		mCustomerSpinner = (CustomerSpinner) mHeader.findViewById(R.id.spinner);
		mArrow = (ImageView) mHeader.findViewById(R.id.arrow);
		mBookType = (TextView) mHeader.findViewById(R.id.book_type);
		mRecommendText = (TextView) mHeader.findViewById(R.id.recommendText);
		mAllText = (TextView) mHeader.findViewById(R.id.allText);
		mRecommendScroll = (HorizontalScrollView) mHeader.findViewById(R.id.recommend_scroll);
		mDivider2 = (ImageView) mHeader.findViewById(R.id.divider2);
		mRecommendBookItem = (LinearLayout) mHeader.findViewById(R.id.recommend_book_item);
		
		// The grade filter is wired up and shown only when the user's gradeId is 9 or more. For
		// example, gradeId 8 hides both the spinner and its label.
		if(mLocalUserInfo.gradeId>=9){
			mCustomerSpinner.setHandler(mHandler);
			mCustomerSpinner.setGrade(mLocalUserInfo.gradeId);
		}else {
			mCustomerSpinner.setVisibility(View.GONE);
			mHeader.findViewById(R.id.show_select_book_type).setVisibility(View.GONE);
		}
		
		if(mLocalUserInfo.gradeId>=9){
			mCustomerSpinner.setVisibility(View.VISIBLE);
			mHeader.findViewById(R.id.show_select_book_type).setVisibility(View.VISIBLE);
		}else {
			mCustomerSpinner.setVisibility(View.GONE);
			mHeader.findViewById(R.id.show_select_book_type).setVisibility(View.GONE);
		}
		System.out.println("getBooksSuccess____");
		// An empty recommendation array adds no items, but the header and list are still built.
		for(int i = 0;i < mRecommendBooks.length;i++){
			final String path = mRecommendBooks[i].coverPath;  
			RelativeLayout book = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.single_book, null);
			final NetworkImageView cover = (NetworkImageView) book.findViewById(R.id.book_cover);
			cover.setDefaultImageResId(R.drawable.cover1);
			// Shows cover1 until the image arrives, then loads the URL made from the cover path,
			// passing the same path under "name", through the shared image loader.
			cover.setImageUrl(PersonalApi.MakeBookCoverURL(
					path,
					new LinkedHashMap<String, Object>() {
						{
							put("name", path);
						}
					}), ImageCacheManager.getInstance().getImageLoader());
			//调整每个教材的宽度
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
			//调整第一个教材距左侧的宽度
			if(i == 0){
				// Only the first cover gets the page's left padding; every cover gets a right
				// margin of 16 times the dp dimension.
				lp.leftMargin = getResources().getDimensionPixelSize(R.dimen.personal_info_padding_left);
			}else{
				lp.leftMargin = 0;
			}
			lp.rightMargin = getResources().getDimensionPixelSize(R.dimen.dp) * 16;
			final ImageView bookFlag = (ImageView) book.findViewById(R.id.book_flag);
			ImageView bookClick = (ImageView) book.findViewById(R.id.book_click);
			// The book's data rides on the clickable view's tags, so the one listener pattern
			// reads whatever book was tapped.
			bookClick.setTag(R.id.image, bookFlag);
			bookClick.setTag(R.id.itemposition, i);
			bookClick.setTag(R.id.bookid,mRecommendBooks[i].bookId);
			bookClick.setTag(R.id.editionid, mRecommendBooks[i].editionId);
			bookClick.setTag(R.id.bookcoverpath, mRecommendBooks[i].coverPath);
			bookClick.setTag(R.id.editionname, mRecommendBooks[i].editionName);
			bookClick.setTag(R.id.bookname, mRecommendBooks[i].bookName);
			bookClick.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageView imageFlag = (ImageView) v.getTag(R.id.image);
					// Tapping the book that is already marked clears the mark and sets result code
					// RESULT_CANCELED. Any other tap marks it and sets RESULT_OK.
					if(mAdapter.mImageFlag != null && mAdapter.mImageFlag.getVisibility() == View.VISIBLE 
							&& imageFlag.equals(mAdapter.mImageFlag)){
						mAdapter.mImageFlag.setVisibility(View.GONE);
						mResultCode = RESULT_CANCELED;
					}else {
						mAdapter.setSelectFlag(imageFlag);
						mResultCode = RESULT_OK;
					}
					// These fields are copied even when the tap cleared the mark, so a cancelling
					// tap still returns this book's data, together with RESULT_CANCELED.
					mBookID = (Integer) v.getTag(R.id.bookid);
					mEditionId = (Integer) v.getTag(R.id.editionid);
					mBookCoverPath = (String) v.getTag(R.id.bookcoverpath);
					mEditionName = (String) v.getTag(R.id.editionname);
					mBookName = (String) v.getTag(R.id.bookname);
					// In save mode the choice is stored as JSON for the current subject and
					// uploaded, and the activity closes only when the upload succeeds. Otherwise
					// finish returns the choice to the caller right away.
					if(mSelectBookAndSave){
						JSONObject jsonObject = new JSONObject();
						try {
							jsonObject.put("bookId", mBookID);
							jsonObject.put("bookName", mBookName);
							jsonObject.put("cover", mBookCoverPath);
							jsonObject.put("editionId", mEditionId);
							jsonObject.put("editionName", mEditionName);
						} catch (JSONException e) {
							e.printStackTrace();
							jsonObject = null;
						}
						if(jsonObject != null){
							mSubjectInfo.subjectInfos[mSubject - 1] = jsonObject.toString();
						}
						modifyUserCourseInfo(mSubject);
					}else {
						finish();
					}
				}
			});
			mRecommendBookItem.addView(book, lp);
		}
		// The header is added before setAdapter; mEditionInfo is still null here if the full list
		// came back empty.
		mBookList.addHeaderView(mHeader);
		mAdapter = new BookAdapter(this, mEditionInfo);
		mBookList.setAdapter(mAdapter);
		dismissProgressDialog();
	}

	/**
	 * Reads the launch extras: "grade" and "subject" default to 1, "selectbookandsave" and
	 * "isfromguide" default to false, and "stage" and "allsubject" have no default.
	 */
	private void initData() {
		mSubjectInfo = new SubjectInfo();
		
		mConstants = new Constants(SelectBookActivity.this);
		mIntent = getIntent();
		mIsFromGuide = getIntent().getBooleanExtra("isfromguide", false);
		if(mIsFromGuide){
			// 设备自定义的私有窗口标志
			getWindow().addPrivateFlags(536870912);
		}
		mUserInfoFromDb = new UserInfoFromDb(SelectBookActivity.this);
		mLocalUserInfo = mUserInfoFromDb.getUserInfo();
		// Index i addresses both arrays, so the local record's subjects array must be at least as
		// long as subjectInfos.
		for(int i=0;i<mSubjectInfo.subjectInfos.length;i++){
			if(mLocalUserInfo.subjects[i]!=null){
				mSubjectInfo.subjectInfos[i] = mLocalUserInfo.subjects[i].toString();
			}
		}
		mSaveIcon = new SaveIcon(SelectBookActivity.this);
		mPersonalApi = PersonalApi.getInstance(this);
		mGrade = getIntent().getIntExtra("grade", 1);
		mSubject = getIntent().getIntExtra("subject", 1);
		mStage = getIntent().getStringExtra("stage");
		mAllSubject = getIntent().getStringExtra("allsubject");
		mSelectBookAndSave = getIntent().getBooleanExtra("selectbookandsave", false);
		rbCourseInfo = new RBCourseInfo();
		rbCourseInfo.uid = mLocalUserInfo.uid;
		
		// The stage number is the position of mStage in Constants.STAGE plus 1. If there is no
		// match, rbCourseInfo keeps its own default.
		for(int i = 0;i < Constants.STAGE.length;i++){
			if(mStage.equals(Constants.STAGE[i])){
				rbCourseInfo.stage = i + 1;
				break;
			}
		}
		rbCourseInfo.grade = mGrade;
		rbCourseInfo.username = mLocalUserInfo.userName;
		rbCourseInfo.schoolId = mLocalUserInfo.schoolId;
		
	}
	
	private void initView () {
		mAllBooksLayout = (RelativeLayout) findViewById(R.id.allbookslayout);
		mScanningLayout = (RelativeLayout) findViewById(R.id.scanninglayout);
		mScanningBook = (ImageView) findViewById(R.id.scanning_book);
		mScanningBookFlag = (ImageView) findViewById(R.id.scanning_book_flag);
		mScanningBookCover = (NetworkImageView) findViewById(R.id.scanning_book_cover);
		mScanningBookEdition = (TextView) findViewById(R.id.scanning_book_edition);
		mBookList = (ListView) findViewById(R.id.book_list);
		mReloadLayout = (RelativeLayout) findViewById(R.id.reload_layout);
		mActivityTopTitle = (TextView) findViewById(R.id.activity_top_title);
		// Title for the current subject; it is indexed by mSubject - 1.
		mActivityTopTitle.setText(Constants.SUBJECT_TEACHING_MATERIAL[mSubject - 1]);
		System.out.println(PRINTTAG + "initView__mBookList = " + mBookList);
	}

	/**
	 * mBookType exists only after getBooksSuccess has inflated the header, so earlier calls change
	 * nothing.
	 */
	public void setBookType(String type) {
		if (mBookType != null) {
			mBookType.setText(type);
		}
	}

	/**
	 * Reuses the dialog if one is already open and retitles it; it cannot be cancelled by the
	 * user, so only dismissProgressDialog closes it.
	 */
	private void createProgressDialogTitle(String title) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(SelectBookActivity.this);
		}
		mProgressDialog.setTitle(title);
		mProgressDialog.setIndeterminate(true);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
	}

	/**
	 * Dismisses only while the activity is still valid, and clears the field so the next call to
	 * createProgressDialogTitle builds a new dialog.
	 */
	private void dismissProgressDialog() {
		if (mProgressDialog != null
				&& ConfigureUtil.isActivityValid(SelectBookActivity.this)) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	/**
	 * Shows the retry layout and, when there is no network connection, the WIFITIPS1 toast. When
	 * the activity was opened from the guide, it also calls ConfigureUtil.setNetwork.
	 */
	private void showReloadLayout(){
		mReloadLayout.setVisibility(View.VISIBLE);
		if(!ConfigureUtil.checkNetworkConnection(SelectBookActivity.this, mConstants.WIFITIPS1)){
			ToastShowMessage.showToastMessage(this, mConstants.WIFITIPS1);
			if(mIsFromGuide){
				ConfigureUtil.setNetwork(this);
			}
		}
	}
	
	private void hideReloadLayout(){
		mReloadLayout.setVisibility(View.GONE);
	}
	
	// 获取推荐书目
	private void getRecommendBooks(){
		// Only getBookList opens the progress dialog, so whichever callback finishes last closes
		// it.
		System.out.println("getRecommendBooks");
		mGetRecommendBooksStatus = STATUS_GETTINGBOOKS;
		// Every callback pair follows one rule. If the other request is still running, it only
		// records its own status. If the other request succeeded and this one succeeded, it posts
		// MSG_REFRESH. If either one failed, it closes the dialog and offers the reload layout.
		mPersonalApi.getRecommendBooks(rbCourseInfo, mSubject, new APIListener() {
			
			@Override
			public void onTokenInValide() {
				// An invalid token closes the dialog once the other request has finished, but does
				// not show the reload layout.
				mGetRecommendBooksStatus = STATUS_GETTINGFAIL;
				if(mGetAllBooksStatus != STATUS_GETTINGBOOKS){
					dismissProgressDialog();
				}
			}
			
			@Override
			public void onResult(Object result) {
				System.out.println("getRecommendBooks result = " + result.toString());
				try {
					JSONObject jb = (JSONObject) result;
					JSONArray array = jb.getJSONArray("data");
					// The array is sized from the response, and each entry's "edition" object
					// supplies the edition id and name.
					mRecommendBooks = new BookInfo[array.length()];
					System.out.println("getRecommendBooks count = " + array.length());
					for (int i = 0; i < array.length(); i++) {
						JSONObject edition = array.optJSONObject(i)
								.getJSONObject("edition");
						BookInfo bookInfo = new BookInfo();
						bookInfo.bookId = array.optJSONObject(i).optInt("id", 0);
						bookInfo.bookName = array.optJSONObject(i).optString(
								"name", "");
						bookInfo.subjectId = array.optJSONObject(i).optInt(
								"subject", 0);
						bookInfo.gradeId = array.optJSONObject(i).optInt(
								"grade", 0);
						bookInfo.editionId = edition.optInt("id", 0);
						bookInfo.editionName = edition.optString("name", "");
						bookInfo.pressId = array.optJSONObject(i).optInt(
								"pressId", 0);
						bookInfo.pressName = array.optJSONObject(i).optString(
								"pressName", "");
						bookInfo.coverPath = array.optJSONObject(i).optString(
								"cover", "");
						mRecommendBooks[i] = bookInfo;
					}
					// Sorted by edition id, so recommendations of the same edition sit next to
					// each other.
					Arrays.sort(mRecommendBooks, new BookInfoComparator());
					
					mGetRecommendBooksStatus = STATUS_GETTINGSUCCESS;
					if(mGetAllBooksStatus == STATUS_GETTINGSUCCESS){
						Message message = new Message();
						message.what = MSG_REFRESH;
						mHandler.sendMessage(message);
					}else if(mGetAllBooksStatus == STATUS_GETTINGFAIL){
						dismissProgressDialog();
						showReloadLayout();
					}
				} catch (Exception e) {
					mGetRecommendBooksStatus = STATUS_GETTINGFAIL;
					if(mGetAllBooksStatus != STATUS_GETTINGBOOKS){
						showReloadLayout();
					}
					dismissProgressDialog();
					ToastShowMessage.showToastMessage(SelectBookActivity.this, "数据解析出错");
				}
			}
			
			@Override
			public void onError(Object e) {
				// The error toast is shown even while the other request is still running.
				mGetRecommendBooksStatus = STATUS_GETTINGFAIL;
				if(mGetAllBooksStatus != STATUS_GETTINGBOOKS){
					dismissProgressDialog();
					showReloadLayout();
				}
				ToastShowMessage.showToastMessage(SelectBookActivity.this, e.toString());
			}
		});
	}

	
	private void getBookList() {
		// Asks for the books of the current stage, grade and subject with both trailing arguments
		// set to 0; the progress dialog stays open until both requests are resolved.
		mGetAllBooksStatus = STATUS_GETTINGBOOKS;
		createProgressDialogTitle(Constants
				.getStringByID(this, R.string.waitting_teaching_material));
		mPersonalApi.getBooksList(mStage, mGrade, mSubject, 0, 0,
				new APIListener() {

					@Override
					public void onTokenInValide() {
						mGetAllBooksStatus = STATUS_GETTINGFAIL;
						if(mGetRecommendBooksStatus != STATUS_GETTINGBOOKS){
							dismissProgressDialog();
						}
					}

					@Override
					public void onResult(Object result) {
						try {
							JSONObject jb = (JSONObject) result;
							JSONArray array = jb.getJSONObject("data")
									.getJSONArray("book");
							// An empty "book" array leaves both edition arrays as they were, and
							// the request still counts as a success.
							if (array.length() > 0) {
								BookInfo[] books = new BookInfo[array.length()];
								System.out.println("length__before = "
										+ books.length);
								for (int i = 0; i < array.length(); i++) {
									JSONObject edition = array.optJSONObject(i)
											.getJSONObject("edition");
									BookInfo bookInfo = new BookInfo();
									bookInfo.bookId = array.optJSONObject(i)
											.optInt("id", 0);
									bookInfo.bookName = array.optJSONObject(i)
											.optString("name", "");
									bookInfo.subjectId = array.optJSONObject(i)
											.optInt("subject", 0);
									bookInfo.gradeId = array.optJSONObject(i)
											.optInt("grade", 0);
									bookInfo.editionId = edition
											.optInt("id", 0);
									bookInfo.editionName = edition
											.optString("name", "");
									bookInfo.pressId = array.optJSONObject(i)
											.optInt("pressId", 0);
									bookInfo.pressName = array.optJSONObject(i)
											.optString("pressName", "");
									bookInfo.coverPath = array.optJSONObject(i)
											.optString("cover", "");
									books[i] = bookInfo;
								}

								// Sorting by edition id makes each edition's books consecutive,
								// which the grouping below relies on.
								Arrays.sort(books, new BookInfoComparator());
								// 记录每个版本在排序后数组中的起始位置
								Stack<Integer> position = new Stack<Integer>();
								// Boundaries of the groups. Example: edition ids [3, 3, 5, 7, 7]
								// give positions [0, 2, 3, 5], which yields three editions holding
								// 2, 1 and 2 books.
								position.add(0);
								for (int i = 1; i < books.length; i++) {
									if (books[i].editionId != books[i - 1].editionId) {
										position.add(i);
									}
								}
								position.add(books.length);

								// One EditionInfo per group; that count is the number of
								// boundaries minus 1.
								mEditionInfo = new EditionInfo[position.size() - 1];
								mBackupEditionInfo = new EditionInfo[position.size() - 1];
								for (int i = 1; i < position.size(); i++) {

									EditionInfo editionInfo = new EditionInfo();
									editionInfo.editionId = books[position.get(
											i - 1).intValue()].editionId;
									editionInfo.editionName = books[position
											.get(i - 1).intValue()].editionName;
									// Pushes each book of the group onto all four stacks in the
									// same order, keeping the indexes aligned for filter() and the
									// adapter.
									for(int k = 0;k < (position.get(i) - position.get(i - 1));k++){
										editionInfo.bookId.push(books[position.get(i - 1) + k].bookId);
										editionInfo.coverPath.push(books[position.get(i - 1) + k].coverPath);
										editionInfo.bookName.push(books[position.get(i - 1) + k].bookName);
										editionInfo.gradeId.push(books[position.get(i - 1) + k].gradeId);
									}
									mEditionInfo[i - 1] = editionInfo;
									// Both arrays hold the same objects, so filter() clones an
									// entry before removing books from it.
									mBackupEditionInfo[i - 1] = editionInfo;
								}
								System.out.println("length__after = "
										+ books.length);
							}

							mGetAllBooksStatus = STATUS_GETTINGSUCCESS;
							if(mGetRecommendBooksStatus == STATUS_GETTINGSUCCESS){
								Message message = new Message();
								message.what = MSG_REFRESH;
								mHandler.sendMessage(message);
							}else if(mGetRecommendBooksStatus == STATUS_GETTINGFAIL){
								dismissProgressDialog();
								showReloadLayout();
							}
						} catch (Exception e) {
							mGetAllBooksStatus = STATUS_GETTINGFAIL;
							if(mGetRecommendBooksStatus != STATUS_GETTINGBOOKS){
								showReloadLayout();
							}
							dismissProgressDialog();
							ToastShowMessage.showToastMessage(SelectBookActivity.this, "数据解析出错");
						}
					}

					@Override
					public void onError(Object e) {
						mGetAllBooksStatus = STATUS_GETTINGFAIL;
						if(mGetRecommendBooksStatus != STATUS_GETTINGBOOKS){
							dismissProgressDialog();
							showReloadLayout();
						}
						ToastShowMessage.showToastMessage(SelectBookActivity.this, e.toString());
					}
				});
	}

	/**
	 * Orders books by ascending edition id using subtraction. Arrays.sort on objects is stable, so
	 * books of one edition keep their server order.
	 */
	private class BookInfoComparator implements Comparator<BookInfo> {

		@Override
		public int compare(BookInfo lhs, BookInfo rhs) {
			return lhs.editionId - rhs.editionId;
		}

	}

	@Override
	public void finish() {
		// The returned extras depend on the visible layout. From the all-books view they carry the
		// tapped book and mResultCode. From the scan result they carry the scanned book with
		// RESULT_OK, with the press id and name sent as "editionid" and "editionname".
		if(mAllBooksLayout.getVisibility() == View.VISIBLE){//在所有书目界面返回
			// mIntent is the intent this activity was started with, so its original extras go back
			// together with these.
			mIntent.putExtra("subject", mSubject);
			mIntent.putExtra("bookid", mBookID);
			mIntent.putExtra("editionid", mEditionId);
			mIntent.putExtra("bookcoverpath", mBookCoverPath);
			mIntent.putExtra("editionname", mEditionName);
			mIntent.putExtra("bookname", mBookName);
			setResult(mResultCode, mIntent);
			System.out.println(PRINTTAG + "finish__allbooks");
		}else {//在扫描教材界面返回
			mIntent.putExtra("subject", mScanningSubjectId);
			mIntent.putExtra("bookid", mScanningBookId);
			mIntent.putExtra("editionid", mScanningPressId);
			mIntent.putExtra("bookcoverpath", mScanningBookCoverPath);
			mIntent.putExtra("editionname", mScanningPressName);
			mIntent.putExtra("bookname", mScanningBookName);
			setResult(RESULT_OK, mIntent);
			System.out.println(PRINTTAG + "finish__scanning");
		}
		// overridePendingTransition is called right after super.finish() so that the slide
		// animation applies to this close.
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);// 页面跳转动画
	}

	/**
	 * 保存本地教材用户信息
	 * 
	 */
	private void saveInfo() {
		// Only the subject data is passed; the other two arguments are null.
		mSaveIcon
				.saveToDBByte(null, mSubjectInfo, null);
	}

	/**
	 * 设置科目
	 * 
	 * @param subject
	 *            科目id
	 */
	private void modifySubject(int subject) {
		// Writes mBookID into the rbCourseInfo field for subjects 1 to 9; any other id leaves
		// rbCourseInfo unchanged. Callers must set mBookID before calling, as the scan path does.
		switch (subject) {
		case 1:
			rbCourseInfo.yw = mBookID;
			break;
		case 2:
			rbCourseInfo.sx = mBookID;
			break;
		case 3:
			rbCourseInfo.yy = mBookID;
			break;
		case 4:
			rbCourseInfo.wl = mBookID;
			break;
		case 5:
			rbCourseInfo.hx = mBookID;
			break;
		case 6:
			rbCourseInfo.sw = mBookID;
			break;
		case 7:
			rbCourseInfo.zz = mBookID;
			break;
		case 8:
			rbCourseInfo.ls = mBookID;
			break;
		case 9:
			rbCourseInfo.dl = mBookID;
			break;
		default:
			break;
		}
	}

	/**
	 * 上传修改成功的用户信息
	 * 
	 * @param subject
	 *            科目id
	 */
	public void modifyUserCourseInfo(int subject) {
		// Opens the saving dialog, sets the book for the subject, then uploads the whole
		// rbCourseInfo with the user's token.
		createProgressDialogTitle(Constants
				.getStringByID(this, R.string.waitting_save_info));
		modifySubject(subject);
		mPersonalApi.modifyUserCourseInfo(mLocalUserInfo.token,
				rbCourseInfo,
				new APIListener() {

					@Override
					public void onTokenInValide() {
						// An invalid token only closes the dialog; the activity stays open and no
						// result is set.
						dismissProgressDialog();
					}

					// On success the result becomes RESULT_OK and the local copy is saved before closing.
					// The broadcast still goes out after finish(), because finish() does not stop
					// this method.
					@Override
					public void onResult(Object result) {
						mResultCode = RESULT_OK;
						saveInfo();
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(
								SelectBookActivity.this, Constants
										.getStringByID(
												SelectBookActivity.this,
												R.string.modify_success));
						finish();
						Intent intent = new Intent();
						intent.setAction("personalInfo_modifybooks");
						sendBroadcast(intent);
					}

					@Override
					public void onError(Object e) {
						// On an upload error the activity stays open, so the user can tap another
						// book or try again.
						dismissProgressDialog();
						ToastShowMessage.showToastMessage(
								SelectBookActivity.this, e.toString());
					}
				});
	}

	@Override
	public void onBackPressed() {
		// From the list, back closes with the chosen book. From the scan result with nothing
		// marked, back returns to the list. With the scanned book marked, back closes and returns
		// the scan result.
		if(mAllBooksLayout.getVisibility() == View.VISIBLE){
			System.out.println(PRINTTAG + "back1");
			finish();
		}else if (mScanningBookFlag.getVisibility() == View.GONE) {
			System.out.println(PRINTTAG + "back2");
			enterOrExitScanningLayout(false);
		}else {
			System.out.println(PRINTTAG + "back3");
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			if(mAllBooksLayout.getVisibility() == View.VISIBLE){
				System.out.println(PRINTTAG + "back4");
				finish();
			}else if (mScanningBookFlag.getVisibility() == View.GONE) {
				System.out.println(PRINTTAG + "back5");
				enterOrExitScanningLayout(false);
			}else {
				System.out.println(PRINTTAG + "back6");
				finish();
			}
			break;
		case R.id.reload_btn://重新获取书目信息
			// Retries only the requests whose status is failed; one that already succeeded keeps
			// its data and its status.
			hideReloadLayout();
			if(mGetAllBooksStatus == STATUS_GETTINGFAIL){//获取所有书目失败
				getBookList();
			}
			if(mGetRecommendBooksStatus == STATUS_GETTINGFAIL){//获取推荐书目失败
				getRecommendBooks();
			}
			break;
		case R.id.scanning_book:
			try {
				// Opens the scanner by action and type with StartType 1; exceptions from launching
				// are only logged.
				final Intent intent = new Intent();
				intent.setAction("android.intent.action.READBOY");
				intent.setType("rbapplication/capture");
				intent.putExtra("StartType", 1);
				launchForResult(intent, SCANNINGBOOK);
			} catch (Exception e) {
				System.out.println(PRINTTAG + "onClick__scanning_book__e = " + e);
			}
			break;
		case R.id.scanning_book_click:
			// Each tap flips the mark; the save or close below runs whatever the new state is.
			mScanningBookFlag.setVisibility(mScanningBookFlag.getVisibility() == View.GONE?View.VISIBLE:View.GONE);
			if(mSelectBookAndSave){
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("bookId", mScanningBookId);
					jsonObject.put("bookName", mScanningBookName);
					jsonObject.put("cover", mScanningBookCoverPath);
					jsonObject.put("editionId", mScanningPressId);
					jsonObject.put("editionName", mScanningPressName);
				} catch (JSONException e) {
					e.printStackTrace();
					jsonObject = null;
				}
				// The JSON is stored only when the scanned subject id is a valid 1-based index;
				// the upload below runs in either case.
				if(jsonObject != null && mScanningSubjectId > 0 && mScanningSubjectId <= mSubjectInfo.subjectInfos.length){
					mSubjectInfo.subjectInfos[mScanningSubjectId - 1] = jsonObject.toString();
				}
				// modifySubject reads mBookID, so it is set to the scanned id before the upload.
				mBookID = mScanningBookId;
				modifyUserCourseInfo(mScanningSubjectId);
			}else {
				finish();
			}
			break;
		default:
			break;
		}
	}
	
	//进入或退出二维码扫描区域
	private void enterOrExitScanningLayout(boolean enter){		
		// Leaving the scan view clears the scanned book, so a later scan starts from defaults.
		if(!enter){
			System.out.println(PRINTTAG + "enterOrExitScanningLayout__init data");
			mScanningSubjectId = 0;
			mScanningBookId = 0;
			mScanningBookName = "";
			mScanningPressId = 0;
			mScanningPressName = "";
			mScanningBookCoverPath = "";
		}
		// Toggles between the list and the scan result, and hides the scan button while the result
		// is shown. The mark is always reset, so the first back press from a new result returns to
		// the list.
		mScanningBook.setVisibility(enter?View.GONE:View.VISIBLE);
		mAllBooksLayout.setVisibility(enter?View.GONE:View.VISIBLE);
		mScanningLayout.setVisibility(enter?View.VISIBLE:View.GONE);
		mScanningBookFlag.setVisibility(View.GONE);
		mActivityTopTitle.setText(enter?Constants.getStringByID(this, R.string.scanning_result):Constants.SUBJECT_TEACHING_MATERIAL[mSubject - 1]);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed scans are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SCANNINGBOOK:
				//处理扫描回来的结果
				System.out
						.println(PRINTTAG + "onActivityResult__data = " + data);
				int bookType = data.getIntExtra("bookType", 0);
				int bookGrade = data.getIntExtra("bookGrade", 1);// 扫描的教材的年级ID
				System.out.println(PRINTTAG + "onActivityResult__bookType = "
						+ bookType + "__bookGrade = " + bookGrade);
				try {
					System.out.println(PRINTTAG + "onActivityResult scanning book message is " + data.getExtras().toString());
				} catch (Exception e) {
				}
				String subjectStr = null;
				// Accepts only textbooks (bookType 1) whose grade equals the user's gradeId plus
				// 1. For example, a user with gradeId 2 accepts bookGrade 3. A missing "subjectId"
				// defaults to 20.
				if (bookType == 1 && bookGrade == mLocalUserInfo.gradeId + 1) {//扫描到教材,教材年级同当前登录用户年级才进行处理
					mScanningSubjectId = data.getIntExtra("subjectId", 20);
					subjectStr = String.valueOf(mScanningSubjectId);
					System.out.println(PRINTTAG + "onActivityResult__mAllSubject = " + mAllSubject + "__subjectStr = " + subjectStr + "__mScanningSubjectId = " + mScanningSubjectId);
					// The subject is accepted when its number appears as a substring of
					// mAllSubject; only then is the result view shown and filled.
					if (!TextUtils.isEmpty(mAllSubject)
							&& mAllSubject.contains(subjectStr)) {//所扫描科目已经设置过
						//显示扫描结果
						enterOrExitScanningLayout(true);
						String bookIdStr = data.getStringExtra("bookId");
						mScanningBookName = data.getStringExtra("bookName");
						mScanningPressId = data.getIntExtra("pressId", 0);
						mScanningPressName = data.getStringExtra("pressName");
						mScanningBookCoverPath = data.getStringExtra("bookCoverUrl");
						if(!TextUtils.isEmpty(bookIdStr)){
							try {
								// A book id that cannot be parsed falls back to 0.
								mScanningBookId = Integer.parseInt(bookIdStr);
							} catch (Exception e) {
								mScanningBookId = 0;
							}
						}
						//设置教材版本信息和封面信息
						mScanningBookEdition.setText(mScanningPressName);
						mScanningBookCover.setDefaultImageResId(R.drawable.cover1);
						mScanningBookCover.setImageUrl(mScanningBookCoverPath,
								ImageCacheManager.getInstance().getImageLoader());
						
					} else if (mScanningSubjectId > 0 && mScanningSubjectId < 11) {
						System.out.println(PRINTTAG + "onActivityResult__without subject toast");
						ToastShowMessage.showToastMessage(
								this,
								Constants.getStringByID(this, R.string.grade_without_subject1)
										+ Constants.SUBJECT_NAME[mScanningSubjectId - 1]
										+ Constants.getStringByID(this, R.string.grade_without_subject2));
					}
				}
				//登录者年级与所扫描教材年级不同,取消扫描结果
				if (bookType == 1 && bookGrade != mLocalUserInfo.gradeId + 1) {
					String toast = null;
					// The grade toast is built only when gradeId lies between 0 and 11, since it
					// indexes Constants.GRADE.
					if (mLocalUserInfo.gradeId >= 0 && mLocalUserInfo.gradeId <= 11) {
						toast = Constants.getStringByID(this,
								R.string.grade_no_contain)
								+ Constants.GRADE[mLocalUserInfo.gradeId];
					}
					if (toast != null) {
						ToastShowMessage.showToastMessage(this, toast);
					}
				}
				if (bookType != 1) {
					ToastShowMessage.showToastMessage(this, "所选的内容不属于教材");
				}
				break;
			default:
				break;
			}
		}
	}
	
	@SuppressLint("InlinedApi") 
	private void setBarColor(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window window = getWindow();
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.setFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintColor(getResources().getColor(R.color.status_bar_background));

			tintManager.setNavigationBarTintEnabled(true);
			tintManager.setNavigationBarTintColor(getResources().getColor(R.color.navigation_background));
		}
	}

	@Override
	protected void onContinue() {
		super.onContinue();
		// Skipped when mScanningBook has not been looked up yet.
		if(mScanningBook != null){
			String model = "";
			try {
				model = Settings.System.getString(getContentResolver(), "current_launcher_model");
			} catch (Exception e) {
			}
			// The scan button is shown unless the "current_launcher_model" system setting equals
			// "common"; a missing or unreadable setting shows it.
			if(TextUtils.isEmpty(model) || !model.equals("common")){
				mScanningBook.setVisibility(View.VISIBLE);				
			}else {
				mScanningBook.setVisibility(View.GONE);
			}
		}
	}
	
}
