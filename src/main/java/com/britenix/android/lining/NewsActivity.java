/*
 * Shows one news item whose title, publish date and content arrive as intent extras, with a back
 * button and the shared bottom toolbar. onCreate reads the extras before inflating the layout,
 * fills the two text views and wires the listeners. Toolbar buttons open another top-level screen
 * and close this one. The more icon stays highlighted because the item is shown under that
 * section. Analytics sessions are reported in onResume and onPause.
 */
package com.britenix.android.lining;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mobclick.android.MobclickAgent;

public class NewsActivity extends Activity implements View.OnClickListener {
    private ImageView index, classify, search, more, shop_car, shopcar_num;
    TextView back;
    private SharedPreferences pref;
    private DisplayMetrics dm;

    private TextView txtTitle, txtContent;

    private String title = null;
    private String publish_date = null;
    private String content = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 全屏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The intent must carry extras, or getString is called on null; a missing key yields null,
        // which the concatenation below prints as "null".
        Bundle b = getIntent().getExtras();
        title = b.getString("newstitle");
        publish_date = b.getString("publish_date");
        content = b.getString("content");
        setContentView(R.layout.news_details);
        back = (TextView) findViewById(R.id.back);
        txtTitle = (TextView) findViewById(R.id.title);
        txtContent = (TextView) findViewById(R.id.content);
        back.setOnClickListener(this);
        initToolBar();
        // Title and date share one view, separated by a blank line.
        txtTitle.setText(title + "\n\n" + publish_date);
        txtContent.setText(content);
        // Swaps the back button background on press and release. Returning false leaves the event
        // unconsumed, so the click listener still fires.
        back.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundResource(R.drawable.back_bg_selected);
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setBackgroundResource(R.drawable.back_bg_normal);
                }
                return false;
            }

        });
    }

    private void initToolBar() {
        index = (ImageView) findViewById(R.id.index);
        classify = (ImageView) findViewById(R.id.classify);
        search = (ImageView) findViewById(R.id.search);
        shop_car = (ImageView) findViewById(R.id.shopcar);
        more = (ImageView) findViewById(R.id.more);
        index.setOnClickListener(this);
        classify.setOnClickListener(this);
        search.setOnClickListener(this);
        shop_car.setOnClickListener(this);
        more.setOnClickListener(this);
        // Marks the more section as current for as long as this screen is shown.
        more.setImageResource(R.drawable.home_menu_more_selected);
    }

    @Override
    protected void onStop() {
        // Resets every icon before stopping, so returning here never shows a toolbar icon still
        // highlighted from an earlier tap.
        index.setImageResource(R.drawable.home_menu_home_normal);
        classify.setImageResource(R.drawable.home_menu_class_normal);
        search.setImageResource(R.drawable.home_menu_search_normal);
        shop_car.setImageResource(R.drawable.home_menu_shopping_normal);
        more.setImageResource(R.drawable.home_menu_more_selected);
        super.onStop();
    }

    public void onClick(View v) {
        // back is compared by its own id. The toolbar branches start their screen with request
        // code 0, set result 1111 and finish. There is no branch for more, so tapping it does
        // nothing.
        if (v.getId() == back.getId()) {
            this.finish();
        } else if (v.getId() == R.id.index) {
            index.setImageResource(R.drawable.home_menu_home_selected);
            more.setImageResource(R.drawable.home_menu_more_normal);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // This call replaces the flags set on the line above, so only FLAG_ACTIVITY_CLEAR_TOP
            // reaches IndexActivity.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(NewsActivity.this, IndexActivity.class);
            startActivityForResult(intent, 0);
            setResult(1111);
            finish();
        } else if (v.getId() == R.id.classify) {
            classify.setImageResource(R.drawable.home_menu_class_selected);
            more.setImageResource(R.drawable.home_menu_more_normal);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(NewsActivity.this, CategoriesActivity.class);
            startActivityForResult(intent, 0);
            setResult(1111);
            finish();
        } else if (v.getId() == R.id.search) {
            search.setImageResource(R.drawable.home_menu_search_selected);
            more.setImageResource(R.drawable.home_menu_more_normal);
            Intent intent = new Intent();
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClass(NewsActivity.this, ClothesSearchActivity.class);
            startActivityForResult(intent, 0);
            setResult(1111);
            finish();
        } else if (v.getId() == R.id.shopcar) {
            shop_car.setImageResource(R.drawable.home_menu_shopping_selected);
            more.setImageResource(R.drawable.home_menu_more_normal);
            Intent intent = new Intent();
            intent.setClass(NewsActivity.this, ShopCarActivity.class);
            startActivityForResult(intent, 0);
            setResult(1111);
            finish();
        }
    }

    /**
     * Only delegates to the superclass, so a configuration change keeps the default handling.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The analytics pause call pairs with the resume call in onResume so each visit is timed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }
}
