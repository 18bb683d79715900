/*
 * Fetches a contact's details in two API calls, fills a fresh ContactProfile held in contactInfo,
 * then notifies the listener. The first call, users.getContactInfo, copies each contact_info child
 * into the profile. The second call, users.getInfo, copies the user fields, then joins the
 * affiliations, meeting_for and meeting_sex lists into comma-separated strings and reads the
 * status message and time and the work position. The status is checked against the feed item kept
 * in the session's FriendStore, and the newer one is kept. Progress moves from 70 to 100, and the
 * listener is told whether or not the requests succeed.
 */
package unnamed;

import java.util.Hashtable;

/**
 * loads the information about a contact from facebook and fills into the
 * <code>ContactProfile</code>. loads the following information
 * <ul>
 * <li>contact info</li>
 * <li>activity(status)</li>
 * <li>affliations (name)</li>
 * <li>meeting for(seeking)</li>
 * <li>meeting sex(sex)</li>
 * <li>work position</li>
 * </ul>
 */
public final class ContactInfoLoader extends ApiRequest {

    /**
     * Comma-separated ids, sent as the uids parameter of both calls and also used as the
     * FriendStore key and the feed item's uid.
     */
    private String uids = "";
    private boolean useCache;
    /**
     * Result of execute, replaced by a new profile at the start of each run, so readers should
     * take it after onLoaded.
     */
    public ContactProfile contactInfo = null;

    /**
     * creates the contact info loader to load the data form facebook server.
     *
     * @param listener listener to notify the status of work
     * @param uids facebook id's sperated by comma
     * @param useCache true to take the answers from the cache if it has them
     */
    public ContactInfoLoader(RequestStatusListener listener, String uids, boolean useCache) {
        this.listener = listener;
        this.uids = uids;
        this.useCache = useCache;
        // start() comes after all three fields are set, since execute reads listener, uids and
        // useCache.
        start();
    }

