/*
 * JPA entity for a uniquely named reference that must belong to one lazily loaded Category;
 * equality adds name to the inherited check and sorting uses name.
 */
package ci.intern.module.database.schema.reference;

import ci.intern.module.database.schema.main.MainTable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.ManyToOne;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 *
 * @see Comparable
 * @see MainTable
 * @see EqualsAndHashCode
 */
@AllArgsConstructor
@Entity
@NoArgsConstructor
@Cacheable
@Data
@EqualsAndHashCode(callSuper=true, of="name")
public class Reference extends MainTable implements Comparable<Reference>{

    /**
     * Lombok's NonNull makes the generated constructor and setter reject null, matching the
     * database's non-null, unique column.
     */
    @Column(nullable = false, unique = true)
    @NonNull String name;

    @ManyToOne(fetch = FetchType.LAZY, optional = false)
    @NonNull Category category;

    @Override
    public String toString() {
        return String.valueOf(getId());
    }

    @Override
    public int compareTo(Reference reference) {
        // A null argument or a null own name yields 0, so such pairs are treated as equal.
        if(reference!=null && name!=null)
            return name.compareTo(reference.getName());
        return 0;
    }
}
