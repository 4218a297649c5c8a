package com.evleria.humaypay;

import java.util.List;

/**
 * Reply of api/fund/tr/{user_id}: the downline users of that user.
 */
public class AgentResponse {
    private List<User> users;

    public List<User> getUsers() {
        return users;
    }
}
