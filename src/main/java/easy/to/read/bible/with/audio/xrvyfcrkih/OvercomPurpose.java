/*
 * Shows an intro pager whose pages depend on which permissions the launching intent reports as
 * granted and on stored settings. onCreate builds the list of page types, hands it to
 * SlidePagerAdapter and links the pager to a tab strip and a button. The page listener changes the
 * button label on the last page. The click handler uses that label to open IntroActivity from the
 * last page, and otherwise moves to the next page. onResume applies a font scale taken from the
 * stored font size.
 */
package easy.to.read.bible.with.audio.xrvyfcrkih;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import app.adapters.SlidePagerAdapter;
import easy.to.read.bible.with.audio.BaseActivity;
import easy.to.read.bible.with.audio.R;

import java.util.ArrayList;
import java.util.List;

public class OvercomPurpose extends BaseActivity {
	private ViewPager viewPager;
	private Button nextButton;
	private int pageCount;
	private boolean locationPermitted;
	private boolean statePermitted;
	private boolean overlayPermitted;
	private boolean chinesePermitted;
	private boolean xiaomiPermitted;
	private int stateValue;
	private boolean isChinese = false;
    private boolean isXiaomi = false;
    private int findStatus;

    private int fontSize;
    /**
     * Ordered page type codes for the adapter: 0 is always first and 6 always last, with 1 to 5
     * added only for the checks in onCreate.
     */
    private List<Integer> pageTypes = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shamed_molech);
		appHelper.applyWindowStyle(context, getWindow());

		// (Analytics) Track screen
		if (analyticsTracker != null) {
			analyticsTracker.logScreenView(this, "Intro");
		}

		// Get Intent
		Bundle extras = getIntent().getExtras();
		// Missing keys read as false from getBoolean, so with no extras every permission counts as
		// not granted and both device flags stay false.
		if (extras != null && !extras.isEmpty()) {
			locationPermitted = extras.getBoolean("Perm_Location");
			statePermitted = extras.getBoolean("Perm_State");
			overlayPermitted = extras.getBoolean("Perm_Overlay");
			chinesePermitted = extras.getBoolean("Perm_Chinese");
			xiaomiPermitted = extras.getBoolean("Perm_Xiaomi");
			isChinese = extras.getBoolean("Is_Chinese");
			isXiaomi = extras.getBoolean("Is_Xiaomi");
		}
		if (sharedPreferences != null) {
            // The defaults come from integer-valued string resources. If sharedPreferences is
            // null, findStatus and stateValue stay 0 and pages 1 to 3 are never added.
            findStatus = sharedPreferences.getInt("find", Integer.parseInt(getString(R.string.kgoatsEarths)));
            stateValue = sharedPreferences.getInt("state", Integer.parseInt(getString(R.string.cvalleyManserv)));
            fontSize = sharedPreferences.getInt("fontSize", 0);
		}

        // Pages to show: first page, one per missing permission, last page
        pageTypes.add(0);
        // For example, location not granted with find set to 1 and an unpermitted Xiaomi device
        // gives [0, 1, 5, 6], so the pager has four pages.
        if (!locationPermitted && findStatus == 1) {
            pageTypes.add(1);
        }
        if (!statePermitted && stateValue == 1) {
            pageTypes.add(2);
        }
        if (!overlayPermitted && stateValue == 1) {
            pageTypes.add(3);
        }
        if (isChinese && ! chinesePermitted) {
            pageTypes.add(4);
        }
        if (isXiaomi && !xiaomiPermitted) {
            pageTypes.add(5);
        }
        pageTypes.add(6);

		// Find the ViewPager that we set up in the XML
		viewPager = findViewById(R.id.wmakingProper);
		TabLayout tabLayout = findViewById(R.id.tabs);
		nextButton = findViewById(R.id.button);

		// Give the ViewPager an adapter from our own class
		SlidePagerAdapter adapter = new SlidePagerAdapter(getSupportFragmentManager(),
				FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, pageTypes);
		viewPager.setAdapter(adapter);

		// Use the TabLayout to create a nice tab strip
		tabLayout.setupWithViewPager(viewPager);

		// Get count of pages
		pageCount = adapter.getCount();

		// Setup event listener
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label only equals this string after onPageSelected has chosen the last page,
				// so IntroActivity opens only from the final page.
				if (nextButton.getText().toString().equals(getResources().getString(R.string.wfearingZotiw))) {
					if (viewPager.getCurrentItem() + 1 == pageCount) {
						appHelper.openActivity(context, "IntroActivity");
					}
				}
				if (viewPager.getCurrentItem() < pageCount) {
					viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
				}
			}
		});

		// (Listener) for Changes Page
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {
				// Switches the label on the last page, which is the state the click handler checks
				// for.
				if (position == pageCount -1) {
					nextButton.setText(R.string.wfearingZotiw);
				} else {
					nextButton.setText(R.string.fmnveThxba);
				}
			}

			@Override
			public void onPageScrollStateChanged(final int state) {}
		});
	} // oncreate

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
/** Activity Life Cycle Function **/
	@Override
	public void onPause() {
		super.onPause();
	}
	@Override
	public void onResume() {
		super.onResume();
		// The scale string is built as "1." + fontSize + "f", so 0 gives 1.0, 2 gives 1.2 and 15
		// gives 1.15; Float.parseFloat accepts the trailing f.
		appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat("1." + fontSize + "f"));
	}
	@Override
	public void onStop() {
		super.onStop();
	}


}
