/*
 * Shows one drug's finished dose calculation. It reads static state set elsewhere: the helper and
 * drug record from MainActivity, dose settings and texts from DoseCalculator, and the indication
 * text from DosageSearch. All of these must be filled, and the database opened, before this screen
 * starts. Dose, note and duration strings are HTML and are rendered with Html.fromHtml. The
 * reference line shows the drug's source codes expanded to full titles.
 */
package com.torvinor.mohammad.sql_trial;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.torvinor.mohammad.drug_dosage_demo.R;
import com.torvinor.mohammad.sql_trial.model.Drug;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;

import java.text.NumberFormat;
import java.util.Locale;

public class calculatedDose extends Activity {

    /**
     * These initializers run when the activity object is built, so they capture the static values
     * present at that moment.
     */
    DatabaseHelper dbHelper = MainActivity.database;
    TradeInfo drug;
    NumberFormat numberFormat;
    Drug doseInfo = DoseCalculator.settings;

    /**
     * Each known source code in the text is replaced by its full title, and null becomes an empty
     * string. BNF is handled before NF, so for a note "BNF" the NF step finds nothing left to
     * replace, although the original text contains NF.
     */
    public String expandSourceNames(String abbreviation) {
        if (abbreviation == null) abbreviation = "";
        String expandedNote = abbreviation;
        if (abbreviation.contains("MS")) {
            expandedNote = expandedNote.replace("MS", "Medscape");
        }
        if (abbreviation.contains("HL")) {
            expandedNote = expandedNote.replace("HL", "The Harriet Lane Handbook 20th edition");
        }
        if (abbreviation.contains("BNF")) {
            expandedNote = expandedNote.replace("BNF", "British National Formulary for Children 2014-2015");
        }
        if (abbreviation.contains("NF")) {
            expandedNote = expandedNote.replace("NF",
                    "Micormedex NeoFax Essentials 2014");
        }
        return expandedNote;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculated_dose);

        numberFormat = NumberFormat.getInstance(Locale.ENGLISH);
        numberFormat.setMaximumFractionDigits(2);

        drug = MainActivity.drugRecord;
        String doseText = DoseCalculator.doseText.toString();
        String extraText = DoseCalculator.extraText.toString();

        TextView drugNameLabel = (TextView) findViewById(R.id.drugName);
        TextView doseTextLabel = (TextView) findViewById(R.id.DosetextView4);
        TextView indication = (TextView) findViewById(R.id.doseFor);
        TextView indicationNote = (TextView) findViewById(R.id.indicationNoteTxtView);
        TextView notesTextView = (TextView) findViewById(R.id.tradeNoteTxtView);
        TextView scientificNoteLabel = (TextView) findViewById(R.id.snNoteTxtView);
        TextView referenceLabel = (TextView) findViewById(R.id.refTxtView);
        TableRow indRow = (TableRow) findViewById(R.id.indicationNoteRow);

        drugNameLabel.setText(drug.getTradeName());
        indication.setText(DosageSearch.doseText.toString());

        // A missing duration counts as empty, as loadRow stores it.
        if (doseInfo.duration == null)
            doseInfo.duration = "";
        if (!doseInfo.duration.equals("")) {
            indRow.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE hides the row but keeps its space in the layout.
            indRow.setVisibility(View.INVISIBLE);
        }

        // The two-argument fromHtml exists from API 24; older versions fall back to the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            doseTextLabel.setText(Html.fromHtml(doseText, Html.FROM_HTML_MODE_COMPACT));
            indicationNote.setText(Html.fromHtml(doseInfo.duration, Html.FROM_HTML_MODE_COMPACT));
            notesTextView.setText(Html.fromHtml(extraText, Html.FROM_HTML_MODE_COMPACT));
            // The scientific-name note is queried from the database each time the screen is
            // created; an unknown name shows as empty text.
            scientificNoteLabel.setText(Html.fromHtml(dbHelper.lookupValue(drug.getScientificName()), Html.FROM_HTML_MODE_COMPACT));
        } else {
            doseTextLabel.setText(Html.fromHtml(doseText));
            indicationNote.setText(Html.fromHtml(doseInfo.duration));
            notesTextView.setText(Html.fromHtml(extraText));
            scientificNoteLabel.setText(Html.fromHtml(dbHelper.lookupValue(drug.getScientificName())));
        }
        // The reference is set as plain text, so any tags in it appear literally.
        referenceLabel.setText(expandSourceNames(doseInfo.note));

    }


}
