/*
 * Both cases start from the same two cash-group entries; one checks which fields a copy carries
 * over, the other which entry answers a given host and port.
 */
package core.models.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.enums.AppSettingsEnums;
import core.enums.CashGroupProtocol;
import core.models.settings.defaults.SimpleAddress;

import org.junit.Test;

/**
 * The application settings as Core uses them: the copy the cash-server integration starts from,
 * and the credentials a cash group without its own takes from the settings.
 */
public class AppSettingsTest {

    /**
     * The entries share host cash-one and differ only in port and credentials, so a lookup has to
     * use the port to tell them apart.
     */
    private static AppSettings withCashGroups() {
        AppSettings settings = new AppSettings();
        settings.cashGroups.add(new CashGroupConfig(CashGroupProtocol.RK7, "alice", "secret", "cash-one", 8080));
        settings.cashGroups.add(new CashGroupConfig(CashGroupProtocol.RK7, "bob", "pass", "cash-one", 9090));
        return settings;
    }

    @Test
    public void copyKeepsTheSettingsButNotTheCashGroups() {
        AppSettings settings = withCashGroups();
        settings.restCode = 77;
        settings.resendOnStart = true;
        settings.secretCodes.add(AppSettingsEnums.EAppSettingsSecretCodes.feature_api_methods);

        AppSettings copy = settings.copy();

        // The copy starts with no cash groups while the source keeps both, so the two lists are
        // separate.
        assertTrue(copy.cashGroups.isEmpty());
        assertEquals(2, settings.cashGroups.size());
        assertEquals(77, copy.restCode);
        assertTrue(copy.resendOnStart);
        assertTrue(copy.secretCodes.contains(AppSettingsEnums.EAppSettingsSecretCodes.feature_api_methods));
    }

    @Test
    public void cashGroupCredentialsComeFromTheEntryForAddressAndPort() {
        AppSettings settings = withCashGroups();

        SimpleAddress exact = settings.getCGUserPassword("cash-one", 9090);
        assertEquals("bob", exact.user);
        assertEquals("pass", exact.password);

        // Port 0 matches on host alone and returns the first entry added, alice on 8080, with its
        // port included.
        SimpleAddress anyPort = settings.getCGUserPassword("cash-one", 0);
        assertEquals("alice", anyPort.user);
        assertEquals(8080, anyPort.port);

        // An unknown host gives an address with the asked host and port and no user, not null.
        SimpleAddress unknown = settings.getCGUserPassword("cash-two", 8080);
        assertNull(unknown.user);
        assertEquals("cash-two", unknown.host);
        assertEquals(8080, unknown.port);
    }
}
