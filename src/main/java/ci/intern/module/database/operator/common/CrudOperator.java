/*
 * Adds filter-driven search, paginated search and count to MainOperator. Each CrudFilter becomes a
 * predicate and each CrudOrder an Order, appended to the inherited conditions and orders lists
 * before the matching base query runs. Nothing here clears those lists, so filters and orders from
 * earlier calls on the same instance stay in effect. Attribute chains are resolved into paths from
 * the root of the query they are used in.
 */
package ci.intern.module.database.operator.common;

import ci.intern.module.database.operator.main.MainOperator;
import ci.intern.module.database.schema.main.MainTable;

import java.util.Iterator;
import java.util.Set;

import javax.persistence.criteria.Order;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.SingularAttribute;

public class CrudOperator<Entity extends MainTable> extends MainOperator<Entity> {

    public Long count(Set<CrudFilter<Entity>> crudFilters) {
        // Predicates are built on cr, the root of the count query that count() runs.
        crudFilters.forEach(f -> conditions.add(constructPredicate(f, cr)));
        return super.count();
    }

    public Set<Entity> search(Set<CrudFilter<Entity>> crudFilters, Set<CrudOrder<Entity>> orderFilters) {
        crudFilters.forEach(f -> conditions.add(constructPredicate(f, r)));
        orderFilters.forEach(o -> orders.add(constructOrder(o)));
        return super.search();
    }

    /**
     * The base method takes (startRow, numberOfRows), so firstResult is passed first and
     * maxResults second.
     */
    public Set<Entity> searchPaginated(Integer maxResults, Integer firstResult, Set<CrudFilter<Entity>> crudFilters, Set<CrudOrder<Entity>> orderFilters) {
        crudFilters.forEach(f -> conditions.add(constructPredicate(f, r)));
        orderFilters.forEach(o -> orders.add(constructOrder(o)));
        return super.searchPaginated(firstResult, maxResults);
    }

    private Predicate constructPredicate(CrudFilter<Entity> crudFilter, Root<Entity> root) {
        switch (crudFilter.getCrudFilterType()) {
            case LIKE:
                // Both sides are lowercased, so matching ignores case; a value of "Ab" becomes the
                // pattern "%ab%".
                return b.like(b.lower(constructPath(crudFilter.getSingularAttributes(), root)), like(crudFilter.getValue().toLowerCase()));
            case EQUAL:
                // Compares the attribute with the enum held in type; value is not read.
                return b.equal(constructPath(crudFilter.getSingularAttributes(), root), crudFilter.getType());
            default:
                return null;
        }
    }

    // walks the attribute chain; the last attribute becomes the resulting path
    private Path<String> constructPath(Set<SingularAttribute<Entity, ?>> singularAttributes, Root<Entity> root) {
        Path<String> filter = null;
        // A single attribute is read straight off the root.
        if (singularAttributes.size() == 1) {
            filter = root.get((SingularAttribute<Entity, String>) singularAttributes.iterator().next());
        } else {
            Path<Entity> path = null;
            for (Iterator<SingularAttribute<Entity, ?>> iterator = singularAttributes.iterator(); iterator.hasNext(); ) {
                SingularAttribute<Entity, ?> singularAttribute = iterator.next();
                if (path == null) {
                    // The first attribute always comes off the root, whatever its type. Later
                    // attributes extend the path, and the last one becomes the result.
                    path = root.get((SingularAttribute<Entity, Entity>) singularAttribute);
                } else if (!iterator.hasNext()) {
                    // For a two-attribute chain [a, b] this yields root.get(a).get(b), and for [a,
                    // b, c] it yields root.get(a).get(b).get(c).
                    filter = path.get((SingularAttribute<Entity, String>) singularAttribute);
                } else {
                    path = path.get((SingularAttribute<Entity, Entity>) singularAttribute);
                }
            }
        }
        // An empty set skips both branches and returns null.
        return filter;
    }

    protected Order constructOrder(CrudOrder<Entity> crudOrder) {
        // The path is built on r, so the order fits only the entity search query.
        Path<String> path = constructPath(crudOrder.getSingularAttributes(), r);
        // descending is a Boolean that is unboxed here: true sorts descending and false sorts
        // ascending.
        return crudOrder.getDescending() ? b.desc(path) : b.asc(path);
    }
}
