// Stand-in for the JSR-211 (Content Handler API) class javax.microedition.content.Invocation (a
// request handed to the program by another application), with the members the program calls.
// Invocations are made by the stand-in Registry.
package javax.microedition.content;

public final class Invocation {

    public static final int OK = 5;

    private final String url;
    private final String type;
    private final String action;
    private String[] args;

    Invocation(String url, String type, String action, String[] args) {
        this.url = url;
        this.type = type;
        this.action = action;
        this.args = args;
    }

    public String getURL() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getAction() {
        return action;
    }

    public String[] getArgs() {
        return args;
    }

    public void setArgs(String[] args) {
        this.args = args == null ? new String[0] : args;
    }

    public String getInvokingAppName() {
        return "stand-in";
    }

    /**
     * Fixed false here; in JSR-211 the default is true.
     */
    public boolean getResponseRequired() {
        return false;
    }
}
