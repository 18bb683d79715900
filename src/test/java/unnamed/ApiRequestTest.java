/*
 * Drives real requests through SessionHandler against a local recording HTTP server and checks
 * both sides. The answers the requests parsed are compared with the parameters the server
 * recorded, and a signature is recomputed from those parameters. The tests share one session, the
 * waiter and a post id, and they run in name order, because each depends on what the earlier ones
 * left: a logs in, b finds a post, e expires the session, and f logs in again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Requests as the program sends them, through SessionHandler, against the
 * REST stand-in on 127.0.0.1: the login, signed calls whose XML answers come
 * back parsed into the requests, error_response codes, the session kept,
 * expired and taken up again, and a friends page left while the friends are
 * still being read.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ApiRequestTest {
    /**
     * Holds non-ASCII letters, the XML specials & < and >, and a character outside Latin-1, so
     * that UTF-8 encoding and XML escaping are exercised in both directions.
     */
    private static final String TEXT = "Gr\u00fc\u00dfe & <tags> \u2713";
    private static Waiter waiter;
    /**
     * Set by b from the first stream post and used by every later test.
     */
    private static String postId;

    @BeforeClass
    public static void setUp() throws Exception {
        ApiTestServer.start();
        waiter = new Waiter();
        // One SessionHandler with a fresh SessionStore; the waiter receives both request results
        // and auth events.
        SessionHandler.create(waiter, new SessionStore());
        SessionHandler.getInstance().addAuthListener(waiter);
    }

    @Test
    public void a_loginIsSignedWithTheAppSecretAndKeepsTheSession() throws Exception {
        SessionHandler.getInstance().connect("erik@example.com", "secret", true);
        assertEquals(0, waiter.awaitAuth(4));
        assertTrue(SessionHandler.getInstance().isConnected());
        assertEquals("100001", SessionHandler.getInstance().getUserId());

        Map<String, String> login = ApiTestServer.lastCall("facebook.auth.login");
        assertEquals("YOUR_API_KEY", login.get("api_key"));
        assertEquals("1.0", login.get("v"));
        assertEquals("erik@example.com", login.get("email"));
        // The server gets the signature recomputed from the recorded parameters and the app
        // secret, which shows that the login is signed before any session exists.
        assertEquals(ApiTestServer.signature(login, "YOUR_API_SECRET"), login.get("sig"));

        // The key, secret and user id must be persisted in Settings; otherwise test f could not
        // resume the session after a restart.
        assertEquals(SessionHandler.getInstance().getSessionKey(), Settings.getInstance().getSessionKey());
        assertEquals(SessionHandler.getInstance().getSecret(), Settings.getInstance().getSecret());
        assertEquals("100001", Settings.getInstance().getUserId());
        assertTrue(SessionHandler.getInstance().hasStoredSession());
    }

    @Test
    public void b_commentGoesOutSignedAndItsAnswerComesBack() throws Exception {
        FacebookStreamLoader stream = waiter.run(new FacebookStreamLoader(waiter, 5, false, false, false));
        assertEquals(0, stream.getCode());
        Vector posts = stream.getStreamPosts();
        assertTrue(posts.size() > 0);
        FeedPost first = (FeedPost) posts.elementAt(0);
        postId = first.getPostId();
        assertTrue(postId.length() > 0);
        // The author is looked up in the post's profile table, which the loader fills from the
        // profiles in the same answer.
        FacebookUser actor = (FacebookUser) first.profilesById.get(first.getAuthorId()); // from the answer's profiles
        assertEquals(first.getAuthorId(), actor.source.getUid());
        assertTrue(stream.getTimestamp() > 0);

        String uid = SessionHandler.getInstance().getUserId();
        AddCommentRequest add = waiter.run(new AddCommentRequest(waiter, uid, postId, TEXT));
        assertEquals(0, add.getCode());
        assertTrue(add.result.length() > 0);

        Map<String, String> call = ApiTestServer.lastCall("facebook.stream.addComment");
        assertEquals("YOUR_API_KEY", call.get("api_key"));
        assertEquals(SessionHandler.getInstance().getSessionKey(), call.get("session_key"));
        assertEquals("1.0", call.get("v"));
        assertTrue(Long.parseLong(call.get("call_id")) > 0);
        assertEquals(postId, call.get("post_id"));
        // The server decodes the form as ISO-8859-1, one char per byte, so the expected value is
        // the UTF-8 bytes of TEXT read the same way.
        assertEquals(new String(TEXT.getBytes("UTF-8"), "ISO-8859-1"), call.get("comment"));
        assertEquals(ApiTestServer.signature(call, SessionHandler.getInstance().getSecret()), call.get("sig"));

        CommentsRequest comments = waiter.run(new CommentsRequest(waiter, postId));
        assertEquals(0, comments.getCode());
        StreamComment newest = (StreamComment) comments.comments.elementAt(0);
        assertEquals(TEXT, newest.getText());
        assertEquals(add.result, newest.getCid());
        assertEquals(uid, newest.getFrom());
        long sent = Long.parseLong(call.get("call_id"));
        // The comments read comes after the add, and its larger call_id shows that call ids grow
        // from call to call.
        assertTrue(Long.parseLong(ApiTestServer.lastCall("facebook.stream.getComments").get("call_id")) > sent);
    }

    @Test
    public void c_errorResponseGivesItsErrorCode() throws Exception {
        // An unknown post id gets the server's own error code 100.
        assertEquals(100, waiter.run(new CommentsRequest(waiter, "no_such_post")).getCode());

        // A queued error_response answer yields its error_code, so 341 comes back as the request's
        // code.
        ApiTestServer.answerNext(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<error_response xmlns=\"http://api.facebook.com/1.0/\">"
                + "<error_code>341</error_code><error_msg>Feed action limit reached</error_msg><request_args list=\"true\"/></error_response>");
        assertEquals(341, waiter.run(new CommentsRequest(waiter, postId)).getCode());

        // Truncated XML yields 2001, and an HTTP 500 yields 2002, so parse failures and transport
        // failures stay apart.
        ApiTestServer.answerNext(200, "<stream_getComments_response><comment>");
        assertEquals(2001, waiter.run(new CommentsRequest(waiter, postId)).getCode());

        ApiTestServer.answerNext(500, "Internal Server Error");
        assertEquals(2002, waiter.run(new CommentsRequest(waiter, postId)).getCode());
    }

    @Test
    public void d_failuresReportedByValueAreSeen() throws Exception {
        String uid = SessionHandler.getInstance().getUserId();
        // A like answer of 0 gives code 1. The next call has nothing queued and goes to the
        // server, which gives 0.
        ApiTestServer.answerNext(200, "<stream_addLike_response xmlns=\"http://api.facebook.com/1.0/\">0</stream_addLike_response>");
        assertEquals(1, waiter.run(new AddLikeRequest(waiter, uid, postId)).getCode());
        assertEquals(0, waiter.run(new AddLikeRequest(waiter, uid, postId)).getCode());
        assertEquals(0, waiter.run(new RemoveLikeRequest(waiter, uid, postId)).getCode());

        // For markRead, an answer of 1 gives code 0 and an answer of 0 gives code 1, the same
        // mapping of values as for likes.
        ApiTestServer.answerNext(200, "<mailbox_markRead_response xmlns=\"http://api.facebook.com/1.0/\">1</mailbox_markRead_response>");
        assertEquals(0, waiter.run(new MarkReadRequest(waiter, "1")).getCode());
        ApiTestServer.answerNext(200, "<mailbox_markRead_response xmlns=\"http://api.facebook.com/1.0/\">0</mailbox_markRead_response>");
        assertEquals(1, waiter.run(new MarkReadRequest(waiter, "1")).getCode());
        assertEquals(0, waiter.run(new WallPostRequest(waiter, "100002", TEXT)).getCode());
    }

    @Test
    public void e_expiredSessionGives102AndIsNotTakenUpAgain() throws Exception {
        // Once the server expires its sessions, a signed call returns 102.
        ApiTestServer.standIn.expireSessions();
        assertEquals(102, waiter.run(new CommentsRequest(waiter, postId)).getCode());

        // A new SessionHandler with a new SessionStore acts like a restart that still finds the
        // stored session.
        Waiter restart = new Waiter();
        SessionHandler.create(restart, new SessionStore());
        SessionHandler.getInstance().addAuthListener(restart);
        assertTrue(SessionHandler.getInstance().hasStoredSession());
        SessionHandler.getInstance().resumeSession();
        // Both waits give 102, and afterwards the stored session is gone and nothing is connected,
        // so resumeSession does not try the expired key again.
        assertEquals(102, restart.awaitAuth(7));
        assertEquals(102, restart.awaitAuth(0));
        assertTrue(!SessionHandler.getInstance().hasStoredSession());
        assertTrue(!SessionHandler.getInstance().isConnected());
        // Later tests must wait on the waiter registered with the current SessionHandler.
        waiter = restart;
    }

    @Test
    public void f_keptSessionIsTakenUpAfterARestart() throws Exception {
        // Logs in again, because e removed the stored session.
        SessionHandler.getInstance().connect("erik@example.com", "secret", true);
        assertEquals(0, waiter.awaitAuth(4));
        String key = SessionHandler.getInstance().getSessionKey();

        Waiter restart = new Waiter();
        SessionHandler.create(restart, new SessionStore());
        SessionHandler.getInstance().addAuthListener(restart);
        SessionHandler.getInstance().resumeSession();
        // After another restart, resuming succeeds with the same key and session info, and the
        // next call is signed with that key.
        assertEquals(0, restart.awaitAuth(3));
        assertEquals(key, SessionHandler.getInstance().getSessionKey());
        assertEquals("100001", SessionHandler.getInstance().getSessionInfo().getUid());
        assertNotNull(SessionHandler.getInstance().getSessionInfo().getName(false));
        assertEquals(0, restart.run(new CommentsRequest(restart, postId)).getCode());
        assertEquals(key, ApiTestServer.lastCall("facebook.stream.getComments").get("session_key"));
    }

    @Test
    public void g_aFriendsPageLeftWhileTheFriendsAreReadEnds() throws Exception {
        FriendStore store = SessionHandler.getInstance().getHelper();
        // Marks the friend cache as busy so that the page request is still waiting when the
        // request is removed.
        store.syncing = true; // the friend cache is still reading
        try {
            final PagedLoader page = new PagedLoader(waiter, null, null, false);
            SessionHandler.getInstance().addRequest(page);
            Thread.sleep(1000);
            Thread leave = new Thread() {
                public void run() {
                    SessionHandler.getInstance().removeRequest(page); // as the friends tab does when it is left
                }
            };
            // The leaving thread is a daemon and join waits at most five seconds, so a removal
            // that blocks fails the assert instead of hanging the run.
            leave.setDaemon(true);
            leave.start();
            leave.join(5000);
            assertTrue("leaving waits for the friend cache", !leave.isAlive());
            // Waits for the removed page to end and report through the waiter.
            waiter.await(page);
        } finally {
            // Resets the flag even when an assert fails, so the shared FriendStore is not left
            // marked busy.
            store.syncing = false;
        }
    }
}
