package IxreNor;

import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

public class ExitTest {
    @Test
    public void exitEndsTheSuite() throws Exception {
        Phone p = new Phone();
        p.frames(60);
        p.key(Phone.LEFT_SOFT);
        for (int i = 0; i < 4; i++) {
            p.key(Phone.DOWN);
        }
        // The suite ends on this key, so no screen answers afterwards: wait for the end itself.
        MIDletBridge.getMIDletAccess(p.app).getDisplayAccess().keyPressed(Phone.LEFT_SOFT);
        for (int i = 0; i < 500 && MIDletBridge.getCurrentMIDlet() == p.app; i++) {
            Thread.sleep(10);
        }
        assertNotSame(p.app, MIDletBridge.getCurrentMIDlet());
        assertNull(p.app.loop);
    }
}
