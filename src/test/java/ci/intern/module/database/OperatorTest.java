/*
 * Drives the CRUD operators through one shared container host against known rows and checks their
 * results. The static host supplies one EntityManager, which this class holds as em and which the
 * operators are injected with too, so the transaction begun in addKnownRows spans each test's
 * operator calls until rollBack discards it. Operators are fetched fresh at each use because one
 * operator keeps its conditions and orders between calls, and the collect test relies on that
 * retention on purpose. NameOperator reaches the protected query-building members to test
 * multi-select, conditional update and conditional delete.
 */
package ci.intern.module.database;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import ci.intern.module.database.listener.DefaultEntityListener;
import ci.intern.module.database.operator.common.CrudFilter;
import ci.intern.module.database.operator.common.CrudFilterType;
import ci.intern.module.database.operator.common.CrudOperator;
import ci.intern.module.database.operator.common.CrudOrder;
import ci.intern.module.database.operator.reference.CategoryOperator;
import ci.intern.module.database.operator.reference.ReferenceOperator;
import ci.intern.module.database.schema.reference.Category;
import ci.intern.module.database.schema.reference.Category_;
import ci.intern.module.database.schema.reference.Reference;
import ci.intern.module.database.schema.reference.Reference_;

import java.io.StringWriter;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.enterprise.context.Dependent;
import javax.persistence.EntityManager;
import javax.persistence.NoResultException;
import javax.persistence.PersistenceException;
import javax.persistence.metamodel.SingularAttribute;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Runs the operators as the container hands them out, each test inside a transaction that is
 * rolled back, over the rows red and Blue (Colour), square and circle (Shape).
 */
class OperatorTest {

    /**
     * Static, so every test shares one Weld container and one EntityManager; building a new
     * Example per test would start a new container each time.
     */
    static final Example host = new Example();
    /**
     * The same instance the host injects into operators, so transactions begun or rolled back here
     * cover their work as well.
     */
    final EntityManager em = host.entityManager();
    Category colour;
    Category shape;
    Reference red;

    /**
     * Uses the protected members that operator subclasses are given.
     */
    @Dependent
    public static class NameOperator extends CrudOperator<Reference> {
        /**
         * Adds the name path to selections before searchMultiSelect, then keeps each tuple's first
         * element; calling this twice on one instance would add the selection again.
         */
        Set<Object> names() {
            selections.add(tr.get(Reference_.name));
            return searchMultiSelect().stream().map(t -> t.get(0)).collect(Collectors.toSet());
        }

        /**
         * Sets the new name, then applies it only to rows whose name equals from; the test expects
         * the returned count of changed rows, 1 for red.
         */
        Integer rename(String from, String to) {
            mq.set(mr.get(Reference_.name), to);
            return modifyConditionally(List.of(b.equal(mr.get(Reference_.name), from)));
        }

        /**
         * A null name passes null instead of a condition list, which the test expects to delete
         * every remaining row.
         */
        Integer deleteNamed(String name) {
            return deleteConditionally(name == null ? null : List.of(b.equal(dr.get(Reference_.name), name)));
        }
    }

    @BeforeEach
    void addKnownRows() {
        // Begun here and left open for the whole test; rollBack ends it.
        em.getTransaction().begin();
        colour = categories().add(new Category("Colour", 1));
        shape = categories().add(new Category("Shape", 2));
        red = references().add(new Reference("red", colour));
        references().add(new Reference("Blue", colour));
        references().add(new Reference("square", shape));
        references().add(new Reference("circle", shape));
        // Writes the inserts so that queries issued by the tests, which go to the database, find
        // these rows.
        em.flush();
    }

    @AfterEach
    void rollBack() {
        // Rollback removes the known rows and anything a test wrote; clear then drops the managed
        // instances so the next test reads from the database.
        em.getTransaction().rollback();
        em.clear();
    }

    /**
     * A new operator on every call, since one operator retains conditions and orders from earlier
     * calls.
     */
    CategoryOperator categories() {
        return host.operator(CategoryOperator.class);
    }

    ReferenceOperator references() {
        return host.operator(ReferenceOperator.class);
    }

    static List<String> names(Collection<Reference> references) {
        return references.stream().map(Reference::getName).collect(Collectors.toList());
    }

    /**
     * One attribute filters an own column, two walk Reference_.category to a Category column;
     * LinkedHashSet keeps that path order.
     */
    static CrudFilter<Reference> like(String value, SingularAttribute... path) {
        return new CrudFilter<>(new LinkedHashSet<>(List.of(path)), CrudFilterType.LIKE, value, null);
    }

    /**
     * true gives descending order, as the expected lists in the search tests show.
     */
    static Set<CrudOrder<Reference>> nameDescending() {
        return Set.of(new CrudOrder<>(Set.of(Reference_.name), true));
    }

    /**
     * Orders by a Category attribute reached through Reference_.category, descending.
     */
    static Set<CrudOrder<Reference>> categoryDescending(SingularAttribute attribute) {
        return Set.of(new CrudOrder<>(new LinkedHashSet<>(List.of(Reference_.category, attribute)), true));
    }

    @Test
    void addThenGetReturnsStoredFields() {
        // Clears first so get reads the row from the database rather than returning the instance
        // that add kept.
        em.clear();
        Reference found = references().get(red.getId());
        assertEquals("red", found.getName());
        assertEquals("Colour", found.getCategory().getName());
        assertEquals(1, categories().get(colour.getId()).getCategoryLevel());
    }

