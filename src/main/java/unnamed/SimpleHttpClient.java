package unnamed;

import com.sonyericsson.ams.Application;
import com.sonyericsson.ams.ApplicationManager;
import com.sonyericsson.ams.NoSuchApplicationException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.amms.GlobalManager;
import javax.microedition.amms.MediaProcessor;
import javax.microedition.amms.control.ImageFormatControl;
import javax.microedition.amms.control.imageeffect.ImageTransformControl;
import javax.microedition.io.SocketConnection;
import javax.microedition.media.Controllable;
import javax.microedition.media.MediaException;

/**
 * <p>Minimal HTTP/1.1 client over a socket connection: writes the request
 * line and headers, then reads the status line and the response headers.</p>
 *
 * <p>Also holds some static device helpers: application control, JPEG
 * scaling and operator checks.</p>
 */
public final class SimpleHttpClient {

	// The connection to the server.
	SocketConnection _connection;

	// Constants used in parsing the URL.
	private String URL_PREFIX;

	// Host and port of the URL.
	String _host;
	String _port;

	// Path and query of the URL.
	private String _path;

	// Method of request, GET, POST, HEAD, etc.
	String _method;

	// Map with the request header fields.
	private Hashtable _requestHeaders;

	// The status code of the response.
	int _responseCode;
	// Map of the response headers
	Hashtable _responseHeaders;

	byte[] _body;

	boolean _connected;

	// Internal streams.
	InputStream _inputStream;
	private OutputStream _outputStream;

	/**
	 * Creates instances of this class. A null or empty proxyHost, or
	 * proxyPort prevents the proxy configuration and the connection is
	 * done directly to the url.
	 *
	 * @param url       A valid URL, might not be null
	 * @param proxyHost May be null or empty, in which case it is ignored
	 * @param proxyPort May be null or empty, in which case it is ignored
	 * @throws IOException If the url does not have "http://" scheme
	 */
	SimpleHttpClient(String url, String proxyHost, String proxyPort)
			throws IOException {
		_connection = null;
		URL_PREFIX = "http://";
		_host = "";
		_port = "80";
		_path = "";
		_method = "GET";
		_requestHeaders = new Hashtable();
		_responseCode = -1;
		_responseHeaders = new Hashtable();
		_body = null;
		_connected = false;
		_inputStream = null;
		_outputStream = null;

		if (!url.startsWith(URL_PREFIX)) {
			throw new IOException("Invalid url scheme, could not open connection.");
		}

		// Get host and path
		int idx = url.indexOf("/", URL_PREFIX.length());
		if (idx < 0) {
			_host = url.substring(URL_PREFIX.length());
			_path = "/";
		} else {
			_host = url.substring(URL_PREFIX.length(), idx);
			_path = url.substring(idx);
		}

		// Get port, if specified.
		idx = _host.indexOf(":");
		// idx > 0 means a leading colon does not split. The port stays a string and defaults to
		// "80".
		if (idx > 0) {
			_port = _host.substring(idx + ":".length());
			_host = _host.substring(0, idx);
		}

		// Host header field.
		_requestHeaders.put("Host", _host + ":" + _port);

		// Use proxyconfiguration, if set.
		if (proxyHost != null && proxyHost.length() > 0
				&& proxyPort != null && proxyPort.length() > 0) {

			// The Host header was set above from the target URL, so it still names the origin
			// server while the socket goes to the proxy. The request line then carries the full
			// URL as its path.
			idx = proxyHost.indexOf("http://");
			if (idx != -1) {
				_host = proxyHost.substring(idx + "http://".length());
			} else {
				_host = proxyHost;
			}
			_port = proxyPort;
			_path = url;
		}
	}

