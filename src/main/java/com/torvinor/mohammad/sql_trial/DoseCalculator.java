/*
 * Builds a colored HTML dose description for one drug form from its dosing record and the
 * patient's weight, then opens the result screen. start converts each dose to the form's units
 * with convertDose, limits it with parseDoseLimit and capDose, and writes the range through
 * appendRange. When the dosing text carries a Dil: token, applyDilution opens a dialog whose OK
 * button calls finish; otherwise start calls finish itself. finish expands $-separated tokens
 * through appendFormattedDoses and formatDoseToken, then calls openCalculator. Results travel in
 * the static doseText, extraText and settings, and several Drug fields are reused as scratch
 * values between the dialogs and the formatting, so start must run before any other call.
 */
package com.torvinor.mohammad.sql_trial;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torvinor.mohammad.drug_dosage_demo.R;
import com.torvinor.mohammad.sql_trial.model.Drug;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;

import java.text.ParseException;

/**
 * Most state belongs to one instance, but doseText, extraText, settings and formatter are static,
 * so each run of start replaces what an earlier run, from any instance, left there.
 */
public class DoseCalculator {
    /**
     * Public and static, so one builder holds the dose text for every instance; start replaces it
     * on each run and applyDilution empties it.
     */
    public  static StringBuilder doseText = new StringBuilder();
    /**
     * Second output, filled by finish from the medication note tokens; start also replaces it on
     * each run.
     */
    public  static StringBuilder extraText = new StringBuilder();
    /**
     * Static, so the assignment in start through this.settings replaces it for every instance; the
     * dilution dialogs reuse minWeight, maxWeight, minAge and maxAge for volume, hours, a rate
     * divisor and volume per dose.
     */
    public  static  Drug settings = new Drug();
    TradeInfo medication = new TradeInfo();
    Drug.DrugColumns columns = new Drug.DrugColumns();
    /**
     * Patient weight as passed to start; it multiplies per-kg doses and per-kg limits.
     */
    double weight;
    String toDose,fromDose;
    /**
     * Set by capDose to report whether its last call lowered the dose to the limit; start copies
     * it into maxReached or maxReachedTo right after each call.
     */
    boolean capped  = false;
    boolean maxReached = false;
    boolean maxReachedTo = false;
    /**
     * Set by capDose when the dose was under settings.maxDailyDose and raised to it; appendRange
     * then leaves out the upper dose.
     */
    boolean belowMin = false;
    boolean minReached = false;
    /**
     * fromValue is the dosing interval in hours, 24 divided by doses per day, so 3 doses a day
     * gives 8; toValue holds the last limit parsed by parseDoseLimit.
     */
    double fromValue ,toValue;
    /**
     * minVolume is the current mg dose divided by settings.minAge, shown as the minimum mL/hour in
     * the dialogs; dilutionVolume is the extra volume above fromDose picked on the seek bar.
     */
    double minVolume, dilutionVolume;
    boolean rateUnit = false;
    /**
     * Limit from parseDoseLimit times settings.factor, in the same units as fromDose; it is set
     * for the lower dose and each further interval and reused when capping the upper dose.
     */
    double maxDose;
    DoseFormatter.DosageFormLabels formNames = new DoseFormatter.DosageFormLabels();
    DoseFormatter.RouteLabels routes = new DoseFormatter.RouteLabels();
    DoseFormatter.ColorCodes styles = new DoseFormatter.ColorCodes();
    static DoseFormatter formatter = new DoseFormatter();
    /**
     * Set only in start and used by the dialogs, toasts and premium dialog, so start must come
     * first.
     */
    Context context;
    public Activity activity;

