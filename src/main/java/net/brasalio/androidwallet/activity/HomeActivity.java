/*
 * The home screen; start lets any Context open it with an explicit intent that carries no extras.
 */
package net.brasalio.androidwallet.activity;

import android.content.Context;
import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

public class HomeActivity extends AppCompatActivity {

    public static void start(Context context) {
        context.startActivity(new Intent(context, HomeActivity.class));
    }
}
