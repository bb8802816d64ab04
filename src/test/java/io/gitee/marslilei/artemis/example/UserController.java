/*
 * Maps two HTTP calls onto UserService and passes the request data straight to the proxy.
 */
package io.gitee.marslilei.artemis.example;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * Calls the example interface: POST /users adds a user, GET /users?name=&age= finds them.
 */
@RestController
public class UserController {

    @Autowired
    UserService userService;

    @PostMapping("users")
    public int addUser(@RequestBody User user) {
        // Runs createUsers before every insert so the table exists on the first POST.
        userService.createUsers();
        return userService.addUser(user.getId(), user.getName(), user.getAge());
    }

    @GetMapping("users")
    public List<User> findUsers(@RequestParam(required = false) String name, @RequestParam(required = false) Integer age) {
        return userService.findUsers(name, age);
    }
}
