package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.file.FileConnection;

/**
 * Read-only tree node backed by a packed byte image. While data is non-null the node decodes its
 * name, title, properties and children from the image on first use and caches them in the base
 * fields. With data null it behaves as a plain ApiResponse. Layout: the 4 header bytes and a
 * 2-byte version, then the node records in breadth-first order, the UTF-8 string bytes, one 6-byte
 * entry (4-byte offset, 2-byte length) per string, a 4-byte string count, and the 4 footer bytes.
 * All numbers are big-endian.
 */
public final class PackedResource extends ApiResponse {

    private static final byte[] HEADER = { 0x1B, 'X', 'M', 'L' };
    private static final byte[] FOOTER = { 'L', 'M', 'X', 0x1B };

    /**
     * The header bytes plus the 2-byte version, so the root record always starts at offset 6.
     */
    private static final int HEADER_LENGTH = HEADER.length + 2;
    private static final int FOOTER_LENGTH = FOOTER.length;
    private static final int MIN_LENGTH = HEADER_LENGTH + FOOTER_LENGTH;

    /**
     * Writes node and its subtree in the packed layout. Returns false if the stream cannot be
     * opened or if any write or the flush fails. Once the stream is opened it is closed in every
     * case.
     */
    public static boolean save(final ApiResponse node,
                               final FileConnection file) {
        // Open the output file.
        OutputStream output = null;

        try {
            output = file.openOutputStream();
            if (output != null)
                output = new BufferedOutput(output, (byte) 0);
        } catch (final Throwable t) {}
        if (output == null)
            return false;

        // Write the file header.
        boolean success = writeHeader(output);

        // Write the resource tree.
        if (success)
            success = writeTree(node, output, HEADER_LENGTH);

        // Write the file footer.
        if (success)
            success = writeFooter(output);

        // A failed flush fails the save, since buffered bytes may not have reached the file. A
        // failed close is ignored.
        try {
            output.flush();
        } catch (final Throwable t) {
            success = false;
        }

        try {
            output.close();
        } catch (final Throwable t) {}
        return success;
    }

    private static boolean writeHeader(final OutputStream output) {
        try {
            output.write(HEADER);
            writeShort((short) 3, output);
        } catch (final Throwable t) {
            return false;
        }
        return true;
    }

    private static boolean writeFooter(final OutputStream output) {
        try {
            output.write(FOOTER);
        } catch (final Throwable t) {
            return false;
        }
        return true;
    }

    /**
     * Records are written in the same FIFO order in which their offsets are handed out, so each
     * offset written into a parent is exactly where that child's record lands. When the queue
     * empties, nextChildOffset points just past the last record, which is where the string bytes
     * begin.
     */
    private static synchronized boolean writeTree(final ApiResponse root,
                                                  final OutputStream output,
                                                  int pos) {
        // Prepare the string reference table and the ordered string list.
        final Hashtable stringRefs = new Hashtable();
        final Vector stack = new Vector();
       
        // Prepare the offset of the first child node.
        int nextChildOffset = pos + nodeSize(root);

        // Prepare the node queue containing the root node.
        final Vector queue = new Vector();
        queue.addElement(root);

        boolean success = true;
        while (!queue.isEmpty() && success) {
            final ApiResponse node = (ApiResponse) queue.firstElement();
            queue.removeElementAt(0);

            try {
                // Write the node name, title, and property count.
                writeInt(internString(node.getName(), stringRefs, stack), output);
                writeInt(internString(node.getTitle(), stringRefs, stack), output);
                final Hashtable properties = node.getProperties();
                // Counts are stored in 16 bits, so a node must have fewer than 32768 properties
                // and fewer than 32768 children.
                final short propertyCount =
                    properties == null ? 0 : (short) properties.size();
                writeShort(propertyCount, output);

                // Write the number of child nodes.
                final short childCount = (short) node.getChildCount();
                writeShort(childCount, output);

                // Write the positions of all sub nodes.
                for (int i = 0; i < childCount; ++i) {
                    // Write the next child position.
                    final ApiResponse child = node.getChild(i);
                    writeInt(nextChildOffset, output);
                    queue.addElement(child);

                    // Update the next offset.
                    nextChildOffset += nodeSize(child);
                }

                // Write all properties.
                if (properties != null) {
                    // Write all properties.
                    final Enumeration keys = properties.keys();
                    while (keys.hasMoreElements()) {
                        // Write key/value pairs.
                        final String key = (String) keys.nextElement();
                        final String value = (String) properties.get(key);
                        writeInt(internString(key, stringRefs, stack), output);
                        writeInt(internString(value, stringRefs, stack), output);
                    }
                }
            } catch (final Throwable t) {
                success = false;
            }
        }

        // Write the string table.
        if (success)
            success = writeStrings(stack, output, nextChildOffset);
        return success;
    }

