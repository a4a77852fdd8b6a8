/*
 * Base class for data access on one entity class, which it reads at startup from a subclass's
 * generic argument. After injection it builds one criteria query for each of entity select, tuple
 * select, update, delete and count, each with its own root. These queries live as long as the
 * instance, together with the shared conditions, orders, selections and hint fields. Callers or
 * subclasses add predicates and orders to the shared lists and then call a search, count or exists
 * method, which runs the matching query with them. Persist, find, merge, remove and refresh calls
 * go straight to the entity manager.
 */
package ci.intern.module.database.operator.main;

import ci.intern.module.database.schema.main.MainTable;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import javax.annotation.PostConstruct;
import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;
import javax.persistence.Tuple;
import javax.persistence.TypedQuery;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaDelete;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.CriteriaUpdate;
import javax.persistence.criteria.Order;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.criteria.Selection;
import javax.persistence.metamodel.SingularAttribute;

import lombok.extern.log4j.Log4j;

@Log4j
public abstract class MainOperator<Entity extends MainTable> {

    /**
     * Standard JPA entity-graph hint keys, meant for use as hintName.
     */
    protected static final String HINT_FETCH_GRAPH = "javax.persistence.fetchgraph";
    protected static final String HINT_LOAD_GRAPH = "javax.persistence.loadgraph";

    @PersistenceContext
    protected EntityManager em;
    /**
     * Set in initialize; null until that runs.
     */
    protected Class<Entity> type;
    // single select criteria query
    protected CriteriaBuilder b;
    protected CriteriaQuery<Entity> q;
    protected Root<Entity> r;
    // modify criteria query
    protected CriteriaUpdate<Entity> mq;
    protected Root<Entity> mr;
    // delete criteria query
    protected CriteriaDelete<Entity> dq;
    protected Root<Entity> dr;
    // multi select criteria query
    protected CriteriaQuery<Tuple> tq;
    protected Root<Entity> tr;
    /**
     * The select list for the tuple query; searchMultiSelect returns tuples of whatever it holds.
     */
    protected List<Selection<?>> selections = new ArrayList<>();
    // count criteria query
    protected CriteriaQuery<Long> cq;
    protected Root<Entity> cr;
    // conditions for all queries
    protected List<Predicate> conditions = new ArrayList<>();
    // order for all queries
    protected List<Order> orders = new ArrayList<>();
    // optional query hint for search queries
    protected String hintName;
    /**
     * Passed along with hintName and ignored while hintName is null.
     */
    protected Object hintValue;

    @PostConstruct
    public void initialize() {
        // obtain type
        Type genericSuperClass = getClass().getGenericSuperclass();
        ParameterizedType parametrizedType = null;
        // Climbs superclasses until it finds one with type arguments. For class ItemOperator
        // extends CrudOperator<Item>, the first step already yields CrudOperator<Item>.
        while (parametrizedType == null) {
            if (genericSuperClass instanceof ParameterizedType) {
                parametrizedType = (ParameterizedType) genericSuperClass;
            } else {
                genericSuperClass = ((Class<?>) genericSuperClass).getGenericSuperclass();
            }
        }
        // Takes the first type argument of the nearest parameterized superclass, so a subclass
        // must supply the entity class there.
        this.type = (Class<Entity>) parametrizedType.getActualTypeArguments()[0];
        // operator for single value selects
        this.b = em.getCriteriaBuilder();
        this.q = b.createQuery(type);
        this.r = q.from(type);
        // operator for tuple value select
        this.tq = b.createTupleQuery();
        this.tr = tq.from(type);
        // operator for update
        this.mq = b.createCriteriaUpdate(type);
        this.mr = mq.from(type);
        // operator for delete
        this.dq = b.createCriteriaDelete(type);
        this.dr = dq.from(type);
        // operator for number of rows
        this.cq = b.createQuery(Long.class);
        this.cr = cq.from(type);

        log.trace("MainOperator initialised for type " + type.getSimpleName());
    }

    // add entity to data base and return it
    public Entity add(Entity entity) {
        em.persist(entity);
        // Returns the same instance, which persist has made managed.
        return entity;
    }

    public Entity get(Long id) {
        return em.find(type, id);
    }

    public Entity save(Entity t) {
        // merge returns the managed copy, so callers should keep using the returned value rather
        // than t.
        return em.merge(t);
    }

    public void delete(Long id) {
        em.remove(em.getReference(type, id));
        // Flushing sends the delete to the database at once, so constraint errors surface here.
        flush();
    }

