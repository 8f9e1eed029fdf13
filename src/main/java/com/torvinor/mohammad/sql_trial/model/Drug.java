/*
 * Plain data holder for one drug dosing record with public, mutable fields and preset defaults.
 * DrugColumns names the database columns, and its toValues reads the row a Cursor is positioned on
 * into an Object array in allColumns order.
 */
package com.torvinor.mohammad.sql_trial.model;

import android.database.Cursor;

public class Drug {

    /**
     * Text fields keep raw column values as strings, including the numeric-looking doseFrom,
     * doseTo and maxDose.
     */
    public String recordId, scientificName, indication, route, parameter, divided, duration, note, ref, doseFrom, doseTo, dosePer;
    public String maxDose;
    public String indications;
    /**
     * Defaults to "day" until a caller overrides it.
     */
    public String doseUnit = "day";
    public boolean hasDivided = false;
    public double weight;
    public double minimumDose = 0.0d;
    public double multiplier = 1d;
    public double totalDose = 0.0d ;
    public double dailyDose = 0.0d ;
    public double minDailyDose = 0.0d ;
    public double maxDailyDose = 0.0d ;
    public double minWeight = 0.0d;
    public double maxWeight = 0.0d;
    public String brandName ;
    public String genericName;
    public String comment = "";
    public double minAge = 0.0d;
    public double maxAge = 0.0d;
    public double scale = 1d;
    /**
     * Static, so one value is shared by every Drug, unlike the per-instance factor below, which
     * starts at 1.
     */
    public static double defaultFactor = 0.0d;
    public String extraText = "";
    public boolean isActive = true;
    public double factor = 1d;

    public void setFactor(double factor) {
        this.factor = factor;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }


    public static class DrugColumns{
        public String indicationsColumn = "indications";
        public String idColumn = "_id";
        public String scientificNameColumn = "scientificName";
        public String indicationColumn = "indication";
        /**
         * The stored column is spelled "rout", so queries must use this literal rather than the
         * field name route.
         */
        public String routeColumn = "rout";
        public String parameterColumn = "param";
        public String doseFromColumn = "doseFrom";
        public String doseToColumn = "doseTo";
        public String dosePerColumn = "dosePer";
        public String dividedColumn = "divided";
        public String maxDoseColumn = "maxDose";
        public String durationColumn = "duration";
        public String noteColumn = "note";
        public String refColumn = "ref";
        /**
         * Order is id, indication, scientificName, then the rest; indicationsColumn is not
         * included here or in toValues.
         */
        public String[] allColumns = {idColumn, indicationColumn, scientificNameColumn, routeColumn, parameterColumn, doseFromColumn, doseToColumn,
                dosePerColumn, dividedColumn, maxDoseColumn, durationColumn, noteColumn, refColumn};

        /**
         * Reads every column as a string by name; getColumnIndexOrThrow throws
         * IllegalArgumentException if the cursor's projection lacks one, and the caller must have
         * moved the cursor onto a row first.
         */
        public Object[] toValues(Cursor result){
            return new Object[]{result.getString(result.getColumnIndexOrThrow(idColumn)), result.getString(result
                    .getColumnIndexOrThrow(indicationColumn)),
                    result.getString(result.getColumnIndexOrThrow(scientificNameColumn)),
                    result.getString(result.getColumnIndexOrThrow(routeColumn)),
                    result.getString(result.getColumnIndexOrThrow(parameterColumn)),
                    result.getString(result.getColumnIndexOrThrow(doseFromColumn)),
                    result.getString(result.getColumnIndexOrThrow(doseToColumn)),
                    result.getString(result.getColumnIndexOrThrow(dosePerColumn)),
                    result.getString(result.getColumnIndexOrThrow(dividedColumn)),
                    result.getString(result.getColumnIndexOrThrow(maxDoseColumn)),
                    result.getString(result.getColumnIndexOrThrow(durationColumn)),
                    result.getString(result.getColumnIndexOrThrow(noteColumn)),
                    result.getString(result.getColumnIndexOrThrow(refColumn))};
        }
    }

}
