/*
 * Static JPA metamodel for Category, adding name and categoryLevel to the inherited id and
 * version; CategoryOperator uses Category_.name to build its equality condition.
 */
package ci.intern.module.database.schema.reference;

import ci.intern.module.database.schema.main.MainTable_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * @see Category
 * @see MainTable_
 */
@StaticMetamodel(Category.class)
public class Category_ extends MainTable_ {
    public static volatile SingularAttribute<Category, String> name;
    public static volatile SingularAttribute<Category, Integer> categoryLevel;
}
