/*
 * Spring Data CRUD for tasks keyed by their UUID string.
 */
package com.cyberia.smsp.system.repository;

import com.cyberia.smsp.system.entity.Task;

import org.springframework.data.jpa.repository.JpaRepository;

public interface ITaskRepository extends JpaRepository<Task, String> {
}
