package core.models.dbsql;

import core.models.dbsql.base.SQLQuery;

/**
 * Statement holder of one table, like its siblings (ClassificationSQL, ...). Its SQL text is not
 * in the first commit: the fields stay empty, and getSql and the get...SQL methods return null.
 */
public class OrderModifierSQL extends SQLQuery {
}