    /**
     * Strings go out in reference order, so entry i describes reference i + 1. position must be
     * the offset of the first string byte, and each entry's offset is the running sum of the
     * earlier lengths. Lengths are kept in 16 bits, so each encoded string must stay under 32768
     * bytes.
     */
    private static boolean writeStrings(final Vector stack,
                                        final OutputStream output,
                                        final int position) {
        boolean success = true;

        try {
            // Write the strings and collect the positions and lengths.
            final short[] lengths = new short[stack.size()];
            for (int i = 0; i < lengths.length; ++i) {
                // Write the UTF-8 data.
                final String string = (String) stack.elementAt(i);
                final byte[] data = string.getBytes("UTF-8");
                output.write(data);
                lengths[i] = (short) data.length;
            }

            // Write the lengths table.
            int currentPosition = position;
            for (int i = 0; i < lengths.length; ++i) {
                final short currentLength = lengths[i];
                writeInt(currentPosition, output);
                writeShort(currentLength, output);
                currentPosition += currentLength;
            }

            // Write the number of strings.
            writeInt(lengths.length, output);
        } catch (final Throwable t) {
            success = false;
        }

        return success;
    }

    /**
     * Reference 0 stands for a null or empty string and is never allocated. Other references start
     * at 1 and equal the string's index in stack plus one; readString relies on this when it
     * indexes the entry table by reference - 1. A repeated string reuses its first reference.
     */
    private static int internString(final String s,
                                    final Hashtable stringRefs,
                                    final Vector stack) {
        // Return the null string reference if necessary.
        if (s == null || s.length() == 0)
            return 0;

        // Check if the string is already stored.
        Integer reference = (Integer) stringRefs.get(s);
        if (reference == null) {
            // Allocate the string reference.
            reference = new Integer(stringRefs.size() + 1);
            stringRefs.put(s, reference);
            stack.addElement(s);
        }
        return reference.intValue();
    }

    /**
     * Record size in bytes: 12 for the name reference, title reference and the two counts, plus 4
     * per child offset and 8 per key/value pair. For 3 children and 2 properties: 12 + 12 + 16 =
     * 40. This must match what writeTree emits, or every later offset shifts.
     */
    private static int nodeSize(final ApiResponse node) {
        final Hashtable properties = node.getProperties();
        return 12 + (node.getChildCount() << 2) +
               (properties == null ? 0 : (properties.size() * 2) << 2);
    }

    public static PackedResource load(final FileConnection file) {
        // Read the file length.
        long length;
        try {
            length = file.fileSize();
        } catch (final Throwable t) {
            return null;
        }
        // Files over 2048 * 2048 = 4,194,304 bytes are refused, because the whole file is read
        // into one array.
        if (length < HEADER_LENGTH || length > (2048 * 2048))
            return null;

        // Open the file stream for reading.
        InputStream stream;
        try {
            stream = file.openInputStream();
        } catch (final Throwable t) {
            return null;
        }

        // Load the entire contents of the file.
        final byte[] data = new byte[(int) length];
        long offset = 0;
        boolean success = true;
        while (offset < length && success) {
            try {
                final long read =
                    stream.read(data, (int) offset, (int) (length - offset));
                // A read that returns zero or end of stream before length bytes have arrived fails
                // the load.
                if (read > 0)
                    offset += read;
                else
                    success = false;
            } catch (final Throwable t) {
                success = false;
            }
        }

        // Close the input stream.
        try {
            stream.close();
        } catch (final Throwable t) {}

        // Check if the file is valid.
        if (success) {
            // Check the file header and footer.
            short version = -1;
            // Data shorter than header plus footer cannot be checked. It keeps version -1 and
            // fails the version test.
            if (data.length >= MIN_LENGTH) {
                // Verify the header bytes.
                boolean valid = true;
                for (int i = 0; i < HEADER.length && valid; ++i)
                    if (data[i] != HEADER[i])
                        valid = false;

                // Verify the footer bytes.
                for (int i = 0; i < FOOTER.length && valid; ++i)
                    if (data[data.length - FOOTER.length + i] != FOOTER[i])
                        valid = false;

                if (valid) {
                    // Read the version code.
                    final int versionOffset = HEADER.length;
                    // Big-endian 16-bit version following the four header bytes. Only version 3 is
                    // accepted.
                    version = (short) (((data[versionOffset] & 0xFF) << 8) |
                                       (data[versionOffset + 1] & 0xFF));
                }
            }

            // Verify the version code.
            success = (version == 3);
        }

        // Check if the load operation was successful.
        if (success)
            return new PackedResource(data, HEADER_LENGTH, null, null);
        return null;
    }

    private short readShort(final int i) {
        return (short) (((data[i] & 0xFF) << 8) | (data[i + 1] & 0xFF));
    }

