/*
 * Loads one page of photos with an FQL query. When there is no albumId and the album is type 1, it
 * loads photos the user is tagged in; otherwise it loads an album's photos by id. The cache key
 * records which kind of query it is, plus the id, offset and limit. Parsed Photo objects collect
 * in photos, and the listener is then told.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class PhotoQueryRequest extends ApiRequest {
	
	// The photos which will be returned
	public Vector photos = new Vector();
	
	private Album album = null;

	private String albumId;
	public int offset = -1;
	private int limit = -1;
	
	public PhotoQueryRequest(RequestStatusListener responseListener, Album album, int offset, int limit) {
		super();
		
		this.listener 	= 	responseListener;
		this.album 		= 	album;
		this.offset		= 	offset;
		this.limit		= 	limit;
	}
	
	public PhotoQueryRequest(RequestStatusListener responseListener, String albumId, int offset, int limit) {
		
		super();
		
		this.listener 	= 	responseListener;
		this.albumId	=	albumId;
		this.offset		=	offset;
		this.limit		=	limit;
	}
	
	public final void execute() {
		Hashtable data = new Hashtable();

		// Check if there is actually albumID/user object assigned - if not, simply return an error
		if ((this.albumId == null && ((this.album.getId().length() == 0 && this.album.type == 0)
				|| (this.album.getUserId().length() == 0 && this.album.type == 1)) ) && 
				listener != null) {
			errorCode = 100;
			listener.onLoaded(this);
			return;
		}

		// Set up the parameters
		data.put("method",	"facebook.fql.query");
		
		String fullStatement = "";
		
		if (this.albumId == null  && this.album.type == 1) // Photos the user is tagged in
		{
			fullStatement += "SELECT pid,aid,owner,src,src_big,src_small,link,caption,created FROM photo WHERE pid IN (SELECT pid FROM photo_tag WHERE subject=";
			fullStatement +=  this.album.getUserId();
			fullStatement += ")";
			this.setCacheKey("META" + this.album.getUserId() + "_" + this.offset + "_" + this.limit);
		} 
		else if (this.albumId == null && this.album.type != 0) {
			// Album types other than 0 and 1 without an albumId give error 120.
			errorCode = 120;
			listener.onLoaded(this);
			return;
		} 
		else {
			fullStatement += "SELECT pid,aid,owner,src,src_big,src_small,link,caption,created FROM photo WHERE aid='";
			fullStatement += (this.albumId != null ? this.albumId : this.album.getId());
			fullStatement += "'";
			this.setCacheKey("NORMAL" + (this.albumId != null ? this.albumId : this.album.getId()) + "_" + this.offset + "_" + this.limit);
		}
		
		
		// Example: limit 20 and offset 40 append " LIMIT 20 OFFSET 40".
		data.put("query",	fullStatement + " LIMIT " + Integer.toString(this.limit) + " OFFSET " + Integer.toString(this.offset));

		// Do the request
		ApiResponse response = new ApiResponse();
		errorCode = sendRequest(data, response, 3, true);
		
		// Check for success
		if (errorCode == 0 && response.getTag().equalsIgnoreCase("fql_query_response")) {
			// Children not tagged "photo" or failing to parse are skipped; on an error or an
			// unexpected root tag, photos stays empty.
			for (int i = 0; i < response.getChildCount(); i++) {
				
				ApiResponse photoNode = response.getChild(i);
				
				if (photoNode != null && photoNode.getTag().equalsIgnoreCase("photo")) {
					Photo photo;
					if ((photo = (Photo)ResponseFactory.getInstance().parseResponse(3, photoNode)) != null) {
						photos.addElement(photo);
					}
				}
			}
		}
		if (listener != null) {
			listener.onLoaded(this);
		}
	}
}
