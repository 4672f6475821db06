/*
 * Tests the app's three request paths under Robolectric against a local MockWebServer. The
 * asynchronous HTTPManager.execute and queryPost report through one shared listener, while the
 * blocking BaseExecuter.execute returns the body or throws RequestFailedException. The listener
 * turns each callback into a string on a blocking queue. Each async helper waits for one such
 * string, and the tests compare it.
 */
package com.calmetia.horoscope.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Runs the three jobs through HTTPManager and BaseExecuter, as an app calls them, against a local
 * MockWebServer.
 */
@RunWith(RobolectricTestRunner.class)
public class HTTPManagerTest {

    /**
     * As a JUnit rule the server starts before each test and shuts down after it; each enqueued
     * response answers one incoming request, in order.
     */
    @Rule
    public MockWebServer server = new MockWebServer();

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Callbacks can arrive on a pool thread, so a blocking queue lets the test thread wait in poll
     * until one is added.
     */
    private final BlockingQueue<String> outcomes = new LinkedBlockingQueue<>();
    /**
     * False by default; when a test sets it, onSuccess throws JSONException for a non-JSON body
     * before recording success, so the outcome shows how the caller handles that exception.
     */
    private boolean parseJson;

    private final BaseResponseListner listner = new BaseResponseListner() {
        @Override
        public void onSuccess(int code, String response) throws JSONException {
            if (parseJson) {
                new JSONObject(response);
            }
            // For example, code 7 and body "aries" give "success 7 aries", which lets tests see
            // the body after the caller trimmed it.
            outcomes.add("success " + code + " " + response);
        }

        @Override
        public void onError(String error, int responseCode, int reqCode) {
            // For example, a 404 on the request with code 7 gives "error Failed 404 7".
            outcomes.add("error " + error + " " + responseCode + " " + reqCode);
        }
    };

    private String url() {
        return server.url("/feed").toString();
    }

    /**
     * Taking the URL before shutdown leaves an address whose port no longer accepts connections.
     */
    private String unreachableUrl() throws Exception {
        String url = url();
        server.shutdown();
        return url;
    }

    private void respond(int status, String body) {
        server.enqueue(new MockResponse().setResponseCode(status).setBody(body));
    }

    /** J1: HTTPManager.execute(BaseRequest) on the pool. */
    private String request(final String url) throws Exception {
        new HTTPManager(context).execute(new BaseRequest() {
            public int getCode() { return 7; }
            public BaseResponseListner getResponceListner() { return listner; }
            public String getURL() { return url; }
        });
        // poll returns null if no callback arrives within ten seconds, so a missing callback fails
        // the assertion instead of hanging the test.
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    /** J2: HTTPManager.queryPost on the pool. */
    private String query(String url) throws Exception {
        new HTTPManager(context).queryPost(9, url, listner);
        return outcomes.poll(10, TimeUnit.SECONDS);
    }

    /** J3: the blocking BaseExecuter.execute(url); returns the exception it throws. */
    private RequestFailedException fetchFailure(String url) {
        try {
            BaseExecuter.getInstance(context).execute(url);
        } catch (RequestFailedException e) {
            return e;
        }
        // fail throws AssertionError, so the following return only satisfies the compiler.
        fail("no RequestFailedException");
        return null;
    }

    @Test
    public void requestReportsTrimmedBodyWithItsCode() throws Exception {
        respond(200, "  aries  ");
        assertEquals("success 7 aries", request(url()));
    }

    @Test
    public void queryPostReportsTrimmedBodyWithItsCode() throws Exception {
        respond(200, " taurus\n");
        assertEquals("success 9 taurus", query(url()));
    }

    @Test
    public void blockingExecuteReturnsBody() throws Exception {
        respond(200, "gemini");
        String url = url();
        assertEquals("gemini", BaseExecuter.getInstance(context).execute(url));
        // Also checks that the blocking call logs the requested URL under the tag BaseExecuter.
        assertTrue(ShadowLog.getLogsForTag("BaseExecuter").stream().anyMatch(l -> l.msg.equals("Req : " + url)));
    }

    @Test
    public void otherStatusIsReportedAsError() throws Exception {
        respond(404, "missing");
        assertEquals("error Failed 404 7", request(url()));
        respond(404, "missing");
        // The two async paths use different error texts, "Failed" and "Request Failed", and each
        // echoes its own request code.
        assertEquals("error Request Failed 404 9", query(url()));
        respond(404, "missing");
        RequestFailedException e = fetchFailure(url());
        assertEquals(404, e.resCode);
        // A bad status carries no cause exception.
        assertNull(e.e);
    }

    @Test
    public void onlyAsyncRequestTakesA2xxOtherThan200() throws Exception {
        respond(201, "cancer");
        // Only the async request treats 201 as success; queryPost and the blocking call reject it.
        assertEquals("success 7 cancer", request(url()));
        respond(201, "cancer");
        assertEquals("error Request Failed 201 9", query(url()));
        respond(201, "cancer");
        assertEquals(201, fetchFailure(url()).resCode);
    }

    @Test
    public void bodyTheListenerCannotParseIsReportedAsError() throws Exception {
        parseJson = true;
        respond(200, "virgo");
        assertEquals("error Failed 200 7", request(url()));
        respond(200, "virgo");
        String queried = query(url());
        // queryPost reports the parse failure with -1 and an unfixed message, while request
        // reports "Failed" with the real status 200.
        assertTrue(queried, queried.startsWith("error ") && queried.endsWith(" -1 9"));
    }

    @Test
    public void unreachableServerIsReportedAsConnectionError() throws Exception {
        String url = unreachableUrl();
        // Each path signals an unreachable server differently: request uses 0, queryPost -1, and
        // the blocking call -560 with a cause attached.
        assertEquals("error Please Connect your Internet 0 7", request(url));
        String queried = query(url);
        assertTrue(queried, queried.startsWith("error ") && queried.endsWith(" -1 9"));
        RequestFailedException e = fetchFailure(url);
        assertEquals(-560, e.resCode);
        assertNotNull(e.e);
    }
}
