package app.gesture.handler;

/**
 * A gesture handler as the React Native host hands it to an event payload: what every handler
 * reports.
 */
public interface BaseHandler {
   int getNumberOfPointers();

   int getHandlerTag();

   int getState();

   int getPointerType();
}
