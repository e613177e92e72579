/*
 * Feeds a ListView with promoted apps, each row showing a title and an icon loaded from a URL. The
 * three lists are parallel and indexed together. The count comes from the market-link list, so the
 * title and icon lists must be at least that long. The constructor configures the global
 * ImageLoader singleton and one set of display options, and getView reuses rows through a holder
 * kept in the view's tag.
 */
package com.garbelio.photo.kb.promotion;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.garbelio.photo.kb.R;

import java.util.ArrayList;

public class LatestAppListAdapter extends BaseAdapter {

    Context mContext;
    LayoutInflater mInflater;
    ArrayList<String> appTitles;
    ArrayList<String> appIconLinks;
    ArrayList<String> appMarketLinks;
    Typeface tf;
    DisplayImageOptions options;

    public LatestAppListAdapter(Context context, ArrayList<String> appTitles, ArrayList<String> appIconLinks, ArrayList<String> appMarketLinks) {

        mContext = context;

        // Sets up the process-wide ImageLoader instance, which displayImage below uses for every
        // row.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .memoryCache(new LruMemoryCache(1 * 1024 * 1024))
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .build();
        ImageLoader.getInstance().init(config);

        this.appTitles = appTitles;
        this.appIconLinks = appIconLinks;
        this.appMarketLinks = appMarketLinks;

        this.mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The same placeholder drawable is shown while loading, for an empty URL and on failure.
        // cacheInMemory lets rows scrolled back into view reuse decoded icons.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.promo_not_loaded).showImageForEmptyUri(R.drawable.promo_not_loaded).showImageOnFail(R.drawable.promo_not_loaded).cacheInMemory(true).build();

        tf = Typeface.createFromAsset(mContext.getAssets(), "arial.ttf");
    }



    @Override
    public int getCount() {
        // The row count follows appMarketLinks alone, although getView reads from the other two
        // lists.
        return appMarketLinks.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        LatestAppItemHolder latestAppItemHolder;

        // A row is inflated only when no recycled view is offered. The typeface is set once here,
        // because a reused row keeps it.
        if (convertView == null) {

            convertView = mInflater.inflate(R.layout.keyboard_list_item, null);
            latestAppItemHolder = new LatestAppItemHolder();

            latestAppItemHolder.latestAppIcon = (ImageView) convertView.findViewById(R.id.latestAppIcon);
            latestAppItemHolder.txtlatestAppTitle = (TextView) convertView.findViewById(R.id.latestAppTitle);
            latestAppItemHolder.txtlatestAppTitle.setTypeface(tf);
            convertView.setTag(latestAppItemHolder);
        } else {
            latestAppItemHolder = (LatestAppItemHolder) convertView.getTag();
        }

        // Text and icon are set on every call, since a recycled row still shows its previous item
        // until replaced.
        latestAppItemHolder.txtlatestAppTitle.setText(appTitles.get(position));
        // Loads the icon asynchronously, showing the placeholder until it arrives.
        ImageLoader.getInstance().displayImage(appIconLinks.get(position), latestAppItemHolder.latestAppIcon, options);

        return convertView;
    }

    public class LatestAppItemHolder {

        ImageView latestAppIcon;
        TextView txtlatestAppTitle;
    }


}