    /**
     * loads the public profile information of the user and sets the values to
     * the <code>contactInfo</code>.
     */
    public final void execute() {
        boolean isOK = true;
        // A new profile is built before any request, so contactInfo is non-null even when both
        // calls fail.
        contactInfo = (ContactProfile) ResponseFactory.getInstance().parseResponse(16, null);

        Hashtable params = new Hashtable();
        ApiResponse response;
        params.put("method", "facebook.users.getContactInfo");
        params.put("uids", uids);
        params.put("friends", "0");

        setStatusText("ContactInfo" + uids);

        response = new PackedResource();

        // Passes 0 when cached answers are allowed and 1 otherwise; errorCode 0 means success and
        // gates the parsing below.
        errorCode = sendRequest(params, response, useCache ? 0 : 1);

        // Progress marks 70 after the first reply, 75 once it is parsed, 80 after the second
        // reply, then 85 and 90 between fields.
        setProgress(70);
        if (errorCode == 0) {
            // A root of any other name leaves the profile untouched for this call but does not
            // stop the second call.
            if (!response.getName().equalsIgnoreCase("users_getContactInfo_response")) {
                isOK = false;
            }
            if (isOK) {
                ApiResponse rootNode = response;
                ApiResponse contactInfoNode, itemNode;
                // Only children of contact_info are read; a reply without it leaves the profile as
                // freshly built.
                contactInfoNode = rootNode.findLoadedChild("contact_info");
                if (contactInfoNode != null) {
                    for (int i = 0; i < contactInfoNode.getChildCount(); i++) {
                        itemNode = contactInfoNode.getChild(i);
                        if (itemNode != null) {
                            String name = itemNode.getName();
                            String value = itemNode.getTitle();
                            // The name child goes to the format field; every other child is stored
                            // as a param under its own tag, and empty values are dropped, so an
                            // empty child leaves no key at all.
                            if (name.compareTo("name") == 0) {
                                contactInfo.format = value;
                            } else {
                                if (value.length() > 0) {
                                    contactInfo.putParam(name, value);
                                }
                            }
                        }
                    }
                }
            }
        }
        setProgress(75);

        // get activity, affliations , meeting for, meetiong sex
        params.clear();

        // working on the user info
        params.put("method", "facebook.users.getInfo");
        params.put("uids", uids);
        params.put(
                "fields",
                "affiliations,pic_square,meeting_for,meeting_sex,birthday,status,relationship_status,political,work_history"
        );

        setStatusText("UserInfo" + uids);

        // The response object from the first call is handed in again; after this, errorCode
        // reflects only this second request.
        errorCode = sendRequest(params, response, useCache ? 0 : 1);

        setProgress(80);
        // Reset so that a bad root name on the first reply does not skip parsing of the second.
        isOK = true;
        if (errorCode == 0) {
            if (!response.getName().equalsIgnoreCase("users_getInfo_response")) {
                isOK = false;
            }
            if (isOK) {
                ApiResponse rootNode = response;
                // Every later lookup checks userNode for null, so a reply without user skips all
                // the fields below.
                ApiResponse userNode = rootNode.findLoadedChild("user"), affiliationsNode, listItemNode;
                if (userNode != null) {
                    //loading all  information
                    ApiResponse itemNode;
                    for (int i = 0; i < userNode.getChildCount(); i++) {
                        itemNode = userNode.getChild(i);
                        if (itemNode != null) {
                            String name = itemNode.getName();
                            String value = itemNode.getTitle();
                            // pic_square sets pictureUrl even when its value is empty; other
                            // fields become params only when non-empty.
                            if (name.compareTo("pic_square") == 0) {
                                contactInfo.pictureUrl = value;

                            } else {
                                if (value.length() > 0) {
                                    contactInfo.putParam(name, value);
                                }
                            }
                        }
                    }
                }
                // getting affliations
                affiliationsNode = userNode == null ? null : userNode.findLoadedChild("affiliations");

                if (affiliationsNode != null) {
                    // check whether it is list or not
                    String list = affiliationsNode.getProperty("list");
                    // Only a node whose list property equals true, ignoring case, is joined;
                    // otherwise it is skipped.
                    if ((list != null) && (list.length() != 0) && list.equalsIgnoreCase("true")) {
                        // list of items
                        StringBuffer buffer = new StringBuffer();
                        listItemNode = null;
                        for (int i = 0; i < affiliationsNode.getChildCount(); i++) {
                            listItemNode = affiliationsNode.findChildAt("affiliation", i);
                            if (listItemNode != null) {
                                // get name
                                ApiResponse nameNode = listItemNode.findLoadedChild("name");
                                // Empty names are skipped and the separator goes only between kept
                                // names, so names A, empty, B give "A, B".
                                if (nameNode != null && nameNode.getTitle().length() > 0) {
                                    //adding separator.
                                    if (buffer.length() > 0) {
                                        buffer.append(", ");
                                    }
                                    buffer.append(nameNode.getTitle());
                                }
                            }
                        }
                        // Stored under the tag of the child looked up at the final index,
                        // affiliation, and only when that lookup found one.
                        if (listItemNode != null) {
                            contactInfo.putParam(listItemNode.getName(), buffer.toString());
                        }
                    }

                }

                // meeting for
                setProgress(85);

                ApiResponse fieldNode = userNode == null ? null : userNode.findLoadedChild("meeting_for");
                if (fieldNode != null) {
                    // check whether it is list or not
                    String list = fieldNode.getProperty("list");
                    // Same joining as for affiliations, but each seeking child's own text is
                    // joined rather than a name child.
                    if ((list != null) && (list.length() > 0) && list.equalsIgnoreCase("true")) {
                        // list of items
                        StringBuffer buffer = new StringBuffer();
                        listItemNode = null;
                        for (int i = 0; i < fieldNode.getChildCount(); i++) {
                            listItemNode = fieldNode.findChildAt("seeking", i);
                            if (listItemNode != null) {
                                if (listItemNode.getTitle().length() > 0) {
                                    //adding separator.
                                    if (buffer.length() > 0) {
                                        buffer.append(", ");
                                    }
                                    buffer.append(listItemNode.getTitle());
                                }
                            }
                        }
                        // The key is seeking, taken from the child looked up last.
                        if (listItemNode != null) {
                            contactInfo.putParam(listItemNode.getName(), buffer.toString());
                        }
                    }
                }
                // meeting sex
                fieldNode = userNode == null ? null : userNode.findLoadedChild("meeting_sex");
                if (fieldNode != null) {
                    // check whether it is list or not
                    String list = fieldNode.getProperty("list");
                    if ((list != null) && (list.length() > 0) && list.equalsIgnoreCase("true")) {
                        // list of items
                        StringBuffer buffer = new StringBuffer();
                        listItemNode = null;
                        for (int i = 0; i < fieldNode.getChildCount(); i++) {
                            // Joins the sex children's text the same way; the result is stored
                            // under sex.
                            listItemNode = fieldNode.findChildAt("sex", i);
                            if (listItemNode != null) {
                                if (listItemNode.getTitle().length() > 0) {
                                    if (buffer.length() > 0) {
                                        buffer.append(", ");
                                    }
                                    buffer.append(listItemNode.getTitle());
                                }
                            }
                        }
                        if (listItemNode != null) {
                            contactInfo.putParam(listItemNode.getName(), buffer.toString());
                        }
                    }
                }
                // getting the activity
                setProgress(90);
                // The status fills both the profile and a new feed item for this uid, so the
                // stored item can be compared against it.
                fieldNode = userNode == null ? null : userNode.findLoadedChild("status");
                if (fieldNode != null) {
                    ApiResponse messageNode, timeStampNode;
                    FeedItem feedItem, newFeedItem;
                    // feedItem and newFeedItem name one and the same instance.
                    newFeedItem = feedItem = (FeedItem) ResponseFactory.getInstance().parseResponse(0, null);
                    feedItem.values.put("uid", uids);
                    messageNode = fieldNode.findLoadedChild("message");
                    if (messageNode != null) {
                        if (messageNode.getTitle().length() > 0) {
                            // The status message is kept in callId and copied into the feed item's
                            // message value.
                            contactInfo.callId = messageNode.getTitle();
                            feedItem.values.put("message", messageNode.getTitle());

                        }
                    }
                    timeStampNode = fieldNode.findLoadedChild("time");
                    if (timeStampNode != null) {
                        if (timeStampNode.getTitle().length() > 0) {
                            contactInfo.setStatusTime(timeStampNode.getTitle());
                            feedItem.setTime(timeStampNode.getTitle());
                        }
                    }
                    FriendStore helper = SessionHandler.getInstance().getHelper();
                    // Without a store helper or a stored user for uids, the fetched status stays
                    // in the profile and nothing is saved.
                    if (helper != null) {
                        FacebookUser user = helper.get(uids, false);
                        if (user != null) {
                            FeedItem current = user.source;
                            // The newest status wins. If the stored item is missing or older, the
                            // store is updated with the fetched one. If the stored one is newer,
                            // for example stored time 200 against fetched 150, its message and
                            // timestamp replace the profile's. Equal times change nothing.
                            if (current == null || current.getTimestamp() < newFeedItem.getTimestamp()) {
                                helper.update(uids, newFeedItem);
                            } else if (current.getTimestamp() > newFeedItem.getTimestamp()) {
                                contactInfo.callId = current.getMessage();
                                contactInfo.setTimestamp(current.getTimestamp());
                            }
                        }
                    }
                }
                fieldNode = userNode == null ? null : userNode.findLoadedChild("work_history");
                if (fieldNode != null) {
                    String list = fieldNode.getProperty("list");
                    if ((list != null) && (list.length() > 0) && list.equalsIgnoreCase("true")) {
                        // Only the position under work_info is read, stored as work when
                        // non-empty.
                        fieldNode = fieldNode.findLoadedChild("work_info");
                        if (fieldNode != null) {
                            fieldNode = fieldNode.findLoadedChild("position");
                            if (fieldNode != null) {
                                if (fieldNode.getTitle().length() > 0) {
                                    contactInfo.putParam("work", fieldNode.getTitle());
                                }
                            }
                        }
                    }
                }
                //done loading all the fields
            }
        }

        // Reached whether the calls succeeded or not, so the listener must check errorCode and
        // contactInfo itself.
        setProgress(100);
        if (listener != null) {
            listener.onLoaded(this);
        }
    }
}
