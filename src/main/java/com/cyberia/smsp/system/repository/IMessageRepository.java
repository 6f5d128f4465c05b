/*
 * Spring Data access to messages, queried by example on taskId.
 */
package com.cyberia.smsp.system.repository;

import com.cyberia.smsp.system.entity.Message;

import org.springframework.data.jpa.repository.JpaRepository;

public interface IMessageRepository extends JpaRepository<Message, String> {
}
