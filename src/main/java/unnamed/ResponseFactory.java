package unnamed;

import java.util.Hashtable;

/**
 * Turns ApiResponse trees into PropertyBag objects. The int target picks the expected element name
 * and the type that is built.
 */
public final class ResponseFactory {
    // singleton
    private static volatile ResponseFactory instance = null;

    // method used to get the singleton
    public static ResponseFactory getInstance() {
        if (instance == null) {
            instance = new ResponseFactory();
        }
        return instance;
    }

    /**
     * Returns null for unknown targets. In most cases it also returns null for a mismatched root
     * name or missing required fields. Targets 0, 22, 1, 19 and 21 instead return an empty object
     * for a null or misnamed response. Targets 10 and 16 never read the response. The recursive
     * calls from targets 1 and 19 re-enter this synchronized method on the same thread, which Java
     * monitors allow.
     */
    public final synchronized PropertyBag parseResponse(int target, ApiResponse response) {
        PropertyBag parsedItem = null;
        // Filled per case. In most cases an empty table means nothing is built.
        Hashtable values = new Hashtable();
        switch (target) {
            // Target 0 expects "user" and reads the id from "uid". Target 22 expects "profile" and
            // reads it from "id".
            case 0: // status
            case 22: // feed item
                // verify input
                if (response == null || (target == 0 && !response.getName().equalsIgnoreCase("user")) || (target == 22 && !response.getName().equalsIgnoreCase("profile"))) {
                    // A null or wrongly named response yields an empty FeedItem. A correctly named
                    // one without a uid yields null through the break below.
                    parsedItem = new FeedItem(null);
                } else {
                    // get values common to all case types; profiles carry the uid as id
                    ApiResponse uid = response.getChild(target == 22 ? "id" : "uid");
                    ApiResponse username = response.getChild("name");
                    ApiResponse picture = response.getChild("pic_square");

                    // stop if no uid supplied
                    if (uid == null || uid.getText().length() <= 0) {
                        break;
                    }

                    // declare local variables
                    ApiResponse message = null;
                    ApiResponse updateTime = null;
                    ApiResponse statusId = null;

                    // get status specific values
                    if (target == 0) {
                        // Message, time and status id exist only for target 0, and only under the
                        // nested "status" element.
                        ApiResponse status = response.getChild("status");
                        if (status != null) {
                            message = status.getChild("message");
                            updateTime = status.getChild("time");
                            statusId = status.getChild("status_id");
                        }
                    }

                    // set final properties that exist
                    values.put("uid", uid.getText());
                    if (message != null && message.getText().length() > 0) {
                        values.put("message", message.getText());
                    }
                    if (updateTime != null && updateTime.getText().length() > 0) {
                        values.put("time", updateTime.getText());
                    }
                    if (username != null && username.getText().length() > 0) {
                        values.put("name", username.getText());
                    }
                    if (picture != null && picture.getText().length() > 0) {
                        values.put("pic_square", picture.getText());
                    }
                    if (statusId != null && statusId.getText().length() > 0) {
                        values.put("status_id", statusId.getText());
                    }

					// populate graph object
                    parsedItem = new FeedItem(values);
                }
                break;
            // Target 1 accepts "user" or "contact_info"; target 19 accepts only "profile". The
            // target 0 status parse below rejects "contact_info", so such a user gets an empty
            // FeedItem.
            case 1: // user
            case 19: // user info
                // verify response
                if (response == null || (target == 1 && !response.getName().equalsIgnoreCase("user") && !response.getName().equalsIgnoreCase("contact_info")) || (target == 19 && !response.getName().equalsIgnoreCase("profile"))) {
                    // A null or wrongly named response yields a FacebookUser with an empty table
                    // and no status item, not null.
                    parsedItem = new FacebookUser(values, null);
                } else {
                    // get values common to all case types
                    ApiResponse uid = null;
                    // profile queries carry the uid as id
                    if (target == 19) {
                        uid = response.getChild("id");
                    } else {
                        uid = response.getChild("uid");
                    }

                    ApiResponse fullname = response.getChild("name");
                    ApiResponse photourl = response.getChild("pic_square");
                    ApiResponse url = response.getChild("url");
                    ApiResponse profileUrlNode = response.getChild("profile_url");

                    // set uid specific values
                    ApiResponse lastName = null;
                    ApiResponse email = null;
                    ApiResponse cellPhoneNumber = null;
                    ApiResponse homePhoneNumber = null;
                    ApiResponse address = null;
                    ApiResponse city = null;
                    ApiResponse zip = null;
                    ApiResponse userPhoto = null;

					// get uid specific values
                    if (target == 1) {
                        // The photo and contact fields are read only for target 1.
                        userPhoto = response.getChild("pic");
                        lastName = response.getChild("last_name");
                        email = response.getChild("email");
                        cellPhoneNumber = response.getChild("cell");
                        homePhoneNumber = response.getChild("phone");
                        address = response.getChild("address");
                        city = response.getChild("city");
                        zip = response.getChild("zip");
                    }

                    // stop if no uid supplied
                    if (uid == null || uid.getText().length() <= 0) {
                        // A missing or empty uid returns null even though the other fields were
                        // already read.
                        break;
                    }

                    values.put("uid", uid.getText());
                    if (fullname != null && fullname.getText().length() > 0) {
                        values.put("name", fullname.getText());
                    }
                    if (photourl != null && photourl.getText().length() > 0) {
                        values.put("pic_square", photourl.getText());
                    }
                    if (userPhoto != null && userPhoto.getText().length() > 0) {
                        values.put("pic", userPhoto.getText());
                    }
                    if (lastName != null && lastName.getText().length() > 0) {
                        values.put("last_name", lastName.getText());
                    }
                    if (email != null && email.getText().length() > 0) {
                        values.put("email", email.getText());
                    }
                    if (cellPhoneNumber != null && cellPhoneNumber.getText().length() > 0) {
                        values.put("cell", cellPhoneNumber.getText());
                    }
                    if (homePhoneNumber != null && homePhoneNumber.getText().length() > 0) {
                        values.put("phone", homePhoneNumber.getText());
                    }
                    if (address != null && address.getText().length() > 0) {
                        values.put("address", address.getText());
                    }
                    if (city != null && city.getText().length() > 0) {
                        values.put("city", city.getText());
                    }
                    if (zip != null && zip.getText().length() > 0) {
                        values.put("zip", zip.getText());
                    }
                    // "url" takes precedence. "profile_url" is stored under "url" only when "url"
                    // is missing or empty.
                    if (url != null && url.getText().length() > 0) {
                        values.put("url", url.getText());
                    } else if (profileUrlNode != null && profileUrlNode.getText().length() > 0) {
                        values.put("url", profileUrlNode.getText());
                    }

                    // create user response object
                    if (target == 19) {
                        // The status is parsed from the same element: as a feed item (22) for
                        // target 19, and as a status (0) for target 1.
                        FeedItem statusItem = (FeedItem) parseResponse(22, response);
                        parsedItem = new FacebookUser(values, statusItem);
                    } else {
                        // user profile query response, additional values to be stored
                        FeedItem statusItem = (FeedItem) parseResponse(0, response);
                        // When present, profile_update_time goes through Integer.parseInt.
                        // Non-numeric text throws NumberFormatException, and that escapes this
                        // method.
                        parsedItem = new FacebookUser(values, statusItem);
                        // get friends updatetime value
                        ApiResponse updateTime = response.getChild("profile_update_time");
                        // check if friends update time is found, set in graph object
                        if (updateTime != null && updateTime.getText().length() > 0) {
                            ((FacebookUser) parsedItem).setUpdated(Integer.parseInt(updateTime.getText()));
                        }
                    }
                }
                break;
            case 2: // stream post
                // deserialise datapacket into response object
                if (response == null || target != 2 || !response.getName().equalsIgnoreCase("stream_post")) {
                    break;
                }
                // parse stream post
                parsedItem = StreamPostParser.parseStreamPost(response);
                break;
            // Accepts either "photos_upload_response" or "photo". Every non-empty child is copied
            // under its own name, so a repeated name keeps the last value.
            case 3: // photo
                // deserialise upload response to retrieve newly posted object action response object
                if ((response == null || !response.getName().equalsIgnoreCase("photos_upload_response")) && (response == null || !response.getName().equalsIgnoreCase("photo"))) {
                    break;
                }

                // for each property found, insert value into composition
                for (int i = 0; i < response.getChildCount(); i++) {
                    ApiResponse child = response.getChildAt(i);
                    // if success, add
                    if (child != null && child.getText().length() > 0) {
                        values.put(child.getName(), child.getText());
                    }
                }

                // return result if anything was added
                if (values.size() > 0) {
                    parsedItem = new Photo(values);
                }
                break;
            // Target 18 accepts "stream_post" or "comment"; target 4 accepts only "feed_comment".
            case 4: // comment
            case 18: // stream comment
                // check for stream item type for any comments to be attached
                if (response == null || (target == 18 && !response.getName().equalsIgnoreCase("stream_post") && !response.getName().equalsIgnoreCase("comment")) || (target == 4 && !response.getName().equalsIgnoreCase("feed_comment"))) {
                    break;
                }
                // target name is not the same for both comment api methods
                ApiResponse cid = null;
                // The two sources name the id and author differently, but both end up under "cid"
                // and "from", so StreamComment sees one key set. A StreamComment is built even
                // when none of the four fields is present.
                ApiResponse from = null;

                // retrieve correct text name
                if (target == 18) {
                    cid = response.getChild("id");
                    from = response.getChild("fromid");
                } else {
                    cid = response.getChild("cid");
                    from = response.getChild("from");
                }

                // retrieve text and time
                ApiResponse text = response.getChild("text");
                ApiResponse timestamp = response.getChild("time");

                // set values
                if (cid != null && cid.getText().length() > 0) {
                    values.put("cid", cid.getText());
                }

                if (from != null && from.getText().length() > 0) {
                    values.put("from", from.getText());
                }

                if (text != null && text.getText().length() > 0) {
                    values.put("text", text.getText());
                }

                if (timestamp != null && timestamp.getText().length() > 0) {
                    values.put("time", timestamp.getText());
                }

                // create response object
                parsedItem = new StreamComment(values);
                break;
            // Type 1 albums only count their children; 12 children give size "12". An Album is
            // built whenever there is at least one child, because type and size are always stored.
            // Null or childless responses give null.
            case 5: // album of type 1
                // deserialise datapacket into document types
                if (response != null && response.getChildCount() > 0) {
                    // mark album type
                    values.put("type", "1");
                    // store album size
                    values.put("size", "" + response.getChildCount());
                    // get first album photo to satisfy modified date of album collection
                    ApiResponse firstPhoto = response.getChildAt(0);
                    // The cover comes only from the first child, and only if it is named "photo"
                    // and has both a non-empty "created" and a non-empty "pid".
                    if (firstPhoto != null && firstPhoto.getName().equalsIgnoreCase("photo")) {
                        // save cover picture in object
                        ApiResponse created = firstPhoto.getChild("created");
                        ApiResponse cover_pid = firstPhoto.getChild("pid");
                        // store cover details only if both are present
                        if (created != null && created.getText().length() > 0 && cover_pid != null && cover_pid.getText().length() > 0) {
                            values.put("modified", created.getText());
                            values.put("cover_pid", cover_pid.getText());
                        }
                    }
                    // return result if anything was added
                    if (values.size() > 0) {
                        parsedItem = new Album(values);
                    }
                }
                break;
            case 6: // album of type 0
            // All non-empty children are copied by name. "type" is then set to "0", overriding any
            // child named "type".
            case 20:
                // deserialise datapacket into document types
                if (response != null && response.getChildCount() > 0) {
                    // for each property found, insert value into composition
                    for (int i = 0; i < response.getChildCount(); i++) {
                        ApiResponse child = response.getChildAt(i);
                        // if success, add
                        if (child != null && child.getText().length() != 0) {
                            // add property
                            values.put(child.getName(), child.getText());
                        }
                    }
                    // mark album type
                    values.put("type", "0");
                    // Dropped only when the response carries a size of exactly "0"; a missing size
                    // is accepted.
                    if (values.size() > 0 && (!values.containsKey("size") || !values.get("size").equals("0"))) {
                        parsedItem = new Album(values);
                    }
                }
                break;
            // The root name is not checked. Only body, time, from and pid are kept, stored under
            // the child's own spelling, since the match ignores case.
            case 7: // wall post
                // deserialise datapacket into response object
                if (response != null) {
                    for (int i = 0; i < response.getChildCount(); i++) {
                        ApiResponse child = response.getChildAt(i);
                        // if success, add
                        if (child != null && child.getText().length() != 0) {
                            String message = child.getText();
                            String name = child.getName();
                            if (name.equalsIgnoreCase("body") || name.equalsIgnoreCase("time") || name.equalsIgnoreCase("from") || name.equalsIgnoreCase("pid")) {
                                values.put(name, message);
                            }
                        }
                    }
                } else {
                    break;
                }
                // return result if anything was added
                if (values.size() > 0) {
                    parsedItem = new PhotoComment(values);
                }
                break;
            // Every non-empty child of a "poke" element is copied by name.
            case 8: // poke
                // deserialise datapacket into response object
                if (response != null && response.getName().equalsIgnoreCase(("poke"))) {
                    for (int i = 0; i < response.getChildCount(); i++) {
                        ApiResponse child = response.getChildAt(i);
                        // if success, add
                        if (child != null && child.getText().length() != 0) {
                            String message = child.getText();
                            String name = child.getName();
                            values.put(name, message);
                        }
                    }
                } else {
                    break;
                }
                // return result if anything was added
                if (values.size() > 0) {
                    // The second argument differs per case: 1 poke, 2 wall post count, 3 message
                    // count, 4 group, 5 event.
                    parsedItem = new Notification(values, 1);
                }
                break;
            case 9: { // message count
                // deserialise datapacket into response object
                if (response != null && (response.getName().equalsIgnoreCase(("messages")))) {
                    // Both children are needed, and their texts are stored even when empty.
                    ApiResponse messageCount = response.getChild("unread");
                    ApiResponse mostRecentNode = response.getChild("most_recent");

                    // both values are required
                    if (messageCount != null && mostRecentNode != null) {
                        values.put("text", messageCount.getText());
                        values.put("time", mostRecentNode.getText());
                    }
                } else {
                    break;
                }
                // return result if anything was added
                if (values.size() > 0) {
                    parsedItem = new Notification(values, 3);
                }
                break;
            }
            case 10: { // wall post count
                // create response object
                parsedItem = new Notification(null, 2);
                break;
            }
            case 11: { // group
                // deserialise group object for notification feed item
                if (response != null && (response.getName().equalsIgnoreCase(("group")))) {
                    // Both texts are stored even when empty, as long as both children exist.
                    ApiResponse groupId = response.getChild("gid");
                    ApiResponse groupName = response.getChild("name");

                    // both id and name are required so checks are carried out
                    if (groupId != null && groupName != null) {
                        values.put("id", groupId.getText());
                        values.put("text", groupName.getText());
                    }
                } else {
                    break;
                }
                // return completed graph object for item
                if (values.size() > 0) {
                    parsedItem = new Notification(values, 4);
                }
                break;
            }
            // All seven children are required. The id goes under "id", the name under "text" and
            // the creator under "uid". The other four are stored under their own element names,
            // even when empty.
            case 12: { // event
                // deserialise event object for notification feed item
                if (response != null && (response.getName().equalsIgnoreCase("event"))) {
                    // get inner values
                    ApiResponse eventID = response.getChild("eid");
                    ApiResponse name = response.getChild("name");
                    ApiResponse eventType = response.getChild("event_type");
                    ApiResponse startTime = response.getChild("start_time");
                    ApiResponse endTime = response.getChild("end_time");
                    ApiResponse creator = response.getChild("creator");
                    ApiResponse location = response.getChild("location");

                    // checks are in place to ensure all values are in place
                    if (eventID != null && name != null && eventType != null && startTime != null && endTime != null && creator != null && location != null) {
                        values.put("id", eventID.getText());
                        values.put("text", name.getText());
                        values.put(eventType.getName(), eventType.getText());
                        values.put(startTime.getName(), startTime.getText());
                        values.put(endTime.getName(), endTime.getText());
                        values.put("uid", creator.getText());
                        values.put(location.getName(), location.getText());
                    }
                } else {
                    break;
                }
                // return completed graph object for item
                if (values.size() > 0) {
                    parsedItem = new Notification(values, 5);
                }
                break;
            }
            // Only a "video_upload_response" element is read, and every non-empty child is copied
            // by name.
            case 13: { // video
                // deserialise video upload response
                if ((response != null && response.getName().equalsIgnoreCase("video_upload_response"))) {
                    // for each property found, insert value into composition
                    for (int i = 0; i < response.getChildCount(); i++) {
                        ApiResponse child = response.getChildAt(i);
                        // if success, add
                        if (child != null && child.getText().length() > 0) {
                            values.put(child.getName(), child.getText());
                        }
                    }
                    // return result if anything was added
                    if (values.size() > 0) {
                        parsedItem = new VideoEntry(values);
                    }
                }
                break;
            }
            // The root name is not checked for thread summaries.
            case 14: // thread summary
                // deserialise datapacket into response object
                if (response != null) {
                    for (int i = 0; i < response.getChildCount(); i++) {
                        ApiResponse child = response.getChildAt(i);
                        if (child == null) {
                            // do nothing with empty nodes
                        } else if (child.getName().equals("recent_authors")) {
                            // Each non-empty "uid" grandchild becomes recent_author_0,
                            // recent_author_1 and so on, and the total goes into
                            // recent_author_count; two uids give "2". The count is stored even
                            // when it is zero, so the table is never empty once this child
                            // appears.
                            int authorCount = 0;
                            int childCount = child.getChildCount();
                            for (int j = 0; j < childCount; j++) {
                                ApiResponse grandchild = child.getChildAt(j);
                                if (grandchild != null && grandchild.getName().equals("uid") && grandchild.getText() != null && grandchild.getText().length() > 0) {
                                    values.put("recent_author_" + authorCount, grandchild.getText());
                                    authorCount++;
                                }
                            }
                            values.put("recent_author_count", Integer.toString(authorCount));
                        } else if (child.getText().length() != 0) {
                            // Any other child with text is copied under its own name, and a later
                            // duplicate overwrites an earlier one.
                            String message = child.getText();
                            String tag = child.getName();
                            values.put(tag, message);
                        }
                    }
                } else {
                    break;
                }
                // return result if anything was added
                if (values.size() > 0) {
                    parsedItem = new ThreadSummary(values);
                }
                break;
            // All five children must exist and the author must be non-empty; the other four may be
            // empty strings.
            case 15: { // inbox message
                // deserialise packet into messages and parse into create item
                if (response != null && (response.getName().equalsIgnoreCase("message"))) {
                    // get inner values
                    ApiResponse author = response.getChild("author");
                    ApiResponse tid = response.getChild("tid");
                    ApiResponse mid = response.getChild("mid");
                    ApiResponse time = response.getChild("time_sent");
                    ApiResponse body = response.getChild("body");

                    // checks are in place to ensure all values are in place
                    if (author != null && tid != null && mid != null && time != null && body != null && author.getText().length() > 0) {
                        values.put("author", author.getText());
                        values.put("tid", tid.getText());
                        values.put("mid", mid.getText());
                        values.put("time_sent", time.getText());
                        values.put("body", body.getText());
                    }
                    // values are empty bag if not fully updated
                }

                // A null, misnamed or incomplete message returns null.
                if (values.size() > 0) {
                    parsedItem = new InboxMessage(values);
                }
                // create graph object
                break;
            }
            case 16: // request
                // The response is ignored, and this always returns a new ContactProfile.
                parsedItem = new ContactProfile();
                break;
            case 17: { // wall post message
                // deserialise packet into messages and parse into create item
                if (response != null && (response.getName().equalsIgnoreCase("wallpost"))) {
                    // get props from packet node
                    for (int i = 0; i < response.getChildCount(); i++) {
                        ApiResponse child = response.getChildAt(i);
                        // Empty children are skipped. "to", "name" and unknown names are not
                        // stored.
                        if (child == null || child.getText().length() <= 0) {
                            continue;
                        }
                        // inject correctly into hashtable to grow object
                        String name = child.getName();
                        if (name.equalsIgnoreCase("wpid")) {
                            values.put("wpid", child.getText());
                        } else if (name.equalsIgnoreCase("to")) {
                            // recipient is not stored
                        } else if (name.equalsIgnoreCase("from")) {
                            values.put("from", child.getText());
                        } else if (name.equalsIgnoreCase("name")) {
                            // name is not stored
                        } else if (name.equalsIgnoreCase("body")) {
                            values.put("body", child.getText());
                        } else if (name.equalsIgnoreCase("time")) {
                            values.put("time", child.getText());
                        }
                    }

                } // values are empty bag if not fully updated
                if (values.size() > 0) {
                    parsedItem = new Message(values);
                }
                // create graph object
                break;
            }
            // The root element itself must be named "uid" and carry the id as its text. Otherwise
            // the result is a LikeEntry with null values, never null.
            case 21: // request data
                // verify name
                if (response != null && response.getName().equalsIgnoreCase("uid") && response.getText().length() > 0) {
                    // attach to item
                    values.put("uid", response.getText());
                    parsedItem = new LikeEntry(values);
                } else {
                    parsedItem = new LikeEntry(null);
                }
                break;
            case 23: { // event info
                // deserialise event object into a user graph object
                if (response != null && (response.getName().equalsIgnoreCase("event"))) {
                    // get inner values
                    ApiResponse uid = response.getChild("eid");
                    ApiResponse name = response.getChild("name");
                    ApiResponse picture = response.getChild("pic");

                    // the id is required
                    if (uid != null && uid.getText().length() > 0) {
                        values.put("uid", uid.getText());
                        
                        if(name != null && name.getText().length() > 0)
                        {
                        	values.put("name", name.getText());
                        }
                        
                        if(picture != null && picture.getText().length() > 0)
                        {
                        	values.put("pic_square", picture.getText());
                        }                      
                        
                        // create user graph object
                        parsedItem = new FacebookUser(values, null);
                    }
                } else {
                    break;
                }
                break;
            }

        }
        // Null for any target not handled above.
        return parsedItem;
    }

    /**
     * Merges a cached bag with a freshly parsed one. Returns null if either is null, if cached is
     * a FeedItem or any type other than FacebookUser, or if the uids differ. When cached is a
     * FacebookUser, current must be one too, or the cast throws ClassCastException.
     */
    public final synchronized PropertyBag mergeResponses(PropertyBag cached, PropertyBag current) {
        // verify inputs
        if (cached == null || current == null) {
            return null;
        }

        // handle based on main type
        PropertyBag merged = null;
        if (cached instanceof FeedItem) {
            // feed items are not merged
        } else if (cached instanceof FacebookUser)
        {
            FacebookUser cachedItem = (FacebookUser) cached;
            FacebookUser currentItem = (FacebookUser) current;

            // merge only entries of the same user
            if (cachedItem.getUid().equals(currentItem.getUid())) {
                merged = new FacebookUser(cachedItem, currentItem);
            }
        }
        return merged;
    }
}