    private int readInt(final int i) {
        return (((data[i] & 0x00FF) << 24) | ((data[i + 1] & 0xFF) << 16) |
                ((data[i + 2] & 0xFF) << 8) | (data[i + 3] & 0xFF));
    }

    private static void writeShort(final short n, final OutputStream output)
                                   throws IOException {
        output.write((n >>> 8) & 0xFF);
        output.write(n & 0xFF);
    }

    private static void writeInt(final int n, final OutputStream output)
                                 throws IOException {
        output.write(n >>> 24);
        output.write((n >>> 16) & 0xFF);
        output.write((n >>> 8) & 0xFF);
        output.write(n & 0xFF);
    }

    public PackedResource() {}
    
    /**
     * Children share the parent's data array and StringHolder, so each string in a file is decoded
     * at most once, whichever node asks for it.
     */
    private PackedResource(final byte[] data, final int offset,
                           final StringHolder strings,
                           final PackedResource parent) {
        super(null, parent);
        this.data = data;
        this.offset = offset;
        this.strings = strings == null ? new StringHolder() : strings;
    }

    /**
     * References are shared, not duplicated. Both nodes then read the same image, string cache and
     * decoded header.
     */
    public final void copyFrom(final PackedResource node) {
        // Copy the base properties of the node.
        super.copyFrom(node);

        // Copy the data properties for the node.
        data = node.data;
        offset = node.offset;
        strings = node.strings;
        bounds = node.bounds;
    }

    /**
     * Checks direct children first, then searches each child's subtree in order. A miss can decode
     * much of the tree.
     */
    public final ApiResponse findChild(final String name) {
        // Check if the node has been expanded.
        if (data == null)
            return super.findChild(name);

        // Get the number of child nodes.
        final int count = getChildCount();
        if (count <= 0)
            return null;

        // Scan for the first child with a matching name.
        ApiResponse result = findLoadedChild(name);
        if (result == null)
            for (int i = 0; i < count && result == null; ++i) {
                // Check if the child contains the result.
                final ApiResponse child = getChild(i);
                if (child != null)
                    result = child.findChild(name);
            }
        return result;
    }

    public final String getName() {
        // Check if the node has been expanded.
        if (data == null)
            return super.getName();

        // Load the bounds from the stream.
        if (!readHeader())
            return "";
        else if (bounds.x <= 0) // The name is empty if the reference is invalid.
            return "";

        // Check if the string has already been read.
        String result = super.getName();
        // A cached empty name counts as unread, so it is decoded again on each call.
        if (result == null || result.length() == 0)
            result = tag = readString(bounds.x);
        return result;
    }

    public final String getTitle() {
        // Check if the node has been expanded.
        if (data == null)
            return super.getTitle();

        // Load the bounds from the stream.
        if (!readHeader())
            return "";
        else if (bounds.y <= 0) // The title is empty if the reference is invalid.
            return "";

        // Check if the string has already been read.
        String result = super.getTitle();
        if (result == null || result.length() == 0)
            result = text = readString(bounds.y);
        return result;
    }

    public final Hashtable getProperties() {
        // Return the properties if they are already loaded.
        final Hashtable properties = super.getProperties();
        if (properties != null)
            return properties;
        else if (data == null) // Only packed nodes can load properties.
            return null;

        // Load the bounds from the stream.
        if (!readHeader())
            return null;
        else if (bounds.width <= 0) // Exit if there are no properties.
            return null;

        // Skip the node header and the child offsets.
        int offset = this.offset + 12 + (bounds.height << 2);
        boolean success = true;

        // Read the complete set of properties.
        Hashtable result = new Hashtable(bounds.width);
        // Each pair is two 4-byte string references. If any pair runs past the data, the whole set
        // is discarded and nothing is cached, so a later call tries again.
        for (int i = 0; i < bounds.width && success; ++i)
            if (hasRange(offset, 8)) {
                final int key = readInt(offset);
                offset += 4;
                final int value = readInt(offset);
                offset += 4;
                result.put(readString(key), readString(value));
            } else
                success = false;

        if (!success)
            result = null;
        else
            this.attributes = result;
        return result;
    }

    public final String getProperty(final String key) {
        final Hashtable properties = getProperties();
        return properties == null ? null : (String) properties.get(key);
    }

    public final ApiResponse findLoadedChild(final String name) {
        // Attempt to locate the child with the base method.
        ApiResponse result = super.findLoadedChild(name);
        if (result != null)
            return result;

        // Check if the node has been expanded.
        if (data == null)
            return null;

        // Scan the remaining children for a matching name.
        final int count = getChildCount();
        // Loaded children were already checked by the base method, so only the remaining children
        // are decoded and compared.
        for (int i = super.getChildCount(); i < count; ++i) {
            // Check the name of the child.
            final ApiResponse child = getChild(i);
            if (child != null && child.getName().compareTo(name) == 0)
                return child;
        }
        return null;
    }