    /**
     * Stores only the activity that launches the result screen; everything else is supplied by
     * start.
     */
    public DoseCalculator(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds the dilution note: maxAge times maxWeight is the drug volume (mL per dose times
     * hours), minWeight the diluted total and the argument the rate. With maxAge 2, maxWeight 3,
     * minWeight 50 and a rate of 16.67 it reads roughly (Dilute 6mL to 50mL and give with rate of
     * 16.67mL/hour).
     */
    private String formatDilution(double totalDilutionVolume) {
        return formatter.wrapInColor("<br>(Dilute ", styles.black)
                + formatter.wrapInColor(formatter.formatNumber(settings.maxAge * settings.maxWeight) + "mL", DoseFormatter.ColorCodes.blue)
                + formatter.wrapInColor(" to ", styles.black)
                + formatter.wrapInColor(formatter.formatNumber(settings.minWeight) + "mL", DoseFormatter.ColorCodes.blue)
                + formatter.wrapInColor(" and give with rate of ", styles.black)
                + formatter.wrapInColor(formatter.formatNumber(totalDilutionVolume) + "mL/hour", DoseFormatter.ColorCodes.blue)
                + formatter.wrapInColor(")", styles.black);
    }
    /**
     * Splits the text on #, replaces each Dil: part with $Dil:$ so appendFormattedDoses later sees
     * it as its own token, and joins the other parts without the # marks. It first empties the
     * shared doseText, so what start built is dropped and the text is rebuilt from the tokens when
     * finish runs.
     */
    private String applyDilution(String doseText) {
        DoseCalculator.doseText.setLength(0);
        StringBuilder finalText = new StringBuilder();
        String[] parts = doseText.split("#");

        for (String part : parts)
        {
            // A Dil: part carries three dash-separated numbers: dilution volume, divisor for the
            // minimum rate, and hours or rate. Dil:50-10-F2 sets minWeight 50, minAge 10,
            // maxWeight 2 and comment to fixed.
            if (part.startsWith("Dil:"))
            {
                String dilutionSettings = part.substring("Dil:".length());
                String[] settingsArray = dilutionSettings.split("-");
                try
                {
                    // An R makes the volume a multiple of the lower dose: R2 with fromDose 1.5
                    // gives 3.
                    if(settingsArray[0].contains("R"))
                        settings.minWeight = Double.valueOf(settingsArray[0].replace("R",""))*Double.valueOf(fromDose);
                    else
                        settings.minWeight = Double.valueOf(settingsArray[0]);

                    settings.minAge = Double.valueOf(settingsArray[1]);

                    // F marks a fixed number of hours and R a rate, which showDilutionDialog turns
                    // into hours; without a letter, comment keeps the value it already had.
                    if(settingsArray[2].contains("F"))
                    {
                        settings.comment= "fixed";
                        settings.maxWeight = Double.valueOf(settingsArray[2].replace("F",""));
                    }
                    else if(settingsArray[2].contains("R"))
                    {
                        settings.comment= "rate";
                        settings.maxWeight = Double.valueOf(settingsArray[2].replace("R",""));
                    }
                    else
                        settings.maxWeight = Double.valueOf(settingsArray[2]);


                    // A zero divisor falls back to the drug's concentration.
                    if(settings.minAge==0)
                        settings.minAge=Double.valueOf(medication.getConcentration());
                }

                catch (Exception e)
                {
                    // A malformed part is only logged: fields parsed before the failure keep their
                    // new values, the rest keep old ones, and a dialog still opens.
                    e.printStackTrace();
                }

                // A comment other than the empty string picks the per-dose dialog; the empty
                // string picks the rate dialog, whose hours field stays editable.
                if(!"".equals(settings.comment))
                    showDilutionDialog();
                else
                    showRateDialog();

                finalText.append("$Dil:$");
            }

            else
                finalText.append(part);
        }
        return finalText.toString();
    }

    /**
     * Turns a dose read from text into the form's units and records the mg amount. freq is the
     * interval in hours, so 24/freq is doses per day: 30 mg/kg/day for 10 kg every 8 hours gives
     * 30*10/3 = 100 mg per dose. The result is that amount divided by the concentration, times a
     * form-specific factor, and settings.ref gets the unit label.
     */
    private String convertDose(String text,double freq,String from)
    {

        // The factor resets to 1 on each call; only liquid oral and reconstituted forms change it,
        // and parseDoseLimit and start read it afterwards.
        settings.setFactor(1);
        // An empty dose text counts as zero.
        if(text.equals(""))
            text = "0";
        double standardDose = Double.parseDouble(text);


        // Plain per-dose units and any unit not listed leave the number unchanged.
        if(!settings.doseTo.equalsIgnoreCase("dose") && !settings.doseTo.equalsIgnoreCase("mg/dose"))
        {
            // Per-m2 units below scale by settings.multiplier where per-kg units use the weight.
            if(settings.doseTo.equalsIgnoreCase("kg/dose") || settings.doseTo.equalsIgnoreCase("mg/kg/dose"))
                standardDose*=weight;
            else if(settings.doseTo.equalsIgnoreCase("kg/day") || settings.doseTo.equalsIgnoreCase("mg/kg/day"))
                standardDose=standardDose*weight/(24/freq);
            else if(settings.doseTo.equalsIgnoreCase("mg/day") || settings.doseTo.equalsIgnoreCase("day"))
                standardDose=standardDose/(24/freq);
            else if(settings.doseTo.equalsIgnoreCase("mg/m2/dose") || settings.doseTo.equalsIgnoreCase("m2/dose"))
                standardDose*=settings.multiplier;
            else if(settings.doseTo.equalsIgnoreCase("mg/m2/day") ||  settings.doseTo.equalsIgnoreCase("m2/day"))
                standardDose=standardDose*settings.multiplier/(24/freq);
        }



        // Only the from and to calls record the mg amount; from2 and to2 leave totalDose and
        // dailyDose at the first interval's values, which the dialogs read.
        if (from.equals("from"))
            settings.totalDose=standardDose;
        else if(from.equals("to"))
            settings.dailyDose=standardDose;


        // Forms are tested with contains, so the first matching label wins and the branch order
        // decides forms whose text holds more than one label.
        if (medication.getForm().contains(formNames.suspension) || (medication.getForm().contains(formNames.syrup)))
        {
            // Liquid oral forms multiply by 5 and store it as the factor: 100 mg at concentration
            // 200 gives 100/200*5 = 2.5 mL, and limits are scaled by the same 5.
            settings.setFactor(5);
            standardDose=standardDose/Double.parseDouble(medication.getConcentration())*settings.factor;
            settings.setRef("mL");
            return (String.valueOf(standardDose));

        }
        else if (medication.getForm().contains(formNames.tablet) || (medication.getForm().contains(formNames.capsule)))
        {
            standardDose=standardDose/Double.parseDouble(medication.getConcentration());
            // The unit label is the form text before its first comma.
            String [] splited = medication.getForm().split(",");
            settings.setRef(splited[0]);
            return (String.valueOf(standardDose));
        }
        else if (medication.getForm().contains(formNames.ivSolution))
        {
            standardDose = standardDose / Double.parseDouble(medication.getConcentration());
            settings.setRef("mL");
            return (String.valueOf(standardDose));
        }
        else if (medication.getForm().contains(DoseFormatter.DosageFormLabels.ivInjection))
        {
            // Reconstituted forms scale by the reconstitution volume in mL. That
            // volume is also stored as the factor so the limits scale the same way.
            settings.setFactor(medication.reconstitutionVolume);
            // 100 mg at concentration 500 with a 10 mL reconstitution volume gives 2 mL.
            standardDose = standardDose/Double.parseDouble(medication.getConcentration())* medication.reconstitutionVolume;
            settings.setRef("mL");
            return (String.valueOf(standardDose));
        }

        else if (medication.getForm().contains(formNames.imInjection))
        {
            standardDose = standardDose / Double.parseDouble(medication.getConcentration());
            settings.setRef("mL");
            return (String.valueOf(standardDose));
        }

        else if (medication.getForm().contains(formNames.ampoule))
        {
            // An empty volume is stored on the medication as 0; the dose computed here does not
            // use it.
            if(medication.getVolume()==null||medication.getVolume().equals(""))
                medication.setVolume("0");

            standardDose = standardDose / Double.parseDouble(medication.getConcentration());
            settings.setRef("mL");
            return (String.valueOf(standardDose));
        }
        else if (medication.getForm().contains(formNames.vial))
        {
            settings.setFactor(medication.reconstitutionVolume);
            standardDose = standardDose/Double.parseDouble(medication.getConcentration())* medication.reconstitutionVolume;
            settings.setRef("mL");
            return (String.valueOf(standardDose));
        }
        else if (medication.getForm().contains(formNames.recInjection))
        {
            if(medication.getVolume()==null||medication.getVolume().equals(""))
                medication.setVolume("0");

            standardDose = standardDose / Double.parseDouble(medication.getConcentration());
            settings.setRef("mL");
            return (String.valueOf(standardDose));
        }
        else if (medication.getForm().contains(formNames.drops))
        {
            standardDose = standardDose / Double.parseDouble(medication.getConcentration());
            // This label starts with a space, unlike the other mL labels.
            settings.setRef(" mL");
            return (String.valueOf(standardDose));
        }

        // Any other form is divided by the concentration and labelled mL.
        standardDose = standardDose / Double.parseDouble(medication.getConcentration());
        settings.setRef("mL");
        return (String.valueOf(standardDose));
    }
    /**
     * Splits on $ and appends each known token through formatDoseToken, and any other text as is,
     * to the builder passed in, which it returns. The Dil: token writes instead to the front of
     * the static doseText, whatever builder was passed, putting the reconstitution note, without
     * its trailing give, ahead of settings.extraText.
     */
    private StringBuilder appendFormattedDoses (String text, StringBuilder doseText)
    {
        String [] parts = text.split("\\$");
        for(String part : parts)
        {
            // None of the longer prefixes starts with D:, so the order of these tests does not
            // change which branch runs.
            if (part.startsWith("D:"))
            {
                doseText.append(formatDoseToken(part, "D:"));
            }
            else if (part.startsWith("DD:"))
            {
                doseText.append(formatDoseToken(part, "DD:"));
            }
            else if (part.startsWith("Dml:"))
            {
                doseText.append(formatDoseToken(part, "Dml:"));
            }
            else if (part.startsWith("DR:"))
            {
                doseText.append(formatDoseToken(part, "DR:"));
            }
            else if (part.startsWith("FD:"))
            {
                doseText.append(formatDoseToken(part, "FD:"));
            }
            else if (part.startsWith("Con:"))
            {
                doseText.append(formatDoseToken(part, "Con:"));
            }
            else if(part.startsWith("Dil:"))
            {
                String temp = reconstitutionNote().toString().replace(" give","");
                // Inserting extraText first and then the note at index 0 leaves the note in front
                // of the dilution text.
                DoseCalculator.doseText.insert(0,settings.extraText).insert(0,temp);
            }
            else
                doseText.append(part);

        }
        return doseText;
    }

    /**
     * Returns the dose text, replaced by the limit when the dose passes maxDose in the unit
     * parseDoseLimit last set. For day limits the dose is multiplied by doses per day: 4 mL three
     * times a day against 10 mL/day is 12, so the dose becomes 10/3, about 3.33. Then a dose under
     * settings.maxDailyDose is raised to it and belowMin is set; that check reads the original
     * dose, so it can override a cap.
     */
    private String capDose (String doseText, String frequency) {  // frequency: doses per day
        double dose = Double.parseDouble(doseText);
        capped  = false;

        if(settings.doseUnit.equals("dose"))
        {
            if (dose > maxDose)
            {	capped = true;	doseText = formatter.formatNumber(maxDose);	}
        }

        else if(settings.doseUnit.equals("day"))
        {
            if ((Double.parseDouble(frequency) * dose) > maxDose)
            {	capped = true;	doseText = formatter.formatNumber(maxDose / Double.parseDouble(frequency));	}
        }


        else if(settings.doseUnit.equals("hour"))
        {
            // settings.minimumDose comes from the number after hour in the limit text; with 4,
            // min_hours is 6, a frequency of 3 scales to 0.5, and a capped dose becomes maxDose/6.
            double min_hours = 24/settings.minimumDose;
            double scaledFrequency = Double.parseDouble(frequency)/min_hours;
            if ((scaledFrequency*dose) > maxDose)
            {	capped = true;	doseText = formatter.formatNumber(maxDose/min_hours);	}
        }

        if(dose<settings.maxDailyDose)
        {
            belowMin=true;

            doseText = formatter.formatNumber(settings.maxDailyDose);
        }

        return doseText;
    }

    /**
     * Chooses between the premium dialog and the result screen by whether the scientific name
     * matches the database; the Intent carries no extras, so the static text and settings hold the
     * result.
     */
    private void openCalculator() {

        DatabaseHelper db = MainActivity.database;

        if("trial".equals("trial"))
        {
            // Drugs not matched in the database show the premium dialog instead of the result
            if(!db.hasMatchingValue(medication.getScientificName()))
            {
                new PremiumDialog(context);
            }
            else
                activity.startActivity(new Intent(activity, calculatedDose.class));

        }

        else
            activity.startActivity(new Intent(activity, calculatedDose.class));
    }

    /**
     * Returns the upper limit as a volume and sets settings.doseUnit for capDose. It strips the
     * unit from settings.divided and divides by the concentration, times weight for per-kg units:
     * 200mg/day at concentration 100 gives 2, which start multiplies by settings.factor. Null, 0
     * or text with no listed unit returns 0, meaning no cap. A non-zero minDailyDose also becomes
     * maxDailyDose, the lower limit, already in volume and times the factor.
     */
    private double parseDoseLimit(){
        // Parses the dose limit into mL and sets its unit

        if(settings.minDailyDose!=0)
            settings.maxDailyDose=settings.minDailyDose/Double.parseDouble(medication.getConcentration())*settings.factor;

        if (settings.divided != null && !settings.divided.equals("0")) {
            // Of alternatives separated by "OR", the first one is the limit.
            if (settings.divided.contains("OR")) {
                // The trimmed text is stored back, so later calls see only the first alternative.
                settings.divided = settings.divided.split("OR")[0];
            }

            // mg/kg/day does not contain mg/day, so per-kg day limits reach their own branch
            // below.
            if (settings.divided.contains("mg/24hr")||(settings.divided.contains("mg/day"))) {
                settings.doseUnit = "day";
                toValue = Double.parseDouble(settings.divided.replace("mg/day", "").replace("mg/24hr",""));
                toValue = toValue / Double.parseDouble(medication.getConcentration());
                return (toValue);
            }

            else if (settings.divided.contains("mg/kg/24hr")||(settings.divided.contains("mg/kg/day"))) {
                settings.doseUnit = "day";
                toValue = Double.parseDouble(settings.divided.replace("mg/kg/24hr", "").replace("mg/kg/day",""));
                toValue = toValue / Double.parseDouble(medication.getConcentration()) * weight;
                return (toValue);
            }

            else if (settings.divided.contains("mg/dose")) {
                settings.doseUnit = "dose";
                toValue = Double.parseDouble(settings.divided.replace("mg/dose", ""));
                toValue = toValue / Double.parseDouble(medication.getConcentration());
                return (toValue);
            }

            else if (settings.divided.contains("mg/kg/dose")) {
                settings.doseUnit = "dose";
                toValue = Double.parseDouble(settings.divided.replace("mg/kg/dose", ""));
                toValue = toValue / Double.parseDouble(medication.getConcentration()) * weight;
                return (toValue);
            }

            else if (settings.divided.contains("mg/hour")) {
                settings.doseUnit = "hour";

                // The number after hour is read as doses per day: 10mg/hour4 gives minimumDose 4
                // and a 10 mg limit.
                String[] s = settings.divided.split("hour");
                settings.minimumDose = Double.parseDouble(s[1]);

                toValue = Double.parseDouble(settings.divided.replace("mg/hour"+s[1],""));
                toValue = toValue / Double.parseDouble(medication.getConcentration());
                return (toValue);
            }

            else if (settings.divided.contains("mg/kg/hour")) {
                settings.doseUnit = "hour";
                String[] s = settings.divided.split("hour");
                settings.minimumDose = Double.parseDouble(s[1]);

                toValue = Double.parseDouble(settings.divided.replace("mg/kg/hour"+s[1],""));
                toValue = toValue / Double.parseDouble(medication.getConcentration())*weight;
                return (toValue);
            }

        }
        toValue=0;
        return(toValue);
    }

    /**
     * Dialog for a per-dose dilution: the hours field is locked, the seek bar picks a dose between
     * the lower and upper dose, and OK checks the entered volume against hours times the minimum
     * mL/hour before calling finish. The dose text is completed only when OK passes; the dismiss
     * listener does nothing, so closing the dialog another way leaves finish uncalled.
     */
    private void showDilutionDialog() {
        final Dialog diag = new Dialog(context);
        diag.setContentView(R.layout.dil_volume);
        diag.setTitle("Dilution");

        dilutionVolume =  Double.valueOf(fromDose);

        final TextView dilNote = (TextView) diag.findViewById(R.id.dilNote);
        final EditText dilutionEdit = (EditText) diag.findViewById(R.id.dilVolumeET);
        final TextView to = (TextView) diag.findViewById(R.id.toTXT);
        final TextView mgHour = (TextView) diag.findViewById(R.id.mgHour);
        final TextView mgMin = (TextView) diag.findViewById(R.id.mgMin);

        to.setText(fromDose+"mL/dose");
        mgHour.setText(settings.totalDose+"mg/dose");
        mgMin.setText("");

        final EditText hoursET = (EditText) diag.findViewById(R.id.hoursET);
        hoursET.setEnabled(false);
        if(settings.comment.equals("fixed"))
            hoursET.setText(String.valueOf(settings.maxWeight));
        else if(settings.comment.equals("rate"))
        {
            // A rate becomes hours: a 100 mg dose at a rate of 25 gives 4.
            settings.maxWeight = settings.totalDose/settings.maxWeight;
            hoursET.setText(String.valueOf(settings.maxWeight));
        }
        // With a 100 mg dose and minAge 10 the note shows 10 mL/hour, and OK then needs at least
        // 40 mL for 4 hours.
        minVolume = settings.totalDose/settings.minAge;
        dilNote.setText("Minimum volume allowed is: "+formatter.formatNumber(minVolume)+"mL/hour");

        // 50 mL is the default when the Dil: text gives no volume.
        if(settings.minWeight!=0)
            dilutionEdit.setText(formatter.formatNumber(settings.minWeight));
        else
            dilutionEdit.setText(formatter.formatNumber(50));
        final SeekBar sb  = (SeekBar) diag.findViewById(R.id.seekBar);

        // The bar spans the lower to the upper input dose in steps of 1/10000: doses 10 and 20
        // give a maximum of 100000.
        int maxProgress = (int) ((Double.valueOf(settings.doseFrom)-Double.valueOf(settings.parameter))*10000);
        sb.setMax(maxProgress);
        // maxAge starts at the lower volume per dose and follows the bar; formatDilution
        // multiplies it by the hours.
        settings.maxAge = Double.valueOf(fromDose);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromTouch) {

                double changingMinVolume = (Double.valueOf(progress)/maxProgress)*(settings.dailyDose-settings.totalDose)+settings.totalDose;
                minVolume = changingMinVolume/settings.minAge;
                dilNote.setText("Minimum volume allowed is: "+formatter.formatNumber(minVolume)+"mL/hour");

                dilutionVolume = (Double.valueOf(progress)/maxProgress)*(Double.valueOf(toDose)-Double.valueOf(fromDose));
                settings.maxAge = dilutionVolume+Double.valueOf(fromDose);
                to.setText(formatter.formatNumber(settings.maxAge)+"mL/dose");
                mgHour.setText(formatter.formatNumber(changingMinVolume)+"mg/dose");
                mgMin.setText("");

            }
        });


        diag.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }

                });


        Button dialogButton = (Button) diag.findViewById(R.id.dialogButtonOK);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty or unreadable volume counts as zero, which the volume check refuses.
                try {
                    settings.minWeight = Double.valueOf(dilutionEdit.getText().toString());
                } catch (NumberFormatException e) {
                    settings.minWeight = 0;
                }

                if (!hoursET.getText().toString().isEmpty())
                {
                    settings.maxWeight = Double.valueOf(hoursET.getText().toString());
                    // The smallest dilution volume the entered hours allow.
                    double leastVolume = settings.maxWeight * minVolume;

                    double rate = settings.minWeight / settings.maxWeight;
                    // Both sides are cut to whole mL before comparing. A least volume of 49.7
                    // passes with a volume of 49.
                    if (((int) leastVolume <= (int) settings.minWeight) && (settings.minWeight != 0)) {
                        // The note is written only when volume per dose and hours are both
                        // non-zero; once the volume passes, the dialog closes and finish runs
                        // either way.
                        if ((settings.maxAge * settings.maxWeight) != 0) {
                            settings.extraText = formatDilution(rate);
                        }
                        diag.dismiss();
                        finish();
                    } else {
                        Toast.makeText(context, "Dilution volume not less than: " + formatter.formatNumber(leastVolume) + "mL", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(context, "Enter Valid Hours", Toast.LENGTH_SHORT).show();
                }
            }
        });

        diag.show();
    }

    /**
     * Dialog for a rate dilution: like showDilutionDialog but per hour, with the hours field
     * editable and prefilled when settings.maxWeight is non-zero. It keeps settings.scale, the
     * ratio of the lower dose to the dose picked on the bar, and on OK stores the rate in
     * settings.weight; DR: tokens multiply by both.
     */
    private void showRateDialog() {
        final Dialog diag = new Dialog(context);
        diag.setContentView(R.layout.dil_volume);
        diag.setTitle("Dilution");

        dilutionVolume =  Double.valueOf(fromDose);

        final TextView dilNote = (TextView) diag.findViewById(R.id.dilNote);
        final EditText dilutionEdit = (EditText) diag.findViewById(R.id.dilVolumeET);
        final TextView to = (TextView) diag.findViewById(R.id.toTXT);
        final TextView mgHour = (TextView) diag.findViewById(R.id.mgHour);
        final TextView mgMin = (TextView) diag.findViewById(R.id.mgMin);

        to.setText(fromDose+"mL/hour");
        mgHour.setText(formatter.formatNumber(settings.totalDose)+"mg/hour");
        mgMin.setText(formatter.formatDose(settings.totalDose, settings.doseTo, weight)+"/min");

        final EditText hoursET = (EditText) diag.findViewById(R.id.hoursET);
        if(settings.maxWeight!=0)
            hoursET.setText(String.valueOf(settings.maxWeight));

        minVolume = settings.totalDose/settings.minAge;
        dilNote.setText("Minimum volume allowed is: "+formatter.formatNumber(minVolume)+"mL/hour");

        if(settings.minWeight!=0)
            dilutionEdit.setText(formatter.formatNumber(settings.minWeight));
        else
            dilutionEdit.setText(formatter.formatNumber(50));

        final SeekBar sb  = (SeekBar) diag.findViewById(R.id.seekBar);

        int maxProgress = (int) ((Double.valueOf(settings.doseFrom)-Double.valueOf(settings.parameter))*10000);
        sb.setMax(maxProgress);
        settings.maxAge = Double.valueOf(fromDose);
        sb.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar,int progress, boolean fromTouch) {

                double changingMinVolume = (Double.valueOf(progress)/maxProgress)*(settings.dailyDose-settings.totalDose)+settings.totalDose;
                // At the start of the bar the ratio is 1; at an upper dose of 200 mg from 100 mg
                // it is 0.5.
                settings.scale = settings.totalDose/changingMinVolume;
                minVolume = changingMinVolume/settings.minAge;
                dilNote.setText("Minimum volume allowed is: "+formatter.formatNumber(minVolume)+"mL/hour");

                dilutionVolume = (Double.valueOf(progress)/maxProgress)*(Double.valueOf(toDose)-Double.valueOf(fromDose));
                settings.maxAge = dilutionVolume+Double.valueOf(fromDose);
                to.setText(formatter.formatNumber(settings.maxAge)+"mL/hour");
                mgHour.setText(formatter.formatNumber(changingMinVolume)+"mg/hour");
                mgMin.setText(formatter.formatDose(changingMinVolume, settings.doseTo, weight)+"/min");

            }
        });


        diag.setOnDismissListener(
                new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                    }

                });

        Button dialogButton = (Button) diag.findViewById(R.id.dialogButtonOK);
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty or unreadable volume counts as zero, which the volume check refuses.
                try {
                    settings.minWeight = Double.valueOf(dilutionEdit.getText().toString());
                } catch (NumberFormatException e) {
                    settings.minWeight = 0;
                }
                if (!hoursET.getText().toString().isEmpty()) {
                    settings.maxWeight = Double.valueOf(hoursET.getText().toString());
                    double leastVolume = settings.maxWeight * minVolume;

                    // The rate in mL/hour: 50 mL over 4 hours gives 12.5.
                    settings.weight = settings.minWeight / settings.maxWeight;
                    if (((int) leastVolume <= (int) settings.minWeight) && (settings.minWeight != 0)) {
                        if ((settings.maxAge * settings.maxWeight) != 0) {
                            settings.extraText = formatDilution(settings.weight);
                        }
                        diag.dismiss();
                        finish();
                    } else {
                        Toast.makeText(context, "Dilution volume not less than: " + formatter.formatNumber(leastVolume) + "mL", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(context, "Enter Valid Hours", Toast.LENGTH_SHORT).show();
                }
            }
        });

        diag.show();
    }

    /**
     * Uses equals, so only forms exactly equal to the vial or IV injection label get the note,
     * while convertDose matches them with contains.
     */
    private StringBuilder reconstitutionNote () {
        StringBuilder sb = new StringBuilder();
        if (medication.getForm().equals(DoseFormatter.DosageFormLabels.vial)
                || medication.getForm().equals(DoseFormatter.DosageFormLabels.ivInjection)) {
            sb.append("Reconstitute to ");
            sb.append(medication.reconstitutionVolume);
            sb.append(" mL and give ");
        }
        return sb;
    }

    /**
     * Computes one token's amount from its number and the current doses, then formats it in green
     * with settings.ref, or in mL for Dml:. DD:2 with fromDose 1.5 gives 3, D:0.5 with a daily
     * volume of 4.5 gives 2.25, Con:10 with a 100 mg dose gives 10, FD:250 at concentration 125
     * gives 2. An unknown prefix leaves the amount at 0.
     */
    public String formatDoseToken(String doseText, String prefix) {
        boolean conv2ml=true;
        StringBuilder sb = new StringBuilder();
        String temp;
        double x=0;
        switch (prefix)
        {
            case "Dml:":
                temp = doseText.substring(prefix.length());
                x= Double.parseDouble(temp)*Double.parseDouble(fromDose);
                conv2ml=false;
                break;

            case "DD:":
                temp = doseText.substring(prefix.length());
                x= Double.parseDouble(temp)*Double.parseDouble(fromDose);
                break;

            case "D:":
                temp = doseText.substring(prefix.length());
                // Drug.defaultFactor is the volume per dose times doses per day, as set in start.
                x= Double.parseDouble(temp)* Drug.defaultFactor;
                break;

            case "Con:":
                temp = doseText.substring(prefix.length());
                x= settings.totalDose/Double.parseDouble(temp);
                break;

            case "DR:":
                temp = doseText.substring(prefix.length());

                double kgMin = settings.scale*settings.weight;
                x= Double.parseDouble(temp)*(kgMin);
                break;

            case "FD:":
                temp = doseText.substring(prefix.length());

                x=Double.parseDouble(temp)/Double.parseDouble(medication.getConcentration());
                break;

        }
        // Only the formatting is inside the try; a token number that fails to parse in the switch
        // above propagates to the caller.
        try{

            // Drop forms under 2 mL ignore the token's amount and show the lower dose as whole
            // drops: 0.5 mL at 20 drops per mL gives 10.
            if(medication.getForm().contains("drops")&&(Double.parseDouble(fromDose)<2))
            {
                int drops = (int) Math.floor(Double.parseDouble(fromDose)*medication.dropsPerMl);
                sb.append(formatter.wrapInColor(String.valueOf(drops)+"  drops", DoseFormatter.ColorCodes.green));
            }


            else if(conv2ml)
            {
                sb.append(formatter.wrapInColor(formatter.formatNumber(x)+" "+settings.ref, DoseFormatter.ColorCodes.green));
            }

            else
            {
                sb.append(formatter.wrapInColor(formatter.formatNumber(x)+" mL", DoseFormatter.ColorCodes.green));
            }




        }
        catch (Exception e) {  e.printStackTrace(); }
        return sb.toString();
    }

    public void appendRange() {  // appends the dose range and the dosing interval
        if (!settings.hasDivided) {
            if (medication.getForm().contains(formNames.drops) && (Double.parseDouble(fromDose)<2))
            {
                // The cast binds to Math.ceil before the integer division by 100, so the result is
                // whole drops rounded down: 0.333 mL at 20 drops per mL is 6.66 drops, ceil gives
                // 666, and 666/100 is 6.
                int drops =(int)Math.ceil((Double.parseDouble(fromDose)*medication.dropsPerMl*100))/100;
                doseText.append(formatter.wrapInColor(drops+" drops", DoseFormatter.ColorCodes.green));
            }
            else
            {
                fromDose = formatter.formatNumber(Double.parseDouble(fromDose));
                doseText.append(formatter.wrapInColor( fromDose + settings.ref, DoseFormatter.ColorCodes.green));
            }
            // MAX and MIN replace the upper dose, so a capped or raised lower dose is shown alone.
            if (maxReached) { doseText.append(formatter.wrapInColor("(MAX)", DoseFormatter.ColorCodes.red)); }

            else if(minReached)
            { doseText.append(formatter.wrapInColor("(MIN)", DoseFormatter.ColorCodes.red));}

            else if ((settings.doseFrom != null&&!belowMin) && !settings.doseFrom.equalsIgnoreCase("0")) {
                doseText.append(formatter.wrapInColor(" to ", styles.black));

                // The drops choice here tests fromDose, the lower dose, then floors the upper
                // volume times drops per mL.
                if (medication.getForm().contains("drops")&&(Double.parseDouble(fromDose)<2))
                {
                    int drops =(int) Math.floor(Double.parseDouble(toDose)*medication.dropsPerMl);
                    doseText.append(formatter.wrapInColor(drops+" drops", DoseFormatter.ColorCodes.green));
                }
                else
                {
                    toDose = formatter.formatNumber(Double.parseDouble(toDose));
                    doseText.append(formatter.wrapInColor( toDose + settings.ref, DoseFormatter.ColorCodes.green));
                }

                if(maxReachedTo) {
                    doseText.append(formatter.wrapInColor("(MAX)", DoseFormatter.ColorCodes.red));
                }
            }
            // A genericName starting with :E: suppresses the interval once; the marker becomes a
            // space, so later Or lines show it and finish sees a non-digit first character.
            if(settings.genericName == null || !settings.genericName.startsWith(":E:"))
            {doseText.append(formatter.wrapInColor(" every ", styles.black));
                doseText.append(formatter.formatNumber(fromValue));
                doseText.append(" hours ");}
            else
                settings.genericName=settings.genericName.replace(":E:",  " ");
        }
    }

    /**
     * The order of steps matters. convertDose sets settings.factor before parseDoseLimit()*factor
     * reads it. Capping runs before Drug.defaultFactor is computed, so "D:" tokens use the capped
     * volume.
     */
    public void start( double weight, TradeInfo medication , Drug settings, Drug.DrugColumns databaseColumns, Context cxt) throws ParseException
    {
        context = cxt;
        this.medication = medication;
        // settings is static, so this replaces the shared record for every instance.
        this.settings  = settings;
        columns = databaseColumns;
        // New builders replace the previous run's output.
        doseText = new StringBuilder();
        extraText = new StringBuilder();
        this.weight = weight;
        // Resets dilution output; a scale of 1 leaves DR: tokens unscaled until the rate dialog's
        // bar moves.
        settings.extraText = "";
        settings.scale = 1;
        // dosePer lists doses per day separated by semicolons, the first for the main line and the
        // rest for Or lines: 3;4 gives intervals of 8 and 6 hours.
        String[] divider = settings.dosePer.split(";");
        fromValue = 24/Double.parseDouble(divider[0]);
        // genericName and brandName become working copies of the dosing text and the medication
        // note; appendRange and applyDilution rewrite them and finish expands them.
        settings.genericName = settings.maxDose;
        settings.brandName = medication.getNote();
        settings.totalDose=0;
        settings.dailyDose=0;

        fromDose = convertDose(settings.parameter, fromValue,"from");

        // The second call repeats the first on the already trimmed text and returns the same
        // limit.
        if (parseDoseLimit() != 0)
        {
            maxDose = parseDoseLimit()*settings.factor;
            // divider[0] is passed as doses per day for day and hour limits.
            fromDose = capDose(fromDose, divider[0]);
            maxReached = capped;
            minReached=belowMin;
        }

        // Only the first interval sets it; the Or lines below leave it unchanged.
        Drug.defaultFactor = Double.parseDouble(fromDose)*Double.parseDouble(divider[0]);

        toDose="";
        // A capped lower dose leaves no upper dose; the upper dose is capped against the same
        // maxDose as the lower one.
        if(maxReached==false)
        {
            if (settings.doseFrom != null && !settings.doseFrom.equalsIgnoreCase("0"))
            {
                toDose = convertDose(settings.doseFrom, fromValue,"to");

                if (parseDoseLimit() != 0)
                {
                    toDose = capDose(toDose,divider[0]);
                    maxReachedTo = capped;
                }
            }
        }

        // The main line reads Dose:, then any reconstitution note, then the range and interval.
        doseText.append("Dose: ");
        doseText.append(reconstitutionNote());
        appendRange();

        if (divider.length > 1)
        {
            // Each further interval gets its own flags and limit; its Or line is appended only
            // when its lower dose was not capped and settings.doseFrom is not null.
            for (int i = 1; i < divider.length; i++) {
                maxReached=false;
                maxReachedTo=false;
                fromValue = 24 / Double.parseDouble(divider[i]);
                // from2 and to2 keep totalDose and dailyDose from the first interval.
                fromDose = convertDose(settings.parameter, fromValue, "from2");

                if (parseDoseLimit() != 0)
                {
                    maxDose = parseDoseLimit()*settings.factor;
                    fromDose = capDose(fromDose,divider[i]);
                    maxReached = capped;
                }

                toDose = "";
                if (maxReached==false&&settings.doseFrom != null) {
                    if (!settings.doseFrom.equalsIgnoreCase("0")) {
                        toDose = convertDose(settings.doseFrom, fromValue,"to2");

                        if (parseDoseLimit() != 0)
                        {
                            toDose = capDose(toDose,divider[i]);
                            maxReachedTo = capped;
                        }
                    }
                    doseText.append("<br>Or: ");
                    appendRange();
                }
            }
        }

        boolean dilutionDialog = false;

        // With no dosing text the Dil: token is looked for in the medication note, otherwise only
        // in the dosing text; either way the dialog's OK button calls finish later.
        if((settings.maxDose==null)||(settings.maxDose.equals("")))
        {
            if((medication.getNote()!=null)&&!medication.getNote().equals("")&&medication.getNote().contains("#Dil:"))
            {
                settings.brandName = applyDilution(settings.brandName);
                dilutionDialog=true;
            }
        }
        else if(settings.maxDose.contains("#Dil:"))
        {
            settings.genericName = applyDilution(settings.genericName);
            dilutionDialog=true;
        }

        // Without a dialog the result is completed at once.
        if(!dilutionDialog)
            finish();
    }

    /**
     * Expands the tokens in genericName into doseText and, when settings.isActive and the note is
     * not empty, those in brandName into extraText, then opens the result or premium screen. A
     * digit at the start of genericName gets " for " in front, joining the range to the number
     * that follows.
     */
    public void finish()
    {
        if((settings.maxDose!=null)&&(!settings.maxDose.equals("")))
        {
            if(Character.isDigit(settings.genericName.charAt(0)))
                doseText.append(" for ");

            doseText = appendFormattedDoses(settings.genericName,doseText);

        }
        if((medication.getNote()!=null)&&(!medication.getNote().equals(""))&&settings.isActive)
        {
            extraText =  appendFormattedDoses(settings.brandName,extraText);
        }

        openCalculator();
    }

}
