/*
 * Tests the arithmetic and matching rules behind the dose paths. dose() builds a TradeInfo and a
 * Drug row by hand, runs the calculator and returns the static doseText with its tags removed.
 * matched() and the app-level tests reuse DosePathsTest's helpers against the bundled database.
 */
package com.torvinor.mohammad.sql_trial;

import static com.torvinor.mohammad.sql_trial.DosePathsTest.choose;
import static com.torvinor.mohammad.sql_trial.DosePathsTest.dialog;
import static com.torvinor.mohammad.sql_trial.DosePathsTest.pick;
import static com.torvinor.mohammad.sql_trial.DosePathsTest.result;
import static com.torvinor.mohammad.sql_trial.DosePathsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.database.Cursor;
import android.widget.TextView;

import com.torvinor.mohammad.drug_dosage_demo.R;
import com.torvinor.mohammad.sql_trial.model.Drug;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;

/**
 * The rules the dose paths rest on, run through DoseCalculator.start at 10 kg and 0.5 m2, and through the app
 * where DosageSearch decides.
 */
@RunWith(RobolectricTestRunner.class)
public class DoseRulesTest {

    /**
     * Arguments are stored by position, not by name. from goes into parameter, to into doseFrom,
     * unit into doseTo, perDay into dosePer, limit into divided and duration into maxDose, and the
     * expected texts below depend on that mapping.
     */
    static String dose(String form, String concentration, String from, String to, String unit, String perDay,
                       String limit, double minimum, String duration) throws ParseException {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        TradeInfo trade = new TradeInfo();
        trade.setForm(form);
        trade.setConcentration(concentration);
        trade.setScientificName("Paracetamol");
        trade.reconstitutionVolume = 4;
        Drug row = new Drug();
        row.parameter = from;
        row.doseFrom = to;
        row.doseTo = unit;
        row.dosePer = perDay;
        row.divided = limit;
        row.minDailyDose = minimum;
        row.multiplier = 0.5;
        row.maxDose = duration;
        new DoseCalculator(activity).start(10, trade, row, new Drug.DrugColumns(), activity);
        // doseText is static, so it is read right after start returns. The regex removes every
        // tag, such as the colour font tags, and leaves plain text.
        return DoseCalculator.doseText.toString().replaceAll("<[^>]+>", "");
    }

    static boolean matched(String name, String age, String weight) {
        pick(name, age, weight);
        // Any latest dialog that is not an AlertDialog counts as a match. Both the Oops alert and
        // the premium alert are AlertDialogs.
        return !(dialog() instanceof AlertDialog);
    }

    @Test
    public void ageAndWeightRangesAreHalfOpen() {
        // Age 0.25 matches and 18 does not, which fits the age0.25-18 form used in the rows
        // inserted below: a range that includes its start and excludes its end.
        assertTrue(matched("amox", "0.25", "6"));
        assertFalse(matched("amox", "18", "50"));
        assertTrue(matched("emet", "10", "10"));
        assertFalse(matched("emet", "10", "80"));
    }

    @Test
    public void doseIsConvertedPerFormAndUnit() throws ParseException {
        // 15 mg/kg at 10 kg is 150 mg, and 6.25 mL of it means 24 mg/mL, so the syrup's 120 counts
        // per 5 mL. Four doses a day give every 6 hours.
        assertEquals("Dose: 6.25mL every 6 hours ", dose("syrup", "120", "15", "0", "mg/kg/dose", "4", null, 0, ""));
        // 1000 to 2000 mg/day in two doses is 500 to 1000 mg per dose, which is 1 to 2 tablets of
        // 500 mg.
        assertEquals("Dose: 1tab to 2tab every 12 hours ", dose("tab", "500", "1000", "2000", "mg/day", "2", null, 0, ""));
        // 25 mg/kg/day at 10 kg is 250 mg, half of the 500 mg vial made up to 4 mL, so the dose is
        // 2 mL.
        assertEquals("Dose: Reconstitute to 4 mL and give 2mL every 24 hours ",
                dose("vial", "500", "25", "0", "mg/kg/day", "1", null, 0, ""));
        // 9 mg/m2/day at 0.5 m2 is 4.5 mg a day, or 1.5 mg in each of three doses, which is 0.075
        // mL at 20 per mL.
        assertEquals("Dose: 0.075mL every 8 hours ", dose("amp", "20", "9", "0", "mg/m2/day", "3", null, 0, ""));
        // a row with no upper dose and no duration
        assertEquals("Dose: 1tab every 12 hours ", dose("tab", "500", "1000", null, "mg/day", "2", null, 0, null));
    }

