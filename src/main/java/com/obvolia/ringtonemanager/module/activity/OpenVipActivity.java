/*
 * Shows one product, built locally, as a radio row with its price. A buy click calls openMember
 * and waits for its callback. On success the callback closes this screen and any open VipActivity;
 * any other result only shows a toast.
 */
package com.obvolia.ringtonemanager.module.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.UserManagerInterface;
import com.cmsc.cmmusic.common.data.Result;
import com.obvolia.ringtonemanager.R;
import com.obvolia.ringtonemanager.entity.VipProduct;
import com.obvolia.ringtonemanager.module.BaseActivity;
import com.obvolia.ringtonemanager.utils.CommonUtil;
import com.obvolia.ringtonemanager.utils.DialogUtil;
import com.obvolia.ringtonemanager.utils.LogUtil;
import com.obvolia.ringtonemanager.utils.ViewHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Buys the VIP monthly membership through the operator's billing.
 */
public class OpenVipActivity extends BaseActivity {
    /**
     * Filled once in onCreate before showProducts runs; showProducts inflates one row per entry.
     */
    private List<VipProduct> products = new ArrayList<>();
    private ViewGroup llProducts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_open_vip);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_back);
        setTitle("");

        llProducts = (ViewGroup) findViewById(R.id.llProducts);

        // The only product is built here, not loaded. Its selected flag is why its radio button
        // starts checked.
        VipProduct product = new VipProduct();
        product.productId = "vip_month";
        product.productName = "彩铃包月会员";
        product.price = 6f;
        product.discountPrice = 6f;
        product.discount = 1f;
        product.selected = true;
        products.add(product);

        showProducts();
    }

    @Override
    public String getActivityName() {
        // BaseActivity reports this name to the usage statistics in onResume and onPause, in place
        // of the class name.
        return "开通VIP";
    }

    public static void startActivity(Context context) {
        Intent intent = new Intent(context, OpenVipActivity.class);
        context.startActivity(intent);
    }

    private void showProducts() {
        LayoutInflater inflater = getLayoutInflater();
        // "0.##" drops trailing zeros and keeps at most two decimals: 6f shows as "6", 5.5f as
        // "5.5", 5.456f as "5.46".
        DecimalFormat format = new DecimalFormat("0.##");
        for (VipProduct product : products) {
            // Inflated against llProducts for its layout params but not attached, then added after
            // its views are filled.
            View row = inflater.inflate(R.layout.list_item_vip_product, llProducts, false);
            RadioButton rbProduct = ViewHelper.findById(row, R.id.rbProduct);
            rbProduct.setText(product.productName);
            rbProduct.setChecked(product.selected);
            TextView tvPrice = ViewHelper.findById(row, R.id.tvPrice);
            tvPrice.setText(format.format(product.discountPrice) + "元/月");
            llProducts.addView(row);
        }
    }

    public void onBuyClick(View view) {
        DialogUtil.showProgressDialog(this, false, "请稍候...");
        UserManagerInterface.openMember(this, new CMMusicCallback<Result>() {
            @Override
            public void operationResult(Result ret) {
                // The progress dialog closes first, on every outcome.
                DialogUtil.disimissProgressDialog();
                LogUtil.d("open vip " + ret);
                // Only result code "000000" counts as success; a null result or any other code is
                // a failure. The server's message is shown when it is non-empty, otherwise a
                // default text is shown.
                if (ret != null && "000000".equals(ret.getResCode())) {
                    CommonUtil.showToast(TextUtils.isEmpty(ret.getResMsg()) ? "开通成功" : ret.getResMsg());
                    // This closes VipActivity if it is open, so the user does not land back on it.
                    VipActivity.finishIfExist();
                    finish();
                } else if (ret == null || TextUtils.isEmpty(ret.getResMsg())) {
                    CommonUtil.showToast("开通失败");
                } else {
                    CommonUtil.showToast(ret.getResMsg());
                }
            }
        });
    }
}
