/*
 * An immutable pair of options and its builder: the builder's flag stays false unless set, and
 * build copies its current value into new options, so later builder changes don't affect options
 * already built.
 */
package iap.purchase;

/**
 * Options of a purchase query: whether purchases made through every store are included.
 */
public class QueryOptions {
    private final boolean allStores;

    private QueryOptions(boolean allStores) {
        this.allStores = allStores;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public boolean isAllStores() {
        return allStores;
    }

    public static class Builder {
        private boolean allStores;

        public Builder setAllStores(boolean allStores) {
            this.allStores = allStores;
            return this;
        }

        public QueryOptions build() {
            return new QueryOptions(allStores);
        }
    }
}
