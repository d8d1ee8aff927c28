package Event;

import java.util.EventObject;

/**
 * Event sent to an ActionListener: the object that fired it, a numeric id (a row index or an
 * output number) and a command naming the action.
 */
public class ActionEvent extends EventObject
{
   private final int id;
   private final String command;

   public ActionEvent(Object source, int id, String command)
   {
      super(source);
      this.id = id;
      this.command = command;
   }

   public int getID()
   {
      return id;
   }

   public String getActionCommand()
   {
      return command;
   }
}
