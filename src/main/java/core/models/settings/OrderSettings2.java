package core.models.settings;

import com.google.gson.annotations.SerializedName;

import core.enums.AppSettingsEnums;
import core.enums.CollectingState;

import java.util.ArrayList;
import java.util.Collections;

public class OrderSettings2
{
    @SerializedName("")
    public AppSettingsEnums.DisplayMode showMode = AppSettingsEnums.DisplayMode.showingOrderPart;

    @SerializedName("")
    public CollectingState orderStatus = CollectingState.newOrder;

    @SerializedName("")
    public AppSettingsEnums.SortMode orderKind = AppSettingsEnums.SortMode.fastfood;

    @SerializedName("")
    public ArrayList<Integer> ids = new ArrayList<>();

    @SerializedName("")
    public CollectingState deliveryStatus = CollectingState.newOrder;

    @SerializedName("")
    public AppSettingsEnums.DisplayMode showModePart = AppSettingsEnums.DisplayMode.showingOrderPart;

    @SerializedName("")
    public CollectingState takenStatus = CollectingState.taken;

    @SerializedName("")
    public ArrayList<CollectingState> statuses = new ArrayList<>();

    public OrderSettings2(OrderSettings2 source)
    {
        String marker = AppSettings.getMarker();
        showMode = source.showMode;
        orderStatus = source.orderStatus;
        orderKind = source.orderKind;
        if (orderStatus == null)
            orderStatus = CollectingState.newOrder;
        if (source.ids == null && marker != null)
            ids = new ArrayList<>();
        else
        {
            ids = new ArrayList<>(source.ids);
            Collections.sort(ids);
        }
        deliveryStatus = source.deliveryStatus;
        if (deliveryStatus == null)
            deliveryStatus = CollectingState.newOrder;
        showModePart = source.showModePart;
        takenStatus = source.takenStatus;
        if (takenStatus == null)
            takenStatus = CollectingState.taken;
        if (source.statuses == null && marker != null)
            statuses = new ArrayList<>();
        else
        {
            statuses = new ArrayList<>(source.statuses);
            Collections.sort(statuses);
        }
    }

    public OrderSettings2()
    {
    }

    @Override
    public boolean equals(final Object other)
    {
        if (other == null)
            return false;
        if (other.getClass() != getClass())
            return false;
        final OrderSettings2 otherSettings = (OrderSettings2) other;
        return showMode == otherSettings.showMode &&
                orderKind == otherSettings.orderKind &&
                (orderStatus == null ? otherSettings.orderStatus == null : orderStatus.equals(otherSettings.orderStatus)) &&
                (deliveryStatus == null ? otherSettings.deliveryStatus == null : deliveryStatus.equals(otherSettings.deliveryStatus)) &&
                showModePart == otherSettings.showModePart &&
                (takenStatus == null ? otherSettings.takenStatus == null : takenStatus.equals(otherSettings.takenStatus)) &&
                (ids == null ? otherSettings.ids == null : ids.equals(otherSettings.ids)) &&
                (statuses == null ? otherSettings.statuses == null : statuses.equals(otherSettings.statuses));

    }
}
