/*
 * One sort key for CrudOperator. Its attribute chain is resolved into a path like a filter's
 * chain. It sorts descending when descending is true, otherwise ascending.
 */
package ci.intern.module.database.operator.common;

import ci.intern.module.database.schema.main.MainTable;

import java.util.Set;

import javax.persistence.metamodel.SingularAttribute;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@AllArgsConstructor
@EqualsAndHashCode
@ToString
public class CrudOrder<Entity extends MainTable> {
    @NonNull
    Set<SingularAttribute<Entity, ?>> singularAttributes;
    @NonNull
    Boolean descending;
}
