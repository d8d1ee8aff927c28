/*
 * Callback contract: implementers receive each ActionEvent via actionPerformed.
 */
package Event;

import java.util.EventListener;

public interface ActionListener extends EventListener 
{
   public void actionPerformed(ActionEvent e);
}
