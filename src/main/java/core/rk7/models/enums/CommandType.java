package core.rk7.models.enums;

/**
 * Cash server reference names. The constant name is the reference name sent in a query.
 */
public enum CommandType {
    RESTAURANTS,
    CASHGROUPS,
    MODIFIERS,
    MODIGROUPS,
    CHANGEABLEORDERTYPES,
    UNCHANGEABLEORDERTYPES,
    KURSES,
    PRINTERPURPOSES,
    TABLES,
    PARAMETEREXCEPTIONS,
    CLASSIFICATORGROUPS,
    ROLES,
    MENUITEMS,
    CATEGLIST
}
