/*
 * Shows the messages of one inbox thread as a scrolling list grouped under day headers, with an
 * optional reply box at the bottom. setDirty asks SessionHandler for the thread's messages
 * whenever its cached copy is missing or its size differs from the expected count. onLoaded then
 * rebuilds the whole list from the returned messages. Key input is handled in onEvent: one key
 * fires a change event, the select key sends a reply, and everything else goes to the list.
 * pendingLoad tracks the outstanding load so that onLoaded and onFailed can clear it.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class InboxThreadScreen extends FramedWidget implements RequestStatusListener
{
  private long startTime;
  private String threadSubject;
  private Request pendingLoad;
  private String threadId;
  private int messageCount;
  private Vector threadMessages;
  private ScrollableList messageList;
  private TextInputPanel replyBox;
  private boolean showLoadMore;
  
  /**
   * Builds an initial empty list and copies the subject, id and message count from the summary.
   * The last step calls setDirty with the inherited dirty flag, which may start the first load.
   */
  public InboxThreadScreen(Viewport owner, ThreadSummary thread, long startTime, boolean showLoadMore)
  {
    super(owner, true);
    this.startTime = startTime;
    setText(thread.getSubject());
    messageList = new ScrollableList(owner, scrollBar, getWidthHint(), getLabelHeight());
    addWidget(messageList.items.view);
    threadSubject = thread.getSubject();
    threadId = thread.getThreadId();
    messageCount = thread.messageCount;
    this.showLoadMore = showLoadMore;
    setDirty(dirty);
  }
  
  public final void execute() {}
  
  public final void onSoftKeyLeft()
  {
    SoftKeyBar.getInstance().setKeyLabels("", "", Language.getString(115));
  }
  
  /**
   * The change key and the reply key are marked released and ticked before acting, so the same
   * press is not seen again. Any key not handled here is passed on to the message list.
   */
  public final void onEvent(KeyState keys)
  {
    boolean handled = false;
    
    if (keys.isActive(8388608))
    {
      keys.addReleased(8388608);
      keys.tick();
      
      fireChanged(false);
      
      handled = true;
    }
    else if ((keys.isActive(16)) && 
      (replyBox != null) && 
      (((BaseWidget)replyBox).isFocusable()))
    {
      // A reply is sent only when no message load is pending and the box holds text. Either way
      // the key counts as handled, so the list never receives it while the reply box is focusable.
      if (pendingLoad == null)
      {
        String text = replyBox.getText();
        if (text.length() > 0)
        {
          keys.addReleased(16);
          keys.tick();
          
          // The reply runs at priority 25. Its filter is keyed by this thread id.
          ApiRequest req = new MailboxReplyRequest(this, threadId, text);
          
          req.priority = 25;
          req.filter = new MessageNameFilter(threadId);
          
          SessionHandler.getInstance().addRequest(req);
          
          fireChanged(false);
        }
      }
      
      handled = true;
    }
    
    if (!handled)
    {
      messageList.onEvent(keys);
    }
  }
  
  /**
   * Clears the pending load only when the failed request is that load. Other requests, such as a
   * reply, leave it unchanged.
   */
  public final void onFailed(Request req)
  {
    if (req == pendingLoad)
    {
      pendingLoad = null;
    }
  }
  
  public final void onLoaded(Request req)
  {
    if (req == pendingLoad)
    {
      pendingLoad = null;
    }
    // Only a successful ThreadMessagesRequest rebuilds the list. Other requests that succeed, and
    // failed loads, only clear pendingLoad above.
    if ((req.getCode() == 0) && ((req instanceof ThreadMessagesRequest)))
    {
      threadMessages = ((ThreadMessagesRequest)req).messages;
      if (threadMessages != null)
      {
        // The old list is disposed and its view detached before a new one is made. Without this,
        // the old rows would stay under the new ones.
        if (messageList != null)
        {
          messageList.dispose();
          
          removeChild(messageList.items.view, true);
          
          messageList = null;
        }
        
        messageList = new ScrollableList(owner, scrollBar, getWidthHint(), getLabelHeight());
        addWidget(messageList.items.view);
        
        // The screen's server time in seconds is captured once per rebuild. It is the base for the
        // clock offset used to show each message's time.
        startTime = SessionHandler.getInstance().getServerTime();
        String lastLabel = "";
        
        // Messages are walked from the last index down to 0, so the list shows them in reverse of
        // their vector order. Each one becomes a day header, if the day changed, followed by its
        // row.
        for (int i = threadMessages.size() - 1; i >= 0; i--)
        {
          InboxMessage inboxMessage = (InboxMessage)threadMessages.elementAt(i);
          
          // Message timestamps are in seconds and are scaled to milliseconds for Date. Calendar
          // fields 5 and 2 are the day of the month and the zero-based month.
          long time = inboxMessage.getTimestamp();
          time *= 1000L;
          Calendar ts = Calendar.getInstance();
          ts.setTime(new Date(time));
          int day = ts.get(5);
          int month = ts.get(2);
          
          String locale = Language.getLocale();
          
          String label = "";
          boolean swedish = false;
          // Locales starting with "sv" put the day before the month name; all others put it after.
          // For example, day 3 of month 0 gives "3 " plus the string for month 0, or that string
          // plus " 3" elsewhere.
          if (locale.startsWith("sv"))
          {
            label = label + day + " ";
            swedish = true;
          }
          switch (month)
          {
          case 0: 
            label = label + Language.getString(165);
            break;
          case 1: 
            label = label + Language.getString(161);
            break;
          case 2: 
            label = label + Language.getString(168);
            break;
          case 3: 
            label = label + Language.getString(158);
            break;
          case 4: 
            label = label + Language.getString(169);
            break;
          case 5: 
            label = label + Language.getString(167);
            break;
          case 6: 
            label = label + Language.getString(166);
            break;
          case 7: 
            label = label + Language.getString(159);
            break;
          case 8: 
            label = label + Language.getString(179);
            break;
          case 9: 
            label = label + Language.getString(174);
            break;
          case 10: 
            label = label + Language.getString(173);
            break;
          case 11: 
            label = label + Language.getString(160);
          }
          if (!swedish)
          {
            label = label + " " + day;
          }
          // A header is added only when the day label differs from the previous message's, so
          // consecutive messages from the same day share one header.
          if (!label.equals(lastLabel))
          {
            lastLabel = label;
            SectionHeader header = new SectionHeader(owner, lastLabel);
            header.setLabels();
            // The shift binds after the subtraction, so the column is (4 - width/2) in 8-bit fixed
            // point. For example, width 240 gives -116 << 8 = -29696.
            header.setColumn(4 - owner.width / 2 << 8);
            header.updateDivider();
            messageList.addItem(header);
          }
          
          long timestamp = inboxMessage.getTimestamp();
          timestamp *= 1000L;
          
          // The shown time is the message time moved by the gap between the device clock and the
          // server time captured above. For example, message time 1000 s, server time 5000 s and
          // device time 5060000 ms give delta 60000 and a shown time of 1060000 ms.
          long start = startTime;
          start *= 1000L;
          
          long delta = System.currentTimeMillis() - start;
          time = timestamp + delta;
          ts = Calendar.getInstance();
          ts.setTime(new Date(time));
          
          int hours = ts.get(11);
          int minutes = ts.get(12);
          String comment = "";
          // Calendar fields 11 and 12 are the 24-hour hour and the minute, each padded to two
          // digits. Hour 9 and minute 5 become "09:05".
          if (hours < 10) comment = comment + "0";
          comment = comment + hours + ":";
          if (minutes < 10) comment = comment + "0" + minutes;
          else comment = comment + minutes + "";
          messageList.addItem(new InboxMessageRow(owner, inboxMessage, threadSubject, comment, dirty, showLoadMore));
        }
        
        // The reply box exists only when showLoadMore is set. If it is never built, the select-key
        // branch in onEvent never applies.
        if (showLoadMore)
        {
          replyBox = new TextInputPanel(owner, owner.width, "", 
            Language.getString(42), 1024, 
            Fonts.title, 
            Fonts.text, 3);
          
          // A blank filler takes the space left in the list minus the reply box height, which
          // pushes the box to the bottom of a short thread. For example, 300 pixels left and a
          // 100-pixel box give a filler of 200. No filler is added when either value is zero or
          // negative.
          int fill = messageList.getRemainingSpace() - replyBox.getHeight();
          if ((messageList.getRemainingSpace() > 0) && (fill > 0))
          {
            messageList.addItem(new BlankWidget(owner, fill));
          }
          replyBox.setLabels(SoftKeyBar.getInstance(), 
            Language.getString(133));
          
          messageList.addItem(replyBox);
        }
        
        messageList.scrollToLast();
      }
    }
  }
  
  public final void setDirty(boolean dirty)
  {
    super.setDirty(dirty);
    // A dirty screen reloads when no messages are held yet, or when the held count differs from
    // the expected message count.
    if ((dirty) && (
      (threadMessages == null) || (threadMessages.size() != messageCount))) {
      // The request is given messageCount - 50. For example, 70 messages give 20; fewer than 50
      // messages make the value negative.
      pendingLoad = new ThreadMessagesRequest(this, threadId, messageCount - 50);
      
      SessionHandler.getInstance().addRequest(pendingLoad);
    }
    else if ((dirty) && (messageList != null))
    {
      // When nothing needs reloading, the focused row is switched inactive and then active again,
      // so it refreshes without a reload.
      ListRow lastItem = messageList.items.focus;
      lastItem.setActive(false);
      lastItem.setActive(true);
    }
  }
  
  public final void onUpdate()
  {
    if (replyBox != null)
    {
      replyBox.refresh();
    }
  }
}