    @Test
    public void limitsCapPerDoseAndPerHourAndRaiseToTheMinimum() throws ParseException {
        // 200 and 300 mg per dose both exceed 150 mg/dose, so the range collapses to a single
        // capped 1.5 tab.
        assertEquals("Dose: 1.5tab(MAX) every 6 hours ", dose("tab", "100", "20", "30", "mg/kg/dose", "4", "150mg/dose", 0, ""));
        assertEquals("Dose: 3.33mL(MAX) every 4 hours ", dose("iv solution", "1", "6", "0", "mg/dose", "6", "10mg/hour8", 0, ""));
        // 400 to 600 mg/day in four doses is 1 to 1.5 mL at 100 per mL. The 50 mg/kg/day limit
        // caps the upper end at 125 mg, which is 1.25 mL.
        assertEquals("Dose: 1mL to 1.25mL(MAX) every 6 hours ", dose("im inj", "100", "40", "60", "mg/kg/day", "4", "50mg/kg/day", 0, ""));
        // A 20 mg dose is raised to the minimum of 50 mg, which is 5 mL at 10 per mL. On the next
        // line, 20 mg of syrup is raised to 60 mg, which is 2.5 mL at 24 mg/mL.
        assertEquals("Dose: 5mL(MIN) every 6 hours ", dose("im inj", "10", "2", "0", "mg/kg/dose", "4", "1000mg/day", 50, ""));
        assertEquals("Dose: 2.5mL(MIN) every 6 hours ", dose("syrup", "120", "2", "0", "mg/kg/dose", "4", "1000mg/day", 60, ""));
        // alternatives: the first one is the limit
        assertEquals("Dose: 1.5tab(MAX) every 6 hours ", dose("tab", "100", "20", "30", "mg/kg/dose", "4", "150mg/dose OR 20mg/kg/dose", 0, ""));
    }

    @Test
    public void parameterChoicesMatchWholeValuesAndSkipRowsWithoutParameters() {
        Robolectric.setupActivity(MainActivity.class);
        // Adds two Respiratory tract infection rows: one whose second parameter, Severe with
        // effusion, only contains Severe, and one with no param. The expected text equals the one
        // in DosePathsTest, so choosing Severe must pick neither row.
        MainActivity.database.getDatabase().execSQL("INSERT INTO indications (indication, scientificName, rout, param, doseFrom,"
                + " doseTo, dosePer, divided, maxDose, duration) VALUES ('Respiratory tract infection', 'Amoxicillin', 'po',"
                + " 'age0.25-18;$p1:Pneumonia;$p2:Severe with effusion', 90, 100, 'mg/kg/day', '2', '4000mg/day', '10 days'),"
                + " ('Respiratory tract infection', 'Amoxicillin', 'po', NULL, 40, 0, 'mg/kg/day', '2', '4000mg/day', '5 days')");
        MainActivity activity = pick("amox", "5", "18");
        choose(1); // Acute otitis media, Respiratory tract infection
        choose(0); // Pneumonia, Sinusitis
        choose(1); // Mild to moderate, Severe, Severe with effusion

        assertEquals("Dose: 14.4mL to 16.2mL every 12 hours for 7 days", text(result(activity), R.id.DosetextView4));
    }

    @Test
    public void dropsAreCountedFromTheVolume() {
        calculatedDose screen = result(pick("fevadol d", "0.3", "4"));
        assertEquals("Dose: 8 drops to 12 drops every 6 hours",
                ((TextView) screen.findViewById(R.id.DosetextView4)).getText().toString().trim());
    }

    @Test
    public void doseTokensAndTheIntervalMarker() throws ParseException {
        assertEquals("Dose: 2mL every 6 hours  for 5 days: 8 mL, 6 mL, 4 mL, 5 mL, 3 mL",
                dose("iv solution", "10", "2", "0", "mg/kg/dose", "4", null, 0, "5 days: $D:1$, $DD:3$, $Dml:2$, $Con:4$, $FD:30$"));
        // A duration starting with :E: replaces the every 6 hours text with what follows it.
        assertEquals("Dose: 2mL once", dose("iv solution", "10", "2", "0", "mg/kg/dose", "4", null, 0, ":E:once"));
    }

    @Test
    public void referencesAreSpelledOut() {
        assertEquals("Medscape; The Harriet Lane Handbook 20th edition; Micormedex NeoFax Essentials 2014",
                new calculatedDose().expandSourceNames("MS; HL; NF"));
        // The abbreviations are split on ; and expanded one by one. null gives an empty string.
        assertEquals("", new calculatedDose().expandSourceNames(null));
    }

    @Test
    public void databaseLookUps() {
        Robolectric.setupActivity(MainActivity.class);
        DatabaseHelper database = MainActivity.database;

        // The lookup is expected to ignore case, and an unknown name gives an empty string, not
        // null.
        assertEquals("Reduce the dose in hepatic impairment.", database.lookupValue("paracetamol"));
        assertEquals("", database.lookupValue("Unknown"));
        assertTrue(database.hasMatchingValue("Paracetamol"));
        assertFalse(database.hasMatchingValue("Ibuprofen"));
        assertFalse(database.hasMatchingValue("Unknown"));
        Cursor names = database.getDrugList();
        // There are seven scientific names against the eight trade rows listed at start. The first
        // and last are checked here.
        assertEquals(7, names.getCount());
        names.moveToFirst();
        assertEquals("Amoxicillin", names.getString(names.getColumnIndexOrThrow("scientificName")));
        names.moveToLast();
        assertEquals("Paracetamol", names.getString(names.getColumnIndexOrThrow("scientificName")));
    }
}
