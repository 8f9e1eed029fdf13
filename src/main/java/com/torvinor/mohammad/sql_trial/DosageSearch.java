/*
 * Finds dose rows for a drug by its scientific name and keeps the rows whose age range, weight
 * range and route fit the patient and the drug's form. It then narrows those rows to one through
 * dialogs. Nearly all state is static and shared. search fills cursor, matchedDrugs and the
 * patient values, and each later step replaces cursor with a smaller in-memory copy. Control
 * passes from search to either the indication dialog or resolveSelection, then through
 * ChoiceDialog and selectItem once per parameter level until one row remains. loadRow copies that
 * row into the static Drug row, and getDoseFromRow asks for a volume or a height where needed
 * before DoseCalculator.start computes the dose.
 */
package com.torvinor.mohammad.sql_trial;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinor.mohammad.drug_dosage_demo.R;
import com.torvinor.mohammad.sql_trial.model.Drug;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class DosageSearch {


    public Activity activity;
    /**
     * Filled from the current row's parameter column split on ';', and read by parseAgeRange and
     * parseWeightRange.
     */
    String[] rangeTokens; // ages & weights ranges flags in the database
    /**
     * Maps the first matched id seen for each distinct indication to that indication, so its size
     * tells search whether the user must pick one.
     */
    HashMap<String, String> indicationsById = new HashMap<>();
    ArrayList<String> tempList = new ArrayList<>();
    ArrayList<String> tempTexts = new ArrayList<>();
    /**
     * Labels of the choices made so far, shown at the top of each ChoiceDialog. It is cleared when
     * the indication dialog opens and replaced by the constructor.
     */
    static ArrayList<String> selectedHistory;//store user history
    /**
     * Static so the static dialog classes can reach it. It must be an Activity, because the
     * dialogs cast it to get the fragment manager.
     */
    static Context context; // activity from where the drug is choose
    String dosageForm = "";
    int counter = 0;
    ArrayList<String> ingredients = new ArrayList<>();

    double ageRange[] = new double[2];
    double weightRange[] = new double[2];

    DoseFormatter.DosageFormLabels dosageForms = new DoseFormatter.DosageFormLabels();
    DoseFormatter.RouteLabels routes = new DoseFormatter.RouteLabels();
    static SQLiteDatabase database;
    public static double age;
    static double weight; // to embed in the dose calculation
    static DoseFormatter formatter;
    /**
     * Emptied at the start of each search, after which showDose appends the heading to it.
     */
    public static StringBuilder doseText = new StringBuilder();
    /**
     * Reused across searches, so search resets hasDivided, isActive and comment before loadRow
     * fills it again.
     */
    static Drug row = new Drug(); // to hold zone of the selected record
    static Drug.DrugColumns columns = new Drug.DrugColumns();
    /**
     * Filled by search; resolveSelection and collectIndications keep only the rows whose id is in
     * this list.
     */
    static ArrayList<String> matchedDrugs = new ArrayList<>(); // drugs ids(integers!) matched to the query parameters
    static String selectedValue;
    static String selectedIndication = "";
    static TradeInfo drug;
    static ArrayList filterList = new ArrayList<>();
    /**
     * The list currently shown by IndicationDialog or ChoiceDialog. Item clicks read from it, so
     * it is set before either dialog is shown.
     */
    static ArrayList resultList;
    static DoseCalculator calculator;
    /**
     * Rows still in play: first the query result from search, then a smaller MatrixCursor copy
     * after each narrowing step.
     */
    static Cursor cursor = null;
    static ArrayList<String> paramValues; // distinct parameter values to assign choices for the user
    /**
     * Set by collectParams and used by selectItem to build the '$p<index>:value;' text it filters
     * on.
     */
    static int paramIndex = 1; // the selected parameter index


    boolean resultsFound = true;


    /**
     * Replaces paramValues and selectedHistory, which are static and so shared with any earlier
     * instance. formatter is read from DoseCalculator's static field, and loadRow uses it to apply
     * color tokens.
     */
    public DosageSearch(Activity activity) {

        formatter = DoseCalculator.formatter;
        this.activity = activity;
        paramValues = new ArrayList<>();
        counter = 0;
        selectedHistory = new ArrayList<>();

    }

    /**
     * Gathers the distinct values of parameter level pIndex from rows whose parameter column holds
     * a '$p<pIndex>:' token, then shows them in a ChoiceDialog. For example, the token '$p1:child'
     * adds 'child', because substring(4) drops the four-character '$p1:' prefix. resultList
     * becomes the same list object as paramValues, so sorting in the dialog and clearing in
     * selectItem act on both.
     */
    private static void collectParams(int pIndex) {
        paramIndex = pIndex;
        paramValues.clear();
        MatrixCursor pCursor = new MatrixCursor(columns.allColumns);
        // Rewinds the cursor, since earlier steps may have left it after the last row.
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String parameters = cursor.getString(cursor.getColumnIndexOrThrow(columns.parameterColumn));
            if (parameters != null && parameters.contains("$p" + pIndex + ":")) {
                pCursor.addRow(columns.toValues(cursor));
                for (String s : parameters.split(";")) {
                    if (s.contains("$p" + pIndex) && !paramValues.contains(s.substring(4))) {
                        if (!filterList.isEmpty()) {
                            if (!paramValues.contains(s.substring(4)))
                                paramValues.add(s.substring(4));
                        } else
                            paramValues.add(s.substring(4));
                    }
                }
            }
        }
        resultList = paramValues;
        showChoiceDialog(paramValues, pIndex);
    }

    public static void showChoiceDialog(ArrayList<String> items, int pIndex) {
        ChoiceDialog dialogue = new ChoiceDialog();
        // ChoiceDialog builds its content from the static resultList and selectedHistory, so both
        // are set before this call.
        dialogue.show(((Activity) context).getFragmentManager(), "");
    }

    /**
     * Keeps only the rows whose level-paramIndex value equals the chosen one. With exactly one row
     * left it goes on to the dose. Otherwise, including when no row is left, it collects the next
     * level.
     */
    private static void selectItem(int selectedItem, ArrayList items) {

        // items is normally resultList, which is the same list as paramValues, so the value is
        // read before paramValues is cleared below.
        selectedValue = items.get(selectedItem).toString();
        selectedHistory.add(selectedValue);
        paramValues.clear();
        MatrixCursor nCursor = new MatrixCursor(columns.allColumns);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String parameters = cursor.getString(cursor.getColumnIndexOrThrow(columns.parameterColumn));
            // The ';' after the value keeps a choice that is a prefix of another value from also
            // keeping that other value's rows.
            if (parameters != null && (parameters + ";").contains("$p" + paramIndex + ":" + selectedValue + ";")) {
                nCursor.addRow(columns.toValues(cursor));
            }
        }
        // Later steps see only the narrowed rows.
        cursor = nCursor;
        if (cursor.getCount() == 1) {
            loadRow();
            try {
                getDoseFromRow();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            collectParams(paramIndex + 1);
        }
    }

    /**
     * Narrows the rows to matched ids that carry the selected indication. A single row with no
     * '$p1:' token goes straight to the dose. A single row that has such a token, or several rows,
     * start the parameter dialogs at level 1.
     */
    private static void resolveSelection() {
        MatrixCursor iCursor = new MatrixCursor(columns.allColumns);
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(columns.idColumn));
            String indications = cursor.getString(cursor.getColumnIndexOrThrow(columns.indicationColumn));
            if (matchedDrugs.contains(id) && selectedIndication.equals(indications)) {
                iCursor.addRow(columns.toValues(cursor));
            }
        }
        cursor = iCursor;
        if (cursor.getCount() == 1) {
            cursor.moveToFirst();
            String parameters = cursor.getString(cursor.getColumnIndexOrThrow(columns.parameterColumn));
            if (parameters == null || !parameters.contains("$p1:")) {
                loadRow();
                try {
                    getDoseFromRow();
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } else
                collectParams(1);
        } else
            collectParams(1);
    }

    /**
     * Copies the cursor's row into the static row object. If several rows remain, each one
     * overwrites the last and the final row wins. Each field takes the column named on its own
     * line. For example, recordId holds the indication text that showDose prints, and doseTo holds
     * the dose-per column that showDose checks for 'm2'.
     */
    private static void loadRow() {
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            row.indications = cursor.getString(cursor.getColumnIndexOrThrow(columns.idColumn));
            row.recordId = cursor.getString(cursor.getColumnIndexOrThrow(columns.indicationColumn));
            row.scientificName = cursor.getString(cursor.getColumnIndexOrThrow(columns.scientificNameColumn));
            row.indication = cursor.getString(cursor.getColumnIndexOrThrow(columns.routeColumn));
            row.route = cursor.getString(cursor.getColumnIndexOrThrow(columns.parameterColumn));
            row.parameter = cursor.getString(cursor.getColumnIndexOrThrow(columns.doseFromColumn));
            row.doseFrom = cursor.getString(cursor.getColumnIndexOrThrow(columns.doseToColumn));
            //an empty lower dose counts as 0
            if (row.doseFrom == null || row.doseFrom.equals(""))
                row.doseFrom = "0";
            row.doseTo = cursor.getString(cursor.getColumnIndexOrThrow(columns.dosePerColumn));
            row.dosePer = cursor.getString(cursor.getColumnIndexOrThrow(columns.dividedColumn));
            row.divided = cursor.getString(cursor.getColumnIndexOrThrow(columns.maxDoseColumn));
            // divided comes from the max-dose column, and a value such as '10;3' is split by
            // parseDoseParts.
            if (row.divided != null)
                parseDoseParts();

            row.maxDose = cursor.getString(cursor.getColumnIndexOrThrow(columns.durationColumn));
            if (row.maxDose == null)
                row.maxDose = "";
            else {
                // The markers are removed before the color tokens are applied, so the formatter
                // never sees them.
                parseFlags();
                row.maxDose = formatter.applyColorTokens(row.maxDose);
            }
            row.duration = cursor.getString(cursor.getColumnIndexOrThrow(columns.noteColumn));
            if (row.duration == null)
                row.duration = "";
            row.note = cursor.getString(cursor.getColumnIndexOrThrow(columns.refColumn));
        }
    }

    /**
     * Strips the '$SP:$' marker from maxDose and sets hasDivided, and strips the '$noTI$' marker
     * and clears isActive. Each flag is only changed in one direction here, which is why search
     * resets both before each run.
     */
    private static void parseFlags() {
        if (row.maxDose.contains("$SP:$")) {
            row.hasDivided = true;
            row.maxDose = row.maxDose.replace("$SP:$", "");
        }
        if (row.maxDose.contains("$noTI$")) {
            row.isActive = false;
            row.maxDose = row.maxDose.replace("$noTI$", "");
        }
    }

    /**
     * Splits 'a;b' into a numeric minDailyDose and the divided text, so '10;3' gives 10.0 and '3'.
     * A non-numeric first part throws NumberFormatException. Text without ';' is left as it is,
     * and only the first two parts are used.
     */
    private static void parseDoseParts() {
        if (row.divided.contains(";")) {
            String[] doseParts = row.divided.split(";");
            row.minDailyDose = Double.parseDouble(doseParts[0]);
            row.divided = doseParts[1];
        }
    }

    /**
     * Vial and 'iv inj' forms need the reconstitution volume first, so they go through
     * showVolumePicker, which calls showDose on OK.
     */
    private static void getDoseFromRow() throws ParseException {
        if (drug.getForm().equals("vial") || drug.getForm().equals("iv inj")) {
            showVolumePicker();
        } else
            showDose();
    }

    /**
     * Appends the heading to doseText, then hands off to DoseCalculator, asking for a height first
     * when the dose is per m2. search sets selectedValue to '', so this check passes even when no
     * parameter was chosen, and a newline is still appended.
     */
    private static void showDose() throws ParseException {
        doseText.append("Dose for ");
        doseText.append(row.recordId);
        if (selectedValue != null) {
            doseText.append("\n");
            doseText.append(selectedValue);
        }
        if (row.doseTo.contains("m2"))
            //if height variable is missed
            showHeightDialog();
        else {
            calculator.start(weight, drug, row, columns, context);
        }

    }

    /**
     * Offers volumes from 1 up to 10 more than the drug's stated volume, starting at that volume.
     * A volume of '5' gives a range of 1 to 15 with 5 selected; without a stated volume the range
     * is 1 to 10. The choice is stored on the drug before showDose runs.
     */
    private static void showVolumePicker() {

        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.volume);
        mDialog.setTitle("Volume After Reconstitution");
        int maxVolume = 10;
        if (drug.getVolume() != null)
            maxVolume += Integer.parseInt(drug.getVolume());
        final NumberPicker picker = (NumberPicker) mDialog.findViewById(R.id.numberPicker);
        picker.setMaxValue(maxVolume);
        picker.setMinValue(1);
        if (drug.getVolume() != null)
            picker.setValue(Integer.parseInt(drug.getVolume()));
        picker.setWrapSelectorWheel(false);
        Button btnOk = (Button) mDialog.findViewById(R.id.dialogButtonOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drug.reconstitutionVolume = picker.getValue();
                mDialog.dismiss();
                try {
                    showDose();
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        mDialog.show();
    }

    /**
     * Reads a height, sets row.multiplier and starts the calculation. A non-numeric entry shows a
     * toast and returns before dismissing, so the dialog stays open for another try.
     */
    private static void showHeightDialog() {
        final Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.m2dose);
        mDialog.setTitle("Height:");
        Button btnOk = (Button) mDialog.findViewById(R.id.htButtonOK);
        final EditText ht = (EditText) mDialog.findViewById(R.id.htText);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double h;
                try {
                    h = Double.parseDouble(ht.getText().toString());
                } catch (NumberFormatException e) {
                    Toast.makeText(context, "Enter Valid Height", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The square root of height times weight over 3600, which is the Mosteller
                // body-surface-area formula for cm and kg. For example, 150 and 40 give
                // sqrt(6000/3600), about 1.29. The weight here is read from MainActivity.weight.
                row.multiplier = Math.sqrt(h * MainActivity.weight / 3600);
                mDialog.dismiss();
                try {
                    calculator.start(weight, drug, row, columns, context);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

            }
        });
        mDialog.show();
    }

    /**
     * Shown by search when no row fits the patient's age, weight and route. The listener is empty,
     * so the button only closes the dialog, which AlertDialog does by default.
     */
    private void showNoMatchAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Oops...");
        builder.setMessage("This Drug Dose not match AGE or WT !!!");
        builder.setIcon(R.drawable.green_logo);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();
    }

    /**
     * Uses the first token containing 'kg' as the weight range, low bound inclusive and high bound
     * exclusive, so '5-20kg' gives 5 to 20. Tokens before it set the default of 0 to 200, which a
     * later 'kg' token overwrites. With no such token the default stays.
     */
    private void parseWeightRange() {
        for (String s : rangeTokens) {
            if (s.contains("kg")) {
                String pure = s.replace("kg", "");
                String[] ranges = pure.split("-");
                weightRange[0] = Double.parseDouble(ranges[0]);
                weightRange[1] = Double.parseDouble(ranges[1]);
                break;
            } else
                weightRange = new double[]{0, 200};
        }
    }

    /**
     * adjusts the drug.getForm() value kept in the drug object to the one
     * kept in the database
     **/
    private void resolveForm() {
        // Suspension, syrup, drops, tablet and capsule all map to the oral route, and vial and
        // ampoule map to the injection route. A form with no mapping is used unchanged. search
        // then requires each row's route text to contain the result.
        String form = drug.getForm();
        if (form.equals(dosageForms.suspension))
            dosageForm = routes.oral;
        else if (form.equals(dosageForms.syrup))
            dosageForm = routes.oral;
        else if (form.equals(dosageForms.drops))
            dosageForm = routes.oral;
        else if (form.equals(dosageForms.tablet))
            dosageForm = routes.oral;
        else if (form.equals(dosageForms.capsule))
            dosageForm = routes.oral;
        else if (form.equals(dosageForms.ivSolution))
            dosageForm = routes.ivSolution;
        else if (form.equals(DoseFormatter.DosageFormLabels.vial) || form.equals(dosageForms.ampoule))
            dosageForm = routes.injection;
        else if (form.equals(DoseFormatter.DosageFormLabels.ivInjection))
            dosageForm = routes.ivInjection;
        else if (form.equals(dosageForms.imInjection))
            dosageForm = routes.imInjection;
        else if (form.equals(dosageForms.recInjection))
            dosageForm = routes.recInjection;
        else
            dosageForm = form;


    }


    /**
     * Returns the concentration unit label for a form. Suspension and syrup are per 5 ml, tablet
     * is per tablet and vial is plain mg. Any form containing 'drops' and the other injection
     * forms are per ml, and unknown forms fall back to ' mg/mL'.
     */
    public String unitFor(String form, String unit) {
        String result = "";
        if (form.equals(dosageForms.suspension))
            result = " mg/5ml";
        else if (form.equals(dosageForms.syrup))
            result = " mg/5ml";
        else if (form.equals(dosageForms.tablet))
            result = "mg/tablet";
        else if (form.equals(DoseFormatter.DosageFormLabels.vial))
            result = " mg";
        else if (form.equals(dosageForms.ampoule))
            result = " mg/ml";
        else if (form.equals(dosageForms.ivSolution))
            result = " mg/ml";
        else if (form.equals(DoseFormatter.DosageFormLabels.ivInjection))
            result = " mg/ml";
        else if (form.equals(dosageForms.imInjection))
            result = " mg/ml";
        else if (form.contains("drops"))
            result = " mg/ml";
        else if (form.equals(dosageForms.recInjection))
            result = " mg/ml";
        else
            result = " mg/mL";


        return result;
    }


    /**
     * Uses the first token containing 'age' as the age range, so 'age2-12' gives 2 to 12. Earlier
     * tokens set the default of 0 to 2000, which stays when no age token exists.
     */
    public void parseAgeRange() {
        for (String s : rangeTokens) {
            if (s.contains("age")) {
                String pure = s.replace("age", "");
                String[] ranges = pure.split("-");
                ageRange[0] = Double.parseDouble(ranges[0]);
                ageRange[1] = Double.parseDouble(ranges[1]);
                break;
            } else
                ageRange = new double[]{0, 2000};
        }


    }

    /**
     * The entry point. It stores its inputs in static fields, queries every row for the drug's
     * scientific name and keeps the ids whose age range, weight range and route fit. No match
     * shows an alert, a single distinct indication goes straight to resolveSelection, and several
     * indications are shown sorted for the user to pick.
     */
    public void search(double age1, double wt, SQLiteDatabase database1, TradeInfo drug1, Context appContext) {
        context = appContext;
        database = database1;
        age = age1;
        weight = wt; // to embed in the dose calculation
        drug = drug1;
        calculator = new DoseCalculator(activity);
        tempList.clear();
        tempTexts.clear();
        selectedValue = "";
        selectedIndication = "";
        resolveForm();
        doseText.setLength(0);

        // The name is passed as a bound argument rather than joined into the clause text.
        String clause = columns.scientificNameColumn + " = ?";
        String[] clauseArgs = new String[]{String.valueOf(drug.getScientificName())};
        row.hasDivided = false;
        row.isActive = true;
        row.comment = "";
        // The previous search's cursor is released before it is replaced.
        if (cursor != null)
            cursor.close();
        try {
            // The table is named by columns.indicationsColumn. A new cursor starts before the
            // first row, so the loop below can call moveToNext directly.
            cursor = database.query(false, columns.indicationsColumn, columns.allColumns, clause, clauseArgs, null, null, null, null);
        } catch (Exception ce) {
            ce.printStackTrace();
        }

        try {
            matchedDrugs.clear();
            indicationsById.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }


        String params;
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(columns.idColumn));
            // A null parameter column becomes '', which splits into one empty token, so both
            // ranges fall back to their defaults.
            if (cursor.isNull(cursor.getColumnIndexOrThrow(columns.parameterColumn)))
                params = "";
            else
                params = cursor.getString(cursor.getColumnIndexOrThrow(columns.parameterColumn));

            String route = cursor.getString(cursor.getColumnIndexOrThrow(columns.routeColumn));
            rangeTokens = params.split(";");
            parseAgeRange();

            // Lower bounds are inclusive and upper bounds exclusive. With age 12, a row with
            // 'age2-12' is skipped and a row with 'age12-18' is kept. Rows outside the age range
            // are never added.
            if (age >= ageRange[0] && age < ageRange[1]) {
                parseWeightRange();
                if (wt < weightRange[0] || wt >= weightRange[1])
                    continue;

                resolveForm();
                // The row's route text only has to contain the resolved label, not equal it.
                if (route.contains(dosageForm)) {
                    try {
                        matchedDrugs.add(id);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    continue;
                }
            }
        }

        if (matchedDrugs.isEmpty() || matchedDrugs.size() <= 0)
            showNoMatchAlert();

        else {
            resultsFound = true;
            collectIndications();
            // With one distinct indication, collectIndications has already set selectedIndication,
            // so the indication dialog is skipped.
            if (indicationsById.size() == 1) {
                resolveSelection();
            } else {
                // A sorted copy of the distinct indications. It becomes resultList, which
                // IndicationDialog lists and reads on click.
                ArrayList singleDrugIndications = new ArrayList<>(indicationsById.values());
                Collections.sort(singleDrugIndications);
                resultList = singleDrugIndications;
                showIndications(singleDrugIndications);
            }

        }
    }

    public void showIndications(ArrayList list) {

        // Clearing here makes the ChoiceDialog labels start with the indication picked in this
        // dialog.
        selectedHistory.clear();
        IndicationDialog dialogue = new IndicationDialog();
        dialogue.show(((Activity) context).getFragmentManager(), "");
    }

    /**
     * puts drug Ids with their Indications in a HashMap
     ***/
    public void collectIndications() {
        // Rewinds the cursor, because the loop in search left it after the last row.
        cursor.moveToPosition(-1);
        String indication = null;
        while (cursor.moveToNext()) {
            String id = cursor.getString(cursor.getColumnIndexOrThrow(columns.idColumn));
            if (matchedDrugs.contains(id)) {
                indication = cursor.getString(cursor.getColumnIndexOrThrow(columns.indicationColumn));
                // Only the first id for each indication is stored, so the map's values stay
                // distinct and its size counts indications.
                if (indicationsById.values().contains(indication)) {
                    //do nothing
                } else {
                    indicationsById.put(id, indication);
                }
            }
        }
        // a single indication is selected without asking the user
        if (indicationsById.size() == 1) {
            // With one distinct indication every matched row carries it, so the last value read
            // equals it.
            selectedIndication = indication;
        }
    }

    /**
     * Lists resultList under an 'Indications:' heading. A tap stores the choice, records it in
     * selectedHistory and runs resolveSelection before the dialog closes.
     */
    public static class IndicationDialog extends DialogFragment {

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.dialogue_layout, container,
                    false);

            // add the title of the list to the dialog
            LinearLayout paramLayout = (LinearLayout) v.findViewById(R.id.paramLayout);
            TextView tv = new TextView(context);
            tv.setText("Indications:");
            tv.setTextColor(Color.parseColor("#00AFBC"));
            tv.setTextSize(20);
            paramLayout.addView(tv);

            ListView listView = (ListView) v.findViewById(R.id.dialogueListView);
            ParamAdapter adapter = new ParamAdapter(resultList, context);
            listView.setAdapter(adapter);

            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectedIndication = resultList.get(position).toString();
                    selectedHistory.add(selectedIndication);
                    resolveSelection();
                    dismiss();
                }
            });
            return v;
        }
    }

    public static class ChoiceDialog extends DialogFragment {

        /**
         * Adds one colored label per entry of selectedHistory, oldest first.
         */
        private LinearLayout addParamViews(LinearLayout ll) {

            for (int x = 0; x < selectedHistory.size(); x++) {
                TextView tv = new TextView(context);
                tv.setText(selectedHistory.get(x));
                tv.setTextColor(Color.parseColor("#00AFBC"));
                tv.setTextSize(20);
                ll.addView(tv);
            }
            return ll;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.dialogue_layout, container,
                    false);

            // add the param values to the dialog
            LinearLayout paramLayout = (LinearLayout) v.findViewById(R.id.paramLayout);
            paramLayout = addParamViews(paramLayout);

            ListView listView = (ListView) v.findViewById(R.id.dialogueListView);
            // Sorting here also reorders paramValues, which is the same list. It happens before
            // the adapter is built, so the positions passed to selectItem match the order shown.
            Collections.sort(resultList);

            ParamAdapter adapter = new ParamAdapter(resultList, context);
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // selectItem may open the next ChoiceDialog before this one is dismissed.
                    selectItem(position, resultList);
                    dismiss();
                }
            });
            return v;
        }
    }
}
