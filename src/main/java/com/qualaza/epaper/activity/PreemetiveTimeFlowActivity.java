/*
 * Hosts a PreemptiveTimeFlowListFragment under a top bar whose back button finishes the activity.
 * It passes the fragment the Menu from the launching intent and adds it to the container under the
 * tag "PreemptiveTimeflow". The night overlay's alpha follows the app's night style value.
 */
package com.qualaza.epaper.activity;

import android.os.Bundle;
import android.view.View;

import com.qualaza.epaper.R;
import com.qualaza.epaper.fragment.PreemptiveTimeFlowListFragment;
import com.qualaza.epaper.object.Menu;

public class PreemetiveTimeFlowActivity extends BaseActivity {

    private View nightOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_preemtive_activity);
        nightOverlay = findViewById(R.id.nightLayout);
        nightOverlay.getBackground().setAlpha(app.getNightStyleColor());
        setTopBar("快报", false, -1, -1, -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        Menu menu = (Menu) getIntent().getSerializableExtra("menu");

        // The menu is passed to newInstance as read; it is null when the intent has no such extra.
        PreemptiveTimeFlowListFragment fragment = PreemptiveTimeFlowListFragment.newInstance(menu);
        getSupportFragmentManager().beginTransaction()
                                   .add(R.id.contanier, fragment, "PreemptiveTimeflow")
                                   .commit();
    }
}
