/*
 * Value holder whose equals compares hashCodeSH, queryType and dataJson. hashCode uses only
 * queryType and dataJson, so equal objects still share a hash.
 */
package core.models.references;

import core.shtable.SHEnums;

import java.util.Objects;

public class ShData {
    public int hashCodeSH;
    public SHEnums.SHQuery queryType;
    public String dataJson;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ShData shData = (ShData) o;
        return (hashCodeSH == shData.hashCodeSH) && (queryType == shData.queryType) && Objects.equals(dataJson, shData.dataJson);
    }

    @Override
    public int hashCode() {
        return Objects.hash(queryType, dataJson);
    }
}
