/*
 * Launcher that shows the stored truck number in an editable field and wires four buttons to the
 * cash sale, cash due bottle, customer list and pending order screens. Every button goes through
 * open(), which first saves the field's trimmed text under MyPref/truckID and then starts its
 * screen. As a result, the screen that opens reads the number as last typed.
 */
package com.example.aj.krishnajaldhara;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;

/**
 * Launcher. Stores the typed truck number under MyPref/truckID, which every other screen reads,
 * and opens the four flows.
 */
public class MainActivity extends AppCompatActivity {

    EditText etTruckID;
    SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        sp = getSharedPreferences("MyPref", MODE_PRIVATE);
        etTruckID = findViewById(R.id.etTruckID);
        // Shows the last saved number, or an empty field when none was saved.
        etTruckID.setText(sp.getString("truckID", ""));

        findViewById(R.id.btnCashSale).setOnClickListener(open(CashSell.class));
        findViewById(R.id.btnCashDueBottle).setOnClickListener(open(CashDueBottle.class));
        findViewById(R.id.btnCustomer).setOnClickListener(open(CustomerList.class));
        findViewById(R.id.btnPendingOrder).setOnClickListener(open(PendingOrderList.class));
    }

    View.OnClickListener open(final Class<?> screen) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // apply() updates the in-memory preferences at once, so the started screen's
                // onCreate already reads the new value even though the disk write happens later.
                sp.edit().putString("truckID", etTruckID.getText().toString().trim()).apply();
                startActivity(new Intent(MainActivity.this, screen));
            }
        };
    }
}
