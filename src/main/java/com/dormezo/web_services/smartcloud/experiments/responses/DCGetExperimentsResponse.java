/*
 * Parses the experiments reply, whose "experiments" object holds one optional entry per known key,
 * each mapped to its own DCExperiment subclass with a typed variant. getExperiments flattens that
 * object by reflection into a list of the entries that are present. Callers then read type,
 * version, level and variant through the base class. A new experiment needs a subclass, a key
 * constant and an annotated field on Experiments.
 */
package com.dormezo.web_services.smartcloud.experiments.responses;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.dormezo.ab_testing.dormezo_server.ExperimentType;
import com.dormezo.web_services.responses.BaseDCResponse;

import java.lang.reflect.Field;
import java.util.ArrayList;

import logging.Logger;

public class DCGetExperimentsResponse extends BaseDCResponse {
    private static final long serialVersionUID = -7868506432548696339L;
    @SerializedName("experiments")
    private Experiments mExperiments;

    /**
     * Builds a new list on every call. The list is empty when the reply has no experiments object.
     */
    public ArrayList<DCExperiment> getExperiments() {
        ArrayList<DCExperiment> dcExperiments = new ArrayList<>();
        if (mExperiments == null) {
            return dcExperiments;
        }

        Class cls = mExperiments.getClass();
        // getDeclaredFields returns only fields declared on Experiments itself, in no guaranteed
        // order, so callers must not rely on list order.
        Field[] declaredFields = cls.getDeclaredFields();
        for (Field field : declaredFields) {
            field.setAccessible(true);

            // Only Gson-mapped fields count. The two key constants carry no annotation and are
            // skipped here.
            if (!field.isAnnotationPresent(SerializedName.class)) {
                continue;
            }

            try {
                // The cast requires every annotated field to hold a DCExperiment subtype. Keys
                // missing from the JSON leave their field null, so they are left out.
                DCExperiment localExperiment = (DCExperiment) field.get(mExperiments);
                if (localExperiment != null) {
                    dcExperiments.add(localExperiment);
                }
            } catch (IllegalAccessException e) {
                Logger.logThrowable(e);
            }
        }

        return dcExperiments;
    }

    /**
     * Each field stands for one experiment key. For example, a reply containing only
     * welcome_slideshow_order fills one field and yields a one-element list.
     */
    public static class Experiments {
        public static final String PURCHASES_OFFERED_PRODUCTS = "prch_sub_product_type";
        public static final String WELCOME_SCREEN_ORDER_OF_PAGES = "welcome_slideshow_order";

        @SerializedName(PURCHASES_OFFERED_PRODUCTS)
        public DCPurchasesOfferedProductsExperiment mDCPurchasesOfferedProductsExperiment;

        @SerializedName(WELCOME_SCREEN_ORDER_OF_PAGES)
        public DCWelcomeScreenOrderOfPagesExperiment mDCWelcomeScreenOrderOfPagesExperiment;
    }

    /**
     * Subclasses fix the experiment type and supply their own variant. Version, tag, level and the
     * overwrite flag come from the JSON.
     */
    public abstract static class DCExperiment {
        public abstract ExperimentType getExperimentType();

        /**
         * The id comes from the subclass's ExperimentType, not from the reply.
         */
        public String getExperimentId() {
            return getExperimentType().experimentId;
        }

        public abstract Variant getVariant();

        @SerializedName("version")
        public int version;

        @SerializedName("tag")
        public String tag;

        @SerializedName("level")
        public int experimentLevel;

        @SerializedName("is_overwrite")
        public boolean isOverwrite;

        @NonNull
        @Override
        public String toString() {
            // Gives the type's string form, a dash and the version, for example ending in -3 for
            // version 3.
            return getExperimentType()+"-"+version;
        }
    }

    public static class DCPurchasesOfferedProductsExperiment extends DCExperiment {
        @SerializedName("variant")
        public PurchasesOfferedProductsVariant variant;

        @Override
        public ExperimentType getExperimentType() {
            return ExperimentType.PURCHASES_OFFERED_PRODUCTS;
        }

        @Override
        public Variant getVariant() {
            return variant;
        }

        public static class PurchasesOfferedProductsVariant extends Variant {
            @SerializedName("product")
            public String product;
        }
    }

    public static class DCWelcomeScreenOrderOfPagesExperiment extends DCExperiment {
        @SerializedName("variant")
        public DCDCWelcomeScreenOrderOfPagesExperimentVariant variant;

        @Override
        public ExperimentType getExperimentType() {
            return ExperimentType.WELCOME_SCREEN_ORDER_OF_PAGES;
        }

        @Override
        public Variant getVariant() {
            return variant;
        }

        public static class DCDCWelcomeScreenOrderOfPagesExperimentVariant extends Variant {
            @SerializedName("order_of_pages")
            public ArrayList<Integer> orderOfPages;
        }
    }

    /**
     * Base class for all Variants
     */
    public static class Variant {
        /**
         * Stays 0 when the variant object has no variant_id.
         */
        @SerializedName("variant_id")
        public int variantId;

        @NonNull
        @Override
        public String toString() {
            return Integer.toString(variantId);
        }
    }
}
