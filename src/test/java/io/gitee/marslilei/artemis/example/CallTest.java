/*
 * Runs the UserService proxy and ArtemisTemplate against real databases. Each test starts with the
 * table made by createUsers and two rows, ann aged 30 and bob aged 15. The table is dropped
 * afterwards, so no test sees another's rows.
 */
package io.gitee.marslilei.artemis.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.marslilei.artemis.client.autoConfiguration.ArtemisTemplate;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The example interface and ArtemisTemplate against MariaDB (default) and PostgreSQL (pg).
 */
@SpringBootTest
class CallTest {

    @Autowired
    UserService userService;

    @Autowired
    ArtemisTemplate artemisTemplate;

    @Autowired
    JdbcTemplate jdbcTemplate;

    @BeforeEach
    void createRows() {
        userService.createUsers();
        userService.addUser(1, "ann", 30);
        userService.addUser(2, "bob", 15);
    }

    @AfterEach
    void dropTable() {
        // Dropping after every test lets the next createUsers start from an empty table.
        jdbcTemplate.execute("DROP TABLE artemis_user");
    }

    @Test
    void selectsIntoEachReturnShape() {
        // A null name leaves out the name filter, and age 18 keeps ann (30) while dropping bob
        // (15).
        assertEquals(List.of("ann"), userService.findUsers(null, 18).stream().map(User::getName).toList());
        assertEquals(List.of(Map.of("id", 2, "name", "bob", "age", 15)), userService.findUserMaps("bob", null));
        User example = new User();
        example.setAge(18);
        // The example's null id and name leave their filters out, so only age 18 applies and ann,
        // id 1, matches.
        assertEquals(List.of(1), userService.findByExample(example).stream().map(User::getId).toList());
        // Between 18 and 40 holds only ann (30), and the single selected id column maps straight
        // to an Integer.
        assertEquals(List.of(1), userService.findAgedIds(18, 40));
        assertEquals("bob", userService.findUser(2L).getName());
        assertEquals(30, userService.findUserMap(1).get("age"));
        assertEquals(2, userService.countUsers());
    }

    @Test
    void operationsReturnRowCounts() {
        assertEquals(1, userService.addUser(3, "cid", 42));
        // Three rows: the two from setup plus cid, added just before.
        assertEquals(3, userService.clearUsers());
        assertEquals(0, userService.countUsers());
    }

    @Test
    void runsByName() {
        assertEquals(1, artemisTemplate.operation("addUser", Map.of("id", 3, "name", "cid", "age", 42)));
        // Age 40 keeps only cid (42), whose id is 3.
        assertEquals(List.of(3), artemisTemplate.queryForList("findUsers", Map.of("age", 40)).stream().map(row -> row.get("id")).toList());
    }

    @Test
    void runsOnTheSecondDatasource() {
        assertTrue(userService.version().startsWith("PostgreSQL"));
        // Project demo and datasource pg are named explicitly, the same target as the dataSource
        // on UserService.version.
        assertTrue(artemisTemplate.queryForObject("version", Map.of(), String.class, "demo", "pg").startsWith("PostgreSQL"));
    }
}
