/*
 * API model for one cash group; toCashGroup turns it into the reference CashGroup that
 * FoodCashGroupList.refreshReference merges and then converts back.
 */
package core.api.models.references;

import core.api.ClassConverter;
import core.api.SkipField;
import core.models.references.CashGroup;
import core.models.references.DBaseRefRow;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.concurrent.atomic.AtomicInteger;

@Schema(title = "Параметры кассовой группы")
public class FoodCashGroup extends DBaseRefRow {
    /**
     * Hidden from the API schema and marked SkipField; the counter starts at zero.
     */
    @SkipField
    @Schema(hidden = true)
    public AtomicInteger shiftNum = new AtomicInteger();

	/**
	 * Builds a new CashGroup on every call.
	 */
	public CashGroup toCashGroup() {
        return new ClassConverter().convert(this, CashGroup.class);
    }
}
