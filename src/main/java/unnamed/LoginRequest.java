/*
 * Performs a blocking login call. It builds a signed parameter table, posts it over HTTP and
 * parses the reply through the ParseHandler callbacks. It then leaves the outcome in errorCode and
 * notifies the listener once. The callbacks share currentKey and loggedIn to decide which
 * element's text goes into userId, sessionKey, secret and expiresIn. Codes are 0 on success, 2001
 * for a parse failure, 2002 for no reply, 2003 when the reply lacks the login element, 2004 for
 * cancellation, or a value read from an error_code element.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

public final class LoginRequest extends ApiRequest implements ParseHandler {
    private String email = "";
    private String password = "";
    private boolean loggedIn = false;
    /**
     * Name of the element whose text is being read; when empty, incoming text is ignored.
     */
    private String currentKey = "";
    public String userId = "";
    public String sessionKey = "";
    public String secret = "";
    public int expiresIn = 0;

    public LoginRequest(String email, String password, RequestStatusListener listener) {
        this.email = email;
        this.password = password;
        this.listener = listener;
        super.errorCode = 2003;
    }

    public final void execute() {
        Hashtable<String, String> hashtable = new Hashtable<String, String>();
        hashtable.put("method", "facebook.auth.login");
        hashtable.put("api_key", "YOUR_API_KEY");
        hashtable.put("email", TextCodec.toUtf8(this.email));
        hashtable.put("password", TextCodec.toUtf8(password));
        hashtable.put("v", "1.0");
        // The signature is computed before sig is put, so it covers only the other five
        // parameters.
        hashtable.put("sig", SessionHandler.getInstance().signParams(hashtable, "YOUR_API_SECRET"));
        HttpConnection conn = null;
        byte[] array = null;
        if (cancelled) {
            super.errorCode = 2004;
        } else {
            try {
                // Every exception from opening, sending or receiving is swallowed and leaves array
                // null. The request then ends with 2002, or with 2004 if it was cancelled in the
                // meantime.
                conn = (HttpConnection) Connector.open(FacebookSettings.getInstance().getLoginUrl(), 3, true);
                super.transport = new HttpTransport(conn);
                super.transport.send(hashtable, true);
                array = super.transport.receive();
            } catch (IllegalArgumentException ex) {
            } catch (ConnectionNotFoundException ex2) {
            } catch (IOException ex3) {
            } catch (SecurityException ex4) {
            } catch (Exception ex5) {
            } finally {
                if (conn != null) {
                    try {
                        conn.close();
                    }
                    catch (IOException ex6) {
                    }
                }
            }
        }
        if (array == null) {
            if (cancelled) {
                super.errorCode = 2004;
            } else {
                super.errorCode = 2002;
            }
        } else if (cancelled) {
            super.errorCode = 2004;
        } else {
            final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
            try {
                new ResponseParser().parse(byteArrayInputStream, this);
                // Success is set after parsing, so a parsed error_code is overwritten with 0
                // whenever the login element was also seen.
                if (this.loggedIn) {
                    super.errorCode = 0;
                }
            }
            catch (Exception ex) {
                super.errorCode = 2001;
            }
        }
        // After cancel the listener is null here, so it is not notified a second time.
        if (super.listener != null) {
            super.listener.onLoaded(this);
        }
    }

    public final void startDocument() {
    }

    public final void endDocument() {
    }

    /**
     * The four session fields are tracked only after the login element has opened; error_code is
     * tracked regardless.
     */
    public final void startElement(String tag, Hashtable attributes) {
        if (tag.equalsIgnoreCase("auth_login_response")) {
            this.loggedIn = true;
        } else if (this.loggedIn && tag.equalsIgnoreCase("session_key")) {
            this.currentKey = "session_key";
        } else if (this.loggedIn && tag.equalsIgnoreCase("uid")) {
            this.currentKey = "uid";
        } else if (this.loggedIn && tag.equalsIgnoreCase("secret")) {
            this.currentKey = "secret";
        } else if (this.loggedIn && tag.equalsIgnoreCase("expires")) {
            this.currentKey = "expires";
        } else if (tag.equalsIgnoreCase("error_code")) {
            this.currentKey = "error_code";
        }
    }

    public final void endElement(final String tag) {
        // Only closing the tracked element clears the key, so text inside an untracked nested
        // element is still stored under it.
        if (this.currentKey.equalsIgnoreCase(tag)) {
            this.currentKey = "";
        }
    }

    public final void characters(final String text) {
        if (this.loggedIn && this.currentKey.equals("session_key")) {
            this.sessionKey = text;
        } else if (this.loggedIn && this.currentKey.equalsIgnoreCase("uid")) {
            this.userId = text;
        } else if (this.loggedIn && this.currentKey.equalsIgnoreCase("secret")) {
            this.secret = text;
        } else if (this.loggedIn && this.currentKey.equalsIgnoreCase("expires")) {
            // A non-numeric expires value is ignored, and expiresIn keeps its previous value.
            try {
                this.expiresIn = Integer.parseInt(text);
            }
            catch (NumberFormatException ex) {
            }
        } else if (this.currentKey.equals("error_code")) {
            try {
                super.errorCode = Integer.parseInt(text);
            }
            catch (NumberFormatException ex2) {
            }
        }
    }

    public final void cancel() {
        super.cancel();
        if (super.listener != null) {
            // The listener is detached before it is called, so an execute that finishes later
            // finds it null and does not report again.
            final RequestStatusListener listener = super.listener;
            super.listener = null;
            super.errorCode = 2004;
            listener.onLoaded(this);
        }
    }
}
