package unnamed;

import com.sonyericsson.fb.FbMIDlet;

import javax.microedition.content.Registry;

public final class FacebookRegistry extends ContentRequestHandler {
    private static FacebookRegistry instance = null;

    private FacebookRegistry() {
        String name = FbMIDlet.getInstance().getClass().getName();
        handlerId = name;
        if (server == null) {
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

    protected final String[] handleInvocation(String p_types, String p_targetname, String[] p_subtypes) {
        StringBuffer buffer = new StringBuffer();
        int v_i;
        for (v_i = 0; v_i < p_subtypes.length; v_i++) {
            buffer.append(p_subtypes[v_i] + ",");
        }
        buffer.toString();
        if (p_types != null && p_targetname != null && p_types.startsWith("facebook://") && p_targetname.equals("facebook/action")) {
            String action = p_types.substring("facebook://".length());
            if (p_subtypes.length > 0 && action.equals(p_subtypes[0])) {
                if (action.equals("show_inbox")) {
                    notifyListeners(3, p_subtypes);
                } else if (action.equals("show_friends_photos")) {
                    notifyListeners(4, p_subtypes);
                } else if (action.equals("launched_from_folder")) {
                    notifyListeners(5, p_subtypes);
                }
            }
        } else if (p_types != null && p_targetname != null && p_types.startsWith("file:///")) {
            if (p_targetname.equals("image/png") || p_targetname.equals("image/jpeg")) {
                notifyListeners(1, new String[]{"dummy", p_types, p_targetname});
            } else if (p_targetname.startsWith("video/")) {
                notifyListeners(2, new String[]{"dummy", p_types, p_targetname});
            }
        }
        return null;
    }
}
