package com.evleria.humaypay;

/**
 * Body of api/fundtransaction. The callers only check that one arrived.
 */
public class AgentpayResponse {
}
