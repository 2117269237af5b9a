/*
 * An AppCompatActivity that adds nothing to what its base class does.
 */
package net.brasalio.androidwallet.activity;

import androidx.appcompat.app.AppCompatActivity;

public class EnterPasswordActivity extends AppCompatActivity {
}
