/*
 * Decides from device network properties whether to warn about roaming. It returns false whenever
 * warnings are off or the home-network property is "true".
 */
package unnamed;

public final class RoamingChecker {
    public static boolean isRoaming(boolean displayRoamingWarnings, boolean allowNationalRoaming) {
        if (!displayRoamingWarnings) {
            return false;
        }
        String v_state = System.getProperty("com.sonyericsson.net.isonhomeplmn");
        if (v_state == null) {
            v_state = "";
        }
        // status becomes 1 only when the network status is none of "No Network", "Forbidden" or
        // "Unknown"; any other status gives no warning.
        int status = 0;
        if (v_state.equals("true")) {
            status = 0;
        } else {
            v_state = System.getProperty("com.sonyericsson.net.status");
            if (v_state == null) {
                v_state = "";
            }
            if (v_state.equals("No Network")) {
                status = 2;
            } else if (v_state.equals("Forbidden")) {
                status = 3;
            } else if (v_state.equals("Unknown")) {
                status = 4;
            } else {
                status = 1;
            }
        }
        if (status != 1) {
            return false;
        }
        // When national roaming is allowed, only a mismatch between the cmcc and mcc properties
        // counts as roaming.
        if (allowNationalRoaming) {
            v_state = System.getProperty("com.sonyericsson.net.cmcc");
            if (v_state == null) {
                v_state = "";
            }
            String mcc = System.getProperty("com.sonyericsson.net.mcc");
            if (mcc == null) {
                mcc = "";
            }
            if (!v_state.equals(mcc)) {
                return true;
            }
            return false;
        }
        return true;
    }
}
