/*
 * Holds one trade-name product row as package-private strings with accessors, plus two integer
 * settings with defaults. TradeInfoColumns names the tradeInfo table and its columns, with
 * allColumns matching the field order.
 */
package com.torvinor.mohammad.sql_trial.model;

public class TradeInfo {
    /**
     * recordId and barCode have setters but no getters, so they can only be read inside this
     * package.
     */
    String recordId, barCode, tradeName, scientificName, form, volume, concentration, note;
    /**
     * The volume in mL after reconstitution, chosen in the volume picker.
     */
    public int reconstitutionVolume = 1;
    /**
     * Drops in one mL, for the drop forms.
     */
    public int dropsPerMl = 20;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }

    public String getScientificName() {
        return scientificName;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    public String getForm() {
        return form;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getVolume() {
        return volume;
    }

    public void setScientificName(String scientificName) {
        this.scientificName = scientificName;
    }

    public String getConcentration() {
        return concentration;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public void setConcentration(String concentration) {
        this.concentration = concentration;
    }

    /**
     * Several column names are package-private; outside this package only tableName,
     * tradeNameColumn, scientificNameColumn and allColumns are visible.
     */
    public static class TradeInfoColumns{
        public String tableName = "tradeInfo";
        String idColumn = "_id";
        /**
         * Uses snake case "bar_code", unlike the camel-case names of the other columns.
         */
        String barCodeColumn = "bar_code";
        public String tradeNameColumn = "tradeName";
        public String scientificNameColumn = "scientificName";
        String formColumn = "form";
        String volumeColumn = "volume";
        String concentrationColumn = "concentration";
        String noteColumn = "note";

        public String[] allColumns = {idColumn, barCodeColumn, tradeNameColumn, scientificNameColumn, formColumn, volumeColumn, concentrationColumn, noteColumn};

    }
}
