/*
 * A PagerAdapter that loads the slide strings once, in its constructor, and reports their count to
 * the ViewPager. It builds a new TextView for each position the pager asks for, and removes it
 * again when the pager destroys that page.
 */
package in.miberel.radagast.login.welcome;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import in.miberel.radagast.R;

/**
 * Slides of the welcome carousel: one centred line of text each, taken from
 * R.array.welcome_carousel_slides.
 */
public class CarouselPagerAdapter extends PagerAdapter {

    private final Context context;
    private final String[] slides;

    public CarouselPagerAdapter(Context context) {
        this.context = context;
        this.slides = context.getResources().getStringArray(R.array.welcome_carousel_slides);
    }

    @Override
    public int getCount() {
        return slides.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView slide = new TextView(context);
        slide.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        slide.setGravity(Gravity.CENTER);
        // 24dp is converted to pixels for the screen's density, for example 48 px at density 2.0.
        // The cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                context.getResources().getDisplayMetrics());
        slide.setPadding(padding, padding, padding, padding);
        // Scaled pixels make the text follow the user's font size setting.
        slide.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        slide.setText(slides[position]);
        container.addView(slide);
        return slide;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key is the TextView returned by instantiateItem, so this cast holds.
        container.removeView((View) object);
    }
}
