/*
 * Holds one cash-register group row: server address, port, credentials and a shift counter. It can
 * be filled from another instance or from the RK7 XML model. The copy from another instance takes
 * identity, connection and shift fields. The XML fill leaves protocol, user, password and url as
 * they were. fullEquals returns true only when every compared field matches, the opposite sense to
 * Classification.fullEquals.
 */
package core.models.references;

import core.api.SkipField;
import core.enums.CashGroupProtocol;
import core.models.ApiGUID;
import core.rk7.models.enums.Rk7Status;
import core.rk7.models.xml.Rk7CashGroup;
import core.utils.StringUtils;

import java.util.concurrent.atomic.AtomicInteger;

public class CashGroup extends DBaseRefRow
{

    @SkipField
    public CashGroupProtocol protocol;
    public String address;
    public String user;
    public String password;
    public int restaurant_id;
    public int port;
    public String url;
    @SkipField
    // номер смены группы ККМ
    public AtomicInteger shiftNum = new AtomicInteger();
    @SkipField
    public long last_use;

    public CashGroup() {
    }

    public CashGroup(CashGroup newItem) {
        this.fillFrom(newItem);
    }

    public CashGroup(Rk7CashGroup xml) {
        this.fillFrom(xml);
    }

    /**
     * id, isChecked and last_use are not copied, so a refreshed row keeps its own id and check
     * state.
     */
    public void fillFrom(CashGroup newItem) {
        this.ident = newItem.ident;
        this.guid = ApiGUID.createFrom(newItem.guid);
        this.code = newItem.code;
        this.name = newItem.name;
        this.altName = newItem.altName;
        this.isDropped = newItem.isDropped;
        this.restaurant_id = newItem.restaurant_id;
        this.protocol = newItem.protocol;
        this.address = newItem.address;
        this.port = newItem.port;
        this.user = newItem.user;
        this.password = newItem.password;
        // Copies the value into this object's own counter rather than sharing the source's
        // AtomicInteger, so later changes to one are not seen in the other.
        this.shiftNum.set(newItem.shiftNum.get());
        this.url = newItem.url;
    }

    public void fillFrom(Rk7CashGroup newItem) {
        this.ident = newItem.ident;
        this.guid = ApiGUID.createFrom(newItem.guid);
        this.code = newItem.code;
        this.name = newItem.name;
        this.altName = newItem.altName;
        this.isDropped = newItem.getStatus() != Rk7Status.Active;
        // In the XML, a zero port or a null or empty address means "not given", and the current
        // value is kept. For example, httpPort 0 leaves an earlier port of 8080 in place.
        if (newItem.httpPort != 0) {
            this.port = newItem.httpPort;
        }
        if (newItem.httpAddr != null && !newItem.httpAddr.isEmpty()) {
            this.address = newItem.httpAddr;
        }
        this.restaurant_id = newItem.restaurant_id;
    }

    public boolean fullEquals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj.getClass() != this.getClass()) {
            return false;
        }
        CashGroup other = (CashGroup) obj;
        // The guid counts as equal when both are null. The strings are compared with stringEquals.
        // shiftNum and last_use are not compared.
        return !(this.ident != other.ident || (this.guid == null ? other.guid != null : !this.guid.equals(other.guid)) || this.restaurant_id != other.restaurant_id || this.protocol != other.protocol || this.code != other.code || this.port != other.port || !StringUtils.stringEquals(this.address, other.address) || !StringUtils.stringEquals(this.user, other.user) || !StringUtils.stringEquals(this.password, other.password) || !StringUtils.stringEquals(this.name, other.name) || !StringUtils.stringEquals(this.altName, other.altName) || this.isDropped != other.isDropped || !StringUtils.stringEquals(this.url, other.url));

    }

}
