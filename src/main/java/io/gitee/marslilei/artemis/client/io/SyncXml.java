/*
 * Writes the in-memory configuration back to disk as XML, in the same layout AnalysisXml reads: a
 * config root holding a datasources section and a projects section. flushXml builds the whole
 * document from the cache's two maps first and then writes it in one pass, replacing the file's
 * previous contents. Each private writer turns one map into child elements in that map's iteration
 * order, so element order need not match the earlier file.
 */
package io.gitee.marslilei.artemis.client.io;

import io.gitee.marslilei.artemis.client.autoConfiguration.ArtemisMemoryCache;
import io.gitee.marslilei.artemis.client.entities.DatasourceEntities;
import io.gitee.marslilei.artemis.client.entities.ImplementEntities;
import io.gitee.marslilei.artemis.client.entities.ParamEntities;
import io.gitee.marslilei.artemis.client.entities.ProjectEntities;
import io.gitee.marslilei.artemis.client.exceptions.ArtemisException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

public class SyncXml {
    /**
     * Only IOException is caught: its stack trace is printed and it is rethrown as
     * ArtemisException naming the path, without the cause. Runtime exceptions from the writers
     * propagate unchanged.
     */
    public static void flushXml(ArtemisMemoryCache artemisMemoryCache,String path){
        File file = new File(path);
        try {
            Document doc = DocumentHelper.createDocument();
            Element root = doc.addElement("config");

            Element datasourcesElement = root.addElement("datasources");
            writeDatasource(datasourcesElement, artemisMemoryCache.getDatasourceMap());

            Element projectsElement = root.addElement("projects");
            writeProjects(projectsElement, artemisMemoryCache.getProjectMap());

            OutputFormat format =new OutputFormat();
            format.setIndentSize(2);
            format.setNewlines(true);
            format.setPadText(true);
            format.setNewLineAfterDeclaration(false);
            // FileOutputStream is opened without append, so the file is overwritten. Closing the
            // writer in try-with-resources also closes the stream.
            try (XMLWriter writer =new XMLWriter(new FileOutputStream(file),format)) {
                writer.write(doc);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw new ArtemisException(String.format("Write failed for %s", path));
        }
    }

    /**
     * The name attribute comes from the map key, not from the entity, so the key is what
     * AnalysisXml reads back as the name. All seven child elements are written for every
     * datasource.
     */
    private static void writeDatasource(Element datasourcesElement,Map<String, DatasourceEntities> datasourceEntitiesMap){
        for (String key:datasourceEntitiesMap.keySet()){
            DatasourceEntities datasourceEntities = datasourceEntitiesMap.get(key);
            Element element = datasourcesElement.addElement("datasource").addAttribute("name",key);

            element.addElement("type").addText(datasourceEntities.getType());
            element.addElement("host").addText(datasourceEntities.getHost());
            element.addElement("port").addText(datasourceEntities.getPort());
            element.addElement("datasourceName").addText(datasourceEntities.getDatasourceName());
            element.addElement("username").addText(datasourceEntities.getUsername());
            element.addElement("password").addText(datasourceEntities.getPassword());
            element.addElement("driverClassName").addText(datasourceEntities.getDriverClassName());

        }
    }

    /**
     * Each project always gets both an implements element and a params element. When its maps are
     * empty, these come back through AnalysisXml as empty maps.
     */
    private static void writeProjects(Element projectsElement, Map<String, ProjectEntities> projectEntitiesMap){
        for(String key:projectEntitiesMap.keySet()){
            ProjectEntities projectEntities = projectEntitiesMap.get(key);
            Element projectElement = projectsElement.addElement("project").addAttribute("name",key);

            writeImplement(projectElement.addElement("implements"), projectEntities.getImplements());
            writeParam(projectElement.addElement("params"), projectEntities.getParams());
        }
    }

    /**
     * The context becomes the element's text, which getElementText reads back. The name attribute
     * comes from the map key.
     */
    private static void writeImplement(Element implementElement, Map<String, ImplementEntities> implementMap){
        for (String key:implementMap.keySet()){
            ImplementEntities implementEntities = implementMap.get(key);
            implementElement.addElement("implement")
                    .addAttribute("name",key)
                    .addAttribute("type",implementEntities.getType())
                    .addText(implementEntities.getContext());

        }
    }

    /**
     * Unlike the other writers, this one does not write the map key: all four attributes come from
     * the entity, and AnalysisXml rebuilds the key with getKey. The value is written through
     * toString, so it must be non-null.
     */
    private static void writeParam(Element paramsElement,Map<String, ParamEntities> paramEntitiesMap){

        for (String key:paramEntitiesMap.keySet()){
            ParamEntities paramEntities = paramEntitiesMap.get(key);
            paramsElement.addElement("param")
                    .addAttribute("implement",paramEntities.getImplement())
                    .addAttribute("name",paramEntities.getName())
                    .addAttribute("type",paramEntities.getType())
                    .addAttribute("value",paramEntities.getValue().toString());

        }
    }
}
