/*
 * A screen that is only a dialog. A pick passes the chosen product id, this activity and itself as
 * listener to the billing client. The listener's result then finishes the screen whatever the
 * outcome. Backing out of the list before a pick also finishes it.
 */
package easy.to.read.bible.with.audio.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import billing.BillingClient;
import easy.to.read.bible.with.audio.BaseActivity;
import easy.to.read.bible.with.audio.R;

/**
 * Remove-ads purchase screen. It offers the one-time product and the subscription whose ids are
 * the two strings the "Remove ads" items check, and asks the billing client to buy the one picked.
 * Only a purchase the billing client confirms stores "isPurchased", the flag that hides the ads.
 */
public class RemoveAdsActivity extends BaseActivity implements BillingClient.PurchaseListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Same order as the labels in R.array.screens_remove_ads_products.
        final String[] productIds = {getString(R.string.lbethgiZvfig), getString(R.string.irtxUinbf)};
        new AlertDialog.Builder(this)
                .setTitle(R.string.label_remove_ads)
                .setItems(R.array.screens_remove_ads_products, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes productIds, so the array resource must hold exactly these
                        // two items in this order; a third label would throw
                        // ArrayIndexOutOfBoundsException.
                        BillingClient.getInstance(RemoveAdsActivity.this).purchase(RemoveAdsActivity.this, productIds[which], RemoveAdsActivity.this);
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    @Override
    public void onPurchaseResult(String productId, boolean purchased) {
        if (purchased) {
            // A failed purchase leaves an earlier true value as it is, and AppHelper.initBilling
            // rewrites the flag from the library's records.
            appPrefs.edit().putBoolean("isPurchased", true).apply();
        } else {
            Toast.makeText(this, R.string.screens_not_purchased, Toast.LENGTH_LONG).show();
        }
        finish();
    }
}
