/*
 * Shows a dialog offering premium features as soon as it is constructed, and its positive button
 * opens the app's store listing.
 */
package com.torvinor.mohammad.sql_trial;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.torvinor.mohammad.drug_dosage_demo.R;

public class PremiumDialog {
    Context context;

    public PremiumDialog(Context c) {
        context = c;
        AlertDialog.Builder mDialog = new AlertDialog.Builder(c);
        mDialog.setTitle(R.string.premium_featuer);
        mDialog.setPositiveButton(R.string.get_premium, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // ACTION_VIEW with a store web address lets the system choose which installed app
                // opens the listing.
                Intent ab = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.example.dosage.sql_trial"));
                context.startActivity(ab);
            }
        });
        mDialog.show();
    }


}
