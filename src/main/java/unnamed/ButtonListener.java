/*
 * Callback interface that hands a NoticeScreen to its implementer through onResult.
 */
package unnamed;

public interface ButtonListener
{
    void onResult(final NoticeScreen button);
}
