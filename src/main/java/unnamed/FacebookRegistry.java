package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import javax.microedition.content.Registry;

public final class FacebookRegistry extends ContentRequestHandler {
    private static FacebookRegistry instance = null;

    private FacebookRegistry() {
        String name = FbMIDlet.getInstance().getClass().getName();
        handlerId = name;
        if (server == null) {
            // A failed lookup is ignored and leaves server null, so no listener is set.
            try {
                server = Registry.getServer(handlerId);
            } catch (Exception ex) {
            }
        }
        if (server != null) {
            server.setListener(this);
        }
    }

    public static FacebookRegistry getInstance() {
        if (instance == null) {
            instance = new FacebookRegistry();
        }
        return instance;
    }

    protected final String[] handleInvocation(String url, String type, String[] args) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < args.length; i++) {

            buffer.append(args[i] + ",");
        }
        buffer.toString();
        if (url != null && type != null && url.startsWith("facebook://") && type.equals("facebook/action")) {
            String action = url.substring("facebook://".length());
            if (args.length > 0 && action.equals(args[0])) {
                if (action.equals("show_inbox")) {
                    notifyListeners(3, args);
                } else if (action.equals("show_friends_photos")) {
                    notifyListeners(4, args);
                } else if (action.equals("launched_from_folder")) {
                    notifyListeners(5, args);
                }
            }
        } else if (url != null && type != null && url.startsWith("file:///")) {
            if (type.equals("image/png") || type.equals("image/jpeg")) {
                notifyListeners(1, new String[]{"dummy", url, type});
            } else if (type.startsWith("video/")) {
                notifyListeners(2, new String[]{"dummy", url, type});
            }
        }
        return null;
    }
}