    public final ApiResponse getChild(final int index) {
        // Check if the child node is already loaded.
        ApiResponse result;
        if (index < super.getChildCount()) {
            result = super.getChild(index);
            if (result != null)
                return result;
        }

        // Check if the node has been expanded.
        if (data == null)
            return null;

        // Ensure that the index is in range.
        final int count = getChildCount();
        if (index < 0 || index >= count)
            return null;

        // Decode and return the child node.
        final int base = offset + 12;
        // Children are decoded in order, starting from the first one not yet loaded. The loaded
        // children therefore always form a prefix, and super.getChildCount() marks where decoding
        // resumes. The offset table starts right after the 12-byte header, 4 bytes per child.
        for (int i = super.getChildCount(); i <= index; ++i) {
            final int offset = readInt(base + (i << 2));
            addChild(new PackedResource(data, offset, strings, this));
        }
        return super.getChild(index);
    }

    /**
     * index counts case-insensitive name matches: 0 returns the first matching child, 1 the
     * second. It is checked against the total child count, not against the number of matches.
     */
    public final ApiResponse findChildAt(final String name, int index) {
        // Validate the search parameters.
        final int count = getChildCount();
        if (index < 0 || index >= count)
            return null;

        // Search for the child node with the given name.
        for (int i = 0; i < count; ++i) {
            ApiResponse child = getChild(i);
            String childName = child.getName();
            if (childName.equalsIgnoreCase(name)) {
                if (index-- <= 0)
                   return child;
            }
        }
        return null;
    }

    public final int getChildCount() {
        // Check if this node is expanded.
        if (data == null)
            return super.getChildCount();

        // Determine if the header information is available.
        if (!readHeader())
            return 0;

        return bounds.height;
    }

    /**
     * Decodes the 12-byte record header once and caches it in bounds. x is the name reference, y
     * the title reference, width the property count and height the child count. Returns false, and
     * caches nothing, when the record runs past the data.
     */
    private boolean readHeader() {
        // Check if the header was already read.
        if (bounds != null)
            return true;

        // Check if there is enough space in the stream.
        if (!hasRange(offset, 12))
            return false;

        // Create the boundaries instance.
        bounds = new Bounds();

        // Decode the node properties.
        int offset = this.offset;
        bounds.x = readInt(offset);
        offset += 4;
        bounds.y = readInt(offset);
        offset += 4;
        bounds.width = readShort(offset);
        offset += 2;
        bounds.height = readShort(offset);
        return true;
    }

    /**
     * Reference r maps to entry r - 1. The string count sits in the 4 bytes before the footer,
     * with the entry table directly before it, so entry i starts at (footer start) - 4 - (count -
     * i) * 6. With 3 strings, entry 0 starts 22 bytes and entry 2 starts 10 bytes before the
     * footer.
     */
    private String readString(final int reference) {
        // Invalid references resolve to an empty string.
        if (reference <= 0 || strings == null)
            return "";

        // Check if the string table has been allocated.
        if (strings.names == null) {
            // Check if there are enough bytes to read the number of strings.
            final int countLength = 4;
            int countOffset = (data.length - FOOTER_LENGTH) - countLength;
            if (!hasRange(countOffset, countLength))
                return "";

            // Read and copy the string count.
            final int count = readInt(countOffset);
            // A count outside 0..524288 yields an empty string. The array is not allocated, so the
            // check repeats on the next call.
            if (count < 0 || count > 524288)
                return "";
            strings.names = new String[count];
        }

        // Check if the reference is valid.
        final int index = reference - 1;
        if (index >= strings.names.length)
            return "";

        // Check if the name has already been loaded.
        if (strings.names[index] != null)
            return strings.names[index];
       
        // Read and decode the string.
        String result = null;
        int stringOffset =
            (data.length - FOOTER_LENGTH) - (4 + (strings.names.length -
                                                   index) * 6);
        if (hasRange(stringOffset, 6)) {
            int address = readInt(stringOffset);
            int length = readShort(stringOffset + 4);
            if (hasRange(address, length))
                try {
                    result = new String(data, address, length, "UTF-8");
                } catch (final Exception ex) {}
        }
        // A string that cannot be decoded is cached as empty, so it is not retried.
        return strings.names[index] = result == null ? "" : result;
    }

    /**
     * True only when all length bytes from offset lie inside the loaded data.
     */
    private boolean hasRange(final int offset, final int length) {
        return data != null && offset >= 0 && ((offset + length) <=
                                               data.length);
    }

    public final boolean equals(final Object o) {
        return super.equals(o);
    }

    // All packed nodes share one hash code.
    public final int hashCode() {
        return 2;
    }

    private byte[] data;
    private int offset;
    private StringHolder strings;
    private Bounds bounds;
}
