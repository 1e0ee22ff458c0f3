/*
 * Checks that tap and pinch event data copy handler values into a WritableMap, converting
 * positions from pixels to dp at the xhdpi density of 2. Scale, velocity, duration, pointer count,
 * tag and state are left unchanged. Tap and Pinch return fixed values. Tap's x can be changed to
 * show when the values are read.
 */
package app.gesture.event;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import app.gesture.handler.PinchHandler;
import app.gesture.handler.TapHandler;

import com.facebook.react.bridge.WritableMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** At density 2 (xhdpi) a position of 300 px is 150 dp. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, qualifiers = "xhdpi")
public class GestureEventDataTest {

    static class Tap implements TapHandler {
        /**
         * Not final, so the test can change x after the event data is built.
         */
        float x = 300;

        public int getNumberOfPointers() { return 1; }
        public int getHandlerTag() { return 7; }
        public int getState() { return 4; }
        public int getPointerType() { return 0; }
        public float getX() { return x; }
        public float getY() { return 100; }
        public float getAbsoluteX() { return 320; }
        public float getAbsoluteY() { return 500; }
        public int getDuration() { return 250; }
    }

    static class Pinch implements PinchHandler {
        public int getNumberOfPointers() { return 2; }
        public int getHandlerTag() { return 8; }
        public int getState() { return 2; }
        public int getPointerType() { return 0; }
        public double getScale() { return 1.5; }
        public float getFocalX() { return 200; }
        public float getFocalY() { return 400; }
        public double getVelocity() { return 0.25; }
    }

    @Test
    public void tapSendsPositionsInDpAsBuiltAndItsDurationRaw() {
        Tap handler = new Tap();
        TapEventData data = new TapEventData(handler);
        // Changed after TapEventData is built, yet the map still holds 150 (300 / 2), so positions
        // are read at construction.
        handler.x = 999;
        WritableMap map = new WritableMap();
        data.populateEventData(map);

        assertEquals(150, map.getDouble("x"), 0);
        // y 100 / 2 = 50, absoluteX 320 / 2 = 160, absoluteY 500 / 2 = 250.
        assertEquals(50, map.getDouble("y"), 0);
        assertEquals(160, map.getDouble("absoluteX"), 0);
        assertEquals(250, map.getDouble("absoluteY"), 0);
        // The duration stays at 250 ms and is not halved; it only equals absoluteY by chance.
        assertEquals(250, map.getDouble("duration"), 0);
        assertEquals(1, map.getDouble("numberOfPointers"), 0);
        assertEquals(7, map.getDouble("handlerTag"), 0);
        assertEquals(4, map.getDouble("state"), 0);
    }

    @Test
    public void pinchSendsItsFocalPointInDpAndScaleAndVelocityRaw() {
        WritableMap map = new WritableMap();
        new PinchEventData(new Pinch()).populateEventData(map);

        // Scale and velocity are not density-scaled.
        assertEquals(1.5, map.getDouble("scale"), 0);
        // The focal point 200 and 400 px becomes 100 and 200 dp.
        assertEquals(100, map.getDouble("focalX"), 0);
        assertEquals(200, map.getDouble("focalY"), 0);
        assertEquals(0.25, map.getDouble("velocity"), 0);
        assertEquals(2, map.getDouble("numberOfPointers"), 0);
    }
}
