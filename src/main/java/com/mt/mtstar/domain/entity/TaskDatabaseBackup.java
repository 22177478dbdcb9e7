/*
 * A JPA entity for table t_task_database_backup whose columns, id included, all come from
 * TaskDestination.
 */
package com.mt.mtstar.domain.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

@Entity
@Table(name = "t_task_database_backup")
public class TaskDatabaseBackup extends TaskDestination {
    private static final long serialVersionUID = 1L;
}
