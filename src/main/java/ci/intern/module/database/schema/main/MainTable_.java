/*
 * Static JPA metamodel for MainTable, exposing its id and version attributes for type-safe
 * criteria paths once the persistence provider initialises them.
 */
package ci.intern.module.database.schema.main;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * @see MainTable
 */
@StaticMetamodel(MainTable.class)
public class MainTable_ {
    public static volatile SingularAttribute<MainTable, Long> id;
    public static volatile SingularAttribute<MainTable, Integer> version;
}
