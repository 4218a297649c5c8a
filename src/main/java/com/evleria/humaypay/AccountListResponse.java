package com.evleria.humaypay;

import java.util.List;

/**
 * Reply of the getaccount, getbanks and addaccount requests. Banks reuse the Account model.
 */
public class AccountListResponse {
    private String message;
    private List<Account> data;

    public String getMessage() {
        return message;
    }

    public List<Account> getData() {
        return data;
    }
}
