/*
 * Shows the title and message from its launching intent inside a modal styled dialog, and finishes
 * itself when the user presses Ok.
 */
package com.lanbevo.citypizza.CityPizza.Core.Messaging;

import android.provider.AlarmClock;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.github.javiersantos.materialstyleddialogs.enums.Style;
import com.lanbevo.citypizza.CityPizza.R;

public class NotificaRicevutaActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifica_ricevuta);
        Intent intent = getIntent();
        // Title and body may be missing from the received notification
        Object titleExtra=intent.getSerializableExtra("TITLE");
        Object messageExtra=intent.getSerializableExtra(AlarmClock.EXTRA_MESSAGE);
        // Missing extras become empty strings, so the dialog builder is never handed null.
        // toString also accepts any Serializable value stored under these keys.
        String title=titleExtra != null ? titleExtra.toString() : "";
        String message=messageExtra != null ? messageExtra.toString() : "";
// Intent passed in from FirebaseMessagingService
        new MaterialStyledDialog.Builder(this)
                .setDescription(message)
                .setTitle(title)
                .setStyle(Style.HEADER_WITH_ICON)
                .setCancelable(false)
                .setIcon(R.drawable.messaggi)
                .setHeaderColor(R.color.warning)
                .withDarkerOverlay(true)
                .setPositiveText("Ok")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The dialog cannot be cancelled, so Ok is its only way out. Finishing
                        // here closes the activity too and returns the user to the screen below.
                        finiscila();
                    }
                })
                .show();
    }
    private void finiscila(){
        finish();
    }
}
