/*
 * Drives the admin endpoints under /artemis/v1 through MockMvc and checks both what they report
 * and what they persist. Because the edit test rewrites the test copy of artemis.xml, its bytes
 * are saved before all tests and written back after all of them. The GET test reads projects,
 * datasources, implements and params as JSON. The edit test posts implements and a param, runs the
 * new implement through ArtemisTemplate, reads this run's part of the change log, and reparses the
 * XML with AnalysisXml to confirm the writes.
 */
package io.gitee.marslilei.artemis.example;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import io.gitee.marslilei.artemis.client.autoConfiguration.ArtemisTemplate;
import io.gitee.marslilei.artemis.client.entities.ExplainEntities;
import io.gitee.marslilei.artemis.client.entities.ProjectEntities;
import io.gitee.marslilei.artemis.client.io.AnalysisXml;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;

/**
 * /artemis/v1 on the example's copy of artemis.xml, which is put back after the tests.
 */
@SpringBootTest
@AutoConfigureMockMvc
class AdminApiTest {

    /**
     * The copy in the build output, so the rewrite happens there and not under src/test/resources.
     */
    static final Path XML = Path.of("target/test-classes/artemis.xml");

    /**
     * Resolved against the working directory; it may already hold entries from earlier runs.
     */
    static final Path LOG = Path.of("target/artemis-change.log");

    static byte[] original;

    @Autowired
    MockMvc mockMvc;

    @Autowired
    ArtemisTemplate artemisTemplate;

    @BeforeAll
    static void keepXml() throws Exception {
        original = Files.readAllBytes(XML);
    }

    @AfterAll
    static void restoreXml() throws Exception {
        Files.write(XML, original);
    }

    @Test
    void showsTheXml() throws Exception {
        // Param keys are joined with a hyphen, as in findFiltered-filter, so JSONPath needs
        // bracket notation for them.
        mockMvc.perform(get("/artemis/v1/projects")).andExpect(jsonPath("$.demo.name").value("demo"))
                .andExpect(jsonPath("$.demo.implements.findUser.type").value("SELECT"))
                .andExpect(jsonPath("$.demo.params['findFiltered-filter'].type").value("model"));
        mockMvc.perform(get("/artemis/v1/datasource")).andExpect(jsonPath("$.pg.port").value("5432"));
        mockMvc.perform(get("/artemis/v1/implement")).andExpect(jsonPath("$.countUsers.context").value("SELECT COUNT(*) FROM artemis_user"));
        mockMvc.perform(get("/artemis/v1/param")).andExpect(jsonPath("$['findFiltered-filter'].value").value("ageFilter"));
    }

    @Test
    void editsAreLoggedAndWrittenBack() throws Exception {
        // Size before the posts, so that only this test's entries are read later; it is 0 when the
        // log does not exist yet.
        long logged = Files.exists(LOG) ? Files.size(LOG) : 0;
        // countUsers already exists, so this overwrites it and the log keeps its old value; the
        // next two posts create new entries, whose old value is logged as null.
        postJson("implement", "{\"name\":\"countUsers\",\"type\":\"SELECT\",\"context\":\"SELECT COUNT(id) FROM artemis_user\"}", "countUsers");
        postJson("implement", "{\"name\":\"userCount\",\"type\":\"SELECT\",\"context\":\"SELECT COUNT(*) FROM artemis_user WHERE id = ${id}\"}", "userCount");
        postJson("param", "{\"implement\":\"userCount\",\"name\":\"id\",\"type\":\"default\",\"value\":\"1\"}", "id");
        // The declared param id turns ${id} into a JDBC placeholder, giving SQL with ? and 1 as
        // its bound value.
        ExplainEntities first = artemisTemplate.getExplain("userCount", Map.of("id", 1));
        assertEquals("SELECT COUNT(*) FROM artemis_user WHERE id = ?", first.getQueryExplain().toString());
        // the declared param is not shared with a later call
        artemisTemplate.getExplain("userCount", Map.of("id", 2));
        assertArrayEquals(new Object[]{1}, first.getJdbcParam());

        // Skips the text logged before this test, so the checks below see only entries from its
        // own posts.
        String log = Files.readString(LOG).substring((int) logged);
        assertTrue(log.contains("oldMapper: ImplementEntities(name=countUsers, type=SELECT, context=SELECT COUNT(*) FROM artemis_user)"));
        // The \n between the two parts means each entry writes oldMapper and newMapper on
        // consecutive lines.
        assertTrue(log.contains("oldMapper: null\nnewMapper: ImplementEntities(name=userCount"));
        assertTrue(log.contains("oldMapper: null\nnewMapper: ParamEntities(implement=userCount, name=id"));

        // Reparses the file from disk, which shows the posts were written back and not only held
        // in memory.
        ProjectEntities demo = AnalysisXml.getProjectMap(AnalysisXml.getRootElement(XML.toString())).get("demo");
        assertEquals("SELECT COUNT(id) FROM artemis_user", demo.getImplements().get("countUsers").getContext());
        assertTrue(demo.getImplements().containsKey("userCount"));
        // Params are stored under implement-name, here userCount-id, the same key
        // ParamEntities.getKey builds.
        assertEquals("userCount", demo.getParams().get("userCount-id").getImplement());
    }

    /**
     * Posts the body as JSON and expects the response to echo the name of the saved entry.
     */
    private void postJson(String path, String json, String name) throws Exception {
        mockMvc.perform(post("/artemis/v1/" + path)
                .contentType(MediaType.APPLICATION_JSON).content(json)).andExpect(jsonPath("$.name").value(name));
    }
}
