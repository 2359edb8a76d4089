/*
 * Hosts a single FragmentStock, built from the Menu passed as the serialized "menu" intent extra
 * and shown through switchFragment under the tag "FragmentStock".
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;

import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.FragmentStock;
import com.qualaza.epaper.object.Menu;

public class StockActivity extends BaseFragmentActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stock);
        Menu menu = (Menu) getIntent().getSerializableExtra("menu");
        FragmentStock fragment=FragmentStock.newInstance(menu);
        switchFragment(fragment, "FragmentStock",0);
    }
}
