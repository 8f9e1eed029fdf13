/*
 * Runs whole dose paths on the Robolectric main looper. Static helpers drive MainActivity and the
 * latest dialog, and each action is followed by idling the looper so that posted work runs. The
 * result screen is built from the intent MainActivity started. DoseRulesTest imports pick, choose,
 * dialog, result and text, so any change to them affects both classes.
 */
package com.torvinor.mohammad.sql_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torvinor.mohammad.drug_dosage_demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Each dose path as a user runs it: type a name, enter age and weight, tap the drug, answer the
 * dialogs, and read the result screen or the dialog that ends the path.
 */
@RunWith(RobolectricTestRunner.class)
public class DosePathsTest {

    /**
     * Always taps row 0 of the filtered list, so the name must make the wanted trade the first
     * row; fev, for example, matches two rows. Age and weight are typed first because the tap
     * handler reads them.
     */
    static MainActivity pick(String name, String age, String weight) {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.searchText)).setText(name);
        ((EditText) activity.findViewById(R.id.ageText)).setText(age);
        ((EditText) activity.findViewById(R.id.weightText)).setText(weight);
        ListView list = activity.findViewById(R.id.drugList);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        // Runs any work the tap posted to the main looper before the caller looks for a dialog.
        idle();
        return activity;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Always returns the most recent dialog, so each helper below acts on whatever the last step
     * opened.
     */
    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void choose(int position) {
        ((ListView) dialog().findViewById(R.id.dialogueListView)).performItemClick(null, position, position);
        idle();
    }

    static void ok(int buttonId) {
        dialog().findViewById(buttonId).performClick();
        idle();
    }

    static void type(int viewId, String text) {
        ((EditText) dialog().findViewById(viewId)).setText(text);
    }

    /**
     * Only works after the path has ended by starting calculatedDose. setup takes the new screen
     * through create, start and resume.
     */
    static calculatedDose result(MainActivity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(calculatedDose.class, next).setup().get();
    }

    static String text(calculatedDose screen, int viewId) {
        return ((TextView) screen.findViewById(viewId)).getText().toString();
    }

    @Test
    public void doseOfASyrupIsCappedByItsDailyMaximumForAHeavyChild() {
        calculatedDose screen = result(pick("fev", "12", "70"));

        assertEquals("Fevadol 120mg/5ml", text(screen, R.id.drugName));
        assertEquals("Dose for Fever and pain\n", text(screen, R.id.doseFor));
        // 29.17 mL at 24 mg/mL (120 mg per 5 mL) is 700 mg, and 41.67 mL is 1000 mg, marked (MAX).
        // The trade note's 116.67 mL is four doses of 29.17 mL.
        assertEquals("Dose: 29.17mL to 41.67mL(MAX) every 6 hours", text(screen, R.id.DosetextView4).trim());
        assertEquals("No more than 4 doses in 24 hours.", text(screen, R.id.indicationNoteTxtView));
        assertEquals("Shake well. Daily volume at the lower dose: 116.67 mL", text(screen, R.id.tradeNoteTxtView));
        assertEquals("Reduce the dose in hepatic impairment.", text(screen, R.id.snNoteTxtView));
        assertEquals("British National Formulary for Children 2014-2015, The Harriet Lane Handbook 20th edition",
                text(screen, R.id.refTxtView));
    }

    @Test
    public void indicationAndParameterListsNarrowToOneRow() {
        MainActivity activity = pick("amox", "5", "18");
        choose(1); // Acute otitis media, Respiratory tract infection
        choose(0); // Pneumonia, Sinusitis
        choose(1); // Mild to moderate, Severe

        calculatedDose screen = result(activity);
        assertEquals("Dose for Respiratory tract infection\nSevere", text(screen, R.id.doseFor));
        assertEquals("Dose: 14.4mL to 16.2mL every 12 hours for 7 days", text(screen, R.id.DosetextView4));
    }

    @Test
    public void otherRegimensFollowAsOrLines() {
        MainActivity activity = pick("amox", "5", "18");
        choose(1);
        choose(0);
        choose(0);

        // The first regimen ends with a space, and then a newline followed by Or: starts the next
        // one.
        assertEquals("Dose: 3mL to 6mL every 8 hours \nOr: 4.5mL to 9mL every 12 hours for 5 days",
                text(result(activity), R.id.DosetextView4));
    }

    @Test
    public void noMatchingRowShowsTheOopsAlert() {
        // Age 0.1 is expected to match no amoxicillin row, so the path ends in an alert titled
        // Oops... instead of a list.
        pick("amox", "0.1", "4");

        assertEquals("Oops...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void vialDoseIsScaledByTheReconstitutionVolume() {
        MainActivity activity = pick("cefax", "6", "20");
        NumberPicker picker = dialog().findViewById(R.id.numberPicker);
        // The picker opens at 10. Setting it to 5 is what puts Reconstitute to 5 mL into the text.
        assertEquals(10, picker.getValue());
        picker.setValue(5);
        ok(R.id.dialogButtonOK);

        assertEquals("Dose: Reconstitute to 5 mL and give 5mL to 8mL every 24 hours for 7-14 days not with calcium in neonates",
                text(result(activity), R.id.DosetextView4));
    }

    @Test
    public void perSquareMetreDoseUsesTheBodySurfaceArea() {
        MainActivity activity = pick("emet", "10", "24");
        // Pressing OK with the height field empty only shows a toast and keeps the dialog open, so
        // the second OK below acts on the same dialog.
        ok(R.id.htButtonOK);
        assertEquals("Enter Valid Height", ShadowToast.getTextOfLatestToast());
        type(R.id.htText, "150");
        ok(R.id.htButtonOK);

        assertEquals("Dose: 6.25mL every 8 hours", text(result(activity), R.id.DosetextView4).trim());
    }

    @Test
    public void dilutionDialogsCheckHoursAndVolumeThenFinish() {
        // fixed hours: the dose-based dialog
        MainActivity activity = pick("gara", "5", "10");
        // For this drug the hours field is disabled and already set to 1.0.
        EditText hours = dialog().findViewById(R.id.hoursET);
        assertFalse(hours.isEnabled());
        assertEquals("1.0", hours.getText().toString());
        type(R.id.dilVolumeET, "");
        // An empty volume and a volume below the 7.5 mL minimum give the same toast; only 50
        // passes.
        ok(R.id.dialogButtonOK);
        assertEquals("Dilution volume not less than: 7.5mL", ShadowToast.getTextOfLatestToast());
        type(R.id.dilVolumeET, "5");
        ok(R.id.dialogButtonOK);
        assertEquals("Dilution volume not less than: 7.5mL", ShadowToast.getTextOfLatestToast());
        type(R.id.dilVolumeET, "50");
        ok(R.id.dialogButtonOK);
        // 50 mL over the fixed 1 hour gives the rate of 50mL/hour.
        assertEquals("(Dilute 1.88mL to 50mL and give with rate of 50mL/hour)",
                text(result(activity), R.id.DosetextView4).trim());

        // no hours given: the hourly rate dialog, right after the fixed one
        activity = pick("dopa", "5", "10");
        hours = dialog().findViewById(R.id.hoursET);
        // This is a second pick in the same test, so dialog() now returns the dialog this pick
        // opened, and its hours field is editable.
        assertTrue(hours.isEnabled());
        type(R.id.dilVolumeET, "");
        ok(R.id.dialogButtonOK);
        // The hours check runs before the volume check, so the toast names hours while both fields
        // are empty.
        assertEquals("Enter Valid Hours", ShadowToast.getTextOfLatestToast());
        SeekBar seekBar = dialog().findViewById(R.id.seekBar);
        // At full travel the slider reads 20 mcg/kg/min.
        seekBar.setProgress(seekBar.getMax());
        assertEquals("20mcg/kg/min", ((TextView) dialog().findViewById(R.id.mgMin)).getText().toString());
        type(R.id.hoursET, "24");
        ok(R.id.dialogButtonOK);
        // With hours set to 24 and the volume still empty, the toast gives the minimum volume for
        // the slider's top rate. The slider is then moved back to 0 before 50 mL is entered.
        assertEquals("Dilution volume not less than: 180mL", ShadowToast.getTextOfLatestToast());
        seekBar.setProgress(0);
        type(R.id.dilVolumeET, "50");
        ok(R.id.dialogButtonOK);
        // 50 mL over 24 hours is about 2.08 mL/hour, and the expected text reads 2.
        assertEquals("(Dilute 1.8mL to 50mL and give with rate of 2mL/hour)",
                text(result(activity), R.id.DosetextView4).trim());
    }

    @Test
    public void drugOutsideTheTrialOpensThePremiumDialogAndItsStoreListing() {
        MainActivity activity = pick("ibu", "5", "18");
        AlertDialog premium = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Premium feature", shadowOf(premium).getTitle());

        // The positive button is expected to start a view intent for the app's listing address.
        premium.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.dosage.sql_trial", store.getDataString());
    }
}
