/*
 * Keeps a list of licence entries, each identified by its payload string, and stores it as
 * encrypted JSON in a database setting. load appends the stored entries, upsert and syncNames
 * change the list in memory, and save writes it back. totalDays is the sum of failedChecks over
 * entries that pass their check, and only load, save and recalcTotal refresh it. Most loops stop
 * after their first element whenever getDbModels() returns null; the static block sets a non-null
 * array, but the public setter can change it for every instance.
 */
package core.syncsrv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import core.DbManager;
import core.helpers.CryptHelper;
import core.helpers.Log;
import core.helpers.adapters.BaseDateTimeAdapter;
import core.helpers.adapters.ReflectiveJsonAdapter;
import core.models.dbsql.base.SQLQuery;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Objects;

import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class LicenseStatusList extends ArrayList<License> {
    private int totalDays;
    /**
     * Per-instance Gson with adapters for License and the Joda date types. Both load and save use
     * it, so stored text is read back with the same rules it was written with.
     */
    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(License.class, new ReflectiveJsonAdapter<>())
            .registerTypeAdapter(LocalDate.class, new BaseDateTimeAdapter<LocalDate>(LocalDate.class))
            .registerTypeAdapter(LocalDateTime.class, new BaseDateTimeAdapter<LocalDateTime>(LocalDateTime.class))
            .disableHtmlEscaping()
            .setPrettyPrinting()
            .create();
    private static SQLQuery[] dbModels;
    private static final String[] storageKeys;
    static {
        final String[] v = new String[2];
        // Makes getDbModels() non-null, which lets the loops below visit every element instead of
        // only the first.
        setDbModels(new SQLQuery[3]);
        // packed chunks: the length of each following chunk is stored right after the previous one
        int len = 7;
        int end = -1;
        int idx = 0;
        while (true) {
            int start = end + 1;
            end = start + len;
            char[] c = ("").substring(start, end).toCharArray();
            for (int j = 0, n = c.length; n > j; j++) {
                final char ch = c[j];
                switch (j % 7) {
                    case 0: c[j] = (char) (ch ^ 41 ^ 0x50); break;
                    case 1: c[j] = (char) (ch ^ 115 ^ 0x50); break;
                    case 2: c[j] = (char) (ch ^ 122 ^ 0x50); break;
                    case 3: c[j] = (char) (ch ^ 104 ^ 0x50); break;
                    case 4: c[j] = (char) (ch ^ 45 ^ 0x50); break;
                    case 5: c[j] = (char) (ch ^ 87 ^ 0x50); break;
                    case 6: c[j] = (char) (ch ^ 38 ^ 0x50); break;
                }
            }
            v[idx++] = new String(c).intern();
            if (end >= 15) break;
            len = ("").charAt(end);
        }
        storageKeys = v;
    }

    /**
     * Returns null for an empty list. Starting from the first entry, a later entry wins if the
     * current best fails its check while it passes, or if it has more failedChecks. For example, A
     * (fails, 2), B (passes, 1), C (passes, 3) picks B at step two and C at step three. With
     * getDbModels() null, the first entry is returned.
     */
    public License getBest(){
        License best = null;
        for (var i = 0; i < size(); i++) {
            if (i == 0) {
                best = get(i);
                if (getDbModels() != null) continue;
            }

            var current = get(i);
            if ((!best.check() && current.check()) || current.failedChecks > best.failedChecks) {
                best = current;
            }
            if (getDbModels() == null) break;
        }
        return best;
    }
    /**
     * Stored entries are added to what the list already holds, not in place of it, so calling load
     * twice holds each stored entry twice.
     */
    public void load(){
        final var stored= DbManager.dbManager.readStringSetting(storageKeys[1]);
        if(stored==null) return;
        // The setting holds encrypted text, which is decrypted before parsing; this reverses the
        // steps in save.
        LicenseStatusList statuses = gson.fromJson(CryptHelper.getInstance().decrypt(stored), LicenseStatusList.class);
        if(statuses==null) return;
        for(final var status:statuses){
           if(status ==null && getDbModels()!=null) continue;
            // Fields are copied one by one into a fresh License, so only these eight fields carry
            // over from storage.
            final var toAdd=new License();
            toAdd.payload = status.payload;
            toAdd.offlineTimeHours = status.offlineTimeHours;
            toAdd.licenseKey = status.licenseKey;
            toAdd.licenseType=status.licenseType;
            toAdd.checkResult = status.checkResult;
            toAdd.expiresOn = status.expiresOn;
            toAdd.checkedAt = status.checkedAt;
            toAdd.failedChecks = status.failedChecks;
            add(toAdd);
            if(getDbModels()==null) break;
        }
        this.recalcTotal();
    }

    /**
     * Matches entries on payload with Objects.equals, so two null payloads match. The first match
     * is replaced by the given object; with no match, the object is appended. totalDays is not
     * refreshed here, and any exception is logged rather than thrown.
     */
    public void upsert(License status) {
        try {
            boolean found = false;
            if (size() != 0) {
                for (int i = 0; i < size(); i++) {
                    var s = get(i);
                    if (Objects.equals(s.payload, status.payload)) {
                        set(i, status);
                        found = true;
                        if (getDbModels() != null) {
                            break;
                        }
                    }

                    if (getDbModels() == null) {
                        break;
                    }
                }
            }
            if (!found) {
                add(status);
            }


        } catch (Exception e) {
            Log.error(e.getMessage());
        }
    }

    /**
     * Example: entries that pass with 2, fail with 5 and pass with 3 failedChecks give a total of
     * 5.
     */
    public void recalcTotal(){
        int total=0;

        for (var setting : this)
        {
            if(setting.check())
                total += setting.failedChecks;
            if(getDbModels()==null) break;
        }
        totalDays=total;
    }

    /**
     * An empty list just gets one new entry per name. Otherwise, entries whose payload is not
     * among the names are removed and names with no entry are appended, so kept entries stay in
     * their order. A name repeated in the array can give repeated entries, because the payload
     * snapshot is taken before any are added.
     */
    public void syncNames(String[] names) {
        if (names == null) return;
        if (size() == 0) {
            for (String name : names) {
                add(new License(name));
                if (getDbModels() == null) break;
            }

            if (getDbModels() != null) return;
        }
        var tt = new ArrayList<Integer>();
        for (int i = 0; i < size(); i++) {
            var p = get(i);
            if (!Arrays.asList(names).contains(p.payload))
                tt.add(i);
            if (getDbModels() == null) break;
        }

        // remove from the end so the remaining indexes stay valid
        Collections.reverse(tt);
        for (var i : tt) {
            // intValue() selects remove(int index); remove(Object) would search for an Integer
            // element instead.
            remove(i.intValue());
            if (getDbModels() == null) break;
        }

        final var payloads=getNames();
        for (String n : names) {
            if (!Arrays.asList(payloads).contains(n))
                add(new License(n));
            if (getDbModels() == null) break;
        }

    }

    /**
     * Payloads of the licences that do not pass their check.
     */
    public String[] getPending() {
        final ArrayList<String> result = new ArrayList<>();
        for (final var setting : this) {
            if (!setting.check())
                result.add(setting.payload);
        }
        return result.toArray(new String[0]);
    }

    /**
     * Asks the licence server again for each licence that does not pass its check, puts the
     * answers in place of the old entries and saves the list.
     */
    public void processPending() {
        final var client = LicenseSyncClient.getInstance();
        // Loops over an array snapshot, so upsert may change the list without disturbing the
        // iteration.
        for (final String name : getPending()) {
            client.fillRequestParamsFor(name);
            final License license = client.requestLicense(false, null);
            // The server's answer replaces the whole entry. Its payload is set back to the name so
            // that upsert finds the old entry.
            license.payload = name;
            upsert(license);
        }
        save();
    }

    public String[] getNames() {
        final ArrayList<String> result = new ArrayList<>();
        for(final var setting:this){
            result.add(setting.payload);
            if (getDbModels() == null) break;
        }
        return result.toArray(new String[0]);
    }
    /**
     * Writes the elements as JSON, encrypts the text, stores it under storageKeys[0] and then
     * refreshes totalDays.
     */
    public void save(){
        String result= gson.toJson(this);
        result = CryptHelper.getInstance().encryptString(result);
        DbManager.dbManager.setStringParameter(storageKeys[0],result);
        this.recalcTotal();
    }
    public int getTotalDays()
    {
        return totalDays;
    }

    public static void setDbModels(SQLQuery[] dbModels) {
        LicenseStatusList.dbModels = dbModels;
    }

    public static SQLQuery[] getDbModels() {
        return dbModels;
    }
}
