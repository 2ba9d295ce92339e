/*
 * Shared enums. FoodOrderState pairs each order or line state with a numeric code and a string
 * name.
 */
package core.api.models;

public class BaseEnums {

    public enum FoodOrderState {
        none(0, "none"), add(1, "add"), change(2, "change"), drop(3, "drop"),;

        private int value;
        private String sValue;

        FoodOrderState(final int state, final String sState) {
            this.value = state;
            this.sValue = sState;
        }

    }

}
