/*
 * Describes one bitmap size to pre-fill, with equality and hashing over all four fields so equal
 * sizes can serve as map keys. Option collects width and height first, then config and weight, and
 * build turns them into a PreFillSize.
 */
package app.engine.job;

import android.graphics.Bitmap;

/**
 * One size of bitmap to pre-fill: width, height, config and a weight (its share of the space);
 * Option builds it.
 */
public class PreFillSize {
    public final int width;
    public final int height;
    public final Bitmap.Config config;
    public final int weight;

    public PreFillSize(int width, int height, Bitmap.Config config, int weight) {
        this.width = width;
        this.height = height;
        this.config = config;
        this.weight = weight;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Bitmap.Config getConfig() {
        return config;
    }

    public int getWeight() {
        return weight;
    }

    @Override
    public boolean equals(Object o) {
        // instanceof also rejects null.
        if (!(o instanceof PreFillSize)) {
            return false;
        }
        PreFillSize other = (PreFillSize) o;
        // config is compared by reference, which holds for enum values like Bitmap.Config.
        return width == other.width && height == other.height && config == other.config && weight == other.weight;
    }

    @Override
    public int hashCode() {
        // Folds the fields with multiplier 31; config must not be null here, since
        // config.hashCode() is called.
        return ((31 * width + height) * 31 + config.hashCode()) * 31 + weight;
    }

    public static class Option {
        public final int width;
        public final int height;
        /**
         * Stays null until setConfig, and build passes it on as is.
         */
        public Bitmap.Config config;
        /**
         * Defaults to 1, so a size built without setWeight gets one share.
         */
        public int weight = 1;

        public Option(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public Option setConfig(Bitmap.Config config) {
            this.config = config;
            return this;
        }

        public Bitmap.Config getConfig() {
            return config;
        }

        public Option setWeight(int weight) {
            // Zero and negative weights throw, so any size built through Option has weight of at
            // least 1.
            if (weight <= 0) {
                throw new IllegalArgumentException("Weight must be > 0");
            }
            this.weight = weight;
            return this;
        }

        public PreFillSize build() {
            return new PreFillSize(width, height, config, weight);
        }
    }
}
