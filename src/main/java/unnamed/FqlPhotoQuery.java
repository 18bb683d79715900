/*
 * Loads the photos of one album as a single FQL query and fills a list of parsed photos. An album
 * of kind 1 selects the photos tagged with the album's user id. An album of kind 0 selects the
 * photos whose album id matches. execute() checks the ids and builds the query. It then sends the
 * request through ApiRequest's sendRequest with cache flags and turns each "photo" child of the
 * response into a Photo. The listener is notified at the end, or early on an error code.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class FqlPhotoQuery extends ApiRequest
{
  /**
   * Filled by execute() with parsed Photo objects, in response order. It holds at most limit
   * entries when limit is 0 or more.
   */
  public Vector results = new Vector();
  private Album album = null;
  private int limit = -1;
  private boolean useCache;
  private boolean storeInCache;
  
  public FqlPhotoQuery(RequestStatusListener listener, Album album, int limit, boolean useCache, boolean storeInCache)
  {
    this.listener = listener;
    this.album = album;
    this.limit = limit;
    this.useCache = useCache;
    this.storeInCache = storeInCache;
  }
  
  public final void execute()
  {
    Hashtable parameters = new Hashtable();
    String fqlQuery;
    // Rejects an album whose id for its kind is empty. Kind 0 needs an album id and kind 1 needs a
    // user id. The early return with code 100 happens only when a listener is set; with no
    // listener, execution goes on and builds the query.
    if ((((album.getAlbumId().length() == 0) && (album.kind == 0)) || 
      ((album.getUserId().length() == 0) && (album.kind == 1))) && 
      (listener != null))
    {
      errorCode = 100;
      listener.onLoaded(this);
      return;
    }
    
    fqlQuery = "";
    
    String methodName = "facebook.fql.query";
    parameters.put("method", methodName);
    
    // A kind-1 album builds a subquery over photo_tag by subject, while kind 0 filters photo by
    // aid. Any other kind ends with code 120 before anything is sent.
    if (album.kind == 1)
    {
      fqlQuery = fqlQuery + "SELECT pid,aid,owner,src,src_big,src_small,link,caption,created FROM photo WHERE pid IN (SELECT pid FROM photo_tag WHERE subject=" + album.getUserId() + ")";
    }
    else
    {
      if (album.kind == 0)
      {
        fqlQuery = fqlQuery + "SELECT pid,aid,owner,src,src_big,src_small,link,caption,created FROM photo WHERE aid='";
        
        fqlQuery = fqlQuery + album.getAlbumId() + "'";
      }
      else
      {
        errorCode = 120;
        listener.onLoaded(this);
        return;
      }
    }
    
    // A limit of -1, the default, adds no LIMIT clause. For example, limit 5 appends " LIMIT 5".
    if (limit > -1)
    {
      fqlQuery = fqlQuery + " LIMIT " + Integer.toString(limit);
    }
    
    parameters.put("query", fqlQuery);
    
    ApiResponse result = new PackedResource();
    
    // The cache key is the same id that the query filters on: the user id for kind 1, otherwise
    // the album id.
    setCacheKey(album.kind == 1 ? album.getUserId() : album.getAlbumId());
    
    // Bit 0x1 is set when the cache must not be read, and bit 0x2 when the result must not be
    // stored. For example, useCache=false with storeInCache=true gives opt 1.
    int opt = 0;
    if (!useCache) opt |= 0x1;
    if (!storeInCache) { opt |= 0x2;
    }
    errorCode = sendRequest(parameters, result, opt, true);
    int count = 0;
    
    // Results are parsed only on code 0 and a root named fql_query_response (case-insensitive).
    // Otherwise results stays empty, and the listener still gets the error code.
    if ((errorCode == 0) && (result.getName().equalsIgnoreCase("fql_query_response")))
    {
      for (int i = 0; i < result.getChildCount(); i++)
      {
        // The count of kept photos enforces the limit on the client too. With limit 2, the loop
        // stops once two photos are kept. Null children, children not named "photo", and children
        // that parse to null do not count.
        if ((limit >= 0) && (count >= limit)) {
          break;
        }
        
        ApiResponse child = result.getChild(i);
        
        if (child != null)
        {
          if (child.getName().equalsIgnoreCase("photo"))
          {
            Photo photo = (Photo)ResponseFactory.getInstance().parseResponse(3, child);
            if (photo != null)
            {
              results.addElement(photo);
              count++;
            }
          }
        }
      }
    }
    
    if (listener != null)
    {
      listener.onLoaded(this);
    }
  }
}
