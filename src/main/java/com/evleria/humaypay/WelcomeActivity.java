/*
 * Shows the intro slides in a ViewPager, but only while PrefManager still reports a first launch;
 * otherwise it goes straight on to login without drawing anything. The page-change listener
 * redraws the dot row and relabels Next on the last slide, and Next either advances one page or,
 * past the last, leaves the same way Skip does. Leaving clears the first-launch flag in both
 * PrefManager and SessionManager, starts LoginActivity and finishes this activity. SlidesAdapter,
 * the dot count and the last-page test all read the shared layouts array.
 */
package com.evleria.humaypay;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * The intro slides shown on the first launch: a pager of slides with dots, Next and Skip. Both end
 * at LoginActivity and mark the intro as seen.
 */
public class WelcomeActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private LinearLayout dotsLayout;
    private Button btnNext;
    /**
     * Slide layout ids in display order; its length sets the page count, the number of dots and
     * which page counts as last.
     */
    private int[] layouts;
    private PrefManager prefManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // PrefManager's flag survives a logout (which clears the session), so the slides show once.
        prefManager = new PrefManager(this);
        // Returning right after launchLoginScreen skips setContentView, so the view fields stay
        // unassigned on this path and nothing below may run.
        if (!prefManager.isFirstTimeLaunch()) {
            launchLoginScreen();
            return;
        }

        setContentView(R.layout.activity_welcome);

        viewPager = findViewById(R.id.view_pager);
        dotsLayout = findViewById(R.id.layoutDots);
        Button btnSkip = findViewById(R.id.btn_skip);
        btnNext = findViewById(R.id.btn_next);

        layouts = new int[]{
                R.layout.welcome_slide1,
                R.layout.welcome_slide2,
                R.layout.welcome_slide3};

        // Draws the first row of dots by hand, because the listener registered below reacts only
        // to later page changes.
        addBottomDots(0);

        viewPager.setAdapter(new SlidesAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                addBottomDots(position);
                // With three slides, position 2 shows R.string.start, and positions 0 and 1 show
                // R.string.next.
                btnNext.setText(position == layouts.length - 1 ? R.string.start : R.string.next);
            }
        });

        btnSkip.setOnClickListener(v -> launchLoginScreen());

        btnNext.setOnClickListener(v -> {
            // Example: on slide 2, next is 3, which is not below layouts.length 3, so the tap
            // opens login instead of paging.
            int next = viewPager.getCurrentItem() + 1;
            if (next < layouts.length) {
                viewPager.setCurrentItem(next);
            } else {
                launchLoginScreen();
            }
        });
    }

    private void addBottomDots(int currentPage) {
        int[] colorsActive = getResources().getIntArray(R.array.array_dot_active);
        int[] colorsInactive = getResources().getIntArray(R.array.array_dot_inactive);

        // Clears the previous row first; otherwise each page change would append another full set
        // of dots.
        dotsLayout.removeAllViews();
        for (int i = 0; i < layouts.length; i++) {
            TextView dot = new TextView(this);
            dot.setText("\u2022");
            dot.setTextSize(35);
            // Both colours are indexed by currentPage, so every dot uses that page's pair: the
            // active entry for the current dot and the inactive entry for the rest. Each colour
            // array therefore needs at least layouts.length entries.
            dot.setTextColor(i == currentPage ? colorsActive[currentPage] : colorsInactive[currentPage]);
            dotsLayout.addView(dot);
        }
    }

    private void launchLoginScreen() {
        // Both flags are cleared before login starts, so a later visit to this activity takes the
        // early return in onCreate.
        prefManager.setFirstTimeLaunch(false);
        // SplashActivity reads the session's own first-launch flag.
        new SessionManager(this).setIsFirstTimeAppLaunched(false);
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes the intro from the back stack, so Back from login does not bring the
        // slides back.
        finish();
    }

    /**
     * Each page object is the inflated View itself, which is why isViewFromObject compares by
     * identity and destroyItem casts the object back to View.
     */
    private class SlidesAdapter extends PagerAdapter {
        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // attachToRoot is false, so inflate returns the slide itself; adding it by hand keeps
            // exactly one copy in the container, and destroyItem later removes that copy.
            View view = LayoutInflater.from(WelcomeActivity.this).inflate(layouts[position], container, false);
            container.addView(view);
            return view;
        }

        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
