package ci.intern.module.database.schema.main;

import ci.intern.module.database.listener.DefaultEntityListener;

import javax.persistence.EntityListeners;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Version;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

/**
 * Every entity extends this: a generated id, an optimistic-lock version, and the lifecycle log of
 * DefaultEntityListener.
 *
 * @see MainTable_
 * @see DefaultEntityListener
 */
@MappedSuperclass
@EntityListeners(DefaultEntityListener.class)
@Getter
@Setter
@EqualsAndHashCode
public abstract class MainTable {

    @Id
    @GeneratedValue
    Long id;

    @Version
    Integer version;
}
