/*
 * Robolectric tests of how MainActivity starts and searches. They cover the bundled database
 * arriving at version 5, an older file being replaced, the list filtering as text is typed, and a
 * tap without an age only showing a toast.
 */
package com.torvinor.mohammad.sql_trial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;


import com.torvinor.mohammad.drug_dosage_demo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startCopiesTheDatabaseAndListsItsDrugs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(5, MainActivity.database.getDatabase().getVersion());
        ListView list = activity.findViewById(R.id.drugList);
        assertEquals(8, list.getAdapter().getCount());
    }

    @Test
    public void startReplacesAnOutdatedDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // A version 4 file at the path the helper uses, holding only an empty tradeInfo table,
        // must give way to the bundled version 5 with all 8 rows.
        File file = context.getDatabasePath("drugs.db3");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL("CREATE TABLE tradeInfo (_id INTEGER PRIMARY KEY)");
        old.setVersion(4);
        old.close();

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);

        assertEquals(5, MainActivity.database.getDatabase().getVersion());
        assertEquals(8, ((ListView) activity.findViewById(R.id.drugList)).getAdapter().getCount());
    }

    @Test
    public void searchListsTradeNamePrefixesAndScientificNamesAnywhere() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        EditText search = activity.findViewById(R.id.searchText);
        ListView list = activity.findViewById(R.id.drugList);

        search.setText("fev");
        // fev is a trade-name prefix for two rows, and cillin appears only inside a scientific
        // name. adol appears inside a trade name but not at its start, so it lists nothing.
        assertEquals(2, list.getAdapter().getCount());
        search.setText("cillin");
        assertEquals(1, list.getAdapter().getCount());
        search.setText("adol");
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void tappingADrugWithoutAgeOrWeightOnlyToasts() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((EditText) activity.findViewById(R.id.weightText)).setText("10");
        ListView list = activity.findViewById(R.id.drugList);
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));

        assertEquals("Enter age and weight", ShadowToast.getTextOfLatestToast());
        // No dialog at all shows that the tap returned before DosageSearch ran.
        assertNull(ShadowDialog.getLatestDialog());
    }
}
