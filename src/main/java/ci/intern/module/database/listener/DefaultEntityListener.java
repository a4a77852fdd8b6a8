/*
 * Writes a trace log line before and after each persist, update and remove, and after each load,
 * naming the runtime class of the entity passed in. The methods share no state; the persistence
 * provider calls them through their lifecycle annotations when this class is registered as an
 * entity listener.
 */
package ci.intern.module.database.listener;

import javax.annotation.PostConstruct;
import javax.persistence.PostLoad;
import javax.persistence.PostPersist;
import javax.persistence.PostRemove;
import javax.persistence.PostUpdate;
import javax.persistence.PrePersist;
import javax.persistence.PreRemove;
import javax.persistence.PreUpdate;

import lombok.extern.log4j.Log4j;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

@Log4j
public class DefaultEntityListener {

    @PostConstruct
    public void init() {
        // Runs once after the listener instance is created.
        log.trace("initialize default entity interceptor");
    }

    @PrePersist
    public void prePersist(Object object) {
        log.trace("start persisting entity of type: " + object.getClass().getTypeName());
    }

    @PostPersist
    public void postPersist(Object object) {
        log.trace("finish persisting entity of type: " + object.getClass().getTypeName());
    }

    @PreUpdate
    public void preUpdate(Object object) {
        log.trace("start merging entity of type: " + object.getClass().getTypeName());
    }

    @PostUpdate
    public void postUpdate(Object object) {
        log.trace("finish merging entity of type: " + object.getClass().getTypeName());
    }

    @PreRemove
    public void preRemove(Object object) {
        log.trace("start removing entity of type: " + object.getClass().getTypeName());
    }

    @PostRemove
    public void postRemove(Object object) {
        log.trace("finish removing entity of type: " + object.getClass().getTypeName());
    }

    @PostLoad
    public void postLoad(Object object) {
        // Load callbacks fire for every entity read, so this message is written only when the root
        // logger level is exactly ALL. A root level of TRACE alone does not pass this check.
        if (Logger.getRootLogger().getLevel().equals(Level.ALL))
            log.trace("finish loading entity into persistence context of type: " + object.getClass().getTypeName());
    }
}
