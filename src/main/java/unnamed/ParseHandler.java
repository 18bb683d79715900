package unnamed;

import java.util.Hashtable;

/**
 * Receives the parts of an XML document as ResponseParser reads it
 */
public interface ParseHandler {

   /**
    * Called before the document is read
    */
   void startDocument();

   /**
    * Called at an end tag
    * @param tag the name of the element
    */
   void endElement(String tag);

   /**
    * Called with the text of an element
    * @param text the text
    */
   void characters(String text);

   /**
    * Called at a start tag
    * @param tag the name of the element
    * @param attributes the attributes of the element, or null if it has none
    */
   void startElement(String tag, Hashtable attributes);

   /**
    * Called once the document element is closed
    */
   void endDocument();
}
