package Event;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.EventListener;

/**
 * Listeners registered by type, in the order they were added.
 */
public class EventListenerList
{
   private final ArrayList<Class<?>> types = new ArrayList<Class<?>>();
   private final ArrayList<EventListener> listeners = new ArrayList<EventListener>();

   public synchronized <T extends EventListener> void add(Class<T> t, T l)
   {
      types.add(t);
      listeners.add(l);
   }

   public synchronized <T extends EventListener> void remove(Class<T> t, T l)
   {
      for (int i = listeners.size() - 1; i >= 0; i--) {
         if (types.get(i) == t && listeners.get(i) == l) {
            types.remove(i);
            listeners.remove(i);
            return;
         }
      }
   }

   /**
    * The listeners added for type t, oldest first, in an array of that type.
    */
   @SuppressWarnings("unchecked")
   public synchronized <T extends EventListener> T[] getListeners(Class<T> t)
   {
      ArrayList<T> found = new ArrayList<T>();
      for (int i = 0; i < listeners.size(); i++) {
         if (types.get(i) == t) found.add((T) listeners.get(i));
      }
      return found.toArray((T[]) Array.newInstance(t, found.size()));
   }
}
