package com.evleria.humaypay;

/**
 * Reply to a mobile recharge. Mobile reads only the HTTP result, not the body.
 */
public class RechargeResponse {
}
