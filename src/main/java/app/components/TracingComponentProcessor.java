/*
 * Wraps the factory of each component from a registrar so that creating a named component runs
 * between a TraceStack push of its name and a matching pop. processRegistrar returns a new list in
 * the registrar's order, and components with a null name pass through unchanged.
 */
package app.components;

import com.google.firebase.components.Component;
import com.google.firebase.components.ComponentContainer;
import com.google.firebase.components.ComponentFactory;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TracingComponentProcessor implements ComponentRegistrarProcessor {
   private static Object runTraced(String name, Component component, ComponentContainer container) {
      try {
         TraceStack.push(name);
         Object instance = component.getFactory().create(container);
         return instance;
      } finally {
         TraceStack.pop();
      }
   }

   @Override
   public List processRegistrar(ComponentRegistrar registrar) {
      ArrayList result = new ArrayList();
      Iterator iterator = ((List)registrar.getComponents()).iterator();

      while(iterator.hasNext()) {
         final Component original = (Component)iterator.next();
         final String name = original.getName();
         Component component = original;
         if (name != null) {
            // Named components get their factory wrapped so creation is traced under that name.
            component = original.withFactory(new ComponentFactory() {
               public Object create(ComponentContainer container) {
                  // Calls the original component's factory, not the wrapped one, so creation does
                  // not loop back into this wrapper.
                  return TracingComponentProcessor.runTraced(name, original, container);
               }
            });
         }

         result.add(component);
      }

      return result;
   }
}
