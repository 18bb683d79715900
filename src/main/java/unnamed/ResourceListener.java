package unnamed;

import java.util.Hashtable;

/**
 * This listener is notified when a resource is selected
 */
public interface ResourceListener {

   /**
    * Called once all components have been initialized
    */
   void onReady();

   /**
    * Called when the selected resource changes
    * @param uri the uri of the resource
    */
   void select(String uri);

   /**
    * Called when a resource is removed
    * @param uri the uri of the resource
    */
   void remove(String uri);

   /**
    * Called when the properties of a resource are set
    * @param resourceUri the uri of the resource
    * @param resourceProperties the properties of the resource
    */
   void applyProperties(String resourceUri, Hashtable resourceProperties);

   /**
    * Called when the Explorer component is reset
    */
   void reset();
}
