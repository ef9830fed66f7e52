/*
 * Supplies a ViewPager with one ImageView per drawable in banners, built when the pager asks for a
 * page and removed when it drops it.
 */
package app.zendatec.recharge.adapters.Retailer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.zendatec.recharge.R;

/**
 * Banner pages of the retailer home: one image per page.
 */
public class CustomPagerAdapter extends PagerAdapter {
    Context context;
    /**
     * The page count comes from this array, so adding a drawable adds a page.
     */
    int[] banners = {R.drawable.banner1, R.drawable.banner2, R.drawable.banner3};

    public CustomPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return banners.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so an identity check pairs
        // them.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        // FIT_XY stretches each image to fill the page, ignoring its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageResource(banners[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        // Removing the view the pager hands back undoes the addView of instantiateItem.
        container.removeView((View) object);
    }
}
