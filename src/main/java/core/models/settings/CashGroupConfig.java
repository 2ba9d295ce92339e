/*
 * Describes one cash group entry by protocol, label, code, key and priority, serialized by Gson.
 * lastModified is transient, so Gson skips it, and it takes no part in equals, hashCode or the
 * copy constructor.
 */
package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.CashGroupProtocol;

public class CashGroupConfig {
    @SerializedName("F98MuzCjPzwCbbqP6jNZj+vZTRunSZfOD3102fWxres=")
    public CashGroupProtocol protocol;

    @SerializedName("eOMexQoQPtuJEByDLWtA0iEZWrnw3h/10FNGmPJ9mj8=")
    public String label;

    @SerializedName("8FC//TRJ3qyE1llYc2fqnH00EAZo69XsTseGItAI2HE=")
    public String code;

    @SerializedName("qKjxInusMPXsHtNRHJfHEvgpC1xxsHaB2iU8GmcMCy8=")
    public String key;

    @SerializedName("XkvOJIr+S4HtZUiS8NhBxu13hW2NKeAdUmXy1weE9lk=")
    public int priority;


    public transient long lastModified;

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        final CashGroupConfig other = (CashGroupConfig) obj;
        // Equality needs a non-null protocol: with protocol null, equals returns false even when
        // an object is compared with itself.
        return this.protocol == other.protocol
                && this.protocol != null
                && this.priority == other.priority
                    && (this.label == null ? other.label == null : this.label.equals(other.label))
                        && (this.code == null ? other.code == null : this.code.equals(other.code))
                            && (this.key == null ? other.key == null : this.key.equals(other.key));
    }

    @Override
    public int hashCode() {
        // Uses only key and priority, both of which equals also compares, so equal objects hash
        // alike. Example: key null, priority 3 gives 3.
        return (key == null ? 0 : key.hashCode()) + priority;
    }




    /**
     * lastModified is not copied and stays 0 in the new object.
     */
    public CashGroupConfig(CashGroupConfig other) {
        this.protocol = other.protocol;
        this.label = other.label;
        this.code = other.code;
        this.key = other.key;
        this.priority = other.priority;
    }

    public CashGroupConfig(CashGroupProtocol protocol, String label, String code, String key, int priority) {
        this.protocol = protocol;
        this.label = label;
        this.code = code;
        this.key = key;
        this.priority = priority;
    }

    public CashGroupConfig() {
    }



}
