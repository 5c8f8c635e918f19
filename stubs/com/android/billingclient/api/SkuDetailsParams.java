// Stand-in for the store billing library's product query parameters.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    final List<String> skuList;
    final String type;

    private SkuDetailsParams(List<String> skuList, String type) {
        this.skuList = skuList;
        this.type = type;
    }

    public static Builder avhl() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skuList;
        private String type;

        public Builder setSkusList(List<String> skuList) {
            this.skuList = skuList;
            return this;
        }

        public Builder setType(String type) {
            this.type = type;
            return this;
        }

        /**
         * Builds with a null list or type; the billing library throws for either.
         */
        public SkuDetailsParams build() {
            return new SkuDetailsParams(skuList, type);
        }
    }
}
