package core.syncsrv;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;

import core.DbManager;
import core.enums.AppErrorCodes;
import core.helpers.CryptHelper;
import core.helpers.EAppException;
import core.helpers.Log;
import core.helpers.adapters.BaseDateTimeAdapter;
import core.helpers.adapters.ReflectiveJsonAdapter;

import org.apache.commons.lang3.StringUtils;
import org.joda.time.Days;
import org.joda.time.Hours;
import org.joda.time.LocalDate;
import org.joda.time.LocalDateTime;

public class License {

    private static final String[] messages;

    @SerializedName(value = "")
    public String payload;

    @SerializedName(value = "")
    public AppErrorCodes lastError;

    @SerializedName(value = "")
    public int offlineTimeHours;
    @SerializedName(value = "")
    public String licenseKey;
    @SerializedName(value = "")
    public int licenseType;
    @SerializedName(value = "")
    public LicenseStatus checkResult;
    @SerializedName(value = "")
    public LocalDate expiresOn;
    @SerializedName(value = "")
    public LocalDateTime checkedAt;
    @SerializedName(value = "")
    public int failedChecks;

    private final Gson gson = new GsonBuilder()
            .registerTypeAdapter(License.class, new ReflectiveJsonAdapter<License>())
              .registerTypeAdapter(LocalDate.class, new BaseDateTimeAdapter<LocalDate>(LocalDate.class))
              .registerTypeAdapter(LocalDateTime.class, new BaseDateTimeAdapter<LocalDateTime>(LocalDateTime.class))
            .disableHtmlEscaping().setPrettyPrinting().create();

    // Decodes the message table.
    static {
        String[] decoded = new String[4];
        String source = "";
        int limit = 24;
        char partLength = '\u0011';
        int end = -1;
        int count = 0;
        outer: while (true) {
            int salt = 48;
            int start = end + 1;
            String part = source.substring(start, start + partLength);
            int mode = -1;
            while (true) {
                char[] chars = part.toCharArray();
                int charCount = chars.length;
                for (int pos = 0; charCount > pos; pos++) {
                    char ch = chars[pos];
                    int slot = pos % 7;
                    chars[pos] = (char) (salt ^ (slot != 0
                            ? slot != 1 ? slot != 2 ? slot != 3 ? slot != 4 ? slot != 5 ? 58 : 15 : 2 : 102 : 53 : 65 : 88) ^ ch);
                }
                String value = new String(chars).intern();
                int next = count + 1;
                int offset;
                if (mode != 0) {
                    decoded[count] = value;
                    end = start + partLength;
                    if (end < limit) {
                        partLength = source.charAt(end);
                        count = next;
                        break;
                    }
                    limit = 35;
                    count = next;
                    offset = -1;
                    partLength = '\u0006';
                    source = "";
                } else {
                    decoded[count] = value;
                    offset = start + partLength;
                    if (offset >= limit) {
                        messages = decoded;
                        break outer;
                    }
                    partLength = source.charAt(offset);
                    count = next;
                }
                salt = 40;
                start = offset + 1;
                part = source.substring(start, start + partLength);
                mode = 0;
            }
        }
    }

    public boolean isExpired() {
       return(expiresOn == null || (expiresOn != null && expiresOn.isBefore(new LocalDate())));
    }

    public License(){

    }

    public License(String payload){
        this.payload = payload;
    }

    public void copyFrom(License other){
        this.payload = other.payload;
        this.offlineTimeHours = other.offlineTimeHours;
        this.licenseKey = other.licenseKey;
        this.licenseType = other.licenseType;
        this.checkResult = other.checkResult;
        this.expiresOn = other.expiresOn;
        this.checkedAt = other.checkedAt;
        this.failedChecks = other.failedChecks;
    }

    public void save(){
        String encrypted = CryptHelper.getInstance().encryptString(gson.toJson(this));
        DbManager.dbManager.setStringParameter(messages[2], encrypted);
    }

    public void load(){
        String decrypted = DbManager.dbManager.readStringSetting(messages[1]);
        if(decrypted == null)
            return;
        License export = gson.fromJson(CryptHelper.getInstance().decrypt(decrypted), License.class);
        if(export == null)
            return;
        this.payload = export.payload;
        this.offlineTimeHours = export.offlineTimeHours;
        this.licenseKey = export.licenseKey;
        this.licenseType = export.licenseType;
        this.checkResult = export.checkResult;
        this.expiresOn = export.expiresOn;
        this.checkedAt = export.checkedAt;
        this.failedChecks = export.failedChecks;
    }

    public void markNotFound() {
       checkResult = LicenseStatus.LICENSE_NOT_FOUND;
       expiresOn = LocalDateTime.now().minusDays(10).toLocalDate();
       failedChecks = 0;
    }

    public boolean isOfflineTimeExpired() {
        return expiresOn == null || (checkedAt != null && checkedAt.plusHours(offlineTimeHours).isBefore(LocalDateTime.now()));
    }

    public int hoursSinceCheck() {
      return (checkedAt == null ) ? 0 : Hours.hoursBetween(checkedAt, LocalDateTime.now()).getHours();
    }

    public boolean check() {
        boolean result = false;
        try {
            result = validate();
        } catch(Exception ex){
            Log.error(ex.getMessage());
        }
        return result;
    }

    public int daysUntilExpiry(){
        return (expiresOn == null ) ? 0 : Days.daysBetween(LocalDate.now(), expiresOn).getDays();
    }

    private boolean validate(){
        boolean result = false;
        try{
            if(StringUtils.isEmpty(licenseKey)){
                throw new EAppException(AppErrorCodes.ERR_LIC_NOT_FOUND);
            }
            if(this.isExpired()){
                throw new EAppException(AppErrorCodes.ERR_LIC_EXPIRED);
            }
            if(LicenseStatus.LIC_NO_SERVER_ANSWER.equals(checkResult)){
                if(isOfflineTimeExpired()){
                    throw new EAppException(AppErrorCodes.ERR_LIC_OFFLINE_TIME_EXPIRED);
                }
            }
            if(!LicenseStatus.CHECK_OK.equals(checkResult)){
                if(LicenseStatus.LICENSE_NOT_FOUND.equals(checkResult)){
                    throw new EAppException(AppErrorCodes.ERR_LIC_NOT_FOUND);
                }
                else
                    throw new EAppException(AppErrorCodes.ERR_LIC_OTHER, String.format(messages[3], checkResult));
            }
            result = true;
        } catch(EAppException ex){
            lastError = ex.getErrorCode();
            if(lastError != null){
                Log.error(messages[0] + lastError.toString());
            }
        }
        return result;
    }
}
