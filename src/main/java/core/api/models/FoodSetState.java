package core.api.models;

/**
 * Инфо об обновлении статуса заказа
 */
public class FoodSetState {
    /**
     * Внешний гуид заказа
     */
    public String guid;
    /**
     * Состояние заказа
     */
    public String state;
    public int user_id;

    /**
     * Stores the arguments as given; a null guid or state is accepted.
     */
    public FoodSetState(String guid, String state, int user_id) {
        this.guid = guid;
        this.state = state;
        this.user_id = user_id;
    }
}
