/*
 * Declares the calls that the Implement scan turns into a proxy bean. The return type sets the
 * result shape, so findUsers, findUserMaps and findByExample run the same implement and get back
 * beans, column maps, or beans from an object param.
 */
package io.gitee.marslilei.artemis.example;

import io.gitee.marslilei.artemis.client.annotion.Implement;
import io.gitee.marslilei.artemis.client.annotion.ImplementItem;
import io.gitee.marslilei.artemis.client.annotion.ImplementType;

import java.util.List;
import java.util.Map;

/**
 * Each method runs the implement of its name (or of ImplementItem.name) from artemis.xml.
 */
@Implement
public interface UserService {

    /**
     * A statement with no result, here creating the table.
     */
    @ImplementItem(type = ImplementType.EXECUTE)
    void createUsers();

    @ImplementItem(type = ImplementType.OPERATION)
    int clearUsers();

    @ImplementItem(type = ImplementType.INSERT)
    int addUser(Integer id, String name, Integer age);

    @ImplementItem
    List<User> findUsers(String name, Integer age);

    @ImplementItem(name = "findUsers")
    List<Map<String, Object>> findUserMaps(String name, Integer age);

    @ImplementItem(name = "findUsers")
    List<User> findByExample(User user);

    @ImplementItem(name = "findAged")
    List<Integer> findAgedIds(Integer min, Integer max);

    /**
     * A single-object return maps one row to a User.
     */
    @ImplementItem
    User findUser(Long id);

    @ImplementItem(name = "findUser")
    Map<String, Object> findUserMap(Integer id);

    @ImplementItem
    int countUsers();

    /**
     * Runs on datasource pg instead of default.
     */
    @ImplementItem(dataSource = "pg")
    String version();
}
