/*
 * Two JUnit cases move a fresh ServerStatus through its tracker and licence setter and check both
 * flags.
 */
package core.helpers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The licence gates of the cash-server order push (isAvailable) and of storing orders (isOutdated). */
public class ServerStatusTest {

    @Test
    public void refusedLicenceClosesTheOrderPush() {
        ServerStatus status = new ServerStatus();
        status.getStatusTracker().update(1, 30);
        assertTrue(status.isAvailable());
        status.setLicenseStatus(-1);
        assertFalse(status.isAvailable());
    }

    @Test
    public void checkOlderThanItsAllowanceIsOutdated() {
        ServerStatus status = new ServerStatus();
        // Eight against an allowance of seven is one over, so the status is outdated, which also
        // closes the push.
        status.getStatusTracker().update(8, 7);
        assertTrue(status.isOutdated());
        assertFalse(status.isAvailable());
        // Seven against seven sits at the limit and is not outdated.
        status.getStatusTracker().update(7, 7);
        assertFalse(status.isOutdated());
    }
}
