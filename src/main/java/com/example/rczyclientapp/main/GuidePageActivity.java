/*
 * Shows a three-page introduction in a ViewPager. initPages inflates the pages once and keeps them
 * in pageViews, which the inner adapter hands out by position. The start button on the last page
 * stores true under KEY_GUIDE_SHOWN, opens MainActivity and finishes this screen.
 */
package com.example.rczyclientapp.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.example.rczyclientapp.MainActivity;
import com.rczy.shipper.R;

import java.util.ArrayList;

import unnamed.PreferenceHelper;
import unnamed.RequestCodes;

public class GuidePageActivity extends AppCompatActivity {
    /**
     * The pages are the prebuilt views themselves: instantiateItem adds the view at a position to
     * the container and returns it as the key, and isViewFromObject compares by identity.
     */
    public class GuidePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the container but keeps it in pageViews, so it can be added
            // again when the user pages back.
            container.removeView(pageViews.get(position));
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    public ArrayList<View> pageViews = new ArrayList<View>();
    public ViewPager viewPager;
    public Unbinder unbinder;

    /**
     * Must run once only: a second call would append three more pages, and getCount reads the list
     * size.
     */
    public final void initPages() {
        View first = getLayoutInflater().inflate(R.layout.guide_pager_one, null);
        View second = getLayoutInflater().inflate(R.layout.guide_pager_two, null);
        View third = getLayoutInflater().inflate(R.layout.guide_pager_three, null);
        pageViews.add(first);
        pageViews.add(second);
        pageViews.add(third);
        TextView startMain = third.findViewById(R.id.start_btn);
        startMain.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PreferenceHelper.getInstance().put(RequestCodes.KEY_GUIDE_SHOWN, true);
                startActivity(new Intent(GuidePageActivity.this, MainActivity.class));
                GuidePageActivity.this.finish();
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // ButterKnife.bind must come after setContentView and before setAdapter, because it fills
        // viewPager from the layout.
        unbinder = ButterKnife.bind(this);
        initPages();
        viewPager.setAdapter(new GuidePagerAdapter());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only when bind has run, so a failure before then does not call unbind on null.
        if(unbinder != null) unbinder.unbind();
    }
}
