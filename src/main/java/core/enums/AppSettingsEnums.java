package core.enums;

/**
 * The enumerations of the application settings. Gson reads and writes them by constant name, so the
 * names are the values found in the settings JSON.
 */
public class AppSettingsEnums {

    /** What an action of an action group does. */
    public enum ActionType {
        act_print, act_state, act_tag, act_style, act_sound
    }

    /** The part of an order a display or filter rule applies to. */
    public enum ApplyScope {
        dish, showingOrderPart, wholeOrder
    }

    public enum AvailabilityMode {
        enabled
    }

    /** Whether a zone or print check is done per dish. */
    public enum CheckLevel {
        dish
    }

    public enum CodeTarget {
        onlyDishes, onlyOrders
    }

    public enum CodeType {
        qrCode
    }

    /** The category of a print zone: plain, or chosen by a condition. */
    public enum CategoryType {
        none, byCondition
    }

    /** Whether a print zone prints dishes or whole orders. */
    public enum StatusType {
        dish, order
    }

    public enum DisplayStyle {
        simple
    }

    /** The feature codes a licence unlocks (AppSettings.secretCodes). */
    public enum EAppSettingsSecretCodes {
        feature_api_methods,
        feature_bk_style,
        feature_collecting,
        feature_eq_dk_comment,
        feature_eq_ordername_ordertypes,
        feature_eq_ordername_units,
        feature_eq_seqnum_ordertypes,
        feature_eq_seqnum_units,
        feature_external_message,
        feature_extrafilter,
        feature_extrafilter2,
        feature_extrafilter3,
        feature_ordername_ordertypes,
        feature_ordername_units,
        feature_paid_only_units,
        feature_pincode,
        feature_seqnum_ordertypes,
        feature_seqnum_units,
        feature_short_queues
    }

    public enum FilterMode {
        none, include, exclude
    }

    /** How the service settings group lines into packets (serviceSettings.groupMode and byMode). */
    public enum GroupMode {
        byNone, byOrder, byPacket, byMenuClassification, byPacketAndClassification
    }

    /** How take-out lines are grouped on display (takeOutSettings.displayMode). */
    public enum GroupingMode {
        byNone, byPackage, byClassification, byPackageAndClassification
    }

    /** The kind of a settings group (the label rules of an order). */
    public enum GroupType {
        DEFAULT, CONDITION, UNIT, ORDERTYPE, CATEGORY, TABLE, WAITER
    }

    public enum IntegrationType {
        SH5
    }

    public enum ItemMode {
    }

    public enum ItemStyle {
        modern, bk_style
    }

    public enum KeyMode {
    }

    /** Which of the names of a reference item is shown. */
    public enum NameType {
        name, altName, altShortName, shortName
    }

    public enum NameFormat {
        name
    }

    public enum NumberDisplay {
        none
    }

    /** How the number of a take-out order is written. */
    public enum NumberFormat {
        none, cyrillicLetter, latinLetter, numericWithUnit, numericWithoutUnit, table, orderName, rkEqNumber
    }

    public enum NumberingMode {
        orderNum
    }

    public enum OrderPaymentFilter {
        payedOnly, savedOnly
    }

    public enum OrderType {
    }

    public enum PaymentFilter {
        paidOnly, savedOnly
    }

    /** Which receipt is printed for a cash group: the cash server's, the back-office's, or a mix. */
    public enum ReceiptType {
        RKReceipt, RKAndSHReceipt, SHAndRKReceipt, RKOrSHReceipt, SHOrRKReceipt, SHReceipt
    }

    public enum SaveMode {
        savingComment
    }

    public enum ScopeType {
    }

    /** The scope of an order sequence (which sequence table numbers it). */
    public enum SequenceScope {
        byPackage, byClassification, byPackageAndClassification
    }

    /** How a settings collection splits orders among stations. */
    public enum SettingCategory {
        byNone, byOrder, byLine, byPackage, byClassification, byPackageAndClassification
    }

    public enum SettingType {
        byQuantity, byTimeTotal
    }

    /** Which part of an order a station shows and prints. */
    public enum ShowMode {
        wholeOrder, showingOrderPart, dish, anyOneDish, savedOnly
    }

    public enum SortMode {
        none, fastfood, latinLetter, savedOnly, payedOnly
    }

    public enum SortType {
    }

    public enum SourceMode {
        ordersAndDishes
    }

    public enum StyleMode {
        modern
    }

    /** How a take-out order is split into parts. */
    public enum TakeOutMode {
        byNone, byAll, byDish, byPackage, byClassification, byPackageAndClassification
    }

    /** Which orders a take-out order is collected with. */
    public enum TakeOutGrouping {
        byNone, byAll, byVisit, byTable
    }

    /** The order text a label shows. */
    public enum TextField {
        guestLabel, table, waiter, savingComment, unSavingComment
    }

    public enum TextSource {
        SOUND
    }

    /** When a line counts: always, from its ready time, or from its take-out time. */
    public enum TimingMode {
        always, onReadyTime, onTakeOutTime
    }

    public enum TriggerType {
    }
}
