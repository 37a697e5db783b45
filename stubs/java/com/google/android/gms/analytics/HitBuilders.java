/*
 * Stand-in for Google Analytics of Google Play services (not served by any registry): hit builders
 * that collect the fields the app sets into the map Tracker.send takes.
 */
package com.google.android.gms.analytics;

import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {

    protected static class HitBuilder<T extends HitBuilder<T>> {
        private final Map<String, String> mHit = new HashMap<>();

        @SuppressWarnings("unchecked")
        protected T put(String key, Object value) {
            mHit.put(key, String.valueOf(value));
            return (T) this;
        }

        public T setCustomDimension(int index, String dimension) {
            return put("&cd" + index, dimension);
        }

        /**
         * Keeps one product per list name, a later one replacing the earlier; Google Analytics
         * keeps every impression, indexed by list and position.
         */
        public T addImpression(Product product, String impressionList) {
            return put("&il:" + impressionList, product);
        }

        /**
         * Only the last product added survives under the single key "&pr"; Google Analytics
         * numbers each added product and sends its fields as separate parameters.
         */
        public T addProduct(Product product) {
            return put("&pr", product);
        }

        public T setProductAction(ProductAction action) {
            return put("&pa", action);
        }

        public Map<String, String> build() {
            return new HashMap<>(mHit);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }

        public EventBuilder setValue(long value) {
            return put("&ev", value);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            put("&t", "screenview");
        }
    }

    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {
        public AppViewBuilder() {
            put("&t", "screenview");
        }
    }

    public static class TransactionBuilder extends HitBuilder<TransactionBuilder> {
        public TransactionBuilder() {
            put("&t", "transaction");
        }

        public TransactionBuilder setTransactionId(String id) {
            return put("&ti", id);
        }

        public TransactionBuilder setAffiliation(String affiliation) {
            return put("&ta", affiliation);
        }

        public TransactionBuilder setRevenue(double revenue) {
            return put("&tr", revenue);
        }

        public TransactionBuilder setTax(double tax) {
            return put("&tt", tax);
        }

        public TransactionBuilder setShipping(double shipping) {
            return put("&ts", shipping);
        }

        public TransactionBuilder setCurrencyCode(String currencyCode) {
            return put("&cu", currencyCode);
        }
    }

    public static class ItemBuilder extends HitBuilder<ItemBuilder> {
        public ItemBuilder() {
            put("&t", "item");
        }

        public ItemBuilder setTransactionId(String id) {
            return put("&ti", id);
        }

        public ItemBuilder setName(String name) {
            return put("&in", name);
        }

        public ItemBuilder setSku(String sku) {
            return put("&ic", sku);
        }

        public ItemBuilder setCategory(String category) {
            return put("&iv", category);
        }

        public ItemBuilder setPrice(double price) {
            return put("&ip", price);
        }

        public ItemBuilder setQuantity(long quantity) {
            return put("&iq", quantity);
        }

        public ItemBuilder setCurrencyCode(String currencyCode) {
            return put("&cu", currencyCode);
        }
    }
}
