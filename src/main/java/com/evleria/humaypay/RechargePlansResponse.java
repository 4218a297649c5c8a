/*
 * Maps the nested reply: data wraps plans, and each Plan carries its name, description, amount and
 * validity as strings.
 */
package com.evleria.humaypay;

import java.util.List;

/**
 * Plans of one operator from plans/{operatorId}: {"data": {"plans": [...]}}.
 */
public class RechargePlansResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    /**
     * Either level may be null, so check getData before calling getPlans.
     */
    public static class Data {
        private List<Plan> plans;

        public List<Plan> getPlans() {
            return plans;
        }
    }

    public static class Plan {
        private String planName;
        private String planDescription;
        /**
         * Amount and validity are kept as text, so they must be parsed before any numeric use.
         */
        private String amount;
        private String validity;

        public String getPlanName() {
            return planName;
        }

        public String getPlanDescription() {
            return planDescription;
        }

        public String getAmount() {
            return amount;
        }

        public String getValidity() {
            return validity;
        }
    }
}
