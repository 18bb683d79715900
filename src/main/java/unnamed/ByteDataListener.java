package unnamed;

/**
 * Receives downloaded data: the address, the bytes, a status (0 when read)
 * and an error text.
 */
public interface ByteDataListener {
    /**
     * Use data only when status is 0; otherwise read error.
     */
    void onData(String url, byte[] data, int status, String error);
}
