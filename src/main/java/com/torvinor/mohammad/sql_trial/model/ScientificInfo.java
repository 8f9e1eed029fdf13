/*
 * Names the scientificInfo table and its four columns, with allColumns giving them in query order.
 */
package com.torvinor.mohammad.sql_trial.model;

public class ScientificInfo {


    public String tableName = "scientificInfo";
    public static class ScientificInfoColumns{
        /**
         * Package-private, so outside this package the id column is reachable only through
         * allColumns.
         */
        String idColumn = "_id";
        public String tableName = "scientificInfo";
        public String scientificNameColumn = "scientificName";
        public String noteColumn = "note";
        public String trialColumn = "trial";

        public String[] allColumns = {idColumn, scientificNameColumn, noteColumn, trialColumn};
    }
}
