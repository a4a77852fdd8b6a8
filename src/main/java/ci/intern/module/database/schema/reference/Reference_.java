/*
 * Static JPA metamodel for Reference, exposing name and the category association;
 * ReferenceOperator uses Reference_.name for both its lookup condition and its ascending sort.
 */
package ci.intern.module.database.schema.reference;

import ci.intern.module.database.schema.main.MainTable_;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 *
 * @see MainTable_
 * @see Reference
 */
@StaticMetamodel(Reference.class)
public class Reference_ extends MainTable_ {
    public static volatile SingularAttribute<Reference, String> name;
	public static volatile SingularAttribute<Reference, Category> category;
}
