/*
 * Spring Data CRUD and query-by-example for contacts keyed by String id.
 */
package com.cyberia.smsp.system.repository;

import com.cyberia.smsp.system.entity.Contact;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IContactRepository extends JpaRepository<Contact, String> {
}
