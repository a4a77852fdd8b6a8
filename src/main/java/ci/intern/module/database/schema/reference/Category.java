package ci.intern.module.database.schema.reference;

import ci.intern.module.database.schema.main.MainTable;

import javax.persistence.Cacheable;
import javax.persistence.Column;
import javax.persistence.Entity;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.NonNull;

/**
 * The category that every Reference links to.
 *
 * @see MainTable
 * @see Reference
 */
@AllArgsConstructor
@Entity
@NoArgsConstructor
@Cacheable
@Data
@EqualsAndHashCode(callSuper=true, of="name")
public class Category extends MainTable {

    /**
     * Name is non-null and unique in the table.
     */
    @Column(nullable = false, unique = true)
    @NonNull String name;

    Integer categoryLevel;
}
