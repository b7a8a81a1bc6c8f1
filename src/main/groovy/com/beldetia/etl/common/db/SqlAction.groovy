/*
 * Wraps a SQL string, its bind values and a closure that runs them against a groovy.sql.Sql
 * connection, so statements are built now and executed later. Factory methods point the executor
 * at the instance's own execute methods, which read sql and binds only when called. A composed
 * action runs several actions' executors in order; its own sql and binds are just a readable
 * summary.
 */
package com.beldetia.etl.common.db

import groovy.sql.Sql
import groovy.transform.EqualsAndHashCode
import groovy.transform.ToString

/**
 * Couples sql and binds with a {@link Closure} that executes them
 */
@EqualsAndHashCode
@ToString
class SqlAction {
    /**
     * just for info purposes
     */
    def description
    def sql
    def binds
    Closure executor

    SqlAction(description = null, sql = null, binds = null, Closure executor = null) {
        this.description = description
        this.sql = sql
        this.binds = binds
        this.executor = executor
    }

    /**
     * Factory method
     */
    static SqlAction createInsertAction(sql, binds = null) {
        def a = new SqlAction()
        a.sql = sql
        a.binds = binds

        // The pointer is bound to this instance, so edits to sql or binds after creation still
        // take effect.
        a.executor = a.&executeInsert

        return a
    }

    static SqlAction createUpdateAction(sql, binds = null) {
        def a = new SqlAction()
        a.sql = sql
        a.binds = binds

        a.executor = a.&executeUpdate

        return a
    }

    static SqlAction createAction(sql, binds = null) {
        def a = new SqlAction()
        a.sql = sql
        a.binds = binds

        a.executor = a.&execute

        return a
    }

    static SqlAction composedAction(SqlAction... actions) {
        def a = new SqlAction()
        a.sql = "/* composed action, nothing to execute */\n ${actions*.sql.join(";\n")}"
        // Each bind becomes a "class:value" string for display; the executor never uses these.
        a.binds = actions*.binds.collect { it.collect { "${it?.getClass()}:${it}" } }

        // runs every action's executor in order against the same db
        a.executor = { db ->
            for (SqlAction action : actions) {
                // Actions without an executor are skipped.
                action.executor?.call(db)
            }
        }

        return a
    }

    List executeInsert(Sql db) {
        // Groovy truth sends null or empty binds, such as [], to the overload without parameters.
        if (binds) {
            db.executeInsert(sql, binds)
        } else {
            db.executeInsert(sql)
        }
    }

    int executeUpdate(Sql db) {
        if (binds) {
            db.executeUpdate(sql, binds)
        } else {
            db.executeUpdate(sql)
        }
    }

    boolean execute(Sql db) {
        if (binds) {
            db.execute(sql, binds)
        } else {
            db.execute(sql)
        }
    }
}