    public Set<Entity> collect() {
        // Passes a fresh empty list so that no conditions apply, but the shared orders still do.
        return new LinkedHashSet<>(createSearchQuery(new ArrayList<>(), orders, q, r, null, null).getResultList());
    }

    public Entity find() {
        // getSingleResult throws when the conditions match no rows or more than one row.
        return createSearchQuery(conditions, orders, q, r, null, null).getSingleResult();
    }

    public Set<Entity> search() {
        // The LinkedHashSet keeps the query's row order and drops duplicate entities.
        return new LinkedHashSet<>(createSearchQuery(conditions, orders, q, r, null, null).getResultList());
    }

    public Set<Entity> searchPaginated(Integer startRow, Integer numberOfRows) {
        return new LinkedHashSet<>(createSearchQuery(conditions, orders, q, r, startRow, numberOfRows).getResultList());
    }

    public Set<Tuple> searchMultiSelect() {
        // A null root makes createSearchQuery build the tuple query from the selections list.
        return new LinkedHashSet<>(createSearchQuery(conditions, orders, tq, null, null, null).getResultList());
    }

    /**
     * With a root it selects that root without DISTINCT; with a null root it uses tq and the
     * selections list, whatever q is passed in. where and orderBy replace earlier clauses, so only
     * the lists passed in apply.
     */
    private <T> TypedQuery<T> createSearchQuery(List<Predicate> conditions, List<Order> orders, CriteriaQuery<T> q, Root<T> r, Integer startRow, Integer numberOfRows) {
        // set query / multiselect / where clause / order clause
        TypedQuery<T> query = em.createQuery((Optional.ofNullable(r).isPresent() ? q.select(r).distinct(false) : (CriteriaQuery<T>) tq.multiselect(selections))
                .where(conditions.toArray(new Predicate[conditions.size()]))
                .orderBy(orders));
        // set pagination
        if (Optional.ofNullable(startRow).isPresent()) {
            // Paging applies only when startRow is set; startRow 20 and numberOfRows 10 return
            // rows 21 to 30.
            query.setFirstResult(startRow).setMaxResults(numberOfRows);
        }
        // set hint
        if (Optional.ofNullable(hintName).isPresent()) {
            query.setHint(hintName, hintValue);
        }
        return query;
    }

    public Integer modifyConditionally(List<Predicate> conditions) {
        // A null or empty list adds no restriction, so every row of the entity is updated. Set
        // clauses must already be on mq, because none are added here.
        return em.createQuery(mq
                .where(Optional.ofNullable(conditions).orElse(new ArrayList<>())
                        .toArray(new Predicate[Optional.ofNullable(conditions).orElse(new ArrayList<>()).size()])))
                .executeUpdate();
    }

    public Integer deleteConditionally(List<Predicate> conditions) {
        // A null or empty list adds no restriction, so every row of the entity is deleted.
        return em.createQuery(dq
                .where(Optional.ofNullable(conditions).orElse(new ArrayList<>())
                        .toArray(new Predicate[Optional.ofNullable(conditions).orElse(new ArrayList<>()).size()])))
                .executeUpdate();
    }

    public Long count() {
        // Applies the shared conditions to cq, whose root is cr.
        return em.createQuery(cq
                .select(b.count(cr))
                .where(conditions.toArray(new Predicate[conditions.size()])))
                .getSingleResult();
    }

    public Set<Entity> distinct() {
        // where and orderBy with no arguments clear any restrictions and ordering that earlier
        // searches left on q.
        return new LinkedHashSet<>(em.createQuery(q.select(r).distinct(true).where().orderBy()).getResultList());
    }

    public Entity refresh(Entity entity) {
        // Overwrites the entity's state with the database state, discarding unflushed changes.
        em.refresh(entity);
        return entity;
    }

    // force em to save data base state
    public void flush() {
        em.flush();
    }

    public <T> boolean exists(SingularAttribute<Entity, T> attribute, T value) {
        // The check is added to the shared conditions and stays there for later searches on this
        // instance. A full search runs only to test whether anything matched.
        conditions.add(b.equal(r.get(attribute), value));
        return !search().isEmpty();
    }

    public <T> boolean existsAnyCase(SingularAttribute<Entity, String> attribute, String value) {
        // The column is lowercased in the query and the value in Java, so the comparison ignores
        // case; a null value throws.
        conditions.add(b.equal(b.lower(r.get(attribute)), value.toLowerCase()));
        return !search().isEmpty();
    }

    protected String like(String value) {
        // For example "ab" gives "%ab%". Any % or _ already in value keeps its wildcard meaning.
        return "%" + value + "%";
    }
}
