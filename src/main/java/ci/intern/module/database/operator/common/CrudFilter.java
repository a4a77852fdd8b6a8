/*
 * Holds one filter condition that CrudOperator turns into a criteria predicate: an attribute chain
 * that leads to the column, a match kind and the value to match.
 */
package ci.intern.module.database.operator.common;

import ci.intern.module.database.schema.main.MainTable;

import java.util.Set;

import javax.persistence.metamodel.SingularAttribute;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@EqualsAndHashCode
@ToString
public class CrudFilter<Entity extends MainTable> {
    /**
     * The chain is walked in the set's iteration order, so chains longer than one need an ordered
     * set.
     */
    @NonNull
    Set<SingularAttribute<Entity, ?>> singularAttributes;
    @NonNull
    CrudFilterType crudFilterType;
    /**
     * Read only by LIKE filters.
     */
    String value;
    /**
     * Read only by EQUAL filters, as the value compared.
     */
    Enum<?> type;

    public CrudFilter(Set<SingularAttribute<Entity, ?>> singularAttributes, CrudFilterType crudFilterType, String value,
            Enum<?> type) {
        this.singularAttributes = singularAttributes;
        this.crudFilterType = crudFilterType;
        this.value = value;
        this.type = type;
    }
}
