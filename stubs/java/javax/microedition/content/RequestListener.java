// Stand-in for the JSR-211 (Content Handler API) interface javax.microedition.content.RequestListener.
package javax.microedition.content;

public interface RequestListener {

    void invocationRequestNotify(ContentHandlerServer handler);
}
