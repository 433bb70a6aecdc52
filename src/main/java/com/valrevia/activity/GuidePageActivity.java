/*
 * Shows a four-page start guide built entirely in code. Each page is a white full-screen
 * RelativeLayout with one centred image; the last page also has a button near the bottom. The
 * pages are collected in views, handed to a ViewPagerAdapter, and every page change moves the
 * DotView to the matching index. The button picks the next screen from the input-method state and
 * the login state and passes it to startActivityAndFininsh.
 */
package com.valrevia.activity;

import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;

import com.andexert.library.RippleView;
import com.valrevia.adapter.ViewPagerAdapter;
import com.valrevia.base.BaseActivity;
import com.valrevia.base.Runtime;
import com.valrevia.vericard.R;
import com.valrevia.view.DotView;
import com.valrevia.view.RippleButton;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class GuidePageActivity extends BaseActivity {

	private ViewPager vp;
	private DotView vDotView;
	private ViewPagerAdapter adapter;
	/**
	 * Pages are added in display order, so a page's index here is both its ViewPager position and
	 * its DotView index, 0 to 3.
	 */
	private List<View> views = new ArrayList<View>();
	
	@Override
	public void initRoot() {
		super.initRoot();
		setContentView(R.layout.activity_guide_page);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		vp = (ViewPager) findViewById(R.id.vp);
		vDotView = (DotView) findViewById(R.id.vDotView);
	}
	
	@Override
	public void initData() {
		super.initData();
		
		RelativeLayout rl1 = new RelativeLayout(this);
		rl1.setBackgroundColor(Color.parseColor("#ffffff"));
		rl1.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		final ImageView iv1 = new ImageView(this);
		iv1.setImageResource(R.mipmap.bg_start0);
		iv1.setScaleType(ScaleType.CENTER_INSIDE);
		rl1.addView(iv1);
		// The cast works only after addView: RelativeLayout gives a child added without params its
		// own default RelativeLayout.LayoutParams.
		RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) iv1
				.getLayoutParams();
		params1.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv1.setLayoutParams(params1);
		// params1 is the same object the view holds, so changing width and height after
		// setLayoutParams still takes effect at the next layout pass; pages two and three do the
		// same.
		params1.width = LayoutParams.MATCH_PARENT;
		params1.height = LayoutParams.MATCH_PARENT;
		views.add(rl1);

		RelativeLayout rl2 = new RelativeLayout(this);
		rl2.setBackgroundColor(Color.parseColor("#ffffff"));
		rl2.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		final ImageView iv2 = new ImageView(this);
		iv2.setImageResource(R.mipmap.bg_start1);
		iv2.setScaleType(ScaleType.CENTER_INSIDE);
		rl2.addView(iv2);
		RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) iv2
				.getLayoutParams();
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv2.setLayoutParams(params2);
		params2.width = LayoutParams.MATCH_PARENT;
		params2.height = LayoutParams.MATCH_PARENT;
		views.add(rl2);

		RelativeLayout rl3 = new RelativeLayout(this);
		rl3.setBackgroundColor(Color.parseColor("#ffffff"));
		rl3.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		final ImageView iv3 = new ImageView(this);
		iv3.setImageResource(R.mipmap.bg_start2);
		iv3.setScaleType(ScaleType.CENTER_INSIDE);
		rl3.addView(iv3);
		RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) iv3
				.getLayoutParams();
		params3.addRule(RelativeLayout.CENTER_IN_PARENT);
		iv3.setLayoutParams(params3);
		params3.width = LayoutParams.MATCH_PARENT;
		params3.height = LayoutParams.MATCH_PARENT;
		views.add(rl3);

		RelativeLayout rl4 = new RelativeLayout(this);
		rl4.setBackgroundColor(Color.parseColor("#ffffff"));
		final RippleButton btn = new RippleButton(this);
		// Text size and the sizes below are design values scaled to the screen by AutoUtils.
		btn.setTextSize(AutoUtils.getPercentWidthSize(15));
		btn.setText(R.string.quickUse);
		btn.setTextColor(Color.parseColor("#54B1BC"));
		btn.setBg(R.drawable.bg_white_stroke);
		btn.setRippleColor(R.color.greyTextColor);
		btn.setOnRippleCompleteListener(new RippleView.OnRippleCompleteListener() {
			
			@Override
			public void onComplete(RippleView rv) {
				// Both input-method checks must pass; when they do, a logged-in user goes to
				// MainActivity and anyone else to LoginActivity. If the method is selected but not
				// activated, the SwitchIMEActivity branch below runs instead.
				if(SwitchIMEActivity.isSelectedImme(GuidePageActivity.this) && SwitchIMEActivity.isActivatedImme(GuidePageActivity.this)){
					if(!Runtime.needLogin(GuidePageActivity.this.getBaseContext()))
						startActivityAndFininsh(MainActivity.class);
					else
						startActivityAndFininsh(LoginActivity.class);
					return;
				}
				startActivityAndFininsh(SwitchIMEActivity.class);
			}
		});
		rl4.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
		final ImageView iv4 = new ImageView(this);
		iv4.setImageResource(R.mipmap.bg_start3);
		iv4.setScaleType(ScaleType.CENTER_INSIDE);
		rl4.addView(iv4);
		
		// Added after iv4, so the button draws on top of the full-screen image.
		rl4.addView(btn);
		RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) btn
				.getLayoutParams();
		params5.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The bottom margin, height and both side margins are all scaled with
		// getPercentHeightSize, from 160, 67 and 170 design units.
		params5.bottomMargin = AutoUtils.getPercentHeightSize(160);
		params5.width = LayoutParams.MATCH_PARENT;
		params5.height = AutoUtils.getPercentHeightSize(67);
		params5.leftMargin = AutoUtils.getPercentHeightSize(170);
		params5.rightMargin = AutoUtils.getPercentHeightSize(170);
		btn.setLayoutParams(params5);
		
		RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) iv4
				.getLayoutParams();
		params4.addRule(RelativeLayout.CENTER_IN_PARENT);
		params4.width = LayoutParams.MATCH_PARENT;
		params4.height = LayoutParams.MATCH_PARENT;
		iv4.setLayoutParams(params4);
		views.add(rl4);
		
		adapter = new ViewPagerAdapter(views);
		vp.setAdapter(adapter);
		// A limit of 4 covers all four pages, so none is destroyed and rebuilt while swiping.
		vp.setOffscreenPageLimit(4);
		vp.addOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Only the selected position drives the dots; scroll progress and state changes
				// are ignored.
				vDotView.setIndex(position);
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
	}
}
