/*
 * Models one parsed node, where getName and getTitle turn a null tag or text into "". The alias
 * getters delegate to getName, getTitle, getChildCount, getChild or findLoadedChild. Children are
 * looked up by position, by exact name among direct children, by name anywhere below, or as the
 * n-th case-insensitive match. copyFrom shares the attribute table and the child nodes, and equals
 * compares whole trees.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A node of the XML tree answered by the REST server: a tag, its text, its
 * attributes and its child nodes.
 */
public class ApiResponse {
    /**
     * May be null; readers go through getName.
     */
    public String tag;
    public String text;
    public Hashtable attributes;
    /**
     * Set by the constructor and by copyFrom; equals ignores it.
     */
    public ApiResponse parent;
    /**
     * Can hold null entries, since addChild accepts null; the name lookups skip them.
     */
    protected Vector children = new Vector();

    public ApiResponse() {
    }

    public ApiResponse(String tag, ApiResponse parent) {
        this.tag = tag;
        this.parent = parent;
    }

    public String getName() {
        return tag == null ? "" : tag;
    }

    /**
     * This and the next six getters return getName, so none of them yields null.
     */
    public final String getTag() {
        return getName();
    }

    public final String getTagName() {
        return getName();
    }

    public final String getMethod() {
        return getName();
    }

    public final String getMethodName() {
        return getName();
    }

    public final String getRootName() {
        return getName();
    }

    public final String getRootTag() {
        return getName();
    }

    public final String getType() {
        return getName();
    }

    public String getTitle() {
        return text == null ? "" : text;
    }

    /**
     * This and the next five return getTitle, so none yields null.
     */
    public final String getText() {
        return getTitle();
    }

    public final String getValue() {
        return getTitle();
    }

    public final String getBody() {
        return getTitle();
    }

    public final String getContent() {
        return getTitle();
    }

    public final String getStatus() {
        return getTitle();
    }

    public final String getResponseId() {
        return getTitle();
    }

    public Hashtable getProperties() {
        return attributes;
    }

    /**
     * Null when there is no attribute table or no such key.
     */
    public String getProperty(String key) {
        Hashtable properties = getProperties();
        return properties == null ? null : (String) properties.get(key);
    }

    public int getChildCount() {
        return children.size();
    }

    public final int getItemCount() {
        return getChildCount();
    }

    public final int getCount() {
        return getChildCount();
    }

    public final int getSize() {
        return getChildCount();
    }

    /**
     * An index out of range gives null instead of an exception, the same result as a null entry.
     */
    public ApiResponse getChild(int index) {
        if (index < 0 || index >= children.size()) {
            return null;
        }
        return (ApiResponse) children.elementAt(index);
    }

    public final ApiResponse getChildAt(int index) {
        return getChild(index);
    }

    public final ApiResponse getItem(int index) {
        return getChild(index);
    }

    public final ApiResponse getChild(String name) {
        return findLoadedChild(name);
    }

    public final ApiResponse getChildByName(String name) {
        return findLoadedChild(name);
    }

    // direct child with the given name
    public ApiResponse findLoadedChild(String name) {
        for (int i = 0; i < children.size(); i++) {
            ApiResponse child = (ApiResponse) children.elementAt(i);
            // compareTo makes the match exact and case-sensitive; the first match in order wins.
            if (child != null && child.getName().compareTo(name) == 0) {
                return child;
            }
        }
        return null;
    }

    // first node with the given name below this one
    public ApiResponse findChild(String name) {
        // Direct children are checked before any subtree, then each child's subtree in order,
        // depth first. For children A (holding X) and X, the direct X is returned.
        ApiResponse result = findLoadedChild(name);
        for (int i = 0; result == null && i < getChildCount(); i++) {
            ApiResponse child = getChild(i);
            if (child != null) {
                result = child.findChild(name);
            }
        }
        return result;
    }

    // the index-th child with the given name
    public ApiResponse findChildAt(String name, int index) {
        int count = getChildCount();
        // The index is checked against all children, not only matching ones, so an index at or
        // past getChildCount returns null at once.
        if (index < 0 || index >= count) {
            return null;
        }
        for (int i = 0; i < count; i++) {
            ApiResponse child = getChild(i);
            if (child != null && child.getName().equalsIgnoreCase(name)) {
                // Case-insensitive, unlike findLoadedChild. For children [a, b, a] and index 1,
                // the first a lowers index to 0 and the second a is returned.
                if (index-- <= 0) {
                    return child;
                }
            }
        }
        return null;
    }

    public final void addChild(ApiResponse child) {
        children.addElement(child);
    }

    public void copyFrom(ApiResponse node) {
        tag = node.tag;
        text = node.text;
        attributes = node.attributes;
        parent = node.parent;
        // A fresh Vector means adding children to one copy leaves the other alone, though the
        // child nodes and attribute table are shared.
        children = new Vector();
        for (int i = 0; i < node.children.size(); i++) {
            children.addElement(node.children.elementAt(i));
        }
    }

    // nothing to do: the tree is complete once read
    public final void parse() {
    }

    /**
     * Compares name, text, attributes and, recursively, the children in order; parent is ignored
     * and a null tag or text equals "".
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ApiResponse)) {
            return false;
        }
        ApiResponse other = (ApiResponse) o;
        if (!getName().equals(other.getName()) || !getTitle().equals(other.getTitle())) {
            return false;
        }
        Hashtable a = getProperties(), b = other.getProperties();
        int sizeA = a == null ? 0 : a.size(), sizeB = b == null ? 0 : b.size();
        if (sizeA != sizeB) {
            return false;
        }
        if (a != null) {
            for (Enumeration e = a.keys(); e.hasMoreElements();) {
                Object key = e.nextElement();
                // Equal sizes plus every key of a matching in b means b holds the same keys; a key
                // missing from b gives null and fails here.
                if (!a.get(key).equals(b.get(key))) {
                    return false;
                }
            }
        }
        int count = getChildCount();
        if (count != other.getChildCount()) {
            return false;
        }
        for (int i = 0; i < count; i++) {
            ApiResponse child = getChild(i), otherChild = other.getChild(i);
            // A null child equals only a null child at the same index.
            if (child == null ? otherChild != null : !child.equals(otherChild)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A constant keeps the hashes of equal trees equal whatever their contents.
     */
    public int hashCode() {
        return 2;
    }
}