	/**
	 * <p>Closes any InputStream and OutputStream created and closes the
	 * connection.</p>
	 */
	public final void close() {
		// Streams close before the connection. The first exception stops the remaining closes and
		// is rethrown unchecked.
		try {
			if (_inputStream != null) {
				_inputStream.close();
			}
			if (_outputStream != null) {
				_outputStream.close();
			}
			if (_connection != null) {
				_connection.close();
			}
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Add a field to the request header identified by field with
	 * a string representing the value of the field.
	 * If the field already exists, it is replaced.
	 */
	public final void setRequestHeader(String key, String value) {
		_requestHeaders.put(key, value);
	}

	/**
	 * <p>Returns the length of the content body in the response and -1 if the
	 * length can not be detected.</p>
	 *
	 * @return Content length, or -1 if no valid content length is specified
	 *         in the response.
	 */
	public long getContentLength() {
		if (_responseCode == -1) {
			connect();
		}

		long contentLength = -1;
		try {
			// A missing header makes parseLong(null) throw NumberFormatException, which yields -1.
			// Header values were already trimmed in readHeaders.
			contentLength = Long.parseLong((String) _responseHeaders.
					get("Content-Length"));
		} catch (NumberFormatException e) {

		}
		return contentLength;
	}

	/**
	 * <p>Helper method used to read exactly the number of bytes passed in.</p>
	 *
	 * @param is   InputStream to read from
	 * @param size Exact size to read
	 * @return Byte array that have been read
	 * @throws IOException if the stream ends before size bytes
	 */
	static byte[] readExactly(InputStream is, int size) throws IOException {
		byte[] buffer = new byte[size];
		int bytesRead = 0;
		int totalBytesRead = 0;
		while (totalBytesRead < size) {
			// read may return fewer bytes than asked for, so this loops until size bytes have
			// arrived. A return of 0 just loops again.
			bytesRead = is.read(buffer, totalBytesRead, size - totalBytesRead);
			if (bytesRead < 0) {
				throw new IOException("Unexpected end of data");
			}
			totalBytesRead += bytesRead;
		}
		return buffer;
	}

	/**
	 * <p>Reads all data from the given InputStream and returns it.</p>
	 *
	 * @param is InputStream to read from
	 * @return The whole entity body
	 * @throws IOException
	 */
	static byte[] readAll(InputStream is) throws IOException {
		int bufSize = 4096;
		byte[] buffer = new byte[bufSize];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		while (true) {
			// Read bytes from stream
			int br = is.read(buffer);
			if (br == -1) {
				break;
			}

			// write to baos
			baos.write(buffer, 0, br);
		}
		baos.flush();

		byte[] bytes = baos.toByteArray();
		baos.close();

		return bytes;
	}

	/**
	 * <p>Method that reads the chunk header, as specified in the HTTP/1.1
	 * protocol. In short, this appears before each chunk in a chunked
	 * transfer encoding:</p>
	 * <p/>
	 * <p>chunk-size [ chunk-extension ] CRLF</p>
	 * <p>chunk-data CRLF</p>
	 * <p>chunk-size   =  1*HEX</p>
	 *
	 * @param is stream to read from
	 * @return the size of the chunk
	 */
	static int readChunkSize(InputStream is) throws IOException {

		// Read until end of line
		int c;

		// Skip leading spaces
		do {
			c = is.read();
		} while (c == 0x20);

		int chunkSize = 0;

		while (true) {
			// Each hex digit shifts the total left by four bits. For example, "1A" gives 1*16 + 10
			// = 26.
			if (c >= 0x30 && c <= 0x39) {
				// 0-9

				chunkSize <<= 4;
				chunkSize += c - 0x30;

			} else if (c >= 0x41 && c <= 0x46) {
				// A-F

				chunkSize <<= 4;
				chunkSize += 10 + (c - 0x41);

			} else if (c >= 0x61 && c <= 0x66) {
				// a-f

				chunkSize <<= 4;
				chunkSize += 10 + (c - 0x61);

			} else if (c == 0x20 || c == 0x0D) {
				// Skip trailing spaces
				while (c == 0x20) {
					c = is.read();
				}

				// After the digits, only spaces and then CRLF are allowed. A chunk extension such
				// as ";name" falls through to the unexpected-character error.
				if (c != 0x0D || is.read() != 0x0A) {
					// The header must end with CRLF

					throw new IOException("Could not read CRLF at end of chunk header during chunked transfer encoding.");
				}

				break;

			} else if (c < 0) {
				// end of stream

				throw new IOException("Unexpected end of data in chunk header during chunked transfer encoding.");

			} else {
				// invalid chunk header, should be /([0-9]|[A-F]|[a-f])/

				throw new IOException("Unexpected character in chunk header during chunked transfer encoding.");
			}
			c = is.read();
		}

		return chunkSize;
	}

	/**
	 * Sends the request, if not sent yet, and reads the status line and the
	 * response headers.
	 */
	final void connect() {

		try {
			// The request is written only once per instance.
			if (_outputStream == null) {

				// Copy of the request text.
				StringBuffer logEntry = new StringBuffer();

				// Open outputstream and send request.
				_outputStream = _connection.openOutputStream();

				// Setup the request
				String request = _method + " " + _path + " " + "HTTP/1.1" + "\r\n";
				_outputStream.write(request.getBytes());
				logEntry.append(request);

				// Write all headers.
				Enumeration enumeration = _requestHeaders.keys();
				// Hashtable enumeration order is unspecified, so headers do not go out in the
				// order they were set.
				while (enumeration.hasMoreElements()) {
					String key = (String) enumeration.nextElement();
					String value = (String) _requestHeaders.get(key);

					request = key + ": " + value + "\r\n";
					logEntry.append(request);
					_outputStream.write(request.getBytes());
				}

				// End of header is a blank row.
				_outputStream.write("\r\n".getBytes());
				logEntry.append("\r\n");
			}
			_outputStream.flush();

			// Setup the inputstream of the connection and get the headers.
			_inputStream = _connection.openInputStream();

			// The status line must be read first: readHeaders starts right after the status line's
			// LF.
			readStatusLine(_inputStream);

			// Get headers
			readHeaders(_inputStream);

		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Reads the status line from the stream and stores the status code.
	 *
	 * @param is stream to read from
	 */
	private void readStatusLine(InputStream is) throws IOException {
		StringBuffer buffer = new StringBuffer();

		char[] firstLine = new char[2];
		int index = 0;
		firstLine[0] = '\r';
		firstLine[1] = '\n';

		while (true) {
			int c = is.read();
			if (c == -1) {
				break;
			}

			// index counts how much of CRLF has matched. In "HTTP/1.1 200 OK\r\n" the CR is
			// appended, the LF makes index 2, and the CR is then deleted.
			if (c == firstLine[index]) {
				++index;
			} else {
				index = 0;
			}

			if (index == 2) {
				// Drop the CR; the LF is not appended.
				buffer.deleteCharAt(buffer.length() - 1);
				break;
			}

			buffer.append((char) c);
		}

		String statusLine = buffer.toString();
		int firstSpaceIndex = statusLine.indexOf(" ");
		int secondSpaceIndex = statusLine.indexOf(" ", firstSpaceIndex + 1);
		// The code is the text between the first two spaces. "HTTP/1.1 404 Not Found" gives 404,
		// while a line with no reason phrase, such as "HTTP/1.1 200", throws.
		if (firstSpaceIndex == -1 || secondSpaceIndex == -1) {
			throw new IOException("Invalid format on server response in status line.");
		}

		_responseCode = Integer.parseInt(statusLine.substring(firstSpaceIndex + 1, secondSpaceIndex));
		statusLine.substring(secondSpaceIndex + 1);
	}

	/**
	 * Reads the headers
	 *
	 * @param is contains the stream to read from
	 */
	final void readHeaders(InputStream is) throws IOException {
		StringBuffer buffer = new StringBuffer();

		int index = 0;
		char[] pattern = new char[2];
		pattern[0] = '\r';
		pattern[1] = '\n';

		while (true) {
			int c = is.read();
			if (c == -1) {
				// End of stream

				break;
			}

			// Track CRLF, which ends a header line
			if (c == pattern[index]) {
				++index;
			} else {

				// Reset the pattern to \r
				index = 0;
			}

			// End of line reached.
			if (index == 2) {

				// Handle one header row at a time.
				String line = buffer.toString().trim();
				// A blank line ends the headers and leaves the stream at the first body byte.
				if (line.length() == 0) {
					// Entire header read.

					break;
				}

				// Header line should match   header field       : value
				int separatorIndex = line.indexOf(":");
				// Lines with no colon, or starting with one, are ignored. A repeated header keeps
				// its last value. Key case is kept, and getHeader matches names without case.
				if (separatorIndex > 0) {
					String key = line.substring(0, separatorIndex);
					String value = line.substring(separatorIndex + 1);
					_responseHeaders.put(key, value.trim());
				}

				buffer = new StringBuffer();
				index = 0;

			} else {

				// The CR stays in the buffer and is removed by trim().
				buffer.append((char) c);
			}
		}
	}

	/**
	 * Sends the request and reads the whole response body: chunked, of the
	 * given Content-Length, or up to the end of the stream.
	 *
	 * @return the body, or null if the status is not 200
	 */
	public final byte[] getBytes() throws IOException {
		if (_responseCode == -1) {
			connect();
		}
		if (_body == null) {
			String encoding = getHeader("Transfer-Encoding");
			String length = getHeader("Content-Length");
			// Chunked encoding takes precedence over Content-Length.
			if (encoding != null && encoding.equalsIgnoreCase("chunked")) {
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				int size;
				// A zero-size chunk ends the loop. Any trailer after it is not read.
				while ((size = readChunkSize(_inputStream)) > 0) {
					baos.write(readExactly(_inputStream, size));
					// These two reads consume the CRLF after each chunk's data without checking
					// it.
					_inputStream.read();
					_inputStream.read();
				}
				_body = baos.toByteArray();
			} else if (length != null) {
				// A non-numeric Content-Length throws NumberFormatException to the caller.
				_body = readExactly(_inputStream, Integer.parseInt(length.trim()));
			} else {
				_body = readAll(_inputStream);
			}
		}
		// The body is read and cached even for a non-200 status, but only a 200 returns it.
		return _responseCode == 200 ? _body : null;
	}

	/**
	 * @return the value of a response header, the name compared without
	 *         case, or null
	 */
	public final String getHeader(String key) {
		Enumeration keys = _responseHeaders.keys();
		while (keys.hasMoreElements()) {
			String name = (String) keys.nextElement();
			if (name.equalsIgnoreCase(key)) {
				return (String) _responseHeaders.get(name);
			}
		}
		return null;
	}

	public SimpleHttpClient() {}

	/**
	 * Calculates the average of batch of integers.
	 */
	public static int average(int[] batch) {
		// Null or empty input gives 0. The division truncates: [1, 2] gives 1.
		if (batch == null || batch.length == 0) {
			return 0;
		} else {
			int sum = 0;
			for (int i = 0; i < batch.length; i++) {
				sum += batch[i];
			}
			return sum / batch.length;
		}
	}

	public static void stopApplication(String vendor, String name) {
		try {
			Application app = null;
			ApplicationManager man = ApplicationManager.getApplicationManager();
			app = man.getApplication(vendor, name);
			if (app != null) {
				// The application is stopped only when getStatus() returns 3. Every failure is
				// swallowed.
				if (app.getStatus() == 3) {
					app.stop();
				}
			}
		} catch (NoSuchApplicationException nsae) {
			//ignore
		} catch (IllegalStateException ex) {
			//ignore
		} catch (Exception ex) {
			//ignore
		}
	}

	public static boolean isApplicationInstalled(String vendor, String name) {
		try {
			ApplicationManager am = ApplicationManager.getApplicationManager();
			// Any exception counts as not installed.
			return am.getApplication(vendor, name) != null;
		} catch (NoSuchApplicationException e) {
			return false;
		} catch (Exception ex) {
			return false;
		}
	}

	public static void scaleJpeg(InputStream in, OutputStream out, int targetWidth,
	                             int targetHeight, boolean fit) throws MediaException {

		try {
			MediaProcessor mediaProcessor = null;
			mediaProcessor = GlobalManager.createMediaProcessor("image/jpeg");
			mediaProcessor.setInput(in, in.available());
			mediaProcessor.setOutput(out);

			ImageTransformControl imageTransformControl =
					(ImageTransformControl) ((Controllable) mediaProcessor).getControl(
							"javax.microedition.amms.control.imageeffect.ImageTransformControl");

			ImageFormatControl imageFormatControl =
					(ImageFormatControl) ((Controllable) mediaProcessor).getControl(
							"javax.microedition.amms.control.ImageFormatControl");

			// Enable
			imageTransformControl.setEnabled(true);

			// Get the source size
			int sourceWidth = imageTransformControl.getSourceWidth();
			int sourceHeight = imageTransformControl.getSourceHeight();

			// To fit, derive one side from the source aspect ratio
			if (fit && sourceWidth > sourceHeight) {
				float aspectRatio = (float) sourceHeight / (float) sourceWidth;
				//scale on the target width
				targetHeight = (int) (aspectRatio * targetWidth);
			} else if (fit) {
				float aspectRatio = (float) sourceWidth / (float) sourceHeight;
				targetWidth = (int) (aspectRatio * targetHeight);
			}

			imageTransformControl.setSourceRect(0, 0, sourceWidth, sourceHeight);
			imageTransformControl.setTargetSize(targetWidth, targetHeight, 0);

			// Set output image format
			imageFormatControl.setFormat("image/jpeg");
			imageFormatControl.setParameter("quality", 95);

			// Process the image.  The result is written to the output stream
			mediaProcessor.complete();
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Checks whether the current network's MCC and MNC are allowed when
	 * the operator lock is on.
	 *
	 * @return true if MCC and MNC are allowed
	 */
	public static boolean isCarrierAllowed() {
		// Without the operator lock, every network is allowed.
		if (!FacebookSettings.getInstance().isOperatorLocked()) {
			return true;
		}

		String SYSTEM_PROPERTY_DEBUG_NET_MCC = "com.sonyericsson.net.mcc";
		String SYSTEM_PROPERTY_DEBUG_NET_MNC = "com.sonyericsson.net.mnc";

		String mccProp = System.getProperty(SYSTEM_PROPERTY_DEBUG_NET_MCC);
		// A missing or non-numeric MCC denies access. A missing or bad MNC stays -1.
		if (mccProp == null || mccProp.length() <= 0) {
			return false;
		}

		int mcc;
		try {
			mcc = Integer.parseInt(mccProp);
		} catch (Exception ex) {
			return false;
		}

		int mnc = -1;
		String mncProp = System.getProperty(SYSTEM_PROPERTY_DEBUG_NET_MNC);
		if (mncProp != null && mncProp.length() > 0) {
			try {
				mnc = Integer.parseInt(mncProp);
			}
			catch (Exception ex) {
				// Ignore
			}
		}
		return matchesOperator(mcc, mnc);
	}

	/**
	 * Checks if carrier information is allowed
	 *
	 * @param mcc carrier mcc
	 * @param mnc carrier mnc
	 * @return true if mcc and mnc are allowed
	 */
	private static boolean matchesOperator(int mcc, int mnc) {
		try {
			String allowedOperators = FacebookSettings.getInstance().getAllowedOperators();

			int i = 0;
			// The list is comma separated. "310" matches MCC 310 with any MNC, while "262:1"
			// matches only MCC 262 with MNC 1. One malformed or empty entry, or a null list,
			// throws, and that denies access even if a later entry would match.
			while (i < allowedOperators.length()) {
				int ip = allowedOperators.indexOf(',', i);
				if (ip < 0) {
					ip = allowedOperators.length();
				}
				String operatorId = allowedOperators.substring(i, ip).trim();
				int cp = operatorId.indexOf(':');

				int mccOperator;
				int mncOperator;
				if (cp < 0) {
					mccOperator = Integer.parseInt(operatorId);
					mncOperator = -1;
				} else {
					mccOperator = Integer.parseInt(operatorId.substring(0, cp).trim());
					mncOperator = Integer.parseInt(operatorId
							.substring(cp +
									1,
									operatorId
											.length())
							.trim());
				}

				if (mcc == mccOperator) {
					if (mncOperator == -1) {
						return true;
					} else if (mnc == mncOperator) {
						return true;
					}
				}

				i = ip + 1;
			}

			return false;
		} catch (Exception ex) {
			return false;
		}

	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The unchecked cast lets checked exceptions escape undeclared. Callers write "throw
		// sneakyThrow(...)" so the compiler sees their method end there.
		throw (T) thrown;
	}
}
