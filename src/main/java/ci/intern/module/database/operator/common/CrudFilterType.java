/*
 * Match kinds: case-insensitive substring match or exact equality.
 */
package ci.intern.module.database.operator.common;

public enum CrudFilterType {
    LIKE, EQUAL
}
