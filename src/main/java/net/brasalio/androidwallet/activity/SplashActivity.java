/*
 * Runs the splash screen and decides which screen the app opens next. When the "verified" flag is
 * set, it reads the stored key, address and passphrase, restores the wallet through the view
 * model, and opens HomeActivity from the restore callback. Otherwise it records the launch source,
 * removes a notified transaction hash from the locally stored list, shows a version label, and
 * after two seconds routes on whether a password is stored.
 */
package net.brasalio.androidwallet.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import kotlin.Unit;

import net.brasalio.androidwallet.R;
import net.brasalio.androidwallet.common.TokenType;
import net.brasalio.androidwallet.viewmodels.MultiWalletViewModel;

import unnamed.FlagStore;
import unnamed.PreferenceHelper;
import unnamed.WalletHelper;

public class SplashActivity extends AppCompatActivity {
    /**
     * origin becomes the "isFrom" extra, or "Home" when that extra is absent; transactionHash
     * stays empty unless a notification launch supplies one.
     */
    public String origin = "", transactionHash = "";
    public ArrayList<String> localTransactions = new ArrayList<>();
    public MultiWalletViewModel walletViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        walletViewModel =  new ViewModelProvider(this).get(MultiWalletViewModel.class);
        PreferenceHelper.getStringWithDefault(SplashActivity.this, "BRASALIO_ADDRESS", "");

        if (getSupportActionBar() != null)
            getSupportActionBar().hide();

        // Draw behind a transparent status bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(ContextCompat.getColor(SplashActivity.this, android.R.color.transparent));
        getWindow().setBackgroundDrawableResource(R.drawable.ic_bg);

    }

    @Override
    public void onStart() {
        super.onStart();
        if (FlagStore.isEnabled("verified", this)) {
            String passPhrase = PreferenceHelper.getString(this, "passPhrase");
            String privateKey = WalletHelper.decodePrivateKey(PreferenceHelper.getString(this.getApplication(), "BRASALIO_PRIVATE_KEY"));
            String defaultChain = PreferenceHelper.getString(this, "BRASALIO_ADDRESS");

            // The gateway is written only when no value exists yet, so a previously chosen gateway
            // is never overwritten here.
            if (PreferenceHelper.getStringWithDefault(SplashActivity.this, "DEFAULT_GATEWAY", null) == null)
                PreferenceHelper.putString(this, "DEFAULT_GATEWAY", TokenType.BEP_20.getName());

            // onStart runs each time the activity becomes visible, so the view model is reset
            // before every restore call.
            walletViewModel.resetState();
            // The callback receives the loaded transaction count and is what moves the user on to
            // HomeActivity in the verified branch.
            walletViewModel.restoreWallet(privateKey,defaultChain,passPhrase, t -> onTransactionCountLoaded(t));

        } else {
            if (getIntent().hasExtra("isFrom")) {
                origin = getIntent().getStringExtra("isFrom");
                if (origin.equals("Notification")) {
                    localTransactions = loadLocalTransactions();
                    if (getIntent().hasExtra("transactionHash")) {
                        transactionHash = getIntent().getStringExtra("transactionHash");
                    }
                    // loadLocalTransactions can yield null when nothing parseable is stored, so
                    // the list is only touched when it exists.
                    if (localTransactions != null) {
                        // The list is saved back only when the hash was actually present and
                        // removed, avoiding a needless write.
                        if (localTransactions.contains(transactionHash)) {
                            localTransactions.remove(transactionHash);
                            saveLocalTransactions(localTransactions);
                        }

                    }

                }
            } else origin = "Home";

            ((TextView) findViewById(R.id.text_version)).setText("V2.72");

            // The two-second delay keeps the splash visible before routing through
            // checkPasswordAndNavigate.
            new Handler().postDelayed(this::checkPasswordAndNavigate, 2000);
        }
    }

    /**
     * A stored password sends the user to EnterPasswordActivity; without one, routeToHomeOrMain
     * picks the next screen.
     */
    public final void checkPasswordAndNavigate() {
        String password = WalletHelper.getPassword(SplashActivity.this);
        if (password != null) {
            startActivity(new Intent(SplashActivity.this, EnterPasswordActivity.class));
            finish();
        } else {
            routeToHomeOrMain();
        }
    }

    /**
     * Rechecks the stored password: present opens HomeActivity, absent opens MainActivity; the
     * splash is finished in both cases.
     */
    public final void routeToHomeOrMain() {
        if (WalletHelper.getPassword(SplashActivity.this) != null) {
            HomeActivity.start(SplashActivity.this);
            finish();
        } else {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }

    /**
     * The list is kept as a JSON array of hash strings under the "localTransaction" preference
     * key.
     */
    public ArrayList<String> loadLocalTransactions() {
        Gson gson = new Gson();
        String json = PreferenceHelper.getStringWithDefault(this, "localTransaction", "");
        ArrayList<String> unPostedTransactions = gson.fromJson(json, new TypeToken<ArrayList<String>>() {
        }.getType());
        return unPostedTransactions;
    }

    /**
     * Returns Unit.INSTANCE because the restore callback is typed as a Kotlin function returning
     * Unit.
     */
    private Unit onTransactionCountLoaded(Long transactionCount) {

        // Only a non-null, positive count marks transactions as found; HomeActivity opens either way.
        if (transactionCount != null && transactionCount > 0) {
            FlagStore.onTransactionsFound(SplashActivity.this);
        }
        HomeActivity.start(SplashActivity.this);
        return Unit.INSTANCE;
    }

    /**
     * The whole list is serialised and replaces the previous stored value rather than being merged
     * with it.
     */
    public void saveLocalTransactions(ArrayList<String> localTransactions) {
        Gson gson = new Gson();
        PreferenceHelper.putString(SplashActivity.this, "localTransaction", gson.toJson(localTransactions));

    }

}