    @Test
    void saveStoresAndRefreshRestores() {
        // red becomes detached here, so save has to store a detached instance; the later clear
        // makes get read the stored row, and refresh then overwrites the unsaved change.
        em.clear();
        red.setName("green");
        references().save(red);
        references().flush();
        em.clear();
        Reference stored = references().get(red.getId());
        assertEquals("green", stored.getName());
        stored.setName("unsaved");
        assertEquals("green", references().refresh(stored).getName());
    }

    @Test
    void deleteRemovesRowAndFailsOnLinkedCategory() {
        references().delete(red.getId());
        em.clear();
        assertNull(references().get(red.getId()));
        // shape still has square and circle linked to it, so deleting it is expected to throw
        // PersistenceException.
        assertThrows(PersistenceException.class, () -> categories().delete(shape.getId()));
    }

    @Test
    void findByNameFindsOneAndThrowsOnUnknown() {
        assertEquals(shape, categories().findByName("Shape"));
        assertEquals(red, references().findByName("red"));
        // An unknown name throws NoResultException rather than returning null.
        assertThrows(NoResultException.class, () -> categories().findByName("Size"));
    }

    @Test
    void collectOrdersByNameAndDistinctReturnsEachRowOnce() {
        assertEquals(List.of("Blue", "circle", "red", "square"), names(references().collect()));
        ReferenceOperator searched = references();
        // This search leaves its R filter and name order on the operator; distinct still returns
        // all four rows, while the next search with empty sets returns the three R rows in
        // descending name order: square, red, circle.
        searched.search(Set.of(like("R", Reference_.name)), nameDescending());
        assertEquals(4, searched.distinct().size());
        assertEquals(List.of("square", "red", "circle"), names(searched.search(Set.of(), categoryDescending(Category_.name))));
    }

    @Test
    void searchFiltersIgnoringCaseAndOrdersOnOwnAndLinkedColumns() {
        // R, ignoring case, matches red, square and circle by descending name; OL matches the
        // category Colour, giving red before Blue; U matches Blue and square, and Shape's level 2
        // above Colour's 1 puts square first.
        assertEquals(List.of("square", "red", "circle"), names(references().search(Set.of(like("R", Reference_.name)), nameDescending())));
        assertEquals(List.of("red", "Blue"), names(references().search(Set.of(like("OL", Reference_.category, Category_.name)), nameDescending())));
        assertEquals(List.of("square", "Blue"), names(references().search(Set.of(like("U", Reference_.name)), categoryDescending(Category_.categoryLevel))));
    }

    @Test
    void searchPaginatedReturnsMaxResultsFromFirstResult() {
        // Descending names are square, red, circle, Blue; skipping one and taking two leaves red
        // and circle.
        assertEquals(List.of("red", "circle"), names(references().searchPaginated(2, 1, Set.of(), nameDescending())));
    }

    @Test
    void countCountsMatchingRows() {
        // r matches red, square and circle, so the count is 3.
        assertEquals(3L, references().count(Set.of(like("r", Reference_.name))));
    }

    @Test
    void existsMatchesExactValueAndExistsAnyCaseIgnoresCase() {
        // exists compares exactly, so RED misses, while existsAnyCase ignores case and finds red.
        assertTrue(references().exists(Reference_.name, "red"));
        assertFalse(references().exists(Reference_.name, "RED"));
        assertTrue(references().existsAnyCase(Reference_.name, "RED"));
    }

    @Test
    void subclassSelectsModifiesAndDeletesConditionally() {
        // Each call takes a fresh NameOperator so selections and conditions do not carry over;
        // after the rename and deleting Blue, three rows remain for the null delete.
        assertEquals(Set.of("red", "Blue", "square", "circle"), host.operator(NameOperator.class).names());
        assertEquals(1, host.operator(NameOperator.class).rename("red", "green"));
        assertEquals(Set.of("green", "Blue", "square", "circle"), host.operator(NameOperator.class).names());
        assertEquals(1, host.operator(NameOperator.class).deleteNamed("Blue"));
        assertEquals(3, host.operator(NameOperator.class).deleteNamed(null));
    }

    @Test
    void entityListenerLogsLifecycleAndLoadsOnlyAtAll() {
        StringWriter log = new StringWriter();
        // Captures the listener's log output in memory so the messages can be searched afterwards.
        Logger.getLogger(DefaultEntityListener.class).addAppender(new WriterAppender(new SimpleLayout(), log));
        Category size = categories().add(new Category("Size", 3));
        em.flush();
        size.setCategoryLevel(4);
        em.flush();
        categories().delete(size.getId());
        em.clear();
        categories().get(colour.getId());
        // At the root level TRACE, set in Example, no load message is written.
        assertFalse(log.toString().contains("loading"));
        // Lowering the root to ALL and clearing forces a fresh load that is logged; level and
        // appenders are then restored so later tests see the usual configuration.
        Logger.getRootLogger().setLevel(Level.ALL);
        em.clear();
        categories().get(colour.getId());
        Logger.getRootLogger().setLevel(Level.TRACE);
        Logger.getLogger(DefaultEntityListener.class).removeAllAppenders();
        for (String step : List.of("persisting entity", "merging entity", "removing entity", "loading entity into persistence context")) {
            assertTrue(log.toString().contains("finish " + step + " of type: " + Category.class.getName()), step);
        }
    }
}
