/*
 * Checks that a request to a port where nothing listens ends in onError with BaseApi.NoInternet.
 */
package com.dream.personalinfo.netapi;

import static org.junit.Assert.assertEquals;

import com.dream.personalinfo.TestServer;
import com.dream.personalinfo.TestServer.Answer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
public class PersonalApiTest {

	@Test
	public void serverThatDoesNotAnswerGivesVolleyErrorHelpersText() throws Exception {
		TestServer.get();
		PersonalApi api = PersonalApi.getInstance(RuntimeEnvironment.getApplication());
		String hobby = BaseApi.GETHOBBY;
		// Binding and then closing a socket gives a local port that is free, so the connection is
		// refused.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		BaseApi.GETHOBBY = "http://127.0.0.1:" + closed.getLocalPort() + "/v1/interest/hobbies";
		try {
			Answer a = new Answer();
			api.getHobby(1, a);
			assertEquals("error", a.await().how);
			assertEquals(BaseApi.NoInternet, a.value);
		} finally {
			// GETHOBBY is static, so the URL is restored in finally for the tests that run later.
			BaseApi.GETHOBBY = hobby;
		}
	}
}
