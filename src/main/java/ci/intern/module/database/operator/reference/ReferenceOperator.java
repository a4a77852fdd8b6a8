/*
 * Queries Reference rows: findByName adds an equality condition on name before the inherited find,
 * and collect adds an ascending name order before delegating to the inherited collect.
 */
package ci.intern.module.database.operator.reference;

import ci.intern.module.database.operator.common.CrudOperator;
import ci.intern.module.database.schema.reference.Reference;
import ci.intern.module.database.schema.reference.Reference_;

import java.util.Set;

import javax.enterprise.context.Dependent;

/**
 * @see Reference
 * @see CrudOperator
 * @see Dependent
 */
@Dependent
public class ReferenceOperator extends CrudOperator<Reference> {

    public Reference findByName(String name) {
        conditions.add(this.b.equal(this.r.get(Reference_.name), name));
        return find();
    }

    /**
     * Collects all references ordered by name.
     */
    @Override
    public Set<Reference> collect() {
        // Ascending by name, so "Alpha" comes before "Beta".
        orders.add(b.asc(r.get(Reference_.name)));
        return super.collect();
    }
}
