/*
 * Opens the bundled drug database, shows the trade rows that match the search box in a two-line
 * list, and copies the tapped row into a TradeInfo. That record goes to DosageSearch together with
 * the parsed age and weight and the open database. The helper, the chosen record and the weight
 * sit in static fields, and the test classes read the helper through MainActivity.database. The
 * update button only starts the update screen.
 */
package com.torvinor.mohammad.sql_trial;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.torvinor.mohammad.drug_dosage_demo.R;
import com.torvinor.mohammad.sql_trial.model.TradeInfo;

/**
 * The launcher screen: opens the bundled database, lists the trade drugs that match the typed
 * text, and starts the dose search for the tapped drug with the entered age and weight.
 */
public class MainActivity extends Activity {

    /**
     * Static, so the open helper can be reached as MainActivity.database from any class. Each
     * onCreate replaces it with a new helper.
     */
    public static DatabaseHelper database;
    /**
     * Rebuilt on every tap that passes the age and weight check. A tap that only shows the toast
     * leaves the previous record and weight in place.
     */
    public static TradeInfo drugRecord;
    public static double weight;

    EditText searchText, ageText, weightText;
    SimpleCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // createDatabase runs before openDatabase so that a database file exists to open. The
        // adapter below queries it straight away.
        database = new DatabaseHelper(this);
        database.createDatabase();
        database.openDatabase();

        searchText = (EditText) findViewById(R.id.searchText);
        ageText = (EditText) findViewById(R.id.ageText);
        weightText = (EditText) findViewById(R.id.weightText);
        ListView drugList = (ListView) findViewById(R.id.drugList);

        TradeInfo.TradeInfoColumns columns = new TradeInfo.TradeInfoColumns();
        // Starting with searchDrugs("") fills the list before anything is typed. Line one shows
        // the trade name and line two the column at allColumns[4], which is the same column the
        // tap handler copies into setForm. Flag 0 registers no content observer, so the list
        // changes only through changeCursor.
        adapter = new SimpleCursorAdapter(this, android.R.layout.simple_list_item_2,
                database.searchDrugs(""), new String[]{columns.tradeNameColumn, columns.allColumns[4]},
                new int[]{android.R.id.text1, android.R.id.text2}, 0);
        drugList.setAdapter(adapter);

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs a new query on every edit, including an edit back to empty text.
                // changeCursor closes the cursor it replaces.
                adapter.changeCursor(database.searchDrugs(s.toString()));
            }
        });

        drugList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String age = ageText.getText().toString();
                String wt = weightText.getText().toString();
                // Both fields must hold text before anything is read from the row. If either is
                // empty, the tap ends with a toast and no dialog opens.
                if (age.isEmpty() || wt.isEmpty()) {
                    Toast.makeText(MainActivity.this, "Enter age and weight", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The adapter's item at a position is its cursor moved to that row, so the reads
                // below come from the tapped row.
                Cursor row = (Cursor) parent.getItemAtPosition(position);
                String[] names = columns.allColumns;
                drugRecord = new TradeInfo();
                // Columns are looked up by name from allColumns, indexes 0 to 7 in order.
                // getColumnIndexOrThrow throws if the cursor lacks any of them.
                drugRecord.setRecordId(row.getString(row.getColumnIndexOrThrow(names[0])));
                drugRecord.setBarCode(row.getString(row.getColumnIndexOrThrow(names[1])));
                drugRecord.setTradeName(row.getString(row.getColumnIndexOrThrow(names[2])));
                drugRecord.setScientificName(row.getString(row.getColumnIndexOrThrow(names[3])));
                drugRecord.setForm(row.getString(row.getColumnIndexOrThrow(names[4])));
                drugRecord.setVolume(row.getString(row.getColumnIndexOrThrow(names[5])));
                drugRecord.setConcentration(row.getString(row.getColumnIndexOrThrow(names[6])));
                drugRecord.setNote(row.getString(row.getColumnIndexOrThrow(names[7])));
                // weight is stored before search is called, so it already holds the new value
                // while DosageSearch runs.
                weight = Double.parseDouble(wt);
                new DosageSearch(MainActivity.this).search(Double.parseDouble(age), weight,
                        database.getDatabase(), drugRecord, MainActivity.this);
            }
        });

        findViewById(R.id.updateButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, update.class));
            }
        });
    }
}
