/*
 * Looks up a Category by name by adding an equality condition on the name attribute to the
 * inherited query conditions and then running the inherited single-result find.
 */
package ci.intern.module.database.operator.reference;

import ci.intern.module.database.operator.common.CrudOperator;
import ci.intern.module.database.schema.reference.Category;
import ci.intern.module.database.schema.reference.Category_;

import javax.enterprise.context.Dependent;

/**
 * @see Category
 * @see CrudOperator
 * @see Dependent
 */
@Dependent
public class CategoryOperator extends CrudOperator<Category> {
    public Category findByName(String name) {
        conditions.add(b.equal(r.get(Category_.name), name));
        return find();
    }
}
