/*
 * Reads the XML configuration file into maps of entity objects. getRootElement loads and parses
 * the file; the caller then passes the root to getDatasourceMap and getProjectMap, and each of
 * these finds its section among the root's direct children and walks down it with private helpers.
 * Every level looks only at direct child nodes, skips non-element nodes and matches element names
 * exactly, so deeper or misnamed elements are ignored. Entries are keyed by their name attribute
 * (params by the entity's own key), and a later entry with the same key replaces an earlier one.
 */
package io.gitee.marslilei.artemis.client.io;

import io.gitee.marslilei.artemis.client.entities.DatasourceEntities;
import io.gitee.marslilei.artemis.client.entities.ImplementEntities;
import io.gitee.marslilei.artemis.client.entities.ParamEntities;
import io.gitee.marslilei.artemis.client.entities.ProjectEntities;
import io.gitee.marslilei.artemis.client.exceptions.ArtemisException;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.Text;
import org.dom4j.io.SAXReader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalysisXml {
    private static final Logger log = LoggerFactory.getLogger(AnalysisXml.class);

    /**
     * Throws ArtemisException when nothing exists at the path. A path that exists but cannot be
     * parsed, such as a directory or malformed XML, fails inside the try block and is wrapped as
     * well.
     */
    public static Element getRootElement(String path) {
        File file = new File(path);
        if (!file.exists()) {
            throw new ArtemisException("No local files available");
        }
        try {
            SAXReader reader = new SAXReader();
            // external entities and DTDs are not resolved
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document doc = reader.read(file);
            return doc.getRootElement();
        } catch (Exception e) {
            // Any read or parse failure surfaces as ArtemisException carrying the original
            // exception.
            throw new ArtemisException(e.getMessage(), e);
        }

    }

    /**
     * Only the first direct child named datasources is parsed and any later one is ignored. When
     * the root has none, a new empty map is returned, so callers never get null.
     */
    public static Map<String, DatasourceEntities> getDatasourceMap(Element element) {
        for (Iterator iterator = element.nodeIterator(); iterator.hasNext(); ) {
            Node node = (Node) iterator.next();

            if (node instanceof Element) {
                Element eleNode = (Element) node;
                if (eleNode.getName().equals("datasources")) {
                    return parseDatasources(eleNode);

                }
            }
        }
        return new HashMap<>();
    }

    /**
     * Each datasource child must carry a name attribute: dom4j returns null for a missing
     * attribute, so getValue then throws NullPointerException, which is not wrapped. With two
     * datasources named db1, the second replaces the first in the map.
     */
    private static Map<String, DatasourceEntities> parseDatasources(Element element) {
        HashMap<String, DatasourceEntities> datasourceMap = new HashMap<>();
        for (Iterator iterator = element.nodeIterator(); iterator.hasNext(); ) {
            Node node = (Node) iterator.next();
            if (node instanceof Element) {
                Element eleNode = (Element) node;
                if (eleNode.getName().equals("datasource")) {
                    String name = eleNode.attribute("name").getValue();
                    datasourceMap.put(name, parseDatasource(eleNode, name));
                }
            }
        }
        return datasourceMap;
    }

    /**
     * A field whose element is absent keeps whatever default DatasourceEntities gives it. A
     * repeated element overwrites the earlier value, so the last one wins. The name comes from the
     * parent's attribute, not from a child element.
     */
    private static DatasourceEntities parseDatasource(Element element, String name) {
        DatasourceEntities datasourceEntities = new DatasourceEntities();
        datasourceEntities.setName(name);
        for (Iterator iterator = element.nodeIterator(); iterator.hasNext(); ) {
            Node node = (Node) iterator.next();
            if (node instanceof Element) {
                Element eleNode = (Element) node;
                if (eleNode.getName().equals("type")) {
                    datasourceEntities.setType(getElementText(eleNode));
                }
                if (eleNode.getName().equals("host")) {
                    datasourceEntities.setHost(getElementText(eleNode));
                }
                if (eleNode.getName().equals("port")) {
                    datasourceEntities.setPort(getElementText(eleNode));
                }
                if (eleNode.getName().equals("datasourceName")) {
                    datasourceEntities.setDatasourceName(getElementText(eleNode));
                }
                if (eleNode.getName().equals("username")) {
                    datasourceEntities.setUsername(getElementText(eleNode));
                }
                if (eleNode.getName().equals("password")) {
                    datasourceEntities.setPassword(getElementText(eleNode));
                }
                if (eleNode.getName().equals("driverClassName")) {
                    datasourceEntities.setDriverClassName(getElementText(eleNode));
                }
            }
        }
        return datasourceEntities;
    }

    /**
     * Joins only the element's direct text nodes, without trimming, and ignores text inside nested
     * elements. For a port element holding " 33", a child element, then "06 ", the result is "
     * 3306 ". An element with no text yields an empty string.
     */
    private static String getElementText(Element element) {
        StringBuilder context = new StringBuilder();
        for (Iterator iterator = element.nodeIterator(); iterator.hasNext(); ) {
            Node node = (Node) iterator.next();
            if (node instanceof Text) {
                Text text = (Text) node;
                context.append(text.getText());
            }
        }
        return context.toString();
    }

    /**
     * Works like getDatasourceMap: only the first projects child is parsed, and an empty map is
     * returned when there is none.
     */
    public static Map<String, ProjectEntities> getProjectMap(Element element) {
        for (Iterator iterator = element.nodeIterator(); iterator.hasNext(); ) {
            Node node = (Node) iterator.next();

            if (node instanceof Element) {
                Element eleNode = (Element) node;
                if (eleNode.getName().equals("projects")) {
                    return parseProjects(eleNode);

                }
            }
        }
        return new HashMap<>();
    }

    private static Map<String, ProjectEntities> parseProjects(Element element) {
        HashMap<String, ProjectEntities> projectMap = new HashMap<>();
        for (Iterator iterator = element.nodeIterator(); iterator.hasNext(); ) {
            Node node = (Node) iterator.next();
            if (node instanceof Element) {
                Element eleNode = (Element) node;
                if (eleNode.getName().equals("project")) {
                    ProjectEntities projectEntities = parseProject(eleNode);
                    // The name is set after parseProject because project children never supply it.
                    // A missing name attribute throws here in the same way as in parseDatasources.
                    projectEntities.setName(eleNode.attribute("name").getValue());
                    projectMap.put(projectEntities.getName(), projectEntities);
                }
            }
        }
        return projectMap;
    }

    /**
     * Only implements and params children are read. If either appears twice, the later section's
     * map replaces the earlier one. If either is absent, that field keeps the ProjectEntities
     * default.
     */
    private static ProjectEntities parseProject(Element element) {
        ProjectEntities projectEntities = new ProjectEntities();
        for (Iterator iterator = element.nodeIterator(); iterator.hasNext(); ) {
            Node node = (Node) iterator.next();
            if (node instanceof Element) {
                Element eleNode = (Element) node;
                if (eleNode.getName().equals("implements")) {
                    projectEntities.setImplements(parseImplements(eleNode));
                }
                if (eleNode.getName().equals("params")) {
                    projectEntities.setParams(parseParams(eleNode));
                }
            }
        }
        return projectEntities;
    }

    /**
     * Each implement needs both name and type attributes. Its text body becomes the context
     * through getElementText, so surrounding whitespace is kept.
     */
    private static Map<String, ImplementEntities> parseImplements(Element element) {
        Map<String, ImplementEntities> implementMap = new HashMap<>();
        for (Iterator iterator = element.nodeIterator(); iterator.hasNext(); ) {
            Node node = (Node) iterator.next();
            if (node instanceof Element) {
                Element eleNode = (Element) node;
                if (eleNode.getName().equals("implement")) {
                    ImplementEntities implementEntities = new ImplementEntities();
                    implementEntities.setName(eleNode.attribute("name").getValue());
                    implementEntities.setType(eleNode.attribute("type").getValue());
                    implementEntities.setContext(getElementText(eleNode));
                    // The key is the same name attribute set on the entity above, so a duplicate
                    // name replaces the earlier implement.
                    implementMap.put(eleNode.attribute("name").getValue(), implementEntities);
                }
            }
        }
        return implementMap;
    }

    /**
     * All four attributes (implement, name, type and value) are required. The key comes from
     * getKey, called only after all four are set, so two entries collide exactly when their keys
     * are equal.
     */
    private static Map<String, ParamEntities> parseParams(Element element) {
        Map<String, ParamEntities> paramMap = new HashMap<>();
        for (Iterator iterator = element.nodeIterator(); iterator.hasNext(); ) {
            Node node = (Node) iterator.next();
            if (node instanceof Element) {
                Element eleNode = (Element) node;
                if (eleNode.getName().equals("param")) {
                    ParamEntities paramEntities = new ParamEntities();
                    paramEntities.setImplement(eleNode.attribute("implement").getValue());
                    paramEntities.setName(eleNode.attribute("name").getValue());
                    paramEntities.setType(eleNode.attribute("type").getValue());
                    paramEntities.setValue(eleNode.attribute("value").getValue());
                    paramMap.put(paramEntities.getKey(), paramEntities);
                }
            }
        }
        return paramMap;
    }
}
