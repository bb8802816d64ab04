/*
 * Exposes HTTP endpoints under artemis/v1 for reading and changing a client's projects,
 * datasources, implements and params. Each GET returns the map from the injected SyncService as it
 * is. Each POST binds the JSON request body to an entity and returns whatever the service's
 * matching update call returns. The controller holds no state beyond that one service reference.
 */
package io.gitee.marslilei.artemis.client.controller;

import io.gitee.marslilei.artemis.client.entities.DatasourceEntities;
import io.gitee.marslilei.artemis.client.entities.ImplementEntities;
import io.gitee.marslilei.artemis.client.entities.ParamEntities;
import io.gitee.marslilei.artemis.client.entities.ProjectEntities;
import io.gitee.marslilei.artemis.client.service.SyncService;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("artemis/v1")
public class ArtemisController {

    /**
     * Field injection of the single collaborator; every handler below delegates to it and adds no
     * logic of its own.
     */
    @Autowired
    SyncService syncService;

    @GetMapping("projects")
    public Map<String,ProjectEntities> getAllProjects(){
       return  syncService.getAllProjects();
    }

    @GetMapping("datasource")
    public Map<String, DatasourceEntities> getDatasource(){
        return syncService.getDatasource();
    }

    @PostMapping("datasource")
    public DatasourceEntities updateDatasource(@RequestBody  DatasourceEntities datasourceEntities){
        return syncService.updateDatasource(datasourceEntities);
    }

    @GetMapping("implement")
    public Map<String, ImplementEntities> getImplement(){
        return syncService.getImplement();
    }

    @PostMapping("implement")
    public ImplementEntities editImplement(@RequestBody ImplementEntities implementEntities){
        return syncService.updateImplement(implementEntities);
    }

    @GetMapping("param")
    public Map<String, ParamEntities> getParam(){
        return syncService.getParam();
    }

    @PostMapping("param")
    public ParamEntities updateParam(@RequestBody  ParamEntities paramEntities){
        return syncService.updateParam(paramEntities);
    }
}
