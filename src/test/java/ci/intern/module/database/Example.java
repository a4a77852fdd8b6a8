package ci.intern.module.database;

import ci.intern.module.database.operator.common.CrudFilter;
import ci.intern.module.database.operator.common.CrudFilterType;
import ci.intern.module.database.operator.reference.CategoryOperator;
import ci.intern.module.database.operator.reference.ReferenceOperator;
import ci.intern.module.database.schema.reference.Category;
import ci.intern.module.database.schema.reference.Category_;
import ci.intern.module.database.schema.reference.Reference;
import ci.intern.module.database.schema.reference.Reference_;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.enterprise.inject.spi.InjectionPoint;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;
import javax.persistence.metamodel.SingularAttribute;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jboss.weld.environment.se.Weld;
import org.jboss.weld.environment.se.WeldContainer;
import org.jboss.weld.injection.spi.JpaInjectionServices;
import org.jboss.weld.injection.spi.ResourceReferenceFactory;
import org.jboss.weld.injection.spi.helpers.SimpleResourceReference;

/**
 * The example start. Its host part plays the Java EE server with served packages: Weld SE is the
 * CDI container, Hibernate over H2 in memory runs the persistence unit "backend". The tests reuse
 * that host part.
 */
public class Example implements JpaInjectionServices {

    private final WeldContainer container;
    private EntityManager em;

    public Example() {
        BasicConfigurator.configure();
        Logger.getRootLogger().setLevel(Level.TRACE);
        // Hibernate and Weld log through log4j too; only their warnings are shown.
        Logger.getLogger("org").setLevel(Level.WARN);
        container = new Weld().addServices(this).initialize();
    }

    /**
     * The persistence unit's EntityManager, created on first use, once the container's BeanManager
     * exists, so that CDI creates the entity listeners.
     */
    public EntityManager entityManager() {
        if (em == null) {
            em = Persistence.createEntityManagerFactory("backend",
                    Map.of("javax.persistence.bean.manager", container.getBeanManager())).createEntityManager();
        }
        return em;
    }

    /**
     * A new operator from the container: an operator keeps its conditions and orders between calls.
     */
    public <T> T operator(Class<T> type) {
        return container.select(type).get();
    }

    @Override
    public ResourceReferenceFactory<EntityManager> registerPersistenceContextInjectionPoint(InjectionPoint injectionPoint) {
        return () -> new SimpleResourceReference<>(entityManager());
    }

    @Override
    public ResourceReferenceFactory<EntityManagerFactory> registerPersistenceUnitInjectionPoint(InjectionPoint injectionPoint) {
        return () -> new SimpleResourceReference<>(entityManager().getEntityManagerFactory());
    }

    @Override
    public void cleanup() {
        // Weld calls this once for each bean archive.
        if (em != null && em.isOpen()) {
            em.getEntityManagerFactory().close();
        }
    }

    public static void main(String[] args) {
        Example host = new Example();
        host.entityManager().getTransaction().begin();
        CategoryOperator categories = host.operator(CategoryOperator.class);
        Category colour = categories.add(new Category("Colour", 1));
        Category shape = categories.add(new Category("Shape", 2));
        ReferenceOperator references = host.operator(ReferenceOperator.class);
        for (String name : List.of("red", "Blue")) {
            references.add(new Reference(name, colour));
        }
        for (String name : List.of("square", "circle")) {
            references.add(new Reference(name, shape));
        }
        host.entityManager().getTransaction().commit();
        host.entityManager().clear();

        System.out.println("found by name: " + host.operator(CategoryOperator.class).findByName("Shape"));
        for (Reference reference : host.operator(ReferenceOperator.class).collect()) {
            System.out.println("collected: " + reference.getName() + " in " + reference.getCategory().getName());
        }
        CrudFilter<Reference> filter = new CrudFilter<>(new LinkedHashSet<>(
                List.of(Reference_.category, (SingularAttribute) Category_.name)), CrudFilterType.LIKE, "COL", null);
        for (Reference reference : host.operator(ReferenceOperator.class).search(Set.of(filter), Set.of())) {
            System.out.println("searched for category like COL: " + reference.getName());
        }
        host.container.shutdown();
    }
}
