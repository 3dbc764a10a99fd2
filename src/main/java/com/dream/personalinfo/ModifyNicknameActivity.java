/*
 * Edits the user's nickname and saves it to the server through PersonalApi, then to the local
 * UserInfo record. onCreate loads the stored profile, prefills the field and installs a
 * TextWatcher that drops emoji input and toggles the save and delete icons. It also opens the soft
 * keyboard about a second later via mHandler. Pressing save rejects a blank or whitespace-only
 * name; otherwise modifyInfo copies the text into the rbUser request and sends it. The listener
 * callbacks then save locally, broadcast "personalInfo_modify" and finish with RESULT_OK, or show
 * the error text.
 */
package com.dream.personalinfo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dream.getdbinfo.LocalUserInfo;
import com.dream.getdbinfo.UserInfoFromDb;
import com.dream.personalinfo.netapi.APIListener;
import com.dream.personalinfo.netapi.PersonalApi;
import com.dream.personalinfo.netapi.rbUser;
import com.dream.personalinfo.util.ConfigureUtil;
import com.dream.personalinfo.util.SaveIcon;

public class ModifyNicknameActivity extends Activity implements View.OnClickListener {
	private final String PRINTTAG = "com.dream.personalinfo.ModifyNicknameActivity__";
	TextView mSave;
	ImageView mDelete;
	EditText mNickname;
	PersonalApi mPersonalApi;
	Handler mHandler;
	/**
	 * The message code mHandler recognises for the delayed keyboard request.
	 */
	private final int MSG_SHOW_SOFT_KEYBOARD = 4096;
	private Intent mIntent;
	LocalUserInfo mLocalUserInfo;
	UserInfoFromDb mUserInfoFromDb;
	SaveIcon mSaveIcon;
	UserInfo mUserInfo;
	rbUser mUser;	
	Constants mConstants;
	ProgressDialog mProgressDialog;
	private boolean isNeedExit = true;
	/**
	 * Returned by finish(); only a successful onResult sets RESULT_OK.
	 */
	private int mResultCode = RESULT_CANCELED;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//修改状态栏为全透明  
		getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
				);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

		getWindow().clearFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_modify_nickname);
        initData();
        // Created on the UI thread in onCreate, so handleMessage runs there and may touch views.
        mHandler = new Handler() {
        	public void handleMessage(android.os.Message msg) {
        		super.handleMessage(msg);
        		switch (msg.what) {
        		case MSG_SHOW_SOFT_KEYBOARD:
        			mNickname.requestFocus();
        			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        			imm.showSoftInput(mNickname, InputMethodManager.SHOW_IMPLICIT);
        			break;
        		default:
        			break;
        		}
        	};
        };
        ((TextView)findViewById(R.id.top_title)).setText(R.string.nickname);
        mSave = (TextView)findViewById(R.id.save);
        mDelete = (ImageView)findViewById(R.id.delete);
        mNickname = (EditText)findViewById(R.id.nickname);
        // A null or empty stored name leaves the field empty.
        if (!TextUtils.isEmpty(mLocalUserInfo.realName)) {
            mNickname.setText(mLocalUserInfo.realName);
		}else {
            mNickname.setText("");
		}
        mNickname.addTextChangedListener(new TextWatcher() {
        	// Holds the characters inserted by the current edit.
        	CharSequence input;
        	
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println(PRINTTAG + "onTextChanged__start = " + start + "__before = " + before + "__count = " + count);
				// resetText marks the nested callbacks fired by the setText below; they skip the
				// check and clear the flag, which keeps the restore from triggering another
				// restore.
				if (!resetText) {
					// Inserts shorter than two UTF-16 units are not checked; a character outside
					// the Basic Multilingual Plane always takes two units.
					if (count >= 2) {//表情符号的字符长度最小为2
						input = s.subSequence(start, start + count);
						if (containsEmoji(input.toString())) {
							System.out.println("containsEmoji");
							resetText = true;
		                    //是表情符号就将文本还原为输入表情符号之前的内容
							mNickname.setText(inputAfterText);
		                    CharSequence text = mNickname.getText();
		                    if (text instanceof Spannable) {
		                        Spannable spanText = (Spannable) text;
		                        Selection.setSelection(spanText, text.length());
		                    }
		                }
					}					
				}else {
		            resetText = false;
				}

			}
			
            boolean resetText = false;
            private int cursorPos;
            private String inputAfterText;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				if (!resetText) {
					cursorPos = mNickname.getSelectionEnd();
		            // 这里用s.toString()而不直接用s是因为如果用s，那么，inputAfterText和s在内存中指向的是同一个地址，s改变了，
		            // inputAfterText也就改变了，那么表情过滤就失败了
		            inputAfterText = s.toString();					
				}
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every change, including restores and the delete button, so both icons
				// follow the current text.
				changeSaveButtonStatus();
				mDelete.setVisibility(TextUtils.isEmpty(mNickname.getText().toString()) ? View.GONE : View.VISIBLE);
			}
		});
        // Puts the cursor after the prefilled name.
        setEditTextCursorLocation();
        
        Message message = new Message();
        message.what = MSG_SHOW_SOFT_KEYBOARD;
        // The keyboard request is queued on mHandler and handled 1000 ms later, not right away.
        mHandler.sendMessageDelayed(message, 1000);
    }
	
	private void initData() {
        mIntent = getIntent();
		mPersonalApi = PersonalApi.getInstance(this);
        mUserInfoFromDb = new UserInfoFromDb(this);
        mLocalUserInfo = mUserInfoFromDb.getUserInfo();
        mSaveIcon =  new SaveIcon(this);
        mUserInfo =  mSaveIcon.getUserInfoByLocalUserInfo(mLocalUserInfo);
        String iconStr = mLocalUserInfo.avatar;
        mUser = new rbUser(iconStr, mLocalUserInfo.realName, mLocalUserInfo.gradeId, mLocalUserInfo.provId, mLocalUserInfo.cityId, mLocalUserInfo.districtId, 
        		mLocalUserInfo.schoolStr,mLocalUserInfo.chiId, mLocalUserInfo.mathId, mLocalUserInfo.engId, mLocalUserInfo.phyId, 
        		mLocalUserInfo.chemId, mLocalUserInfo.bioId, mLocalUserInfo.polityId, mLocalUserInfo.hisId, mLocalUserInfo.geoId, 
        		mLocalUserInfo.scienceId, mLocalUserInfo.uid);
        mConstants = new Constants(this);        
	}
	
	private void changeSaveButtonStatus() {
		// Save shows only for text that is non-empty and differs from the stored name, e.g. stored
		// "abc": "abc" hides it, "abcd" shows it, "" hides it. Whitespace-only text still shows
		// it; onClick rejects that case.
		if (!mNickname.getText().toString().equals(mLocalUserInfo.realName) && !TextUtils.isEmpty(mNickname.getText().toString())) {
        	mSave.setVisibility(View.VISIBLE);
		}else {
        	mSave.setVisibility(View.GONE);
		}
	}
	
	private void setEditTextCursorLocation() {
		CharSequence nameStr = mNickname.getText();
		if (nameStr instanceof Spannable) {
			Spannable spanText = (Spannable) nameStr;
			Selection.setSelection(spanText, nameStr.length());
		}
	}
	
    /** 
     * 检测是否有emoji表情 
     * @return 含有emoji表情时返回true 
     */  
    public static boolean containsEmoji(String source) {  
        // Scans UTF-16 units one by one and returns true at the first unit isNonEmojiCharacter
        // rejects; an empty string returns false.
        int len = source.length();  
        for (int i = 0; i < len; i++) {  
            char codePoint = source.charAt(i);  
            if (!isNonEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情  
                return true;  
            }  
        }  
        return false;  
    }  
    
    /** 
     * 判断字符是否为普通字符（非Emoji） 
     * @param codePoint 检测的字符 
     */  
    public static boolean isNonEmojiCharacter(char codePoint) {  
        // Tests a single char, which never exceeds 0xFFFF, so the earlier ranges decide. Surrogate
        // halves 0xD800–0xDFFF and 0xFFFE–0xFFFF fall outside every range, so any character
        // outside the Basic Multilingual Plane counts as emoji. The same goes for control
        // characters other than tab, newline and carriage return.
        return (codePoint == 0x0) ||  
                (codePoint == 0x9) ||  
                (codePoint == 0xA) ||  
                (codePoint == 0xD) ||  
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||  
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||  
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));  
    } 
    
    private void createProgressDialogTitle(String title) {
    	// Reuses an existing dialog; dismissProgressDialog nulls the field so the next call builds
    	// a new one.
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
    		// If the activity is no longer valid the dismiss is skipped and the field keeps the
    		// dialog.
    		if (ConfigureUtil.isActivityValid(this)) {
    			mProgressDialog.dismiss();
    			mProgressDialog = null;
    		}
		}
    }

	private void setAllUserInfo() {
		// Only the name goes into the local record; modifyInfo set mUser.mRealName before sending.
		mUserInfo.setUserName(mUser.mRealName);
	}

	private void writeToDB() {
		mSaveIcon.saveToByte(mUserInfo, null, false);
	}

	private void saveInfo() {
		setAllUserInfo();
		writeToDB();
	}

    private void sendModifyBroadcast() { 
		// Broadcasts after a 300 ms sleep on a background thread; an exception there is swallowed
		// and no broadcast is sent.
		new Thread(){
			public void run() {
				super.run();
				try {
					Thread.sleep(300);
					Intent intent = new Intent();    
					intent.setAction("personalInfo_modify");     
					sendBroadcast(intent);
				} catch (Exception e2) {
				}
			}
			
		}.start();
    }

	private void modifyInfo() {
		// Each attempt starts at RESULT_CANCELED, so finish() reports RESULT_OK only after a
		// save succeeded.
		mResultCode = RESULT_CANCELED;
        if (!ConfigureUtil.checkNetworkConnection(ModifyNicknameActivity.this, mConstants.WIFITIPS1)) {
        	// Without network nothing is sent and mUser is left unchanged; the typed text stays in
        	// the field for a retry.
        	ToastShowMessage.showToastMessage(ModifyNicknameActivity.this, mConstants.WIFITIPS1);
        }else {
			// The typed text is copied into the request only when the request is about to be sent.
			mUser.mRealName = mNickname.getText().toString();
    		ConfigureUtil.hideSoftInput(ModifyNicknameActivity.this);
        	createProgressDialogTitle(Constants.getStringByID(ModifyNicknameActivity.this, R.string.waitting_save_info));
        	APIListener listener = new APIListener() {
				@Override
				public void onTokenInValide() {
					mPersonalApi.tokenInvalid(ModifyNicknameActivity.this, mProgressDialog);
				}

				@Override
				public void onResult(Object result) {
					saveInfo();
					dismissProgressDialog();
    				ToastShowMessage.showToastMessage(ModifyNicknameActivity.this, Constants.getStringByID(ModifyNicknameActivity.this, R.string.modify_success));
    				sendModifyBroadcast();
					mResultCode = RESULT_OK;
					if (isNeedExit) {
				        finish();
				        overridePendingTransition(R.anim.push_left_in,
				                R.anim.push_right_out);
					}else {
						// Refreshes mLocalUserInfo, which changeSaveButtonStatus compares the
						// field against.
						mLocalUserInfo = mUserInfoFromDb.getUserInfo();
					}
				}

				@Override
				public void onError(Object e) {
		        	// The field keeps the typed text, so pressing save again resends it.
		        	dismissProgressDialog();
    				ToastShowMessage.showToastMessage(ModifyNicknameActivity.this, e.toString());
				}
			};
			mPersonalApi.modifyUserInfo(mLocalUserInfo.uid, mLocalUserInfo.token, mUser, listener);
		}
	}

	@Override
	public void finish() {		
	    // Hides the keyboard before finishing, for both the back button and a successful save.
	    ConfigureUtil.hideSoftInput(this);
		setResult(mResultCode, mIntent);
		super.finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolback:
	        finish();
			break;
		case R.id.delete:
	        // Clearing fires the TextWatcher, which hides both the delete and the save icons.
	        mNickname.setText("");
			break;
		case R.id.save:
	        String nickName = mNickname.getText().toString();
			// Trims only for this check; modifyInfo sends the untrimmed text.
			if (TextUtils.isEmpty(nickName.trim())) {
	        	ToastShowMessage.showToastMessage(ModifyNicknameActivity.this, Constants.getStringByID(ModifyNicknameActivity.this, R.string.name_cannotbe_blank));
			}else {
				modifyInfo();
			}
			break;
		}
	}	
}
