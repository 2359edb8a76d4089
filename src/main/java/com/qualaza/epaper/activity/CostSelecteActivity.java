/*
 * Shows a grid of tip amounts for one article and starts the recharge flow for the chosen amount.
 * onCreate reads the article from the launching intent, builds the views, and registers a
 * broadcast receiver that closes this screen; onDestroy unregisters it. The grid entries come from
 * a string array resource: every entry but the last is a numeric amount, and the last is a
 * free-form choice that is passed on as amount zero.
 */
package com.qualaza.epaper.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qualaza.epaper.MyApplication;
import com.qualaza.epaper.R;
import com.qualaza.epaper.object.Article;

import java.util.ArrayList;

import unnamed.DensityUtil;
import unnamed.RechargeNavigator;

public class CostSelecteActivity extends BaseActivity {

    private TextView articleTitle;
    private TextView useHelp;
    private GridView costGrid;
    private Article article;
    private ArrayList<String> costTags = new ArrayList<String>();
    public static final String wxPayType = "wxpay";
    private BroadcastReceiver closeReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cost_select_layout);
        // The intent must carry a Serializable Article under "pay_article", because initViews
        // reads its title without a null check.
        article = (Article) getIntent().getSerializableExtra("pay_article");
        initViews();

        // Any broadcast with this action finishes the activity, and the receiver stays registered
        // until onDestroy.
        closeReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                finish();
            }
        };
        registerReceiver(closeReceiver, new IntentFilter("com.21sq.epaper.closecostselect"));
    }

    private void initViews() {
        View view = findView(R.id.nightLayout);
        view.getBackground().setAlpha(((MyApplication) getApplication()).getNightStyleColor());
        setTopBar(R.string.title_gratuity, false, -1, -1,
                -1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }, null);
        // Tag order matters here: the click handler and getView both treat the final entry as the
        // special last option.
        String[] costs = getResources().getStringArray(R.array.cost_tag_array);
        if (costs != null) {
            for (String cost : costs) {
                costTags.add(cost);
            }
        }

        articleTitle = findView(R.id.gratuity_article_title);
        articleTitle.setText(article.getTitle());
        costGrid = findView(R.id.cost_select_view);
        costGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the last cell keeps cost at 0. Every other tag goes through Float.valueOf,
                // so it must be a numeric string or the click throws NumberFormatException. For
                // example, with tags 1, 5, 10 and other, tapping position 1 sends 5.0 and tapping
                // position 3 sends 0.
                float cost = 0f;
                if (position != costTags.size() - 1) {
                    cost = Float.valueOf(costTags.get(position));
                }
                RechargeNavigator.start(CostSelecteActivity.this, article, cost);
            }
        });
        BaseAdapter costAdapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return costTags == null ? 0 : costTags.size();
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder2 viewHolder = null;
                if (convertView == null) {
                    viewHolder = new ViewHolder2();
                    convertView = getLayoutInflater().inflate(R.layout.tag_item_layout, parent,
                            false);
                    // Three cells share the width that is left after 70 dp. For example, if
                    // screenWidth is 1080 px and dip2px returns 210, each cell is (1080 - 210) / 3
                    // = 290 px wide.
                    convertView.getLayoutParams().width = (screenWidth - DensityUtil
                            .dip2px(app, 70)) / 3;
                    viewHolder.costView = (TextView) convertView.findViewById(R.id.cost);
                    viewHolder.companyView = (TextView) convertView.findViewById(R.id.company);
                    convertView.setTag(viewHolder);
                } else {
                    // A recycled cell reuses the holder stored in its tag, which skips both the
                    // inflation and the view lookups.
                    viewHolder = (ViewHolder2) convertView.getTag();
                }
                // For the last tag, the number view is hidden and the tag text is shown full width
                // in companyView instead.
                if (position == costTags.size() - 1) {
                    viewHolder.costView.setVisibility(View.GONE);
                    LinearLayout.LayoutParams layoutParams =
                            (LinearLayout.LayoutParams) viewHolder.companyView.getLayoutParams();
                    layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    layoutParams.topMargin = 0;
                    viewHolder.companyView.setText(costTags.get(position));
                }
                viewHolder.costView.setText(costTags.get(position));
                return convertView;
            }

            class ViewHolder2 {
                TextView costView;
                TextView companyView;
            }
        };

        costGrid.setAdapter(costAdapter);

        useHelp = findView(R.id.use_help);
        useHelp.setText(Html.fromHtml("<u>" + getResources().getString(R.string.use_help) + "<u>"));
        useHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the fixed help page in HelpLink, passing its address as the link extra.
                Intent intent = new Intent(CostSelecteActivity.this, HelpLink.class);
                intent.putExtra("link", "https://app.epaper.example/epaper/html/help_award.html");
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // This pairs with registerReceiver in onCreate; without it the receiver would outlive this
        // activity.
        unregisterReceiver(closeReceiver);
    }
}
