/*
 * Checks MD5 request signing against the JDK's digest, XML parsing of a sample API response,
 * loading a template file whose last line has no newline, and failure on truncated input. The
 * signing and parsing tests each build their expected value independently and compare it with the
 * program's result; the last two tests pass only if the call throws.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.util.Hashtable;

import org.junit.Test;

/**
 * The MD5 signature against the JDK's MD5, the XML parser on entities,
 * UTF-8, CDATA and attributes, the stretch-template file's reader, and an
 * HTTP body cut short of its length.
 */
public class SignatureAndParserTest {

    /**
     * Formats the JDK digest as lowercase hex, two digits per byte, so that it can be compared
     * directly with the signature string.
     */
    private static String jdkMd5(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
            // Masking with 0xFF turns a negative byte into 0..255 before formatting, so -1 becomes
            // "ff" rather than a sign-extended value.
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }

    @Test
    public void signatureIsTheMd5OfTheSortedPairsAndTheSecret() throws Exception {
        SessionHandler.create(new Waiter(), null);
        // Comment values from 0 to 199 letters make the signed text cross several 64-byte MD5
        // block boundaries.
        for (int length = 0; length < 200; length++) {
            StringBuilder value = new StringBuilder();
            for (int i = 0; i < length; i++) {
                value.append((char) ('a' + i % 26));
            }
            Hashtable params = new Hashtable();
            params.put("method", "facebook.stream.get");
            params.put("v", "1.0");
            params.put("comment", TextCodec.toUtf8("\u00e5\u00e4\u00f6 \u2713 " + value));
            params.put("sig", "ignored");
            // The expected text is each key=value pair in key order, with "sig" left out, followed
            // by the secret. The comment's UTF-8 bytes are carried as one ISO-8859-1 char each, so
            // getBytes("ISO-8859-1") gives back exactly those UTF-8 bytes.
            String expected = jdkMd5(("comment=" + new String(("\u00e5\u00e4\u00f6 \u2713 " + value).getBytes("UTF-8"), "ISO-8859-1")
                    + "method=facebook.stream.getv=1.0secret").getBytes("ISO-8859-1"));
            assertEquals(expected, SessionHandler.getInstance().signParams(params, "secret"));
        }
    }

    @Test
    public void parserReadsEntitiesUtf8CdataAndAttributes() throws Exception {
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!-- c -->\n<users_getInfo_response xmlns=\"http://api.facebook.com/1.0/\" list=\"true\">\n"
                + "  <user><uid>7</uid><name>J\u00f6rg &amp; &lt;Anna&gt; &#169;&#x1F600;</name><about><![CDATA[a <b> & c]]></about>"
                + "<affiliations list=\"true\"/></user>\n</users_getInfo_response>\n";
        ApiResponse root = new ResponseParser().parse(new ByteArrayInputStream(xml.getBytes("UTF-8")), 100, null);
        assertEquals("users_getInfo_response", root.getName());
        assertEquals("true", root.getProperty("list"));
        assertEquals(1, root.getChildCount());
        ApiResponse user = root.getChild(0);
        assertEquals("7", user.getChild("uid").getText());
        // A hexadecimal character reference above U+FFFF has to come back as a surrogate pair, and
        // named and decimal references have to be decoded.
        assertEquals("J\u00f6rg & <Anna> \u00a9\ud83d\ude00", user.findChild("name").getText());
        assertEquals("a <b> & c", user.getChild("about").getText());
        assertEquals("true", user.getChild("affiliations").getProperty("list"));
        assertEquals(0, user.getChild("affiliations").getChildCount());
        assertNull(root.findChild("missing"));
        // Whitespace between the root's elements must not become text.
        assertEquals("", root.getText());
    }

    @Test
    public void stretchTemplatesTakeALastLineWithoutANewline() {
        ConfigLoader templates = new ConfigLoader();
        // load must accept a final line with no trailing newline and still store its entry.
        assertTrue(templates.load("/LastLineTemplates.txt"));
        assertNotNull(templates.entries.get("PageDivider"));
    }

    @Test(expected = Exception.class)
    public void parserRejectsATruncatedDocument() throws Exception {
        // The document never closes <a>, so parse must throw instead of returning a partial tree.
        new ResponseParser().parse(new ByteArrayInputStream("<a><b>x</b>".getBytes("UTF-8")), 100, null);
    }

    @Test(timeout = 5000, expected = IOException.class)
    public void aBodyShorterThanItsLengthIsAnError() throws Exception {
        // Only 3 bytes are there but 10 are asked for. The timeout makes a read that loops forever
        // at end of stream fail the test instead of hanging.
        SimpleHttpClient.readExactly(new ByteArrayInputStream("<a>".getBytes("UTF-8")), 10);
    }
}
