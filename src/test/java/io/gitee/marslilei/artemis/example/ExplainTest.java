/*
 * Checks how implements from the example artemis.xml expand into SQL through
 * ArtemisTemplate.getExplain, without running them. The helper compares the placeholder SQL, with
 * its whitespace collapsed, and the ordered JDBC values. The tests cover optional blocks, list
 * expansion, velocity branches, model params and error cases.
 */
package io.gitee.marslilei.artemis.example;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.gitee.marslilei.artemis.client.autoConfiguration.ArtemisTemplate;
import io.gitee.marslilei.artemis.client.entities.ExplainEntities;
import io.gitee.marslilei.artemis.client.exceptions.ArtemisException;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * The template language of the example's artemis.xml, read through ArtemisTemplate.getExplain.
 */
@SpringBootTest
class ExplainTest {

    @Autowired
    ArtemisTemplate artemisTemplate;

    private ExplainEntities explain(String implementName, Map<String, Object> params, String sql, Object... values) {
        ExplainEntities explain = artemisTemplate.getExplain(implementName, params);
        // Whitespace runs collapse to one space, so line breaks and indentation in the template do
        // not affect the comparison.
        assertEquals(sql, explain.getQueryExplain().toString().replaceAll("\\s+", " ").trim());
        assertArrayEquals(values, explain.getJdbcParam());
        return explain;
    }

    @Test
    void optionalBlocksAreLeftOutWithTheirParams() {
        // The absent age drops its block and its value, leaving one ? bound to bob; the real form
        // inlines the value as 'bob'.
        ExplainEntities explain = explain("findUsers", Map.of("name", "bob"), "SELECT id, name, age FROM artemis_user WHERE 1 = 1 AND name = ? ORDER BY id", "bob");
        assertTrue(explain.getRealExplain().toString().contains("AND name = 'bob'"));
        // Without max the whole BETWEEN block is left out, taking min with it, so no values
        // remain.
        explain("findAged", Map.of("min", 18), "SELECT id FROM artemis_user WHERE 1 = 1");
        explain("findAged", Map.of("min", 18, "max", 40), "SELECT id FROM artemis_user WHERE 1 = 1 AND age BETWEEN ? AND ?", 18, 40);
    }

    @Test
    void listParamsExpandForIn() {
        // A two-item list becomes two placeholders, one per item, in list order.
        explain("findIn", Map.of("ids", List.of(1, 3)), "SELECT id, name, age FROM artemis_user WHERE id IN (?,?) ORDER BY id", 1, 3);
    }

    @Test
    void velocityBranches() {
        explain("findSorted", Map.of("desc", true), "SELECT id, name, age FROM artemis_user ORDER BY id DESC");
        explain("findSorted", Map.of(), "SELECT id, name, age FROM artemis_user ORDER BY id");
    }

    @Test
    void modelParamsPullInTheirSubImplement() {
        // findFiltered's filter is a model only through its <params> entry
        explain("findFiltered", Map.of("age", 18), "SELECT id, name, age FROM artemis_user WHERE 1 = 1 AND age >= ?", 18);
        // A key made of the sub-implement name, a hyphen and the param, filter-age, overrides the
        // outer age for the model, so 20 is bound and not 18.
        explain("findFiltered", Map.of("filter-age", 20, "age", 18), "SELECT id, name, age FROM artemis_user WHERE 1 = 1 AND age >= ?", 20);
        // With no age at all the model's block disappears, leaving only WHERE 1 = 1.
        explain("findFiltered", Map.of(), "SELECT id, name, age FROM artemis_user WHERE 1 = 1");
    }

    @Test
    void missingParamsAndImplementsAreErrors() {
        // A required param missing from the map fails at explain time, and the message names the
        // param.
        assertThatThrownBy(() -> artemisTemplate.getExplain("findUser", Map.of())).isInstanceOf(ArtemisException.class).hasMessage("Missing required param for id");
        assertThatThrownBy(() -> artemisTemplate.getExplain("nowhere", Map.of())).isInstanceOf(ArtemisException.class);
    }
}
