package com.dream.personalinfo.netapi;

import static org.junit.Assert.assertEquals;

import com.dream.personalinfo.TestServer;
import com.dream.standin.StandInServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class PersonalApiTest {
	private StandInServer server;
	private PersonalApi api;

	/** Records the one callback that came. */
	private static class Answer implements APIListener {
		String how;
		Object value;

		public void onResult(Object obj) {
			how = "result";
			value = obj;
		}

		public void onError(Object obj) {
			how = "error";
			value = obj;
		}

		public void onTokenInValide() {
			how = "token";
		}

		Answer await() throws InterruptedException {
			TestServer.waitFor(() -> how != null, 10000);
			return this;
		}
	}

	@Before
	public void setUp() {
		server = TestServer.get();
		api = PersonalApi.getInstance(RuntimeEnvironment.getApplication());
	}

	private JSONObject login(String user, String password) throws InterruptedException {
		Answer a = new Answer();
		api.userLoginEncrypted(user, password, null, 0, a);
		assertEquals("result", a.await().how);
		return (JSONObject) a.value;
	}

	@Test
	public void loginAndProfileEditsRoundTrip() throws Exception {
		server.addUser("13800000001", "secret1");
		JSONObject login = login("13800000001", "secret1");
		int uid = login.getInt("uid");
		String token = login.getString("access_token");
		rbUser gender = new rbUser("", "", 1, 0, 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, uid);
		gender.mGender = 1;
		Answer a = new Answer();
		api.modifyUserInfo(uid, token, gender, a);
		assertEquals("result", a.await().how);
		// a second edit of another field leaves the gender as it is
		rbUser blood = new rbUser("", "", 1, 0, 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, uid);
		blood.mBloodType = "3";
		api.modifyUserInfo(uid, token, blood, a = new Answer());
		assertEquals("result", a.await().how);
		rbUser back = new rbUser(login("13800000001", "secret1"));
		assertEquals(1, back.mGender);
		assertEquals("3", back.mBloodType);
	}

	@Test
	public void unknownTokenReachesOnTokenInValide() throws Exception {
		server.addUser("13800000002", "secret2");
		int uid = login("13800000002", "secret2").getInt("uid");
		rbUser user = new rbUser("", "nick", 1, 0, 0, 0, "", 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, uid);
		Answer a = new Answer();
		api.modifyUserInfo(uid, "not-a-token", user, a);
		assertEquals("token", a.await().how);
	}

	@Test
	public void refusedRequestsGiveTheServersMessage() throws Exception {
		Answer a = new Answer();
		api.userLoginEncrypted("13800000003", "wrong", null, 0, a);
		assertEquals("error", a.await().how);
		assertEquals("用户名或密码错误", a.value.toString());
		// the districts and schools callers parse {"errno","msg"}
		api.getSchoolList(-1, -1, 999999, 1, a = new Answer());
		assertEquals("error", a.await().how);
		assertEquals(ErrorCode.ERROR_EMPTY_DATA, new JSONObject(a.value.toString()).getInt("errno"));
	}

	@Test
	public void serverThatDoesNotAnswerGivesVolleyErrorHelpersText() throws Exception {
		String hobby = BaseApi.GETHOBBY;
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		BaseApi.GETHOBBY = "http://127.0.0.1:" + closed.getLocalPort() + "/v1/interest/hobbies";
		try {
			Answer a = new Answer();
			api.getHobby(1, a);
			assertEquals("error", a.await().how);
			assertEquals(BaseApi.NoInternet, a.value);
		} finally {
			BaseApi.GETHOBBY = hobby;
		}
	}
}
